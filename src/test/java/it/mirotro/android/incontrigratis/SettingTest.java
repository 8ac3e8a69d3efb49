/*
 * Drives the settings page that the drawer opens in ProfileActivity, against the backend. It
 * checks that values stored for a member appear in the form and that Save writes edited values
 * back. It checks that a description with a refused character never reaches the server, that
 * Delete leads to DeleteYouSelfActivity, and that a password holding '&' still reads and saves.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;

public class SettingTest extends AppTest {

    @Test
    public void readsSavesChecksAndLeadsToDeletion() throws Exception {
        member("setsofia", "Femmina");
        callAs("setsofia", "pg=15&id=2&reg=Lazio&city=Roma&desc=Ciao");
        ProfileActivity activity = page("setsofia", R.id.nav_manage);
        // Only region, city and description were stored above, yet the like spinner shows Maschio
        // for this female member.
        assertEquals("Maschio", ((Spinner) activity.findViewById(R.id.setting_like)).getSelectedItem());
        assertEquals("Lazio", ((Spinner) activity.findViewById(R.id.setting_region)).getSelectedItem());
        assertEquals("Roma", text(activity, R.id.setting_city));
        assertEquals("Ciao", text(activity, R.id.setting_description));

        select(activity, R.id.setting_province, "Roma");
        ((EditText) activity.findViewById(R.id.setting_city)).setText("Frascati");
        ((EditText) activity.findViewById(R.id.setting_description)).setText("Amo l'arte, il mare");
        // Tasks run inline, so the snackbar read after an idle already holds the outcome of the
        // save.
        activity.findViewById(R.id.setting_save).performClick();
        assertEquals(string(R.string.setting_saved), snackbar(activity));
        JSONObject saved = new JSONObject(callAs("setsofia", "pg=15&id=1"));
        // The five fields are joined so that one assertion covers them all; the apostrophe and the
        // comma come back unchanged.
        assertEquals("Maschio Lazio Roma Frascati Amo l'arte, il mare", saved.getString("like") + " " + saved.getString("region")
                + " " + saved.getString("province") + " " + saved.getString("city") + " " + saved.getString("description"));

        ((EditText) activity.findViewById(R.id.setting_description)).setText("100% sincera");
        activity.findViewById(R.id.setting_save).performClick();
        assertEquals(string(R.string.setting_no_character), toast());
        // The server still holds the earlier description, so the refused text was never stored.
        assertEquals("Amo l'arte, il mare", new JSONObject(callAs("setsofia", "pg=15&id=1")).getString("description"));

        activity.findViewById(R.id.setting_delete).performClick();
        assertEquals(DeleteYouSelfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPasswordMadeOnTheSiteReadsAndSaves() throws Exception {
        // The password holds '&', and the page must still load and save with it.
        member("setamp", "Femmina", "sole&luna");
        callAs("setamp", "pg=15&id=2&city=Roma");
        ProfileActivity activity = page("setamp", R.id.nav_manage);
        assertEquals("Roma", text(activity, R.id.setting_city));
        activity.findViewById(R.id.setting_save).performClick();
        assertEquals(string(R.string.setting_saved), snackbar(activity));
    }
}
