/*
 * Robolectric tests of PersonProfileActivity as seen by Ann, the last account signed up. Her
 * follow request to Bob lives at YFollowRequests/"ann___bob". Each test opens a profile with
 * open(), changes the database by tapping controls or writing directly, and checks the follow
 * button, the chat button, the private-post grid, the counts and the bottom-sheet menus. Direct
 * writes such as setState set the other side's state. Each helper calls AppDriver.idle() after a
 * click or write, so listeners have run before any assertion.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.at;
import static com.dralara.android.AppDriver.dialogClick;
import static com.dralara.android.AppDriver.onlyChild;
import static com.dralara.android.AppDriver.sheet;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A person's profile: follow, cancel, unfollow, follow again, and the follow states that decide
 * what it shows; report, block and unblock a person.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileActivityTest {
    private final AppDriver app = new AppDriver();
    private String ann, bob;
    /**
     * Set by open() and replaced on every call, so the helpers always act on the profile opened
     * most recently.
     */
    private PersonProfileActivity profile;

    @Before
    public void signInAnn() throws Exception {
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        ann = AppDriver.signUpAndSetUp("ann@example.com", "Ann Archer", "ann");
        // Starts the app as Ann, whose uid appears first in the follow keys written by tapFollow.
        app.start();
    }

    @Test
    public void followSendsARequestAndTappingAgainCancelsIt() throws Exception {
        open(bob);
        assertEquals("Follow", followButton().getText().toString());

        // A first tap creates the request record, a "Requested" notification addressed to Bob, and
        // a copy of Ann's full name.
        tapFollow();
        assertEquals("Requested", value("YFollowRequests/" + ann + "___" + bob + "/currentState"));
        assertEquals(bob, value("NotificationFollowing/Requested/" + ann + "___" + bob + "/receiverUID"));
        assertEquals("Ann Archer", value("YFollowRequests/" + ann + "___" + bob + "/senderFullname"));
        assertEquals("Requested", followButton().getText().toString());

        // Tapping while the button says "Requested" deletes both the record and its notification.
        tapFollow();
        assertNull(value("YFollowRequests/" + ann + "___" + bob));
        assertNull(value("NotificationFollowing/Requested/" + ann + "___" + bob));
        assertEquals("Follow", followButton().getText().toString());
    }

    @Test
    public void followStatesDecideTheButtonTheChatAndThePrivatePosts() throws Exception {
        // Seeds one of Bob's posts, so the private grid has exactly one item once the follow is
        // accepted.
        Map<String, Object> post = new HashMap<>();
        post.put("postkey", "p1");
        post.put("uid", bob);
        post.put("type", "image");
        post.put("postimage", "file:///none.jpg");
        AppDriver.db().child("XPosts").child(bob).child("p1").setValue(post);
        open(bob);
        // With no request, the button reads "Follow", the chat is hidden and the lock layout
        // covers the posts.
        assertShows("Follow", false, false);

        // Each state maps to a button text: Requested gives "Requested", Accepted "Unfollow",
        // Rejected "Rejected", Removal "Removed". Only Accepted shows the private posts.
        setState("Requested", false);
        assertShows("Requested", true, false);
        setState("Accepted", true);
        assertShows("Unfollow", true, true);
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.pr_person_post_list)).getAdapter().getItemCount());
        setState("Rejected", false);
        assertShows("Rejected", true, false);
        setState("Removal", true);
        assertShows("Removed", true, false);
        // The same "Blocked" state reads "Blocked" when acceptanceOrder is present and
        // "Restricted" without it; both hide the chat.
        setState("Blocked", true);
        assertShows("Blocked", false, false);
        setState("Blocked", false);
        assertShows("Restricted", false, false);
    }

    @Test
    public void theCountryShowsOnlyWhileThePersonsSwitchIsOn() throws Exception {
        open(bob);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.person_profile_country_name).getVisibility());

        // Bob's Country switch is turned off, and the profile is opened again so the fresh
        // activity is the one checked.
        AppDriver.db().child("UsersSettings").child(bob).child("myItems").child("Country").setValue("OFF");
        open(bob);
        assertEquals(View.GONE, profile.findViewById(R.id.person_profile_country_name).getVisibility());
    }

    @Test
    public void unfollowAfterAcceptanceDeletesTheFollow() throws Exception {
        open(bob);
        setState("Accepted", true);

        // When the button reads "Unfollow", tapping opens a dialog; its unfollow item deletes the
        // whole record.
        tapFollow();
        dialogClick(R.id.unfollow_account);
        assertNull(value("YFollowRequests/" + ann + "___" + bob));
        assertEquals("Follow", followButton().getText().toString());
    }

    @Test
    public void aRejectedOrRemovedFollowerCanFollowAgain() throws Exception {
        open(bob);
        setState("Rejected", false);
        // A Rejected request needs two taps: the first opens a dialog whose retry item deletes the
        // record, and the second sends a new request.
        tapFollow();
        dialogClick(R.id.retry_for_another_request);
        assertNull(value("YFollowRequests/" + ann + "___" + bob));
        tapFollow();
        assertEquals("Requested", value("YFollowRequests/" + ann + "___" + bob + "/currentState"));

        // Removal uses a different dialog item, retry_for_another_request2, but ends the same way.
        setState("Removal", true);
        tapFollow();
        dialogClick(R.id.retry_for_another_request2);
        tapFollow();
        assertEquals("Requested", value("YFollowRequests/" + ann + "___" + bob + "/currentState"));
        assertEquals("Requested", followButton().getText().toString());
    }

    @Test
    public void aBlockedRequestStaysBlockedAndTheButtonStaysUsable() throws Exception {
        open(bob);
        setState("Blocked", false);

        // Tapping while blocked leaves the stored state unchanged and the button enabled.
        tapFollow();
        assertEquals("Blocked", value("YFollowRequests/" + ann + "___" + bob + "/currentState"));
        assertTrue(followButton().isEnabled());
    }

    @Test
    public void reportingAPersonFilesAReportAndShowsTheNotice() throws Exception {
        open(bob);
        // Reporting takes three steps: top menu, then the report item, then the first title in the
        // report sheet's list.
        Fragment menu = openTopMenu();
        menu.getView().findViewById(R.id.report_person_profile).performClick();
        AppDriver.idle();
        ListView titles = sheet(profile, ExampleBottomSheetDialogForReportPersonAccount.class).getView().findViewById(R.id.person_report_titles_list);
        titles.performItemClick(titles.getAdapter().getView(0, null, titles), 0, 0);
        AppDriver.idle();

        Map<String, Object> report = onlyChild(at("Reports/Accounts"));
        assertEquals(bob, report.get("reportedUID"));
        assertEquals(ann, report.get("reporterUID"));
        // uniqueCode2 joins the reported uid and the reporter uid with "___"; countReports is
        // stored as the string "1".
        assertEquals(bob + "___" + ann, report.get("uniqueCode2"));
        assertEquals("1", report.get("countReports"));
        assertTrue(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You reported this account"));

        // Cancelling from the "You reported this account" notice removes the whole
        // Reports/Accounts node.
        dialogClick(R.id.cancel_person_profile_report_reported_by_you);
        assertNull(value("Reports/Accounts"));
    }

    @Test
    public void blockingAFollowerAndUnblockingThemRestoresTheFollow() throws Exception {
        // Seeds Bob as an accepted follower of Ann (key "bob___ann") together with its accepted
        // notification.
        Map<String, Object> follow = new HashMap<>();
        follow.put("currentState", "Accepted");
        follow.put("acceptanceOrder", "20240101000000");
        AppDriver.db().child("YFollowRequests").child(bob + "___" + ann).setValue(follow);
        AppDriver.db().child("NotificationFollowing").child("Accepted").child(bob + "___" + ann).child("senderUID").setValue(bob);
        open(bob);

        blockThroughTheMenu();
        // Blocking writes Ann as blocker under Bob's entry, turns Bob's follow of Ann to Blocked
        // and removes the accepted notification.
        assertEquals(ann, value("ReportsBlocks/Accounts/" + bob + "/" + ann + "/blocker"));
        assertEquals("Blocked", value("YFollowRequests/" + bob + "___" + ann + "/currentState"));
        assertNull(value("NotificationFollowing/Accepted/" + bob + "___" + ann));

        Fragment menu = openTopMenu();
        // While Bob is blocked, the menu hides the block item; unblocking deletes his block entry
        // and puts the follow back to Accepted.
        assertEquals(View.GONE, menu.getView().findViewById(R.id.block_person_profile).getVisibility());
        menu.getView().findViewById(R.id.unblock_person_profile).performClick();
        AppDriver.idle();
        assertNull(value("ReportsBlocks/Accounts/" + bob));
        assertEquals("Accepted", value("YFollowRequests/" + bob + "___" + ann + "/currentState"));
    }

    @Test
    public void theTopMenuActsOnThePersonShown() throws Exception {
        // Signing up Cat changes the session, so Ann is signed in again before Cat's profile is
        // opened.
        String cat = AppDriver.signUpAndSetUp("cat@example.com", "Cat Cole", "cat");
        AppDriver.signIn("ann@example.com");
        open(cat);
        blockThroughTheMenu();
        open(bob);

        // After Cat is blocked and Bob's profile opened, the menu must reflect Bob: block is shown
        // and unblock is hidden.
        Fragment menu = openTopMenu();
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.block_person_profile).getVisibility());
        assertEquals(View.GONE, menu.getView().findViewById(R.id.unblock_person_profile).getVisibility());
        menu.getView().findViewById(R.id.block_person_profile).performClick();
        AppDriver.idle();
        sheet(profile, ExampleBottomSheetDialogForBlockPersonAccount.class).getView().findViewById(R.id.person_block_button).performClick();
        AppDriver.idle();
        assertEquals(ann, value("ReportsBlocks/Accounts/" + bob + "/" + ann + "/blocker"));
        // Cat's block entry stays while Bob's is added, so each block is written under the person
        // shown.
        assertEquals(ann, value("ReportsBlocks/Accounts/" + cat + "/" + ann + "/blocker"));
    }

    @Test
    public void thePrivatePostsStayWhenThePersonEditsTheirProfile() throws Exception {
        // Private post keys are a timestamp, "___", then the owner's uid.
        Seed.privatePost(bob, "20240101000000___" + bob, "Lake");
        setState("Accepted", true);
        open(bob);
        // A change to Bob's Users record must not reset the grid, which keeps its one post.
        AppDriver.db().child("Users").child(bob).child("status").setValue("Away");
        AppDriver.idle();
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.pr_person_post_list)).getAdapter().getItemCount());
    }

    @Test
    public void aPostThatMovesUpInThePrivateGridIsLeftAloneWhenItChanges() throws Exception {
        String kept = "20240101000000___" + bob;
        String gone = "20240102000000___" + bob;
        Seed.privatePost(bob, kept, "Lake");
        Seed.privatePost(bob, gone, "Sea");
        setState("Accepted", true);
        open(bob);
        // The grid helper is given the expected count of 2 before the grid is laid out.
        RecyclerView grid = AppDriver.layOut(AppDriver.filled(profile.findViewById(R.id.pr_person_post_list), 2));
        // Bob deletes his newer post; the grid drops it when a scroll settles on it.
        AppDriver.db().child("XPosts").child(bob).child(gone).removeValue();
        // The Positioning2Pr entry is keyed by the deleted post and names it in postkey.
        AppDriver.db().child("Positioning2Pr").child(gone).child("postkey").setValue(gone);
        // A one-pixel scroll followed by stopScroll makes the scroll settle.
        grid.smoothScrollBy(0, 1);
        grid.stopScroll();
        AppDriver.idle();
        assertEquals(1, grid.getAdapter().getItemCount());

        // Editing the remaining post's description must neither re-add the deleted post nor drop
        // the edited one.
        AppDriver.db().child("XPosts").child(bob).child(kept).child("description").setValue("Lake at dawn");
        AppDriver.idle();
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void draggingAtTheEndOfThePrivateGridLoadsThePostsAfterTheFirstTen() throws Exception {
        // Days 10 to 21 give twelve posts; the two-digit day keeps every key the same length and
        // in date order.
        for (int day = 10; day < 22; day++) Seed.privatePost(bob, "202401" + day + "000000___" + bob, "Day " + day);
        setState("Accepted", true);
        open(bob);
        RecyclerView grid = AppDriver.layOut(AppDriver.filled(profile.findViewById(R.id.pr_person_post_list), 10));
        // Records the adapter's insertion notices as "start+count" strings.
        List<String> inserted = AppDriver.insertions(grid.getAdapter());

        AppDriver.dragUp(grid);
        assertEquals(12, grid.getAdapter().getItemCount());
        // The drag loads the two posts after the first ten as a single insertion at position 10,
        // hence "10+2".
        assertEquals(Arrays.asList("10+2"), inserted);
    }

    @Test
    public void aChangedIndexReplacesItsOldValue() throws Exception {
        // Seeds p1 as Bob's with indexesNumbers 3, then changes it to 5 after the profile is open;
        // the view must show "5".
        AppDriver.db().child("PostsMore_CommentsMain").child("p1").child("uid").setValue(bob);
        AppDriver.db().child("PostsMore_CommentsMain").child("p1").child("indexesNumbers").setValue(3);
        open(bob);
        AppDriver.db().child("PostsMore_CommentsMain").child("p1").child("indexesNumbers").setValue(5);
        AppDriver.idle();
        assertEquals("5", AppDriver.text(profile, R.id.tvIndex_person));
    }

    @Test
    public void aFollowerWhoIsRemovedIsNoLongerCounted() throws Exception {
        setState("Accepted", true);
        open(bob);
        assertEquals("1", AppDriver.text(profile, R.id.tvFollowers_person));
        // Moving Ann's request from Accepted to Removal must take the follower count from "1" to
        // "0".
        setState("Removal", true);
        assertEquals("0", AppDriver.text(profile, R.id.tvFollowers_person));
    }

    @Test
    public void aDeletedRequestShowsFollowAgain() throws Exception {
        open(bob);
        setState("Requested", false);
        // Deleting the record outright, with no state change, must also bring back "Follow".
        AppDriver.db().child("YFollowRequests").child(ann + "___" + bob).removeValue();
        AppDriver.idle();
        assertEquals("Follow", followButton().getText().toString());
    }

    @Test
    public void cancellingTwoReportsClosesTheNotice() throws Exception {
        // Two reports with the same uniqueCode2 ("bob___ann") make the profile open with the
        // reported-by-you notice; one cancel removes both and closes it.
        for (String key : new String[]{"r1", "r2"}) {
            AppDriver.db().child("Reports").child("Accounts").child(key).child("uniqueCode2").setValue(bob + "___" + ann);
        }
        open(bob);
        dialogClick(R.id.cancel_person_profile_report_reported_by_you);
        assertNull(value("Reports/Accounts"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    private void open(String uid) throws Exception {
        // The cast holds because visiting a uid opens PersonProfileActivity.
        profile = (PersonProfileActivity) app.visit(uid);
    }

    private Button followButton() {
        return profile.findViewById(R.id.follow_button);
    }

    private void tapFollow() {
        followButton().performClick();
        AppDriver.idle();
    }

    /** Writes ann's request to bob in a state, as the people it concerns leave it. */
    private void setState(String state, boolean accepted) {
        Map<String, Object> request = new HashMap<>();
        request.put("currentState", state);
        request.put("ZsenderUID", ann);
        request.put("ZreceiverUID", bob);
        if (accepted) request.put("acceptanceOrder", "20240101000000");
        AppDriver.db().child("YFollowRequests").child(ann + "___" + bob).setValue(request);
        AppDriver.idle();
    }

    private void assertShows(String button, boolean chat, boolean privatePosts) {
        assertEquals(button, followButton().getText().toString());
        // The follow button must stay enabled in every state checked.
        assertTrue(followButton().isEnabled());
        assertEquals(chat ? View.VISIBLE : View.GONE, profile.findViewById(R.id.message_trigger_button).getVisibility());
        assertEquals(privatePosts ? View.VISIBLE : View.GONE, profile.findViewById(R.id.pr_person_post_list).getVisibility());
        // The lock layout is the exact opposite of the private-post list: one is visible when the
        // other is gone.
        assertEquals(privatePosts ? View.GONE : View.VISIBLE, profile.findViewById(R.id.users_person_profile_lock_lay).getVisibility());
    }

    private Fragment openTopMenu() {
        profile.findViewById(R.id.person_profile_menu).performClick();
        AppDriver.idle();
        // Returns the top-menu bottom sheet fragment, whose view holds the block, unblock and
        // report items.
        return sheet(profile, ExampleBottomSheetDialogForPersonProfileTopMenu.class);
    }

    /**
     * Blocking takes two clicks: the menu's block item opens a confirmation sheet, and its
     * person_block_button does the block.
     */
    private void blockThroughTheMenu() {
        Fragment menu = openTopMenu();
        menu.getView().findViewById(R.id.block_person_profile).performClick();
        AppDriver.idle();
        sheet(profile, ExampleBottomSheetDialogForBlockPersonAccount.class).getView().findViewById(R.id.person_block_button).performClick();
        AppDriver.idle();
    }
}
