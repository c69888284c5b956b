/*
 * Covers the sign-in screens: sign-up through RegisterActivity, then email login with verified,
 * unverified, wrong-password and unknown accounts. It also covers Google and Facebook sign-in,
 * with each test building the result that the identity screen would hand back. openLogin starts
 * the app and then opens LoginActivity directly, and logIn taps the start button before filling
 * the form. Results go back through the activity shadow, and follow reports where the app went.
 * FirebaseAuth.getInstance() is read directly to check who, if anyone, is signed in.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.takeStartedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Sign up, log in with email, Google and Facebook (LoginActivity, RegisterActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void signUpSendsTheMailAndReturnsWithTheAddress() throws Exception {
        Activity a = openLogin();
        a.findViewById(R.id.register_account_button).performClick();
        a = app.follow();
        assertTrue(a instanceof RegisterActivity);

        ((EditText) a.findViewById(R.id.register_email)).setText("new@example.com");
        ((EditText) a.findViewById(R.id.register_password)).setText(AppDriver.PASSWORD);
        a.findViewById(R.id.register_create_account_button).performClick();
        a = app.follow();

        assertTrue(a instanceof LoginActivity);
        assertEquals("new@example.com", ((EditText) a.findViewById(R.id.login_email)).getText().toString());
        assertEquals(a.getString(R.string.en_register_verification_sent), ShadowToast.getTextOfLatestToast());
        // The sign-up leaves no one signed in, yet the new account is already verified when signed
        // into again; newAccount relies on this.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        FirebaseAuth.getInstance().signInWithEmailAndPassword("new@example.com", AppDriver.PASSWORD);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
    }

    @Test
    public void verifiedEmailLoginOpensSetupWithTheAddress() throws Exception {
        newAccount("eva@example.com", true);
        Activity a = logIn(openLogin(), "eva@example.com", AppDriver.PASSWORD);

        // SetupPrimaryActivity finds no Users/<uid> and hands the address on to SetupActivity.
        assertTrue(a instanceof SetupActivity);
        assertEquals("eva@example.com", a.getIntent().getStringExtra("userEmailAddress"));
        assertEquals("eva@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void unverifiedLoginIsRefusedAndSignedOut() throws Exception {
        newAccount("una@example.com", false);
        // An unverified login ends with no current user and the verify-required toast.
        Activity a = logIn(openLogin(), "una@example.com", AppDriver.PASSWORD);

        assertTrue(a instanceof LoginActivity);
        assertEquals(a.getString(R.string.en_login_toast_verify_required), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordAndUnknownAddressShowTheirMessages() throws Exception {
        newAccount("wes@example.com", true);
        // A wrong password for a known account and an unknown address each show their own dialog
        // message.
        Activity a = logIn(openLogin(), "wes@example.com", "Wrong-456");
        assertTrue(a instanceof LoginActivity);
        assertEquals(a.getString(R.string.en_message_login_user_pass_error), shownMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The first dialog is dismissed so that shownMessage reads the second one.
        ShadowDialog.getLatestDialog().dismiss();
        a = logIn(a, "nobody@example.com", AppDriver.PASSWORD);
        assertTrue(a instanceof LoginActivity);
        assertEquals(a.getString(R.string.en_message_login_account_deleted_error), shownMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void googleAccountSignsInWithItsIdToken() throws Exception {
        Activity a = openLogin();
        // The SignInButton passes a tap on its inner button to the app's listener.
        ((ViewGroup) a.findViewById(R.id.google_signin_button)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult signIn = takeStartedForResult(a);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());

        // The Google sign-in screen hands back the chosen account with its id token.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"1001\",\"tokenId\":\"google-id-token-1001\","
                + "\"email\":\"gina@example.com\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\","
                + "\"obfuscatedIdentifier\":\"1001\",\"grantedScopes\":[\"email\",\"profile\"]}");
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        a = app.follow();

        assertTrue(a instanceof SetupActivity);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The Firebase user's first provider is google.com, so the sign-in went through the Google
        // credential.
        assertEquals("google.com", user.getProviderData().get(0).getProviderId());
    }

    @Test
    public void aGoogleAnswerWithoutAnAccountShowsTheFailure() throws Exception {
        Activity a = openLogin();
        ((ViewGroup) a.findViewById(R.id.google_signin_button)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult signIn = takeStartedForResult(a);

        // The Google sign-in screen answers OK but hands back no account.
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.en_title_login_loading_bar_google_fail),
                ((TextView) dialog.findViewById(R.id.google_signin_title)).getText().toString());
    }

    @Test
    public void facebookLoginSignsInWithTheAccessToken() throws Exception {
        Activity a = openLogin();
        a.findViewById(R.id.facebook_sign_in_button).performClick();
        // The app's LoginManager call opens FacebookActivity with the SDK's login request code;
        // the LoginButton's own login opens another one, which this run leaves unanswered.
        int loginCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        ShadowActivity.IntentForResult login = null;
        // The loop drains every request started for a result and keeps the one with the login
        // request code; the others stay unanswered.
        for (ShadowActivity.IntentForResult started; (started = takeStartedForResult(a)) != null; ) {
            if (started.requestCode == loginCode) login = started;
        }
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());

        // FacebookActivity hands back a login result with the access token, as its LoginFragment does.
        LoginClient.Request request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token expires 3600000 ms, one hour, after now.
        AccessToken token = new AccessToken("facebook-token-2002", request.getApplicationId(), "2002", request.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000), null, null);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
        // The result is delivered by request code through callOnActivityResult rather than matched
        // to an intent.
        shadowOf(a).callOnActivityResult(loginCode, Activity.RESULT_OK, result);
        a = app.follow();

        assertTrue(a instanceof SetupActivity);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("facebook.com", user.getProviderData().get(0).getProviderId());
    }

    private Activity openLogin() throws Exception {
        app.start();
        // The app starts first, then LoginActivity is opened by an explicit intent, whatever
        // screen the start shows.
        return app.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private Activity logIn(Activity a, String email, String password) throws Exception {
        // The start button shows the email form, so it must be tapped before the fields are
        // filled.
        a.findViewById(R.id.login_start_button).performClick();
        ((EditText) a.findViewById(R.id.login_email)).setText(email);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_button).performClick();
        return app.follow();
    }

    /** An email account, signed out; verified as the sign-up leaves it, or not. */
    private static void newAccount(String email, boolean verified) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, AppDriver.PASSWORD);
        // Verification is requested before signing out, which leaves the account verified, as the
        // sign-up test shows.
        if (verified) auth.getCurrentUser().sendEmailVerification();
        auth.signOut();
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the view in which an AlertDialog shows its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
