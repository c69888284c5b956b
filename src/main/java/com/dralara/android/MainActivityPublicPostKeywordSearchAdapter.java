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
 * Keyword results of the public post search, one row per keyword and account. addAll1 appends to
 * the full list; the filter shows the keywords that contain the typed text (a leading "#" left
 * out), ignoring case, and an empty text shows them all. Publishing a result hides the search's
 * two loading views.
 */
public class MainActivityPublicPostKeywordSearchAdapter extends RecyclerView.Adapter<MainActivityPublicPostKeywordSearchAdapter.KeywordViewHolder> implements Filterable {

    private final Activity context;
    private final ProgressBar progressBar1;
    private final ImageView progressBar2;
    private final MainActivityPublicPostKeywordSearchAdapterListener listener;
    /**
     * Replaced, never changed in place, because the filter reads it on its own thread.
     */
    private List<FindKeywords> keywordsList = new ArrayList<>();
    private List<FindKeywords> keywordsListFiltered = new ArrayList<>();
    private CharSequence lastConstraint = "";

    public interface MainActivityPublicPostKeywordSearchAdapterListener {
        void onItemSelected(FindKeywords findKeywords);
    }

    public MainActivityPublicPostKeywordSearchAdapter(Activity context, ProgressBar progressBar1, ImageView progressBar2, MainActivityPublicPostKeywordSearchAdapterListener listener) {
        this.context = context;
        this.progressBar1 = progressBar1;
        this.progressBar2 = progressBar2;
        this.listener = listener;
    }

    /**
     * Appends the new keywords and shows them through the current filter text.
     */
    public void addAll1(List<FindKeywords> newKeywords) {
        List<FindKeywords> all = new ArrayList<>(keywordsList);
        all.addAll(newKeywords);
        keywordsList = all;
        keywordsListFiltered = filterList(all, lastConstraint);
        notifyDataSetChanged();
    }

    private static List<FindKeywords> filterList(List<FindKeywords> all, CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        if (query.startsWith("#")) {
            query = query.substring(1);
        }
        if (query.isEmpty()) {
            return all;
        }
        List<FindKeywords> found = new ArrayList<>();
        for (FindKeywords keyword : all) {
            if (contains(keyword.getUserpostkeyword(), query)) {
                found.add(keyword);
            }
        }
        return found;
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = filterList(keywordsList, constraint);
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                lastConstraint = constraint == null ? "" : constraint;
                keywordsListFiltered = (List<FindKeywords>) results.values;
                notifyDataSetChanged();
                progressBar1.setVisibility(View.GONE);
                progressBar2.setVisibility(View.GONE);
            }
        };
    }

    @NonNull
    @Override
    public KeywordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.public_post_search_keyword_item, parent, false);
        return new KeywordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KeywordViewHolder holder, int position) {
        final FindKeywords keyword = keywordsListFiltered.get(position);
        holder.keyword.setText("#" + keyword.getUserpostkeyword());
        holder.username.setText("@" + keyword.getUsrname());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(keyword);
            }
        });
    }

    @Override
    public int getItemCount() {
        return keywordsListFiltered.size();
    }

    public static class KeywordViewHolder extends RecyclerView.ViewHolder {
        TextView keyword, username;

        public KeywordViewHolder(@NonNull View itemView) {
            super(itemView);
            keyword = itemView.findViewById(R.id.search_keyword_keyword);
            username = itemView.findViewById(R.id.search_keyword_username);
        }
    }
}
