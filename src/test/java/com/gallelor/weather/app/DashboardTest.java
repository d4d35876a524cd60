/*
 * Exercises DashboardActivity against a fake gadget built from its own UUID constants. The gadget
 * is named, advertised and accepted through AppTestBase. The test then checks which devices the
 * dashboard connects to, how the live humidity is shown, how leaving and returning ends and
 * reopens the link, and what each button writes to or reads from the gadget.
 */
package com.gallelor.weather.app;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallelor.weather.app.activity.DashboardActivity;
import com.gallelor.weather.app.utils.TimeAndDate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the debug dashboard, opened from outside, finds a "Humi" gadget, connects, shows live values and drives it. */
public class DashboardTest extends AppTestBase {

    /**
     * Only the humidity, temperature and data-control services, with characteristics from
     * DashboardActivity's constants.
     */
    private final Gadget gadget = new Gadget(MAC)
            .service(DashboardActivity.HUMIDITY_NOTIFICATION_SERVICE, DashboardActivity.HUMIDITY_CHARAC)
            .service(DashboardActivity.TEMPERATURE_NOTIFICATION_SERVICE, DashboardActivity.TEMPERATURE_CHARAC)
            .service(DashboardActivity.DATA_CONTROL_SERVICE, DashboardActivity.SYNC_TIME_CHARAC,
                    DashboardActivity.OLDEST_SAMPLE_TIME_CHARAC, DashboardActivity.NEWEST_SAMPLE_TIME_CHARAC,
                    DashboardActivity.START_DOWNLOAD_CHARAC, DashboardActivity.LOGGER_INTERVAL_CHARAC);

