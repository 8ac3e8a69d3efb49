/*
 * Stores a login in preferences and builds IntroActivity, then checks which activity it starts
 * next and what it wrote back to preferences. opened adds a chosen stored password, to test stale
 * logins and unconfirmed accounts.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroActivityTest extends AppTest {

    /**
     * Overwrites the stored password after login, so IntroActivity checks exactly this password.
     */
    private static String opened(String nick, String password) {
        login(nick);
        prefs().edit().putString("password", password).commit();
        return next(Robolectric.buildActivity(IntroActivity.class).setup().get()).getComponent().getClassName();
    }

    @Test
    public void storedLoginReadsSettingsAndOpensProfile() {
        // ct=0 is set on the server for paolo. The finally block puts ct back to 1 even when the
        // assertion fails, so later tests do not see the changed setting.
        call("pg=8&id=1&nk=paolo&pd=" + PASSWORD + "&ct=0");
        try {
            assertEquals(ProfileActivity.class.getName(), intro("paolo").getComponent().getClassName());
        } finally {
            call("pg=8&id=1&nk=paolo&pd=" + PASSWORD + "&ct=1");
        }
        assertEquals("5", prefs().getString("PercAdv", null));
        assertEquals("paolo", prefs().getString("username", null));
        assertEquals(1, prefs().getInt("chat", -1));
        assertEquals(0, prefs().getInt("notify", -1));
        assertEquals("Femmina", prefs().getString("mipiacciono", null));
    }

    @Test
    public void aStoredLoginNoLongerValidIsClearedAnUnconfirmedOneAsksForConfirmation() {
        // A stored password the server rejects sends the user back to MainActivity and clears both
        // isConnect and username.
        assertEquals(MainActivity.class.getName(), opened("paolo", "sbagliata"));
        assertNull(prefs().getString("isConnect", null));
        assertNull(prefs().getString("username", null));
        signUp("intro_nc");
        assertEquals(NoConfirmedActivity.class.getName(), opened("intro_nc", PASSWORD));
    }

    @Test
    public void aPasswordMadeOnTheSiteOpensTheProfile() throws Exception {
        int id = member("introamp", "Maschio", "sole&luna");
        callAs("paolo", "pg=17&id=7&idu=" + id);
        assertEquals(ProfileActivity.class.getName(), intro("introamp").getComponent().getClassName());
        assertEquals("", callAs("introamp", "pg=1&id=5"));
    }
}
