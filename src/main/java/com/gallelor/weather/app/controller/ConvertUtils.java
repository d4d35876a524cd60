/*
 * Converts between Celsius and Fahrenheit in double arithmetic and casts back to float; for
 * example 100 becomes 212 and back.
 */
package com.gallelor.weather.app.controller;

public class ConvertUtils {
    public static float converToF(float celsiusValue) {
        return (float) (celsiusValue * 9.0 / 5.0 + 32);
    }

    public static float convertToC(float fahrenheitValue) {
        return (float) ((fahrenheitValue - 32.0) * 5 / 9.0);
    }
}
