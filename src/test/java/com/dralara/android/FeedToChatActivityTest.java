/*
 * Sends a gallery picture or a video into a chat through the chat's attach sheet and
 * FeedToChatActivity. The system picker's answer is a result carrying a file Uri in the cache
 * directory. Each test signs up bob then ann, opens ann's chat with bob, and attaches a file. It
 * then checks the Messages, MessagesMore and NotificationMessages entries, the stored file and the
 * rows of the chat list. attach must come before pick, since pick reads the request that
 * FeedToChatActivity started once attach opened it. settle runs after each step so the app's work
 * ends before the next check.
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

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** A photo or a video into a chat: the chat's attach sheet (ExampleBottomSheetDialogForChat), FeedToChatActivity. */
@RunWith(RobolectricTestRunner.class)
public class FeedToChatActivityTest {
    private final AppDriver app = new AppDriver();
    private String bob, ann;

    @Before
    public void twoUsers() throws Exception {
        Device.forChat();
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Smith", "bob");
        ann = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
    }

    @Test
    public void aPictureFromTheGalleryIsStoredSentAndShownOnBothSides() throws Exception {
        ChatActivity annChat = app.openChat(bob);
        Activity feed = attach(annChat, R.id.gallery_for_chat);
        assertTrue(feed instanceof FeedToChatActivity);

        pick(feed, "beach.png");

        // The single message key under ann's side also keys bob's copy at Messages/bob/ann.
        String key = onlyKey(at("Messages", ann, bob));
        Map<?, ?> message = (Map<?, ?>) value(at("Messages", bob, ann, key));
        assertEquals("image", message.get("type"));
        assertEquals("Sent", message.get("messageStatus"));
        File stored = new File(Uri.parse((String) message.get("message")).getPath());
        assertTrue(stored.exists());
        // The stored file sits under Image Messages, in a folder per sender id, and takes the
        // message key as its name.
        assertTrue(stored.getPath().endsWith("Image Messages/" + ann + "/" + key));
        assertEquals("bob", value(at("MessagesMore", ann, bob, "username")));
        assertTrue(value(at("NotificationMessages", bob, ann, "UnseenMessageList", key)) != null);
        assertTrue(feed.isFinishing());
        assertEquals(View.VISIBLE, row(annChat, 0).findViewById(R.id.sender_added_image).getVisibility());

        // After signing in as bob and opening the chat from his side, the same message shows as a
        // received image.
        AppDriver.signIn("bob@example.com");
        ChatActivity bobChat = app.openChat(ann);
        assertEquals(View.VISIBLE, row(bobChat, 0).findViewById(R.id.receiver_frameLay).getVisibility());
        assertEquals(View.VISIBLE, row(bobChat, 0).findViewById(R.id.receiver_added_image).getVisibility());
    }

    @Test
    public void aVideoIsSentAsVideoAndDeletingItRemovesItsStoredFile() throws Exception {
        ChatActivity annChat = app.openChat(bob);
        // The earlier text message lets the test check that deleting the video leaves exactly one
        // row.
        app.sendMessage(annChat, "look at this");
        Activity feed = attach(annChat, R.id.video_camera_for_chat);

        // pick writes the same 8x8 PNG whatever the name, so only the attach choice and the file
        // name differ from the picture test.
        pick(feed, "waves.mp4");

        // keyWhere finds the video among the two messages by its type field.
        String key = keyWhere(at("Messages", ann, bob), "type", "video");
        File stored = new File(Uri.parse((String) value(at("Messages", ann, bob, key, "message"))).getPath());
        assertTrue(stored.getPath().endsWith("Video Messages/" + ann + "/" + key));
        assertEquals(View.VISIBLE, row(annChat, 0).findViewById(R.id.sender_added_image).getVisibility());

        // A long press selects the row, then the toolbar delete and the confirm button remove it;
        // settle lets the deletes finish before the checks.
        row(annChat, 0).findViewById(R.id.sender_frameLay).performLongClick();
        annChat.findViewById(R.id.delete_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_chat).performClick();
        app.settle();

        assertNull(value(at("Messages", ann, bob, key)));
        assertNull(value(at("Messages", bob, ann, key)));
        assertFalse(stored.exists());
        assertEquals(1, ((RecyclerView) annChat.findViewById(R.id.messages_list_users)).getAdapter().getItemCount());
    }

    @Test
    public void aPictureThatCannotBeUploadedClosesTheScreenAndSaysSo() throws Exception {
        ChatActivity annChat = app.openChat(bob);
        Activity feed = attach(annChat, R.id.gallery_for_chat);

        ShadowActivity.IntentForResult request = shadowOf(feed).getNextStartedActivityForResult();
        // The Uri names a file that is never written, so the upload has nothing to read.
        Uri gone = Uri.fromFile(new File(feed.getCacheDir(), "gone.png"));
        shadowOf(feed).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(gone));
        app.settle();

        assertTrue(feed.isFinishing());
        assertEquals(feed.getString(R.string.en_failMessageSending_toast), ShadowToast.getTextOfLatestToast());
        // A failed upload writes no Messages entry at all.
        assertNull(value(at("Messages", ann, bob)));
    }

    /** Taps the chat's attach button, then that choice of its sheet; returns the screen it opens. */
    private Activity attach(ChatActivity chat, int choice) throws Exception {
        chat.findViewById(R.id.chat_attach_button).performClick();
        app.settle();
        // The sheet is found by its tag once settle has let it show, and its dialog holds the
        // choices.
        DialogFragment sheet = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        sheet.getDialog().findViewById(choice).performClick();
        return app.follow();
    }

    /** Hands the system picker's answer back to FeedToChatActivity: a file of that name. */
    private void pick(Activity feed, String name) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(feed).getNextStartedActivityForResult();
        // Both the gallery and the video choices start an ACTION_GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        File file = new File(feed.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(feed).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.settle();
    }

    private static View row(ChatActivity chat, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so row
        // needs the list to have settled first.
        return ((RecyclerView) chat.findViewById(R.id.messages_list_users)).findViewHolderForAdapterPosition(position).itemView;
    }
}
