/*
 * Shows the signed-in user's outgoing follow requests and current followings, both read live from
 * the YFollowRequests node of the Firebase Realtime Database. onCreateView resolves a language
 * prefix, sets up two RecyclerViews and starts listeners for the pending-request counter and the
 * followings title. It binds the followings adapter at once, while the pending-request adapter is
 * built only when the counter row is tapped. Pending rows are children whose senderUID equals the
 * current user, and followings are children whose senderUID1 equals it. Each bound row watches its
 * own request node to pick visible buttons, and dialog actions delete or rewrite that node and
 * mirror requests into NotificationFollowing/Requested under "<sender>___<receiver>". All visible
 * text comes from string resources looked up by name with the Lang prefix.
 */
package com.dralara.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.Utils.TimeAgoToRecDate;
import com.dralara.android.Utils.TimeAgoToRecTime;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class MyTimbreFollowingFragment extends Fragment {
    SwipeRefreshLayout swipeRefreshLayout1;

    /**
     * Expanded state of the pending-request list, toggled by taps on requestingLay1.
     * RequestingNumbersDetermination also resets it to false when no pending requests remain, so
     * the next tap after new requests arrive expands the list instead of collapsing it.
     */
    boolean isClicked;
    private TextView requestingNumbers1;
    private RecyclerView requestingList1;
    private LinearLayout requestingLay1;

    private FirebaseAuth mAuth;
    /**
     * Assigned once in onCreateView. FollowRequestRef is the node that both lists query and that
     * every row action writes to; NotificationFollowingRef gets the "Requested" mirror entries,
     * and ReportBlockAccountsRef is read to decide whether a row's account may be shown or opened.
     */
    private DatabaseReference FollowRequestRef, UsersRef, NotificationFollowingRef, ReportBlockAccountsRef;
    private String currentUserId;

    private RecyclerView followingsList;

    private TextView followingTitle,followingRequestTitle;

    /**
     * Shared scratch fields. OrderAndRandomnameDetermination fills order, saveCurrentTime,
     * saveCurrentDate and saveCurrentDateMMM just before Transition01 reads them. receiverUID is
     * written by every pending row's state listener, so it holds whichever row reported last.
     */
    private String receiverUID, saveCurrentDate,saveCurrentDateMMM, saveCurrentTime, saveCurrentTime2, order;

    /**
     * Epoch milliseconds captured together with the formatted strings above and written into the
     * request record by Transition01.
     */
    private Long milliseconds;

    private final static String TAG = "MyTimbreFollowingFragment";

    /**
     * Both managers use reverse layout together with stack-from-end, so the last child in query
     * order is drawn first instead of the first one.
     */
    private LinearLayoutManager linearLayoutManagerRequesting1,linearLayoutManagerFollowings;

    /**
     * Kept so a later rebuild and onDestroyView can stop their database listening.
     * requestingAdapter stays null until the pending row is first tapped.
     */
    private FirebaseRecyclerAdapter<Follow, FollowViewHolder> requestingAdapter, followingsAdapter;

    /**
     * Device language code from LocateUtils, evaluated per fragment instance. It is used as the
     * prefix of every string resource name and may be replaced by "en" in onCreateView before any
     * lookup uses it.
     */
    private String Lang =  LocateUtils.getDeviceLanguage();

    /**
     * Builds the screen in a fixed order. Lang is resolved first because every text lookup depends
     * on it. Views are bound before the listeners whose callbacks touch them are started. The
     * followings list is then populated at once, while the pending list waits for a tap.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_timbre_following, container, false);

        //start in case if language not found
        int langId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        // getIdentifier returns 0 when no string resource is named exactly after the language
        // code. That case becomes an empty string rather than a call to getString(0), which would
        // throw Resources.NotFoundException.
        String lang = langId == 0 ? "" : getResources().getString(langId);
        // If the string resource named after the device language code is missing or empty, Lang falls back to
        // "en". Every later lookup then builds keys such as "en_followings_title2".
        if (TextUtils.isEmpty(lang)){
            Lang = "en";
        }
        //end in case if language not found

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user. getCurrentUser() returns null otherwise, and this call then
        // throws before any view is set up.
        currentUserId = mAuth.getCurrentUser().getUid();

        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        // Children of YFollowRequests are request records keyed by push-style keys. The code reads
        // their senderUID, senderUID1, currentState and ZreceiverUID children, and each row's
        // followKey is one of these keys.
        FollowRequestRef = FirebaseDatabase.getInstance().getReference().child("YFollowRequests");
        NotificationFollowingRef = FirebaseDatabase.getInstance().getReference().child("NotificationFollowing");
        // Presence of ReportsBlocks/Accounts/<currentUserId>/<otherUid> marks that the current
        // user reported or blocked the other account. Pending rows then refuse to open the
        // profile, and following rows collapse.
        ReportBlockAccountsRef = FirebaseDatabase.getInstance().getReference().child("ReportsBlocks").child("Accounts");

        requestingList1 = (RecyclerView) view.findViewById(R.id.requesting_list1);
        linearLayoutManagerRequesting1 = new LinearLayoutManager(getContext());
        linearLayoutManagerRequesting1.setReverseLayout(true);
        linearLayoutManagerRequesting1.setStackFromEnd(true);
        requestingList1.setLayoutManager(linearLayoutManagerRequesting1);

        followingsList = (RecyclerView) view.findViewById(R.id.followings_list);
        linearLayoutManagerFollowings = new LinearLayoutManager(getContext());
        linearLayoutManagerFollowings.setReverseLayout(true);
        linearLayoutManagerFollowings.setStackFromEnd(true);
        followingsList.setLayoutManager(linearLayoutManagerFollowings);


        requestingLay1 = (LinearLayout) view.findViewById(R.id.requesting_frame_lay1);
        requestingNumbers1 = (TextView) view.findViewById(R.id.requesting_numbers1);
        // Starts a persistent listener that shows or hides requestingLay1 with its count. It must
        // run after requestingLay1 and requestingNumbers1 are bound just above, because the
        // callback writes to both.
        RequestingNumbersDetermination();

        requestingLay1.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                // Each expand calls DisplayAllRequestingList1 again, which builds a fresh adapter
                // and stops the previous one. Collapsing only hides the list and leaves the
                // current adapter listening until the next expand or onDestroyView.
                if (!isClicked) {
                    requestingList1.setVisibility(View.VISIBLE);
                    DisplayAllRequestingList1();
                    isClicked = true;
                } else {
                    requestingList1.setVisibility(View.GONE);
                    isClicked = false;
                }
            }
        });

        followingRequestTitle = view.findViewById(R.id.following_request_title);
        followingTitle = view.findViewById(R.id.followings_title2);

        // Each Lang-prefixed name passed to getIdentifier here and in the row and dialog code must
        // exist as a string resource. getIdentifier returns 0 for a missing name, and getString(0)
        // throws. For example, Lang "en" needs "en_following_request_title".
        followingRequestTitle.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_following_request_title", "string", getContext().getPackageName())));
        followingTitle.setText(getResources().getString(getResources()
                .getIdentifier(Lang + "_followings_title2", "string", getContext().getPackageName())));


        // This shows the title while followings exist and hides it otherwise.
        followingTitleVisibility();
        // Unlike the pending list, the followings adapter is created and starts listening
        // immediately.
        DisplayAllUsersFollowings();
        return view;
    }

    /**
     * Runs the same senderUID1 query as DisplayAllUsersFollowings through a separate persistent
     * listener, so the title tracks whether that list has any rows. On cancellation nothing
     * changes and the title keeps its last visibility.
     */
    private void followingTitleVisibility(){
        Query searchUsersFollowingQuery = FollowRequestRef.orderByChild("senderUID1")
                .equalTo(currentUserId);
        searchUsersFollowingQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // exists() is false when no child matches the query, which is the empty-followings
                // case.
                if (snapshot.exists()){
                    followingTitle.setVisibility(View.VISIBLE);
                } else {
                    followingTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Counts every record whose senderUID is the current user, whatever its currentState. This is
     * the same query that DisplayAllRequestingList1 shows, so the number matches the expanded
     * list.
     */
    private void RequestingNumbersDetermination() {
        Query searchUsersRequestingQuery = FollowRequestRef.orderByChild("senderUID").equalTo(currentUserId);
        searchUsersRequestingQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    requestingLay1.setVisibility(View.VISIBLE);
                    // getChildrenCount counts all matching records. For example, two "Requested"
                    // records and one "Rejected" record display "3".
                    requestingNumbers1.setText(String.valueOf(snapshot.getChildrenCount()));
                } else {
                    // When the last pending record disappears, for example after a withdrawal,
                    // both the header and the list are hidden. isClicked is reset so the header
                    // starts collapsed the next time it appears.
                    requestingLay1.setVisibility(View.GONE);
                    requestingList1.setVisibility(View.GONE);
                    isClicked = false;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds a FirebaseRecyclerAdapter over the pending-request query. It installs it on
     * requestingList1, stops any previous adapter and starts listening. Each row shows one of
     * three state buttons and offers withdraw, re-request and open-profile actions.
     */
    private void DisplayAllRequestingList1() {
        Query searchUsersRequestingQuery = FollowRequestRef.orderByChild("senderUID").equalTo(currentUserId);
        // FirebaseUI maps each matching child into a Follow model and keeps the adapter in step
        // with additions, changes and removals under the query.
        FirebaseRecyclerOptions<Follow> options =
                new FirebaseRecyclerOptions.Builder<Follow>()
                        .setQuery(searchUsersRequestingQuery, Follow.class)
                        .build();

        FirebaseRecyclerAdapter<Follow, FollowViewHolder> adapter =
                new FirebaseRecyclerAdapter<Follow, FollowViewHolder>(options) {
                    // Called whenever a row is shown or rebound. Everything set here, including
                    // labels, listeners and click handlers, is set again for the new model, so
                    // nothing from a previous binding of this holder may carry over.
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    protected void onBindViewHolder(@NonNull FollowViewHolder followViewHolder, int position, @NonNull Follow model) {
                        // Key of this row's record under YFollowRequests. The click handlers below
                        // capture it, so they always act on the record bound at this moment.
                        String followKey = getRef(position).getKey();

                        // Labels come from Lang-prefixed resources on every bind.
                        followViewHolder.sinceRequestTxt.setText(getResources().getString(getResources()
                                .getIdentifier((Lang + "_following_request_since_txt"), "string", getContext().getPackageName())));

                        followViewHolder.requestBtn.setText(getResources().getString(getResources()
                                .getIdentifier((Lang + "_all_sender_requested_button"), "string", getContext().getPackageName())));
                        followViewHolder.rejectBtn.setText(getResources().getString(getResources()
                                .getIdentifier((Lang + "_all_sender_requests_reject_button"), "string", getContext().getPackageName())));
                        followViewHolder.blockBtn.setText(getResources().getString(getResources()
                                .getIdentifier((Lang + "_all_sender_block_requests_restricted_button"), "string", getContext().getPackageName())));

                        followViewHolder.receiverUsername.setText(model.getReceiverUsername());
                        followViewHolder.receiverFullName.setText(model.getReceiverFullname());

                        // Both formatters take the stored epoch milliseconds. Any exception, such
                        // as a missing value, is logged, and the two date fields keep their prior
                        // text.
                        try {
                            String time10 = TimeAgoToRecTime.getTimeAgoToRecTime(model.getMilliseconds());
                            followViewHolder.requestTime.setText(time10);

                            String recoveryD10 = TimeAgoToRecDate.getTimeAgoToRecDate(model.getMilliseconds());
                            followViewHolder.requestDate.setText(recoveryD10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Glide caches both the source and the decoded bitmap on disk and shows
                        // the profile placeholder until the image loads or when the URL is null.
                        Glide.with(getContext())
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .load(model.getReceiverProfileImage())
                                .placeholder(R.drawable.ic_baseline_profile)
                                .into(followViewHolder.receiverProfileImage);


                        // Detaches the listener from this holder's previous binding before
                        // attaching a new one. Without this, a reused holder would receive updates
                        // from two request nodes and flip its buttons to whichever fired last.
                        followViewHolder.clearStateListener();
                        followViewHolder.stateRef = FollowRequestRef.child(followKey);
                        // Persistent listener on this single record, so state changes made
                        // elsewhere update the buttons while the row is bound.
                        // addValueEventListener returns the listener, which is stored for
                        // clearStateListener.
                        followViewHolder.stateListener = followViewHolder.stateRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    try {
                                        // getValue() returns null when the child is missing, so
                                        // toString() throws. The catch below then leaves the
                                        // buttons as they were.
                                        String currentState = snapshot.child("currentState").getValue().toString();
                                        // Copies this row's ZreceiverUID into the shared fragment
                                        // field, replacing whatever another row stored there.
                                        receiverUID = snapshot.child("ZreceiverUID").getValue().toString();

                                        // "Requested", "Rejected" and "Blocked" each make exactly
                                        // one of the three buttons visible. Any other state value
                                        // leaves visibility as it was.
                                        if (currentState.equals("Requested")) {
                                            followViewHolder.requestBtn.setVisibility(View.VISIBLE);
                                            // INVISIBLE rather than GONE keeps the hidden buttons'
                                            // space, so the visible one stays in the same slot
                                            // whichever state applies.
                                            followViewHolder.rejectBtn.setVisibility(View.INVISIBLE);
                                            followViewHolder.blockBtn.setVisibility(View.INVISIBLE);
                                        }
                                        if (currentState.equals("Rejected")) {
                                            followViewHolder.requestBtn.setVisibility(View.INVISIBLE);
                                            followViewHolder.rejectBtn.setVisibility(View.VISIBLE);
                                            followViewHolder.blockBtn.setVisibility(View.INVISIBLE);
                                        }
                                        if (currentState.equals("Blocked")) {
                                            followViewHolder.requestBtn.setVisibility(View.INVISIBLE);
                                            followViewHolder.rejectBtn.setVisibility(View.INVISIBLE);
                                            followViewHolder.blockBtn.setVisibility(View.VISIBLE);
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

                        //Requested Button: offers to withdraw the request
                        followViewHolder.requestBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Inflated with a null root because the dialog window supplies the
                                // container. The size is set explicitly after show().
                                View viewDialog = LayoutInflater.from(getActivity())
                                        .inflate(R.layout
                                                        .fragment_my_timbre_followings_cancel_request_dialog
                                                , null);

                                TextView title = viewDialog.findViewById(R.id.requestBtn_dialog_title);
                                TextView message = viewDialog.findViewById(R.id.requestBtn_dialog_message);
                                TextView cancelRequested = viewDialog.findViewById(R.id.confirm_withdraw_request);
                                TextView cancelNow = viewDialog.findViewById(R.id.cancel_withdraw_request);
// Dialog Language--------------------------
                                title.setText(getResources().getString(getResources().getIdentifier((Lang + "_requestBtn_dialog_title"), "string", getContext().getPackageName())));
                                message.setText(getResources().getString(getResources().getIdentifier((Lang + "_requestBtn_dialog_message"), "string", getContext().getPackageName())));
                                cancelRequested.setText(getResources().getString(getResources().getIdentifier((Lang + "_confirm_withdraw_request"), "string", getContext().getPackageName())));
                                cancelNow.setText(getResources().getString(getResources().getIdentifier((Lang + "_cancel_withdraw_request"), "string", getContext().getPackageName())));

                                //-------end---------
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setView(viewDialog);

                                final AlertDialog alertDialog = builder.create();
                                // A transparent window background leaves only the inflated
                                // layout's own background visible around the content.
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                // The window size is applied after show(), because the dialog
                                // window sets its own layout when it is shown.
                                alertDialog.show();

                                //width & height Dialog
                                WindowManager.LayoutParams lFollow = new WindowManager.LayoutParams();
                                Window window = alertDialog.getWindow();
                                lFollow.copyFrom(window.getAttributes());
                                // Width is 70% and height 35% of the screen, truncated by the int
                                // cast. For example, a 1080 x 2340 px display gives 756 x 819 px.
                                lFollow.width = (int) (getResources().getDisplayMetrics().widthPixels* 0.70);
                                lFollow.height = (int) (getResources().getDisplayMetrics().heightPixels* 0.35);
                                window.setLayout(lFollow.width, lFollow.height);
                                //end width and height

                                cancelRequested.setOnClickListener(new View.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.N)
                                    @Override
                                    public void onClick(View v1) {
                                        // Withdrawing deletes the request record and its
                                        // notification mirror. The two removals are independent
                                        // writes with no ordering between them. Deleting the
                                        // record removes the row through the adapter and lowers
                                        // the counter through RequestingNumbersDetermination.
                                        alertDialog.dismiss();

                                        FollowRequestRef
                                                .child(followKey)
                                                .removeValue();

                                        // The key format currentUserId + "___" + receiver matches
                                        // the one Transition01 writes, so this removes the same
                                        // entry.
                                        NotificationFollowingRef
                                                .child("Requested")
                                                .child(currentUserId + "___" + model.getZreceiverUID())
                                                .removeValue();
                                    }
                                });
                                // Dismisses without any database write.
                                cancelNow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        });


                        //Rejected Button
                        followViewHolder.rejectBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dialog for a rejected request. cancelBlocked is labeled "send
                                // another request" and rewrites the record, while cancelNow is
                                // labeled "withdraw" and deletes it.
                                View viewDialog = LayoutInflater.from(getActivity())
                                        .inflate(R.layout
                                                        .fragment_my_timbre_followings_rejected_request_dialog
                                                , null);

                                TextView title = viewDialog.findViewById(R.id.rejectBtn_dialog_title);
                                TextView message = viewDialog.findViewById(R.id.rejectBtn_dialog_message);
                                TextView cancelBlocked = viewDialog.findViewById(R.id.send_another_request);
                                TextView cancelNow = viewDialog.findViewById(R.id.withdraw_request);
// Dialog Language--------------------------
                                title.setText(getResources().getString(getResources().getIdentifier((Lang + "_rejectBtn_dialog_title"), "string", getContext().getPackageName())));
                                message.setText(getResources().getString(getResources().getIdentifier((Lang + "_rejectBtn_dialog_message"), "string", getContext().getPackageName())));
                                cancelBlocked.setText(getResources().getString(getResources().getIdentifier((Lang + "_send_another_request"), "string", getContext().getPackageName())));
                                cancelNow.setText(getResources().getString(getResources().getIdentifier((Lang + "_withdraw_request"), "string", getContext().getPackageName())));

                                //-------end---------
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setView(viewDialog);

                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                alertDialog.show();

                                //width & height Dialog
                                WindowManager.LayoutParams lFollow = new WindowManager.LayoutParams();
                                Window window = alertDialog.getWindow();
                                lFollow.copyFrom(window.getAttributes());
                                // Same 70% x 35% sizing as the withdraw dialog.
                                lFollow.width = (int) (getResources().getDisplayMetrics().widthPixels* 0.70);
                                lFollow.height = (int) (getResources().getDisplayMetrics().heightPixels* 0.35);
                                window.setLayout(lFollow.width, lFollow.height);
                                //end width and height

                                cancelBlocked.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();

                                        // OrderAndRandomnameDetermination must run first, because
                                        // Transition01 copies the fields it fills. Without it,
                                        // stale or null values would be written.
                                        OrderAndRandomnameDetermination();
                                        Transition01(followKey, model);

                                    }
                                });

                                cancelNow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();

                                        // Only the request record is deleted here, and no
                                        // NotificationFollowing entry is touched.
                                        FollowRequestRef
                                                .child(followKey)
                                                .removeValue();
                                    }
                                });
                            }
                        });

                        //Block Button
                        followViewHolder.blockBtn.setOnClickListener(new View.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.N)
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        // Each tap performs a one-shot read of the report/block marker for this
                        // pair. The profile opens only when no marker exists; otherwise the tap
                        // has no visible effect.
                        followViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ReportBlockAccountsRef.child(currentUserId).child(model.getZreceiverUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (!snapshot.exists()){
                                            Intent ProfileIntent = new Intent(v.getContext(), PersonProfileActivity.class);
                                            // CLEAR_TOP with SINGLE_TOP reuses an existing
                                            // PersonProfileActivity instance in the task and
                                            // delivers the intent to it, instead of stacking a new
                                            // copy.
                                            ProfileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            ProfileIntent.putExtra("visit_user_id", model.getZreceiverUID());
                                            v.getContext().startActivity(ProfileIntent);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                            }
                        });
                    }

                    // Inflates with the parent and attachToRoot false so the row receives
                    // LayoutParams. The FollowViewHolder constructor reads them, and with a null
                    // root getLayoutParams() would return null and the constructor would throw.
                    @Override
                    public FollowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                        View view = LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout
                                                .all_following_request_display_layout
                                        , viewGroup, false);
                        FollowViewHolder viewHolder = new FollowViewHolder(view);
                        return viewHolder;
                    }

                    // Detaches the row's record listener when the holder goes back to the pool, so
                    // pooled holders receive no database callbacks.
                    @Override
                    public void onViewRecycled(@NonNull FollowViewHolder holder) {
                        super.onViewRecycled(holder);
                        holder.clearStateListener();
                    }
                };
        // The old adapter is stopped before the new one starts, so only one pending-list query
        // listener is active after each expand.
        requestingList1.setAdapter(adapter);
        if (requestingAdapter != null) {
            requestingAdapter.stopListening();
        }
        requestingAdapter = adapter;
        adapter.startListening();
    }

    /**
     * Captures the current UTC time in the forms Transition01 writes. Each getter builds its own
     * Date, so the strings come from separate clock reads.
     */
    private void OrderAndRandomnameDetermination() {
        // order uses yyyyMMddHHmmss, a fixed 14-digit string whose lexicographic order matches
        // chronological order.
        order = getUTCDate();

        saveCurrentTime = getUTCTimeOnly();

        saveCurrentDate = getUTCDateOnly();

        saveCurrentDateMMM = getUTCDateOnlyMMM();

        // getTimeInMillis is epoch milliseconds, which does not depend on the Calendar's time
        // zone.
        Calendar cal5 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = cal5.getTimeInMillis();
    }

    /**
     * Re-sends a rejected request by rewriting the same record under followKey rather than
     * creating a new one. The record keeps its senderUID and stays in the pending list. It then
     * writes the notification mirror, but only if that first update succeeds.
     */
    private void Transition01(String followKey, Follow model) {
        HashMap<String, Object> followUserMap = new HashMap<>();
        followUserMap.put("receiverUID", model.getZreceiverUID());
        followUserMap.put("requestOrder", order);
        followUserMap.put("requestDate", saveCurrentDateMMM);
        followUserMap.put("requestTime", saveCurrentTime);
        followUserMap.put("milliseconds", milliseconds);
        // Resetting currentState to "Requested" makes the row's state listener switch from the
        // reject button to the requested button.
        followUserMap.put("currentState", "Requested");
        // updateChildren merges only the listed keys, so other children of the record, such as
        // senderUID, stay as they were.
        FollowRequestRef.child(followKey)
                .updateChildren(followUserMap)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        // On failure, neither a notification nor a message is produced, and the
                        // record keeps its previous state.
                        if (task.isSuccessful()) {
                            // The notification entry carries the sender and receiver details
                            // copied from the row's model, plus the freshly captured timestamps.
                            HashMap<String, Object> followingMap = new HashMap<>();
                            followingMap.put("senderUID", currentUserId);
                            followingMap.put("senderFullname", model.getSenderFullname());
                            followingMap.put("senderUsername", model.getSenderUsername());
                            followingMap.put("senderProfileImage", model.getSenderProfileImage());
                            followingMap.put("receiverUID", model.getZreceiverUID());
                            followingMap.put("receiverFullname", model.getReceiverFullname());
                            followingMap.put("receiverUsername", model.getReceiverUsername());
                            followingMap.put("receiverProfileImage", model.getReceiverProfileImage());
                            followingMap.put("requestDate", saveCurrentDateMMM);
                            followingMap.put("requestTime", saveCurrentTime);
                            followingMap.put("milliseconds", milliseconds);
                            followingMap.put("requestOrder", order);

                            // updateChildren creates the entry when it is absent or merges into an
                            // existing one with the same sender/receiver key.
                            NotificationFollowingRef
                                    .child("Requested")
                                    .child(currentUserId + "___" + model.getZreceiverUID())
                                    .updateChildren(followingMap)
                                    .addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {

                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Builds and starts the followings adapter over records whose senderUID1 is the current user.
     * Each row gets state-dependent status buttons, unfollow and removed-account dialogs, profile
     * navigation, and collapse for reported or blocked accounts.
     */
    private void DisplayAllUsersFollowings() {
        Query searchUsersFollowingQuery = FollowRequestRef.orderByChild("senderUID1")
                .equalTo(currentUserId);
        FirebaseRecyclerOptions<Follow> options =
                new FirebaseRecyclerOptions.Builder<Follow>()
                        .setQuery(searchUsersFollowingQuery, Follow.class)
                        .build();

        FirebaseRecyclerAdapter<Follow, FollowViewHolder> adapter =
                new FirebaseRecyclerAdapter<Follow, FollowViewHolder>(options) {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    protected void onBindViewHolder(@NonNull FollowViewHolder followViewHolder, int position, @NonNull Follow model) {
                        // Record key captured by this row's dialogs and state listener.
                        String followKey = getRef(position).getKey();

                        followViewHolder.sinceTxt.setText(getResources().getString(getResources()
                                .getIdentifier((Lang + "_following_since_txt"), "string", getContext().getPackageName())));

                        followViewHolder.unfollowBtn.setText(getResources().getString(getResources()
                                .getIdentifier((Lang + "_all_receiver_unfollow_button"), "string", getContext().getPackageName())));
                        followViewHolder.blockAccountStatusBtn.setText(getResources().getString(getResources()
                                .getIdentifier((Lang + "_all_receiver_blocked_status_button"), "string", getContext().getPackageName())));
                        followViewHolder.canceledAccountStatusBtn.setText(getResources().getString(getResources()
                                .getIdentifier((Lang + "_all_receiver_removed_status_button"), "string", getContext().getPackageName())));

                        followViewHolder.receiverUsername.setText(model.getReceiverUsername());
                        followViewHolder.receiverFullName.setText(model.getReceiverFullname());

                        // Formatting failures are logged, and the acceptance fields keep their
                        // prior text.
                        try {
                            String time10 = TimeAgoToRecTime.getTimeAgoToRecTime(model.getMilliseconds());
                            followViewHolder.acceptanceTime.setText(time10);

                            String recoveryD10 = TimeAgoToRecDate.getTimeAgoToRecDate(model.getMilliseconds());
                            followViewHolder.acceptanceDate.setText(recoveryD10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Picasso shows the placeholder until the receiver's image loads.
                        Picasso.get()
                                .load(model.getReceiverProfileImage())
                                .placeholder(R.drawable.ic_baseline_profile)
                                .into(followViewHolder.receiverProfileImage);

                        // Same detach-then-attach step as in the pending list, so a reused holder
                        // follows only its current record.
                        followViewHolder.clearStateListener();
                        followViewHolder.stateRef = FollowRequestRef.child(followKey);
                        followViewHolder.stateListener = followViewHolder.stateRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    try {
                                        // The two checks are independent. "Blocked" shows only the
                                        // blocked-status button, "Removal" shows only the
                                        // removed-status button, and any other state hides both. A
                                        // missing currentState throws, is caught, and leaves
                                        // visibility unchanged.
                                        String currentState = snapshot.child("currentState").getValue().toString();

                                    if (currentState.equals("Blocked")) {
                                        followViewHolder.blockAccountStatusBtn.setVisibility(View.VISIBLE);
                                    }else{
                                        followViewHolder.blockAccountStatusBtn.setVisibility(View.GONE);
                                    }
                                    if (currentState.equals("Removal")) {
                                        followViewHolder.canceledAccountStatusBtn.setVisibility(View.VISIBLE);
                                    }else{
                                        followViewHolder.canceledAccountStatusBtn.setVisibility(View.GONE);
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

                        // Unfollowing deletes the record. The adapter drops the row, and when no
                        // senderUID1 match remains, followingTitleVisibility hides the title.
                        followViewHolder.unfollowBtn.setOnClickListener(new View.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.N)
                            @Override
                            public void onClick(View v) {
                                View viewDialog = LayoutInflater.from(getActivity())
                                        .inflate(R.layout
                                                        .fragment_my_timbre_following_unfollow_confirmation_dialog
                                                , null);

                                TextView title = viewDialog.findViewById(R.id.unfollowBtn_dialog_title);
                                TextView message = viewDialog.findViewById(R.id.unfollowBtn_dialog_message);
                                TextView cancelRequested = viewDialog.findViewById(R.id.confirm_unfollow_button);
                                TextView cancelNow = viewDialog.findViewById(R.id.cancel_unfollow_account);
// Dialog Language--------------------------
                                title.setText(getResources().getString(getResources().getIdentifier((Lang + "_unfollowBtn_dialog_title"), "string", getContext().getPackageName())));
                                message.setText(getResources().getString(getResources().getIdentifier((Lang + "_unfollowBtn_dialog_message"), "string", getContext().getPackageName())));
                                cancelRequested.setText(getResources().getString(getResources().getIdentifier((Lang + "_confirm_unfollow_button"), "string", getContext().getPackageName())));
                                cancelNow.setText(getResources().getString(getResources().getIdentifier((Lang + "_cancel_unfollow_account"), "string", getContext().getPackageName())));

                                //-------end---------
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setView(viewDialog);

                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                alertDialog.show();

                                //width & height Dialog
                                WindowManager.LayoutParams lFollow = new WindowManager.LayoutParams();
                                Window window = alertDialog.getWindow();
                                lFollow.copyFrom(window.getAttributes());
                                lFollow.width = (int) (getResources().getDisplayMetrics().widthPixels* 0.70);
                                lFollow.height = (int) (getResources().getDisplayMetrics().heightPixels* 0.35);
                                window.setLayout(lFollow.width, lFollow.height);
                                //end width and height

                                cancelRequested.setOnClickListener(new View.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.N)
                                    @Override
                                    public void onClick(View v1) {
                                        alertDialog.dismiss();

                                        // The deletion is the only write, and nothing under
                                        // NotificationFollowing changes.
                                        FollowRequestRef.child(followKey)
                                                .removeValue();
                                    }
                                });
                                cancelNow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        });

                        // The dialog for an account in "Removal" state deletes the record on
                        // confirm, the same as unfollowing.
                        followViewHolder.canceledAccountStatusBtn.setOnClickListener(new View.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.N)
                            @Override
                            public void onClick(View v) {
                                View viewDialog = LayoutInflater.from(getActivity())
                                        .inflate(R.layout.fragment_my_timbre_following_removed_account_retry_confirmation
                                                , null);

                                TextView title = viewDialog.findViewById(R.id.canceledAccountStatusBtn_dialog_title);
                                TextView message = viewDialog.findViewById(R.id.canceledAccountStatusBtn_dialog_message);
                                TextView cancelRequested = viewDialog.findViewById(R.id.confirm_removing_canceled_follow_account);
                                TextView cancelNow = viewDialog.findViewById(R.id.cancel_removing_canceled_follow_account);
                                TextView tip = viewDialog.findViewById(R.id.canceledAccountStatusBtn_dialog_tip);
// Dialog Language--------------------------
                                title.setText(getResources().getString(getResources().getIdentifier((Lang + "_canceledAccountStatusBtn_dialog_title"), "string", getContext().getPackageName())));
                                message.setText(getResources().getString(getResources().getIdentifier((Lang + "_canceledAccountStatusBtn_dialog_message"), "string", getContext().getPackageName())));
                                cancelRequested.setText(getResources().getString(getResources().getIdentifier((Lang + "_confirm_removing_canceled_follow_account"), "string", getContext().getPackageName())));
                                cancelNow.setText(getResources().getString(getResources().getIdentifier((Lang + "_cancel_removing_canceled_follow_account"), "string", getContext().getPackageName())));
                                tip.setText(getResources().getString(getResources().getIdentifier((Lang + "_canceledAccountStatusBtn_dialog_tip"), "string", getContext().getPackageName())));

                                //-------end---------
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setView(viewDialog);

                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                alertDialog.show();

                                //width & height Dialog
                                WindowManager.LayoutParams lFollow = new WindowManager.LayoutParams();
                                Window window = alertDialog.getWindow();
                                lFollow.copyFrom(window.getAttributes());
                                lFollow.width = (int) (getResources().getDisplayMetrics().widthPixels* 0.70);
                                // Uses 45% of the screen height instead of 35%, to fit the extra
                                // tip text. For example, 2340 px becomes 1053 px.
                                lFollow.height = (int) (getResources().getDisplayMetrics().heightPixels* 0.45);
                                window.setLayout(lFollow.width, lFollow.height);
                                //end width and height

                                cancelRequested.setOnClickListener(new View.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.N)
                                    @Override
                                    public void onClick(View v1) {
                                        alertDialog.dismiss();

                                        FollowRequestRef.child(followKey)
                                                .removeValue();
                                    }
                                });
                                cancelNow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        });

                        // No report/block check is made here, because rows of reported or blocked
                        // accounts are collapsed to zero size below and cannot be tapped.
                        followViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent ProfileIntent = new Intent(v.getContext(), PersonProfileActivity.class);
                                ProfileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                ProfileIntent.putExtra("visit_user_id", model.getZreceiverUID());
                                v.getContext().startActivity(ProfileIntent);
                            }
                        });

                        // Restores visibility and the size captured at construction. A holder
                        // collapsed for a reported account may be reused for another row, and
                        // without this reset that row would stay collapsed.
                        followViewHolder.itemView.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams rowLp = followViewHolder.itemView.getLayoutParams();
                        // rowWidth and rowHeight can be MATCH_PARENT or WRAP_CONTENT constants
                        // rather than pixel sizes, so the original sizing behaviour returns.
                        rowLp.width = followViewHolder.rowWidth;
                        rowLp.height = followViewHolder.rowHeight;
                        followViewHolder.itemView.setLayoutParams(rowLp);

                        // Collapse the row when the account has been reported or blocked
                        ReportBlockAccountsRef.child(currentUserId).child(model.getZreceiverUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @RequiresApi(api = Build.VERSION_CODES.N)
                            @SuppressLint("ResourceType")
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // GONE alone can still leave a gap in some parents, so the size is
                                // also set to 0 x 0. The read is one-shot, so a marker added later
                                // takes effect only on the next bind.
                                if (snapshot.exists()) {
                                    followViewHolder.itemView.setVisibility(View.GONE);
                                    ViewGroup.LayoutParams lp = followViewHolder.itemView.getLayoutParams();
                                    lp.height = 0;
                                    lp.width = 0;
                                    followViewHolder.itemView.setLayoutParams(lp);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    }

                    // Inflates with the parent for the same reason as the pending list, because
                    // the constructor needs non-null LayoutParams.
                    @Override
                    public FollowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                        View view = LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout
                                                .all_followings_display_layout
                                        , viewGroup, false);
                        FollowViewHolder viewHolder = new FollowViewHolder(view);
                        return viewHolder;
                    }

                    @Override
                    public void onViewRecycled(@NonNull FollowViewHolder holder) {
                        super.onViewRecycled(holder);
                        holder.clearStateListener();
                    }
                };
        followingsAdapter = adapter;
        followingsList.setAdapter(adapter);
        adapter.startListening();
    }

    /**
     * Detaches both adapters from their lists and stops their database listening before the view
     * goes away, so no adapter callback reaches a destroyed view. A null requestingAdapter means
     * the pending list was never opened.
     */
    @Override
    public void onDestroyView() {
        requestingList1.setAdapter(null);
        followingsList.setAdapter(null);
        if (requestingAdapter != null) { requestingAdapter.stopListening(); }
        if (followingsAdapter != null) { followingsAdapter.stopListening(); }
        super.onDestroyView();
    }

    //VIEW HOLDERS
    public class FollowViewHolder extends RecyclerView.ViewHolder {
        /**
         * One holder class serves both row layouts. findViewById returns null for any ID absent
         * from the inflated layout, so each adapter's binding must touch only the views of its own
         * layout.
         */
        TextView receiverUsername, receiverFullName,requestTime, requestDate, acceptanceTime, acceptanceDate;
        TextView sinceRequestTxt,sinceTxt;
        CircleImageView receiverProfileImage;
        Button requestBtn, rejectBtn, blockBtn;
        Button unfollowBtn,blockAccountStatusBtn,canceledAccountStatusBtn;
        String CURRENT_STATE;
        String currentUserId;
        DatabaseReference UsersRef, FollowRequestRef;
        /**
         * stateRef and stateListener are set together on each bind and cleared together by
         * clearStateListener.
         */
        DatabaseReference stateRef;
        ValueEventListener stateListener;
        /**
         * Size from the inflated row's LayoutParams, used to undo the 0 x 0 collapse when the
         * holder is bound again.
         */
        int rowWidth, rowHeight;


        public FollowViewHolder(View followsView) {
            super(followsView);
            // Non-null only because both onCreateViewHolder implementations inflate with the
            // parent view group.
            rowWidth = followsView.getLayoutParams().width;
            rowHeight = followsView.getLayoutParams().height;

            //------All Requests----------
            receiverUsername = followsView.findViewById(R.id.all_receiver_profile_user_name);
            receiverFullName = followsView.findViewById(R.id.all_receiver_profile_full_name);
            receiverProfileImage = followsView.findViewById(R.id.all_receiver_profile_image);
            requestDate = followsView.findViewById(R.id.all_receiver_request_date);
            requestTime = followsView.findViewById(R.id.all_receiver_request_time);

            requestBtn = followsView.findViewById(R.id.all_sender_requested_button);
            rejectBtn = followsView.findViewById(R.id.all_sender_requests_reject_button);
            blockBtn = followsView.findViewById(R.id.all_sender_block_requests_restricted_button);

            //------All Followings----------
            acceptanceDate = followsView.findViewById(R.id.all_receiver_acceptance_date);
            acceptanceTime = followsView.findViewById(R.id.all_receiver_acceptance_time);

            unfollowBtn = followsView.findViewById(R.id.all_receiver_unfollow_button);
            blockAccountStatusBtn = followsView.findViewById(R.id.all_receiver_blocked_status_button);
            canceledAccountStatusBtn = followsView.findViewById(R.id.all_receiver_removed_status_button);

            // Needs a signed-in user, as in onCreateView.
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
            FollowRequestRef = FirebaseDatabase.getInstance().getReference().child("YFollowRequests");

            //Title language-----
            sinceRequestTxt = followsView.findViewById(R.id.following_request_since_txt);
            sinceTxt = followsView.findViewById(R.id.following_since_txt);
            //end---------
        }

        /**
         * Nulls the listener after removing it, so a second call, such as a rebind following a
         * recycle, is a no-op. stateRef is left set and is replaced on the next bind.
         */
        private void clearStateListener() {
            if (stateListener != null) {
                stateRef.removeEventListener(stateListener);
                stateListener = null;
            }
        }
    }

    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale. A new SimpleDateFormat per
     * call avoids sharing that class, which is not thread-safe. Format is 24-hour HH:mm:ss in UTC.
     */
    public static String getUTCTimeOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * ISO-style yyyy-MM-dd in UTC, so the day can differ from the device's local day near
     * midnight.
     */
    public static String getUTCDateOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * MMM with Locale.ENGLISH yields English month abbreviations such as "Jan" on any device. This
     * form is the one stored as requestDate.
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * A compact 14-digit UTC timestamp with no separators, which sorts correctly as a plain string
     * and is stored as requestOrder.
     */
    public static String getUTCDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }
}
