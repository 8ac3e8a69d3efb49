/*
 * Drives the launcher activity under Robolectric through its start-up branches: an empty user
 * store, a newer or obsolete app version in the settings, no active network, and a stored login.
 * Every test builds the activity with start(), which runs the whole lifecycle, and then checks the
 * next started activity, a toast or a view. The tests that edit the shared stores put them back in
 * finally blocks, so later tests still see the seed data.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start, beside StartTest (which checks the four tabs of a working server). */
public class MainActivityTest extends AppTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serverErrorsOpenErrorDbOrWarn() throws Exception {
        // The copy is taken before the map is emptied, because the map is shared and must be
        // refilled in finally even when the assertion fails.
        Map<Object, Object> users = (Map<Object, Object>) store("users"), saved = new LinkedHashMap<>(users);
        users.clear();
        try {
            assertEquals(ErrorDbActivity.class.getName(), next(start()).getComponent().getClassName());
        } finally {
            users.putAll(saved);
        }
        // The settings are cloned first so the finally block can write the earlier values back
        // whatever the assertions do.
        Properties settings = (Properties) store("settings"), before = (Properties) settings.clone();
        try {
            // Raising only version.current is expected to bring the no-update toast, and raising
            // version.oldest as well turns it into the obsolete toast.
            settings.setProperty("version.current", "2");
            start();
            assertEquals(string(R.string.app_no_update), toast());
            settings.setProperty("version.oldest", "2");
            start();
            assertEquals(string(R.string.app_obsolete), toast());
        } finally {
            settings.putAll(before);
        }
    }

    @Test
    public void noConnectionShowsLogoAndMessage() {
        // A null active network makes the activity take its no-connection branch.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals(string(R.string.no_connection), text(activity, R.id.empty_view));
        ImageView logo = activity.findViewById(R.id.img_no_connection);
        assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void storedLoginGoesToIntro() {
        login("giulia");
        MainActivity activity = start();
        assertEquals(IntroActivity.class.getName(), next(activity).getComponent().getClassName());
        // The launcher must also finish itself after handing over to the intro screen.
        assertTrue(activity.isFinishing());
    }
}
