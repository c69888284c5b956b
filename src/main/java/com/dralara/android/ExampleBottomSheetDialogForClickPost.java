/*
 * Action sheet for a post in the Posts node, whose key comes from default shared preferences under
 * "key". onCreateView localizes six actions and keeps a live listener on the post. That listener
 * shows the owner-only actions (edit, delete and whichever comment toggle applies) only when the
 * post's uid matches the signed-in user. Every tap passes a fixed action string to the hosting
 * Activity through BottomSheetListener and dismisses the sheet, leaving the Activity to carry the
 * action out. onDestroyView detaches the database listener that onCreateView registered.
 */
package com.dralara.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

public class ExampleBottomSheetDialogForClickPost extends BottomSheetDialogFragment {

    /**
     * Language code used as the prefix of each string resource name; onCreateView may switch it to
     * "en".
     */
    private String Lang =  LocateUtils.getDeviceLanguage();

    private String PostKey;

    private FirebaseAuth mAuth;
    private DatabaseReference UsersRef, PostRef, ReportMainPostRef;
    private String currentUserId;
    private BottomSheetListener mListener;
    /**
     * onCreateView declares locals with these names, and the listener and click handlers use those
     * locals.
     */
    private TextView Edit,BlockCommenting,AllowCommenting,Delete;
    /**
     * Kept so onDestroyView can detach the exact listener registered on this reference.
     */
    private DatabaseReference mPostListenRef;
    private ValueEventListener mPostListener;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // The host Context must implement BottomSheetListener, or attaching fails with a
            // ClassCastException naming it.
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_click_post, container, false);

        int langId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        // Falls back to "en" when no string resource is named after the bare language code, or
        // when that string is empty.
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))){
            Lang = "en";
        }

        TextView BlockCommenting = v.findViewById(R.id.block_commenting);
        TextView AllowCommenting = v.findViewById(R.id.allow_commenting);
        TextView Delete = v.findViewById(R.id.delete_post);
        TextView Edit = v.findViewById(R.id.edit_posts_description);
        TextView Report = v.findViewById(R.id.report_post);
        TextView share = v.findViewById(R.id.share_post);

        // Each prefixed name, e.g. "en_click_post_share_post", must exist or getString throws, so
        // the chosen language needs all six strings.
        BlockCommenting.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_post_block_commenting", "string", getContext().getPackageName())));
        AllowCommenting.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_post_allow_commenting", "string", getContext().getPackageName())));
        Delete.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_post_delete_post", "string", getContext().getPackageName())));
        Edit.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_post_edit_posts_description", "string", getContext().getPackageName())));
        Report.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_post_report_post", "string", getContext().getPackageName())));
        share.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_post_share_post", "string", getContext().getPackageName())));


        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, since getCurrentUser() is dereferenced directly.
        currentUserId = mAuth.getCurrentUser().getUid();

        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        ReportMainPostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Main_Posts");

            // Any exception while reading the key or registering the listener is printed and
            // swallowed, so the sheet still opens with the layout's default visibility.
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext()) ;
                // The fallback is the PostKey field, which this class never assigns, so an absent
                // "key" gives null.
                String PostKey = sharedPreferences.getString("key", this.PostKey);

                mPostListenRef = PostRef.child(PostKey);
                // addValueEventListener delivers the current data and then every change, so
                // visibility follows live edits such as a toggled comment status.
                mPostListener = mPostListenRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // When the post node does not exist, visibility stays as the layout
                        // defines it.
                        if (dataSnapshot.exists()) {

                            String PostPublisher = dataSnapshot.child("uid").getValue().toString();
                            // Owner: edit and delete show, report hides, and exactly one comment
                            // toggle shows; commentstatus "ON" shows Block commenting, while any
                            // other value, e.g. "OFF", shows Allow commenting.
                            if (currentUserId.equals(PostPublisher)) {

                                Delete.setVisibility(View.VISIBLE);
                                Edit.setVisibility(View.VISIBLE);
                                Report.setVisibility(View.GONE);
                                String commentstatus = dataSnapshot.child("commentstatus").getValue().toString();
                                if(commentstatus.equals("ON")) {
                                    BlockCommenting.setVisibility(View.VISIBLE);
                                    AllowCommenting.setVisibility(View.GONE);
                                }
                                else {
                                    AllowCommenting.setVisibility(View.VISIBLE);
                                    BlockCommenting.setVisibility(View.GONE);
                                }

                            }
                            else{
                                // Non-owner: all four owner actions are hidden, while Report and
                                // Share keep their layout visibility.
                                Delete.setVisibility(View.GONE);
                                Edit.setVisibility(View.GONE);
                                AllowCommenting.setVisibility(View.GONE);
                                BlockCommenting.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
            catch (Exception e){
                e.printStackTrace();
            }

        // Each handler sends its action and closes the sheet; these strings are what the host's
        // onButtonClicked has to match.
        Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mListener.onButtonClicked("edit");
                    dismiss();


            }
        });

        Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mListener.onButtonClicked("delete");
                    dismiss();

            }
        });


        BlockCommenting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mListener.onButtonClicked("blockcommenting");
                    dismiss();

            }
        });

        AllowCommenting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mListener.onButtonClicked("allowcommenting");
                    dismiss();


            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mListener.onButtonClicked("share");
                    dismiss();

            }
        });

        Report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mListener.onButtonClicked("report");
                    dismiss();

            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Detaching stops later database updates from reaching the views of a destroyed sheet;
        // clearing the fields makes a repeated call skip the removal.
        if (mPostListenRef != null && mPostListener != null) {
            mPostListenRef.removeEventListener(mPostListener);
        }
        mPostListenRef = null;
        mPostListener = null;
        super.onDestroyView();
    }

    /**
     * Implemented by the hosting Activity; it receives one of "edit", "delete", "blockcommenting",
     * "allowcommenting", "share" or "report".
     */
    public interface BottomSheetListener{
        void onButtonClicked(String text);
    }
}
