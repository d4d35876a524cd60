/*
 * Tests UnitManager on a gadget with raw readings of 20 °C and 50 % humidity. It checks when
 * stored calibration offsets are added, that the temperature unit set in ConfigUtils is applied,
 * and the dew point and heat index formulas in both units, including the inputs that give NaN.
 */
package com.gallelor.weather.app;

import com.gallelor.weather.app.controller.ConfigUtils;
import com.gallelor.weather.app.controller.UnitManager;
import com.gallelor.weather.app.model.BLEGadget;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.model.MyGadget;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 2, 15 and 20 rest on this: readings in the chosen unit, calibration, dew point and heat index. */
public class UnitRulesTest extends AppTestBase {

    private UnitManager units() {
        MyGadget gadget = new MyGadget(new BLEGadget(device(MAC), app));
        gadget.setTemperature(20f);
        gadget.setHumidity(50f);
        return new UnitManager(gadget);
    }

    @Test
    public void readingsFollowTheUnitAndCalibrationOnlyWhenAsked() {
        GadgetData data = new GadgetData(MAC, "Cellar");
        data.setTemperatureCalibrated(1.5f);
        data.setHumidityCalibrated(-2f);
        storeGadget(data);
        UnitManager units = units();

        assertEquals(20f, units.getTemperature(false), 0.001f);
        // Calibration is an offset added to the raw reading: 20 + 1.5 = 21.5 and 50 + (-2) = 48.
        assertEquals(21.5f, units.getTemperature(true), 0.001f);
        assertEquals(50f, units.getHumidity(false), 0.001f);
        assertEquals(48f, units.getHumidity(true), 0.001f);

        ConfigUtils.setTempUnit(ConfigUtils.TEMP_UNIT.FAHRENHEIT);
        assertEquals(68f, units.getTemperature(false), 0.001f);
        // 20 °C is 68 °F. The 1.5 offset is added after conversion, as is, giving 69.5; a
        // converted offset of 2.7 would give 70.7.
        assertEquals(69.5f, units.getTemperature(true), 0.001f);
        // Humidity does not depend on the temperature unit.
        assertEquals(48f, units.getHumidity(true), 0.001f);
    }

    @Test
    public void dewPointAndHeatIndexInEachUnit() {
        UnitManager units = units();
        assertEquals(9.26f, units.getDewPointCelsius(50f, 20f), 0.01f);
        // The Fahrenheit dew point is the Celsius one converted (9.26 × 9/5 + 32 ≈ 48.67), so the
        // tolerance is wider.
        assertEquals(48.66f, units.getDewPointFahrenheit(50f, 68f), 0.02f); // 68 °F = 20 °C

        assertEquals(95.55f, units.getHeatIndexFahrenheit(50f, 90f), 0.01f);
        assertEquals(75.72f, units.getHeatIndexFahrenheit(50f, 70f), 0.01f);
        // 30 °C is 86 °F, and the Celsius heat index comes out at about 31.49 °C.
        assertEquals(31.49f, units.getHeatIndexCelsius(50f, 30f), 0.01f); // 86 °F
        // Each NaN case lies just past one edge of the valid range: below 70 °F, above 115 °F,
        // above 100 % or below 0 % humidity.
        assertTrue(Float.isNaN(units.getHeatIndexFahrenheit(50f, 69.9f)));
        assertTrue(Float.isNaN(units.getHeatIndexFahrenheit(50f, 115.1f)));
        assertTrue(Float.isNaN(units.getHeatIndexFahrenheit(100.5f, 90f)));
        assertTrue(Float.isNaN(units.getHeatIndexFahrenheit(-0.5f, 90f)));
        // 21 °C is 69.8 °F, just under 70, so the Celsius version is also NaN.
        assertTrue(Float.isNaN(units.getHeatIndexCelsius(50f, 21f))); // 69.8 °F
    }
}
