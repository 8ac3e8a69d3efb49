/*
 * Shows the user's received or sent messages in one list, and the button switches between them,
 * remembering the choice in the shared "ifSent" preference. Each list is fetched synchronously
 * through mails(), which turns the server's JSON into ListMail rows for MailAdapter. Tapping a row
 * opens ViewMailActivity with the message id and a sent flag. A long press asks to delete the row,
 * then rebuilds the fragment by detach/attach so onCreateView reloads the list, and refreshes the
 * unread count in the navigation menu through readMessage. Received lists go with type 1 and table
 * "Messaggi", sent lists with type 2 and table "Messaggi_inviati".
 */
package it.mirotro.android.incontrigratis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailFragment extends Fragment {
    /**
     * Same preferences file name as MainActivity, so both read and write one store holding the
     * credentials and flags.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_SENT = "ifSent";
    private static final String PREF_ADV = "PercAdv";
    /**
     * True while the sent list is on screen; flipped by the button and seeded from PREF_SENT in
     * onCreateView.
     */
    boolean buttonMail;
    String limitString;
    /**
     * Message count at which the navigation title switches to the too-many text; it stays 0 if the
     * fetch or parse in the constructor fails.
     */
    int LIMIT_MESSAGES;

    public MailFragment() {
        try {
            // get() blocks until the task returns, so the limit is known before any view is built.
            // A null or non-numeric reply makes Integer.valueOf throw NumberFormatException, which
            // is caught and leaves LIMIT_MESSAGES at 0.
            limitString = new Utils.CheckDb().execute("https://www.dating-app.example/getjson.php?pg=8&id=21").get();
            LIMIT_MESSAGES = Integer.valueOf(limitString);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Retaining the instance keeps buttonMail and LIMIT_MESSAGES across configuration changes,
        // so the constructor's request is not repeated on rotation.
        setRetainInstance(true);
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String nickJS = settings.getString(PREF_USERNAME, null);
        final String passwordJS = settings.getString(PREF_PASSWORD, null);
        String sent = settings.getString(PREF_SENT, null);
        if (sent != null)
            buttonMail = true;

        final View rootView = inflater.inflate(R.layout.fragment_mail, container, false);
        final TextView title = (TextView) rootView.findViewById(R.id.title_mail_fragment);

        final Button button = (Button) rootView.findViewById(R.id.button_change_mail);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first branch switches to the sent list; the preference is set to "1" before
                // the list loads, so later reads of PREF_SENT agree with the screen.
                if (!buttonMail) {
                    buttonMail = true;
                    getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_SENT, "1").apply();
                    title.setText(R.string.text1_button);
                    button.setText(R.string.text2_button);

                    ListView mailListView = (ListView) rootView.findViewById(R.id.list_mail);
                    // The new adapter and listeners replace the ones set below in onCreateView,
                    // and they use fixed table and sent values instead of rereading the
                    // preference.
                    List<ListMail> data = mails(2);
                    final MailAdapter adapter = new MailAdapter(getActivity(), R.layout.mail_item, data);
                    mailListView.setAdapter(adapter);

                    mailListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Utils.UpdateLT(nickJS,passwordJS);
                            ListMail currentMailSent = adapter.getItem(position);
                            int idMail = currentMailSent.getIdMail();
                            String nickSender = currentMailSent.getNickSender();
                            showDeleteConfirmationDialog(idMail, nickSender, "Messaggi_inviati", 2);
                            return true;
                        }
                    });

                    mailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Utils.UpdateLT(nickJS, passwordJS);
                            ListMail currentMailSent = adapter.getItem(position);
                            int idMail = currentMailSent.getIdMail();
                            Intent i = new Intent(getContext(), ViewMailActivity.class);
                            i.putExtra("ID", idMail);
                            // mSent 1 marks the message as sent for ViewMailActivity; the activity
                            // is only started when the id is not 0.
                            i.putExtra("mSent", 1);
                            // Send the intent to launch a new activity
                            if (idMail != 0) {
                                startActivity(i);
                            }
                        }
                    });

                } else {
                    buttonMail = false;
                    // putString with null removes the key, so later getString calls return the
                    // null default and the received list is chosen.
                    getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_SENT, null).apply();
                    title.setText(R.string.nav_menu_mail);
                    button.setText(R.string.text1_button);
                    ListView mailListView = (ListView) rootView.findViewById(R.id.list_mail);
                    List<ListMail> data = mails(1);
                    final MailAdapter adapter = new MailAdapter(getActivity(), R.layout.mail_item, data);
                    mailListView.setAdapter(adapter);

                    mailListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Utils.UpdateLT(nickJS, passwordJS);
                            ListMail currentMail = adapter.getItem(position);
                            int idMail = currentMail.getIdMail();
                            String nickSender = currentMail.getNickSender();
                            // A long press on a received row targets the "Messaggi" table with
                            // type 1, which picks the received wording in the dialog.
                            showDeleteConfirmationDialog(idMail, nickSender, "Messaggi", 1);
                            return true;
                        }
                    });

                    mailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Utils.UpdateLT(nickJS, passwordJS);
                            ListMail currentMail = adapter.getItem(position);
                            int idMail = currentMail.getIdMail();
                            Intent i = new Intent(getContext(), ViewMailActivity.class);
                            i.putExtra("ID", idMail);
                            i.putExtra("mSent", 0);

                            // Send the intent to launch a new activity
                            if (idMail != 0) {
                                startActivity(i);
                            }

                        }
                    });

                }
            }
        });


