/*
 * Drives ChatActivity between two signed-up accounts, Bob and Ann, through AppDriver, then checks
 * both the database nodes and the rows that are on screen. Each message lives twice, under
 * Messages/sender/receiver and Messages/receiver/sender with the same key. Side nodes sit beside
 * them: MessagesMore, MessagesMore0, MessagesMore2 and NotificationMessages. To act as the other
 * person, a test calls AppDriver.signIn before opening that person's chat. Activities opened
 * earlier stay live, so a test can check that one side's write reaches the other side's open list.
 * The two helpers at the end build a message node and fetch a laid-out row.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.at;
import static com.dralara.android.AppDriver.keyWhere;
import static com.dralara.android.AppDriver.onlyKey;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat with a person (ChatActivity, ChatActivityAdapter): text both ways, status, typing, emoji,
 * delete, copy, voice, a shared post.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Keeps the driven activity in current between calls such as visit and follow, so each test
     * gets a fresh driver.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Uids returned by signUpAndSetUp, used as path segments under every chat node.
     */
    private String bob, ann;

    @Before
    public void twoUsers() throws Exception {
        Device.forChat();
        // The device's player: every recording plays for 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Smith", "bob");
        // Ann signs up last, and tests that never call signIn act as her, as the from == ann check
        // below confirms.
        ann = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
    }

    @Test
    public void textFromTheProfileReachesBothCopiesAndBothChatListsAndIsAnswered() throws Exception {
        app.visit(bob);
        app.current.findViewById(R.id.message_trigger_button).performClick();
        // follow returns the activity that the click started; the cast fails if the trigger opens
        // anything else.
        ChatActivity chat = (ChatActivity) app.follow();

        app.sendMessage(chat, "hello bob");

        Map<?, ?> mine = (Map<?, ?>) value(at("Messages", ann, bob));
        assertEquals(1, mine.size());
        String key = (String) mine.keySet().iterator().next();
        Map<?, ?> message = (Map<?, ?>) mine.get(key);
        assertEquals("hello bob", message.get("message"));
        assertEquals("text", message.get("type"));
        assertEquals(ann, message.get("from"));
        assertEquals("Sent", message.get("messageStatus"));
        // Whole-node equality proves Bob's copy carries the same push key and the same fields as
        // Ann's.
        assertEquals(message, value(at("Messages", bob, ann, key)));
        // Each side's MessagesMore entry names the other person: Ann's entry for Bob holds his
        // username and Bob's entry for Ann holds her profile name.
        assertEquals("bob", value(at("MessagesMore", ann, bob, "username")));
        assertEquals("Ann Lee", value(at("MessagesMore", bob, ann, "profilename")));
        // The unseen preview is stored under the receiver, keyed by the message key, with the text
        // as its value.
        assertEquals("hello bob", value(at("NotificationMessages", bob, ann, "UnseenMessageList", key)));
        assertTrue(AppDriver.visibleTexts(chat.findViewById(R.id.messages_list_users)).contains("hello bob"));

        AppDriver.signIn("bob@example.com");
        ChatActivity bobChat = app.openChat(ann);
        assertTrue(AppDriver.visibleTexts(bobChat.findViewById(R.id.messages_list_users)).contains("hello bob"));
        app.sendMessage(bobChat, "hi ann");
        assertEquals(2, ((Map<?, ?>) value(at("Messages", ann, bob))).size());
        // Ann's chat was opened before the sign-in switch and is still listening, so Bob's reply
        // appears without reopening it; the copy count of 2 counts both messages.
        assertTrue(AppDriver.visibleTexts(chat.findViewById(R.id.messages_list_users)).contains("hi ann"));
    }

    @Test
    public void sentTurnsSeenWhenTheReceiverOpensTheChatAndGoesStraightToSeenWhileItIsOpen() throws Exception {
        ChatActivity annChat = app.openChat(bob);
        app.sendMessage(annChat, "one");
        String one = onlyKey(at("Messages", ann, bob));
        RecyclerView annList = annChat.findViewById(R.id.messages_list_users);
        // Before Bob opens the chat, the single sent checkmark shows on Ann's only row.
        assertEquals(View.VISIBLE, row(annList, 0).findViewById(R.id.sender_chat_checkmark).getVisibility());

        AppDriver.signIn("bob@example.com");
        app.openChat(ann);
        // Bob opening the chat flips both copies to Seen, clears the unseen list and leaves no
        // messageStatus2.
        assertEquals("Seen", value(at("Messages", ann, bob, one, "messageStatus")));
        assertEquals("Seen", value(at("Messages", bob, ann, one, "messageStatus")));
        assertNull(value(at("Messages", bob, ann, one, "messageStatus2")));
        assertNull(value(at("NotificationMessages", bob, ann, "UnseenMessageList")));
        // Ann's already bound row switches to the seen checkmark through her live listener.
        assertEquals(View.VISIBLE, row(annList, 0).findViewById(R.id.sender_chat_seen_checkmark).getVisibility());

        // Bob's chat with Ann is open on his device while Ann sends from hers.
        app.sendMessage(annChat, "two");
        Map<?, ?> messages = (Map<?, ?>) value(at("Messages", bob, ann));
        // Checks every message in Bob's copy, "one" and "two" alike, so "two" must have been
        // written as Seen directly.
        for (Object key : messages.keySet()) {
            assertEquals("Seen", ((Map<?, ?>) messages.get(key)).get("messageStatus"));
        }
        assertNull(value(at("NotificationMessages", bob, ann, "UnseenMessageList")));
    }

    @Test
    public void typingShowsOnTheOtherSideAndEmojiTextArrivesWhole() throws Exception {
        AppDriver.signIn("bob@example.com");
        // Bob opens first so both activities listen at once; the later signIn decides who sends.
        ChatActivity bobChat = app.openChat(ann);
        AppDriver.signIn("ann@example.com");
        ChatActivity annChat = app.openChat(bob);
        EditText input = annChat.findViewById(R.id.input_message);

        input.setText("Hel");
        // idle runs the main looper so the text watcher's write and Bob's listener both happen
        // before the checks.
        AppDriver.idle();
        assertEquals("typing", value(at("MessagesMore0", ann, bob, "typingstatus")));
        assertEquals(View.VISIBLE, bobChat.findViewById(R.id.typing_status).getVisibility());
        assertEquals("typing…", AppDriver.text(bobChat, R.id.typing_status));
        input.setText("");
        AppDriver.idle();
        // Clearing the field hides the indicator as GONE, taking its space, not merely INVISIBLE.
        assertEquals(View.GONE, bobChat.findViewById(R.id.typing_status).getVisibility());

        annChat.findViewById(R.id.chat_emoji_button).performClick();
        assertEquals(View.VISIBLE, annChat.findViewById(R.id.chat_keyboard_button).getVisibility());
        // The emoji button turns INVISIBLE, keeping its slot, while the keyboard button takes its
        // place.
        assertEquals(View.INVISIBLE, annChat.findViewById(R.id.chat_emoji_button).getVisibility());
        // The text ends with a surrogate pair, one character outside the basic plane; the
        // exact-match checks show that the pair is stored and shown unsplit.
        app.sendMessage(annChat, "Hello \uD83D\uDE00");
        String key = onlyKey(at("Messages", bob, ann));
        assertEquals("Hello \uD83D\uDE00", value(at("Messages", bob, ann, key, "message")));
        assertTrue(AppDriver.visibleTexts(bobChat.findViewById(R.id.messages_list_users)).contains("Hello \uD83D\uDE00"));
        annChat.findViewById(R.id.chat_keyboard_button).performClick();
        assertEquals(View.VISIBLE, annChat.findViewById(R.id.chat_emoji_button).getVisibility());
    }

    @Test
    public void deletingOwnMessageRemovesBothCopiesItsPreviewAndTheRowOnBothSides() throws Exception {
        AppDriver.signIn("bob@example.com");
        ChatActivity bobChat = app.openChat(ann);
        AppDriver.signIn("ann@example.com");
        ChatActivity annChat = app.openChat(bob);
        app.sendMessage(annChat, "first");
        app.sendMessage(annChat, "second");
        RecyclerView list = annChat.findViewById(R.id.messages_list_users);
        // Newest on top: "first" is row 1.
        String first = keyWhere(at("Messages", ann, bob), "message", "first");

        // Long-clicking the sender bubble opens the top edit bar that holds delete and copy.
        row(list, 1).findViewById(R.id.sender_frameLay).performLongClick();
        assertEquals(View.VISIBLE, annChat.findViewById(R.id.chat_top_edit_lay).getVisibility());
        annChat.findViewById(R.id.delete_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_chat).performClick();
        // settle lets the confirm dialog's deletes and both listeners finish before the copies are
        // read.
        app.settle();

        Map<?, ?> left = (Map<?, ?>) value(at("Messages", ann, bob));
        assertEquals(1, left.size());
        assertFalse(left.containsKey(first));
        assertEquals(left, value(at("Messages", bob, ann)));
        // Bob's MessagesMore2 records the deleted key.
        assertEquals(first, value(at("MessagesMore2", bob, ann, "MessageKey")));
        assertNull(value(at("NotificationMessages", bob, ann, "UnseenMessageList", first)));
        // After the delete the normal top bar returns in place of the edit bar.
        assertEquals(View.VISIBLE, annChat.findViewById(R.id.chat_top_lay).getVisibility());
        assertFalse(AppDriver.visibleTexts(list).contains("first"));
        assertTrue(AppDriver.visibleTexts(list).contains("second"));
        assertFalse(AppDriver.visibleTexts(bobChat.findViewById(R.id.messages_list_users)).contains("first"));
    }

    @Test
    public void copyingAReceivedMessagePutsItsSenderDateAndTextOnTheClipboard() throws Exception {
        app.sendMessage(app.openChat(bob), "copy me");
        Map<?, ?> message = (Map<?, ?>) value(at("Messages", ann, bob).child(onlyKey(at("Messages", ann, bob))));
        AppDriver.signIn("bob@example.com");
        ChatActivity bobChat = app.openChat(ann);

        // A received bubble is long-clicked here, unlike the sender bubble used for delete.
        row(bobChat.findViewById(R.id.messages_list_users), 0).findViewById(R.id.receiver_frameLay).performLongClick();
        app.settle();
        // Delete stays hidden for a received message, so only copy is offered.
        assertEquals(View.GONE, bobChat.findViewById(R.id.delete_chat).getVisibility());
        bobChat.findViewById(R.id.copy_chat).performClick();

        ClipboardManager clipboard = (ClipboardManager) bobChat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard format is "{date|time}#SenderName:" then a newline and the text, with date and
        // time read back from the stored node.
        assertEquals("{" + message.get("date") + "|" + message.get("time") + "}#Ann Lee:\ncopy me",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying closes the edit bar.
        assertEquals(View.GONE, bobChat.findViewById(R.id.chat_top_edit_lay).getVisibility());
    }

    @Test
    public void voiceMessageIsStoredSentWithItsDurationAndSeenWhenPlayed() throws Exception {
        // With the permission granted, mic_off starts recording directly and no permission request
        // interrupts it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity annChat = app.openChat(bob);
        annChat.findViewById(R.id.mic_off).performClick();
        assertEquals(View.VISIBLE, annChat.findViewById(R.id.secondLinLay).getVisibility());
        // The device's recorder writes the clip while the timer runs.
        File clip = new File(annChat.getExternalFilesDir("Voice"), "recorded_voice_timbre.3gp");
        // The bytes are written before mic_on stops the recording, so a file exists for the send
        // step to store.
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        // Advancing 2 s runs the recording timer, which is why the stored duration is at least
        // 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        annChat.findViewById(R.id.mic_on).performClick();
        // The extra 500 ms lets the delayed steps after stopping run before send is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        annChat.findViewById(R.id.send_voice_recorded_message_button).performClick();
        app.settle();

        String key = onlyKey(at("Messages", ann, bob));
        Map<?, ?> message = (Map<?, ?>) value(at("Messages", bob, ann, key));
        assertEquals("voice", message.get("type"));
        assertEquals("Sent", message.get("messageStatus"));
        // Duration is stored as a string of milliseconds.
        assertTrue(Long.parseLong((String) message.get("duration")) >= 2000);
        File stored = new File(Uri.parse((String) message.get("message")).getPath());
        assertTrue(stored.exists());
        // The clip is kept under "Voice Messages/<sender uid>/<message key>".
        assertTrue(stored.getPath().endsWith("Voice Messages/" + ann + "/" + key));
        // The unseen preview carries the length as m:ss, here 0:02 from the two idled seconds.
        assertEquals("Voice message (0:02)", value(at("NotificationMessages", bob, ann, "UnseenMessageList", key)));
        assertEquals(View.VISIBLE, annChat.findViewById(R.id.firstLinLay).getVisibility());

        AppDriver.signIn("bob@example.com");
        ChatActivity bobChat = app.openChat(ann);
        // Opening the chat leaves a voice message unheard; playing it marks it seen.
        assertEquals("Sent", value(at("Messages", bob, ann, key, "messageStatus")));
        // Only tapping the voice bubble, which plays it, marks both copies Seen.
        row(bobChat.findViewById(R.id.messages_list_users), 0).findViewById(R.id.receiver_vc_message).performClick();
        app.settle();
        assertEquals("Seen", value(at("Messages", bob, ann, key, "messageStatus")));
        assertEquals("Seen", value(at("Messages", ann, bob, key, "messageStatus")));
    }

    @Test
    public void cancellingARecordingRightAfterStoppingItGoesBackToTheTextBar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity annChat = app.openChat(bob);
        annChat.findViewById(R.id.mic_off).performClick();
        annChat.findViewById(R.id.mic_on).performClick();
        annChat.findViewById(R.id.cancel_record_button).performClick();
        // The idle lets any UI steps posted by stop or cancel run before the text bar is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(View.VISIBLE, annChat.findViewById(R.id.firstLinLay).getVisibility());
    }

    @Test
    public void aNewRecordingPlaysOnTheFirstTap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity annChat = app.openChat(bob);
        annChat.findViewById(R.id.mic_off).performClick();
        try (FileOutputStream out = new FileOutputStream(new File(annChat.getExternalFilesDir("Voice"), "recorded_voice_timbre.3gp"))) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        annChat.findViewById(R.id.mic_on).performClick();
        // Lets the stop finish so the recording can be played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        annChat.findViewById(R.id.record_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The provider makes clips 3 s long, so after 1 s the player is still running and shows
        // 0:01.
        assertEquals("0:01", AppDriver.text(annChat, R.id.play_current_time));
    }

    @Test
    public void aSharedPostOpensInClickPostAndBecomesThePostItsSheetsActOn() throws Exception {
        String postKey = Seed.post("20240101000000", ann, "bridges");
        // A plain text node; the postKey and postUID added next mark it as a shared post.
        Map<String, Object> message = message("-shared", "Click on the link to see the post", "text", ann, System.currentTimeMillis(), "Sent");
        message.put("postKey", postKey);
        message.put("postUID", ann);
        // Written straight into both copies, bypassing ChatActivity's send path.
        AppDriver.db().child("Messages").child(bob).child(ann).child("-shared").updateChildren(message);
        AppDriver.db().child("Messages").child(ann).child(bob).child("-shared").updateChildren(message);
        // The last post Bob opened elsewhere.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeds a different value, so the last assertion proves that the click overwrote it.
        preferences.edit().putString("key", "an-older-post").commit();
        AppDriver.signIn("bob@example.com");
        ChatActivity bobChat = app.openChat(ann);

        row(bobChat.findViewById(R.id.messages_list_users), 0).findViewById(R.id.receiver_message_text).performClick();
        // settle returns the intent that the click started, read for its target and extras.
        Intent opened = app.settle();

        assertEquals(ClickPostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(postKey, opened.getStringExtra("PostKey"));
        assertEquals(ann, opened.getStringExtra("UID"));
        assertEquals(postKey, preferences.getString("key", null));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextTenOlderMessages() throws Exception {
        // Twenty-five messages from before: the chat opens with the newest ten.
        for (int i = 10; i < 35; i++) {
            // Two-digit suffixes 10 to 34 keep key order equal to numeric order, and the rising
            // milliseconds give the same order. The multi-line text makes rows tall enough to
            // scroll.
            Map<String, Object> m = message("-old" + i, "Line\nafter\nline\nof\nmessage " + i, "text", bob, 1704067200000L + i, "Seen");
            AppDriver.db().child("Messages").child(ann).child(bob).child("-old" + i).updateChildren(m);
        }
        RecyclerView list = app.openChat(bob).findViewById(R.id.messages_list_users);

        // filled waits until the first page of 10 is bound; insertions records later insert
        // notifications.
        List<String> inserted = AppDriver.insertions(AppDriver.filled(list, 10).getAdapter());
        // Scrolling far past the end triggers the next page load; run lets it finish.
        AppDriver.layOut(list).scrollBy(0, 100000);
        AppDriver.run();
        assertEquals(20, list.getAdapter().getItemCount());
        // One recorded insertion, written as "10+10", matches ten rows added after the first ten.
        assertEquals(Arrays.asList("10+10"), inserted);
    }

    @Test
    public void aVoiceMessageHeardAfterANewerOneArrivedLeavesTheNewerOneUnheard() throws Exception {
        RecyclerView list = null;
        for (int i = 1; i <= 2; i++) {
            // Voice nodes from Bob, still Sent, with a 3000 ms duration added below.
            Map<String, Object> m = message("-voice" + i, "file:///voice" + i, "voice", bob, 1704067200000L + i, "Sent");
            m.put("duration", "3000");
            AppDriver.db().child("Messages").child(ann).child(bob).child("-voice" + i).updateChildren(m);
            // The first arrives before Ann opens the chat, the second while it is open, on top.
            if (list == null) list = app.openChat(bob).findViewById(R.id.messages_list_users);
            AppDriver.filled(list, i);
        }
        // Marks only the older voice message heard, in Ann's copy.
        at("Messages", ann, bob, "-voice1", "messageStatus").setValue("Seen");
        AppDriver.idle();
        View newest = row(AppDriver.layOut(list), 0);
        // Row 0 is the newer message, which must keep its unheard marker.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.receiver_unlistened_vc_message).getVisibility());
    }

    /** A message node as ChatActivity saves it. */
    private static Map<String, Object> message(String key, String text, String type, String from, long milliseconds, String status) {
        // Leaves out date, time and duration; callers add any extra fields they need.
        Map<String, Object> m = new HashMap<>();
        m.put("message", text);
        m.put("type", type);
        m.put("from", from);
        m.put("messageKey", key);
        m.put("milliseconds", milliseconds);
        m.put("messageStatus", status);
        return m;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that isn't laid out, so
        // callers lay out or settle first or this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
