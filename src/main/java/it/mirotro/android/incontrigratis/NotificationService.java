/*
 * Runs the same timed polling as the chat service against a different server request, showing each
 * returned message as a notification that opens MainActivity. The Timer ticks are posted to the
 * main-thread Handler, and each tick starts a notifyList download using the stored credentials.
 * onPostExecute counts the '-'-separated messages and asks the server for a state. State 0 shows
 * the messages. Any other state sends one separate request instead, and only when at least one
 * message arrived. Each shown notification also sends its text back to the server.
 */
package it.mirotro.android.incontrigratis;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public  class NotificationService extends Service {


    Timer timer;
    TimerTask timerTask;
    /**
     * With 5 the task fires every 5000 ms after an initial 5000 ms delay.
     */
    int intervalSecs = 5;
    /**
     * Bound to the main thread, where AsyncTask.execute is called on each tick.
     */
    final Handler handler = new Handler();


    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME= "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_CONNECT = "isConnect";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTimer();
        // The system restarts the service after killing it and calls this method again, so the
        // timer comes back.
        return START_STICKY;
    }


    public void onCreate() {}

    @Override
    public void onDestroy() {
        stoptimertask();
        super.onDestroy();

    }


    public void startTimer() {
        // Without this, each extra start command would add another concurrent timer.
        stoptimertask();
        timer = new Timer();
        // Builds a fresh TimerTask, since a cancelled or used task cannot be scheduled on the new
        // Timer.
        initializeTimerTask();
        timer.schedule(timerTask, 5000, intervalSecs * 1000);

    }

    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        String username = settings.getString(PREF_USERNAME,null);
                        String password = settings.getString(PREF_PASSWORD,null);


                        // Logged on every tick, that is every intervalSecs seconds.
                        Log.e("NOTIFY::::","Verify new notifications");


                        new notifyList().execute("https://www.chatsite.example/getjson.php?pg=1&id=5&nk="+Uri.encode(username)+"&pd="+Uri.encode(password));

                    }
                });
            }
        };
    }

     /**
      * Builds and posts a notification under notifyId; one posted with the same id replaces the
      * earlier one.
      */
     void showNotification(String titolo, String msg, int notifyId) {


        NotificationCompat.Builder builder;
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0; re-creating the "default" channel on each call
        // leaves an existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel nc = new NotificationChannel("default", "Mirotro", NotificationManager.IMPORTANCE_HIGH);
            nc.setDescription("Notifiche di Mirotro");
            nManager.createNotificationChannel(nc);

        }


            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder = new NotificationCompat.Builder(getApplicationContext(), "default")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(titolo)
                    .setContentText(msg)
                    .setSound(soundUri)
                    .setAutoCancel(true);

            Intent onClickIntent = new Intent(getApplicationContext(), MainActivity.class);
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String username = settings.getString(PREF_USERNAME,null);
            String password = settings.getString(PREF_PASSWORD,null);

            // Sends the message text to the server each time a notification is built; the reply is
            // not read.
            new Utils.CheckDb().execute("https://www.chatsite.example/getjson.php?pg=1&id=6&nk="+Uri.encode(username)+"&pd="+Uri.encode(password)+"&tt="+Uri.encode(msg));


        // All notifications share request code 0, and FLAG_ONE_SHOT lets the PendingIntent be sent
        // only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    onClickIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(contentIntent);



        Notification notifiche = builder.build();

        nManager.notify(notifyId, notifiche);


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }



    /**
     * The download runs on a background thread and onPostExecute runs on the main thread.
     */
    private class notifyList extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... params) {
            return Utils.DownloadText(params[0]);

        }
        @Override
        protected void onPostExecute(String result) {

            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String username = settings.getString(PREF_USERNAME,null);
            String password = settings.getString(PREF_PASSWORD,null);

            // messages are separated by '-', the part before the first one is skipped
            int messageCount = (result.length() - result.replaceAll("-", "").length());

           // "a-m1-m2" gives count 2 and elements ["a","m1","m2"], so m1 and m2 become
           // notifications 1 and 2.
           String[] ArrayMessaggi = result.split("-");

           // Kept at 0 when the state request throws or returns unparsable JSON, which leads to
           // the notifying branch.
           int state=0;

           JSONObject obj;

            try {
                // get() waits on the main thread for this state request to finish.
                obj = new JSONObject(new Utils.CheckDb().execute("https://www.chatsite.example/getjson.php?pg=8&id=4&nk="+Uri.encode(username)+"&pd="+Uri.encode(password)).get());

                state = obj.getInt("Result");



            } catch (InterruptedException | ExecutionException | JSONException e) {
                e.printStackTrace();
            }

            if(state==0){

                    // Index 0 is the text before the first '-'. The length check covers trailing
                    // dashes, which split drops.
                    for (int i = 1; i <= messageCount && i < ArrayMessaggi.length; i++) {
                        showNotification("Mirotro", ArrayMessaggi[i], i);
                    }

                }
                else{


                // An empty result has no '-' and a count of 0, so no request is sent.
                if(messageCount>0) {
                    new Utils.CheckDb().execute("https://www.chatsite.example/getjson.php?pg=1&id=7&nk=" + Uri.encode(username) + "&pd=" + Uri.encode(password));

                }

            }


        }
    }

}
