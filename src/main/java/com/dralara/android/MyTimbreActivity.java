/*
 * Hosts a five-page tab screen for the signed-in user (index history, comments, following,
 * followers, messages) under a bottom navigation bar. onCreate falls back to English if the device
 * language has no string resource, reads the Firebase user id and two notification references, and
 * reads the starting page from the launching intent before building the pager, which depends on
 * that value. The shared string setCurrentItem tracks the selected page. Selecting page 2, 3 or 4
 * starts a database cleanup that deletes this user's notification records, and each deletion first
 * rechecks setCurrentItem. The listeners for pages 3 and 4 stay attached until they are replaced
 * or until onDestroy.
 */
package com.dralara.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import java.util.ArrayList;

public class MyTimbreActivity extends AppCompatActivity {

    private static final String TAG = "MyTimbreActivity";
    private BottomNavigationView bottomNavigationView;
    /**
     * Index of the bottom menu item that setupBottomNavigationView marks as checked for this
     * screen.
     */
    private static final int ACTIVITY_NUM = 0; //for Menu Navigation
    /**
     * Filled in setupViewPager with the five page fragments, in the same order as the tabs.
     */
    private ArrayList<Fragment> arrayList = new ArrayList<>();
    private final Context mcontext = MyTimbreActivity.this;

    /**
     * Index of the selected page as a string, "0" to "4". It starts from the intent extra and is
     * updated in onPageSelected. The database callbacks read it when they run, so deletions happen
     * only while their page is still selected.
     */
    private String setCurrentItem = "0";
    ViewPager2 myViewPager2;
    ViewPagerFragmentAdapterForMyTimbreActivity myAdapter;

    //Firebase references
    private FirebaseAuth mAuth;

    private DatabaseReference NotificationFollowingRef, NotificationMessageRef;

    /**
     * Each query is kept together with its listener so that exact listener can be detached before
     * a new one is added, and again in onDestroy.
     */
    private Query requestedQuery, unseenQuery;
    private ValueEventListener requestedListener, unseenListener;

    private String currentUserId;



