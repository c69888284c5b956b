package com.dralara.android.Utils;

import java.text.ParseException;

/**
 * Of the time from start to end (see TimeDifference), the whole days. A date that can't be read
 * gives "".
 */
public class TimeDifferenceDays {

    public static String findDifference(String start_date, String end_date) {
        try {
            return String.valueOf(TimeDifference.differenceMillis(start_date, end_date) / (24 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
