/*
 * Shows the top-level comments of one post, read from Firebase Realtime Database, as RecyclerView
 * rows, and handles replying, liking, deleting and expanding long text on each row. Pages of
 * comments arrive through addAll. onBindViewHolder fills the row and attaches click handlers and
 * database listeners, and the holder drops its earlier listeners when it is bound again. Some
 * fields are shared by every row: pos, primaryCommentKey, countReply, CommentKey0Old, expandedPos
 * and LikeChecker. Choosing to reply writes the comment key to the current user's UpdateComments0
 * node, which every holder watches to show its loading bar, and the chosen comment's details go to
 * IUserRecycler. Deleting removes the comment from several nodes, one step after another, then
 * drops the row and recounts the post's comments.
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
 * Backed by CommentsList, whose index is the adapter position of each row. Rows are inflated from
 * all_comments_main_layout. The post bar and reply bar of the host screen are passed in, and the
 * adapter switches between them, so row clicks change views outside the list.
 */
public class MainCommentAdapter extends RecyclerView.Adapter<MainCommentAdapter.CommentsMainViewHolder> 
{
    private FirebaseAuth mAuth;
    /**
     * Reply count of the comment picked for a reply. A reply click sets it to 0, and the reply
     * listener then sets it from the number of children under that comment's replies node. It is
     * handed to GoToUserDetails.
     */
    private long countReply;
    /**
     * The commentTo fields describe the comment being replied to and are filled from its database
     * record when Reply is clicked. CommentKey0Old holds the key of the row whose replies counter
     * was last turned black, and is null when none is.
     */
    private String commentToReplyKey, commentToUsername, commentToUID, commentToProfileImage, primaryCommentKey, CommentKey0Old, commentToUID0;
    private int commentsNumber;
    /**
     * Adapter position saved by the last reply, delete-menu or like click on any row. The reply
     * and like paths read it again inside their database callbacks, so a click on another row in
     * between changes the value they use.
     */
    private int pos;
    // The one row whose comment is shown in full, or -1 when none is.
    private int expandedPos = -1;
    /**
     * Set to true by a like click and cleared inside the read callback before the write. Only a
     * callback that finds it true adds or removes a like.
     */
    private Boolean LikeChecker = false;
    Context context;
    /**
     * Rows in display order. Positions given to notify calls and read by handlers index into this
     * list.
     */
    List<CommentsMain> CommentsList;//list of comments
    /**
     * currentUserID is read once in the constructor and used as the child key of every per-user
     * node. PostKey picks the post whose comments and replies are shown.
     */
    private final String currentUserID, PostKey;
    /**
     * Every path is fixed at construction from PostKey and currentUserID, so one adapter serves a
     * single post for a single signed-in user.
     */
    private final DatabaseReference RootRef, UpdateCommentsRef0,ComntPostsMoreRef, ComntPostsMoreRef1, UpdateCommentsRef, ComntRepliesRef, UpdateCommentsRef2, ComntRepliesRefLikesExtra,
                                            NotificationComntRef, ComntPostsMoreRef0, ReplyPostsMoreRef0;
    /**
     * Host screen bars. The adapter keeps only one of them visible: ComntPost for a new comment,
     * ComntReply for a reply.
     */
    private final LinearLayout ComntPost, ComntReply;
    private final EditText CommentReplyInputText1;
    private final TextView ReplyReceiver;
    private final ImageView ReplyCancel;
    private ImageButton CommentPostButton, CommentReplyButton;

    private final Boolean isItemSelected = false;
    /**
     * Device language code, used as the prefix of string resource names such as Lang +
     * "_more_txt". onCreateViewHolder may change it to "en", and every later lookup uses the new
     * value.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    // callback for passing the selected comment's details
    interface IUserRecycler
    {
        /**
         * In every call shown, primarykey and parentKeyID both get the key of the comment being
         * replied to. countReply is 0 on the first call and the live reply count on later calls.
         */
        void GoToUserDetails(String primarykey, String username, String profileimage, String UID, String parentKeyID, long countReply);
    }

    IUserRecycler mListener;  // an instance of type iuser


    /**
     * Keeps the host views and listener, then builds the database paths. The list starts empty and
     * fills through addAll.
     */
    public MainCommentAdapter(Context context, String PostKey, LinearLayout ComntPost, LinearLayout ComntReply, EditText CommentReplyInputText, TextView ReplyReceiver, ImageView ReplyCancel, ImageButton CommentPostButton,  ImageButton CommentReplyButton, IUserRecycler listener)
    {
        mListener = listener;
        this.CommentsList = new ArrayList<>();
        this.context = context;
        this.PostKey = PostKey;
        this.ComntPost = ComntPost;
        this.ComntReply = ComntReply;
        this.CommentReplyInputText1 = CommentReplyInputText;
        this.ReplyReceiver = ReplyReceiver;
        this.ReplyCancel = ReplyCancel;
        this.CommentPostButton = CommentPostButton;
        this.CommentReplyButton = CommentReplyButton;
        // getUid is called on getCurrentUser's result, and FirebaseAuth returns null there when
        // nobody is signed in, so a signed-in user is needed before the adapter is built.
        currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RootRef = FirebaseDatabase.getInstance().getReference();
        // Holds at most one comment key for the current user. Each holder's listener compares it
        // with its own row to show or hide the loading bar.
        UpdateCommentsRef0 = FirebaseDatabase.getInstance().getReference().child("UpdateComments0").child(currentUserID);
        // This post's comments, keyed by comment key. Records read here carry uid, usrname,
        // profileimage and selected children.
        ComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain").child(PostKey).child("CommentsMain");
        // Per-comment likes, stored as likes/<uid> = true under each comment key.
        ComntPostsMoreRef1 = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain_LikesExtra").child(PostKey);
        // Under the current user, each comment key maps to the last like count this adapter
        // computed for it.
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments").child(currentUserID);
        // Replies grouped under the key of the comment they answer. The number of children under a
        // group is that comment's reply count.
        ComntRepliesRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(PostKey).child("RepliesMain");
        // Per-user key of the comment whose replies counter is highlighted. The view-replies click
        // sets or removes it.
        UpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("UpdateComments2");
        ComntRepliesRefLikesExtra = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain_LikesExtra").child(PostKey);
        // Notification entries grouped by user id. The delete chain finds them by a child key
        // equal to the comment key, or by a commentkey0 field equal to it.
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        // Parent of the per-post node, used to write PostKey/commentsNumber and to remove
        // PostKey/<currentUserID>.
        ComntPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        // The same path as ComntRepliesRef. The comment-count code reads replies through this
        // reference.
        ReplyPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(PostKey).child("RepliesMain");

    }


