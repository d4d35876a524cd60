/*
 * Chart axis formatter that reads each value as epoch milliseconds and shows only the two-digit
 * week of the year for the default locale.
 */
package com.gallelor.weather.app.utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeekAxisValueFormatter extends ValueFormatter {
    SimpleDateFormat sdf = new SimpleDateFormat("ww");

    @Override
    public String getFormattedValue(float value) {
        return sdf.format(new Date((long) value));
    }
}
