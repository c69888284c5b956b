/*
 * Shows one post, image or video, chosen by the PostKey extra, and lets the signed-in user like,
 * index, comment on, edit, delete, share or report it through Firebase Realtime Database and
 * Storage. onCreate first looks up whether the current user has reported the post. Only when no
 * report matches does it read the media once and keep live listeners on the description, likes,
 * indexes, comment count and comment status. Action strings arrive through onButtonClicked, the
 * BottomSheetListener callback, which routes to the edit dialog, the staged deletion or the share
 * and report sheets. One ExoPlayer is built by setPlayer, attached to the views shortly after the
 * post is read, paused in onStop and released on back press or in onDestroy; all visible text
 * comes from string resources whose names start with the language prefix held in Lang.
 */
package com.dralara.android;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.shopgun.android.zoomlayout.ZoomLayout;
import com.dralara.android.Utils.TimeDifference;
import com.dralara.android.Utils.TimeDifferenceDays;
import com.dralara.android.Utils.TimeDifferenceHours;
import com.dralara.android.Utils.TimeDifferenceMinutes;
import com.dralara.android.Utils.TimeDifferenceSeconds;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.cacheVideo.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Besides the activity role, the class serves as the BottomSheetListener receiving action strings,
 * as the cache event listener whose two callbacks only log, and as the player listener whose
 * onRenderedFirstFrame ends the video loading state. Most state lives in fields because the
 * anonymous Firebase listeners registered in onCreate read and write it long after onCreate has
 * returned.
 */
