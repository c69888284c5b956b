/*
 * Shows a fully expanded bottom sheet that asks the signed-in user to confirm blocking another
 * account, whose id comes from default shared preferences under "visit_user_id". onCreateView
 * picks a language prefix, localizes the texts and wires the button. A tap runs
 * BlockFirebaseSaving and closes the sheet at once, while the database writes finish in the
 * background. BlockFirebaseSaving stores the current UTC instant in fields first. It then marks an
 * existing follow request between the two users as Blocked, clears its accepted-follow
 * notification, and writes a block record under ReportsBlocks/Accounts.
 */
package com.dralara.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class ExampleBottomSheetDialogForBlockPersonAccount extends BottomSheetDialogFragment {

    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Device language code used as the prefix of every string resource name looked up here;
     * onCreateView may replace it with "en".
     */
    private String Lang =  LocateUtils.getDeviceLanguage();
    private Button blockBtn;

    private TextView topTitle,messageTitle,messageDetails;
    /**
     * Filled together at the start of BlockFirebaseSaving, so the delayed follow-request callback
     * writes the same instant as the block record.
     */
    private String saveCurrentDate, saveCurrentTime,saveCurrentDateMMM,order;
    private long milliseconds;

    private FirebaseAuth mAuth;
    private DatabaseReference FollowRequestRef, UsersRef,NotificationFollowingRef,ReportBlockAccountsRef;
    private String currentUserId,blockedUID;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_block_person_account, container, false);

        // getIdentifier returns 0 when no string resource is named after the bare language code;
        // that case, or an empty value, falls back to "en" so the prefixed names below resolve,
        // e.g. "en_person_block_titles_button".
        if (getResources().getIdentifier(Lang, "string", getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getContext().getPackageName())))){
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, because getCurrentUser() is dereferenced directly.
        currentUserId = mAuth.getCurrentUser().getUid();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // If no id was stored, the literal "receiverUserId" becomes the target id, and both writes
        // below go under that key.
        blockedUID= sharedPreferences.getString("visit_user_id","receiverUserId");

        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        ReportBlockAccountsRef = FirebaseDatabase.getInstance().getReference().child("ReportsBlocks").child("Accounts");
        FollowRequestRef = FirebaseDatabase.getInstance().getReference().child("YFollowRequests");
        NotificationFollowingRef = FirebaseDatabase.getInstance().getReference().child("NotificationFollowing");

        View bottomSheet = v.findViewById(R.id.block_person_main_lay);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        topTitle = v.findViewById(R.id.person_block_titles_list_top_title);
        messageTitle = v.findViewById(R.id.person_block_titles_list_top_message_title);
        messageDetails = v.findViewById(R.id.person_block_titles_list_top_message_details);
        blockBtn = v.findViewById(R.id.person_block_button);

        // getString throws Resources.NotFoundException when the prefixed name has no resource, so
        // the chosen language needs all four of these strings.
        topTitle.setText(getResources().getString(getResources().getIdentifier(
                Lang + "_person_block_titles_list_top_title",
                "string",
                getContext().getPackageName())));

        messageTitle.setText(getResources().getString(getResources().getIdentifier(
                Lang + "_person_block_titles_list_top_message_title",
                "string",
                getContext().getPackageName())));

        messageDetails.setText(getResources().getString(getResources().getIdentifier(
                Lang + "_person_block_titles_list_top_message_detail",
                "string",
                getContext().getPackageName())));

        blockBtn.setText(getResources().getString(getResources().getIdentifier(
                Lang + "_person_block_titles_button",
                "string",
                getContext().getPackageName())));

        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The writes are asynchronous and touch no views, so dismissing right away does
                // not stop them.
                BlockFirebaseSaving();

                dismiss();

            }
        });

       return v;
    }

    private void BlockFirebaseSaving() {

        // Captured before any request is sent, so the follow-request update, which runs later
        // inside a callback, stores the same moment as the block record.
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();
        order = getUTCDate();

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calendar.getTimeInMillis();

        // The key is the blocked user's id, three underscores, then the current user's id; one
        // read decides whether that follow request exists.
        FollowRequestRef.child(blockedUID + "___" + currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // With no such request there is nothing to mark, and only the block record below
                // is written.
                if (snapshot.exists()){
                    HashMap followingMap = new HashMap();
                    followingMap.put("blockingAccountOrder", order);
                    followingMap.put("blockingAccountDate", saveCurrentDateMMM);
                    followingMap.put("blockingAccountTime", saveCurrentTime);
                    followingMap.put("currentState", "Blocked");

                    FollowRequestRef.child(blockedUID + "___" + currentUserId)
                            .updateChildren(followingMap)
                            .addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {

                                    // The accepted-follow notification under the same composite
                                    // key is removed only after the state change has succeeded.
                                    if (task.isSuccessful()) {

                                        //Following node
                                        NotificationFollowingRef.child("Accepted")
                                                .child(blockedUID + "___" + currentUserId).removeValue();
                                    }
                                }
                            });
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // This write is issued right after the read starts and does not wait for it.
        HashMap<String, Object> BlockedMap = new HashMap<>();
        BlockedMap.put("blockingAccountDate", saveCurrentDateMMM);
        BlockedMap.put("blockingAccountTime", saveCurrentTime );
        BlockedMap.put("milliseconds", milliseconds);
        BlockedMap.put("blocker", currentUserId);

        // The path is the blocked id, then the blocker id, so each pair has a single record;
        // blocking again overwrites these four fields through updateChildren.
        ReportBlockAccountsRef.child(blockedUID).child(currentUserId)
                .updateChildren(BlockedMap)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {

                        if (task.isSuccessful()) {

                        }

                    }
                });

    }


    //to get utc time
    public static String  getUTCTimeOnly() {
        // HH is the 24-hour clock, so the string needs no AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = sdf.format(new Date());
        return formattedDate;
    }

    public static String  getUTCDateOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = sdf.format(new Date());
        return formattedDate;
    }

    public static String  getUTCDateOnlyMMM() {
        // MMM with Locale.ENGLISH yields a three-letter English month name whatever the device
        // locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = sdf.format(new Date());
        return formattedDate;
    }

    public static String  getUTCDate() {
        // A fixed-width, 14-digit, most-significant-first format, so comparing two values as
        // strings orders them by time; it is stored as blockingAccountOrder.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = sdf.format(new Date());
        return formattedDate;
    }

}
