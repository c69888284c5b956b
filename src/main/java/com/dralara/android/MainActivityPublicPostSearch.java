/*
 * Runs a two-tab search screen over public posts: the account tab keeps one post per user name,
 * and the keyword tab keeps one post per user-name-and-keyword pair. At startup, on each tab tap
 * and on each non-empty text change, the signed-in user's reported account ids are loaded first,
 * then every post is read once, posts by reported owners and repeated search ids are dropped, and
 * the reversed list is attached to the current tab's adapter. Every text change also schedules
 * that adapter's filter 100 ms later, which is skipped if the list is scrolling at that moment.
 * searchTask, searchIDList, myReportedUIDList and shouldShowFilteredResults are shared by the
 * listeners, observers and loaders. Picking a result writes its search id under a UTC timestamp in
 * the user's PostsMore_MyFavorite node and opens the post once that write succeeds, while the
 * keyword button hands the trimmed query back to MainActivity.
 */
package com.dralara.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements both adapter listener interfaces, so this activity receives account-row picks and
 * keyword-row picks through two onItemSelected overloads.
 */
public class MainActivityPublicPostSearch extends AppCompatActivity implements MainActivityPublicPostAccountsSearchAdapter.MainActivityPublicPostAccountsSearchAdapterListener, MainActivityPublicPostKeywordSearchAdapter.MainActivityPublicPostKeywordSearchAdapterListener {

