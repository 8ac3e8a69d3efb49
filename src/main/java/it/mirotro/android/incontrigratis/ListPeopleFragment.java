package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPeopleFragment extends Fragment {

    public static final String PREFS_NAME = "MyPrefsFile";

    // Keys of the values stored in Preferences
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_MIPIACCIONO = "mipiacciono";
    private static final String PREF_ADV = "PercAdv";

    String fetchList;
    String limitString;

    // Limit number of messages
    int LIMIT_MESSAGES;

    // Interstitial advertisement
    private InterstitialAd mInterstitialAd;

    public ListPeopleFragment() {

        try {
            limitString = new Utils.CheckDb().execute("https://www.meeting-app.example/getjson.php?pg=8&id=21").get();
            LIMIT_MESSAGES = Integer.valueOf(limitString);
        } catch (InterruptedException | ExecutionException | NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_list_people, container, false);

        // EXTRA BEGIN FOR ADV

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        //END FOR ADV

        // Find a reference to the {@link ListView} in the layout
        ListView peopleListView = (ListView) rootView.findViewById(R.id.list_people);

        // Create an empty list of People
        final List<ListPeople> people = new LinkedList<>();

        //get data from Sharedpref
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String nickJS = settings.getString(PREF_USERNAME, null);
        final String passwordJS = settings.getString(PREF_PASSWORD, null);
        final String mipiacciono = settings.getString(PREF_MIPIACCIONO, null);

        //We could receive a search value to apply filter in list
        String searchValue = null;

        if(getArguments() != null) {

            searchValue = this.getArguments().getString("searchResult");
        }


        new UserDate().execute("https://www.meeting-app.example/getjson.php?pg=7&id=1&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS));

        try {
            //if no filter is applied fetch the list from the server
            if (searchValue == null) {

                fetchList = new Utils.CheckDb().execute("https://www.meeting-app.example/getjson.php?pg=9&id=1&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS) + "&Ie=" + mipiacciono).get();

            } else {
                //else show the result
               fetchList = searchValue;

            }

            JSONObject result = new JSONObject(fetchList);

            JSONArray listPeople = result.getJSONArray("features");

            for (int i = 0; i < listPeople.length(); i++) {


                JSONObject current = listPeople.getJSONObject(i).getJSONObject("properties");

                Integer idUser = current.getInt("ID_User");
                String nick = current.getString("nick");
                int age = current.getInt("age");
                long lastTime = current.getLong("time");
                String imageResourceId = current.getString("thumbnail");
                String score = current.getString("score");

                people.add(new ListPeople(idUser, nick, age, lastTime, imageResourceId, score));

            }

        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }

        // Create an {@link ListPeopleAdapter}, whose data source is a list of {@link ListPeople}s. The
        // adapter know how to create list item views for each item in the list.
        final ListPeopleAdapter adapter = new ListPeopleAdapter(getActivity(), R.layout.list_people_item, people);

        // Make the {@link ListView} use the {@link ListPeopleAdapter} we created above, so that the
        // {@link ListView} will display list items for each People in the list of People.
        peopleListView.setAdapter(adapter);

        peopleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Update last time
                Utils.UpdateLT(nickJS, passwordJS);

                // We call method showAD();
                showAD();

                // Check number of messages
                new readMessage().execute("https://www.meeting-app.example/getjson.php?pg=8&id=2&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS) + "&ls=" + LIMIT_MESSAGES);

                //on item Click we go to profile page
                ListPeople currentItem = adapter.getItem(position);
                String nickUser2 = currentItem.getNick();
                int ID_User2 = currentItem.getID_User();

                //CREATE NEW INTENT
                Intent intent = new Intent(getContext(), ViewUserActivity.class);
                //PASS THE USER ID
                intent.putExtra("ID_User", ID_User2);


                if (nickUser2 != null) {
                    startActivity(intent);

                }

            }
        });

        // HIDE THE LOADING INDICATOR
        ProgressBar marker = (ProgressBar) rootView.findViewById(R.id.loading_indicator);
        marker.setVisibility(View.GONE);

        return rootView;

    }

    // Method to check if we must to show advs: based to Sharedprefs
    private void showAD() {

        SharedPreferences settings  = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int checkPercAdvInt;
        try {
            checkPercAdvInt = Integer.valueOf(settings.getString(PREF_ADV, null));
        } catch (NumberFormatException e) {
            return; // PercAdv not read (see IntroActivity): no ad
        }


        Random random = new Random();
        int randomValue = random.nextInt(checkPercAdvInt);

        if (randomValue == 1) {

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();

            }
        }

    }

    // Now get messages
    public class readMessage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return Utils.DownloadText(params[0]);
        }

        protected void onPostExecute(String result) {
            if (getActivity() == null) return;

            try {
                JSONObject message = new JSONObject(result);
                int numMessages = message.getInt("Result");
                NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                MenuItem readItMenu = navigationView.getMenu().findItem(R.id.nav_mail);

                if (numMessages > 0) {
                    if (numMessages >= LIMIT_MESSAGES) {

                        readItMenu.setTitle(getResources().getString(R.string.nav_menu_too_much_mail) + " (" + numMessages + ")");
                    } else {

                        readItMenu.setTitle(getResources().getString(R.string.nav_menu_mail_unread) + "\t" + " ( " + numMessages + " )");

                    }

                } else {

                    readItMenu.setTitle(getResources().getString(R.string.nav_menu_mail));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private class UserDate extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return Utils.DownloadText(params[0]);
        }

        protected void onPostExecute(String result) {

            try {
                JSONObject userData = new JSONObject(result);
                String mipiacciono = userData.getString("Mipiacciono");


                // Load mipiacciono
                if (getActivity() != null) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                    editor.putString(PREF_MIPIACCIONO, mipiacciono).apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