// Find ListView to populate
        ListView mailListView = (ListView) rootView.findViewById(R.id.list_mail);
// Construct the data source
        List<ListMail> data;
        // The initial list follows the saved preference, so the sent view survives leaving and
        // re-entering the screen; the title and button text are set to match.
        if (sent != null) {
            data = mails(2);
            title.setText(R.string.text1_button);
            button.setText(R.string.text2_button);
        } else {
            data = mails(1);
        }

// Create the adapter to convert the array to views
        final MailAdapter adapter = new MailAdapter(getActivity(), R.layout.mail_item, data);
// Attach the adapter to a ListView
        mailListView.setAdapter(adapter);

        mailListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                Utils.UpdateLT(nickJS, passwordJS);
                // The preference is reread at press time rather than taken from the value captured
                // when the view was built.
                SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String sent = settings.getString(PREF_SENT, null);
                ListMail currentMail = adapter.getItem(position);
                int idMail = currentMail.getIdMail();
                String nickSender = currentMail.getNickSender();
                String table;
                int type;
                // Example: with "ifSent" stored as "1", table is "Messaggi_inviati" and type is 2;
                // with the key absent, they are "Messaggi" and 1.
                if (sent != null) {
                    table = "Messaggi_inviati";
                    type = 2;
                } else {
                    table = "Messaggi";
                    type = 1;
                }

                showDeleteConfirmationDialog(idMail, nickSender, table, type);
                return true;
            }
        });

        mailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Utils.UpdateLT(nickJS, passwordJS);
                SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String sent = settings.getString(PREF_SENT, null);
                int mailSent = 0;
                // mailSent mirrors the same preference: 1 when the sent list is selected,
                // otherwise 0.
                if (sent != null)
                    mailSent = 1;
                ListMail currentMail = adapter.getItem(position);
                int idMail = currentMail.getIdMail();
                Intent i = new Intent(getContext(), ViewMailActivity.class);
                i.putExtra("ID", idMail);
                i.putExtra("mSent", mailSent);

                // Send the intent to launch a new activity
                if (idMail != 0) {
                    startActivity(i);
                }

            }
        });

        ProgressBar loadingIndicator = (ProgressBar) rootView.findViewById(R.id.loading_indicator_messages);
        // Lists are loaded synchronously above, so by this point loading is over and the indicator
        // is hidden at once.
        loadingIndicator.setVisibility(View.GONE);


        return rootView;
    }

    /**
     * Fetches list type 1 or 2 for the stored credentials and returns it as ListMail objects in
     * server order. The credentials are URI-encoded into the query, and the call blocks on get().
     * Any interruption, task failure or JSON error is logged, and the rows parsed up to that point
     * are returned, so the result may be empty but is never null.
     */
    private List<ListMail> mails(int type) {
// Construct the data source
        List<ListMail> mailData = new LinkedList<ListMail>();
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String nickJS = settings.getString(PREF_USERNAME, null);
        String passwordJS = settings.getString(PREF_PASSWORD, null);
        String mailtable = "https://www.dating-app.example/getjson.php?pg=11&id=" + type + "&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS);

        try {
            String json = new Utils.CheckDb().execute(mailtable).get();
            // Parsiamo il JSON
            JSONObject jsonObject = new JSONObject(json);
            // The reply must be an object with a "messages" array. Each element needs ID,
            // Nick_Email, Oggetto, Data_Invio, Letto and Peperoncino, and a missing key ends the
            // loop with the rows added so far.
            JSONArray jsonArray = jsonObject.getJSONArray("messages");
            // parsing data list
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo_inside = jsonArray.getJSONObject(i);
                int idMail = jo_inside.getInt("ID");
                String nickSender = jo_inside.getString("Nick_Email");
                String object = jo_inside.getString("Oggetto");
                String sendDate = jo_inside.getString("Data_Invio");
                String readIt = jo_inside.getString("Letto");
                int rose = jo_inside.getInt("Peperoncino");
                // In the sent list a rose is shown as "sent"
                if (rose == 1 && type == 2) {
                    // Value 2 makes MailAdapter show rose_sent; in the received list 1 stays as it
                    // is and shows rose_received.
                    rose = 2;
                }
                // Add data data in the list
                mailData.add(new ListMail(idMail, nickSender, object, sendDate, readIt, rose));
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mailData;
    }

    /**
     * Asks the user to confirm deleting one message. mailType 1 picks the received wording and any
     * other value the sent wording, followed by the sender's nick and " ?". tabella is sent to the
     * server as the table to delete from.
     */
    private void showDeleteConfirmationDialog(final int idMail, final String nickSender, final String tabella, final int mailType) {

        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the positive and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String nickJS = settings.getString(PREF_USERNAME, null);
        final String passwordJS = settings.getString(PREF_PASSWORD, null);
        String dialogMsg;

        if (mailType == 1)
            dialogMsg = getResources().getString(R.string.delete_msg_dialog_msg) + " " + nickSender + " ?";
        else
            dialogMsg = getResources().getString(R.string.delete_msg_dialog_msg_sent) + " " + nickSender + " ?";

        builder.setMessage(dialogMsg);
        builder.setPositiveButton(R.string.confirm_delete_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String deleteMailUrl = "https://www.dating-app.example/getjson.php?pg=11&id=3&idmsg=" + idMail + "&tab=" + tabella + "&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS);
                // The delete request is started without waiting for its result; only the fragment
                // rebuild and the counter refresh follow it.
                new Utils.CheckDb().execute(deleteMailUrl);
                // Detaching and reattaching the same fragment destroys and recreates its view,
                // which runs onCreateView again and so reloads the list.
                getFragmentManager().beginTransaction()
                        .detach(MailFragment.this)
                        .attach(MailFragment.this)
                        .commit();
                // LIMIT_MESSAGES is sent as the ls parameter along with the credentials;
                // readMessage then updates the navigation title from the reply.
                String jsonMessaggi = "https://www.dating-app.example/getjson.php?pg=8&id=2&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS) + "&ls=" + LIMIT_MESSAGES;
                new readMessage().execute(jsonMessaggi);


            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked the "Cancel" button, so dismiss the dialog
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Create and show the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Downloads text off the main thread, then on the main thread uses the "Result" count to
     * retitle the mail entry in the activity's navigation drawer.
     */
    public class readMessage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return Utils.DownloadText(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Returns early when the fragment is no longer attached, since the activity's views
            // and resources are needed below.
            if (getActivity() == null) return;
            try {
                JSONObject jsonObject = new JSONObject(result);

                int numMessages = jsonObject.getInt("Result");

                NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_mail);

                // Example: with LIMIT_MESSAGES 50, a count of 12 gives the unread title with "( 12
                // )", a count of 50 or more gives the too-many title, and 0 or less restores the
                // plain title. With LIMIT_MESSAGES 0, any positive count takes the too-many text.
                if (numMessages > 0) {
                    if (numMessages >= LIMIT_MESSAGES) {
                        item.setTitle(getResources().getString(R.string.nav_menu_too_much_mail) + " (" + numMessages + ")");
                    } else {
                        item.setTitle(getResources().getString(R.string.nav_menu_mail_unread) + "\t ( " + numMessages + " )");
                    }
                }else
                    item.setTitle(getResources().getString(R.string.nav_menu_mail));
            } catch (JSONException e) {
                // A reply that is not valid JSON leaves the title unchanged.
                e.printStackTrace();
            }
        }
    }



}
