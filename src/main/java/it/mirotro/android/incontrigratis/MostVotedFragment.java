/*
 * Shows one woman and one man, each with a photo, a nickname and a vote, from a single JSON
 * object. onCreateView starts DownloadJson. Its onPostExecute reads six flat keys, sets the
 * nickname and vote labels, and starts GetWomanPhoto and GetManPhoto. Each photo task places its
 * bitmap into one ImageView found through the hosting activity.
 */
package it.mirotro.android.incontrigratis;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MostVotedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps the instance across configuration changes; a new download still starts each time
        // the view is created.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.fragment_most_voted, container, false);

        // This request differs from the profile grid only in its pg value, and the response is a
        // flat object rather than arrays.
        new DownloadJson().execute("https://www.dating-app.example/getjson.php?pg=3&id=1");

        return view;
    }

    private class DownloadJson extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return Utils.DownloadText(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(String result) {
            // This skips all parsing when the fragment was detached during the download, because
            // every view lookup below needs the activity.
            if (getActivity() == null) return;

            try {
                // Needs the keys "FotoDonna", "NickDonna", "VotoDonna", "FotoUomo", "NickUomo" and
                // "VotoUomo". All six are read before any view changes, so one missing key leaves
                // the screen as laid out.
                JSONObject jsonRootObject = new JSONObject(result);

                // Get the instance of JSONObject and fetch json objects one by one
                String womanpic = jsonRootObject.getString("FotoDonna");
                String womannick = jsonRootObject.getString("NickDonna");
                String womanvote = jsonRootObject.getString("VotoDonna");
                String manpic = jsonRootObject.getString("FotoUomo");
                String mannick = jsonRootObject.getString("NickUomo");
                String manvote = jsonRootObject.getString("VotoUomo");

                new GetWomanPhoto().execute("https://www.dating-app.example/Imm_profili/" + womanpic);

                TextView label = getActivity().findViewById(R.id.woman_nick);
                if (label != null) {
                    label.setText(womannick);
                }

                // The vote is shown after the localized label and a space. For example, a label of
                // "Average" and a "VotoDonna" of "7.5" display "Average 7.5".
                womanvote = getResources().getString(R.string.average) + " " + womanvote;

                label = getActivity().findViewById(R.id.woman_ranking);
                if (label != null) {
                    label.setText(womanvote);
                }

                new GetManPhoto().execute("https://www.dating-app.example/Imm_profili/" + manpic);

                label = getActivity().findViewById(R.id.man_nick);
                if (label != null) {
                    label.setText(mannick);
                }

                manvote = getResources().getString(R.string.average) + " " + manvote;

                label = getActivity().findViewById(R.id.man_ranking);
                if (label != null) {
                    label.setText(manvote);
                }

            } catch (JSONException e) {
                // Only JSONException is caught here; parse errors are printed and nothing is shown
                // to the user.
                e.printStackTrace();
            }
        }
    }

    private class GetWomanPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            // Returns early if the fragment lost its activity while the photo was downloading.
            if (getActivity() == null) return;
            ImageView photo = getActivity().findViewById(R.id.woman_photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    private class GetManPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            // Same guard for the man's photo; the two tasks may finish in either order because
            // each writes a different view.
            if (getActivity() == null) return;
            ImageView photo = getActivity().findViewById(R.id.man_photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }
}
