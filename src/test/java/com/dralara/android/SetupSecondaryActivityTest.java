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
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A set-up account on a new device (no RanBefore yet): SetupSecondaryActivity checks the country
 * with GPS, then opens MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetupActivityTest.DeviceGeocoder.class)
public class SetupSecondaryActivityTest {
    private final AppDriver app = new AppDriver();
    private DatabaseReference user;

    /** The account saved its country unverified on another device; this device is in France. */
    @Before
    public void setUpUserOnANewDeviceInFrance() {
        String uid = AppDriver.signUpAndSetUp("nia@example.com", "Nia New", "nia");
        user = AppDriver.db().child("Users").child(uid);
        user.child("countryname").setValue("none");
        user.child("countrynamenonverified").setValue("France");
        Application context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("RanBefore", 0).edit().clear().commit();

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
        SetupActivityTest.DeviceGeocoder.country = "France";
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
        assertEquals("France", value(user.child("countryname")));
        assertNull(value(user.child("countrynamenonverified")));
        assertTrue(a.getSharedPreferences("RanBefore", 0).getBoolean("RanBefore", false));
    }

    @Test
    public void laterSavesTheCountryUnverifiedThenMainOpens() throws Exception {
        SetupActivityTest.DeviceGeocoder.country = "Germany";
        Activity a = app.start();
        ((EditText) a.findViewById(R.id.setup_sec_country_name)).setText("Spain");
        a.findViewById(R.id.setup_sec_country_name_next).performClick();   // locates the device
        a.findViewById(R.id.setup_sec_country_name_next).performClick();   // Spain isn't where it is
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing());
        verify.findViewById(R.id.setup_do_later).performClick();
        a = app.follow();

        assertTrue(a instanceof MainActivity);
        assertEquals("none", value(user.child("countryname")));
        assertEquals("Spain", value(user.child("countrynamenonverified")));
        assertTrue(a.getSharedPreferences("RanBefore", 0).getBoolean("RanBefore", false));
    }

    @Test
    public void backSignsOutToLogin() throws Exception {
        Activity a = app.start();
        a.onBackPressed();
        assertTrue(app.follow() instanceof LoginActivity);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
