package com.dralara.android.lib3.config;

/**
 * Kinds of media the gallery lists, and how a path names its content.
 */
public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /**
     * True for a content:// URI string, false for a file path or null.
     */
    public static boolean isContent(String path) {
        return path != null && path.startsWith("content://");
    }
}
