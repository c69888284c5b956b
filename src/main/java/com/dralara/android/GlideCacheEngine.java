package com.dralara.android;

/**
 * The cache engine that the post screens hand to InsGallery.openGallery. The picker shows files
 * that are on the device and downloads nothing, and Glide keeps its own memory and disk caches
 * for the thumbnails, so this engine has no work of its own.
 */
public class GlideCacheEngine {

    private static GlideCacheEngine instance;

    private GlideCacheEngine() {
    }

    public static GlideCacheEngine createCacheEngine() {
        if (instance == null) {
            instance = new GlideCacheEngine();
        }
        return instance;
    }
}
