/*
 * Plays the person followed: in setUp Ann taps follow on Bob's profile, then Bob signs in and
 * opens his followers tab from the drawer. Each test therefore starts with one pending request
 * keyed by Ann's uid, "___" and Bob's uid. The tests accept, block, unblock and reject that
 * request and act on the follower it becomes, checking the request's currentState and uid fields
 * under YFollowRequests and the matching NotificationFollowing entries. Each decision on the
 * request is made in three steps: a popup choice through decide, a tap on the row's button for
 * that choice, and dialogClick on the confirmation. requestRow and followerMenu reach the rows and
 * sheets these steps act on.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.dialogClick;
import static com.dralara.android.AppDriver.row;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Follow requests and followers: MyTimbreActivity's followers tab, as the person followed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyTimbreFollowersFragmentTest {
    /**
     * Shared by setUp and the tests: the two uids, the request key and the screen Bob opened.
     */
    private final AppDriver app = new AppDriver();
    private String ann, bob, key;
    private Activity timbre;

    /** Ann asks to follow Bob from his profile; Bob opens his followers from the drawer. */
    @Before
    public void annRequestsBob() throws Exception {
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        ann = AppDriver.signUpAndSetUp("ann@example.com", "Ann Archer", "ann");
        // A request's key is its sender's uid, then "___", then its receiver's uid.
        key = ann + "___" + bob;
        app.start();
        app.visit(bob).findViewById(R.id.follow_button).performClick();
        AppDriver.idle();

        // After Bob signs in the app is started again, and the drawer below is opened as Bob.
        AppDriver.signIn("bob@example.com");
        app.start();
        timbre = app.drawer(R.id.nav_followers);
        assertEquals(MyTimbreActivity.class, timbre.getClass());
    }

    @Test
    public void acceptingARequestMakesAFollower() {
        View row = requestRow();
        // Accepting takes three steps in order: the popup choice, the row's accept button, then
        // the confirmation dialog.
        decide(row, R.id.accept_request);
        row.findViewById(R.id.all_receiver_accept_button).performClick();
        dialogClick(R.id.confirm_accept_request);

        // Accepting writes Bob's and Ann's uids to receiverUID1 and senderUID1 and moves the
        // notification from Requested to Accepted. It also hides the pending-requests frame once
        // no request is left and adds Ann to the followers list.
        assertEquals("Accepted", value("YFollowRequests/" + key + "/currentState"));
        assertEquals(bob, value("YFollowRequests/" + key + "/receiverUID1"));
        assertEquals(ann, value("YFollowRequests/" + key + "/senderUID1"));
        assertNull(value("NotificationFollowing/Requested/" + key));
        assertEquals(bob, value("NotificationFollowing/Accepted/" + key + "/receiverUID"));
        assertEquals(View.GONE, timbre.findViewById(R.id.requesting_frame_lay).getVisibility());
        assertNotNull(row((RecyclerView) timbre.findViewById(R.id.followers_list), "Ann Archer"));
    }

    @Test
    public void aRequestCanBeBlockedUnblockedAndRejected() {
        View row = requestRow();
        decide(row, R.id.block_request);
        row.findViewById(R.id.all_receiver_block_button).performClick();
        dialogClick(R.id.confirm_block_request);
        assertEquals("Blocked", value("YFollowRequests/" + key + "/currentState"));
        assertNull(value("NotificationFollowing/Requested/" + key));
        // A blocked request keeps its row, which now shows a blocked-status button; tapping it and
        // confirming sets the request back to "Requested".
        assertEquals(View.VISIBLE, row.findViewById(R.id.all_receiver_blocked_status_button2).getVisibility());

        row.findViewById(R.id.all_receiver_blocked_status_button2).performClick();
        dialogClick(R.id.confirm_unblock_request);
        assertEquals("Requested", value("YFollowRequests/" + key + "/currentState"));

        // The same row is rejected next, without being looked up again.
        decide(row, R.id.reject_request);
        row.findViewById(R.id.all_receiver_reject_button).performClick();
        dialogClick(R.id.confirm_reject_request);
        assertEquals("Rejected", value("YFollowRequests/" + key + "/currentState"));
        // Rejecting rewrites receiverUID as Bob's uid written twice (bob + bob).
        assertEquals(bob + bob, value("YFollowRequests/" + key + "/receiverUID"));
        assertNull(value("NotificationFollowing/Requested/" + key));
        assertEquals(View.GONE, timbre.findViewById(R.id.requesting_frame_lay).getVisibility());
    }

    @Test
    public void aFollowerCanBeBlockedUnblockedFollowedBackAndRemoved() {
        View request = requestRow();
        decide(request, R.id.accept_request);
        request.findViewById(R.id.all_receiver_accept_button).performClick();
        dialogClick(R.id.confirm_accept_request);
        RecyclerView followers = timbre.findViewById(R.id.followers_list);

        // Blocking a follower records Bob as blocker under ReportsBlocks/Accounts/<Ann>/<Bob> and
        // drops the Accepted notification. Unblocking returns the state to "Accepted" and removes
        // Ann's whole node there.
        followerMenu(followers).findViewById(R.id.followers_block_account).performClick();
        dialogClick(R.id.confirm_block_the_account);
        assertEquals("Blocked", value("YFollowRequests/" + key + "/currentState"));
        assertEquals(bob, value("ReportsBlocks/Accounts/" + ann + "/" + bob + "/blocker"));
        assertNull(value("NotificationFollowing/Accepted/" + key));

        followerMenu(followers).findViewById(R.id.followers_unblock_account).performClick();
        dialogClick(R.id.confirm_unblock_the_account);
        assertEquals("Accepted", value("YFollowRequests/" + key + "/currentState"));
        assertNull(value("ReportsBlocks/Accounts/" + ann));

        // Following back creates the reverse key, Bob then Ann, as a new Requested request with
        // Ann as receiver and a matching notification.
        followerMenu(followers).findViewById(R.id.Tofollower_following_request).performClick();
        dialogClick(R.id.confirm_mutual_follow_request);
        assertEquals("Requested", value("YFollowRequests/" + bob + "___" + ann + "/currentState"));
        assertEquals(ann, value("YFollowRequests/" + bob + "___" + ann + "/receiverUID"));
        assertEquals(ann, value("NotificationFollowing/Requested/" + bob + "___" + ann + "/receiverUID"));

        followerMenu(followers).findViewById(R.id.followers_remove_account).performClick();
        dialogClick(R.id.confirm_removal_accepted_account);
        // Removing sets "Removal" and writes receiverUID1 as Bob's uid twice, and the row is
        // checked as gone after a 50 ms sleep.
        assertEquals("Removal", value("YFollowRequests/" + key + "/currentState"));
        assertEquals(bob + bob, value("YFollowRequests/" + key + "/receiverUID1"));
        AppDriver.sleep(50);
        assertFalse(AppDriver.visibleTexts(followers).contains("Ann Archer"));
    }

    @Test
    public void aRequestSentAgainAfterTheRejectionOpensWithOneTap() {
        View row = requestRow();
        decide(row, R.id.reject_request);
        row.findViewById(R.id.all_receiver_reject_button).performClick();
        dialogClick(R.id.confirm_reject_request);
        assertEquals(View.GONE, timbre.findViewById(R.id.requesting_frame_lay).getVisibility());

        // Ann sends her request again from her followings, which gives it back its receiver.
        AppDriver.db().child("YFollowRequests").child(key).child("currentState").setValue("Requested");
        AppDriver.db().child("YFollowRequests").child(key).child("receiverUID").setValue(bob);
        // With currentState "Requested" and a receiverUID of Bob's uid alone, the request must
        // again show in Bob's pending list after one tap on the frame.
        AppDriver.idle();
        timbre.findViewById(R.id.requesting_frame_lay).performClick();
        AppDriver.idle();
        assertEquals(View.VISIBLE, timbre.findViewById(R.id.requesting_list).getVisibility());
    }

    /** Opens the pending requests and returns Ann's row. */
    private View requestRow() {
        timbre.findViewById(R.id.requesting_frame_lay).performClick();
        AppDriver.idle();
        return row(timbre.findViewById(R.id.requesting_list), "Ann Archer");
    }

    /**
     * Opens the row's popup menu, then calls the menu's item-click listener directly with the item
     * whose id is choice.
     */
    private static void decide(View row, int choice) {
        row.findViewById(R.id.all_receiver_decision_menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(choice));
    }

    /** Opens the sheet of Ann's follower row. */
    private static Dialog followerMenu(RecyclerView followers) {
        // A new tap on the row's more-menu button each call makes the latest dialog the sheet this
        // tap opened, not an earlier one.
        row(followers, "Ann Archer").findViewById(R.id.all_receiver_decision_more_menu_button).performClick();
        AppDriver.idle();
        return ShadowDialog.getLatestDialog();
    }
}
