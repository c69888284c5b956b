/*
 * Shows the private replies under one comment of a post as RecyclerView rows, backed by Firebase
 * Realtime Database paths built from an owner uid, a post key and a comment key. Each bind fills a
 * row with the author, the user replied to, a relative time and the text cut short with a
 * localized "more" marker. It also wires a like toggle, a reply-to-reply button that passes the
 * target's details to the host through IUserRecycler2, and a delete menu shown only on the current
 * user's own replies. Each button reads the reply again before acting, and if it is gone a short
 * popup appears and the row is dropped from the list. A delete runs a chain of database removals
 * and then writes the post's total of comments plus replies to commentsNumber.
 */
package com.dralara.android;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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
 * Every database reference is fixed at construction to one uid, PostKey and CommentKey0, so an
 * instance only ever serves the replies of that single comment. Several fields below are shared by
 * all rows and are overwritten by whichever row was clicked last.
 */
public class PrivateReplyAdapter extends RecyclerView.Adapter<PrivateReplyAdapter.RepliesMainViewHolder> {

    /**
     * Used for every resource lookup by name, in the form Lang + suffix, and for the popups and
     * toasts.
     */
    Context context;
    private final String PostKey;
    /**
     * Host views outside the list: the box for answering a reply, its input field and the label
     * that shows the username being answered.
     */
    private final LinearLayout ReplyReply;
    private final EditText ReplyReplyInputText1;
    private final TextView ReplyReceiver2;
    /**
     * uid is the path segment that sits before PostKey in each reference below, and CommentKey0
     * selects the comment whose replies this adapter lists.
     */
    private final String uid;
    private final String CommentKey0;
    private Boolean isCheck = true;
    /**
     * Shared by all rows. A like click sets it to true just before its read, and the listener
     * clears it before writing, so the toggle runs only while the flag is still set.
     */
    private Boolean LikeChecker = false;
    /**
     * Taken once in the constructor. The constructor calls getUid directly on getCurrentUser(), so
     * the adapter must be created while a user is signed in.
     */
    private final String currentUserID;
    /**
     * Likes sit at XPostsMore_RepliesMain_LikesExtra/uid/PostKey/CommentKey0/<reply
     * key>/likes/<user id> = true. A user has liked a reply when their id is a child there.
     */
    private final DatabaseReference ComntRepliesRefLikesExtra;
    private final DatabaseReference ComntRepliesRef0;
    private final DatabaseReference ComntPostsMoreRef0;
    /**
     * The comments of the post. Its child count is the comment part of the total that
     * SavingCommentsNumbers writes.
     */
    private final DatabaseReference ComntPostsMoreRef;
    /**
     * Every reply group of the post, with one child per comment key and that comment's replies
     * under it.
     */
    private final DatabaseReference ReplyPostsMoreRef0;
    /**
     * The replies of this comment. Each row's reply key is a child here, and a missing child is
     * how the buttons detect that a reply was deleted.
     */
    private final DatabaseReference ReplyPostsMoreRef;
    /**
     * Notifications are keyed as NotificationComment/<recipient uid>/<reply key>.
     */
    private final DatabaseReference NotificationComntRef;
    /**
     * After a row is removed, XUpdateComments2/<current user> is set to CommentKey0 and removed
     * again once that write completes.
     */
    private final DatabaseReference UpdateCommentsRef2;
    List<RepliesPrivate> RepliesList;
    /**
     * Starts as the device language and becomes "en" in onCreateViewHolder when no usable string
     * resource exists under that name.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    /**
     * Details of the reply being answered. The reply button's read fills them, and they are handed
     * to the host through GoToUserDetails2.
     */
    private String secondaryCommentKey, commentToUsername0, commentToProfileImage0, commentToUID0, commentToReplyKey0;
    /**
     * The position last captured by a like, reply or menu click on any row. Every such click
     * overwrites it.
     */
    private int pos;
    // The one row whose reply is shown in full, or -1 when none is.
    private int expandedPos = -1;
    int commentsNumber;
    IUserRecycler2 mListener2;
    private FirebaseAuth mAuth;
    private DatabaseReference UsersRef;
    private final DatabaseReference RootRef;
    /**
     * key2 holds the commentToReplyKey of the reply chosen for deletion. The delete chain uses it
     * as a child key of ReplyPostsMoreRef.
     */
    private String key2, userRawComment;
    /**
     * The number of children under ReplyPostsMoreRef. It stays 0 until the first reply click
     * attaches the listener that keeps it current.
     */
    private long countReply;



