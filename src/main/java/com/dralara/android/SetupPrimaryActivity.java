/*
 * Routes a signed-in user after login by reading their record under "Users" in Firebase Realtime
 * Database. With no record the user goes to SetupActivity, carrying the email extra. With a
 * record, the "RanBefore" preference picks SetupSecondaryActivity (false or unset) or MainActivity
 * (true). Screen text comes from string resources whose names start with the device language,
 * falling back to "en". While the lookup is pending, a ping decides whether to show a blocking
 * connectivity dialog, and a back-to-login bar appears after 8 seconds; that bar and the back key
 * both sign out of every provider and end the process.
 */
package com.dralara.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

public class SetupPrimaryActivity extends AppCompatActivity {


    private DatabaseReference UsersRef;
    private FirebaseAuth mAuth;
    private String currentUserId;

    /**
     * Read from the preferences file "RanBefore", key "RanBefore"; it is false when the key was
     * never written.
     */
    private boolean ranBefore;

    private String userEmailAddress = "@.com";

    private Toolbar toolbarLogin;
    private TextView toolbarLogintext;
    private ImageView backArrow;
    private String backText;
    private RelativeLayout toolbarLoginLay;
    /**
     * Language code used as the prefix of resource names; for example "fr" looks up
     * "fr_net_connect_checking_txt".
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private Dialog connectivityDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_primary);


        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );

        // Runs before any database access in this activity.
        initializeAppCheck();


        // getIdentifier returns 0 when no string is named after the language. TestText is then
        // empty, and Lang becomes "en". The same happens when such a string exists but is empty.
        int id = getResources().getIdentifier(Lang, "string", getPackageName());

        String TestText = id == 0 ? "" : getResources().getString(id);

        if (TextUtils.isEmpty(TestText)) {
            Lang = "en";
        }


        connectivityDialog = new Dialog(this);
        connectivityDialog.setContentView(R.layout.progress_dialog_for_no_internet_alert_lang);

        TextView checkConnectText = connectivityDialog.findViewById(R.id.net_connect_checking_txt);

        int id3 = getResources().getIdentifier(Lang + "_net_connect_checking_txt", "string", getPackageName());

        // Every language accepted above needs a Lang + "_net_connect_checking_txt" string, because
        // getString(0) throws Resources.NotFoundException.
        String TestText3 = getResources().getString(id3);

        checkConnectText.setText(TestText3);

        final TextView Setup = findViewById(R.id.setup_icon_primary);

        final SpannableString SetupLarge = new SpannableString("Timbre");

        // The span [1, 2) colours only the character at index 1, the 'i' of "Timbre", with opaque
        // dark green.
        SetupLarge.setSpan(new ForegroundColorSpan(0xff2e7d32), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Setup.setText(SetupLarge);


        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; getCurrentUser() returns null otherwise and this line would
        // throw.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");

        // Keeps "@.com", as on the other screens, when the extra is absent (a start with a
        // signed-in user), and is forwarded only to SetupActivity.
        if (getIntent().hasExtra("userEmailAddress")) {
            userEmailAddress = getIntent().getExtras().get("userEmailAddress").toString();
        }
        // Runs isOnline() synchronously on the main thread, so onCreate can block for up to the
        // ping's 2-second deadline.
        ConnectivityCheck(currentUserId);



        // Binds the back-to-login bar and schedules its reveal. onCancelled calls it again, which
        // rebinds the views and schedules one more reveal.
        unableToLogin();

    }

    private void unableToLogin() {

        toolbarLoginLay = findViewById(R.id.relayout_setup_primary);
        toolbarLogin = findViewById(R.id.profileToolbar_setup_primary);
        toolbarLogintext = findViewById(R.id.back_setup_primary);

        int id1 = getResources().getIdentifier(Lang + "_back_setup_primary_txt", "string", getPackageName());

        String TestText1 = getResources().getString(id1);

        toolbarLogintext.setText(TestText1);

        backArrow = findViewById(R.id.backArrow_setup_primary);

        // Reveal the back-to-login bar if routing has not happened after a delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                toolbarLoginLay.setVisibility(View.VISIBLE);

            }
        }, 8000);

        toolbarLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullySignOut();

            }
        });
    }


    private void ConnectivityCheck(final String currentUserId) {
        // The dialog is shown only when the ping fails. The listener below is attached in every
        // case, so a later answer from the database still dismisses the dialog and routes the
        // user.
        if (!isOnline()) {
            connectivityDialog.show();
            connectivityDialog.setCanceledOnTouchOutside(false);
            connectivityDialog.setCancelable(false);
        }

        UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Dismissing a dialog that was never shown has no effect, so this covers the
                // online case too.
                connectivityDialog.dismiss();
                if (snapshot.exists()) {
                    // Routing: record present and flag unset goes to SetupSecondaryActivity,
                    // record present and flag true goes to MainActivity, no record goes to
                    // SetupActivity.
                    SharedPreferences sharedPreferences = getSharedPreferences("RanBefore", MODE_PRIVATE);

                    ranBefore = sharedPreferences.getBoolean("RanBefore", false);

                    if (!ranBefore) {
                        SendUserToSetupSecondaryActivity();
                    } else {
                        SendUserToMainActivity();
                    }

                } else {
                    SendUserToSetupActivity();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read never routes the user; it leaves the back-to-login bar as the way
                // out.
                unableToLogin();

            }
        });
    }


    public Boolean isOnline() {
        Process p1 = null;
        try {
            // -c 1 sends one packet and -w 2 sets a 2-second deadline. The exit status is 0 only
            // when a reply arrived, and any exception yields false.
            p1 = Runtime.getRuntime().exec("ping -c 1 -w 2 www.google.com");
            int returnVal = p1.waitFor();
            boolean reachable = (returnVal == 0);
            return reachable;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // destroy also closes the process's streams.
            if (p1 != null) p1.destroy();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disables the transition animation when this screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        fullySignOut();

        super.onBackPressed();
    }

    /**
     * Signs out of Firebase, Google and Facebook, requests LoginActivity in a fresh task, then
     * terminates the process with System.exit(0).
     */
    private void fullySignOut() {
        mAuth.signOut();
        GoogleSignIn.getClient(getApplicationContext(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        LoginManager.getInstance().logOut();
        SendUserToLoginActivity();
        System.exit(0);
    }

    private void SendUserToLoginActivity() {
        Intent loginIntent = new Intent(SetupPrimaryActivity.this, LoginActivity.class);
        // NEW_TASK | CLEAR_TASK empties the back stack, so pressing back on the login screen
        // cannot return here.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    private void SendUserToMainActivity() {
        Intent mainIntent = new Intent(SetupPrimaryActivity.this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TASK removes every activity in the task before MainActivity starts, so back leaves
        // the app rather than returning to setup.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    private void SendUserToSetupSecondaryActivity() {
        Intent setupIntent = new Intent(SetupPrimaryActivity.this, SetupSecondaryActivity.class);
        setupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(setupIntent);
        finish();
    }

    private void SendUserToSetupActivity() {
        Intent setupIntent = new Intent(SetupPrimaryActivity.this, SetupActivity.class);
        setupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Only this route forwards the email; it is still "@.com" when no extra arrived.
        setupIntent.putExtra("userEmailAddress", userEmailAddress);
        startActivity(setupIntent);
        finish();
    }

    private void initializeAppCheck() {
        // The default FirebaseApp must exist before FirebaseAppCheck.getInstance() can return an
        // instance bound to it.
        FirebaseApp.initializeApp(this);
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        // Play Integrity supplies the App Check tokens attached to later Firebase requests.
        firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance());
    }
}
