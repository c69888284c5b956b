/*
 * Lets the user set comment, following and message notifications to Off, Silent or Sound, saves
 * them under UsersSettings/<uid>/notification, and starts or stops SettingsNotificationsService to
 * match. onCreate sets localized labels, builds three single-choice dialogs and loads the stored
 * values through restoreSavedSettings. A pick turns the localized label into an "en_" stored value
 * via newComments, newFollowings or newMessages and shows the save icon. Saving sends the non-null
 * fields with updateChildren; on success it re-reads the node and calls NotificationTurningOnOff.
 * The fields newComment, newFollowing and newMessage are shared by the dialogs, the database read
 * and the save.
 */
package com.dralara.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SettingsNotificationsActivity extends AppCompatActivity {

    private ImageView arrowBackSettingsNotifications,saveChanges;
    private TextView notificationTopTitle,commentTitle,followingTitle,messageTitle,commentStatus,followingStats,messageStatus;
    private LinearLayout commentButton, followingButton,messageButton;

    //Firebase Auth
    private FirebaseAuth mAuth;
    /**
     * The three mode fields hold the language-independent stored values. They stay null until they
     * are loaded from the database or picked in a dialog.
     */
    private String currentUserId,newComment,newFollowing,newMessage;
    private DatabaseReference UsersRef,NotificationComntRef,UsersSettingsRef;
    /**
     * These hold the localized option labels. The index a dialog reports points into the matching
     * array.
     */
    private String[] commentArray,followArray,messageArray;

    //Language management
    private String Lang=LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notifications);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //decide default language
        int langId = getResources().getIdentifier(Lang,"string",getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))) { //if language isn't already decided
            Lang="en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Expects a signed-in user, since getUid is called directly on getCurrentUser().
        currentUserId = mAuth.getCurrentUser().getUid();

        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        // Settings live at UsersSettings/<uid>/notification, with the children comment, following
        // and message.
        UsersSettingsRef = FirebaseDatabase.getInstance().getReference().child("UsersSettings");

        notificationTopTitle=(TextView) findViewById(R.id.settingsNotificationTopTitle);
        commentTitle=(TextView) findViewById(R.id.comment_item_txt);
        followingTitle=(TextView) findViewById(R.id.following_item_txt);
        messageTitle=(TextView) findViewById(R.id.message_item_txt);

        notificationTopTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_settingsNotificationTopTitle","string",getPackageName())));
        commentTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_comment_item_txt","string",getPackageName())));
        followingTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_following_item_txt","string",getPackageName())));
        messageTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_message_item_txt","string",getPackageName())));

        //Comment List Dialog
        final String commentTitle = getResources().getString(getResources().getIdentifier(Lang + "_settings_notifications_comment_list_title","string",getPackageName()));
        // The array name also carries the Lang prefix, so each supported language needs its own
        // option list.
        commentArray = getResources().getStringArray(getResources().getIdentifier(Lang + "_settingNotificationComment_item_list_SingleChoiceDialog","array",getPackageName()));

        commentStatus=(TextView)findViewById(R.id.comment_status);
        commentButton=(LinearLayout)findViewById(R.id.comment_btn);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsNotificationsActivity.this);
                builder.setTitle(commentTitle);
                // A checked item of -1 means no option is preselected, even when a stored value
                // has already been loaded.
                builder.setSingleChoiceItems(commentArray, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The shown label is converted into its stored English form before it is
                        // kept in newComment.
                        newComments(commentArray[i]);//From the selected info, realtime notification status update
                        // saveChanges is assigned further down in onCreate, but this callback only
                        // runs after a click, when onCreate has already finished.
                        saveChanges.setVisibility(View.VISIBLE);
                        commentStatus.setText(commentArray[i]);
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        //Following List Dialog
        final String followingTitle = getResources().getString(getResources().getIdentifier(Lang + "_settings_notifications_following_list_title","string",getPackageName()));
        followArray = getResources().getStringArray(getResources().getIdentifier(Lang + "_settingNotificationFollowing_item_list_SingleChoiceDialog","array",getPackageName()));

        followingStats=(TextView)findViewById(R.id.following_status);
        followingButton=(LinearLayout)findViewById(R.id.following_btn);
        followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsNotificationsActivity.this);
                builder.setTitle(followingTitle);
                builder.setSingleChoiceItems(followArray, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Same flow as the comment dialog: the stored form goes into newFollowing
                        // and the localized label goes on screen.
                        newFollowings(followArray[i]);
                        saveChanges.setVisibility(View.VISIBLE);
                        followingStats.setText(followArray[i]);
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        //Message List Dialog
        final String messageTitle = getResources().getString(getResources().getIdentifier(Lang + "_settings_notifications_message_list_title","string",getPackageName()));
        messageArray = getResources().getStringArray(getResources().getIdentifier(Lang + "_settingNotificationMessage_item_list_SingleChoiceDialog","array",getPackageName()));

        messageStatus=(TextView)findViewById(R.id.message_status);
        messageButton=(LinearLayout)findViewById(R.id.message_btn);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsNotificationsActivity.this);
                builder.setTitle(messageTitle);
                builder.setSingleChoiceItems(messageArray, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Same flow as the comment dialog, writing into newMessage and
                        // messageStatus.
                        newMessages(messageArray[i]);
                        saveChanges.setVisibility(View.VISIBLE);
                        messageStatus.setText(messageArray[i]);
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        //Save Changes
            saveChanges=(ImageView) findViewById(R.id.notification_save_changes_button);
            saveChanges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hiding the icon first keeps a second tap from sending the same update before
                    // this one completes; the failure branch shows it again.
                    saveChanges.setVisibility(View.INVISIBLE);
                    // Only fields that were loaded or picked are sent. A field that is still null
                    // is left out, so its stored child stays as it is.
                    HashMap<String, Object> postMap = new HashMap<>();
                    if (newComment != null) postMap.put("comment", newComment);
                    if (newFollowing != null) postMap.put("following", newFollowing);
                    if (newMessage != null) postMap.put("message", newMessage);

                    // updateChildren writes only the keys in postMap and leaves the other children
                    // of the notification node as they are.
                    UsersSettingsRef.child(currentUserId).child("notification").updateChildren(postMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {

                            if (task.isSuccessful()) {
                                // The node is read back, so the status texts show the localized
                                // label of what is now stored.
                                restoreSavedSettings(); //Setting previous saved value again!
                                String save_changes_toast = getResources().getString(getResources().getIdentifier(Lang + "_save_changes_toast","string",getPackageName()));
                                Toast.makeText(SettingsNotificationsActivity.this, save_changes_toast, Toast.LENGTH_SHORT).show();
                                // The values just saved decide whether the service runs.
                                NotificationTurningOnOff(newComment,newFollowing,newMessage);
                            } else {
                                // The write did not go through, so the button stays available.
                                saveChanges.setVisibility(View.VISIBLE);
                                // The error text shown is the string form of the task's exception.
                                Toast.makeText(SettingsNotificationsActivity.this, String.valueOf(task.getException()), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });



                }
            });

        //Top toolbar back arrow
        arrowBackSettingsNotifications=(ImageView) findViewById(R.id.backArrow_settings_notifications);
        arrowBackSettingsNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

         // Loads the stored values asynchronously; until the read returns, the mode fields stay
         // null and the status texts keep their layout values.
         restoreSavedSettings();

    }

    //Reset Notification Service
    private void ResetNotificationService() {
        // Stopping and then starting the service makes it start again from scratch.
        stopService(new Intent(SettingsNotificationsActivity.this,SettingsNotificationsService.class));
        startService(new Intent(SettingsNotificationsActivity.this,SettingsNotificationsService.class));
    }


    private void SendUserToMainActivity() {
        Intent mainIntent= new Intent(SettingsNotificationsActivity.this,MainActivity.class);
        // These flags clear the current task, so MainActivity becomes the root of a new task;
        // finish also removes this screen.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(mainIntent);
        finish();
    }

    /**
     * The label is checked against three fixed arrays of Off, Silent and Sound labels that have no
     * language prefix. The first array that contains it decides which en_save_changes_* string is
     * stored. For example, a label found in the Off array sets newComment to the
     * en_save_changes_OFF text whatever Lang is. A label found in none of the arrays leaves
     * newComment unchanged.
     */
    private void newComments(String commentStatus) {
        final String[] OffMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_Off_mode);
        final String[] SilentMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_silent_mode);
        final String[] SoundMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_sound_mode);

        List<String> offArray = Arrays.asList(OffMode);
        List<String> silentArray = Arrays.asList(SilentMode);
        List<String> soundArray = Arrays.asList(SoundMode);

        if (offArray.contains(commentStatus)){
            newComment = getResources().getString(getResources().getIdentifier("en_save_changes_OFF","string",getPackageName()));
        }else if (silentArray.contains(commentStatus)){
            newComment = getResources().getString(getResources().getIdentifier("en_save_changes_Silent","string",getPackageName()));
        }else if (soundArray.contains(commentStatus)){
            newComment = getResources().getString(getResources().getIdentifier("en_save_changes_Sound","string",getPackageName()));
        }
    }

    /**
     * Same mapping as newComments, writing the result into newFollowing.
     */
    private void newFollowings(String followStatus) {
        final String[] OffMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_Off_mode);
        final String[] SilentMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_silent_mode);
        final String[] SoundMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_sound_mode);

        List<String> offArray = Arrays.asList(OffMode);
        List<String> silentArray = Arrays.asList(SilentMode);
        List<String> soundArray = Arrays.asList(SoundMode);

        if (offArray.contains(followStatus)){
            newFollowing = getResources().getString(getResources().getIdentifier("en_save_changes_OFF","string",getPackageName()));
        }else if (silentArray.contains(followStatus)){
            newFollowing = getResources().getString(getResources().getIdentifier("en_save_changes_Silent","string",getPackageName()));
        }else if (soundArray.contains(followStatus)){
            newFollowing = getResources().getString(getResources().getIdentifier("en_save_changes_Sound","string",getPackageName()));
        }
    }

    /**
     * Same mapping as newComments, writing the result into newMessage.
     */
    private void newMessages(String messageStatus) {
        final String[] OffMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_Off_mode);
        final String[] SilentMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_silent_mode);
        final String[] SoundMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_sound_mode);

        List<String> offArray = Arrays.asList(OffMode);
        List<String> silentArray = Arrays.asList(SilentMode);
        List<String> soundArray = Arrays.asList(SoundMode);

        if (offArray.contains(messageStatus)){
            newMessage = getResources().getString(getResources().getIdentifier("en_save_changes_OFF","string",getPackageName()));
        }else if (silentArray.contains(messageStatus)){
            newMessage = getResources().getString(getResources().getIdentifier("en_save_changes_Silent","string",getPackageName()));
        }else if (soundArray.contains(messageStatus)){
            newMessage = getResources().getString(getResources().getIdentifier("en_save_changes_Sound","string",getPackageName()));
        }
    }

    /**
     * Reads the notification node once. Each stored value is kept in its field so a later save
     * sends it again, and the same fixed arrays are used to show the matching Lang-prefixed label.
     */
    private void restoreSavedSettings() {
        final String[] OffMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_Off_mode);
        final String[] SilentMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_silent_mode);
        final String[] SoundMode = getResources().getStringArray(R.array.settingNotificationMessage_item_list_sound_mode);

        final List<String> offModeArray = Arrays.asList(OffMode);
        final List<String> silentModeArray = Arrays.asList(SilentMode);
        final List<String> soundModeArray = Arrays.asList(SoundMode);

        UsersSettingsRef.child(currentUserId).child("notification").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the user has no notification node yet, the fields and status texts keep their
                // current values.
                if (snapshot.exists()) {
                    if (snapshot.hasChild("comment")) {
                        // The stored value replaces newComment even when it matches none of the
                        // arrays, but only a match changes commentStatus.
                        newComment = snapshot.child("comment").getValue().toString();
                        if (offModeArray.contains(newComment)) {
                            commentStatus.setText(getResources().getString(getResources().getIdentifier(Lang + "_save_changes_OFF", "string", getPackageName())));
                        } else if (silentModeArray.contains(newComment)) {
                            commentStatus.setText(getResources().getString(getResources().getIdentifier(Lang + "_save_changes_Silent", "string", getPackageName())));
                        } else if (soundModeArray.contains(newComment)) {
                            commentStatus.setText(getResources().getString(getResources().getIdentifier(Lang + "_save_changes_Sound", "string", getPackageName())));
                        }

                    }
                    if (snapshot.hasChild("following")) {
                        // Same handling as for comment, applied to the following child and
                        // followingStats.
                        newFollowing = snapshot.child("following").getValue().toString();
                        if (offModeArray.contains(newFollowing)) {
                            followingStats.setText(getResources().getString(getResources().getIdentifier(Lang + "_save_changes_OFF", "string", getPackageName())));
                        } else if (silentModeArray.contains(newFollowing)) {
                            followingStats.setText(getResources().getString(getResources().getIdentifier(Lang + "_save_changes_Silent", "string", getPackageName())));
                        } else if (soundModeArray.contains(newFollowing)) {
                            followingStats.setText(getResources().getString(getResources().getIdentifier(Lang + "_save_changes_Sound", "string", getPackageName())));
                        } else if (soundModeArray.contains(newFollowing)) {
                            followingStats.setText(getResources().getString(getResources().getIdentifier(Lang + "_save_changes_Sound", "string", getPackageName())));
                        }
                    }
                    if (snapshot.hasChild("message")) {
                        // Same handling as for comment, applied to the message child and
                        // messageStatus.
                        newMessage = snapshot.child("message").getValue().toString();
                        if (offModeArray.contains(newMessage)) {
                            messageStatus.setText(getResources().getString(getResources().getIdentifier(Lang + "_save_changes_OFF", "string", getPackageName())));
                        } else if (silentModeArray.contains(newMessage)) {
                            messageStatus.setText(getResources().getString(getResources().getIdentifier(Lang + "_save_changes_Silent", "string", getPackageName())));
                        } else if (soundModeArray.contains(newMessage)) {
                            messageStatus.setText(getResources().getString(getResources().getIdentifier(Lang + "_save_changes_Sound", "string", getPackageName())));
                        }
                    }
                }
            }
            // If the read is cancelled, nothing changes: the fields and texts keep their values.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

    }


    //Service start at the moment when a user turns on any notification.
    private void NotificationTurningOnOff(String newComment,String newFollowing,String newMessage) {
        // The service stops only when all three stored values equal the stored Off value exactly,
        // since equals is case-sensitive. Any other combination starts it.
        Intent serviceIntent = new Intent(SettingsNotificationsActivity.this,SettingsNotificationsService.class);
        // offValue comes from the en_ resource because the stored values always use that form.
        // Example: comment Off, following Off, message Sound gives one mismatch, so the service is
        // started.
        String offValue = getResources().getString(getResources().getIdentifier("en_save_changes_OFF","string",getPackageName()));
        if(offValue.equals(newComment) && offValue.equals(newFollowing) && offValue.equals(newMessage)){
            stopService(serviceIntent);
        }
        else{
            startService(serviceIntent);
        }
    }

    //Firebase Crash Reporting
    private void CrashReporting() {
        //Record Caught Exception
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        // A Throwable with no message is recorded after the log line, and the report is then
        // tagged with the current user id.
        Throwable t = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(t);
        //Set custom userId
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }


}
