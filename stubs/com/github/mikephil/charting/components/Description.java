// Stand-in for the chart library (not served by any registry here): the chart's description
// text component. This stand-in draws no description; it only keeps the enabled flag.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
