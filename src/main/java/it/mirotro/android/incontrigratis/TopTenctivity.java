/*
 * Shows the stored user's score and ranking from the server. viewScore fetches score, position,
 * ranks and a timestamp with a waiting request. When the score is positive it switches the layout
 * to the detailed view and runs a countdown that ends one day after that timestamp. viewButton
 * uses the same timestamp to show the play button once an hour has passed. Both run from onCreate;
 * viewScore runs again on restart and after play is pressed, and it cancels mTimer before starting
 * another countdown, as onStop does.
 */
package it.mirotro.android.incontrigratis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class TopTenctivity extends AppCompatActivity {

    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    /**
     * Set only from the server's ScoreInt. It is 0 before any successful lookup and keeps its last
     * value when a lookup fails; it decides both the menu and the detailed view.
     */
    int mScore = 0;
    /**
     * The running countdown, if any; viewScore cancels it before starting another, and onStop
     * cancels it too.
     */
    CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_tenctivity);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String nickJS = settings.getString(PREF_USERNAME, null);
        final String passwordJS = settings.getString(PREF_PASSWORD, null);

        viewScore();
        viewButton();

        AppRater.app_launched(this);

        // Azione bottone entra nel TopTen
        Button playTopTen = (Button) findViewById(R.id.top_ten_button);
        playTopTen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Utils.UpdateLT(nickJS, passwordJS);
                //manage punteggio, inserimento posizioni
                String urlAbilita = "https://www.dating-site.example/getjson.php?pg=13&id=2&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS);
                // This request is started without get(), so the handler does not wait for it, and
                // the screen switches to the wait label straight away.
                new Utils.CheckDb().execute(urlAbilita);


                TextView buttonWait = (TextView) findViewById(R.id.wait_button);
                buttonWait.setVisibility(View.VISIBLE);
                Button buttonPlay = (Button) findViewById(R.id.top_ten_button);
                buttonPlay.setVisibility(View.GONE);

                // viewScore makes its own waiting lookup right after.
                viewScore();

            }
        });

    }

    /**
     * Cancelling here stops ticks while the screen is hidden; onRestart calls viewScore, which
     * starts a fresh countdown from the server's timestamp.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        viewScore();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // When mScore is 0, nothing is inflated but true is still returned, so the menu stays
        // empty; viewScore has already set mScore in onCreate.
        if(mScore != 0) {
            getMenuInflater().inflate(R.menu.menu_top_ten, menu);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem menuItem){

        int itemId = menuItem.getItemId();
        if (itemId == R.id.instruction_icon) {
            startActivity(new Intent(this, InstructionTopTenActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Shows the play button and hides the wait label once more than an hour has passed since the
     * server's TimeLeft timestamp; otherwise it leaves both as the layout or earlier code set
     * them.
     */
    @SuppressLint("ResourceType")
    private void viewButton() {

        Button playTopTen = (Button) findViewById(R.id.top_ten_button);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String nickJS = settings.getString(PREF_USERNAME, null);
        String passwordJS = settings.getString(PREF_PASSWORD, null);

        // Seconds since the epoch, the unit TimeLeft is compared in.
        Long time = System.currentTimeMillis() / 1000;


        int TimeLeft = 0;
        String urlCheck = "https://www.dating-site.example/getjson.php?pg=13&id=1&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS);
        try {
            String ResultJSString = new Utils.CheckDb().execute(urlCheck).get();

            JSONObject ResultJSON = new JSONObject(ResultJSString);
            TimeLeft = ResultJSON.getInt("TimeLeft");

        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }

        // One hour is added before comparing. With TimeLeft 1000 and now 5000, 4600 < 5000, so the
        // button shows. If the lookup failed, TimeLeft is 0, and 3600 is below any current time,
        // so the button shows too.
        TimeLeft = TimeLeft + 3600;


        if (TimeLeft < time) {

            TextView buttonWait = (TextView) findViewById(R.id.wait_button);
            buttonWait.setVisibility(View.GONE);
            playTopTen.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fills the score line in all cases. When mScore is positive, it also hides the intro
     * sentences and small star, enlarges the score, and shows the big star, the position, the
     * ranking table and the countdown. Values not read from the reply keep their defaults, so a
     * failed lookup shows a score of "0".
     */
    @SuppressLint("ResourceType")
    private void viewScore() {


        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String nickJS = settings.getString(PREF_USERNAME, null);
        String passwordJS = settings.getString(PREF_PASSWORD, null);

        String Score = "0";
        String NumberPosition = null;
        int TimeLeft = 0;
        String GenderPlayer = null;
        String GenderRank = null;
        String GeneralRank = null;
        String UpperGeneral = null;
        String UpperGeneralGender = null;

        String urlCheck = "https://www.dating-site.example/getjson.php?pg=13&id=1&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS);

        try {
            String ResultJSString = new Utils.CheckDb().execute(urlCheck).get();

            JSONObject ResultJSON = new JSONObject(ResultJSString);
            Score = ResultJSON.getString("Score");
            mScore = ResultJSON.getInt("ScoreInt");
            NumberPosition = ResultJSON.getString("NumberPosition");
            GenderPlayer = ResultJSON.getString("GenderPlayer");
            GenderRank = ResultJSON.getString("GenderRank");
            GeneralRank = ResultJSON.getString("GeneralRank");
            UpperGeneral = ResultJSON.getString("UpperGeneral");
            UpperGeneralGender = ResultJSON.getString("UpperGeneralGender");
            TimeLeft = ResultJSON.getInt("TimeLeft");


        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }


        TextView contentTV = (TextView) findViewById(R.id.scoreUserTopTen);
        String scoreUser = getBaseContext().getString(R.string.scoreHeaderProfile);
        contentTV.setText(scoreUser + Score);

        // This branch expects the reply to also carry the gender, rank and position fields read
        // above.
        if (mScore > 0) {

            TextView sentenceUserTopTen02 = (TextView) findViewById(R.id.sentence02);
            sentenceUserTopTen02.setVisibility(View.GONE);
            TextView sentenceUserTopTen03 = (TextView) findViewById(R.id.sentence03);
            sentenceUserTopTen03.setVisibility(View.GONE);
            TextView sentenceUserTopTen04 = (TextView) findViewById(R.id.sentence04);
            sentenceUserTopTen04.setVisibility(View.GONE);
            TextView sentenceUserTopTen05 = (TextView) findViewById(R.id.sentence05);
            sentenceUserTopTen05.setVisibility(View.GONE);
            TextView sentenceUserTopTen06 = (TextView) findViewById(R.id.sentence06);
            sentenceUserTopTen06.setVisibility(View.GONE);
            TextView sentenceUserTopTen07 = (TextView) findViewById(R.id.sentence07);
            sentenceUserTopTen07.setVisibility(View.GONE);
            ImageView scoreStar = (ImageView) findViewById(R.id.scoreStar);
            scoreStar.setVisibility(View.GONE);
            contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            ImageView scoreStarBig = (ImageView) findViewById(R.id.scoreStarBig);
            scoreStarBig.setVisibility(View.VISIBLE);

            TextView contentNP = (TextView) findViewById(R.id.NumberPositionTopTen);
            String numberPosition = getBaseContext().getString(R.string.number_positions);
            contentNP.setText(numberPosition + NumberPosition);
            contentNP.setVisibility(View.VISIBLE);

            RelativeLayout layoutSummaryResult = (RelativeLayout) findViewById(R.id.summary_table);
            layoutSummaryResult.setVisibility(View.VISIBLE);

            TextView mPlayerGender = (TextView) findViewById(R.id.table_gender);
            // Gender values other than "Maschio" or "Femmina" leave the layout's text unchanged.
            if (GenderPlayer.equals("Maschio")) {
                mPlayerGender.setText(R.string.men_correct);
            }
            if (GenderPlayer.equals("Femmina")) {
                mPlayerGender.setText(R.string.women_correct);
            }

            TextView mGenderRank = (TextView) findViewById(R.id.total_gender);
            // The degree sign turns a rank such as 3 into "3°".
            GenderRank = GenderRank + "°";
            mGenderRank.setText(GenderRank);

            TextView mGeneralRank = (TextView) findViewById(R.id.total_ranking);
            GeneralRank = GeneralRank + "°";
            mGeneralRank.setText(GeneralRank);

            TextView mUpperGeneral = (TextView) findViewById(R.id.general_upper);
            UpperGeneral = UpperGeneral + " " + getString(R.string.tail_score);
            mUpperGeneral.setText(UpperGeneral);

            TextView mUpperGeneralGender = (TextView) findViewById(R.id.general_upper_gender);
            // "Femmina" picks the woman label and "Maschio" the man label; any other value yields
            // null, which clears the text.
            String upperGeneralMale = UpperGeneralGender.equals("Maschio") ? "( " + getBaseContext().getString(R.string.man) + " )" : null;
            UpperGeneralGender = UpperGeneralGender.equals("Femmina") ? "( " + getBaseContext().getString(R.string.woman) + " )" : upperGeneralMale;
            mUpperGeneralGender.setText(UpperGeneralGender);


            // Timer
            int day = 86400;//seconds
            Long currentTime = System.currentTimeMillis();
            currentTime = currentTime / 1000;
            // TimeLeft here is a timestamp in seconds. The remaining time is one day minus the
            // time since then, converted to milliseconds: a timestamp 3600 s ago gives 86400 -
            // 3600 = 82800 s, or 82800000 ms.
            TimeLeft = (day - (int) (currentTime - TimeLeft));
            TimeLeft = TimeLeft * 1000;

            final TextView textTimer = (TextView) findViewById(R.id.timeLeft);
            if (mTimer != null) {
                mTimer.cancel();
            }
            // An entry older than a day has nothing left to count down
            if (TimeLeft > 0) mTimer = new CountDownTimer(TimeLeft, 1000) {

                public void onTick(long millisUntilFinished) {

                    // Hours come straight from the milliseconds, and minutes and seconds from the
                    // remainder: 82800000 ms shows "23 : 00 : 00", and 3725000 ms shows "01 : 02 :
                    // 05".
                    long hour = (millisUntilFinished / 3600000);
                    long min = ((millisUntilFinished / 1000) % 3600) / 60;
                    long sec = ((millisUntilFinished / 1000) % 60);
                    String timeLeft = twoDigitString(hour) + " : " + twoDigitString(min) + " : " + twoDigitString(sec);
                    textTimer.setText(timeLeft);

                }

                public void onFinish() {
                    // When the day runs out, the activity closes and starts again with the same
                    // intent, so everything reloads from the server.
                    finish();
                    startActivity(getIntent());

                }

            }.start();

        }


    }

    /**
     * Pads a timer field to two digits: 0 gives "00", 7 gives "07", and 23 stays "23".
     */
    private String twoDigitString(long number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }
}
