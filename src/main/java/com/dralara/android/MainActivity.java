/*
 * Runs the home feed screen. It waits for connectivity, loads the trending keywords, then fills
 * one of two post lists from the realtime database and plays their videos through one shared
 * ExoPlayer. In the "All" mode posts fill a three-column grid; in the "Favorite" and keyword modes
 * they fill a vertical list that can snap one post at a time. refreshMainActivity picks the mode
 * from showPublicPostsTask, rebuilds the matching adapter and starts a chain of reads: the user's
 * reports, then blocks, then every post, filtered into newPostsList0 and paged into the adapter.
 * The fields position, position_old, isLoading, originSize and Player are shared by scroll
 * listeners, player callbacks and database replies, all of which run on the main thread. The class
 * also handles drawer navigation, the first-run privacy dialog, sign-out when the user's node
 * disappears, and upkeep of the top-posts records.
 */
package com.dralara.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.login.LoginManager;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.TimeDifference;
import com.dralara.android.Utils.TimeDifferenceDays;
import com.dralara.android.Utils.TimeDifferenceHours;
import com.dralara.android.Utils.TimeDifferenceMinutes;
import com.dralara.android.Utils.TimeDifferenceSeconds;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.cacheVideo.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Both adapters report clicks here through items and videoControl, and the player and cache data
 * source report events through the listener methods further down.
 */
public class MainActivity extends AppCompatActivity implements MainActivityAdapter0.IUserRecycler0, MainActivityAdapter.IUserRecycler, CacheDataSource.EventListener, Player.Listener {

    /**
     * Handles to top-level database nodes, assigned in onCreate before any listener reads them;
     * the feed chains, the favourites writes and the top-posts upkeep all go through these.
     */
    private DatabaseReference PostsRef, UsersRef, DeviceManagerRef, PostsMoreRef, PostsMoreMyFavoriteRef, PostsTopRef, PostsTopTotalRef, PositioningRef, PositioningRef2, PositioningRef0, UpdateCommentsRef, UsersSettingsRef;

    private DatabaseReference ReportMainPostRef, ReportBlockAccountsRef, RootRef, TopKeywordsRef, TopKeywordsRef2 , TopKeywords3Ref ;

    private FirebaseAuth mAuth;

    /**
     * Uid of the signed-in user, read once in onCreate and used as a child key throughout;
     * onCreate dereferences getCurrentUser directly, so this activity needs a signed-in user.
     */
    private String currentUserId;

    /**
     * Url of the video last started in the list feed; savePlayer and pause_savePlayer use it as
     * the key under which they store the playback position in map.
     */
    String videoString;

    /**
     * recyclerView shows the Favorite and keyword feeds as a single column, recyclerView0 shows
     * the All feed as a three-column grid; refreshMainActivity looks both up again and shows only
     * one of them.
     */
    private RecyclerView recyclerView, recyclerView0;

    private ConstraintLayout recyclerView0NestedScroll, recyclerViewNestedScroll;

    private Toolbar mToolbar;

    private ActionBarDrawerToggle actionBarDrawerToggle;

    private DrawerLayout drawerLayout;

    private NavigationView navigationView;

    private ImageButton AddNewPostButton, searchAuxBtn;

    private CircleImageView NavProfileImage;

    private TextView NavProfileUserName , searchTxt , dataArchiveOptionsAll , dataArchiveOptionsFavorite , dataArchiveOptionsKeyword ;

    private LinearLayout searchPublicPosts ;

    private HorizontalScrollView dataArchiveOptionsLay ;

    private AlertDialog acceptPrivacyDialog ;

    private ImageView dataArchive;

    private AppBarLayout searchWholeLay;

    private FloatingActionButton TopPostButton ;

    /**
     * refreshPostPages is the bar shown for one second on every refresh; postLoadingBar0 is shown
     * while the grid waits to append its next page.
     */
    private ProgressBar refreshPostPages , postLoadingBar , postLoadingBar0;

    /**
     * Placeholders laid over each feed after a refresh; each is hidden again on the first drag or
     * large scroll of its own list.
     */
    private RelativeLayout mainEmptyLay0 , mainEmptyLay ;

    private GridLayoutManager gridLayoutManager;

    private LinearLayoutManager linearLayoutManager;

    private MainActivityAdapter mainActivityAdapter;

    private MainActivityAdapter0 mainActivityAdapter0;

    private static final int REQUEST_CODE_NEW_MEDIA_FROM_DEVICE = 100;

    /**
     * Parsed from videoString before each start; startPlayer does nothing while it is null.
     */
    Uri videoUri ;

    private SwipeRefreshLayout swipeRefreshLayout ;

    /**
     * Keys of posts the user reported plus keys of accounts the user blocked; every load chain
     * rebuilds it and then skips any post whose key or author uid appears in it.
     */
    List<String> myReportedUIDList = new ArrayList<String>();

    /**
     * Filtered posts not yet handed to an adapter, with the greatest key first; FetchUser and
     * FetchUser0 take pages from its front, and originSize tracks how many remain.
     */
    List<Posts> newPostsList0 = new ArrayList<Posts>();

    /**
     * Raised on every feed restart. A load chain step whose captured value no longer matches
     * drops its reply.
     */
    private int loadGeneration;

    /**
     * Live listener on the whole Users node. onStart removes the previous one before adding a new
     * one and onDestroy removes it, so this activity keeps at most one attached.
     */
    private ValueEventListener usersListener;

    /**
     * One main-thread handler for the remaining-time countdown; reverseTiming clears it before
     * posting, so only one countdown loop runs at a time.
     */
    private final Handler reverseTimingHandler = new Handler(Looper.getMainLooper());

    /**
     * Display size in pixels, read once in onCreate and passed to every adapter built afterwards.
     */
    private int deviceWidth , deviceHeight ;
     /**
      * originSize is the count still waiting in newPostsList0 and lastSize the size of the last
      * page taken. position is the row treated as current, position_old the row the player was
      * last started for (-1 for none), and pos the grid tile last opened, which
      * checkForUpdatingIndex reads on return.
      */
     int originSize, lastSize, position_old , pos;

    /**
     * Buffer limits in milliseconds for DefaultLoadControl: keep between 3 s and 8 s buffered,
     * start playback once 0.5 s is buffered, and resume after a stall once 1.5 s is buffered.
     */
    int MIN_BUFFER_DURATION = 3000, MAX_BUFFER_DURATION = 8000,
            MIN_PLAYBACK_RESUME_BUFFER = 1500, MIN_PLAYBACK_START_BUFFER = 500;

    /**
     * The one player shared by both feeds. setPlayer and setPlayer0 replace it and releasePlayer
     * sets it to null, so code that calls it without a null check depends on one of the builders
     * having run since the last release.
     */
    public ExoPlayer Player ;

    /**
     * hashtagSt is the keyword matched by the keyword feed; order holds the UTC timestamp from DTO
     * and is used as the child key of each favourites entry.
     */
    private String hashtagSt, order ;

    /**
     * "ON" or "OFF"; volumePlayer and postPlaying apply it to every new list-feed player, so a
     * mute choice survives player rebuilds until refreshMainActivity resets it to "ON".
     */
    String volume = "ON";

    int position = 0 ;

    /**
     * Read from this activity's own preferences; the privacy dialog is shown while it is false.
     */
    private boolean ranBefore ;

    /**
     * Lets FirstPostVideoToPlayCheck start playback once per refresh, when the first page reaches
     * the list adapter.
     */
    private boolean isFirstPostVideoToPlay = true;

    /**
     * Maps a video url to the last saved playback position in milliseconds, so PlayPostVideo can
     * resume a video the user scrolled away from.
     */
    private Map<String, Integer> map = new HashMap<>();

    /**
     * Set true just before a view-count read and cleared when its reply is handled, so each reply
     * records at most one view.
     */
    Boolean  ViewChecker = false;

    /**
     * True once a page has been added and no fetch is pending. FetchUser and FetchUser0 add
     * nothing while it is true; a refresh and each bottom-of-list check clear it before asking for
     * the next page.
     */
    boolean isLoading = false;

    private List<String> allKeywordsList = new ArrayList<>();

    /**
     * Global keywords followed by the user's country keywords, handed to each adapter when it is
     * built; allTopKeywords fills it before the first refresh.
     */
    private List<String> gKeywordsList0 = new ArrayList<>();
    ArrayList<String> strArrayKeyList1 ;

    /**
     * Feed mode, one of "All", "Favorite" or "hashtagSt"; refreshMainActivity only rebuilds a list
     * for these three values.
     */
    private String showPublicPostsTask = "All";