public class ClickPostActivity extends AppCompatActivity implements ExampleBottomSheetDialogForClickPost.BottomSheetListener,
        CacheDataSource.EventListener, Player.Listener {
    /* -------------------- BEGINNING OF ITEMS REQUIRED FOR MULTI LANGS SUPPORT --------------- */
    private String Lang = LocateUtils.getDeviceLanguage();
    /* -------------------- END OF ITEMS REQUIRED FOR MULTI LANGS SUPPORT --------------- */
    /* ------------------ BEGINNING OF USER ACCOUNT GLOBAL ITEMS--------------- */
    private FirebaseAuth mAuth;
    /**
     * Uid of the signed-in user, read once in onCreate. It keys the like and index entries, the
     * report lookup code and several per-user nodes, so every path that uses it assumes sign-in
     * happened before this screen opened.
     */
    private String currentUserId;
    /* ------------------ END OF USER ACCOUNT GLOBAL ITEMS--------------- */
    /* ----------------------- BEGINNING OF RESOURCE GLOBAL ITEM---------------- */
    private StorageReference PostAllReference;
    /* ----------------------- END OF RESOURCE GLOBAL ITEM---------------- */
    /* --------------------- BEGINNING OF ROOT DATABASE GLOBAL REFERENCES ---------- */
    private DatabaseReference RootRef, ClickPostRef, PostsRef, ClickPostsMoreRef, ClickPostsMoreLikeExtraRef,
            ClickPostsMoreRepliesRef, ClickPostsMoreRepliesLikeExtraRef, ClickPostsTopRef, UpdateCommentsRef,
            StoragePostKeyListForDeletingRef, NotificationComntRef, PostsTopTotalRef, ReportMainPostRef,
            PositioningRef, PositioningRef2, PositioningRef0, ClickIndexesRef, TopKeywordsRef;
    /* --------------------- END OF ROOT DATABASE GLOBAL REFERENCES ---------- */
    private String Postkey, username, description, uid;
    /**
     * URL taken from the post's postimage child; it is only set when that child exists, which also
     * selects the image branch.
     */
    private String image;
    private ImageView PostImage;
    private ProgressBar loadingBar;
    /**
     * The two icons swap visibility: tapping the visible one mutes or unmutes the player and
     * reveals the other. volumeOn1 first becomes visible when the first video frame renders.
     */
    private ImageView volumeOn1, volumeOff1;
    private TextView PostDescription;
    private TextView PostUsername;
    RelativeLayout topToolbar;
    private ProgressBar descriptionProgressBar;
    /**
     * Each flag is set true by its button's click and reset inside that click's single read, so
     * one tap makes at most one write to the likes or indexes node.
     */
    Boolean LikeChecker = false, IndexChecker1 = false;
    private TextView DisplayNumberOfLikes1, DisplayNumberOfIndexes1, DisplayNumberOfViews;
    private ImageView LikePostButton1, IndexPostButton1, arrowback3;
    private ImageView morePosts;
    private ImageView menuMore;
    private String saveCurrentDate, saveCurrentTime, saveCurrentDateMMM;
    /* ----------------- BEGINNING OF VIDEO RELATED ITEMS -----------------------*/
    private ExoPlayer Player;
    /**
     * Buffer limits in milliseconds handed to DefaultLoadControl in setPlayer: keep at least 3000
     * ms of media buffered and stop loading at 8000 ms.
     */
    int MIN_BUFFER_DURATION = 3000;  // ~3s
    int MAX_BUFFER_DURATION = 8000;  // ~8s
    /**
     * Playback starts once 500 ms is buffered and resumes after a stall once 1500 ms is buffered;
     * setPlayer passes them to setBufferDurationsMs in start-then-resume order, after the minimum
     * and maximum.
     */
    int MIN_PLAYBACK_RESUME_BUFFER = 1500; // ~1.5s
    int MIN_PLAYBACK_START_BUFFER = 500;   // ~500 ms
    private MediaSource mediaSource;
    private ImageView PostVideoThumbnail;
    private String video;
    private StyledPlayerView PostVideo;
    private PlayerControlView PostVideoController;
    /**
     * Parsed from the postvideo URL; startPlayer does nothing while it is null, so media reaches
     * the player only after the video branch in onCreate sets it.
     */
    private Uri contentUri;
    private ZoomLayout mainLay;
    private ImageView videoTag;
    private String type;
    private AlertDialog postReportedDialog;
    /**
     * Handles kept so registration can be guarded: setLikeButtonStatus and setIndexButtonStatus
     * return early once theirs is stored, and onDestroy detaches userPostsListener.
     */
    private ValueEventListener userPostsListener, likesStatusListener, indexesStatusListener;
    /* ----------------- END OF VIDEO RELATED ITEMS -----------------------*/
    /* ----------------- BEGINNING OF INDEXES RELATED ITEMS ---------------------- */
    int countIndexes1;
    /* ----------------- END OF INDEXES RELATED ITEMS ---------------------- */
    /* ----------------- BEGINNING OF LIKING RELATED ITEMS ---------------------- */
    int countLikes1, countUsersPosts;
    /* ----------------- END OF LIKING RELATED ITEMS ---------------------- */
    /* ----------------- BEGINNING OF COMMENTS RELATED ITEMS ---------------------- */
    private TextView DisplayNumberOfComnt;
    private ImageButton CommentPostButton1;
    /**
     * True while a long description shows its shortened form; every quick tap on the description
     * flips it.
     */
    Boolean isCheck = true;
    /**
     * Stays 0 and is shown as the comment count when the post has no commentsNumber node.
     */
    int commentsNumber = 0;
    /* ----------------- END OF COMMENTING RELATED ITEMS ---------------------- */
    /* ----- ----------------------- BEGINNING OF SHARING DEVICE'S STORAGE RELATED ITEM---------------------- */
    private static final int REQUEST_CODE_NEW_MEDIA_FROM_DEVICE = 100;
    /* ------ ---------------------- END OF SHARING DEVICE'S STORAGE RELATED ITEM---------------------- */
    /* --------------- BEGINNING OF POST INFO ITEMS ---------------- */
    LinearLayout PostInfo, PostInfoStatistic;
    /* --------------- END OF POST INFO ITEMS ---------------- */
    /* --------------- BEGINNING OF POSTS DELETION (CHECKING MOMENT) ITEM ---------------- */
    private Dialog postDeletingLoadingDialog;
    /* --------------- END OF POSTS DELETION (CHECKING MOMENT) ITEM ---------------- */
    /*  --------------- BEGINNING OF TOP POST RELATED ITEM ---------------------  */
    private ProgressBar loadingBarTop;
    /* --------------- END OF TOP POST RELATED ITEM ---------------------  */
    /* ----- ----------------------- BEGINNING OF POSTS ORDERING ITEMS---------------------- */
    private String order;
    /**
     * order and milliseconds are filled by DTO just before DeleteCurrentPost writes them under
     * Positioning2, where order is also the record's key.
     */
    private Long milliseconds;
    /**
     * Read from the position extra, 0 when absent, and written back into Positioning0 when the
     * post opens and into Positioning when it is deleted.
     */
    int position;
    /* ----- ----------------------- END OF POSTS ORDERING ITEMS---------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup follows a fixed order: language fallback, user id, views and the deleting dialog,
        // intent extras, database references, the player, then the listeners. References and the
        // player must exist before any listener is attached, because the callbacks use them as
        // soon as data arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_post);
        /* --- dark status bar icons --- */
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        /* ----------------------- BEGINNING OF MULTILANG SUPPORT ---------------------- */
        int langId = getResources().getIdentifier(Lang,  "string", this.getPackageName());
        // Lang is used as a resource name: when no non-empty string resource named after the
        // device language exists, everything falls back to English. Every later lookup is Lang
        // plus a suffix, for example "en" plus "_more_txt" gives "en_more_txt"; a missing name
        // yields id 0, and getString on id 0 throws.
        if(langId == 0 || TextUtils.isEmpty(this.getResources().getString(langId))){Lang = "en";}
        /* ----------------------- END OF MULTILANG SUPPORT ---------------------- */
        /* ---------------------- BEGINNING OF USER'S ACCOUNT ITEMS----------------------- */
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() returns null when nobody is signed in, so this activity must only be
        // started after sign-in.
        currentUserId = mAuth.getCurrentUser().getUid();
        /* ----------------------- END OF USER'S ACCOUNT ITEMS----------------------- */
        /* ---------------------- BEGINNING OF STORAGE REFERENCES ENTITIES----------------------- */
        PostAllReference = FirebaseStorage.getInstance().getReference();
        /* ----------------------- END OF STORAGE REFERENCES ENTITIES----------------------- */
        PostInfo = (LinearLayout) findViewById(R.id.post_info);
        PostInfoStatistic = (LinearLayout) findViewById(R.id.post_info_statistic);
        /* --------------------- BEGINNING OF TOP POST RELATED ITEM ---------------------  */
        topToolbar = (RelativeLayout) findViewById(R.id.rellllllayout1);
        loadingBarTop = (ProgressBar) findViewById(R.id.prepost_top_loading_circular_bar);
        /* --------------------- END OF TOP POST RELATED ITEM ---------------------  */
        /* ---------------- BEGINNING OF POSTS DELETION (CHECKING MOMENT) ITEM ---------------- */
        postDeletingLoadingDialog = new Dialog(this);
        postDeletingLoadingDialog.setContentView(R.layout.activity_click_post_deleting_progress_bar);
        TextView deletingMainPostTxt = postDeletingLoadingDialog.findViewById(R.id.deleting_main_post_txt);
        // Looked up like every other text, which is why the Lang fallback above must already have
        // run.
        deletingMainPostTxt.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_deleting_main_post_txt",  "string", this.getPackageName())));
        /* ----------------- END OF POSTS DELETION (CHECKING MOMENT) ITEM ---------------- */
        descriptionProgressBar = (ProgressBar) findViewById(R.id.click_post_description_progress_bar);
        /* -------------------- BEGINNING OF RECEIVING THE CURRENT POST'S DATA ---------------------- */
        Postkey = getIntent().getExtras().get("PostKey").toString();
        // PostKey and UID are required: get() returns null for a missing key and toString() on it
        // throws. PostKey selects the post node, and UID is the uid whose posts are counted for
        // the more-posts arrow.
        uid = getIntent().getExtras().get("UID").toString();
        position = getIntent().getIntExtra("position", 0);
        // The mere presence of the moreWindow extra, whatever its value, opens the action sheet
        // right away, without the existence read that the menu button does.
        if(getIntent().hasExtra("moreWindow")) {ExampleBottomSheetDialogForClickPost bottomSheetDialogForClickPost = new ExampleBottomSheetDialogForClickPost();
            bottomSheetDialogForClickPost.show(getSupportFragmentManager(), "exampleBottomSheet");  }
        /* ------------------- END OF RECEIVING THE CURRENT POST'S DATA ---------------------- */
        /* --------------------- BEGINNING OF ROOTREFS GLOBAL REFERENCES -_------------- */
        RootRef = FirebaseDatabase.getInstance().getReference();
        // Every post-scoped reference below ends in Postkey, so these must be built after the
        // extras are read.
        ClickPostRef = FirebaseDatabase.getInstance().getReference().child("Posts").child(Postkey);
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        ClickPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain").child(Postkey);
        ClickPostsMoreLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain_LikesExtra").child(Postkey);
        ClickPostsMoreRepliesRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(Postkey);
        ClickPostsMoreRepliesLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain_LikesExtra").child(Postkey);
        ClickPostsTopRef = FirebaseDatabase.getInstance().getReference().child("PostsTop").child(Postkey);
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments");
        StoragePostKeyListForDeletingRef = FirebaseDatabase.getInstance().getReference().child("StoragePostKeyListForDeleting").child(currentUserId);
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        PostsTopTotalRef = FirebaseDatabase.getInstance().getReference().child("PostsTopTotal");
        // Report records live here and are searched by their uniqueCode child, which combines the
        // post key and the reporting user's id.
        ReportMainPostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Main_Posts");
        PositioningRef = FirebaseDatabase.getInstance().getReference().child("Positioning");
        PositioningRef2 = FirebaseDatabase.getInstance().getReference().child("Positioning2");
        PositioningRef0 = FirebaseDatabase.getInstance().getReference().child("Positioning0");
        ClickIndexesRef = FirebaseDatabase.getInstance().getReference().child("Posts").child(Postkey).child("indexes");
        TopKeywordsRef = FirebaseDatabase.getInstance().getReference().child("TopKeywords");
        /* --------------------- END OF ROOTREFS GLOBAL REFERENCES -_------------- */
        /* ------------------- BEGINNING OF IMAGE/VIDEO ITEMS---------- */
        PostImage = (ImageView) findViewById(R.id.click_post_image);
        PostVideo = (StyledPlayerView) findViewById(R.id.click_post_video);
        PostVideoController = (PlayerControlView) findViewById(R.id.click_post_video_controller);
        PostVideoThumbnail = (ImageView) findViewById(R.id.click_post_video_thumbnail);
        // The player is built before any media is known; the video branch attaches it to the views
        // and starts it once the post has been read.
        setPlayer();
        videoTag = (ImageView) findViewById(R.id.video_tag1);
        loadingBar = (ProgressBar) findViewById(R.id.loading_circular_bar1);
        volumeOn1 = (ImageView) findViewById(R.id.volume_on);
        volumeOff1 = (ImageView) findViewById(R.id.volume_off);
        /* ------------------- END OF IMAGE/VIDEO ITEMS---------- */
        PostDescription = (TextView) findViewById(R.id.click_post_description);
        PostUsername = (TextView) findViewById(R.id.profile_username);
        IndexPostButton1 = (ImageView) findViewById(R.id.index_button1);
        DisplayNumberOfIndexes1 = (TextView) findViewById(R.id.display_number_of_indexes1);
        LikePostButton1 = (ImageView) findViewById(R.id.like_button1);
        DisplayNumberOfLikes1 = (TextView) findViewById(R.id.display_number_of_likes1);
        morePosts = (ImageView) findViewById(R.id.more_posts);
        DisplayNumberOfViews = (TextView) findViewById(R.id.click_post_display_number_of_views);
        mainLay = (ZoomLayout) findViewById(R.id.Lay1);
        menuMore = (ImageView) findViewById(R.id.more_menu);
        /* ------------------------------------------ INTERACTING WITH 3 DOTS AT THE RIGHT SIDE OF THE POST ------------------- */
        menuMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh sheet is created per tap and shown only after one read confirms the post
                // node still exists, so a deleted post offers no actions.
                ExampleBottomSheetDialogForClickPost bottomSheetDialogForClickPost2 = new ExampleBottomSheetDialogForClickPost();
                PostsRef.child(Postkey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()) {
                            //----- BEGINNING OF STARTING BOTTOM SHEET ----
                            bottomSheetDialogForClickPost2.show(getSupportFragmentManager(), "exampleBottomSheet");
                            //----- END OF STARTING BOTTOM SHEET ----
                        }
                        else{
                            bottomSheetDialogForClickPost2.dismiss();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });
        /* ------------------------------------------ END OF INTERACTING WITH 3 DOTS AT THE RIGHT SIDE OF THE POST ------------------- */
        userPostsListener = PostsRef.orderByChild("uid").equalTo(uid).addValueEventListener(new ValueEventListener() {
            // Live count of every post whose uid child equals UID: the arrow shows only for two or
            // more, so 1 post hides it and 3 show it. With no matching posts nothing changes.
            // countUsersPosts is kept for onRestart, which applies the same rule again.
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    countUsersPosts = (int) snapshot.getChildrenCount();
                    if(countUsersPosts > 1){morePosts.setVisibility(View.VISIBLE);}
                    else{morePosts.setVisibility(View.INVISIBLE);}
                }}

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Finds this user's report of this post by the combined uniqueCode, for example post "p1"
        // and user "u9" give "p1___u9". Because it is a live listener it fires again when the
        // report is removed through the dialog's cancel button, and the no-match branch then loads
        // the post.
        ReportMainPostRef.orderByChild("uniqueCode").equalTo(Postkey + "___" + currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot_main) {
                if(snapshot_main.exists()){
                    type = snapshot_main.child("reportedType").toString();
                    if (!isFinishing()) {ShowPostingDialog();   /* --- the post was reported by this user: show the blocking dialog ---*/ }
                } else{
                    // Media is read once; the branch is chosen by which child exists, postimage
                    // before postvideo. Neither branch runs when the post node is gone.
                    ClickPostRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                /* for images -----------------*/
                                if (dataSnapshot.hasChild("postimage")) {
                                    type = "image";
                                    PostVideo.setVisibility(View.GONE);
                                    PostVideoController.setVisibility(View.GONE);
                                    PostVideoThumbnail.setVisibility(View.GONE);
                                    PostImage.setVisibility(View.VISIBLE);
                                    image = dataSnapshot.child("postimage").getValue().toString();
                                    // Loaded with the application context, so the request is not
                                    // bound to this activity's lifecycle; DiskCacheStrategy.ALL
                                    // caches both the downloaded data and the transformed image.
                                    Glide.with(getApplicationContext())
                                            .load(image)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(PostImage);
                                    loadingBar.setVisibility(View.GONE);
                                    // Each double tap alternates two states, starting with the
                                    // first: show the post info and toolbar and lock zoom at 1x,
                                    // then hide them and allow zoom up to 10x. flag lives in this
                                    // listener, so the toggle state is private to it.
                                    mainLay.addOnDoubleTapListener(new ZoomLayout.OnDoubleTapListener() {
                                        boolean flag = true;
                                        @Override
                                        public boolean onDoubleTap(ZoomLayout zoomLayout, ZoomLayout.TapInfo tapInfo) {
                                            if(flag && dataSnapshot.exists()) {PostInfo.setVisibility(View.VISIBLE);
                                                topToolbar.setVisibility(View.VISIBLE);
                                                zoomLayout.setMaxScale(1f); }
                                            else{PostInfo.setVisibility(View.INVISIBLE);
                                                topToolbar.setVisibility(View.GONE);
                                                zoomLayout.setMaxScale(10f); }
                                            flag = !flag;
                                            return false;
                                        }
                                    });
                                } else if (dataSnapshot.hasChild("postvideo")) {
                                    // The views count, tag, spinner and thumbnail are shown and
                                    // the controller hidden; they stay so until
                                    // onRenderedFirstFrame swaps them for the controller and the
                                    // volume icon.
                                    type = "video";
                                    DisplayNumberOfViews.setVisibility(View.VISIBLE);
                                    videoTag.setVisibility(View.VISIBLE);
                                    loadingBar.setVisibility(View.VISIBLE);
                                    PostVideoThumbnail.setVisibility(View.VISIBLE);
                                    PostVideo.setVisibility(View.VISIBLE);
                                    PostImage.setVisibility(View.GONE);
                                    PostVideoController.setVisibility(View.GONE);
                                    video = dataSnapshot.child("postvideo").getValue().toString();
                                    // The parsed URI feeds both the thumbnail request and
                                    // startPlayer, which reads contentUri when the delayed
                                    // runnable fires.
                                    contentUri = Uri.parse(video);
                                    videoThumbnailMethod(contentUri);
                                    android.os.Handler handler = new android.os.Handler();
                                    handler.postDelayed(new Runnable() {     /* with this, we give time for "Player" instance to build up */
                                        @Override
                                        public void run() { try { if (Player != null){PostVideo.setPlayer(Player); startPlayer(); Player.addListener(ClickPostActivity.this); PostVideoController.setPlayer(Player); } } catch(Exception e){ e.printStackTrace(); } }   }, 100);
                                    // The double-tap and volume listeners are added only when a
                                    // player exists at the moment the post is read; when tapped
                                    // they call Player directly.
                                    if (Player != null) {
                                        mainLay.addOnDoubleTapListener(new ZoomLayout.OnDoubleTapListener() {
                                            boolean flag = true;

                                            @Override
                                            public boolean onDoubleTap(ZoomLayout zoomLayout, ZoomLayout.TapInfo tapInfo) {
                                                // Double taps do nothing until loadingBar is GONE,
                                                // which onRenderedFirstFrame sets, so playback
                                                // cannot be toggled before the first frame. After
                                                // that they alternate: pause with info shown and
                                                // zoom locked at 1x, then play with the controller
                                                // shown and zoom up to 10x.
                                                if (loadingBar.getVisibility() == View.GONE) {
                                                    if (flag && dataSnapshot.exists()) {
                                                        PostVideoController.setVisibility(View.GONE);
                                                        Player.pause();
                                                        PostInfo.setVisibility(View.VISIBLE);
                                                        topToolbar.setVisibility(View.VISIBLE);
                                                        zoomLayout.setMaxScale(1f);
                                                    } else {
                                                        PostVideoController.setVisibility(View.VISIBLE);
                                                        Player.play();
                                                        PostInfo.setVisibility(View.INVISIBLE);
                                                        topToolbar.setVisibility(View.GONE);
                                                        zoomLayout.setMaxScale(10f);
                                                    }
                                                    flag = !flag;
                                                } return false;
                                            }
                                        });
                                        // Volume 0 mutes and 1 restores full volume; the icons
                                        // swap so the visible one always offers the opposite
                                        // action.
                                        volumeOn1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                volumeOn1.setVisibility(View.GONE);
                                                volumeOff1.setVisibility(View.VISIBLE);
                                                Player.setVolume(0);
                                            }
                                        });
                                        volumeOff1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                volumeOn1.setVisibility(View.VISIBLE);
                                                volumeOff1.setVisibility(View.GONE);
                                                Player.setVolume(1);
                                            }
                                        });
                                    }
                                    // The views count is read once, only for video posts.
                                    seeViewButtonStatus();
                                }
                            }
                        }
                        @Override
                        public void onCancelled (@NonNull DatabaseError databaseError){
                        }
                    });
                    // Live listener, so an edit written by EditCurrentPost redraws the text. When
                    // the post node disappears, for example after deletion, the statistics row and
                    // the menu are hidden instead.
                    ClickPostRef.addValueEventListener(new ValueEventListener() {   /* here we retrieve the description with username content */
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                description = snapshot.child("description").getValue().toString();
                                // Descriptions over 180 characters start shortened: the first 170
                                // characters, HTML-escaped so the user's text is shown literally,
                                // followed by the localized more label in bold green. A
                                // 250-character description shows 170 characters plus the label;
                                // one of exactly 180 characters is shown whole.
                                if (description.length() > 180) {
                                    String l = ClickPostActivity.this.getResources().getString(ClickPostActivity.this.getResources().getIdentifier(Lang + "_more_txt", "string", ClickPostActivity.this.getPackageName()));
                                    Spanned ellipsizedText = Html.fromHtml(Html.escapeHtml(description.substring(0, 170)) + "<font color=\"#2E7D32\"><b>  " + l + "  </b></font>");
                                    PostDescription.setText(ellipsizedText);
                                    // Tap detection: ACTION_DOWN stores the time, and ACTION_UP
                                    // toggles between full and short text only when the press
                                    // lasted under 100 ms, so longer presses and scrolls leave the
                                    // text alone. Returning false lets the movement method still
                                    // receive the touch.
                                    PostDescription.setOnTouchListener(new View.OnTouchListener() {
                                        private static final int MAX_CLICK_DURATION = 100;
                                        private long startClickTime;
                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            switch (motionEvent.getAction()) {
                                                case MotionEvent.ACTION_DOWN:
                                                    startClickTime = Calendar.getInstance().getTimeInMillis();
                                                    break;
                                                case MotionEvent.ACTION_UP:
                                                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                                                    if (clickDuration < MAX_CLICK_DURATION) {
                                                        if (isCheck) {
                                                            PostDescription.setText(description);
                                                            // Expanded text is capped at 10 lines; collapsing
                                                            // sets the shortened text back but leaves this cap
                                                            // in place.
                                                            PostDescription.setMaxLines(10);
                                                            isCheck = false;
                                                        } else {
                                                            PostDescription.setText(ellipsizedText);
                                                            isCheck = true;
                                                        }
                                                    }
                                            }
                                            return false;
                                        }
                                    });
                                } else {
                                    PostDescription.setText(description);
                                }
                                // Set for both short and long text so link spans in the
                                // description react to taps.
                                PostDescription.setMovementMethod(LinkMovementMethod.getInstance());
                                // The author name comes from the post's usrname child and updates
                                // with the same listener.
                                username = snapshot.child("usrname").getValue().toString();
                                PostUsername.setText(username);
                            } else {
                                PostInfoStatistic.setVisibility(View.INVISIBLE);
                                menuMore.setVisibility(View.INVISIBLE);
                            }
                        }
                        @Override
                        public void onCancelled (@NonNull DatabaseError error){
                        }
                    });
                }
            }
            @Override
            public void onCancelled (@NonNull DatabaseError error){
            }
        });
                                /*  ---------- below is the back arrow at more posts activity  ----------*/
                                arrowback3 = (ImageView) findViewById(R.id.backArrow3);
                                // The back arrow finishes the activity without releasing the
                                // player first; onDestroy releases it.
                                arrowback3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isGoingToMoreActivity = false;
                                        SendUserToMainActivity();
                                    }
                                });
                                // Hides the arrow and shows the top spinner while the next screen
                                // opens; onRestart undoes both when the user comes back.
                                morePosts.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        morePosts.setVisibility(View.INVISIBLE);
                                        loadingBarTop.setVisibility(View.VISIBLE);
                                        SendUserToMorePostsActivity();
                                    }
                                });
   /* ---------- Beginning of LIKE MECHANISM AT ROOT POSTS PART -----------*/
                                LikePostButton1.setOnClickListener(new View.OnClickListener() {
                                    // Toggles the current user's entry under likes: one read
                                    // decides between removing it (unlike) and setting it to true
                                    // (like, with a pulse). Neither the count nor the icon is
                                    // touched here; the live listener in setLikeButtonStatus
                                    // redraws both when the node changes.
                                    @Override
                                    public void onClick (View v){
                                        LikeChecker = true;
                                        ClickPostsMoreRef.child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange (@NonNull DataSnapshot dataSnapshot){
                                                if (LikeChecker.equals(true)) {
                                                    if (dataSnapshot.hasChild(currentUserId)) {
                                                        ClickPostsMoreRef.child("likes").child(currentUserId).removeValue();
                                                        LikeChecker = false;
                                                    } else {
                                                        ClickPostsMoreRef.child("likes").child(currentUserId).setValue(true);
                                                        LikeChecker = false;
                                                        pulseAnimation(LikePostButton1);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled (@NonNull DatabaseError error){
                                            }
                                        });
                                    }
                                });   /* here below is a call back method in order to update the post's number of likes */
                                // Fires on every change to the post node, but only the first call
                                // registers the likes listener because setLikeButtonStatus returns
                                // once its handle is stored; counting therefore waits until the
                                // post exists.
                                ClickPostRef.addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange (@NonNull DataSnapshot snapshot){
                                        if (snapshot.exists()) {
                                            setLikeButtonStatus(Postkey);
                                        }
                                    }

                                    @Override
                                    public void onCancelled (@NonNull DatabaseError error){
                                    }
                                });
                                /* ---------- END of LIKE MECHANISM AT ROOT POSTS PART -----------*/
                                ClickPostsMoreRef.child("userpostkeyword").addValueEventListener(new ValueEventListener() {
                                    // The index button is offered only when the post's
                                    // userpostkeyword appears in the TopKeywords list, for example
                                    // keyword "cats" with TopKeywords ["cats", "dogs"] shows it.
                                    // When TopKeywords is absent the visibility is left as it was.
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if(snapshot.exists()){

                                            try {


                                                String postkeyword = snapshot.getValue().toString();
                                                /* ---------- BEGINNING OF ENABLING/DISBALING MECHANISM OF INDEXES BUTTON ACCORDING TO KEYWORD OF USER'S POST --*/
                                                TopKeywordsRef.addValueEventListener(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if(snapshot.exists()) {
                                                            // Reads TopKeywords as a list of strings, which
                                                            // matches how the database returns children keyed 0,
                                                            // 1, 2 and so on.
                                                            List<String> data = snapshot.getValue(new GenericTypeIndicator<List<String>>(){});
                                                            if(data.contains(postkeyword)) {
                                                                IndexPostButton1.setVisibility(View.VISIBLE);
                                                                DisplayNumberOfIndexes1.setVisibility(View.VISIBLE);
                                                            } else {
                                                                IndexPostButton1.setVisibility(View.INVISIBLE);
                                                                DisplayNumberOfIndexes1.setVisibility(View.INVISIBLE);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });
                                                } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            /* ---------- END OF ENABLING/DISBALING MECHANISM OF INDEXES BUTTON ACCORDING TO KEYWORD OF USER'S POST --*/
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                          /* ---------- Beginning of INDEX MECHANISM AT ROOT POSTS PART -----------*/
                                IndexPostButton1.setOnClickListener(new View.OnClickListener() {
                                    // Same single-read toggle as likes, on the indexes node;
                                    // adding an entry plays the rotation from pulseAnimation2.
                                    @Override
                                    public void onClick(View v) {
                                        IndexChecker1 = true;
                                        ClickPostsMoreRef.child("indexes").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange (@NonNull DataSnapshot dataSnapshot){
                                                if (IndexChecker1.equals(true)) {
                                                    if (dataSnapshot.hasChild(currentUserId)) {
                                                        ClickPostsMoreRef.child("indexes").child(currentUserId).removeValue();
                                                        IndexChecker1 = false;
                                                    } else {
                                                        ClickPostsMoreRef.child("indexes").child(currentUserId).setValue(true);
                                                        IndexChecker1 = false;
                                                        pulseAnimation2(IndexPostButton1);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled (@NonNull DatabaseError error){
                                            }
                                        });
                                    }
                                });   /* here below is a call back method in order to update the post's number of indexes */
                                // Registers the indexes listener once, after the post is known to
                                // exist, through the guard in setIndexButtonStatus.
                                ClickPostRef.addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange (@NonNull DataSnapshot snapshot){
                                        if (snapshot.exists()) {
                                            setIndexButtonStatus(Postkey);
                                        }
                                    }

                                    @Override
                                    public void onCancelled (@NonNull DatabaseError error){
                                    }
                                });
                                /* ---------- END of INDEX MECHANISM AT ROOT POSTS PART -----------*/
          /*---------- Beginning of COMMENTING MECHANISM AT MAIN POSTS PART -----------*/
                                DisplayNumberOfComnt = (TextView) findViewById(R.id.display_number_of_comments);
                                // Shows the stored commentsNumber as text and updates live; with
                                // no such node it falls back to commentsNumber, which is 0.
                                ClickPostsMoreRef.child("commentsNumber").addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            DisplayNumberOfComnt.setText(snapshot.getValue().toString());
                                        } else {
                                            /* the default number of comments, which is zero */
                                            DisplayNumberOfComnt.setText(String.valueOf(commentsNumber));
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                    }
                                });
                                CommentPostButton1 = (ImageButton) findViewById(R.id.comment_button1);
                                CommentPostButton1.setOnClickListener(new View.OnClickListener() {
                                    // Before opening comments, entries without a uid child are
                                    // deleted and this user's nodes under UpdateComments0,
                                    // UpdateComments2 and UpdateComments are removed. Only the
                                    // last removal gates navigation: the comments screen opens
                                    // once it succeeds, while the cleanup read and the other two
                                    // removals complete independently.
                                    @Override
                                    public void onClick(View view) {
                                        /* removes comment nodes that have no "uid" child */
                                        ClickPostsMoreRef.child("CommentsMain").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    for (DataSnapshot ds : snapshot.getChildren()) {
                                                        try {
                                                            String key = ds.getKey();
                                                            // A comment node without uid is removed; an
                                                            // exception on one entry is caught so the loop
                                                            // carries on with the rest.
                                                            if (!ds.hasChild("uid")) {
                                                                ClickPostsMoreRef.child("CommentsMain").child(key).removeValue();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        } }
                                                }
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                            } });
                                        FirebaseDatabase.getInstance().getReference().child("UpdateComments0").child(currentUserId).removeValue();
                                        FirebaseDatabase.getInstance().getReference().child("UpdateComments2").child(currentUserId).removeValue();
                                        UpdateCommentsRef.child(currentUserId).removeValue()
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            Intent commentIntent = new Intent(ClickPostActivity.this, CommentsActivityonMainPosts.class);
                                                            // CLEAR_TOP with SINGLE_TOP reuses a comments
                                                            // activity already in the task instead of stacking
                                                            // another copy.
                                                            commentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                            commentIntent.putExtra("PostKey", Postkey);
                                                            startActivity(commentIntent);
                                                        }
                                                    }
                                                });
                                    }
                                });
                                // Exactly "ON" shows the comment count and button; any other
                                // value, such as the "OFF" written by the block action, hides
                                // them. With no commentstatus child the visibility stays as laid
                                // out.
                                PostsRef.child(Postkey).child("commentstatus").addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            try {
                                                String  commentstatus = snapshot.getValue().toString();
                                                if (commentstatus.equals("ON")) {
                                                    DisplayNumberOfComnt.setVisibility(View.VISIBLE);
                                                    CommentPostButton1.setVisibility(View.VISIBLE);
                                                } else {
                                                    DisplayNumberOfComnt.setVisibility(View.INVISIBLE);
                                                    CommentPostButton1.setVisibility(View.INVISIBLE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            /* ---------- END OF ENABLING/DISBALING MECHANISM OF COMMENTS BUTTON ACCORDING TO COMMENT STATUS OF USER'S POST --*/
                                        }
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                    }
                                });

                                // Records in Positioning0, under the current user, which post was
                                // opened and at which list position; DeleteCurrentPost later
                                // removes every Positioning0 entry that names this post key. The
                                // completion result is not acted on.
                                HashMap miniinfo4 = new HashMap<>();
                                miniinfo4.put("uid", uid);
                                miniinfo4.put("position", position);
                                miniinfo4.put("postkey", Postkey);
                                PositioningRef0.child(currentUserId).updateChildren(miniinfo4).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {
                                        task.isSuccessful();
                                    }
                                });
    }
    /**
     * Shows a blocking dialog for a post this user reported: back and outside touches cannot close
     * it, so the user either goes back, which finishes the activity, or cancels the report. It is
     * sized after show() to 70% of screen width and 40% of height, for example 756 by 936 pixels
     * on a 1080 by 2340 screen.
     */
    private void ShowPostingDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.activity_click_post_reported_by_you_window, null);
        TextView postReportedByYouTitleTxt = view.findViewById(R.id.click_post_reported_by_you_title);
        TextView postReportedByYouMsgTxt =view.findViewById(R.id.click_post_reported_by_you_message);
        TextView goBack = view.findViewById(R.id.back_click_post_reported_by_you);
        TextView cancelReport = view.findViewById(R.id.cancel_report_reported_by_you);
        postReportedByYouTitleTxt.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_reported_by_you_title",  "string", this.getPackageName())));
        postReportedByYouMsgTxt.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_reported_by_you_message",  "string", this.getPackageName())));
        goBack.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_back_click_post_reported_by_you",  "string", this.getPackageName())));
        cancelReport.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_cancel_report_reported_by_you",  "string", this.getPackageName())));
        AlertDialog.Builder builder = new AlertDialog.Builder(ClickPostActivity.this);
        builder.setView(view);
        postReportedDialog = builder.create();
        postReportedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        postReportedDialog.setCancelable(false);
        postReportedDialog.show();
        postReportedDialog.setCanceledOnTouchOutside(false);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.4);
        postReportedDialog.getWindow().setLayout(width, height);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postReportedDialog.dismiss();
                SendUserToMainActivity();
            }
        });
        cancelReport.setOnClickListener(new View.OnClickListener() {
            // Cancelling deletes every report record whose uniqueCode matches this post and user;
            // the live report listener in onCreate then finds no match and loads the post, which
            // is why a released player is rebuilt first.
            @Override
            public void onClick(View v) {
                /* --------------- BEGINNING OF INITIALIZIG THE PLAYER ---------------- */
                if (Player == null) { setPlayer(); }
                /* --------------- END OF INITIALIZIG THE PLAYER ---------------- */
                postReportedDialog.dismiss();
                /* here below we remove this user's report of the current post */
                ReportMainPostRef.orderByChild("uniqueCode").equalTo(Postkey + "___" + currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot ds: snapshot.getChildren()){
                            String cardsmastid = ds.getKey();
                            ReportMainPostRef.child(cardsmastid).removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(MyApplication.TAG, error.getMessage());
                    }
                });
            }
        });
    }
    /* ---------------- BEGINNING OF (NODE WHICH CALLS BACK THE LIKES NUMBER WHEN CHANGING POST'S PAGE) NODE -------------- */
    private void setLikeButtonStatus(final String PostKey){ if (likesStatusListener != null) { return; } likesStatusListener = ClickPostsMoreRef.child("likes").addValueEventListener(new ValueEventListener() {
        // Registers at most one live listener on the likes node, guarded by likesStatusListener.
        // Each update counts the entries, one per liking user, and picks ic_baseline_dislike4 when
        // the current user's entry is present and ic_baseline_dislike3 otherwise; three entries
        // including this user show the first icon and "3 Likes".
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) { if (dataSnapshot.hasChild(currentUserId)) {
            countLikes1 = (int) dataSnapshot.getChildrenCount(); LikePostButton1.setImageResource(R.drawable.ic_baseline_dislike4);
            DisplayNumberOfLikes1.setText(countLikes1 + " " + "Likes");
            }
            else {
                countLikes1 = (int) dataSnapshot.getChildrenCount(); LikePostButton1.setImageResource(R.drawable.ic_baseline_dislike3);
                DisplayNumberOfLikes1.setText(countLikes1 + " " + "Likes");
            } }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) { } });
    }
    /* ---------------- END OF (NODE WHICH CALLS BACK THE LIKES NUMBER WHEN CHANGING POST'S PAGE) NODE -------------- */
    /* -------- BEGINNING OF LIKE BUTTON ANIMATION FUNCTION ---------*/
    private ObjectAnimator pulseAnimation(ImageView view) {
        // Scales LikePostButton1 to 1.2x over 300 ms and back, repeating in reverse without end,
        // then pauses after 600 ms, which is one grow from 0 to 300 ms and one shrink from 300 to
        // 600 ms, so it stops close to normal size.
        final ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(LikePostButton1, PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        scaleDown.setDuration(300);
        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.start();
        android.os.Handler handler95= new android.os.Handler();
        handler95.postDelayed(new Runnable() {
            @Override
            public void run() {
                scaleDown.pause();   }   }, 600);
        return scaleDown; }
    /* -------- END OF LIKE BUTTON ANIMATION FUNCTION ---------*/
    /* ---------------- BEGINNING OF (NODE WHICH CALLS BACK THE INDEXES NUMBER WHEN CHANGING POST'S PAGE) NODE -------------- */
    private void setIndexButtonStatus(final String PostKey){ if (indexesStatusListener != null) { return; } indexesStatusListener = ClickPostsMoreRef.child("indexes").addValueEventListener(new ValueEventListener() {
        // Same once-only pattern as the likes listener, for indexes, except each update also
        // writes the count to indexesNumbers. That node is a sibling of indexes, so the write does
        // not retrigger this listener. Two entries without this user give the ic_baseline_indexes
        // icon, "2 Indexes" and indexesNumbers set to 2.
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) { if (dataSnapshot.hasChild(currentUserId)) {
            countIndexes1 = (int) dataSnapshot.getChildrenCount(); IndexPostButton1.setImageResource(R.drawable.ic_baseline_indexes2);
            DisplayNumberOfIndexes1.setText(countIndexes1 + " " + "Indexes");
            /* ------------- BEGINNING OF RECORDING INDEXES NUMBER ITEM ----------------- */
            ClickPostsMoreRef.child("indexesNumbers")
                    .setValue(countIndexes1); /* ------------- END OF RECORDING INDEXES NUMBER ITEM ----------------- */
        }
        else {
            countIndexes1 = (int) dataSnapshot.getChildrenCount(); IndexPostButton1.setImageResource(R.drawable.ic_baseline_indexes);
            DisplayNumberOfIndexes1.setText(countIndexes1 + " " + "Indexes");
            /* ------------- BEGINNING OF RECORDING INDEXES NUMBER ITEM ----------------- */
            ClickPostsMoreRef.child("indexesNumbers")
                    .setValue(countIndexes1); /* ------------- END OF RECORDING INDEXES NUMBER ITEM ----------------- */
        } }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) { } });
    }
    /* ---------------- END OF (NODE WHICH CALLS BACK THE INDEXES NUMBER WHEN CHANGING POST'S PAGE) NODE -------------- */
    /* -------- BEGINNING OF INDEX BUTTON ANIMATION FUNCTION ---------*/
    float startDegress = -100;
    /**
     * pulseAnimation2 turns the given view about its centre from -100 to 0 degrees, once,
     * linearly, over 400 ms; fillAfter keeps the final 0-degree pose.
     */
    float endDegress = 0;
    private RotateAnimation pulseAnimation2(ImageView view){
        RotateAnimation rotateAnimation=new RotateAnimation(startDegress,endDegress,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator()); rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true); rotateAnimation.setDuration(400); view.startAnimation(rotateAnimation);
        return rotateAnimation; }
    /* -------- END OF INDEX BUTTON ANIMATION FUNCTION ---------*/
    /*-------- BEGINNING OF THE THE NODE FOR VIEWS ------------- */
    private void seeViewButtonStatus(){ ClickPostsMoreRef.child("views").addListenerForSingleValueEvent(new ValueEventListener() {
        // Reads the views node once and shows its child count with the localized label, so 42
        // entries give "42 " followed by the label; with no views node the text is left unchanged.
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (snapshot.exists()) { int viewsNumber = (int) snapshot.getChildrenCount();
                String videoViewsTxt = ClickPostActivity.this.getResources().getString(ClickPostActivity.this.getResources().getIdentifier(Lang + "_video_post_views_txt", "string", ClickPostActivity.this.getPackageName()));
                DisplayNumberOfViews.setText(viewsNumber + " " + videoViewsTxt); }}
        @Override
        public void onCancelled(@NonNull DatabaseError error) { } });
    }
    /*-------- END OF THE THE NODE FOR VIEWS ------------- */
    /* --------- BEGINNING OF EDITING POST FUNCTION --------------------*/
    private void EditCurrentPost(String currentDescription) {
        // Opens a dialog pre-filled with the current description. The update button starts
        // disabled and only the text watcher can enable it, so unchanged text cannot be confirmed;
        // empty text or 5000 or more characters keeps it disabled.
        String l = this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_edit_dialog_title",  "string", this.getPackageName()));
        String l2 = this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_edit_dialog_update",  "string", this.getPackageName()));
        String l3 = this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_edit_dialog_cancel",  "string", this.getPackageName()));
        AlertDialog.Builder builder = new AlertDialog.Builder(ClickPostActivity.this);
        builder.setTitle(l);
        final EditText inputField = new EditText(this);

        inputField.setText(currentDescription);

        builder.setView(inputField);
        builder.setPositiveButton(l2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                descriptionProgressBar.setVisibility(ProgressBar.VISIBLE);
                /* ---------- collapse repeated line breaks into one --------------------- */
                String ddesc4 = inputField.getText().toString();
                // Runs of line breaks collapse to one, so "a", three newlines, "b" is saved with a
                // single newline between them.
                ddesc4 = ddesc4.replaceAll("\n+", "\n");
                // Writing description fires the live description listener in onCreate, which
                // redraws the text on screen.
                ClickPostRef.child("description").setValue(ddesc4)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // On success the progress bar hides and the success toast
                                // shows 1.2 s later; on failure the progress bar just hides.
                                if (task.isSuccessful()) {
                                    descriptionProgressBar.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            descriptionProgressBar.setVisibility(ProgressBar.GONE);
                                            String l = ClickPostActivity.this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_EditCurrentPost_txt",  "string", ClickPostActivity.this.getPackageName()));
                                            Toast.makeText(ClickPostActivity.this, l, Toast.LENGTH_SHORT).show();
                                        }
                                    }, 1200);
                                } else { descriptionProgressBar.setVisibility(ProgressBar.GONE); }}});
            } });
        builder.setNegativeButton(l3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only hides the progress bar, which is not yet visible at that point,
                // and closes the dialog without writing.
                descriptionProgressBar.setVisibility(ProgressBar.GONE);
                dialog.cancel();
            }
        });
        // The positive button can only be fetched after show(), so the dialog is shown before its
        // background and the button state are set.
        AlertDialog dialog = builder.create(); dialog.show();
        /* -- below is to change the dialog's background color ---  */
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        /* -- below is to disable the button ---  */
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String limitTitle = ClickPostActivity.this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_description_limit_title",  "string", ClickPostActivity.this.getPackageName()));
                String limitMsg = ClickPostActivity.this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_description_limit_message",  "string", ClickPostActivity.this.getPackageName()));
                String limitPositive = ClickPostActivity.this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_description_limit_positive",  "string", ClickPostActivity.this.getPackageName()));
                // Every change is re-checked: 5000 or more characters opens a limit notice and
                // disables update, empty text disables it, anything else enables it. Typing past
                // the limit opens a new notice per keystroke.
                if (s.length() > 4999) {
                    new AlertDialog.Builder(ClickPostActivity.this)
                            .setTitle(limitTitle).setMessage(limitMsg).setPositiveButton(limitPositive, null).show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else if (TextUtils.isEmpty(inputField.getText()))
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                else
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true); }});
    }
    /* --------- END OF EDITING POST FUNCTION --------------------*/
    /* --------- BEGINNING OF DELETING POST FUNCTION --------------------*/
    private void DeleteCurrentPost(){
        // Deletion runs in stages. First one multi-path update sets six post-keyed nodes to null,
        // which the database applies as a single atomic write. Only if it succeeds do the
        // follow-ups start: top-list bookkeeping or storage cleanup, the extras node, this user's
        // comment notifications, Positioning0 entries, a Positioning2 record, and the Positioning
        // write. These run side by side, and only the last one's success shows the toast and
        // finishes.
        Map CustombridgeMap = new HashMap();
        CustombridgeMap.put("/PostsMore_CommentsMain/" + Postkey, null);
        CustombridgeMap.put("/Posts/" + Postkey, null);
        CustombridgeMap.put("/PostsMore_CommentsMain_LikesExtra/" + Postkey, null);
        CustombridgeMap.put("/PostsMore_RepliesMain/" + Postkey, null);
        CustombridgeMap.put("/PostsMore_RepliesMain_LikesExtra/" + Postkey, null);
        CustombridgeMap.put("/PostsTop/" + Postkey, null);
        RootRef.updateChildren(CustombridgeMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // A post with a PostsTopTotal record keeps its media files; a record whose
                    // status is exactly "Currently on the Top List" is closed with UTC end date,
                    // time, milliseconds and status "Deleted", and its durations are then
                    // computed. A post with no record has its video and image files under Post
                    // All(IVA) deleted from Storage.
                    PostsTopTotalRef.child(Postkey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                String saveCurrentTimeOnly = ClickPostActivity.getUTCTimeOnly();
                                String saveCurrentDateOnly = ClickPostActivity.getUTCDateOnly();
                                String endTopPostDateMMM = ClickPostActivity.getUTCDateOnlyMMM();
                                /* ------------- BEGINNING OF DTO MECHANISM ----------------- */
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                Long milliseconds0 = calendar.getTimeInMillis();
                                /* ------------- END OF DTO MECHANISM ----------------- */
                                try {
                                    // A missing status child makes getValue() return null and
                                    // toString() throw; the catch then skips the top-list update.
                                    String stats = snapshot.child("status").getValue().toString();
                                    if (stats.equals("Currently on the Top List")) {
                                        HashMap topPostTotalMap = new HashMap<>();
                                        topPostTotalMap.put("endTopPostDate", saveCurrentDateOnly);
                                        topPostTotalMap.put("endTopPostTime", saveCurrentTimeOnly);
                                        topPostTotalMap.put("endTopPostMilliseconds", milliseconds0);
                                        topPostTotalMap.put("status", "Deleted");
                                        PostsTopTotalRef.child(Postkey).updateChildren(topPostTotalMap).addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {
                                                if (task.isSuccessful()) {
                                                    /* --------- BEGINNING OF FETCHING DURATIONS--------------------*/
                                                    topPostDurationCalculator(Postkey);
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else { PostAllReference.child("Post All(IVA)").child("Video").child(Postkey).delete();
                                PostAllReference.child("Post All(IVA)").child("Images").child(Postkey).delete();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });

                    // Removes the extras node and then sets three count children to null; setting
                    // a path to null removes it, and removing a path that no longer exists still
                    // completes successfully.
                    ClickPostsMoreRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                HashMap toDelete = new HashMap<>();
                                toDelete.put("indexesNumbers", null);
                                toDelete.put("likesNumbers", null);
                                toDelete.put("commentsNumber", null);
                                ClickPostsMoreRef.updateChildren(toDelete).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {

                                    }
                                });
                            }}});
                    /* ---------- Beginning of DELETION (ALL-RELATED) PART -----------*/
                    NotificationComntRef.child(currentUserId).orderByChild("postkey").equalTo(Postkey).addListenerForSingleValueEvent(new ValueEventListener() {
                        // Deletes every entry under this user's NotificationComment node whose
                        // postkey equals the deleted post.
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot ds: snapshot.getChildren()){
                                DatabaseReference PostCardsKeyRef0 = ds.getRef();
                                PostCardsKeyRef0.removeValue();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
                    /* ---------- END OF DELETION (ALL-RELATED) PART -----------*/
                    /* ------------- BEGINNING OF DTO MECHANISM ----------------- */
                    DTO();
                    // DTO must run first: it fills order and milliseconds, and order is also the
                    // child key below. order is the UTC time in yyyyMMddHHmmss form, three
                    // underscores, then the current user id.
                    HashMap posInfo2 = new HashMap<>();
                    posInfo2.put("uid", uid);
                    posInfo2.put("uid2", currentUserId);
                    posInfo2.put("postkey", Postkey);
                    posInfo2.put("order", order);
                    posInfo2.put("milliseconds", milliseconds);
                    PositioningRef2.child(order).updateChildren(posInfo2).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            task.isSuccessful();
                        }
                    });
                    /* ------------- END OF DTO MECHANISM ----------------- */
                    PositioningRef0.orderByChild("postkey").equalTo(Postkey).addListenerForSingleValueEvent(new ValueEventListener() {
                        // Clears the Positioning0 entry of every user that points at the deleted
                        // post, not only the current user's.
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for(DataSnapshot ds: snapshot.getChildren()){
                                DatabaseReference PositioningRef_0 = ds.getRef();
                                PositioningRef_0.removeValue();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    HashMap hashMap = new HashMap<>();
                    hashMap.put("uid", uid);
                    hashMap.put("position", position);

                    // This write's success is what shows the success toast and finishes the
                    // screen; until then the deleting dialog stays up, and onDestroy dismisses it.
                    PositioningRef.child(currentUserId).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if(task.isSuccessful()) {
                                String l = ClickPostActivity.this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_successDeletingPost_toast",  "string", ClickPostActivity.this.getPackageName()));
                                Toast.makeText(ClickPostActivity.this, l, Toast.LENGTH_SHORT).show();
                                SendUserToMainActivity();
                            }
                        }
                    });
                } else {
                    // When the first multi-path write fails no follow-up has started: the loading
                    // dialog closes, a failure toast shows, and the user stays on the post.
                    postDeletingLoadingDialog.dismiss();
                    String l = ClickPostActivity.this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_failDeletingPost_toast",  "string", ClickPostActivity.this.getPackageName()));
                    Toast.makeText(ClickPostActivity.this, l, Toast.LENGTH_SHORT).show();
                }}});
    }
    /* --------- END OF DELETING POST FUNCTION --------------------*/
