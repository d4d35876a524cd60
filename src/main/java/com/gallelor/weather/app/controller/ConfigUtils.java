/*
 * Keeps the chosen temperature unit in Hawk storage under the key "tempUnit"; getTempUnit returns
 * CELSIUS until setTempUnit has stored a value, and both methods must use the same key.
 */
package com.gallelor.weather.app.controller;

import com.orhanobut.hawk.Hawk;

public class ConfigUtils {
    public enum TEMP_UNIT {
        CELSIUS,
        FAHRENHEIT,
    }

    public static TEMP_UNIT getTempUnit() {
        final String KEY_TEMP_UNIT = "tempUnit";

        if (Hawk.contains(KEY_TEMP_UNIT)) {
            return Hawk.get(KEY_TEMP_UNIT);
        } else {
            return TEMP_UNIT.CELSIUS;
        }
    }

    public static void setTempUnit(TEMP_UNIT newUnit) {
        final String KEY_TEMP_UNIT = "tempUnit";

        Hawk.put(KEY_TEMP_UNIT, newUnit);
    }
}
