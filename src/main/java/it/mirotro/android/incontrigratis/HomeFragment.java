/*
 * Builds the home screen where a user logs in with a saved nick and password, and shows remote
 * content fetched in the background. onCreateView restores both credentials from shared
 * preferences, starts tasks for the logo, the registered-user count and a JSON listing, and wires
 * the show-password and log-in buttons. DownloadJson parses the listing and then starts one photo
 * task per entry, so data flows from network text to parsed JSON to per-slot image downloads. The
 * logo, count and photo tasks write back through the activity's views and skip their update when
 * the fragment is detached. The login task uses the server's Result code to decide whether to
 * record the connected flag and which activity to open.
 */
package it.mirotro.android.incontrigratis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only mutable state is the show-password flag. All network work runs in the inner AsyncTask
 * subclasses, which as inner classes reach this fragment's getActivity(), isAdded() and resources
 * when their results arrive.
 */
public class HomeFragment extends Fragment {

    private AdView mAdView;

    // preferences memory
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * IndicateProblemsActivity reads the same file with the same username and password keys, so
     * renaming either key here breaks its lookup there.
     */
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    /**
     * checkUser writes this key with the value connect when the server answers Result 0; this
     * class never reads it back.
     */
    private static final String PREF_CONNECT= "isConnect";

    // show password
    boolean isViewPassword = false;

