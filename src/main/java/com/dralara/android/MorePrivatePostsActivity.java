/*
 * Shows one user's posts as a horizontally paged, snapping carousel and plays the video of
 * whichever post settles fully in view through a single shared ExoPlayer. Posts are read once from
 * that user's node under XPosts, reversed, queued, and handed to the adapter in slices of at most
 * ten whenever the scroll reaches the trailing edge. When scrolling stops, the visible post is
 * looked up in Positioning2Pr and dropped from the list if found there, a view is recorded for
 * video posts, and the player is attached to that item and started at any position saved for its
 * URL. The player is paused on drag and on lifecycle pauses, rebuilt on refresh, and released on
 * destroy, while the adapter reports play, pause, deletion and mute taps back through callbacks.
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
 * Serves as the adapter's callback target and as listener for both cache and player events, so the
 * adapter, the cache data source and the player all call back into this activity.
 */
public class MorePrivatePostsActivity extends AppCompatActivity implements MorePrivatePostActivityAdapter.IUserRecycler,CacheDataSource.EventListener,Player.Listener {


    private RecyclerView recyclerView;
    /**
     * Set true once a video post's view check starts and cleared after the inner read finishes;
     * the view write in countViews happens only while it is true.
     */
    private Boolean ViewChecker = false;

    /**
     * Either 1 or -1, passed to canScrollHorizontally so the end-of-list check looks toward the
     * trailing edge for the locale's text direction.
     */
    int directionInt;
    /**
     * Count of fetched posts still waiting in newPostsList0; zero means nothing is left to page
     * in, which also keeps onScrolled from calling FetchUser.
     */
    int originSize;
    /**
     * Size of the slice last moved into the adapter: 10, or the remainder when fewer are left.
     */
    int lastSize;
    /**
     * True after a slice has been delivered; FetchUser does nothing while it is true, and
     * onScrolled clears it just before each call.
     */
    boolean isLoading = false;
    /**
     * These four buffer limits, in milliseconds, go to setBufferDurationsMs in setPlayer; the load
     * control builder requires the minimum to be at least both playback thresholds and the maximum
     * at least the minimum, so 500 and 1500 must stay at or below 3000, and 3000 at or below 8000.
     */
    int MIN_BUFFER_DURATION = 3000;
    int MAX_BUFFER_DURATION = 8000;
    int MIN_PLAYBACK_RESUME_BUFFER = 1500;
    int MIN_PLAYBACK_START_BUFFER = 500;
    /**
     * Either "ON" or "OFF"; it outlives player rebuilds because setPlayer and volumePlayer reapply
     * it, and any other value leaves the volume unchanged.
     */
    String volume = "ON";
    /**
     * Adapter index of the item that last settled fully in view; PlayPostVideo,
     * AttachPlayerToVideoView, the deleted-post check and postPlaying all read it.
     */
    int position = 0;

    /**
     * Lets FirstPostVideoToPlayCheck restart the first post's video only once after the first
     * slice; refresh sets it back to true.
     */
    private boolean isFirstPostVideoToPlay = true;

    /**
     * Playback position in milliseconds per video URL, written by pausePlayer, so a video paused
     * at 4200 ms restarts at 4200 ms when its post comes back into view.
     */
    private Map<String, Integer> map = new HashMap<>();

    /**
     * The only player; releasePlayer sets it to null and setPlayer builds a fresh one, so code
     * between those two calls must not touch it.
     */
    public ExoPlayer Player;
    private static final int REQUEST_CODE_NEW_MEDIA_FROM_DEVICE = 100;
    private StorageReference PostAllReference;

    private LinearLayoutManager horizontalLayoutManagaer;
    String currentUserId;
    private DatabaseReference UsersRef, XPostsRef, XPostsMoreRef,
            XMorePostsMoreLikeExtraRef, XUpdateCommentsRef,
            XStoragePostKeyListForDeletingRef, XMorePostsMoreRepliesRef,
            XMorePostsMoreRepliesLikeExtraRef,PositioningRef2Pr;

    private FirebaseAuth mAuth;

    String uid;

    private ProgressBar paginationLoadingBar, refreshLoadingBar;

    private Dialog postDeletingLoadingDialog;

