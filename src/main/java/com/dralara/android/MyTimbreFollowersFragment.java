/*
 * Shows the signed-in user's incoming follow requests and accepted followers as two live Firebase
 * Realtime Database lists, both filtered from the YFollowRequests node by the user's id. Pending
 * requests match on receiverUID and followers match on receiverUID1. The accept, reject, block,
 * unblock and remove actions rewrite those fields and currentState, so a record moves between the
 * two queries or drops out of them instead of being deleted. Each confirmed action first calls
 * OrderAndRandomnameDetermination, which stamps shared time fields that the Transition methods
 * then write. Side effects go to the NotificationFollowing node, keyed sender___receiver, and to
 * ReportsBlocks/Accounts for account blocks.
 */
package com.dralara.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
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

/**
 * Fragment that owns both list adapters and the shared time fields. onCreateView wires everything
 * up and starts the followers list at once. The requests adapter is built only when its header is
 * tapped, and it is rebuilt on each reopen.
 */
public class MyTimbreFollowersFragment extends Fragment {
    /**
     * Device language code, used as the prefix of every label resource name, as in Lang +
     * "_followers_title2". onCreateView swaps it for "en" when no non-empty string resource is
     * named by the bare code. A language without that marker entry therefore uses the en_ labels.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private RecyclerView requestingList, followersList;
    private LinearLayoutManager linearLayoutManagerRequesting, linearLayoutManagerFollowers;
    private TextView followerRequestTitle, followerTitle;
    private LinearLayout requestingLay;
    private TextView requestingNumbers;
    private FirebaseAuth mAuth;
    private String currentUserId;
    /**
     * References to the top-level nodes. YFollowRequests holds one record per follow relationship,
     * with both parties' ids, names, images and currentState. NotificationFollowing holds the
     * Requested and Accepted entries. ReportsBlocks/Accounts holds block entries keyed first by
     * one user id and then by another.
     */
    private DatabaseReference UsersRef, FollowRequestRef, NotificationFollowingRef, ReportBlockAccountsRef;
    /**
     * Toggle for the requests list, where false means collapsed. The header click flips it.
     * RequestingNumbersDetermination resets it to false when no pending request remains, so the
     * next tap opens the list again.
     */
    boolean isClicked;
    /**
     * Epoch milliseconds of the last confirmed action, set by OrderAndRandomnameDetermination and
     * written as the milliseconds field of records and notifications.
     */
    private Long milliseconds;
    /**
     * Shared stamps filled by OrderAndRandomnameDetermination just before each Transition method
     * runs. The Transition methods read these fields instead of computing their own, so calling
     * one without that step writes missing or stale values from the previous action. order is the
     * fourteen-digit UTC stamp, saveCurrentDateMMM is the date with an English month abbreviation,
     * and saveCurrentTime is HH:mm:ss.
     */
    private String saveCurrentDateMMM, saveCurrentDate, saveCurrentTime, saveCurrentTime2, order;

