/*
 * Shows the signed-in user's private replies under one comment of a post and lets them reply to a
 * chosen reply. A realtime listener on a per-user node supplies the comment key. When it arrives,
 * the fragment builds database references under the post owner's uid and the post key, attaches a
 * new adapter, reads every reply once ordered by repliescounter into a queue, and hands that queue
 * to the adapter ten at a time as the list reaches its bottom. Rows call GoToUserDetails2 to
 * record the reply being answered. The send button then checks that this reply still exists,
 * writes the new reply, records the replier, recounts the post's comments, notifies the addressee
 * and reloads the list.
 */
package com.dralara.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.dralara.android.Utils.LocateUtils;
import com.vanniktech.emoji.EmojiPopup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the adapter's callback so a tapped row can pass back the key, owner, name and image
 * of the reply it holds; these fill the commentTo fields used when composing.
 */
public class PrivateRepliesFragment extends Fragment implements PrivateReplyAdapter.IUserRecycler2{

    private static final String TAG = "MainRepliesFragment";

    private RecyclerView recyclerView2;
    private LinearLayoutManager linearLayoutManager2;
    private PrivateReplyAdapter privateReplyAdapter;

    private TextView postUserName,firstReply, postDate,postKeyword, postDescription, postTime;
    private CircleImageView postProfileImage, currentUserProfileImage2;

    private TextView ReplyReceiver2;
    private LinearLayout ReplyReply;
    private EditText ReplyReplyInputText1;

    private ImageButton CommentReplyButton2, emojiBtn2, keyboardBtn2;
    private ImageView ReplyCancel2,Pagination;

    private TextView replyReplyReceiverBeforeTxt, replyReplyReceiverAfterTxt, noReplyMemo;

    /**
     * commentToUID0, commentToUsername0, commentToProfileImage0, commentToReplyKey0 and
     * secondaryCommentKey are set only by GoToUserDetails2; CommentKey0 comes from the
     * XUpdateComments2 listener; commentToReplyKey0Old holds the target key at the last send.
     */
    private String PostKey, currentUserId,CommentKey0,uid,commentToReplyKey0Old,
            commentToUID0, commentToProfileImage0, commentToUsername0, commentToReplyKey0, order;

    /**
     * Copied into the repliescounter0 field of both copies of a new reply; it arrives from the
     * adapter through GoToUserDetails2.
     */
    private long countReply;
    private String secondaryCommentKey,key2;

    private DatabaseReference UsersRef, NotificationComntRef;

    private FirebaseAuth mAuth;
    private LinearLayout MainLinLay;
    ProgressBar loadingBar2;
    /**
     * Size of the page just taken from the queue in getUsers, either 10 or whatever was left.
     */
    int lastSize;

    private DatabaseReference XComntPostsMoreRef,XComntPostsMoreRef0, XReplyPostsMoreRef0, XComntRepliesRef0, XComntRepliesRefLikesExtra, XPostsRef, XReplyPostsMoreRef, XUpdateCommentsRef2;
    /**
     * Kept so onDestroyView can detach the two listeners that keep firing while the view exists.
     */
    private ValueEventListener userImageListener, commentKeyListener;

    /**
     * True once a page has been handed to the adapter; getUsers does nothing while it is true, so
     * the scroll handler resets it to false right before asking for the next page.
     */
    boolean isLoading=false;
    Boolean LikeChecker = false;
    Boolean isCheck = true;
    int commentsNumber = 0;
    /**
     * Number of replies still waiting in newRepliesList0; when it is zero, reaching the bottom of
     * the list loads nothing more.
     */
    int originSize;
    /**
     * Queue of loaded replies not yet shown, consumed from its head; it is recreated whenever the
     * comment key changes and after each successful send.
     */
    List<RepliesPrivate> newRepliesList0;

