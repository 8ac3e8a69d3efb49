/*
 * Opens MainActivity on a given pager tab and compares the shown names, averages and photo widths
 * with direct server answers. The last test removes the downloading fragments mid-flight. It also
 * uses a captured AsyncTask executor to decide exactly when the queued downloads run.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The other intro tabs of MainActivity. */
public class IntroTabsTest extends AppTest {

    /**
     * Switches the pager without smooth scrolling, then idles so the chosen tab's downloads are
     * delivered before the test reads it.
     */
    private static MainActivity tab(int position) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        idle();
        return activity;
    }

    @Test
    public void moreBeautifulShowsSixWomenAndSixMen() throws Exception {
        MainActivity activity = tab(1);
        JSONObject best = new JSONObject(call("pg=2&id=1"));
        for (int i = 0; i < 12; i++) {
            // For i = 8 the slot is "Man0" + (8 % 6 + 1) = "Man03", so the views checked are
            // Man03Text and Man03Photo with uomini[2].
            String slot = (i < 6 ? "Woman0" : "Man0") + (i % 6 + 1);
            assertEquals(best.getJSONArray(i < 6 ? "donne" : "uomini").getJSONObject(i % 6).getString("name"), text(activity, id(slot + "Text")));
            assertEquals(240, photo(activity, id(slot + "Photo")).getWidth());
        }
    }

    @Test
    public void mostVotedShowsBestWomanAndManWithAverage() throws Exception {
        MainActivity activity = tab(2);
        JSONObject top = new JSONObject(call("pg=3&id=1"));
        assertEquals(top.getString("NickDonna"), text(activity, R.id.woman_nick));
        assertEquals(string(R.string.average) + " " + top.getString("VotoDonna"), text(activity, R.id.woman_ranking));
        assertEquals(top.getString("NickUomo"), text(activity, R.id.man_nick));
        assertEquals(string(R.string.average) + " " + top.getString("VotoUomo"), text(activity, R.id.man_ranking));
        assertEquals(240, photo(activity, R.id.woman_photo).getWidth());
        assertEquals(240, photo(activity, R.id.man_photo).getWidth());
    }

    @Test
    public void bewareScamsShowsTheWarning() {
        // The warning fragment is looked up by type. Reaching the end of the loop without it fails
        // the test.
        for (Fragment fragment : tab(3).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BewareScamsFragment) {
                String warning = ((TextView) ((ViewGroup) fragment.getView()).getChildAt(0)).getText().toString();
                assertTrue(warning, warning.startsWith("Attenti alle truffe") && warning.contains("denaro"));
                return;
            }
        }
        throw new AssertionError("no BewareScamsFragment");
    }

    @Test
    public void leavingBeforeTheDownloadsArriveIsHarmless() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        leave(activity); // the most voted pair is still on its way
        idle();

        List<Runnable> later = new ArrayList<>();
        // The executor is replaced after create() and before start(), so only tasks started from
        // then on land in later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        activity = controller.start().resume().visible().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // The first run delivers the names, and the photo downloads they start are queued again in
        // later.
        run(later);
        leave(activity); // the names are in, the photos on their way
        run(later);
    }

    /** Runs the downloads started so far and delivers them. */
    private static void run(List<Runnable> tasks) {
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
        idle();
    }

    /**
     * commitNow removes the fragments immediately, so results delivered afterwards reach fragments
     * no longer attached.
     */
    private static void leave(MainActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MoreBeautifulFragment || fragment instanceof MostVotedFragment) {
                manager.beginTransaction().remove(fragment).commitNow();
            }
        }
    }
}
