/*
 * Shows the posts of one profile as tiles and records who opened video posts. Callers fill the
 * list through addAll1. Each bind reads the post node under XPosts for the profile owner and, if
 * it exists, uses Glide to draw either the image or a frame taken one second into the video.
 * Tapping a tile saves the post key and owner in default SharedPreferences and opens
 * ClickPrivatePostActivity. For a post holding postvideo but no postimage, it also adds the
 * current user under views once. Each holder keeps one live listener on that views node and copies
 * its child count into viewsNumbers.
 */
package com.dralara.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class PersonProfileActivityAdapter extends RecyclerView.Adapter<PersonProfileActivityAdapter.PostViewHolder>{

    Context context;
    /**
     * Backing list for all positions. The constructor starts it empty and addAll1 appends to it;
     * positions index straight into it.
     */
    List<PostsPr> PostsList;
    private FirebaseAuth mAuth;
    private DatabaseReference PostsMoreMyFavoriteRef;
    private DatabaseReference UsersRef, RootRef, XPostsRef, TopKeywordsRef, XPostsMoreRef, UpdateCommentsRef;
    Boolean LikeChecker = false, IndexChecker = false, ViewChecker = false;
    /**
     * currentUserId is the signed-in user who gets written under a post's views. receiverUserId is
     * the profile owner whose XPosts branch each bind reads, and it is passed on with each click.
     */
    String currentUserId,receiverUserId;
    String videoKey = null;
    boolean isPlaying = false;
    MediaPlayer mediaPlayerPostVideo;
    private float imageViewHeight,imageViewWidth,videoViewHeight,videoViewWidth;
    /**
     * Shared by all holders; each views listener overwrites it with the latest child count just
     * before writing that count to viewsNumbers.
     */
    int countViews;
    String order;
    private final boolean ifFirstScreenSizeCheck = false;
    private boolean ifFirstScreenSizeCheck2 = false;
    Boolean isCheck = true;

    IUserRecycler mListener;

    /**
     * Appends a page of posts and announces only the new range. With 10 posts held and 5 added,
     * items 10 to 14 are reported as inserted, so existing rows are not rebound.
     */
    public void addAll1(List<PostsPr> newUsers){
        int oldSize = PostsList.size();
        PostsList.addAll(newUsers);
        notifyItemRangeInserted(oldSize,newUsers.size());

    }
    /**
     * Drops the tail entry without any notify call; on an empty list remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public void removeLastItem(){
        PostsList.remove(PostsList.size()-1);
    }

    /**
     * Returns the key of the tail post; an empty list throws IndexOutOfBoundsException.
     */
    public String getLastItemId(){
        return (PostsList.get(PostsList.size()-1).getPostkey());
    }


    /**
     * Needs a signed-in user, because getCurrentUser() returns null otherwise and the getUid()
     * call then fails. The references point at fixed top-level nodes and are navigated further per
     * post.
     */
    public PersonProfileActivityAdapter(Context context,String uid, IUserRecycler listener) {
        mListener = listener;
        this.PostsList = new ArrayList<PostsPr>();
        this.context = context;
        this.receiverUserId = uid;

        mAuth = FirebaseAuth.getInstance();

        currentUserId = mAuth.getCurrentUser().getUid();
        RootRef = FirebaseDatabase.getInstance().getReference();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        XPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments");
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_post_private_person_layout, parent, false);
        mAuth = FirebaseAuth.getInstance();

        return new PostViewHolder(view,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder viewHolder, int position) {
        // Key and owner are read once here and captured by the listeners created below.
        String PostKey = PostsList.get(position).getPostkey();
        String uid = PostsList.get(position).getUid();
        // The post node is read once for this bind; the tile is drawn if the post exists.
        XPostsRef.child(receiverUserId).child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing post node draws nothing and leaves every visibility in the tile
                // untouched.
                if (snapshot.exists()) {

                    // Type strings are compared exactly, so a type other than image or video
                    // matches neither branch, and a null type throws NullPointerException.
                    if (PostsList.get(position).type.equals("image")) {

                        viewHolder.postimage.setVisibility(View.VISIBLE);
                        viewHolder.postVideo.setVisibility(View.GONE);
                        viewHolder.postVideoThumbnail.setVisibility(View.GONE);
                        viewHolder.loadingBar.setVisibility(View.GONE);
                        viewHolder.videoTag.setVisibility(View.GONE);
                        viewHolder.videoDuration1.setVisibility(View.GONE);

                        // asBitmap with DiskCacheStrategy.ALL caches both the downloaded source
                        // and the decoded result on disk, so rebinding the same URL can be served
                        // from disk.
                        Glide.with(context)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .load(PostsList.get(position).getPostimage())
                                .into(viewHolder.postimage);

                    }

                    if (PostsList.get(position).type.equals("video")) {

                        viewHolder.videoDuration1.setText(PostsList.get(position).getVideoDuration());
                        viewHolder.videoTag.setVisibility(View.VISIBLE);

                        viewHolder.postimage.setVisibility(View.GONE);
                        viewHolder.postVideoThumbnail.setVisibility(View.VISIBLE);

                        // Glide's frame() takes microseconds, so 1000000 asks for the frame one
                        // second into the video.
                        RequestOptions requestOptions = new RequestOptions()
                                .frame(1000000);

                        Glide.with(context)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .load(PostsList.get(position).postvideo)
                                .apply(requestOptions)
                                .into(viewHolder.postVideoThumbnail);

                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The click listener is replaced on every bind, so it carries this bind's PostKey and uid.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // commit() writes synchronously, so key and UID are stored before the next
                // activity is launched.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("key", PostKey);
                editor.putString("UID", receiverUserId);
                editor.commit();


                Intent intent = new Intent(view.getContext(), ClickPrivatePostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PostKey", PostKey);
                intent.putExtra("UID", receiverUserId);
                view.getContext().startActivity(intent);
                videoKey = null;

                // The post is read again here under the post's own uid, not under receiverUserId
                // as in the bind.
                XPostsRef.child(uid).child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Only a post with postvideo and no postimage counts a view; image posts
                        // skip the views write.
                        if (!snapshot.hasChild("postimage")){
                            if(snapshot.hasChild("postvideo")){
                                // ViewChecker is one flag for the whole adapter. The views are
                                // read once for this click, and the flag allows one write for it.
                                ViewChecker = true;
                                XPostsMoreRef.child(uid).child(PostKey).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (ViewChecker.equals(true)){
                                            // Writing views/<currentUserId> = true only when that
                                            // key is absent keeps one entry per user, so repeat
                                            // taps by the same user do not raise the count.
                                            if (snapshot.hasChild(currentUserId)){
                                                ViewChecker = false;
                                            } else {
                                                XPostsMoreRef.child(uid).child(PostKey).child("views").child(currentUserId).setValue(true);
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
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });
        // Runs last, so the holder drops its previous views listener and starts one for this post.
        viewHolder.setViewButtonStatus(uid,PostKey);
    }

    /**
     * Indexes at or past the end are ignored. After the removal, the range change starting at
     * index rebinds the shifted rows so their captured positions and keys match the list again.
     * For example, removing index 2 of 5 reports a removal at 2 and a change from 2.
     */
    private void DeleteAndListMakeUp(int index){
        if (index >= PostsList.size()) {
            return;
        }
        PostsList.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, PostsList.size());
    }

    @Override
    public int getItemCount() {
        return PostsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever an earlier item is
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and RecyclerView pools holders by type. A recycled
        // holder is therefore only reused for the same position.
        return position;
    }

    /**
     * Holds the row's views, its own database references and the views listener it currently owns.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder{
        ImageView postimage;
        ImageView postVideoThumbnail;
        VideoView postVideo;
        ImageView videoTag;
        TextView videoDuration1;
        TextView deletedMessage;
        ProgressBar loadingBar;

        DatabaseReference XPostsRef, XPostsMoreRef;
        String currentUserId;
        IUserRecycler mListener;
        // The views listener of the last bind and its place, removed at the next bind.
        DatabaseReference viewsRef;
        ValueEventListener viewsListener;

        public PostViewHolder(@NonNull View itemView, IUserRecycler listener) {
            super(itemView);

            mListener = listener;
            // Like the adapter, this needs a signed-in user when a row is created.
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
            XPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");

            postimage = itemView.findViewById(R.id.image_post_private_person_view);
            postVideoThumbnail = itemView.findViewById(R.id.video_thumbnail_post_private_person_view);
            postVideo = itemView.findViewById(R.id.video_post_private_person_view);
            videoTag = itemView.findViewById(R.id.video_tag_pr_person);
            loadingBar = itemView.findViewById(R.id.loading_circular_bar_pr_person);
            videoDuration1 = itemView.findViewById(R.id.video_duration_pr_person);
            deletedMessage = itemView.findViewById(R.id.delete_pr_post_message_notif_person);

        }

        /**
         * Moves the live counter to this post. The old listener is detached first; otherwise a
         * rebound holder would keep writing viewsNumbers for an earlier post too.
         */
        public void setViewButtonStatus(String uid, String PostKey)  {

            if (viewsListener != null) {
                viewsRef.removeEventListener(viewsListener);
            }
            viewsRef = XPostsMoreRef.child(uid).child(PostKey).child("views");
            viewsRef.addValueEventListener(viewsListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // An absent views node writes nothing, so viewsNumbers is not touched. With
                    // three user keys under views, it becomes 3.
                    if (snapshot.exists()) {

                        countViews = (int) snapshot.getChildrenCount();
                        XPostsMoreRef.child(uid).child(PostKey).child("viewsNumbers").setValue(countViews);

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });


        }

    }

    /**
     * Declares no methods; the adapter hands the instance to each holder, which stores it.
     */
    interface IUserRecycler {


    }

}
