/*
 * Shows the signed-in user's comment and reply notifications, read from NotificationComment/<uid>
 * in the Realtime Database and ordered by the "order" child, and lets the user open or clear them.
 * onCreateView sets everything up: it picks the language prefix used for every text resource
 * lookup, attaches a value listener that switches between an empty-state memo and the list with
 * its delete button, and starts a FirebaseUI adapter. Tapping a row writes marker values into the
 * post's comment or reply tree, opens the matching comments screen, and then deletes that single
 * notification. The floating button deletes all notifications after a confirmation dialog, and
 * onDestroyView detaches both listeners.
 */
package com.dralara.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.Utils.TimeAgoToRecDate;
import com.dralara.android.Utils.TimeAgoToRecTime;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyTimbreCommentsFragment extends Fragment {


    private static final String TAG = "MyTimbreCommentsFragment";
    /**
     * Starts as the device language code and may be replaced by "en" in onCreateView; every
     * localized string is then looked up by name as Lang + "_" + suffix, so "en" resolves to names
     * like "en_no_new_comment_memo".
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private TextView noNewCommentReceivedMemo;
    private RecyclerView CommentsSenderList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The comment and reply references are reassigned on each row tap and read again later from
     * removal callbacks, so they hold whichever post the most recent tap of that branch pointed
     * at.
     */
    private DatabaseReference UsersRef, NotificationComntRef, ComntPostsMoreRef, ComntRepliesRef,
            XComntPostsMoreRef, XComntRepliesRef, UpdateCommentsRef2, XUpdateCommentsRef2;
    private FirebaseAuth mAuth;
    private String currentUserId;
    private FloatingActionButton floatingDelAllComntsBtn;
    ProgressBar loadingBar1;
    /**
     * Kept so onDestroyView can detach exactly this listener from NotificationComment/<uid>.
     */
    private ValueEventListener visibilityListener;
    /**
     * Kept so onDestroyView can stop the adapter's database listening when the view goes away.
     */
    private FirebaseRecyclerAdapter<CommentsSenders, CommentsSendersViewHolder> commentsAdapter;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_timbre_comments, container, false);


        // Fall back to English when the device language has no string resources
        int langId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // A signed-in user is required here, because the uid scopes every notification path this
        // fragment reads or deletes.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");


        noNewCommentReceivedMemo = view.findViewById(R.id.no_new_comment_received_memo);
        noNewCommentReceivedMemo.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_no_new_comment_memo", "string", getContext().getPackageName())));

        CommentsSenderList = view.findViewById(R.id.comment_sender_list);
        CommentsSenderList.setHasFixedSize(false);
        linearLayoutManager = new LinearLayoutManager(getContext());
        // With a reversed layout, adapter position 0 (the lowest "order" value) sits at the
        // bottom, so the item with the highest "order" is drawn at the top of the list.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        CommentsSenderList.setLayoutManager(linearLayoutManager);

        floatingDelAllComntsBtn = (FloatingActionButton) view.findViewById(R.id.my_timbre_delete_floating_btn);

        // Fires once with the current state and again on every change, including removals made by
        // row taps or by the delete-all dialog. When the last notification is gone, the node no
        // longer exists, so the memo is shown and the list and button are hidden.
        visibilityListener = NotificationComntRef.child(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    noNewCommentReceivedMemo.setVisibility(View.GONE);
                    CommentsSenderList.setVisibility(View.VISIBLE);
                    floatingDelAllComntsBtn.setVisibility(View.VISIBLE);
                } else {
                    noNewCommentReceivedMemo.setVisibility(View.VISIBLE);
                    CommentsSenderList.setVisibility(View.GONE);
                    floatingDelAllComntsBtn.setVisibility(View.GONE);
                }
            }

            // Errors leave the visibility as it was last set.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        floatingDelAllComntsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelTasks(v);
            }
        });


        // Must run after the views above are bound, because the adapter's bind code writes into
        // the list's row views.
        DisplayAllCommentsSenderList();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener captures this fragment's views; detaching it here stops later database
        // events from touching views of a destroyed layout.
        if (visibilityListener != null) {
            NotificationComntRef.child(currentUserId).removeEventListener(visibilityListener);
            visibilityListener = null;
        }
        if (commentsAdapter != null) {
            // stopListening detaches the adapter from its query, and clearing the field lets a
            // later onCreateView build a fresh adapter.
            commentsAdapter.stopListening();
            commentsAdapter = null;
        }
    }

    /**
     * Builds and shows the confirmation dialog for deleting every notification. Only the confirm
     * button writes to the database; cancel just closes the dialog.
     */
    private void DelTasks(View view) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent because the dialog window, not the fragment layout, becomes
        // its container.
        View subView = inflater.inflate(R.layout.my_timbre_comnts_frag_delete_all_dialog, null);

        final TextView delCmntTitleDialogTv = subView.findViewById(R.id.del_dialog_comnt_title);
        final TextView delCmntMemoDialogTv = subView.findViewById(R.id.del_dialog_comnt_message);
        final TextView confirmDeletingCmntBtn = (TextView) subView.findViewById(R.id.confirm_delete_my_timbre_comments);
        final TextView cancelDeletingCmntBtn = (TextView) subView.findViewById(R.id.cancel_delete_my_timbre_comments);

        delCmntTitleDialogTv.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_del_dialog_comnt_title", "string", getContext().getPackageName())));
        delCmntMemoDialogTv.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_del_dialog_comnt_message", "string", getContext().getPackageName())));
        confirmDeletingCmntBtn.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_confirm_delete_my_timbre_comments", "string", getContext().getPackageName())));
        cancelDeletingCmntBtn.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_cancel_delete_my_timbre_comments", "string", getContext().getPackageName())));


        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setView(subView);

        final AlertDialog alert = builder.create();
        // A transparent window background lets the custom layout's own background show as the
        // dialog's shape.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        // The size is derived from the screen and applied after show(). For example, a 1080x2340
        // pixel screen gives (int) 756.0 = 756 wide and (int) 819.0 = 819 high.
        final int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.7);
        final int height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.35);
        alert.getWindow().setLayout(width, height);


        confirmDeletingCmntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the removal is issued, so the UI does not wait on
                // the database write.
                alert.dismiss();
                Deleting();
                // Hides the button at once; the visibility listener reaches the same state once
                // the node's removal is reported.
                floatingDelAllComntsBtn.setVisibility(View.GONE);
            }

            private void Deleting() {
                // Removes the whole NotificationComment/<uid> node, meaning every notification row
                // for this user.
                NotificationComntRef.child(currentUserId).removeValue();
            }
        });
        cancelDeletingCmntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * Binds the list to NotificationComment/<uid> ordered by "order". The adapter adds, moves and
     * removes rows as the database changes, so a removal made by a row tap drops that row without
     * manual refresh.
     */
    private void DisplayAllCommentsSenderList() {

        Query msgRef = NotificationComntRef.child(currentUserId).orderByChild("order");

        FirebaseRecyclerOptions<CommentsSenders> option =
                new FirebaseRecyclerOptions.Builder<CommentsSenders>().setQuery(msgRef, CommentsSenders.class)
                        .build();


        FirebaseRecyclerAdapter<CommentsSenders, CommentsSendersViewHolder> adapter =
                new FirebaseRecyclerAdapter<CommentsSenders, CommentsSendersViewHolder>(option) {
                    @Override
                    protected void onBindViewHolder(@NonNull CommentsSendersViewHolder holder, int position, @NonNull CommentsSenders model) {

                        // The child key of this row's notification, captured so the click handler
                        // can delete exactly this entry.
                        String NotificationKey = getRef(position).getKey();

                        holder.commentTopTxt1.setText(getResources().getString(getResources()
                                .getIdentifier(Lang + "_comment_top_txt1", "string", getContext().getPackageName())));

                        holder.username.setText(model.getUsrname());
                        // Time and date are formatted separately from the same millisecond
                        // timestamp. If either helper throws, the exception is only printed, and
                        // the field it was filling keeps whatever text the view already held.
                        try {
                            String timeAgo;
                            timeAgo = TimeAgoToRecTime.getTimeAgoToRecTime(model.getMilliseconds());
                            holder.time.setText(timeAgo);

                            String timeAgo2;
                            timeAgo2 = TimeAgoToRecDate.getTimeAgoToRecDate(model.getMilliseconds());
                            holder.date.setText(timeAgo2);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // Picasso shows the placeholder while loading and cancels any earlier load
                        // into this recycled image view.
                        Picasso.get().load(model.getProfileimage()).placeholder(R.drawable.ic_baseline_profile).into(holder.profileImage);

                        // Maps the stored English type phrase to a localized label. Only these six
                        // exact phrases are recognised; any other value leaves the type view's
                        // existing text unchanged.
                        String type = model.getType();
                        if (type.equals("commented on your public post")) {
                            holder.type.setText(getResources().getString(getResources()
                                    .getIdentifier(Lang + "_commented_on_your_public_post", "string", getContext().getPackageName())));
                        } else if (type.equals("replied on your public comment")) {
                            holder.type.setText(getResources().getString(getResources()
                                    .getIdentifier(Lang + "_replied_on_your_public_comment", "string", getContext().getPackageName())));
                        } else if (type.equals("replied on your public reply on comment")) {
                            holder.type.setText(getResources().getString(getResources()
                                    .getIdentifier(Lang + "_replied_on_your_public_reply_on_comment", "string", getContext().getPackageName())));
                        } else if (type.equals("commented on your private post")) {
                            holder.type.setText(getResources().getString(getResources()
                                    .getIdentifier(Lang + "_commented_on_your_private_post", "string", getContext().getPackageName())));
                        } else if (type.equals("replied on your private comment")) {
                            holder.type.setText(getResources().getString(getResources()
                                    .getIdentifier(Lang + "_replied_on_your_private_comment", "string", getContext().getPackageName())));
                        } else if (type.equals("replied on your private reply on comment")) {
                            holder.type.setText(getResources().getString(getResources()
                                    .getIdentifier(Lang + "_replied_on_your_private_reply_on_comment", "string", getContext().getPackageName())));
                        }


                        // The listener is replaced on every bind, so it always refers to the model
                        // and key of the row now shown in this holder.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Open the commented post and delete this notification

                                String type = model.getType();

                                // Public-comment branch: flags the comment as selected and writes
                                // 500000000 to its commentscounter before opening the public
                                // comments screen. Once the notification is removed, the counter
                                // is overwritten with the string "0".
                                if (type.equals("commented on your public post")) {

                                    ComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain").child(model.getPostkey()).child("CommentsMain");
                                    ComntPostsMoreRef.child(model.getCommentkey0()).child("selected").setValue("selected");
                                    ComntPostsMoreRef.child(model.getCommentkey0()).child("commentscounter").setValue(500000000);

                                    Intent intent = new Intent(getActivity(), CommentsActivityonMainPosts.class);
                                    intent.putExtra("PostKeyRefer", model.getPostkey());
                                    startActivity(intent);

                                    // The completion callback runs whether or not the removal
                                    // succeeded, because the task result is not checked. Because
                                    // it reads the ComntPostsMoreRef field when it runs, a second
                                    // tap in this branch before completion points it at the newer
                                    // comment.
                                    NotificationComntRef.child(currentUserId).child(NotificationKey).removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    ComntPostsMoreRef.child(model.getCommentkey0()).child("commentscounter").setValue("0");

                                                }
                                            });

                                } else if (type.equals("replied on your public comment") || type.equals("replied on your public reply on comment")) {

                                    ComntRepliesRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(model.getPostkey()).child("RepliesMain").child(model.getCommentkey0());
                                    UpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("UpdateComments2");
                                    // repliescounter is set to "0" now and replaced with the
                                    // notification's "order" value once the notification has been
                                    // removed.
                                    ComntRepliesRef.child(model.getCommentkey1()).child("repliescounter").setValue("0");
                                    ComntRepliesRef.child(model.getCommentkey1()).child("selected").setValue("selected");
                                    // Records the parent comment key under UpdateComments2/<uid>,
                                    // written before the comments screen is started.
                                    UpdateCommentsRef2.child(currentUserId).setValue(model.getCommentkey0());

                                    Intent intent = new Intent(getActivity(), CommentsActivityonMainPosts.class);
                                    intent.putExtra("PostKeyRefer", model.getPostkey());
                                    startActivity(intent);

                                    NotificationComntRef.child(currentUserId).child(NotificationKey).removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    // Restores repliescounter to the model's order value
                                                    // after removal, whatever the removal's outcome.
                                                    ComntRepliesRef.child(model.getCommentkey1()).child("repliescounter").setValue(model.getOrder());

                                                }
                                            });


                                } else if (type.equals("commented on your private post")) {

                                    XComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain").child(model.getToUid()).child(model.getPostkey()).child("XCommentsMain");
                                    XComntPostsMoreRef.child(model.getCommentkey0()).child("selected").setValue("selected");
                                    XComntPostsMoreRef.child(model.getCommentkey0()).child("commentscounter").setValue(500000000);

                                    Intent intent = new Intent(getActivity(), CommentsActivityonPrivatePosts.class);
                                    intent.putExtra("PostKeyRefer", model.getPostkey());
                                    // The private comments screen is given the owner's uid in
                                    // addition to the post key, matching the extra path level used
                                    // above.
                                    intent.putExtra("UID", model.getToUid());
                                    startActivity(intent);

                                    NotificationComntRef.child(currentUserId).child(NotificationKey).removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    // Stored as the string "0", the same reset value the
                                                    // public branch writes.
                                                    XComntPostsMoreRef.child(model.getCommentkey0()).child("commentscounter").setValue("0");
                                                }
                                            });
                                } else if (type.equals("replied on your private comment") || type.equals("replied on your private reply on comment")) {
                                    XComntRepliesRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(model.getToUid()).child(model.getPostkey()).child("XRepliesMain").child(model.getCommentkey0());
                                    XUpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("XUpdateComments2");
                                    XComntRepliesRef.child(model.getCommentkey1()).child("repliescounter").setValue("0");
                                    XComntRepliesRef.child(model.getCommentkey1()).child("selected").setValue("selected");
                                    XUpdateCommentsRef2.child(currentUserId).setValue(model.getCommentkey0());

                                    Intent intent = new Intent(getActivity(), CommentsActivityonPrivatePosts.class);
                                    intent.putExtra("PostKeyRefer", model.getPostkey());
                                    intent.putExtra("UID", model.getToUid());
                                    startActivity(intent);


                                    NotificationComntRef.child(currentUserId).child(NotificationKey).removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    // Reads the XComntRepliesRef field when the callback
                                                    // runs, so it targets the reference set by the most
                                                    // recent private-reply tap.
                                                    XComntRepliesRef.child(model.getCommentkey1()).child("repliescounter").setValue(model.getOrder());
                                                }
                                            });
                                }


                            }
                        });
                    }


                    @NonNull
                    @Override
                    public CommentsSendersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        // Rows are inflated with the RecyclerView as parent but not attached, so
                        // the row layout's own parameters apply.
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.all_users_sent_comments_display_layout, parent, false);
                        CommentsSendersViewHolder viewHolder = new CommentsSendersViewHolder(view);
                        return viewHolder;
                    }
                };

        // The adapter is set before startListening so the first data load goes straight to an
        // attached list.
        CommentsSenderList.setAdapter(adapter);
        adapter.startListening();
        // Stored only after listening has started, so a non-null field always means an active
        // adapter that onDestroyView must stop.
        commentsAdapter = adapter;


    }

    /**
     * Looks up each row's views once when the holder is created, so binding only sets text, images
     * and the click listener.
     */
    public static class CommentsSendersViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profileImage;
        TextView username, time, date, type, commentTopTxt1;

        public CommentsSendersViewHolder(@NonNull View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.all_senders_comment_profile_image);
            username = itemView.findViewById(R.id.all_senders_comment_user_name);
            time = itemView.findViewById(R.id.all_senders_comment_time);
            date = itemView.findViewById(R.id.all_senders_comment_date);
            type = itemView.findViewById(R.id.all_senders_comment_type);
            commentTopTxt1 = itemView.findViewById(R.id.comment_top_txt1);

        }
    }
}
