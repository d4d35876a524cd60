package com.gallelor.weather.app;

import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.utils.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

/** Jobs 22 and 23: what the app's start and its sample data leave behind. */
public class AppStartTest extends AppTestBase {

    /** Job 22: a crash off the main thread is reported through the handler the app's start installs,
     *  which then hands it on to the one installed before it (on a phone, the one that ends the app). */
    @Test
    public void anUncaughtExceptionOffTheMainThreadIsReportedAndHandedOn() throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("sensor thread broke");
        }, "worker");
        worker.start();
        worker.join();

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("FirebaseCrash");
        assertEquals(1, reports.size());
        assertEquals("sensor thread broke", reports.get(0).throwable.getMessage());

        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler()); // as the app's start installs it
        Thread again = new Thread(() -> {
            throw new IllegalStateException("again");
        });
        again.start();
        again.join();
        assertEquals(1, handedOn.size());
        assertEquals("again", handedOn.get(0).getMessage());
    }

    /** Job 23: the three sample gadgets are stored once each; a second call changes nothing. */
    @Test
    public void sampleGadgetsAreStoredOnce() {
        new RealmController().fakeDevices();
        GadgetData second = RealmController.getGadgetDataByAddress("36:35:34:33:32:32");
        assertEquals(-8.0f, second.getTemperature(), 0.001f);
        second.setIdentifier("Freezer");
        storeGadget(second);

        new RealmController().fakeDevices();

        List<String> names = new ArrayList<>();
        for (GadgetData data : RealmController.getAllGadgetDataList()) names.add(data.getIdentifier());
        assertEquals(List.of("FakeDevice1", "Freezer", "FakeDevice3"), names);
    }
}
