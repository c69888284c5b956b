package com.dralara.android.lib3.tools;

import android.os.Build;

public class SdkVersionUtils {

    /**
     * True from Android 10 (Q) on, where shared media is read through content URIs.
     */
    public static boolean checkedAndroid_Q() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
