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
 * Account results of the public post search, one row per account. addAll1 appends to the full
 * list; the filter shows the accounts whose full name or username contains the typed text,
 * ignoring case, and an empty text shows them all. Publishing a result hides the search's two
 * loading views.
 */
public class MainActivityPublicPostAccountsSearchAdapter extends RecyclerView.Adapter<MainActivityPublicPostAccountsSearchAdapter.AccountViewHolder> implements Filterable {

    private final Activity context;
    private final ProgressBar progressBar1;
    private final ImageView progressBar2;
    private final MainActivityPublicPostAccountsSearchAdapterListener listener;
    /**
     * Replaced, never changed in place, because the filter reads it on its own thread.
     */
    private List<FindAccounts> accountsList = new ArrayList<>();
    private List<FindAccounts> accountsListFiltered = new ArrayList<>();
    private CharSequence lastConstraint = "";

    public interface MainActivityPublicPostAccountsSearchAdapterListener {
        void onItemSelected(FindAccounts findAccounts);
    }

    public MainActivityPublicPostAccountsSearchAdapter(Activity context, ProgressBar progressBar1, ImageView progressBar2, MainActivityPublicPostAccountsSearchAdapterListener listener) {
        this.context = context;
        this.progressBar1 = progressBar1;
        this.progressBar2 = progressBar2;
        this.listener = listener;
    }

    /**
     * Appends the new accounts and shows them through the current filter text.
     */
    public void addAll1(List<FindAccounts> newAccounts) {
        List<FindAccounts> all = new ArrayList<>(accountsList);
        all.addAll(newAccounts);
        accountsList = all;
        accountsListFiltered = filterList(all, lastConstraint);
        notifyDataSetChanged();
    }

    private static List<FindAccounts> filterList(List<FindAccounts> all, CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return all;
        }
        List<FindAccounts> found = new ArrayList<>();
        for (FindAccounts account : all) {
            if (contains(account.getFullname(), query) || contains(account.getUsrname(), query)) {
                found.add(account);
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
                results.values = filterList(accountsList, constraint);
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                lastConstraint = constraint == null ? "" : constraint;
                accountsListFiltered = (List<FindAccounts>) results.values;
                notifyDataSetChanged();
                progressBar1.setVisibility(View.GONE);
                progressBar2.setVisibility(View.GONE);
            }
        };
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.public_post_search_account_item, parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        final FindAccounts account = accountsListFiltered.get(position);
        holder.fullname.setText(account.getFullname());
        holder.username.setText("@" + account.getUsrname());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(account);
            }
        });
    }

    @Override
    public int getItemCount() {
        return accountsListFiltered.size();
    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView fullname, username;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            fullname = itemView.findViewById(R.id.search_account_fullname);
            username = itemView.findViewById(R.id.search_account_username);
        }
    }
}
