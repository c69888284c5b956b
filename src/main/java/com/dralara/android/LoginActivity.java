/*
 * Runs the login screen: email and password sign-in against Firebase Auth, plus Google and
 * Facebook sign-in whose provider tokens are exchanged for Firebase credentials. onCreate settles
 * a language prefix and fills every visible string by looking up a resource named prefix plus key,
 * then wires the listeners. Every successful path ends in SendUserToSetupPrimaryActivity, which
 * clears the task and forwards userEmailAddress. One shared Dialog is re-skinned by the
 * loading-bar helpers to show either a locked progress state or a cancelable failure state;
 * cancelling a failure state signs the provider out and restarts this activity without animation.
 * Email sign-in also requires a verified address, and its failures are mapped to localized dialogs
 * by exception type or message text.
 */
package com.dralara.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dralara.android.Utils.LocateUtils;

import java.util.Arrays;
import java.util.Objects;

public class LoginActivity extends AppCompatActivity
{

    private EditText UserEmail, UserPassword;
    private FrameLayout passVis;
    private FirebaseAuth mAuth;
    private ImageView passVisOn, passVisOff;
    /**
     * Created once in onCreate and shared by all four loading-bar helpers and the sign-in
     * completion handlers; each helper replaces its content view, so only one state is ever
     * visible.
     */
    private Dialog loadingBar;
    private TextView ForgetPasswordLink, loginMoto, loginGuide, loginGuide0, loginOr, loginGuide1;
    private static final String TAG = "LoginActivity";
    private Button LoginButton, SignUp, loginStartButton;
    private RelativeLayout loginButtonLay, loginStartButtonLay, registerAccountButtonLay, forgetPasswordLinkLay;
    private DatabaseReference UsersRef;
    /**
     * userEmailAddress keeps its initial value unless the "userEmailAddress" intent extra or a
     * submitted email overwrites it, and SetupPrimaryActivity receives whatever it holds. Lang
     * starts as the device language code and may be reset to "en" in onCreate; it prefixes every
     * string key, so it must be settled before any lookup.
     */
    private String userEmailAddress = "@.com" , Lang = LocateUtils.getDeviceLanguage();
    /**
     * Filled in onCreate; the Facebook SDK's results reach it through onActivityResult and are
     * then dispatched to the FacebookCallback registered in the Facebook button's listener.
     */
    private CallbackManager callbackManager;
    private FirebaseUser currentUser;
    /**
     * Assigned in VerifyEmailAddress immediately before it is read, from the signed-in user's
     * verification flag.
     */
    private Boolean emailAddressChecker;
    private SignInButton googleSignInButton;
    private LoginButton facebookLoginBtn;
    private GoogleSignInClient mGoogleSignInClient;
    private static final int RC_SIGN_IN = 1;
    private static final int FC_SIGN_IN = 2;
    private LinearLayout timbreLoginLay;
    private String loginPath;