    private static final String TAG = "MyTimbreFollowersFragment";
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Live FirebaseUI adapters, kept so they can be stopped. requestingAdapter is replaced each
     * time the requests list is opened. onDestroyView stops both, so their queries no longer push
     * changes into views that are gone.
     */
    private FirebaseRecyclerAdapter<Follow, FollowViewHolder> requestingAdapter, followersAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_timbre_followers, container, false);

        // getIdentifier returns 0 when no string resource has the language code as its name, and
        // the second test also rejects one that exists but is empty. In either case Lang becomes
        // "en". For example, a device language with no matching resource gives 0, and every later
        // lookup then uses keys such as en_followers_title2.
        if (getResources().getIdentifier(Lang, "string", getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getContext().getPackageName())))) {
            Lang = "en";
        }

        // Firebase :
        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user: FirebaseAuth.getCurrentUser returns null when nobody is
        // signed in, and getUid would then throw. The id is the filter value for both list queries
        // and one part of the notification and block paths.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        FollowRequestRef = FirebaseDatabase.getInstance().getReference().child("YFollowRequests");
        NotificationFollowingRef = FirebaseDatabase.getInstance().getReference().child("NotificationFollowing");
        ReportBlockAccountsRef = FirebaseDatabase.getInstance().getReference().child("ReportsBlocks").child("Accounts");

        // RecyclerViews:
        requestingList = root.findViewById(R.id.requesting_list);
        // Both lists use a reversed layout stacked from the end, which together show the query's
        // last item at the top. Every row in a query shares the same filtered value, so Firebase
        // orders the rows by key and the highest keys appear first.
        linearLayoutManagerRequesting = new LinearLayoutManager(getContext());
        linearLayoutManagerRequesting.setReverseLayout(true);
        linearLayoutManagerRequesting.setStackFromEnd(true);// to start the linearlayout from end
        requestingList.setLayoutManager(linearLayoutManagerRequesting);

        followersList = root.findViewById(R.id.followers_list);
        linearLayoutManagerFollowers = new LinearLayoutManager(getContext());
        linearLayoutManagerFollowers.setReverseLayout(true);
        linearLayoutManagerFollowers.setStackFromEnd(true);// to start the linearlayout from end
        followersList.setLayoutManager(linearLayoutManagerFollowers);

        // Requesting FrameLayout:
        requestingLay = root.findViewById(R.id.requesting_frame_lay);// NOTE: related to requesting_numbers
        requestingNumbers = root.findViewById(R.id.requesting_numbers);// NOTE: related to requesting_frame_lay
        // Requesting numbers determination:
        RequestingNumbersDetermination();
        requestingLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap shows the list and builds a fresh adapter through
                // DisplayAllRequestingList. The second tap only hides the list, leaving that
                // adapter listening. Each reopen builds a new adapter, which stops the old one.
                if (!isClicked) {
                    requestingList.setVisibility(View.VISIBLE);
                    DisplayAllRequestingList();
                    isClicked = true;
                } else {
                    requestingList.setVisibility(View.GONE);
                    isClicked = false;
                }
            }
        });
        // Text Views:
        followerRequestTitle = root.findViewById(R.id.followers_request_title);
        followerTitle = root.findViewById(R.id.followers_title2);
        // Label text is found by name at runtime: Lang plus a fixed suffix, such as
        // en_followers_request_title when Lang is en. A missing resource gives identifier 0, and
        // getString then throws. Each suffix used here therefore needs an entry for every language
        // that passes the check above.
        followerRequestTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_followers_request_title", "string", getContext().getPackageName())));
        followerTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_followers_title2", "string", getContext().getPackageName())));
        followerTitleVisibility();

        // Display the interfaces:
        DisplayAllUsersFollowers();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestingList.setAdapter(null);
        if (requestingAdapter != null) {
            requestingAdapter.stopListening();
        }
        if (followersAdapter != null) {
            followersAdapter.stopListening();
        }
    }

    /**
     * Attaches a persistent listener on records whose receiverUID1 equals the current user, the
     * same filter the followers list uses. The title therefore follows the list as records are
     * accepted into it or removed from it.
     */
    private void followerTitleVisibility() {
        // The title is shown while followers exist and hidden otherwise.
        FollowRequestRef.orderByChild("receiverUID1").equalTo(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Show Text View:
                    followerTitle.setVisibility(View.VISIBLE);
                } else {
                    followerTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Keeps a live count of records whose receiverUID equals the current user, which is the
     * pending-request filter. Accepting or rejecting rewrites receiverUID, so those records drop
     * out and the count shrinks. Blocked requests keep receiverUID and stay counted. For example,
     * three pending records show 3, and accepting one makes the listener fire again and show 2.
     */
    private void RequestingNumbersDetermination() {
        FollowRequestRef.orderByChild("receiverUID").equalTo(currentUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Show Requesting List:
                    requestingLay.setVisibility(View.VISIBLE);
                    // Set requesting numbers dynamically:
                    requestingNumbers.setText(String.valueOf(dataSnapshot.getChildrenCount()));
                } else {
                    // With no pending records, the header and the list are both hidden and the
                    // toggle is reset. A later request then makes the header reappear in the
                    // collapsed state.
                    requestingLay.setVisibility(View.GONE);
                    requestingList.setVisibility(View.GONE);
                    isClicked = false;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds a FirebaseUI adapter over the pending requests. Each bound row gets localized labels,
     * the sender's details and a live state listener. It also gets click handlers for the decision
     * menu, the four action buttons and the row itself. The adapter is stored in requestingAdapter
     * and started at the end.
     */
    private void DisplayAllRequestingList() {
        Query query = FollowRequestRef.orderByChild("receiverUID").equalTo(currentUserId);

        FirebaseRecyclerOptions<Follow> options = new FirebaseRecyclerOptions.Builder<Follow>()
                .setQuery(query, Follow.class)
                .build();

        FirebaseRecyclerAdapter<Follow, FollowViewHolder> firebaseRecyclerAdapter =
                new FirebaseRecyclerAdapter<Follow, FollowViewHolder>(options) {

                    @Override
                    protected void onBindViewHolder(@NonNull FollowViewHolder followViewHolder, int position, @NonNull Follow model) {
                        // The record's database key identifies the request in every write below
                        // and in the removal of its Requested notification.
                        final String FollowKey = getRef(position).getKey();

                        // All four action buttons are labelled here. Which of them is visible is
                        // driven by the decision menu and the state listener, not by this bind.
                        followViewHolder.sinceRequestTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_followers_request_since_txt", "string", getContext().getPackageName())));
                        followViewHolder.receiverAcceptBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_all_receiver_accept_button", "string", getContext().getPackageName())));
                        followViewHolder.receiverRejectBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_all_receiver_reject_button", "string", getContext().getPackageName())));
                        followViewHolder.receiverBlockBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_all_receiver_block_button", "string", getContext().getPackageName())));
                        followViewHolder.receiverBlockedStatusBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_all_receiver_blocked_status_button2", "string", getContext().getPackageName())));

                        followViewHolder.senderUsername.setText(model.getSenderUsername());
                        followViewHolder.senderFullName.setText(model.getSenderFullname());
                        // The time and date texts both come from the record's milliseconds through
                        // the two helpers. Any exception is printed, and the two labels keep their
                        // prior text, which on a recycled row is the previous row's.
                        try {
                            String TimePro = TimeAgoToRecTime.getTimeAgoToRecTime(model.getMilliseconds());
                            followViewHolder.requestTime.setText(TimePro);
                            String TimePro2 = TimeAgoToRecDate.getTimeAgoToRecDate(model.getMilliseconds());
                            followViewHolder.requestDate.setText(TimePro2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Glide loads the sender's image as a bitmap, caching both the original
                        // and the transformed result on disk, and shows the profile placeholder
                        // meanwhile.
                        Glide.with(getContext())
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .load(model.getSenderProfileImage())
                                .placeholder(R.drawable.ic_baseline_profile).into(followViewHolder.senderProfileImage);

                        // A holder is reused across positions, so the listener from its previous
                        // record is removed before a new one is attached to this record's key.
                        // Without this, an older record's state could still toggle this row's
                        // blocked-status button.
                        followViewHolder.clearStateListener();
                        followViewHolder.stateRef = FollowRequestRef.child(FollowKey);
                        followViewHolder.stateListener = followViewHolder.stateRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The blocked-status button is shown only while currentState is
                                // Blocked. A missing currentState makes getValue return null and
                                // toString throw, and the catch then leaves the button as it was.
                                if (dataSnapshot.exists()) {
                                    try {
                                        String mStatus = dataSnapshot.child("currentState").getValue().toString();
                                        if (mStatus.equals("Blocked")) {
                                            followViewHolder.receiverBlockedStatusBtn.setVisibility(View.VISIBLE);
                                        } else {
                                            followViewHolder.receiverBlockedStatusBtn.setVisibility(View.GONE);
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

                        // The popup only chooses which action button is visible; nothing is
                        // written until that button's confirmation dialog is answered. The menu is
                        // built on the application context and anchored to the tapped view.
                        followViewHolder.receiverDecisionMenuBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupMenu popupMenu = new PopupMenu(getActivity().getApplicationContext(), v);
                                popupMenu.getMenuInflater().inflate(R.menu.follow_request_receiver_decision_menu, popupMenu.getMenu());

                                Menu mPopuMenu = popupMenu.getMenu();
                                MenuItem accept_request = mPopuMenu.findItem(R.id.accept_request);
                                MenuItem reject_request = mPopuMenu.findItem(R.id.reject_request);
                                MenuItem block_request = mPopuMenu.findItem(R.id.block_request);

                                accept_request.setTitle(getResources().getString(getResources().getIdentifier(Lang + "_followers_accept_request_title", "string", getContext().getPackageName())));
                                reject_request.setTitle(getResources().getString(getResources().getIdentifier(Lang + "_followers_reject_request_title", "string", getContext().getPackageName())));
                                block_request.setTitle(getResources().getString(getResources().getIdentifier(Lang + "_followers_block_request_title", "string", getContext().getPackageName())));

                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Each choice shows its own button and makes the other two
                                        // INVISIBLE, which keeps their space so the row does not
                                        // change size. Any other id returns false, so the menu
                                        // does not consume it.
                                        switch (item.getItemId()) {
                                            case R.id.accept_request:
                                                followViewHolder.receiverAcceptBtn.setVisibility(View.VISIBLE);
                                                followViewHolder.receiverRejectBtn.setVisibility(View.INVISIBLE);
                                                followViewHolder.receiverBlockBtn.setVisibility(View.INVISIBLE);
                                                return true;
                                            case R.id.reject_request:
                                                followViewHolder.receiverRejectBtn.setVisibility(View.VISIBLE);
                                                followViewHolder.receiverAcceptBtn.setVisibility(View.INVISIBLE);
                                                followViewHolder.receiverBlockBtn.setVisibility(View.INVISIBLE);
                                                return true;
                                            case R.id.block_request:
                                                followViewHolder.receiverBlockBtn.setVisibility(View.VISIBLE);
                                                followViewHolder.receiverRejectBtn.setVisibility(View.INVISIBLE);
                                                followViewHolder.receiverAcceptBtn.setVisibility(View.INVISIBLE);
                                                return true;

                                            default:
                                                return false;
                                        }
                                    }
                                });
                                popupMenu.show();
                            }
                        });

                        // Accept opens a custom confirmation dialog, and only its yes button
                        // writes anything.
                        followViewHolder.receiverAcceptBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog layout is inflated without a parent, so its root
                                // layout params are not applied. The window size set after show
                                // governs the dialog's size instead.
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_timbre_followers_accept_dialog, null);
                                TextView title = view.findViewById(R.id.receiverAcceptBtn_dialog_title);
                                TextView message = view.findViewById(R.id.receiverAcceptBtn_dialog_message);
                                TextView yesBtn = view.findViewById(R.id.confirm_accept_request);
                                TextView noBtn = view.findViewById(R.id.cancel_the_decision_on_request);

                                title.setText(getResources().getString(getResources().getIdentifier(Lang + "_receiverAcceptBtn_dialog_title", "string", getContext().getPackageName())));
                                message.setText(getResources().getString(getResources().getIdentifier(Lang + "_receiverAcceptBtn_dialog_message", "string", getContext().getPackageName())));
                                yesBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_confirm_accept_request", "string", getContext().getPackageName())));
                                noBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_cancel_the_decision_on_request", "string", getContext().getPackageName())));

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setView(view);
                                final AlertDialog alert = builder.create();

                                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alert.show();

                                // The window background is made transparent so the custom layout's
                                // own shape shows, and the size is set after show. For example, a
                                // 1080 by 2400 pixel screen gives 648 by 840, since 1080 × 0.60 =
                                // 648 and 2400 × 0.35 = 840, with the int cast dropping any
                                // fraction.
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
                                int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
                                alert.getWindow().setLayout(width, height);

                                yesBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();

                                        // The shared time fields are stamped first, because
                                        // Transition reads order, saveCurrentDateMMM,
                                        // saveCurrentTime and milliseconds from them.
                                        OrderAndRandomnameDetermination();

                                        // Transition runs its record update and chained
                                        // notification steps asynchronously. The removal below
                                        // then runs at once without waiting, deleting the
                                        // Requested entry under this record's key.
                                        Transition(FollowKey, model);
                                        // 2-) Remove from Pending List (Notification):
                                        RemoveFromNotificationOfPendingList(FollowKey);
                                    }
                                });
                                noBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                            }
                        });

                        // Reject follows the same dialog pattern. Confirming runs Transition2,
                        // which takes the record out of the pending query but sets no
                        // receiverUID1, so the record does not enter the followers list.
                        followViewHolder.receiverRejectBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_timbre_followers_reject_dialog, null);
                                TextView title = view.findViewById(R.id.receiverRejectBtn_dialog_title);
                                TextView message = view.findViewById(R.id.receiverRejectBtn_dialog_message);
                                TextView yesBtn = view.findViewById(R.id.confirm_reject_request);
                                TextView noBtn = view.findViewById(R.id.cancel_the_decision_on_request2);

                                title.setText(getResources().getString(getResources().getIdentifier(Lang + "_receiverRejectBtn_dialog_title", "string", getContext().getPackageName())));
                                message.setText(getResources().getString(getResources().getIdentifier(Lang + "_receiverRejectBtn_dialog_message", "string", getContext().getPackageName())));
                                yesBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_confirm_reject_request", "string", getContext().getPackageName())));
                                noBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_cancel_the_decision_on_request2", "string", getContext().getPackageName())));

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setView(view);
                                final AlertDialog alert = builder.create();

                                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alert.show();

                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
                                int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
                                alert.getWindow().setLayout(width, height);

                                yesBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();

                                        OrderAndRandomnameDetermination();

                                        Transition2(FollowKey, model);
                                        // 2-) Remove from Pending List (Notification):
                                        RemoveFromNotificationOfPendingList(FollowKey);
                                    }
                                });
                                noBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                            }
                        });
                        // Block keeps the record in the pending list. Transition3 changes only
                        // currentState and the blocking stamps, so receiverUID still matches, and
                        // the row's state listener then shows the blocked-status button.
                        followViewHolder.receiverBlockBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_timbre_followers_block_dialog, null);
                                TextView title = view.findViewById(R.id.receiverBlockBtn_dialog_title);
                                TextView message = view.findViewById(R.id.receiverBlockBtn_dialog_message);
                                TextView yesBtn = view.findViewById(R.id.confirm_block_request);
                                TextView noBtn = view.findViewById(R.id.cancel_the_decision_on_request3);

                                title.setText(getResources().getString(getResources().getIdentifier(Lang + "_receiverBlockBtn_dialog_title", "string", getContext().getPackageName())));
                                message.setText(getResources().getString(getResources().getIdentifier(Lang + "_receiverBlockBtn_dialog_message", "string", getContext().getPackageName())));
                                yesBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_confirm_block_request", "string", getContext().getPackageName())));
                                noBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_cancel_the_decision_on_request3", "string", getContext().getPackageName())));

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setView(view);
                                final AlertDialog alert = builder.create();

                                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alert.show();

                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
                                int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
                                alert.getWindow().setLayout(width, height);

                                yesBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();

                                        OrderAndRandomnameDetermination();

                                        Transition3(FollowKey, model);
                                        // 2-) Remove from Pending List (Notification):
                                        RemoveFromNotificationOfPendingList(FollowKey);
                                    }
                                });
                                noBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                            }
                        });
                        // The blocked-status button reverses a request block. Confirming runs
                        // Transition3_0, which sets currentState back to Requested and writes the
                        // Requested notification again, so no notification removal follows here.
                        followViewHolder.receiverBlockedStatusBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_timbre_followers_unblock_dialog, null);
                                TextView title = view.findViewById(R.id.receiverBlockedStatusBtn_dialog_title);
                                TextView message = view.findViewById(R.id.receiverBlockedStatusBtn_dialog_message);
                                TextView yesBtn = view.findViewById(R.id.confirm_unblock_request);
                                TextView noBtn = view.findViewById(R.id.cancel_unblock_request);

                                title.setText(getResources().getString(getResources().getIdentifier(Lang + "_receiverBlockedStatusBtn_dialog_title", "string", getContext().getPackageName())));
                                message.setText(getResources().getString(getResources().getIdentifier(Lang + "_receiverBlockedStatusBtn_dialog_message", "string", getContext().getPackageName())));
                                yesBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_confirm_unblock_request", "string", getContext().getPackageName())));
                                noBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_cancel_unblock_request", "string", getContext().getPackageName())));

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setView(view);
                                final AlertDialog alert = builder.create();

                                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alert.show();

                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
                                int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
                                alert.getWindow().setLayout(width, height);

                                yesBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();

                                        OrderAndRandomnameDetermination();

                                        Transition3_0(FollowKey, model);
                                    }
                                });
                                noBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                            }
                        });
                        // Before opening the sender's profile, a single read checks for an entry
                        // at ReportsBlocks/Accounts under the current user's id and then the
                        // sender's id. The profile opens only when no such entry exists.
                        followViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Is blocked account?
                                ReportBlockAccountsRef.child(currentUserId).child(model.getZsenderUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (!dataSnapshot.exists()) {
                                            Intent myTimbreIntent = new Intent(v.getContext(), PersonProfileActivity.class);
                                            // CLEAR_TOP together with SINGLE_TOP reuses an
                                            // existing PersonProfileActivity in the task,
                                            // delivering this intent to it instead of stacking
                                            // another copy.
                                            myTimbreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            myTimbreIntent.putExtra("visit_user_id", model.getZsenderUID());
                                            v.getContext().startActivity(myTimbreIntent);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }
                        });
                    }

                    @NonNull
                    @Override
                    public MyTimbreFollowersFragment.FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.all_follower_request_display_layout, parent, false);
                        MyTimbreFollowersFragment.FollowViewHolder fvh = new MyTimbreFollowersFragment.FollowViewHolder(view);
                        return fvh;
                    }

                    @Override
                    public void onViewRecycled(@NonNull FollowViewHolder holder) {
                        super.onViewRecycled(holder);
                        holder.clearStateListener();
                    }
                };

        // Opening the list again replaces the adapter. The old adapter is stopped before the new
        // one is attached and started, so one adapter query feeds the list at a time.
        if (requestingAdapter != null) {
            requestingAdapter.stopListening();
        }
        requestingAdapter = firebaseRecyclerAdapter;
        requestingList.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.startListening();
    }

    /**
     * Deletes NotificationFollowing/Requested/{FollowKey}. Request records created in this
     * fragment, such as the follow-back, use the key sender___receiver, the same shape as the
     * Requested notification keys. For such records, this path names the matching notification.
     */
    private void RemoveFromNotificationOfPendingList(String FollowKey) {
        NotificationFollowingRef.child("Requested").child(FollowKey).removeValue();
    }

    /**
     * All stamps are UTC. order is fourteen digits running from year to second, so comparing two
     * order strings matches their time order. saveCurrentDateMMM and saveCurrentTime are the
     * readable date and time written beside it.
     */
    private void OrderAndRandomnameDetermination() {
        order = getUTCDate();

        saveCurrentTime = getUTCTimeOnly();

        saveCurrentDate = getUTCDateOnly();

        saveCurrentDateMMM = getUTCDateOnlyMMM();

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // getTimeInMillis counts from the epoch and does not depend on the Calendar's time zone,
        // so the UTC zone does not change this value.
        milliseconds = calendar.getTimeInMillis();
    }

    /**
     * Accepts a pending request. The update moves the record from the pending query to the
     * followers query and records the acceptance stamps. Once it succeeds, the Requested
     * notification keyed senderUID___currentUserId is deleted. Once that succeeds, an Accepted
     * notification is written under the same key. A failure at any step stops the later steps.
     */
    private void Transition(String FollowKey, Follow model) {
        HashMap acceptMap = new HashMap();
        // Doubling the id takes the record out of the receiverUID == currentUserId query. For
        // example, for user id abc the field becomes abcabc, which no longer equals abc. Setting
        // receiverUID1 to abc makes the record match the followers query.
        acceptMap.put("receiverUID", currentUserId + currentUserId);

        acceptMap.put("receiverUID1", currentUserId);
        acceptMap.put("acceptanceOrder", order);
        acceptMap.put("acceptanceDate", saveCurrentDateMMM);
        acceptMap.put("acceptanceTime", saveCurrentTime);
        acceptMap.put("milliseconds", milliseconds);
        acceptMap.put("currentState", "Accepted");

        // The sender's id is doubled the same way, with senderUID1 holding the plain id.
        // ZsenderUID is left unchanged, and it is the field the rest of this fragment reads for
        // the sender.
        acceptMap.put("senderUID", model.getZsenderUID() + model.getZsenderUID());
        acceptMap.put("senderUID1", model.getZsenderUID());

        FollowRequestRef.child(FollowKey).updateChildren(acceptMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    // 2-) Remove from Pending List (Notification):
                    NotificationFollowingRef.child("Requested").child(model.getZsenderUID() + "___" + currentUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The Accepted notification copies both parties' names and images from
                            // the model, with the current user as receiver, plus the acceptance
                            // stamps.
                            if (task.isSuccessful()) {
                                HashMap notificationMap = new HashMap();
                                notificationMap.put("senderUID", model.getZsenderUID());
                                notificationMap.put("senderFullname", model.getSenderFullname());
                                notificationMap.put("senderUsername", model.getSenderUsername());
                                notificationMap.put("senderProfileImage", (model.getSenderProfileImage()));

                                notificationMap.put("receiverUID", currentUserId);
                                notificationMap.put("receiverFullname", model.getReceiverFullname());
                                notificationMap.put("receiverUsername", model.getReceiverUsername());
                                notificationMap.put("receiverProfileImage", (model.getReceiverProfileImage()));

                                notificationMap.put("acceptDate", saveCurrentDateMMM);
                                notificationMap.put("acceptTime", saveCurrentTime);
                                notificationMap.put("milliseconds", milliseconds);
                                notificationMap.put("acceptOrder", order);

                                NotificationFollowingRef.child("Accepted").child(model.getZsenderUID() + "___" + currentUserId).updateChildren(notificationMap).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {

                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Rejects a pending request. receiverUID is doubled so the record leaves the pending query,
     * and currentState becomes Rejected with rejection stamps. After success, the Requested
     * notification keyed senderUID___currentUserId is deleted. No receiverUID1 and no rejection
     * notification is written.
     */
    private void Transition2(String FollowKey, Follow model) {
        HashMap rejectMap = new HashMap();
        rejectMap.put("receiverUID", currentUserId + currentUserId);
        rejectMap.put("rejectionOrder", order);
        rejectMap.put("rejectionDate", saveCurrentDateMMM);
        rejectMap.put("rejectionTime", saveCurrentTime);
        rejectMap.put("currentState", "Rejected");

        FollowRequestRef.child(FollowKey).updateChildren(rejectMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    // 2-) Remove from Pending List (Notification):
                    NotificationFollowingRef.child("Requested").child(model.getZsenderUID() + "___" + currentUserId).removeValue();
                }
            }
        });
    }

    /**
     * Blocks a pending request without moving it: only currentState and the blocking stamps
     * change, so the record still matches the pending query. After success, the Requested
     * notification keyed senderUID___currentUserId is deleted.
     */
    private void Transition3(String FollowKey, Follow model) {
        HashMap blockMap = new HashMap();
        blockMap.put("blockingOrder", order);
        blockMap.put("blockingDate", saveCurrentDateMMM);
        blockMap.put("blockingTime", saveCurrentTime);
        blockMap.put("currentState", "Blocked");

        FollowRequestRef.child(FollowKey).updateChildren(blockMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    // 2-) Remove from Pending List (Notification):
                    NotificationFollowingRef.child("Requested").child(model.getZsenderUID() + "___" + currentUserId).removeValue();
                }
            }
        });
    }

    /**
     * Undoes a request block. currentState returns to Requested with unblocking stamps. After
     * success, a Requested notification is rebuilt from the model's names and images with the new
     * stamps.
     */
    private void Transition3_0(String FollowKey, Follow model) {
        HashMap unblockMap = new HashMap();
        unblockMap.put("unblockingOrder", order);
        unblockMap.put("unblockingDate", saveCurrentDateMMM);
        unblockMap.put("unblockingTime", saveCurrentTime);
        unblockMap.put("currentState", "Requested");

        FollowRequestRef.child(FollowKey).updateChildren(unblockMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    HashMap notificationMap = new HashMap();
                    notificationMap.put("senderUID", model.getZsenderUID());
                    notificationMap.put("senderFullname", model.getSenderFullname());
                    notificationMap.put("senderUsername", model.getSenderUsername());
                    notificationMap.put("senderProfileImage", (model.getSenderProfileImage()));
                    notificationMap.put("receiverUID", currentUserId);
                    notificationMap.put("receiverFullname", model.getReceiverFullname());
                    notificationMap.put("receiverUsername", model.getReceiverUsername());
                    notificationMap.put("receiverProfileImage", (model.getReceiverProfileImage()));
                    notificationMap.put("requestDate", saveCurrentDateMMM);
                    notificationMap.put("requestTime", saveCurrentTime);
                    notificationMap.put("milliseconds", milliseconds);
                    notificationMap.put("requestOrder", order);

                    // The key has the same shape, senderId___currentUserId, that Transition and
                    // Transition2 delete from. An unblocked request therefore again has a
                    // Requested entry where accepting or rejecting will look for it.
                    NotificationFollowingRef.child("Requested").child(model.getZsenderUID() + "___" + currentUserId).updateChildren(notificationMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Builds and starts the followers adapter over records whose receiverUID1 equals the current
     * user, a field that Transition sets on acceptance and Transition5 clears on removal. Rows
     * hide themselves when a block entry exists. Each row's more-button opens a bottom sheet for
     * block, unblock, follow back and remove.
     */
    private void DisplayAllUsersFollowers() {
        Query query = FollowRequestRef.orderByChild("receiverUID1").equalTo(currentUserId);

        FirebaseRecyclerOptions<Follow> options = new FirebaseRecyclerOptions.Builder<Follow>()
                .setQuery(query, Follow.class)
                .build();

        FirebaseRecyclerAdapter<Follow, FollowViewHolder> firebaseRecyclerAdapter =
                new FirebaseRecyclerAdapter<Follow, FollowViewHolder>(options) {

                    @Override
                    protected void onBindViewHolder(@NonNull FollowViewHolder followViewHolder, int position, @NonNull Follow model) {
                        final String FollowKey = getRef(position).getKey();

                        followViewHolder.sinceAcceptanceTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_followers_acceptance_since_txt", "string", getContext().getPackageName())));

                        followViewHolder.senderUsername.setText(model.getSenderUsername());

                        followViewHolder.senderFullName.setText(model.getSenderFullname());

                        try {
                            String TimePro = TimeAgoToRecTime.getTimeAgoToRecTime(model.getMilliseconds());
                            followViewHolder.acceptanceTime.setText(TimePro);
                            String TimePro2 = TimeAgoToRecDate.getTimeAgoToRecDate(model.getMilliseconds());
                            followViewHolder.acceptanceDate.setText(TimePro2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Follower rows load the sender's image with Picasso, showing the profile
                        // placeholder while it loads.
                        Picasso.get().load(model.getSenderProfileImage()).placeholder(R.drawable.ic_baseline_profile).into(followViewHolder.senderProfileImage);

                        // A new bottom sheet is created on each tap. Its block and unblock options
                        // are switched by a fresh read of the record, and the follow-back option
                        // is hidden when a reverse request already exists.
                        followViewHolder.receiverDecisionMoreMenuBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
                                dialog.setContentView(R.layout.bottom_sheet_layout_for_my_timbre_followers_fragment);// Style the bottom sheet
                                dialog.setCanceledOnTouchOutside(true);

                                TextView blockAccount = dialog.findViewById(R.id.followers_block_account);
                                TextView unblockAccount = dialog.findViewById(R.id.followers_unblock_account);
                                TextView mutualFollow = dialog.findViewById(R.id.Tofollower_following_request);
                                TextView removeAccount = dialog.findViewById(R.id.followers_remove_account);

                                blockAccount.setText(getResources().getString(getResources().getIdentifier(Lang + "_followers_block_account", "string", getContext().getPackageName())));
                                unblockAccount.setText(getResources().getString(getResources().getIdentifier(Lang + "_followers_unblock_account", "string", getContext().getPackageName())));
                                mutualFollow.setText(getResources().getString(getResources().getIdentifier(Lang + "_Tofollower_following_request", "string", getContext().getPackageName())));
                                removeAccount.setText(getResources().getString(getResources().getIdentifier(Lang + "_followers_remove_account", "string", getContext().getPackageName())));

                                // The record is read once when the sheet opens. A missing
                                // currentState or ZsenderUID makes toString throw, and the catch
                                // then leaves every option as the layout defines it.
                                FollowRequestRef.child(FollowKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            try {
                                                String mStatus = dataSnapshot.child("currentState").getValue().toString();
                                                final String ZsenderUID = dataSnapshot.child("ZsenderUID").getValue().toString();

                                                // Blocked shows only unblock, and any other state
                                                // shows only block, so the two options never show
                                                // together.
                                                if (mStatus.equals("Blocked")) {
                                                    unblockAccount.setVisibility(View.VISIBLE);
                                                    blockAccount.setVisibility(View.GONE);
                                                } else {
                                                    unblockAccount.setVisibility(View.GONE);
                                                    blockAccount.setVisibility(View.VISIBLE);
                                                }

                                                // Looks for a record whose uniqueCode is
                                                // currentUserId followed by the sender's id, the
                                                // value the follow-back write below stores. For
                                                // example, users abc (current) and xyz give abcxyz,
                                                // and if such a record exists the follow-back option
                                                // is hidden. This step only hides the option, so it
                                                // stays visible when nothing is found.
                                                FollowRequestRef.orderByChild("uniqueCode").equalTo(currentUserId + ZsenderUID).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.exists()) {
                                                            mutualFollow.setVisibility(View.GONE);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                                // set up button actions
                                blockAccount.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_timbre_followers_block_dialog2, null);
                                        TextView title = view.findViewById(R.id.block2_dialog_title);
                                        TextView message = view.findViewById(R.id.block2_dialog_message);
                                        TextView yesBtn = view.findViewById(R.id.confirm_block_the_account);
                                        TextView noBtn = view.findViewById(R.id.cancel_the_decision_on_request3_2);

                                        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_block2_dialog_title", "string", getContext().getPackageName())));
                                        message.setText(getResources().getString(getResources().getIdentifier(Lang + "_block2_dialog_message", "string", getContext().getPackageName())));
                                        yesBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_confirm_block_the_account", "string", getContext().getPackageName())));
                                        noBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_cancel_the_decision_on_request3_2", "string", getContext().getPackageName())));

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setView(view);
                                        final AlertDialog alert = builder.create();

                                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alert.show();

                                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
                                        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
                                        alert.getWindow().setLayout(width, height);

                                        yesBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();

                                                OrderAndRandomnameDetermination();

                                                // Blocking from the followers list goes through
                                                // Transition3_1. It marks the record Blocked and
                                                // also writes a ReportsBlocks entry for the
                                                // follower.
                                                final String ZsenderUID = model.getZsenderUID();

                                                Transition3_1(FollowKey, ZsenderUID);
                                            }
                                        });
                                        noBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();
                                            }
                                        });
                                    }
                                });
                                // Unblock is visible only when the record's state was Blocked when
                                // the sheet opened. Its confirmation runs Transition4.
                                unblockAccount.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_timbre_followers_unblock_dialog2, null);
                                        TextView title = view.findViewById(R.id.unblock2_dialog_title);
                                        TextView message = view.findViewById(R.id.unblock2_dialog_message);
                                        TextView yesBtn = view.findViewById(R.id.confirm_unblock_the_account);
                                        TextView noBtn = view.findViewById(R.id.cancel_the_decision_on_request4_2);

                                        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_unblock2_dialog_title", "string", getContext().getPackageName())));
                                        message.setText(getResources().getString(getResources().getIdentifier(Lang + "_unblock2_dialog_message", "string", getContext().getPackageName())));
                                        yesBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_confirm_unblock_the_account", "string", getContext().getPackageName())));
                                        noBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_cancel_the_decision_on_request4_2", "string", getContext().getPackageName())));

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setView(view);
                                        final AlertDialog alert = builder.create();

                                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alert.show();

                                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
                                        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
                                        alert.getWindow().setLayout(width, height);

                                        yesBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();

                                                OrderAndRandomnameDetermination();

                                                final String ZsenderUID = model.getZsenderUID();

                                                // Transition4 sets the record back to Accepted and
                                                // then deletes the block entry.
                                                Transition4(FollowKey, ZsenderUID);
                                            }
                                        });
                                        noBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();
                                            }
                                        });
                                    }
                                });
                                // Follow back asks for confirmation in a larger dialog. Confirming
                                // writes a new request record from the current user to this
                                // follower and, once that succeeds, its Requested notification.
                                mutualFollow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_timbre_followers_mutualfollow_dialog, null);
                                        TextView title = view.findViewById(R.id.follow2_dialog_title);
                                        TextView message = view.findViewById(R.id.follow2_dialog_message);
                                        TextView yesBtn = view.findViewById(R.id.confirm_mutual_follow_request);
                                        TextView noBtn = view.findViewById(R.id.cancel_confirm_mutual_request);

                                        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_follow2_dialog_title", "string", getContext().getPackageName())));
                                        message.setText(getResources().getString(getResources().getIdentifier(Lang + "_follow2_dialog_message", "string", getContext().getPackageName())));
                                        yesBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_confirm_mutual_follow_request", "string", getContext().getPackageName())));
                                        noBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_cancel_confirm_mutual_request", "string", getContext().getPackageName())));

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setView(view);
                                        final AlertDialog alert = builder.create();

                                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alert.show();

                                        // This dialog is larger, 70 percent of the screen width
                                        // and 45 percent of its height. For example, 1080 by 2400
                                        // pixels gives 756 by 1080.
                                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.70);
                                        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.45);
                                        alert.getWindow().setLayout(width, height);

                                        yesBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();

                                                OrderAndRandomnameDetermination();

                                                // Creates the reverse request with the roles
                                                // swapped. The current user is the sender, so their
                                                // name and image come from the model's receiver
                                                // fields, and the follower becomes the receiver with
                                                // the model's sender fields.
                                                HashMap followMap = new HashMap();
                                                followMap.put("senderUID", currentUserId);
                                                followMap.put("senderFullname", model.getReceiverFullname());
                                                followMap.put("senderUsername", model.getReceiverUsername());
                                                followMap.put("senderProfileImage", (model.getReceiverProfileImage()));
                                                followMap.put("receiverUID", model.getZsenderUID());
                                                followMap.put("receiverFullname", model.getSenderFullname());
                                                followMap.put("receiverUsername", model.getSenderUsername());
                                                followMap.put("receiverProfileImage", (model.getSenderProfileImage()));
                                                followMap.put("requestDate", saveCurrentDateMMM);
                                                followMap.put("requestTime", saveCurrentTime);
                                                followMap.put("milliseconds", milliseconds);
                                                followMap.put("currentState", "Requested");
                                                followMap.put("requestOrder", order);
                                                // uniqueCode is the sender id followed by the
                                                // receiver id, the value the bottom sheet queries to
                                                // hide this option once a reverse request exists.
                                                followMap.put("uniqueCode", currentUserId + model.getZsenderUID());

                                                followMap.put("ZsenderUID", currentUserId);
                                                followMap.put("ZreceiverUID", model.getZsenderUID());

                                                // The record key and the notification key are both
                                                // currentUserId___followerId. When the follower
                                                // later accepts or rejects, that side builds the
                                                // same key from ZsenderUID and its own id.
                                                FollowRequestRef.child(currentUserId + "___" + model.getZsenderUID()).updateChildren(followMap).addOnCompleteListener(new OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(@NonNull Task task) {
                                                        if (task.isSuccessful()) {
                                                            HashMap notificationMap = new HashMap();
                                                            notificationMap.put("senderUID", currentUserId);
                                                            notificationMap.put("senderFullname", model.getReceiverFullname());
                                                            notificationMap.put("senderUsername", model.getReceiverUsername());
                                                            notificationMap.put("senderProfileImage", (model.getReceiverProfileImage()));
                                                            notificationMap.put("receiverUID", model.getZsenderUID());
                                                            notificationMap.put("receiverFullname", model.getSenderFullname());
                                                            notificationMap.put("receiverUsername", model.getSenderUsername());
                                                            notificationMap.put("receiverProfileImage", (model.getSenderProfileImage()));
                                                            notificationMap.put("requestDate", saveCurrentDateMMM);
                                                            notificationMap.put("requestTime", saveCurrentTime);
                                                            notificationMap.put("milliseconds", milliseconds);
                                                            notificationMap.put("requestOrder", order);

                                                            NotificationFollowingRef.child("Requested").child(currentUserId + "___" + model.getZsenderUID()).updateChildren(notificationMap).addOnCompleteListener(new OnCompleteListener() {
                                                                @Override
                                                                public void onComplete(@NonNull Task task) {

                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        noBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();
                                            }
                                        });
                                    }
                                });
                                // Remove ends the follow from the receiver's side through
                                // Transition5, which takes the record out of the followers query.
                                removeAccount.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_timbre_followers_removal_dialog, null);
                                        TextView title = view.findViewById(R.id.remove2_dialog_title);
                                        TextView message = view.findViewById(R.id.remove2_dialog_message);
                                        TextView yesBtn = view.findViewById(R.id.confirm_removal_accepted_account);
                                        TextView noBtn = view.findViewById(R.id.cancel_removal_accepted_account);

                                        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_remove2_dialog_title", "string", getContext().getPackageName())));
                                        message.setText(getResources().getString(getResources().getIdentifier(Lang + "_remove2_dialog_message", "string", getContext().getPackageName())));
                                        yesBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_confirm_removal_accepted_account", "string", getContext().getPackageName())));
                                        noBtn.setText(getResources().getString(getResources().getIdentifier(Lang + "_cancel_removal_accepted_account", "string", getContext().getPackageName())));

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setView(view);
                                        final AlertDialog alert = builder.create();

                                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alert.show();

                                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.70);
                                        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.35);
                                        alert.getWindow().setLayout(width, height);

                                        yesBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();

                                                OrderAndRandomnameDetermination();

                                                Transition5(FollowKey);
                                            }
                                        });
                                        noBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();
                                            }
                                        });
                                    }
                                });
                                // The sheet is shown right away. The option visibility arrives
                                // later from the asynchronous reads, so an option can change while
                                // the sheet is open.
                                dialog.show();
                            }
                        });
                        // Follower rows open the profile with no block check at click time; rows
                        // with a block entry are already collapsed by the check below.
                        followViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent profileIntent = new Intent(v.getContext(), PersonProfileActivity.class);
                                profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                profileIntent.putExtra("visit_user_id", model.getZsenderUID());
                                v.getContext().startActivity(profileIntent);
                            }
                        });
                        // A single read checks for an entry in ReportsBlocks/Accounts under the
                        // current user's id and then this follower's id. If one exists, the row is
                        // hidden and also shrunk to zero width and height so it takes no space.
                        // Otherwise visibility and the size saved at holder creation are restored,
                        // because a holder hidden for one follower may be reused for another.
                        ReportBlockAccountsRef.child(currentUserId).child(model.getZsenderUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // Hide Container View :
                                    followViewHolder.itemView.setVisibility(View.GONE);
                                    ViewGroup.LayoutParams param = followViewHolder.itemView.getLayoutParams();
                                    param.height = 0;
                                    param.width = 0;
                                    followViewHolder.itemView.setLayoutParams(param);
                                } else {
                                    followViewHolder.itemView.setVisibility(View.VISIBLE);
                                    ViewGroup.LayoutParams param = followViewHolder.itemView.getLayoutParams();
                                    // itemHeight and itemWidth are the layout-param values read
                                    // when the holder was created. They may be the MATCH_PARENT or
                                    // WRAP_CONTENT constants rather than pixel sizes.
                                    param.height = followViewHolder.itemHeight;
                                    param.width = followViewHolder.itemWidth;
                                    followViewHolder.itemView.setLayoutParams(param);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }

                    @NonNull
                    @Override
                    public MyTimbreFollowersFragment.FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.all_followers_display_layout, parent, false);
                        MyTimbreFollowersFragment.FollowViewHolder fvh = new MyTimbreFollowersFragment.FollowViewHolder(view);
                        return fvh;
                    }
                };
        // Unlike the requests adapter, this one is built once per view creation and is not
        // replaced.
        followersAdapter = firebaseRecyclerAdapter;
        followersList.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.startListening();
    }

    /**
     * Blocks an accepted follower. The record's currentState becomes Blocked with blocking stamps,
     * and after success the Accepted notification under this record's key is deleted. Separately
     * and without waiting, ReportsBlocks/Accounts/{followerId}/{currentUserId} is written with the
     * stamps and the blocker's id. Rows in this list check the opposite path, the current user
     * first and then the follower.
     */
    private void Transition3_1(String FollowKey, String ZsenderUID) {
        HashMap blockingAccountMap = new HashMap();
        blockingAccountMap.put("blockingAccountOrder", order);
        blockingAccountMap.put("blockingAccountDate", saveCurrentDateMMM);
        blockingAccountMap.put("blockingAccountTime", saveCurrentTime);
        blockingAccountMap.put("currentState", "Blocked");

        FollowRequestRef.child(FollowKey).updateChildren(blockingAccountMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    // FollowKey is used as the Accepted notification key. Transition writes that
                    // entry under senderUID___currentUserId, so the two paths match when the
                    // record key has that shape.
                    NotificationFollowingRef.child("Accepted").child(FollowKey).removeValue();
                }
            }
        });

        HashMap infoMap = new HashMap();
        infoMap.put("blockingAccountDate", saveCurrentDateMMM);
        infoMap.put("blockingAccountTime", saveCurrentTime);
        infoMap.put("milliseconds", milliseconds);
        infoMap.put("blocker", currentUserId);

        ReportBlockAccountsRef.child(ZsenderUID).child(currentUserId).updateChildren(infoMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {

                }
            }
        });
    }

    /**
     * Unblocks a follower. currentState returns to Accepted with unblocking stamps, and only after
     * that update succeeds is the entry at ReportsBlocks/Accounts/{followerId}/{currentUserId}
     * removed. The block never changed receiverUID1, so the record stayed in the followers query
     * throughout.
     */
    private void Transition4(String FollowKey, String ZsenderUID) {
        HashMap unblockingAccountMap = new HashMap();
        unblockingAccountMap.put("unblockingAccountOrder", order);
        unblockingAccountMap.put("unblockingAccountDate", saveCurrentDateMMM);
        unblockingAccountMap.put("unblockingAccountTime", saveCurrentTime);
        unblockingAccountMap.put("currentState", "Accepted");

        FollowRequestRef.child(FollowKey).updateChildren(unblockingAccountMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    ReportBlockAccountsRef.child(ZsenderUID).child(currentUserId).removeValue();
                }
            }
        });
    }

    /**
     * Removes a follower. Doubling receiverUID1 takes the record out of the followers query, as
     * Transition does for receiverUID, and currentState becomes Removal. After success, the
     * Accepted notification under this record's key is deleted. For example, user id abc stores
     * abcabc, and the record itself stays in the database.
     */
    private void Transition5(String FollowKey) {
        HashMap removeAccountMap = new HashMap();
        removeAccountMap.put("receiverUID1", currentUserId + currentUserId);
        removeAccountMap.put("receiverRemovingAccountOrder", order);
        removeAccountMap.put("receiverRemovingAccountDate", saveCurrentDateMMM);
        removeAccountMap.put("receiverRemovingAccountTime", saveCurrentTime);
        removeAccountMap.put("currentState", "Removal");

        FollowRequestRef.child(FollowKey).updateChildren(removeAccountMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    NotificationFollowingRef.child("Accepted").child(FollowKey).removeValue();
                }
            }
        });
    }

    /**
     * Reads the record and writes a reverse request from the current user to its sender, keyed
     * currentUserId___senderId, with uniqueCode set to currentUserId followed by senderId. Unlike
     * the bottom-sheet follow-back, it stores its notification as
     * NotificationFollowing/{senderId}/Requested/{order}, holding the current user's id.
     */
    private void Transition00(String FollowKey) {
        // addValueEventListener stays attached, so this runs on the first read and again on each
        // later change to the record, stamping and writing each time.
        FollowRequestRef.child(FollowKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Names and images are copied from the record's sender and receiver fields, so
                    // the new request carries both parties' display data with the roles swapped.
                    final String zsenderUID = dataSnapshot.child("ZsenderUID").getValue().toString();
                    final String senderUsername = dataSnapshot.child("senderUsername").getValue().toString();
                    final String senderFullname = dataSnapshot.child("senderFullname").getValue().toString();
                    final String senderProfileImage = dataSnapshot.child("senderProfileImage").getValue().toString();
                    final String receiverUsername = dataSnapshot.child("receiverUsername").getValue().toString();
                    final String receiverFullname = dataSnapshot.child("receiverFullname").getValue().toString();
                    final String receiverProfileImage = dataSnapshot.child("receiverProfileImage").getValue().toString();

                    // # Random Name and Order #:
                    OrderAndRandomnameDetermination();

                    HashMap followMap = new HashMap();
                    followMap.put("senderUID", currentUserId);
                    followMap.put("senderFullname", receiverFullname);
                    followMap.put("senderUsername", receiverUsername);
                    followMap.put("senderProfileImage", receiverProfileImage);
                    followMap.put("receiverUID", zsenderUID);
                    followMap.put("receiverFullname", senderFullname);
                    followMap.put("receiverUsername", senderUsername);
                    followMap.put("receiverProfileImage", senderProfileImage);
                    followMap.put("requestDate", saveCurrentDateMMM);
                    followMap.put("requestTime", saveCurrentTime);
                    followMap.put("milliseconds", milliseconds);
                    followMap.put("currentState", "Requested");
                    followMap.put("requestOrder", order);
                    followMap.put("uniqueCode", currentUserId + zsenderUID);

                    followMap.put("ZsenderUID", currentUserId);
                    followMap.put("ZreceiverUID", zsenderUID);

                    FollowRequestRef.child(currentUserId + "___" + zsenderUID).updateChildren(followMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()) {
                                NotificationFollowingRef.child(zsenderUID).child("Requested").child(order).setValue(currentUserId);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Both adapters share this holder although they inflate different layouts. A view whose id is
     * absent from the inflated layout is null, so each bind uses only the fields its own layout
     * provides. stateRef and stateListener track the single live state listener of a request row.
     */
    public class FollowViewHolder extends RecyclerView.ViewHolder {
        TextView senderUsername, senderFullName, requestTime, requestDate, acceptanceTime, acceptanceDate, sinceRequestTxt, sinceAcceptanceTxt;
        CircleImageView senderProfileImage;
        ImageButton receiverDecisionMenuBtn, receiverDecisionMoreMenuBtn;
        String CURRENT_STATE;
        String currentUserId;
        Button receiverAcceptBtn, receiverRejectBtn, receiverBlockBtn, receiverBlockedStatusBtn;
        int itemWidth, itemHeight;
        DatabaseReference UsersRef, FollowRequestRef;
        DatabaseReference stateRef;
        ValueEventListener stateListener;

        public FollowViewHolder(@NonNull View itemView) {
            super(itemView);
            senderUsername = itemView.findViewById(R.id.all_sender_profile_user_name);
            senderFullName = itemView.findViewById(R.id.all_sender_profile_full_name);
            senderProfileImage = itemView.findViewById(R.id.all_sender_profile_image);
            requestDate = itemView.findViewById(R.id.all_sender_request_date);
            requestTime = itemView.findViewById(R.id.all_sender_request_time);
            acceptanceDate = itemView.findViewById(R.id.all_sender_acceptance_date);
            acceptanceTime = itemView.findViewById(R.id.all_sender_acceptance_time);
            receiverDecisionMenuBtn = itemView.findViewById(R.id.all_receiver_decision_menu_button);
            receiverAcceptBtn = itemView.findViewById(R.id.all_receiver_accept_button);
            receiverRejectBtn = itemView.findViewById(R.id.all_receiver_reject_button);
            receiverBlockBtn = itemView.findViewById(R.id.all_receiver_block_button);
            receiverBlockedStatusBtn = itemView.findViewById(R.id.all_receiver_blocked_status_button2);
            receiverDecisionMoreMenuBtn = itemView.findViewById(R.id.all_receiver_decision_more_menu_button);
            // The inflated layout params are captured once at creation. The followers bind
            // restores them after a row for a blocked follower was shrunk to zero.
            itemWidth = itemView.getLayoutParams().width;
            itemHeight = itemView.getLayoutParams().height;
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
            FollowRequestRef = FirebaseDatabase.getInstance().getReference().child("YFollowRequests");
            // NOTE : Title :
            sinceRequestTxt = itemView.findViewById(R.id.followers_request_since_txt);
            sinceAcceptanceTxt = itemView.findViewById(R.id.followers_acceptance_since_txt);
        }

        /**
         * The request bind sets stateRef together with stateListener, so a non-null listener
         * always has its reference. Clearing the field makes a second call do nothing.
         */
        private void clearStateListener() {
            if (stateListener != null) {
                stateRef.removeEventListener(stateListener);
                stateListener = null;
            }
        }
    }

    /**
     * Returns the current UTC time as 24-hour HH:mm:ss, using Locale.ENGLISH for ASCII digits.
     * SimpleDateFormat is not thread-safe, and each call here builds its own instance.
     */
    public static String getUTCTimeOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Returns the current UTC date as yyyy-MM-dd, with a numeric month.
     */
    public static String getUTCDateOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Returns the current UTC date with MMM between the four-digit year and the two-digit day,
     * which under Locale.ENGLISH is a three-letter month abbreviation. This is the form written to
     * every date field in this fragment.
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Returns fourteen digits with no separators, year to second in UTC, used as order. Each part
     * has a fixed width, so sorting the strings sorts the moments they stand for.
     */
    public static String getUTCDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }
}
