package com.dralara.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher: a signed-out user goes to PreLoginActivity, a signed-in one to
 * SetupPrimaryActivity, which picks SetupActivity, SetupSecondaryActivity or MainActivity.
 */
public class StarterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, PreLoginActivity.class));
        } else {
            startActivity(new Intent(this, SetupPrimaryActivity.class));
        }
        finish();
    }
}
