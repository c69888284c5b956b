/*
 * For the signed-in Firebase user, watches Realtime Database nodes for four kinds of event:
 * comments, incoming follow requests, accepted follows and unseen chat messages. It posts or
 * clears system notifications for them. onCreate schedules notifyUser, which attaches one
 * long-lived listener per kind. Each data change then attaches a listener on the matching per-user
 * setting, and its value (OFF, Sound or Silent) picks a sendOnChannel_ builder. The builders share
 * fixed notification ids and counter fields that decide between posting and cancelling.
 * onStartCommand and onTaskRemoved schedule repeating alarms that restart the service, and a
 * 15-second loop geocodes the device location into the user's stored country.
 */
package com.dralara.android;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.CircleTransform;
import com.dralara.android.Utils.LocateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Started service with no binding. Every callback it sets up (Firebase listeners, Handler
 * runnables, Picasso targets) is delivered on the main thread, so the counter fields below are
 * only read and written from that thread.
 */
public class SettingsNotificationsService extends Service {

    /**
     * All five managers come from NotificationManagerCompat.from(this) and post to the same system
     * notification service. The split only groups calls by kind. Ids in use are 10000 for
     * comments, 30000 for follow requests, 20000 for accepted follows, 0 to n-1 with one per
     * message sender, 1000 for the message group summary, and 100000 for the foreground
     * notification from sendOnChannel_end.
     */
    private NotificationManagerCompat notificationManagerForMessages;
    private NotificationManagerCompat notificationManagerForComments;
    private NotificationManagerCompat notificationManagerForService;
    private NotificationManagerCompat notificationManagerForFollowingRequested;
    private NotificationManagerCompat notificationManagerForFollowingAccepted;
    private FirebaseAuth mAuth;
    /**
     * Database roots. Users holds profile fields such as countryname, and the three Notification
     * nodes hold pending entries. UsersSettings/<uid>/notification holds the comment, following
     * and message setting values that gate every notification.
     */
    private DatabaseReference NotificationMessageRef, UsersRef, NotificationComntRef, NotificationFollowingRef,UsersSettingsRef;
    /**
     * Message counters. newMessagesNumbersAll0 sums unseen messages over the per-sender reads of
     * one pass. newMessagesNumbersAll receives that sum in sendOnChannel_M1 or M2.
     * newMessagesNumbersAll2 keeps the total of the previous pass, so only a rise in the total
     * posts message notifications again.
     */
    int newMessagesNumbers0=0,newMessagesNumbersAll0=0,newMessagesNumbersAll=0, newMessagesNumbersAll2=0;
    /**
     * newlyReceivedMessagesListNumbers is the sender count of the latest message snapshot and
     * bounds the per-sender id loops; the next snapshot's clearing loop reads it before it changes.
     */
    int newlyReceivedCommentsNumbers0=0,newlyReceivedFollowingRequestNumbers0=0,newlyReceivedFollowingAcceptedNumbers0=0,newlyReceivedMessagesListNumbers;
    /**
     * Language prefix for every string resource read here, as in Lang + "_comment_title". It comes
     * from LocateUtils when the service is constructed, and onCreate may replace it with "en".
     */
    private String Lang= LocateUtils.getDeviceLanguage();
    Geocoder geocoder;
    GPSTracker gps;
    List<Address> addresses;
    Bitmap bmp_Comment,bmp_Following;
    /**
     * Stays null until the first onStartCommand. Once set, it marks the location loop as running
     * and lets onDestroy drop the loop's pending runnables.
     */
    private Handler gpsHandler;
    /**
     * Kept so onDestroy can detach each listener from the exact Query object it was added to.
     */
    private Query commentsQuery, requestedQuery, acceptedQuery, messagesQuery;
    private ValueEventListener commentsListener, requestedListener, acceptedListener, messagesListener;
    private DatabaseReference notificationSettingsRef;
    /**
     * Each holds the setting listener attached by the latest data change of its kind. It is
     * replaced on the next change of that kind and removed in onDestroy.
     */
    private ValueEventListener commentSettingListener, requestedSettingListener, acceptedSettingListener, messageSettingListener;
    // Picasso keeps a Target only weakly, so the latest one of each notification id is kept here.
    private final Map<Integer, com.squareup.picasso.Target> avatarTargets = new HashMap<>();


    /**
     * Stores the target under the notification id it will post to, then returns it unchanged so
     * the call can wrap the argument of into(). A later load for the same id replaces the map
     * entry, so only the newest target per id is held strongly.
     */
    private com.squareup.picasso.Target held(int id, com.squareup.picasso.Target target) {
        avatarTargets.put(id, target);
        return target;
    }

