/*
 * Collects the user's country during account setup, checks it against the device's
 * reverse-geocoded position, and stores it under Users/<uid> in the Realtime Database. A text
 * watcher enables the save button only when the trimmed text exactly matches an entry of the
 * countries array. A tap either locates the device (while countryGPS is still null) or compares
 * the typed name with countryGPS. A match saves to "countryname"; a mismatch, a missing permission
 * or location services being off offers a "later" choice that saves to "countrynamenonverified"
 * instead. Both saves set the RanBefore preference and open the main screen. All UI text is looked
 * up by the Lang prefix.
 */
package com.dralara.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.LocateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SetupSecondaryActivity extends AppCompatActivity {

    String userEmailAddress = "@.com";
    private CallbackManager callbackManager;

    private final static int RC_SIGN_IN = 1;
    private GoogleSignInClient mGoogleSignInClient;

    private AutoCompleteTextView CountryName;
    private LinearLayout CountryNameLay;
    private TextView SaveInformationButton;;
    private Dialog loadingBar;

    private FirebaseAuth mAuth;
    private DatabaseReference UsersRef, UserRefId, UsersSettingsRef;

    private ImageButton cameraImageProfileBtn, deleteImageProfileBtn;
    private Uri contentUri;;
    String currentUserId,  currentPhotoPath;
    private StorageReference UserProfileRef ;
    static final int REQUEST_Image_CAPTURE = 102;
    private TextView setupSecTxt1, userProfileName;
    private CircleImageView userProfileImage;

    private int rotationInDegreesForImageURI;
    private Long milliseconds;
    private String UTS;
    private LinearLayout setupSecondView;
    private RelativeLayout setupFirstView;
    private TextView setupStart;

    private ImageView usernameInfo;
    private LinearLayout FullnameLay, UsernameLay;
    private TextView backFullname, backUsername;
    private TextView nextCountryName, nextFullname;


    /**
     * Prefix of every UI string resource name, e.g. "en" + "_setup_got_it" gives
     * "en_setup_got_it". onCreate may replace it with "en" before any lookup.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private Dialog connectivityDialog;


    private String[] countries;
    public static final int
            GALLERY_REQUEST_CODE = 105;
    public static final int CAMERA_PERM_CODE = 101;
    public static final int LOCATION_REQUEST_CODE = 106;
    private GPSTracker gps;
    /**
     * Country name from the last successful reverse geocode. It is in English because the Geocoder
     * is built with Locale.ENGLISH. While it is null, a button tap locates the device instead of
     * comparing.
     */
    private String countryGPS;
    /**
     * Trimmed text of the country field, refreshed by the text watcher on every edit and compared
     * with countryGPS on tap.
     */
    private String Countryname0;
    private Geocoder geocoder;
    private List<Address> addresses;


    private String DST;

    /**
     * Backed by the countries array and used only for exact, case-sensitive membership tests.
     */
    private List<String> countriesList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_secondary);

        // Dark status bar icons
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);




        // A missing resource named exactly after the language code, or one that holds an empty
        // string, switches to "en". Any other value keeps the device language.
        if (getResources().getIdentifier(Lang, "string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getPackageName())))) {
            Lang = "en";
        }

        // Built once here and shown by both save paths when isOnline reports no connection.
        connectivityDialog= new Dialog(this);
        connectivityDialog.setContentView(R.layout.progress_dialog_for_no_internet_alert_lang);
        TextView netConnectCheckingTxt = connectivityDialog.findViewById(R.id.net_connect_checking_txt);
        // Every localized lookup follows this pattern. getIdentifier returns 0 for a missing name
        // and getString then throws, so each "<Lang>_..." key used in this class must exist for
        // any language that passes the check above.
        netConnectCheckingTxt.setText(getResources().getString(getResources().getIdentifier( Lang+"_net_connect_checking_txt", "string", getPackageName())));


        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced at once, so this screen expects a signed-in user before
        // it starts.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        UserProfileRef = FirebaseStorage.getInstance().getReference().child("User Profile Info");
        UsersSettingsRef = FirebaseDatabase.getInstance().getReference().child("UsersSettings");




        userProfileName = findViewById(R.id.setup_sec_full_name);
        userProfileImage = (CircleImageView) findViewById(R.id.setup_sec_profile_image);

        setupSecTxt1 = findViewById(R.id.setup_sec_welcome_txt);
        CountryName = findViewById(R.id.setup_sec_country_name);
        SaveInformationButton= findViewById(R.id.setup_sec_country_name_next);
        loadingBar = new Dialog(this);




        setupSecTxt1.setText(getResources().getString(getResources().getIdentifier( Lang+"_setup_sec_txt1", "string", getPackageName())));
        SaveInformationButton.setText(getResources().getString(getResources().getIdentifier( Lang+"_setup_sec_information_button", "string", getPackageName())));
        CountryName.setHint(getResources().getString(getResources().getIdentifier( Lang+"_setup_country_name", "string", getPackageName())));


        //_______________________________ RETRIEVE PROFILE INFORMATION FROM DATABASE _______________________________


        UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){

                    if (dataSnapshot.hasChild("fullname")) {
                        String fullname = dataSnapshot.child("fullname").getValue().toString();
                        userProfileName.setText(fullname);
                    }
                    if (dataSnapshot.hasChild("profileimage")) {
                        String image = dataSnapshot.child("profileimage").getValue().toString();
                        // The placeholder drawable shows until Picasso has loaded the stored image
                        // URL.
                        Picasso.get().load(image).placeholder(R.drawable.ic_baseline_profile).into(userProfileImage);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        countries = getResources().getStringArray(R.array.countries_array);
        // The adapter only suggests entries. The button still needs an exact match, so if the
        // array holds "Spain", typing "spain" leaves it disabled.
        ArrayAdapter countri = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1, countries);
        CountryName.setAdapter(countri);


        // Arrays.asList wraps the array without copying, giving a fixed-size list for contains()
        // checks.
        countriesList = Arrays.asList(countries);
        CountryName.addTextChangedListener(countryNameTextWatcher);



        SaveInformationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                // The button stays disabled while a flow runs. The branches below call btnEnabled
                // when they hand control back to the form, or leave the screen after a successful
                // save.
                btnDisabled();

                if (countryGPS != null){


                    // The comparison ignores case, so "SPAIN" and "Spain" match. Since countryGPS
                    // is the geocoder's English name, the array entry must be spelled the same
                    // way.
                    if(countryGPS.toUpperCase().equals(Countryname0.toUpperCase())){
                        SavingDetails();


                    }else {

                        hideKeyboard(SetupSecondaryActivity.this);
                        ShowDialog(view);
                    }




                } else{
                    // This tap only obtains countryGPS, and a further tap performs the comparison.
                    GPSPreparation();
                }

            }
        });

    }


    /**
     * The grey and green here are the same colors the text watcher uses for the disabled and
     * enabled states.
     */
    private void btnDisabled(){
        SaveInformationButton.setEnabled(false);
        SaveInformationButton.setTextColor(Color.parseColor("#bfbfbf"));


    }

    private void btnEnabled(){
        SaveInformationButton.setEnabled(true);
        SaveInformationButton.setTextColor(Color.parseColor("#218C19"));


    }


    /**
     * Unverified path, reached from the "do later" choices and from the negative button of the
     * location-services dialog. It stores the typed country without GPS confirmation.
     */
    private void SavingDetails0() {

        hideKeyboard(SetupSecondaryActivity.this);


        // show the connectivity dialog when offline, then save anyway
        if (!isOnline()) {
            connectivityDialog.show();
            connectivityDialog.setCanceledOnTouchOutside(true);
            connectivityDialog.setCancelable(true);
        }
        SaveAccountSetupSecInformation0();

    }

    /**
     * Verified path, reached only after the typed country matched countryGPS.
     */
    private void SavingDetails() {

        hideKeyboard(SetupSecondaryActivity.this);


        // show the connectivity dialog when offline, then save anyway
        if (!isOnline()) {
            connectivityDialog.show();
            connectivityDialog.setCanceledOnTouchOutside(true);
            connectivityDialog.setCancelable(true);
        }
        SaveAccountSetupSecInformation();

    }

    /**
     * Mismatch dialog. "Got it" returns to the form so the user can edit the country, "do later"
     * saves as unverified, and a cancel by back or outside touch re-enables the button.
     */
    private void ShowDialog(View view) {

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.activity_setup_invalid_country_dialog, null);

        final TextView gotItText = dialogView.findViewById(R.id.setup_got_it);
        final TextView doLaterText = dialogView.findViewById(R.id.setup_do_later);

        final TextView setupCountryTitle = dialogView.findViewById(R.id.setup_country_title);
        final TextView setupCountryMessage = dialogView.findViewById(R.id.setup_country_message);
        final TextView setupCountryNb = dialogView.findViewById(R.id.setup_country_nb);




        gotItText.setText(getResources().getString(getResources().getIdentifier( Lang+"_setup_got_it", "string", getPackageName())));
        doLaterText.setText(getResources().getString(getResources().getIdentifier( Lang+"_setup_do_later", "string", getPackageName())));

        setupCountryTitle.setText(getResources().getString(getResources().getIdentifier( Lang+"_setup_country_title", "string", getPackageName())));
        setupCountryMessage.setText(getResources().getString(getResources().getIdentifier( Lang+"_setup_country_message", "string", getPackageName())));
        setupCountryNb.setText(getResources().getString(getResources().getIdentifier( Lang+"_setup_country_nb", "string", getPackageName())));



        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setView(dialogView);

        final AlertDialog alert = builder.create();
        // A transparent window background means only the inflated layout is drawn.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        // The dialog is sized to 80% of the screen width and 45% of its height. For example, a
        // 1080x2340 display gives 864x1053 pixels.
        int wideSizeinPercent = (int) (view.getContext().getResources().getDisplayMetrics().widthPixels*.8);
        int heightSizeinPercent = (int) (view.getContext().getResources().getDisplayMetrics().heightPixels*.45);

        alert.getWindow().setLayout(wideSizeinPercent,heightSizeinPercent);




        gotItText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                alert.dismiss();
                btnEnabled();


            }
        });

        doLaterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                alert.dismiss();
                SavingDetails0();


            }
        });


        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                btnEnabled();
            }
        });
    }


    /**
     * Permissions are requested only when neither fine nor coarse location is held; holding either
     * one goes straight to LaunchGPS. The user's answer arrives in onRequestPermissionsResult
     * under LOCATION_REQUEST_CODE.
     */
    private void GPSPreparation() {

        if(ContextCompat.checkSelfPermission(SetupSecondaryActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED

                && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){

            hideKeyboard(SetupSecondaryActivity.this);

            ActivityCompat.requestPermissions(SetupSecondaryActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
        }else{
            LaunchGPS();


        }
    }
    /**
     * Runs synchronously on the calling thread. If the tracker reports that location is available,
     * it polls for a position and reverse-geocodes it into countryGPS. Otherwise it offers the
     * system location settings or an unverified save.
     */
    private void LaunchGPS() {
        gps = new GPSTracker(SetupSecondaryActivity.this);
        geocoder = new Geocoder(SetupSecondaryActivity.this, Locale.ENGLISH);



        String gotolocationsettings = getResources().getString(getResources().getIdentifier( Lang+"_final_dialog_setup_title", "string", getPackageName()));
        String connectToInternetSu = getResources().getString(getResources().getIdentifier( Lang+"_final_dialog_setup_message", "string", getPackageName()));
        String positivesetup = getResources().getString(getResources().getIdentifier( Lang+"_fail_setup_positive", "string", getPackageName()));
        String cancelpositive = getResources().getString(getResources().getIdentifier( Lang+"_fail_setup_cancel", "string", getPackageName()));









        if (gps.canGetLocation()) {


            // poll the tracker until it reports a position
            for (int i = 0; i < 10000; ++i) {

                // Tracker and geocoder are rebuilt on every pass. The loop leaves only on a break
                // below or after 10000 passes.
                gps = new GPSTracker(SetupSecondaryActivity.this);
                geocoder = new Geocoder(SetupSecondaryActivity.this, Locale.ENGLISH);



                final double latitude = gps.getLatitude();
                final double longitude = gps.getLongitude();

                // Either coordinate being exactly 0.0 counts as no fix, so the loop tries again.
                // If every pass sees 0.0, countryGPS keeps its previous value.
                if (latitude == 0.0 || longitude == 0.0 ) {

                }else{

                    try {


                        // Reverse-geocode the position
                        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        // No address for the position also stops polling, leaving countryGPS
                        // unchanged, so a null value makes the next tap locate again.
                        if (addresses == null || addresses.isEmpty()) break;
                        String state = addresses.get(0).getPostalCode();
                        String cp1 = addresses.get(0).getAdminArea();
                        // Only this value outlives the loop, and it is what the next tap compares
                        // with Countryname0.
                        countryGPS = addresses.get(0).getCountryName();
                        String subLocality = addresses.get(0).getPostalCode();
                        String address = addresses.get(0).getAddressLine(0);








                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            // This call does not save. The button comes back so the next tap runs the comparison,
            // or locates again when no country was found.
            btnEnabled();
        }else{


            // Shown when location is unavailable. The positive button opens the system location
            // settings and re-enables the button so the user can tap again after returning. The
            // negative button saves as unverified, and a cancel re-enables the button.
            final android.app.AlertDialog.Builder alertDialog=new android.app.AlertDialog.Builder(SetupSecondaryActivity.this);
            // Setting Dialog Title
            alertDialog.setTitle(gotolocationsettings);
            // Setting Dialog Message
            alertDialog.setMessage(connectToInternetSu);

            alertDialog.setPositiveButton(positivesetup, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    btnEnabled();
                    dialog.dismiss();
                }



            });


            alertDialog.setNegativeButton(cancelpositive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    dialog.cancel();
                    // cancel() also runs the cancel listener below, so btnEnabled runs just before
                    // the unverified save starts its loading bar.
                    SavingDetails0();


                }


            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    btnEnabled();
                }
            });



            // Showing Alert Message

            alertDialog.show();

        }





    }




    /**
     * Handles the answer to the request made in GPSPreparation; other request codes are only
     * passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST_CODE) {
            // Either the fine or the coarse answer is enough. An empty array, as from
            // an interrupted request, counts as denied.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                LaunchGPS();

            } else {
                btnEnabled();
                // The button is re-enabled first, so the form stays usable however the explanation
                // dialog is closed.
                showLocationPermissionsDialog();
            }
        }

    }


    private void showLocationPermissionsDialog() {
        // The permission result can arrive while the activity is closing, and a dialog then has no
        // window to attach to.
        if (isFinishing()) return;

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.setup_activity_location_country_verification_dialog, null);

        final TextView setupLocationDialogTitle = dialogView.findViewById(R.id.location_country_verification_dialog_title);
        final TextView setupLocationDialogMessage = dialogView.findViewById(R.id.location_country_verification_dialog_message);
        final TextView locationDoItNow = dialogView.findViewById(R.id.location_country_verification_do_it_now);
        final TextView locationDoItLater = dialogView.findViewById(R.id.location_country_verification_do_it_later);



        setupLocationDialogTitle.setText(getResources().getString(getResources().getIdentifier( Lang+"_location_needed_dialog_setup_title", "string", getPackageName())));
        setupLocationDialogMessage.setText(getResources().getString(getResources().getIdentifier( Lang+"_location_needed_dialog_setup_message", "string", getPackageName())));

        locationDoItNow.setText(getResources().getString(getResources().getIdentifier( Lang+"_location_needed_do_it_now", "string", getPackageName())));
        locationDoItLater.setText(getResources().getString(getResources().getIdentifier( Lang+"_location_needed_do_it_later", "string", getPackageName())));


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        // 70% of width and 50% of height. For example, 1080x2340 gives 756x1170 pixels.
        int wideSizeinPercent = (int) (getResources().getDisplayMetrics().widthPixels * .7);
        int heightSizeinPercent = (int) (getResources().getDisplayMetrics().heightPixels * .5);

        alert.getWindow().setLayout(wideSizeinPercent, heightSizeinPercent);

        locationDoItNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Runs the permission check again, which issues a new request while both
                // permissions are still missing.
                GPSPreparation();
            }
        });


        locationDoItLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Declining location here saves the typed country as unverified.
                SavingDetails0();

            }
        });
    }






    /**
     * Both callbacks run the same check. beforeTextChanged sees the text before the edit and
     * onTextChanged the text after it, so the state left behind always reflects the new text.
     */
    private final TextWatcher countryNameTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Here getText() still returns the pre-edit text, and onTextChanged overwrites this
            // result straight away.
            Countryname0 = CountryName.getText().toString().trim();
            SaveInformationButton.setEnabled( !Countryname0.isEmpty() && countriesList.contains(Countryname0) );

            if (Countryname0.isEmpty() || !countriesList.contains(Countryname0)) {
                SaveInformationButton.setTextColor(Color.parseColor("#bfbfbf"));
            } else {
                SaveInformationButton.setTextColor(Color.parseColor("#218C19"));
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Countryname0 = CountryName.getText().toString().trim();
            // Enabled only for a non-empty exact match after trimming. For example, " Spain "
            // becomes "Spain" and matches if the array holds it, while "spain" does not.
            SaveInformationButton.setEnabled( !Countryname0.isEmpty() && countriesList.contains(Countryname0) );

            if (Countryname0.isEmpty() || !countriesList.contains(Countryname0)) {
                SaveInformationButton.setTextColor(Color.parseColor("#bfbfbf"));
            } else {
                SaveInformationButton.setTextColor(Color.parseColor("#218C19"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    /**
     * Runs the system ping once with a two-second deadline and blocks the calling thread until it
     * exits. Exit code 0 means a reply arrived. Any exception, including an interrupted wait,
     * falls through to false.
     */
    public Boolean isOnline() {
        Process p1 = null;
        try {
            p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 -w 2 www.google.com");
            int returnVal = p1.waitFor();
            return (returnVal==0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // destroy also closes the process's streams.
            if (p1 != null) p1.destroy();
        }
        return false;
    }



    /**
     * Writes the typed country to "countrynamenonverified". Only after that write succeeds does it
     * set the first-run flag, write "countryname", and open the main screen. A failed write closes
     * the loading bar and returns to the form.
     */
    private void SaveAccountSetupSecInformation0() {

        String countryname = CountryName.getText().toString().trim();
        TimbreLoadingBarSuccess();



        UsersRef.child(currentUserId).child("countrynamenonverified").setValue(countryname)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            saveFirstTime();


                            // The literal "none" is written without waiting for its result, and
                            // navigation does not depend on it.
                            UsersRef.child(currentUserId).child("countryname").setValue("none");



                            SendUserToMainActivity();



                            loadingBar.dismiss();

                        } else {
                            loadingBar.dismiss();
                            btnEnabled();
                        }
                    }
                });
    }



    private void SaveAccountSetupSecInformation() {

        String countryname = CountryName.getText().toString().trim();
        TimbreLoadingBarSuccess();

        // Clears any value left by an earlier unverified save. The removal is not awaited and does
        // not affect the outcome.
        UsersRef.child(currentUserId).child("countrynamenonverified").removeValue();


        // Only the completion of this write decides between opening the main screen and returning
        // to the form.
        UsersRef.child(currentUserId).child("countryname").setValue(countryname)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            saveFirstTime();


                            loadingBar.dismiss();


                            SendUserToMainActivity();





                        } else {
                            loadingBar.dismiss();
                            btnEnabled();
                        }
                    }
                });
    }


    /**
     * Fills and shows the blocking loading dialog. Both save methods call it before writing and
     * dismiss it in their completion callbacks.
     */
    private void TimbreLoadingBarSuccess() {
        loadingBar.setContentView(R.layout.progress_dialog_for_account);
        TextView setupLoadingBarTitle = loadingBar.findViewById(R.id.google_signin_title);
        TextView setupLoadingBarMessage = loadingBar.findViewById(R.id.google_signin_message);

        ImageView timbrelargelogo = loadingBar.findViewById(R.id.google_signin_logo);


        String setupLoadingTittle = getResources().getString(getResources().getIdentifier( Lang+"_title_setup_loading_bar", "string", getPackageName()));
        String setupLoadingMessage = getResources().getString(getResources().getIdentifier( Lang+"_message_setup_loading_bar", "string", getPackageName()));

        setupLoadingBarTitle.setText(setupLoadingTittle);
        setupLoadingBarMessage.setText(setupLoadingMessage);


        timbrelargelogo.setImageResource(R.drawable.timbreee);






        loadingBar.show();
        // The dialog cannot be cancelled, so the user cannot return to the form mid-write; only
        // the save callbacks close it.
        loadingBar.setCanceledOnTouchOutside(false);
        loadingBar.setCancelable(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition animation.
        overridePendingTransition(0, 0);
        hideKeyboard(SetupSecondaryActivity.this);

    }




    /**
     * Leaving setup with back signs the user out of Firebase, Google and Facebook and returns to
     * login, so no account stays signed in without a country step.
     */
    @Override
    public void onBackPressed() {
        mAuth.signOut();
        GoogleSignInClient mGoogleSignInClient;
        mGoogleSignInClient = GoogleSignIn.getClient(getApplicationContext(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        mGoogleSignInClient.signOut();

        // log out of Facebook
        LoginManager.getInstance().logOut();

        SendUserToLoginActivity();
        super.onBackPressed();
    }



    private void SendUserToLoginActivity() {
        Intent loginIntent = new Intent(SetupSecondaryActivity.this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK makes login the only activity in its task, so back from login
        // cannot return here.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }


    private void SendUserToMainActivity() {
        Intent mainIntent = new Intent(SetupSecondaryActivity.this, MainActivity.class);
        // The addFlags call below adds to these flags. CLEAR_TASK empties the task, so the main
        // screen becomes its root and back cannot reach setup.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }




//___________________________________ Save First Time Boolean _____________




    private boolean saveFirstTime() {
        // Records in the private "RanBefore" preferences file that setup has completed. apply()
        // writes in the background, and the returned false is ignored by both callers.
        SharedPreferences.Editor date = getSharedPreferences("RanBefore", MODE_PRIVATE).edit();
        date.putBoolean("RanBefore", true);
        date.apply();
        return false;
    }



















    /**
     * Static helper called before dialogs and permission requests and from onPause.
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




}
