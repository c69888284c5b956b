/*
 * Shows a one-to-one chat as RecyclerView rows built from a list of Messages. Each row is bound as
 * a voice, text, or image/video message, and it goes on the sender or receiver side depending on
 * whether its "from" equals the signed-in user's id. A long press selects a row and swaps the
 * screen's header for an edit bar with copy, delete and exit buttons. Adapter fields (the counter
 * i, pos, deleteKey, deleteType and the clipboard strings) carry that selection from the row
 * listeners to the bar's buttons. Voice playback shares one MediaPlayer for sender rows and one
 * for receiver rows, with oldMessKey marking the loaded message. Realtime Database listeners keep
 * names, pictures and delivery marks live, and each holder removes its old listeners when it is
 * bound again.
 */
package com.dralara.android;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.CustomMovementMethod;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.Utils.TimeAgoToRecDate;
import com.dralara.android.Utils.TimeAgoToRecTimeHm;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatActivityAdapter extends RecyclerView.Adapter<ChatActivityAdapter.MessagesViewHolder>  {

    /**
     * Passed into every holder at creation; the interface declares no methods, so nothing is ever
     * invoked through it in this adapter.
     */
    IUserRecycler mListener;
    interface IUserRecycler {

    }

    /**
     * One player shared by every sender-side voice row; it is created once in the constructor and
     * is reset and given a new source whenever a different voice message is tapped.
     */
    private MediaPlayer mediaPlayerSender = null;
    /**
     * Runs the sender seek-bar updater on the main thread; it is posted every 1000 ms while the
     * sender player is playing, and its callbacks are removed on pause.
     */
    private final Handler handlerSender = new Handler(Looper.getMainLooper());
    /**
     * Counterpart of mediaPlayerSender for voice rows received from the other user; it is driven
     * the same way from the receiver play button.
     */
    private MediaPlayer mediaPlayerReceiver = null;
    /**
     * Main-thread handler for the receiver seek-bar updater, posted each second while the receiver
     * player plays.
     */
    private final Handler handlerReceiver = new Handler(Looper.getMainLooper());

    /**
     * Rows in display order; positions from RecyclerView index straight into this list, addAll1
     * appends to it and addAll2 inserts at its front.
     */
    List<Messages> MessagesList;
    Context context;
    /**
     * Selection counter shared by every long-press listener. Each long press adds one, and the
     * edit bar is set up only when the count is exactly 1, so further long presses change nothing
     * until copy, delete, cancel or exit sets it back to 0.
     */
    private int i = 0;
    Boolean isCheck = true;

    /**
     * The row picked by a long press (sent as `removePosition` on delete, refreshed on copy or
     * exit).
     */
    private int pos;
    // The one text row shown expanded, or -1 when none is.
    private int expandedPos = -1;
    /**
     * Key and type of the long-pressed own message; the delete dialog writes deleteKey as
     * "MessageKey" and Deleting() uses deleteType to choose between a plain entry removal and a
     * storage delete first.
     */
    private  String deleteKey;
    private  String deleteType;
    /**
     * Key of the voice message last loaded into a player, shared by sender and receiver rows; a
     * row's updater keeps rescheduling itself only while this still equals that row's key.
     */
    private String oldMessKey;
    /**
     * Set to true just before a shared post is opened from a chat row.
     */
    private boolean isFirstToSeeSharedPost = false;

    /**
     * Filled on a long press of a text row and joined by the copy button into the clipboard
     * header. The owner's name is written only when the Users read returns, so until then this
     * field keeps its earlier value.
     */
    private String messageClipboardOwner;
    private String messageClipboardDate;
    private String messageClipboardTime;
    private String messageClipboard;

    /**
     * Device language code used as the prefix of every string resource looked up by name, as in
     * "<Lang>_more_txt"; onCreateViewHolder may switch it to "en".
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    private FirebaseAuth mAuth;

    /**
     * Root reference used for the multi-path update the delete confirmation makes under
     * "MessagesMore2".
     */
    private final DatabaseReference RootRef;
    private final DatabaseReference UsersRef;
    /**
     * Posts are looked up by a message's postKey here to check that a shared post still exists
     * before it is opened.
     */
    private final DatabaseReference PostsRef;
    /**
     * Conversations are stored twice, under Messages/<sender>/<receiver>/<key> and the mirrored
     * Messages/<receiver>/<sender>/<key>, so deletes and "Seen" updates write both paths.
     */
    private final DatabaseReference MessageRef;
    private DatabaseReference PostsMoreRef;
    /**
     * Holds NotificationMessages/<receiver>/<sender>/UnseenMessageList/<key>; deleting a message
     * removes its key from there.
     */
    private final DatabaseReference NotificationMessageRef;
    /**
     * ReportsBlocks/Accounts/<current user>/<post owner>; an existing entry there stops a shared
     * post from being opened.
     */
    private DatabaseReference ReportBlockAccountsRef;
    /**
     * Storage root; Deleting() picks the "Voice Messages", "Video Messages" or "Image Messages"
     * folder under it, then the signed-in user's id and the message key.
     */
    private final StorageReference voiceMessageStorage;
    /**
     * Both currentUserId and messageSenderID hold the signed-in user's uid; messageReceiverID is
     * the other participant given by the caller.
     */
    private final String currentUserId;
    private final String messageReceiverID;
    private final String messageSenderID;

    /**
     * Views owned by the hosting screen. The adapter shows exactly one of chatTopLay and
     * chatTopEditLay at a time and rewires the three buttons on every bind.
     */
    private final RelativeLayout chatTopLay;
    private final RelativeLayout chatTopEditLay;
    private final ImageView chatCopyBtn;
    private final ImageView chatDeleteBtn;
    private final ImageView chatEditExitBtn;

    /**
     * Needs a signed-in FirebaseAuth user, because getCurrentUser() is dereferenced without a
     * check. The message list starts empty and is filled through addAll1 or addAll2.
     */
    public ChatActivityAdapter(Context context, String messageReceiverID, RelativeLayout chatTopLay,
                               RelativeLayout chatTopEditLay, ImageView chatCopyBtn,
                               ImageView chatDeleteBtn, ImageView chatEditExitBtn, IUserRecycler mListener) {

        this.mListener = mListener;
        this.MessagesList = new ArrayList<>();
        this.context = context;
        this.messageReceiverID = messageReceiverID;
        this.chatTopLay = chatTopLay;
        this.chatTopEditLay = chatTopEditLay;
        this.chatCopyBtn = chatCopyBtn;
        this.chatDeleteBtn = chatDeleteBtn;
        this.chatEditExitBtn = chatEditExitBtn;

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        messageSenderID = mAuth.getCurrentUser().getUid();

        voiceMessageStorage = FirebaseStorage.getInstance().getReference();
        RootRef = FirebaseDatabase.getInstance().getReference();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        MessageRef = FirebaseDatabase.getInstance().getReference().child("Messages");
        NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");
        ReportBlockAccountsRef = FirebaseDatabase.getInstance().getReference().child("ReportsBlocks").child("Accounts");

        // Both players are built once here and reused for the adapter's whole life; every later
        // source change goes through reset() and setDataSource().
        mediaPlayerSender = new MediaPlayer();
        mediaPlayerReceiver = new MediaPlayer();
    }


    /**
     * Appends and notifies only the new range: with 20 items held and 10 added, old is 20 and
     * RecyclerView is told of 10 insertions at positions 20 through 29.
     */
    public void addAll1(List<Messages> MessagesList) {
        int old = this.MessagesList.size();
        this.MessagesList.addAll(MessagesList);
        notifyItemRangeInserted(old, MessagesList.size());
    }

    /**
     * Prepends older messages. Every existing item shifts position, and with it its view type,
     * which equals its position, so a full refresh is used instead of a range notification.
     */
    public void addAll2(List<Messages> MessagesList) {
        this.MessagesList.addAll(0, MessagesList);
        notifyDataSetChanged();
    }

    /**
     * Removes the last item without notifying RecyclerView; on an empty list the index is -1 and
     * List.remove throws IndexOutOfBoundsException.
     */
    public void removeLastItem() {
        MessagesList.remove(MessagesList.size() - 1);
    }

    /**
     * Returns the key of the last message; like removeLastItem, it throws
     * IndexOutOfBoundsException when the list is empty.
     */
    public String getLastItemId() {
        return MessagesList.get(MessagesList.size() - 1).getMessageKey();
    }

    @NonNull
    @Override
    public MessagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row inflates the same layout whatever viewType is, and the bind decides which of
        // its text, image and voice groups are visible.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_layout_of_users, parent, false);

        // Looks up a string resource named after the device language and falls back to "en" when
        // it is missing or empty. All later text uses resources named "<Lang>_<key>".
        int langId = context.getResources().getIdentifier(Lang, "string", context.getPackageName());
        String lang = langId == 0 ? "" : context.getResources().getString(langId);
        if (TextUtils.isEmpty(lang)) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        return new MessagesViewHolder(view, mListener);
    }


    /**
     * Each bind sets up the row from scratch: visibility by type and side, fresh click and
     * long-press listeners, fresh database listeners, and new handlers on the shared edit-bar
     * buttons. The bar buttons therefore always run the handlers from the latest bind, and those
     * read the adapter-level selection fields instead of their own row.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ChatActivityAdapter.MessagesViewHolder viewHolder, int position) {



        // Captured for the listeners below, which outlive this call; the voice players and the
        // status listener key off it.
        String MessageKey = MessagesList.get(position).getMessageKey();

        // Voice Message
        if (MessagesList.get(position).type.equals("voice")) {
            viewHolder.chatSenderReceiverWholeLay.setVisibility(View.GONE);
            viewHolder.chatSenderReceiverWholeVCLay.setVisibility(View.VISIBLE);
            viewHolder.receiverVCFrameLay.setVisibility(View.GONE);
            viewHolder.senderVCFrameLay.setVisibility(View.GONE);

            viewHolder.receiverVCTotalTime.setText(milisecondsToTimer(Long.parseLong(MessagesList.get(position).getDuration())));
            viewHolder.senderVCTotalTime.setText(milisecondsToTimer(Long.parseLong(MessagesList.get(position).getDuration())));

            // Voice Message Sender
            if (MessagesList.get(position).from.equals(messageSenderID)) {
                viewHolder.chatSenderReceiverWholeVCLay.setBackgroundColor(Color.parseColor("#FDFBFB"));
                viewHolder.receiverVCFrameLay.setVisibility(View.GONE);
                viewHolder.senderVCFrameLay.setVisibility(View.VISIBLE);

                String timeAgoToRecTimeHm = TimeAgoToRecTimeHm.getTimeAgoToRecTimeHm(MessagesList.get(position).getMilliseconds());
                viewHolder.senderVCTime.setText(timeAgoToRecTimeHm);
            }
            // Voice Message Receiver
            else {
                viewHolder.chatSenderReceiverWholeVCLay.setBackgroundColor(Color.parseColor("#FDFBFB"));
                viewHolder.senderVCFrameLay.setVisibility(View.GONE);
                viewHolder.receiverVCFrameLay.setVisibility(View.VISIBLE);

                String timeAgoToRecTimeHm = TimeAgoToRecTimeHm.getTimeAgoToRecTimeHm(MessagesList.get(position).getMilliseconds());
                viewHolder.receiverVCTime.setText(timeAgoToRecTimeHm);
            }
        }

        // Voice Message Sender
        viewHolder.senderVCFrameLay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                i = i + 1;
                if (i > 0) {

                    // Only the first long press since the last reset highlights this row and
                    // records it as the selection; pos is the bound position, not a re-read
                    // adapter position.
                    if (i == 1) {
                        chatTopLay.setVisibility(View.GONE);
                        chatTopEditLay.setVisibility(View.VISIBLE);
                        viewHolder.chatSenderReceiverWholeVCLay.setBackgroundResource(R.drawable.sender_message_text_edit_chat_background);
                        pos = position;
                        deleteKey = MessagesList.get(position).messageKey;
                        deleteType = MessagesList.get(position).type;
                        chatDeleteBtn.setVisibility(View.VISIBLE);
                        chatCopyBtn.setVisibility(View.INVISIBLE);
                    }
                }

                return false;
            }
        });

        // Voice Message Sender
        viewHolder.senderVCMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MessageKey != oldMessKey) {
                    oldMessKey = MessageKey;
                    prepareMediaPlayerSender();
                } else {
                    // Pausing removes any pending updater so the seek bar and the current-time
                    // label stop moving; the current time stays shown.
                    if (mediaPlayerSender.isPlaying()) {
                        handlerSender.removeCallbacks(updaterSender);
                        mediaPlayerSender.pause();
                        viewHolder.senderVCPlayCurrentTime.setVisibility(View.VISIBLE);
                        viewHolder.senderVCMessage.setImageResource(R.drawable.ic_baseline_play_message_sender);
                    } else {
                        // Starting playback swaps the total time for the running time and calls
                        // updateSeekBarSender, which starts the one-second update loop.
                        mediaPlayerSender.start();
                        viewHolder.senderVCTotalTime.setVisibility(View.GONE);
                        viewHolder.senderVCPlayCurrentTime.setVisibility(View.VISIBLE);
                        viewHolder.senderVCMessage.setImageResource(R.drawable.ic_baseline_pause_message_sender);
                        updateSeekBarSender();
                    }
                    viewHolder.senderVCSeekBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            oldMessKey = MessageKey;
                            viewHolder.senderVCTotalTime.setVisibility(View.GONE);
                            viewHolder.senderVCPlayCurrentTime.setVisibility(View.VISIBLE);
                            SeekBar seekBar = (SeekBar) view;
                            // The bar runs from 0 to 100, so each step is a hundredth of the
                            // duration in whole milliseconds. With a 65,432 ms clip, 65,432 / 100
                            // is 654, and progress 50 seeks to 32,700 ms. Returning false lets the
                            // SeekBar still handle the touch and move its thumb.
                            int playPosition = (mediaPlayerSender.getDuration() / 100) * seekBar.getProgress();
                            mediaPlayerSender.seekTo(playPosition);
                            viewHolder.senderVCPlayCurrentTime.setText(milisecondsToTimer(mediaPlayerSender.getCurrentPosition()));
                            return false;
                        }
                    });
                    mediaPlayerSender.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            // Buffering is reported as a percentage, which matches the bar's 0 to
                            // 100 range, so it goes straight into the secondary progress.
                            viewHolder.senderVCSeekBar.setSecondaryProgress(percent);
                        }
                    });
                    // At the end of playback the row goes back to its idle look and the same
                    // source is loaded again, so the next tap plays from the start.
                    mediaPlayerSender.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayerSender) {
                            viewHolder.senderVCTotalTime.setVisibility(View.VISIBLE);
                            viewHolder.senderVCPlayCurrentTime.setVisibility(View.GONE);
                            viewHolder.senderVCSeekBar.setProgress(0);
                            viewHolder.senderVCMessage.setImageResource(R.drawable.ic_baseline_play_message_sender);
                            prepareMediaPlayerSender();
                        }
                    });
                }
            }

            // Calls updateSeekBarSender first, which reposts this runnable only while the player
            // is playing this row's message. A position of 0 is taken as stopped, so the bar and
            // icon are reset; any other position updates the running-time label.
            private final Runnable updaterSender = new Runnable() {
                public void run() {
                    updateSeekBarSender();

                    long currentDuration = mediaPlayerSender.getCurrentPosition();
                    if (currentDuration == 0) {
                        viewHolder.senderVCSeekBar.setProgress(0);
                        viewHolder.senderVCMessage.setImageResource(R.drawable.ic_baseline_play_message_sender);
                        viewHolder.senderVCTotalTime.setVisibility(View.VISIBLE);
                        viewHolder.senderVCPlayCurrentTime.setVisibility(View.GONE);

                    } else {
                        viewHolder.senderVCPlayCurrentTime.setText(milisecondsToTimer(currentDuration));
                    }
                }
            };

            // Progress is position over duration times 100, cast to int: 15,000 ms into a 60,000
            // ms clip gives 25. oldMessKey is non-null here because a first tap always sets it
            // before playback can start.
            private void updateSeekBarSender() {
                if (mediaPlayerSender.isPlaying()) {
                    if (oldMessKey.equals(MessageKey)) {
                        viewHolder.senderVCSeekBar.setProgress((int) (((float) mediaPlayerSender.getCurrentPosition() / mediaPlayerSender.getDuration()) * 100));
                        handlerSender.postDelayed(updaterSender, 1000);
                    }
                }
            }

            // Resets the row's bar and icon, then reloads the player from the message field, which
            // for voice rows holds the audio's location. prepare() is synchronous and blocks until
            // the source is ready. On an IOException only the stack trace is printed and the
            // total-time label keeps its earlier text.
            private void prepareMediaPlayerSender() {
                viewHolder.senderVCSeekBar.setProgress(0);
                viewHolder.senderVCMessage.setImageResource(R.drawable.ic_baseline_play_message_sender);
                mediaPlayerSender.reset();
                try {
                    mediaPlayerSender.setDataSource(MessagesList.get(position).message);
                    mediaPlayerSender.prepare();
                    viewHolder.senderVCTotalTime.setText(milisecondsToTimer(mediaPlayerSender.getDuration()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        // Voice Message Receiver
        viewHolder.receiverVCMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSeenForStatus();

                if (MessageKey != oldMessKey) {
                    oldMessKey = MessageKey;
                    prepareMediaPlayerReceiver();
                } else {
                    if (mediaPlayerReceiver.isPlaying()) {
                        handlerReceiver.removeCallbacks(updaterReceiver);
                        mediaPlayerReceiver.pause();
                        viewHolder.receiverVCPlayCurrentTime.setVisibility(View.VISIBLE);
                        viewHolder.receiverVCMessage.setImageResource(R.drawable.ic_baseline_play_message_receiver);
                    } else {
                        mediaPlayerReceiver.start();
                        viewHolder.receiverVCTotalTime.setVisibility(View.GONE);
                        viewHolder.receiverVCPlayCurrentTime.setVisibility(View.VISIBLE);
                        viewHolder.receiverVCMessage.setImageResource(R.drawable.ic_baseline_pause_message_receiver);
                        updateSeekBarReceiver();
                    }
                    viewHolder.receiverVCSeekBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            oldMessKey = MessageKey;
                            viewHolder.receiverVCTotalTime.setVisibility(View.GONE);
                            viewHolder.receiverVCPlayCurrentTime.setVisibility(View.VISIBLE);
                            SeekBar seekBar = (SeekBar) view;
                            int playPosition = (mediaPlayerReceiver.getDuration() / 100) * seekBar.getProgress();
                            mediaPlayerReceiver.seekTo(playPosition);
                            viewHolder.receiverVCPlayCurrentTime.setText(milisecondsToTimer(mediaPlayerReceiver.getCurrentPosition()));
                            return false;
                        }
                    });
                    mediaPlayerReceiver.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            viewHolder.receiverVCSeekBar.setSecondaryProgress(percent);
                        }
                    });
                    mediaPlayerReceiver.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayerReceiver) {
                            viewHolder.receiverVCTotalTime.setVisibility(View.VISIBLE);
                            viewHolder.receiverVCPlayCurrentTime.setVisibility(View.GONE);
                            viewHolder.receiverVCSeekBar.setProgress(0);
                            viewHolder.receiverVCMessage.setImageResource(R.drawable.ic_baseline_play_message_receiver);
                            prepareMediaPlayerReceiver();
                        }
                    });
                }
            }

            // Same loop as updaterSender, for the receiver player: it reposts itself through
            // updateSeekBarReceiver while playing and resets the row when the position reads 0.
            private final Runnable updaterReceiver = new Runnable() {
                public void run() {
                    updateSeekBarReceiver();

                    long currentDuration = mediaPlayerReceiver.getCurrentPosition();
                    if (currentDuration == 0) {
                        viewHolder.receiverVCSeekBar.setProgress(0);
                        viewHolder.receiverVCMessage.setImageResource(R.drawable.ic_baseline_play_message_receiver);
                        viewHolder.receiverVCTotalTime.setVisibility(View.VISIBLE);
                        viewHolder.receiverVCPlayCurrentTime.setVisibility(View.GONE);

                    } else {
                        viewHolder.receiverVCPlayCurrentTime.setText(milisecondsToTimer(currentDuration));
                    }
                }
            };

            // Same percentage rule as the sender side, for example 30,000 ms of 120,000 ms gives
            // 25, posted again after 1000 ms while this row's key is still the loaded one.
            private void updateSeekBarReceiver() {
                if (mediaPlayerReceiver.isPlaying()) {
                    if (oldMessKey.equals(MessageKey)) {
                        viewHolder.receiverVCSeekBar.setProgress((int) (((float) mediaPlayerReceiver.getCurrentPosition() / mediaPlayerReceiver.getDuration()) * 100));
                        handlerReceiver.postDelayed(updaterReceiver, 1000);
                    }
                }
            }

            // Loads the receiver player from this row's message field and shows the prepared
            // duration; a failed load is only printed.
            private void prepareMediaPlayerReceiver() {
                viewHolder.receiverVCSeekBar.setProgress(0);
                viewHolder.receiverVCMessage.setImageResource(R.drawable.ic_baseline_play_message_receiver);
                mediaPlayerReceiver.reset();
                try {
                    mediaPlayerReceiver.setDataSource(MessagesList.get(position).message);
                    mediaPlayerReceiver.prepare();
                    viewHolder.receiverVCTotalTime.setText(milisecondsToTimer(mediaPlayerReceiver.getDuration()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reads this message's entry once from the signed-in user's side. If messageStatus is
            // not already "Seen", both mirrored entries drop messageStatus2 and get messageStatus
            // "Seen". That change reaches the sender's live status listener and flips their check
            // marks.
            private void showSeenForStatus(){
                MessageRef.child(messageSenderID).child(messageReceiverID).child(MessageKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            String isSeen = snapshot.child("messageStatus").getValue().toString();
                            if (!isSeen.equals("Seen")) {
                                MessageRef.child(messageSenderID).child(messageReceiverID).child(MessageKey).child("messageStatus2").removeValue();
                                MessageRef.child(messageSenderID).child(messageReceiverID).child(MessageKey).child("messageStatus").setValue("Seen");
                                MessageRef.child(messageReceiverID).child(messageSenderID).child(MessageKey).child("messageStatus2").removeValue();
                                MessageRef.child(messageReceiverID).child(messageSenderID).child(MessageKey).child("messageStatus").setValue("Seen");
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });

        // Text Message
        if (MessagesList.get(position).type.equals("text")) {
            viewHolder.chatSenderReceiverWholeVCLay.setVisibility(View.GONE);
            viewHolder.chatSenderReceiverWholeLay.setVisibility(View.VISIBLE);
            viewHolder.receiverFrameLay.setVisibility(View.GONE);
            viewHolder.senderFrameLay.setVisibility(View.GONE);

            // Message Sender
            if (MessagesList.get(position).from.equals(messageSenderID)) {
                viewHolder.chatSenderReceiverWholeLay.setBackgroundColor(Color.parseColor("#FDFBFB"));
                viewHolder.receiverFrameLay.setVisibility(View.GONE);
                viewHolder.senderFrameLay.setVisibility(View.VISIBLE);

                String message = MessagesList.get(position).getMessage();

                // Labels come from resources named "<Lang>_more_txt" and "<Lang>_less_txt"; when
                // one is missing, getIdentifier returns 0 and getString(0) throws
                // Resources.NotFoundException.
                String more = context.getResources().getString(context.getResources().getIdentifier(Lang + "_more_txt", "string", context.getPackageName()));
                String less = context.getResources().getString(context.getResources().getIdentifier(Lang + "_less_txt", "string", context.getPackageName()));

                if (message != null) {
                    if (message.length() > 400) {
                        // The text is HTML-escaped before fromHtml, so characters such as < and &
                        // in the message show literally and are not read as tags. Newlines become
                        // <br/> after escaping, because fromHtml collapses raw newlines.
                        Spanned messageND = Html.fromHtml(TextUtils.htmlEncode(message.substring(0, 400)).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + more + "  </b></font>");
                        viewHolder.SenderMessageText.setText(messageND);
                    } else if (message.contains("\n")) {
                        // String.split drops trailing empty strings, so "a" followed by eight
                        // newlines counts as one line. A nine-line message under 400 characters
                        // gives 9 pieces, which is more than 7, so only its first 11 characters
                        // are shown before the label.
                        String[] x = message.split("\n");
                        if (x.length > 7 ) {
                            Spanned messageND = Html.fromHtml(TextUtils.htmlEncode(message.substring(0, Math.min(11, message.length()))).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + more + "  </b></font>");
                            viewHolder.SenderMessageText.setText(messageND);
                        } else {
                            viewHolder.SenderMessageText.setText(message);
                        }
                    } else {
                        viewHolder.SenderMessageText.setText(message);
                    }
                }


                // Re-reads the message at the holder's current adapter position, since the bound
                // position may be stale after inserts. A long or many-line message toggles between
                // full and cut text; a short one sets expandedPos back to -1.
                viewHolder.SenderMessageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.SenderMessageText.setMovementMethod(new CustomMovementMethod());
                        int position = viewHolder.getAbsoluteAdapterPosition();
                        String message1 = MessagesList.get(position).getMessage();
                        if (message1 != null) {
                            if (message1.length() > 400) {
                                int p = viewHolder.getAbsoluteAdapterPosition();
                                Spanned messageND = Html.fromHtml(TextUtils.htmlEncode(message1.substring(0, 400)).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + more + "  </b></font>");
                                // Tapping toggles: a different row from `expandedPos` expands and
                                // becomes `expandedPos`, and the same row collapses and sets
                                // `expandedPos` to -1. Only one expanded row is tracked, so
                                // expanding another leaves the earlier one's text as it was.
                                if (p != expandedPos) {
                                    expandedPos = p;
                                    Spanned mL = Html.fromHtml(TextUtils.htmlEncode(message1).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + less + "  </b></font>");
                                    viewHolder.SenderMessageText.setText(mL);
                                } else {
                                    expandedPos = -1;
                                    viewHolder.SenderMessageText.setText(messageND);
                                }
                            } else if (message1.contains("\n")) {
                                int p = viewHolder.getAbsoluteAdapterPosition();
                                String[] x = message1.split("\n");
                                if (x.length > 7 ) {
                                    Spanned messageND = Html.fromHtml(TextUtils.htmlEncode(message1.substring(0, Math.min(11, message1.length()))).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + more + "  </b></font>");
                                    if (p != expandedPos) {
                                        expandedPos = p;
                                        Spanned mL = Html.fromHtml(TextUtils.htmlEncode(message1).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + less + "  </b></font>");
                                        viewHolder.SenderMessageText.setText(mL);
                                    } else {
                                        expandedPos = -1;
                                        viewHolder.SenderMessageText.setText(messageND);
                                    }
                                } else {
                                    // Because a tap on a short message clears expandedPos, a
                                    // following tap on a row that is still expanded expands it
                                    // again instead of collapsing it.
                                    expandedPos = -1;
                                    viewHolder.SenderMessageText.setText(message);
                                }
                            } else {
                                expandedPos = -1;
                                viewHolder.SenderMessageText.setText(message);
                            }
                        }
                    }
                });
                viewHolder.SenderMessageText.setMovementMethod(new CustomMovementMethod());

                // Formatting the send time can throw; the error is only printed, and the label
                // keeps whatever text the recycled view had.
                try {
                    String timeAgoToRecTimeHm = TimeAgoToRecTimeHm.getTimeAgoToRecTimeHm(MessagesList.get(position).getMilliseconds());
                    viewHolder.senderTime.setText(timeAgoToRecTimeHm);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Message Receiver
            else {
                // Mirror of the sender branch for received text, using the receiver frame and
                // ReceiverMessageText with the same 400-character and 7-line rules.
                viewHolder.chatSenderReceiverWholeLay.setBackgroundColor(Color.parseColor("#FDFBFB"));
                viewHolder.senderFrameLay.setVisibility(View.GONE);
                viewHolder.receiverFrameLay.setVisibility(View.VISIBLE);

                String message = MessagesList.get(position).getMessage();

                String more = context.getResources().getString(context.getResources().getIdentifier(Lang + "_more_txt", "string", context.getPackageName()));
                String less = context.getResources().getString(context.getResources().getIdentifier(Lang + "_less_txt", "string", context.getPackageName()));

                if (message != null) {
                    if (message.length() > 400) {
                        Spanned messageND = Html.fromHtml(TextUtils.htmlEncode(message.substring(0, 400)).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + more + "  </b></font>");
                        viewHolder.ReceiverMessageText.setText(messageND);
                    } else if (message.contains("\n")) {
                        String[] x = message.split("\n");
                        if (x.length > 7) {
                            Spanned messageND = Html.fromHtml(TextUtils.htmlEncode(message.substring(0, Math.min(11, message.length()))).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + more + "  </b></font>");
                            viewHolder.ReceiverMessageText.setText(messageND);
                        } else {
                            viewHolder.ReceiverMessageText.setText(message);
                        }
                    } else {
                        viewHolder.ReceiverMessageText.setText(message);
                    }
                }

                // Same toggle as the sender text: it shares expandedPos, so expanding a received
                // message also ends the tracking of any expanded sent message.
                viewHolder.ReceiverMessageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.ReceiverMessageText.setMovementMethod(new CustomMovementMethod());
                        int position = viewHolder.getAbsoluteAdapterPosition();
                        String message1 = MessagesList.get(position).getMessage();
                        if (message1 != null) {
                            if (message1.length() > 400) {
                                int p = viewHolder.getAbsoluteAdapterPosition();
                                Spanned messageND = Html.fromHtml(TextUtils.htmlEncode(message1.substring(0, 400)).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + more + "  </b></font>");
                                if (p != expandedPos) {
                                    expandedPos = p;
                                    Spanned mL = Html.fromHtml(TextUtils.htmlEncode(message1).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + less + "  </b></font>");
                                    viewHolder.ReceiverMessageText.setText(mL);
                                } else {
                                    expandedPos = -1;
                                    viewHolder.ReceiverMessageText.setText(messageND);
                                }
                            } else if (message1.contains("\n")) {
                                int p = viewHolder.getAbsoluteAdapterPosition();
                                String[] x = message1.split("\n");
                                if (x.length > 7) {
                                    Spanned messageND = Html.fromHtml(TextUtils.htmlEncode(message1.substring(0, Math.min(11, message1.length()))).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + more + "  </b></font>");
                                    if (p != expandedPos) {
                                        expandedPos = p;
                                        Spanned mL = Html.fromHtml(TextUtils.htmlEncode(message1).replace("\n", "<br/>") + "<font color=\"#2E7D32\"><b>  " + less + "  </b></font>");
                                        viewHolder.ReceiverMessageText.setText(mL);
                                    } else {
                                        expandedPos = -1;
                                        viewHolder.ReceiverMessageText.setText(messageND);
                                    }
                                } else {
                                    expandedPos = -1;
                                    viewHolder.ReceiverMessageText.setText(message);
                                }
                            } else {
                                expandedPos = -1;
                                viewHolder.ReceiverMessageText.setText(message);
                            }
                        }
                    }
                });
                viewHolder.ReceiverMessageText.setMovementMethod(new CustomMovementMethod());

                try {
                    // Shows the received message's send time, with the same printed-only failure
                    // as the sender side.
                    String timeAgoToRecTimeHm = TimeAgoToRecTimeHm.getTimeAgoToRecTimeHm(MessagesList.get(position).getMilliseconds());
                    viewHolder.receiverTime.setText(timeAgoToRecTimeHm);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Image or Video Message: the picture, or a frame of the video, in the row's added image
        if (MessagesList.get(position).type.equals("image") || MessagesList.get(position).type.equals("video")) {
            viewHolder.chatSenderReceiverWholeVCLay.setVisibility(View.GONE);
            viewHolder.chatSenderReceiverWholeLay.setVisibility(View.VISIBLE);
            // One image view is chosen by side; Glide loads the message field, which for these
            // types holds the media's location.
            boolean isSender = MessagesList.get(position).from.equals(messageSenderID);
            viewHolder.senderFrameLay.setVisibility(isSender ? View.VISIBLE : View.GONE);
            viewHolder.receiverFrameLay.setVisibility(isSender ? View.GONE : View.VISIBLE);
            ImageView addedImage = isSender ? viewHolder.senderAddedImage : viewHolder.receiverAddedImage;
            addedImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(MessagesList.get(position).message).into(addedImage);
            (isSender ? viewHolder.senderTime : viewHolder.receiverTime).setText(TimeAgoToRecTimeHm.getTimeAgoToRecTimeHm(MessagesList.get(position).getMilliseconds()));
        }

        // Message Receiver
        viewHolder.receiverFrameLay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                i = i + 1;
                if (i > 0) {
                    if (i == 1) {
                        chatTopLay.setVisibility(View.GONE);
                        chatTopEditLay.setVisibility(View.VISIBLE);
                        viewHolder.chatSenderReceiverWholeLay.setBackgroundResource(R.drawable.receiver_message_text_edit_chat_background);
                        // The selected position is later used by notifyItemChanged to rebind this
                        // row, which restores its plain background.
                        pos = position;
                        chatDeleteBtn.setVisibility(View.GONE);
                        if (MessagesList.get(position).type.equals("text")) {
                            UsersRef.child(MessagesList.get(position).from).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        messageClipboardOwner = snapshot.child("fullname").getValue().toString();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                            messageClipboardDate = MessagesList.get(position).date;
                            messageClipboardTime = MessagesList.get(position).time;
                            messageClipboard = MessagesList.get(position).message;
                            chatCopyBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }

                return false;
            }
        });

        // Message Sender
        if (viewHolder.senderListener != null) {
            MessageRef.child(messageSenderID).child(messageReceiverID).removeEventListener(viewHolder.senderListener);
        }
        MessageRef.child(messageSenderID).child(messageReceiverID).addValueEventListener(viewHolder.senderListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The sender-frame long press is installed only once the conversation exists and
                // has more than one child, and it is installed again on every change to the
                // conversation. With one message or none stored, this bind adds no long press to
                // the sender frame.
                if (snapshot.exists() && snapshot.getChildrenCount() > 1) {
                    viewHolder.senderFrameLay.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            i = i + 1;
                            if (i > 0) {
                                // On the first long press this records the row for deletion, shows
                                // delete, and for text also prepares copy, reading the owner's
                                // name as the received-row branch does.
                                if (i == 1) {
                                    chatTopLay.setVisibility(View.GONE);
                                    chatTopEditLay.setVisibility(View.VISIBLE);
                                    viewHolder.chatSenderReceiverWholeLay.setBackgroundResource(R.drawable.sender_message_text_edit_chat_background);
                                    pos = position;
                                    deleteKey = MessagesList.get(position).messageKey;
                                    deleteType = MessagesList.get(position).type;
                                    chatDeleteBtn.setVisibility(View.VISIBLE);
                                    if (MessagesList.get(position).type.equals("text")) {
                                        UsersRef.child(MessagesList.get(position).from).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    messageClipboardOwner = snapshot.child("fullname").getValue().toString();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                        messageClipboardDate = MessagesList.get(position).date;
                                        messageClipboardTime = MessagesList.get(position).time;
                                        messageClipboard = MessagesList.get(position).message;
                                        chatCopyBtn.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            return false;
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // Chat Delete Btn
        chatDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater factory = LayoutInflater.from(context);
                final View deleteConfirmationDialogView = factory.inflate(R.layout.activity_chat_delete_chat_confirmation_dialog,null);

                TextView confirm_btn = (TextView) deleteConfirmationDialogView.findViewById(R.id.confirm_delete_chat);
                TextView cancel_btn = (TextView) deleteConfirmationDialogView.findViewById(R.id.cancel_delete_chat);

                AlertDialog.Builder alertbuilder = new AlertDialog.Builder(view.getContext());
                alertbuilder.setView(deleteConfirmationDialogView);

                AlertDialog alert = alertbuilder.create();

                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

                int displayWidth =0;
                int displayHeight =0;
                displayWidth = context.getResources().getDisplayMetrics().widthPixels;
                displayHeight = context.getResources().getDisplayMetrics().heightPixels;


                int dialogWindowWidth = (int) (displayWidth * 0.7);
                int dialogWindowHeight = (int) (displayHeight * 0.35);

                alert.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);


                confirm_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        alert.dismiss();

                        // Both sides of the conversation get the same record under
                        // "MessagesMore2", holding the removed position and key. A single
                        // updateChildren call writes both paths together, and Deleting() runs only
                        // if that write succeeds.
                        String messageSenderRef = "MessagesMore2/" + messageSenderID + "/" + messageReceiverID;
                        String messageReceiverRef = "MessagesMore2/" + messageReceiverID + "/" + messageSenderID;

                        HashMap removeRef = new HashMap();
                        removeRef.put("removePosition", pos);
                        removeRef.put("MessageKey", deleteKey);

                        Map messageBodyDetails = new HashMap();
                        messageBodyDetails.put(messageSenderRef, removeRef);
                        messageBodyDetails.put(messageReceiverRef, removeRef);

                        RootRef.updateChildren(messageBodyDetails).addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                if (task.isSuccessful()) {
                                    Deleting();
                                }
                            }
                        });

                    }


                    // Text entries are removed from both mirrored message paths at once. Other
                    // types wait for the storage delete, and the stored file is looked up under
                    // the signed-in user's id, which matches own messages only. Each completed
                    // path restores the header, shows the localized toast, resets the counter and
                    // refreshes every row.
                    private void Deleting() {

                        if (!deleteType.equals("text")) {
                            // For voice, image and video, the stored file under the current user's
                            // folder is deleted first. The message entries are removed only if that
                            // storage delete succeeds.
                            String folder = deleteType.equals("voice") ? "Voice Messages" : deleteType.equals("video") ? "Video Messages" : "Image Messages";
                            voiceMessageStorage.child(folder).child(messageSenderID).child(deleteKey).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        MessageRef.child(messageSenderID).child(messageReceiverID).child(deleteKey).removeValue();
                                        MessageRef.child(messageReceiverID).child(messageSenderID).child(deleteKey).removeValue();
                                        chatTopLay.setVisibility(View.VISIBLE);
                                        chatTopEditLay.setVisibility(View.GONE);
                                        String chat_deleted = context.getResources().getString(context.getResources().getIdentifier(Lang + "_chat_deletedToast", "string", context.getPackageName()));
                                        Toast.makeText(context, chat_deleted, Toast.LENGTH_SHORT).show();
                                        i = 0;
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                        if (deleteType.equals("text")) {
                            MessageRef.child(messageSenderID).child(messageReceiverID).child(deleteKey).removeValue();
                            MessageRef.child(messageReceiverID).child(messageSenderID).child(deleteKey).removeValue();
                            chatTopLay.setVisibility(View.VISIBLE);
                            chatTopEditLay.setVisibility(View.GONE);
                            String chat_deleted = context.getResources().getString(context.getResources().getIdentifier(Lang + "_chat_deletedToast", "string", context.getPackageName()));
                            Toast.makeText(context, chat_deleted, Toast.LENGTH_SHORT).show();
                            i = 0;
                            notifyDataSetChanged();
                        }
                        // Runs straight after the branches for every type, so the
                        // unseen-notification entry is removed even while a storage delete is
                        // still pending or if it fails.
                        NotificationMessageRef.child(messageReceiverID).child(messageSenderID).child("UnseenMessageList").child(deleteKey).removeValue();
                    }
                });

                // Cancelling leaves the data untouched; the header comes back, and a full refresh
                // rebinds the highlighted row with its plain background.
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                        chatTopLay.setVisibility(View.VISIBLE);
                        chatTopEditLay.setVisibility(View.GONE);
                        notifyDataSetChanged();
                        i = 0;
                    }
                });
            }
        });

        // Chat Copy Btn
        chatCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);


                String identification = "{" + messageClipboardDate + "|"+messageClipboardTime+"}#"+messageClipboardOwner+":";

                Linkify.addLinks(viewHolder.SenderMessageText, Linkify.WEB_URLS);
                ClipData clipData = ClipData.newPlainText("text", identification+"\n" + messageClipboard);

                clipboard.setPrimaryClip(clipData);

                String chat_copied = context.getResources().getString(context.getResources().getIdentifier(Lang + "_chat_copiedToast", "string", context.getPackageName()));
                Toast.makeText(context, chat_copied, Toast.LENGTH_SHORT).show();
                chatTopLay.setVisibility(View.VISIBLE);
                chatTopEditLay.setVisibility(View.GONE);

                // Rebinding only the selected row restores its plain background, because the type
                // branches of onBindViewHolder set the background colour again.
                notifyItemChanged(pos);
                i = 0;
            }
        });

        // Chat Edit Exit Btn
        chatEditExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatTopLay.setVisibility(View.VISIBLE);
                chatTopEditLay.setVisibility(View.GONE);

                notifyItemChanged(pos);
                i = 0;

            }
        });


        // Profile Image
        if (viewHolder.userListener != null) {
            viewHolder.userRef.removeEventListener(viewHolder.userListener);
        }
        viewHolder.userRef = UsersRef.child(MessagesList.get(position).from);
        viewHolder.userRef.addValueEventListener(viewHolder.userListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The "profileimage" value is loaded by Picasso into both the text and voice
                // receiver avatars, with a placeholder shown until it arrives; the listener stays
                // live, so a changed picture reloads.
                if (snapshot.exists()) {

                    String picture = snapshot.child("profileimage").getValue().toString();
                    Picasso.get().load(picture).placeholder(R.drawable.ic_baseline_profile).into(viewHolder.receiverProfileImage);
                    Picasso.get().load(picture).placeholder(R.drawable.ic_baseline_profile).into(viewHolder.receiverVCProfileImage);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The date header reads "Today" or "Yesterday" only when TimeAgoToRecDate's text equals
        // these "dd-MMM-yyyy" strings exactly. Calendar.add handles month and year rollover when
        // stepping back one day.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String currentDate = sdf.format(cal.getTime());

        cal.add(Calendar.DATE, -1);
        String yesterDate = sdf.format(cal.getTime());

        try {
            final String mes_date = TimeAgoToRecDate.getTimeAgoToRecDate(MessagesList.get(position).getMilliseconds());

            if (mes_date.equals(currentDate)) {
                viewHolder.date.setText("Today");

            } else if (mes_date.equals(yesterDate)) {
                viewHolder.date.setText("Yesterday");

            } else {
                viewHolder.date.setText(mes_date);
            }
            // The first row always shows its date. Later rows hide it when the previous message
            // has the same date text, ignoring case, or an empty one, and show it otherwise. A
            // failure anywhere in this block is only printed.
            if (position == 0) {
                viewHolder.date.setVisibility(View.VISIBLE);

            }
            if (position > 0) {
                String messageDateBefore = TimeAgoToRecDate.getTimeAgoToRecDate(MessagesList.get(position - 1).getMilliseconds());

                if (mes_date.equalsIgnoreCase(messageDateBefore)) {
                    viewHolder.date.setVisibility(View.GONE);

                } else if (messageDateBefore.equals("")) {

                    viewHolder.date.setVisibility(View.GONE);
                } else if (!messageDateBefore.equalsIgnoreCase(mes_date)) {

                    viewHolder.date.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Status
        if (MessagesList.get(position).messageStatus.equals("Unsent")) {
            viewHolder.senderChatPresumedNetOff.setVisibility(View.VISIBLE);
            viewHolder.senderVCChatPresumedNetOff.setVisibility(View.VISIBLE);
            viewHolder.senderCheckMark.setVisibility(View.GONE);
            viewHolder.senderVCCheckMark.setVisibility(View.GONE);
            viewHolder.senderSeenCheckMark.setVisibility(View.GONE);
            viewHolder.senderVCSeenCheckMark.setVisibility(View.GONE);
        }
        if (MessagesList.get(position).messageStatus.equals("Sent")) {
            viewHolder.senderChatPresumedNetOff.setVisibility(View.GONE);
            viewHolder.senderVCChatPresumedNetOff.setVisibility(View.GONE);
            viewHolder.senderCheckMark.setVisibility(View.VISIBLE);
            viewHolder.senderVCCheckMark.setVisibility(View.VISIBLE);
            viewHolder.senderSeenCheckMark.setVisibility(View.GONE);
            viewHolder.senderVCSeenCheckMark.setVisibility(View.GONE);
        }
        if (MessagesList.get(position).messageStatus.equals("Seen")) {
            viewHolder.senderChatPresumedNetOff.setVisibility(View.GONE);
            viewHolder.senderVCChatPresumedNetOff.setVisibility(View.GONE);
            viewHolder.senderCheckMark.setVisibility(View.GONE);
            viewHolder.senderVCCheckMark.setVisibility(View.GONE);
            viewHolder.senderSeenCheckMark.setVisibility(View.VISIBLE);
            viewHolder.senderVCSeenCheckMark.setVisibility(View.VISIBLE);
        }

        viewHolder.setMessagesStatus(MessageKey);

        // Post
        if (MessagesList.get(position).postKey != null) {
            viewHolder.senderShareImage.setVisibility(View.VISIBLE);
            viewHolder.receiverShareImage.setVisibility(View.VISIBLE);

            String shared_message = context.getResources().getString(context.getResources().getIdentifier(Lang + "_chat_shared_message", "string", context.getPackageName()));
            viewHolder.SenderMessageText.setText(Html.fromHtml("<font color=\"#023603\"><i><b><u>  " + shared_message + "  </u></b></i></font>"));
            viewHolder.ReceiverMessageText.setText(Html.fromHtml("<font color=\"#023603\"><i><b><u>  " + shared_message + "  </u></b></i></font>"));

            viewHolder.SenderMessageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostsRef.child(MessagesList.get(position).postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {

                                ReportBlockAccountsRef.child(currentUserId).child(MessagesList.get(position).postUID).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot_) {
                                        if (!snapshot_.exists()) {

                                            isFirstToSeeSharedPost = true;
                                            // The post's sheets read the post to act on from "key".
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key", MessagesList.get(position).postKey).commit();
                                            Intent intent = new Intent(view.getContext(), ClickPostActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // The post screen gets the post key as "PostKey" and
                                            // its owner as "UID".
                                            intent.putExtra("PostKey", MessagesList.get(position).postKey);
                                            intent.putExtra("UID", MessagesList.get(position).postUID);
                                            view.getContext().startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                            } else {
                                String not_available = context.getResources().getString(context.getResources().getIdentifier(Lang + "_chat_notAvailablityToast", "string", context.getPackageName()));
                                viewHolder.SenderMessageText.setText(Html.fromHtml("<font color=\"#7E7E7E\"><i><b><u>  " + not_available + "  </u></b></i></font>"));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            });
            viewHolder.ReceiverMessageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same existence and block checks as the sender-side tap, for the receiver's
                    // text view.
                    PostsRef.child(MessagesList.get(position).postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {

                                ReportBlockAccountsRef.child(currentUserId).child(MessagesList.get(position).postUID).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot_) {
                                        if (!snapshot_.exists()) {


                                            isFirstToSeeSharedPost = true;
                                            // The post's sheets read the post to act on from "key".
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key", MessagesList.get(position).postKey).commit();
                                            Intent intent = new Intent(context, ClickPostActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("PostKey", MessagesList.get(position).postKey);
                                            intent.putExtra("UID", MessagesList.get(position).postUID);
                                            view.getContext().startActivity(intent);

                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                            } else {
                                String not_available = context.getResources().getString(context.getResources().getIdentifier(Lang + "_chat_notAvailablityToast", "string", context.getPackageName()));
                                viewHolder.ReceiverMessageText.setText(Html.fromHtml("<font color=\"#7E7E7E\"><i><b><u>  " + not_available + "  </u></b></i></font>"));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            });
        } else {
            // Rows without a postKey hide both share icons, since a recycled view may still show
            // them from an earlier bind.
            viewHolder.senderShareImage.setVisibility(View.GONE);
            viewHolder.receiverShareImage.setVisibility(View.GONE);
        }

    }

    /**
     * Holds every view of the shared row layout: text, image and voice groups for both sides, plus
     * the live listeners and their references, so the next bind can detach them.
     */
    public class MessagesViewHolder extends RecyclerView.ViewHolder{


        IUserRecycler mListener;
        // The conversation listener of this holder's last bind, removed at the next bind.
        ValueEventListener senderListener;
        // The sender's user record and message status listeners of the last bind, with their
        // places, also removed at the next bind.
        DatabaseReference userRef, statusRef;
        ValueEventListener userListener, statusListener;

        public TextView SenderMessageText,
                ReceiverMessageText,
                date,
                receiverTime,
                senderTime;
        public ImageView receiverAddedImage,
                senderAddedImage,
                senderCheckMark,
                senderSeenCheckMark,
                senderChatPresumedNetOff;
        public RelativeLayout chatSenderReceiverWholeLay,
                chatSenderReceiverWholeVCLay;
        public LinearLayout receiverFrameLay,
                senderFrameLay;
        public ProgressBar senderLoadingBarCheckMark;
        public ImageView senderShareImage,
                receiverShareImage;
        public CircleImageView receiverProfileImage;

        public CircleImageView receiverVCProfileImage;
        public ImageView receiverVCMessage,
                senderVCMessage,
                receiverUnlistenedVCMessage,
                senderVCCheckMark,
                senderVCSeenCheckMark,
                senderVCChatPresumedNetOff;
        public LinearLayout receiverVCFrameLay,
                senderVCFrameLay;
        public TextView receiverVCPlayCurrentTime,
                receiverVCTotalTime,
                senderVCPlayCurrentTime,
                senderVCTotalTime,
                receiverVCTime,
                senderVCTime;
        public SeekBar receiverVCSeekBar,
                senderVCSeekBar;



        /**
         * Finds every view once, when the holder is created. Both seek bars get a maximum of 100,
         * so progress is a percentage, as the seek arithmetic and the buffering percentages
         * expect.
         */
        public MessagesViewHolder(View itemView, IUserRecycler mListener) {
            super(itemView);

            this.mListener = mListener;

            // For Text
            SenderMessageText = itemView.findViewById(R.id.sender_message_text);
            ReceiverMessageText = itemView.findViewById(R.id.receiver_message_text);
            date = itemView.findViewById(R.id.mes_date);
            receiverTime = itemView.findViewById(R.id.receiver_mes_time);
            senderTime = itemView.findViewById(R.id.sender_mes_time);
            receiverAddedImage = itemView.findViewById(R.id.receiver_added_image);
            senderAddedImage = itemView.findViewById(R.id.sender_added_image);
            receiverProfileImage = itemView.findViewById(R.id.message_profile_image);
            chatSenderReceiverWholeLay = itemView.findViewById(R.id.sender_receiver_whole_chat_lay);
            receiverFrameLay = itemView.findViewById(R.id.receiver_frameLay);
            senderFrameLay = itemView.findViewById(R.id.sender_frameLay);
            senderCheckMark = itemView.findViewById(R.id.sender_chat_checkmark);
            senderSeenCheckMark = itemView.findViewById(R.id.sender_chat_seen_checkmark);
            senderChatPresumedNetOff = itemView.findViewById(R.id.sender_chat_presumed_net_off);
            senderShareImage = itemView.findViewById(R.id.sender_share_image);
            receiverShareImage = itemView.findViewById(R.id.receiver_share_image);


            // For Voice Message
            chatSenderReceiverWholeVCLay = itemView.findViewById(R.id.sender_receiver_whole_vc_lay);
            receiverVCFrameLay = itemView.findViewById(R.id.receiver_vc_frameLay);
            senderVCFrameLay = itemView.findViewById(R.id.sender_vc_frameLay);
            receiverVCProfileImage = itemView.findViewById(R.id.message_vc_profile_image);
            receiverVCMessage = itemView.findViewById(R.id.receiver_vc_message);
            senderVCMessage = itemView.findViewById(R.id.sender_vc_message);
            receiverUnlistenedVCMessage = itemView.findViewById(R.id.receiver_unlistened_vc_message);
            receiverVCPlayCurrentTime = itemView.findViewById(R.id.receiver_vc_play_current_time);
            receiverVCTotalTime = itemView.findViewById(R.id.receiver_vc_total_time);
            senderVCPlayCurrentTime = itemView.findViewById(R.id.sender_vc_play_current_time);
            senderVCTotalTime = itemView.findViewById(R.id.sender_vc_total_time);
            receiverVCTime = itemView.findViewById(R.id.receiver_vc_mes_time);
            senderVCTime = itemView.findViewById(R.id.sender_vc_mes_time);
            senderVCCheckMark = itemView.findViewById(R.id.sender_vc_chat_checkmark);
            senderVCSeenCheckMark = itemView.findViewById(R.id.sender_vc_chat_seen_checkmark);
            senderVCChatPresumedNetOff = itemView.findViewById(R.id.sender_vc_chat_presumed_net_off);
            receiverVCSeekBar = itemView.findViewById(R.id.receiver_vc_seek_bar);
            senderVCSeekBar = itemView.findViewById(R.id.sender_vc_seek_bar);

            senderVCSeekBar.setMax(100);
            receiverVCSeekBar.setMax(100);


        }

        /**
         * Listens live to this message's messageStatus on the signed-in user's side and first
         * drops the listener of the previous bind. "Sent" shows the single check and the
         * unlistened-voice marker, and "Seen" shows the seen check and hides that marker. Other
         * values leave the marks untouched, and errors are only printed.
         */
        public void setMessagesStatus(String messageKey) {

            if (statusListener != null) {
                statusRef.removeEventListener(statusListener);
            }
            statusRef = MessageRef.child(messageSenderID).child(messageReceiverID).child(messageKey).child("messageStatus");
            statusRef.addValueEventListener(statusListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot.exists()) {
                        try {
                            String status = snapshot.getValue().toString();
                            if (status.equals("Sent")) {
                                senderChatPresumedNetOff.setVisibility(View.GONE);
                                senderVCChatPresumedNetOff.setVisibility(View.GONE);
                                senderCheckMark.setVisibility(View.VISIBLE);
                                senderVCCheckMark.setVisibility(View.VISIBLE);
                                senderSeenCheckMark.setVisibility(View.GONE);
                                senderVCSeenCheckMark.setVisibility(View.GONE);
                                receiverUnlistenedVCMessage.setVisibility(View.VISIBLE);

                            }
                            else if (status.equals("Seen")) {
                                senderChatPresumedNetOff.setVisibility(View.GONE);
                                senderVCChatPresumedNetOff.setVisibility(View.GONE);
                                senderCheckMark.setVisibility(View.GONE);
                                senderVCCheckMark.setVisibility(View.GONE);
                                senderSeenCheckMark.setVisibility(View.VISIBLE);
                                senderVCSeenCheckMark.setVisibility(View.VISIBLE);
                                receiverUnlistenedVCMessage.setVisibility(View.GONE);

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
        }
    }


    /**
     * Formats milliseconds as m:ss, adding an hours part only when hours are above zero. Minutes
     * are never padded and seconds always have two digits. For example, 65,000 ms gives "1:05",
     * and 3,725,000 ms is 1 hour with 125,000 ms left, or 2 minutes and 5 seconds, so it gives
     * "1:2:05".
     */
    private String milisecondsToTimer(long milliseconds) {
        String timerString = "";
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The remainder below one hour is cast to int before dividing by a minute; that remainder
        // is always under 3,600,000, so the cast keeps it whole.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000);

        if (hours > 0) {
            timerString = hours + ":";
        }

        timerString += "" + minutes;

        timerString += ":";
        if (seconds < 10) {
            timerString += "0" + seconds;
        } else {
            timerString += "" + seconds;
        }

        return timerString;
    }

    /**
     * The row count is the message list's size, so it changes only through addAll1, addAll2 and
     * removeLastItem.
     */
    @Override
    public int getItemCount() {
        return MessagesList.size();
    }

    /**
     * The item id is just the position, so after a prepend each id points at a different message.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position. A prepend (addAll2) rebinds a holder to the message now at its position, and
        // the bind then replaces the holder's database listeners.
        return position;
    }

}
