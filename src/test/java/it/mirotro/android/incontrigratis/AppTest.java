package it.mirotro.android.incontrigratis;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the backend replacement of stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String PASSWORD = "prova123";

    private static final List<String> made = new ArrayList<>();

    /** Passwords other than PASSWORD, by nick (a password made on the site may hold '&', which the app's form refuses). */
    private static final Map<String, String> passwords = new HashMap<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend.Backend.start();
    }

    /** AsyncTasks run their background part at once, so one idle() delivers their results. */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void removeMembersAndPage() throws Exception {
        for (String nick : made) {
            callAs(nick, "pg=16");
        }
        made.clear();
        passwords.clear();
        Field page = ProfileActivity.class.getDeclaredField("whichFragment");
        page.setAccessible(true);
        page.setInt(null, 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's calls in flight (AsyncTask runs them one after another), then idles. */
    static void settle() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        idle();
    }

    /** Idles the main looper until done holds (the services' timers run on real threads). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** A static field of the backend copy that serves (another sandbox may have started it). */
    static Object store(String name) throws Exception {
        Field field = ((Class<?>) System.getProperties().get("backend.class")).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** The app's preferences ("MyPrefsFile"). */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores a login as HomeFragment does after a successful sign in. */
    static void login(String nick) {
        prefs().edit()
                .putString("username", nick).putString("password", passwords.getOrDefault(nick, PASSWORD)).putString("isConnect", "connect").commit();
    }

    /** Logs nick in and runs IntroActivity (it stores PercAdv and the settings); answers the activity it starts. */
    static Intent intro(String nick) {
        login(nick);
        return next(Robolectric.buildActivity(IntroActivity.class).setup().get());
    }

    /** Logs nick in and opens ProfileActivity as IntroActivity does. */
    static ProfileActivity profile(String nick) {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intro(nick)).setup().get();
        idle();
        return activity;
    }

    /** ProfileActivity of a logged-in member, with a page opened from the drawer as a user opens it. */
    static ProfileActivity page(String nick, int item) throws Exception {
        ProfileActivity activity = profile(nick);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
        return activity;
    }

    /** The newest mail in the member's inbox, opened as MailFragment opens it. */
    static ViewMailActivity mail(String nick) throws Exception {
        login(nick);
        int id = new JSONObject(callAs(nick, "pg=11&id=1")).getJSONArray("messages").getJSONObject(0).getInt("ID");
        ViewMailActivity activity = Robolectric.buildActivity(ViewMailActivity.class,
                new Intent().putExtra("ID", id).putExtra("mSent", 0)).setup().get();
        settle();
        return activity;
    }

    /** The activity the given one started last, once idle. */
    static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A call to the backend replacement, as the app makes it. */
    static String call(String query) {
        return Utils.DownloadText("https://www.dating-app.example/getjson.php?" + query);
    }

    static String callAs(String nick, String query) {
        return call(query + "&nk=" + nick + "&pd=" + Uri.encode(passwords.getOrDefault(nick, PASSWORD)));
    }

    /** A chat message as SingleChatActivity sends it (chatapp.php pg=1). */
    static void sendChat(String from, String to, String message) throws Exception {
        assertEquals("{\"Result\":0}", Utils.PostRequest("https://www.dating-site.example/chatapp.php?pg=1", new JSONObject()
                .put("nick1", from).put("pwd", PASSWORD).put("nick2", to).put("message", message).toString()));
    }

    /** Signs up a new member (email nick@mail.example, born 1940) without confirming it. */
    static void signUp(String nick) {
        call("pg=6&id=1&t=0&c=" + nick);
        call("pg=6&id=3&check=" + nick + "&nick=" + nick + "&pwd=" + PASSWORD + "&email=" + nick
                + "@mail.example&birth=1940-01-01&gender=Maschio");
    }

    /** A new member, signed up and confirmed by the link of its mail in target/outbox/; deleted after the test. Returns its ID_User. */
    static int member(String nick, String gender) throws Exception {
        return member(nick, gender, PASSWORD);
    }

    static int member(String nick, String gender, String password) throws Exception {
        passwords.put(nick, password);
        String email = nick + System.nanoTime() + "@test.example";
        call("pg=6&id=1&t=0&c=" + email);
        call("pg=6&id=3&check=" + email + "&nick=" + nick + "&pwd=" + Uri.encode(password) + "&email=" + email + "&birth=1990-5-5&gender=" + gender);
        String text = outbox(email);
        Utils.DownloadText(text.substring(text.indexOf("https://")).trim());
        made.add(nick);
        JSONArray people = new JSONObject(callAs("paolo", "pg=9&id=1&Ie=")).getJSONArray("features");
        for (int i = 0; ; i++) {
            JSONObject person = people.getJSONObject(i).getJSONObject("properties");
            if (person.getString("nick").equals(nick)) {
                return person.getInt("ID_User");
            }
        }
    }

    /** A new member who has sent today's whole allowance of mails (to new unconfirmed members, whose ids follow its own). */
    static void memberAtLimit(String nick) throws Exception {
        int id = member(nick, "Maschio");
        for (int i = 1, n = Integer.parseInt(call("pg=8&id=21")); i <= n; i++) {
            signUp(nick + i);
            callAs(nick, "pg=11&id=61&ir=" + (id + i) + "&nr=x&obj=x&msg=x" + i);
        }
    }

    /** The newest mail to that address in the backend's outbox (files "millis-count-address.txt"). */
    static String outbox(String to) throws IOException {
        try (Stream<Path> mails = Files.list(Paths.get("target", "outbox"))) {
            Path last = mails.filter(p -> p.getFileName().toString().endsWith("-" + to + ".txt")).max(Comparator.comparingLong(p -> {
                String[] n = p.getFileName().toString().split("-");
                return Long.parseLong(n[0]) * 100000 + Long.parseLong(n[1]);
            })).get();
            return new String(Files.readAllBytes(last), UTF_8);
        }
    }

    /** The view id of that name. */
    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Bitmap photo(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Picks a spinner's item by its text, as a user does. */
    static void select(Activity activity, int id, String value) {
        Spinner spinner = activity.findViewById(id);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
    }

    static String snackbar(Activity activity) {
        idle();
        View view = activity.findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
