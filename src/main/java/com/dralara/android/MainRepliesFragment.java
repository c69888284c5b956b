/*
 * Shows the replies under one comment of a post and lets the signed-in user answer a specific
 * reply. A persistent listener on UpdateComments2/{uid} supplies the comment key. Each change of
 * that key rebuilds the database references and the adapter, loads every reply into a pending
 * list, and pages that list into the adapter ten at a time as the list is scrolled to its end. The
 * adapter reports a tapped reply through GoToUserDetails2, which fills the target fields that the
 * send path reads later. Sending first re-checks that the target still exists, then chains writes
 * for the reply, a nested copy, a participant marker, the post's comment total and a notification,
 * and finally reloads the list.
 */
package com.dralara.android;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import java.util.Objects;
import java.util.TimeZone;

/**
 * The adapter calls back into this fragment through IUserRecycler2 when a reply is chosen as the
 * target, so GoToUserDetails2 must run before the send button can produce a complete reply record.
 */
public class MainRepliesFragment extends Fragment implements MainReplyAdapter.IUserRecycler2 {

    private static final String TAG = "MainRepliesFragment";
    /**
     * Starts as the device language code and may be replaced by "en" in onCreateView; every
     * localized text in this class is looked up as Lang plus a suffix, so it must be settled
     * before any lookup.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    /**
     * Describe the reply being answered; GoToUserDetails2 fills them, and ValidateComments3 copies
     * them into both written records and uses commentToUID0 as the notification recipient.
     */
    private String commentToUsername0; private String commentToProfileImage0; private String commentToReplyKey0;
    private String secondaryCommentKey; private String commentToUID0;

    /**
     * Timestamp of the latest send, shared by the nested completion callbacks, which read it as
     * the notification's order and as the final repliescounter value.
     */
    private String order;

    private LinearLayout ReplyReply;
    private TextView ReplyReceiver2, noReplyMemo;
    private EditText ReplyReplyInputText1;
    private ImageView Pagination, ReplyCancel2;
    private LinearLayout MainLinLay;
    private CircleImageView currentUserProfileImage2;
    private CircleImageView postProfileImage;
    private TextView postUserName, replyReplyReceiverBeforeTxt, replyReplyReceiverAfterTxt;
    private TextView firstReply;
    private TextView postTime;
    private TextView postDate;
    private TextView postDescription;
    private ImageButton CommentReplyButton2, emojiBtn2, keyboardBtn2;
    private TextView postKeyword;

    /**
     * Counter handed over by the adapter with the chosen target and stored unchanged as
     * repliescounter0.
     */
    private long countReply;

    private DatabaseReference PostsRef;
    /**
     * Except for ComntRepliesRef0, these depend on the current comment key and are rebuilt each
     * time UpdateComments2 changes.
     */
    private DatabaseReference ComntRepliesRef0, ReplyPostsMoreRef, ReplyPostsMoreRef0, ComntPostsMoreRef, ComntPostsMoreRef0, ComntRepliesRefLikesExtra;
    private DatabaseReference NotificationComntRef;
    private DatabaseReference UsersRef, UpdateCommentsRef2;
    /**
     * Held so onDestroyView can detach the two persistent listeners.
     */
    private ValueEventListener userImageListener, updateCommentsListener;

    private RecyclerView recyclerView2;
    private LinearLayoutManager linearLayoutManager2;
    private MainReplyAdapter mainRepliesAdapter;
    ProgressBar loadingBar2;

    private String PostKey, key2;

    private FirebaseAuth mAuth;
    private String currentUserId;

    /**
     * Set to true after a page is moved into the adapter; the scroll handler and reload path reset
     * it to false before asking for the next page.
     */
    boolean isLoading = false;
    /**
     * Replies fetched but not yet shown; getUsers takes pages from its front.
     */
    List<RepliesMain> newRepliesList0;
    int lastSize;
    /**
     * Number of replies still pending in newRepliesList0; the scroll handler loads more only while
     * it is above zero.
     */
    int originSize;


