/*
 * Runs the first-gadget flow on ConnectDeviceActivity under Robolectric, playing the gadget
 * through AppTestBase's advertisements. The scan must filter on the app's service UUID, a found
 * gadget is named from its address, and OK stores it and moves on. A database that already holds a
 * gadget skips the scan.
 */
package com.gallelor.weather.app;

import android.content.Intent;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.EditText;

import com.gallelor.weather.app.activity.ConnectDeviceActivity;
import com.gallelor.weather.app.activity.ShowDeviceActivity;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.model.BLEGadget;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.service.ForegroundService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: add the first gadget, from the launcher on an empty database. */
public class AddGadgetTest extends AppTestBase {

    /**
     * Builds the screen with the package's launch intent, so it starts as it would from the home
     * screen.
     */
    private ActivityController<ConnectDeviceActivity> launcher() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(ConnectDeviceActivity.class, launch);
    }

    @Test
    public void foundGadgetIsNamedSavedAndOpensTheList() {
        ActivityController<ConnectDeviceActivity> screen = launcher();
        ConnectDeviceActivity activity = screen.get();
        // The first active scan's first filter must carry the app's service UUID.
        assertEquals(ParcelUuid.fromString(BLEGadget.BLE_SERVICE_UUID),
                scanner().getActiveScans().get(0).scanFilters().get(0).getServiceUuid());

        // found, then the screen is left (About Us) and comes back: it scans again
        advertise(MAC, advertisement(20f, 50f, 90, true));
        screen.pause().stop().restart().resume();
        idle();
        // Only this advertisement, heard after the restart, decides the values checked below.
        advertise(MAC, advertisement(23.46f, 45.72f, 90, true));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewAfterFind).getVisibility());
        // The suggested name ends with the last two bytes of the address, EE and FF.
        assertEquals("Thermoblue-EEFF", ((EditText) activity.findViewById(R.id.etDeviceName)).getText().toString());

        click(activity, R.id.btnOK);

        GadgetData stored = RealmController.getGadgetDataByAddress(MAC);
        assertEquals("Thermoblue-EEFF", stored.getIdentifier());
        // 23.46 and 45.72 are stored to one decimal, as 23.5 and 45.7.
        assertEquals(23.5f, stored.getTemperature(), 0.001f);
        assertEquals(45.7f, stored.getHumidity(), 0.001f);
        assertEquals(ForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ShowDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After handing over to the list, the connect screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okNeedsAFoundGadgetAndAName() {
        ConnectDeviceActivity activity = launcher().get();
        click(activity, R.id.btnOK);
        // The first click comes before any advertisement, so no device is found yet.
        assertEquals("Not yet found any device", ShadowToast.getTextOfLatestToast());

        advertise(MAC, advertisement(20f, 50f, 90, true));
        ((EditText) activity.findViewById(R.id.etDeviceName)).setText("");
        click(activity, R.id.btnOK);
        assertEquals("You must input device name", ShadowToast.getTextOfLatestToast());
        // Neither refusal stores a gadget or leaves the screen.
        assertFalse(RealmController.dbHasDevice());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStoredGadgetGoesStraightToTheList() {
        storeGadget(MAC, "Cellar", 12f, 70f, 0);
        ConnectDeviceActivity activity = launcher().get();
        assertEquals(ShowDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With a gadget stored, the screen moves on without ever starting a scan.
        assertTrue(scanner().getActiveScans().isEmpty());
    }
}
