package com.dralara.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.Compressor;
import com.dralara.android.Utils.LocateUtils;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import syrevex.github.io.ananas.editimage.EditImageActivity;
import syrevex.github.io.ananas.editimage.ImageEditorIntentBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Both gallery and camera launchers are registered in field initializers and the editor launcher
 * in onCreate; registerForActivityResult must be called before the activity reaches STARTED, which
 * both places satisfy.
 */
@SuppressWarnings({"NullableProblems", "deprecation"})

public class SetupActivity extends AppCompatActivity
{
    // Replaced first by the "userEmailAddress" intent extra, then by the email of a linked
    // Facebook or Google account, in that order, so a provider email wins; the final value is
    // saved with the profile and passed to the image editor.
    String userEmailAddress = "@.com";
    private Button setupStart;
    private RelativeLayout setupFirstView;
    private LinearLayout setupSecondView;

    // Language code used as the prefix of every string resource name looked up here, e.g. "fr"
    // selects "fr_setup_start"; onCreate resets it to "en" when the language has no marker
    // resource.
    private String Lang = LocateUtils.getDeviceLanguage();

    private EditText Username, Fullname;
    private AutoCompleteTextView CountryName;
    private TextView nextFullname, backFullname, nextCountryName, backUsername, SaveInformationButton;
    private ImageView usernameInfo;
    // At most one of the three step layouts is VISIBLE at a time; the others are INVISIBLE rather
    // than GONE, so they keep their space and the form does not change size between steps.
    private LinearLayout UsernameLay, FullnameLay, CountryNameLay;
    private ImageButton cameraImageProfileBtn, deleteImageProfileBtn;
    private CircleImageView ProfileImage;

    private String[] countries;
    // A fixed-size list view over the same array, used for the exact, case-sensitive membership
    // test that enables the country next button.
    private List<String> countriesList;

    private FirebaseAuth mAuth;
    private DatabaseReference UsersRef, UsersSettingsRef, DeviceManagerRef, UserRefId;

    // Request code for the storage permission; onRequestPermissionsResult opens the gallery picker
    // when it comes back granted.
    public static final int GALLERY_REQUEST_CODE = 105;
    private static final int RC_SIGN_IN = 1;
    // The image uploaded on save; null means none. It is set from the provider photo, from a
    // picked or captured image after compression, from the editor output or from a crop result,
    // and deleteImageProfile clears it.
    private Uri contentUri;
    private StorageReference UserProfileRef;

    // Absolute path of the empty file created for the camera to write into; createImageFile sets
    // it before the camera starts and resultLauncher2 reads it when the photo comes back.
    String currentPhotoPath;
    // Path of the latest copy made by createCopyAndReturnRealPath, also passed to
    // ImageEditorIntentBuilder with the compressed image's path. The camera result handler returns
    // early while it is non-null.
    private String imagePath = null;
    static final int REQUEST_Image_CAPTURE = 102;
    private Geocoder geocoder;
    private List<Address> addresses;
    // Trimmed text of the country field, refreshed by countryNameTextWatcher on every edit and
    // compared with countryGPS, ignoring case, when next is tapped.
    private String Countryname0;
    // Country name the geocoder returned for the device position, in English because the Geocoder
    // is built with Locale.ENGLISH. Null means not located yet or skipped, which makes
    // countryCheckOut save the typed country as unverified.
    private String countryGPS;
    // The availability check of the last typed username, removed when the text changes again.
    private Query usernameQueryRef;
    private ValueEventListener usernameListener;

    // connectivityDialog is shown when the ping check fails and is dismissed when the save-time
    // username query replies; loadingBar is the non-cancelable progress dialog of the save chain.
    private Dialog loadingBar, connectivityDialog;
    // Epoch milliseconds, stored as accountDate; asking for a UTC calendar does not change this
    // value, only the calendar fields.
    private Long milliseconds;
    private String DST, UTS;

    private int rotationInDegreesForImageURI;

    // uid of the signed-in user; every database and storage path written here is keyed by it.
    String currentUserId;

    private GPSTracker gps;
    // Request code for the fine and coarse location permissions asked together in GPSPreparation.
    public static final int LOCATION_REQUEST_CODE = 106;

    // Value written as profileimage by the first profile write. It starts as the default
    // drawable's toString() and becomes the Google photo URL when that account has one; a later
    // successful upload overwrites the stored value with the download URL.
    String emptyProfileImage0;

    private CallbackManager callbackManager;
    private GoogleSignInClient mGoogleSignInClient;


    // Request code for the camera permission; a grant starts the camera directly from
    // onRequestPermissionsResult.
    public static final int CAMERA_PERM_CODE = 101;

    // Wires the whole screen in this order: language, signed-in user and database paths, views and
    // localized labels, provider prefill, watchers and click handlers, and finally the editor
    // launcher.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // A light status bar makes the system draw dark status icons, for a light screen
        // background.
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        // When no string resource is named after the language code itself, or its text is
        // empty, the language is treated as unsupported and every lookup falls back to the "en"
        // prefix.
        if (getResources().getIdentifier(Lang, "string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getPackageName())))) {
            Lang = "en";
        }

        // Read before the provider loop below, so an email found there replaces this one.
        if(getIntent().hasExtra("userEmailAddress"))
        {
            userEmailAddress = getIntent().getExtras().get("userEmailAddress").toString();
        }

        // Built once and reused by every save attempt; only its text is localized here.
        connectivityDialog = new Dialog(SetupActivity.this);
        connectivityDialog.setContentView(R.layout.progress_dialog_for_no_internet_alert_lang);
        String net_connect_checking_txt = getResources().getString(getResources().getIdentifier(Lang + "_net_connect_checking_txt", "string", getPackageName()));
        TextView Connctchecktxt_internet_Dialog = connectivityDialog.findViewById(R.id.net_connect_checking_txt);
        Connctchecktxt_internet_Dialog.setText(net_connect_checking_txt);

        TextView setupIcon = (TextView) findViewById(R.id.setup_icon);
        SpannableString spannablesetupicon = new SpannableString("Timbre");
        // Colors only the second character, the "i", since the span runs from index 1 to the
        // exclusive end 2; the other letters keep the TextView's color.
        spannablesetupicon.setSpan(new ForegroundColorSpan(0xFF2E7D32), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setupIcon.setText(spannablesetupicon);

        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() returns null when no one is signed in, so a sign-in must have finished
        // before this activity starts.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        // Same path as UsersRef.child(currentUserId); UsersRef itself is kept for the username
        // queries that look across all users.
        UserRefId = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserId);
        // Uploads go under "User Profile Info/Profile Image/<uid>.jpg", so a second upload by the
        // same user replaces the first.
        UserProfileRef = FirebaseStorage.getInstance().getReference().child("User Profile Info");
        UsersSettingsRef = FirebaseDatabase.getInstance().getReference().child("UsersSettings");
        DeviceManagerRef = FirebaseDatabase.getInstance().getReference().child("DeviceManager");

        Username = (EditText) findViewById(R.id.setup_username);
        Fullname = (EditText) findViewById(R.id.setup_full_name);
        CountryName = (AutoCompleteTextView) findViewById(R.id.setup_country_name);
        nextFullname = (TextView) findViewById(R.id.setup_full_name_next);
        backFullname = (TextView) findViewById(R.id.setup_full_name_back);
        nextCountryName = (TextView) findViewById(R.id.setup_country_name_next);
        backUsername = (TextView) findViewById(R.id.setup_usernam_back);
        usernameInfo = (ImageView) findViewById(R.id.username_info_setup);

        UsernameLay = (LinearLayout) findViewById(R.id.setup_username_lay);
        FullnameLay = (LinearLayout) findViewById(R.id.setup_full_name_lay);
        CountryNameLay = (LinearLayout) findViewById(R.id.setup_country_name_lay);

        SaveInformationButton = (TextView) findViewById(R.id.setup_information_button);
        ProfileImage = (CircleImageView) findViewById(R.id.setup_profile_image);

        Drawable myDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_profile, null);
        // Only the drawable's toString() is kept, and that text is what profileimage receives when
        // no provider photo URL replaces it below.
        emptyProfileImage0 = myDrawable.toString();

