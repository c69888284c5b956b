/*
 * Supplies the keyword-specific parts of the shared search adapter: how a keyword entry is matched
 * and what its row shows. The base class filters the results and binds the rows, and a tap hands
 * the keyword entry to the listener given at construction.
 */
package com.dralara.android;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Keyword results of the public post search, one row per keyword and account: those whose
 * keyword contains the typed text (a leading "#" left out).
 */
public class MainActivityPublicPostKeywordSearchAdapter extends PublicPostSearchAdapter<FindKeywords> {

    private final MainActivityPublicPostKeywordSearchAdapterListener listener;

    public interface MainActivityPublicPostKeywordSearchAdapterListener {
        void onItemSelected(FindKeywords findKeywords);
    }

    public MainActivityPublicPostKeywordSearchAdapter(Activity context, ProgressBar progressBar1, ImageView progressBar2, MainActivityPublicPostKeywordSearchAdapterListener listener) {
        super(context, progressBar1, progressBar2);
        this.listener = listener;
    }

    @Override
    boolean matches(FindKeywords keyword, String query) {
        // Strips one leading "#", so "#cats" and "cats" both test "cats" against the keyword,
        // while title adds the sign back for display. A lone "#" becomes an empty query, and
        // contains then matches any non-null keyword.
        return contains(keyword.getUserpostkeyword(), query.startsWith("#") ? query.substring(1) : query);
    }

    @Override
    String title(FindKeywords keyword) {
        return "#" + keyword.getUserpostkeyword();
    }

    @Override
    String username(FindKeywords keyword) {
        return keyword.getUsrname();
    }

    @Override
    void onSelected(FindKeywords keyword) {
        listener.onItemSelected(keyword);
    }
}
