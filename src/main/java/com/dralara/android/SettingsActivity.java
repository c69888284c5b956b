/*
 * Top-level settings menu: a localized title, three row labels, and three LinearLayout rows that
 * open the notification, help and About screens, plus a back arrow that finishes the activity.
 * onCreate validates the language prefix first, since every label lookup builds its key from it,
 * then reads the signed-in user id and binds the views. The id is kept in a field for
 * CrashReporting, which passes it to Crashlytics setUserId.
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralara.android.Utils.LocateUtils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Replaced by "en" in onCreate when no string resource is named by the device code or that
     * resource is empty; a code like "de" without such a resource therefore reads
     * "en_setting_Name" and the other en_ keys.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private FirebaseAuth mAuth;
    private String currentUserId;
    private LinearLayout notificationButton, helpButton, aboutButton;
    private TextView setting_Name, notificationItemTxt, helpItemTxt, aboutItemTxt;
    private ImageView arrowBackSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //Make sure that the language code is valid!
        int languageId = getResources().getIdentifier(Lang ,"string",getPackageName());
        String language = languageId == 0 ? "" : getResources().getString(languageId);
        if(TextUtils.isEmpty(language)){
            Lang = "en";
        }

        //Instance Firebase Authentication...
        mAuth = FirebaseAuth.getInstance();
        // Throws if no user is signed in, since getCurrentUser() then returns null; the About
        // screens opened from here read the uid the same way.
        currentUserId = mAuth.getCurrentUser().getUid();

        //UI
        setting_Name = findViewById(R.id.setting_Name);
        notificationItemTxt = findViewById(R.id.setting_notification_item_title);
        helpItemTxt = findViewById(R.id.setting_help_item_title);
        aboutItemTxt = findViewById(R.id.setting_about_item_title);

        //Localization
        setting_Name.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_setting_Name","string",getPackageName())));
        // A missing key for the chosen prefix gives identifier 0, and getString(0) throws
        // Resources.NotFoundException, stopping onCreate.
        notificationItemTxt.setText(getResources().getString(getResources()
                .getIdentifier(Lang +"_setting_notification_item_title"
                        ,"string",getPackageName())));
        helpItemTxt.setText(getResources().getString(getResources()
                .getIdentifier(Lang +"_setting_help_item_title"
                        ,"string",getPackageName())));
        aboutItemTxt.setText(getResources().getString(getResources()
                .getIdentifier(Lang +"_setting_about_item_title"
                        ,"string",getPackageName())));

        //Notification button
        notificationButton = (LinearLayout) findViewById(R.id.notification_btn);
        helpButton = (LinearLayout) findViewById(R.id.help_btn);
        aboutButton = (LinearLayout) findViewById(R.id.about_btn);

        //Intents
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendUserToNottificationsActivity();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendUserToHelpActivity();
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendUserToAboutActivity();
            }
        });

        //Back image
        arrowBackSettings = findViewById(R.id.backArrow_settings);
        arrowBackSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Each launcher stacks the target on top of this activity without finishing it, so back
     * returns to the settings menu.
     */
    private void SendUserToNottificationsActivity(){
        Intent nottificationsIntent = new Intent(SettingsActivity.this, SettingsNotificationsActivity.class);
        startActivity(nottificationsIntent);
    }

    private void SendUserToHelpActivity(){
        Intent helpIntent = new Intent(SettingsActivity.this, SettingsHelpActivity.class);
        startActivity(helpIntent);
    }

    private void SendUserToAboutActivity(){
        Intent aboutIntent = new Intent(SettingsActivity.this, SettingsAboutActivity.class);
        startActivity(aboutIntent);
    }

    //method that logs a test exception to Crashlytics
    private void CrashReporting(){
        // Logs a breadcrumb and records a fresh Throwable as a non-fatal exception, then sets the
        // Crashlytics user id to the uid read in onCreate.
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable e = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(e);
        // Attach the current user id to the report
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }

}
