/*
 * Exercises the sign-up form under Robolectric: the checks on the form's fields, the server's
 * refusals and a full sign-up that is confirmed through the link found in the mail outbox. The
 * submit overloads fill every field, call signUp directly and return the snackbar text, so each
 * case is asserted on the message the user would see. login asks the server for a login result
 * code, which the tests expect to be 2 before confirmation and 0 after the link is fetched.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign up, its form checks and the server's answers, also after a visit to the conditions. */
public class RecorderActivityTest extends AppTest {

    /**
     * gender is a radio button id, and 0 leaves both unchecked; taking a built activity lets a
     * test submit on a form it has already driven through other steps.
     */
    private static String submit(RecorderActivity activity, String nick, String password, String email, String email2, int gender, boolean accept) {
        ((EditText) activity.findViewById(R.id.nick_signUp)).setText(nick);
        ((EditText) activity.findViewById(R.id.password_signUp)).setText(password);
        ((EditText) activity.findViewById(R.id.email_signUp)).setText(email);
        ((EditText) activity.findViewById(R.id.confirmEmail_signUp)).setText(email2);
        if (gender != 0) {
            ((RadioButton) activity.findViewById(gender)).setChecked(true);
        }
        ((CheckBox) activity.findViewById(R.id.confirmSignUp)).setChecked(accept);
        // signUp is called directly with a null view, not through a button click.
        activity.signUp(null);
        return snackbar(activity);
    }

    /** A sign-up on a new form, all fields valid except those given. */
    private static String submit(String nick, String password, String email, String email2, int gender, boolean accept) {
        // A fresh activity is built for each call so nothing typed earlier carries over.
        return submit(Robolectric.buildActivity(RecorderActivity.class).setup().get(), nick, password, email, email2, gender, accept);
    }

    private static String submit(String nick, String email) {
        // The password, the matching emails, the male gender and the accepted conditions are all
        // valid, so only the nick or the email can cause a refusal.
        return submit(nick, PASSWORD, email, email, R.id.gender_man, true);
    }

    private static int login(String nick, String password) throws Exception {
        // Returns the server's Result code; with the asserts below it goes from 2 before
        // confirmation to 0 after.
        return new JSONObject(call("pg=1&id=3&nc=" + nick + "&pd=" + password)).getInt("Result");
    }

    @Test
    public void signUpFromTheMenuThenConfirmAndLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_sign_up);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecorderActivity.class.getName(), intent.getComponent().getClassName());
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
        activity.findViewById(R.id.tvDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field reads "15/5/1990".
        dialog.updateDate(1990, 4, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/5/1990", text(activity, R.id.tvDate));
        assertEquals(string(R.string.snackbar_email_sent),
                submit(activity, "recnew", "segreto1", "recnew@mail.example", "recnew@mail.example", R.id.gender_woman, true));
        assertEquals(2, login("recnew", "segreto1"));
        // The first https URL in the mail sent to this address is the confirmation link; fetching
        // it with Utils.DownloadText confirms the account.
        Matcher link = Pattern.compile("https://\\S+").matcher(outbox("recnew@mail.example"));
        assertTrue(link.find());
        Utils.DownloadText(link.group());
        assertEquals(0, login("recnew", "segreto1"));
        // An address with '+' must arrive intact, so the outbox is looked up by the full address
        // including "+app".
        assertEquals(string(R.string.snackbar_email_sent), submit("recplus", "recplus+app@mail.example"));
        assertTrue(outbox("recplus+app@mail.example").contains("Ciao recplus"));
    }

    @Test
    public void signUpAfterTheFormsConditionsPage() throws Exception {
        ActivityController<RecorderActivity> form = Robolectric.buildActivity(RecorderActivity.class).setup();
        shadowOf(form.get()).clickMenuItem(R.id.conditions_of_use);
        assertEquals(ConditionsActivity.class.getName(), shadowOf(form.get()).getNextStartedActivity().getComponent().getClassName());
        // Pause, stop, restart and resume stand for coming back from the conditions page before
        // the form is submitted.
        form.pause().stop().restart().resume();
        assertEquals(string(R.string.snackbar_email_sent), submit(form.get(), "reccond", PASSWORD, "reccond@mail.example",
                "reccond@mail.example", R.id.gender_man, true));
        assertEquals(2, login("reccond", PASSWORD));
    }

    @Test
    public void formChecks() {
        String ok = "recform@mail.example";
        int man = R.id.gender_man;
        assertEquals(string(R.string.checkNickLong), submit("ab", PASSWORD, ok, ok, man, true));
        assertEquals(string(R.string.checkNickCharacter), submit("ab#c", PASSWORD, ok, ok, man, true));
        assertEquals(string(R.string.checkNickSpace), submit("ab cd", PASSWORD, ok, ok, man, true));
        assertEquals(string(R.string.checkPwdLong), submit("recform", "abcd", ok, ok, man, true));
        assertEquals(string(R.string.checkPwdCharacter), submit("recform", "abc/def", ok, ok, man, true));
        assertEquals(string(R.string.compareEmail), submit("recform", PASSWORD, ok, "altra@mail.example", man, true));
        assertEquals(string(R.string.noGender), submit("recform", PASSWORD, ok, ok, 0, true));
        assertEquals(string(R.string.noConfirm), submit("recform", PASSWORD, ok, ok, man, false));
        // With both the nick and the gender wrong and the conditions not accepted, the nick length
        // message is the one reported.
        assertEquals(string(R.string.checkNickLong), submit("ab", PASSWORD, ok, ok, 0, false));
    }

    @Test
    public void serverRefusals() {
        // Signing this member up first makes its address already used today, which the check for
        // email_already_present_today relies on.
        signUp("recwait");
        // The nick and email refusals are prefixed with the value that was refused, e.g. "giulia"
        // followed by the message.
        assertEquals("giulia" + string(R.string.snackbar_nick_already_present), submit("giulia", "recfree@mail.example"));
        assertEquals(string(R.string.snackbar_no_valid_email), submit("recfree", "recfree"));
        assertEquals("giulia@mail.example" + string(R.string.snackbar_email_already_present), submit("recfree", "giulia@mail.example"));
        assertEquals("recwait@mail.example" + string(R.string.snackbar_email_already_present_today), submit("recfree", "recwait@mail.example"));
        assertEquals(string(R.string.snackbar_nick_icons), submit("recfree!", "recfree@mail.example"));
        // A form that was paused and stopped before submitting gets the session-problem message,
        // not a sign-up.
        ActivityController<RecorderActivity> stopped = Robolectric.buildActivity(RecorderActivity.class).setup().pause().stop();
        assertEquals(string(R.string.snackbar_session_problem), submit(stopped.get(), "recfree", PASSWORD, "recfree@mail.example",
                "recfree@mail.example", R.id.gender_man, true));
    }
}
