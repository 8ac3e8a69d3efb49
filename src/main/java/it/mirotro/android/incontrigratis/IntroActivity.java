package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends AppCompatActivity {


    // Keys of the values stored in Preferences
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_CHAT = "chat";
    private static final String PREF_NOTIFY = "notify";
    private static final String PREF_SENT = "ifSent";
    private static final String PREF_MIPIACCIONO = "mipiacciono";
    private static final String PREF_CONNECT = "isConnect";
    private static final String PREF_ADV = "PercAdv";


    // Name of files where we store Preferences user
    public static final String PREFS_NAME = "MyPrefsFile";


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);


        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        String username = mSettings.getString(PREF_USERNAME, null);
        String passwordJS = mSettings.getString(PREF_PASSWORD, null);
        String isConnect = mSettings.getString(PREF_CONNECT, null);

        // Save in prefs the value of PercAdv
        String percAdv = null;
        try {
            percAdv = new Utils.CheckDb().execute("https://www.meeting-app.example/getjson.php?pg=1&id=8").get();
         // Load what we get from db
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString(PREF_ADV, percAdv).apply();

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        // If the user is connected we check the account status first
        if(isConnect != null){
            new checkUser().execute("https://www.meeting-app.example/getjson.php?pg=1&id=3&nc=" + Uri.encode(username) + "&pd=" + Uri.encode(passwordJS));
        } else {
            getInfo();

        }
    }

    // This method getInfo to store Nick, Chat, Notify and Mipiacciono in Prefs

    private void getInfo() {


        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        String username = mSettings.getString(PREF_USERNAME, null);
        String passwordJS = mSettings.getString(PREF_PASSWORD, null);

        new Utils.CheckDb().execute("https://www.meeting-app.example/getjson.php?pg=1&id=7&nk=" + Uri.encode(username) + "&pd=" + Uri.encode(passwordJS));

        new UserDate().execute("https://www.meeting-app.example/getjson.php?pg=7&id=1&nk=" + Uri.encode(username) + "&pd=" + Uri.encode(passwordJS));

    }

    private class UserDate extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return Utils.DownloadText(params[0]);
        }

        protected void onPostExecute(String result) {

            try {
                JSONObject userData = new JSONObject(result);

                String nick = userData.getString("Nick");
                int chat = userData.getInt("Chat");
                int notify = userData.getInt("Notify");
                String mipiacciono = userData.getString("Mipiacciono");


                // Load what we get from db
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString(PREF_USERNAME, nick).putInt(PREF_CHAT, chat).putInt(PREF_NOTIFY, notify).putString(PREF_MIPIACCIONO, mipiacciono)

                        .putString(PREF_SENT, null).apply();
                // After all this works we move to profile

                Intent intent = new Intent(IntroActivity.this, ProfileActivity.class);
                startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
                startActivity(new Intent(IntroActivity.this, ErrorDbActivity.class));
            }
        }

    }

    // This class checkUSer to verify email confirmation and db status
    private class checkUser extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return Utils.DownloadText(params[0]);
        }

        protected void onPostExecute(String result) {

            try {
                JSONObject response = new JSONObject(result);
                int checkIt = response.getInt("Result");

                // If  result == 0 no problem Get infos and continue
                if (checkIt == 0) {
                    getInfo();
                }
                // If there are problems with db or using service we reset pref and reload the app
                if (checkIt == 1) {
                    // Reset the stored credentials
                    SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString(PREF_USERNAME, null).putString(PREF_PASSWORD, null).putString(PREF_CONNECT, null).apply();

                    // Launch main activity
                    Intent intent = new Intent(getApplication(), MainActivity.class);
                    startActivity(intent);
                }

                // If the user hasn't confirmed the email he must to do
                if (checkIt == 2) {

                    Intent intent = new Intent(getApplication(), NoConfirmedActivity.class);
                    startActivity(intent);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                startActivity(new Intent(IntroActivity.this, ErrorDbActivity.class));
            }
        }
    }

}
