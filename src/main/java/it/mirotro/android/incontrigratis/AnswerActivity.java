/*
 * Lets the user reply to a received message; the sender's id, the sender's nick, the subject and
 * the text arrive as intent extras. onCreate prefills the subject with an R: prefix and the body
 * with the quoted original. onClickSender opens the sender's profile, and onClickAnswer validates
 * both fields and sends the reply with the stored credentials in one waiting request. The server's
 * integer Result chooses between going to ProfileActivity and one of several limit messages. For
 * the sent-count limit, a second request fetches the number shown in the message.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class AnswerActivity extends AppCompatActivity {
    private AdView mAdView;
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    /**
     * Sender's id and nick are set from extras in onCreate, and both click handlers reuse them.
     */
    int mIdSender;
    String nickSender=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_answer);
        mAdView = (AdView) findViewById(R.id.viewMailActivity_Banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Intent intent=getIntent();
        Bundle extras=intent.getExtras();
        mIdSender=extras.getInt("idSender");
        nickSender=extras.getString("nickSender");
        String object=extras.getString("object");
        String text=extras.getString("text");
        // Keeps only the part before the first dashed separator, so earlier quoted history is
        // dropped, then turns each <br> into a newline plus quote marker. Example: "Hi<br>bye"
        // followed by the dashes and "<br>old" becomes "Hi\n >bye".
        text=text.split("--------------------------")[0].replace("<br>","\n >");
        // Html.fromHtml decodes tags and entities in the subject to plain text before it is
        // displayed.
        object = String.valueOf(Html.fromHtml(object));

        TextView nick=(TextView)findViewById(R.id.nick_sender);
        nick.setText(nickSender);

        TextView objectTextView=(TextView)findViewById(R.id.object_mail);
        objectTextView.setText("R: "+object);

        TextView textTextView=(TextView)findViewById(R.id.text_mail);
        // Prepends a separator and a leading quote marker, then turns each <br> into a newline.
        // With text "Hi\n >bye", the field shows an empty line, then the dashes, then " >Hi" and "
        // >bye".
        textTextView.setText(("<br>--------------------------<br> >"+text).replace("<br>","\n"));
    }

    public void onClickSender(View view){
        Intent viewUser= new Intent(this,ViewUserActivity.class);
        viewUser.putExtra("Nick",nickSender);
        viewUser.putExtra("ID_User",mIdSender);
        startActivityForResult(viewUser,1);
    }

    public void onClickAnswer(View view){
        final ProgressBar progressBar=(ProgressBar)findViewById(R.id.loading_spinner);
        // Each listed failure branch below hides the spinner again. A successful send leaves it
        // visible while ProfileActivity is started.
        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String nick = settings.getString(PREF_USERNAME, null);
        final String password = settings.getString(PREF_PASSWORD, null);

        String messageToServer;
        // The reply is read from the same views that onCreate filled, so the user edits the
        // prefilled R: subject and the quoted text.
        EditText sendEditText=(EditText)findViewById(R.id.object_mail);
        sendEditText.clearFocus();
        // Newlines are replaced by § before sending, so line breaks travel in the query string as
        // that character.
        final String object = sendEditText.getText().toString().replace("\n","§");
        sendEditText=(EditText)findViewById(R.id.text_mail);
        sendEditText.requestFocus();
        final String text = sendEditText.getText().toString().replace("\n", "§");

        // Both fields are checked before any toast, so each failing field gets its own message.
        boolean validObject=Utils.characterEssential(object);
        boolean validText=Utils.characterEssential(text);

        if (validObject && validText) {
            String json;
            int result=0;
            try {
                // get() waits for the server response, which must be a JSON object with an integer
                // Result.
                json = new Utils.CheckDb().execute("https://www.app-server.example/getjson.php?pg=11&id=6&ir=" + mIdSender + "&nr=" + Uri.encode(nickSender) + "&nk=" + Uri.encode(nick) + "&pd=" + Uri.encode(password) + "&obj=" + Uri.encode(object) + "&msg=" + Uri.encode(text)).get();
                JSONObject Response = new JSONObject(json);
                result=Response.getInt("Result");
                // Values 1 to 6 each show a limit message, and 3 and 6 share the antispam text. A
                // value outside 0 to 6 matches no case, so no message appears and the spinner
                // stays visible.
                switch (result) {
                    case 0:
                        Intent intent = new Intent(this, ProfileActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        progressBar.setVisibility(View.GONE);
                        // Appends the number returned by limit_messages(), which is 0 if that
                        // request fails. For example, a response of "20" gives the limit_sent text
                        // followed by " 20".
                        messageToServer=getBaseContext().getString(R.string.limit_sent)+" "+limit_messages();
                        Snackbar.make(findViewById(android.R.id.content), messageToServer, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                    case 2:
                        progressBar.setVisibility(View.GONE);
                        messageToServer=getBaseContext().getString(R.string.limit_recipient);
                        Snackbar.make(findViewById(android.R.id.content), messageToServer, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                    case 3:
                        progressBar.setVisibility(View.GONE);
                        messageToServer=getBaseContext().getString(R.string.limit_antispam);
                        Snackbar.make(findViewById(android.R.id.content), messageToServer, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                    case 4:
                        progressBar.setVisibility(View.GONE);
                        messageToServer=getBaseContext().getString(R.string.limit_spam);
                        Snackbar.make(findViewById(android.R.id.content), messageToServer, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                    case 5:
                        progressBar.setVisibility(View.GONE);
                        messageToServer=getBaseContext().getString(R.string.limit_email_first_msg);
                        Snackbar.make(findViewById(android.R.id.content), messageToServer, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                    case 6:
                        progressBar.setVisibility(View.GONE);
                        messageToServer=getBaseContext().getString(R.string.limit_antispam);
                        Snackbar.make(findViewById(android.R.id.content), messageToServer, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        break;
                }
            } catch (InterruptedException | ExecutionException | JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Snackbar.make(findViewById(android.R.id.content), R.string.db_dont_work, Snackbar.LENGTH_LONG).show();
            }

        }
        else {
            if (!validObject)
                Toast.makeText(this,R.string.object_no_character,Toast.LENGTH_LONG).show();
            if (!validText)
                Toast.makeText(this,R.string.body_no_character,Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the limit with its own waiting request and parses the whole response as an integer.
     * An interruption, an execution failure or a non-numeric response leaves the result at 0.
     */
    private static int limit_messages(){
        int limit_messages=0;
        String json;
        try {
            json=new Utils.CheckDb().execute("https://www.app-server.example/getjson.php?pg=8&id=21").get();
            limit_messages=Integer.valueOf(json);
        } catch (InterruptedException | ExecutionException | NumberFormatException e) {
            e.printStackTrace();
        }
        return limit_messages;
    }
}
