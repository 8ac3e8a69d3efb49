/*
 * Drives each form by filling its fields and calling its handler directly. The test then compares
 * the snackbar text with the expected string resource, or checks which views became visible.
 * recover and contact wrap the two forms that take an email, and each test also prepares server
 * state with direct calls.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Data recovery, contact without registration, conditions of use, not confirmed and server error pages. */
public class FormsTest extends AppTest {

    /**
     * Calls the handler with a null view instead of clicking, then returns whatever snackbar text
     * the activity shows.
     */
    private static String recover(String email) {
        DataRecoveryActivity activity = Robolectric.buildActivity(DataRecoveryActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.data_recovery_edit)).setText(email);
        activity.recovery(null);
        return snackbar(activity);
    }

    private static NoRegistrationActivity contact(String email, String message) {
        NoRegistrationActivity activity = Robolectric.buildActivity(NoRegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_recovery_edit)).setText(email);
        ((EditText) activity.findViewById(R.id.message_recovery_edit)).setText(message);
        activity.sendIt(null);
        // idle() runs before returning, so callers read the snackbar and visibility only after
        // pending work has been delivered.
        idle();
        return activity;
    }

    @Test
    public void dataRecoveryMailsNickAndPassword() throws Exception {
        signUp("formrec");
        assertEquals(string(R.string.snackbar_sent_msg_ok), recover("formrec@mail.example"));
        String mail = outbox("formrec@mail.example");
        assertTrue(mail, mail.contains("Nick: formrec") && mail.contains("Password: " + PASSWORD));
        // formplus is registered through direct server calls so that its email can hold a plus,
        // sent as %2B. A raw + in a query string would be read as a space.
        call("pg=6&id=1&t=0&c=formplus");
        call("pg=6&id=3&check=formplus&nick=formplus&pwd=" + PASSWORD + "&email=formplus%2Bapp@mail.example&birth=1940-1-1&gender=Maschio");
        // In the form the plus is typed as is, so the app has to encode it for the account to be
        // found.
        assertEquals(string(R.string.snackbar_sent_msg_ok), recover("formplus+app@mail.example"));
    }

    @Test
    public void dataRecoveryRefusals() {
        signUp("formrec2");
        // A recovery is requested directly first, so the app's request meets the already-sent
        // refusal.
        call("pg=4&id=1&email=formrec2@mail.example");
        assertEquals(string(R.string.snackbar_email_already_sent), recover("formrec2@mail.example"));
        // Whitespace only counts as no email. An unknown but well-formed address gets a different
        // message than a malformed one.
        assertEquals(string(R.string.snackbar_insert_email), recover("  "));
        assertEquals(string(R.string.snackbar_no_email_found), recover("formnone@mail.example"));
        assertEquals(string(R.string.snackbar_no_valid_email), recover("formnone"));
    }

    @Test
    public void contactWithoutRegistrationIsSent() {
        NoRegistrationActivity activity = contact("ospite@mail.example", "Vorrei sapere come & quando");
        assertEquals(View.GONE, activity.findViewById(R.id.no_registration_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.answer).getVisibility());
    }

    @Test
    public void contactWithoutRegistrationRefusals() {
        // An empty message and a whitespace-only message produce two different snackbars, the
        // first about missing fields.
        assertEquals(string(R.string.snackbar_all_field), snackbar(contact("ospite@mail.example", "")));
        assertEquals(string(R.string.snackbar_NO_sent_msg_no_registration), snackbar(contact("ospite@mail.example", "   ")));
        assertEquals(string(R.string.snackbar_no_valid_email), snackbar(contact("ospite", "ciao")));
    }

    @Test
    public void conditionsShowTheTextAndTheMenu() {
        ConditionsActivity activity = Robolectric.buildActivity(ConditionsActivity.class).setup().get();
        // The conditions text has no id, so it is reached as the first child of the content view's
        // first child.
        View page = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) ((ViewGroup) page).getChildAt(0)).getText().toString();
        assertTrue(text, text.startsWith("Condizioni d'uso") && text.contains("maggiorenni"));
        // items and pages are parallel: entry i is a menu item and the activity it must start.
        // Both sign-up items lead to RecorderActivity.
        int[] items = {R.id.data_recovery, R.id.no_registration, R.id.action_sign_up, R.id.action_sign_up2};
        Class<?>[] pages = {DataRecoveryActivity.class, NoRegistrationActivity.class, RecorderActivity.class, RecorderActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(pages[i].getName(), next(activity).getComponent().getClassName());
        }
    }

    @Test
    public void notConfirmedClearsTheLoginAndErrorDbExplains() {
        // The login is stored first so there is something for NoConfirmedActivity to clear.
        login("sara");
        NoConfirmedActivity notConfirmed = Robolectric.buildActivity(NoConfirmedActivity.class).setup().get();
        idle();
        assertEquals(string(R.string.not_confirmed), text(notConfirmed, R.id.no_confirmed_view));
        assertEquals(320, photo(notConfirmed, R.id.img_Logo).getWidth());
        SharedPreferences prefs = notConfirmed.getSharedPreferences(MainActivity.PREFS_NAME, 0);
        assertNull(prefs.getString("isConnect", null));
        assertNull(prefs.getString("username", null));
        ErrorDbActivity errorDb = Robolectric.buildActivity(ErrorDbActivity.class).setup().get();
        idle();
        assertEquals(string(R.string.db_dont_work), text(errorDb, R.id.empty_view));
        assertEquals(320, photo(errorDb, R.id.img_no_connection).getWidth());
    }
}
