package com.dralara.android.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The hour and minute of a chat message on the 24-hour clock, e.g. "15:45", in this device's
 * time zone.
 */
public class TimeAgoToRecTimeHm {

    public static String getTimeAgoToRecTimeHm(Long milliseconds) {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(milliseconds));
    }
}