    /**
     * Builds the screen in its start state: the start and register buttons are showing, while the
     * email form layouts are expected to start hidden, since the start button is what reveals
     * them.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Dark status bar icons suit a light background, and pan mode shifts the window so the
        // focused field stays above the keyboard instead of resizing the layout.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //fall back to English when the device language has no string resource
        int langId = getResources().getIdentifier(Lang, "string", getPackageName());
        // getIdentifier returns 0 when no string resource is named after the language code. For
        // example, a device reporting "de" with no "de" string gives 0, so Lang becomes "en" and
        // later keys resolve as names like "en_login_button". A string that exists but is empty
        // also falls back.
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))){
            Lang = "en";
        }

        if (getIntent().hasExtra("userEmailAddress")){
            // hasExtra has already confirmed the extras bundle, and toString turns the extra into
            // text whatever type it was stored as.
            userEmailAddress = Objects.requireNonNull(getIntent().getExtras()).get("userEmailAddress").toString();
        }

        final TextView loginIcon = findViewById(R.id.login_icon);
        // SPAN_EXCLUSIVE_EXCLUSIVE from 1 to 2 colours only the character at index 1, the second
        // letter, in green rgb(46,125,50); the rest keeps the view's default colour.
        SpannableString spannableString2 = new SpannableString("Timbre");
        ForegroundColorSpan foregroundColorSpanLoginIcon2 = new ForegroundColorSpan(Color.rgb(46,125,50));
        spannableString2.setSpan(foregroundColorSpanLoginIcon2,1,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginIcon.setText(spannableString2);

        // Every sign-in path and dialog button later calls through mAuth, so it has to be set
        // before any listener can fire.
        mAuth = FirebaseAuth.getInstance();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        currentUser = mAuth.getCurrentUser();

        // These five layouts switch between two states: the start state (start and register
        // buttons) and the form state (login button, email form and reset link). The start button
        // and onBackPressed flip the same five views in opposite directions.
        timbreLoginLay = findViewById(R.id.timbre_login_lay);
        loginButtonLay = findViewById(R.id.login_button_lay);
        loginStartButtonLay = findViewById(R.id.login_start_button_lay);
        forgetPasswordLinkLay = findViewById(R.id.forget_password_link_lay);
        registerAccountButtonLay = findViewById(R.id.register_account_button_lay);

        SignUp = findViewById(R.id.register_account_button);
        UserEmail = findViewById(R.id.login_email);
        UserPassword = findViewById(R.id.login_password);
        // The same extra that set userEmailAddress pre-fills the email field, so the user only
        // needs to type a password.
        if (getIntent().hasExtra("userEmailAddress")){
            UserEmail.setText(userEmailAddress);
        }
        loginStartButton = findViewById(R.id.login_start_button);
        LoginButton = findViewById(R.id.login_button);
        ForgetPasswordLink = findViewById(R.id.forget_password_link);

        loginMoto = findViewById(R.id.textView4_login_moto);
        loginOr = findViewById(R.id.textView3_or_login);
        loginGuide0 = findViewById(R.id.textView_login_guide0);
        loginGuide = findViewById(R.id.textView_login_guide);
        loginGuide1 = findViewById(R.id.textView_login_guide1);

        // Each text is fetched as Lang plus a key. A missing name makes getIdentifier return 0,
        // and getString(0) throws Resources.NotFoundException, so every key here must exist under
        // the fallback "en" prefix as well as under each supported language.
        loginMoto.setText(getResources().getString(getResources().getIdentifier(Lang+"_textView4_moto","string", getPackageName())));
        UserEmail.setHint(getResources().getString(getResources().getIdentifier(Lang+"_login_email_hint","string", getPackageName())));
        UserPassword.setHint(getResources().getString(getResources().getIdentifier(Lang+"_login_password_hint","string", getPackageName())));
        loginStartButton.setText(getResources().getString(getResources().getIdentifier(Lang+"_login_button0","string", getPackageName())));
        LoginButton.setText(getResources().getString(getResources().getIdentifier(Lang+"_login_button","string", getPackageName())));
        ForgetPasswordLink.setText(getResources().getString(getResources().getIdentifier(Lang+"_forget_password_link_btn","string", getPackageName())));
        SignUp.setText(getResources().getString(getResources().getIdentifier(Lang+"_register_account_button","string", getPackageName())));
        loginOr.setText(getResources().getString(getResources().getIdentifier(Lang+"_textView_or_login","string", getPackageName())));
        loginGuide0.setText(getResources().getString(getResources().getIdentifier(Lang+"_textView_login_guide0","string", getPackageName())));
        loginGuide.setText(getResources().getString(getResources().getIdentifier(Lang+"_textView_login_guide","string", getPackageName())));
        loginGuide1.setText(getResources().getString(getResources().getIdentifier(Lang+"_textView_login_guide2","string", getPackageName())));

        loginStartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switches to the form state. Its exact inverse is in onBackPressed, so adding a
                // layout here means adding it there too.
                loginStartButtonLay.setVisibility(View.GONE);
                registerAccountButtonLay.setVisibility(View.GONE);
                loginButtonLay.setVisibility(View.VISIBLE);
                timbreLoginLay.setVisibility(View.VISIBLE);
                forgetPasswordLinkLay.setVisibility(View.VISIBLE);
            }
        });
        // Shows or hides the visibility toggle frame depending on whether the password field holds
        // any text.
        UserPassword.addTextChangedListener(userPasswordTextWatcher);

        passVis = findViewById(R.id.login_pass_vis);
        passVisOn = findViewById(R.id.login_pass_visibility_on);
        passVisOff = findViewById(R.id.login_pass_visibility_off);
        // Tapping the "on" icon reveals the password in plain text and swaps the icons, so exactly
        // one of the pair is visible at a time.
        passVisOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passVisOn.setVisibility(View.GONE);
                passVisOff.setVisibility(View.VISIBLE);
                UserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        // Reverses the toggle above: the text is masked again and the "on" icon comes back.
        passVisOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passVisOff.setVisibility(View.GONE);
                passVisOn.setVisibility(View.VISIBLE);
                UserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        googleSignInButton = findViewById(R.id.google_signin_button);
        // Created here, before any listener that shows it is attached, so every helper can assume
        // it exists.
        loadingBar = new Dialog(this);

        SignUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(LoginActivity.this);
                // Leaves for registration with a task-clearing intent, so this screen is not kept
                // underneath.
                SendUserToRegisterActivity();
            }
        });

        ForgetPasswordLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(LoginActivity.this);
                // A plain start with no flags, so this activity stays on the back stack and Back
                // from the reset screen returns here.
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });

        LoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(LoginActivity.this);
                // Validation and the Firebase request both run in AllowingUserToLogin; the
                // keyboard is hidden first so it doesn't cover the progress dialog.
                AllowingUserToLogin();
            }
        });

        facebookLoginBtn = findViewById(R.id.facebook_sign_in_button);
        //Facebook - start
        callbackManager = CallbackManager.Factory.create();
        facebookLoginBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Disabled until handleFacebookAccessToken succeeds and re-enables it. Cancel and
                // failure paths restart the activity instead, which brings up a fresh enabled
                // button.
                facebookLoginBtn.setEnabled(false);
                // The SDK result comes back through onActivityResult, which forwards it to
                // callbackManager, which in turn calls the callback registered just below.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email", "public_profile", "user_friends"));
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {

                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // The progress dialog opens before the token exchange.
                                // handleFacebookAccessToken either dismisses it on success or
                                // switches it to the failure state.
                                FacebookLoadingBarSuccess();
                                handleFacebookAccessToken(loginResult.getAccessToken());
                            }

                            @Override
                            public void onCancel() {
                                // Logs the SDK session out and relaunches this activity with
                                // CLEAR_TOP and SINGLE_TOP. Zero transitions around both finish
                                // and start make the reset look instant, and the new instance
                                // returns to the start state.
                                LoginManager.getInstance().logOut();

                                final Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                finish();
                                overridePendingTransition(0, 0);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                // The failure state is cancelable, and cancelling it logs out and
                                // restarts the activity through the listener set in
                                // FacebookLoadingBarFail.
                                FacebookLoadingBarFail();
                            }
                        });
            }
        });
        //Facebook - end

        //Google - start
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build());
        //Google - end

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(LoginActivity.this);
                // The Google account picker runs through resultLauncher, whose callback handles
                // the outcome; the options built above request an ID token because
                // firebaseAuthWithGoogle builds its credential from it.
                resultLauncher.launch(new Intent(mGoogleSignInClient.getSignInIntent()));
            }
        });
    }

    /**
     * Never calls super, so Back never closes this activity; it only returns the layouts from the
     * form state to the start state.
     */
    @Override
    public void onBackPressed(){
        loginStartButtonLay.setVisibility(View.VISIBLE);
        registerAccountButtonLay.setVisibility(View.VISIBLE);
        loginButtonLay.setVisibility(View.GONE);
        timbreLoginLay.setVisibility(View.GONE);
        forgetPasswordLinkLay.setVisibility(View.GONE);
    }
    /**
     * Registered in a field initializer, which runs while the activity is being constructed and so
     * meets the Activity Result API rule of registering before the activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Any code but RESULT_OK, including the user backing out of the account
                    // picker, goes straight to the failure dialog.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // The progress dialog opens before the token exchange. It is closed in
                        // firebaseAuthWithGoogle's completion listener, or turned into the failure
                        // dialog in the catch below.
                        GoogleLoadingBarSuccess();
                        // getResult(ApiException.class) rethrows a failed sign-in as the checked
                        // ApiException caught below, instead of returning a null account.
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        try {
                            // Google Sign In was successful, authenticate with Firebase
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                            firebaseAuthWithGoogle(account);
                        } catch (ApiException e) {
                            // Google Sign In failed, update UI appropriately
                            Log.w(TAG, "Google sign in failed", e);
                            // The progress dialog shown above is redrawn in place as the
                            // cancelable failure dialog.
                            GoogleLoadingBarFail();
                        }
                    } else {
                        GoogleLoadingBarFail();
                    }
                }
            });

    /**
     * Exchanges the Facebook access token string for a Firebase credential. Passing this activity
     * to addOnCompleteListener scopes the listener to it, so the listener is removed when the
     * activity stops.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
        {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task)
            {
                if (task.isSuccessful())
                {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential:success");
                    mAuth.getCurrentUser();
                    // Re-enables the button disabled on tap, then leaves for setup and dismisses
                    // the progress dialog shown in onSuccess.
                    facebookLoginBtn.setEnabled(true);
                    SendUserToSetupPrimaryActivity();
                    loadingBar.dismiss();
                }
                else
                {
                    // Redraws the still-visible progress dialog as the cancelable failure dialog.
                    FacebookLoadingBarFail();
                }

            }
        });
    }

    /**
     * All three callbacks apply the same rule: passVis shows when the field is non-empty.
     * beforeTextChanged sees the length before the edit and the other two see it after. For
     * example, deleting the last character gives 1 (visible) then 0 and 0 (gone), so the final
     * state follows the field's content.
     */
    private final TextWatcher userPasswordTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            if (UserPassword.length() > 0)
            {
                passVis.setVisibility(View.VISIBLE);
            }
            else
            {
                passVis.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            if (UserPassword.length() > 0)
            {
                passVis.setVisibility(View.VISIBLE);
            }
            else
            {
                passVis.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            if (UserPassword.length() > 0)
            {
                passVis.setVisibility(View.VISIBLE);
            }
            else
            {
                passVis.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Static, so any activity can call it. When nothing has focus, a new View is created so there
     * is still a View to take a window token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Facebook results arrive through this older callback; Google results come through
     * resultLauncher instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result back to the Facebook SDK

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Builds the Firebase credential from the Google ID token alone, passing null for the access
     * token, so requestIdToken in onCreate is required.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Dismisses the progress dialog in both outcomes; on failure
                        // GoogleLoadingBarFail shows the same dialog again in its failure state.
                        loadingBar.dismiss();
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            SendUserToSetupPrimaryActivity();
                        } else {
                            GoogleLoadingBarFail();
                        }
                    }
                });
    }

    /**
     * Removes the transition animation whenever the screen pauses, matching the zero transitions
     * used around every restart.
     */
    @Override
    protected void onPause(){
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * Both fields are trimmed, so input that is only spaces counts as empty and spaces at either
     * end of the password are not sent. The email is checked first, so only one toast appears at a
     * time.
     */
    private void AllowingUserToLogin()
    {
        String email = UserEmail.getText().toString().trim();
        String password = UserPassword.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(LoginActivity.this,
                    getResources().getString(getResources().getIdentifier(Lang+"_login_toast_email","string", getPackageName())),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(LoginActivity.this,
                    getResources().getString(getResources().getIdentifier(Lang+"_login_toast_password","string", getPackageName())),
                    Toast.LENGTH_SHORT).show();
        } else {
                // Stored before the request so SetupPrimaryActivity receives the email that was
                // actually typed.
                userEmailAddress = email;
                TimbreLoadingBarSuccess();
                // This listener has no activity scope, so it still runs if the activity has
                // stopped before Firebase answers.
                mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task)
                    {
                        if (task.isSuccessful())
                        {
                            // VerifyEmailAddress either leaves for setup or signs the user out;
                            // the progress dialog is dismissed in both cases.
                            VerifyEmailAddress();
                            loadingBar.dismiss();
                        }
                        else
                        {
                            // Firebase raises this type for credential problems such as a wrong
                            // password. It is matched by type, before any message-text matching.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException){
                                loadingBar.dismiss();
                                final String message = getResources().getString(getResources().getIdentifier(Lang+"_message_login_user_pass_error","string", getPackageName()));
                                final String title = getResources().getString(getResources().getIdentifier(Lang+"_title_fail_login_error","string", getPackageName()));
                                final String positive = getResources().getString(getResources().getIdentifier(Lang+"_fail_login_error_positive","string", getPackageName()));
                                final String cancel = getResources().getString(getResources().getIdentifier(Lang+"_fail_login_error_cancel","string", getPackageName()));

                                // Not cancelable, so the user must choose. The positive button
                                // signs out and restarts the activity clean, while the negative
                                // one just closes the dialog and keeps the typed input.
                                final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(LoginActivity.this)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                mAuth.signOut();
                                                final Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                finish();
                                                overridePendingTransition(0, 0);
                                                startActivity(intent);
                                                overridePendingTransition(0, 0);
                                            }
                                        }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialogBuilder.create();
                                alertDialogBuilder.show();
                            } else{
                                // Any failure other than bad credentials is told apart by the
                                // exception's message text. Each check below compares against
                                // exact wording, so text that doesn't match falls through to the
                                // generic dialog at the end.
                                String message = Objects.requireNonNull(task.getException()).getMessage();
                                loadingBar.dismiss();
                                // An exact-match check that maps this message to the localized
                                // account-disabled text. The buttons behave as in the credentials
                                // dialog above.
                                if (message.equals("The user account has been disabled by an administrator.")) {
                                    final String message1 = getResources().getString(getResources().getIdentifier(Lang+"_message_login_account_disabled_error","string", getPackageName()));
                                    final String title = getResources().getString(getResources().getIdentifier(Lang+"_title_fail_login_error","string", getPackageName()));
                                    final String positive = getResources().getString(getResources().getIdentifier(Lang+"_fail_login_error_positive","string", getPackageName()));
                                    final String cancel = getResources().getString(getResources().getIdentifier(Lang+"_fail_login_error_cancel","string", getPackageName()));

                                    final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(LoginActivity.this)
                                            .setTitle(title)
                                            .setMessage(message1)
                                            .setCancelable(false)
                                            .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    mAuth.signOut();
                                                    final Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    finish();
                                                    overridePendingTransition(0, 0);
                                                    startActivity(intent);
                                                    overridePendingTransition(0, 0);
                                                }
                                            }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialogBuilder.create();
                                    alertDialogBuilder.show();
                                }
                                else if (message.equals("There is no user record corresponding to this identifier. The user may have been deleted.")) {
                                    // Reached when the message matches the no-user-record text
                                    // exactly; it shows the localized account-deleted text with
                                    // the shared title and buttons.
                                    final String message2 = getResources().getString(getResources().getIdentifier(Lang+"_message_login_account_deleted_error","string", getPackageName()));
                                    final String title = getResources().getString(getResources().getIdentifier(Lang+"_title_fail_login_error","string", getPackageName()));
                                    final String positive = getResources().getString(getResources().getIdentifier(Lang+"_fail_login_error_positive","string", getPackageName()));
                                    final String cancel = getResources().getString(getResources().getIdentifier(Lang+"_fail_login_error_cancel","string", getPackageName()));

                                    final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(LoginActivity.this)
                                            .setTitle(title)
                                            .setMessage(message2)
                                            .setCancelable(false)
                                            .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    mAuth.signOut();
                                                    final Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    finish();
                                                    overridePendingTransition(0, 0);
                                                    startActivity(intent);
                                                    overridePendingTransition(0, 0);
                                                }
                                            }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialogBuilder.create();
                                    alertDialogBuilder.show();
                                }
                                else if (message.contains("We have blocked all requests from this device due to unusual activity. Try again later. [ Access to this account has been temporarily disabled due to many failed login attempts. You can immediately restore it by resetting your password or you can try again later. ]")){
                                    // Matched with contains rather than equals, so longer messages
                                    // that include this text also land here. It uses its own title
                                    // key, unlike the other branches.
                                    final String message4 = getResources().getString(getResources().getIdentifier(Lang+"_message_login_many_fail_login_attempt_error","string", getPackageName()));
                                    final String title = getResources().getString(getResources().getIdentifier(Lang+"_title_many_fail_login_attempt_error","string", getPackageName()));
                                    final String positive = getResources().getString(getResources().getIdentifier(Lang+"_fail_login_error_positive","string", getPackageName()));
                                    final String cancel = getResources().getString(getResources().getIdentifier(Lang+"_fail_login_error_cancel","string", getPackageName()));

                                    final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(LoginActivity.this)
                                            .setTitle(title)
                                            .setMessage(message4)
                                            .setCancelable(false)
                                            .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    mAuth.signOut();
                                                    final Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    finish();
                                                    overridePendingTransition(0, 0);
                                                    startActivity(intent);
                                                    overridePendingTransition(0, 0);
                                                }
                                            }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialogBuilder.create();
                                    alertDialogBuilder.show();
                                }
                                else if (message.contains("A network error (such as timeout, interrupted connection or unreachable host) has occurred.")){
                                        // The network-error dialog has a single button, set as the
                                        // negative one, which only dismisses it. There is no
                                        // sign-out or restart, so the typed input stays for
                                        // another try.
                                        final String message4 = getResources().getString(getResources().getIdentifier(Lang+"_message_login_connection_error","string", getPackageName()));
                                        final String title = getResources().getString(getResources().getIdentifier(Lang+"_title_fail_login_error","string", getPackageName()));
                                        final String positive = getResources().getString(getResources().getIdentifier(Lang+"_fail_login_error_positive","string", getPackageName()));

                                    final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(LoginActivity.this)
                                            .setTitle(title)
                                            .setMessage(message4)
                                            .setCancelable(false)
                                            .setNegativeButton(positive, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialogBuilder.create();
                                    alertDialogBuilder.show();
                                }

                                else {
                                    // The fallback shows the raw exception message with English
                                    // literal title and buttons; unlike every other branch, none
                                    // of this text comes from the Lang-prefixed resources.
                                    final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("Error occurred")
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    mAuth.signOut();
                                                    final Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    finish();
                                                    overridePendingTransition(0, 0);
                                                    startActivity(intent);
                                                    overridePendingTransition(0, 0);
                                                }
                                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialogBuilder.create();
                                    alertDialogBuilder.show();
                                }
                            }
                        }
                    }
                });
            }
        }

    /**
     * Called only from a successful email sign-in, so getCurrentUser is set here. An unverified
     * account gets a toast and is signed out at once, so no session is left behind and the user
     * stays on the form.
     */
    private void VerifyEmailAddress()
    {
        emailAddressChecker = Objects.requireNonNull(mAuth.getCurrentUser()).isEmailVerified();
        if (emailAddressChecker)
        {
            SendUserToSetupPrimaryActivity();
        }
        else
        {
            Toast.makeText(LoginActivity.this,
                    getResources().getString(getResources().getIdentifier(Lang+"_login_toast_verify_required","string", getPackageName())),
                    Toast.LENGTH_SHORT).show();
            mAuth.signOut();
        }
    }

    /**
     * All four helpers load the same progress layout and fill the same view ids, differing only in
     * keys, logo and cancelability. This progress state is not cancelable, so Back and outside
     * taps are ignored until a completion handler dismisses or replaces it.
     */
    @SuppressLint("SetTextI18n")
    private void GoogleLoadingBarSuccess(){
        loadingBar.setContentView(R.layout.progress_dialog_for_account);
        final TextView title = loadingBar.findViewById(R.id.google_signin_title);
        final TextView message = loadingBar.findViewById(R.id.google_signin_message);
        final ImageView logo = loadingBar.findViewById(R.id.google_signin_logo);

        final String loading_bar_title = getResources().getString(getResources().getIdentifier(Lang+"_title_login_loading_bar_google","string", getPackageName()));
        final String loading_bar_message = getResources().getString(getResources().getIdentifier(Lang+"_message_login_loading_bar_google","string", getPackageName()));

        title.setText(loading_bar_title);
        message.setText(loading_bar_message);
        logo.setImageResource(R.drawable.googlelogo);
        loadingBar.show();
        loadingBar.setCanceledOnTouchOutside(false);
        loadingBar.setCancelable(false);
    }

    /**
     * Same layout as the progress state but cancelable by Back or an outside tap. Cancelling signs
     * out of Google Sign-In through a client built with default options, then restarts the
     * activity with zero transitions.
     */
    @SuppressLint("SetTextI18n")
    private void GoogleLoadingBarFail(){
        loadingBar.setContentView(R.layout.progress_dialog_for_account);
        final TextView title = loadingBar.findViewById(R.id.google_signin_title);
        final TextView message = loadingBar.findViewById(R.id.google_signin_message);
        final ImageView logo = loadingBar.findViewById(R.id.google_signin_logo);

        final String loading_bar_title = getResources().getString(getResources().getIdentifier(Lang+"_title_login_loading_bar_google_fail","string", getPackageName()));
        final String loading_bar_message = getResources().getString(getResources().getIdentifier(Lang+"_message_login_loading_bar_google_fail","string", getPackageName()));

        title.setText(loading_bar_title);
        message.setText(loading_bar_message);
        logo.setImageResource(R.drawable.googlelogo);
        loadingBar.show();
        loadingBar.setCanceledOnTouchOutside(true);
        loadingBar.setCancelable(true);
        // The listener stays attached to the shared dialog, but each progress helper turns
        // cancelling off again, so it can only fire while a failure state is showing.
        loadingBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getApplicationContext(), GoogleSignInOptions.DEFAULT_SIGN_IN);
                mGoogleSignInClient.signOut();

                final Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Progress state for the email and password request, using the app's own logo drawable. Email
     * failures dismiss it and use AlertDialogs instead of a matching failure state.
     */
    @SuppressLint("SetTextI18n")
    private void TimbreLoadingBarSuccess(){
        loadingBar.setContentView(R.layout.progress_dialog_for_account);
        final TextView title = loadingBar.findViewById(R.id.google_signin_title);
        final TextView message = loadingBar.findViewById(R.id.google_signin_message);
        final ImageView logo = loadingBar.findViewById(R.id.google_signin_logo);

        final String loading_bar_title = getResources().getString(getResources().getIdentifier(Lang+"_title_login_loading_bar","string", getPackageName()));
        final String loading_bar_message = getResources().getString(getResources().getIdentifier(Lang+"_message_login_loading_bar","string", getPackageName()));

        title.setText(loading_bar_title);
        message.setText(loading_bar_message);
        logo.setImageResource(R.drawable.timbreee);
        loadingBar.show();
        loadingBar.setCanceledOnTouchOutside(false);
        loadingBar.setCancelable(false);
    }

    /**
     * Facebook progress state, shown by onSuccess before the Firebase token exchange and not
     * cancelable until handleFacebookAccessToken finishes.
     */
    @SuppressLint("SetTextI18n")
    private void FacebookLoadingBarSuccess(){
        loadingBar.setContentView(R.layout.progress_dialog_for_account);
        final TextView title = loadingBar.findViewById(R.id.google_signin_title);
        final TextView message = loadingBar.findViewById(R.id.google_signin_message);
        final ImageView logo = loadingBar.findViewById(R.id.google_signin_logo);


        final String loading_bar_title = getResources().getString(getResources().getIdentifier(Lang+"_title_login_loading_bar_facebook","string", getPackageName()));
        final String loading_bar_message = getResources().getString(getResources().getIdentifier(Lang+"_message_login_loading_bar_facebook","string", getPackageName()));

        title.setText(loading_bar_title);
        message.setText(loading_bar_message);
        logo.setImageResource(R.drawable.facebooklogo);
        loadingBar.show();
        loadingBar.setCanceledOnTouchOutside(false);
        loadingBar.setCancelable(false);
    }

    /**
     * Facebook failure state; cancelling it logs out of the Facebook SDK and restarts the activity
     * with zero transitions.
     */
    @SuppressLint("SetTextI18n")
    private void FacebookLoadingBarFail(){
        loadingBar.setContentView(R.layout.progress_dialog_for_account);
        final TextView title = loadingBar.findViewById(R.id.google_signin_title);
        final TextView message = loadingBar.findViewById(R.id.google_signin_message);
        final ImageView logo = loadingBar.findViewById(R.id.google_signin_logo);


        final String loading_bar_title = getResources().getString(getResources().getIdentifier(Lang+"_title_login_loading_bar_facebook_fail","string", getPackageName()));
        final String loading_bar_message = getResources().getString(getResources().getIdentifier(Lang+"_message_login_loading_bar_facebook_fail","string", getPackageName()));

        title.setText(loading_bar_title);
        message.setText(loading_bar_message);
        logo.setImageResource(R.drawable.facebooklogo);
        loadingBar.show();
        loadingBar.setCanceledOnTouchOutside(true);
        loadingBar.setCancelable(true);
        loadingBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoginManager.getInstance().logOut();
                final Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * setFlags replaces any existing flags and addFlags ORs more in, so all four end up set.
     * NEW_TASK with CLEAR_TASK empties the task, so Back from setup cannot return to login. The
     * email address goes along as the "userEmailAddress" extra.
     */
    private void SendUserToSetupPrimaryActivity()
    {
        Intent mainIntent = new Intent(LoginActivity.this, SetupPrimaryActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtra("userEmailAddress", userEmailAddress);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Uses the same four flags as the setup hand-off; CLEAR_TASK removes this activity from the
     * task even without a finish call.
     */
    private void SendUserToRegisterActivity()
    {
        Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
        registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        registerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(registerIntent);
    }

    /**
     * The log line goes first so Crashlytics attaches it to the report, and the fresh Throwable
     * created next is recorded as a non-fatal exception carrying the stack trace of this call.
     */
    private void CrashReporting(){
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable e = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
