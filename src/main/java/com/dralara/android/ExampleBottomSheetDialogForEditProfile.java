package com.dralara.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

public class ExampleBottomSheetDialogForEditProfile extends BottomSheetDialogFragment {

    /**
     * Starts as the device language code and may be replaced with "en" in onCreateView before any
     * label is looked up.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private LinearLayout LinLayDel;
    private DatabaseReference UsersRef;
    private FirebaseAuth mAuth;
    private String currentUserId;
    private BottomSheetListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_edit_profile_fragment, container, false);

        // Fall back to English when the device language has no strings
        int EditProfileCheckLang = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        // getIdentifier returns 0 when there is no string resource named exactly the language
        // code, so a language without such a marker string uses the English labels.
        if (EditProfileCheckLang == 0 || TextUtils.isEmpty(getResources().getString(EditProfileCheckLang))) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, because getCurrentUser() is dereferenced directly.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");

        ImageView PhotoCamera = (ImageView) v.findViewById(R.id.photo_camera);
        ImageView Gallery = (ImageView) v.findViewById(R.id.gallery);
        ImageView Delete = (ImageView) v.findViewById(R.id.delete);

        TextView PhotoCameratxt = (TextView) v.findViewById(R.id.tv_photo_camera);
        TextView Gallerytxt = (TextView) v.findViewById(R.id.tv_gallery);
        TextView Deletetxt = (TextView) v.findViewById(R.id.tv_delete);
        TextView title = (TextView) v.findViewById(R.id.bottom_sheet_edit_profile_title_txt);

        // The key is built as prefix plus suffix, for example
        // "en_bottom_sheet_edit_profile_tv_photo_camera". Every key used here must exist for the
        // chosen prefix, since getString on identifier 0 throws Resources.NotFoundException.
        int PC = getResources().getIdentifier((Lang + "_" + "bottom_sheet_edit_profile_tv_photo_camera"), "string", getContext().getPackageName());
        PhotoCameratxt.setText(getResources().getString(PC));

        int G = getResources().getIdentifier((Lang + "_" + "bottom_sheet_edit_profile_tv_gallery"), "string", getContext().getPackageName());
        Gallerytxt.setText(getResources().getString(G));

        // The delete label comes from the main-post sheet's key rather than an edit-profile one.
        int D = getResources().getIdentifier((Lang + "_" + "bottom_sheet_main_post_tv_delete"), "string", getContext().getPackageName());
        Deletetxt.setText(getResources().getString(D));

        int T = getResources().getIdentifier((Lang + "_" + "bottom_sheet_edit_profile_title_txt"), "string", getContext().getPackageName());
        title.setText(getResources().getString(T));

        LinLayDel = (LinearLayout) v.findViewById(R.id.lay_delete);

        // Hide the delete option when the user has no uploaded profile image
        UsersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    try {
                        String P = String.valueOf(dataSnapshot.child("profileimage").getValue());
                        if (!P.contains("https://")) {
                            LinLayDel.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A cancelled read leaves the delete row visible.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        PhotoCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener was set in onAttach, which runs before onCreateView, so it is non-null
                // here.
                mListener.onButtonClicked("photo");
                dismiss();
            }
        });

        Gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("gallery");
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

        return v;
    }

    /**
     * Receives "photo", "gallery" or "delete" from the tapped row.
     */
    public interface BottomSheetListener {
        void onButtonClicked(String text);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context itself must implement the listener. Otherwise attaching fails with
            // a message naming that context.
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }

    }
}
