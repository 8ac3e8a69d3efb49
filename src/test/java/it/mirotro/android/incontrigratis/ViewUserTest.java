/*
 * Opens ViewUserActivity for a member and checks the profile against the backend: the details and
 * photos it fills, and the tabs for message, rose, private-photo grant and chat. It checks the
 * menu's block and report items and the rose toasts for each outcome. It also checks that a
 * password with '&', a deleted member or a profile closed early do not break it. andrea and
 * alessia are seeded members that the tests share, so tests that change them put them back.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** andrea (id 6) views alessia (id 15). */
public class ViewUserTest extends AppTest {

    private static final int ANDREA = 6, ALESSIA = 15;

    /**
     * Opens the profile by ID_User and idles, so the loaded data is on screen.
     */
    private static ViewUserActivity view(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewUserActivity.class).putExtra("ID_User", id);
        ViewUserActivity activity = Robolectric.buildActivity(ViewUserActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static TabLayout tabs(ViewUserActivity activity) {
        return activity.findViewById(R.id.tabsViewUser);
    }

    /**
     * Reads, as andrea, the backend's record of alessia; the tests check its Block and PhotoPVT
     * values.
     */
    private static String status(String key) throws Exception {
        return new JSONObject(call("pg=17&id=4&idu=" + ALESSIA + "&nk=andrea&pd=" + PASSWORD)).getString(key);
    }

    /**
     * Sends a rose from the second tab and confirms it, returning the toast that tells the
     * outcome.
     */
    private static String rose(ViewUserActivity activity) {
        tabs(activity).getTabAt(1).select();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return toast();
    }

    @Test
    public void profileShowsFilledDetailsPhotosAndLeadsToMessageAndReport() {
        // This call, made as alessia about andrea, runs once more in finally to switch back, even
        // if opening the profile fails.
        String grant = "pg=17&id=7&idu=" + ANDREA + "&nk=alessia&pd=" + PASSWORD;
        call(grant);
        intro("andrea");
        ViewUserActivity activity;
        try {
            activity = view(ALESSIA);
        } finally {
            call(grant);
        }
        assertEquals("alessia", text(activity, R.id.nick));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_city_ll).getVisibility());
        assertEquals("Roma", text(activity, R.id.user_city));
        // Fields with a value show and an empty one such as hobby is hidden, while the second
        // photo slot stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.user_hobby_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imagePhoto01).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imagePhoto02).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imagePhoto01_private).getVisibility());
        assertEquals(View.GONE, view(ALESSIA).findViewById(R.id.private_photo_text).getVisibility());

