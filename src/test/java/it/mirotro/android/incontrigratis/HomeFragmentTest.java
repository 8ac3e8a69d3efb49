/*
 * Opens MainActivity on its home tab through home(), which also idles so downloads land. It then
 * compares what is shown with direct server answers: the member count, fifteen gallery slots and
 * the logo size. comeIn types a nick and password and presses the button, and the login tests
 * check stored preferences and the next activity. The last test destroys the activity before the
 * login answer arrives.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home tab and the login. */
public class HomeFragmentTest extends AppTest {

    /**
     * Ordinal words used to build view id names. Slot 2 of the women, for example, is
     * ThirdNickWoman.
     */
    private static final String[] NTH = {"First", "Second", "Third", "Fourth", "Fifth", "Sixth", "Seventh", "Eighth"};

    private static MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void comeIn(MainActivity activity, String nick, String password) {
        ((EditText) activity.findViewById(R.id.nick_comeIn)).setText(nick);
        ((EditText) activity.findViewById(R.id.password_comeIn)).setText(password);
        activity.findViewById(R.id.come_in_button).performClick();
        idle();
    }

    @Test
    public void homeShowsLogoCountGalleryAndPassword() throws Exception {
        MainActivity activity = home();
        assertEquals(320, photo(activity, R.id.img).getWidth());
        assertEquals(string(R.string.number_sign_in) + " " + call("pg=1&id=2"), text(activity, R.id.number_sign_in));
        JSONObject gallery = new JSONObject(call("pg=1&id=1"));
        // Slots 0–7 are women and 8–14 men, giving only seven men. For i = 10: who is "Man", nth
        // is NTH[2] = "Third", the name is uomini[2] and the view is ThirdNickMan.
        for (int i = 0; i < 15; i++) {
            String who = i < 8 ? "Woman" : "Man", nth = NTH[i % 8];
            JSONArray list = gallery.getJSONArray(i < 8 ? "donne" : "uomini");
            assertEquals(list.getJSONObject(i % 8).getString("name"), text(activity, id(nth + "Nick" + who)));
            assertEquals(240, photo(activity, id(nth + "Photo" + who)).getWidth());
        }
        EditText password = activity.findViewById(R.id.password_comeIn);
        // The eye button toggles: the first click removes the password transformation and the
        // second puts it back.
        activity.findViewById(R.id.ViewPassword).performClick();
        assertNull(password.getTransformationMethod());
        activity.findViewById(R.id.ViewPassword).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void loginStoresItAndOpensIntro() {
        MainActivity activity = home();
        comeIn(activity, "chiara", PASSWORD);
        assertEquals("connect", prefs().getString("isConnect", null));
        assertEquals(IntroActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void wrongOrUnconfirmedLogin() {
        signUp("homewait");
        MainActivity activity = home();
        comeIn(activity, "chiara", "sbagliata");
        assertEquals(string(R.string.snackbar_no_valid_login), snackbar(activity));
        assertNull(prefs().getString("isConnect", null));
        // A freshly built home page shows "chiara" in the nick field, so a failed login keeps the
        // typed nick.
        assertEquals("chiara", text(home(), R.id.nick_comeIn));
        // homewait was signed up but never confirmed, so a correct password leads to
        // NoConfirmedActivity.
        comeIn(activity, "homewait", PASSWORD);
        assertEquals(NoConfirmedActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheAnswersArriveIsNoCrash() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ((EditText) home.get().findViewById(R.id.nick_comeIn)).setText("chiara");
        home.get().findViewById(R.id.come_in_button).performClick();
        // The activity is destroyed before idle() delivers the login answer. The test passes as
        // long as no exception is thrown.
        home.pause().stop().destroy();
        idle();
    }
}
