/*
 * Shows one private post with its comment thread and lets the signed-in user add top-level
 * comments and replies, backed by Firebase Realtime Database. onCreateView reads the post key and
 * owner uid from the host activity's intent, builds database references from them, wires the
 * views, and attaches three live listeners that onDestroyView removes. Comments are read once by
 * getUsers0 into newCommentsList0, highest commentscounter first, and getUsers then gives them to
 * the adapter ten at a time as the list reaches its bottom. Sending a comment or reply chains
 * several writes, recounts totals in SavingCommentsNumbers and notifies the target user. The
 * adapter reports the chosen reply target through GoToUserDetails, which fills the fields
 * ValidateComments2 later reads.
 */
package com.dralara.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.Utils.TimeAgo;
import com.vanniktech.emoji.EmojiPopup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the adapter's IUserRecycler listener. When the user picks a comment to answer, the
 * adapter calls GoToUserDetails, and the fragment keeps that target in its fields until another
 * one is chosen.
 */
public class PrivateCommentsFragment extends Fragment implements PrivateCommentAdapter.IUserRecycler {
    /**
     * loadingBar1 is visible from creation until the first page arrives or the read finds no
     * comments, and again while a further page loads. refreshMainCommentBar shows for one second
     * after a pull-to-refresh.
     */
    ProgressBar loadingBar1, refreshMainCommentBar;
    private static final String TAG = "PrivateCommentsFragment";
    // The three live listeners of onCreateView, removed when the view goes.
    private ValueEventListener statusListener, userImageListener, postDetailsListener;
    private static Bundle mBundle = null;
    private String CommentKey0Old;
    private SwipeRefreshLayout swipeRefreshLayoutMainComnt;
    private LinearLayout ComntPost, ComntReply;
    private EditText CommentPostInputText,CommentReplyInputText1;
    private LinearLayout CommentSubDetailsLay;
    private ImageButton CommentPostButton, CommentReplyButton;
    private String postType;
    private CircleImageView currentUserProfileImage, currentUserProfileImage1, postProfileImage;
    private TextView postUserName, postTime, postDate, postDescription, postKeyword, deletedRestrictedNotif;
    /**
     * PostKey and uid come from the intent extras. The statusListener later overwrites uid with
     * the uid stored on the post itself. currentUserId is the signed-in account and keys every
     * per-user node.
     */
    private String PostKey, currentUserId, uid;
    /**
     * References built with child(uid) or child(PostKey) fix their path when onCreateView runs.
     * They keep that path even if the uid field changes later.
     */
    private DatabaseReference UsersRef, XUpdateCommentsRef, XUpdateCommentsRef2, XUpdateCommentsRef0, XPostsCommentMoreRef, XComntPostsMoreRef0,XComntPostsMoreRef,XComntRepliesRefLikesExtra,XComntPostsMoreRef1, XPostsRef, NotificationComntRef,XReplyPostsMoreRef0,XComntRepliesRef,XComntRepliesRef0;
    private FirebaseAuth mAuth;
    private AppBarLayout postDescriptionDetails;
    private ImageView PostSample;
    private RelativeLayout postSampleLay;
    private String order;
    /**
     * commentToUID0 is always the post owner, taken from the post snapshot. commentToUID is the
     * current notification target. GoToUserDetails sets it to a reply target, and it returns to
     * commentToUID0 after each send or post update. commentToReplyKeyOld holds the target key
     * captured when the reply button was last pressed.
     */
    private String commentToUID,commentToUID0, commentToUsername,commentToReplyKey,commentToReplyKeyOld;
    /**
     * Reply count from the adapter for the chosen comment, stored unchanged as repliescounter0 in
     * the reply record.
     */
    private long countReply;
    private TextView ReplyReceiver;
    /**
     * Key of the top-level comment under which the next reply is stored in XRepliesMain.
     */
    private String primaryCommentKey;
    private ImageView ReplyCancel;
    private LinearLayoutManager linearLayoutManager;
    private String commentToProfileImage;
    private RecyclerView recyclerView;
    /**
     * Paging state. originSize is the number of comments still waiting in newCommentsList0, and
     * lastSize is the size of the page just served.
     */
    int lastSize;
    int originSize;
    /**
     * Set to true once getUsers hands over a page, so further calls do nothing until a caller
     * resets it to false.
     */
    boolean isLoading = false;
    /**
     * Holds every fetched comment not yet given to the adapter, front first. getUsers removes
     * items from index 0.
     */
    List<CommentsPrivate> newCommentsList0 = new ArrayList<>();
    private PrivateCommentAdapter privateCommentAdapter;
    private TextView viewMore2, viewLess2,firstReply,replyReceiverBeforeTxt,replyReceiverAfterTxt;
    Boolean LikeChecker = false;
    /**
     * true while the post description is shown shortened, false while it is expanded.
     */
    Boolean isCheck = true;
    private ImageButton emojiBtn,keyboardBtn,emojiReplyBtn,keyboardReplyBtn;
    private final String STATE = "recycler_state";

