/*
 * Lists the signed-in user's chats from MessagesMore/<me>, with an empty-state memo in place of
 * the list when that node has no children. onCreateView first settles the language prefix used to
 * name the strings. It then attaches a value listener that only toggles the memo and the list, and
 * builds a FirebaseUI adapter over the same node sorted by "order". Both keep listening until
 * onDestroyView removes the listener and stops the adapter.
 */
package com.dralara.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * The user's chats, one row per person under MessagesMore/<me>/<peer> (ChatActivity writes that
 * entry with the peer's names), the latest chat first. A row opens that chat.
 */
public class MyTimbreMessagesFragment extends Fragment {

    private RecyclerView messagesList;
    private TextView noMessagesMemo;
    private DatabaseReference MessagesMoreRef;
    private String currentUserId;
    /**
     * Prefix of the per-language string names, so "en" selects "en_no_messages_memo". onCreateView
     * replaces it with "en" when the device language has no resources.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    /**
     * Held so onDestroyView can detach it from the same MessagesMore/<me> reference; otherwise it
     * would go on firing after the views are gone.
     */
    private ValueEventListener messagesMoreListener;
    /**
     * Kept only to call stopListening in onDestroyView. It is declared with wildcards because the
     * concrete adapter is an anonymous class.
     */
    private FirebaseRecyclerAdapter<?, ?> chatsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_timbre_messages, container, false);

        // Fall back to English when the device language has no string resources
        int langId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))) {
            Lang = "en";
        }

        // Every path read below is keyed by this uid, so it is set before the listener and the
        // adapter are built.
        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        MessagesMoreRef = FirebaseDatabase.getInstance().getReference().child("MessagesMore");

        noMessagesMemo = view.findViewById(R.id.no_messages_memo);
        noMessagesMemo.setText(getResources().getString(getResources().getIdentifier(Lang + "_no_messages_memo", "string", getContext().getPackageName())));

        messagesList = view.findViewById(R.id.my_timbre_messages_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // "order" sorts oldest first, so the reversed layout puts the latest chat on top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        messagesList.setLayoutManager(linearLayoutManager);

        // Only toggles visibility, because the rows come from the adapter. An empty node shows the
        // memo and hides the list, and any child reverses that. Errors are ignored, which leaves
        // the last state on screen.
        MessagesMoreRef.child(currentUserId).addValueEventListener(messagesMoreListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    noMessagesMemo.setVisibility(View.GONE);
                    messagesList.setVisibility(View.VISIBLE);
                } else {
                    noMessagesMemo.setVisibility(View.VISIBLE);
                    messagesList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Runs after currentUserId and messagesList are set, since it needs both.
        DisplayAllChats();

        return view;
    }

    private void DisplayAllChats() {
        // Each child maps to ExampleBottomSheetDialogForSharePostRecent, of which only profilename
        // and username are shown.
        Query allChatsQuery = MessagesMoreRef.child(currentUserId).orderByChild("order");
        FirebaseRecyclerOptions<ExampleBottomSheetDialogForSharePostRecent> options =
                new FirebaseRecyclerOptions.Builder<ExampleBottomSheetDialogForSharePostRecent>()
                        .setQuery(allChatsQuery, ExampleBottomSheetDialogForSharePostRecent.class)
                        .build();
        FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostRecent, MyTimbreMessagesViewHolder> adapter =
                new FirebaseRecyclerAdapter<ExampleBottomSheetDialogForSharePostRecent, MyTimbreMessagesViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull MyTimbreMessagesViewHolder holder, int position, @NonNull ExampleBottomSheetDialogForSharePostRecent model) {
                holder.profilename.setText(model.getProfilename());
                holder.username.setText("@" + model.getUsername());

                // Keys under MessagesMore/<me> are the other person's uid.
                final String visit_user_id = getRef(position).getKey();
                // A new click listener is set on every bind, replacing the one from the holder's
                // previous row, so a tap always carries the key of the row now shown.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent chatIntent = new Intent(v.getContext(), ChatActivity.class);
                        // The peer's uid travels as the "visit_user_id" extra.
                        chatIntent.putExtra("visit_user_id", visit_user_id);
                        v.getContext().startActivity(chatIntent);
                    }
                });
            }

            @NonNull
            @Override
            public MyTimbreMessagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_timbre_messages_item, parent, false);
                return new MyTimbreMessagesViewHolder(view);
            }
        };

        messagesList.setAdapter(adapter);
        // The adapter fills the list only after startListening.
        adapter.startListening();
        // Saved so onDestroyView can stop it. A recreated view builds a new adapter through
        // DisplayAllChats.
        chatsAdapter = adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each one is released once and then nulled, so a repeated onDestroyView does nothing.
        if (messagesMoreListener != null) {
            MessagesMoreRef.child(currentUserId).removeEventListener(messagesMoreListener);
            messagesMoreListener = null;
        }
        if (chatsAdapter != null) {
            chatsAdapter.stopListening();
            chatsAdapter = null;
        }
    }

    /**
     * Holds the two text views of one row, found once when the row is inflated.
     */
    public static class MyTimbreMessagesViewHolder extends RecyclerView.ViewHolder {
        TextView profilename, username;

        public MyTimbreMessagesViewHolder(@NonNull View itemView) {
            super(itemView);
            profilename = itemView.findViewById(R.id.my_timbre_messages_profilename);
            username = itemView.findViewById(R.id.my_timbre_messages_username);
        }
    }
}
