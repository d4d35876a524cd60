/*
 * Turns a gadget's raw temperature and humidity into displayed values and derived comfort figures.
 * Readings come from the held MyGadget; when calibration is requested, the per-device offsets are
 * looked up through RealmController by the gadget's address. Temperature follows the unit chosen
 * in ConfigUtils. Dew point uses a Magnus-type formula in Celsius, and heat index uses a
 * sixteen-term polynomial in Fahrenheit that is defined only between 70 and 115 °F.
 */
package com.gallelor.weather.app.controller;

import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.model.MyGadget;

public class UnitManager {


    float temperature;

    float humidity;

    /**
     * The reading source; its address is also the key used to find the calibration offsets in the
     * database.
     */
    MyGadget myGadget;

    public UnitManager(MyGadget myGadget) {
        this.myGadget = myGadget;
    }

    public MyGadget getMyGadget() {
        return myGadget;
    }

    public void setMyGadget(MyGadget myGadget) {
        this.myGadget = myGadget;
    }

    int tempIntegral;
    int tempFractional;

    int humiIntegral;
    int humiFractional;

    public float getTemperature(boolean withCal) {
        float newTemperature;

        // The stored record is looked up on every call, so an offset changed in the database takes
        // effect on the next read.
        GadgetData gadgetData = RealmController.getGadgetDataByAddress(getMyGadget().getMACAddr());

        if (withCal) {
            if (ConfigUtils.getTempUnit() == ConfigUtils.TEMP_UNIT.CELSIUS) {
                // The offset is added after any unit conversion, so it counts in the displayed
                // unit: with an offset of 1.5, Celsius mode gives reading + 1.5 °C, and Fahrenheit
                // mode gives converted reading + 1.5 °F.
                newTemperature = myGadget.getTemperature() + gadgetData.getTemperatureCalibrated();

            } else {    //TEMP_UNIT.FAHRENHEIT
                newTemperature = ConvertUtils.converToF(myGadget.getTemperature()) + gadgetData.getTemperatureCalibrated();

            }
        } else {
            if (ConfigUtils.getTempUnit() == ConfigUtils.TEMP_UNIT.CELSIUS) {
                newTemperature = myGadget.getTemperature();
            } else {    //TEMP_UNIT.FAHRENHEIT
                newTemperature = ConvertUtils.converToF(myGadget.getTemperature());
            }
        }
        return newTemperature;
    }


    public float getHumidity(boolean withCal) {
        float newHumidity;
        GadgetData gadgetData = RealmController.getGadgetDataByAddress(getMyGadget().getMACAddr());
        if (withCal) {
            // The humidity offset is simply added and the result is not clamped, so an offset can
            // take it below 0 or above 100.
            newHumidity = myGadget.getHumidity() + gadgetData.getHumidityCalibrated();

        } else {
            newHumidity = myGadget.getHumidity();
        }

        return newHumidity;
    }


    public float getDewPointCelsius(float Humidity, float Temperature) {
        double A, B;
        A = 17.62;
        B = 243.12;
        // Magnus constants A = 17.62 and B = 243.12 with humidity in percent; for 50 % at 20 °C,
        // alpha = ln(0.5) + 352.4/263.12 ≈ -0.693 + 1.339 = 0.646, so dew = 243.12 × 0.646 /
        // (17.62 - 0.646) ≈ 9.3 °C. Humidity must be above zero, since its logarithm is taken.
        double alpha = (float) (Math.log((double) Humidity / 100) + A * Temperature / (B + Temperature));
        double dew = (B * alpha) / (A - alpha);
        return (float) dew;
    }

    public float getDewPointFahrenheit(float Humidity, float Temperature) {
        // The Fahrenheit input is converted to Celsius, the dew point is computed in Celsius, and
        // the result is converted back to Fahrenheit.
        return ConvertUtils.converToF(getDewPointCelsius(Humidity, ConvertUtils.convertToC(Temperature)));
    }

    public float getHeatIndexCelsius(float humi, float temp) {
        return HeatIndexCalculator.calcHeatIndexInCelsius(humi, temp);
    }

