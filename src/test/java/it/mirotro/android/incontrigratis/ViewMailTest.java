/*
 * Opens a member's newest mail in ViewMailActivity and checks its sender, subject and body. It
 * checks where its buttons lead: the answer screen, the sender's profile, back to ProfileActivity,
 * and deletion after confirming. It then covers the rose form of a mail, a blocked sender, a
 * password with '&', and a mail whose sender deleted the account before it opened.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ViewMailTest extends AppTest {

    @Test
    public void readsMarksAnswersOpensDeletesAndGoesBack() throws Exception {
        int vera = member("viewvera", "Femmina"), vito = member("viewvito", "Maschio");
        // A '§' in the sent text shows as a line break, so "Riga uno§Riga due" reads as two lines.
        callAs("viewvito", "pg=11&id=6&ir=" + vera + "&obj=Ciao&msg=Riga uno§Riga due");
        ViewMailActivity activity = mail("viewvera");
        assertEquals("viewvito", text(activity, R.id.nick_sender));
        assertEquals("Ciao", text(activity, R.id.object_mail));
        assertEquals("Riga uno\nRiga due", text(activity, R.id.text_mail));
        // After the mail has been opened, the backend answers this call with Result 0.
        assertEquals("{\"Result\":0}", callAs("viewvera", "pg=8&id=2"));

        activity.findViewById(R.id.answer_button).performClick();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        // The answer screen and the sender's profile both receive vito's ID_User.
        assertEquals(vito, answer.getIntExtra("idSender", 0));
        activity.findViewById(R.id.nick_sender).performClick();
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewUserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(vito, user.getIntExtra("ID_User", 0));
        // Back leads to ProfileActivity instead of merely closing.
        activity.onBackPressed();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.trash_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle waits for the deletion task before the next screen is checked.
        settle();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first entry's ID is then 0 rather than that of the deleted mail.
        assertEquals(0, new JSONObject(callAs("viewvera", "pg=11&id=1")).getJSONArray("messages").getJSONObject(0).getInt("ID"));
    }

    @Test
    public void rosesAndBlockedSenders() throws Exception {
        int rita = member("viewrita", "Femmina"), rino = member("viewrino", "Maschio");
        // A rose from rino arrives in rita's inbox as a mail.
        callAs("viewrino", "pg=17&id=6&ir=" + rita);
        ViewMailActivity rose = mail("viewrita");
        assertEquals(string(R.string.rose_received), text(rose, R.id.object_mail));
        assertEquals("viewrino " + string(R.string.rose_text), text(rose, R.id.text_mail));
        assertEquals(View.VISIBLE, rose.findViewById(R.id.object_rose).getVisibility());
        // A rose cannot be answered, so the answer button stays hidden.
        assertEquals(View.INVISIBLE, rose.findViewById(R.id.answer_button).getVisibility());

        // rita blocks rino, so his rose now opens without the info line or the answer button, and
        // his nick leads nowhere.
        callAs("viewrita", "pg=17&id=5&idu=" + rino);
        ViewMailActivity blocked = mail("viewrita");
        assertEquals(View.GONE, blocked.findViewById(R.id.info_click).getVisibility());
        assertEquals(View.INVISIBLE, blocked.findViewById(R.id.answer_button).getVisibility());
        blocked.findViewById(R.id.nick_sender).performClick();
        assertNull(shadowOf(blocked).getNextStartedActivity());
    }

    @Test
    public void aPasswordWithAmpersandReadsMarksAndDeletesAndAMailGoneMeanwhileClosesTheScreen() throws Exception {
        int sara = member("viewsara", "Femmina", "sole&luna");
        member("viewsimo", "Maschio");
        member("viewsandro", "Maschio");
        callAs("viewsimo", "pg=11&id=6&ir=" + sara + "&obj=Ciao&msg=A domani");
        ViewMailActivity activity = mail("viewsara");
        assertEquals("A domani", text(activity, R.id.text_mail));
        // Opening, marking and deleting all work with a password holding '&'.
        assertEquals("{\"Result\":0}", callAs("viewsara", "pg=8&id=2"));
        activity.findViewById(R.id.trash_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, new JSONObject(callAs("viewsara", "pg=11&id=1")).getJSONArray("messages").getJSONObject(0).getInt("ID"));

        callAs("viewsandro", "pg=11&id=6&ir=" + sara + "&obj=Ciao&msg=Ci sei?");
        int id = new JSONObject(callAs("viewsara", "pg=11&id=1")).getJSONArray("messages").getJSONObject(0).getInt("ID");
        // The mail's ID is taken before sandro deletes his account, so the screen opens on a mail
        // that is gone with him; it shows a toast and finishes.
        callAs("viewsandro", "pg=16");
        ViewMailActivity gone = Robolectric.buildActivity(ViewMailActivity.class, new Intent().putExtra("ID", id).putExtra("mSent", 0)).setup().get();
        assertEquals(string(R.string.db_dont_work), toast());
        assertTrue(gone.isFinishing());
    }
}
