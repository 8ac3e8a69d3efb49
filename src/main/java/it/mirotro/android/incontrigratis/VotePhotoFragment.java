/*
 * Shows the other members' public photos one at a time and sends the user's star rating for the
 * one shown, then moves to the next. The list is fetched once in onCreateView into photos. The
 * current position is not kept in the fragment: it lives in the shared preferences under
 * "indicatorFile", so it carries over when the fragment is created again. showPhoto reads that
 * position to fill the views, and the vote handler advances it after each sent vote. Once the
 * position reaches the list's length, the voting layout is hidden and the no-more-photos view is
 * shown.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Vote the public photos of the other members, one at a time.
public class VotePhotoFragment extends Fragment {

    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    /**
     * The position is stored as a string and parsed with Integer.valueOf, with "0" when absent.
     */
    private static final String PREF_INDICATOR = "indicatorFile";

    /**
     * Starts empty, so a failed load gives length 0 and showPhoto goes straight to the end view.
     */
    JSONArray photos = new JSONArray();
    /**
     * Kept as a field so that showPhoto, called both here and from the click handler, can find the
     * views.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vote_photo, container, false);

        final SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String nick = settings.getString(PREF_USERNAME, null);
        final String pwd = settings.getString(PREF_PASSWORD, null);

        try {
            String json = new Utils.CheckDb().execute("https://www.dating-app.example/getjson.php?pg=12&id=1&nk=" + Uri.encode(nick) + "&pd=" + Uri.encode(pwd)).get();
            photos = new JSONObject(json).getJSONArray("features");
        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }
        // Called before the listener is set, so the first photo, or the end view, is shown when
        // the screen opens.
        showPhoto();

        Button button = (Button) rootView.findViewById(R.id.vote_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.vote_rating);
                // The rating is truncated to an int, so 3.5 stars sends 3. A rating of 0 sends
                // nothing and keeps the same photo.
                int vote = (int) ratingBar.getRating();
                if (vote > 0) {
                    try {
                        // Reads the same stored position that showPhoto used, so the vote goes to
                        // the member whose photo is on screen.
                        int index = Integer.valueOf(settings.getString(PREF_INDICATOR, "0"));
                        int idUser = photos.getJSONObject(index).getJSONObject("properties").getInt("ID_User");
                        // The reply is waited for but not read, so the position advances whatever
                        // the server answers.
                        new Utils.CheckDb().execute("https://www.dating-app.example/getjson.php?pg=12&id=2&nk=" + Uri.encode(nick) + "&pd=" + Uri.encode(pwd) + "&idu=" + idUser + "&vt=" + vote).get();
                        // apply() updates the in-memory preferences at once, so showPhoto's read
                        // on the next line already sees index + 1.
                        settings.edit().putString(PREF_INDICATOR, String.valueOf(index + 1)).apply();
                        showPhoto();
                    } catch (InterruptedException | ExecutionException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return rootView;
    }

    // Shows the photo at the index stored in the preferences, or the end text after the last one.
    private void showPhoto() {
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int index = Integer.valueOf(settings.getString(PREF_INDICATOR, "0"));
        // With 3 photos, positions 0 to 2 show a photo, and position 3 or more shows the end view.
        if (index < photos.length()) {
            try {
                JSONObject current = photos.getJSONObject(index).getJSONObject("properties");
                TextView nickView = (TextView) rootView.findViewById(R.id.vote_nick);
                nickView.setText(current.getString("nick"));
                ImageView photo = (ImageView) rootView.findViewById(R.id.vote_photo);
                // The "foto" value is appended to the image base path, and the bitmap is taken
                // from ShowImage through get().
                photo.setImageBitmap(new Utils.ShowImage().execute("https://www.dating-app.example/Imm_profili/" + current.getString("foto")).get());
                RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.vote_rating);
                // Clears the stars so the previous vote does not carry over to the new photo.
                ratingBar.setRating(0);
            } catch (InterruptedException | ExecutionException | JSONException e) {
                e.printStackTrace();
            }
        } else {
            rootView.findViewById(R.id.vote_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_more_photos).setVisibility(View.VISIBLE);
        }
    }
}
