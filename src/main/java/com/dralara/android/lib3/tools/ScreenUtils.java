package com.dralara.android.lib3.tools;

import android.content.Context;

public class ScreenUtils {

    /**
     * Converts dp to whole pixels for this screen, rounding to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