        cameraImageProfileBtn = (ImageButton) findViewById(R.id.camera_Image_Profile_Btn);
        deleteImageProfileBtn = (ImageButton) findViewById(R.id.delete_Image_Profile_Btn);

        setupStart = (Button) findViewById(R.id.setup_start);
        // Its content view is set later by TimbreLoadingBarSuccess, on each save attempt.
        loadingBar = new Dialog(this);

        // Each label is looked up by name as Lang plus a suffix; getIdentifier returns 0 for a
        // missing name and getString(0) throws, so every suffix used here must exist for each
        // language that passes the check above, and for "en".
        setupStart.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_start", "string", getPackageName())));
        nextCountryName.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_country_name_next", "string", getPackageName())));
        CountryName.setHint(getResources().getString(getResources().getIdentifier(Lang + "_setup_country_name", "string", getPackageName())));
        nextFullname.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_full_name_next", "string", getPackageName())));
        Fullname.setHint(getResources().getString(getResources().getIdentifier(Lang + "_setup_full_name", "string", getPackageName())));
        SaveInformationButton.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_information_button", "string", getPackageName())));
        Username.setHint(getResources().getString(getResources().getIdentifier(Lang + "_setup_username", "string", getPackageName())));

        setupFirstView = (RelativeLayout) findViewById(R.id.setup_first_view);
        setupSecondView = (LinearLayout) findViewById(R.id.setup_second_view);

