package com.dralara.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dralara.android.GlideEngine;
import com.dralara.android.R;
import com.dralara.android.lib3.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The media picked for a post, one cell each: the thumbnail, and a label on videos.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private final Context context;
    /**
     * Always an ArrayList: the post screens save it as a parcelable ArrayList.
     */
    private ArrayList<LocalMedia> list = new ArrayList<>();

    public GridImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list with a copy of the given one; the caller notifies the change.
     */
    public void setList(List<LocalMedia> list) {
        this.list = new ArrayList<>(list);
    }

    public List<LocalMedia> getData() {
        return list;
    }

    /**
     * The caller notifies the removal.
     */
    public void remove(int position) {
        list.remove(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_local_media, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocalMedia media = list.get(position);
        GlideEngine.createGlideEngine().loadGridImage(context, media.getPath(), holder.image);
        holder.videoLabel.setVisibility(media.getMimeType().startsWith("video") ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView videoLabel;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.local_media_image);
            videoLabel = itemView.findViewById(R.id.local_media_video_label);
        }
    }
}
