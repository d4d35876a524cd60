/*
 * Checks that GadgetAdv decodes temperature, humidity, battery and the connectable flag from
 * advertisements built by AppTestBase. It also checks that data which is too short or missing is
 * refused and leaves the previous values untouched.
 */
package com.gallelor.weather.app;

import com.gallelor.weather.app.model.GadgetAdv;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2 and 20 rest on this: the advertisement's manufacturer data decoded by GadgetAdv. */
public class GadgetAdvTest extends AppTestBase {
    /** Offset of manufacturer byte 0 in AppTestBase.advertisement (its AD length byte is at 21). */
    private static final int DATA = 25;

    @Test
    public void signedHundredthsRoundedUnsignedBatteryAndConnectableFlag() {
        GadgetAdv adv = new GadgetAdv(MAC);
        // −12.36 °C rounds to −12.4 and 45.72 % to 45.7, and a battery of 200 reads back as 200,
        // so that byte is taken unsigned.
        assertTrue(adv.parseScanResult(advertisement(-12.36f, 45.72f, 200, true)));
        assertEquals(-12.4f, adv.getTemperature(), 0.0001f);
        assertEquals(45.7f, adv.getHumidity(), 0.0001f);
        assertEquals(200, adv.getBattery());
        assertTrue(adv.isConnectabled());

        byte[] other = advertisement(23.46f, 50f, 90, true);
        // Writing 0x09 into manufacturer byte 0 clears the connectable flag, while the temperature
        // and battery still parse.
        other[DATA] = 0x09;
        assertTrue(adv.parseScanResult(other));
        assertFalse(adv.isConnectabled());
        assertEquals(23.5f, adv.getTemperature(), 0.0001f);
        assertEquals(90, adv.getBattery());
    }

    @Test
    public void shortOrMissingManufacturerDataIsRefusedAndChangesNothing() {
        GadgetAdv adv = new GadgetAdv(MAC);
        adv.parseScanResult(advertisement(21f, 40f, 80, true));

        // The advertisement is cut to 11 manufacturer bytes with a matching length byte, so the
        // structure is complete but too short and is refused; cutting before it is refused too,
        // and the first parse's readings remain.
        byte[] shortData = Arrays.copyOf(advertisement(-5f, 99f, 10, false), DATA + 11);
        shortData[DATA - 4] = 14; // AD length: type, company id and 11 data bytes
        assertFalse(adv.parseScanResult(shortData));
        assertFalse(adv.parseScanResult(Arrays.copyOf(shortData, DATA - 4))); // flags and service only
        assertEquals(21f, adv.getTemperature(), 0.0001f);
        assertEquals(40f, adv.getHumidity(), 0.0001f);
        assertEquals(80, adv.getBattery());
        assertTrue(adv.isConnectabled());
    }
}
