/*
 * Robolectric tests for AnswerActivity, the reply screen opened from a mail. They cover how the
 * original mail is quoted, the character checks on object and body, the backend's result codes
 * shown as snackbars, and the encoding of '+' and '&'. Members are made through AppTest helpers,
 * and mails are read back from the backend with callAs. The answer helper builds the screen with
 * the extras the mail screen passes, fills both fields and calls onClickAnswer directly.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AnswerTest extends AppTest {

    @Test
    public void answerQuotesTheMailAndSendsIt() throws Exception {
        int ada = member("ansada", "Femmina");
        member("ansugo", "Maschio");
        // Each '§' in the body starts a new line of the quote: "Come stai?§Io bene" becomes two
        // lines prefixed with " >" under a dashed separator.
        callAs("ansugo", "pg=11&id=6&ir=" + ada + "&obj=Domanda&msg=Come stai?§Io bene");
        ViewMailActivity mail = mail("ansada");
        mail.findViewById(R.id.answer_button).performClick();
        // Feeds AnswerActivity the exact intent that the answer button started, so these checks
        // use the extras the mail screen really sends.
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, shadowOf(mail).getNextStartedActivity()).setup().get();
        assertEquals("ansugo", text(answer, R.id.nick_sender));
        assertEquals("R: Domanda", text(answer, R.id.object_mail));
        assertEquals("\n--------------------------\n >Come stai?\n >Io bene", text(answer, R.id.text_mail));

        ((EditText) answer.findViewById(R.id.text_mail)).setText("Bene, grazie!" + text(answer, R.id.text_mail));
        answer.onClickAnswer(null);
        // A sent answer moves on to ProfileActivity.
        assertEquals(ProfileActivity.class.getName(), shadowOf(answer).getNextStartedActivity().getComponent().getClassName());
        String inbox = callAs("ansugo", "pg=11&id=1");
        // The first member's inbox now lists the answer from the second member, with the "R: "
        // object.
        assertTrue(inbox, inbox.contains("\"Nick_Email\":\"ansada\",\"Oggetto\":\"R: Domanda\""));
    }

    @Test
    public void characterChecksStopTheAnswer() throws Exception {
        int ivo = member("ansivo", "Maschio");
        member("ansita", "Femmina");
        login("ansita");
        // A '#' in the object and braces in the body each stop the answer with their own toast.
        // The check on the next lines confirms that the recipient's inbox still reports ID 0.
        answer(ivo, "ansivo", "R: #1", "Ciao");
        assertEquals(string(R.string.object_no_character), toast());
        answer(ivo, "ansivo", "R: 1", "a {b}");
        assertEquals(string(R.string.body_no_character), toast());
        assertTrue(callAs("ansivo", "pg=11&id=1").contains("\"ID\":0"));
    }

    @Test
    public void resultCodesShowTheirSnackbars() throws Exception {
        int mia = member("ansmia", "Femmina"), noa = member("ansnoa", "Femmina");
        member("ansleo", "Maschio");
        login("ansleo");
        assertEquals(ProfileActivity.class.getName(), shadowOf(answer(mia, "ansmia", "R", "Uno")).getNextStartedActivity().getComponent().getClassName());
        // A second answer to the same member hits the per-recipient limit, and a first answer to
        // another member then hits the antispam limit.
        assertEquals(string(R.string.limit_recipient), snackbar(answer(mia, "ansmia", "R", "Due")));
        assertEquals(string(R.string.limit_antispam), snackbar(answer(noa, "ansnoa", "R", "Uno")));
        // pg=8&id=21 gives the daily allowance n. The loop sends n - 1 mails, which with the first
        // answer makes n: if n is 5, it sends 4, so 5 are sent in all. The next answer then shows
        // limit_sent followed by n.
        for (int i = 1; i < Integer.parseInt(call("pg=8&id=21")); i++) {
            callAs("ansleo", "pg=11&id=6&ir=" + member("ansx" + i, "Maschio") + "&obj=o&msg=m" + i);
        }
        assertEquals(string(R.string.limit_sent) + " " + call("pg=8&id=21"), snackbar(answer(noa, "ansnoa", "R", "Tre")));
    }

    @Test
    public void plusSignsAndAPasswordWithAmpersandArriveAndAFailedAnswerIsShown() throws Exception {
        int eva = member("ansplus", "Femmina"), gone = member("ansgone", "Femmina");
        member("ansamp", "Maschio", "sole&luna");
        login("ansamp");
        AnswerActivity sent = answer(eva, "ansplus", "R: alle 8+30?", "ci vediamo alle 8+30 = ok");
        assertEquals(ProfileActivity.class.getName(), shadowOf(sent).getNextStartedActivity().getComponent().getClassName());
        int id = new JSONObject(callAs("ansplus", "pg=11&id=1")).getJSONArray("messages").getJSONObject(0).getInt("ID");
        // Reads the mail back by its id, to compare the object and body character for character.
        JSONObject mail = new JSONObject(callAs("ansplus", "pg=11&id=4&mSent=0&mId=" + id));
        assertEquals("R: alle 8+30?", mail.getString("Oggetto"));
        assertEquals("ci vediamo alle 8+30 = ok", mail.getString("Messaggio"));

        // pg=16 removes the member, so the answer after it fails. The loading spinner must still
        // be hidden after the failure.
        callAs("ansgone", "pg=16");
        AnswerActivity failed = answer(gone, "ansgone", "R", "Ci sei?");
        assertEquals(string(R.string.db_dont_work), snackbar(failed));
        assertEquals(View.GONE, failed.findViewById(R.id.loading_spinner).getVisibility());
    }

    /** The answer screen as ViewMailActivity opens it, sent with the given object and text. */
    private static AnswerActivity answer(int to, String nick, String object, String body) {
        // The object and text extras only prefill the fields, which the next two lines replace.
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, new Intent().putExtra("idSender", to)
                .putExtra("nickSender", nick).putExtra("object", "Ciao").putExtra("text", "Ciao")).setup().get();
        ((EditText) answer.findViewById(R.id.object_mail)).setText(object);
        ((EditText) answer.findViewById(R.id.text_mail)).setText(body);
        // Called with a null view, as the click handler needs no view.
        answer.onClickAnswer(null);
        return answer;
    }
}