    private MorePrivatePostActivityAdapter morePrivatePostActivityAdapter;

    private SwipeRefreshLayout swipeRefreshLayout2;

    /**
     * Keys of posts already read, checked in getUsers so a key appearing twice is queued only
     * once.
     */
    List<String> myReportedUIDList = new ArrayList<>();
    List<String> myReportedUIDFroDownloadList = new ArrayList<>();

    /**
     * Queue of fetched posts, newest first after reversing, drained from the front by FetchUser.
     */
    List<PostsPrMore> newPostsList0 = new ArrayList<>();

    Uri videoUri;
    String videoString;

    /**
     * Prefix for localized string resource names such as Lang + "_deleting_private_post_txt".
     */
    private String Lang = LocateUtils.getDeviceLanguage();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_private_posts);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // A missing or empty string resource named after the language switches the prefix to "en";
        // with Lang "fr" and no such resource, every later lookup uses "en_…" names.
        if (getResources().getIdentifier(Lang, "string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getPackageName())))) {
            //Empty for this language, use english by default
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; with no current user this dereference throws.
        currentUserId = mAuth.getCurrentUser().getUid();

        PostAllReference = FirebaseStorage.getInstance().getReference();

        // The caller must pass a "UID" extra; it selects whose node is read under XPosts and
        // XPostsMore_CommentsMain.
        uid = getIntent().getExtras().get("UID").toString();


        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        XPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");
        XMorePostsMoreLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain_LikesExtra");
        XMorePostsMoreRepliesRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain");
        XMorePostsMoreRepliesLikeExtraRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_RepliesMain_LikesExtra");

        XUpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("XUpdateComments");
        XStoragePostKeyListForDeletingRef = FirebaseDatabase.getInstance().getReference()
                .child("XStoragePostKeyListForDeleting").child(currentUserId);

        PositioningRef2Pr = FirebaseDatabase.getInstance().getReference().child("Positioning2Pr");

        // The count arrives in a database callback on the main thread after onCreate returns, by
        // which time the adapter assigned below exists to receive it.
        getUsersCounting();

        // The player must exist before any fetch or scroll, since FetchUser and the scroll
        // listener call Player methods without a null check.
        setPlayer();

        postDeletingLoadingDialog = new Dialog(MorePrivatePostsActivity.this);
        postDeletingLoadingDialog.setContentView(R.layout.activity_click_private_post_deleting_progress_bar);
        TextView deletingPostTxt= postDeletingLoadingDialog.findViewById(R.id.deleting_private_post_txt);

        // getIdentifier returns 0 when no resource matches, and getString then throws, so this
        // text must exist for every prefix Lang can hold.
        int deletingContent_id = getResources().getIdentifier(Lang+"_deleting_private_post_txt", "string", getPackageName());
        deletingPostTxt.setText(getResources().getString(deletingContent_id));

        paginationLoadingBar = findViewById(R.id.more_posts_pagination_pr);

        recyclerView = findViewById(R.id.all_users_more_post_list_pr);
        horizontalLayoutManagaer = new LinearLayoutManager(MorePrivatePostsActivity.this, RecyclerView.HORIZONTAL, false);


        // Paging snap makes each swipe settle on a single item, so
        // findFirstCompletelyVisibleItemPosition at idle names the one post on screen.
        final SnapHelper snapHelper = new PagerSnapHelper();

        if (isRTL()) {
            directionInt = -1;
        } else {
            directionInt = 1;
        }

        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        snapHelper.attachToRecyclerView(recyclerView);
        morePrivatePostActivityAdapter = new MorePrivatePostActivityAdapter(MorePrivatePostsActivity.this, uid,postDeletingLoadingDialog,this);
        // Stable ids require the adapter to return a fixed id per item from getItemId.
        morePrivatePostActivityAdapter.setHasStableIds(true);
        recyclerView.setAdapter(morePrivatePostActivityAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");
                        // Only a video that is both meant to play and ready is paused, so
                        // pausePlayer saves a real position for its URL.
                        if (Player.getPlayWhenReady()) {
                            if (Player.getPlaybackState() == Player.STATE_READY) {
                                pausePlayer();
                            }
                        }
                        break;

                    case RecyclerView.SCROLL_STATE_IDLE:
                        System.out.println("The RecyclerView is not scrolling");

                        // Gives -1 when no item is fully visible, in which case nothing is checked
                        // or played.
                        position = horizontalLayoutManagaer.findFirstCompletelyVisibleItemPosition();

                        if (position >= 0){
                            // The removal query answers asynchronously, so PlayPostVideo still
                            // indexes the list as it is now; the volume is reapplied first in case
                            // the player was rebuilt.
                            QueryToRemovePostIfIsAlreadyDeleted();
                            volumePlayer();
                            PlayPostVideo();
                        }




                                    break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the trailing edge every scroll callback clears isLoading and calls FetchUser,
                // which delivers the next slice or, with originSize 0, does nothing; the bar it
                // shows is hidden again when a slice arrives.
                if (!recyclerView.canScrollHorizontally(directionInt) && originSize > 0) {
                    isLoading = false;
                    paginationLoadingBar.setVisibility(View.VISIBLE);
                    FetchUser();
                }
            }
        });
        getUsers();

        refreshLoadingBar = findViewById(R.id.refresh_more_posts_pr);
        swipeRefreshLayout2 = findViewById(R.id.swipeRefreshLayout2_pr);
        swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh restores first-launch state: the player is released before setPlayer
                // overwrites the field, the queues and counters are emptied, and a new adapter is
                // installed that fetches again.
                position = 0;
                volume = "ON";
                isFirstPostVideoToPlay = true;
                swipeRefreshLayout2.setVisibility(View.INVISIBLE);
                refreshLoadingBar.setVisibility(View.VISIBLE);

                releasePlayer();
                getUsersCounting();
                setPlayer();

                myReportedUIDList = new ArrayList<>();
                myReportedUIDFroDownloadList = new ArrayList<>();
                newPostsList0 = new ArrayList<>();
                originSize = 0;
                lastSize = 0;

                resetRecyclerview();
                swipeRefreshLayout2.setRefreshing(false);

            }

        });
    }

    /**
     * Requires position to be a valid index into the adapter list. A video post is attached after
     * a short delay and started from its saved position or 0; any other type rebuilds the player,
     * dropping its media and listener.
     */
    private void PlayPostVideo() {

        if (morePrivatePostActivityAdapter.PostsMoreList.get(position).type.equals("video")){
            //Play Video
            AttachPlayerToVideoView();
            videoString = morePrivatePostActivityAdapter.PostsMoreList.get(position).getPostvideo();
            videoUri = Uri.parse(videoString);

            if (map.containsKey(videoString)){
                startPlayer(map.get(videoString));
                Player.addListener(this);
            }else {
                startPlayer(0);
                Player.addListener(this);
            }

        }else {
            releasePlayer();
            setPlayer();
        }
    }

    private void AttachPlayerToVideoView() {
        // The 100 ms delay gives the RecyclerView time to bind and lay out the holder; position is
        // read when the runnable runs, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                if (recyclerView.getLayoutManager() != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder != null) {

                        StyledPlayerView playerView = viewHolder.itemView.findViewById(R.id.more_post_video_pr);
                        playerView.setPlayer(Player);


                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        },100);

    }

    private void QueryToRemovePostIfIsAlreadyDeleted() {

        // The index is captured because the field can change before the callback; the callback
        // removes the item only if that index is still in range and still holds the same key, so a
        // shifted item is never removed.
        final int postPosition = position;
        String postkey = morePrivatePostActivityAdapter.PostsMoreList.get(postPosition).getPostkey();

        // Any Positioning2Pr child whose postkey equals this key counts as a match; a match also
        // refreshes the total count.
        PositioningRef2Pr.orderByChild("postkey").equalTo(postkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    getUsersCounting();

                    if (postPosition < morePrivatePostActivityAdapter.PostsMoreList.size()
                            && TextUtils.equals(postkey, morePrivatePostActivityAdapter.PostsMoreList.get(postPosition).getPostkey())) {
                        morePrivatePostActivityAdapter.PostsMoreList.remove(postPosition);
                        morePrivatePostActivityAdapter.notifyItemRemoved(postPosition);
                        // Rebinds the items after the removed one, since their adapter positions
                        // shifted down by one.
                        morePrivatePostActivityAdapter.notifyItemRangeChanged(postPosition,morePrivatePostActivityAdapter.PostsMoreList.size());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Runs whether or not the post turns out to be listed for removal.
        countViews(postkey);

    }

    /**
     * Both listeners read once and are then removed. ViewChecker lets each
     * countViews call write the current user's view at most once.
     */
    private void countViews(String postKey) {

        XPostsRef.child(uid).child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Only posts that have a postvideo child collect views.
                if (dataSnapshot.exists() && dataSnapshot.hasChild("postvideo")){
                    ViewChecker = true;
                    XPostsMoreRef.child(uid).child(postKey).child("views")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    if (ViewChecker.equals(true)){
                                        // A user already listed under views is not written again,
                                        // so each user counts once per post.
                                        if (snapshot.hasChild(currentUserId)){
                                            ViewChecker = false;
                                        }else {
                                            XPostsMoreRef.child(uid).child(postKey).child("views")
                                                    .child(currentUserId).setValue(true);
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
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Counts the children of this user's node whose uid field equals uid; with none the adapter is
     * not updated and keeps its previous total.
     */
    private void getUsersCounting() {
        XPostsRef.child(uid).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {
                    int counts = (int) snapshot.getChildrenCount();
                    morePrivatePostActivityAdapter.addTotalCount(counts);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * The new adapter starts with an empty list, and clearing isLoading lets the FetchUser reached
     * from getUsers deliver the first slice.
     */
    private void resetRecyclerview() {
        morePrivatePostActivityAdapter = new MorePrivatePostActivityAdapter(MorePrivatePostsActivity.this, uid,postDeletingLoadingDialog,this);
        morePrivatePostActivityAdapter.setHasStableIds(true);
        recyclerView.setAdapter(morePrivatePostActivityAdapter);

        isLoading = false;
        getUsers();

    }

    private void getUsers() {

        // Ties in the uid ordering are broken by key, so children arrive in key order before being
        // reversed.
        XPostsRef.child(uid).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.hasChildren()) {

                    for (DataSnapshot dataSnapshot1 : snapshot.getChildren()) {

                        String key = dataSnapshot1.getKey();


                        if (!myReportedUIDList.contains(key)) {

                            myReportedUIDList.add(key);
                            myReportedUIDFroDownloadList.add(key);

                            PostsPrMore postsMore = dataSnapshot1.getValue(PostsPrMore.class);
                            newPostsList0.add(postsMore);

                        }

                    }

                    // Reversal puts the last child in query order at the front of the queue and on
                    // the first page.
                    Collections.reverse(newPostsList0);

                    originSize = newPostsList0.size();

                    FetchUser();

                } else {
                    // With no posts there is no slice to deliver, so the layout and loading bar
                    // are restored here instead of in FetchUser.
                    swipeRefreshLayout2.setVisibility(View.VISIBLE);
                    refreshLoadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Moves up to ten posts from the queue into the adapter per call: 23 queued gives slices of
     * 10, 10 and 3, then later calls do nothing. After each slice the current post's video is
     * started then stopped, and only the very first slice restarts it through
     * FirstPostVideoToPlayCheck; later slices leave it stopped until the next idle scroll.
     */
    private void FetchUser(){

        List<PostsPrMore> newPostsList = new ArrayList<>();

        if (!isLoading) {

            if (originSize > 10) {

                lastSize = 10;
                for (int i = 0; i < lastSize; i++) {
                    newPostsList.add(newPostsList0.get(0));
                    newPostsList0.remove(0);
                    // Kept equal to the queue length after every removal, so onScrolled and the
                    // next call see what is left.
                    originSize = newPostsList0.size();
                }

                morePrivatePostActivityAdapter.addAll1(newPostsList);
                PlayPostVideo();

                paginationLoadingBar.setVisibility(View.GONE);
                isLoading = true;

                swipeRefreshLayout2.setVisibility(View.VISIBLE);
                refreshLoadingBar.setVisibility(View.GONE);

                Player.stop();

                FirstPostVideoToPlayCheck();

            } else if (originSize > 0 && originSize <=10){

                lastSize = originSize;

                for (int i = 0; i < lastSize; i++) {
                    newPostsList.add(newPostsList0.get(0));
                    newPostsList0.remove(0);
                    originSize = newPostsList0.size();
                }

                morePrivatePostActivityAdapter.addAll1(newPostsList);
                PlayPostVideo();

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
     * Starts the current post's video once per launch or refresh, undoing the stop that FetchUser
     * applies after the first slice.
     */
    private void FirstPostVideoToPlayCheck(){

        if (isFirstPostVideoToPlay){

            isFirstPostVideoToPlay = false;

            PlayPostVideo();

        }

    }


    @Override
    public void onBackPressed() {

        // Back only performs the default back navigation.
        SendUserToProfileActivity();

    }


    private void SendUserToProfileActivity(){

        super.onBackPressed();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (Player != null) {
            // Pausing saves the current position for the playing URL, so resuming the post
            // continues from there.
            pausePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Player != null) {
            pausePlayer();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Player != null) {
            // The player is released here and not set to null.
            Player.release();
        }

    }

    /**
     * Overwrites any saved position for the URL; the previous value returned by put is ignored by
     * the caller.
     */
    private Integer restorePlayer(String url,int position) {

        return map.put(url, position);

    }

    /**
     * Builds a new player each call and assigns it to the field, so callers release the old one
     * first (refresh and non-video posts do). The allocator trims on reset and hands out
     * 2,097,152-byte segments; an unset byte target lets the load control size it from the chosen
     * tracks, time thresholds take priority over size, and extension renderers are preferred over
     * built-in ones when available.
     */
    private void setPlayer(){

        // Handling resource allocation and buffering of data before and during playback
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 2097152))
                .setBufferDurationsMs(
                        MIN_BUFFER_DURATION,
                        MAX_BUFFER_DURATION,
                        MIN_PLAYBACK_START_BUFFER,
                        MIN_PLAYBACK_RESUME_BUFFER)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        // Track selector determines which media streams are chosen and are sent to renderers for playback.
        DefaultTrackSelector mTrackSelector = new DefaultTrackSelector(this);

        // A set of renderers for different media types
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        // creates an exoplayer instance
        Player = new ExoPlayer.Builder(this,renderersFactory)
                .setTrackSelector(mTrackSelector)
                .setLoadControl(loadControl)
                .build();

        // Reapplies the saved volume so a mute survives player rebuilds.
        volumePlayer();
    }

    private void volumePlayer(){
        if (volume.equals("ON")) {
            Player.setVolume(1f);

        }else if (volume.equals("OFF")){
            Player.setVolume(0f);
        }
    }

    /**
     * Does nothing when no URI has been parsed. When Utils.fileLocationType reports 1 the cached
     * source factory is used with this activity as cache listener, otherwise the default one;
     * play-when-ready and the seek to the position in milliseconds are set before prepare so
     * playback starts there as soon as it is ready.
     */
    private void startPlayer(int position) {
        if (videoUri != null) {
            Player.setPlayWhenReady(false);
            MediaItem mediaItem= MediaItem.fromUri(videoUri);
            ProgressiveMediaSource mediaSource;
            if (Utils.fileLocationType(videoUri) == 1 ){

                mediaSource = Utils.getCachedMediaSourceFactory(MorePrivatePostsActivity.this,MorePrivatePostsActivity.this).createMediaSource(mediaItem);
            }else {

                mediaSource = Utils.getDefaultMediaSourceFactory(MorePrivatePostsActivity.this).createMediaSource(mediaItem);
            }

            Player.setMediaSource(mediaSource);
            Player.setPlayWhenReady(true);
            Player.seekTo(position);
            Player.prepare();

        }

    }

    /**
     * Called when the first frame renders: hides the tag, spinner and thumbnail, hands the
     * controls to the player, and matches the volume icons to the saved setting. Looping is set
     * even when the holder is not found.
     */
    private void postPlaying(){

        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {

            ImageView tag = viewHolder.itemView.findViewById(R.id.more_post_video_tag_pr);
            ProgressBar loading = viewHolder.itemView.findViewById(R.id.more_post_loading_circular_bar_video_pr);
            ImageView thumbnail = viewHolder.itemView.findViewById(R.id.more_post_video_thumbnail_pr);
            PlayerControlView controlView = viewHolder.itemView.findViewById(R.id.more_post_video_controller_pr);
            ImageView volume_off = viewHolder.itemView.findViewById(R.id.more_post_volume_off_pr);
            ImageView volume_on = viewHolder.itemView.findViewById(R.id.more_post_volume_on_pr);


            tag.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            thumbnail.setVisibility(View.INVISIBLE);
            controlView.setVisibility(View.VISIBLE);
            controlView.setPlayer(Player);

            if (volume.equals("ON")) {
                volume_off.setVisibility(View.GONE);
                volume_on.setVisibility(View.VISIBLE);
                Player.setVolume(1f);

            }else if (volume.equals("OFF")){
                volume_off.setVisibility(View.VISIBLE);
                volume_on.setVisibility(View.GONE);
                Player.setVolume(0f);
            }

        }
        Player.setRepeatMode(Player.REPEAT_MODE_ALL);

    }

    private void pausePlayer() {
        // Position is in milliseconds and saved only when a media item is loaded, keyed by the URL
        // last started.
        int pos = (int) Player.getCurrentPosition();
        if (Player.getMediaItemCount() > 0) {
            restorePlayer(videoString,pos);
        }
        Player.setPlayWhenReady(false);

    }

    /**
     * Detaches this listener, releases the player and clears the field; setPlayer must run again
     * before Player is used.
     */
    private void releasePlayer() {
        if (Player != null) {
            Player.removeListener(this);
            Player.release();
            Player.setPlayWhenReady(false);
            Player.stop();
            Player = null;
        }
    }

    /*
       Exoplayer Event Listeners
     */

    @Override
    public void onPlayerError(PlaybackException error) {
        Timber.d("Lifecycle: onPlayerError: %s", error.toString());
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Maps the state constant to a readable name for the log, with "UNKNOWN" for any other
        // value.
        Timber.d("Lifecycle: onPlaybackStateChanged: %s",
                state == ExoPlayer.STATE_IDLE ? "IDLE" :
                        state == ExoPlayer.STATE_BUFFERING ? "BUFFERING" :
                                state == ExoPlayer.STATE_READY ? "READY" :
                                        state == ExoPlayer.STATE_ENDED ? "ENDED" :
                                                "UNKNOWN");
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();

        // The first rendered frame is the signal to swap the thumbnail for live video in the
        // current item.
        postPlaying();

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Timber.d("Lifecycle: onIsLoadingChanged: %s", isLoading ? "true" : "false");
    }

    @Override
    public void onIsPlayingChanged(boolean isPlayIng) {
        Timber.d("Lifecycle: onIsPlayingChanged: %s", isPlayIng ? "Play" : "Pause");

    }


    @Override
    public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
        // Cache listener callbacks only log what they receive.
        Timber.d("Lifecycle: onCachedBytesRead called, cacheSizeBytes is %d, cachedBytesRead is %d", cacheSizeBytes, cachedBytesRead);
    }

    @Override
    public void onCacheIgnored(int reason) {
        Timber.d("Lifecycle: onCachedBytesIgnored, reason code: %d", reason);
    }


    @Override
    protected void onStart() {

        // Turns off the transition animation when the activity starts.
        overridePendingTransition(0, 0);

        super.onStart();
    }


    public static boolean isRTL() {
        // Judges direction from the default locale.
        return isRTL(Locale.getDefault());
    }

    public static boolean isRTL(Locale locale) {
        // Uses the Unicode directionality of the first character of the locale's display name; a
        // name starting with an Arabic letter yields DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC and so
        // true.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    @Override
    public void videoControl(String messageQuery) {

        if (Player != null){
            if (messageQuery.equals("Pause")){
                pausePlayer();
            }
            if(messageQuery.equals("Play")){
                Player.play();
            }

            if (messageQuery.equals("postDeleted")){
                getUsersCounting();
            }

        }

    }

    @Override
    public void items(String type,int position) {
        // The type names the icon tapped, so "volumeOn" mutes and "volumeOff" unmutes, and the
        // saved setting is flipped to match for later rebuilds.
        if (type.equals("volumeOn")){

            volume = "OFF";
            Player.setVolume(0f);
        }
        if (type.equals("volumeOff")){

            volume = "ON";
            Player.setVolume(1f);
        }

    }

}