    // Callback that passes the details of the reply being answered to the host
    public interface IUserRecycler2 {
        /**
         * A reply click calls this once with the fields it just read, and again from a lasting
         * listener each time the number of replies under the comment changes.
         */
        void GoToUserDetails2(String secondaryCommentKey, String commentToUsername, String commentToProfileImage, String commentToUID, String commentToReplyKey0, long countReply);
    }



    //Constructor
    public PrivateReplyAdapter(Context context, String uid, String PostKey, String CommentKey0, LinearLayout ReplyReply, EditText ReplyReplyInputText1, TextView ReplyReceiver2, IUserRecycler2 mListener2) {

        // The list starts empty, and addAll0 fills it page by page.
        this.mListener2 = mListener2;
        RepliesList = new ArrayList<>();
        this.context = context;
        this.PostKey = PostKey;
        this.uid = uid;
        this.CommentKey0 = CommentKey0;
        this.ReplyReply = ReplyReply;
        this.ReplyReplyInputText1 = ReplyReplyInputText1;
        this.ReplyReceiver2 = ReplyReceiver2;
        // getCurrentUser() would return null when nobody is signed in, and the chained getUid call
        // would then throw.
        currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RootRef = FirebaseDatabase.getInstance().getReference();
        // This path ends at CommentKey0, so only the likes of this comment's replies are reached.
        // Each reply key is appended per row.
        ComntRepliesRefLikesExtra = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain_LikesExtra").child(uid).child(PostKey).child(CommentKey0);
        ComntRepliesRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain");
        ComntPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");
        ComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain").child(uid).child(PostKey).child("XCommentsMain");
        ReplyPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(uid).child(PostKey).child("XRepliesMain");
        ReplyPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(uid).child(PostKey).child("XRepliesMain").child(CommentKey0);
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        UpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("XUpdateComments2");

    }



    //Appends a page of replies to the list
    public void addAll0(List<RepliesPrivate> RepliesListe) {
        // The start index is taken before appending. For example, with 10 rows and a page of 5,
        // the insert notice covers positions 10 to 14.
        int lastPosition = RepliesList.size();
        RepliesList.addAll(RepliesListe);
        notifyItemRangeInserted(lastPosition, RepliesListe.size());
    }



    //Helpers used while paging
    public void removeLastItem() {
        // Sends no change notification to the RecyclerView. On an empty list the index is -1 and
        // remove throws.
        RepliesList.remove(RepliesList.size() - 1);
    }


    public String getLastItemId() {
        // Returns the reply key of the last row, and throws when the list is empty.
        return RepliesList.get(RepliesList.size() - 1).getCommentkey();
    }



