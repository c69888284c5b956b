// Stand-in for UCrop (com.yalantis.ucrop), the image crop library, which no registry serves here.
// Written from this app's calls: of, useSourceImageAspectRatio, withOptions, start(Activity),
// getOutput, REQUEST_CROP and the UCrop.Options setters that the app calls. The crop screen is
// UCropActivity.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens UCropActivity on a picture (source) and reads where the cropped picture went
 * (destination), in onActivityResult with REQUEST_CROP.
 */
public class UCrop {

    public static final int REQUEST_CROP = 402;

    static final String EXTRA_SOURCE = "com.yalantis.ucrop.source";
    static final String EXTRA_DESTINATION = "com.yalantis.ucrop.destination";
    static final String EXTRA_SOURCE_ASPECT_RATIO = "com.yalantis.ucrop.source_aspect_ratio";
    static final String EXTRA_OUTPUT = "com.yalantis.ucrop.output";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_SOURCE, source);
        extras.putParcelable(EXTRA_DESTINATION, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** The crop frame starts around the whole picture (else as the largest centred square). */
    public UCrop useSourceImageAspectRatio() {
        extras.putBoolean(EXTRA_SOURCE_ASPECT_RATIO, true);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The destination uri, holding the cropped picture. */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT);
    }

    /** How the crop screen looks and writes the picture. */
    public static class Options {

        static final String COMPRESSION_QUALITY = "com.yalantis.ucrop.compression_quality";
        static final String HIDE_BOTTOM_CONTROLS = "com.yalantis.ucrop.hide_bottom_controls";
        static final String FREE_STYLE_CROP = "com.yalantis.ucrop.free_style_crop";
        static final String CIRCLE_DIMMED_LAYER = "com.yalantis.ucrop.circle_dimmed_layer";
        static final String CROP_FRAME_COLOR = "com.yalantis.ucrop.crop_frame_color";
        static final String TOOLBAR_WIDGET_COLOR = "com.yalantis.ucrop.toolbar_widget_color";
        static final String STATUS_BAR_COLOR = "com.yalantis.ucrop.status_bar_color";
        static final String TOOLBAR_COLOR = "com.yalantis.ucrop.toolbar_color";
        static final String TOOLBAR_TITLE = "com.yalantis.ucrop.toolbar_title";

        private final Bundle extras = new Bundle();

        /** JPEG quality of the cropped picture, 0-100. */
        public void setCompressionQuality(int compressQuality) {
            extras.putInt(COMPRESSION_QUALITY, compressQuality);
        }

        /** true hides the bar under the picture (its button puts the frame back as it started). */
        public void setHideBottomControls(boolean hide) {
            extras.putBoolean(HIDE_BOTTOM_CONTROLS, hide);
        }

        /**
         * true: the frame's corners can be dragged, changing its size and shape; false: the frame
         * only moves.
         */
        public void setFreeStyleCropEnabled(boolean enable) {
            extras.putBoolean(FREE_STYLE_CROP, enable);
        }

        /** true: the picture is dimmed outside the oval within the frame, not the frame. */
        public void setCircleDimmedLayer(boolean isCircle) {
            extras.putBoolean(CIRCLE_DIMMED_LAYER, isCircle);
        }

        public void setCropFrameColor(int color) {
            extras.putInt(CROP_FRAME_COLOR, color);
        }

        /** Accepted; the stand-in's frame doesn't animate. */
        public void setImageToCropBoundsAnimDuration(int durationMs) {
        }

        /** Colour of the title and the buttons in the top bar. */
        public void setToolbarWidgetColor(int color) {
            extras.putInt(TOOLBAR_WIDGET_COLOR, color);
        }

        /** Accepted; the stand-in shows no logo. */
        public void setLogoColor(int color) {
        }

        public void setStatusBarColor(int color) {
            extras.putInt(STATUS_BAR_COLOR, color);
        }

        public void setToolbarColor(int color) {
            extras.putInt(TOOLBAR_COLOR, color);
        }

        public void setToolbarTitle(String text) {
            extras.putString(TOOLBAR_TITLE, text);
        }
    }
}
