/*
 * Runs the main signed-in screen: it hosts one of five content fragments, a navigation drawer,
 * toolbar options and banner and interstitial ads, and talks to a remote JSON endpoint. The
 * constructor fetches a message limit, and onCreate then reads the saved credentials and flags,
 * loads the score and account status while waiting on each reply, and starts an unread-mail count
 * task. Drawer and options handlers swap fragments, start other activities or launch tasks. The
 * setChat and setNotify tasks flip the Chat or Notify flag only after the server answers, then
 * rebuild the matching toolbar item and persist the flag. Most user actions also call
 * Utils.UpdateLT and may show an interstitial through showAD.
 */
package it.mirotro.android.incontrigratis;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the drawer's item listener in onCreate, so onNavigationItemSelected receives every
 * drawer tap.
 */
public class ProfileActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Reloaded after every close by the listener set in onCreate, so later showAD calls can find a
     * loaded ad.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Nick and Password come from preferences in onCreate and are URL-encoded into every request;
     * both are null when nothing was saved.
     */
    String Nick;
    String Password;
    /**
     * Chat and Notify mirror the saved preference ints; the toolbar icons, the floating button and
     * the toggle tasks all branch on whether they are 0.
     */
    int Chat;
    int Notify;
    /**
     * Assigned in onCreateOptionsMenu; setChat and setNotify need it to be set before their
     * replies arrive.
     */
    private Menu menu;
    public final static String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_ADV = "PercAdv";
    private static final String PREF_INDICATOR = "indicatorFile";
    private static final String PREF_CHAT = "chat";
    private static final String PREF_NOTIFY = "notify";
    private static final String PREF_CONNECT = "isConnect";
    /**
     * Static, so the last drawer choice outlives this instance and the next onCreate opens that
     * fragment; values 0 to 4 follow the switch in onCreate.
     */
    private static int whichFragment;
    String limitString;
    /**
     * Stays at the int default 0 when the constructor cannot read a number, and readMessage then
     * never shows the too-many text.
     */
    int LIMIT_MESSAGES;

    /**
     * Runs before onCreate and blocks on get() until the limit text returns; any listed failure is
     * printed and leaves limitString and LIMIT_MESSAGES at their defaults.
     */
    public ProfileActivity() {
        try {
            String url = "https://www.dating-app.example/getjson.php?pg=8&id=21";
            limitString = new Utils.CheckDb().execute(url).get();
            // Integer.valueOf throws NumberFormatException on a null or non-numeric reply, which
            // the catch below takes.
            LIMIT_MESSAGES = Integer.valueOf(limitString);
        } catch (InterruptedException | ExecutionException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        //Intent service
        startService(new Intent(this, NotificationService.class));
        startService(new Intent(this, NotificationChatService.class));
        // AD
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Each closed interstitial is replaced right away by a new request.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        mAdView = (AdView) findViewById(R.id.adViewProfile);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // show the last selected fragment (the list by default)
        android.support.v4.app.FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        // Restores the fragment that matches whichFragment; 0 and any unknown value both give the
        // people list.
        switch (whichFragment) {
            case 0: {
                fragmentTransaction.replace(R.id.content_profile, new ListPeopleFragment());
                break;
            }
            case 1: {
                fragmentTransaction.replace(R.id.content_profile, new MailFragment());
                break;
            }
            case 2: {
                fragmentTransaction.replace(R.id.content_profile, new VotePhotoFragment());
                break;
            }
            case 3: {
                fragmentTransaction.replace(R.id.content_profile, new SearchPeopleFragment());
                break;
            }
            case 4: {
                fragmentTransaction.replace(R.id.content_profile, new SettingFragment());
                break;
            }
            default:{
                fragmentTransaction.replace(R.id.content_profile, new ListPeopleFragment());
            }
        }
        fragmentTransaction.commit();
        //riprendo il nome e la password per le azioni
        SharedPreferences setting = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The Nick and Password read here feed the header, the requests below and every later
        // handler.
        Nick = setting.getString(PREF_USERNAME, null);
        Password = setting.getString(PREF_PASSWORD, null);
        Chat = setting.getInt(PREF_CHAT, 0);
        Notify = setting.getInt(PREF_NOTIFY, 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad check and the last-activity update run before the Chat test, so they
                // happen even when chat is refused.
                showAD();
                //Aggiorno data/ora dell'utente
                Utils.UpdateLT(Nick, Password);
                // Only a Chat value of 0 opens the chat list; any other value shows the snackbar.
                if (Chat == 0) {
                    Intent DirectList = new Intent(ProfileActivity.this, TotalChatListActivity.class);
                    startActivity(DirectList);
                } else {
                    Snackbar.make(view, R.string.snackbarNoChat, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the hamburger icon with the drawer's current open or closed state.
        toggle.syncState();
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        TextView nameUser = (TextView) header.findViewById(R.id.nameUser);
        nameUser.setText(Nick);
        // Keeps "0" when the request or JSON parsing fails, so the header always shows a number.
        String score = "0";
        try {
            String url = "https://www.dating-app.example/getjson.php?pg=13&id=1&nk=" + Uri.encode(Nick) + "&pd=" + Uri.encode(Password);
            JSONObject jsonObject = new JSONObject(new Utils.CheckDb().execute(url).get());
            score = jsonObject.getString("Score");
        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }
        TextView scoreUser = (TextView) header.findViewById(R.id.scoreUser);
        // Prefixes the score with the localized header label, e.g. label plus "42".
        score = getBaseContext().getString(R.string.scoreHeaderProfile) + score;
        scoreUser.setText(score);
        navigationView.setNavigationItemSelectedListener(this);
        // Verifico se è valida la mail
        try {
            String url = "https://www.dating-app.example/getjson.php?pg=7&id=1&nk=" + Uri.encode(Nick) + "&pd=" + Uri.encode(Password);
            String resultRead = new Utils.CheckDb().execute(url).get();
            JSONObject jsonObject = new JSONObject(resultRead);
            int IsValid = jsonObject.getInt("Conferma");
            // A Conferma value of 3 swaps the user name in the header for the no-email notice; any
            // other value leaves the header as it is.
            if (IsValid == 3) {
                TextView noMail = (TextView) header.findViewById(R.id.noMail);
                noMail.setVisibility(View.VISIBLE);
                noMail.setText(R.string.noEmail);
                nameUser.setVisibility(View.GONE);
            }
        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }
        // Runs asynchronously; its onPostExecute updates the mail entry's title in the drawer.
        readMessage read = new readMessage();
        String url = "https://www.dating-app.example/getjson.php?pg=8&id=2&nk=" + Uri.encode(Nick) + "&pd=" + Uri.encode(Password)+"&ls=" + LIMIT_MESSAGES;
        read.execute(url);
        //Aggiorno data/ora dell'utente
        Utils.UpdateLT(Nick, Password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Resources resources = getResources();
        // Item Menu.FIRST reflects Chat and Menu.FIRST+1 reflects Notify; setChat and setNotify
        // remove and re-add items under these same ids.
        if (Chat == 0) {
            menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, menuIconWithText
                    (resources.getDrawable(R.drawable.ic_menu_okchat), resources.getString(R.string.nav_menu_okchat)));
        } else {
            menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, menuIconWithText
                    (resources.getDrawable(R.drawable.ic_menu_no_chat), resources.getString(R.string.nav_menu_nochat)));
        }
        if (Notify == 0) {
            menu.add(Menu.NONE, Menu.FIRST+1, Menu.FIRST+1, menuIconWithText
                    (resources.getDrawable(R.drawable.ic_notifications_active), resources.getString(R.string.nav_menu_okNotify)));
        } else {
            menu.add(Menu.NONE, Menu.FIRST+1, Menu.FIRST+1, menuIconWithText
                    (resources.getDrawable(R.drawable.ic_notifications_off), resources.getString(R.string.nav_menu_noNotify)));
        }
        // The report item has a fixed icon and text and opens IndicateProblemsActivity.
        menu.add(Menu.NONE, Menu.FIRST+2, Menu.FIRST+2, menuIconWithText
                (resources.getDrawable(R.drawable.ic_menu_report), resources.getString(R.string.nav_menu_report)));

        // Kept so the toggle tasks can replace items after their server replies.
        this.menu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST: {
                setChat update = new setChat();
                // Sends the current Chat value; the local flag and icon change only in
                // setChat.onPostExecute once the server returns Result 0.
                String url = "https://www.dating-app.example/getjson.php?pg=8&id=1&nk=" + Uri.encode(Nick)
                        + "&pd=" + Uri.encode(Password) + "&ct=" + Chat;
                update.execute(url);
                //Aggiorno data/ora dell'utente
                Utils.UpdateLT(Nick, Password);
                showAD();
                return true;
            }
            case Menu.FIRST+1: {
                setNotify update = new setNotify();
                // Sends the current Notify value; setNotify flips it only after a Result of 0.
                String url = "https://www.dating-app.example/getjson.php?pg=8&id=3&nk=" + Uri.encode(Nick)
                        + "&pd=" + Uri.encode(Password) + "&ny=" + Notify;
                update.execute(url);
                //Aggiorno data/ora dell'utente
                Utils.UpdateLT(Nick, Password);
                showAD();
                return true;
            }
            // The report entry updates last activity and may show an ad before opening the problem
            // screen.
            case Menu.FIRST+2:
                //Aggiorno data/ora dell'utente
                Utils.UpdateLT(Nick, Password);
                showAD();
                Intent BugList = new Intent(this, IndicateProblemsActivity.class);
                startActivity(BugList);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a menu title that shows the drawable in front of the text.
     */
    private CharSequence menuIconWithText(Drawable r, String title) {

        // ImageSpan draws the drawable within its bounds, so the intrinsic size is set first.
        r.setBounds(0, 0, r.getIntrinsicWidth(), r.getIntrinsicHeight());
        // The four leading spaces give the icon a character to replace and leave a gap before the
        // title.
        SpannableString sb = new SpannableString("    " + title);
        ImageSpan imageSpan = new ImageSpan(r, ImageSpan.ALIGN_BOTTOM);
        // Covers only index 0, so the first space becomes the icon and the other three stay as
        // spacing.
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        // An open drawer is only closed; otherwise the ad check runs and the exit dialog asks for
        // confirmation.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            Utils.UpdateLT(Nick, Password);
        } else {
            showAD();
            showGoBackConfirmationDialog();
        }
    }

    /**
     * Shows an interstitial by chance, with the odds read from the saved PercAdv string.
     */
    private void showAD() {
        SharedPreferences settings;
        int currentPercAdv;
        //Faccio la gestione ADV
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String PercAdv = settings.getString(PREF_ADV, null);
        try {
            // A null or non-numeric PercAdv ends the method with no ad.
            currentPercAdv = Integer.valueOf(PercAdv);
        } catch (NumberFormatException e) {
            return; // PercAdv not read (see IntroActivity): no ad
        }
        Random rand = new Random();
        int percAdv = 1;
        // nextInt needs a positive bound; only NumberFormatException is caught above.
        int rand_int = rand.nextInt(currentPercAdv); // genero un numero tra 0 e PercAdv - 1
        // The draw must equal 1, so a PercAdv of 10 shows an ad about once in ten calls and a
        // PercAdv of 1 never does, since then the draw is always 0.
        if (rand_int == percAdv && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void showGoBackConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.goback_dialog_msg);
        // Only the positive button clears the stored credentials, in exit.
        builder.setPositiveButton(R.string.nav_menu_exit, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        });
        builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button just dismisses the dialog and the screen stays as it was.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Signs out by clearing the stored credentials and the connect flag, then starts MainActivity.
     */
    private void exit() {
        //Elimino le credenziali salvate
        SharedPreferences.Editor editor;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // With SharedPreferences.Editor, putString with null removes the key, so later reads
        // return their defaults.
        editor.putString(PREF_USERNAME, null);
        editor.putString(PREF_PASSWORD, null);
        editor.putString(PREF_CONNECT, null);
        editor.apply();
        //Torno alla MainActivity
        Intent mainActivity = new Intent(this, MainActivity.class);
        // Starts MainActivity without calling finish on this activity.
        startActivity(mainActivity);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Stays null for the top-ten and exit entries, so the fragment swap below is skipped for
        // them.
        Fragment fragment = null;
        if (id == R.id.nav_group) {
            fragment = new ListPeopleFragment();
            //Aggiorno data/ora dell'utente
            Utils.UpdateLT(Nick, Password);
            // Each fragment entry saves its index here so onCreate can restore the same fragment.
            whichFragment = 0;
            showAD();
        } else if (id == R.id.nav_mail) {
            fragment = new MailFragment();
            //Aggiorno data/ora dell'utente
            Utils.UpdateLT(Nick, Password);
            whichFragment = 1;
            showAD();
        } else if (id == R.id.nav_vote) {
            fragment = new VotePhotoFragment();
            //Azzero indicator
            SharedPreferences.Editor editor;
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = settings.edit();
            // Opening the vote screen writes "0" to the indicator preference.
            editor.putString(PREF_INDICATOR, "0");
            editor.apply();
            //Aggiorno data/ora dell'utente
            Utils.UpdateLT(Nick, Password);
            whichFragment = 2;
            showAD();
        } else if (id == R.id.nav_search) {
            fragment = new SearchPeopleFragment();
            //Aggiorno data/ora dell'utente
            Utils.UpdateLT(Nick, Password);
            whichFragment = 3;
            showAD();
        } else if (id == R.id.nav_manage) {
            fragment = new SettingFragment();
            //Aggiorno data/ora dell'utente
            Utils.UpdateLT(Nick, Password);
            whichFragment = 4;
            showAD();
        } else if (id == R.id.nav_top_ten) {
            //Aggiorno data/ora dell'utente
            Utils.UpdateLT(Nick, Password);
            // The top-ten entry opens a separate activity and calls neither showAD nor
            // whichFragment.
            Intent TopTen = new Intent(this, TopTenctivity.class);
            startActivity(TopTen);
        } else if (id == R.id.nav_exit) {
            showAD();
            showGoBackConfirmationDialog();
        }
        // Replaces whatever fragment is shown in the content area.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_profile, fragment).commit();
        }
        // The unread count is refreshed after every drawer tap, exit included.
        readMessage read = new readMessage();
        String url = "https://www.dating-app.example/getjson.php?pg=8&id=2&nk="
                + Uri.encode(Nick) + "&pd=" + Uri.encode(Password)+"&ls=" + LIMIT_MESSAGES;
        read.execute(url);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Gets the unread-message count and writes it into the drawer's mail entry title.
     */
    public class readMessage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return Utils.DownloadText(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // A reply that is null or not a JSON object with an int "Result" throws
                // JSONException, which is printed, and the title stays unchanged.
                JSONObject jsonObject = new JSONObject(result);
                int resultMess = jsonObject.getInt("Result");
                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                Menu m = navigationView.getMenu();
                MenuItem resMess = m.findItem(R.id.nav_mail);
                if (resultMess > 0) {
                    String stringMess;
                    // With LIMIT_MESSAGES 50, a count of 60 shows the too-many text plus "(60)"
                    // and a count of 12 shows the unread text plus "( 12 )"; a limit of 0 always
                    // takes the unread branch.
                    if (LIMIT_MESSAGES > 0 && resultMess >= LIMIT_MESSAGES){
                        stringMess = getResources().getString(R.string.nav_menu_too_much_mail) + " (" + resultMess + ")";
                    }
                    else {
                        stringMess = getResources().getString(R.string.nav_menu_mail_unread) + "\t ( " + resultMess + " )";
                    }
                    resMess.setTitle(stringMess);
                } else {
                    // A count of 0 or less restores the plain mail label.
                    String stringMess;
                    stringMess = getResources().getString(R.string.nav_menu_mail);
                    resMess.setTitle(stringMess);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the notification toggle request and, on a Result of 0, flips Notify, swaps the
     * Menu.FIRST+1 item, shows a toast and saves the new value.
     */
    private class setNotify extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            String stringParam = arg0[0];
            String text = Utils.DownloadText(stringParam);
            return text;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONObject jsonObject = new JSONObject(result);
                int resultNot = jsonObject.getInt("Result");
                // Any other Result leaves Notify, the menu and preferences as they were.
                if (resultNot == 0) {
                    menu.removeItem(Menu.FIRST + 1);
                    // A Notify of 1 becomes 0 with the active icon, and any other value becomes 1
                    // with the off icon.
                    if (Notify == 1) {
                        Notify = 0;
                        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.FIRST + 1, menuIconWithText
                                (getResources().getDrawable(R.drawable.ic_notifications_active), getResources().getString(R.string.nav_menu_okNotify)));

                        Toast.makeText(ProfileActivity.this, R.string.nav_menu_okNotify, Toast.LENGTH_LONG).show();
                    } else {
                        Notify = 1;
                        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.FIRST + 1, menuIconWithText
                                (getResources().getDrawable(R.drawable.ic_notifications_off), getResources().getString(R.string.nav_menu_noNotify)));

                        Toast.makeText(ProfileActivity.this, R.string.nav_menu_noNotify, Toast.LENGTH_LONG).show();
                    }
                    // Persists the flipped value so onCreate and onCreateOptionsMenu read the same
                    // state later.
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(PREF_NOTIFY, Notify);
                    editor.apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors setNotify for the chat flag and the Menu.FIRST item.
     */
    private class setChat extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return Utils.DownloadText(params[0]);
        }

        @Override
        protected void onPostExecute(String stringReturn) {

            try {
                JSONObject jsonObject = new JSONObject(stringReturn);
                int result = jsonObject.getInt("Result");
                // Only a Result of 0 flips Chat; other results leave the icon and the stored value
                // as they were.
                if (result == 0) {
                    menu.removeItem(Menu.FIRST);
                    if (Chat == 1) {
                        Chat = 0;
                        menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, menuIconWithText
                                (getResources().getDrawable(R.drawable.ic_menu_okchat), getResources().getString(R.string.nav_menu_okchat)));

                        Toast.makeText(ProfileActivity.this, R.string.nav_menu_okchat, Toast.LENGTH_LONG).show();
                    } else {
                        Chat = 1;
                        menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, menuIconWithText
                                (getResources().getDrawable(R.drawable.ic_menu_no_chat), getResources().getString(R.string.nav_menu_nochat)));

                        Toast.makeText(ProfileActivity.this, R.string.nav_menu_nochat, Toast.LENGTH_LONG).show();
                    }
                    // Saves the new Chat so the floating button check and later menus use it.
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(PREF_CHAT, Chat);
                    editor.apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
