/*
 * Robolectric tests for CommentsActivityonMainPosts on a phone-sized screen. In setup, Olive
 * publishes a post and Carl signs up last and stays signed in. Each test then seeds comments or
 * replies directly with seedComment and Seed.replies, opens the screen with open(), and acts
 * through send, row and popup menus. Assertions read PostsMore_CommentsMain,
 * PostsMore_RepliesMain, PostsMore_CommentsMain_LikesExtra and NotificationComment, plus the texts
 * of the comments and replies lists. Every AppDriver.signIn switch is followed by a fresh open(),
 * so the screen is rebuilt for the user now acting.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.at;
import static com.dralara.android.AppDriver.keyWhere;
import static com.dralara.android.AppDriver.onlyKey;
import static com.dralara.android.AppDriver.row;
import static com.dralara.android.AppDriver.run;
import static com.dralara.android.AppDriver.send;
import static com.dralara.android.AppDriver.snapshot;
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
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Comments and replies on a public post (CommentsActivityonMainPosts and its two tabs). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CommentsActivityonMainPostsTest {
    private final AppDriver app = new AppDriver();
    private String owner, carl, key;

    /** Olive publishes a post (as PostActivity saves it), then Carl signs up and stays signed in. */
    @Before
    public void twoUsersAndAPost() throws Exception {
        // The app is started before anyone signs up.
        app.start();
        owner = AppDriver.signUpAndSetUp("olive@example.com", "Olive Owner", "olive");
        key = Seed.post("20240101120000", owner, "seaside");
        // A text short enough for the feed to show whole.
        at("Posts", key, "description").setValue("A walk by the sea");
        // Carl signs up last, so he is the acting user unless a test signs Olive in.
        carl = AppDriver.signUpAndSetUp("carl@example.com", "Carl Commenter", "carl");
    }

    @Test
    public void commentReplyReplyToReplyLikeAndDeleteOwn() throws Exception {
        // Carl comments, likes his comment and takes the like back.
        Activity a = open();
        send(a, R.id.comment_post_input, R.id.post_comment_button, "Lovely view");
        String comment = onlyKey(at("PostsMore_CommentsMain/" + key + "/CommentsMain"));
        assertEquals("Lovely view", value("PostsMore_CommentsMain/" + key + "/CommentsMain/" + comment + "/commentMain"));
        // commentsNumber counts every entry: 1 after this comment, 2 after Olive's reply and 3
        // after Carl's answer. Deleting the answer brings it back to 2.
        assertEquals(1L, value("PostsMore_CommentsMain/" + key + "/commentsNumber"));
        // The notification goes to the post owner and is keyed by the comment key.
        assertEquals("commented on your public post", value("NotificationComment/" + owner + "/" + comment + "/type"));
        View row = row(a.findViewById(R.id.comments_list), "Lovely view");
        row.findViewById(R.id.like_main_comment0).performClick();
        run();
        assertTrue(AppDriver.visibleTexts(row).contains("1 Likes"));
        // Comment likes live in a separate LikesExtra node, keyed by post, then comment, then
        // liker.
        assertEquals(true, value("PostsMore_CommentsMain_LikesExtra/" + key + "/" + comment + "/likes/" + carl));
        row.findViewById(R.id.like_main_comment0).performClick();
        run();
        assertTrue(AppDriver.visibleTexts(row).contains("0 Likes"));
        assertNull(value("PostsMore_CommentsMain_LikesExtra/" + key + "/" + comment + "/likes/" + carl));

        // Olive replies to the comment; the replies tab shows her reply.
        AppDriver.signIn("olive@example.com");
        a = open();
        row(a.findViewById(R.id.comments_list), "Lovely view").findViewById(R.id.first_reply).performClick();
        run();
        send(a, R.id.comment_reply_input, R.id.post_comment_reply_button, "Thanks Carl");
        String replies = "PostsMore_RepliesMain/" + key + "/RepliesMain/" + comment;
        String reply = onlyKey(at(replies));
        assertEquals(2L, value("PostsMore_CommentsMain/" + key + "/commentsNumber"));
        // A reply to Carl's comment notifies Carl, keyed by the reply key.
        assertEquals("replied on your public comment", value("NotificationComment/" + carl + "/" + reply + "/type"));
        row(a.findViewById(R.id.comments_list), "Lovely view").findViewById(R.id.linLay_view_replies).performClick();
        run();
        assertTrue(AppDriver.visibleTexts(a.findViewById(R.id.replies_list)).contains("Thanks Carl"));

        // Carl answers Olive's reply from the replies tab.
        AppDriver.signIn("carl@example.com");
        a = open();
        row(a.findViewById(R.id.comments_list), "Lovely view").findViewById(R.id.linLay_view_replies).performClick();
        run();
        row(a.findViewById(R.id.replies_list), "Thanks Carl").findViewById(R.id.child_comment_reply).performClick();
        run();
        send(a, R.id.reply_reply_input, R.id.post_reply_reply_button, "You are welcome");
        assertTrue(AppDriver.visibleTexts(a.findViewById(R.id.replies_list)).contains("You are welcome"));
        // The answer sits in the same list as the reply, under the comment, and its
        // commentToReplyKey links it to Olive's reply.
        String answer = keyWhere(at(replies), "commentMain", "You are welcome");
        assertEquals(reply, value(replies + "/" + answer + "/commentToReplyKey"));
        assertEquals(3L, value("PostsMore_CommentsMain/" + key + "/commentsNumber"));
        // Answering Olive's reply notifies Olive, with a type that differs from that of a plain
        // reply.
        assertEquals("replied on your public reply on comment", value("NotificationComment/" + owner + "/" + answer + "/type"));

        // Carl deletes his answer and taps Olive's reply while it goes.
        View other = row(a.findViewById(R.id.replies_list), "Thanks Carl");
        row(a.findViewById(R.id.replies_list), "You are welcome").findViewById(R.id.reply_menu).performClick();
        run();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is expected to report the delete item as handled by returning true.
        assertTrue(shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_reply)));
        // Tapping the other reply while the deletion is under way must not stop it or bring the
        // answer back.
        other.findViewById(R.id.child_comment_text).performClick();
        run();
        assertNull(value(replies + "/" + answer));
        // The answer must be absent both at the comment level and nested under the reply it
        // answered.
        assertNull(value(replies + "/" + reply + "/" + answer));
        assertNull(value("NotificationComment/" + owner + "/" + answer));
        assertEquals(2L, value("PostsMore_CommentsMain/" + key + "/commentsNumber"));

        // Carl deletes his comment, tapping its text meanwhile: it goes with its replies and the
        // notifications about it.
        ((TabLayout) a.findViewById(R.id.tabs_main_comments)).getTabAt(0).select();
        run();
        View own = row(a.findViewById(R.id.comments_list), "Lovely view");
        own.findViewById(R.id.comment_menu).performClick();
        run();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_comment));
        // The text tap during the deletion checks that the deletion still removes everything
        // below.
        own.findViewById(R.id.comment_main_text).performClick();
        run();
        assertNull(value("PostsMore_CommentsMain/" + key + "/CommentsMain"));
        // commentsNumber drops to 0L and is not removed.
        assertEquals(0L, value("PostsMore_CommentsMain/" + key + "/commentsNumber"));
        // The comment goes with all of its replies, with Carl's marker under the post, and with
        // every notification.
        assertNull(value("PostsMore_RepliesMain/" + key + "/RepliesMain"));
        assertNull(value("PostsMore_CommentsMain/" + key + "/" + carl));
        assertNull(value("NotificationComment"));
        assertFalse(AppDriver.visibleTexts(a.findViewById(R.id.comments_list)).contains("Lovely view"));
    }

    @Test
    public void afterAnAnswerOneScrollToTheBottomLoadsOnePageOfReplies() throws Exception {
        String comment = "20240101130000___" + owner;
        // One comment by Olive, with a counter of 0, gets a seeded page set of replies below it.
        seedComment(comment, owner, "olive", "Welcome all", 0);
        Seed.replies(at("PostsMore_RepliesMain", key, "RepliesMain"), comment, owner, "olive");
        Activity a = open();
        row(a.findViewById(R.id.comments_list), "Welcome all").findViewById(R.id.linLay_view_replies).performClick();
        run();
        RecyclerView list = AppDriver.layOut(AppDriver.filled(a.findViewById(R.id.replies_list), 10));
        // Carl starts an answer to the first reply in the list.
        list.getChildAt(0).findViewById(R.id.child_comment_reply).performClick();
        run();
        send(a, R.id.reply_reply_input, R.id.post_reply_reply_button, "You are welcome");

        // Insertions are recorded only from this point on, after the answer has been sent, so that
        // the scroll's effect can be seen.
        List<String> inserted = AppDriver.insertions(AppDriver.filled(list, 10).getAdapter());
        AppDriver.layOut(list).scrollBy(0, 100000);
        run();
        // A single scroll to the bottom takes the list from 10 to 20 replies, and only one
        // insertion entry, "10+10", is recorded.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("10+10"), inserted);
    }

    @Test
    public void commentsOffHidesTheListAndSendingFromOthersButNotFromTheOwner() throws Exception {
        seedComment("20240101130000___" + owner, owner, "olive", "Welcome all", 0);
        Activity a = open();
        assertTrue(AppDriver.visibleTexts(a.findViewById(R.id.comments_list)).contains("Welcome all"));

        // The owner turns comments off while Carl has the screen open.
        AppDriver.db().child("Posts").child(key).child("commentstatus").setValue("OFF");
        run();
        assertEquals(View.VISIBLE, a.findViewById(R.id.deleted_restricted_notif).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.comments_list).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.comment_sub_details_lay).getVisibility());
        // Both the comment and the reply send buttons are disabled for Carl.
        assertFalse(a.findViewById(R.id.post_comment_button).isEnabled());
        assertFalse(a.findViewById(R.id.post_comment_reply_button).isEnabled());

        AppDriver.signIn("olive@example.com");
        a = open();
        // The owner sees no notice and can still post a comment while comments are OFF.
        assertEquals(View.GONE, a.findViewById(R.id.deleted_restricted_notif).getVisibility());
        assertTrue(AppDriver.visibleTexts(a.findViewById(R.id.comments_list)).contains("Welcome all"));
        send(a, R.id.comment_post_input, R.id.post_comment_button, "Still open for me");
        assertNotNull(keyWhere(at("PostsMore_CommentsMain/" + key + "/CommentsMain"), "commentMain", "Still open for me"));

        // Comments opened on a post that is already deleted show Carl the notice.
        AppDriver.signIn("carl@example.com");
        // The post node is removed before the comments screen opens.
        at("Posts", key).removeValue();
        a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.deleted_restricted_notif).getVisibility());
        assertFalse(a.findViewById(R.id.post_comment_button).isEnabled());
    }

    @Test
    public void aCommentAfterACancelledReplyNotifiesThePostOwner() throws Exception {
        seedComment("20240101130000___" + carl, carl, "carl", "My own words", 0);
        Activity a = open();
        row(a.findViewById(R.id.comments_list), "My own words").findViewById(R.id.first_reply).performClick();
        run();
        // The reply is cancelled before Carl sends, so the send that follows is a plain comment.
        a.findViewById(R.id.reply_cancel).performClick();
        send(a, R.id.comment_post_input, R.id.post_comment_button, "Nice post");
        String comment = keyWhere(at("PostsMore_CommentsMain/" + key + "/CommentsMain"), "commentMain", "Nice post");
        assertEquals("commented on your public post", value("NotificationComment/" + owner + "/" + comment + "/type"));
        // Carl gets no notification at all, although the cancelled reply was aimed at his own
        // comment.
        assertNull(value("NotificationComment/" + carl));
    }

    @Test
    public void likesOrderTheCommentsOnceTheScreenCloses() throws Exception {
        String first = "20240101130000___" + owner;
        String second = "20240101140000___" + owner;
        seedComment(first, owner, "olive", "First words", 0);
        seedComment(second, owner, "olive", "Second words", 0);
        Activity a = open();
        // Before any likes the newer comment is listed first.
        assertEquals(Arrays.asList("Second words", "First words"), commentTexts(a));

        row(a.findViewById(R.id.comments_list), "First words").findViewById(R.id.like_main_comment0).performClick();
        run();
        a.findViewById(R.id.backArrow_comnt_main).performClick();
        run();
        assertTrue(a.isFinishing());
        // On closing, the screen writes each comment's like count into commentscounter: 1 for the
        // liked one and 0 for the other. It also leaves no UpdateComments entry for Carl.
        assertEquals(1L, value("PostsMore_CommentsMain/" + key + "/CommentsMain/" + first + "/commentscounter"));
        assertEquals(0L, value("PostsMore_CommentsMain/" + key + "/CommentsMain/" + second + "/commentscounter"));
        assertNull(value("UpdateComments/" + carl));

        a = open();
        // On reopening, the liked comment comes first, ahead of the newer one.
        assertEquals(Arrays.asList("First words", "Second words"), commentTexts(a));
    }

    @Test
    public void emptyTextAndAReplyToADeletedCommentAreRefused() throws Exception {
        String comment = "20240101130000___" + owner;
        seedComment(comment, owner, "olive", "Welcome all", 0);
        Activity a = open();
        View post = a.findViewById(R.id.post_comment_button);
        EditText input = a.findViewById(R.id.comment_post_input);
        input.setText("x");
        assertEquals(View.VISIBLE, post.getVisibility());
        input.setText("");
        // Emptying the field hides the send button.
        assertEquals(View.INVISIBLE, post.getVisibility());
        post.performClick();
        run();
        // The click still adds nothing, so only the seeded comment exists.
        assertEquals(1, children("PostsMore_CommentsMain/" + key + "/CommentsMain").size());

        // Carl starts a reply; Olive deletes her comment before he sends it.
        row(a.findViewById(R.id.comments_list), "Welcome all").findViewById(R.id.first_reply).performClick();
        run();
        AppDriver.db().child("PostsMore_CommentsMain").child(key).child("CommentsMain").child(comment).removeValue();
        run();
        // Sending a reply after the comment is deleted writes nothing and keeps the typed text. It
        // also shows the deleted-comment notice in the receiver label.
        send(a, R.id.comment_reply_input, R.id.post_comment_reply_button, "Too late");
        assertNull(value("PostsMore_RepliesMain/" + key));
        assertEquals("Too late", ((EditText) a.findViewById(R.id.comment_reply_input)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.en_comment_to_someoneelse_delete_notif),
                ((TextView) a.findViewById(R.id.reply_receiver_after_txt)).getText().toString());
    }

    @Test
    public void openingThePostFromItsCommentsPutsItInTheFavoriteFeed() throws Exception {
        Activity a = open();
        // Tapping the post sample opens ClickPostActivity for this post's key.
        a.findViewById(R.id.post_main_sample_lay).performClick();
        run();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ClickPostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(key, next.getStringExtra("PostKey"));
        List<Object> favorites = children("PostsMore_MyFavorite/" + carl);
        // The favourites entry is stored as one string made of the owner's full name, username and
        // keyword.
        assertEquals(Arrays.asList("Olive Owner olive seaside"), favorites);

        Activity main = app.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.data_archive_options_favorite).performClick();
        run();
        // The main screen's favourites feed then shows the post's description.
        assertTrue(AppDriver.visibleTexts(main.findViewById(R.id.all_users_post_list)).contains("A walk by the sea"));
    }

    @Test
    public void theEndOfTheListLoadsTheCommentsAfterTheFirstTen() throws Exception {
        // With more than ten comments the list shows ten, and the end of the list loads the rest.
        for (int i = 10; i < 22; i++) seedComment("202401011500" + i + "___" + owner, owner, "olive", "Line\nafter\nline\nof\ncomment " + i, 0);
        RecyclerView list = AppDriver.filled(open().findViewById(R.id.comments_list), 10);
        List<String> inserted = AppDriver.insertions(list.getAdapter());
        AppDriver.layOut(list).scrollBy(0, 100000);
        run();
        // The first fill shows 10 comments, and one scroll adds the remaining 2, recorded as the
        // single entry "10+2".
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("10+2"), inserted);
    }

    @Test
    public void deletingAReplyKeepsTheRepliedMarkWhileAnotherCommentHasOne() throws Exception {
        String first = "20240101130000___" + owner;
        String second = "20240101140000___" + owner;
        seedComment(first, owner, "olive", "First words", 0);
        seedComment(second, owner, "olive", "Second words", 0);
        // Carl has replies under the first comment too, which is why his marker under the post has
        // to survive.
        Seed.replies(at("PostsMore_RepliesMain", key, "RepliesMain"), first, carl, "carl");
        Seed.replies(at("PostsMore_RepliesMain", key, "RepliesMain"), second, owner, "olive");
        // Carl's only reply under the second comment, which he deletes.
        at("PostsMore_RepliesMain", key, "RepliesMain", second, "20240101140010___" + owner, "uid").setValue(carl);
        at("PostsMore_RepliesMain", key, carl).setValue(carl);
        Activity a = open();
        row(a.findViewById(R.id.comments_list), "Second words").findViewById(R.id.linLay_view_replies).performClick();
        run();
        RecyclerView list = AppDriver.filled(a.findViewById(R.id.replies_list), 10);
        int mine = 0;
        while (!carl.equals(((MainReplyAdapter) list.getAdapter()).RepliesList.get(mine).getUid())) mine++;
        list.findViewHolderForAdapterPosition(mine).itemView.findViewById(R.id.reply_menu).performClick();
        run();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_reply));
        run();
        // The deletion removes only Carl's reply under the second comment, leaving 24 there.
        assertEquals(24, children("PostsMore_RepliesMain/" + key + "/RepliesMain/" + second).size());
        // Carl's replied marker under the post stays, because his replies under the first comment
        // still exist.
        assertEquals(carl, value("PostsMore_RepliesMain/" + key + "/" + carl));
    }

    @Test
    public void aLongCommentInTheFirstRowOpensInFullOnTheFirstTap() throws Exception {
        // The text is 20 repeats of a 24-character sentence, 480 characters in all. The trim drops
        // the trailing space before the prefix check.
        String text = "A long walk by the sea. ".repeat(20);
        seedComment("20240101130000___" + owner, owner, "olive", text, 0);
        TextView comment = AppDriver.filled(open().findViewById(R.id.comments_list), 1).getChildAt(0).findViewById(R.id.comment_main_text);
        comment.performClick();
        run();
        // After a single tap the row shows the full text, not a shortened one.
        assertTrue(comment.getText().toString().startsWith(text.trim()));
    }

    private Activity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivityonMainPosts.class);
        intent.putExtra("PostKey", key);
        Activity a = app.open(intent);
        // The queued work is run before the screen is returned, so the callers find the list
        // populated.
        run();
        return a;
    }

    /** A main comment as MainCommentsFragment saves it. */
    private void seedComment(String commentKey, String uid, String usrname, String text, long counter) {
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
        // The counter argument becomes commentscounter, the value the like ordering reads.
        c.put("commentscounter", counter);
        AppDriver.db().child("PostsMore_CommentsMain").child(key).child("CommentsMain").child(commentKey).updateChildren(c);
        // Besides the comment itself, the commenter's uid is written under the post as a marker.
        // Deleting a comment removes this marker, as the first test checks.
        AppDriver.db().child("PostsMore_CommentsMain").child(key).child(uid).setValue(uid);
        AppDriver.idle();
    }

    private static List<String> commentTexts(Activity a) {
        // The texts come in the order the list shows them, top to bottom, which the ordering test
        // relies on.
        return AppDriver.texts(a.findViewById(R.id.comments_list), R.id.comment_main_text);
    }

    private static List<Object> children(String path) {
        List<Object> out = new ArrayList<>();
        // Values are collected in the order of the snapshot's children.
        for (DataSnapshot c : snapshot(at(path)).getChildren()) out.add(c.getValue());
        return out;
    }
}
