/*
 * Drives the reset-password flow through the screens under Robolectric and checks which dialog and
 * which activity follow. sendResetFor starts the app, opens LoginActivity, clicks the start button
 * and then the forgot-password link, types the address into ResetPasswordActivity and clicks send.
 * Each test then reads the latest dialog's title, clicks one of its buttons and checks the
 * activity that the shared AppDriver returns next.
 */
package com.dralara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reset password: from LoginActivity's link, the mail for a known address, then LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void knownAddressGetsTheMailThenLogin() throws Exception {
        // Creating the account signs it in, so it is signed out again; the flow then starts from
        // the login screen with an address the auth service knows.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("rita@example.com", AppDriver.PASSWORD);
        FirebaseAuth.getInstance().signOut();
        Activity a = sendResetFor("rita@example.com");

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(a.getString(R.string.en_title_done_reset_pass), titleOf(done));
        // The positive button of the success dialog is expected to lead back to LoginActivity.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.follow() instanceof LoginActivity);
    }

    @Test
    public void unknownAddressFailsAndKeepsTheForm() throws Exception {
        // No account is created here, so the address is unknown and the reset request fails.
        Activity a = sendResetFor("nobody@example.com");

        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(a.getString(R.string.en_title_fail_reset_pass), titleOf(failed));
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button of the failure dialog leaves the user on ResetPasswordActivity, with
        // the send button still visible so they can retry.
        assertTrue(app.follow() instanceof ResetPasswordActivity);
        assertEquals(View.VISIBLE, a.findViewById(R.id.reset_password_email_button).getVisibility());
    }

    private Activity sendResetFor(String email) throws Exception {
        app.start();
        Activity a = app.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        a.findViewById(R.id.login_start_button).performClick();
        a.findViewById(R.id.forget_password_link).performClick();
        a = app.follow();
        assertTrue(a instanceof ResetPasswordActivity);
        ((EditText) a.findViewById(R.id.reset_password_Email)).setText(email);
        View send = a.findViewById(R.id.reset_password_email_button);
        // Send must already be enabled once an address is typed; the click below would do nothing
        // on a disabled button.
        assertTrue(send.isEnabled());
        send.performClick();
        // The caller reads the result dialog as soon as this returns, so idle() runs after the
        // click.
        AppDriver.idle();
        return a;
    }

    /**
     * Reads the title through AppCompat's alertTitle view id; on a dialog without that view,
     * findViewById returns null and getText() throws.
     */
    private static String titleOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
