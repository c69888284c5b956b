/*
 * Shows one private post, image or video, read from XPosts/{UID}/{PostKey} taken from the starting
 * Intent, together with its description, author name, like, comment and view counts, and gives the
 * post's owner a bottom sheet to edit, delete or switch commenting; the sheet's choice comes back
 * through onButtonClicked. Before any of the post is loaded, onCreate looks for a report the
 * current user filed on this post; if one exists, a blocking dialog offers to go back or withdraw
 * it, and withdrawing lets that same live listener load the post. Video posts play through the
 * single ExoPlayer in Player, built by setPlayer and fed by startPlayer, released when leaving and
 * rebuilt in onRestart. Screen text comes from string resources named by Lang plus a suffix, and
 * most views are redrawn by live database listeners, so edits and like toggles only write data and
 * leave the redrawing to those listeners.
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.shopgun.android.zoomlayout.ZoomLayout;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.cacheVideo.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Implements three callback sets: the owner's bottom sheet calls onButtonClicked, the caching
 * media source reports to onCachedBytesRead and onCacheIgnored, and Player reports playback events
 * to the Player.Listener overrides near the end of the class.
 */
public class ClickPrivatePostActivity extends AppCompatActivity implements ExampleBottomSheetDialogForClickPostPr.BottomSheetListener, CacheDataSource.EventListener, Player.Listener {

    /**
     * Root of Firebase Storage; used only when a post is deleted, to remove its media under
     * "Private Post All(IVA)/{currentUserId}".
     */
    private StorageReference PostAllReference;

    /**
     * Built by ShowPostingDialog each time the current user's report on this post is found; it
     * cannot be dismissed except through its own two buttons.
     */
    private AlertDialog postReportedDialog;
    /**
     * Spinner dialog built once in onCreate, shown when deletion starts, and dismissed either on a
     * failed delete or in onDestroy.
     */
    private Dialog postDeletingLoadingDialog;

    /**
     * Most of these references are scoped to the shown post's owner uid and Postkey in onCreate,
     * so they are valid only after the Intent extras have been read.
     */
    private DatabaseReference XClickPostsMoreLikeExtraRef, NotificationComntRef, XClickPostRef, PositioningRefPr,
            XClickPostsMoreRef, RootRef, XPostsRef, XStoragePostKeyListForDeletingRef,
            XClickPostsMoreRepliesLikeExtraRef, XClickPostsMoreRepliesRef, ReportPrivatePostRef, XUpdateCommentsRef, PositioningRef2Pr;
    private FirebaseAuth mAuth;

    /**
     * description keeps the full, unshortened text from the database; it feeds the expand toggle
     * and is the starting text of the edit dialog.
     */
    private String username, description, currentUserId;

    private ImageButton CommentPostButton1;
    private ImageView PostImage, volumeOn1, volumeOff1, arrowback3, LikePostButton1, menuMore, morePosts, IndexPostButton1;
    private ProgressBar loadingBar, loadingBarTop, descriptionProgressBar;
    private TextView DisplayNumberOfLikes1, PostDescription, PostUsername, DisplayNumberOfComnt, DisplayNumberOfViews;
    private ZoomLayout mainLay;
    private StyledPlayerView PostVideo;
    private PlayerControlView PostVideoController;
    private ImageView PostVideoThumbnail;
    private ImageView videoTag;
    private MediaSource mediaSource;
    private ExoPlayer Player;
    /**
     * type is "image" or "video" once the post is loaded and null before that; onRestart rebuilds
     * playback only when it is "video".
     */
    private String uid, type, video, image, Postkey;
    RelativeLayout topToolbar;
    LinearLayout PostInfo;
    LinearLayout PostInfoStatistic;
    /**
     * Stays null for image posts, which turns startPlayer into a no-op for them.
     */
    private Uri contentUri;
    /**
     * Taken from the Intent with a default of 0 and written to PositioningPr when the post is
     * deleted.
     */
    int position;
    private String databaseUserId;
    private static final int REQUEST_CODE_NEW_MEDIA_FROM_DEVICE = 100;
    /**
     * order and milliseconds are filled by DTO during deletion and then written to Positioning2Pr;
     * both are null before DTO runs.
     */
    private String order;
    private Long milliseconds;

    /**
     * Buffer limits in milliseconds passed to the load control in setPlayer: keep at least 3000 ms
     * and at most 8000 ms buffered, start after 500 ms, and resume after a stall once 1500 ms are
     * buffered.
     */
    int MIN_BUFFER_DURATION = 3000;
    int MAX_BUFFER_DURATION = 8000;
    int MIN_PLAYBACK_RESUME_BUFFER = 1500;
    int MIN_PLAYBACK_START_BUFFER = 500;

    /**
     * Set true by a like tap and cleared once the single read has written the toggle, so a read
     * that arrives later without a fresh tap makes no second write.
     */
    Boolean LikeChecker = false;
    /**
     * True while the description shows the shortened text with the "more" label, false while the
     * full text is shown; shared by every touch listener attached to the description.
     */
    Boolean isCheck = true;

    /**
     * Fallback comment count, shown as 0 when the post has no commentsNumber node.
     */
    int commentsNumber = 0;
    /**
     * countUsersPosts mirrors how many posts the owner has, so onRestart can show the more-posts
     * button again without a new read; countLikes1 holds the last like count drawn.
     */
    int countLikes1, countUsersPosts;
    private Boolean isGoingToMoreActivity = true;
    /**
     * Kept so the posts-count listener can be removed in onDestroy and so setLikeButtonStatus can
     * tell that its likes listener is already attached.
     */
    private ValueEventListener userPostsCountListener, likesStatusListener;

