/*
 * Deletes the signed-in account after the user retypes the password. The typed value is compared
 * with the password stored in preferences. On a match, one waiting request is sent with the stored
 * nick and password. A Result of 0 clears the stored credentials and opens MainActivity, while any
 * other result or a failed request shows the database error toast.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class DeleteYouSelfActivity extends AppCompatActivity {
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_CONNECT = "isConnect";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_you_self);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String nick = settings.getString(PREF_USERNAME, null);
        final String password = settings.getString(PREF_PASSWORD, null);

        TextView nickTextView = (TextView)findViewById(R.id.nick);
        nickTextView.setText(nick);

        final Button button = (Button)findViewById(R.id.button_delete);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText passEditText=(EditText)findViewById(R.id.edit_password);
                String typedPassword=passEditText.getText().toString().trim();
                // The input is trimmed, so spaces typed before or after the password are ignored.
                // If no password is stored, the comparison with null never matches.
                if(typedPassword.equals(password)){

                    int result=0;
                    String json;
                    try {
                        // get() waits for the server, whose response must be a JSON object with an
                        // integer Result.
                        json=new Utils.CheckDb().execute("https://www.app-server.example/getjson.php?pg=16&nk="+Uri.encode(nick)+"&pd="+Uri.encode(password)).get();
                        JSONObject Response = new JSONObject(json);
                        result=Response.getInt("Result");
                        if(result==0){
                            exit();}//exit() si occupa di cancellare settings
                        else Toast.makeText(getBaseContext(),R.string.db_dont_work,Toast.LENGTH_LONG).show();
                    } catch (InterruptedException | ExecutionException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(),R.string.db_dont_work,Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(getBaseContext(),R.string.wrong_password,Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    private void exit(){
        // Clears the saved nick, password and connection flag in one apply before MainActivity
        // starts, so later reads of these keys with a null default get null.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_USERNAME,null).putString(PREF_PASSWORD,null).putString(PREF_CONNECT,null).apply();
        Intent intent = new Intent(this, MainActivity.class);
        // No finish() call follows, so this screen stays on the back stack beneath MainActivity.
        startActivity(intent);
    }
}
