package com.gallelor.weather.app.model;

/**
 * Lowest and highest temperature of one chart series, in whole degrees Celsius.
 */
public class MinMaxTempValue {
    private int minValue;
    private int maxValue;

    public MinMaxTempValue(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }
}