/**
 * Appends a page and notifies only the new range. For example, with 10 rows loaded and 5 new ones,
 * this calls notifyItemRangeInserted(10, 5), so the first 10 rows are not rebound.
 */
public void addAll(List<CommentsMain> CommentsMainList) {
    int initSize = CommentsList.size();
    CommentsList.addAll(CommentsMainList);
    notifyItemRangeInserted(initSize, CommentsMainList.size());
}

    /**
     * Drops the last row without any change notification. On an empty list the index is -1 and
     * ArrayList throws IndexOutOfBoundsException.
     */
    public void removeLastItem() {
        CommentsList.remove(CommentsList.size() - 1);
    }

    /**
     * Key of the last loaded comment. An empty list throws, because the index is -1.
     */
    public String getLastItemId() {
        return CommentsList.get(CommentsList.size() - 1).getCommentkey();
    }

    /**
     * Creates one row view and its holder. Because getItemViewType returns the position, this runs
     * for every position that has no holder of its own type yet.
     */
    @Override
    public CommentsMainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i)
    {

        // attachToRoot is false, so RecyclerView adds the view itself while the parent still
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate( R.layout.all_comments_main_layout,parent,false);

            // Falls back to "en" when no string is named after the device language, or it is empty.
            if (context.getResources().getIdentifier(Lang, "string", context.getPackageName()) == 0 || TextUtils.isEmpty(context.getResources().getString(context.getResources().getIdentifier(Lang, "string", context.getPackageName()))))
            {
                // Lang is a field, so the fallback holds for this and every later resource lookup,
                // including the lookups in onBindViewHolder and in the holder constructor.
                Lang =  "en";
            }


        mAuth = FirebaseAuth.getInstance();

        // The holder keeps the same IUserRecycler the adapter was given.
        return new CommentsMainViewHolder(view, mListener);
    }



    /**
     * Runs on each bind. setOnClickListener replaces any handler from an earlier bind, but
     * database listeners have to be removed by hand through the references stored on the holder.
     * Each handler captures position and CommentKey0 as they are at this bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final MainCommentAdapter.CommentsMainViewHolder holder, final int position)
    {

      // A non-null selected value on the comment model starts the clearing task below.
      String selectedA = CommentsList.get(position).getSelected();

      // set username and time
        holder.username1.setText(CommentsList.get(position).getUsrname());


        try {  // try is used because of the case time is null
            // If the conversion throws, the exception is printed and time1 keeps whatever text the
            // holder showed before.
            String timeAgo = TimeAgo.getTimeAgo(CommentsList.get(position).getMilliseconds(), context, Lang);// convert miliseconds to ago or ago time and date
            holder.time1.setText(timeAgo);
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }
        // The placeholder shows while the image loads and stays if the URL cannot be loaded.
        Picasso.get()
                .load((CommentsList.get(position).getProfileimage()))
                .placeholder(R.drawable.ic_baseline_profile)
                .into(holder.profileimage1);

        //   time delay of 500 milliseconds before clearing the "selected" marks

      if (selectedA!=null)
      {
          // The bar stays visible until one of the removals below completes.
          holder.mainComntLoadingBar.setVisibility(View.VISIBLE);
          // The TimerTask runs once after 500 ms on the Timer's own thread. That thread only
          // starts the database query, and the query's callbacks arrive on the main thread.
          new Timer().schedule(new TimerTask() {
              @Override
              public void run() {
                  // go to record
                              ComntPostsMoreRef.orderByChild("selected").addListenerForSingleValueEvent(new ValueEventListener()
                              {
                                  @Override
                                  public void onDataChange(@NonNull DataSnapshot snapshot)
                                  {
                                      for ( DataSnapshot ds0 : snapshot.getChildren())
                                      {
                                          try
                                          {
                                              String key = ds0.getKey();
                                              // Removing a child that does not exist still
                                              // completes, so with five comments there are five
                                              // completions.
                                              ComntPostsMoreRef.child(key).child("selected").removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                  @Override
                                                  public void onComplete(@NonNull Task<Void> task)
                                                  {
                                                      // Each completion hides this holder's bar, so the
                                                      // first removal to finish hides it.
                                                      holder.mainComntLoadingBar.setVisibility(View.GONE);}
                                              });

                                          }
                                          catch (Exception e)
                                          {
                                              e.printStackTrace();
                                          }


                                      }
                                  }

                                  @Override
                                  public void onCancelled(@NonNull DatabaseError error) {

                                  }
                              });
              }
          }, 500);
      }


        // set comments

        String commentS = CommentsList.get(position).getCommentMain();

        // The names are built from Lang, so Lang_more_txt and Lang_less_txt must exist as string
        // resources. getIdentifier returns 0 for a missing name, and getString(0) throws
        // Resources.NotFoundException.
        String MoreS = context.getResources().getString(context.getResources().getIdentifier((Lang + "_more_txt"), "string", context.getPackageName()));
        String LessS = context.getResources().getString(context.getResources().getIdentifier((Lang + "_less_txt"), "string", context.getPackageName()));


        if(commentS != null)
        {
            // Long text is escaped first and marked up afterwards, so tags or ampersands typed by
            // the user show as text. A 650-character comment shows its first 400 characters
            // followed by the green bold "more" label.
            if (commentS.length() > 400) {
                String endS = "<font color=\"#2E7D32\"><b>  " + MoreS + "  </b></font>";
                String sS = TextUtils.htmlEncode(commentS.substring(0, 400));
                sS = sS.replace("\n", "<br/>");
                String retS = sS + endS;

                Spanned result = Html.fromHtml(retS);
                holder.comment1.setText(result);

            } else if (commentS.contains("\n"))
            {
                // split drops trailing empty strings, so newlines at the end do not count. More
                // than 7 pieces means at least 7 inner newlines, and then only the first 11
                // characters are kept before the label.
                String[] commS = commentS.split("\n");
                if (commS.length > 7) {
                    String endS = "<font color=\"#2E7D32\"><b>  " + MoreS + "  </b></font>";
                    // With at least 8 lines the text is at least 15 characters long, so min(11,
                    // length) is 11 here.
                    String sS = TextUtils.htmlEncode(commentS.substring(0, Math.min(11, commentS.length())));
                    sS = sS.replace("\n", "<br/>");
                    String retS = sS + endS;

                    Spanned result = Html.fromHtml(retS);
                    holder.comment1.setText(result);

                } else
                    {
                    // A plain String goes to setText without HTML parsing, so this text needs no
                    // escaping.
                    holder.comment1.setText(commentS);
                    }
            } else {
                holder.comment1.setText(commentS);
            }

        }


        // toggle between the shortened and the full comment text
        holder.comment1.setOnClickListener
        (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Replaces the movement method on each click. What CustomMovementMethod
                        // does is defined elsewhere.
                        holder.comment1.setMovementMethod(new CustomMovementMethod());

                        // The position is read at click time, so it follows the row after earlier
                        // rows are inserted or removed.
                        int positionMoreLessTxt = holder.getAbsoluteAdapterPosition();
                        String commentM = CommentsList.get(positionMoreLessTxt).getCommentMain();
                        if (commentM != null)
                           {
                            // Uses the same 400-character limit as the bind, so the short form
                            // shown here matches the one the bind shows.
                            if (commentM.length() > 400)
                                {
                                    String endS = "<font color=\"#2E7D32\"><b>  " + MoreS + "  </b></font>";
                                    int position0 = holder.getAbsoluteAdapterPosition();
                                    String sS = TextUtils.htmlEncode(commentM.substring(0, 400));
                                    sS = sS.replace("\n", "<br/>");
                                    String retS = sS + endS;

                                    Spanned result = Html.fromHtml(retS);
                                    // expandedPos holds the adapter position of the one
                                    // comment currently shown in full, or -1 when none is. A
                                    // second click on the same row collapses it, and a click on
                                    // another row expands that row instead.
                                    if (position0 != expandedPos) {
                                        // Only one row counts as expanded. Expanding a second row
                                        // moves the marker, and the first row keeps its full text
                                        // on screen until it is clicked or rebound.
                                        expandedPos = position0;
                                        // The full text is escaped and its newlines turned into
                                        // breaks in the same way as the short form, then the
                                        // "less" label is added.
                                        String FullCommentMain = TextUtils.htmlEncode(commentM).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + LessS + "  </b></font>";
                                        holder.comment1.setText(Html.fromHtml(FullCommentMain));
                                    } else {
                                        expandedPos = -1;
                                        holder.comment1.setText(result);
                                    }
                                }

                            else if (commentM.contains("\n")) {
                                // The same more-than-7-lines rule as the bind, read from the text
                                // at click time.
                                int position0 = holder.getAbsoluteAdapterPosition();
                                String[] commS = commentM.split("\n");
                                if (commS.length > 7) {
                                    String endS = "<font color=\"#2E7D32\"><b>  " + MoreS + "  </b></font>";

                                    // Cut at 11 characters as in the bind, so collapsing brings
                                    // back the exact text the bind showed.
                                    String sS = TextUtils.htmlEncode(commentM.substring(0, Math.min(11, commentM.length())));
                                    sS = sS.replace("\n", "<br/>");
                                    String retS = sS + endS;

                                    Spanned result = Html.fromHtml(retS);
                                    if (position0 != expandedPos) {
                                        expandedPos = position0;
                                        String FullCommentMain = TextUtils.htmlEncode(commentM).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + LessS + "  </b></font>";
                                        holder.comment1.setText(Html.fromHtml(FullCommentMain));
                                    } else {
                                        expandedPos = -1;
                                        holder.comment1.setText(result);
                                    }
                                } else {
                                    // A short multi-line comment cannot expand. The click only
                                    // clears the marker and shows the bind-time text again.
                                    expandedPos = -1;
                                    holder.comment1.setText(commentS);
                                }
                            } else {
                                // The same applies to single-line comments of 400 characters or
                                // fewer.
                                expandedPos = -1;
                                holder.comment1.setText(commentS);
                            }

                        }


                    }
                }
        );

        // Set after the click handler on each bind. It replaces the LinkMovementMethod set in the
        // holder constructor.
        holder.comment1.setMovementMethod(new CustomMovementMethod());



       // show the menu on the signed in user's own comments, the reply option on others
        String CommentKey0 = CommentsList.get(position).getCommentkey();
        // This listener stays attached until the holder's next bind. The delete menu shows only
        // on the signed-in user's own comments, and the reply link only on other users' comments.
        // INVISIBLE keeps the row's layout unchanged.
        if (holder.uidListener != null)
        {
            holder.uidRef.removeEventListener(holder.uidListener);
        }
        // Watches only the uid child of this comment, so changes elsewhere in the record do not
        // trigger it.
        holder.uidRef = ComntPostsMoreRef.child(CommentKey0).child("uid");
        holder.uidRef.addValueEventListener
                (
                    holder.uidListener = new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot)
                        {

                            // If the uid is missing, both controls keep the visibility they had
                            // from the holder's previous bind.
                            if(snapshot.exists())
                            {
                                try
                                    {
                                        String UIDS = snapshot.getValue().toString();
                                        if (UIDS.equals(currentUserID))
                                            {
                                                holder.ReplyOnComnt1.setVisibility(View.INVISIBLE);
                                                holder.commentMenu.setVisibility(View.VISIBLE);
                                            }
                                        else
                                            {
                                                holder.ReplyOnComnt1.setVisibility(View.VISIBLE);
                                                holder.commentMenu.setVisibility(View.INVISIBLE);
                                            }

                                     }
                                catch (Exception e)
                                    {
                                      e.printStackTrace();
                                    }
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    }

                );




      // store comment key as primary comment object
      holder.ReplyOnComnt1.setOnClickListener(new View.OnClickListener()
      {
          @Override
          public void onClick(final View v)
          {
              // Saved before the read, and read again in the deleted branch below.
              pos = holder.getAbsoluteAdapterPosition();

              // Shared with the reply-count listener below, which compares its own key against
              // this field.
              primaryCommentKey = CommentKey0;
              countReply = 0;
              // Each holder's mainComntLoadingBarStatus listener sees this write, so the bar shows
              // on this row and is hidden on all the others.
              UpdateCommentsRef0.setValue(primaryCommentKey);
              // Clears the current user's notification stored under this comment's key, if there
              // is one.
              NotificationComntRef.child(currentUserID).child(CommentKey0).removeValue();

              // Reads the comment once to learn whether it still exists before the reply bar
              // opens.
              ComntPostsMoreRef.child(primaryCommentKey).addListenerForSingleValueEvent(new ValueEventListener() {

                  @Override
                  public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                      if(dataSnapshot.exists())
                          {
                              ComntPost.setVisibility(View.GONE);
                              ComntReply.setVisibility(View.VISIBLE);
                              // Clears any draft so a reply to a new comment starts empty.
                              CommentReplyInputText1.setText("");

                              // The comment record must hold usrname, profileimage and uid. If one
                              // is missing, getValue() returns null and toString throws inside the
                              // callback.
                              commentToUsername = dataSnapshot.child("usrname").getValue().toString();
                              commentToProfileImage = dataSnapshot.child("profileimage").getValue().toString();
                              commentToUID = dataSnapshot.child("uid").getValue().toString();
                              commentToReplyKey = primaryCommentKey;

                              ReplyReceiver.setText(commentToUsername);
                              // First report, with countReply still 0. The replies listener below
                              // sends the real count.
                              mListener.GoToUserDetails(primaryCommentKey,commentToUsername,commentToProfileImage,commentToUID, commentToReplyKey, countReply);
                          }
                      else
                        {
                          // The comment was deleted elsewhere. Clearing the marker hides every
                          // loading bar, the post bar comes back, the popup tells the user, and
                          // the row is removed.
                          UpdateCommentsRef0.removeValue();
                          pos = holder.getAbsoluteAdapterPosition();
                          ComntReply.setVisibility(View.GONE);
                          ComntPost.setVisibility(View.VISIBLE);
                          CommentReplyInputText1.setText("");
                          pupupDeletedNotif(v); //common anouncement for deleted comments/replies
                          DeleteAndListMakeUp(pos);
                        }
                  }

                  @Override
                  public void onCancelled(@NonNull DatabaseError dataSnapshot) {

                  }
              });

              // This listener stays attached, so each change to the replies sends the details to
              // the listener again with a fresh countReply, while this comment is still the target.
              ComntRepliesRef.child(primaryCommentKey).addValueEventListener(new ValueEventListener()
              {
                           @Override
                           public void onDataChange(@NonNull DataSnapshot snapshot)
                           {

                               // Each reply click adds another listener, and they all stay. The
                               // key check lets a listener report only while its comment is still
                               // primaryCommentKey. For example, after clicking A and then B, A's
                               // listener still fires on changes under A but sends nothing.
                               if(snapshot.exists() && snapshot.getKey().equals(primaryCommentKey))
                                   {
                                       // One child per reply, so three replies under the comment
                                       // give 3.
                                       countReply = snapshot.getChildrenCount();
                                       mListener.GoToUserDetails(primaryCommentKey,commentToUsername,commentToProfileImage,commentToUID, commentToReplyKey, countReply);

                                       }
                           }

                           @Override
                           public void onCancelled(@NonNull DatabaseError error) {

                           }
                       });

          }
      });

      //******start***** ************* control loading bars to occur specifically for identified tagged or selected comments****



        holder.mainComntLoadingBarStatus(CommentKey0);




        // ReplyCancel belongs to the host screen, so each bind replaces its handler. The handler
        // uses no row data, so every replacement acts the same way.
        ReplyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
               ComntReply.setVisibility(View.GONE);
                ComntPost.setVisibility(View.VISIBLE);
                // Removing the marker makes each holder listener hide its bar.
                UpdateCommentsRef0.removeValue();
            }
        });

      // view count on replies, replacing the listener of the holder's last bind
        if (holder.repliesListener != null)
        {
            holder.repliesRef.removeEventListener(holder.repliesListener);
        }
        // Listens to this comment's reply group for as long as the holder stays bound to it.
        holder.repliesRef = ComntRepliesRef.child(CommentKey0);
        holder.repliesRef.addValueEventListener(holder.repliesListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {

                if(snapshot.exists())
                    {
                        holder.viewAssociatedRepliesOnComnt1.setVisibility(View.VISIBLE);
                        // The count shown is the number of replies directly under this comment's
                        // group.
                        holder.numberOfReplies1.setText(String.valueOf(snapshot.getChildrenCount()));
                    }
                else
                    {

                        // INVISIBLE keeps the counter's space, so the row height does not change
                        // when replies appear or vanish.
                        holder.viewAssociatedRepliesOnComnt1.setVisibility(View.INVISIBLE);
                    }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // toggle the highlighted replies counter and the opened comment marker
        holder.viewAssociatedRepliesOnComnt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opening replies closes any reply in progress and brings the post bar back.
                ComntReply.setVisibility(View.GONE);
                ComntPost.setVisibility(View.VISIBLE);

                primaryCommentKey = CommentKey0;
                // The marker moves to this row, so its loading bar shows and all others hide.
                UpdateCommentsRef0.setValue(primaryCommentKey);

                // Second click on the same row: the counter turns grey again, CommentKey0Old is
                // cleared, and the UpdateComments2 entry is removed. Clicking another row colours
                // only that row black. For example, tapping A and then B leaves A's counter black
                // on screen, and CommentKey0Old becomes B.
                if (CommentKey0.equals(CommentKey0Old))
                {
                    holder.numberOfReplies1.setTextColor(Color.parseColor("#A6A5A5"));
                    holder.numberOfRepliesTxtbefore.setTextColor(Color.parseColor("#A6A5A5"));
                    holder.numberOfRepliesTxtafter.setTextColor(Color.parseColor("#A6A5A5"));
                    CommentKey0Old = null;
                    UpdateCommentsRef2.child(currentUserID).removeValue();

                } else
                    {
                        CommentKey0Old = CommentKey0;
                        holder.numberOfReplies1.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
                        holder.numberOfRepliesTxtbefore.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
                        holder.numberOfRepliesTxtafter.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
                        UpdateCommentsRef2.child(currentUserID).setValue(CommentKey0);
                    }


            }
        });

      // delete comment event
        holder.commentMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Position at the moment the menu icon is clicked.
                pos = holder.getAbsoluteAdapterPosition();
                // The delete chain removes this row, whatever other taps set pos to meanwhile.
                final int menuPos = pos;

                // Reads the comment first, so a comment already deleted elsewhere gets the notice
                // instead of the menu.
                ComntPostsMoreRef.child(CommentKey0).addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot)
                    {

                        if (snapshot.exists())
                            {
                                // The comment still exists, so the owner sees the delete menu.
                                LetsDeleting(v, menuPos);
                            }

                        else
                            {
                                pupupDeletedNotif(v); //common anouncement for deleted comments/replies
                                // The comment is gone, so the notice shows and the row at menuPos
                                // is removed.
                                DeleteAndListMakeUp(menuPos);
                            }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error)
                    {

                    }
                });

            }//end initial on click comment menu

            // Builds the owner's popup and replaces the menu item's title with the Lang-prefixed
            // string.
            private void LetsDeleting(View view, int menuPos)
            {
                //Creating the instance of PopupMenu
                PopupMenu popupComntMenu = new PopupMenu(context.getApplicationContext(), view);
                //Inflating the Popup using xml file
                popupComntMenu.getMenuInflater().inflate(R.menu.comment_menu_for_current_user, popupComntMenu.getMenu());
                MenuItem item0 = popupComntMenu.getMenu().findItem(R.id.delete_comment);
                // A missing Lang_comment_menu_for_current_user_del resource gives id 0, and
                // getString then throws.
                int id0 = context.getResources().getIdentifier((Lang + "_comment_menu_for_current_user_del"), "string", context.getPackageName());
                String replaceTitle0 = context.getResources().getString(id0);
                item0.setTitle(replaceTitle0);


                //registering popup with OnMenuItemClickListener
                popupComntMenu.setOnMenuItemClickListener
                        (
                                new PopupMenu.OnMenuItemClickListener()
                                {
                                    public boolean onMenuItemClick(MenuItem item)
                                    {
                                        int id = item.getItemId();
                                        switch (id)
                                            {
                                                // Deletion runs in this order: the comment, its
                                                // likes, its replies, the replies' likes, its like
                                                // count, then notifications, the list row and the
                                                // comment total. Each step starts in the previous
                                                // step's onComplete, which runs whether or not that
                                                // step succeeded.
                                                case  R.id.delete_comment:
                                                    ComntPostsMoreRef.child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>()
                                                    {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task)
                                                        {
                                                            ComntPostsMoreRef1.child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task)
                                                                {
                                                                    ComntRepliesRef.child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<Void> task)
                                                                        {
                                                                            ComntRepliesRefLikesExtra.child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                @Override
                                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                                    UpdateCommentsRef.child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                        @Override
                                                                                        public void onComplete(@NonNull Task<Void> task) {

                                                                                            // Uses the bind-time position to get the user this
                                                                                            // comment was addressed to, then removes that user's
                                                                                            // notifications whose commentkey0 equals this key.
                                                                                            Query query = NotificationComntRef.child(CommentsList.get(position).getCommentToUID()).orderByChild("commentkey0").equalTo(CommentKey0);
                                                                                            ValueEventListener valueEventListener = new ValueEventListener() {
                                                                                                @Override
                                                                                                public void onDataChange(@NonNull DataSnapshot mDataSnapshot) {
                                                                                                    for (DataSnapshot mSnapshot : mDataSnapshot.getChildren()) {
                                                                                                        mSnapshot.getRef().removeValue();
                                                                                                    }
                                                                                                }

                                                                                                @Override
                                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                                    Log.d(MyApplication.TAG, databaseError.getMessage());
                                                                                                }
                                                                                            };
                                                                                            query.addListenerForSingleValueEvent(valueEventListener);


                                                                                            // Does the same for the current user's own
                                                                                            // notification entries.
                                                                                            Query query0 = NotificationComntRef.child(currentUserID).orderByChild("commentkey0").equalTo(CommentKey0);
                                                                                            ValueEventListener valueEventListener0 = new ValueEventListener() {
                                                                                                @Override
                                                                                                public void onDataChange(@NonNull DataSnapshot mDataSnapshot) {
                                                                                                    for (DataSnapshot mSnapshot : mDataSnapshot.getChildren()) {
                                                                                                        mSnapshot.getRef().removeValue();
                                                                                                    }
                                                                                                }

                                                                                                @Override
                                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                                    Log.d(MyApplication.TAG, databaseError.getMessage());
                                                                                                }
                                                                                            };
                                                                                            query0.addListenerForSingleValueEvent(valueEventListener);


                                                                                            // Also removes the entry that is keyed directly by
                                                                                            // the comment key under the addressed user. The next
                                                                                            // steps run once that removal completes.
                                                                                            NotificationComntRef.child(CommentsList.get(position).getCommentToUID()).child(CommentKey0).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                                @Override
                                                                                                public void onComplete(@NonNull Task<Void> task)
                                                                                                {
                                                                                                    // This listener stays attached. On this run, and on
                                                                                                    // every later change to the query's results, the
                                                                                                    // PostKey/<currentUserID> entry is removed whenever
                                                                                                    // the user has no comments left on the post.
                                                                                                    ComntPostsMoreRef.orderByChild("uid").equalTo(currentUserID).addValueEventListener(new ValueEventListener() {
                                                                                                        @Override
                                                                                                        public void onDataChange(@NonNull DataSnapshot snapshot)
                                                                                                        {

                                                                                                            if(!snapshot.exists())
                                                                                                            {
                                                                                                                ComntPostsMoreRef0.child(PostKey).child(currentUserID).removeValue();
                                                                                                            }

                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                                                                        }
                                                                                                    });

                                                                                                    // clear the current user's UpdateComments0 marker

                                                                                                    FirebaseDatabase.getInstance().getReference().child("UpdateComments0").child(currentUserID).removeValue();


                                                                                                    // menuPos was taken when the menu icon was clicked.
                                                                                                    DeleteAndListMakeUp(menuPos); //logic to delete comments and do necessary cleanup to list items


                                                                                                    // Runs after the row is removed, so the new total is
                                                                                                    // written to the post.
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
                                                    // Returning true marks the click as handled.
                                                    return true;


                                                default:
                                                    break;
                                            }

                                        // Returning false for any other item lets the menu handle
                                        // it the default way.
                                        return false;
                                    }
                                }
                        );
                // The popup opens only after the existence check has passed.
                popupComntMenu.show();
            }
        });// end of deleting comment event

        // like comment

        holder.LikeMainCommentButton1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The deleted branch below reads this shared value again.
                pos = holder.getAbsoluteAdapterPosition();
                ComntPostsMoreRef.child(CommentKey0).addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot)
                    {

                        if (snapshot.exists())
                            {
                                // The comment exists, so the like toggles.
                                LetsLiking();
                            }

                        else
                            {
                                pupupDeletedNotif(v); //common anouncement for deleted comments/replies
                                // Removes the row at the shared pos, which another row's click may
                                // have changed in the meantime.
                                DeleteAndListMakeUp(pos);
                            }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error)
                    {

                    }
                });
            }

            private void LetsLiking()
            {
                LikeChecker = true;
                // The likes are read once for this click. LikeChecker is set only by a click and
                // cleared on the callback, so one click yields exactly one add or remove.
                ComntPostsMoreRef1.child(CommentKey0).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        if (LikeChecker.equals(true)) {
                            // The toggle depends on whether the user's uid is under likes. If it
                            // is, the like is removed. If not, it is added as true.
                            if (dataSnapshot.hasChild(currentUserID)) {
                                LikeChecker = false;
                                ComntPostsMoreRef1.child(CommentKey0).child("likes").child(currentUserID).removeValue()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    // The count comes from the snapshot read before the
                                                    // change. With 3 likes including the user's, the
                                                    // button turns to like2 and 2 is both shown and
                                                    // saved.
                                                    int countLikes = (int) (dataSnapshot.getChildrenCount()) - 1;
                                                    holder.LikeMainCommentButton1.setImageResource(R.drawable.ic_baseline_comment_like2);
                                                    holder.DisplayNumberOfLikesOfComnt1.setText(countLikes + " Likes");

                                                    // Saves the new count under
                                                    // UpdateComments/<uid>/<commentKey>, matching what
                                                    // setLikeButtonStatus writes.
                                                    UpdateCommentsRef.child(CommentKey0).setValue(countLikes);
                                                }
                                            }
                                        });


                            } else {

                                LikeChecker = false;
                                // The like is stored as likes/<uid> = true, so the user's own like
                                // adds one child.
                                ComntPostsMoreRef1.child(CommentKey0).child("likes").child(currentUserID).setValue(true)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {

                                                    // With 3 likes before the click, 4 is shown and
                                                    // saved. Likes by others between the read and the
                                                    // write are not included.
                                                    int countLikes = (int) (dataSnapshot.getChildrenCount()) + 1;
                                                    holder.LikeMainCommentButton1.setImageResource(R.drawable.ic_baseline_comment_like1);
                                                    holder.DisplayNumberOfLikesOfComnt1.setText(countLikes + " Likes");
                                                    UpdateCommentsRef.child(CommentKey0).setValue(countLikes);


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

        // check if current user has liked the comment
        holder.setLikeButtonStatus(CommentKey0);

    } // end of on bind view holder

    /**
     * Shows a one-item popup anchored at the clicked view with the localized "deleted" text, then
     * closes it after 1.5 seconds.
     */
    private void pupupDeletedNotif(View v)
    {

        //Creating the instance of PopupMenu for deleted notification
        final PopupMenu popupComntMenu = new PopupMenu(context.getApplicationContext(), v, Gravity.START);
        //Inflating the Popup using xml file
        popupComntMenu.getMenuInflater().inflate(R.menu.deleted_comment_annoucement, popupComntMenu.getMenu());
        MenuItem item0 = popupComntMenu.getMenu().findItem(R.id.deleted_announcement);

        // A missing Lang_all_comment_pupup_deleted_announcement resource gives id 0, and getString
        // then throws.
        int id0 = context.getResources().getIdentifier((Lang + "_all_comment_pupup_deleted_announcement"), "string",context.getPackageName());
        String replaceTitle0 = context.getResources().getString(id0);
        item0.setTitle(replaceTitle0);


        //show the popup and dismiss it after a delay
        popupComntMenu.show();
        // A Handler made without arguments posts to the calling thread's looper. Callers here run
        // on the main thread, from clicks or database callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupComntMenu.dismiss();
            }
        }, 1500); // delay in milliseconds

    }// end of common logic for deleted comment messaging announcement



    /**
     * posAt must be between 0 and size minus 1, or remove throws. notifyItemRangeChanged rebinds
     * the rows from posAt on, whose captured positions have moved down by one. For example,
     * removing row 3 of 10 rebinds rows 3 to 8.
     */
    private void DeleteAndListMakeUp(final int posAt)
    {
        //logic to delete
        CommentsList.remove(posAt);
        notifyItemRemoved(posAt);
        notifyItemRangeChanged(posAt, CommentsList.size());

    }// end of common logic for deleted comment


    private void Update(final int position0)
    {
        ComntPostsMoreRef.child(CommentsList.get(position0).getCommentkey()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(!snapshot.exists())
                {

                    int position1 = position0;
                    CommentsList.remove(position1);
                    notifyItemRemoved(position1);
                    Toast.makeText(context, "no longer available", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    // ********code to save and update comments numbers******


    private void SavingCommentsNumbers()
    {
        // When the post has no comments left, commentsNumber is set to 0.
        ComntPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            // Counts the post's comments plus all their replies and writes the total to
            // PostKey/commentsNumber. There are three steps: count the comments, list the reply
            // groups, then read each group.
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                if (snapshot.exists())
                    {
                        // Number of top-level comments still stored for the post.
                        final int commentNum =  (int) snapshot.getChildrenCount();
                        ReplyPostsMoreRef0.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot)
                            {
                                // Number of reply groups, which is the number of comments that
                                // have at least one reply.
                                int reCount = (int) snapshot.getChildrenCount();
                                // This run's own sums, so that runs close together do not mix.
                                final int[] postsChecked = {0};
                                final int[] repliesCounted = {0};
                                if (snapshot.exists())
                                    {

                                        for (final DataSnapshot dsLoop : snapshot.getChildren())
                                            {
                                                String commentKeyR = dsLoop.getKey();
                                                // Each group is read on its own, and the total is
                                                // written only after the last one answers.
                                                ReplyPostsMoreRef0.child(commentKeyR).addListenerForSingleValueEvent(new ValueEventListener()
                                                {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot)
                                                    {
                                                        // If a group vanished between the two reads, it is
                                                        // never counted. postsChecked then stays below
                                                        // reCount and nothing is written on this run.
                                                        if (snapshot.exists())
                                                            {
                                                                postsChecked[0]++;
                                                                int childCount = (int) snapshot.getChildrenCount();
                                                                repliesCounted[0] += childCount;
                                                                // repliesCounted and postsChecked belong to this
                                                                // run. For example, 5 comments with reply groups of
                                                                // 3 and 4 writes 5 + 3 + 4 = 12.
                                                                if (postsChecked[0] == reCount)
                                                                    {
                                                                        int totalCommentsNum = commentNum + repliesCounted[0];
                                                                        ComntPostsMoreRef0.child(PostKey).child("commentsNumber").setValue(totalCommentsNum);
                                                                    }
                                                            }
                                                    }
                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error)
                                                    {

                                                    }
                                                });
                                            }
                                    }
                                else
                                    {
                                        // No replies at all, so the total is just the comment
                                        // count.
                                        ComntPostsMoreRef0.child(PostKey).child("commentsNumber").setValue(commentNum);
                                    }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error)
                            {

                            }
                        });


                    }
                else
                    {
                        ComntPostsMoreRef0.child(PostKey).child("commentsNumber").setValue(0);
                    }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error)
            {

            }
        });


    }


    // *****end of code to save and update comments numbers*****

    // view holder for a main comment item
    public class CommentsMainViewHolder extends RecyclerView.ViewHolder
    {

        public LinearLayout commentHolder, commentDetailsLay;
        public TextView username1, date1, comment1, DisplayNumberOfLikesOfComnt1, ReplyOnComnt1, numberOfReplies1, numberOfRepliesTxtbefore, numberOfRepliesTxtafter, time1, commentDeleteNotif;
        public ConstraintLayout viewAssociatedRepliesOnComnt1;
        public ImageView commentMenu;
        /**
         * Like count from the last setLikeButtonStatus read for this holder.
         */
        public int countLikes1;
        public CircleImageView profileimage1;
        public ProgressBar loadingBar1, mainComntLoadingBar;  // the latter is a progress bar for main comment
        public ImageButton LikeMainCommentButton1;
        public RelativeLayout wholeComntLay;
        /**
         * The listener is kept on the holder, but the shown click handlers call the adapter's own
         * mListener.
         */
        IUserRecycler mListener;
        // The uid, reply-count and loading-bar listeners of the last bind, with their places,
        // removed at the next bind.
        DatabaseReference uidRef, repliesRef;
        /**
         * The uid and replies listeners are removed in onBindViewHolder, and updateListener in
         * mainComntLoadingBarStatus.
         */
        ValueEventListener uidListener, repliesListener, updateListener;

        /**
         * Finds the row views and sets the localized labels once per holder. The labels do not
         * change when the holder is bound again.
         */
        public CommentsMainViewHolder(@NonNull View itemView, IUserRecycler listener0)
         {
            super(itemView);

            mListener = listener0;

            username1 = (TextView) itemView.findViewById(R.id.comment_main_username);
            time1 = (TextView) itemView.findViewById(R.id.comment_main_time);
            profileimage1 = (CircleImageView) itemView.findViewById(R.id.post_profile_image);
            comment1 = (TextView) itemView.findViewById(R.id.comment_main_text);
            // onBindViewHolder replaces this with CustomMovementMethod.
            comment1.setMovementMethod(LinkMovementMethod.getInstance());
            loadingBar1 = (ProgressBar) itemView.findViewById(R.id.loading_circular_bar1);// non main comment bar
            mainComntLoadingBar = (ProgressBar) itemView.findViewById(R.id.loading_circular_bar_main_comments);
            wholeComntLay = (RelativeLayout) itemView.findViewById(R.id.whole_comment_layout);
            LikeMainCommentButton1 = (ImageButton) itemView.findViewById(R.id.like_main_comment0);
            DisplayNumberOfLikesOfComnt1 = (TextView) itemView.findViewById(R.id.display_number_of_likes_of_Comnt0);
            ReplyOnComnt1 = (TextView) itemView.findViewById(R.id.first_reply);
            viewAssociatedRepliesOnComnt1 = (ConstraintLayout) itemView.findViewById(R.id.linLay_view_replies);
            numberOfReplies1 = (TextView) itemView.findViewById(R.id.number_of_replies);
            numberOfRepliesTxtbefore = (TextView) itemView.findViewById(R.id.number_of_replies_txt_before);
            numberOfRepliesTxtafter = (TextView) itemView.findViewById(R.id.number_of_replies_txt_after);

            commentMenu = (ImageView) itemView.findViewById(R.id.comment_menu); // for deleting comment on signed in user comment
            commentHolder = (LinearLayout) itemView.findViewById(R.id.comment_holder);
            commentDeleteNotif = (TextView) itemView.findViewById(R.id.comment_delete_notif);
            commentDetailsLay = (LinearLayout) itemView.findViewById(R.id.comment_details_lay);

            // texts from the language specific string resources

            ReplyOnComnt1.setText(context.getResources().getString(context.getResources().getIdentifier((Lang + "_first_reply"), "string",context.getPackageName())));

            // Each label name starts with Lang, so every one of these resources must exist or
            // getString throws Resources.NotFoundException.
            numberOfRepliesTxtbefore.setText(context.getResources().getString(context.getResources().getIdentifier((Lang + "_number_of_replies_txt_before"), "string",context.getPackageName())));

            numberOfRepliesTxtafter.setText(context.getResources().getString(context.getResources().getIdentifier((Lang + "_number_of_replies_txt_after"), "string",context.getPackageName())));

            commentDeleteNotif.setText(context.getResources().getString(context.getResources().getIdentifier((Lang + "_comment_delete_notif"), "string",context.getPackageName())));

        }//end of viewholder constructor

        /**
         * Reads the likes once. The icon is like1 when the current user has liked the comment and
         * like2 otherwise, and in both cases the count is the number of likers.
         */
        public void setLikeButtonStatus(final String CommentKey0)
        {
            ComntPostsMoreRef1.child(CommentKey0).child("likes").addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot)
                {

                    if (snapshot.hasChild(currentUserID))
                        {
                            // Both branches count every liker, so the number shown does not depend
                            // on whether the current user is one of them.
                            countLikes1 = (int) (snapshot.getChildrenCount());
                            LikeMainCommentButton1.setImageResource(R.drawable.ic_baseline_comment_like1);
                            DisplayNumberOfLikesOfComnt1.setText(countLikes1 + " Likes");
                            // Saves the count that was read, so the saved value matches what the
                            // row shows after each bind.
                            UpdateCommentsRef.child(CommentKey0).setValue(countLikes1);
                        }

                    else
                        {
                            countLikes1 = (int) (snapshot.getChildrenCount());
                            LikeMainCommentButton1.setImageResource(R.drawable.ic_baseline_comment_like2);
                            DisplayNumberOfLikesOfComnt1.setText(countLikes1 + " Likes");
                            UpdateCommentsRef.child(CommentKey0).setValue(countLikes1);

                        }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

        public void mainComntLoadingBarStatus(final String commentKey0)
        {

            // Every bound holder keeps this listener on the same UpdateComments0 node for the
            // current user, for the comment of its last bind. Writing one key there shows the bar
            // on the matching row and hides it on all others. Removing the node hides it
            // everywhere.
            if (updateListener != null)
            {
                // The reference is the same for every holder, so only this holder's previous
                // listener is removed.
                UpdateCommentsRef0.removeEventListener(updateListener);
            }
            UpdateCommentsRef0.addValueEventListener
            (
                    updateListener = new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot)
                        {

                            if(snapshot.exists())
                                {
                                    try
                                        {
                                            // Only the one row whose key matches the stored key
                                            // shows the bar.
                                            String CommentKeyA = snapshot.getValue().toString();
                                            if (commentKey0.equals(CommentKeyA))
                                                {
                                                    mainComntLoadingBar.setVisibility(View.VISIBLE);

                                                }

                                            else
                                                {
                                                    mainComntLoadingBar.setVisibility(View.GONE);
                                                }

                                        }

                                    catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                }

                            else
                                {
                                    // No marker is stored, so no row shows the bar.
                                    mainComntLoadingBar.setVisibility(View.GONE);
                                }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    }

            );

        }
    }

        @Override
    public int getItemCount()
    {
        // Row count follows CommentsList, so every list change needs a matching notify call.
        return CommentsList.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row's position, not the comment, so it changes when earlier rows are
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position is its own view type, so a holder is reused only at the position it was
        // created for. Scrolling to a new position creates a new holder.
        return position;
    }



}
