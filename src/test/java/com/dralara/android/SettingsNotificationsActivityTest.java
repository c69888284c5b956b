/*
 * Tests the notification settings screen: the choices saved under UsersSettings/uid/notification,
 * and starting or stopping SettingsNotificationsService. openNotificationSettings signs up a user,
 * can remove stored settings by name, and opens Settings and then Notifications. It then drains
 * the services started so far, so later checks see only what saving does. choose clicks a setting
 * button and picks a label in its list dialog; save clicks save and runs idle().
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.pick;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Notification settings (SettingsActivity -> SettingsNotificationsActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationsActivityTest {
    private final AppDriver app = new AppDriver();
    private final Application context = RuntimeEnvironment.getApplication();
    private String uid;

    @Test
    public void pickingSilentForCommentsSavesItAndStartsTheService() throws Exception {
        Activity screen = openNotificationSettings();
        TextView commentStatus = screen.findViewById(R.id.comment_status);
        // The newly set-up user shows Sound for comments before anything is chosen.
        assertEquals("Sound", commentStatus.getText().toString());

        screen.findViewById(R.id.comment_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(screen.getString(R.string.en_settings_notifications_comment_list_title), title.getText().toString());
        pick("Silent");
        // Picking changes only the label; nothing is written until the save button is clicked.
        assertEquals("Silent", commentStatus.getText().toString());

        screen.findViewById(R.id.notification_save_changes_button).performClick();
        AppDriver.idle();

        Map<?, ?> saved = (Map<?, ?>) value(AppDriver.db().child("UsersSettings").child(uid).child("notification"));
        assertEquals("Silent", saved.get("comment"));
        // The two settings that were not touched are saved with their shown value, Sound.
        assertEquals("Sound", saved.get("following"));
        assertEquals("Sound", saved.get("message"));
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(SettingsNotificationsService.class.getName(), started.getComponent().getClassName());
        // While any setting is not OFF, saving starts the service and never stops it.
        assertNull(shadowOf(context).getNextStoppedService());
    }

    @Test
    public void serviceStopsOnlyWhenAllThreeAreOff() throws Exception {
        Activity screen = openNotificationSettings();
        choose(screen, R.id.comment_btn, "OFF");
        choose(screen, R.id.following_btn, "OFF");
        // With comment and following OFF but message still on Sound, saving still starts the
        // service.
        save(screen);
        assertEquals(SettingsNotificationsService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(context).getNextStoppedService());

        choose(screen, R.id.message_btn, "OFF");
        save(screen);
        // Only when all three are OFF does saving stop the service instead of starting it.
        assertEquals(SettingsNotificationsService.class.getName(),
                shadowOf(context).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(context).getNextStartedService());
        Map<?, ?> saved = (Map<?, ?>) value(AppDriver.db().child("UsersSettings").child(uid).child("notification"));
        assertEquals("OFF", saved.get("comment"));
        assertEquals("OFF", saved.get("following"));
        assertEquals("OFF", saved.get("message"));
    }

    @Test
    public void aChoiceIsSavedWhenNoCommentSettingIsStored() throws Exception {
        // The stored comment setting is removed before the screen opens, so saving must work with
        // that value missing.
        Activity screen = openNotificationSettings("comment");
        choose(screen, R.id.following_btn, "OFF");
        save(screen);

        Map<?, ?> saved = (Map<?, ?>) value(AppDriver.db().child("UsersSettings").child(uid).child("notification"));
        assertEquals("OFF", saved.get("following"));
        assertEquals("Sound", saved.get("message"));
    }

    /** A set-up user, without the unset settings, starts the app and opens Settings, then Notifications, from the drawer. */
    private Activity openNotificationSettings(String... unset) throws Exception {
        uid = AppDriver.signUpAndSetUp("ann@example.com", "Ann Able", "ann");
        // Each named setting is removed from the user's notification node; with no names, nothing
        // is removed.
        for (String setting : unset) AppDriver.db().child("UsersSettings").child(uid).child("notification").child(setting).removeValue();
        app.start();
        Activity settings = app.drawer(R.id.nav_setting);
        settings.findViewById(R.id.notification_btn).performClick();
        Activity screen = app.follow();
        assertTrue(screen instanceof SettingsNotificationsActivity);
        // Each getNextStartedService call removes the intent it returns, so the loop empties the
        // queue until it returns null.
        while (shadowOf(context).getNextStartedService() != null) {
            // the service that MainActivity started on the way
        }
        return screen;
    }

    private static void choose(Activity screen, int button, String label) {
        screen.findViewById(button).performClick();
        pick(label);
    }

    private static void save(Activity screen) {
        screen.findViewById(R.id.notification_save_changes_button).performClick();
        AppDriver.idle();
    }
}