    /**
     * Starts the dashboard and brings it to the Connected! toast; the Humi-1 name is what makes
     * the dashboard connect.
     */
    private DashboardActivity connected() {
        DashboardActivity activity = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        shadowOf(device(MAC)).setName("Humi-1");
        advertise(MAC, advertisement(21f, 40f, 90, true));
        gadget.accept(device(MAC));
        waitFor("Connected!", () -> "Connected!".equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    /**
     * The bytes of the app's latest characteristic write on the accepted connection.
     */
    private byte[] written() {
        return shadowOf(gadget.gatt).getLatestWrittenBytes();
    }

    @Test
    public void connectsToAHumiGadgetOnlyAndShowsItsLiveHumidityAndReconnectsOnReturn() throws Exception {
        assertTrue(exported(DashboardActivity.class));
        ActivityController<DashboardActivity> screen = start(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        DashboardActivity activity = screen.get();
        shadowOf(device(MAC2)).setName("Thermoblue-5566");
        advertise(MAC2, advertisement(21f, 40f, 90, true));
        // A name without Humi gets no connection, though the advertisement is otherwise the same.
        assertTrue(shadowOf(device(MAC2)).getBluetoothGatts().isEmpty());

        shadowOf(device(MAC)).setName("Humi-1");
        advertise(MAC, advertisement(21f, 40f, 90, true));
        advertise(MAC, advertisement(21f, 40f, 90, true));
        // Two advertisements from the same Humi gadget open one GATT connection, not two.
        assertEquals(1, shadowOf(device(MAC)).getBluetoothGatts().size());
        gadget.accept(device(MAC));
        waitFor("Connected!", () -> "Connected!".equals(ShadowToast.getTextOfLatestToast()));
        // Connecting swaps the waiting layout for the display layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.displayLinerLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.waitingLinearLayout).getVisibility());

        gadget.notify(DashboardActivity.HUMIDITY_CHARAC, le(45.5f));
        TextView humidity = activity.findViewById(R.id.textViewCurrentHumidity);
        // The notified float 45.5 appears with the unit R/H.
        waitFor("the live humidity", () -> "45.5 R/H".equals(humidity.getText().toString()));

        // Home and back: the connection ends, the scan starts again and connects anew
        screen.pause().stop().restart().resume();
        idle();
        advertise(MAC, advertisement(21f, 40f, 90, true));
        // After the restart, a new advertisement opens a second connection.
        assertEquals(2, shadowOf(device(MAC)).getBluetoothGatts().size());

        // Paused and resumed without a stop (a dialog on top): the scan finds it anew, the open link ends first
        screen.pause().resume();
        advertise(MAC, advertisement(21f, 40f, 90, true));
        assertEquals(3, shadowOf(device(MAC)).getBluetoothGatts().size());
        // The link opened after the restart, the second of three, was closed before the third
        // opened.
        assertTrue(shadowOf(shadowOf(device(MAC)).getBluetoothGatts().get(1)).isClosed());
    }

    @Test
    public void buttonsSyncReadAndWriteTheGadget() {
        DashboardActivity activity = connected();

        long before = System.currentTimeMillis();
        click(activity, R.id.btnSyncTime);
        assertEquals("Sync Time Success: true", ShadowToast.getTextOfLatestToast());
        // Sync writes the current time in milliseconds as an 8-byte little-endian long, so it must
        // fall between the clock readings taken before and after the click.
        long synced = ByteBuffer.wrap(written()).order(ByteOrder.LITTLE_ENDIAN).getLong();
        assertEquals(8, written().length);
        assertTrue(synced >= before && synced <= System.currentTimeMillis());

        gadget.value(DashboardActivity.LOGGER_INTERVAL_CHARAC, le(60000))
                .value(DashboardActivity.NEWEST_SAMPLE_TIME_CHARAC, le(3661000L))
                .value(DashboardActivity.OLDEST_SAMPLE_TIME_CHARAC, le(1000L));
        // Reading the oldest time before the interval has been read must not crash the screen.
        click(activity, R.id.btnReadOldestSampleTime); // before the interval is known: no crash
        click(activity, R.id.btnReadLogInterval);
        // Each read button reads its characteristic; the toast or text then shows the decoded
        // value.
        assertArrayEquals(le(60000), shadowOf(gadget.gatt).getLatestReadBytes());
        waitFor("the interval", () -> "Read Log Interval: 60000".equals(ShadowToast.getTextOfLatestToast()));
        click(activity, R.id.btnReadNewestSampleTime);
        assertArrayEquals(le(3661000L), shadowOf(gadget.gatt).getLatestReadBytes());
        TextView newest = activity.findViewById(R.id.textNewestSampleTime);
        // The newest and oldest times are compared with TimeAndDate's own formatting of the raw
        // milliseconds.
        waitFor("the newest time", () -> TimeAndDate.convertMilisecondToTimeAndDate(3661000L).equals(newest.getText().toString()));
        click(activity, R.id.btnReadOldestSampleTime);
        assertArrayEquals(le(1000L), shadowOf(gadget.gatt).getLatestReadBytes());
        TextView oldest = activity.findViewById(R.id.textViewOldestSampleTime);
        waitFor("the oldest time", () -> TimeAndDate.convertMilisecondToTimeAndDate(1000L).equals(oldest.getText().toString()));

        click(activity, R.id.btnWriteLogInterval);
        // With the interval box empty, the click is answered by a toast asking for a value.
        assertEquals("Please input value into text box", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editTextLogInterval)).setText("600");
        click(activity, R.id.btnWriteLogInterval);
        assertEquals("Write Log Interval Is Success: true", ShadowToast.getTextOfLatestToast());
        // The typed 600 is written as a 4-byte little-endian int.
        assertArrayEquals(le(600), written());

        click(activity, R.id.btnWriteStartDownload);
        assertEquals("Write Start Download Is Success: true", ShadowToast.getTextOfLatestToast());
        // Start download writes the single byte 1.
        assertArrayEquals(new byte[]{1}, written());
        // No crash was reported under the FirebaseCrash tag during the whole run.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrash").isEmpty());
    }
}