    /**
     * Starts as the device language code and may be replaced with "en" in onCreate; every string
     * lookup forms its resource name as Lang plus a suffix.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_private_post);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // When the string resource named by the device language is missing or empty, English is
        // used. Every later lookup builds its resource name as Lang + "_suffix".
        int langResId = getResources().getIdentifier(Lang, "string", getPackageName());
        if (langResId == 0 || TextUtils.isEmpty(getResources().getString(langResId))) {
            Lang = "en";
        }
        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user: if getCurrentUser() returned null, this line would throw
        // before anything is shown.
        currentUserId = mAuth.getCurrentUser().getUid();
        PostAllReference = FirebaseStorage.getInstance().getReference();
        PostInfo = findViewById(R.id.post_info_pr);
        PostInfoStatistic = findViewById(R.id.post_info_statistic_pr);
        topToolbar = findViewById(R.id.rellllllayout1_pr);
        loadingBarTop = findViewById(R.id.prepost_top_loading_circular_bar_pr);
        // The deleting dialog and its localized label are prepared up front, so DeleteCurrentPost
        // only has to show it.
        postDeletingLoadingDialog = new Dialog(ClickPrivatePostActivity.this);
        postDeletingLoadingDialog.setContentView(R.layout.activity_click_post_pr_deleting_progress_bar);
        TextView deletingPrivatePostTxt = (TextView) postDeletingLoadingDialog.findViewById(R.id.deleting_private_post_txt);
        deletingPrivatePostTxt.setText(getResources().getString(getResources().getIdentifier(Lang+"_deleting_private_post_txt", "string", getPackageName())));
        descriptionProgressBar = findViewById(R.id.click_post_description_progress_bar_pr);
        // The PostKey and UID extras must be present; calling toString() on a missing extra would
        // throw. position falls back to 0.
        Postkey = getIntent().getExtras().get("PostKey").toString();
        uid = getIntent().getExtras().get("UID").toString();
        position = getIntent().getIntExtra("position", 0);
        RootRef = FirebaseDatabase.getInstance().getReference();
        // XClickPostRef is the post itself at XPosts/{uid}/{Postkey}; the *More* references hold
        // its comments, likes, views and replies under parallel trees with the same uid/Postkey
        // keys.
        XClickPostRef = FirebaseDatabase.getInstance().getReference().child("XPosts").child(uid).child(Postkey);
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        XClickPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain").child(uid).child(Postkey);
        XClickPostsMoreLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain_LikesExtra").child(uid).child(Postkey);
        XClickPostsMoreRepliesRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(uid).child(Postkey);
        XClickPostsMoreRepliesLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain_LikesExtra").child(uid).child(Postkey);
        XUpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("XUpdateComments");
        XStoragePostKeyListForDeletingRef = FirebaseDatabase.getInstance().getReference().child("XStoragePostKeyListForDeleting").child(uid);
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        // Reports for private posts sit in one flat list and are found by their uniqueCode field
        // rather than by key.
        ReportPrivatePostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Private_Posts");
        PositioningRefPr = FirebaseDatabase.getInstance().getReference().child("PositioningPr");
        PositioningRef2Pr = FirebaseDatabase.getInstance().getReference().child("Positioning2Pr");

        PostImage = findViewById(R.id.click_post_image_pr);
        PostVideo = findViewById(R.id.click_post_video_pr);
        PostVideoController = findViewById(R.id.click_post_video_controller_pr);
        PostVideoThumbnail = findViewById(R.id.click_post_video_thumbnail_pr);
        // The player is created for every post, images included, so Player is non-null wherever
        // later code uses it until a release sets it to null.
        setPlayer();
        videoTag = findViewById(R.id.video_tag1_pr);
        loadingBar = findViewById(R.id.loading_circular_bar1_pr);
        volumeOn1 = findViewById(R.id.volume_on_pr);
        volumeOff1 = findViewById(R.id.volume_off_pr);
        PostDescription = findViewById(R.id.click_post_description_pr);
        PostUsername = findViewById(R.id.profile_username_pr);
        LikePostButton1 = findViewById(R.id.like_button1_pr);
        DisplayNumberOfLikes1 = findViewById(R.id.display_number_of_likes1_pr);
        morePosts = findViewById(R.id.more_posts_pr);
        DisplayNumberOfViews = findViewById(R.id.click_post_display_number_of_views_pr);
        mainLay = findViewById(R.id.Lay1_pr);
        menuMore = findViewById(R.id.more_menu_pr);

        // Only the owner of the post gets the menu
        if (currentUserId.equals(uid)) {
            menuMore.setVisibility(View.VISIBLE);
        }
        // Tapping the menu reads the post again first, so the sheet opens only while the post
        // still exists, for instance not after it was deleted elsewhere.
        menuMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ExampleBottomSheetDialogForClickPostPr bottomSheet = new ExampleBottomSheetDialogForClickPostPr();
                XPostsRef.child(uid).child(Postkey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                        }else {
                            bottomSheet.dismiss();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
             }
        });

        // Live count of the owner's posts; the listener is stored so onDestroy can detach it.
        XPostsRef.child(uid).addValueEventListener(userPostsCountListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    countUsersPosts = (int) snapshot.getChildrenCount();
                    // The button offering more posts appears only when there is another post to
                    // move to: a count of 1 hides it, 2 or more shows it. When the owner's node is
                    // gone the visibility stays as it was.
                    if (countUsersPosts > 1) {
                        morePosts.setVisibility(View.VISIBLE);
                    }else {
                        morePosts.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The key searched for is the post key, three underscores and the current user's id, e.g.
        // post "abc" and user "u1" give "abc___u1". Because this is a live listener, withdrawing
        // the report later makes it fire again with no match and fall through to loading the post.
        ReportPrivatePostRef.orderByChild("uniqueCode").equalTo(Postkey+"___"+currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String reportedType = snapshot.child("reportedType").toString();
                    // The dialog is shown only while the activity is not finishing, since it needs
                    // a live window to attach to; in this case the post itself is never loaded.
                    if (!isFinishing()) {
                        ShowPostingDialog();
                    }
                }else {
                    // A single read is enough here because the media type and its URL decide the
                    // layout once; the text fields have their own live listener below.
                    XClickPostRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists()) {

                                // When a post has both "postimage" and "postvideo", the image
                                // branch wins and the video is never prepared.
                                if(dataSnapshot.hasChild("postimage")) {
                                    type = "image";
                                    PostVideo.setVisibility(View.GONE);
                                    PostVideoController.setVisibility(View.GONE);
                                    PostVideoThumbnail.setVisibility(View.GONE);
                                    PostImage.setVisibility(View.VISIBLE);
                                    image = dataSnapshot.child("postimage").getValue().toString();
                                    Glide.with(getApplicationContext())
                                            .load(image)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(PostImage);
                                    // For images the spinner is hidden at once, without waiting
                                    // for Glide to finish loading.
                                    loadingBar.setVisibility(View.GONE);
                                    // Each double tap alternates: the first shows the info panel
                                    // and toolbar and locks zoom at 1x, the next hides them and
                                    // allows zoom up to 10x. Returning false leaves the tap to the
                                    // ZoomLayout's own handling.
                                    mainLay.addOnDoubleTapListener(new ZoomLayout.OnDoubleTapListener() {
                                        boolean flag = true;
                                        @Override
                                        public boolean onDoubleTap(@NonNull ZoomLayout view, @NonNull ZoomLayout.TapInfo details) {
                                            if(flag && dataSnapshot.exists()) {
                                                PostInfo.setVisibility(View.VISIBLE);
                                                topToolbar.setVisibility(View.VISIBLE);
                                                view.setMaxScale(1f);
                                            }
                                            else {
                                                PostInfo.setVisibility(View.INVISIBLE);
                                                topToolbar.setVisibility(View.GONE);
                                                view.setMaxScale(10f);
                                            }
                                            flag = !flag;

                                            return false;
                                        }
                                    });

                                }
                                else if (dataSnapshot.hasChild("postvideo")){
                                    // Video branch: the views line, video tag, spinner and
                                    // thumbnail are shown first; onRenderedFirstFrame later hides
                                    // the tag, spinner and thumbnail and shows the controller.
                                    type = "video";
                                    DisplayNumberOfViews.setVisibility(View.VISIBLE);
                                    videoTag.setVisibility(View.VISIBLE);
                                    loadingBar.setVisibility(View.VISIBLE);
                                    PostVideoThumbnail.setVisibility(View.VISIBLE);
                                    PostVideo.setVisibility(View.VISIBLE);
                                    PostImage.setVisibility(View.GONE);
                                    PostVideoController.setVisibility(View.GONE);
                                    video = dataSnapshot.child("postvideo").getValue().toString();
                                    contentUri = Uri.parse(video);
                                    // The thumbnail covers the player area until the first frame
                                    // is drawn.
                                    videoThumbnailMethod(contentUri);
                                    // Order matters: the view and controller must share the same
                                    // Player that startPlayer prepares, and the listener has to be
                                    // registered for onRenderedFirstFrame to clear the loading
                                    // overlay.
                                    PostVideo.setPlayer(Player);
                                    startPlayer();
                                    Player.addListener(ClickPrivatePostActivity.this);
                                    PostVideoController.setPlayer(Player);
                                    mainLay.addOnDoubleTapListener(new ZoomLayout.OnDoubleTapListener() {
                                        boolean flag = true;
                                        @Override
                                        public boolean onDoubleTap(@NonNull ZoomLayout view, @NonNull ZoomLayout.TapInfo details) {
                                            // Ignore double taps while the video is still loading
                                            if(loadingBar.getVisibility()==View.GONE) {
                                                // Showing the info panel also pauses the video and
                                                // hides the controller; hiding the panel resumes
                                                // playback and allows zoom again.
                                                if (flag && dataSnapshot.exists()) {
                                                    PostVideoController.setVisibility(View.GONE);
                                                    Player.pause();
                                                    PostInfo.setVisibility(View.VISIBLE);
                                                    topToolbar.setVisibility(View.VISIBLE);
                                                    view.setMaxScale(1f);
                                                } else {
                                                    PostVideoController.setVisibility(View.VISIBLE);
                                                    Player.play();
                                                    PostInfo.setVisibility(View.INVISIBLE);
                                                    topToolbar.setVisibility(View.GONE);
                                                    view.setMaxScale(10f);
                                                }
                                                flag = !flag;
                                            }
                                            return false;
                                        }
                                    });
                                    // The visible volume icon records the sound state: muting sets
                                    // volume 0, unmuting sets 1f, and onRestart reads volumeOff1's
                                    // visibility to keep the choice on a rebuilt player.
                                    volumeOn1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            volumeOn1.setVisibility(View.GONE);
                                            volumeOff1.setVisibility(View.VISIBLE);
                                            Player.setVolume(0);
                                        }
                                    });
                                    volumeOff1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            volumeOn1.setVisibility(View.VISIBLE);
                                            volumeOff1.setVisibility(View.GONE);
                                            Player.setVolume(1f);
                                        }
                                    });
                                    // Views are counted once when the video loads; the line is not
                                    // redrawn afterwards.
                                    seeViewButtonStatus();
                                }
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                    // Live listener on the post, so an edit saved from EditCurrentPost redraws the
                    // description and name without reopening the screen.
                    XClickPostRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()) {
                                description = dataSnapshot.child("description").getValue().toString();
                                // Texts over 180 characters are cut to 170 plus the "more" label;
                                // a 200-character text shows its first 170 characters, while a
                                // 180-character text is shown whole.
                                if (description.length() > 180) {
                                    String moreTxt = getResources().getString(getResources().getIdentifier(Lang + "_more_txt", "string", getPackageName()));
                                    // The user's text is HTML-escaped before being wrapped in the
                                    // green bold label markup, so markup typed into a description
                                    // shows as plain characters instead of formatting.
                                    Spanned descriptionText = Html.fromHtml(Html.escapeHtml(description.substring(0, 170)) + "<font color=\"#2E7D32\"><b>  " + moreTxt + "  " + "</b></font>");
                                    PostDescription.setText(descriptionText);
                                    // A fresh touch listener is set each time the description
                                    // changes, and each captures that version's shortened text for
                                    // collapsing.
                                    PostDescription.setOnTouchListener(new View.OnTouchListener() {
                                        private static final int MAX_CLICK_DURATION = 100;
                                        private long startClickTime;

                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            switch (motionEvent.getAction()) {
                                                case MotionEvent.ACTION_DOWN: {
                                                    // ACTION_DOWN marks the start time; only the
                                                    // matching ACTION_UP decides whether the touch was a
                                                    // tap.
                                                    startClickTime = Calendar.getInstance().getTimeInMillis();
                                                    break;
                                                }
                                                case MotionEvent.ACTION_UP: {
                                                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                                                    // Only a touch shorter than 100 ms toggles the text:
                                                    // a 60 ms tap expands or collapses it, while a 150
                                                    // ms press or a drag leaves it alone.
                                                    if (clickDuration < MAX_CLICK_DURATION) {
                                                        if (isCheck) {
                                                            PostDescription.setText(description);
                                                            // Once the text has been expanded, the 10-line cap
                                                            // stays in force after collapsing too.
                                                            PostDescription.setMaxLines(10);
                                                            isCheck = false;
                                                        } else {
                                                            PostDescription.setText(descriptionText);
                                                            isCheck = true;
                                                        }
                                                    }
                                                }
                                            }
                                            // Returning false lets the view's own touch handling
                                            // and the link movement method still receive the
                                            // event, so links in the text remain clickable.
                                            return false;
                                        }
                                    });
                                } else {
                                    PostDescription.setText(description);
                                }
                                PostDescription.setMovementMethod(LinkMovementMethod.getInstance());
                                // The author name is stored under the key "usrname".
                                username = dataSnapshot.child("usrname").getValue().toString();
                                PostUsername.setText(username);

                            }else {
                                // When the post disappears, for example after deletion, the
                                // statistics row and the owner menu are hidden.
                                PostInfoStatistic.setVisibility(View.INVISIBLE);
                                menuMore.setVisibility(View.INVISIBLE);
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


        arrowback3 = findViewById(R.id.backArrow3_pr);
        // The back arrow only finishes this activity; Player is released later, in onDestroy.
        arrowback3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGoingToMoreActivity = false;
                SendUserToProfileActivity();
            }
        });


        // The button is hidden and the top spinner shown while the next screen opens; onRestart
        // hides the spinner and restores the button when the user comes back.
        morePosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePosts.setVisibility(View.INVISIBLE);
                loadingBarTop.setVisibility(View.VISIBLE);
                SendUserToMorePrivatePostsActivity();
            }
        });

        // A like tap reads the current like set once and flips the current user's entry; the
        // button image and count are redrawn by the listener set in setLikeButtonStatus.
        LikePostButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LikeChecker = true;
                XClickPostsMoreRef.child("likes")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (LikeChecker.equals(true)) {
                                    // An existing entry means the user already liked the post, so
                                    // it is removed; otherwise it is written as true and the
                                    // button pulses. Example: likes {u1, u2} with current user u1
                                    // becomes {u2}.
                                    if (dataSnapshot.hasChild(currentUserId)) {
                                        XClickPostsMoreRef.child("likes").child(currentUserId).removeValue();
                                        LikeChecker = false;
                                    } else {
                                        XClickPostsMoreRef.child("likes").child(currentUserId).setValue(true);
                                        LikeChecker = false;
                                        pulseAnimation(LikePostButton1);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
            }
        });
        // Fires on every change to the post; setLikeButtonStatus returns early after its first
        // call, so only one likes listener is ever attached.
        XClickPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    setLikeButtonStatus(Postkey);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        DisplayNumberOfComnt = findViewById(R.id.display_number_of_comments_pr);
        // Shows the stored commentsNumber as text; with no such node, commentsNumber's 0 is shown.
        XClickPostsMoreRef.child("commentsNumber").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    DisplayNumberOfComnt.setText(snapshot.getValue().toString());
                }else {
                    DisplayNumberOfComnt.setText(String.valueOf(commentsNumber));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        CommentPostButton1 = findViewById(R.id.comment_button1_pr);
        // A comment tap does cleanup and then opens the comments screen; only the third removal
        // gates the navigation, while the cleanup read and the first two removals run without
        // being awaited.
        CommentPostButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove comment entries that have no author
                XClickPostsMoreRef.child("XCommentsMain")
                        .orderByKey()
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Any comment entry lacking a "uid" child is deleted, e.g. of keys
                                // c1 (has uid) and c2 (no uid), only c2 is removed.
                                if (dataSnapshot.exists()){
                                    for(DataSnapshot ds: dataSnapshot.getChildren()) {
                                        String key = ds.getKey();
                                        if(!ds.hasChild("uid")) {
                                            try {
                                                XClickPostsMoreRef.child("XCommentsMain").child(key).removeValue();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                // Clears the current user's entries in XUpdateComments0, XUpdateComments2 and
                // XUpdateComments before opening comments.
                FirebaseDatabase.getInstance().getReference().child("XUpdateComments0").child(currentUserId).removeValue();
                FirebaseDatabase.getInstance().getReference().child("XUpdateComments2").child(currentUserId).removeValue();
                XUpdateCommentsRef.child(currentUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // If removing XUpdateComments fails, the comments screen does not open.
                        if (task.isSuccessful()) {
                            Intent commentsintent = new Intent(ClickPrivatePostActivity.this, CommentsActivityonPrivatePosts.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing comments activity on
                            // the back stack instead of stacking a new one.
                            commentsintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            commentsintent.putExtra("PostKey", Postkey);
                            commentsintent.putExtra("UID", uid);
                            startActivity(commentsintent);
                        }
                    }
                });
            }
        });

        // "ON" shows the comment count and button; any other value hides them, and a missing node
        // leaves them as they are.
        XClickPostRef.child("commentstatus").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    if (snapshot.getValue().toString().equals("ON")) {
                        DisplayNumberOfComnt.setVisibility(View.VISIBLE);
                        CommentPostButton1.setVisibility(View.VISIBLE);
                    } else {
                        DisplayNumberOfComnt.setVisibility(View.INVISIBLE);
                        CommentPostButton1.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds the non-cancelable dialog shown to a user who has reported this post, with two
     * choices: leave the screen or withdraw the report.
     */
    private void ShowPostingDialog(){
        LayoutInflater factory = LayoutInflater.from(ClickPrivatePostActivity.this);
        final View view = factory.inflate(R.layout.activity_click_post_pr_reported_by_you_window, null);
        TextView clickPostReportedByYouTitleTxt = view.findViewById(R.id.click_post_pr_reported_by_you_title);
        TextView clickPostReportedByYouMessageTxt = view.findViewById(R.id.click_post_pr_reported_by_you_message);
        TextView backClickPostReportedByYouTxt = view.findViewById(R.id.back_click_post_pr_reported_by_you);
        TextView cancelReportClickPostReportedByYouTxt = view.findViewById(R.id.cancel_report_reported_by_you_pr);

        clickPostReportedByYouTitleTxt.setText(getResources().getString(getResources().getIdentifier(Lang+"_click_post_pr_reported_by_you_title", "string", getPackageName())));
        clickPostReportedByYouMessageTxt.setText(getResources().getString(getResources().getIdentifier(Lang+"_click_post_pr_reported_by_you_message", "string", getPackageName())));
        backClickPostReportedByYouTxt.setText(getResources().getString(getResources().getIdentifier(Lang+"_back_click_pr_post_reported_by_you", "string", getPackageName())));
        cancelReportClickPostReportedByYouTxt.setText(getResources().getString(getResources().getIdentifier(Lang+"_cancel_report_reported_by_you_pr", "string", getPackageName())));
        AlertDialog.Builder builder = new AlertDialog.Builder(ClickPrivatePostActivity.this);
        builder.setView(view);
        postReportedDialog = builder.create();
        // The transparent window background lets the inflated layout's own background and shape
        // show.
        postReportedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with setCanceledOnTouchOutside(false), neither the back key nor a tap outside
        // can close the dialog.
        postReportedDialog.setCancelable(false);
        postReportedDialog.show();
        postReportedDialog.setCanceledOnTouchOutside(false);
        // Sized to 70% of the screen width and 40% of its height, e.g. 1080x2340 pixels gives
        // 756x936; setLayout only takes effect on a dialog already shown.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.7);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.4);
        postReportedDialog.getWindow().setLayout(width, height);
        backClickPostReportedByYouTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postReportedDialog.dismiss();
                // Going back finishes the activity without loading the post.
                SendUserToProfileActivity();
            }
        });
        cancelReportClickPostReportedByYouTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postReportedDialog.dismiss();
                DatabaseReference ref;
                ref = ReportPrivatePostRef;
                // Same key as the live query in onCreate, so it finds the report or reports that
                // triggered this dialog.
                Query query = ref.orderByChild("uniqueCode").equalTo(Postkey + "___" + currentUserId);
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Every matching report is deleted; the live report listener in onCreate
                        // then sees no match and loads the post on this same screen.
                        for(DataSnapshot snapshot: dataSnapshot.getChildren()) {
                            String key = snapshot.getKey();
                            ReportPrivatePostRef.child(key).removeValue();
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d(MyApplication.TAG, databaseError.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Attaches the live likes listener once; a later call returns early because
     * likesStatusListener is already set.
     */
    private void setLikeButtonStatus(String PostKey) {
        if (likesStatusListener != null) {
            return;
        }
        likesStatusListener = XClickPostsMoreRef.child("likes")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The count covers every child under likes, the current user included; 3
                        // likers give "3 Likes". The image shows whether the current user is among
                        // them.
                        if (dataSnapshot.hasChild(currentUserId)) {
                            countLikes1 = (int) dataSnapshot.getChildrenCount();
                            LikePostButton1.setImageResource(R.drawable.ic_baseline_dislike4);
                            DisplayNumberOfLikes1.setText(countLikes1+" Likes");
                        } else {
                            countLikes1 = (int) dataSnapshot.getChildrenCount();
                            LikePostButton1.setImageResource(R.drawable.ic_baseline_dislike3);
                            DisplayNumberOfLikes1.setText(countLikes1+" Likes");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Pulses LikePostButton1 toward 1.2x in both axes, reversing every 300 ms, and pauses it after
     * 600 ms, which is about one grow-and-shrink cycle, so the scale ends close to where it
     * started.
     */
    private ObjectAnimator pulseAnimation(ImageView Icon) {
        final ObjectAnimator imgViewAnimator = ObjectAnimator.ofPropertyValuesHolder(LikePostButton1
                , PropertyValuesHolder.ofFloat("scaleX", 1.2f)
                , PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        imgViewAnimator.setDuration(300); // duration 0.3 second
        imgViewAnimator.setRepeatCount(ObjectAnimator.INFINITE); // loop forever
        imgViewAnimator.setRepeatMode(ObjectAnimator.REVERSE);  // reverse the previous animation
        imgViewAnimator.start();  // start animation

        // new Handler() binds to the calling thread's looper; it is called from a Firebase
        // callback, which runs on the main thread.
        Handler stopAnimationHandler = new Handler();
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                imgViewAnimator.pause();  // pause animation
            }
        };
        stopAnimationHandler.postDelayed(myRunnable, 600);  // stop animation after 0.6 second
        return imgViewAnimator;
    }

    /**
     * Reads the views node once and shows its child count with a localized suffix, e.g. 12
     * children give "12 " plus the suffix; with no views node the text stays as the layout set it.
     */
    private void seeViewButtonStatus() {
        XClickPostsMoreRef.child("views").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    int countViews = (int) snapshot.getChildrenCount();
                    String videoPostViewsTxt = getResources().getString(getResources().getIdentifier(Lang+"_video_post_views_txt", "string", getPackageName()));
                    DisplayNumberOfViews.setText(countViews+" "+videoPostViewsTxt);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Opens a dialog prefilled with the current description; saving writes the new text to the
     * post, and the live listener in onCreate redraws it.
     */
    private void EditCurrentPost(String description) {
        String ClickPostEditDialogTitle = getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_edit_dialog_title", "string", getPackageName()));
        String ClickPostEditDialogUpdate = getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_edit_dialog_update", "string", getPackageName()));
        String ClickPostEditDialogCancel = getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_edit_dialog_cancel", "string", getPackageName()));
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ClickPrivatePostActivity.this);
        builder1.setTitle(ClickPostEditDialogTitle);
        final EditText editText = new EditText(ClickPrivatePostActivity.this);
        editText.setText(description);
        builder1.setView(editText);

        builder1.setPositiveButton(ClickPostEditDialogUpdate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                descriptionProgressBar.setVisibility(View.VISIBLE);
                // Runs of line breaks are collapsed to one, so "a\n\n\nb" is saved as "a\nb".
                String EditText = editText.getText().toString().replaceAll("\n+", "\n");
                XClickPostRef.child("description").setValue(EditText)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    // On success the spinner stays 1200 ms longer before it is
                                    // hidden and a localized toast confirms the update.
                                    descriptionProgressBar.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            descriptionProgressBar.setVisibility(View.GONE);
                                            String EditCurrentPost = getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_EditCurrentPost_txt", "string", getPackageName()));
                                            Toast.makeText(ClickPrivatePostActivity.this, EditCurrentPost, Toast.LENGTH_SHORT).show();
                                        }
                                    }, 1200);
                                } else {
                                    // A failed write only hides the spinner, with no message.
                                    descriptionProgressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        });
        builder1.setNegativeButton(ClickPostEditDialogCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                descriptionProgressBar.setVisibility(View.GONE);
                dialog.cancel();
            }
        });
        // getButton returns a button only after show(), so the Update button is disabled after
        // showing; it stays disabled until the text is changed.
        AlertDialog dialog = builder1.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Text of 5000 or more characters opens a limit warning and keeps Update disabled;
                // empty text also disables it, and 1 to 4999 characters enable it.
                if (s.length() > 4999){
                    String ClickPostDescriptionLimitTitle = getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_description_limit_title", "string", getPackageName()));
                    String ClickPostDescriptionLimitMessage = getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_description_limit_message", "string", getPackageName()));
                    String ClickPostDescriptionLimitPositive = getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_description_limit_positive", "string", getPackageName()));
                    new AlertDialog.Builder(ClickPrivatePostActivity.this)
                            .setTitle(ClickPostDescriptionLimitTitle)
                            .setMessage(ClickPostDescriptionLimitMessage)
                            .setPositiveButton(ClickPostDescriptionLimitPositive, null)
                            .show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else if (TextUtils.isEmpty(editText.getText())) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else{
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }

    /**
     * Deletes the post and the data attached to it, then records the deletion in two positioning
     * nodes and returns to the previous screen.
     */
    private void DeleteCurrentPost() {
        // One multi-path update that sets five paths to null deletes the post and its comments,
        // replies and like extras together; Firebase applies all of them or none.
        Map update = new HashMap<>();
        update.put("/XPostsMore_CommentsMain/"+uid+"/"+Postkey, null);
        update.put("/XPosts/"+uid+"/"+Postkey, null);
        update.put("/XPostsMore_CommentsMain_LikesExtra/"+uid+"/"+Postkey, null);
        update.put("/XPostsMore_RepliesMain/"+uid+"/"+Postkey, null);
        update.put("/XPostsMore_RepliesMain_LikesExtra/"+uid+"/"+Postkey, null);
        RootRef.updateChildren(update).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    // After the update succeeds, the comments node is removed once more and then
                    // its likesNumbers and commentsNumber children are set to null; neither result
                    // is acted on.
                    XClickPostsMoreRef.removeValue()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()){
                                        HashMap<String, Object> newPosting = new HashMap<>();
                                        newPosting.put("likesNumbers", null);
                                        newPosting.put("commentsNumber", null);
                                        XClickPostsMoreRef.updateChildren(newPosting)
                                                .addOnCompleteListener(new OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(@NonNull Task task) {
                                                    }
                                                });
                                    }
                                }
                            });
                    // Removes the current user's comment notifications whose postkey is this post.
                    NotificationComntRef.child(currentUserId).orderByChild("postkey").equalTo(Postkey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for(DataSnapshot snapshotNewCommentPost: snapshot.getChildren()) {
                                snapshotNewCommentPost.getRef().removeValue();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    // Both the video and the image path for this post key are deleted, whichever
                    // type the post was; the results are not checked.
                    PostAllReference.child("Private Post All(IVA)").child(currentUserId).child("Video").child(Postkey).delete();
                    PostAllReference.child("Private Post All(IVA)").child(currentUserId).child("Images").child(Postkey).delete();
                    HashMap<String, Object> positioningMap = new HashMap<>();
                    positioningMap.put("uid", uid);
                    positioningMap.put("position", position);
                    // Records the owner uid and the list position of the deleted post under
                    // PositioningPr/{currentUserId}; only when this write succeeds does the toast
                    // appear and the activity finish.
                    PositioningRefPr.child(currentUserId).updateChildren(positioningMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()){
                                String successDeletingPost = getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_successDeletingPost_toast", "string", getPackageName()));
                                Toast.makeText(ClickPrivatePostActivity.this, successDeletingPost, Toast.LENGTH_SHORT).show();
                                SendUserToProfileActivity();
                            }
                        }
                    });
                    // DTO must run here, before positioningMap2 is built, because order and
                    // milliseconds are still null until it fills them, and child(order) needs a
                    // non-null key.
                    DTO();
                    HashMap<String, Object> positioningMap2 = new HashMap<>();
                    positioningMap2.put("uid", uid);
                    positioningMap2.put("uid2", currentUserId);
                    positioningMap2.put("postkey", Postkey);
                    positioningMap2.put("order", order);
                    positioningMap2.put("milliseconds", milliseconds);
                    // Written under the order key, so these entries sort by UTC time of deletion;
                    // the result is read but not used.
                    PositioningRef2Pr.child(order).updateChildren(positioningMap2).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            task.isSuccessful();
                        }
                    });
                }else {
                    // On failure the deleting spinner is closed and a localized failure toast
                    // shown; the post stays on screen.
                    postDeletingLoadingDialog.dismiss();
                    String failDeletingPost = getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_failDeletingPost_toast", "string", getPackageName()));
                    Toast.makeText(ClickPrivatePostActivity.this, failDeletingPost, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handles the choice from the owner's bottom sheet. The text is compared with ==, which is
     * reference identity; it matches when the sheet passes these same string literals, because
     * equal literals are interned into one instance. Any other text does nothing.
     */
    @Override
    public void onButtonClicked(String text) {
        if (text == "edit") {
            EditCurrentPost(description);
        }else if(text == "delete"){
            // Delete asks for confirmation in a custom dialog before anything is removed.
            LayoutInflater factory = LayoutInflater.from(ClickPrivatePostActivity.this);
            final View view = factory.inflate(R.layout.activity_click_post_pr_confirm_deletion, null);
            TextView clickPostDeleteDialogTitleTxt = view.findViewById(R.id.click_pr_post_delete_dialog_title);
            TextView clickPostDeleteDialogMessageTxt = view.findViewById(R.id.click_pr_post_delete_dialog_message);
            TextView deletePost = view.findViewById(R.id.delete_post_pr1);
            TextView cancelDeletePost = view.findViewById(R.id.cancel_delete_post_pr1);
            clickPostDeleteDialogTitleTxt.setText(getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_delete_dialog_title", "string", getPackageName())));
            clickPostDeleteDialogMessageTxt.setText(getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_delete_dialog_message", "string", getPackageName())));
            deletePost.setText(getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_delete_dialog_delete", "string", getPackageName())));
            cancelDeletePost.setText(getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_delete_dialog_cancel", "string", getPackageName())));
            AlertDialog.Builder builder = new AlertDialog.Builder(ClickPrivatePostActivity.this);
            builder.setView(view);
            final AlertDialog alert = builder.create();
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
            // Both confirmation dialogs use 60% of the screen width and 35% of its height, e.g.
            // 1080x2340 pixels gives 648x819.
            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.6);
            int height = (int)(getResources().getDisplayMetrics().heightPixels*0.35);
            alert.getWindow().setLayout(width, height);
            deletePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // The spinner is shown before the asynchronous delete starts; it is closed on
                    // failure, or in onDestroy after a successful delete finishes the activity.
                    postDeletingLoadingDialog.show();
                    postDeletingLoadingDialog.setCanceledOnTouchOutside(false);
                    DeleteCurrentPost();
                }
            });
            cancelDeletePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
        }else if(text == "blockcommenting"){
            LayoutInflater factory = LayoutInflater.from(ClickPrivatePostActivity.this);
            final View view = factory.inflate(R.layout.activity_click_post_pr_confirm_block_commenting, null);
            TextView clickPostBlockCommentingDialogTitleTxt = view.findViewById(R.id.click_pr_post_blockcommenting_dialog_title);
            TextView clickPostBlockCommentingDialogMessageTxt = view.findViewById(R.id.click_pr_post_blockcommenting_dialog_message);
            TextView blockCommentingOnaPost = view.findViewById(R.id.block_commenting_on_a_post_pr);
            TextView cancelBlockingCommentingOnaPost = view.findViewById(R.id.cancel_block_commenting_on_a_post_pr);
            clickPostBlockCommentingDialogTitleTxt.setText(getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_blockcommenting_dialog_title", "string", getPackageName())));
            clickPostBlockCommentingDialogMessageTxt.setText(getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_blockcommenting_dialog_message", "string", getPackageName())));
            blockCommentingOnaPost.setText(getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_blockcommenting_dialog_block", "string", getPackageName())));
            cancelBlockingCommentingOnaPost.setText(getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_blockcommenting_dialog_cancel", "string", getPackageName())));
            AlertDialog.Builder builder = new AlertDialog.Builder(ClickPrivatePostActivity.this);
            builder.setView(view);
            final AlertDialog alert = builder.create();
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.6);
            int height = (int)(getResources().getDisplayMetrics().heightPixels*0.35);
            alert.getWindow().setLayout(width, height);
            blockCommentingOnaPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Written under currentUserId rather than uid; the menu is visible only to the
                    // owner, so both name the same post. The commentstatus listener then hides the
                    // comment controls.
                    XPostsRef.child(currentUserId).child(Postkey).child("commentstatus").setValue("OFF");
                    alert.dismiss();
                }
            });
            cancelBlockingCommentingOnaPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
        }else if (text == "allowcommenting"){
            // Commenting is switched back on at once with no confirmation, and a toast confirms
            // it.
            XPostsRef.child(currentUserId).child(Postkey).child("commentstatus").setValue("ON");
            String clickPrivatePostAllowCommentingToast = getResources().getString(getResources().getIdentifier(Lang+"_click_pr_post_allowcommenting_toast", "string", getPackageName()));
            Toast.makeText(ClickPrivatePostActivity.this, clickPrivatePostAllowCommentingToast, Toast.LENGTH_SHORT).show();
        }else if (text == "report"){
            // Report opens the report sheet for private posts.
            final ExampleBottomSheetDialogForReportPrivatePosts bottomSheet = new ExampleBottomSheetDialogForReportPrivatePosts();
            // The report sheet opens only if the post still exists when it is chosen.
            XPostsRef.child(uid).child(Postkey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
                    }else {
                        bottomSheet.dismiss();
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Builds the Positioning2Pr key as a 14-digit yyyyMMddHHmmss UTC stamp, three underscores and
     * the current user id, and stores the current epoch time in milliseconds.
     */
    private void DTO(){
        order = getUTCDate() +"___"+ currentUserId;
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // getTimeInMillis is epoch time and does not depend on the Calendar's time zone.
        milliseconds = cal.getTimeInMillis();
    }

    /**
     * Formats the current time as yyyyMMddHHmmss in UTC; Locale.ENGLISH keeps the digits ASCII on
     * any device locale, so such keys compare in time order as plain strings.
     */
    public static String getUTCDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        String strDate = formatter.format(now);
        return strDate;
    }

    /**
     * Sends a log line and a new Throwable to Crashlytics as a non-fatal report, tagged with the
     * current user's id.
     */
    private void CrashReporting(){
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable t = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(t);
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }

    /**
     * Releases and clears the player before opening the more-posts screen, so onRestart has to
     * build a new one when the user returns.
     */
    private void SendUserToMorePrivatePostsActivity() {
        Player.removeListener(ClickPrivatePostActivity.this);
        Player.release();
        Player.setPlayWhenReady(false);
        Player = null;
        Intent indexintent = new Intent(ClickPrivatePostActivity.this, MorePrivatePostsActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a more-posts activity already on the back stack,
        // passing only the owner's UID.
        indexintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        indexintent.putExtra("UID",uid);
        startActivity(indexintent);
    }

    /**
     * Leaving for the profile simply finishes this activity and returns to whatever screen opened
     * it.
     */
    private void SendUserToProfileActivity() {
        finish();
    }

    /**
     * Back releases the player at once and then finishes.
     */
    @Override
    public void onBackPressed() {
        releasePlayer();
        isGoingToMoreActivity = false;
        SendUserToProfileActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs when the user returns from another screen: clears the top spinner from the more-posts
     * tap, shows that button again when the owner has over one post, and rebuilds playback if the
     * player was released.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadingBarTop.setVisibility(View.GONE);
        if (countUsersPosts > 1) {
            morePosts.setVisibility(View.VISIBLE);
        }
        // Player is null only after a release that set it to null; image posts get a player too
        // but no media, since type is not "video".
        if (Player == null) {
            setPlayer();
            if ("video".equals(type)) {
                // The new player keeps the sound the user chose.
                if (volumeOff1.getVisibility() == View.VISIBLE) { Player.setVolume(0); }
                // Same attach order as in onCreate, so the first frame again hides the loading
                // overlay and shows the controller.
                PostVideo.setPlayer(Player);
                startPlayer();
                Player.addListener(ClickPrivatePostActivity.this);
                PostVideoController.setPlayer(Player);
            }
        }
    }

    /**
     * Stopping only pauses playback; the player and its buffer are kept so a return can resume.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Player != null){
            pausePlayer();
        }
    }

    /**
     * Releases the player if still held, removes the posts-count listener, and closes a deleting
     * spinner that may still be showing after a successful delete finishes the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(Player != null){
            Player.release();
        }
        if (userPostsCountListener != null) {
            XPostsRef.child(uid).removeEventListener(userPostsCountListener);
        }
        if(postDeletingLoadingDialog!=null && postDeletingLoadingDialog.isShowing()){
            postDeletingLoadingDialog.dismiss();
        }
        postDeletingLoadingDialog = null;
    }

    /**
     * Builds the ExoPlayer with a small time-based buffer using the duration fields, a default
     * track selector, and renderers that prefer extension decoders.
     */
    private void setPlayer() {
        // Each buffer allocation is 16 * 128 * 1024 = 2,097,152 bytes (2 MiB); true trims the
        // allocator's memory when it is reset.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 16 * 128 * 1024))
                .setBufferDurationsMs(MIN_BUFFER_DURATION,
                        MAX_BUFFER_DURATION,
                        MIN_PLAYBACK_START_BUFFER,
                        MIN_PLAYBACK_RESUME_BUFFER)
                .setTargetBufferBytes(-1
                )
                .setPrioritizeTimeOverSizeThresholds(true).build();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        DefaultRenderersFactory renderersFactory =
                new DefaultRenderersFactory(getApplicationContext())
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        Player = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
    }

    /**
     * Prepares the post's video and starts it once it is ready; it does nothing when contentUri is
     * null.
     */
    private void startPlayer() {
        if (contentUri != null) {
            Player.setPlayWhenReady(false);
            MediaItem mediaItem = MediaItem.fromUri(contentUri);
            // Utils.fileLocationType returning 1 picks the caching source factory, which also
            // reports to this activity's cache callbacks; any other value uses the default
            // factory.
            if (Utils.fileLocationType(contentUri) == 1){
                mediaSource = Utils.getCachedMediaSourceFactory(ClickPrivatePostActivity.this, this).createMediaSource(mediaItem);
            }else{
                mediaSource = Utils.getDefaultMediaSourceFactory(ClickPrivatePostActivity.this).createMediaSource(mediaItem);
            }
            Player.setMediaSource(mediaSource);
            // playWhenReady is set before prepare, so playback starts on its own as soon as enough
            // is buffered.
            Player.setPlayWhenReady(true);
            Player.prepare();
        }
    }

    /**
     * Pausing keeps the media and buffer in place, so setting playWhenReady to true again resumes
     * from the same point.
     */
    private void pausePlayer() {
        Player.setPlayWhenReady(false);
    }

    /**
     * Releases the player and sets Player to null; a null Player makes the call do nothing.
     */
    private void releasePlayer() {
        if (Player != null) {
            Player.removeListener(ClickPrivatePostActivity.this);
            Player.release();
            Player.setPlayWhenReady(false);
            Player.stop();
            Player = null;
        }
    }

    /**
     * Glide draws the frame at 1,000,000 microseconds, which is one second into the video, as a
     * still image in the thumbnail view.
     */
    private void videoThumbnailMethod(Uri videoUri){
        RequestOptions options = new RequestOptions().frame(1000000);
        Glide.with(getApplicationContext())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(videoUri)
                .apply(options)
                .into(PostVideoThumbnail);
    }

    /**
     * Errors are only logged; the spinner and thumbnail stay up because no first frame is drawn.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        Timber.d("Lifecycle: onPlayerError: %s", error.toString());
    }

    /**
     * Maps the state constant to a name just for the log line; unknown values log "UNKNOWN".
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        String stateString;

        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                stateString = "IDLE";
                break;
            case ExoPlayer.STATE_BUFFERING:
                stateString = "BUFFERING";
                break;
            case ExoPlayer.STATE_READY:
                stateString = "READY";
                break;
            case ExoPlayer.STATE_ENDED:
                stateString = "ENDED";
                break;
            default:
                stateString = "UNKNOWN";
                break;
        }
        Timber.d("Lifecycle: onPlaybackStateChanged: %s", stateString);
    }

    /**
     * The first drawn frame ends loading: the tag, spinner and thumbnail are hidden and the sound
     * icon and controller are shown. Hiding loadingBar is also what lets the video double-tap
     * toggle work.
     */
    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
        videoTag.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        volumeOn1.setVisibility(View.VISIBLE);
        PostVideoThumbnail.setVisibility(View.GONE);
        PostVideoController.setVisibility(View.VISIBLE);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Timber.d("Lifecycle: onIsLoadingChanged: %s", isLoading ? "true" : "false");
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Timber.d("Lifecycle: onIsPlayingChanged: %s", isPlaying ? "Play" : "Pause");
    }

    /**
     * Both cache callbacks only log what the caching source reports.
     */
    @Override
    public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
        Timber.d("Lifecycle: onCachedBytesRead called, cacheSizeBytes is %d, cachedBytesRead is %d", cacheSizeBytes, cachedBytesRead);
    }

    @Override
    public void onCacheIgnored(int reason) {
        Timber.d("Lifecycle: onCachedBytesIgnored, reason code: %d", reason);
    }
}
