/*
 * Tests the notification service end to end under Robolectric. Two accounts are created and Bob's
 * activity is written into the shared database. Ann then signs in, so MainActivity records a start
 * of the service, and the test builds and starts that service itself from the recorded intent.
 * Assertions read the shadow NotificationManager by notification id, checking the channel, the
 * count and the screen a tap opens. Some tests change the database mid-run to see notifications
 * kept or removed. twoUsers must run first because it fills ann and bob, and startServiceAsAnn
 * comes after any data that should exist at start.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The notifications service (SettingsNotificationsService) as MainActivity starts it: another
 * user's comment, follow request, accepted follow and message become notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationsServiceTest {
    private final AppDriver app = new AppDriver();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The system notification manager. Every assertion goes through its Robolectric shadow, which
     * looks posted notifications up by id.
     */
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Uids returned by signUpAndSetUp and filled by twoUsers. Every test calls twoUsers, directly
     * or through annsServiceRunsAndBobIsSignedIn, before anything reads these fields.
     */
    private String ann, bob;

    @Test
    public void eachKindPostsOnTheSoundChannelAndOpensItsScreen() throws Exception {
        twoUsers("Sound");
        bobWritesToAnn();
        startServiceAsAnn();
        // Five ids are checked below: one for each kind that bobWritesToAnn writes, plus id 1000
        // on channel2.
        waitForNotifications(5);

        // Each call looks up one id and returns its tap Intent. For MyTimbreActivity the int extra
        // setCurrentItem must equal the given tab; for example, id 10000 must carry 1.
        Intent comments = assertOpens(10000, "channel1", MyTimbreActivity.class, "setCurrentItem", 1);
        assertOpens(30000, "channel1", MyTimbreActivity.class, "setCurrentItem", 3);
        assertOpens(20000, "channel1", MyTimbreActivity.class, "setCurrentItem", 2);
        // The chat extra is a string, so null skips the int check, and the next line compares the
        // uid instead.
        Intent chat = assertOpens(0, "channel1", ChatActivity.class, "visit_user_id", null);
        assertEquals(bob, chat.getStringExtra("visit_user_id"));
        // Id 1000 is posted on channel2 even though all three settings say Sound.
        assertOpens(1000, "channel2", MyTimbreActivity.class, "setCurrentItem", 4);
        assertEquals(5, shadowOf(notifications).size());

        // Opening the saved comment Intent must show MyTimbreActivity with tab 1 selected, the
        // same index the extra carried.
        Activity tapped = app.open(comments);
        assertEquals(1, ((TabLayout) tapped.findViewById(R.id.tabs_my_timbre)).getSelectedTabPosition());
    }

    @Test
    public void messagesSentFromTheChatWhileTheServiceRunsLeaveTheirNotification() throws Exception {
        // Ann's service and Bob's session share one Robolectric process, so Bob's sends reach the
        // listeners the service attached for Ann.
        annsServiceRunsAndBobIsSignedIn();
        ChatActivity chat = app.openChat(ann);
        app.sendMessage(chat, "one");
        // Two notifications; the test later finds them under ids 0 and 1000.
        waitForNotifications(2);
        app.sendMessage(chat, "two");
        // The pause after the second send lets any cancellation take place, so the checks below
        // show whether the message notification survived.
        AppDriver.sleep(500);

        Intent tap = assertOpens(0, "channel1", ChatActivity.class, "visit_user_id", null);
        assertEquals(bob, tap.getStringExtra("visit_user_id"));
        assertNotNull(shadowOf(notifications).getNotification(1000));
    }

    @Test
    public void aConversationThatIsReadTakesItsNotificationAlong() throws Exception {
        twoUsers("Sound");
        startServiceAsAnn();
        // The pause lets the service attach its listeners before any message is written.
        AppDriver.sleep(100);
        // The second sender is the literal "carl", which has no account; only bob is a real uid.
        for (String from : new String[]{bob, "carl"}) {
            Map<String, Object> message = new HashMap<>();
            message.put("username", from.equals(bob) ? "bob" : "carl");
            message.put("profileimage", defaultPhoto());
            message.put("from", from);
            // A slash in an updateChildren key writes a nested path, so this single update also
            // sets UnseenMessageList/m1.
            message.put("UnseenMessageList/m1", "Hello Ann");
            AppDriver.db().child("NotificationMessages").child(ann).child(from).updateChildren(message);
            // Bob's message brings the count to 2 and carl's brings it to 3.
            waitForNotifications(from.equals(bob) ? 2 : 3);
        }
        // The second conversation's notification is expected under id 1.
        assertNotNull(shadowOf(notifications).getNotification(1));

        // Removing carl's whole node marks that conversation as read. After the pause, its
        // notification under id 1 must be gone.
        AppDriver.db().child("NotificationMessages").child(ann).child("carl").removeValue();
        AppDriver.sleep(500);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void postsSharedTwiceFromThePostsSheetLeaveTheirNotification() throws Exception {
        annsServiceRunsAndBobIsSignedIn();
        AppCompatActivity post = (AppCompatActivity) app.openPost(Seed.post("20240101000000", bob, "bridges"), bob);
        // Each round follows the full share path: the more menu, the share item in the
        // exampleBottomSheet fragment, a search for "ann" in the share sheet, that row's share
        // button, and the send button of the dialog it opens.
        for (int shares = 1; shares <= 2; shares++) {
            post.findViewById(R.id.more_menu).performClick();
            app.settle();
            ((DialogFragment) post.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet")).getDialog()
                    .findViewById(R.id.share_post).performClick();
            app.settle();
            Dialog sheet = ((DialogFragment) AppDriver.sheet(post, ExampleBottomSheetDialogForSharePost.class)).getDialog();
            EditText search = sheet.findViewById(R.id.search_Box_input_share_main_post);
            search.setText("ann");
            // The search is submitted through the IME search action, as a keyboard would do it.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            app.settle();
            RecyclerView results = sheet.findViewById(R.id.search_result_list_share_main_post);
            AppDriver.row(results, "Ann Able").findViewById(R.id.main_post_share_btn).performClick();
            app.settle();
            // The send button belongs to the most recently shown dialog, which is the one the
            // row's share button opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.send_main_post_share).performClick();
            app.settle();
            // In the second round this wait returns at once, because the two notifications from
            // the first round still count. The 500 ms pause below is what gives the second share
            // time to arrive.
            waitForNotifications(2);
        }
        AppDriver.sleep(500);

        Notification n = shadowOf(notifications).getNotification(0);
        assertNotNull("the notification is gone", n);
        // The two shares are counted as two messages from @bob in one notification under id 0. The
        // expected text ends with a space.
        assertEquals("You have 2 new messages from @bob ", shadowOf(n).getContentText().toString());
        assertNotNull(shadowOf(notifications).getNotification(1000));
    }

    @Test
    public void silentPostsEachKindOnTheSilentChannel() throws Exception {
        twoUsers("Silent");
        bobWritesToAnn();
        startServiceAsAnn();
        waitForNotifications(5);

        // With Silent in all three settings, every posted notification is on channel2, including
        // id 1000.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            assertEquals("channel2", n.getChannelId());
        }
        // These are the same five ids that the Sound test checks.
        for (int id : new int[] {10000, 30000, 20000, 0, 1000}) {
            assertNotNull("notification " + id, shadowOf(notifications).getNotification(id));
        }
    }

    @Test
    public void withCommentsOffTheStartStillRunsItForTheOtherKinds() throws Exception {
        twoUsers("Sound");
        // Only the comment switch is OFF. It is written before the service starts, so the start
        // has to skip just that kind.
        AppDriver.db().child("UsersSettings").child(ann).child("notification").child("comment").setValue("OFF");
        bobWritesToAnn();
        startServiceAsAnn();
        // Four notifications, one fewer than with everything on.
        waitForNotifications(4);

        assertOpens(0, "channel1", ChatActivity.class, "visit_user_id", null);
        assertOpens(30000, "channel1", MyTimbreActivity.class, "setCurrentItem", 3);
        // No notification was posted under the comment's id.
        assertEquals(null, shadowOf(notifications).getNotification(10000));
    }

    @Test
    public void offWithdrawsThemAndPostsNoMore() throws Exception {
        twoUsers("Sound");
        bobWritesToAnn();
        startServiceAsAnn();
        waitForNotifications(5);

        Map<String, Object> off = new HashMap<>();
        off.put("comment", "OFF");
        off.put("following", "OFF");
        off.put("message", "OFF");
        // All three switches go OFF while the service is running, and the notifications already
        // shown must be cancelled.
        AppDriver.db().child("UsersSettings").child(ann).child("notification").updateChildren(off);
        AppDriver.idle();
        assertEquals(0, shadowOf(notifications).size());

        // A new comment and a new message arrive after the switch-off. The 500 ms pause gives the
        // listeners time to react before the count is checked again.
        AppDriver.db().child("NotificationComment").child(ann).child("c2").updateChildren(comment("20240101000002"));
        AppDriver.db().child("NotificationMessages").child(ann).child(bob).child("UnseenMessageList").child("m2").setValue("Still there?");
        AppDriver.sleep(500);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theRestartAlarmReachesTheService() throws Exception {
        twoUsers("Sound");
        startServiceAsAnn();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Starting the service is expected to schedule an alarm. Peeking reads that alarm without
        // removing it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);

        shadowOf(alarms).fireAlarm(alarm);
        // Firing the alarm sends its PendingIntent. Robolectric only records a service start
        // instead of running the service, so the recorded intent must name the service.
        Intent started = shadowOf(context).getNextStartedService();
        assertNotNull("the alarm started nothing", started);
        assertEquals(SettingsNotificationsService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    @Config(shadows = Device.CountryGeocoder.class)
    public void every15SecondsTheGpsCountryReplacesTheProfileCountry() throws Exception {
        twoUsers("Sound");
        // An unverified country is set so the test can see it cleared once GPS supplies a country.
        AppDriver.db().child("Users").child(ann).child("countrynamenonverified").setValue("Spain");
        // The device reports a fixed position, and the shadow geocoder answers Germany for it.
        Device.gpsAt(52.52, 13.405);
        Device.CountryGeocoder.country = "Germany";
        startServiceAsAnn();

        // Looper time advances in two steps, 14 s and then 1 s, which pins the update to the
        // 15-second mark. At 14 s the profile still holds France.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals("France", value(AppDriver.db().child("Users").child(ann).child("countryname")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Germany", value(AppDriver.db().child("Users").child(ann).child("countryname")));
        // A country taken from GPS also removes the unverified one.
        assertEquals(null, value(AppDriver.db().child("Users").child(ann).child("countrynamenonverified")));
    }

    @Test
    public void aGpsFixWithNoAddressLeavesTheProfileCountry() throws Exception {
        twoUsers("Sound");
        // The test expects this position to yield no country, so France must remain after a full
        // 15 seconds.
        Device.gpsAt(45.0, -30.0);
        startServiceAsAnn();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("France", value(AppDriver.db().child("Users").child(ann).child("countryname")));
    }

    /** Ann and Bob, set up; Ann's three notification settings hold the given value. */
    private void twoUsers(String setting) {
        // Each call returns the new account's uid, which serves as that user's database key.
        ann = AppDriver.signUpAndSetUp("ann@example.com", "Ann Able", "ann");
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Bee", "bob");
        Map<String, Object> values = new HashMap<>();
        values.put("comment", setting);
        values.put("following", setting);
        values.put("message", setting);
        AppDriver.db().child("UsersSettings").child(ann).child("notification").updateChildren(values);
        AppDriver.idle();
    }

    /** Ann's service runs with Sound; Bob, with a photo, is signed in on the device. */
    private void annsServiceRunsAndBobIsSignedIn() throws Exception {
        twoUsers("Sound");
        startServiceAsAnn();
        AppDriver.sleep(100); // the service attaches its listeners for Ann
        Device.forChat();
        // Bob's profileimage is set to the same default drawable string that bobWritesToAnn and
        // comment() write.
        AppDriver.db().child("Users").child(bob).child("profileimage").setValue(defaultPhoto());
        // Signing in as Bob last makes him the device's user while the service keeps running for
        // Ann.
        AppDriver.signIn("bob@example.com");
    }

    /** Signed in as Bob: a comment on Ann's post, a follow request, Ann's accepted request, a message. */
    private void bobWritesToAnn() {
        // The writes happen as Bob. startServiceAsAnn signs Ann back in afterwards.
        AppDriver.signIn("bob@example.com");
        AppDriver.db().child("NotificationComment").child(ann).child("c1").updateChildren(comment("20240101000001"));

        Map<String, Object> request = new HashMap<>();
        request.put("senderUID", bob);
        request.put("senderUsername", "bob");
        request.put("senderProfileImage", defaultPhoto());
        request.put("receiverUID", ann);
        request.put("receiverUsername", "ann");
        request.put("requestTime", "10:00:00");
        // Request keys put the sender first, so Bob asking to follow Ann is bob___ann.
        AppDriver.db().child("NotificationFollowing").child("Requested").child(bob + "___" + ann).updateChildren(request);

        Map<String, Object> accepted = new HashMap<>();
        accepted.put("senderUID", ann);
        accepted.put("senderUsername", "ann");
        accepted.put("receiverUID", bob);
        accepted.put("receiverUsername", "bob");
        accepted.put("receiverProfileImage", defaultPhoto());
        accepted.put("acceptTime", "10:01:00");
        // Accepted requests use the same key form, with Ann, who accepted, as sender: ann___bob.
        AppDriver.db().child("NotificationFollowing").child("Accepted").child(ann + "___" + bob).updateChildren(accepted);

        Map<String, Object> message = new HashMap<>();
        message.put("username", "bob");
        message.put("profileimage", defaultPhoto());
        message.put("from", bob);
        // The conversation's metadata and its first unseen message are written as two separate
        // operations.
        AppDriver.db().child("NotificationMessages").child(ann).child(bob).updateChildren(message);
        AppDriver.db().child("NotificationMessages").child(ann).child(bob).child("UnseenMessageList").child("m1").setValue("Hello Ann");
        AppDriver.idle();
    }

    /**
     * The order string becomes the comment key's suffix: "20240101000001" gives commentkey0
     * "comment20240101000001". milliseconds holds the current wall-clock time.
     */
    private Map<String, Object> comment(String order) {
        Map<String, Object> c = new HashMap<>();
        c.put("uid", bob);
        c.put("usrname", "bob");
        c.put("profileimage", defaultPhoto());
        c.put("order", order);
        c.put("milliseconds", System.currentTimeMillis());
        c.put("toUid", ann);
        c.put("postkey", "post1");
        c.put("commentkey0", "comment" + order);
        c.put("type", "commented on your public post");
        return c;
    }

    /** What SetupActivity stores as "profileimage" for a user without a photo. */
    private String defaultPhoto() {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_baseline_profile, null).toString();
    }

    /** Ann starts the app; the service that MainActivity starts is run. */
    private void startServiceAsAnn() throws Exception {
        AppDriver.signIn("ann@example.com");
        app.start();
        // Robolectric only records startService calls. The test therefore takes the intent
        // MainActivity sent and runs the service with it through onCreate and onStartCommand, with
        // flags 0 and start id 1.
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(SettingsNotificationsService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SettingsNotificationsService.class, start).create().startCommand(0, 1);
    }

    private void waitForNotifications(int count) {
        // The condition holds as soon as at least count notifications are posted, not exactly
        // count. A further 100 ms then passes before the caller asserts.
        AppDriver.waitFor(() -> shadowOf(notifications).size() >= count);
        AppDriver.sleep(100);
    }

    /** The notification's channel and the screen its tap opens; returns that Intent. */
    private Intent assertOpens(int id, String channel, Class<?> screen, String extra, Integer value) {
        Notification n = shadowOf(notifications).getNotification(id);
        assertNotNull("notification " + id, n);
        assertEquals(channel, n.getChannelId());
        // The saved Intent of the content PendingIntent is what a tap would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra(extra));
        // Int extras are read with -1 as the default, so an extra that isn't an int fails the
        // comparison.
        if (value != null) assertEquals((int) value, tap.getIntExtra(extra, -1));
        return tap;
    }
}
