/*
 * Chart axis formatter that shows each value to one decimal with a US decimal point, so 21.456
 * shows as 21.5.
 */
package com.gallelor.weather.app.utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

public class NormalAxisValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.US,"%.1f", value);
    }

}
