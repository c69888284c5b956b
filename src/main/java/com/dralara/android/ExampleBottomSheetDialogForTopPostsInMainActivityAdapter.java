/*
 * Shows a scrolling list of top posts, each with the poster's name, profile picture, a hashtag
 * keyword and either an image or a video thumbnail. Callers append pages of TopPosts through
 * addAll and can read or drop the final entry. Binding fills each row holder with Glide-loaded
 * pictures. A tap on a row saves its post key and opens ClickPostActivity for that post.
 */
package com.dralara.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ExampleBottomSheetDialogForTopPostsInMainActivityAdapter extends
        RecyclerView.Adapter<ExampleBottomSheetDialogForTopPostsInMainActivityAdapter.PostViewHolder> {

    Context context;
    private FirebaseAuth mAuth;
    String currentUserId;
    Boolean LikeChecker = false;
    Boolean IndexChecker = false;
    Boolean ViewChecker = false;
    MediaPlayer mediaPlayerPostVideo;
    private final DatabaseReference UsersRef;
    private final DatabaseReference PostsRef;
    private final DatabaseReference PostsMoreRef;
    private final DatabaseReference UpdateCommentsRef;
    private final DatabaseReference TopKeywordsRef;
    private Uri contentUri;
    String videoKey = null;
    float videoViewWidth, scale;
    float videoViewHeight;
    String image, video;
    boolean isPlaying = false;
    Boolean ifFirstScreenSizeCheck = false;
    IUserRecycler mListener;
    Boolean isCheck = true;
    /**
     * Backing list for every position the adapter reports; addAll, removeLastItem, getLastItemId
     * and binding all read or change this one list.
     */
    List<TopPosts> TopPostsList = new ArrayList<>();


    /**
     * New posts go at the end, so the inserted range starts at the old size: with 10 rows and 5
     * new posts, positions 10 through 14 are announced as inserted.
     */
    public void addAll(List<TopPosts> topPostsList) {
        int initialSize = TopPostsList.size();
        TopPostsList.addAll(topPostsList);
        this.notifyItemRangeInserted(initialSize, topPostsList.size());
    }

    /**
     * Changes only the backing list and sends no notify call. On an empty list the index is -1 and
     * ArrayList throws IndexOutOfBoundsException.
     */
    public void removeLastItem() {
        TopPostsList.remove(TopPostsList.size() - 1);
    }

    /**
     * Gives the key of the final post, for example as the point to continue loading from. It
     * throws on an empty list, like removeLastItem.
     */
    public String getLastItemId() {
        return TopPostsList.get(TopPostsList.size() - 1).getTopPostKey();
    }

    /**
     * Needs a signed-in Firebase user, because getCurrentUser() returns null when nobody is signed
     * in and the getUid() call would then fail.
     */
    public ExampleBottomSheetDialogForTopPostsInMainActivityAdapter(Context context) {
        this.context = context;
        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        UpdateCommentsRef = FirebaseDatabase.getInstance().getReference().child("UpdateComments");
        TopKeywordsRef = FirebaseDatabase.getInstance().getReference().child("TopKeywords");

    }

    /**
     * Each holder gets the adapter's listener field, which stays null unless something assigns it.
     */
    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_top_post_layout, parent, false);
        mAuth = FirebaseAuth.getInstance();

        return new PostViewHolder(view, mListener);
    }

    /**
     * Binds by looking up the post at this position several times; the list must not change
     * between getItemCount and this call.
     */
    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        String TopPostKey = TopPostsList.get(position).getTopPostKey();
        TopPostsList.get(position).getUid();
        holder.username.setText(TopPostsList.get(position).getUsrname());
        holder.postKeyword.setText("#" + TopPostsList.get(position).getUserpostkeyword());
        Glide.with(context)
                .load(TopPostsList.get(position).getProfileimage()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_baseline_profile)
                .into(holder.profileimage);

        // The type check throws if a post has no type. A type other than "video" or "image" leaves
        // the row's views as last bound or as inflated.
        if (TopPostsList.get(position).type.equals("video")) {
            holder.videoDuration.setText(TopPostsList.get(position).getVideoDuration());
            holder.postVideo.setVisibility(View.VISIBLE);
            holder.postVideoThumbnail.setVisibility(View.VISIBLE);
            holder.postimage.setVisibility(View.GONE);
            holder.videoDuration.setVisibility(View.VISIBLE);
            // Glide's frame value is in microseconds, so the thumbnail is the video frame at one
            // second.
            RequestOptions options = new RequestOptions()
                    .frame(1000000);
            Glide.with(context)
                    .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(TopPostsList.get(position).postvideo).apply(options)
                    .into(holder.postVideoThumbnail);
        }
        // Image posts hide the video view and video tag and load the picture as a bitmap.
        if (TopPostsList.get(position).type.equals("image")) {
            holder.loadingBar.setVisibility(View.VISIBLE);
            holder.postimage.setVisibility(View.VISIBLE);
            holder.postVideo.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.GONE);
            holder.videoTag.setVisibility(View.GONE);
            Glide.with(context)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(TopPostsList.get(position).getPostimage())
                    .into(holder.postimage);
            holder.loadingBar.setVisibility(View.GONE);

        }

        // The listener captures this bind's key and position. Because getItemViewType gives each
        // position its own type, a holder is reused only for the same position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the key is in the default preferences under
                // "key" before the activity starts.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("key", TopPostKey);
                editor.commit();
                Intent clickPostIntent = new Intent(v.getContext(), ClickPostActivity.class);
                clickPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // setFlags replaces all flags, so after this line only CLEAR_TOP and SINGLE_TOP
                // remain and the flags added just above are dropped.
                clickPostIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                clickPostIntent.putExtra("PostKey", TopPostKey);
                clickPostIntent.putExtra("UID", TopPostsList.get(position).getUid());
                context.startActivity(clickPostIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return TopPostsList.size();
    }

    /**
     * Uses the position as the id, so ids follow positions rather than posts.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView therefore reuses a
     * holder only for the same position and inflates a new one for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Declares no methods; the adapter and holders only store a reference of this type.
     */
    interface IUserRecycler {

    }

    /**
     * Caches the row's child views so binding does not search the layout again.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        TextView username, postKeyword;
        CircleImageView profileimage;
        ImageView postimage;
        VideoView postVideo;
        ImageView videoTag, postVideoThumbnail;
        IUserRecycler mListener;
        String currentUserId;
        DatabaseReference PostsRef;
        DatabaseReference PostsMoreRef;
        RelativeLayout mainLayout;
        ProgressBar loadingBar;
        TextView videoDuration;

        /**
         * Looks up every view once, when the holder is created; any id missing from
         * all_top_post_layout leaves its field null.
         */
        public PostViewHolder(@NonNull View itemView, IUserRecycler listener) {
            super(itemView);
            mListener = listener;
            mainLayout = itemView.findViewById(R.id.main_layout_for_top);
            postKeyword = itemView.findViewById(R.id.post_keyword00);
            // Like the adapter's constructor, this needs a signed-in user or getUid() fails.
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
            PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
            username = itemView.findViewById(R.id.post_user_name_for_top);
            profileimage = itemView.findViewById(R.id.post_profile_image_for_top);
            postimage = itemView.findViewById(R.id.post_image_for_top);
            postVideo = itemView.findViewById(R.id.video_Post_View_for_top);
            postVideoThumbnail = itemView.findViewById(R.id.video_Post_Thumbnail_View_for_top);
            videoTag = itemView.findViewById(R.id.video_tag_for_top);
            loadingBar = itemView.findViewById(R.id.loading_circular_bar_for_top);
            videoDuration = itemView.findViewById(R.id.video_duration_for_top);


        }

    }
}