    /**
     * Used as a prefix for string resource names; onCreateView replaces it with "en" when the
     * device language has no usable resource.
     */
    private String Lang = LocateUtils.getDeviceLanguage();


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_private_replies, container, false);

        // getIdentifier returns 0 when no string resource has that name. For example, with Lang
        // "xx" and no resource named "xx", Lang becomes "en", so later lookups use names such as
        // "en_no_reply_memo_pr". A resource that exists but is empty also falls back.
        if(getResources().getIdentifier(Lang,"string", getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang,"string", getContext().getPackageName())))) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user; getCurrentUser() returns null otherwise and this line throws.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");

        Intent intent = getActivity().getIntent();


        // A PostKeyRefer extra wins over PostKey. One of the two, plus UID, must be present in the
        // launching intent, or toString() is called on null.
        if (intent.hasExtra("PostKeyRefer")){// any additional things we passed?

            PostKey =  getActivity().getIntent().getExtras().get("PostKeyRefer").toString();


        }else{

            PostKey =  getActivity().getIntent().getExtras().get("PostKey").toString();

        }
        // uid selects the owner branch under every XPostsMore node and is sent as toUid in the
        // notification.
        uid =getActivity().getIntent().getExtras().get("UID").toString();

        XComntRepliesRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain");




        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        ReplyReply = view.findViewById(R.id.comment_place2_pr);
        ReplyReplyInputText1 = view.findViewById(R.id.reply_reply_input_pr);
        ReplyCancel2 = view.findViewById(R.id.reply_cancel2_pr);
        ReplyReceiver2 = view.findViewById(R.id.reply_receiver2_pr);
        currentUserProfileImage2 = view.findViewById(R.id.users_profile_image2_pr);
        CommentReplyButton2 = view.findViewById(R.id.post_reply_reply_button_pr);
        MainLinLay = view.findViewById(R.id.main_lin_lay_pr);
        replyReplyReceiverBeforeTxt = view.findViewById(R.id.reply_reply_receiver_before_txt_pr);
        replyReplyReceiverAfterTxt = view.findViewById(R.id.reply_reply_receiver_after_txt_pr);
        noReplyMemo = view.findViewById(R.id.no_reply_memo_pr);

        ReplyReplyInputText1.setHint(getResources().getString(getResources().getIdentifier(Lang + "_reply_reply_input_hint_pr","string", getContext().getPackageName())));
        replyReplyReceiverBeforeTxt.setText(getResources().getString(getResources().getIdentifier(Lang +"_reply_reply_receiver_before_txt_pr","string", getContext().getPackageName())));
        replyReplyReceiverAfterTxt.setText(getResources().getString(getResources().getIdentifier(Lang +"_reply_reply_receiver_after_txt_pr","string", getContext().getPackageName())));
        noReplyMemo.setText(getResources().getString(getResources().getIdentifier(Lang +"_no_reply_memo_pr","string", getContext().getPackageName())));

        // Only hides the reply box; the typed text stays in the field.
        ReplyCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReplyReply.setVisibility(View.GONE);
            }
        });

        //****************emoji****************
        emojiBtn2 = view.findViewById(R.id.private_reply_reply_emoji_button);
        keyboardBtn2 = view.findViewById(R.id.private_reply_reply_keyboard_button);

        EmojiPopup popup;
        View rootView =  view.findViewById(R.id.root_view_private_reply_reply);

        // The popup is bound to the reply input, so chosen emoji are inserted into that field.
        popup= EmojiPopup.Builder.fromRootView(rootView).build(ReplyReplyInputText1);




        // The emoji and keyboard buttons swap visibility, so only the one that switches to the
        // other input mode is shown.
        emojiBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiBtn2.setVisibility(View.INVISIBLE);
                keyboardBtn2.setVisibility(View.VISIBLE);
                popup.toggle();
            }
        });

        keyboardBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiBtn2.setVisibility(View.VISIBLE);
                keyboardBtn2.setVisibility(View.INVISIBLE);
                popup.dismiss();
                showKeyboard(getActivity());
            }
        });
        //**************************************


        UsersRef.child(currentUserId).addValueEventListener(userImageListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    String userImage = dataSnapshot.child("profileimage").getValue().toString();
                    Picasso.get().load(userImage).placeholder(R.drawable.ic_baseline_profile).into(currentUserProfileImage2);
                }            }
            @Override
            public void onCancelled(DatabaseError databaseError) {            }});

        //****************NEW REPLIES*****************************************************************************
        XUpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("XUpdateComments2").child(currentUserId);

        // The node's value is the key of the comment whose replies are shown. Each change rebuilds
        // the references and the adapter, so the list always follows the latest key.
        XUpdateCommentsRef2.addValueEventListener(commentKeyListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    // A fresh queue, so replies already queued for an earlier comment key are not
                    // mixed into the new list.
                    newRepliesList0 = new ArrayList<>();
                    isLoading=false;


                    noReplyMemo.setVisibility(View.GONE);
                    MainLinLay.setVisibility(View.VISIBLE);

                    // loadingBar2 is only assigned here, so getUsers and the scroll handler rely
                    // on this snapshot having arrived first.
                    loadingBar2 = view.findViewById(R.id.loading_circular_bar2);
                    loadingBar2.setVisibility(View.VISIBLE);
                    CommentKey0 = dataSnapshot.getValue().toString();
                    // Replies for this comment live at
                    // XPostsMore_RepliesMain/uid/PostKey/XRepliesMain/CommentKey0; the next lines
                    // point at the likes branch, the post's comments and the whole replies branch
                    // used for recounting.
                    XReplyPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(uid).child(PostKey).child("XRepliesMain").child(CommentKey0);
                    XComntRepliesRefLikesExtra = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain_LikesExtra").child(uid).child(PostKey).child(CommentKey0);
                    XComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain").child(uid).child(PostKey).child("XCommentsMain");
                    XReplyPostsMoreRef0 =FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(uid).child(PostKey).child("XRepliesMain");
                    XComntPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");


                    // The layout manager is recreated on every key change, together with the
                    // adapter built in RecyclerAdapterActivation.
                    recyclerView2 =(RecyclerView)view.findViewById(R.id.replies_list_pr);
                    linearLayoutManager2 = new LinearLayoutManager(getContext());
                    recyclerView2.setLayoutManager(linearLayoutManager2);

                    RecyclerAdapterActivation();

                }else {
                    // With no comment key stored for this user, the list area is hidden and the
                    // empty-state memo is shown.
                    MainLinLay.setVisibility(View.GONE);
                    noReplyMemo.setVisibility(View.VISIBLE);
                } }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }});


        //*********************************************************************************************************
        ReplyReplyInputText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                // beforeTextChanged runs before the edit is applied, so the length checked is the
                // old one: the dialog appears when an edit starts on text already 5000 characters
                // or longer.
                String ReplyReplyLimitTitle = getResources().getString(getResources().getIdentifier(Lang+"_private_comnt_reply_reply_limit_title","string", getContext().getPackageName()));
                String ReplyReplyLimitMessage = getResources().getString(getResources().getIdentifier(Lang+"_private_comnt_reply_reply_limit_message","string", getContext().getPackageName()));
                String ReplyReplyLimitPositive = getResources().getString(getResources().getIdentifier(Lang+"_private_comnt_reply_reply_limit_positive","string", getContext().getPackageName()));



                if (ReplyReplyInputText1.length() > 4999){
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(ReplyReplyLimitTitle)
                            .setMessage(ReplyReplyLimitMessage)
                            .setPositiveButton(ReplyReplyLimitPositive, null)
                            .show();

                }
                // Hidden on every edit; onTextChanged shows it again only when the field is not
                // empty, so clearing the field leaves the send button hidden.
                CommentReplyButton2.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                if (!TextUtils.isEmpty(ReplyReplyInputText1.getText())){
                    CommentReplyButton2.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {



            }
        });

        CommentReplyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Saved so that GoToUserDetails2 can compare a newly chosen target against the
                // last one sent to and reset the receiver label.
                commentToReplyKey0Old = commentToReplyKey0;


                    // The sender's name and image are read once at send time, so the reply carries
                    // the current profile values.
                    UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()){
                                String userName = dataSnapshot.child("usrname").getValue().toString();
                                String userProfileImage = dataSnapshot.child("profileimage").getValue().toString();

                                ValidateComments3Primary(userName, userProfileImage);

                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (userImageListener != null) {
            UsersRef.child(currentUserId).removeEventListener(userImageListener);
        }
        if (commentKeyListener != null) {
            XUpdateCommentsRef2.removeEventListener(commentKeyListener);
        }
    }



    /**
     * Builds a new adapter each time, dropping any rows shown before, and then reloads from the
     * database through getUsers0.
     */
    private void RecyclerAdapterActivation() {

        privateReplyAdapter = new PrivateReplyAdapter(getContext(), uid, PostKey, CommentKey0,ReplyReply, ReplyReplyInputText1, ReplyReceiver2, this);
        recyclerView2.setAdapter(privateReplyAdapter);
        // Called on every rebuild; without clearing, each rebuild would stack another scroll
        // listener and request pages several times per scroll.
        recyclerView2.clearOnScrollListeners();
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any scroll state change, including the start of a drag, closes the soft keyboard.
            hideKeyboard(getActivity());

        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);



            // dy > 0 means a downward scroll; FOCUS_DOWN is a positive value, so
            // canScrollVertically tests whether the list can move further down, and false means
            // the bottom is reached.
            if (dy > 0) {
                if (!recyclerView.canScrollVertically(RecyclerView.FOCUS_DOWN)){

                    // Only loads when replies remain queued; isLoading is cleared so that getUsers
                    // accepts the request.
                    if (originSize > 0) {
                        loadingBar2.setVisibility(View.VISIBLE);
                        isLoading = false;

                        //get recycler items
                        getUsers();
                    }
                }
            }
        }
    });
    getUsers0();
}

    //****************POST NEW COMMENT IN REPLY*****************************************************************************
    private void ValidateComments3Primary(final String userName, final String userProfileImage){
        XReplyPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The reply being answered must still exist under this comment; otherwise the
                // receiver label is replaced with a deleted-target notice and nothing is sent.
                if (dataSnapshot.exists() && dataSnapshot.hasChild(commentToReplyKey0)){
                    // ValidateComments3 reads the input text synchronously, so it must run before
                    // setText("") clears the field.
                    ValidateComments3(userName,userProfileImage);
                    ReplyReplyInputText1.setText("");
                    ReplyReply.setVisibility(View.GONE);

                }else{
                    replyReplyReceiverBeforeTxt.setVisibility(View.GONE);
                    String notExist = getResources().getString(getResources().getIdentifier(Lang + "_comment_to_someoneelse_delete_notif", "string", getContext().getPackageName()));
                    replyReplyReceiverAfterTxt.setText(notExist);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }



    private void ValidateComments3(final String userName, final String userProfileImage) {


        // Collapses each run of newlines into one, so "a\n\n\nb" becomes "a\nb". Text that is
        // empty after this is not sent.
        String commentText = ReplyReplyInputText1.getText().toString().replaceAll("\n+","\n");

        if (TextUtils.isEmpty(commentText)){
            //do nothing
        } else{

            // Scrolls to the top before the list is rebuilt after a successful send.
            recyclerView2.smoothScrollToPosition(0);

            // order is a 14-digit UTC timestamp from yyyyMMddHHmmss, so comparing two such strings
            // as text gives the same result as comparing the times.
            order = getUTCDate();
            String saveCurrentTime = getUTCTimeOnly();
            String saveCurrentDate = getUTCDateOnly();
            String saveCurrentDateMMM = getUTCDateOnlyMMM();

            long milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();//from 1970


            // The key starts with the timestamp, so keys sort by time, and ends with the sender's
            // uid, so two users sending in the same second get different keys.
            String RandomKey = order+"___"+currentUserId;

            // First copy, stored directly under the comment with repliescounter 0; after the last
            // step succeeds this counter is overwritten with order.
            HashMap commentsMap = new HashMap();
            commentsMap.put("commentToUsername", commentToUsername0);
            commentsMap.put("commentToProfileImage", commentToProfileImage0);
            commentsMap.put("commentToReplyKey", commentToReplyKey0);
            commentsMap.put("commentToUID", commentToUID0);
            commentsMap.put("uid",currentUserId);
            commentsMap.put("commentkey",RandomKey);
            commentsMap.put("commentMain",commentText);
            commentsMap.put("date", saveCurrentDateMMM);
            commentsMap.put("time", saveCurrentTime);
            commentsMap.put("milliseconds", milliseconds);
            commentsMap.put("usrname",userName);
            commentsMap.put("profileimage",userProfileImage);
            commentsMap.put("repliescounter0", countReply);
            // The list query orders by this child. In the database's ordering, numbers sort before
            // strings, so a reply whose counter is still 0 comes before those already holding a
            // timestamp.
            commentsMap.put("repliescounter", 0);




            // The steps run in sequence through the completion callbacks: this write, the nested
            // copy, the replier record, then the notification. Each later step runs only if the
            // one before it succeeded.
            XReplyPostsMoreRef.child(RandomKey).updateChildren(commentsMap)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()){



                                HashMap commentsMap = new HashMap();
                                commentsMap.put("commentToUsername", commentToUsername0);
                                commentsMap.put("commentToProfileImage", commentToProfileImage0);
                                commentsMap.put("commentToReplyKey", commentToReplyKey0);
                                commentsMap.put("commentToUID", commentToUID0);
                                commentsMap.put("uid",currentUserId);
                                commentsMap.put("commentkey",RandomKey);
                                commentsMap.put("commentMain",commentText);
                                commentsMap.put("date", saveCurrentDateMMM);
                                commentsMap.put("time", saveCurrentTime);
                                commentsMap.put("milliseconds", milliseconds);
                                commentsMap.put("usrname",userName);
                                commentsMap.put("profileimage",userProfileImage);
                                commentsMap.put("repliescounter0", countReply);
                                commentsMap.put("order", order);

                                // Second copy nested under the row passed in as
                                // secondaryCommentKey; unlike the first copy it carries order and
                                // has no repliescounter.
                                XReplyPostsMoreRef.child(secondaryCommentKey).child(RandomKey).updateChildren(commentsMap)
                                        .addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {
                                                if (task.isSuccessful()) {

                                                    // Records the sender's uid under the post's branch,
                                                    // keyed by the same uid, so repeated replies by one
                                                    // user leave a single entry.
                                                    XComntRepliesRef0.child(uid).child(PostKey).child(currentUserId).setValue(currentUserId).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()){

                                                                // Starts the recount of the post's comments; it runs
                                                                // on its own and the notification below does not
                                                                // wait for it.
                                                                SavingCommentsNumbers();


                                                                HashMap commentsMap000 = new HashMap();
                                                                commentsMap000.put("uid",currentUserId);
                                                                commentsMap000.put("usrname",userName);
                                                                commentsMap000.put("profileimage",userProfileImage);
                                                                commentsMap000.put("order", order);
                                                                commentsMap000.put("date", saveCurrentDateMMM);
                                                                commentsMap000.put("time", saveCurrentTime);
                                                                commentsMap000.put("milliseconds", milliseconds);
                                                                commentsMap000.put("postkey",PostKey);
                                                                commentsMap000.put("toUid",uid);
                                                                commentsMap000.put("commentkey0",CommentKey0);
                                                                commentsMap000.put("commentkey1",RandomKey);
                                                                commentsMap000.put("type","replied on your private reply on comment");

                                                                // The notification is filed under the addressee's
                                                                // uid with the new reply's key, so each reply
                                                                // creates its own entry.
                                                                NotificationComntRef.child(commentToUID0).child(RandomKey).updateChildren(commentsMap000)
                                                                        .addOnCompleteListener(new OnCompleteListener() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task task) {
                                                                                if (task.isSuccessful()){

                                                                                    // Clearing the queue and rebuilding the adapter
                                                                                    // reloads the whole list from the database,
                                                                                    // including the new reply.
                                                                                    newRepliesList0 = new ArrayList<>();
                                                                                    isLoading=false;
                                                                                    RecyclerAdapterActivation();
                                                                                    ReplyReply.setVisibility(View.INVISIBLE);

                                                                                    String ReplyReplySending = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_reply_successReplySending_toast", "string", getContext().getPackageName()));
                                                                                    Toast.makeText(getContext(), ReplyReplySending, Toast.LENGTH_SHORT).show();
                                                                                    // Replaces the 0 written in the first copy with the
                                                                                    // timestamp, which changes where the reply sorts
                                                                                    // under orderByChild("repliescounter").
                                                                                    XReplyPostsMoreRef.child(RandomKey).child("repliescounter").setValue(order);
                                                                                }

                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    });


                                                }}});



                            }else {




                                // Shown only when the first write fails; failures in the later
                                // steps show no message.
                                String ReplyReplyFail = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_reply_failCommentSending_toast", "string", getContext().getPackageName()));
                                Toast.makeText(getContext(), ReplyReplyFail, Toast.LENGTH_SHORT).show();

                            }

                        }
                    });

        }

    }
    //***********************************************************************************************************************************

    private void SavingCommentsNumbers() {
        // Total written = number of comments on the post + the sum of the direct child counts of
        // every node under XRepliesMain. If the post has no comments, nothing is written.
        XComntPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    int l = (int) snapshot.getChildrenCount();

                    XReplyPostsMoreRef0.orderByKey()
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        // m is the number of reply nodes; each gets its own read,
                                        // and the total is written only after all m reads have
                                        // reported data.
                                        int m =  (int) snapshot.getChildrenCount();
                                        final int[] counts = new int[2];

                                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                            String key = dataSnapshot.getKey();

                                            XReplyPostsMoreRef0.child(key)
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if (snapshot.exists()) {
                                                                // The counters belong to this recount only, so
                                                                // overlapping recounts do not mix.
                                                                counts[0] = counts[0] + 1;
                                                                // counts[0] is how many reads have returned,
                                                                // counts[1] the running sum of their child counts.
                                                                // For example, with 3 comments and two reply nodes
                                                                // holding 2 and 5 children, the counts end at {2, 7}
                                                                // and 7 + 3 = 10 is written.
                                                                counts[1] =  (int)(counts[1] + snapshot.getChildrenCount());

                                                                // If any read finds its node gone or is cancelled,
                                                                // counts[0] never reaches m and no number is
                                                                // written.
                                                                if(counts[0]==m) {
                                                                    int j = counts[1] + l;

                                                                    XComntPostsMoreRef0.child(uid).child(PostKey).child("commentsNumber").setValue(j);
                                                                }

                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                        }





                                    }else {
                                        // With no replies at all, the count is just the number of
                                        // comments.
                                        XComntPostsMoreRef0.child(uid).child(PostKey).child("commentsNumber").setValue(l);
                                    }}

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) { }
                            });
                }}
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });



    }
    //**************************KEYBOARD***************************************************************
    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        // With nothing focused, a new View is used; it is not attached, so nothing is shown.
        if (view == null) {
            view = new View(activity);
        }
        imm.showSoftInput(view, 0);
    }
    /**
     * Does nothing when no view has focus, since the window token comes from the focused view;
     * HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    //********************************************************************************************
    public static String getUTCTimeOnly(){
        // Locale.ENGLISH keeps digits and, in the MMM variant, month names in English whatever the
        // device locale; each helper formats the current instant in UTC.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String time = timeFormat.format(date);
        return time; }
    //********************************************************************************************
    public static String getUTCDateOnly(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String dateStr = dateFormat.format(date);
        return dateStr; }
    //********************************************************************************************
    public static String getUTCDateOnlyMMM(){
        // MMM gives a three-letter English month; this form is what replies and notifications
        // store as their date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd",Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String dateStr = dateFormat.format(date);
        return dateStr; }
    //********************************************************************************************
    public static String getUTCDate(){
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.ENGLISH);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String time = timeFormat.format(date);
        return time;
    }
    //********************************************************************************************
    private void getUsers0() {
        // One-time read of every reply under the comment, sorted by repliescounter. The whole list
        // is queued, then only the first page is handed to the adapter.
        XReplyPostsMoreRef.orderByChild("repliescounter").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // With no replies, nothing is queued, originSize keeps its last value and no page
                // is requested.
                if (dataSnapshot.hasChildren()) {

                    for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        RepliesPrivate newlist = snapshot.getValue(RepliesPrivate.class);
                        newRepliesList0.add(newlist);
                    }
                    originSize=newRepliesList0.size();
                    getUsers();

                }}
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Moves up to ten replies from the head of the queue into a new list and passes that list to
     * the adapter. For example, 23 queued replies are shown as pages of 10, 10 and 3, while
     * originSize goes 13, 3, 0.
     */
    private void getUsers() {
        List<RepliesPrivate> newRepliesList = new ArrayList<>();

        if (!isLoading) {
            if (originSize > 10) {

                lastSize = 10;
                for (int i = 0; i < lastSize; i++) {
                    // Always taking index 0 and then removing it keeps the queue's sorted order in
                    // the pages.
                    RepliesPrivate newUser0 = newRepliesList0.get(0);
                    newRepliesList.add(newUser0);
                    newRepliesList0.remove(0);
                    originSize = newRepliesList0.size();

                }
                privateReplyAdapter.addAll0(newRepliesList);
                loadingBar2.setVisibility(View.GONE);
                // Blocks further pages until the scroll handler clears the flag at the next bottom
                // reach.
                isLoading = true;

            } else if (originSize > 0 && originSize <= 10) {

                // lastSize is fixed before the loop because originSize shrinks on every pass.
                lastSize = originSize;
                for (int i = 0; i < lastSize; i++) {
                    RepliesPrivate newUser0 = newRepliesList0.get(0);
                    newRepliesList.add(newUser0);
                    newRepliesList0.remove(0);
                    originSize = newRepliesList0.size();
                }
                privateReplyAdapter.addAll0(newRepliesList);
                loadingBar2.setVisibility(View.GONE);
                isLoading = true;


            }
        }
    }

    @Override
    public void GoToUserDetails2(String secondaryCommentKey,String commentToUsername0,String commentToProfileImage0,String commentToUID0,String commentToReplyKey0, long countReply) {

        // Stores the chosen target; the next send writes these values into the reply and addresses
        // the notification to commentToUID0.
        this.secondaryCommentKey = secondaryCommentKey;
        this.commentToUsername0=commentToUsername0;
        this.commentToProfileImage0=commentToProfileImage0;
        this.commentToUID0=commentToUID0;
        this.commentToReplyKey0=commentToReplyKey0;
                this.countReply=countReply;
        // Restores the normal before and after receiver text that ValidateComments3Primary
        // replaces when a target has been deleted.
        if(commentToReplyKey0!=commentToReplyKey0Old){
            replyReplyReceiverBeforeTxt.setVisibility(View.VISIBLE);
            replyReplyReceiverAfterTxt.setText(getResources().getString(getResources().getIdentifier(Lang +"_reply_reply_receiver_after_txt_pr","string", getContext().getPackageName())));


        }}

}
