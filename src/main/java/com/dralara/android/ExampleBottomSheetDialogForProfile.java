/*
 * Shows a bottom sheet on the user's own profile whose story button tells the host activity
 * "blockcommenting", closes the sheet and opens PrivateStoryActivity. Both text views get their
 * label from the same language-prefixed "_profile_add_story_button" resource, and only AddStory
 * has a click handler. The host must implement BottomSheetListener, which onAttach checks.
 */
package com.dralara.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dralara.android.Utils.LocateUtils;

public class ExampleBottomSheetDialogForProfile extends BottomSheetDialogFragment{

    private String Lang = LocateUtils.getDeviceLanguage();
    private DatabaseReference PostRef, UsersRef, ReportMainPostRef;
    private FirebaseAuth mAuth;
    private String currentUserId;
    private String PostKey;
    private TextView AddStory, DevelopBtn;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout_for_profile,container,false);

        // Falls back to English when no non-empty string resource is named after the device
        // language code.
        int langId = getResources().getIdentifier(Lang,"string",getContext().getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))){
            Lang = "en";
        }

        AddStory = (TextView) view.findViewById(R.id.add_story);
        DevelopBtn = (TextView) view.findViewById(R.id.develop_btn);

        // The label name is Lang plus "_profile_add_story_button"; getString throws if that
        // resource does not exist.
        AddStory.setText(getResources().getString(getResources().getIdentifier(Lang +"_profile_add_story_button","string",getContext().getPackageName())));
        DevelopBtn.setText(getResources().getString(getResources().getIdentifier(Lang +"_profile_add_story_button","string",getContext().getPackageName())));

        mAuth   =   FirebaseAuth.getInstance();
        // Needs a signed-in user, since getCurrentUser returns null when nobody is signed in.
        currentUserId   =   mAuth.getCurrentUser().getUid();

        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostRef =   FirebaseDatabase.getInstance().getReference().child("Posts");
        ReportMainPostRef   =   FirebaseDatabase.getInstance().getReference().child("Reports")
                .child("Posts")
                .child("Main_Posts");


        AddStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is notified first, then the sheet closes, then the story screen is
                // opened.
                mListener.onButtonClicked("blockcommenting");
                dismiss();
                // Opens the story screen as a new activity over the host.
                Intent addStory = new Intent(getContext(),PrivateStoryActivity.class);
                startActivity(addStory);
            }
        });
        return view;
    }
    private ExampleBottomSheetDialogForProfile.BottomSheetListener mListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws a ClassCastException naming the context when the host does not implement the
            // listener.
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }
    /**
     * Here it only receives "blockcommenting".
     */
    public interface BottomSheetListener{
        void onButtonClicked(String text);
    }
}
