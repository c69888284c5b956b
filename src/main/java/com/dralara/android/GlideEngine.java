package com.dralara.android;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the thumbnails of the media picker (lib3.instagram) and of GridImageAdapter through
 * Glide. Glide takes a video file too and shows one of its frames.
 */
public class GlideEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    /**
     * A cell of a grid: the file at path, cropped to fill the view.
     */
    public void loadGridImage(Context context, String path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .centerCrop()
                .into(imageView);
    }
}
