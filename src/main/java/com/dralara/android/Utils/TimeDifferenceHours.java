package com.dralara.android.Utils;

import java.text.ParseException;

/**
 * Of the time from start to end (see TimeDifference), the hours left over after the whole days
 * (0-23). A date that can't be read gives "".
 */
public class TimeDifferenceHours {

    public static String findDifference(String start_date, String end_date) {
        try {
            return String.valueOf(TimeDifference.differenceMillis(start_date, end_date) / (60 * 60 * 1000) % 24);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