    /**
     * Restores the saved nick and password into their fields, starts the logo, user-count and
     * listing downloads at once, and then wires the show-password toggle and the log-in button.
     * The downloads start again each time a new view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so tasks already in flight still
        // belong to this object, and their getActivity() lookups reach whichever activity hosts it
        // when they finish.
        setRetainInstance(true);

        // preferences memory
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Both reads default to null when nothing has been saved, as on first launch; setText
        // later treats null as empty text.
        String nick = settings.getString(PREF_USERNAME, null);
        final String pass = settings.getString(PREF_PASSWORD, null);


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.fragment_home, container, false);

        // AdMob
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequestAd = new AdRequest.Builder().build();
        // The ad loads asynchronously; nothing here waits for or checks its outcome.
        mAdView.loadAd(adRequestAd);

        // download logo
        String final_url_downloadable = "https://www.dating-site.example/Immagini/new_logo.gif";
        DownloadLogo downloadLogo = new DownloadLogo();
        // With the default AsyncTask executor, execute() queues tasks on one background thread.
        // The logo, user count, listing and later photo downloads therefore finish one after
        // another, in the order they were started.
        downloadLogo.execute(final_url_downloadable);

        // show number registers users
        String url_number = "https://www.dating-site.example/getjson.php?pg=1&id=2";
        // NumberSignIn shows the raw response text after the number_sign_in prefix.
        new NumberSignIn().execute(url_number);

        // json parsing and download image
        String urldrawer = "https://www.dating-site.example/getjson.php?pg=1&id=1";
        // Starts the chain that fills the photo grid. DownloadJson parses this response and then
        // queues fifteen photo tasks: eight for donne entries and seven for uomini entries.
        new DownloadJson().execute(urldrawer);

        // restore preferences
        final EditText nick_edit = view.findViewById(R.id.nick_comeIn);
        nick_edit.setText(nick);


        // visualise field with password
        final EditText pass_edit = view.findViewById(R.id.password_comeIn);


        // pass_edit was declared final so this listener can reach it. On each tap the listener
        // flips the flag field and removes or reapplies the mask to match.
        ImageButton show_password_Button = view.findViewById(R.id.ViewPassword);
        show_password_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag starts false, so the first tap removes the transformation and shows
                // plain text. The next tap puts a PasswordTransformationMethod back, and later
                // taps keep alternating.
                if (!isViewPassword) {
                    isViewPassword = true;
                    pass_edit.setTransformationMethod(null);
                    // Puts the cursor after the last character again once the display
                    // transformation has been swapped, so typing continues at the end.
                    pass_edit.setSelection(pass_edit.getText().length());
                } else {
                    isViewPassword = false;
                    pass_edit.setTransformationMethod(new PasswordTransformationMethod());
                    pass_edit.setSelection(pass_edit.getText().length());
                }
            }
        });

        // Filled after the listener is set; the order does not matter, since the toggle only
        // changes how the text is shown, not its content.
        pass_edit.setText(pass);

        // activates function CAME IN
        Button come_in_button = view.findViewById(R.id.come_in_button);

        // Each tap reads the current fields, saves them, builds the login query and starts a fresh
        // checkUser task, because an AsyncTask instance can be executed only once.
        come_in_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // take nick and password
                final EditText nick_edit = getView().findViewById(R.id.nick_comeIn);
                // Leading and trailing spaces are dropped, e.g. " ann " becomes "ann"; the trimmed
                // value is both stored and sent.
                String nick = nick_edit.getText().toString().trim();
                final EditText pass_edit = getView().findViewById(R.id.password_comeIn);
                String pass = pass_edit.getText().toString().trim();


                // memorize nick and password to the next session
                getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_USERNAME, nick).putString(PREF_PASSWORD, pass).apply();

                // checking password and nickname
                String loginUrl;
                try {
                    // Both values are URL-encoded so reserved characters stay inside their
                    // parameter. For example, a nick of a b&c is sent as a+b%26c instead of
                    // splitting the query at the ampersand.
                    loginUrl = "https://www.dating-site.example/getjson.php?pg=1&id=3&nc=" + URLEncoder.encode(nick, "UTF-8")
                            + "&pd=" + URLEncoder.encode(pass, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // UTF-8 is a charset every Java platform must support, so this return is not
                    // expected to run; if it did, no request would be sent.
                    return;
                }
                new checkUser().execute(loginUrl);
            }
        });

        // The view is returned after all tasks have started. Their onPostExecute methods look
        // views up through the activity, so they find them only once this view is attached.
        return view;
    }

    // ====================== DRAWER : ASYNC TASK FOR DOWNLOAD AND SHOW INTRO LOGO ================

    private class DownloadLogo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Runs off the UI thread and hands Utils.DownloadImage's return value for the first
            // execute argument straight to onPostExecute.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {
           // Returns when the fragment is no longer attached, since the findViewById call below
           // needs the hosting activity.
           if (getActivity() == null) return;
           ImageView imgLogo = Objects.requireNonNull(getActivity()).findViewById(R.id.img);
            // The view is looked up by ID in the activity when the result is delivered, so a
            // missing img view is skipped instead of throwing.
            if (imgLogo!= null) {
                imgLogo.setImageBitmap(image);
            }
        }
    }


    // ==================== ASYNC TASK TO CHECKING NICK_NAME AND PASSWORD ==============

    @SuppressLint("StaticFieldLeak")
    private class checkUser extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // The response body comes back as text and is parsed only on the UI thread, in
            // onPostExecute.
            return Utils.DownloadText(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A result that arrives after the fragment has detached is dropped, so no preference
            // write or navigation happens.
            if (getActivity() == null) return;

            try {
                // Text that is not a JSON object, or an object without an integer Result, throws
                // JSONException here and falls through to the database snackbar below.
                JSONObject json = new JSONObject(result);

                // Checking parameter for success
                int success = json.getInt("Result");

                // Result 0 accepts the login, 1 shows the invalid-login snackbar and 2 opens
                // NoConfirmedActivity. The checks are separate ifs, so any other integer matches
                // none of them and the screen stays as it is.
                if (success == 0) {
                    // The connected flag is written before the new activity starts, so that
                    // activity can already read it from the same preferences file.
                    getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_CONNECT, "connect").apply();
                    // The intent is built from the application context but started through the
                    // fragment, which launches it from the hosting activity.
                    Intent intent = new Intent(getActivity().getApplication(), IntroActivity.class);
                    startActivity(intent);
                }
                if (success == 1) {
                    // Anchored on the activity's content root, so the snackbar appears whichever
                    // view currently has focus.
                    Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.snackbar_no_valid_login, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                if (success == 2) {
                    Intent intent = new Intent(getActivity().getApplication(), NoConfirmedActivity.class);
                    startActivity(intent);
                }


            } catch (JSONException e) {
                // Malformed responses and a missing Result field both end here, with the
                // database-unavailable message.
                e.printStackTrace();
                Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.db_dont_work, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }
    }


    // =========================== ASYNC TASK TO SHOW NUMBER REGISTER USERS =======================

    @SuppressLint("StaticFieldLeak")
    private class NumberSignIn extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // Whatever text Utils.DownloadText returns is passed on unchanged.
            return Utils.DownloadText(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // isAdded() guards the getResources() call below, which throws IllegalStateException
            // on a fragment that is not attached to an activity.
            if (!isAdded()) return;

            String before = getResources().getString(R.string.number_sign_in);
            String toShow;
            // Any response that contains Error anywhere, not only at its start, shows the
            // no-connection text. Otherwise the response follows the prefix after one space; for
            // example, a prefix P and a response of 1520 display as P 1520.
            if (result.indexOf("Error") > -1) {
                toShow = getResources().getString(R.string.no_connection);
            } else {
                toShow = before + " " + result;
            }

            // Looked up through the activity and null-checked, so a layout without number_sign_in
            // leaves the text unset.
            TextView resultTextView = getActivity().findViewById(R.id.number_sign_in);
            if (resultTextView != null) {
                resultTextView.setText(toShow);
            }
        }
    }


    // ================================= ASYNC TASK TO DOWNLOAD JSON FILE ===============================
    @SuppressLint("StaticFieldLeak")
    private class DownloadJson extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Fetches the listing text; all parsing is left to onPostExecute on the UI thread.
            return Utils.DownloadText(urls[0]);
        }

        /**
         * Works in two phases. Every name and foto value is read first, and only after all fifteen
         * entries have parsed are nicks shown and photo tasks queued, so a single malformed or
         * missing entry leaves the grid empty. Any exception, from parsing or otherwise, is caught
         * at the end and only printed.
         */
        @Override
        protected void onPostExecute(String result) {

            // Declared without values; each is assigned inside the try before it is used, which
            // Java's definite-assignment rule requires.
            String nickfemale1;
            String photofemale1;
            String nickfemale2;
            String photofemale2;
            String nickfemale3;
            String photofemale3;
            String nickfemale4;
            String photofemale4;
            String nickfemale5;
            String photofemale5;
            String nickfemale6;
            String photofemale6;
            String nickfemale7;
            String photofemale7;
            String nickfemale8;
            String photofemale8;
            String nickmale1;
            String photomale1;
            String nickmale2;
            String photomale2;
            String nickmale3;
            String photomale3;
            String nickmale4;
            String photomale4;
            String nickmale5;
            String photomale5;
            String nickmale6;
            String photomale6;
            String nickmale7;
            String photomale7;


            try {
                // get JSONObject from JSON file
                JSONObject obj = new JSONObject(result);

                // fetch the women and men arrays
                JSONArray arFemale = obj.getJSONArray("donne");
                // Both keys must be present; a missing array throws here, before any entry is
                // read.
                JSONArray arMale = obj.getJSONArray("uomini");

                // implement female1 photos
                JSONObject homepage_female1 = arFemale.getJSONObject(0);
                // Entries are read alternately by index, donne 0 to 7 and uomini 0 to 6, and each
                // entry must carry both a name and a foto key.
                nickfemale1 = homepage_female1.getString("name");
                photofemale1 = homepage_female1.getString("foto");

                // implement male1 photos
                JSONObject homepage_male1 = arMale.getJSONObject(0);
                nickmale1 = homepage_male1.getString("name");
                photomale1 = homepage_male1.getString("foto");

                // implement female2 photos
                JSONObject homepage_female2 = arFemale.getJSONObject(1);
                nickfemale2 = homepage_female2.getString("name");
                photofemale2 = homepage_female2.getString("foto");

                // implement male2 photos
                JSONObject homepage_male2 = arMale.getJSONObject(1);
                nickmale2 = homepage_male2.getString("name");
                photomale2 = homepage_male2.getString("foto");

                // implement female3 photos
                JSONObject homepage_female3 = arFemale.getJSONObject(2);
                nickfemale3 = homepage_female3.getString("name");
                photofemale3 = homepage_female3.getString("foto");

                // implement male3 photos
                JSONObject homepage_male3 = arMale.getJSONObject(2);
                nickmale3 = homepage_male3.getString("name");
                photomale3 = homepage_male3.getString("foto");

                // implement female4 photos
                JSONObject homepage_female4 = arFemale.getJSONObject(3);
                nickfemale4 = homepage_female4.getString("name");
                photofemale4 = homepage_female4.getString("foto");

                // implement male4 photos
                JSONObject homepage_male4 = arMale.getJSONObject(3);
                nickmale4 = homepage_male4.getString("name");
                photomale4 = homepage_male4.getString("foto");

                // implement female5 photos
                JSONObject homepage_female5 = arFemale.getJSONObject(4);
                nickfemale5 = homepage_female5.getString("name");
                photofemale5 = homepage_female5.getString("foto");

                // implement male5 photos
                JSONObject homepage_male5 = arMale.getJSONObject(4);
                nickmale5 = homepage_male5.getString("name");
                photomale5 = homepage_male5.getString("foto");

                // implement female6 photos
                JSONObject homepage_female6 = arFemale.getJSONObject(5);
                nickfemale6 = homepage_female6.getString("name");
                photofemale6 = homepage_female6.getString("foto");

                // implement male6 photos
                JSONObject homepage_male6 = arMale.getJSONObject(5);
                nickmale6 = homepage_male6.getString("name");
                photomale6 = homepage_male6.getString("foto");

                // implement female7 photos
                JSONObject homepage_female7 = arFemale.getJSONObject(6);
                nickfemale7 = homepage_female7.getString("name");
                photofemale7 = homepage_female7.getString("foto");

                // implement male7 photos
                JSONObject homepage_male7 = arMale.getJSONObject(6);
                nickmale7 = homepage_male7.getString("name");
                // If uomini holds only six entries, getJSONObject(6) throws here and the screen
                // gets no nicks or photos at all.
                photomale7 = homepage_male7.getString("foto");

                // implement female8 photos
                JSONObject homepage_female8 = arFemale.getJSONObject(7);
                // Index 7 is read only from donne; an eighth uomini entry, if the server sends
                // one, is ignored.
                nickfemale8 = homepage_female8.getString("name");
                photofemale8 = homepage_female8.getString("foto");


                // ===================================== DRAWER AND ASYNC TASK =================================================

                // download first female photo
                String final_url_downloadable_female1 = "https://www.dating-site.example/Imm_profili/" + photofemale1;
                // The foto value is appended to the fixed folder path as it stands, without URL
                // encoding.
                GetFirstWomanPhoto getFirstWomanPhoto = new GetFirstWomanPhoto();
                getFirstWomanPhoto.execute(final_url_downloadable_female1);

                //show first female nick on screen
                TextView nickwoman1 = Objects.requireNonNull(getActivity()).findViewById(R.id.FirstNickWoman);
                // Each nick view is null-checked, so a layout lacking one slot skips only that
                // label while the others still fill.
                if (nickwoman1 != null) {
                    nickwoman1.setText(nickfemale1);
                }

                // download first male photo
                String final_url_downloadable_male1 = "https://www.dating-site.example/Imm_profili/" + photomale1;
                GetFirstManPhoto getFirstManPhoto = new GetFirstManPhoto();
                // Photo tasks are queued slot by slot, first woman then first man, so with the
                // serial executor the grid fills in that same order.
                getFirstManPhoto.execute(final_url_downloadable_male1);

                //show first male nick on screen
                TextView nickman1 = getActivity().findViewById(R.id.FirstNickMan);
                if (nickman1 != null) {
                    // Nicks appear immediately; only the photos wait for their queued downloads.
                    nickman1.setText(nickmale1);
                }

                // download second female photo
                String final_url_downloadable_female2 = "https://www.dating-site.example/Imm_profili/" + photofemale2;
                GetSecondWomanPhoto getSecondWomanPhoto = new GetSecondWomanPhoto();
                getSecondWomanPhoto.execute(final_url_downloadable_female2);

                //show second female nick on screen
                TextView nickwoman2 = getActivity().findViewById(R.id.SecondNickWoman);
                if (nickwoman2 != null) {
                    nickwoman2.setText(nickfemale2);
                }

                // download second male photo
                String final_url_downloadable_male2 = "https://www.dating-site.example/Imm_profili/" + photomale2;
                GetSecondManPhoto getSecondManPhoto = new GetSecondManPhoto();
                getSecondManPhoto.execute(final_url_downloadable_male2);

                //show second male nick on screen
                TextView nickman2 = getActivity().findViewById(R.id.SecondNickMan);
                if (nickman2 != null) {
                    nickman2.setText(nickmale2);
                }

                // download third female photos
                String final_url_downloadable_female3 = "https://www.dating-site.example/Imm_profili/" + photofemale3;
                GetThirdWomanPhoto getThirdWomanPhoto = new GetThirdWomanPhoto();
                getThirdWomanPhoto.execute(final_url_downloadable_female3);

                //show third female nick on screen
                TextView nickwoman3 = getActivity().findViewById(R.id.ThirdNickWoman);
                if (nickwoman3 != null) {
                    nickwoman3.setText(nickfemale3);
                }

                // download third male photos
                String final_url_downloadable_male3 = "https://www.dating-site.example/Imm_profili/" + photomale3;
                GetThirdManPhoto getThirdManPhoto = new GetThirdManPhoto();
                // Each slot has its own AsyncTask subclass only to choose the target view ID; the
                // download code is the same in every one.
                getThirdManPhoto.execute(final_url_downloadable_male3);

                //show third male nick on screen
                TextView nickman3 = getActivity().findViewById(R.id.ThirdNickMan);
                if (nickman3 != null) {
                    nickman3.setText(nickmale3);
                }

                // download fourth female photos
                String final_url_downloadable_female4 = "https://www.dating-site.example/Imm_profili/" + photofemale4;
                GetFourthWomanPhoto getFourthWomanPhoto = new GetFourthWomanPhoto();
                getFourthWomanPhoto.execute(final_url_downloadable_female4);

                //show fourth female nick on screen
                TextView nickwoman4 = getActivity().findViewById(R.id.FourthNickWoman);
                if (nickwoman4 != null) {
                    nickwoman4.setText(nickfemale4);
                }

                // download fourth male photos
                String final_url_downloadable_male4 = "https://www.dating-site.example/Imm_profili/" + photomale4;
                GetFourthManPhoto getFourthManPhoto = new GetFourthManPhoto();
                getFourthManPhoto.execute(final_url_downloadable_male4);

                //show fourth male nick on screen
                TextView nickman4 = getActivity().findViewById(R.id.FourthNickMan);
                if (nickman4 != null) {
                    nickman4.setText(nickmale4);
                }

                // download fifth female photos
                String final_url_downloadable_female5 = "https://www.dating-site.example/Imm_profili/" + photofemale5;
                GetFifthWomanPhoto getFifthWomanPhoto = new GetFifthWomanPhoto();
                getFifthWomanPhoto.execute(final_url_downloadable_female5);

                //show fifth female nick on screen
                TextView nickwoman5 = getActivity().findViewById(R.id.FifthNickWoman);
                if (nickwoman5 != null) {
                    nickwoman5.setText(nickfemale5);
                }

                // download fifth male photos
                String final_url_downloadable_male5 = "https://www.dating-site.example/Imm_profili/" + photomale5;
                GetFifthManPhoto getFifthManPhoto = new GetFifthManPhoto();
                // Task objects are local and not kept, so nothing here can cancel a download once
                // it is queued.
                getFifthManPhoto.execute(final_url_downloadable_male5);

                //show fifth male nick on screen
                TextView nickman5 = getActivity().findViewById(R.id.FifthNickMan);
                if (nickman5 != null) {
                    nickman5.setText(nickmale5);
                }

                // download sixth female photos
                String final_url_downloadable_female6 = "https://www.dating-site.example/Imm_profili/" + photofemale6;
                GetSixthWomanPhoto getSixthWomanPhoto = new GetSixthWomanPhoto();
                getSixthWomanPhoto.execute(final_url_downloadable_female6);

                //show sixth female nick on screen
                TextView nickwoman6 = getActivity().findViewById(R.id.SixthNickWoman);
                if (nickwoman6 != null) {
                    nickwoman6.setText(nickfemale6);
                }

                // download sixth male photos
                String final_url_downloadable_male6 = "https://www.dating-site.example/Imm_profili/" + photomale6;
                GetSixthManPhoto getSixthManPhoto = new GetSixthManPhoto();
                getSixthManPhoto.execute(final_url_downloadable_male6);

                //show sixth male nick on screen
                TextView nickman6 = getActivity().findViewById(R.id.SixthNickMan);
                if (nickman6 != null) {
                    nickman6.setText(nickmale6);
                }

                // download seventh female photos
                String final_url_downloadable_female7 = "https://www.dating-site.example/Imm_profili/" + photofemale7;
                GetSeventhWomanPhoto getSeventhWomanPhoto = new GetSeventhWomanPhoto();
                getSeventhWomanPhoto.execute(final_url_downloadable_female7);

                //show seventh female nick on screen
                TextView nickwoman7 = getActivity().findViewById(R.id.SeventhNickWoman);
                if (nickwoman7 != null) {
                    nickwoman7.setText(nickfemale7);
                }

                // download seventh male photos
                String final_url_downloadable_male7 = "https://www.dating-site.example/Imm_profili/" + photomale7;
                GetSeventhManPhoto getSeventhManPhoto = new GetSeventhManPhoto();
                // uomini has no eighth slot, so the male side stops after this seventh task.
                getSeventhManPhoto.execute(final_url_downloadable_male7);

                //show seventh male nick on screen
                TextView nickman7 = getActivity().findViewById(R.id.SeventhNickMan);
                if (nickman7 != null) {
                    nickman7.setText(nickmale7);
                }

                // download eighth female photos
                String final_url_downloadable_female8 = "https://www.dating-site.example/Imm_profili/" + photofemale8;
                GetEighthWomanPhoto getEighthWomanPhoto = new GetEighthWomanPhoto();
                // The last of the fifteen queued photo tasks; with the serial executor it runs
                // after all the others.
                getEighthWomanPhoto.execute(final_url_downloadable_female8);

                //show eighth female nick on screen
                TextView nickwoman8 = getActivity().findViewById(R.id.EighthNickWoman);
                if (nickwoman8 != null) {
                    nickwoman8.setText(nickfemale8);
                }

            } catch (Exception e) {
                // Only printed: the user sees no message, and the slots keep whatever the layout
                // showed before.
                e.printStackTrace();
            }
        }
    }

    // =============================================== IMAGE DOWNLOADER =====================================
    // ============================================ FIRST FEMALE AND MALE ASYNC TASK =======================

    // ASYNC TASK FOR DOWNLOADING FIRST WOMAN PHOTO
    private class GetFirstWomanPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Downloads the photo for donne entry 0; DownloadJson passes in the fully built URL.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // Drops the image when the fragment has detached, because the activity lookup below
            // needs a host.
            if (getActivity() == null) return;
            ImageView femalePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.FirstPhotoWoman);
            if (femalePhotoImageView != null) {
                // The bitmap is set exactly as Utils.DownloadImage returned it, with no check
                // here.
                femalePhotoImageView.setImageBitmap(image);
            }
        }
    }

    // ASYNC TASK FOR DOWNLOADING FIRST MAN PHOTO
    private class GetFirstManPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for uomini entry 0, whose nick is already shown in FirstNickMan.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            // The target view is resolved by ID when the result is delivered; if FirstPhotoMan is
            // absent from the layout, the update is skipped.
            ImageView malePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.FirstPhotoMan);
            if (malePhotoImageView != null) {
                malePhotoImageView.setImageBitmap(image);
            }
        }
    }

    // ====================================== SECOND FEMALE AND MALE ASYNC TASK ====================

    // ASYNC TASK FOR DOWNLOADING SECOND WOMAN PHOTO
    private class GetSecondWomanPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for donne entry 1, which fills SecondPhotoWoman.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView femalePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.SecondPhotoWoman);
            if (femalePhotoImageView != null) {
                femalePhotoImageView.setImageBitmap(image);
            }

        }
    }

    // ASYNC TASK FOR DOWNLOADING SECOND MAN PHOTO
    private class GetSecondManPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for uomini entry 1, which fills SecondPhotoMan.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView malePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.SecondPhotoMan);
            if (malePhotoImageView != null) {
                malePhotoImageView.setImageBitmap(image);
            }
        }
    }


    //======================================= THIRD FEMALE AND MALE ASYNC TASK =========================

    // ASYNC TASK FOR DOWNLOADING THIRD WOMAN PHOTO
    private class GetThirdWomanPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for donne entry 2, which fills ThirdPhotoWoman.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

           if (getActivity() == null) return;
           ImageView femalePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.ThirdPhotoWoman);
           if (femalePhotoImageView != null) {
                femalePhotoImageView.setImageBitmap(image);
            }


        }
    }

    // ASYNC TASK FOR DOWNLOADING THIRD MAN PHOTO
    private class GetThirdManPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for uomini entry 2, which fills ThirdPhotoMan.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView malePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.ThirdPhotoMan);
            if (malePhotoImageView != null) {
                malePhotoImageView.setImageBitmap(image);
            }
        }
    }

    // ================================== FOURTH FEMALE AND MALE ASYNC TASK ===============================

    // ASYNC TASK FOR DOWNLOADING FOURTH WOMAN PHOTO
    private class GetFourthWomanPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for donne entry 3, which fills FourthPhotoWoman.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView femalePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.FourthPhotoWoman);
            if (femalePhotoImageView != null) {
                femalePhotoImageView.setImageBitmap(image);
            }

        }
    }

    // ASYNC TASK FOR DOWNLOADING FOURTH MAN PHOTO
    private class GetFourthManPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for uomini entry 3, which fills FourthPhotoMan.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView malePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.FourthPhotoMan);
            if (malePhotoImageView != null) {
                malePhotoImageView.setImageBitmap(image);
            }
        }
    }

    // ================================== FIFTH FEMALE AND MALE ASYNC TASK ===============================

    // ASYNC TASK FOR DOWNLOADING FIFTH WOMAN PHOTO
    private class GetFifthWomanPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for donne entry 4, which fills FifthPhotoWoman.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView femalePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.FifthPhotoWoman);
            if (femalePhotoImageView != null) {
                femalePhotoImageView.setImageBitmap(image);
            }

        }
    }

    // ASYNC TASK FOR DOWNLOADING Fifth MAN PHOTO
    private class GetFifthManPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for uomini entry 4, which fills FifthPhotoMan.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView malePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.FifthPhotoMan);
            if (malePhotoImageView != null) {
                malePhotoImageView.setImageBitmap(image);
            }
        }
    }

    // ================================== SIXTH FEMALE AND MALE ASYNC TASK ===============================

    // ASYNC TASK FOR DOWNLOADING SIXTH WOMAN PHOTO
    private class GetSixthWomanPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for donne entry 5, which fills SixthPhotoWoman.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView femalePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.SixthPhotoWoman);
            if (femalePhotoImageView != null) {
                femalePhotoImageView.setImageBitmap(image);
            }

        }
    }

    // ASYNC TASK FOR DOWNLOADING SIXTH MAN PHOTO
    private class GetSixthManPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for uomini entry 5, which fills SixthPhotoMan.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView malePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.SixthPhotoMan);
            if (malePhotoImageView != null) {
                malePhotoImageView.setImageBitmap(image);
            }
        }
    }

    // ================================== SEVENTH FEMALE AND MALE ASYNC TASK ===============================

    // ASYNC TASK FOR DOWNLOADING SEVENTH WOMAN PHOTO
    private class GetSeventhWomanPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for donne entry 6, which fills SeventhPhotoWoman.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView femalePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.SeventhPhotoWoman);
            if (femalePhotoImageView != null) {
                femalePhotoImageView.setImageBitmap(image);
            }

        }
    }

    // ASYNC TASK FOR DOWNLOADING SEVENTH MAN PHOTO
    private class GetSeventhManPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for uomini entry 6, the last male slot, which fills
            // SeventhPhotoMan.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView malePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.SeventhPhotoMan);
            if (malePhotoImageView != null) {
                malePhotoImageView.setImageBitmap(image);
            }
        }
    }

    // ================================== EIGHTH FEMALE ASYNC TASK ===============================

    // ASYNC TASK FOR DOWNLOADING EIGHTH WOMAN PHOTO
    private class GetEighthWomanPhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            // Fetches the photo for donne entry 7, the only slot with no male counterpart, which
            // fills EighthPhotoWoman.
            return Utils.DownloadImage(url[0]);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (getActivity() == null) return;
            ImageView femalePhotoImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.EighthPhotoWoman);
            if (femalePhotoImageView != null) {
                femalePhotoImageView.setImageBitmap(image);
            }

        }
    }

}
