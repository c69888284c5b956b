/*
 * Drives the app under Robolectric from sign-up to the screen listing one author's private posts,
 * and checks its order, page counter, deletion, refresh and paging. Each test signs up a user and
 * seeds posts under XPosts, each keyed by a digit prefix, "___" and the owner's uid. It then
 * reaches the screen through openMorePosts, which walks the profile grid, the newest post and that
 * post's more-posts button. Database nodes are written through AppDriver.db() and read back with
 * value, and each check of a click's effect comes after an AppDriver.idle or run call.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.layOut;
import static com.dralara.android.AppDriver.text;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** More private posts by the same author (MorePrivatePostsActivity), from an open post. */
@RunWith(RobolectricTestRunner.class)
public class MorePrivatePostsActivityTest {
    /**
     * JUnit builds a new instance for each test, so every test starts from its own driver, which
     * openMorePosts uses to start the app and to follow each screen a click opens.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void morePostsShowsTheAuthorsPostsNewestFirst() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        // The three keys differ only in their digit prefix, and the assertions below expect the
        // largest prefix, March's, in the first row.
        Seed.privatePost(me, "20240101000000___" + me, "January");
        Seed.privatePost(me, "20240201000000___" + me, "February");
        Seed.privatePost(me, "20240301000000___" + me, "March");

        Activity more = openMorePosts();

        RecyclerView list = layOut(more.findViewById(R.id.all_users_more_post_list_pr));
        // All three seeded posts are rows, and the first row carries March's text, the user name
        // "ann" given at sign-up and a page counter of 1 out of 3.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("March", text(first, R.id.more_post_description_pr));
        assertEquals("ann", text(first, R.id.more_post_user_name_pr));
        assertEquals("1", text(first, R.id.current_page_pr));
        assertEquals("3", text(first, R.id.total_pages_pr));
    }

    @Test
    public void deleteFromMorePostsRemovesEveryNodeOfThePost() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        String kept = "20240101000000___" + me;
        String key = "20240301000000___" + me;
        Seed.privatePost(me, kept, "Stays");
        Seed.privatePost(me, key, "Goes");
        // Each related node gets a child c1 under the deleted post's key, so the loop at the end
        // passes only if the delete empties every one of them.
        String[] related = {"XPostsMore_CommentsMain_LikesExtra", "XPostsMore_RepliesMain", "XPostsMore_RepliesMain_LikesExtra"};
        for (String node : related) {
            AppDriver.db().child(node).child(me).child(key).child("c1").setValue(true);
        }

        Activity more = openMorePosts();
        RecyclerView list = layOut(more.findViewById(R.id.all_users_more_post_list_pr));
        assertEquals("Goes", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.more_post_description_pr));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_menu_pr).performClick();
        AppDriver.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("[Edit description, Turn off commenting, Delete post]",
                AppDriver.visibleTexts(sheet.getWindow().getDecorView()).toString());
        // Deleting takes two dialogs: the sheet's delete item opens a confirmation, and that
        // dialog's own button, reached as the latest dialog, does the delete.
        sheet.findViewById(R.id.delete_post_pr).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_post_pr1).performClick();
        AppDriver.idle();

        // The post must be gone from XPosts, from XPostsMore_CommentsMain and from each related
        // node, while the older post stays in XPosts.
        assertNull(value(AppDriver.db().child("XPosts").child(me).child(key)));
        assertNull(value(AppDriver.db().child("XPostsMore_CommentsMain").child(me).child(key)));
        for (String node : related) {
            assertNull(node, value(AppDriver.db().child(node).child(me).child(key)));
        }
        assertNotNull(value(AppDriver.db().child("XPosts").child(me).child(kept)));
        // One post is left: the screen goes back to the profile.
        assertTrue(more.isFinishing());
    }

    @Test
    public void refreshingWhenNoPostIsLeftShowsTheScreenAgain() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        Seed.privatePost(me, "20240101000000___" + me, "January");
        Seed.privatePost(me, "20240201000000___" + me, "February");
        Activity more = openMorePosts();
        // All of the user's posts are removed after the screen is open, so the refresh below finds
        // none.
        AppDriver.db().child("XPosts").child(me).removeValue();

        SwipeRefreshLayout swipe = more.findViewById(R.id.swipeRefreshLayout2_pr);
        // The refresh is started by calling the listener kept in SwipeRefreshLayout's private
        // mListener field, read through reflection, so a rename of that field in the library
        // breaks this test.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppDriver.run();
        // With no post left, the swipe layout is visible and the refresh_more_posts_pr view is
        // gone.
        assertEquals(View.VISIBLE, swipe.getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.refresh_more_posts_pr).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsThePostsAfterTheFirstTen() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        // day runs from 10 to 21, making twelve posts, and each day has two digits, so all keys
        // have the same length.
        for (int day = 10; day < 22; day++) Seed.privatePost(me, "202401" + day + "000000___" + me, "Day " + day);
        RecyclerView list = layOut(openMorePosts().findViewById(R.id.all_users_more_post_list_pr));
        // Only the first ten of the twelve posts are rows when the screen opens.
        assertEquals(10, list.getAdapter().getItemCount());
        // The insertions recorded from here on are compared after the scroll, where one entry,
        // "10+2", is expected for the 12 - 10 = 2 posts past the first page.
        List<String> inserted = AppDriver.insertions(list.getAdapter());

        // At the last of the first ten, the rest load, as rows inserted after them.
        list.scrollBy(100000, 0);
        AppDriver.run();
        // Twelve rows after the load: the first ten plus the two older posts.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("10+2"), inserted);
    }

    @Test
    public void theEditorStartsFromThePostsOwnTextAfterAnEarlierMenuOfAnotherPost() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        String newest = "20240201000000___" + me;
        Seed.privatePost(me, "20240101000000___" + me, "January");
        Seed.privatePost(me, newest, "February");
        RecyclerView list = layOut(openMorePosts().findViewById(R.id.all_users_more_post_list_pr));
        // The newest post's menu is opened and dismissed first, so the second post's menu is one
        // shown after an earlier menu of another post.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_menu_pr).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().dismiss();
        list.scrollToPosition(1);
        layOut(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more_menu_pr).performClick();
        AppDriver.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The first post's text changes elsewhere while the second post's menu is open.
        AppDriver.db().child("XPosts").child(me).child(newest).child("description").setValue("February, later");
        AppDriver.idle();
        sheet.findViewById(R.id.edit_posts_description_pr).performClick();
        // The editor must hold the second post's own text, "January", not the newest post's text
        // before or after its change.
        assertEquals("January", AppDriver.editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getText().toString());
    }

    /** From the start: the profile's grid, the newest post, then its "more posts" button. */
    private Activity openMorePosts() throws Exception {
        app.start();
        Activity profile = app.drawer(R.id.nav_profile);
        // Row 0 of the profile grid is the newest post, and every test seeds at least one post
        // before calling this.
        layOut(profile.findViewById(R.id.pr_post_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity post = app.follow();
        View morePosts = post.findViewById(R.id.more_posts_pr);
        assertEquals(View.VISIBLE, morePosts.getVisibility());
        morePosts.performClick();
        Activity more = app.follow();
        assertTrue(more instanceof MorePrivatePostsActivity);
        return more;
    }
}
