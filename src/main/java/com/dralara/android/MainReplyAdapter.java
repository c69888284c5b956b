/*
 * Shows the replies under one comment of a post, stored in Firebase Realtime Database, and lets
 * the signed-in user like them, answer them or delete their own. Rows come from RepliesList, which
 * the host fills through addAll0. onBindViewHolder fills each row and attaches click handlers that
 * first re-read the reply and, if it is gone, show a short notice and drop the row. Answering
 * hands the target's details to the host through IUserRecycler2, while deleting runs a chain of
 * database removals, rebuilds a per-user marker and recounts the post's comments. Most labels come
 * from string resources whose names start with the language code in Lang, and all rows share
 * several fields written from click handlers and database callbacks.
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
import android.view.MenuInflater;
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
 * Each row is a RepliesMain entry at the same index in RepliesList. Click handlers read the
 * holder's current adapter position when tapped, but the reply key they use is captured at bind
 * time, so rows that shift must be rebound to keep those keys in step.
 */
public class MainReplyAdapter extends RecyclerView.Adapter<MainReplyAdapter.RepliesMainViewHolder> {

    /**
     * Used for every resource lookup by name, for the popup menus and for the toast.
     */
    Context context;
    /**
     * Backing list in display order. It grows through addAll0 and shrinks through removeLastItem
     * and DeleteAndListMakeUp.
     */
    List<RepliesMain> RepliesList;
    private int commentsNumber;
    /**
     * Latest number of reply nodes under this comment, set by the persistent listener that a reply
     * tap attaches. It stays 0 until that listener first fires, and it is passed to the host with
     * every GoToUserDetails2 call.
     */
    private long countReply;
    /**
     * Paths the code relies on: replies of this comment sit at
     * PostsMore_RepliesMain/PostKey/RepliesMain/CommentKey0/replyKey (ReplyPostsMoreRef), all
     * reply groups of the post sit one level up (ReplyPostsMoreRef0), and each reply's likes sit
     * at PostsMore_RepliesMain_LikesExtra/PostKey/CommentKey0/replyKey/likes/uid. Comments of the
     * post sit at PostsMore_CommentsMain/PostKey/CommentsMain (ComntPostsMoreRef).
     */
    private final DatabaseReference RootRef,ComntRepliesRefLikesExtra, ComntRepliesRef0,
            ComntPostsMoreRef0,ComntPostsMoreRef,ReplyPostsMoreRef0,ReplyPostsMoreRef,
            NotificationComntRef,UpdateCommentsRef2;
    private FirebaseAuth mAuth;
    /**
     * Fixed for the adapter's life. currentUserID is read once in the constructor, so a later
     * change of signed-in user is not picked up.
     */
    private final String PostKey,currentUserID,CommentKey0;
    /**
     * Reply input panel, its text field and its receiver label belong to the host screen. The
     * adapter shows, clears and hides them when a reply is answered or deleted.
     */
    private final LinearLayout ReplyReply;
    private final EditText ReplyReplyInputText1;
    private final TextView ReplyReceiver2;
    private Boolean isCheck = true;
    /**
     * Guards the like toggle. LetsLiking reads the likes once per click, and only that callback
     * may add or remove the mark.
     */
    private Boolean LikeChecker = false;
    /**
     * Device language code used as the prefix of resource names such as Lang + "_more_txt".
     * onCreateViewHolder may overwrite it with "en", and from then on every row uses the
     * en-prefixed resources.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    
    /**
     * Callback to the host with the reply being answered: its key, username, profile image, uid,
     * the key it answers and the current reply count. A single reply tap can call it more than
     * once, first after the single read and then each time the reply count listener fires.
     */
    public interface IUserRecycler2{
        void GoToUserDetails2(String ReplyKey0,String usrname0,String ProfileImage0,String UID,String CommentToReplyKey0,long CountReply0);
    }

    IUserRecycler2 mListener2;

