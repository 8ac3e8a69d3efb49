/*
 * Runs the two polling notification services under Robolectric against the test server and checks
 * what reaches the shadow NotificationManager. Each test first seeds server state through call,
 * callAs, member, chatOn or pendingNote. Then start() logs a member in, creates the service and
 * keeps its controller in the service field, so later startCommand and destroy calls and the
 * cleanup in stopService act on it. The services work on timers, so the assertions wait with
 * waitFor or idle loops and don't check at once.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Notifications: NotificationService for stefano's pending notes, NotificationChatService for chats, each opening its own sender's chat. */
public class NotificationTest extends AppTest {

    /**
     * The tests read pending notes with the PENDING query: pendingNote expects its answer to be
     * "-" followed by NOTE, and an empty answer once the service has handled the note.
     */
    static final String STEFANO = "&nk=stefano&pd=" + PASSWORD, PENDING = "pg=1&id=5" + STEFANO;
    static final String NOTE = "alessia ti ha concesso le sue foto private";
    ServiceController<? extends Service> service;

    @After
    public void stopService() {
        // commit writes the cleared preferences synchronously, so the next test never starts with
        // a stored login.
        prefs().edit().clear().commit();
        service.destroy();
        // This resends the query pendingNote(true) uses for the seed member, so that member's
        // setting is the same after every test.
        call("pg=8&id=3&ny=1" + STEFANO);
    }

