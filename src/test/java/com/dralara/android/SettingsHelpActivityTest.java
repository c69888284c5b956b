/*
 * Drives the three Help bottom sheets (feedback, report an issue, account deletion request)
 * through their views and reads what lands under Reviews in the database. openHelp signs up a
 * user, keeps its uid for the assertions and opens Help. openSheet clicks a button and returns the
 * view of the DialogFragment tagged "exampleBottomSheet". Pictures are attached by attachPicked,
 * which answers the gallery pick intent with a content URI backed by png() or brokenDownload().
 * Tests whose picture can be decoded run with the Device.FileImageDecoder shadow.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.onlyChild;
import static com.dralara.android.AppDriver.pick;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/** Help (SettingsHelpActivity): feedback, report an issue with an image, account deletion request. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpActivityTest {
    private final AppDriver app = new AppDriver();
    /**
     * Used to grant permissions, to register picked content with the content resolver, and to find
     * the app's files directory.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set by openHelp; the saved uid fields are compared against it.
     */
    private String uid;

    @Test
    public void feedbackWithARankAndTextIsSaved() throws Exception {
        Activity help = openHelp();
        View sheet = openSheet(help, R.id.feedback_btn);
        // Clicking the fourth rank should be stored as the string "4".
        sheet.findViewById(R.id.feedback_fourth_rank_off).performClick();
        ((EditText) sheet.findViewById(R.id.feedback_description)).setText("Nice app");
        sheet.findViewById(R.id.feedback_send_button).performClick();

        Map<?, ?> feedback = onlyChild(AppDriver.db().child("Reviews").child("Feedback"));
        assertEquals(uid, feedback.get("uid"));
        assertEquals("4", feedback.get("rank"));
        assertEquals("Nice app", feedback.get("description"));
        // Sending finishes this Help activity, and the next started activity is a Help activity
        // again.
        assertTrue(help.isFinishing());
        assertTrue(app.follow() instanceof SettingsHelpActivity);
    }

    @Test
    public void feedbackClosedBeforeItsSaveReturnsIsStillSavedAndThanked() throws Exception {
        Activity help = openHelp();
        View sheet = openSheet(help, R.id.feedback_btn);
        sheet.findViewById(R.id.feedback_second_rank_off).performClick();
        ((EditText) sheet.findViewById(R.id.feedback_description)).setText("Quick one");
        sheet.findViewById(R.id.feedback_send_button).performClick();
        // The sheet is closed at once, before the save's result comes back.
        FragmentManager fragments = ((FragmentActivity) help).getSupportFragmentManager();
        ((DialogFragment) fragments.findFragmentByTag("exampleBottomSheet")).dismiss();
        // executePendingTransactions makes the dismissal take effect now, so the sheet is gone
        // before idle() lets the save's result come in; the toast must still appear.
        fragments.executePendingTransactions();
        AppDriver.idle();
        assertEquals("Quick one", onlyChild(AppDriver.db().child("Reviews").child("Feedback")).get("description"));
        assertEquals(context.getString(R.string.en_feedback_successful_submission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = Device.FileImageDecoder.class)
    public void reportAnIssueUploadsTheImageAndSavesTheReport() throws Exception {
        Activity help = openHelp();
        View sheet = reportAttaching(help, png());

        sheet.findViewById(R.id.report_issue_send_button).performClick();
        // The upload and the save finish asynchronously, so the test waits until Help is finishing
        // instead of calling idle() once.
        AppDriver.waitFor(help::isFinishing);

        Map<?, ?> report = onlyChild(AppDriver.db().child("Reviews").child("AppIssuesReports"));
        assertEquals("Messages", report.get("subject"));
        assertEquals("Messages arrive late", report.get("description"));
        assertEquals("image", report.get("type"));
        File image = new File(Uri.parse((String) report.get("postimage")).getPath());
        // The uploaded file is stored under the report's own key, e.g. a reportissuekey of K gives
        // a path ending in Reviews/AppReportIssues/Images/K.
        assertTrue(image.getPath(), image.getPath().endsWith("Reviews/AppReportIssues/Images/" + report.get("reportissuekey")));
        assertTrue(image.length() > 0);
        assertTrue(app.follow() instanceof SettingsHelpActivity);
    }

    @Test
    @Config(shadows = Device.FileImageDecoder.class)
    public void aReportWhoseImageUploadFailsClosesTheLoadingDialogAndSaysSo() throws Exception {
        Activity help = openHelp();
        View sheet = reportAttaching(help, png());
        // The storage can't take the image: a file stands where its folder would be.
        File images = new File(context.getFilesDir(), "firebase-storage/Reviews/AppReportIssues/Images");
        // mkdirs creates the parent folders first, because createNewFile fails when they are
        // missing.
        images.getParentFile().mkdirs();
        // createNewFile returns false if the path already exists, so this also proves the path was
        // free.
        assertTrue(images.createNewFile());

        sheet.findViewById(R.id.report_issue_send_button).performClick();
        // Help never finishes on this path, so the test runs pending work with run() instead of
        // waiting for finishing.
        AppDriver.run();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(help.getString(R.string.en_report_issue_fail_submission), ShadowToast.getTextOfLatestToast());
        // A failed upload must write nothing at all under Reviews.
        assertEquals(null, value(AppDriver.db().child("Reviews")));
        assertFalse(help.isFinishing());
    }

    @Test
    public void aPickedImageThatCannotBeReadIsLeftOutOfTheReport() throws Exception {
        Activity help = openHelp();
        // Every read of this picture throws, so the image can't be uploaded.
        View sheet = reportAttaching(help, brokenDownload());

        sheet.findViewById(R.id.report_issue_send_button).performClick();
        AppDriver.waitFor(help::isFinishing);

        Map<?, ?> report = onlyChild(AppDriver.db().child("Reviews").child("AppIssuesReports"));
        assertEquals("Messages arrive late", report.get("description"));
        // The report is still saved, only without a postimage field.
        assertEquals(null, report.get("postimage"));
    }

    @Test
    @Config(shadows = Device.FileImageDecoder.class)
    public void deletionRequestWithAReasonAnAddressAndAnImageIsSaved() throws Exception {
        Activity help = openHelp();
        View sheet = deletionRequestAttaching(help, png());
        sheet.findViewById(R.id.delete_account_send_button).performClick();
        AppDriver.waitFor(help::isFinishing);

        Map<?, ?> request = onlyChild(AppDriver.db().child("Reviews").child("DeleteAccountRequests"));
        assertEquals(uid, request.get("uid"));
        assertEquals("Privacy concerns", request.get("reason"));
        assertEquals("ann@example.com", request.get("email"));
        assertEquals("image", request.get("type"));
        // A non-empty file at the saved URI's path shows the picture was stored.
        assertTrue(new File(Uri.parse((String) request.get("postimage")).getPath()).length() > 0);
        assertTrue(app.follow() instanceof SettingsHelpActivity);
    }

    @Test
    public void aDeletionRequestWhosePickedImageCannotBeReadIsSavedWithoutIt() throws Exception {
        Activity help = openHelp();
        View sheet = deletionRequestAttaching(help, brokenDownload());
        sheet.findViewById(R.id.delete_account_send_button).performClick();
        AppDriver.waitFor(help::isFinishing);

        Map<?, ?> request = onlyChild(AppDriver.db().child("Reviews").child("DeleteAccountRequests"));
        assertEquals("ann@example.com", request.get("email"));
        assertEquals(null, request.get("postimage"));
    }

    @Test
    public void sendIsOfferedOnlyWhenEveryFieldIsFilled() throws Exception {
        Activity help = openHelp();

        View feedback = openSheet(help, R.id.feedback_btn);
        EditText feedbackText = feedback.findViewById(R.id.feedback_description);
        // Text without a rank keeps send hidden.
        feedbackText.setText("No rank yet");
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.feedback_send_button).getVisibility());
        // A rank with the text cleared keeps send hidden too.
        feedback.findViewById(R.id.feedback_second_rank_off).performClick();
        feedbackText.setText("");
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.feedback_send_button).getVisibility());
        // All sheets share the tag "exampleBottomSheet" and openSheet looks them up by it, so each
        // sheet is dismissed before the next one opens.
        dismiss(help);

        View report = openSheet(help, R.id.report_issue_btn);
        ((EditText) report.findViewById(R.id.report_issue_description)).setText("No subject yet");
        assertEquals(View.INVISIBLE, report.findViewById(R.id.report_issue_send_button).getVisibility());
        dismiss(help);

        View delete = openSheet(help, R.id.delete_account_btn);
        delete.findViewById(R.id.delete_account_subjects).performClick();
        pick("Privacy concerns");
        EditText mail = delete.findViewById(R.id.delete_account_user_mail);
        // "ann@example" has no dot after the @, and it is expected not to count as a filled
        // address.
        mail.setText("ann@example");
        assertEquals(View.INVISIBLE, delete.findViewById(R.id.delete_account_send_button).getVisibility());
        mail.setText("ann@example.com");
        assertEquals(View.VISIBLE, delete.findViewById(R.id.delete_account_send_button).getVisibility());
        ((TextView) delete.findViewById(R.id.delete_account_subjects)).setText("");
        assertEquals(View.INVISIBLE, delete.findViewById(R.id.delete_account_send_button).getVisibility());

        // None of these partial forms may save anything.
        assertEquals(null, value(AppDriver.db().child("Reviews")));
    }

    /** A set-up user starts the app and opens Settings, then Help, from the drawer. */
    private Activity openHelp() throws Exception {
        uid = AppDriver.signUpAndSetUp("ann@example.com", "Ann Able", "ann");
        app.start();
        Activity settings = app.drawer(R.id.nav_setting);
        settings.findViewById(R.id.help_btn).performClick();
        Activity help = app.follow();
        assertTrue(help instanceof SettingsHelpActivity);
        return help;
    }

    private static View openSheet(Activity help, int button) {
        // idle() lets the fragment transaction commit, so findFragmentByTag finds the sheet; if no
        // sheet was shown, the cast value is null and getView() throws.
        help.findViewById(button).performClick();
        AppDriver.idle();
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) help).getSupportFragmentManager()
                .findFragmentByTag("exampleBottomSheet");
        return sheet.getView();
    }

    private static void dismiss(Activity help) {
        ((DialogFragment) ((FragmentActivity) help).getSupportFragmentManager()
                .findFragmentByTag("exampleBottomSheet")).dismiss();
        AppDriver.idle();
    }

    /** A picture still in the cloud whose download breaks off. */
    private static InputStream brokenDownload() {
        // Only read() is overridden, and InputStream's other read methods call it, so every read
        // fails with an IOException.
        return new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("download broke off");
            }
        };
    }

    /** The report sheet with a subject and a description, and a picture of that content attached. */
    private View reportAttaching(Activity help, InputStream picture) {
        // The permission is granted before the sheet opens; attachPicked expects the attach click
        // to have started a gallery pick for a result.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View sheet = openSheet(help, R.id.report_issue_btn);
        sheet.findViewById(R.id.report_issue_subjects).performClick();
        pick("Messages");
        ((EditText) sheet.findViewById(R.id.report_issue_description)).setText("Messages arrive late");
        sheet.findViewById(R.id.report_issue_attach_button).performClick();
        attachPicked(help, picture);
        return sheet;
    }

    /** The deletion sheet with a reason and an address, and a picture of that content attached. */
    private View deletionRequestAttaching(Activity help, InputStream picture) {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View sheet = openSheet(help, R.id.delete_account_btn);
        sheet.findViewById(R.id.delete_account_subjects).performClick();
        pick("Privacy concerns");
        ((EditText) sheet.findViewById(R.id.delete_account_user_mail)).setText("ann@example.com");
        sheet.findViewById(R.id.delete_account_attach_button).performClick();
        attachPicked(help, picture);
        return sheet;
    }

    /** The gallery that the attach button opened returns a picked picture of that content. */
    private void attachPicked(Activity help, InputStream picture) {
        // Takes the intent that the attach button started for a result; it must be a pick action.
        Intent gallery = shadowOf(help).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The URI is arbitrary; registering it below makes the shadow content resolver open the
        // given stream for it.
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        shadowOf(context.getContentResolver()).registerInputStream(picked, picture);
        // Delivers RESULT_OK with the picked URI as data, as a gallery would, back to the activity
        // that started the pick.
        shadowOf(help).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        AppDriver.idle();
    }

    /** A picked PNG. */
    private static InputStream png() {
        // A 40 by 30 blue bitmap gives a real, decodable image. PNG is lossless, so the quality
        // value of 100 does not change the bytes.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
