package com.dralara.android.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date of a record as "dd-MMM-yyyy" in English, e.g. "05-Mar-2024", in this device's time
 * zone. The chat compares it with today's and yesterday's date in the same form.
 */
public class TimeAgoToRecDate {

    public static String getTimeAgoToRecDate(Long milliseconds) {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date(milliseconds));
    }
}
