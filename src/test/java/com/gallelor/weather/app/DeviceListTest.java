/*
 * Robolectric tests that drive the gadget list screen end to end. Each test stores gadgets first,
 * launches the screen, feeds in simulated advertisements and reads back the rows' text, colours
 * and visibility through the RecyclerView's view holders. Private helpers find a row's views by
 * adapter position and open a row's long-press popup menu. Others rewrite a stored gadget the way
 * the settings screen does and replay touch gestures on the main looper's virtual clock. Several
 * tests move the activity through pause, stop, restart, resume or destroy to check what survives
 * those transitions and what is saved to the database.
 */
package com.gallelor.weather.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gallelor.weather.app.activity.ConnectDeviceActivity;
import com.gallelor.weather.app.activity.ShowDeviceActivity;
import com.gallelor.weather.app.controller.ConfigUtils;
import com.gallelor.weather.app.controller.ConnectGadgetManager;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.event.TempUnitChangeEvent;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.service.ForegroundService;
import com.kyleduo.switchbutton.SwitchButton;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 6: the gadget list, its live readings, rename, remove, drag and swipe, and the unit. */
public class DeviceListTest extends AppTestBase {
    /**
     * A third gadget address, used only when the add screen picks up a gadget that is not yet
     * stored.
     */
    private static final String MAC3 = "77:88:99:AA:BB:CC";

