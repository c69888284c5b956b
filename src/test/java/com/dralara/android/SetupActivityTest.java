/*
 * Takes new accounts through SetupActivity under Robolectric, with the Device shadows
 * CountryGeocoder and FileImageDecoder installed. @Before creates the account and positions the
 * device. Each test then signs in, directly or through LoginActivity, starts the app and clicks
 * through the steps. Along the way it answers the activities started for a result (gallery,
 * camera, image editor), then reads the database and app files. A country step takes two clicks on
 * next: the first locates the device and the second compares. throughTheSteps and
 * pickPhotoAndSaveItInTheEditor hold the shared click sequences and expect SetupActivity to be
 * showing already.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.takeStartedForResult;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import syrevex.github.io.ananas.editimage.EditImageActivity;

/**
 * First-time setup (SetupActivity): the country checked by GPS, the name, a unique username and a
 * photo from the gallery through Compressor and the image editor, then the saved account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.CountryGeocoder.class, Device.FileImageDecoder.class})
public class SetupActivityTest {
    private final AppDriver app = new AppDriver();
    // The new account's uid, kept before sign-out so tests can read Users/<uid> after setup.
    private String uid;

    /** A new, verified account (signed out), and a device in France that grants location and storage. */
    @Before
    public void newUserOnADeviceInFrance() {
        Application context = RuntimeEnvironment.getApplication();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Creating the account also signs it in, which is why getCurrentUser works on the next
        // lines and signOut follows.
        auth.createUserWithEmailAndPassword("sam@example.com", AppDriver.PASSWORD);
        auth.getCurrentUser().sendEmailVerification();
        uid = auth.getCurrentUser().getUid();
        auth.signOut();

        // Only storage is granted here. Camera permission is granted inside the tests that use the
        // camera.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Device.gpsAt(48.85, 2.35);
        Device.CountryGeocoder.country = "France";
    }

    @Test
    public void setupSavesTheAccountAndThePhotoThenOpensMain() throws Exception {
        app.start();
        Activity a = app.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        a.findViewById(R.id.login_start_button).performClick();
        ((EditText) a.findViewById(R.id.login_email)).setText("sam@example.com");
        ((EditText) a.findViewById(R.id.login_password)).setText(AppDriver.PASSWORD);
        // Logging in leads to SetupActivity because the account has no user data yet.
        a.findViewById(R.id.login_button).performClick();
        a = app.follow();
        assertTrue(a instanceof SetupActivity);
        throughTheSteps(a);

        // The photo is added after the text steps, on the same activity instance.
        pickPhotoAndSaveItInTheEditor(a);
        a.findViewById(R.id.setup_information_button).performClick();
        a = app.follow();

        assertTrue(a instanceof MainActivity);
        // The whole Users/<uid> node is read as a map so each stored field can be checked.
        Map<String, Object> user = (Map<String, Object>) value(AppDriver.db().child("Users").child(uid));
        assertEquals("samsetup", user.get("usrname"));
        assertEquals("Sam Setup", user.get("fullname"));
        assertEquals("France", user.get("countryname"));
        assertEquals("sam@example.com", user.get("userEmailAddress"));
        assertEquals(uid, user.get("uid"));
        // The upload appears as this file under the app's files directory. It must not be empty,
        // and profileimage must hold its file URI.
        File photo = new File(a.getFilesDir(), "firebase-storage/User Profile Info/Profile Image/" + uid + ".jpg");
        assertTrue(photo.length() > 0);
        assertEquals(Uri.fromFile(photo).toString(), user.get("profileimage"));
        Map<String, Object> notification = new HashMap<>();
        notification.put("comment", "Sound");
        notification.put("following", "Sound");
        notification.put("message", "Sound");
        // Setup stores Sound for all three notification kinds.
        assertEquals(notification, value(AppDriver.db().child("UsersSettings").child(uid).child("notification")));
        // devicename1St joins the manufacturer, model and display id with " - ".
        assertEquals(Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.DISPLAY,
                value(AppDriver.db().child("DeviceManager").child(uid).child("devicename1St")));
        // With RanBefore set, a later start goes straight to MainActivity.
        assertTrue(a.getSharedPreferences("RanBefore", 0).getBoolean("RanBefore", false));
    }

    @Test
    public void takenUsernameIsRefused() throws Exception {
        // Another account already owns the username "taken", under an unrelated key.
        Map<String, Object> other = new HashMap<>();
        other.put("usrname", "taken");
        other.put("fullname", "Tess Taken");
        AppDriver.db().child("Users").child("someoneElse").updateChildren(other);
        AppDriver.signIn("sam@example.com");
        Activity a = app.start();
        a.findViewById(R.id.setup_start).performClick();
        ((EditText) a.findViewById(R.id.setup_username)).setText("taken");
        // Idling lets the username check finish before the button state is read.
        AppDriver.idle();

        View save = a.findViewById(R.id.setup_information_button);
        assertFalse(save.isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.username_info_setup).getVisibility());
        // The check at save time refuses it too: the dialog names it and nothing is written.
        save.performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title and message come from string resources, and the message puts the refused name
        // in parentheses between its two parts.
        assertEquals(a.getString(R.string.en_title_done_setup), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(a.getString(R.string.en_message_done_setup_part_one) + "(taken)" + a.getString(R.string.en_message_done_setup_part_two),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is written under Users/<uid>, and the screen stays on SetupActivity.
        assertNull(value(AppDriver.db().child("Users").child(uid)));
        assertTrue(app.current instanceof SetupActivity);
    }

    @Test
    public void unknownOrUnconfirmedCountryAndEmptyNameAreRefused() throws Exception {
        // The device is placed in Germany while the user will type France.
        Device.CountryGeocoder.country = "Germany";
        AppDriver.signIn("sam@example.com");
        Activity a = app.start();
        a.findViewById(R.id.setup_start).performClick();
        EditText country = a.findViewById(R.id.setup_country_name);
        View countryNext = a.findViewById(R.id.setup_country_name_next);

        // A name that isn't a known country keeps next disabled.
        country.setText("Atlantis");
        assertFalse(countryNext.isEnabled());

        country.setText("France");
        assertTrue(countryNext.isEnabled());
        countryNext.performClick();   // locates the device: Germany
        countryNext.performClick();   // France isn't where the device is
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing());
        assertEquals(a.getString(R.string.en_setup_country_title), ((TextView) verify.findViewById(R.id.setup_country_title)).getText().toString());
        // The country step stays visible behind the dialog.
        assertEquals(View.VISIBLE, a.findViewById(R.id.setup_country_name_lay).getVisibility());

        verify.findViewById(R.id.setup_do_later).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.setup_full_name_lay).getVisibility());
        ((EditText) a.findViewById(R.id.setup_full_name)).setText("   ");
        // A name made only of spaces counts as empty.
        assertFalse(a.findViewById(R.id.setup_full_name_next).isEnabled());

        // Saved later, the country that GPS didn't confirm stays unverified.
        ((EditText) a.findViewById(R.id.setup_full_name)).setText("Sam Setup");
        a.findViewById(R.id.setup_full_name_next).performClick();
        ((EditText) a.findViewById(R.id.setup_username)).setText("samsetup");
        AppDriver.idle();
        a.findViewById(R.id.setup_information_button).performClick();
        assertTrue(app.follow() instanceof MainActivity);
        // countryname holds the literal "none", and the typed country goes to
        // countrynamenonverified.
        assertEquals("none", value(AppDriver.db().child("Users").child(uid).child("countryname")));
        assertEquals("France", value(AppDriver.db().child("Users").child(uid).child("countrynamenonverified")));
    }

    @Test
    public void aNameTakenByOthersAfterTheUserTypedOnLeavesTheNewNameFree() throws Exception {
        AppDriver.signIn("sam@example.com");
        Activity a = app.start();
        a.findViewById(R.id.setup_start).performClick();
        EditText username = a.findViewById(R.id.setup_username);
        // The user types "sam" and then "samsetup". Someone else taking "sam" later must not
        // disable save for the current name.
        username.setText("sam");
        username.setText("samsetup");
        AppDriver.idle();
        AppDriver.db().child("Users").child("someoneElse").child("usrname").setValue("sam");
        AppDriver.idle();
        assertTrue(a.findViewById(R.id.setup_information_button).isEnabled());
    }

    @Test
    public void aPositionWithNoAddressLeavesNextToLocateAgain() throws Exception {
        // A null country makes the geocoder find no address for the position.
        Device.CountryGeocoder.country = null;
        AppDriver.signIn("sam@example.com");
        Activity a = app.start();
        a.findViewById(R.id.setup_start).performClick();
        ((EditText) a.findViewById(R.id.setup_country_name)).setText("France");
        View countryNext = a.findViewById(R.id.setup_country_name_next);
        countryNext.performClick();   // locates the device: no address there
        // The failed lookup neither advances nor disables the step, so three clicks are needed
        // here instead of two.
        assertTrue(countryNext.isEnabled());

        Device.CountryGeocoder.country = "France";
        countryNext.performClick();   // locates it again
        countryNext.performClick();   // compares, goes on
        assertEquals(View.VISIBLE, a.findViewById(R.id.setup_full_name_lay).getVisibility());
    }

    @Test
    public void aPhotoTakenAfterAPickedOneAlsoOpensTheEditor() throws Exception {
        AppDriver.signIn("sam@example.com");
        Activity a = app.start();
        a.findViewById(R.id.setup_start).performClick();
        pickPhotoAndSaveItInTheEditor(a);
        // Camera permission is granted only now, after the gallery round.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.cameraApp();

        a.findViewById(R.id.camera_Image_Profile_Btn).performClick();
        Intent capture = takeStartedForResult(a).intent;
        // The capture intent carries an EXTRA_OUTPUT URI. A 64x48 JPEG is written there before
        // RESULT_OK is returned.
        try (OutputStream out = a.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        // A camera result leads to the image editor, just as a picked photo does.
        assertEquals(EditImageActivity.class.getName(), takeStartedForResult(a).intent.getComponent().getClassName());
    }

    @Test
    public void aDeletedPhotoAndACancelledCameraUploadNoPhoto() throws Exception {
        AppDriver.signIn("sam@example.com");
        Activity a = app.start();
        throughTheSteps(a);
        pickPhotoAndSaveItInTheEditor(a);
        // Deleting removes the picked photo. The camera is then opened and cancelled, which must
        // not bring a photo back.
        a.findViewById(R.id.delete_Image_Profile_Btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.cameraApp();
        a.findViewById(R.id.camera_Image_Profile_Btn).performClick();
        shadowOf(a).receiveResult(takeStartedForResult(a).intent, Activity.RESULT_CANCELED, null);

        a.findViewById(R.id.setup_information_button).performClick();
        a = app.follow();
        assertTrue(a instanceof MainActivity);
        // No profile image file exists for the uid after setup.
        assertFalse(new File(a.getFilesDir(), "firebase-storage/User Profile Info/Profile Image/" + uid + ".jpg").exists());
    }

    /** From the start through the country (France, where the device is), the name and the username. */
    private static void throughTheSteps(Activity setup) {
        setup.findViewById(R.id.setup_start).performClick();
        ((EditText) setup.findViewById(R.id.setup_country_name)).setText("France");
        setup.findViewById(R.id.setup_country_name_next).performClick();   // locates the device
        setup.findViewById(R.id.setup_country_name_next).performClick();   // compares, goes on
        // Reaching the name step shows that the country check passed.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.setup_full_name_lay).getVisibility());
        ((EditText) setup.findViewById(R.id.setup_full_name)).setText("Sam Setup");
        setup.findViewById(R.id.setup_full_name_next).performClick();
        ((EditText) setup.findViewById(R.id.setup_username)).setText("samsetup");
        // Idles so the username check completes before the caller goes on.
        AppDriver.idle();
    }

    /**
     * Taps the photo, answers the gallery with a picture, then lets the image editor that the
     * app opens save it and hands its result back to SetupActivity.
     */
    private static void pickPhotoAndSaveItInTheEditor(Activity setup) throws Exception {
        // A 64x48 red bitmap, compressed to JPEG at quality 90, serves as the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // The shadow content resolver serves those bytes for the picked URI, so the app can read
        // the image through it.
        shadowOf(setup.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));

        setup.findViewById(R.id.setup_profile_image).performClick();
        ShadowActivity.IntentForResult gallery = takeStartedForResult(setup);
        // Tapping the photo must start an ACTION_PICK activity for a result.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Answering with the picked URI makes the app start the editor, which is checked next.
        shadowOf(setup).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult edit = takeStartedForResult(setup);
        assertEquals(EditImageActivity.class.getName(), edit.intent.getComponent().getClassName());
        AppDriver.editorSaves(setup, edit.intent);
    }
}
