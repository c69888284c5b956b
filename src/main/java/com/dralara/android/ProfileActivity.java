/*
 * Shows the signed-in user's own profile. It reads the user's node under Users once to fill the
 * name, status, country, gender, relationship and birth-date labels, and it registers Realtime
 * Database listeners that keep running totals of indexes, followers and followings in activity
 * fields. Private posts under XPosts/<uid> are read once into newPostsList0, newest key first, and
 * FetchUser moves up to ten at a time into the grid adapter whenever the list is scrolled to its
 * end. Swipe-to-refresh installs a fresh adapter and queue and reloads, while onStart drops a grid
 * item whose position is stored under PositioningPr. Every label is a string resource named by a
 * language prefix plus a key.
 */
package com.dralara.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.LocateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Passes itself to ProfileActivityAdapter as its IUserRecycler callback and implements the bottom
 * sheet listener interface, whose only method here takes no action.
 */
public class ProfileActivity extends AppCompatActivity implements ProfileActivityAdapter.IUserRecycler, ExampleBottomSheetDialogForProfile.BottomSheetListener {

    private TextView userName, userProfileName, userStatus, userCountry, userGender, userRelationship, userDOB;
    private CircleImageView UserProfileImage;
    private TextView IndexesNumbers,PublicPostsNumbers,PrivatePostsNumbers,FollowersNumbers,FollowingsNumbers;
    private Button myPostsButton,myfollowersButton, EditProfileButton;
    private ImageButton myPrivatePostButton;
    private String currentUserId;
    private FirebaseAuth mAuth;
    /**
     * Every reference is fixed in onCreate. profileUserRef points straight at this user's node,
     * and the others point at top-level nodes that later code narrows by child path or by query.
     */
    private DatabaseReference profileUserRef, PostRef,PostsMoreRef, FollowRequestRef, XPostsRef, PositioningRefPr,PositioningRef2Pr, UsersSettingsRef;
    private BottomNavigationView bottomNavigationView;
    private static final String TAG = "ProfileActivity";
    /**
     * The bottom navigation item shown as checked for this screen. Menu.getItem takes a zero-based
     * position, so 1 selects the second item.
     */
    private static final int ACTIVITY_NUM = 1;
    private RecyclerView recyclerView;
    private ProfileActivityAdapter profileActivityAdapter;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar profileImageProgressBar,postLoadingBar,refreshPostPages,mProgressBar;
    private ConstraintLayout indexesLay,postsLay,followersLay,followingsLay;
    private TextView textIndex,textPublicPosts,textPrivatePosts,textFollowers,textFollowing;
    /**
     * The activity itself, handed to BottomNavigationViewHelper.enableNavigation as the context to
     * navigate from.
     */
    private final Context mcontext=ProfileActivity.this;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * originSize is the number of private posts still queued in newPostsList0, and the scroll
     * listener asks for more only while it is above zero. lastSize is the size of the batch
     * FetchUser is currently moving.
     */
    int lastSize;int originSize;
    /**
     * Queue of private posts filled by getUsersForAll. After the reverse it runs from the last key
     * to the first, and FetchUser drains it from the front.
     */
    List<PostsPr> newPostsList0 =new ArrayList<>();
    /**
     * Gate for FetchUser. A batch sets it to true, and the scroll listener and the refresh handler
     * set it back to false before asking again, so each reset allows exactly one batch.
     */
    boolean isLoading=false;
    Fragment fragment=null;
    /**
     * These counters are shared by the per-post and per-request listeners set up in onCreate. Each
     * listener changes them only by its own difference, so they must start at zero for the sums to
     * be right.
     */
    private int countIndexes=0;
    private final int countPosts=0;
    private int countFollowers=0;
    private int countFollowings=0;
    /**
     * Boxed flag that arms the one-shot views read in the post click handler. It is set to true
     * just before the read and back to false once the read has been handled.
     */
    private Boolean ViewChecker = false;
    /**
     * Starts as the device language code. onCreate replaces it with "en" when no non-empty string
     * resource of that name exists.
     */
    private String Lang= LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Requests dark status-bar icons so they stay readable on a light bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // If Lang names no string resource in this package, or an empty one, it
        // falls back to "en". Every later label is looked up as Lang + "_" + key, so each key
        // needs a resource for each supported language.
        int resourceId = getResources().getIdentifier(Lang, "string", getPackageName());
        String translation = resourceId == 0 ? "" : getResources().getString(resourceId);
        if (TextUtils.isEmpty(translation)) {
            Lang= "en";
        }
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user: getCurrentUser() returns null when nobody is signed in, and
        // every database path below is keyed by this uid.
        currentUserId = mAuth.getCurrentUser().getUid();
        profileUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserId);
        PostRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        FollowRequestRef = FirebaseDatabase.getInstance().getReference().child("YFollowRequests");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        PositioningRefPr = FirebaseDatabase.getInstance().getReference().child("PositioningPr");
        PositioningRef2Pr = FirebaseDatabase.getInstance().getReference().child("Positioning2Pr");
        UsersSettingsRef = FirebaseDatabase.getInstance().getReference().child("UsersSettings");

        userName = (TextView) findViewById(R.id.profile_username);
        userProfileName = (TextView) findViewById(R.id.profile_full_name);
        userStatus = (TextView) findViewById(R.id.profile_status);
        userCountry = (TextView) findViewById(R.id.profile_country_name);
        userGender = (TextView) findViewById(R.id.profile_gender);
        userRelationship = (TextView)findViewById(R.id.profile_relationship);
        userDOB = (TextView)findViewById(R.id.profile_dob);
        postLoadingBar = findViewById(R.id.profile_progress_bar);
        refreshPostPages = findViewById(R.id.profile_refresh_progress_bar);
        UserProfileImage = (CircleImageView) findViewById(R.id.profile_image);
        recyclerView = findViewById(R.id.pr_post_list);

        // Three columns, so the grid of private-post thumbnails fills three per row.
        gridLayoutManager = new GridLayoutManager(this,3);

        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter receives this activity as its IUserRecycler. The refresh handler builds its
        // replacement adapter from this same listener through mListener.
        profileActivityAdapter = new ProfileActivityAdapter(getBaseContext(), this);
        recyclerView.setAdapter(profileActivityAdapter);

        setupBottomNavigationView();
        setupToolbar();

        profileImageProgressBar = (ProgressBar) findViewById(R.id.profile_image_progress_bar);

        textIndex = findViewById(R.id.textIndex);
        textPublicPosts = findViewById(R.id.text_public_Posts);
        textPrivatePosts = findViewById(R.id.text_private_Posts);
        textFollowers = findViewById(R.id.textFollowers);
        textFollowing = findViewById(R.id.textFollowing);
        EditProfileButton = (Button)findViewById(R.id.edit_profile_button);

        // Each key needs a resource such as en_textIndex. If it is absent, getIdentifier returns 0
        // and getString throws Resources.NotFoundException, so adding a language means adding
        // every key for it.
        textIndex.setText(getResources().getString(getResources().getIdentifier(Lang+"_textIndex", "string", getPackageName())));
        textPublicPosts.setText(getResources().getString(getResources().getIdentifier(Lang+"_text_public_Posts", "string", getPackageName())));
        textPrivatePosts.setText(getResources().getString(getResources().getIdentifier(Lang+"_text_private_Posts", "string", getPackageName())));
        textFollowers.setText(getResources().getString(getResources().getIdentifier(Lang+"_textFollowers", "string", getPackageName())));
        textFollowing.setText(getResources().getString(getResources().getIdentifier(Lang+"_textFollowing", "string", getPackageName())));
        EditProfileButton.setText(getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_button", "string", getPackageName())));

        EditProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), EditProfileActivity.class);
                // With CLEAR_TOP and SINGLE_TOP together, an EditProfileActivity already in the
                // task is brought forward and the activities above it are finished, instead of a
                // second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The extra's key is the decimal text of the FLAG_ACTIVITY_NEW_TASK constant, and
                // its value is this class stored as a Serializable. The receiver has to read it
                // back under that same key.
                intent.putExtra(String.valueOf(Intent.FLAG_ACTIVITY_NEW_TASK), ProfileActivity.class);
                startActivity(intent);
            }
        });

        // This is a single read, not a live listener, so profile edits made elsewhere show only
        // when this activity is created again.
        profileUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // A stored gender or relationship value is matched against each array with
                    // contains, so any entry of an array selects that array's label in the current
                    // language.
                    final String[] GenderF=getResources().getStringArray(R.array.gender_female);
                    final String[] GenderM=getResources().getStringArray(R.array.gender_male);
                    final String[] Relationship1=getResources().getStringArray(R.array.relationship_single);
                    final String[] Relationship2=getResources().getStringArray(R.array.relationship_friend);
                    final String[] Relationship3=getResources().getStringArray(R.array.relationship_partner);
                    final String[] Relationship4=getResources().getStringArray(R.array.relationship_married);
                    final String[] GenderR=getResources().getStringArray(R.array.gender_relationship_other);
                    final String[] GenderP=getResources().getStringArray(R.array.gender_relationship_Prefer_not_to_say);

                    final List<String> listF= Arrays.asList(GenderF);
                    final List<String> listM= Arrays.asList(GenderM);
                    final List<String> listRelationship1= Arrays.asList(Relationship1);
                    final List<String> listRelationship2= Arrays.asList(Relationship2);
                    final List<String> listRelationship3= Arrays.asList(Relationship3);
                    final List<String> listRelationship4= Arrays.asList(Relationship4);
                    final List<String> listPF= Arrays.asList(GenderP);
                    final List<String> listR0= Arrays.asList(GenderR);


                    // Each of these children is expected on the user node, because toString is
                    // called directly on every value read here.
                    final String myProfileImage = snapshot.child("profileimage").getValue().toString();
                    String myUserName = snapshot.child("usrname").getValue().toString();
                    String myProfileName = snapshot.child("fullname").getValue().toString();
                    String myProfileStatus = snapshot.child("status").getValue().toString();
                    String myDOB = snapshot.child("DOB").getValue().toString();
                    String myCountry = snapshot.child("countryname").getValue().toString();
                    String myGender = snapshot.child("gender").getValue().toString();
                    String myRelationship = snapshot.child("relationship").getValue().toString();

                    // The placeholder shows until the image loads. The progress bar is hidden on
                    // success, and on error only when the stored text contains the BitmapDrawable
                    // class name; any other failure leaves the bar showing.
                    Picasso.get().load(myProfileImage).placeholder(R.drawable.ic_baseline_profile).into(UserProfileImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            profileImageProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            if (myProfileImage.contains("android.graphics.drawable.BitmapDrawable")){
                                profileImageProgressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                    // The username is shown with a leading "@", for example "@sam" for a stored
                    // value of "sam".
                    userName.setText("@" + myUserName);
                    userProfileName.setText(myProfileName);
                    String country_title_txtx = getResources().getString(getResources().getIdentifier( Lang+"_country_title_txt0", "string", getPackageName()));
                    // The literal "none" marks an unset field, here and for DOB and status. For
                    // the country, "none" shows the title followed by the red unverified text; any
                    // other value shows the title followed by the country name in green.
                    if( myCountry.equals("none")) {
                        String nocountry= country_title_txtx+"<font color='red'>"+getResources().getString(getResources().getIdentifier( Lang+"_profile_unverified_txt", "string", getPackageName()))+ "</font>";
                        // Html.fromHtml turns the font tags into colour spans, and
                        // BufferType.SPANNABLE stores the text as a Spannable that keeps them.
                        userCountry.setText(Html.fromHtml(nocountry), TextView.BufferType.SPANNABLE);
                    }else{
                        String wcountry= country_title_txtx+"<font color='#2E7D32'>"+myCountry+ "</font>";
                        userCountry.setText(Html.fromHtml(wcountry), TextView.BufferType.SPANNABLE);
                    }
                    // Visibility is taken from UsersSettings/<uid>/myItems/Country. "ON" or a
                    // missing node shows the country, "OFF" hides it, and any other value leaves
                    // the view as it already was.
                    UsersSettingsRef.child(currentUserId).child("myItems").child("Country").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if(snapshot.exists()){
                                String state = snapshot.getValue().toString();
                                if ( state.equals("ON")){
                                    userCountry.setVisibility(View.VISIBLE);
                                }else if(state.equals("OFF")){
                                    userCountry.setVisibility(View.GONE);
                                }
                            }else{
                                userCountry.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    // DOB and status are filled in and made visible only when their value is
                    // something other than "none"; otherwise they are left untouched.
                    if ( !myDOB.equals("none")){
                        String text = getResources().getString(getResources().getIdentifier( Lang+"_dob_title_txt0", "string", getPackageName()));
                        userDOB.setText(text+myDOB);userDOB.setVisibility(View.VISIBLE);
                    }
                    if ( !myProfileStatus.equals("none")){
                        userStatus.setText(myProfileStatus);userStatus.setVisibility(View.VISIBLE);
                    }
                    // Gender arrays are tried in the order female, male, other, then
                    // prefer-not-to-say, and the first one containing the value wins. A value
                    // found in none of them leaves userGender unchanged.
                    if (listF.contains(myGender))
                    {
                        userGender.setVisibility(View.VISIBLE);
                        String gender_title_txt = getResources().getString(getResources().getIdentifier( Lang+"_gender_title_txt0", "string", getPackageName()));
                        String gender = getResources().getString(getResources().getIdentifier( Lang+"_edit_profile_gender_female", "string", getPackageName()));
                        userGender.setText(gender_title_txt+gender);

                    }
                    else if (listM.contains(myGender)) {
                        userGender.setVisibility(View.VISIBLE);
                        String gender_title_txt = getResources().getString(getResources().getIdentifier( Lang+"_gender_title_txt0", "string", getPackageName()));
                        String gender = getResources().getString(getResources().getIdentifier( Lang+"_edit_profile_gender_male", "string", getPackageName()));
                        userGender.setText(gender_title_txt+gender);
                    }
                    else if (listR0.contains(myGender)) {
                        userGender.setVisibility(View.VISIBLE);
                        String gender_title_txt = getResources().getString(getResources().getIdentifier( Lang+"_gender_title_txt0", "string", getPackageName()));
                        String gender = getResources().getString(getResources().getIdentifier( Lang+"_edit_profile_gender_relationship_others", "string", getPackageName()));
                        userGender.setText(gender_title_txt+gender);
                    }
                    else if (listPF.contains(myGender)) {
                        userGender.setVisibility(View.VISIBLE);
                        String gender_title_txt = getResources().getString(getResources().getIdentifier( Lang+"_gender_title_txt0", "string", getPackageName()));
                        String gender = getResources().getString(getResources().getIdentifier( Lang+"_edit_profile_gender_relationship_prefer_not_to_say", "string", getPackageName()));
                        userGender.setText(gender_title_txt+gender);
                    }

                    // Relationship follows the same scheme in the order single, friend, partner,
                    // married, then the other and prefer-not-to-say arrays shared with gender. An
                    // unmatched value leaves userRelationship unchanged.
                    if (listRelationship1.contains(myRelationship))
                    {
                        userRelationship.setVisibility(View.VISIBLE);
                        String relationship_title_txt = getResources().getString(getResources().getIdentifier( Lang+"_relationship_title_txt0", "string", getPackageName()));
                        String text = getResources().getString(getResources().getIdentifier( Lang+"_edit_profile_relationship_single", "string", getPackageName()));
                        userRelationship.setText(relationship_title_txt+text);

                    }
                    else if (listRelationship2.contains(myRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);
                        String relationship_title_txt = getResources().getString(getResources().getIdentifier( Lang+"_relationship_title_txt0", "string", getPackageName()));
                        String text = getResources().getString(getResources().getIdentifier( Lang+"_edit_profile_relationship_friend", "string", getPackageName()));
                        userRelationship.setText(relationship_title_txt+text);
                    }
                    else if (listRelationship3.contains(myRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);
                        String relationship_title_txt = getResources().getString(getResources().getIdentifier( Lang+"_relationship_title_txt0", "string", getPackageName()));
                        String text = getResources().getString(getResources().getIdentifier( Lang+"_edit_profile_relationship_partner", "string", getPackageName()));
                        userRelationship.setText(relationship_title_txt+text);
                    }
                    else if (listRelationship4.contains(myRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);
                        String relationship_title_txt = getResources().getString(getResources().getIdentifier( Lang+"_relationship_title_txt0", "string", getPackageName()));
                        String text = getResources().getString(getResources().getIdentifier( Lang+"_edit_profile_relationship_married", "string", getPackageName()));
                        userRelationship.setText(relationship_title_txt+text);
                    }
                    else if (listR0.contains(myRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);
                        String relationship_title_txt = getResources().getString(getResources().getIdentifier( Lang+"_relationship_title_txt0", "string", getPackageName()));
                        String text = getResources().getString(getResources().getIdentifier( Lang+"_edit_profile_gender_relationship_others", "string", getPackageName()));
                        userRelationship.setText(relationship_title_txt+text);
                    }
                    else if (listPF.contains(myRelationship)) {
                        userRelationship.setVisibility(View.VISIBLE);
                        String relationship_title_txt = getResources().getString(getResources().getIdentifier( Lang+"_relationship_title_txt0", "string", getPackageName()));
                        String text = getResources().getString(getResources().getIdentifier( Lang+"_edit_profile_gender_relationship_prefer_not_to_say", "string", getPackageName()));
                        userRelationship.setText(relationship_title_txt+text);
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        IndexesNumbers = (TextView)findViewById(R.id.tvIndex);
        indexesLay = (ConstraintLayout)findViewById(R.id.indexes_lay);
        indexesLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserToIndexesFragment();
            }});
        // The index total sums indexesNumbers across every PostsMore_CommentsMain entry whose uid
        // is this user. Each post gets a persistent listener, and the count shown updates as each
        // value arrives, replacing that post's previous value.
        PostsMoreRef.orderByChild("uid").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        String postkey = d.getKey();
                        // Each listener keeps its own last value, so the shared total moves only
                        // by the difference. Example: posts at 3 and 5 bring the total to 8; if
                        // the first then becomes 4, the total becomes 4 - 3 + 8 = 9.
                        PostsMoreRef.child(postkey).child("indexesNumbers").addValueEventListener(new ValueEventListener() {
                            private int lastIndexNum = 0;
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    try {
                                        // A value that is not an integer is logged and skipped.
                                        // parseInt throws before either field is assigned, so both
                                        // totals stay as they were.
                                        int indexNum = Integer.parseInt(dataSnapshot.getValue().toString());
                                        countIndexes = indexNum - lastIndexNum + countIndexes;
                                        lastIndexNum = indexNum;
                                        IndexesNumbers.setText((String.valueOf(countIndexes)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }
                }else{
                    // With no matching posts, the label shows the initial zero.
                    IndexesNumbers.setText((String.valueOf(countIndexes)));
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        postsLay = (ConstraintLayout)findViewById(R.id.posts_lay);
        PrivatePostsNumbers = (TextView)findViewById(R.id.tvPosts_private);
        PublicPostsNumbers = (TextView)findViewById(R.id.tvPosts_public);

        // A long press swaps which of the public and private counts, with their captions, is on
        // screen; if neither count is visible, nothing changes. Returning true consumes the press,
        // so the click listener does not also fire.
        postsLay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(PublicPostsNumbers.getVisibility()==View.VISIBLE){
                    PublicPostsNumbers.setVisibility(View.INVISIBLE);
                    textPublicPosts.setVisibility(View.INVISIBLE);
                    PrivatePostsNumbers.setVisibility(View.VISIBLE);
                    textPrivatePosts.setVisibility(View.VISIBLE);
                }else if(PrivatePostsNumbers.getVisibility()==View.VISIBLE){
                    PrivatePostsNumbers.setVisibility(View.INVISIBLE);
                    textPrivatePosts.setVisibility(View.INVISIBLE);
                    PublicPostsNumbers.setVisibility(View.VISIBLE);
                    textPublicPosts.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        // The public count is the number of PostsMore_CommentsMain entries whose uid is this user.
        // It is read once, so posts added later do not change it until the activity is recreated.
        PostsMoreRef.orderByChild("uid").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    long count = dataSnapshot.getChildrenCount();
                    int inCount = (int) count;
                    PublicPostsNumbers.setText(String.valueOf(inCount));
                }else{
                    PublicPostsNumbers.setText(String.valueOf(0));
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        // The private count uses a persistent listener on XPosts/<uid>, so adding or removing a
        // private post updates it for as long as the activity lives.
        XPostsRef.child(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    long count = dataSnapshot.getChildrenCount();
                    int inCount = (int) count;
                    PrivatePostsNumbers.setText(String.valueOf(inCount));
                }else{
                    PrivatePostsNumbers.setText(String.valueOf(0));
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // A click acts only while the public count is showing. Among this user's posts, which all
        // tie on uid, limitToLast(1) yields the one with the last key, and that post is opened. If
        // the user has no posts, the loop never runs and nothing happens.
        postsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicPostsNumbers.getVisibility()==View.VISIBLE){
                    PostRef.orderByChild("uid").equalTo(currentUserId).limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot d: snapshot.getChildren()) {
                                String PostKey = d.getKey();
                                String UID_getter = d.child("uid").getValue().toString();

                                // The post key is also saved as "key" in the default
                                // SharedPreferences. commit writes it synchronously, before the
                                // activity is started.
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("key", PostKey);
                                editor.commit();
                                Intent a = new Intent(v.getContext(), ClickPostActivity.class);
                                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                a.putExtra("PostKey",PostKey);
                                a.putExtra("UID",UID_getter);
                                v.getContext().startActivity(a);

                                // For a post with a video and no image, this records the current
                                // user under views/<uid>. It runs once, when the post loads.
                                PostRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if(!dataSnapshot.hasChild("postimage") && dataSnapshot.hasChild("postvideo")) {
                                            // ViewChecker arms the views listener below for one
                                            // write. The listener clears it on its callback.
                                            ViewChecker =true;
                                            PostsMoreRef.child(PostKey).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    // When the flag is false, the callback does nothing.
                                                    // The views node is read once per post load.
                                                    if (ViewChecker.equals(true)) {
                                                        // Writing true under views/<uid> only when that
                                                        // child is absent counts each user at most once per
                                                        // post.
                                                        if (dataSnapshot.hasChild(currentUserId)) {
                                                            ViewChecker = false;
                                                        } else {
                                                            PostsMoreRef.child(PostKey).child("views").child(currentUserId).setValue(true);
                                                            ViewChecker = false;
                                                        }
                                                    }
                                                }
                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                }
                                            });
                                        }
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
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

        FollowersNumbers = (TextView)findViewById(R.id.tvFollowers);
        followersLay = (ConstraintLayout)findViewById(R.id.followers_lay);
        followersLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserToFollowersFragment();
            }});
        // Followers are follow requests where this user is the receiver and whose currentState is
        // "Accepted". Each request gets a persistent listener, and the count follows each
        // request's current state.
        FollowRequestRef.orderByChild("ZreceiverUID").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        String postkey = d.getKey();
                        FollowRequestRef.child(postkey).child("currentState").addValueEventListener(new ValueEventListener() {
                            // counted records whether this request is part of the total. The total
                            // changes only when "is Accepted" differs from counted. Example: two
                            // accepted requests give 2; one turning to another state, or being
                            // deleted, gives 1; if it becomes "Accepted" again, the total is back
                            // to 2.
                            private boolean counted = false;
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Handles a deleted currentState node: if this request was
                                // counted, it is taken out of the total and counted is cleared.
                                if (!dataSnapshot.exists() && counted) {
                                    counted = false;
                                    countFollowers = countFollowers - 1;
                                    FollowersNumbers.setText((String.valueOf(countFollowers)));
                                }
                                if (dataSnapshot.exists()) {
                                    try {
                                        String state = dataSnapshot.getValue().toString();
                                        if (state.equals("Accepted") != counted) {
                                            counted = !counted;
                                            countFollowers = countFollowers + (counted ? 1 : -1);
                                        }
                                        FollowersNumbers.setText((String.valueOf(countFollowers)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }
                }else{
                    FollowersNumbers.setText((String.valueOf(countFollowers)));
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        FollowingsNumbers = (TextView)findViewById(R.id.tvFollowing);
        followingsLay = (ConstraintLayout)findViewById(R.id.followings_lay);
        followingsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserToFollowingsFragment();
            }});
        // Followings mirror the followers count with the roles swapped. Requests sent by this user
        // (ZsenderUID) whose state is "Accepted" are counted, each with its own listener and
        // counted flag adjusting countFollowings.
        FollowRequestRef.orderByChild("ZsenderUID").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        String postkey = d.getKey();
                        FollowRequestRef.child(postkey).child("currentState").addValueEventListener(new ValueEventListener() {
                            private boolean counted = false;
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (!dataSnapshot.exists() && counted) {
                                    counted = false;
                                    countFollowings = countFollowings - 1;
                                    FollowingsNumbers.setText((String.valueOf(countFollowings)));
                                }
                                if (dataSnapshot.exists()) {
                                    try {
                                        String state = dataSnapshot.getValue().toString();
                                        if (state.equals("Accepted") != counted) {
                                            counted = !counted;
                                            countFollowings = countFollowings + (counted ? 1 : -1);
                                        }
                                        FollowingsNumbers.setText((String.valueOf(countFollowings)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }
                }else{
                    FollowingsNumbers.setText((String.valueOf(countFollowings)));
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        swipeRefreshLayout=findViewById(R.id.swipeRefreshLayout_profile);

        // Sets the built-in spinner's end offset to 0 with no scale animation. The refresh handler
        // shows refreshPostPages as its own indicator.
        swipeRefreshLayout.setProgressViewEndTarget(false,0);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPostPages.setVisibility(View.VISIBLE);
                // This only starts an asynchronous read. Its callback runs later on the main
                // thread, after the list below has been replaced, so it fills the new queue and
                // the new adapter.
                getUsersForAll();

                // A new adapter starts with no items. It is built from the old adapter's
                // mListener, so the callback stays this activity.
                profileActivityAdapter = new ProfileActivityAdapter(getBaseContext(), profileActivityAdapter.mListener);
                recyclerView.setAdapter(profileActivityAdapter);

                newPostsList0=new ArrayList<>();
                isLoading=false;

                // The indicators are hidden after a fixed one-second delay, whether or not the
                // reload has finished by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshPostPages.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        // The scroll listener is attached once, in onCreate, before any posts have loaded, so
        // paging and the swipe-enable toggle run for every later scroll.
        {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling stops, pull-to-refresh is enabled only while the profile name
                    // is on screen, so a downward pull in the middle of the grid scrolls instead
                    // of refreshing.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        if(isVisible(userProfileName)){
                            swipeRefreshLayout.setEnabled(true);}
                        else{
                            swipeRefreshLayout.setEnabled(false);
                        }
                    }
                    // canScrollVertically(1) returning false means the grid's bottom has been
                    // reached. If posts are still queued, the loading bar is shown, the gate is
                    // reopened and the next batch is requested.
                    if (!recyclerView.canScrollVertically(1) && newState== RecyclerView.SCROLL_STATE_IDLE && originSize>0) {
                        postLoadingBar.setVisibility(View.VISIBLE);
                        isLoading=false;
                        FetchUser();
                    }
                }
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
        getUsersForAll();
    }

    /**
     * Reads every private post once, ordered by key, appends each to newPostsList0, reverses the
     * list so the last key comes first, records the queue size and shows the first batch. Example:
     * keys a, b, c are queued as c, b, a. With no children, it only hides the loading bar. Each
     * child must map onto PostsPr.
     */
    private void getUsersForAll() {
        XPostsRef.child(currentUserId)
                .orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.hasChildren()) {
                            for (DataSnapshot child : snapshot.getChildren()) {
                                PostsPr new_post0 = child.getValue(PostsPr.class);
                                newPostsList0.add(new_post0);
                            }
                            Collections.reverse(newPostsList0);

                            originSize=newPostsList0.size();
                            FetchUser();
                        }else{
                            postLoadingBar.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

    }

    /**
     * Moves up to ten posts from the front of the queue into the adapter with one addAll1 call,
     * then closes the gate so further calls do nothing until it is reopened. Example: 23 queued
     * posts arrive in batches of 10, 10 and 3, leaving originSize at 13, then 3, then 0.
     */
    private void FetchUser() {
        List<PostsPr> temp_list = new ArrayList<>();

        if(!isLoading){
            if(originSize>10){
                lastSize=10;
                for(int i=0;i<lastSize;i++){
                    temp_list.add(newPostsList0.get(0));
                    newPostsList0.remove(0);
                    // originSize is updated after every removal, so it always equals the number of
                    // posts still queued. remove(0) shifts the remaining elements down, so get(0)
                    // always returns the next post.
                    originSize=newPostsList0.size();
                }
                profileActivityAdapter.addAll1(temp_list);
                postLoadingBar.setVisibility(View.GONE);
                isLoading=true;
            }else if(originSize>0 && originSize<=10){
                lastSize=originSize;
                for(int i=0;i<lastSize;i++){
                    temp_list.add(newPostsList0.get(0));
                    newPostsList0.remove(0);
                    originSize=newPostsList0.size();
                }
                profileActivityAdapter.addAll1(temp_list);
                postLoadingBar.setVisibility(View.GONE);
                isLoading=true;
            }
        }
    }

    /**
     * PositioningPr/<uid> holds the position of a grid item to remove. If that position lies
     * within the adapter's list, the node is deleted first, and the item is removed only after the
     * delete succeeds, so the same removal does not happen again on the next start.
     */
    @Override
    protected void onStart() {

        // Turns off the transition animation for this activity.
        overridePendingTransition(0, 0);
        PositioningRefPr.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    snapshot.child("uid").getValue().toString();
                    // The position child must exist, because getValue(Integer.class) is unboxed
                    // straight into an int.
                    final int position = snapshot.child("position").getValue(Integer.class);

                    if (position >= 0 && position < profileActivityAdapter.PostsList.size()) {
                        PositioningRefPr.child(currentUserId).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                profileActivityAdapter.PostsList.remove(position);
                                profileActivityAdapter.notifyItemRemoved(position);
                                // Rebinds items from the removed position onward so that the
                                // positions they were bound with stay current.
                                profileActivityAdapter.notifyItemRangeChanged(position, profileActivityAdapter.PostsList.size());
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        super.onStart();
    }

    /**
     * Each of these three helpers opens MyTimbreActivity with setCurrentItem naming a page: 0 for
     * indexes, 2 for followings and 3 for followers. CLEAR_TOP and SINGLE_TOP reuse an instance
     * already in the task.
     */
    private void sendUserToIndexesFragment()
    {
        Intent setupIntent = new Intent(ProfileActivity.this, MyTimbreActivity.class);
        setupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setupIntent.putExtra("setCurrentItem",0);
        startActivity(setupIntent);
    }
    private void sendUserToFollowingsFragment()
    {
        Intent setupIntent = new Intent(ProfileActivity.this, MyTimbreActivity.class);
        setupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setupIntent.putExtra("setCurrentItem",2);
        startActivity(setupIntent);
    }
    private void sendUserToFollowersFragment()
    {
        Intent setupIntent = new Intent(ProfileActivity.this, MyTimbreActivity.class);
        setupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setupIntent.putExtra("setCurrentItem",3);
        startActivity(setupIntent);
    }

    // bottom navigation view setup
    private void setupBottomNavigationView(){
        // Applies the shared bottom-bar setup, wires its navigation from this activity, and marks
        // the item at ACTIVITY_NUM as checked.
        bottomNavigationView = (BottomNavigationView)findViewById(R.id.bottomNavViewBar);
        BottomNavigationViewHelper.setupBottomNavigationView(bottomNavigationView);
        BottomNavigationViewHelper.enableNavigation(mcontext, bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        MenuItem menuItem = menu.getItem(ACTIVITY_NUM);
        menuItem.setChecked(true);
    }

    private void setupToolbar()
    {
        Toolbar profileToolBar = (Toolbar) findViewById(R.id.profileToolbar);
        // The toolbar becomes the action bar. Tapping the menu image opens the profile bottom
        // sheet under the tag "exampleBottomSheet".
        setSupportActionBar(profileToolBar);
        ImageView profileSettbtn = (ImageView) findViewById(R.id.profile_menu);
        profileSettbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ExampleBottomSheetDialogForProfile bottomSheet = new ExampleBottomSheetDialogForProfile();
                bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
            }
        });
    }

    /**
     * Bottom sheet callback; the text it receives is ignored.
     */
    @Override
    public void onButtonClicked(String text) {
    }

    /**
     * Returns true only when the view is shown, meaning it and all its ancestors are visible and
     * attached, and its global visible rectangle overlaps the screen rectangle. Rect.intersect
     * returns false when there is no overlap. A null view gives false.
     */
    public static boolean isVisible(View myView) {
        if (myView == null) {
            return false;
        }
        if (!myView.isShown()) {
            return false;
        }
        final Rect actualPosition = new Rect();
        myView.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, getScreenWidth(), getScreenHeight());
        return actualPosition.intersect(screen);
    }
    /**
     * Both sizes come from the system Resources' display metrics, in pixels, and set the screen
     * bounds that isVisible tests against.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Logs a message, records a new Throwable as a non-fatal Crashlytics exception, and then sets
     * the current uid as the Crashlytics user id.
     */
    private void CrashReporting(){
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable myException = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(myException);
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }
}