    /**
     * A signed-in user is required: with none, FirebaseAuth.getCurrentUser returns null and the
     * getUid call throws. All references are built here from the given post and comment keys, so
     * one adapter serves exactly one comment's replies.
     */
    public MainReplyAdapter(Context context0, String PostKey0, String CommentKey0, LinearLayout ReplyReply0,
                            EditText ReplyReplyInputText0, TextView ReplyReceiver0, IUserRecycler2 listener) {

        this.mListener2 = listener;
        this.RepliesList = new ArrayList<>();
        context = context0;
        this.PostKey = PostKey0;
        this.CommentKey0 = CommentKey0;
        this.ReplyReply = ReplyReply0;
        this.ReplyReplyInputText1 = ReplyReplyInputText0;
        this.ReplyReceiver2 = ReplyReceiver0;
        this.currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        this.RootRef = FirebaseDatabase.getInstance().getReference();
        this.ComntRepliesRefLikesExtra = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain_LikesExtra").child(PostKey0).child(CommentKey0);
        this.ComntRepliesRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain");
        this.ComntPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        this.ComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain").child(PostKey0).child("CommentsMain");
        this.ReplyPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(PostKey0).child("RepliesMain");
        this.ReplyPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(PostKey0).child("RepliesMain").child(CommentKey0);
        this.NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        this.UpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("UpdateComments2");
    }

    /**
     * Appends a page and announces only the new range, so existing rows are not rebound. Example:
     * with 10 rows, adding 5 calls notifyItemRangeInserted(10, 5) and the new rows take positions
     * 10 to 14.
     */
    public void addAll0(List<RepliesMain> MainReply1) {
        int size = RepliesList.size();
        RepliesList.addAll(MainReply1);
        notifyItemRangeInserted(size,MainReply1.size());
    }

    /**
     * The list must not be empty, because size() - 1 would be -1 and remove would throw
     * IndexOutOfBoundsException. No change notification is sent here, so the caller has to refresh
     * the view.
     */
    public void removeLastItem() {
        RepliesList.remove(RepliesList.size()-1);
    }

    /**
     * Returns the key of the last row. On an empty list the index is -1 and get throws.
     */
    public String getLastItemId() {
        return RepliesList.get(RepliesList.size() - 1).getCommentkey();
    }

    /**
     * Position of the row last tapped for like, reply or menu, shared by all rows. Database
     * callbacks read it later, so they see whatever the most recent tap stored.
     */
    private int pos;
    // The one row whose reply is shown in full, or -1 when none is.
    private int expandedPos = -1;
    @NonNull
    @Override
    public RepliesMainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The layout is inflated without attaching to the parent, as RecyclerView requires,
        // because the recycler attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_replies_main_layout, parent, false);

