/*
 * Robolectric tests drive the comments screen of a private post through AppDriver, writing to and
 * reading from the Firebase database paths the screen uses. Each test seeds data with Seed or
 * seedComment and opens the screen with open(). It then clicks views or writes to the database,
 * and calls run() before checking stored values with value/at and rows with visibleTexts. The
 * owner, carl and key fields are set in the @Before method and read by open() and seedComment at
 * call time, so a test that changes key or the signed-in user must do so before calling open().
 * Carl is signed in when each test starts; tests switch users with signIn and then call open()
 * again.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.at;
import static com.dralara.android.AppDriver.keyWhere;
import static com.dralara.android.AppDriver.onlyKey;
import static com.dralara.android.AppDriver.row;
import static com.dralara.android.AppDriver.run;
import static com.dralara.android.AppDriver.send;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Comments and replies on a private post (CommentsActivityonPrivatePosts and its two tabs). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CommentsActivityonPrivatePostsTest {
    private final AppDriver app = new AppDriver();
    /**
     * owner and carl hold the uids returned by signUpAndSetUp; key holds the post key that open()
     * sends as PostKey and that seedComment writes under.
     */
    private String owner, carl, key;

    /** Olive publishes a private post (as PrivatePostActivity saves it), then Carl signs up and stays signed in. */
    @Before
    public void twoUsersAndAPrivatePost() throws Exception {
        app.start();
        owner = AppDriver.signUpAndSetUp("olive@example.com", "Olive Owner", "olive");
        // The post key is a fixed digit prefix, three underscores and the owner's uid; the comment
        // keys seeded below follow the same shape.
        key = "20240101120000___" + owner;
        Seed.privatePost(owner, key, "Family dinner");
        carl = AppDriver.signUpAndSetUp("carl@example.com", "Carl Commenter", "carl");
    }

    @Test
    public void commentReplyReplyToReplyLikeAndDeleteOwn() throws Exception {
        // The post's node holds the XCommentsMain comments, the commentsNumber total, and one
        // child per commenter keyed and valued by that commenter's uid.
        String post = "XPostsMore_CommentsMain/" + owner + "/" + key;
        // Carl comments, likes his comment and takes the like back.
        Activity a = open();
        send(a, R.id.comment_post_input_pr, R.id.post_comment_button_pr, "Lovely dinner");
        // The app generates the comment key, so the test reads it back from the only child under
        // XCommentsMain.
        String comment = onlyKey(at(post + "/XCommentsMain"));
        assertEquals("Lovely dinner", value(post + "/XCommentsMain/" + comment + "/commentMain"));
        // commentsNumber counts comments and replies together: 1 here, 2 after Olive's reply, 3
        // after Carl's answer, back to 2 once the answer is deleted, and 0 once the comment goes.
        assertEquals(1L, value(post + "/commentsNumber"));
        assertEquals(carl, value(post + "/" + carl));
        // Notifications are stored under the recipient's uid and then the key of the comment or
        // reply that caused them.
        assertEquals("commented on your private post", value("NotificationComment/" + owner + "/" + comment + "/type"));
        View row = row(a.findViewById(R.id.comments_list_pr), "Lovely dinner");
        row.findViewById(R.id.like_private_comment0).performClick();
        run();
        assertTrue(AppDriver.visibleTexts(row).contains("1 Likes"));
        // Likes live in a separate tree keyed by the liker's uid; taking the like back removes the
        // entry, so the check below expects null rather than false.
        assertEquals(true, value("XPostsMore_CommentsMain_LikesExtra/" + owner + "/" + key + "/" + comment + "/likes/" + carl));
        row.findViewById(R.id.like_private_comment0).performClick();
        run();
        assertTrue(AppDriver.visibleTexts(row).contains("0 Likes"));
        assertNull(value("XPostsMore_CommentsMain_LikesExtra/" + owner + "/" + key + "/" + comment + "/likes/" + carl));

        // Olive replies to the comment; the replies tab shows her reply.
        AppDriver.signIn("olive@example.com");
        // The screen is opened again after signIn so that it runs as Olive.
        a = open();
        row(a.findViewById(R.id.comments_list_pr), "Lovely dinner").findViewById(R.id.first_reply_pr).performClick();
        run();
        send(a, R.id.comment_reply_input_pr, R.id.post_comment_reply_button_pr, "Thanks Carl");
        // Replies are grouped per comment under XRepliesMain, keyed by the comment's key; Olive's
        // reply and Carl's later answer share this one node.
        String replies = "XPostsMore_RepliesMain/" + owner + "/" + key + "/XRepliesMain/" + comment;
        String reply = onlyKey(at(replies));
        assertEquals(2L, value(post + "/commentsNumber"));
        assertEquals("replied on your private comment", value("NotificationComment/" + carl + "/" + reply + "/type"));
        row(a.findViewById(R.id.comments_list_pr), "Lovely dinner").findViewById(R.id.linLay_view_replies_pr).performClick();
        run();
        assertTrue(AppDriver.visibleTexts(a.findViewById(R.id.replies_list_pr)).contains("Thanks Carl"));

        // Carl answers Olive's reply from the replies tab, then deletes his answer.
        AppDriver.signIn("carl@example.com");
        a = open();
        row(a.findViewById(R.id.comments_list_pr), "Lovely dinner").findViewById(R.id.linLay_view_replies_pr).performClick();
        run();
        // The reply button on a reply row starts an answer to that reply, which is sent through
        // its own input and button pair.
        row(a.findViewById(R.id.replies_list_pr), "Thanks Carl").findViewById(R.id.child_comment_reply_pr).performClick();
        run();
        send(a, R.id.reply_reply_input_pr, R.id.post_reply_reply_button_pr, "You are welcome");
        String answer = keyWhere(at(replies), "commentMain", "You are welcome");
        // An answer is stored flat next to the reply it answers, linked only by commentToReplyKey.
        assertEquals(reply, value(replies + "/" + answer + "/commentToReplyKey"));
        assertEquals(3L, value(post + "/commentsNumber"));
        // A child keyed by Carl's uid under the post's replies tree marks that he has replied on
        // this post.
        assertEquals(carl, value("XPostsMore_RepliesMain/" + owner + "/" + key + "/" + carl));
        assertEquals("replied on your private reply on comment", value("NotificationComment/" + owner + "/" + answer + "/type"));
        // Carl deletes his answer and taps Olive's reply while it goes.
        View other = row(a.findViewById(R.id.replies_list_pr), "Thanks Carl");
        row(a.findViewById(R.id.replies_list_pr), "You are welcome").findViewById(R.id.reply_menu_pr).performClick();
        run();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener returns true when it handles the delete item.
        assertTrue(shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_reply_pr)));
        // The tap comes before run(), so it happens while the delete's work is still queued.
        other.findViewById(R.id.child_comment_text_pr).performClick();
        run();
        assertNull(value(replies + "/" + answer));
        // Nothing from the answer stays nested under the reply it answered either.
        assertNull(value(replies + "/" + reply + "/" + answer));
        assertNull(value("NotificationComment/" + owner + "/" + answer));
        // Carl's only reply is gone, so his replied mark is removed along with it.
        assertNull(value("XPostsMore_RepliesMain/" + owner + "/" + key + "/" + carl));
        assertEquals(2L, value(post + "/commentsNumber"));

        // Carl deletes his comment, tapping its text meanwhile: it goes with Olive's reply and the
        // notifications about it.
        ((TabLayout) a.findViewById(R.id.tabs_private_comments)).getTabAt(0).select();
        run();
        View own = row(a.findViewById(R.id.comments_list_pr), "Lovely dinner");
        own.findViewById(R.id.comment_menu_pr).performClick();
        run();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_comment_pr));
        // As with the reply, the tap on the text is queued before run() so that it falls inside
        // the deletion.
        own.findViewById(R.id.comment_private_text).performClick();
        run();
        // Deleting the only comment removes the whole comments node, the replies under it, Carl's
        // commenter mark and every notification, both Olive's and Carl's.
        assertNull(value(post + "/XCommentsMain"));
        assertEquals(0L, value(post + "/commentsNumber"));
        assertNull(value("XPostsMore_RepliesMain/" + owner + "/" + key + "/XRepliesMain"));
        assertNull(value(post + "/" + carl));
        assertNull(value("NotificationComment"));
        assertFalse(AppDriver.visibleTexts(a.findViewById(R.id.comments_list_pr)).contains("Lovely dinner"));
    }

    @Test
    public void afterAnAnswerOneScrollToTheBottomLoadsOnePageOfReplies() throws Exception {
        String comment = "20240101130000___" + owner;
        seedComment(comment, owner, "olive", "Welcome all", 0);
        // Seeds more than one page of replies under this comment.
        Seed.replies(at("XPostsMore_RepliesMain", owner, key, "XRepliesMain"), comment, owner, "olive");
        Activity a = open();
        row(a.findViewById(R.id.comments_list_pr), "Welcome all").findViewById(R.id.linLay_view_replies_pr).performClick();
        run();
        // The replies list is taken once it holds its first ten rows, and it is laid out so that
        // child 0 exists to be clicked.
        RecyclerView list = AppDriver.layOut(AppDriver.filled(a.findViewById(R.id.replies_list_pr), 10));
        list.getChildAt(0).findViewById(R.id.child_comment_reply_pr).performClick();
        run();
        send(a, R.id.reply_reply_input_pr, R.id.post_reply_reply_button_pr, "You are welcome");

        // insertions records each adapter insertion as "start+count".
        List<String> inserted = AppDriver.insertions(AppDriver.filled(list, 10).getAdapter());
        // A scroll far larger than the content reaches the end of the list.
        AppDriver.layOut(list).scrollBy(0, 100000);
        run();
        assertEquals(20, list.getAdapter().getItemCount());
        // A single insertion of ten rows at position 10 takes the list from 10 to 20, so sending
        // the answer did not load a page of its own.
        assertEquals(Arrays.asList("10+10"), inserted);
    }

    @Test
    public void commentsOffHidesTheListAndSendingFromOthersButNotFromTheOwner() throws Exception {
        seedComment("20240101130000___" + owner, owner, "olive", "Welcome all", 0);
        Activity a = open();
        assertTrue(AppDriver.visibleTexts(a.findViewById(R.id.comments_list_pr)).contains("Welcome all"));

        // The owner turns comments off while Carl has the screen open.
        AppDriver.db().child("XPosts").child(owner).child(key).child("commentstatus").setValue("OFF");
        run();
        // For Carl the notice shows, the list turns invisible, the sub-details go, and both send
        // buttons are disabled.
        assertEquals(View.VISIBLE, a.findViewById(R.id.deleted_restricted_notif_pr).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.comments_list_pr).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.comment_sub_details_lay_pr).getVisibility());
        assertFalse(a.findViewById(R.id.post_comment_button_pr).isEnabled());
        assertFalse(a.findViewById(R.id.post_comment_reply_button_pr).isEnabled());

        AppDriver.signIn("olive@example.com");
        // The owner opens the same post with comments off and still gets the list and a working
        // send button.
        a = open();
        assertEquals(View.GONE, a.findViewById(R.id.deleted_restricted_notif_pr).getVisibility());
        assertTrue(AppDriver.visibleTexts(a.findViewById(R.id.comments_list_pr)).contains("Welcome all"));
        send(a, R.id.comment_post_input_pr, R.id.post_comment_button_pr, "Still open for me");
        assertNotNull(keyWhere(at("XPostsMore_CommentsMain/" + owner + "/" + key + "/XCommentsMain"), "commentMain", "Still open for me"));
    }

    @Test
    public void aCommentAfterACancelledReplyNotifiesThePostOwner() throws Exception {
        // The comment belongs to Carl, so picking it for a reply would point a notification at
        // Carl.
        seedComment("20240101130000___" + carl, carl, "carl", "My own words", 0);
        Activity a = open();
        row(a.findViewById(R.id.comments_list_pr), "My own words").findViewById(R.id.first_reply_pr).performClick();
        run();
        // Cancelling the reply must clear the picked comment, so the next comment notifies the
        // post owner and nothing is written under Carl.
        a.findViewById(R.id.reply_cancel_pr).performClick();
        send(a, R.id.comment_post_input_pr, R.id.post_comment_button_pr, "Nice dinner");
        String comment = keyWhere(at("XPostsMore_CommentsMain/" + owner + "/" + key + "/XCommentsMain"), "commentMain", "Nice dinner");
        assertEquals("commented on your private post", value("NotificationComment/" + owner + "/" + comment + "/type"));
        assertNull(value("NotificationComment/" + carl));
    }

    @Test
    public void likesOrderTheCommentsOnceTheScreenCloses() throws Exception {
        // The trailing slash lets comment keys be appended directly.
        String comments = "XPostsMore_CommentsMain/" + owner + "/" + key + "/XCommentsMain/";
        String first = "20240101130000___" + owner;
        String second = "20240101140000___" + owner;
        seedComment(first, owner, "olive", "First words", 0);
        seedComment(second, owner, "olive", "Second words", 0);
        Activity a = open();
        // With both counters at 0, the comment with the larger key is listed first.
        assertEquals(Arrays.asList("Second words", "First words"), commentTexts(a));

        row(a.findViewById(R.id.comments_list_pr), "First words").findViewById(R.id.like_private_comment0).performClick();
        run();
        // Liked counters are written to commentscounter only when the screen closes: 1 for the
        // liked comment, 0 for the other.
        a.findViewById(R.id.backArrow_comnt_pr).performClick();
        run();
        assertTrue(a.isFinishing());
        assertEquals(1L, value(comments + first + "/commentscounter"));
        assertEquals(0L, value(comments + second + "/commentscounter"));
        // The XUpdateComments entry for Carl is cleared on close.
        assertNull(value("XUpdateComments/" + carl));

        a = open();
        // On reopening, the liked comment comes first because its counter is higher.
        assertEquals(Arrays.asList("First words", "Second words"), commentTexts(a));
    }

    @Test
    public void theEndOfTheListLoadsTheCommentsAfterTheFirstTen() throws Exception {
        // With more than ten comments the list shows ten, and the end of the list loads the rest.
        for (int i = 10; i < 22; i++) seedComment("202401011500" + i + "___" + owner, owner, "olive", "Line\nafter\nline\nof\ncomment " + i, 0);
        RecyclerView list = AppDriver.filled(open().findViewById(R.id.comments_list_pr), 10);
        List<String> inserted = AppDriver.insertions(list.getAdapter());
        AppDriver.layOut(list).scrollBy(0, 100000);
        run();
        // 12 = the first ten + 2 loaded at position 10, recorded as a single "10+2" insertion.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("10+2"), inserted);
    }

    @Test
    public void aReplyToACommentWithoutRepliesCountsNoneAfterAnotherCommentWasPicked() throws Exception {
        String busy = "20240101130000___" + owner;
        String quiet = "20240101140000___" + owner;
        seedComment(busy, owner, "olive", "Welcome all", 0);
        seedComment(quiet, owner, "olive", "Quiet one", 0);
        DatabaseReference replies = at("XPostsMore_RepliesMain", owner, key, "XRepliesMain");
        Seed.replies(replies, busy, owner, "olive");
        Activity a = open();
        // Picking "Welcome all" first and then "Quiet one" checks that the second pick fully
        // replaces the first.
        row(a.findViewById(R.id.comments_list_pr), "Welcome all").findViewById(R.id.first_reply_pr).performClick();
        run();
        row(a.findViewById(R.id.comments_list_pr), "Quiet one").findViewById(R.id.first_reply_pr).performClick();
        run();
        // Someone answers the first comment meanwhile.
        replies.child(busy).child("20240101150000___" + owner).child("uid").setValue(owner);
        run();
        send(a, R.id.comment_reply_input_pr, R.id.post_comment_reply_button_pr, "Me too");
        // The quiet comment had no replies, so the reply just sent is its only child and carries a
        // repliescounter0 of 0.
        assertEquals(0L, AppDriver.onlyChild(replies.child(quiet)).get("repliescounter0"));
    }

    @Test
    public void deletingAReplyKeepsTheRepliedMarkWhileAnotherCommentHasOne() throws Exception {
        String first = "20240101130000___" + owner;
        String second = "20240101140000___" + owner;
        seedComment(first, owner, "olive", "First words", 0);
        seedComment(second, owner, "olive", "Second words", 0);
        DatabaseReference replies = at("XPostsMore_RepliesMain", owner, key, "XRepliesMain");
        // Carl has replies under the first comment, while the second holds Olive's replies plus
        // Carl's single reply written below.
        Seed.replies(replies, first, carl, "carl");
        Seed.replies(replies, second, owner, "olive");
        // Carl's only reply under the second comment, which he deletes.
        replies.child(second).child("20240101140010___" + owner).child("uid").setValue(carl);
        // Carl's replied mark is set by hand, as the app would have set it.
        at("XPostsMore_RepliesMain", owner, key, carl).setValue(carl);
        Activity a = open();
        row(a.findViewById(R.id.comments_list_pr), "Second words").findViewById(R.id.linLay_view_replies_pr).performClick();
        run();
        RecyclerView list = AppDriver.filled(a.findViewById(R.id.replies_list_pr), 10);
        int mine = 0;
        while (!carl.equals(((PrivateReplyAdapter) list.getAdapter()).RepliesList.get(mine).getUid())) mine++;
        list.findViewHolderForAdapterPosition(mine).itemView.findViewById(R.id.reply_menu_pr).performClick();
        run();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_reply_pr));
        run();
        // Only Carl's reply leaves the second comment's node, leaving 24 children.
        assertEquals(24, ((Map<?, ?>) value(replies.child(second))).size());
        // Carl still has replies under the first comment, so his replied mark stays.
        assertEquals(carl, value("XPostsMore_RepliesMain/" + owner + "/" + key + "/" + carl));
    }

    @Test
    public void repliesShowOnADeviceInALanguageWithoutTexts() throws Exception {
        String comment = "20240101130000___" + owner;
        seedComment(comment, owner, "olive", "Welcome all", 0);
        Seed.replies(at("XPostsMore_RepliesMain", owner, key, "XRepliesMain"), comment, owner, "olive");
        Locale before = Locale.getDefault();
        // GERMAN is used as a device language for which the app has no texts; the earlier default
        // is restored in finally so that other tests are not affected.
        Locale.setDefault(Locale.GERMAN);
        try {
            Activity a = open();
            row(a.findViewById(R.id.comments_list_pr), "Welcome all").findViewById(R.id.linLay_view_replies_pr).performClick();
            run();
            // The first page still fills with ten replies.
            assertEquals(10, AppDriver.filled(a.findViewById(R.id.replies_list_pr), 10).getAdapter().getItemCount());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aShortCommentOfManyLinesShowsItsTextAndTheMoreLabel() throws Exception {
        // Seven newlines make eight lines from two letters: a short text that still spans many
        // lines.
        seedComment("20240101130000___" + owner, owner, "olive", "a\n\n\n\n\n\n\nb", 0);
        List<String> texts = commentTexts(open());
        assertEquals(1, texts.size());
        // The row must show the start of the text together with the "more" label.
        assertTrue(texts.get(0), texts.get(0).startsWith("a") && texts.get(0).contains("more"));
    }

    @Test
    public void aClosedScreenLeavesTheNextPostsRepliesTabAlone() throws Exception {
        // The first post's key is kept before key is reassigned to the second post.
        String first = key;
        open();
        // The first screen is closed before the second post is created and opened.
        app.close();
        // Reassigning key makes open() and seedComment target the new post.
        key = "20240102120000___" + owner;
        Seed.privatePost(owner, key, "Picnic");
        seedComment("20240102130000___" + owner, owner, "olive", "Bring cake", 0);
        Activity a = open();
        row(a.findViewById(R.id.comments_list_pr), "Bring cake").findViewById(R.id.linLay_view_replies_pr).performClick();
        run();
        // Olive turns comments off on the first post, whose screen Carl has closed.
        AppDriver.db().child("XPosts").child(owner).child(first).child("commentstatus").setValue("OFF");
        run();
        // The entry still holds the comment picked on the second post, so the closed screen did
        // not reset it.
        assertEquals("20240102130000___" + owner, value("XUpdateComments2/" + carl));
    }

    private Activity open() throws Exception {
        // The intent carries PostKey and UID from the current key and owner fields.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivityonPrivatePosts.class);
        intent.putExtra("PostKey", key);
        intent.putExtra("UID", owner);
        Activity a = app.open(intent);
        // run() after opening lets the screen load its data before the caller inspects it.
        run();
        return a;
    }

    /** A comment as PrivateCommentsFragment saves it. */
    private void seedComment(String commentKey, String uid, String usrname, String text, long counter) {
        // The field names match what the screen reads; commentscounter carries the like count used
        // for ordering.
        Map<String, Object> c = new HashMap<>();
        c.put("uid", uid);
        c.put("commentToUID", owner);
        c.put("commentkey", commentKey);
        c.put("commentMain", text);
        c.put("date", "2024-Jan-01");
        c.put("time", "13:00:00");
        c.put("milliseconds", 1704114000000L);
        c.put("usrname", usrname);
        c.put("profileimage", "none");
        c.put("toUid", owner);
        c.put("commentscounter", counter);
        // updateChildren merges these fields into the comment node under the current post key.
        AppDriver.db().child("XPostsMore_CommentsMain").child(owner).child(key).child("XCommentsMain").child(commentKey).updateChildren(c);
        // Like the app, the commenter's uid is also written as a child of the post node.
        AppDriver.db().child("XPostsMore_CommentsMain").child(owner).child(key).child(uid).setValue(uid);
        AppDriver.idle();
    }

    private static List<String> commentTexts(Activity a) {
        // Collects the comment_private_text of each row in the comments list, in list order.
        return AppDriver.texts(a.findViewById(R.id.comments_list_pr), R.id.comment_private_text);
    }
}
