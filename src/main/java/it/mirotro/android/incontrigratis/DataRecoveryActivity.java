/*
 * Takes an email address and sends it to the server in a request, with a menu like the conditions
 * screen's that links to conditions instead of data recovery. The request runs in the SendMessage
 * task instead of waiting on the calling thread. Its onPostExecute reads the integer Result and
 * shows a matching snackbar.
 */
package it.mirotro.android.incontrigratis;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRecoveryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_recovery);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_data_recovery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mirrors ConditionsActivity's menu, with conditions_of_use in place of data_recovery, and
        // both sign-up ids open RecorderActivity.
        switch (item.getItemId()) {
            case R.id.conditions_of_use:
                Intent condOfUse = new Intent(this, ConditionsActivity.class);
                startActivity(condOfUse);
                return true;
            case R.id.no_registration:
                Intent noRegistration = new Intent(this, NoRegistrationActivity.class);
                startActivity(noRegistration);
                return true;
            case R.id.action_sign_up:
                Intent newUser=new Intent(this,RecorderActivity.class);
                startActivity(newUser);
                return true;
            case R.id.action_sign_up2:
                Intent newUser2=new Intent(this,RecorderActivity.class);
                startActivity(newUser2);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void recovery (View view) {
        EditText email=(EditText)findViewById(R.id.data_recovery_edit);
        String emailStr=email.getText().toString().trim();
        // An empty or all-space entry shows a prompt instead of sending. Otherwise the trimmed
        // address is URL-encoded into the query.
        if (emailStr.length()>0) {
            new SendMessage().execute("https://www.app-server.example/getjson.php?pg=4&id=1&email=" + Uri.encode(emailStr));
        }
        else {
            Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_insert_email, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Downloads the response text off the main thread through Utils.DownloadText, then handles it
     * on the main thread in onPostExecute.
     */
    private class SendMessage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return Utils.DownloadText(urls[0]);
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String jsonResult) {
            try{

                // A response that is not a JSON object raises JSONException, which is only logged,
                // so no snackbar appears.
                JSONObject ResultObject = new JSONObject(jsonResult);
                int result = ResultObject.getInt("Result");

                // Codes 0, 1, 2 and 4 each have a message, and 3 or any other value shows nothing.
                if(result==0)
                    Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_sent_msg_ok, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                if(result==1)
                    Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_no_email_found, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                if(result==2)
                    Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_email_already_sent, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                if(result==4)
                    Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_no_valid_email, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
