/*
 * Tests the download of a gadget's logged history. One test feeds humidity and temperature packets
 * straight into DownloadManager and checks how samples are dated, counted, paired, stored and
 * reported. The other two connect to a simulated gadget through MyGadgetManager and check how the
 * download is set up from the gadget's logger interval, its sample times and the history already
 * stored. listen installs a listener that records progress values, completed point lists and
 * no-data gadgets, which the tests inspect directly or poll with waitFor.
 */
package com.gallelor.weather.app;

import com.gallelor.weather.app.controller.DownloadManager;
import com.gallelor.weather.app.controller.MyGadgetManager;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.model.BLEGadget;
import com.gallelor.weather.app.model.MeasurementDataPoint;
import com.gallelor.weather.app.model.MyGadget;

import io.realm.RealmList;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 15 rests on this: the log download protocol and DownloadManager's history parsing. */
public class DownloadRulesTest extends AppTestBase {
    /**
     * Fixed times in milliseconds: the newest sample's time and a one-minute logger interval, from
     * which each sample's timestamp is counted back.
     */
    private static final long NEWEST = 1_700_000_000_000L;
    private static final int INTERVAL = 60_000;
    /** The characteristics as a library names them at run time, from the GATT table's UUIDs. */
    private static final String HUMIDITY = UUID.fromString(BLEGadget.HUMIDITY_CHARAC).toString();
    private static final String TEMPERATURE = UUID.fromString(BLEGadget.TEMPERATURE_CHARAC).toString();

    /**
     * CopyOnWriteArrayList lets waitFor read these lists while callbacks may add to them from
     * another thread.
     */
    private final List<Float> progress = new CopyOnWriteArrayList<>();
    private final List<RealmList<MeasurementDataPoint>> completed = new CopyOnWriteArrayList<>();
    private final List<MyGadget> noData = new CopyOnWriteArrayList<>();

    private void listen() {
        // Replaces the singleton's listener so every callback lands in the lists; failures are
        // ignored.
        DownloadManager.getInstance().setDownloadListener(new DownloadManager.OnDownloadListener() {
            @Override public void onDownloadProgress(String mac, float p) { progress.add(p); }
            @Override public void onDownloadComplete(String mac, RealmList<MeasurementDataPoint> points) { completed.add(points); }
            @Override public void onDownloadNoData(MyGadget gadget) { noData.add(gadget); }
            @Override public void onDownloadFailed(String mac) { }
        });
    }

    @Test
    public void packetsAreDatedCountedPairedSavedAndReported() {
        listen();
        // The download state is set by hand (newest time, interval, 5 elements expected, RUNNING),
        // the way download setup would leave it.
        MyGadget gadget = new MyGadget(new BLEGadget(device(MAC), app));
        gadget.setmNewestSampleTimeMs(NEWEST);
        gadget.setmLoggerIntervalMs(INTERVAL);
        gadget.setmNrOfElementsToDownload(5);
        gadget.setmDownloadState(MyGadget.DownloadState.RUNNING);
        DownloadManager dm = DownloadManager.getInstance();

        // Packets of 7 and 10 zero bytes yield nothing, and a humidity packet alone gives no
        // progress, yet its second value is already dated NEWEST minus one interval.
        dm.handleDownloadedData(gadget, HUMIDITY, new byte[7]);
        dm.handleDownloadedData(gadget, HUMIDITY, new byte[10]);
        dm.handleDownloadedData(gadget, HUMIDITY, history(1, 50f, 51f));
        assertTrue(progress.isEmpty());
        assertEquals(NEWEST - INTERVAL, gadget.getHumiList().get(1).getTimestamp());

        // Progress is reported only once temperature pairs with humidity: 2 paired samples of 5 is
        // 40 %, and 4 of 5 is 80 %.
        dm.handleDownloadedData(gadget, TEMPERATURE, history(1, 20f, 21f));
        assertEquals(40f, progress.get(0), 0.001f); // 2 samples of 5
        dm.handleDownloadedData(gadget, HUMIDITY, history(3, 52f, 53f));
        dm.handleDownloadedData(gadget, TEMPERATURE, history(3, 22f, 23f));
        assertEquals(80f, progress.get(1), 0.001f);
        assertTrue(completed.isEmpty());

        // sequence 5 holds samples 5.. : the humidity at newest - 5 intervals has no temperature
        dm.handleDownloadedData(gadget, HUMIDITY, history(5, 54f, 55f));
        // The extra humidity packet adds no progress entry.
        assertEquals(2, progress.size());
        // One temperature value completes the fifth sample, which gives 100 %, stores the points
        // and ends the download in IDLE.
        dm.handleDownloadedData(gadget, TEMPERATURE, history(5, 24f));
        assertEquals(100f, progress.get(2), 0.001f);

        // Point i pairs temperature 20 + i with humidity 50 + i at NEWEST − i × INTERVAL; the
        // humidity 55 has no partner and is not stored.
        RealmList<MeasurementDataPoint> stored = new RealmController().getDataPoint(MAC);
        assertEquals(5, stored.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(NEWEST - (long) i * INTERVAL, stored.get(i).getTimestamp());
            assertEquals(20f + i, stored.get(i).getTemperature(), 0f);
            assertEquals(50f + i, stored.get(i).getHumidity(), 0f);
        }
        assertEquals(1, completed.size());
        assertEquals(5, completed.get(0).size());
        // The completed list starts with the newest sample.
        assertEquals(NEWEST, completed.get(0).first().getTimestamp());
        assertEquals(MyGadget.DownloadState.IDLE, gadget.getmDownloadState());
    }

