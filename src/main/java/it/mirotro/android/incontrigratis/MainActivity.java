/*
 * Entry screen that decides where a launch goes. A stored connection flag sends the user straight
 * to IntroActivity. Otherwise it checks the network, asks the server for a status code and, unless
 * that code is 1, shows the intro tabs in a ViewPager. The status kept in mPingDb also decides
 * whether the options menu, whose items open recovery, terms, no-registration and sign-up screens,
 * is shown at all.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_CONNECT = "isConnect";
    /**
     * Server status from the startup check; it is also 0 when the check fails or cannot run, and
     * only 0 enables the options menu.
     */
    int mPingDb = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        boolean check = false;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String connect = settings.getString(PREF_CONNECT, null);
        // Any stored value counts; finish() plus return skip the ad setup and the connection check
        // entirely.
        if (connect != null) {
            Intent i = new Intent(this, IntroActivity.class);
            startActivity(i);
            finish();
            return;
        }

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Rilevo lo stato della connessione internet
        ImageView noConnection = (ImageView) findViewById(R.id.img_no_connection);
        TextView introText = (TextView) findViewById(R.id.empty_view);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, so the null check comes
        // first.
        if (activeNetwork != null && activeNetwork.isConnected()) {

            try {
                // get() blocks until the reply arrives, so mPingDb is set before the layout is
                // configured; errors are logged and leave it at 0.
                String json = new Utils.CheckDb().execute("https://www.dating-app.example/getjson.php?pg=0&ver=1").get();                // Parsiamo il JSON
                JSONObject jsonObject = new JSONObject(json);
                mPingDb = jsonObject.getInt("Error");
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Code 1 opens ErrorDbActivity and leaves check false, so the pager stays empty; every
            // other code, including 2 and 3, which also show a toast, sets up the tabs.
            if (mPingDb == 1) {
                Intent errorDb = new Intent(this, ErrorDbActivity.class);
                startActivity(errorDb);
            } else {
                check = true;
            }
            if (mPingDb == 2) {
                Toast.makeText(this, R.string.app_no_update, Toast.LENGTH_LONG).show();
            }
            if (mPingDb == 3) {
                Toast.makeText(this, R.string.app_obsolete, Toast.LENGTH_LONG).show();
            }
            if (check) {
                noConnection.setVisibility(View.GONE);
                introText.setVisibility(View.GONE);
                IntroAdapter adapter = new IntroAdapter(this, getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);
            }
        } else {
            // Offline, the placeholder views stay visible and show the logo and the no-connection
            // text instead of the pager.
            noConnection.setImageResource(R.drawable.logo);
            introText.setText(R.string.no_connection);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Example: status 2 shows the tabs and a toast but no menu, because the menu needs
            // both a live connection and mPingDb 0. Returning true still lets the possibly empty
            // menu be displayed.
            if (mPingDb == 0) {
                getMenuInflater().inflate(R.menu.menu_main, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.data_recovery:
                Intent dataRecovery = new Intent(this, DataRecoveryActivity.class);
                startActivity(dataRecovery);
                return true;
            case R.id.conditions_of_use:
                Intent conditions = new Intent(this, ConditionsActivity.class);
                startActivity(conditions);
                return true;
            case R.id.no_registration:
                Intent noRegistration = new Intent(this, NoRegistrationActivity.class);
                startActivity(noRegistration);
                return true;
            case R.id.action_sign_up:
                Intent sign_up = new Intent(this, RecorderActivity.class);
                startActivity(sign_up);
                return true;
            // Both sign-up items open RecorderActivity.
            case R.id.action_sign_up2:
                Intent sign_up2 = new Intent(this, RecorderActivity.class);
                startActivity(sign_up2);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the user to the home screen instead of calling super, so Back does not finish this
     * activity.
     */
    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }
}
