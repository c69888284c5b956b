/*
 * Builds a bottom-sheet menu for another user's profile that offers report, block or unblock, with
 * labels taken from string resources whose names start with a language prefix. On creation it
 * reads the visited user's id from the default shared preferences. It then reads the
 * ReportsBlocks/Accounts/<visited>/<current> node once to decide whether the block or the unblock
 * option is shown. Report and block only pass their choice to the host activity through
 * BottomSheetListener and close. Unblock also deletes that node and, if a follow-request record
 * exists for the pair, stamps it with UTC unblock times and a restored currentState.
 */
package com.dralara.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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

public class ExampleBottomSheetDialogForPersonProfileTopMenu extends BottomSheetDialogFragment {

    /**
     * Device language code; onCreateView replaces it with "en" when no non-empty string resource
     * is named after it, and it then prefixes every label resource name.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private String order;
    /**
     * blockedUID is the visited profile's id. The three date strings and the order key are filled
     * in by the unblock click and read later inside the follow-request callback.
     */
    private String saveCurrentDate, saveCurrentTime, saveCurrentDateMMM, blockedUID;
    private DatabaseReference PostRef,FollowRequestRef, UsersRef, ReportMainPostRef, ReportBlockAccountsRef;
    private long milliseconds;
    private TextView Edit, Delete, AllowCommenting, BlockCommenting;
    private FirebaseAuth mAuth;
    private String currentUserId;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the dialog attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.bottom_sheet_layout_for_person_profile_top_menu,container,false);

        // getIdentifier returns 0 when no resource named exactly after the code exists; that case
        // and an empty value both fall back to English. For example, a code "xx" with no "xx"
        // string gives Lang "en".
        int langId = getResources().getIdentifier(Lang,"string",getContext().getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))){
            Lang = "en";
        }

        final TextView ReportAccount = (TextView) view.findViewById(R.id.report_person_profile);
        final TextView BlockAccount = (TextView) view.findViewById(R.id.block_person_profile);
        final TextView UnblockAccount = (TextView) view.findViewById(R.id.unblock_person_profile);

        // Each label name is Lang plus a fixed suffix, e.g. "en_person_profile_report_account"; if
        // that resource is absent getIdentifier yields 0 and getString throws
        // Resources.NotFoundException.
        ReportAccount.setText(getResources().getString(getResources().getIdentifier(Lang + "_person_profile_report_account","string",getContext().getPackageName())));
        BlockAccount.setText(getResources().getString(getResources().getIdentifier(Lang + "_person_profile_block_account","string",getContext().getPackageName())));
        UnblockAccount.setText(getResources().getString(getResources().getIdentifier(Lang + "_person_profile_unblock_account","string",getContext().getPackageName())));

        mAuth   =   FirebaseAuth.getInstance();
        // Needs a signed-in user, since getCurrentUser returns null when nobody is signed in.
        currentUserId   =   mAuth.getCurrentUser().getUid();

        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostRef =   FirebaseDatabase.getInstance().getReference().child("Posts");
        ReportMainPostRef   =   FirebaseDatabase.getInstance().getReference().child("Reports")
                .child("Posts")
                .child("Main_Posts");
        ReportBlockAccountsRef  =   FirebaseDatabase.getInstance().getReference().child("ReportsBlocks")
                .child("Accounts");
        // Follow-request records here are keyed by the two user ids joined with "___", visited id
        // first.
        FollowRequestRef  =   FirebaseDatabase.getInstance().getReference().child("YFollowRequests");

        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Id of the profile being viewed, stored under "visit_user_id" by another screen; the
            // second argument is returned when that key is absent.
            blockedUID  =   prefs.getString("visit_user_id", "receiverUserId");
            // This single read decides the initial menu: a node at
            // ReportsBlocks/Accounts/<visited>/<current> means the current user has already
            // blocked this profile.
            ReportBlockAccountsRef
                    .child(blockedUID)
                    .child(currentUserId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Exactly one of the two options is made visible, so the user can only
                            // block an unblocked profile and only unblock a blocked one.
                            if (snapshot.exists()){
                                BlockAccount.setVisibility(View.GONE);
                                UnblockAccount.setVisibility(View.VISIBLE);
                            }
                            else{
                                BlockAccount.setVisibility(View.VISIBLE);
                                UnblockAccount.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }


        // The sheet writes nothing for a report; the host receives "report" and handles it.
        ReportAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("report");
                dismiss();
            }
        });
        // Blocking is likewise left to the host, which receives "block"; only unblocking writes to
        // the database from this sheet.
        BlockAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("block");
                dismiss();
            }
        });
        UnblockAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The later steps use fields of this fragment instance rather than the view, so
                // they still run after the sheet is dismissed.
                dismiss();
                mListener.onButtonClicked("unblock");
                // Removing this node is the unblock itself; the next time the sheet opens, the
                // read above finds nothing and shows the block option again.
                ReportBlockAccountsRef
                        .child(blockedUID)
                        .child(currentUserId).removeValue();
                // All four stamps are taken here, before the asynchronous read, so they record the
                // click time rather than when the read returns. Each helper creates its own Date,
                // so stamps taken across a second boundary can differ by one second.
                saveCurrentTime = getUTCTimeOnly();
                saveCurrentDate = getUTCDateOnly();
                saveCurrentDateMMM = getUTCDateOnlyMMM();
                order = getUTCDate();
                // getTimeInMillis is the epoch time, so the UTC zone does not change this value.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                milliseconds = calendar.getTimeInMillis();
                /**
                 * Follow Requests Part.
                 **/
                // Restore the follow request state after unblocking.
                FollowRequestRef
                        .child(blockedUID+"___"+currentUserId)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // When no record exists for the pair, nothing is written, so
                                // unblocking never creates a follow request. Otherwise the checks
                                // run in order: acceptanceOrder gives Accepted, rejectionOrder
                                // gives Rejected, and anything else gives Requested. A record
                                // holding both acceptanceOrder and rejectionOrder is therefore
                                // treated as accepted.
                                if (snapshot.exists()){
                                    if (snapshot.hasChild("acceptanceOrder")){
                                        // updateChildren merges only these four keys and keeps the
                                        // record's existing order fields, so a later unblock of
                                        // the same pair takes the same branch again.
                                        HashMap followRequestsMap = new HashMap();
                                        followRequestsMap.put("unblockingAccountOrder", order);
                                        followRequestsMap.put("unblockingAccountDate", saveCurrentDateMMM);
                                        followRequestsMap.put("unblockingAccountTime", saveCurrentTime);
                                        followRequestsMap.put("currentState", "Accepted");
                                        FollowRequestRef
                                                .child(blockedUID+"___"+currentUserId)
                                                .updateChildren(followRequestsMap).addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {
                                                if (task.isSuccessful()){
                                                }
                                            }
                                        });
                                    }
                                    else if (snapshot.hasChild("rejectionOrder")){
                                        // Reached only when acceptanceOrder is absent.
                                        HashMap followRequestsMap = new HashMap();
                                        followRequestsMap.put("unblockingAccountOrder", order);
                                        followRequestsMap.put("unblockingAccountDate", saveCurrentDateMMM);
                                        followRequestsMap.put("unblockingAccountTime", saveCurrentTime);
                                        followRequestsMap.put("currentState", "Rejected");
                                        FollowRequestRef
                                                .child(blockedUID+"___"+currentUserId)
                                                .updateChildren(followRequestsMap).addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {
                                                if (task.isSuccessful()){
                                                }
                                            }
                                        });
                                    }
                                    else if (snapshot.hasChild("blockingOrder")){
                                        // A record with blockingOrder but neither acceptance nor
                                        // rejection goes back to Requested.
                                        HashMap followRequestsMap = new HashMap();
                                        followRequestsMap.put("unblockingAccountOrder", order);
                                        followRequestsMap.put("unblockingAccountDate", saveCurrentDateMMM);
                                        followRequestsMap.put("unblockingAccountTime", saveCurrentTime);
                                        followRequestsMap.put("currentState", "Requested");
                                        FollowRequestRef
                                                .child(blockedUID+"___"+currentUserId)
                                                .updateChildren(followRequestsMap).addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {
                                                if (task.isSuccessful()){
                                                }
                                            }
                                        });
                                    }
                                    else{
                                        // A record with none of the three order fields also gets
                                        // Requested, the same write as the blockingOrder branch.
                                        HashMap followRequestsMap = new HashMap();
                                        followRequestsMap.put("unblockingAccountOrder", order);
                                        followRequestsMap.put("unblockingAccountDate", saveCurrentDateMMM);
                                        followRequestsMap.put("unblockingAccountTime", saveCurrentTime);
                                        followRequestsMap.put("currentState", "Requested");
                                        FollowRequestRef
                                                .child(blockedUID+"___"+currentUserId)
                                                .updateChildren(followRequestsMap).addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {
                                                if (task.isSuccessful()){
                                                }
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
        });
        return view;
    }
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreateView, so the click
     * handlers can call it.
     */
    private BottomSheetListener mListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to implement the listener; a failure is rethrown with
        // a message naming the context, so the crash shows which host lacks it.
        try {
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }
    /**
     * Hands the chosen action to the host as a plain string: "report", "block" or "unblock".
     */
    public interface BottomSheetListener{
        void onButtonClicked(String text);
    }

    public static String getUTCTimeOnly() {
        // Current UTC time.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        // Each helper formats the current instant in UTC with an English locale, so the digits and
        // month names do not follow the device's zone or language.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return sdf.format(date);
    }
    public static String getUTCDateOnly() {
        // Current UTC date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return sdf.format(date);
    }
    public static String getUTCDateOnlyMMM() {
        // Current UTC date with the month as a short name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        // The pattern gives a four-digit year, the three-letter English month name and a two-digit
        // day, separated by hyphens.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return sdf.format(date);
    }
    public static String getUTCDate() {
        // Current UTC date & time as a sortable order key.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        // The fields are fixed-width and ordered from year down to second, so these keys sort as
        // text in time order. Resolution is one second, so two unblocks within the same second get
        // equal keys.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return sdf.format(date);
    }
}
