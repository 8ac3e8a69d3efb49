/*
 * Lets the user write a subject and body to another member and submit them to the server. onCreate
 * reads the recipient id from the launching intent, looks up the recipient's nick with a request
 * that uses the stored username and password, and shows that nick. onClickMessage later sends the
 * nick and id along with the text, so it relies on onCreate having run first. The server's integer
 * Result picks which confirmation or limit message appears, and limit_messages supplies the number
 * shown for code 1. Each request waits on get(), so every call holds the calling thread until the
 * reply arrives.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends AppCompatActivity {

    /**
     * Shares its file name and keys with the other activities shown, which read the same stored
     * username and password.
     */
    public static final String PREFS_NAME = "MyPrefsFile";

    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";

    /**
     * Filled by the lookup in onCreate and sent back as the nr parameter on every send; stays null
     * if the lookup fails.
     */
    String mNickRecipient = null;
    /**
     * Read from the "ID_User" extra; Bundle.getInt yields 0 when that key is absent.
     */
    int mIdRecipient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);


        Intent intent = this.getIntent();
        mIdRecipient = intent.getExtras().getInt("ID_User");

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String nickJS = settings.getString(PREF_USERNAME, null);
        String passwordJS = settings.getString(PREF_PASSWORD, null);



        String urlCheck = "https://www.dating-site.example/getjson.php?pg=17&id=2&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS) + "&idu=" + mIdRecipient;
        try {
            // execute(...).get() waits for the reply; a failed request or a reply without "nick"
            // lands in the catch, leaving mNickRecipient null so the title below shows no text.
            String Response = new Utils.CheckDb().execute(urlCheck).get();
            JSONObject ResultJSON = new JSONObject(Response);
            mNickRecipient = ResultJSON.getString("nick");

        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }


        TextView contentTV = (TextView)findViewById(R.id.nick_recipient);
        contentTV.setText(mNickRecipient);



    }

    /**
     * Click handler: shows the spinner, checks subject and body, then sends both and maps the
     * server's Result code to on-screen feedback. The cases and branches below hide the spinner
     * again once their feedback is shown.
     */
    public void onClickMessage(View v) {

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_spinner_send_message);
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String nickJS = settings.getString(PREF_USERNAME, null);
        String passwordJS = settings.getString(PREF_PASSWORD, null);

        EditText contentET = (EditText)findViewById(R.id.object_message_send_message);
        String contentString = contentET.getText().toString();
        // Newlines become "§" before URL-encoding, so a subject typed as "a", newline, "b" is sent
        // as "a§b"; the body gets the same treatment.
        contentString = contentString.replace("\n", "§");

        EditText contentBodyET = (EditText)findViewById(R.id.text_mail_send_message);
        String contentBodyString = contentBodyET.getText().toString();
        contentBodyString = contentBodyString.replace("\n", "§");

        // Both checks run on the already converted text, and the four combinations of the two
        // flags pick the branches below.
        boolean objectMessage = Utils.characterEssential(contentString);
        boolean body = Utils.characterEssential(contentBodyString);




        if (objectMessage && body) {

            try {

                        Button sendButton = (Button) findViewById(R.id.send_message_button);

                        // The request carries the recipient id and nick from onCreate, the stored
                        // credentials, and the converted subject and body, each passed through
                        // Uri.encode.
                        String urlCheck = "https://www.dating-site.example/getjson.php?pg=11&id=61" + "&ir=" + mIdRecipient + "&nr=" + Uri.encode(mNickRecipient) + "&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS) + "&obj=" + Uri.encode(contentString) + "&msg=" + Uri.encode(contentBodyString);
                        String Response = new Utils.CheckDb().execute(urlCheck).get();
                        JSONObject ResultJSON = new JSONObject(Response);
                        int result = ResultJSON.getInt("Result");


                // Result 0 means sent: both fields clear, the send button hides and the sent
                // notice appears, so this screen offers no second send.
                switch (result) {

                            case 0:
                                contentET.setText(null);
                                contentBodyET.setText(null);
                                progressBar.setVisibility(View.GONE);
                                sendButton.setVisibility(View.GONE);
                                TextView msgSent = (TextView) findViewById(R.id.msg_sent);
                                msgSent.setVisibility(View.VISIBLE);
                                break;

                            // Code 1 appends a number fetched by a further waiting request; for
                            // example, when the server reports 10, the limit_sent text is shown
                            // followed by " 10".
                            case 1:
                                progressBar.setVisibility(View.GONE);

                                String textNoLimit = getBaseContext().getString(R.string.limit_sent);
                                int lim = limit_messages();
                                Snackbar.make(findViewById(android.R.id.content), textNoLimit + " " + lim, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                break;

                            case 2:
                                progressBar.setVisibility(View.GONE);
                                String textWaitFiveMinutes = getBaseContext().getString(R.string.limit_recipient);
                                Snackbar.make(findViewById(android.R.id.content), textWaitFiveMinutes, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                break;

                            case 3:
                                progressBar.setVisibility(View.GONE);
                                String textPauseMessage = getBaseContext().getString(R.string.limit_antispam);
                                Snackbar.make(findViewById(android.R.id.content), textPauseMessage, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                break;
                            case 4:
                                progressBar.setVisibility(View.GONE);
                                String textUnknown = getBaseContext().getString(R.string.limit_spam);
                                Snackbar.make(findViewById(android.R.id.content), textUnknown, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                break;

                            // Code 5 hides the body field and the send button and shows the
                            // no_scammer notice instead of a snackbar, leaving the subject field
                            // in place.
                            case 5:
                                progressBar.setVisibility(View.GONE);
                                contentBodyET.setVisibility(View.GONE);
                                sendButton.setVisibility(View.GONE);
                                TextView noScammer = (TextView) findViewById(R.id.no_scammer);
                                noScammer.setVisibility(View.VISIBLE);
                                break;

                            // Codes 3 and 6 show the same limit_antispam text.
                            case 6:
                                progressBar.setVisibility(View.GONE);
                                String textPauseMessageOnCall = getBaseContext().getString(R.string.limit_antispam);
                                Snackbar.make(findViewById(android.R.id.content), textPauseMessageOnCall, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                break;
                    }



            } catch (InterruptedException | ExecutionException | JSONException e) {
                // Network, interruption or malformed-reply failures end here: the spinner hides
                // and a generic database error snackbar takes the place of the result handling.
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Snackbar.make(findViewById(android.R.id.content), R.string.db_dont_work, Snackbar.LENGTH_LONG).show();
            }

        } else if (!objectMessage && body) {

            Toast.makeText(this, R.string.object_no_character, Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);

        } else if (objectMessage && !body) {

            Toast.makeText(this, R.string.body_no_character, Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);

        } else if (!objectMessage && !body) {

            // With both flags false, both toasts are queued, so the subject warning shows first
            // and the body warning follows it.
            Toast.makeText(this, R.string.object_no_character, Toast.LENGTH_LONG).show();
            Toast.makeText(this, R.string.body_no_character, Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the number shown with Result code 1. The reply must be a bare integer, and any
     * failure to fetch or parse it returns 0, so the snackbar then ends in " 0".
     */
    private static int limit_messages(){
        int limit = 0;

        String urlGetLim = "https://www.dating-site.example/getjson.php?pg=8&id=21";
        try {
            String Response = new Utils.CheckDb().execute(urlGetLim).get();
            limit = Integer.valueOf(Response);
        } catch (InterruptedException | ExecutionException | NumberFormatException e) {
            e.printStackTrace();
        }

        return limit;
    }
}
