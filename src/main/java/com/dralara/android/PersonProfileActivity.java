/*
 * Shows another user's profile to the signed-in viewer and lets the viewer follow, cancel,
 * unfollow, retry, message, report or block that user. The visited id comes from the
 * "visit_user_id" intent extra. Live Firebase listeners feed the UI: the visited user's record,
 * the viewer's own record, a report query, and the follow-request entry keyed sender___receiver.
 * That entry sets CURRENT_STATE, and CURRENT_STATE picks what the follow button does. An
 * "Accepted" entry loads the visited user's XPosts, drops posts the viewer reported, and pages
 * them into a three-column grid ten at a time; any other state shows a lock layout. Counter
 * listeners are kept in itemListeners, and onDestroy removes them together with the profile,
 * report and follow-status listeners.
 */
package com.dralara.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.LocateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the adapter's IUserRecycler callback, since postPreparationToShow passes this
 * activity to the adapter. Also implements the top-menu sheet's BottomSheetListener, whose
 * onButtonClicked opens the report or block sheet. Every Firebase callback here is delivered on
 * the main thread, so the shared fields and counters are read and written without locking.
 */
public class PersonProfileActivity extends AppCompatActivity implements PersonProfileActivityAdapter.IUserRecycler, ExampleBottomSheetDialogForPersonProfileTopMenu.BottomSheetListener {
    /**
     * receiverUserId is the profile being viewed and senderUserId is the signed-in viewer.
     * CURRENT_STATE holds one of "not_requested", "request_sent", "request_accept",
     * "request_reject", "request_block" or "following_removed". The follow button's click handler
     * branches on that value. The receiver profile fields are filled by the receiver-user listener
     * and copied into new follow requests.
     */
    private String receiverUserId, CURRENT_STATE, senderUserId, receiverProfileImage, receiverProfileUserName, receiverProfileName;
    /**
     * The sender profile fields come from the viewer's own user record. order, saveCurrentTime,
     * saveCurrentDate, saveCurrentDateMMM and milliseconds are set together by
     * OrderAndRandomnameDetermination just before a follow request is written.
     */
    private String senderProfileImage, senderProfileUserName, senderProfileName, saveCurrentTime, saveCurrentDate, RandomName,order, saveCurrentDateMMM;
    private CircleImageView UserProfileImage;
    private TextView userName, userProfileName, userStatus, userGender, userRelationship, userCountry, userDOB, IndexesNumbers, FollowersNumbers, PrivatePostsNumbers, PublicPostsNumbers, FollowingsNumbers, textIndex, textFollowers, textFollowing, textPrivatePosts, textPublicPosts, profileLockTxt;
    private Button messageTriggerButton, followButton, personPostsButton, personfollowersButton;
    private ImageView backArrowPerson, menuMore;
    private AlertDialog accountReportedDialog;
    private ConstraintLayout indexesLay, followersLay, postsLay, followingsLay;
    private ProgressBar profileImageProgressBar2;
    private RecyclerView recyclerView;
    private RelativeLayout appBarLayoutSub, usersPersonProfileLockLay;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar postLoadingBar, refreshPostPages;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PersonProfileActivityAdapter personProfileActivityAdapter;
    /**
     * Database references to the top-level nodes this screen reads and writes. profileUserRef
     * points at the viewer's own user node, not the visited user's. Follow requests live under
     * YFollowRequests with keys of the form senderUid___receiverUid.
     */
    private DatabaseReference profileUserRef, RootRef, PostRef, PostsMoreRef, FollowRequestRef, UsersRef, NotificationFollowingRef, MessageRef,
            ReportAccountsRef, XPostsRef, UsersSettingsRef, ReportPrivatePostRef, PositioningRef2Pr;
    private FirebaseAuth mAuth;
    /**
     * Kept so onDestroy can detach them. Each one is assigned exactly once, inside the call that
     * registers it in onCreate or followButtonStatus.
     */
    private ValueEventListener reportListener, receiverUserListener, senderUserListener, followStatusListener;
    /**
     * Stored so that a repeated call to postPreparationToShow can first remove the previous paging
     * listener.
     */
    private RecyclerView.OnScrollListener postScrollListener;
    /** Latest indexesNumbers reading per post, so a changed value replaces its earlier one. */
    private final HashMap<String, Integer> indexesByPost = new HashMap<>();
    /** Keys of follower and following requests whose latest currentState is "Accepted". */
    private final HashSet<String> acceptedFollowerKeys = new HashSet<>(), acceptedFollowingKeys = new HashSet<>();
    /** Live listeners on the counters, each with the reference it listens on. */
    private final HashMap<ValueEventListener, DatabaseReference> itemListeners = new HashMap<>();
    /**
     * Running totals. countIndexes, countFollowers and countFollowings follow each entry's latest
     * reading.
     */
    private int countIndexes = 0, countPosts = 0, countFollowers = 0, countFollowings = 0;
    /**
     * UTC epoch milliseconds taken when the follow request is built, and written as "milliseconds"
     * in both the request and its notification copy.
     */
    private Long milliseconds;
    /**
     * Set just before the one-time views read and cleared inside it, so each opened video post is
     * checked at most once per click.
     */
    private Boolean ViewChecker = false;
    /**
     * Device language code. It is used as the prefix for every label resource name and may fall
     * back to "en" in onCreate.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private String currentUserId;
    /**
     * reportedKey values from the viewer's own private-post reports. getUsersForAll skips any
     * XPosts key found here.
     */
    List<String> myReportedUIDList = new ArrayList<>();
    /**
     * Queue of posts waiting to be shown, newest key first. getUsersForAll fills it and FetchUser
     * drains it from the front, one page at a time.
     */
    List<PostsPr> newPostsList0 = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_profile);
        // Asks for dark status-bar icons, so they stay readable over a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Lang is a language code. If no string resource has exactly that name, or it
        // resolves to empty text, every later lookup uses the "en" set. Every label below is found
        // by name as Lang + "_" + suffix, so each suffix needs an entry for every language in use.
        int messagesResId = getResources().getIdentifier(Lang, "string", getPackageName());
        // getIdentifier returns 0 when no resource has that name. The check stops getString(0)
        // from throwing Resources.NotFoundException.
        final String messagesValue = messagesResId == 0 ? "" : getResources().getString(messagesResId);
        if (TextUtils.isEmpty(messagesValue)) {
            Lang = "en";
        }
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user, because getCurrentUser() returning null would throw here, before
        // any view is set up.
        currentUserId = mAuth.getCurrentUser().getUid();
        profileUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserId);
        RootRef = FirebaseDatabase.getInstance().getReference();
        PostRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        FollowRequestRef = FirebaseDatabase.getInstance().getReference().child("YFollowRequests");
        NotificationFollowingRef = FirebaseDatabase.getInstance().getReference().child("NotificationFollowing");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        ReportPrivatePostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Private_Posts");
        PositioningRef2Pr = FirebaseDatabase.getInstance().getReference().child("Positioning2Pr");
        // Holds the same uid as currentUserId. The sender name is used in follow-request keys,
        // while currentUserId is used for reports, views and chat state.
        senderUserId = mAuth.getCurrentUser().getUid();
        UsersSettingsRef = FirebaseDatabase.getInstance().getReference().child("UsersSettings");
        // The launching intent must carry a "visit_user_id" extra. Without extras or that key,
        // this line throws a NullPointerException.
        receiverUserId = getIntent().getExtras().get("visit_user_id").toString();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        FollowRequestRef = FirebaseDatabase.getInstance().getReference().child("YFollowRequests");
        MessageRef = FirebaseDatabase.getInstance().getReference().child("Messages");
        ReportAccountsRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Accounts");
        messageTriggerButton = (Button) findViewById(R.id.message_trigger_button);
        profileImageProgressBar2 = (ProgressBar) findViewById(R.id.profile_image_progress_bar2);
        userName = (TextView) findViewById(R.id.person_profile_username);
        userProfileName = (TextView) findViewById(R.id.person_profile_full_name);
        userStatus = (TextView) findViewById(R.id.person_profile_status);
        userCountry = (TextView) findViewById(R.id.person_profile_country_name);
        userGender = (TextView) findViewById(R.id.person_profile_gender);
        userRelationship = (TextView) findViewById(R.id.person_profile_relationship);
        userDOB = (TextView) findViewById(R.id.person_profile_dob);
        UserProfileImage = (CircleImageView) findViewById(R.id.person_profile_image);
        followButton = (Button) findViewById(R.id.follow_button);
        // Starting value until followButtonStatus receives the follow-request entry, or finds
        // there is none.
        CURRENT_STATE = "not_requested";
        textIndex = (TextView) findViewById(R.id.textIndex);
        textFollowers = (TextView) findViewById(R.id.textFollowers);
        textFollowing = (TextView) findViewById(R.id.textFollowing);
        textPrivatePosts = (TextView) findViewById(R.id.text_person_private_Posts);
        textPublicPosts = (TextView) findViewById(R.id.text_person_public_Posts);
        profileLockTxt = (TextView) findViewById(R.id.person_profile_lock_txt);
        // Each label below follows the same pattern: build the resource name from Lang, look it
        // up, and set the text. A missing name gives id 0, and getString then throws, so each
        // suffix needs a resource for each language used.
        int ResId = getResources().getIdentifier(Lang + "_person_profile_message_trigger_button", "string", getPackageName());
        String value = getResources().getString(ResId);
        messageTriggerButton.setText(value);
        int ResId2 = getResources().getIdentifier(Lang + "_person_profile_follow_button", "string", getPackageName());
        String value2 = getResources().getString(ResId2);
        followButton.setText(value2);
        int ResId3 = getResources().getIdentifier(Lang + "_person_profile_textIndex", "string", getPackageName());
        String value3 = getResources().getString(ResId3);
        textIndex.setText(value3);
        int ResId4 = getResources().getIdentifier(Lang + "_person_profile_textFollowers", "string", getPackageName());
        String value4 = getResources().getString(ResId4);
        textFollowers.setText(value4);
        int ResId5 = getResources().getIdentifier(Lang + "_person_profile_textFollowing", "string", getPackageName());
        String value5 = getResources().getString(ResId5);
        textFollowing.setText(value5);
        int ResId6 = getResources().getIdentifier(Lang + "_person_profile_text_person_private_Posts", "string", getPackageName());
        String value6 = getResources().getString(ResId6);
        textPrivatePosts.setText(value6);
        int ResId7 = getResources().getIdentifier(Lang + "_person_profile_text_person_public_Posts", "string", getPackageName());
        String value7 = getResources().getString(ResId7);
        textPublicPosts.setText(value7);
        int ResId8 = getResources().getIdentifier(Lang + "_person_profile_lock_txt", "string", getPackageName());
        String value8 = getResources().getString(ResId8);
        profileLockTxt.setText(value8);


        menuMore = (ImageView) findViewById(R.id.person_profile_menu);
        // Before opening the menu sheet, checks that the visited user still has a record.
        // passPersonId stores the id in the default SharedPreferences before the sheet is shown.
        menuMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExampleBottomSheetDialogForPersonProfileTopMenu bottomSheet = new ExampleBottomSheetDialogForPersonProfileTopMenu();

                UsersRef.child(receiverUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            passPersonId();
                            bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                        } else {
                            bottomSheet.dismiss();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });

        // Live query for account reports whose uniqueCode2 is receiver___viewer. Any match,
        // including one added while the screen is open, shows the non-cancelable reported dialog.
        // The isFinishing check stops a dialog from being added to a closing activity.
        ReportAccountsRef.orderByChild("uniqueCode2").equalTo(receiverUserId + "___" + currentUserId).addValueEventListener(reportListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    if (!isFinishing()) {
                        ShowPostingDialog();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Re-renders the whole header each time the visited user's record changes. Each of
        // profileimage, usrname, fullname, status, DOB, countryname, gender and relationship must
        // exist, because calling toString() on a missing child's null value throws inside the
        // callback.
        UsersRef.child(receiverUserId).addValueEventListener(receiverUserListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The stored gender and relationship values are matched against these string
                    // arrays rather than against fixed text. Any spelling listed in an array maps
                    // to the same localized label.
                    String[] myFemaleGenderResArr = getResources().getStringArray(R.array.gender_female);
                    String[] myMaleGenderResArr = getResources().getStringArray(R.array.gender_male);
                    String[] myRelationshipSingleArr = getResources().getStringArray(R.array.relationship_single);
                    String[] myRelationshipFriendArr = getResources().getStringArray(R.array.relationship_friend);
                    String[] myRelationshipPartnerArr = getResources().getStringArray(R.array.relationship_partner);
                    String[] myRelationshipMarriedArr = getResources().getStringArray(R.array.relationship_married);
                    String[] myRelationshipOtherArr = getResources().getStringArray(R.array.gender_relationship_other);
                    String[] myRelationshipPrefer_not_to_sayArr = getResources().getStringArray(R.array.gender_relationship_Prefer_not_to_say);

                    final List<String> GenderFemale = Arrays.asList(myFemaleGenderResArr);
                    final List<String> GenderMale = Arrays.asList(myMaleGenderResArr);
                    final List<String> RelationshipSingle = Arrays.asList(myRelationshipSingleArr);
                    final List<String> RelationshipFriend = Arrays.asList(myRelationshipFriendArr);
                    final List<String> RelationshipPartner = Arrays.asList(myRelationshipPartnerArr);
                    final List<String> RelationshipMarried = Arrays.asList(myRelationshipMarriedArr);
                    final List<String> RelationshipOther = Arrays.asList(myRelationshipOtherArr);
                    final List<String> RelationshipPrefer_not_to_say = Arrays.asList(myRelationshipPrefer_not_to_sayArr);


                    receiverProfileImage = snapshot.child("profileimage").getValue().toString();
                    receiverProfileUserName = snapshot.child("usrname").getValue().toString();
                    receiverProfileName = snapshot.child("fullname").getValue().toString();
                    String userStatusname = snapshot.child("status").getValue().toString();
                    String userDOBname = snapshot.child("DOB").getValue().toString();
                    String receiverProfileCountry = snapshot.child("countryname").getValue().toString();

                    String receiverProfileGender = snapshot.child("gender").getValue().toString();
                    String receiverProfileRelationship = snapshot.child("relationship").getValue().toString();

                    // Loads the visited user's image into the circle view and shows a placeholder
                    // while loading. A successful load hides the progress spinner.
                    Picasso.get().load(receiverProfileImage).placeholder(R.drawable.ic_baseline_profile).into(UserProfileImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            profileImageProgressBar2.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            // After a failed load, the spinner is hidden only when the stored
                            // image value contains the text
                            // android.graphics.drawable.BitmapDrawable. For any other failure it
                            // stays visible.
                            if (receiverProfileImage.contains("android.graphics.drawable.BitmapDrawable")) {
                                profileImageProgressBar2.setVisibility(View.GONE);
                            }
                        }
                    });

                    userName.setText("@" + receiverProfileUserName);
                    userProfileName.setText(receiverProfileName);

                    // The country line is the localized title followed by an HTML font span. The
                    // span holds the unverified label in red when countryname is "none", and the
                    // country name in green otherwise.
                    int countryResId = getResources().getIdentifier(Lang + "_country_title_txt", "string", getPackageName());
                    String country = getResources().getString(countryResId);
                    if (receiverProfileCountry.equals("none")) {
                        int countryResId2 = getResources().getIdentifier(Lang + "_profile_unverified_txt", "string", getPackageName());
                        String country2 = getResources().getString(countryResId2);
                        Spanned CountryStatus = Html.fromHtml(country + "<font color='red'>" + country2 + "</font>");
                        userCountry.setText(CountryStatus, TextView.BufferType.SPANNABLE);

                    } else {
                        Spanned CountryStatus = Html.fromHtml(country + "<font color='#2E7D32'>" + receiverProfileCountry + "</font>");
                        userCountry.setText(CountryStatus, TextView.BufferType.SPANNABLE);
                    }

                    // One-time read of the visited user's Country setting. "ON" or a missing
                    // setting shows the country line, "OFF" hides it, and any other value leaves
                    // visibility as it was.
                    UsersSettingsRef.child(receiverUserId).child("myItems").child("Country").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                String Country = snapshot.getValue().toString();
                                if (Country.equals("ON")) {
                                    userCountry.setVisibility(View.VISIBLE);
                                } else if (Country.equals("OFF")) {
                                    userCountry.setVisibility(View.GONE);
                                }
                            } else {
                                userCountry.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                    // The value "none" skips the view, so it keeps whatever visibility the layout
                    // gives it. The same rule applies to status just below.
                    if (!userDOBname.equals("none")) {
                        int dobObj = getResources().getIdentifier(Lang + "_dob_title_txt", "string", getPackageName());
                        String dobValue = getResources().getString(dobObj);
                        userDOB.setText(dobValue + userDOBname);
                        userDOB.setVisibility(View.VISIBLE);
                    }
                    if (!userStatusname.equals("none")) {
                        userStatus.setText(userStatusname);
                        userStatus.setVisibility(View.VISIBLE);
                    }

                    // The first matching array wins. The relationship "other" and "prefer not to
                    // say" arrays also serve as gender values. A gender found in no array leaves
                    // the view unchanged.
                    if (GenderFemale.contains(receiverProfileGender)) {
                        userGender.setVisibility(View.VISIBLE);
                        int GenderObj = getResources().getIdentifier(Lang + "_gender_title_txt", "string", getPackageName());
                        String GenderValue = getResources().getString(GenderObj);

                        int GenderObj2 = getResources().getIdentifier(Lang + "_edit_profile_gender_female", "string", getPackageName());
                        String GenderValue2 = getResources().getString(GenderObj2);
                        userGender.setText(GenderValue + GenderValue2);
                    } else if (GenderMale.contains(receiverProfileGender)) {
                        userGender.setVisibility(View.VISIBLE);

                        int GenderObj = getResources().getIdentifier(Lang + "_gender_title_txt", "string", getPackageName());
                        String GenderValue = getResources().getString(GenderObj);

                        int GenderObj2 = getResources().getIdentifier(Lang + "_edit_profile_gender_male", "string", getPackageName());
                        String GenderValue2 = getResources().getString(GenderObj2);
                        userGender.setText(GenderValue + GenderValue2);
                    } else if (RelationshipOther.contains(receiverProfileGender)) {
                        userGender.setVisibility(View.VISIBLE);

                        int GenderObj = getResources().getIdentifier(Lang + "_gender_title_txt", "string", getPackageName());
                        String GenderValue = getResources().getString(GenderObj);

                        int GenderObj2 = getResources().getIdentifier(Lang + "_edit_profile_gender_relationship_others", "string", getPackageName());
                        String GenderValue2 = getResources().getString(GenderObj2);
                        userGender.setText(GenderValue + GenderValue2);
                    } else if (RelationshipPrefer_not_to_say.contains(receiverProfileGender)) {
                        userGender.setVisibility(View.VISIBLE);

                        int GenderObj = getResources().getIdentifier(Lang + "_gender_title_txt", "string", getPackageName());
                        String GenderValue = getResources().getString(GenderObj);

                        int GenderObj2 = getResources().getIdentifier(Lang + "_edit_profile_gender_relationship_prefer_not_to_say", "string", getPackageName());
                        String GenderValue2 = getResources().getString(GenderObj2);
                        userGender.setText(GenderValue + GenderValue2);
                    }

                    // Same pattern as gender: the title label plus the label of the first array
                    // that contains the stored relationship. No match leaves the view as it was.
                    if (RelationshipSingle.contains(receiverProfileRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);

                        int RelationshipObj = getResources().getIdentifier(Lang + "_relationship_title_txt", "string", getPackageName());
                        String RelationshipValue = getResources().getString(RelationshipObj);

                        int RelationshipObj2 = getResources().getIdentifier(Lang + "_edit_profile_relationship_single", "string", getPackageName());
                        String RelationshipValue2 = getResources().getString(RelationshipObj2);
                        userRelationship.setText(RelationshipValue + RelationshipValue2);
                    } else if (RelationshipFriend.contains(receiverProfileRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);

                        int RelationshipObj = getResources().getIdentifier(Lang + "_relationship_title_txt", "string", getPackageName());
                        String RelationshipValue = getResources().getString(RelationshipObj);

                        int RelationshipObj2 = getResources().getIdentifier(Lang + "_edit_profile_relationship_friend", "string", getPackageName());
                        String RelationshipValue2 = getResources().getString(RelationshipObj2);
                        userRelationship.setText(RelationshipValue + RelationshipValue2);

                    } else if (RelationshipPartner.contains(receiverProfileRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);

                        int RelationshipObj = getResources().getIdentifier(Lang + "_relationship_title_txt", "string", getPackageName());
                        String RelationshipValue = getResources().getString(RelationshipObj);

                        int RelationshipObj2 = getResources().getIdentifier(Lang + "_edit_profile_relationship_partner", "string", getPackageName());
                        String RelationshipValue2 = getResources().getString(RelationshipObj2);
                        userRelationship.setText(RelationshipValue + RelationshipValue2);

                    } else if (RelationshipMarried.contains(receiverProfileRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);

                        int RelationshipObj = getResources().getIdentifier(Lang + "_relationship_title_txt", "string", getPackageName());
                        String RelationshipValue = getResources().getString(RelationshipObj);

                        int RelationshipObj2 = getResources().getIdentifier(Lang + "_edit_profile_relationship_married", "string", getPackageName());
                        String RelationshipValue2 = getResources().getString(RelationshipObj2);
                        userRelationship.setText(RelationshipValue + RelationshipValue2);

                    } else if (RelationshipOther.contains(receiverProfileRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);

                        int RelationshipObj = getResources().getIdentifier(Lang + "_relationship_title_txt", "string", getPackageName());
                        String RelationshipValue = getResources().getString(RelationshipObj);

                        int RelationshipObj2 = getResources().getIdentifier(Lang + "_edit_profile_gender_relationship_others", "string", getPackageName());
                        String RelationshipValue2 = getResources().getString(RelationshipObj2);
                        userRelationship.setText(RelationshipValue + RelationshipValue2);

                    } else if (RelationshipPrefer_not_to_say.contains(receiverProfileRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);

                        int RelationshipObj = getResources().getIdentifier(Lang + "_relationship_title_txt", "string", getPackageName());
                        String RelationshipValue = getResources().getString(RelationshipObj);

                        int RelationshipObj2 = getResources().getIdentifier(Lang + "_edit_profile_gender_relationship_prefer_not_to_say", "string", getPackageName());
                        String RelationshipValue2 = getResources().getString(RelationshipObj2);
                        userRelationship.setText(RelationshipValue + RelationshipValue2);

                    }

                    // Replaced on every profile snapshot. A tap first records the chat partner and
                    // UTC date, time and milliseconds under MessagesMoreActive for the viewer.
                    // ChatActivity opens only after that write succeeds, so a failed write opens
                    // nothing.
                    messageTriggerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String activeChatTime = getUTCTimeOnly();
                            String activeChatDateMMM = getUTCDateOnlyMMM();
                            String activeChatDate = getUTCDateOnly();
                            // A local value, separate from the milliseconds field used by follow
                            // requests.
                            Long milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

                            HashMap chatMap = new HashMap();
                            chatMap.put("activeChatDate", activeChatDateMMM);
                            chatMap.put("activeChatTime", activeChatTime);
                            chatMap.put("activeChat", receiverUserId);
                            chatMap.put("milliseconds", milliseconds);
                            RootRef.child("MessagesMoreActive").child(currentUserId).updateChildren(chatMap).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    if (task.isSuccessful()) {

                                        Intent chatInt = new Intent(PersonProfileActivity.this, ChatActivity.class);
                                        // CLEAR_TOP with SINGLE_TOP reuses a ChatActivity already
                                        // on the back stack instead of stacking another one.
                                        chatInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        chatInt.putExtra("visit_user_id", receiverUserId);
                                        startActivity(chatInt);
                                    }
                                }
                            });
                        }

                    });

                    // These views are looked up only here, after the first profile snapshot
                    // arrives. followButtonStatus and postPreparationToShow use them, so those
                    // methods must not run before this point.
                    appBarLayoutSub = (RelativeLayout) findViewById(R.id.app_bar_rel_lay_person_sub);
                    usersPersonProfileLockLay = (RelativeLayout) findViewById(R.id.users_person_profile_lock_lay);
                    recyclerView = (RecyclerView) findViewById(R.id.pr_person_post_list);
                    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_person_profile);
                    // Ends the swipe indicator's travel at offset 0. A separate refreshPostPages
                    // progress bar is shown during a refresh.
                    swipeRefreshLayout.setProgressViewEndTarget(false, 0);

                    // Runs on every profile snapshot, but the null guard inside followButtonStatus
                    // attaches its listener only once.
                    followButtonStatus();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Keeps the viewer's own name, username and image for new follow requests. These fields
        // stay null until the first snapshot arrives.
        UsersRef.child(senderUserId).addValueEventListener(senderUserListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    senderProfileImage = snapshot.child("profileimage").getValue().toString();
                    senderProfileUserName = snapshot.child("usrname").getValue().toString();
                    senderProfileName = snapshot.child("fullname").getValue().toString();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled first so repeated taps can't start a second action. Each handler
                // re-enables the button when its write or dialog finishes. A state that matches
                // none of the six values leaves it disabled.
                followButton.setEnabled(false);

                if (CURRENT_STATE.equals("not_requested")) {
                    FollowRequestToPerson();
                }
                if (CURRENT_STATE.equals("request_sent")) {
                    CancelRequestToPerson();
                }
                if (CURRENT_STATE.equals("request_accept")) {
                    UnfollowToPerson();
                }
                if (CURRENT_STATE.equals("request_reject")) {
                    RetryFollowRequestToPerson();
                }
                if (CURRENT_STATE.equals("request_block")) {
                    BlockFollowRequestToPerson();
                }
                if (CURRENT_STATE.equals("following_removed")) {
                    RetryFollowRequestToPerson2();
                }
            }
        });

        backArrowPerson = (ImageView) findViewById(R.id.backArrow_person_profile);
        backArrowPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen. The listeners are detached by onDestroy.
                finish();
            }
        });

        IndexesNumbers = (TextView) findViewById(R.id.tvIndex_person);

        // A one-time query finds the visited user's public posts, then a live listener is attached
        // to each post's indexesNumbers. Each post's latest reading counts once in countIndexes, so
        // posts holding 3 and 5 show 3, then 8. A value that is not an integer is skipped by the catch. With no
        // posts, the initial 0 is shown.
        PostsMoreRef.orderByChild("uid").equalTo(receiverUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                        String uKey = dataSnapshot.getKey();

                        // Each listener is stored as a key in itemListeners, with the exact
                        // reference it was added to as its value, so onDestroy can remove it from
                        // the same location.
                        itemListeners.put(PostsMoreRef.child(uKey).child("indexesNumbers").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    try {
                                        int indexNumber = Integer.parseInt(snapshot.getValue().toString());
                                        Integer previousIndex = indexesByPost.put(uKey, indexNumber);
                                        // The new reading replaces the post's earlier one in the
                                        // total. Continuing the example, a post changing from 3 to
                                        // 4 while the total is 8 gives 4 + 8 − 3 = 9.
                                        countIndexes = indexNumber + countIndexes - (previousIndex == null ? 0 : previousIndex);
                                        IndexesNumbers.setText(String.valueOf(countIndexes));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        }), PostsMoreRef.child(uKey).child("indexesNumbers"));
                    }
                } else {
                    // With no posts, the counter shows the initial 0.
                    IndexesNumbers.setText(String.valueOf(countIndexes));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        postsLay = (ConstraintLayout) findViewById(R.id.posts_lay_person);
        PrivatePostsNumbers = (TextView) findViewById(R.id.tvPosts_person_private);
        PublicPostsNumbers = (TextView) findViewById(R.id.tvPosts_person_public);

        // Long press swaps which counter is shown, public or private, together with its label.
        // INVISIBLE keeps the layout space. Returning true consumes the long press, so the click
        // handler does not also run.
        postsLay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (PublicPostsNumbers.getVisibility() == v.VISIBLE) {
                    PublicPostsNumbers.setVisibility(v.INVISIBLE);
                    textPublicPosts.setVisibility(v.INVISIBLE);
                    PrivatePostsNumbers.setVisibility(v.VISIBLE);
                    textPrivatePosts.setVisibility(v.VISIBLE);
                } else if (PrivatePostsNumbers.getVisibility() == v.VISIBLE) {
                    PrivatePostsNumbers.setVisibility(v.INVISIBLE);
                    textPrivatePosts.setVisibility(v.INVISIBLE);
                    PublicPostsNumbers.setVisibility(v.VISIBLE);
                    textPublicPosts.setVisibility(v.VISIBLE);
                }
                return true;
            }
        });


        // One-time count of the visited user's public posts. The long count is cast to int for
        // display, and no posts shows 0.
        PostsMoreRef.orderByChild("uid").equalTo(receiverUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    int uKey = (int) snapshot.getChildrenCount();
                    PublicPostsNumbers.setText(String.valueOf(uKey));
                } else {
                    PublicPostsNumbers.setText(String.valueOf(0));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Live count of the visited user's private posts under XPosts. It updates as entries are
        // added or removed, and is detached in onDestroy.
        itemListeners.put(XPostsRef.child(receiverUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    int uKey = (int) snapshot.getChildrenCount();
                    PrivatePostsNumbers.setText(String.valueOf(uKey));
                } else {
                    PrivatePostsNumbers.setText(String.valueOf(0));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        }), XPostsRef.child(receiverUserId));

        // Acts only while the public counter is showing. It opens one of the visited user's public
        // posts, taken by limitToLast(1) from the Posts entries whose uid matches.
        postsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PublicPostsNumbers.getVisibility() == v.VISIBLE) {

                    PostRef.orderByChild("uid").equalTo(receiverUserId).limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                                String PostKey = dataSnapshot.getKey();
                                String UID = dataSnapshot.child("uid").getValue().toString();

                                // commit() writes the post key to default preferences under "key"
                                // synchronously, so the value is stored before ClickPostActivity
                                // starts.
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("key", PostKey);
                                editor.commit();

                                Intent clickPostIntent = new Intent(v.getContext(), ClickPostActivity.class);
                                clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                clickPostIntent.putExtra("PostKey", PostKey);
                                clickPostIntent.putExtra("UID", UID);
                                v.getContext().startActivity(clickPostIntent);

                                // One-time read of the opened post. Image posts record nothing.
                                // Video posts arm ViewChecker and add the viewer under views once.
                                PostRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.hasChild("postimage")) {
                                        } else {
                                            if (snapshot.hasChild("postvideo")) {
                                                ViewChecker = true;
                                                PostsMoreRef.child(PostKey).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        // Read once; ViewChecker is cleared after it, so the
                                                        // write does not happen twice.
                                                        if (ViewChecker.equals(true)) {
                                                            if (snapshot.hasChild(currentUserId)) {
                                                                ViewChecker = false;
                                                            } else {
                                                                PostsMoreRef.child(PostKey).child("views").child(currentUserId)
                                                                        .setValue(true);
                                                                ViewChecker = false;
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            }
        });


        FollowersNumbers = (TextView) findViewById(R.id.tvFollowers_person);

        // Followers are requests whose receiver is the visited user. Each entry counts once while
        // its latest currentState is "Accepted", so three accepted requests show 1, then 2, then 3.
        // Other states or a deleted entry take it out of the count.
        FollowRequestRef.orderByChild("ZreceiverUID").equalTo(receiverUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                        String uKey = dataSnapshot.getKey();

                        // Each follower request gets its own live currentState listener,
                        // registered for removal in onDestroy.
                        itemListeners.put(FollowRequestRef.child(uKey).child("currentState").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    try {
                                        String followersNumber = snapshot.getValue().toString();
                                        if (followersNumber.equals("Accepted")) {
                                            acceptedFollowerKeys.add(uKey);
                                        } else {
                                            acceptedFollowerKeys.remove(uKey);
                                        }
                                        // Using the set's size means a repeated "Accepted" for the
                                        // same key is counted only once.
                                        countFollowers = acceptedFollowerKeys.size();
                                        FollowersNumbers.setText(String.valueOf(countFollowers));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // A deleted request takes its key out of the set, and the
                                    // counter is recalculated from what remains.
                                    acceptedFollowerKeys.remove(uKey);
                                    countFollowers = acceptedFollowerKeys.size();
                                    FollowersNumbers.setText(String.valueOf(countFollowers));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        }), FollowRequestRef.child(uKey).child("currentState"));
                    }
                } else {
                    // With no matching requests, the counter shows the initial 0.
                    FollowersNumbers.setText(String.valueOf(countFollowers));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        FollowingsNumbers = (TextView) findViewById(R.id.tvFollowing_person);

        // Followings are requests the visited user sent (ZsenderUID). They are counted the same
        // way as followers, using acceptedFollowingKeys.
        FollowRequestRef.orderByChild("ZsenderUID").equalTo(receiverUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                        String uKey = dataSnapshot.getKey();

                        itemListeners.put(FollowRequestRef.child(uKey).child("currentState").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    try {
                                        String followingsNumber = snapshot.getValue().toString();
                                        if (followingsNumber.equals("Accepted")) {
                                            acceptedFollowingKeys.add(uKey);
                                        } else {
                                            acceptedFollowingKeys.remove(uKey);
                                        }
                                        countFollowings = acceptedFollowingKeys.size();
                                        FollowingsNumbers.setText(String.valueOf(countFollowings));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    acceptedFollowingKeys.remove(uKey);
                                    countFollowings = acceptedFollowingKeys.size();
                                    FollowingsNumbers.setText(String.valueOf(countFollowings));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        }), FollowRequestRef.child(uKey).child("currentState"));
                    }
                } else {
                    // With no requests sent by the visited user, the counter shows 0.
                    FollowingsNumbers.setText(String.valueOf(countFollowings));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Writes a "Requested" entry under sender___receiver. If that write succeeds, a copy without
     * currentState or the unique-code fields is written under NotificationFollowing/Requested with
     * the same key. If the first write fails, nothing changes and the button stays disabled.
     */
    private void FollowRequestToPerson() {

        // Must run first, because the request map reads the order and timestamp fields it sets.
        OrderAndRandomnameDetermination();

        HashMap requestMap = new HashMap();
        requestMap.put("senderUID", senderUserId);
        requestMap.put("senderFullname", senderProfileName);
        requestMap.put("senderUsername", senderProfileUserName);
        requestMap.put("senderProfileImage", senderProfileImage);
        requestMap.put("receiverUID", receiverUserId);
        requestMap.put("receiverFullname", receiverProfileName);
        requestMap.put("receiverUsername", receiverProfileUserName);
        requestMap.put("receiverProfileImage", receiverProfileImage);
        requestMap.put("requestDate", saveCurrentDateMMM);
        requestMap.put("requestTime", saveCurrentTime);
        requestMap.put("milliseconds", milliseconds);
        requestMap.put("currentState", "Requested");
        requestMap.put("requestOrder", order);
        // uniqueCode joins the two uids with no separator, while the entry key and the report code
        // use "___".
        requestMap.put("uniqueCode", senderUserId + receiverUserId);
        // ZsenderUID and ZreceiverUID repeat the uids under the names that the follower and
        // following queries in onCreate order by.
        requestMap.put("ZsenderUID", senderUserId);
        requestMap.put("ZreceiverUID", receiverUserId);

        FollowRequestRef.child(senderUserId + "___" + receiverUserId).updateChildren(requestMap)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {

                            HashMap requestMap0 = new HashMap();
                            requestMap0.put("senderUID", senderUserId);
                            requestMap0.put("senderFullname", senderProfileName);
                            requestMap0.put("senderUsername", senderProfileUserName);
                            requestMap0.put("senderProfileImage", senderProfileImage);
                            requestMap0.put("receiverUID", receiverUserId);
                            requestMap0.put("receiverFullname", receiverProfileName);
                            requestMap0.put("receiverUsername", receiverProfileUserName);
                            requestMap0.put("receiverProfileImage", receiverProfileImage);
                            requestMap0.put("requestDate", saveCurrentDateMMM);
                            requestMap0.put("requestTime", saveCurrentTime);
                            requestMap0.put("milliseconds", milliseconds);
                            requestMap0.put("requestOrder", order);

                            NotificationFollowingRef.child("Requested").child(senderUserId + "___" + receiverUserId).updateChildren(requestMap0)
                                    .addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {
                                        }
                                    });
                            followButton.setEnabled(true);
                            // followStatusListener also sees the new entry and sets the same state
                            // and label, so either path leaves the button consistent.
                            CURRENT_STATE = "request_sent";

                            int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_btn_requested", "string", getPackageName());
                            String value = getResources().getString(ResId);
                            followButton.setText(value);

                            followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout3, null));
                            followButton.setTextColor(Color.BLACK);
                        }
                    }
                });
    }

    /**
     * A blocked relationship has nothing to write. The tap only undoes the disable made by the
     * click handler.
     */
    private void BlockFollowRequestToPerson() {
        followButton.setEnabled(true);
    }

    /**
     * Removes the pending request, then its notification copy, then resets the button to the plain
     * follow style. The follow-status listener also sees the deletion and sets "not_requested"
     * itself.
     */
    private void CancelRequestToPerson() {

        FollowRequestRef.child(senderUserId + "___" + receiverUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {

                    NotificationFollowingRef.child("Requested").child(senderUserId + "___" + receiverUserId).removeValue();
                    followButton.setEnabled(true);
                    CURRENT_STATE = "not_requested";

                    int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_button", "string", getPackageName());
                    String value = getResources().getString(ResId);
                    followButton.setText(value);

                    followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout, null));
                    followButton.setTextColor(Color.WHITE);
                }
            }
        });
    }

    /**
     * Asks for confirmation before unfollowing. Confirming deletes the request entry, which
     * returns the state to "not_requested". Cancelling repaints the Unfollow label and re-enables
     * the button, which the click had disabled.
     */
    private void UnfollowToPerson() {
        View dialogView = LayoutInflater.from(PersonProfileActivity.this).inflate(R.layout.activity_person_profile_unfollow_confirmation, null);

        TextView UnfollowToPersondialogtitle = dialogView.findViewById(R.id.UnfollowToPerson_dialog_title);
        TextView UnfollowToPersondialogmessage = dialogView.findViewById(R.id.UnfollowToPerson_dialog_message);
        TextView unfollowaccount = dialogView.findViewById(R.id.unfollow_account);
        TextView cancelunfollowaccount = dialogView.findViewById(R.id.cancel_unfollow_account);

        int ResId = getResources().getIdentifier(Lang + "_UnfollowToPerson_dialog_title", "string", getPackageName());
        String value = getResources().getString(ResId);
        UnfollowToPersondialogtitle.setText(value);

        int ResId2 = getResources().getIdentifier(Lang + "_UnfollowToPerson_dialog_message", "string", getPackageName());
        String value2 = getResources().getString(ResId2);
        UnfollowToPersondialogmessage.setText(value2);

        int ResId3 = getResources().getIdentifier(Lang + "_UnfollowToPerson_unfollow_account", "string", getPackageName());
        String value3 = getResources().getString(ResId3);
        unfollowaccount.setText(value3);

        int ResId4 = getResources().getIdentifier(Lang + "_UnfollowToPerson_cancel_unfollow_account", "string", getPackageName());
        String value4 = getResources().getString(ResId4);
        cancelunfollowaccount.setText(value4);

        AlertDialog.Builder builder = new AlertDialog.Builder(PersonProfileActivity.this);
        builder.setView(dialogView);
        final AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        // The size is 60% of the screen width and 35% of its height. It is applied after show(),
        // because the dialog window's layout is set when it is shown.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
        alert.getWindow().setLayout(width, height);
        unfollowaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert.dismiss();
                FollowRequestRef.child(senderUserId + "___" + receiverUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {

                            followButton.setEnabled(true);
                            CURRENT_STATE = "not_requested";

                            int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_button", "string", getPackageName());
                            String value = getResources().getString(ResId);
                            followButton.setText(value);

                            followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout, null));
                            followButton.setTextColor(Color.WHITE);
                        }
                    }
                });
            }
        });

        cancelunfollowaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Restores the accepted state unchanged. No database write happens on this path.
                CURRENT_STATE = "request_accept";

                int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_btn_Unfollow", "string", getPackageName());
                String value = getResources().getString(ResId);
                followButton.setText(value);
                followButton.setEnabled(true);
                followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout3, null));
                followButton.setTextColor(Color.BLACK);

            }
        });

    }

    /**
     * Shown for a rejected request. Retry deletes the old entry, so the state becomes
     * "not_requested" and the next tap on the button sends a fresh request. Cancel keeps the
     * rejected label.
     */
    private void RetryFollowRequestToPerson() {
        View dialogView2 = LayoutInflater.from(PersonProfileActivity.this).inflate(R.layout.activity_person_profile_retry_following_request_confirmation, null);

        TextView RetryFollowRequestToPersondialogtitle = dialogView2.findViewById(R.id.RetryFollowRequestToPerson_dialog_title);
        TextView RetryFollowRequestToPersondialogmessage = dialogView2.findViewById(R.id.RetryFollowRequestToPerson_dialog_message);
        TextView retry = dialogView2.findViewById(R.id.retry_for_another_request);
        TextView cancelretry = dialogView2.findViewById(R.id.cancel_retry);

        int ResId = getResources().getIdentifier(Lang + "_RetryFollowRequestToPerson_dialog_title", "string", getPackageName());
        String value = getResources().getString(ResId);
        RetryFollowRequestToPersondialogtitle.setText(value);

        int ResId2 = getResources().getIdentifier(Lang + "_RetryFollowRequestToPerson_dialog_message", "string", getPackageName());
        String value2 = getResources().getString(ResId2);
        RetryFollowRequestToPersondialogmessage.setText(value2);

        int ResId3 = getResources().getIdentifier(Lang + "_retry_for_another_request", "string", getPackageName());
        String value3 = getResources().getString(ResId3);
        retry.setText(value3);

        int ResId4 = getResources().getIdentifier(Lang + "_cancel_retry", "string", getPackageName());
        String value4 = getResources().getString(ResId4);
        cancelretry.setText(value4);

        AlertDialog.Builder builder2 = new AlertDialog.Builder(PersonProfileActivity.this);
        builder2.setView(dialogView2);
        final AlertDialog alert2 = builder2.create();
        alert2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert2.show();
        // The dialog takes 70% of the screen width and 35% of its height.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
        alert2.getWindow().setLayout(width, height);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert2.dismiss();
                FollowRequestRef.child(senderUserId + "___" + receiverUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {

                            followButton.setEnabled(true);
                            CURRENT_STATE = "not_requested";

                            int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_button", "string", getPackageName());
                            String value = getResources().getString(ResId);
                            followButton.setText(value);

                            followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout, null));
                            followButton.setTextColor(Color.WHITE);
                        }
                    }
                });
            }
        });

        cancelretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert2.dismiss();
                // Keeps the rejected state and re-enables the button without touching the
                // database.
                CURRENT_STATE = "request_reject";

                int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_btn_rejected", "string", getPackageName());
                String value = getResources().getString(ResId);
                followButton.setText(value);
                followButton.setEnabled(true);
                followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout2, null));
                followButton.setTextColor(Color.BLACK);

            }
        });

    }

    /**
     * Shown when the follow entry's state is "Removal". Retry deletes that entry so a new request
     * can be sent, and cancel keeps the canceled label.
     */
    private void RetryFollowRequestToPerson2() {
        View dialogView3 = LayoutInflater.from(PersonProfileActivity.this).inflate(R.layout.activity_person_profile_retry_following_request_confirmation2, null);

        TextView RetryFollowRequestToPersondialogtitle = dialogView3.findViewById(R.id.RetryFollowRequestToPerson2_dialog_title);
        TextView RetryFollowRequestToPersondialogmessage = dialogView3.findViewById(R.id.RetryFollowRequestToPerson2_dialog_message);
        TextView retry = dialogView3.findViewById(R.id.retry_for_another_request2);
        TextView cancelretry = dialogView3.findViewById(R.id.cancel_retry2);

        int ResId = getResources().getIdentifier(Lang + "_RetryFollowRequestToPerson2_dialog_title", "string", getPackageName());
        String value = getResources().getString(ResId);
        RetryFollowRequestToPersondialogtitle.setText(value);

        int ResId2 = getResources().getIdentifier(Lang + "_RetryFollowRequestToPerson2_dialog_message", "string", getPackageName());
        String value2 = getResources().getString(ResId2);
        RetryFollowRequestToPersondialogmessage.setText(value2);

        int ResId3 = getResources().getIdentifier(Lang + "_retry_for_another_request2", "string", getPackageName());
        String value3 = getResources().getString(ResId3);
        retry.setText(value3);

        int ResId4 = getResources().getIdentifier(Lang + "_cancel_retry2", "string", getPackageName());
        String value4 = getResources().getString(ResId4);
        cancelretry.setText(value4);

        AlertDialog.Builder builder3 = new AlertDialog.Builder(PersonProfileActivity.this);
        builder3.setView(dialogView3);
        final AlertDialog alert3 = builder3.create();
        alert3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert3.show();
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
        alert3.getWindow().setLayout(width, height);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert3.dismiss();

                FollowRequestRef.child(senderUserId + "___" + receiverUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            followButton.setEnabled(true);
                            CURRENT_STATE = "not_requested";

                            int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_button", "string", getPackageName());
                            String value = getResources().getString(ResId);
                            followButton.setText(value);

                            followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout, null));
                            followButton.setTextColor(Color.WHITE);
                        }
                    }
                });
            }
        });

        cancelretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert3.dismiss();
                // Leaves the "Removal" entry in place and only restores the button.
                CURRENT_STATE = "following_removed";

                int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_btn_canceled", "string", getPackageName());
                String value = getResources().getString(ResId);
                followButton.setText(value);
                followButton.setEnabled(true);
                followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout2, null));
                followButton.setTextColor(Color.BLACK);
            }
        });
    }

    /**
     * Turns the follow-request entry's currentState into CURRENT_STATE and button styling.
     * "Removal", "Blocked", "Rejected" and "Requested" lock the posts grid, "Accepted" loads it,
     * and an unknown value changes nothing. A missing currentState child throws on toString(), and
     * the catch swallows it.
     */
    private void followButtonStatus() {

        // Called on every profile snapshot, and this guard keeps it to a single live listener.
        if (followStatusListener != null) {
            return;
        }
        FollowRequestRef.child(senderUserId + "___" + receiverUserId).addValueEventListener(followStatusListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    try {
                        String requested = snapshot.child("currentState").getValue().toString();
                        if (requested.equals("Removal")) {
                            messageTriggerButton.setVisibility(View.VISIBLE);
                            CURRENT_STATE = "following_removed";

                            int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_btn_canceled", "string", getPackageName());
                            String value = getResources().getString(ResId);
                            followButton.setText(value);

                            followButton.setEnabled(true);
                            followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout2, null));
                            followButton.setTextColor(Color.BLACK);
                            DestroyDisplayAllUsersPrivatePosts();
                        }
                        if (requested.equals("Blocked")) {
                            // A blocked entry that has an acceptanceOrder child gets the
                            // blocked-status label, and one without it gets the restricted label.
                            // Blocked is the only state that hides the message button.
                            if (snapshot.hasChild("acceptanceOrder")) {

                                int ResId = getResources().getIdentifier(Lang + "_all_receiver_blocked_status_button", "string", getPackageName());
                                String value = getResources().getString(ResId);
                                followButton.setText(value);
                            } else {
                                int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_btn_restricted", "string", getPackageName());
                                String value = getResources().getString(ResId);
                                followButton.setText(value);
                            }
                            messageTriggerButton.setVisibility(View.GONE);
                            CURRENT_STATE = "request_block";
                            followButton.setEnabled(true);
                            followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout4, null));
                            followButton.setTextColor(Color.WHITE);
                            DestroyDisplayAllUsersPrivatePosts();
                        }
                        if (requested.equals("Rejected")) {
                            messageTriggerButton.setVisibility(View.VISIBLE);
                            CURRENT_STATE = "request_reject";

                            int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_btn_rejected", "string", getPackageName());
                            String value = getResources().getString(ResId);
                            followButton.setText(value);

                            followButton.setEnabled(true);
                            followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout2, null));
                            followButton.setTextColor(Color.BLACK);
                            DestroyDisplayAllUsersPrivatePosts();
                        }
                        if (requested.equals("Accepted")) {
                            messageTriggerButton.setVisibility(View.VISIBLE);
                            CURRENT_STATE = "request_accept";

                            int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_btn_Unfollow", "string", getPackageName());
                            String value = getResources().getString(ResId);
                            followButton.setText(value);

                            followButton.setEnabled(true);
                            followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout3, null));
                            followButton.setTextColor(Color.BLACK);
                            // Runs on every "Accepted" snapshot and rebuilds the adapter and
                            // paging each time.
                            postPreparationToShow();
                        }
                        if (requested.equals("Requested")) {
                            messageTriggerButton.setVisibility(View.VISIBLE);
                            CURRENT_STATE = "request_sent";

                            int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_btn_requested", "string", getPackageName());
                            String value = getResources().getString(ResId);
                            followButton.setText(value);

                            followButton.setEnabled(true);
                            followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout3, null));
                            followButton.setTextColor(Color.BLACK);
                            DestroyDisplayAllUsersPrivatePosts();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no entry, the button returns to the plain follow label and style.
                    CURRENT_STATE = "not_requested";

                    int ResId = getResources().getIdentifier(Lang + "_person_profile_follow_button", "string", getPackageName());
                    String value = getResources().getString(ResId);
                    followButton.setText(value);

                    followButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttons_layout, null));
                    followButton.setTextColor(Color.WHITE);
                    DestroyDisplayAllUsersPrivatePosts();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Fills the timestamp fields used by a follow request. Each value comes from its own new
     * Date(), so they can fall on different sides of a second boundary. order is a 14-digit UTC
     * stamp whose text order matches time order.
     */
    private void OrderAndRandomnameDetermination() {

        order = getUTCDate();
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();
        milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

    }

    /**
     * lastSize is the size of the page being taken. originSize is the number of posts still
     * waiting in newPostsList0.
     */
    int lastSize;
    int originSize;
    float scale;
    private Button unfollowRequestButton;

    /**
     * Unlocks and starts the posts grid. SCROLL_FLAG_SCROLL lets the header collapse as the grid
     * scrolls. It then builds a fresh three-column adapter, empties the pending queue and starts
     * loading through MyReportPosts.
     */
    private void postPreparationToShow() {

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) appBarLayoutSub.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);

        postLoadingBar = (ProgressBar) findViewById(R.id.profile_person_progress_bar);
        refreshPostPages = (ProgressBar) findViewById(R.id.profile_person_refresh_progress_bar);

        gridLayoutManager = new GridLayoutManager(PersonProfileActivity.this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        personProfileActivityAdapter = new PersonProfileActivityAdapter(getBaseContext(), receiverUserId, this);
        recyclerView.setAdapter(personProfileActivityAdapter);
        // Reset here because getUsersForAll appends to the queue rather than replacing it.
        newPostsList0 = new ArrayList<>();
        isLoading = false;

        usersPersonProfileLockLay.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Refresh reloads from scratch: it re-reads reports and builds a new adapter that keeps
        // the previous adapter's listener. The spinners are hidden after a fixed 1000 ms, whether
        // or not loading has finished.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPostPages.setVisibility(View.VISIBLE);

                MyReportPosts();
                personProfileActivityAdapter = new PersonProfileActivityAdapter(getBaseContext(), receiverUserId, personProfileActivityAdapter.mListener);
                recyclerView.setAdapter(personProfileActivityAdapter);
                newPostsList0 = new ArrayList<>();
                isLoading = false;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshPostPages.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);

            }
        });

        // One scroll listener drives paging; the one from an earlier call is removed first.
        if (postScrollListener != null) {
            recyclerView.removeOnScrollListener(postScrollListener);
        }
            recyclerView.addOnScrollListener(postScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Returns -1 when nothing is visible, so the range check also covers an empty
                    // list.
                    int position = gridLayoutManager.findFirstVisibleItemPosition();

                    if (position >= 0 && position < personProfileActivityAdapter.PostsList.size()) {
                        String postkey = personProfileActivityAdapter.PostsList.get(position).getPostkey();
                        Query query = PositioningRef2Pr.orderByChild("postkey").equalTo(postkey);
                        // Drops the first visible post once it has a positioning entry
                        query.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    // The post is found by its key, as the list may have changed since the scroll.
                                    int index = -1;
                                    for (int i = 0; i < personProfileActivityAdapter.PostsList.size(); i++) {
                                        if (postkey.equals(personProfileActivityAdapter.PostsList.get(i).getPostkey())) { index = i; break; }
                                    }
                                    if (index >= 0) {
                                        personProfileActivityAdapter.PostsList.remove(index);
                                        personProfileActivityAdapter.notifyItemRemoved(index);
                                        // Rebinds the items after the removed one, so their
                                        // positions refresh.
                                        personProfileActivityAdapter.notifyItemRangeChanged(index, personProfileActivityAdapter.PostsList.size());
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }

                    // Pull-to-refresh is enabled only while the profile name is on screen, so a
                    // downward swipe mid-grid scrolls instead of refreshing.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (isVisible(userProfileName)) {
                            swipeRefreshLayout.setEnabled(true);
                        } else {
                            swipeRefreshLayout.setEnabled(false);

                        }
                    }

                    // Reaching the bottom while idle loads the next page if any posts are waiting.
                    // isLoading is cleared first, because FetchUser does nothing while it is true.
                    if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (originSize > 0) {
                            postLoadingBar.setVisibility(View.VISIBLE);
                            isLoading = false;
                            FetchUser();
                        }
                    }
                }

            });

        MyReportPosts();
    }

    boolean isLoading = false;

    /**
     * Reads the viewer's private-post reports before loading posts, because getUsersForAll filters
     * against this list. Each report needs a reportedKey child. A cancelled read is logged, and no
     * posts are loaded.
     */
    private void MyReportPosts() {
        ReportPrivatePostRef.orderByChild("reporterUID").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                myReportedUIDList = new ArrayList<>();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    String uKey = dataSnapshot.child("reportedKey").getValue().toString();
                    myReportedUIDList.add(uKey);
                }
                getUsersForAll();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(MyApplication.TAG, error.getMessage());
            }
        });
    }

    /**
     * Reads the visited user's XPosts in ascending key order and skips keys the viewer reported.
     * The reversal puts the last key first. With no entries, only the loading bar is hidden.
     */
    private void getUsersForAll() {
        XPostsRef.child(receiverUserId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        String uKey = dataSnapshot.getKey();
                        if (!myReportedUIDList.contains(uKey)) {

                            // Maps the entry onto the PostsPr model by its field names.
                            PostsPr posts = dataSnapshot.getValue(PostsPr.class);
                            newPostsList0.add(posts);
                        }
                    }
                    Collections.reverse(newPostsList0);
                    // Sets how many posts are waiting before the first page is taken.
                    originSize = newPostsList0.size();

                    FetchUser();
                } else {
                    postLoadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    // Moves up to ten pending posts into the adapter
    private void FetchUser() {

        List<PostsPr> newPostsList = new ArrayList<>();

        // isLoading is set after each page, so each bottom-of-list event loads one page. Example:
        // 23 waiting gives pages of 10, 10 and 3, and then originSize is 0, so scrolling loads
        // nothing more.
        if (!isLoading) {
            if (originSize > 10) {
                lastSize = 10;
                for (int i = 0; i < lastSize; i++) {
                    // Taking from the front keeps the newest-first order. Each take removes a post
                    // from the queue and shortens originSize by one.
                    newPostsList.add(newPostsList0.get(0));
                    newPostsList0.remove(0);
                    originSize = newPostsList0.size();
                }

                personProfileActivityAdapter.addAll1(newPostsList);
                postLoadingBar.setVisibility(View.GONE);
                isLoading = true;

            } else if (originSize > 0 && originSize <= 10) {
                lastSize = originSize;
                for (int i = 0; i < lastSize; i++) {
                    newPostsList.add(newPostsList0.get(0));
                    newPostsList0.remove(0);
                    originSize = newPostsList0.size();
                }

                personProfileActivityAdapter.addAll1(newPostsList);
                postLoadingBar.setVisibility(View.GONE);
                isLoading = true;
            }
        }
    }

    /**
     * Shows the lock layout and hides the grid. Flag 0 pins the header in place. Posts already in
     * the adapter are kept.
     */
    private void DestroyDisplayAllUsersPrivatePosts() {
        usersPersonProfileLockLay.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) appBarLayoutSub.getLayoutParams();
        params.setScrollFlags(0);
    }

    /**
     * Non-cancelable notice that the viewer has reported this account. Back closes the screen, and
     * cancel deletes every matching report. The live report listener builds a new dialog each time
     * a snapshot has matches.
     */
    private void ShowPostingDialog() {

        View dialogress2 = LayoutInflater.from(PersonProfileActivity.this).inflate(R.layout.activity_person_profile_reported_by_you_window, null);

        TextView dialogTitle = dialogress2.findViewById(R.id.person_profile_reported_by_you_title);
        TextView dialogMessage = dialogress2.findViewById(R.id.person_profile_reported_by_you_message);
        TextView dialogBack = dialogress2.findViewById(R.id.back_person_profile_reported_by_you);
        TextView dialogCancel = dialogress2.findViewById(R.id.cancel_person_profile_report_reported_by_you);

        int ResId = getResources().getIdentifier(Lang + "_person_profile_reported_by_you_title", "string", getPackageName());
        String value = getResources().getString(ResId);
        int ResId2 = getResources().getIdentifier(Lang + "_person_profile_reported_by_you_message", "string", getPackageName());
        String value2 = getResources().getString(ResId2);
        int ResId3 = getResources().getIdentifier(Lang + "_back_person_profile_reported_by_you", "string", getPackageName());
        String value3 = getResources().getString(ResId3);
        int ResId4 = getResources().getIdentifier(Lang + "_cancel_person_profile_reported_by_you", "string", getPackageName());
        String value4 = getResources().getString(ResId4);
        dialogTitle.setText(value);
        dialogMessage.setText(value2);
        dialogBack.setText(value3);
        dialogCancel.setText(value4);

        AlertDialog.Builder builder2 = new AlertDialog.Builder(PersonProfileActivity.this);
        builder2.setView(dialogress2);

        accountReportedDialog = builder2.create();
        accountReportedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor a touch outside closes it, so only the two buttons can.
        accountReportedDialog.setCancelable(false);
        accountReportedDialog.show();
        accountReportedDialog.setCanceledOnTouchOutside(false);

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.70);
        // The dialog takes 70% of the screen width and 40% of its height.
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.40);

        accountReportedDialog.getWindow().setLayout(width, height);
        dialogBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountReportedDialog.dismiss();
                finish();
            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountReportedDialog.dismiss();
                ReportAccountsRef.orderByChild("uniqueCode2").equalTo(receiverUserId + "___" + currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        HashMap<String, Object> removals = new HashMap<>();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            String key = dataSnapshot.getKey();
                            removals.put(key, null);
                        }
                        // Each key mapped to null is deleted in one multi-path update. With no
                        // matches the map is empty and nothing is removed.
                        ReportAccountsRef.updateChildren(removals);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(MyApplication.TAG, error.getMessage());
                    }
                });
            }
        });
    }

    private void SendUserToFriendActivity() {
        Intent friendIntent = new Intent(PersonProfileActivity.this, FriendActivity.class);
        startActivity(friendIntent);
    }

    /**
     * Checks whether a view is on screen at all. It is false for null or an unshown view.
     * Otherwise the view's global visible rectangle is intersected with the full display size, and
     * any overlap counts as visible.
     */
    public static boolean isVisible(final View view) {
        if(view == null){
            return false;
        }
        if(!view.isShown()){
            return false;
        }
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, getScreenWidth(), getScreenHeight());
        return actualPosition.intersect(screen);
    }

    public static int getScreenWidth(){
        // Size of the whole display from system resources, not of this window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(){
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static String getUTCTimeOnly() {
        // Returns UTC time as HH:mm:ss with 24-hour hours.
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcTime = sdf.format(new Date());
        return utcTime;
    }

    public static String getUTCDateOnly() {
        // Returns the UTC date as yyyy-MM-dd with a numeric month.
        final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcDate = sdf2.format(new Date());
        return utcDate;
    }

    public static String getUTCDateOnlyMMM() {
        // The English locale keeps the three-letter month abbreviation in English whatever the
        // device language is.
        final SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf3.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcDateMMM = sdf3.format(new Date());
        return utcDateMMM;
    }

    public static String getUTCDate() {
        // Returns UTC date and time as 14 digits with no separators, so text comparison orders the
        // stamps by time.
        final SimpleDateFormat sdf4 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf4.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcDateFull = sdf4.format(new Date());
        return utcDateFull;
    }

    private void CrashReporting() {
        // Logs a message, records a new Throwable with no message to Crashlytics, and sets the
        // user id to the viewer's uid.
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");

        Throwable e = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(e);
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }

    @Override
    public void onButtonClicked(String text) {

        if (text == "report"){
            ExampleBottomSheetDialogForReportPersonAccount bottomSheet = new ExampleBottomSheetDialogForReportPersonAccount();

            UsersRef.child(receiverUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");

                        passPersonId();
                    } else {
                        bottomSheet.dismiss();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        }

        if (text == "block") {
            ExampleBottomSheetDialogForBlockPersonAccount bottomSheet = new ExampleBottomSheetDialogForBlockPersonAccount();

            UsersRef.child(receiverUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");

                        passPersonId();
                    } else {
                        bottomSheet.dismiss();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    /**
     * commit() writes synchronously, so "visit_user_id" is stored before the method returns.
     */
    private void passPersonId() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("visit_user_id", receiverUserId);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes each listener from a reference or query built with the same path and parameters
        // as the one it was added to.
        ReportAccountsRef.orderByChild("uniqueCode2").equalTo(receiverUserId + "___" + currentUserId).removeEventListener(reportListener);
        UsersRef.child(receiverUserId).removeEventListener(receiverUserListener);
        UsersRef.child(senderUserId).removeEventListener(senderUserListener);
        if (followStatusListener != null) {
            FollowRequestRef.child(senderUserId + "___" + receiverUserId).removeEventListener(followStatusListener);
        }
        // Detaches every per-item counter listener from the reference it was registered on. The
        // one-time reads need no removal.
        for (ValueEventListener listener : itemListeners.keySet()) {
            itemListeners.get(listener).removeEventListener(listener);
        }
    }

}
