/*
 * Shows one user's posts in a horizontal list that snaps one post at a time, and plays the video
 * of the post that settles fully in view through one shared ExoPlayer. Posts are read once from
 * "Posts", filtered by the "UID" extra, and reversed into the queue newPostsList0. FetchUser hands
 * them to the adapter in pages of at most ten, and asks again when the list can no longer scroll
 * in the reading direction. When scrolling stops, the settled post is checked against
 * "Positioning2" and counted as a view, then its video starts from any position saved in map when
 * it was last paused. Swipe-to-refresh rebuilds the player, lists and adapter and loads from the
 * start, while the adapter calls back through videoControl and items for play, pause, deletion and
 * mute.
 */
package com.dralara.android;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.cacheVideo.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Serves as the adapter's callback, as the cache event listener handed to the caching media source
 * factory in startPlayer, and as the player listener registered in PlayPostVideo.
 */
public class MorePostsActivity extends AppCompatActivity implements MorePostActivityAdapter.IUserRecycler, CacheDataSource.EventListener, Player.Listener {

    private static final int REQUEST_CODE_NEW_MEDIA_FROM_DEVICE = 100;

    private FirebaseAuth mAuth;
    /**
     * All of these are built once in onCreate; StoragePostKeyListForDeletingRef is already scoped
     * to the signed-in user's id.
     */
    private DatabaseReference UsersRef, PostsRef,PostsMoreRef,
            MorePostsMoreLikeExtraRef,MorePostsMoreRepliesRef,MorePostsMoreRepliesLikeExtraRef,
            MorePostsTopRef,UpdateCommentsRef, TopKeywordsRef, StoragePostKeyListForDeletingRef,
            ReportMainPostRef,PositioningRef2;

    private StorageReference PostAllReference;

    /**
     * videoString is the URL of the video last started and is the key pausePlayer saves positions
     * under; uid is the owner of the posts shown, taken from the "UID" intent extra.
     */
    String currentUserId,videoString,uid;
    Uri videoUri;

    private MorePostActivityAdapter morePostActivityAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager horizontalLayoutManagaer;
    private SwipeRefreshLayout swipeRefreshLayout2;
    private ProgressBar paginationLoadingBar,refreshLoadingBar;
    private Dialog postDeletingLoadingDialog;


    /**
     * Holds the post keys already queued, so a key met again in getUsers is not added twice; it
     * holds post keys, not user ids.
     */
    List<String> myReportedUIDList  = new ArrayList<>();
    List<String> myReportedUIDFroDownloadList  = new ArrayList<>();
    /**
     * Queue of posts not yet given to the adapter; FetchUser always takes from index 0, so the
     * reversed order is the display order.
     */
    List<PostsMore> newPostsList0 = new ArrayList<>();

    /**
     * originSize is the number of posts still queued, not the total, and 0 means nothing is left
     * to page; lastSize is how many posts the current page moves.
     */
    int originSize,lastSize;
    /**
     * 1 for left-to-right locales and -1 for right-to-left, passed to canScrollHorizontally so the
     * end-of-list check looks toward the reading direction's end.
     */
    int directionInt;
    /**
     * True once FetchUser has delivered a page; the scroll listener clears it before asking for
     * the next one, and FetchUser does nothing while it is set.
     */
    boolean isLoading = false;

