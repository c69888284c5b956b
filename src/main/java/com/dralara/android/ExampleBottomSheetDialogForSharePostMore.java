/*
 * Sends one stored post as a chat message to another user, picked from the current user's recent
 * conversations or from a name search over all users. On creation it reads the post key from
 * default shared preferences and starts live reads of the sender's profile and of the post's
 * author. It fills every visible text by building a resource name from the Lang prefix. Choosing a
 * person opens a confirm dialog. Confirming writes the message into both users' Messages branches,
 * then both MessagesMore summaries, and then a status and, when the recipient is not in this chat,
 * a NotificationMessages entry. Adapters and listeners are kept in fields so that onDestroyView
 * and each new search can detach them.
 */
package com.dralara.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.squareup.picasso.Picasso;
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
 * The fields hold state shared across asynchronous callbacks: sender and post details arrive from
 * live listeners, and DTO refills the time fields before each send, which the write completions
 * then read.
 */
public class ExampleBottomSheetDialogForSharePostMore extends BottomSheetDialogFragment {

    private FirebaseAuth mAuth;
    /**
     * PostKeyCurrent is the key under Posts of the post being shared; it is read from preferences
     * in onCreateView and copied into every message as postKey.
     */
    private String currentUserId, PostKeyCurrent;
    /**
     * RootRef takes multi-path updates whose keys are full paths from the root, such as
     * Messages/{sender}/{recipient}/{pushKey}; the other references point at the top-level
     * branches of the same names.
     */
    private DatabaseReference RootRef, UsersRef, MessageRef, MessageMoreRef, NotificationMessageRef;
    private DatabaseReference PostsRef;

    /**
     * Container of the horizontal recent strip; it is hidden whenever the user has no MessagesMore
     * entries.
     */
    private LinearLayout mesaageRecentListLay;
    private RecyclerView messageRecentList;

    /**
     * Vertical list that each search refills with a new adapter.
     */
    private RecyclerView SearchResultList;

    private TextView exampleBotSharePostName, SearchFailNotice, newMessaseText;
    private EditText SearchInputText;

    /**
     * Both indicators are shown when a search starts and hidden by the search listener once the
     * query answers.
     */
    private ProgressBar progressBar1;
    private ImageView progressBar2;

    /**
     * order holds the yyyyMMddHHmmss UTC stamp used as a sort key; activeChatListener holds the
     * last value read by activeChatDetermination, or null while that read is pending.
     */
    private String order, saveCurrentDate, saveCurrentTime, saveCurrentDateMMM, activeChatListener;
    /**
     * The sender's own profile, filled by CollatingCurrentUserInfo and null until its first answer
     * arrives.
     */
    private String senderUserName0, senderProfileImage0, senderProfileName0;
    /**
     * Author details from PostKeyInfo; postUserName goes into the message text and postUID into
     * the message body.
     */
    private String postProfileImage, postUserName, postUID;

    /**
     * Epoch milliseconds of the latest send, set in DTO.
     */
    Long milliseconds;
    /**
     * Prefix for localized resource names, taken from the device language when the fragment is
     * constructed; onCreateView may switch it to "en".
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    /**
     * Built once per view; it is shown from the moment send is confirmed until one of the write
     * completions closes it.
     */
    private Dialog sendingLoadingDialog;
    private ProgressBar sendingProgressBar;

    /**
     * Kept so onDestroyView can detach it from MessagesMore/{currentUserId}.
     */
    private ValueEventListener recentListener;
    /**
     * The current recent adapter; it is replaced each time recentListener reports data.
     */
    private FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostRecent, recentViewHolder> recentAdapter;
    /**
     * The query and listener of the latest search, kept together so the next search or
     * onDestroyView can detach them; searchAdapter listens to the same query on its own.
     */
    private Query searchQuery;
    private ValueEventListener searchListener;
    private FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostSearch, SearchViewHolder> searchAdapter;