    // To initialize XML view and the constructor RepliesMainViewHolder class below
    @NonNull
    @Override
    public RepliesMainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //fall back to English when the device's language has no strings
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_replies_private_layout, parent, false);
        // getIdentifier returns 0 when no string resource named after the language exists. The
        // second test catches a resource that exists but is empty. Either case switches to "en",
        // and once switched Lang stays "en".
        if(context.getResources().getIdentifier(Lang, "string", context.getPackageName()) == 0 || TextUtils.isEmpty(context.getResources().getString(context.getResources().getIdentifier(Lang,
                "string", context.getPackageName())))){
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();

        // The view holder constructor looks up its localized labels with Lang, so the fallback
        // check has to run before this line.
        return new PrivateReplyAdapter.RepliesMainViewHolder(view, mListener2);

    }



    //Binds a reply and sets up its listeners
    @Override
    public void onBindViewHolder(@NonNull final RepliesMainViewHolder repliesMainViewHolder, final int position) {

        // A non-null value marks a reply flagged as selected in the database. The block below
        // clears that flag.
        String selectedKey = RepliesList.get(position).getSelected();
        // The database key of this row's reply. The listeners below capture it, so every one of
        // them acts on this reply even if the row later moves.
        String CommentKey = RepliesList.get(position).getCommentkey();

        //username - day hour pattern //text          //profile_image
        repliesMainViewHolder.username2.setText(RepliesList.get(position).getUsrname());// username
        repliesMainViewHolder.commentToUsername2.setText(RepliesList.get(position).getCommentToUsername());

        // When TimeAgo throws, only the stack trace is printed and time2 keeps whatever text it
        // already had.
        String commentPostTime = null;
        try {
            commentPostTime = TimeAgo.getTimeAgo(RepliesList.get(position).getMilliseconds(), context, Lang);
            repliesMainViewHolder.time2.setText(commentPostTime);// date hour
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The placeholder is shown while Picasso loads the image, and it stays when the URL gives
        // no image.
        Picasso.get().load(RepliesList.get(position).getProfileimage()).placeholder(R.drawable.ic_baseline_profile).into(repliesMainViewHolder.profileimage2);
        Picasso.get().load(RepliesList.get(position).getCommentToProfileImage()).placeholder(R.drawable.ic_baseline_profile).into(repliesMainViewHolder.commentToProfileImage2);



        // For a selected reply the loading bar is shown. One second later every child under
        // ReplyPostsMoreRef is read once. orderByChild only sorts and does not filter, so the
        // selected field is removed from each reply in the comment.
        if (selectedKey != null) {
            repliesMainViewHolder.mainReplyLoadingBar.setVisibility(View.VISIBLE);

            // The Timer delays the one-time query by 1000 ms. A new Timer is created for each bind
            // that has a selected value.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {

                    ReplyPostsMoreRef.orderByChild("selected").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for(DataSnapshot dataSnapshot: snapshot.getChildren()){
                                String key = dataSnapshot.getKey();
                                ReplyPostsMoreRef.child(key).child("selected")
                                        .removeValue()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Each removal hides the bar when it completes, so
                                                // with several replies the first completion already
                                                // hides it.
                                                repliesMainViewHolder.mainReplyLoadingBar.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            },1000);

        }






        String commentCharac = RepliesList.get(position).getCommentMain();
        // Both labels are looked up by name. getString throws Resources.NotFoundException when
        // getIdentifier returns 0 for Lang + "_more_txt" or Lang + "_less_txt".
        String more_txt = context.getResources().getString(context.getResources().getIdentifier(Lang + "_more_txt",
                "string", context.getPackageName()));
        String less_txt = context.getResources().getString(context.getResources().getIdentifier(Lang + "_less_txt",
                "string", context.getPackageName()));
        if (commentCharac != null) {
            // The length check comes first, so the line test below never applies to a long text. A
            // 450-character reply shows characters 0 to 399, HTML-escaped with newlines turned
            // into <br/>, followed by a bold green "  more  ".
            if (commentCharac.length() > 400) {
                String first400 = commentCharac.substring(0, 400);
                Spanned text1 = Html.fromHtml(TextUtils.htmlEncode(first400).replace("\n", "<br/>")
                        + "<font color=\"#2E7D32\"><b>" + "  " + more_txt + "  "
                        + "</b></font>");
                repliesMainViewHolder.comment2.setText(text1);
            } else if (commentCharac.contains("\n")) {

                // String.split drops trailing empty strings, so blank lines at the end are not
                // counted. Only texts of 400 characters or fewer get here.
                String[] pattern = commentCharac.split("\n");

                //limiting the lines before the see more or all text
                if (pattern.length > 7) {
                    // The cut is 11 characters, not 11 lines. For "a\nb\nc\nd\ne\nf\ng\nh" (8
                    // pieces, 15 characters), the row shows "a" to "f" on six lines and then the
                    // more marker.
                    String first11Lines = commentCharac.substring(0, Math.min(11, commentCharac.length()));
                    Spanned text2 = Html.fromHtml(TextUtils.htmlEncode(first11Lines).replace("\n", "<br/>")
                            + "<font color=\"#2E7D32\"><b>" + "  " + more_txt + "  "
                            + "</b></font>");
                    repliesMainViewHolder.comment2.setText(text2);
                } else {
                    // Texts of at most 7 lines are shown whole, with no marker.
                    repliesMainViewHolder.comment2.setText(commentCharac);
                }

                //One other case : user may be write entire post in oe massive line
            } else {
                // Single-line texts of 400 characters or fewer are shown as they are.
                repliesMainViewHolder.comment2.setText(commentCharac);
            }
        }

        // A tap switches the row between the cut text and the full text with a "less" marker. It
        // applies the same length and line rules as the bind.
        repliesMainViewHolder.comment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The movement method is set again on each tap, the same one that is set at bind
                // time.
                repliesMainViewHolder.comment2.setMovementMethod(new CustomMovementMethod());
                // The current adapter position is read instead of the bind-time one, since
                // removals above may have shifted this row.
                int position = repliesMainViewHolder.getAbsoluteAdapterPosition();

                // The text is read from the list at the current position, so the tap follows the
                // row's present data.
                String currentComment = RepliesList.get(position).getCommentMain();
                if (currentComment != null) {
                    if (currentComment.length() > 400) {
                        String first400 = currentComment.substring(0, 400);
                        int position0 = repliesMainViewHolder.getAbsoluteAdapterPosition();
                        Spanned text1 = Html.fromHtml(TextUtils.htmlEncode(first400).replace("\n", "<br/>")
                                + "<font color=\"#2E7D32\"><b>" + "  " + more_txt + "  "
                                + "</b></font>");
                        // expandedPos holds the one position whose full text is shown. Clicking
                        // another row expands that row, and clicking the same row again collapses
                        // it and resets expandedPos to -1.
                        if (position0 != expandedPos) {
                            expandedPos = position0;
                            repliesMainViewHolder.comment2.setText(Html.fromHtml(TextUtils.htmlEncode(currentComment).replace("\n", "<br/>")
                                    + "<font color=\"#2E7D32\"><b>" + "  " + less_txt + "  "
                                    + "</b></font>"));
                        } else {
                            expandedPos = -1;
                            repliesMainViewHolder.comment2.setText(text1);
                        }
                    } else if (currentComment.contains("\n")) {
                        // Many-line texts use the same toggle as long texts, with the 11-character
                        // cut as the collapsed form.
                        int position00 = repliesMainViewHolder.getAbsoluteAdapterPosition();
                        String[] pattern = currentComment.split("\n");
                        if (pattern.length > 7) {
                            String first11Lines = currentComment.substring(0, Math.min(11, currentComment.length()));
                            Spanned text2 = Html.fromHtml(TextUtils.htmlEncode(first11Lines).replace("\n", "<br/>")
                                    + "<font color=\"#2E7D32\"><b>" + "  " + more_txt + "  "
                                    + "</b></font>");
                            if (position00 != expandedPos) {
                                expandedPos = position00;
                                repliesMainViewHolder.comment2.setText(Html.fromHtml(TextUtils.htmlEncode(currentComment).replace("\n", "<br/>")
                                        + "<font color=\"#2E7D32\"><b>" + "  " + less_txt + "  "
                                        + "</b></font>"));
                            } else {
                                expandedPos = -1;
                                repliesMainViewHolder.comment2.setText(text2);
                            }
                        } else {
                            // Short or plain texts have nothing to expand. expandedPos is cleared
                            // and commentCharac, captured at bind time, is shown.
                            expandedPos = -1;
                            repliesMainViewHolder.comment2.setText(commentCharac);
                        }
                    } else {
                        expandedPos = -1;
                        repliesMainViewHolder.comment2.setText(commentCharac);
                    }
                }
            }
        });

        // This replaces the LinkMovementMethod that the view holder constructor set on comment2.
        repliesMainViewHolder.comment2.setMovementMethod(new CustomMovementMethod());

        // Like Button checking whether there is a like or no
        repliesMainViewHolder.LikeMainReplyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // pos is the shared field, and it is read again when the reply turns out to be
                // missing after the asynchronous read.
                pos = repliesMainViewHolder.getAbsoluteAdapterPosition();

                // The reply is read once to confirm it still exists before any like is written.
                ReplyPostsMoreRef.child(CommentKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()) {

                            LetsLiking();

                        } else {

                            // A reply that no longer exists gets the short popup and loses its
                            // row, without any like write.
                            pupupDeletedNotif(v);
                            DeleteAndListMakeUp(pos);

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }

            // Reads the likes once. The current user's child decides whether this tap removes or
            // adds the like.
            private void LetsLiking() {
                LikeChecker = true;
                // The likes are read once for this click. LikeChecker is true only for that
                // delivery, so one click toggles the like once.
                ComntRepliesRefLikesExtra.child(CommentKey).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (LikeChecker.equals(true)) {
                            // Unlike path. The count shown is the snapshot's count taken before
                            // the write, minus one. For example, 3 likes including the user's show
                            // "2 Likes".
                            if (dataSnapshot.hasChild(currentUserID)) {
                                LikeChecker = false;
                                ComntRepliesRefLikesExtra.child(CommentKey).child("likes").child(currentUserID).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // The icon and the count change only after a successful
                                        // write, so a failed write leaves the row as it was.
                                        if (task.isSuccessful()) {
                                            int countLikes = (int) dataSnapshot.getChildrenCount();
                                            countLikes = countLikes - 1;
                                            repliesMainViewHolder.LikeMainReplyButton2.setImageResource(R.drawable.ic_baseline_comment_like2);
                                            repliesMainViewHolder.DisplayNumberOfLikesOfReply2.setText(countLikes + " Likes");
                                        }
                                    }
                                });
                            } else {
                                // Like path. The snapshot count plus one is shown, so a reply with
                                // no likes shows "1 Likes".
                                LikeChecker = false;
                                ComntRepliesRefLikesExtra.child(CommentKey).child("likes").child(currentUserID).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            int countLikes = (int) dataSnapshot.getChildrenCount();
                                            countLikes = countLikes + 1;
                                            repliesMainViewHolder.LikeMainReplyButton2.setImageResource(R.drawable.ic_baseline_comment_like1);
                                            repliesMainViewHolder.DisplayNumberOfLikesOfReply2.setText(countLikes + " Likes");
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        });

        //Show the current like state and count
        repliesMainViewHolder.setLikeButtonStatus(CommentKey);

        // A lasting listener on the reply's author uid. On the current user's own reply it hides
        // the reply button and shows the delete menu, and on anyone else's it does the opposite.
        // It fires again whenever that uid changes.
        ReplyPostsMoreRef.child(CommentKey).child("uid").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    try {
                        // Any failure while reading the value, such as a null value, is caught and
                        // only printed, and the visibility is then left unchanged.
                        String lastKnownUID = snapshot.getValue().toString();
                        if (lastKnownUID.equals(currentUserID)) {
                            repliesMainViewHolder.ReplyOnComnt2.setVisibility(View.INVISIBLE);
                            repliesMainViewHolder.replyMenu.setVisibility(View.VISIBLE);
                        } else {
                            repliesMainViewHolder.ReplyOnComnt2.setVisibility(View.VISIBLE);
                            repliesMainViewHolder.replyMenu.setVisibility(View.INVISIBLE);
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


        //Button for reply to reply
        repliesMainViewHolder.ReplyOnComnt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pos = repliesMainViewHolder.getAbsoluteAdapterPosition();
                // Answering a reply clears the current user's notification for it.
                NotificationComntRef.child(currentUserID).child(CommentKey).removeValue();
                // A shared field. The lasting listener below sends whatever key was stored here
                // last.
                secondaryCommentKey = CommentKey;

                ReplyPostsMoreRef.child(secondaryCommentKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // When the reply exists, the answer box opens empty with the target's
                        // name. usrname, profileimage and uid must each be present, because
                        // getValue() returns null for a missing child and the toString call would
                        // then throw.
                        if (snapshot.exists()) {
                            ReplyReply.setVisibility(View.VISIBLE);
                            ReplyReplyInputText1.setText("");
                            commentToUsername0 = snapshot.child("usrname").getValue().toString();
                            commentToProfileImage0 = snapshot.child("profileimage").getValue().toString();
                            commentToUID0 = snapshot.child("uid").getValue().toString();
                            commentToReplyKey0 = secondaryCommentKey;
                            ReplyReceiver2.setText(commentToUsername0);
                            // countReply is passed as currently known, which is 0 before the
                            // listener below has delivered a value.
                            mListener2.GoToUserDetails2(secondaryCommentKey,
                                    commentToUsername0, commentToProfileImage0, commentToUID0, commentToReplyKey0, countReply);

                        } else {

                            // For a reply that is gone, the answer box is hidden, the popup is
                            // shown and the row is removed.
                            ReplyReply.setVisibility(View.GONE);
                            pupupDeletedNotif(v);
                            DeleteAndListMakeUp(pos);

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

                // A lasting listener on all replies of this comment. Each change sets countReply
                // and sends the stored details to the host again. Each reply click attaches one
                // more such listener.
                ReplyPostsMoreRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {

                            countReply = snapshot.getChildrenCount();

                            mListener2.GoToUserDetails2(secondaryCommentKey,
                                    commentToUsername0, commentToProfileImage0, commentToUID0, commentToReplyKey0, countReply);

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        });



        //*********To delete a comment or reply in a specific post
        repliesMainViewHolder.replyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu only reacts for the current user's own replies, because the uid
                // listener shows replyMenu only on those.
                pos = repliesMainViewHolder.getAbsoluteAdapterPosition();
                // The delete chain removes this row, whatever other taps set pos to meanwhile.
                final int menuPos = pos;

                ReplyPostsMoreRef.child(CommentKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()) {
                            // commentToReplyKey must exist on the reply, because the chain removes
                            // the child CommentKey under ReplyPostsMoreRef/key2.
                            key2 = snapshot.child("commentToReplyKey").getValue().toString();
                            LetsDeleting(v, menuPos);
                        } else {
                            //popup Menu that show this comment or reply is deleted
                            pupupDeletedNotif(v);
                            DeleteAndListMakeUp(menuPos);

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }

            private void LetsDeleting(View v, int menuPos) {
                // The popup is built with the application context and anchored to the tapped menu
                // icon.
                PopupMenu popupMenu = new PopupMenu(context.getApplicationContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.reply_menu_for_current_user_pr, popupMenu.getMenu());


                // The delete item's title is looked up by name with the current Lang.
                popupMenu.getMenu().findItem(R.id.delete_reply_pr)
                        .setTitle(context.getResources().getString(context.getResources().getIdentifier(Lang + "_comment_reply_menu_for_current_user_del_pr",
                                "string", context.getPackageName())));

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {


                        // Only the delete item is handled. Returning false lets any other item
                        // fall through to the default handling.
                        if (item.getItemId() != R.id.delete_reply_pr) {
                            return false;
                        }

                        // key2 is a field that the menu's read of this reply filled, and this
                        // listener keeps it current. The later step at key2 reads it.
                        ReplyPostsMoreRef.child(CommentKey).child("commentToReplyKey").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    key2 = dataSnapshot.getValue().toString();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                        // The removals are chained, each starting in the completion of the
                        // previous one: the reply itself, then its likes entry, then the copy at
                        // key2/CommentKey. None of the steps checks task.isSuccessful(), so a
                        // later step runs even when an earlier one failed.
                        ReplyPostsMoreRef.child(CommentKey).removeValue()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {


                                        ComntRepliesRefLikesExtra.child(CommentKey).removeValue()
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {


                                                        // The same reply key is removed again, this time
                                                        // nested under the key of the reply it answered.
                                                        ReplyPostsMoreRef.child(key2)
                                                                .child(CommentKey).removeValue()
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {


                                                                        // The notification for the replied-to user is
                                                                        // removed. That user's uid is read from the list at
                                                                        // the bind-time position.
                                                                        NotificationComntRef.child(RepliesList.get(position).getCommentToUID())
                                                                                .child(CommentKey).removeValue()
                                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task<Void> task) {

                                                                                        // Re-derives the marker
                                                                                        // XPostsMore_RepliesMain/uid/PostKey/<current user>.
                                                                                        // The marker is removed, and it is written back only
                                                                                        // if one of the post's reply groups still holds a
                                                                                        // reply by this user.
                                                                                        ComntRepliesRef0.child(uid).child(PostKey).child("XRepliesMain")
                                                                                                .orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                            @Override
                                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                ComntRepliesRef0.child(uid).child(PostKey).child(currentUserID).removeValue();
                                                                                                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                                                                                                    String key = dataSnapshot.getKey();
                                                                                                    // The user's id under the post is removed above.
                                                                                                    // Every child under XRepliesMain is read once for
                                                                                                    // replies by the current user, and a match writes
                                                                                                    // the id again.
                                                                                                    ComntRepliesRef0.child(uid).child(PostKey).child("XRepliesMain")
                                                                                                            .child(key)
                                                                                                            .orderByChild("uid")
                                                                                                            .equalTo(currentUserID)
                                                                                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                @Override
                                                                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                    if (snapshot.exists()) {
                                                                                                                        // Several matching groups each write the same value,
                                                                                                                        // so repeated writes leave the marker unchanged.
                                                                                                                        ComntRepliesRef0.child(uid).child(PostKey).child(currentUserID).setValue(currentUserID);
                                                                                                                    }
                                                                                                                }

                                                                                                                @Override
                                                                                                                public void onCancelled(@NonNull DatabaseError error) {

                                                                                                                }
                                                                                                            });
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                                                            }
                                                                                        });
                                                                                    }
                                                                                });

                                                                        // Clears this user's entry under XUpdateComments0
                                                                        // along with the deletion.
                                                                        FirebaseDatabase.getInstance().getReference().child("XUpdateComments0")
                                                                                .child(currentUserID).removeValue();


                                                                        // These steps run when the key2 removal completes,
                                                                        // without waiting for the notification step above.
                                                                        ReplyReply.setVisibility(View.GONE);

                                                                        // Recounts comments and replies now that this reply
                                                                        // is gone from ReplyPostsMoreRef.
                                                                        SavingCommentsNumbers();

                                                                        // The row is removed only after this write
                                                                        // completes, and the marker is cleared right after.
                                                                        // menuPos, captured when the menu was opened, picks
                                                                        // the row.
                                                                        UpdateCommentsRef2.child(currentUserID).setValue(CommentKey0)
                                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                                        DeleteAndListMakeUp(menuPos);
                                                                                        UpdateCommentsRef2.child(currentUserID).removeValue();
                                                                                    }
                                                                                });
                                                                    }
                                                                });

                                                    }
                                                });
                                    }
                                });

                        // Returning true consumes the click. The chain above finishes later, after
                        // the popup has closed.
                        return true;

                    }
                });

                popupMenu.show();

            }
        });
    }


    //Initialize popup menu deleted notif, dismissed automatically after a short delay
    private void pupupDeletedNotif(View v) {
        // The popup sits at Gravity.START of the given view, and its single item shows the
        // localized deleted-reply text.
        PopupMenu popupComntMenu = new PopupMenu(context.getApplicationContext(), v, Gravity.START);
        popupComntMenu.getMenuInflater().inflate(R.menu.deleted_comment_annoucement, popupComntMenu.getMenu());
        popupComntMenu.getMenu().findItem(R.id.deleted_announcement).setTitle(context.getResources().
                getString(context.getResources().getIdentifier(Lang + "_all_comment_pupup_deleted_announcement",
                        "string", context.getPackageName())));
        popupComntMenu.show();
        // Handler() binds to the calling thread's Looper, and the popup is dismissed 1500 ms after
        // it appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupComntMenu.dismiss();
            }
        }, 1500);
    }



    //Remove an item from the list and refresh the following positions
    private void DeleteAndListMakeUp(int pos) {


        // pos must be a valid index, since RecyclerView.NO_POSITION (-1) or a stale index makes
        // remove throw. For 5 rows and pos 2, the list shrinks to 4, and rows from 2 onward are
        // marked changed so that their bound positions get refreshed.
        RepliesList.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, RepliesList.size());
    }



    //Drop the item if its reply no longer exists
    private void Update(int pos) {

        // Reads the reply at pos once. Nothing happens while it still exists.
        ReplyPostsMoreRef.child(RepliesList.get(pos).getCommentkey())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (!snapshot.exists()) {
                            // As with a delete, the XUpdateComments2 marker is set before the row
                            // goes and is cleared after it has gone.
                            UpdateCommentsRef2.child(currentUserID).setValue(CommentKey0)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            RepliesList.remove(pos);
                                            // notifyDataSetChanged rebinds every row, unlike the
                                            // targeted notices in DeleteAndListMakeUp.
                                            notifyDataSetChanged();
                                            Toast.makeText(context, "no longer available",
                                                    Toast.LENGTH_SHORT).show();
                                            UpdateCommentsRef2.child(currentUserID).removeValue();

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }


    //*************    store the total number of comments and replies of the post
    private void SavingCommentsNumbers() {
        // Writes the post's commentsNumber as the number of comments plus all replies. When the
        // post has no comments the snapshot is absent and nothing is written.
        ComntPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    // This local count hides the commentsNumber field, which is not touched here.
                    int commentsNumber = (int) snapshot.getChildrenCount();

                    ReplyPostsMoreRef0.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {

                                // Each reply group is read separately, and the total is written
                                // once the number of groups read matches this count. For example,
                                // 4 comments with groups of 2 and 3 replies write 9. A group that
                                // reads as absent is not counted, so the total is then never
                                // written.
                                int replyParentsCount = (int) snapshot.getChildrenCount();
                                // This run's own sums, so that runs close together do not mix.
                                final int[] processedCount = {0};
                                final int[] replyTotal = {0};
                                for (DataSnapshot dataSnapshot: snapshot.getChildren()){
                                    // A local key2 that hides the field of the same name used by
                                    // the delete chain.
                                    String key2 = dataSnapshot.getKey();
                                    ReplyPostsMoreRef0.child(key2).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            if (dataSnapshot.exists()) {

                                                processedCount[0] += 1;

                                                int replyCount = (int) dataSnapshot.getChildrenCount();
                                                replyTotal[0] += replyCount;

                                                if(processedCount[0] == replyParentsCount){

                                                    int total = replyTotal[0] + commentsNumber;
                                                    ComntPostsMoreRef0.child(uid).child(PostKey)
                                                            .child("commentsNumber").setValue(total);
                                                }
                                            }
                                        }
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });

                                }
                            }else{
                                // Without any reply groups the total is just the comment count.
                                ComntPostsMoreRef0.child(uid).child(PostKey).child("commentsNumber").setValue(commentsNumber);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }



    //*********Size of the list
    @Override
    public int getItemCount() {
        // Also the size that DeleteAndListMakeUp passes to notifyItemRangeChanged.
        return RepliesList.size();
    }



    //*********MainViewholder class to initalize viesw components
    public class RepliesMainViewHolder extends RecyclerView.ViewHolder {

        public TextView username2;
        public TextView time2;
        public CircleImageView profileimage2;
        public CircleImageView commentToProfileImage2;
        public TextView commentToUsername2;
        public TextView comment2;
        public TextView date2;
        public ImageView replyMenu;
        public DatabaseReference UsersRef;
        public DatabaseReference ComntPostsMoreRef;
        public DatabaseReference PostsMoreRef;
        public DatabaseReference PostsRef;
        public ProgressBar loadingBar2;
        public ProgressBar mainReplyLoadingBar;
        public ImageButton LikeMainReplyButton2;
        /**
         * The like count from the last read made by setLikeButtonStatus.
         */
        public int countLikes2;
        public TextView DisplayNumberOfLikesOfReply2;
        public TextView ReplyOnComnt2, replyDeleteNotif;
        public LinearLayout viewAssociatedRepliesOnComnt2;
        public TextView numberOfReplies2;
        IUserRecycler2 mListener2;
        public TextView toReplyReplyBefore, toReplyReplyAfter;
        public LinearLayout replyDetailsLay;



        /**
         * Must run after Lang is settled, because the four labels below are looked up by name with
         * the outer adapter's Lang.
         */
        public RepliesMainViewHolder(@NonNull View itemView, IUserRecycler2 iUserRecycler) {
            super(itemView);

            mListener2 = iUserRecycler;
            username2 = itemView.findViewById(R.id.child_comment_username_pr);
            time2 = itemView.findViewById(R.id.child_comment_time_pr);
            profileimage2 = itemView.findViewById(R.id.child_comment_profile_image_pr);
            commentToProfileImage2 = itemView.findViewById(R.id.parent_comment_profile_image_pr);
            commentToUsername2 = itemView.findViewById(R.id.parent_comment_username_pr);
            comment2 = itemView.findViewById(R.id.child_comment_text_pr);
            comment2.setMovementMethod(LinkMovementMethod.getInstance()); // To allow hyperlinks in text view
            replyMenu = itemView.findViewById(R.id.reply_menu_pr);
            // The bar that the selected-flag cleanup in onBindViewHolder shows and then hides.
            mainReplyLoadingBar = itemView.findViewById(R.id.loading_circular_bar_private_replies);
            LikeMainReplyButton2 = itemView.findViewById(R.id.like_child_comment_pr);
            DisplayNumberOfLikesOfReply2 = itemView.findViewById(R.id.display_number_of_likes_of_child_comment_pr);
            ReplyOnComnt2 = itemView.findViewById(R.id.child_comment_reply_pr);
            viewAssociatedRepliesOnComnt2 = itemView.findViewById(R.id.linLay_view_replies2_pr);
            numberOfReplies2 = itemView.findViewById(R.id.number_of_replies2_pr);
            replyDeleteNotif = itemView.findViewById(R.id.reply_delete_notif_pr);
            replyDetailsLay = itemView.findViewById(R.id.reply_details_lay_pr);
            toReplyReplyBefore = itemView.findViewById(R.id.to_reply_reply_before_pr);
            toReplyReplyAfter = itemView.findViewById(R.id.to_reply_reply_after_pr);


            // Each lookup throws Resources.NotFoundException when Lang + suffix has no string
            // resource.
            ReplyOnComnt2.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_first_reply_reply_pr",
                    "string", context.getPackageName())));


            replyDeleteNotif.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_comment_reply_delete_notif_pr",
                    "string", context.getPackageName())));


            toReplyReplyBefore.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_to_reply_reply_before_pr",
                    "string", context.getPackageName())));


            toReplyReplyAfter.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_to_reply_reply_after_pr",
                    "string", context.getPackageName())));



        }

        //Load the like state and count of a reply
        public void setLikeButtonStatus(String CommentKey) {

            // One read per bind. A filled icon shows when the current user is among the likers,
            // otherwise the plain icon, and the count is the number of likers.
            ComntRepliesRefLikesExtra.child(CommentKey).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(currentUserID)) {
                        countLikes2 = (int) dataSnapshot.getChildrenCount();
                        LikeMainReplyButton2.setImageResource(R.drawable.ic_baseline_comment_like1);
                        DisplayNumberOfLikesOfReply2.setText(countLikes2 + " Likes");
                    } else {
                        countLikes2 = (int) dataSnapshot.getChildrenCount();
                        LikeMainReplyButton2.setImageResource(R.drawable.ic_baseline_comment_like2);
                        DisplayNumberOfLikesOfReply2.setText(countLikes2 + " Likes");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is only reused for the same position
        // and onCreateViewHolder runs for each new position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so every row's id shifts by one when a row above it is removed.
        return position;
    }
}
