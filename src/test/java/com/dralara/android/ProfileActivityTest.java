/*
 * Checks the signed-in user's own profile. Seeded private posts, public post index records and
 * follow requests feed its counters and its private post grid. The tests check the values shown, a
 * live counter update, paging of the grid and where taps on the grid and counters lead.
 * publicPostMore and follow write the records the counters read, each followed by an idle so the
 * profile's listeners run. Only records tied to the user's uid count toward the totals, as the
 * worked numbers in the first test show.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.layOut;
import static com.dralara.android.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My profile (ProfileActivity): the counts, the private-post grid and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * A new driver per test, since JUnit builds a fresh instance for each test method.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void profileShowsCountsAndPrivatePostsNewestFirst() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        String other = "someoneElse";
        Seed.privatePost(me, "20240101000000___" + me, "January");
        Seed.privatePost(me, "20240301000000___" + me, "March");
        // The index total counts only the user's own posts: 3 + 2 = 5, and p3's 7 belongs to
        // another user; the same two posts give the public count 2.
        publicPostMore("p1", me, 3);
        publicPostMore("p2", me, 2);
        publicPostMore("p3", other, 7);
        // Followers count accepted requests to the user, so only r1 counts (r2 is still
        // Requested); following counts the user's accepted requests, so only r3 counts.
        follow("r1", other, me, "Accepted");
        follow("r2", "third", me, "Requested");
        follow("r3", me, other, "Accepted");

        Activity profile = openProfile();

        List<String> texts = AppDriver.visibleTexts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("@ann"));
        assertTrue(texts.toString(), texts.contains("Ann Lee"));
        assertEquals("5", text(profile, R.id.tvIndex));
        assertEquals("2", text(profile, R.id.tvPosts_public));
        assertEquals("1", text(profile, R.id.tvFollowers));
        assertEquals("1", text(profile, R.id.tvFollowing));
        // A long press reveals the private post count, which is otherwise hidden.
        profile.findViewById(R.id.posts_lay).performLongClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvPosts_private).getVisibility());
        assertEquals("2", text(profile, R.id.tvPosts_private));

        RecyclerView grid = layOut(profile.findViewById(R.id.pr_post_list));
        assertEquals(2, grid.getAdapter().getItemCount());
        // The March post is newest and so sits at position 0; tapping it opens that post with its
        // key, owner and position.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(ClickPrivatePostActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("20240301000000___" + me, open.getStringExtra("PostKey"));
        assertEquals(me, open.getStringExtra("UID"));
        assertEquals(0, open.getIntExtra("position", -1));
    }

    @Test
    public void aChangedIndexReplacesThatPostsShareOfTheTotal() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        publicPostMore("p1", me, 3);
        publicPostMore("p2", me, 2);
        Activity profile = openProfile();

        // Raising p1 from 3 to 4 replaces its share, giving 4 + 2 = 6 rather than adding to the
        // old 5.
        publicPostMore("p1", me, 4);
        assertEquals("6", text(profile, R.id.tvIndex));
    }

    @Test
    public void draggingAtTheEndOfTheGridLoadsThePostsAfterTheFirstTen() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        // Days 10 to 21 give twelve posts; the first page loads ten of them.
        for (int day = 10; day < 22; day++) Seed.privatePost(me, "202401" + day + "000000___" + me, "Day " + day);
        Activity profile = openProfile();
        RecyclerView grid = layOut(profile.findViewById(R.id.pr_post_list));
        assertEquals(10, grid.getAdapter().getItemCount());
        // insertions records the adapter's insert notifications as "start+count".
        List<String> inserted = AppDriver.insertions(grid.getAdapter());

        AppDriver.dragUp(grid);
        assertEquals(12, grid.getAdapter().getItemCount());
        // One drag loads the remaining two, inserted at position 10 in a single notification.
        assertEquals(Arrays.asList("10+2"), inserted);
    }

    @Test
    public void countersOpenMyTimbreOnTheirTabs() throws Exception {
        AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        Activity profile = openProfile();

        // Each counter opens MyTimbreActivity on its own tab: indexes 0, followings 2, followers
        // 3.
        assertEquals(0, tabOpenedBy(profile, R.id.indexes_lay));
        assertEquals(2, tabOpenedBy(profile, R.id.followings_lay));
        assertEquals(3, tabOpenedBy(profile, R.id.followers_lay));
    }

    private Activity openProfile() throws Exception {
        app.start();
        Activity profile = app.drawer(R.id.nav_profile);
        assertTrue(profile instanceof ProfileActivity);
        return profile;
    }

    private static int tabOpenedBy(Activity profile, int counter) {
        profile.findViewById(counter).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(MyTimbreActivity.class.getName(), next.getComponent().getClassName());
        // -1 marks a missing tab extra, which would fail the comparison.
        return next.getIntExtra("setCurrentItem", -1);
    }

    private static void publicPostMore(String key, String uid, int indexes) {
        Map<String, Object> more = new HashMap<>();
        more.put("uid", uid);
        more.put("indexesNumbers", indexes);
        // updateChildren merges fields, so rewriting p1 later changes only its index.
        AppDriver.db().child("PostsMore_CommentsMain").child(key).updateChildren(more);
        AppDriver.idle();
    }

    private static void follow(String key, String sender, String receiver, String state) {
        Map<String, Object> request = new HashMap<>();
        request.put("ZsenderUID", sender);
        request.put("ZreceiverUID", receiver);
        request.put("currentState", state);
        AppDriver.db().child("YFollowRequests").child(key).updateChildren(request);
        AppDriver.idle();
    }
}
