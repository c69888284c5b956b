/*
 * Shows a bottom sheet that offers photo or video capture and reports the choice to the hosting
 * activity. The host must implement BottomSheetListener, and onAttach checks this before
 * onCreateView inflates the layout, sets its three labels in the chosen language and wires up the
 * two icons. A click on either icon sends "photo" or "video" to the listener and then closes the
 * sheet.
 */
package com.dralara.android.lib3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dralara.android.Utils.LocateUtils;

public class ExampleBottomSheetDialogLib3 extends BottomSheetDialogFragment{

    private BottomSheetListener mListener;
    /**
     * Language prefix for the string resource names. It is read once when the fragment is built
     * and may be replaced by "en" in onCreateView.
     */
    private String Lang=LocateUtils.getDeviceLanguage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout_lib3, container, false);
        // Fall back to English when the device language has no string resources
        if(getResources().getIdentifier(Lang,"string",getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang,"string",getContext().getPackageName())))){
            Lang="en";
        }
        ImageView photoCameraView = (ImageView) v.findViewById(R.id.photo_camera);
        ImageView videoCameraView = (ImageView) v.findViewById(R.id.video_camera);
        TextView tv_photoCameraView = (TextView) v.findViewById(R.id.tv_photo_camera);
        TextView tv_videoCameraView = (TextView) v.findViewById(R.id.tv_video_camera);
        TextView mainPostTxt = (TextView) v.findViewById(R.id.bottom_sheet_main_post_title_txt);

        // Label ids are looked up by name at runtime. For example, Lang "fr" gives
        // "fr_bottom_sheet_main_post_tv_photo_camera_lib3", so any language that passes the check
        // above must define all three of these strings.
        tv_photoCameraView.setText(getResources().getString(getResources().getIdentifier(Lang+"_bottom_sheet_main_post_tv_photo_camera_lib3","string",getContext().getPackageName())));
        tv_videoCameraView.setText(getResources().getString(getResources().getIdentifier(Lang+"_bottom_sheet_main_post_tv_video_camera_lib3","string",getContext().getPackageName())));
        mainPostTxt.setText(getResources().getString(getResources().getIdentifier(Lang+"_bottom_sheet_main_post_title_txt_lib3","string",getContext().getPackageName())));

        photoCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener is set in onAttach, which runs before the view exists, so it is
                // already assigned when a click arrives.
                mListener.onButtonClicked("photo");
                dismiss();
            }
        });
        videoCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onButtonClicked("video");
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throwing here makes a host without the listener fail when the fragment attaches, not
            // on the first click.
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }

    public interface BottomSheetListener {
        void onButtonClicked(String text);
    }
}
