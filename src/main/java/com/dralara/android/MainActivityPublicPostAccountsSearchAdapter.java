/*
 * Supplies the account-specific parts of the shared search adapter. The base class keeps the
 * result lists and runs the filter: it calls matches for each account during filtering, title and
 * username when a row is bound, and onSelected when a row is tapped. That last call passes the
 * account on to the listener given at construction.
 */
package com.dralara.android;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Account results of the public post search, one row per account: those whose full name or
 * username contains the typed text.
 */
public class MainActivityPublicPostAccountsSearchAdapter extends PublicPostSearchAdapter<FindAccounts> {

    private final MainActivityPublicPostAccountsSearchAdapterListener listener;

    public interface MainActivityPublicPostAccountsSearchAdapterListener {
        void onItemSelected(FindAccounts findAccounts);
    }

    public MainActivityPublicPostAccountsSearchAdapter(Activity context, ProgressBar progressBar1, ImageView progressBar2, MainActivityPublicPostAccountsSearchAdapterListener listener) {
        super(context, progressBar1, progressBar2);
        this.listener = listener;
    }

    @Override
    boolean matches(FindAccounts account, String query) {
        // The query arrives already trimmed and lower-cased. A null name fails only its own test,
        // so an account with no full name but a matching username still matches.
        return contains(account.getFullname(), query) || contains(account.getUsrname(), query);
    }

    @Override
    String title(FindAccounts account) {
        return account.getFullname();
    }

    @Override
    String username(FindAccounts account) {
        return account.getUsrname();
    }

    @Override
    void onSelected(FindAccounts account) {
        listener.onItemSelected(account);
    }
}