    private SearchView searchInput;
    private RecyclerView recyclerViewSearch;
    private TextView searchAccountTxt1, searchAccountTxt2, searchKeywordTxt1, searchKeywordTxt2, SearchFailNotice;
    private ImageView backBtn, progressBar2;
    /**
     * Holds either "account" or "keyword". It starts as "account", which is why onCreate installs
     * the account listener at startup, and the observers read it to decide whether the no-result
     * notice belongs to the visible tab.
     */
    private String searchTask = "account";
    private String currentUserId;
    /**
     * Roots of the database nodes this screen reads and writes; the report root is already
     * narrowed to ReportsBlocks/Accounts.
     */
    private DatabaseReference UsersRef, PostsRef, PostsMoreMyFavoriteRef, ReportBlockAccountsRef;
    private FirebaseAuth mAuth;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar progressBar1;
    private MainActivityPublicPostAccountsSearchAdapter findAccountAdapter;
    private MainActivityPublicPostKeywordSearchAdapter findKeywordAdapter;
    private Button navigateAllKeywordsBtn;
    /**
     * Trimmed keyword-tab query, refreshed on every change and submit. The keyword observer reads
     * it to decide on the all-keywords button, and it is sent to MainActivity as the "hashtagSt"
     * extra.
     */
    private String hashtagSt;
    /**
     * Both lists are rebuilt on every posts reply by either loader, then passed whole to the
     * matching adapter.
     */
    List<FindAccounts> newAccountsList0;
    List<FindKeywords> newKeywordsList0;
    /**
     * Search ids already accepted; a post whose id is already here is skipped. The list is
     * replaced with an empty one only on tab taps and at startup, so ids accepted by one reply
     * stay in it for later replies.
     */
    List<String> searchIDList = new ArrayList<>();
    /**
     * Uids found under the user's report node. Each load appends every key again, so a uid can
     * appear more than once, which contains() handles the same way.
     */
    List<String> myReportedUIDList = new ArrayList<>();
    /**
     * Timestamp key for the next favourites write, set by DTO just before each write.
     */
    private String order;
    /**
     * originSize takes the size of the list last handed to an adapter.
     */
    int lastSize, originSize;
    boolean isLoading = false;
    /**
     * True while the result list is idle. The scroll listener sets it false during drags and
     * flings, and the delayed filter runnables read it when they run, not when they are posted.
     */
    boolean shouldShowFilteredResults = true;
    /**
     * Language code used as the prefix for every runtime string lookup, such as Lang +
     * "_accounts_txt1"; onCreate may replace it with "en".
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_public_post_search);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // fall back to English when the device language has no string resources
        if (getResources().getIdentifier(Lang, "string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getPackageName())))){
            // getIdentifier returns 0 when no string resource is named exactly by the code, and a
            // resource that exists but is empty counts the same. Either way every later lookup
            // uses the "en_" names.
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Assumes a signed-in user, since getCurrentUser() returns null otherwise. The uid keys
        // both the report node and the favourites node.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsMoreMyFavoriteRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_MyFavorite");
        ReportBlockAccountsRef = FirebaseDatabase.getInstance().getReference().child("ReportsBlocks").child("Accounts");
        searchInput = findViewById(R.id.Search_public_post_input);
        searchAccountTxt1 = findViewById(R.id.accounts_txt1);
        searchAccountTxt2 = findViewById(R.id.accounts_txt2);
        searchKeywordTxt1 = findViewById(R.id.keywords_txt1);
        searchKeywordTxt2 = findViewById(R.id.keywords_txt2);
        backBtn = findViewById(R.id.backArrow_public_post_search);
        SearchFailNotice = findViewById(R.id.no_result_found1_public_post);
        navigateAllKeywordsBtn = findViewById(R.id.navigate_all_keywords_btn);

        //assign strings at runtime
        searchInput.setQueryHint((getResources().getString(getResources().getIdentifier(Lang + "_Search_public_post_input", "string", getPackageName()))));
        // Each lookup joins the language prefix and a resource suffix, so every suffix used here
        // must exist for "en" and for each supported code, or getString throws
        // Resources.NotFoundException for id 0.
        searchAccountTxt1.setText((getResources().getString(getResources().getIdentifier(Lang + "_accounts_txt1", "string", getPackageName()))));
        searchKeywordTxt1.setText((getResources().getString(getResources().getIdentifier(Lang + "_keywords_txt1", "string", getPackageName()))));
        SearchFailNotice.setText((getResources().getString(getResources().getIdentifier(Lang + "_no_result_found1_public_post", "string", getPackageName()))));
        navigateAllKeywordsBtn.setText((getResources().getString(getResources().getIdentifier(Lang + "_navigate_all_keywords_btn_txt", "string", getPackageName()))));


        // progressBar2 is an ImageView, yet both indicators are shown and hidden together and both
        // are passed to each adapter.
        progressBar1 = findViewById(R.id.search_progress_bar1_public_post);
        progressBar2 = findViewById(R.id.search_progress_bar2_public_post);
        recyclerViewSearch = findViewById(R.id.search_result_list_public_post);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewSearch.setLayoutManager(linearLayoutManager);
        // Started empty so the list exists before the first posts reply replaces it.
        newAccountsList0 = new ArrayList<>();


        //Disable filtering while the result list is scrolling
        recyclerViewSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // SCROLL_STATE_IDLE re-enables filtering. DRAGGING and SETTLING both fall into the
                // else branch, so a fling keeps filtering off until the list fully stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    // if touch events ended, we should enable the filtering
                    if (!shouldShowFilteredResults) {
                        shouldShowFilteredResults = true;
                    }
                } else {
                    // if scrolling started, we should disable filtering to avoid collision
                    if (shouldShowFilteredResults) {
                        shouldShowFilteredResults = false;
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });




        //switch between account and keyword search
        searchAccountTxt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the account tab resets the scroll flag, restyles the tabs, clears the
                // query without submitting it and rebuilds the account search state before a fresh
                // listener is installed.
                searchTask = "account";
                SearchFailNotice.setVisibility(View.GONE);
                shouldShowFilteredResults = true; //scrolling-filtering antiCrash reset
                setAccountSearchToolbar();
                searchInput.setQuery("", false);




                if (searchTask.equals("account")){
                    // A fresh id list lets the reload accept every user name again.
                    // MyReportBlockPosts then reloads reports and posts, so the account list is
                    // attached and filled even before any text is typed.
                    searchIDList = new ArrayList<>();
                    MyReportBlockPosts();


                    // The load started above replies later on the main thread, so it attaches and
                    // fills this new adapter rather than the one from an earlier tap.
                    findAccountAdapter = new MainActivityPublicPostAccountsSearchAdapter(MainActivityPublicPostSearch.this, progressBar1, progressBar2, MainActivityPublicPostSearch.this);


                    //search behavior
                    searchInput.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String text) {
                            // Submitting only schedules the filter; returning false leaves
                            // SearchView to run its default submit handling.
                            scrollingFilteringAntiCrashMethods_AccountAdapter(text);

                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String text) {

                            // Each non-empty change reloads reports and posts from the database.
                            // An empty query skips the reload and only schedules the filter.
                            if (!text.isEmpty()){
                                progressBar1.setVisibility((View.VISIBLE));
                                progressBar2.setVisibility((View.VISIBLE));
                                MyReportBlockPosts();
                            }

                            findAccountAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                                @Override
                                public void onChanged() {
                                    super.onChanged();
                                    checkEmpty();
                                }

                                @Override
                                public void onItemRangeInserted(int positionStart, int itemCount) {
                                    super.onItemRangeInserted(positionStart, itemCount);
                                    checkEmpty();
                                }

                                @Override
                                public void onItemRangeRemoved(int positionStart, int itemCount) {
                                    super.onItemRangeRemoved(positionStart, itemCount);
                                    checkEmpty();
                                }

                                // linearLayoutManager.getItemCount() counts the adapter attached
                                // to recyclerViewSearch, so a count of 0 after a notification
                                // means no rows. The notice appears only while the account tab is
                                // chosen, and the indicators are hidden after any notification.
                                void checkEmpty(){
                                    if (linearLayoutManager.getItemCount() > 0){
                                        SearchFailNotice.setVisibility(View.GONE);
                                    } else {
                                        if (searchTask.equals("account")){
                                            SearchFailNotice.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    progressBar1.setVisibility((View.GONE));
                                    progressBar2.setVisibility((View.GONE));
                                }
                            }); //end of this

                            // Checked here and again in the delayed runnable, so a change typed
                            // during a scroll schedules nothing.
                            if (shouldShowFilteredResults) {
                                scrollingFilteringAntiCrashMethods_AccountAdapter(text);
                            }




                            // true marks the change as handled by this listener.
                            return true;
                        }
                    });

                }

            }
        });

        searchKeywordTxt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the account tab, using the keyword adapter, MyReportBlockPosts2 and the
                // keyword toolbar.
                searchTask = "keyword";
                SearchFailNotice.setVisibility(View.GONE);
                shouldShowFilteredResults = true; //scrolling-filtering antiCrash reset
                setKeywordSearchToolbar();
                searchInput.setQuery("", false);

                if (searchTask.equals("keyword")){
                    searchIDList = new ArrayList<>();
                    MyReportBlockPosts2();


                    findKeywordAdapter = new MainActivityPublicPostKeywordSearchAdapter(MainActivityPublicPostSearch.this, progressBar1, progressBar2, MainActivityPublicPostSearch.this);

                    //search behavior
                    searchInput.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextSubmit(String text) {
                            // The trimmed copy is kept for the navigation button, while the
                            // untrimmed text goes to the filter.
                            hashtagSt = text.trim();

                            scrollingFilteringAntiCrashMethods_KeywordAdapter(text);

                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String text) {
                            hashtagSt = text.trim();

                            // With empty text the all-keywords button is hidden at once, without
                            // waiting for an adapter notification.
                            if (text.isEmpty()){
                                navigateAllKeywordsBtn.setVisibility(View.GONE);
                            } else {
                                progressBar1.setVisibility((View.VISIBLE));
                                progressBar2.setVisibility((View.VISIBLE));
                                MyReportBlockPosts2();
                            }

                            findKeywordAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                                @Override
                                public void onChanged() {
                                    super.onChanged();
                                    checkEmpty();
                                }

                                @Override
                                public void onItemRangeInserted(int positionStart, int itemCount) {
                                    super.onItemRangeInserted(positionStart, itemCount);
                                    checkEmpty();
                                }

                                @Override
                                public void onItemRangeRemoved(int positionStart, int itemCount) {
                                    super.onItemRangeRemoved(positionStart, itemCount);
                                    checkEmpty();
                                }

                                void checkEmpty(){
                                    if (linearLayoutManager.getItemCount() > 0){
                                        SearchFailNotice.setVisibility(View.GONE);
                                    } else {
                                        if (searchTask.equals("keyword")){
                                            SearchFailNotice.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // The button shows only for a non-blank trimmed query with at
                                    // least one row. For example, a query of two spaces trims to
                                    // "" and hides it even if rows remain.
                                    if (hashtagSt.length() > 0 && linearLayoutManager.getItemCount() > 0){
                                        navigateAllKeywordsBtn.setVisibility(View.VISIBLE);
                                    } else {
                                        navigateAllKeywordsBtn.setVisibility(View.GONE);
                                    }

                                    progressBar1.setVisibility((View.GONE));
                                    progressBar2.setVisibility((View.GONE));
                                }
                            }); //end of this

                            // No flag check here; the delayed runnable still drops the filter if a
                            // scroll is under way when it runs.
                            scrollingFilteringAntiCrashMethods_KeywordAdapter(text);



                            return true;
                        }
                    });

                }

            }
        });



        //initial search behavior
        if (searchTask.equals("account")){
            // Startup path: searchTask still holds its initial "account", so this branch runs and
            // gives the account tab the same setup as a tap on it, without the toolbar restyle.
            searchIDList = new ArrayList<>();
            MyReportBlockPosts();


            findAccountAdapter = new MainActivityPublicPostAccountsSearchAdapter(MainActivityPublicPostSearch.this, progressBar1, progressBar2, this);


            //search behavior
            searchInput.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String text) {
                    scrollingFilteringAntiCrashMethods_AccountAdapter(text);

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String text) {

                    if (!text.isEmpty()){
                        progressBar1.setVisibility((View.VISIBLE));
                        progressBar2.setVisibility((View.VISIBLE));
                        MyReportBlockPosts();
                    }


                    findAccountAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            checkEmpty();
                        }

                        @Override
                        public void onItemRangeInserted(int positionStart, int itemCount) {
                            super.onItemRangeInserted(positionStart, itemCount);
                            checkEmpty();
                        }

                        @Override
                        public void onItemRangeRemoved(int positionStart, int itemCount) {
                            super.onItemRangeRemoved(positionStart, itemCount);
                            checkEmpty();
                        }

                        void checkEmpty(){
                            if (linearLayoutManager.getItemCount() > 0){
                                SearchFailNotice.setVisibility(View.GONE);
                            } else {
                                if (searchTask.equals("account")){
                                    SearchFailNotice.setVisibility(View.VISIBLE);
                                }
                            }
                            progressBar1.setVisibility((View.GONE));
                            progressBar2.setVisibility((View.GONE));
                        }
                    }); //end of this

                    scrollingFilteringAntiCrashMethods_AccountAdapter(text);




                    return true;
                }
            });

        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the same way as the system back key.
                sendUserToMainActivity();
            }
        });

        navigateAllKeywordsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOnline runs a blocking ping before anything else happens, so the button waits
                // for ping to exit, bounded by its two-second deadline.
                if (!isOnline()){
                    // The offline message reuses the "_edit_profile_offline_toast" string.
                    String offline = getResources().getString(getResources().getIdentifier(Lang +"_edit_profile_offline_toast", "string", getPackageName()));
                    Toast.makeText(MainActivityPublicPostSearch.this,offline, Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard(MainActivityPublicPostSearch.this);
                    // Sends the trimmed keyword to MainActivity in the hashtagSt extra.
                    sendUserToMainActivityForKeywordSearch();
                }

            }
        });


    }

    /**
     * Posts the filter 100 ms later on the main looper. Each keystroke posts its own runnable and
     * none is cancelled, so every typed prefix is filtered in the order typed, and each run is
     * skipped if the list is scrolling at that moment.
     */
    private void scrollingFilteringAntiCrashMethods_AccountAdapter(String text) {
        final String query = text;

        // some delay so user can stop text while he definitely want
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shouldShowFilteredResults) {

                        // The adapter's own filter decides which rows remain; the observers
                        // registered above react to the notifications it sends.
                        findAccountAdapter.getFilter().filter(query);

                    }
                }
            }, 100);

    }

    /**
     * Same delayed, scroll-guarded filter as the account variant, run against the keyword adapter.
     */
    private void scrollingFilteringAntiCrashMethods_KeywordAdapter(String text) {
        final String query = text;

        // some delay so user can stop text while he definitely want
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldShowFilteredResults) {

                    findKeywordAdapter.getFilter().filter(query);

                }
            }
        }, 100);

    }

    /*********************************************Append found Accounts to RecyclerView Adapter START***************************************************/
    private void MyReportBlockPosts() {
        // Reads the current user's report node once. Its child keys are the reported uids and
        // their values are ignored. onCancelled only logs, so after a failed read the posts are
        // not loaded.
        ReportBlockAccountsRef.child(currentUserId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                //It performs the following:
                //	Retrieve Uid
                //	save in ArrayList

                //Then calls getAllAccounts()

                for (DataSnapshot item: dataSnapshot.getChildren()){
                    String UidReported = item.getKey();
                    myReportedUIDList.add(UidReported);
                }
                // Posts are loaded only after the report list is complete, so the owner check
                // below sees every reported uid.
                getAllAccounts();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(MyApplication.TAG, error.getMessage());
            }
        });

    }

    private void MyReportBlockPosts2() {
        // Same read as MyReportBlockPosts, but it continues with the keyword load.
        ReportBlockAccountsRef.child(currentUserId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                //It performs the following:
                //	Retrieve Uid
                //	save in ArrayList

                //Then calls getAllKeywords()

                for (DataSnapshot item: dataSnapshot.getChildren()){
                    String UidReported = item.getKey();
                    myReportedUIDList.add(UidReported);
                }
                getAllKeywords();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(MyApplication.TAG, error.getMessage());
            }
        });

    }

    private void getAllAccounts(){
        // Reads the whole Posts node once, ordered by key.
        Query temp0 = PostsRef.orderByKey();

        temp0.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Both lists are replaced, not cleared, so an adapter that still holds the old list
                // is not changed by the loop below. They are replaced on each reply, so two
                // requests in flight don't fill and hand over the same list twice.
                newAccountsList0 = new ArrayList<>(); //reset list to avoid account retainment
                newKeywordsList0 = new ArrayList<>(); //reset list to avoid keyword retainment
                // With no posts nothing is attached or filled, so no adapter notification arrives
                // for this reply.
                if (snapshot.hasChildren()){
                    for (DataSnapshot ds: snapshot.getChildren()){
                        //Search behavior
                        String searchID = ds.child("usrname").getValue().toString();
                        String uid = ds.child("uid").getValue().toString();

                        if (!searchIDList.contains(searchID) && !myReportedUIDList.contains(uid)){
                            searchIDList.add(searchID);
                            newAccountsList0.add(ds.getValue(FindAccounts.class));

                        }
                    }
                    // Worked example: posts p1 (ana), p2 (ben) and p3 (ana) in key order keep p1
                    // and p2, and reversing gives [p2, p1], so later keys come first.
                    Collections.reverse(newAccountsList0);
                    originSize = newAccountsList0.size();
                    // Attaching the adapter before addAll1 means the list and linearLayoutManager
                    // count this adapter when its notifications fire.
                    recyclerViewSearch.setAdapter(findAccountAdapter);
                    FetchAccounts();

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    private void FetchAccounts(){
        // Hands the whole rebuilt list to the adapter's addAll1.
        findAccountAdapter.addAll1(newAccountsList0);

    }

    private void getAllKeywords(){
        Query temp0 = PostsRef.orderByKey();

        temp0.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                newAccountsList0 = new ArrayList<>(); //reset list to avoid account retainment
                newKeywordsList0 = new ArrayList<>(); //reset list to avoid keyword retainment
                if (snapshot.hasChildren()){
                    for (DataSnapshot ds: snapshot.getChildren()){
                        //Search behavior
                        String searchID = ds.child("usrname").getValue().toString()+ ds.child("userpostkeyword").getValue().toString();
                        String uid = ds.child("uid").getValue().toString();

                        if (!searchIDList.contains(searchID) && !myReportedUIDList.contains(uid)){
                            searchIDList.add(searchID);
                            newKeywordsList0.add(ds.getValue(FindKeywords.class));

                        }
                    }
                    // Reversal puts later post keys first, as in the account list.
                    Collections.reverse(newKeywordsList0);
                    originSize = newKeywordsList0.size();
                    recyclerViewSearch.setAdapter(findKeywordAdapter);
                    FetchKeywords();

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    private void FetchKeywords(){
        findKeywordAdapter.addAll1(newKeywordsList0);

    }
    /*********************************************Append found Accounts to RecyclerView Adapter END***************************************************/

    private void setAccountSearchToolbar(){
        // Marks the account tab as chosen: green bold label, account hint, its second label shown
        // and the keyword one hidden.
        searchAccountTxt1.setTextColor(Color.parseColor("#2E7D32"));
        searchAccountTxt1.setTypeface(Typeface.DEFAULT_BOLD);

        searchKeywordTxt1.setTextColor(Color.parseColor("#989696"));
        searchKeywordTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        searchInput.setQueryHint((getResources().getString(getResources().getIdentifier(Lang +"_Search_public_post_input", "string", getPackageName()))));

        searchAccountTxt2.setVisibility(View.VISIBLE);
        searchKeywordTxt2.setVisibility(View.GONE);
        // Also sets searchTask, so calling this alone keeps the tab state in step with the
        // styling.
        searchTask = "account";
    }

    private void setKeywordSearchToolbar(){
        searchKeywordTxt1.setTextColor(Color.parseColor("#2E7D32"));
        searchKeywordTxt1.setTypeface(Typeface.DEFAULT_BOLD);

        searchAccountTxt1.setTextColor(Color.parseColor("#989696"));
        searchAccountTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // The keyword hint uses its own suffix, "_Search_public_post_input2".
        searchInput.setQueryHint((getResources().getString(getResources().getIdentifier(Lang +"_Search_public_post_input2", "string", getPackageName()))));

        searchKeywordTxt2.setVisibility(View.VISIBLE);
        searchAccountTxt2.setVisibility(View.GONE);
        searchTask = "keyword";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // overridePendingTransition(0, 0) here and in onStart turns off the transition animations
        // for this screen.
        overridePendingTransition(0, 0);
    }


    @Override
    public void onBackPressed() {

        // Starts MainActivity as a new task root and finishes this activity before the default
        // back handling runs.
        sendUserToMainActivity();
        super.onBackPressed();
    }


    private void sendUserToMainActivity() {

        Intent mainIntent = new Intent(MainActivityPublicPostSearch.this, MainActivity.class);
        // setFlags runs first and addFlags adds to it, so all four flags apply. NEW_TASK with
        // CLEAR_TASK clears the task, and MainActivity becomes its root.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    private void sendUserToMainActivityForKeywordSearch() {

        Intent mainIntent = new Intent(MainActivityPublicPostSearch.this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same launch as sendUserToMainActivity, plus the trimmed keyword under "hashtagSt".
        mainIntent.putExtra("hashtagSt", hashtagSt);
        startActivity(mainIntent);
        finish();
    }


    /*********search interface START************/
    @Override
    public void onItemSelected(final FindAccounts findAccounts) {
        hideKeyboard(MainActivityPublicPostSearch.this);
        // setQuery with false shows the picked full name without submitting it.
        searchInput.setQuery(findAccounts.getFullname(), false);
        // DTO sets order to the current UTC timestamp, which becomes the child key of this
        // favourites write.
        DTO();
        // Writes PostsMore_MyFavorite/<uid>/<timestamp> = search id. Two picks in the same second
        // share a key, and the later value replaces the earlier one.
        PostsMoreMyFavoriteRef.child(currentUserId).child(order).setValue(findAccounts.getSearchID()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Navigation happens only when the write succeeds. On failure the user stays on
                // this screen and sees no message.
                if (task.isSuccessful()){
                    DoRestTasksForAccounts();
                }
            }

            private void DoRestTasksForAccounts() {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivityPublicPostSearch.this).edit();
                editor.putString("key",findAccounts.getPostkey());
                // commit() writes synchronously, so the "key" preference already holds the post
                // key when ClickPostActivity starts.
                editor.commit();


                Intent clickPostIntent = new Intent(MainActivityPublicPostSearch.this, ClickPostActivity.class);
                clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                clickPostIntent.putExtra("PostKey", findAccounts.getPostkey());
                clickPostIntent.putExtra("UID", findAccounts.getUid());
                // ClickPostActivity gets the post key and owner uid as the "PostKey" and "UID"
                // extras; this activity is not finished.
                startActivity(clickPostIntent);
            }
        });

    }

    @Override
    public void onItemSelected(final FindKeywords findKeywords) {
        hideKeyboard(MainActivityPublicPostSearch.this);
        // Shows the picked keyword in the search box without submitting it.
        searchInput.setQuery(findKeywords.getUserpostkeyword(), false);
        DTO();
        PostsMoreMyFavoriteRef.child(currentUserId).child(order).setValue(findKeywords.getSearchID()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    DoRestTasksForKeywords();
                }
            }

            // Same steps as the account pick, using the keyword row's post key and uid.
            private void DoRestTasksForKeywords() {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivityPublicPostSearch.this).edit();
                editor.putString("key",findKeywords.getPostkey());
                editor.commit();


                Intent clickPostIntent = new Intent(MainActivityPublicPostSearch.this, ClickPostActivity.class);
                clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                clickPostIntent.putExtra("PostKey", findKeywords.getPostkey());
                clickPostIntent.putExtra("UID", findKeywords.getUid());
                startActivity(clickPostIntent);
            }
        });

    }

    /**
     * Refreshes order with a new timestamp; call it right before each favourites write.
     */
    private void DTO() {
        order = getUTCDate();
    }

    /**  Date in UTC start **/
    public static String getUTCDate()
    {
        // yyyyMMddHHmmss gives 14 digits that sort by time as plain strings, and Locale.ENGLISH
        // keeps ASCII digits whatever the device locale.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        // UTC keeps keys written from devices in different time zones comparable.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Date date = new Date();
        return dateFormat.format(date);
    }
    /**  Date in UTC end **/
    /*********search interfaces END************/


    /***Offline condition START****/
    public Boolean isOnline()
    {
        Process p1 = null;
        try
        {
            // ping sends one packet (-c 1) and stops after two seconds at most (-w 2). waitFor
            // blocks the calling thread until it exits.
            p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 -w 2 www.google.com");
            int returnVal = p1.waitFor();
            // Exit code 0 means a reply arrived. Any other code, or any exception such as a
            // missing ping binary or an interrupt, gives false.
            boolean reachable = (returnVal==0);
            return reachable;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // destroy also closes the process's streams.
            if (p1 != null) p1.destroy();
        }
    }
    /***Offline condition END****/

    /***Close keyboard START****/
    public static void hideKeyboard(Activity activity) {
        // InputMethodManager hides the soft keyboard for the window that the token names; flag 0
        // asks for no extra hide behaviour.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /***Close keyboard END****/



    /*****************Disable Activity transition animations START*********************/
    @Override
    protected void onStart() {
        // Called before super.onStart(), so the opening animation is suppressed.
        overridePendingTransition(0, 0);
        super.onStart();
    }
    /*****************Disable Activity transition animations END*********************/

    /**
     * Records a test exception in Firebase Crashlytics.
    **/
    private void CrashReporting() {
        // Logs a breadcrumb, records a new Throwable as a non-fatal report and then sets the
        // Crashlytics user id to the current uid.
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");

        Throwable exception = new Throwable();

        FirebaseCrashlytics.getInstance().recordException(exception);
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }
}
