/*
 * Shows two rows of six profiles, each with a name and a photo, using one JSON download.
 * onCreateView inflates the layout and starts DownloadJson. Its onPostExecute reads six entries
 * from the "donne" array and six from the "uomini" array, then sets each name label. It also
 * starts one photo task per entry, and each task writes its bitmap into one fixed ImageView. All
 * views are found through the hosting activity rather than the inflated view, so they must be
 * attached by the time each task's onPostExecute runs on the UI thread.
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

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreBeautifulFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps this fragment instance across configuration changes, but onCreateView still runs
        // again for each new view, so each recreation starts a fresh download.
        setRetainInstance(true);

        // The view is not attached here (attachToRoot false); the fragment manager attaches the
        // returned view, and the later lookups through getActivity() depend on that.
        View view = inflater.inflate(R.layout.fragment_more_beautiful, container, false);

        // The download starts before the view is returned, but onPostExecute is queued on the UI
        // thread, so it cannot run until this method has returned and the view is in place.
        new DownloadJson().execute("https://www.dating-app.example/getjson.php?pg=2&id=1");

        return view;
    }

    /**
     * Fetches the profile JSON on a worker thread, then parses it and fills the labels on the UI
     * thread.
     */
    private class DownloadJson extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used as the address; whatever Utils.DownloadText
            // returns, including an error value, is handed unchanged to onPostExecute.
            return Utils.DownloadText(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(String result) {

            // A single try covers parsing and every view update, so the first failure stops all
            // later labels and photo tasks.
            try {
                // The expected shape is a root object holding the arrays "donne" and "uomini".
                // Each array needs at least six objects, each with "name" and "foto". Entries past
                // index 5 are ignored.
                JSONObject jsonRootObject = new JSONObject(result);

                // Get women' json array
                JSONArray jsonWomenArray = jsonRootObject.getJSONArray("donne");

                // Get women
                JSONObject jsonpWoman01 = jsonWomenArray.getJSONObject(0);
                // getString throws JSONException when the key is absent. Because all twelve
                // entries are read before any view is touched, one bad entry leaves every view
                // unchanged.
                String nameWoman01 = jsonpWoman01.getString("name");
                String fotoWoman01 = jsonpWoman01.getString("foto");

                // getJSONObject(1) throws if the array has only one entry. For example, an array
                // of five entries fails at index 5 and nothing is shown.
                JSONObject jsonpWoman02 = jsonWomenArray.getJSONObject(1);
                String nameWoman02 = jsonpWoman02.getString("name");
                String fotoWoman02 = jsonpWoman02.getString("foto");

                JSONObject jsonpWoman03 = jsonWomenArray.getJSONObject(2);
                String nameWoman03 = jsonpWoman03.getString("name");
                String fotoWoman03 = jsonpWoman03.getString("foto");

                JSONObject jsonpWoman04 = jsonWomenArray.getJSONObject(3);
                String nameWoman04 = jsonpWoman04.getString("name");
                String fotoWoman04 = jsonpWoman04.getString("foto");

                JSONObject jsonpWoman05 = jsonWomenArray.getJSONObject(4);
                String nameWoman05 = jsonpWoman05.getString("name");
                String fotoWoman05 = jsonpWoman05.getString("foto");

                JSONObject jsonpWoman06 = jsonWomenArray.getJSONObject(5);
                String nameWoman06 = jsonpWoman06.getString("name");
                String fotoWoman06 = jsonpWoman06.getString("foto");

                // Get men' json array
                JSONArray jsonMenArray = jsonRootObject.getJSONArray("uomini");

                // Get men
                JSONObject jsonpMan01 = jsonMenArray.getJSONObject(0);
                // The men's entries follow the same rules as the women's: six objects, each with
                // "name" and "foto".
                String nameMan01 = jsonpMan01.getString("name");
                String fotoMan01 = jsonpMan01.getString("foto");

                JSONObject jsonpMan02 = jsonMenArray.getJSONObject(1);
                String nameMan02 = jsonpMan02.getString("name");
                String fotoMan02 = jsonpMan02.getString("foto");

                JSONObject jsonpMan03 = jsonMenArray.getJSONObject(2);
                String nameMan03 = jsonpMan03.getString("name");
                String fotoMan03 = jsonpMan03.getString("foto");

                JSONObject jsonpMan04 = jsonMenArray.getJSONObject(3);
                String nameMan04 = jsonpMan04.getString("name");
                String fotoMan04 = jsonpMan04.getString("foto");

                JSONObject jsonpMan05 = jsonMenArray.getJSONObject(4);
                String nameMan05 = jsonpMan05.getString("name");
                String fotoMan05 = jsonpMan05.getString("foto");

                JSONObject jsonpMan06 = jsonMenArray.getJSONObject(5);
                String nameMan06 = jsonpMan06.getString("name");
                String fotoMan06 = jsonpMan06.getString("foto");

                // Women
                new GetWoman01Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoWoman01);

                // The photo task has already been queued before the label is set. Its
                // onPostExecute runs later on the UI thread, so the label always appears first.
                TextView label = getActivity().findViewById(R.id.Woman01Text);
                // The label is null when the current layout has no view with this id; the name is
                // then dropped but the photo download still runs.
                if (label != null) {
                    label.setText(nameWoman01);
                }

                // Each photo task class is tied to one ImageView id, so the class chosen here
                // decides which slot receives the image.
                new GetWoman02Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoWoman02);

                label = getActivity().findViewById(R.id.Woman02Text);
                if (label != null) {
                    label.setText(nameWoman02);
                }

                new GetWoman03Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoWoman03);

                label = getActivity().findViewById(R.id.Woman03Text);
                if (label != null) {
                    label.setText(nameWoman03);
                }

                new GetWoman04Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoWoman04);

                label = getActivity().findViewById(R.id.Woman04Text);
                if(label != null) {
                    label.setText(nameWoman04);
                }

                new GetWoman05Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoWoman05);

                label = getActivity().findViewById(R.id.Woman05Text);
                if (label != null) {
                    label.setText(nameWoman05);
                }

                new GetWoman06Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoWoman06);

                label = getActivity().findViewById(R.id.Woman06Text);
                if (label != null) {
                    label.setText(nameWoman06);
                }

                // Men
                new GetMan01Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoMan01);

                // Men's slots repeat the women's pattern: start the photo task, then set the name
                // label if it exists.
                label = getActivity().findViewById(R.id.Man01Text);
                if (label != null) {
                    label.setText(nameMan01);
                }

                new GetMan02Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoMan02);

                label = getActivity().findViewById(R.id.Man02Text);
                if (label != null) {
                    label.setText(nameMan02);
                }

                new GetMan03Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoMan03);

                label = getActivity().findViewById(R.id.Man03Text);
                if (label != null) {
                    label.setText(nameMan03);
                }

                new GetMan04Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoMan04);

                label = getActivity().findViewById(R.id.Man04Text);
                if (label != null) {
                    label.setText(nameMan04);
                }

                new GetMan05Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoMan05);

                label = getActivity().findViewById(R.id.Man05Text);
                if (label != null) {
                    label.setText(nameMan05);
                }

                new GetMan06Photo().execute("https://www.dating-app.example/Imm_profili/" + fotoMan06);

                label = getActivity().findViewById(R.id.Man06Text);
                if (label != null) {
                    label.setText(nameMan06);
                }

            } catch (Exception e) {
                // Errors are only printed, so on failure the views keep whatever the layout
                // defines.
                e.printStackTrace();
            }
        }
    }

    /*
     * Women
     */
    private class GetWoman01Photo extends AsyncTask<String, Void, Bitmap> {

        /**
         * The twelve photo tasks below differ only in the ImageView id they fill.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a worker thread; params[0] is the full photo address built in DownloadJson
            // from the "foto" value.
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            // The fragment may have been detached while the image downloaded, for example after
            // the user left the screen; in that case there is no activity to search.
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Woman01Photo);

            // The bitmap is set as returned, without checking it first.
            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /**
     * Fills the Woman02Photo view; the flow is the same as GetWoman01Photo.
     */
    private class GetWoman02Photo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Woman02Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /**
     * Fills the Woman03Photo view.
     */
    private class GetWoman03Photo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Woman03Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /**
     * Fills the Woman04Photo view.
     */
    private class GetWoman04Photo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Woman04Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /**
     * Fills the Woman05Photo view.
     */
    private class GetWoman05Photo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Woman05Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /**
     * Fills the Woman06Photo view.
     */
    private class GetWoman06Photo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Woman06Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /*
     * Men
     */
    private class GetMan01Photo extends AsyncTask<String, Void, Bitmap> {

        /**
         * Fills the Man01Photo view; it checks for the activity and the view in the same way as
         * the women's tasks.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Man01Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /**
     * Fills the Man02Photo view.
     */
    private class GetMan02Photo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Man02Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /**
     * Fills the Man03Photo view.
     */
    private class GetMan03Photo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Man03Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /**
     * Fills the Man04Photo view.
     */
    private class GetMan04Photo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Man04Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /**
     * Fills the Man05Photo view.
     */
    private class GetMan05Photo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Man05Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }

    /**
     * Fills the Man06Photo view.
     */
    private class GetMan06Photo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            if (getActivity() == null) return;
            ImageView photo = Objects.requireNonNull(getActivity()).findViewById(R.id.Man06Photo);

            if (photo != null)
                photo.setImageBitmap(result);
        }
    }
}
