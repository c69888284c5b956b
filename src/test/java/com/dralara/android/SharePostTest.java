/*
 * Robolectric tests that share Carl's seeded post from Ann to Bob through the app's own views,
 * then read the resulting database nodes through AppDriver.value and at. Each test opens a share
 * sheet, either with shareSheetOfClickPost or from MorePostsActivity's row menu. It picks Bob from
 * the recent-chats list or with searchAndPick, and confirms with send. sharedKey then finds the
 * one message that carries postKey. Every tap is followed by app.settle() before the next view,
 * dialog or value is looked up.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.at;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * Sharing a post into a chat: ExampleBottomSheetDialogForSharePost from ClickPostActivity and
 * ExampleBottomSheetDialogForSharePostMore from MorePostsActivity's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePostTest {
    /**
     * One driver per test; its current activity (app.current) is what later lookups such as the
     * fragment manager search run against.
     */
    private final AppDriver app = new AppDriver();
    /**
     * User ids returned by signUpAndSetUp and the key returned by Seed.post; every helper below
     * reads postKey.
     */
    private String bob, ann, carl, postKey;

    @Before
    public void usersAndCarlsPost() throws Exception {
        Device.forChat();
        carl = AppDriver.signUpAndSetUp("carl@example.com", "Carl Diaz", "carl");
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Smith", "bob");
        // The assertions read Messages/ann/bob and Messages/bob/ann, with Ann as the sender and
        // Bob as the receiver of each share.
        ann = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        // As PostActivity leaves a picture post.
        postKey = Seed.post("20240101000000", carl, "bridges");
    }

    @Test
    public void aPostSharedToARecentChatArrivesInItAndOpensThere() throws Exception {
        // Ann's earlier chat with Bob is what puts him in the recent list; the count of 1 below
        // shows it is the only recent chat.
        app.sendMessage(app.openChat(bob), "hi");
        DialogFragment share = shareSheetOfClickPost();

        RecyclerView recent = share.getDialog().findViewById(R.id.recent_message_list_share_main_post);
        assertEquals(1, recent.getAdapter().getItemCount());
        View bobRow = recent.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob Smith", AppDriver.visibleTexts(bobRow).get(0));
        // Tapping the row picks Bob, and send then confirms in the dialog that opens.
        bobRow.performClick();
        send();

        // sharedKey fails if two messages carry the post, so this also checks that the share was
        // written once.
        String key = sharedKey(bob, ann);
        Map<?, ?> message = (Map<?, ?>) value(at("Messages", ann, bob, key));
        assertEquals(carl, message.get("postUID"));
        assertEquals("Sent", message.get("messageStatus"));
        // The same key holds an equal message map in both users' copies of the chat.
        assertEquals(message, value(at("Messages", bob, ann, key)));
        assertEquals("Ann Lee", value(at("MessagesMore", bob, ann, "profilename")));
        // The unseen list is keyed by the same message key, with the localized share text as its
        // value.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.en_share_notification_txt),
                value(at("NotificationMessages", bob, ann, "UnseenMessageList", key)));

        // The rest runs from the receiver's side, so the tap opens the post for Bob.
        AppDriver.signIn("bob@example.com");
        ChatActivity bobChat = app.openChat(ann);
        RecyclerView list = bobChat.findViewById(R.id.messages_list_users);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.receiver_message_text).performClick();
        // The Intent returned here is checked for the target activity and the PostKey extra.
        Intent opened = app.settle();
        assertEquals(ClickPostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(postKey, opened.getStringExtra("PostKey"));
    }

    @Test
    public void aPostSharedBySearchIntoAChatTheReceiverHasOpenIsSeenAtOnce() throws Exception {
        // Bob's chat with Ann is open on his device.
        AppDriver.db().child("MessagesMoreActive").child(bob).child("activeChat").setValue(ann);
        DialogFragment share = shareSheetOfClickPost();

        searchAndPick(share.getDialog(), "bob", "Bob Smith");
        send();

        String key = sharedKey(bob, ann);
        assertEquals("Seen", value(at("Messages", bob, ann, key, "messageStatus")));
        assertEquals("Seen", value(at("Messages", ann, bob, key, "messageStatus")));
        assertNull(value(at("NotificationMessages", bob, ann)));
    }

    @Test
    public void aPostOfMorePostsIsSharedBySearch() throws Exception {
        Intent more = new Intent(RuntimeEnvironment.getApplication(), MorePostsActivity.class);
        // MorePostsActivity lists the posts of the user given in UID, here Carl, so row 0 is his
        // seeded post.
        more.putExtra("UID", carl);
        app.open(more);
        RecyclerView posts = app.current.findViewById(R.id.all_users_more_post_list);
        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_menu_pu).performClick();
        app.settle();
        // The row menu is a plain dialog, so it is reached through ShadowDialog rather than the
        // fragment manager.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_post).performClick();
        app.settle();
        DialogFragment share = (DialogFragment) ((AppCompatActivity) app.current).getSupportFragmentManager()
                .findFragmentByTag("exampleBottomSheet");

        searchAndPick(share.getDialog(), "bob", "Bob Smith");
        send();

        String key = sharedKey(bob, ann);
        assertEquals(carl, value(at("Messages", bob, ann, key, "postUID")));
        assertEquals("Sent", value(at("Messages", bob, ann, key, "messageStatus")));
        // The sheet, once closed, stays closed when the post changes later.
        share.dismiss();
        AppDriver.db().child("Posts").child(postKey).child("description").setValue("Edited");
        app.settle();
        assertNull(((AppCompatActivity) app.current).getSupportFragmentManager().findFragmentByTag("exampleBottomSheet"));
    }

    @Test
    public void aSearchShowsOnlyTheNamesThatStartWithTheInput() throws Exception {
        Dialog sheet = shareSheetOfClickPost().getDialog();
        EditText search = sheet.findViewById(R.id.search_Box_input_share_main_post);
        search.setText("bob");
        // Setting the text alone starts no search; the IME search action does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();

        List<String> shown = AppDriver.visibleTexts(sheet.findViewById(R.id.search_result_list_share_main_post));
        // Input "bob" keeps Bob Smith and drops Carl Diaz, whose name does not start with it.
        assertTrue(shown.contains("Bob Smith"));
        assertFalse(shown.contains("Carl Diaz"));
    }

    /** Ann opens Carl's post, as the feed opens it, and picks Share in its menu. */
    private DialogFragment shareSheetOfClickPost() throws Exception {
        AppCompatActivity post = (AppCompatActivity) app.openPost(postKey, carl);
        // The menu sheet is found by the tag "exampleBottomSheet"; its share_post item opens the
        // share sheet.
        post.findViewById(R.id.more_menu).performClick();
        app.settle();
        ((DialogFragment) post.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet")).getDialog()
                .findViewById(R.id.share_post).performClick();
        app.settle();
        List<Fragment> shown = post.getSupportFragmentManager().getFragments();
        // The share sheet is taken as the last fragment listed, not looked up by a tag.
        return (DialogFragment) shown.get(shown.size() - 1);
    }

    /** Searches the sheet for a name and taps Send on the row of that person. */
    private void searchAndPick(Dialog sheet, String input, String fullname) {
        EditText search = sheet.findViewById(R.id.search_Box_input_share_main_post);
        search.setText(input);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        RecyclerView results = sheet.findViewById(R.id.search_result_list_share_main_post);
        // Only the first row that shows the full name is tapped; if no row does, the test fails
        // with the AssertionError below.
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            View row = results.findViewHolderForAdapterPosition(i).itemView;
            if (AppDriver.visibleTexts(row).contains(fullname)) {
                row.findViewById(R.id.main_post_share_btn).performClick();
                return;
            }
        }
        throw new AssertionError(fullname + " not found");
    }

    /** Confirms the send in the dialog that asks for it. */
    private void send() {
        // The confirm dialog opened by the previous tap must exist before getLatestDialog looks
        // for it.
        app.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_main_post_share).performClick();
        app.settle();
    }

    /** The key of the one message in that chat that carries the post. */
    private String sharedKey(String owner, String peer) {
        Map<?, ?> messages = (Map<?, ?>) value(at("Messages", owner, peer));
        String key = null;
        // A second match fails assertNull, so the result is null for no match and the single key
        // otherwise; for example, two entries with this postKey stop the test at the second one.
        for (Map.Entry<?, ?> e : messages.entrySet()) {
            if (postKey.equals(((Map<?, ?>) e.getValue()).get("postKey"))) {
                assertNull(key);
                key = (String) e.getKey();
            }
        }
        return key;
    }
}
