package com.dralara.android.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The clock time of a record (a notification, a follow request), e.g. "03:45 PM", in this
 * device's time zone.
 */
public class TimeAgoToRecTime {

    public static String getTimeAgoToRecTime(Long milliseconds) {
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(milliseconds));
    }
}