    /**
     * Returning null means clients cannot bind; the service runs only through start requests.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Sets the language and defers all database setup. Nothing is watched until the posted
     * runnable finds a signed-in user.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Fall back to English when the device language has no string resource
        int langId=getResources().getIdentifier(Lang,"string",getPackageName());
        // getIdentifier returns 0 for a missing name. Example: with Lang "fr", a string resource
        // named exactly fr must exist and be non-empty. Otherwise every later lookup uses names
        // starting with en_, such as en_comment_title.
        if(langId==0 || TextUtils.isEmpty(getResources().getString(langId))){
            Lang="en";
        }

        // The no-argument Handler binds to the main looper here, so notifyUser runs about 10 ms
        // after onCreate returns rather than inside it. Any exception thrown during this setup is
        // printed, and the service keeps running without listeners.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mAuth = FirebaseAuth.getInstance();
                    FirebaseUser currentUser = mAuth.getCurrentUser();
                    // With no signed-in user nothing is attached, and every listener field stays
                    // null, which onDestroy checks for. A later sign-in does not attach them in
                    // this instance.
                    if (currentUser != null) {
                        String currentUserId = currentUser.getUid();
                        notifyUser(currentUserId);
                    }
                }catch (Exception e) {e.printStackTrace();}
            }
        },10);
    }

    /**
     * Attaches the four top-level listeners for currentUserId and keeps each Query and listener in
     * fields. Each top-level listener reacts to every change of its node. Its inner setting
     * listener re-reads the captured outer snapshot whenever the setting changes. So switching a
     * setting back on reposts from the latest data without a new data change.
     */
    private void notifyUser(String currentUserId) {
        UsersRef        = FirebaseDatabase.getInstance().getReference().child("Users");
        NotificationComntRef   = FirebaseDatabase.getInstance().getReference().child("NotificationComment");
        NotificationMessageRef = FirebaseDatabase.getInstance().getReference().child("NotificationMessages");
        NotificationFollowingRef = FirebaseDatabase.getInstance().getReference().child("NotificationFollowing");
        UsersSettingsRef  = FirebaseDatabase.getInstance().getReference().child("UsersSettings");
        // Setting values are read from the children comment, following and message of this node.
        // Follow requests and accepted follows both read following.
        notificationSettingsRef = UsersSettingsRef.child(currentUserId).child("notification");

       ///******************  On NOTIF COMMENT  *******************

        notificationManagerForComments = NotificationManagerCompat.from(this);
        // Children arrive in ascending order of their order child. newlyReceivedCommentsNumbers0
        // holds the child count seen on the previous change.
        commentsQuery = NotificationComntRef.child(currentUserId).orderByChild("order");
        // A value listener fires first with the current data and then on every change. A missing
        // or emptied node gives a snapshot whose exists() is false.
        commentsListener = commentsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // Only the setting listener of the latest snapshot stays attached.
            if (commentSettingListener != null) { notificationSettingsRef.child("comment").removeEventListener(commentSettingListener); }
            // When the node has no entries, the else branch only cancels id 10000 and leaves
            // newlyReceivedCommentsNumbers0 unchanged. No setting listener is attached in that
            // case.
            if (dataSnapshot.exists()) {
                    // Count of pending comment entries. It is also the bold number in the count
                    // text.
                    int newlyReceivedCommentsNumbers=(int)dataSnapshot.getChildrenCount();
                    // True only when the count dropped, because <= together with != means strictly
                    // smaller. Example: previous 3, now 2 stores 2 and cancels id 10000 without
                    // attaching a setting listener, so a shrinking list never alerts. Previous 2,
                    // now 4 takes the else branch and may post.
                    if((newlyReceivedCommentsNumbers<=newlyReceivedCommentsNumbers0) && newlyReceivedCommentsNumbers!=newlyReceivedCommentsNumbers0){
                        newlyReceivedCommentsNumbers0=newlyReceivedCommentsNumbers;
                        // A count of one is stored as zero, so whatever count the next change
                        // brings takes the else branch.
                        if(newlyReceivedCommentsNumbers0==1){newlyReceivedCommentsNumbers0=0;}
                        notificationManagerForComments.cancel(10000);
                    }else {
                        newlyReceivedCommentsNumbers0 = newlyReceivedCommentsNumbers;
                        // Fires at once with the stored setting and again whenever that setting
                        // changes. Each time it reuses this outer dataSnapshot and its count.
                        commentSettingListener = notificationSettingsRef.child("comment").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                                if (dataSnapshot2.exists()) {
                                    // Expected values are OFF, Sound and Silent. Any other value
                                    // reaches none of the three branches below and leaves
                                    // notification 10000 as it is.
                                    String NotifComment=dataSnapshot2.getValue().toString();
                                    if(!NotifComment.equals("OFF")){

                                        String mess1b = getResources().getString(getResources().getIdentifier(Lang+"_comment_message1_before","string", getPackageName()));
                                        String mess1c = getResources().getString(getResources().getIdentifier(Lang+"_comment_message1_after","string", getPackageName()));
                                        String com_message = mess1b+ "<b>"+newlyReceivedCommentsNumbers+"</b> "+mess1c ;
                                        // Each entry supplies a user name under usrname and an
                                        // image string under profileimage. The two lists are
                                        // filled in step and stay index-aligned.
                                        Iterator iterator = dataSnapshot.getChildren().iterator();
                                        List<String> Messages = new ArrayList<>();
                                        List<String> ProfileImages = new ArrayList<>();
                                        while (iterator.hasNext()) {
                                            DataSnapshot dataSnapshotTemp = (DataSnapshot) iterator.next();
                                            Messages.add(dataSnapshotTemp.child("usrname").getValue().toString());
                                            ProfileImages.add(dataSnapshotTemp.child("profileimage").getValue().toString());
                                        }
                                        ArrayList<String> sourceMes = new ArrayList<>();
                                        ArrayList<String> targetMes = new ArrayList<>();
                                        // Both lists are reversed together, so index 0 is the last
                                        // entry in order and each name still matches its image.
                                        // sendOnChannel_C1 shows only that first entry.
                                        Collections.reverse(Messages);
                                        Collections.reverse(ProfileImages);
                                        sourceMes.addAll(Messages);
                                        targetMes.addAll(ProfileImages);

                                        // Sound with one entry gives the single-entry form with an
                                        // avatar. Sound with more entries gives the list form.
                                        // Silent gives the list form on the quiet channel at any
                                        // count.
                                        if(NotifComment.equals("Sound") && newlyReceivedCommentsNumbers==1){
                                            sendOnChannel_C1(com_message,sourceMes,targetMes);

                                        }else if(NotifComment.equals("Sound") && newlyReceivedCommentsNumbers>1){
                                            sendOnChannel_C2(com_message,sourceMes,targetMes);

                                        }else if(NotifComment.equals("Silent")){
                                            sendOnChannel_C3(com_message,sourceMes,targetMes);
                                        }

                                    }else {
                                        // Resetting the stored count means the next change is
                                        // never treated as a drop, so turning the setting back on
                                        // can post again.
                                        newlyReceivedCommentsNumbers0=0;
                                        notificationManagerForComments.cancel(10000);
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) { }});}

                 }else{  notificationManagerForComments.cancel(10000);  }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }});

        ///******************  On NOTIF FOLLOWERS REQUESTED *******************

        notificationManagerForFollowingRequested = NotificationManagerCompat.from(this);
        // Follow requests live in one shared Requested list and are filtered to entries whose
        // receiverUID is this user. There is no drop check here, so every change that leaves
        // entries can post again.
        requestedQuery = NotificationFollowingRef.child("Requested").orderByChild("receiverUID").equalTo(currentUserId);
        requestedListener = requestedQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Requested and accepted keep separate listener fields on the same following node.
                // Removing this one leaves the accepted listener attached.
                if (requestedSettingListener != null) { notificationSettingsRef.child("following").removeEventListener(requestedSettingListener); }
                if (dataSnapshot.exists()) {
                    int newlyReceivedFollowRequestNumbers=(int)dataSnapshot.getChildrenCount();
                    requestedSettingListener = notificationSettingsRef.child("following").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                            if (dataSnapshot2.exists()) {
                                String NotifFollowing=dataSnapshot2.getValue().toString();
                                if(!NotifFollowing.equals("OFF")){

                                    String mess1b = getResources().getString(getResources().getIdentifier(Lang+"_followers_message1_before","string", getPackageName()));
                                    String mess1c = getResources().getString(getResources().getIdentifier(Lang+"_followers_message1_after","string", getPackageName()));
                                    // Example: with 2 requests the text is the
                                    // _followers_message1_before string, a bold 2, a space, then
                                    // the _followers_message1_after string. The single-entry
                                    // builder sendOnChannel_F1 does not receive this text.
                                    String com_message = mess1b+"<b>"+newlyReceivedFollowRequestNumbers+ "</b> "+mess1c;

                                    Iterator iterator = dataSnapshot.getChildren().iterator();
                                    List<String> Messages = new ArrayList<>();
                                    List<String> Tomes = new ArrayList<>();
                                    List<String> Zomes = new ArrayList<>();
                                    while (iterator.hasNext()) {
                                        DataSnapshot dataSnapshotTemp = (DataSnapshot) iterator.next();
                                        // Sender name, image and request time are collected per
                                        // entry. All three lists are reversed together below so
                                        // they stay aligned, and index 0 feeds the single-entry
                                        // form.
                                        Messages.add(dataSnapshotTemp.child("senderUsername").getValue().toString());
                                        Tomes.add(dataSnapshotTemp.child("senderProfileImage").getValue().toString());
                                        Zomes.add(dataSnapshotTemp.child("requestTime").getValue().toString());
                                    }
                                    ArrayList<String> sourceMes = new ArrayList<>();
                                    ArrayList<String> targetMes = new ArrayList<>();
                                    ArrayList<String> rezomes = new ArrayList<>();
                                    Collections.reverse(Messages);
                                    sourceMes.addAll(Messages);
                                    Collections.reverse(Tomes);
                                    targetMes.addAll(Tomes);
                                    Collections.reverse(Zomes);
                                    rezomes.addAll(Zomes);

                                    // Same choice as for comments: Sound with one request, Sound
                                    // with several, or Silent at any count. All three write
                                    // notification id 30000.
                                    if(NotifFollowing.equals("Sound") && newlyReceivedFollowRequestNumbers==1){
                                        sendOnChannel_F1(sourceMes,targetMes,rezomes );

                                    }else if(NotifFollowing.equals("Sound") && newlyReceivedFollowRequestNumbers>1){
                                        sendOnChannel_F2(com_message,sourceMes,targetMes,rezomes);

                                    }else if(NotifFollowing.equals("Silent")){
                                        sendOnChannel_F3(com_message,sourceMes,targetMes,rezomes);
                                    }


                                }else {
                                    // OFF removes the visible request notification. The setting
                                    // listener stays attached, so switching back reposts from this
                                    // snapshot.
                                    notificationManagerForFollowingRequested.cancel(30000);
                                }
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) { }});

                }else {
                    // No matching requests remain, so id 30000 is cleared. No setting listener is
                    // attached until entries appear again.
                    notificationManagerForFollowingRequested.cancel(30000);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }});


        ///******************  On NOTIF FOLLOWERS ACCEPTED  *******************

        notificationManagerForFollowingAccepted = NotificationManagerCompat.from(this);
        // Accepted entries are matched on senderUID equal to this user, the mirror of the
        // Requested filter. The displayed name, image and time come from the receiver and
        // acceptTime fields.
        acceptedQuery = NotificationFollowingRef.child("Accepted").orderByChild("senderUID").equalTo(currentUserId);
        acceptedListener = acceptedQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (acceptedSettingListener != null) { notificationSettingsRef.child("following").removeEventListener(acceptedSettingListener); }
                if (dataSnapshot.exists()) {
                    int newlyReceivedFollowAcceptedNumbers=(int)dataSnapshot.getChildrenCount();
                    // Attached to the same following node as the request listener, so one setting
                    // value governs both kinds.
                    acceptedSettingListener = notificationSettingsRef.child("following").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                            if (dataSnapshot2.exists()) {
                                String NotifFollowing=dataSnapshot2.getValue().toString();
                                if(!NotifFollowing.equals("OFF")){

                                    String mess1b = getResources().getString(getResources().getIdentifier(Lang+"_followers2_message1_before","string", getPackageName()));
                                    String mess1c = getResources().getString(getResources().getIdentifier(Lang+"_followers2_message1_after","string", getPackageName()));
                                    String com_message = mess1b+"<b>"+newlyReceivedFollowAcceptedNumbers+ "</b> "+mess1c;

                                    Iterator iterator = dataSnapshot.getChildren().iterator();
                                    List<String> Messages = new ArrayList<>();
                                    List<String> Tomes = new ArrayList<>();
                                    List<String> Zomes = new ArrayList<>();
                                    while (iterator.hasNext()) {
                                        DataSnapshot dataSnapshotTemp = (DataSnapshot) iterator.next();
                                        Messages.add(dataSnapshotTemp.child("receiverUsername").getValue().toString());
                                        Tomes.add(dataSnapshotTemp.child("receiverProfileImage").getValue().toString());
                                        Zomes.add(dataSnapshotTemp.child("acceptTime").getValue().toString());
                                    }
                                    ArrayList<String> sourceMes = new ArrayList<>();
                                    ArrayList<String> targetMes = new ArrayList<>();
                                    ArrayList<String> rezomes = new ArrayList<>();
                                    Collections.reverse(Messages);
                                    sourceMes.addAll(Messages);
                                    Collections.reverse(Tomes);
                                    targetMes.addAll(Tomes);
                                    Collections.reverse(Zomes);
                                    rezomes.addAll(Zomes);

                                    // Dispatch mirrors the request branch but uses notification id
                                    // 20000 and the _followers2_ strings.
                                    if(NotifFollowing.equals("Sound") && newlyReceivedFollowAcceptedNumbers==1){
                                        sendOnChannel_FA1(sourceMes,targetMes,rezomes );

                                    }else if(NotifFollowing.equals("Sound") && newlyReceivedFollowAcceptedNumbers>1){
                                        sendOnChannel_FA2(com_message,sourceMes,targetMes,rezomes);

                                    }else if(NotifFollowing.equals("Silent")){
                                        sendOnChannel_FA3(com_message,sourceMes,targetMes,rezomes);
                                    }


                                }else {
                                    // OFF clears only the accepted notification here. The request
                                    // listener clears 30000 through its own setting listener.
                                    notificationManagerForFollowingAccepted.cancel(20000);
                                }
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) { }});
                    }else {
                        // No accepted entries remain for this user, so id 20000 is cleared.
                        notificationManagerForFollowingAccepted.cancel(20000);
                    }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }});


        ///******************  On NOTIF MESSAGE  *******************

        notificationManagerForMessages = NotificationManagerCompat.from(this);
        // Each child of the user's node is one sender. It holds from, profileimage and username
        // fields and an UnseenMessageList subtree with that sender's unseen messages.
        messagesQuery = NotificationMessageRef.child(currentUserId).orderByChild("UnseenMessageList");
        messagesListener = messagesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The sender count of the previous change, whose notifications the loop below clears.
                int postedMessagesListNumbers = newlyReceivedMessagesListNumbers;
                if (messageSettingListener != null) { notificationSettingsRef.child("message").removeEventListener(messageSettingListener); }
                if (dataSnapshot.exists()) {
                    // Stored before the setting listener runs. The per-sender reads compare their
                    // progress against this count, and sendOnChannel_M1 and M2 loop up to it.
                    newlyReceivedMessagesListNumbers= (int)dataSnapshot.getChildrenCount();
                    messageSettingListener = notificationSettingsRef.child("message").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                            if (dataSnapshot2.exists()) {
                                String NotifMess=dataSnapshot2.getValue().toString();
                                if(!NotifMess.equals("OFF")){
                                    // For each sender, collects the id, image and name in snapshot
                                    // order and starts one single read of that sender's unseen
                                    // messages.
                                    Iterator iterator = dataSnapshot.getChildren().iterator();
                                    List<String> newMessagesNumbers = new ArrayList<>();
                                    List<String> senderNames = new ArrayList<>();
                                    List<String> senderImages = new ArrayList<>();
                                    List<List<String>> generalMessageList = new ArrayList<>();
                                    while (iterator.hasNext()) {
                                        DataSnapshot dataSnapshot1 = (DataSnapshot) iterator.next();
                                        String key=dataSnapshot1.getKey();
                                        newMessagesNumbers.add(dataSnapshot1.child("from").getValue().toString());
                                        senderImages.add(dataSnapshot1.child("profileimage").getValue().toString());
                                        senderNames.add(dataSnapshot1.child("username").getValue().toString());
                                        // These reads complete asynchronously, after this loop has
                                        // finished. Ordering by key returns the messages in key
                                        // order before they are reversed.
                                        NotificationMessageRef.child(currentUserId).child(key).child("UnseenMessageList")
                                                .orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                List<String> Messages = new ArrayList<>();
                                                Iterator iterator = dataSnapshot.getChildren().iterator();
                                                while (iterator.hasNext()) {
                                                    DataSnapshot dataSnapshotTemp = (DataSnapshot) iterator.next();
                                                    Messages.add(dataSnapshotTemp.getValue().toString());}
                                                List<String> sourceMes = new ArrayList<>();
                                                // Reversed so the last message in key order comes
                                                // first in that sender's list.
                                                Collections.reverse(Messages);
                                                sourceMes.addAll(Messages);
                                                // generalMessageList is local to this run of the
                                                // setting callback, so each run gathers its own
                                                // lists. Entries are appended as the reads complete.
                                                generalMessageList.add(sourceMes);
                                                // The field total grows across reads until
                                                // sendOnChannel_M1 or M2 takes it and resets it to
                                                // 0. Example: senders with 2 and 3 unseen messages
                                                // add up to 5.
                                                newMessagesNumbersAll0 = newMessagesNumbersAll0 + sourceMes.size();
                                                // The builder is called from the read that makes the
                                                // list size equal the current sender count. With a
                                                // steady count, that is the last read to finish. OFF
                                                // never reaches this point, and any value other than
                                                // Sound or Silent calls neither builder.
                                                if (generalMessageList.size() == newlyReceivedMessagesListNumbers) {
                                                    if(NotifMess.equals("Sound")){
                                                        sendOnChannel_M1(generalMessageList, newMessagesNumbers, senderNames, senderImages);
                                                    }
                                                    if(NotifMess.equals("Silent")){
                                                        sendOnChannel_M2(generalMessageList, newMessagesNumbers, senderNames, senderImages);
                                                    }
                                                }
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) { }});
                                    }
                                }else {
                                    // OFF clears every per-sender id below the current sender
                                    // count, then the group summary 1000.
                                    for (int i = 0; i <newlyReceivedMessagesListNumbers ;i++) {
                                        notificationManagerForMessages.cancel(i);}
                                    notificationManagerForMessages.cancel(1000);
                                }
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) { }});
                    }
                // This runs after every change, even when unseen conversations exist. Visible
                // message notifications are cleared first, and the per-sender reads started above
                // post them again later. The count taken before this change clears exactly the ids
                // 0..n-1 posted last time, plus the summary 1000.
                for (int i = 0; i <postedMessagesListNumbers ;i++) {
                    notificationManagerForMessages.cancel(i);}
                notificationManagerForMessages.cancel(1000);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }});
    }


    /**
     * Each start request re-arms the restart alarm, and on the first call it also starts the
     * location loop. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Targets this same service class, so each alarm firing sends a start request that lands
        // back in this method.
        Intent restartService = new Intent(getApplicationContext(),this.getClass());
        PendingIntent restartServicePI;
        // FLAG_IMMUTABLE exists from API 23, so older devices build the same PendingIntent without
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             restartServicePI =PendingIntent.getService(getApplicationContext(), 0, restartService,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);}
         else {
             restartServicePI =PendingIntent.getService(getApplicationContext(), 0, restartService,PendingIntent.FLAG_UPDATE_CURRENT); }
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling with an equal PendingIntent before setting it keeps a single repeating alarm
        // for request code 0, however often this runs.
        alarmService.cancel(restartServicePI);
        // A trigger time of 0 is already in the past, so the first alarm is due at once.
        alarmService.setRepeating(AlarmManager.RTC_WAKEUP, 0, 10, restartServicePI);

        // Without this check, every start request would add one more self-reposting runnable to
        // the main looper.
        if (gpsHandler == null) {
            Handler handler = new Handler();
            gpsHandler = handler;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GPSPreparation();
                    // The runnable posts itself again, so the location check repeats every 15 s after
                    // a first 15 s wait. Only the first onStartCommand call of this instance starts the loop.
                    handler.postDelayed(this,15000);
                }
            },15000);
        }

        return START_STICKY;
    }
    /**
     * Stops the location loop and detaches every listener this instance attached. Each null check
     * skips what was never set, for example when no user was signed in at creation.
     */
    @Override
    public void onDestroy() {
        if (gpsHandler != null) { gpsHandler.removeCallbacksAndMessages(null); }
        if (commentsListener != null) { commentsQuery.removeEventListener(commentsListener); }
        if (requestedListener != null) { requestedQuery.removeEventListener(requestedListener); }
        if (acceptedListener != null) { acceptedQuery.removeEventListener(acceptedListener); }
        if (messagesListener != null) { messagesQuery.removeEventListener(messagesListener); }
        if (commentSettingListener != null) { notificationSettingsRef.child("comment").removeEventListener(commentSettingListener); }
        if (requestedSettingListener != null) { notificationSettingsRef.child("following").removeEventListener(requestedSettingListener); }
        if (acceptedSettingListener != null) { notificationSettingsRef.child("following").removeEventListener(acceptedSettingListener); }
        if (messageSettingListener != null) { notificationSettingsRef.child("message").removeEventListener(messageSettingListener); }
        super.onDestroy();
    }
    /**
     * Called when the user removes the app's task. It re-arms a restart alarm and then moves the
     * service to the foreground.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(getApplicationContext(),this.getClass());
        // setPackage makes the intent explicit to this app. Request code 1 keeps this service
        // PendingIntent apart from the one made in onStartCommand.
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             restartServicePI =PendingIntent.getService(getApplicationContext(), 1, restartService,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); }
         else {
             restartServicePI =PendingIntent.getService(getApplicationContext(), 1, restartService,PendingIntent.FLAG_UPDATE_CURRENT); }
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.cancel(restartServicePI);
        alarmService.setRepeating(AlarmManager.RTC_WAKEUP, 0, 10, restartServicePI);

        // Runs after the alarm is set, promoting the service to the foreground with notification
        // 100000.
        sendOnChannel_end();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Builds a low-priority, silent notification on channel2 whose tap opens StarterActivity. Its
     * only text is the inbox summary line from the _sendOnChannel_end_title string.
     */
    private void sendOnChannel_end() {
        PendingIntent contentIntent;
        Intent intent=new Intent(this, StarterActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(this, 100000, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else { contentIntent = PendingIntent.getActivity(this, 100000, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

        NotificationCompat.Builder builder=new NotificationCompat.Builder(this, "channel2")
                .setSmallIcon(R.drawable.timbreee)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(Color.GREEN)
                .setContentIntent(contentIntent)
                .setSilent(true)
                .setAutoCancel(true);
        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_sendOnChannel_end_title","string",getPackageName())));
        builder.setStyle(inboxStyle);
        // startForeground posts notification 100000 and marks the service as foreground. The
        // notification stays while the service remains in the foreground.
        startForeground(100000, builder.build());
    }

    /**
     * Builds the single-comment notification for Sound with one entry. It has one inbox line
     * naming the first user of the reversed list and uses that user's image as the large icon.
     * Posting waits for the image load.
     */
    private void sendOnChannel_C1(String message, ArrayList<String> sourceMes, ArrayList<String> targetMes) {
        PendingIntent contentIntent;
        Intent intent=new Intent(this, MyTimbreActivity.class);
        // The extra setCurrentItem is 1 for comments. The follow-request builders pass 3, the
        // accepted-follow builders 2 and the message summary 4.
        intent.putExtra("setCurrentItem",1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 100 is shared by sendOnChannel_C1, C2 and C3. With FLAG_UPDATE_CURRENT
            // the same PendingIntent is reused and its extras are refreshed.
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else { contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

        String mess2b = getResources().getString(getResources().getIdentifier(Lang+"_comment_message2_before","string", getPackageName()));
        String mess2c = getResources().getString(getResources().getIdentifier(Lang+"_comment_message2_after","string", getPackageName()));
        // The _after string leads and the _before string trails. Example: for user name u1 the
        // line is the _comment_message2_after text, then @ and a bold u1, a space, and the
        // _comment_message2_before text.
        String message2=mess2c+"@<b>"+sourceMes.get(0)+"</b> "+mess2b;

        // Uses channel1 at high priority. setOnlyAlertOnce keeps a rebuilt notification 10000 from
        // alerting again while it is still showing.
        NotificationCompat.Builder notification=new NotificationCompat.Builder(this, "channel1")
                .setSmallIcon(R.drawable.timbreee)
                .setLargeIcon(bmp_Comment)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(Color.GREEN)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_comment_title","string",getPackageName())));
        inboxStyle.addLine(Html.fromHtml(message2));

        // Picasso's into() must be called on the main thread, so the load is posted to the main
        // looper. The notification is posted only from the load callback, after the style and
        // large icon are set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An image string containing drawable is not loaded itself; the bundled
                // ic_baseline_profile resource is shown instead. Any other string is loaded as an
                // image location and passed through CircleTransform.
                if (targetMes.get(0).contains("drawable")) {
                    Picasso.get().load(R.drawable.ic_baseline_profile).placeholder(R.drawable.ic_baseline_profile)
                            .into(held(10000, new com.squareup.picasso.Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    notification.setLargeIcon(bitmap);
                                    notification.setStyle(inboxStyle);
                                    notificationManagerForComments.notify(10000, notification.build());}
                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) { } })); }

                else {
                    Picasso.get().load(targetMes.get(0)).transform(new CircleTransform())
                            .into(held(10000, new com.squareup.picasso.Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    notification.setLargeIcon(bitmap);
                                    notification.setStyle(inboxStyle);
                                    notificationManagerForComments.notify(10000, notification.build());}

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) { } })); } }});}

    private void sendOnChannel_C2(String message, ArrayList<String> sourceMes, ArrayList<String> targetMes) {
        PendingIntent contentIntent;
        Intent intent=new Intent(this, MyTimbreActivity.class);
        intent.putExtra("setCurrentItem",1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else { contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

        CharSequence message2 = Html.fromHtml(message);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this, "channel1")
                .setSmallIcon(R.drawable.timbreee)
                .setContentText(message2)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(Color.GREEN)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_comment_title","string",getPackageName())));
        inboxStyle.setBigContentTitle(getResources().getString(getResources().getIdentifier(Lang+"_sub_comment_title","string",getPackageName())));
        // One line per entry, in the reversed order built in notifyUser. Each name is wrapped in
        // bold tags and parsed as HTML before @ is prefixed.
        for(int i=0;i<sourceMes.size();i++){
            CharSequence encoded = Html.fromHtml("<b>"+sourceMes.get(i)+"</b>");
            inboxStyle.addLine(TextUtils.concat("@", encoded));
        }
        builder.setStyle(inboxStyle);
        notificationManagerForComments.notify(10000, builder.build());
    }

    /**
     * Same content as sendOnChannel_C2, but on channel2 at low priority with setSilent. It is used
     * for Silent at any count, so a single comment is also shown in list form.
     */
    private void sendOnChannel_C3(String message, ArrayList<String> sourceMes, ArrayList<String> targetMes) {
        PendingIntent contentIntent;
        Intent intent=new Intent(this, MyTimbreActivity.class);
        intent.putExtra("setCurrentItem",1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else { contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

        CharSequence message2 = Html.fromHtml(message);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this, "channel2")
                .setSmallIcon(R.drawable.timbreee)
                .setContentText(message2)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(Color.GREEN)
                .setContentIntent(contentIntent)
                .setSilent(true)
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_comment_title","string",getPackageName())));
        inboxStyle.setBigContentTitle(getResources().getString(getResources().getIdentifier(Lang+"_sub_comment_title","string",getPackageName())));
        for(int i=0;i<sourceMes.size();i++){
            CharSequence encoded = Html.fromHtml("<b>"+sourceMes.get(i)+"</b>");
            inboxStyle.addLine(TextUtils.concat("@", encoded));
        }
        builder.setStyle(inboxStyle);
        notificationManagerForComments.notify(10000, builder.build());
    }

    /**
     * Single follow-request form. It mirrors sendOnChannel_C1 with request code 300, notification
     * id 30000 and the _followers_ strings, and it posts only after the first requester's image
     * loads.
     */
    private void sendOnChannel_F1(ArrayList<String> sourceMes, ArrayList<String> targetMes, ArrayList<String> zomes) {
        PendingIntent contentIntent;
        Intent intent=new Intent(this, MyTimbreActivity.class);
        intent.putExtra("setCurrentItem",3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 300, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else { contentIntent = PendingIntent.getActivity(getApplicationContext(), 300, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

        String mess2b = getResources().getString(getResources().getIdentifier(Lang+"_followers_message2_before","string", getPackageName()));
        String mess2c = getResources().getString(getResources().getIdentifier(Lang+"_followers_message2_after","string", getPackageName()));
        // Same order as the comment line: the _after string, then @ and the bold name, then the
        // _before string.
        String message2=mess2c+"@<b>"+sourceMes.get(0)+"</b> "+mess2b;

        NotificationCompat.Builder notification=new NotificationCompat.Builder(this, "channel1")
                .setSmallIcon(R.drawable.timbreee)
                .setLargeIcon(bmp_Following)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(Color.GREEN)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_followers_titlee","string",getPackageName())));
        inboxStyle.addLine(Html.fromHtml(message2));

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both branches post only from onBitmapLoaded. A failed load leaves id 30000 as it
                // was.
                if (targetMes.get(0).contains("drawable")) {
                    Picasso.get().load(R.drawable.ic_baseline_profile).placeholder(R.drawable.ic_baseline_profile)
                            .into(held(30000, new com.squareup.picasso.Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    notification.setLargeIcon(bitmap);
                                    notification.setStyle(inboxStyle);
                                    notificationManagerForFollowingRequested.notify(30000, notification.build());}

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) { } })); }

                else {
                    Picasso.get().load(targetMes.get(0)).transform(new CircleTransform())
                            .into(held(30000, new com.squareup.picasso.Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    notification.setLargeIcon(bitmap);
                                    notification.setStyle(inboxStyle);
                                    notificationManagerForFollowingRequested.notify(30000, notification.build());}

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) { } })); } }});  }

    /**
     * List form for Sound with several requests. Unlike sendOnChannel_C2, it sets no big content
     * title, and it replaces id 30000 at once.
     */
    private void sendOnChannel_F2(String message, ArrayList<String> sourceMes, ArrayList<String> targetMes, ArrayList<String> zomes) {
        PendingIntent contentIntent;
        Intent intent=new Intent(this, MyTimbreActivity.class);
        intent.putExtra("setCurrentItem",3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 300, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else { contentIntent = PendingIntent.getActivity(getApplicationContext(), 300, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

        CharSequence message2 = Html.fromHtml(message);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this, "channel1")
                .setSmallIcon(R.drawable.timbreee)
                .setContentText(message2)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(Color.GREEN)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_followers_titlee","string",getPackageName())));
        for(int i=0;i<sourceMes.size();i++){
            CharSequence encoded = Html.fromHtml("<b>"+sourceMes.get(i)+"</b>");
            inboxStyle.addLine(TextUtils.concat("@", encoded));}

        builder.setStyle(inboxStyle);
        notificationManagerForFollowingRequested.notify(30000, builder.build());
    }

    /**
     * Silent variant of sendOnChannel_F2 on channel2 at low priority, used at any request count.
     */
    private void sendOnChannel_F3(String message, ArrayList<String> sourceMes, ArrayList<String> targetMes, ArrayList<String> zomes) {
        PendingIntent contentIntent;
        Intent intent=new Intent(this, MyTimbreActivity.class);
        intent.putExtra("setCurrentItem",3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 300, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else { contentIntent = PendingIntent.getActivity(getApplicationContext(), 300, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

        CharSequence message2 = Html.fromHtml(message);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this, "channel2")
                .setSmallIcon(R.drawable.timbreee)
                .setContentText(message2)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(Color.GREEN)
                .setContentIntent(contentIntent)
                .setSilent(true)
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_followers_titlee","string",getPackageName())));
        for(int i=0;i<sourceMes.size();i++){
            CharSequence encoded = Html.fromHtml("<b>"+sourceMes.get(i)+"</b>");
            inboxStyle.addLine(TextUtils.concat("@", encoded));}

        builder.setStyle(inboxStyle);
        notificationManagerForFollowingRequested.notify(30000, builder.build());
    }

    /**
     * Single accepted-follow form, like sendOnChannel_F1 but with setCurrentItem 2, request code
     * 200, id 20000 and the _followers2_ strings.
     */
    private void sendOnChannel_FA1(ArrayList<String> sourceMes, ArrayList<String> targetMes, ArrayList<String> zomes) {
        PendingIntent contentIntent;
        Intent intent=new Intent(this, MyTimbreActivity.class);
        intent.putExtra("setCurrentItem",2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 200, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else { contentIntent = PendingIntent.getActivity(getApplicationContext(), 200, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

        String mess2b = getResources().getString(getResources().getIdentifier(Lang+"_followers2_message2_before","string", getPackageName()));
        String mess2c = getResources().getString(getResources().getIdentifier(Lang+"_followers2_message2_after","string", getPackageName()));
        String message2=mess2c+"@<b>"+sourceMes.get(0)+"</b> "+mess2b;

        NotificationCompat.Builder notification=new NotificationCompat.Builder(this, "channel1")
                .setSmallIcon(R.drawable.timbreee)
                .setLargeIcon(bmp_Following)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(Color.GREEN)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_followers2_title","string",getPackageName())));
        inboxStyle.addLine(Html.fromHtml(message2));

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (targetMes.get(0).contains("drawable")) {
                    Picasso.get().load(R.drawable.ic_baseline_profile).placeholder(R.drawable.ic_baseline_profile)
                            .into(held(20000, new com.squareup.picasso.Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    notification.setLargeIcon(bitmap);
                                    notification.setStyle(inboxStyle);
                                    notificationManagerForFollowingAccepted.notify(20000, notification.build());
                                }
                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) { } })); }

                else {
                    Picasso.get().load(targetMes.get(0)).transform(new CircleTransform())
                            .into(held(20000, new com.squareup.picasso.Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    notification.setLargeIcon(bitmap);
                                    notification.setStyle(inboxStyle);
                                    notificationManagerForFollowingAccepted.notify(20000, notification.build());}

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) { } })); } }});  }


    /**
     * List form for Sound with several accepted follows. It replaces id 20000 immediately, without
     * an image load.
     */
    private void sendOnChannel_FA2(String message, ArrayList<String> sourceMes, ArrayList<String> targetMes, ArrayList<String> zomes) {
        PendingIntent contentIntent;
        Intent intent=new Intent(this, MyTimbreActivity.class);
        intent.putExtra("setCurrentItem",2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 200, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else { contentIntent = PendingIntent.getActivity(getApplicationContext(), 200, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

        CharSequence message2 = Html.fromHtml(message);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this, "channel1")
                .setSmallIcon(R.drawable.timbreee)
                .setContentText(message2)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(Color.GREEN)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_followers2_title","string",getPackageName())));
        for(int i=0;i<sourceMes.size();i++){
            CharSequence encoded = Html.fromHtml("<b>"+sourceMes.get(i)+"</b>");
            inboxStyle.addLine(TextUtils.concat("@", encoded));}

        builder.setStyle(inboxStyle);
        notificationManagerForFollowingAccepted.notify(20000, builder.build());
    }

    /**
     * Silent list form for accepted follows, on channel2 at low priority with setSilent.
     */
    private void sendOnChannel_FA3(String message, ArrayList<String> sourceMes, ArrayList<String> targetMes, ArrayList<String> zomes) {
        PendingIntent contentIntent;
        Intent intent=new Intent(this, MyTimbreActivity.class);
        intent.putExtra("setCurrentItem",2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 200, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else { contentIntent = PendingIntent.getActivity(getApplicationContext(), 200, intent, PendingIntent.FLAG_UPDATE_CURRENT); }


        CharSequence message2 = Html.fromHtml(message);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this, "channel2")
                .setSmallIcon(R.drawable.timbreee)
                .setContentText(message2)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(Color.GREEN)
                .setContentIntent(contentIntent)
                .setSilent(true)
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_followers2_title","string",getPackageName())));
        for(int i=0;i<sourceMes.size();i++){
            CharSequence encoded = Html.fromHtml("<b>"+sourceMes.get(i)+"</b>");
            inboxStyle.addLine(TextUtils.concat("@", encoded));}

        builder.setStyle(inboxStyle);
        notificationManagerForFollowingAccepted.notify(20000, builder.build());
    }


    ////******************  MESSAGE  ******************
    private void sendOnChannel_M1(List<List<String>> allMessagesWithinSingleOwner, List<String> ownerID, List<String> ownerNames, List<String> ownerImages) {

        // Posts one notification per sender plus a group summary, or clears them, depending on
        // whether the total number of unseen messages rose since the last pass. It takes the
        // running total and resets it, so the next pass counts from 0.
        newMessagesNumbersAll =newMessagesNumbersAll0;
        newMessagesNumbersAll0 =0;
        // Example: a last total of 3 and a new total of 5 posts and stores 5. A later pass at 5 or
        // 4 takes the else branch, clears ids 0..n-1 and 1000, and stores the new total, so the
        // next rise posts again.
        if(newMessagesNumbersAll>newMessagesNumbersAll2){
            newMessagesNumbersAll2=newMessagesNumbersAll;

            // Sender j uses notification id j and PendingIntent request code j. Its ChatActivity
            // intent, carrying that sender's from value as visit_user_id, therefore stays separate
            // from the other senders' intents.
            for (int j = 0; j <newlyReceivedMessagesListNumbers ;j++) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("visit_user_id", ownerID.get(j));
                PendingIntent contentIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    contentIntent = PendingIntent.getActivity(this, j, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); }
                else { contentIntent = PendingIntent.getActivity(this, j, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

                // The content text depends on the count: one message names only the sender, and
                // more messages also show the count. A sender with an empty list matches neither
                // branch and gets no notification.
                if (allMessagesWithinSingleOwner.get(j).size()==1){
                    String mess1b = getResources().getString(getResources().getIdentifier(Lang+"_message_message1_before1","string", getPackageName()));
                    String mess1c = getResources().getString(getResources().getIdentifier(Lang+"_message_message1_after1","string", getPackageName()));
                    // Joins only the _before1 string, @ and the bold sender name; the text ends
                    // with a space.
                    String messageMes1=mess1b+"@<b>"+ownerNames.get(j)+"</b> ";
                    int final0=j;
                    NotificationCompat.Builder notification=new NotificationCompat.Builder(this, "channel1")
                            .setSmallIcon(R.drawable.timbreee)
                            .setContentText(Html.fromHtml(messageMes1))
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setGroup("message_group")
                            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                            .setColor(Color.GREEN)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setShowWhen(true);

                    NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
                    inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_message_title","string",getPackageName())));
                    inboxStyle.addLine("            ");
                    inboxStyle.addLine("            ");
                    // Each message line is @, the bold name followed by a colon, then the message
                    // text. Example: two messages give four lines, the first two made of spaces.
                    for(int i=0;i<allMessagesWithinSingleOwner.get(j).size();i++){
                        CharSequence encoded = Html.fromHtml("<b>"+ownerNames.get(j)+":  </b>");
                        inboxStyle.addLine(TextUtils.concat("@", encoded, allMessagesWithinSingleOwner.get(j).get(i)));}

                    // final0 copies j for use inside the callbacks. The image load is queued on
                    // the main looper, and id final0 is posted only once the bitmap arrives.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                                if (ownerImages.get(final0).contains("drawable")) {
                                    Picasso.get().load(R.drawable.ic_baseline_profile).placeholder(R.drawable.ic_baseline_profile)
                                            .into(held(final0, new com.squareup.picasso.Target() {
                                                @Override
                                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                    notification.setLargeIcon(bitmap);
                                                    notificationManagerForMessages.notify(final0, notification.build());}

                                                @Override
                                                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

                                                @Override
                                                public void onPrepareLoad(Drawable placeHolderDrawable) {}}));}
                                else {
                                    Picasso.get().load(ownerImages.get(final0)).transform(new CircleTransform())
                                            .into(held(final0, new com.squareup.picasso.Target() {
                                                @Override
                                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                    notification.setLargeIcon(bitmap);
                                                    notificationManagerForMessages.notify(final0, notification.build());}

                                                @Override
                                                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                                @Override
                                                public void onPrepareLoad(Drawable placeHolderDrawable) { } }));}  }});
                    // Although this line follows the post, a Runnable queued from the main thread
                    // runs only after this method returns. The style is therefore already set when
                    // the callback builds the notification.
                    notification.setStyle(inboxStyle);
                }else if (allMessagesWithinSingleOwner.get(j).size()>1){

                    String mess1b = getResources().getString(getResources().getIdentifier(Lang + "_message_message1_before2", "string", getPackageName()));
                    String mess1c = getResources().getString(getResources().getIdentifier(Lang + "_message_message1_after2", "string", getPackageName()));
                    // Example: 3 messages give the _before2 string, a bold 3, a space, the _after2
                    // string, then @ and the bold sender name.
                    String messageMes1=mess1b+ "<b>"+allMessagesWithinSingleOwner.get(j).size()+ "</b> "+mess1c+"@<b>"+ownerNames.get(j)+"</b> " ;
                    NotificationCompat.Builder notification=new NotificationCompat.Builder(this, "channel1")
                            .setSmallIcon(R.drawable.timbreee)
                            .setContentText(Html.fromHtml(messageMes1))
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setGroup("message_group")
                            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                            .setColor(Color.GREEN)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setShowWhen(true);

                    NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
                    inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_message_title","string",getPackageName())));
                    inboxStyle.addLine("            ");
                    inboxStyle.addLine("            ");
                    for(int i=0;i<allMessagesWithinSingleOwner.get(j).size();i++){
                        CharSequence encoded = Html.fromHtml("<b>"+ownerNames.get(j)+":  </b>");
                        inboxStyle.addLine(TextUtils.concat("@", encoded, allMessagesWithinSingleOwner.get(j).get(i)));}

                    int final0=j;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ownerImages.get(final0).contains("drawable")){
                                Picasso.get().load(R.drawable.ic_baseline_profile).placeholder(R.drawable.ic_baseline_profile)
                                    .into(held(final0, new com.squareup.picasso.Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                           notification.setLargeIcon(bitmap);
                                            notificationManagerForMessages.notify(final0, notification.build());}
                                        @Override
                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {}}));}
                            else {
                                Picasso.get().load(ownerImages.get(final0)).transform(new CircleTransform())
                                        .into(held(final0, new com.squareup.picasso.Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                notification.setLargeIcon(bitmap);
                                                notificationManagerForMessages.notify(final0, notification.build());}
                                            @Override
                                            public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) { } }));}  }});
                    notification.setStyle(inboxStyle);
                 }

                //***************  FOR MESSAGES SUMMARY ***********************

                Intent intent2=new Intent(this, MyTimbreActivity.class);
                // The summary opens MyTimbreActivity with setCurrentItem 4 under request code 4.
                intent2.putExtra("setCurrentItem",4);
                PendingIntent contentIntent2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    contentIntent2 = PendingIntent.getActivity(this, 4, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); }
                else { contentIntent2 = PendingIntent.getActivity(this, 4, intent2, PendingIntent.FLAG_UPDATE_CURRENT); }

                // Group summary on channel2. GROUP_ALERT_CHILDREN leaves alerting to the
                // per-sender notifications, and setSilent keeps the summary quiet.
                NotificationCompat.Builder builder=new NotificationCompat.Builder(this, "channel2")
                        .setSmallIcon(R.drawable.timbreee)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setGroup("message_group")
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                        .setContentIntent(contentIntent2)
                        .setColor(Color.GREEN)
                        .setGroupSummary(true)
                        .setOnlyAlertOnce(true)
                        .setSilent(true)
                        .setAutoCancel(true);

                NotificationCompat.InboxStyle inboxStyle2=new NotificationCompat.InboxStyle();
                inboxStyle2.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_message_title","string",getPackageName())));
                    // Sets the same style on each pass, which ends the same as one call when there
                    // is at least one sender.
                    for(int i=0;i<newlyReceivedMessagesListNumbers;i++){
                    builder.setStyle(inboxStyle2); }
                    // The summary is posted at once with id 1000, while the per-sender
                    // notifications wait for their images.
                    notificationManagerForMessages.notify(1000,builder.build());}}

                    else { newMessagesNumbersAll2=newMessagesNumbersAll;
                          // Here n is the sender count of the current pass, so only ids 0..n-1 are
                          // cleared along with the summary.
                          for(int j=0;j<newlyReceivedMessagesListNumbers;j++){
                          notificationManagerForMessages.cancel(j); }
                          notificationManagerForMessages.cancel(1000);}

    }

    /**
     * Silent counterpart of sendOnChannel_M1, with the same rise check and shared counters. Its
     * per-sender notifications use channel2, low priority and setSilent, and they carry no message
     * category.
     */
    private void sendOnChannel_M2(List<List<String>> allMessagesWithinSingleOwner, List<String> ownerID, List<String> ownerNames, List<String> ownerImages) {

        newMessagesNumbersAll =newMessagesNumbersAll0;
        newMessagesNumbersAll0 =0;
        if(newMessagesNumbersAll>newMessagesNumbersAll2){
            newMessagesNumbersAll2=newMessagesNumbersAll;
            for (int j = 0; j <newlyReceivedMessagesListNumbers ;j++) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("visit_user_id", ownerID.get(j));
                PendingIntent contentIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    contentIntent = PendingIntent.getActivity(this, j, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); }
                else { contentIntent = PendingIntent.getActivity(this, j, intent, PendingIntent.FLAG_UPDATE_CURRENT); }

                if (allMessagesWithinSingleOwner.get(j).size()==1){

                    String mess1b = getResources().getString(getResources().getIdentifier(Lang + "_message_message1_before1", "string", getPackageName()));
                    String mess1c = getResources().getString(getResources().getIdentifier(Lang + "_message_message1_after1", "string", getPackageName()));
                    String messageMes1=mess1b+"@<b>"+ownerNames.get(j)+"</b> ";
                    // Quiet per-sender builder: channel2 at low priority with setSilent, grouped
                    // under message_group like the summary.
                    NotificationCompat.Builder notification=new NotificationCompat.Builder(this, "channel2")
                            .setSmallIcon(R.drawable.timbreee)
                            .setContentText(Html.fromHtml(messageMes1))
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setGroup("message_group")
                            .setColor(Color.GREEN)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setSilent(true)
                            .setShowWhen(true);

                    NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
                    inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_message_title","string",getPackageName())));
                    inboxStyle.addLine("            ");
                    inboxStyle.addLine("            ");
                    for(int i=0;i<allMessagesWithinSingleOwner.get(j).size();i++){
                        CharSequence encoded = Html.fromHtml("<b>"+ownerNames.get(j)+":  </b>");
                        inboxStyle.addLine(TextUtils.concat("@", encoded, allMessagesWithinSingleOwner.get(j).get(i)));}


                    int final0=j;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ownerImages.get(final0).contains("drawable")) {
                                Picasso.get().load(R.drawable.ic_baseline_profile).placeholder(R.drawable.ic_baseline_profile)
                                        .into(held(final0, new com.squareup.picasso.Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                notification.setLargeIcon(bitmap);
                                                notificationManagerForMessages.notify(final0, notification.build());}

                                            @Override
                                            public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {}}));}
                            else {
                                Picasso.get().load(ownerImages.get(final0)).transform(new CircleTransform())
                                        .into(held(final0, new com.squareup.picasso.Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                notification.setLargeIcon(bitmap);
                                                notificationManagerForMessages.notify(final0, notification.build());  }

                                            @Override
                                            public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) { } }));}  }});

                    notification.setStyle(inboxStyle);
                }else if (allMessagesWithinSingleOwner.get(j).size()>1){

                    String mess1b = getResources().getString(getResources().getIdentifier(Lang + "_message_message1_before2", "string", getPackageName()));
                    String mess1c = getResources().getString(getResources().getIdentifier(Lang + "_message_message1_after2", "string", getPackageName()));
                    String messageMes1=mess1b+ "<b>"+allMessagesWithinSingleOwner.get(j).size()+ "</b> "+mess1c+"@<b>"+ownerNames.get(j)+"</b> " ;
                    NotificationCompat.Builder notification=new NotificationCompat.Builder(this, "channel2")
                            .setSmallIcon(R.drawable.timbreee)
                            .setContentText(Html.fromHtml(messageMes1))
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setGroup("message_group")
                            .setColor(Color.GREEN)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setSilent(true)
                            .setShowWhen(true);

                    NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
                    inboxStyle.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_message_title","string",getPackageName())));
                    inboxStyle.addLine("            ");
                    inboxStyle.addLine("            ");
                    for(int i=0;i<allMessagesWithinSingleOwner.get(j).size();i++){
                        CharSequence encoded = Html.fromHtml("<b>"+ownerNames.get(j)+":  </b>");
                        inboxStyle.addLine(TextUtils.concat("@", encoded, allMessagesWithinSingleOwner.get(j).get(i)));}

                    int final0=j;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ownerImages.get(final0).contains("drawable")){
                                Picasso.get().load(R.drawable.ic_baseline_profile).placeholder(R.drawable.ic_baseline_profile)
                                        .into(held(final0, new com.squareup.picasso.Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                notification.setLargeIcon(bitmap);
                                                notificationManagerForMessages.notify(final0, notification.build()); }

                                            @Override
                                            public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {}}));}
                            else {
                                Picasso.get().load(ownerImages.get(final0)).transform(new CircleTransform())
                                        .into(held(final0, new com.squareup.picasso.Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                notification.setLargeIcon(bitmap);
                                                notificationManagerForMessages.notify(final0, notification.build());   }
                                            @Override
                                            public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) { } }));}  }});
                    notification.setStyle(inboxStyle);
                }

                //***************  FOR MESSAGES SUMMARY ***********************

                Intent intent2=new Intent(this, MyTimbreActivity.class);
                intent2.putExtra("setCurrentItem",4);
                PendingIntent contentIntent2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    contentIntent2 = PendingIntent.getActivity(this, 4, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); }
                else { contentIntent2 = PendingIntent.getActivity(this, 4, intent2, PendingIntent.FLAG_UPDATE_CURRENT); }

                // Unlike the summary in sendOnChannel_M1, this one does not call setSilent. It
                // relies on channel2, low priority and GROUP_ALERT_CHILDREN.
                NotificationCompat.Builder builder=new NotificationCompat.Builder(this, "channel2")
                        .setSmallIcon(R.drawable.timbreee)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setGroup("message_group")
                        .setColor(Color.GREEN)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                        .setContentIntent(contentIntent2)
                        .setGroupSummary(true)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true);

                NotificationCompat.InboxStyle inboxStyle2=new NotificationCompat.InboxStyle();
                inboxStyle2.setSummaryText(getResources().getString(getResources().getIdentifier(Lang+"_message_title","string",getPackageName())));
                for(int i=0;i<newlyReceivedMessagesListNumbers;i++){
                    builder.setStyle(inboxStyle2); }
                notificationManagerForMessages.notify(1000,builder.build());}}

        else { newMessagesNumbersAll2=newMessagesNumbersAll;
            for(int j=0;j<newlyReceivedMessagesListNumbers;j++){
                notificationManagerForMessages.cancel(j); }
            notificationManagerForMessages.cancel(1000);}
    }



    ///******************  GPS LOCATION  *******************

    private void GPSPreparation() {
            // Continues only when fine or coarse location permission is granted. Otherwise this
            // tick of the 15-second loop does nothing.
            if (ContextCompat.checkSelfPermission(SettingsNotificationsService.this
                    , Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getApplicationContext(),android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                refreshCountry();

            }
        }


    /**
     * Tries up to 10 times to get a non-zero position and geocodes the first usable one into an
     * English country name. It stops after that attempt whether or not geocoding worked.
     */
    private void refreshCountry() {
        for (int i= 0; i<10; i++)
        {
            // A new GPSTracker and Geocoder are created on every try and stored in the fields,
            // replacing the previous try's objects.
            gps = new GPSTracker(SettingsNotificationsService.this);
            geocoder = new Geocoder(SettingsNotificationsService.this, Locale.ENGLISH);
            double lat = gps.getLatitude();
            double lng = gps.getLongitude();

            // A latitude or longitude of exactly 0 counts as no fix and moves on to the next try.
            // After 10 such tries nothing is updated.
            if (lat == 0 || lng == 0)
            {continue;
            }
            else{
                try {
                    // Asks for at most one address. An IOException is printed and still ends the
                    // loop at the break below.
                    List<Address> addresses= geocoder.getFromLocation(lat,lng,1);
                    // An empty or null result ends the attempts without an update.
                    if (addresses == null || addresses.isEmpty()) { break; }
                    String postalcode=addresses.get(0).getPostalCode();
                    String administrativearea = addresses.get(0).getAdminArea();
                    String countrygps=addresses.get(0).getCountryName();
                    String postalcode2=addresses.get(0).getPostalCode();
                    String Address2 =addresses.get(0).getAddressLine(0);
                    // Only the country name leaves this method. Because the Geocoder was created
                    // with Locale.ENGLISH, the name comes back in English, which is the form
                    // compared with the stored countryname.
                    CountryUpdating(countrygps);
                }
                catch (IOException e){
                    e.printStackTrace();
                }
                break;  }
        }
    }


    /**
     * Reads the user's countryname once and overwrites it when the geocoded name differs. It uses
     * UsersRef, which is assigned in notifyUser. The surrounding catch prints any exception
     * instead of stopping the location loop.
     */
    private void CountryUpdating(String CountryGPS) {
        try {
            mAuth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser != null) {
                String currentUserId = currentUser.getUid();
                UsersRef.child(currentUserId).child("countryname").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A user without a stored countryname gets nothing written, because only
                        // an existing value is compared.
                        if (dataSnapshot.exists()) {
                            String CountryProfile = dataSnapshot.getValue().toString();
                            // A null name from the geocoder also counts as different, and in the
                            // Realtime Database setValue(null) removes the countryname node.
                            if(!CountryProfile.equals(CountryGPS)){
                                UsersRef.child(currentUserId).child("countrynamenonverified").removeValue();
                                UsersRef.child(currentUserId).child("countryname").setValue(CountryGPS);
                            }}}
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) { }});}}
        catch (Exception e){ e.printStackTrace();}
    }
}
