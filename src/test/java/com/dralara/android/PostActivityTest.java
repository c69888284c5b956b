/*
 * Robolectric tests that take a public post from the feed's add button to the database, storage
 * and feed, with image files decoded by Device.FileImageDecoder. openPrePost seeds TopKeywords,
 * starts the app, taps the add button and types a keyword. openPicker follows the next screen into
 * the gallery, and pick taps its single item and builds PostActivity from the returned intent.
 * publish writes the description, sends the post and reads its key. newestInTheFeed opens the feed
 * intent and reads the first post there. Device.holds puts the one file the gallery lists on the
 * device.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.filled;
import static com.dralara.android.AppDriver.text;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralara.android.lib3.instagram.PictureSelectorInstagramStyleActivity;
import com.dralara.android.utils.TrimVideo;
import com.dralara.android.utils.TrimVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import syrevex.github.io.ananas.editimage.EditImageActivity;

/**
 * Publishing a public post: the feed's post control, PrePostActivity (keyword), PostActivity with
 * the media picker, the image editor or the video trimmer, the upload and the feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FileImageDecoder.class)
public class PostActivityTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void theFirstPostIsAPhotoThatReachesStorageTheDatabaseAndTheFeed() throws Exception {
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // One JPEG on the device, so pick's check that the gallery holds exactly one item passes.
        Device.holds("cat.jpg", "image/jpeg");
        Activity picker = openPicker("cats");

        ActivityController<PostActivity> post = pick(picker);
        // The keyword "cats" is shown as "#CATS" but stored as "CATS".
        assertEquals("#CATS", text(post.get(), R.id.post_keyword));
        assertEquals(View.VISIBLE, post.get().findViewById(R.id.image_Post_View).getVisibility());
        assertNotNull(((ImageView) post.get().findViewById(R.id.image_Post_View)).getDrawable());
        // Picking an image starts EditImageActivity for a result.
        ShadowActivity.IntentForResult edit = shadowOf(post.get()).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), edit.intent.getComponent().getClassName());
        // PostActivity is stopped while the editor's save is delivered, then restarted and resumed
        // to receive it.
        post.pause().stop();
        AppDriver.editorSaves(post.get(), edit.intent);
        post.restart().start().resume();
        AppDriver.sleep(100);
        // An empty description is refused, and the button still sends once there is one.
        post.get().findViewById(R.id.update_post_button).performClick();
        assertTrue(post.get().findViewById(R.id.update_post_button).isEnabled());

        String key = publish(post.get(), "My red cat");
        assertEquals(alice, value("Posts/" + key + "/uid"));
        assertEquals("image", value("Posts/" + key + "/type"));
        assertEquals("CATS", value("Posts/" + key + "/userpostkeyword"));
        assertEquals("My red cat", value("Posts/" + key + "/description"));
        assertEquals("ON", value("Posts/" + key + "/commentstatus"));
        // Storage writes land under the app's files dir at "firebase-storage/Post
        // All(IVA)/Images/<key>", and postimage holds that file's URI.
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/Post All(IVA)/Images/" + key);
        assertTrue(stored.isFile());
        assertEquals(Uri.fromFile(stored).toString(), value("Posts/" + key + "/postimage"));
        assertEquals("CATS", value("PostsMore_CommentsMain/" + key + "/userpostkeyword"));
        // The comment counter starts at 0 as a Long.
        assertEquals(0L, value("PostsMore_CommentsMain/" + key + "/commentsNumber"));
        assertEquals(key, newestInTheFeed(post.get()));
    }

    @Test
    public void aPickedVideoGoesThroughTheTrimmerToThePreviewAndIsPublished() throws Exception {
        AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        Device.holds("clip.mp4", "video/mp4");
        Activity picker = openPicker("dogs");

        ActivityController<PostActivity> post = pick(picker);
        // Picking a video starts TrimVideoActivity for a result instead of the image editor.
        ShadowActivity.IntentForResult trim = shadowOf(post.get()).getNextStartedActivityForResult();
        assertEquals(TrimVideoActivity.class.getName(), trim.intent.getComponent().getClassName());
        ActivityController<TrimVideoActivity> trimmer = Robolectric.buildActivity(TrimVideoActivity.class, trim.intent).setup();
        trimmer.get().findViewById(R.id.trim_video_done).performClick();
        assertTrue(AppDriver.waitFor(trimmer.get()::isFinishing));
        // The trimmer's result code and intent are fed back to PostActivity as the answer to the
        // request it made.
        shadowOf(post.get()).receiveResult(trim.intent, shadowOf(trimmer.get()).getResultCode(), shadowOf(trimmer.get()).getResultIntent());
        assertEquals(View.VISIBLE, post.get().findViewById(R.id.video_Post_View).getVisibility());
        // The device's player prepares the preview: a 10 s clip.
        String trimmed = TrimVideo.getTrimmedVideoPath(shadowOf(trimmer.get()).getResultIntent());
        Device.prepared(post.get().findViewById(R.id.video_Post_View), trimmed, 10000);
        assertEquals(View.GONE, post.get().findViewById(R.id.image_Post_View).getVisibility());

        String key = publish(post.get(), "My dog");
        assertEquals("video", value("Posts/" + key + "/type"));
        assertEquals("DOGS", value("Posts/" + key + "/userpostkeyword"));
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/Post All(IVA)/Video/" + key);
        // The stored video file must be exactly 4096 bytes.
        assertEquals(4096, stored.length());
        assertEquals(Uri.fromFile(stored).toString(), value("Posts/" + key + "/postvideo"));
        // 10000 ms is 10 s, stored as minutes:seconds, "0:10".
        assertEquals("0:10", value("Posts/" + key + "/videoDuration"));
        assertEquals(key, newestInTheFeed(post.get()));
    }

    @Test
    public void aFailedUploadClosesTheDialogAndTheButtonSendsAgain() throws Exception {
        AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        Device.holds("clip.mp4", "video/mp4");
        ActivityController<PostActivity> post = pick(openPicker("dogs"));
        ShadowActivity.IntentForResult trim = shadowOf(post.get()).getNextStartedActivityForResult();
        ActivityController<TrimVideoActivity> trimmer = Robolectric.buildActivity(TrimVideoActivity.class, trim.intent).setup();
        trimmer.get().findViewById(R.id.trim_video_done).performClick();
        // Same trim steps as the video test, here only to reach a video ready to send.
        AppDriver.waitFor(trimmer.get()::isFinishing);
        shadowOf(post.get()).receiveResult(trim.intent, shadowOf(trimmer.get()).getResultCode(), shadowOf(trimmer.get()).getResultIntent());
        // The clip is gone before it is sent, so its upload fails.
        assertTrue(new File(TrimVideo.getTrimmedVideoPath(shadowOf(trimmer.get()).getResultIntent())).delete());

        ((EditText) post.get().findViewById(R.id.post_description)).setText("My dog");
        post.get().findViewById(R.id.update_post_button).performClick();
        // Runs the queued work so the failed upload's callbacks finish before the checks.
        AppDriver.run();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(post.get().findViewById(R.id.update_post_button).isEnabled());
        // Nothing is written under Posts when the upload fails.
        assertNull(value("Posts"));
    }

    @Test
    public void leavingTheGalleryWithoutAPickReopensItWithoutACrash() throws Exception {
        AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        Activity prePost = openPrePost("cats");
        // settle returns the intent PrePostActivity started, which PostActivity is built from.
        Intent toPost = app.settle();
        ActivityController<PostActivity> post = Robolectric.buildActivity(PostActivity.class, toPost).setup();
        Intent toPicker = shadowOf(post.get()).getNextStartedActivity();
        assertEquals(PictureSelectorInstagramStyleActivity.class.getName(), toPicker.getComponent().getClassName());
        // PostActivity is stopped while the gallery is in front, as it would be on a device.
        post.pause().stop();
        ActivityController<PictureSelectorInstagramStyleActivity> picker = Robolectric.buildActivity(PictureSelectorInstagramStyleActivity.class, toPicker).setup();

        picker.get().onBackPressed();
        assertTrue(picker.get().isFinishing());
        // Resuming after the gallery closes without a pick must start the gallery again, and
        // neither screen may finish.
        post.restart().start().resume();
        AppDriver.idle();

        Intent again = shadowOf(post.get()).getNextStartedActivity();
        assertEquals(PictureSelectorInstagramStyleActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(!post.get().isFinishing() && !prePost.isFinishing());
    }

    @Test
    public void backOnTheKeywordScreenNextCanBeTappedAgain() throws Exception {
        AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        openPicker("cats");

        Activity prePost = app.backTo(PrePostActivity.class);
        assertEquals(View.VISIBLE, prePost.findViewById(R.id.next_to_post_activity).getVisibility());
        // Coming back to the keyword screen shows the Next button again and hides its loading bar.
        assertEquals(View.GONE, prePost.findViewById(R.id.next_to_post_loading_circular_bar).getVisibility());
    }

    /** From the feed's post control to PrePostActivity, where the keyword is typed. */
    private Activity openPrePost(String keyword) throws Exception {
        // Seeds the keyword list before the app starts.
        AppDriver.db().child("TopKeywords").setValue(Arrays.asList("CATS"));
        Activity main = app.start();
        main.findViewById(R.id.add_new_post_button).performClick();
        Activity prePost = app.follow();
        assertTrue(prePost instanceof PrePostActivity);
        ((EditText) prePost.findViewById(R.id.keyword_edit_text)).setText(keyword);
        prePost.findViewById(R.id.next_to_post_activity).performClick();
        return prePost;
    }

    /** ... then on to PostActivity, which opens the gallery listing the device's file. */
    private Activity openPicker(String keyword) throws Exception {
        openPrePost(keyword);
        // Follows the activity PrePostActivity started after Next was tapped.
        Activity picker = app.follow();
        assertTrue(picker instanceof PictureSelectorInstagramStyleActivity);
        return picker;
    }

    /** Picks the gallery's item; a new PostActivity gets it. */
    private ActivityController<PostActivity> pick(Activity picker) {
        RecyclerView media = picker.findViewById(R.id.picker_recycler);
        assertEquals(1, media.getAdapter().getItemCount());
        media.getChildAt(0).performClick();
        // Tapping a gallery item finishes the picker and returns an intent for PostActivity.
        assertTrue(picker.isFinishing());
        Intent back = app.settle();
        assertEquals(PostActivity.class.getName(), back.getComponent().getClassName());
        ActivityController<PostActivity> post = Robolectric.buildActivity(PostActivity.class, back).setup();
        AppDriver.idle();
        return post;
    }

    /** Writes the text and sends the post; returns its key once PostActivity goes back to the feed. */
    private static String publish(PostActivity post, String description) {
        ((EditText) post.findViewById(R.id.post_description)).setText(description);
        assertEquals(View.VISIBLE, post.findViewById(R.id.update_post_button).getVisibility());
        post.findViewById(R.id.update_post_button).performClick();
        // waitFor returns once PostActivity is finishing, which it does after sending.
        assertTrue(AppDriver.waitFor(post::isFinishing));
        Map<?, ?> posts = (Map<?, ?>) value("Posts");
        assertNotNull(posts);
        // Exactly one post must exist, so the returned key is that post's.
        assertEquals(1, posts.size());
        return (String) posts.keySet().iterator().next();
    }

    /** PostActivity goes back to the feed (its earlier starts were followed above): the newest post there. */
    private String newestInTheFeed(PostActivity post) throws Exception {
        // The first intent read is the one opened as the feed; the loop then reads until none are
        // left.
        Intent toFeed = shadowOf(post).getNextStartedActivity();
        Intent earlier = shadowOf(post).getNextStartedActivity();
        while (earlier != null) {
            earlier = shadowOf(post).getNextStartedActivity();
        }
        Activity main = app.open(toFeed);
        assertTrue(main instanceof MainActivity);
        RecyclerView grid = filled(main.findViewById(R.id.all_users_post_list0), 1);
        // The grid is filled to at least one post; index 0 of the adapter's PostsList is the
        // newest one.
        return ((MainActivityAdapter0) grid.getAdapter()).PostsList.get(0).getPostkey();
    }
}
