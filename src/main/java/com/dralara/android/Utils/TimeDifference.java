package com.dralara.android.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * How long a post stayed in the Top posts: the time from start to end, both "yyyy-MM-dd HH:mm:ss"
 * in UTC. This class gives the whole duration in seconds; TimeDifferenceDays, TimeDifferenceHours,
 * TimeDifferenceMinutes and TimeDifferenceSeconds give its parts (days, then the hours, minutes
 * and seconds left over), which the index history shows side by side. A date that can't be read
 * gives "".
 */
public class TimeDifference {

    public static String findDifference(String start_date, String end_date) {
        try {
            return String.valueOf(differenceMillis(start_date, end_date) / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    static long differenceMillis(String start_date, String end_date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(end_date).getTime() - sdf.parse(start_date).getTime();
    }
}
