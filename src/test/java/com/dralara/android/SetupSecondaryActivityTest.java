/*
 * Tests SetupSecondaryActivity for an account that was set up elsewhere. @Before stores the
 * account's country as unverified, clears RanBefore and puts the device in France, and each test
 * then types a country and clicks save. The first click locates the device and the second
 * compares. A match saves the country as verified, while Do later keeps it unverified. Both paths
 * set RanBefore and open MainActivity.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A set-up account on a new device (no RanBefore yet): SetupSecondaryActivity checks the country
 * with GPS, then opens MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.CountryGeocoder.class)
public class SetupSecondaryActivityTest {
    private final AppDriver app = new AppDriver();
    /**
     * The account's Users/<uid> node, which the assertions read.
     */
    private DatabaseReference user;

    /** The account saved its country unverified on another device; this device is in France. */
    @Before
    public void setUpUserOnANewDeviceInFrance() {
        String uid = AppDriver.signUpAndSetUp("nia@example.com", "Nia New", "nia");
        user = AppDriver.db().child("Users").child(uid);
        // An unconfirmed country is stored as countryname "none" plus a separate
        // countrynamenonverified.
        user.child("countryname").setValue("none");
        user.child("countrynamenonverified").setValue("France");
        Application context = RuntimeEnvironment.getApplication();
        // Clearing RanBefore makes the start go to SetupSecondaryActivity.
        context.getSharedPreferences("RanBefore", 0).edit().clear().commit();
        Device.gpsAt(48.85, 2.35);
        Device.CountryGeocoder.country = "France";
    }

    @Test
    public void confirmedCountryIsSavedThenMainOpens() throws Exception {
        Activity a = app.start();
        assertTrue(a instanceof SetupSecondaryActivity);
        ((EditText) a.findViewById(R.id.setup_sec_country_name)).setText("France");
        a.findViewById(R.id.setup_sec_country_name_next).performClick();   // locates the device
        a.findViewById(R.id.setup_sec_country_name_next).performClick();   // compares, saves
        a = app.follow();

        assertTrue(a instanceof MainActivity);
        // The confirmed country moves into countryname, and the unverified copy is removed.
        assertEquals("France", value(user.child("countryname")));
        assertNull(value(user.child("countrynamenonverified")));
        assertTrue(a.getSharedPreferences("RanBefore", 0).getBoolean("RanBefore", false));
    }

    @Test
    public void laterSavesTheCountryUnverifiedThenMainOpens() throws Exception {
        // The device is in Germany while the user types Spain, so the countries don't match.
        Device.CountryGeocoder.country = "Germany";
        Activity a = app.start();
        ((EditText) a.findViewById(R.id.setup_sec_country_name)).setText("Spain");
        a.findViewById(R.id.setup_sec_country_name_next).performClick();   // locates the device
        a.findViewById(R.id.setup_sec_country_name_next).performClick();   // Spain isn't where it is
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing());
        // Do later saves Spain as unverified and still finishes setup.
        verify.findViewById(R.id.setup_do_later).performClick();
        a = app.follow();

        assertTrue(a instanceof MainActivity);
        assertEquals("none", value(user.child("countryname")));
        assertEquals("Spain", value(user.child("countrynamenonverified")));
        assertTrue(a.getSharedPreferences("RanBefore", 0).getBoolean("RanBefore", false));
    }

    @Test
    public void aPositionWithNoAddressLeavesSaveToLocateAgain() throws Exception {
        Device.CountryGeocoder.country = null;
        Activity a = app.start();
        ((EditText) a.findViewById(R.id.setup_sec_country_name)).setText("France");
        View save = a.findViewById(R.id.setup_sec_country_name_next);
        save.performClick();   // locates the device: no address there
        // Save stays enabled after a failed lookup. Two more clicks are needed: one to locate
        // again and one to compare.
        assertTrue(save.isEnabled());

        Device.CountryGeocoder.country = "France";
        save.performClick();   // locates it again
        save.performClick();   // compares, saves
        assertTrue(app.follow() instanceof MainActivity);
        assertEquals("France", value(user.child("countryname")));
    }

    @Test
    public void approximateLocationAloneChecksTheCountry() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Only fine location is denied, so the activity has to ask for permission.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity a = app.start();
        ((EditText) a.findViewById(R.id.setup_sec_country_name)).setText("France");
        View save = a.findViewById(R.id.setup_sec_country_name_next);
        save.performClick();   // asks for location
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The answer denies the first requested permission and grants the second. Coarse location
        // is also granted on the shadow, so later checks see it.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // One more click is enough to save, so coarse location alone located the device.
        save.performClick();   // compares, saves
        assertTrue(app.follow() instanceof MainActivity);
        assertEquals("France", value(user.child("countryname")));
    }

    @Test
    public void backSignsOutToLogin() throws Exception {
        Activity a = app.start();
        // Back leaves setup unfinished: the user is signed out and sent to LoginActivity.
        a.onBackPressed();
        assertTrue(app.follow() instanceof LoginActivity);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
