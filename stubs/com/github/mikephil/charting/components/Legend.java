// Stand-in for the chart library (not served by any registry here): the chart legend. This
// stand-in draws no legend; it only keeps the enabled flag.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
