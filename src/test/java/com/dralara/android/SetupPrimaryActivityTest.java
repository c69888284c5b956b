/*
 * Checks which first screen a signed-in user gets: MainActivity after full setup, SetupActivity
 * when no user data was saved, and SetupSecondaryActivity when the data exists but the RanBefore
 * preference was cleared.
 */
package com.dralara.android;

import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start with a signed-in user: StarterActivity opens SetupPrimaryActivity, which picks the
 * screen by Users/<uid> and the RanBefore preference.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupPrimaryActivityTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void setUpUserStartsInMain() throws Exception {
        AppDriver.signUpAndSetUp("mia@example.com", "Mia Main", "mia");
        assertTrue(app.start() instanceof MainActivity);
    }

    @Test
    public void userWithoutUserDataStartsInSetup() throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The new user is left signed in, and no Users/<uid> data is written for it.
        auth.createUserWithEmailAndPassword("sid@example.com", AppDriver.PASSWORD);
        auth.getCurrentUser().sendEmailVerification();
        assertTrue(app.start() instanceof SetupActivity);
    }

    @Test
    public void setUpUserOnANewDeviceStartsInSetupSecondary() throws Exception {
        AppDriver.signUpAndSetUp("nia@example.com", "Nia New", "nia");
        // A new device has no RanBefore preference yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("RanBefore", 0).edit().clear().commit();
        assertTrue(app.start() instanceof SetupSecondaryActivity);
    }
}
