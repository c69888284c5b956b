/*
 * Lists users whose full name begins with the search text and opens the profile of a tapped row.
 * Each keystroke calls SearchPeople, which stops the current FirebaseRecyclerAdapter and binds a
 * new one to a prefix query on Users. onStart and onStop resume and pause whichever adapter is
 * current, so results update live only while the screen is visible. Rows bind
 * ExampleBottomSheetDialogForSharePostSearch models into FindFriendViewHolder views.
 */
package com.dralara.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.dralara.android.Utils.LocateUtils;

/**
 * Finds people by the start of their full name under Users, as typed (the match is
 * case-sensitive). A row opens that person's profile, or ProfileActivity for the user's own row.
 * An empty search lists nobody.
 */
public class FindFriendActivity extends AppCompatActivity {

    private EditText SearchInputText;
    private RecyclerView SearchResultList;
    /**
     * Null until the first non-empty search and again after the input is cleared; onStart, onStop
     * and SearchPeople check for that.
     */
    private FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostSearch, FindFriendViewHolder> adapter;
    private DatabaseReference UsersRef;
    private String currentUserId;
    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend);

        // fall back to English when the device language has no string resources
        int langId = getResources().getIdentifier(Lang, "string", getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))) {
            Lang = "en";
        }

        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");

        TextView findFriendTitle = findViewById(R.id.find_friend_title);
        SearchInputText = findViewById(R.id.find_friend_search_input);
        SearchResultList = findViewById(R.id.find_friend_result_list);
        SearchResultList.setLayoutManager(new LinearLayoutManager(this));

        findFriendTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_nav_find_people", "string", getPackageName())));
        SearchInputText.setHint(getResources().getString(getResources().getIdentifier(Lang + "_find_friend_search_hint", "string", getPackageName())));

        SearchInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so typing only spaces counts as an empty search and clears
                // the list.
                SearchPeople(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On return to the screen the last search's adapter resumes, since it is kept in the
        // field.
        if (adapter != null) {
            adapter.startListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    /**
     * Each search replaces the listening adapter with a new one on the new prefix range.
     */
    private void SearchPeople(String input) {
        // Stopping first detaches the old query's listener, so two queries never feed the list at
        // once.
        if (adapter != null) {
            adapter.stopListening();
            adapter = null;
        }
        if (input.isEmpty()) {
            SearchResultList.setAdapter(null);
            return;
        }

        Query searchPeopleQuery = UsersRef.orderByChild("fullname").startAt(input).endAt(input + "\uf8ff");
        FirebaseRecyclerOptions<ExampleBottomSheetDialogForSharePostSearch> options = new FirebaseRecyclerOptions.Builder<ExampleBottomSheetDialogForSharePostSearch>()
                .setQuery(searchPeopleQuery, ExampleBottomSheetDialogForSharePostSearch.class).build();

        adapter = new FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostSearch, FindFriendViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull FindFriendViewHolder holder, int position, @NonNull ExampleBottomSheetDialogForSharePostSearch model) {
                holder.fullname.setText(model.getFullname());
                // getUsername() returns the stored "usrname" value.
                holder.username.setText("@" + model.getUsername());

                // Keys under Users are uids.
                final String visit_user_id = getRef(position).getKey();
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The signed-in user's own row opens ProfileActivity with no extras; any
                        // other row passes its uid as "visit_user_id".
                        if (visit_user_id.equals(currentUserId)) {
                            startActivity(new Intent(FindFriendActivity.this, ProfileActivity.class));
                        } else {
                            Intent profileIntent = new Intent(FindFriendActivity.this, PersonProfileActivity.class);
                            profileIntent.putExtra("visit_user_id", visit_user_id);
                            startActivity(profileIntent);
                        }
                    }
                });
            }

            @NonNull
            @Override
            public FindFriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_friend_item, parent, false);
                return new FindFriendViewHolder(view);
            }
        };

        // Started here instead of in onStart, because a search happens while the activity is
        // already started.
        adapter.startListening();
        SearchResultList.setAdapter(adapter);
    }

    public static class FindFriendViewHolder extends RecyclerView.ViewHolder {
        TextView fullname, username;

        public FindFriendViewHolder(@NonNull View itemView) {
            super(itemView);
            fullname = itemView.findViewById(R.id.find_friend_fullname);
            username = itemView.findViewById(R.id.find_friend_username);
        }
    }
}
