/*
 * Shows the comments and replies of one post as two tabbed pages in a ViewPager2, with swiping
 * turned off. A live listener on the node UpdateComments2/<uid> picks the page: page 1 (replies)
 * while the node exists, page 0 (comments) otherwise. When the user leaves by the back arrow or by
 * back press, UpdateCommentsOrder copies each number stored under UpdateComments/<uid> onto that
 * comment's commentscounter and clears the user's UpdateComments, UpdateComments0 and
 * UpdateComments2 nodes. A signed-in user and a post key extra are required before anything runs.
 * The two live listeners set up in setupViewPager2 are removed in onDestroy.
 */
package com.dralara.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import java.util.ArrayList;

public class CommentsActivityonMainPosts extends AppCompatActivity{
    private TextView mainComntTopTitle;
    private ImageView ArrowBack;
    private DatabaseReference ComntPostsMoreRef, ReplyPostsMoreRef,UsersRef, PostsRef;
    private DatabaseReference ComntPostsMoreRef1;
    private DatabaseReference ComntRepliesRef;
    private DatabaseReference PostsCommentMoreRef,UpdateCommentsRef, UpdateCommentsRef0,UpdateCommentsRef2;
    private FirebaseAuth mAuth;
    private ValueEventListener tabSelectListener, commentsCountListener;
    /**
     * Two callbacks in setupViewPager2 write this. The one-time reply reads add each comment's
     * reply count to it. The live comments listener replaces it with the number of comments every
     * time it fires.
     */
    int commentsNumber = 0;
    private String currentUserId, PostKey, primaryCommentKey;
    /**
     * Used as a prefix for resource names; the title, for example, is looked up as Lang +
     * "_main_comnt_top_title".
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    private ArrayList<Fragment> arrayList = new ArrayList<>();

    ViewPagerFragmentAdapterForCommentsActivity myAdapter;
    ViewPager2 myViewPager2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_activityon_main_posts);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);

        // fall back to English when the language string is empty
        if (getResources().getIdentifier(Lang,"string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang,"string", getPackageName())))){
            // The same fallback applies when no string resource is named after the language, since
            // getIdentifier then returns 0. In that case every later lookup uses the "en_" prefix.
            Lang = "en";
        }

        Intent intent = getIntent();
        // PostKeyRefer wins over PostKey. One of the two extras must be present, or
        // get(...).toString() fails.
        if(intent.hasExtra("PostKeyRefer")){
            PostKey = intent.getExtras().get("PostKeyRefer").toString();
        }else{
            PostKey = intent.getExtras().get("PostKey").toString();
        }

        mAuth = FirebaseAuth.getInstance();
        // A signed-in user is a precondition, because getCurrentUser() is dereferenced right away.
        currentUserId = mAuth.getCurrentUser().getUid();
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments").child(currentUserId);
        UpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("UpdateComments2").child(currentUserId);

        // Comments of this post live under PostsMore_CommentsMain/<post>/CommentsMain. Replies
        // live under a parallel RepliesMain tree, keyed by comment.
        ComntPostsMoreRef= FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain").child(PostKey).child("CommentsMain");
        ReplyPostsMoreRef= FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(PostKey).child("RepliesMain");
        UpdateCommentsRef0 = FirebaseDatabase.getInstance().getReference().child("UpdateComments0").child(currentUserId);

        mainComntTopTitle =  (TextView) findViewById(R.id.main_comnt_top_title);
        mainComntTopTitle.setText(getResources().getString(getResources().getIdentifier(Lang+"_main_comnt_top_title","string", getPackageName())));

        ArrowBack = (ImageView) findViewById(R.id.backArrow_comnt_main);
        ArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished first. The database writes below are only issued, and
                // they finish after the screen has closed.
                SendUserToMainActivity();
                UpdateCommentsRef0.removeValue();

                UpdateCommentsOrder();



            }
        });

        setupViewPager2();

    }



    /**
     * For each comment key stored under UpdateComments/<uid>, reads that comment's
     * commentscounter. If the counter exists, it is overwritten with the stored number; otherwise
     * nothing is written. Either way the user's UpdateComments node is then removed. Example: {c1:
     * 5}, where c1 has counter 3, sets it to 5 and then deletes UpdateComments/<uid>.
     */
    private void UpdateCommentsOrder() {

        UpdateCommentsRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    for (DataSnapshot postSnapshot : snapshot.getChildren()){
                        final String key = postSnapshot.getKey();
                        try {
                            // The value must be a whole number stored as Long. Any other type
                            // throws here, the catch below skips that key, and no read is started
                            // for it.
                            final Long number = (Long) snapshot.child(key).getValue();
                            ComntPostsMoreRef.child(key).child("commentscounter").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()){
                                        ComntPostsMoreRef.child(key).child("commentscounter").setValue(number).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // This removes the user's whole node, not just this
                                                // key. Other keys are unaffected, because their
                                                // numbers were already taken from the snapshot.
                                                UpdateCommentsRef.removeValue();
                                            }
                                        });

                                    }else{

                                        UpdateCommentsRef.removeValue();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // This removal starts right away, not after the read above finishes. While this screen is
        // still open, tabSelectListener sees the node vanish and switches to page 0.
        UpdateCommentsRef2.removeValue();
    }





    private void setupViewPager2() {

        // toggles the fragments at commentsMain
        myViewPager2 = (ViewPager2) findViewById(R.id.container_main_comment);
        arrayList.add(new MainCommentsFragment());
        arrayList.add(new MainRepliesFragment());
        myAdapter = new ViewPagerFragmentAdapterForCommentsActivity(getSupportFragmentManager(),getLifecycle());
        myViewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        myViewPager2.setAdapter(myAdapter);

        // Adds a 1500-pixel gap between the pages while they move.
        MarginPageTransformer pageTransformer = new MarginPageTransformer(1500);
        myViewPager2.setPageTransformer(pageTransformer);
        // Swiping cannot change the page. Changes come from the tabs or from tabSelectListener
        // calling setCurrentItem.
        myViewPager2.setUserInputEnabled(false);


        TabLayout tab = (TabLayout)findViewById(R.id.tabs_main_comments);
        // The mediator makes one tab per adapter page with a placeholder label. This is why
        // getTabAt(0) and getTabAt(1) below can be called only after attach().
        new TabLayoutMediator(tab, myViewPager2, (tab1, position) -> tab1.setText("OBJECT " + (position + 1))).attach();
        String commentTxt = getResources().getString(getResources().getIdentifier(Lang+"_main_cmnt_comment_txt","string", getPackageName()));
        String replyTxt = getResources().getString(getResources().getIdentifier(Lang+"_main_cmnt_reply_txt","string", getPackageName()));

        tab.getTabAt(0).setText(commentTxt);
        tab.getTabAt(1).setText(replyTxt);


        // This listener stays live, so any later write or removal of UpdateComments2/<uid> moves
        // the pager again, until onDestroy removes it.
        UpdateCommentsRef2.addValueEventListener(tabSelectListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()){
                        myViewPager2.setSelected(true);
                        myViewPager2.setCurrentItem(1, true); // go to slide
                    }else{
                        myViewPager2.setSelected(true);
                        myViewPager2.setCurrentItem(0, true); // go to slide
                    }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });



        // Reads the comment keys once and starts a separate one-time read of each comment's
        // replies. A comment with no replies adds nothing.
        ComntPostsMoreRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    for (DataSnapshot postSnapshot : snapshot.getChildren()){
                        final String key = postSnapshot.getKey();
                        try {
                            // Each comment's replies are read once and their count is added to
                            // commentsNumber.
                            ReplyPostsMoreRef.child(key).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()){
                                        commentsNumber += snapshot.getChildrenCount();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Fires at once with the current data and again on every change to the comments, setting
        // commentsNumber back to the number of comments.
        ComntPostsMoreRef.addValueEventListener(commentsCountListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                commentsNumber = (int) snapshot.getChildrenCount();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        // Only the two live listeners need removing. The one-time reads detach on their own after
        // they fire.
        if (tabSelectListener != null) UpdateCommentsRef2.removeEventListener(tabSelectListener);
        if (commentsCountListener != null) ComntPostsMoreRef.removeEventListener(commentsCountListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The counter copy is started before the screen pops, so it does not wait on the activity.
        // Its callbacks do not use this activity's views.
        UpdateCommentsOrder();
        UpdateCommentsRef0.removeValue();
        super.onBackPressed();

    }

    private void SendUserToMainActivity() {
        // Calls the base implementation directly, which skips this class's onBackPressed. The back
        // arrow then runs UpdateCommentsOrder only once, from its own handler.
        super.onBackPressed();
    }

    /**
     * Logs a message, records a new Throwable without a cause, and tags the report with the
     * current user id.
     */
    private void CrashReporting() {
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        FirebaseCrashlytics.getInstance().recordException(new Throwable());
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);

    }

}
