/*
 * Lists the fixed sticker category names, one row per entry of TYPES, in that order. A tap passes
 * the category name together with its row position to StickerFragment.swipToStickerDetails, so the
 * fragment receives both the text and the index of the tapped row.
 */
package syrevex.github.io.ananas.editimage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import syrevex.github.io.ananas.R;
import syrevex.github.io.ananas.editimage.fragment.StickerFragment;

/**
 * The sticker categories. A tap opens the stickers of that category in the fragment.
 */
public class StickerTypeAdapter extends RecyclerView.Adapter<StickerTypeAdapter.TypeHolder> {
    /**
     * Spelled exactly as StickerFragment.swipToStickerDetails compares them.
     */
    private static final String[] TYPES = {"Haircut", "Costume", "Love", "Flower", "Emoji", "Label"};

    private final StickerFragment stickerFragment;

    public StickerTypeAdapter(StickerFragment stickerFragment) {
        this.stickerFragment = stickerFragment;
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_type, parent, false);
        return new TypeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        // position runs from 0 to TYPES.length - 1 because getItemCount returns that length; with
        // the six names, position 2 gives "Love".
        String type = TYPES[position];
        holder.name.setText(type);
        // The listener is replaced at each bind, so a recycled row reports the name and position
        // it shows now.
        holder.itemView.setOnClickListener(v -> stickerFragment.swipToStickerDetails(type, position));
    }

    @Override
    public int getItemCount() {
        return TYPES.length;
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        TextView name;

        TypeHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.sticker_type_name);
        }
    }
}
