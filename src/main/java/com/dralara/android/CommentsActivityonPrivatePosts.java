/*
 * Shows a post's comments and replies as two tabbed pages and keeps per-user update nodes in
 * Firebase Realtime Database in step with that screen. onCreate reads the post key and user id
 * from the intent and builds the database references for the current user and the post. It then
 * calls setupViewPager2, which builds the pager and tab labels and attaches the database
 * listeners. A persistent listener on the user's XUpdateComments2 node picks the visible page,
 * while comment and reply reads feed commentsNumber. Leaving through the back arrow or the back
 * button runs UpdateCommentsOrder and clears XUpdateComments0, and onDestroy detaches the two
 * persistent listeners.
 */
package com.dralara.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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

public class CommentsActivityonPrivatePosts extends AppCompatActivity{

    private ArrayList<Fragment> arrayList=new ArrayList<>();
    ViewPagerFragmentAdapterForCommentsPrivateActivity myAdapter;
    ViewPager2 myViewPager2;

    private FirebaseAuth mAuth;


    private String PostKey,uid,currentUserId,primaryCommentKey;
    private DatabaseReference XUpdateCommentsRef,XUpdateCommentsRef2,XUpdateCommentsRef0,XComntPostsMoreRef,XReplyPostsMoreRef;

    private ImageView ArrowBack;

    /**
     * Kept so onDestroy can detach these two persistent listeners; the single-value listeners
     * detach themselves after one call.
     */
    private ValueEventListener tabSelectListener, commentsCountListener;

    /**
     * Written only by database callbacks in setupViewPager2: reply counts are added to it, and the
     * comment listener replaces it with the number of comments.
     */
    int commentsNumber=0;

