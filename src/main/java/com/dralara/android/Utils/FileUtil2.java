package com.dralara.android.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.net.URLConnection;

/**
 * The MIME type of a picked file ("image/jpeg", "video/mp4" ...): the content provider's for a
 * content: uri, else the one that the file name's extension stands for. An unknown type gives "".
 */
public class FileUtil2 {

    public static String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            mimeType = URLConnection.guessContentTypeFromName(uri.getPath());
        }
        return mimeType == null ? "" : mimeType;
    }
}
