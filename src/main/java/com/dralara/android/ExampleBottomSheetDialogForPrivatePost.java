/*
 * Shows a bottom sheet for a private post offering photo camera, video camera or gallery, with
 * labels read from language-prefixed string resources. Tapping an icon sends the fixed code
 * "photo2", "video2" or "gallery2" to the host activity through BottomSheetListener and then
 * closes the sheet. The host must implement that interface, which onAttach checks when the
 * fragment attaches.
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

public class ExampleBottomSheetDialogForPrivatePost extends BottomSheetDialogFragment {

    private String Lang = LocateUtils.getDeviceLanguage();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout_for_private_post,container,false);

        // Falls back to English when no non-empty string resource is named after the device
        // language code; the identifier is looked up twice, once for each test.
        if (getResources().getIdentifier(Lang,"string",getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang,"string",getContext().getPackageName())))){
            Lang = "en";
        }


        ImageView PhotoCam  =   view.findViewById(R.id.photo_camera2);
        ImageView VideoCam  =   view.findViewById(R.id.video_camera2);
        ImageView Gallery   =   view.findViewById(R.id.gallery2);

        final TextView PhotoCamTxt, VideoCamTxt, GalleryTxt, TitleTxt;

        PhotoCamTxt = (TextView) view.findViewById(R.id.tv_photo_camera2);
        VideoCamTxt = (TextView) view.findViewById(R.id.tv_video_camera2);
        GalleryTxt = (TextView) view.findViewById(R.id.tv_gallery2);
        TitleTxt = (TextView) view.findViewById(R.id.bottom_sheet_pr_post_title_txt);


        // Label names are Lang plus a "_bottom_sheet_pr_post_" suffix; getString throws if the
        // prefixed resource does not exist.
        PhotoCamTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_bottom_sheet_pr_post_tv_photo_camera2","string",getContext().getPackageName())));
        VideoCamTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_bottom_sheet_pr_post_tv_video_camera2","string",getContext().getPackageName())));
        GalleryTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_bottom_sheet_pr_post_tv_gallery2","string",getContext().getPackageName())));
        TitleTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_bottom_sheet_pr_post_title_txt","string",getContext().getPackageName())));

        // Click handlers sit on the three image views; the text views only carry labels.
        PhotoCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told before dismiss. The codes end in "2", unlike the ones the story
                // sheet sends.
                mListener.onButtonClicked("photo2");
                dismiss();
            }
        });
        VideoCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("video2");
                dismiss();
            }
        });

        Gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("gallery2");
                dismiss();
            }
        });
        return view;
    }
    private ExampleBottomSheetDialogForPrivatePost.BottomSheetListener mListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast with a named ClassCastException when the host does not implement the
            // listener, rather than failing later on a click.
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }
    /**
     * Receives "photo2", "video2" or "gallery2".
     */
    public interface BottomSheetListener{
        void onButtonClicked(String text);
    }
}