    /**
     * Device language code, used as the prefix for the tab title resource names, for example "en"
     * + "_comments_title". onCreate replaces it with "en" if no usable resource exists.
     */
    private String Lang = LocateUtils.getDeviceLanguage(); // For Localization



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_timbre);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // If no string resource is named exactly after the language code, or its text is
        // empty, titles fall back to the "en_" resources.
        int resID = getResources().getIdentifier(Lang, "string", getPackageName());
        // getIdentifier returns 0 when there is no resource with that name. For example, a device
        // language "xx" with no string resource named "xx" gives Lang = "en", so the titles come
        // from "en_index_history_title" and so on.
        if (resID == 0 || TextUtils.isEmpty(getResources().getString(resID))) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser returns null when nobody is signed in, and this line would then throw, so
        // the screen must only be opened after sign-in.
        currentUserId = mAuth.getCurrentUser().getUid();

        NotificationFollowingRef = FirebaseDatabase.getInstance().getReference().child("NotificationFollowing");

        NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");


        // The launching intent must carry a "setCurrentItem" extra; a missing extra would throw
        // here. Any value is turned into a string, so an int 3 becomes "3". A value outside "0" to
        // "4" selects no page in setupViewPager. This line has to run before setupViewPager.
        setCurrentItem = getIntent().getExtras().get("setCurrentItem").toString();

        setupBottomNavigationView();
        setupViewPager();

        myViewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Keeps setCurrentItem in step with the visible page so that cleanup callbacks
                // already in flight can tell whether their page is still selected. The cleanup for
                // pages 2 to 4 runs again each time one of those pages is selected.
                if (position == 0) {
                    setCurrentItem = "0";
                }

                if (position == 1) {
                    setCurrentItem = "1";
                }

                if (position == 2) {
                    setCurrentItem = "2";
                    MoreTasksToDoForTwo();
                }

                if (position == 3) {
                    setCurrentItem = "3";
                    MoreTasksToDoForThree();
                }

                if (position == 4) {
                    setCurrentItem = "4";
                    MoreTasksToDoForFour();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });


    }



    /**
     * Menu Navigation
     */

    private void setupBottomNavigationView() {
        bottomNavigationView = findViewById(R.id.bottomNavViewBar);
        BottomNavigationViewHelper.setupBottomNavigationView(bottomNavigationView);
        BottomNavigationViewHelper.enableNavigation(mcontext, bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        MenuItem menuItem = menu.getItem(ACTIVITY_NUM);
        // Highlights this screen's entry in the shared bottom navigation bar.
        menuItem.setChecked(true);
    }


    /**
     * ViewPager2
     */

    private void setupViewPager() {
        myViewPager2 = findViewById(R.id.container_my_timbre);


        //Important Instance of Fragment
        arrayList.add(new MyTimbreIndexHistoryFragment());
        arrayList.add(new MyTimbreCommentsFragment());
        arrayList.add(new MyTimbreFollowingFragment());
        arrayList.add(new MyTimbreFollowersFragment());
        arrayList.add(new MyTimbreMessagesFragment());

        myAdapter = new ViewPagerFragmentAdapterForMyTimbreActivity(getSupportFragmentManager(), getLifecycle());


        myViewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);


        /**
         * SetupAdapter with setUserInputEnabled
         */

        myViewPager2.setAdapter(myAdapter);

        // Adds a 1500-pixel gap between pages while they move, which only shows during
        // programmatic page changes because swiping is off.
        myViewPager2.setPageTransformer(new MarginPageTransformer(1500));

        //swiping is disabled; pages change only through the tabs or setCurrentItem
        myViewPager2.setUserInputEnabled(false);


        /**
         * Important Creating Tabs
         */

        TabLayout tabLayout = findViewById(R.id.tabs_my_timbre);

        // Creates one tab per adapter page with placeholder text "OBJECT 1" to "OBJECT 5". The
        // localized titles set below replace it, and getTabAt(0) to getTabAt(4) rely on the
        // adapter having five pages.
        new TabLayoutMediator(tabLayout, myViewPager2, (tab, position) -> tab.setText("OBJECT " + (position + 1)

        )).attach();

        //Localization of TabLayout use their corresponding Strings Resources
        String indexHistoryTitle = getResources().getString(getResources().getIdentifier(Lang + "_index_history_title", "string", getPackageName()));
        String commentsTitle = getResources().getString(getResources().getIdentifier(Lang + "_comments_title", "string", getPackageName()));
        String followingsTitle = getResources().getString(getResources().getIdentifier(Lang + "_followings_title", "string", getPackageName()));
        String followersTitle = getResources().getString(getResources().getIdentifier(Lang + "_followers_title", "string", getPackageName()));
        String messagesTitle = getResources().getString(getResources().getIdentifier(Lang + "_messages_title", "string", getPackageName()));


        tabLayout.getTabAt(0).setText(indexHistoryTitle);
        tabLayout.getTabAt(1).setText(commentsTitle);
        tabLayout.getTabAt(2).setText(followingsTitle);
        tabLayout.getTabAt(3).setText(followersTitle);
        tabLayout.getTabAt(4).setText(messagesTitle);


        if (setCurrentItem.equals("0")) {
            myViewPager2.setSelected(true);
            myViewPager2.setCurrentItem(0, true);
        }

        if (setCurrentItem.equals("1")) {
            myViewPager2.setSelected(true);
            myViewPager2.setCurrentItem(1, true);
        }


        // Important Setting the Tasks To Do list when you click the target page
        if (setCurrentItem.equals("2")) {
            myViewPager2.setSelected(true);
            myViewPager2.setCurrentItem(2, true);
            MoreTasksToDoForTwo();
        }

        if (setCurrentItem.equals("3")) {
            myViewPager2.setSelected(true);
            myViewPager2.setCurrentItem(3, true);
            MoreTasksToDoForThree();
        }

        if (setCurrentItem.equals("4")) {
            myViewPager2.setSelected(true);
            myViewPager2.setCurrentItem(4, true);
            MoreTasksToDoForFour();
        }
    }

    private void MoreTasksToDoForTwo() {
        // A one-time read of the "Accepted" records whose senderUID is the current user, deleting
        // each one. Records added later are deleted only when page 2 is selected again.
        NotificationFollowingRef.child("Accepted").orderByChild("senderUID").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot messageSnapShot : snapshot.getChildren()) {
                    // Checked per record when the data arrives. If the user has already left page
                    // 2, nothing is removed.
                    if (setCurrentItem.equals("2")) {
                        messageSnapShot.getRef().removeValue();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    private void MoreTasksToDoForThree() {
        // Detaches the previous listener so that selecting page 3 repeatedly does not stack
        // several active listeners.
        if (requestedListener != null) {
            requestedQuery.removeEventListener(requestedListener);
        }
        requestedQuery = NotificationFollowingRef.child("Requested").orderByChild("receiverUID").equalTo(currentUserId);
        // This listener stays attached, so while page 3 is selected, each "Requested" record for
        // this receiver is deleted as it appears. On other pages the callback still fires but
        // deletes nothing.
        requestedListener = requestedQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot messageSnapShot : snapshot.getChildren()) {
                    if (setCurrentItem.equals("3")) {
                        messageSnapShot.getRef().removeValue();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    private void MoreTasksToDoForFour() {
        if (unseenListener != null) {
            unseenQuery.removeEventListener(unseenListener);
        }
        // Reads every child under this user's message notification node. For each child, only its
        // "UnseenMessageList" sub-node is removed, and the rest of the child is kept.
        unseenQuery = NotificationMessageRef.child(currentUserId).orderByChild("UnseenMessageList");
        unseenListener = unseenQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot messageSnapShot : snapshot.getChildren()) {
                    if (setCurrentItem.equals("4")) {
                        messageSnapShot.getRef().child("UnseenMessageList").removeValue();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Writes a log line, records a new Throwable whose stack trace points at this method, and then
     * attaches the current user id to Crashlytics.
     */
    private void CrashReporting () {
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable exception = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(exception);
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }




    @Override
    protected void onStart() {
        overridePendingTransition(0, 0); //no transition animation
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Both persistent listeners are detached and set to null so their callbacks stop deleting
        // records once the activity is gone.
        if (requestedListener != null) {
            requestedQuery.removeEventListener(requestedListener);
            requestedListener = null;
        }
        if (unseenListener != null) {
            unseenQuery.removeEventListener(unseenListener);
            unseenListener = null;
        }
        super.onDestroy();
    }

}
