/*
 * Shows the top-level comments of one post as RecyclerView rows, backed by Firebase Realtime
 * Database nodes under XPostsMore_CommentsMain and its sibling nodes for likes and replies. The
 * host fills the list through addAll. Each bind fills a row and attaches database listeners for
 * the author check, the reply count, the like state and the loading spinner. Tapping Reply or View
 * replies writes the comment's key to the current user's XUpdateComments0 node, and every bound
 * row watches that node to decide whether its spinner shows. Reply targets go back to the host
 * through IUserRecycler, while the host's post and reply panels are swapped directly. Deleting a
 * comment removes its record, likes, replies and notifications one after another, then drops the
 * row and rewrites the post's total comment count.
 */
package com.dralara.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.CustomMovementMethod;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.Utils.TimeAgo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter over CommentsList. Rows share the mutable fields below (pos, primaryCommentKey,
 * CommentKey0Old, expandedPos and the reply target), so the last tapped row decides their values.
 */
public class PrivateCommentAdapter extends RecyclerView.Adapter<PrivateCommentAdapter.CommentsMainViewHolder> {
    Context context;
    /**
     * Rows in display order. Positions in this list are the adapter positions used by every notify
     * call below.
     */
    List<CommentsPrivate> CommentsList;
    /**
     * Reply target of the last Reply tap, read from the comment's stored record and passed to the
     * host through mListener.GoToUserDetails.
     */
    private String commentToUsername, commentToProfileImage, commentToUID, commentToReplyKey;
    /**
     * CommentKey0Old is the comment whose replies were last opened through View replies, or null
     * after a second tap on the same row. primaryCommentKey is the comment last chosen by a Reply
     * or View replies tap, and the reply-count listeners compare against it.
     */
    private String CommentKey0Old, primaryCommentKey;

    /**
     * Host panels for writing a new comment and writing a reply. Every handler that shows one of
     * them hides the other.
     */
    private final LinearLayout ComntPost, ComntReply;
    /**
     * Used with PostKey as path segments when building every per-post database reference in the
     * constructor.
     */
    private final String uid;
    private final String PostKey;
    private int commentsNumber;
    /**
     * Position of the last tapped row, shared by all rows and overwritten by any Reply, menu or
     * like tap.
     */
    private int pos;
    // The one row whose comment is shown in full, or -1 when none is.
    private int expandedPos = -1;
    private ImageButton CommentPostButton, CommentReplyButton;
    private final EditText CommentReplyInputText1;
    private final TextView ReplyReceiver;
    private final ImageView ReplyCancel;
    /**
     * All of these references are built once in the constructor, so their paths are fixed for the
     * adapter's life.
     */
    private final DatabaseReference RootRef, XUpdateCommentsRef0, XComntPostsMoreRef, XComntPostsMoreRef1, XUpdateCommentsRef, XComntRepliesRef, XUpdateCommentsRef2, XComntRepliesRefLikesExtra, NotificationComntRef, XComntPostsMoreRef0, XReplyPostsMoreRef0;
    private FirebaseAuth mAuth;
    IUserRecycler mListener;
    /**
     * Number of replies of the current reply target. It is set to 0 on each Reply tap and updated
     * when that comment's replies load.
     */
    private long countReply;
    /**
     * LikeChecker guards the one-time likes read in LetsLiking, so the read's callback toggles the
     * like at most once per tap.
     */
    private Boolean LikeChecker, isCheck = true;
    private String commentToUID0;
    private final String currentUserID;
    private final Boolean isItemSelected = false;
    /**
     * Device language code, used as a prefix of string resource names. For example, a code "fr" is
     * looked up as "fr_more_txt". It can be replaced by "en" in onCreateViewHolder.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    /**
     * Stores the host's views and callback and builds every database reference. A user must
     * already be signed in, because the current user's id is read at once and is part of several
     * paths.
     */
    public PrivateCommentAdapter(Context applicationContext, String uid, String PostKey, LinearLayout ComntPost, LinearLayout ComntReply, EditText CommentReplyInputText, TextView ReplyReceiver, ImageView ReplyCancel, ImageButton CommentPostButton, ImageButton CommentReplyButton, IUserRecycler mListener) {
        this.LikeChecker = false;
        this.mListener = mListener;
        // The list starts empty and is filled through addAll.
        this.CommentsList = new ArrayList<>();
        this.context = applicationContext;
        this.PostKey = PostKey;
        this.uid = uid;
        this.ComntPost = ComntPost;
        this.ComntReply = ComntReply;
        this.CommentReplyInputText1 = CommentReplyInputText;
        this.ReplyReceiver = ReplyReceiver;
        this.ReplyCancel = ReplyCancel;
        this.CommentPostButton = CommentPostButton;
        this.CommentReplyButton = CommentReplyButton;

        // Fixes the current user for the adapter's life. The per-user nodes and the author and
        // like checks all use this id.
        this.currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        this.RootRef = FirebaseDatabase.getInstance().getReference();
        // Per-user value holding the key of the comment whose spinner should show.
        // mainComntLoadingBarStatus listens to it.
        this.XUpdateCommentsRef0 = FirebaseDatabase.getInstance().getReference().child("XUpdateComments0").child(currentUserID);
        // Comment records of this post, keyed by comment key. Each record holds fields such as
        // uid, usrname, profileimage and selected.
        this.XComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain").child(uid).child(PostKey).child("XCommentsMain");
        // Likes live apart from the comment records, as likes/<userId> children under each comment
        // key.
        this.XComntPostsMoreRef1 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain_LikesExtra").child(uid).child(PostKey);
        this.XUpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("XUpdateComments").child(currentUserID);
        // Reply nodes keyed by the comment they answer. XReplyPostsMoreRef0 below addresses the
        // same path.
        this.XComntRepliesRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(uid).child(PostKey).child("XRepliesMain");
        this.XUpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("XUpdateComments2");
        this.XComntRepliesRefLikesExtra = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain_LikesExtra").child(uid).child(PostKey);
        // Notifications are grouped by user id and then by entry key.
        this.NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        this.XComntPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");
        this.XReplyPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(uid).child(PostKey).child("XRepliesMain");
    }
    /**
     * Host callback that receives the chosen reply target: the comment key, its author's name,
     * picture and uid, the key replies attach to, and the current reply count.
     */
    interface IUserRecycler {
        void GoToUserDetails(String commentKey0, String commentToUsername0, String commentToProfileImage0, String commentToUID0, String commentToReplyKey, long countReply);
    }

