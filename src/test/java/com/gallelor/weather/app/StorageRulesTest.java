/*
 * Checks the storage and list rules that other screens build on. The first is RealmController's
 * time-range query over stored points. The second is the found, connected and advertising lists
 * that ConnectGadgetManager keeps for MyGadgetManager wrappers. The lists live in one shared
 * instance and are read through static checks by address. Each step below therefore depends on the
 * state left by the steps before it.
 */
package com.gallelor.weather.app;

import com.gallelor.weather.app.controller.ConnectGadgetManager;
import com.gallelor.weather.app.controller.MyGadgetManager;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.model.BLEGadget;
import com.gallelor.weather.app.model.MeasurementDataPoint;
import com.gallelor.weather.app.model.MyGadget;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules jobs 2, 15, 16 and 20 rest on: the history range query and the gadget lists. */
public class StorageRulesTest extends AppTestBase {

    private MyGadgetManager manager(String mac) {
        // Wraps a new BLEGadget for the address, so two calls give distinct managers for the same
        // device.
        return new MyGadgetManager(new MyGadget(new BLEGadget(device(mac), app)));
    }

    @Test
    public void rangeQueryKeepsItsBoundsNewestFirstForOneGadget() {
        // Stored out of order; the query for 100 to 200 includes both bounds, drops 50 and 250,
        // and returns newest first.
        for (long t : new long[]{50, 100, 250, 150, 200}) storePoint(MAC, t, t / 10f, 40f);
        storePoint(MAC2, 175, 9f, 90f);                  // the key is the timestamp alone

        List<Long> stamps = new ArrayList<>();
        // The other gadget's 175 lies inside the range but is left out.
        for (MeasurementDataPoint p : new RealmController().getDataPoint(MAC, 100, 200)) stamps.add(p.getTimestamp());
        assertEquals(List.of(200L, 150L, 100L), stamps);
    }

    @Test
    public void gadgetsMoveBetweenFoundConnectedAndAdvertising() {
        ConnectGadgetManager lists = ConnectGadgetManager.getInstance();
        MyGadgetManager first = manager(MAC);
        lists.addFoundDevice(first);
        // Moving to connected keeps the gadget in the found list as well.
        lists.moveMyGadgetManagerFromFoundToConnectedList(MAC);
        assertTrue(ConnectGadgetManager.isDeviceInConnectedList(MAC));
        assertTrue(ConnectGadgetManager.isDeviceInFoundList(MAC));

        lists.addFoundDevice(manager(MAC));             // already connected: refused
        assertEquals(1, lists.getFoundDeviceNumber());

        MyGadgetManager other = manager(MAC2);
        lists.addConnectedDevice(other);
        lists.subConnectedDevice(MAC2);                  // not in the found list: removed all the same
        lists.subConnectedDevice(MAC);
        assertFalse(ConnectGadgetManager.isDeviceInConnectedList(MAC));
        assertFalse(ConnectGadgetManager.isDeviceInConnectedList(MAC2));

        MyGadgetManager again = manager(MAC);
        // The advertising list holds one manager per address, the later one replacing the earlier.
        lists.addAdvertisingDevice(first);
        lists.addAdvertisingDevice(again);
        assertEquals(1, lists.getAdvertisingDeviceNumber());
        assertSame(again, lists.getAdvertisingDeviceByMacAdder(MAC));

        lists.clearConnectedDevice();
        lists.addFoundDevice(other);
        other.getMyGadget().setConnectFail(true);
        // Only managers flagged as failed leave the found list; the earlier one for MAC stays.
        lists.removeMyGadgetManagerConnectFail();
        assertTrue(ConnectGadgetManager.isDeviceInFoundList(MAC));
        assertFalse(ConnectGadgetManager.isDeviceInFoundList(MAC2));
    }
}