    /**
     * Launches the list screen with an explicit intent; every caller stores its gadgets first, so
     * the rows are built from those records.
     */
    private ShowDeviceActivity list() {
        return launch(ShowDeviceActivity.class, new Intent(app, ShowDeviceActivity.class));
    }

    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the
     * assertion fails naming the row instead of causing a later NullPointerException.
     */
    private static View row(Activity activity, int position) {
        RecyclerView.ViewHolder holder = rows(activity).findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static TextView view(Activity activity, int position, int id) {
        return row(activity, position).findViewById(id);
    }

    /**
     * Reads the text of one TextView inside the row at this adapter position; the name,
     * temperature and humidity helpers all build on it.
     */
    private static String text(Activity activity, int position, int id) {
        return view(activity, position, id).getText().toString();
    }

    private static String name(Activity activity, int position) {
        return text(activity, position, R.id.txtDeviceName);
    }

    /** The temperature as the row shows it: integral, dot, tenths. */
    private static String temp(Activity activity, int position) {
        // Joining the two views exposes how the fractional view is filled, so a row must read
        // "32.0" and never something like "31.10".
        return text(activity, position, R.id.txtTempeIntegral) + "." + text(activity, position, R.id.txtTempeFractional);
    }

    private static String humi(Activity activity, int position) {
        return text(activity, position, R.id.txtHumiIntegral) + "." + text(activity, position, R.id.txtHumiFractional);
    }

    /**
     * The integral temperature's text colour is how the tests tell a live row (highlight colour)
     * from a stale one (normal colour).
     */
    private int tempColour(Activity activity, int position) {
        return view(activity, position, R.id.txtTempeIntegral).getCurrentTextColor();
    }

    /**
     * Resolves a colour resource to its ARGB value so it can be compared with getCurrentTextColor.
     */
    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    /** Long press on a row, then the popup menu's item with this title. */
    private void menu(Activity activity, int position, String title) {
        // A long click on the row's inner view opens a popup menu; idling lets the main looper
        // show it before the latest popup window is read.
        row(activity, position).findViewById(R.id.viewItem).performLongClick();
        idle();
        // The popup's content is a ListView whose items are MenuItems; contentEquals compares the
        // CharSequence title with the String.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.contentEquals(((MenuItem) items.getItemAtPosition(i)).getTitle())) {
                // performItemClick with the child view, position and id acts like a tap on that
                // entry, and idling runs whatever the chosen action posts.
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // Reaching this point means no entry matched the title, so the test fails instead of
        // carrying on with nothing clicked.
        fail("no menu item " + title);
    }

    /** What the settings screen stores for a gadget: its name and temperature calibration. */
    private static void settings(String mac, String name, float tempCalibration) {
        // Reads the stored record, changes only the name and temperature calibration, and stores
        // it back, so the readings and timestamp already stored stay as they were.
        GadgetData data = RealmController.getGadgetDataByAddress(mac);
        data.setIdentifier(name);
        data.setTemperatureCalibrated(tempCalibration);
        storeGadget(data);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs every task due in that span, so timers
        // and long-press timeouts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger down on the list at (x, y), held for a long press or not. */
    private static void press(RecyclerView list, float x, float y, boolean hold) {
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // A one-second hold on the virtual clock outlasts the platform's long-press timeout, so
        // the row enters drag mode; without the hold, a later sideways move is read as a swipe.
        if (hold) idleFor(1000);
    }

    /** The finger moves in steps to (toX, toY) and lifts; the screen then draws a frame. */
    private static void release(RecyclerView list, float x, float y, float toX, float toY) {
        for (int step = 1; step <= 10; step++) {
            // Ten evenly spaced moves give the touch handling intermediate positions to follow
            // rather than one jump; for a target 110 pixels away, each step covers 11.
            touch(list, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 10, y + (toY - y) * step / 10);
        }
        touch(list, MotionEvent.ACTION_UP, toX, toY);
        // A second of idling lets the release settle, then one draw into an offscreen bitmap runs
        // the list's draw-time work, which a headless test never triggers by itself.
        idleFor(1000);
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state 0 means no modifier keys are
        // held.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool after dispatch; the 50 ms idle then runs
        // what the event posted before the next one arrives.
        event.recycle();
        idleFor(50);
    }

    /** Job 2: each stored gadget is a row; advertisements update it, with calibration, live or stale colour. */
    @Test
    public void rowsShowLiveReadingsWithCalibrationAndStaleColour() {
        // The first gadget has no calibration and the second gets +0.3 °C and −0.1 % humidity,
        // which is why only the second row shows the calibrated marker.
        storeGadget(MAC, "Cellar", 12f, 70f, 0);
        GadgetData attic = storeGadget(MAC2, "Attic", 20f, 50f, 0);
        attic.setTemperatureCalibrated(0.3f);
        attic.setHumidityCalibrated(-0.1f);
        storeGadget(attic);
        ShowDeviceActivity activity = list();

        assertEquals(2, rows(activity).getAdapter().getItemCount());
        assertEquals("Cellar", name(activity, 0));
        assertEquals("12.0", temp(activity, 0));
        assertEquals("70.0", humi(activity, 0));
        assertEquals(View.GONE, view(activity, 0, R.id.tvIsCalibrated).getVisibility());
        assertEquals("Attic", name(activity, 1));
        assertEquals(View.VISIBLE, view(activity, 1, R.id.tvIsCalibrated).getVisibility());
        // Before any advertisement the readings come from the database, so the row is drawn in the
        // normal colour.
        assertEquals(color(R.color.colorTextViewNormal), tempColour(activity, 0));

        // Advertised 23.46 °C and 45.72 % show as 23.5 and 45.7, with heat index and dew point
        // computed from them; only the gadget that advertised switches to the highlight colour.
        advertise(MAC, advertisement(23.46f, 45.72f, 90, true));
        assertEquals("23.5", temp(activity, 0));
        assertEquals("45.7", humi(activity, 0));
        assertEquals("24.8", text(activity, 0, R.id.txtHeatIndex));
        assertEquals("11.1", text(activity, 0, R.id.txtDewPoint));
        assertEquals(color(R.color.colorTextViewHighlight), tempColour(activity, 0));
        assertEquals(color(R.color.colorTextViewNormal), tempColour(activity, 1));

        // Calibration is added to the advertised reading: 25 + 0.3 gives 25.3, and humidity 32.1 −
        // 0.1 lands just below 32.
        advertise(MAC2, advertisement(25f, 32.1f, 90, true));
        assertEquals("25.3", temp(activity, 1));
        assertEquals("32.0", humi(activity, 1)); // 31.99 rounds up, not "31.10"
        assertEquals("25.0", text(activity, 1, R.id.txtHeatIndex));
        assertEquals("7.4", text(activity, 1, R.id.txtDewPoint));
        assertEquals(color(R.color.colorTextViewHighlight), tempColour(activity, 1));
    }

    /** Job 2: opened with Bluetooth off, the list scans once Bluetooth is on and it is back in front. */
    @Test
    public void listOpenedWithBluetoothOffScansWhenItComesBack() {
        storeGadget(MAC, "Cellar", 12f, 70f, 0);
        // Bluetooth is off when the screen starts, so no scan may begin yet.
        shadowOf(adapter).setEnabled(false);
        ActivityController<ShowDeviceActivity> screen = start(ShowDeviceActivity.class, new Intent(app, ShowDeviceActivity.class));
        assertTrue(scanner().getActiveScans().isEmpty());

        shadowOf(adapter).setEnabled(true); // the system's "turn Bluetooth on?" prompt, over the list
        // Pausing and resuming after Bluetooth comes on must start the scan; the next
        // advertisement reaches row 0 only if it did.
        screen.pause().resume();
        advertise(MAC, advertisement(23.46f, 45.72f, 90, true));
        assertEquals("23.5", temp(screen.get(), 0));
    }

    /** Job 2: the 5 s timer (first after 15 s) drops a gadget silent for 30 s and saves it; destroy saves all;
     *  both saves keep the settings stored meanwhile, which the rows show on return. */
    @Test
    public void silentGadgetIsDroppedByTheTimerAndReadingsAreSavedOnDestroy() {
        storeGadget(MAC, "Cellar", 12f, 70f, 0);
        storeGadget(MAC2, "Attic", 20f, 50f, 0);
        // Built directly with setup and visible so the test keeps the controller and can later
        // drive restart and destroy.
        ActivityController<ShowDeviceActivity> controller =
                Robolectric.buildActivity(ShowDeviceActivity.class, new Intent(app, ShowDeviceActivity.class)).setup().visible();
        ShowDeviceActivity activity = controller.get();
        idle();
        advertise(MAC, advertisement(23.46f, 45.72f, 90, true));
        advertise(MAC2, advertisement(18.04f, 55.02f, 90, true));
        // The settings are rewritten after the readings arrive; both saves checked below must keep
        // these names and calibrations while writing the readings.
        settings(MAC, "Pantry", 0f);
        settings(MAC2, "Garage", 0.3f);

        ConnectGadgetManager gadgets = ConnectGadgetManager.getInstance();
        // 31 s in the past is just over the 30 s silence limit, so the first timer run must drop
        // this gadget.
        long silentSince = System.currentTimeMillis() - 31000;
        gadgets.getAdvertisingDeviceByMacAdder(MAC).getMyGadget().setTimestamp(silentSince);
        // At 14 s the first timer run, due at 15 s, has not happened, so the gadget is still
        // tracked; one more second triggers it.
        idleFor(14000);
        assertNotNull(gadgets.getAdvertisingDeviceByMacAdder(MAC));
        idleFor(1000);

        assertNull(gadgets.getAdvertisingDeviceByMacAdder(MAC));
        assertNotNull(gadgets.getAdvertisingDeviceByMacAdder(MAC2));
        // The dropped gadget's last parsed reading is saved (23.46 → 23.5, 45.72 → 45.7), along
        // with its own last-seen time and the name stored meanwhile.
        GadgetData saved = RealmController.getGadgetDataByAddress(MAC);
        assertEquals(23.5f, saved.getTemperature(), 0.001f);
        assertEquals(45.7f, saved.getHumidity(), 0.001f);
        assertEquals(silentSince, saved.getTimestamp());
        assertEquals("Pantry", saved.getIdentifier());
        // The dropped gadget's row keeps its last reading but turns to the normal colour, while
        // the second gadget stays highlighted.
        assertEquals("23.5", temp(activity, 0));
        assertEquals(color(R.color.colorTextViewNormal), tempColour(activity, 0));
        assertEquals(color(R.color.colorTextViewHighlight), tempColour(activity, 1));

        // After a restart the rows reload: the advertised 18.04 parses to 18.0, and the stored 0.3
        // calibration gives 18.3 with the marker visible.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(View.VISIBLE, view(activity, 1, R.id.tvIsCalibrated).getVisibility());
        assertEquals("18.3", temp(activity, 1));
        settings(MAC2, "Shed", 0.3f);

        // The last-seen time is captured before destroy, which must save it unchanged together
        // with the rename to Shed made after the restart.
        long seen = gadgets.getAdvertisingDeviceByMacAdder(MAC2).getMyGadget().getTimestamp();
        controller.pause().stop().destroy();
        saved = RealmController.getGadgetDataByAddress(MAC2);
        assertEquals(18.0f, saved.getTemperature(), 0.001f);
        assertEquals(55.0f, saved.getHumidity(), 0.001f);
        assertEquals(seen, saved.getTimestamp());
        assertEquals("Shed", saved.getIdentifier());
        assertEquals(0.3f, saved.getTemperatureCalibrated(), 0.001f);
        // Destroying the list also stops the foreground service.
        assertEquals(ForegroundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Job 2: "+" opens the add screen with request code 1004; its RESULT_OK reloads the list. */
    @Test
    public void addButtonOpensTheAddScreenAndTheListReloadsOnOk() {
        storeGadget(MAC, "Cellar", 12f, 70f, 0);
        storeGadget(MAC2, "Attic", 20f, 50f, 0);
        ShowDeviceActivity activity = list();

        click(activity, R.id.ivAddProduct);
        // The add screen is started for a result; the test checks its request code and an extra
        // named requestCode, which must be 1004.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShowDeviceActivity.REQUEST_CODE, request.requestCode);
        assertEquals(1004, request.intent.getIntExtra("requestCode", 0));
        ConnectDeviceActivity add = launch(ConnectDeviceActivity.class, request.intent);
        // The new gadget advertises while the add screen is open, and OK must finish that screen
        // with RESULT_OK.
        advertise(MAC3, advertisement(21f, 40f, 90, true));
        click(add, R.id.btnOK);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Delivering RESULT_OK to the list reloads it: a third row appears, named with the suffix
        // BBCC from the last two bytes of MAC3 and showing the advertised 21.0.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(3, rows(activity).getAdapter().getItemCount());
        assertEquals("Thermoblue-BBCC", name(activity, 2));
        assertEquals("21.0", temp(activity, 2));
    }

    /** Job 3: long press, Rename, Submit stores the name and the row shows it; Cancel changes nothing. */
    @Test
    public void renameStoresTheNewNameAndTheRowShowsIt() {
        storeGadget(MAC, "Cellar", 12f, 70f, 0);
        storeGadget(MAC2, "Attic", 20f, 50f, 0);
        ShowDeviceActivity activity = list();

        menu(activity, 1, "Rename");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog opens prefilled with the row's current name.
        assertEquals("Attic", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("Garage");
        // Submit stores the typed name for the second gadget only, and that row redraws while the
        // first keeps Cellar.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("Garage", RealmController.getDeviceIdentifierInDB(MAC2));
        assertEquals("Garage", name(activity, 1));
        assertEquals("Cellar", name(activity, 0));

        menu(activity, 0, "Rename");
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Shed");
        // Cancel discards the typed text, so both the database and the row keep Cellar.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals("Cellar", RealmController.getDeviceIdentifierInDB(MAC));
        assertEquals("Cellar", name(activity, 0));
    }

    /** Job 4: long press, Remove: the gadget's settings and points leave the database and the
     *  tracked lists (the alarm checks look them up), its row goes. */
    @Test
    public void removeDeletesTheGadgetItsPointsAndItsRow() {
        storeGadget(MAC, "Cellar", 12f, 70f, 0);
        storeGadget(MAC2, "Attic", 20f, 50f, 0);
        // Two points for the first gadget and one for the second, so the test can show that
        // removal deletes only the first gadget's points.
        storePoint(MAC, 1000L, 11f, 71f);
        storePoint(MAC, 2000L, 12f, 70f);
        storePoint(MAC2, 3000L, 20f, 50f);
        ShowDeviceActivity activity = list();
        // Advertising first puts the gadget into the tracked lists, so removal has to clear it
        // from them too.
        advertise(MAC, advertisement(12f, 70f, 90, true));

        menu(activity, 0, "Remove");
        // Removal must clear the advertising list, the found list, the stored record and its
        // points, while the second gadget's single point stays.
        assertNull(ConnectGadgetManager.getInstance().getAdvertisingDeviceByMacAdder(MAC));
        assertFalse(ConnectGadgetManager.isDeviceInFoundList(MAC));
        assertFalse(RealmController.deviceIsExistingInDB(MAC));
        assertEquals(0, new RealmController().getDataPointSize(MAC));
        assertEquals(1, new RealmController().getDataPointSize(MAC2));
        assertEquals(1, rows(activity).getAdapter().getItemCount());
        assertEquals("Attic", name(activity, 0));
    }

    /**
     * Job 5: a long press and drag swaps two rows (grey while held); a sideways swipe removes a row.
     * Both hold when the user leaves the list and comes back.
     */
    @Test
    public void dragReordersRowsAndSwipeDismissesOne() {
        storeGadget(MAC, "Cellar", 12f, 70f, 0);
        storeGadget(MAC2, "Attic", 20f, 50f, 0);
        ActivityController<ShowDeviceActivity> controller =
                start(ShowDeviceActivity.class, new Intent(app, ShowDeviceActivity.class));
        ShowDeviceActivity activity = controller.get();
        RecyclerView list = rows(activity);

        View first = row(activity, 0);
        // x = 10 is near the left edge and y is the vertical middle of the first row, so the press
        // lands on that row.
        float x = 10, y = first.getTop() + first.getHeight() / 2f;
        press(list, x, y, true);
        assertEquals(Color.LTGRAY, ((ColorDrawable) first.getBackground()).getColor());
        // Dragging down by the second row's height plus 10 pixels carries the first row past the
        // second and swaps them; on release the grey background is reset to colour 0.
        release(list, x, y, x, y + row(activity, 1).getHeight() + 10);
        assertEquals("Attic", name(activity, 0));
        assertEquals("Cellar", name(activity, 1));
        assertEquals(0, ((ColorDrawable) first.getBackground()).getColor());
        // The new order must survive leaving and returning to the list.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals("Attic", name(activity, 0));
        // the moved rows still act on the gadget they show
        menu(activity, 0, "Rename");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Attic", dialog.getInputEditText().getText().toString());
        dialog.dismiss();
        idle();

        // Without the hold, moving a full list width to the right is a swipe that removes the row
        // under the finger, which is now Attic.
        press(list, x, y, false);
        release(list, x, y, x + list.getWidth(), y);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cellar", name(activity, 0));
        // After another restart the count is still 1, so the swipe was stored and not only hidden.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Job 6: °F/°C buttons and the add screen's switch store the unit and the open list redraws in it. */
    @Test
    public void unitButtonsAndAddScreenSwitchRedrawTheList() {
        storeGadget(MAC, "Cellar", 20f, 50f, 0);
        // −0.5 °C has an integral part of 0, so the minus sign has to be kept apart from it in the
        // shown text.
        storeGadget(MAC2, "Attic", -0.5f, 80f, 0);
        ShowDeviceActivity activity = list();
        assertEquals("20.0", temp(activity, 0));
        assertEquals("-0.5", temp(activity, 1)); // the sign of -1 < t < 0 stays

        // The °F button stores the unit, posts a sticky TempUnitChangeEvent and swaps the buttons'
        // selected state; rows redraw with 20 °C → 68.0, −0.5 °C → 31.1 and the 9.3 °C dew point →
        // 48.7.
        click(activity, R.id.btnFUnit);
        assertEquals(ConfigUtils.TEMP_UNIT.FAHRENHEIT, ConfigUtils.getTempUnit());
        assertNotNull(EventBus.getDefault().getStickyEvent(TempUnitChangeEvent.class));
        assertTrue(activity.findViewById(R.id.btnFUnit).isSelected());
        assertFalse(activity.findViewById(R.id.btnCUnit).isSelected());
        assertEquals("68.0", temp(activity, 0));
        assertEquals("48.7", text(activity, 0, R.id.txtDewPoint)); // 9.3 °C
        assertEquals("31.1", temp(activity, 1));
        // A fresh advertisement is converted as well, not only the stored readings: 1.1 °C is
        // 33.98 °F.
        advertise(MAC2, advertisement(1.1f, 80f, 90, true));
        assertEquals("34.0", temp(activity, 1)); // 33.98 °F rounds up, not "33.10"

        click(activity, R.id.btnCUnit);
        assertEquals(ConfigUtils.TEMP_UNIT.CELSIUS, ConfigUtils.getTempUnit());
        assertEquals("20.0", temp(activity, 0));

        // The add screen's switch changes the same stored unit, and the list underneath redraws:
        // on shows 68.0, off shows 20.0 again.
        click(activity, R.id.ivAddProduct);
        ConnectDeviceActivity add = launch(ConnectDeviceActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent);
        SwitchButton fahrenheit = add.findViewById(R.id.swBTempUnit);
        fahrenheit.performClick();
        idle();
        assertTrue(fahrenheit.isChecked());
        assertEquals(ConfigUtils.TEMP_UNIT.FAHRENHEIT, ConfigUtils.getTempUnit());
        assertEquals("68.0", temp(activity, 0));
        fahrenheit.performClick();
        idle();
        assertEquals(ConfigUtils.TEMP_UNIT.CELSIUS, ConfigUtils.getTempUnit());
        assertEquals("20.0", temp(activity, 0));
    }
}