    @Test
    public void pendingNotesAreNotifiedThenMarkedShown() throws Exception {
        pendingNote(true);
        start(NotificationService.class, "stefano");
        // A note counts as handled only when one notification is posted and the server no longer
        // lists it, so the wait checks both.
        waitFor(() -> notifications().size() == 1 && call(PENDING).isEmpty());
        Notification shown = notifications().get(0);
        assertEquals(NOTE, shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withNotificationsOffPendingNotesAreClearedUnshown() throws Exception {
        pendingNote(false);
        start(NotificationService.class, "stefano");
        waitFor(() -> call(PENDING).isEmpty());
        // The extra idle lets any work still queued run before the check that nothing was posted.
        idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aPasswordWithAmpersandGetsItsNotesNotified() throws Exception {
        // The password contains '&', which must survive being put into a query string; the grant
        // on the next line goes to this new member's id.
        int sole = member("notesole", "Femmina", "sole&luna");
        call("pg=17&id=7&idu=" + sole + "&nk=alessia&pd=" + PASSWORD);
        start(NotificationService.class, "notesole");
        waitFor(() -> notifications().size() == 1 && callAs("notesole", "pg=1&id=5").isEmpty());
        assertEquals(NOTE, notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aNoteEndingInTheSeparatorIsNotified() throws Exception {
        int lia = member("notelia", "Femmina");
        // The sender's nick ends in '-', and the expected text drops that trailing character.
        member("dario-", "Maschio");
        callAs("notelia", "pg=8&id=3&ny=1");
        callAs("dario-", "pg=11&id=61&ir=" + lia + "&nr=notelia&obj=ciao&msg=ciao");
        start(NotificationService.class, "notelia");
        waitFor(() -> !notifications().isEmpty());
        assertEquals("Nuovo messaggio da dario", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aServiceStartedTwiceThenDestroyedPollsNoMore() throws Exception {
        start(NotificationService.class, "stefano");
        // The second start uses start id 2, then the service is destroyed; the note is created
        // only afterwards, so any poll still running would have posted or cleared it.
        service.startCommand(0, 2).destroy();
        pendingNote(true);
        Thread.sleep(5500); // past the timers' first run
        settle();
        // The note is still listed with its "-" prefix, which proves that no poll ran after
        // destroy.
        assertEquals("-" + NOTE, call(PENDING));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void chatMessagesAreNotifiedPerSenderAndOpenTheirChat() throws Exception {
        chatOn("elena");
        sendChat("andrea", "elena", "ciao da andrea");
        sendChat("matteo", "elena", "ciao da matteo");
        start(NotificationChatService.class, "elena");
        waitFor(() -> notifications().size() == 2);
        // The texts are collected into a set because the test doesn't rely on the order the shadow
        // manager returns notifications in.
        Set<String> texts = new HashSet<>();
        for (Notification shown : notifications()) {
            String text = shown.extras.getString(Notification.EXTRA_TEXT);
            texts.add(text);
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(SingleChatActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("elena", tap.getStringExtra("Nick1"));
            // The text begins with the sender's nick, so its first word must equal the Nick2 extra
            // of the tap intent.
            assertEquals(text.split(" ")[0], tap.getStringExtra("Nick2"));
        }
        assertEquals(new HashSet<>(Arrays.asList("andrea ciao da andrea", "matteo ciao da matteo")), texts);
    }

    @Test
    public void aLaterPollsNotificationOpensTheChatOfItsOwnSender() throws Exception {
        chatOn("martina");
        sendChat("andrea", "martina", "ciao da andrea");
        start(NotificationChatService.class, "martina");
        waitFor(() -> notifications().size() == 1);
        sendChat("matteo", "martina", "ciao da matteo");
        // The wait ends once the notification at index 0 carries the later sender's message, and
        // then its tap intent must name that sender, not the first one.
        waitFor(() -> notifications().get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("matteo"));
        assertEquals("matteo", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("Nick2"));
    }

    @Test
    public void aPasswordWithAmpersandIsNotifiedAndNothingPollsAfterDestroy() throws Exception {
        member("notegaia", "Femmina", "sole&luna");
        sendChat("andrea", "notegaia", "a dopo -");
        start(NotificationChatService.class, "notegaia");
        service.startCommand(0, 2);
        waitFor(() -> !notifications().isEmpty());
        service.destroy();
        sendChat("matteo", "notegaia", "ci sei?");
        // The main looper keeps running for 6.5 s, longer than the 5.5 s used for the first timer
        // run, so a timer still alive after destroy would have time to post the later message.
        for (long end = System.currentTimeMillis() + 6500; System.currentTimeMillis() < end; Thread.sleep(50)) idle();
        assertEquals(1, notifications().size());
        // Only one notification may exist, and the message "a dopo -" shows as "a dopo " after the
        // nick, with the trailing '-' dropped and the space kept.
        assertEquals("andrea a dopo ", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Turns chat and notifications on for the member and marks the chat messages waiting for them as notified. */
    private static void chatOn(String nick) {
        String member = "&nk=" + nick + "&pd=" + PASSWORD;
        // This first request goes straight through Utils.DownloadText and not through call, unlike
        // the two that follow.
        Utils.DownloadText("https://www.chatsite.example/chatapp.php?pg=3&id=1" + member);
        call("pg=8&id=1&ct=1" + member);
        call("pg=8&id=3&ny=1" + member);
    }

    /** Sets stefano's notifications on or off and leaves him one pending note: alessia grants him her private photos. */
    private static void pendingNote(boolean on) {
        call("pg=8&id=3&ny=" + (on ? 1 : 0) + STEFANO);
        call("pg=1&id=7" + STEFANO);
        String grant = "pg=17&id=7&idu=16&nk=alessia&pd=" + PASSWORD; // stefano is the 16th seed member
        // The grant is sent once more if the first answer is not exactly {"Result":0}; the
        // assertion below then requires exactly one pending note.
        if (!call(grant).equals("{\"Result\":0}")) call(grant);
        assertEquals("-" + NOTE, call(PENDING));
    }

    private void start(Class<? extends Service> cls, String nick) {
        login(nick);
        // The first start uses start id 1, and the tests reuse this controller for later
        // startCommand and destroy calls.
        service = Robolectric.buildService(cls).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        // Reads every notification the shadow manager has recorded, in the order it returns them.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
