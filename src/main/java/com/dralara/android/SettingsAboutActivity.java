/*
 * Shows the About section of settings: localized labels, two rows that open the info and
 * privacy-policy screens, and a back arrow that finishes the activity. onCreate works in order: it
 * validates the language prefix, reads the signed-in user id, binds the views, sets their text and
 * then attaches the click listeners to the two row layouts.
 */
package com.dralara.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.dralara.android.Utils.LocateUtils;

public class SettingsAboutActivity extends AppCompatActivity {

    /**
     * Language prefix for string keys; onCreate replaces it with "en" when no non-empty string
     * resource is named by the bare code, so each key used below must exist under "en".
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private FirebaseAuth mAuth;
    private String currentUserId;
    private LinearLayout infoBtn, privacyPolicyBtn;
    private TextView about_Name, infoTxt, privacyPolicyTxt;
    private ImageView arrowBackAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //Make sure that the language code is valid!
        int languageId = getResources().getIdentifier(Lang ,"string",getPackageName());
        String language = languageId == 0 ? "" : getResources().getString(languageId);
        if(TextUtils.isEmpty(language)){
            Lang = "en";
        }

        //Instance Firebase Authentication...
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user: getCurrentUser() returns null otherwise, and getUid() on it
        // throws before any view is set up.
        currentUserId = mAuth.getCurrentUser().getUid();

        //UI
        infoBtn = findViewById(R.id.info_btn);
        privacyPolicyBtn = findViewById(R.id.privacy_policy_btn);
        about_Name = findViewById(R.id.settingsAboutTopTitle);
        infoTxt = findViewById(R.id.info_item_txt);
        privacyPolicyTxt = findViewById(R.id.privacy_policy_item_txt);

        //Localization
        about_Name.setText(getResources().getString(getResources()
                .getIdentifier( Lang + "_settingsAboutTopTitle","string",getPackageName())));
        // Each key is Lang plus a suffix; if getIdentifier finds no such key it returns 0 and
        // getString throws Resources.NotFoundException.
        infoTxt.setText(getResources().getString(getResources()
                .getIdentifier( Lang +"_info_item_txt","string",getPackageName())));
        privacyPolicyTxt.setText(getResources().getString(getResources()
                .getIdentifier( Lang + "_privacy_policy_item_txt","string",getPackageName())));

        //Back image
        arrowBackAbout = findViewById(R.id.backArrow_settings_about);
        arrowBackAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Intent go to info page button
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendUserToSettingsAboutInfoActivity();
            }
        });

        //Intent go to privacy Policy page button
        privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendUserToSettingsAboutPrivacyPolicyActivity();
            }
        });

    }

    /**
     * Each row opens its screen on top of this one without finishing it, so back returns here.
     */
    private void SendUserToSettingsAboutInfoActivity(){
        Intent aboutIntent = new Intent(SettingsAboutActivity.this, SettingsAboutInfoActivity.class);
        startActivity(aboutIntent);
    }

    private void SendUserToSettingsAboutPrivacyPolicyActivity(){
        Intent aboutPPIntent = new Intent(
                SettingsAboutActivity.this, SettingsAboutPrivacyPolicyActivity.class);
        startActivity(aboutPPIntent);
    }

}
