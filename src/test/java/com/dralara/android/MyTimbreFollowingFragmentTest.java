/*
 * Plays the follower: setUp signs up Bob, Cat and then Ann, and Ann taps follow on Bob's and Cat's
 * profiles. This leaves two requests, each keyed by Ann's uid, "___" and the receiver's uid.
 * decide writes a receiver's decision straight into YFollowRequests with updateChildren, so the
 * fields Ann's request wrote are merged rather than replaced. openFollowings reaches the
 * followings tab through Ann's profile counter, and requestRow finds a row in the outgoing
 * requests list, opening that list first if it is hidden.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.dialogClick;
import static com.dralara.android.AppDriver.row;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Followings and outgoing requests: MyTimbreActivity's followings tab, as the follower. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyTimbreFollowingFragmentTest {
    private final AppDriver app = new AppDriver();
    private String ann, bob, cat;
    /**
     * timbre is set by openFollowings, so each test calls it before looking up rows.
     */
    private Activity timbre;

    /** Ann asks to follow Bob and Cat from their profiles. */
    @Before
    public void annRequestsBobAndCat() throws Exception {
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        cat = AppDriver.signUpAndSetUp("cat@example.com", "Cat Cole", "cat");
        ann = AppDriver.signUpAndSetUp("ann@example.com", "Ann Archer", "ann");
        app.start();
        follow(bob);
        follow(cat);
    }

    @Test
    public void withdrawingARequestDeletesItAndItsNotification() throws Exception {
        openFollowings();
        View row = requestRow("Bob Brown");
        // A plain pending request shows the requested button, which withdraws the request after
        // confirmation.
        assertEquals(View.VISIBLE, row.findViewById(R.id.all_sender_requested_button).getVisibility());

        row.findViewById(R.id.all_sender_requested_button).performClick();
        dialogClick(R.id.confirm_withdraw_request);
        assertNull(value("YFollowRequests/" + ann + "___" + bob));
        assertNull(value("NotificationFollowing/Requested/" + ann + "___" + bob));
        // Two requests minus the withdrawn one leaves the counter at "1", for Cat's request.
        assertEquals("1", ((android.widget.TextView) timbre.findViewById(R.id.requesting_numbers1)).getText().toString());
    }

    @Test
    public void aRejectedRequestIsSentAgainToItsOwnReceiverOrWithdrawn() throws Exception {
        // Bob's request is rejected before the screen opens and Cat's only after its rows are
        // shown, so the screen must pick up a decision made while it is open.
        decide(bob, "Rejected");
        openFollowings();
        View toBob = requestRow("Bob Brown");
        decide(cat, "Rejected");

        assertEquals(View.VISIBLE, toBob.findViewById(R.id.all_sender_requests_reject_button).getVisibility());
        toBob.findViewById(R.id.all_sender_requests_reject_button).performClick();
        // Sending again restores currentState "Requested" and turns receiverUID from Bob's uid
        // written twice back into Bob's uid, with a new notification for him.
        dialogClick(R.id.send_another_request);
        assertEquals("Requested", value("YFollowRequests/" + ann + "___" + bob + "/currentState"));
        assertEquals(bob, value("YFollowRequests/" + ann + "___" + bob + "/receiverUID"));
        assertEquals(bob, value("NotificationFollowing/Requested/" + ann + "___" + bob + "/receiverUID"));

        requestRow("Cat Cole").findViewById(R.id.all_sender_requests_reject_button).performClick();
        // The reject button's withdraw choice deletes Cat's whole request instead.
        dialogClick(R.id.withdraw_request);
        assertNull(value("YFollowRequests/" + ann + "___" + cat));
    }

    @Test
    public void aBlockedRequestShowsAsRestricted() throws Exception {
        decide(bob, "Blocked");
        openFollowings();

        View row = requestRow("Bob Brown");
        // A blocked request shows the restricted button in place of the requested one, which is
        // INVISIBLE rather than GONE, and tapping it leaves the state "Blocked".
        assertEquals(View.VISIBLE, row.findViewById(R.id.all_sender_block_requests_restricted_button).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.all_sender_requested_button).getVisibility());
        row.findViewById(R.id.all_sender_block_requests_restricted_button).performClick();
        AppDriver.idle();
        assertEquals("Blocked", value("YFollowRequests/" + ann + "___" + bob + "/currentState"));
    }

    @Test
    public void unfollowingAFollowingOrAFollowThatWasRemovedDeletesIt() throws Exception {
        // Bob is accepted, while Cat is accepted and then marked "Removal", whose update rewrites
        // receiverUID1 as Cat's uid twice and keeps the other fields acceptance wrote.
        decide(bob, "Accepted");
        decide(cat, "Accepted");
        decide(cat, "Removal");
        openFollowings();
        RecyclerView followings = timbre.findViewById(R.id.followings_list);

        // Unfollowing Bob deletes his whole request node.
        row(followings, "Bob Brown").findViewById(R.id.all_receiver_unfollow_button).performClick();
        dialogClick(R.id.confirm_unfollow_button);
        assertNull(value("YFollowRequests/" + ann + "___" + bob));

        View removed = row(followings, "Cat Cole");
        assertEquals(View.VISIBLE, removed.findViewById(R.id.all_receiver_removed_status_button).getVisibility());
        // Clearing Cat's removed follow deletes the last request, so YFollowRequests is gone
        // entirely and the followings title is hidden.
        removed.findViewById(R.id.all_receiver_removed_status_button).performClick();
        dialogClick(R.id.confirm_removing_canceled_follow_account);
        assertNull(value("YFollowRequests"));
        assertEquals(View.GONE, timbre.findViewById(R.id.followings_title2).getVisibility());
    }

    private void follow(String uid) throws Exception {
        app.visit(uid).findViewById(R.id.follow_button).performClick();
        AppDriver.idle();
    }

    /** The receiver's decision on Ann's request, as MyTimbreFollowersFragment writes it. */
    private void decide(String receiver, String state) {
        // currentState is always written and the other fields depend on the state; any state but
        // the three named ones, such as "Blocked", only adds blockingOrder.
        Map<String, Object> decision = new HashMap<>();
        decision.put("currentState", state);
        if (state.equals("Accepted")) {
            decision.put("receiverUID", receiver + receiver);
            decision.put("receiverUID1", receiver);
            decision.put("senderUID", ann + ann);
            decision.put("senderUID1", ann);
            decision.put("acceptanceOrder", "20240101000000");
        } else if (state.equals("Rejected")) {
            decision.put("receiverUID", receiver + receiver);
            decision.put("rejectionOrder", "20240101000000");
        } else if (state.equals("Removal")) {
            decision.put("receiverUID1", receiver + receiver);
        } else {
            decision.put("blockingOrder", "20240101000000");
        }
        // updateChildren leaves fields missing from the map, such as those Ann's request set, in
        // place.
        AppDriver.db().child("YFollowRequests").child(ann + "___" + receiver).updateChildren(decision);
        AppDriver.idle();
    }

    /** From Ann's profile, the followings counter opens MyTimbreActivity on its followings tab. */
    private void openFollowings() throws Exception {
        Activity profile = app.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        profile.findViewById(R.id.followings_lay).performClick();
        timbre = app.follow();
        assertEquals(MyTimbreActivity.class, timbre.getClass());
    }

    private View requestRow(String name) {
        RecyclerView requests = timbre.findViewById(R.id.requesting_list1);
        // The list's frame is tapped only while the list is hidden, so a later call for another
        // name does not tap it again.
        if (requests.getVisibility() != View.VISIBLE) {
            timbre.findViewById(R.id.requesting_frame_lay1).performClick();
        }
        return row(requests, name);
    }
}
