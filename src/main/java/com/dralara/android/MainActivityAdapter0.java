/*
 * Shows a scrolling feed of posts in a RecyclerView, using an image row or a video row depending
 * on each post's type string, and loads avatars, pictures and video thumbnails with Glide. Rows
 * pass taps on the keyword, media and profile picture to an IUserRecycler0 listener as an action
 * tag plus an adapter position. Each row also has an index toggle. Before it writes, the toggle
 * checks in Firebase that the post still exists. It then adds or removes the current user's entry
 * under PostsMore_CommentsMain/<postKey>/indexes and rewrites indexesNumbers. Shared adapter state
 * includes PostsList, the Lang prefix used to build string resource names, the IndexChecker flag
 * used by every row, and a one-time first-video flag.
 */
package com.dralara.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MainActivityAdapter0 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Boolean isCheck = true;
    /**
     * Backing list for every bind and position lookup; it starts empty in the constructor and
     * grows only through addAll1.
     */
    List<Posts> PostsList;
    Context mContext;
    /**
     * Target on-screen width used by the layout preparation methods to scale media so it fills the
     * screen width.
     */
    private int deviceWidth;
    private int deviceHeight;

    private FirebaseAuth mAuth;
    private String PostKeyOfPos;

    /**
     * View type codes returned by getItemViewType; only the exact type string "image" gives
     * ITEM_TYPE_IMAGE, and every other value, including null, gives ITEM_TYPE_VIDEO.
     */
    public static final int ITEM_TYPE_IMAGE = 0;
    public static final int ITEM_TYPE_VIDEO = 1;

    private Locale locale;
    private NumberFormat nf;
    private static String[] persianNumbers =
            new String[]{ "۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹" };

    String currentUserId;
    /**
     * Built once in the constructor. PostsRef is read to check that a post still exists before an
     * index toggle, and PostsMoreRef holds each post's indexes map and indexesNumbers count.
     */
    private final DatabaseReference RootRef, UsersRef, PostsRef, PostsMoreRef,
            UpdateCommentsRef, TopKeywordsRef, TopKeywordsRef3, PostsMoreMyFavoriteRef;
    /**
     * IndexChecker is one field shared by every row. LetsIndexing sets it to true, and the indexes
     * listener acts only while it is still true, setting it back to false before it writes.
     */
    Boolean LikeChecker = false, IndexChecker = false, ViewChecker = false;

    float startDegress = -100F;
    float endDegress = 0F;
    List<String> allKeywordsList;
    MediaPlayer mediaPlayerPostVideo;
    private float imageViewWidth;
    private float imageViewHeight;
    private float videoViewWidth;
    private float videoViewHeight;
    IUserRecycler0 mListener;
    String videoKey = null;
    String order;
    boolean isPlaying = false;
    private boolean ifFirstScreenSizeCheck = false, ifFirstScreenSizeCheck2 = false;
    /**
     * Language code used as the prefix of string resource names such as Lang +
     * "_all_post_indexes_txt"; otherLanguage may replace it with "en" for the rest of the
     * adapter's life.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    /**
     * Becomes true on the first video bind, so the automatic "postVideo0Play" request is sent only
     * once for the adapter's life, not on every video bind.
     */
    private boolean isFirstVideoPosToPlay = false;
    private int pos;

    /**
     * Callback for row taps. items receives an action tag ("postKeyword0", "postimage0",
     * "profileimage0", "postKeywordVideo0", "postVideo0Play" or "postVideo0") with the adapter
     * position of the row that sent it.
     */
    public interface IUserRecycler0 {
        void items(String postKeyword, int position);
        void videoControl(String playPause);
    }

    /**
     * Appends the new posts and notifies only the inserted range, so rows already shown are not
     * rebound. For example, with 10 posts held and 5 added, positions 10 to 14 are announced as
     * inserted; an empty list gives a range of size 0.
     */
    public void addAll1(List<Posts> list) {
        int startPosition = PostsList.size();
        PostsList.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
    }
    /**
     * A user must already be signed in when the adapter is built, because getCurrentUser() is
     * dereferenced at once to read the uid that every index read and write uses.
     */
    public MainActivityAdapter0(Context mContext, int deviceWidth, int deviceHeight, List<String> allKeywordsList, IUserRecycler0 mListener) {

        this.mListener = mListener;
        // The list is always created fresh here, so a new adapter shows nothing until addAll1 is
        // called.
        PostsList = new ArrayList<>();

        this.mContext = mContext;
        this.deviceWidth = deviceWidth;
        this.deviceHeight = deviceHeight;

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();

        this.allKeywordsList = allKeywordsList;

        RootRef = FirebaseDatabase.getInstance().getReference();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments");
        TopKeywordsRef = FirebaseDatabase.getInstance().getReference().child("TopKeywords");
        TopKeywordsRef3 = FirebaseDatabase.getInstance().getReference().child("TopKeywords3");
        PostsMoreMyFavoriteRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_MyFavorite");

    }

    /**
     * The type is taken from the post at this position each time, so onBindViewHolder can call
     * this again and cast the holder to match. Objects.equals keeps a null type from throwing, and
     * a value such as "Image" with a capital letter counts as video.
     */
    @Override
    public int getItemViewType(int position) {

        int type;
        if (Objects.equals(PostsList.get(position).getType(), "image")) {
            type = ITEM_TYPE_IMAGE;
        } else {
            type = ITEM_TYPE_VIDEO;
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row view itself; the parent is
        // passed only so the layout params from the XML are kept.
        if (viewType == ITEM_TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.all_post_image_layout0, parent, false);
            otherLanguage();
            return new IHolder(view, mListener);
        } else if (viewType == ITEM_TYPE_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.all_post_video_layout0, parent, false);
            otherLanguage();
            return new VHolder(view, mListener);
        }
        otherLanguage();
        return null;
    }

    /**
     * Looks up a string resource whose name is exactly Lang. getIdentifier returns 0 when no such
     * resource exists, and the check avoids calling getString with 0, which would throw
     * Resources.NotFoundException.
     */
    private void otherLanguage() {
        // Called for every created holder.
        Resources resources = mContext.getResources();
        int LangId = mContext.getResources()
                .getIdentifier(Lang, "string", mContext.getPackageName());
        String LangTxt = LangId == 0 ? "" : resources.getString(LangId);

        // The fallback to "en" applies when the resource named by Lang is missing or empty.
        // After that, every later lookup that builds a name from Lang uses "en".
        if (TextUtils.isEmpty(LangTxt)) {/* fall back to English when the device language has no text */
            Lang = "en";
            locale = new Locale(Lang);
            NumberFormat.getInstance(locale);
        }
    }

    /**
     * Both branches follow the same order: show the user name and avatar, load the main media,
     * show the keyword label, show the index button only for keywords in allKeywordsList, attach
     * the index click handler, then read the starting index state.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
        int type = getItemViewType(pos);
        if (type == ITEM_TYPE_IMAGE) {
            IHolder Iholder = (IHolder) holder;

            // PostKey is captured as final by the click listener and its Firebase callbacks, so a
            // tap writes to the key of the post that was bound when the listener was attached.
            final String PostKey = PostsList.get(pos).getPostkey();
            final String uid = PostsList.get(pos).getUid();
            final String fullName = PostsList.get(pos).getFullname();
            final String userName = PostsList.get(pos).getUsrname();
            final String mainPostKeyword = PostsList.get(pos).getUserpostkeyword();

            Iholder.username.setText(PostsList.get(pos).getUsrname());
            // The placeholder shows while the avatar loads, and it stays shown if the URL fails or
            // is null.
            Glide.with(mContext)
                    .load(PostsList.get(pos).getProfileimage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_baseline_profile)
                    .into(Iholder.profileimage);

            ImageLoading((IHolder) holder, pos);

            final String mainPostKeyword2 = PostsList.get(pos).getUserpostkeyword();
            Iholder.postKeyword.setText("#" + mainPostKeyword2);
            // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not
            // the keyword is listed.
            if (allKeywordsList.contains(PostsList.get(pos).getUserpostkeyword())) {
                Iholder.IndexPostButton.setVisibility(View.VISIBLE);
            } else {
                Iholder.IndexPostButton.setVisibility(View.INVISIBLE);
            }
            // The tap first reads Posts/<PostKey> once. If the node is there, the toggle runs. If
            // it is not, the button is disabled and a short popup is anchored to the tapped view.
            Iholder.IndexPostButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override public void onDataChange(@NonNull DataSnapshot snapshotChecker) {
                            if (snapshotChecker.exists()) {
                                Iholder.IndexPostButton.setEnabled(true);
                                LetsIndexing();
                            } else {
                                Iholder.IndexPostButton.setEnabled(false);
                                pupupDeletedNotif(v);
                            }
                        }
                        @Override public void onCancelled(@NonNull DatabaseError error) { }
                    });
                }
                // Reads the indexes map once. If the current uid is a child, it removes the uid
                // and writes a count of children minus one; otherwise it writes true under the
                // uid, writes children plus one, and plays the rotation and vibration. For
                // example, with 3 children including the user, the result is 2; with 3 children
                // not including the user, the result is 4.
                private void LetsIndexing() {
                    IndexChecker = true;
                    PostsMoreRef.child(PostKey).child("indexes").addListenerForSingleValueEvent(new ValueEventListener() {
                        @SuppressLint("SetTextI18n") @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (IndexChecker.equals(true)) {
                                if (dataSnapshot.hasChild(currentUserId)) {
                                    IndexChecker = false;
                                    PostsMoreRef.child(PostKey).child("indexes").child(currentUserId).removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        // The count comes from the snapshot taken before the
                                                        // removal, so minus one gives the size after it; the
                                                        // icon and count change only when the removal task
                                                        // succeeds.
                                                        int countIndexes = (int) (dataSnapshot.getChildrenCount() - 1);
                                                        Iholder.IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_off);
                                                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);
                                                    }
                                                }
                                            });
                                } else {
                                    IndexChecker = false;
                                    PostsMoreRef.child(PostKey).child("indexes").child(currentUserId)
                                            .setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        // The count also uses the snapshot from before the
                                                        // write, so plus one accounts for the uid just
                                                        // added.
                                                        int countIndexes = (int) (dataSnapshot.getChildrenCount() + 1);
                                                        Iholder.IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_on);
                                                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);
                                                        pulseAnimation2(Iholder.IndexPostButton);
                                                        vibratePhone();
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                        @Override public void onCancelled(@NonNull DatabaseError databaseError) { }
                    });
                }
            });
            // Sets the starting on/off icon from the server. The string resource Lang +
            // "_all_post_indexes_txt" must exist for the current Lang, because getString throws
            // Resources.NotFoundException when getIdentifier returns 0.
            Iholder.setIndexButtonStatus(PostKey, mContext.getResources()
                    .getString(mContext.getResources()
                            .getIdentifier(Lang + "_all_post_indexes_txt",
                                    "string", mContext.getPackageName())));
        } else if (type == ITEM_TYPE_VIDEO) {
            VHolder Vholder = (VHolder) holder;

            // The first video row to bind is asked to play through the listener, even without a
            // tap. The NO_POSITION check matches the one the holders use before reporting a
            // position.
            if (!isFirstVideoPosToPlay) {
                isFirstVideoPosToPlay = true;
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    mListener.items("postVideo0Play", pos);
                }
            }
            final String PostKey = PostsList.get(pos).getPostkey();
            final String uid = PostsList.get(pos).getUid();
            final String fullName = PostsList.get(pos).getFullname();
            final String userName = PostsList.get(pos).getUsrname();
            final String mainPostKeyword = PostsList.get(pos).getUserpostkeyword();

            Vholder.username.setText(PostsList.get(pos).getUsrname());
            Glide.with(mContext)
                    .load(PostsList.get(pos).getProfileimage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_baseline_profile)
                    .into(Vholder.profileimage);

            // Only a still frame is loaded at bind time; the player view itself is not set up
            // here.
            videoThumbnailLoading((VHolder) holder, pos);

            final String mainPostKeyword2 = PostsList.get(pos).getUserpostkeyword();
            Vholder.postKeyword.setText("#" + mainPostKeyword2);
            if (allKeywordsList.contains(PostsList.get(pos).getUserpostkeyword())) {
                Vholder.IndexPostButton.setVisibility(View.VISIBLE);
            } else {
                Vholder.IndexPostButton.setVisibility(View.INVISIBLE);
            }
            // Same existence check and toggle as the image branch, but applied to the video
            // holder's button; the two branches share the same IndexChecker field.
            Vholder.IndexPostButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override public void onDataChange(@NonNull DataSnapshot snapshotChecker) {
                            if (snapshotChecker.exists()) {
                                Vholder.IndexPostButton.setEnabled(true);
                                LetsIndexing();
                            } else {
                                Vholder.IndexPostButton.setEnabled(false);
                                pupupDeletedNotif(v);
                            }
                        }
                        @Override public void onCancelled(@NonNull DatabaseError error) { }
                    });
                }
                private void LetsIndexing() {
                    IndexChecker = true;
                    PostsMoreRef.child(PostKey).child("indexes").addListenerForSingleValueEvent(new ValueEventListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Because of this guard, a snapshot that arrives after IndexChecker
                            // has already gone back to false does nothing.
                            if (IndexChecker.equals(true)) {
                                if (dataSnapshot.hasChild(currentUserId)) {
                                    IndexChecker = false;
                                    PostsMoreRef.child(PostKey).child("indexes").child(currentUserId).removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        int countIndexes2 = (int) (dataSnapshot.getChildrenCount() - 1);
                                                        Vholder.IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_off);
                                                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes2);
                                                    }
                                                }
                                            });
                                } else {
                                    IndexChecker = false;
                                    PostsMoreRef.child(PostKey).child("indexes").child(currentUserId)
                                            .setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        // Plus one is applied to the child count read before
                                                        // the write, as in the image branch.
                                                        int countIndexes2 = (int) (dataSnapshot.getChildrenCount() + 1);
                                                        Vholder.IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_on);
                                                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes2);
                                                        pulseAnimation2(Vholder.IndexPostButton);
                                                        vibratePhone();
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                        @Override public void onCancelled(@NonNull DatabaseError databaseError) { }
                    });
                }
            });

            // Reads the starting index icon for the video row, with the same resource-name rule as
            // the image branch.
            Vholder.setIndexButtonStatus(PostKey, mContext.getResources()
                    .getString(mContext.getResources()
                            .getIdentifier(Lang + "_all_post_indexes_txt",
                                    "string", mContext.getPackageName())));
        }
    }

    /**
     * Scales the image to the device width and keeps its aspect ratio. For example, a device width
     * of 1080 and a 720x960 image give a ratio of 1.5 and a height of 1440. The int casts truncate
     * any fraction.
     */
    private void ImageLayoutPreparation(IHolder holder, int pos) {
        float imageWidth = PostsList.get(pos).getImageWidth();
        float imageHeight = PostsList.get(pos).getImageHeight();

        float newWidth = deviceWidth;
        float scaleRatio = newWidth / imageWidth;
        float newHeight = imageHeight * scaleRatio;

        ViewGroup.LayoutParams imageLayoutParams = holder.postimage.getLayoutParams();
        imageLayoutParams.width = (int) newWidth;
        imageLayoutParams.height = (int) newHeight;

        holder.postimage.setLayoutParams(imageLayoutParams);
    }

    /**
     * Loads the post image as a bitmap with full disk caching into the row's ImageView; the view's
     * layout params are left as they are.
     */
    private void ImageLoading(IHolder holder, int pos) {
        Glide.with(mContext)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(PostsList.get(pos).getPostimage())
                .into(holder.postimage);
    }

    /**
     * Same aspect-preserving scale for the player view. For example, a device width of 1080 and a
     * 1920x1080 video give a ratio of 0.5625 and a height of 607.5, which the cast truncates to
     * 607.
     */
    private void VideoLayoutPreparation(VHolder holder, int pos) {
        float videoWidth = PostsList.get(pos).getVideoWidth();
        float videoHeight = PostsList.get(pos).getVideoHeight();

        float newWidth = deviceWidth;
        float scaleRatio = newWidth / videoWidth;
        float newHeight = videoHeight * scaleRatio;

        ViewGroup.LayoutParams videoLayoutParams = holder.postVideo.getLayoutParams();
        videoLayoutParams.width = (int) newWidth;
        videoLayoutParams.height = (int) newHeight;

        holder.postVideo.setLayoutParams(videoLayoutParams);
    }

    private void videoThumbnailLoading(VHolder holder, int pos) {
        // Glide's frame option is given in microseconds, so 1000000 takes the frame at the
        // one-second mark as the thumbnail.
        RequestOptions thumbRequest = new RequestOptions().frame(1000000);
        Glide.with(mContext)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(PostsList.get(pos).postvideo)
                .apply(thumbRequest)
                .into(holder.postVideoThumbnail);
    }

    /**
     * Finds its views once per created holder and attaches listeners that forward an action tag
     * and getAbsoluteAdapterPosition(). Clicks are dropped when the position is NO_POSITION, for
     * example while the row is being removed or a layout is pending.
     */
    public static class IHolder extends RecyclerView.ViewHolder {
        TextView username, description, time, DisplayNumberOfLikes, DisplayNumberOfIndexes,
                 postKeyword;
        CircleImageView profileimage;
        ImageView postimage;
        ImageButton LikePostButton, CommentPostButton, IndexPostButton;
        ConstraintLayout MainWholeLay;
        RelativeLayout mainLayout;
        IUserRecycler0 mListener;
        String currentUserId;
        int countIndexes;
        DatabaseReference PostsRef, LikesRef, PostsMoreRef;
        public IHolder(View itemView, IUserRecycler0 listener) {
            super(itemView);

            mListener = listener;

            MainWholeLay = itemView.findViewById(R.id.Lay1_0);
            mainLayout = itemView.findViewById(R.id.main_layout0);

            // The holder reads the signed-in uid on creation as well, so it needs a signed-in user
            // for the same reason as the adapter.
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            PostsRef =  FirebaseDatabase.getInstance().getReference().child("Posts");
            PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");

            IndexPostButton = itemView.findViewById(R.id.index_button0);

            username = itemView.findViewById(R.id.post_user_name0);
            time = itemView.findViewById(R.id.post_time0);
            postKeyword = itemView.findViewById(R.id.main_post_keyword_txt0);
            // The keyword label disables and hides itself before reporting the tap, so a second
            // tap cannot reach the listener again from this view.
            postKeyword.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    postKeyword.setEnabled(false);
                    postKeyword.setVisibility(View.GONE);
                    if (listener != null) {
                        int pos = getAbsoluteAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.items("postKeyword0", pos);
                        }
                    }
                }
            });
            postimage = itemView.findViewById(R.id.post_image0);
            postimage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (listener != null) {
                        int pos = getAbsoluteAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.items("postimage0", pos);
                        }
                    }
                }
            });
            profileimage = itemView.findViewById(R.id.post_profile_image0);
            profileimage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (listener != null) {
                        int pos = getAbsoluteAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.items("profileimage0", pos);
                        }
                    }
                }
            });
        }
        /**
         * Reads the indexes map once and shows the on icon only if the current uid is a child. In
         * both cases it rewrites indexesNumbers with the full child count; for example, 5 children
         * write 5.
         */
        public void setIndexButtonStatus(String PostKey, String txt) {
            PostsMoreRef.child(PostKey).child("indexes").addListenerForSingleValueEvent(new ValueEventListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(currentUserId)) {
                        countIndexes = (int) dataSnapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_on);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);
                    } else {
                        countIndexes = (int)dataSnapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_off);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) { }
            });

        }
    }

    /**
     * Video counterpart of IHolder. It adds the player view, thumbnail, progress bars and duration
     * label, and it reports video-specific action tags through the same listener.
     */
    public static class VHolder extends RecyclerView.ViewHolder {

        TextView username, description, date, time, DisplayNumberOfLikes, DisplayNumberOfIndexes,
                 postKeyword, videoDuration1;

        ImageButton LikePostButton, CommentPostButton, IndexPostButton;

        CircleImageView profileimage;

        StyledPlayerView postVideo;

        ImageView postVideoThumbnail,videoTag;

        ProgressBar loadingBar, videoBufferingProgressBar;
        int progress = 0;
        ConstraintLayout MainWholeLay;
        RelativeLayout mainLayout;
        IUserRecycler0 mListener;
        String currentUserId;
        int countIndexes;
        DatabaseReference PostsRef, VideoViewsRef, LikesRef, PostsMoreRef;

        public VHolder(View itemView, IUserRecycler0 listener) {
            super(itemView);
            mListener = listener;

            videoBufferingProgressBar = itemView.findViewById(R.id.videBufferingProgressBar);

            MainWholeLay = itemView.findViewById(R.id.Lay1_0);
            mainLayout = itemView.findViewById(R.id.main_layout0);
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            PostsRef =  FirebaseDatabase.getInstance().getReference().child("Posts");
            PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");

            IndexPostButton = itemView.findViewById(R.id.index_button0);

            username = itemView.findViewById(R.id.post_user_name0);

            videoTag = itemView.findViewById(R.id.video_tag0);

            loadingBar = itemView.findViewById(R.id.loading_circular_bar0);

            videoDuration1 = itemView.findViewById(R.id.video_duration1_0);

            postKeyword = itemView.findViewById(R.id.main_post_keyword_txt0);
            postKeyword.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    postKeyword.setEnabled(false);
                    postKeyword.setVisibility(View.GONE);
                    if (listener != null) {
                        int pos = getAbsoluteAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.items("postKeywordVideo0", pos);
                        }
                    }
                }
            });
            postVideoThumbnail = itemView.findViewById(R.id.video_Post_View_thumbnail0);
            // Tapping the thumbnail sends "postVideo0Play", the same tag that onBindViewHolder
            // sends automatically for the first video row.
            postVideoThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (listener != null) {
                        int pos = getAbsoluteAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.items("postVideo0Play", pos);
                        }
                    }
                }
            });

            postVideo = itemView.findViewById(R.id.video_Post_View0);
            // A tap on the player surface itself sends "postVideo0", which is a different tag from
            // the thumbnail's play request.
            postVideo.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (listener != null) {
                        int pos = getAbsoluteAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.items("postVideo0", pos);
                        }
                    }
                }
            });
            profileimage = itemView.findViewById(R.id.post_profile_image0);
            profileimage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (listener != null) {
                        int pos = getAbsoluteAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.items("profileimage0", pos);
                        }
                    }
                }
            });
        }

        /**
         * Same one-shot read as IHolder.setIndexButtonStatus: the icon follows whether the current
         * uid is present, and indexesNumbers is set to the current child count.
         */
        public void setIndexButtonStatus(String PostKey, String txt) {
            PostsMoreRef.child(PostKey).child("indexes").addListenerForSingleValueEvent(new ValueEventListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(currentUserId)) {
                        countIndexes = (int) dataSnapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_on);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);
                    } else {
                        countIndexes = (int) dataSnapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_off);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);
                    }
                }
                @Override public void onCancelled(@NonNull DatabaseError databaseError) { }
            });
        }
    }

    @Override public int getItemCount() {
        return PostsList.size();
    }
    /**
     * The id equals the position, so if an item moves its id changes with it.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Rotates the view from -100 degrees to 0 around its centre over 400 ms, once, with a linear
     * speed. fillAfter keeps the final angle after the animation ends.
     */
    private RotateAnimation pulseAnimation2(ImageView v) {

        RotateAnimation Animation = new RotateAnimation(startDegress, endDegress,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        Animation.setInterpolator(new LinearInterpolator());
        Animation.setRepeatCount(0);
        Animation.setFillAfter(true);
        Animation.setDuration(400);
        v.startAnimation(Animation);
        return Animation;
    }
    /**
     * A 5 ms buzz as tap feedback. API 26 and later use VibrationEffect with the default
     * amplitude; older versions use the long-duration vibrate call.
     */
    private void vibratePhone() {
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(5);
        }
    }
    /**
     * Shows a one-item popup anchored at the tapped view, with its title taken from the string
     * resource Lang + "_all_post_pupup_deleted_announcement", and closes it after one second.
     */
    private void pupupDeletedNotif(View v) {
        //creating a popup menu
        PopupMenu popupComntMenu = new PopupMenu(mContext.getApplicationContext(), v, Gravity.START);
        //inflating menu from xml resource
        popupComntMenu.inflate(R.menu.deleted_comment_annoucement);

        Resources resources = mContext.getResources();
        String announcement = resources.getString(mContext.getResources()
                .getIdentifier(Lang + "_all_post_pupup_deleted_announcement",
                        "string", mContext.getPackageName()));
        // The item's title from the menu XML is replaced with the localized text, so the resource
        // for the current Lang must exist or getString throws.
        popupComntMenu.getMenu().findItem(R.id.deleted_announcement).setTitle(announcement);

        popupComntMenu.show();

        // A Handler built with no arguments binds to the calling thread's Looper, which here is
        // the thread that delivers the Firebase callback; the popup is dismissed 1000 ms later on
        // that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                popupComntMenu.dismiss();
            }
        }, 1000);

    }
}
