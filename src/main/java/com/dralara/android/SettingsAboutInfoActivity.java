/*
 * Displays a static About-info page: a title and two paragraphs drawn from language-prefixed
 * string resources, with a back arrow that finishes the activity. Like the other settings screens,
 * it falls back to "en" when the device language has no string resource of its own, and it reads
 * the signed-in user's id on start.
 */
package com.dralara.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.dralara.android.Utils.LocateUtils;

public class SettingsAboutInfoActivity extends AppCompatActivity {

    private String Lang = LocateUtils.getDeviceLanguage();
    private FirebaseAuth mAuth;
    private ImageView arrowBackInfo;
    private String currentUserId;
    private TextView info_Name, infoMainTxt, infoMainTxt2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about_info);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //Make sure that the language code is valid!
        int languageId = getResources().getIdentifier(Lang ,"string",getPackageName());
        String language = languageId == 0 ? "" : getResources().getString(languageId);
        if(TextUtils.isEmpty(language)){
            Lang = "en";
        }

        //Instance Firebase Authentication...
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is null when nobody is signed in, so opening this screen then throws at
        // getUid().
        currentUserId = mAuth.getCurrentUser().getUid();

        //UI
        info_Name = findViewById(R.id.settingsInfoTopTitle);
        infoMainTxt = findViewById(R.id.info_main_txt);
        infoMainTxt2 = findViewById(R.id.info_main_txt2);

        //Localization
        info_Name.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_settingsAboutInfoTopTitle","string",getPackageName())));
        // Keys such as Lang + "_settingsAboutInfoMainTxt" must exist for the chosen prefix; a
        // missing one gives identifier 0 and getString throws.
        infoMainTxt.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_settingsAboutInfoMainTxt","string",getPackageName())));
        infoMainTxt2.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_settingsAboutInfoMainTxt2","string",getPackageName())));

        //Back image
        arrowBackInfo = findViewById(R.id.backArrow_settings_info);
        arrowBackInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
