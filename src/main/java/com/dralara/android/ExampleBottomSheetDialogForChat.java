/*
 * Bottom sheet offering three media choices in a chat; each tap reports "photo", "video" or
 * "gallery" to the hosting Activity and then closes the sheet. onAttach has to succeed first,
 * since every click handler calls the listener it stores.
 */
package com.dralara.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ExampleBottomSheetDialogForChat extends BottomSheetDialogFragment {
    private BottomSheetListener mListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_chat, container, false);

        ImageView photoCamera = v.findViewById(R.id.photo_camera_for_chat);
        ImageView videoCamera = v.findViewById(R.id.video_camera_for_chat);
        ImageView gallery = v.findViewById(R.id.gallery_for_chat);
        photoCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("photo");
                dismiss();

            }
        });

        videoCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("video");
                dismiss();

            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("gallery");
                dismiss();

            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host Context must implement BottomSheetListener; otherwise attaching fails with
            // a ClassCastException that names the host.
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }

    /**
     * Receives the chosen action as a fixed lowercase string.
     */
    public interface BottomSheetListener{
        void onButtonClicked(String text);
    }

}
