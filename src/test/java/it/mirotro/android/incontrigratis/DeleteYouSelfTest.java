/*
 * Checks in-app account deletion end to end. A member sends mail, opens the deletion page and
 * first enters a wrong password, then the right one. After each attempt the server is queried
 * directly to see whether the account still exists. After deletion the receiver's inbox is checked
 * for the sender's mail. A second test covers a password containing an ampersand.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeleteYouSelfTest extends AppTest {

    @Test
    public void wrongPasswordKeepsTheAccountTheRightOneDeletesIt() throws Exception {
        // The id that member returns is passed as the ir receiver of the mail sent below.
        int receiver = member("delrino", "Maschio");
        member("delpia", "Femmina");
        // The mail is sent before deletion so that the inbox scan at the end has a message that
        // must disappear along with its sender.
        callAs("delpia", "pg=11&id=6&ir=" + receiver + "&obj=Ciao delpia&msg=Prima");
        login("delpia");
        DeleteYouSelfActivity activity = Robolectric.buildActivity(DeleteYouSelfActivity.class).setup().get();
        assertEquals("delpia", text(activity, R.id.nick));
        EditText password = activity.findViewById(R.id.edit_password);
        password.setText("prova12");
        activity.findViewById(R.id.button_delete).performClick();
        assertEquals(string(R.string.wrong_password), toast());
        // The login check with the real password still answers {"Result":0}. The same query
        // changes to {"Result":1} once the account is gone, so this proves the wrong password
        // deleted nothing.
        assertEquals("{\"Result\":0}", call("pg=1&id=3&nc=delpia&pd=" + PASSWORD));

        password.setText(PASSWORD);
        activity.findViewById(R.id.button_delete).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful deletion also drops the stored isConnect flag, besides returning to
        // MainActivity.
        assertNull(prefs().getString("isConnect", null));
        assertEquals("{\"Result\":1}", call("pg=1&id=3&nc=delpia&pd=" + PASSWORD));

        ListView inbox = page("delrino", R.id.nav_mail).findViewById(R.id.list_mail); // her mail went with her
        // Every row is checked, rather than the inbox being required empty, so the assertion holds
        // whatever other mail delrino has.
        for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
            View row = inbox.getAdapter().getView(i, null, inbox);
            assertNotEquals("Ciao delpia", ((TextView) row.findViewById(R.id.object_mail)).getText().toString());
        }
    }

    @Test
    public void aPasswordMadeOnTheSiteDeletesToo() throws Exception {
        member("delamp", "Femmina", "sole&luna");
        login("delamp");
        DeleteYouSelfActivity activity = Robolectric.buildActivity(DeleteYouSelfActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_password)).setText("sole&luna");
        activity.findViewById(R.id.button_delete).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The ampersand is sent as %26 so the server reads it as part of pd, not as the start of a
        // new query parameter. The app must therefore have encoded it the same way for the
        // deletion to succeed.
        assertEquals("{\"Result\":1}", call("pg=1&id=3&nc=delamp&pd=sole%26luna"));
    }
}
