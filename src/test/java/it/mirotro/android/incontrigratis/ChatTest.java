/*
 * Robolectric tests of the chat list and single chat against the backend. Messages are put on the
 * server with sendChat, read listing the server's copy, and listed the texts the chat's adapter
 * holds, so each test can compare the two lists exactly. The services' timers run on real threads,
 * so the tests either wait with waitFor until a condition holds or advance the main looper with
 * idleFor so that the two-second polls fire. The cases cover opening a chat from the list and the
 * last-access update, sending text with quotes and spaces, a message arriving between polls, a
 * password holding '&', and polling surviving both a paused screen and a failed request.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Chat list and chat, the last-seen update, a polled message listed once, quotes kept and a reused row showing one bubble. */
public class ChatTest extends AppTest {

    @Test
    public void chatListOpensTheChatWhichShowsAndSendsMessages() throws Exception {
        sendChat("simone", "davide", "ciao davide");
        login("davide");
        TotalChatListActivity list = Robolectric.buildActivity(TotalChatListActivity.class).setup().get();
        ListView chats = list.findViewById(R.id.list_chat_item);
        assertEquals("simone", ((TextView) chats.getAdapter().getView(0, null, chats)).getText().toString());

        // Taken before the click, because opening a chat updates the last access in the
        // background, so the test waits until the value grows.
        long seen = lastAccess(10);
        chats.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("davide", intent.getStringExtra("Nick1"));
        assertEquals("simone", intent.getStringExtra("Nick2"));
        waitFor(() -> lastAccess(10) > seen);

        SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, intent).setup().get();
        assertEquals("simone", text(chat, R.id.nick_title));
        List<String> shown = listed(chat);
        assertEquals("ciao davide", shown.get(shown.size() - 1));

        EditText input = chat.findViewById(R.id.edtInput);
        // Sent with spaces around it: the server must hold the trimmed text, with the apostrophe
        // and the double quotes kept.
        input.setText(" l'ho letto \"forse\" ");
        chat.findViewById(R.id.button_msg_send).performClick();
        // The input is cleared only after the send completes, which makes it a usable completion
        // signal.
        waitFor(() -> input.length() == 0);
        List<String> held = read("simone", "davide");
        assertEquals("l'ho letto \"forse\"", held.get(held.size() - 1));
        // Lets a poll run, so the sent message reaches the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView messages = chat.findViewById(R.id.list_messages);
        View theirs = messages.getAdapter().getView(held.size() - 2, null, messages);
        // Passing the other side's row as the reused view checks that the adapter shows message2
        // for the user's own message and hides message1, rather than leaving both bubbles visible.
        View mine = messages.getAdapter().getView(held.size() - 1, theirs, messages); // a row reused from the other side
        assertEquals("l'ho letto \"forse\"", ((TextView) mine.findViewById(R.id.message2)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.message1).getVisibility());
    }

    @Test
    public void aMessageArrivedBetweenTwoPollsIsListedOnce() throws Exception {
        sendChat("valentina", "paolo", "prima");
        login("paolo");
        Intent intent = new Intent().putExtra("Nick1", "paolo").putExtra("Nick2", "valentina");
        SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, intent).setup().get();
        idle();
        sendChat("valentina", "paolo", "seconda");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An exact match with the server's list means the second message is listed once, not
        // twice.
        assertEquals(read("paolo", "valentina"), listed(chat));
    }

    @Test
    public void aPasswordWithAmpersandListsTheChatsAndUpdatesTheLastAccess() throws Exception {
        int gaia = member("chatgaia", "Femmina", "sole&luna");
        sendChat("simone", "chatgaia", "ciao gaia");
        login("chatgaia");
        ListView chats = Robolectric.buildActivity(TotalChatListActivity.class).setup().get().findViewById(R.id.list_chat_item);
        // The list loads even though the password holds '&', which must be encoded in the request.
        assertEquals(1, chats.getAdapter().getCount());
        long seen = lastAccess(gaia);
        chats.performItemClick(null, 0, 0);
        waitFor(() -> lastAccess(gaia) > seen);
    }

    @Test
    public void aPausedChatLeavesNewMessagesUnreadAndPollingOutlivesAFailedRead() throws Exception {
        login("paolo");
        Intent intent = new Intent().putExtra("Nick1", "paolo").putExtra("Nick2", "valentina");
        // The chat is paused right after setup, so the polls during the next four seconds must not
        // mark the new message as read.
        ActivityController<SingleChatActivity> chat = Robolectric.buildActivity(SingleChatActivity.class, intent).setup().pause();
        sendChat("valentina", "paolo", "mentre eri via");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The unread listing still holds the message in the form "-sender text".
        assertTrue(Utils.DownloadText("https://www.chatsite.example/chatapp.php?pg=3&id=1&nk=paolo&pd=" + PASSWORD).contains("-valentina mentre eri via"));
        chat.resume();
        System.setProperty("https.proxyHost", "127.0.0.1"); // no network: the poll's POST fails
        // Both properties are cleared in finally, so the requests after this block reach the
        // server again.
        System.setProperty("https.proxyPort", "9");
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        EditText input = chat.get().findViewById(R.id.edtInput);
        input.setText("evviva \\o/");
        chat.get().findViewById(R.id.button_msg_send).performClick();
        // A send after the failed poll still completes, which shows that polling went on.
        waitFor(() -> input.length() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> shown = listed(chat.get());
        // After the failure, the chat shows exactly the server's messages, ending with the one
        // just sent.
        assertEquals(read("paolo", "valentina"), shown);
        assertEquals("evviva \\o/", shown.get(shown.size() - 1));
    }

    /** The member's last access (pg=17&id=4 Time); davide is the 10th seed member. */
    private static long lastAccess(int idu) {
        // The replaceAll keeps only the digits after "Time": in the reply, which are then parsed
        // as a long.
        return Long.parseLong(call("pg=17&id=4&idu=" + idu + "&nk=simone&pd=" + PASSWORD).replaceAll(".*\"Time\":(\\d+).*", "$1"));
    }

    private static List<String> listed(SingleChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.list_messages)).getAdapter();
        List<String> texts = new ArrayList<>();
        // Each adapter item is a ListChatMessage, and only its text is compared.
        for (int i = 0; i < adapter.getCount(); i++) texts.add(((ListChatMessage) adapter.getItem(i)).getMessage());
        return texts;
    }

    /** The chat as the server holds it (chatapp.php pg=2). */
    private static List<String> read(String nick1, String nick2) throws Exception {
        // The rows sit under messagesArray, with the text in properties.Message.
        JSONArray rows = new JSONObject(Utils.PostRequest("https://www.dating-site.example/chatapp.php?pg=2", new JSONObject()
                .put("nick1", nick1).put("pwd", PASSWORD).put("nick2", nick2).toString())).getJSONArray("messagesArray");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) texts.add(rows.getJSONObject(i).getJSONObject("properties").getString("Message"));
        return texts;
    }
}
