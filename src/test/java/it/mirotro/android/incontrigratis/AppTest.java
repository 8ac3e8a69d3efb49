package it.mirotro.android.incontrigratis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the backend replacement of stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String PASSWORD = "prova123";

    @BeforeClass
    public static void startBackend() throws Exception {
        backend.Backend.start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a login as HomeFragment does after a successful sign in. */
    static void login(String nick) {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("username", nick).putString("password", PASSWORD).putString("isConnect", "connect").commit();
    }

    /** A call to the backend replacement, as the app makes it. */
    static String call(String query) {
        return Utils.DownloadText("https://www.dating-app.example/getjson.php?" + query);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String snackbar(Activity activity) {
        idle();
        View view = activity.findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
