package com.dralara.android.lib3.instagram;

import android.app.Activity;

import com.dralara.android.GlideCacheEngine;
import com.dralara.android.GlideEngine;
import com.dralara.android.lib3.entity.LocalMedia;
import com.dralara.android.lib3.listener.OnResultCallbackListener;

import java.util.List;

/**
 * Prepares the media picker for the next request. It starts no screen: the caller starts
 * PictureSelectorInstagramStyleActivity itself right after, with the "sourceactivity" extra that
 * names where the choice goes, so each request opens one picker.
 */
public class InsGallery {

    /**
     * Loads the picker's thumbnails. Null until the first request of this process.
     */
    static GlideEngine imageEngine;

    /**
     * Told of the request's outcome; null when the request asked for no callback. Each request
     * replaces it and the picker drops it once it has answered.
     */
    static OnResultCallbackListener<LocalMedia> resultListener;

    /**
     * A request whose choice reaches the caller only through the extras it reads back.
     */
    public static void openGallery(Activity activity, GlideEngine engine, GlideCacheEngine cacheEngine,
                                   List<LocalMedia> selectionMedia) {
        openGallery(activity, engine, cacheEngine, selectionMedia, null);
    }

    /**
     * listener gets the pick (a list of one, which replaces the caller's selection) or the
     * cancel. The picker picks one item per request and shows no earlier picks, so the selection
     * isn't kept; Glide keeps its own caches, so the cache engine has nothing to set up.
     */
    public static void openGallery(Activity activity, GlideEngine engine, GlideCacheEngine cacheEngine,
                                   List<LocalMedia> selectionMedia, OnResultCallbackListener<LocalMedia> listener) {
        imageEngine = engine;
        resultListener = listener;
    }
}