    /**
     * Buffer thresholds in milliseconds for DefaultLoadControl: keep 3 to 8 seconds buffered,
     * start playback once 0.5 s is buffered, and resume after a stall once 1.5 s is buffered.
     */
    int MIN_BUFFER_DURATION = 3000;
    int MAX_BUFFER_DURATION = 8000;
    int MIN_PLAYBACK_RESUME_BUFFER = 1500;
    int MIN_PLAYBACK_START_BUFFER = 500;
    /**
     * Either "ON" or "OFF"; volumePlayer and postPlaying turn it into player volume 1 or 0, and
     * items flips it.
     */
    String volume = "ON";
    /**
     * Adapter index of the post whose video is attached; set when scrolling stops and reset to 0
     * on refresh.
     */
    int position = 0;
    /**
     * Lets FirstPostVideoToPlayCheck start a video once, after the first page arrives; refresh
     * sets it back to true.
     */
    private boolean isFirstPostVideoToPlay = true;
    /**
     * Playback positions in milliseconds keyed by video URL, written by pausePlayer and read by
     * PlayPostVideo so a revisited video resumes where it stopped.
     */
    private  Map<String,Integer> map = new HashMap<>();
    /**
     * Shared by the two nested listeners in countViews to allow a single write per read.
     */
    private Boolean ViewChecker = false;
    /**
     * Prefix for looking up localized strings by name, such as "en_deleting_main_post_txt";
     * onCreate falls back to "en".
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    /**
     * The one player shared by every item; releasePlayer plus setPlayer replace it on refresh and
     * for non-video posts, so item views must be given the new instance again.
     */
    public ExoPlayer Player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_posts);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // getIdentifier returns 0 when no string resource is named after the language code; that
        // case, or an empty string there, makes every later lookup use the "en" prefix.
        if (getResources().getIdentifier(Lang, "string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getPackageName())))) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user, since getCurrentUser returns null otherwise.
        currentUserId = mAuth.getCurrentUser().getUid();
        PostAllReference = FirebaseStorage.getInstance().getReference();

        uid = getIntent().getExtras().get("UID").toString();

        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");

        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");

        MorePostsMoreLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain_LikesExtra");

        MorePostsMoreRepliesRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain");

        MorePostsMoreRepliesLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_RepliesMain_LikesExtra");

        MorePostsTopRef = FirebaseDatabase.getInstance().getReference().child("PostsTop");
        TopKeywordsRef = FirebaseDatabase.getInstance().getReference().child("TopKeywords");
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments");
        StoragePostKeyListForDeletingRef = FirebaseDatabase.getInstance().getReference().child("StoragePostKeyListForDeleting").child(currentUserId);
        ReportMainPostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Main_Posts");
        PositioningRef2 = FirebaseDatabase.getInstance().getReference().child("Positioning2");

        getUsersCounting();
        // The player must exist before getUsers runs, because FetchUser calls Player.stop when the
        // first page arrives.
        setPlayer();

        postDeletingLoadingDialog = new Dialog(MorePostsActivity.this);
        postDeletingLoadingDialog.setContentView(R.layout.activity_click_post_deleting_progress_bar);

        TextView txt = postDeletingLoadingDialog.findViewById(R.id.deleting_main_post_txt);

        // Builds the resource name from the language prefix, so with Lang "en" it looks up
        // "en_deleting_main_post_txt".
        int deleting_main_post_txt_id = getResources().getIdentifier(Lang + "_deleting_main_post_txt", "string", getPackageName());

        txt.setText(getResources().getString(deleting_main_post_txt_id));

        paginationLoadingBar = (ProgressBar)findViewById(R.id.more_posts_pagination);

        recyclerView = (RecyclerView) findViewById(R.id.all_users_more_post_list);
        horizontalLayoutManagaer = new LinearLayoutManager(MorePostsActivity.this,
                LinearLayoutManager.HORIZONTAL, false);


        // Makes each fling settle on exactly one item, so findFirstCompletelyVisibleItemPosition
        // names the post on screen once scrolling stops.
        SnapHelper snapHelper= new PagerSnapHelper();

        if (isRTL()) {
            directionInt = -1;
        }else{
            directionInt = 1;
        }

        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        snapHelper.attachToRecyclerView(recyclerView);

        morePostActivityAdapter = new MorePostActivityAdapter(MorePostsActivity.this,this.uid,postDeletingLoadingDialog,this);
        // Stable ids let RecyclerView keep item views matched across the notify calls, which
        // requires the adapter's getItemId to give each post a unique id.
        morePostActivityAdapter.setHasStableIds(true);
        recyclerView.setAdapter(morePostActivityAdapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        System.out.println("The RecyclerView is not scrolling");

                        // RecyclerView.NO_POSITION (-1) comes back when no item is fully visible,
                        // and then nothing is checked or played.
                        position = horizontalLayoutManagaer.findFirstCompletelyVisibleItemPosition();
                        if(position >= 0 ){
                            // The settled post is first checked and counted, then the volume is
                            // applied, then its video is started or the player is rebuilt.
                            QueryToRemovePostIfIsAlreadyDeleted();
                            volumePlayer();
                            PlayPostVideo();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");
                        // Only a player that is set to play and already READY is paused, so
                        // pausePlayer saves a real playback offset for the video being left.
                        if (Player.getPlayWhenReady()){
                            if (Player.getPlaybackState()==ExoPlayer.STATE_READY){
                                pausePlayer();
                            }
                        }

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");

                        break;

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the list can no longer scroll further horizontally, load the next page of posts.
                if (!recyclerView.canScrollHorizontally(directionInt)) {

                    // With nothing queued, no page is asked for and the pagination bar stays
                    // hidden; 23 posts, for example, arrive as pages of 10, 10 and 3, after which
                    // originSize is 0.
                    if (originSize > 0) {
                        // Clearing the flag is what allows FetchUser to deliver the next page.
                        isLoading = false;

                        paginationLoadingBar.setVisibility(View.VISIBLE);

                        FetchUser();
                    }

                }
            }

        });


        getUsers();

        refreshLoadingBar = (ProgressBar)findViewById(R.id.refresh_more_posts);

        swipeRefreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout2);
        swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resetting these makes the new first page start its first post's video at full
                // volume.
                position = 0;
                volume = "ON";
                isFirstPostVideoToPlay = true;

                swipeRefreshLayout2.setVisibility(View.INVISIBLE);
                refreshLoadingBar.setVisibility(View.VISIBLE);
                // The old player is released and a new one built, so no listener or media from
                // before the refresh remains.
                releasePlayer();
                getUsersCounting();
                setPlayer();

                // New lists are required, because getUsers skips every key already in
                // myReportedUIDList and would otherwise queue nothing.
                myReportedUIDList  = new ArrayList<>();
                myReportedUIDFroDownloadList  = new ArrayList<>();
                newPostsList0 = new ArrayList<>();
                originSize = 0;
                lastSize = 0;

                // Puts in a new adapter and reloads from the first page.
                resetRecyclerview();

                swipeRefreshLayout2.setRefreshing(false);

            }
        });
    }

    /**
     * For a non-video post, the player is rebuilt rather than paused, which drops the previous
     * media and listener. For a video, it attaches the player to the item view, then starts at the
     * saved offset or 0 and registers this activity so onRenderedFirstFrame can update the item.
     */
    private void PlayPostVideo() {
        if(!morePostActivityAdapter.PostsMoreList.get(position).type.equals("video")){
            releasePlayer();
            setPlayer();
        }else{
            AttachPlayerToVideoView();
            videoString = morePostActivityAdapter.PostsMoreList.get(position).getPostvideo();
            videoUri = Uri.parse(videoString);

            // A video paused at 4200 ms is stored under its URL, so settling on it again starts
            // playback at 4200.
            if(map.containsKey(videoString)){
                Integer restoredPosition = map.get(videoString);
                startPlayer(restoredPosition);
                Player.addListener(this);
            }else{
                startPlayer(0);
                Player.addListener(this);
            }
        }
    }

    /**
     * Waits 100 ms so the item at position is laid out and bound; if no view holder exists yet,
     * that item's view gets no player.
     */
    private void AttachPlayerToVideoView() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView.getLayoutManager() != null) {
                        RecyclerView.ViewHolder mPosition = recyclerView.findViewHolderForAdapterPosition(position);
                        if (mPosition != null) {

                            StyledPlayerView video_post = mPosition.itemView.findViewById(R.id.more_post_video);
                            video_post.setPlayer(Player);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 100);
    }

    /**
     * The Positioning2 lookup is asynchronous, so the item removed is found by its key when the
     * answer arrives.
     */
    private void QueryToRemovePostIfIsAlreadyDeleted() {
        // The key is captured now because position and the list may change before the asynchronous
        // reply arrives.
        final String postkey = morePostActivityAdapter.PostsMoreList.get(position).getPostkey();

        // Any entry in "Positioning2" whose "postkey" matches removes the post from the list and
        // triggers a recount of the owner's posts.
        PositioningRef2.orderByChild("postkey").equalTo(postkey).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {

                    getUsersCounting();
                    int index = -1;
                    // Searches by key, since the post's index may have shifted while the query was
                    // pending.
                    for (int i = 0; i < morePostActivityAdapter.PostsMoreList.size(); i++) {
                        if (postkey.equals(morePostActivityAdapter.PostsMoreList.get(i).getPostkey())) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        morePostActivityAdapter.PostsMoreList.remove(index);
                        morePostActivityAdapter.notifyItemRemoved(index);
                        // Rebinds every item from the removed index to the end so their positions
                        // are updated.
                        morePostActivityAdapter.notifyItemRangeChanged(index, morePostActivityAdapter.PostsMoreList.size());
                    }

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Runs at once, without waiting for the "Positioning2" reply.
        countViews(postkey);
    }

    /**
     * Both listeners read once each time this runs. ViewChecker lets the inner one write the
     * current user's view at most once per read of a post that has "postvideo".
     */
    private void countViews(final String postkey) {
        // Only posts whose "Posts" entry has a "postvideo" child are counted. A view is stored as
        // views/<currentUserId> = true under "PostsMore_CommentsMain", so each user adds at most
        // one view per post however often they watch.
        PostsRef.child(postkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() && dataSnapshot.hasChild("postvideo")) {
                    ViewChecker = true;
                    PostsMoreRef.child(postkey).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (ViewChecker.equals(true)) {
                                if (dataSnapshot.hasChild(currentUserId)) {
                                    ViewChecker = false;
                                } else {
                                    PostsMoreRef.child(postkey).child("views").child(currentUserId).setValue(true);
                                    ViewChecker = false;
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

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
     * Counts every post whose "uid" matches and passes the count to the adapter; when there are
     * none, the adapter's total is left unchanged.
     */
    private void getUsersCounting() {
        PostsRef.orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                if (dataSnapshot.hasChildren()) {
                    int totalPostsPerUser = (int) dataSnapshot.getChildrenCount();
                    morePostActivityAdapter.addTotalCount(totalPostsPerUser);
                }

            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Replaces the adapter instead of clearing it, then reloads the first page.
     */
    private void resetRecyclerview() {

        morePostActivityAdapter = new MorePostActivityAdapter(MorePostsActivity.this,this.uid,postDeletingLoadingDialog,this);
        morePostActivityAdapter.setHasStableIds(true);
        recyclerView.setAdapter(morePostActivityAdapter);

        isLoading = false;

        getUsers();

    }

    /**
     * Reads all of the owner's posts once, queues each key not seen before, and reverses the queue
     * so the child listed last by the query is shown first. It then delivers the first page
     * through FetchUser.
     */
    private void getUsers() {
        PostsRef.orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.hasChildren()) {

                    for (DataSnapshot itemquery : dataSnapshot.getChildren()) {

                        String postsHelper = itemquery.getKey();

                        if (!myReportedUIDList.contains(postsHelper)) {

                            myReportedUIDList.add(postsHelper);
                            myReportedUIDFroDownloadList.add(postsHelper);


                            PostsMore morePosts0 = itemquery.getValue(PostsMore.class);
                            newPostsList0.add(morePosts0);

                        }

                    }

                    Collections.reverse(newPostsList0);
                    originSize = newPostsList0.size();

                    FetchUser();


                } else {
                    swipeRefreshLayout2.setVisibility(View.VISIBLE);
                    refreshLoadingBar.setVisibility(View.GONE);
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Moves up to ten posts from the head of the queue into the adapter. Example: with 23 queued,
     * calls move 10 (13 left), 10 (3 left), then 3 through the second branch (0 left). Each
     * delivery sets isLoading, hides the loading bars and stops the player.
     */
    private void FetchUser() {

        List<PostsMore> newPostsHelper = new ArrayList<>();


        if (!isLoading) {
            // Only load the next page when no page is currently being loaded
            if(originSize > 10) {
                lastSize = 10; // last pos = 9

                for (int i = 0; i < lastSize; i++) {
                    // Reading index 0 and then removing it pops posts in queue order, and
                    // originSize follows the remaining count.
                    newPostsHelper.add(newPostsList0.get(0));
                    newPostsList0.remove(0);
                    originSize = newPostsList0.size();
                }

                morePostActivityAdapter.addAll1(newPostsHelper);

                paginationLoadingBar.setVisibility(View.GONE);

                isLoading = true;

                swipeRefreshLayout2.setVisibility(View.VISIBLE);
                refreshLoadingBar.setVisibility(View.GONE);

                // Each appended page stops the current video; only after the first page is a video
                // started again at once.
                Player.stop();
                FirstPostVideoToPlayCheck();

            } else if(originSize > 0 && originSize <= 10) {

                lastSize = originSize;

                for (int i = 0; i < lastSize; i++) {
                    newPostsHelper.add(newPostsList0.get(0));
                    newPostsList0.remove(0);
                    originSize = newPostsList0.size();
                }

                morePostActivityAdapter.addAll1(newPostsHelper);

                paginationLoadingBar.setVisibility(View.GONE);

                isLoading = true;

                swipeRefreshLayout2.setVisibility(View.VISIBLE);
                refreshLoadingBar.setVisibility(View.GONE);

                Player.stop();
                FirstPostVideoToPlayCheck();

            }
        }
    }

    /**
     * One-shot: starts the first post's video and clears the flag, so later pages don't start one.
     */
    private void FirstPostVideoToPlayCheck() {
        if (isFirstPostVideoToPlay){
            isFirstPostVideoToPlay = false;
            PlayPostVideo();
        }
    }

    @Override
    public void onBackPressed() {
        SendUserToMainActivity();
    }

    /**
     * Performs only the default back handling of the activity.
     */
    private void SendUserToMainActivity() {
        super.onBackPressed();

    }

    /**
     * Pausing also saves the current offset into map under videoString.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Player != null){
            pausePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Player != null){
            pausePlayer();
        }
    }

    /**
     * Frees the player's decoders and buffers once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Player != null){
            Player.release();
        }

    }
    //Store the position
    private Integer restorePlayer(String uri, Integer position){
        // map.put returns the previous position for that URL, or null, and the caller ignores it.
        return  map.put(uri,position);
    }
    //==============================Video======Player===========================================
    //Assigning the player
    private  void setPlayer(){

        // The allocator hands out 2 * 1024 * 1024 = 2,097,152-byte segments and trims memory on
        // reset; preferring time thresholds lets the buffer durations govern loading rather than
        // the byte target.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 2 * 1024 * 1024))
                .setBufferDurationsMs(MIN_BUFFER_DURATION, MAX_BUFFER_DURATION,MIN_PLAYBACK_START_BUFFER,MIN_PLAYBACK_RESUME_BUFFER)
                .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

        // Extension renderers are tried before the platform decoders when both can play a stream.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        Player = new ExoPlayer.Builder(MorePostsActivity.this,renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        volumePlayer();

    }

    private void volumePlayer() {
        if (volume.equals("ON")) {
            Player.setVolume(1f);
        } else if (volume.equals("OFF")) {
            Player.setVolume(0f);
        }
    }

    /**
     * Does nothing when videoUri is null; otherwise sets the media, plays once ready, seeks to the
     * given offset in milliseconds and prepares.
     */
    private  void startPlayer(Integer position){

        if(videoUri !=null){

            Player.setPlayWhenReady(false);

            MediaItem mediaItem = MediaItem.fromUri(videoUri);
            ProgressiveMediaSource mediaSource;
            // A value of 1 selects the caching factory, with this activity receiving its cache
            // events; any other value uses the plain factory.
            int videoToURL = Utils.fileLocationType(videoUri);
            if (videoToURL == 1) {
                mediaSource = Utils.getCachedMediaSourceFactory(this,this).createMediaSource(mediaItem);
            }else{
                mediaSource = Utils.getDefaultMediaSourceFactory(this).createMediaSource(mediaItem);
            }

            Player.setMediaSource(mediaSource);
            Player.setPlayWhenReady(true);

            // The seek comes before prepare so loading begins at the saved offset rather than at
            // 0.
            Player.seekTo(position);
            Player.prepare();

        }
    }

    /**
     * Runs when the first frame is drawn: hides the tag, spinner and thumbnail, shows the
     * controller bound to the player, and matches the volume icons and volume to the current
     * setting.
     */
    private void postPlaying() {

        RecyclerView.ViewHolder mPosition = recyclerView.findViewHolderForAdapterPosition(position);
        if (mPosition != null){

            ImageView video_post_tag = mPosition.itemView.findViewById(R.id.more_post_video_tag);
            ProgressBar loadingBarVideo = mPosition.itemView.findViewById(R.id.more_post_loading_circular_bar_video);
            ImageView thumbnail = mPosition.itemView.findViewById(R.id.more_post_video_thumbnail);

            PlayerControlView playVideo = mPosition.itemView.findViewById(R.id.more_post_video_controller);

            ImageView videoVolumeOff = mPosition.itemView.findViewById(R.id.more_post_volume_off);
            ImageView videoVolumeOn = mPosition.itemView.findViewById(R.id.more_post_volume_on);

            video_post_tag.setVisibility(View.GONE);
            loadingBarVideo.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the thumbnail's space in the layout.
            thumbnail.setVisibility(View.INVISIBLE);

            playVideo.setVisibility(View.VISIBLE);
            playVideo.setPlayer(Player);

            if (volume.equals("ON")) {
                videoVolumeOff.setVisibility(View.GONE);
                videoVolumeOn.setVisibility(View.VISIBLE);
                Player.setVolume(1f);
            } else if (volume.equals("OFF")) {
                videoVolumeOff.setVisibility(View.VISIBLE);
                videoVolumeOn.setVisibility(View.GONE);
                Player.setVolume(0f);
            }
        }


        // Loops the single media item, so a video replays until another post settles.
        Player.setRepeatMode(ExoPlayer.REPEAT_MODE_ALL);
    }

    /**
     * Saves the offset only when media is loaded, under the URL of the video last started, then
     * stops playback without dropping the media.
     */
    private  void pausePlayer(){
        int lastPosition = (int) Player.getCurrentPosition();
        if (Player.getMediaItemCount() > 0) {
            restorePlayer(videoString,lastPosition);
        }
        Player.setPlayWhenReady(false);

    }

    /**
     * After this, Player is null until setPlayer runs; every caller in the file calls setPlayer
     * right after.
     */
    private void releasePlayer (){
        if (Player !=null){
            Player.removeListener(this);
            Player.release();
            Player.setPlayWhenReady(false);
            Player.stop();
            Player = null;
        }
    }


    //==========EventListener-for-Player===========================================================

    //Notified when an error occurs with the current selected player.
    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        Timber.d("Lifecycle: onPlayerError: %s", error.toString());
    }

    //Called when the value returned from getPlaybackState() changes.
    @Override
    public void onPlaybackStateChanged(int playbackState) {

        String playerState;

        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                playerState = "IDLE";
                break;

            case ExoPlayer.STATE_BUFFERING:
                playerState = "BUFFERING";
                break;

            case ExoPlayer.STATE_READY:
                playerState = "READY";
                break;

            case ExoPlayer.STATE_ENDED:
                playerState = "ENDED";
                break;

            default:
                playerState = "UNKNOWN";
                break;
        }
        Timber.d("Lifecycle: onPlaybackStateChanged: %s", playerState);

    }

    //Called when the first frame of the next media item is rendered after a transition to it.
    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
        // UI swaps wait until a frame is actually shown, so the thumbnail covers the item until
        // then.
        postPlaying();
    }

    //Called when the value returned from isLoading() changes.
    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        // This parameter is the player's own loading state and shadows the isLoading paging field;
        // it is only logged.
        String isLoadingStatus = isLoading ? "true" : "false";
        Timber.d("Lifecycle: onIsLoadingChanged: %s", isLoadingStatus);
    }

    //Called when the value returned from isPlaying() changes.
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        String isPlayingStatus = isPlaying ? "Play" : "Pause";
        Timber.d("Lifecycle: onIsPlayingChanged: %s", isPlayingStatus);
    }

// =====EventListener-for-Cache ========================================================================

    //onCachedBytesRead is executed when data is read from cache.
    @Override
    public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
        Timber.d("Lifecycle: onCachedBytesRead called, cacheSizeBytes is %d, cachedBytesRead is %d", cacheSizeBytes,cachedBytesRead);

    }

    //onCacheIgnored is executed when the cache is bypassed.
    @Override
    public void onCacheIgnored(int reason) {
        Timber.d("Lifecycle: onCachedBytesIgnored, reason code: %d",reason);

    }


    @Override
    protected void onStart() {
        // Zero animation ids switch off the enter transition for this activity.
        overridePendingTransition(0,0);
        super.onStart();
    }

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    /**
     * Returns true if the Locale is considered to be right-to-left.
     */
    public static boolean isRTL(Locale locale) {
        // The first character of the locale's display name decides, so a name written in Hebrew or
        // Arabic script gives true.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    //=======MorePostActivityAdapter===IUserRecycler===========================================================================================
    @Override
    public void videoControl(String action) {

        //==================Video==============================================================
        if (Player != null) {
            if (action.equals("Pause")) {
                pausePlayer();
            }

            if (action.equals("Play")) {
                // Resumes from the player's current offset, not from the saved map entry.
                Player.play();
            }

            if(action.equals("postDeleted")){

                // A deletion only triggers a recount of the owner's posts here.
                getUsersCounting();
            }
        }
    }

    @Override
    public void items(String action, int value) {
        // The action names the state being left: "volumeOn" sets "OFF" and mutes, "volumeOff" sets
        // "ON" and restores full volume; value is not used.
        if (action.equals("volumeOn")){
            volume = "OFF";
            Player.setVolume(0f);
        }

        if (action.equals("volumeOff")){
            volume = "ON";
            Player.setVolume(1f);
        }

    }
}
