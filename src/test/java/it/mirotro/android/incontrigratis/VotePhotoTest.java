package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VotePhotoTest extends AppTest {

    @Test
    public void votesOnePhotoAtATimeUntilNoneIsLeft() throws Exception {
        member("voteivo", "Maschio");
        JSONArray photos = photos();
        ProfileActivity activity = page("voteivo", R.id.nav_vote);
        assertEquals(nick(photos, 0), text(activity, R.id.vote_nick));
        assertNotNull(((ImageView) activity.findViewById(R.id.vote_photo)).getDrawable());

        activity.findViewById(R.id.vote_button).performClick();
        assertEquals(nick(photos, 0), text(activity, R.id.vote_nick));
        assertEquals(photos.length(), photos().length());

        ((RatingBar) activity.findViewById(R.id.vote_rating)).setRating(5);
        activity.findViewById(R.id.vote_button).performClick();
        assertEquals(nick(photos, 1), text(activity, R.id.vote_nick));
        assertEquals(nick(photos, 1), nick(photos(), 0));

        prefs().edit()
                .putString("indicatorFile", String.valueOf(photos().length())).commit();
        ProfileActivity back = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, back.findViewById(R.id.no_more_photos).getVisibility());
        assertEquals(View.GONE, back.findViewById(R.id.vote_layout).getVisibility());
    }

    @Test
    public void aPasswordWithAmpersandGetsThePhotos() throws Exception {
        member("voteamp", "Femmina", "sole&luna");
        ProfileActivity activity = page("voteamp", R.id.nav_vote);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vote_layout).getVisibility());
    }

    private static JSONArray photos() throws Exception {
        return new JSONObject(callAs("voteivo", "pg=12&id=1")).getJSONArray("features");
    }

    private static String nick(JSONArray photos, int index) throws Exception {
        return photos.getJSONObject(index).getJSONObject("properties").getString("nick");
    }
}
