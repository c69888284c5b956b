/*
 * Shows a list of posts, one full-screen row per post, and builds each row from an image layout or
 * a video layout depending on the item's type. Each bound row stays in step with Firebase Realtime
 * Database: it follows the description, the like and index counts, the comment count, whether
 * commenting is on, and the viewer's own report, and a video row also follows its view count. Taps
 * write straight back to the database for likes, indexes, comment status, edits and deletion,
 * while video play, pause, volume and deletion events go to the host through IUserRecycler.
 * Adapter fields hold the owner's uid, the signed-in uid, the language prefix used for every
 * string lookup, and an order and time pair that is written after a delete. The context passed in
 * must be an Activity, and an AppCompatActivity if the share and report sheets are to open.
 */
package com.dralara.android;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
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
import com.dralara.android.Utils.TimeAgo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Each bind marks its holder as not recyclable and attaches its own database listeners and click
 * handlers to that holder's views. No listener is ever removed here, so a listener keeps writing
 * to the same views for as long as the holder exists. Owner-only actions are unlocked by comparing
 * uid with currentUserId, and this check runs again in every bind and every menu tap.
 */
public class MorePostActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set to false when a long description is expanded and to true when it is collapsed again.
     * There is one field for the whole adapter, so every row's toggle writes to it.
     */
    Boolean isCheck = true;
    /**
     * Set to true by a like tap and back to false as soon as that tap's add or remove write has
     * been issued. The like callback acts only while it is true. All rows share this one flag.
     */
    Boolean LikeChecker = false;
    /**
     * Works like LikeChecker but for the index toggle. The index toggle's listener stays attached
     * after the tap, so the flag is what keeps the callback fired by its own write from toggling
     * the index straight back.
     */
    Boolean IndexChecker = false;
    private FirebaseAuth mAuth;
    /**
     * The signed-in user's uid, read once in the constructor. It is compared with uid to decide
     * ownership, it forms the second half of the report uniqueCode, and it is the key under which
     * likes, indexes and notification entries are read or written.
     */
    String currentUserId;
    /**
     * The post's description, cached when the owner opens the menu sheet, and used to prefill the
     * edit dialog. There is one field for all rows, so it holds whatever the most recently opened
     * owner sheet read.
     */
    String description;
    /**
     * A loading dialog supplied by the host. It is shown, and made non-cancelable by an outside
     * touch, while a delete runs, and it is dismissed on both the success path and the failure
     * path.
     */
    Dialog postDeletingLoadingDialog;

    /**
     * PostsMoreRef points at "PostsMore_CommentsMain", where each post's likes, indexes, views,
     * keyword and counters are kept. PostsRef points at "Posts", which holds the description,
     * commentstatus and owner uid.
     */
    private DatabaseReference PostsMoreRef, UsersRef, PostsRef;
    /**
     * Fixed references built once in the constructor. RootRef is the base for the multi-path
     * delete. ReportMainPostRef points at "Reports/Posts/Main_Posts" and is queried by uniqueCode
     * to find the viewer's own report.
     */
    private final DatabaseReference RootRef, MorePostsMoreLikeExtraRef, MorePostsMoreRepliesRef ,
            MorePostsMoreRepliesLikeExtraRef, MorePostsTopRef, TopKeywordsRef ,  UpdateCommentsRef, ReportMainPostRef;
    /**
     * NotificationComntRef holds per-user notification entries that a delete clears.
     * PostsTopTotalRef holds the top-list record that a delete closes and times.
     */
    private final DatabaseReference NotificationComntRef, PostsTopTotalRef;
    /**
     * A delete writes a record here, under the child named by order, once the delete has
     * succeeded.
     */
    private final DatabaseReference PositioningRef2;

    /**
     * The uid of the user whose posts this adapter lists, passed in by the host. When it equals
     * currentUserId the viewer is the owner, which shows edit, delete and the comment switch and
     * hides report.
     */
    String uid;
    /**
     * The denominator of the "current / total" counter shown on each row. It is set through
     * addTotalCount and read only at bind time.
     */
    int totalCount;

    /**
     * These are the rotation angles for pulseAnimation2. From -100 to 0 degrees, the index button
     * turns 100 degrees back to its resting angle.
     */
    float startDegress = -100;
    float endDegress = 0;


    /**
     * The root of Firebase Storage. A delete uses it to remove "Post All(IVA)/Video/<key>" and
     * "Post All(IVA)/Images/<key>" when the post has no top-list record.
     */
    private final StorageReference PostAllReference;

    /**
     * DTO sets order together with milliseconds right after a successful delete. order is a
     * 14-digit UTC timestamp, then "___", then currentUserId, and it names the Positioning2 child
     * that is written.
     */
    String order;
    private long milliseconds;

    /**
     * The host callback. The constructor stores it here for adapter events, and it is also handed
     * to every VHolder so the volume buttons can report through it.
     */
    IUserRecycler mListener;
    /**
     * These constants are the only values getItemViewType returns, and they choose the branch in
     * both onCreateViewHolder and onBindViewHolder.
     */
    public static final int ITEM_TYPE_IMAGE = 0;
    public static final int ITEM_TYPE_VIDEO = 1;

    /**
     * The language prefix put in front of every string resource name, so "en" looks up names such
     * as "en_all_post_likes_txt". It starts as the device language, and otherLanguage may replace
     * it with "en".
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    /**
     * Appends a page at the end and notifies only the inserted range, so rows already on screen
     * are not rebound. Example: with 3 items and a list of 2, the insert starts at 3 with a count
     * of 2, and the new rows get positions 3 and 4. An empty list inserts nothing and notifies a
     * range of 0.
     */
    public void addAll1(List<PostsMore> lst1) {
        int position = PostsMoreList.size();
        PostsMoreList.addAll(position, lst1);
        notifyItemRangeInserted(position, lst1.size());
    }

    /**
     * Stores the total for the page counter. It does not notify, so a row that is already bound
     * keeps showing the old total until it is bound again.
     */
    public void addTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * An item whose type is exactly "image" gets the image layout. Any other string, including
     * null (Objects.equals accepts null), gets the video layout.
     */
    @Override
    public int getItemViewType(int position) {
        return (Objects.equals(PostsMoreList.get(position).getType(), "image"))
                ? ITEM_TYPE_IMAGE
                : ITEM_TYPE_VIDEO;
    }


    /**
     * Carries events from the adapter to the host. items gets a tag, "volumeOn" or "volumeOff",
     * and the row's adapter position from the volume buttons. videoControl gets "Pause", "Play" or
     * "postDeleted".
     */
    interface IUserRecycler {
        void items(String str, int pos);
        void videoControl(String str);
    }


    /**
     * The adapter owns this list. addAll1 grows it and DeleteAndListMakeUp shrinks it, and
     * positions in it are the positions RecyclerView binds.
     */
    List<PostsMore> PostsMoreList;
    /**
     * The host context. It is used for Glide, for resource lookups, to start the comments screen,
     * and in SendUserToMainActivity, which casts it to Activity.
     */
    Context mContext;

    /**
     * Needs a signed-in Firebase user, because getCurrentUser() is dereferenced at once, so
     * building the adapter while signed out throws NullPointerException. myUid is the owner of the
     * listed posts, and deletePostLoadingDialog is shown while a delete is running. Every database
     * and storage reference is built here and shared by all binds.
     */
    public MorePostActivityAdapter(Context context, String myUid, Dialog deletePostLoadingDialog, IUserRecycler listener) {
        mListener = listener;
        PostsMoreList = new ArrayList<>();
        mContext = context;
        uid = myUid;
        postDeletingLoadingDialog = deletePostLoadingDialog;
        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        PostAllReference = FirebaseStorage.getInstance().getReference();
        RootRef = FirebaseDatabase.getInstance().getReference();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        MorePostsMoreLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain_LikesExtra");
        MorePostsMoreRepliesRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain");
        MorePostsMoreRepliesLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain_LikesExtra");
        MorePostsTopRef = FirebaseDatabase.getInstance().getReference().child("PostsTop");
        TopKeywordsRef = FirebaseDatabase.getInstance().getReference().child("TopKeywords");
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments");
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        PostsTopTotalRef = FirebaseDatabase.getInstance().getReference().child("PostsTopTotal");
        ReportMainPostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Main_Posts");
        PositioningRef2 = FirebaseDatabase.getInstance().getReference().child("Positioning2");
    }


    /**
     * Inflates the layout for the view type and runs the language check before any holder is
     * bound, so the Lang-prefixed lookups made at bind time use a prefix that has resources.
     * Because getItemViewType returns only the two known types, the last return is not reached
     * through it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_post_more_image_layout, parent, false);

            // Runs on every holder creation. Once Lang has fallen back to "en", the later checks
            // find that resource and change nothing.
            otherLanguage();

            return new IHolder(view);

        } else if (viewType == ITEM_TYPE_VIDEO) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_post_more_video_layout, parent, false);

            otherLanguage();

            return new VHolder(view, mListener);

        }

        otherLanguage();

        return null;
    }

    /**
     * Makes sure Lang names a non-empty string resource of its own before it is used as a prefix.
     * It is called from onCreateViewHolder, so it runs before any row is bound.
     */
    private void otherLanguage() {

        // If Lang names no string resource, or that resource is empty, the language falls
        // back to "en". Every other text is looked up as Lang + "_" + suffix, so each suffix used
        // in this class must exist for the chosen language.
        if (mContext.getResources().getIdentifier(Lang, "string", mContext.getPackageName()) == 0 || TextUtils.isEmpty(mContext.getResources().getString(mContext.getResources().getIdentifier(Lang, "string", mContext.getPackageName())))) {
            Lang = "en";
        }

    }

    /**
     * Binds the item at position in two steps. First, static fields are filled once: name,
     * relative time, images and the page counter. Then listeners are attached that keep the row in
     * step with the database, and click handlers are attached that write back to it. The handlers
     * that need a position later read getAbsoluteAdapterPosition when tapped, so they see any
     * shift caused by deletions after the bind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Every listener and handler of this bind captures this key. It names the post under Posts
        // and PostsMore_CommentsMain, and it forms the first half of the report uniqueCode.
        final String PostKeyCurrent = PostsMoreList.get(position).getPostkey();

        // Keeps this holder out of the recycled pool. The listeners attached below write into this
        // holder's views by reference, so reusing the view for another post would let the old
        // post's callbacks overwrite it.
        holder.setIsRecyclable(false);

        int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE_IMAGE) {
            IHolder Iholder = (IHolder) holder;

            // The user name comes from the list item, not from a database read, so it shows at
            // once and does not follow later profile changes.
            Iholder.username.setText(PostsMoreList.get(position).getUsrname());

            // TimeAgo turns the item's stored milliseconds into a relative time worded in Lang. It
            // is computed once per bind and does not tick on its own.
            String timeAgo = TimeAgo.getTimeAgo(PostsMoreList.get(position).getMilliseconds(), mContext, Lang);
            Iholder.time.setText(timeAgo);

           // Loads the profile picture with disk caching of both the source and the resized
           // result. The placeholder shows while the load runs.
           Glide.with(mContext).load(PostsMoreList.get(position).getProfileimage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_baseline_profile).into(Iholder.profileimage);

            // Loads the post image as a Bitmap. The listener only hides the spinner once the
            // bitmap is ready, so a failed load leaves the spinner showing. Both callbacks return
            // false, which leaves Glide's default handling in place, and that is how the bitmap
            // still reaches postimage.
            Glide.with(mContext).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(PostsMoreList.get(position).postimage)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            ((MorePostActivityAdapter.IHolder) holder).loadingBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(Iholder.postimage);

            // The counter is 1-based. Position 0 shows "1", and position 2 with a totalCount of 12
            // reads "3" over "12".
            Iholder.mycounter.setText( String.valueOf (position + 1 ));
            Iholder.totalPages.setText(String.valueOf(totalCount));

            // A persistent query for the viewer's own report on this post. The uniqueCode is the
            // post key, "___" and the viewer's uid, so post "p7" and user "u2" give "p7___u2".
            // While a match exists, the cover is shown with localized texts and post info is
            // hidden. When no match is left the cover is hidden, so cancelling the report takes
            // effect without a rebind.
            ReportMainPostRef.orderByChild("uniqueCode").equalTo(PostKeyCurrent + "___" + currentUserId)
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            if (snapshot.exists()) {

                                snapshot.child("reportedType").toString();

                                // All four cover texts are resolved from Lang-prefixed resource
                                // names. Each of these names must exist for every language that
                                // otherLanguage accepts, or getString throws.
                                Iholder.postMoreReportTitle.setText(mContext.getResources().getString(mContext.getResources()
                                        .getIdentifier(Lang + "_click_post_reported_by_you_title","string", mContext.getPackageName())));
                                Iholder.postMoreReportMessage.setText(mContext.getResources().getString(mContext.getResources()
                                        .getIdentifier(Lang + "_click_post_reported_by_you_message","string", mContext.getPackageName())));
                                Iholder.postMoreReportBackReportedByYou.setText(mContext.getResources().getString(mContext.getResources()
                                        .getIdentifier(Lang + "_back_click_post_reported_by_you","string", mContext.getPackageName())));
                                Iholder.postMoreReportCancelReportedByYou.setText(mContext.getResources().getString(mContext.getResources()
                                        .getIdentifier(Lang + "_cancel_report_reported_by_you","string", mContext.getPackageName())));

                                Iholder.postMoreReportLay.setVisibility(View.VISIBLE);
                                Iholder.PostInfo.setVisibility(View.INVISIBLE);


                            } else {

                                // With no match only the cover is hidden. The visibility of
                                // PostInfo is left as it was.
                                Iholder.postMoreReportLay.setVisibility(View.GONE);

                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });

            // Cancel-report tap: reads once every report with this post's uniqueCode and removes
            // each one by its push key, so duplicate reports are cleared as well. The persistent
            // query above then sees no match and hides the cover.
            Iholder.postMoreReportCancelReportedByYou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ReportMainPostRef.orderByChild("uniqueCode").equalTo(PostKeyCurrent + "___" + currentUserId)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {

                                    for (final DataSnapshot uniqueCodeSnapshot : dataSnapshot1.getChildren()) {

                                        final String uniqueCodePush1 = uniqueCodeSnapshot.getKey();

                                        // Each removal is issued without a completion listener. A
                                        // failure leaves that report in place and the cover
                                        // visible.
                                        ReportMainPostRef.child(uniqueCodePush1).removeValue();

                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Log.d(MyApplication.TAG, databaseError.getMessage());
                                }
                            });

                }
            });

            // A persistent description listener. It renders the text again every time the value
            // changes, including after the owner saves an edit through the dialog below.
            PostsRef.child(PostKeyCurrent).child("description").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        final String txt = Objects.requireNonNull(dataSnapshot.getValue()).toString();
                        // The truncation rule: a text over 180 characters shows its first 170
                        // (count minus 10) followed by the localized "more" marker. Example: a
                        // 250-character description shows characters 0 to 169 and then the marker,
                        // while one of exactly 180 characters is shown whole and gets no toggle.
                        int count = 180;
                        String more;

                        if (txt.length() > count) {
                            String ellipsizedText = txt.substring(0, (count - 10));
                            more = mContext.getResources().getString(mContext.getResources()
                                    .getIdentifier(Lang + "_more_txt2","string", mContext.getPackageName()));

                            // The cut text is HTML-escaped before it is wrapped, so characters
                            // such as < or & in the description show as they are. The marker is
                            // rendered bold in dark green, padded with two spaces on each side.
                            final Spanned textDisplayView2 = Html.fromHtml(TextUtils.htmlEncode(ellipsizedText) + "<font color=\"#2E7D32\"><b>  " + more + "  </b></font>");
                            Iholder.description.setText(textDisplayView2);

                            final String finalMore = more;
                            Iholder.description.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The text on screen decides the state. If it contains the
                                    // marker it is treated as collapsed, and the tap shows the
                                    // full text capped at 10 lines. Otherwise the tap puts the
                                    // truncated span back.
                                    if (Iholder.description.getText().toString().contains(finalMore)) {
                                        Iholder.description.setText(txt);
                                        Iholder.description.setMaxLines(10);
                                        Iholder.description.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                                // For retaining the scroll functionality after setting movement method...
                                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                                // Returning false leaves the event to the TextView
                                                // itself, so scrolling inside the 10 lines and taps
                                                // on links still reach it.
                                                return false;
                                            }
                                        });
                                        isCheck = false;
                                    } else {
                                        Iholder.description.setText(textDisplayView2);
                                        isCheck = true;
                                    }
                                }
                            });

                        } else {
                            // A short description is set as plain text and gets no expand or
                            // collapse click handler from this branch.
                            Iholder.description.setText(txt);
                        }

                        // LinkMovementMethod makes links in the text clickable and lets the
                        // TextView scroll its own content. It is applied in both the short and the
                        // long case.
                        Iholder.description.setMovementMethod(LinkMovementMethod.getInstance());

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });

            // Like tap: reads the likes node once. If the viewer's uid is already a child, that
            // child is removed. If not, it is written as true and the button pulses. The icon and
            // count are not changed here; setLikeButtonStatus's persistent listener redraws them
            // when this write lands.
            Iholder.LikePostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LikeChecker = true;
                    PostsMoreRef.child(PostKeyCurrent).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The callback acts only while the shared flag is still raised from
                            // the tap. Both the add and the remove path lower it again once their
                            // write is issued.
                            if (LikeChecker.equals(true)) {

                                if (dataSnapshot.hasChild(currentUserId)) {

                                    PostsMoreRef.child(PostKeyCurrent).child("likes").child(currentUserId).removeValue();
                                    LikeChecker = false;
                                } else {
                                    PostsMoreRef.child(PostKeyCurrent).child("likes").child(currentUserId).setValue(true);

                                    LikeChecker = false;

                                    pulseAnimation(Iholder.LikePostButton);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }
            });

            // Once the post is found, the like label text is looked up and the like status starts.
            PostsRef.child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        // The "likes" label is resolved once, here, and passed in. The count
                        // listener then appends it to every number it shows.
                        final String likes = mContext.getResources().getString(mContext.getResources()
                                .getIdentifier(Lang + "_all_post_likes_txt","string", mContext.getPackageName()));

                        // The persistent like listener starts only if the post exists at bind
                        // time, so a post that was already deleted shows no like count.
                        Iholder.setLikeButtonStatus(PostKeyCurrent, likes);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });

            // A persistent keyword listener. Each time the post's keyword changes, one more
            // persistent listener is added to the TopKeywords list, and that listener captures the
            // new keyword.
            PostsMoreRef.child(PostKeyCurrent).child("userpostkeyword").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {

                        final String postkeyword = dataSnapshot.getValue().toString();

                        TopKeywordsRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                                if (dataSnapshot1.exists()) {

                                    // TopKeywords is read as a List<String>, so the node must be
                                    // stored as a list of strings for getValue to map it. The
                                    // index button and its count show only when this post's
                                    // keyword is in that list. Otherwise they become INVISIBLE,
                                    // which keeps their space in the layout.
                                    GenericTypeIndicator<List<String>> t = new GenericTypeIndicator<List<String>>() {

                                    };

                                    final List<String> topkeywords = dataSnapshot1.getValue(t);

                                    // topkeywords is mapped only after exists() has passed. If the
                                    // TopKeywords node is missing, this callback leaves both views
                                    // as they were.
                                    if (topkeywords.contains(postkeyword)) {

                                        Iholder.IndexPostButton.setVisibility(View.VISIBLE);
                                        Iholder.DisplayNumberOfIndexes.setVisibility(View.VISIBLE);
                                    }else{
                                        Iholder.IndexPostButton.setVisibility(View.INVISIBLE);
                                        Iholder.DisplayNumberOfIndexes.setVisibility(View.INVISIBLE);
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


            // Index tap: works like the like toggle but on the "indexes" node, and it uses a
            // listener that stays attached. Lowering IndexChecker right after the first write
            // means the callback fired by that write, and any later change, leaves the state alone
            // until the next tap raises the flag again.
            Iholder.IndexPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndexChecker = true;

                    PostsMoreRef.child(PostKeyCurrent).child("indexes").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (IndexChecker.equals(true)) {

                                if (dataSnapshot.hasChild(currentUserId)) {

                                    PostsMoreRef.child(PostKeyCurrent).child("indexes").child(currentUserId).removeValue();
                                    IndexChecker = false;
                                } else {
                                    PostsMoreRef.child(PostKeyCurrent).child("indexes").child(currentUserId).setValue(true);

                                    IndexChecker = false;

                                    // The index toggle uses a rotation instead of the like
                                    // button's scale pulse, and it plays only when an index is
                                    // added.
                                    pulseAnimation2(Iholder.IndexPostButton);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            });

            // Once the post is found, the index label text is looked up and the index status
            // starts.
            PostsRef.child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        // The "indexes" label is resolved once and appended to each count that the
                        // index listener shows.
                        final String indexes = mContext.getResources().getString(mContext.getResources()
                                .getIdentifier(Lang + "_all_post_indexes_txt","string", mContext.getPackageName()));

                        // The persistent index listener starts only if the post exists at bind
                        // time, just as the like listener does.
                        Iholder.setIndexButtonStatus(PostKeyCurrent, indexes);

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });

            // The comment count is shown exactly as stored in commentsNumber. If the node is
            // absent, the view keeps its layout text.
            PostsMoreRef.child(PostKeyCurrent).child("commentsNumber").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        final String count = Objects.requireNonNull(dataSnapshot.getValue()).toString();

                        Iholder.DisplayNumberOfComments.setText(count);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Comment tap: first clears the viewer's entries under UpdateComments0,
            // UpdateComments2 and UpdateComments. Only the last of these removals is awaited, and
            // the comments screen opens only when that one succeeds.
            Iholder.CommentPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    FirebaseDatabase.getInstance().getReference().child("UpdateComments0").child(currentUserId).removeValue();
                    FirebaseDatabase.getInstance().getReference().child("UpdateComments2").child(currentUserId).removeValue();
                    UpdateCommentsRef.child(currentUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {

                                Intent commentIntent = new Intent(mContext, CommentsActivityonMainPosts.class);
                                // With CLEAR_TOP and SINGLE_TOP together, if a comments screen is
                                // already in the task, the activities above it are closed and that
                                // screen receives this intent instead of a second copy being
                                // started. The post key travels as the "PostKey" extra.
                                commentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                commentIntent.putExtra("PostKey", PostKeyCurrent);
                                v.getContext().startActivity(commentIntent);

                            }
                        }
                    });


                }
            });

            // Starts the persistent commentstatus listener: "ON" shows the comment button and
            // count, and any other stored value hides them.
            Iholder.setCommentButtonStatus(uid, PostKeyCurrent);

            // The back arrow finishes the host activity through SendUserToMainActivity.
            Iholder.morePostArrowback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SendUserToMainActivity();
                }
            });

            // Menu tap: the post is read once, and the bottom sheet is built and shown only if the
            // post still exists. Every tap inflates a fresh sheet, so its labels and owner checks
            // are always current.
            Iholder.menuMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // The position is read at tap time, so deletions above this row are counted.
                    // It must be a real adapter position, because it indexes PostsMoreList here,
                    // and again in DeleteAndListMakeUp after a delete.
                    final int pos = Iholder.getAbsoluteAdapterPosition();

                    final Context context = view.getContext();
                    final BottomSheetDialog dialog = new BottomSheetDialog(context);

                    PostsRef.child(PostsMoreList.get(pos).getPostkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                dialog.setContentView(R.layout.bottom_sheet_layout_for_click_post);
                                dialog.setCanceledOnTouchOutside(true);

                                final TextView BlockCommenting = dialog.findViewById(R.id.block_commenting);
                                final TextView AllowCommenting = dialog.findViewById(R.id.allow_commenting);
                                final TextView deleteButton = dialog.findViewById(R.id.delete_post);
                                final TextView editButton = dialog.findViewById(R.id.edit_posts_description);
                                final TextView reportButton = dialog.findViewById(R.id.report_post);
                                final TextView shareButton = dialog.findViewById(R.id.share_post);

                                // All six sheet labels are localized from Lang-prefixed names
                                // before any visibility is chosen, so items hidden later still
                                // have their text set.
                                BlockCommenting.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_block_commenting","string", context.getPackageName())));
                                AllowCommenting.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_allow_commenting","string", context.getPackageName())));
                                deleteButton.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_delete_post","string", context.getPackageName())));
                                editButton.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_edit_posts_description","string", context.getPackageName())));
                                reportButton.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_report_post","string", context.getPackageName())));
                                shareButton.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_share_post","string", context.getPackageName())));


                                // The owner sees edit and delete but not report. Whether Block or
                                // Allow is offered is decided by a second single read just below,
                                // so both keep their layout visibility until that read returns.
                                if (currentUserId.equals(uid)) {

                                    editButton.setVisibility(View.VISIBLE);
                                    deleteButton.setVisibility(View.VISIBLE);
                                    reportButton.setVisibility(View.GONE);

                                    // Caches the description, read as the sheet opens, in the
                                    // adapter field used to prefill the edit dialog. A
                                    // commentstatus of "ON" offers Block, and any other value
                                    // offers Allow. If commentstatus is missing, the exception is
                                    // caught and both items keep their layout visibility.
                                    PostsRef.child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                // This read is outside the try. A missing
                                                // description makes getValue() return null and
                                                // toString() throw, which ends the callback before
                                                // the commentstatus choice is made.
                                                description = dataSnapshot.child("description").getValue().toString();

                                                try {
                                                    String commentstatus = dataSnapshot.child("commentstatus").getValue().toString();

                                                    if (commentstatus.equals("ON")) {
                                                        BlockCommenting.setVisibility(View.VISIBLE);
                                                        AllowCommenting.setVisibility(View.GONE);
                                                    } else {
                                                        AllowCommenting.setVisibility(View.VISIBLE);
                                                        BlockCommenting.setVisibility(View.GONE);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                        }
                                    });

                                } else {
                                    // Non-owners get only share and report. All owner items are
                                    // hidden whatever the post's comment status is.
                                    deleteButton.setVisibility(View.GONE);
                                    editButton.setVisibility(View.GONE);
                                    AllowCommenting.setVisibility(View.GONE);
                                    BlockCommenting.setVisibility(View.GONE);
                                }

                                // Block tap: closes the sheet and asks for confirmation in a
                                // custom dialog. Only the confirm button writes "OFF". Cancel just
                                // closes the dialog.
                                BlockCommenting.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        View alertView = LayoutInflater.from(context)
                                                .inflate(R.layout.activity_click_post_confirm_block_commenting, null);

                                        TextView click_post_blockcommenting_dialog_title = alertView.findViewById(R.id.click_post_blockcommenting_dialog_title);
                                        TextView click_post_blockcommenting_dialog_message = alertView.findViewById(R.id.click_post_blockcommenting_dialog_message);
                                        TextView block_commenting = alertView.findViewById(R.id.block_commenting_on_a_post);
                                        TextView cancel_block_commenting = alertView.findViewById(R.id.cancel_block_commenting_on_a_post);

                                        click_post_blockcommenting_dialog_title.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_blockcommenting_dialog_title","string", context.getPackageName())));
                                        click_post_blockcommenting_dialog_message.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_blockcommenting_dialog_message","string", context.getPackageName())));
                                        block_commenting.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_blockcommenting_dialog_block","string", context.getPackageName())));
                                        cancel_block_commenting.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_blockcommenting_dialog_cancel","string", context.getPackageName())));


                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setView(alertView);

                                        // Finally, make the alert dialog using builder
                                        final AlertDialog editDialog = builder.create();

                                        //Display the alert dialog on interface
                                        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        // The size is applied after show(): 60 percent of the
                                        // screen width by 35 percent of its height. Example: a
                                        // 1080 by 2400 pixel screen gives a 648 by 840 dialog.
                                        editDialog.show();

                                        int width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.60);
                                        int height = (int)(context.getResources().getDisplayMetrics().heightPixels*0.35);

                                        editDialog.getWindow().setLayout(width, height);


                                        block_commenting.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                editDialog.dismiss();

                                                // Written without a completion listener. The
                                                // persistent commentstatus listeners of every bound
                                                // row for this post hide the comment button once the
                                                // write lands.
                                                PostsRef.child(PostKeyCurrent).child("commentstatus").setValue("OFF");

                                            }
                                        });

                                        cancel_block_commenting.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                editDialog.dismiss();
                                            }
                                        });

                                    }
                                });

                                // Allow tap: writes "ON" without a confirmation step and shows the
                                // toast at once, before the write has completed.
                                AllowCommenting.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        PostsRef.child(PostKeyCurrent).child("commentstatus").setValue("ON");

                                        final String allow_comments_confirmation = context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_allowcommenting_toast","string", context.getPackageName()));
                                        Toast.makeText(context, allow_comments_confirmation, Toast.LENGTH_SHORT).show();

                                    }
                                });


                                // Delete tap: opens a confirmation dialog of the same 60 by 35
                                // percent size. Confirming shows the host's loading dialog and
                                // starts DeleteCurrentPost for this row's key.
                                deleteButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();


                                        View alertView = LayoutInflater.from(context)
                                                .inflate(R.layout.activity_click_post_confirm_deletion, null);

                                        TextView click_post_delete_dialog_title = alertView.findViewById(R.id.click_post_delete_dialog_title);
                                        TextView click_post_delete_dialog_message = alertView.findViewById(R.id.click_post_delete_dialog_message);
                                        TextView delete_post = alertView.findViewById(R.id.delete_post);
                                        TextView cancel_delete_post = alertView.findViewById(R.id.cancel_delete_post);

                                        click_post_delete_dialog_title.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_delete_dialog_title","string", context.getPackageName())));
                                        click_post_delete_dialog_message.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_delete_dialog_message","string", context.getPackageName())));
                                        delete_post.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_delete_dialog_delete","string", context.getPackageName())));
                                        cancel_delete_post.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_delete_dialog_cancel","string", context.getPackageName())));


                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setView(alertView);

                                        // Finally, make the alert dialog using builder
                                        final AlertDialog deleteDialog = builder.create();

                                        //Display the alert dialog on interface
                                        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        deleteDialog.show();

                                        int width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.60);
                                        int height = (int)(context.getResources().getDisplayMetrics().heightPixels*0.35);

                                        deleteDialog.getWindow().setLayout(width, height);


                                        delete_post.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                deleteDialog.dismiss();

                                                postDeletingLoadingDialog.show();
                                                // Outside touches cannot dismiss the loading dialog
                                                // while the delete runs. It is closed only on the
                                                // success or the failure path below.
                                                postDeletingLoadingDialog.setCanceledOnTouchOutside(false);

                                                DeleteCurrentPost(PostKeyCurrent);

                                            }

                                            // Removes the post from six top-level nodes in one
                                            // multi-path update by writing null to each path.
                                            // Firebase applies such an update atomically, so
                                            // either all six are gone or none is. On success, the
                                            // clean-up writes below are each issued without
                                            // waiting for the others, and the row is removed from
                                            // the list straight away.
                                            private void DeleteCurrentPost(final String postKey) {

                                                Map<String, Object> deleteMap = new HashMap<>();
                                                deleteMap.put("/PostsMore_CommentsMain/" + postKey, null);
                                                deleteMap.put("/Posts/" + postKey, null);
                                                deleteMap.put("/PostsMore_CommentsMain_LikesExtra/" + postKey, null);
                                                deleteMap.put("/PostsMore_RepliesMain/" + postKey, null);
                                                deleteMap.put("/PostsMore_RepliesMain_LikesExtra/" + postKey, null);
                                                deleteMap.put("/PostsTop/" + postKey, null);

                                                RootRef.updateChildren(deleteMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {

                                                            // The host hears about the deletion before the row
                                                            // leaves the list, so it can stop the player that
                                                            // belongs to this post.
                                                            mListener.videoControl("postDeleted");

                                                            // Top-list bookkeeping. If a PostsTopTotal record
                                                            // exists with the status "Currently on the Top
                                                            // List", it is closed with the UTC end date, time
                                                            // and milliseconds and the status "Deleted", and
                                                            // then its duration is computed. A record with any
                                                            // other status is left as it is. Only when there is
                                                            // no record are the post's storage files removed.
                                                            PostsTopTotalRef.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot topSnapshot) {
                                                                    if (topSnapshot.exists()) {

                                                                        String utcTimeOnly = getUTCTimeOnly();
                                                                        String utcDateOnly = getUTCDateOnly();
                                                                        getUTCDateOnlyMMM();
                                                                        // The zone set on Calendar does not change
                                                                        // getTimeInMillis, which is always milliseconds
                                                                        // since the epoch. The UTC zone matters only to the
                                                                        // date and time strings above.
                                                                        Long endTopPostMilliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

                                                                        // The status must be present: getValue() on a
                                                                        // missing status returns null, and toString() then
                                                                        // throws inside this callback.
                                                                        if (topSnapshot.child("status").getValue().toString().equals("Currently on the Top List")) {

                                                                            HashMap<String, Object> topMap = new HashMap<>();
                                                                            topMap.put("endTopPostDate", utcDateOnly);
                                                                            topMap.put("endTopPostTime", utcTimeOnly);
                                                                            topMap.put("endTopPostMilliseconds", endTopPostMilliseconds);
                                                                            topMap.put("status", "Deleted");

                                                                            PostsTopTotalRef.child(postKey).updateChildren(topMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                @Override
                                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                                    if (task.isSuccessful()) {
                                                                                        // The duration is computed only after the end fields
                                                                                        // have been written, because
                                                                                        // topPostDurationCalculator reads both the start
                                                                                        // fields and the end fields and throws if any is
                                                                                        // missing.
                                                                                        topPostDurationCalculator(postKey);
                                                                                    }
                                                                                }
                                                                            });
                                                                        }

                                                                    } else {
                                                                        // Both files are deleted by path with no completion
                                                                        // listener. A post has media under only one of these
                                                                        // folders, so one of the two calls targets nothing.
                                                                        PostAllReference.child("Post All(IVA)").child("Video").child(postKey).delete();
                                                                        PostAllReference.child("Post All(IVA)").child("Images").child(postKey).delete();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                }
                                                            });

                                                            // Removes this post's PostsMore node again, and
                                                            // afterwards writes null to three counters. Writing
                                                            // null deletes a child, so the node stays absent.
                                                            PostsMoreRef.child(postKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {

                                                                    HashMap<String, Object> countersMap = new HashMap<>();
                                                                    countersMap.put("indexesNumbers", null);
                                                                    countersMap.put("likesNumbers", null);
                                                                    countersMap.put("commentsNumber", null);

                                                                    PostsMoreRef.child(postKey).updateChildren(countersMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<Void> task) {

                                                                        }
                                                                    });
                                                                }
                                                            });

                                                            // Finds the viewer's notification entries whose
                                                            // postkey equals the deleted key and removes each
                                                            // one separately.
                                                            NotificationComntRef.child(currentUserId).orderByChild("postkey").equalTo(postKey)
                                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot notificationSnapshot) {
                                                                            for (DataSnapshot childSnapshot : notificationSnapshot.getChildren()) {
                                                                                childSnapshot.getRef().removeValue();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                        }
                                                                    });

                                                            // Removes the row at the position captured by the
                                                            // menu tap and renumbers the rows after it.
                                                            DeleteAndListMakeUp(pos);

                                                            final String successDeleting = context.getResources().getString(context.getResources()
                                                                    .getIdentifier(Lang + "_click_post_successDeletingPost_toast","string", context.getPackageName()));
                                                            Toast.makeText(context, successDeleting, Toast.LENGTH_SHORT).show();

                                                            // DTO must run before positioningMap is filled,
                                                            // because it sets order and milliseconds. Without it
                                                            // order stays null, and child(order) below would
                                                            // throw.
                                                            DTO();

                                                            // The Positioning2 record holds the owner uid, the
                                                            // viewer uid, the deleted key, the order string
                                                            // itself, and the UTC time of the delete in
                                                            // milliseconds.
                                                            HashMap<String, Object> positioningMap = new HashMap<>();
                                                            positioningMap.put("uid", uid);
                                                            positioningMap.put("uid2", currentUserId);
                                                            positioningMap.put("postkey", postKey);
                                                            positioningMap.put("order", order);
                                                            positioningMap.put("milliseconds", milliseconds);

                                                            PositioningRef2.child(order).updateChildren(positioningMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {

                                                                }
                                                            });

                                                            // The loading dialog closes without waiting for the
                                                            // clean-up writes above. Only the main multi-path
                                                            // update has been confirmed at this point.
                                                            postDeletingLoadingDialog.dismiss();

                                                            // After the deletion, the owner's remaining posts
                                                            // are counted. If exactly one is left, the activity
                                                            // finishes. If none is left, the snapshot does not
                                                            // exist and the screen stays open.
                                                            PostsRef.orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot userPostsSnapshot) {
                                                                    if (userPostsSnapshot.exists() && (int) userPostsSnapshot.getChildrenCount() == 1) {
                                                                        SendUserToMainActivity();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                }
                                                            });

                                                        } else {
                                                            // On failure nothing has been removed, because the
                                                            // multi-path update applies as a whole. The loading
                                                            // dialog closes and a localized toast reports the
                                                            // failure.
                                                            postDeletingLoadingDialog.dismiss();

                                                            final String failDeleting = context.getResources().getString(context.getResources()
                                                                    .getIdentifier(Lang + "_click_post_failDeletingPost_toast","string", context.getPackageName()));
                                                            Toast.makeText(context, failDeleting, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        cancel_delete_post.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                deleteDialog.dismiss();
                                            }
                                        });


                                    }
                                });


                                // Edit tap: closes the sheet and opens the description editor.
                                editButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        EditCurrentPost(PostKeyCurrent);
                                    }

                                    // Builds an AlertDialog around a plain EditText that is
                                    // prefilled from the cached description. The watcher below
                                    // checks the text after every change. Update stays disabled
                                    // until the text has been edited to something non-empty and
                                    // shorter than 5000 characters.
                                    private void EditCurrentPost(String postKey) {

                                        final String editTitle = context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_edit_dialog_title","string", context.getPackageName()));
                                        final String editUpdate = context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_edit_dialog_update","string", context.getPackageName()));
                                        final String editCancel = context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_edit_dialog_cancel","string", context.getPackageName()));

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(editTitle);

                                        final EditText inputField = new EditText(context);
                                        inputField.setText(description);
                                        builder.setView(inputField);

                                        builder.setPositiveButton(editUpdate, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                // The progress bar under the description shows while
                                                // the write is pending. It is hidden in both the
                                                // success and the failure outcome.
                                                Iholder.descriptionProgressBar.setVisibility(View.VISIBLE);

                                                // Runs of newlines are collapsed to one, so
                                                // "a\n\n\nb" is saved as "a\nb", while a single
                                                // newline is kept.
                                                String newDescription = inputField.getText().toString().replaceAll("\n+", "\n");

                                                // The new text is written to Posts, and the
                                                // persistent description listener on every bound row
                                                // for this post renders it again.
                                                PostsRef.child(PostKeyCurrent).child("description").setValue(newDescription)
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                // On success the progress bar is hidden, and the done
                                                                // toast shown, after 1.2 s; on failure the bar just
                                                                // hides.
                                                                if (task.isSuccessful()) {
                                                                    Iholder.descriptionProgressBar.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Iholder.descriptionProgressBar.setVisibility(View.GONE);

                                                                            final String editDone = context.getResources().getString(context.getResources()
                                                                                    .getIdentifier(Lang + "_click_post_EditCurrentPost_txt","string", context.getPackageName()));
                                                                            Toast.makeText(context, editDone, Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }, 1200);
                                                                } else { Iholder.descriptionProgressBar.setVisibility(View.GONE); }
                                                            }
                                                        });
                                            }
                                        });

                                        builder.setNegativeButton(editCancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.cancel();
                                                // Cancel closes the dialog and hides the progress
                                                // bar, which normally is not showing at this point.
                                                Iholder.descriptionProgressBar.setVisibility(View.GONE);
                                            }
                                        });

                                        final AlertDialog editDialog = builder.create();
                                        editDialog.show();
                                        editDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                                        // getButton is used only after show(), when the button
                                        // exists. Disabling it here means the prefilled text
                                        // cannot be submitted unchanged.
                                        editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                                        inputField.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {
                                                // The limit is 5000 characters or more (length over
                                                // 4999): a notice dialog pops up and Update is
                                                // disabled. Each further edit while over the limit
                                                // pops another notice. Example: 4999 characters
                                                // enables Update and 5000 blocks it. An empty field
                                                // also disables Update.
                                                if (editable.length() > 4999) {

                                                    final String limitTitle = context.getResources().getString(context.getResources()
                                                            .getIdentifier(Lang + "_click_post_description_limit_title","string", context.getPackageName()));
                                                    final String limitMessage = context.getResources().getString(context.getResources()
                                                            .getIdentifier(Lang + "_click_post_description_limit_message","string", context.getPackageName()));
                                                    final String limitPositive = context.getResources().getString(context.getResources()
                                                            .getIdentifier(Lang + "_click_post_description_limit_positive","string", context.getPackageName()));

                                                    new AlertDialog.Builder(context).setTitle(limitTitle)
                                                            .setMessage(limitMessage).setPositiveButton(limitPositive, null).show();
                                                    editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                                                } else if (TextUtils.isEmpty(inputField.getText())) {
                                                    editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                                } else {
                                                    editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                                }
                                            }
                                        });
                                    }
                                });

                                // Share tap: closes the sheet and saves this post's key in the
                                // default preferences under "morePostKey". commit() writes
                                // synchronously, so the key is stored before the sheet is created
                                // and shown.
                                shareButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        //passing postkey to use it in bottom sheet layout...
                                        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences (context).edit ();
                                        editor.putString("morePostKey", PostKeyCurrent);
                                        editor.commit(); // Go through with the changes

                                        final ExampleBottomSheetDialogForSharePostMore exampleBottomSheetDialogForSharePost =
                                                new ExampleBottomSheetDialogForSharePostMore();

                                        // The post is read once for this tap; the sheet is shown
                                        // only if the post still exists. context must be an
                                        // AppCompatActivity for the fragment manager cast on show.
                                        PostsRef.child(PostsMoreList.get(pos).getPostkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {


                                                    exampleBottomSheetDialogForSharePost.show(((AppCompatActivity) context).getSupportFragmentManager(),
                                                            "exampleBottomSheet");


                                                } else {
                                                    exampleBottomSheetDialogForSharePost.dismiss();

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                            }
                                        });

                                    }
                                });

                                // Report tap: follows the same steps as share, storing the key
                                // under the same "morePostKey" preference and then opening the
                                // report sheet instead.
                                reportButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        //passing postkey to use it in bottom sheet layout...
                                        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences (context).edit ();
                                        editor.putString("morePostKey", PostKeyCurrent);
                                        editor.commit(); // Go through with the changes

                                        final ExampleBottomSheetDialogForReportMainPostsMore exampleBottomSheetDialogForReportMainPostsMore =
                                                new ExampleBottomSheetDialogForReportMainPostsMore();

                                        // Same existence gate as share: the post is read once and
                                        // the report sheet is shown only if it exists. The cast
                                        // requires an AppCompatActivity context.
                                        PostsRef.child(PostsMoreList.get(pos).getPostkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {


                                                    exampleBottomSheetDialogForReportMainPostsMore.show(((AppCompatActivity) context).getSupportFragmentManager(),
                                                            "exampleBottomSheet");


                                                } else {
                                                    exampleBottomSheetDialogForReportMainPostsMore.dismiss();

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                            }
                                        });

                                    }
                                });

                                // The sheet is shown only after all its click handlers are
                                // attached. The owner's Block or Allow choice may still change
                                // once its own read returns.
                                dialog.show();
                            }else{
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });

                }
            });


            // Non-owners get a persistent listener that hides post info once the post disappears,
            // for example when the owner deletes it while someone is viewing. If the post comes
            // back, post info is not shown again here.
            if (!currentUserId.equals(uid)) {

                PostsRef.child(PostKeyCurrent).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            Iholder.PostInfo.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });


            }

            ((IHolder) holder).mainLay.addOnDoubleTapListener(new ZoomLayout.OnDoubleTapListener() {

                // There is one flag per listener, and so per bind. True means the next double tap
                // shows the overlays, and the flag flips only after a tap has actually toggled
                // them.
                boolean flag = true;

                // Each double tap reads the post again. It toggles only if the post still exists
                // and the report cover is not showing. Showing the overlays locks zoom at 1.0x,
                // and hiding them allows up to 10x. For example, the first valid double tap shows
                // the info and toolbar, and the second hides them.
                @Override
                public boolean onDoubleTap(ZoomLayout view, ZoomLayout.TapInfo info) {


                    PostsRef.child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists() && Iholder.postMoreReportLay.getVisibility() != View.VISIBLE ) {
                                if (flag) {

                                    Iholder.PostInfo.setVisibility(View.VISIBLE);
                                    Iholder.topToolbar.setVisibility(View.VISIBLE);
                                    view.setMaxScale(1.0f);

                                } else {
                                    Iholder.PostInfo.setVisibility(View.INVISIBLE);
                                    Iholder.topToolbar.setVisibility(View.INVISIBLE);
                                    view.setMaxScale(10.0f);
                                }
                                flag = !flag;
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                    return false;
                }
            });


        } else if (viewType == ITEM_TYPE_VIDEO) {
            // The video branch fills the same views as the image branch. In addition it draws a
            // thumbnail frame, pauses and plays through the host callback, and shows a view count.
            VHolder Vholder = (VHolder) holder;

            Vholder.username.setText(PostsMoreList.get(position).getUsrname());

            String timeAgo = TimeAgo.getTimeAgo(PostsMoreList.get(position).getMilliseconds(), mContext, Lang);
            Vholder.time.setText(timeAgo);

            Glide.with(mContext).load(PostsMoreList.get(position).getProfileimage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_baseline_profile).into(Vholder.profileimage);

            // Only a still frame is drawn here. Playback itself is driven by the host through
            // IUserRecycler.
            videoThumbnailMethod(Vholder, position);

            Vholder.mycounter.setText( String.valueOf (position + 1 ));
            Vholder.totalPages.setText(String.valueOf(totalCount));


            // The same report query as the image branch. In addition, every time a match is seen,
            // the host is told to pause, so playback stops while the cover is showing.
            ReportMainPostRef.orderByChild("uniqueCode").equalTo(PostKeyCurrent + "___" + currentUserId)
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            if (snapshot.exists()) {

                                snapshot.child("reportedType").toString();

                                Vholder.postMoreReportTitle.setText(mContext.getResources().getString(mContext.getResources()
                                        .getIdentifier(Lang + "_click_post_reported_by_you_title","string", mContext.getPackageName())));
                                Vholder.postMoreReportMessage.setText(mContext.getResources().getString(mContext.getResources()
                                        .getIdentifier(Lang + "_click_post_reported_by_you_message","string", mContext.getPackageName())));
                                Vholder.postMoreReportBackReportedByYou.setText(mContext.getResources().getString(mContext.getResources()
                                        .getIdentifier(Lang + "_back_click_post_reported_by_you","string", mContext.getPackageName())));
                                Vholder.postMoreReportCancelReportedByYou.setText(mContext.getResources().getString(mContext.getResources()
                                        .getIdentifier(Lang + "_cancel_report_reported_by_you","string", mContext.getPackageName())));

                                Vholder.postMoreReportLay.setVisibility(View.VISIBLE);
                                Vholder.PostInfo.setVisibility(View.INVISIBLE);


                                //Auto pause the video when the "reported by you" layout appears...
                                mListener.videoControl("Pause");


                            } else {

                                Vholder.postMoreReportLay.setVisibility(View.GONE);

                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });

            // Cancel-report tap: removes every report with this uniqueCode. The persistent query
            // then hides the cover, but playback does not resume by itself.
            Vholder.postMoreReportCancelReportedByYou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ReportMainPostRef.orderByChild("uniqueCode").equalTo(PostKeyCurrent + "___" + currentUserId)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {

                                    for (final DataSnapshot uniqueCodeSnapshot : dataSnapshot1.getChildren()) {

                                        final String uniqueCodePush1 = uniqueCodeSnapshot.getKey();

                                        ReportMainPostRef.child(uniqueCodePush1).removeValue();

                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Log.d(MyApplication.TAG, databaseError.getMessage());
                                }
                            });

                }
            });

            // The description is rendered with the same rule as image rows: over 180 characters
            // shows the first 170 and the marker, and a tap toggles between the two forms.
            PostsRef.child(PostKeyCurrent).child("description").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        final String txt = Objects.requireNonNull(dataSnapshot.getValue()).toString();
                        int count = 180;
                        String more;

                        if (txt.length() > count) {
                            String ellipsizedText = txt.substring(0, (count - 10));
                            more = mContext.getResources().getString(mContext.getResources()
                                    .getIdentifier(Lang + "_more_txt2","string", mContext.getPackageName()));

                            // The cut text is HTML-escaped before the marker markup is added, so
                            // the user's own text cannot inject formatting.
                            final Spanned textDisplayView2 = Html.fromHtml(TextUtils.htmlEncode(ellipsizedText) + "<font color=\"#2E7D32\"><b>  " + more + "  </b></font>");
                            Vholder.description.setText(textDisplayView2);

                            final String finalMore = more;
                            Vholder.description.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The toggle state is read from the text on screen, exactly as
                                    // for image rows. Expanding caps the text at 10 lines and
                                    // keeps scrolling inside it.
                                    if (Vholder.description.getText().toString().contains(finalMore)) {
                                        Vholder.description.setText(txt);
                                        Vholder.description.setMaxLines(10);
                                        Vholder.description.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                                // For retaining the scroll functionality after setting movement method...
                                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                                return false;
                                            }
                                        });
                                        isCheck = false;
                                    } else {
                                        Vholder.description.setText(textDisplayView2);
                                        isCheck = true;
                                    }
                                }
                            });

                        } else {
                            Vholder.description.setText(txt);
                        }

                        Vholder.description.setMovementMethod(LinkMovementMethod.getInstance());

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });

            // Like tap for video rows: toggles the viewer's entry under likes and pulses only when
            // a like is added. The count listener redraws the number.
            Vholder.LikePostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LikeChecker = true;
                    PostsMoreRef.child(PostKeyCurrent).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (LikeChecker.equals(true)) {

                                if (dataSnapshot.hasChild(currentUserId)) {

                                    PostsMoreRef.child(PostKeyCurrent).child("likes").child(currentUserId).removeValue();
                                    LikeChecker = false;
                                } else {
                                    PostsMoreRef.child(PostKeyCurrent).child("likes").child(currentUserId).setValue(true);

                                    LikeChecker = false;

                                    pulseAnimation(Vholder.LikePostButton);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }
            });

            // The persistent like listener starts only if the post exists at bind time.
            PostsRef.child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        final String likes = mContext.getResources().getString(mContext.getResources()
                                .getIdentifier(Lang + "_all_post_likes_txt","string", mContext.getPackageName()));

                        Vholder.setLikeButtonStatus(PostKeyCurrent, likes);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });

            // Keyword gate for video rows: the index button and its count show only while this
            // post's keyword is in the TopKeywords list.
            PostsMoreRef.child(PostKeyCurrent).child("userpostkeyword").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {

                        final String postkeyword = dataSnapshot.getValue().toString();

                        TopKeywordsRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                                if (dataSnapshot1.exists()) {

                                    GenericTypeIndicator<List<String>> t = new GenericTypeIndicator<List<String>>() {

                                    };

                                    final List<String> topkeywords = dataSnapshot1.getValue(t);

                                    if (topkeywords.contains(postkeyword)) {

                                        Vholder.IndexPostButton.setVisibility(View.VISIBLE);
                                        Vholder.DisplayNumberOfIndexes.setVisibility(View.VISIBLE);
                                    }else{
                                        Vholder.IndexPostButton.setVisibility(View.INVISIBLE);
                                        Vholder.DisplayNumberOfIndexes.setVisibility(View.INVISIBLE);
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


            // Index tap for video rows: uses the same attached-listener toggle, with IndexChecker
            // stopping the write-triggered callback from undoing the tap.
            Vholder.IndexPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndexChecker = true;

                    PostsMoreRef.child(PostKeyCurrent).child("indexes").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (IndexChecker.equals(true)) {

                                if (dataSnapshot.hasChild(currentUserId)) {

                                    PostsMoreRef.child(PostKeyCurrent).child("indexes").child(currentUserId).removeValue();
                                    IndexChecker = false;
                                } else {
                                    PostsMoreRef.child(PostKeyCurrent).child("indexes").child(currentUserId).setValue(true);

                                    IndexChecker = false;

                                    pulseAnimation2(Vholder.IndexPostButton);

                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            });

            PostsRef.child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        final String indexes = mContext.getResources().getString(mContext.getResources()
                                .getIdentifier(Lang + "_all_post_indexes_txt","string", mContext.getPackageName()));
                        // The persistent index listener starts with the localized label resolved
                        // just above.
                        Vholder.setIndexButtonStatus(PostKeyCurrent, indexes);

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });

            // The stored comment count is shown verbatim whenever it changes.
            PostsMoreRef.child(PostKeyCurrent).child("commentsNumber").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        final String count = Objects.requireNonNull(dataSnapshot.getValue()).toString();
                        Vholder.DisplayNumberOfComments.setText(count);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Clears the viewer's three UpdateComments entries and opens the comments screen once
            // the last removal succeeds, passing the key as "PostKey".
            Vholder.CommentPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    FirebaseDatabase.getInstance().getReference().child("UpdateComments0").child(currentUserId).removeValue();
                    FirebaseDatabase.getInstance().getReference().child("UpdateComments2").child(currentUserId).removeValue();
                    UpdateCommentsRef.child(currentUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {

                                Intent commentIntent = new Intent(mContext, CommentsActivityonMainPosts.class);
                                commentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                commentIntent.putExtra("PostKey", PostKeyCurrent);
                                v.getContext().startActivity(commentIntent);

                            }
                        }
                    });


                }
            });

            // Unlike IHolder's version, this one takes only the post key, because the listener
            // reads the viewer's uid from the holder.
            Vholder.setCommentButtonStatus(PostKeyCurrent);

            Vholder.morePostArrowback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SendUserToMainActivity();
                }
            });


            // Menu tap for video rows: a fresh sheet is built on each tap, and only if the post
            // still exists, with its position read at tap time.
            Vholder.menuMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    final int pos = Vholder.getAbsoluteAdapterPosition();

                    final Context context = view.getContext();
                    final BottomSheetDialog dialog = new BottomSheetDialog(context);

                    PostsRef.child(PostsMoreList.get(pos).getPostkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                dialog.setContentView(R.layout.bottom_sheet_layout_for_click_post);
                                dialog.setCanceledOnTouchOutside(true);

                                final TextView BlockCommenting = dialog.findViewById(R.id.block_commenting);
                                final TextView AllowCommenting = dialog.findViewById(R.id.allow_commenting);
                                final TextView deleteButton = dialog.findViewById(R.id.delete_post);
                                final TextView editButton = dialog.findViewById(R.id.edit_posts_description);
                                final TextView reportButton = dialog.findViewById(R.id.report_post);
                                final TextView shareButton = dialog.findViewById(R.id.share_post);

                                BlockCommenting.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_block_commenting","string", context.getPackageName())));
                                AllowCommenting.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_allow_commenting","string", context.getPackageName())));
                                deleteButton.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_delete_post","string", context.getPackageName())));
                                editButton.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_edit_posts_description","string", context.getPackageName())));
                                reportButton.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_report_post","string", context.getPackageName())));
                                shareButton.setText(context.getResources().getString(context.getResources()
                                        .getIdentifier(Lang + "_click_post_share_post","string", context.getPackageName())));


                                // The same owner split as image rows: edit and delete for the
                                // owner, share and report for everyone else, and the Block or
                                // Allow choice from a second read.
                                if (currentUserId.equals(uid)) {

                                    editButton.setVisibility(View.VISIBLE);
                                    deleteButton.setVisibility(View.VISIBLE);
                                    reportButton.setVisibility(View.GONE);

                                    // Same as the image branch: this reads description for the
                                    // edit dialog and chooses between Block and Allow from
                                    // commentstatus ("ON" offers Block).
                                    PostsRef.child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                // A missing description throws here, outside the
                                                // try, so neither Block nor Allow is chosen for that
                                                // post.
                                                description = dataSnapshot.child("description").getValue().toString();

                                                try {
                                                    String commentstatus = dataSnapshot.child("commentstatus").getValue().toString();

                                                    if (commentstatus.equals("ON")) {
                                                        BlockCommenting.setVisibility(View.VISIBLE);
                                                        AllowCommenting.setVisibility(View.GONE);
                                                    } else {
                                                        AllowCommenting.setVisibility(View.VISIBLE);
                                                        BlockCommenting.setVisibility(View.GONE);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                        }
                                    });

                                } else {
                                    deleteButton.setVisibility(View.GONE);
                                    editButton.setVisibility(View.GONE);
                                    AllowCommenting.setVisibility(View.GONE);
                                    BlockCommenting.setVisibility(View.GONE);
                                }

                                // Block tap: confirms in a 60 by 35 percent dialog before writing
                                // "OFF". Cancel only closes the dialog.
                                BlockCommenting.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        View alertView = LayoutInflater.from(context)
                                                .inflate(R.layout.activity_click_post_confirm_block_commenting, null);

                                        TextView click_post_blockcommenting_dialog_title = alertView.findViewById(R.id.click_post_blockcommenting_dialog_title);
                                        TextView click_post_blockcommenting_dialog_message = alertView.findViewById(R.id.click_post_blockcommenting_dialog_message);
                                        TextView block_commenting = alertView.findViewById(R.id.block_commenting_on_a_post);
                                        TextView cancel_block_commenting = alertView.findViewById(R.id.cancel_block_commenting_on_a_post);

                                        click_post_blockcommenting_dialog_title.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_blockcommenting_dialog_title","string", context.getPackageName())));
                                        click_post_blockcommenting_dialog_message.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_blockcommenting_dialog_message","string", context.getPackageName())));
                                        block_commenting.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_blockcommenting_dialog_block","string", context.getPackageName())));
                                        cancel_block_commenting.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_blockcommenting_dialog_cancel","string", context.getPackageName())));


                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setView(alertView);

                                        // Finally, make the alert dialog using builder
                                        final AlertDialog editDialog = builder.create();

                                        //Display the alert dialog on interface
                                        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        editDialog.show();

                                        int width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.60);
                                        int height = (int)(context.getResources().getDisplayMetrics().heightPixels*0.35);

                                        editDialog.getWindow().setLayout(width, height);


                                        block_commenting.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                editDialog.dismiss();

                                                PostsRef.child(PostKeyCurrent).child("commentstatus").setValue("OFF");

                                            }
                                        });

                                        cancel_block_commenting.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                editDialog.dismiss();
                                            }
                                        });

                                    }
                                });

                                // Allow tap: writes "ON" at once and shows a toast without waiting
                                // for the write.
                                AllowCommenting.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        PostsRef.child(PostKeyCurrent).child("commentstatus").setValue("ON");

                                        final String allow_comments_confirmation = context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_allowcommenting_toast","string", context.getPackageName()));
                                        Toast.makeText(context, allow_comments_confirmation, Toast.LENGTH_SHORT).show();

                                    }
                                });


                                // Delete tap: confirms, then shows the loading dialog and runs the
                                // same delete sequence as image rows.
                                deleteButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();


                                        View alertView = LayoutInflater.from(context)
                                                .inflate(R.layout.activity_click_post_confirm_deletion, null);

                                        TextView click_post_delete_dialog_title = alertView.findViewById(R.id.click_post_delete_dialog_title);
                                        TextView click_post_delete_dialog_message = alertView.findViewById(R.id.click_post_delete_dialog_message);
                                        TextView delete_post = alertView.findViewById(R.id.delete_post);
                                        TextView cancel_delete_post = alertView.findViewById(R.id.cancel_delete_post);

                                        click_post_delete_dialog_title.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_delete_dialog_title","string", context.getPackageName())));
                                        click_post_delete_dialog_message.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_delete_dialog_message","string", context.getPackageName())));
                                        delete_post.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_delete_dialog_delete","string", context.getPackageName())));
                                        cancel_delete_post.setText(context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_delete_dialog_cancel","string", context.getPackageName())));


                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setView(alertView);

                                        // Finally, make the alert dialog using builder
                                        final AlertDialog deleteDialog = builder.create();

                                        //Display the alert dialog on interface
                                        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        deleteDialog.show();

                                        int width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.60);
                                        int height = (int)(context.getResources().getDisplayMetrics().heightPixels*0.35);

                                        deleteDialog.getWindow().setLayout(width, height);


                                        delete_post.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                deleteDialog.dismiss();

                                                postDeletingLoadingDialog.show();
                                                postDeletingLoadingDialog.setCanceledOnTouchOutside(false);

                                                DeleteCurrentPost(PostKeyCurrent);

                                            }

                                            // The same multi-path delete as image rows. Six nodes
                                            // are removed together, and on success the host hears
                                            // "postDeleted" so it can release this row's player.
                                            private void DeleteCurrentPost(final String postKey) {

                                                Map<String, Object> deleteMap = new HashMap<>();
                                                deleteMap.put("/PostsMore_CommentsMain/" + postKey, null);
                                                deleteMap.put("/Posts/" + postKey, null);
                                                deleteMap.put("/PostsMore_CommentsMain_LikesExtra/" + postKey, null);
                                                deleteMap.put("/PostsMore_RepliesMain/" + postKey, null);
                                                deleteMap.put("/PostsMore_RepliesMain_LikesExtra/" + postKey, null);
                                                deleteMap.put("/PostsTop/" + postKey, null);

                                                RootRef.updateChildren(deleteMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {

                                                            mListener.videoControl("postDeleted");

                                                            // The top-list record is closed and timed if it is
                                                            // currently listed. Only when no record exists are
                                                            // the storage files removed.
                                                            PostsTopTotalRef.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot topSnapshot) {
                                                                    if (topSnapshot.exists()) {

                                                                        String utcTimeOnly = getUTCTimeOnly();
                                                                        String utcDateOnly = getUTCDateOnly();
                                                                        getUTCDateOnlyMMM();
                                                                        Long endTopPostMilliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

                                                                        // The status must be present, otherwise toString()
                                                                        // on its null value throws inside this callback.
                                                                        if (topSnapshot.child("status").getValue().toString().equals("Currently on the Top List")) {

                                                                            HashMap<String, Object> topMap = new HashMap<>();
                                                                            topMap.put("endTopPostDate", utcDateOnly);
                                                                            topMap.put("endTopPostTime", utcTimeOnly);
                                                                            topMap.put("endTopPostMilliseconds", endTopPostMilliseconds);
                                                                            topMap.put("status", "Deleted");

                                                                            PostsTopTotalRef.child(postKey).updateChildren(topMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                @Override
                                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                                    if (task.isSuccessful()) {
                                                                                        topPostDurationCalculator(postKey);
                                                                                    }
                                                                                }
                                                                            });
                                                                        }

                                                                    } else {
                                                                        PostAllReference.child("Post All(IVA)").child("Video").child(postKey).delete();
                                                                        PostAllReference.child("Post All(IVA)").child("Images").child(postKey).delete();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                }
                                                            });

                                                            // Removes the PostsMore node, then deletes its three
                                                            // counters by writing null to them.
                                                            PostsMoreRef.child(postKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {

                                                                    HashMap<String, Object> countersMap = new HashMap<>();
                                                                    countersMap.put("indexesNumbers", null);
                                                                    countersMap.put("likesNumbers", null);
                                                                    countersMap.put("commentsNumber", null);

                                                                    PostsMoreRef.child(postKey).updateChildren(countersMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<Void> task) {

                                                                        }
                                                                    });
                                                                }
                                                            });

                                                            // Removes the viewer's notification entries that
                                                            // point at the deleted post.
                                                            NotificationComntRef.child(currentUserId).orderByChild("postkey").equalTo(postKey)
                                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot notificationSnapshot) {
                                                                            for (DataSnapshot childSnapshot : notificationSnapshot.getChildren()) {
                                                                                childSnapshot.getRef().removeValue();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                        }
                                                                    });

                                                            // The row goes out of the list at the position read
                                                            // when the menu was tapped.
                                                            DeleteAndListMakeUp(pos);

                                                            final String successDeleting = context.getResources().getString(context.getResources()
                                                                    .getIdentifier(Lang + "_click_post_successDeletingPost_toast","string", context.getPackageName()));
                                                            Toast.makeText(context, successDeleting, Toast.LENGTH_SHORT).show();

                                                            // order and milliseconds must be set here, before
                                                            // the Positioning2 map and path use them.
                                                            DTO();

                                                            HashMap<String, Object> positioningMap = new HashMap<>();
                                                            positioningMap.put("uid", uid);
                                                            positioningMap.put("uid2", currentUserId);
                                                            positioningMap.put("postkey", postKey);
                                                            positioningMap.put("order", order);
                                                            positioningMap.put("milliseconds", milliseconds);

                                                            PositioningRef2.child(order).updateChildren(positioningMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {

                                                                }
                                                            });

                                                            postDeletingLoadingDialog.dismiss();

                                                            // When exactly one post by the owner remains after
                                                            // the delete, the activity finishes. With none left,
                                                            // the screen stays open.
                                                            PostsRef.orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot userPostsSnapshot) {
                                                                    if (userPostsSnapshot.exists() && (int) userPostsSnapshot.getChildrenCount() == 1) {
                                                                        SendUserToMainActivity();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                }
                                                            });

                                                        } else {
                                                            // Failure path: no node was removed, the loading
                                                            // dialog closes, and a toast reports the failure.
                                                            postDeletingLoadingDialog.dismiss();

                                                            final String failDeleting = context.getResources().getString(context.getResources()
                                                                    .getIdentifier(Lang + "_click_post_failDeletingPost_toast","string", context.getPackageName()));
                                                            Toast.makeText(context, failDeleting, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        cancel_delete_post.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                deleteDialog.dismiss();
                                            }
                                        });


                                    }
                                });


                                // Edit tap for video rows: closes the sheet and opens the same
                                // editor as image rows.
                                editButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        EditCurrentPost(PostKeyCurrent);
                                    }

                                    // The editor is prefilled from the cached description. Update
                                    // stays disabled until a valid edit is made.
                                    private void EditCurrentPost(String postKey) {

                                        final String editTitle = context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_edit_dialog_title","string", context.getPackageName()));
                                        final String editUpdate = context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_edit_dialog_update","string", context.getPackageName()));
                                        final String editCancel = context.getResources().getString(context.getResources()
                                                .getIdentifier(Lang + "_click_post_edit_dialog_cancel","string", context.getPackageName()));

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(editTitle);

                                        final EditText inputField = new EditText(context);
                                        inputField.setText(description);
                                        builder.setView(inputField);

                                        builder.setPositiveButton(editUpdate, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                Vholder.descriptionProgressBar.setVisibility(View.VISIBLE);

                                                // Runs of newlines collapse to one before saving, so
                                                // blank lines are not stored.
                                                String newDescription = inputField.getText().toString().replaceAll("\n+", "\n");

                                                PostsRef.child(PostKeyCurrent).child("description").setValue(newDescription)
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                // Same as the image branch: the 1.2 s delayed hide
                                                                // and the toast follow a successful write; on failure
                                                                // the bar just hides.
                                                                if (task.isSuccessful()) {
                                                                    Vholder.descriptionProgressBar.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Vholder.descriptionProgressBar.setVisibility(View.GONE);

                                                                            final String editDone = context.getResources().getString(context.getResources()
                                                                                    .getIdentifier(Lang + "_click_post_EditCurrentPost_txt","string", context.getPackageName()));
                                                                            Toast.makeText(context, editDone, Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }, 1200);
                                                                } else { Vholder.descriptionProgressBar.setVisibility(View.GONE); }
                                                            }
                                                        });
                                            }
                                        });

                                        builder.setNegativeButton(editCancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.cancel();
                                                Vholder.descriptionProgressBar.setVisibility(View.GONE);
                                            }
                                        });

                                        final AlertDialog editDialog = builder.create();
                                        editDialog.show();
                                        editDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                                        // Disabled right after show() so the unchanged text cannot
                                        // be saved. The watcher below enables Update again.
                                        editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                                        inputField.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {
                                                // The limit and empty checks match image rows: 5000
                                                // characters or more shows a notice and disables
                                                // Update, an empty field disables it, and anything
                                                // else enables it.
                                                if (editable.length() > 4999) {

                                                    final String limitTitle = context.getResources().getString(context.getResources()
                                                            .getIdentifier(Lang + "_click_post_description_limit_title","string", context.getPackageName()));
                                                    final String limitMessage = context.getResources().getString(context.getResources()
                                                            .getIdentifier(Lang + "_click_post_description_limit_message","string", context.getPackageName()));
                                                    final String limitPositive = context.getResources().getString(context.getResources()
                                                            .getIdentifier(Lang + "_click_post_description_limit_positive","string", context.getPackageName()));

                                                    new AlertDialog.Builder(context).setTitle(limitTitle)
                                                            .setMessage(limitMessage).setPositiveButton(limitPositive, null).show();
                                                    editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                                                } else if (TextUtils.isEmpty(inputField.getText())) {
                                                    editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                                } else {
                                                    editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                                }
                                            }
                                        });
                                    }
                                });


                                // Share tap for video rows: stores "morePostKey" synchronously and
                                // shows the share sheet only if the post still exists.
                                shareButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        //passing postkey to use it in bottom sheet layout...
                                        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences (context).edit ();
                                        editor.putString("morePostKey", PostKeyCurrent);
                                        editor.commit(); // Go through with the changes

                                        final ExampleBottomSheetDialogForSharePostMore exampleBottomSheetDialogForSharePost =
                                                new ExampleBottomSheetDialogForSharePostMore();


                                        // Video-branch share: the post is read once for this tap
                                        // and the sheet is shown only if it exists. The context
                                        // must be an AppCompatActivity.
                                        PostsRef.child(PostsMoreList.get(pos).getPostkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {


                                                    exampleBottomSheetDialogForSharePost.show(((AppCompatActivity) context).getSupportFragmentManager(),
                                                            "exampleBottomSheet");


                                                } else {
                                                    exampleBottomSheetDialogForSharePost.dismiss();

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                            }
                                        });

                                    }
                                });

                                // Report tap for video rows: stores the same preference key, and
                                // opens the report sheet only if the post exists, which needs an
                                // AppCompatActivity context.
                                reportButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        //passing postkey to use it in bottom sheet layout...
                                        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences (context).edit ();
                                        editor.putString("morePostKey", PostKeyCurrent);
                                        editor.commit(); // Go through with the changes

                                        final ExampleBottomSheetDialogForReportMainPostsMore exampleBottomSheetDialogForReportMainPostsMore =
                                                new ExampleBottomSheetDialogForReportMainPostsMore();

                                        PostsRef.child(PostsMoreList.get(pos).getPostkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {


                                                    exampleBottomSheetDialogForReportMainPostsMore.show(((AppCompatActivity) context).getSupportFragmentManager(),
                                                            "exampleBottomSheet");


                                                } else {
                                                    exampleBottomSheetDialogForReportMainPostsMore.dismiss();

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                            }
                                        });

                                    }
                                });

                                // Shown only after every handler is attached.
                                dialog.show();
                            }else{
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });

                }
            });


            // For non-owners, post info is hidden once this post disappears from the database. It
            // is not shown again if the post comes back.
            if (!currentUserId.equals(uid)) {

                PostsRef.child(PostKeyCurrent).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            Vholder.PostInfo.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });


            }

            ((VHolder) holder).mainLay.addOnDoubleTapListener(new ZoomLayout.OnDoubleTapListener() {

                // One flag per bind. It starts true, so the first valid double tap pauses the
                // video and shows the overlays.
                boolean flag = true;

                // Each double tap reads the post again and toggles only while the post exists and
                // the report cover is hidden. Showing the overlays pauses playback and locks zoom
                // at 1.0x. Hiding them resumes playback and allows 10x.
                @Override
                public boolean onDoubleTap(ZoomLayout view, ZoomLayout.TapInfo info) {


                    PostsRef.child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists() && Vholder.postMoreReportLay.getVisibility() != View.VISIBLE) {
                                if (flag) {
                                    mListener.videoControl("Pause");
                                    Vholder.PostInfo.setVisibility(View.VISIBLE);
                                    Vholder.topToolbar.setVisibility(View.VISIBLE);
                                    // The player controller is made visible together with the
                                    // overlays, and it is not hidden again in this handler.
                                    Vholder.PostVideoController.setVisibility(View.VISIBLE);
                                    view.setMaxScale(1.0f);

                                } else {
                                    // The hide step tells the host to play again, so a double tap
                                    // that hides the overlays also resumes the video.
                                    mListener.videoControl("Play");
                                    Vholder.PostInfo.setVisibility(View.INVISIBLE);
                                    Vholder.topToolbar.setVisibility(View.INVISIBLE);
                                    view.setMaxScale(10.0f);
                                }
                                flag = !flag;
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                    return false;
                }
            });

            // The persistent views listener starts with the localized label. It runs for every
            // bound video row whether or not the post exists.
            Vholder.setViewButtonStatus(PostKeyCurrent, mContext.getResources().getString(mContext.getResources()
                    .getIdentifier(Lang + "_video_post_views_txt","string", mContext.getPackageName())));
        }

    }


    /**
     * The like pulse scales the image to 1.2x over 300 ms and then back over the next 300 ms,
     * using infinite repeats in reverse mode. At 600 ms the animator is paused, so the button
     * stops near its normal size. The returned animator is not used by either caller.
     */
    private ObjectAnimator pulseAnimation(ImageView image) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(image,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f));
        objectAnimator.setDuration(300);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.start();
        // new Handler() posts to the current thread's looper. It is called from Firebase
        // callbacks, which run on the main thread, so the pause runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                objectAnimator.pause();
            }
        }, 600);
        return objectAnimator;
    }




    /**
     * Rotates the index button from -100 to 0 degrees around its center in 400 ms at a constant
     * speed, once. fillAfter keeps the final angle, which is its normal orientation.
     */
    private RotateAnimation pulseAnimation2(ImageView img){
        RotateAnimation r1 = new RotateAnimation(startDegress, endDegress, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r1.setInterpolator(new LinearInterpolator());
        r1.setRepeatCount(0);
        r1.setFillAfter(true);
        r1.setDuration(400);
        img.startAnimation(r1);
        return r1;
    }



    // Loads a frame of the video as its thumbnail
    private void videoThumbnailMethod(VHolder vHolder, int position) {

        // Glide's frame option takes a time in microseconds, so 1000000 selects the frame at the
        // 1-second mark of the video.
        final int frameNumber_ = 1000000;
        RequestOptions requestOptions = new RequestOptions().frame(frameNumber_);
        Glide.with(mContext).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(PostsMoreList.get(position).postvideo)
                .apply(requestOptions)
                .into(vHolder.postvideoThumbnail);

    }



    /**
     * Ids are positions, so an item's id changes whenever a row above it is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return PostsMoreList.size();
    }

    /**
     * Sets order to the 14-digit UTC timestamp from getUTCDate, then "___", then currentUserId,
     * and sets milliseconds to the current UTC epoch time. Both fields are read right afterwards
     * for the Positioning2 write.
     */
    private void DTO() {

        order = getUTCDate() + "___" + currentUserId;
        milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    /**
     * Current time in UTC as "HH:mm:ss", for example "09:05:30", using English digits whatever the
     * device locale.
     */
    public static String getUTCTimeOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Current date in UTC as "yyyy-MM-dd". This is written as endTopPostDate and joined with the
     * time string in the duration calculation.
     */
    public static String getUTCDateOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Current UTC date with the month as an English three-letter abbreviation, in the order year,
     * month, day, separated by dashes.
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Current UTC date and time as 14 digits with no separators, year first down to seconds. This
     * makes the first part of the order key.
     */
    public static String getUTCDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }


    /**
     * Joins date and time into "yyyy-MM-dd HH:mm:ss" strings for start and end, then stores the
     * five differences from the TimeDifference helpers. requireNonNull throws if any of the four
     * start or end fields is missing, so this runs only after the end fields were written.
     */
    private void topPostDurationCalculator(final String postKeyCurrent) {

        // A persistent listener on the top-list record. It runs now, once the end fields have been
        // written, and again on every later change to the record, each time computing and writing
        // the durations again.
        PostsTopTotalRef.child(postKeyCurrent).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    // Joins each date and time with a space into "yyyy-MM-dd HH:mm:ss" form. The
                    // end pair comes from getUTCDateOnly and getUTCTimeOnly, and the start pair
                    // must already be stored in the same form.
                    String startTopPostDate = Objects.requireNonNull(dataSnapshot.child("startTopPostDate").getValue()).toString() +
                            " " + Objects.requireNonNull(dataSnapshot.child("startTopPostTime").getValue()).toString();
                    String endTopPostDate = Objects.requireNonNull(dataSnapshot.child("endTopPostDate").getValue()).toString() +
                            " " + Objects.requireNonNull(dataSnapshot.child("endTopPostTime").getValue()).toString();

                    // Each TimeDifference helper takes the same start and end strings and returns
                    // its result as a String. The five results are stored as they are.
                    String totalDifference = TimeDifference.findDifference(startTopPostDate, endTopPostDate);
                    String dayDifference = TimeDifferenceDays.findDifference(startTopPostDate, endTopPostDate);
                    String hourDifference = TimeDifferenceHours.findDifference(startTopPostDate, endTopPostDate);
                    String minuteDifference = TimeDifferenceMinutes.findDifference(startTopPostDate, endTopPostDate);
                    String secondDifference = TimeDifferenceSeconds.findDifference(startTopPostDate, endTopPostDate);

                    HashMap<String, Object> userMap3 = new HashMap<>();
                    userMap3.put("topPostDuration_Total", totalDifference);
                    userMap3.put("topPostDuration_Days", dayDifference);
                    userMap3.put("topPostDuration_Hours", hourDifference);
                    userMap3.put("topPostDuration_Minutes", minuteDifference);
                    userMap3.put("topPostDuration_Seconds", secondDifference);

                    // The write goes to five duration fields of the same record. Like any change,
                    // it fires the listener above once more.
                    PostsTopTotalRef.child(postKeyCurrent).updateChildren(userMap3).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {

                        }
                    });


                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }


    private void DeleteAndListMakeUp(final int pos) {

        // pos must be a valid index into the list. Removing shifts every later item down by one.
        PostsMoreList.remove(pos);
        notifyItemRemoved(pos);
        // The rows after pos are rebound, so their "position + 1" counters are renumbered.
        // Example: with 5 items and pos 1, the list drops to 4, row 1 is removed, and the range
        // from 1 with a count of 4 is rebound.
        notifyItemRangeChanged(pos, PostsMoreList.size());

    }

    /**
     * Finishes the hosting activity, so mContext must be an Activity. Nothing new is started here.
     */
    private void SendUserToMainActivity() {
        ((Activity) mContext).finish();
    }


    /**
     * Holds the views of an image row, plus its own database references and the signed-in uid. The
     * like, index and comment status listeners are attached through these, and they write only
     * into this holder's views.
     */
    public static class IHolder extends RecyclerView.ViewHolder {

        ImageView postimage, backArrowMain, morePostArrowback, menuMore;

        CircleImageView profileimage;

        ZoomLayout mainLay;

        ImageButton LikePostButton, IndexPostButton, CommentPostButton;

        TextView DisplayNumberOfLikes, DisplayNumberOfIndexes, DisplayNumberOfComments;

        LinearLayout PostInfo, PostInfoStatistic;

        /**
         * This holder's own fields for the deletion dialog, top toolbar, report cover and new-post
         * banner. The adapter's bind code reads topToolbar and postMoreReportLay from here.
         */
        Dialog postDeletingLoadingDialog;
        RelativeLayout topToolbar,postMoreReportLay;
        FrameLayout newPostAvailableLay;
        DatabaseReference LikesRef, PostsRef, PostsMoreRef;
        /**
         * The latest counts computed by the like and index listeners. They are overwritten on
         * every change.
         */
        int countLikes, countIndexes;
        String currentUserId;

        TextView username, date, time, description, deletedMessage, postMoreReportTitle;
        TextView postMoreReportMessage, postMoreReportBackReportedByYou, postMoreReportCancelReportedByYou;
        TextView mycounter, totalPages;

        ProgressBar loadingBar, descriptionProgressBar;

        /**
         * Looks up every view by id in the image layout. The main zoom container, the image and
         * the loading bar use image-specific ids, and the other ids are shared with the video
         * layout.
         */
        public IHolder(View itemView) {
            super(itemView);


            postimage = itemView.findViewById(R.id.more_post_image);

            mainLay = itemView.findViewById(R.id.Lay1More_image);

            LikePostButton = itemView.findViewById(R.id.more_post_like_button);
            IndexPostButton = itemView.findViewById(R.id.more_post_index_button);
            CommentPostButton = itemView.findViewById(R.id.more_post_comment_button);
            // Display the counter of likes and comments
            DisplayNumberOfLikes = itemView.findViewById(R.id.more_post_display_number_of_likes);
            DisplayNumberOfIndexes = itemView.findViewById(R.id.more_post_display_number_of_indexes);
            DisplayNumberOfComments = itemView.findViewById(R.id.more_post_display_number_of_comments);
            PostInfo = itemView.findViewById(R.id.more_post_info);
            PostInfoStatistic = itemView.findViewById(R.id.more_post_info_statistic);
            topToolbar = itemView.findViewById(R.id.rellllllayout2);
            newPostAvailableLay = itemView.findViewById(R.id.more_post_new_post_available_lay);

            LikesRef = FirebaseDatabase.getInstance().getReference().child("Likes");
            // The signed-in uid is read here. Building a holder while signed out throws
            // NullPointerException.
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
            PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");

            morePostArrowback = itemView.findViewById(R.id.more_post_backArrow);
            descriptionProgressBar = itemView.findViewById(R.id.more_post_description_progress_bar);
            username = itemView.findViewById(R.id.more_post_user_name);
            time = itemView.findViewById(R.id.more_post_time);
            description = itemView.findViewById(R.id.more_post_description);
            profileimage = itemView.findViewById(R.id.more_post_profile_image);
            mycounter = itemView.findViewById(R.id.current_page);
            loadingBar = itemView.findViewById(R.id.more_post_loading_circular_bar_image);
            menuMore = itemView.findViewById(R.id.more_menu_pu);
            totalPages = itemView.findViewById(R.id.total_pages);

            deletedMessage = itemView.findViewById(R.id.delete_message);

            postMoreReportLay = itemView.findViewById(R.id.post_more_report_lay);
            postMoreReportTitle = itemView.findViewById(R.id.click_post_reported_by_you_title_more);
            postMoreReportMessage = itemView.findViewById(R.id.click_post_reported_by_you_message_more);
            postMoreReportBackReportedByYou = itemView.findViewById(R.id.back_click_post_reported_by_you_more);
            postMoreReportCancelReportedByYou = itemView.findViewById(R.id.cancel_report_reported_by_you_more);

        }

        /**
         * Starts a persistent listener on the post's likes that redraws the icon and count on
         * every change, and mirrors the count into likesNumbers.
         */
        public void setLikeButtonStatus(final String PostKey, final String likes) {

            PostsMoreRef.child(PostKey).child("likes").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Example: likes holds u1, u2 and u3, and the viewer is u2. The icon becomes
                    // dislike4, the text reads "3" plus the label, and likesNumbers is set to 3.
                    // If the viewer is not among them, the dislike3 icon is used instead. A
                    // missing likes node gives a count of 0, which is shown and written as well.
                    if (dataSnapshot.hasChild(currentUserId)) {
                        countLikes = (int) dataSnapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_dislike4);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);
                        // likesNumbers is a sibling of likes, not a child of it, so this write
                        // does not fire this listener again. Every bound row for the same post
                        // writes the same value.
                        PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikes);

                    } else {
                        countLikes = (int) dataSnapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_dislike3);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);
                        PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikes);

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        /**
         * Works like setLikeButtonStatus on the "indexes" node. The indexes2 icon marks the
         * viewer's own index and the indexes icon marks its absence, and the count is mirrored
         * into indexesNumbers.
         */
        public void setIndexButtonStatus(final String PostKey, final String indexes) {

            PostsMoreRef.child(PostKey).child("indexes").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing indexes node also lands in the else branch, with a count of 0 that
                    // is shown and written.
                    if (dataSnapshot.hasChild(currentUserId)) {
                        countIndexes = (int) dataSnapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes2);
                        DisplayNumberOfIndexes.setText(countIndexes + " " + indexes);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);

                    } else {
                        countIndexes = (int) dataSnapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes);
                        DisplayNumberOfIndexes.setText(countIndexes + " " + indexes);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        /**
         * Shows the comment button and count only while commentstatus is "ON", and hides them for
         * any other stored value. If the node is missing, both keep their current visibility.
         */
        public void setCommentButtonStatus(final String currentUserId2, final String PostKey) {

            PostsRef.child(PostKey).child("commentstatus").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        // exists() has already ruled out a null value. The try only keeps a
                        // failing conversion from ending the callback.
                        try {
                            String commentstatus = dataSnapshot.getValue().toString();

                            if (commentstatus.equals("ON")) {
                                CommentPostButton.setVisibility(View.VISIBLE);
                                DisplayNumberOfComments.setVisibility(View.VISIBLE);
                            } else {
                                CommentPostButton.setVisibility(View.INVISIBLE);
                                DisplayNumberOfComments.setVisibility(View.INVISIBLE);
                            }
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

    }

    /**
     * Holds the views of a video row: thumbnail, player, controller and the volume buttons, along
     * with the same action views and listeners as IHolder, plus a view count.
     */
    public static class VHolder extends RecyclerView.ViewHolder {

        ImageView postvideoThumbnail, videoTag, videoPause, backArrowMain, morePostArrowback, menuMore,
                volumeOn, volumeOff;

        CircleImageView profileimage;

        StyledPlayerView postvideo;
        /**
         * The bind code shows this controller with the overlays on a double tap.
         */
        PlayerControlView PostVideoController;

        ZoomLayout mainLay;

        ImageButton LikePostButton, IndexPostButton, CommentPostButton;

        TextView DisplayNumberOfLikes, DisplayNumberOfIndexes, DisplayNumberOfViews, DisplayNumberOfComments;

        LinearLayout PostInfo, PostInfoStatistic;

        Dialog postDeletingLoadingDialog;
        RelativeLayout topToolbar,postMoreReportLay;
        FrameLayout newPostAvailableLay;
        DatabaseReference LikesRef, PostsRef, PostsMoreRef, VideoViewsRef;
        int countLikes, countIndexes;
        String currentUserId;

        TextView username, date, time, description, deletedMessage, postMoreReportTitle;
        TextView postMoreReportMessage, postMoreReportBackReportedByYou, postMoreReportCancelReportedByYou;
        TextView mycounter, totalPages;

        ProgressBar loadingBar, descriptionProgressBar;

        /**
         * The host callback used by the volume buttons, stored per holder.
         */
        IUserRecycler mListener;

        /**
         * Looks up the video layout's views and wires the two volume buttons once per holder. The
         * action views share their ids with the image layout.
         */
        public VHolder(View itemView, IUserRecycler listener) {
            super(itemView);

            mListener = listener;

            DisplayNumberOfViews = itemView.findViewById(R.id.more_post_display_number_of_views);
            postvideo = itemView.findViewById(R.id.more_post_video);
            PostVideoController = itemView.findViewById(R.id.more_post_video_controller);
            postvideoThumbnail = itemView.findViewById(R.id.more_post_video_thumbnail);
            videoTag = itemView.findViewById(R.id.more_post_video_tag);

            mainLay = itemView.findViewById(R.id.Lay1More_video);

            volumeOff = itemView.findViewById(R.id.more_post_volume_off);
            volumeOn = itemView.findViewById(R.id.more_post_volume_on);
            // volumeOn tap: reports "volumeOn" with the row's current adapter position and swaps
            // the buttons so volumeOff shows. Nothing happens when there is no listener or the
            // holder has no position (NO_POSITION).
            volumeOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        final int volumeOnAbsPos = getAbsoluteAdapterPosition();
                        if (volumeOnAbsPos != RecyclerView.NO_POSITION) {
                            String volumeOnTag = "volumeOn";
                            listener.items(volumeOnTag, volumeOnAbsPos);
                            volumeOn.setVisibility(View.GONE);
                            volumeOff.setVisibility(View.VISIBLE);

                        }
                    }
                }
            });

            // volumeOff tap: the mirror of volumeOn. It reports "volumeOff" and swaps back so
            // volumeOn shows, with the same listener and position checks.
            volumeOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        final int volumeOffAbsPos = getAbsoluteAdapterPosition();
                        if (volumeOffAbsPos != RecyclerView.NO_POSITION) {
                            String volumeOffTag = "volumeOff";
                            listener.items(volumeOffTag, volumeOffAbsPos);
                            volumeOff.setVisibility(View.GONE);
                            volumeOn.setVisibility(View.VISIBLE);

                        }
                    }
                }
            });


            LikePostButton = itemView.findViewById(R.id.more_post_like_button);
            IndexPostButton = itemView.findViewById(R.id.more_post_index_button);
            CommentPostButton = itemView.findViewById(R.id.more_post_comment_button);
            // Display the counter of likes and comments
            DisplayNumberOfLikes = itemView.findViewById(R.id.more_post_display_number_of_likes);
            DisplayNumberOfIndexes = itemView.findViewById(R.id.more_post_display_number_of_indexes);
            DisplayNumberOfComments = itemView.findViewById(R.id.more_post_display_number_of_comments);
            PostInfo = itemView.findViewById(R.id.more_post_info);
            PostInfoStatistic = itemView.findViewById(R.id.more_post_info_statistic);
            topToolbar = itemView.findViewById(R.id.rellllllayout2);
            newPostAvailableLay = itemView.findViewById(R.id.more_post_new_post_available_lay);

            LikesRef = FirebaseDatabase.getInstance().getReference().child("Likes");
            // Reads the signed-in uid, which the like and index listeners compare against. A
            // signed-out user makes this throw.
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
            PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");

            morePostArrowback = itemView.findViewById(R.id.more_post_backArrow);
            descriptionProgressBar = itemView.findViewById(R.id.more_post_description_progress_bar);
            username = itemView.findViewById(R.id.more_post_user_name);
            time = itemView.findViewById(R.id.more_post_time);
            description = itemView.findViewById(R.id.more_post_description);
            profileimage = itemView.findViewById(R.id.more_post_profile_image);
            mycounter = itemView.findViewById(R.id.current_page);
            // The loading bar uses the video layout's own id. The bind code never changes its
            // visibility.
            loadingBar = itemView.findViewById(R.id.more_post_loading_circular_bar_video);
            menuMore = itemView.findViewById(R.id.more_menu_pu);
            totalPages = itemView.findViewById(R.id.total_pages);

            deletedMessage = itemView.findViewById(R.id.delete_message);

            postMoreReportLay = itemView.findViewById(R.id.post_more_report_lay);
            postMoreReportTitle = itemView.findViewById(R.id.click_post_reported_by_you_title_more);
            postMoreReportMessage = itemView.findViewById(R.id.click_post_reported_by_you_message_more);
            postMoreReportBackReportedByYou = itemView.findViewById(R.id.back_click_post_reported_by_you_more);
            postMoreReportCancelReportedByYou = itemView.findViewById(R.id.cancel_report_reported_by_you_more);

        }

        /**
         * The same like listener as IHolder's. It redraws the icon and count on every change and
         * mirrors the count into likesNumbers, including 0 when no likes exist.
         */
        public void setLikeButtonStatus(final String PostKey, final String likes) {

            PostsMoreRef.child(PostKey).child("likes").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(currentUserId)) {
                        countLikes = (int) dataSnapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_dislike4);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);
                        PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikes);

                    } else {
                        countLikes = (int) dataSnapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_dislike3);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);
                        PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikes);

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        /**
         * The same index listener as IHolder's. It shows indexes2 when the viewer has indexed the
         * post and mirrors the count into indexesNumbers.
         */
        public void setIndexButtonStatus(final String PostKey, final String indexes) {

            PostsMoreRef.child(PostKey).child("indexes").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(currentUserId)) {
                        countIndexes = (int) dataSnapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes2);
                        DisplayNumberOfIndexes.setText(countIndexes + " " + indexes);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);

                    } else {
                        countIndexes = (int) dataSnapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes);
                        DisplayNumberOfIndexes.setText(countIndexes + " " + indexes);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        /**
         * Shows the comment button and count while commentstatus is "ON", and hides them
         * otherwise. A missing node leaves both as they are.
         */
        public void setCommentButtonStatus(final String PostKey) {

            PostsRef.child(PostKey).child("commentstatus").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        try {
                            String commentstatus = dataSnapshot.getValue().toString();

                            if (commentstatus.equals("ON")) {
                                CommentPostButton.setVisibility(View.VISIBLE);
                                DisplayNumberOfComments.setVisibility(View.VISIBLE);
                            } else {
                                CommentPostButton.setVisibility(View.INVISIBLE);
                                DisplayNumberOfComments.setVisibility(View.INVISIBLE);
                            }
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

        /**
         * A persistent listener on the post's views. It counts the children, shows the number with
         * the label, and mirrors it into viewsNumbers.
         */
        public void setViewButtonStatus(final String PostKey, final String views) {

            PostsMoreRef.child(PostKey).child("views").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Example: 42 children under views give "42" plus the label and a
                        // viewsNumbers of 42. If views is missing, the text stays as it is and
                        // nothing is written, unlike the like count, which writes 0.
                        int countViews = (int) dataSnapshot.getChildrenCount();
                        DisplayNumberOfViews.setText(countViews + " " + views);
                        PostsMoreRef.child(PostKey).child("viewsNumbers").setValue(countViews);

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });

        }

    }

}
