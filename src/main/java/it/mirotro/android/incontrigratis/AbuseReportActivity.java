/*
 * Shows a form for reporting another user, who is identified by the ID_User extra. On creation it
 * makes two waiting server requests with the stored nick and password: one fetches the reported
 * user's nick for the labels, the other fetches a string shown on the IP line. The send button
 * checks that a reason other than the spinner's first entry is chosen and that the description
 * passes Utils.characterEssential. It then sends reason and description and turns the integer
 * Result into a snackbar.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class AbuseReportActivity extends AppCompatActivity {
    /**
     * Reported user's nick from the first request. It stays null if that request or its JSON
     * parsing fails, and the labels then show the text "null" through string concatenation.
     */
    String mNick;
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abuse_report);
        Intent intent=getIntent();
        Bundle extras=intent.getExtras();
        // The launching intent must carry extras; ID_User defaults to 0 when that key is absent.
        final int ID_User=extras.getInt("ID_User");
        String json;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Both values are null when nothing has been saved under these keys.
        final String nick = settings.getString(PREF_USERNAME, null);
        final String pass = settings.getString(PREF_PASSWORD, null);

        try {
            // get() waits for the task's result before parsing, so the screen is built only after
            // the response arrives. The response must be a JSON object with a nick field.
            json = new Utils.CheckDb().execute("https://www.app-server.example/getjson.php?pg=17&id=2&nk=" + Uri.encode(nick) + "&pd=" + Uri.encode(pass) + "&idu=" + ID_User).get();
            JSONObject root = new JSONObject(json);
            mNick = root.getString("nick");
        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }


        TextView textView=(TextView)findViewById(R.id.title_report_abuse_activity);
        textView.setText(getResources().getString(R.string.button_no_registration)+" "+mNick);

        ((TextView)findViewById(R.id.text_report_abuse_on_anonymus)).setText(mNick+getResources().getString(R.string.infoAnonymus));

        try {
            // The raw response text, not parsed as JSON, is placed in parentheses after the infoIP
            // string.
            String IP=new Utils.CheckDb().execute("https://www.app-server.example/getjson.php?pg=18&id=1&nk="+Uri.encode(nick)+"&pd="+Uri.encode(pass)).get();
            ((TextView)findViewById(R.id.text_report_abuse_on_ip)).setText(getResources().getString(R.string.infoIP) + " ( "+IP+" )");
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        ((TextView)findViewById(R.id.text_report_abuse_on_reasons)).setText(R.string.report_abuse_reasons);

        final Spinner mSpinnerReasons = (Spinner)findViewById(R.id.spinner_reasons);
        // Index 0 of this array acts as the placeholder entry, and the click handler treats it as
        // no reason selected.
        final String[] items = getResources().getStringArray(R.array.report_abuse_spinner);
        final EditText descriptionText=(EditText)findViewById(R.id.message_abuse_edit);

        Button sendButton = (Button)findViewById(R.id.send_abuse_button);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        mSpinnerReasons.setAdapter(adapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason=mSpinnerReasons.getSelectedItem().toString();
                String description=descriptionText.getText().toString().trim();
                // The check compares text. If the selected item equals the first array entry, the
                // no-reason snackbar is shown and nothing is sent.
                if(reason.equals(items[0])){
                    Snackbar.make(findViewById(android.R.id.content), R.string.no_reasons_selected, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                else {
                    if(Utils.characterEssential(description)) {
                        // Credentials are read again at click time, so a value saved after
                        // onCreate is the one sent.
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        String nick = settings.getString(PREF_USERNAME, null);
                        String pass = settings.getString(PREF_PASSWORD, null);
                        String response = null;
                        int result = 0;
                        try {
                            response = new Utils.CheckDb().execute("https://www.app-server.example/getjson.php?pg=18&id=2&nk=" + Uri.encode(nick) + "&pd=" + Uri.encode(pass) + "&idu=" + ID_User + "&rs=" + Uri.encode(reason) + "&desc=" + Uri.encode(description)).get();
                            JSONObject Response = new JSONObject(response);
                            // Result 0 means sent and resets the form. Result 1 shows the
                            // report_no_sent_multiticketing message. Any other value shows the
                            // generic no_sent message.
                            result = Response.getInt("Result");
                            switch (result) {
                                case 0:
                                    Snackbar.make(findViewById(android.R.id.content), R.string.report_sent, Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    // Setting index 0 returns the spinner to the placeholder, so
                                    // the next send needs a fresh choice of reason.
                                    mSpinnerReasons.setSelection(0);
                                    descriptionText.setText(null);
                                    break;
                                case 1:
                                    Snackbar.make(findViewById(android.R.id.content), R.string.report_no_sent_multiticketing, Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    break;
                                default:
                                    Snackbar.make(findViewById(android.R.id.content), R.string.no_sent, Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    break;
                            }
                        } catch (InterruptedException | ExecutionException | JSONException e) {
                            // A failed request or an unparsable response is only logged here, and
                            // the user gets no message.
                            e.printStackTrace();
                        }

                    }
                    else {
                        // Reached only when a real reason is selected but the description fails
                        // Utils.characterEssential.
                        Toast.makeText(AbuseReportActivity.this,R.string.checkDescriptionCharacter,Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
