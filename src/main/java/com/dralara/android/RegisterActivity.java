/*
 * Runs sign-up as a chain of asynchronous steps. CreateNewAccount checks the fields and creates
 * the account. Its callback sends the verification mail, and that callback signs out and opens
 * LoginActivity in a new, cleared task. The create button stays hidden behind a progress bar while
 * requests run and returns only when creation fails. All visible text is chosen at run time from
 * string resources named by a language prefix.
 */
package com.dralara.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.dralara.android.Utils.LocateUtils;

/**
 * Sign-up with email and password. The new account gets a verification mail, because login lets
 * only verified addresses in; then it is signed out and LoginActivity opens with the address as
 * the "userEmailAddress" extra.
 */
public class RegisterActivity extends AppCompatActivity {

    private EditText UserEmail, UserPassword;
    private Button CreateAccountButton;
    private ProgressBar registerProgressBar;
    private FirebaseAuth mAuth;
    /**
     * Prefix that names the strings, so "en" selects "en_register_title". onCreate resets it to
     * "en" when the device language has no resources.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // fall back to English when the device language has no string resources
        int langId = getResources().getIdentifier(Lang, "string", getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();

        TextView registerTitle = findViewById(R.id.register_title);
        UserEmail = findViewById(R.id.register_email);
        UserPassword = findViewById(R.id.register_password);
        CreateAccountButton = findViewById(R.id.register_create_account_button);
        registerProgressBar = findViewById(R.id.register_progress_bar);

        registerTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_register_title", "string", getPackageName())));
        UserEmail.setHint(getResources().getString(getResources().getIdentifier(Lang + "_login_email_hint", "string", getPackageName())));
        UserPassword.setHint(getResources().getString(getResources().getIdentifier(Lang + "_login_password_hint", "string", getPackageName())));
        CreateAccountButton.setText(getResources().getString(getResources().getIdentifier(Lang + "_register_account_button", "string", getPackageName())));

        CreateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewAccount();
            }
        });
    }

    private void CreateNewAccount() {
        // Both inputs are trimmed, so spaces around the password are dropped and a password of
        // only spaces counts as empty.
        final String email = UserEmail.getText().toString().trim();
        String password = UserPassword.getText().toString().trim();

        // The checks run in order: an empty email is reported first, and no request is made while
        // either field is empty.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getResources().getString(getResources().getIdentifier(Lang + "_login_toast_email", "string", getPackageName())), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(getResources().getIdentifier(Lang + "_login_toast_password", "string", getPackageName())), Toast.LENGTH_SHORT).show();
        } else {
            // Hiding the button keeps a second tap from starting another sign-up while this one
            // runs.
            CreateAccountButton.setVisibility(View.GONE);
            registerProgressBar.setVisibility(View.VISIBLE);

            // On success Firebase signs the new user in, and SendEmailVerificationMessage relies
            // on that through getCurrentUser.
            mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        SendEmailVerificationMessage(email);
                    } else {
                        // Restores the form so the user can correct the input and retry. The toast
                        // appends Firebase's own error text to the localized prefix.
                        CreateAccountButton.setVisibility(View.VISIBLE);
                        registerProgressBar.setVisibility(View.GONE);
                        String failed = getResources().getString(getResources().getIdentifier(Lang + "_register_fail_toast", "string", getPackageName()));
                        Toast.makeText(RegisterActivity.this, failed + " " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Login refuses unverified addresses, so the mail goes out before the new user is signed out.
     */
    private void SendEmailVerificationMessage(final String email) {
        mAuth.getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(getResources().getIdentifier(Lang + "_register_verification_sent", "string", getPackageName())), Toast.LENGTH_LONG).show();
                } else {
                    String failed = getResources().getString(getResources().getIdentifier(Lang + "_register_fail_toast", "string", getPackageName()));
                    Toast.makeText(RegisterActivity.this, failed + " " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs whether or not the mail went out, so a failed send still ends on the login
                // screen, with the account created but not verified.
                mAuth.signOut();
                SendUserToLoginActivity(email);
            }
        });
    }

    /**
     * LoginActivity opened this screen in a cleared task, so back leads to a fresh login screen.
     */
    @Override
    public void onBackPressed() {
        Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the current task, this one
        // included, before login starts.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    private void SendUserToLoginActivity(String email) {
        Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This is the trimmed address the account was created with, not the raw text of the field.
        loginIntent.putExtra("userEmailAddress", email);
        startActivity(loginIntent);
        finish();
    }
}
