/*
 * Drives the send-message activity by intent with a recipient id, checking a successful send, the
 * character checks on subject and body, the server's limit answers and a failed send. send builds
 * the activity for ID_User, fills subject and body, clicks send and idles. It returns the activity
 * so a test can read the snackbar, toast or view states. Sent mail is then read back from the
 * recipient's inbox on the server, so sender, subject and body are compared as stored.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SendMessageTest extends AppTest {

    private static SendMessageActivity send(int to, String object, String body) {
        // The ID_User extra carries the recipient's member id, which the activity uses to show the
        // recipient's nick.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendMessageActivity.class).putExtra("ID_User", to);
        SendMessageActivity activity = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.object_message_send_message)).setText(object);
        ((EditText) activity.findViewById(R.id.text_mail_send_message)).setText(body);
        activity.findViewById(R.id.send_message_button).performClick();
        // idle lets the queued send finish before the caller inspects views, toasts or snackbars.
        idle();
        return activity;
    }

    @Test
    public void aMessageIsSent() throws Exception {
        int to = member("sm_to", "Maschio");
        member("sm_a", "Maschio");
        login("sm_a");
        SendMessageActivity activity = send(to, "Ciao", "Come stai?\nA presto");
        assertEquals("sm_to", text(activity, R.id.nick_recipient));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msg_sent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.send_message_button).getVisibility());
        // After a successful send the subject field is emptied.
        assertEquals("", text(activity, R.id.object_message_send_message));
        String inbox = "&nk=sm_to&pd=" + PASSWORD;
        // The recipient is new, so the first inbox row is this message; its ID then fetches the
        // full mail.
        JSONObject row = new JSONObject(call("pg=11&id=1" + inbox)).getJSONArray("messages").getJSONObject(0);
        JSONObject mail = new JSONObject(call("pg=11&id=4&mSent=0&mId=" + row.getInt("ID") + inbox));
        assertEquals("sm_a", mail.getString("Nick_Mittente"));
        assertEquals("Ciao", mail.getString("Oggetto"));
        assertEquals("Come stai?\nA presto", mail.getString("Messaggio"));
    }

    @Test
    public void charactersNotAllowedInObjectOrBodyStopTheMessage() {
        login("paolo");
        send(15, "a/b", "Ciao");
        assertEquals(string(R.string.object_no_character), toast());
        send(15, "Ciao", "sconto 50%");
        assertEquals(string(R.string.body_no_character), toast());
        // Both fields have refused characters here, and the body message is the one shown.
        SendMessageActivity activity = send(15, "#1", "{x}");
        assertEquals(string(R.string.body_no_character), toast());
        // The total toast count also shows that no other toast appeared.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(View.GONE, activity.findViewById(R.id.msg_sent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_spinner_send_message).getVisibility());
    }

    @Test
    public void resultsOfTheServer() throws Exception {
        int first = member("sm_r1", "Maschio"), second = member("sm_r2", "Maschio");
        memberAtLimit("sm_limit");
        member("sm_b", "Maschio");
        login("sm_b");
        send(first, "Ciao", "Primo messaggio");
        // A second message to the same recipient hits the recipient limit, and a first message to
        // another new member then hits the antispam limit.
        assertEquals(string(R.string.limit_recipient), snackbar(send(first, "Ancora", "Secondo messaggio")));
        assertEquals(string(R.string.limit_antispam), snackbar(send(second, "Ciao", "Primo messaggio")));
        login("sm_limit");
        // The over-limit message is the text, a space, then the server's answer to "pg=8&id=21".
        assertEquals(string(R.string.limit_sent) + " " + call("pg=8&id=21"), snackbar(send(second, "Ciao", "Oltre il limite")));
    }

    @Test
    public void plusSignsAndAPasswordWithAmpersandArriveAndAFailedSendIsShown() throws Exception {
        int to = member("sm_plus", "Femmina"), gone = member("sm_gone", "Femmina");
        member("sm_amp", "Maschio", "sole&luna");
        login("sm_amp");
        // The '+' signs and the '=' must reach the server intact in both fields.
        SendMessageActivity activity = send(to, "Alle 8+30?", "ci vediamo alle 8+30 = ok");
        assertEquals("sm_plus", text(activity, R.id.nick_recipient));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msg_sent).getVisibility());
        int id = new JSONObject(callAs("sm_plus", "pg=11&id=1")).getJSONArray("messages").getJSONObject(0).getInt("ID");
        JSONObject mail = new JSONObject(callAs("sm_plus", "pg=11&id=4&mSent=0&mId=" + id));
        assertEquals("Alle 8+30?", mail.getString("Oggetto"));
        assertEquals("ci vediamo alle 8+30 = ok", mail.getString("Messaggio"));

        // After this query for the recipient, the send fails with the db_dont_work snackbar and
        // the spinner is hidden.
        callAs("sm_gone", "pg=16");
        activity = send(gone, "Ciao", "Ci sei?");
        assertEquals(string(R.string.db_dont_work), snackbar(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_spinner_send_message).getVisibility());
    }
}
