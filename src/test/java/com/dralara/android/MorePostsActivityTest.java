/*
 * Tests the screen that lists one author's posts, reached from a post's more_posts button or
 * opened directly with a UID extra. Each test seeds accounts and posts, waits for the horizontal
 * list through filled, and reads the post keys from MorePostActivityAdapter through keys. Row
 * controls write likes, indexes, edits and deletions to the database, and the row's three-dots
 * sheet, opened by menu, offers the owner's actions. The last two tests check a deletion record
 * seen while scrolling, and the loading of posts past the first ten.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.editText;
import static com.dralara.android.AppDriver.filled;
import static com.dralara.android.AppDriver.text;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The author's other posts (MorePostsActivity) with their like, index and owner actions. */
@RunWith(RobolectricTestRunner.class)
public class MorePostsActivityTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void aPostLeadsToTheAuthorsPostsWhichCanBeLikedAndIndexed() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        AppDriver.db().child("TopKeywords").setValue(Arrays.asList("DOGS"));
        String cats = Seed.post("20240101100000", bob, "CATS");
        String dogs = Seed.post("20240102100000", bob, "DOGS");
        Seed.post("20240103100000", alice, "BIRDS");
        // The opened post belongs to another account, and its screen offers the more_posts link.
        Activity click = app.openPost(cats, bob);
        assertEquals(View.VISIBLE, click.findViewById(R.id.more_posts).getVisibility());

        click.findViewById(R.id.more_posts).performClick();
        Activity more = app.follow();
        assertTrue(more instanceof MorePostsActivity);
        RecyclerView list = filled(more.findViewById(R.id.all_users_more_post_list), 2);
        // Only the author's two posts, newest first; the viewer's own BIRDS post is left out.
        assertEquals(Arrays.asList(dogs, cats), keys(list));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row shows page 1 of 2.
        assertEquals("1", text(row, R.id.current_page));
        assertEquals("2", text(row, R.id.total_pages));
        assertEquals("Text of " + dogs, text(row, R.id.more_post_description));

        // A like writes true under likes and the viewer's uid, and the count text becomes 1 Likes.
        row.findViewById(R.id.more_post_like_button).performClick();
        AppDriver.idle();
        assertEquals(Boolean.TRUE, value("PostsMore_CommentsMain/" + dogs + "/likes/" + alice));
        assertEquals("1 Likes", text(row, R.id.more_post_display_number_of_likes));
        assertEquals(View.VISIBLE, row.findViewById(R.id.more_post_index_button).getVisibility());
        // Indexing writes the viewer under indexes and sets indexesNumbers to 1.
        row.findViewById(R.id.more_post_index_button).performClick();
        AppDriver.idle();
        assertEquals(Boolean.TRUE, value("PostsMore_CommentsMain/" + dogs + "/indexes/" + alice));
        assertEquals(1L, value("PostsMore_CommentsMain/" + dogs + "/indexesNumbers"));

        // A second tap removes the like; since the viewer was the only liker, the whole likes node
        // disappears.
        row.findViewById(R.id.more_post_like_button).performClick();
        AppDriver.idle();
        assertNull(value("PostsMore_CommentsMain/" + dogs + "/likes"));
        assertEquals("0 Likes", text(row, R.id.more_post_display_number_of_likes));
    }

    @Test
    public void ownerEditsAndDeletesAPostAndOnlyItsNotifications() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        String cats = Seed.post("20240101100000", alice, "CATS");
        String dogs = Seed.post("20240102100000", alice, "DOGS");
        String birds = Seed.post("20240103100000", alice, "BIRDS");
        // An image stored under the post's key, so the test can check that deletion removes it.
        FirebaseStorage.getInstance().getReference().child("Post All(IVA)/Images").child(birds).putBytes(new byte[]{1, 2, 3});
        AppDriver.db().child("PostsMore_CommentsMain").child(birds).child("likes").child(bob).setValue(true);
        // Two comment notifications for the owner, one about BIRDS and one about CATS; only the
        // first should go when BIRDS is deleted.
        Seed.commentNotification(alice, "n1", bob, birds);
        Seed.commentNotification(alice, "n2", bob, cats);
        Activity more = app.open(new Intent(RuntimeEnvironment.getApplication(), MorePostsActivity.class).putExtra("UID", alice));
        RecyclerView list = filled(more.findViewById(R.id.all_users_more_post_list), 3);
        // Row 0 is BIRDS, the newest post.
        View row = list.findViewHolderForAdapterPosition(0).itemView;

        BottomSheetDialog sheet = menu(row);
        assertEquals(View.GONE, sheet.findViewById(R.id.report_post).getVisibility());
        sheet.findViewById(R.id.edit_posts_description).performClick();
        AppDriver.idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The blank line between the two lines is collapsed to a single newline when the
        // description is saved.
        editText(edit.getWindow().getDecorView()).setText("Birds\n\nsing");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("Birds\nsing", value("Posts/" + birds + "/description"));

        // Delete opens a confirmation dialog, and that dialog's own delete_post button performs
        // the deletion.
        menu(row).findViewById(R.id.delete_post).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_post).performClick();
        AppDriver.idle();

        // The post, its comments node and its stored image are all removed.
        assertNull(value("Posts/" + birds));
        assertNull(value("PostsMore_CommentsMain/" + birds));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/Post All(IVA)/Images/" + birds).exists());
        // n1 pointed at BIRDS and is gone; n2 still points at CATS.
        assertNull(value("NotificationComment/" + alice + "/n1"));
        assertEquals(cats, value("NotificationComment/" + alice + "/n2/postkey"));
        // The list drops the row in place, and the activity stays open.
        assertEquals(Arrays.asList(dogs, cats), keys(list));
        assertFalse(more.isFinishing());
    }

    @Test
    public void aPostDeletedElsewhereLeavesTheListAloneWhenTheScrollSettlesOnItTwice() throws Exception {
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        String cats = Seed.post("20240101100000", alice, "CATS");
        String dogs = Seed.post("20240102100000", alice, "DOGS");
        Activity more = app.open(new Intent(RuntimeEnvironment.getApplication(), MorePostsActivity.class).putExtra("UID", alice));
        RecyclerView list = filled(more.findViewById(R.id.all_users_more_post_list), 2);
        // A Positioning2 entry naming DOGS, the same record a post deleted elsewhere leaves
        // behind.
        AppDriver.db().child("Positioning2").child("20240103100000").child("postkey").setValue(dogs);

        // The scroll settles twice, yet DOGS must be removed only once, which leaves CATS in the
        // list.
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(1, 0);
            list.stopScroll();
        }
        AppDriver.idle();
        assertEquals(Arrays.asList(cats), keys(list));
    }

    @Test
    public void scrollingToTheEndLoadsThePostsAfterTheFirstTen() throws Exception {
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // Twelve posts with two-digit day numbers; the list shows ten at first.
        for (int day = 10; day < 22; day++) Seed.post("202401" + day + "100000", alice, "CATS");
        Activity more = app.open(new Intent(RuntimeEnvironment.getApplication(), MorePostsActivity.class).putExtra("UID", alice));
        RecyclerView list = AppDriver.layOut(filled(more.findViewById(R.id.all_users_more_post_list), 10));
        List<String> inserted = AppDriver.insertions(list.getAdapter());

        // At the last of the first ten, the rest load, as rows inserted after them.
        list.scrollBy(100000, 0);
        AppDriver.run();
        assertEquals(12, list.getAdapter().getItemCount());
        // The remaining two rows arrive as one insertion at position 10.
        assertEquals(Arrays.asList("10+2"), inserted);
    }

    /** The row's 3 dots sheet. */
    private static BottomSheetDialog menu(View row) {
        row.findViewById(R.id.more_menu_pu).performClick();
        AppDriver.idle();
        // The sheet is the latest dialog once the click's pending work has run.
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> keys(RecyclerView list) {
        List<String> keys = new ArrayList<>();
        // Keys in the adapter's current order, which is the order the rows are shown in.
        for (PostsMore post : ((MorePostActivityAdapter) list.getAdapter()).PostsMoreList) {
            keys.add(post.getPostkey());
        }
        return keys;
    }
}
