/*
 * Runs a two-step gate in front of the login screen. The first button is enabled while the email
 * field holds an address matching isValidEmail. Pressing it starts JavaMailAPI with that address,
 * a subject and a message, then swaps the email step for two password fields and a second button.
 * The second button compares both trimmed entries with fixed strings. On a match it replaces the
 * task with LoginActivity; otherwise it shows a dialog. Hints and button labels come from string
 * resources whose names start with the device language, falling back to English.
 */
package com.dralara.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralara.android.Utils.LocateUtils;

public class PreLoginActivity extends AppCompatActivity  {

    private Button CreateAccountButton1, CreateAccountButton2;
    private EditText UserEmail, UserPassword1, UserPassword2;
    private TextInputLayout UserEmail0;
    /**
     * isUserEmailFilled holds the last validation result of the email field and decides whether
     * the first button is enabled.
     */
    private Boolean isUserEmailFilled = false, isUserPasswordFilled = false, isUserConfirmPasswordFilled = false;
    private FirebaseAuth mAuth;
    private ProgressDialog loadingBar;
    private ImageView passVisOff1,passVisOff2,passVisOn1,passVisOn2,passInfo;
    private LinearLayout PassesLay;
    /**
     * Set at construction from LocateUtils. onCreate replaces it with en when no non-empty
     * resource carries its name, and every resource name looked up below starts with it.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_login);
        // Requests dark status bar icons for a light background. Setting the value this way
        // replaces any other system UI flags on the decor view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // A string resource named after the language code is expected. getIdentifier returns 0 for
        // an unknown name, and getString(0) throws instead of returning empty. The fallback to
        // "en" applies when that resource is missing or empty.
        int stringResourceId = getResources().getIdentifier(Lang,"string",getPackageName());

        if (stringResourceId == 0 || TextUtils.isEmpty(getResources().getString(stringResourceId))){
            Lang = "en";
        }

        TextView mAppName1 = (TextView) findViewById(R.id.pre_login_icon);
        SpannableString keyword = new SpannableString("Timbre");
        // The span covers index 1 up to but not including 2, so only the second character is drawn
        // in 0xFF2E7D32 (alpha FF, fully opaque). This is the same colour the email icon gets when
        // the address is valid.
        keyword.setSpan(new ForegroundColorSpan(0xFF2E7D32), 1, 2
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAppName1.setText(keyword);

        mAuth = FirebaseAuth.getInstance();

        UserEmail0 =(TextInputLayout) findViewById(R.id.pre_login_email0);
        UserEmail = (EditText) findViewById(R.id.pre_login_email);
        UserPassword1 = (EditText) findViewById(R.id.pre_login_password_no1);
        UserPassword2 = (EditText) findViewById(R.id.pre_login_password_no2);
        CreateAccountButton1 = (Button) findViewById(R.id.pre_login_create_account1);
        CreateAccountButton2 = (Button) findViewById(R.id.pre_login_create_account2);

        // Each name is Lang plus a fixed suffix, such as en_pre_login_email_hint1 when Lang is en.
        // The fallback above checks only the bare language resource, so all five suffixed
        // resources must exist for the chosen language. Otherwise getString(0) throws
        // Resources.NotFoundException.
        UserEmail.setHint(getResources().getString(getResources().getIdentifier(Lang+"_pre_login_email_hint1","string",getPackageName())));
        UserPassword1.setHint(getResources().getString(getResources().getIdentifier(Lang+"_pre_login_password_no1_hint","string",getPackageName())));
        UserPassword2.setHint(getResources().getString(getResources().getIdentifier(Lang+"_pre_login_password_no2_hint","string",getPackageName())));
        CreateAccountButton1.setText(getResources().getString(getResources().getIdentifier(Lang+"_pre_login_create_account1_btn","string",getPackageName())));
        CreateAccountButton2.setText(getResources().getString(getResources().getIdentifier(Lang+"_pre_login_create_account2_btn","string",getPackageName())));

        // One progress dialog is created here and reused for every press of the second button.
        loadingBar = new ProgressDialog(this);
        // Every edit reruns validation, updates the email icon tint and enables or disables the
        // first button.
        UserEmail.addTextChangedListener(userEmailTextWatcher);

        passVisOn1 = (ImageView) findViewById(R.id.passVisOn1);
        passVisOff1 = (ImageView) findViewById(R.id.passVisOff1);
        passVisOn2 = (ImageView) findViewById(R.id.passVisOn2);
        passVisOff2 = (ImageView) findViewById(R.id.passVisOff2);
        passInfo = (ImageView) findViewById(R.id.pre_login_pass_info);
        PassesLay = (LinearLayout) findViewById(R.id.pre_login_passes_lay);

        // Shows the password rules as a cancelable androidx dialog, while the wrong-details dialog
        // below uses android.app.AlertDialog.
        passInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PreLoginActivity.this)
                        .setTitle("Password must contain")
                        .setMessage("  * 8 characters length  \n" +
                                "  * Letter in Lower case   \n" +
                                "  * Letter in Upper case  \n" +
                                "  * Number  \n" +
                                "  * Special character"
                        ).setCancelable(true)
                        .show();
            }
        });

        // Each eye icon pair swaps which icon is visible. The On icon shows the text plainly
        // through HideReturnsTransformationMethod, and the Off icon masks it again through
        // PasswordTransformationMethod.
        passVisOn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passVisOn1.setVisibility(View.GONE);
                passVisOff1.setVisibility(View.VISIBLE);
                UserPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        passVisOff1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passVisOff1.setVisibility(View.GONE);
                passVisOn1.setVisibility(View.VISIBLE);
                UserPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // Same toggle for the second password field, using its own icon pair.
        passVisOn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passVisOn2.setVisibility(View.GONE);
                passVisOff2.setVisibility(View.VISIBLE);
                UserPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        passVisOff2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passVisOff2.setVisibility(View.GONE);
                passVisOn2.setVisibility(View.VISIBLE);
                UserPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        CreateAccountButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String email = UserEmail.getText().toString();
                String subject = "New Timber user";
                String message = "wish to join to Timber App\n" +
                        "Best regards\n" +
                        "Timber team";

                // JavaMailAPI receives the activity, the entered address and the fixed subject and
                // body. execute() starts it, and this handler carries on without waiting for a
                // result.
                JavaMailAPI javaMailAPI = new JavaMailAPI(PreLoginActivity.this, email,subject,message);

                javaMailAPI.execute();

                // The email step is hidden and the password step shown as soon as the mail is
                // started, whatever its outcome. Nothing in this class shows the email step again.
                UserEmail0.setVisibility(View.GONE);
                CreateAccountButton1.setVisibility(View.GONE);
                PassesLay.setVisibility(View.VISIBLE);
                CreateAccountButton2.setVisibility(View.VISIBLE);
            }
        });

        CreateAccountButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeyboard(PreLoginActivity.this);

                loadingBar.setTitle("Authenticating...");
                loadingBar.setMessage("Please wait, while your details is being checked...");
                loadingBar.show();
                // Taps outside do not dismiss the progress dialog; only the two branches below
                // dismiss it.
                loadingBar.setCanceledOnTouchOutside(false);

                // Both values come from the two password fields and are trimmed, so leading or
                // trailing spaces do not change the result.
                String id = UserPassword1.getText().toString().trim();
                String pass = UserPassword2.getText().toString().trim();

                // Both entries must equal their fixed strings exactly, case included. On a match,
                // the login screen is started before the progress dialog is dismissed.
                if ( id.equals("PRE_LOGIN_ID_PLACEHOLDER") && pass.equals("PRE_LOGIN_PASSWORD_PLACEHOLDER")) {
                    SendUserToLoginActivity();
                    loadingBar.dismiss();
                } else {
                    loadingBar.dismiss();
                    // Built on the view's context; Try again only cancels the dialog and leaves
                    // both fields as typed.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(view.getContext());
                    builder.setMessage("Wrong details");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Try again",
                            new DialogInterface.OnClickListener() {
                                // id here is the clicked button's identifier supplied by
                                // DialogInterface, not the text read above.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    android.app.AlertDialog alert11 = builder.create();
                    alert11.show();
                }

            }
        });

    }

    /**
     * Kept in a field so this single instance can be registered in onCreate; only onTextChanged
     * does any work.
     */
    private final TextWatcher userEmailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String email = UserEmail.getText().toString().trim();
            if (isValidEmail(email)){
                isUserEmailFilled = true;
                CreateAccountButtonActivation();
                // The button state is updated first. Then a freshly loaded email icon is wrapped
                // and tinted #2E7D32 for a valid address, or #bfbfbf in the else branch, before
                // being set as the left drawable.
                Drawable drawable = ResourcesCompat.getDrawable(getResources(),R.drawable.ic_baseline_email_2,null);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, Color.parseColor("#2E7D32"));
                UserEmail.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                isUserEmailFilled = false;
                CreateAccountButtonActivation();
                Drawable drawable = ResourcesCompat.getDrawable(getResources(),R.drawable.ic_baseline_email_2,null);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, Color.parseColor("#bfbfbf"));
                UserEmail.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private boolean isValidEmail(String target) {
        return target.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    }


    /**
     * Enables the first button exactly when the last email check passed; the second button is not
     * touched here.
     */
    private void CreateAccountButtonActivation() {

        if (isUserEmailFilled){
            CreateAccountButton1.setEnabled(true);
        } else {
            CreateAccountButton1.setEnabled(false);
        }

    }

    /**
     * Static, so any activity can call it; the flags value 0 adds no extra conditions to the hide
     * request.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * setFlags sets SINGLE_TOP and CLEAR_TOP, and addFlags then adds NEW_TASK and CLEAR_TASK, so
     * all four apply. The current task is cleared and LoginActivity starts as its root. finish()
     * also ends this activity, so Back does not return here.
     */
    private void SendUserToLoginActivity(){
        Intent loginIntent = new Intent(PreLoginActivity.this, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Logs a breadcrumb line, then records a new Throwable with Crashlytics as a non-fatal report.
     * The Throwable carries the stack at the point where it is created.
     */
    private void CrashReporting(){
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("Here comes the exception!");
        Throwable myThrowable = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(myThrowable);

    }

}
