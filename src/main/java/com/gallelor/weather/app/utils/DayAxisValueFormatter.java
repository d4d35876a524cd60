/*
 * Chart axis formatter that reads each value as epoch milliseconds and shows day and abbreviated
 * month in the default locale and time zone.
 */
package com.gallelor.weather.app.utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DayAxisValueFormatter extends ValueFormatter {
    private static final String TAG = "DayAxisValueFormatter";
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM");

    @Override
    public String getFormattedValue(float value) {
        return sdf.format(new Date((long) value));
    }

}