        setupStart.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Switches from the start view to the form; the country step comes first, so it
                // takes focus and the keyboard is brought up for it.
                setupStart.setVisibility(View.INVISIBLE);
                setupFirstView.setVisibility(View.GONE);
                setupSecondView.setVisibility(View.VISIBLE);

                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current keyboard state, so it opens the keyboard only
                // when it was closed.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                CountryName.requestFocus();
            }
        });

        //Coming back from the image editor: show the form directly instead of the start view.
        if (getIntent().hasExtra("backFromEditImageLib")) {
            setupFirstView.setVisibility(View.GONE);
            setupSecondView.setVisibility(View.VISIBLE);
        }

        countries = getResources().getStringArray(R.array.countries_array);
        // The adapter suggests entries of countries_array as the user types; the same array
        // decides below whether next is enabled.
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1, countries);
        CountryName.setAdapter(adapter);
        countriesList = Arrays.asList(countries);

        UserInfo userInfo = null;
        // Walks every provider linked to the account; when both Facebook and Google are linked,
        // fields that both branches set end with the values of whichever comes later in the list,
        // if it supplies them.
        for (UserInfo profile : mAuth.getCurrentUser().getProviderData())
        {
            if (profile.getProviderId().contains("facebook.com"))
            {
                callbackManager = CallbackManager.Factory.create();

                userInfo = profile;

                if (userInfo != null)
                {
                    Fullname.setText(userInfo.getDisplayName());

                    if (userInfo.getPhotoUrl() != null)
                    {
                        // Adopting the provider photo as contentUri makes it the image passed to
                        // the upload on save unless the user replaces or deletes it.
                        contentUri = userInfo.getPhotoUrl();
                        Picasso.get().load(contentUri).placeholder(R.drawable.ic_baseline_profile).into(ProfileImage);
                    }
                    if (userInfo.getEmail() != null)
                    {
                        userEmailAddress = userInfo.getEmail();
                    }
                }
            }

            if (profile.getProviderId().contains("google.com"))
            {
                GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();

                // Build a GoogleSignInClient with the options specified by googleSignInOptions.
                mGoogleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);

                // Check for existing Google Sign In account, if the user is already signed in
                // the GoogleSignInAccount will be non-null.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

                if (account != null)
                {
                    // Prefills the full name from the Google account's given and family names.
                    Fullname.setText(account.getGivenName() + account.getFamilyName());

                    if (account != null && account.getPhotoUrl() != null)
                    {
                        Uri acct_uri = account.getPhotoUrl();
                        contentUri = acct_uri;
                        // emptyProfileImage0 takes the URL too, so the first profile write already
                        // stores the Google photo URL as profileimage.
                        emptyProfileImage0 = acct_uri.toString();
                    }

                    // When the account has no photo, contentUri keeps whatever an earlier branch
                    // set, or null, and Picasso then shows the placeholder.
                    Picasso.get().load(contentUri).placeholder(R.drawable.ic_baseline_profile).into(ProfileImage);

                    if (account.getEmail() != null)
                    {
                        userEmailAddress = account.getEmail();
                    }
                }
            }
        }

        // Watchers are attached after the prefill, so text set above by setText does not run them;
        // they react only to later edits.
        CountryName.addTextChangedListener(countryNameTextWatcher);

        Fullname.addTextChangedListener(fullNameTextWatcher);

        Username.addTextChangedListener(userNameTextWatcher);

        nextCountryName.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Disables next while the country is checked; the dialog, permission and GPS paths
                // re-enable it, and backFullname does so on return to this step.
                nextDisabled();

                if (countryGPS != null)
                {
                    // With a located country, the typed name must equal it ignoring case, e.g.
                    // typed "france" and located "France" match and advance; any other name opens
                    // the mismatch dialog.
                    if (countryGPS.toUpperCase().equals(Countryname0.toUpperCase()))
                    {
                        CountryNameLay.setVisibility(View.INVISIBLE);
                        FullnameLay.setVisibility(View.VISIBLE);
                        UsernameLay.setVisibility(View.INVISIBLE);
                        Fullname.requestFocus();
                    }
                    else
                    {
                        hideKeyboard(SetupActivity.this);
                        ShowDialog(v);
                    }
                }
                else
                {
                    // No located country yet: the tap starts the permission and GPS path instead
                    // of comparing.
                    GPSPreparation();
                }
            }
        });

        // Moves to the username step; only fullNameTextWatcher gates this button, disabling it
        // while the trimmed full name is empty.
        nextFullname.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                CountryNameLay.setVisibility(View.INVISIBLE);
                FullnameLay.setVisibility(View.INVISIBLE);
                UsernameLay.setVisibility(View.VISIBLE);
                Username.requestFocus();
            }
        });

        backFullname.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Next was left disabled when the country step was passed, so it is re-enabled on
                // the way back.
                nextEnabled();
                CountryNameLay.setVisibility(View.VISIBLE);
                FullnameLay.setVisibility(View.INVISIBLE);
                UsernameLay.setVisibility(View.INVISIBLE);
                Fullname.requestFocus();
            }
        });

        backUsername.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                CountryNameLay.setVisibility(View.INVISIBLE);
                FullnameLay.setVisibility(View.VISIBLE);
                UsernameLay.setVisibility(View.INVISIBLE);
                FullnameLay.requestFocus();
            }
        });

        // The info icon is visible only while the typed name is taken, so tapping it explains why
        // that name cannot be used.
        usernameInfo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String usernameReplace = Username.getText().toString();
                DialogShowUp(usernameReplace);
            }
        });

        deleteImageProfileBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                deleteImageProfile();
            }
        });

        cameraImageProfileBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                hideKeyboard(SetupActivity.this);
                // The camera starts at once when permission is held, otherwise after a grant in
                // onRequestPermissionsResult.
                askCameraPermission();
            }
        });

        ProfileImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                hideKeyboard(SetupActivity.this);
                // The gallery opens at once when storage permission is held, otherwise after a
                // grant in onRequestPermissionsResult.
                askStoragePermission();
            }
        });

        SaveInformationButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                hideKeyboard(SetupActivity.this);

                // isOnline waits for a ping process before the username check starts; when it
                // fails the dialog is shown, the check still runs, and the check's reply closes
                // the dialog.
                if (!isOnline())
                {
                    connectivityDialog.show();
                    connectivityDialog.setCanceledOnTouchOutside(true);
                    connectivityDialog.setCancelable(true);
                }
                userNameVerification();
            }
        });

        // Registers the editor launcher that startEdit hands to the editor, so it must be done in
        // onCreate before any image is picked or taken.
        setupActivityResultLaunchers();
    }

    // Shown when the typed country differs from the located one. Got it returns to the country
    // field with next enabled for another try; do later moves on unverified; cancelling only
    // re-enables next.
    private void ShowDialog(View v)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_setup_invalid_country_dialog, null);

        TextView gotItButton = view.findViewById(R.id.setup_got_it);
        TextView doLaterButton = view.findViewById(R.id.setup_do_later);
        TextView titleCountryNaveVerification = view.findViewById(R.id.setup_country_title);
        TextView messageCountryNaveVerification = view.findViewById(R.id.setup_country_message);
        TextView title2countryNb = view.findViewById(R.id.setup_country_nb);

        gotItButton.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_got_it", "string", getPackageName())));
        doLaterButton.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_do_later", "string", getPackageName())));
        titleCountryNaveVerification.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_country_title", "string", getPackageName())));
        messageCountryNaveVerification.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_country_message", "string", getPackageName())));
        title2countryNb.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_country_nb", "string", getPackageName())));

        AlertDialog.Builder mbuilder = new AlertDialog.Builder(v.getContext());

        mbuilder.setView(view);
        final AlertDialog alertDialog = mbuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//borderless

        alertDialog.show();

        int width = (int) (v.getContext().getResources().getDisplayMetrics().widthPixels * 0.80);
        int height = (int) (v.getContext().getResources().getDisplayMetrics().heightPixels * 0.45);
        // The size is set after show() so the window that was just shown uses it: 80% by 45% of
        // the screen, e.g. 864 by 1080 pixels on a 1080 by 2400 display.
        alertDialog.getWindow().setLayout(width, height);

        gotItButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
                // countryGPS is kept, so the next tap compares the corrected text with the same
                // located country without locating again.
                nextEnabled();
            }
        });

        doLaterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skips verification. The country stays as typed and the flow moves on to the full
                // name. The GPS country is dropped, so the typed one is saved as unverified.
                alertDialog.dismiss();
                countryGPS = null;

                CountryNameLay.setVisibility(View.INVISIBLE);
                FullnameLay.setVisibility(View.VISIBLE);
                UsernameLay.setVisibility(View.INVISIBLE);
                Fullname.requestFocus();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                nextEnabled();
            }
        });
    }

    // Asks for location only when neither fine nor coarse permission is granted; with either one
    // it locates, unless a country is already known. The permission answer continues in
    // onRequestPermissionsResult.
    private void GPSPreparation()
    {
        if (ContextCompat.checkSelfPermission(SetupActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            hideKeyboard(SetupActivity.this);
            ActivityCompat.requestPermissions(SetupActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
        }
        else
        {
            if (countryGPS == null)
            {
                LaunchGPS();
            }
        }
    }

    // Offered after location permission is refused. Do it now asks again through GPSPreparation;
    // do it later moves to the full name with countryGPS still null, so the country is saved
    // unverified.
    private void showLocationPermissionsDialog()
    {
        // Returns early when the activity is finishing, since there is then no live window to
        // attach the dialog to.
        if (SetupActivity.this.isFinishing())
        {
            return;
        }

        View view = LayoutInflater.from(SetupActivity.this).inflate(R.layout.setup_activity_location_country_verification_dialog, null);

        TextView titleDialog = view.findViewById(R.id.location_country_verification_dialog_title);
        TextView messageDialog = view.findViewById(R.id.location_country_verification_dialog_message);
        TextView doItNow = view.findViewById(R.id.location_country_verification_do_it_now);
        TextView doItLater = view.findViewById(R.id.location_country_verification_do_it_later);

        String title = getResources().getString(getResources().getIdentifier(Lang + "_location_needed_dialog_setup_title", "string", getPackageName()));
        String message = getResources().getString(getResources().getIdentifier(Lang + "_location_needed_dialog_setup_message", "string", getPackageName()));
        String textDoItNow = getResources().getString(getResources().getIdentifier(Lang + "_location_needed_do_it_now", "string", getPackageName()));
        String textDoItLater = getResources().getString(getResources().getIdentifier(Lang + "_location_needed_do_it_later", "string", getPackageName()));

        titleDialog.setText(title);
        messageDialog.setText(message);
        doItNow.setText(textDoItNow);
        doItLater.setText(textDoItLater);

        AlertDialog.Builder builder = new AlertDialog.Builder(SetupActivity.this);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//borderless

        alertDialog.show();

        int width = (int) (SetupActivity.this.getResources().getDisplayMetrics().widthPixels * 0.70);
        int height = (int) (SetupActivity.this.getResources().getDisplayMetrics().heightPixels * 0.50);
        // 70% by 50% of the screen, e.g. 756 by 1200 pixels on a 1080 by 2400 display.
        alertDialog.getWindow().setLayout(width, height);

        doItNow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();

                GPSPreparation();
            }
        });

        doItLater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();

                CountryNameLay.setVisibility(View.INVISIBLE);
                FullnameLay.setVisibility(View.VISIBLE);
                UsernameLay.setVisibility(View.INVISIBLE);
                Fullname.requestFocus();
            }
        });
    }

    // Turns the device position into a country name. With location available it reads coordinates
    // from fresh trackers until both are nonzero, reverse-geocodes that one point and keeps only
    // the country; with location off a dialog offers the location settings or moving on
    // unverified.
    private void LaunchGPS()
    {
        gps = new GPSTracker(SetupActivity.this);
        geocoder = new Geocoder(this, Locale.ENGLISH);

        String DialogTitle = getResources().getString(getResources().getIdentifier(Lang + "_final_dialog_setup_title", "string", getPackageName()));
        String DialogMessage = getResources().getString(getResources().getIdentifier(Lang + "_final_dialog_setup_message", "string", getPackageName()));
        String PosButton = getResources().getString(getResources().getIdentifier(Lang + "_fail_setup_positive", "string", getPackageName()));
        String NegButton = getResources().getString(getResources().getIdentifier(Lang + "_fail_setup_cancel", "string", getPackageName()));

        // Checks whether a location can be obtained on this device.
        if (gps.canGetLocation())
        {
            // Each pass builds a new tracker and reads its coordinates; the loop stops on the
            // first pass with both values nonzero, or after 10000 passes without one, leaving
            // countryGPS as it was.
            for (int j = 0; j < 10000; j++)
            {
                gps = new GPSTracker(SetupActivity.this);
                geocoder = new Geocoder(this, Locale.ENGLISH);
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();

                // A coordinate of exactly 0 counts as no fix, so both latitude and longitude must
                // be nonzero.
                if (latitude != 0 && longitude != 0)
                {
                    try
                    {
                        // One result is enough; an empty reply or an IOException ends the attempt
                        // with countryGPS unchanged.
                        List<Address> addresses = geocoder.getFromLocation(latitude, longitude,1);
                        if (addresses == null || addresses.isEmpty())
                        {
                            break;
                        }
                        String zip = addresses.get(0).getPostalCode();
                        String state = addresses.get(0).getAdminArea();
                        // Only the country name from the first address is kept; it is in English
                        // because of the Locale.ENGLISH geocoder.
                        countryGPS = addresses.get(0).getCountryName();
                        String knowName = addresses.get(0).getPostalCode();
                        String countryNamePlace = addresses.get(0).getAddressLine(0);
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            // Re-enables next so the user taps it again to compare the typed country with
            // countryGPS, or to locate again when no country was found.
            nextEnabled();
        }
        else
        {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SetupActivity.this);
            builder.setTitle(DialogTitle);
            builder.setMessage(DialogMessage);
            builder.setPositiveButton(PosButton, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Opens the system location settings; next is re-enabled so that a later tap,
                    // with location on, reaches LaunchGPS again through GPSPreparation.
                    Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(in);
                    nextEnabled();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(NegButton, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // cancel() also runs the cancel listener below, which re-enables next; the
                    // form then moves on with countryGPS still null, so the country is saved
                    // unverified.
                    dialog.cancel();

                    CountryNameLay.setVisibility(View.INVISIBLE);
                    FullnameLay.setVisibility(View.VISIBLE);
                    UsernameLay.setVisibility(View.INVISIBLE);
                    Fullname.requestFocus();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    nextEnabled();
                }
            });

            builder.show();
        }
    }

    // Reports reachability by running one ping with a two-second deadline and treating exit status
    // 0 as online; failing to start or wait for the process counts as offline.
    public Boolean isOnline()
    {
        Process p = null;
        try
        {
            p = Runtime.getRuntime().exec("ping -c 1 -w 2 www.google.com");
            // waitFor blocks the calling thread until the ping process exits.
            int returnVal = p.waitFor();
            boolean reachable = (returnVal == 0);
            return reachable;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // destroy also closes the process's streams.
            if (p != null) p.destroy();
        }
        return false;
    }

    // Builds the message from two localized halves with the username between them in parentheses
    // and bold, parsed as HTML, e.g. part one, then "(<b>sam</b>)", then part two. The dialog
    // cannot be cancelled, so the button is the only way to close it.
    private void DialogShowUp(String usernameReplace)
    {
        String firstPartMessageDoneSetup = getResources().getString(getResources().getIdentifier(Lang + "_message_done_setup_part_one", "string", getPackageName()));
        String secondPartMessageDoneSetup = getResources().getString(getResources().getIdentifier(Lang + "_message_done_setup_part_two", "string", getPackageName()));
        String titleDoneSetup = getResources().getString(getResources().getIdentifier(Lang + "_title_done_setup", "string", getPackageName()));
        String buttonTextDoneSetup = getResources().getString(getResources().getIdentifier(Lang + "_done_setup_positive", "string", getPackageName()));

        String message = firstPartMessageDoneSetup + "(<b>" + usernameReplace + "</b>)" + secondPartMessageDoneSetup;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(titleDoneSetup)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(buttonTextDoneSetup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    // Keeps nextFullname enabled only while the trimmed name is nonempty. beforeTextChanged sees
    // the text before an edit and onTextChanged after it, so the state after each edit comes from
    // onTextChanged: deleting the last letter of "a" first enables, then disables.
    private final TextWatcher fullNameTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            String fullName = Fullname.getText().toString().trim();
            nextFullname.setEnabled(!fullName.isEmpty());
            if(!fullName.isEmpty())
            {
                nextFullname.setTextColor(Color.parseColor("#218C19"));
            }
            else
            {
                nextFullname.setTextColor(Color.parseColor("#bfbfbf"));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String fullName = Fullname.getText().toString().trim();
            nextFullname.setEnabled(!fullName.isEmpty());
            if(!fullName.isEmpty())
            {
                nextFullname.setTextColor(Color.parseColor("#218C19"));
            }
            else
            {
                nextFullname.setTextColor(Color.parseColor("#bfbfbf"));
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    // Next is enabled only when the trimmed text is exactly an entry of countries_array: with
    // "France" in the array, "France " passes after trimming but "france" does not. Countryname0
    // is refreshed in both callbacks, so it always holds the latest text for the comparison with
    // countryGPS.
    private final TextWatcher countryNameTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            Countryname0 = CountryName.getText().toString().trim();
            nextCountryName.setEnabled(!Countryname0.isEmpty() && countriesList.contains(Countryname0));
            if(!Countryname0.isEmpty() && countriesList.contains(Countryname0))
            {
                nextCountryName.setTextColor(Color.parseColor("#218C19"));
            }
            else
            {
                nextCountryName.setTextColor(Color.parseColor("#bfbfbf"));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            Countryname0 = CountryName.getText().toString().trim();
            nextCountryName.setEnabled(!Countryname0.isEmpty() && countriesList.contains(Countryname0));
            if(!Countryname0.isEmpty() && countriesList.contains(Countryname0))
            {
                nextCountryName.setTextColor(Color.parseColor("#218C19"));
            }
            else
            {
                nextCountryName.setTextColor(Color.parseColor("#bfbfbf"));
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    // Every callback reruns the query, so one edit replaces the listener up to three times; the
    // one left after afterTextChanged, which sees the final text, is the one that stays.
    private final TextWatcher userNameTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            String usernameQuery = Username.getText().toString().trim();
            userNamesListPreparation(usernameQuery);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String usernameQuery = Username.getText().toString().trim();
            userNamesListPreparation(usernameQuery);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String usernameQuery = Username.getText().toString().trim();
            userNamesListPreparation(usernameQuery);
        }
    };

    // Changes only the enabled state and color of the country next button, without looking at the
    // typed text; the next edit lets the watcher decide again.
    private void nextDisabled()
    {
        nextCountryName.setEnabled(false);
        nextCountryName.setTextColor(Color.parseColor("#bfbfbf"));
    }

    private void nextEnabled()
    {
        nextCountryName.setEnabled(true);
        nextCountryName.setTextColor(Color.parseColor("#218C19"));
    }

    private void userNamesListPreparation(String usernameQuery)
    {
        // Looks for a user whose "usrname" equals the query exactly. The result drives the save
        // button and the info icon. The check of earlier text is removed first.
        if (usernameListener != null)
        {
            // Removing the old listener first keeps a single live query, so replies for older text
            // cannot flip the save button afterwards.
            usernameQueryRef.removeEventListener(usernameListener);
        }
        // equalTo matches the whole stored value and is case-sensitive, so "Sam" and "sam" count
        // as different names here.
        usernameQueryRef = UsersRef.orderByChild("usrname").equalTo(usernameQuery);
        usernameListener = usernameQueryRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                // An empty name disables save as if it were taken but hides the icon, since there
                // is no name to explain: "" gives save off and icon hidden, a taken "sam" gives
                // save off and icon shown.
                if (snapshot.exists() || (usernameQuery.isEmpty()))
                {
                    usernameInfo.setVisibility(View.VISIBLE);
                    SaveInformationButton.setEnabled(false);
                    SaveInformationButton.setTextColor(Color.parseColor("#bfbfbf"));
                    if(usernameQuery.isEmpty())
                    {
                        usernameInfo.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    usernameInfo.setVisibility(View.INVISIBLE);
                    SaveInformationButton.setEnabled(true);
                    SaveInformationButton.setTextColor(Color.parseColor("#218C19"));
                }
            }

            // A failed or denied query leaves the save button in the state set by the previous
            // reply.
            @Override
            public void onCancelled(@NonNull DatabaseError error)
            {

            }
        });
    }

    // With READ_EXTERNAL_STORAGE granted it opens the picker at once; otherwise it asks, and
    // onRequestPermissionsResult opens the picker on a grant.
    private void askStoragePermission()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permission, GALLERY_REQUEST_CODE);
        }

        else
        {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // setType clears the data Uri given to the constructor, so the picker is chosen by the
            // image MIME type alone.
            galleryIntent.setType("image/*");

            resultLauncher.launch(galleryIntent);
        }
    }

    
    // Opens the image editor on the path of a file Uri, which all callers here pass as compressed
    // copies. If building or starting the editor throws, a toast is shown and the image already
    // shown stays.
    private void startEdit(Uri inImg)
    {
        try
        {
            ImageEditorIntentBuilder builder = new ImageEditorIntentBuilder(this, inImg.getPath(), imagePath);
            Intent i = builder.withAddText()
                    .withPaintFeature()
                    .withFilterFeature()
                    .withRotateFeature()
                    .withCropFeature()
                    .withBrightnessFeature()
                    .withSaturationFeature()
                    .withBeautyFeature()
                    .withStickerFeature()
                    .forcePortrait(true)
                    .setSupportActionBarVisibility(false)
                    .build();

            i.putExtra("sourceactivity", "setupactivity");
            i.putExtra("userEmailAddress", userEmailAddress);

            // The editor's result comes back through editResultLauncher to handleEditorImage.
            EditImageActivity.start(editResultLauncher, i, this);
        }
        catch (Exception e)
        {
            Toast.makeText(this, R.string.not_selected_lib2, Toast.LENGTH_SHORT).show();
            Log.e("Demo App", e.getMessage());
        }
    }

    // Only RESULT_OK reaches handleEditorImage, so a cancelled edit keeps the compressed image
    // already shown and in contentUri.
    private void setupActivityResultLaunchers()
    {
        editResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        handleEditorImage(result.getData());
                    }
                });
    }

    ActivityResultLauncher<Intent> editResultLauncher;

    // Takes the edited file when the editor reports an edit and the untouched source otherwise;
    // the chosen path must be present in the result, since new File(null) throws.
    private void handleEditorImage(Intent Edit_image_intent)
    {
        String newFilePath = Edit_image_intent.getStringExtra("output_path");
        String selectedImgPath = Edit_image_intent.getStringExtra("source_path");
        boolean isImageEdit = Edit_image_intent.getBooleanExtra("is_image_edited", false);

        if (isImageEdit)
        {
            contentUri = Uri.fromFile(new File(newFilePath));
            ProfileImage.setImageURI(contentUri);
        }

        else
        {
            contentUri = Uri.fromFile(new File(selectedImgPath));
            ProfileImage.setImageURI(contentUri);
        }
    }

    // With the permission held the camera starts at once; otherwise onRequestPermissionsResult
    // starts it on a grant.
    private void askCameraPermission()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            String[] permission = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(this, permission, CAMERA_PERM_CODE);
        }
        else
        {
            dispatchTakePictureIntent();
        }
    }

    // Each request code is checked on its own. Camera and gallery each asked for a single
    // permission, so the first result decides; location asked for two.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == CAMERA_PERM_CODE)
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                dispatchTakePictureIntent();
            }
            else
            {
                Toast.makeText(this, getResources().getString(getResources().getIdentifier(Lang + "_setup_camera_permission", "string", getPackageName())), Toast.LENGTH_SHORT).show();
            }
        }

        if(requestCode == GALLERY_REQUEST_CODE)
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");

                resultLauncher.launch(galleryIntent);
            }
            else
            {
                Toast.makeText(this, getResources().getString(getResources().getIdentifier(Lang + "_setup_storage_permission", "string", getPackageName())), Toast.LENGTH_SHORT).show();
            }
        }

        if(requestCode == LOCATION_REQUEST_CODE)
        {
            // Either the fine or the coarse answer, in the order requested in GPSPreparation, is
            // enough.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)))
            {
                LaunchGPS();
            }
            else
            {
                // On refusal next is re-enabled and the dialog offers to ask again or to move on
                // unverified.
                nextEnabled();
                showLocationPermissionsDialog();

            }
        }
    }

    // Gallery result: the picked Uri is copied into the app data directory, because the compressor
    // and editor work on files; the copy is compressed, shown and sent to the editor.
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null)
                    {
                        Intent data = result.getData();

                        // contentUri holds the picked Uri until the compressed copy replaces it;
                        // if a later step throws, the picked Uri is what remains for the upload.
                        contentUri = data.getData();

                        // Returns null on a failed copy; new File(null) then throws and the catch
                        // below ends the handling.
                        imagePath = createCopyAndReturnRealPath(SetupActivity.this, contentUri);
                        try
                        {
                            File gallerCompressed = new File(imagePath);
                            Compressor gallery_decoded_bitmap = Compressor.getDefault(SetupActivity.this);

                            File galleryImage = gallery_decoded_bitmap.compressToFile(gallerCompressed);
                            contentUri = Uri.fromFile(galleryImage);

                            ProfileImage.setImageURI(contentUri);
                            startEdit(contentUri);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
            });

    // Starts the camera only when some app handles ACTION_IMAGE_CAPTURE and a target file could be
    // created; otherwise nothing happens and no message is shown.
    private void dispatchTakePictureIntent()
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null)
        {
            File photoFile = null;
            try
            {
                // Also records currentPhotoPath, which the camera result handler reads.
                photoFile = createImageFile();
            }
            catch (IOException ex)
            {
                // Error occurred while creating the File...
            }

            if (photoFile != null)
            {
                // The authority must match a FileProvider declared for the app with a path
                // covering this file, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, "com.dralara.android.fileprovider", photoFile);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // A camera started with EXTRA_OUTPUT writes to that Uri, and its result carries no
                // image Uri, so the result reads currentPhotoPath. contentUri keeps the earlier
                // photo until this one is taken. imagePath is cleared so that the result of this
                // photo is taken even after an earlier pick or photo.
                imagePath = null;

                resultLauncher2.launch(cameraIntent);
            }
        }
    }

    // Camera result: the full-size photo written to currentPhotoPath is copied, compressed, shown,
    // and opened in the image editor.
    ActivityResultLauncher<Intent> resultLauncher2 = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>()
        {
            @Override
            public void onActivityResult(ActivityResult result)
            {
                if (result.getResultCode() == Activity.RESULT_OK)
                {
                    // dispatchTakePictureIntent clears imagePath before each launch, so a set path
                    // means a copy was already made since then and this result is skipped.
                    if (imagePath != null)
                    {
                        return;
                    }

                    // The copy goes through a file Uri, which the ContentResolver opens as it does
                    // content Uris.
                    imagePath = createCopyAndReturnRealPath(SetupActivity.this, Uri.fromFile(new File(currentPhotoPath)));
                    // A failed copy ends the handling here; the image shown and contentUri stay as
                    // they were.
                    if (imagePath == null)
                    {
                        return;
                    }

                    File cameraCompressed = new File(imagePath);
                    Compressor camera_decoded_bitmap = Compressor.getDefault(SetupActivity.this);

                    File cameraImage = camera_decoded_bitmap.compressToFile(cameraCompressed);
                    contentUri = Uri.fromFile(cameraImage);

                    ProfileImage.setImageURI(contentUri);
                    startEdit(contentUri);
                }
            }
        });

    // Handles the crop screen result, which startCrop launches through UCrop.start and which
    // returns with UCrop.REQUEST_CROP.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null)
        {
            // UCrop.getOutput reads the saved crop file's Uri from the result intent.
            contentUri = UCrop.getOutput(data);

            String timeStamp0 = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            // The file name is only logged; getFileExt derives its extension from the resolver's
            // MIME type for the output Uri.
            String imageFileName0 = "JPEG_" + timeStamp0 + "." +getFileExt(contentUri);
            Log.d("tag", "onActivityResult: Gallery Image Uri:  " + imageFileName0);
            ProfileImage.setImageURI(contentUri);
            TemporarySavingProfileImage();
        }

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null)
        {
            contentUri = UCrop.getOutput(data);
            ProfileImage.setImageURI(contentUri);
        }
    }

    // Copies whatever the Uri points to into the app's private data directory, in a file named by
    // the current time in milliseconds, and returns its absolute path, e.g. "<dataDir>/<millis>".
    // It returns null when there is no resolver, no stream or any IOException; two copies in the
    // same millisecond share a name and the second overwrites the first.
    public static String createCopyAndReturnRealPath(Context context, Uri uri)
    {
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
            return null;

        // Create file path inside app's data dir
        final String filePath = context.getApplicationInfo().dataDir + File.separator + System.currentTimeMillis();
        File file = new File(filePath);
        try (InputStream inputStream = contentResolver.openInputStream(uri))
        {
            if (inputStream == null)
                return null;

            try (OutputStream outputStream = new FileOutputStream(file))
            {
                byte[] buffer = new byte[1024];
                int read;

                // A blocking read into a 1024-byte buffer returns at least one byte or -1 at end
                // of stream, so the > 0 test stops exactly at the end.
                while ((read = inputStream.read(buffer)) > 0)
                {
                    outputStream.write(buffer, 0, read);
                }
            }
        }
        catch (IOException ignore)
        {
            return null;
        }

        return file.getAbsolutePath();
    }

    private void deleteImageProfile()
    {
        // Clearing the Uri first drops the current image before Picasso loads the default
        // drawable.
        ProfileImage.setImageURI(null);
        // No photo is uploaded once it is deleted.
        contentUri = null;
        Picasso.get().load(R.drawable.ic_baseline_profile).placeholder(R.drawable.ic_baseline_profile).into(ProfileImage);
        // TemporarySavingProfileImage shows the delete button again after the next crop.
        deleteImageProfileBtn.setVisibility(View.INVISIBLE);
    }

    // Runs the name check once more at save time, since the live check may be stale; a taken name
    // shows the dialog and disables save, a free one goes on to countryCheckOut. Both fields are
    // read now, before the reply arrives.
    private void userNameVerification()
    {
        final String username = Username.getText().toString().trim();
        final String fullname = Fullname.getText().toString().trim();

        Query usernameVerificationQuery = UsersRef.orderByChild("usrname").equalTo(username);
        usernameVerificationQuery.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                // A reply means the database was reached, so the connectivity dialog, if it was
                // shown, is closed.
                connectivityDialog.dismiss();

                if (snapshot.exists())
                {
                    DialogShowUp(username);
                    SaveInformationButton.setEnabled(false);
                    SaveInformationButton.setTextColor(Color.parseColor("#bfbfbf"));
                }
                else
                {
                    countryCheckOut(username, fullname);
                }
            }

            // On a failed query nothing further happens, and the connectivity dialog stays open if
            // it was shown.
            @Override
            public void onCancelled(@NonNull DatabaseError error)
            {

            }
        });
    }

    // Chooses the write by countryGPS alone: null saves the typed text under
    // countrynamenonverified with "none" as countryname; a located country saves the typed text as
    // countryname.
    private void countryCheckOut(String username, String fullname)
    {
        String countrynameno;

        if (countryGPS == null)
        {
            countrynameno = "none";
            SaveAccountSetupInformation0(username, fullname, CountryName.getText().toString().trim(), countrynameno);
        }

        else
        {
            SaveAccountSetupInformation(username, fullname, CountryName.getText().toString().trim());
        }
    }

    // Writes the profile with updateChildren, which sets only the listed keys and leaves other
    // children of the user node in place. The loading bar goes up before the write and comes down
    // on failure; on success the image upload and the settings write both start.
    private void SaveAccountSetupInformation0(String username, String fullname, String countrynamenonverified, String countryname)
    {
        milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        TimbreLoadingBarSuccess();
        HashMap userMap = new HashMap();

        userMap.put("usrname", username);
        userMap.put("fullname", fullname);
        userMap.put("countryname", countryname);
        userMap.put("countrynamenonverified", countrynamenonverified);
        userMap.put("userEmailAddress", userEmailAddress);
        userMap.put("profileimage", emptyProfileImage0);
        userMap.put("status", "none");
        userMap.put("gender", "none");
        userMap.put("DOB", "none");
        userMap.put("relationship", "none");
        userMap.put("uid", currentUserId);
        userMap.put("accountDate", milliseconds);

        UserRefId.updateChildren(userMap).addOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(@NonNull Task task)
            {
                if (task.isSuccessful())
                {
                    // This call returns once the upload has started, so the image upload and the
                    // settings write run at once and the settings write does not wait for the
                    // image.
                    SavingProfileImageToFirebaseDatabase();
                    SavingSettingsDetails();
                }
                else
                {
                    String message = getResources().getString(getResources().getIdentifier(Lang + "_message_fail_register", "string", getPackageName()));
                    Toast.makeText(SetupActivity.this, message, Toast.LENGTH_SHORT).show();
                    loadingBar.dismiss();
                }
            }
        });
    }

    // Same record as SaveAccountSetupInformation0 but without countrynamenonverified; used when a
    // located country exists, so the typed name is stored as countryname.
    private void SaveAccountSetupInformation(String username, String fullname, String countryname)
    {
        milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        TimbreLoadingBarSuccess();
        HashMap userMap = new HashMap();

        userMap.put("usrname", username);
        userMap.put("fullname", fullname);
        userMap.put("countryname", countryname);
        userMap.put("userEmailAddress", userEmailAddress);
        userMap.put("profileimage", emptyProfileImage0);
        userMap.put("status", "none");
        userMap.put("gender", "none");
        userMap.put("DOB", "none");
        userMap.put("relationship", "none");
        userMap.put("uid", currentUserId);
        userMap.put("accountDate", milliseconds);

        UserRefId.updateChildren(userMap).addOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(@NonNull Task task)
            {
                if (task.isSuccessful())
                {
                    SavingProfileImageToFirebaseDatabase();
                    SavingSettingsDetails();
                }
                else
                {
                    String message = getResources().getString(getResources().getIdentifier(Lang + "_message_fail_register", "string", getPackageName()));
                    Toast.makeText(SetupActivity.this, message, Toast.LENGTH_SHORT).show();
                    loadingBar.dismiss();
                }
            }
        });
    }

    // Stores three notification preferences under UsersSettings/<uid>/notification, each set to
    // "Sound". Its success ends setup: the first-run flag is written, the dialog is closed,
    // MainActivity is started and the device name is recorded without waiting for that write.
    private void SavingSettingsDetails()
    {
        HashMap userdetails = new HashMap();

        userdetails.put("comment", "Sound");
        userdetails.put("following", "Sound");
        userdetails.put("message", "Sound");

        UsersSettingsRef.child(currentUserId).child("notification").updateChildren(userdetails).addOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(@NonNull Task task)
            {
                if (task.isSuccessful())
                {
                    saveFirstTime();
                    loadingBar.dismiss();
                    SendUserToMainActivity();
                    SavingUserDeviceDetails();
                }
                else
                {
                    // On failure the user stays on the form with the profile record already
                    // written.
                    loadingBar.dismiss();
                }
            }
        });
    }

    // Stores the device as manufacturer, model and build display id joined by " - ", under the
    // devicename1St key of the user's DeviceManager node.
    private void SavingUserDeviceDetails()
    {
        String device1_version = Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.DISPLAY;
        DeviceManagerRef.child(currentUserId).child("devicename1St").setValue(device1_version);
    }

    private void TimbreLoadingBarSuccess()
    {
        // The content view is set on every call, so the same Dialog serves a later save attempt
        // too.
        loadingBar.setContentView(R.layout.progress_dialog_for_account);

        String title_google_signin_title = getResources().getString(getResources().getIdentifier(Lang + "_title_setup_loading_bar", "string", getPackageName()));
        String message_google_signin_title = getResources().getString(getResources().getIdentifier(Lang + "_message_setup_loading_bar", "string", getPackageName()));

        TextView google_signin_title = loadingBar.findViewById(R.id.google_signin_title);
        TextView google_signin_message = loadingBar.findViewById(R.id.google_signin_message);
        ImageView google_signin_logo = loadingBar.findViewById(R.id.google_signin_logo);

        google_signin_title.setText(title_google_signin_title);
        google_signin_message.setText(message_google_signin_title);
        google_signin_logo.setImageResource(R.drawable.timbreee);

        // Not cancelable, so the user cannot dismiss it while the writes run. It is dismissed once
        // a write fails or after the settings write succeeds.
        loadingBar.show();
        loadingBar.setCanceledOnTouchOutside(false);
        loadingBar.setCancelable(false);
    }

    // Used after a crop: shows contentUri and reveals the delete button; nothing is uploaded
    // before save.
    private void TemporarySavingProfileImage()
    {
        Picasso.get().load(contentUri).placeholder(R.drawable.ic_baseline_profile).into(ProfileImage);
        deleteImageProfileBtn.setVisibility(View.VISIBLE);
    }

    private void SavingProfileImageToFirebaseDatabase()
    {
        // With no image, because it was deleted or never chosen, the profile keeps the
        // profileimage value written with the record.
        if (contentUri != null)
        {
            Real_User_Profile_Saving();
        }
    }

    // Uploads contentUri as <uid>.jpg, fetches its download URL and writes it over profileimage.
    // Only the final write reports failure to the user; a failed upload or URL fetch has no
    // listener and leaves the earlier profileimage.
    private void Real_User_Profile_Saving()
    {
        final StorageReference filePath = UserProfileRef.child("Profile Image").child(currentUserId + ".jpg");

        filePath.putFile(contentUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                taskSnapshot.getStorage().getDownloadUrl() // fetch the full download link of the image
                        .addOnSuccessListener(new OnSuccessListener<Uri>()
                        {
                            @Override
                            public void onSuccess(Uri uri)
                            {
                                String downoladUrl = uri.toString(); // Getting Uri to String

                                UserRefId.child("profileimage").setValue(downoladUrl)
                                        .addOnCompleteListener(new OnCompleteListener<Void>()
                                        {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task)
                                            {
                                                if (task.isSuccessful())
                                                {
                                                }
                                                else
                                                {
                                                    String message = getResources().getString(getResources().getIdentifier(Lang + "_message_fail_register", "string", getPackageName()));
                                                    Toast.makeText(SetupActivity.this, message, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });
            }
        });
    }

    // Maps the resolver's MIME type to an extension, e.g. "image/jpeg" gives "jpg"; the result is
    // null when no extension is known for the type.
    private String getFileExt(Uri Uri)
    {
        ContentResolver mContentResolver = getContentResolver();
        MimeTypeMap mMimeTypeMap = MimeTypeMap.getSingleton();

        return mMimeTypeMap.getExtensionFromMimeType(mContentResolver.getType(Uri));
    }

    // Creates an empty .jpg in the app's external Pictures directory with a timestamped prefix;
    // createTempFile adds a unique part, so two calls in the same second still get different
    // files.
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();

        return image;
    }

    // Starts UCrop on the Uri, writing to a file named ".jpg" in the cache directory, so each crop
    // overwrites the last; the result returns through onActivityResult with UCrop.REQUEST_CROP.
    private void startCrop(@NonNull Uri uri)
    {
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), ".jpg")));

        uCrop.useSourceImageAspectRatio();
        uCrop.withOptions(getCropOptions());

        uCrop.start(this);
    }

    // JPEG quality 70 on the 0 to 100 scale and free-form cropping with a circular dimmed overlay,
    // matching the round profile view; the bounds animation lasts 2000 ms.
    private UCrop.Options getCropOptions()
    {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(70);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        options.setCircleDimmedLayer(true);
        options.setCropFrameColor(getResources().getColor(R.color.white));

        options.setImageToCropBoundsAnimDuration(2000);
        options.setToolbarWidgetColor(getResources().getColor(R.color.black));
        options.setLogoColor(getResources().getColor(R.color.green2));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setToolbarColor(getResources().getColor(R.color.white));
        options.setToolbarTitle("Image Crop");

        return options;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Turns off the transition animation when leaving this activity, and hides the keyboard so
        // it does not stay open over the next screen.
        overridePendingTransition(0, 0);
        hideKeyboard(this);
    }

    // hideSoftInputFromWindow needs a view's window token; with nothing focused a new View is
    // created so there is always a view to ask.
    public static void hideKeyboard(@NonNull Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null)
        {
            view = new View(activity);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Back from setup signs out fully; fullySignOut ends the process, so super.onBackPressed is
    // never reached.
    @Override
    public void onBackPressed()
    {
        fullySignOut();
        super.onBackPressed();
    }

    // Signs out of Firebase, Google and Facebook, starts LoginActivity and ends the process. The
    // Google client is built here with default options because mGoogleSignInClient is set only for
    // Google users.
    private void fullySignOut()
    {
        mAuth.signOut(); //Any social login

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getApplicationContext(), GoogleSignInOptions.DEFAULT_SIGN_IN);

        mGoogleSignInClient.signOut();

        LoginManager.getInstance().logOut();
        SendUserToLoginActivity();

        System.exit(0); // terminate the process

    }

    private void SendUserToLoginActivity()
    {
        Intent loginIntent = new Intent(SetupActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from login cannot return to
        // this screen.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    private boolean saveFirstTime()
    {
        // Sets RanBefore to true in the "RanBefore" preferences file; apply writes to disk in the
        // background, and the returned false is not read by the caller.
        SharedPreferences settings = getSharedPreferences("RanBefore", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("RanBefore", true);
        editor.apply();

        return false;
    }

    private void SendUserToMainActivity()
    {
        Intent mainIntent = new Intent(SetupActivity.this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK with CLEAR_TASK removes setup from the back stack, so back from MainActivity
        // does not reopen it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    // Sends Crashlytics a log line and a new Throwable recorded as a non-fatal, then sets the
    // current uid as the user id.
    private void CrashReporting()
    {
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable throwable = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(throwable);

        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }
}