    /**
     * Prefix for the names of localized string resources, such as Lang + "_nav_post"; onCreate
     * replaces it with "en" when the device language has no resources.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    /**
     * Wires the views and click handlers, then polls connectivity on a background thread before
     * the first feed load. It also may start the notification service and show the privacy dialog.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Asks for dark status-bar icons so they show on a light status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        initializeAppCheck();

        // Every localized string is looked up by name as Lang plus a suffix. When no resource is
        // named by the bare language code, or its text is empty, all lookups use "en". Each
        // suffix used below must exist for every language that passes this check.
        if (this.getResources().getIdentifier(Lang, "string", this.getPackageName()) == 0 || TextUtils.isEmpty(this.getResources().getString(this.getResources().getIdentifier(Lang, "string", this.getPackageName()))))
        {
            Lang = "en" ;
        }

        mainEmptyLay0 = findViewById(R.id.main_empty_lay0);
        mainEmptyLay = findViewById(R.id.main_empty_lay);

        mAuth = FirebaseAuth.getInstance();
        // Throws if no user is signed in, since getCurrentUser is dereferenced without a check.
        currentUserId = mAuth.getCurrentUser().getUid();
        RootRef = FirebaseDatabase.getInstance().getReference();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        DeviceManagerRef = FirebaseDatabase.getInstance().getReference().child("DeviceManager");
        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        PostsMoreMyFavoriteRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_MyFavorite");
        PostsTopRef = FirebaseDatabase.getInstance().getReference().child("PostsTop");
        PostsTopTotalRef = FirebaseDatabase.getInstance().getReference().child("PostsTopTotal");
        PositioningRef = FirebaseDatabase.getInstance().getReference().child("Positioning");
        PositioningRef2 = FirebaseDatabase.getInstance().getReference().child("Positioning2");
        PositioningRef0 = FirebaseDatabase.getInstance().getReference().child("Positioning0");
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments");
        UsersSettingsRef = FirebaseDatabase.getInstance().getReference().child("UsersSettings");
        ReportMainPostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Main_Posts");
        ReportBlockAccountsRef = FirebaseDatabase.getInstance().getReference().child("ReportsBlocks").child("Accounts");
        TopKeywordsRef = FirebaseDatabase.getInstance().getReference().child("TopKeywords");
        TopKeywordsRef2 = FirebaseDatabase.getInstance().getReference().child("TopKeywords2");

        String menuString = this.getResources().getString(this.getResources().getIdentifier(Lang+"_nav_menuTitle", "string", this.getPackageName()));

        mToolbar = findViewById(R.id.main_page_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");

        AddNewPostButton = findViewById(R.id.add_new_post_button);
        searchAuxBtn = findViewById(R.id.search_main_aux_btn);

        drawerLayout = findViewById(R.id.drawable_layout);
        // The toggle draws the drawer icon in the toolbar and, through onOptionsItemSelected,
        // opens and closes the drawer; syncState matches the icon to the drawer's current open or
        // closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = findViewById(R.id.navigation_view);
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);

        refreshPostPages = findViewById(R.id.refresh_main_posts);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        TopPostButton = findViewById(R.id.top_post_btn);
        // Opens the top-posts sheet only when online; setButton then disables the button for half
        // a second, so a quick second tap does not open a second sheet.
        TopPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    String offlineTxt = getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_offline_toast", "string", getPackageName()));
                    Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
                } else {
                    ExampleBottomSheetDialogForTopPostsInMainActivity bottomSheet = new ExampleBottomSheetDialogForTopPostsInMainActivity();
                    bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                    setButton(TopPostButton);
                }
            }
        });

        // The header is inflated in code, so its name and image views are looked up from the
        // returned view rather than from the activity.
        View navView = navigationView.inflateHeaderView(R.layout.navigation_header);
        NavProfileImage = navView.findViewById(R.id.nav_profile_image);
        NavProfileUserName = navView.findViewById(R.id.nav_user_full_name);

        String navPost = this.getResources().getString(this.getResources().getIdentifier(Lang+"_nav_post", "string", this.getPackageName()));
        String navMyTimbre = this.getResources().getString(this.getResources().getIdentifier(Lang+"_nav_mytimbre", "string", this.getPackageName()));
        String navProfile = this.getResources().getString(this.getResources().getIdentifier(Lang+"_nav_profile", "string", this.getPackageName()));
        String navFollowers = this.getResources().getString(this.getResources().getIdentifier(Lang+"_nav_followers", "string", this.getPackageName()));
        String navFindPeople = this.getResources().getString(this.getResources().getIdentifier(Lang+"_nav_find_people", "string", this.getPackageName()));
        String navMessage = this.getResources().getString(this.getResources().getIdentifier(Lang+"_nav_message", "string", this.getPackageName()));
        String navSetting = this.getResources().getString(this.getResources().getIdentifier(Lang+"_nav_setting", "string", this.getPackageName()));
        String navLogout = this.getResources().getString(this.getResources().getIdentifier(Lang+"_nav_logout", "string", this.getPackageName()));
        String navRecommend = this.getResources().getString(this.getResources().getIdentifier(Lang+"_nav_nav_recommend_timbre", "string", this.getPackageName()));

        // Each drawer item gets its title from the Lang-prefixed strings read above, replacing
        // whatever title the menu resource gave it.
        Menu menu = navigationView.getMenu() ;
        MenuItem post = menu.findItem(R.id.nav_post);
        MenuItem mytimbre = menu.findItem(R.id.nav_mytimbre);
        MenuItem profile = menu.findItem(R.id.nav_profile);
        MenuItem followers = menu.findItem(R.id.nav_followers);
        MenuItem findfreinds = menu.findItem(R.id.nav_find_people);
        MenuItem message = menu.findItem(R.id.nav_message);
        MenuItem settings = menu.findItem(R.id.nav_setting);
        MenuItem logout = menu.findItem(R.id.nav_logout);
        MenuItem recommend = menu.findItem(R.id.nav_recommend_timbre);

        post.setTitle(navPost);
        mytimbre.setTitle(navMyTimbre);
        profile.setTitle(navProfile);
        followers.setTitle(navFollowers);
        findfreinds.setTitle(navFindPeople);
        message.setTitle(navMessage);
        settings.setTitle(navSetting);
        logout.setTitle(navLogout);
        recommend.setTitle(navRecommend);

        // Fills the drawer header once now; onStart calls it again each time the activity becomes
        // visible.
        NavProfileUpdate();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                UserMenuSelector(item);
                // Returning false leaves the tapped item unmarked as selected in the drawer.
                return false;
            }
        });

        // Gathers keyword lists before PrePostActivity opens, so the new post screen can offer
        // them; the button is locked for half a second against repeat taps.
        AddNewPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOnline()){
                    String offlineTxt = getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_offline_toast", "string", getPackageName()));
                    Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
                } else {
                    setButton(AddNewPostButton);
                    FindTheMostFrequentPostKeyword();
                }
            }
        });

        searchWholeLay = findViewById(R.id.search_whole_rel_lay);

        searchPublicPosts = findViewById(R.id.search_public_posts);

        searchTxt = findViewById(R.id.search_options_txt);

        dataArchive = findViewById(R.id.data_archive);

        dataArchiveOptionsLay = findViewById(R.id.data_archive_options_lay);

        dataArchiveOptionsAll = findViewById(R.id.data_archive_options_all);
        dataArchiveOptionsFavorite = findViewById(R.id.data_archive_options_favorite);
        dataArchiveOptionsKeyword = findViewById(R.id.data_archive_options_keyword);

        String Txt = this.getResources().getString(this.getResources().getIdentifier(Lang+"_main_search_options_txt", "string", this.getPackageName()));
        searchTxt.setText(Txt);

        String TxtAll = this.getResources().getString(this.getResources().getIdentifier(Lang+"_main_data_archive_options_all", "string", this.getPackageName()));
        dataArchiveOptionsAll.setText(TxtAll);

        String TxtFav = this.getResources().getString(this.getResources().getIdentifier(Lang+"_main_data_archive_options_favorite", "string", this.getPackageName()));
        dataArchiveOptionsFavorite.setText(TxtFav);

        // Replaces this screen with the public search screen: CLEAR_TASK with NEW_TASK starts it
        // as the only activity in a new task, and finish ends this one.
        searchPublicPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    String offlineTxt = getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_offline_toast", "string", getPackageName()));
                    Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
                } else {
                    setButton(searchPublicPosts);
                    dataArchiveOptionsLay.setVisibility(View.GONE);
                    MainActivity.this.startActivity(new Intent(MainActivity.this, MainActivityPublicPostSearch.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }
            }
        });

        // Toggles the row holding the All, Favorite and keyword options.
        dataArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataArchiveOptionsLay.getVisibility() == View.VISIBLE){
                    dataArchiveOptionsLay.setVisibility(View.GONE);
                } else {
                    dataArchiveOptionsLay.setVisibility(View.VISIBLE);
                }
            }
        });

        // Switches to the All grid: hides the keyword option, highlights All and restarts the
        // feed. Offline, only a toast is shown and the mode is not changed.
        dataArchiveOptionsAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    String offlineTxt = getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_offline_toast", "string", getPackageName()));
                    Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
                } else {
                    showPublicPostsTask = "All" ;
                    dataArchiveOptionsKeyword.setVisibility(View.GONE);
                    String toast = getResources().getString(getResources().getIdentifier(Lang+"_dataArchiveOptionsAll_toast", "string", getPackageName()));
                    Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
                    highLightingButton1();
                    refreshMainActivity();
                    dataArchiveOptionsLay.setVisibility(View.GONE);
                    setButton(dataArchiveOptionsAll);
                }
            }
        });

        // Switches to the favourites list in the same way as the All option; the chain it starts
        // ends with a toast when the user has no favourites.
        dataArchiveOptionsFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    String offlineTxt = getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_offline_toast", "string", getPackageName()));
                    Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
                } else {
                    showPublicPostsTask = "Favorite" ;
                    dataArchiveOptionsKeyword.setVisibility(View.GONE);
                    String toast = getResources().getString(getResources().getIdentifier(Lang+"_dataArchiveOptionsFavorite_toast", "string", getPackageName()));
                    Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
                    highLightingButton2();
                    refreshMainActivity();
                    dataArchiveOptionsLay.setVisibility(View.GONE);
                    setButton(dataArchiveOptionsFavorite);
                }
            }
        });

        // Display size read once here; both adapters receive these values and later size changes
        // are not re-read.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        deviceWidth = size.x;
        deviceHeight = size.y;

        //Timer: wait until online, then load keywords and set up refreshing
        final Timer timer = new Timer();
        // After one second a background thread polls isOnline every second until it succeeds. It
        // then loads the keywords, and from them the feed, and wires pull-to-refresh on the main
        // thread. Any exception while polling is swallowed, so the feed is simply not loaded.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // isOnline blocks while a ping process runs, so the polling loop runs on its own
                // thread, started from the timer thread, not on the main thread.
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            while (!isOnline()) {
                                Thread.sleep(1000);
                            }

                            // Database listeners and views are touched on the main thread, hence
                            // runOnUiThread. Pull-to-refresh is wired at once, while the keyword
                            // reads that lead to the first feed load are still in flight.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    allTopKeywords();

                                    swipeRefreshSetup();
                                }
                            });

                        } catch (Exception e) {
                        }
                    }
                };
                t.start();

            }
        }, 1000);

        // Warns immediately when offline; the background poll above keeps waiting either way.
        if (!isOnline()) {
            String offlineTxt = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_offline_toast", "string", getPackageName()));
            Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
        }

        // Only checks whether the service is already running; startNotifService reads the user's
        // notification settings before it starts anything.
        if (!isMyServiceRunning(SettingsNotificationsService.class)) {

            startNotifService();

        }

        // getPreferences uses a file private to this activity, kept apart from the default
        // preferences the post-opening handlers write. The flag is set only from the dialog's
        // button, so the dialog returns on each create until accepted.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {

            showPrivacyAcceptDialog();

        }

    }

    /**
     * Called from the startup poll once online; the listener set here restarts the current feed
     * mode on each pull.
     */
    private void swipeRefreshSetup(){

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        // The spinner's travel ends at offset 0, so the layout's own spinner stays at the top
        // edge; refreshPostPages is the visible progress cue instead.
        swipeRefreshLayout.setProgressViewEndTarget(false, 0);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Offline only warns here; App Check setup and the refresh still run.
                if (!isOnline()){

                    String offlineTxt = getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_offline_toast", "string", getPackageName()));
                    Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();

                }

                initializeAppCheck();

                dataArchiveOptionsLay.setVisibility(View.GONE);

                refreshMainActivity();

            }
        });

    }

    /**
     * Restarts the feed for the current mode. It resets playback state, raises loadGeneration so
     * replies from the previous chain are dropped, shows the matching list, rebuilds its adapter
     * and starts its load chain. The refresh bar and pull spinner are cleared after a fixed
     * second, whether or not the data has arrived.
     */
    private void refreshMainActivity(){

        recyclerView = (RecyclerView) findViewById(R.id.all_users_post_list);
        recyclerView0 = (RecyclerView) findViewById(R.id.all_users_post_list0);
        recyclerView0NestedScroll = findViewById(R.id.all_users_post_list0_nested_scroll);
        postLoadingBar0 = (ProgressBar) findViewById(R.id.loading_circular_bar_posts0);

        // position 0 with position_old -1 makes the next idle check treat row 0 as new, so its
        // video is started; volume returns to sound on.
        position = 0;
        position_old = -1;
        volume = "ON";
        isFirstPostVideoToPlay = true;
        loadGeneration++;

        refreshPostPages.setVisibility(View.VISIBLE);

        if (showPublicPostsTask.equals("All")) {

            mainEmptyLay0.setVisibility(View.VISIBLE);
            mainEmptyLay.setVisibility(View.INVISIBLE);

            recyclerView.setVisibility(View.GONE);
            recyclerView0NestedScroll.setVisibility(View.VISIBLE);
            recyclerView0.setVisibility(View.VISIBLE);

            // The adapter is rebuilt before the chain starts, because the chain's last step
            // appends into whichever adapter exists when its reply arrives.
            resetWholeAdapter0();
            MyReportPosts0();

        } else if (showPublicPostsTask.equals("Favorite")) {

            mainEmptyLay.setVisibility(View.VISIBLE);
            mainEmptyLay0.setVisibility(View.INVISIBLE);

            recyclerView0NestedScroll.setVisibility(View.GONE);
            recyclerView0.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Favorite and keyword modes share the list adapter and differ only in the chain that
            // fills newPostsList0.
            resetWholeAdapter();
            MyReportPosts2();

        } else if (showPublicPostsTask.equals("hashtagSt")) {

            mainEmptyLay.setVisibility(View.VISIBLE);
            mainEmptyLay0.setVisibility(View.INVISIBLE);

            recyclerView0NestedScroll.setVisibility(View.GONE);
            recyclerView0.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            resetWholeAdapter();
            MyReportPosts3();

        }

        // A fixed one-second delay, independent of the chain, hides the refresh bar and stops the
        // pull spinner.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {

                refreshPostPages.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

            }
        }, 1000);

    }

    /**
     * Gives the list feed a fresh layout manager, adapter and scroll listener, refreshes the
     * top-posts nodes, rebuilds the player and empties the pending list.
     */
    private void resetWholeAdapter(){

        linearLayoutManager = new LinearLayoutManager(MainActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);

        mainActivityAdapter = new MainActivityAdapter(getBaseContext(), deviceWidth, deviceHeight, gKeywordsList0 , MainActivity.this);
        // Stable ids let the RecyclerView match row views to items across notify calls; for that,
        // the adapter's getItemId must give each post its own id.
        mainActivityAdapter.setHasStableIds(true);

        recyclerView.setAdapter(mainActivityAdapter);

        RecycleViewController();

        // Keeps up to 30 off-screen rows bound, so scrolling back a short way does not rebind
        // them.
        recyclerView.setItemViewCacheSize(30);

        DisplayTopIndexedPosts();

        // The old player is released before the new one is built, which leaves Player non-null for
        // the scroll and click handlers that call it without a check.
        releasePlayer();
        setPlayer();

        // Emptied here, before the chain refills it, so pages from a previous load are not mixed
        // into the new one.
        newPostsList0 = new ArrayList<Posts>();

        // Cleared so the first FetchUser of the new chain is allowed to add a page.
        isLoading = false;

    }

    private void resetWholeAdapter0(){

        // Three columns; FetchUser0 pages of 21 posts fill seven full rows.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView0.setLayoutManager(gridLayoutManager);

        mainActivityAdapter0 = new MainActivityAdapter0(getBaseContext(), deviceWidth, deviceHeight, gKeywordsList0 , MainActivity.this);
        recyclerView0.setAdapter(mainActivityAdapter0);

        RecycleViewController0();

        DisplayTopIndexedPosts();

        releasePlayer();
        setPlayer();

        newPostsList0 = new ArrayList<Posts>();

        isLoading = false;

    }

    /**
     * Drives autoplay in the list feed. When scrolling stops it picks the most visible row. A new
     * row gets its overlay reset, an existence check, a new player and playback; the same row is
     * resumed. Dragging saves the playing position, fast scrolls pause playback, and reaching the
     * bottom asks for the next page. A PagerSnapHelper is attached for fast scrolls and detached
     * for slow ones and at the top, where pull-to-refresh is allowed again.
     */
    private void RecycleViewController(){

        final PagerSnapHelper snapHelper2 = new PagerSnapHelper();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        System.out.println("The RecyclerView is not scrolling");

                        // Updates position from what is on screen before the delayed check below
                        // reads it.
                        findPositionOnScreen();

                        // Posted 10 ms later, after the current scroll callback has returned, so
                        // the row views it looks up have been laid out.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Skips a position of -1 or one past the end, which happens
                                    // when no row is visible or rows were removed.
                                    if (position >= 0 && position < mainActivityAdapter.PostsList.size()) {
                                        if (position != position_old) {
                                            position_old = position;
                                            // prePlaying shows the new row's thumbnail and
                                            // duration tag; onRenderedFirstFrame later calls
                                            // postPlaying to swap them for the video. The
                                            // existence check, player rebuild and start follow in
                                            // that order because PlayPostVideo needs the fresh
                                            // player.
                                            prePlaying();
                                            checkForDeletedPosts();
                                            releasePlayer();
                                            setPlayer();
                                            PlayPostVideo();
                                        } else {//still the same
                                            // Same row as before the scroll: playPlayer resumes
                                            // it, or rebuilds and restarts if the player does not
                                            // report playing.
                                            playPlayer();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 10);

                        break;
                    }
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");

                        mainEmptyLay.setVisibility(View.INVISIBLE);

                        // checkForDeletedPosts reads PostsList at position, so it runs only when
                        // position is a valid index into a non-empty list.
                        if (position >= 0) {
                            if (mainActivityAdapter.getItemCount() > 0) {
                                if (position < mainActivityAdapter.PostsList.size()) {

                                    checkForDeletedPosts();

                                }
                            }
                        }

                        // Saves the position only while the player is playing with media ready,
                        // the only time getCurrentPosition reflects what the user saw.
                        if (Player.getPlayWhenReady()) {
                            if (Player.getPlaybackState() == Player.STATE_READY) {

                                savePlayer();

                            }
                        }

                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");

                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // More than 30 px in one callback counts as a fast scroll: playback pauses and
                // position_old is forgotten, so the next idle check restarts the row it lands on.
                if (dy > 30 || dy < -30) {

                    pausePlayer();

                    position_old = -1;

                }

                if (dy > 0) {

                    System.out.println("Scrolled Downwards");

                    swipeRefreshLayout.setEnabled(false);

                    // At the bottom isLoading is cleared so FetchUser adds the next page of up to
                    // 10 posts; each callback that finds the list at its bottom can add another.
                    if (!recyclerView.canScrollVertically(1)) {

                        isLoading = false;

                        FetchUser();

                    }

                    if (dy > 30) {
                        // getOnFlingListener is null when no snap helper is attached;
                        // attachToRecyclerView throws if a different fling listener is already
                        // set, so the helper is attached only when none is.
                        if (recyclerView.getOnFlingListener() == null) {

                            snapHelper2.attachToRecyclerView(recyclerView);

                        }
                    }

                } else if (dy < 0) {

                    System.out.println("Scrolled Upwards");

                    // At the very top, with the archive icon showing, pull-to-refresh is enabled
                    // and snapping removed so the pull gesture reaches the refresh layout.
                    if (!recyclerView.canScrollVertically(-1) && dataArchive.getVisibility() == View.VISIBLE) {

                        swipeRefreshLayout.setEnabled(true);

                        snapHelper2.attachToRecyclerView(null);

                    } else {

                        swipeRefreshLayout.setEnabled(false);

                        if (dy < -30) {

                            if (recyclerView.getOnFlingListener() == null) {

                                snapHelper2.attachToRecyclerView(recyclerView);

                            }

                            RefreshAdsLists();

                        } else {

                            snapHelper2.attachToRecyclerView(null);

                        }
                    }

                } else if (dy == 0) {

                    System.out.println("No Vertical Scrolled");

                    RefreshAdsLists();

                    snapHelper2.attachToRecyclerView(null);

                    if (!recyclerView.canScrollVertically(-1) && dataArchive.getVisibility() == View.VISIBLE) {

                        swipeRefreshLayout.setEnabled(true);

                    } else {

                        swipeRefreshLayout.setEnabled(false);

                    }
                }
            }

        });

    }

    /**
     * Scroll handling for the grid: large scrolls end the current preview, reaching the bottom
     * loads the next 21 posts after a pause with a loader shown, and pull-to-refresh works only at
     * the top while no page is loading.
     */
    private void RecycleViewController0(){

        recyclerView0.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        System.out.println("The RecyclerView is not scrolling");

                        break;
                    }
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");

                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // More than 10 px in one callback ends the preview: prePlaying0 restores the tile
                // at position_old, then both indexes reset so the next tap on any tile starts a
                // fresh preview.
                if (dy > 10 || dy < -10) {

                    prePlaying0();

                    position = 0;
                    position_old = -1;

                    mainEmptyLay0.setVisibility(View.INVISIBLE);

                }

                if (dy > 0) {

                    swipeRefreshLayout.setEnabled(false);

                    System.out.println("Scrolled Downwards");

                    // originSize above 0 means posts are still waiting in newPostsList0.
                    if (!recyclerView.canScrollVertically(1) && originSize>0) {

                        // isLoading true means the last page has finished. It is cleared at once,
                        // so further scroll callbacks during the 2.2 s wait do not queue another
                        // fetch; the jump to the last item keeps it in view while the loader
                        // shows.
                        if (isLoading){

                            recyclerView.scrollToPosition(mainActivityAdapter0.getItemCount() - 1);

                            isLoading = false;

                            postLoadingBar0.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    FetchUser0();

                                }
                            }, 2200);
                        }

                    }

                } else if (dy < 0) {

                    System.out.println("Scrolled Upwards");

                    if (!recyclerView.canScrollVertically(-1) && dataArchive.getVisibility() == View.VISIBLE && postLoadingBar0.getVisibility() != View.VISIBLE) {

                        swipeRefreshLayout.setEnabled(true);

                    } else {

                        swipeRefreshLayout.setEnabled(false);

                    }
                }
            }
        });
    }

    /**
     * Starts a muted preview of the tapped grid tile: stores the tapped index in the position
     * field, restores the tile that was playing, releases the player and builds a muted one for
     * the new tile. A tap on the tile already previewing does nothing here; items opens the post
     * instead.
     */
    private void RecycleViewController00(int position) {

        this.position = position;

        if (position != position_old) {

            prePlaying0();

            try {

                if (this.position >= 0) {

                    releasePlayer();

                    position_old = this.position;

                    setPlayer0();
                    PlayPostVideo0();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes the post at position from the list when its Posts node no longer exists.
     * notifyItemRangeChanged rebinds the rows after it so their bound positions shift down.
     */
    private void checkForDeletedPosts(){

        // Reads the key at call time and throws if position is outside PostsList; both callers
        // check the range first.
        String PostKey = mainActivityAdapter.PostsList.get(position).getPostkey();

        // A single read; no listener stays attached after the reply.
        PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (!snapshot.exists()){
                    // The row is found by its key, as the list may have changed since the check began.
                    int checkedPosition = -1;
                    for (int i = 0; i < mainActivityAdapter.PostsList.size(); i++) {
                        if (PostKey.equals(mainActivityAdapter.PostsList.get(i).getPostkey())) { checkedPosition = i; break; }
                    }
                    if (checkedPosition >= 0) {
                        mainActivityAdapter.PostsList.remove(checkedPosition);
                        mainActivityAdapter.notifyItemRemoved(checkedPosition);
                        mainActivityAdapter.notifyItemRangeChanged(checkedPosition, mainActivityAdapter.PostsList.size());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void checkForDeletedPosts0(){

        String PostKey = mainActivityAdapter0.PostsList.get(position).getPostkey();

        PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (!snapshot.exists()){
                    mainActivityAdapter0.PostsList.remove(position);
                    mainActivityAdapter0.notifyItemRemoved(position);
                    mainActivityAdapter0.notifyItemRangeChanged(position, mainActivityAdapter0.PostsList.size());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Shows the keyword option as "#" plus the keyword, confirms it with a toast and highlights it
     * over the All and Favorite options.
     */
    private void keywordButtonAppearance(){

        dataArchiveOptionsKeyword.setText("#" + hashtagSt);

        dataArchiveOptionsKeyword.setVisibility(View.VISIBLE);

        Toast.makeText(MainActivity.this, "#" + hashtagSt , Toast.LENGTH_SHORT).show();

        highLightingButton3();

    }

    /**
     * Disables the view for 500 ms to absorb repeat taps. The Timer fires on its own thread, so
     * re-enabling is posted back with runOnUiThread; the four overloads differ only in parameter
     * type.
     */
    private void setButton(TextView action) {
        action.setEnabled(false);
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.setEnabled(true);
                    }
                });
            }
        }, 500);
    }

    private void setButton(FloatingActionButton action) {
        action.setEnabled(false);
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.setEnabled(true);
                    }
                });
            }
        }, 500);
    }

    private void setButton(ImageView action) {
        action.setEnabled(false);
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.setEnabled(true);
                    }
                });
            }
        }, 500);
    }

    private void setButton(LinearLayout action) {
        action.setEnabled(false);
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.setEnabled(true);
                    }
                });
            }
        }, 500);
    }

    /**
     * One read of the user's node. A missing fullname or profileimage leaves that part of the
     * header as inflated; Picasso shows the placeholder until the image loads.
     */
    private void NavProfileUpdate() {

        UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists())
                {
                    if (dataSnapshot.hasChild("fullname"))
                    {
                        String fullname = dataSnapshot.child("fullname").getValue().toString();
                        NavProfileUserName.setText(fullname);
                    }
                    if (dataSnapshot.hasChild("profileimage"))
                    {
                        String image = dataSnapshot.child("profileimage").getValue().toString();
                        Picasso.get().load(image).placeholder(R.drawable.ic_baseline_profile).into(NavProfileImage);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Fraction of the view's area visible on screen, from 0 to 1. A 1080 x 1000 row with 540 px of
     * its height showing gives 1080*540 / (1080*1000) = 0.54. The division is in float, so a view
     * with zero width or height yields NaN or infinity rather than throwing.
     */
    public static float onScreen(View view) {
        // how much of the view is on the screen
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        int sVisible = r.height() * r.width();
        int sTotal = view.getHeight() * view.getWidth();
        return (float)sVisible / sTotal;
    }

    /**
     * Returns true only when the flag was not yet set, and sets it; commit writes synchronously,
     * so the flag is on disk before the method returns.
     */
    private boolean isFirstTime() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.commit();
        }
        return !ranBefore;
    }

    /**
     * Shows the privacy text in a dialog that covers 85% of the screen in each direction. Back and
     * outside taps cannot close it; only its button closes it and records acceptance through
     * isFirstTime.
     */
    private void showPrivacyAcceptDialog(){

        // Create a new layout
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.activity_main_privacy_accept_dialog, null);

        // Set the title and message of the dialog
        TextView title = dialogView.findViewById(R.id.title_privacy_policy_accept);
        WebView message = dialogView.findViewById(R.id.message_privacy_policy_accept);

        Button acceptPrivacyPolicy = dialogView.findViewById(R.id.accept_privacy_policy_accept_button);

        String Txt2 = this.getResources().getString(this.getResources().getIdentifier(Lang+"_register_privacy_accept_txt2", "string", this.getPackageName()));
        title.setText(Txt2);

        String Txt = this.getResources().getString(this.getResources().getIdentifier(Lang+"_register_privacy_accept_txt", "string", this.getPackageName()));
        acceptPrivacyPolicy.setText(Txt);

        // fromHtml parses the wrapped markup and String.valueOf takes the text of the result,
        // which is what loadData receives as the page.
        message.loadData(String.valueOf(Html.fromHtml("<![CDATA[<body style=\"color:dimgrey;background-color:white; \">" + MainActivity.this.getResources().getString(R.string.privacy_policy_string2) + "</body>]]>")), "text/html", "utf-8");

        // Create the AlertDialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        acceptPrivacyDialog = builder.create();

        acceptPrivacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        acceptPrivacyDialog.setCancelable(false);
        acceptPrivacyDialog.show();
        acceptPrivacyDialog.setCanceledOnTouchOutside(false);

        // The size is set after show, since the window's layout size takes effect once the dialog
        // is showing; a 1080 px wide screen gives (int)(1080 * 0.85) = 918 px.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.85);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.85);
        acceptPrivacyDialog.getWindow().setLayout(width, height);

        acceptPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                acceptPrivacyDialog.dismiss();
                // remember that the first run is done
                isFirstTime() ;

            }
        });

    }

    /**
     * Picks the row to play from the visible range: a single visible row; the middle one of three;
     * or, of two, the one with the larger visible fraction, the first winning ties. With first 4,
     * last 5 and fractions 0.3 and 0.7, position becomes 5. Four or more visible rows, or two
     * whose holders are not bound yet, leave position unchanged; with no rows both ends are -1 and
     * position becomes -1.
     */
    private void findPositionOnScreen() {

        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        if (firstVisibleItem == lastVisibleItem) {
            position = firstVisibleItem;
        } else if (firstVisibleItem + 2 == lastVisibleItem) {
            position = firstVisibleItem + 1;
        } else if (firstVisibleItem + 1 == lastVisibleItem) {
            RecyclerView.ViewHolder viewHolderFirst = recyclerView.findViewHolderForAdapterPosition(firstVisibleItem);
            RecyclerView.ViewHolder viewHolderLast = recyclerView.findViewHolderForAdapterPosition(lastVisibleItem);
            if (viewHolderFirst == null || viewHolderLast == null) {
                return;
            }
            // Visibility is measured on each row's main_layout rather than on the whole item view.
            final RelativeLayout imgFirst = viewHolderFirst.itemView.findViewById(R.id.main_layout);

            final RelativeLayout imgLast = viewHolderLast.itemView.findViewById(R.id.main_layout);
            float firstOnScreen = onScreen(imgFirst);
            float lastOnScreen = onScreen(imgLast);
            if (firstOnScreen >= lastOnScreen) {
                position = firstVisibleItem;
            } else {
                position = lastVisibleItem;
            }
        }
    }

    /**
     * For a video row it attaches the player to the row's view 100 ms later and starts from the
     * saved position in map, or 0 the first time, then registers for player events. Any other row
     * gets a fresh player holding no media, so nothing keeps playing behind an image post.
     */
    private void PlayPostVideo() {

        if (mainActivityAdapter.PostsList.get(position).type.equals("video")) {

            AttachPlayerToVideoView();
            videoString = mainActivityAdapter.PostsList.get(position).getPostvideo();
            videoUri = Uri.parse(videoString);
            if (map.containsKey(videoString)) {
                startPlayer(map.get(videoString));
                // The listener is added after start; its onRenderedFirstFrame swaps the row's
                // thumbnail for the video.
                Player.addListener(this);

            } else {
                startPlayer(0);
                Player.addListener(this);

            }
        } else {
            releasePlayer();
            setPlayer();
        }
    }

    /**
     * Grid version: always starts from 0, with no resume map, and the player from setPlayer0 is
     * muted.
     */
    private void PlayPostVideo0() {

        if (position >= 0) {

            if (mainActivityAdapter0.PostsList.get(position).type.equals("video")) {

                AttachPlayerToVideoView0();
                videoString = mainActivityAdapter0.PostsList.get(position).getPostvideo();
                videoUri = Uri.parse(videoString);
                startPlayer(0);
                Player.addListener(this);

            }

        }
    }

    /**
     * Delayed 100 ms so the row's view exists; a row that has no view by then is left unattached.
     * Exceptions are logged, not rethrown.
     */
    private void AttachPlayerToVideoView(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView.getLayoutManager() != null) {
                        View view = recyclerView.getLayoutManager().findViewByPosition(position);
                        if (view != null) {
                            final StyledPlayerView videoPostView = view.findViewById(R.id.video_Post_View);
                            videoPostView.setPlayer(Player);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);

    }

    /**
     * Grid version; it also shows the tile's buffering bar and seeds its progress.
     */
    private void AttachPlayerToVideoView0(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView0.getLayoutManager()!=null){
                        View view = recyclerView0.getLayoutManager().findViewByPosition(position);
                        if (view != null){
                            final StyledPlayerView videoPostView = view.findViewById(R.id.video_Post_View0);

                            final ProgressBar videBufferingProgressBar = view.findViewById(R.id.videBufferingProgressBar);
                            videBufferingProgressBar.setVisibility(View.VISIBLE);
                            setProgressValue0(videBufferingProgressBar);

                            videoPostView.setPlayer(Player);

                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 100);

    }

    /**
     * Sets the bar to 10 at once and, 100 ms later, to the player's buffered percentage from 0 to
     * 100. It is not updated after that; postPlaying0 sets it to 100 and hides it when playback is
     * ready.
     */
    private void setProgressValue0(final ProgressBar videoBufferingProgressBar) {

        videoBufferingProgressBar.setProgress(10);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    int playerStatus = Player.getBufferedPercentage();

                    videoBufferingProgressBar.setProgress(playerStatus);

                } catch (Exception e){
                    throw new RuntimeException(e);
                }
            }
        }, 100);

    }

    /**
     * Saves the playback position and stops play-when-ready. Dismissing the privacy dialog does
     * not record acceptance, so it returns on the next create; overridePendingTransition(0, 0)
     * turns off the exit animation.
     */
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        if (Player!=null) {
            pause_savePlayer();
        }
        try {
            if (acceptPrivacyDialog != null){
                acceptPrivacyDialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Player!=null) {
            pause_savePlayer();
        }
    }

    /**
     * Releases the player and detaches the Users listener so it no longer calls into this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Player!=null) {
            Player.release();
        }
        if (usersListener != null) {
            UsersRef.removeEventListener(usersListener);
            usersListener = null;
        }
    }

    /**
     * Stores position under key in map and returns the value it replaced, or null for a new key.
     */
    private Integer restorePlayer(String key, int position) {
        return map.put(key, position);
    }

    /**
     * Builds a new list-feed player with the shared buffer limits. The allocator hands out
     * 2097152-byte segments and trims them on reset. Target bytes of -1 leaves the target at the
     * library default, and time thresholds take priority over size. Extension renderers are
     * preferred when present, and the volume follows the volume field.
     */
    private void setPlayer() {

        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 2097152))
                .setBufferDurationsMs(MIN_BUFFER_DURATION,
                        MAX_BUFFER_DURATION,
                        MIN_PLAYBACK_START_BUFFER,
                        MIN_PLAYBACK_RESUME_BUFFER)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        Player = new ExoPlayer.Builder(this, defaultRenderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        volumePlayer();
    }

    /**
     * Same construction as setPlayer, but always muted, for grid previews.
     */
    private void setPlayer0() {

        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 2097152))
                .setBufferDurationsMs(MIN_BUFFER_DURATION,
                        MAX_BUFFER_DURATION,
                        MIN_PLAYBACK_START_BUFFER,
                        MIN_PLAYBACK_RESUME_BUFFER)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        Player = new ExoPlayer.Builder(this, defaultRenderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        volumePlayer0();
    }

    /**
     * Any value other than "ON" or "OFF" leaves the player at its default volume.
     */
    private void volumePlayer() {
        if (volume.equals("ON")) {
            Player.setVolume(1f);
        } else if (volume.equals("OFF")) {
            Player.setVolume(0f);
        }
    }

    private void volumePlayer0() {
        Player.setVolume(0f);
    }

    /**
     * When Utils.fileLocationType returns 1, media goes through the caching source factory, which
     * reports to this activity's cache callbacks; otherwise the default factory is used. seekTo
     * before prepare makes loading begin at the given millisecond position, and play-when-ready
     * starts it as soon as enough is buffered.
     */
    private void startPlayer(int position) {
        if (videoUri != null) {
            Player.setPlayWhenReady(false);
            MediaItem mediaItem = MediaItem.fromUri(videoUri);
            ProgressiveMediaSource mediaSource = null;
            if (Utils.fileLocationType(videoUri) == 1) {
                mediaSource = Utils.getCachedMediaSourceFactory(this, this).createMediaSource(mediaItem);
            } else {
                mediaSource = Utils.getDefaultMediaSourceFactory(this).createMediaSource(mediaItem);
            }
            Player.setMediaSource(mediaSource);
            Player.setPlayWhenReady(true);
            Player.seekTo(position);
            Player.prepare();
        }
    }

    /**
     * 2 ms later it swaps the row's thumbnail, tag and static duration for the video view and a
     * running countdown, applies the volume field and shows the matching icon. Repeat-all makes
     * the single video loop.
     */
    private void postPlaying() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);

                    if (viewHolder != null) {

                        final ImageView videoTag = viewHolder.itemView.findViewById(R.id.video_tag);
                        final TextView videoDuration1 = viewHolder.itemView.findViewById(R.id.video_duration1);
                        final TextView videoDuration2 = viewHolder.itemView.findViewById(R.id.video_duration2);
                        final ProgressBar videBufferingProgressBar = viewHolder.itemView.findViewById(R.id.loading_circular_bar);
                        final ImageView videoPostView_thumbnail = viewHolder.itemView.findViewById(R.id.video_Post_View_thumbnail);
                        final StyledPlayerView videoPostView = viewHolder.itemView.findViewById(R.id.video_Post_View);
                        final ImageView volume_off = viewHolder.itemView.findViewById(R.id.volume_off);
                        final ImageView volume_on = viewHolder.itemView.findViewById(R.id.volume_on);

                        videoTag.setVisibility(View.GONE);
                        videBufferingProgressBar.setVisibility(View.GONE);
                        videoDuration1.setVisibility(View.GONE);
                        videoDuration2.setVisibility(View.VISIBLE);
                        videoPostView_thumbnail.setVisibility(View.INVISIBLE);
                        videoPostView.setVisibility(View.VISIBLE);

                        reverseTiming(videoDuration2);

                        if (volume.equals("ON")) {
                            volume_off.setVisibility(View.GONE);
                            volume_on.setVisibility(View.VISIBLE);
                            Player.setVolume(1f);
                        } else if (volume.equals("OFF")) {
                            volume_off.setVisibility(View.VISIBLE);
                            volume_on.setVisibility(View.GONE);
                            Player.setVolume(0f);
                        }

                    }

                    Player.setRepeatMode(Player.REPEAT_MODE_ALL);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2);

    }

    /**
     * Called when the player reaches READY: fills and hides the tile's buffering bar, swaps its
     * thumbnail for the video and starts the countdown.
     */
    private void postPlaying0() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    RecyclerView.ViewHolder viewHolder = recyclerView0.findViewHolderForAdapterPosition(position);

                    if (viewHolder != null) {

                        final ProgressBar videBufferingProgressBar = viewHolder.itemView.findViewById(R.id.videBufferingProgressBar);
                        videBufferingProgressBar.setProgress(100);
                        videBufferingProgressBar.setVisibility(View.GONE);
                        final ImageView videoTag0 = viewHolder.itemView.findViewById(R.id.video_tag0);
                        final TextView videoDuration2_0 = viewHolder.itemView.findViewById(R.id.video_duration2_0);
                        final ImageView videoPostView_thumbnail0 = viewHolder.itemView.findViewById(R.id.video_Post_View_thumbnail0);
                        final StyledPlayerView videoPostView0 = viewHolder.itemView.findViewById(R.id.video_Post_View0);
                        videoDuration2_0.setVisibility(View.VISIBLE);
                        videoPostView_thumbnail0.setVisibility(View.INVISIBLE);
                        videoPostView0.setVisibility(View.VISIBLE);

                        reverseTiming(videoDuration2_0);

                    }

                    Player.setRepeatMode(Player.REPEAT_MODE_ALL);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2);

    }

    /**
     * Shows the remaining time once a second while play-when-ready is true; when it turns false
     * the loop stops and only another call restarts it. Duration 95000 ms at position 20000 ms
     * leaves 75 s, shown as 01:15.
     */
    private void reverseTiming(final TextView videoDuration2) {
        final Handler handler = reverseTimingHandler;
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // show the remaining time every second while playing
                if (Player.getPlayWhenReady()) {

                    videoDuration2.setText(ConvertSecondToHHMMString((int) ((Player.getDuration() - Player.getCurrentPosition()) / 1000)));
                    handler.postDelayed(this, 1000);

                }
            }
        });
    }

    /**
     * Formats seconds as mm:ss through a UTC date, so no zone offset is added. Minutes wrap at 60:
     * 3725 s, which is 1 h 2 min 5 s, shows as 02:05.
     */
    private String ConvertSecondToHHMMString(int secondtTime) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(tz);
        String time = df.format(new Date(secondtTime * 1000L));

        return time;
    }

    /**
     * For a video row, restores the still state: tag, static duration and thumbnail shown,
     * countdown and volume icon hidden, until postPlaying swaps them again.
     */
    private void prePlaying() {

        if (mainActivityAdapter.PostsList.get(position).type.equals("video")) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);

            if (viewHolder != null) {

                final ImageView videoTag = viewHolder.itemView.findViewById(R.id.video_tag);
                final TextView videoDuration1 = viewHolder.itemView.findViewById(R.id.video_duration1);
                final TextView videoDuration2 = viewHolder.itemView.findViewById(R.id.video_duration2);
                final ImageView volume_on = viewHolder.itemView.findViewById(R.id.volume_on);
                final ImageView videoPostView_thumbnail = viewHolder.itemView.findViewById(R.id.video_Post_View_thumbnail);

                videoTag.setVisibility(View.VISIBLE);
                videoDuration1.setVisibility(View.VISIBLE);
                videoDuration2.setVisibility(View.GONE);
                volume_on.setVisibility(View.GONE);
                videoPostView_thumbnail.setVisibility(View.VISIBLE);

            }

            Player.setRepeatMode(Player.REPEAT_MODE_ALL);

        }
    }

    /**
     * Restores the tile that was previewing to its thumbnail; with position_old at -1 there is
     * nothing to restore.
     */
    private void prePlaying0() {

        if (position_old >= 0) {

            if (mainActivityAdapter0.PostsList.get(position_old).type.equals("video")) {
                RecyclerView.ViewHolder viewHolder = recyclerView0.findViewHolderForAdapterPosition(position_old);

                if (viewHolder != null) {

                    final ProgressBar videBufferingProgressBar = viewHolder.itemView.findViewById(R.id.videBufferingProgressBar);
                    final TextView videoDuration2_0 = viewHolder.itemView.findViewById(R.id.video_duration2_0);
                    final ImageView videoPostView_thumbnail0 = viewHolder.itemView.findViewById(R.id.video_Post_View_thumbnail0);
                    final StyledPlayerView videoPostView0 = viewHolder.itemView.findViewById(R.id.video_Post_View0);

                    videBufferingProgressBar.setVisibility(View.GONE);
                    videoDuration2_0.setVisibility(View.GONE);
                    videoPostView_thumbnail0.setVisibility(View.VISIBLE);
                    videoPostView0.setVisibility(View.GONE);

                }

            }

        }

    }

    /**
     * Stores the current position under the current video's url, so PlayPostVideo can resume there
     * later.
     */
    private void savePlayer() {
        int position = (int) Player.getCurrentPosition();
        restorePlayer(videoString, position);
    }

    private void pausePlayer() {
        if (Player!=null) {
            Player.pause();
        }
    }

    /**
     * Reattaches the view and calls play. If the player still reports not playing right after, the
     * row is rebuilt and restarted from its saved position. Otherwise position_old becomes -1, so
     * the next idle check restarts the row, and postPlaying refreshes its overlay.
     */
    private void playPlayer() {
        if (Player!=null) {
            AttachPlayerToVideoView();
            Player.play();
            if (!Player.isPlaying()){

                releasePlayer();
                setPlayer();
                PlayPostVideo();
            } else {
                position_old = -1;//at the beginning position will be newer than position_old

                postPlaying();

            }
        }
    }

    /**
     * Needs a non-null Player; both lifecycle callers check before calling.
     */
    private void pause_savePlayer() {
        int position = (int) Player.getCurrentPosition();
        restorePlayer(videoString, position);
        Player.setPlayWhenReady(false);
    }

    /**
     * Removes this activity as listener before release; Player is set to null so the null checks
     * elsewhere see that no player exists.
     */
    private void releasePlayer() {
        if (Player!=null) {
            Player.removeListener(this);
            Player.release();
            Player.setPlayWhenReady(false);
            Player.stop();
            Player = null;
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        Timber.d("Lifecycle: onPlayerError: %s", error.toString());
    }

    /**
     * States 1 to 4 are the player's IDLE, BUFFERING, READY and ENDED constants. Only READY acts,
     * by updating the grid tile through postPlaying0; every state is logged.
     */
    @Override
    public void onPlaybackStateChanged(int state) {

        String stateString;
        switch (state) {
            case 1:
                stateString = "IDLE";
                break;
            case 2:
                stateString = "BUFFERING";
                break;
            case 3:
                stateString = "READY";
                postPlaying0();
                break;
            case 4:
                stateString = "ENDED";
                break;
            default:
                stateString = "UNKNOWN";
                break;
        }
        Timber.d("Lifecycle: onPlaybackStateChanged: %s", stateString);
    }

    /**
     * The first drawn frame is the cue to hide the list row's thumbnail and show the video.
     */
    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();

        postPlaying();
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Timber.d("Lifecycle: onIsLoadingChanged: %s", isLoading ? "true" : "false");
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Timber.d("Lifecycle: onIsPlayingChanged: %s", isPlaying ? "Play" : "Pause");
    }

    @Override
    public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
        Timber.d("Lifecycle: onCachedBytesRead called, cacheSizeBytes is %d, cachedBytesRead is %d", cacheSizeBytes, cachedBytesRead);
    }

    /**
     * Cache ignored
     *
     * @param reason
     */
    @Override
    public void onCacheIgnored(int reason) {
        Timber.d("Lifecycle: onCachedBytesIgnored, reason code: %d", reason);
    }

    /**
     * Commands from the adapters: "Play" resumes, "VOFF" mutes and "VON" unmutes. The volume field
     * is not changed, so the next player built for the list feed uses the field's value.
     */
    @Override
    public void videoControl(String action) {
        if (Player!=null) {
            if (action.equals("Stop")) {
            }
            if (action.equals("Play")) {
                Player.play();
            }
            if (action.equals("VOFF")) {
                Player.setVolume(0f);
            }
            if (action.equals("VON")) {
                Player.setVolume(1f);
            }
        }
    }

    /**
     * Dispatches clicks from both adapters by action name; grid actions end in 0. position indexes
     * the adapter that sent the action.
     */
    @Override
    public void items(String into_what, int position) {

        // A keyword tap switches to the keyword feed for that post's keyword, shows the option row
        // and expands the app bar so the keyword option is visible.
        if (into_what.equals("postKeyword")){

            showPublicPostsTask = "hashtagSt";
            hashtagSt = mainActivityAdapter.PostsList.get(position).getUserpostkeyword() ;

            dataArchiveOptionsLay.setVisibility(View.VISIBLE);

            keywordButtonAppearance();

            refreshMainActivity();

            searchWholeLay.setExpanded(true);

        }

        // The post node is re-read first, so a post deleted meanwhile opens nothing. The author's
        // name, username and keyword are saved as a favourites entry keyed by the UTC time from
        // DTO, and the post opens only after that write succeeds.
        if (into_what.equals("postimage")){

            if (!isOnline()){
                String offlineTxt = getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_offline_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
            } else {

                final String PostKey = mainActivityAdapter.PostsList.get(position).getPostkey();
                final String uid = mainActivityAdapter.PostsList.get(position).getUid();
                final String SearchId = mainActivityAdapter.PostsList.get(position).getFullname() + " " + mainActivityAdapter.PostsList.get(position).getUsrname() + " " + mainActivityAdapter.PostsList.get(position).getUserpostkeyword();

                PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            //add to my favorite to search for post keyword
                            DTO();
                            // The key has one-second resolution, so two favourites written in the
                            // same second share a key and the later one replaces the earlier.
                            PostsMoreMyFavoriteRef.child(currentUserId).child(order).setValue(SearchId)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                                DoRestTasks();

                                            }
                                        }

                                        private void DoRestTasks() {
                                            // The post key is also stored in the default
                                            // preferences under "key", apart from the intent
                                            // extra.
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            //save the key into shared preference
                                            editor.putString("key", PostKey);
                                            editor.apply();

                                            Intent clickPostIntent = new Intent(MainActivity.this, ClickPostActivity.class);
                                            clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            clickPostIntent.putExtra("PostKey", PostKey);
                                            clickPostIntent.putExtra("UID", uid);
                                            clickPostIntent.putExtra("position", position);
                                            startActivity(clickPostIntent);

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

        // Same flow as opening an image post, with a "moreWindow" extra added to the intent.
        if (into_what.equals("moreMainAc")){

            if (!isOnline()){
                String offlineTxt = getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_offline_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
            } else {

                final String PostKey = mainActivityAdapter.PostsList.get(position).getPostkey();
                final String uid = mainActivityAdapter.PostsList.get(position).getUid();
                final String SearchId = mainActivityAdapter.PostsList.get(position).getFullname() + " " + mainActivityAdapter.PostsList.get(position).getUsrname() + " " + mainActivityAdapter.PostsList.get(position).getUserpostkeyword();

                PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            //add to my favorite to search for post keyword
                            DTO();
                            PostsMoreMyFavoriteRef.child(currentUserId).child(order).setValue(SearchId)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                                DoRestTasks();

                                            }
                                        }

                                        private void DoRestTasks() {
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            //save the key into shared preference
                                            editor.putString("key", PostKey);
                                            editor.apply();

                                            Intent clickPostIntent = new Intent(MainActivity.this, ClickPostActivity.class);
                                            clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            clickPostIntent.putExtra("PostKey", PostKey);
                                            clickPostIntent.putExtra("UID", uid);
                                            clickPostIntent.putExtra("position", position);
                                            clickPostIntent.putExtra("moreWindow", "moreWindow");
                                            startActivity(clickPostIntent);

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

        if (into_what.equals("postKeywordVideo")){
            showPublicPostsTask = "hashtagSt";
            hashtagSt = mainActivityAdapter.PostsList.get(position).getUserpostkeyword() ;

            dataArchiveOptionsLay.setVisibility(View.VISIBLE);

            keywordButtonAppearance();

            refreshMainActivity();

            searchWholeLay.setExpanded(true);

        }

        // Same flow as an image post, but the row is reset to its thumbnail and the player
        // released before leaving. After ClickPostActivity starts, one view is recorded under the
        // post's views node unless this user already has one.
        if (into_what.equals("postVideo")){
            if (!isOnline()){
                String offlineTxt = getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_offline_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
            } else {

                final String PostKey = mainActivityAdapter.PostsList.get(position).getPostkey();
                final String uid = mainActivityAdapter.PostsList.get(position).getUid();
                final String SearchId = mainActivityAdapter.PostsList.get(position).getFullname() + " " + mainActivityAdapter.PostsList.get(position).getUsrname() + " " + mainActivityAdapter.PostsList.get(position).getUserpostkeyword();

                PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            //add to my favorite to search for post keyword
                            prePlaying();
                            Player.release();

                            position_old = -1;

                            DTO();
                            PostsMoreMyFavoriteRef.child(currentUserId).child(order).setValue(SearchId)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                                DoRestTasks();

                                            }
                                        }

                                        private void DoRestTasks() {
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            //save the key into shared preference
                                            editor.putString("key", PostKey);
                                            editor.apply();

                                            Intent clickPostIntent = new Intent(MainActivity.this, ClickPostActivity.class);
                                            clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            clickPostIntent.putExtra("PostKey", PostKey);
                                            clickPostIntent.putExtra("UID", uid);
                                            clickPostIntent.putExtra("position", position);
                                            startActivity(clickPostIntent);

                                            ViewChecker = true;

                                            // Reads the whole views node once and writes true
                                            // under this user's uid only if it is absent, so each
                                            // user counts once per post.
                                            PostsMoreRef.child(PostKey).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (ViewChecker.equals(true)) {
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
                                    });

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }

        }

        if (into_what.equals("moreMainAcVideo")){
            if (!isOnline()){
                String offlineTxt = getResources().getString(getResources().getIdentifier(Lang+"_edit_profile_offline_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
            } else {
                final String PostKey = mainActivityAdapter.PostsList.get(position).getPostkey();
                final String uid = mainActivityAdapter.PostsList.get(position).getUid();
                final String SearchId = mainActivityAdapter.PostsList.get(position).getFullname() + " " + mainActivityAdapter.PostsList.get(position).getUsrname() + " " + mainActivityAdapter.PostsList.get(position).getUserpostkeyword();

                PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            //add to my favorite to search for post keyword
                            prePlaying();
                            Player.release();

                            position_old = -1;

                            DTO();
                            PostsMoreMyFavoriteRef.child(currentUserId).child(order).setValue(SearchId)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                                DoRestTasks();

                                            }
                                        }

                                        private void DoRestTasks() {
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            //save the key into shared preference
                                            editor.putString("key", PostKey);
                                            editor.apply();

                                            Intent clickPostIntent = new Intent(MainActivity.this, ClickPostActivity.class);
                                            clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            clickPostIntent.putExtra("PostKey", PostKey);
                                            clickPostIntent.putExtra("UID", uid);
                                            clickPostIntent.putExtra("position", position);
                                            clickPostIntent.putExtra("moreWindow", "moreWindow");
                                            startActivity(clickPostIntent);

                                            ViewChecker = true;

                                            PostsMoreRef.child(PostKey).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (ViewChecker.equals(true)) {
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
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }

        }

        // Opens the poster's public profile, or the user's own profile when the poster is the
        // current user.
        if (into_what.equals("profileimage")){
            String UserIdSt = mainActivityAdapter.PostsList.get(position).getUid();
            if(!UserIdSt.equals(currentUserId)){
                //if the image is others
                Intent visitusersIntent = new Intent(MainActivity.this, PersonProfileActivity.class);
                visitusersIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                visitusersIntent.putExtra("visit_user_id" , UserIdSt);
                startActivity(visitusersIntent);
            } else{
                //if the image is my own image!
                Intent profileIntent = new Intent(MainActivity.this , ProfileActivity.class);
                startActivity(profileIntent);
            }
        }

        // volumeOn switches to muted and volumeOff switches back to sound; the field carries the
        // choice to later players and postPlaying's icons.
        if (into_what.equals("volumeOn")) {
            volume = "OFF";
            Player.setVolume(0f);
        }

        if (into_what.equals("volumeOff")) {
            volume = "ON";
            Player.setVolume(1f);
        }

        // Actions from the grid adapter posts
        if (into_what.equals("postKeyword0")) {

            showPublicPostsTask = "hashtagSt";
            hashtagSt = mainActivityAdapter0.PostsList.get(position).getUserpostkeyword();

            dataArchiveOptionsLay.setVisibility(View.VISIBLE);

            keywordButtonAppearance();

            refreshMainActivity();

            searchWholeLay.setExpanded(true);

        }

        // Same flow as the list's image post, for a grid tile; pos records the tile so
        // checkForUpdatingIndex can refresh its index icon on return.
        if (into_what.equals("postimage0")) {

            if (!isOnline()) {
                String offlineTxt = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_offline_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
            } else {

                final String PostKey = mainActivityAdapter0.PostsList.get(position).getPostkey();
                final String uid = mainActivityAdapter0.PostsList.get(position).getUid();
                final String SearchId = mainActivityAdapter0.PostsList.get(position).getFullname() + " " + mainActivityAdapter0.PostsList.get(position).getUsrname() + " " + mainActivityAdapter0.PostsList.get(position).getUserpostkeyword();

                PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            //add to my favorite to search for post keyword
                            prePlaying0();
                            Player.release();

                            position_old = position;

                            pos = position;

                            DTO();
                            PostsMoreMyFavoriteRef.child(currentUserId).child(order).setValue(SearchId)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                                DoRestTasks();

                                            }
                                        }

                                        private void DoRestTasks() {
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            //save the key into shared preference
                                            editor.putString("key", PostKey);
                                            editor.apply();

                                            Intent clickPostIntent = new Intent(MainActivity.this, ClickPostActivity.class);
                                            clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            clickPostIntent.putExtra("PostKey", PostKey);
                                            clickPostIntent.putExtra("UID", uid);
                                            clickPostIntent.putExtra("position", position);
                                            startActivity(clickPostIntent);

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

        if (into_what.equals("postKeywordVideo0")) {
            showPublicPostsTask = "hashtagSt";
            hashtagSt = mainActivityAdapter0.PostsList.get(position).getUserpostkeyword();

            dataArchiveOptionsLay.setVisibility(View.VISIBLE);

            keywordButtonAppearance();

            refreshMainActivity();

            searchWholeLay.setExpanded(true);

        }

        if (into_what.equals("postVideo0")) {

            GoToVideo();

        }

        if (into_what.equals("profileimage0")) {
            String UserIdSt = mainActivityAdapter0.PostsList.get(position).getUid();
            if (!UserIdSt.equals(currentUserId)) {
                //if the image is others
                Intent visitusersIntent = new Intent(MainActivity.this, PersonProfileActivity.class);
                visitusersIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                visitusersIntent.putExtra("visit_user_id", UserIdSt);
                startActivity(visitusersIntent);
            } else {
                //if the image is my own image!
                Intent profileIntent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(profileIntent);
            }
        }

        // First tap on a tile previews it; a second tap on the tile already previewing opens the
        // post.
        if (into_what.equals("postVideo0Play")){

            if (position != position_old){ //if position (clicked) is not equal to old position (playing)

                RecycleViewController00(position);//then start playing from the clicked position

            } else {//if position (clicked) is equal to old position (playing)

                GoToVideo();

            }

        }

    }

    /**
     * Opens the grid post at the position field, not at a passed index. Like the list's video flow
     * it restores the tile, releases the player, saves a favourites entry and then records one
     * view.
     */
    private void GoToVideo(){

        if (!isOnline()) {
            String offlineTxt = getResources().getString(getResources().getIdentifier(Lang + "_edit_profile_offline_toast", "string", getPackageName()));
            Toast.makeText(MainActivity.this, offlineTxt, Toast.LENGTH_SHORT).show();
        } else {

            final String PostKey = mainActivityAdapter0.PostsList.get(position).getPostkey();
            final String uid = mainActivityAdapter0.PostsList.get(position).getUid();
            final String SearchId = mainActivityAdapter0.PostsList.get(position).getFullname() + " " + mainActivityAdapter0.PostsList.get(position).getUsrname() + " " + mainActivityAdapter0.PostsList.get(position).getUserpostkeyword();

            PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        //add to my favorite to search for post keyword
                        prePlaying0();
                        Player.release();

                        position_old = position;

                        pos = position;

                        DTO();
                        PostsMoreMyFavoriteRef.child(currentUserId).child(order).setValue(SearchId)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {

                                            DoRestTasks();

                                        }
                                    }

                                    private void DoRestTasks() {
                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        //save the key into shared preference
                                        editor.putString("key", PostKey);
                                        editor.apply();

                                        Intent clickPostIntent = new Intent(MainActivity.this, ClickPostActivity.class);
                                        clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        clickPostIntent.putExtra("PostKey", PostKey);
                                        clickPostIntent.putExtra("UID", uid);
                                        clickPostIntent.putExtra("position", position);
                                        startActivity(clickPostIntent);

                                        ViewChecker = true;

                                        PostsMoreRef.child(PostKey).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (ViewChecker.equals(true)) {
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
                                });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        }
    }

    /**
     * First step of the All chain: collects the reportedKey of each report the user filed, then
     * MyReportBlockPosts0 adds blocked accounts and getUsersForAll0 reads the posts. Each step
     * compares its captured generation first, so only the latest refresh proceeds.
     */
    private void MyReportPosts0(){

        final int generation = loadGeneration;

        ReportMainPostRef.orderByChild("reporterUID")
                .equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (generation != loadGeneration) return;

                        // A new list each load, so entries from the previous load do not carry
                        // over.
                        myReportedUIDList = new ArrayList<String>() ;

                        for (DataSnapshot j : dataSnapshot.getChildren()) {

                            String UID = j.child("reportedKey").getValue().toString() ;

                            myReportedUIDList.add(UID) ;

                        }

                        MyReportBlockPosts0();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d(MyApplication.TAG, databaseError.getMessage());
                    }
                });

    }

    /**
     * Adds the key of each account the user blocked to the same exclusion list.
     */
    private void MyReportBlockPosts0(){

        final int generation = loadGeneration;

        ReportBlockAccountsRef.child(currentUserId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (generation != loadGeneration) return;
                for (DataSnapshot i : snapshot.getChildren()) {

                    String ID = i.getKey();

                    myReportedUIDList.add(ID) ;

                }

                //use the array in the main method
                getUsersForAll0() ;

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

    }

    /**
     * Reads every post in key order, skips reported posts and posts by blocked authors, and
     * reverses the rest so the greatest key comes first. Each post must have a uid child, since it
     * is read with toString. With no posts the loader is hidden and nothing is added.
     */
    private void getUsersForAll0() {

        final int generation = loadGeneration;

        PostsRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (generation != loadGeneration) return;
                if (dataSnapshot.hasChildren()) {

                    for (DataSnapshot i : dataSnapshot.getChildren()) {

                        String ID = i.getKey(); //get the postkey

                        String uid = i.child("uid").getValue().toString(); //get the uid

                        if (!myReportedUIDList.contains(ID)){
                            if (!myReportedUIDList.contains(uid)){

                                Posts dBdata = i.getValue(Posts.class);

                                newPostsList0.add(dBdata);

                            }
                        }

                    }

                    Collections.reverse(newPostsList0);

                    originSize = newPostsList0.size();

                    // Hands the first page of up to 21 posts to the grid adapter.
                    FetchUser0();

                } else {
                    postLoadingBar0.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void MyReportPosts() {

        ReportMainPostRef.orderByChild("reporterUID")
                .equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        myReportedUIDList = new ArrayList<String>();

                        for (DataSnapshot j : dataSnapshot.getChildren()) {

                            String UID = j.child("reportedKey").getValue().toString();

                            myReportedUIDList.add(UID);

                        }

                        MyReportBlockPosts();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d(MyApplication.TAG, databaseError.getMessage());
                    }
                });

    }

    private void MyReportBlockPosts() {

        ReportBlockAccountsRef.child(currentUserId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot i : snapshot.getChildren()) {

                    String ID = i.getKey();

                    myReportedUIDList.add(ID);

                }

                //use the array in the main method
                getUsersForAll();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

    }

    private void getUsersForAll() {

        PostsRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChildren()) {

                    for (DataSnapshot i : dataSnapshot.getChildren()) {

                        String ID = i.getKey(); //get the postkey

                        String uid = i.child("uid").getValue().toString(); //get the uid

                        if (!myReportedUIDList.contains(ID)){
                            if (!myReportedUIDList.contains(uid)){

                                Posts dBdata = i.getValue(Posts.class);

                                newPostsList0.add(dBdata);

                            }
                        }

                    }

                    Collections.reverse(newPostsList0);

                    originSize = newPostsList0.size();

                    FetchUser();

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * First step of the Favorite chain: reports, then blocks, then the user's favourites, each
     * step dropped if a newer refresh has started.
     */
    private void MyReportPosts2() {

        final int generation = loadGeneration;

        ReportMainPostRef.orderByChild("reporterUID")
                .equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (generation != loadGeneration) return;

                        myReportedUIDList = new ArrayList<String>();

                        for (DataSnapshot j : dataSnapshot.getChildren()) {

                            String UID = j.child("reportedKey").getValue().toString();

                            myReportedUIDList.add(UID);

                        }

                        MyReportBlockPosts2();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d(MyApplication.TAG, databaseError.getMessage());
                    }
                });

    }

    private void MyReportBlockPosts2() {

        final int generation = loadGeneration;

        ReportBlockAccountsRef.child(currentUserId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (generation != loadGeneration) return;
                for (DataSnapshot i : snapshot.getChildren()) {

                    String ID = i.getKey();

                    myReportedUIDList.add(ID);

                }

                //use the array in the main method
                getCurrentUserFavList();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

    }

    /**
     * Takes the 10 favourite entries with the greatest keys, which are the 10 latest DTO
     * timestamps, and joins their texts with a space after each. Entries "A a1 K1" and "B b2 K2"
     * give "A a1 K1 B b2 K2 ". With no favourites a toast is shown and the list stays empty.
     */
    private void getCurrentUserFavList() {

        final int generation = loadGeneration;
        Query query = PostsMoreMyFavoriteRef.child(currentUserId).orderByKey().limitToLast(10);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (generation != loadGeneration) return;
                if (snapshot.hasChildren()) {

                    Iterator iterator = snapshot.getChildren().iterator();

                    List<String> strList = new ArrayList<>();

                    while (iterator.hasNext()) {

                        String ID = ((DataSnapshot) iterator.next()).getValue().toString();

                        strList.add(ID);

                    }

                    StringBuilder builder = new StringBuilder();

                    for (String list : strList) {

                        builder.append(list);

                        builder.append(" ");

                    }

                    String result = builder.toString();

                    getUsersForFav(result) ;

                } else {

                    String toast = getResources().getString(getResources().getIdentifier(Lang+"_no_fav_rec_toast", "string", getPackageName()));
                    Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Keeps a post when its fullname, usrname or keyword occurs anywhere in result as a
     * case-sensitive substring, so the keyword AR matches inside CARS. Reported posts and blocked
     * authors are excluded first, and each kept post needs fullname, usrname and userpostkeyword
     * children.
     */
    private void getUsersForFav(String result){

        final int generation = loadGeneration;

        PostsRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (generation != loadGeneration) return;
                if (dataSnapshot.hasChildren()) {

                    for (DataSnapshot i : dataSnapshot.getChildren()) {

                        String ID = i.getKey(); //get the postkey

                        String uid = i.child("uid").getValue().toString(); //get the uid

                        if (!myReportedUIDList.contains(ID)) {
                            if (!myReportedUIDList.contains(uid)) {

                                String fullname = i.child("fullname").getValue().toString(); //get the fullname
                                String usrname = i.child("usrname").getValue().toString(); //get the usrname
                                String hashtag = i.child("userpostkeyword").getValue().toString() ; //get the hashtag

                                if (result.contains(fullname) || result.contains(usrname) || result.contains(hashtag) ) {

                                    Posts dBdata = i.getValue(Posts.class);

                                    newPostsList0.add(dBdata);

                                }

                            }
                        }

                    }

                    Collections.reverse(newPostsList0);

                    originSize = newPostsList0.size();

                    FetchUser();

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * First step of the keyword chain: reports, then blocks, then all posts filtered by hashtagSt.
     */
    private void MyReportPosts3() {

        final int generation = loadGeneration;

        ReportMainPostRef.orderByChild("reporterUID")
                .equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (generation != loadGeneration) return;

                        myReportedUIDList = new ArrayList<String>();

                        for (DataSnapshot j : dataSnapshot.getChildren()) {

                            String UID = j.child("reportedKey").getValue().toString();

                            myReportedUIDList.add(UID);

                        }

                        MyReportBlockPosts3();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d(MyApplication.TAG, databaseError.getMessage());
                    }
                });

    }

    private void MyReportBlockPosts3() {

        final int generation = loadGeneration;

        ReportBlockAccountsRef.child(currentUserId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (generation != loadGeneration) return;
                for (DataSnapshot i : snapshot.getChildren()) {

                    String ID = i.getKey();

                    myReportedUIDList.add(ID);

                }

                //use the array in the main method
                getUsersForAllHashtag();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MyApplication.TAG, databaseError.getMessage());
            }
        });

    }

    private void getUsersForAllHashtag() {

        final int generation = loadGeneration;

        PostsRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (generation != loadGeneration) return;
                if (dataSnapshot.hasChildren()) {

                    for (DataSnapshot i : dataSnapshot.getChildren()) {

                        String ID = i.getKey(); //get the postkey

                        String uid = i.child("uid").getValue().toString(); //get the uid

                        String hashtag = i.child("userpostkeyword").getValue().toString(); //get the postkeyword

                        if (!myReportedUIDList.contains(ID)) {
                            if (!myReportedUIDList.contains(uid)) {

                                // Case-sensitive substring test: IntentStartUp upper-cases a
                                // keyword from the intent, while the item handlers pass the post's
                                // keyword unchanged.
                                if (hashtag.contains(hashtagSt)){

                                    Posts dBdata = i.getValue(Posts.class);

                                    newPostsList0.add(dBdata);

                                }

                            }
                        }

                    }

                    Collections.reverse(newPostsList0);

                    originSize = newPostsList0.size();

                    FetchUser();

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Moves up to 10 posts from the front of newPostsList0 into the list adapter and marks a page
     * loaded; 23 pending posts arrive as 10, 10 and 3. Nothing happens while isLoading is true or
     * nothing is pending. Each page also tries to start the first video, which happens once per
     * refresh.
     */
    private void FetchUser() {

        final List<Posts> newPostList = new ArrayList<>();

        if (!isLoading) {

            if (originSize > 10) {

                lastSize = 10;

                for (int i = 0; i < lastSize; i++) {

                    newPostList.add(newPostsList0.get(0));

                    newPostsList0.remove(0);

                    // lastSize fixes the loop count before the loop, so updating originSize inside
                    // it does not change how many posts move.
                    originSize = newPostsList0.size();

                }

                mainActivityAdapter.addAll1(newPostList);

                isLoading = true;

                FirstPostVideoToPlayCheck();

            } else if (originSize > 0 && originSize <= 10){

                lastSize = originSize;

                for (int i = 0; i < lastSize; i++) {

                    newPostList.add(newPostsList0.get(0));

                    newPostsList0.remove(0);

                    originSize = newPostsList0.size();

                }

                mainActivityAdapter.addAll1(newPostList);

                isLoading = true;

                FirstPostVideoToPlayCheck();

            }

        }
    }

    /**
     * Starts the video at position once per refresh; refreshMainActivity sets position to 0, so
     * the first row plays when the first page arrives.
     */
    private void FirstPostVideoToPlayCheck(){

        if (isFirstPostVideoToPlay) {
            if (position >= 0) {

                isFirstPostVideoToPlay = false;
                PlayPostVideo();

            }
        }

    }

    /**
     * Same paging as FetchUser with pages of 21 for the grid, so 50 pending posts arrive as 21, 21
     * and 8; the loader is hidden once a page is added.
     */
    private void FetchUser0() {

        final List<Posts> newPostList0 = new ArrayList<>();

        if (!isLoading) {

            if (originSize > 21) {

                lastSize = 21;

                for (int i = 0; i < lastSize; i++) {

                    newPostList0.add(this.newPostsList0.get(0));

                    this.newPostsList0.remove(0);

                    originSize = this.newPostsList0.size();

                }

                mainActivityAdapter0.addAll1(newPostList0);

                postLoadingBar0.setVisibility(View.GONE);

                isLoading = true;

            } else if (originSize > 0 && originSize <= 21){

                lastSize = originSize;

                for (int i = 0; i < lastSize; i++) {

                    newPostList0.add(this.newPostsList0.get(0));

                    this.newPostsList0.remove(0);

                    originSize = this.newPostsList0.size();

                }

                mainActivityAdapter0.addAll1(newPostList0);

                postLoadingBar0.setVisibility(View.GONE);

                isLoading = true;

            }

        }

    }

    /**
     * Reads all of PostsMore, collecting every keyword with repeats and the distinct keywords in
     * first-seen order; entries with no keyword are deleted from PostsMore. LocalKeywords then
     * adds the user's country keywords and opens PrePostActivity.
     */
    private void FindTheMostFrequentPostKeyword() {

        final ArrayList<String> strArrayList_keyboards = new ArrayList<String>();

        PostsMoreRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()){
                    // array that can be changed in size because once size declared cant be changed
                    //get the iterator and iterate over the value changing your data structure
                    Iterator iterator = snapshot.getChildren().iterator();
                    ArrayList<String> strArrayList = new ArrayList<String>();
                    while (iterator.hasNext()){
                        DataSnapshot i = (DataSnapshot) iterator.next();
                        // there are all (parent) of the nodes in /PostsMore

                        String key = i.getKey() ; //get the postkey

                        if(i.hasChild("userpostkeyword")) {

                            String postkeyword = i.child("userpostkeyword").getValue().toString();

                            //add it to the array
                            strArrayList.add(postkeyword) ;

                            if (!strArrayList_keyboards.contains(postkeyword)){

                                strArrayList_keyboards.add(postkeyword) ;

                            }

                        } else { //if post keyword child is removed from post more

                            PostsMoreRef.child(key).removeValue() ;

                        }

                    }

                    // Converted to arrays because the intent carries them as String[] extras.
                    String[] strArray_global = strArrayList.toArray(new String[strArrayList.size()]);

                    String[] strArray_keyboards = strArrayList_keyboards.toArray(new String[strArrayList_keyboards.size()]);

                    LocalKeywords(strArray_global , strArray_keyboards);

                }else {

                    // An empty PostsMore node opens PrePostActivity with empty keyword lists.
                    LocalKeywords(new String[0], new String[0]);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads the user's countryname, then the posts tagged with that country, collecting their
     * keywords with repeats, and opens PrePostActivity with all three arrays. strArray_local is
     * omitted when the country has no posts. When the user node or its countryname is missing,
     * nothing opens.
     */
    private void LocalKeywords(String[] strArray_global , String[] strArray_keyboards){

        UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                String country = "countryname" ;

                if (snapshot.exists()){

                    if (snapshot.hasChild(country)){

                        String countryName = snapshot.child(country).getValue().toString() ;

                        PostsRef.orderByChild(country).equalTo(countryName).addListenerForSingleValueEvent(new ValueEventListener() {
                            @SuppressLint("LongLogTag")
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                if (snapshot.exists()){
                                    //get the iterator and iterate over the value changing your data structure
                                    Iterator iterator = snapshot.getChildren().iterator();

                                    ArrayList<String> strList = new ArrayList<String>();

                                    while (iterator.hasNext()){

                                        DataSnapshot i = (DataSnapshot) iterator.next();

                                        String key = i.getKey() ; //get the postkey

                                        if(i.hasChild("userpostkeyword")) {

                                            String postkeyword = i.child("userpostkeyword").getValue().toString();

                                            //add it to the array
                                            strList.add(postkeyword) ;

                                        } else { //if post keyword child is removed from post more

                                            // A country post without a keyword has the PostsMore
                                            // entry under the same key removed.
                                            PostsMoreRef.child(key).removeValue() ;

                                        }

                                    }

                                    String[] strArray_local = strList.toArray(new String[strList.size()]);

                                    Intent prePostActivityIntent = new Intent(getApplicationContext(), PrePostActivity.class);
                                    prePostActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    prePostActivityIntent.putExtra("countryName", countryName);
                                    prePostActivityIntent.putExtra("strArray_global", strArray_global);
                                    prePostActivityIntent.putExtra("strArray_keyboards", strArray_keyboards);
                                    prePostActivityIntent.putExtra("strArray_local", strArray_local);
                                    startActivity(prePostActivityIntent);

                                }else {

                                    Intent prePostActivityIntent = new Intent(getApplicationContext(), PrePostActivity.class);
                                    prePostActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    prePostActivityIntent.putExtra("countryName", countryName);
                                    prePostActivityIntent.putExtra("strArray_global", strArray_global);
                                    prePostActivityIntent.putExtra("strArray_keyboards", strArray_keyboards);
                                    startActivity(prePostActivityIntent);

                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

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

    /**
     * Builds gKeywordsList0 for the adapters: the global TopKeywords values in ascending value
     * order, followed by the user's country list unless the country is "none". The feed is first
     * loaded from IntentStartUp at the end of this chain. A missing TopKeywords gives an empty
     * global list; if the user's countryname is missing, the chain stops and the feed is not
     * loaded here.
     */
    private void allTopKeywords() {

        TopKeywordsRef.orderByValue().addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                    gKeywordsList0 = new ArrayList<>();

                    for (DataSnapshot ds : snapshot.getChildren()) {

                        String key = ds.getValue().toString();

                        gKeywordsList0.add(key);

                    }

                    UsersRef.child(currentUserId).child("countryname").addListenerForSingleValueEvent(new ValueEventListener() {
                        @SuppressLint("LongLogTag")
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists()){

                                String countryName = dataSnapshot.getValue().toString() ;

                                if (!countryName.equals("none")) {

                                    TopKeywordsRef2.child(countryName).orderByValue().addListenerForSingleValueEvent(new ValueEventListener() {
                                        @SuppressLint("LongLogTag")
                                        @Override
                                        public void onDataChange(DataSnapshot snapshot) {
                                            // A country with no TopKeywords2 entry gives no
                                            // children, and the chain still reaches IntentStartUp
                                            // with only the global keywords.
                                            for (DataSnapshot ds : snapshot.getChildren()) {

                                                String key = ds.getValue().toString();

                                                gKeywordsList0.add(key);

                                            }

                                            IntentStartUp();

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                } else {

                                    IntentStartUp();

                                }

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Chooses the first feed: an intent extra "hashtagSt" opens the keyword feed with the keyword
     * upper-cased, so "food" becomes "FOOD"; otherwise the All grid is shown.
     */
    private void IntentStartUp(){

        if (getIntent().hasExtra("hashtagSt")) {//have extra is used because if it does not exist extra to avoid null pointer exception

            showPublicPostsTask = "hashtagSt";

            hashtagSt = getIntent().getExtras().get("hashtagSt").toString().toUpperCase();

            dataArchiveOptionsLay.setVisibility(View.VISIBLE);

            keywordButtonAppearance();

            refreshMainActivity();

        } else {

            showPublicPostsTask = "All";

            refreshMainActivity();

        }

    }

    /**
     * Recomputes the top list from the 10 PostsMore entries with the highest indexesNumbers, since
     * limitToLast takes the end of the ascending order. PostsTop is cleared and each entry still
     * present in Posts is copied there with start stamps. PostsTopTotal gets the same record only
     * when it has none for that key, so the first start is kept. When exactly 10 keys come back,
     * secondTask marks older entries as ended.
     */
    private void DisplayTopIndexedPosts(){

        // Start date, time and epoch milliseconds are taken once, so all 10 records share the same
        // start stamps.
        String saveCurrentTime = getUTCTimeOnly();
        String saveCurrentDate = getUTCDateOnly();

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final Long startTopPostMilliseconds = calendar.getTimeInMillis() ;

        Query query = PostsMoreRef.orderByChild("indexesNumbers").limitToLast(10);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    PostsTopRef.removeValue() ;

                    Iterator iterator = snapshot.getChildren().iterator();

                    ArrayList<String> strKeyList = new ArrayList<String>();

                    while (iterator.hasNext()) {

                        DataSnapshot i = (DataSnapshot) iterator.next();
                        String key = i.getKey() ;

                        strKeyList.add(key) ;

                        PostsRef.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                if (snapshot.exists()) {

                                    // Every string field here must exist, since a missing one
                                    // throws on toString. The Long fields may be null;
                                    // updateChildren with a null value removes that child.
                                    String fullname = snapshot.child("fullname").getValue().toString();
                                    String usrname = snapshot.child("usrname").getValue().toString();
                                    String profileimage = snapshot.child("profileimage").getValue().toString();
                                    String uid = snapshot.child("uid").getValue().toString();
                                    String date = snapshot.child("date").getValue().toString();
                                    String time = snapshot.child("time").getValue().toString();
                                    String description = snapshot.child("description").getValue().toString();
                                    String userpostkeyword = snapshot.child("userpostkeyword").getValue().toString();
                                    String type = snapshot.child("type").getValue().toString();
                                    String postkey = snapshot.child("postkey").getValue().toString() ;
                                    Long videoHeight = snapshot.child("videoHeight").getValue(Long.class) ;
                                    Long videoWidth = snapshot.child("videoWidth").getValue(Long.class);
                                    Long imageHeight = snapshot.child("imageHeight").getValue(Long.class);
                                    Long imageWidth = snapshot.child("imageWidth").getValue(Long.class);
                                    Long milliseconds = snapshot.child("milliseconds").getValue(Long.class) ;

                                    // Image and video posts get the same fields; the video branch
                                    // also copies postvideo and videoDuration.
                                    if (snapshot.hasChild("postimage")) {
                                        String postimage = snapshot.child("postimage").getValue().toString();

                                        Map indexesPostsMap = new HashMap();
                                        indexesPostsMap.put("uid", uid);
                                        indexesPostsMap.put("date", date);
                                        indexesPostsMap.put("time", time);
                                        indexesPostsMap.put("milliseconds", milliseconds);
                                        indexesPostsMap.put("description", description);
                                        indexesPostsMap.put("postimage", postimage);
                                        indexesPostsMap.put("profileimage", profileimage);
                                        indexesPostsMap.put("fullname", fullname);
                                        indexesPostsMap.put("usrname", usrname);
                                        indexesPostsMap.put("userpostkeyword", userpostkeyword);
                                        indexesPostsMap.put("type", type);
                                        indexesPostsMap.put("topPostKey", postkey);
                                        indexesPostsMap.put("startTopPostDate", saveCurrentDate);
                                        indexesPostsMap.put("startTopPostTime", saveCurrentTime);
                                        indexesPostsMap.put("startTopPostMilliseconds", startTopPostMilliseconds);
                                        indexesPostsMap.put("status", "Currently on the Top List");
                                        indexesPostsMap.put("videoHeight", videoHeight);
                                        indexesPostsMap.put("videoWidth", videoWidth);
                                        indexesPostsMap.put("imageHeight", imageHeight);
                                        indexesPostsMap.put("imageWidth", imageWidth);

                                        PostsTopRef.child(key).updateChildren(indexesPostsMap)
                                                .addOnCompleteListener(new OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(@NonNull Task task) {

                                                        // isComplete is true for a failed write too, so the
                                                        // PostsTopTotal check runs either way.
                                                        if (task.isComplete()) {

                                                            PostsTopTotalRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot snapshot) {
                                                                    // A key already in PostsTopTotal keeps its original
                                                                    // record and start stamps.
                                                                    if (!snapshot.hasChild(key)) {

                                                                        PostsTopTotalRef.child(key).updateChildren(indexesPostsMap)
                                                                                .addOnCompleteListener(new OnCompleteListener() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task task) {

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

                                    }

                                    if (snapshot.hasChild("postvideo")) {
                                        String postvideo = snapshot.child("postvideo").getValue().toString();
                                        String videoDuration = snapshot.child("videoDuration").getValue().toString();

                                        Map indexesPostsMap = new HashMap();
                                        indexesPostsMap.put("uid", uid);
                                        indexesPostsMap.put("date", date);
                                        indexesPostsMap.put("time", time);
                                        indexesPostsMap.put("milliseconds", milliseconds);
                                        indexesPostsMap.put("description", description);
                                        indexesPostsMap.put("postvideo", postvideo);
                                        indexesPostsMap.put("profileimage", profileimage);
                                        indexesPostsMap.put("fullname", fullname);
                                        indexesPostsMap.put("usrname", usrname);
                                        indexesPostsMap.put("userpostkeyword", userpostkeyword);
                                        indexesPostsMap.put("type", type);
                                        indexesPostsMap.put("topPostKey", postkey);
                                        indexesPostsMap.put("startTopPostDate", saveCurrentDate);
                                        indexesPostsMap.put("startTopPostTime", saveCurrentTime);
                                        indexesPostsMap.put("startTopPostMilliseconds", startTopPostMilliseconds);
                                        indexesPostsMap.put("status", "Currently on the Top List");
                                        indexesPostsMap.put("videoDuration", videoDuration);
                                        indexesPostsMap.put("videoHeight", videoHeight);
                                        indexesPostsMap.put("videoWidth", videoWidth);
                                        indexesPostsMap.put("imageHeight", imageHeight);
                                        indexesPostsMap.put("imageWidth", imageWidth);

                                        PostsTopRef.child(key).updateChildren(indexesPostsMap)
                                                .addOnCompleteListener(new OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(@NonNull Task task) {

                                                        if (task.isComplete()) {

                                                            PostsTopTotalRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot snapshot) {
                                                                    if (!snapshot.hasChild(key)) {

                                                                        PostsTopTotalRef.child(key).updateChildren(indexesPostsMap)
                                                                                .addOnCompleteListener(new OnCompleteListener() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task task) {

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

                                    }

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                            }
                        });

                    }

                    // Runs as soon as the reads above are started, not after they finish; fewer
                    // than 10 PostsMore entries skips the end-marking step.
                    if (strKeyList.size() == 10) {

                        secondTask(strKeyList, saveCurrentDate, saveCurrentTime, startTopPostMilliseconds);

                    }

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Walks PostsTopTotal. An entry still marked current but not among the given keys is ended
     * with end stamps and status "Deleted", and durations are recomputed after that write
     * succeeds. An entry among the keys is set current again and its end stamps and durations are
     * removed by writing nulls.
     */
    private void secondTask(ArrayList<String> strArrayKeyList1, final String saveCurrentDate, final String saveCurrentTime, final Long endTopPostMilliseconds) {

        PostsTopTotalRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {

                    String postKey = postSnapshot.getKey();

                    // Each PostsTopTotal entry needs a status child, since it is read with
                    // toString.
                    String status = postSnapshot.child("status").getValue().toString() ;

                    if (!strArrayKeyList1.contains(postKey) && status.equals("Currently on the Top List")) {

                        Map indexesPostsMap = new HashMap();
                        indexesPostsMap.put("endTopPostDate", saveCurrentDate);
                        indexesPostsMap.put("endTopPostTime", saveCurrentTime);
                        indexesPostsMap.put("endTopPostMilliseconds", endTopPostMilliseconds);
                        indexesPostsMap.put("status", "Deleted");

                        PostsTopTotalRef.child(postKey).updateChildren(indexesPostsMap).addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                if (task.isSuccessful()) {

                                    topPostDurationCalculator() ;

                                }
                            }
                        });

                    }

                    if (strArrayKeyList1.contains(postKey)) {

                        Map indexesPostsMap = new HashMap();
                        indexesPostsMap.put("status", "Currently on the Top List");
                        indexesPostsMap.put("endTopPostDate", null);
                        indexesPostsMap.put("endTopPostTime", null);
                        indexesPostsMap.put("endTopPostMilliseconds", null);
                        indexesPostsMap.put("topPostDuration_Total", null);
                        indexesPostsMap.put("topPostDuration_Days", null);
                        indexesPostsMap.put("topPostDuration_Hours", null);
                        indexesPostsMap.put("topPostDuration_Minutes", null);
                        indexesPostsMap.put("topPostDuration_Seconds", null);

                        PostsTopTotalRef.child(postKey).updateChildren(indexesPostsMap).addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {

                            }
                        });

                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }

    /**
     * For every entry with status "Deleted", re-reads it and stores the time between its start and
     * end, each joined as "yyyy-MM-dd HH:mm:ss", in the five forms the TimeDifference helpers
     * return. It runs once per ended entry, and each run recomputes all "Deleted" entries.
     */
    private void topPostDurationCalculator() {

        PostsTopTotalRef.orderByChild("status").equalTo("Deleted").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    for (DataSnapshot i : snapshot.getChildren()) {

                        String key = i.getKey();

                        PostsTopTotalRef.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                if (snapshot.exists()) {

                                    String startDate = snapshot.child("startTopPostDate").getValue().toString();
                                    String startTime = snapshot.child("startTopPostTime").getValue().toString();
                                    String startTopPostDateTime = startDate + " " + startTime;

                                    String endDate = snapshot.child("endTopPostDate").getValue().toString();
                                    String endTime = snapshot.child("endTopPostTime").getValue().toString();
                                    String endTopPostDateTime = endDate + " " + endTime;

                                    String topPostDuration_Total = TimeDifference.findDifference(startTopPostDateTime, endTopPostDateTime);
                                    String topPostDuration_Days = TimeDifferenceDays.findDifference(startTopPostDateTime, endTopPostDateTime);
                                    String topPostDuration_Hours = TimeDifferenceHours.findDifference(startTopPostDateTime, endTopPostDateTime);
                                    String topPostDuration_Minutes = TimeDifferenceMinutes.findDifference(startTopPostDateTime, endTopPostDateTime);
                                    String topPostDuration_Seconds = TimeDifferenceSeconds.findDifference(startTopPostDateTime, endTopPostDateTime);

                                    //Update the durations on the top list
                                    Map indexesPostsMap = new HashMap();
                                    indexesPostsMap.put("topPostDuration_Total", topPostDuration_Total);
                                    indexesPostsMap.put("topPostDuration_Days", topPostDuration_Days);
                                    indexesPostsMap.put("topPostDuration_Hours", topPostDuration_Hours);
                                    indexesPostsMap.put("topPostDuration_Minutes", topPostDuration_Minutes);
                                    indexesPostsMap.put("topPostDuration_Seconds", topPostDuration_Seconds);

                                    PostsTopTotalRef.child(key).updateChildren(indexesPostsMap).addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {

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
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }

    /**
     * Marks All bold in the highlight colour and returns Favorite to the plain colour and normal
     * weight.
     */
    private void highLightingButton1() {

        dataArchiveOptionsAll.setTextColor(Color.parseColor("#2E7D32"));
        dataArchiveOptionsAll.setTypeface(Typeface.DEFAULT_BOLD);

        dataArchiveOptionsFavorite.setTextColor(Color.parseColor("#9E9D9D"));
        dataArchiveOptionsFavorite.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

    }

    /**
     * Mirror of highLightingButton1 with Favorite highlighted.
     */
    private void highLightingButton2() {

        dataArchiveOptionsFavorite.setTextColor(Color.parseColor("#2E7D32"));
        dataArchiveOptionsFavorite.setTypeface(Typeface.DEFAULT_BOLD);

        dataArchiveOptionsAll.setTextColor(Color.parseColor("#9E9D9D"));
        dataArchiveOptionsAll.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

    }

    /**
     * Highlights the keyword option and returns All and Favorite to the plain style.
     */
    private void highLightingButton3() {

        dataArchiveOptionsKeyword.setTextColor(Color.parseColor("#2E7D32"));
        dataArchiveOptionsKeyword.setTypeface(Typeface.DEFAULT_BOLD);

        dataArchiveOptionsAll.setTextColor(Color.parseColor("#9E9D9D"));
        dataArchiveOptionsAll.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        dataArchiveOptionsFavorite.setTextColor(Color.parseColor("#9E9D9D"));
        dataArchiveOptionsFavorite.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

    }

    /**
     * Refreshes the drawer header and list rows, replaces the Users listener and updates the index
     * icon of the last opened grid tile; super.onStart is called last. When a Users snapshot lacks
     * this user's uid, it cancels notifications, stops the service, signs out of Firebase and the
     * Google and Facebook clients, opens login and ends the process.
     */
    @Override
    @SuppressLint("LongLogTag")
    protected void onStart() {

        overridePendingTransition(0, 0);

        NavProfileUpdate();

        if (mainActivityAdapter != null) {

            mainActivityAdapter.notifyDataSetChanged();

        }

        // getCurrentUser is dereferenced without a check, so this throws when no user is signed
        // in.
        final String current_user_id = mAuth.getCurrentUser().getUid();

        if (usersListener != null) {
            UsersRef.removeEventListener(usersListener);
        }

        usersListener = new ValueEventListener() {// get a reference to the database node of users and attach a listener to read its data and perform some action when the data is changed, attaching a ValueEventListener to get notification of any changes to the database
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.hasChild(current_user_id)) {

                    NotificationManager notificationManager = (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);

                    notificationManager.cancelAll();

                    Intent stopIntent = new Intent(MainActivity.this, SettingsNotificationsService.class);
                    stopIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    stopService(stopIntent);

                    mAuth.signOut();
                    //Google Sign Out
                    GoogleSignIn.getClient(getApplicationContext(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();

                    //Facebook Sign Out
                    LoginManager.getInstance().logOut();

                    SendUserToLoginActivity();

                    // Ends the whole process right after the login screen is started.
                    System.exit(0);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        UsersRef.addValueEventListener(usersListener);

        checkForUpdatingIndex();

        super.onStart();

    }

    /**
     * In All mode only, 10 ms later, reads the indexes node of grid tile pos and shows the on icon
     * when this user's uid is a child, else the off icon. An empty grid or a pos out of range
     * throws inside the try and is only logged.
     */
    private void checkForUpdatingIndex(){

        if (showPublicPostsTask.equals("All")) {

            new Handler().postDelayed(new Runnable() {
                public void run() {

                    try {

                        //checking for updating the index to the new version
                        if (mainActivityAdapter0 != null) {

                            final String postkey = mainActivityAdapter0.PostsList.get(pos).getPostkey();

                            PostsMoreRef.child(postkey).child("indexes").addListenerForSingleValueEvent(new ValueEventListener() {

                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    RecyclerView.ViewHolder viewHolder = recyclerView0.findViewHolderForAdapterPosition(pos);

                                    if (null != viewHolder) {

                                        final ImageView index_button0 = viewHolder.itemView.findViewById(R.id.index_button0);

                                        if (dataSnapshot.hasChild(currentUserId)) {
                                            //Update recycleView
                                            index_button0.setImageResource(R.drawable.ic_baseline_indexes_on);

                                        } else {//if removed or First Time
                                            //Update recycleView

                                            index_button0.setImageResource(R.drawable.ic_baseline_indexes_off);

                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }

                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 10);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toggle consumes the home button to open or close the drawer; other items go to the
        // default handling.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)){
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes drawer items to their screens; most show a Lang toast, and logout asks for
     * confirmation first.
     */
    private void UserMenuSelector(MenuItem item) {
        switch (item.getItemId()){
            case R.id.nav_post:
                FindTheMostFrequentPostKeyword();
                String toast2 = getResources().getString(getResources().getIdentifier(Lang+"_add_new_post_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, toast2, Toast.LENGTH_SHORT).show();
                break;

            case R.id.nav_profile:
                SendUserToProfileActivity();
                String toast3 = getResources().getString(getResources().getIdentifier(Lang+"_profile_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, toast3, Toast.LENGTH_SHORT).show();
                break;

            case R.id.nav_followers:
                SendUserToFollowersFragment();
                String toast6 = getResources().getString(getResources().getIdentifier(Lang+"_followers_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, toast6, Toast.LENGTH_SHORT).show();
                break;

            case R.id.nav_find_people:
                SendUserToFindFriendsActivity();
                String toast7 = getResources().getString(getResources().getIdentifier(Lang+"_find_people_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, toast7, Toast.LENGTH_SHORT).show();
                break;

            case R.id.nav_mytimbre:
                String toast8 = getResources().getString(getResources().getIdentifier(Lang+"_my_timbre_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, toast8, Toast.LENGTH_SHORT).show();
                SendUserToMyTimbreActivity();
                break;

            case R.id.nav_setting:
                SendUserToSettingsActivity();
                String toast9 = getResources().getString(getResources().getIdentifier(Lang+"_settings_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, toast9, Toast.LENGTH_SHORT).show();
                break;

            case R.id.nav_logout:
                LogoutDialogShow();

                break;

            case R.id.nav_message:
                SendUserToMessageActivity();
                String toast5 = getResources().getString(getResources().getIdentifier(Lang+"_message_toast", "string", getPackageName()));
                Toast.makeText(MainActivity.this, toast5, Toast.LENGTH_SHORT).show();
                break;

            case R.id.nav_recommend_timbre:
                shareTimbre();
                break;
        }
    }

    /**
     * Confirmation dialog at 60% of the screen width and 35% of its height. Confirming cancels
     * notifications, stops the service, signs out of Firebase and the Google and Facebook clients,
     * opens login and ends the process.
     */
    private void LogoutDialogShow(){

        //region Custom Dialog//
        // Create a new layout
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.activity_main_logout_dialog, null);

        TextView title = dialogView.findViewById(R.id.main_ac_logout_dialog_title);
        TextView message = dialogView.findViewById(R.id.main_ac_logout_dialog_message);

        TextView positive = dialogView.findViewById(R.id.main_ac_logout_dialog_positive);
        TextView cancel = dialogView.findViewById(R.id.main_ac_logout_dialog_cancel);

        String Txt1 = this.getResources().getString(this.getResources().getIdentifier(Lang+"_main_ac_logout_dialog_title", "string", this.getPackageName()));
        title.setText(Txt1);

        String Txt2 = this.getResources().getString(this.getResources().getIdentifier(Lang+"_main_ac_logout_dialog_message", "string", this.getPackageName()));
        message.setText(Txt2);

        String Txt3 = this.getResources().getString(this.getResources().getIdentifier(Lang+"_main_ac_logout_dialog_positive", "string", this.getPackageName()));
        positive.setText(Txt3);

        String Txt4 = this.getResources().getString(this.getResources().getIdentifier(Lang+"_main_ac_logout_dialog_cancel", "string", this.getPackageName()));
        cancel.setText(Txt4);

        // Create the AlertDialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alert = builder.create();

        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();

        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.6);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.35);
        alert.getWindow().setLayout(width, height);
        //endregion

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();

                NotificationManager notificationManager = (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.cancelAll();

                Intent stopIntent = new Intent(MainActivity.this, SettingsNotificationsService.class);
                stopIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                stopService(stopIntent);

                mAuth.signOut();
                //Google Sign Out
                GoogleSignIn.getClient(getApplicationContext(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
                //Facebook Sign Out
                LoginManager.getInstance().logOut();
                SendUserToLoginActivity();
                System.exit(0);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

    }

    /**
     * Shares a Lang subject and message with the app's store page address appended, through the
     * system chooser titled with the Lang title.
     */
    private void shareTimbre() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String Txt1 = this.getResources().getString(this.getResources().getIdentifier(Lang+"_recommend_timbre_subject", "string", this.getPackageName()));
        String Txt2 = this.getResources().getString(this.getResources().getIdentifier(Lang+"_recommend_timbre_message", "string", this.getPackageName()));
        String Txt3 = this.getResources().getString(this.getResources().getIdentifier(Lang+"_recommend_timbre_title", "string", this.getPackageName()));

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, Txt1);
        shareIntent.putExtra(Intent.EXTRA_TEXT, Txt2 + "\nhttps://play.google.com/store/apps/details?id=com.dralara.android");
        startActivity(Intent.createChooser(shareIntent, Txt3));
    }

    private void SendUserToPrePostActivity(){
        Intent loginIntent = new Intent(MainActivity.this, PrePostActivity.class);
        startActivity(loginIntent);

    }

    private void SendUserToSetupActivity() {
        Intent setupIntent = new Intent(MainActivity.this, SetupActivity.class);
        setupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setupIntent);
        finish();
    }

    /**
     * CLEAR_TASK with NEW_TASK leaves login as the only activity in its task; finish ends this
     * one.
     */
    private void SendUserToLoginActivity(){
        Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Messages and followers both open MyTimbreActivity, which picks its tab from the
     * setCurrentItem extra.
     */
    private void SendUserToMessageActivity(){
        Intent settingsIntent = new Intent(MainActivity.this, MyTimbreActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        settingsIntent.putExtra("setCurrentItem", 4);//4 Message
        startActivity(settingsIntent);
    }

    private void SendUserToSettingsActivity(){
        Intent settingsIntent = new Intent(MainActivity.this , SettingsActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(settingsIntent);
    }

    private void SendUserToFollowersFragment(){
        Intent settingsIntent = new Intent(MainActivity.this, MyTimbreActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        settingsIntent.putExtra("setCurrentItem", 3);
        startActivity(settingsIntent);
    }

    private void SendUserToFindFriendsActivity(){
        Intent findfriendsIntent = new Intent(MainActivity.this , FindFriendActivity.class);
        findfriendsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(findfriendsIntent);
    }

    private void SendUserToProfileActivity(){
        Intent profileIntent = new Intent(MainActivity.this , ProfileActivity.class);
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(profileIntent);
    }

    private void SendUserToMyTimbreActivity(){
        Intent mytimbreIntent = new Intent(MainActivity.this , MyTimbreActivity.class);
        mytimbreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mytimbreIntent.putExtra("setCurrentItem", 0);//0 My Account
        startActivity(mytimbreIntent);
    }

    /**
     * Reads the comment, following and message settings one after another. If any of the three is
     * missing, the service is not started.
     */
    private void startNotifService(){

        //start the service only if no notification setting is off
        UsersSettingsRef.child(currentUserId).child("notification").child("comment")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()){

                    String post_comment = dataSnapshot.getValue().toString();

                    UsersSettingsRef.child(currentUserId).child("notification").child("following")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists()){

                                String post_following = dataSnapshot.getValue().toString();

                                UsersSettingsRef.child(currentUserId).child("notification").child("message")
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                if (dataSnapshot.exists()){

                                                    String post_message = dataSnapshot.getValue().toString();

                                                    Intent startIntent = new Intent(MainActivity.this, SettingsNotificationsService.class);

                                                    // It runs unless all three are OFF, as SettingsNotificationsActivity decides.
                                                    if (!(post_comment.equals("OFF") && post_following.equals("OFF") && post_message.equals("OFF"))) {

                                                        startService(startIntent);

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
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }

    /**
     * Compares class names of running services; on newer Android versions getRunningServices
     * reports only this app's own services, which covers the service checked here.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the view is shown and its visible rectangle overlaps the screen; intersect also
     * shrinks actualPosition, which is then discarded.
     */
    public static boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, getScreenWidth(), getScreenHeight());
        return actualPosition.intersect(screen);
    }

    /**
     * Uses the system resources' metrics, which need no Context and so can be read from a static
     * method.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Current UTC time as HH:mm:ss; Locale.ENGLISH keeps the digits ASCII whatever the device
     * locale.
     */
    public static String getUTCTimeOnly (){

        SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

        currentTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date currentDate = new Date();

        return currentTime.format(currentDate) ;

    }

    /**
     * Current UTC date as yyyy-MM-dd; DisplayTopIndexedPosts stores it, and
     * topPostDurationCalculator joins it with the time.
     */
    public static String getUTCDateOnly (){

        SimpleDateFormat currentDate1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        currentDate1.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date currentDate2 = new Date();

        return currentDate1.format(currentDate2) ;

    }

    /**
     * Like getUTCDateOnly, with the month as a three-letter English abbreviation.
     */
    public static String getUTCDateOnlyMMM (){

        SimpleDateFormat currentDate1 = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);

        currentDate1.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date currentDate2 = new Date();

        return currentDate1.format(currentDate2) ;

    }

    /**
     * Current UTC time as 14 digits, yyyyMMddHHmmss; as a key, string order matches time order, so
     * limitToLast on keys finds the latest favourites.
     */
    public static String getUTCDate (){

        SimpleDateFormat currentDate1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

        currentDate1.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date currentDate2 = new Date();

        return currentDate1.format(currentDate2) ;

    }

    /**
     * Runs one ping (-c 1) with a two-second deadline (-w 2) and treats exit code 0 as online. It
     * blocks the calling thread until ping exits. Any exception, including an interrupt while
     * waiting, reports offline.
     */
    public Boolean isOnline() {
        Process p1 = null;
        try {
            p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 -w 2 www.google.com");

            int returnVal = p1.waitFor();

            boolean reachable = (returnVal==0);
            return reachable;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // destroy also closes the process's streams.
            if (p1 != null) p1.destroy();
        }

    }

    /**
     * Sets order to the current UTC timestamp, the key the next favourites write uses.
     */
    private void DTO(){
        order = getUTCDate() ;
    }

    private void CrashReporting(){

        FirebaseCrashlytics.getInstance().log("Here comes the exception!");

        // This will capture the custom exception.
        FirebaseCrashlytics.getInstance().recordException(new Throwable());

        // This will set the user identifier to the current Firebase Auth User ID and can filter the crash logs.
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);

    }

    /**
     * Installs the Play Integrity provider on the default App Check instance; it is called on
     * create and again on each pull-to-refresh.
     */
    private void initializeAppCheck() {

        FirebaseApp.initializeApp(this) ;

        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();

        firebaseAppCheck.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());

    }

    /**
     * The empty body makes Back do nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void RefreshAdsLists() {

    }

}