    /**
     * The order of steps matters. Lang is settled first because every string lookup builds its
     * resource name from it. The keys are read before any reference is built, and the adapter
     * exists before getUsers0's asynchronous callback calls addAll on it.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_comments, container, false);

        // Falls back to English when the device language has no resource named exactly Lang, where
        // getIdentifier returns 0, or when that resource is empty. Every later lookup has the form
        // Lang plus a suffix, so after the fallback "_more_txt" resolves to "en_more_txt".
        if (getResources().getIdentifier(Lang, "string", getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getContext().getPackageName())))) {
            Lang = "en";
        }

        Intent intent = requireActivity().getIntent();
        // When both extras are present, PostKeyRefer takes precedence over PostKey.
        if (intent.hasExtra("PostKeyRefer")){
            PostKey = intent.getExtras().get("PostKeyRefer").toString();
        }else{
            PostKey = intent.getExtras().get("PostKey").toString();
        }
        uid = getActivity().getIntent().getExtras().get("UID").toString();

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        XPostsCommentMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain_LikesExtra");
        XComntPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");
        // Comments live at XPostsMore_CommentsMain/uid/PostKey/XCommentsMain/commentKey. The
        // parent node XPostsMore_CommentsMain/uid/PostKey also receives one marker per commenter
        // and the commentsNumber total.
        XComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain").child(uid).child(PostKey).child("XCommentsMain");
        XComntPostsMoreRef1 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain_LikesExtra").child(uid).child(PostKey);
        // Same path as XComntRepliesRef. This reference is read when counting replies, and the
        // other one is written when a reply is sent.
        XReplyPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(uid).child(PostKey).child("XRepliesMain");
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        // Per-user node under XUpdateComments0. It is removed before each reload of the list.
        XUpdateCommentsRef0 = FirebaseDatabase.getInstance().getReference().child("XUpdateComments0").child(currentUserId);
        XUpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("XUpdateComments").child(currentUserId);
        XUpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("XUpdateComments2");
        XComntRepliesRef0 = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain");
        XComntRepliesRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain").child(uid).child(PostKey).child("XRepliesMain");
        XComntRepliesRefLikesExtra = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain_LikesExtra").child(uid).child(PostKey);

        postUserName = (TextView) view.findViewById(R.id.post_username_pr);
        postTime = (TextView) view.findViewById(R.id.post_time0_pr);
        postDescription = (TextView) view.findViewById(R.id.post_description0_pr);
        postProfileImage = (CircleImageView) view.findViewById(R.id.post_profile_image0_pr);
        ComntPost = (LinearLayout) view.findViewById(R.id.comment_Post_pr);
        ComntReply = (LinearLayout) view.findViewById(R.id.comment_Rely_pr);
        CommentPostInputText = (EditText) view.findViewById(R.id.comment_post_input_pr);
        CommentReplyInputText1 = (EditText) view.findViewById(R.id.comment_reply_input_pr);
        replyReceiverBeforeTxt = (TextView) view.findViewById(R.id.reply_pr_receiver_before_txt);
        replyReceiverAfterTxt = (TextView) view.findViewById(R.id.reply_pr_receiver_after_txt);
        CommentPostButton = (ImageButton) view.findViewById(R.id.post_comment_button_pr);
        CommentReplyButton = (ImageButton) view.findViewById(R.id.post_comment_reply_button_pr);
        currentUserProfileImage = (CircleImageView) view.findViewById(R.id.users_profile_image0_pr);
        currentUserProfileImage1 = (CircleImageView) view.findViewById(R.id.users_profile_image1_pr);
        CommentSubDetailsLay = (LinearLayout) view.findViewById(R.id.comment_sub_details_lay_pr);
        deletedRestrictedNotif = (TextView) view.findViewById(R.id.deleted_restricted_notif_pr);
        ReplyReceiver = (TextView) view.findViewById(R.id.reply_receiver_pr);
        ReplyCancel = (ImageView) view.findViewById(R.id.reply_cancel_pr);
        PostSample = (ImageView) view.findViewById(R.id.post_main_sample_pr);
        postSampleLay = (RelativeLayout) view.findViewById(R.id.post_main_sample_lay_pr);
        recyclerView = (RecyclerView) view.findViewById(R.id.comments_list_pr);
        postDescriptionDetails = (AppBarLayout) view.findViewById(R.id.post_description_details_pr);
        loadingBar1 = (ProgressBar) view.findViewById(R.id.loading_circular_bar1_pr);
        loadingBar1.setVisibility(View.VISIBLE);
        refreshMainCommentBar = (ProgressBar) view.findViewById(R.id.refresh_main_comments_pr);
        viewMore2 = (TextView) view.findViewById(R.id.view_more2_pr);
        viewLess2 = (TextView) view.findViewById(R.id.view_less2_pr);

        // Each label is resolved by name at runtime, so a resource named Lang plus the suffix must
        // exist for every supported prefix. getString with the id 0 that getIdentifier returns for
        // a missing name throws Resources.NotFoundException.
        CommentPostInputText.setHint(getResources().getString(getResources().getIdentifier(Lang+"_comment_pr_post_input_hint", "string", getContext().getPackageName())));
        CommentReplyInputText1.setHint(getResources().getString(getResources().getIdentifier(Lang+"_comment_pr_reply_input_hint", "string", getContext().getPackageName())));
        replyReceiverBeforeTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_reply_pr_receiver_before_txt", "string", getContext().getPackageName())));
        replyReceiverAfterTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_reply_pr_receiver_after_txt", "string", getContext().getPackageName())));
        deletedRestrictedNotif.setHint(getResources().getString(getResources().getIdentifier(Lang+"_deleted_restricted_notif_pr", "string", getContext().getPackageName())));
        viewMore2.setText(getResources().getString(getResources().getIdentifier(Lang+"_more_txt", "string", getContext().getPackageName())));
        viewLess2.setText(getResources().getString(getResources().getIdentifier(Lang+"_less_txt", "string", getContext().getPackageName())));

        // Focus is requested inside post() so it runs after the view is attached and laid out. The
        // synthetic DPAD_CENTER key-up on the focused, editable field asks the input method to
        // show the soft keyboard.
        if (intent.hasExtra("PostKey")) {
            CommentPostInputText.post(new Runnable(){
                @Override
                public void run(){
                    CommentPostInputText.requestFocus(); //View object of your comment edittext
                    CommentPostInputText.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                }
            });
        }

        emojiBtn = (ImageButton) view.findViewById(R.id.private_comment_emoji_button);
        keyboardBtn = (ImageButton) view.findViewById(R.id.private_comment_keyboard_button);
        emojiReplyBtn = (ImageButton) view.findViewById(R.id.private_comment_reply_emoji_button);
        keyboardReplyBtn = (ImageButton) view.findViewById(R.id.private_comment_reply_keyboard_button);

        // Each popup is anchored to its own root view and types into one EditText: popup into the
        // comment field, popup2 into the reply field.
        EmojiPopup popup = EmojiPopup.Builder.fromRootView(view.findViewById(R.id.root_view_private_comment)).build(CommentPostInputText);
        EmojiPopup popup2 = EmojiPopup.Builder.fromRootView(view.findViewById(R.id.root_view_private_comment_reply)).build(CommentReplyInputText1);

        // The emoji and keyboard buttons of each pair swap visibility on every click, so only one
        // of them shows at a time.
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiBtn.setVisibility(View.INVISIBLE);
                keyboardBtn.setVisibility(View.VISIBLE);
                popup.toggle();
            }
        });

        keyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.INVISIBLE);
                popup.dismiss();
                // Dismissing the popup alone leaves no keyboard on screen, so the soft input is
                // asked for explicitly.
                showKeyboard(getActivity());
            }
        });

        emojiReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiReplyBtn.setVisibility(View.INVISIBLE);
                keyboardReplyBtn.setVisibility(View.VISIBLE);
                popup2.toggle();
            }
        });

        keyboardReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiReplyBtn.setVisibility(View.VISIBLE);
                keyboardReplyBtn.setVisibility(View.INVISIBLE);
                popup2.dismiss();
                showKeyboard(getActivity());
            }
        });

        // Live watch on the post node that enables or locks commenting. The checks apply only when
        // the viewer is not the post's owner, so the owner can always comment.
        XPostsRef.child(uid).child(PostKey).addValueEventListener(statusListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    // Reassigns the uid field from the post's own data. Later reads of uid,
                    // including adapters created on refresh, use this value.
                    uid = snapshot.child("uid").getValue().toString();
                    if (!uid.equals(currentUserId)) {
                        // Commenting stays open only when commentstatus is exactly "ON". Any other
                        // value clears the draft, hides the list and input details, disables both
                        // send buttons and removes this user's XUpdateComments2 entry.
                        if (snapshot.child("commentstatus").getValue().toString().equals("ON")) {
                            recyclerView.setVisibility(View.VISIBLE);
                            CommentPostButton.setEnabled(true);
                            CommentReplyButton.setEnabled(true);
                        } else {
                            CommentPostInputText.setText("");
                            CommentSubDetailsLay.setVisibility(View.GONE);
                            deletedRestrictedNotif.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            XUpdateCommentsRef2.child(currentUserId).removeValue();
                            CommentPostButton.setEnabled(false);
                            CommentReplyButton.setEnabled(false);
                        }
                    }
                }else{
                    // The post no longer exists. The same lockdown applies, compared against the
                    // last known uid, but the typed draft is kept.
                    if (!uid.equals(currentUserId)) {
                        CommentSubDetailsLay.setVisibility(View.GONE);
                        deletedRestrictedNotif.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                        XUpdateCommentsRef2.child(currentUserId).removeValue();
                        CommentPostButton.setEnabled(false);
                        CommentReplyButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Live avatar of the signed-in user, loaded into both the comment row and the reply row so
        // the two stay in sync.
        UsersRef.child(currentUserId).addValueEventListener(userImageListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String profileImageCurrent = snapshot.child("profileimage").getValue().toString();
                    Picasso.get().load(profileImageCurrent).placeholder(R.drawable.ic_baseline_profile).into(currentUserProfileImage);
                    Picasso.get().load(profileImageCurrent).placeholder(R.drawable.ic_baseline_profile).into(currentUserProfileImage1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // On every edit, beforeTextChanged hides the send button and onTextChanged shows it again
        // only when the field is non-empty. Deleting the last character therefore leaves the
        // button hidden.
        CommentPostInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String title = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_comment_limit_title", "string", getContext().getPackageName()));
                String message = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_comment_limit_message", "string", getContext().getPackageName()));
                String positive = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_comment_limit_positive", "string", getContext().getPackageName()));
                // Fires when the field already holds 5000 or more characters before the change.
                // Each further edit at that length opens another dialog.
                if (CommentPostInputText.length() > 4999){
                    new AlertDialog.Builder(getContext())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(positive, null).show();
                }
                CommentPostButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(CommentPostInputText.getText())) {

                } else {
                    CommentPostButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The sender's username and avatar are read once at click time, so the comment record
        // carries current values. Nothing is sent when the user node is missing.
        CommentPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            String userName = snapshot.child("usrname").getValue().toString();
                            String profileimage = snapshot.child("profileimage").getValue().toString();
                            ValidateCommentsPrimary(userName, profileimage);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });

        // Mirrors the comment watcher for the reply field, with its own limit texts and the reply
        // send button.
        CommentReplyInputText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String title = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_reply_limit_title", "string", getContext().getPackageName()));
                String message = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_reply_limit_message", "string", getContext().getPackageName()));
                String positive = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_reply_limit_positive", "string", getContext().getPackageName()));
                if (CommentReplyInputText1.length() > 4999){
                    new AlertDialog.Builder(getContext())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(positive, null).show();
                }
                CommentReplyButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(CommentReplyInputText1.getText())) {

                } else {
                    CommentReplyButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        CommentReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the asynchronous user lookup. GoToUserDetails compares a newly
                // chosen target key against this one.
                commentToReplyKeyOld = commentToReplyKey;
                UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            String userName = snapshot.child("usrname").getValue().toString();
                            String profileimage = snapshot.child("profileimage").getValue().toString();
                            ValidateComments2Primary(userName, profileimage);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });

            // Live watch on the same post node that fills the header. Every change resets both
            // commentToUID0 and commentToUID to the owner, replacing any reply target held in
            // commentToUID.
            XPostsRef.child(uid).child(PostKey).addValueEventListener(postDetailsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    postUserName.setText(snapshot.child("usrname").getValue().toString());
                    try {
                        // A missing or unparsable timestamp is caught here, leaving the time label
                        // unchanged while the rest of the header still loads.
                        long lastOnlineTime = Long.parseLong(snapshot.child("milliseconds").getValue().toString());
                        String ago = TimeAgo.getTimeAgo(lastOnlineTime, getContext(), Lang);
                        postTime.setText(ago);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String postProfileimage = snapshot.child("profileimage").getValue().toString();
                    Picasso.get().load(postProfileimage).placeholder(R.drawable.ic_baseline_profile).into(postProfileImage);
                    commentToUID0 = snapshot.child("uid").getValue().toString();
                    commentToUID = commentToUID0;
                    postType = snapshot.child("type").getValue().toString();
                    // Image posts show the image and video posts show a single frame. Any other
                    // type leaves the sample view untouched.
                    if (postType.equals("image")){
                        String PostImage = snapshot.child("postimage").getValue().toString();
                        imageSampleLoading(PostImage);
                    }else  if (postType.equals("video")){
                        String PostVideo = snapshot.child("postvideo").getValue().toString();
                        videoSampleLoading(PostVideo);
                    }
                    String description = snapshot.child("description").getValue().toString();
                    postDescription.setText(snapshot.child("description").getValue().toString());
                    // Line counts are known only after layout, so the shortening waits for the
                    // next global layout pass. The listener removes itself first so it runs once
                    // for each text update.
                    postDescription.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    //remove the listener so it won't be called again
                                    postDescription.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);

                                    //the view post_description
                                    TextView myView = postDescription;

                                    //numberoflinesOFtheTV
                                    int lineCount = myView.getLineCount();
                                    // Keeps the text up to the end of the second line
                                    // (getLineEnd(1)) minus three characters, then appends a green
                                    // " [More...]". If the first two lines end at index 80,
                                    // characters 0 to 76 remain. htmlEncode makes the
                                    // description's own <, > and & show literally instead of being
                                    // read as markup.
                                    if (postDescription.getLineCount() > 1) {   //more than one line
                                        int lineEndIndex = postDescription.getLayout()
                                                .getLineEnd(1);
                                        Spanned colorVisibleText = Html.fromHtml(TextUtils.htmlEncode(postDescription.getText().subSequence(0, lineEndIndex - 3).toString()) + "<font color=\"#2E7D32\"><b>" + " [More...]" + "</b></font>");
                                        postDescription.setText(colorVisibleText);
                                        postDescription.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A tap expands to the full description with "
                                                // [...Less]", allows lineCount + 1 lines and hides
                                                // the media sample. lineCount was measured on the
                                                // full text before shortening. The next tap restores
                                                // the shortened text and the sample.
                                                if (isCheck) {
                                                    Spanned colorVisibleTextFull = Html.fromHtml(TextUtils.htmlEncode(description) + "<font color=\"#2E7D32\"><b>" + " [...Less]" + "</b></font>");
                                                    postDescription.setText(colorVisibleTextFull);
                                                    postDescription.setMaxLines(lineCount+1);
                                                    isCheck = false;
                                                    postSampleLay.setVisibility(View.GONE);
                                                }else{
                                                    postDescription.setText(colorVisibleText);
                                                    isCheck = true;
                                                    postSampleLay.setVisibility(View.VISIBLE);
                                                }

                                            }
                                        });

                                    }
                                }
                            });
                    // Makes links inside the description text respond to taps.
                    postDescription.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the input rows, fields and buttons so it can switch between post
        // and reply mode itself, and receives this fragment as its listener.
        privateCommentAdapter = new PrivateCommentAdapter(getContext(), uid, PostKey, ComntPost, ComntReply, CommentReplyInputText1, ReplyReceiver, ReplyCancel, CommentPostButton, CommentReplyButton, this);
        recyclerView.setAdapter(privateCommentAdapter);

        swipeRefreshLayoutMainComnt = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_private_comment);
        // With an end target of 0 the library spinner stays at the top edge. refreshMainCommentBar
        // is shown during the refresh.
        swipeRefreshLayoutMainComnt.setProgressViewEndTarget(false,0);
        swipeRefreshLayoutMainComnt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMainCommentBar.setVisibility(View.VISIBLE);
                ComntReply.setVisibility(View.GONE);
                ComntPost.setVisibility(View.VISIBLE);
                XUpdateCommentsRef0.removeValue();
                privateCommentAdapter = new PrivateCommentAdapter(getContext(), uid, PostKey, ComntPost, ComntReply, CommentReplyInputText1, ReplyReceiver, ReplyCancel, CommentPostButton, CommentReplyButton, privateCommentAdapter.mListener);
                recyclerView.setAdapter(privateCommentAdapter);
                // getUsers0 appends to newCommentsList0, so the list must be emptied first, or old
                // comments would appear twice.
                newCommentsList0 = new ArrayList<>();
                isLoading = false;
                getUsers0();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshMainCommentBar.setVisibility(View.GONE);
                        swipeRefreshLayoutMainComnt.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls count. canScrollVertically(1) is false at the bottom, and
                // originSize > 0 means comments remain. With 25 comments the pages are 10, 10 and
                // 5, after which originSize is 0 and reaching the bottom loads nothing more.
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(1) && originSize>0) {
                        loadingBar1.setVisibility(View.VISIBLE);
                        // getUsers ignores calls while isLoading is true, so the flag is cleared
                        // to let this call serve the next page.
                        isLoading = false;
                        getUsers();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE. Pull-to-refresh is allowed only while the post's
                // username view is on screen, so a pull inside the scrolled list does not start a
                // refresh.
                if(newState == 0) {
                    if (isVisible(postUserName)){
                        swipeRefreshLayoutMainComnt.setEnabled(true);
                    }else{
                        swipeRefreshLayoutMainComnt.setEnabled(false);
                    }
                }
                // Any change of scroll state closes the soft keyboard.
                hideKeyboard(getActivity());
            }
        });

        getUsers0();
        return view;
    }

    /**
     * Skipped once the fragment has no activity, since Glide.with needs one. The decoded bitmap is
     * cached on disk with DiskCacheStrategy.ALL.
     */
    private void imageSampleLoading(String PostImage) {
        if (getActivity()!=null) {
            Glide.with(getActivity())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(PostImage)
                    .into(PostSample);
        }
    }

