/*
 * Exercises the statistics screen of one gadget, reached as a user would: the launcher intent, the
 * forwarded device list, then a tap on the row named Cellar. Points and gadget records are stored
 * before the screen opens. An advertisement supplies live values, and a simulated gadget answers
 * the connection and the log protocol. Background work is awaited with waitFor rather than
 * asserted at once. From that screen the cases go on to the period tabs, the settings screen, the
 * history list and its CSV export, and the delayed rescan for a recently seen gadget.
 */
package com.gallelor.weather.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallelor.weather.app.activity.ConnectDeviceActivity;
import com.gallelor.weather.app.activity.HistoryActivity;
import com.gallelor.weather.app.activity.SettingActivity;
import com.gallelor.weather.app.activity.ShowDeviceActivity;
import com.gallelor.weather.app.activity.StatisticsActivity;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.event.BLEStateChangeEvent;
import com.gallelor.weather.app.model.BLEGadget;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.model.MeasurementDataPoint;
import com.gallelor.weather.app.model.MyGadget;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import io.realm.RealmList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gallelor.weather.app.model.BLEGadget.HUMIDITY_CHARAC;
import static com.gallelor.weather.app.model.BLEGadget.LOGGER_INTERVAL_CHARAC;
import static com.gallelor.weather.app.model.BLEGadget.NEWEST_SAMPLE_TIME_CHARAC;
import static com.gallelor.weather.app.model.BLEGadget.OLDEST_SAMPLE_TIME_CHARAC;
import static com.gallelor.weather.app.model.BLEGadget.START_DOWNLOAD_CHARAC;
import static com.gallelor.weather.app.model.BLEGadget.SYNC_TIME_CHARAC;
import static com.gallelor.weather.app.model.BLEGadget.TEMPERATURE_CHARAC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15-19: the statistics screen of a gadget tapped in the list, its chart periods, settings, history and CSV export. */
public class StatisticsTest extends AppTestBase {
    /**
     * The logger interval in ms that the simulated gadget reports in connect; the settings wheel
     * shows it as entry 1.
     */
    private static final int TEN_MIN = 600000;
    private static final long HOUR = 3600000L;