    public float getHeatIndexFahrenheit(float humi, float temp) {
        return HeatIndexCalculator.calcHeatIndexInFahrenheit(humi, temp);
    }

    /**
     * 计算体表温度
     */
    private static class HeatIndexCalculator {

        /**
         * The polynomial is used only inside this Fahrenheit range; outside it the calculator
         * returns NaN.
         */
        private static final float LOW_BOUNDARY_FORMULA_FAHRENHEIT = 70f;
        private static final float UPPER_BOUNDARY_FORMULA_FAHRENHEIT = 115f;


        /**
         * Coefficients c1 to c16 pair, in order, with the sixteen temperature and humidity terms
         * listed in the formula below.
         */
        private static final float c1 = 16.923f;
        private static final float c2 = 0.185212f;
        private static final float c3 = 5.37941f;
        private static final float c4 = -0.100254f;
        private static final float c5 = 0.00941695f;
        private static final float c6 = 0.00728898f;
        private static final float c7 = 0.000345372f;
        private static final float c8 = -0.000814971f;
        private static final float c9 = 0.0000102102f;
        private static final float c10 = -0.000038646f;
        private static final float c11 = 0.0000291583f;
        private static final float c12 = 0.00000142721f;
        private static final float c13 = 0.000000197483f;
        private static final float c14 = -0.0000000218429f;
        private static final float c15 = 0.000000000843296f;
        private static final float c16 = -0.0000000000481975f;

        /**
         * Function calculates human temperature perception of humidity and temperature conditions.
         *
         * @param humidity    relative humidity in percent
         * @param temperature temperature in celsius
         * @return the calculated heat index in celsius
         */
        private static float calcHeatIndexInCelsius(float humidity, float temperature) {
            // The polynomial is defined in Fahrenheit, so the input is converted, evaluated and
            // converted back; the 70–115 °F limits therefore apply to the converted value, about
            // 21–46 °C.
            float temperatureFahrenheit = ConvertUtils.converToF(temperature);
            float heatIndexFahrenheit = HeatIndexCalculator.calcHeatIndexInFahrenheit(humidity, temperatureFahrenheit);
            return ConvertUtils.convertToC(heatIndexFahrenheit);
        }

        /**
         * Function calculates human temperature perception of humidity and temperature conditions.
         *
         * @param humidity    relative humidity in percent
         * @param temperature temperature in fahrenheit
         * @return the calculated heat index in fahrenheit
         */
        private static float calcHeatIndexInFahrenheit(float humidity, float temperature) {

            // Inputs outside the valid range, including humidity beyond 0–100, give NaN instead of
            // an extrapolated value, so callers must check for NaN before showing the result.
            if (temperature < LOW_BOUNDARY_FORMULA_FAHRENHEIT || temperature > UPPER_BOUNDARY_FORMULA_FAHRENHEIT || humidity < 0f || humidity > 100f) {
                return Float.NaN;
            }

            //HI = c1 + c2T + c3R + c4TR + c5T^2 + c6R^2 + c7T^2R + c8TR^2 + c9T^2R^2 + c10T^3 + c11R^3 + c12T^3R + c13TR^3 + c14T^3R^2 + c15T^2R^3 + c16T^3R^3

            float result = c1 + c2 * temperature + c3 * humidity + c4 * temperature * humidity
                    + c5 * temperature * temperature + c6 * humidity * humidity
                    + c7 * temperature * temperature * humidity + c8 * temperature * humidity * humidity
                    + c9 * temperature * temperature * humidity * humidity
                    + c10 * temperature * temperature * temperature + c11 * humidity * humidity * humidity
                    + c12 * temperature * temperature * temperature * humidity + c13 * temperature * humidity * humidity * humidity
                    + c14 * temperature * temperature * temperature * humidity * humidity
                    + c15 * temperature *temperature * humidity * humidity * humidity
                    + c16 * temperature * temperature * temperature * humidity * humidity * humidity;

            return result;
        }

    }
}
