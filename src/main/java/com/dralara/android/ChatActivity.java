/*
 * Runs a one-to-one chat screen on Firebase Realtime Database and Storage between the signed-in
 * user and the user whose ID arrives as the "visit_user_id" extra. onCreate wires the views and
 * then starts three things: the history load, where FetchMessages0 feeds pages to FetchMessages1;
 * a live listener that appends new messages and applies deletions; and the listener behind the
 * typing indicator. Text and recorded voice messages go through the same write chain: both users'
 * copies under Messages, both contact summaries under MessagesMore, then status and notification
 * entries. onStart and onStop use static flags to publish or clear this user's open chat under
 * MessagesMoreActive, which the send and seen-marking code read.
 */
package com.dralara.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.LocateUtils;
import com.vanniktech.emoji.EmojiPopup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the adapter's IUserRecycler callback and the attachment sheet's listener; the sheet
 * reports the user's choice through onButtonClicked.
 */
public class ChatActivity extends AppCompatActivity
        implements ChatActivityAdapter.IUserRecycler ,
        ExampleBottomSheetDialogForChat.BottomSheetListener {

    /**
     * The three flags are static, so every instance of this activity reads and writes the same
     * values. onStart and onStop use them to tell the app returning to the foreground apart from a
     * move between screens.
     */
    public static boolean isAppInFg = false;
    public static boolean isChangeScrFg;
    public static boolean isScrInFg;

    private CircleImageView receiverProfileImage;
    private TextView receiverName;

    private ImageButton SendMessageButton;
    private EditText userMessageInput;
    private TextView typing_status;
    private ImageButton emojiBtn;
    private ImageButton keyboardBtn;
    private ScrollView scrollChat;
    private FirebaseAuth mAuth;
    private String currentUserID , messageReceiverID;
    private String messageSenderID;
    private DatabaseReference RootRef;
    private DatabaseReference UsersRef;
    private DatabaseReference MessageRef;
    private DatabaseReference MessageMoreActiveRef;
    private DatabaseReference NotificationMessageRef;
    /**
     * Makes RealTimeNewMessageUpdate attach the MessagesMore2 deletion listener at most once per
     * activity instance.
     */
    private boolean deletionListenerAdded = false;
    /**
     * Holds the current typing-status reference and its listener together. MutualChat detaches the
     * old pair before it follows a new chat, and onDestroy detaches the last one.
     */
    private DatabaseReference typingStatusRef;
    private ValueEventListener typingStatusListener;
    /**
     * postLoadingDialog0 is the no-connection dialog. postLoadingDialog1 is the upload dialog, and
     * textLoadingBar1 shows its percentage.
     */
    private Dialog postLoadingDialog0;
    private Dialog postLoadingDialog1;
    public RelativeLayout chatTopLay, chatTopEditLay;
    public ImageView micOff, micOn, chatDeleteBtn, chatCopyBtn, chatEditExitBtn , chatActivityExitBtn;
    private FrameLayout chatTopFrameLay;
    private TextView textLoadingBar1;

    //.............................................................................. multiple loading messages
    List<String> MessagesKeyList =new ArrayList<String>();
    /**
     * MessagesKeyList, declared just above, holds every message key known for this conversation,
     * whether shown or still queued. MessagesKeyLoadedList holds only the keys already handed to
     * the adapter. RealTimeNewMessageUpdate compares the size of the first list with the live
     * child count.
     */
    List<String> MessagesKeyLoadedList =new ArrayList<String>();
    List<String> MessagesKeyLastDeletedList =new ArrayList<String>();
    /**
     * Messages that have been fetched but not yet shown. FetchMessages0 reverses the list so the
     * newest comes first, and FetchMessages1 takes pages from its head.
     */
    List<Messages> newMessagesList0 =new ArrayList<>();
    private ChatActivityAdapter chatActivityAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * originSize counts what is left in newMessagesList0 and lastSize is the size of the last
     * page. The scroll listener loads more only while originSize is above zero.
     */
    int originSize;
    int lastSize;
    private ProgressBar messageLoadingBar;
    /**
     * Page size for FetchMessages1.
     */
    int ITEM_LOAD_COUNT=10;
    /**
     * isLoading1 and isLoading2 work as one-shot gates. Each fetch sets its flag to true once it
     * has applied a result, and the caller clears the flag before asking again.
     */
    boolean isLoading1=false; boolean isMaxData=false;
    boolean isLoading2=false; String last_node= ""; String last_key= "null"; String first_key= "null";



    //............ multiple loading messages.............................................................................

    private ImageView Pagination;

    //............................................................................................ editing and deleting chat
    int last_visible_item; int total_item;
    String last_visible_item_key;
    private ImageButton cancelRecordBtn;
    private String function;
    private String saveCurrentDateMMM, saveCurrentTime, saveCurrentDate;
    /**
     * The receiver and sender profile fields are filled by the Users listeners and copied into
     * contact summaries and notifications. activeChatListener holds the receiver's open chat as
     * read before each send. downloadUrlVoiceMessage holds the URL of the uploaded clip.
     */
    private String senderUserName0, senderProfileImage0, senderProfileName0,
            receiverUserName0, receiverProfileImage0, receiverProfileName0,
            messageRandomName, messageClipboardTime, messageClipboardDate, messageClipboard,
            messageClipboardOwner, order, deleteKey, deletedKey, deleteStorageKey, deleteType,
            downloadUrlVoiceMessage, activeChatListener;
    /**
     * Epoch milliseconds. DTO fills it together with order and the time and date strings for the
     * message being written.
     */
    private Long milliseconds;
    private int pos , n, m;
    //..............................................................................................


    //________________________________________Linear Layout of RecyclerView
    private LinearLayout secondLinLay, firstLinLay;
    private FrameLayout playTimeLayout;
    //____________________________________________________________for RECOrDING VOICE MESSAGES


    private final int i = 0;
    private boolean isRecording = false;
    /**
     * The permission is requested through ActivityCompat, with PERMISSION_CODE as the request
     * code.
     */
    private final String recordPermission = Manifest.permission.RECORD_AUDIO;
    private final int PERMISSION_CODE = 190;
    private MediaRecorder mediaRecorder;
    /**
     * Root of Firebase Storage. Voice clips are stored under "Voice Messages", then the sender's
     * UID, then the message's push key.
     */
    private StorageReference voiceMessageStorage;
    private ImageButton SendVoiceRecordedMessageButton;
    private Chronometer recordTimer;
    /**
     * recordPath plus recordFile names the clip file. Recording, preview playback and upload all
     * use this one path.
     */
    private String recordPath;
    private String recordFile;
    /**
     * Elapsed recording time in milliseconds, stored as text. StopRecording sets it and it is sent
     * with a voice message.
     */
    private String duration;


    //________________________________________________________for PLAYING VOICE MESSAGES
    private SeekBar playerSeekBar;
    public ImageView recordPlay;
    private TextView playCurrentTime, totalTime;
    /**
     * Handler on the main thread. It drives the once-a-second seek bar updates and brings the
     * connection-check result back from the worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One player serves the whole activity. It is cycled through reset and prepareMediaPlayer
     * after each recording and each finished playback, and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = null;



    //_________________________________________________________TEXT LOCALISATION
    private String Lang = LocateUtils.getDeviceLanguage();

    //__________________________________________________________WHEN YOU ACTIVITY IS CREATED
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        //___________________________________LIGHT STATUS BAR
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //__________________________________________________________TEXT LOCALISATION
        int Image = getResources().getIdentifier(Lang, "string", getPackageName());
        if (Image == 0 || TextUtils.isEmpty(getResources().getString(Image))) {
            Lang = "en";
        }
        //...................................................................................

        postLoadingDialog0 = new Dialog(this);
        postLoadingDialog0.setContentView(R.layout.progress_dialog_for_voice_message_sending_no_internet);

        TextView textNoNet = postLoadingDialog0.findViewById(R.id.chat_voice_net_connect_checking_txt);
        int Image3 = getResources().getIdentifier(Lang+"_chat_voice_net_connect_checking_txt", "string",
                getPackageName());
        textNoNet.setText(getResources().getString(Image3));
        //........................................................................................................

        postLoadingDialog1 = new Dialog(this);
        postLoadingDialog1.setContentView(R.layout.progress_dialog_for_voice_message_sending);

        // Receives the upload percentage from the progress listener in uploadVoiceMessage.
        textLoadingBar1 = postLoadingDialog1.findViewById(R.id.text_progress1);

        TextView textLoading = postLoadingDialog1.findViewById(R.id.chat_voice_sending_txt);
        int Image2 = getResources().getIdentifier(Lang+"_chat_voice_sending_txt", "string",
                getPackageName());
        textLoading.setText(getResources().getString(Image2));
        //.................................................................................................................

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user, because getCurrentUser() returns null when nobody is signed in.
        // currentUserID and messageSenderID end up holding the same UID, and the code uses both
        // names.
        currentUserID = mAuth.getCurrentUser().getUid();
        voiceMessageStorage = FirebaseStorage.getInstance().getReference();

        //____________________________________________________________FETCHING SENDER AND RECIPIENT IDS
        messageSenderID = mAuth.getCurrentUser().getUid();
        // Every database path built below depends on this partner ID, so it has to be read first.
        messageReceiverID = getIntent().getExtras().get("visit_user_id").toString();
        //____________________________________________________________

        //__________________________________________________________DATABASE REFERENCES
        RootRef = FirebaseDatabase.getInstance().getReference();
        // These references are children of the same root as RootRef. The multi-path writes use
        // RootRef with full path strings instead.
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        MessageRef = FirebaseDatabase.getInstance().getReference().child("Messages");
        MessageMoreActiveRef = FirebaseDatabase.getInstance().getReference().child("MessagesMoreActive");
        NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");

        //..............................................................................................................
        //..............................................................................................................

        //____________________________________________TO SHOW EDIT CONTEXTUAL APPBAR
        chatTopLay = findViewById(R.id.chat_top_lay);
        // These contextual bar views are passed to the adapter in InitializeFields, so they must
        // be found before that call.
        chatTopEditLay = findViewById(R.id.chat_top_edit_lay);
        chatDeleteBtn = findViewById(R.id.delete_chat);
        chatCopyBtn = findViewById(R.id.copy_chat);
        chatEditExitBtn = findViewById(R.id.chat_edit_exit_backArrow);
        chatActivityExitBtn = findViewById(R.id.chat_activity_backArrow);
        //....................................................................

        chatActivityExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitChat();
            }
        });


        //___________________________________________________________INITIALIZE LINEAR LAYOUT FIELDS
        firstLinLay = findViewById(R.id.firstLinLay);
        // firstLinLay is the row shown normally and secondLinLay is the recording row. The mic,
        // cancel and send-voice handlers swap their visibility.
        secondLinLay = findViewById(R.id.secondLinLay);
        //......................................................................

        //________________________________________________________INITIALIZE VOICE RECORDING FIELDS
        micOff = findViewById(R.id.mic_off);
        micOn = findViewById(R.id.mic_on);
        SendVoiceRecordedMessageButton = findViewById(R.id.send_voice_recorded_message_button);
        recordTimer = findViewById(R.id.record_timer);
        playTimeLayout = findViewById(R.id.play_time_layout);
        playCurrentTime = findViewById(R.id.play_current_time);
        totalTime = findViewById(R.id.total_time);
        //.......................................................................

        SendMessageButton = findViewById(R.id.send_message_button);
        userMessageInput = findViewById(R.id.input_message);
        userMessageInput.setHint(getResources().getString(getResources().getIdentifier(Lang+"_input_message", "string",
                getPackageName())));
        userMessageInput.addTextChangedListener(loginTextWatcher); // see loginTextWatcher further down in the class

        recordPlay = findViewById(R.id.record_play);
        playerSeekBar = findViewById(R.id.record_seek_bar);
        mediaPlayer = new MediaPlayer();
        // Progress is kept as a percentage of the clip, from 0 to 100, by both updateSeekBar and
        // the touch handler.
        playerSeekBar.setMax(100);

        //.......................................................................


        InitializeFields();
        DisplayReceiverInfo();
        CollatingCurrentUserInfo();
        // Found before MutualChat runs, because its listener toggles this view.
        typing_status = findViewById(R.id.typing_status);

        //___________________________________________________________CLICK TO START RECORDING
        micOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the permission is missing, CheckPermission requests it and returns false.
                // The first tap therefore only asks, and recording starts on a later tap.
                if (CheckPermission()) {
                    firstLinLay.setVisibility(View.GONE);
                    secondLinLay.setVisibility(View.VISIBLE);

                    isRecording = true;
                    if (isRecording && CheckPermission()) {
                        // The send, play and seek controls stay hidden until the recording stops,
                        // so nothing can be sent or played mid-recording.
                        SendVoiceRecordedMessageButton.setVisibility(View.INVISIBLE);
                        recordPlay.setVisibility(View.INVISIBLE);
                        playerSeekBar.setVisibility(View.INVISIBLE);

                        //start
                        //..................................................
                        micOn.setVisibility(View.VISIBLE);
                        recordTimer.setVisibility(View.VISIBLE);
                        playTimeLayout.setVisibility(View.INVISIBLE);
                        StartRecording();

                    }
                }
            }
        });
        //...................................................................................................................

        //________________________________________________________CLICK TO STOP RECORDING
        micOn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Disable the button
                        v.setEnabled(false);

                        // Wait 500ms before setting it back to enabled
                        // this means the user can only tap once per 500ms
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Re-enable button
                                v.setEnabled(true);
                                // The stop runs only after the delay, so the recorder keeps
                                // running for those 500 ms after the tap.
                                isRecording = false;
                                if (!isRecording) {

                                    SendVoiceRecordedMessageButton.setVisibility(View.VISIBLE);
                                    recordPlay.setVisibility(View.VISIBLE);
                                    playerSeekBar.setVisibility(View.VISIBLE);
                                    micOn.setVisibility(View.INVISIBLE);
                                    recordTimer.setVisibility(View.INVISIBLE);
                                    playTimeLayout.setVisibility(View.VISIBLE);
                                    // StopRecording stores the duration and loads the clip into
                                    // the player. The play button shown above works once this call
                                    // returns, because both steps run in the same main-thread
                                    // callback.
                                    StopRecording();

                                }
                            }
                        }, 500);
                    }
                });
        //...................................................................................................................

        //___________________________________________________________CLICK BUTTON TO CANCEL RECORDING
        cancelRecordBtn = findViewById(R.id.cancel_record_button);
        cancelRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A live recorder means the cancel came mid-recording, and StopRecording ends it.
                // Otherwise the clip had already stopped, so only its playback is rewound and the
                // labels cleared.
                if(mediaRecorder != null) {
                    StopRecording();
                } else{
                    mediaPlayer.pause();
                    playerSeekBar.setProgress(0);
                    recordPlay.setImageResource(R.drawable.ic_baseline_play_arrow);
                    playCurrentTime.setText("0:00");
                    totalTime.setText("0:00");
                }
                // After reset the player holds no clip until the next StopRecording prepares one.
                mediaPlayer.reset();
                secondLinLay.setVisibility(View.GONE);
                firstLinLay.setVisibility(View.VISIBLE);
            }
        });
        //...................................................................................................................

        //________________________________________________PLAY VOICE MESSAGE RECORDED TO CHECK QUALITY BEFORE SENDING
        recordPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing removes the pending updater so the seek bar stops moving. Starting calls
                // updateSeekBar, which reschedules itself every second while playback lasts. The
                // total-time and current-time labels swap so that only one shows.
                if(mediaPlayer.isPlaying()){
                    handler.removeCallbacks(updater);
                    mediaPlayer.pause();
                    totalTime.setVisibility(View.VISIBLE);
                    playCurrentTime.setVisibility(View.GONE);
                    recordPlay.setImageResource(R.drawable.ic_baseline_play_arrow);

                }else{
                    mediaPlayer.start();
                    totalTime.setVisibility(View.GONE);
                    playCurrentTime.setVisibility(View.VISIBLE);
                    recordPlay.setImageResource(R.drawable.ic_baseline_pause);
                    updateSeekBar();
                }
            }
        });
        // The player is prepared here, after each recording and again after each completed playback.
        prepareMediaPlayer();
        //.................................................................................................................

        //________________________________________________PLAY VOICE MESSAGE SEEK BAR TO CHECK DURATION
        playerSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                SeekBar playerSeekBar = (SeekBar) view;
                // Maps the bar's 0 to 100 progress onto the clip. A 42000 ms clip gives 420 ms per
                // step, so progress 50 seeks to 21000 ms and the label reads "0:21". Returning
                // false lets the SeekBar handle the touch as usual.
                int playPosition = (mediaPlayer.getDuration()/100) * playerSeekBar.getProgress();
                mediaPlayer.seekTo(playPosition);
                playCurrentTime.setText(milisecondsToTimer(mediaPlayer.getCurrentPosition()));
                return false;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                // The player reports buffering as a percentage, which matches the bar's 0 to 100
                // range.
                playerSeekBar.setSecondaryProgress(i);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When playback ends, the UI is rewound and the player is reset and prepared
                // again, so the same clip can be replayed.
                playerSeekBar.setProgress(0);
                recordPlay.setImageResource(R.drawable.ic_baseline_play_arrow);
                playCurrentTime.setText("0:00");
                totalTime.setText("0:00");
                mediaPlayer.reset();
                prepareMediaPlayer();
            }
        });
        //.................................................................................................................

        //_________________________________________________________KEEBOARD OR EMOJI BUTTONS : TO SWITCH BTWN KEYBOARD OR EMOJI KEYBOARD
        emojiBtn = findViewById(R.id.chat_emoji_button);
        keyboardBtn = findViewById(R.id.chat_keyboard_button);
        //.................................................................................................................

        //_______________________________________________TOGGLES BETWEEN EMOJI POPUP AND KEYBOARD


        final EmojiPopup popup =
                EmojiPopup.Builder.fromRootView(findViewById(R.id.root_view)).build(userMessageInput);
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiBtn.setVisibility(View.INVISIBLE);
                keyboardBtn.setVisibility(View.VISIBLE);
                popup.toggle();
            }
        });
        keyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.INVISIBLE);
                popup.dismiss();
                showKeyboard(ChatActivity.this);
            }
        });
        //.................................................................................................................

        //___________________________________________________________CLICK TO SEND A PHOTO OR A VIDEO
        findViewById(R.id.chat_attach_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet answers through onButtonClicked on this activity.
                ExampleBottomSheetDialogForChat bottomSheet = new ExampleBottomSheetDialogForChat();
                bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
            }
        });
        //...................................................................................................................

        //___________________________________________________________SEND RECORDING WHEN THE SEND BUTTON IS TAPPED
        SendVoiceRecordedMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendVoiceMessage();
            }
        });
        //...................................................................................................................

        SendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendMessage();
            }
        });

        // Any change of scroll state hides the keyboard. Scrolling down until the list can go no
        // further loads the next page, but only while messages remain queued. isLoading1 is
        // cleared first because FetchMessages1 does nothing while it is set.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboard(ChatActivity.this);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy>0) {
                    if (!recyclerView.canScrollVertically(1)) {
                        if(originSize>0){
                            messageLoadingBar.setVisibility(View.VISIBLE);
                            isLoading1=false;
                            FetchMessages1();
                        }
                    }
                }
            }
        });

        //______________________________________________________________ for Load More in Chat activity.................................................................................
        FetchMessages0();
        RealTimeNewMessageUpdate();
        //.................................................................................................................
        //______________________________________________________________ for Mutual Chat............................................................................................
        MutualChat();
        //.................................................................................................................
    }

    /**
     * Reads the whole conversation once, in key order. Push keys sort by creation time, so after
     * the reverse the queue runs newest first. Keys already known are skipped, which keeps a
     * message from being queued twice. An empty conversation only hides the loading bar.
     */
    private void FetchMessages0() {
        MessageRef.child(messageSenderID).child(messageReceiverID)
                .orderByKey().addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                        if(dataSnapshot2.hasChildren()){
                            for (DataSnapshot messageSnapshot2 : dataSnapshot2.getChildren()) {
                                String messageKey=messageSnapshot2.getKey();
                                if(!MessagesKeyList.contains(messageKey)){
                                    MessagesKeyList.add(messageKey);
                                    newMessagesList0.add(messageSnapshot2.getValue(Messages.class));

                                }
                            }
                            Collections.reverse(newMessagesList0);
                            // originSize now equals the whole queue, and FetchMessages1 takes the
                            // first page from it.
                            originSize=newMessagesList0.size();
                            FetchMessages1();
                        }else {
                            messageLoadingBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Moves one page from the head of newMessagesList0 to the adapter. With 23 queued, successive
     * calls take 10, then 10, then 3, and originSize ends at 0. A queued message whose key has
     * since left MessagesKeyList, as happens after a deletion, is still removed from the queue but
     * not shown, so a page can hold fewer than ten.
     */
    private void FetchMessages1(){
        List<Messages> finalTempMessages = new ArrayList<>();
        if(!isLoading1) {
            if (originSize > ITEM_LOAD_COUNT) {
                lastSize= ITEM_LOAD_COUNT;
                for (int i = 0; i < ITEM_LOAD_COUNT; i++) {
                    if (MessagesKeyList.contains(newMessagesList0.get(0).getMessageKey())) {
                        finalTempMessages.add(newMessagesList0.get(0));
                        MessagesKeyLoadedList.add(newMessagesList0.get(0).getMessageKey());
                    }
                    newMessagesList0.remove(0);
                    originSize = newMessagesList0.size();
                }
                // The page goes to the adapter in queue order, newest first.
                chatActivityAdapter.addAll1(finalTempMessages);
                messageLoadingBar.setVisibility(View.GONE);
                isLoading1 = true;
            }else if(originSize >0 && originSize <= ITEM_LOAD_COUNT){
                lastSize= originSize;
                for (int i = 0; i < lastSize; i++) {
                    if (MessagesKeyList.contains(newMessagesList0.get(0).getMessageKey())) {
                        finalTempMessages.add(newMessagesList0.get(0));
                        MessagesKeyLoadedList.add(newMessagesList0.get(0).getMessageKey());
                    }
                    newMessagesList0.remove(0);
                    originSize = newMessagesList0.size();
                }
                chatActivityAdapter.addAll1(finalTempMessages);
                messageLoadingBar.setVisibility(View.GONE);
                isLoading1 = true;
            }
        }
    }

    /**
     * A live listener on the conversation compares its child count with the number of known keys.
     * More children than keys means new messages, which FetchMessages2 fetches. Fewer means a
     * deletion, which the MessagesMore2 listener applies. A value listener also fires once as soon
     * as it is attached.
     */
    private void RealTimeNewMessageUpdate() {
        MessageRef.child(messageSenderID).child(messageReceiverID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    int messageRealTimeSize = (int) snapshot.getChildrenCount();
                    if(messageRealTimeSize > MessagesKeyList.size()){
                        isLoading2=false;
                        FetchMessages2();
                    }
                    if(MessagesKeyList.size() > messageRealTimeSize && !deletionListenerAdded){
                        // One listener on MessagesMore2 serves every later deletion.
                        deletionListenerAdded = true;
                        RootRef.child("MessagesMore2").child(currentUserID).child(messageReceiverID)
                                .addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if(snapshot.exists()){
                                            try{
                                                // The MessagesMore2 node carries the removed key and
                                                // its adapter position. The position is used
                                                // directly as the adapter index, and only when that
                                                // key was shown. Missing fields or a position
                                                // outside the list end in the catch.
                                                String messageKeyToRemove=snapshot.child("MessageKey").getValue().toString();
                                                int removePosition= Integer.parseInt(snapshot.child("removePosition").getValue().toString());
                                                if(MessagesKeyLoadedList.contains(messageKeyToRemove)) {
                                                    chatActivityAdapter.MessagesList.remove
                                                            (chatActivityAdapter.MessagesList.get(removePosition));
                                                    chatActivityAdapter.notifyItemRemoved(removePosition);
                                                    // Rebinding from removePosition to the end refreshes
                                                    // the positions of the rows that moved up.
                                                    chatActivityAdapter.notifyItemRangeChanged(removePosition, chatActivityAdapter.MessagesList.size());
                                                    MessagesKeyLoadedList.remove(messageKeyToRemove);
                                                }
                                                // When the fields could be read, the key leaves
                                                // MessagesKeyList even if it was never shown. This
                                                // keeps the count check in step and stops
                                                // FetchMessages1 from showing a queued copy.
                                                MessagesKeyList.remove(messageKeyToRemove);
                                            }catch(Exception e){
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
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Rereads the whole conversation and keeps only keys not yet known. These are marked as known
     * and as loaded straight away, reversed to newest first and handed to addAll2. isLoading2
     * turns true once a read has been applied, and RealTimeNewMessageUpdate clears it before every
     * call.
     */
    private void FetchMessages2() {
        if(!isLoading2) {
            MessageRef.child(messageSenderID).child(messageReceiverID)
                    .orderByKey().addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.hasChildren()) {
                                Iterator iterator = dataSnapshot.getChildren().iterator();
                                List<Messages> finalTempMessages2 = new ArrayList<>();
                                while (iterator.hasNext()) {
                                    DataSnapshot messageSnapshot = (DataSnapshot) iterator.next();
                                    String messageKey = messageSnapshot.getKey();
                                    if (!MessagesKeyList.contains(messageKey)) {
                                        MessagesKeyList.add(messageKey);
                                        finalTempMessages2.add(messageSnapshot.getValue(Messages.class));
                                        MessagesKeyLoadedList.add(messageKey);
                                    }
                                }
                                Collections.reverse(finalTempMessages2);
                                chatActivityAdapter.addAll2(finalTempMessages2);
                                messageLoadingBar.setVisibility(View.GONE);
                                isLoading2=true;
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        }
    }

    //____________________________________________________for RECOrDING VOICE MESSAGES
    private boolean CheckPermission(){
        // Returns true only when RECORD_AUDIO is already granted. Otherwise it starts the system
        // request and returns false at once, without waiting for the answer.
        int i = ActivityCompat.checkSelfPermission(this , recordPermission);
        if (i== PackageManager.PERMISSION_GRANTED)return true;
        else ActivityCompat.requestPermissions(this,
                new String[]{recordPermission} , PERMISSION_CODE);
        return false;
    }
    private void StartRecording(){
        // Records microphone audio as 3GPP with the AMR narrowband encoder into the clip file
        // under the app's "Voice" external-files directory. The tick listener ends the recording
        // once the chronometer reads "00:59", so a clip runs just under a minute. It then shows
        // the same controls as the stop button.
        recordTimer.start();
        // Setting the base to now makes both the displayed time and the duration that
        // StopRecording computes count from this moment.
        recordTimer.setBase(SystemClock.elapsedRealtime());

        recordPath = getExternalFilesDir("Voice").getAbsolutePath();
        // The file name never changes, so each recording replaces the previous one.
        recordFile = ("/recorded_voice_timbre.3gp");

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(recordPath + recordFile);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaRecorder.start();
        recordTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer elapsedTime) {
                if (recordTimer.getText().toString().equals("00:59")) {
                    isRecording = false;
                    StopRecording();
                    SendVoiceRecordedMessageButton.setVisibility(View.VISIBLE);
                    recordPlay.setVisibility(View.VISIBLE);
                    playerSeekBar.setVisibility(View.VISIBLE);
                    micOn.setVisibility(View.INVISIBLE);
                    recordTimer.setVisibility(View.INVISIBLE);
                    playTimeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Does nothing when no recording runs. Otherwise stops the recorder, keeps the elapsed
     * milliseconds in duration, releases the recorder and loads the new clip into the player.
     * mediaRecorder is null afterwards, which the cancel button reads as "not recording".
     */
    private void StopRecording(){
        if (mediaRecorder == null) return;
        recordTimer.stop();
        duration =  String.valueOf(SystemClock.elapsedRealtime() - recordTimer.getBase());
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        mediaPlayer.reset();
        prepareMediaPlayer();
    }
    /**
     * Loads the clip file into the player, which must be idle, as it is after creation or reset,
     * and shows the clip's length in totalTime. An IOException is printed and leaves totalTime
     * unchanged.
     */
    private void prepareMediaPlayer(){
        try {
            mediaPlayer.setDataSource(recordPath + recordFile);
            mediaPlayer.prepare();
            totalTime.setText(milisecondsToTimer(mediaPlayer.getDuration()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //________________________________________________for PLAYING VOICE MESSAGES
    private void updateSeekBar(){
        if(mediaPlayer.isPlaying()){
            playerSeekBar.setProgress((int)(((float)mediaPlayer.getCurrentPosition()/mediaPlayer.getDuration())*100));
            handler.postDelayed(updater, 1000);
        }
    }
    /**
     * Splits milliseconds into hours, minutes and seconds and pads only the seconds. 42000 gives
     * "0:42" and 3725000 gives "1:2:05". The hour part is left out when it is zero.
     */
    private String milisecondsToTimer(long milliseconds) {
        String timerString = "";
        String secondsString;

        int hours = (int)(milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60) % (1000*60)) / 1000);
        if(hours > 0){
            timerString = hours + ":";
        }
        if(seconds<10){
            secondsString = "0" + seconds;
        }else {
            secondsString = "" + seconds;
        }
        timerString = timerString + minutes + ":" + secondsString;
        return timerString;
    }
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            // Refreshes the seek bar first, which also reschedules this runnable while playback
            // lasts, and then shows the current position.
            updateSeekBar();
            long currentDuration = mediaPlayer.getCurrentPosition();
            playCurrentTime.setText(milisecondsToTimer(currentDuration));
        }
    };

    //________________________________________________INITIALIZE FIELDS
    private void InitializeFields() {
        // The adapter receives the receiver ID, the contextual bar views and this activity as its
        // callback target. The bar views must already be found, which onCreate does before calling
        // this method. The loading bar starts visible and the fetch paths hide it.
        receiverName = findViewById(R.id.mes_receiver_user_name);
        receiverProfileImage = findViewById(R.id.mes_receiver_image_profile);
        recyclerView = findViewById(R.id.messages_list_users);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        chatActivityAdapter = new ChatActivityAdapter(getBaseContext(), messageReceiverID , chatTopLay, chatTopEditLay,
                chatCopyBtn, chatDeleteBtn, chatEditExitBtn, ChatActivity.this);
        recyclerView.setAdapter(chatActivityAdapter);
        messageLoadingBar = findViewById(R.id.loading_circular_bar_chat_activity);
        messageLoadingBar.setVisibility(View.VISIBLE);

        chatTopFrameLay = findViewById(R.id.chat_top_frame_lay);

    }


    private void DisplayReceiverInfo() {
        // A live listener on the receiver's Users entry. Each change refreshes the shown name and
        // picture and the three fields that both send paths copy into the sender's contact
        // summary.
        UsersRef.child(messageReceiverID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    receiverProfileImage0 = dataSnapshot.child("profileimage").getValue().toString();
                    receiverUserName0 = dataSnapshot.child("usrname").getValue().toString();
                    receiverProfileName0 = dataSnapshot.child("fullname").getValue().toString();
                    receiverName.setText(receiverUserName0);
                    Picasso.get().load(receiverProfileImage0).placeholder(R.drawable.ic_baseline_profile).into(receiverProfileImage);

                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    private void CollatingCurrentUserInfo(){
        // The same listener for the signed-in user. These fields go into the receiver's contact
        // summary and the notification entry, and they stay null until the first read arrives.
        UsersRef.child(currentUserID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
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




    //_______________________________________________________________SEND VOICE MESSAGE TO STORAGE
    private void SendVoiceMessage(){

        // Rewinds and clears the preview player and returns to the normal row. It then starts the
        // upload of the clip file, which stays on disk.
        mediaPlayer.pause();
        playerSeekBar.setProgress(0);
        recordPlay.setImageResource(R.drawable.ic_baseline_play_arrow);
        playCurrentTime.setText("0:00");
        totalTime.setText("0:00");
        mediaPlayer.reset();
        secondLinLay.setVisibility(View.GONE);
        firstLinLay.setVisibility(View.VISIBLE);

        StoringVoiceMessageToFirebaseStorage();
    }
    private void StoringVoiceMessageToFirebaseStorage() {
        // The connection check runs off the main thread; the upload starts on it once the result is known.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean online = isOnline();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadVoiceMessage(online);
                    }
                });
            }
        }).start();
    }

    /**
     * Depending on the connection check, shows either the offline dialog or the progress dialog,
     * and uploads in both cases. The push key reserved under the sender's conversation names the
     * storage object and, later, the message in both copies.
     */
    private void uploadVoiceMessage(boolean online) {
        // The check ran off the main thread, so the screen may have closed meanwhile; the upload
        // still runs, without a dialog.
        if (isDestroyed()) {
        }
        else if(!online){
            postLoadingDialog0.show();
            postLoadingDialog0.setCanceledOnTouchOutside(false);
        }
        else {
            postLoadingDialog1.show();
            postLoadingDialog1.setCanceledOnTouchOutside(false);
        }

        // push() only generates a key on the client; nothing is written to the database here.
        String message_push_id = MessageRef.child(messageSenderID)
                .child(messageReceiverID).push().getKey();

        voiceMessageStorage.child("Voice Messages").child(messageSenderID).child(message_push_id)
                .putFile(Uri.fromFile(new File(recordPath + recordFile)))


                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // On success the offline dialog, if it was showing, is replaced by the
                        // progress dialog.
                        postLoadingDialog0.dismiss();
                        postLoadingDialog1.show();
                        postLoadingDialog1.setCanceledOnTouchOutside(false);

                        // The download URL is fetched from the stored object and becomes the body
                        // of the message.
                        taskSnapshot.getStorage().getDownloadUrl()
                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        downloadUrlVoiceMessage = uri.toString();
                                        SavingVoiceMessageInformationToFirebaseDatabase(message_push_id);
                                    }
                                });
                    }
                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {
                // Percentage of bytes sent: 30000 of 120000 bytes gives 25, shown as "25%".
                long percentage = (100 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                textLoadingBar1.setText(percentage + "%");
            }
        });
    }

    /**
     * Writes the voice message the way SendMessage writes text, with the download URL as the
     * message and the recording duration added. After the summaries are written it is marked Sent
     * and notified, whatever activeChatListener holds. The seen pass in onAppStart skips voice
     * messages.
     */
    private void SavingVoiceMessageInformationToFirebaseDatabase(String message_push_id) {

        // The read of the receiver's open chat completes asynchronously, after this method has
        // returned.
        MessageMoreActiveRef.child(messageReceiverID).child("activeChat")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            activeChatListener=(dataSnapshot.getValue().toString());
                        } else{
                            activeChatListener="activeChatListener";
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

        String message_sender_ref1 = "Messages/" + messageSenderID + "/" + messageReceiverID;
        String message_receiver_ref1 = "Messages/" + messageReceiverID + "/" + messageSenderID;
        String message_sender_ref2 = "MessagesMore/" + messageSenderID + "/" + messageReceiverID;
        String message_receiver_ref3 = "MessagesMore/" + messageReceiverID + "/" + messageSenderID;

        // DTO fills order, the time and date strings and milliseconds. The message, both summaries
        // and the notification all share these values.
        DTO();

        Map messageBodyDetails = new HashMap();
        messageBodyDetails.put("message", downloadUrlVoiceMessage);
        messageBodyDetails.put("duration", duration);
        messageBodyDetails.put("time", saveCurrentTime);
        messageBodyDetails.put("date", saveCurrentDateMMM);
        messageBodyDetails.put("milliseconds", milliseconds);
        messageBodyDetails.put("type", "voice");
        messageBodyDetails.put("from", messageSenderID);
        messageBodyDetails.put("messageKey", message_push_id);
        messageBodyDetails.put("order", order);
        messageBodyDetails.put("messageStatus", "Unsent");

        Map messageBodyDetailsMap = new HashMap();
        // Both copies go in one updateChildren call, and a multi-path update writes all of its
        // paths or none of them.
        messageBodyDetailsMap.put(message_sender_ref1 + "/" + message_push_id, messageBodyDetails);
        messageBodyDetailsMap.put(message_receiver_ref1 + "/" + message_push_id, messageBodyDetails);

        RootRef.updateChildren(messageBodyDetailsMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {

                    // Each summary describes the other user: the sender's entry shows the
                    // receiver's profile, and the receiver's entry shows the sender's.
                    Map ContactChatListForSender = new HashMap();
                    ContactChatListForSender.put("username", receiverUserName0);
                    ContactChatListForSender.put("profilename", receiverProfileName0);
                    ContactChatListForSender.put("profileimage", receiverProfileImage0);
                    ContactChatListForSender.put("lastmessagetime", saveCurrentTime);
                    ContactChatListForSender.put("lastmessagedate", saveCurrentDateMMM);
                    ContactChatListForSender.put("milliseconds", milliseconds);
                    ContactChatListForSender.put("order", order);

                    Map ContactChatListForReceiver = new HashMap();
                    ContactChatListForReceiver.put("username", senderUserName0);
                    ContactChatListForReceiver.put("profilename", senderProfileName0);
                    ContactChatListForReceiver.put("profileimage", senderProfileImage0);
                    ContactChatListForReceiver.put("lastmessagetime", saveCurrentTime);
                    ContactChatListForReceiver.put("lastmessagedate", saveCurrentDateMMM);
                    ContactChatListForReceiver.put("milliseconds", milliseconds);
                    ContactChatListForReceiver.put("order", order);

                    Map ContactChatListMap = new HashMap();
                    ContactChatListMap.put(message_sender_ref2, ContactChatListForSender);
                    ContactChatListMap.put(message_receiver_ref3, ContactChatListForReceiver);

                    RootRef.updateChildren(ContactChatListMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {

                            if (task.isSuccessful()) {
                                // messageStatus2 holds "Sent" plus the sender's UID. The receiver
                                // can then query exactly the messages sent to it that still wait
                                // to be seen.
                                MessageRef.child(messageSenderID).child(messageReceiverID).child(message_push_id)
                                        .child("messageStatus").setValue("Sent");
                                MessageRef.child(messageReceiverID).child(messageSenderID).child(message_push_id)
                                        .child("messageStatus").setValue("Sent");
                                MessageRef.child(messageSenderID).child(messageReceiverID).child(message_push_id)
                                        .child("messageStatus2").setValue("Sent"+messageSenderID);
                                MessageRef.child(messageReceiverID).child(messageSenderID).child(message_push_id)
                                        .child("messageStatus2").setValue("Sent"+messageSenderID);

                                NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");
                                HashMap<String, Object> NotifyMessageMap = new HashMap<>();
                                NotifyMessageMap.put("username", senderUserName0);
                                NotifyMessageMap.put("profileimage", senderProfileImage0);
                                NotifyMessageMap.put("from", messageSenderID);
                                NotifyMessageMap.put("date", saveCurrentDateMMM);
                                NotifyMessageMap.put("time", saveCurrentTime);
                                NotifyMessageMap.put("milliseconds", milliseconds);
                                // duration is the elapsed recording time in milliseconds as text.
                                // "42000" gives the preview "Voice message (0:42)". It goes in the
                                // same write, so the receiver's service sees one change per message.
                                NotifyMessageMap.put("UnseenMessageList/"+message_push_id, "Voice message ("+ milisecondsToTimer(Integer.parseInt(duration)) + ")");
                                NotificationMessageRef.child(messageReceiverID).child(messageSenderID)
                                        .updateChildren(NotifyMessageMap);

                                // The progress dialog closes here, after the message and both
                                // summaries have been written.
                                postLoadingDialog1.dismiss();
                                int Image12 = getResources().getIdentifier(Lang+"_successMessageSending_toast", "string",
                                        getPackageName());
                                String messageSuccess = getResources().getString(Image12);
                                Toast.makeText(ChatActivity.this, messageSuccess, Toast.LENGTH_SHORT).show();
                                recyclerView.scrollToPosition(0);

                            }
                        }
                    });


                } else {
                    // Only a failed message write reaches this toast.
                    int Image11 = getResources().getIdentifier(Lang+"_failMessageSending_toast", "string",
                            getPackageName());
                    String messageFail = getResources().getString(Image11);
                    Toast.makeText(ChatActivity.this, messageFail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }




    ////////////////////////////////////////////////////////////////////




//    to send normal messages in the chat activity
    private void SendMessage() {

        // Starts reading the receiver's open chat before any writing. The inner callback then uses
        // whichever value has arrived by the time the summaries are written.
        MessageMoreActiveRef.child(messageReceiverID).child("activeChat")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            activeChatListener = (dataSnapshot.getValue().toString());
                        } else{
                            activeChatListener="activeChatListener";
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });


        // Runs of newlines collapse to one, so "a\n\n\nb" is sent as "a\nb".
        String messageText = userMessageInput.getText().toString().replaceAll("\n+", "\n");
        // Clearing the input fires loginTextWatcher, which removes this user's typing status and
        // brings the mic button back.
        userMessageInput.setText("");
        String message_sender_ref1 = "Messages/" + messageSenderID + "/" + messageReceiverID;
        String message_receiver_ref1 = "Messages/" + messageReceiverID + "/" + messageSenderID;
        String message_sender_ref2 = "MessagesMore/" + messageSenderID + "/" + messageReceiverID;
        String message_receiver_ref3 = "MessagesMore/" + messageReceiverID + "/" + messageSenderID;
        // The key comes from the sender's conversation path and is reused for the receiver's copy,
        // so both copies share one key.
        String message_push_id = MessageRef.child(messageSenderID)
                .child(messageReceiverID).push().getKey();

        DTO();

        // The message starts as Unsent. It moves to Sent or Seen only after the summaries have
        // been written too.
        Map messageBodyDetails = new HashMap();
        messageBodyDetails.put("message", messageText);
        messageBodyDetails.put("time", saveCurrentTime);
        messageBodyDetails.put("date", saveCurrentDateMMM);
        messageBodyDetails.put("milliseconds", milliseconds);
        messageBodyDetails.put("type", "text");
        messageBodyDetails.put("from", messageSenderID);
        messageBodyDetails.put("messageKey", message_push_id);
        messageBodyDetails.put("order", order);
        messageBodyDetails.put("messageStatus", "Unsent");

        Map messageBodyDetailsMap = new HashMap();
        messageBodyDetailsMap.put(message_sender_ref1 + "/" + message_push_id, messageBodyDetails);
        // As with voice messages, both copies go in one atomic multi-path update.
        messageBodyDetailsMap.put(message_receiver_ref1 + "/" + message_push_id, messageBodyDetails);

        RootRef.updateChildren(messageBodyDetailsMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {

                if (task.isSuccessful()) {



                    Map ContactChatListForSender = new HashMap();
                    ContactChatListForSender.put("username", receiverUserName0);
                    ContactChatListForSender.put("profilename", receiverProfileName0);
                    ContactChatListForSender.put("profileimage", receiverProfileImage0);
                    ContactChatListForSender.put("lastmessagetime", saveCurrentTime);
                    ContactChatListForSender.put("lastmessagedate", saveCurrentDateMMM);
                    ContactChatListForSender.put("milliseconds", milliseconds);
                    ContactChatListForSender.put("order", order);

                    Map ContactChatListForReceiver = new HashMap();
                    ContactChatListForReceiver.put("username", senderUserName0);
                    ContactChatListForReceiver.put("profilename", senderProfileName0);
                    ContactChatListForReceiver.put("profileimage", senderProfileImage0);
                    ContactChatListForReceiver.put("lastmessagetime", saveCurrentTime);
                    ContactChatListForReceiver.put("lastmessagedate", saveCurrentDateMMM);
                    ContactChatListForReceiver.put("milliseconds", milliseconds);
                    ContactChatListForReceiver.put("order", order);

                    Map ContactChatListMap = new HashMap();
                    ContactChatListMap.put(message_sender_ref2, ContactChatListForSender);
                    ContactChatListMap.put(message_receiver_ref3, ContactChatListForReceiver);

                    RootRef.updateChildren(ContactChatListMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {

                            if (task.isSuccessful()) {

                                // activeChatListener holds the receiver's open chat, as last
                                // delivered by the listener at the top of this method, or null
                                // before the first read arrives. When it equals this user, the
                                // receiver is viewing the conversation, so the message goes
                                // straight to Seen and no notification is written.
                                if(currentUserID.equals(activeChatListener)){
                                    MessageRef.child(messageSenderID).child(messageReceiverID).child(message_push_id)
                                            .child("messageStatus").setValue("Seen");
                                    MessageRef.child(messageReceiverID).child(messageSenderID).child(message_push_id)
                                            .child("messageStatus").setValue("Seen");
                                }else {
                                    // messageStatus2 is written only on this branch, so the seen
                                    // pass in onAppStart never finds a message already marked
                                    // Seen.
                                    MessageRef.child(messageSenderID).child(messageReceiverID).child(message_push_id)
                                            .child("messageStatus").setValue("Sent");
                                    MessageRef.child(messageReceiverID).child(messageSenderID).child(message_push_id)
                                            .child("messageStatus").setValue("Sent");
                                    MessageRef.child(messageSenderID).child(messageReceiverID).child(message_push_id)
                                            .child("messageStatus2").setValue("Sent"+messageSenderID);
                                    MessageRef.child(messageReceiverID).child(messageSenderID).child(message_push_id)
                                            .child("messageStatus2").setValue("Sent"+messageSenderID);


                                    NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");
                                    HashMap<String, Object> NotifyMessageMap = new HashMap<>();
                                    NotifyMessageMap.put("username", senderUserName0);
                                    NotifyMessageMap.put("profileimage", senderProfileImage0);
                                    NotifyMessageMap.put("from", messageSenderID);
                                    NotifyMessageMap.put("date", saveCurrentDateMMM);
                                    NotifyMessageMap.put("time", saveCurrentTime);
                                    NotifyMessageMap.put("milliseconds", milliseconds);
                                    // The receiver's notification entry keeps one preview per
                                    // unseen message, keyed by push ID, written with the fields
                                    // so that the receiver's service sees one change per message.
                                    // MoreTasksToDoForFour clears these lists when their owner
                                    // comes back.
                                    NotifyMessageMap.put("UnseenMessageList/"+message_push_id, messageText);

                                    NotificationMessageRef.child(messageReceiverID).child(messageSenderID)
                                            .updateChildren(NotifyMessageMap);
                                }

                                int Image12 = getResources().getIdentifier(Lang+"_successMessageSending_toast", "string",
                                        getPackageName());
                                String messageSuccess = getResources().getString(Image12);
                                Toast.makeText(ChatActivity.this, messageSuccess, Toast.LENGTH_SHORT).show();
                                recyclerView.scrollToPosition(0);

                            }
                        }
                    });


                } else {
                    int Image11 = getResources().getIdentifier(Lang+"_failMessageSending_toast", "string",
                            getPackageName());
                    String messageFail = getResources().getString(Image11);
                    Toast.makeText(ChatActivity.this, messageFail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }





    /**
     * Stamps the message being written. order is a 14-digit UTC yyyyMMddHHmmss string, so sorting
     * it as text gives time order. milliseconds is epoch time, which the UTC calendar does not
     * change.
     */
    private void DTO() {
        order = getUTCDate();
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();
        Calendar calForDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calForDate.getTimeInMillis();
    }

//    checking connecting to the internet
    public Boolean isOnline() {
        Process p1 = null;
        try {
            p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 -w 2 www.google.com");
            int returnVal = p1.waitFor();
            boolean reachable = (returnVal==0);
            return reachable;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // destroy also closes the process's streams.
            if (p1 != null) p1.destroy();
        }
        return false;
    }

    /**
     * Follows this user's own activeChat. While it names a chat, the indicator listens to that
     * user's typingstatus toward this user under MessagesMore0, since the watcher writes it at
     * sender then receiver, and shows typing_status while the node exists. Each change detaches
     * the previous listener first, so only one runs. When activeChat is gone, this user's typing
     * status toward the receiver is removed.
     */
    private void MutualChat() {
        MessageMoreActiveRef.child(currentUserID)
                .child("activeChat").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String exclChat=dataSnapshot.getValue().toString();
                    if (typingStatusRef != null) {
                        typingStatusRef.removeEventListener(typingStatusListener);
                    }
                    typingStatusRef = RootRef.child("MessagesMore0")
                            .child(exclChat).child(currentUserID).child("typingstatus");
                    typingStatusListener = typingStatusRef
                            .addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        typing_status.setVisibility(View.VISIBLE);
                                    } else{
                                        typing_status.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                } else{
                    RootRef.child("MessagesMore0").child(messageSenderID).child(messageReceiverID)
                            .child("typingstatus").removeValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }


    /**
     * beforeTextChanged resets to the mic state on every edit, and onTextChanged then decides
     * again. Non-blank text marks this user as typing toward the receiver, and below 4999 trimmed
     * characters it shows the send button. At 4999 or more the send button stays hidden and the
     * limit dialog opens on each further change. Blank text removes the typing node.
     */
    private final TextWatcher loginTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            SendMessageButton.setVisibility(View.INVISIBLE);
            micOff.setVisibility(View.VISIBLE);
            emojiBtn.setVisibility(View.VISIBLE);
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String message= userMessageInput.getText().toString().trim();
            if (!message.isEmpty()) {
                RootRef.child("MessagesMore0").child(messageSenderID).child(messageReceiverID)
                        .child("typingstatus").setValue("typing");
                if(message.length()<4999) {
                    SendMessageButton.setVisibility(View.VISIBLE);
                    micOff.setVisibility(View.INVISIBLE);
                }else {
                    int strTitle = getResources().getIdentifier(Lang+"_chat_limit_title", "string",
                            getPackageName());
                    String mainStrTitle = getResources().getString(strTitle);

                    int strMessage = getResources().getIdentifier(Lang+"_chat_limit_message", "string",
                            getPackageName());
                    String mainStrMessage = getResources().getString(strMessage);

                    int strPositive = getResources().getIdentifier(Lang+"_chat_limit_positive", "string",
                            getPackageName());
                    String mainStrPositive = getResources().getString(strPositive);

                    // The positive button has no listener, so it only dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this).setTitle(mainStrTitle).setMessage(mainStrMessage).setPositiveButton(mainStrPositive,null);
                    builder.show();
                }
            }else {
                RootRef.child("MessagesMore0").child(messageSenderID).child(messageReceiverID)
                        .child("typingstatus").removeValue();
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * When other activities sit below this one in the task, it simply goes back. As the task's
     * root it opens MyTimbreActivity with "setCurrentItem" set to 4 and then finishes.
     */
    private void ExitChat() {
        if(!isTaskRoot()){
            onBackPressed();
        }else {
            Intent mainIntent = new Intent(this, MyTimbreActivity.class);
            mainIntent.putExtra("setCurrentItem", 4);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * When isAppInFg is false, this start counts as the app coming to the foreground: the flag is
     * set, isChangeScrFg is cleared and onAppStart publishes this chat as open. Otherwise the
     * start counts as a move between screens. isScrInFg marks this screen as visible for onStop.
     */
    @Override
    protected void onStart() {
        // app moved to foreground
        if(isAppInFg == false) {
            isAppInFg = true;
            isChangeScrFg = false;

            onAppStart();
        }
        else{
            // switching between screens of the app
            isChangeScrFg = true;
        }
        isScrInFg = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        // onAppPause runs, and isAppInFg clears, unless this screen is marked visible and its
        // start was a move between screens. When onStart found isAppInFg false, isChangeScrFg is
        // false, so the stop runs onAppPause unless other code changes the flags in between.
        super.onStop();
        if( !isScrInFg || !isChangeScrFg) {
            isAppInFg = false;
            onAppPause();
        }
        isScrInFg = false;
    }

    @Override
    protected void onDestroy() {
        // Stops the seek bar loop before the player is released, so no pending updater touches a
        // released player.
        handler.removeCallbacks(updater);
        // A stop still pending then finds no recorder and leaves the released player alone.
        if (mediaRecorder != null) { mediaRecorder.release(); mediaRecorder = null; }
        // Detaches the typing listener that MutualChat attached last.
        if (typingStatusRef != null) { typingStatusRef.removeEventListener(typingStatusListener); }
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Clears this user's unseen-message lists, then writes the time and this receiver as
     * activeChat. Once that write succeeds, it finds the receiver's messages that still carry
     * messageStatus2 equal to "Sent" plus the receiver's ID, in both copies. Each one is marked
     * Seen and its messageStatus2 dropped, except voice messages. The locals shadow the fields of
     * the same names, so the stamp used for outgoing messages is left untouched.
     */
    public void onAppStart() {

        MoreTasksToDoForFour();
        String saveCurrentTime = getUTCTimeOnly();
        getUTCDateOnly();
        String saveCurrentDateMMM = getUTCDateOnlyMMM();
        Calendar calForDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Long milliseconds = calForDate.getTimeInMillis();

        HashMap<String, Object> FriendsMap = new HashMap<>();
        FriendsMap.put("activeChatDate", saveCurrentDateMMM);
        FriendsMap.put("activeChatTime", saveCurrentTime);
        FriendsMap.put("milliseconds", milliseconds);
        FriendsMap.put("activeChat", messageReceiverID);



        MessageMoreActiveRef.child(currentUserID).updateChildren(FriendsMap)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {

                            // Pass over this user's copy of the conversation.
                            MessageRef.child(currentUserID).child(messageReceiverID)
                                    .orderByChild("messageStatus2")
                                    .equalTo("Sent"+messageReceiverID)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            for (DataSnapshot postSnapshot:dataSnapshot.getChildren()){

                                                String Key=postSnapshot.getKey();

                                                MessageRef.child(currentUserID).child(messageReceiverID).child(Key).child("type")
                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                if(dataSnapshot.exists()){
                                                                    if(!dataSnapshot.getValue().toString().equals("voice")) {
                                                                        MessageRef.child(currentUserID).child(messageReceiverID).child(Key)
                                                                                .child("messageStatus2").removeValue();
                                                                        MessageRef.child(currentUserID).child(messageReceiverID).child(Key)
                                                                                .child("messageStatus").setValue("Seen");
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                                            }
                                                        });

                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                        }
                                    });

                            // Pass over the receiver's copy. The type is read from this user's
                            // copy under the same key, because both copies share one push key.
                            MessageRef.child(messageReceiverID).child(currentUserID)
                                    .orderByChild("messageStatus2")
                                    .equalTo("Sent"+messageReceiverID)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            for (DataSnapshot postSnapshot:dataSnapshot.getChildren()){
                                                try {
                                                    String Key=postSnapshot.getKey();

                                                    MessageRef.child(currentUserID).child(messageReceiverID).child(Key).child("type")
                                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                    if(dataSnapshot.exists()){
                                                                                if(!dataSnapshot.getValue().toString().equals("voice")) {
                                                                                    MessageRef.child(messageReceiverID).child(currentUserID)
                                                                                            .child(Key).child("messageStatus2").removeValue();
                                                                                    MessageRef.child(messageReceiverID).child(currentUserID)
                                                                                            .child(Key).child("messageStatus").setValue("Seen");
                                                                                }
                                                                            }
                                                                    }
                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                }
                                                            });

                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                        }
                                    });
                        }
                    }
                });

    }
    private void MoreTasksToDoForFour() {
        // Ordering by a child without a filter returns every child, so each sender's entry under
        // this user's notification node loses its UnseenMessageList.
        NotificationMessageRef.child(currentUserID).orderByChild("UnseenMessageList")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for(DataSnapshot ds: dataSnapshot.getChildren()){
                            ds.getRef().child("UnseenMessageList").removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Removing activeChat makes senders mark new messages Sent and notify again. It also fires
     * this activity's MutualChat listener, which then deletes this user's typing status. The
     * last-active date, time and milliseconds are written only after the removal succeeds, and the
     * outcome of that second write is not checked.
     */
    public void onAppPause() {

        String saveCurrentTime = getUTCTimeOnly();
        getUTCDateOnly();
        String saveCurrentDateMMM = getUTCDateOnlyMMM();
        Calendar calForDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Long milliseconds = calForDate.getTimeInMillis();

        MessageMoreActiveRef.child(currentUserID).child("activeChat").removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            final HashMap<String, Object> FriendsMap = new HashMap<>();

                            FriendsMap.put("activeChatDate", saveCurrentDateMMM);
                            FriendsMap.put("activeChatTime", saveCurrentTime);
                            FriendsMap.put("milliseconds", milliseconds);


                            MessageMoreActiveRef.child(currentUserID).updateChildren(FriendsMap)
                                    .addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {
                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    public void onButtonClicked(String s) {
        // Each choice opens FeedToChatActivity with the same two extras, which differ only in
        // "function"; any other value does nothing.
        if(s=="gallery"){
            function="gallery";
            Intent FeedToChatIntent=new Intent(ChatActivity.this, FeedToChatActivity.class);
            FeedToChatIntent.putExtra("function",function);
            FeedToChatIntent.putExtra("messageReceiverID",messageReceiverID);
            startActivity(FeedToChatIntent);
        }else if(s=="photo"){
            function="photo";
            Intent FeedToChatIntent=new Intent(ChatActivity.this, FeedToChatActivity.class);
            FeedToChatIntent.putExtra("function",function);
            FeedToChatIntent.putExtra("messageReceiverID",messageReceiverID);
            startActivity(FeedToChatIntent);
        }else if(s=="video"){
            function="video";
            Intent FeedToChatIntent=new Intent(ChatActivity.this, FeedToChatActivity.class);
            FeedToChatIntent.putExtra("function",function);
            FeedToChatIntent.putExtra("messageReceiverID",messageReceiverID);
            startActivity(FeedToChatIntent);
        }
    }



//    showing keyboard
    public static void showKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a fresh View stands in.
        if (view == null) {
            view = new View(activity);
        }
        // A flags value of 0 makes an ordinary request, which the input method may decline.
        inputMethodManager
                .showSoftInput(view, 0);
    }

//    hiding keyboard
    public static void hideKeyboard(Activity activity) {
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // Nothing happens without a focused view.
        if(activity.getCurrentFocus()!=null)
            inputMethodManager
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

//    current device time formatted in UTC
    public static String getUTCTimeOnly() {
        // Each of these helpers builds its own formatter in UTC with English symbols, so the
        // result does not depend on the device's zone or locale. The patterns are HH:mm:ss,
        // yyyy-MM-dd, yyyy-MMM-dd with an English month abbreviation, and the 14-digit
        // yyyyMMddHHmmss.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static String getUTCDateOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static String getUTCDate() {
        // Fixed-width digits from year down to second, so DTO's order values sort as text in time
        // order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }


    private void CrashReporting(){
        // Logs a breadcrumb, records a fresh Throwable as a non-fatal report and sets the
        // Crashlytics user ID to this user.
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable exception = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(exception);
        FirebaseCrashlytics.getInstance().setUserId(currentUserID);
    }

}
