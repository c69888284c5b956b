/*
 * Shows a horizontal list of top posts in a bottom sheet, leaving out posts by accounts the
 * current user has reported or blocked. Loading is chained: MyReportBlockPosts first collects the
 * blocked account uids, and only then does getUsers read PostsTop and pass the filtered, reversed
 * list to the adapter, so the filter is complete before any post is added. While the list is
 * scrolled, the first visible post is checked against Positioning2 and removed from the adapter's
 * list when a matching entry exists. A MediaPlayer is created with the view and released when the
 * view is destroyed.
 */
package com.dralara.android;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ExampleBottomSheetDialogForTopPostsInMainActivity extends BottomSheetDialogFragment {

    /**
     * TopPostsKeyList records every post key already handed to the adapter so no key is added
     * twice; myReportedUIDList holds the uids whose posts are filtered out.
     */
    List<String> TopPostsKeyList = new ArrayList<>(), myReportedUIDList = new ArrayList<>();
    private ExampleBottomSheetDialogForTopPostsInMainActivityAdapter mainActivityTopListAdapter;
    private RecyclerView recyclerView;
    private FirebaseAuth mAuth;
    float scale;
    private MediaPlayer mediaPlayerPostVideo;
    private String currentUserId, video, image;
    private LinearLayoutManager horizontalLayoutManagaer;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player and clears the field so a later call does not release it twice.
        if (mediaPlayerPostVideo != null) {
            mediaPlayerPostVideo.release();
            mediaPlayerPostVideo = null;
        }
    }
    private Uri contentUri;
    private String Lang = LocateUtils.getDeviceLanguage();
    private TextView topPostTitle;
    private DatabaseReference UsersRef, PostsRef, PostsMoreRef, ReportBlockAccountsRef,
            PostsTopRef, TopKeywordsRef, UpdateCommentsRef, PositioningRef2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout_for_top_posts_in_main_activity, container, false);

        // The resource named by the bare language code acts as a marker. If it is missing or empty, lookups
        // use the "en" prefix.
        int resId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        if (resId == 0 || TextUtils.isEmpty(getResources().getString(resId))) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, because getCurrentUser() returns null when nobody is signed
        // in.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        ReportBlockAccountsRef = FirebaseDatabase.getInstance().getReference().child("ReportsBlocks").child("Accounts");
        PostsTopRef = FirebaseDatabase.getInstance().getReference().child("PostsTop");
        TopKeywordsRef = FirebaseDatabase.getInstance().getReference().child("TopKeywords");
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments");
        PositioningRef2 = FirebaseDatabase.getInstance().getReference().child("Positioning2");

        // Created for each new view and released in onDestroyView.
        mediaPlayerPostVideo = new MediaPlayer();

        topPostTitle = view.findViewById(R.id.top_post_title_txt);
        topPostTitle.setText(getResources().getString(getResources().getIdentifier((Lang + "_top_post_title_txt"), "string", getContext().getPackageName())));

        recyclerView = view.findViewById(R.id.all_users_top_post_list);
        // Horizontal and not reversed, so adapter index 0 is the leftmost card.
        horizontalLayoutManagaer = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        mainActivityTopListAdapter = new ExampleBottomSheetDialogForTopPostsInMainActivityAdapter(getContext());
        recyclerView.setAdapter(mainActivityTopListAdapter);

        // Fires on every scroll state change, including when scrolling comes to rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int position = horizontalLayoutManagaer.findFirstVisibleItemPosition();

                // Check if the position is valid
                if (position < 0 || position >= mainActivityTopListAdapter.TopPostsList.size()) {
                    return; // Invalid position, exit
                }

                // The post object is kept rather than its index because the reply below arrives
                // later, when the list may have shifted.
                TopPosts clickedTopPost = mainActivityTopListAdapter.TopPostsList.get(position);
                String key = clickedTopPost.getTopPostKey();

                // Any Positioning2 child whose postkey equals this post's key takes the post out
                // of the list.
                PositioningRef2.orderByChild("postkey").equalTo(key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The index is looked up again at reply time; -1 means the post was
                        // already removed, for example by an earlier scroll event for the same
                        // post.
                        int index = mainActivityTopListAdapter.TopPostsList.indexOf(clickedTopPost);
                        if (snapshot.exists() && index >= 0) {
                            mainActivityTopListAdapter.TopPostsList.remove(index);
                            mainActivityTopListAdapter.notifyItemRemoved(index);
                            // Rebinds the rows from the removed index onward, whose positions have
                            // each moved down by one.
                            mainActivityTopListAdapter.notifyItemRangeChanged(index, mainActivityTopListAdapter.TopPostsList.size());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }

        });

        MyReportBlockPosts();

        return view;
    }

    private void MyReportBlockPosts() {

        // Each key under ReportsBlocks/Accounts/<current uid> is a uid to hide. getUsers is called
        // only from the success path, so a cancelled read leaves the list empty.
        ReportBlockAccountsRef.child(currentUserId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for(DataSnapshot ds : snapshot.getChildren()) {

                    String reportedUID = ds.getKey();
                    myReportedUIDList.add(reportedUID);
                }
                getUsers();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(MyApplication.TAG, error.getMessage());
            }
        });
    }

    private void getUsers() {

        // PostsTop children arrive in ascending key order, and each is expected to have a uid
        // field, whose value is read with toString().
        PostsTopRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {
                    Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                    List<TopPosts> topPosts = new ArrayList<>();

                    while (iterator.hasNext()) {
                        DataSnapshot ds = iterator.next();
                        String topPostKey = ds.getKey();
                        String topPostUid = ds.child("uid").getValue().toString();

                        // Skips keys already shown and posts whose author uid is in the blocked
                        // list.
                        if (!TopPostsKeyList.contains(topPostKey) && !myReportedUIDList.contains(topPostUid)
                        ) {
                            TopPostsKeyList.add(topPostKey);
                            topPosts.add(ds.getValue(TopPosts.class));
                        }
                    }
                    // Reversing puts the highest key first, so for keys a, b and c the adapter
                    // receives c, b, a.
                    Collections.reverse(topPosts);
                    mainActivityTopListAdapter.addAll(topPosts);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(MyApplication.TAG, error.getMessage());

            }
        });
    }

    /**
     * Declares no methods.
     */
    public interface BottomSheetListener2 {

    }

}
