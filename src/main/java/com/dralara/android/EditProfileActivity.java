/*
 * Lets the signed-in user edit their profile record in the Firebase Realtime Database, then copies
 * the new full name, username and image into the many other nodes that embed them. onCreate loads
 * the record once, fills the form, and wires dialogs for date of birth, gender and relationship.
 * Gender and relationship are stored as English labels while the form shows Lang labels. A save
 * runs ConnectivityCheck, whenUsernameFree and countryCheckOut, then one of three
 * Saving/UpdateAccountInfo pairs, depending on whether the country stays unverified, is unchanged,
 * or is newly matched against a geocoded location. After a successful write,
 * PreStoringImageToFirebaseStorage uploads any pending image and starts the Update chain at
 * UpdatePosts, which ends by opening ProfileActivity; a hidden save button with the loading bar
 * shown marks a save in progress.
 */
package com.dralara.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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
 * Implements the bottom sheet listener, so the photo sheet's choices arrive in onButtonClicked.
 * Most state sits in fields shared by the Firebase listeners, dialogs and result launchers. Those
 * callbacks run on the main thread, so the fields are read and written from one thread.
 */
public class EditProfileActivity extends AppCompatActivity implements ExampleBottomSheetDialogForEditProfile.BottomSheetListener
{
    /**
     * REQUEST_Image_CAPTURE also serves as the value stored in requestOnCamera to remember that a
     * capture is waiting for the camera permission. The capture itself is started through
     * resultLauncher4, not with a request code.
     */
    static final int Gallery_Pick = 100;
    static final int REQUEST_Image_CAPTURE = 102;
    static final int REQUEST_VIDEO_CAPTURE = 103;
    /**
     * These three codes tag the ActivityCompat.requestPermissions calls, so
     * onRequestPermissionsResult can tell the camera, gallery and location answers apart; they
     * must stay distinct from each other.
     */
    public static final int CAMERA_PERM_CODE = 101;
    public static final int GALLERY_REQUEST_CODE = 105;
    public static final int LOCATION_REQUEST_CODE = 106;

    /**
     * The expand icon shows or hides countrySwitchingLay, which holds the switch that decides the
     * user's Country setting under UsersSettings.
     */
    private RelativeLayout countrySwitchingLay;
    private SwitchCompat showCountrySwitch;
    private ImageView countryExpandMenu;
    /**
     * Holds 0 when no capture is pending. It is set to REQUEST_Image_CAPTURE only while the camera
     * permission request is open, and reset to 0 once the capture starts after a grant.
     */
    int requestOnCamera = 0;
    /**
     * Registered in setupActivityResultLaunchers and used by startEdit; its results go to
     * handleEditorImage.
     */
    ActivityResultLauncher<Intent>
            editResultLauncher;

    private EditText userName, userStatus, userDOB, userProfileName;
    private TextView userGender, userRelationship;
    private AutoCompleteTextView userCountry;
    private ImageButton editProfileSaveButton;
    private TextView changeProfilePhoto;
    private String gallery_icon, camera_icon;
    /**
     * Mirrors showCountrySwitch as "ON" or "OFF". It starts as "ON", is replaced by the stored
     * setting when that loads, and every UpdateAccountInfo method writes it back.
     */
    private String switchStatus = "ON";
    /**
     * Option lists for the two single-choice dialogs, in the Lang language. A tapped entry is both
     * shown in the form and passed to newGender or newRelationship for translation.
     */
    String[] genderlistItems;
    String[] relationshiplistItems;
    private String currentUserId;
    private String status;
    /**
     * EditProfileUserRef is the user's own record. Each other reference is a root that embeds the
     * user's name or image, and is rewritten by one link of the Update chain.
     */
    private DatabaseReference EditProfileUserRef,UserRef,PostsRef,XPostsRef,ComntPostsMoreRef0, ComntRepliesRef0, XComntPostsMoreRef0, XComntRepliesRef0, FollowRequestRef,
            recentVisitedIDRef, NotificationComntRef,NotificationMessageRef, NotificationFollowingRef, MessageMoreRef, UsersSettingsRef;
    /**
     * Root folder for uploaded images; StoringImageToFirebaseStorage writes under "Profile Image"
     * with the user id as the file name.
     */
    private StorageReference UserProfileRef;
    private FirebaseAuth mAuth;

    private TextView profileNameTxt;
    private TextInputLayout userNameLay,userProfileNameLay, userCountryLay, userDOBLay, userGenderLay, userRelationshipLay, userStatusLay;
    private TextView showCountrySwitchTxt;
    private Button CountryVerifyButton;
    /**
     * Values as first loaded from the record. primaryUsername lets an unchanged name skip the
     * uniqueness query, and primaryCountry equal to "none" marks a country that is not yet
     * verified.
     */
    private String primaryCountry, primaryUsername;

    /**
     * Hold the labels to be saved, not the shown text. They start as the raw stored values, and
     * newGender or newRelationship replace them with "en_" labels when the user picks from a
     * dialog.
     */
    private String myProfileGender, myProfileRelationship;

    private CircleImageView editProfileImage;

    private ProgressBar loadingBarTop;

    /**
     * ProfileImageUpdate is the image value that the Update chain copies everywhere.
     * primaryDownloadUrlImage is the image value from the first load, and emptyProfileImage is the
     * marker written as profileimage when the photo is deleted.
     */
    String emptyProfileImage, ProfileImageUpdate, primaryDownloadUrlImage, downloadUrlImage;

    /**
     * Set by the UpdateAccountInfo methods before the chain starts. The chain's listeners fire
     * later and read these fields, so they copy the names that were just saved.
     */
    String UsernameUpdate, FullnameUpdate;
    /**
     * Stays true until the first profile load has run, so only that load sets
     * primaryDownloadUrlImage.
     */
    boolean IsImplementationOnce = true;

    /**
     * Read only by updateLabel. Nothing in this class changes it, so it holds the moment the
     * activity was created.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Assigned in onCreate after the date-of-birth click listener is installed. That listener
     * reads the field only when a date is requested, by which time it is set.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    /**
     * The country name from the last geocoded position, in English because the Geocoder is built
     * with Locale.ENGLISH. It is null until LaunchGPS gets an address and then persists for later
     * saves in this activity, so countryCheckOut can compare without asking again.
     */
    private String countryGPS;
    private List<Address> addresses;
    private Geocoder geocoder;
    private GPSTracker gps;

    /**
     * Absolute path of the file the camera writes into, set by createImageFile just before the
     * capture intent is launched.
     */
    String currentPhotoPath;
    /**
     * The image waiting to be uploaded on the next save, or null for none. Crop, camera, gallery
     * and editor results set it, the delete choice clears it, and PreStoringImageToFirebaseStorage
     * reads it.
     */
    private Uri contentUri;
    /**
     * Path of the private copy made by createCopyAndReturnRealPath, which startEdit also passes to
     * the editor.
     */
    private String imagePath= null;

