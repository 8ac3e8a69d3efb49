/*
 * Sends the logged-in member's problem report three times. It goes out with no message, then with
 * a blank one, then with real text, and each outcome is read from the snackbar or the button and
 * answer visibility.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IndicateProblemsTest extends AppTest {

    @Test
    public void emptyBlankAndSentReports() throws Exception {
        login("stefano");
        IndicateProblemsActivity activity = Robolectric.buildActivity(IndicateProblemsActivity.class).setup().get();
        assertEquals(string(R.string.greet) + " stefano", text(activity, R.id.greetUser));
        // Nothing has been typed, so the handler must refuse with the all-fields snackbar.
        activity.sendIt(null);
        assertEquals(string(R.string.snackbar_all_field), snackbar(activity));

        activity = Robolectric.buildActivity(IndicateProblemsActivity.class).setup().get();
        EditText message = activity.findViewById(R.id.message_recovery_edit);
        message.setText("   ");
        activity.sendIt(null);
        settle();
        assertEquals(string(R.string.snackbar_NO_sent_msg_no_registration), snackbar(activity));

        // The same activity and field are reused, so the success case follows a refused send on
        // that page.
        message.setText("La chat non si apre");
        activity.sendIt(null);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.no_registration_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.answer).getVisibility());
    }
}
