package com.dralara.android.Utils;

import java.util.Locale;

/**
 * The device's language, as the two-letter code that the screens put before each text key
 * ("en" + "_key").
 */
public class LocateUtils {
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
