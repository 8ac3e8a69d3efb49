/*
 * Shows another member's profile. onCreate reads the stored login and the target user id from the
 * launching intent. It then fetches that user's status in one JSON request and builds the action
 * tabs and a one-page pager. The fetched fields drive everything after that: mBlock picks the
 * block or unblock menu item and whether the tabs are visible, mPhotoPvt sets the photo tab icon,
 * and mTime with the two chat flags decides whether a chat tab exists. Menu and tab actions each
 * send their own request with the same credentials, and most of them may then show an interstitial
 * ad through showAD.
 */
package it.mirotro.android.incontrigratis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewUserActivity extends AppCompatActivity {

    /**
     * Interstitial shared by every action; a new one is requested after each close, so showAD can
     * usually find one ready.
     */
    private InterstitialAd mInterstitialAdViewUser;
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_ADV = "PercAdv";
    /**
     * Menu kept from onCreateOptionsMenu so the block toggle can swap its item later; it stays
     * null until the system creates the options menu.
     */
    private Menu menu;
    private AdView mAdView;
    /**
     * Id of the profile being viewed, taken from the ID_User extra; it is sent as idu or ir in the
     * profile requests and passed on to the message and abuse screens.
     */
    public int userId;
    /**
     * Server block state as a string; onCreateOptionsMenu offers blocking and keeps the tabs
     * visible only when it is "0", and the toggle handler replaces it with the raw reply.
     */
    String mBlock;
    String mNickUser;
    /**
     * Value in seconds, compared in generateTab against the current epoch seconds minus 120.
     */
    Long mTime;
    /**
     * Chat flags from the status reply; the chat tab is added only when both are 0.
     */
    int mChat, mMyChat;
    String Nick, Password, mPhotoPvt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_user);

        //Advertising
        mInterstitialAdViewUser = new InterstitialAd(this);
        mInterstitialAdViewUser.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest mInterstitialAdView1Request = new AdRequest.Builder().build();
        mInterstitialAdViewUser.loadAd(mInterstitialAdView1Request);
        // After an interstitial closes, a new one is requested at once, so a later showAD call
        // does not meet the ad that was already shown.
        mInterstitialAdViewUser.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAdViewUser.loadAd(new AdRequest.Builder().build());
            }
        });

        //Advertising Banner
        mAdView = (AdView) findViewById(R.id.adViewUser);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        mAdView.loadAd(bannerRequest);

        // Credentials saved under MyPrefsFile; either can be null if nothing was stored, and they
        // are sent URL-encoded with the profile requests below.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.Nick = settings.getString(PREF_USERNAME, null);
        this.Password = settings.getString(PREF_PASSWORD, null);
        Intent user = getIntent();
        Bundle extras = user.getExtras();
        // getInt returns 0 when the extra is absent, so a missing id reaches the server as idu=0.
        int Id_user = extras.getInt("ID_User");
        this.userId = Id_user;

        //Get user status
        String dbUrl_ID = "https://www.app-host.example/getjson.php?pg=17&id=4&nk=" + Uri.encode(this.Nick) + "&pd=" + Uri.encode(this.Password) + "&idu=" + this.userId;
        try {
            // execute(...).get() waits for the request to finish before parsing, so the status
            // fields are filled before the tabs and menu are built.
            String statusJson = new Utils.CheckDb().execute(dbUrl_ID).get();
            JSONObject status = new JSONObject(statusJson);
            this.mBlock = status.getString("Block");
            this.mNickUser = status.getString("Nick");
            this.mTime = status.getLong("Time");
            this.mChat = status.getInt("Chat");
            this.mMyChat = status.getInt("MyChat");
            this.mPhotoPvt = status.getString("PhotoPVT");
        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.db_dont_work, Toast.LENGTH_LONG).show();
            // finish plus return stops onCreate here, so generateTab never reads fields left
            // unset, such as mPhotoPvt.
            finish();
            return;
        }

        //Generate TAB
        generateTab();

        //Set pager adapter
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager holds a single ViewUserFragment; the tab strip is not attached to it here, and
        // tab taps trigger actions through the listener set up in generateTab.
        ViewUserAdapter adapterViewPager = new ViewUserAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(adapterViewPager);
    }

    /**
     * Builds the menu from the mBlock value fetched in onCreate. Item FIRST+0 is block when mBlock
     * is "0" and unblock otherwise, and item FIRST+1 reports the user. Any non-"0" state also
     * hides the tab strip, so a blocked user gets no tab actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //SET MENU BLOCK USER
        if (this.mBlock.equals("0")) {
            menu.add(Menu.NONE, Menu.FIRST + 0, Menu.FIRST + 0, menuIconWithText(getResources().getDrawable(R.drawable.ic_block), getResources().getString(R.string.menu_block_user)));
        } else {
            menu.add(Menu.NONE, Menu.FIRST + 0, Menu.FIRST + 0, menuIconWithText(getResources().getDrawable(R.drawable.ic_no_block), getResources().getString(R.string.menu_no_block_user)));
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsViewUser);
            tabLayout.setVisibility(View.GONE);
        }

        //SET ABUSE MENU
        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.FIRST + 1, menuIconWithText(getResources().getDrawable(R.drawable.ic_abuse), getResources().getString(R.string.menu_report_user)));
        // Saved so onOptionsItemSelected can remove and re-add the block item without recreating
        // the menu.
        this.menu = menu;

        return true;
    }

    /**
     * Handles the two items added in onCreateOptionsMenu; any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST + 0:
                //Toggle block user
                try {
                    String dbUrlBlock_User = "https://www.app-host.example/getjson.php?pg=17&id=5&nk=" + Uri.encode(this.Nick) + "&pd=" + Uri.encode(this.Password) + "&idu=" + this.userId;
                    // The reply is stored as a plain string, not JSON. "0" and "1" rebuild the
                    // item and show or hide the tabs, "3" only shows the auto-block toast, and any
                    // other value leaves the menu unchanged. If the request throws, mBlock keeps
                    // its previous value.
                    this.mBlock = new Utils.CheckDb().execute(dbUrlBlock_User).get();

                    //Display Message Blocked automatically
                    if (this.mBlock.equals("3"))
                        Toast.makeText(ViewUserActivity.this, R.string.auto_block, Toast.LENGTH_LONG).show();
                    //Change menu
                    if (this.mBlock.equals("0")) {
                        //Rebuild Menu
                        this.menu.removeItem(Menu.FIRST + 0);
                        // Removing and then re-adding with the same id and order puts the new item
                        // back in the same slot.
                        this.menu.add(Menu.NONE, Menu.FIRST + 0, Menu.FIRST + 0, menuIconWithText(getResources().getDrawable(R.drawable.ic_block), getResources().getString(R.string.menu_block_user)));
                        //Display Tab
                        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsViewUser);
                        tabLayout.setVisibility(View.VISIBLE);
                    }
                    if (this.mBlock.equals("1")) {
                        //Rebuild Menu
                        this.menu.removeItem(Menu.FIRST + 0);
                        this.menu.add(Menu.NONE, Menu.FIRST + 0, Menu.FIRST + 0, menuIconWithText(getResources().getDrawable(R.drawable.ic_no_block), getResources().getString(R.string.menu_no_block_user)));
                        //Hide Tab
                        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsViewUser);
                        tabLayout.setVisibility(View.GONE);
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                // Both menu actions and every tab action call this with the stored credentials
                // before continuing.
                Utils.UpdateLT(this.Nick, this.Password);
                showAD();
                return true;
            case Menu.FIRST + 1:
                Utils.UpdateLT(this.Nick, this.Password);
                // Passes the viewed user's id under the same ID_User key that this activity reads
                // in onCreate.
                Intent abuse = new Intent(this, AbuseReportActivity.class);
                abuse.putExtra("ID_User", this.userId);
                this.startActivity(abuse);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adds the message, rose and photo tabs at fixed positions 0 to 2. A chat tab goes at position
     * 3 only when mTime is recent and neither chat flag is set. The listener's switch relies on
     * these positions.
     */
    private void generateTab() {

        //Generate TAB
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsViewUser);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_menu_mail));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_tab_rose));

        //LOCK PHOTO
        if (this.mPhotoPvt.equals("0")) {
            // Initial icon from PhotoPVT: "0" gives the not-private icon and any other value gives
            // the private one; PrivatePhoto later switches it.
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_tab_no_private));
        } else {
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_tab_yes_private));
        }

        //Show chat button
        int time_out = (int) ((System.currentTimeMillis() / 1000) - 120); //2 minutes;
        // Boxed so it can be compared with mTime; the > comparison unboxes both.
        Long long_out = (long) time_out;
        if (this.mTime > long_out && this.mChat == 0 && this.mMyChat == 0)
            tabLayout.addTab(tabLayout.newTab().setIcon(android.R.drawable.sym_action_chat));


        //create a listener, so that according to the click on the tab, new intent is called
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions match the order in which tabs were added above; position 3 exists only
                // when the chat tab was added.
                switch (tab.getPosition()) {
                    case 0:
                        //SEND PRIVATE MESSAGE
                        Utils.UpdateLT(Nick, Password);
                        showAD();
                        Intent send_message = new Intent(ViewUserActivity.this, SendMessageActivity.class);
                        send_message.putExtra("ID_User", userId);
                        startActivity(send_message);
                        break;
                    case 1:
                        //SEND ROSE
                        Utils.UpdateLT(Nick, Password);
                        showAD();
                        RoseDialog();
                        break;
                    case 2:
                        //PRIVATE PHOTO
                        Utils.UpdateLT(Nick, Password);
                        showAD();
                        // Server results 0 and 2 come back as 0 and set the private icon. Anything
                        // else, including the default 1 kept on a failed request, sets the
                        // not-private icon.
                        int pvt = PrivatePhoto();
                        if (pvt == 0)
                            tabLayout.getTabAt(2).setIcon(R.drawable.ic_tab_yes_private);
                        else
                            tabLayout.getTabAt(2).setIcon(R.drawable.ic_tab_no_private);
                        break;
                    case 3:
                        //SINGLE CHAT
                        Utils.UpdateLT(Nick, Password);
                        showAD();
                        Intent singlechat = new Intent(ViewUserActivity.this, SingleChatActivity.class);
                        // The chat screen gets the two nicknames, not the user id.
                        singlechat.putExtra("Nick1", Nick);
                        singlechat.putExtra("Nick2", mNickUser);
                        startActivity(singlechat);
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Same switch as onTabSelected, so tapping the tab that is already selected repeats
            // its action; without it a second tap on the current tab would do nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {


                switch (tab.getPosition()) {
                    case 0:
                        //SEND PRIVATE MESSAGE
                        Utils.UpdateLT(Nick, Password);
                        showAD();
                        Intent send_message = new Intent(ViewUserActivity.this, SendMessageActivity.class);
                        send_message.putExtra("ID_User", userId);
                        startActivity(send_message);
                        break;
                    case 1:
                        //SEND ROSE
                        Utils.UpdateLT(Nick, Password);
                        showAD();
                        RoseDialog();
                        break;
                    case 2:
                        //PRIVATE PHOTO
                        Utils.UpdateLT(Nick, Password);
                        showAD();
                        int pvt = PrivatePhoto();
                        if (pvt == 0)
                            tabLayout.getTabAt(2).setIcon(R.drawable.ic_tab_yes_private);
                        else
                            tabLayout.getTabAt(2).setIcon(R.drawable.ic_tab_no_private);
                        break;
                    case 3:
                        //SINGLE CHAT
                        Utils.UpdateLT(Nick, Password);
                        showAD();
                        Intent singlechat = new Intent(ViewUserActivity.this, SingleChatActivity.class);
                        singlechat.putExtra("Nick1", Nick);
                        singlechat.putExtra("Nick2", mNickUser);
                        startActivity(singlechat);
                        break;
                }

            }
        });
    }

    /**
     * Returns the title prefixed with four spaces, with the first space replaced by the drawable,
     * which leaves a three-space gap before the text.
     */
    private CharSequence menuIconWithText(Drawable r, String title) {

        // ImageSpan draws using the drawable's bounds, which are empty by default; setting them to
        // the intrinsic size shows the icon at its natural size.
        r.setBounds(0, 0, r.getIntrinsicWidth(), r.getIntrinsicHeight());
        SpannableString sb = new SpannableString("    " + title);
        ImageSpan imageSpan = new ImageSpan(r, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    /**
     * Shows the interstitial with a chance of one in PercAdv, which is read from preferences on
     * every call.
     */
    private void showAD() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String perc = settings.getString(PREF_ADV, null);
        int percAdv;
        try {
            percAdv = Integer.valueOf(perc);
        } catch (NumberFormatException e) {
            return; // PercAdv not read (see IntroActivity): no ad
        }
        Random random = new Random();
        // nextInt(n) gives 0 to n-1. With PercAdv 5, one value in five matches, so an ad shows on
        // about one call in five, and only if it is loaded. With PercAdv 1 the draw is always 0,
        // so no ad shows.
        if (random.nextInt(percAdv) == 1 && mInterstitialAdViewUser.isLoaded()) {
            mInterstitialAdViewUser.show();
        }
    }

    /**
     * Sends the private-photo request for this user, shows a toast for the outcome, and returns
     * the code that the tab listener uses to pick the icon.
     */
    private int PrivatePhoto() {
        // Kept when the request or the JSON parse fails, so a failure shows the same toast as
        // result 1.
        int result = 1;
        String dbUrlPVT = "https://www.app-host.example/getjson.php?pg=17&id=7&nk=" + Uri.encode(this.Nick) + "&pd=" + Uri.encode(this.Password) + "&idu=" + this.userId;

        try {
            String jsonString = new Utils.CheckDb().execute(dbUrlPVT).get();
            JSONObject jsnObj = new JSONObject(jsonString);
            result = jsnObj.getInt("Result");
        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }

        switch (result) {
            case 0:
                Toast.makeText(this, R.string.pvt_photo_yes, Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, R.string.pvt_photo_no, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, R.string.pvt_photo_youself, Toast.LENGTH_LONG).show();
                // Result 2 is mapped to 0 so the caller treats it like result 0; values outside 0
                // to 2 are returned unchanged with no toast.
                return 0;
        }

        return result;
    }

    /**
     * Looks up the viewed user's nick, then asks for confirmation; the rose request runs only from
     * the positive button.
     */
    private void RoseDialog() {

        //Get Login
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Credentials are read again from preferences here rather than taken from the Nick and
        // Password fields.
        final String nickJS = settings.getString(PREF_USERNAME, null);
        final String passwordJS = settings.getString(PREF_PASSWORD, null);

        //Get Dettagli Personali
        String dbUrlnk = "https://www.app-host.example/getjson.php?pg=17&id=2&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS) + "&idu=" + this.userId;
        String nickSt = null;
        try {
            String jsonStringnk = new Utils.CheckDb().execute(dbUrlnk).get();
            JSONObject nkjsn = new JSONObject(jsonStringnk);
            nickSt = nkjsn.getString("nick");
        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getResources().getString(R.string.rose_sending) + " " + nickSt + " ?");
        alert.setPositiveButton(R.string.rose_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                //Request URL
                String dbUrl_rose = "https://www.app-host.example/getjson.php?pg=17&id=6&ir=" + userId + "&nk=" + Uri.encode(nickJS) + "&pd=" + Uri.encode(passwordJS);

                //Send rose
                try {
                    String jsonString = new Utils.CheckDb().execute(dbUrl_rose).get();
                    JSONObject jsnObj = new JSONObject(jsonString);
                    // Each result code from 0 to 4 has its own toast; any other code shows
                    // nothing.
                    int result = jsnObj.getInt("Result");
                    String message = "";

                    switch (result) {
                        case 0:
                            Toast.makeText(ViewUserActivity.this, R.string.rose_gift, Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            Toast.makeText(ViewUserActivity.this, R.string.limit_antispam_roses, Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            // Code 2 triggers a second request to fetch the limit number shown in
                            // the message.
                            int limit_messages_roses = limit_messages();
                            message = getBaseContext().getString(R.string.limit_sent) + " " + limit_messages_roses;
                            Toast.makeText(ViewUserActivity.this, message, Toast.LENGTH_LONG).show();
                            break;
                        case 3:
                            Toast.makeText(ViewUserActivity.this, R.string.limit_recipient_roses, Toast.LENGTH_LONG).show();
                            break;
                        case 4:
                            Toast.makeText(ViewUserActivity.this, R.string.nice_alone, Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (InterruptedException | ExecutionException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The Cancel button that will quit our dialog.
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        AlertDialog dialog = alert.create();
        dialog.setTitle(R.string.rose_dialog_title);
        dialog.setIcon(R.drawable.rosa);
        dialog.show();
    }

    /**
     * Fetches the rose limit. The reply is parsed as a bare integer, not JSON, and 0 is returned
     * if the request or the parse fails. The method is static because it uses no activity state.
     */
    private static int limit_messages() {
        int retval = 0;
        try {
            //Get roses limit
            String dbUrlRoses = "https://www.app-host.example/getjson.php?pg=8&id=21";
            String limit = new Utils.CheckDb().execute(dbUrlRoses).get();
            retval = Integer.valueOf(limit);
        } catch (InterruptedException | ExecutionException | NumberFormatException e) {
            e.printStackTrace();
        }
        return retval;
    }

}
