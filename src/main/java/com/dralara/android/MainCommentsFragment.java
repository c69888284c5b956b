/*
 * Shows one post's header (author, relative time, keyword, description, image or video thumbnail)
 * with its main comments, and lets the signed-in user post a main comment or reply to one.
 * onCreateView reads the post key from the host activity's intent, builds Firebase references
 * under that key and attaches three live listeners: one toggles commenting by the post's status,
 * one loads the user's avatar and one fills the header; onDestroyView detaches them. getUsers0
 * reads all comments once and getUsers hands them to MainCommentAdapter in pages of at most ten,
 * sharing newCommentsList0, originSize and isLoading. Sending a main comment chains three writes,
 * then recounts comments plus replies and reloads the list. The adapter calls GoToUserDetails to
 * set the reply target fields that the reply path later reads.
 */
package com.dralara.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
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
import java.util.TimeZone;

public class MainCommentsFragment extends Fragment implements MainCommentAdapter.IUserRecycler {

    /**
     * Each input row has an emoji button and a keyboard button. Their click handlers swap which
     * one of each pair is visible.
     */
    private ImageButton emojiBtn, keyboardBtn, emojiReplyBtn, keyboardReplyBtn;
    private static final String TAG = MainCommentsFragment.class.getSimpleName();
    // The three live listeners of onCreateView, removed when the view goes.
    private ValueEventListener statusListener, userImageListener, postDetailsListener;
    private static Bundle mBundle = null;
    /**
     * Key of the shown post, taken from the "PostKeyRefer" or "PostKey" intent extra. Every
     * post-scoped reference below is built from it, so it must be set before those references are
     * created.
     */
    private String PostKey;
    private ImageButton CommentPostButton, CommentReplyButton;
    private DatabaseReference PostsRef, PostsMoreMyFavoriteRef, NotificationComntRef, PostsCommentMoreRef;
    /**
     * ComntPostsMoreRef is PostsMore_CommentsMain/<post>/CommentsMain, where each main comment
     * sits under its own key. ComntPostsMoreRef0 is the PostsMore_CommentsMain root, which also
     * holds the per-post user markers and commentsNumber.
     */
    private DatabaseReference ComntPostsMoreRef, ComntPostsMoreRef1, ReplyPostsMoreRef0, ComntPostsMoreRef0;
    private FirebaseAuth mAuth;
    private String currentUserId;
    private TextView postUserName, postDescription, firstReply, viewMore2, viewLess2;
    private RecyclerView recyclerView;
    private TextView postTime , postDate, postKeyword;
    private CircleImageView postProfileImage,  currentUserProfileImage1, currentUserProfileImage;
    /**
     * UpdateCommentsRef0 and UpdateCommentsRef are already scoped to the current user.
     * UpdateCommentsRef2 is the root and gets the user id appended where it is used.
     */
    private DatabaseReference UsersRef, UpdateCommentsRef, UpdateCommentsRef0, ComntRepliesRef0;
    private String uid;
    private DatabaseReference ComntRepliesRefLikesExtra, UpdateCommentsRef2, ComntRepliesRef;
    /**
     * order holds the latest UTC yyyyMMddHHmmss stamp. It prefixes new comment and reply keys, is
     * copied into notifications and reply records, and keys the favorite entry written when the
     * sample is tapped.
     */
    private String postType, order;
    private ImageView ReplyCancel, PostSample;
    private EditText CommentPostInputText, CommentReplyInputText1;
    private LinearLayout ComntPost, ComntReply, CommentSubDetailsLay;
    private TextView ReplyReceiver, deletedRestrictedNotif, replyReceiverAfterTxt, replyReceiverBeforeTxt;
    private RelativeLayout postSampleLay;
    private AppBarLayout postDescriptionDetails;
    /**
     * commentToUID is the receiver for the next reply and its notification. commentToUID0 is the
     * post owner, and commentToUID is reset to it after each send and on every post update.
     */
    private String commentToUID, commentToUID0;
    /**
     * Copy of commentToReplyKey taken when the reply button is pressed. GoToUserDetails compares
     * the next target against it.
     */
    private String commentToReplyKeyOld;
    /**
     * primaryCommentKey names the main comment under which a new reply is stored in RepliesMain.
     * GoToUserDetails sets it, and the reply path needs it non-null.
     */
    private String CommentKey0Old, primaryCommentKey;
    private LinearLayoutManager linearLayoutManager;
    private MainCommentAdapter mainCommentsAdapter;
    /**
     * Set by GoToUserDetails and copied unchanged into the reply record, so a reply is only valid
     * after the adapter has picked a target.
     */
    private String commentToReplyKey, commentToUsername, commentToProfileImage;
    /**
     * Reply count passed in by the adapter; it is stored as repliescounter0 on the new reply.
     */
    private long countReply;
    ProgressBar loadingBar1, refreshMainCommentBar;
    /**
     * True once a page has been handed to the adapter. getUsers does nothing while it is true, so
     * each caller clears it before asking for the next page.
     */
    boolean isLoading = false;
    /**
     * originSize counts comments still queued in newCommentsList0. lastSize is the size of the
     * page being moved.
     */
    int originSize, lastSize;
    private SwipeRefreshLayout swipeRefreshLayoutMainComnt;
    /**
     * All comments read by getUsers0, highest commentscounter first after reversal. Pages are cut
     * from its front, so it shrinks as the user scrolls.
     */
    List<CommentsMain> newCommentsList0 = new ArrayList<>();
    Boolean LikeChecker = false;
    /**
     * True while the description shows its truncated form with " [More...]". The description click
     * handler flips it.
     */
    Boolean isCheck = true;
    private final String STATE = "recycler_state";
    int commentsNumber = 0;
    /**
     * Device language code, replaced by "en" in onCreateView when no marker string exists for it.
     * It is prefixed to every localized resource name this class looks up.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    public MainCommentsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the screen in one pass, in this order: language, post key, references, views,
     * localized texts, emoji and input handlers, the three persistent listeners, the sample tap,
     * the list and adapter, pull-to-refresh and paging, and finally the first load through
     * getUsers0.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_comments, container, false);
        // A string resource named after the device language code acts as a marker. If it is
        // missing or empty, every later lookup uses the "en" prefix, e.g. "en_comment_post_input_hint".
        String id = Lang;
        // getIdentifier yields 0 for an unknown name. That case is mapped to an empty string
        // instead of being passed to getString.
        int customId = getResources().getIdentifier(id, "string", getContext().getPackageName());
        String langString = customId == 0 ? "" : getResources().getString(customId);

        if (TextUtils.isEmpty(langString))
        {
            Lang = "en";
        }
        // An intent carrying PostKeyRefer takes precedence. Otherwise a PostKey extra is required,
        // since its value is dereferenced directly.
        Intent getKey = requireActivity().getIntent();
        if(getKey.hasExtra("PostKeyRefer"))
        {
            PostKey = getKey.getExtras().get("PostKeyRefer").toString();
        }
        else
        {
            PostKey = getKey.getExtras().get("PostKey").toString();
        }

        mAuth = FirebaseAuth.getInstance();
        // A signed-in user is a precondition, because the current user is dereferenced here and
        // its id scopes several references.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsCommentMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain_LikesExtra");
        ComntPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        ComntPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain").child(PostKey).child("CommentsMain");
        ComntPostsMoreRef1 = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain_LikesExtra").child(PostKey);
        // ReplyPostsMoreRef0 and ComntRepliesRef both point at
        // PostsMore_RepliesMain/<post>/RepliesMain. Replies are grouped there by the key of their
        // main comment.
        ReplyPostsMoreRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(PostKey).child("RepliesMain");
        PostsMoreMyFavoriteRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_MyFavorite");
        NotificationComntRef = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        UpdateCommentsRef0 = FirebaseDatabase.getInstance().getReference().child("UpdateComments0").child(currentUserId);
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments").child(currentUserId);
        UpdateCommentsRef2 = FirebaseDatabase.getInstance().getReference().child("UpdateComments2");
        ComntRepliesRef0 = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain");
        ComntRepliesRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain").child(PostKey).child("RepliesMain");
        ComntRepliesRefLikesExtra = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain_LikesExtra").child(PostKey);

        postUserName = view.findViewById(R.id.post_username);
        postTime = view.findViewById(R.id.post_time0);
        postKeyword = view.findViewById(R.id.post_keyword0);
        postDescription = view.findViewById(R.id.post_description0);
        postProfileImage = view.findViewById(R.id.post_profile_image0);
        ComntPost = view.findViewById(R.id.comment_Post);
        ComntReply = view.findViewById(R.id.comment_Rely);
        CommentPostInputText = view.findViewById(R.id.comment_post_input);
        CommentReplyInputText1 = view.findViewById(R.id.comment_reply_input);
        replyReceiverBeforeTxt = view.findViewById(R.id.reply_receiver_before_txt);
        replyReceiverAfterTxt = view.findViewById(R.id.reply_receiver_after_txt);
        CommentPostButton = view.findViewById(R.id.post_comment_button);
        CommentReplyButton = view.findViewById(R.id.post_comment_reply_button);
        currentUserProfileImage = view.findViewById(R.id.users_profile_image0);
        currentUserProfileImage1 = view.findViewById(R.id.users_profile_image1);
        CommentSubDetailsLay = view.findViewById(R.id.comment_sub_details_lay);
        deletedRestrictedNotif = view.findViewById(R.id.deleted_restricted_notif);
        ReplyReceiver = view.findViewById(R.id.reply_receiver);
        ReplyCancel = view.findViewById(R.id.reply_cancel);
        PostSample = view.findViewById(R.id.post_main_sample);
        postSampleLay = view.findViewById(R.id.post_main_sample_lay);
        recyclerView = view.findViewById(R.id.comments_list);
        postDescriptionDetails = view.findViewById(R.id.post_description_details);
        loadingBar1 = view.findViewById(R.id.loading_circular_bar1);
        // The spinner stays up until getUsers hands over the first page, or getUsers0 finds no
        // comments.
        loadingBar1.setVisibility(View.VISIBLE);
        refreshMainCommentBar = view.findViewById(R.id.refresh_main_comments);
        viewMore2 = view.findViewById(R.id.view_more2);
        viewLess2 = view.findViewById(R.id.view_less2);


        //Language setting
        int hintMainCommentInputId = getResources().getIdentifier(Lang + "_comment_post_input_hint", "string", getContext().getPackageName());
        int hintReplyInputId = getResources().getIdentifier(Lang + "_comment_reply_input_hint", "string", getContext().getPackageName());
        int before_reply_receiver = getResources().getIdentifier(Lang + "_reply_receiver_before_txt", "string", getContext().getPackageName());
        int after_reply_receiver = getResources().getIdentifier(Lang + "_reply_receiver_after_txt", "string", getContext().getPackageName());
        int deletedRestrictedNotifId = getResources().getIdentifier(Lang + "_deleted_restricted_notif", "string", getContext().getPackageName());
        int viewMoreId = getResources().getIdentifier(Lang + "_more_txt", "string", getContext().getPackageName());
        int viewLessId = getResources().getIdentifier(Lang + "_less_txt", "string", getContext().getPackageName());

        // Each id comes from Lang plus a fixed suffix, for example "en_more_txt". Every such
        // string must exist for the chosen language, because getString is called on the id without
        // a check.
        CommentPostInputText.setHint(getResources().getString(hintMainCommentInputId));
        CommentReplyInputText1.setHint(getResources().getString(hintReplyInputId));
        replyReceiverBeforeTxt.setText(getResources().getString(before_reply_receiver));
        replyReceiverAfterTxt.setText(getResources().getString(after_reply_receiver));
        deletedRestrictedNotif.setHint(getResources().getString(deletedRestrictedNotifId));
        viewMore2.setText(getResources().getString(viewMoreId));
        viewLess2.setText(getResources().getString(viewLessId));


        // Runs whenever the intent has a PostKey extra, regardless of which extra supplied PostKey
        // above. Posting the runnables defers the focus until the inputs are attached. Both
        // runnables act on the main comment input.
        if (getKey.hasExtra("PostKey")) {
            CommentPostInputText.post(new Runnable() {
                @Override
                public void run() {
                    CommentPostInputText.requestFocus();
                    CommentPostInputText.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                }
            });
            CommentReplyInputText1.post(new Runnable() {
                @Override
                public void run() {
                    CommentPostInputText.requestFocus();
                    CommentPostInputText.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                }
            });
        }

        emojiBtn = view.findViewById(R.id.main_comment_emoji_button);
        keyboardBtn = view.findViewById(R.id.main_comment_keyboard_button);
        emojiReplyBtn = view.findViewById(R.id.main_comment_reply_emoji_button);
        keyboardReplyBtn = view.findViewById(R.id.main_comment_reply_keyboard_button);

        @SuppressLint("CutPasteId")
        final EmojiPopup popup = EmojiPopup.Builder.fromRootView(view.findViewById(R.id.root_view_main_comment)).build(CommentPostInputText);
        final EmojiPopup popup2 = EmojiPopup.Builder.fromRootView(view.findViewById(R.id.root_view_main_comment_reply)).build(CommentReplyInputText1);

        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiBtn.setVisibility(View.INVISIBLE);
                keyboardBtn.setVisibility(View.VISIBLE);
                popup.toggle();
            }
        });

        // Returning to the keyboard closes the emoji popup, then asks the input method to show the
        // keyboard for whichever view has focus.
        keyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.INVISIBLE);
                popup.dismiss();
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

        //To validate the "comment status" of the post
        PostsRef.child(PostKey).addValueEventListener(statusListener = new ValueEventListener() {
            // Runs on every change to the post. The post owner is never restricted. For anyone
            // else, a commentstatus other than "ON" clears the draft, hides the list and input
            // area, shows the notice, deletes the user's UpdateComments2 entry and disables both
            // send buttons.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Stored in the field so that the branch handling a deleted post can still
                    // tell whether the viewer was the owner. Both uid and commentstatus must be
                    // present on the post.
                    uid = snapshot.child("uid").getValue().toString();
                    if (!uid.equals(currentUserId)) {
                        if(snapshot.child("commentstatus").getValue().toString().equals("ON"))
                        {
                            recyclerView.setVisibility(View.VISIBLE);
                            CommentPostButton.setEnabled(true);
                            CommentReplyButton.setEnabled(true);
                        }
                        else
                        {
                            CommentPostInputText.setText("");
                            CommentSubDetailsLay.setVisibility(View.GONE);
                            deletedRestrictedNotif.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            UpdateCommentsRef2.child(currentUserId).removeValue();
                            CommentPostButton.setEnabled(false);
                            CommentReplyButton.setEnabled(false);
                        }
                    }
                } else {
                    // When the post node no longer exists, the uid kept from the last snapshot
                    // decides whether the owner exemption applies. With no earlier snapshot there
                    // is no owner to exempt.
                    if (!currentUserId.equals(uid)) {
                        CommentSubDetailsLay.setVisibility(View.GONE);
                        deletedRestrictedNotif.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                        UpdateCommentsRef2.child(currentUserId).removeValue();
                        CommentPostButton.setEnabled(false);
                        CommentReplyButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });


        // For main comment  posting:
        UsersRef.child(currentUserId).addValueEventListener(userImageListener = new ValueEventListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Both avatar views, one per input row, get the same image, and Picasso shows the
                // placeholder until it loads. Because this listener is live, a profile image
                // change updates both views while the screen is open.
                if (snapshot.exists()) {
                    String userFullImage = snapshot.child("profileimage").getValue().toString();

                    Picasso.get().load(userFullImage).placeholder(R.drawable.ic_baseline_profile).into(currentUserProfileImage);
                    Picasso.get().load(userFullImage).placeholder(R.drawable.ic_baseline_profile).into(currentUserProfileImage1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // beforeTextChanged sees the length before the edit, so once the text has 5000 or more
        // characters every further edit shows the limit dialog. It also hides the send button on
        // each edit, and onTextChanged shows it again only for non-empty text, so clearing the
        // input leaves the button hidden.
        CommentPostInputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                int commentLimitTitle_id = getResources().getIdentifier(Lang + "_main_comnt_comment_limit_title", "string", getContext().getPackageName());
                int commentLimitMessage_id = getResources().getIdentifier(Lang + "_main_comnt_comment_limit_message", "string", getContext().getPackageName());
                int commentLimitPositive_id = getResources().getIdentifier(Lang + "_main_comnt_comment_limit_positive", "string", getContext().getPackageName());
                String commentLimitTitleTxt = getResources().getString(commentLimitTitle_id);
                String commentLimitMessageTxt = getResources().getString(commentLimitMessage_id);
                String commentLimitPositiveTxt = getResources().getString(commentLimitPositive_id);
                if (CommentPostInputText.length() > 4999) {
                    new AlertDialog.Builder(getContext()).setTitle(commentLimitTitleTxt).setMessage(commentLimitMessageTxt).setPositiveButton(commentLimitPositiveTxt, null).show();
                }
                CommentPostButton.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(CommentPostInputText.getText())) {
                    CommentPostButton.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The user's name and avatar are read once at tap time, so the comment carries the profile
        // as it is then. The send then goes through ValidateCommentsPrimary, which supplies the
        // ordering counter first.
        CommentPostButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CutPasteId")
            @Override
            public void onClick(View v) {
                UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // Both fields are required on the user record, as their values are
                            // dereferenced. If the record does not exist, the tap does nothing.
                            String userNameV = snapshot.child("usrname").getValue().toString();
                            String userProfileImageV = snapshot.child("profileimage").getValue().toString();

                            ValidateCommentsPrimary(userNameV, userProfileImageV);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        });


        //For reply comment posting:
        CommentReplyInputText1.addTextChangedListener(new TextWatcher() {

            // Mirrors the main comment watcher for the reply input, with its own limit strings and
            // send button.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                int replyLimitTitle_id = getResources().getIdentifier(Lang + "_main_comnt_reply_limit_title", "string", getContext().getPackageName());
                int replyLimitMessage_id = getResources().getIdentifier(Lang + "_main_comnt_reply_limit_message", "string", getContext().getPackageName());
                int replyLimitPositive_id = getResources().getIdentifier(Lang + "_main_comnt_reply_limit_positive", "string", getContext().getPackageName());
                String replyLimitTitleTxt = getResources().getString(replyLimitTitle_id);
                String replyLimitMessageTxt = getResources().getString(replyLimitMessage_id);
                String replyLimitPositiveTxt = getResources().getString(replyLimitPositive_id);

                if (CommentReplyInputText1.length() > 4999) {

                    new AlertDialog.Builder(getContext()).setTitle(replyLimitTitleTxt).setMessage(replyLimitMessageTxt).setPositiveButton(replyLimitPositiveTxt, null).show();
                }
                CommentReplyButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {
                if (!TextUtils.isEmpty(CommentReplyInputText1.getText())) {
                    CommentReplyButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        CommentReplyButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Records the target at send time. GoToUserDetails compares the next picked target
                // with this value to decide whether to restore the reply banner.
                commentToReplyKeyOld = commentToReplyKey;
                UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            String userName2 = snapshot.child("usrname").getValue().toString();
                            String userProfileImage2 = snapshot.child("profileimage").getValue().toString();

                            // Checks that the reply target comment still exists before sending:
                            ValidateComments2Primary(userName2, userProfileImage2);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });

        //For display main post details
        PostsRef.child(PostKey).addValueEventListener(postDetailsListener = new ValueEventListener() {
            // Refills the header on every change to the post: author name, relative time through
            // TimeAgo, keyword with a "#" prefix, author avatar, thumbnail by post type and
            // description.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onDataChange(@NonNull final DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    String user = snapshot.child("usrname").getValue().toString();
                    postUserName.setText(user);
                    try {
                        // A missing or non-numeric milliseconds value is caught here and only
                        // leaves the time text unchanged. The rest of the header still loads.
                        long timeCreation = Long.parseLong(snapshot.child("milliseconds").getValue().toString());
                        String finalTime = TimeAgo.getTimeAgo(timeCreation, getContext(), Lang);
                        postTime.setText(finalTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String keyword = "#" + snapshot.child("userpostkeyword").getValue().toString();
                    postKeyword.setText(keyword);
                    String userFullImage = snapshot.child("profileimage").getValue().toString();
                    Picasso.get().load(userFullImage).placeholder(R.drawable.ic_baseline_profile).into(postProfileImage);


                    // The post owner becomes the default receiver. Assigning commentToUID here
                    // means a reply target picked earlier is replaced whenever the post node
                    // changes.
                    commentToUID0 = snapshot.child("uid").getValue().toString();
                    commentToUID = commentToUID0;

                    postType = snapshot.child("type").getValue().toString();
                    // Types other than "image" and "video" leave the sample view as it was.
                    if (postType.equals("image")) {
                        String image_url = snapshot.child("postimage").getValue().toString();
                        imageSampleLoading(image_url);
                    } else if (postType.equals("video")) {
                        String video_url = snapshot.child("postvideo").getValue().toString();
                        videoSampleLoading(video_url);
                    }

                    final String description = snapshot.child("description").getValue().toString();
                    postDescription.setText(snapshot.child("description").getValue().toString());

                    // The line count is only known after layout, so a global layout listener does
                    // the truncation. It removes itself first so that the truncated text's own
                    // relayout does not trigger it again.
                    postDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            postDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            final int line = postDescription.getLineCount();
                            // With two or more lines, the text is cut at the end of the second
                            // line minus three characters and a green bold " [More...]" is
                            // appended. For example, a second line ending at index 80 keeps
                            // characters 0 to 76. HTML-encoding keeps user text from being read as
                            // markup.
                            if (postDescription.getLineCount() > 1) {


                                int lineEndIndex2 = postDescription.getLayout().getLineEnd(1);
                                String text = TextUtils.htmlEncode(postDescription.getText().subSequence(0, lineEndIndex2 - 3).toString()) + "<font color=\"#2E7D32\"><b>" + " [More...]" + "</b></font>";
                                final Spanned textSpan = Html.fromHtml(text);
                                postDescription.setText(textSpan);
                                postDescription.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Expanding shows the full encoded description with "
                                        // [...Less]", sets maxLines to the measured count plus one
                                        // and hides the sample. Collapsing restores the cut span
                                        // and shows the sample again.
                                        if (isCheck) {
                                            postDescription.setText(Html.fromHtml(TextUtils.htmlEncode(description) + "<font color=\"#2E7D32\"><b>" + " [...Less]" + "</b></font>"));
                                            postDescription.setMaxLines(line + 1);
                                            isCheck = false;
                                            postSampleLay.setVisibility(View.GONE);
                                        } else {
                                            postDescription.setText(textSpan);
                                            isCheck = true;
                                            postSampleLay.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    // Makes links inside the description respond to taps.
                    postDescription.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });


        // On tap, reads the post once, hides the keyboard, stamps order and writes "fullname
        // usrname keyword" under PostsMore_MyFavorite/<user>/<order>. ClickPostActivity opens only
        // after that write succeeds.
        postSampleLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            hideKeyboard(getActivity());
                            // Must run before the write, because order becomes the child key of
                            // the favorite entry.
                            DTO();
                            // These values are concatenated without toString, so a missing field
                            // appears as the text "null".
                            PostsMoreMyFavoriteRef.child(currentUserId).child(order).setValue(snapshot.child("fullname").getValue() + " " + snapshot.child("usrname").getValue() + " " + snapshot.child("userpostkeyword").getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @SuppressLint("RtlHardcoded")
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if(task.isSuccessful())
                                    {
                                        DoRestTasksForAccounts();
                                    }
                                }
                                private void DoRestTasksForAccounts() {
                                    // commit writes synchronously, so the saved key is in place
                                    // before the next activity starts.
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("key", PostKey).commit();
                                    Intent intent = new Intent(getActivity(), ClickPostActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // setFlags replaces the flags added on the previous line, so
                                    // only CLEAR_TOP and SINGLE_TOP reach the intent.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("PostKey", PostKey);
                                    intent.putExtra("UID", commentToUID0);
                                    startActivity(intent);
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


        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the input rows, reply widgets and send buttons so that a row can switch
        // the screen into reply mode. This fragment is passed as its IUserRecycler and is called
        // back through GoToUserDetails.
        mainCommentsAdapter = new MainCommentAdapter(getContext(), PostKey, ComntPost, ComntReply, CommentReplyInputText1, ReplyReceiver, ReplyCancel, CommentPostButton, CommentReplyButton, this);
        recyclerView.setAdapter(mainCommentsAdapter);

        // Pull to refresh reloads the comments from the start.
        swipeRefreshLayoutMainComnt = view.findViewById(R.id.swipeRefreshLayout_main_comment);
        swipeRefreshLayoutMainComnt.setProgressViewEndTarget(false, 0);
        swipeRefreshLayoutMainComnt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Show loading for 1 second
                refreshMainCommentBar.setVisibility(View.VISIBLE);

                // Leaves reply mode and clears the user's UpdateComments0 node before reloading.
                ComntReply.setVisibility(View.GONE);
                ComntPost.setVisibility(View.VISIBLE);
                UpdateCommentsRef0.removeValue();
                // A fresh adapter, reusing the old one's listener, empties the list.
                // newCommentsList0 is replaced and isLoading cleared so that getUsers0 starts
                // again from the first page without doubling entries.
                mainCommentsAdapter = new MainCommentAdapter(getContext(), PostKey, ComntPost, ComntReply, CommentReplyInputText1, ReplyReceiver, ReplyCancel, CommentPostButton, CommentReplyButton, mainCommentsAdapter.mListener);
                recyclerView.setAdapter(mainCommentsAdapter);
                newCommentsList0 = new ArrayList<>();

                isLoading = false;
                getUsers0();

                // The bar hides after a fixed 1000 ms, whether or not the reload has finished.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hide loading button
                        refreshMainCommentBar.setVisibility(View.GONE);
                        swipeRefreshLayoutMainComnt.setRefreshing(false);
                    }
                }, 1000);
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, pull-to-refresh is allowed only while the post author's
                // name is on screen. A pull further down the list therefore scrolls the list
                // instead of reloading it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isVisible(postUserName)) {
                        swipeRefreshLayoutMainComnt.setEnabled(true);

                    } else {

                        swipeRefreshLayoutMainComnt.setEnabled(false);
                    }
                }
                // Runs for every scroll state change, including drag start, so scrolling closes
                // the keyboard.
                hideKeyboard(getActivity());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls that reach the bottom while comments are still queued
                // request a page. isLoading is cleared so that getUsers moves the next group of up
                // to ten.
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(1) && originSize > 0) {
                        loadingBar1.setVisibility(View.VISIBLE);
                        isLoading = false;
                        getUsers();
                    }
                }
            }
        });

        // Initial load. newCommentsList0 starts empty and isLoading false, matching what the
        // refresh and send paths reset.
        getUsers0();

        return view;
    }

    private void imageSampleLoading(String image_url) {
        // Skipped when the fragment is detached, because Glide.with needs the activity.
        // DiskCacheStrategy.ALL caches both the source and the decoded result.
        if (getActivity() != null) {
            Glide.with(getActivity())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(image_url)
                    .into(PostSample);
        }
    }

    private void videoSampleLoading(String video_url) {
        if (getActivity() != null) {
            // Glide's frame option takes microseconds, so 1000000 picks the frame at one second
            // into the video.
            RequestOptions frameOption = new RequestOptions().frame(1000000);
            Glide.with(getActivity())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(video_url)
                    .apply(frameOption)
                    .into(PostSample);

        }
    }

    /**
     * Looks up the comment with the highest commentscounter and passes that value plus 1 plus 9 to
     * ValidateComments, so 5 becomes 15. With no comments yet, the value is 1. limitToLast(1)
     * returns at most one child, so the loop sends at most once.
     */
    private void ValidateCommentsPrimary(String userName, String userProfileImage) {
        ComntPostsMoreRef.orderByChild("commentscounter").limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot d : snapshot.getChildren()) {
                        // The top comment must hold a numeric commentscounter, as it is parsed
                        // with Integer.parseInt.
                        int commentscounter = Integer.parseInt(d.child("commentscounter").getValue().toString());
                        int commentscounter0 = commentscounter + 1;
                        commentscounter0 += 9;
                        ValidateComments(userName, userProfileImage, commentscounter0);
                    }

                } else {
                    ValidateComments(userName, userProfileImage, 1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(TAG, error.getMessage());
            }
        });
    }


    @SuppressLint({"RestrictedApi", "SetTextI18n"})
    private void ValidateComments(String userName, String userProfileImage, int commentscounter0) {

        // Runs of newlines collapse to one, so "a\n\n\nb" becomes "a\nb". The input is cleared
        // before the empty check, so sending blank text just clears it.
        String commentText = CommentPostInputText.getText().toString().replaceAll("\n+", "\n");
        CommentPostInputText.setText("");
        if (TextUtils.isEmpty(commentText)) {

        } else {
            recyclerView.smoothScrollToPosition(0);
            final String saveCurrentTime;
            final String saveCurrentDate;
            final String saveCurrentDateMMM;

            // All four stamps and the key come from separate clock reads taken moments apart. The
            // key is "<14-digit stamp>___<uid>", so two users sending in the same second still get
            // different keys.
            order = getUTCDate();
            saveCurrentTime = getUTCTimeOnly();
            saveCurrentDate = getUTCDateOnly();
            saveCurrentDateMMM = getUTCDateOnlyMMM();

            // getTimeInMillis is epoch milliseconds, which does not depend on the calendar's zone.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            final long milliseconds = cal.getTimeInMillis();

            final String RandomKey = order + "___" + currentUserId;


            // date stores the yyyy-MMM-dd form and time stores HH:mm:ss, both in UTC.
            // commentToUID0 names the post owner as the receiver.
            HashMap<String, Object> commentsMainMap = new HashMap<>();
            commentsMainMap.put("uid", currentUserId);
            commentsMainMap.put("commentToUID", commentToUID0);
            commentsMainMap.put("commentkey", RandomKey);
            commentsMainMap.put("commentMain", commentText);
            commentsMainMap.put("date", saveCurrentDateMMM);
            commentsMainMap.put("time", saveCurrentTime);
            commentsMainMap.put("milliseconds", milliseconds);
            commentsMainMap.put("usrname", userName);
            commentsMainMap.put("profileimage", userProfileImage);
            commentsMainMap.put("commentscounter", commentscounter0);


            // Three writes run in sequence, each started from the previous one's completion: the
            // comment, the user's marker at PostsMore_CommentsMain/<post>/<user>, then the key in
            // the likes-extra index. Only after the third succeeds are the count, the list and the
            // notification updated.
            ComntPostsMoreRef.child(RandomKey).updateChildren(commentsMainMap).addOnCompleteListener(new OnCompleteListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onComplete(@NonNull Task task) {
                    if (task.isSuccessful()) {

                        ComntPostsMoreRef0.child(PostKey).child(currentUserId).setValue(currentUserId).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task3) {
                                // isComplete is also true after a failure, so the index write
                                // follows whatever the marker write's outcome.
                                if (task3.isComplete()) {
                                    HashMap<String, Object> commentMapPrimary = new HashMap<>();
                                    commentMapPrimary.put(RandomKey, RandomKey);
                                    PostsCommentMoreRef.child(PostKey).updateChildren(commentMapPrimary).addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {
                                            if (task.isSuccessful()) {


                                                // Recounts comments plus replies in the background
                                                // while the list below reloads.
                                                SavingCommentsNumbers();
                                                UpdateCommentsRef0.removeValue();
                                                // Same reload as pull-to-refresh: a new adapter, an
                                                // emptied queue, isLoading cleared, then getUsers0.
                                                mainCommentsAdapter = new MainCommentAdapter(getContext(), PostKey, ComntPost, ComntReply, CommentReplyInputText1, ReplyReceiver, ReplyCancel, CommentPostButton, CommentReplyButton, mainCommentsAdapter.mListener);
                                                recyclerView.setAdapter(mainCommentsAdapter);
                                                newCommentsList0 = new ArrayList<>();

                                                isLoading = false;
                                                getUsers0();

                                                // A notification is sent to the post owner only
                                                // when commenting on someone else's post.
                                                // commentToUID, which may still hold a reply target,
                                                // is then reset to the post owner.
                                                if (!commentToUID0.equals(currentUserId)) {
                                                    HashMap<String, Object> notificationDataMap2 = new HashMap<>();
                                                    notificationDataMap2.put("uid", currentUserId);
                                                    notificationDataMap2.put("usrname", userName);
                                                    notificationDataMap2.put("profileimage", userProfileImage);
                                                    notificationDataMap2.put("order", order);
                                                    notificationDataMap2.put("date", saveCurrentDateMMM);
                                                    notificationDataMap2.put("time", saveCurrentTime);
                                                    notificationDataMap2.put("milliseconds", milliseconds);
                                                    notificationDataMap2.put("postkey", PostKey);
                                                    notificationDataMap2.put("commentkey0", RandomKey);
                                                    notificationDataMap2.put("type", "commented on your public post");
                                                    NotificationComntRef.child(commentToUID0).child(RandomKey).updateChildren(notificationDataMap2).addOnCompleteListener(new OnCompleteListener() {
                                                        @Override
                                                        public void onComplete(@NonNull Task task) {
                                                        }
                                                    });

                                                }
                                                commentToUID = commentToUID0;

                                                // Reset the counter of the new comment
                                                ComntPostsMoreRef.child(RandomKey).child("commentscounter").setValue(0);

                                                // The success toast is built from the
                                                // "_main_comnt_successCommentSending_toast" string
                                                // for Lang.
                                                int intMainCommentPostSuccessfulTxt_id = getResources().getIdentifier(Lang + "_main_comnt_successCommentSending_toast", "string", getContext().getPackageName());
                                                String Txt = getResources().getString(intMainCommentPostSuccessfulTxt_id);
                                                Toast.makeText(getContext(), Txt, Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        // Only a failure of the comment write itself shows a toast; the later
                        // writes report nothing.
                        int intMainCommentPostFailureTxt_id = getResources().getIdentifier(Lang + "_main_comnt_failCommentSending_toast", "string", getContext().getPackageName());
                        String Txt = getResources().getString(intMainCommentPostFailureTxt_id);
                        Toast.makeText(getContext(), Txt, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * ValidateComments2 reads the reply text synchronously at its start, so clearing both inputs
     * right after the call does not lose it. On the other branch the draft stays and the banner's
     * trailing text becomes the deleted-target notice. commentToReplyKey must be non-null for
     * hasChild.
     */
    @SuppressLint("SetTextI18n")
    private void ValidateComments2Primary(String userName2, String userProfileImage2) {
        ComntPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists() && snapshot.hasChild(commentToReplyKey)) {

                    ValidateComments2(userName2, userProfileImage2);
                    CommentPostInputText.setText("");
                    CommentReplyInputText1.setText("");
                    ComntReply.setVisibility(View.GONE);
                    ComntPost.setVisibility(View.VISIBLE);

                } else {
                    replyReceiverBeforeTxt.setVisibility(View.GONE);
                    int intCommentToSomeelseDeleteNotifReplyTxt_id = getResources().getIdentifier(Lang + "_comment_to_someoneelse_delete_notif", "string", getContext().getPackageName());
                    String Txt = getResources().getString(intCommentToSomeelseDeleteNotifReplyTxt_id);

                    replyReceiverAfterTxt.setText(Txt);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
    @SuppressLint({"RestrictedApi", "SetTextI18n"})
    private void ValidateComments2(String userName2, String userProfileImage2) {

        // Newline runs collapse as in ValidateComments. The input is cleared by the caller, not
        // here.
        String replyText = CommentReplyInputText1.getText().toString().replaceAll("\n+", "\n");

        if (TextUtils.isEmpty(replyText)) {

        } else {
            final String saveCurrentTime1;
            final String saveCurrentDate1;
            final String saveCurrentDateMMM1;

            order = getUTCDate();
            saveCurrentTime1 = getUTCTimeOnly();
            saveCurrentDate1 = getUTCDateOnly();
            saveCurrentDateMMM1 = getUTCDateOnlyMMM();

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            final long milliseconds = cal.getTimeInMillis();

            // Same key scheme as main comments: stamp, "___", then the sender's uid.
            final String RandomKey1  = order + "___" + currentUserId;


            HashMap<String, Object> replyCommentsMapNext = new HashMap<>();
            replyCommentsMapNext.put("commentToUsername", commentToUsername);
            replyCommentsMapNext.put("commentToProfileImage", commentToProfileImage);
            replyCommentsMapNext.put("commentToReplyKey", commentToReplyKey);
            replyCommentsMapNext.put("commentToUID", commentToUID);
            replyCommentsMapNext.put("uid", currentUserId);
            replyCommentsMapNext.put("commentkey", RandomKey1);
            replyCommentsMapNext.put("commentMain", replyText);
            replyCommentsMapNext.put("date", saveCurrentDateMMM1);
            replyCommentsMapNext.put("time", saveCurrentTime1);
            replyCommentsMapNext.put("milliseconds", milliseconds);
            replyCommentsMapNext.put("usrname", userName2);
            replyCommentsMapNext.put("profileimage", userProfileImage2);
            replyCommentsMapNext.put("repliescounter0", countReply);
            replyCommentsMapNext.put("repliescounter", order);
            // Stored at RepliesMain/<primaryCommentKey>/<RandomKey1>, so replies are grouped under
            // their main comment. SavingCommentsNumbers depends on that grouping.
            ComntRepliesRef.child(primaryCommentKey).child(RandomKey1).updateChildren(replyCommentsMapNext).addOnCompleteListener(new OnCompleteListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onComplete(@NonNull Task task) {
                    if (task.isSuccessful()) {

                        ComntRepliesRef0.child(PostKey).child(currentUserId).setValue(currentUserId).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task2) {

                                // isComplete holds on failure too, so the recount and notification
                                // follow whatever the marker write's outcome.
                                if(task2.isComplete())
                                {
                                    SavingCommentsNumbers();

                                    HashMap<String, Object> notificationDataMap3 = new HashMap<>();
                                    notificationDataMap3.put("uid", currentUserId);
                                    notificationDataMap3.put("usrname", userName2);
                                    notificationDataMap3.put("profileimage", userProfileImage2);
                                    notificationDataMap3.put("order", order);
                                    notificationDataMap3.put("date", saveCurrentDateMMM1);
                                    notificationDataMap3.put("time", saveCurrentTime1);
                                    notificationDataMap3.put("milliseconds", milliseconds);
                                    notificationDataMap3.put("postkey", PostKey);
                                    notificationDataMap3.put("commentkey0", primaryCommentKey);
                                    notificationDataMap3.put("commentkey1", RandomKey1);
                                    notificationDataMap3.put("type", "replied on your public comment");
                                    // Unlike a main comment, a reply notifies commentToUID without
                                    // comparing it to the current user. commentkey0 holds the main
                                    // comment and commentkey1 the reply.
                                    NotificationComntRef.child(commentToUID).child(RandomKey1).updateChildren(notificationDataMap3).addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {

                                            // This completion does not check the task. The target
                                            // resets to the post owner and the success toast
                                            // appears once the notification write finishes in any
                                            // way.
                                            commentToUID = commentToUID0;

                                            int intMainCommentPostSuccessfulTxt_id = getResources().getIdentifier(Lang + "_main_comnt_successReplySending_toast", "string", getContext().getPackageName());
                                            String Txt = getResources().getString(intMainCommentPostSuccessfulTxt_id);
                                            Toast.makeText(getContext(), Txt, Toast.LENGTH_SHORT).show();

                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        int intMainCommentPostFailureTxt_id = getResources().getIdentifier(Lang + "_main_comnt_failReplySending_toast", "string", getContext().getPackageName());
                        String Txt = getResources().getString(intMainCommentPostFailureTxt_id);
                        Toast.makeText(getContext(), Txt, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }



    /**
     * Writes main comments plus every reply group's size to
     * PostsMore_CommentsMain/<post>/commentsNumber. With no main comments nothing is written. With
     * no replies the comment count alone is written.
     */
    private void SavingCommentsNumbers() {
        ComntPostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists())
                {
                    final int commentsNum = (int)snapshot.getChildrenCount();
                    // The reply root is read to learn how many groups exist, then each group is
                    // read again on its own.
                    ReplyPostsMoreRef0.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull final DataSnapshot snapshot1) {
                            if(snapshot1.exists())
                            {
                                final int repliesNum = (int)snapshot1.getChildrenCount();
                                // This run's own sums, so that runs close together do not mix.
                                final int[] repliesDone = {0};
                                final int[] repliesTotal = {0};
                                for(DataSnapshot d: snapshot1.getChildren())
                                {
                                    String key = d.getKey();
                                    ReplyPostsMoreRef0.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot2) {
                                            if(snapshot2.exists())
                                            {
                                                // repliesDone counts the per-comment reads that have
                                                // returned. The total is written only when every
                                                // reply group counted in repliesNum has reported.
                                                repliesDone[0] = repliesDone[0] + 1;
                                                int repliesNum0 = (int)snapshot2.getChildrenCount();

                                                repliesTotal[0] = repliesNum0 + repliesTotal[0];
                                                if(repliesDone[0] == repliesNum)
                                                {
                                                    // For example, groups of 3 and 2 end with
                                                    // repliesDone at 2 of 2 and repliesTotal at 5, so 4
                                                    // comments give 9.
                                                    int commentsTotal = repliesTotal[0] + commentsNum;
                                                    ComntPostsMoreRef0.child(PostKey).child("commentsNumber").setValue(commentsTotal);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });
                                }
                            }else
                            {
                                ComntPostsMoreRef0.child(PostKey).child("commentsNumber").setValue(commentsNum);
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
     * With nothing focused, a new View stands in.
     */
    public static void showKeyboard(Activity activity) {
        // The activity must be non-null. Callers pass getActivity(), which is null once the
        // fragment is detached.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(Activity activity) {
        // Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves a keyboard that was shown
        // with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static String getUTCTimeOnly() {
        // Each of these helpers formats the current instant in UTC with an English locale, so
        // stored values do not depend on the device zone or language. A new formatter is created
        // per call.
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", java.util.Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());

    }

    public static String getUTCDateOnly() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());

    }

    public static String getUTCDateOnlyMMM() {
        // MMM with an English locale gives three-letter month names such as "Jan".
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", java.util.Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());

    }

    public static String getUTCDate()
    {
        // A fixed-width 14-digit stamp ordered from year to second, so sorting these strings sorts
        // them by time.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }


    /**
     * Reads every main comment once, ordered by commentscounter ascending. It appends them to
     * newCommentsList0, reverses the list to highest-first, stores the count in originSize and
     * asks getUsers for the first page. With no comments, only the spinner is hidden.
     */
    private void getUsers0() {
        ComntPostsMoreRef.orderByChild("commentscounter").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {
                    for(DataSnapshot dataSnapshot : snapshot.getChildren())
                    {
                        // Firebase maps each child onto CommentsMain by field name.
                        CommentsMain commentsMain_list = dataSnapshot.getValue(CommentsMain.class);
                        newCommentsList0.add(commentsMain_list);
                    }
                    // Appending means entries already queued stay in front, which is why every
                    // caller replaces newCommentsList0 first.
                    Collections.reverse(newCommentsList0);
                    originSize = newCommentsList0.size();
                    getUsers();

                } else {
                    loadingBar1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Moves up to ten entries from the front of newCommentsList0 to the adapter. For example, 23
     * queued give pages of 10, 10 and 3, leaving originSize at 13, then 3, then 0. When isLoading
     * is true or nothing is queued it does nothing.
     */
    private void getUsers() {
        List<CommentsMain> newCommentsList = new ArrayList<>();

        if (!isLoading) {
            // The two branches differ only in page size, which is ten or everything left.
            if (originSize > 10) {

                lastSize = 10;

                for (int i = 0; i < lastSize; i++) {
                    newCommentsList.add(newCommentsList0.get(0));
                    newCommentsList0.remove(0);
                    originSize = newCommentsList0.size();
                }

                mainCommentsAdapter.addAll(newCommentsList);
                loadingBar1.setVisibility(View.GONE);
                isLoading = true;

            } else if (originSize > 0 && originSize <= 10) {
                lastSize = originSize;

                for (int i = 0; i < lastSize; i++) {
                    newCommentsList.add(newCommentsList0.get(0));
                    newCommentsList0.remove(0);
                    originSize = newCommentsList0.size();
                }
                mainCommentsAdapter.addAll(newCommentsList);
                loadingBar1.setVisibility(View.GONE);
                isLoading = true;

            }
        }
    }


    /**
     * True when the view is shown and its on-screen rectangle overlaps the display rectangle from
     * (0,0) to the screen width and height. A null or hidden view gives false.
     */
    public static boolean isVisible(final View view) {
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
     * These read the system display metrics rather than the fragment's window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Sets order to the current UTC stamp. Only the sample tap calls it, to key the favorite
     * entry.
     */
    private void DTO() //Declare The Order
    {
        order = getUTCDate();
    }

    @Override
    public void onDestroyView() {
        // Detaches the three persistent listeners from onCreateView so they stop updating the
        // views of a destroyed layout. The one-shot reads are not tracked and may still complete
        // afterwards.
        super.onDestroyView();
        PostsRef.child(PostKey).removeEventListener(statusListener);
        UsersRef.child(currentUserId).removeEventListener(userImageListener);
        PostsRef.child(PostKey).removeEventListener(postDetailsListener);
    }

    /**
     * Called by the adapter when a row is picked for reply. It stores the target for
     * ValidateComments2Primary and ValidateComments2. Unless the key is the one recorded by the
     * last reply tap (compared with !=), the banner's leading text is shown again and its trailing
     * text reset, undoing the deleted-target notice.
     */
    @Override
    public void GoToUserDetails(String primaryCommentKeyIn, String commentToUsernameIn, String commentToProfileImageIn, String commentToUID, String commentToReplyKeyIn, long repliesCounter) {
        primaryCommentKey = primaryCommentKeyIn;
        commentToUsername = commentToUsernameIn;
        commentToProfileImage = commentToProfileImageIn;
        // The parameter shadows the field, so this is needed to set the field.
        this.commentToUID = commentToUID;
        commentToReplyKey = commentToReplyKeyIn;
        countReply = repliesCounter;

        if(commentToReplyKey != commentToReplyKeyOld)
        {
            replyReceiverBeforeTxt.setVisibility(View.VISIBLE);
            int intCommentToSomeelseDeleteNotifReplyTxt_id = getResources().getIdentifier(Lang + "_reply_receiver_after_txt", "string", getContext().getPackageName());

            String replyReceiverTxt = getResources().getString(intCommentToSomeelseDeleteNotifReplyTxt_id);
            replyReceiverAfterTxt.setText(replyReceiverTxt);

        }
    }

}
