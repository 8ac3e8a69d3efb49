/*
 * Shows the chat partners of the stored user and opens a chat with the tapped one. onCreate reads
 * nick and password from shared preferences, waits for Utils.CheckDb to download the partner list
 * as JSON, and fills the ListView with one ListTotalChat per entry. Tapping a row sends
 * Utils.UpdateLT and starts SingleChatActivity with both nicks. The list is loaded once, in
 * onCreate.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalChatListActivity extends AppCompatActivity {

    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_chat_list);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Both values are null when the key was never stored.
        final String nick = settings.getString(PREF_USERNAME, null);
        final String password = settings.getString(PREF_PASSWORD, null);
        ListView listView = findViewById(R.id.list_chat_item);

        List<ListTotalChat> data = new LinkedList<>();

        try {
            // get() waits for doInBackground to return. DownloadText returns "" on an IO error or
            // a non-200 response, so the JSONObject constructor below throws JSONException.
            String getJson = new Utils.CheckDb().execute("https://www.meetingapp.example/chatapp.php?pg=4&nk="+Uri.encode(nick)+"&pd="+Uri.encode(password)).get();
            JSONObject obj = new JSONObject(getJson);
            // Expected shape is {"features":[{"properties":{"Nick":...}},...]}; a missing key also
            // throws JSONException, and rows added before it stay in data.
            JSONArray array = obj.getJSONArray("features");

            for(int i = 0; i < array.length(); i++){
                JSONObject item = array.getJSONObject(i);
                JSONObject prop = item.getJSONObject("properties");
                data.add(new ListTotalChat(prop.getString("Nick")));
            }
        } catch (InterruptedException | ExecutionException | JSONException e) {
            // Any failure only prints the trace, so the activity goes on with a partial or empty
            // list.
            e.printStackTrace();
        }

        final ListTotalChatAdapter adapter = new ListTotalChatAdapter(this, R.layout.list_chat_item, data);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The update request runs in the background and its result is not awaited before
                // the chat opens.
                Utils.UpdateLT(nick,password);

                ListTotalChat listTotalChat = adapter.getItem(position);

                String Nick2= listTotalChat.getNick2();

                Intent singlechatactivity = new Intent(TotalChatListActivity.this, SingleChatActivity.class);
                // Nick1 is the logged-in user and Nick2 is the nick of the tapped row.
                singlechatactivity.putExtra("Nick1", nick);
                singlechatactivity.putExtra("Nick2", Nick2);
                startActivity(singlechatactivity);
            }
        });
    }
}
