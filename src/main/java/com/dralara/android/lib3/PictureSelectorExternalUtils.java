/*
 * Opens EXIF metadata for an image given as a file path or, on Android Q and later, as a content
 * URI string. Any failure is printed and gives null, and the stream opened for a URI is closed
 * before the method returns.
 */
package com.dralara.android.lib3;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import com.dralara.android.lib3.config.PictureMimeType;
import com.dralara.android.lib3.tools.PictureFileUtils;
import com.dralara.android.lib3.tools.SdkVersionUtils;

import java.io.InputStream;

public class PictureSelectorExternalUtils {

    public static ExifInterface getExifInterface(Context context, String path) {
        InputStream inputStream = null;
        try {
            ExifInterface exifInterface = null;
            // A content URI is not a file path, so on Q and later it is read through the content
            // resolver's stream instead.
            if (SdkVersionUtils.checkedAndroid_Q() && PictureMimeType.isContent(path)) {
                Uri uri = Uri.parse(path);
                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    exifInterface = new ExifInterface(inputStream);
                }
            } else {
                exifInterface = new ExifInterface(path);
            }
            return exifInterface;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            PictureFileUtils.close(inputStream);
        }
    }

}
