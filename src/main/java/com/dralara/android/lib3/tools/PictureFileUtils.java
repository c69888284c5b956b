package com.dralara.android.lib3.tools;

import android.content.Context;
import android.os.Environment;

import com.dralara.android.lib3.config.PictureMimeType;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class PictureFileUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The gallery hands over the device's own files and copies none. What it leaves behind are
     * the camera shots taken for it: the post screens write those into the app's own Pictures
     * folder and copy them before use, so that folder (and Movies for video) is its cache.
     */
    public static void deleteCacheDirFile(Context context, int type) {
        File dir = context.getExternalFilesDir(type == PictureMimeType.ofImage()
                ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        // null when shared storage is unavailable.
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    public static void deleteAllCacheDirFile(Context context) {
        deleteCacheDirFile(context, PictureMimeType.ofImage());
        deleteCacheDirFile(context, PictureMimeType.ofVideo());
    }
}
