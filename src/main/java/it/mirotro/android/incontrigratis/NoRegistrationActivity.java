/*
 * Lets a user who is not registered send an email address and a message. sendIt checks both
 * fields, URL-encodes them into a GET query and runs SendMessage. SendMessage maps the numeric
 * "Result" in the JSON reply to a screen change or a snackbar. The options menu opens the sign-up,
 * conditions and data-recovery screens.
 */
package it.mirotro.android.incontrigratis;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NoRegistrationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_registration);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_no_registration, menu);
        return true;
    }

    /**
     * The View parameter is not used; the method reads both fields directly from the layout.
     */
    public void sendIt(View view) {

        EditText editText = findViewById(R.id.email_recovery_edit);
        // Only the email is trimmed, so an email of spaces counts as empty, while a message of
        // spaces passes the check.
        String email = editText.getText().toString().trim();

        editText = findViewById(R.id.message_recovery_edit);
        String msg = editText.getText().toString();

        if (email.length() > 0 && msg.length() > 0) {
            SendMessage message = new SendMessage();
            try {
                // URLEncoder uses form encoding: "a b@c" becomes "a+b%40c", so spaces and symbols
                // cannot break the query string. UTF-8 is a charset every Java platform must
                // support, so the catch does not run in practice.
                message.execute("https://www.dating-app.example/getjson.php?pg=5&id=1&email="
                        + URLEncoder.encode(email, "UTF-8") + "&msg=" + URLEncoder.encode(msg, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Snackbar.make(findViewById(android.R.id.content),
                    R.string.snackbar_all_field, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;

        // Both sign-up items open the same activity.
        switch (item.getItemId()) {
            case R.id.action_sign_up:
                intent = new Intent(this, RecorderActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_sign_up2:
                intent = new Intent(this, RecorderActivity.class);
                startActivity(intent);
                return true;
            case R.id.conditions_of_use:
                intent = new Intent(this, ConditionsActivity.class);
                startActivity(intent);
                return true;
            case R.id.data_recovery:
                intent = new Intent(this, DataRecoveryActivity.class);
                startActivity(intent);
                return true;
            default:
                // Items not handled here go to the superclass, which returns false for items it
                // does not know.
                return super.onOptionsItemSelected(item);
        }
    }

    private class SendMessage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Sends the request on a worker thread; the reply body is returned as-is for parsing.
            return Utils.DownloadText(params[0]);
        }

        // once the data is available it displays it on screen
        @Override
        protected void onPostExecute(String result) {

            try {
                JSONObject jsonRootObject = new JSONObject(result);
                // getInt throws JSONException if "Result" is missing or not numeric, and that case
                // is only printed.
                int value = jsonRootObject.getInt("Result");

                // A result of 0 means the message went through. The send button is hidden so it
                // cannot be pressed again, and the answer text is shown in its place.
                if (value == 0) {
                    View button = findViewById(R.id.no_registration_button);
                    button.setVisibility(View.GONE);

                    TextView answer = findViewById(R.id.answer);
                    answer.setVisibility(View.VISIBLE);
                }
                // A result of 1 shows the not-sent snackbar, and 2 shows the invalid-email
                // snackbar. Any other value changes nothing on screen.
                if (value == 1) {
                    Snackbar.make(findViewById(android.R.id.content),
                            R.string.snackbar_NO_sent_msg_no_registration, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                if (value == 2) {
                    Snackbar.make(findViewById(android.R.id.content),
                            R.string.snackbar_no_valid_email, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