    private void videoSampleLoading(String PostVideo) {
        if (getActivity()!=null) {
            RequestOptions requestOptions = new RequestOptions();
            // Glide's frame option takes microseconds, so 1000000 selects the frame one second
            // into the video.
            requestOptions.frame(1000000);
            Glide.with(getActivity())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(PostVideo)
                    .apply(requestOptions)
                    .into(PostSample);
        }
    }

    /**
     * Orders comments by commentscounter and keeps only the last, which is the highest. The new
     * comment gets that value plus 10: a highest of 35 gives 45. With no comments yet it starts at
     * 1. limitToLast(1) makes the loop run at most once.
     */
    private void ValidateCommentsPrimary(String userName, String profileimage) {
        XComntPostsMoreRef .orderByChild("commentscounter").limitToLast(1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        int FrPm = Integer.parseInt(dataSnapshot.child("commentscounter").getValue().toString());
                        int FromLast = FrPm+10;
                        ValidateComments(userName, profileimage,FromLast);
                    }
                }else{
                    ValidateComments(userName, profileimage,1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(TAG, error.getMessage());
            }
        });
    }

    private void ValidateComments(String userName, String profileimage,int FrPm) {
        // Runs of line breaks collapse to one, so "a\n\n\nb" is stored as "a\nb". The field is
        // cleared before the emptiness check, so an empty send also just clears it.
        String commentPost = CommentPostInputText.getText().toString().replaceAll("\n+", "\n");
        CommentPostInputText.setText("");

        if (TextUtils.isEmpty(commentPost)) {
        } else {
            recyclerView.smoothScrollToPosition(0);
            // order is a 14-digit UTC timestamp down to the second, so keys sort in time order.
            // The key is order, three underscores, then the sender's uid. Two comments from one
            // user in the same second share a key, and updateChildren merges them into one node.
            order = getUTCDate();
            String saveCurrentTime = getUTCTimeOnly();
            String saveCurrentDate = getUTCDateOnly();
            String saveCurrentDateMMM = getUTCDateOnlyMMM();

            Calendar calendarForDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            long milliseconds = calendarForDate.getTimeInMillis();

            final String RandomKey = order + "___" + currentUserId;

            // commentToUID stores the post owner (commentToUID0), not a reply target. toUid stores
            // the uid field as set when this runs.
            HashMap commentsMap = new HashMap();
            commentsMap.put("uid", currentUserId);
            commentsMap.put("commentToUID", commentToUID0);
            commentsMap.put("commentkey", RandomKey);
            commentsMap.put("commentMain", commentPost);
            commentsMap.put("date", saveCurrentDateMMM);
            commentsMap.put("time", saveCurrentTime);
            commentsMap.put("milliseconds", milliseconds);
            commentsMap.put("usrname", userName);
            commentsMap.put("profileimage", profileimage);
            commentsMap.put("toUid", uid);
            commentsMap.put("commentscounter", FrPm);
            // The steps run one after another, each starting from the previous completion: the
            // comment node, then the commenter marker under the post, then the key in the
            // LikesExtra node, then counting, reload and notification. Only a failure of the first
            // write shows the fail toast.
            XComntPostsMoreRef.child(RandomKey).updateChildren(commentsMap).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    if (task.isSuccessful()) {
                        XComntPostsMoreRef0.child(uid).child(PostKey)
                                .child(currentUserId).setValue(currentUserId).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isComplete()) {
                                    HashMap postsNavInfo = new HashMap();
                                    postsNavInfo.put(RandomKey, RandomKey);
                                    XPostsCommentMoreRef.child(uid).child(PostKey)
                                            .updateChildren(postsNavInfo).addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {
                                            if (task.isSuccessful()) {
                                                // Recounts comments and replies, then reloads the
                                                // list the same way pull-to-refresh does.
                                                SavingCommentsNumbers();
                                                XUpdateCommentsRef0.removeValue();
                                                privateCommentAdapter = new PrivateCommentAdapter(getContext(), uid, PostKey, ComntPost, ComntReply, CommentReplyInputText1, ReplyReceiver, ReplyCancel, CommentPostButton, CommentReplyButton, privateCommentAdapter.mListener);
                                                recyclerView.setAdapter(privateCommentAdapter);
                                                newCommentsList0 = new ArrayList<>();
                                                isLoading = false;
                                                getUsers0();
                                                // No notification is sent when commenting on a post
                                                // you own. Otherwise it goes to the post owner, not
                                                // to a reply target that commentToUID may still
                                                // hold; commentToUID is reset to the owner just
                                                // below.
                                                if (!commentToUID0.equals(currentUserId)) {
                                                    HashMap postsNotifInfo = new HashMap();
                                                    postsNotifInfo.put("uid", currentUserId);
                                                    postsNotifInfo.put("usrname", userName);
                                                    postsNotifInfo.put("profileimage", profileimage);
                                                    postsNotifInfo.put("order", order);
                                                    postsNotifInfo.put("date", saveCurrentDateMMM);
                                                    postsNotifInfo.put("time", saveCurrentTime);
                                                    postsNotifInfo.put("milliseconds", milliseconds);
                                                    postsNotifInfo.put("toUid", uid);
                                                    postsNotifInfo.put("postkey", PostKey);
                                                    postsNotifInfo.put("commentkey0", RandomKey);
                                                    postsNotifInfo.put("type", "commented on your private post");
                                                    NotificationComntRef.child(commentToUID0).child(RandomKey)
                                                            .updateChildren(postsNotifInfo).addOnCompleteListener(new OnCompleteListener() {
                                                        @Override
                                                        public void onComplete(@NonNull Task task) {
                                                        }
                                                    });
                                                }
                                                commentToUID = commentToUID0;
                                                // Once the follow-up steps have started, the new
                                                // comment's stored commentscounter is set to 0.
                                                XComntPostsMoreRef.child(RandomKey).child("commentscounter").setValue(0);
                                                String success = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_successCommentSending_toast", "string", getContext().getPackageName()));
                                                Toast.makeText(getContext(), success, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        String fail = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_failCommentSending_toast", "string", getContext().getPackageName()));
                        Toast.makeText(getContext(), fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Sends the reply only when commentToReplyKey is still a key among the top-level comments.
     * Otherwise the receiver label switches to the deleted notice and the typed reply stays in the
     * field.
     */
    private void ValidateComments2Primary(String userName, String profileimage) {
        XComntPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists() && snapshot.hasChild(commentToReplyKey)){
                    // ValidateComments2 reads the reply field synchronously, so it must run before
                    // the field is cleared on the next lines.
                    ValidateComments2(userName, profileimage);
                    CommentPostInputText.setText("");
                    CommentReplyInputText1.setText("");
                    ComntReply.setVisibility(View.GONE);
                    ComntPost.setVisibility(View.VISIBLE);
                }else{
                    replyReceiverBeforeTxt.setVisibility(View.GONE);
                    String txt = getResources().getString(getResources().getIdentifier(Lang + "_comment_to_someoneelse_delete_notif", "string", getContext().getPackageName()));
                    replyReceiverAfterTxt.setText(txt);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Stores the reply under XRepliesMain/primaryCommentKey/RandomKey, using the key scheme of
     * top-level comments. The target's name, image, key and uid come from the last GoToUserDetails
     * call. repliescounter holds the order timestamp string, while repliescounter0 holds the
     * adapter's count.
     */
    private void ValidateComments2(String userName, String profileimage) {
        String commentMain = CommentReplyInputText1.getText().toString().replaceAll("\n+", "\n");
        if (TextUtils.isEmpty(commentMain)) {
        } else {
            order = getUTCDate();
            String saveCurrentTime = getUTCTimeOnly();
            String saveCurrentDate = getUTCDateOnly();
            String saveCurrentDateMMM = getUTCDateOnlyMMM();

            Calendar calendarForDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            long milliseconds = calendarForDate.getTimeInMillis();

            final String RandomKey = order + "___" + currentUserId;

            HashMap repliesMap = new HashMap();
            repliesMap.put("commentToUsername", commentToUsername);
            repliesMap.put("commentToProfileImage", commentToProfileImage);
            repliesMap.put("commentToReplyKey", commentToReplyKey);
            repliesMap.put("commentToUID", commentToUID);
            repliesMap.put("uid", currentUserId);
            repliesMap.put("commentkey", RandomKey);
            repliesMap.put("commentMain", commentMain);
            repliesMap.put("date", saveCurrentDateMMM);
            repliesMap.put("time", saveCurrentTime);
            repliesMap.put("milliseconds", milliseconds);
            repliesMap.put("usrname", userName);
            repliesMap.put("profileimage", profileimage);
            repliesMap.put("repliescounter0", countReply);
            repliesMap.put("repliescounter", order);
            XComntRepliesRef.child(primaryCommentKey).child(RandomKey).updateChildren(repliesMap).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    if (task.isSuccessful()) {
                        XComntRepliesRef0.child(uid).child(PostKey)
                                .child(currentUserId).setValue(currentUserId).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The count and the notification go ahead once the marker write
                                // completes, using isComplete rather than isSuccessful. The
                                // notification is filed under commentToUID, the reply target, not
                                // the post owner.
                                if (task.isComplete()) {
                                    SavingCommentsNumbers();
                                    HashMap repliesNotifInfo = new HashMap();
                                    repliesNotifInfo.put("uid", currentUserId);
                                    repliesNotifInfo.put("usrname", userName);
                                    repliesNotifInfo.put("profileimage", profileimage);
                                    repliesNotifInfo.put("order", order);
                                    repliesNotifInfo.put("date", saveCurrentDateMMM);
                                    repliesNotifInfo.put("time", saveCurrentTime);
                                    repliesNotifInfo.put("milliseconds", milliseconds);
                                    repliesNotifInfo.put("toUid", uid);
                                    repliesNotifInfo.put("postkey", PostKey);
                                    repliesNotifInfo.put("commentkey0", primaryCommentKey);
                                    repliesNotifInfo.put("commentkey1", RandomKey);
                                    repliesNotifInfo.put("type", "replied on your private comment");
                                    NotificationComntRef.child(commentToUID).child(RandomKey)
                                            .updateChildren(repliesNotifInfo).addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {
                                            // Runs on completion of the notification write,
                                            // whether it succeeded or failed, so the target always
                                            // returns to the post owner and the success toast
                                            // always shows.
                                            commentToUID = commentToUID0;
                                            String success = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_successReplySending_toast", "string", getContext().getPackageName()));
                                            Toast.makeText(getContext(), success, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Only a failure of the first write, the reply node itself, reaches this
                        // toast.
                        String fail = getResources().getString(getResources().getIdentifier(Lang + "_private_comnt_failReplySending_toast", "string", getContext().getPackageName()));
                        Toast.makeText(getContext(), fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    int commentsNumber=0;
    /**
     * Writes commentsNumber as the number of top-level comments (l) plus the replies under every
     * parent in XRepliesMain. Each parent is read again separately, and the callback that brings
     * the count i up to k writes the total. With 4 comments and replies of 3 and 1 under two
     * parents, k is 2 and the total is 8. With no replies the total is just l, and with no
     * comments nothing is written.
     */
    private void SavingCommentsNumbers() {
        XComntPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    int l = (int) snapshot.getChildrenCount();
                    XReplyPostsMoreRef0.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                int k = (int) snapshot.getChildrenCount();
                                // This run's own sums, so that runs close together do not mix.
                                final int[] i = {0};
                                final int[] n = {0};
                                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                    String commentKey = dataSnapshot.getKey();
                                    XReplyPostsMoreRef0.child(commentKey)
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot1) {
                                                    if (snapshot1.exists()) {
                                                        i[0]++;
                                                        int repliesCounter = (int) snapshot1.getChildrenCount();
                                                        n[0] = n[0] + repliesCounter;
                                                        if (i[0] == k) {
                                                            int total = n[0] + l;
                                                            XComntPostsMoreRef0.child(uid).child(PostKey).child("commentsNumber").setValue(total);
                                                        }
                                                    }
                                                }
                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {
                                                }
                                            });
                                }
                            } else {
                                XComntPostsMoreRef0.child(uid).child(PostKey).child("commentsNumber").setValue(l);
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

    /**
     * When nothing has focus, a bare View stands in.
     */
    public static void showKeyboard(Activity activity) {
        // The flags value 0 requests an implicit show.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one
        if (view == null) {
            view = new View(activity);
        }
        imm.showSoftInput(view, 0);
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Only hide when some view currently has focus
        if (activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Each helper creates its own SimpleDateFormat, so no formatter state is shared between calls.
     * Locale.ENGLISH keeps digits and month names in English whatever the device language.
     */
    public static String getUTCTimeOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String UTCTime = sdf.format(new Date());
        return UTCTime;
    }

    public static String getUTCDateOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String UTCDate = sdf.format(new Date());
        return UTCDate;
    }

    /**
     * MMM gives the three-letter English month abbreviation, for example "Mar". This form is what
     * comment, reply and notification records store under date.
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String UTCDate = sdf.format(new Date());
        return UTCDate;
    }

    /**
     * The compact form without separators sorts lexically in time order. Callers use it as order
     * and as the first part of every comment and reply key.
     */
    public static String getUTCDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String UTCDate = sdf.format(new Date());
        return UTCDate;
    }

    /**
     * Reads all top-level comments once, in ascending commentscounter order, appends them to
     * newCommentsList0 and reverses the list so the highest counter comes first. Callers empty the
     * list beforehand. With no comments it only hides the loading bar.
     */
    private void getUsers0() {
        XComntPostsMoreRef.orderByChild("commentscounter").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        CommentsPrivate posts = dataSnapshot.getValue(CommentsPrivate.class);
                        newCommentsList0.add(posts);
                    }
                    Collections.reverse(newCommentsList0);
                    originSize = newCommentsList0.size();
                    getUsers();
                }else{
                    loadingBar1.setVisibility(View.GONE);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Moves up to LoadSize (10) comments from the front of newCommentsList0 into a fresh page,
     * hands the page to the adapter and sets isLoading. With 23 waiting, calls take 10, then 10,
     * then 3. Exactly 10 falls into the second branch and is served in one page. With 0 waiting
     * nothing changes, including the loading bar.
     */
    private void getUsers() {
        List<CommentsPrivate> newCommentsList02 = new ArrayList<>();
        int LoadSize = 10;
        if (!isLoading) {
            if (originSize > LoadSize) {
                lastSize = LoadSize;
                for (int x = 0; x < lastSize; x++) {
                    newCommentsList02.add(newCommentsList0.get(0));
                    newCommentsList0.remove(0);
                    originSize = newCommentsList0.size();
                }
                privateCommentAdapter.addAll(newCommentsList02);
                loadingBar1.setVisibility(View.GONE);
                isLoading = true;
            } else if (originSize > 0 && originSize <= LoadSize) {
                lastSize = originSize;
                for (int x = 0; x < lastSize; x++) {
                    newCommentsList02.add(newCommentsList0.get(0));
                    newCommentsList0.remove(0);
                    originSize = newCommentsList0.size();
                }
                privateCommentAdapter.addAll(newCommentsList02);
                loadingBar1.setVisibility(View.GONE);
                isLoading = true;
            }
        }
    }

    /**
     * isShown requires the view and all its ancestors to be visible and attached. The view's
     * on-screen rectangle must then overlap the full display bounds.
     */
    public static boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, getScreenWidth(), getScreenHeight());
        return actualPosition.intersect(screen);
    }

    /**
     * System resources give the whole display size, not the size of this fragment's window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The three live listeners are removed so their callbacks stop updating views after the view
     * is destroyed. Single-value reads end after one callback and are not tracked.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        XPostsRef.child(uid).child(PostKey).removeEventListener(statusListener);
        UsersRef.child(currentUserId).removeEventListener(userImageListener);
        XPostsRef.child(uid).child(PostKey).removeEventListener(postDetailsListener);
    }

    @Override
    public void GoToUserDetails(String primaryCommentKey, String commentToUsername, String commentToProfileImage, String commentToUID, String commentToReplyKey, long CountReply) {
        this.primaryCommentKey = primaryCommentKey;
        this.commentToUsername = commentToUsername;
        this.commentToProfileImage = commentToProfileImage;
        this.commentToUID = commentToUID;
        this.commentToReplyKey = commentToReplyKey;
        this.countReply = CountReply;
        // When the new target differs from the one captured at the last reply press, the standard
        // receiver label is restored, replacing any deleted notice set by
        // ValidateComments2Primary.
        if (commentToReplyKey != commentToReplyKeyOld) {
            replyReceiverBeforeTxt.setVisibility(View.VISIBLE);
            String txt = getResources().getString(getResources().getIdentifier(Lang + "_reply_receiver_after_txt", "string", getContext().getPackageName()));
            replyReceiverAfterTxt.setText(txt);
        }
    }

    /**
     * A field initializer runs when the fragment object is constructed, so Lang is set before
     * onCreateView even though it is declared last.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
}
