/*
 * Collects a new member's sign-up details, checks them on the device and sends them to the remote
 * getjson.php endpoint as query parameters, then shows the server's numeric result in a snackbar.
 * onCreate fixes a timestamp and a random check value for this activity instance. The lifecycle
 * callbacks send both in background pings, and the sign-up request carries the same check value.
 * The birth date starts eighteen years before today and can be changed with a date picker, whose
 * listener writes back to the shared year, month and day fields that signUp later reads.
 */
package it.mirotro.android.incontrigratis;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate after the click listener is registered; the dialog reads it only when
     * the date view is tapped, and by then it is set.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    private TextView mDisplayDate;
    /**
     * Seconds since the epoch, set once in onCreate and sent with each lifecycle ping.
     */
    String ts = null;
    /**
     * Random number in 1000..9999999 as text, shared by the pings and the sign-up request so both
     * carry the same value.
     */
    String checkString = null;

    /**
     * Holds the moment the activity object was built; the date dialog moves it back eighteen years
     * and then restores it.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * The default birth date is today minus eighteen years. month is stored 1-based because
     * Calendar.MONTH is 0-based, so in March month is 3. These defaults are sent if the user never
     * opens the picker.
     */
    int year  = cal.get(Calendar.YEAR) - 18;
    int month = cal.get(Calendar.MONTH) + 1;
    int day   = cal.get(Calendar.DAY_OF_MONTH);
    /**
     * Display form day/month/year without zero padding, e.g. day 7 and month 3 give 7/3/ followed
     * by the year; the picker listener overwrites it.
     */
    String date = day + "/" + month + "/" + year;

    /**
     * Kept as fields so SendMessage can put them in front of the server's 'already present'
     * messages.
     */
    String nick = null;
    String email = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);

        // Integer division drops the milliseconds, e.g. 1700000123456 ms gives 1700000123.
        ts = String.valueOf(System.currentTimeMillis() / 1000L);
        Random generator = new SecureRandom();
        // nextInt(9999000) yields 0..9998999, so adding 1000 gives 1000..9999999, never fewer than
        // four digits.
        checkString = String.valueOf(generator.nextInt(9999000) + 1000);

        mDisplayDate = (TextView) findViewById(R.id.tvDate);

        mDisplayDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // month is kept 1-based, the dialog expects it 0-based
                DatePickerDialog dialog = new DatePickerDialog(
                        RecorderActivity.this,
                        android.app.AlertDialog.THEME_HOLO_LIGHT,
                        mDateSetListener,
                    year, month - 1, day);

                // Moves the shared calendar back eighteen years so that the picker's maximum is
                // the latest birth date at least eighteen years ago.
                cal.add(Calendar.YEAR, -18);
                long maxDate = cal.getTimeInMillis();

                dialog.getDatePicker().setMaxDate(maxDate);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(RecorderActivity.this, R.color.background)));
                dialog.show();
                // Restores the calendar so repeated taps do not keep pushing the maximum date
                // further back.
                cal.add(Calendar.YEAR, 18);
            }
        });
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker reports months 0-based; converting here keeps the fields in the same
                // 1-based form as their defaults.
                month = month + 1;
                date = day + "/" + month + "/" + year;
                mDisplayDate.setText(date);
                // Qualified with RecorderActivity.this because the parameters shadow the fields;
                // signUp reads these fields to build the birth value.
                RecorderActivity.this.day = day;
                RecorderActivity.this.month = month;
                RecorderActivity.this.year = year;
            }
        };
  }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_singup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both conditions items open the same screen; any other id goes to the superclass so the
        // framework can handle it.
        switch (item.getItemId()) {
            case R.id.conditions_icon:
                startActivity(new Intent(this, ConditionsActivity.class));
                return true;

            case R.id.conditions_of_use:
                startActivity(new Intent(this, ConditionsActivity.class));
                return true;

            case R.id.data_recovery:
                startActivity(new Intent(this, DataRecoveryActivity.class));
                return true;

            case R.id.no_registration:
                startActivity(new Intent(this, NoRegistrationActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Background ping with id=1, the timestamp and the check value; the reply is dropped
        // because sendCheck has no onPostExecute.
        new sendCheck().execute("https://www.dating-service.example/getjson.php?pg=6&id=1&t=" + ts + "&c=" + checkString);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends the id=2 ping each time the activity leaves the foreground; onDestroy sends the
        // same request again, so a finishing activity issues it twice.
        new sendCheck().execute("https://www.dating-service.example/getjson.php?pg=6&id=2&t=" + ts + "&c=" + checkString);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new sendCheck().execute("https://www.dating-service.example/getjson.php?pg=6&id=2&t=" + ts + "&c=" + checkString);
    }

    /**
     * Checks the nick, the password, matching emails, gender and the confirmation box in that
     * order, and submits only if no check failed. A check after the first shows its snackbar only
     * when no earlier check has failed; the email comparison is the exception.
     */
    public void signUp(View view) {
        boolean error = false;
        EditText nick_signUp = (EditText) findViewById(R.id.nick_signUp);
        nick = nick_signUp.getText().toString();
        nick = nick.trim();
        // Length is measured after trimming, so "  ab " counts as 2 and is rejected.
        if (nick.length() < 3) {
            Snackbar.make(findViewById(android.R.id.content), R.string.checkNickLong, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            error = true;
        }
        if (!Utils.characters(nick)) {
            if (!error) {
                Snackbar.make(findViewById(android.R.id.content), R.string.checkNickCharacter, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                error = true;
            }
        }
        // Runs after trimming, so it catches only inner spaces, such as "ab cd".
        if (nick.contains(" ")) {
            if (!error) {
                Snackbar.make(findViewById(android.R.id.content), R.string.checkNickSpace, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                error = true;
            }
        }
        EditText password_signUp = (EditText) findViewById(R.id.password_signUp);
        String password = password_signUp.getText().toString();
        password = password.trim();
        if (password.length() < 5) {
            if (!error) {
                Snackbar.make(findViewById(android.R.id.content), R.string.checkPwdLong, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                error = true;
            }
        }
        if (!Utils.characters(password)) {
            if (!error) {
                Snackbar.make(findViewById(android.R.id.content), R.string.checkPwdCharacter, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                error = true;
            }
        }
        EditText email_signUp = (EditText) findViewById(R.id.email_signUp);
        email = email_signUp.getText().toString();
        email = email.trim();
        EditText confirmEmail_signUp = (EditText) findViewById(R.id.confirmEmail_signUp);
        String confirmEmail = confirmEmail_signUp.getText().toString();
        confirmEmail = confirmEmail.trim();
        // This check has no '!error' guard: a mismatch shows its snackbar even when an earlier
        // check already failed, and it then suppresses every later message.
        if (!email.equals(confirmEmail)) {
            Snackbar.make(findViewById(android.R.id.content), R.string.compareEmail, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            error = true;
        }
        RadioButton man = (RadioButton) findViewById(R.id.gender_man);
        boolean isMan = man.isChecked();
        RadioButton woman = (RadioButton) findViewById(R.id.gender_woman);
        boolean isWoman = woman.isChecked();
        if ((!isMan) && (!isWoman)) {
            if (!error) {
                Snackbar.make(findViewById(android.R.id.content), R.string.noGender, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                error = true;
            }
        }
        // Stays null only when neither button is checked, which the check above already counts as
        // an error; if both were checked, the later assignment wins.
        String gender = null;
        if (isMan) {
            gender = "Maschio";
        }
        if (isWoman) {
            gender = "Femmina";
        }
        CheckBox confirmSignUp = (CheckBox) findViewById(R.id.confirmSignUp);
        boolean isChecked = confirmSignUp.isChecked();
        if (!isChecked) {
            if (!error) {
                Snackbar.make(findViewById(android.R.id.content), R.string.noConfirm, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                error = true;
            }
        }
        if (!error) {
            // Built as year-month-day without zero padding, e.g. month 3 and day 7 end in -3-7.
            String birth = year + "-" + month + "-" + day;
            // Nick, password and email go through Uri.encode. Birth and gender are appended as
            // they are, since they hold only digits and hyphens or one of two fixed words.
            new SendMessage().execute("https://www.dating-service.example/getjson.php?pg=6&id=3&check="
                    + checkString + "&nick=" + Uri.encode(nick) + "&pwd=" + Uri.encode(password) + "&email="
                    + Uri.encode(email) + "&birth=" + birth + "&gender=" + gender);
        }
    }

    /**
     * Runs the sign-up request off the UI thread, then in onPostExecute maps the server's integer
     * Result to a snackbar on the UI thread.
     */
    private class SendMessage extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            return Utils.DownloadText(urls[0]);
        }
        protected void onPostExecute(String feed) {
            try {
                JSONObject jObject = new JSONObject(feed);
                // getInt throws JSONException if Result is missing or not numeric, which leads to
                // the catch below; a value outside 0..7 matches no branch and shows nothing.
                int result = jObject.getInt("Result");
                if (result == 0) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_email_sent,
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                if (result == 1) {
                    Snackbar.make(findViewById(android.R.id.content), " ",
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                if (result == 2) {
                    String alreadyPresent = getResources().getString(R.string.snackbar_nick_already_present);
                    // Puts the submitted nick in front of the localized text with no separator, so
                    // the resource string must read as a continuation of the nick.
                    String alreadyPresentComplete  = nick + alreadyPresent;
                    Snackbar.make(findViewById(android.R.id.content), alreadyPresentComplete,
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                if (result == 3) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_no_valid_email,
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                if (result == 4) {
                    String alreadyPresent = getResources().getString(R.string.snackbar_email_already_present);
                    String alreadyPresentComplete  = email + alreadyPresent;
                    Snackbar.make(findViewById(android.R.id.content), alreadyPresentComplete,
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                if (result == 5) {
                    String alreadyPresentToday = getResources().getString(R.string.snackbar_email_already_present_today);
                    String alreadyPresentCompleteToday  = email + alreadyPresentToday;
                    Snackbar.make(findViewById(android.R.id.content), alreadyPresentCompleteToday,
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                if (result == 6) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_session_problem,
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                if (result == 7) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.snackbar_nick_icons,
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON or has no Result falls back to a generic failure
                // message.
                e.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), R.string.db_dont_work,
                        Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        }
    }

    /**
     * Background request whose reply is discarded; it is used only for the lifecycle pings.
     */
    private class sendCheck extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            return Utils.DownloadText(urls[0]);
        }
    }
}
