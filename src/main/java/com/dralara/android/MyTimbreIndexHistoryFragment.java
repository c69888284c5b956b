/*
 * Lists the signed-in user's past top posts from the "PostsTopTotal" node, filtered to children
 * whose "uid" matches the current user. onCreateView first settles the language prefix, fills the
 * empty-history memo and sets up a reversed RecyclerView. It then runs a one-shot query that
 * chooses between showing the memo or the list, and calls DisplayAllList to attach a live
 * FirebaseRecyclerAdapter to the same query. Each row builds its label resource names from the
 * shared Lang prefix, previews an image or a video frame through Glide, and reads its index count
 * from "PostsMore_CommentsMain" under the same key. The adapter listens from DisplayAllList until
 * onDestroyView.
 */
package com.dralara.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.Utils.TimeAgoToRecDate;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyTimbreIndexHistoryFragment extends Fragment {

    private static final String TAG = "MyTimbreIndexHistoryFragment";
    private RecyclerView indexHistoryList;
    private LinearLayoutManager linearLayoutManager;
    private FirebaseAuth mAuth;
    private DatabaseReference UsersRef, PostsRef, PostsTopRef, PostsTopTotalRef, PostsMoreRef;
    private String currentUserId;
    private TextView noTopPostHistoryMemo;
    float videoViewWidth, videoViewHeight, scale;
    /**
     * Prefix for every localized resource name, such as Lang + "_no_top_post_memo". It is read
     * once when the fragment is constructed and may be replaced by "en" in onCreateView, so the
     * row bindings always see the corrected value.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    Boolean ifFirstScreenSizeCheck = false;
    private FirebaseRecyclerAdapter<MyTopPosts, MyTimbreIndexHistoryFragmentViewHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_timbre_index_history, container, false);

        // Fall back to English when the device language has no string resources
        String StringLang = Lang;
        // getIdentifier returns 0 when no string resource is named exactly by the language code.
        // That 0 becomes an empty label, which the check below turns into "en". Example: with a
        // code that has no such resource, resId is 0, label is "", and Lang is set to "en".
        int resId = getResources().getIdentifier(StringLang, "string", getContext().getPackageName());
        String label = resId == 0 ? "" : getResources().getString(resId);
        if(TextUtils.isEmpty(label)){
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced directly, so a signed-in user is a precondition for
        // creating this view.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsTopRef = FirebaseDatabase.getInstance().getReference().child("PostsTop");
        PostsTopTotalRef = FirebaseDatabase.getInstance().getReference().child("PostsTopTotal");
        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");

        noTopPostHistoryMemo = (TextView)  view.findViewById(R.id.no_top_post_history_memo);
        String string1 = Lang+"_no_top_post_memo";
        // The resource name is the language prefix plus a fixed suffix, for example
        // "en_no_top_post_memo". getString throws Resources.NotFoundException if that name does
        // not resolve, so each suffix used in this class needs a resource for the chosen language.
        int resId10 = getResources().getIdentifier(string1, "string", getContext().getPackageName());
        String label10= getResources().getString(resId10);
        noTopPostHistoryMemo.setText(label10);



        indexHistoryList  = view.findViewById(R.id.top_post_list);
        indexHistoryList.setHasFixedSize(false);
        linearLayoutManager = new LinearLayoutManager(getContext());
        // Reverse layout combined with stack-from-end puts the last child returned by the query at
        // the top of the screen, and the list opens scrolled to it.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        indexHistoryList.setLayoutManager(linearLayoutManager);
        // A single read of the same filtered query the adapter uses, done only to pick which view
        // is visible. The choice is made once, so adding or removing entries while the screen is
        // open does not flip it. On error nothing changes and both views keep their layout-defined
        // visibility.
        PostsTopTotalRef.orderByChild("uid").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    noTopPostHistoryMemo.setVisibility(View.GONE);
                    indexHistoryList.setVisibility(View.VISIBLE);
                }else{
                    noTopPostHistoryMemo.setVisibility(View.VISIBLE);
                    indexHistoryList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        DisplayAllList();

        return view;
    }

    private void DisplayAllList() {
        // FirebaseUI keeps this query live and maps each matching child into a MyTopPosts model,
        // so rows are added, changed or removed as the node changes.
        Query allIndexHistoryQuery = PostsTopTotalRef.orderByChild("uid").equalTo(currentUserId);
        FirebaseRecyclerOptions<MyTopPosts> options =
                new FirebaseRecyclerOptions.Builder<MyTopPosts>()
                        .setQuery(allIndexHistoryQuery, MyTopPosts.class)
                        .build();
        adapter = new FirebaseRecyclerAdapter<MyTopPosts, MyTimbreIndexHistoryFragmentViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull MyTimbreIndexHistoryFragmentViewHolder holder, int position, @NonNull MyTopPosts model) {

                // The child key under PostsTopTotal is reused as the key looked up in Posts when
                // the row is tapped, and in PostsMore_CommentsMain for the index count.
                final String PostKey = getRef(position).getKey(); //Get the ID
                // Each label name appends a fixed suffix to Lang, for example "en_index_top_txt1".
                // These lookups repeat on every bind.
                final String StringLang = Lang+"_index_top_txt1";
                int resId0 = getResources().getIdentifier(StringLang, "string", getContext().getPackageName());
                String label0 = getResources().getString(resId0);
                holder.indexTopTxt1.setText(label0);

                final String string2 = Lang+"_index_status_txt2";
                int resId1 = getResources().getIdentifier(string2, "string", getContext().getPackageName());
                String label1= getResources().getString(resId1);
                holder.indexStatusTxt2.setText(label1);

                final String string3 = Lang+"_index_dur_day_t_txt3";
                int resId2 = getResources().getIdentifier(string3, "string", getContext().getPackageName());
                String label2= getResources().getString(resId2);
                holder.indexDurDayTxt3.setText(label2);

                final String string4 = Lang+"_index_dur_hour_t_txt4";
                int resId3 = getResources().getIdentifier(string4, "string", getContext().getPackageName());
                String label3= getResources().getString(resId3);
                holder.indexDurHourTxt4.setText(label3);

                final String string5 = Lang+"_index_dur_minute_t_txt5";
                int resId4 = getResources().getIdentifier(string5, "string", getContext().getPackageName());
                String label4= getResources().getString(resId4);
                holder.indexDurMinuteTxt5.setText(label4);

                final String string6 = Lang+"_index_dur_second_t_txt6";
                int resId5 = getResources().getIdentifier(string6, "string", getContext().getPackageName());
                String label5= getResources().getString(resId5);
                holder.indexDurSecondTxt6.setText(label5);

                // These three labels are resolved here but applied further down: label6 for
                // entries still current, label7 for deleted ones, and label8 as the index-count
                // fallback.
                final String string7 = Lang+"_index_status_current";
                int resId6 = getResources().getIdentifier(string7, "string", getContext().getPackageName());
                String label6= getResources().getString(resId6);

                final String string8 = Lang+"_index_status_deleted1";
                int resId7 = getResources().getIdentifier(string8, "string", getContext().getPackageName());
                String label7= getResources().getString(resId7);

                final String string9 = Lang+"_index_status_deleted2";
                int resId8 = getResources().getIdentifier(string9, "string", getContext().getPackageName());
                String label8 = getResources().getString(resId8);

                String DateNum = null;


                try {
                    // Turns the stored start time in milliseconds into display text. Any exception
                    // is printed and the date view keeps whatever text the recycled holder already
                    // had.
                    DateNum = TimeAgoToRecDate.getTimeAgoToRecDate(model.getStartTopPostMilliseconds());

                    holder.date.setText(DateNum);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.loadingBar.setVisibility(View.VISIBLE);
                holder.keyword.setText("#"+model.getUserpostkeyword());

                // Status is compared to the exact literal "Deleted"; any other value, including a
                // different letter case, takes the current branch.
                if (!model.getStatus().equals("Deleted")){
                    holder.status0.setVisibility(View.GONE);
                    holder.status1.setText(label6);
                }else{
                    // The duration block is shown and filled only for deleted entries. In the
                    // other branch it is hidden rather than cleared, so old text from a recycled
                    // holder never appears.
                    holder.status0.setVisibility(View.VISIBLE);
                    holder.status1.setText(label7);
                    holder.day.setText(model.getTopPostDuration_Days());
                    holder.hour.setText(model.getTopPostDuration_Hours());
                    holder.min.setText(model.getTopPostDuration_Minutes());
                    holder.sec.setText(model.getTopPostDuration_Seconds());



                }

                    // "image" and "video" are tested in two separate checks. A type matching
                    // neither leaves the media views as the holder was last bound.
                    if (model.getType().equals("image")) {

                        holder.loadingBar.setVisibility(View.VISIBLE);
                        holder.postImage.setVisibility(View.VISIBLE);
                        holder.postVideo.setVisibility(View.GONE);
                        holder.postVideoThumbnail.setVisibility(View.GONE);
                        holder.videoTag.setVisibility(View.GONE);

                        Glide.with(getContext()).asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).load(model.getPostimage()).into(holder.postImage);
                        // into() only queues the Glide request and returns, so the loading bar is
                        // hidden before the bitmap arrives.
                        holder.loadingBar.setVisibility(View.GONE);
                    }



                    if (model.getType().equals("video")) {

                        holder.loadingBar.setVisibility(View.VISIBLE);
                        holder.postImage.setVisibility(View.GONE);
                        // INVISIBLE rather than GONE keeps the VideoView in the layout while the
                        // thumbnail covers it.
                        holder.postVideo.setVisibility(View.INVISIBLE);
                        holder.videoTag.setVisibility(View.VISIBLE);
                        holder.postVideoThumbnail.setVisibility(View.VISIBLE);

                        // Glide's frame option takes microseconds, so 1000000 asks the video
                        // decoder for the frame one second in, and that frame becomes the
                        // thumbnail.
                        RequestOptions myOptions = new RequestOptions()
                                .frame(1000000);
                        Glide.with(getContext()).asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).load(model.getPostvideo()).apply(myOptions).into(holder.postVideoThumbnail);

                        holder.loadingBar.setVisibility(View.GONE);

                    }


                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // On tap the post is re-read from Posts. Only if it still exists is
                            // the key stored and ClickPostActivity opened, so a tap on an entry
                            // whose post is gone does nothing.
                            PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        String LastActionKey = PostKey;
                                        SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                                        final SharedPreferences.Editor editor = sharedPreferences1.edit();

                                        // The post key is saved under "key" in the default shared
                                        // preferences. commit() writes synchronously, so the value
                                        // is stored before startActivity runs.
                                        editor.putString("key", LastActionKey);
                                        editor.commit();
                                        Intent intent = new Intent(v.getContext(), ClickPostActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        // setFlags replaces the flags added on the line above, so
                                        // the intent is started with only CLEAR_TOP and
                                        // SINGLE_TOP.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("PostKey", PostKey);
                                        // The uid extra comes from the bound model, which matches
                                        // the current user because of the query filter.
                                        intent.putExtra("UID", model.getUid());
                                        v.getContext().startActivity(intent);

                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                    });


                // The tag records which post this holder is currently bound to. The holder can be
                // rebound to another row before the asynchronous read below returns, so the
                // callback compares tags and drops results for a key the holder no longer shows.
                holder.indexNumber.setTag(PostKey);
                PostsMoreRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!PostKey.equals(holder.indexNumber.getTag())) {
                            return;
                        }
                        if (dataSnapshot.exists() && dataSnapshot.hasChild("indexesNumbers")) {
                            // The stored value is turned into text with toString and given an
                            // English " Indexes" suffix whatever Lang is; for example, 12 becomes
                            // "12 Indexes". If the node or its "indexesNumbers" child is missing,
                            // label8 is shown instead.
                            final String indexes = dataSnapshot.child("indexesNumbers").getValue().toString();
                            holder.indexNumber.setText(indexes + " Indexes");

                        } else {
                            holder.indexNumber.setText(label8);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }


            @NonNull
            @Override
            public MyTimbreIndexHistoryFragmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches the card itself. Passing the
                // parent still lets the card's layout parameters apply.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_index_history_card_view, parent, false);
                MyTimbreIndexHistoryFragmentViewHolder viewHolder = new MyTimbreIndexHistoryFragmentViewHolder(view);
                return viewHolder;


            }
        };

        indexHistoryList.setAdapter(adapter);
        // The adapter shows nothing until startListening attaches its query listener. It is paired
        // with stopListening in onDestroyView, and a new adapter is built on each onCreateView.
        adapter.startListening();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter's database listener when the view is torn down, so no updates are
        // bound into views that no longer exist.
        adapter.stopListening();
    }

    /**
     * Looks up every card view from all_index_history_card_view once per holder, so
     * onBindViewHolder only sets content and visibility.
     */
    public static class MyTimbreIndexHistoryFragmentViewHolder extends RecyclerView.ViewHolder{
        TextView date, time, keyword, indexNumber, status1, day, hour, min, sec;
        TextView indexTopTxt1, indexStatusTxt2, indexDurDayTxt3, indexDurHourTxt4, indexDurMinuteTxt5, indexDurSecondTxt6;
        RelativeLayout status0;
        CircleImageView trophyImage;
        ProgressBar loadingBar;
        ImageView postImage, postVideoThumbnail, videoTag;
        VideoView postVideo;
        public MyTimbreIndexHistoryFragmentViewHolder(@NonNull View itemView) {
            super(itemView);
            trophyImage  = itemView.findViewById(R.id.my_post_trophy_profile_image);
            time   = itemView.findViewById(R.id.my_top_post_time);
            date   = itemView.findViewById(R.id.my_top_post_date);
            videoTag=itemView.findViewById(R.id.my_top_post_video_tag);
            postImage = itemView.findViewById(R.id.my_top_post_image);
            postVideo = itemView.findViewById(R.id.my_top_post_video_View);
            postVideoThumbnail = itemView.findViewById(R.id.my_top_post_video_View_thumbnail);
            status1 = itemView.findViewById(R.id.my_top_post_status1);
            status0 = itemView.findViewById(R.id.my_top_post_status0);
            day = itemView.findViewById(R.id.index_dur_day);
            hour = itemView.findViewById(R.id.index_dur_hour);
            min = itemView.findViewById(R.id.index_dur_minute);
            sec = itemView.findViewById(R.id.index_dur_second);
            loadingBar = itemView.findViewById(R.id.my_top_post_loading_circular_bar);
            keyword = itemView.findViewById(R.id.my_top_post_keyword);
            indexNumber = itemView.findViewById(R.id.my_top_post_index_no);
            indexTopTxt1 = itemView.findViewById(R.id.index_top_txt1);
            indexStatusTxt2 = itemView.findViewById(R.id.index_status_txt2);
            indexDurDayTxt3 = itemView.findViewById(R.id.index_dur_day_t);
            indexDurHourTxt4 = itemView.findViewById(R.id.index_dur_hour_t);
            indexDurMinuteTxt5 = itemView.findViewById(R.id.index_dur_minute_t);
            indexDurSecondTxt6 = itemView.findViewById(R.id.index_dur_second_t);
        }
    }

    /**
     * Reformats a "dd-MM-yyyy" string into "dd-MMM-yyyy", replacing the numeric month with its
     * short name in the default locale. If the input cannot be parsed, the stack trace is printed
     * and null is returned.
     */
    public String parseReDate(String date){
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");

        String inputDateStr=date;
        Date date1 = null;
        String outputDateStr = null;
        try {
            date1 = inputFormat.parse(inputDateStr);
            outputDateStr = outputFormat.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;

    }
}
