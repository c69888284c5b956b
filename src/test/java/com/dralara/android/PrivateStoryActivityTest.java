/*
 * Exercises story creation from the profile's menu sheet. A gallery photo passes through the UCrop
 * cropper, and a gallery video through the trimmer, before Done posts them from
 * PrivateStoryActivity. A text story on a chosen background and font, and a video with its text
 * drawn in, are posted from PrivateStoryActivity2. Each test then checks the single entry written
 * under Story/<uid> and its storage URL. The helpers open the composer, answer the gallery pick
 * intent with a content URI, type story text in its dialog and press Done. theOnlyStory asserts
 * that exactly one story exists and that its key equals the stored storykey and ends in "___" +
 * uid.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.editText;
import static com.dralara.android.AppDriver.storageUrl;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Creating a private story (PrivateStoryActivity), from the profile's menu sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FileImageDecoder.class)
public class PrivateStoryActivityTest {
    /**
     * A new driver per test, since JUnit builds a fresh instance for each test method.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void photoStoryIsPostedWithDone() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        Device.holds("photo.jpg", "image/jpeg");

        Activity story = openStoryComposer();
        // An images URI, as here, leads to the cropper; the video test passes a video URI and
        // reaches the trimmer.
        pickFromGallery(story, "content://media/external/images/media/1");
        Activity crop = app.follow();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getClass().getName());
        // The done button's id belongs to the cropping library's resources, so it is looked up by
        // name instead of through R.id.
        crop.findViewById(crop.getResources().getIdentifier("ucrop_done", "id", crop.getPackageName())).performClick();
        app.returnResultTo(PrivateStoryActivity.class);
        // Glide reports the photo's size in the background; the story can go once it has.
        AppDriver.waitFor(() -> ReflectionHelpers.getField(story, "contentUriType") != null);
        // Done must be visible once the photo's size is known; pressing it posts and returns to
        // the profile.
        Activity profile = done(story);

        assertTrue(profile instanceof ProfileActivity);
        Map<String, Object> saved = theOnlyStory(me);
        assertEquals("image", saved.get("type"));
        assertEquals(me, saved.get("uid"));
        // The key is spelled "usrname" in the stored story.
        assertEquals("ann", saved.get("usrname"));
        // Unlike private posts, story images are stored without the uid in the path, named only by
        // the story key.
        assertEquals(storageUrl("Private Story All(IVA)/Images/" + saved.get("storykey")), saved.get("postimage"));
    }

    @Test
    public void videoStoryGoesThroughTheTrimmerAndIsPostedWithDone() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        Device.holds("clip.mp4", "video/mp4");

        Activity story = openStoryComposer();
        pickFromGallery(story, "content://media/external/video/media/1");
        Activity trimmer = app.follow();
        assertEquals("com.dralara.android.utils.TrimVideoActivity", trimmer.getClass().getName());
        trimmer.findViewById(R.id.trim_video_done).performClick();
        AppDriver.waitFor(trimmer::isFinishing);
        app.returnResultTo(PrivateStoryActivity.class);
        // Robolectric plays no video: the test reports the trimmed clip prepared, 3 s long.
        VideoView preview = story.findViewById(R.id.video_private_story_View);
        // The preview now holds the trimmed clip's URI, which is passed back as the prepared
        // video.
        String clip = shadowOf(preview).getVideoURIString();
        // A length of 3000 ms is what becomes the stored duration "0:03" below.
        Device.prepared(preview, clip, 3000);
        Activity profile = done(story);

        assertTrue(profile instanceof ProfileActivity);
        Map<String, Object> saved = theOnlyStory(me);
        assertEquals("video", saved.get("type"));
        // 3000 ms is stored as minutes and two-digit seconds, "0:03".
        assertEquals("0:03", saved.get("videoDuration"));
        assertEquals(storageUrl("Private Story All(IVA)/Video/" + saved.get("storykey")), saved.get("postvideo"));
    }

    @Test
    public void textOnAGradientInAPickedFontIsPostedFromTheNextScreen() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        Activity story = openStoryComposer();

        // Text alone does not make Done visible; a text story is posted from the next screen
        // instead.
        writeText(story, "Good morning");
        assertEquals(View.INVISIBLE, story.findViewById(R.id.done_to_private_story).getVisibility());
        story.findViewById(R.id.private_story_background_picker_btn).performClick();
        // The first colour button sets the gradient background.
        story.findViewById(R.id.private_story_color_picker_color1_btn).performClick();
        // The text is typed again after the background change, and the new text is what is posted.
        writeText(story, "Good morning!");
        story.findViewById(R.id.private_story_font_picker_btn).performClick();
        story.findViewById(R.id.private_story_font_picker_font1_btn).performClick();
        TextView text = story.findViewById(R.id.story_description);
        // The first font button applies the typeface loaded from fonts/aveny.ttf.
        assertEquals("fonts/aveny.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
        View next = story.findViewById(R.id.next_to_private_story);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();

        // Robolectric records the started intent without launching it, so the test opens
        // PrivateStoryActivity2 itself from that intent.
        Intent shown = shadowOf(story).getNextStartedActivity();
        assertEquals(PrivateStoryActivity2.class.getName(), shown.getComponent().getClassName());
        // The text story is handed on as an image.
        assertEquals("image", shown.getStringExtra("Content"));
        Activity second = app.open(shown);
        // The second screen shows the rendered story image before it is added.
        assertNotNull(((ImageView) second.findViewById(R.id.image_private_story2_View)).getDrawable());
        second.findViewById(R.id.add_story2_btn).performClick();

        assertTrue(app.follow() instanceof ProfileActivity);
        Map<String, Object> saved = theOnlyStory(me);
        assertEquals("image", saved.get("type"));
        assertEquals("Ann Lee", saved.get("fullname"));
        String url = storageUrl("Private Story All(IVA)/Images/" + saved.get("storykey"));
        assertEquals(url, saved.get("postimage"));
        // In the test the storage URL points at a local file, and the uploaded image must not be
        // empty.
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
    }

    @Test
    public void aVideoWithItsTextDrawnInIsPostedFromTheNextScreen() throws Exception {
        String me = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
        AppDriver.installProviders();
        // What PrivateStoryActivity hands on once FFmpeg has drawn the text into the video.
        File rendered = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Story"), "latest_recorded_story_timbre.mp4");
        // Three bytes are enough for a file that is only uploaded, never played.
        Files.write(rendered.toPath(), new byte[] {1, 2, 3});
        Activity second = app.open(new Intent(RuntimeEnvironment.getApplication(), PrivateStoryActivity2.class)
                .putExtra("Content", "video").putExtra("rootPath", rendered.getPath()));
        VideoView preview = second.findViewById(R.id.video_private_story2_View);
        // Robolectric plays no video, so the preview is reported prepared and 3000 ms long.
        Device.prepared(preview, shadowOf(preview).getVideoURIString(), 3000);
        second.findViewById(R.id.add_story2_btn).performClick();

        assertTrue(app.follow() instanceof ProfileActivity);
        Map<String, Object> saved = theOnlyStory(me);
        assertEquals("video", saved.get("type"));
        assertEquals("0:03", saved.get("videoDuration"));
        assertEquals(storageUrl("Private Story All(IVA)/Video/" + saved.get("storykey")), saved.get("postvideo"));
        // Once uploaded, the rendered file is deleted.
        assertFalse(rendered.exists());
    }

    /** From the start: the drawer's profile, its menu sheet, "Add story". */
    private Activity openStoryComposer() throws Exception {
        app.start();
        Activity profile = app.drawer(R.id.nav_profile);
        profile.findViewById(R.id.profile_menu).performClick();
        // Idling lets the bottom sheet's fragment transaction commit before the lookup by tag.
        AppDriver.idle();
        Fragment sheet = ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        assertTrue(sheet instanceof ExampleBottomSheetDialogForProfile);
        sheet.getView().findViewById(R.id.add_story).performClick();
        Activity story = app.follow();
        assertTrue(story instanceof PrivateStoryActivity);
        return story;
    }

    /** The story's source sheet, "Gallery", and the device's picker answering with that item. */
    private static void pickFromGallery(Activity story, String item) {
        // Granting the read permission lets the gallery pick start without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        story.findViewById(R.id.add_story_btn).performClick();
        AppDriver.idle();
        Fragment sheet = ((FragmentActivity) story).getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        sheet.getView().findViewById(R.id.gallery).performClick();
        AppDriver.idle();
        // The pick intent is only recorded; receiveResult delivers the chosen URI back to the
        // story screen as its result.
        Intent pick = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // RESULT_OK with the item URI as data is what the story screen receives from the picker.
        shadowOf(story).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(item)));
    }

    /**
     * Opens the text dialog, types into its EditText and confirms; the idle lets the dialog's
     * handlers update the screen.
     */
    private static void writeText(Activity story, String text) {
        story.findViewById(R.id.add_story_description_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /**
     * Done must be visible before it is pressed; follow() returns the screen that the post leads
     * to.
     */
    private Activity done(Activity story) throws Exception {
        View done = story.findViewById(R.id.done_to_private_story);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        return app.follow();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> theOnlyStory(String uid) {
        // Stories are read as a map from story key to the story's fields.
        Map<String, Object> stories = (Map<String, Object>) value(AppDriver.db().child("Story").child(uid));
        assertEquals(1, stories.size());
        String key = stories.keySet().iterator().next();
        Map<String, Object> story = new HashMap<>((Map<String, Object>) stories.get(key));
        assertEquals(key, story.get("storykey"));
        assertTrue(key, key.endsWith("___" + uid));
        return story;
    }
}