    /**
     * The new items take positions from the old size onward. For example, 10 rows plus 5 new ones
     * are inserted at positions 10 to 14.
     */
    public void addAll(List<CommentsPrivate> userOrder) {
        int currentSize = CommentsList.size();
        CommentsList.addAll(userOrder);
        notifyItemRangeInserted(currentSize,userOrder.size());
    }
    /**
     * Removes the last row without any notify call. On an empty list the index is -1 and
     * List.remove throws.
     */
    public void removeLastItem() {
        CommentsList.remove(CommentsList.size() -1);
    }
    /**
     * Key of the last row. Throws on an empty list.
     */
    public String getLastItemId() {
        return CommentsList.get(CommentsList.size() -1).getCommentkey();
    }

    @NonNull
    @Override
    public CommentsMainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_comments_private_layout, parent, false);
        // If no string resource is named after the language code, or it is empty, Lang falls
        // back to "en". This must run before the holder is built, because the holder's constructor
        // reads its labels with Lang.
        int langID = context.getResources().getIdentifier(Lang, "string", context.getPackageName());
        String checkLang = langID == 0 ? "" : context.getResources().getString(langID);
        if (TextUtils.isEmpty(checkLang)){
            Lang = "en";
        }
        // The FirebaseAuth instance is kept in mAuth. Other code reads the user id from
        // currentUserID.
        mAuth = FirebaseAuth.getInstance();
        return new CommentsMainViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentsMainViewHolder commentsMainViewHolder, int position) {
        // A non-null selected value starts the delayed clean-up below.
        String Selected = CommentsList.get(position).getSelected();
        String CommentKey0 = CommentsList.get(position).getCommentkey();

        commentsMainViewHolder.username1.setText(CommentsList.get(position).getUsrname());
        // If TimeAgo throws, the time view keeps whatever text this holder last showed.
        try{
            String mills = TimeAgo.getTimeAgo(CommentsList.get(position).getMilliseconds(), context, Lang);
            commentsMainViewHolder.time1.setText(mills);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Picasso shows the placeholder until the image loads, and also when the load fails.
        Picasso.get().load(CommentsList.get(position).getProfileimage()).placeholder(R.drawable.ic_baseline_profile).into(commentsMainViewHolder.profileimage1);

        // When the comment carries a selected value, the spinner shows right away and the database
        // work starts 500 ms later on the Timer's thread. Firebase delivers the callbacks on the
        // main thread, so the views can be changed there.
        if (Selected != null){
            commentsMainViewHolder.mainComntLoadingBar.setVisibility(View.VISIBLE);
            Timer t = new Timer();
            //Set the schedule function
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    // orderByChild only sorts and does not filter, so every comment of the post
                    // comes back and the selected field is removed from each one. Each removal
                    // that completes hides this row's spinner.
                    XComntPostsMoreRef.orderByChild("selected").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot postDateSnapshot : snapshot.getChildren()) {
                                String commentRef = postDateSnapshot.getKey(); // Get the comment ID
                                // Now remove the Selected field from this row
                                XComntPostsMoreRef.child(commentRef).child("selected").removeValue()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                commentsMainViewHolder.mainComntLoadingBar.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
                }
            }, 500);
        }

        // The "more" and "less" labels come from resources named Lang plus a suffix. If such a
        // resource is missing, getIdentifier returns 0 and getString throws.
        String comment = CommentsList.get(position).getCommentMain();
        String moreId = "_more_txt";
        int moreTxt = context.getResources().getIdentifier(Lang+moreId, "string", context.getPackageName());
        String morePost = context.getResources().getString(moreTxt);
        String lessId = "_less_txt";
        int lessTxt = context.getResources().getIdentifier(Lang+lessId, "string", context.getPackageName());
        String lessPost = context.getResources().getString(lessTxt);
        // A null comment leaves the view with the text of the holder's last bind.
        if (comment != null) {
            // Comments over 400 characters show their first 400 characters followed by a green
            // bold "more" label. For example, a 520-character comment shows characters 0 to 399.
            if (comment.length() > 400) {
                // htmlEncode keeps user text such as <b> literal. Newlines become <br/> because
                // Html.fromHtml would otherwise fold them into spaces.
                String firstString = TextUtils.htmlEncode(comment.substring(0, 400)).replace("\n", "<br/>");
                String secondString = "<font color=\"#2E7D32\"><b>  "+morePost+"  </b></font>";
                Spanned finalText = Html.fromHtml(firstString + secondString);
                commentsMainViewHolder.comment1.setText(finalText);
            } else if (comment.contains("\n")) {
                // String.split drops trailing empty strings, so "a\nb\n" counts as 2 lines, not 3.
                String[] comments = comment.split("\n");
                int numberOfLines = comments.length;
                if (numberOfLines > 7) {
                    // With more than 7 lines, only the first 11 characters are kept. For example,
                    // "a\nb\nc\nd\ne\nf\ng\nh" has 8 lines, and its first 11 characters
                    // "a\nb\nc\nd\ne\nf" show as six lines, a to f, then "more".
                    String firstUpdatedLineString = TextUtils.htmlEncode(comment.substring(0, Math.min(11, comment.length()))).replace("\n", "<br/>");
                    String secondUpdatedLineString = "<font color=\"#2E7D32\"><b>  "+morePost+"  </b></font>";
                    Spanned finalUpdatedLineTxt = Html.fromHtml(firstUpdatedLineString + secondUpdatedLineString);
                    commentsMainViewHolder.comment1.setText(finalUpdatedLineTxt);
                } else {
                    commentsMainViewHolder.comment1.setText(comment);
                }
            } else {
                commentsMainViewHolder.comment1.setText(comment);
            }
        }


        // Tapping the text toggles between the cut and full forms. The row's current position is
        // re-read on each tap, so the right item is used after rows move.
        commentsMainViewHolder.comment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsMainViewHolder.comment1.setMovementMethod(new CustomMovementMethod());
                int positionComnt = commentsMainViewHolder.getAbsoluteAdapterPosition();
                // The text is read from the list again, not taken from the bind, but the
                // short-text branches below show the bind-time comment.
                String comntM = CommentsList.get(positionComnt).getCommentMain();
                if (comntM != null) {
                    if (comntM.length() > 400) {
                        int position = commentsMainViewHolder.getAbsoluteAdapterPosition();
                        String firstString = TextUtils.htmlEncode(comntM.substring(0, 400)).replace("\n", "<br/>");
                        String secondString = "<font color=\"#2E7D32\"><b>  "+morePost+"  </b></font>";
                        Spanned finalText = Html.fromHtml(firstString + secondString);
                        // expandedPos holds one position for the whole adapter. For example, with
                        // expandedPos at -1, a tap on row 3 sets it to 3 and shows the full text
                        // plus "less". A second tap on row 3 sets it back to -1 and shows the
                        // 400-character cut. A tap on another long row takes the value over.
                        if (position != expandedPos){
                            expandedPos = position;
                            comntM = TextUtils.htmlEncode(comntM).replace("\n", "<br/>");
                            Spanned finalUpdatedLineTxt = Html.fromHtml(comntM+"<font color=\"#2E7D32\"><b>  "+lessPost+"  </b></font>");
                            commentsMainViewHolder.comment1.setText(finalUpdatedLineTxt);
                        } else {
                            expandedPos = -1;
                            commentsMainViewHolder.comment1.setText(finalText);
                        }
                    } else if (comntM.contains("\n")) {
                        int position = commentsMainViewHolder.getAbsoluteAdapterPosition();
                        String[] comments = comntM.split("\n");
                        int numberOfLines = comments.length;
                        // Same toggle as above, for comments of 400 characters or fewer that have
                        // more than 7 lines, using the 11-character cut.
                        if (numberOfLines > 7) {
                            String firstUpdatedLineString = TextUtils.htmlEncode(comntM.substring(0, Math.min(11, comntM.length()))).replace("\n", "<br/>");
                            String secondUpdatedLineString = "<font color=\"#2E7D32\"><b>  "+morePost+"  </b></font>";
                            Spanned finalUpdatedLineTxt = Html.fromHtml(firstUpdatedLineString + secondUpdatedLineString);
                            if (position != expandedPos) {
                                expandedPos = position;
                                comntM = TextUtils.htmlEncode(comntM).replace("\n", "<br/>");
                                Spanned finalTxtUpdatedLineTxt = Html.fromHtml(comntM+"<font color=\"#2E7D32\"><b>  "+lessPost+"  </b></font>");
                                commentsMainViewHolder.comment1.setText(finalTxtUpdatedLineTxt);
                            } else {
                                expandedPos = -1;
                                commentsMainViewHolder.comment1.setText(finalUpdatedLineTxt);
                            }
                        } else {
                            // Short comments cannot expand, so the bind-time text is shown again
                            // and expandedPos is cleared.
                            expandedPos = -1;
                            commentsMainViewHolder.comment1.setText(comment);
                        }
                    } else {
                        // Single-line comments of 400 characters or fewer never expand, so a tap
                        // clears expandedPos and shows the bind-time text.
                        expandedPos = -1;
                        commentsMainViewHolder.comment1.setText(comment);
                    }
                }
            }
        });
        // Replaces the LinkMovementMethod that the holder's constructor set on this view.
        commentsMainViewHolder.comment1.setMovementMethod(new CustomMovementMethod());

        // This listener stays attached until the holder's next bind. The author sees the menu and
        // anyone else sees the Reply action, re-evaluated whenever the stored uid changes.
        if (commentsMainViewHolder.uidListener != null) {
            commentsMainViewHolder.uidRef.removeEventListener(commentsMainViewHolder.uidListener);
        }
        // Watches only the uid field of this row's comment record, so the author check follows
        // changes to that field.
        commentsMainViewHolder.uidRef = XComntPostsMoreRef.child(CommentKey0).child("uid");
        commentsMainViewHolder.uidRef.addValueEventListener(commentsMainViewHolder.uidListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    try {
                        // The stored value is turned into a string with toString before it is
                        // compared.
                        String userID = snapshot.getValue().toString();
                        // INVISIBLE keeps the hidden view's space, so the row's layout does not
                        // shift when the two views swap.
                        if (userID.equals(currentUserID)){
                            commentsMainViewHolder.ReplyOnComnt1.setVisibility(View.INVISIBLE);
                            commentsMainViewHolder.commentMenu.setVisibility(View.VISIBLE);
                        } else {
                            commentsMainViewHolder.ReplyOnComnt1.setVisibility(View.VISIBLE);
                            commentsMainViewHolder.commentMenu.setVisibility(View.INVISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // Makes this comment the reply target: it writes the key to XUpdateComments0, which turns
        // on this row's spinner through mainComntLoadingBarStatus, and removes the current user's
        // notification entry for the comment.
        commentsMainViewHolder.ReplyOnComnt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = commentsMainViewHolder.getAbsoluteAdapterPosition();
                primaryCommentKey = CommentKey0;
                countReply = 0;
                // Writing the key turns on this row's spinner and clears the spinner on any other
                // bound row.
                XUpdateCommentsRef0.setValue(primaryCommentKey);
                NotificationComntRef.child(currentUserID).child(CommentKey0).removeValue();
                // Reads the comment record once to check that the comment still exists before the
                // reply panel opens.
                XComntPostsMoreRef.child(primaryCommentKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The comment exists, so the reply panel replaces the post panel with an
                        // empty input, and the target fields are filled from the stored record.
                        if (snapshot.exists()) {
                            ComntPost.setVisibility(View.GONE);
                            ComntReply.setVisibility(View.VISIBLE);
                            CommentReplyInputText1.setText("");
                            commentToUsername = snapshot.child("usrname").getValue().toString();
                            commentToProfileImage = snapshot.child("profileimage").getValue().toString();
                            commentToUID = snapshot.child("uid").getValue().toString();
                            commentToReplyKey = primaryCommentKey;
                            ReplyReceiver.setText(commentToUsername);
                            // countReply is 0 until the listener below calls again with this
                            // comment's own count once its replies load.
                            mListener.GoToUserDetails(primaryCommentKey, commentToUsername, commentToProfileImage, commentToUID, commentToReplyKey, countReply);
                        } else {
                            XUpdateCommentsRef0.removeValue();
                            pos = commentsMainViewHolder.getAbsoluteAdapterPosition();
                            ComntReply.setVisibility(View.GONE);
                            ComntPost.setVisibility(View.VISIBLE);
                            CommentReplyInputText1.setText("");
                            pupupDeletedNotif(v);

                            DeleteAndListMakeUp(pos);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
                // This listener stays attached and re-sends the reply target with the new count
                // whenever the replies change, while this comment is still the target. When the
                // node is empty no call is made.
                XComntRepliesRef.child(primaryCommentKey).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The snapshot key is the comment key this listener was attached for. For
                        // example, after a tap on A and then on B, A's listener sees key A, which
                        // differs from primaryCommentKey B, so it stays silent. Each Reply tap
                        // adds another such listener, and none is removed here.
                        if (snapshot.exists() && snapshot.getKey().equals(primaryCommentKey)){
                            countReply = snapshot.getChildrenCount();
                            mListener.GoToUserDetails(primaryCommentKey, commentToUsername, commentToProfileImage, commentToUID, commentToReplyKey, countReply);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });
        // Attaches the spinner listener for this row's key, replacing the one from the holder's
        // last bind.
        commentsMainViewHolder.mainComntLoadingBarStatus(CommentKey0);

        // ReplyCancel is a single host view, so each bind replaces its listener with the same
        // action. Clearing XUpdateComments0 hides every row's spinner.
        ReplyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComntReply.setVisibility(View.GONE);
                ComntPost.setVisibility(View.VISIBLE);
                XUpdateCommentsRef0.removeValue();
            }
        });


        // The reply count, replacing the listener of the holder's last bind.
        if (commentsMainViewHolder.repliesListener != null) {
            commentsMainViewHolder.repliesRef.removeEventListener(commentsMainViewHolder.repliesListener);
        }
        // Follows this row's reply node for as long as the holder keeps this key.
        commentsMainViewHolder.repliesRef = XComntRepliesRef.child(CommentKey0);
        commentsMainViewHolder.repliesRef.addValueEventListener(commentsMainViewHolder.repliesListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                        commentsMainViewHolder.viewAssociatedRepliesOnComnt1.setVisibility(View.VISIBLE);
                        long counts = snapshot.getChildrenCount();
                        // The count is the number of direct children of the comment's reply node.
                        commentsMainViewHolder.numberOfReplies1.setText(String.valueOf(counts));
                } else {
                    // With no replies, the View replies control hides but keeps its space.
                    commentsMainViewHolder.viewAssociatedRepliesOnComnt1.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // Switches back to the post panel and marks this comment as current. The CommentKey0Old
        // check makes repeated taps on one row alternate.
        commentsMainViewHolder.viewAssociatedRepliesOnComnt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComntReply.setVisibility(View.GONE);
                ComntPost.setVisibility(View.VISIBLE);
                primaryCommentKey = CommentKey0;
                XUpdateCommentsRef0.setValue(primaryCommentKey);
                // For example, a first tap on A stores A, turns A's count black and writes A to
                // XUpdateComments2. A second tap on A greys the count, resets the stored key to
                // null and removes the value. A tap on B after A stores B and writes B.
                if (CommentKey0.equals(CommentKey0Old)){
                    commentsMainViewHolder.numberOfReplies1.setTextColor(Color.parseColor("#A6A5A5"));
                    commentsMainViewHolder.numberOfRepliesTxtbefore.setTextColor(Color.parseColor("#A6A5A5"));
                    commentsMainViewHolder.numberOfRepliesTxtafter.setTextColor(Color.parseColor("#A6A5A5"));
                    CommentKey0Old = null;
                    XUpdateCommentsRef2.child(currentUserID).removeValue();
                } else {
                    CommentKey0Old = CommentKey0;
                    commentsMainViewHolder.numberOfReplies1.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));
                    commentsMainViewHolder.numberOfRepliesTxtbefore.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));
                    commentsMainViewHolder.numberOfRepliesTxtafter.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));
                    XUpdateCommentsRef2.child(currentUserID).setValue(CommentKey0);
                }
            }
        });
        // The menu is visible only to the comment's author, through the uid listener above. The
        // comment's existence is checked before the menu opens.
        commentsMainViewHolder.commentMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = commentsMainViewHolder.getAbsoluteAdapterPosition();
                // The delete chain removes this row, whatever other taps set pos to meanwhile.
                final int menuPos = pos;
                // A missing comment means it was deleted elsewhere, so the row is dropped with a
                // notice instead of offering the menu.
                XComntPostsMoreRef.child(CommentKey0).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            LetsDeleting(v, menuPos);
                        } else {
                            pupupDeletedNotif(v);
                            DeleteAndListMakeUp(menuPos);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
            // Builds the author's popup menu with a delete item whose title is localized through
            // Lang.
            private void LetsDeleting(View v, int menuPos) {

                PopupMenu DeleteCommentMenu = new PopupMenu(context.getApplicationContext(), v);
                DeleteCommentMenu.getMenuInflater().inflate(R.menu.comment_menu_for_current_user_pr, DeleteCommentMenu.getMenu());
                String menuDelId = "_comment_pr_menu_for_current_user_del";
                int menuDel = context.getResources().getIdentifier(Lang+menuDelId, "string", context.getPackageName());
                String menuDeleteTxt = context.getResources().getString(menuDel);
                DeleteCommentMenu.getMenu().findItem(R.id.delete_comment_pr).setTitle(menuDeleteTxt);
                DeleteCommentMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Any other item returns false, so the click is not consumed.
                        if (item.getItemId() == R.id.delete_comment_pr) {
                                // Deletion runs as a chain: the comment record, its likes, its
                                // replies, the replies' likes and the current user's
                                // XUpdateComments entry. Each removal starts only when the
                                // previous one completes, whether it succeeded or not.
                                XComntPostsMoreRef.child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task1) {
                                        XComntPostsMoreRef1.child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task3) {
                                                XComntRepliesRef.child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task5) {
                                                        XComntRepliesRefLikesExtra.child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task7) {
                                                                XUpdateCommentsRef.child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task9) {
                                                                        // Looks up notification entries whose commentkey0
                                                                        // equals this key under the user named by the item's
                                                                        // getCommentToUID, and removes each match. This uses
                                                                        // the position captured at bind time.
                                                                        Query notificationComntCurrentUserQuery = NotificationComntRef.child(CommentsList.get(position).getCommentToUID()).orderByChild("commentkey0").equalTo(CommentKey0);
                                                                        ValueEventListener deleteCommentKeyListener = new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                for (DataSnapshot notificationComntCurrentUserSnapshot: snapshot.getChildren()) {
                                                                                    notificationComntCurrentUserSnapshot.getRef().removeValue();
                                                                                }
                                                                            }
                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError error) {
                                                                                Log.d(MyApplication.TAG, error.getMessage());
                                                                            }
                                                                        };
                                                                        notificationComntCurrentUserQuery.addListenerForSingleValueEvent(deleteCommentKeyListener);
                                                                        // The same search and removal under the current
                                                                        // user's own notification entries.
                                                                        Query notificationComntUserQuery = NotificationComntRef.child(currentUserID).orderByChild("commentkey0").equalTo(CommentKey0);
                                                                        ValueEventListener deleteCommentOfUserKeyListener = new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                for (DataSnapshot notificationComntUserSnapshot: snapshot.getChildren()) {
                                                                                    notificationComntUserSnapshot.getRef().removeValue();
                                                                                }
                                                                            }
                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError error) {
                                                                                Log.d(MyApplication.TAG, error.getMessage());
                                                                            }
                                                                        };
                                                                        notificationComntUserQuery.addListenerForSingleValueEvent(deleteCommentOfUserKeyListener);
                                                                        // Removes the entry stored directly under this
                                                                        // comment key in the same user's notifications. The
                                                                        // rest of the clean-up waits for this removal to
                                                                        // complete.
                                                                        NotificationComntRef.child(CommentsList.get(position).getCommentToUID()).child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task<Void> task11) {
                                                                                // Once the current user has no comments left under
                                                                                // this post, their entry under
                                                                                // XPostsMore_CommentsMain/uid/PostKey is removed.
                                                                                XComntPostsMoreRef.orderByChild("uid").equalTo(currentUserID).addValueEventListener(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        if (!snapshot.exists()){
                                                                                            XComntPostsMoreRef0.child(uid).child(PostKey).child(currentUserID).removeValue();
                                                                                        }
                                                                                    }
                                                                                    @Override
                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                    }
                                                                                });
                                                                                // Same path as XUpdateCommentsRef0. Clearing it
                                                                                // hides every row's spinner.
                                                                                FirebaseDatabase.getInstance().getReference().child("XUpdateComments0").child(currentUserID).removeValue();
                                                                                // menuPos is the row tapped when the menu opened.
                                                                                // The count is rewritten after the row is gone.
                                                                                DeleteAndListMakeUp(menuPos);
                                                                                SavingCommentsNumbers();
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                                return true;
                        }
                        return false;
                    }
                });
                DeleteCommentMenu.show();
            }
        });
        // A like tap first checks that the comment still exists. If it does not, the row at the
        // shared pos is dropped with a notice.
        commentsMainViewHolder.LikeMainCommentButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = commentsMainViewHolder.getAbsoluteAdapterPosition();
                XComntPostsMoreRef.child(CommentKey0).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            LetsLiking();
                        } else {
                            pupupDeletedNotif(v);
                            DeleteAndListMakeUp(pos);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
            private void LetsLiking() {
                // LikeChecker is set true just before the likes are read once. The callback sets
                // it false before writing. One tap toggles the like once.
                LikeChecker = true;
                // A single read of the likes node decides the toggle. The current user's child
                // present means unlike, absent means like.
                XComntPostsMoreRef1.child(CommentKey0).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (LikeChecker.equals(true)){
                            if (dataSnapshot.hasChild(currentUserID)){
                                LikeChecker = false;
                                XComntPostsMoreRef1.child(CommentKey0).child("likes").child(currentUserID).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()){
                                            // The new count comes from the read before the write.
                                            // For example, 5 likes including the user's own become
                                            // 4 after the removal.
                                            long getCurrentCountLikes = dataSnapshot.getChildrenCount() - 1;
                                            commentsMainViewHolder.LikeMainCommentButton1.setImageResource(R.drawable.ic_baseline_comment_like2);
                                            commentsMainViewHolder.DisplayNumberOfLikesOfComnt1.setText(getCurrentCountLikes + " Likes");
                                            int countLike = (int) getCurrentCountLikes;
                                            // Mirrors the new like count under the current user's
                                            // XUpdateComments node, keyed by comment.
                                            XUpdateCommentsRef.child(CommentKey0).setValue(countLike);
                                        }
                                    }
                                });

                            }
                            else{
                                LikeChecker = false;
                                XComntPostsMoreRef1.child(CommentKey0).child("likes").child(currentUserID).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()){
                                            // For example, 5 likes without the user's own become 6
                                            // after the write.
                                            long getCurrentCountLikes = dataSnapshot.getChildrenCount() + 1;
                                            commentsMainViewHolder.LikeMainCommentButton1.setImageResource((R.drawable.ic_baseline_comment_like1));
                                            // The view is updated only after the write succeeds. A
                                            // failed write leaves the icon and count unchanged.
                                            commentsMainViewHolder.DisplayNumberOfLikesOfComnt1.setText(getCurrentCountLikes + " Likes");
                                            int countLike = (int) getCurrentCountLikes;
                                            XUpdateCommentsRef.child(CommentKey0).setValue(countLike);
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
        // Sets the icon and count from the database for this key on every bind.
        commentsMainViewHolder.setLikeButtonStatus(CommentKey0);
    }

    /**
     * Shows a localized "deleted" notice as a popup anchored at the tapped view, and dismisses it
     * 1500 ms later.
     */
    private void pupupDeletedNotif(View v) {
        PopupMenu popupComntMenu = new PopupMenu(context.getApplicationContext(), v, Gravity.START);
        popupComntMenu.getMenuInflater().inflate(R.menu.deleted_comment_annoucement, popupComntMenu.getMenu());
        String menuDeletedId = "_all_comment_pupup_deleted_announcement";
        int menuDeleted = context.getResources().getIdentifier(Lang+menuDeletedId, "string", context.getPackageName());
        String menuDeleteTxt = context.getResources().getString(menuDeleted);
        popupComntMenu.getMenu().findItem(R.id.deleted_announcement).setTitle(menuDeleteTxt);
        popupComntMenu.show();
        // Handler() uses the calling thread's looper. The callers here run in Firebase callbacks
        // on the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupComntMenu.dismiss();
            }
        }, 1500);
    }
    /**
     * Drops the row and then rebinds the rows from that position on. The bind handlers capture
     * their position and key, so rows that moved up need a fresh bind.
     */
    private void DeleteAndListMakeUp(int position) {
        CommentsList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, CommentsList.size());
    }

    /**
     * Reads the comment at position once. If its record no longer exists, the row is removed and a
     * toast is shown. The position is fixed at call time.
     */
    private void Update(final int position){
        XComntPostsMoreRef.child(CommentsList.get(position).getCommentkey()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()){
                    CommentsList.remove(position);
                    notifyItemRemoved(position);
                    Toast.makeText(context, "no longer available", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Writes comments plus all replies as commentsNumber, beside XCommentsMain. For example, 4
     * comments and reply nodes holding 2 and 3 replies give 4 + 2 + 3 = 9. With no reply nodes
     * only the comment count is written. With no comments 0 is written.
     */
    private void SavingCommentsNumbers() {
        // Three levels of reads: the comments are counted first, then the reply nodes are listed,
        // then each node is read on its own to count its replies.
        XComntPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    int commentNumberSnap = (int) snapshot.getChildrenCount();

                    // orderByKey only sets the order in which the nodes come back. The counts do
                    // not depend on it.
                    XReplyPostsMoreRef0.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot1) {
                            if (snapshot1.exists()) {
                                // Number of reply nodes. The total is written only when that many
                                // reads have reported.
                                int snapPHolder = (int) snapshot1.getChildrenCount();
                                // This run's own sums, so that runs close together do not mix.
                                final int[] processedRepliesCount = {0};
                                final int[] repliesCountSum = {0};
                                for (DataSnapshot snapshotFromPostMore1 : snapshot1.getChildren()) {
                                    String childKey1 = snapshotFromPostMore1.getKey();
                                    XReplyPostsMoreRef0.child(childKey1).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot2) {
                                            // A reply node that is gone by the time of its own
                                            // read is not counted as processed, so in that case
                                            // the total is never written.
                                            if (snapshot2.exists()) {
                                                processedRepliesCount[0]++;
                                                repliesCountSum[0] += (int) snapshot2.getChildrenCount();
                                                if (processedRepliesCount[0] == snapPHolder) {
                                                    // This local commentsNumber hides the field of the
                                                    // same name. Only the local value is written.
                                                    int commentsNumber = repliesCountSum[0] + commentNumberSnap;

                                                    XComntPostsMoreRef0.child(uid).child(PostKey).child("commentsNumber").setValue(commentsNumber);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });

                                }
                            } else {
                                XComntPostsMoreRef0.child(uid).child(PostKey).child("commentsNumber").setValue(commentNumberSnap);
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                } else {
                    XComntPostsMoreRef0.child(uid).child(PostKey).child("commentsNumber").setValue(0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per item in CommentsList.
        return CommentsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position,
        // and onCreateViewHolder runs for each position that has no holder of its type ready.
        return position;
    }


    /**
     * An inner class, so its methods read the adapter's context, Lang, currentUserID and database
     * references.
     */
    public class CommentsMainViewHolder extends RecyclerView.ViewHolder{
        public TextView username1, time1, comment1, date1, DisplayNumberOfLikesOfComnt1, ReplyOnComnt1, numberOfReplies1, numberOfRepliesTxtbefore, numberOfRepliesTxtafter, commentDeleteNotif;
        public CircleImageView profileimage1;
        public ImageButton LikeMainCommentButton1;
        /**
         * Like count from the last setLikeButtonStatus read.
         */
        public int countLikes1;
        public ProgressBar loadingBar1, mainComntLoadingBar;
        IUserRecycler mListener;
        // The uid, reply-count and loading-bar listeners of the last bind, with their places,
        // removed at the next bind.
        DatabaseReference uidRef, repliesRef;
        /**
         * The listener fields are null until the first bind, which the removal checks rely on.
         */
        ValueEventListener uidListener, repliesListener, updateListener;
        public LinearLayout commentHolder, commentDetailsLay;
        public RelativeLayout wholeComntLay;
        public ConstraintLayout viewAssociatedRepliesOnComnt1;
        public ImageView commentMenu;

        /**
         * Finds the row's views and fills its fixed labels with strings named Lang plus a suffix.
         * Each of these resources must exist for the current Lang, or getString throws.
         */
        public CommentsMainViewHolder(@NonNull View itemView, IUserRecycler listener) {
            super(itemView);
            mListener = listener;
            username1 = itemView.findViewById(R.id.comment_private_username);
            time1 = itemView.findViewById(R.id.comment_private_time);
            profileimage1 = itemView.findViewById(R.id.post_profile_image_pr);
            comment1 = itemView.findViewById(R.id.comment_private_text);
            // onBindViewHolder replaces this with CustomMovementMethod.
            comment1.setMovementMethod(LinkMovementMethod.getInstance());
            mainComntLoadingBar = itemView.findViewById(R.id.loading_circular_bar_private_comments);
            wholeComntLay = itemView.findViewById(R.id.whole_comment_layout_pr);
            LikeMainCommentButton1 = itemView.findViewById(R.id.like_private_comment0);
            DisplayNumberOfLikesOfComnt1 = itemView.findViewById(R.id.display_number_of_likes_of_Comnt0_pr);
            ReplyOnComnt1 = itemView.findViewById(R.id.first_reply_pr);
            viewAssociatedRepliesOnComnt1 = itemView.findViewById(R.id.linLay_view_replies_pr);
            numberOfReplies1 = itemView.findViewById(R.id.number_of_replies_pr);
            numberOfRepliesTxtbefore = itemView.findViewById(R.id.number_of_replies_txt_before_pr);
            numberOfRepliesTxtafter = itemView.findViewById(R.id.number_of_replies_txt_after_pr);
            commentMenu = itemView.findViewById(R.id.comment_menu_pr);
            commentHolder = itemView.findViewById(R.id.comment_holder_pr);
            commentDeleteNotif = itemView.findViewById(R.id.comment_delete_notif_pr);
            commentDetailsLay = itemView.findViewById(R.id.comment_details_lay_pr);

            String ReplyId = "_first_pr_reply";
            int replyTxt = context.getResources().getIdentifier(Lang+ReplyId, "string", context.getPackageName());
            String replyPost = context.getResources().getString(replyTxt);
            ReplyOnComnt1.setText(replyPost);

            String numberOfRepliesTxtBeforeId = "_number_of_pr_replies_txt_before";
            int numberOfRepliesTxtBefore = context.getResources().getIdentifier(Lang+numberOfRepliesTxtBeforeId, "string", context.getPackageName());
            String numberReplyBefore = context.getResources().getString(numberOfRepliesTxtBefore);
            numberOfRepliesTxtbefore.setText(numberReplyBefore);

            String numberOfRepliesTxtAfterId = "_number_of_pr_replies_txt_after";
            int numberOfRepliesTxtAfter = context.getResources().getIdentifier(Lang+numberOfRepliesTxtAfterId, "string", context.getPackageName());
            String numberReplyAfter = context.getResources().getString(numberOfRepliesTxtAfter);
            numberOfRepliesTxtafter.setText(numberReplyAfter);

            String commentDelNotiId = "_comment_pr_delete_notif";
            int delNoti = context.getResources().getIdentifier(Lang+commentDelNotiId, "string", context.getPackageName());
            String delNotifString = context.getResources().getString(delNoti);
            commentDeleteNotif.setText(delNotifString);
        }

        /**
         * Reads the likes once. A filled icon means the current user has liked the comment. In
         * both cases the count is shown and written to XUpdateComments. For example, likes from 3
         * users including the current one give the filled icon and "3 Likes".
         */
        public void setLikeButtonStatus(String CommentKey0) {

            XComntPostsMoreRef1.child(CommentKey0).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.hasChild(currentUserID)){
                        countLikes1 = (int) snapshot.getChildrenCount();
                        LikeMainCommentButton1.setImageResource(R.drawable.ic_baseline_comment_like1);
                        DisplayNumberOfLikesOfComnt1.setText(countLikes1 + " Likes");
                        XUpdateCommentsRef.child(CommentKey0).setValue(countLikes1);
                    }
                    else {
                        countLikes1 = (int) snapshot.getChildrenCount();
                        LikeMainCommentButton1.setImageResource(R.drawable.ic_baseline_comment_like2);
                        DisplayNumberOfLikesOfComnt1.setText(countLikes1 + " Likes");
                        XUpdateCommentsRef.child(CommentKey0).setValue(countLikes1);
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

        public void mainComntLoadingBarStatus(String commentKey0) {
            // Every row listens to the same XUpdateComments0 value for the current user, for the
            // comment of its last bind. A row shows its spinner only when that value equals its
            // own key. Writing a key there (on a reply or view-replies click) marks exactly one
            // row, and removing the value clears them all.
            if (updateListener != null) {
                // The old listener is removed from the same reference, so a rebound holder follows
                // only its new key.
                XUpdateCommentsRef0.removeEventListener(updateListener);
            }
            XUpdateCommentsRef0.addValueEventListener(updateListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()){
                        // The stored value is a comment key, compared as a string with this row's
                        // key.
                        String currentKey = snapshot.getValue().toString();
                        if (commentKey0.equals(currentKey)){
                            mainComntLoadingBar.setVisibility(View.VISIBLE);
                        } else {
                            mainComntLoadingBar.setVisibility(View.GONE);
                        }
                    } else {
                        mainComntLoadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }
}