/*------------------------------------------BEGINING OF TOP POST PART ---------------------------------------- */
    private void topPostDurationCalculator(String postkey) {
        // Reads the record back after the end fields were written, joins each date and time with a
        // space, and passes the start and end strings to the five TimeDifference helpers; their
        // results are written back as the topPostDuration_ fields. All four start and end children
        // must exist, since each is read with getValue().toString().
        PostsTopTotalRef.child(postkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    String timeIterationPartOne = snapshot.child("startTopPostDate").getValue().toString();
                    String timeIterationPartTwo = snapshot.child("startTopPostTime").getValue().toString();
                    String timeIterationOne = timeIterationPartOne + " " + timeIterationPartTwo;

                    String timeIterationPartOne2 = snapshot.child("endTopPostDate").getValue().toString();
                    String timeIterationPartTwo2 = snapshot.child("endTopPostTime").getValue().toString();
                    String timeIterationTwo = timeIterationPartOne2 + " " + timeIterationPartTwo2;

                    String totalDurationTopPostCardOneStart = TimeDifference.findDifference(timeIterationOne, timeIterationTwo);
                    String totalDurationTopPostCardOneStart_days = TimeDifferenceDays.findDifference(timeIterationOne, timeIterationTwo);

                    String totalDurationTopPostCardOneStart_hrs = TimeDifferenceHours.findDifference(timeIterationOne, timeIterationTwo);
                    String totalDurationTopPostCardOneStart_mins = TimeDifferenceMinutes.findDifference(timeIterationOne, timeIterationTwo);
                    String totalDurationTopPostCardOneStart_secs = TimeDifferenceSeconds.findDifference(timeIterationOne, timeIterationTwo);
                    /* ---------BEGINNING OF UPDATING TOTAL DURATION NODE ITEM OF CARD ITERATION----------*/
                    HashMap updateDurationMap = new HashMap<>();
                    updateDurationMap.put("topPostDuration_Total", totalDurationTopPostCardOneStart);
                    updateDurationMap.put("topPostDuration_Days", totalDurationTopPostCardOneStart_days);
                    updateDurationMap.put("topPostDuration_Hours", totalDurationTopPostCardOneStart_hrs);
                    updateDurationMap.put("topPostDuration_Minutes", totalDurationTopPostCardOneStart_mins);
                    updateDurationMap.put("topPostDuration_Seconds", totalDurationTopPostCardOneStart_secs);
                    PostsTopTotalRef.child(postkey).updateChildren(updateDurationMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {

                        }
                    });
                    /* ---------END OF UPDATING TOTAL DURATION NODE ITEM OF CARD ITERATION----------*/
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
    /*------------------------------------------END OF TOP POST PART ---------------------------------------- */
    @Override
    public void onButtonClicked(String text) {
        // Routes the action string to edit, delete, blockcommenting, allowcommenting, share or
        // report; any other text does nothing. The comparisons use ==, so the caller must pass
        // these same literal strings, which Java interns.
        if (text == "edit") {
            String currentDescription = description;
            EditCurrentPost(currentDescription);
        } else if (text == "delete") {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_click_post_confirm_deletion, null);
            TextView postDeletionMainTitleTxt = view.findViewById(R.id.click_post_delete_dialog_title);
            TextView postDeletionMsgTxt =view.findViewById(R.id.click_post_delete_dialog_message);
            TextView deleteIt = view.findViewById(R.id.delete_post);
            TextView cancelDelete = view.findViewById(R.id.cancel_delete_post);
            postDeletionMainTitleTxt.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_delete_dialog_title",  "string", this.getPackageName())));
            postDeletionMsgTxt.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_delete_dialog_message",  "string", this.getPackageName())));
            deleteIt.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_delete_dialog_delete",  "string", this.getPackageName())));
            cancelDelete.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_delete_dialog_cancel",  "string", this.getPackageName())));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            AlertDialog build = builder.create();
            build.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            build.show();
            // The confirmation is sized to 60% of width and 35% of height after show(), for
            // example 648 by 819 pixels on a 1080 by 2340 screen.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
            build.getWindow().setLayout(width, height);
            deleteIt.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View view) { build.dismiss();
                /* -----BEGINNING OF SHOWING LOADING PROGRESS DIALOG -------- */
                postDeletingLoadingDialog.show();
                // The progress dialog ignores outside touches, so the user waits until
                // DeleteCurrentPost either finishes the activity or reports failure.
                postDeletingLoadingDialog.setCanceledOnTouchOutside(false);
                /* -----END OF SHOWING LOADING PROGRESS DIALOG -------- */
                DeleteCurrentPost(); }});
            cancelDelete.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View view) { build.dismiss(); }});
        } else if (text == "blockcommenting") {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_click_post_confirm_block_commenting, null);
            TextView blockCommentingMainTitleTxt = view.findViewById(R.id.click_post_blockcommenting_dialog_title);
            TextView blockCommentingMsgTxt =view.findViewById(R.id.click_post_blockcommenting_dialog_message);
            TextView blockIt = view.findViewById(R.id.block_commenting_on_a_post);
            TextView cancelBlock = view.findViewById(R.id.cancel_block_commenting_on_a_post);
            blockCommentingMainTitleTxt.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_blockcommenting_dialog_title",  "string", this.getPackageName())));
            blockCommentingMsgTxt.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_blockcommenting_dialog_message",  "string", this.getPackageName())));
            blockIt.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_blockcommenting_dialog_block",  "string", this.getPackageName())));
            cancelBlock.setText(this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_blockcommenting_dialog_cancel",  "string", this.getPackageName())));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            AlertDialog build = builder.create();
            build.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            build.show();
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
            build.getWindow().setLayout(width, height);
            blockIt.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View view) {
                // Writing OFF makes the live commentstatus listener in onCreate hide the comment
                // count and button.
                PostsRef.child(Postkey).child("commentstatus").setValue("OFF");
                build.dismiss();
            }});
            cancelBlock.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View view) { build.dismiss(); }});
        } else if (text == "allowcommenting") {
            // Writes ON at once, without a confirmation dialog, and shows the toast without
            // waiting for the write to complete.
            PostsRef.child(Postkey).child("commentstatus").setValue("ON");
            String l = this.getResources().getString(getResources().getIdentifier(Lang + "_click_post_allowcommenting_toast",  "string", this.getPackageName()));
            Toast.makeText(this, l, Toast.LENGTH_SHORT).show();
        } else if (text == "share") {
            // The post is read once for this tap; the share sheet shows only if the post node
            // exists.
            ExampleBottomSheetDialogForSharePost bottomSheetDialogForSharePost2 = new ExampleBottomSheetDialogForSharePost();
            PostsRef.child(Postkey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.exists()) {
                        //----- BEGINNING OF STARTING BOTTOM SHEET ----
                        bottomSheetDialogForSharePost2.show(getSupportFragmentManager(), "exampleBottomSheet");
                        //----- END OF STARTING BOTTOM SHEET ----
                    }
                    else{
                        bottomSheetDialogForSharePost2.dismiss();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } else if (text == "report") {
            // The report sheet is gated the same way: shown only if the post exists.
            ExampleBottomSheetDialogForReportMainPosts bottomSheetDialogForReportMainPosts2 = new ExampleBottomSheetDialogForReportMainPosts();
            PostsRef.child(Postkey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.exists()) {
                        //----- BEGINNING OF STARTING BOTTOM SHEET ----
                        bottomSheetDialogForReportMainPosts2.show(getSupportFragmentManager(), "exampleBottomSheet");
                        //----- END OF STARTING BOTTOM SHEET ----
                    }
                    else{
                        bottomSheetDialogForReportMainPosts2.dismiss();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }
    /* ---------------------- BEGINNING OF DTO MECHANISM ------------------ */
    private void DTO(){
        // Stamps the deletion: order joins the getUTCDate string and the user id with three
        // underscores, and milliseconds is the current epoch time, which the UTC calendar returns
        // unchanged since getTimeInMillis ignores time zones.
        order = getUTCDate() + "___" + currentUserId;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Long milliseconds0 = calendar.getTimeInMillis();
        milliseconds = milliseconds0;
    }
    /**
     * Each helper formats the current instant in UTC with English month names, using a new
     * SimpleDateFormat per call; this one gives HH:mm:ss, which DeleteCurrentPost stores as
     * endTopPostTime.
     */
    public static String getUTCTimeOnly() {
        SimpleDateFormat UTC = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateHomePage = new Date();
        return UTC.format(dateHomePage); }
    /**
     * yyyy-MM-dd, stored as endTopPostDate and later joined with the time for the duration
     * helpers.
     */
    public static String getUTCDateOnly() {
        SimpleDateFormat UTC2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        UTC2.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateHomePage2 = new Date();
        return UTC2.format(dateHomePage2); }
    /**
     * Same date with a three-letter English month name in the middle.
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat UTC1 = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        UTC1.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateHomePage1 = new Date();
        return UTC1.format(dateHomePage1); }
    /**
     * Fourteen fixed-width digits from year down to seconds, so string order matches time order,
     * which suits its use as the start of the order key.
     */
    public static String getUTCDate() {
        SimpleDateFormat UTC = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateHomePage = new Date();
        return UTC.format(dateHomePage); }
/* ---------------- END OF DTO MECHANISM ------------------ */
    /* -------------------- BEGINNING OF CRASH REPORTING MECHANISM----------------- */
    private void CrashReporting(){
        // Sends a non-fatal report made of a log line, a freshly created Throwable whose stack
        // trace points here, and the current user id.
        FirebaseCrashlytics.getInstance().log("Here comes the exception!"); /*  Non fatal crash reporting  */
        Throwable trace2 = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(trace2);
        FirebaseCrashlytics.getInstance().setUserId(currentUserId); }
    /* -------------------- END OF CRASH REPORTING MECHANISM----------------- */

    private void SendUserToMorePostsActivity(){
        // Pauses rather than releases, so the prepared media stays loaded while the other screen
        // is on top.
        pausePlayer();
        Intent intent109 = new Intent(ClickPostActivity.this, MorePostsActivity.class);
        intent109.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent109.putExtra("UID", uid);
        startActivity(intent109);
    }

    private void SendUserToMainActivity() {
        // Finishing returns to whatever screen opened this one; no activity is started here.
        finish();
    }
    @Override
    public void onBackPressed() {
        // Releases the player before finishing, so onStop and onDestroy find Player null and skip
        // it.
        releasePlayer();
        isGoingToMoreActivity = false;
        SendUserToMainActivity();
    }
    private Boolean isGoingToMoreActivity = true;

    @Override
    public void onPause(){  super.onPause();
    }

    @Override
    protected void onRestart() { super.onRestart();
        // Back from more posts: the top spinner goes and the arrow shows again.
        loadingBarTop.setVisibility(View.GONE); if(countUsersPosts > 1){morePosts.setVisibility(View.VISIBLE);}
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only pauses; releasing is left to onDestroy or the back press.
        if (Player != null) {
            pausePlayer();
        }
    }

    @Override
    protected void onDestroy() { super.onDestroy();
        if(Player != null) {Player.release(); }
        // Detaches the more-posts listener through a query built the same way as the one it was
        // added to.
        if(userPostsListener != null) {PostsRef.orderByChild("uid").equalTo(uid).removeEventListener(userPostsListener); }
        // Dismisses the deleting dialog if still showing, then drops the reference.
        if(postDeletingLoadingDialog!= null && postDeletingLoadingDialog.isShowing()){postDeletingLoadingDialog.dismiss();}postDeletingLoadingDialog = null;
    }
    /* ====================== EXOPLAYER PART -------------------------- */
    private void setPlayer(){    /* due to network latency/virtual buffer etc  */
        // Loads by time rather than size: the allocator hands out segments of 2097152 bytes, the
        // four duration limits come from the fields above, -1 leaves the byte target unset, and
        // time thresholds take priority over size. Extension renderers are preferred over the
        // built-in ones when both can handle a format.
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 2097152)).setBufferDurationsMs(MIN_BUFFER_DURATION, MAX_BUFFER_DURATION, MIN_PLAYBACK_START_BUFFER, MIN_PLAYBACK_RESUME_BUFFER)
                .setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).build();

        DefaultTrackSelector dts = new DefaultTrackSelector(ClickPostActivity.this);       /* for rendering etc  */
        DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(ClickPostActivity.this);
        defaultRenderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);     /* prefer extension renderers */
        Player = new ExoPlayer.Builder(ClickPostActivity.this, defaultRenderersFactory).setTrackSelector(dts).setLoadControl(defaultLoadControl).build();

    }
    private void startPlayer(){
        // Requires contentUri. Autoplay is held off while the source is set and switched on just
        // before prepare(), so playback begins as soon as 500 ms is buffered.
        // Utils.fileLocationType selects the factory: a result of 1 picks the cached source
        // factory, anything else the default one.
        if (contentUri !=null) {
            Player.setPlayWhenReady(false);
            MediaItem mediaItem = MediaItem.fromUri(contentUri);
            /* use the cached media source for location type 1, the default one otherwise */
            if(Utils.fileLocationType(contentUri) == 1){
                mediaSource = Utils.getCachedMediaSourceFactory(ClickPostActivity.this, ClickPostActivity.this).createMediaSource(mediaItem);
            }else { mediaSource = Utils.getDefaultMediaSourceFactory(ClickPostActivity.this).createMediaSource(mediaItem); }
            Player.setMediaSource(mediaSource);
            Player.setPlayWhenReady(true);
            Player.prepare();
        }
    }
    private void pausePlayer(){
        Player.setPlayWhenReady(false);
    }
    /**
     * Detaches this activity as listener and releases the player, then sets the field to null so
     * every later null check skips it.
     */
    private void releasePlayer(){if(Player != null){Player.removeListener(this); Player.release(); Player.setPlayWhenReady(false); Player.stop(); Player = null;
    } }
    private void videoThumbnailMethod(Uri video){
        // Glide's frame option takes microseconds, so 1000000 picks the frame one second in; the
        // bitmap is disk-cached and shown until the first frame renders.
        RequestOptions requestOptions = new RequestOptions().frame(1000000);
        Glide.with(getApplicationContext()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(video).apply(requestOptions).into(PostVideoThumbnail); }
    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // Errors are only logged; if one happens before the first frame, the spinner and thumbnail
        // stay because onRenderedFirstFrame never runs.
        Timber.d("Lifecycle: onPlayerError: %s", error.toString()); }
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        String playBackStateString;
        // Maps each state constant to a readable name for the log; any other value is logged as
        // UNKNOWN.
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                playBackStateString = "ENDED"; break;
            case ExoPlayer.STATE_READY:
                playBackStateString = "READY"; break;
            case ExoPlayer.STATE_BUFFERING:
                playBackStateString = "BUFFERING"; break;
            case ExoPlayer.STATE_IDLE:
                playBackStateString = "IDLE"; break;
            default:
                playBackStateString = "UNKNOWN"; break; }
        Timber.d("Lifecycle: onPlaybackStateChanged: %s", playBackStateString); }
    @Override
    public void onRenderedFirstFrame() { // the first video frame is rendered: hide the loading items and show the controls
        Player.Listener.super.onRenderedFirstFrame(); videoTag.setVisibility(View.GONE); loadingBar.setVisibility(View.GONE);
        // Hiding loadingBar here is what unlocks the video double-tap toggle set up in onCreate.
        volumeOn1.setVisibility(View.VISIBLE); PostVideoThumbnail.setVisibility(View.GONE); PostVideoController.setVisibility(View.VISIBLE); }
    @Override
    public void onIsLoadingChanged(boolean isLoading) {     /*       tells you if there's something loading to display  */
        String truth;
        truth = isLoading ? "true" : "false";
        Timber.d("Lifecycle: onIsLoadingChanged: %s", truth); }
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {     /*    tells you if you are playing back or paused   */
        String playing;
        playing = isPlaying ? "Play" : "Pause";
        Timber.d("Lifecycle: onIsPlayingChanged: %s", playing);
    }

    @Override
    public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
        // Cache callbacks only log the byte counts and the ignore reason; playback does not depend
        // on them.
        Timber.d("Lifecycle: onCachedBytesRead called, cacheSizeBytes is %d, cachedBytesRead is %d", cacheSizeBytes, cachedBytesRead);
    }

    @Override
    public void onCacheIgnored(int reason) {
        Timber.d("Lifecycle: onCachedBytesIgnored, reason code: %d", reason);
    }
}
