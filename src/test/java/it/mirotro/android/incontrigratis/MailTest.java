package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MailTest extends AppTest {

    @Test
    public void inboxAndSentBoxesOpenAndDeleteMails() throws Exception {
        int anna = member("mailanna", "Femmina"), bruno = member("mailbruno", "Maschio");
        callAs("mailbruno", "pg=11&id=6&ir=" + anna + "&obj=Ciao&msg=Primo");
        callAs("mailanna", "pg=11&id=6&ir=" + bruno + "&obj=Ehi&msg=Secondo");
        ProfileActivity activity = page("mailanna", R.id.nav_mail);
        assertEquals(string(R.string.nav_menu_mail_unread) + "\t ( 1 )", mailItem(activity));
        assertEquals("mailbruno Ciao", row(activity));

        activity.findViewById(R.id.button_change_mail).performClick();
        assertEquals(string(R.string.text1_button), text(activity, R.id.title_mail_fragment));
        assertEquals("mailbruno Ehi", row(activity));
        activity.findViewById(R.id.button_change_mail).performClick();

        ListView list = activity.findViewById(R.id.list_mail);
        int id = new JSONObject(callAs("mailanna", "pg=11&id=1")).getJSONArray("messages").getJSONObject(0).getInt("ID");
        list.performItemClick(null, 0, 0);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewMailActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(id, read.getIntExtra("ID", -1));
        assertEquals(0, read.getIntExtra("mSent", -1));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(callAs("mailanna", "pg=11&id=1").contains("\"ID\":0"));
        assertEquals(string(R.string.nav_menu_mail), mailItem(activity));
    }

    private static String mailItem(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_mail).getTitle().toString();
    }

    private static String row(Activity activity) {
        ListView list = activity.findViewById(R.id.list_mail);
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.nick_mail_sender)).getText() + " " + ((TextView) row.findViewById(R.id.object_mail)).getText();
    }
}
