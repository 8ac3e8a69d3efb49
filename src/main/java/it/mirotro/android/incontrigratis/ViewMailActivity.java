/*
 * Shows one received or sent message and lets the user answer, delete it or open the sender's
 * profile. onCreate loads the message, chosen by the ID and mSent extras, with a CheckDb request
 * it waits for. It marks the message read when "Letto" is "No" and stores fields that the click
 * handlers read later. Rose messages, sent messages and blocked senders each hide or change parts
 * of the layout. Delete asks for confirmation, sends the request and opens ProfileActivity. Back
 * also opens ProfileActivity, since super.onBackPressed is never called.
 */
package it.mirotro.android.incontrigratis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewMailActivity extends AppCompatActivity {

    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";

    /**
     * Filled from the JSON in onCreate and read later by the click listeners and onClickSender.
     */
    String nickSender = null;
    String dateJs = null;
    int idSender;
    String object = null;
    String text = null;
    /**
     * rose is nonzero for a rose message; block 1 means the sender is blocked, and then the
     * sender's profile cannot be opened.
     */
    int rose, block;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_mail);

        mAdView = findViewById(R.id.viewMailActivity_Banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String nickJS = settings.getString(PREF_USERNAME, null);
        final String pwdJS = settings.getString(PREF_PASSWORD, null);

        Bundle extras = getIntent().getExtras();
        final int mId = extras.getInt("ID");
        // 1 means the message comes from the sent box, 0 from the inbox; it picks labels, the
        // table to delete from and whether answering is allowed.
        final int mSent = extras.getInt("mSent");

        try {
            // A failed download yields "", which makes the JSONObject constructor throw and sends
            // control to the catch below.
            String getJson = new Utils.CheckDb().execute("https://www.meetingapp.example/getjson.php?pg=11&id=4&nk="+Uri.encode(nickJS)+"&pd="+Uri.encode(pwdJS) + "&mId=" + mId + "&mSent=" + mSent).get();
            JSONObject obj = new JSONObject(getJson);

            nickSender = obj.getString("Nick_Mittente");
            dateJs = obj.getString("Data_Invio");
            idSender = obj.getInt("ID_Mittente");
            rose = obj.getInt("Peperoncino");
            block = obj.getInt("Blocco");
            if(obj.getString("Letto").equals("No")){
                // The mark-as-read request runs in the background and is not awaited.
                new Utils.CheckDb().execute("https://www.meetingapp.example/getjson.php?pg=11&id=5&nk="+Uri.encode(nickJS)+"&pd="+Uri.encode(pwdJS) + "&mId=" + mId);
            }

            // Normal messages take subject and text from the server. For roses, both come from
            // string resources, and a received rose's text starts with the sender nick, e.g. "X "
            // plus rose_text.
            if(rose==0){
                object = obj.getString("Oggetto");
                text = obj.getString("Messaggio");
            }else{
                if(mSent==0){
                    object = getString(R.string.rose_received);
                    text = nickSender+" "+getString(R.string.rose_text);
                }else{
                    object = getString(R.string.rose_sent);
                    text = getString(R.string.rose_text_send);
                }

                ImageView pepperImage = findViewById(R.id.object_rose);
                pepperImage.setVisibility(View.VISIBLE);

                pepperImage = findViewById(R.id.text_rose);
                pepperImage.setVisibility(View.VISIBLE);

                Button answerButton = findViewById(R.id.answer_button);
                // No answer is offered for roses.
                answerButton.setVisibility(View.INVISIBLE);
            }

        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.db_dont_work, Toast.LENGTH_LONG).show();
            finish();
            // finish() does not stop onCreate; without return, text.replace below would hit a null
            // text.
            return;
        }

        final Button answerButton = findViewById(R.id.answer_button);
        ImageButton delMail = findViewById(R.id.trash_button);

        TextView message;

        // For sent messages the "from" label reads as a recipient label and answering is hidden.
        if(mSent==1){

            message = findViewById(R.id.from);
            message.setText(R.string.to_sent);
            answerButton.setVisibility(View.INVISIBLE);

        }

        message = findViewById(R.id.date_message);
        message.setText(dateJs);
        message = findViewById(R.id.nick_sender);
        message.setText(nickSender);

        if(block==1){

            // message still points to nick_sender from above, so the blocked sender's nick is
            // greyed out.
            message.setTextColor(Color.parseColor("#FF5C5B5B"));
            message = findViewById(R.id.info_click);
            message.setVisibility(View.GONE );
            answerButton.setVisibility(View.INVISIBLE);

        }

        TextView message_mail = findViewById(R.id.object_mail);
        message_mail.setText(Html.fromHtml(object));
        message_mail = findViewById(R.id.text_mail);
        // Html.fromHtml collapses plain newlines, so "a\nb" becomes "a<br>b" to keep two lines.
        text = text.replace("\n", "<br>");
        message_mail.setText(Html.fromHtml(text));

        // In landscape both buttons are placed below the divider.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)answerButton.getLayoutParams();
            rlp.addRule(RelativeLayout.BELOW, R.id.divider);

            rlp = (RelativeLayout.LayoutParams)delMail.getLayoutParams();
            rlp.addRule(RelativeLayout.BELOW, R.id.divider);

        }

        delMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Utils.UpdateLT(nickJS, pwdJS);
                String tabella;
                int tab;
                // mSent 1 deletes from "Messaggi_inviati" with tab 2; otherwise "Messaggi" with
                // tab 1. tab picks the dialog text and tabella goes into the request.
                if(mSent==1){
                    tab = 2;
                    tabella = "Messaggi_inviati";
                }else{
                    tabella = "Messaggi";
                    tab = 1;
                }
                showDeleteConfirmationDialog(mId, nickSender,  tabella, tab);
            }
        });

        answerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent answeractivity = new Intent(ViewMailActivity.this, AnswerActivity.class);
                answeractivity.putExtra("idSender", idSender);
                answeractivity.putExtra("nickSender", nickSender);
                answeractivity.putExtra("object",object);
                answeractivity.putExtra("text",text);
                startActivity(answeractivity);
            }
        });

    }

    // Opens the sender's profile unless the sender is blocked
    public void onClickSender(View view) {

        if(block==0){

            Intent viewUserIntent = new Intent(this, ViewUserActivity.class);
            viewUserIntent.putExtra("Nick", nickSender);
            viewUserIntent.putExtra("ID_User",idSender);
            startActivityForResult(viewUserIntent, 1);

        }
    }

    /**
     * Credentials are read again from the application's preferences so the positive button can
     * build the delete URL.
     */
    private void showDeleteConfirmationDialog(final int id, String nick, final String tabella, int tab) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message;

        SharedPreferences settings = getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String username = settings.getString(PREF_USERNAME, null);
        final String password = settings.getString(PREF_PASSWORD, null);

        if (tab==1) {
            message = getResources().getString(R.string.delete_msg_dialog_msg);
        } else {
            message = getResources().getString(R.string.delete_msg_dialog_msg_sent);
        }

        // The resulting prompt is the resource text, a space, the nick and " ?".
        message +=" "+nick+" ?";
        builder.setMessage(message);

        builder.setPositiveButton(R.string.confirm_delete_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                ProgressBar pb = findViewById(R.id.loading_spinner);
                pb.setVisibility(View.VISIBLE);

                // The delete runs in the background while ProfileActivity starts at once, so the
                // spinner shows only briefly and this activity is not finished.
                new Utils.CheckDb().execute("https://www.meetingapp.example/getjson.php?pg=11&id=3&idmsg="+id+"&tab="+tabella+ "&nk="+Uri.encode(username)+"&pd="+Uri.encode(password));

                Intent profileintent = new Intent(ViewMailActivity.this, ProfileActivity.class);
                startActivity(profileintent);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    @Override
    public void onBackPressed(){

        Intent profileIntent = new Intent(ViewMailActivity.this, ProfileActivity.class);
        startActivity(profileIntent);
    }
}