    /**
     * Starts as the device language. onCreate replaces it with "en" when the matching resource is
     * missing or empty.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    /**
     * Registered while the activity is constructed, which meets the rule that launchers are
     * registered before the activity starts. Its callback only logs whether the permission was
     * granted.
     */
    private ActivityResultLauncher<String> mPermissionResult = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>()
            {
                @SuppressLint("LongLogTag")
                @Override
                public void onActivityResult(Boolean result)
                {
                    if (result)
                    {
                        Log.e(MyApplication.TAG, "onActivityResult: PERMISSION GRANTED");
                    }
                    else
                    {
                        Log.e(MyApplication.TAG, "onActivityResult: PERMISSION DENIED");
                    }
                }
            });

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // LIGHT_STATUS_BAR asks the system to draw dark status-bar icons, suited to a light
        // background behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Lang names a string resource. If that resource is missing or empty, Lang becomes "en" and every
        // later lookup uses "en_" keys. Keys are Lang plus a suffix: Lang "en" with "_profileName"
        // looks up "en_profileName".
        int Langtest = this.getResources().getIdentifier(Lang, "string", this.getPackageName());
        String stringTest = Langtest == 0 ? "" : this.getResources().getString(Langtest);

        if (TextUtils.isEmpty(stringTest))
        {
            Lang = "en";
        }


        // getCurrentUser returns null when nobody is signed in, so this activity requires a
        // signed-in user or getUid throws.
        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        // All the roots below come from the same default database. Only EditProfileUserRef is
        // narrowed to a single record; the others are searched with queries during the Update
        // chain.
        EditProfileUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserId);
        UserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        ComntPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        ComntRepliesRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain");
        UserProfileRef = FirebaseStorage.getInstance().getReference().child("User Profile Info");

        FollowRequestRef = FirebaseDatabase.getInstance().getReference().child("YFollowRequests");
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");
        NotificationFollowingRef = FirebaseDatabase.getInstance().getReference().child("NotificationFollowing");
        MessageMoreRef = FirebaseDatabase.getInstance().getReference().child("MessagesMore");
        recentVisitedIDRef = FirebaseDatabase.getInstance().getReference().child("UsersRecentVisitedID");

        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        XComntPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");
        XComntRepliesRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain");


        UsersSettingsRef = FirebaseDatabase.getInstance().getReference().child("UsersSettings");


        // findViewById casts must match the view types in activity_edit_profile, or a
        // ClassCastException is thrown here at startup.
        profileNameTxt = findViewById(R.id.profileName);
        userName = (EditText) findViewById(R.id.edit_profile_username);
        userNameLay = (TextInputLayout) findViewById(R.id.edit_profile_username_lay);
        userProfileName = (EditText) findViewById(R.id.edit_profile_full_name);
        userProfileNameLay = (TextInputLayout) findViewById(R.id.edit_profile_full_name_lay);
        userCountry = (AutoCompleteTextView) findViewById(R.id.edit_profile_country_name);
        userCountryLay = (TextInputLayout) findViewById(R.id.edit_profile_country_name_lay);
        userDOB = (EditText) findViewById(R.id.edit_profile_dob);
        userDOBLay = (TextInputLayout) findViewById(R.id.edit_profile_dob_lay);
        userGender = (TextView) findViewById(R.id.edit_profile_gender);
        userGenderLay = (TextInputLayout) findViewById(R.id.edit_profile_gender_lay);
        userRelationship = (TextView) findViewById(R.id.edit_profile_relationship);
        userRelationshipLay = (TextInputLayout) findViewById(R.id.edit_profile_relationship_lay);
        userStatus = (EditText) findViewById(R.id.edit_profile_status);
        userStatusLay = (TextInputLayout) findViewById(R.id.edit_profile_status_lay);
        changeProfilePhoto = (TextView) findViewById(R.id.change_profile_photo);

        countryExpandMenu = (ImageView) findViewById(R.id.edit_profile_country_expand);
        countrySwitchingLay = (RelativeLayout) findViewById(R.id.edit_profile_country_switch_lay);
        showCountrySwitchTxt = (TextView) findViewById(R.id.edit_profile_country_switch_txt);
        showCountrySwitch = (SwitchCompat) findViewById(R.id.edit_profile_country_switch);
        CountryVerifyButton = (Button) findViewById(R.id.edit_profile_country_verify_button);

        // Every text from here on is looked up by name as Lang plus a suffix. getIdentifier
        // returns 0 for a missing name, and getString(0) throws Resources.NotFoundException, so
        // each such key must exist for every value Lang can take.
        profileNameTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_profileName",
                "string", this.getPackageName())));
        changeProfilePhoto.setText(getResources().getString(getResources().getIdentifier(Lang + "_change_profile_photo",
                "string", this.getPackageName())));

        showCountrySwitchTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_country_switch_txt",
                "string", this.getPackageName())));
        CountryVerifyButton.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_country_verify_button_txt",
                "string", this.getPackageName())));

        userNameLay.setHint(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_username_lay",
                "string", this.getPackageName())));
        userProfileNameLay.setHint(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_full_name_lay",
                "string", this.getPackageName())));
        userCountryLay.setHint(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_country_name_lay",
                "string", this.getPackageName())));
        userDOBLay.setHint(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_dob_lay",
                "string", this.getPackageName())));
        userGenderLay.setHelperText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_gender_lay",
                "string", this.getPackageName())));
        userRelationshipLay.setHelperText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_relationship_lay",
                "string", this.getPackageName())));
        userStatusLay.setHint(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_status_lay",
                "string", this.getPackageName())));

        editProfileSaveButton = (ImageButton) findViewById(R.id.edit_profile_save_changes_button);

        editProfileImage  = (CircleImageView) findViewById(R.id.edit_profile_image);
        Drawable profileIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_profile, null);
        // Drawable.toString gives the object's default text, so this value is only a marker
        // string. It is kept for comparison with ProfileImageUpdate and is written as profileimage
        // when the photo is deleted.
        emptyProfileImage = profileIcon.toString();

        loadingBarTop = (ProgressBar) findViewById(R.id.edit_profile_top_loading_circular_bar);



        //auto complete country name
        String[] countries = getResources().getStringArray(R.array.countries_array);
        // Suggestions come from countries_array. The save paths later require the typed country to
        // equal one of these entries exactly, including letter case.
        ArrayAdapter<String> myCountries = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countries);
        userCountry.setAdapter(myCountries);


        // Each tap on the arrow flips the switch row between GONE and VISIBLE.
        countryExpandMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (countrySwitchingLay.getVisibility() == View.GONE)
                {
                    countrySwitchingLay.setVisibility(View.VISIBLE);
                }
                else
                {
                    countrySwitchingLay.setVisibility(View.GONE);
                }

            }
        });

        // Only switchStatus changes here; nothing reaches the database until a save runs.
        showCountrySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (showCountrySwitch.isChecked())
                {
                    switchStatus = "ON";
                }
                else
                {
                    switchStatus = "OFF";
                }
            }
        });

        // Loads the stored switch once. A missing node, or a value other than "ON" or "OFF",
        // leaves both the switch and switchStatus at their defaults.
        UsersSettingsRef.child(currentUserId).child("myItems").child("Country").addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                if (snapshot.exists())
                {
                    // exists() was checked just above, so getValue is not null at this point.
                    String switchValue = snapshot.getValue().toString();
                    if (switchValue.equals("ON"))
                    {
                        showCountrySwitch.setChecked(true);
                        switchStatus = "ON";
                    }
                    else if (switchValue.equals("OFF"))
                    {
                        showCountrySwitch.setChecked(false);
                        switchStatus = "OFF";
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error)
            {
            }
        });

        // Offers two choices: pick a new date, or delete it. Deleting writes the text "none",
        // which is then saved as DOB like any other text.
        userDOB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                String calendarTitle = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_calendar_title",
                        "string", getPackageName()));
                String NewDate = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_calendar_New_date",
                        "string", getPackageName()));
                String DeleteDate = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_calendar_Delete_date",
                        "string", getPackageName()));

                // items and icons are paired by index, so the icon at position 0 belongs to
                // NewDate.
                final String[] items = {NewDate, DeleteDate};
                Integer[] icons = {R.drawable.ic_baseline_date, R.drawable.ic_baseline_delete};
                ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(view.getContext(), items, icons);
                ContextThemeWrapper ctw = new ContextThemeWrapper(view.getContext(), android.R.style.Widget_Toolbar_Button_Navigation);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                builder.setTitle(calendarTitle);
                builder.setAdapter(adapter,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                // Choices are matched by their text, so NewDate and DeleteDate
                                // must differ for the delete branch to be reachable.
                                if (items[which].equals(NewDate))
                                {
                                    // The picker opens on today's date, not on the date currently
                                    // in the field.
                                    Calendar cal = Calendar.getInstance();
                                    int year = cal.get(Calendar.YEAR);
                                    int month = cal.get(Calendar.MONTH);
                                    int day = cal.get(Calendar.DAY_OF_MONTH);

                                    DatePickerDialog dialog = new DatePickerDialog(EditProfileActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                                            mDateSetListener, year, month, day);
                                    // The extra millisecond keeps the current moment selectable,
                                    // while every later date stays blocked.
                                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1);
                                    // A transparent window background lets only the Holo dialog
                                    // theme's own frame show.
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.show();
                                }
                                else if (items[which].equals(DeleteDate))
                                {
                                    // This literal matches the "none" that the saves use for an
                                    // empty status.
                                    userDOB.setText("none");
                                }
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // DatePicker months start at 0, so the month is shifted up by one before padding. For
        // example, day 5 with month index 2 becomes "05/03/" followed by the year, giving the
        // dd/MM/yyyy form.
        mDateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day)
            {
                month = month+1;
                String dayS = day+"", monthS = month+"";
                // Only values below 10 get a leading zero, so each of the day and month parts is
                // always two digits.
                if(day < 10)
                {
                    dayS = "0"+day;
                }

                if(month < 10)
                {
                    monthS = "0"+month;
                }

                String date = dayS + "/" + monthS + "/" + year;
                userDOB.setText(date);
            }
        };


        //Gender Select setup
        String gender = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_gender_list_title",
                "string", this.getPackageName()));

        // The array is found by name, and getStringArray throws when getIdentifier returns 0, so
        // each Lang needs this array as well.
        genderlistItems = getResources().getStringArray(getResources().getIdentifier(Lang + "_gender_item_list_SingleChoiceDialog",
                "array", this.getPackageName()));

        // The dialog starts with no item checked (-1). A tap updates myProfileGender, shows the
        // tapped text, and closes the dialog.
        userGender.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(gender);
                builder.setSingleChoiceItems(genderlistItems, -1, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // newGender runs first, so the label to be saved and the shown text change
                        // together.
                        newGender(genderlistItems[which]);
                        userGender.setText(genderlistItems[which]);
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        //Relationship Select setup
        String relationship = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_relationship_list_title",
                "string", this.getPackageName()));

        // The relationship dialog follows the same rules as the gender dialog above, using its own
        // array and title.
        relationshiplistItems = getResources().getStringArray(getResources().getIdentifier(Lang + "_relationship_item_list_SingleChoiceDialog",
                "array", this.getPackageName()));

        // A tap stores the English label through newRelationship, then shows the tapped text.
        userRelationship.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(relationship);
                builder.setSingleChoiceItems(relationshiplistItems, -1, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        newRelationship(relationshiplistItems[which]);
                        userRelationship.setText(relationshiplistItems[which]);
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // Fills the form once from the user's record. Each child read below must exist, because
        // getValue returns null for a missing child and toString on it throws.
        // countrynamenonverified is read only when countryname is "none".
        EditProfileUserRef.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    // Kept so that whenUsernameFree can skip the uniqueness query when the
                    // username is left unchanged.
                    primaryUsername = dataSnapshot.child("usrname").getValue().toString();
                    //gender and relationship lists to show language based on phone
                    String [] split_Female_Array = getResources().getStringArray(R.array.gender_female);
                    String [] split_Male_Array = getResources().getStringArray(R.array.gender_male);
                    String [] split_single_Array = getResources().getStringArray(R.array.relationship_single);
                    String [] split_friend_Array = getResources().getStringArray(R.array.relationship_friend);
                    String [] split_partner_Array = getResources().getStringArray(R.array.relationship_partner);
                    String [] split_married_Array = getResources().getStringArray(R.array.relationship_married);
                    String [] split_other_Array3 = getResources().getStringArray(R.array.gender_relationship_other);
                    String [] split_other_Array4 = getResources().getStringArray(R.array.gender_relationship_Prefer_not_to_say);

                    // Each array lists one option's label in every language, so membership
                    // identifies the option whichever language it was stored in. The if chains
                    // below then show the Lang label for that option.
                    List<String> split_Female_List = Arrays.asList(split_Female_Array);
                    List<String> split_Male_List = Arrays.asList(split_Male_Array);
                    List<String> split_single_List = Arrays.asList(split_single_Array);
                    List<String> split_friend_List = Arrays.asList(split_friend_Array);
                    List<String> split_partner_List = Arrays.asList(split_partner_Array);
                    List<String> split_married_List = Arrays.asList(split_married_Array);
                    List<String> split_other_List_3 = Arrays.asList(split_other_Array3);
                    List<String> split_other_List_4 = Arrays.asList(split_other_Array4);

                    // profileimage may hold a download URL or the emptyProfileImage marker written
                    // by a delete; Picasso is handed either.
                    String myProfileImage = dataSnapshot.child("profileimage").getValue().toString();
                    String myProfileUsrname = dataSnapshot.child("usrname").getValue().toString();
                    String myProfileFullname = dataSnapshot.child("fullname").getValue().toString();

                    String myProfileStatus = dataSnapshot.child("status").getValue().toString();
                    String myProfileBirthday = dataSnapshot.child("DOB").getValue().toString();
                    String myProfileCountry = dataSnapshot.child("countryname").getValue().toString();

                    // The raw stored values are kept, so a save that never touches the two dialogs
                    // writes them back unchanged.
                    myProfileGender = dataSnapshot.child("gender").getValue().toString();
                    myProfileRelationship = dataSnapshot.child("relationship").getValue().toString();

                    // primaryDownloadUrlImage is what PreStoringImageToFirebaseStorage falls back
                    // to when a save brings no new image.
                    if (IsImplementationOnce)
                    {
                        primaryDownloadUrlImage = myProfileImage;
                        IsImplementationOnce=false;
                    }


                    // Picasso loads asynchronously and shows the default profile icon while the
                    // image is loading.
                    Picasso.get().load(myProfileImage).placeholder(R.drawable.ic_baseline_profile).into(editProfileImage);

                    userName.setText(myProfileUsrname);
                    userProfileName.setText(myProfileFullname);
                    userStatus.setText(myProfileStatus);
                    userDOB.setText(myProfileBirthday);

                    // A save compares the country field with this value to pick the verified,
                    // unverified or new-check path.
                    primaryCountry = myProfileCountry;
                    // "none" marks an unverified country. The unverified name is shown instead,
                    // and the verify button appears so the user can confirm it by location.
                    if (myProfileCountry.equals("none"))
                    {
                        String myProfileNonverifiedCountry = dataSnapshot.child("countrynamenonverified").getValue().toString();
                        userCountry.setText(myProfileNonverifiedCountry);

                        // This is the only place the verify button is made visible; otherwise it
                        // keeps its layout default.
                        CountryVerifyButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        userCountry.setText(myProfileCountry);
                    }

                    //Change Gender to selected language
                    if (split_Female_List.contains(myProfileGender))
                    {
                        // For example, a stored gender found in gender_female shows the string
                        // named Lang + "_edit_profile_gender_female". The else-if chain is tried
                        // in order, and the first array that contains the value decides.
                        userGender.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_gender_female",
                                "string", getPackageName())));
                    }

                    else if (split_Male_List.contains(myProfileGender))
                    {
                        userGender.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_gender_male",
                                "string", getPackageName())));
                    }

                    else if (split_other_List_3.contains(myProfileGender))
                    {
                        userGender.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_gender_relationship_others",
                                "string", getPackageName())));
                    }
                    else if (split_other_List_4.contains(myProfileGender))
                    {
                        userGender.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_gender_relationship_prefer_not_to_say",
                                "string", getPackageName())));
                    }

                    else
                    {
                        // A value found in no array shows the Lang "none" label, while
                        // myProfileGender still holds the raw stored value.
                        userGender.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_none",
                                "string", getPackageName())));
                    }

                    //Change Relationship to selected language
                    if (split_single_List.contains(myProfileRelationship))
                    {
                        // Relationship uses the same lookup, with four specific arrays before the
                        // two shared "other" and "prefer not to say" arrays.
                        userRelationship.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_relationship_single",
                                "string", getPackageName())));
                    }
                    else if (split_friend_List.contains(myProfileRelationship))
                    {
                        userRelationship.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_relationship_friend",
                                "string", getPackageName())));
                    }
                    else if (split_partner_List.contains(myProfileRelationship))
                    {
                        userRelationship.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_relationship_partner",
                                "string", getPackageName())));
                    }
                    else if (split_married_List.contains(myProfileRelationship))
                    {
                        userRelationship.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_relationship_married",
                                "string", getPackageName())));
                    }

                    else if (split_other_List_3.contains(myProfileRelationship))
                    {
                        userRelationship.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_gender_relationship_others",
                                "string", getPackageName())));
                    }

                    else if (split_other_List_4.contains(myProfileRelationship))
                    {
                        userRelationship.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_gender_relationship_prefer_not_to_say",
                                "string", getPackageName())));
                    }

                    else
                    {
                        // As with gender, an unknown stored relationship shows the "none" label,
                        // but the raw value is what a save writes back.
                        userRelationship.setText(getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_none",
                                "string", getPackageName())));
                    }

                }
            }

            // A cancelled read leaves the form at its layout defaults, and primaryUsername and
            // primaryCountry stay null.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {

            }
        });

        // Confirms an unverified country without using the save button. After the username check,
        // GPSPreparation leads through LaunchGPS to FinalCountryCheck, which saves through
        // SavingEditProfileNewlyVerified when the names match.
        CountryVerifyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A changed username must still be free before the GPS path saves it.
                whenUsernameFree(userName.getText().toString().trim(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GPSPreparation();
                    }
                });
            }
        });


        ImageView backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the activity without saving; edits made in the form are dropped.
                finish();
            }
        });

        // Every save starts with ConnectivityCheck.
        editProfileSaveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ConnectivityCheck();
            }
        });


        // The sheet's choice comes back through onButtonClicked, which this activity implements as
        // its BottomSheetListener.
        changeProfilePhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ExampleBottomSheetDialogForEditProfile bottomSheet = new ExampleBottomSheetDialogForEditProfile();
                bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");

            }
        });

        // registerForActivityResult must run before the activity reaches STARTED, or it throws
        // IllegalStateException; calling it at the end of onCreate meets that.
        setupActivityResultLaunchers();
    }


    /**
     * Maps a shown gender in any language back to an English label in myProfileGender. It finds
     * which option array contains the text, then reads the matching "en_" string. For example,
     * text listed in gender_male stores the text of en_edit_profile_gender_male. For onCreate's
     * reverse lookup to work, each array must also contain the English label it maps to.
     */
    private void newGender(String gender)
    {
        //gender list translation to english to be saved in firebase
        String [] split_Female_Array = getResources().getStringArray(R.array.gender_female);
        String [] split_Male_Array = getResources().getStringArray(R.array.gender_male);

        String [] split_other_Array3 = getResources().getStringArray(R.array.gender_relationship_other);
        String [] split_other_Array4 = getResources().getStringArray(R.array.gender_relationship_Prefer_not_to_say);

        List<String> split_Female_List = Arrays.asList(split_Female_Array);
        List<String> split_Male_List = Arrays.asList(split_Male_Array);
        List<String> split_other_List_3 = Arrays.asList(split_other_Array3);
        List<String> split_other_List_4 = Arrays.asList(split_other_Array4);

        // The arrays are tested in a fixed order, so a word that appears in two arrays resolves to
        // the earlier option.
        if (split_Female_List.contains(gender))
        {
            myProfileGender = getResources().getString(getResources().getIdentifier("en_edit_profile_gender_female", "string", getPackageName()));
        }

        else if (split_Male_List.contains(gender))
        {
            myProfileGender= getResources().getString(getResources().getIdentifier("en_edit_profile_gender_male", "string", getPackageName()));
        }

        else if (split_other_List_3.contains(gender))
        {
            myProfileGender = getResources().getString(getResources().getIdentifier("en_edit_profile_gender_relationship_others", "string", getPackageName()));
        }
        else if (split_other_List_4.contains(gender))
        {
            myProfileGender = getResources().getString(getResources().getIdentifier("en_edit_profile_gender_relationship_prefer_not_to_say", "string", getPackageName()));
        }

        else
        {
            myProfileGender = getResources().getString(getResources().getIdentifier("en_edit_profile_none", "string", getPackageName()));
        }


    }


    /**
     * The relationship counterpart of newGender. Text found in none of the six arrays stores the
     * English "none" label.
     */
    private void newRelationship(String relationship)
    {
        //relationship list translation to english to be saved in firebase (from selected language)
        String [] split_single_Array = getResources().getStringArray(R.array.relationship_single);
        String [] split_friend_Array = getResources().getStringArray(R.array.relationship_friend);
        String [] split_partner_Array = getResources().getStringArray(R.array.relationship_partner);
        String [] split_married_Array = getResources().getStringArray(R.array.relationship_married);

        String [] split_other_Array3 = getResources().getStringArray(R.array.gender_relationship_other);
        String [] split_other_Array4 = getResources().getStringArray(R.array.gender_relationship_Prefer_not_to_say);

        List<String> split_single_List = Arrays.asList(split_single_Array);
        List<String> split_friend_List = Arrays.asList(split_friend_Array);
        List<String> split_partner_List = Arrays.asList(split_partner_Array);
        List<String> split_married_List = Arrays.asList(split_married_Array);
        List<String> split_other_List_3 = Arrays.asList(split_other_Array3);
        List<String> split_other_List_4 = Arrays.asList(split_other_Array4);

        // The order matters as in newGender: the first array containing the text decides which
        // English label is stored.
        if (split_single_List.contains(relationship))
        {
            myProfileRelationship = getResources().getString(getResources().getIdentifier("en_edit_profile_relationship_single", "string", getPackageName()));
        }
        else if (split_friend_List.contains(relationship))
        {
            myProfileRelationship = getResources().getString(getResources().getIdentifier("en_edit_profile_relationship_friend", "string", getPackageName()));
        }
        else if (split_partner_List.contains(relationship))
        {
            myProfileRelationship = getResources().getString(getResources().getIdentifier("en_edit_profile_relationship_partner", "string", getPackageName()));
        }
        else if (split_married_List.contains(relationship))
        {
            myProfileRelationship = getResources().getString(getResources().getIdentifier("en_edit_profile_relationship_married", "string", getPackageName()));
        }

        else if (split_other_List_3.contains(relationship))
        {
            myProfileRelationship = getResources().getString(getResources().getIdentifier("en_edit_profile_gender_relationship_others", "string", getPackageName()));
        }

        else if (split_other_List_4.contains(relationship))
        {
            myProfileRelationship = getResources().getString(getResources().getIdentifier("en_edit_profile_gender_relationship_prefer_not_to_say", "string", getPackageName()));
        }

        else
        {
            myProfileRelationship = getResources().getString(getResources().getIdentifier("en_edit_profile_none", "string", getPackageName()));
        }
    }


    /**
     * Starts a capture at once when the camera permission is held. Otherwise it records the
     * pending capture and asks; onRequestPermissionsResult starts the capture on a grant.
     */
    private void askCameraPermission()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // Set before the request, because onRequestPermissionsResult reads it to know a
            // capture is waiting.
            requestOnCamera = REQUEST_Image_CAPTURE;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_CODE);
            return;
        }
        else
        {
            dispatchTakePictureIntent();
        }
    }


    /**
     * Gives the camera app a FileProvider URI to write the full-size photo into. Nothing starts
     * when no app handles ACTION_IMAGE_CAPTURE or when the file cannot be created.
     */
    private void dispatchTakePictureIntent()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no installed app can take the picture, and launching
        // anyway would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null)
        {
            File photoFile = null;
            // An IOException leaves photoFile null, so the capture is skipped without any message
            // to the user.
            try
            {
                photoFile = createImageFile();
            }
            catch (IOException ex)
            {
            }


            if(photoFile!=null)
            {
                // The authority must equal the FileProvider authority declared in the manifest, or
                // getUriForFile throws IllegalArgumentException. The result callback reads the
                // photo from currentPhotoPath, so contentUri keeps the earlier photo until this one
                // is taken.
                Uri imageUri = FileProvider.getUriForFile(this, "com.dralara.android.fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                resultLauncher4.launch(intent);
            }
        }
    }

    /**
     * Creates an empty file in the app's own pictures folder and records its path. The name is
     * JPEG_, then a yyyyMMdd_HHmmss stamp, then digits chosen by createTempFile, then .jpg. The
     * English locale keeps the stamp in ASCII digits.
     */
    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // If getExternalFilesDir returns null, createTempFile falls back to the default temporary
        // directory.
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        currentPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Receives results started the old way, which UCrop.start uses with its own request code. Only
     * a successful crop that carries data is acted on.
     */
    @SuppressLint("LongLogTag")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The crop output replaces any pending image and is previewed in place of the current one.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null)
        {
            contentUri = UCrop.getOutput(data);

            // fileName is built only for the debug log line; getFileExt may return null, which
            // then appears in the log as "null".
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            String fileName = "JPEG_" + timeStamp + "."+ getFileExt(contentUri);
            Log.d("tag", "onActivityResult: Gallery Image Uri:  " +fileName);

            editProfileImage.setImageURI(contentUri);
        }

        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null)
        {
            contentUri = UCrop.getOutput(data);
            editProfileImage.setImageURI(contentUri);
        }
    }

    /**
     * Copies the content behind uri into a new file in the app's data directory and returns that
     * file's path. The file is named by the current epoch milliseconds. A null resolver, a null
     * input stream or an IOException returns null. The copy gives later steps a plain file path
     * even when uri is a content URI.
     */
    public static String createCopyAndReturnRealPath(
            @NonNull Context context, @NonNull Uri uri)
    {
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
            return null;

        // Epoch milliseconds do not depend on the time zone, so the UTC calendar only supplies the
        // current instant.
        String filePath = context.getApplicationInfo().dataDir + File.separator
                + Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        File file = new File(filePath);
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            if (inputStream == null)
                return null;
            try (OutputStream outputStream = new FileOutputStream(file)) {
                // Copies 1024-byte chunks until read returns -1 at the end of the stream; both
                // streams are closed by try-with-resources.
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0)
                    outputStream.write(buf, 0, len);
            }
        } catch (IOException ignore) {
            return null;
        }
        // Reached only after a full copy, so a non-null result always names a complete file.
        return file.getAbsolutePath();
    }


    /**
     * Starts UCrop on uri and sends the result to onActivityResult under UCrop.REQUEST_CROP.
     */
    @SuppressLint("LongLogTag")
    private void startCrop(@NonNull Uri uri)
    {
        // The output is always the cache file named ".jpg", so each crop overwrites the previous
        // one.
        String destinationFileName = ".jpg";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        // The crop frame starts at the source image's aspect ratio; the free-style option still
        // lets the user reshape it.
        uCrop.useSourceImageAspectRatio();
        uCrop.withOptions(getCropOptions());
        uCrop.start(EditProfileActivity.this);
    }


    /**
     * Builds the crop screen's settings. Quality 70 applies to the compressed output. Free-style
     * crop lets the frame be resized, and the circle dimmed layer shows a round overlay while the
     * saved image stays rectangular.
     */
    private UCrop.Options getCropOptions()
    {
        UCrop.Options options = new UCrop.Options();
        // Compression quality runs from 0 to 100, so 70 trades some detail for a smaller file.
        options.setCompressionQuality(70);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        options.setCircleDimmedLayer(true);
        options.setCropFrameColor(getResources().getColor(R.color.white));
        // 2000 ms is the length of the animation that moves the image back inside the crop bounds.
        options.setImageToCropBoundsAnimDuration(2000);
        options.setToolbarWidgetColor(getResources().getColor(R.color.black));
        options.setLogoColor(getResources().getColor(R.color.green2));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setToolbarColor(getResources().getColor(R.color.white));
        options.setToolbarTitle("Image Crop");
        return options;
    }


    /**
     * Returns the extension for the URI's MIME type, for example "jpg" for "image/jpeg". It
     * returns null when the resolver reports no type or the type is not known to MimeTypeMap.
     */
    private String getFileExt(Uri contentUri)
    {
        ContentResolver contentResolver = getContentResolver();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(contentUri));
    }


    /**
     * Writes myCalendar in US MM/dd/yy form. Day 5 of month 3 in a year ending in 90 reads
     * "03/05/90", a different order from the dd/MM/yyyy text the date listener writes.
     */
    private void updateLabel()
    {
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        userDOB.setText(sdf.format(myCalendar.getTime()));
    }


    /**
     * First stage of a save. It needs a successful ping and a non-empty trimmed username. Only
     * after whenUsernameFree passes does it hide the save button, show the loading bar and
     * continue to countryCheckOut.
     */
    private void ConnectivityCheck()
    {
        // isOnline waits for a ping process on the calling thread, here the main thread, for up to
        // its two-second deadline.
        if (!isOnline())
        {
            String offlineToast = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_offline_toast",
                    "string", this.getPackageName()));
            Toast.makeText(EditProfileActivity.this, offlineToast, Toast.LENGTH_SHORT).show();
        }
        else
        {
            String username;
            username = userName.getText().toString().trim();

            String emptyUsernameToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_user",
                    "string", this.getPackageName()));

            // An empty name is stopped here, before any query, so whenUsernameFree never searches
            // for an empty string.
            if (TextUtils.isEmpty(username))
            {
                Toast.makeText(EditProfileActivity.this, emptyUsernameToast, Toast.LENGTH_SHORT).show();
            }

            else
            {
                // The busy state starts only inside the callback, so a taken name or a failed
                // query leaves the save button usable.
                whenUsernameFree(username, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        editProfileSaveButton.setVisibility(View.INVISIBLE);
                        loadingBarTop.setVisibility(View.VISIBLE);

                        countryCheckOut();
                    }
                });
            }
        }
    }

    /**
     * Runs onFree at once when the username is unchanged, else only when no user has that exact
     * "usrname". A taken name shows DialogShowUp instead; the save button was not hidden at that
     * point, so nothing needs restoring.
     */
    private void whenUsernameFree(final String username, final Runnable onFree)
    {
        if (username.equals(primaryUsername))
        {
            onFree.run();
            return;
        }
        UserRef.orderByChild("usrname").equalTo(username).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    DialogShowUp(username);
                }
                else
                {
                    onFree.run();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Picks the save path from primaryCountry and countryGPS. For an unverified country ("none"),
     * it saves unverified when no location country was found in this activity, and otherwise
     * compares through FinalCountryCheck. For a verified country, an unchanged name saves as
     * verified and a changed name needs a new location check.
     */
    private void countryCheckOut()
    {
        String countryName;
        countryName = userCountry.getText().toString().trim();

        // primaryCountry is set by the profile load, so a save before that load finishes would
        // find it null.
        if (primaryCountry.equals("none"))
        {
            if (countryGPS==null)
            {
                SavingEditProfileUnverified();
            }
            else
            {
                FinalCountryCheck();
            }
        }
        else
        {
            // The comparison is exact and case-sensitive, so retyping the same name in different
            // case still goes through the location check.
            if (countryName.equals(primaryCountry))
            {
                SavingEditProfileVerified();
            }
            else
            {
                GPSPreparation();
            }
        }
    }


    /**
     * Tells the user the chosen username is already taken. The dialog cannot be cancelled, so only
     * its button closes it, and the save button stays visible because it was never hidden.
     */
    private void DialogShowUp(String username)
    {
        String part1 = getResources().getString(getResources().getIdentifier(Lang + "_message_done_setup_part_one",
                "string", this.getPackageName()));
        String part2 = getResources().getString(getResources().getIdentifier(Lang + "_message_done_setup_part_two",
                "string", this.getPackageName()));
        String dialogTitle = getResources().getString(getResources().getIdentifier(Lang + "_title_done_setup",
                "string", this.getPackageName()));
        String dialogPositive = getResources().getString(getResources().getIdentifier(Lang + "_done_setup_positive",
                "string", this.getPackageName()));

        // The message is HTML: part1, then the name in bold inside brackets, then part2.
        String fullpart = part1+"(<b>"+username+"</b>)"+part2;

        // Html.fromHtml turns the bold tags into styled text for setMessage.
        AlertDialog.Builder dialog = new AlertDialog.Builder(EditProfileActivity.this)
                .setTitle(dialogTitle)
                .setMessage(Html.fromHtml(fullpart))
                .setCancelable(false)
                .setPositiveButton(dialogPositive, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }


    /**
     * Runs LaunchGPS when either the fine or the coarse location permission is held. Only when
     * both are missing does it request both; the answer arrives in onRequestPermissionsResult
     * under LOCATION_REQUEST_CODE.
     */
    private void GPSPreparation()
    {
        // The && means a single granted permission is enough to skip the request.
        if (ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)
        {
            // hide soft keyboard when alert Dialog appears
            hideKeyboard(EditProfileActivity.this);

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_REQUEST_CODE);
        }
        else
        {
            //When permission is granted, call method
            LaunchGPS();
        }
    }


    /**
     * Explains why location is needed. "Do it now" calls GPSPreparation again, which repeats the
     * permission request. "Do it later" dismisses the dialog and restores the save button.
     */
    private void showLocationPermissionsDialog()
    {
        // This dialog is shown from a permission result, and nothing is shown once the activity is
        // already finishing.
        if (isFinishing())
        {
            return;
        }

        // Inflating with a null parent means the layout's root layout parameters are ignored, so
        // the size is set explicitly below.
        View viewLocationCheckDialog = LayoutInflater.from(this).inflate(R.layout.setup_activity_location_country_verification_dialog, null);

        TextView setupLocationTitle = (TextView) viewLocationCheckDialog.findViewById(R.id.location_country_verification_dialog_title);
        TextView setupLocationDialogMsg = (TextView) viewLocationCheckDialog.findViewById(R.id.location_country_verification_dialog_message);
        TextView doItNowTxt = (TextView) viewLocationCheckDialog.findViewById(R.id.location_country_verification_do_it_now);
        TextView doLaterTxt = (TextView) viewLocationCheckDialog.findViewById(R.id.location_country_verification_do_it_later);

        setupLocationTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_location_needed_dialog_setup_title", "string", getPackageName())));
        setupLocationDialogMsg.setText(getResources().getString(getResources().getIdentifier(Lang + "_location_needed_dialog_setup_message", "string", getPackageName())));
        doItNowTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_location_needed_do_it_now", "string", getPackageName())));
        doLaterTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_location_needed_do_it_later", "string", getPackageName())));

        final AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.setView(viewLocationCheckDialog);
        final AlertDialog alert = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancellable, so one of the two texts must be tapped to leave; both are wired below.
        alert.setCancelable(false);
        alert.show();

        // Example: on a 1080 x 2400 pixel screen the dialog becomes 756 x 1200, since the int cast
        // drops any fraction.
        int width = (int) (getResources().getDisplayMetrics().widthPixels* .7);// set width to 70% of current window
        int height = (int) (getResources().getDisplayMetrics().heightPixels* 0.5);// set height to 50% of current window
        alert.getWindow().setLayout(width, height); //set layout and apply the width and height set

        doItNowTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();

                GPSPreparation();
            }
        });

        doLaterTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();
                editProfileSaveButton.setVisibility(View.VISIBLE);
                loadingBarTop.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Gets a position and geocodes it into an English country name in countryGPS, then calls
     * FinalCountryCheck. When location cannot be obtained, it offers the system location settings
     * instead. If no country is found, the save button comes back so the user can try again.
     */
    private void LaunchGPS()
    {
        gps = new GPSTracker(EditProfileActivity.this);
        // Locale.ENGLISH makes the geocoder report names in English, so countryGPS is compared as
        // an English name.
        geocoder = new Geocoder(this, Locale.ENGLISH);

        String gpsTitle = getResources().getString(getResources().getIdentifier(Lang + "_final_dialog_edit_profile_title",
                "string", this.getPackageName()));
        String gpsMessage = getResources().getString(getResources().getIdentifier(Lang + "_final_dialog_edit_profile_message",
                "string", this.getPackageName()));
        String gpsPositive = getResources().getString(getResources().getIdentifier(Lang + "_fail_edit_profile_positive",
                "string", this.getPackageName()));
        String gpsCancel = getResources().getString(getResources().getIdentifier(Lang + "_fail_edit_profile_cancel",
                "string", this.getPackageName()));

        // check if GPS enabled
        if(gps.canGetLocation())
        {
            // Makes up to 10000 tries, each with a new tracker, until one gives both coordinates
            // non-zero. The loop also stops at the first empty geocoder result or IOException, and
            // all of it runs on the calling thread.
            boolean countryChecked = false;
            for(int i=0; i<10000; i++)
            {
                // A new tracker and geocoder are built on every pass, so each pass reads the
                // tracker's position afresh.
                gps = new GPSTracker(EditProfileActivity.this);
                geocoder = new Geocoder(this, Locale.ENGLISH);

                final double latitude = gps.getLatitude();
                final double longitude = gps.getLongitude();

                // A reading of exactly 0 in either coordinate is treated as no position yet, and
                // the loop moves on to the next try.
                if (latitude !=0D&&longitude !=0D)
                {
                    try
                    {
                        String state, ZipCode, countryCodegps, Area;

                        // Asks for at most one address. getFromLocation may return null or an
                        // empty list, and both end the search just below.
                        List<Address> mAddresses = geocoder.getFromLocation(latitude, longitude, 1);
                        if (mAddresses == null || mAddresses.isEmpty())
                        {
                            break;
                        }
                        // Of the values taken from the address, only countryGPS is used
                        // afterwards.
                        ZipCode = mAddresses.get(0).getPostalCode();
                        state = mAddresses.get(0).getAdminArea();

                        countryGPS = mAddresses.get(0).getCountryName();
                        countryCodegps = mAddresses.get(0).getPostalCode();
                        Area = mAddresses.get(0).getAddressLine(0);

                        String countryName = userCountry.getText().toString();
                        countryChecked = true;
                        // FinalCountryCheck runs once and the loop ends, so countryChecked keeps
                        // the save button hidden while that check continues.
                        FinalCountryCheck();
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            // Without a country check the save button comes back so the user can try again.
            if (!countryChecked)
            {
                editProfileSaveButton.setVisibility(View.VISIBLE);
                loadingBarTop.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EditProfileActivity.this);
            // Every way out of this dialog restores the save button: the settings button, the
            // cancel button, or a back press. The settings button also opens the system location
            // settings, after which the user has to save again.
            builder.setTitle(gpsTitle);
            builder.setMessage(gpsMessage);
            builder.setPositiveButton(gpsPositive, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();

                    editProfileSaveButton.setVisibility(View.VISIBLE);
                    loadingBarTop.setVisibility(View.INVISIBLE);
                }
            });
            builder.setNegativeButton(gpsCancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            editProfileSaveButton.setVisibility(View.VISIBLE);
                            loadingBarTop.setVisibility(View.INVISIBLE);
                        }
                    });

            // Back or an outside touch cancels the dialog without either button, so this listener
            // restores the save button in that case too.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    editProfileSaveButton.setVisibility(View.VISIBLE);
                    loadingBarTop.setVisibility(View.INVISIBLE);
                }
            });

            builder.show();
        }
    }


    /**
     * Requires countryGPS to be non-null, which both callers ensure. Both names are upper-cased
     * before comparing, so names that differ only in letter case match and lead to
     * SavingEditProfileNewlyVerified. A mismatch hides the keyboard and shows ShowDialog.
     */
    private void FinalCountryCheck()
    {
        //matching the country name chosen by the user against the country name found by GPS
        String countryName = userCountry.getText().toString().trim();

        // The typed name is trimmed, so surrounding spaces do not affect the match.
        if (countryGPS.toUpperCase().equals(countryName.toUpperCase()))
        {
            SavingEditProfileNewlyVerified();
        }
        else
        {
            hideKeyboard(EditProfileActivity.this);
            ShowDialog();
        }
    }


    /**
     * Explains that the typed country does not match the located one. Only gotIt has a listener,
     * and it closes the dialog and restores the save button.
     */
    private void ShowDialog()
    {
        View settingsDialogView = LayoutInflater.from(this).inflate(R.layout.activity_setup_invalid_country_dialog, null);

        TextView gotIt = (TextView) settingsDialogView.findViewById(R.id.setup_got_it);
        TextView doLater = (TextView) settingsDialogView.findViewById(R.id.setup_do_later);
        TextView settingsDialogTitle = (TextView) settingsDialogView.findViewById(R.id.setup_country_title);
        TextView settingsDialogMsg = (TextView) settingsDialogView.findViewById(R.id.setup_country_message);
        TextView settingsDialogMsgnb = (TextView) settingsDialogView.findViewById(R.id.setup_country_nb);

        gotIt.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_got_it", "string", getPackageName())));
        settingsDialogTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_country_title", "string", getPackageName())));
        settingsDialogMsg.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_country_message", "string", getPackageName())));
        settingsDialogMsgnb.setText(getResources().getString(getResources().getIdentifier(Lang + "_setup_country_nb", "string", getPackageName())));

        final AlertDialog.Builder setupCountrySettingsBuilder = new AlertDialog.Builder(EditProfileActivity.this);
        setupCountrySettingsBuilder.setView(settingsDialogView);
        final AlertDialog alert2 = setupCountrySettingsBuilder.create();
        alert2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelling off, back and outside touches do not close the dialog.
        alert2.setCancelable(false);
        alert2.show();

        int width = (int) (getResources().getDisplayMetrics().widthPixels* .7);// set width to 70% of current window
        // Example: on a screen 2400 pixels tall, 45% gives a dialog height of 1080.
        int height = (int) (getResources().getDisplayMetrics().heightPixels* 0.45);// set height to 45% of current window
        alert2.getWindow().setLayout(width, height); //set layout and apply the width and height set

        // The profile stays as it was in the database; the form keeps the mismatched country until
        // the user edits it.
        gotIt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert2.dismiss();
                editProfileSaveButton.setVisibility(View.VISIBLE);
                loadingBarTop.setVisibility(View.INVISIBLE);

            }
        });
    }


    /**
     * Validates the form for a profile whose country stays unverified: the country is saved as
     * "none", and the typed name goes to countrynamenonverified. Checks run in order: username,
     * full name, then the country must be in countries_array. Each failure restores the save
     * button and shows a toast, and an empty status becomes "none".
     */
    private void SavingEditProfileUnverified()
    {
        hideKeyboard(EditProfileActivity.this);

        String username, fullname, nonverifiedCountry, verifiedCountry, dob, gender, relationship;
        username = userName.getText().toString().trim();
        fullname = userProfileName.getText().toString().trim();
        verifiedCountry = "none";
        // Not trimmed, so the list check below needs the exact entry text, including any spaces.
        nonverifiedCountry = userCountry.getText().toString();

        String [] countries = getResources().getStringArray(R.array.countries_array);
        List<String> countriesList = Arrays.asList(countries);

        // The date of birth is not validated; whatever text the field holds, including "none", is
        // saved.
        dob = userDOB.getText().toString();

        // These are the English labels kept by newGender and newRelationship, or the raw stored
        // values if no dialog was used.
        gender = myProfileGender;
        relationship = myProfileRelationship;

        status = userStatus.getText().toString().trim();

        String emptyUsernameToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_user",
                "string", this.getPackageName()));

        String emptyFullnameToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_full_name",
                "string", this.getPackageName()));

        String emptyCountryToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_country",
                "string", this.getPackageName()));

        String CountryInListToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_country_in_list",
                "string", this.getPackageName()));


        if (TextUtils.isEmpty(username))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, emptyUsernameToast, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(fullname))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, emptyFullnameToast, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(verifiedCountry))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, emptyCountryToast, Toast.LENGTH_SHORT).show();
        }
        else if (!countriesList.contains(nonverifiedCountry))
        {
            // The list test uses String.equals, so case and spacing must match an entry exactly.
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, CountryInListToast, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(status))
        {
            // Writing "none" into the field as well keeps the form showing what is saved.
            userStatus.setText("none");
            status = userStatus.getText().toString().trim();

            UpdateAccountInfoUnverified(username,fullname, verifiedCountry, nonverifiedCountry, dob, gender, relationship, status);
        }
        else
        {
            UpdateAccountInfoUnverified(username,fullname, verifiedCountry, nonverifiedCountry, dob, gender, relationship, status);
        }
    }


    /**
     * Writes the eight profile keys with updateChildren, which replaces only these children of the
     * record and leaves the rest, such as profileimage. On success the image step and the Update
     * chain follow; on failure the save button returns with a toast.
     */
    private void UpdateAccountInfoUnverified(String username, String fullname, String verifiedCountry, String nonverifiedCountry, String dob, String gender,
                                             String relationship, String status)
    {
        // Set before the write starts, because the chain's listeners run later and read these
        // fields.
        UsernameUpdate = username;
        FullnameUpdate = fullname;

        // A raw HashMap is what updateChildren takes here; each key is a child name under the
        // user's record.
        HashMap usermap = new HashMap();
        usermap.put("usrname", username);
        usermap.put("fullname", fullname);
        usermap.put("countryname", verifiedCountry);
        usermap.put("countrynamenonverified", nonverifiedCountry);
        usermap.put("DOB", dob);
        usermap.put("gender", gender);
        usermap.put("relationship", relationship);
        usermap.put("status", status);


        // The completion listener runs on the main thread, so it can touch the views directly.
        EditProfileUserRef.updateChildren(usermap).addOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(@NonNull Task task)
            {
                if (task.isSuccessful())
                {
                    PreStoringImageToFirebaseStorage();
                }
                else
                {
                    String failosting = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_fail_posting",
                            "string", EditProfileActivity.this.getPackageName()));

                    Toast.makeText(EditProfileActivity.this, failosting, Toast.LENGTH_SHORT).show();
                    editProfileSaveButton.setVisibility(View.VISIBLE);
                    loadingBarTop.setVisibility(View.INVISIBLE);
                }
            }
        });

       // The Country setting is written right after the update starts, whatever its outcome; the
       // class only ever sets switchStatus to "ON" or "OFF".
       if(switchStatus.equals("ON"))
       {
           UsersSettingsRef.child(currentUserId).child("myItems").child("Country").setValue("ON");
       }
       else if(switchStatus.equals("OFF"))
       {
           UsersSettingsRef.child(currentUserId).child("myItems").child("Country").setValue("OFF");
       }
    }


    /**
     * Runs the same checks for a country that is already verified and unchanged. Here the country
     * itself must be non-empty and listed in countries_array, and it is saved as countryname.
     */
    private void SavingEditProfileVerified()
    {
        hideKeyboard(EditProfileActivity.this);

        String username, fullname, countryName, dob, gender, relationship;
        username = userName.getText().toString().trim();
        fullname = userProfileName.getText().toString().trim();

        String [] countries = getResources().getStringArray(R.array.countries_array);
        List<String> countriesList = Arrays.asList(countries);
        // Not trimmed, unlike the text countryCheckOut compared with primaryCountry, so a trailing
        // space fails the list check.
        countryName = userCountry.getText().toString();
        dob = userDOB.getText().toString();

        gender = myProfileGender;
        relationship = myProfileRelationship;

        status = userStatus.getText().toString().trim();

        String emptyUsernameToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_user",
                "string", this.getPackageName()));

        String emptyFullnameToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_full_name",
                "string", this.getPackageName()));

        String emptyCountryToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_country",
                "string", this.getPackageName()));

        String CountryInListToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_country_in_list",
                "string", this.getPackageName()));


        if (TextUtils.isEmpty(username))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, emptyUsernameToast, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(fullname))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, emptyFullnameToast, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(countryName))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, emptyCountryToast, Toast.LENGTH_SHORT).show();
        }
        else if (!countriesList.contains(countryName))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, CountryInListToast, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(status))
        {
            userStatus.setText("none");
            status = userStatus.getText().toString().trim();

            UpdateAccountInfoVerified(username, fullname, countryName, dob, gender, relationship, status);
        }
        else
        {
            UpdateAccountInfoVerified(username,fullname, countryName, dob, gender, relationship, status);
        }
    }


    /**
     * Writes seven keys. countrynamenonverified is not among them, so whatever the record holds
     * there stays as it is.
     */
    private void UpdateAccountInfoVerified(String username, String fullname, String countryName, String dob, String gender,
                                           String relationship, String status)
    {
        UsernameUpdate = username;
        FullnameUpdate = fullname;

        // Apart from countryname carrying the real name, the map matches the unverified path minus
        // countrynamenonverified.
        HashMap usermap = new HashMap();
        usermap.put("usrname", username);
        usermap.put("fullname", fullname);
        usermap.put("countryname", countryName);
        usermap.put("DOB", dob);
        usermap.put("gender", gender);
        usermap.put("relationship", relationship);
        usermap.put("status", status);


        EditProfileUserRef.updateChildren(usermap).addOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(@NonNull Task task)
            {
                if (task.isSuccessful())
                {
                    PreStoringImageToFirebaseStorage();
                }
                else
                {
                    String failosting = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_fail_posting",
                            "string", EditProfileActivity.this.getPackageName()));

                    Toast.makeText(EditProfileActivity.this, failosting, Toast.LENGTH_SHORT).show();
                    editProfileSaveButton.setVisibility(View.VISIBLE);
                    loadingBarTop.setVisibility(View.INVISIBLE);
                }
            }
        });

        if(switchStatus.equals("ON"))
        {
            UsersSettingsRef.child(currentUserId).child("myItems").child("Country").setValue("ON");
        }
        else if(switchStatus.equals("OFF"))
        {
            UsersSettingsRef.child(currentUserId).child("myItems").child("Country").setValue("OFF");
        }
    }


    /**
     * Reached after the location matched the typed country. It uses the trimmed country text and
     * validates like the other paths, then removes countrynamenonverified before writing the
     * verified name.
     */
    private void SavingEditProfileNewlyVerified()
    {
        hideKeyboard(EditProfileActivity.this);

        String username, fullname, countryName, dob, gender, relationship;
        username = userName.getText().toString().trim();
        fullname = userProfileName.getText().toString().trim();

        String [] countries = getResources().getStringArray(R.array.countries_array);
        List<String> countriesList = Arrays.asList(countries);
        // Trimmed here, matching the trimmed text FinalCountryCheck compared with countryGPS.
        countryName = userCountry.getText().toString().trim();
        dob = userDOB.getText().toString();

        gender = myProfileGender;
        relationship = myProfileRelationship;

        status = userStatus.getText().toString().trim();

        String emptyUsernameToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_user",
                "string", this.getPackageName()));

        String emptyFullnameToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_full_name",
                "string", this.getPackageName()));

        String emptyCountryToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_country",
                "string", this.getPackageName()));

        String CountryInListToast = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_profile_toast_country_in_list",
                "string", this.getPackageName()));


        if (TextUtils.isEmpty(username))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, emptyUsernameToast, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(fullname))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, emptyFullnameToast, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(countryName))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, emptyCountryToast, Toast.LENGTH_SHORT).show();
        }
        else if (!countriesList.contains(countryName))
        {
            editProfileSaveButton.setVisibility(View.VISIBLE);
            loadingBarTop.setVisibility(View.INVISIBLE);

            Toast.makeText(EditProfileActivity.this, CountryInListToast, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(status))
        {
            userStatus.setText("none");
            status = userStatus.getText().toString().trim();

            // removeValue is not awaited; it and the following update are separate writes to the
            // same record.
            EditProfileUserRef.child("countrynamenonverified").removeValue();
            UpdateAccountInfoNewlyVerified(username, fullname, countryName, dob, gender, relationship, status);
        }
        else
        {
            EditProfileUserRef.child("countrynamenonverified").removeValue();
            UpdateAccountInfoNewlyVerified(username,fullname, countryName, dob, gender, relationship, status);
        }
    }


    /**
     * Writes the verified country into countryname, replacing the "none" that marked it
     * unverified.
     */
    private void UpdateAccountInfoNewlyVerified(String username, String fullname, String countryName, String dob, String gender,
                                                String relationship, String status)
    {
        UsernameUpdate = username;
        FullnameUpdate = fullname;

        HashMap usermap = new HashMap();
        usermap.put("usrname", username);
        usermap.put("fullname", fullname);
        usermap.put("countryname", countryName);
        usermap.put("DOB", dob);
        usermap.put("gender", gender);
        usermap.put("relationship", relationship);
        usermap.put("status", status);


        // As on the other paths, success goes on to the image step, so the image is handled only
        // after the profile keys are stored.
        EditProfileUserRef.updateChildren(usermap).addOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(@NonNull Task task)
            {
                if (task.isSuccessful())
                {
                    PreStoringImageToFirebaseStorage();
                }
                else
                {
                    String failosting = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_fail_posting",
                            "string", EditProfileActivity.this.getPackageName()));

                    Toast.makeText(EditProfileActivity.this, failosting, Toast.LENGTH_SHORT).show();
                    editProfileSaveButton.setVisibility(View.VISIBLE);
                    loadingBarTop.setVisibility(View.INVISIBLE);
                }
            }
        });

        if(switchStatus.equals("ON"))
        {
            UsersSettingsRef.child(currentUserId).child("myItems").child("Country").setValue("ON");
        }
        else if(switchStatus.equals("OFF"))
        {
            UsersSettingsRef.child(currentUserId).child("myItems").child("Country").setValue("OFF");
        }
    }


    /**
     * Decides which image value the Update chain copies. A pending contentUri is uploaded first.
     * With no pending image, a deleted photo writes the emptyProfileImage marker as profileimage;
     * otherwise the first loaded image is reused and profileimage is not written.
     */
    private void PreStoringImageToFirebaseStorage()
    {
        // contentUri is null after the delete choice or when no picture was chosen in this
        // activity.
        if (contentUri !=null)
        {
            StoringImageToFirebaseStorage();
        }
        else
        {
            // After the delete choice both fields refer to the same String object, which is what
            // this == test detects.
            if (ProfileImageUpdate==emptyProfileImage)
            {
                EditProfileUserRef.child("profileimage").setValue(ProfileImageUpdate);
                UpdatePosts();
            }
            else
            {
                // Reuses the value from the first load, so the chain rewrites the copies with the
                // image they should already have.
                ProfileImageUpdate = primaryDownloadUrlImage;
                UpdatePosts();
            }
        }
    }


    /**
     * Uploads contentUri under a fixed name per user, so each save replaces the previous file. It
     * then fetches the download URL, stores it as profileimage and starts the Update chain with
     * it. The profileimage write is not awaited before the chain runs.
     */
    private void StoringImageToFirebaseStorage()
    {
        // The file name is the user id plus ".jpg", whatever the real image format is.
        final StorageReference filePath = UserProfileRef.child("Profile Image").child(currentUserId+".jpg");
        // Restores the save button and shows the failure when the upload or the URL fetch fails.
        OnFailureListener uploadFailure = new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                editProfileSaveButton.setVisibility(View.VISIBLE);
                loadingBarTop.setVisibility(View.INVISIBLE);
                Toast.makeText(EditProfileActivity.this, getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_fail_posting",
                        "string", getPackageName())), Toast.LENGTH_SHORT).show();
            }
        };

        filePath.putFile(contentUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                // The URL is requested from the uploaded object's own reference, so that object
                // already exists.
                Task<Uri> uriTask = taskSnapshot.getStorage().getDownloadUrl();
                uriTask.addOnSuccessListener(new OnSuccessListener<Uri>()
                {
                    @Override
                    public void onSuccess(Uri uri)
                    {
                        // Set before UpdatePosts, because every link of the chain reads
                        // ProfileImageUpdate.
                        ProfileImageUpdate = uri.toString();

                        // setValue replaces profileimage with the URL string.
                        EditProfileUserRef.child("profileimage").setValue(ProfileImageUpdate);
                        UpdatePosts();
                    }
                }).addOnFailureListener(uploadFailure);
            }
        }).addOnFailureListener(uploadFailure);
    }


    /**
     * Handles the bottom sheet's choice. "gallery" and "photo" go through their permission checks
     * to pick or capture a picture. "delete" shows the default icon, marks ProfileImageUpdate with
     * emptyProfileImage and drops any pending upload. Any other text changes nothing.
     */
    @Override
    public void onButtonClicked(String text)
    {
        if (text == "gallery")
        {
            // Retrieve/Pick up from Gallery
            askStoragePermission();
        }

        else if (text == "photo")
        {
            // Capture/Take photo from Camera
            askCameraPermission();
        }

        else if (text == "delete")
        {
            // Only the preview changes here; the database changes on the next save.
            editProfileImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_profile, null));
            ProfileImageUpdate = emptyProfileImage;
            // Clearing contentUri makes PreStoringImageToFirebaseStorage take the deleted-photo
            // branch.
            contentUri = null;
        }
    }

    /**
     * Opens the gallery picker at once when READ_EXTERNAL_STORAGE is held. Otherwise it asks, and
     * onRequestPermissionsResult opens the picker on a grant.
     */
    private void askStoragePermission()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_REQUEST_CODE);
        }
        else
        {
            Intent selectImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            selectImageIntent.setType("image/*");
            resultLauncher3.launch(selectImageIntent);
        }
    }

    /**
     * Routes each permission answer by its request code. An empty grantResults, which the platform
     * delivers when a request is interrupted, counts as a denial in every branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                          String[] permissions,
                                          int[] grantResults)
    {
        // The base call lets fragments and other registered handlers see the result too.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == GALLERY_REQUEST_CODE)
        {
            // Only the single READ_EXTERNAL_STORAGE answer is checked, at index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Intent selectImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                selectImageIntent.setType("image/*");
                resultLauncher3.launch(selectImageIntent);
            }
            else
            {
                String savingEditProfileStoragePermission = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_storage_permission",
                        "string", this.getPackageName()));

                Toast.makeText(this, savingEditProfileStoragePermission, Toast.LENGTH_SHORT).show();
            }
        }


        if(requestCode == CAMERA_PERM_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // The capture starts only if askCameraPermission recorded one, and requestOnCamera
                // goes back to 0 afterwards.
                if(requestOnCamera==REQUEST_Image_CAPTURE)
                {
                    dispatchTakePictureIntent();
                    requestOnCamera=0;
                }
            }
            else
            {
                // A denial only shows a toast; requestOnCamera stays set until a later grant
                // starts the capture.
                String savingEditProfileCameraPermission = getResources().getString(getResources().getIdentifier(Lang + "_saving_edit_camera_permission",
                        "string", this.getPackageName()));

                Toast.makeText(this, savingEditProfileCameraPermission, Toast.LENGTH_SHORT).show();
            }
        }


        // Either the fine or the coarse answer, in the order used by GPSPreparation, leads to
        // LaunchGPS.
        if (requestCode == LOCATION_REQUEST_CODE)
        {
            // Example: fine denied and coarse granted gives {DENIED, GRANTED}, which passes
            // through the second test.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)))
            {
                LaunchGPS();
            }
            else
            {
                // A denial shows the explanation dialog. Its "do it now" choice asks again, and
                // "do it later" restores the save button.
                showLocationPermissionsDialog();
            }
        }
    }


    /**
     * Camera result. The full-size photo is read from currentPhotoPath, the file behind the URI
     * passed as EXTRA_OUTPUT.
     */
    ActivityResultLauncher<Intent> resultLauncher4 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    // A cancelled capture leaves contentUri as it was.
                    if (result.getResultCode() == Activity.RESULT_OK)
                    {
                        // The copy is made once for each capture.
                        // createCopyAndReturnRealPath returns null when there is no resolver,
                        // no input stream, or an IOException, and the capture is then dropped.
                        imagePath = createCopyAndReturnRealPath(EditProfileActivity.this, Uri.fromFile(new File(currentPhotoPath)));
                        if (imagePath == null)
                        {
                            return;
                        }

                        // The compressed file replaces the copy as the pending upload. It is shown
                        // at once, then opened in the editor.
                        File fotoCameraFile = new File(imagePath);
                        File mFile = Compressor.getDefault(EditProfileActivity.this).compressToFile(fotoCameraFile);
                        contentUri = Uri.fromFile(mFile);

                        // setImageURI on a file URI decodes the image on the main thread.
                        editProfileImage.setImageURI(contentUri);
                        startEdit(contentUri);
                    }
                }
            }
    );


    /**
     * Gallery result. The picked URI is copied to a private file, compressed, previewed and opened
     * in the editor. contentUri is set to the picked URI first, so if the copy fails or
     * compression throws, the catch logs it and the picked URI stays pending without preview or
     * editor.
     */
    ActivityResultLauncher<Intent> resultLauncher3 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    if (result.getResultCode() == Activity.RESULT_OK)
                    {
                        Intent data = result.getData();
                        if (data != null)
                        {
                            // getData is the content URI of the chosen image.
                            contentUri = data.getData();
                            imagePath = createCopyAndReturnRealPath(EditProfileActivity.this, contentUri);
                            try
                            {
                                // A null imagePath makes this constructor throw
                                // NullPointerException, which the catch below handles.
                                File fotoGaleryFile = new File(imagePath);
                                File mFile = Compressor.getDefault(EditProfileActivity.this).compressToFile(fotoGaleryFile);
                                contentUri = Uri.fromFile(mFile);

                                editProfileImage.setImageURI(contentUri);
                                startEdit(contentUri);
                            }
                            catch (Exception e)
                            {
                                // Only the stack trace is printed, and the user sees no message.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
    );


    /**
     * Opens the image editor with uri's file path and imagePath, through editResultLauncher so the
     * result reaches handleEditorImage. uri must be a file URI for getPath to name a real file,
     * which both launchers ensure with Uri.fromFile. Any exception shows a toast and logs its
     * message.
     */
    private void startEdit(Uri uri)
    {
        try
        {
            // Every feature the builder offers here is switched on, and portrait orientation is
            // forced.
            Intent intent = new ImageEditorIntentBuilder(this, uri.getPath(), imagePath)
                    .withAddText()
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
            // The extra tells the editor which screen opened it.
            intent.putExtra("sourceactivity", "editprofileactivity");

            // The editor's result comes back through editResultLauncher, not through
            // onActivityResult.
            EditImageActivity.start(editResultLauncher, intent,
                    EditProfileActivity.this);

        }

        catch (Exception e)
        {
            // The toast text comes from a fixed resource rather than a Lang-based key.
            Toast.makeText(this, R.string.not_selected_lib2, Toast.LENGTH_SHORT).show();
            Log.e("Demo App", e.getMessage());
        }
    }

    /**
     * Registers the editor launcher with a lambda. A result other than OK, such as backing out of
     * the editor, leaves contentUri at the compressed file.
     */
    private void setupActivityResultLaunchers()
    {
        editResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result ->
                {
                    if (result.getResultCode() == Activity.RESULT_OK)
                    {
                        handleEditorImage(result.getData());
                    }
                });
    }

    /**
     * Takes output_path when the editor reports an edit, and source_path otherwise; either becomes
     * the pending upload and the preview. data must be non-null and the chosen extra set, because
     * new File(null) throws.
     */
    private void handleEditorImage(Intent data)
    {
        String newFilePath = data.getStringExtra("output_path");
        String originalFilePath = data.getStringExtra("source_path");
        // Defaults to false when the extra is missing, which selects source_path.
        boolean isImageEdit = data.getBooleanExtra("is_image_edited", false);

        if (isImageEdit)
        {
            contentUri = Uri.fromFile(new File(newFilePath));
            editProfileImage.setImageURI(contentUri);
        }
        else
        {
            contentUri = Uri.fromFile(new File(originalFilePath));
            editProfileImage.setImageURI(contentUri);
        }
    }


    /**
     * First link of the propagation chain. Each link starts one single-value query and then calls
     * the next link at once, without waiting, so all queries start in a row and
     * SendUserToProfileActivity0 runs before any result arrives. The writes happen as the
     * listeners fire. This link rewrites fullname, profileimage and usrname on every post whose
     * uid is the user.
     */
    private void UpdatePosts()
    {
        PostsRef.orderByChild("uid").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                // Each child write goes straight to its own reference, as a separate write that is
                // not awaited.
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    snapshot.child("fullname").getRef().setValue(FullnameUpdate);
                    snapshot.child("profileimage").getRef().setValue(ProfileImageUpdate);
                    snapshot.child("usrname").getRef().setValue(UsernameUpdate);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        // Called right after the query starts, not from inside its listener.
        UpdateComments();
    }


    /**
     * Finds PostsMore_CommentsMain entries that hold a child keyed by the user id whose value is
     * that id. Under their CommentsMain it rewrites profileimage and usrname, but not fullname, on
     * the user's comments.
     */
    private void UpdateComments()
    {
        // Ordering by a child named with the user id and filtering on the same id selects the
        // posts carrying that marker child.
        ComntPostsMoreRef0.orderByChild(currentUserId).equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    String PostKey = snapshot.getKey();

                    // PostKey is final in effect, so the inner listener can use it; a separate
                    // query runs for each marked post.
                    ComntPostsMoreRef0.child(PostKey).child("CommentsMain").orderByChild("uid").equalTo(currentUserId)
                            .addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                        for(DataSnapshot snapshot : dataSnapshot.getChildren())
                        {
                            snapshot.child("profileimage").getRef().setValue(ProfileImageUpdate);
                            snapshot.child("usrname").getRef().setValue(UsernameUpdate);
                        }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        {
                            Log.d(MyApplication.TAG, databaseError.getMessage());
                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        // As with every link, the next step starts without waiting for this one's results.
        UpdateReplies1();
    }


    /**
     * Works on three levels: posts marked with the user id, every comment thread under
     * RepliesMain, then the replies in each thread. The user's own replies get the new
     * profileimage and usrname, and replies addressed to the user get commentToProfileImage and
     * commentToUsername.
     */
    private void UpdateReplies1()
    {
        ComntRepliesRef0.orderByChild(currentUserId).equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    String PostKey = snapshot.getKey();

                    // orderByKey with no filter reads every comment thread under the post.
                    ComntRepliesRef0.child(PostKey).child("RepliesMain").orderByKey().addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            for(DataSnapshot snapshot : dataSnapshot.getChildren())
                            {
                                String CommentKey = snapshot.getKey();

                                // Within one thread, only replies whose uid is the user are
                                // returned.
                                ComntRepliesRef0.child(PostKey).child("RepliesMain").child(CommentKey).orderByChild("uid").equalTo(currentUserId)
                                        .addListenerForSingleValueEvent(new ValueEventListener()
                                        {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                                            {
                                                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                                                {
                                                    snapshot.child("profileimage").getRef().setValue(ProfileImageUpdate);
                                                    snapshot.child("usrname").getRef().setValue(UsernameUpdate);


                                                    // The commentToUID query sits inside the loop over
                                                    // the user's own replies. It runs once per own reply
                                                    // in that thread, and not at all in a thread where
                                                    // the user has no reply.
                                                    ComntRepliesRef0.child(PostKey).child("RepliesMain").child(CommentKey).orderByChild("commentToUID").equalTo(currentUserId)
                                                            .addListenerForSingleValueEvent(new ValueEventListener()
                                                            {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                                                                {
                                                                    for(DataSnapshot snapshot : dataSnapshot.getChildren())
                                                                    {
                                                                        snapshot.child("commentToProfileImage").getRef().setValue(ProfileImageUpdate);
                                                                        snapshot.child("commentToUsername").getRef().setValue(UsernameUpdate);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError)
                                                                {
                                                                    Log.d(MyApplication.TAG, databaseError.getMessage());
                                                                }
                                                            });


                                                }
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError)
                                            {
                                                Log.d(MyApplication.TAG, databaseError.getMessage());
                                            }
                                        });
                            }
                        }


                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        {
                            Log.d(MyApplication.TAG, databaseError.getMessage());
                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        // Starts the next link right after the first query is sent.
        UpdateSearch();
    }


    /**
     * Reads every UsersRecentVisitedID entry and, in each, looks for a child keyed by the user id,
     * rewriting its fullname, profileimage and usrname. The first query downloads the whole node.
     */
    private void UpdateSearch()
    {
        // orderByKey with no filter returns every child of the root.
        recentVisitedIDRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    String PostKey = snapshot.getKey();

                    // orderByKey with equalTo on the user id returns at most one child per entry.
                    recentVisitedIDRef.child(PostKey).orderByKey().equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            for(DataSnapshot snapshot : dataSnapshot.getChildren())
                            {
                                snapshot.child("fullname").getRef().setValue(FullnameUpdate);
                                snapshot.child("profileimage").getRef().setValue(ProfileImageUpdate);
                                snapshot.child("usrname").getRef().setValue(UsernameUpdate);
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        {
                            Log.d(MyApplication.TAG, databaseError.getMessage());
                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        UpdateNotificationComments();
    }


    /**
     * For each child of NotificationComment, rewrites profileimage and usrname on the
     * notifications whose uid is the user.
     */
    private void UpdateNotificationComments()
    {
        NotificationComntRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    String PostKey = snapshot.getKey();

                    // One query per top-level child, each filtered on uid.
                    NotificationComntRef.child(PostKey).orderByChild("uid").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            for(DataSnapshot snapshot : dataSnapshot.getChildren())
                            {
                                snapshot.child("profileimage").getRef().setValue(ProfileImageUpdate);
                                snapshot.child("usrname").getRef().setValue(UsernameUpdate);
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        {
                            Log.d(MyApplication.TAG, databaseError.getMessage());
                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        UpdateFollowings();
    }


    /**
     * Follow requests the user sent, matched by ZsenderUID, get the new sender full name, image
     * and username.
     */
    private void UpdateFollowings()
    {
        FollowRequestRef.orderByChild("ZsenderUID").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    snapshot.child("senderFullname").getRef().setValue(FullnameUpdate);
                    snapshot.child("senderProfileImage").getRef().setValue(ProfileImageUpdate);
                    snapshot.child("senderUsername").getRef().setValue(UsernameUpdate);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        // The method name UpdatFollowers is spelled as declared below.
        UpdatFollowers();
    }

    /**
     * Follow requests the user received, matched by ZreceiverUID, get the new receiver full name,
     * image and username.
     */
    private void UpdatFollowers()
    {
        FollowRequestRef.orderByChild("ZreceiverUID").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    snapshot.child("receiverFullname").getRef().setValue(FullnameUpdate);
                    snapshot.child("receiverProfileImage").getRef().setValue(ProfileImageUpdate);
                    snapshot.child("receiverUsername").getRef().setValue(UsernameUpdate);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        UpdateNotificationFollowings1();
    }


    /**
     * Requested follow notifications where the user is the receiver get the three receiver fields.
     */
    private void UpdateNotificationFollowings1()
    {
        NotificationFollowingRef.child("Requested").orderByChild("receiverUID").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    snapshot.child("receiverFullname").getRef().setValue(FullnameUpdate);
                    snapshot.child("receiverProfileImage").getRef().setValue(ProfileImageUpdate);
                    snapshot.child("receiverUsername").getRef().setValue(UsernameUpdate);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        UpdateNotificationFollowings2();
    }


    /**
     * Requested follow notifications where the user is the sender get the three sender fields.
     */
    private void UpdateNotificationFollowings2()
    {
        NotificationFollowingRef.child("Requested").orderByChild("senderUID").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    snapshot.child("senderFullname").getRef().setValue(FullnameUpdate);
                    snapshot.child("senderProfileImage").getRef().setValue(ProfileImageUpdate);
                    snapshot.child("senderUsername").getRef().setValue(UsernameUpdate);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        UpdateNotificationFollowings3();
    }


    /**
     * Accepted follow notifications where the user is the receiver get the three receiver fields.
     */
    private void UpdateNotificationFollowings3()
    {
        NotificationFollowingRef.child("Accepted").orderByChild("receiverUID").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    snapshot.child("receiverFullname").getRef().setValue(FullnameUpdate);
                    snapshot.child("receiverProfileImage").getRef().setValue(ProfileImageUpdate);
                    snapshot.child("receiverUsername").getRef().setValue(UsernameUpdate);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        UpdateNotificationFollowings4();
    }


    /**
     * Accepted follow notifications where the user is the sender get the three sender fields, then
     * the message links follow.
     */
    private void UpdateNotificationFollowings4()
    {
        NotificationFollowingRef.child("Accepted").orderByChild("senderUID").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    snapshot.child("senderFullname").getRef().setValue(FullnameUpdate);
                    snapshot.child("senderProfileImage").getRef().setValue(ProfileImageUpdate);
                    snapshot.child("senderUsername").getRef().setValue(UsernameUpdate);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        UpdateMessages1();
    }


    /**
     * In each MessagesMore child, the entry keyed by the user id takes profilename, profileimage
     * and username. These key names differ from the fullname and usrname used elsewhere.
     */
    private void UpdateMessages1()
    {
        MessageMoreRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    String PostKey = snapshot.getKey();

                    // Matching on the key finds at most one entry for the user under each child.
                    MessageMoreRef.child(PostKey).orderByKey()
                            .equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            for(DataSnapshot snapshot : dataSnapshot.getChildren())
                            {
                                // profilename receives the full name value.
                                snapshot.child("profilename").getRef().setValue(FullnameUpdate);
                                snapshot.child("profileimage").getRef().setValue(ProfileImageUpdate);
                                snapshot.child("username").getRef().setValue(UsernameUpdate);
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        {
                            Log.d(MyApplication.TAG, databaseError.getMessage());
                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });
        UpdateMessages2();
    }

    /**
     * Within each NotificationMessages child, the entry keyed by the user id takes only
     * profileimage and username.
     */
    private void UpdateMessages2()
    {
        NotificationMessageRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    String PostKey = snapshot.getKey();

                    // As in UpdateMessages1, a key match selects at most one entry per child.
                    NotificationMessageRef.child(PostKey).orderByKey().equalTo(currentUserId)
                            .addListenerForSingleValueEvent(new ValueEventListener()
                            {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            for(DataSnapshot snapshot : dataSnapshot.getChildren())
                            {
                                snapshot.child("profileimage").getRef().setValue(ProfileImageUpdate);
                                snapshot.child("username").getRef().setValue(UsernameUpdate);
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        {
                            Log.d(MyApplication.TAG, databaseError.getMessage());
                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        UpdatePostsPr();
    }

    /**
     * XPosts groups posts under the owner's id, so only the user's own branch is searched, and
     * entries whose uid is the user take all three values.
     */
    private void UpdatePostsPr()
    {
        // The uid filter is applied within the user's branch only.
        XPostsRef.child(currentUserId).orderByChild("uid").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    snapshot.child("fullname").getRef().setValue(FullnameUpdate);
                    snapshot.child("profileimage").getRef().setValue(ProfileImageUpdate);
                    snapshot.child("usrname").getRef().setValue(UsernameUpdate);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        UpdateCommentsPr();
    }


    /**
     * Does what UpdateComments does, but only under the user's own branch of
     * XPostsMore_CommentsMain, with the comments kept in XCommentsMain.
     */
    private void UpdateCommentsPr()
    {
        // Posts inside the branch are selected by the same marker child keyed and valued by the
        // user id.
        XComntPostsMoreRef0.child(currentUserId).orderByChild(currentUserId).equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    String PostKey = snapshot.getKey();

                    XComntPostsMoreRef0.child(currentUserId).child(PostKey).child("XCommentsMain").orderByChild("uid").equalTo(currentUserId)
                            .addListenerForSingleValueEvent(new ValueEventListener()
                            {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                                {
                                    for(DataSnapshot snapshot : dataSnapshot.getChildren())
                                    {
                                        snapshot.child("profileimage").getRef().setValue(ProfileImageUpdate);
                                        snapshot.child("usrname").getRef().setValue(UsernameUpdate);
                                    }
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError)
                                {
                                    Log.d(MyApplication.TAG, databaseError.getMessage());
                                }
                            });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        UpdateReplies1Pr();
    }


    /**
     * Does what UpdateReplies1 does, but under the user's own branch of XPostsMore_RepliesMain,
     * with threads in XRepliesMain. It is the last link and ends by opening ProfileActivity.
     */
    private void UpdateReplies1Pr()
    {
        // Every path below starts from the user's own branch, so only replies on the user's posts
        // are reached.
        XComntRepliesRef0.child(currentUserId).orderByChild(currentUserId).equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    String PostKey = snapshot.getKey();

                    XComntRepliesRef0.child(currentUserId).child(PostKey).child("XRepliesMain").orderByKey().addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            for(DataSnapshot snapshot : dataSnapshot.getChildren())
                            {
                                String CommentKey = snapshot.getKey();

                                XComntRepliesRef0.child(currentUserId).child(PostKey).child("XRepliesMain").child(CommentKey).orderByChild("uid").equalTo(currentUserId)
                                        .addListenerForSingleValueEvent(new ValueEventListener()
                                        {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                                            {
                                                for(DataSnapshot snapshot : dataSnapshot.getChildren())
                                                {
                                                    snapshot.child("profileimage").getRef().setValue(ProfileImageUpdate);
                                                    snapshot.child("usrname").getRef().setValue(UsernameUpdate);
                                                    // As in UpdateReplies1, this query runs once for
                                                    // each of the user's own replies in the thread.
                                                    XComntRepliesRef0.child(currentUserId).child(PostKey).child("XRepliesMain").child(CommentKey).orderByChild("commentToUID").equalTo(currentUserId)
                                                            .addListenerForSingleValueEvent(new ValueEventListener()
                                                            {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                                                                {
                                                                    for(DataSnapshot snapshot : dataSnapshot.getChildren())
                                                                    {
                                                                        snapshot.child("commentToProfileImage").getRef().setValue(ProfileImageUpdate);
                                                                        snapshot.child("commentToUsername").getRef().setValue(UsernameUpdate);
                                                                    }
                                                                }
                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError)
                                                                {
                                                                    Log.d(MyApplication.TAG, databaseError.getMessage());
                                                                }
                                                            });
                                                }
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError)
                                            {
                                                Log.d(MyApplication.TAG, databaseError.getMessage());
                                            }
                                        });
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        {
                            Log.d(MyApplication.TAG, databaseError.getMessage());
                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

        // Reached right after the final queries are sent, not after their results arrive.
        SendUserToProfileActivity0();
    }


    /**
     * Hides the soft keyboard for the given activity's focused window. It is called before the
     * dialogs and the saves in this class.
     */
    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null)
        {
            view = new View(activity);
        }
        // The flag value 0 asks for the keyboard to be hidden with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Final step of a save: shows a toast, then starts ProfileActivity. NEW_TASK together with
     * CLEAR_TASK clears the current task first, so this activity and the screens under it are
     * removed and ProfileActivity starts a fresh task.
     */
    private void SendUserToProfileActivity0()
    {
        String FinalMinute = getResources().getString(getResources().getIdentifier(Lang + "_send_user_toProfile_activity",
                "string", this.getPackageName()));

        Toast.makeText(EditProfileActivity.this, FinalMinute, Toast.LENGTH_SHORT).show();

        Intent xintent = new Intent(EditProfileActivity.this, ProfileActivity.class);
        // setFlags replaces any flags already on the intent, and addFlags on the next line adds
        // two more.
        xintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TASK has effect only together with NEW_TASK, which is why both are added.
        xintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(xintent);
    }



    /**
     * Goes back as the back key would, then calls finish so the activity closes either way.
     */
    private void SendUserToProfileActivity()
    {
        onBackPressed();
        finish();
    }

    /**
     * Passing 0 for both animations removes the transition when leaving this activity.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        overridePendingTransition(0, 0);
    }


    /**
     * Reports whether one ping to a public host gets an answer. -c 1 sends one packet, -w 2 caps
     * the wait at two seconds, and exit code 0 means a reply came back. Any exception, such as a
     * missing ping binary or an interrupt, counts as offline.
     */
    public Boolean isOnline()
    {
        Process p1 = null;
        try
        {
            // exec starts a separate process; its output is never read, and only the exit code
            // matters.
            p1 = Runtime.getRuntime().exec("ping -c 1 -w 2 www.google.com");
            // waitFor blocks the calling thread until the process ends.
            int returnVal = p1.waitFor();
            return (returnVal==0);
        }

        catch(Exception e)
        {
            e.printStackTrace();
            // false here leads ConnectivityCheck to show the offline toast.
            return false;
        }
        finally
        {
            // destroy also closes the process's streams.
            if (p1 != null) p1.destroy();
        }
    }

    /**
     * Adds a log line and records a Throwable created on the spot, so the report's stack trace
     * points at this method, then sets the user id on Crashlytics.
     */
    private void CrashReporting()
    {
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable t = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(t);
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }



}
