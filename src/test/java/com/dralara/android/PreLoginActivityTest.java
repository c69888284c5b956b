/*
 * Drives the pre-login screen under Robolectric with an in-process GreenMail SMTP server. It
 * checks that a start with no signed-in user lands on this screen. It checks that the access
 * request button is enabled only for a complete address and that pressing it mails exactly one
 * message. It checks that the gate rejects wrong details with a dialog and opens the login screen
 * on the right ones. The mail server is started before each test and stopped after it, so received
 * messages never carry over from one test to the next.
 */
package com.dralara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jakarta.mail.internet.MimeMessage;

/** The start, the access request and the access gate (PreLoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class PreLoginActivityTest {
    /**
     * start() returns the first activity shown and follow() the one the last action started, as
     * the casts in the tests rely on.
     */
    private final AppDriver app = new AppDriver();
    /**
     * ServerSetupTest.SMTP is GreenMail's test SMTP setup; the request mail must reach this server
     * for waitForIncomingEmail to see it.
     */
    private final GreenMail mail = new GreenMail(ServerSetupTest.SMTP);

    @Before
    public void startMail() {
        mail.start();
    }

    @After
    public void stopMail() {
        mail.stop();
    }

    @Test
    public void startWithoutUserShowsPreLogin() throws Exception {
        assertTrue(app.start() instanceof PreLoginActivity);
    }

    @Test
    public void requestAccessNeedsValidEmailAndSendsOneMail() throws Exception {
        PreLoginActivity a = (PreLoginActivity) app.start();
        Button request = a.findViewById(R.id.pre_login_create_account1);
        EditText email = a.findViewById(R.id.pre_login_email);

        // An address with nothing after the dot-less domain is refused, so the button stays
        // disabled; adding ".com" enables it.
        email.setText("someone@example");
        assertFalse(request.isEnabled());
        email.setText("someone@example.com");
        assertTrue(request.isEnabled());

        request.performClick();
        // Sending is not awaited by the click, so the test waits up to 5000 ms for one message
        // before reading the inbox.
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("New Timber user", received[0].getSubject());
        assertEquals("someone@example.com", received[0].getAllRecipients()[0].toString());
        // After a send, the passes layout appears and the request button is hidden, so the request
        // cannot be pressed again here.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pre_login_passes_lay).getVisibility());
        assertEquals(View.GONE, request.getVisibility());
    }

    @Test
    public void gateRefusesWrongDetailsAndOpensLoginOnTheRightOnes() throws Exception {
        PreLoginActivity a = (PreLoginActivity) app.start();
        EditText id = a.findViewById(R.id.pre_login_password_no1);
        EditText pass = a.findViewById(R.id.pre_login_password_no2);
        Button enter = a.findViewById(R.id.pre_login_create_account2);

        // The accepted id with a wrong password must show "Wrong details" and leave the activity
        // running.
        id.setText("PRE_LOGIN_ID_PLACEHOLDER");
        pass.setText("wrong");
        enter.performClick();
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong details", shadowOf(wrong).getMessage().toString());
        assertFalse(a.isFinishing());

        // Only the password changes; the id typed above is kept.
        pass.setText("PRE_LOGIN_PASSWORD_PLACEHOLDER");
        enter.performClick();
        assertTrue(app.follow() instanceof LoginActivity);
    }
}
