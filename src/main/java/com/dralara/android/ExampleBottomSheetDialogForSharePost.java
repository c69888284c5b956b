/*
 * Lets the signed-in user send a saved post as a chat message to another user, picked from a
 * horizontal row of recent conversations or from a name search. On creation it reads the post key
 * from default preferences, loads the sender's profile and the post's owner into fields, and
 * watches the user's MessagesMore node to show or hide the recent row. Both lists' click paths
 * open the same confirm dialog and run the same chain of writes: the message under Messages,
 * summaries under MessagesMore, then a status and sometimes a notification. onDestroyView detaches
 * the listeners and adapters started here.
 */
package com.dralara.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Views, database references and per-send values are fields because the nested listener and
 * adapter callbacks read and write them long after onCreateView has returned; the two static view
 * holder classes hold only their row views.
 */
public class ExampleBottomSheetDialogForSharePost extends BottomSheetDialogFragment {
    /**
     * Prefix of every label resource name; the constructor takes it from the device language and
     * onCreateView replaces it with en when no matching resource has text.
     */
    private String Lang;
    private ProgressBar progressBar1;
    private ImageView progressBar2;
    private EditText SearchInputText;
    private TextView SearchFailNotice,exampleBotSharePostName,newMessaseText;
    private RecyclerView SearchResultList, messageRecentList;
    private DatabaseReference PostsRef, UsersRef, MessageRef, MessageMoreRef;
    private DatabaseReference NotificationMessageRef;
    private FirebaseAuth mAuth;
    /**
     * PostKey comes from default preferences; postProfileImage, postUserName and postUID are set
     * by PostKeyInfo, and postUID goes into each shared message.
     */
    String currentUserId, PostKey, postProfileImage, postUserName, postUID;
    private LinearLayout mesaageRecentListLay;
    private DatabaseReference RootRef;
    /**
     * The sender's own profile, filled by CollatingCurrentUserInfo and written into the
     * recipient's MessagesMore entry and notification; activeChatListener holds the recipient's
     * activeChat value as read by activeChatDetermination.
     */
    String senderProfileImage0, senderProfileName0, senderUserName0, activeChatListener;
    /**
     * Built by ShowSendingDialog; every completion branch of a send dismisses whichever instance
     * was built last.
     */
    private AlertDialog sendingLoadingDialog;
    /**
     * Set by DTO just before a message body is built and reused by every write of that send; order
     * is a fourteen-digit UTC stamp, year first, so its string order follows time order.
     */
    String saveCurrentTime, saveCurrentDate, saveCurrentDateMMM, order;
    Long milliseconds;
    /**
     * Kept so they can be detached later: recentListener watches this user's MessagesMore node,
     * searchListener watches the current search query.
     */
    private ValueEventListener recentListener, searchListener;
    /**
     * The adapters currently attached; each replacement stops the old one first so only one of
     * each listens at a time.
     */
    private FirebaseRecyclerAdapter<?, ?> recentAdapter, searchAdapter;
    /**
     * The query searchListener is attached to, needed to remove that listener when a new search
     * starts or the view goes away.
     */
    private Query searchQuery;

    /**
     * Runs before the fragment has a context, so only the language code is read here; the matching
     * resources are checked in onCreateView.
     */
    public ExampleBottomSheetDialogForSharePost(){
        Lang = LocateUtils.getDeviceLanguage();
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_shere_post, container, false);

        // Lang names a string resource directly, and every label below is looked up as Lang +
        // "_suffix". The "en" fallback applies when that resource is missing or empty.
        int resourceId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        // getIdentifier returns 0 when no resource has that name, and the check keeps getString
        // from being called with 0. Example: a language code with no resource gives 0, then an
        // empty string, and Lang becomes en.
        String langResId = resourceId == 0 ? "" : getResources().getString(resourceId);

