/*
 * Shows the sticker addresses of one category as rows of the list it was given, which it keeps
 * without copying, so that list's order and size are what the recycler shows. Each row loads its
 * image through Glide and, on a tap, passes its address to StickerFragment.selectedStickerItem.
 */
package syrevex.github.io.ananas.editimage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import syrevex.github.io.ananas.R;
import syrevex.github.io.ananas.editimage.fragment.StickerFragment;

/**
 * The stickers of one category, each shown from its address. A tap adds that sticker to the
 * image through the fragment.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    private final StickerFragment stickerFragment;
    private final ArrayList<String> pathList;

    public StickerAdapter(StickerFragment stickerFragment, ArrayList<String> pathList) {
        this.stickerFragment = stickerFragment;
        this.pathList = pathList;
    }

    @NonNull
    @Override
    public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        return new StickerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerHolder holder, int position) {
        String path = pathList.get(position);
        // Glide bound to the fragment pauses and clears its loads with the fragment's lifecycle,
        // and loading into a reused ImageView replaces that view's earlier request.
        Glide.with(stickerFragment).load(path).into(holder.image);
        // Set again at each bind, so a recycled row passes the address it shows now.
        holder.itemView.setOnClickListener(v -> stickerFragment.selectedStickerItem(path));
    }

    @Override
    public int getItemCount() {
        return pathList.size();
    }

    static class StickerHolder extends RecyclerView.ViewHolder {
        ImageView image;

        StickerHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.sticker_image);
        }
    }
}