    /** Job 15: live values, stored history, then connect, the download protocol, progress, saved points, redrawn charts. */
    @Test
    public void statisticsDownloadTheGadgetLogAndRedrawTheCharts() {
        // A last-seen time of 0 lies outside the 30 s window, so no delayed rescan is started.
        storeGadget(MAC, "Cellar", 20f, 50f, 0);
        // Cut to whole seconds (a clock ending in …1234 ms becomes …1000) before it serves as the
        // gadget's newest sample time and as the expected stamp of the first downloaded point.
        long newest = System.currentTimeMillis() / 1000 * 1000;
        // The newest stored point lies 40 minutes before the gadget's newest sample, so four
        // 10-minute samples remain to fetch: newest, and 10, 20 and 30 minutes before it.
        long stored = newest - 4 * TEN_MIN;
        storePoint(MAC, stored - TEN_MIN, 19f, 55f);
        storePoint(MAC, stored, 19.5f, 54f);
        long before = System.currentTimeMillis();
        StatisticsActivity stats = openStatistics(true);
        assertEquals("Cellar", text(stats, R.id.tvDeviceName));
        assertEquals("23.5°", text(stats, R.id.tvTemp));
        assertEquals("45.7%", text(stats, R.id.tvHumi));
        assertEquals("11.1", text(stats, R.id.tvDewPoint));
        assertEquals("24.8", text(stats, R.id.tvHeatIndex));
        LineChart temps = stats.findViewById(R.id.mTempChart);
        // The two stored points are charted before any connection.
        waitFor("the stored history", () -> entries(temps) == 2);

        Gadget gadget = connect(newest);
        waitFor("the download to start", () -> Arrays.equals(new byte[]{1}, gadget.valueOf(START_DOWNLOAD_CHARAC)));
        // The app writes the wall-clock time as a little-endian long, so it must lie between the
        // clock read before opening the screen and the clock now.
        long synced = ByteBuffer.wrap(gadget.valueOf(SYNC_TIME_CHARAC)).order(ByteOrder.LITTLE_ENDIAN).getLong();
        assertTrue(synced >= before && synced <= System.currentTimeMillis());
        // The app asks for samples starting at its newest stored point.
        assertArrayEquals(le(stored), gadget.valueOf(OLDEST_SAMPLE_TIME_CHARAC));

        // Two of the four expected samples give 50%, shown both on the screen and in the loading
        // dialog.
        gadget.notify(TEMPERATURE_CHARAC, history(1, 21f, 21.5f));
        gadget.notify(HUMIDITY_CHARAC, history(1, 60f, 61f));
        waitFor("the progress", () -> "50%".equals(text(stats, R.id.tvDownloadProgress)));
        assertEquals(View.VISIBLE, stats.findViewById(R.id.viewDownload).getVisibility());
        assertEquals("Loading 50%", shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        gadget.notify(TEMPERATURE_CHARAC, history(3, 22f, 22.5f));
        gadget.notify(HUMIDITY_CHARAC, history(3, 62f, 63f));
        // Two stored plus four downloaded make six entries; the progress view is then hidden and
        // the dialog dismissed.
        waitFor("the downloaded history", () -> entries(temps) == 6);
        assertEquals("100%", text(stats, R.id.tvDownloadProgress));
        assertEquals(View.INVISIBLE, stats.findViewById(R.id.viewDownload).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        RealmList<MeasurementDataPoint> points = new RealmController().getDataPoint(MAC);
        assertEquals(6, points.size());
        // Saved points come back newest first: index 0 holds the first downloaded values at the
        // newest time, and index 3 the last, 30 minutes earlier.
        assertPoint(points.get(0), newest, 21f, 60f);
        assertPoint(points.get(3), newest - 3 * TEN_MIN, 22.5f, 63f);

        // After the download, a plain temperature notification updates the live value, so 25.04
        // shows as 25.0°.
        gadget.notify(TEMPERATURE_CHARAC, le(25.04f));
        waitFor("the live temperature", () -> "25.0°".equals(text(stats, R.id.tvTemp)));
    }

    /** Job 16: each period tab draws its own series of the stored points, with min/max of temperature. */
    @Test
    public void periodTabsSwitchTheSeriesAndMinMax() {
        storeGadget(MAC, "Cellar", 20f, 50f, 0);
        Calendar noon = Calendar.getInstance();
        noon.set(2024, Calendar.JUNE, 12, 12, 0, 0);   // a Wednesday
        long now = noon.getTimeInMillis();
        // Six points at now, 20 minutes, 2, 8 and 24 hours, and 8 days before; the 20-minute point
        // (30°) is the hottest and the 2-hour point (15°) the coldest.
        storePoint(MAC, now, 20f, 50f);
        storePoint(MAC, now - HOUR / 3, 30f, 51f);
        storePoint(MAC, now - 2 * HOUR, 15f, 52f);
        storePoint(MAC, now - 8 * HOUR, 22f, 53f);
        storePoint(MAC, now - 24 * HOUR, 18.4f, 54f);
        storePoint(MAC, now - 8 * 24 * HOUR, 25f, 55f);
        StatisticsActivity stats = openStatistics(false);
        LineChart temps = stats.findViewById(R.id.mTempChart);
        LineChart humis = stats.findViewById(R.id.mHumiChart);
        waitFor("the stored history", () -> temps.getData() != null && humis.getData() != null);
        assertTrue(stats.findViewById(R.id.tvTempSection0).isSelected());

        int[] tempTabs = {R.id.tvTempSection0, R.id.tvTempSection1, R.id.tvTempSection2, R.id.tvTempSection3, R.id.tvTempSection4};
        int[] humiTabs = {R.id.tvHumiSection0, R.id.tvHumiSection1, R.id.tvHumiSection2, R.id.tvHumiSection3, R.id.tvHumiSection4};
        String[] periods = {"(minutes)", "(hours)", "(6 hours)", "(date)", "(date)"};
        // The minutes tab keeps all six points and the hours tab drops the 20-minute one. The
        // 6-hour tab also drops the 2-hour point, raising the minimum to 18 (18.4 cut down). The
        // date tab keeps now, a day ago and 8 days ago. The last tab keeps only now and 8 days
        // ago, so its minimum is 20.
        int[] counts = {6, 5, 4, 3, 2};
        String[] mins = {"15°", "15°", "18°", "18°", "20°"};
        // Tabs are clicked from the last down to the first, so every click changes the selection,
        // tab 0 being selected already.
        for (int i = 4; i >= 0; i--) {
            click(stats, tempTabs[i]);
            click(stats, humiTabs[i]);
            assertEquals(periods[i], text(stats, R.id.tvTempTimeElapse));
            assertEquals(periods[i], text(stats, R.id.tvHumiTimeElapse));
            assertEquals(counts[i], entries(temps));
            assertEquals(counts[i], entries(humis));
            assertEquals(mins[i], text(stats, R.id.tvTempMin));
            // Only the minutes series holds the 30° point; every other maximum is the 25° point
            // from 8 days back.
            assertEquals(i == 0 ? "30°" : "25°", text(stats, R.id.tvTempMax));
        }
    }

    /** Job 15: a gadget seen in the last 30 s is scanned for after 500 ms, unless the screen is gone by then. */
    @Test
    public void leavingBeforeTheRescanIsDueLeavesNoScan() throws InterruptedException {
        // Seen now, inside the 30 s window, so the rescan falls due after the screen is already
        // torn down.
        storeGadget(MAC, "Cellar", 20f, 50f, System.currentTimeMillis());
        statistics(false).pause().stop().destroy();
        // Sleeps well past the 500 ms delay.
        Thread.sleep(800);
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    /** Job 15: a rescan that finds Bluetooth off is tried again on the next disconnect, and then scans. */
    @Test
    public void aRescanWithBluetoothOffIsTriedAgain() throws InterruptedException {
        storeGadget(MAC, "Cellar", 20f, 50f, System.currentTimeMillis());
        // Bluetooth is off when the delayed rescan falls due, so none starts.
        shadowOf(adapter).setEnabled(false);
        openStatistics(false);
        Thread.sleep(800);
        assertTrue(scanner().getActiveScans().isEmpty());

        shadowOf(adapter).setEnabled(true);
        MyGadget gadget = new MyGadget(new BLEGadget(device(MAC), app));
        // Posted sticky, so a subscriber that registers after the post still receives this
        // disconnect; with the adapter back on, the retry must scan.
        EventBus.getDefault().postSticky(new BLEStateChangeEvent(BLEStateChangeEvent.STATUS.DISCONNECTED, gadget));
        waitFor("a scan", () -> !scanner().getActiveScans().isEmpty());
    }

    /** Job 17: the gear opens the settings of the connected gadget; OK saves them over the stored record
     *  (in a language with a decimal comma too) and writes a changed interval. */
    @Test
    public void settingsAreSavedAndAChangedIntervalIsWrittenToTheGadget() {
        GadgetData data = new GadgetData(MAC, "Cellar");
        // The stored record carries a 10 to 40 range and a temperature of 21, and saving the
        // settings must keep these fields.
        data.setTemperatureRangeLeft(10);
        data.setTemperatureRangeRight(40);
        data.setTemperature(21f);
        storeGadget(data);
        // German formats numbers with a decimal comma, yet the calibration values must still read
        // with a point.
        Locale.setDefault(Locale.GERMANY);
        long newest = System.currentTimeMillis();
        storePoint(MAC, newest, 20f, 50f);
        StatisticsActivity stats = openStatistics(true);
        Gadget gadget = connect(newest);
        // The stored point sits at the gadget's newest sample time; the wait ends once the loading
        // dialog has been shown and dismissed.
        waitFor("the log to be checked", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        click(stats, R.id.ivBtnSetting);
        SettingActivity settings = follow(stats, SettingActivity.class);
        assertEquals("Cellar", text(settings, R.id.tvDeviceName));
        // Battery and live values come from the advertisement sent while the list was open.
        assertEquals("90%", text(settings, R.id.tvBattery));
        assertEquals("23.5°", text(settings, R.id.tvTemp));
        assertEquals("45.7%", text(settings, R.id.tvHumi));
        View wheel = settings.findViewById(R.id.wheelPickerLogInterval);
        // Entry 1 matches the 10-minute interval the gadget reported.
        assertEquals(1, ((NumberPicker) wheel).getValue());

        ((EditText) settings.findViewById(R.id.etDeviceName)).setText("Attic");
        // Twenty-five steps would pass the cap, so the value stops at 2.0; the single step down
        // then leaves 1.9, one step being 0.1.
        for (int i = 0; i < 25; i++) click(settings, R.id.tvBtnTempAdd);
        assertEquals("2.0", text(settings, R.id.tvCalibTempValue)); // capped, not "2,0"
        click(settings, R.id.tvBtnTempSub);
        for (int i = 0; i < 25; i++) click(settings, R.id.tvBtnHumiSub);
        assertEquals("-2.0", text(settings, R.id.tvCalibHumiValue));
        // The temperature alarm switch is toggled by a touch; the humidity alarm stays off.
        tap(settings.findViewById(R.id.swBTemp));
        // One row up turns entry 1 into entry 2, which is written to the gadget as 3600000 ms, one
        // hour.
        dragUpOneRow(wheel);
        click(settings, R.id.btnOK);

        GadgetData saved = RealmController.getGadgetDataByAddress(MAC);
        assertEquals("Attic", saved.getIdentifier());
        assertEquals(1.9f, saved.getTemperatureCalibrated(), 0.001f);
        assertEquals(-2f, saved.getHumidityCalibrated(), 0.001f);
        assertEquals(10, saved.getTemperatureRangeLeft());
        assertEquals(40, saved.getTemperatureRangeRight());
        assertTrue(saved.isEnableTemperatureAlarm());
        assertFalse(saved.isEnableHumidityAlarm());
        assertEquals(21f, saved.getTemperature(), 0f);
        // The timestamp is unchanged: the edits are merged into the stored record, not written
        // over it.
        assertEquals(data.getTimestamp(), saved.getTimestamp());
        assertArrayEquals(le(3600000), shadowOf(gadget.gatt).getLatestWrittenBytes());
        // Changing the interval leaves no stored points for this gadget.
        assertTrue(new RealmController().getDataPoint(MAC).isEmpty());
        assertEquals("Save configuration successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertEquals("Attic", text(stats, R.id.tvDeviceName));

        click(stats, R.id.ivBtnSetting);
        SettingActivity again = follow(stats, SettingActivity.class);
        // Reopened, the wheel reads back the one-hour interval as entry 2.
        assertEquals(2, ((NumberPicker) again.findViewById(R.id.wheelPickerLogInterval)).getValue());
    }

    /** Job 17, a harmless mistake: the settings of a gadget that is not connected close with an error. */
    @Test
    public void settingsOfADisconnectedGadgetClose() {
        // No advertisement and no connection, so the gadget counts as disconnected.
        storeGadget(MAC, "Cellar", 20f, 50f, 0);
        StatisticsActivity stats = openStatistics(false);
        click(stats, R.id.ivBtnSetting);
        SettingActivity settings = follow(stats, SettingActivity.class);
        assertEquals("Device disconnected, please check again!", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    /** Job 18: the record icon opens the history list of the stored points; back closes it. */
    @Test
    public void historyListsTheStoredPoints() {
        HistoryActivity history = openHistory();
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Rows run newest first; 21.46 shows with one decimal as 21.5.
        assertEquals("21.5", text(rows.getChildAt(0), R.id.txtTemp));
        assertEquals("55.3", text(rows.getChildAt(0), R.id.txtHumi));
        // Expected through the same date helper, so the string follows the JVM's time zone.
        assertEquals(date(1718193600000L), text(rows.getChildAt(0), R.id.txtDate));
        assertEquals("19.0", text(rows.getChildAt(1), R.id.txtTemp));

        click(history, R.id.viewBack);
        assertTrue(history.isFinishing());
    }

    /** Job 19: the record icon on the history screen writes the chosen gadget's points to CSV and shares it. */
    @Test
    public void recordIconExportsTheChosenGadgetAsCsv() throws Exception {
        // Garage's point is a second apart from Cellar's older one, since points are keyed by
        // timestamp alone; its values must not reach Cellar's export.
        storeGadget(MAC2, "Garage", 5f, 80f, 0);
        storePoint(MAC2, 1718190000000L, 5f, 80f);
        HistoryActivity history = openHistory();
        click(history, R.id.ivRecord);

        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file is shared through a content URI of the app's provider authority and read back
        // line by line.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.gallelor.weather.app.update.provider", uri.getAuthority());
        List<String> lines = new BufferedReader(new InputStreamReader(app.getContentResolver().openInputStream(uri)))
                .lines().collect(Collectors.toList());
        // A quoted header, then Cellar's two points newest first, each value with one decimal.
        assertEquals(Arrays.asList("\"Date\",\"Temperature\",\"Humidity\"",
                "\"" + date(1718193600000L) + "\",\"21.5\",\"55.3\"",
                "\"" + date(1718190000000L - 1000) + "\",\"19.0\",\"60.0\""), lines);
    }

    // ===== helpers =====

    private StatisticsActivity openStatistics(boolean advertising) {
        return statistics(advertising).get();
    }

    /** The launcher forwards to the list; a tap on the row of "Cellar" (advertising or not) opens its statistics. */
    private ActivityController<StatisticsActivity> statistics(boolean advertising) {
        // Returns the controller, not the activity, so a caller can drive the rest of the
        // lifecycle. The advertisement is sent once the list is shown, before its rows are
        // searched, and every row named Cellar is tapped.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ShowDeviceActivity list = follow(launch(ConnectDeviceActivity.class, launch), ShowDeviceActivity.class);
        if (advertising) advertise(MAC, advertisement(23.46f, 45.72f, 90, true));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("Cellar".equals(text(row, R.id.txtDeviceName))) {
                row.findViewById(R.id.viewItem).performClick();
            }
        }
        idle();
        return followed(list, StatisticsActivity.class);
    }

    /** The gadget accepts the statistics screen's connection and answers the log protocol (10-minute interval). */
    private Gadget connect(long newest) {
        // Reports a 10-minute logger interval and the given newest sample time, then accepts the
        // statistics screen's connection.
        Gadget gadget = Gadget.weather(MAC).value(LOGGER_INTERVAL_CHARAC, le(TEN_MIN))
                .value(NEWEST_SAMPLE_TIME_CHARAC, le(newest));
        gadget.accept(device(MAC));
        return gadget;
    }

    private HistoryActivity openHistory() {
        // Stores Cellar with two points an hour and a second apart, opens its statistics and taps
        // the record icon.
        storeGadget(MAC, "Cellar", 20f, 50f, 0);
        storePoint(MAC, 1718190000000L - 1000, 19f, 60f);
        storePoint(MAC, 1718193600000L, 21.46f, 55.3f);
        StatisticsActivity stats = openStatistics(false);
        click(stats, R.id.ivRecord);
        return follow(stats, HistoryActivity.class);
    }

    /** Drags the wheel up by one row with a finger, slowly enough not to fling. */
    private static void dragUpOneRow(View wheel) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // Starting one pixel beyond the touch slop above the centre makes the first move already
        // count as a drag.
        float start = y - ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() - 1;
        // A third of the wheel's height is one row, so a 300 px wheel moves the finger 100 px up.
        float end = start - wheel.getHeight() / 3f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, start, 0));
        // Five equal steps, 50 ms apart, reach the end at t+300.
        for (int i = 1; i <= 5; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + 50 * i, MotionEvent.ACTION_MOVE, x, start + (end - start) * i / 5, 0));
        }
        // The finger rests at the end until t+700 before lifting, so the release velocity is near
        // zero and the wheel settles one row on.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, end, 0));
        idle();
    }

    private static int entries(LineChart chart) {
        LineData data = chart.getData();
        // Gives 0 while the chart has no data, so waitFor can poll before loading ends; only the
        // first data set is counted.
        return data == null ? 0 : data.getDataSetByIndex(0).getEntryCount();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text a view (a dialog's decor, for the loading dialog) shows: its first TextView. */
    private static String shownText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        // Depth first; the first TextView found wins even when its text is empty, and null means
        // none lies below.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = shownText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A touch at 5,5 inside the view, lifted 50 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static String date(long timestamp) {
        // Minute resolution, in the default time zone and locale.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(timestamp));
    }

    private static void assertPoint(MeasurementDataPoint point, long timestamp, float temp, float humi) {
        // Timestamps must match exactly; values within 0.001.
        assertEquals(timestamp, point.getTimestamp());
        assertEquals(temp, point.getTemperature(), 0.001f);
        assertEquals(humi, point.getHumidity(), 0.001f);
    }
}
