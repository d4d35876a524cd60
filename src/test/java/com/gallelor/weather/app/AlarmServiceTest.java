/*
 * Checks where ForegroundService sends range alarms for advertised gadgets: a toast while the
 * app's process is in the foreground, and one notification each when it is in the background.
 * Gadgets are stored with fixed ranges and a list screen is opened so their advertisements are
 * heard. The process importance is then faked, the service is created, and the test waits for its
 * output.
 */
package com.gallelor.weather.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gallelor.weather.app.activity.ShowDeviceActivity;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.service.ForegroundService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: alarms, checked by ForegroundService on the gadgets the list screen hears advertising. */
public class AlarmServiceTest extends AppTestBase {
    private static final String MAC3 = "99:88:77:66:55:44";
    /**
     * Kept so the After method can destroy a service a test created.
     */
    private ServiceController<ForegroundService> service;

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /**
     * Every gadget gets a temperature range of 10 to 30 and a humidity range of 20 to 80; only the
     * alarm switches differ.
     */
    private void store(String mac, String name, boolean tempAlarm, boolean humiAlarm) {
        GadgetData data = new GadgetData(mac, name);
        data.setTemperatureRangeLeft(10);
        data.setTemperatureRangeRight(30);
        data.setHumidityRangeLeft(20);
        data.setHumidityRangeRight(80);
        data.setEnableTemperatureAlarm(tempAlarm);
        data.setEnableHumidityAlarm(humiAlarm);
        storeGadget(data);
    }

    /**
     * Makes ActivityManager report the app's process at this importance, which is what the two
     * tests vary.
     */
    private void appIn(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Only notifications titled WARNING count, leaving out the service's own foreground
     * notification.
     */
    private List<Notification> alarms() {
        List<Notification> alarms = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if ("WARNING".equals(n.extras.getString(Notification.EXTRA_TITLE))) alarms.add(n);
        }
        return alarms;
    }

    @Test
    public void inTheForegroundAnAlarmIsAToastAndTheServiceStopsWithTheList() {
        store(MAC, "Attic", true, false);
        store(MAC2, "Garage", false, false);
        store(MAC3, "Cellar", true, true);
        ActivityController<ShowDeviceActivity> list = Robolectric
                .buildActivity(ShowDeviceActivity.class, new Intent(app, ShowDeviceActivity.class)).setup().visible();
        idle();
        advertise(MAC2, advertisement(35f, 90f, 80, true));   // out of range, alarms off
        advertise(MAC3, advertisement(30f, 80f, 80, true));   // on the bounds, alarms on
        advertise(MAC, advertisement(35f, 50f, 80, true));    // too warm, temperature alarm on
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        service = Robolectric.buildService(ForegroundService.class).create();
        assertEquals(app.getString(R.string.app_name), shadowOf(service.get())
                .getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        waitFor("the alarm toast", () -> ShadowToast.getLatestToast() != null);
        // Only Attic warns: Garage is out of range but has its alarms off, and Cellar's 30 and 80
        // equal its upper bounds, so bounds count as in range.
        assertEquals("WARNING: Attic exceed configured value: Temperature: 35.0\u00B0",
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // In the foreground nothing is posted as a notification.
        assertEquals(0, alarms().size());

        // Destroying the list screen is what stops the service.
        list.pause().stop().destroy();
        assertEquals(ForegroundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void inTheBackgroundEachAlarmIsItsOwnNotification() {
        store(MAC, "Attic", true, true);
        store(MAC2, "Garage", true, true);
        launch(ShowDeviceActivity.class, new Intent(app, ShowDeviceActivity.class));
        // 5 is below Attic's lower temperature bound of 10; 85 is above Garage's upper humidity
        // bound of 80.
        advertise(MAC, advertisement(5f, 50f, 80, true));
        advertise(MAC2, advertisement(20f, 85f, 80, true));
        // A cached process counts as background.
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        service = Robolectric.buildService(ForegroundService.class).create();

        // an equal id would replace the first notification: two mean two ids
        waitFor("two alarm notifications", () -> alarms().size() == 2);
        List<String> texts = new ArrayList<>();
        for (Notification n : alarms()) texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        Collections.sort(texts);
        assertEquals("Attic exceed configured value: Temperature: 5.0\u00B0", texts.get(0));
        // Garage's message carries only the humidity part, after an empty temperature part.
        assertEquals("Garage exceed configured value: , humidity: 85.0%", texts.get(1));
        // In the background no toast is shown.
        assertNull(ShadowToast.getLatestToast());
    }
}