    /**
     * Inflates the sheet, settles Lang, starts the background reads and wires up the recent strip
     * and the search box. Nothing is sent here; sends start only from the confirm dialogs built
     * inside the adapters. PostKeyCurrent must be read from preferences before PostKeyInfo uses it
     * as a child key.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_shere_post, container, false);

        // Lang is a prefix for every localized resource name below, such as
        // "en_share_post_sending_txt". If no string resource is named exactly Lang, or it is
        // empty, English is used.
        int langId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user; this uid keys every per-user path used below.
        currentUserId = mAuth.getCurrentUser().getUid();
        RootRef = FirebaseDatabase.getInstance().getReference();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        MessageRef = FirebaseDatabase.getInstance().getReference().child("Messages");
        MessageMoreRef = FirebaseDatabase.getInstance().getReference().child("MessagesMore");
        NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");

        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");

        SharedPreferences SsharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The value under morePostKey is expected to have been stored before the sheet opens; when
        // none is stored, the default argument is returned, and PostKeyCurrent is still unset at
        // this point.
        PostKeyCurrent = SsharedPreferences.getString("morePostKey", PostKeyCurrent);

        // Both calls attach live listeners whose results arrive asynchronously, so a send made
        // before they answer finds the sender and post fields still null.
        CollatingCurrentUserInfo();
        PostKeyInfo();


        sendingLoadingDialog = new Dialog(getContext());
        sendingLoadingDialog.setContentView(R.layout.example_button_sheet_dialog_share_mainpost_progress_bar);
        // The loading dialog has its own content view, so its text view is looked up on the dialog
        // rather than on v.
        TextView sendingTxt = sendingLoadingDialog.findViewById(R.id.share_post_sending_txt);
        sendingTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_share_post_sending_txt", "string", getContext().getPackageName())));

        sendingProgressBar = v.findViewById(R.id.main_post_share_sending_progress_bar);


        mesaageRecentListLay = v.findViewById(R.id.recent_message_list_share_main_post_lay);
        messageRecentList = v.findViewById(R.id.recent_message_list_share_main_post);
        // setHasFixedSize tells the RecyclerView that changes in adapter content don't change the
        // list's own size.
        messageRecentList.setHasFixedSize(true);
        messageRecentList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // A live listener: each change under the user's MessagesMore node either shows the strip
        // and rebuilds its adapter or hides the strip. The handle it returns is kept for
        // onDestroyView.
        recentListener = MessageMoreRef.child(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // exists() is false when the user has no summaries at all, which hides the whole
                // strip.
                if (dataSnapshot.exists()) {
                    mesaageRecentListLay.setVisibility(View.VISIBLE);
                    // Runs on every change, so recentAccountsShow has to stop the previous adapter
                    // before it starts a new one.
                    recentAccountsShow();
                } else {
                    mesaageRecentListLay.setVisibility(View.GONE);

                }
            }

            // Read errors are ignored; the strip keeps whatever visibility it last had.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        SearchResultList = v.findViewById(R.id.search_result_list_share_main_post);
        SearchResultList.setHasFixedSize(true);
        SearchResultList.setLayoutManager(new LinearLayoutManager(getContext()));

        exampleBotSharePostName = v.findViewById(R.id.example_bot_sh_for_share_post_top_page);
        SearchInputText = v.findViewById(R.id.search_Box_input_share_main_post);
        SearchFailNotice = v.findViewById(R.id.no_result_found1_share_main_post);
        progressBar1 = v.findViewById(R.id.search_progress_bar1_share_main_post);
        progressBar2 = v.findViewById(R.id.search_progress_bar2_share_main_post);
        newMessaseText = v.findViewById(R.id.new_message_to_txt);

        // Each text is looked up by name as Lang plus a fixed suffix, so every language prefix
        // needs all of these suffixed strings; getIdentifier returns 0 for an unknown name and
        // getString(0) throws Resources.NotFoundException.
        exampleBotSharePostName.setText(getResources().getString(getResources().getIdentifier(Lang + "_example_bot_sh_for_share_post_top_page", "string", getContext().getPackageName())));
        SearchInputText.setHint(getResources().getString(getResources().getIdentifier(Lang + "_search_Box_input_share_main_post_hint", "string", getContext().getPackageName())));
        SearchFailNotice.setText(getResources().getString(getResources().getIdentifier(Lang + "_no_result_found1_share_main_post", "string", getContext().getPackageName())));
        newMessaseText.setText(getResources().getString(getResources().getIdentifier(Lang + "_new_message_to_txt", "string", getContext().getPackageName())));


        // A search runs only on the keyboard's search action, not on each keystroke.
        SearchInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the search action; every other action returns false so
                // the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchBoxInput = SearchInputText.getText().toString();

                    // The indicators go up before the query; the listener in SearchAccounts takes
                    // them down again.
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar2.setVisibility(View.VISIBLE);
                    newMessaseText.setVisibility(View.VISIBLE);

                    SearchAccounts(searchBoxInput);

                    // Hides the soft keyboard so the results are not covered.
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(SearchInputText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });


        return v;
    }

    /**
     * Detaches the listeners and adapters this fragment attached and kept, so no callback touches
     * the destroyed views. The adapter fields are null until first built, hence the checks;
     * searchQuery and searchListener are set together in SearchAccounts, so a non-null query
     * always has a listener to remove.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal matches by location and listener, so the same MessagesMore/{currentUserId} path
        // is built again here.
        MessageMoreRef.child(currentUserId).removeEventListener(recentListener);
        if (recentAdapter != null) {
            recentAdapter.stopListening();
        }
        if (searchQuery != null) {
            searchQuery.removeEventListener(searchListener);
        }
        if (searchAdapter != null) {
            searchAdapter.stopListening();
        }
    }

    /**
     * Live read of the signed-in user's Users node; its three values label the sender in the
     * recipient's MessagesMore summary and in the notification. When the node exists,
     * profileimage, usrname and fullname are each expected to be present. The listener stays
     * attached and refreshes the fields on every change.
     */
    private void CollatingCurrentUserInfo() {
        UsersRef.child(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing Users node leaves the previous values in place.
                if (snapshot.exists()) {
                    senderProfileImage0 = snapshot.child("profileimage").getValue().toString();
                    senderUserName0 = snapshot.child("usrname").getValue().toString();
                    senderProfileName0 = snapshot.child("fullname").getValue().toString();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    /**
     * Live read of Posts/{PostKeyCurrent}; it supplies the author's username, shown as the source
     * in the message text, and the author's uid, stored as postUID. Like the profile read, it
     * keeps updating the fields while attached.
     */
    private void PostKeyInfo() {
        PostsRef.child(PostKeyCurrent).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    postProfileImage = snapshot.child("profileimage").getValue().toString();
                    postUserName = snapshot.child("usrname").getValue().toString();
                    postUID = snapshot.child("uid").getValue().toString();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds the horizontal adapter over MessagesMore/{currentUserId}, ordered by each summary's
     * order stamp, so conversations run oldest first from the left. The stamp is a fixed-width
     * yyyyMMddHHmmss string in UTC, so string order matches time order. Each row's key is the
     * other user's uid, which becomes the send target.
     */
    private void recentAccountsShow() {
        Query query = MessageMoreRef.child(currentUserId).orderByChild("order");

        FirebaseRecyclerOptions<ExampleBottomSheetDialogForSharePostRecent> options = new FirebaseRecyclerOptions.Builder<ExampleBottomSheetDialogForSharePostRecent>().setQuery(query, ExampleBottomSheetDialogForSharePostRecent.class).build();

        FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostRecent, recentViewHolder> adapter = new FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostRecent, recentViewHolder>(options) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void onBindViewHolder(@NonNull recentViewHolder holder, int position, @NonNull ExampleBottomSheetDialogForSharePostRecent model) {
                // profilename and username in a summary describe the other party; the send paths
                // write them from the model of the row that was tapped.
                holder.profilename.setText(model.getProfilename());
                holder.username.setText("@" + model.getUsername());
                Picasso.get().load(model.getProfileimage()).placeholder(R.drawable.ic_baseline_profile).into(holder.profileimage);

                // Summary nodes sit at MessagesMore/{sender}/{recipient}, so under the current
                // user's node each key is the other user's uid.
                final String visit_user_id = getRef(position).getKey();

                // A tap opens the same confirm dialog and send sequence as a search row's button;
                // only the source of the recipient's name fields differs.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Inflated with a null parent because the AlertDialog supplies the window
                        // the layout is placed in.
                        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.example_bottom_sheet_dialog_share_main_post_dialog, null);

                        TextView title = (TextView) mView.findViewById(R.id.example_bot_sh_share_dialog_title);
                        TextView message = (TextView) mView.findViewById(R.id.example_bot_sh_share_dialog_message);
                        TextView sharePersonUsername = (TextView) mView.findViewById(R.id.share_to_person_username);
                        sharePersonUsername.setText("@" + model.getUsername() + "?");
                        TextView send = (TextView) mView.findViewById(R.id.send_main_post_share);
                        TextView cancel = (TextView) mView.findViewById(R.id.cancel_main_post_share);

                        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_example_bot_sh_share_dialog_title", "string", getContext().getPackageName())));
                        message.setText(getResources().getString(getResources().getIdentifier(Lang + "_example_bot_sh_share_dialog_message", "string", getContext().getPackageName())));
                        send.setText(getResources().getString(getResources().getIdentifier(Lang + "_send_main_post_share", "string", getContext().getPackageName())));
                        cancel.setText(getResources().getString(getResources().getIdentifier(Lang + "_cancel_main_post_share", "string", getContext().getPackageName())));


                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());

                        mBuilder.setView(mView);

                        final AlertDialog alert = mBuilder.create();

                        // A transparent window background leaves only the inflated layout's own
                        // drawing visible, without the default dialog frame.
                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        alert.show();

                        // The window is sized after show() to 70% of screen width and 35% of
                        // height, for example 756 by 840 pixels on a 1080 by 2400 display.
                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
                        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);

                        alert.getWindow().setLayout(width, height);


                        send.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The confirm dialog closes and the loading dialog takes over;
                                // touches outside it don't close it, and one of the completion
                                // callbacks dismisses it.
                                alert.dismiss();
                                sendingLoadingDialog.show();
                                sendingLoadingDialog.setCanceledOnTouchOutside(false);

                                // Reads the recipient's activeChat once. The result
                                // lands in activeChatListener later and is read in the summary
                                // write's completion below.
                                activeChatDetermination(visit_user_id);

                                // Each message is stored twice, once under each user's copy of the
                                // conversation, so each side reads only its own branch.
                                final String messageSenderRef = "Messages/" + currentUserId + "/" + visit_user_id;
                                final String messageReceiverRef = "Messages/" + visit_user_id + "/" + currentUserId;

                                // The summaries are keyed the same way and each holds the other
                                // party's profile, so each user's list shows whom they talked
                                // with.
                                final String message_sender_ref2 = "MessagesMore/" + currentUserId + "/" + visit_user_id;
                                final String message_receiver_ref3 = "MessagesMore/" + visit_user_id + "/" + currentUserId;


                                // push() only generates a new time-ordered unique key locally and
                                // writes nothing. The same key is used for both copies, so later
                                // status writes can address either one.
                                DatabaseReference user_message_key = MessageRef.child(currentUserId).child(visit_user_id).push();

                                final String message_push_id = user_message_key.getKey();

                                // Refreshes order, the time strings and milliseconds; they must be
                                // set before the maps below read them.
                                DTO();

                                // The text carries the push key and the post author's username.
                                String messagetext = "Click on this message to see the post\n Tmbr_" + message_push_id + "\n ...\n source: @" + postUserName;


                                Map messagetextBody = new HashMap();
                                messagetextBody.put("message", messagetext);
                                messagetextBody.put("time", saveCurrentTime);
                                messagetextBody.put("date", saveCurrentDateMMM);
                                messagetextBody.put("milliseconds", milliseconds);
                                messagetextBody.put("type", "text");
                                messagetextBody.put("from", currentUserId);
                                messagetextBody.put("messageKey", message_push_id);
                                messagetextBody.put("order", order);
                                // Starts as Unsent and is overwritten with Sent or Seen only after
                                // both writes below have succeeded.
                                messagetextBody.put("messageStatus", "Unsent");
                                messagetextBody.put("postKey", PostKeyCurrent);
                                messagetextBody.put("postUID", postUID);

                                Map messageBodyDetails = new HashMap();
                                // Both paths go into a single updateChildren call, which applies
                                // them atomically: either both copies are written or neither is.
                                messageBodyDetails.put(messageSenderRef + "/" + message_push_id, messagetextBody);
                                messageBodyDetails.put(messageReceiverRef + "/" + message_push_id, messagetextBody);


                                // The summary write starts only after the message write has
                                // succeeded, so a failed message write leaves the summaries
                                // untouched.
                                RootRef.updateChildren(messageBodyDetails).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {

                                            Map message_sent_ref = new HashMap();
                                            // The sender's summary describes the recipient, taken
                                            // from the tapped row's model.
                                            message_sent_ref.put("username", model.getUsername());
                                            message_sent_ref.put("profilename", model.getProfilename());
                                            message_sent_ref.put("profileimage", model.getProfileimage());
                                            message_sent_ref.put("lastmessagetime", saveCurrentTime);
                                            message_sent_ref.put("lastmessagedate", saveCurrentDateMMM);
                                            message_sent_ref.put("milliseconds", milliseconds);
                                            message_sent_ref.put("order", order);


                                            Map message_sent_ref1 = new HashMap();
                                            // The recipient's summary describes the sender, using
                                            // the fields CollatingCurrentUserInfo filled.
                                            message_sent_ref1.put("username", senderUserName0);
                                            message_sent_ref1.put("profilename", senderProfileName0);
                                            message_sent_ref1.put("profileimage", senderProfileImage0);
                                            message_sent_ref1.put("lastmessagetime", saveCurrentTime);
                                            message_sent_ref1.put("lastmessagedate", saveCurrentDateMMM);
                                            message_sent_ref1.put("milliseconds", milliseconds);
                                            message_sent_ref1.put("order", order);


                                            // Each key is a whole summary path, so this multi-path
                                            // updateChildren replaces each summary node with
                                            // exactly these seven fields.
                                            Map message_sent_ref_details = new HashMap();
                                            message_sent_ref_details.put(message_sender_ref2, message_sent_ref);
                                            message_sent_ref_details.put(message_receiver_ref3, message_sent_ref1);


                                            RootRef.updateChildren(message_sent_ref_details).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {

                                                        // Seen applies when the recipient's activeChat holds
                                                        // the sender's uid. equals(null) is false, so if the
                                                        // activeChat read has not returned yet the message
                                                        // takes the Sent path.
                                                        if (currentUserId.equals(activeChatListener)) {

                                                            // Both copies get the same status, so sender and
                                                            // recipient see the same state.
                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus").setValue("Seen");

                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus").setValue("Seen");

                                                        } else {

                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus").setValue("Sent");

                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus").setValue("Sent");


                                                            // Only the Sent path writes messageStatus2, as
                                                            // "Sent" followed by the sender's uid.
                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus2").setValue("Sent" + currentUserId);

                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus2").setValue("Sent" + currentUserId);


                                                            NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");

                                                            // The header fields describe the sender and the send
                                                            // time; they are written beside the per-message
                                                            // entry below.
                                                            HashMap<String, Object> notificationdata = new HashMap<>();


                                                            notificationdata.put("username", senderUserName0);
                                                            notificationdata.put("profileimage", senderProfileImage0);
                                                            notificationdata.put("from", currentUserId);
                                                            notificationdata.put("date", saveCurrentDateMMM);
                                                            notificationdata.put("time", saveCurrentTime);
                                                            notificationdata.put("milliseconds", milliseconds);

                                                            // Notifications are keyed by recipient, then sender,
                                                            // so repeated shares from the same user overwrite
                                                            // the header fields under one node.
                                                            // UnseenMessageList grows by one child per message
                                                            // key, written with the header fields, so the
                                                            // receiver's service sees one change per message.
                                                            notificationdata.put("UnseenMessageList/" + message_push_id, "has shared a post to You.");
                                                            NotificationMessageRef.child(visit_user_id).child(currentUserId).updateChildren(notificationdata);
                                                        }
                                                        // The success toast and the dismissal follow the
                                                        // start of the status and notification writes, not
                                                        // their completion; those calls are not awaited.
                                                        sendingLoadingDialog.dismiss();
                                                        String success = getResources().getString(getResources().getIdentifier(Lang + "_share_post_sent_successful", "string", getContext().getPackageName()));
                                                        Toast.makeText(getActivity(), success, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // When the summary write fails, both message copies
                                                        // remain in place with messageStatus Unsent.
                                                        sendingLoadingDialog.dismiss();
                                                        String fails = getResources().getString(getResources().getIdentifier(Lang + "_share_post_sent_fail", "string", getContext().getPackageName()));
                                                        Toast.makeText(getActivity(), fails, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });


                                        } else {

                                            // When the message write fails nothing else is
                                            // written; only the loading dialog closes and a
                                            // failure toast appears.
                                            sendingLoadingDialog.dismiss();
                                            String fails = getResources().getString(getResources().getIdentifier(Lang + "_share_post_sent_fail", "string", getContext().getPackageName()));
                                            Toast.makeText(getActivity(), fails, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });

                        // Cancel only closes the confirm dialog; nothing has been written at that
                        // point.
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        });

                    }

                });
            }

            // Recent rows use their own layout, bound by recentViewHolder.
            @NonNull
            @Override
            public recentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_users_display_layout_share_recent_main_post, parent, false);
                recentViewHolder viewHolder = new recentViewHolder(v);
                return viewHolder;
            }
        };

        // Stops the adapter built on the previous data change before replacing it, so only one
        // adapter listens to the query at a time.
        if (recentAdapter != null) {
            recentAdapter.stopListening();
        }
        recentAdapter = adapter;
        // startListening attaches the adapter's own listener to the query; rows appear as its data
        // arrives.
        adapter.startListening();
        messageRecentList.setAdapter(adapter);
    }

    private void SearchAccounts(String searchBoxInput) {

        if (searchQuery != null) {
            searchQuery.removeEventListener(searchListener);
        }
        if (searchAdapter != null) {
            searchAdapter.stopListening();
        }

        Query query = UsersRef.orderByChild("fullname")
                .startAt(searchBoxInput.toUpperCase())
                .endAt(searchBoxInput.toLowerCase() + "\uf8ff");
        // Stored before the listener is attached, so the next call or onDestroyView can detach it.
        searchQuery = query;

        // This listener only toggles the no-result notice and the progress indicators. The adapter
        // below attaches to the same query separately to fill the list. The notice shows when no
        // name starts with the input, in any case.
        searchListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // found stays false both for an empty result and when no name in range matches;
                // String.valueOf turns a missing fullname into the text "null" instead of failing.
                boolean found = false;
                for (DataSnapshot user : snapshot.getChildren()) {
                    found |= String.valueOf(user.child("fullname").getValue()).toLowerCase().startsWith(searchBoxInput.toLowerCase());
                }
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

            // Errors are ignored, so the indicators stay visible after a failed read.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        FirebaseRecyclerOptions<ExampleBottomSheetDialogForSharePostSearch> options =
                new FirebaseRecyclerOptions.Builder<ExampleBottomSheetDialogForSharePostSearch>()
                        .setQuery(query, ExampleBottomSheetDialogForSharePostSearch.class).build();

        FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostSearch, SearchViewHolder> adapter = new FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostSearch, SearchViewHolder>(options) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void onBindViewHolder(@NonNull SearchViewHolder holder, int position, @NonNull ExampleBottomSheetDialogForSharePostSearch model) {

                holder.fullname.setText(model.getFullname());
                holder.username.setText("@" + model.getUsername());

                // The range also holds names between the input's upper- and lower-case forms. Only
                // names that start with the input, in any case, are shown.
                boolean match = model.getFullname().toLowerCase().startsWith(searchBoxInput.toLowerCase());
                // Recycled holders may carry the hidden state of another row, so every bind resets
                // both visibility and height in both branches.
                holder.itemView.setVisibility(match ? View.VISIBLE : View.GONE);
                holder.itemView.getLayoutParams().height = match ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;

                Picasso.get().load(model.getProfileimage()).placeholder(R.drawable.ic_baseline_profile).into(holder.profileimage);

                // A Users child's key is that user's uid, which is the send target.
                final String visit_user_id = getRef(position).getKey();

                String sendtxt = getResources().getString(getResources().getIdentifier(Lang + "_main_post_share_btn", "string", getContext().getPackageName()));
                holder.send.setText(sendtxt);

                // A user can't share to themselves: their own row is greyed out and its button
                // disabled. The else branch restores the tint captured in SearchViewHolder,
                // because a recycled holder may have been greyed out for the user's own row.
                if (visit_user_id.equals(currentUserId)) {
                    holder.send.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
                    holder.send.setEnabled(false);
                } else {
                    holder.send.setBackgroundTintList(holder.sendTint);
                    holder.send.setEnabled(true);
                }

                // Same confirm dialog and send sequence as the recent strip; here the recipient's
                // display name comes from fullname.
                holder.send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.example_bottom_sheet_dialog_share_main_post_dialog, null);

                        TextView title = (TextView) mView.findViewById(R.id.example_bot_sh_share_dialog_title);
                        TextView message = (TextView) mView.findViewById(R.id.example_bot_sh_share_dialog_message);
                        TextView sharePersonUsername = (TextView) mView.findViewById(R.id.share_to_person_username);
                        sharePersonUsername.setText("@" + model.getUsername() + "?");
                        TextView send = (TextView) mView.findViewById(R.id.send_main_post_share);
                        TextView cancel = (TextView) mView.findViewById(R.id.cancel_main_post_share);

                        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_example_bot_sh_share_dialog_title", "string", getContext().getPackageName())));
                        message.setText(getResources().getString(getResources().getIdentifier(Lang + "_example_bot_sh_share_dialog_message", "string", getContext().getPackageName())));
                        send.setText(getResources().getString(getResources().getIdentifier(Lang + "_send_main_post_share", "string", getContext().getPackageName())));
                        cancel.setText(getResources().getString(getResources().getIdentifier(Lang + "_cancel_main_post_share", "string", getContext().getPackageName())));


                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());

                        mBuilder.setView(mView);

                        final AlertDialog alert = mBuilder.create();

                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        alert.show();

                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
                        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);

                        alert.getWindow().setLayout(width, height);


                        send.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                                sendingLoadingDialog.show();
                                sendingLoadingDialog.setCanceledOnTouchOutside(false);

                                // As in the recent path, the activeChat result is only compared
                                // after the summary write completes.
                                activeChatDetermination(visit_user_id);

                                final String messageSenderRef = "Messages/" + currentUserId + "/" + visit_user_id;
                                final String messageReceiverRef = "Messages/" + visit_user_id + "/" + currentUserId;

                                final String message_sender_ref2 = "MessagesMore/" + currentUserId + "/" + visit_user_id;
                                final String message_receiver_ref3 = "MessagesMore/" + visit_user_id + "/" + currentUserId;


                                DatabaseReference user_message_key = MessageRef.child(currentUserId).child(visit_user_id).push();

                                final String message_push_id = user_message_key.getKey();

                                DTO();

                                String messagetext = "Click on this message to see the post\n Tmbr_" + message_push_id + "\n ...\n source: @" + postUserName;


                                Map messagetextBody = new HashMap();
                                messagetextBody.put("message", messagetext);
                                messagetextBody.put("time", saveCurrentTime);
                                messagetextBody.put("date", saveCurrentDateMMM);

                                messagetextBody.put("milliseconds", milliseconds);
                                messagetextBody.put("type", "text");
                                messagetextBody.put("from", currentUserId);
                                messagetextBody.put("messageKey", message_push_id);
                                messagetextBody.put("order", order);
                                messagetextBody.put("messageStatus", "Unsent");
                                messagetextBody.put("postKey", PostKeyCurrent);
                                messagetextBody.put("postUID", postUID);


                                Map messageBodyDetails = new HashMap();
                                messageBodyDetails.put(messageSenderRef + "/" + message_push_id, messagetextBody);
                                messageBodyDetails.put(messageReceiverRef + "/" + message_push_id, messagetextBody);


                                RootRef.updateChildren(messageBodyDetails).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {

                                            Map message_sent_ref = new HashMap();
                                            message_sent_ref.put("username", model.getUsername());
                                            // fullname fills the summary's profilename field here,
                                            // where the recent path uses the model's profilename.
                                            message_sent_ref.put("profilename", model.getFullname());
                                            message_sent_ref.put("profileimage", model.getProfileimage());
                                            message_sent_ref.put("lastmessagetime", saveCurrentTime);
                                            message_sent_ref.put("lastmessagedate", saveCurrentDateMMM);
                                            message_sent_ref.put("milliseconds", milliseconds);
                                            message_sent_ref.put("order", order);

                                            Map message_sent_ref1 = new HashMap();
                                            message_sent_ref1.put("username", senderUserName0);
                                            message_sent_ref1.put("profilename", senderProfileName0);
                                            message_sent_ref1.put("profileimage", senderProfileImage0);
                                            message_sent_ref1.put("lastmessagetime", saveCurrentTime);
                                            message_sent_ref1.put("lastmessagedate", saveCurrentDateMMM);
                                            message_sent_ref1.put("milliseconds", milliseconds);
                                            message_sent_ref1.put("order", order);


                                            Map message_sent_ref_details = new HashMap();
                                            message_sent_ref_details.put(message_sender_ref2, message_sent_ref);
                                            message_sent_ref_details.put(message_receiver_ref3, message_sent_ref1);


                                            RootRef.updateChildren(message_sent_ref_details).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {

                                                        if (currentUserId.equals(activeChatListener)) {

                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus").setValue("Seen");

                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus").setValue("Seen");

                                                        } else {

                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus").setValue("Sent");

                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus").setValue("Sent");


                                                            MessageRef.child(currentUserId).child(visit_user_id).child(message_push_id).child("messageStatus2").setValue("Sent" + currentUserId);

                                                            MessageRef.child(visit_user_id).child(currentUserId).child(message_push_id).child("messageStatus2").setValue("Sent" + currentUserId);


                                                            NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");

                                                            HashMap<String, Object> notificationdata = new HashMap<>();


                                                            notificationdata.put("username", senderUserName0);
                                                            notificationdata.put("profileimage", senderProfileImage0);
                                                            notificationdata.put("from", currentUserId);
                                                            notificationdata.put("date", saveCurrentDateMMM);
                                                            notificationdata.put("time", saveCurrentTime);
                                                            notificationdata.put("milliseconds", milliseconds);
                                                            notificationdata.put("UnseenMessageList/" + message_push_id, "has shared a post to You.");
                                                            // Unlike the summary write, this updateChildren is
                                                            // relative to one node, so only the named children
                                                            // change and earlier UnseenMessageList entries stay.
                                                            NotificationMessageRef.child(visit_user_id).child(currentUserId).updateChildren(notificationdata);
                                                        }
                                                        sendingLoadingDialog.dismiss();
                                                        String success = getResources().getString(getResources().getIdentifier(Lang + "_share_post_sent_successful", "string", getContext().getPackageName()));
                                                        Toast.makeText(getActivity(), success, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        sendingLoadingDialog.dismiss();
                                                        String fails = getResources().getString(getResources().getIdentifier(Lang + "_share_post_sent_fail", "string", getContext().getPackageName()));
                                                        Toast.makeText(getActivity(), fails, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });


                                        } else {

                                            sendingLoadingDialog.dismiss();
                                            alert.dismiss();
                                            String fails = getResources().getString(getResources().getIdentifier(Lang + "_share_post_sent_fail", "string", getContext().getPackageName()));
                                            Toast.makeText(getActivity(), fails, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        });

                    }
                });

            }

            // Search rows use a layout with a send button, unlike the recent rows.
            @NonNull
            @Override
            public ExampleBottomSheetDialogForSharePostMore.SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_users_display_layout_share_main_post, parent, false);

                ExampleBottomSheetDialogForSharePostMore.SearchViewHolder viewHolder = new ExampleBottomSheetDialogForSharePostMore.SearchViewHolder(v);


                return viewHolder;
            }
        };

        // No stopListening is needed here; the previous adapter was already stopped at the top of
        // this method.
        searchAdapter = adapter;
        adapter.startListening();
        SearchResultList.setAdapter(adapter);
    }

    /**
     * Holds one search row's views. sendTint is read once, when the holder is created from a
     * freshly inflated layout, so it is the layout's original button tint that later binds
     * restore.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        TextView fullname, username;
        CircleImageView profileimage;

        Button send;
        ColorStateList sendTint;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            fullname = itemView.findViewById(R.id.all_users_profile_full_name_main_share_post);
            username = itemView.findViewById(R.id.all_users_profile_user_name_main_share_post);
            profileimage = itemView.findViewById(R.id.all_users_profile_image_main_share_post);
            send = itemView.findViewById(R.id.main_post_share_btn);
            sendTint = send.getBackgroundTintList();
        }
    }

    /**
     * Holds one recent row's name, username and avatar views; the row's click listener is set in
     * onBindViewHolder.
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
     * One-time read of MessagesMoreActive/{chatter}/activeChat. activeChatListener is cleared
     * first and holds the result once it arrives. When the node is absent, a non-null
     * placeholder is stored.
     */
    private void activeChatDetermination(String chatter) {
        // Clearing first means a value read for an earlier recipient is never compared during this
        // send.
        activeChatListener = null;
        // A single read: the listener detaches after its first result, unlike the live listeners
        // elsewhere in this class.
        RootRef.child("MessagesMoreActive").child(chatter).child("activeChat").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    activeChatListener = snapshot.getValue().toString();

                } else {
                    activeChatListener = "activeChatListener";
                }
            }

            // Errors leave activeChatListener null, so the send takes the Sent path.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Captures the send time in four string formats plus epoch milliseconds, into fields that both
     * send paths read. Each helper reads the clock on its own call.
     */
    private void DTO() {

        order = getUTCDate();
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();

        // getTimeInMillis returns epoch milliseconds, which don't depend on the calendar's time
        // zone; setting UTC here doesn't change the value.
        final Calendar calForDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calForDate.getTimeInMillis();

    }

    /**
     * Fourteen digits from year down to second, in UTC, used as the order sort key; fixed width
     * and largest unit first make string order match time order.
     */
    public static String getUTCDate() {
        // A new formatter is built on every call, so no formatter state is shared between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Time of day in UTC on a 24-hour clock, written as time and lastmessagetime.
     */
    public static String getUTCTimeOnly() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Numeric UTC date; DTO keeps it in saveCurrentDate.
     */
    public static String getUTCDateOnly() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * The month appears as an English three-letter abbreviation whatever the device locale,
     * because of Locale.ENGLISH; this is the date written to messages, summaries and
     * notifications.
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return dateFormat.format(date);
    }
}
