/*
 * Checks the people list shown in the profile against server data and the ListPeopleAdapter row
 * rendering. It covers the list with real members, the adapter fed with ListPeople objects built
 * by hand, and building the fragment while a settings entry is blank. It also covers leaving the
 * list before a pending answer arrives.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ListPeopleTest extends AppTest {

    @Test
    public void theListShowsTheLikedGenderAndATapOpensTheProfile() throws Exception {
        ProfileActivity activity = profile("elena");
        ListView list = activity.findViewById(R.id.list_people);
        ListPeopleAdapter adapter = (ListPeopleAdapter) list.getAdapter();
        List<String> nicks = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            nicks.add(adapter.getItem(i).getNick());
        }
        assertFalse(nicks.contains("giulia"));
        int row = nicks.indexOf("luca");
        View item = adapter.getView(row, null, list);
        assertEquals("luca", text(item, R.id.list_people_nick));
        // The expected age is computed from luca's birth date at run time, so the assertion stays
        // right as years pass.
        assertEquals(Period.between(LocalDate.of(1988, 1, 15), LocalDate.now()).getYears() + " anni", text(item, R.id.list_people_age));
        assertTrue(text(item, R.id.list_people_last_access).startsWith("Online"));
        // The star shows the score the server gives for luca, read here with luca's own
        // credentials.
        String score = new JSONObject(call("pg=13&id=1&nk=luca&pd=" + PASSWORD)).getString("Score");
        assertEquals(score, text(item, R.id.star_text));
        assertEquals(View.VISIBLE, item.findViewById(R.id.star).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) item.findViewById(R.id.list_image)).getDrawable()).getBitmap());

        // Tapping the row must open ViewUserActivity with ID_User 4, the id this test expects for
        // luca.
        list.performItemClick(item, row, row);
        Intent next = next(activity);
        assertEquals(ViewUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("ID_User", 0));
    }

    @Test
    public void lastSeenLabelsNoStarForScoreZeroAndDefaultPictures() {
        long now = System.currentTimeMillis() / 1000;
        // The times are paired with labels. For example now - 600 (600 seconds) reads "Online 10
        // minuti fa" and now - 3 * 3600 reads "Online 3 ore fa", while five hours ago gets an
        // empty label.
        long[] times = {now - 30, now - 600, now - 3600, now - 3 * 3600, now - 5 * 3600};
        String[] labels = {"Online ora", "Online 10 minuti fa", "Online 1 ora fa", "Online 3 ore fa", ""};
        List<ListPeople> people = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            // Every score is "0", which must hide the star. Even indexes use the man picture and
            // odd ones the woman picture.
            people.add(new ListPeople(i, "n" + i, 30, times[i], i % 2 == 0 ? "ic_pic_man" : "ic_pic_woman", "0"));
        }
        ListPeopleAdapter adapter = new ListPeopleAdapter(RuntimeEnvironment.getApplication(), R.layout.list_people_item, people);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        for (int i = 0; i < times.length; i++) {
            View item = adapter.getView(i, null, parent);
            assertEquals(labels[i], text(item, R.id.list_people_last_access));
            assertEquals(View.GONE, item.findViewById(R.id.star).getVisibility());
            assertEquals(i % 2 == 0 ? R.mipmap.ic_pic_man : R.mipmap.ic_pic_woman,
                    shadowOf(((ImageView) item.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aPasswordWithAmpersandOrNoMessageLimitStillListPeople() throws Exception {
        member("lp_amp", "Femmina", "sole&luna");
        login("lp_amp");
        // A clone is kept so that putAll in the finally block writes the original messages.limit
        // back after the fragment is built.
        Properties settings = (Properties) store("settings"), before = (Properties) settings.clone();
        settings.setProperty("messages.limit", "");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            // commitNow builds the fragment while messages.limit is still blank.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ListPeopleFragment()).commitNow();
        } finally {
            settings.putAll(before);
        }
        assertTrue(((ListView) host.findViewById(R.id.list_people)).getCount() > 0);
    }

    @Test
    public void leavingBeforeTheUnreadCountArrives() {
        ProfileActivity activity = profile("elena");
        ListView list = activity.findViewById(R.id.list_people);
        // Tapping a row starts a request. The content fragment is then removed before idle()
        // delivers the answer, and the test passes if nothing throws.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_profile);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        idle();
    }
}
