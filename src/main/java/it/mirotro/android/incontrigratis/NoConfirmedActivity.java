/*
 * Shows the not-confirmed message and loads a logo. It also clears the saved username, password
 * and connection flag, so the stored login values are gone after this screen opens.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

public class NoConfirmedActivity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that holds the saved login values.
     */
    public static final String PREFS_NAME = "MyPrefsFile";

    private static final String PREF_PASSWORD = "password";
    private static final String PREF_USERNAME = "username";
    /**
     * The connection flag is stored as a string under this key, not as a boolean.
     */
    private static final String PREF_CONNECT = "isConnect";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_confirmed);

        TextView error = findViewById(R.id.no_confirmed_view);

        // download logo image
        new DownloadLogo().execute("https://www.dating-app.example/Immagini/new_logo.gif");

        error.setText(R.string.not_confirmed);

        // Write In Preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // In SharedPreferences, putString with null removes the key. apply commits the change in
        // memory at once and writes it to disk in the background.
        settings.edit()
                .putString(PREF_USERNAME, null)
                .putString(PREF_PASSWORD, null)
                .putString(PREF_CONNECT, null)
                .apply();
    }

    private class DownloadLogo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return Utils.DownloadImage(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(Bitmap result) {
            // Looks up the logo in this activity's own layout; if the id is missing, the bitmap is
            // dropped.
            ImageView logo = findViewById(R.id.img_Logo);

            if (logo != null)
                logo.setImageBitmap(result);
        }
    }
}
