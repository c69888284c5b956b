/*
 * Robolectric tests that drive ClickPostActivity through AppDriver and Seed. Each test signs users
 * up and seeds posts, then opens a post either from the main feed grid or with app.openPost. It
 * taps views and checks both database nodes, read with value(...), and what the screen shows. The
 * likes, views and indexes recorded here sit under the uid of the user signed up last, so that
 * user is the one acting. The helpers ownerSheet and doubleTap open the three-dots sheet and
 * synthesise a double tap, and both end with AppDriver.idle() before the caller asserts.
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
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Opening a public post, liking, indexing and the owner's actions (ClickPostActivity). */
@RunWith(RobolectricTestRunner.class)
public class ClickPostActivityTest {
    /**
     * JUnit creates a new test instance for every test method, so each test starts with its own
     * driver.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void imagePostOpensFromTheFeed() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // The returned key is what the feed tile has to pass on as the PostKey extra, as the
        // assertion below checks.
        String key = Seed.post("20240101100000", bob, "CATS");

        // TopKeywords holds only DOGS, so this CATS post is not a top-keyword post, yet the feed
        // grid is still expected to fill with it as its one item.
        AppDriver.db().child("TopKeywords").setValue(Arrays.asList("DOGS"));
        RecyclerView grid = filled(app.start().findViewById(R.id.all_users_post_list0), 1);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_image0).performClick();
        // follow() yields the activity started by the tap, which the next assertions expect to be
        // ClickPostActivity.
        Activity shown = app.follow();

        assertTrue(shown instanceof ClickPostActivity);
        assertEquals(key, shown.getIntent().getStringExtra("PostKey"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.click_post_image).getVisibility());
        // The expected text shows that Seed.post stores "Text of " followed by the key as the
        // post's description.
        assertEquals("Text of " + key, text(shown, R.id.click_post_description));
        // The header shows the post owner's username (bob), not that of the viewer, alice.
        assertEquals("bob", text(shown, R.id.profile_username));

        // Double taps on the zoomable image show, hide and show again the post's info and toolbar.
        doubleTap(shown.findViewById(R.id.Lay1));
        // The visibilities alternate: the first double tap leaves the toolbar layout VISIBLE, the
        // second hides post_info as INVISIBLE but the toolbar as GONE, and the third brings
        // post_info back.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.rellllllayout1).getVisibility());
        doubleTap(shown.findViewById(R.id.Lay1));
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.post_info).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.rellllllayout1).getVisibility());
        doubleTap(shown.findViewById(R.id.Lay1));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.post_info).getVisibility());
    }

    @Test
    public void videoPostOpensFromTheFeedAndCountsTheView() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // The extra "video" argument makes Seed create a video post instead of an image post.
        String key = Seed.post("20240101100000", bob, "CATS", "video");

        AppDriver.db().child("TopKeywords").setValue(Arrays.asList("DOGS"));
        RecyclerView grid = filled(app.start().findViewById(R.id.all_users_post_list0), 1);
        // The grid previews its first video; a tap on the previewing tile opens the post.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_Post_View_thumbnail0).performClick();
        Activity shown = app.follow();

        assertTrue(shown instanceof ClickPostActivity);
        // Opening the post stores true under the viewer's uid in the views node, so this single
        // open yields a count of one, shown as "1 Views".
        assertEquals(Boolean.TRUE, value("PostsMore_CommentsMain/" + key + "/views/" + alice));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.click_post_video).getVisibility());
        assertEquals("1 Views", text(shown, R.id.click_post_display_number_of_views));
    }

    @Test
    public void secondTapOnLikeUndoesTheLike() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        String key = Seed.post("20240101100000", bob, "CATS");
        Activity shown = app.openPost(key, bob);

        shown.findViewById(R.id.like_button1).performClick();
        AppDriver.idle();
        // The like is keyed by alice's uid, the user signed up last, and the counter text follows
        // it.
        assertEquals(Boolean.TRUE, value("PostsMore_CommentsMain/" + key + "/likes/" + alice));
        assertEquals("1 Likes", text(shown, R.id.display_number_of_likes1));

        shown.findViewById(R.id.like_button1).performClick();
        AppDriver.idle();
        // After the second tap the whole likes node is null, not just alice's entry, because she
        // was the only one who liked the post.
        assertNull(value("PostsMore_CommentsMain/" + key + "/likes"));
        assertEquals("0 Likes", text(shown, R.id.display_number_of_likes1));
    }

    @Test
    public void onlyAPostWithATopKeywordCanBeIndexed() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // CATS and DOGS are top keywords, so the DOGS post qualifies for indexing and the BIRDS
        // post below does not.
        AppDriver.db().child("TopKeywords").setValue(Arrays.asList("CATS", "DOGS"));
        String top = Seed.post("20240101100000", bob, "DOGS");
        String other = Seed.post("20240102100000", bob, "BIRDS");

        Activity shown = app.openPost(top, bob);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.index_button1).getVisibility());
        shown.findViewById(R.id.index_button1).performClick();
        AppDriver.idle();
        assertEquals(Boolean.TRUE, value("PostsMore_CommentsMain/" + top + "/indexes/" + alice));
        // Firebase returns whole numbers as Long, hence 1L for the single index.
        assertEquals(1L, value("PostsMore_CommentsMain/" + top + "/indexesNumbers"));
        assertEquals("1 Indexes", text(shown, R.id.display_number_of_indexes1));

        shown = app.openPost(other, bob);
        // On the BIRDS post the index button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.index_button1).getVisibility());
    }

    @Test
    public void ownerEditsTheTextAndBlocksThenAllowsComments() throws Exception {
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        String key = Seed.post("20240101100000", alice, "CATS");
        Activity shown = app.openPost(key, alice);

        View sheet = ownerSheet(shown);
        // On the owner's own post the report entry is GONE from the sheet.
        assertEquals(View.GONE, sheet.findViewById(R.id.report_post).getVisibility());
        sheet.findViewById(R.id.edit_posts_description).performClick();
        AppDriver.idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The save button is disabled until the field has been edited.
        assertFalse(edit.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        editText(edit.getWindow().getDecorView()).setText("New\n\n\ntext");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The three newlines collapse to one, and both the stored value and the shown text carry
        // the collapsed form.
        assertEquals("New\ntext", value("Posts/" + key + "/description"));
        assertEquals("New\ntext", text(shown, R.id.click_post_description));

        ownerSheet(shown).findViewById(R.id.block_commenting).performClick();
        AppDriver.idle();
        // Blocking needs a confirmation dialog, while allowing comments (below) takes effect
        // directly from the sheet.
        ShadowDialog.getLatestDialog().findViewById(R.id.block_commenting_on_a_post).performClick();
        AppDriver.idle();
        assertEquals("OFF", value("Posts/" + key + "/commentstatus"));
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.comment_button1).getVisibility());

        sheet = ownerSheet(shown);
        // While comments are OFF the sheet offers only the allow entry, so block_commenting is
        // GONE.
        assertEquals(View.GONE, sheet.findViewById(R.id.block_commenting).getVisibility());
        sheet.findViewById(R.id.allow_commenting).performClick();
        AppDriver.idle();
        assertEquals("ON", value("Posts/" + key + "/commentstatus"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.comment_button1).getVisibility());
    }

    @Test
    public void ownerDeletesThePostItsNodesAndFileButNotTheNotificationsOfOtherPosts() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        String key = Seed.post("20240101100000", alice, "CATS");
        String kept = Seed.post("20240102100000", alice, "DOGS");
        // The uploaded bytes give the delete a real storage file to remove, which is checked
        // later.
        FirebaseStorage.getInstance().getReference().child("Post All(IVA)").child("Images").child(key).putBytes(new byte[]{1, 2, 3});
        AppDriver.db().child("PostsMore_CommentsMain").child(key).child("likes").child(bob).setValue(true);
        AppDriver.db().child("PostsTop").child(key).child("uid").setValue(alice);
        // n1 points at the post being deleted and n2 at the post that stays, so the test can tell
        // that only notifications for the deleted key go.
        Seed.commentNotification(alice, "n1", bob, key);
        Seed.commentNotification(alice, "n2", bob, kept);
        Activity shown = app.openPost(key, alice);

        ownerSheet(shown).findViewById(R.id.delete_post).performClick();
        AppDriver.idle();
        // The confirmation dialog reuses the delete_post id for its own button, and this second
        // click is the one that deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_post).performClick();
        AppDriver.idle();

        assertNull(value("Posts/" + key));
        assertNull(value("PostsMore_CommentsMain/" + key));
        assertNull(value("PostsTop/" + key));
        // The assertion expects the bytes written above to live at this path under the app's files
        // directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/Post All(IVA)/Images/" + key);
        assertFalse(file.exists());
        assertNull(value("NotificationComment/" + alice + "/n1"));
        assertEquals(kept, value("NotificationComment/" + alice + "/n2/postkey"));
        assertEquals(kept, value("Posts/" + kept + "/postkey"));
        // After a delete, the activity finishes itself.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void theShareAndReportSheetsOpenOnceForEachTap() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        String key = Seed.post("20240101100000", bob, "CATS");
        // Alice opens bob's post, so the sheet shows the non-owner entries; the cast is needed to
        // reach the fragment manager.
        AppCompatActivity shown = (AppCompatActivity) app.openPost(key, bob);

        ownerSheet(shown).findViewById(R.id.share_post).performClick();
        AppDriver.idle();
        ((DialogFragment) AppDriver.sheet(shown, ExampleBottomSheetDialogForSharePost.class)).dismiss();
        // Changing the post after the share sheet is dismissed must not bring the sheet back, so
        // the sheet opens once per tap and not once per data change.
        AppDriver.db().child("Posts").child(key).child("description").setValue("Edited");
        AppDriver.idle();
        assertTrue(shown.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof ExampleBottomSheetDialogForSharePost));

        ownerSheet(shown).findViewById(R.id.report_post).performClick();
        AppDriver.idle();
        // A data change while the report sheet is open must not add a second copy, so exactly one
        // is expected.
        AppDriver.db().child("Posts").child(key).child("description").setValue("Edited again");
        AppDriver.idle();
        assertEquals(1, shown.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExampleBottomSheetDialogForReportMainPosts).count());
    }

    /** The 3 dots sheet, once it knows whose post it is. */
    private static View ownerSheet(Activity shown) {
        shown.findViewById(R.id.more_menu).performClick();
        AppDriver.idle();
        // The sheet is looked up by its tag "exampleBottomSheet", and the returned view belongs to
        // that fragment.
        Fragment sheet = ((AppCompatActivity) shown).getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        return sheet.getView();
    }

    private static void doubleTap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Every event shares down time t and is spaced 60 ms apart, at t, t+60, t+120 and
            // t+180. This gives two DOWN/UP pairs whose downs are 120 ms apart, all at the view's
            // centre, with meta state 0.
            MotionEvent event = MotionEvent.obtain(t, t + 60 * i, actions[i], x, y, 0);
            view.dispatchTouchEvent(event);
            // obtain takes the event from a shared pool, so each event is recycled once it has
            // been dispatched.
            event.recycle();
        }
        AppDriver.idle();
    }
}