        tabs(activity).getTabAt(0).select();
        Intent next = next(activity);
        assertEquals(SendMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ALESSIA, next.getIntExtra("ID_User", 0));
        // Menu.FIRST + 1 is the report item, and Menu.FIRST is block.
        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        next = next(activity);
        assertEquals(AbuseReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ALESSIA, next.getIntExtra("ID_User", 0));
    }

    @Test
    public void roseResults() throws Exception {
        // vu_limit has already sent a full day's mails, for the last case.
        memberAtLimit("vu_limit");
        intro("andrea");
        ViewUserActivity activity = view(ALESSIA);
        tabs(activity).getTabAt(1).select();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.rose_sending) + " alessia ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first rose is given, and a second to the same member is refused by the anti-spam
        // limit.
        assertEquals(string(R.string.rose_gift), toast());
        assertEquals(string(R.string.limit_antispam_roses), rose(activity));
        // A rose to oneself gets its own refusal.
        assertEquals(string(R.string.nice_alone), rose(view(ANDREA)));
        intro("vu_limit");
        // A member at the daily mail limit is refused, with the limit from pg=8&id=21 appended
        // after a space.
        assertEquals(string(R.string.limit_sent) + " " + call("pg=8&id=21"), rose(view(ALESSIA)));
    }

    @Test
    public void blockAndGrantToggleBothWaysButNotOnOneself() throws Exception {
        intro("andrea");
        ViewUserActivity activity = view(ALESSIA);
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertEquals("1", status("Block"));
        // While blocked, the tabs are hidden, both on this screen and on a freshly opened one; a
        // second click unblocks and shows them again.
        assertEquals(View.GONE, tabs(activity).getVisibility());
        assertEquals(View.GONE, tabs(view(ALESSIA)).getVisibility());
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertEquals("0", status("Block"));
        assertEquals(View.VISIBLE, tabs(activity).getVisibility());

        // Tab 2 toggles the private photo grant, and each toggle is toasted and shows in PhotoPVT.
        tabs(activity).getTabAt(2).select();
        assertEquals(string(R.string.pvt_photo_yes), toast());
        assertEquals("1", status("PhotoPVT"));
        tabs(activity).getTabAt(2).select();
        assertEquals(string(R.string.pvt_photo_no), toast());
        assertEquals("0", status("PhotoPVT"));

        ViewUserActivity self = view(ANDREA);
        // On one's own profile, blocking and granting are both refused with a toast.
        shadowOf(self).clickMenuItem(Menu.FIRST);
        assertEquals(string(R.string.auto_block), toast());
        tabs(self).getTabAt(2).select();
        assertEquals(string(R.string.pvt_photo_youself), toast());
    }

    @Test
    public void theChatTabOnlyWhenOnlineAndBothHaveChatOn() throws Exception {
        int id = member("vu_chat", "Maschio");
        intro("andrea");
        // A new member who is not signed in gets three tabs; after the next call as vu_chat, a
        // fourth, the chat tab, appears.
        assertEquals(3, tabs(view(id)).getTabCount());
        call("pg=1&id=4&nk=vu_chat&pd=" + PASSWORD);
        ViewUserActivity activity = view(id);
        assertEquals(4, tabs(activity).getTabCount());
        tabs(activity).getTabAt(3).select();
        Intent chat = next(activity);
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        // Nick1 is the viewer and Nick2 the member viewed.
        assertEquals("andrea", chat.getStringExtra("Nick1"));
        assertEquals("vu_chat", chat.getStringExtra("Nick2"));

        // Turning chat off for either member removes the chat tab; andrea's setting is restored in
        // finally, since other tests share him.
        call("pg=8&id=1&ct=0&nk=vu_chat&pd=" + PASSWORD);
        assertEquals(3, tabs(view(id)).getTabCount());
        call("pg=8&id=1&ct=1&nk=vu_chat&pd=" + PASSWORD);
        call("pg=8&id=1&ct=0&nk=andrea&pd=" + PASSWORD);
        try {
            assertEquals(3, tabs(view(id)).getTabCount());
        } finally {
            call("pg=8&id=1&ct=1&nk=andrea&pd=" + PASSWORD);
        }
    }

    @Test
    public void aPasswordWithAmpersandAMemberGoneOrLeftEarlyDoNotBreakTheProfile() throws Exception {
        // Only the preferences are set here, without running IntroActivity first.
        member("vu_amp", "Maschio", "sole&luna");
        login("vu_amp");
        ViewUserActivity activity = view(ALESSIA);
        assertEquals("alessia", text(activity, R.id.nick));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imagePhoto01).getVisibility());

        // a member who deleted the account before the profile opens, or while it opens
        int gone = member("vu_gone", "Femmina");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewUserActivity.class).putExtra("ID_User", gone);
        callAs("vu_gone", "pg=16");
        // A member deleted before the profile opens makes it finish already in create, with a
        // toast.
        assertTrue(Robolectric.buildActivity(ViewUserActivity.class, intent).create().get().isFinishing());
        assertEquals(string(R.string.db_dont_work), toast());

        gone = member("vu_left", "Femmina");
        intent.putExtra("ID_User", gone);
        // Deleting the member between create and start still ends in the same toast once the
        // screen resumes.
        ActivityController<ViewUserActivity> opening = Robolectric.buildActivity(ViewUserActivity.class, intent).create();
        callAs("vu_left", "pg=16");
        opening.start().resume().visible();
        assertEquals(string(R.string.db_dont_work), toast());

        // the profile is left before its photos arrive
        ViewUserFragment left = new ViewUserFragment();
        // A fragment is added without a container and removed at once; the test passes when
        // results arriving after the removal throw nothing.
        activity.getSupportFragmentManager().beginTransaction().add(left, null).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        idle();
    }
}
