/*
 * Shows the help screen: it picks a language prefix, fills four labels from string resources named
 * by that prefix, and wires three rows to bottom-sheet dialogs for reporting an issue, sending
 * feedback and deleting the account. All work happens in onCreate; the back arrow only closes the
 * screen. The activity is the listener type for all three sheets, but its onButtonClicked ignores
 * the text it receives.
 */
package com.dralara.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.dralara.android.Utils.LocateUtils;

/**
 * onButtonClicked is the only listener method this class implements for the three bottom-sheet
 * listener interfaces.
 */
public class SettingsHelpActivity extends AppCompatActivity
        implements ExampleBottomSheetDialogForReportIssue.BottomSheetListener,
        ExampleBottomSheetDialogForFeedback.BottomSheetListener,
        ExampleBottomSheetDialogForDeleteAccount.BottomSheetListener {

    private ImageView arrowBackHelp;
    private LinearLayout reportIssueBtn, feedbackBtn, deleteAccountBtn;
    private TextView help_Name, reportIssueItemTxt, feedbackItemTxt, deleteAccountItemTxt;

    //Firebase Auth
    private FirebaseAuth mAuth;
    /**
     * Filled from the signed-in Firebase user in onCreate.
     */
    private String currentUserId;

    //Language management
    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_help);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // A string resource named exactly after the language code is looked up here; if none exists, Lang falls back to "en". An empty
        // value means that language has no texts, so every Lang-prefixed lookup below falls back
        // to the "en" set.
        int langId = getResources().getIdentifier(Lang, "string", getPackageName());
        // Example: if the device language gives "fr" and there is no string resource named "fr",
        // getIdentifier returns 0, so Lang becomes "en" and the title is read from
        // "en_settingsHelpTopTitle".
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))) { //if language isn't already decided
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Expects a signed-in user, since getUid is called directly on getCurrentUser().
        currentUserId = mAuth.getCurrentUser().getUid();

        //3 Clickable Layout
        reportIssueBtn = (LinearLayout) findViewById(R.id.report_issue_btn);
        feedbackBtn = (LinearLayout) findViewById(R.id.feedback_btn);
        deleteAccountBtn = (LinearLayout) findViewById(R.id.delete_account_btn);

        help_Name = (TextView) findViewById(R.id.settingsHelpTopTitle);
        reportIssueItemTxt = (TextView) findViewById(R.id.report_problem_item_txt);
        feedbackItemTxt = (TextView) findViewById(R.id.feedback_item_txt);
        deleteAccountItemTxt = (TextView) findViewById(R.id.delete_account_item_txt);

        //Setting Texts
        help_Name.setText(getResources().getString(getResources().getIdentifier(Lang + "_settingsHelpTopTitle", "string", getPackageName())));
        // Each resource name is Lang plus a fixed suffix, so every language that passes the check
        // above must define all four of these keys; getString throws when getIdentifier returns 0.
        reportIssueItemTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_report_problem_item_txt", "string", getPackageName())));
        feedbackItemTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_feedback_item_txt", "string", getPackageName())));
        deleteAccountItemTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_delete_account_item_txt", "string", getPackageName())));


        //Top toolbar back arrow
        arrowBackHelp = (ImageView) findViewById(R.id.backArrow_settings_help);
        arrowBackHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this activity, which returns the user to the screen below it in the back
                // stack.
                finish();
            }
        });

        //Bottom Sheet dialog for report an issue, feedback button and delete account
        reportIssueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is created on each click, and all three sheets are shown under
                // the same tag.
                ExampleBottomSheetDialogForReportIssue Bottom_Dialog_Fragment = new ExampleBottomSheetDialogForReportIssue();
                Bottom_Dialog_Fragment.show(getSupportFragmentManager(), "exampleBottomSheet");

            }
        });
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExampleBottomSheetDialogForFeedback Feedback_Bottom_Dialog_Fragment = new ExampleBottomSheetDialogForFeedback();
                Feedback_Bottom_Dialog_Fragment.show(getSupportFragmentManager(), "exampleBottomSheet");

            }
        });
        deleteAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExampleBottomSheetDialogForDeleteAccount Delete_Bottom_Dialog_Fragment = new ExampleBottomSheetDialogForDeleteAccount();
                Delete_Bottom_Dialog_Fragment.show(getSupportFragmentManager(), "exampleBottomSheet");

            }
        });
    }

    /**
     * Callback from the bottom sheets; the text they pass is not used here.
     */
    @Override
    public void onButtonClicked(String text) {

    }


}
