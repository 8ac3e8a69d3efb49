/*
 * Robolectric tests for AbuseReportActivity. Each case opens the report screen for a target member
 * id, picks a reason position and a description, presses send, and checks the screen texts, the
 * snackbar or toast, and the row the backend stored.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** simone reports chiara (id 3) and francesca (id 5). */
public class AbuseReportTest extends AppTest {

    /**
     * The target goes in the "ID_User" extra. setup() runs the lifecycle up to resume, so the form
     * views exist before they are filled.
     */
    private static AbuseReportActivity report(int id, int reason, String description) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AbuseReportActivity.class).putExtra("ID_User", id);
        AbuseReportActivity activity = Robolectric.buildActivity(AbuseReportActivity.class, intent).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner_reasons)).setSelection(reason);
        ((EditText) activity.findViewById(R.id.message_abuse_edit)).setText(description);
        activity.findViewById(R.id.send_abuse_button).performClick();
        return activity;
    }

    @Test
    public void aReportShowsNickAndIpAndIsTakenOnce() {
        login("simone");
        AbuseReportActivity activity = report(3, 1, "Messaggi offensivi");
        assertEquals("Segnala chiara", text(activity, R.id.title_report_abuse_activity));
        assertEquals("chiara" + string(R.string.infoAnonymus), text(activity, R.id.text_report_abuse_on_anonymus));
        assertEquals(string(R.string.infoIP) + " ( 127.0.0.1 )", text(activity, R.id.text_report_abuse_on_ip));
        assertEquals(string(R.string.report_sent), snackbar(activity));
        // After a report is sent, the form is reset: reason position 0 and an empty description.
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_reasons)).getSelectedItemPosition());
        assertEquals("", text(activity, R.id.message_abuse_edit));
        // A second report on the same member is refused with the multi-ticketing message.
        assertEquals(string(R.string.report_no_sent_multiticketing), snackbar(report(3, 2, "Di nuovo")));
    }

    @Test
    public void aReasonAndAllowedCharactersAreNeeded() {
        login("simone");
        // Reason position 0 counts as no reason, so nothing is sent.
        assertEquals(string(R.string.no_reasons_selected), snackbar(report(5, 0, "Messaggi offensivi")));
        report(5, 1, "vedi http://x");
        // This failure shows a toast, not a snackbar.
        assertEquals(string(R.string.checkDescriptionCharacter), toast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPasswordWithAmpersandAndADescriptionWithPlusArriveWhole() throws Exception {
        member("abuso_amp", "Maschio", "sole&luna");
        login("abuso_amp");
        String description = "Chiede una ricarica da 20+30 euro";
        assertEquals(string(R.string.report_sent), snackbar(report(3, 1, description)));
        List<String[]> reports = (List<String[]>) store("reports");
        // Column 3 of the newest stored report row is the description, so the '+' must survive the
        // request.
        assertEquals(description, reports.get(reports.size() - 1)[3]);
    }
}