    /** Opens the connection the way the statistics screen does and starts the download. */
    private MyGadgetManager download(Gadget gadget) {
        // The order matters: the gadget record exists, the listener is set, and the manager
        // registers before connecting; the simulated gadget then accepts, and the download is
        // initialized only on a connected link.
        storeGadget(MAC, "Cellar", 20f, 50f, 0);
        listen();
        MyGadgetManager manager = new MyGadgetManager(new MyGadget(new BLEGadget(device(MAC), app)));
        manager.registerListener();
        manager.connect();
        gadget.accept(device(MAC));
        waitFor("connection", () -> manager.getMyGadget().getBLEGadget().getManager().isConnected());
        manager.initializeDownload();
        return manager;
    }

    @Test
    public void lessThanTwoElementsIsNoData() {
        // Newest minus oldest is one and a half intervals, fewer than two elements, so the manager
        // reports no data, stays IDLE and never writes the start characteristic.
        Gadget gadget = Gadget.weather(MAC)
                .value(BLEGadget.LOGGER_INTERVAL_CHARAC, le(INTERVAL))
                .value(BLEGadget.NEWEST_SAMPLE_TIME_CHARAC, le(NEWEST))
                .value(BLEGadget.OLDEST_SAMPLE_TIME_CHARAC, le(NEWEST - INTERVAL - INTERVAL / 2));
        MyGadgetManager manager = download(gadget);

        waitFor("no data", () -> !noData.isEmpty());
        assertSame(manager.getMyGadget(), noData.get(0));
        assertEquals(MyGadget.DownloadState.IDLE, manager.getMyGadget().getmDownloadState());
        assertEquals(INTERVAL, manager.getMyGadget().getmLoggerIntervalMs());
        assertNull(gadget.valueOf(BLEGadget.START_DOWNLOAD_CHARAC));
        manager.endConnect();
    }

    @Test
    public void storedHistoryLimitsTheReadBackAndStartsTheDownload() {
        // The newest stored point lies 10 intervals before the gadget's newest sample while the
        // gadget reports 0 as oldest, so the manager writes the stored time as oldest and expects
        // 10 elements.
        long stored = NEWEST - 10L * INTERVAL;
        storePoint(MAC, stored - INTERVAL, 19f, 49f);
        storePoint(MAC, stored, 20f, 50f);
        Gadget gadget = Gadget.weather(MAC)
                .value(BLEGadget.LOGGER_INTERVAL_CHARAC, le(INTERVAL))
                .value(BLEGadget.NEWEST_SAMPLE_TIME_CHARAC, le(NEWEST))
                .value(BLEGadget.OLDEST_SAMPLE_TIME_CHARAC, le(0L));
        MyGadgetManager manager = download(gadget);

        MyGadget myGadget = manager.getMyGadget();
        // A non-null download timer shows the start was written and a watchdog armed.
        waitFor("start and watchdog", () -> myGadget.getmDownloadTimer() != null);
        assertArrayEquals(new byte[]{1}, gadget.valueOf(BLEGadget.START_DOWNLOAD_CHARAC));
        assertArrayEquals(le(stored), gadget.valueOf(BLEGadget.OLDEST_SAMPLE_TIME_CHARAC));
        assertEquals(stored, myGadget.getmOldestSampleTimeMs());
        assertEquals(10, myGadget.getmNrOfElementsToDownload());
        assertEquals(MyGadget.DownloadState.RUNNING, myGadget.getmDownloadState());
        assertTrue(noData.isEmpty());
        manager.endConnect();
    }
}