    Boolean LikeChecker = false;
    Boolean isCheck = true;

    /**
     * Comment whose replies are shown, read as the value of UpdateComments2/{uid}.
     */
    private String CommentKey0;
    /**
     * Target key captured when the send button is pressed, compared in GoToUserDetails2 to decide
     * whether to restore the receiver labels.
     */
    private String commentToReplyKey0Old;

    int commentsNumber = 0;

    /**
     * Builds the composer and list, and registers the two persistent listeners that drive loading;
     * the data load itself starts only when UpdateComments2 reports a comment key.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_main_replies, container, false);

        // A language whose code-named string is empty falls back to "en". Every text below is
        // looked up as Lang plus a suffix. A missing name gives identifier 0, which also falls
        // back to "en", since getString would throw Resources.NotFoundException for it.
        int langId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))) {
            Lang = "en"; }

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; with no current user getUid would be called on null.
        currentUserId = mAuth.getCurrentUser().getUid();
        Intent test = this.getActivity().getIntent();
        // The "PostKeyRefer" extra takes precedence over "PostKey"; the activity intent must carry
        // one of them, or toString is called on null.
        if (test.hasExtra("PostKeyRefer")) {
            PostKey = test.getExtras().get("PostKeyRefer").toString(); }
        else { PostKey = test.getExtras().get("PostKey").toString(); }
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        ComntRepliesRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain");
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");

        ReplyReply = view.findViewById(R.id.comment_place2);
        ReplyReplyInputText1 = view.findViewById(R.id.reply_reply_input);
        ReplyCancel2 = view.findViewById(R.id.reply_cancel2);
        ReplyReceiver2 = view.findViewById(R.id.reply_receiver2);
        currentUserProfileImage2 = view.findViewById(R.id.users_profile_image2);
        CommentReplyButton2 = view.findViewById(R.id.post_reply_reply_button);
        MainLinLay = view.findViewById(R.id.main_lin_lay);
        replyReplyReceiverBeforeTxt = view.findViewById(R.id.reply_reply_receiver_before_txt);
        replyReplyReceiverAfterTxt = view.findViewById(R.id.reply_reply_receiver_after_txt);
        noReplyMemo = view.findViewById(R.id.no_reply_memo);

        ReplyReplyInputText1.setHint(getResources().getString(getResources().getIdentifier(Lang + "_reply_reply_input_hint", "string", getContext().getPackageName())));
        replyReplyReceiverBeforeTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_reply_reply_receiver_before_txt", "string", getContext().getPackageName())));
        replyReplyReceiverAfterTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_reply_reply_receiver_after_txt", "string", getContext().getPackageName())));
        noReplyMemo.setText(getResources().getString(getResources().getIdentifier(Lang + "_no_reply_memo", "string", getContext().getPackageName())));


        // Only hides the composer; the typed text and chosen target stay in place for the next
        // opening.
        ReplyCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplyReply.setVisibility(View.GONE); } });


        emojiBtn2 = view.findViewById(R.id.main_reply_reply_emoji_button);
        keyboardBtn2 = view.findViewById(R.id.main_reply_reply_keyboard_button);

        // The popup is bound to the layout root and to the reply input, so emoji are inserted into
        // that field; the two buttons swap so exactly one of them is visible.
        EmojiPopup popup = EmojiPopup.Builder.fromRootView(view.findViewById(R.id.root_view_main_reply_reply)).build(ReplyReplyInputText1);
        emojiBtn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                emojiBtn2.setVisibility(View.INVISIBLE);
                keyboardBtn2.setVisibility(View.VISIBLE);
                popup.toggle();
            }
        });

        // Returning from the emoji panel dismisses the popup before asking for the soft keyboard,
        // so the two do not stack.
        keyboardBtn2.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            emojiBtn2.setVisibility(View.VISIBLE); keyboardBtn2.setVisibility(View.INVISIBLE); popup.dismiss(); showKeyboard(getActivity());
        } });

        // Keeps the composer avatar in step with the user's profile image for as long as the view
        // exists; a snapshot without "profileimage" makes requireNonNull throw.
        UsersRef.child(currentUserId).addValueEventListener(userImageListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) { if (dataSnapshot.exists()) {
                String userprofileimage = Objects.requireNonNull(dataSnapshot.child("profileimage").getValue()).toString();
                Picasso.get().load(userprofileimage).placeholder(R.drawable.ic_baseline_profile).into(currentUserProfileImage2); } }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {}});

        UpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("UpdateComments2").child(currentUserId);
        // Each change of this node restarts the list from scratch for the new comment key; when
        // the node is absent the list is hidden and the empty memo is shown instead.
        UpdateCommentsRef2.addValueEventListener(updateCommentsListener = new ValueEventListener() { @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) { if (dataSnapshot.exists()) {
                newRepliesList0 = new ArrayList<>();
                isLoading = false;
                noReplyMemo.setVisibility(View.GONE);
                MainLinLay.setVisibility(View.VISIBLE);
                // loadingBar2 is only assigned here, so getUsers and the scroll handler depend on
                // this branch having run at least once.
                loadingBar2 = view.findViewById( R.id.loading_circular_bar2);
                loadingBar2.setVisibility(View.VISIBLE);
                // The references below are derived from this key, so they are rebuilt on every
                // change rather than once in onCreateView.
                CommentKey0 = dataSnapshot.getValue().toString();
                ReplyPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(PostKey).child("RepliesMain").child(CommentKey0);
                ComntRepliesRefLikesExtra = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain_LikesExtra").child(PostKey).child(CommentKey0);
                ComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain").child(PostKey).child("CommentsMain");
                ReplyPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(PostKey).child("RepliesMain");
                ComntPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
                recyclerView2 = view.findViewById(R.id.replies_list);
                linearLayoutManager2 = new LinearLayoutManager(getContext());
                recyclerView2.setLayoutManager(linearLayoutManager2);
                RecyclerAdapterActivation(); } else { MainLinLay.setVisibility(View.GONE); noReplyMemo.setVisibility(View.VISIBLE); } } @Override
            public void onCancelled(@NonNull DatabaseError error) {}});

        ReplyReplyInputText1.addTextChangedListener(new TextWatcher() { @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String wrongTitle = getResources().getString(getResources().getIdentifier(Lang + "_main_comnt_reply_reply_limit_title", "string", getContext().getPackageName())); String wrongMessage = getResources().getString(getResources().getIdentifier(Lang + "_main_comnt_reply_reply_limit_message", "string", getContext().getPackageName())); String wrongPositive = getResources().getString(getResources().getIdentifier(Lang + "_main_comnt_reply_reply_limit_positive", "string", getContext().getPackageName()));
                // The dialog only warns when the text is already past 4999 characters; the edit
                // itself still goes through. The send button is hidden before every edit and shown
                // again in onTextChanged only if the field is non-empty, so an emptied field
                // leaves no button.
                if (ReplyReplyInputText1.length() > 4999) { new AlertDialog.Builder(getContext()) .setTitle(wrongTitle) .setMessage(wrongMessage) .setPositiveButton(wrongPositive, null) .show(); } CommentReplyButton2.setVisibility(View.INVISIBLE); } @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { if (!TextUtils.isEmpty( ReplyReplyInputText1.getText())) { CommentReplyButton2.setVisibility(View.VISIBLE); } } @Override
            public void afterTextChanged(Editable s) {} });

        CommentReplyButton2.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View view) {
                // Remembers which target this send was aimed at, so GoToUserDetails2 can tell when
                // the user later picks a target other than the one that failed.
                commentToReplyKey0Old = commentToReplyKey0;
                // The name and image are read fresh at send time and passed down the chain, so the
                // stored reply carries the sender's current profile values.
                UsersRef.child(currentUserId).addListenerForSingleValueEvent( new ValueEventListener() { @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) { if (dataSnapshot.exists()) {
                        String userName = Objects.requireNonNull(dataSnapshot.child("usrname").getValue()).toString();
                        String userProfileImage = Objects.requireNonNull(dataSnapshot.child("profileimage").getValue()).toString();
                        ValidateComments3Primary( userName, userProfileImage); } } @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {} });}});
        return view;}


    /**
     * Called on each comment-key change and after every successful send, always with
     * newRepliesList0 already emptied; it swaps in a new adapter and starts the first page load.
     */
    private void RecyclerAdapterActivation() {
        mainRepliesAdapter = new MainReplyAdapter(getContext(), PostKey, CommentKey0, ReplyReply, ReplyReplyInputText1, ReplyReceiver2, this);
        recyclerView2.setAdapter(mainRepliesAdapter);
        // Because this method runs repeatedly, old scroll listeners are removed first; otherwise
        // each one would call getUsers and several pages would load per scroll.
        recyclerView2.clearOnScrollListeners();
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() { @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState); hideKeyboard(getActivity());}
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) { super.onScrolled(recyclerView, dx, dy);
                // Loads the next page only while scrolling down, once the list cannot move further
                // down, and while replies remain pending. For example, with 13 pending, one
                // end-of-list scroll moves 10 into the adapter and leaves 3.
                if (dy > 0) { if (!recyclerView.canScrollVertically(1)) { if (originSize > 0) { //here load more replies
                    loadingBar2.setVisibility(View.VISIBLE); isLoading = false; getUsers(); } } } } } );
        getUsers0();
    }
    /**
     * Confirms that the target reply still exists under the comment before writing; if it was
     * deleted, the receiver label is replaced with a notice and the typed text is kept, so nothing
     * is sent.
     */
    private void ValidateComments3Primary( String userName, String userProfileImage ) {
        ReplyPostsMoreRef.addListenerForSingleValueEvent( new ValueEventListener() { @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                // The input is cleared and the composer hidden right after ValidateComments3
                // starts; that method reads the text synchronously before its first write, so
                // clearing afterwards does not lose it.
                if (dataSnapshot1.exists() && dataSnapshot1.hasChild(commentToReplyKey0) ) {
                    ValidateComments3(userName, userProfileImage);
                    ReplyReplyInputText1.setText(""); ReplyReply.setVisibility(View.GONE); }
                else { replyReplyReceiverBeforeTxt.setVisibility(View.GONE);
                    String timeMessageToastSomeoneElseComment = getResources().getString(getResources().getIdentifier(Lang + "_comment_to_someoneelse_delete_notif", "string", getContext().getPackageName()));
                    replyReplyReceiverAfterTxt.setText(timeMessageToastSomeoneElseComment); }}
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}});}

    private void ValidateComments3(String userName, String userProfileImage)
    { String commentText = ReplyReplyInputText1.getText().toString().replaceAll("\n+", "\n");
        if (TextUtils.isEmpty(commentText)) { } else {
            // Scrolls to the top before the writes start; the later reload rebuilds the list
            // anyway.
            recyclerView2.smoothScrollToPosition(0);
            order = getUTCDate();
            String saveCurrentTime = getUTCTimeOnly();
            String saveCurrentDate = getUTCDateOnly();
            String saveCurrentDate1 = getUTCDateOnlyMMM();
            long milliSeconds1 = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

            // The 14-digit UTC stamp is fixed-width, so keys sort by time and the uid separates
            // users. Two sends by one user within the same second produce the same key, and
            // updateChildren then merges into the existing entry.
            String RandomKey = order + "___" + currentUserId;
            HashMap<String, Object> hashMap2 = new HashMap<>();
            hashMap2.put("commentToUsername", commentToUsername0);
            hashMap2.put("commentToProfileImage", commentToProfileImage0);
            hashMap2.put("commentToReplyKey", commentToReplyKey0);
            hashMap2.put("commentToUID", commentToUID0);
            hashMap2.put("uid", currentUserId);
            hashMap2.put("commentkey", RandomKey);
            hashMap2.put("commentMain", commentText);
            hashMap2.put("date", saveCurrentDate1);
            hashMap2.put("time", saveCurrentTime);
            hashMap2.put("milliseconds", milliSeconds1);
            hashMap2.put("usrname", userName);
            hashMap2.put("profileimage", userProfileImage);
            hashMap2.put("repliescounter0", countReply);
            // Starts as the number 0 and is overwritten with the order string once the
            // notification step completes.
            hashMap2.put("repliescounter", 0);
            // First of a strictly sequential chain: each later write starts only from the previous
            // one's completion callback, so a failure stops every step after it.
            ReplyPostsMoreRef.child(RandomKey).updateChildren(hashMap2)
                    .addOnCompleteListener(new OnCompleteListener() { @Override
                        public void onComplete(@NonNull Task task) { if (task.isSuccessful()) {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("commentToUsername", commentToUsername0);
                            hashMap.put("commentToProfileImage", commentToProfileImage0);
                            hashMap.put("commentToReplyKey", commentToReplyKey0);
                            hashMap.put("commentToUID", commentToUID0);
                            hashMap.put("uid", currentUserId);
                            hashMap.put("commentkey", RandomKey);
                            hashMap.put("commentMain", commentText);
                            hashMap.put("date", saveCurrentDate1);
                            hashMap.put("time", saveCurrentTime);
                            hashMap.put("milliseconds", milliSeconds1);
                            hashMap.put("usrname", userName);
                            hashMap.put("profileimage", userProfileImage);
                            hashMap.put("repliescounter0", countReply);
                            hashMap.put("order", order);

                            // A second copy goes under the secondary key of the chosen target; it
                            // adds "order" and omits "repliescounter". secondaryCommentKey must
                            // have been set by GoToUserDetails2, or child is given null.
                            ReplyPostsMoreRef.child(secondaryCommentKey).child(RandomKey).updateChildren(hashMap)
                                .addOnCompleteListener(new OnCompleteListener() { @Override
                                    public void onComplete(@NonNull Task task3) { if (task3.isSuccessful()) {

                                                // Records the current user, keyed by uid, as someone
                                                // who replied on this post; repeated replies rewrite
                                                // the same entry.
                                                ComntRepliesRef0.child(PostKey).child(currentUserId).setValue(currentUserId)
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() { @Override
                                                            public void onComplete(@NonNull Task<Void> task51) {
                                                                if (task51.isSuccessful()) {

                                                                    // The recount runs independently of the notification
                                                                    // write below, so neither waits for the other.
                                                                    SavingCommentsNumbers();


                                                                        HashMap<String, Object> hashMapNotification = new HashMap<>();
                                                                        hashMapNotification.put("uid", currentUserId);
                                                                        hashMapNotification.put("usrname", userName);
                                                                        hashMapNotification.put("profileimage", userProfileImage);
                                                                        hashMapNotification.put("order", order);
                                                                        hashMapNotification.put("date", saveCurrentDate1);
                                                                        hashMapNotification.put("time", saveCurrentTime);
                                                                        hashMapNotification.put("milliseconds", milliSeconds1);
                                                                        hashMapNotification.put("postkey", PostKey);
                                                                        hashMapNotification.put("commentkey0", CommentKey0);
                                                                        hashMapNotification.put("commentkey1", RandomKey);
                                                                        hashMapNotification.put("type", "replied on your public reply on comment");

                                                                        // Stored under the target user's uid and keyed like
                                                                        // the reply, so each reply yields at most one
                                                                        // notification entry.
                                                                        NotificationComntRef.child(commentToUID0).child(RandomKey).updateChildren(hashMapNotification)
                                                                                .addOnCompleteListener(new OnCompleteListener() { @Override
                                                                                    public void onComplete(@NonNull Task task7) { if (task7.isComplete()) {

                                                                                        // Emptying the pending list before
                                                                                        // RecyclerAdapterActivation prevents getUsers0 from
                                                                                        // appending a second copy of every reply.
                                                                                        newRepliesList0 = new ArrayList<>();
                                                                                        isLoading = false;
                                                                                        RecyclerAdapterActivation();
                                                                                        ReplyReply.setVisibility(View.INVISIBLE);
                                                                                        String timeMessageToastReplySent = getResources().getString(getResources().getIdentifier(Lang + "_main_comnt_reply_successReplySending_toast", "string", getContext().getPackageName()));
                                                                                        Toast.makeText(getContext(), timeMessageToastReplySent, Toast.LENGTH_SHORT).show();

                                                                                      // Replaces the initial 0 with the time-ordered
                                                                                      // string, which changes where this reply falls when
                                                                                      // getUsers0 orders by repliescounter.
                                                                                      ReplyPostsMoreRef.child(RandomKey).child("repliescounter").setValue(order); }}}); }}});
                                } }});
                        } else {
                            // This toast covers only a failed first write; failures in later steps
                            // end the chain without any message.
                            String timeMessageToastCommentFail = getResources().getString(getResources().getIdentifier(Lang + "_main_comnt_reply_failCommentSending_toast", "string", getContext().getPackageName()));
                            Toast.makeText(getContext(), timeMessageToastCommentFail, Toast.LENGTH_SHORT).show();
                        } }});
        } }

    // Stores the number of top-level comments plus all replies as the post's comment count
    private void SavingCommentsNumbers() {

        // If CommentsMain is absent, nothing is written at all, even when replies exist.
        ComntPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener()
            { @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshotX) { if (dataSnapshotX.exists()) {
                    int totalCount0 = (int) dataSnapshotX.getChildrenCount();

                    // Children of RepliesMain are one group per comment; each group is read again
                    // on its own below to count its entries.
                    ReplyPostsMoreRef0.orderByKey().addListenerForSingleValueEvent(new ValueEventListener()
                    { @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot0) { if (dataSnapshot0.exists()) {
                        int repliesMainCount = (int) dataSnapshot0.getChildrenCount();
                        // Index 0 counts answered group reads and index 1 sums their children; an
                        // array is used because the anonymous listeners can only capture
                        // effectively final locals.
                        int[] tally = new int[2];
                            for (DataSnapshot depSnapshot0 : dataSnapshot0.getChildren()) { String key0 = depSnapshot0.getKey();
                                ReplyPostsMoreRef0.child(key0).addListenerForSingleValueEvent(new ValueEventListener() { @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot1) { tally[0] += 1; if (dataSnapshot1.exists() || tally[0]==repliesMainCount) {

                                    // The per-group reads finish in any order, so this recount
                                    // keeps its own counters and the total is written only when
                                    // every group has been counted.
                                    tally[1] += (int) dataSnapshot1.getChildrenCount();
                                    if(tally[0]==repliesMainCount) {

                                        // For example, 5 top-level comments and two groups holding
                                        // 3 and 2 entries give 3 + 2 + 5 = 10.
                                        int totalCount = tally[1] + totalCount0;

                                        ComntPostsMoreRef0.child(PostKey).child("commentsNumber").setValue(totalCount); } } } @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {}}); }} else { ComntPostsMoreRef0.child(PostKey).child("commentsNumber").setValue(totalCount0); } }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {}}); } }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}});
    }

    /**
     * Requests the soft keyboard for whichever view has focus.
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // With no focused view, a fresh unattached View is used.
        if (v == null) { v = new View(activity); }
        inputMethodManager.showSoftInput(v, 0); }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); } }

    /**
     * Time of day in UTC, 24-hour, e.g. "HH:mm:ss" gives "07:05:09" with zero padding.
     */
    public static String getUTCTimeOnly() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date()); }

    public static String getUTCDateOnly() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date()); }

    /**
     * The month is spelled as an abbreviated English name regardless of device locale because
     * Locale.ENGLISH is fixed; this is the form stored as "date".
     */
    public static String getUTCDateOnlyMMM() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date()); }


    /**
     * Every field is zero-padded to a fixed 14 characters in UTC, so comparing two results as
     * strings gives the same order as comparing the instants.
     */
    public static String getUTCDate() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date()); }



    /**
     * Reads every child of the current comment's replies node at once, ordered by repliescounter,
     * and appends each one to newRepliesList0; with no children the first page is never requested.
     */
    private void getUsers0() { ReplyPostsMoreRef.orderByChild("repliescounter").addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) { if (snapshot.hasChildren()) {
            for (DataSnapshot depSnapshot : snapshot.getChildren()) { RepliesMain users = depSnapshot.getValue(RepliesMain.class); newRepliesList0.add(users); }
            // Records how many replies are pending before the first page is taken.
            originSize = newRepliesList0.size();
            getUsers();} } @Override
        public void onCancelled(@NonNull DatabaseError error) {}});}

    // Moves the next page (at most 10 replies) from the pending list into the adapter
    private void getUsers() { List<RepliesMain> newList = new ArrayList<>();
        // Takes a full page of 10 when more than 10 are pending, otherwise all the rest; e.g. 23
        // pending gives pages of 10, 10 and 3. With 0 pending neither branch runs.
        if (!isLoading&&(originSize > 10)) {
            lastSize = 10;
            for (int i = 0; i < lastSize; i++) {
                // Always removes from the front, so the adapter receives replies in the order
                // getUsers0 stored them, and originSize tracks the shrinking list.
                newList.add(newRepliesList0.get(0));
                newRepliesList0.remove(0);
                originSize = newRepliesList0.size(); }
            mainRepliesAdapter.addAll0(newList);
            // Hides the bar that the scroll handler or the listener showed, and marks the page as
            // delivered until the next request resets isLoading.
            loadingBar2.setVisibility(View.GONE);
            isLoading = true; } else { if (!isLoading&&(originSize > 0) && (originSize <= 10)) {
            lastSize = originSize;
            for (int i = 0; i < lastSize; i++) {
                newList.add(newRepliesList0.get(0));
                newRepliesList0.remove(0);
                originSize = newRepliesList0.size(); }
            mainRepliesAdapter.addAll0(newList);
            loadingBar2.setVisibility(View.GONE);
            isLoading = true; } } }

    /**
     * Detaches only the two persistent listeners; without this they would keep firing into views
     * that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (userImageListener != null) { UsersRef.child(currentUserId).removeEventListener(userImageListener); }
        if (updateCommentsListener != null) { UpdateCommentsRef2.removeEventListener(updateCommentsListener); }
    }

    /**
     * Stores the chosen target for the next send, overwriting any earlier choice.
     */
    @Override
    public void GoToUserDetails2(String secondaryCommentKey0, String userName0, String userProfileImage0, String commentToUID0, String commentToReplyKey0, long replyCounter) {

        this.secondaryCommentKey = secondaryCommentKey0;
        this.commentToUsername0 = userName0;
        this.commentToProfileImage0 = userProfileImage0;
        this.commentToUID0 = commentToUID0;
        this.commentToReplyKey0 = commentToReplyKey0;
        this.countReply = replyCounter;

        // Restores the "before" label and the default "after" text that ValidateComments3Primary
        // replaces when a target turns out to be deleted.
        if (commentToReplyKey0!=commentToReplyKey0Old) {
            replyReplyReceiverBeforeTxt.setVisibility(View.VISIBLE);
            String timeMessageToastCommentReply = getResources().getString(getResources().getIdentifier(Lang + "_reply_reply_receiver_after_txt", "string", getContext().getPackageName()));
            replyReplyReceiverAfterTxt.setText(timeMessageToastCommentReply ); } }
}