        if (TextUtils.isEmpty(langResId))
        {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser is dereferenced directly, so this sheet expects a signed-in user; the uid
        // keys every per-user path below.
        currentUserId = mAuth.getCurrentUser().getUid();
        // RootRef takes multi-path updateChildren calls whose keys are full paths such as
        // Messages/sender/recipient/messageId.
        RootRef = FirebaseDatabase.getInstance().getReference();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        MessageRef = FirebaseDatabase.getInstance().getReference().child("Messages");
        MessageMoreRef = FirebaseDatabase.getInstance().getReference().child("MessagesMore");
        NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");

        // The post to share is read from the preference named key; the default argument is the
        // field itself, still null on a new instance.
        PostKey = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("key", PostKey);

        // Both reads are single-shot and asynchronous; they return before their data arrives, so
        // the sender and post fields fill in later, and a send uses whatever they hold at that
        // moment.
        CollatingCurrentUserInfo();
        PostKeyInfo();

        mesaageRecentListLay = (LinearLayout) v.findViewById(R.id.recent_message_list_share_main_post_lay);
        messageRecentList = (RecyclerView) v.findViewById(R.id.recent_message_list_share_main_post);
        // Fixed size lets RecyclerView skip re-measuring the list itself when adapter contents
        // change.
        messageRecentList.setHasFixedSize(true);
        messageRecentList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Fires once on attach and again on each change under this user's MessagesMore node; with
        // entries it shows the row and rebuilds its adapter, otherwise it hides the whole row
        // layout.
        recentListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if(snapshot.exists()) {
                    mesaageRecentListLay.setVisibility(View.VISIBLE);
                    // Called on every change, so each change creates a fresh adapter;
                    // recentAccountsShow stops the previous one before attaching the new one.
                    recentAccountsShow();
                }
                else {
                    mesaageRecentListLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // addValueEventListener keeps listening until onDestroyView removes recentListener from
        // this same path.
        MessageMoreRef.child(currentUserId).addValueEventListener(recentListener);

        SearchResultList = (RecyclerView) v.findViewById(R.id.search_result_list_share_main_post);
        SearchResultList.setHasFixedSize(true);
        SearchResultList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Vertical drags on the results should scroll the list, so the parent is told not to
        // intercept from touch down until touch up.
        SearchResultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Keep the parent from intercepting touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Let the parent intercept touch events again.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle RecyclerView touch events.
                v.onTouchEvent(event);
                // Returning true marks every event as consumed after the list itself has handled
                // it, so no other touch handling on this view runs.
                return true;
            }
        });

        exampleBotSharePostName = (TextView) v.findViewById(R.id.example_bot_sh_for_share_post_top_page);
        SearchInputText = (EditText) v.findViewById(R.id.search_Box_input_share_main_post);
        SearchFailNotice = (TextView) v.findViewById(R.id.no_result_found1_share_main_post);
        progressBar1 = (ProgressBar) v.findViewById(R.id.search_progress_bar1_share_main_post);
        progressBar2 = (ImageView) v.findViewById(R.id.search_progress_bar2_share_main_post);
        newMessaseText = (TextView) v.findViewById(R.id.new_message_to_txt);

        // Each label follows the pattern Lang plus a suffix; with Lang en, the title comes from
        // the string resource en_example_bot_sh_for_share_post_top_page.
        resourceId = getResources().getIdentifier(Lang+"_example_bot_sh_for_share_post_top_page", "string", getContext().getPackageName());
        exampleBotSharePostName.setText(getResources().getString(resourceId));

        resourceId = getResources().getIdentifier(Lang+"_search_Box_input_share_main_post_hint", "string", getContext().getPackageName());
        SearchInputText.setHint(getResources().getString(resourceId));

        resourceId = getResources().getIdentifier(Lang+"_no_result_found1_share_main_post", "string", getContext().getPackageName());
        SearchFailNotice.setText(getResources().getString(resourceId));

        resourceId = getResources().getIdentifier(Lang+"_new_message_to_txt", "string", getContext().getPackageName());
        newMessaseText.setText(getResources().getString(resourceId));

        // Only the keyboard's search action starts a search; other actions return false so their
        // default handling goes on.
        SearchInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH)
                {
                    String searchBoxInput =SearchInputText.getText().toString();

                    // Both progress indicators stay visible until the search listener's first
                    // callback hides them.
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar2.setVisibility(View.VISIBLE);
                    // The label above the results becomes visible with the first search and
                    // nothing here hides it again.
                    newMessaseText.setVisibility(View.VISIBLE);
                    // The text is passed as typed; an empty string gives a range from the empty
                    // key up to the suffix, and the row filter then keeps every name, since any
                    // string starts with the empty string.
                    SearchAccounts(searchBoxInput);
                    // The keyboard is hidden once the search has started so it does not cover the
                    // results.
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchInputText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener and stops the adapters started during this view's life, so no
        // callback writes into views that are gone; the null checks cover a view destroyed before
        // any search or recent list was built.
        MessageMoreRef.child(currentUserId).removeEventListener(recentListener);
        if (recentAdapter != null) recentAdapter.stopListening();
        if (searchQuery != null) searchQuery.removeEventListener(searchListener);
        if (searchAdapter != null) searchAdapter.stopListening();
    }
    /**
     * Reads the signed-in user's record once and copies the image, user name and full name into
     * the sender fields; a missing record leaves them as they were, null on a new instance.
     */
    private void CollatingCurrentUserInfo(){

        UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    // The child keys read are profileimage, usrname and fullname, spelled as in
                    // the Users records.
                    senderProfileImage0 = dataSnapshot.child("profileimage").getValue().toString();
                    senderUserName0 = dataSnapshot.child("usrname").getValue().toString();
                    senderProfileName0 = dataSnapshot.child("fullname").getValue().toString();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads the post once from Posts by PostKey and keeps the owner's image, user name and uid; of
     * these only postUID is written into shared messages.
     */
    private void PostKeyInfo(){

        PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){

                    postProfileImage = dataSnapshot.child("profileimage").getValue().toString();
                    postUserName = dataSnapshot.child("usrname").getValue().toString();
                    postUID = dataSnapshot.child("uid").getValue().toString();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds a recycler adapter over this user's MessagesMore children sorted ascending by their
     * order value, so the earliest conversation comes first. Each row shows the other party's name
     * and picture, and a tap runs the confirm and send sequence to the user whose id is that
     * child's key. The new adapter replaces any previous one.
     */
    private void recentAccountsShow() {

        Query sortPostsInDecendingOrder = MessageMoreRef.child(currentUserId).orderByChild("order");

        // Each child is converted into ExampleBottomSheetDialogForSharePostRecent by the
        // database's class mapping before binding.
        FirebaseRecyclerOptions<ExampleBottomSheetDialogForSharePostRecent> options = new FirebaseRecyclerOptions.Builder<ExampleBottomSheetDialogForSharePostRecent>().setQuery(sortPostsInDecendingOrder, ExampleBottomSheetDialogForSharePostRecent.class).build();

        FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostRecent, recentViewHolder> adapter = new FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostRecent, recentViewHolder>(options) {

            @Override
            protected void onBindViewHolder(@NonNull recentViewHolder holder, int i, @NonNull ExampleBottomSheetDialogForSharePostRecent model) {

                holder.profilename.setText(model.getProfilename());
                holder.username.setText("@" + model.getUsername());

                // Glide is tied to this fragment so loads follow its lifecycle; the placeholder
                // shows until the image arrives.
                Glide.with(ExampleBottomSheetDialogForSharePost.this).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(model.getProfileimage()).placeholder(R.drawable.ic_baseline_profile).into(holder.profileimage);

                // A MessagesMore child's key is the other user's id, since the writes below store
                // each summary at MessagesMore/owner/otherUser.
                final String visit_user_id = getRef(i).getKey();

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The confirm dialog is inflated fresh on each tap with a null parent, as
                        // the AlertDialog supplies its own container.
                        View sendDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.example_bottom_sheet_dialog_share_main_post_dialog, null);

                        TextView exampleBotShareTitle = (TextView) sendDialogView.findViewById(R.id.example_bot_sh_share_dialog_title);
                        TextView exampleBotShareMessage = (TextView) sendDialogView.findViewById(R.id.example_bot_sh_share_dialog_message);
                        TextView toPersonUserName = (TextView) sendDialogView.findViewById(R.id.share_to_person_username);
                        TextView mainPostShare = (TextView) sendDialogView.findViewById(R.id.send_main_post_share);
                        TextView mainPostCancel = (TextView) sendDialogView.findViewById(R.id.cancel_main_post_share);

                        // Example: a user name sam shows as @sam? under the dialog message.
                        toPersonUserName.setText("@" + model.getUsername() + "?");

                        int resourceId = getResources().getIdentifier(Lang+"_example_bot_sh_share_dialog_title", "string", getContext().getPackageName());
                        exampleBotShareTitle.setText(getResources().getString(resourceId));

                        resourceId = getResources().getIdentifier(Lang+"_example_bot_sh_share_dialog_message", "string", getContext().getPackageName());
                        exampleBotShareMessage.setText(getResources().getString(resourceId));

                        resourceId = getResources().getIdentifier(Lang+"_send_main_post_share", "string", getContext().getPackageName());
                        mainPostShare.setText(getResources().getString(resourceId));

                        resourceId = getResources().getIdentifier(Lang+"_cancel_main_post_share", "string", getContext().getPackageName());
                        mainPostCancel.setText(getResources().getString(resourceId));

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.setView(sendDialogView);

                        // The dialog is created before its window is touched, and the transparent
                        // background lets the inflated layout draw its own shape.
                        final AlertDialog alert = builder.create();
                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alert.show();

                        // Sizes are fractions of the screen: with 1080 by 2400 pixels the dialog
                        // is 756 by 840, the int casts dropping any fraction.
                        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.70);
                        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.35);

                        alert.getWindow().setLayout(width, height);

                        mainPostShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The confirm dialog closes before the progress dialog opens, so
                                // only one shows at a time.
                                alert.dismiss();

                                // ShowSendingDialog stores its dialog in sendingLoadingDialog,
                                // which every completion branch below dismisses.
                                ShowSendingDialog(view);

                                // Starts an asynchronous read of the recipient's activeChat value;
                                // the comparison that uses it runs only after both writes below
                                // complete.
                                activeChatDetermination(visit_user_id);

                                // Each message is stored twice, once under each party's side of
                                // the conversation, and the summaries likewise under MessagesMore
                                // for each party.
                                String sender_ref = "Messages/" + currentUserId + "/" + visit_user_id;
                                String receiver_ref = "Messages/" + visit_user_id + "/" + currentUserId;
                                String message_sender_ref2 = "MessagesMore/" + currentUserId + "/" + visit_user_id;
                                String message_receiver_ref3 = "MessagesMore/" + visit_user_id + "/" + currentUserId;
                                // push creates a unique, time-ordered key on the client without
                                // writing anything; the same key names the message in both copies.
                                DatabaseReference user_message_key = MessageRef.child(currentUserId).child(visit_user_id).push();
                                String message_push_id = user_message_key.getKey();

                                // Stamps time, date, milliseconds and order now, so every map
                                // built for this send carries the same values.
                                DTO();

                                // The message text embeds the push id after a fixed prefix.
                                String postKeyTxt = "Click on the link to see the post\n Tmbr_"+message_push_id+"\n ...";

                                Map messageTextBody = new HashMap();
                                messageTextBody.put("message", postKeyTxt);
                                messageTextBody.put("time", saveCurrentTime);
                                messageTextBody.put("date", saveCurrentDateMMM);
                                messageTextBody.put("milliseconds", milliseconds);
                                messageTextBody.put("type", "text");
                                messageTextBody.put("from", currentUserId);
                                messageTextBody.put("messageKey", message_push_id);
                                messageTextBody.put("order", order);
                                // Starts as Unsent; the status writes made after the summaries
                                // succeed replace it with Seen or Sent.
                                messageTextBody.put("messageStatus", "Unsent");

                                // postKey and postUID tie the message to the shared post and to
                                // the owner uid read by PostKeyInfo.
                                messageTextBody.put("postKey", PostKey);
                                messageTextBody.put("postUID", postUID);

                                Map messageBodyDetails = new HashMap();
                                // Keys are full paths from the root, so one updateChildren call
                                // writes both copies together: either both are stored or the task
                                // fails.
                                messageBodyDetails.put(sender_ref + "/" + message_push_id, messageTextBody);
                                messageBodyDetails.put(receiver_ref + "/" + message_push_id, messageTextBody);

                                RootRef.updateChildren(messageBodyDetails).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {

                                        if (task.isSuccessful()) {

                                            // Each party's summary describes the other: the
                                            // sender's entry holds the recipient's name and image
                                            // from the row model, the recipient's entry holds the
                                            // sender fields read at creation.
                                            Map messageSenderDetails = new HashMap();
                                            messageSenderDetails.put("username", model.getUsername());
                                            messageSenderDetails.put("profilename", model.getProfilename());
                                            messageSenderDetails.put("profileimage", model.getProfileimage());
                                            messageSenderDetails.put("lastmessagetime", saveCurrentTime);
                                            messageSenderDetails.put("lastmessagedate", saveCurrentDateMMM);
                                            messageSenderDetails.put("milliseconds", milliseconds);
                                            messageSenderDetails.put("order", order);

                                            Map messageReceiverDetails = new HashMap();
                                            messageReceiverDetails.put("username", senderUserName0);
                                            messageReceiverDetails.put("profilename", senderProfileName0);
                                            messageReceiverDetails.put("profileimage", senderProfileImage0);
                                            messageReceiverDetails.put("lastmessagetime", saveCurrentTime);
                                            messageReceiverDetails.put("lastmessagedate", saveCurrentDateMMM);
                                            messageReceiverDetails.put("milliseconds", milliseconds);
                                            messageReceiverDetails.put("order", order);

                                            // Written only after the message copies succeed, so a
                                            // summary is not stored for a message that failed to
                                            // store.
                                            Map<String, Object> messageAllDetails = new HashMap<>();
                                            messageAllDetails.put(message_sender_ref2, messageSenderDetails);
                                            messageAllDetails.put(message_receiver_ref3, messageReceiverDetails);

                                            RootRef.updateChildren(messageAllDetails).addOnCompleteListener(new OnCompleteListener() {
                                                @Override
                                                public void onComplete(@NonNull Task task) {

                                                    if (task.isSuccessful()) {

                                                        // Seen when the recipient's activeChat value equals
                                                        // the sender's uid, otherwise Sent; a value still
                                                        // null also takes the Sent branch, since equals with
                                                        // null is false.
                                                        if(currentUserId.equals(activeChatListener)){

                                                            // Each status is set on both copies of the message
                                                            // so the two parties see the same state.
                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus").setValue("Seen");
                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus").setValue("Seen");
                                                        }
                                                        else {
                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus").setValue("Sent");
                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus").setValue("Sent");

                                                            // messageStatus2 joins the status word with the
                                                            // sender's uid; with uid u1 it reads Sentu1.
                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus2").setValue("Sent"+currentUserId);
                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus2").setValue("Sent"+currentUserId);

                                                            // Rebuilt at the same NotificationMessages path that
                                                            // onCreateView set.
                                                            NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");

                                                            HashMap<String, Object> notificationKey = new HashMap<>();
                                                            notificationKey.put("username",senderUserName0);
                                                            notificationKey.put("profileimage", senderProfileImage0);
                                                            notificationKey.put("from", currentUserId);
                                                            notificationKey.put("date", saveCurrentDateMMM);
                                                            notificationKey.put("time", saveCurrentTime);
                                                            notificationKey.put("milliseconds", milliseconds);

                                                            // The notification text comes from the per-language
                                                            // resource, so it follows the sender's device
                                                            // language.
                                                            int resourceId = getResources().getIdentifier(Lang+"_share_notification_txt", "string", getContext().getPackageName());
                                                            String senderPost = getResources().getString(resourceId);
                                                            // The slash in the key makes updateChildren write a
                                                            // nested child UnseenMessageList/messageId rather
                                                            // than a field whose name holds a slash.
                                                            notificationKey.put("UnseenMessageList/"+message_push_id, senderPost);

                                                            // updateChildren merges into one node per recipient
                                                            // and sender. Repeated shares overwrite its name,
                                                            // time and date fields, while UnseenMessageList
                                                            // gains one entry per message id, in the same write,
                                                            // so the receiver's service sees one change per message.
                                                            NotificationMessageRef.child(visit_user_id).child(currentUserId).updateChildren(notificationKey);

                                                        }

                                                        // Success is reported once the summaries are stored;
                                                        // the status and notification writes above run
                                                        // without being awaited.
                                                        sendingLoadingDialog.dismiss();

                                                        int resourceId = getResources().getIdentifier(Lang+"_share_post_sent_successful", "string", getContext().getPackageName());
                                                        String sendPostSuccessStatus = getResources().getString(resourceId);
                                                        Toast.makeText(getActivity(), sendPostSuccessStatus, Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                        // A failed summary write leaves both message copies
                                                        // in place with status Unsent.
                                                        sendingLoadingDialog.dismiss();

                                                        int resourceId = getResources().getIdentifier(Lang+"_share_post_sent_fail", "string", getContext().getPackageName());
                                                        Toast.makeText(getActivity(), getResources().getString(resourceId), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                        else {
                                            // When the message write fails nothing was stored,
                                            // because the multi-path update applies all or
                                            // nothing.
                                            sendingLoadingDialog.dismiss();

                                            int resourceId = getResources().getIdentifier(Lang+"_share_post_sent_fail", "string", getContext().getPackageName());
                                            String sendPostFailStatus = getResources().getString(resourceId);

                                            Toast.makeText(getActivity(), sendPostFailStatus, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                        });
                        // Cancel only closes the confirm dialog; no read or write has started at
                        // this point.
                        mainPostCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        });
                    }
                });
            }

            @NonNull
            @Override
            public recentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView adds the row view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_users_display_layout_share_recent_main_post, parent, false);
                recentViewHolder viewHolder = new recentViewHolder(view);
                return viewHolder;
            }

        };

        if (recentAdapter != null) recentAdapter.stopListening();
        recentAdapter = adapter;
        adapter.startListening();
        messageRecentList.setAdapter(adapter);

    }

    /**
     * Looks up the name, user name and round image of a recent-conversation row once, so binding
     * does not search the view tree again.
     */
    public static class recentViewHolder extends RecyclerView.ViewHolder {

        TextView profilename, username;
        CircleImageView profileimage;
        ImageButton deleteVisitedId;

        public recentViewHolder(@NonNull View itemView) {
            super(itemView);

            profilename = itemView.findViewById(R.id.all_users_profile_full_name_recent_main_share_post);
            username = itemView.findViewById(R.id.all_users_profile_user_name_recent_main_share_post);
            profileimage = itemView.findViewById(R.id.all_users_profile_image_recent_main_share_post);

        }
    }

    /**
     * Builds and shows the progress dialog with a localized label and stores it in
     * sendingLoadingDialog; a later call overwrites the field, so dismissals act on the newest
     * dialog. The view passed in only supplies the context for inflation.
     */
    private void ShowSendingDialog(View view){

        View sendingDialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.example_button_sheet_dialog_share_mainpost_progress_bar, null);

        TextView sendProgresstext = (TextView) sendingDialogView.findViewById(R.id.share_post_sending_txt);

        int resourceId = getResources().getIdentifier(Lang+"_share_post_sending_txt", "string", getContext().getPackageName());
        sendProgresstext.setText(getResources().getString(resourceId));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setView(sendingDialogView);

        sendingLoadingDialog = builder.create();
        sendingLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sendingLoadingDialog.show();

        // With a 1080 by 2400 pixel screen this dialog is 486 by 1200 pixels.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.45);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.50);

        sendingLoadingDialog.getWindow().setLayout(width, height);
    }

    /**
     * Row views of a search result, including the Send button that starts the share.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        TextView fullname, username;
        CircleImageView profileimage;
        Button send;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);

            fullname = itemView.findViewById(R.id.all_users_profile_full_name_main_share_post);
            username = itemView.findViewById(R.id.all_users_profile_user_name_main_share_post);
            profileimage = itemView.findViewById(R.id.all_users_profile_image_main_share_post);
            send = (Button) itemView.findViewById(R.id.main_post_share_btn);

        }
    }

    /**
     * Runs a name search on Users and wires two consumers to the same query: a value listener that
     * hides the progress indicators and toggles the no-result notice, and a recycler adapter that
     * draws the rows. Both replace the previous search's listener and adapter. Each row's Send
     * button opens the same confirm dialog as the recent list and runs the same write sequence.
     */
    private void SearchAccounts(String input) {

        // Example: input an gives the range AN to an plus a suffix; Anna falls inside because N
        // sorts below n, and so does Bob because B sorts below a, which is why rows are filtered
        // again when bound.
        Query searchAccountQuery = UsersRef.orderByChild("fullname").startAt(input.toUpperCase()).endAt(input.toLowerCase() + "\uf8ff");

        // This listener drives only the no-result notice and the progress indicators. The adapter
        // below listens to the same query for the rows. A result without a name that starts with
        // the input, in any case, shows the notice.
        if (searchQuery != null) searchQuery.removeEventListener(searchListener);
        // The new query is stored before the listener is added, so onDestroyView and the next
        // search remove the listener from the query it is on.
        searchQuery = searchAccountQuery;
        searchListener = searchAccountQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                boolean found = false;
                for (DataSnapshot user : dataSnapshot.getChildren()) {
                    // String.valueOf turns a missing fullname into the four letters null instead
                    // of throwing.
                    found |= String.valueOf(user.child("fullname").getValue()).toLowerCase().startsWith(input.toLowerCase());
                }
                // An empty snapshot also leaves found false, so no users in range shows the
                // notice.
                if (!found) {

                    SearchFailNotice.setVisibility(View.VISIBLE);
                    progressBar1.setVisibility(View.GONE);
                    progressBar2.setVisibility(View.GONE);

                } else {

                    progressBar1.setVisibility(View.GONE);
                    progressBar2.setVisibility(View.GONE);
                    SearchFailNotice.setVisibility(View.GONE);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The adapter reads the same query object as the value listener, so both see the same
        // result set.
        FirebaseRecyclerOptions<ExampleBottomSheetDialogForSharePostSearch> options = new FirebaseRecyclerOptions.Builder<ExampleBottomSheetDialogForSharePostSearch>().setQuery(searchAccountQuery, ExampleBottomSheetDialogForSharePostSearch.class).build();

        FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostSearch, SearchViewHolder> adapter = new FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostSearch, SearchViewHolder>(options) {

            @Override
            protected void onBindViewHolder(@NonNull SearchViewHolder holder, int position, @NonNull ExampleBottomSheetDialogForSharePostSearch model) {

                holder.fullname.setText(model.getFullname());
                holder.username.setText("@" + model.getUsername());

                // The range also holds names between the input's upper- and lower-case forms. Only
                // names that start with the input, in any case, are shown.
                boolean match = model.getFullname().toLowerCase().startsWith(input.toLowerCase());
                // Visibility and height are set in both branches because recycled holders keep the
                // state of the row they showed before; a zero height keeps a hidden row from
                // leaving a gap.
                holder.itemView.setVisibility(match ? View.VISIBLE : View.GONE);
                holder.itemView.getLayoutParams().height = match ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;

                Glide.with(ExampleBottomSheetDialogForSharePost.this).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(model.getProfileimage()).placeholder(R.drawable.ic_baseline_profile).into(holder.profileimage);

                // A child's key under Users is the recipient's uid.
                final String visit_user_id = getRef(position).getKey();

                int resourceId = getResources().getIdentifier(Lang+"_main_post_share_btn", "string", getContext().getPackageName());
                String mainPostShareTxt = getResources().getString(resourceId);
                holder.send.setText(mainPostShareTxt);

                // The signed-in user's own row gets a grey, disabled button so no post is sent to
                // oneself; the else branch restores the style on recycled holders.
                if(visit_user_id.equals(currentUserId)) {
                    holder.send.setBackgroundColor(getResources().getColor(R.color.grey));
                    holder.send.setEnabled(false);
                }
                else{
                    holder.send.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.buttons_layout));
                    holder.send.setEnabled(true);
                }

                holder.send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The same confirm dialog as in the recent list, built fresh on each tap.
                        View sendDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.example_bottom_sheet_dialog_share_main_post_dialog, null);

                        TextView exampleBotShareTitle = (TextView) sendDialogView.findViewById(R.id.example_bot_sh_share_dialog_title);
                        TextView exampleBotShareMessage = (TextView) sendDialogView.findViewById(R.id.example_bot_sh_share_dialog_message);
                        TextView toPersonUserName = (TextView) sendDialogView.findViewById(R.id.share_to_person_username);
                        TextView mainPostShare = (TextView) sendDialogView.findViewById(R.id.send_main_post_share);
                        TextView mainPostCancel = (TextView) sendDialogView.findViewById(R.id.cancel_main_post_share);

                        toPersonUserName.setText("@" + model.getUsername() + "?");


                        int resourceId = getResources().getIdentifier(Lang+"_example_bot_sh_share_dialog_title", "string", getContext().getPackageName());
                        exampleBotShareTitle.setText(getResources().getString(resourceId));

                        resourceId = getResources().getIdentifier(Lang+"_example_bot_sh_share_dialog_message", "string", getContext().getPackageName());
                        exampleBotShareMessage.setText(getResources().getString(resourceId));

                        resourceId = getResources().getIdentifier(Lang+"_send_main_post_share", "string", getContext().getPackageName());
                        mainPostShare.setText(getResources().getString(resourceId));

                        resourceId = getResources().getIdentifier(Lang+"_cancel_main_post_share", "string", getContext().getPackageName());
                        mainPostCancel.setText(getResources().getString(resourceId));

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.setView(sendDialogView);

                        final AlertDialog alert = builder.create();
                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alert.show();

                        // Same sizing as the recent list's confirm dialog: 70 percent of the width
                        // and 35 percent of the height.
                        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.70);
                        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.35);

                        alert.getWindow().setLayout(width, height);

                        mainPostShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // From here the send runs as in the recent list, except that the
                                // recipient's profile name comes from the model's full name.
                                alert.dismiss();

                                ShowSendingDialog(view);

                                activeChatDetermination(visit_user_id);

                                String sender_ref = "Messages/" + currentUserId + "/" + visit_user_id;
                                String receiver_ref = "Messages/" + visit_user_id + "/" + currentUserId;
                                String message_sender_ref2 = "MessagesMore/" + currentUserId + "/" + visit_user_id;
                                String message_receiver_ref3 = "MessagesMore/" + visit_user_id + "/" + currentUserId;
                                // The key is generated locally and names both message copies.
                                DatabaseReference user_message_key = MessageRef.child(currentUserId).child(visit_user_id).push();
                                String message_push_id = user_message_key.getKey();

                                DTO();

                                String postKeyTxt = "Click on the link to see the post\n Tmbr_"+message_push_id+"\n ...";

                                Map messageTextBody = new HashMap();
                                messageTextBody.put("message", postKeyTxt);
                                messageTextBody.put("time", saveCurrentTime);
                                messageTextBody.put("date", saveCurrentDateMMM);
                                messageTextBody.put("milliseconds", milliseconds);
                                messageTextBody.put("type", "text");
                                messageTextBody.put("from", currentUserId);
                                messageTextBody.put("messageKey", message_push_id);
                                messageTextBody.put("order", order);
                                messageTextBody.put("messageStatus", "Unsent");

                                messageTextBody.put("postKey", PostKey);
                                messageTextBody.put("postUID", postUID);

                                Map messageBodyDetails = new HashMap();
                                messageBodyDetails.put(sender_ref + "/" + message_push_id, messageTextBody);
                                messageBodyDetails.put(receiver_ref + "/" + message_push_id, messageTextBody);

                                // All-or-nothing write of both message copies; a failure goes
                                // straight to the fail toast.
                                RootRef.updateChildren(messageBodyDetails).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {

                                        if (task.isSuccessful()) {

                                            Map messageSenderDetails = new HashMap();
                                            messageSenderDetails.put("username", model.getUsername());
                                            messageSenderDetails.put("profilename", model.getFullname());
                                            messageSenderDetails.put("profileimage", model.getProfileimage());
                                            messageSenderDetails.put("lastmessagetime", saveCurrentTime);
                                            messageSenderDetails.put("lastmessagedate", saveCurrentDateMMM);
                                            messageSenderDetails.put("milliseconds", milliseconds);
                                            messageSenderDetails.put("order", order);

                                            Map messageReceiverDetails = new HashMap();
                                            messageReceiverDetails.put("username", senderUserName0);
                                            messageReceiverDetails.put("profilename", senderProfileName0);
                                            messageReceiverDetails.put("profileimage", senderProfileImage0);
                                            messageReceiverDetails.put("lastmessagetime", saveCurrentTime);
                                            messageReceiverDetails.put("lastmessagedate", saveCurrentDateMMM);
                                            messageReceiverDetails.put("milliseconds", milliseconds);
                                            messageReceiverDetails.put("order", order);

                                            Map<String, Object> messageAllDetails = new HashMap<>();
                                            messageAllDetails.put(message_sender_ref2, messageSenderDetails);
                                            messageAllDetails.put(message_receiver_ref3, messageReceiverDetails);

                                            RootRef.updateChildren(messageAllDetails).addOnCompleteListener(new OnCompleteListener() {
                                                @Override
                                                public void onComplete(@NonNull Task task) {

                                                    if (task.isSuccessful()) {

                                                        // Same Seen or Sent choice as in the recent list,
                                                        // based on what activeChatDetermination has read for
                                                        // this recipient.
                                                        if(currentUserId.equals(activeChatListener)){

                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus").setValue("Seen");
                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus").setValue("Seen");
                                                        }
                                                        else {
                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus").setValue("Sent");
                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus").setValue("Sent");

                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus2").setValue("Sent"+currentUserId);
                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus2").setValue("Sent"+currentUserId);

                                                            NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");

                                                            HashMap<String, Object> notificationKey = new HashMap<>();
                                                            notificationKey.put("username",senderUserName0);
                                                            notificationKey.put("profileimage", senderProfileImage0);
                                                            notificationKey.put("from", currentUserId);
                                                            notificationKey.put("date", saveCurrentDateMMM);
                                                            notificationKey.put("time", saveCurrentTime);
                                                            notificationKey.put("milliseconds", milliseconds);

                                                            int resourceId = getResources().getIdentifier(Lang+"_share_notification_txt", "string", getContext().getPackageName());
                                                            String senderPost = getResources().getString(resourceId);
                                                            notificationKey.put("UnseenMessageList/"+message_push_id, senderPost);

                                                            // Merges into the per-sender node under the
                                                            // recipient, adding this message id to
                                                            // UnseenMessageList.
                                                            NotificationMessageRef.child(visit_user_id).child(currentUserId).updateChildren(notificationKey);

                                                        }

                                                        // The progress dialog closes before the success
                                                        // toast on this path as well.
                                                        sendingLoadingDialog.dismiss();

                                                        int resourceId = getResources().getIdentifier(Lang+"_share_post_sent_successful", "string", getContext().getPackageName());
                                                        String sendPostSuccessStatus = getResources().getString(resourceId);
                                                        Toast.makeText(getActivity(), sendPostSuccessStatus, Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                        // A failed summary write leaves both message copies
                                                        // stored with status Unsent.
                                                        sendingLoadingDialog.dismiss();

                                                        int resourceId = getResources().getIdentifier(Lang+"_share_post_sent_fail", "string", getContext().getPackageName());
                                                        Toast.makeText(getActivity(), getResources().getString(resourceId), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                        else {
                                            sendingLoadingDialog.dismiss();

                                            int resourceId = getResources().getIdentifier(Lang+"_share_post_sent_fail", "string", getContext().getPackageName());
                                            String sendPostFailStatus = getResources().getString(resourceId);

                                            Toast.makeText(getActivity(), sendPostFailStatus, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });

                            }
                        });
                        mainPostCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        });
                    }
                });
            }

            // Inflates the search row layout without attaching it; the adapter binds its data
            // later.
            @NonNull
            @Override
            public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_users_display_layout_share_main_post, parent, false);
                SearchViewHolder viewHolder = new SearchViewHolder(view);
                return viewHolder;
            }
        };

        // The old adapter stops listening before the new one replaces it, so an earlier search no
        // longer updates this list.
        if (searchAdapter != null) searchAdapter.stopListening();
        searchAdapter = adapter;
        adapter.startListening();
        SearchResultList.setAdapter(adapter);
    }

    /**
     * Single read. activeChatListener is cleared first and holds the recipient's activeChat value
     * as read for this send.
     */
    private void activeChatDetermination(String visit_user_id){

        // Clearing first means a read that has not yet returned compares as null, which takes the
        // Sent branch.
        activeChatListener = null;

        // Path is MessagesMoreActive/recipient/activeChat; the send paths compare its value with
        // the sender's uid.
        RootRef.child("MessagesMoreActive").child(visit_user_id).child("activeChat").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {

                    // The value is kept as text whatever its stored type.
                    activeChatListener = dataSnapshot.getValue().toString();
                }
                else{

                    // A placeholder, so the comparison at send time falls to the Sent branch.
                    activeChatListener = "activeChatListener";
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    // Stamps the UTC time fields used by the outgoing message.
    private void DTO(){
        // Each getter reads the clock on its own, so these stamps come from separate instants that
        // can fall either side of a second boundary; milliseconds comes from one more reading.
        order = getUTCDate();
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();
        // Epoch milliseconds do not depend on the zone, so the UTC Calendar gives the same number
        // a local one would.
        milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

    }

    /**
     * Returns the current UTC time as hours, minutes and seconds on a 24-hour clock, such as
     * 14:03:09. A new formatter per call keeps calls independent, as SimpleDateFormat is not
     * thread-safe.
     */
    public static String getUTCTimeOnly(){

        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = outputFormat.format(new Date());
        return utcTime;

    }

    /**
     * Returns the UTC date as four-digit year, two-digit month and two-digit day joined by
     * hyphens; DTO stores it in saveCurrentDate.
     */
    public static String getUTCDateOnly(){

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = outputFormat.format(new Date());
        return utcTime;

    }

    /**
     * Like getUTCDateOnly but with the month as an English three-letter abbreviation, fixed by
     * Locale.ENGLISH whatever the device language; this form is the date written into messages,
     * summaries and notifications.
     */
    public static String getUTCDateOnlyMMM(){

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = outputFormat.format(new Date());
        return utcTime;

    }

    /**
     * Fourteen digits, year through seconds with no separators, in UTC; fixed width and largest
     * unit first make string comparison order stamps by time, which the order query in
     * recentAccountsShow sorts on.
     */
    public static String getUTCDate(){

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = outputFormat.format(new Date());
        return utcTime;

    }


}
