/*
 * Action sheet for one of the signed-in user's own posts under XPosts, with the post key read from
 * default shared preferences under "key". onCreateView localizes five actions and keeps a live
 * listener on that post to switch the owner actions: edit, delete, and the comment toggle that
 * fits the post's comment status. Each tap passes a fixed action string to the hosting Activity
 * through BottomSheetListener and dismisses the sheet. onDestroyView detaches the listener that
 * onCreateView registered.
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

public class ExampleBottomSheetDialogForClickPostPr extends BottomSheetDialogFragment {

    private String Lang =  LocateUtils.getDeviceLanguage();

    /**
     * This class never assigns it; it only serves as the fallback given to getString, so an absent
     * "key" gives null.
     */
    private String PostKey;

    private FirebaseAuth mAuth;
    private DatabaseReference UsersRef, ReportPrivatePostRef,XPostsRef;
    private String currentUserId;
    private BottomSheetListener mListener;
    /**
     * Held so onDestroyView can remove exactly this registration.
     */
    private DatabaseReference postRef;
    private ValueEventListener postListener;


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
        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_click_post_pr, container, false);

        // Lang prefixes the string ids below. If the device language's own named string is missing
        // or empty, English is used.
        int LangId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        if (LangId == 0 || TextUtils.isEmpty(getResources().getString(LangId))){
            Lang = "en";
        }

        TextView BlockCommenting = v.findViewById(R.id.block_commenting_pr);
        TextView AllowCommenting = v.findViewById(R.id.allow_commenting_pr);
        TextView Delete = v.findViewById(R.id.delete_post_pr);
        TextView Edit = v.findViewById(R.id.edit_posts_description_pr);
        TextView Report = v.findViewById(R.id.report_post_pr);

        // getString throws when a prefixed name such as "en_click_pr_post_report_post" has no
        // resource, so the chosen language needs all five strings.
        BlockCommenting.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_pr_post_block_commenting", "string", getContext().getPackageName())));
        AllowCommenting.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_pr_post_allow_commenting", "string", getContext().getPackageName())));
        Delete.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_pr_post_delete_post", "string", getContext().getPackageName())));
        Edit.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_pr_post_edit_posts_description", "string", getContext().getPackageName())));
        Report.setText(getResources().getString(getResources().getIdentifier(Lang + "_click_pr_post_report_post", "string", getContext().getPackageName())));


        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, since getCurrentUser() is dereferenced directly.
        currentUserId = mAuth.getCurrentUser().getUid();

        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        ReportPrivatePostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Private_Posts");

        // Failures while reading the key or registering the listener are printed and swallowed,
        // and the sheet keeps its layout's default visibility.
        try {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext()) ;
            String PostKey = sharedPreferences.getString("key", this.PostKey);

            // The lookup only covers the current user's own subtree. The listener stays registered
            // and reruns on every change until the view is destroyed.
            postRef = XPostsRef.child(currentUserId).child(PostKey);
            postListener = postRef
                    .addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        String PostPublisher = dataSnapshot.child("uid").getValue().toString();
                        // A matching uid shows edit and delete and hides report; commentstatus
                        // "ON" shows Block commenting, and any other value shows Allow commenting.
                        // A uid that does not match leaves visibility unchanged.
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
                    } else {
                        // A missing post hides all four owner actions, while Report keeps its
                        // layout visibility.
                        Delete.setVisibility(View.GONE);
                        Edit.setVisibility(View.GONE);
                        AllowCommenting.setVisibility(View.GONE);
                        BlockCommenting.setVisibility(View.GONE);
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
        // Detaching keeps later updates from reaching the views of a destroyed sheet; clearing the
        // fields makes a repeated call skip the removal.
        if (postRef != null && postListener != null) {
            postRef.removeEventListener(postListener);
        }
        postRef = null;
        postListener = null;
        super.onDestroyView();
    }

    /**
     * Implemented by the hosting Activity; it receives one of "edit", "delete", "blockcommenting",
     * "allowcommenting" or "report".
     */
    public interface BottomSheetListener{
        void onButtonClicked(String text);
    }
}
