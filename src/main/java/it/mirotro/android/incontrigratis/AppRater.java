/*
 * Counts app launches in the apprater preferences and, from the second launch on, offers a rating
 * dialog until the user accepts or declines. Accepting also reports to the server with the stored
 * credentials and opens the store listing. The neutral button only closes the dialog, so the
 * prompt returns on a later launch.
 */
package it.mirotro.android.incontrigratis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

@SuppressWarnings("ALL")
public class AppRater {

    private final static String APP_TITLE = "A Volte Succede";
    private final static String APP_NAME = "it.mirotro.android.incontrigratis";

    /**
     * The count is checked after it is incremented, so with a value of 2 the dialog first shows on
     * the second launch.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 2;
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the positive or the negative button has set this flag, nothing is counted or shown
        // again.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // A value of 0 means no first launch has been recorded yet, so the current time is
            // stored.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                // The same editor is handed to the dialog, so the button handlers can set
                // dontshowagain on it after this method has applied the count.
                showRateDialog(mContext, editor);
            }
        editor.apply();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.titleDialog);
            builder.setMessage(R.string.textDialog);
            builder.setPositiveButton(R.string.positiveButton,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    String nick = settings.getString(PREF_USERNAME, null);
                    String password = settings.getString(PREF_PASSWORD, null);
                    String query="https://www.app-server.example/getjson.php?pg=13&id=3&nk="+Uri.encode(nick)+"&pd="+Uri.encode(password);
                    // The result is not awaited with get(), so the store page opens without
                    // waiting for the server.
                    new Utils.CheckDb().execute(query);
                    // Opens the store page through the market scheme for this package name.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_NAME)));
                }
            });

            builder.setNegativeButton(R.string.negativeButton,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                if (editor != null) {
                                    editor.putBoolean("dontshowagain", true);
                                    editor.commit();
                                }
                                dialog.dismiss();
                            }
                        }
                    });

            // The neutral button only dismisses and never sets dontshowagain, so the dialog
            // returns on the next launch because the count stays at or above the threshold.
            builder.setNeutralButton(R.string.neutralButton,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
    }
}
