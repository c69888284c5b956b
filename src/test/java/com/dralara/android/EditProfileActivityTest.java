/*
 * Drives EditProfileActivity inside a running app. Each test opens it from the profile in the
 * drawer, changes fields, the country or the photo, and taps save. It then checks the screen that
 * follows and the values under Users, UsersSettings, YFollowRequests and Posts. The setup stores a
 * follow request and a post that carry copies of ann's name, so the tests can check that a save
 * rewrites those copies too. The Config swaps in Device's image decoder and a geocoder whose
 * answer each test sets through CountryGeocoder.country, alongside Device.gpsAt. The edit field is
 * set by open and read by text, save, photoSheet, startCapture and throughTheEditor, so open must
 * run before any of them.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.pick;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import syrevex.github.io.ananas.editimage.EditImageActivity;

/** Edit profile: EditProfileActivity from the profile, its fields, country and photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.FileImageDecoder.class, Device.CountryGeocoder.class})
public class EditProfileActivityTest {
    // This driver starts the app and follows it from screen to screen; save reads its current
    // field before each tap.
    private final AppDriver app = new AppDriver();
    // These are the keys returned by the sign-ups and by Seed.post, and they build every database
    // path the assertions read.
    private String ann, bob, post;
    // This is the editor that open last reached; a second open in one test replaces it.
    private AppCompatActivity edit;

    /** Ann has asked to follow Bob and has a public post: both hold copies of her name. */
    @Before
    public void openFromTheProfile() throws Exception {
        // ann signs up last and is the user whose profile every test edits, so the app runs as
        // ann.
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        ann = AppDriver.signUpAndSetUp("ann@example.com", "Ann Archer", "ann");
        // The request holds the sender fields a save is expected to rewrite: username and full
        // name in the first test, the photo in the gallery test.
        Map<String, Object> request = new HashMap<>();
        request.put("ZsenderUID", ann);
        request.put("senderUsername", "ann");
        request.put("senderFullname", "Ann Archer");
        request.put("senderProfileImage", "none");
        request.put("currentState", "Requested");
        // The request key joins the sender and receiver ids with three underscores, the same path
        // the assertions read back.
        AppDriver.db().child("YFollowRequests").child(ann + "___" + bob).setValue(request);
        post = Seed.post("20240101100000", ann, "CATS");
    }

    @Test
    public void editedFieldsAreSavedWithTheirCopiesThenTheProfileShows() throws Exception {
        open();
        text(R.id.edit_profile_username, "annie");
        text(R.id.edit_profile_full_name, "Annie Archer");
        text(R.id.edit_profile_status, "Hello");
        // Gender, relationship and date of birth are each chosen through pick, which answers the
        // choice list that the tap opens.
        edit.findViewById(R.id.edit_profile_gender).performClick();
        pick("Female");
        edit.findViewById(R.id.edit_profile_relationship).performClick();
        pick("Married");
        edit.findViewById(R.id.edit_profile_dob).performClick();
        pick("New date");
        // Choosing a new date opens a DatePickerDialog whose month counts from zero, so month 2 is
        // saved as 03 in the day/month/year text asserted below.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2001, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((SwitchCompat) edit.findViewById(R.id.edit_profile_country_switch)).setChecked(false);

        // Unchecking the country switch is saved as OFF under UsersSettings rather than in Users.
        Activity shown = save();
        assertEquals(ProfileActivity.class, shown.getClass());
        assertTrue(AppDriver.visibleTexts(shown.getWindow().getDecorView()).contains("@annie"));
        assertEquals("annie", value("Users/" + ann + "/usrname"));
        assertEquals("Annie Archer", value("Users/" + ann + "/fullname"));
        assertEquals("Hello", value("Users/" + ann + "/status"));
        assertEquals("Female", value("Users/" + ann + "/gender"));
        assertEquals("Married", value("Users/" + ann + "/relationship"));
        assertEquals("05/03/2001", value("Users/" + ann + "/DOB"));
        assertEquals("OFF", value("UsersSettings/" + ann + "/myItems/Country"));
        // Beyond Users/ann, the follow request and the post must both carry the new username, and
        // the request also the new full name.
        assertEquals("annie", value("YFollowRequests/" + ann + "___" + bob + "/senderUsername"));
        assertEquals("Annie Archer", value("YFollowRequests/" + ann + "___" + bob + "/senderFullname"));
        assertEquals("annie", value("Posts/" + post + "/usrname"));
    }

    @Test
    public void aTakenUsernameIsRefusedAndADeletedBirthDateIsSavedAsNone() throws Exception {
        // A stored date gives the date-of-birth list something to delete later in this test.
        AppDriver.db().child("Users").child(ann).child("DOB").setValue("01/01/2000");
        open();
        text(R.id.edit_profile_username, "bob");
        // A username held by bob keeps the app on the editor, so save returns null; the username
        // is not written and the save button shows again.
        assertEquals(null, save());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ann", value("Users/" + ann + "/usrname"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_profile_save_changes_button).getVisibility());

        // Once the error dialog is dismissed, going back to ann's own username lets the save pass,
        // so a user's own name does not count as taken.
        ShadowDialog.getLatestDialog().dismiss();
        text(R.id.edit_profile_username, "ann");
        edit.findViewById(R.id.edit_profile_dob).performClick();
        // Deleting the date stores the text none rather than removing the DOB key.
        pick("Delete date");
        assertEquals(ProfileActivity.class, save().getClass());
        assertEquals("none", value("Users/" + ann + "/DOB"));
    }

    @Test
    public void aChangedCountryIsSavedOnlyWhereTheGpsFindsIt() throws Exception {
        open();
        // GPS gives ann a fix, and the geocoder answer set below decides which country that fix
        // lies in.
        Device.gpsAt(48.85, 2.35);
        text(R.id.edit_profile_country_name, "Germany");

        // With the geocoder saying France, the typed Germany does not match, so the save stays on
        // the editor, yet the found country is still written to countryname.
        Device.CountryGeocoder.country = "France";
        assertEquals(null, save());
        assertEquals("France", value("Users/" + ann + "/countryname"));
        // Closing the notice through its got-it button brings the save button back.
        ShadowDialog.getLatestDialog().findViewById(R.id.setup_got_it).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_profile_save_changes_button).getVisibility());

        // Once the geocoder agrees with the typed country, the save goes through and stores it.
        Device.CountryGeocoder.country = "Germany";
        assertEquals(ProfileActivity.class, save().getClass());
        assertEquals("Germany", value("Users/" + ann + "/countryname"));
    }

    @Test
    public void anUnverifiedCountryIsKeptAsTypedUntilTheGpsVerifiesIt() throws Exception {
        // A countryname of none marks the country as unverified; the typed value lives under
        // countrynamenonverified, and the field shows it.
        AppDriver.db().child("Users").child(ann).child("countryname").setValue("none");
        AppDriver.db().child("Users").child(ann).child("countrynamenonverified").setValue("Spain");
        open();
        assertEquals("Spain", ((EditText) edit.findViewById(R.id.edit_profile_country_name)).getText().toString());
        text(R.id.edit_profile_country_name, "Italy");
        // Saving without a GPS fix stores the typed country only as unverified.
        assertEquals(ProfileActivity.class, save().getClass());
        assertEquals("none", value("Users/" + ann + "/countryname"));
        assertEquals("Italy", value("Users/" + ann + "/countrynamenonverified"));

        // The second open starts again from the drawer; the verify button then checks the stored
        // unverified country against the geocoder and leads to the profile.
        open();
        Device.gpsAt(48.85, 2.35);
        Device.CountryGeocoder.country = "Italy";
        edit.findViewById(R.id.edit_profile_country_verify_button).performClick();
        assertEquals(ProfileActivity.class, app.follow().getClass());
        assertEquals("Italy", value("Users/" + ann + "/countryname"));
    }

    @Test
    public void theVerifyButtonRefusesATakenUsername() throws Exception {
        // The verify button also saves the form, so a taken username stops it: the editor stays in
        // front, a dialog shows, and neither the username nor the country changes.
        AppDriver.db().child("Users").child(ann).child("countryname").setValue("none");
        AppDriver.db().child("Users").child(ann).child("countrynamenonverified").setValue("Italy");
        open();
        Device.gpsAt(48.85, 2.35);
        Device.CountryGeocoder.country = "Italy";
        text(R.id.edit_profile_username, "bob");
        edit.findViewById(R.id.edit_profile_country_verify_button).performClick();
        assertEquals(edit, app.follow());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ann", value("Users/" + ann + "/usrname"));
        assertEquals("none", value("Users/" + ann + "/countryname"));
    }

    @Test
    public void aPhotoFromTheGalleryGoesThroughTheEditorToStorage() throws Exception {
        open();
        // With read access granted, the gallery tap starts an ACTION_PICK request, as asserted
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment sheet = photoSheet();
        // With no stored photo the sheet hides its delete row; the delete test stores one and sees
        // the row shown.
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.lay_delete).getVisibility());
        sheet.getView().findViewById(R.id.gallery).performClick();
        AppDriver.idle();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's answer is a file Uri to a real JPEG in the cache directory, so the app has
        // an image to pass on to the editor.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (OutputStream out = new java.io.FileOutputStream(picked)) {
            redImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        throughTheEditor();

        assertEquals(ProfileActivity.class, save().getClass());
        String photo = (String) value("Users/" + ann + "/profileimage");
        // The saved photo is a file Uri that ends in the Profile Image folder and ann's id, with
        // the space encoded as %20; the file it names must not be empty.
        assertTrue(photo, photo.startsWith("file:") && photo.endsWith("/Profile%20Image/" + ann + ".jpg"));
        assertTrue(new File(Uri.parse(photo).getPath()).length() > 0);
        assertEquals(photo, value("YFollowRequests/" + ann + "___" + bob + "/senderProfileImage"));
    }

    @Test
    public void aPhotoFromTheCameraGoesThroughTheEditorToStorage() throws Exception {
        open();
        Intent capture = startCapture();
        // Writing the JPEG to the request's EXTRA_OUTPUT Uri does the camera app's part, which is
        // why the result intent passed below is null.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = edit.getContentResolver().openOutputStream(output)) {
            redImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        throughTheEditor();

        assertEquals(ProfileActivity.class, save().getClass());
        String photo = (String) value("Users/" + ann + "/profileimage");
        assertTrue(photo, photo.endsWith("/Profile%20Image/" + ann + ".jpg"));
    }

    @Test
    public void aCancelledCaptureKeepsTheStoredPhoto() throws Exception {
        AppDriver.db().child("Users").child(ann).child("profileimage").setValue("https://127.0.0.1/ann.jpg");
        open();
        Intent capture = startCapture();
        // A cancelled capture leaves the earlier photo value unchanged through the save.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_CANCELED, null);

        assertEquals(ProfileActivity.class, save().getClass());
        assertEquals("https://127.0.0.1/ann.jpg", value("Users/" + ann + "/profileimage"));
    }

    @Test
    public void grantingTheCameraInThePromptStartsTheCapture() throws Exception {
        open();
        // Without the camera permission the tap asks for it, so the test grants it and replays the
        // prompt's answer with the request code the activity used.
        AppDriver.cameraApp();
        photoSheet().getView().findViewById(R.id.photo_camera).performClick();
        AppDriver.idle();
        ShadowActivity.PermissionsRequest prompt = shadowOf(edit).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        edit.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aSecondCaptureAlsoGoesThroughTheEditor() throws Exception {
        open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.cameraApp();
        // Two rounds run in one activity, and throughTheEditor asserts each time that the capture
        // still reaches the editor.
        for (int i = 0; i < 2; i++) {
            photoSheet().getView().findViewById(R.id.photo_camera).performClick();
            AppDriver.idle();
            Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
            try (OutputStream out = edit.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                redImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
            throughTheEditor();
        }
    }

    @Test
    public void deletingThePhotoSavesTheNoPhotoMarker() throws Exception {
        AppDriver.db().child("Users").child(ann).child("profileimage").setValue("https://127.0.0.1/ann.jpg");
        open();
        Fragment sheet = photoSheet();
        // A stored photo makes the sheet show its delete row.
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.lay_delete).getVisibility());
        sheet.getView().findViewById(R.id.delete).performClick();
        AppDriver.idle();

        assertEquals(ProfileActivity.class, save().getClass());
        String photo = (String) value("Users/" + ann + "/profileimage");
        // Deleting saves a marker whose text starts with the drawable package name, and the post's
        // copy gets the same value.
        assertTrue(photo, photo.startsWith("android.graphics.drawable."));
        assertEquals(photo, value("Posts/" + post + "/profileimage"));
    }

    /** With the camera allowed and a camera app, the photo sheet's camera; returns the capture request. */
    private Intent startCapture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.cameraApp();
        photoSheet().getView().findViewById(R.id.photo_camera).performClick();
        AppDriver.idle();
        // After the permission has been granted, the next request started for a result is the
        // capture request.
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    /** From the drawer to the profile, then its edit button. */
    private void open() throws Exception {
        app.start();
        app.drawer(R.id.nav_profile).findViewById(R.id.edit_profile_button).performClick();
        // follow returns the screen that the edit button opened, and the assertion below checks
        // that it is the editor.
        edit = (AppCompatActivity) app.follow();
        assertEquals(EditProfileActivity.class, edit.getClass());
    }

    private void text(int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    /** Taps the save button; returns the screen that the app opens, if any. */
    private Activity save() throws Exception {
        Activity before = app.current;
        edit.findViewById(R.id.edit_profile_save_changes_button).performClick();
        Activity after = app.follow();
        // An unchanged screen means the save was refused, so null stands for "stayed on the
        // editor".
        return after == before ? null : after;
    }

    private Fragment photoSheet() {
        edit.findViewById(R.id.change_profile_photo).performClick();
        AppDriver.idle();
        // idle lets the sheet's fragment transaction run first; findFragmentByTag returns null if
        // the tap added no sheet.
        return edit.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
    }

    /** The editor that the app starts saves the image, and its result goes back to the app. */
    private void throughTheEditor() {
        AppDriver.idle();
        // The editor is started without a result request, so it is read with
        // getNextStartedActivity; editorSaves returns the editor, whose RESULT_OK is checked, and
        // idle then lets the app handle that result.
        Intent editorIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editorIntent.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(AppDriver.editorSaves(edit, editorIntent)).getResultCode());
        AppDriver.idle();
    }

    // This is a solid red 40x30 ARGB bitmap, which the tests compress into the JPEG files for the
    // picker and the camera.
    private static Bitmap redImage() {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        return image;
    }
}
