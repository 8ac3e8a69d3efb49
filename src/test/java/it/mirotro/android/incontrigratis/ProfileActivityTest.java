/*
 * Drives the profile activity under Robolectric: the navigation header, the toolbar's chat,
 * notification and problem-report items, the floating button, the back and exit dialogs and every
 * drawer page. Expected values such as the score and the unread count are read back from the test
 * server with call or callAs, not fixed in the test. Toggles are clicked twice so each ends where
 * it began. Tests that change the shared settings restore them from a clone in finally.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** davide (id 10) is the member here; stefano's email bounces (seed). */
public class ProfileActivityTest extends AppTest {

    /**
     * This query suffix identifies the member whose header and settings the tests read back.
     */
    private static final String DAVIDE = "nk=davide&pd=" + PASSWORD;

    @Test
    public void headerShowsNickScoreAndUnreadMailsAndTheServicesStart() throws Exception {
        // A message is sent to member id 10 so the mail item has an unread count to show; the
        // expected count is read from the server afterwards, not assumed.
        call("pg=11&id=61&ir=10&nr=davide&obj=Ciao&msg=Ciao davide&nk=stefano&pd=" + PASSWORD);
        ProfileActivity activity = profile("davide");
        NavigationView nav = activity.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("davide", text(header, R.id.nameUser));
        // The expected score comes from the server at test time, so this assertion doesn't depend
        // on the seed value.
        assertEquals("Punteggio: " + new JSONObject(call("pg=13&id=1&" + DAVIDE)).getString("Score"), text(header, R.id.scoreUser));
        assertEquals(View.GONE, header.findViewById(R.id.noMail).getVisibility());
        int unread = new JSONObject(call("pg=8&id=2&" + DAVIDE)).getInt("Result");
        // The title is the label, a tab, then the count in spaces and parentheses; with 3 unread
        // it ends "\t ( 3 )".
        assertEquals(string(R.string.nav_menu_mail_unread) + "\t ( " + unread + " )", nav.getMenu().findItem(R.id.nav_mail).getTitle().toString());
        // The started services are checked in order: the notes service first, then the chat
        // service.
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(NotificationChatService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aBouncedEmailShowsTheNoticeInsteadOfTheNick() {
        View header = ((NavigationView) profile("stefano").findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.noMail).getVisibility());
        assertEquals(string(R.string.noEmail), text(header, R.id.noMail));
        assertEquals(View.GONE, header.findViewById(R.id.nameUser).getVisibility());
    }

    @Test
    public void chatButtonAndMenuTogglesBothWays() throws Exception {
        ProfileActivity activity = profile("davide");
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        activity.findViewById(R.id.fab).performClick();
        assertEquals(TotalChatListActivity.class.getName(), next(activity).getComponent().getClassName());

        // Menu.FIRST is the chat toggle, FIRST + 1 the notification toggle and FIRST + 2 opens the
        // problem report, as the assertions below show.
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertEquals(string(R.string.nav_menu_nochat), toast());
        // After the first click the server's Chat field reads 1 and the menu title switches to the
        // no-chat text; the second click below brings the field back to 0.
        assertEquals(1, new JSONObject(call("pg=7&id=1&" + DAVIDE)).getInt("Chat"));
        assertEquals(string(R.string.nav_menu_nochat), menu.findItem(Menu.FIRST).getTitle().toString().trim());
        activity.findViewById(R.id.fab).performClick();
        // With chat off, the floating button shows a snackbar and starts no activity.
        assertEquals(string(R.string.snackbarNoChat), snackbar(activity));
        assertNull(next(activity));
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertEquals(string(R.string.nav_menu_okchat), toast());
        assertEquals(0, new JSONObject(call("pg=7&id=1&" + DAVIDE)).getInt("Chat"));

        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        assertEquals(string(R.string.nav_menu_noNotify), toast());
        assertEquals(1, new JSONObject(call("pg=7&id=1&" + DAVIDE)).getInt("Notify"));
        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        assertEquals(string(R.string.nav_menu_okNotify), toast());
        assertEquals(0, new JSONObject(call("pg=7&id=1&" + DAVIDE)).getInt("Notify"));

        shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
        assertEquals(IndicateProblemsActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void backAndExitAskThenClearTheLogin() {
        ProfileActivity activity = profile("davide");
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.goback_dialog_msg), shadowOf(dialog).getMessage().toString());
        // The negative button keeps the member on the page, so no activity is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(next(activity));

        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        // Confirming exit starts the launcher and removes isConnect from the preferences.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertNull(prefs()
                .getString("isConnect", null));
    }

    @Test
    public void theDrawerOpensEachPage() {
        ProfileActivity activity = profile("davide");
        Menu nav = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_mail, R.id.nav_vote, R.id.nav_search, R.id.nav_manage, R.id.nav_group};
        Class<?>[] pages = {MailFragment.class, VotePhotoFragment.class, SearchPeopleFragment.class, SettingFragment.class,
                ListPeopleFragment.class};
        for (int i = 0; i < items.length; i++) {
            ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
            // The drawer is reopened before each pick, and idle() lets the fragment change run
            // before the content_profile container is checked.
            nav.performIdentifierAction(items[i], 0);
            idle();
            assertEquals(pages[i], activity.getSupportFragmentManager().findFragmentById(R.id.content_profile).getClass());
        }
        // Top ten opens an activity, not a fragment, so it is checked through the next started
        // intent.
        nav.performIdentifierAction(R.id.nav_top_ten, 0);
        assertEquals(TopTenctivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void aPasswordMadeOnTheSiteReadsTheHeaderAndToggles() throws Exception {
        // A new member with '&' in the password, a score of 0 and one unread mail from the message
        // sent on the next line.
        int id = member("profamp", "Maschio", "sole&luna");
        call("pg=11&id=61&ir=" + id + "&nr=profamp&obj=Ciao&msg=Ciao profamp&nk=stefano&pd=" + PASSWORD);
        ProfileActivity activity = profile("profamp");
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Punteggio: 0", text(nav.getHeaderView(0), R.id.scoreUser));
        assertEquals(string(R.string.nav_menu_mail_unread) + "\t ( 1 )", nav.getMenu().findItem(R.id.nav_mail).getTitle().toString());
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        idle();
        JSONObject set = new JSONObject(callAs("profamp", "pg=7&id=1"));
        // The two fields are checked through their sum, so both clicks must have reached the
        // server under the '&' password.
        assertEquals(2, set.getInt("Chat") + set.getInt("Notify"));
    }

    @Test
    public void failedLimitAndAdLookupsAreNoCrash() throws Exception {
        Properties settings = (Properties) store("settings"), before = (Properties) settings.clone();
        try {
            // Non-numeric values make the limit and ad lookups fail; the chat list, a person's
            // page and the message screen must still open.
            settings.setProperty("messages.limit", "x");
            settings.setProperty("PercAdv", "x");
            ProfileActivity activity = profile("davide");
            activity.findViewById(R.id.fab).performClick();
            assertEquals(TotalChatListActivity.class.getName(), next(activity).getComponent().getClassName());
            ListView list = activity.findViewById(R.id.list_people);
            // The first row is clicked with the view the adapter builds for position 0.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            ViewUserActivity user = Robolectric.buildActivity(ViewUserActivity.class, next(activity)).setup().get();
            ((TabLayout) user.findViewById(R.id.tabsViewUser)).getTabAt(0).select();
            // Selecting the first tab of the user page must start the send-message activity.
            assertEquals(SendMessageActivity.class.getName(), next(user).getComponent().getClassName());
        } finally {
            settings.putAll(before);
        }
    }
}
