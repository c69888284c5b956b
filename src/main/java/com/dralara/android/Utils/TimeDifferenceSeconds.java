package com.dralara.android.Utils;

import java.text.ParseException;

/**
 * Of the time from start to end (see TimeDifference), the seconds left over after the whole minutes
 * (0-59). A date that can't be read gives "".
 */
public class TimeDifferenceSeconds {

    public static String findDifference(String start_date, String end_date) {
        try {
            return String.valueOf(TimeDifference.differenceMillis(start_date, end_date) / 1000 % 60);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
