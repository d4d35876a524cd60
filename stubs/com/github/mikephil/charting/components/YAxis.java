// Stand-in for the chart library (not served by any registry here): a vertical axis. It keeps
// its settings; the stand-in chart draws no y axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis {

    /** Which y axis a data set is plotted against. */
    public enum AxisDependency {
        LEFT
    }

    private int textColor = Color.BLACK;
    private boolean drawGridLines = true;
    private boolean enabled = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }
}
