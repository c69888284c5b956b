/*
 * Exercises the private post flow end to end under Robolectric. The profile's bottom navigation
 * opens the post screen, which opens the media picker. A photo then goes through the image editor
 * and a video through the trimmer, and the result is handed back to PrivatePostActivity. Its send
 * button writes the post under XPosts/<uid> and a comment counter under XPostsMore_CommentsMain,
 * then returns to the profile. Device.holds seeds the single gallery item each test picks, and the
 * FileImageDecoder shadow lets that item be decoded as an image. Seed.privatePost adds earlier
 * posts so that the post counter and the ten-post limit can be checked.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.layOut;
import static com.dralara.android.AppDriver.storageUrl;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dralara.android.lib3.instagram.PictureSelectorInstagramStyleActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** Publishing a private post (PrivatePostActivity): picker, editor or trimmer, upload, limit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FileImageDecoder.class)
public class PrivatePostActivityTest {
    /**
     * A new driver per test, since JUnit builds a fresh instance for each test method.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void publishPhotoShowsItInTheProfileGrid() throws Exception {
        // signUpAndSetUp returns the new user's uid, which keys both the post list and each post's
        // suffix.
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        Device.holds("photo.jpg", "image/jpeg");

        // A JPEG sends the picker on to the image editor, which is identified by class name
        // because it lives outside the app's package.
        Activity editor = pickFromGallery();
        assertEquals("syrevex.github.io.ananas.editimage.EditImageActivity", editor.getClass().getName());
        editor.findViewById(R.id.save_btn).performClick();
        // Saving finishes the editor asynchronously, so the test waits for that before handing its
        // result back.
        assertTrue(AppDriver.waitFor(editor::isFinishing));
        Activity post = app.returnResultTo(PrivatePostActivity.class);
        // Glide reports the photo's size in the background; the post can go once it has.
        AppDriver.waitFor(() -> ReflectionHelpers.getField(post, "contentUriType") != null);
        // A blank description is refused, and the button still sends once there is one.
        ((EditText) post.findViewById(R.id.post_description_pr)).setText("  ");
        // With only spaces the click must not start a send, so the button stays enabled; send()
        // later checks it is disabled after a real send.
        post.findViewById(R.id.update_post_button_pr).performClick();
        assertTrue(post.findViewById(R.id.update_post_button_pr).isEnabled());
        Activity profile = send(post, "Sunset at the lake");

        assertTrue(profile instanceof ProfileActivity);
        Map<String, Object> posts = children(value(AppDriver.db().child("XPosts").child(me)));
        assertEquals(1, posts.size());
        String key = posts.keySet().iterator().next();
        // A post key ends in "___" plus the uid, as in "20240101000000___" + uid used for the
        // seeded posts below.
        assertTrue(key, key.endsWith("___" + me));
        Map<String, Object> saved = children(posts.get(key));
        assertEquals(me, saved.get("uid"));
        assertEquals(key, saved.get("postkey"));
        assertEquals("image", saved.get("type"));
        assertEquals("Sunset at the lake", saved.get("description"));
        assertEquals("ON", saved.get("commentstatus"));
        assertEquals("Ann Lee", saved.get("fullname"));
        // Mycounter is 1 because this is the user's first post.
        assertEquals(1L, ((Number) saved.get("Mycounter")).longValue());
        // The image is stored under the uid's Images folder with the post key as its name.
        assertEquals(storageUrl("Private Post All(IVA)/" + me + "/Images/" + key), saved.get("postimage"));
        Map<String, Object> counter = children(value(AppDriver.db().child("XPostsMore_CommentsMain").child(me).child(key)));
        assertEquals(me, counter.get("uid"));
        // The counter record starts at zero comments.
        assertEquals(0L, ((Number) counter.get("commentsNumber")).longValue());
        // layOut forces a layout pass so the adapter count reflects the loaded post.
        RecyclerView grid = layOut(profile.findViewById(R.id.pr_post_list));
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void aPhotoWhoseEditIsCancelledIsStillPublished() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        Device.holds("photo.jpg", "image/jpeg");

        Activity editor = pickFromGallery();
        // Cancelling the edit still returns the unedited photo to the post screen, which can then
        // be sent.
        editor.findViewById(R.id.back_btn).performClick();
        Activity post = app.returnResultTo(PrivatePostActivity.class);

        assertTrue(send(post, "As it was") instanceof ProfileActivity);
        assertEquals(1, children(value(AppDriver.db().child("XPosts").child(me))).size());
    }

    @Test
    public void theStickerModeOpensAndAppliesInAnEditorThatWasRecreated() throws Exception {
        AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        Device.holds("photo.jpg", "image/jpeg");
        Activity first = pickFromGallery();

        // A second editor built from the same intent and recreated checks that the sticker button
        // still works after recreation.
        Activity editor = Robolectric.buildActivity(first.getClass(), first.getIntent()).setup().recreate().get();
        editor.findViewById(R.id.btn_stickers).performClick();
        ViewFlipper banner = editor.findViewById(R.id.banner_flipper);
        // Child 1 is the sticker banner; applying switches back to child 0, but not at once, hence
        // the wait.
        assertEquals(1, banner.getDisplayedChild());
        editor.findViewById(R.id.apply_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> banner.getDisplayedChild() == 0));
    }

    @Test
    public void secondPostIsAVideoAndCountsTwo() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        // The seeded post's key is kept so it can be removed from the map to find the new post.
        String first = "20240101000000___" + me;
        Seed.privatePost(me, first, "Earlier");
        Device.holds("clip.mp4", "video/mp4");

        Activity trimmer = pickFromGallery();
        // A video is sent to the trimmer instead of the image editor.
        assertEquals("com.dralara.android.utils.TrimVideoActivity", trimmer.getClass().getName());
        trimmer.findViewById(R.id.trim_video_done).performClick();
        AppDriver.waitFor(trimmer::isFinishing);
        Activity post = app.returnResultTo(PrivatePostActivity.class);
        Activity profile = send(post, "A short clip");

        assertTrue(profile instanceof ProfileActivity);
        Map<String, Object> posts = children(value(AppDriver.db().child("XPosts").child(me)));
        assertEquals(2, posts.size());
        // Removing the seeded key leaves only the new post, so the iterator's first key is the new
        // one; this works because children() returns a modifiable copy.
        posts.remove(first);
        String key = posts.keySet().iterator().next();
        Map<String, Object> saved = children(posts.get(key));
        assertEquals("video", saved.get("type"));
        // Mycounter 2: the one seeded post plus this one.
        assertEquals(2L, ((Number) saved.get("Mycounter")).longValue());
        assertEquals(storageUrl("Private Post All(IVA)/" + me + "/Video/" + key), saved.get("postvideo"));
        assertNotNull(value(AppDriver.db().child("XPostsMore_CommentsMain").child(me).child(key).child("uid")));
    }

    @Test
    public void tenPostsAreTheLimit() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        // i from 10 to 19 gives ten keys, "20240110000000___" + uid through "20240119000000___" +
        // uid.
        for (int i = 10; i < 20; i++) {
            Seed.privatePost(me, "202401" + i + "000000___" + me, "Post " + i);
        }

        // At ten posts the post screen still opens, but shows the limit dialog instead of the
        // picker.
        Activity post = openPrivatePost();

        assertTrue(post instanceof PrivatePostActivity);
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertTrue(AppDriver.visibleTexts(limit.getWindow().getDecorView()).contains("Post limit reached"));
        // Confirming the dialog opens the profile and finishes the post screen.
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.follow() instanceof ProfileActivity);
        assertTrue(post.isFinishing());
    }

    /** From the start: the drawer's profile, then the bottom navigation's post item. */
    private Activity openPrivatePost() throws Exception {
        app.start();
        Activity profile = app.drawer(R.id.nav_profile);
        BottomNavigationView nav = profile.findViewById(R.id.bottomNavViewBar);
        // Selecting the post item starts the post screen, which follow() returns.
        nav.setSelectedItemId(R.id.post_feed);
        return app.follow();
    }

    /** Opens the private post screen, which opens the picker, and picks the device's one item. */
    private Activity pickFromGallery() throws Exception {
        Activity picker = openPrivatePost();
        assertTrue(picker instanceof PictureSelectorInstagramStyleActivity);
        // The picker lists the item seeded by Device.holds at position 0.
        RecyclerView media = layOut(picker.findViewById(R.id.picker_recycler));
        media.findViewHolderForAdapterPosition(0).itemView.performClick();
        return app.follow();
    }

    /**
     * Types the description and sends; a disabled button right after the click keeps a second tap
     * from sending twice, and follow() returns the screen shown afterwards.
     */
    private Activity send(Activity post, String description) throws Exception {
        ((EditText) post.findViewById(R.id.post_description_pr)).setText(description);
        View send = post.findViewById(R.id.update_post_button_pr);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        assertFalse(send.isEnabled());
        return app.follow();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object value) {
        // The unchecked cast suits the database's map of children; copying into a HashMap lets
        // tests remove entries.
        return new HashMap<>((Map<String, Object>) value);
    }
}
