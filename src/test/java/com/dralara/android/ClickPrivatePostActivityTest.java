/*
 * Robolectric tests for ClickPrivatePostActivity. Posts seeded with Seed.privatePost live under
 * XPosts/<uid>/<key>. They are opened either by tapping a tile in the profile grid
 * (openFromProfileGrid) or directly by intent (postIntent). The owner's bottom sheet is reached
 * through ownerMenu, which also checks that the sheet has the right class. Assertions read
 * database nodes with value(...) and check view visibility and the texts the screen and sheet
 * show.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.editText;
import static com.dralara.android.AppDriver.layOut;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Opening a private post (ClickPrivatePostActivity) and its owner actions. */
@RunWith(RobolectricTestRunner.class)
public class ClickPrivatePostActivityTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void ownerEditsTheDescriptionAndTurnsCommentsOffAndOn() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        // The post keys in these tests are a 14-digit timestamp, three underscores and the owner's
        // uid.
        String key = "20240101000000___" + me;
        Seed.privatePost(me, key, "Old words");

        Activity post = openFromProfileGrid(0);
        assertTrue(AppDriver.visibleTexts(post.getWindow().getDecorView()).contains("Old words"));
        // With a single post seeded, the more-posts button is INVISIBLE on opening.
        assertEquals(View.INVISIBLE, post.findViewById(R.id.more_posts_pr).getVisibility());

        View sheet = ownerMenu(post);
        List<String> items = AppDriver.visibleTexts(sheet);
        // With comments on, the owner's sheet lists exactly these three entries, in this order.
        assertEquals("[Edit description, Turn off commenting, Delete post]", items.toString());
        sheet.findViewById(R.id.edit_posts_description_pr).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(edit.getWindow().getDecorView()).setText("New\n\n\nwords");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The three newlines are stored as one, both in XPosts and in the shown description.
        assertEquals("New\nwords", value(AppDriver.db().child("XPosts").child(me).child(key).child("description")));
        assertEquals("New\nwords", ((TextView) post.findViewById(R.id.click_post_description_pr)).getText().toString());

        ownerMenu(post).findViewById(R.id.block_commenting_pr).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Turning comments off goes through a confirmation dialog with its own button id.
        confirm.findViewById(R.id.block_commenting_on_a_post_pr).performClick();
        AppDriver.idle();
        assertEquals("OFF", value(AppDriver.db().child("XPosts").child(me).child(key).child("commentstatus")));
        assertEquals(View.INVISIBLE, post.findViewById(R.id.comment_button1_pr).getVisibility());

        sheet = ownerMenu(post);
        // Once comments are OFF the middle entry becomes "Allow commenting", and that entry acts
        // with no confirmation.
        assertEquals("[Edit description, Allow commenting, Delete post]", AppDriver.visibleTexts(sheet).toString());
        sheet.findViewById(R.id.allow_commenting_pr).performClick();
        AppDriver.idle();
        assertEquals("ON", value(AppDriver.db().child("XPosts").child(me).child(key).child("commentstatus")));
        assertEquals(View.VISIBLE, post.findViewById(R.id.comment_button1_pr).getVisibility());
    }

    @Test
    public void deleteRemovesThePostItsNodesAndItsFile() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        String kept = "20240101000000___" + me;
        // The March key is later than the January one, and the assertions below show that grid
        // position 0 opens this later post.
        String key = "20240301000000___" + me;
        Seed.privatePost(me, kept, "Stays");
        Seed.privatePost(me, key, "Goes");
        String[] related = {"XPostsMore_CommentsMain_LikesExtra", "XPostsMore_RepliesMain", "XPostsMore_RepliesMain_LikesExtra"};
        for (String node : related) {
            // Each related node gets a child under the post key, so the test can see that the
            // whole subtree for the key is removed.
            AppDriver.db().child(node).child(me).child(key).child("c1").setValue(true);
        }
        Map<String, Object> notification = new HashMap<>();
        notification.put("postkey", key);
        AppDriver.db().child("NotificationComment").child(me).child("n1").updateChildren(notification);
        // The same map is reused and put replaces postkey, so n1 refers to the deleted post and n2
        // to the kept one.
        notification.put("postkey", kept);
        AppDriver.db().child("NotificationComment").child(me).child("n2").updateChildren(notification);
        StorageReference file = FirebaseStorage.getInstance().getReference()
                .child("Private Post All(IVA)").child(me).child("Images").child(key);
        file.putBytes(new byte[]{1, 2, 3});

        Activity post = openFromProfileGrid(0);
        ownerMenu(post).findViewById(R.id.delete_post_pr).performClick();
        // The confirmation dialog's button is delete_post_pr1, distinct from the sheet entry
        // delete_post_pr.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_post_pr1).performClick();
        AppDriver.idle();

        assertTrue(post.isFinishing());
        assertNull(value(AppDriver.db().child("XPosts").child(me).child(key)));
        assertNull(value(AppDriver.db().child("XPostsMore_CommentsMain").child(me).child(key)));
        for (String node : related) {
            assertNull(node, value(AppDriver.db().child(node).child(me).child(key)));
        }
        assertNull(value(AppDriver.db().child("NotificationComment").child(me).child("n1")));
        assertNotNull(value(AppDriver.db().child("NotificationComment").child(me).child("n2")));
        assertNotNull(value(AppDriver.db().child("XPosts").child(me).child(kept)));
        // A download URL can no longer be resolved, which shows the storage file is gone.
        assertFalse(file.getDownloadUrl().isSuccessful());

        // Back on the profile, the deleted post's tile is gone.
        Activity profile = app.backTo(ProfileActivity.class);
        // One tile is left out of the two seeded posts.
        assertEquals(1, layOut(profile.findViewById(R.id.pr_post_list)).getAdapter().getItemCount());
        // No PositioningPr entry remains for the user after the return to the profile.
        assertNull(value(AppDriver.db().child("PositioningPr").child(me)));
        // A later change to the post that moved up leaves the grid as it is.
        AppDriver.db().child("XPosts").child(me).child(kept).child("description").setValue("Edited");
        AppDriver.idle();
        // The grid still holds the single tile after the edit.
        assertEquals(1, layOut(profile.findViewById(R.id.pr_post_list)).getAdapter().getItemCount());
    }

    @Test
    public void onlyTheOwnerGetsTheMenu() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        // This user never signs up; only data is seeded for this uid, so the signed-in ann is a
        // viewer of the post.
        String other = "bobsUid";
        Seed.privatePost(other, "20240101000000___" + other, "Bob's post");
        Seed.privatePost(me, "20240101000000___" + me, "Ann's post");
        // The app is started before the posts are opened directly by intent.
        app.start();

        Activity others = app.open(postIntent(other, "20240101000000___" + other));
        assertTrue(AppDriver.visibleTexts(others.getWindow().getDecorView()).contains("Bob's post"));
        // For a post that is not the viewer's, the menu button is INVISIBLE.
        assertEquals(View.INVISIBLE, others.findViewById(R.id.more_menu_pr).getVisibility());

        Activity mine = app.open(postIntent(me, "20240101000000___" + me));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.more_menu_pr).getVisibility());
    }

    @Test
    public void backFromMorePostsTheTopSpinnerIsGoneAndMorePostsShowsAgain() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        Seed.privatePost(me, "20240101000000___" + me, "January");
        Seed.privatePost(me, "20240201000000___" + me, "February");
        // With two posts seeded, the more-posts button is tappable and leads to
        // MorePrivatePostsActivity.
        openFromProfileGrid(0).findViewById(R.id.more_posts_pr).performClick();
        assertTrue(app.follow() instanceof MorePrivatePostsActivity);

        Activity post = app.backTo(ClickPrivatePostActivity.class);
        // After coming back, the top loading spinner is GONE and more-posts is VISIBLE again.
        assertEquals(View.GONE, post.findViewById(R.id.prepost_top_loading_circular_bar_pr).getVisibility());
        assertEquals(View.VISIBLE, post.findViewById(R.id.more_posts_pr).getVisibility());
    }

    private Activity openFromProfileGrid(int position) throws Exception {
        app.start();
        // The profile is reached through the navigation drawer, and its grid is laid out before
        // the tap so that view holders exist.
        Activity profile = app.drawer(R.id.nav_profile);
        RecyclerView grid = layOut(profile.findViewById(R.id.pr_post_list));
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity post = app.follow();
        assertTrue(post instanceof ClickPrivatePostActivity);
        return post;
    }

    private static Intent postIntent(String uid, String key) {
        return new Intent(RuntimeEnvironment.getApplication(), ClickPrivatePostActivity.class)
                .putExtra("PostKey", key).putExtra("UID", uid).putExtra("position", 0);
    }

    /** Taps the post's menu; returns the owner sheet's view. */
    private static View ownerMenu(Activity post) {
        post.findViewById(R.id.more_menu_pr).performClick();
        AppDriver.idle();
        Fragment sheet = ((FragmentActivity) post).getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        // Asserting the class makes the test fail here, rather than later on a missing view, if
        // some other sheet answers to the tag.
        assertTrue(sheet instanceof ExampleBottomSheetDialogForClickPostPr);
        return sheet.getView();
    }
}
