/*
 * Shows the privacy policy, with a localized title in a TextView and the policy body in a WebView.
 * The title key is chosen by the language prefix, but the body always comes from
 * R.string.privacy_policy_string, whatever the language. The back arrow finishes the activity.
 */
package com.dralara.android;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.dralara.android.Utils.LocateUtils;

public class SettingsAboutPrivacyPolicyActivity extends AppCompatActivity {

    private String Lang = LocateUtils.getDeviceLanguage();
    private FirebaseAuth mAuth;
    private WebView privacyPolicyMainTxt;
    private String currentUserId;
    private TextView privacy_policy_Name;
    private ImageView arrowBackPrivacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about_privacy_policy);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //Make sure that the language code is valid!
        int languageId = getResources().getIdentifier(Lang ,"string",getPackageName());
        String language = languageId == 0 ? "" : getResources().getString(languageId);
        if(TextUtils.isEmpty(language)){
            Lang = "en";
        }

        //Instance Firebase Authentication...
        mAuth = FirebaseAuth.getInstance();
        // Assumes a signed-in user; getCurrentUser() returns null otherwise and getUid() throws.
        currentUserId = mAuth.getCurrentUser().getUid();

        //UI
        privacy_policy_Name = findViewById(R.id.settingsPrivacyPolicyTopTitle);

        //Localization
        privacy_policy_Name.setText(getResources().getString(getResources()
                .getIdentifier(Lang +"_settingsAboutPrivacyPolicyTopTitle"
                        ,"string",getPackageName())));

        privacyPolicyMainTxt = findViewById(R.id.privacy_policy_main_txt);
        // The policy text is wrapped in a body element with inline colours, passed through
        // Html.fromHtml and turned back into a String. That string is then loaded into the WebView
        // as text/html with UTF-8 as the stated encoding.
        String privacyPolicyString = String.valueOf(
                Html.fromHtml("<![CDATA[<body style=\"color:dimgrey;background-color:white; \">"
                        + getResources().getString(R.string.privacy_policy_string)
                        + "</body>]]>"));
        privacyPolicyMainTxt.loadData(privacyPolicyString,"text/html", "utf-8");

        //Back image
        arrowBackPrivacyPolicy = findViewById(R.id.backArrow_settings_privacy_policy);
        arrowBackPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
