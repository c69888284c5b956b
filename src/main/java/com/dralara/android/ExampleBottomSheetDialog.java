/*
 * Bottom sheet offering photo camera, video camera and gallery choices, with a title and labels
 * read from language-prefixed string resources. onAttach takes the host context as the
 * BottomSheetListener. onCreateView inflates the layout, sets the localized texts and wires each
 * image so that a tap reports "photo", "video" or "gallery" to that listener and then dismisses
 * the sheet. A host that does not implement BottomSheetListener makes attaching fail.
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

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dralara.android.Utils.LocateUtils;

public class ExampleBottomSheetDialog extends BottomSheetDialogFragment {


    private BottomSheetListener mListener;
    /**
     * The device language code, replaced by "en" in onCreateView when no non-empty string resource
     * carries that name.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout_lib3,
                container, false);


        // onAttach has already run by now, so getContext() is available; the fallback keeps the
        // lookups below on a prefix that has strings.
        if (getResources().getIdentifier(Lang, "string", getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getContext().getPackageName())))) Lang = "en";

        ImageView photo_camera_image = v.findViewById(R.id.photo_camera);
        ImageView video_camera_image = v.findViewById(R.id.video_camera);
        ImageView gallery_image = v.findViewById(R.id.gallery);

        TextView photo_camera_tv = v.findViewById(R.id.tv_photo_camera);
        TextView video_camera_tv = v.findViewById(R.id.tv_video_camera);
        TextView gallery_tv = v.findViewById(R.id.tv_gallery);
        TextView bottom_sheet_main_post_title_txt_tv = v.findViewById(R.id.bottom_sheet_main_post_title_txt);

        // Each name is Lang plus a fixed suffix, for example "en" with
        // "_bottom_sheet_main_post_tv_gallery"; if that name does not exist, getIdentifier returns
        // 0 and getString throws.
        String bottom_sheet_main_post_tv_photo_camera = getResources().getString(getResources().getIdentifier(Lang+"_bottom_sheet_main_post_tv_photo_camera", "string", getContext().getPackageName()));
        String bottom_sheet_main_post_tv_video_camera = getResources().getString(getResources().getIdentifier(Lang+"_bottom_sheet_main_post_tv_video_camera", "string", getContext().getPackageName()));
        String bottom_sheet_main_post_tv_gallery = getResources().getString(getResources().getIdentifier(Lang+"_bottom_sheet_main_post_tv_gallery", "string", getContext().getPackageName()));
        String bottom_sheet_main_post_title_txt = getResources().getString(getResources().getIdentifier(Lang+"_bottom_sheet_main_post_title_txt", "string", getContext().getPackageName()));


        photo_camera_tv.setText(bottom_sheet_main_post_tv_photo_camera);
        video_camera_tv.setText(bottom_sheet_main_post_tv_video_camera);
        gallery_tv.setText(bottom_sheet_main_post_tv_gallery);
        bottom_sheet_main_post_title_txt_tv.setText(bottom_sheet_main_post_title_txt);



        photo_camera_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the choice before dismissing; mListener was set in onAttach, which runs
                // before onCreateView.
                mListener.onButtonClicked("photo");
                dismiss();
            }
        });

        video_camera_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("video");
                dismiss();
            }
        });

        gallery_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("gallery");
                dismiss();
            }
        });

        return v;
    }

    /**
     * Implemented by the host to receive the chosen source as "photo", "video" or "gallery".
     */
    public interface BottomSheetListener {
        void onButtonClicked(String text);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try {
            // Only the attached context is checked, not a parent fragment; a failed cast is
            // rethrown with a message naming that context.
            mListener = (BottomSheetListener) context;
        }
        catch (ClassCastException e)
        {
            throw  new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }


}
