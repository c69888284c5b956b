/*
 * Lets a user ask Firebase Authentication to email a password-reset link. onCreate settles the
 * language prefix, sets the localized labels and wires the listeners. The text watcher keeps the
 * send button enabled only while the trimmed input passes isValidEmail. A tap on send hides the
 * keyboard and shows the progress bar. ConnectivityCheck then pings a host through isOnline, and
 * only when that succeeds does resetPassword call sendPasswordResetEmail. Its completion callback
 * opens a non-cancelable dialog: success leads to LoginActivity as a fresh task, and failure
 * offers to restart this screen or to dismiss back to the restored form.
 */
package com.dralara.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralara.android.Utils.LocateUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * Device language code used as the prefix of every localized string key; onCreate may replace
     * it with "en", so only values read after that check are reliable.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private FirebaseAuth mAuth;
    private ImageView cancelResetPass;
    private Button ResetPasswordSendEmailButton;
    private EditText ResetEmailInput;
    private ProgressBar resetPasswordProgressBar;
    private TextView resetPassGuide,topResetPassTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password );
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //Make sure that the language code is valid!
        int languageId = getResources()
                .getIdentifier(Lang ,"string",getPackageName());
        // getIdentifier returns 0 when no string resource is named by the bare language code, and
        // that case and an empty resource both count as unsupported; a device code such as "fr"
        // with no "fr" resource falls back to "en", so keys like "en_top_reset_pass" are looked
        // up.
        String language = languageId == 0 ? "" : getResources().getString(languageId);
        if(TextUtils.isEmpty(language)){
            Lang = "en";
        }

        //Instance Firebase Authentication...
        mAuth = FirebaseAuth.getInstance();

        resetPasswordProgressBar = findViewById(R.id.reset_password_progress_bar);
        cancelResetPass = findViewById(R.id.backArrow_cancel_reset_pass);
        cancelResetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(ResetPasswordActivity.this);
                finish();
            }
        });
        resetPassGuide = findViewById(R.id.textView5_reset_pass_guide);
        ResetPasswordSendEmailButton = findViewById(R.id.reset_password_email_button);
        topResetPassTitle = findViewById(R.id.top_reset_pass_title);
        ResetEmailInput = findViewById(R.id.reset_password_Email);

        //Localization...
        resetPassGuide.setText(getResources().getString(getResources()
                .getIdentifier(Lang +"_textView5_reset_pass_guide" ,"string",getPackageName())));
        // Each key is Lang plus a suffix; a missing key gives identifier 0 and getString(0) throws
        // Resources.NotFoundException, so every suffix used in this class must exist under "en"
        // and under each language that passes the check above.
        ResetPasswordSendEmailButton.setText(getResources().getString(getResources()
                .getIdentifier(Lang +"_reset_password_email_button" ,"string",getPackageName())));
        topResetPassTitle.setText(getResources().getString(getResources()
                .getIdentifier(Lang +"_top_reset_pass" ,"string",getPackageName())));

        //Add text change listener to the email field
        ResetEmailInput.addTextChangedListener(loginTextWatcher);

        // The button is hidden before the check, so it cannot be tapped again while a request is
        // pending; ConnectivityCheck or the failure branch shows it again.
        ResetPasswordSendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(ResetPasswordActivity.this);
                ResetPasswordSendEmailButton.setVisibility(View.GONE);
                resetPasswordProgressBar.setVisibility(View.VISIBLE);
                ConnectivityCheck();
            }
        });
    }
    
    /**
     * Runs the blocking isOnline probe on the calling thread; offline restores the send button and
     * shows a localized toast, online keeps the progress state and starts resetPassword.
     */
    private void ConnectivityCheck(){
        //CHECK if user is connected to the internet
        if(!isOnline()){
            ResetPasswordSendEmailButton.setVisibility(View.VISIBLE);
            resetPasswordProgressBar.setVisibility(View.GONE);
            Toast.makeText(ResetPasswordActivity.this, getResources()
                    .getString(getResources().getIdentifier(Lang +"_register_check_connectivity"
                            ,"string",getPackageName())), Toast.LENGTH_SHORT).show();
            return;
        }else{
            // Sets the progress state again so it is showing whenever resetPassword runs,
            // whichever path led here.
            ResetPasswordSendEmailButton.setVisibility(View.GONE);
            resetPasswordProgressBar.setVisibility(View.VISIBLE);
            resetPassword();
        }
    }

    private void resetPassword(){
        // Read as typed: the watcher validates the trimmed text, but this untrimmed value is what
        // Firebase receives and what both dialogs display.
        final String userEmail = ResetEmailInput.getText().toString();
        // On success the button stays hidden and the progress bar visible, since the dialog's
        // single button is the only way forward.
        mAuth.sendPasswordResetEmail(userEmail).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    String title = getResources().getString(getResources().getIdentifier(Lang
                            +"_title_done_reset_pass","string",getPackageName()));
                    String message1 = getResources().getString(getResources().getIdentifier
                            (Lang +"_message_done_reset_pass_part_one","string",getPackageName()));
                    String message2 = getResources().getString(getResources().getIdentifier(Lang
                            +"_message_done_reset_pass_part_two","string",getPackageName()));
                    String goToLoginPage = getResources().getString(getResources().getIdentifier
                            (Lang+"_done_reset_pass_positive"
                                    ,"string",getPackageName()));

                    //Alert the user
                    AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this)
                            .setTitle(title).setMessage(Html.fromHtml(message1 +"<b>"+ userEmail +"</b> "+ message2)).setCancelable(false)
                            .setPositiveButton(goToLoginPage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // CLEAR_TASK with NEW_TASK empties the current task before
                                    // LoginActivity starts, so it becomes the root and back does
                                    // not return here; finish then ends this instance.
                                    Intent loginIntent = new Intent(
                                            ResetPasswordActivity.this, LoginActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(loginIntent);
                                    finish();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // Failure restores the send button before the dialog appears, so dismissing it
                    // leaves the form ready for another attempt.
                    ResetPasswordSendEmailButton.setVisibility(View.VISIBLE);
                    resetPasswordProgressBar.setVisibility(View.GONE);
                    String title = getResources().getString(getResources().getIdentifier(Lang
                            +"_title_fail_reset_pass","string",getPackageName()));
                    String message1 = getResources().getString(getResources().getIdentifier(Lang
                            +"_message_fail_reset_pass_part_one","string",getPackageName()));
                    String message2 = getResources().getString(getResources().getIdentifier(Lang
                            +"_message_fail_reset_pass_part_two","string",getPackageName()));
                    String happyMessage = getResources().getString(getResources()
                            .getIdentifier(Lang+"_fail_reset_pass_positive"
                                    ,"string",getPackageName()));
                    String disappointingMessage = getResources().getString(getResources()
                            .getIdentifier(Lang+"_fail_reset_pass_cancel"
                                    ,"string",getPackageName()));

                    //Alert the user
                    AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this)
                            .setTitle(title).setMessage(Html.fromHtml(message1 +"<b>"+ userEmail +"</b> "+ message2)).setCancelable(false)
                            .setPositiveButton(happyMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //refresh the activity
                                    Intent i = new Intent(ResetPasswordActivity.this, ResetPasswordActivity.class);
                                    // Restarts this screen as a new instance with a freshly
                                    // inflated form: finish, then startActivity, with
                                    // overridePendingTransition(0, 0) around the start so no
                                    // transition animation plays.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(i);
                                    overridePendingTransition(0, 0);
                                }
                            }).setNegativeButton(disappointingMessage, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    //Check if the email is valid and enable the button
    private final TextWatcher loginTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Disabling before each change keeps the button off until onTextChanged has judged the
            // new text.
            ResetPasswordSendEmailButton.setEnabled(false);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed so stray spaces do not fail the check; an empty field fails the regex, so
            // clearing the input disables and recolours the button.
            String mEmail= ResetEmailInput.getText().toString().trim();
            ResetPasswordSendEmailButton.setEnabled(isValidEmail(mEmail));

            if (isValidEmail(mEmail)) {
                ResetPasswordSendEmailButton.setEnabled(true);
                int colorGreen = Color.parseColor("#2E7D32");
                ResetPasswordSendEmailButton.setTextColor(colorGreen);
            } else {
                ResetPasswordSendEmailButton.setEnabled(false);
                int colorGrey = Color.parseColor("#9E9F9E");
                ResetPasswordSendEmailButton.setTextColor(colorGrey);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    //method to check if the email is valid
    private boolean isValidEmail(String text) {
        // Regular Expression
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        // compile the ReGex
        Pattern p = Pattern.compile(regex);

        // Pattern class contains matcher() method
        // to find matching between given string
        // and regular expression.
        Matcher m = p.matcher(text);

        // Return if the string
        // matched the ReGex
        return m.matches();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen the same way as the back arrow: keyboard hidden, then finish.
        hideKeyboard(this);
        finish();
    }

    /**
     * Probes connectivity by running the system ping with one packet (-c 1) and a two-second
     * deadline (-w 2); waitFor blocks the calling thread until ping exits, only exit status 0
     * counts as online, and any exception returns false.
     */
    public Boolean isOnline() {
        Process p1 = null;
        try {
            p1 = Runtime.getRuntime().exec("ping -c 1 -w 2 www.google.com");
            int returnVal = p1.waitFor();
            return (returnVal==0)?true:false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // destroy also closes the process's streams.
            if (p1 != null) p1.destroy();
        }
        return false;
    }

    /**
     * Static so any activity can call it; hides the soft keyboard for the window of the focused
     * view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //method that logs a test exception to Crashlytics
    private void CrashReporting(){
        // Logs a message, then records a new Throwable as a non-fatal report; the Throwable
        // carries the stack trace of wherever CrashReporting is called.
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable e = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(e);
    }

}
