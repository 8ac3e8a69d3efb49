/*
 * Shows a screen that greets the user by stored nick and sends a free-text problem report.
 * onCreate reads the nick that the login screen saved in shared preferences and uses it for the
 * greeting. sendIt reads the stored nick and password again, adds them and the message to a
 * request, and starts SendMessage. SendMessage turns the server's Result code into either a hidden
 * button with a visible answer or a failure snackbar.
 */
package it.mirotro.android.incontrigratis;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IndicateProblemsActivity extends AppCompatActivity {

    // preferences memory
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicate_problems);

        // preferences memory
        SharedPreferences settingsPreferences;
        String nick;

        //  restore preferences of NICK
        settingsPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Null when no login has been saved; the greeting below then reads as the greet text
        // followed by the word null.
        nick = settingsPreferences.getString(PREF_USERNAME, null);

        // Welcome
        String welcome = getResources().getString(R.string.greet) + " " + nick;
        TextView name = findViewById(R.id.greetUser);
        name.setText(welcome);

        // Main message
        TextView text = findViewById(R.id.text);
        text.setText(R.string.text_indicate_problems);

    }

    /**
     * The View parameter is unused; the signature matches an Android click handler. Credentials
     * are read from preferences at send time rather than cached.
     */
    public void sendIt(View v) {

        // take name and password stored into memory
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String nick = settings.getString(PREF_USERNAME, null);
        String pass = settings.getString(PREF_PASSWORD, null);

        // take the message of the user
        String text;

        EditText message = findViewById(R.id.message_recovery_edit);
        // Not trimmed, so a message of two spaces has length 2 and is sent.
        text = message.getText().toString();


        // Check the message is not empty
        if (text.length() > 0) {
            // SEND MESSAGE
            String url;
            try {
                // String.valueOf turns a missing nick or password into the text null before
                // encoding, so the request carries that word instead of throwing.
                url = "https://www.dating-site.example/getjson.php?pg=10&id=1&nk=" + URLEncoder.encode(String.valueOf(nick), "UTF-8")
                        + "&pd=" + URLEncoder.encode(String.valueOf(pass), "UTF-8") + "&ee=" + URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            new SendMessage().execute(url);
        } else {
            // Reached only when the message is empty.
            Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_all_field, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

    }

    // ====================== ASYNC TASK TO SEND THE MESSAGE =====================

    @SuppressLint("StaticFieldLeak")
    private class SendMessage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return Utils.DownloadText(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {


            try {
                JSONObject json = new JSONObject(result);

                // Checking parameter for success
                int success = json.getInt("Result");
                // Result 0 hides no_registration_button and shows the answer text; 1 shows a
                // snackbar; any other code changes nothing.
                if (success == 0) {
                    View button = findViewById(R.id.no_registration_button);
                    button.setVisibility(View.GONE);
                    TextView answer = findViewById(R.id.answer);
                    answer.setVisibility(View.VISIBLE);
                }

                if (success == 1) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_NO_sent_msg_no_registration, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                }


            } catch (JSONException e) {
                // Unparseable responses are only printed; the user gets no message.
                e.printStackTrace();
            }
        }
    }


}
