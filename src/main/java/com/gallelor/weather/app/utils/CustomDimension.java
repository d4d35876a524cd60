package com.gallelor.weather.app.utils;

import android.content.Context;
import android.util.TypedValue;

public class CustomDimension {
    /**
     * Converts dp to pixels for the screen density of the given context, rounded to whole pixels.
     */
    public static int dpToPixel(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
