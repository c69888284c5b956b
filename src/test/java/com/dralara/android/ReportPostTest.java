/*
 * Checks reporting another user's post as the second user signed up: from the post's own sheet,
 * from the author's public posts list, and from their private posts list under a German default
 * locale. Each report lands at Reports/Posts/Main_Posts or Private_Posts, keyed by post key plus
 * "___" plus the reporter's uid. The tests read its fields, the "You reported this post" notice,
 * and the removal of the record when the report is withdrawn. chooseReason taps a position in the
 * report sheet's list; as asserted, position 0 stores "Spam" and position 1 "Nudity or sexual
 * content".
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.filled;
import static com.dralara.android.AppDriver.sheet;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** Reporting a post from the post's sheet and from the author's other posts, and withdrawing it. */
@RunWith(RobolectricTestRunner.class)
public class ReportPostTest {
    /**
     * A new driver per test, since JUnit builds a fresh instance for each test method.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void aReportedPostShowsReportedByYouUntilTheReportIsWithdrawn() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        // Alice signs up last, and the asserts show she is the reporter while Bob is the author.
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // Seed.post returns the key of the post it writes, which the report record refers to.
        String key = Seed.post("20240101100000", bob, "CATS");
        AppCompatActivity shown = (AppCompatActivity) app.openPost(key, bob);

        shown.findViewById(R.id.more_menu).performClick();
        AppDriver.idle();
        View sheet = shown.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet").getView();
        // Delete is hidden because the viewer is not the author.
        assertEquals(View.GONE, sheet.findViewById(R.id.delete_post).getVisibility());
        sheet.findViewById(R.id.report_post).performClick();
        AppDriver.idle();
        chooseReason(sheet(shown, ExampleBottomSheetDialogForReportMainPosts.class), 1);

        // The report's key joins the post key and the reporter's uid with "___".
        String code = key + "___" + alice;
        assertEquals(alice, value("Reports/Posts/Main_Posts/" + code + "/reporterUID"));
        assertEquals(key, value("Reports/Posts/Main_Posts/" + code + "/reportedKey"));
        assertEquals(bob, value("Reports/Posts/Main_Posts/" + code + "/reportedUID"));
        assertEquals("image", value("Reports/Posts/Main_Posts/" + code + "/reportedType"));
        assertEquals("Nudity or sexual content", value("Reports/Posts/Main_Posts/" + code + "/reportTitle"));
        // The count is stored as the string "1".
        assertEquals("1", value("Reports/Posts/Main_Posts/" + code + "/countReports"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("You reported this post", ((TextView) notice.findViewById(R.id.click_post_reported_by_you_title)).getText().toString());

        notice.findViewById(R.id.cancel_report_reported_by_you).performClick();
        // A short sleep gives the dismissal and the record's removal time to finish before the
        // checks.
        AppDriver.sleep(200);
        assertFalse(notice.isShowing());
        assertNull(value("Reports/Posts/Main_Posts/" + code));
        // Withdrawing leaves the post screen open, still showing the seeded description.
        assertFalse(shown.isFinishing());
        assertEquals("Text of " + key, ((TextView) shown.findViewById(R.id.click_post_description)).getText().toString());
    }

    @Test
    public void aPostReportedFromTheAuthorsPostsShowsTheNoticeOnItsPageUntilWithdrawn() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        Seed.post("20240101100000", bob, "CATS");
        String key = Seed.post("20240102100000", bob, "CATS");
        AppCompatActivity more = (AppCompatActivity) app.open(new Intent(RuntimeEnvironment.getApplication(), MorePostsActivity.class).putExtra("UID", bob));
        // filled waits until the list holds both of Bob's posts.
        RecyclerView list = filled(more.findViewById(R.id.all_users_more_post_list), 2);
        // Position 0 is the later post, the one whose key the report checks below use.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.post_more_report_lay).getVisibility());

        row.findViewById(R.id.more_menu_pu).performClick();
        AppDriver.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.delete_post).getVisibility());
        menu.findViewById(R.id.report_post).performClick();
        AppDriver.idle();
        chooseReason(sheet(more, ExampleBottomSheetDialogForReportMainPostsMore.class), 0);

        String code = key + "___" + alice;
        assertEquals(alice, value("Reports/Posts/Main_Posts/" + code + "/reporterUID"));
        assertEquals(key, value("Reports/Posts/Main_Posts/" + code + "/reportedKey"));
        assertEquals(bob, value("Reports/Posts/Main_Posts/" + code + "/reportedUID"));
        assertEquals("Spam", value("Reports/Posts/Main_Posts/" + code + "/reportTitle"));
        // After the report, the row itself shows the notice instead of a dialog.
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_more_report_lay).getVisibility());
        assertEquals("You reported this post", ((TextView) row.findViewById(R.id.click_post_reported_by_you_title_more)).getText().toString());
        // A later change to the post does not bring the closed sheet back.
        AppDriver.db().child("Posts").child(key).child("description").setValue("Edited");
        AppDriver.idle();
        assertNull(more.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet"));

        // Withdrawing from the row removes the record and hides the notice again.
        row.findViewById(R.id.cancel_report_reported_by_you_more).performClick();
        AppDriver.idle();
        assertNull(value("Reports/Posts/Main_Posts/" + code));
        assertEquals(View.GONE, row.findViewById(R.id.post_more_report_lay).getVisibility());
    }

    @Test
    public void aPrivatePostIsReportedFromTheAuthorsPostsOnADeviceInALanguageWithoutTexts() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        String key = "20240102100000___" + bob;
        Seed.privatePost(bob, key, "Family dinner");
        Locale before = Locale.getDefault();
        // The default locale is switched for the test and restored in finally, so tests that run
        // later keep their original locale.
        Locale.setDefault(Locale.GERMAN);
        try {
            AppCompatActivity more = (AppCompatActivity) app.open(new Intent(RuntimeEnvironment.getApplication(), MorePrivatePostsActivity.class).putExtra("UID", bob));
            filled(more.findViewById(R.id.all_users_more_post_list_pr), 1).findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.more_menu_pr).performClick();
            AppDriver.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.report_post_pr).performClick();
            AppDriver.idle();
            ListView reasons = sheet(more, ExampleBottomSheetDialogForReportPrivatePostsMore.class).getView().findViewById(R.id.report_titles_list_pr);
            // Position 0 is the first reason; even under this locale it is stored as "Spam", as
            // checked after the block.
            reasons.performItemClick(null, 0, 0);
            AppDriver.idle();
            // Editing the post afterwards must not bring the closed report sheet back.
            AppDriver.db().child("XPosts").child(bob).child(key).child("description").setValue("Edited");
            AppDriver.idle();
            assertNull(more.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet"));
        } finally {
            Locale.setDefault(before);
        }
        // Private post reports are kept under Private_Posts, with the same key format.
        assertEquals("Spam", value("Reports/Posts/Private_Posts/" + key + "___" + alice + "/reportTitle"));
    }

    /** Taps a reason of the report sheet's list. */
    private static void chooseReason(Fragment sheet, int position) {
        ListView reasons = sheet.getView().findViewById(R.id.report_titles_list);
        // The tap passes no view, and uses the position as the item id as well.
        reasons.performItemClick(null, position, position);
        AppDriver.idle();
    }
}
