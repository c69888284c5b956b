package com.dralara.android;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Results of the public post search, one row each. addAll1 appends to the full list; the filter
 * shows the results that match the typed text, ignoring case, and an empty text shows them all.
 * Publishing a result hides the search's two loading views.
 */
public abstract class PublicPostSearchAdapter<T> extends RecyclerView.Adapter<PublicPostSearchAdapter.ResultViewHolder> implements Filterable {

    private final Activity context;
    private final ProgressBar progressBar1;
    private final ImageView progressBar2;
    /**
     * Replaced, never changed in place, because the filter reads it on its own thread.
     */
    private List<T> list = new ArrayList<>();
    private List<T> listFiltered = new ArrayList<>();
    private CharSequence lastConstraint = "";
    /** Bumped each time list is replaced, so a filter pass can tell whether its source is current. */
    private volatile int listVersion;

    PublicPostSearchAdapter(Activity context, ProgressBar progressBar1, ImageView progressBar2) {
        this.context = context;
        this.progressBar1 = progressBar1;
        this.progressBar2 = progressBar2;
    }

    /** Whether the result matches the typed text, trimmed and in lower case. */
    abstract boolean matches(T result, String query);

    /** The row's first line. */
    abstract String title(T result);

    abstract String username(T result);

    abstract void onSelected(T result);

    /**
     * Appends the new results and shows them through the current filter text.
     */
    public void addAll1(List<T> newResults) {
        List<T> all = new ArrayList<>(list);
        all.addAll(newResults);
        list = all;
        listVersion++;
        listFiltered = filterList(all, lastConstraint);
        notifyDataSetChanged();
    }

    private List<T> filterList(List<T> all, CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return all;
        }
        List<T> found = new ArrayList<>();
        for (T result : all) {
            if (matches(result, query)) {
                found.add(result);
            }
        }
        return found;
    }

    static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                int version = listVersion;
                results.values = filterList(list, constraint);
                results.count = version;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                lastConstraint = constraint == null ? "" : constraint;
                listFiltered = results.count == listVersion
                        ? (List<T>) results.values
                        : filterList(list, lastConstraint);
                notifyDataSetChanged();
                progressBar1.setVisibility(View.GONE);
                progressBar2.setVisibility(View.GONE);
            }
        };
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.public_post_search_item, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        final T result = listFiltered.get(position);
        holder.title.setText(title(result));
        holder.username.setText("@" + username(result));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelected(result);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listFiltered.size();
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView title, username;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_item_title);
            username = itemView.findViewById(R.id.search_item_username);
        }
    }
}
