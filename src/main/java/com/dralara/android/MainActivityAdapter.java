/*
 * Feeds a RecyclerView with social posts, inflating an image card or a video card per item and
 * filling each with author, relative time, a collapsible description, a hashtag and media sized to
 * the device width. Posts arrive only through addAll1; getItemViewType picks the layout from each
 * post's type, onCreateViewHolder builds an IHolder or VHolder, and onBindViewHolder fills it.
 * Comment, like and index taps first re-read the post under Posts and act only if it still exists;
 * likes and indexes then toggle the current user's entry under PostsMore_CommentsMain and write a
 * derived count back. Taps on the avatar, media, keyword, menu and volume icons go to the
 * IUserRecycler listener as a statement string plus adapter position. Lang and the LikeChecker and
 * IndexChecker flags are single adapter fields shared by every row, and each localized label is
 * looked up by a resource name built from Lang.
 */
package com.dralara.android;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import com.dralara.android.Utils.TimeAgo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * RecyclerView.ViewHolder is the declared holder type, so onBindViewHolder casts to IHolder or
 * VHolder according to getItemViewType; a cast that does not match the holder built in
 * onCreateViewHolder would throw ClassCastException.
 */
public class MainActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    MediaPlayer mediaPlayerPostVideo;
    String videoKey = null;
    boolean isPlaying = false;
    String currentUserId;
    List<Posts> PostsList;
    Context mContext;
    /**
     * Raised when a like tap passes the existence check and dropped inside the read callback
     * before any write; one field serves every row of the adapter rather than one per post.
     */
    Boolean LikeChecker = false;
    /**
     * Counterpart of LikeChecker for the index toggle, with the same raise-then-drop pattern and
     * the same sharing across all rows.
     */
    Boolean IndexChecker = false;
    Boolean ViewChecker = false;
    /**
     * Start and end angles for pulseAnimation2, so the index icon turns from -100 degrees back to
     * 0, its resting orientation.
     */
    float startDegress = -100f;
    float endDegress = 0;

    private boolean ifFirstScreenSizeCheck = false;
    private boolean ifFirstScreenSizeCheck2 = false;
    private float imageViewWidth, imageViewHeight;
    private float videoViewWidth, videoViewHeight;
    /**
     * Prefix for every localized string lookup, such as Lang + "_more_txt2"; it starts as the
     * device language and otherLanguage may replace it with "en", which then holds for all later
     * binds.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private Locale locale;
    private NumberFormat nf;

    /**
     * Fixed references built once in the constructor; PostsRef is read to learn whether a post
     * still exists, while PostsMoreRef holds each post's likes, indexes, views and comments under
     * the post key.
     */
    private final DatabaseReference RootRef;
    private final DatabaseReference UsersRef;
    private final DatabaseReference PostsRef;
    private final DatabaseReference PostsMoreRef;
    private final DatabaseReference UpdateCommentsRef;
    private final DatabaseReference TopKeywordsRef;
    private final DatabaseReference TopKeywordsRef3;
    private final DatabaseReference PostsMoreMyFavoriteRef;

    /**
     * Pixel sizes supplied by the caller; the width sets every media view's width and the height
     * caps each card at 55 percent of the screen.
     */
    private int deviceWidth, deviceHeight;
    /**
     * Keywords for which the index button is shown; a post whose keyword is not in this list gets
     * its index button and count hidden.
     */
    List<String> allKeywordsList;

    private FirebaseAuth mAuth;

    Boolean isCheck = true;

    private String PostKeyOfPos;
    String order;

    /**
     * Codes returned by getItemViewType and tested in onCreateViewHolder and onBindViewHolder; all
     * three places must agree on these two values.
     */
    public static final int ITEM_TYPE_IMAGE = 0;
    public static final int ITEM_TYPE_VIDEO = 1;

    /**
     * Receives every forwarded tap from both holder types; the same instance is passed into each
     * holder's constructor.
     */
    IUserRecycler mListener;

    /**
     * Takes the caller's keyword list as given and starts with an empty post list, so the adapter
     * shows nothing until addAll1 is called.
     */
    public MainActivityAdapter(Context mContext, int deviceWidth, int deviceHeight, List<String> allKeywordsList, IUserRecycler mListener) {

        this.mListener = mListener;
        this.PostsList = new ArrayList<>();
        this.mContext = mContext;
        this.deviceWidth = deviceWidth;
        this.deviceHeight = deviceHeight;

        this.allKeywordsList = allKeywordsList;

        mAuth = FirebaseAuth.getInstance();
        // The constructor reads the uid straight from the current FirebaseAuth user, so the
        // adapter may only be built while a user is signed in; with no user the call throws
        // NullPointerException.
        currentUserId = mAuth.getCurrentUser().getUid();

        // Every reference below is a child of the same default database root, so the paths differ
        // only in their first segment.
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
     * Appends to the end and announces just the new range, so rows already shown keep their
     * positions. Example: with 10 posts and 5 new ones, notifyItemRangeInserted(10, 5) reports
     * positions 10 to 14. A null list throws when its size is read.
     */
    public void addAll1(List<Posts> newPosts) {

            int oldSize = PostsList.size();
            int newSize = newPosts.size();
            PostsList.addAll(newPosts);
            notifyItemRangeInserted(oldSize, newSize);

    }

    @Override
    public int getItemViewType(int position) {
        // Only a type equal to "image" selects the image layout; any other value, null included,
        // gets the video layout, because Objects.equals treats null without throwing.
        if(Objects.equals(PostsList.get(position).getType(), "image")) {
            return ITEM_TYPE_IMAGE;
        } else {
            return ITEM_TYPE_VIDEO;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // otherLanguage runs before each holder is returned so a missing language resource
        // switches Lang to "en" before the first bind reads any label. getItemViewType yields only
        // the two known codes, so the final null return is not reached for items of this adapter.
        if(viewType == ITEM_TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_post_image_layout, parent, false);
            otherLanguage();
            return new IHolder(view, mListener);
        } else if(viewType == ITEM_TYPE_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_post_video_layout, parent, false);
            otherLanguage();
            return new VHolder(view, mListener);
        }
        otherLanguage();
        return null;
    }

    /**
     * Tests whether a string resource named exactly Lang exists in the app package; if it does
     * not, or it is empty, Lang becomes "en" and locale is built for it. When the resource exists,
     * nothing changes and locale stays unset.
     */
    private void otherLanguage() {

        int resId = mContext.getResources().getIdentifier(
                Lang,
                "string",
                mContext.getPackageName());

        // getIdentifier returns 0 for a missing name, and getString(0) would throw
        // Resources.NotFoundException, so the zero id is turned into an empty string that triggers
        // the fallback below.
        String languageString = resId == 0 ? "" : mContext.getResources().getString(resId);

        if (TextUtils.isEmpty(languageString)) {
            // The string is not defined in strings.xml, fallback to English
            Lang = "en";

            locale = new Locale(Lang);
            NumberFormat.getInstance(locale);

        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Marks the holder as not recyclable, so RecyclerView does not rebind it to another
        // position; the listeners and database callbacks set here therefore keep referring to the
        // post they were created for.
        holder.setIsRecyclable(false);

        // The branch chosen here must match the holder class created in onCreateViewHolder for
        // this position, since each branch casts the holder.
        int viewType = getItemViewType(position);

        if(viewType == ITEM_TYPE_IMAGE) {

            final IHolder iHolder = ((IHolder) holder);

            // Caps the card height at 55 percent of the screen; for a device height of 2000 pixels
            // the cap is 1100.
            iHolder.MainWholeLay.setMaxHeight((int) (deviceHeight * 0.55));

            // The post key is the node name used in every database path below, under Posts and
            // under PostsMore_CommentsMain.
            final String PostKey = PostsList.get(position).getPostkey();
            final String PostKeyOfPositon = PostsList.get(position).getUid();
            final String UserName = PostsList.get(position).getFullname();
            final String UserName2 = PostsList.get(position).getUsrname();
            final String UserPostKeyword = PostsList.get(position).getUserpostkeyword();

            iHolder.username.setText(PostsList.get(position).getUsrname());
            String time = "";
            // A failure in TimeAgo is caught and printed, leaving the time view with whatever text
            // it had, and the rest of the bind still runs.
            try {
                time = TimeAgo.getTimeAgo(PostsList.get(position).getMilliseconds(), mContext, Lang);
                iHolder.time.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Loads the author's avatar with the default profile drawable shown until the image
            // arrives; DiskCacheStrategy.ALL caches both the source and the transformed result on
            // disk.
            Glide.with(mContext).load(PostsList.get(position).getProfileimage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_baseline_profile)
                    .into(iHolder.profileimage);



            // The view is resized before the image is requested so the card already has its final
            // height when the bitmap arrives.
            ImageLayoutPreparation(iHolder, position);
            ImageLoading(iHolder, position);


            // Both labels are found by name from the Lang prefix; if that name has no string
            // resource, getIdentifier returns 0 and getString throws, ending the bind.
            final String more = mContext.getResources().getString(mContext.getResources().getIdentifier(
                    Lang + "_more_txt2",
                    "string",
                    mContext.getPackageName()));

            final String less = mContext.getResources().getString(mContext.getResources().getIdentifier(
                    Lang + "_less_txt2",
                    "string",
                    mContext.getPackageName()));

            final String text = PostsList.get(position).getDescription();

            // Chooses how to show the description: text with a line break goes through
            // elipsizedTextMethod, single-line text longer than 30 characters through
            // elipsizedTextMethod2, and anything else is shown whole. Example: "a\nb" counts 2
            // lines and is shown as "a\nb..." plus the more label.
            if (countLines(text) > 1) {
                elipsizedTextMethod(text, iHolder.description, more, less);
                iHolder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap toggles state: when the shown text still contains "... " followed
                        // by the more label it is taken as collapsed, and the full text is shown
                        // with up to 40 lines; otherwise the collapsed form is rebuilt.
                        if (iHolder.description.getText().toString().contains("... " + more)) {
                            iHolder.description.setText(text);
                            iHolder.description.setMaxLines(40);
                        } else {
                            elipsizedTextMethod(text, iHolder.description, more, less);
                        }
                    }
                });
            } else if(text.length() > 30) {
                elipsizedTextMethod2(text, iHolder.description, more, less);
                iHolder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iHolder.description.getText().toString().contains("... " + more)) {
                            iHolder.description.setText(text);
                            iHolder.description.setMaxLines(40);
                        } else {
                            elipsizedTextMethod2(text, iHolder.description, more, less);
                        }
                    }
                });
            } else {
                // Short single-line text needs no toggle, so no click listener is attached in this
                // branch.
                iHolder.description.setText(text);
            }

            // LinkMovementMethod lets link spans in the description react to taps instead of the
            // text being inert.
            iHolder.description.setMovementMethod(LinkMovementMethod.getInstance());

            final String userpostkeyword1 = PostsList.get(position).getUserpostkeyword();

            // The keyword is shown with a leading "#"; a tap on it is handled in the holder, not
            // here.
            iHolder.postKeyword.setText("#" + userpostkeyword1);

            // Each tap re-reads the post node once; a post deleted since the feed loaded disables
            // the button and shows a short popup instead of opening comments.
            iHolder.CommentPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {

                                iHolder.CommentPostButton.setEnabled(true);
                                LetsCommenting(view);

                            }
                            else {
                                iHolder.CommentPostButton.setEnabled(false);
                                pupupDeletedNotif(view);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

                // Clears comment entries without a uid child, removes the current user's entries
                // under three UpdateComments paths, and opens the comments screen for this post.
                // Only the UpdateComments removal is awaited; the comment purge and the other two
                // removals run independently, so the screen can open before they finish.
                private void LetsCommenting(View View) {

                    PostsMoreRef.child(PostKey).child("CommentsMain").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot dataSnapshot1 : snapshot.getChildren()) {
                                    try {
                                        String commentKey = dataSnapshot1.getKey();

                                        // A comment node without a uid child is removed from the
                                        // post's CommentsMain list; nodes that have one are left
                                        // untouched.
                                        if (!dataSnapshot1.hasChild("uid")) {
                                            PostsMoreRef.child(PostKey).child("CommentsMain").child(commentKey).removeValue();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });



                    // These two removals are not awaited and their results are not checked.
                    FirebaseDatabase.getInstance().getReference().child("UpdateComments0").child(currentUserId).removeValue();
                    FirebaseDatabase.getInstance().getReference().child("UpdateComments2").child(currentUserId).removeValue();
                    UpdateCommentsRef.child(currentUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The comments screen opens only after the current user's
                            // UpdateComments entry is removed successfully; if that write fails,
                            // the tap has no visible effect.
                            if(task.isSuccessful()) {
                                Intent intent = new Intent(mContext, CommentsActivityonMainPosts.class);
                                // With CLEAR_TOP and SINGLE_TOP, an existing comments activity in
                                // the task is brought forward, the activities above it are
                                // finished, and it receives the intent through onNewIntent rather
                                // than a new instance being created.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("PostKey", PostKey);
                                // The activity is started from the tapped view's context rather
                                // than from mContext.
                                View.getContext().startActivity(intent);
                            }
                        }
                    });

                }
            });

            // Shows or hides the comment button from the post's commentstatus value, read once per
            // bind.
            iHolder.setCommentButtonStatus(PostKey);

            // Like taps use the same existence check as comments before anything is written.
            iHolder.LikePostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {

                                iHolder.LikePostButton.setEnabled(true);
                                LetsLiking();

                            }
                            else {
                                iHolder.LikePostButton.setEnabled(false);
                                pupupDeletedNotif(view);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

                // Toggles the current user's like: the like list is read once, the user's child is
                // removed if present or set to true if absent, and on success the icon, label and
                // likesNumbers are updated. The count comes from the snapshot taken before the
                // write, so likes added by others in between are not included.
                private void LetsLiking() {

                    LikeChecker = true;

                    PostsMoreRef.child(PostKey).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Because addListenerForSingleValueEvent fires only once and the flag
                            // is dropped before the write, each tap produces at most one add or
                            // remove.
                            if (LikeChecker.equals(true)) {
                                if (dataSnapshot.hasChild(currentUserId)) {
                                    LikeChecker = false;
                                    PostsMoreRef.child(PostKey).child("likes").child(currentUserId).removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()) {
                                                // The list still held the user's like when it was
                                                // read, so the new count is one less. Example: 5
                                                // children including this user gives 4.
                                                int countLikesRecent = (int) dataSnapshot.getChildrenCount() - 1;
                                                iHolder.LikePostButton.setImageResource(R.drawable.ic_baseline_dislike0);
                                                String likes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                                                        Lang + "_all_post_likes_txt",
                                                        "string",
                                                        mContext.getPackageName()));
                                                iHolder.DisplayNumberOfLikes.setText(countLikesRecent + " " + likes);
                                                // likesNumbers holds the count as a plain number
                                                // next to the list, written after each toggle and on
                                                // each bind.
                                                PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikesRecent);
                                            }
                                        }
                                    });
                                } else {
                                    LikeChecker = false;
                                    PostsMoreRef.child(PostKey).child("likes").child(currentUserId).setValue(true)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()) {
                                                // The list lacked the user when read, so the new
                                                // count is one more. Example: 0 children gives 1
                                                // after the first like.
                                                int countLikesRecent = (int) dataSnapshot.getChildrenCount() + 1;
                                                iHolder.LikePostButton.setImageResource(R.drawable.ic_baseline_like2);
                                                String likes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                                                        Lang + "_all_post_likes_txt",
                                                        "string",
                                                        mContext.getPackageName()));
                                                iHolder.DisplayNumberOfLikes.setText(countLikesRecent + " " + likes);
                                                PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikesRecent);
                                                // Only adding a like plays the pulse; removing one
                                                // just swaps the icon back.
                                                pulseAnimation(iHolder.LikePostButton);
                                            }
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
            });
            // The label is fetched once here for the initial status read, separately from the
            // lookups inside the toggle callbacks.
            String likes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                    Lang + "_all_post_likes_txt",
                    "string",
                    mContext.getPackageName()));
            iHolder.setLikeButtonStatus(PostKey, likes);

            // contains returns a Boolean that objects compares with true; INVISIBLE rather than
            // GONE keeps the hidden button's space, so the row layout stays the same for every
            // post.
            if (objects(allKeywordsList.contains(PostsList.get(position).getUserpostkeyword()), true)) {
                iHolder.IndexPostButton.setVisibility(View.VISIBLE);
                iHolder.DisplayNumberOfIndexes.setVisibility(View.VISIBLE);
            } else {
                iHolder.IndexPostButton.setVisibility(View.INVISIBLE);
                iHolder.DisplayNumberOfIndexes.setVisibility(View.INVISIBLE);
            }

            // Index taps repeat the like flow against the post's indexes list, with the existence
            // check first.
            iHolder.IndexPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {

                                iHolder.IndexPostButton.setEnabled(true);
                                LetsIndexing();

                            }
                            else {
                                iHolder.IndexPostButton.setEnabled(false);
                                pupupDeletedNotif(view);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

                // Toggles the current user's index entry the same way LetsLiking toggles a like,
                // writing indexesNumbers; adding an entry also rotates the icon and vibrates the
                // device briefly.
                private void LetsIndexing() {

                    IndexChecker = true;

                    PostsMoreRef.child(PostKey).child("indexes").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (IndexChecker.equals(true)) {
                                if (dataSnapshot.hasChild(currentUserId)) {
                                    IndexChecker = false;
                                    PostsMoreRef.child(PostKey).child("indexes").child(currentUserId).removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()) {
                                                // Same arithmetic as for likes: one less than the
                                                // child count read before the removal.
                                                int countIndexsRecent = (int) dataSnapshot.getChildrenCount() - 1;
                                                iHolder.IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_main);
                                                String indexes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                                                        Lang + "_all_post_indexes_txt",
                                                        "string",
                                                        mContext.getPackageName()));
                                                iHolder.DisplayNumberOfIndexes.setText(countIndexsRecent + " " + indexes);
                                                PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexsRecent);
                                            }
                                        }
                                    });
                                } else {
                                    IndexChecker = false;
                                    PostsMoreRef.child(PostKey).child("indexes").child(currentUserId).setValue(true)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()) {
                                                // One more than the child count read before the
                                                // user's entry was added.
                                                int countIndexsRecent = (int) dataSnapshot.getChildrenCount() + 1;
                                                iHolder.IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_main2);
                                                String indexes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                                                        Lang + "_all_post_indexes_txt",
                                                        "string",
                                                        mContext.getPackageName()));
                                                iHolder.DisplayNumberOfIndexes.setText(countIndexsRecent + " " + indexes);
                                                PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexsRecent);
                                                pulseAnimation2(iHolder.IndexPostButton);
                                                vibratePhone();
                                            }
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
            });
            String indexes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                    Lang + "_all_post_indexes_txt",
                    "string",
                    mContext.getPackageName()));
            // Sets the index icon and count from a single read; the listener above may overwrite
            // them later after a tap.
            iHolder.setIndexButtonStatus(PostKey, indexes);

        } else if(viewType == ITEM_TYPE_VIDEO) {

            // The video branch mirrors the image branch, except that media sizing and loading use
            // the video fields, a thumbnail replaces the full image, and a view count is shown.
            final VHolder vHolder = ((VHolder) holder);

            // Same 55 percent cap as for image cards.
            vHolder.MainWholeLay.setMaxHeight((int) (deviceHeight * 0.55));

            final String PostKey = PostsList.get(position).getPostkey();
            final String PostKeyOfPositon = PostsList.get(position).getUid();
            final String UserName = PostsList.get(position).getFullname();
            final String UserName2 = PostsList.get(position).getUsrname();
            final String UserPostKeyword = PostsList.get(position).getUserpostkeyword();

            vHolder.username.setText(PostsList.get(position).getUsrname());
            String time = "";
            try {
                time = TimeAgo.getTimeAgo(PostsList.get(position).getMilliseconds(), mContext, Lang);
                vHolder.time.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Glide.with(mContext).load(PostsList.get(position).getProfileimage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_baseline_profile)
                    .into(vHolder.profileimage);

            // The player view is sized from the stored video width and height, then a still frame
            // is loaded into the separate thumbnail view.
            VideoLayoutPreparation(vHolder, position);
            videoThumbnailLoading(vHolder, position);

            final String more = mContext.getResources().getString(mContext.getResources().getIdentifier(
                    Lang + "_more_txt2",
                    "string",
                    mContext.getPackageName()));

            final String less = mContext.getResources().getString(mContext.getResources().getIdentifier(
                    Lang + "_less_txt2",
                    "string",
                    mContext.getPackageName()));

            final String text = PostsList.get(position).getDescription();

            // Same three-way choice between elipsizedTextMethod, elipsizedTextMethod2 and plain
            // text as for image posts.
            if (countLines(text) > 1) {
                elipsizedTextMethod(text, vHolder.description, more, less);
                vHolder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vHolder.description.getText().toString().contains("... " + more)) {
                            vHolder.description.setText(text);
                            vHolder.description.setMaxLines(40);
                        } else {
                            elipsizedTextMethod(text, vHolder.description, more, less);
                        }
                    }
                });
            } else if(text.length() > 30) {
                elipsizedTextMethod2(text, vHolder.description, more, less);
                vHolder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vHolder.description.getText().toString().contains("... " + more)) {
                            vHolder.description.setText(text);
                            vHolder.description.setMaxLines(40);
                        } else {
                            elipsizedTextMethod2(text, vHolder.description, more, less);
                        }
                    }
                });
            } else {
                vHolder.description.setText(text);
            }

            vHolder.description.setMovementMethod(LinkMovementMethod.getInstance());

            final String userpostkeyword1 = PostsList.get(position).getUserpostkeyword();

            vHolder.postKeyword.setText("#" + userpostkeyword1);

            // The views label is looked up by Lang prefix and passed to setViewButtonStatus, which
            // fills the count only if the post has a views node.
            String views = mContext.getResources().getString(mContext.getResources().getIdentifier(
                    Lang + "_video_post_views_txt",
                    "string",
                    mContext.getPackageName()));
            vHolder.setViewButtonStatus(PostKey, views);

            // Comment taps on video cards go through the same existence check, comment purge and
            // UpdateComments removals as on image cards.
            vHolder.CommentPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {

                                vHolder.CommentPostButton.setEnabled(true);
                                LetsCommenting(view);

                            }
                            else {
                                vHolder.CommentPostButton.setEnabled(false);
                                pupupDeletedNotif(view);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

                // Same steps as the image branch's LetsCommenting: purge comments missing uid,
                // clear three UpdateComments entries, open the comments screen after the awaited
                // removal succeeds.
                private void LetsCommenting(View View) {

                    PostsMoreRef.child(PostKey).child("CommentsMain").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot dataSnapshot1 : snapshot.getChildren()) {
                                    try {
                                        String commentKey = dataSnapshot1.getKey();

                                        if (!dataSnapshot1.hasChild("uid")) {
                                            PostsMoreRef.child(PostKey).child("CommentsMain").child(commentKey).removeValue();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });



                    FirebaseDatabase.getInstance().getReference().child("UpdateComments0").child(currentUserId).removeValue();
                    FirebaseDatabase.getInstance().getReference().child("UpdateComments2").child(currentUserId).removeValue();
                    UpdateCommentsRef.child(currentUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()) {
                                Intent intent = new Intent(mContext, CommentsActivityonMainPosts.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("PostKey", PostKey);
                                View.getContext().startActivity(intent);
                            }
                        }
                    });

                }
            });

            vHolder.setCommentButtonStatus(PostKey);

            // Like taps on video cards follow the image-card flow, sharing the same adapter-wide
            // LikeChecker.
            vHolder.LikePostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {

                                vHolder.LikePostButton.setEnabled(true);
                                LetsLiking();

                            }
                            else {
                                vHolder.LikePostButton.setEnabled(false);
                                pupupDeletedNotif(view);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

                // Same toggle as the image branch: read once, remove or add the user's like, then
                // update icon, label and likesNumbers from the pre-write child count plus or minus
                // one.
                private void LetsLiking() {

                    LikeChecker = true;

                    PostsMoreRef.child(PostKey).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (LikeChecker.equals(true)) {
                                if (dataSnapshot.hasChild(currentUserId)) {
                                    LikeChecker = false;
                                    PostsMoreRef.child(PostKey).child("likes").child(currentUserId).removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()) {
                                                int countLikesRecent = (int) dataSnapshot.getChildrenCount() - 1;
                                                vHolder.LikePostButton.setImageResource(R.drawable.ic_baseline_dislike0);
                                                String likes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                                                        Lang + "_all_post_likes_txt",
                                                        "string",
                                                        mContext.getPackageName()));
                                                vHolder.DisplayNumberOfLikes.setText(countLikesRecent + " " + likes);
                                                PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikesRecent);
                                            }
                                        }
                                    });
                                } else {
                                    LikeChecker = false;
                                    PostsMoreRef.child(PostKey).child("likes").child(currentUserId).setValue(true)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()) {
                                                int countLikesRecent = (int) dataSnapshot.getChildrenCount() + 1;
                                                vHolder.LikePostButton.setImageResource(R.drawable.ic_baseline_like2);
                                                String likes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                                                        Lang + "_all_post_likes_txt",
                                                        "string",
                                                        mContext.getPackageName()));
                                                vHolder.DisplayNumberOfLikes.setText(countLikesRecent + " " + likes);
                                                PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikesRecent);
                                                pulseAnimation(vHolder.LikePostButton);
                                            }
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
            });
            String likes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                    Lang + "_all_post_likes_txt",
                    "string",
                    mContext.getPackageName()));
            vHolder.setLikeButtonStatus(PostKey, likes);

            // Same visibility rule for the index button as on image cards, tested against
            // allKeywordsList.
            if (objects(allKeywordsList.contains(PostsList.get(position).getUserpostkeyword()), true)) {
                vHolder.IndexPostButton.setVisibility(View.VISIBLE);
                vHolder.DisplayNumberOfIndexes.setVisibility(View.VISIBLE);
            } else {
                vHolder.IndexPostButton.setVisibility(View.INVISIBLE);
                vHolder.DisplayNumberOfIndexes.setVisibility(View.INVISIBLE);
            }

            vHolder.IndexPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {

                                vHolder.IndexPostButton.setEnabled(true);
                                LetsIndexing();

                            }
                            else {
                                vHolder.IndexPostButton.setEnabled(false);
                                pupupDeletedNotif(view);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

                // Same toggle as the image branch's LetsIndexing, including the rotation and
                // vibration when an entry is added.
                private void LetsIndexing() {

                    IndexChecker = true;

                    PostsMoreRef.child(PostKey).child("indexes").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (IndexChecker.equals(true)) {
                                if (dataSnapshot.hasChild(currentUserId)) {
                                    IndexChecker = false;
                                    PostsMoreRef.child(PostKey).child("indexes").child(currentUserId).removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()) {
                                                int countIndexsRecent = (int) dataSnapshot.getChildrenCount() - 1;
                                                vHolder.IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_main);
                                                String indexes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                                                        Lang + "_all_post_indexes_txt",
                                                        "string",
                                                        mContext.getPackageName()));
                                                vHolder.DisplayNumberOfIndexes.setText(countIndexsRecent + " " + indexes);
                                                PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexsRecent);
                                            }
                                        }
                                    });
                                } else {
                                    IndexChecker = false;
                                    PostsMoreRef.child(PostKey).child("indexes").child(currentUserId).setValue(true)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()) {
                                                int countIndexsRecent = (int) dataSnapshot.getChildrenCount() + 1;
                                                vHolder.IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_main2);
                                                String indexes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                                                        Lang + "_all_post_indexes_txt",
                                                        "string",
                                                        mContext.getPackageName()));
                                                vHolder.DisplayNumberOfIndexes.setText(countIndexsRecent + " " + indexes);
                                                PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexsRecent);
                                                pulseAnimation2(vHolder.IndexPostButton);
                                                vibratePhone();
                                            }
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
            });
            String indexes = mContext.getResources().getString(mContext.getResources().getIdentifier(
                    Lang + "_all_post_indexes_txt",
                    "string",
                    mContext.getPackageName()));
            // Initial index icon and count for the video card, from one read of the indexes list.
            vHolder.setIndexButtonStatus(PostKey, indexes);

        }

    }

    // sizes the image view to the device width, keeping the aspect ratio stored with the post
    private void ImageLayoutPreparation(final IHolder iHolder, int position) {
        float ratio = PostsList.get(position).getImageWidth();
        // The height keeps the stored aspect ratio at full device width: stored height times
        // deviceWidth over stored width. Example: a 1080 by 720 image on a 1080-pixel-wide device
        // gets 720; on a 720-pixel device it gets 480.
        float scale = (float) PostsList.get(position).getImageHeight() * deviceWidth / ratio;
        ViewGroup.LayoutParams layoutparams = iHolder.postimage.getLayoutParams();
        layoutparams.width = deviceWidth;
        layoutparams.height = (int) scale;
        iHolder.postimage.setLayoutParams(layoutparams);
    }

    private void ImageLoading(final IHolder iHolder, int position) {
        // Loads the post image as a bitmap into the view already sized above, caching both source
        // and result on disk.
        Glide.with(mContext).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(PostsList.get(position).getPostimage()).into(iHolder.postimage);
    }

    private void VideoLayoutPreparation(final VHolder holder, int position) {
        float ratio = PostsList.get(position).getVideoWidth();
        // Same proportion as for images, from the stored video width and height. Example: a 1920
        // by 1080 video at 1080 pixels of width gets a height of 607 after the int cast drops the
        // fraction.
        float scale = (float) PostsList.get(position).getVideoHeight() * deviceWidth / ratio;
        ViewGroup.LayoutParams layoutparams = holder.postVideo.getLayoutParams();
        layoutparams.width = deviceWidth;
        layoutparams.height = (int) scale;
        holder.postVideo.setLayoutParams(layoutparams);
    }

    private void videoThumbnailLoading(final VHolder vHolder, int position) {
        RequestOptions requestOptions = new RequestOptions();
        // Glide's frame option is given in microseconds, so the thumbnail is the video frame at
        // one second.
        requestOptions.frame(1000000);
        Glide.with(mContext).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(PostsList.get(position).postvideo).apply(requestOptions).into(vHolder.postVideoThumbnail);
    }

    /**
     * Builds the collapsed description: at most the first 30 characters, HTML-escaped so post text
     * cannot act as markup, then "..." and the more label in grey bold. Example: a 45-character
     * text shows characters 0 to 29; a two-line text of 10 characters is shown whole with the
     * suffix.
     */
    private void elipsizedTextMethod(String text, TextView textView, String more, String less) {
        if (text.length() > 30) {
            String text1 = text.substring(0, 30);
            String finalText = "<font color=\"#bfbfbf\"><b>" + "  " + more + "  " + "</b></font>";
            textView.setText(Html.fromHtml(TextUtils.htmlEncode(text1) + "..." + finalText));
        } else {
            String finalText = "<font color=\"#bfbfbf\"><b>" + "  " + more + "  " + "</b></font>";
            textView.setText(Html.fromHtml(TextUtils.htmlEncode(text) + "..." + finalText));
        }
    }

    /**
     * Always cuts at 30 characters, so the text must be longer than 30; onBindViewHolder calls it
     * only after checking that, and shorter input would make substring throw
     * StringIndexOutOfBoundsException.
     */
    private void elipsizedTextMethod2(String text, TextView textView, String more, String less) {
        String text1 = text.substring(0, 30);
        String finalText = "<font color=\"#bfbfbf\"><b>" + "  " + more + "  " + "</b></font>";
        textView.setText(Html.fromHtml(TextUtils.htmlEncode(text1) + "..." + finalText));
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id shifts whenever posts are inserted before
        // it.
        return (long) position;
    }

    /**
     * items receives a statement naming the tapped view, such as "postimage" or "volumeOn", plus
     * the adapter position; videoControl is not called by this adapter.
     */
    public interface IUserRecycler {
        void items(String statement, int position);
        void videoControl(String statement);
    }

    /**
     * Finds the image card's views once and wires tap forwarding; the status methods then fill the
     * like, index and comment controls from one-shot database reads.
     */
    public static class IHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;

        TextView username, time, description, postKeyword;
        ImageView moreMainAc;
        ImageView postimage;

        CircleImageView profileimage;
        ConstraintLayout MainWholeLay;

        ImageButton CommentPostButton;
        ImageButton LikePostButton;
        ImageButton IndexPostButton;

        TextView DisplayNumberOfLikes;
        TextView DisplayNumberOfIndexes;

        LinearLayout postOperatorLinLay;
        TextView deletedMessage;

        /**
         * Each holder builds its own references to the same paths the adapter uses, so status
         * reads do not depend on adapter fields.
         */
        DatabaseReference LikesRef;
        DatabaseReference PostsRef;
        DatabaseReference PostsMoreRef;
        String currentUserId;
        /**
         * Last counts read by setLikeButtonStatus and setIndexButtonStatus; the toggle listeners
         * in the adapter compute their own counts and do not update these.
         */
        int countLikes;
        int countIndexes;

        IUserRecycler mListener;

        public IHolder(@NonNull View itemView, IUserRecycler mListener) {
            super(itemView);

            this.mListener = mListener;
            this.MainWholeLay = itemView.findViewById(R.id.Lay1);

            this.mainLayout = itemView.findViewById(R.id.main_layout);

            this.IndexPostButton = itemView.findViewById(R.id.index_button);

            this.DisplayNumberOfLikes = (TextView) itemView.findViewById(R.id.display_number_of_likes);
            this.DisplayNumberOfIndexes = (TextView) itemView.findViewById(R.id.display_number_of_indexes);

            this.CommentPostButton = itemView.findViewById(R.id.comment_button);
            this.LikePostButton = itemView.findViewById(R.id.like_button);
            LikesRef = FirebaseDatabase.getInstance().getReference().child("Likes");
            // Like the adapter constructor, this requires a signed-in user and throws if
            // getCurrentUser() returns null.
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
            PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");

            this.username = (TextView) itemView.findViewById(R.id.post_user_name);
            this.time = (TextView) itemView.findViewById(R.id.post_time);
            this.description = (TextView) itemView.findViewById(R.id.post_description);

            this.postOperatorLinLay = (LinearLayout) itemView.findViewById(R.id.post_operator);
            this.deletedMessage = (TextView) itemView.findViewById(R.id.delete_message_notif);

            this.postKeyword = (TextView) itemView.findViewById(R.id.main_post_keyword_txt);

            // A keyword tap disables and hides the keyword before forwarding "postKeyword";
            // nothing in onBindViewHolder restores its visibility, so it stays hidden for this
            // holder.
            this.postKeyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postKeyword.setEnabled(false);
                    postKeyword.setVisibility(View.GONE);
                    if(mListener != null) {
                        // getAbsoluteAdapterPosition returns NO_POSITION when the item was removed
                        // or the layout is pending, and such taps are dropped rather than
                        // forwarded with a bad index.
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            String statement = "postKeyword";
                            mListener.items(statement, position);
                        }
                    }
                }
            });

            this.postimage = (ImageView) itemView.findViewById(R.id.post_image);

            // Taps on the post image are forwarded as "postimage" with the current position.
            this.postimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            String statement = "postimage";
                            mListener.items(statement, position);
                        }
                    }
                }
            });

            // The overflow icon forwards "moreMainAc"; the video holder uses "moreMainAcVideo" so
            // the listener can tell the card types apart.
            this.moreMainAc = (ImageView) itemView.findViewById(R.id.more_main_activity);
            this.moreMainAc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            String statement = "moreMainAc";
                            mListener.items(statement, position);
                        }
                    }
                }
            });

            this.profileimage = (CircleImageView) itemView.findViewById(R.id.post_profile_image);

            this.profileimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            String statement = "profileimage";
                            mListener.items(statement, position);
                        }
                    }
                }
            });

        }

        /**
         * Reads the post's like list once; both branches take the child count as the total, and
         * the branch only picks the filled or empty icon by whether the current uid is a child.
         * The count is written back to likesNumbers on every bind, so an empty list stores 0.
         */
        public void setLikeButtonStatus(final String PostKey, final String likes) {

            PostsMoreRef.child(PostKey).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot.hasChild(currentUserId)) {
                        countLikes = (int) snapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_like2);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);
                        PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikes);
                    } else {
                        countLikes = (int) snapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_dislike0);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);
                        PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikes);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        }

        /**
         * Same one-shot read for the index list: the current user's presence picks the icon, the
         * child count becomes the label and is written to indexesNumbers.
         */
        public void setIndexButtonStatus(final String PostKey, final String indexes) {

            PostsMoreRef.child(PostKey).child("indexes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot.hasChild(currentUserId)) {
                        countIndexes = (int) snapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_main2);
                        DisplayNumberOfIndexes.setText(countIndexes + " " + indexes);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);
                    } else {
                        countIndexes = (int) snapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_main);
                        DisplayNumberOfIndexes.setText(countIndexes + " " + indexes);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        }

        /**
         * Shows the comment button when commentstatus is "ON" and hides it for any other value;
         * when the node is missing, visibility stays as inflated. The non-null check and
         * comparison sit in a try block so an odd value only prints a trace.
         */
        public void setCommentButtonStatus(final String PostKey) {

            PostsRef.child(PostKey).child("commentstatus").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot.exists()) {

                        try {

                            if (objects(Objects.requireNonNull(snapshot.getValue()).toString(), "ON")) {
                                CommentPostButton.setVisibility(View.VISIBLE);

                            } else {
                                CommentPostButton.setVisibility(View.INVISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        }

    }

    /**
     * Video counterpart of IHolder, adding the player, thumbnail, loading bar, duration labels,
     * volume toggles and a view count.
     */
    public static class VHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;

        TextView username, time, date, description, postKeyword;
        ImageView videoPause, moreMainAc;

        ImageView videoTag;
        StyledPlayerView postVideo;
        ImageView postVideoThumbnail;
        ProgressBar loadingBar;
        TextView videoDuration1, videoDuration2;

        CircleImageView profileimage;
        ConstraintLayout MainWholeLay;

        ImageButton CommentPostButton;
        ImageButton LikePostButton;
        ImageButton IndexPostButton;

        ImageView volumeOff, volumeOn;
        TextView DisplayNumberOfLikes;
        TextView DisplayNumberOfIndexes;
        TextView DisplayNumberOfViews;

        LinearLayout postOperatorLinLay;
        TextView deletedMessage;

        DatabaseReference LikesRef;
        DatabaseReference VideoViewsRef;
        DatabaseReference PostsRef;
        DatabaseReference PostsMoreRef;
        String currentUserId;
        int countLikes;
        int countIndexes;
        /**
         * Last view count read by setViewButtonStatus; it stays 0 when the post has no views node.
         */
        int countViews;

        IUserRecycler mListener;

        public VHolder(@NonNull View itemView, IUserRecycler mListener) {
            super(itemView);

            this.mListener = mListener;
            this.MainWholeLay = itemView.findViewById(R.id.Lay1);

            this.mainLayout = itemView.findViewById(R.id.main_layout);

            this.LikePostButton = itemView.findViewById(R.id.like_button);
            this.IndexPostButton = itemView.findViewById(R.id.index_button);

            this.DisplayNumberOfLikes = (TextView) itemView.findViewById(R.id.display_number_of_likes);
            this.DisplayNumberOfIndexes = (TextView) itemView.findViewById(R.id.display_number_of_indexes);
            this.DisplayNumberOfViews = (TextView) itemView.findViewById(R.id.display_number_of_views);

            this.CommentPostButton = itemView.findViewById(R.id.comment_button);
            this.LikePostButton = itemView.findViewById(R.id.like_button);
            LikesRef = FirebaseDatabase.getInstance().getReference().child("Likes");
            VideoViewsRef = FirebaseDatabase.getInstance().getReference().child("Views");
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
            PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");

            this.username = (TextView) itemView.findViewById(R.id.post_user_name);
            this.time = (TextView) itemView.findViewById(R.id.post_time);
            this.description = (TextView) itemView.findViewById(R.id.post_description);

            this.postVideoThumbnail = (ImageView) itemView.findViewById(R.id.video_Post_View_thumbnail);
            this.videoTag = (ImageView) itemView.findViewById(R.id.video_tag);
            this.loadingBar = (ProgressBar) itemView.findViewById(R.id.loading_circular_bar);
            this.videoDuration1 = (TextView) itemView.findViewById(R.id.video_duration1);
            this.videoDuration2 = (TextView) itemView.findViewById(R.id.video_duration2);

            this.postOperatorLinLay = (LinearLayout) itemView.findViewById(R.id.post_operator);
            this.deletedMessage = (TextView) itemView.findViewById(R.id.delete_message_notif);

            this.moreMainAc = (ImageView) itemView.findViewById(R.id.more_main_activity);

            this.postKeyword = (TextView) itemView.findViewById(R.id.main_post_keyword_txt);

            // Like the image holder, a keyword tap hides and disables the keyword, but it forwards
            // "postKeywordVideo".
            this.postKeyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postKeyword.setEnabled(false);
                    postKeyword.setVisibility(View.GONE);
                    if(mListener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            String statement = "postKeywordVideo";
                            mListener.items(statement, position);
                        }
                    }
                }
            });

            this.postVideo = (StyledPlayerView) itemView.findViewById(R.id.video_Post_View);

            // Taps on the player view are forwarded as "postVideo"; playback itself is left to the
            // listener.
            this.postVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            String statement = "postVideo";
                            mListener.items(statement, position);
                        }
                    }
                }
            });

            this.moreMainAc = (ImageView) itemView.findViewById(R.id.more_main_activity);
            this.moreMainAc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            String statement = "moreMainAcVideo";
                            mListener.items(statement, position);
                        }
                    }
                }
            });

            this.profileimage = (CircleImageView) itemView.findViewById(R.id.post_profile_image);

            this.profileimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            String statement = "profileimage";
                            mListener.items(statement, position);
                        }
                    }
                }
            });

            // Two overlapping icons form one mute toggle; each tap forwards its own statement and
            // swaps which icon is visible.
            this.volumeOn = itemView.findViewById(R.id.volume_on);
            this.volumeOff = itemView.findViewById(R.id.volume_off);

            this.volumeOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            String statement = "volumeOn";
                            mListener.items(statement, position);
                            // The swap happens only after a valid position was forwarded, so a tap
                            // with no listener or no position leaves the icons unchanged.
                            volumeOn.setVisibility(View.GONE);
                            volumeOff.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            this.volumeOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        int position = getAbsoluteAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            String statement = "volumeOff";
                            mListener.items(statement, position);
                            volumeOff.setVisibility(View.GONE);
                            volumeOn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });



        }

        /**
         * Fills the view count only when the views node exists, writing the child count to
         * viewsNumbers; with no views the label keeps its inflated text.
         */
        public void setViewButtonStatus(final String PostKey, final String views) {

            PostsMoreRef.child(PostKey).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot.exists()) {
                        countViews = (int) snapshot.getChildrenCount();
                        DisplayNumberOfViews.setText(countViews + " " + views);
                        PostsMoreRef.child(PostKey).child("viewsNumbers").setValue(countViews);

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        }

        /**
         * Same like status logic as IHolder.setLikeButtonStatus, working on this holder's own
         * views.
         */
        public void setLikeButtonStatus(final String PostKey, final String likes) {

            PostsMoreRef.child(PostKey).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot.hasChild(currentUserId)) {
                        countLikes = (int) snapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_like2);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);
                        PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikes);
                    } else {
                        countLikes = (int) snapshot.getChildrenCount();
                        LikePostButton.setImageResource(R.drawable.ic_baseline_dislike0);
                        DisplayNumberOfLikes.setText(countLikes + " " + likes);
                        PostsMoreRef.child(PostKey).child("likesNumbers").setValue(countLikes);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        }

        /**
         * Same index status logic as IHolder.setIndexButtonStatus.
         */
        public void setIndexButtonStatus(final String PostKey, final String indexes) {

            PostsMoreRef.child(PostKey).child("indexes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot.hasChild(currentUserId)) {
                        countIndexes = (int) snapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_main2);
                        DisplayNumberOfIndexes.setText(countIndexes + " " + indexes);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);
                    } else {
                        countIndexes = (int) snapshot.getChildrenCount();
                        IndexPostButton.setImageResource(R.drawable.ic_baseline_indexes_main);
                        DisplayNumberOfIndexes.setText(countIndexes + " " + indexes);
                        PostsMoreRef.child(PostKey).child("indexesNumbers").setValue(countIndexes);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        }

        /**
         * Same commentstatus rule as the image holder: "ON" shows the button, other values hide
         * it, a missing node changes nothing.
         */
        public void setCommentButtonStatus(String PostKey) {
            PostsRef.child(PostKey).child("commentstatus").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot.exists()) {

                        try {

                            if (objects(Objects.requireNonNull(snapshot.getValue()).toString(), "ON")) {
                                CommentPostButton.setVisibility(View.VISIBLE);

                            } else {
                                CommentPostButton.setVisibility(View.INVISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        }

    }

    /**
     * Turns the icon from startDegress to endDegress about its centre over 400 ms at constant
     * speed, once; fillAfter keeps the final angle, which is 0, after the animation ends.
     */
    private RotateAnimation pulseAnimation2(final ImageView favoritePostButton) {

        RotateAnimation animation = new RotateAnimation(startDegress, endDegress,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setDuration(400);
        favoritePostButton.startAnimation(animation);

        return animation;

    }

    /**
     * Vibrates for 5 ms; API 26 and later use a one-shot VibrationEffect at default amplitude,
     * older versions the plain duration call.
     */
    private void vibratePhone() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrate for 5 milliseconds
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(5);
        }

    }

    /**
     * Scales the icon up to 1.2 over 300 ms and back, repeating, then pauses it after 600 ms, by
     * which time one grow and one shrink have run and the icon is about back at its normal size.
     */
    private ObjectAnimator pulseAnimation(final ImageView likePostButton) {

        final ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(likePostButton,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        scaleDown.setDuration(300);

        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDown.start();

        // The Handler is created on the calling thread, which here is the database completion
        // callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scaleDown.pause();
            }
        }, 600);

        return scaleDown;
    }

    /**
     * Anchors a one-item popup to the tapped view with a localized deleted-post message and
     * dismisses it after one second. A missing resource for the current Lang makes getString throw
     * before the popup shows.
     */
    private void pupupDeletedNotif(final View view) {

        final PopupMenu popup = new PopupMenu(mContext.getApplicationContext(), view, Gravity.START);
        popup.getMenuInflater().inflate(R.menu.deleted_comment_annoucement, popup.getMenu());
        MenuItem deletedAnnouncement = popup.getMenu().findItem(R.id.deleted_announcement);

        final int resId0 = mContext.getResources().getIdentifier(
                Lang + "_all_post_pupup_deleted_announcement",
                "string",
                mContext.getPackageName());

        String RandString1 = mContext.getResources().getString(resId0);

        deletedAnnouncement.setTitle(RandString1);

        popup.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 1000);

    }

    // to avoid repeating codes ----------------
    private static boolean objects(Object a, Object b) {
        // Throws NullPointerException when a is null; primitives passed in are autoboxed, so a
        // char compares as a Character and a boolean as a Boolean.
        return a.equals(b);
    }

    /**
     * Counts lines by line breaks, treating "\r\n" as one break and a lone "\r" or "\n" as one
     * each. Examples: null or "" gives 0, "abc" gives 1, "a\r\nb\nc" gives 3.
     */
    public static int countLines(String str) {
        if (str == null || str.length() == 0) {
            return 0;
        }
        int lines = 1;
        int length = str.length();
        for (int pos = 0; pos < length; pos++) {
            char c = str.charAt(pos);
            if (c == '\r') {
                lines++;
                // "\r\n" counts as a single line break
                if (pos + 1 < length && str.charAt(pos + 1) == '\n') {
                    // Skips the "\n" of a "\r\n" pair so that pair adds only one line.
                    pos++;
                }
            } else if (c == '\n') {
                lines++;
            }
        }
        return lines;
    }
    //-------------------------------------------

    private static String[] persianNumbers = new String[]{"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};

    /**
     * Stores the current UTC timestamp from getUTCDate in order.
     */
    private void DTO() {
        order = getUTCDate();
    }

    /**
     * Formats the current time in UTC as fourteen digits, year first down to seconds, so string
     * order matches time order; the English locale keeps the digits ASCII whatever the device
     * language.
     */
    public static String getUTCDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    @Override
    public int getItemCount() {
        // The count is the list size, matching the positions addAll1 reports.
        return PostsList.size();
    }

    /**
     * Rewrites a string digit by digit: each ASCII digit 0 to 9 becomes the entry at that index in
     * persianNumbers, the one separator checked below gets its replacement, and every other
     * character is copied. Example: "12a" gives the entries at indexes 1 and 2, then "a". A null
     * input throws on length().
     */
    public static String PersianNumber(String number) {
        int len = number.length();
        if (len == 0) {
            return "";
        }
        String PerNumber = "";
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (('0' <= c) && (c <= '9')) {
                // c is known to be 0 to 9 here, so the parsed digit is always a valid index into
                // the ten-entry array.
                int digit = Integer.parseInt(String.valueOf(c));
                PerNumber += persianNumbers[digit];
            } else if (objects(c, '٫')) {
                PerNumber += "،";
            } else {
                PerNumber += c;
            }
        }
        return PerNumber;
    }

}
