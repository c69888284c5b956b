/*
 * Binds a paged list of one user's private posts, as image or video rows, to Firebase Realtime
 * Database and Storage data. The owning activity appends rows with addAll1 and sets the page total
 * with addTotalCount. getItemViewType picks IHolder or VHolder from each post's type.
 * onBindViewHolder then attaches database listeners that keep the likes, views, comment count,
 * description, comment status and any report by the signed-in user in step with the row. Row menus
 * let the post owner block or allow comments, edit the description or delete the post, and let
 * other viewers report it. Volume, play and pause commands and deletions go back to the host
 * through IUserRecycler, and the labels set here are string resources looked up by the Lang prefix
 * that otherLanguage settles.
 */
package com.dralara.android;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.shopgun.android.zoomlayout.ZoomLayout;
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
 * Rows live in PostsMoreList in display order, and the position serves three uses: index into that
 * list, page number (position + 1) and item id. onBindViewHolder marks every holder
 * non-recyclable, so each holder keeps the listeners and click handlers it got for one post
 * instead of being handed to another position.
 */
public class MorePrivatePostActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for posts whose type equals "image". getItemViewType maps every other type,
     * including a null type, to ITEM_TYPE_VIDEO, so these two values are the only ones the adapter
     * produces.
     */
    public static final int ITEM_TYPE_IMAGE = 0;

    public static final int ITEM_TYPE_VIDEO = 1;

    /**
     * Callback to the hosting screen, which owns the video playback. items carries a volume
     * command together with the row position, and videoControl carries a single command word with
     * no position.
     */
    interface IUserRecycler {

        /**
         * Called only from VHolder's volume buttons, with "volumeOn" or "volumeOff" and the row's
         * absolute adapter position. The buttons check for RecyclerView.NO_POSITION first, so the
         * position passed is a real row.
         */
        void items(String key, int position);

        /**
         * Receives "Pause" and "Play" from the video double tap and "postDeleted" once a delete's
         * multi-path update has succeeded, before the row is removed from the list.
         */
        void videoControl(String key);
    }

    /**
     * The same listener is handed to every VHolder and is also used by the delete flow and the
     * video double tap.
     */
    IUserRecycler mListener;

    /**
     * Rows in display order. An index here is the adapter position, so rows are added through
     * addAll1 and removed through DeleteAndListMakeUp, which keeps RecyclerView's notifications in
     * step with the list.
     */
    List<PostsPrMore> PostsMoreList;
    Context mContext;
    /**
     * Id of the user whose posts are listed. Every XPosts and XPostsMore path below is built under
     * it, and the owner-only menu items appear only when it equals currentUserId.
     */
    String uid;
    /**
     * Signed-in user's id, read once in the constructor. Likes, report lookups, the per-viewer
     * comment nodes and storage paths are keyed by it.
     */
    String currentUserId;

    /**
     * Storage root. The delete flow removes the post's files under it, in the folder named after
     * the signed-in user.
     */
    private final StorageReference PostAllReference;
    /**
     * Database roots. XPosts holds each post with its description and commentstatus, XPostsMoreRef
     * holds likes, views and counters per post under the owner id, and RootRef receives the
     * multi-path delete that spans several of these trees.
     */
    private final DatabaseReference RootRef, XPostsRef, XPostsMoreRef, XPostsMoreLikeExtraRef, XPostsMoreRepliesRef, XPostsMoreRepliesLikeExtraRef;
    /**
     * NotificationComntRef holds per-user notifications that the delete flow searches by postkey,
     * ReportPrivatePostRef holds reports matched by uniqueCode, and PositioningRef2Pr receives one
     * record per deletion keyed by order.
     */
    private final DatabaseReference XUpdateCommentsRef, XStoragePostKeyListForDeletingRef, NotificationComntRef, ReportPrivatePostRef, PositioningRef2Pr;
    private FirebaseAuth mAuth;

    Boolean LikeChecker = false;
    Uri contentUri;
    /**
     * Total number of posts, shown next to each row's position + 1. It is only read at bind time,
     * so rows already on screen keep the old total until they are bound again.
     */
    int totalCount;

    /**
     * Owned by the caller. The delete flow shows it before the multi-path update starts and
     * dismisses it on both the success and the failure path.
     */
    Dialog postDeletingLoadingDialog;
    /**
     * Positioning key built by DTO as a UTC stamp plus "___" plus the user id. It is null until
     * the first delete, and the delete flow calls DTO before it reads this field.
     */
    String order;
    /**
     * UTC epoch milliseconds stamped by DTO at the same moment as order, and written next to it in
     * the Positioning2Pr record.
     */
    private long milliseconds;

    /**
     * Written by the description toggle: false after expanding and true after collapsing. It is
     * one field shared by all rows, not one per row.
     */
    Boolean isCheck = true;

    /**
     * Language prefix for every resource name built in this class, such as Lang + "_more_txt". It
     * starts as the device language, and otherLanguage may replace it with "en" when no matching
     * resource exists.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    String  image, video, description;

    /**
     * Needs a signed-in user, because getCurrentUser() is dereferenced at once to get the id. The
     * list starts empty, so the adapter shows nothing until addAll1 is called. The dialog and
     * listener are kept for the delete and video flows.
     */
    public MorePrivatePostActivityAdapter(Context mContext, String uid, Dialog PostDeletingLoadingDialog, IUserRecycler listener) {
        this.mListener = listener;
        PostsMoreList = new ArrayList<>();
        this.mContext = mContext;
        this.uid = uid;
        this.postDeletingLoadingDialog =  PostDeletingLoadingDialog;

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();

        PostAllReference = FirebaseStorage.getInstance().getReference();

        RootRef = FirebaseDatabase.getInstance().getReference();
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        XPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");
        XPostsMoreLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain_LikesExtra");
        XPostsMoreRepliesRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain");
        XPostsMoreRepliesLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain_LikesExtra");
        XUpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("XUpdateComments");
        XStoragePostKeyListForDeletingRef = FirebaseDatabase.getInstance().getReference().child("XStoragePostKeyListForDeleting").child(currentUserId);
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        // Reports on private posts. A report by this viewer on a post is found by uniqueCode,
        // which equals the post key + "___" + the viewer id.
        ReportPrivatePostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Private_Posts");
        // Gets one record per deletion, written by the delete flow under the order key.
        PositioningRef2Pr = FirebaseDatabase.getInstance().getReference().child("Positioning2Pr");

    }

    /**
     * Appends a page and announces only the new range, so rows already shown are not rebound.
     * Example: a list of 5 rows plus 3 new items notifies an insert at position 5 with a count of
     * 3.
     */
    public void addAll1(List<PostsPrMore> newItems) {
        // Taken before addAll, because after it the size would already include the new items and
        // the inserted range would start too far along.
        int startPosition = PostsMoreList.size();
        PostsMoreList.addAll(newItems);
        notifyItemRangeInserted(startPosition, newItems.size());
    }

    /**
     * Stores the total without notifying anything; only rows bound afterwards show the new value
     * in totalPages.
     */
    public void addTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Reads the type from the post on every call. onBindViewHolder calls it again for the same
     * position to choose its branch, so both always agree.
     */
    @Override
    public int getItemViewType(int position) {

        final PostsPrMore post = PostsMoreList.get(position);

        if (Objects.equals(post.getType(), "image")) {
            return ITEM_TYPE_IMAGE;
        } else {
            return ITEM_TYPE_VIDEO;
        }
    }

    /**
     * Inflates the layout that matches the type and checks Lang again through otherLanguage before
     * any row binds. getItemViewType only yields 0 or 1, so the final branch is not reached.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_IMAGE) {
            View imagePostView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_post_private_more_image_layout, parent, false);
            otherLanguage();
            return new IHolder(imagePostView);
        } else if (viewType == ITEM_TYPE_VIDEO) {
            View VideoPostView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_post_private_more_video_layout, parent, false);
            otherLanguage();
            // Only the video holder receives the listener, because its volume buttons report back
            // through it; image rows have no such buttons.
            return new VHolder(VideoPostView, mListener);
        } else {
            otherLanguage();
            return null;
        }
    }

    /**
     * Looks up a string resource named exactly after the language code, such as "fr", and falls
     * back to "en" when it is missing or its text is empty. Every later lookup builds its name as
     * Lang + "_key", so each supported prefix needs the full set of keys.
     */
    private void otherLanguage() {
        String packName = mContext.getPackageName();
        String idStr = Lang;
        int id = mContext.getResources().getIdentifier(idStr, "string", packName);
        String otherLanStr = id == 0 ? "" : mContext.getResources().getString(id);

        if (TextUtils.isEmpty(otherLanStr)) {
            // After this, later calls look up the resource named "en" instead of the device
            // language.
            Lang = "en";
        }
    }

    /**
     * Binds one row in two steps. It sets the plain fields first, then wires listeners: live ones
     * for report state, description, comment count, likes and comment status, and one-shot reads
     * for like taps, the menu and double taps. PostKeyCurrent is captured at bind time, so every
     * handler set up here acts on the post the row showed when it was bound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final String PostKeyCurrent = PostsMoreList.get(position).getPostkey();

        // Keeps this holder from being reused for another position, so the listeners and click
        // handlers attached below stay with the post they were set up for.
        holder.setIsRecyclable(false);

        switch (getItemViewType(position)) {
            case ITEM_TYPE_IMAGE:
                final IHolder Iholder = (IHolder) holder;

                Iholder.username.setText(PostsMoreList.get(position).getUsrname());
                // Relative time in the current language, computed from the post's epoch
                // milliseconds.
                final String timeAgo = TimeAgo.getTimeAgo(PostsMoreList.get(position).getMilliseconds(), mContext, Lang);
                Iholder.time.setText(timeAgo);

                // Profile picture from the post record, cached on disk. The placeholder shows
                // while the image loads.
                Glide.with(mContext).load(PostsMoreList.get(position).getProfileimage()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_baseline_profile).into(Iholder.profileimage);

                // Loads the post image as a bitmap. The spinner is hidden only when a bitmap
                // arrives, so a failed load leaves it showing. Returning false from both callbacks
                // lets Glide place the result into postimage itself.
                Glide.with(mContext).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(PostsMoreList.get(position).postimage).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Iholder.loadingBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(Iholder.postimage);

                // Page counter. Position 0 shows "1", and with totalCount 12 the two views read 1
                // and 12; the total is the value stored at the time this row is bound.
                Iholder.mycounter.setText(String.valueOf(position + 1));
                Iholder.totalPages.setText(String.valueOf(totalCount));


                // Live query for a report that this viewer filed on this post. Any match fills the
                // overlay texts, shows the reported-by-you overlay and hides PostInfo; no match
                // hides the overlay. This listener never makes PostInfo visible again, which is
                // left to the double tap.
                ReportPrivatePostRef.orderByChild("uniqueCode").equalTo(PostKeyCurrent + "___" + currentUserId).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            String reportType = dataSnapshot.child("reportedType").toString();

                            Iholder.postMoreReportTitle.setText(mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_click_post_pr_reported_by_you_title", "string", mContext.getPackageName())));

                            Iholder.postMoreReportMessage.setText(mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_click_post_pr_reported_by_you_message", "string", mContext.getPackageName())));

                            Iholder.postMoreReportBackReportedByYou.setText(mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_back_click_pr_post_reported_by_you", "string", mContext.getPackageName())));

                            Iholder.postMoreReportCancelReportedByYou.setText(mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_cancel_report_reported_by_you_pr", "string", mContext.getPackageName())));

                            Iholder.postMoreReportLay.setVisibility(View.VISIBLE);

                            Iholder.PostInfo.setVisibility(View.INVISIBLE);
                        } else {
                            Iholder.postMoreReportLay.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Withdraws the viewer's report. A one-shot read of the same query deletes each
                // match by key, and the live query above then finds nothing and hides the overlay.
                Iholder.postMoreReportCancelReportedByYou.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportPrivatePostRef.orderByChild("uniqueCode").equalTo(PostKeyCurrent + "___" + currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                                    String key = childSnapshot.getKey();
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

                // Live listener on the description, so an edit saved from the dialog below shows
                // up without rebinding the row.
                XPostsRef.child(uid).child(PostKeyCurrent).child("description").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            String dataDescription = dataSnapshot.getValue().toString();
                            // Texts over 180 characters are cut to 170 and followed by the more
                            // label. Example: a 250-character text shows characters 0 to 169 plus
                            // "  more  " in green bold. A text of exactly 180 characters shows in
                            // full and gets no toggle.
                            if (dataDescription.length() > 180) {
                                String more = mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_more_txt", "string", mContext.getPackageName()));

                                // Only the cut part is HTML-escaped, before the font markup is
                                // added, so a < or & in the post stays plain text when
                                // Html.fromHtml parses the string.
                                String str = TextUtils.htmlEncode(dataDescription.substring(0, 170)) + "<font color=\"#2E7D32\"><b>" + "  " + more + "  " + "</b></font>";
                                final Spanned sp = Html.fromHtml(str);

                                Iholder.description.setText(sp);
                                // Tapping toggles between the short and full forms. The shown text
                                // tells the state, since only the short form contains the more
                                // label.
                                Iholder.description.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (Iholder.description.getText().toString().contains(more)) {
                                            Iholder.description.setText(dataDescription);
                                            // The full text is capped at 10 lines.
                                            Iholder.description.setMaxLines(10);
                                            // While the text is expanded, each touch on the
                                            // description asks the parent not to intercept, so a
                                            // gesture that starts there stays with the text view.
                                            // Returning false still lets the view handle the touch
                                            // itself.
                                            Iholder.description.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                                    return false;
                                                }
                                            });
                                            isCheck = false;

                                        } else {
                                            // Collapsing reuses the Spanned built above instead of
                                            // parsing the HTML again.
                                            Iholder.description.setText(sp);
                                            isCheck = true;
                                        }

                                    }
                                });

                            } else {
                                Iholder.description.setText(dataDescription);
                            }

                            Iholder.description.setMovementMethod(LinkMovementMethod.getInstance()); // Set link movement method

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // The likes are read once per click. That snapshot decides like or unlike and
                // clears LikeChecker. The flag is an adapter field shared by every post.
                Iholder.LikePostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LikeChecker = true;

                        XPostsMoreRef.child(uid).child(PostKeyCurrent).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                if (LikeChecker.equals(true)) {

                                    // The viewer's key under likes means the post is already
                                    // liked, so the tap removes the key; otherwise the tap writes
                                    // true and pulses the button. The live listener in
                                    // setLikeButtonStatus then redraws the icon and count from the
                                    // new data.
                                    if (dataSnapshot.hasChild(currentUserId)) {
                                        XPostsMoreRef.child(uid).child(PostKeyCurrent).child("likes").child(currentUserId).removeValue();
                                        LikeChecker = false;
                                    } else {
                                        XPostsMoreRef.child(uid).child(PostKeyCurrent).child("likes").child(currentUserId).setValue(true);
                                        LikeChecker = false;
                                        pulseAnimation(Iholder.LikePostButton);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                });

                // Starts the like status once the post is found, with the likes label in the
                // current language.
                XPostsRef.child(uid).child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            String likes = mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_all_post_likes_txt", "string", mContext.getPackageName()));
                            Iholder.setLikeButtonStatus(PostKeyCurrent, likes, uid);
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Live comment count, read from the post's counters. While the value is missing,
                // the text stays as the layout has it.
                XPostsMoreRef.child(uid).child(PostKeyCurrent).child("commentsNumber").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            Iholder.DisplayNumberOfComments.setText(dataSnapshot.getValue().toString());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Clears three per-viewer nodes before opening comments. Only the removal under
                // XUpdateComments is awaited, and if it fails the comments screen does not open.
                Iholder.CommentPostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseDatabase.getInstance().getReference().child("XUpdateComments0").child(currentUserId).removeValue();
                        FirebaseDatabase.getInstance().getReference().child("XUpdateComments2").child(currentUserId).removeValue();
                        XUpdateCommentsRef.child(currentUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Intent commentActivity = new Intent(mContext, CommentsActivityonPrivatePosts.class);
                                    // SINGLE_TOP together with CLEAR_TOP brings an existing
                                    // comments activity to the front and clears what is above it,
                                    // instead of stacking a new one on top.
                                    commentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // The comments screen receives the post key and the owner id
                                    // under these extra names.
                                    commentActivity.putExtra("PostKey", PostKeyCurrent);
                                    commentActivity.putExtra("UID", uid);
                                    v.getContext().startActivity(commentActivity);
                                }

                            }
                        });
                    }
                });

                // Shows or hides the comment button from the live commentstatus value.
                Iholder.setCommentButtonStatus(uid, PostKeyCurrent);

                // The back arrow finishes the hosting activity.
                Iholder.morePostArrowback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendUserToProfileActivity();
                    }
                });

                // Opens the row menu only if the post still exists. The items depend on ownership:
                // the owner gets edit, delete and one of block or allow, while any other viewer
                // gets only report.
                Iholder.menuMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position at tap time. It is used to read the post key here and later to
                        // remove the row after a delete.
                        int pos = Iholder.getAbsoluteAdapterPosition();
                        Context context = v.getContext();
                        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);

                        XPostsRef.child(uid).child(PostsMoreList.get(pos).getPostkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {

                                    bottomSheetDialog.setContentView(R.layout.bottom_sheet_layout_for_click_post_pr);
                                    bottomSheetDialog.setCanceledOnTouchOutside(true);

                                    TextView blockCommentingPr = bottomSheetDialog.findViewById(R.id.block_commenting_pr);
                                    TextView allowCommentingPr = bottomSheetDialog.findViewById(R.id.allow_commenting_pr);
                                    TextView deletePostPr = bottomSheetDialog.findViewById(R.id.delete_post_pr);
                                    TextView editPostsDescriptionPr = bottomSheetDialog.findViewById(R.id.edit_posts_description_pr);
                                    TextView reportPostPr = bottomSheetDialog.findViewById(R.id.report_post_pr);

                                    // Update sheet item titles
                                    blockCommentingPr.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_block_commenting", "string", context.getPackageName())));
                                    allowCommentingPr.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_allow_commenting", "string", context.getPackageName())));
                                    deletePostPr.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_delete_post", "string", context.getPackageName())));
                                    editPostsDescriptionPr.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_edit_posts_description", "string", context.getPackageName())));
                                    reportPostPr.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_report_post", "string", context.getPackageName())));


                                    // The owner check decides which items are visible. Report is
                                    // hidden for the owner. For other viewers the report item
                                    // keeps its layout visibility, and all four owner items are
                                    // hidden below.
                                    if (currentUserId.equals(uid)) {
                                        editPostsDescriptionPr.setVisibility(View.VISIBLE);
                                        deletePostPr.setVisibility(View.VISIBLE);
                                        reportPostPr.setVisibility(View.GONE);

                                        // Reads the post once as the sheet opens to set the block
                                        // and allow items from commentstatus. "ON" offers
                                        // block, and any other value offers allow. If
                                        // commentstatus is missing, toString throws inside the
                                        // try, and both items keep their layout visibility.
                                        XPostsRef.child(uid).child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {

                                                    // Caches the current description in an adapter field
                                                    // so the edit dialog can prefill it. The post whose
                                                    // menu opened last wins.
                                                    description = dataSnapshot.child("description").getValue().toString();
                                                    try {

                                                        String postcommentstatus = dataSnapshot.child("commentstatus").getValue().toString();

                                                        if (postcommentstatus.equals("ON")) {
                                                            blockCommentingPr.setVisibility(View.VISIBLE);
                                                            allowCommentingPr.setVisibility(View.GONE);
                                                        } else {
                                                            allowCommentingPr.setVisibility(View.VISIBLE);
                                                            blockCommentingPr.setVisibility(View.GONE);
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
                                        // Other viewers see none of the owner actions.
                                        deletePostPr.setVisibility(View.GONE);
                                        editPostsDescriptionPr.setVisibility(View.GONE);
                                        allowCommentingPr.setVisibility(View.GONE);
                                        blockCommentingPr.setVisibility(View.GONE);
                                    }

                                    // Block asks for confirmation in a custom dialog before
                                    // anything is written.
                                    blockCommentingPr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_click_post_pr_confirm_block_commenting, null);
                                            TextView clickPrPostblockcommentingdialogtitle = dialogView.findViewById(R.id.click_pr_post_blockcommenting_dialog_title);
                                            TextView clickPrPostblockcommentingdialogmessage = dialogView.findViewById(R.id.click_pr_post_blockcommenting_dialog_message);
                                            TextView blockCommentingOnAPost = dialogView.findViewById(R.id.block_commenting_on_a_post_pr);
                                            TextView cancelBlockCommentingOnAPost = dialogView.findViewById(R.id.cancel_block_commenting_on_a_post_pr);

                                            clickPrPostblockcommentingdialogtitle.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_blockcommenting_dialog_title", "string", context.getPackageName())));
                                            clickPrPostblockcommentingdialogmessage.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_blockcommenting_dialog_message", "string", context.getPackageName())));
                                            blockCommentingOnAPost.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_blockcommenting_dialog_block", "string", context.getPackageName())));
                                            cancelBlockCommentingOnAPost.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_blockcommenting_dialog_cancel", "string", context.getPackageName())));

                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setView(dialogView);

                                            AlertDialog alert = builder.create();
                                            // A transparent window background, so only the
                                            // inflated layout's own shape shows.
                                            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            alert.show();
                                            // Sized after show(), once the dialog window exists,
                                            // to 60% of the screen width and 35% of the height.
                                            // Example: on a 1080 by 2400 pixel screen the dialog
                                            // is 648 by 840.
                                            int w = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.60);
                                            int h = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.35);
                                            alert.getWindow().setLayout(w, h); //set layout


                                            blockCommentingOnAPost.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alert.dismiss();
                                                    // Writing OFF makes setCommentButtonStatus hide the
                                                    // comment button and count on every row that listens
                                                    // to this post.
                                                    XPostsRef.child(uid).child(PostKeyCurrent).child("commentstatus").setValue("OFF");
                                                }
                                            });

                                            cancelBlockCommentingOnAPost.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alert.dismiss();
                                                }
                                            });
                                        }
                                    });

                                    // Allow takes effect at once, without confirmation. ON brings
                                    // the comment button back through the live status listener.
                                    allowCommentingPr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            XPostsRef.child(uid).child(PostKeyCurrent).child("commentstatus").setValue("ON");
                                            // Toast that commenting is allowed again
                                            String clickPrPostallowcommentingtoast = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_allowcommenting_toast", "string", context.getPackageName()));
                                            Toast.makeText(context, clickPrPostallowcommentingtoast, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    deletePostPr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            View dialogView1 = LayoutInflater.from(context).inflate(R.layout.activity_click_post_pr_confirm_deletion, null);
                                            TextView clickPrPostdeletedialogtitle = dialogView1.findViewById(R.id.click_pr_post_delete_dialog_title);
                                            TextView clickPrPostdeletedialogmessage = dialogView1.findViewById(R.id.click_pr_post_delete_dialog_message);
                                            TextView deletePost = dialogView1.findViewById(R.id.delete_post_pr1);
                                            TextView cancelDeletePost = dialogView1.findViewById(R.id.cancel_delete_post_pr1);

                                            clickPrPostdeletedialogtitle.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_delete_dialog_title", "string", context.getPackageName())));
                                            clickPrPostdeletedialogmessage.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_delete_dialog_message", "string", context.getPackageName())));
                                            deletePost.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_delete_dialog_delete", "string", context.getPackageName())));
                                            cancelDeletePost.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_delete_dialog_cancel", "string", context.getPackageName())));

                                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                            builder1.setView(dialogView1);

                                            AlertDialog alert1 = builder1.create();
                                            alert1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            alert1.show();
                                            int w1 = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.60);
                                            int h1 = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.35);
                                            alert1.getWindow().setLayout(w1, h1); //set layout

                                            // Confirming shows the loading dialog, ignoring
                                            // outside touches, until the delete chain reports
                                            // either success or failure.
                                            deletePost.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    alert1.dismiss();
                                                    // Call the DeleteCurrentPost method to handle post deletion
                                                    postDeletingLoadingDialog.show();
                                                    postDeletingLoadingDialog.setCanceledOnTouchOutside(false);
                                                    DeleteCurrentPost(PostKeyCurrent);
                                                }

                                                // Deletes the post through one updateChildren call
                                                // whose five paths all map to null, so the post
                                                // record and its comment, reply and like trees are
                                                // removed in a single write that succeeds or fails
                                                // as a whole. Only after that succeeds does it clear
                                                // notifications and files, drop the row, log the
                                                // deletion to Positioning2Pr and possibly finish the
                                                // screen.
                                                private void DeleteCurrentPost(String PostKey) {

                                                    Map<String, Object> updateNode = new HashMap<>();
                                                    updateNode.put("/XPostsMore_CommentsMain/" + uid + "/" + PostKey, null);
                                                    updateNode.put("/XPosts/" + uid + "/" + PostKey, null);
                                                    updateNode.put("/XPostsMore_CommentsMain_LikesExtra/" + uid + "/" + PostKey, null);
                                                    updateNode.put("/XPostsMore_RepliesMain/" + uid + "/" + PostKey, null);
                                                    updateNode.put("/XPostsMore_RepliesMain_LikesExtra/" + uid + "/" + PostKey, null);
                                                    RootRef.updateChildren(updateNode).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {

                                                                // Reports the deletion to the host before the row is
                                                                // taken out of the list.
                                                                mListener.videoControl("postDeleted");
                                                                // Runs after the multi-path delete. The live likes
                                                                // listener from setLikeButtonStatus can see the
                                                                // emptied list and write likesNumbers 0, which puts
                                                                // the node back. Removing the node again and setting
                                                                // the three counters to null clears such writes.
                                                                XPostsMoreRef.child(uid).child(PostKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        HashMap<String, Object> hashMap = new HashMap<>();
                                                                        hashMap.put("indexesNumbers", null);
                                                                        hashMap.put("likesNumbers", null);
                                                                        hashMap.put("commentsNumber", null);
                                                                        XPostsMoreRef.child(uid).child(PostKey).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task task) {
                                                                            }
                                                                        });
                                                                    }
                                                                });

                                                                // The owner's notifications that point at this post
                                                                // are found by postkey and deleted one by one.
                                                                NotificationComntRef.child(uid).orderByChild("postkey").equalTo(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                                                            dataSnapshot.getRef().removeValue();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                    }
                                                                });

                                                                // Both storage folders are tried, because the post's
                                                                // kind is not checked here. Delete is only offered
                                                                // when currentUserId equals uid, so these storage
                                                                // paths are under the same user as the database
                                                                // paths.
                                                                PostAllReference.child("Private Post All(IVA)").child(currentUserId).child("Video").child(PostKey).delete();

                                                                PostAllReference.child("Private Post All(IVA)").child(currentUserId).child("Images").child(PostKey).delete();

                                                                // Removes the row at the position captured when the
                                                                // menu was opened.
                                                                DeleteAndListMakeUp(pos);

                                                                String clickPrPostsuccessDeletingPost = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_successDeletingPost_toast", "string", context.getPackageName()));
                                                                Toast.makeText(context, clickPrPostsuccessDeletingPost, Toast.LENGTH_SHORT).show();

                                                                // DTO has to run before the map below, which reads
                                                                // order and milliseconds; before the first call,
                                                                // order is null.
                                                                DTO();

                                                                // Each deletion adds a record under Positioning2Pr
                                                                // keyed by order, so the records sort by UTC time
                                                                // and the deleter's id ends each key.
                                                                HashMap<String, Object> hashMap1 = new HashMap<>();
                                                                hashMap1.put("uid", uid);
                                                                hashMap1.put("uid2", currentUserId);
                                                                hashMap1.put("postkey", PostKey);
                                                                hashMap1.put("order", order);
                                                                hashMap1.put("milliseconds", milliseconds);
                                                                PositioningRef2Pr.child(order).updateChildren(hashMap1).addOnCompleteListener(new OnCompleteListener() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task task) {
                                                                        if (task.isSuccessful()) {

                                                                        }
                                                                    }
                                                                });

                                                                // Dismiss the loading dialog
                                                                postDeletingLoadingDialog.dismiss();
                                                                // Reads the owner's remaining posts once. Exactly
                                                                // one post left finishes the activity. With none
                                                                // left the snapshot does not exist and the screen
                                                                // stays.
                                                                XPostsRef.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        if (snapshot.exists()) {
                                                                            int countChild = (int) snapshot.getChildrenCount();
                                                                            if (countChild == 1) {
                                                                                SendUserToProfileActivity();
                                                                            }
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                    }
                                                                });

                                                            } else {
                                                                // On failure the list, the files and the
                                                                // notifications are left untouched, and only a toast
                                                                // reports the error.
                                                                postDeletingLoadingDialog.dismiss();
                                                                String clickPrPostfailDeletingPost = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_failDeletingPost_toast", "string", context.getPackageName()));
                                                                Toast.makeText(context, clickPrPostfailDeletingPost, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });

                                                }

                                            });
                                            cancelDeletePost.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alert1.dismiss();
                                                }
                                            });
                                        }
                                    });

                                    // Edit is offered to the owner only and opens a text dialog
                                    // once the sheet closes.
                                    editPostsDescriptionPr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            EditCurrentPost(PostKeyCurrent);
                                        }

                                        // Builds the edit dialog with an EditText prefilled from
                                        // the cached description. The watcher is added after show
                                        // and runs only on edits, so Update stays disabled until
                                        // the text is changed.
                                        private void EditCurrentPost(String PostKey) {
                                            String editDialogTitle = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_edit_dialog_title", "string", context.getPackageName()));
                                            String editDialogUpdate = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_edit_dialog_update", "string", context.getPackageName()));
                                            String editDialogCancel = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_edit_dialog_cancel", "string", context.getPackageName()));

                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setTitle(editDialogTitle);

                                            final EditText inputField = new EditText(context);
                                            inputField.setText(description);
                                            builder.setView(inputField);

                                            builder.setPositiveButton(editDialogUpdate, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The row's progress bar shows until the write
                                                    // completes.
                                                    Iholder.descriptionProgressBar.setVisibility(View.VISIBLE);
                                                    // Collapse runs of empty lines
                                                    String newDescription = inputField.getText().toString().replaceAll("\n+", "\n");
                                                    // Example: "a\n\n\nb" is saved as "a\nb". The live
                                                    // description listener then redraws the row with the
                                                    // new text.
                                                    XPostsRef.child(uid).child(PostKeyCurrent).child("description").setValue(newDescription).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            // On success the bar is hidden 1200 ms after the
                                                            // write ends; on failure the bar just hides.
                                                            if (task.isSuccessful()) {
                                                                Iholder.descriptionProgressBar.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Iholder.descriptionProgressBar.setVisibility(View.GONE);
                                                                        String editCurrentPostTxt = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_EditCurrentPost_txt", "string", context.getPackageName()));
                                                                        Toast.makeText(context, editCurrentPostTxt, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }, 1200);
                                                            } else { Iholder.descriptionProgressBar.setVisibility(View.GONE); }
                                                        }
                                                    });
                                                }
                                            });

                                            builder.setNegativeButton(editDialogCancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    Iholder.descriptionProgressBar.setVisibility(View.GONE);
                                                }
                                            });

                                            AlertDialog editDialog = builder.create();
                                            editDialog.show();
                                            editDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                                            // Disabled at the start, because the prefilled text
                                            // has not been checked by the watcher yet.
                                            editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                                            inputField.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void afterTextChanged(Editable editable) {
                                                    // More than 4999 characters opens a limit alert on
                                                    // every further edit and keeps Update disabled, and
                                                    // empty text also disables it. Example: pasting up
                                                    // to 5000 characters disables Update until the text
                                                    // drops back to 4999.
                                                    if (editable.length() > 4999) {
                                                        String limitTitle = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_description_limit_title", "string", context.getPackageName()));
                                                        String limitMessage = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_description_limit_message", "string", context.getPackageName()));
                                                        String limitPositive = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_description_limit_positive", "string", context.getPackageName()));
                                                        new AlertDialog.Builder(context).setTitle(limitTitle).setMessage(limitMessage).setPositiveButton(limitPositive, null).show();
                                                        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                    } else if (TextUtils.isEmpty(inputField.getText())) {
                                                        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                    } else {
                                                        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                                    }
                                                }

                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                }
                                            });
                                        }
                                    });

                                    reportPostPr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            // Get preferences
                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

                                            // Put key value (postKey, UID)
                                            editor.putString("morePostKey", PostKeyCurrent);
                                            editor.putString("UID", uid);

                                            // commit() writes synchronously rather than in the
                                            // background, so morePostKey and UID are stored before
                                            // the report sheet is created and shown.
                                            editor.commit(); //Commit the edits!
                                            final ExampleBottomSheetDialogForReportPrivatePostsMore bottomSheet1 = new ExampleBottomSheetDialogForReportPrivatePostsMore();
                                            // The post is read once for this tap. The report sheet
                                            // is shown only if the post exists. context must be an
                                            // AppCompatActivity for the cast.
                                            XPostsRef.child(uid).child(PostsMoreList.get(pos).getPostkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot requestSnapshot) {
                                                    if (requestSnapshot.exists()){
                                                        bottomSheet1.show(((AppCompatActivity) context).getSupportFragmentManager(), "exampleBottomSheet");

                                                    }else{
                                                        bottomSheet1.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                        }
                                    });

                                    // Shown only after the items and their handlers are set. If
                                    // the post is gone, no sheet opens.
                                    bottomSheetDialog.show();
                                } else {
                                    bottomSheetDialog.dismiss();
                                }


                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }
                });

                // For other viewers, a live listener hides PostInfo once the post no longer
                // exists. The owner deletes through the menu, which removes the row instead.
                if (!currentUserId.equals(uid)) {

                    XPostsRef.child(uid).child(PostKeyCurrent).addValueEventListener(new ValueEventListener() {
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

                // flag belongs to this listener, so each row toggles on its own. Each double tap
                // reads the post once, and nothing changes if the post is gone or the report
                // overlay is showing.
                Iholder.mainLay.addOnDoubleTapListener(new ZoomLayout.OnDoubleTapListener() {

                    boolean flag = true;

                    @Override
                    public boolean onDoubleTap(ZoomLayout view, ZoomLayout.TapInfo info) {
                        XPostsRef.child(uid).child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    if (Iholder.postMoreReportLay.getVisibility() != View.VISIBLE) {
                                        // flag true shows PostInfo and the toolbar and locks zoom
                                        // at 1x; false hides them and allows up to 10x. The flag
                                        // flips only when one of these runs, so a tap ignored
                                        // because of the overlay does not shift the cycle.
                                        if (flag) {
                                            Iholder.PostInfo.setVisibility(View.VISIBLE);
                                            Iholder.topToolbar.setVisibility(View.VISIBLE);
                                            view.setMaxScale(1.0f);
                                        } else{
                                            Iholder.PostInfo.setVisibility(View.INVISIBLE);
                                            Iholder.topToolbar.setVisibility(View.INVISIBLE);
                                            view.setMaxScale(10.0f);
                                        }
                                        flag = !flag;
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                        return false;
                    }
                });


                break;

            // Video rows repeat the image wiring, adding a thumbnail, a view count, player
            // controls and play or pause through the host.
            case ITEM_TYPE_VIDEO:
                final VHolder Vholder = (VHolder) holder;

                Vholder.username.setText(PostsMoreList.get(position).getUsrname());
                final String timeAgo1 = TimeAgo.getTimeAgo(PostsMoreList.get(position).getMilliseconds(), mContext, Lang);
                Vholder.time.setText(timeAgo1);

                Glide.with(mContext).load(PostsMoreList.get(position).getProfileimage()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_baseline_profile).into(Vholder.profileimage);

                // The thumbnail is a still frame taken from the video URL.
                videoThumbnailMethod(Vholder, position);

                // Same counter as image rows: position + 1 next to totalCount.
                Vholder.mycounter.setText(String.valueOf(position + 1));
                Vholder.totalPages.setText(String.valueOf(totalCount));

                // Live report check as for image rows. A match covers the video row with the
                // overlay and hides PostInfo.
                ReportPrivatePostRef.orderByChild("uniqueCode").equalTo(PostKeyCurrent + "___" + currentUserId).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            String reportType = dataSnapshot.child("reportedType").toString();

                            Vholder.postMoreReportTitle.setText(mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_click_post_pr_reported_by_you_title", "string", mContext.getPackageName())));

                            Vholder.postMoreReportMessage.setText(mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_click_post_pr_reported_by_you_message", "string", mContext.getPackageName())));

                            Vholder.postMoreReportBackReportedByYou.setText(mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_back_click_pr_post_reported_by_you", "string", mContext.getPackageName())));

                            Vholder.postMoreReportCancelReportedByYou.setText(mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_cancel_report_reported_by_you_pr", "string", mContext.getPackageName())));

                            Vholder.postMoreReportLay.setVisibility(View.VISIBLE);

                            Vholder.PostInfo.setVisibility(View.INVISIBLE);
                        } else {
                            Vholder.postMoreReportLay.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Removing every matching report lets the live query switch the overlay off.
                Vholder.postMoreReportCancelReportedByYou.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportPrivatePostRef.orderByChild("uniqueCode").equalTo(PostKeyCurrent + "___" + currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                                    String key = childSnapshot.getKey();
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

                // Same cut as for image rows: over 180 characters shows the first 170, escaped,
                // followed by the more label.
                XPostsRef.child(uid).child(PostKeyCurrent).child("description").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            String dataDescription = dataSnapshot.getValue().toString();
                            if (dataDescription.length() > 180) {
                                String more = mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_more_txt", "string", mContext.getPackageName()));

                                String str = TextUtils.htmlEncode(dataDescription.substring(0, 170)) + "<font color=\"#2E7D32\"><b>" + "  " + more + "  " + "</b></font>";
                                final Spanned sp = Html.fromHtml(str);

                                Vholder.description.setText(sp);
                                Vholder.description.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        // Expanded and collapsed are told apart by whether the
                                        // shown text contains the more label.
                                        if (Vholder.description.getText().toString().contains(more)) {
                                            Vholder.description.setText(dataDescription);
                                            Vholder.description.setMaxLines(10);
                                            // Keeps parents from taking touches that start on the
                                            // expanded text.
                                            Vholder.description.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                                    return false;
                                                }
                                            });
                                            isCheck = false;

                                        } else {
                                            Vholder.description.setText(sp);
                                            isCheck = true;
                                        }

                                    }
                                });

                            } else {
                                Vholder.description.setText(dataDescription);
                            }

                            Vholder.description.setMovementMethod(LinkMovementMethod.getInstance()); // Set link movement method
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Like tap as for image rows: one read of likes, then remove or add the viewer's
                // key, pulsing only when the like is added.
                Vholder.LikePostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LikeChecker = true;

                        XPostsMoreRef.child(uid).child(PostKeyCurrent).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                if (LikeChecker.equals(true)) {

                                    if (dataSnapshot.hasChild(currentUserId)) {
                                        XPostsMoreRef.child(uid).child(PostKeyCurrent).child("likes").child(currentUserId).removeValue();
                                        LikeChecker = false;
                                    } else {
                                        XPostsMoreRef.child(uid).child(PostKeyCurrent).child("likes").child(currentUserId).setValue(true);
                                        LikeChecker = false;
                                        pulseAnimation(Vholder.LikePostButton);
                                    }
                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                });

                // Starts the like status once the post is found.
                XPostsRef.child(uid).child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            String likes = mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_all_post_likes_txt", "string", mContext.getPackageName()));
                            Vholder.setLikeButtonStatus(PostKeyCurrent, likes, uid);
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Live comment count from the post's counters.
                XPostsMoreRef.child(uid).child(PostKeyCurrent).child("commentsNumber").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            Vholder.DisplayNumberOfComments.setText(dataSnapshot.getValue().toString());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Clears the same three per-viewer nodes, then opens comments once the
                // XUpdateComments removal succeeds.
                Vholder.CommentPostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseDatabase.getInstance().getReference().child("XUpdateComments0").child(currentUserId).removeValue();
                        FirebaseDatabase.getInstance().getReference().child("XUpdateComments2").child(currentUserId).removeValue();
                        XUpdateCommentsRef.child(currentUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Intent commentActivity = new Intent(mContext, CommentsActivityonPrivatePosts.class);
                                    commentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    commentActivity.putExtra("PostKey", PostKeyCurrent);
                                    commentActivity.putExtra("UID", uid);
                                    v.getContext().startActivity(commentActivity);
                                }

                            }
                        });
                    }
                });

                // Hides the comment button and count while commentstatus holds anything other than
                // ON.
                Vholder.setCommentButtonStatus(uid, PostKeyCurrent);

                // Finishes the hosting activity.
                Vholder.morePostArrowback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendUserToProfileActivity();
                    }
                });

                // The menu for video rows is built the same way as for image rows.
                Vholder.menuMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pos is read at tap time, and the delete flow later removes this index
                        // from PostsMoreList.
                        int pos = Vholder.getAbsoluteAdapterPosition();
                        Context context = v.getContext();
                        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);

                        XPostsRef.child(uid).child(PostsMoreList.get(pos).getPostkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {

                                    bottomSheetDialog.setContentView(R.layout.bottom_sheet_layout_for_click_post_pr);
                                    bottomSheetDialog.setCanceledOnTouchOutside(true);

                                    TextView blockCommentingPr = bottomSheetDialog.findViewById(R.id.block_commenting_pr);
                                    TextView allowCommentingPr = bottomSheetDialog.findViewById(R.id.allow_commenting_pr);
                                    TextView deletePostPr = bottomSheetDialog.findViewById(R.id.delete_post_pr);
                                    TextView editPostsDescriptionPr = bottomSheetDialog.findViewById(R.id.edit_posts_description_pr);
                                    TextView reportPostPr = bottomSheetDialog.findViewById(R.id.report_post_pr);

                                    // Update sheet item titles
                                    blockCommentingPr.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_block_commenting", "string", context.getPackageName())));
                                    allowCommentingPr.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_allow_commenting", "string", context.getPackageName())));
                                    deletePostPr.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_delete_post", "string", context.getPackageName())));
                                    editPostsDescriptionPr.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_edit_posts_description", "string", context.getPackageName())));
                                    reportPostPr.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_report_post", "string", context.getPackageName())));


                                    // The owner sees edit and delete, and the read below decides
                                    // between block and allow.
                                    if (currentUserId.equals(uid)) {
                                        editPostsDescriptionPr.setVisibility(View.VISIBLE);
                                        deletePostPr.setVisibility(View.VISIBLE);
                                        reportPostPr.setVisibility(View.GONE);

                                        // Sets block and allow from commentstatus, read once. A
                                        // missing value leaves both items as the layout has them.
                                        XPostsRef.child(uid).child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {

                                                    description = dataSnapshot.child("description").getValue().toString();

                                                    try {

                                                        String postcommentstatus = dataSnapshot.child("commentstatus").getValue().toString();

                                                        if (postcommentstatus.equals("ON")) {
                                                            blockCommentingPr.setVisibility(View.VISIBLE);
                                                            allowCommentingPr.setVisibility(View.GONE);
                                                        } else {
                                                            allowCommentingPr.setVisibility(View.VISIBLE);
                                                            blockCommentingPr.setVisibility(View.GONE);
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
                                        // Hide owner-only items if user ID does not match UID
                                        deletePostPr.setVisibility(View.GONE);
                                        editPostsDescriptionPr.setVisibility(View.GONE);
                                        allowCommentingPr.setVisibility(View.GONE);
                                        blockCommentingPr.setVisibility(View.GONE);
                                    }

                                    // Block needs confirmation, and the dialog writes OFF only
                                    // from its block button.
                                    blockCommentingPr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_click_post_pr_confirm_block_commenting, null);
                                            TextView clickPrPostblockcommentingdialogtitle = dialogView.findViewById(R.id.click_pr_post_blockcommenting_dialog_title);
                                            TextView clickPrPostblockcommentingdialogmessage = dialogView.findViewById(R.id.click_pr_post_blockcommenting_dialog_message);
                                            TextView blockCommentingOnAPost = dialogView.findViewById(R.id.block_commenting_on_a_post_pr);
                                            TextView cancelBlockCommentingOnAPost = dialogView.findViewById(R.id.cancel_block_commenting_on_a_post_pr);

                                            clickPrPostblockcommentingdialogtitle.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_blockcommenting_dialog_title", "string", context.getPackageName())));
                                            clickPrPostblockcommentingdialogmessage.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_blockcommenting_dialog_message", "string", context.getPackageName())));
                                            blockCommentingOnAPost.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_blockcommenting_dialog_block", "string", context.getPackageName())));
                                            cancelBlockCommentingOnAPost.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_blockcommenting_dialog_cancel", "string", context.getPackageName())));

                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setView(dialogView);

                                            AlertDialog alert = builder.create();
                                            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            alert.show();
                                            // The dialog size is a fixed share of the screen, 60%
                                            // wide and 35% high, set after show().
                                            int w = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.60);
                                            int h = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.35);
                                            alert.getWindow().setLayout(w, h); //set layout


                                            blockCommentingOnAPost.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alert.dismiss();
                                                    // OFF hides the comment button and count through
                                                    // setCommentButtonStatus.
                                                    XPostsRef.child(uid).child(PostKeyCurrent).child("commentstatus").setValue("OFF");
                                                }
                                            });

                                            cancelBlockCommentingOnAPost.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alert.dismiss();
                                                }
                                            });
                                        }
                                    });

                                    // Allow writes ON directly and shows a toast.
                                    allowCommentingPr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            XPostsRef.child(uid).child(PostKeyCurrent).child("commentstatus").setValue("ON");
                                            // Toast that commenting is allowed again
                                            String clickPrPostallowcommentingtoast = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_allowcommenting_toast", "string", context.getPackageName()));
                                            Toast.makeText(context, clickPrPostallowcommentingtoast, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    deletePostPr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            View dialogView1 = LayoutInflater.from(context).inflate(R.layout.activity_click_post_pr_confirm_deletion, null);
                                            TextView clickPrPostdeletedialogtitle = dialogView1.findViewById(R.id.click_pr_post_delete_dialog_title);
                                            TextView clickPrPostdeletedialogmessage = dialogView1.findViewById(R.id.click_pr_post_delete_dialog_message);
                                            TextView deletePost = dialogView1.findViewById(R.id.delete_post_pr1);
                                            TextView cancelDeletePost = dialogView1.findViewById(R.id.cancel_delete_post_pr1);

                                            clickPrPostdeletedialogtitle.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_delete_dialog_title", "string", context.getPackageName())));
                                            clickPrPostdeletedialogmessage.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_delete_dialog_message", "string", context.getPackageName())));
                                            deletePost.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_delete_dialog_delete", "string", context.getPackageName())));
                                            cancelDeletePost.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_delete_dialog_cancel", "string", context.getPackageName())));

                                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                            builder1.setView(dialogView1);

                                            AlertDialog alert1 = builder1.create();
                                            alert1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            alert1.show();
                                            int w1 = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.60);
                                            int h1 = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.35);
                                            alert1.getWindow().setLayout(w1, h1); //set layout

                                            // Confirming starts the delete behind the loading
                                            // dialog.
                                            deletePost.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    alert1.dismiss();
                                                    // Call the DeleteCurrentPost method to handle post deletion
                                                    postDeletingLoadingDialog.show();
                                                    postDeletingLoadingDialog.setCanceledOnTouchOutside(false);
                                                    DeleteCurrentPost(PostKeyCurrent);
                                                }

                                                // Same chain as for image rows. One multi-path
                                                // delete runs first, and on success come the host
                                                // notice, the counter cleanup, the notification
                                                // cleanup, the storage deletion, the row removal and
                                                // a Positioning2Pr record.
                                                private void DeleteCurrentPost(String PostKey) {

                                                    Map<String, Object> updateNode = new HashMap<>();
                                                    // A null value in updateChildren deletes that path,
                                                    // so these five keys remove the post from each tree
                                                    // in one call.
                                                    updateNode.put("/XPostsMore_CommentsMain/" + uid + "/" + PostKey, null);
                                                    updateNode.put("/XPosts/" + uid + "/" + PostKey, null);
                                                    updateNode.put("/XPostsMore_CommentsMain_LikesExtra/" + uid + "/" + PostKey, null);
                                                    updateNode.put("/XPostsMore_RepliesMain/" + uid + "/" + PostKey, null);
                                                    updateNode.put("/XPostsMore_RepliesMain_LikesExtra/" + uid + "/" + PostKey, null);
                                                    RootRef.updateChildren(updateNode).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {

                                                                // The host hears of the deletion before the row goes
                                                                // away.
                                                                mListener.videoControl("postDeleted");
                                                                // A live listener can write counters back after the
                                                                // delete, so the node is removed again and the three
                                                                // counters are set to null.
                                                                XPostsMoreRef.child(uid).child(PostKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        HashMap<String, Object> hashMap = new HashMap<>();
                                                                        hashMap.put("indexesNumbers", null);
                                                                        hashMap.put("likesNumbers", null);
                                                                        hashMap.put("commentsNumber", null);
                                                                        XPostsMoreRef.child(uid).child(PostKey).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task task) {
                                                                            }
                                                                        });
                                                                    }
                                                                });

                                                                // Finds and removes the owner's notifications for
                                                                // this post.
                                                                NotificationComntRef.child(uid).orderByChild("postkey").equalTo(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                                                            dataSnapshot.getRef().removeValue();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                    }
                                                                });

                                                                // The video file and the Images entry are both keyed
                                                                // by the post key.
                                                                PostAllReference.child("Private Post All(IVA)").child(currentUserId).child("Video").child(PostKey).delete();

                                                                PostAllReference.child("Private Post All(IVA)").child(currentUserId).child("Images").child(PostKey).delete();

                                                                // Drops the row and renumbers the rows after it.
                                                                DeleteAndListMakeUp(pos);

                                                                String clickPrPostsuccessDeletingPost = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_successDeletingPost_toast", "string", context.getPackageName()));
                                                                Toast.makeText(context, clickPrPostsuccessDeletingPost, Toast.LENGTH_SHORT).show();

                                                                // Stamps order and milliseconds just before they are
                                                                // written.
                                                                DTO();

                                                                HashMap<String, Object> hashMap1 = new HashMap<>();
                                                                hashMap1.put("uid", uid);
                                                                hashMap1.put("uid2", currentUserId);
                                                                hashMap1.put("postkey", PostKey);
                                                                hashMap1.put("order", order);
                                                                hashMap1.put("milliseconds", milliseconds);
                                                                // order is the child key: a 14-digit UTC
                                                                // yyyyMMddHHmmss stamp, "___", and then the
                                                                // deleter's id.
                                                                PositioningRef2Pr.child(order).updateChildren(hashMap1).addOnCompleteListener(new OnCompleteListener() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task task) {
                                                                        if (task.isSuccessful()) {

                                                                        }
                                                                    }
                                                                });

                                                                // Dismiss the loading dialog
                                                                postDeletingLoadingDialog.dismiss();

                                                                // Finishes the screen when one post is left after
                                                                // the delete.
                                                                XPostsRef.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        if (snapshot.exists()) {
                                                                            int countChild = (int) snapshot.getChildrenCount();
                                                                            if (countChild == 1) {
                                                                                SendUserToProfileActivity();
                                                                            }
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                    }
                                                                });

                                                            } else {
                                                                // On failure the row and its files stay.
                                                                postDeletingLoadingDialog.dismiss();
                                                                String clickPrPostfailDeletingPost = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_failDeletingPost_toast", "string", context.getPackageName()));
                                                                Toast.makeText(context, clickPrPostfailDeletingPost, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });

                                                }

                                            });
                                            cancelDeletePost.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alert1.dismiss();
                                                }
                                            });
                                        }
                                    });

                                    editPostsDescriptionPr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            EditCurrentPost(PostKeyCurrent);
                                        }

                                        // Edit dialog for video rows, with the same rules as for
                                        // image rows: prefilled, Update disabled until an edit,
                                        // and at most 4999 characters.
                                        private void EditCurrentPost(String PostKey) {
                                            String editDialogTitle = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_edit_dialog_title", "string", context.getPackageName()));
                                            String editDialogUpdate = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_edit_dialog_update", "string", context.getPackageName()));
                                            String editDialogCancel = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_edit_dialog_cancel", "string", context.getPackageName()));

                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setTitle(editDialogTitle);

                                            final EditText inputField = new EditText(context);
                                            inputField.setText(description);
                                            builder.setView(inputField);

                                            builder.setPositiveButton(editDialogUpdate, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Shows the row's progress bar while the write runs.
                                                    Vholder.descriptionProgressBar.setVisibility(View.VISIBLE);
                                                    // Collapse runs of empty lines
                                                    String newDescription = inputField.getText().toString().replaceAll("\n+", "\n");
                                                    // Example: "x\n\n\ny" is saved as "x\ny".
                                                    XPostsRef.child(uid).child(PostKeyCurrent).child("description").setValue(newDescription).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            // On success the bar clears after 1200 ms; on failure
                                                            // the bar just hides.
                                                            if (task.isSuccessful()) {
                                                                Vholder.descriptionProgressBar.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Vholder.descriptionProgressBar.setVisibility(View.GONE);
                                                                        String editCurrentPostTxt = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_EditCurrentPost_txt", "string", context.getPackageName()));
                                                                        Toast.makeText(context, editCurrentPostTxt, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }, 1200);
                                                            } else { Vholder.descriptionProgressBar.setVisibility(View.GONE); }
                                                        }
                                                    });
                                                }
                                            });

                                            builder.setNegativeButton(editDialogCancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    Vholder.descriptionProgressBar.setVisibility(View.GONE);
                                                }
                                            });

                                            AlertDialog editDialog = builder.create();
                                            editDialog.show();
                                            editDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                                            // Starts disabled, because only an edit runs the
                                            // watcher that can enable it.
                                            editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                                            inputField.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void afterTextChanged(Editable editable) {
                                                    // The limit is 4999 characters, and longer text
                                                    // raises an alert on each edit.
                                                    if (editable.length() > 4999) {
                                                        String limitTitle = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_description_limit_title", "string", context.getPackageName()));
                                                        String limitMessage = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_description_limit_message", "string", context.getPackageName()));
                                                        String limitPositive = context.getResources().getString(context.getResources().getIdentifier(Lang + "_click_pr_post_description_limit_positive", "string", context.getPackageName()));
                                                        new AlertDialog.Builder(context).setTitle(limitTitle).setMessage(limitMessage).setPositiveButton(limitPositive, null).show();
                                                        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                    } else if (TextUtils.isEmpty(inputField.getText())) {
                                                        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                    } else {
                                                        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                                    }
                                                }

                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                }
                                            });
                                        }
                                    });

                                    reportPostPr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            // Get preferences
                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

                                            // Put key value (postKey, UID)
                                            editor.putString("morePostKey", PostKeyCurrent);
                                            editor.putString("UID", uid);

                                            // The synchronous commit puts morePostKey and UID into
                                            // the preferences before the sheet opens.
                                            editor.commit(); //Commit the edits!
                                            final ExampleBottomSheetDialogForReportPrivatePostsMore bottomSheet1 = new ExampleBottomSheetDialogForReportPrivatePostsMore();
                                            // Reads the post once and shows the report sheet only if
                                            // it exists.
                                            XPostsRef.child(uid).child(PostsMoreList.get(pos).getPostkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot requestSnapshot) {
                                                    if (requestSnapshot.exists()){
                                                        // context must be an AppCompatActivity for this cast
                                                        // to succeed.
                                                        bottomSheet1.show(((AppCompatActivity) context).getSupportFragmentManager(), "exampleBottomSheet");

                                                    }else{
                                                        bottomSheet1.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                        }
                                    });

                                    // Shown after the items and handlers are set.
                                    bottomSheetDialog.show();
                                } else {
                                    bottomSheetDialog.dismiss();
                                }


                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }
                });

                // Other viewers lose PostInfo once the post disappears.
                if (!currentUserId.equals(uid)) {

                    XPostsRef.child(uid).child(PostKeyCurrent).addValueEventListener(new ValueEventListener() {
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

                // Toggle state is kept per row. Besides showing or hiding the info, the double tap
                // pauses or plays the video through the host.
                Vholder.mainLay.addOnDoubleTapListener(new ZoomLayout.OnDoubleTapListener() {

                    boolean flag = true;

                    @Override
                    public boolean onDoubleTap(ZoomLayout view, ZoomLayout.TapInfo info) {

                        XPostsRef.child(uid).child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    if (Vholder.postMoreReportLay.getVisibility() != View.VISIBLE){
                                        // The first double tap pauses, shows the info, toolbar and
                                        // player controls, and locks zoom at 1x. The next one
                                        // plays, hides the info and toolbar, and allows zoom up to
                                        // 10x. The player controls are not hidden again by this
                                        // path.
                                        if (flag) {
                                            mListener.videoControl("Pause");
                                            Vholder.PostInfo.setVisibility(View.VISIBLE);
                                            Vholder.topToolbar.setVisibility(View.VISIBLE);
                                            Vholder.PostVideoController.setVisibility(View.VISIBLE);
                                            view.setMaxScale(1.0f);
                                        } else{
                                            mListener.videoControl("Play");
                                            Vholder.PostInfo.setVisibility(View.INVISIBLE);
                                            Vholder.topToolbar.setVisibility(View.INVISIBLE);
                                            view.setMaxScale(10.0f);
                                        }
                                        flag = !flag;
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                        return false;
                    }
                });


                // Resolves the views label, then attaches a live count of the post's views.
                String views = mContext.getResources().getString(mContext.getResources().getIdentifier(Lang + "_video_post_views_txt", "string", mContext.getPackageName()));
                Vholder.setViewButtonStatus(PostKeyCurrent, views, uid);

                break;
        }


    }

    /**
     * Scales the view to 1.2 over 300 ms and back, with the repeat reversing, and pauses it at 600
     * ms. That is one full grow-and-shrink ending at the normal size. The animator is returned,
     * but the like handlers ignore it.
     */
    private ObjectAnimator pulseAnimation(ImageView view) {
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        scaleDown.setDuration(300);
        scaleDown.setRepeatCount(ValueAnimator.INFINITE);
        scaleDown.setRepeatMode(ValueAnimator.REVERSE);
        scaleDown.start();
        // Handler() binds to the calling thread's looper. It runs from database callbacks, which
        // Firebase delivers on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scaleDown.pause();
            }
        }, 600);
        return scaleDown;
    }

    /**
     * Looks up every view of a video row once and wires the volume buttons. The set*Status methods
     * attach live database listeners that redraw counts, icons and visibility whenever the data
     * changes.
     */
    public static class VHolder extends RecyclerView.ViewHolder {
        TextView DisplayNumberOfViews;
        TextView DisplayNumberOfIndexes;
        StyledPlayerView postvideo;
        PlayerControlView PostVideoController;
        ImageView postvideoThumbnail, videoTag, videoPause, volumeOn, volumeOff;
        ZoomLayout mainLay;
        ImageButton LikePostButton;
        ImageButton CommentPostButton;
        TextView DisplayNumberOfLikes;
        TextView DisplayNumberOfComments;
        LinearLayout PostInfo;
        LinearLayout PostInfoStatistic;
        FrameLayout newPostAvailableLay;
        ImageView backArrowMain;
        RelativeLayout topToolbar;
        /**
         * Read from FirebaseAuth for each holder, so a signed-in user is required.
         */
        String currentUserId;
        DatabaseReference XPostsRef, XLikesRef, XVideoViewsRef;
        DatabaseReference XPostsMoreRef, VideoViewsRef;
        Dialog postDeletingLoadingDialog;
        /**
         * The same listener the adapter holds. The volume clicks capture the constructor parameter
         * directly.
         */
        IUserRecycler mListener;

        /**
         * Last like count seen by setLikeButtonStatus.
         */
        int countLikes;
        int countIndexes;
        TextView date;

        ImageView morePostArrowback;
        ProgressBar descriptionProgressBar;
        TextView username, time, description;
        CircleImageView profileimage;
        TextView mycounter;
        ProgressBar loadingBar;
        ImageView  menuMore;
        TextView totalPages;
        TextView deletedMessage;
        RelativeLayout postMoreReportLay;
        TextView postMoreReportTitle, postMoreReportMessage;
        TextView postMoreReportBackReportedByYou, postMoreReportCancelReportedByYou;

        public VHolder(@NonNull View itemView, IUserRecycler listener) {
            super(itemView);

            this.mListener = listener;

            DisplayNumberOfViews = itemView.findViewById(R.id.more_post_display_number_of_views_pr);
            postvideo = itemView.findViewById(R.id.more_post_video_pr);
            PostVideoController = itemView.findViewById(R.id.more_post_video_controller_pr);
            postvideoThumbnail = itemView.findViewById(R.id.more_post_video_thumbnail_pr);
            videoTag = itemView.findViewById(R.id.more_post_video_tag_pr);
            mainLay = itemView.findViewById(R.id.Lay1More_video_pr);
            volumeOff = itemView.findViewById(R.id.more_post_volume_off_pr);
            volumeOn = itemView.findViewById(R.id.more_post_volume_on_pr);


            // The volume buttons swap with each other. Tapping volumeOn reports "volumeOn" with
            // the position, hides itself and shows volumeOff. A tap with no listener, or while the
            // row has no position, changes nothing.
            volumeOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.items("volumeOn", position);
                            volumeOn.setVisibility(View.GONE);
                            volumeOff.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Mirror of the volumeOn handler: it reports "volumeOff" and brings volumeOn back.
            volumeOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.items("volumeOff", position);
                            volumeOff.setVisibility(View.GONE);
                            volumeOn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            LikePostButton = itemView.findViewById(R.id.more_post_like_button_pr);
            CommentPostButton = itemView.findViewById(R.id.more_post_comment_button_pr);
            DisplayNumberOfLikes = itemView.findViewById(R.id.more_post_display_number_of_likes_pr);
            DisplayNumberOfComments = itemView.findViewById(R.id.more_post_display_number_of_comments_pr);
            PostInfo = itemView.findViewById(R.id.more_post_info_pr);
            PostInfoStatistic = itemView.findViewById(R.id.more_post_info_statistic_pr);
            topToolbar = itemView.findViewById(R.id.rellllllayout1_1pr);
            newPostAvailableLay = itemView.findViewById(R.id.more_post_new_post_available_lay_pr);
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
            XPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");

            morePostArrowback = itemView.findViewById(R.id.more_post_backArrow_pr);
            descriptionProgressBar = itemView.findViewById(R.id.more_post_description_progress_bar_pr);
            username = itemView.findViewById(R.id.more_post_user_name_pr);
            time = itemView.findViewById(R.id.more_post_time_pr);
            description = itemView.findViewById(R.id.more_post_description_pr);
            profileimage = itemView.findViewById(R.id.more_post_profile_image_pr);
            mycounter= itemView.findViewById(R.id.current_page_pr);
            loadingBar =  itemView.findViewById(R.id.more_post_loading_circular_bar_image_pr);
            menuMore = itemView.findViewById(R.id.more_menu_pr);
            totalPages = itemView.findViewById(R.id.total_pages_pr);
            deletedMessage = itemView.findViewById(R.id.delete_message_pr);

            postMoreReportLay = itemView.findViewById(R.id.post_more_report_lay_pr);
            postMoreReportTitle = itemView.findViewById(R.id.click_post_reported_by_you_title_more_pr);
            postMoreReportMessage = itemView.findViewById(R.id.click_post_reported_by_you_message_more_pr);
            postMoreReportBackReportedByYou = itemView.findViewById(R.id.back_click_post_reported_by_you_more_pr);
            postMoreReportCancelReportedByYou = itemView.findViewById(R.id.cancel_report_reported_by_you_more_pr);
        }

        /**
         * Live on the post's likes. Each change counts the children, picks the icon by whether the
         * viewer's key is among them, shows the count with the likes label and writes the count to
         * likesNumbers. Example: 3 likes including the viewer show the liked icon and "3 " plus
         * the label, and store 3.
         */
        public void setLikeButtonStatus(String PostKey, String likes, String uid) {

            XPostsMoreRef.child(uid).child(PostKey).child("likes").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(currentUserId)) {
                        countLikes = (int) dataSnapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_dislike4);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);

                        // likesNumbers is a sibling of likes, so this write does not trigger the
                        // listener again.
                        XPostsMoreRef.child(uid).child(PostKey).child("likesNumbers").setValue(countLikes);
                    } else {
                        countLikes = (int) dataSnapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_dislike3);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);

                        XPostsMoreRef.child(uid).child(PostKey).child("likesNumbers").setValue(countLikes);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        /**
         * ON shows the comment button and count. Any other value makes them INVISIBLE, so they
         * keep their space. A missing status leaves both as they are.
         */
        public void setCommentButtonStatus(String uid, String PostKey) {

            XPostsRef.child(uid).child(PostKey).child("commentstatus").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        try {

                            String postcommentstatus = dataSnapshot.getValue().toString();

                            if (postcommentstatus.equals("ON")) {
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
         * Counts the children of views and writes the count to viewsNumbers. Unlike likes, nothing
         * is shown or written while there are no views. Example: 7 view entries show "7 " plus the
         * label.
         */
        public void setViewButtonStatus(String PostKey, String views, String uid) {

            XPostsMoreRef.child(uid).child(PostKey).child("views").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        int countViews = (int) dataSnapshot.getChildrenCount();
                        DisplayNumberOfViews.setText(countViews + " " + views);
                        XPostsMoreRef.child(uid).child(PostKey).child("viewsNumbers").setValue(countViews);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }


    }

    /**
     * Image-row counterpart of VHolder, without video views, volume buttons or a listener.
     */
    public static class IHolder extends RecyclerView.ViewHolder {

        TextView DisplayNumberOfIndexes;
        ImageView postimage;
        ZoomLayout mainLay;
        ImageButton LikePostButton;
        ImageButton CommentPostButton;
        TextView DisplayNumberOfLikes;
        TextView DisplayNumberOfComments;
        LinearLayout PostInfo;
        LinearLayout PostInfoStatistic;
        FrameLayout newPostAvailableLay;
        RelativeLayout topToolbar;
        ImageView backArrowMain;
        String currentUserId;
        DatabaseReference XPostsRef, XLikesRef, XVideoViewsRef;
        DatabaseReference XPostsMoreRef;
        Dialog postDeletingLoadingDialog;

        int countLikes;
        int countIndexes;
        TextView date;

        ImageView morePostArrowback;
        ProgressBar descriptionProgressBar;
        TextView username, time, description;
        CircleImageView profileimage;
        TextView mycounter;
        ProgressBar loadingBar;
        ImageView menuMore;
        TextView totalPages;
        TextView deletedMessage;
        RelativeLayout postMoreReportLay;
        TextView postMoreReportTitle, postMoreReportMessage;
        TextView postMoreReportBackReportedByYou, postMoreReportCancelReportedByYou;

        public IHolder(@NonNull View itemView) {
            super(itemView);

            postimage = itemView.findViewById(R.id.more_post_image_pr);
            mainLay = itemView.findViewById(R.id.Lay1More_image_pr);
            LikePostButton = itemView.findViewById(R.id.more_post_like_button_pr);
            CommentPostButton = itemView.findViewById(R.id.more_post_comment_button_pr);
            DisplayNumberOfLikes = itemView.findViewById(R.id.more_post_display_number_of_likes_pr);
            DisplayNumberOfComments = itemView.findViewById(R.id.more_post_display_number_of_comments_pr);
            PostInfo = itemView.findViewById(R.id.more_post_info_pr);
            PostInfoStatistic = itemView.findViewById(R.id.more_post_info_statistic_pr);
            topToolbar = itemView.findViewById(R.id.rellllllayout1_1pr);
            newPostAvailableLay = itemView.findViewById(R.id.more_post_new_post_available_lay_pr);
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
            XPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");

            morePostArrowback = itemView.findViewById(R.id.more_post_backArrow_pr);
            descriptionProgressBar = itemView.findViewById(R.id.more_post_description_progress_bar_pr);
            username = itemView.findViewById(R.id.more_post_user_name_pr);
            time = itemView.findViewById(R.id.more_post_time_pr);
            description = itemView.findViewById(R.id.more_post_description_pr);
            profileimage = itemView.findViewById(R.id.more_post_profile_image_pr);
            mycounter= itemView.findViewById(R.id.current_page_pr);
            loadingBar =  itemView.findViewById(R.id.more_post_loading_circular_bar_image_pr);
            menuMore =  itemView.findViewById(R.id.more_menu_pr);
            totalPages = itemView.findViewById(R.id.total_pages_pr);
            deletedMessage = itemView.findViewById(R.id.delete_message_pr);

            postMoreReportLay = itemView.findViewById(R.id.post_more_report_lay_pr);
            postMoreReportTitle = itemView.findViewById(R.id.click_post_reported_by_you_title_more_pr);
            postMoreReportMessage = itemView.findViewById(R.id.click_post_reported_by_you_message_more_pr);
            postMoreReportBackReportedByYou = itemView.findViewById(R.id.back_click_post_reported_by_you_more_pr);
            postMoreReportCancelReportedByYou = itemView.findViewById(R.id.cancel_report_reported_by_you_more_pr);
        }

        /**
         * Same live like listener as in VHolder: the icon depends on whether the viewer liked the
         * post, the count is shown with the label, and the count is stored under likesNumbers.
         */
        public void setLikeButtonStatus(String PostKey, String likes, String uid) {

            XPostsMoreRef.child(uid).child(PostKey).child("likes").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(currentUserId)) {
                        countLikes = (int) dataSnapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_dislike4);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);

                        XPostsMoreRef.child(uid).child(PostKey).child("likesNumbers").setValue(countLikes);
                    } else {
                        countLikes = (int) dataSnapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_dislike3);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);

                        XPostsMoreRef.child(uid).child(PostKey).child("likesNumbers").setValue(countLikes);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        /**
         * commentstatus ON shows the comment button and count. Other values hide them but keep
         * their layout space.
         */
        public void setCommentButtonStatus(String uid, String PostKey) {

            XPostsRef.child(uid).child(PostKey).child("commentstatus").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        try {

                            String postcommentstatus = dataSnapshot.getValue().toString();

                            if (postcommentstatus.equals("ON")) {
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
     * Glide's frame option takes microseconds, so 1000000 requests the frame one second into the
     * video.
     */
    private void videoThumbnailMethod(final VHolder Vholder, final int position) {
        // Create a RequestOptions object with a frame to use as the thumbnail
        RequestOptions requestOptions = new RequestOptions().frame(1000000);
        // Load the video thumbnail using Glide
        Glide.with(mContext)
                .asBitmap() // use asBitmap to create a still image thumbnail
                .diskCacheStrategy(DiskCacheStrategy.ALL) // Cache the thumbnail on disk for faster future access
                .load(PostsMoreList.get(position).postvideo)
                .apply(requestOptions)
                .into(Vholder.postvideoThumbnail);
    }

    @Override
    public int getItemCount() {
        return PostsMoreList.size();
    }

    /**
     * Ids are positions, so an item's id changes when rows before it are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stamps order and milliseconds from two clock reads made one right after the other, and the
     * delete flow reads both immediately afterwards.
     */
    private void DTO() {
        order = getUTCDate() + "___" + currentUserId;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calendar.getTimeInMillis();
    }

    //GET GREENWICH MEAN TIME
    public static String getUTCDate() {
        // yyyyMMddHHmmss gives 14 digits, so string order matches time order. Locale.ENGLISH keeps
        // the digits independent of the device locale, and UTC makes the keys from any device
        // comparable.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Date currentTime = new Date();
        return dateFormat.format(currentTime);
    }

    /**
     * Removes the row and rebinds every row from posi onward so the page counters shift. Example:
     * deleting the row at index 1 of 5 makes the row that showed 3 now show 2.
     */
    private void DeleteAndListMakeUp(int posi) {

        PostsMoreList.remove(posi);
        notifyItemRemoved(posi);
        notifyItemRangeChanged(posi, PostsMoreList.size());
    }

    /**
     * Finishes the hosting activity. mContext must be an Activity for this cast to succeed.
     */
    private void SendUserToProfileActivity() {
        ((Activity) mContext).finish();
    }

}
