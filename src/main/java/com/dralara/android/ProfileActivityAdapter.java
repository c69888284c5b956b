/*
 * Fills a RecyclerView of private posts held in PostsList as PostsPr rows. Each bind checks in
 * XPosts that the post exists under the signed-in user, then draws it as an image or as a video
 * still. Each bind also attaches a live listener that keeps the post's viewsNumbers equal to the
 * number of its views children. A tap stores the post key in the default SharedPreferences and
 * opens ClickPrivatePostActivity with the key, owner uid and position. For a video post, the tap
 * also adds the signed-in user to its views once. Rows are appended by addAll1 and removed by
 * removeLastItem or DeleteAndListMakeUp.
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

public class ProfileActivityAdapter extends RecyclerView.Adapter<ProfileActivityAdapter.PostViewHolder> {

    private DatabaseReference TopKeywordsRef;
    /**
     * Rows in display order. The positions captured in the bind and click listeners index into
     * this list.
     */
    List<PostsPr> PostsList;
    Context context;

    private final DatabaseReference RootRef;
    private final DatabaseReference XPostsRef;
    private final DatabaseReference UsersRef;
    private final DatabaseReference XPostsMoreRef;
    private final DatabaseReference UpdateCommentsRef;
    private DatabaseReference PostsMoreMyFavoriteRef;

    private FirebaseAuth mAuth;
    String currentUserId;

    private float imageViewWidth;
    private float imageViewHeight;
    private float videoViewWidth;
    private float videoViewHeight;

    Boolean LikeChecker = false;
    Boolean isCheck = true;

    Boolean IndexChecker = false;
    /**
     * Shared by all rows. It is set true before a click's views read and cleared after it, so each
     * read writes at most once.
     */
    Boolean ViewChecker = false;
    /**
     * Shared by all holders. The views listener that fires last writes its count here before
     * saving it as viewsNumbers.
     */
    int countViews;
    String order;
    String videoKey = null;
    boolean isPlaying = false;
    MediaPlayer mediaPlayerPostVideo;
    private final boolean ifFirstScreenSizeCheck = false;
    private boolean ifFirstScreenSizeCheck2 = false;

    /**
     * Handed to every holder. IUserRecycler declares no methods.
     */
    IUserRecycler mListener;
    interface IUserRecycler {
    }

    public ProfileActivityAdapter(Context context, IUserRecycler userRecyclerInterface) {
        mListener = userRecyclerInterface;
        PostsList = new ArrayList<>();
        this.context = context;

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();

        RootRef = FirebaseDatabase.getInstance().getReference();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        XPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments");

    }

    /**
     * Appends a page and notifies only the new range. Example: 10 rows plus 5 new ones notify an
     * insert at 10 for 5 rows.
     */
    public void addAll1(List<PostsPr> moreItemList) {
        int sizeInitial = PostsList.size();
        PostsList.addAll(moreItemList);
        notifyItemRangeInserted(sizeInitial, moreItemList.size());
    }
    /**
     * Removes the last row without notifying the RecyclerView. The list must not be empty.
     */
    public void removeLastItem() {
        PostsList.remove(PostsList.size() - 1);
    }
    /**
     * Returns the post key of the last row, and throws when the list is empty.
     */
    public String getLastItemId() {
        return PostsList.get(PostsList.size() - 1).getPostkey();
    }


    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_post_private_layout, parent, false);
        mAuth = FirebaseAuth.getInstance();
        PostViewHolder viewHolder = new PostViewHolder(view,mListener);

        return viewHolder;
    }

    /**
     * A non-static inner class, so its listeners write the adapter's countViews.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        ImageView postimage;
        ImageView postVideoThumbnail;
        VideoView postVideo;
        ImageView videoTag;
        ProgressBar loadingBar;
        TextView deletedMessage;
        TextView videoDuration1;

        IUserRecycler mListener;

        /**
         * The holder's own references. Inside the holder they shadow the adapter fields of the
         * same names.
         */
        DatabaseReference XPostsRef;
        DatabaseReference XPostsMoreRef;
        String currentUserId;
        // The views listener of the last bind and its place, removed at the next bind.
        DatabaseReference viewsRef;
        ValueEventListener viewsListener;

        public PostViewHolder(@NonNull View itemView, IUserRecycler listener) {
            super(itemView);
            mListener = listener;
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
            XPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");

            postimage = itemView.findViewById(R.id.image_post_private_view);
            postVideoThumbnail = itemView.findViewById(R.id.video_thumbnail_post_private_view);
            postVideo = itemView.findViewById(R.id.video_post_private_view);
            videoTag = itemView.findViewById(R.id.video_tag_pr);
            loadingBar = itemView.findViewById(R.id.loading_circular_bar_pr);
            videoDuration1 = itemView.findViewById(R.id.video_duration_pr);
            deletedMessage = itemView.findViewById(R.id.delete_pr_post_message_notif);
        }
        /**
         * Keeps viewsNumbers equal to the number of children under views. The listener stays
         * attached and rewrites the count on each change, until the holder's next bind replaces
         * it. While views is absent nothing is written, so viewsNumbers keeps its last value.
         */
        public void setViewButtonStatus(String uid, String PostKey) {
            // The previous bind's listener is removed first, so a reused holder never keeps two
            // counts running.
            if (viewsListener != null) {
                viewsRef.removeEventListener(viewsListener);
            }
            viewsRef = XPostsMoreRef.child(uid).child(PostKey).child("views");
            viewsRef.addValueEventListener(viewsListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Example: views with children for three users gives viewsNumbers 3.
                        countViews = (int) dataSnapshot.getChildrenCount();
                        XPostsMoreRef.child(uid).child(PostKey).child("viewsNumbers").setValue(countViews);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

    }


    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {

        // Key and owner are read at bind time. The click listener below keeps them along with this
        // position.
        String PostKey = PostsList.get(position).getPostkey();
        String uid = PostsList.get(position).getUid();

        // Reads the post under currentUserId, not the row's uid, once for this bind, and draws the
        // tile if the post exists.
        XPostsRef.child(currentUserId).child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    // type must be non-null. "image" rows show the full image and hide every video
                    // view.
                    if (PostsList.get(position).type.equals("image")) {
                        holder.postimage.setVisibility(View.VISIBLE);
                        holder.postVideo.setVisibility(View.GONE);
                        holder.postVideoThumbnail.setVisibility(View.GONE);
                        holder.loadingBar.setVisibility(View.GONE);
                        holder.videoTag.setVisibility(View.GONE);
                        holder.videoDuration1.setVisibility(View.GONE);

                        Glide.with(context)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .load((PostsList.get(position).getPostimage()))
                                .into(holder.postimage);

                    }

                    // Video rows show the duration and the tag, plus a still frame taken from the
                    // video URL.
                    if (PostsList.get(position).type.equals("video")) {

                        holder.videoDuration1.setText(PostsList.get(position).getVideoDuration());
                        holder.videoTag.setVisibility(View.VISIBLE);

                        holder.postimage.setVisibility(View.GONE);
                        holder.postVideoThumbnail.setVisibility(View.VISIBLE);

                        RequestOptions options = new RequestOptions()
                                .frame(1000000);
                        Glide.with(context)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .load((PostsList.get(position).postvideo))
                                .apply(options)
                                .into(holder.postVideoThumbnail);

                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // TO know the selected post
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the key is stored before the next activity
                // starts.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("key", PostKey);
                editor.commit();

                Intent clickPostIntent = new Intent(v.getContext(), ClickPrivatePostActivity.class);
                clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // setFlags after addFlags replaces the earlier flags, so only CLEAR_TOP and
                // SINGLE_TOP stay set.
                clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                clickPostIntent.putExtra("PostKey",PostKey);
                clickPostIntent.putExtra("UID",uid);
                clickPostIntent.putExtra("position",position);

                v.getContext().startActivity(clickPostIntent);
                videoKey = null;

                // Add to views
                XPostsRef.child(uid).child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Only posts that have postvideo and no postimage count views.
                        if (!dataSnapshot.hasChild("postimage") && dataSnapshot.hasChild("postvideo")) {

                            // The views are read once for this click, and the flag allows one
                            // write for it.
                            ViewChecker = true;
                            XPostsMoreRef.child(uid).child(PostKey).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (ViewChecker.equals(true)) {
                                        // A uid already under views is not written again, so each
                                        // user counts once per post.
                                        if (dataSnapshot.hasChild(currentUserId)) {
                                            ViewChecker = false;
                                        } else {
                                            XPostsMoreRef.child(uid).child(PostKey).child("views").child(currentUserId).setValue(true);
                                            ViewChecker = false;
                                        }
                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });



            }
        });



        // Attached on every bind, replacing the holder's earlier listener.
        holder.setViewButtonStatus( uid, PostKey);
    }

    /**
     * Ignores positions past the end. Example: removing row 2 of 5 notifies the removal at 2, then
     * a changed range starting at 2 with the new size 4 as the count. The following rows rebind,
     * and their listeners capture their new positions.
     */
    private void DeleteAndListMakeUp(int position){

        // List make up
        int size = PostsList.size();
        if (position >= size){ //out of the list size
            return;
        }
        PostsList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,PostsList.size());

    }

    @Override
    public int getItemCount() {
        return PostsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    // return value of the position
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

}
