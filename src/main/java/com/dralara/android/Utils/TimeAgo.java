package com.dralara.android.Utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time of a post, comment or reply as feeds show it: "just now", "5 minutes ago",
 * "3 hours ago", "yesterday", "4 days ago", and the date for anything a week old or more. The
 * words are the Lang + "_time_ago_..." string resources, looked up by name like every other text.
 */
public class TimeAgo {

    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time, Context context, String Lang) {
        long diff = System.currentTimeMillis() - time;

        // A time ahead of this device's clock counts as now.
        if (diff < MINUTE_MILLIS) {
            return text(context, Lang, "_time_ago_just_now");
        } else if (diff < 2 * MINUTE_MILLIS) {
            return text(context, Lang, "_time_ago_a_minute");
        } else if (diff < HOUR_MILLIS) {
            return text(context, Lang, "_time_ago_minutes", diff / MINUTE_MILLIS);
        } else if (diff < 2 * HOUR_MILLIS) {
            return text(context, Lang, "_time_ago_an_hour");
        } else if (diff < DAY_MILLIS) {
            return text(context, Lang, "_time_ago_hours", diff / HOUR_MILLIS);
        } else if (diff < 2 * DAY_MILLIS) {
            return text(context, Lang, "_time_ago_yesterday");
        } else if (diff < 7 * DAY_MILLIS) {
            return text(context, Lang, "_time_ago_days", diff / DAY_MILLIS);
        } else {
            return new SimpleDateFormat("d MMM yyyy", new Locale(Lang)).format(new Date(time));
        }
    }

    private static String text(Context context, String Lang, String key, Object... args) {
        int id = context.getResources().getIdentifier(Lang + key, "string", context.getPackageName());
        return context.getResources().getString(id, args);
    }
}