        // Looks up a string resource whose name is the device language code. If it is missing or
        // resolves to an empty string, later lookups use the en-prefixed resources.
        int strId = context.getResources().getIdentifier(Lang, "string", context.getPackageName());
        // getIdentifier returns 0 when no resource has that name, and the code then treats the
        // language as empty rather than calling getString(0), which would throw.
        String lang = strId == 0 ? "" : context.getResources().getString(strId);
        if (TextUtils.isEmpty(lang)) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // The holder's constructor reads the Lang-prefixed labels, so the check just above must
        // run before it.
        return new RepliesMainViewHolder(view, mListener2);
    }

    /**
     * Key of the comment or reply that the reply being deleted answered. It is filled by the menu's
     * read of the reply and read when the copy under that key is removed.
     */
    private String key2;
    @Override
    public void onBindViewHolder(@NonNull RepliesMainViewHolder repliesMainViewHolder, int position) {

        // A non-null selected value marks a reply flagged for highlighting. For such rows the
        // loading bar is shown until the flags are cleared.
        String selected = RepliesList.get(position).getSelected();
        String CommentKey1 = RepliesList.get(position).getCommentkey();
        repliesMainViewHolder.username2.setText(RepliesList.get(position).getUsrname());
        repliesMainViewHolder.commentToUsername2.setText(RepliesList.get(position).getCommentToUsername());
        String Time = null;
        try {
            // TimeAgo may throw for the stored milliseconds. In that case the exception is printed
            // and time2 keeps whatever text it already had.
            Time = TimeAgo.getTimeAgo(RepliesList.get(position).getMilliseconds(),context,Lang);
            repliesMainViewHolder.time2.setText(Time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Picasso.get().load(RepliesList.get(position).getProfileimage())
                .placeholder(R.drawable.ic_baseline_profile)
                .into(repliesMainViewHolder.profileimage2);

        Picasso.get().load(RepliesList.get(position).getCommentToProfileImage())
                .placeholder(R.drawable.ic_baseline_profile)
                .into(repliesMainViewHolder.commentToProfileImage2);

        // The timer fires once after 1000 ms on its own background thread. The database read it
        // starts delivers its result through Firebase's listener, which runs on the main thread by
        // default, so the loading bar is changed there.
        if (selected != null) {
            repliesMainViewHolder.mainReplyLoadingBar.setVisibility(View.VISIBLE);
            // After a short delay, clear the "selected" flags of the replies
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The ordered query has no filter, so it returns every reply under this
                    // comment. The selected child is removed from each one, and removing a child
                    // that does not exist still completes. Each completion hides this row's
                    // loading bar.
                    ReplyPostsMoreRef.orderByChild("selected").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot snap : snapshot.getChildren()) {
                                String rd = snap.getKey();
                                ReplyPostsMoreRef.child(rd).child("selected").removeValue()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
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
            }, 1000);
        }

        // Shortening rules: text longer than 400 characters shows its first 400 characters plus a
        // green bold "more" label. Text of 400 or fewer characters with more than 7 lines shows at
        // most its first 11 characters plus the label. Anything else is shown as is.
        String A = RepliesList.get(position).getCommentMain();
        // getIdentifier returns 0 for a missing name and getString(0) then throws, so every
        // language prefix in use needs _more_txt and _less_txt resources.
        String more = context.getResources().getString(context.getResources().getIdentifier(Lang + "_more_txt", "string", context.getPackageName()));
        String less = context.getResources().getString(context.getResources().getIdentifier(Lang + "_less_txt", "string", context.getPackageName()));

        if (A != null) {
            if (A.length() > 400) {
                // htmlEncode escapes the user's text before Html.fromHtml runs, so only the added
                // font and br tags are read as markup. Newlines become br tags because HTML would
                // otherwise fold them into spaces.
                Spanned B = Html.fromHtml(TextUtils.htmlEncode(A.substring(0, 400)).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>" + "  " + more + "  " + "</b></font>");
                repliesMainViewHolder.comment2.setText(B);
            } else {
                if (A.contains("\n")) {
                    // split drops trailing empty strings. "a\nb\nc\nd\ne\nf\ng\nh" gives 8 pieces
                    // and takes the short form, while "a\n\n\n\n\n\n\n\n" gives just ["a"] and is
                    // shown in full.
                    String[] split = A.split("\n");
                    if (split.length > 7) {
                        // Example: a 60-character text of 8 short lines shows its first 11
                        // characters, line breaks included, followed by the "more" label.
                        Spanned B = Html.fromHtml(TextUtils.htmlEncode(A.substring(0, Math.min(11, A.length()))).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>" + "  " + more + "  " + "</b></font>");
                        repliesMainViewHolder.comment2.setText(B);
                    }else{
                        repliesMainViewHolder.comment2.setText(A);
                    }
                } else {
                    repliesMainViewHolder.comment2.setText(A);
                }
            }
        }

        // Tapping the text toggles between the full text with a "less" label and the shortened
        // form. The toggle applies only when the tapped row's position differs from expandedPos,
        // which marks the one expanded row. The position is read at click time because rows shift
        // after removals.
        repliesMainViewHolder.comment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the movement method on every tap so links and the tap itself keep
                // working after the text is swapped. The same method is also set once per bind
                // below.
                repliesMainViewHolder.comment2.setMovementMethod(new CustomMovementMethod());
                int pos = repliesMainViewHolder.getAbsoluteAdapterPosition();
                // The text is re-read from the list at the tapped position, because the holder may
                // now show a different row than the one it was bound with.
                String A1 = RepliesList.get(pos).getCommentMain();
                Spanned B;
                if (A1 != null) {
                    if (A1.length() > 400) {
                        int position = repliesMainViewHolder.getAbsoluteAdapterPosition();
                        // B is the collapsed form and is used only when this tap collapses the
                        // row. Example: the first tap on row 3 moves expandedPos from -1 to 3 and
                        // shows all 420 characters with "less". The next tap finds 3 equal to
                        // expandedPos, resets it to -1 and shows B again.
                        B = Html.fromHtml(TextUtils.htmlEncode(A1.substring(0, 400)).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>" + "  " + more + "  " + "</b></font>");
                        // First tap on this row expands it and records its position. A second tap
                        // collapses it and resets expandedPos to -1.
                        if (position != expandedPos) {
                            expandedPos = position;
                            repliesMainViewHolder.comment2.setText(Html.fromHtml(TextUtils.htmlEncode(A1).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>" + "  " + less + "  " + "</b></font>"));
                        } else {
                            expandedPos = -1;
                            repliesMainViewHolder.comment2.setText(B);
                        }
                    } else {
                        if (A1.contains("\n")) {
                            int position = repliesMainViewHolder.getAbsoluteAdapterPosition();
                            String[] split = A1.split("\n");
                            if (split.length > 7) {
                                // Same expand and collapse cycle as for long text, applied to
                                // texts of 400 or fewer characters with more than 7 lines. The
                                // collapsed form keeps at most 11 characters.
                                B = Html.fromHtml(TextUtils.htmlEncode(A1.substring(0, Math.min(11, A1.length()))).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>" + "  " + more + "  " + "</b></font>");
                                if (position != expandedPos) {
                                    expandedPos = position;
                                    repliesMainViewHolder.comment2.setText(Html.fromHtml(TextUtils.htmlEncode(A1).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>" + "  " + less + "  " + "</b></font>"));
                                } else {
                                    expandedPos = -1;
                                    repliesMainViewHolder.comment2.setText(B);
                                }
                            } else {
                                // Texts that are never shortened clear expandedPos and show the
                                // text captured when this row was bound.
                                expandedPos = -1;
                                repliesMainViewHolder.comment2.setText(A);
                            }
                        } else {
                            expandedPos = -1;
                            repliesMainViewHolder.comment2.setText(A);
                        }
                    }
                }
            }
        });

        // Overrides the LinkMovementMethod set in the holder's constructor, so taps reach
        // CustomMovementMethod from the first bind on.
        repliesMainViewHolder.comment2.setMovementMethod(new CustomMovementMethod());

        repliesMainViewHolder.LikeMainReplyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the shared pos field, so the callback below removes whatever row pos
                // holds when the read returns.
                pos = repliesMainViewHolder.getAbsoluteAdapterPosition();
                // The reply is re-read before liking. If another user deleted it meanwhile, the
                // like is skipped, a notice is shown and the row is dropped locally.
                ReplyPostsMoreRef.child(CommentKey1).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()) {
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
            // Toggles the current user's key under this reply's likes, based on a single read of
            // the likes taken before the write.
            private void LetsLiking() {
                LikeChecker = true;
                ComntRepliesRefLikesExtra.child(CommentKey1).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // The flag is cleared before the write starts, so this callback writes at
                        // most once per read.
                        if (LikeChecker.equals(true)) {
                            if (snapshot.hasChild(currentUserID)){
                                LikeChecker = false;
                                ComntRepliesRefLikesExtra.child(CommentKey1).child("likes").child(currentUserID).removeValue()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    // The count comes from the snapshot read before the
                                                    // write, so it is adjusted by hand. Example: 5 likes
                                                    // including the user's become 4 after removal, and 5
                                                    // likes without it become 6 after adding.
                                                    int countLikes = (int) snapshot.getChildrenCount() - 1;
                                                    repliesMainViewHolder.LikeMainReplyButton2.setImageResource(R.drawable.ic_baseline_comment_like2);
                                                    // Only a successful write changes the icon and
                                                    // count. On failure the row keeps its old state.
                                                    repliesMainViewHolder.DisplayNumberOfLikesOfReply2.setText((countLikes + " Likes"));
                                                }
                                            }
                                        });
                            }else{
                                LikeChecker = false;
                                ComntRepliesRefLikesExtra.child(CommentKey1).child("likes").child(currentUserID).setValue(true)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    int countLikes = (int) snapshot.getChildrenCount() + 1;
                                                    repliesMainViewHolder.LikeMainReplyButton2.setImageResource(R.drawable.ic_baseline_comment_like1);
                                                    repliesMainViewHolder.DisplayNumberOfLikesOfReply2.setText((countLikes + " Likes"));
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
        // Sets the icon and count once per bind from a single read. Later changes by other users
        // show only after the next bind or a tap.
        repliesMainViewHolder.setLikeButtonStatus(CommentKey1);

        // Persistent listener on the reply's uid: the owner sees the menu icon and others see the
        // reply label. If the reply is deleted the snapshot no longer exists and the views keep
        // their last state.
        ReplyPostsMoreRef.child(CommentKey1).child("uid").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    try {
                        // getValue is non-null here because the snapshot exists, so toString is
                        // safe to call. The try only guards against other exceptions.
                        String ConfirmeName = snapshot.getValue().toString();
                        if (ConfirmeName != null && ConfirmeName.equals(currentUserID)) {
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
            public void onCancelled(@NonNull  DatabaseError error) {
            }
        });

        repliesMainViewHolder.ReplyOnComnt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the shared pos field, which the not-found branch below uses to drop
                // the row.
                pos = repliesMainViewHolder.getAbsoluteAdapterPosition();
                // Clears the current user's notification entry for this reply as soon as it is
                // tapped, without waiting for the result.
                NotificationComntRef.child(currentUserID).child(CommentKey1).removeValue();
                // Shared with every row. The listeners below read it when they fire, so a later
                // tap on another row changes what they send.
                secondaryCommentKey = CommentKey1;
                ReplyPostsMoreRef.child(secondaryCommentKey)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull  DataSnapshot snapshot) {
                                if (snapshot.exists()){
                                    ReplyReply.setVisibility(View.VISIBLE);
                                    ReplyReplyInputText1.setText("");
                                    // usrname, profileimage and uid must all be present on the
                                    // reply node, because a missing child gives a null value and
                                    // toString then throws.
                                    commentToUsername0 = snapshot.child("usrname").getValue().toString();
                                    commentToProfileImage0 = snapshot.child("profileimage").getValue().toString();
                                    commentToUID0 = snapshot.child("uid").getValue().toString();
                                    commentToReplyKey0 = secondaryCommentKey;
                                    ReplyReceiver2.setText(commentToUsername0);
                                    // The host receives the details along with countReply as it
                                    // stands now, which may still be 0 or a value from an earlier
                                    // count.
                                    mListener2.GoToUserDetails2(secondaryCommentKey,commentToUsername0,commentToProfileImage0,commentToUID0,commentToReplyKey0,countReply);
                                }else{
                                    ReplyReply.setVisibility(View.GONE);
                                    pupupDeletedNotif(v);
                                    DeleteAndListMakeUp(pos);
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });

                // Persistent listener on every reply under this comment. It fires once with the
                // current data and again on each change, updating countReply and re-sending the
                // shared commentTo fields as they are at that moment. Each tap adds another such
                // listener.
                ReplyPostsMoreRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull  DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            countReply = snapshot.getChildrenCount();
                            mListener2.GoToUserDetails2(secondaryCommentKey,commentToUsername0, commentToProfileImage0, commentToUID0, commentToReplyKey0, countReply);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull  DatabaseError error) {
                    }
                });
            }
        });

        repliesMainViewHolder.replyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = repliesMainViewHolder.getAbsoluteAdapterPosition();
                // The delete chain removes this row, whatever other taps set pos to meanwhile.
                final int menuPos = pos;

                // The reply is re-read before opening the menu, to fill key2 and to catch a reply
                // already deleted. A reply without commentToReplyKey gives a null value and
                // toString throws.
                ReplyPostsMoreRef.child(CommentKey1).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()) {
                            key2 = snapshot.child("commentToReplyKey").getValue().toString();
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

            // Builds a one-item popup whose title comes from the Lang-prefixed resource. The
            // delete chain runs only when that item is chosen.
            private void LetsDeleting(View v1, int menuPos) {
                PopupMenu popupMenu = new PopupMenu(context.getApplicationContext(), v1);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.reply_menu_for_current_user, popupMenu.getMenu());
                MenuItem menuItem = popupMenu.getMenu().findItem(R.id.delete_reply);
                String Replymenu = context.getResources().getString(context.getResources().getIdentifier(Lang + "_comment_reply_menu_for_current_user_del", "string", context.getPackageName()));
                menuItem.setTitle(Replymenu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item1) {

                        // Any other item returns false, so it is passed on as unhandled.
                        if (item1.getItemId() != R.id.delete_reply) {
                            return false;
                        }

                                // Keeps key2, which the menu's read of this reply filled, on the
                                // key this reply answered. The removal of the copy under key2
                                // further down depends on it.
                                ReplyPostsMoreRef.child(CommentKey1).child("commentToReplyKey").addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            key2 = snapshot.getValue().toString();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                    }
                                });

                                // Delete chain, each step started in the previous step's
                                // completion listener whether or not that step succeeded: the
                                // reply node, then its likes, then its copy under key2, then the
                                // replied-to user's notification, then the marker rebuild. The row
                                // is dropped at the end, after the UpdateComments2 write
                                // completes.
                                ReplyPostsMoreRef.child(CommentKey1).removeValue()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task1) {
                                                ComntRepliesRefLikesExtra.child(CommentKey1).removeValue()
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task3) {

                                                                // Path is
                                                                // PostsMore_RepliesMain/PostKey/RepliesMain/CommentKey0/key2/CommentKey1,
                                                                // the entry for this reply under the key it
                                                                // answered. It relies on key2 still holding this
                                                                // reply's value when this step runs.
                                                                ReplyPostsMoreRef.child(key2).child(CommentKey1).removeValue()
                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task<Void> task5) {


                                                                                // The notification is stored under the replied-to
                                                                                // user's uid and keyed by this reply. It is read
                                                                                // from the list entry at the position this holder
                                                                                // was bound with.
                                                                                NotificationComntRef.child(RepliesList.get(position).getCommentToUID()).child(CommentKey1).removeValue()
                                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                            @Override
                                                                                            public void onComplete(@NonNull Task<Void> task9) {
                                                                                                // Rebuilds
                                                                                                // PostsMore_RepliesMain/PostKey/currentUserID. It is
                                                                                                // set to the user's uid while they still have a
                                                                                                // reply under any comment of the post, and removed
                                                                                                // once none is left: it is removed first, and any
                                                                                                // comment with one of their replies sets it again.
                                                                                                ComntRepliesRef0.child(PostKey).child("RepliesMain").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                    @Override
                                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                        ComntRepliesRef0.child(PostKey).child(currentUserID).removeValue();
                                                                                                        for (DataSnapshot snap : snapshot.getChildren()) {
                                                                                                            String comntReplyKey0 = snap.getKey();
                                                                                                            // Matches direct children of one comment's reply
                                                                                                            // group whose uid equals the current user. Any match
                                                                                                            // sets the marker back to the user's uid, so the
                                                                                                            // marker ends up set if at least one of the post's
                                                                                                            // comments still holds a reply of theirs.
                                                                                                            ComntRepliesRef0.child(PostKey).child("RepliesMain").child(comntReplyKey0).orderByChild("uid").equalTo(currentUserID).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                                @Override
                                                                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                                    if (snapshot.exists()) {
                                                                                                                        ComntRepliesRef0.child(PostKey).child(currentUserID).setValue(currentUserID);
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
                                                                                        // Started in parallel with the notification removal,
                                                                                        // not after it, and its result is not checked.
                                                                                        FirebaseDatabase.getInstance().getReference().child("UpdateComments0").child(currentUserID).removeValue();
                                                                                ReplyReply.setVisibility(View.GONE);
                                                                                // Recount starts before the database removals above
                                                                                // are confirmed, so it counts whatever the database
                                                                                // holds when its reads run.
                                                                                SavingCommentsNumbers();

                                                                                // UpdateComments2/currentUserID holds CommentKey0
                                                                                // only between this write and the removal in its
                                                                                // completion listener, which runs after the row is
                                                                                // dropped.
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

                        // Consumes the click so the menu closes and no other handler sees it.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

    }

    /**
     * Shows a one-item popup with the localized deleted notice, anchored at the tapped view. The
     * Handler is bound to the calling thread's Looper, which here is the main thread of the
     * Firebase callbacks, and dismisses the popup after 1500 ms.
     */
    private void pupupDeletedNotif(View v) {
        PopupMenu popupComntMenu = new PopupMenu(context.getApplicationContext(), v, Gravity.START);
        MenuInflater menuInflater = popupComntMenu.getMenuInflater();
        menuInflater.inflate(R.menu.deleted_comment_annoucement, popupComntMenu.getMenu());
        MenuItem menuItem = popupComntMenu.getMenu().findItem(R.id.deleted_announcement);
        int resValues = context.getResources().getIdentifier(Lang + "_all_comment_pupup_deleted_announcement", "string", context.getPackageName());
        String resId = context.getResources().getString(resValues);
        menuItem.setTitle(resId);

        popupComntMenu.show();
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupComntMenu.dismiss();
            }
        }, 1500);
    }

    /**
     * pos must be a valid index, since -1 or an index past the end makes remove throw. The range
     * change after the removal makes the rows from pos onward rebind, so their bind-time reply
     * keys match their new positions.
     */
    private void DeleteAndListMakeUp(int pos) {
        RepliesList.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, (RepliesList.size()));
    }

    private void Update(int pos) {

        ReplyPostsMoreRef.child(RepliesList.get(pos).getCommentkey()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (!snapshot.exists()) {
                    UpdateCommentsRef2.child(currentUserID).setValue(CommentKey0)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task1) {
                                    RepliesList.remove(pos);
                                    notifyDataSetChanged();
                                    Toast.makeText(context, "no longer available", Toast.LENGTH_SHORT).show();
                                    UpdateCommentsRef2.child(currentUserID).removeValue();}
                            });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

    }

    // Stores the post's total of comments plus all their replies
    private void SavingCommentsNumbers() {

        // Total = comments of the post plus the replies in every reply group. Example: 3 comments
        // and groups of 2 and 4 replies store 3 + 6 = 9. If the post has no comments node nothing
        // is written, and with no reply groups the comment count alone is stored.
        ComntPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull  DataSnapshot snapshot) {
                if (snapshot.exists()){
                    // This local shadows the commentsNumber field, so the field is neither read
                    // nor changed here.
                    int commentsNumber = (int) snapshot.getChildrenCount();
                    ReplyPostsMoreRef0.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                // Number of reply groups to wait for. The total is written only
                                // when the last group's read arrives.
                                int children = (int) snapshot.getChildrenCount();
                                // This run's own counters: i counts reply groups read so far and n
                                // sums their replies, so that runs close together do not mix.
                                final int[] i = {0};
                                final int[] n = {0};
                                for (DataSnapshot snap : snapshot.getChildren()) {
                                    // This local shadows the key2 field, so the recount does not
                                    // disturb the key the delete chain uses.
                                    String key2 = snap.getKey();
                                    ReplyPostsMoreRef0.child(key2).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if (snapshot.exists()) {
                                                i[0]++;
                                                n[0] = n[0] + (int) snapshot.getChildrenCount();
                                                // Reads can finish in any order, and the check makes
                                                // only the read completing the count write. Example:
                                                // with 2 groups, the first read sets i to 1, and the
                                                // second sets it to 2 and writes.
                                                if (i[0] == children) {
                                                    int commentNumbers = n[0] + commentsNumber;
                                                    ComntPostsMoreRef0.child(PostKey).child("commentsNumber").setValue(commentNumbers);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                        }
                                    });
                                }
                            }else{
                                ComntPostsMoreRef0.child(PostKey).child("commentsNumber").setValue(commentsNumber);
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

    @Override
    public int getItemCount() {
        return RepliesList.size();
    }

    /**
     * Returns the position as the view type, so each position gets its own type and a holder is
     * only ever reused for the same position. onCreateViewHolder therefore runs once per new
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The id equals the position, so a row's id changes when rows shift after a removal.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inner class, so it reaches the adapter's context, Lang and references directly. Its
     * constructor runs from onCreateViewHolder after Lang has been settled.
     */
    public class RepliesMainViewHolder extends RecyclerView.ViewHolder {

        public TextView username2, time2, date2, comment2, ReplyOnComnt2;
        public TextView commentToUsername2,numberOfReplies2,replyDeleteNotif,toReplyReplyBefore,toReplyReplyAfter;
        public TextView DisplayNumberOfLikesOfReply2;
        public LinearLayout viewAssociatedRepliesOnComnt2,replyDetailsLay;
        public DatabaseReference UsersRef,ComntPostsMoreRef,PostsMoreRef,PostsRef;
        public ProgressBar loadingBar2;
        public ProgressBar mainReplyLoadingBar;
        IUserRecycler2 mListener2;
        public int countLikes2;
        public CircleImageView profileimage2,commentToProfileImage2;
        public ImageButton LikeMainReplyButton2;
        public ImageView replyMenu;

        public RepliesMainViewHolder(@NonNull View itemView, IUserRecycler2 listener) {
            super(itemView);
            this.mListener2 = listener;
            username2 = itemView.findViewById(R.id.child_comment_username);
            time2 = itemView.findViewById(R.id.child_comment_time);
            profileimage2 = itemView.findViewById(R.id.child_comment_profile_image);
            commentToProfileImage2 = itemView.findViewById(R.id.parent_comment_profile_image);
            commentToUsername2 = itemView.findViewById(R.id.parent_comment_username);
            comment2 = itemView.findViewById(R.id.child_comment_text);
            // Replaced by CustomMovementMethod on each bind.
            comment2.setMovementMethod(LinkMovementMethod.getInstance());
            replyMenu = itemView.findViewById(R.id.reply_menu);
            mainReplyLoadingBar = itemView.findViewById(R.id.loading_circular_bar_main_replies);
            LikeMainReplyButton2 = itemView.findViewById(R.id.like_child_comment);
            DisplayNumberOfLikesOfReply2 = itemView.findViewById(R.id.display_number_of_likes_of_child_comment);
            ReplyOnComnt2 = itemView.findViewById(R.id.child_comment_reply);
            viewAssociatedRepliesOnComnt2 = itemView.findViewById(R.id.linLay_view_replies2);
            numberOfReplies2 = itemView.findViewById(R.id.number_of_replies2);
            replyDeleteNotif = itemView.findViewById(R.id.reply_delete_notif);
            replyDetailsLay =itemView.findViewById(R.id.reply_details_lay);
            toReplyReplyBefore = itemView.findViewById(R.id.to_reply_reply_before);
            toReplyReplyAfter = itemView.findViewById(R.id.to_reply_reply_after);

            // Each label needs a resource named with the Lang prefix, because a missing name gives
            // id 0 and getString throws.
            ReplyOnComnt2.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_first_reply_reply", "string", context.getPackageName())));
            replyDeleteNotif.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_comment_reply_delete_notif", "string", context.getPackageName())));
            toReplyReplyBefore.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_to_reply_reply_before", "string", context.getPackageName())));
            toReplyReplyAfter.setText(context.getResources().getString(context.getResources().getIdentifier(Lang + "_to_reply_reply_after", "string", context.getPackageName())));
        }

        /**
         * One-time read of this reply's likes. Example: likes {a, b, current user} show the filled
         * like1 icon and "3 Likes", while likes {a, b} show like2 and "2 Likes". An absent likes
         * node has no children and shows "0 Likes".
         */
        public void setLikeButtonStatus(String CommentKey1) {
            ComntRepliesRefLikesExtra.child(CommentKey1).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.hasChild(currentUserID)) {
                        countLikes2 = (int) snapshot.getChildrenCount();
                        LikeMainReplyButton2.setImageResource(R.drawable.ic_baseline_comment_like1);
                        DisplayNumberOfLikesOfReply2.setText((countLikes2 + " Likes"));
                    } else {
                        countLikes2 = (int) snapshot.getChildrenCount();
                        LikeMainReplyButton2.setImageResource(R.drawable.ic_baseline_comment_like2);
                        DisplayNumberOfLikesOfReply2.setText((countLikes2 + " Likes"));
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
    }

    /**
     * Set by a reply tap and read by that tap's callbacks. All rows share them, so the latest
     * tap's values win.
     */
    private String secondaryCommentKey;
    private String commentToUsername0;
    private String commentToProfileImage0;
    private String commentToUID0;
    private String commentToReplyKey0;

}
