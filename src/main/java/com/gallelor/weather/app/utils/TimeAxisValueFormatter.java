/*
 * Chart axis formatter that reads each value as epoch milliseconds and shows month, day and
 * 24-hour time, such as 03-05 14:30, in the default time zone.
 */
package com.gallelor.weather.app.utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeAxisValueFormatter extends ValueFormatter {
    private static final String TAG = "DayAxisValueFormatter";
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public String getFormattedValue(float value) {
        return sdf.format(new Date((long) value));
    }

}