    /**
     * Starts as the device language code and prefixes every label lookup; onCreate may replace it
     * with "en".
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_activityon_private_posts);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        // getIdentifier returns 0 for an unknown name, so the first test keeps getString from
        // being called with 0, which throws; an empty value also falls back to "en".
        if (getResources().getIdentifier(Lang, "string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getPackageName())))) Lang = "en";


        Intent intent = getIntent();
        // PostKeyRefer wins over PostKey; one of them and UID must be present, since toString on
        // an absent extra throws.
        if(intent.hasExtra("PostKeyRefer")){PostKey = intent.getExtras().get("PostKeyRefer").toString();}
        else{PostKey = intent.getExtras().get("PostKey").toString();}

        uid = getIntent().getExtras().get("UID").toString();


        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();


        XUpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("XUpdateComments").child(currentUserId);
        XUpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("XUpdateComments2").child(currentUserId);
        // Both paths sit under the UID user and PostKey, so each child key of the comments node is
        // a comment key that also names a reply list under the replies node.
        XComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain").child(uid).child(PostKey).child("XCommentsMain");
        XReplyPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(uid).child(PostKey).child("XRepliesMain");
        XUpdateCommentsRef0 = FirebaseDatabase.getInstance().getReference().child("XUpdateComments0").child(currentUserId);



        ArrowBack = findViewById(R.id.backArrow_comnt_pr);
        ArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SendUserToClickPostPrActivity calls the superclass back handling directly and
                // skips the onBackPressed override, so its cleanup is repeated here; the database
                // calls are asynchronous and are issued while the activity finishes.
                SendUserToClickPostPrActivity();
                XUpdateCommentsRef0.removeValue();
                UpdateCommentsOrder();
            }
        });

        setupViewPager2();

    }

    private void UpdateCommentsOrder() {
        // One-time read in which each child key is a comment key and each value is the counter to
        // store for it.
        XUpdateCommentsRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){

                    for (DataSnapshot childSnapshot : snapshot.getChildren()) {

                        String postKey = childSnapshot.getKey();

                        try{
                            // Whole numbers read from the database arrive as Long; any other type
                            // throws ClassCastException, which is caught so the remaining keys are
                            // still processed.
                            Long updateCount = (Long) snapshot.child(postKey).getValue();
                            // Example: child a1 with value 5 writes 5 to a1/commentscounter under
                            // the post's comments node; each completed write removes the whole
                            // XUpdateComments node.
                            XComntPostsMoreRef.child(postKey).child("commentscounter").setValue(updateCount).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    XUpdateCommentsRef.removeValue();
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
        // Runs as soon as the read has been started, not when it returns; while the tab listener
        // is attached, this removal switches the pager to the comments page.
        XUpdateCommentsRef2.removeValue();

    }


    private void setupViewPager2() {
        myViewPager2=findViewById(R.id.container_private_comment);

        arrayList.add(new PrivateCommentsFragment());
        arrayList.add(new PrivateRepliesFragment());

        myAdapter=new ViewPagerFragmentAdapterForCommentsPrivateActivity(getSupportFragmentManager(),getLifecycle());
        myViewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        myViewPager2.setAdapter(myAdapter);
        myViewPager2.setPageTransformer(new MarginPageTransformer(1500));
        // Turns off swiping only; setCurrentItem, which the XUpdateComments2 listener uses, still
        // changes the page.
        myViewPager2.setUserInputEnabled(false);



        //order tabs
        TabLayout tab = findViewById(R.id.tabs_private_comments);

        // attach creates the tabs from the adapter, so it must run before getTabAt below; the
        // placeholder text is then replaced by the localized labels.
        new TabLayoutMediator(tab, myViewPager2, (tabt, position) -> tabt.setText("OBJECT " + (position + 1))).attach();

        // Each name is the language prefix plus a fixed suffix; if that name does not exist,
        // getIdentifier yields 0 and getString throws.
        String private_cmnt_comment_txt = getResources().getString(getResources().getIdentifier(Lang+"_private_cmnt_comment_txt", "string", getPackageName()));
        String private_cmnt_reply_txt = getResources().getString(getResources().getIdentifier(Lang+"_private_cmnt_reply_txt", "string", getPackageName()));

        // getTabAt returns null for an index that does not exist, so these lines need the adapter
        // to supply at least two pages.
        tab.getTabAt(0).setText(private_cmnt_comment_txt);
        tab.getTabAt(1).setText(private_cmnt_reply_txt);



        // Fires once at once and again on every change: the replies page (index 1) shows while the
        // node exists, otherwise the comments page (index 0).
        XUpdateCommentsRef2.addValueEventListener(tabSelectListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){

                    myViewPager2.setSelected(true);
                    myViewPager2.setCurrentItem(1,true);

                }else{
                    myViewPager2.setSelected(true);
                    myViewPager2.setCurrentItem(0,true);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // For each comment key, a further single read adds that comment's reply count to
        // commentsNumber; for example, comments with 2 and 4 replies add 6.
        XComntPostsMoreRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    for (DataSnapshot childSnapshot : snapshot.getChildren()) {

                        String primaryCommentKey = childSnapshot.getKey();

                        try{
                            XReplyPostsMoreRef.child(primaryCommentKey).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if(snapshot.exists()){
                                        commentsNumber = (int) (snapshot.getChildrenCount() + commentsNumber);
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

        // Sets commentsNumber to the comment count and overwrites whatever the reply reads had
        // added before it fired.
        XComntPostsMoreRef.addValueEventListener(commentsCountListener = new ValueEventListener() {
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
    public void onBackPressed()  {
        UpdateCommentsOrder();
        XUpdateCommentsRef0.removeValue();
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Null checks cover a destroy that happens before setupViewPager2 has assigned the
        // listeners.
        if (tabSelectListener != null) XUpdateCommentsRef2.removeEventListener(tabSelectListener);
        if (commentsCountListener != null) XComntPostsMoreRef.removeEventListener(commentsCountListener);
        super.onDestroy();
    }

    private void SendUserToClickPostPrActivity()
    {
        super.onBackPressed();
    }

    /**
     * Logs a fixed message, records a newly created Throwable as a non-fatal exception, and tags
     * reports with the current user id.
     */
    private void CrashReporting(){
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable e = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(e);
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }
}
