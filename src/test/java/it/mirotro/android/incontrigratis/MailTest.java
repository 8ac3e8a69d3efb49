/*
 * Sets up mail between new members through direct server calls and opens the mail page of the
 * profile. It then checks the unread count in the navigation menu and the first list row, opening,
 * switching boxes and deleting through the confirmation dialog. The second test also leaves the
 * page mid-request and reloads it while messages.limit is missing. mailItem and row read the menu
 * title and first row.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MailTest extends AppTest {

    @Test
    public void inboxAndSentBoxesOpenAndDeleteMails() throws Exception {
        // Each member both receives and sends one mail, so anna has one unread message in her
        // inbox and one in her sent box.
        int anna = member("mailanna", "Femmina"), bruno = member("mailbruno", "Maschio");
        callAs("mailbruno", "pg=11&id=6&ir=" + anna + "&obj=Ciao&msg=Primo");
        callAs("mailanna", "pg=11&id=6&ir=" + bruno + "&obj=Ehi&msg=Secondo");
        ProfileActivity activity = page("mailanna", R.id.nav_mail);
        assertEquals(string(R.string.nav_menu_mail_unread) + "\t ( 1 )", mailItem(activity));
        assertEquals("mailbruno Ciao", row(activity));

        // The button switches to the sent box. The second click returns to the inbox before the
        // row is opened.
        activity.findViewById(R.id.button_change_mail).performClick();
        assertEquals(string(R.string.text1_button), text(activity, R.id.title_mail_fragment));
        assertEquals("mailbruno Ehi", row(activity));
        activity.findViewById(R.id.button_change_mail).performClick();

        ListView list = activity.findViewById(R.id.list_mail);
        // The first message's ID from the server must match the ID extra. An mSent of 0 marks it
        // as opened from the inbox.
        int id = new JSONObject(callAs("mailanna", "pg=11&id=1")).getJSONArray("messages").getJSONObject(0).getInt("ID");
        list.performItemClick(null, 0, 0);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewMailActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(id, read.getIntExtra("ID", -1));
        assertEquals(0, read.getIntExtra("mSent", -1));

        // The listener is called directly with a null view, as the handler is expected to use only
        // the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After deletion the server listing must contain "ID":0, and the menu title loses its
        // unread count.
        assertTrue(callAs("mailanna", "pg=11&id=1").contains("\"ID\":0"));
        assertEquals(string(R.string.nav_menu_mail), mailItem(activity));
    }

    @Test
    public void aPasswordWithAmpersandListsAndDeletesAndThePageSurvivesLeavingAndAnUnreadableLimit() throws Exception {
        int sole = member("mailsole", "Femmina", "sole&luna");
        member("mailsergio", "Maschio");
        callAs("mailsergio", "pg=11&id=6&ir=" + sole + "&obj=Ciao&msg=Primo");
        ProfileActivity activity = page("mailsole", R.id.nav_mail);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("mailsergio Ciao", row(activity));
        ListView list = activity.findViewById(R.id.list_mail);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // idle() lets the confirmation dialog be shown before its button is pressed.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the click alone, not the unread count it asks for
        menu.performIdentifierAction(R.id.nav_search, 0); // leaves the page before the unread count arrives
        // Runs the navigation's fragment swap now, so settle() delivers the unread count to a page
        // already gone.
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertTrue(callAs("mailsole", "pg=11&id=1").contains("\"ID\":0"));

        Properties settings = (Properties) store("settings"), before = (Properties) settings.clone();
        settings.remove("messages.limit"); // pg=8&id=21 fails
        try {
            menu.performIdentifierAction(R.id.nav_mail, 0);
            settle();
        } finally {
            settings.putAll(before);
        }
        // With no messages the row's sender is empty, so row() joins "" and "Nessun messaggio"
        // with a space and yields " Nessun messaggio".
        assertEquals(" Nessun messaggio", row(activity));
    }

    private static String mailItem(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_mail).getTitle().toString();
    }

    /**
     * Joins the first row's sender nick and subject with one space, for example "mailbruno Ciao".
     */
    private static String row(Activity activity) {
        ListView list = activity.findViewById(R.id.list_mail);
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.nick_mail_sender)).getText() + " " + ((TextView) row.findViewById(R.id.object_mail)).getText();
    }
}
