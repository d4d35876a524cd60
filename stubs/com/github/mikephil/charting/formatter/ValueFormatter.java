// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here):
// turns an axis value into its label text. Subclasses override getFormattedValue.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public abstract class ValueFormatter {

    /**
     * Default label: the value with one decimal, e.g. 12.34f gives "12.3".
     */
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
