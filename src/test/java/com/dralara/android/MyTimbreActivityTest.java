/*
 * Exercises the screen holding the top-post history, comment notifications and the follow tabs,
 * reached from the profile's index counter and from drawer items. setUp signs up Bob and then Ann
 * and starts the app. Each test then writes records straight into the database under Ann's uid
 * through the helpers, opens the screen and checks both the rows shown and the nodes the screen
 * deletes or rewrites. Follow notifications sit under NotificationFollowing/<kind>/<key>, where a
 * key is the sender's uid, "___" and the receiver's uid.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.row;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MyTimbreActivity and its tabs: index history, comment notifications, and the follow
 * notifications that visiting the followings and followers tabs clears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyTimbreActivityTest {
    /**
     * The uids returned by sign-up; the seeded notifications and top posts are filed under Ann's.
     */
    private final AppDriver app = new AppDriver();
    private String ann, bob;

    @Before
    public void signInAnn() throws Exception {
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        ann = AppDriver.signUpAndSetUp("ann@example.com", "Ann Archer", "ann");
        app.start();
    }

    @Test
    public void theIndexCounterOpensTheIndexHistoryOfMyTopPosts() throws Exception {
        // k1 stays in the top list ("Current") and k2 is marked "Deleted", giving one history row
        // of each kind.
        topPost("k1", "sunset", "Current");
        topPost("k2", "rain", "Deleted");
        // The index count 7 written for k1 is what its row shows as "7 Indexes".
        AppDriver.db().child("PostsMore_CommentsMain").child("k1").child("indexesNumbers").setValue(7);
        // Only k1 also gets an entry under Posts, owned by Ann, and tapping its row below must
        // open it by that key.
        AppDriver.db().child("Posts").child("k1").child("uid").setValue(ann);
        Activity profile = app.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        profile.findViewById(R.id.indexes_lay).performClick();
        Activity timbre = app.follow();
        RecyclerView list = timbre.findViewById(R.id.top_post_list);

        // Rows are found by their text, and a top post's keyword is shown with a leading "#".
        List<String> current = AppDriver.visibleTexts(row(list, "#sunset"));
        assertTrue(current.toString(), current.contains("7 Indexes") && current.contains("In the top list now"));
        List<String> deleted = AppDriver.visibleTexts(row(list, "#rain"));
        // This "3" comes from topPostDuration_Days, which topPost writes as "3".
        assertTrue(deleted.toString(), deleted.contains("Post deleted") && deleted.contains("Was in the top list for") && deleted.contains("3"));
        assertEquals(View.GONE, timbre.findViewById(R.id.no_top_post_history_memo).getVisibility());

        row(list, "#sunset").performClick();
        Intent opened = app.settle();
        assertEquals(ClickPostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("k1", opened.getStringExtra("PostKey"));
    }

    @Test
    public void aCommentNotificationOpensTheCommentAndIsDeleted() throws Exception {
        commentNotice("n1", "commented on your public post");
        Activity timbre = openFromTheDrawer(R.id.nav_mytimbre);
        ((TabLayout) timbre.findViewById(R.id.tabs_my_timbre)).getTabAt(1).select();
        AppDriver.sleep(50);
        // Tab 1, selected above, holds the comment notification list read here.
        RecyclerView list = timbre.findViewById(R.id.comment_sender_list);

        // The notification row is found by the sender's name, "bob", taken from the notice's
        // usrname field.
        View notice = row(list, "bob");
        assertTrue(AppDriver.visibleTexts(notice).contains("commented on your public post"));
        notice.performClick();
        Intent opened = app.settle();
        assertEquals(CommentsActivityonMainPosts.class.getName(), opened.getComponent().getClassName());
        assertEquals("k1", opened.getStringExtra("PostKeyRefer"));
        // Opening the notification deletes it and marks comment c1 of post k1 as selected with a
        // counter of "0". With no notification left, the empty-inbox memo is shown.
        assertNull(value("NotificationComment/" + ann + "/n1"));
        assertEquals("selected", value("PostsMore_CommentsMain/k1/CommentsMain/c1/selected"));
        assertEquals("0", value("PostsMore_CommentsMain/k1/CommentsMain/c1/commentscounter"));
        assertEquals(View.VISIBLE, timbre.findViewById(R.id.no_new_comment_received_memo).getVisibility());
    }

    @Test
    public void deletingAllCommentNotificationsEmptiesTheInbox() throws Exception {
        commentNotice("n1", "commented on your public post");
        commentNotice("n2", "replied on your public comment");
        Activity timbre = openFromTheDrawer(R.id.nav_mytimbre);
        ((TabLayout) timbre.findViewById(R.id.tabs_my_timbre)).getTabAt(1).select();
        AppDriver.sleep(50);

        // The floating delete button asks for confirmation, and confirming removes Ann's whole
        // NotificationComment node, both n1 and n2, and hides the button itself.
        timbre.findViewById(R.id.my_timbre_delete_floating_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_my_timbre_comments).performClick();
        AppDriver.idle();
        assertNull(value("NotificationComment/" + ann));
        assertEquals(View.VISIBLE, timbre.findViewById(R.id.no_new_comment_received_memo).getVisibility());
        assertEquals(View.GONE, timbre.findViewById(R.id.my_timbre_delete_floating_btn).getVisibility());
    }

    @Test
    public void visitingTheFollowTabsClearsTheirFollowNotifications() throws Exception {
        // Bob's pending request to Ann, with Ann as receiver, and Ann's accepted request to Bob,
        // with Ann as sender.
        followNotice("Requested", bob + "___" + ann, "receiverUID");
        followNotice("Accepted", ann + "___" + bob, "senderUID");
        // Opening from the followers drawer item clears the Requested notifications at once but
        // leaves the Accepted one.
        Activity timbre = openFromTheDrawer(R.id.nav_followers);
        assertNull(value("NotificationFollowing/Requested"));
        assertNotNull(value("NotificationFollowing/Accepted/" + ann + "___" + bob));

        TabLayout tabs = timbre.findViewById(R.id.tabs_my_timbre);
        // Showing tab 2 clears the Accepted notifications.
        tabs.getTabAt(2).select();
        AppDriver.idle();
        assertNull(value("NotificationFollowing/Accepted"));

        // A fresh Requested notification is written so that tab 3 is seen to clear it, while the
        // request's own currentState stays "Requested".
        followNotice("Requested", bob + "___" + ann, "receiverUID");
        assertNotNull(value("NotificationFollowing/Requested/" + bob + "___" + ann));
        tabs.getTabAt(3).select();
        AppDriver.idle();
        assertNull(value("NotificationFollowing/Requested"));
        assertEquals("Requested", value("YFollowRequests/" + bob + "___" + ann + "/currentState"));
    }

    private Activity openFromTheDrawer(int item) throws Exception {
        Activity timbre = app.drawer(item);
        // The screen's class must match exactly; a subclass would fail.
        assertEquals(MyTimbreActivity.class, timbre.getClass());
        return timbre;
    }

    /** A post of Ann's that was in the top list, as the index vote leaves it. */
    private void topPost(String key, String keyword, String status) {
        // The status decides which texts the first test expects on the row, for "Current" or
        // "Deleted", and the four duration parts are stored as strings, not numbers.
        Map<String, Object> top = new HashMap<>();
        top.put("uid", ann);
        top.put("userpostkeyword", keyword);
        top.put("type", "image");
        top.put("postimage", "file:///none.jpg");
        top.put("status", status);
        top.put("startTopPostMilliseconds", 1700000000000L);
        top.put("topPostDuration_Days", "3");
        top.put("topPostDuration_Hours", "4");
        top.put("topPostDuration_Minutes", "5");
        top.put("topPostDuration_Seconds", "6");
        AppDriver.db().child("PostsTopTotal").child(key).setValue(top);
    }

    /** Bob's comment on Ann's post k1, as the comment screens notify it. */
    private void commentNotice(String key, String type) {
        // postkey and commentkey0 are the k1 and c1 that opening the notification leads to and
        // marks, and usrname is the text its row is found by.
        Map<String, Object> notice = new HashMap<>();
        notice.put("type", type);
        notice.put("postkey", "k1");
        notice.put("commentkey0", "c1");
        notice.put("commentkey1", "r1");
        notice.put("usrname", "bob");
        notice.put("profileimage", "none");
        notice.put("uid", bob);
        notice.put("order", "1");
        notice.put("milliseconds", 1700000000000L);
        AppDriver.db().child("NotificationComment").child(ann).child(key).setValue(notice);
    }

    /** A follow notification, and the request it is about, as the follow screens write them. */
    private void followNotice(String kind, String key, String annField) {
        // annField names the side Ann is on, receiverUID or senderUID, and the request's
        // currentState is set to the same kind, so notification and request agree.
        AppDriver.db().child("NotificationFollowing").child(kind).child(key).child(annField).setValue(ann);
        AppDriver.db().child("YFollowRequests").child(key).child("currentState").setValue(kind);
        AppDriver.idle();
    }
}
