/*
 * Checks TopTenctivity against the backend: the score a rose gives, and what a play reveals (ranks
 * and a countdown). It checks the instructions menu and the rating dialog of a later visit, the
 * one-hour pause between plays, the countdown once the screen is left, and a rating noted for a
 * member whose password holds '&'. Since the app reads Robolectric's clock here, tests move its
 * time with SystemClock.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's classes are instrumented here, so that their clock is Robolectric's and a test can move it on. */
@Config(instrumentedPackages = "it.mirotro.android.incontrigratis")
public class TopTenTest extends AppTest {

    @Before
    public void appClockNow() {
        // Each test starts with the app's clock at real time, since a test moves it ahead and the
        // backend's times, such as TimeLeft, are real.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    }

    @Test
    public void playShowsScoreRanksCountdownInstructionsAndRating() throws Exception {
        int tea = member("toptea", "Femmina");
        member("toptom", "Maschio");
        // toptom gives toptea a rose, which is what makes her score read 1.
        callAs("toptom", "pg=17&id=6&ir=" + tea);
        login("toptea");
        TopTenctivity first = Robolectric.buildActivity(TopTenctivity.class).setup().get();
        idle();
        assertEquals(string(R.string.scoreHeaderProfile) + "1", text(first, R.id.scoreUserTopTen));
        assertEquals(View.GONE, first.findViewById(R.id.summary_table).getVisibility());
        // A first visit shows neither the summary nor the rating dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        first.findViewById(R.id.top_ten_button).performClick();
        idle();
        JSONObject entry = new JSONObject(callAs("toptea", "pg=13&id=1"));
        assertEquals(View.GONE, first.findViewById(R.id.top_ten_button).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.summary_table).getVisibility());
        assertEquals(string(R.string.women_correct), text(first, R.id.table_gender));
        assertEquals(entry.getString("GenderRank") + "° " + entry.getString("GeneralRank") + "°",
                text(first, R.id.total_gender) + " " + text(first, R.id.total_ranking));
        // A countdown that has just started shows 23 or 24 hours, with minutes and seconds from 00
        // to 59.
        assertTrue(text(first, R.id.timeLeft).matches("2[34] : [0-5]\\d : [0-5]\\d"));

        TopTenctivity second = Robolectric.buildActivity(TopTenctivity.class).setup().get();
        idle();
        assertNotNull(((Toolbar) second.findViewById(R.id.action_bar)).getMenu().findItem(R.id.instruction_icon));
        shadowOf(second).clickMenuItem(R.id.instruction_icon);
        assertEquals(InstructionTopTenActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // The rating dialog appears on this second visit.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=it.mirotro.android.incontrigratis", shadowOf(second).getNextStartedActivity().getDataString());
    }

    @Test
    public void playButtonOnlyOnceAnHour() throws Exception {
        member("topugo", "Maschio");
        login("topugo");
        assertEquals(View.VISIBLE, visit().findViewById(R.id.top_ten_button).getVisibility());
        callAs("topugo", "pg=13&id=2");
        // 3,590 s is 59 min 50 s after the play just recorded, still inside the hour, so only the
        // wait button shows.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli() + 3590_000);
        TopTenctivity before = visit();
        assertEquals(View.GONE, before.findViewById(R.id.top_ten_button).getVisibility());
        assertEquals(View.VISIBLE, before.findViewById(R.id.wait_button).getVisibility());
        // 3,610 s is one hour and 10 s later, so the play button is back and the wait button is
        // gone.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli() + 3610_000);
        TopTenctivity after = visit();
        assertEquals(View.VISIBLE, after.findViewById(R.id.top_ten_button).getVisibility());
        assertEquals(View.GONE, after.findViewById(R.id.wait_button).getVisibility());
    }

    @Test
    public void theCountdownStopsWhenLeftAndNoneIsLeftAfterADay() throws Exception {
        int tia = member("toptia", "Femmina");
        member("toptim", "Maschio");
        callAs("toptim", "pg=17&id=6&ir=" + tia);
        callAs("toptia", "pg=13&id=2");
        long entry = new JSONObject(callAs("toptia", "pg=13&id=1")).getLong("TimeLeft");
        login("toptia");
        // TimeLeft is taken as seconds since the epoch, and the app's clock goes to 20 s before
        // TimeLeft plus one day (86,400 s).
        SystemClock.setCurrentTimeMillis((entry + 86400 - 20) * 1000);
        ActivityController<TopTenctivity> left = Robolectric.buildActivity(TopTenctivity.class).setup();
        left.pause().stop();
        // Idling 30 s while stopped carries the clock 10 s past that day. No activity is started,
        // so the countdown did not fire after the screen was left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        left.restart();
        assertFalse(left.get().isFinishing());
        // Neither the restarted screen nor a new visit closes itself once the day is over.
        assertFalse(visit().isFinishing());
    }

    @Test
    public void aRatingIsNotedWithAPasswordWithAmpersand() throws Exception {
        int id = member("toprita", "Femmina", "sole&luna");
        login("toprita");
        // As in the first test, the rating dialog comes on the second visit.
        visit();
        visit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The users map of the backend copy that serves, keyed by ID_User, shows whether the
        // rating was noted.
        Object user = ((Map<?, ?>) store("users")).get(id);
        Field rated = user.getClass().getDeclaredField("rated");
        rated.setAccessible(true);
        assertTrue(rated.getBoolean(user));
    }

    private static TopTenctivity visit() {
        return Robolectric.buildActivity(TopTenctivity.class).setup().get();
    }
}
