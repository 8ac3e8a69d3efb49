/*
 * Shows one conversation between Nick1 and Nick2 and keeps it current by polling. onResume reloads
 * the layout, reads the nicks from the current intent and the password from preferences, and wires
 * the send button. It then starts a Handler loop that fetches the whole chat every two seconds and
 * appends only the entries beyond those already shown. Sending runs in SendMessage off the UI
 * thread and adds nothing to the list locally; the message appears once a later poll sees the
 * longer list. onPause and onDestroy empty the Handler queue, so polling runs only while the
 * activity is resumed.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleChatActivity extends AppCompatActivity {

    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_PASSWORD = "password";
    /**
     * Created on the main thread, so every posted poll runs there; its queue is what onPause and
     * onDestroy empty.
     */
    final Handler handler = new Handler();

    String Nick1;
    String Password;
    String Nick2;
    /**
     * Written by SendMessage on its background thread for each send and used only within that
     * task.
     */
    JSONObject jsonObject;
    /**
     * Holds the escaped text of the latest send; SendMessage reads it from its background thread,
     * so it must be set before execute(), as the click handler does.
     */
    String mMessageTemporary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_chat);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Inflating again here, after onCreate, gives each resume fresh views, so the list and
        // listeners below are rebuilt from scratch.
        setContentView(R.layout.activity_single_chat);

        //Shared sono presi solo se la pagina è "caricata"
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Password = settings.getString(PREF_PASSWORD, null);

        // onNewIntent stores any newer intent, so these extras follow the latest launch.
        Bundle b = getIntent().getExtras();
        Nick1 = b.getString("Nick1");
        Nick2 = b.getString("Nick2");

        //Titolo Activity
        TextView txtNickSingleChat = (TextView) findViewById(R.id.nick_title);
        txtNickSingleChat.setText(Nick2);

        FloatingActionButton btnSubmit = (FloatingActionButton) findViewById(R.id.button_msg_send);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Called on every click, before the text is checked, so it runs even when nothing
                // is sent.
                Utils.UpdateLT(Nick1, Password);

                EditText edt = (EditText) findViewById(R.id.edtInput);
                mMessageTemporary = edt.getText().toString();
                mMessageTemporary = mMessageTemporary.trim();
                // Backslashes are doubled first so that the backslashes added for quotes are not
                // doubled again: it's becomes it\'s, and a\b becomes a\\b.
                mMessageTemporary = mMessageTemporary.replace("\\", "\\\\");
                mMessageTemporary = mMessageTemporary.replace("'", "\\'");
                mMessageTemporary = mMessageTemporary.replace("\"", "\\\"");
                mMessageTemporary = mMessageTemporary.replace("\n", "§");

                // Input that is only whitespace trims to empty and sends nothing.
                if (mMessageTemporary.length() > 0) {
                    SendMessage sm = new SendMessage();
                    sm.execute();
                }
            }
        });



        // One-element arrays let the anonymous Runnable change these values, since it can only
        // capture effectively final locals. They are created anew on each onResume, so every
        // resume reloads the whole chat into an empty list.
        final boolean[] firstTime = {false};
        final String[] result = new String[1];
        final ListView listView = (ListView) findViewById(R.id.list_messages);
        final List<ListChatMessage> messages = new LinkedList<>();
        final int[] contLastMessage = {0};

        handler.post(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                boolean newMessage = false;
                try {
                    //esegue la routine che raccoglie l'intera chat
                    ReadListView sm = new ReadListView();
                    // get() waits for the background read, so each poll holds the main thread
                    // until the server replies. A failed read returns null, and any exception from
                    // parsing lands in the catch, leaving messages unchanged.
                    result[0] = sm.execute((Void) null).get();

                    JSONObject ResultJSON = new JSONObject(result[0]);
                    JSONArray messagesArray = ResultJSON.getJSONArray("messagesArray");

                    // Only growth of the server's list counts as new: with 3 entries shown and 5
                    // returned, i starts at 3 and entries 3 and 4 are appended. A list that stays
                    // the same or shrinks changes nothing.
                    if (messagesArray.length() > contLastMessage[0]) {
                        newMessage = true;

                        // On the first poll contLastMessage is still 0, so both branches start at
                        // 0; the flag only records that the first load happened.
                        if (!firstTime[0]) {
                            firstTime[0] = true;
                            i = 0;
                        } else {
                            i = contLastMessage[0];
                        }
                        contLastMessage[0] = messagesArray.length();


                        for (; i < messagesArray.length(); i++) {

                            JSONObject jsonMessage = messagesArray.getJSONObject(i);
                            // Each entry nests its fields under "properties".
                            jsonMessage = jsonMessage.getJSONObject("properties");

                            String NickSender = jsonMessage.getString("NickSender");
                            String Message = jsonMessage.getString("Message");
                            int Recd = jsonMessage.getInt("Recd");

                            ListChatMessage listMessage = new ListChatMessage(Nick1, NickSender, Message, Recd);
                            messages.add(listMessage);
                        }
                    }


                } catch (InterruptedException | ExecutionException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                if (newMessage) {
                    //inserimento della chat
                    ListChatMessageAdapter adapter = new ListChatMessageAdapter(SingleChatActivity.this, R.layout.list_chat_messages_item, messages);
                    listView.setAdapter(adapter);

                }

                //esegue l'aggiornamento ogni 2 secondi
                handler.postDelayed(this, 2000);

            }
        });
    }


    //procedura per garantire che lo stesso activity sia riconosciuto, quando riceve un nuovo intent
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // the intent gets accessed by getIntent() in onResume()
    }


    @Override
    protected void onPause() {
        // polling starts again in onResume
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Removing callbacks
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    //richiesta di invio messaggio
    private class SendMessage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Posts nick1, pwd, nick2 and message as a JSON body. Only Result 0 clears the input; any
         * failure, including a non-zero Result, is just logged and leaves the text in place for
         * another try.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("nick1", Nick1);
                jsonObject.put("pwd", Password);
                jsonObject.put("nick2", Nick2);
                jsonObject.put("message", mMessageTemporary);

                String url = "https://www.dating-site.example/chatapp.php?pg=1";
                String json = Utils.PostRequest(url, jsonObject.toString());
                JSONObject ResultJSON = new JSONObject(json);
                int result = ResultJSON.getInt("Result");
                if (result == 0) {
                    // views may only be touched on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //mantiene spento l'input tastiera
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard's current state rather than
                            // forcing it shut.
                            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                            EditText edt = (EditText) findViewById(R.id.edtInput);
                            edt.setText(null);
                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
        }
    }



    //richiesta di ricevere intera chat
    private class ReadListView extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs off the UI thread and reads Nick1, Password and Nick2 at that moment; returns the
         * raw reply body, or null if building the JSON or the request fails.
         */
        protected String doInBackground(Void... params) {

            String strJson = null;

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("nick1", Nick1);
                jsonObject.put("pwd", Password);
                jsonObject.put("nick2", Nick2);
                String urlGetMessages = "https://www.dating-site.example/chatapp.php?pg=2";
                strJson = Utils.PostRequest(urlGetMessages, jsonObject.toString());

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return strJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
        }
    }
}
