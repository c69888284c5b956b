/*
 * Drives MainActivity's navigation drawer under Robolectric and checks its two menu actions. Each
 * test signs up one account through openMain and then fires a drawer item by its id. The recommend
 * test reads the chooser intent the activity started and the send intent nested inside it. The
 * log-out test confirms the dialog while ExitCatcher stops System.exit. It then checks the
 * session, the notifications, the stopped service, the next activity and what a new start opens.
 */
package com.dralara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** The drawer of MainActivity: log out and recommend the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {
    private final AppDriver app = new AppDriver();
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void recommendSharesTheAppText() throws Exception {
        Activity main = openMain();
        // performIdentifierAction runs the item's handler as a tap on it would, without the drawer
        // having to be opened first.
        drawer(main).getMenu().performIdentifierAction(R.id.nav_recommend_timbre, 0);

        // The share is wrapped in a chooser, so the outer intent carries the title and the send
        // intent travels in its EXTRA_INTENT extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.en_recommend_timbre_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.en_recommend_timbre_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the message resource followed by a newline and the app's store page
        // address for this package.
        assertEquals(main.getString(R.string.en_recommend_timbre_message)
                + "\nhttps://play.google.com/store/apps/details?id=com.dralara.android",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logOutSignsOutAndTheNextStartShowsPreLogin() throws Exception {
        Activity main = openMain();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted before logout so that the later size check of zero shows logout
        // cleared it, rather than that none ever existed.
        notifications.notify(10000, new NotificationCompat.Builder(context, "channel1")
                .setSmallIcon(R.drawable.timbreee).build());

        drawer(main).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.visibleTexts(dialog.getWindow().getDecorView())
                .contains(main.getString(R.string.en_main_ac_logout_dialog_message)));
        // Stays null unless the click reaches System.exit.
        SecurityException exit = null;
        SecurityManager system = System.getSecurityManager();
        // The previous manager is saved and put back in finally, so later tests run without
        // ExitCatcher even if the click throws something other than SecurityException.
        System.setSecurityManager(new ExitCatcher());
        try {
            dialog.findViewById(R.id.main_ac_logout_dialog_positive).performClick();
        } catch (SecurityException e) {
            exit = e;
        } finally {
            System.setSecurityManager(system);
        }

        // Status 0 in the message shows the logout path ended the process with a normal exit code.
        assertEquals("exit 0", exit.getMessage());
        // After the exit no user is signed in, every notification is gone, the notifications
        // service was stopped and LoginActivity was started; a new driver starting the app with no
        // user then lands on PreLoginActivity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(SettingsNotificationsService.class.getName(),
                shadowOf(context).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new AppDriver().start() instanceof PreLoginActivity);
    }

    /** The process ends with System.exit: here that call is stopped and reported instead. */
    private static final class ExitCatcher extends SecurityManager {
        /**
         * With empty bodies both checkPermission overrides let every permission check pass, so
         * installing this manager changes nothing except the exit check.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        /**
         * Turns System.exit(status) into a SecurityException whose message is "exit " plus the
         * status, which the log-out test matches as "exit 0".
         */
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    private Activity openMain() throws Exception {
        // Signs up the single account the drawer tests use; the started app must land on
        // MainActivity for the navigation_view drawer to exist.
        AppDriver.signUpAndSetUp("ann@example.com", "Ann Able", "ann");
        Activity main = app.start();
        assertTrue(main instanceof MainActivity);
        return main;
    }

    private static NavigationView drawer(Activity main) {
        return main.findViewById(R.id.navigation_view);
    }
}
