/*
 * Shows a live list of the accounts the signed-in user follows. A query on YFollowRequests
 * filtered by ZsenderUID feeds a listener that rebuilds two parallel lists, names for display and
 * uids for navigation, and refreshes an ArrayAdapter. The listener stays attached until onDestroy
 * removes it.
 */
package com.dralara.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The people the signed-in user follows: the requests under YFollowRequests that the user sent
 * and that are in the "Accepted" state. A row opens that person's profile.
 */
public class FriendActivity extends AppCompatActivity {

    /**
     * friendNames and friendIds are kept in step index for index, so a clicked position picks the
     * matching uid.
     */
    private final List<String> friendNames = new ArrayList<>();
    private final List<String> friendIds = new ArrayList<>();
    private ArrayAdapter<String> friendAdapter;
    private String Lang = LocateUtils.getDeviceLanguage();
    private Query followQuery;
    private ValueEventListener followListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);

        // fall back to English when the device language has no string resources
        int langId = getResources().getIdentifier(Lang, "string", getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))) {
            Lang = "en";
        }

        String currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        TextView friendTitle = findViewById(R.id.friend_title);
        friendTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_followings_title", "string", getPackageName())));

        ListView friendList = findViewById(R.id.friend_list);
        // The adapter wraps friendNames itself, so clearing and refilling that list plus
        // notifyDataSetChanged is enough to redraw.
        friendAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, friendNames);
        friendList.setAdapter(friendAdapter);
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent profileIntent = new Intent(FriendActivity.this, PersonProfileActivity.class);
                profileIntent.putExtra("visit_user_id", friendIds.get(position));
                startActivity(profileIntent);
            }
        });

        // The filter runs on the stored "ZsenderUID" key, which Follow maps by its exact field
        // name.
        followQuery = FirebaseDatabase.getInstance().getReference().child("YFollowRequests").orderByChild("ZsenderUID").equalTo(currentUserId);
        followListener = followQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Each change delivers the full query result, so both lists are rebuilt
                        // from scratch instead of patched.
                        friendNames.clear();
                        friendIds.clear();
                        for (DataSnapshot request : snapshot.getChildren()) {
                            // Requests in any other currentState are skipped; with the literal
                            // first, a request without currentState is skipped as well.
                            if ("Accepted".equals(request.child("currentState").getValue())) {
                                Follow follow = request.getValue(Follow.class);
                                // Each row shows the receiver's full name, two spaces, then "@"
                                // and the username.
                                friendNames.add(follow.getReceiverFullname() + "  @" + follow.getReceiverUsername());
                                // The package-private getter is reachable because FriendActivity
                                // is in the same package; Firebase filled the public field it
                                // returns.
                                friendIds.add(follow.getZreceiverUID());
                            }
                        }
                        friendAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A listener added with addValueEventListener keeps firing until removed, so removing it
        // stops updates to this destroyed activity's adapter.
        if (followQuery != null && followListener != null) {
            followQuery.removeEventListener(followListener);
        }
    }
}
