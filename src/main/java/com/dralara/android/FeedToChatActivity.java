/*
 * Picks one file from the system picker, uploads it to Firebase Storage, and records it as a chat
 * message from the signed-in user to the receiver. onCreate reads the extras, starts the two user
 * lookups and launches the picker. The picker result decides the message type and starts the
 * upload, whose success fetches the download URL that drives the chained database writes. Shared
 * fields carry the cached user details and the timestamps between these asynchronous steps. The
 * user lookups are started before the picker opens and nothing waits for them to finish.
 */
package com.dralara.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dralara.android.Utils.FileUtil2;
import com.dralara.android.Utils.LocateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Sends a photo or a video into the chat with "messageReceiverID". The "function" extra picks what
 * the system picker offers: "photo" images, "video" videos, "gallery" both. The file is stored
 * like a voice message (under "Image Messages" or "Video Messages"/<sender>/<push id>) and its
 * download URL is written into Messages, MessagesMore and NotificationMessages as ChatActivity
 * writes a voice message, with type "image" or "video". The screen closes when done, when sending
 * fails, or when the pick is cancelled.
 */
public class FeedToChatActivity extends AppCompatActivity {

    /**
     * messageSenderID is the signed-in user's uid; messageReceiverID and function come from the
     * intent extras and are read later by the picker callback.
     */
    private String messageSenderID, messageReceiverID, function;
    /**
     * The "0" fields are filled asynchronously by CollatingUsersInfo; sender details go into the
     * receiver's chat-list entry and the notification, receiver details into the sender's
     * chat-list entry.
     */
    private String senderUserName0, senderProfileImage0, senderProfileName0,
            receiverUserName0, receiverProfileImage0, receiverProfileName0;
    /**
     * Set together by DTO just before the message is written, so the message, both chat-list
     * entries and the notification share one set of stamps.
     */
    private String saveCurrentTime, saveCurrentDateMMM, order;
    private Long milliseconds;
    private DatabaseReference RootRef, UsersRef, MessageRef;
    private StorageReference messageStorage;
    private TextView textLoadingBar1;
    /**
     * Prefix for resource names such as Lang + "_feed_to_chat_sending_txt"; replaced by "en" in
     * onCreate when no matching resource exists.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    /**
     * Registered as a field initializer, before the activity is started, as the API requires.
     */
    ActivityResultLauncher<Intent> pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Anything other than RESULT_OK with a content Uri, including a cancelled pick, closes
            // the screen without writing anything.
            if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                Uri contentUri = result.getData().getData();
                String type;
                // With "photo" or "video" the picker was already limited to that kind; any other
                // function value asks for the MIME type of the chosen Uri, so a "video/mp4" pick
                // becomes "video" and anything else becomes "image".
                if (function.equals("photo")) {
                    type = "image";
                } else if (function.equals("video")) {
                    type = "video";
                } else {
                    type = FileUtil2.getMimeType(FeedToChatActivity.this, contentUri).contains("video") ? "video" : "image";
                }
                // type also picks the Storage folder and the notification preview string.
                StoringMessageToFirebaseStorage(contentUri, type);
            } else {
                finish();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_to_chat);

        // fall back to English when the device language has no string resources
        if (getResources().getIdentifier(Lang, "string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getPackageName())))) {
            // Reached when no string resource is named exactly after the language code
            // (getIdentifier returns 0) or when that string is empty; every later lookup then uses
            // the "en_" names.
            Lang = "en";
        }

        TextView sendingTxt = findViewById(R.id.feed_to_chat_sending_txt);
        textLoadingBar1 = findViewById(R.id.feed_to_chat_progress_txt);
        // Every visible text is looked up by name at run time as Lang + "_" + key, so each
        // supported language needs the same set of resource names.
        sendingTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_feed_to_chat_sending_txt", "string", getPackageName())));

        // Requires a signed-in user, since getCurrentUser() is null when nobody is signed in.
        messageSenderID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Both extras must be present; toString() is applied to whatever object was put under each
        // name.
        messageReceiverID = getIntent().getExtras().get("messageReceiverID").toString();
        function = getIntent().getExtras().get("function").toString();

        RootRef = FirebaseDatabase.getInstance().getReference();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        MessageRef = FirebaseDatabase.getInstance().getReference().child("Messages");
        messageStorage = FirebaseStorage.getInstance().getReference();

        // The lookups are only started here; their results arrive later on the main thread,
        // independently of the picker and the upload.
        CollatingUsersInfo();

        // On a recreated activity the picker is not launched again; the launcher registered in the
        // field delivers the pending result to the same callback instead.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            if (function.equals("photo")) {
                pickIntent.setType("image/*");
            } else if (function.equals("video")) {
                pickIntent.setType("video/*");
            } else {
                pickIntent.setType("*/*");
                pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            pickLauncher.launch(pickIntent);
        }
    }

    /**
     * Caches both users' names and images for the chat-list entries and the notification, as
     * ChatActivity does.
     */
    private void CollatingUsersInfo() {
        // Each node is read once; the values come from "profileimage", "usrname" and "fullname",
        // the keys ExampleBottomSheetDialogForSharePostSearch also maps.
        UsersRef.child(messageSenderID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing user node leaves the three matching fields null.
                if (dataSnapshot.exists()) {
                    senderProfileImage0 = dataSnapshot.child("profileimage").getValue().toString();
                    senderUserName0 = dataSnapshot.child("usrname").getValue().toString();
                    senderProfileName0 = dataSnapshot.child("fullname").getValue().toString();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        // The receiver's node fills the other three fields in the same way.
        UsersRef.child(messageReceiverID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    receiverProfileImage0 = dataSnapshot.child("profileimage").getValue().toString();
                    receiverUserName0 = dataSnapshot.child("usrname").getValue().toString();
                    receiverProfileName0 = dataSnapshot.child("fullname").getValue().toString();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void StoringMessageToFirebaseStorage(Uri contentUri, final String type) {
        // push() only generates a time-ordered key on the device; nothing is written here. The
        // same key names the Storage file, both message copies and the UnseenMessageList entry,
        // which ties them together.
        final String message_push_id = MessageRef.child(messageSenderID).child(messageReceiverID).push().getKey();
        String folder = type.equals("video") ? "Video Messages" : "Image Messages";
        // A failed upload or URL fetch is told as a failed write is, and the screen closes.
        final OnFailureListener sendingFailed = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showSendingFailure();
            }
        };

        // For example, a video from sender uid "A" with push id "K" is stored at Video
        // Messages/A/K.
        messageStorage.child(folder).child(messageSenderID).child(message_push_id).putFile(contentUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The download URL is the message body, so the message is saved once it
                        // is known.
                        taskSnapshot.getStorage().getDownloadUrl()
                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        SavingMessageInformationToFirebaseDatabase(message_push_id, uri.toString(), type);
                                    }
                                }).addOnFailureListener(sendingFailed);
                    }
                }).addOnFailureListener(sendingFailed).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {
                // Multiplying before dividing keeps whole percents under integer division: 5,000
                // of 20,000 bytes gives 500000 / 20000 = 25.
                long percentage = (100 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                textLoadingBar1.setText(percentage + "%");
            }
        });
    }

    /**
     * Both copies of the message first, with status "Unsent"; then both chat-list entries; then
     * status "Sent" and the receiver's notification entry with a one-word preview.
     */
    private void SavingMessageInformationToFirebaseDatabase(final String message_push_id, String downloadUrl, final String type) {
        // Each message is stored twice, once under the sender's and once under the receiver's view
        // of the conversation, keyed by the same push id.
        String message_sender_ref1 = "Messages/" + messageSenderID + "/" + messageReceiverID;
        String message_receiver_ref1 = "Messages/" + messageReceiverID + "/" + messageSenderID;
        final String message_sender_ref2 = "MessagesMore/" + messageSenderID + "/" + messageReceiverID;
        final String message_receiver_ref3 = "MessagesMore/" + messageReceiverID + "/" + messageSenderID;

        // DTO must run before the maps are built, since they read order, saveCurrentTime,
        // saveCurrentDateMMM and milliseconds.
        DTO();

        Map messageBodyDetails = new HashMap();
        messageBodyDetails.put("message", downloadUrl);
        messageBodyDetails.put("time", saveCurrentTime);
        messageBodyDetails.put("date", saveCurrentDateMMM);
        messageBodyDetails.put("milliseconds", milliseconds);
        messageBodyDetails.put("type", type);
        messageBodyDetails.put("from", messageSenderID);
        messageBodyDetails.put("messageKey", message_push_id);
        messageBodyDetails.put("order", order);
        // "Unsent" marks a message whose copies exist but whose chat-list entries are not yet
        // written; it becomes "Sent" only after the second write succeeds.
        messageBodyDetails.put("messageStatus", "Unsent");

        Map messageBodyDetailsMap = new HashMap();
        // Slash-separated keys in updateChildren write several paths in one atomic update, so both
        // copies appear or neither does.
        messageBodyDetailsMap.put(message_sender_ref1 + "/" + message_push_id, messageBodyDetails);
        messageBodyDetailsMap.put(message_receiver_ref1 + "/" + message_push_id, messageBodyDetails);

        RootRef.updateChildren(messageBodyDetailsMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                // Only a successful first write leads on; a failed one shows the failure toast and
                // closes the screen.
                if (task.isSuccessful()) {

                    Map ContactChatListForSender = new HashMap();
                    // The sender's chat-list entry describes the receiver and the receiver's
                    // describes the sender, with the fields
                    // ExampleBottomSheetDialogForSharePostRecent reads.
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

                    // The map keys are full entry paths, so each MessagesMore entry is replaced as
                    // a whole rather than merged.
                    RootRef.updateChildren(ContactChatListMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()) {
                                MessageRef.child(messageSenderID).child(messageReceiverID).child(message_push_id)
                                        .child("messageStatus").setValue("Sent");
                                MessageRef.child(messageReceiverID).child(messageSenderID).child(message_push_id)
                                        .child("messageStatus").setValue("Sent");
                                // messageStatus2 holds "Sent" followed by the sender uid, for
                                // example "SentA" for sender "A", in both copies.
                                MessageRef.child(messageSenderID).child(messageReceiverID).child(message_push_id)
                                        .child("messageStatus2").setValue("Sent" + messageSenderID);
                                MessageRef.child(messageReceiverID).child(messageSenderID).child(message_push_id)
                                        .child("messageStatus2").setValue("Sent" + messageSenderID);

                                // The notification for this pair lives at
                                // NotificationMessages/<receiver>/<sender>.
                                final DatabaseReference NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");
                                HashMap<String, Object> NotifyMessageMap = new HashMap<>();
                                NotifyMessageMap.put("username", senderUserName0);
                                NotifyMessageMap.put("profileimage", senderProfileImage0);
                                NotifyMessageMap.put("from", messageSenderID);
                                NotifyMessageMap.put("date", saveCurrentDateMMM);
                                NotifyMessageMap.put("time", saveCurrentTime);
                                NotifyMessageMap.put("milliseconds", milliseconds);

                                // The preview goes in the same write, as in ChatActivity.
                                NotifyMessageMap.put("UnseenMessageList/" + message_push_id, getResources().getString(getResources().getIdentifier(Lang + "_feed_to_chat_" + type + "_preview", "string", getPackageName())));
                                // updateChildren merges at this node, so earlier UnseenMessageList
                                // entries stay and this push id is added beside them, while
                                // username, time and the other top-level fields are overwritten.
                                NotificationMessageRef.child(messageReceiverID).child(messageSenderID).updateChildren(NotifyMessageMap);

                                String messageSuccess = getResources().getString(getResources().getIdentifier(Lang + "_successMessageSending_toast", "string", getPackageName()));
                                Toast.makeText(FeedToChatActivity.this, messageSuccess, Toast.LENGTH_SHORT).show();
                                // finish() is called without waiting for the status and
                                // notification writes above.
                                finish();
                            }
                        }
                    });

                } else {
                    showSendingFailure();
                }
            }
        });
    }

    /**
     * Used for a failed upload, a failed URL fetch or a failed first database write; it toasts and
     * closes, returning the user to the calling screen.
     */
    private void showSendingFailure() {
        String messageFail = getResources().getString(getResources().getIdentifier(Lang + "_failMessageSending_toast", "string", getPackageName()));
        Toast.makeText(FeedToChatActivity.this, messageFail, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The same UTC stamps as ChatActivity's: order is yyyyMMddHHmmss, the time HH:mm:ss, the date
     * yyyy-MMM-dd, and milliseconds epoch time.
     */
    private void DTO() {
        // order has a fixed width with the largest unit first, so sorting it as text gives time
        // order.
        order = ChatActivity.getUTCDate();
        saveCurrentTime = ChatActivity.getUTCTimeOnly();
        saveCurrentDateMMM = ChatActivity.getUTCDateOnlyMMM();
        // Epoch milliseconds do not depend on the time zone; the UTC calendar only matches the
        // other stamps.
        Calendar calForDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calForDate.getTimeInMillis();
    }
}
