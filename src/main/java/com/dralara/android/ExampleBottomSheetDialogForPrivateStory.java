/*
 * Shows a bottom sheet for a private story offering photo camera, video camera or gallery, with
 * labels read from language-prefixed string resources. Tapping an icon sends "photo", "video" or
 * "gallery" to the host activity through BottomSheetListener and closes the sheet. The host must
 * implement that interface, which onAttach checks when the fragment attaches.
 */
package com.dralara.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dralara.android.Utils.LocateUtils;

public class ExampleBottomSheetDialogForPrivateStory extends BottomSheetDialogFragment {

    private String Lang = LocateUtils.getDeviceLanguage();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout_for_private_story,container,false);

        // Falls back to English when no non-empty string resource is named after the device
        // language code.
        if (getResources().getIdentifier(Lang,"string",getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang,"string",getContext().getPackageName())))){
            Lang = "en";
        }


        ImageView PhotoCam  =   view.findViewById(R.id.photo_camera);
        ImageView VideoCam  =   view.findViewById(R.id.video_camera);
        ImageView Gallery   =   view.findViewById(R.id.gallery);

        final TextView PhotoCamTxt, VideoCamTxt, GalleryTxt, TitleTxt;

        PhotoCamTxt = (TextView) view.findViewById(R.id.tv_photo_camera);
        VideoCamTxt = (TextView) view.findViewById(R.id.tv_video_camera);
        GalleryTxt = (TextView) view.findViewById(R.id.tv_gallery);
        TitleTxt = (TextView) view.findViewById(R.id.bottom_sheet_main_post_title_txt);


        // Label names are Lang plus a "_bottom_sheet_main_post_" suffix; getString throws if the
        // prefixed resource does not exist.
        PhotoCamTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_bottom_sheet_main_post_tv_photo_camera","string",getContext().getPackageName())));
        VideoCamTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_bottom_sheet_main_post_tv_video_camera","string",getContext().getPackageName())));
        GalleryTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_bottom_sheet_main_post_tv_gallery","string",getContext().getPackageName())));
        TitleTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_bottom_sheet_main_post_title_txt","string",getContext().getPackageName())));

        // Click handlers sit on the image views only; the text views just carry labels.
        PhotoCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These codes have no "2" suffix, which keeps them distinct from the private-post
                // sheet's codes for a host that receives both.
                mListener.onButtonClicked("photo");
                dismiss();
            }
        });
        VideoCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("video");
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
        return view;
    }
    private ExampleBottomSheetDialogForPrivateStory.BottomSheetListener mListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws a ClassCastException naming the context when the host does not implement the
            // listener, so the problem appears at attach time.
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }
    /**
     * Receives "photo", "video" or "gallery".
     */
    public interface BottomSheetListener{
        void onButtonClicked(String text);
    }
}
