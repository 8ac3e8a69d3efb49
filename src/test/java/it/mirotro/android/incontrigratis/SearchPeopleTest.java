/*
 * Tests the search page opened from the profile drawer: filter choices, nick and city checks, and
 * a member with '&' in the password. Each case opens a fresh page with page(...), fills the
 * fields, clicks search and lets queued work run with idle(). It then reads the result through
 * found(), which joins the nicks of the result list. When the server finds nobody, the page shows
 * the server's message, and the test fetches the same message straight from the server to compare.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

public class SearchPeopleTest extends AppTest {

    @Test
    public void filtersShowPeopleOrTheServersMessage() throws Exception {
        member("cercaeva", "Femmina");
        ProfileActivity activity = page("cercaeva", R.id.nav_search);
        ((CheckBox) activity.findViewById(R.id.with_photo)).setChecked(true);
        select(activity, R.id.spinner_gender, "Maschio");
        select(activity, R.id.spinner_region, "Piemonte");
        select(activity, R.id.spinner_province, "Torino");
        activity.findViewById(R.id.search_button).performClick();
        idle();
        // After a search that finds people, the filter layout is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_search_people).getVisibility());
        assertEquals("stefano", found(activity));

        activity = page("cercaeva", R.id.nav_search);
        ((EditText) activity.findViewById(R.id.edit_city)).setText("Atlantide");
        activity.findViewById(R.id.search_button).performClick();
        // The expected text is the Message of the first feature the server returns for the same
        // city query.
        String message = new JSONObject(callAs("cercaeva", "pg=14&id=1&city=Atlantide")).getJSONArray("features")
                .getJSONObject(0).getString("Message");
        assertEquals(message, text(activity, R.id.search_result_01));
    }

    @Test
    public void nickAndCityChecks() throws Exception {
        member("cercaivo", "Maschio");
        ProfileActivity activity = page("cercaivo", R.id.nav_search);
        ((EditText) activity.findViewById(R.id.edit_nick)).setText("mar#");
        activity.findViewById(R.id.search_button).performClick();
        // A '#' in the nick stops the search with a snackbar, before any request.
        assertEquals(string(R.string.checkNickCharacter), snackbar(activity));

        activity = page("cercaivo", R.id.nav_search);
        ((EditText) activity.findViewById(R.id.edit_nick)).setText(" ma rt ");
        activity.findViewById(R.id.search_button).performClick();
        // A space inside the nick is refused even with the outer spaces around it, and no result
        // list is created.
        assertEquals(string(R.string.checkNickSpace), snackbar(activity));
        assertNull(activity.findViewById(R.id.list_people));

        ((EditText) activity.findViewById(R.id.edit_nick)).setText("");
        ((EditText) activity.findViewById(R.id.edit_city)).setText(" l'aquila ");
        activity.findViewById(R.id.search_button).performClick();
        idle();
        assertEquals("martina", found(activity));
    }

    @Test
    public void aPasswordWithAmpersandSearches() throws Exception {
        member("cercaamp", "Femmina", "sole&luna");
        ProfileActivity activity = page("cercaamp", R.id.nav_search);
        ((EditText) activity.findViewById(R.id.edit_nick)).setText("stefano");
        activity.findViewById(R.id.search_button).performClick();
        idle();
        assertEquals("stefano", found(activity));
    }

    /** The nicks the result list shows. */
    private static String found(Activity activity) {
        ListView list = activity.findViewById(R.id.list_people);
        StringBuilder nicks = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            nicks.append(i > 0 ? " " : "").append(((ListPeople) list.getItemAtPosition(i)).getNick());
        }
        return nicks.toString();
    }
}
