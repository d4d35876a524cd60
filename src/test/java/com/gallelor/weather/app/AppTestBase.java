package com.gallelor.weather.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.gallelor.weather.app.activity.ShowDeviceActivity;
import com.gallelor.weather.app.controller.ConnectGadgetManager;
import com.gallelor.weather.app.controller.DownloadManager;
import com.gallelor.weather.app.model.BLEGadget;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.model.MeasurementDataPoint;

import io.realm.Realm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host every test runs on: a phone with Bluetooth LE on and the app's permissions granted,
 * the app started through its own Application. Plays the gadget through Robolectric's Bluetooth
 * shadows and resets what the app keeps in statics between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String MAC = "AA:BB:CC:DD:EE:FF";
    protected static final String MAC2 = "11:22:33:44:55:66";
    protected static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected Application app;
    protected BluetoothAdapter adapter;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void resetApp() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        EventBus.getDefault().removeAllStickyEvents();
        ConnectGadgetManager.getInstance().clearConnectedDevice();
        ConnectGadgetManager.getInstance().clearFoundDevice();
        ConnectGadgetManager.getInstance().clearAdvertisingDevice();
        ShowDeviceActivity.chosenDevice = null;
        ShowDeviceActivity.chosenMyGadgetManager = null;
        ShowDeviceActivity.chosenGadgetData = null;
        DownloadManager.getInstance().setDownloadListener(null);
        // The next test's app installs its crash handler over the JVM's own again, not over this one.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Starts an activity as the system does (create, start, resume, visible) and keeps it for teardown. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** As launch, handing back the controller that takes the activity through its life cycle. */
    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        controllers.add(controller);
        idle();
        return controller;
    }

    /** Whether the system opens this activity for an explicit intent from outside the app. */
    protected boolean exported(Class<? extends Activity> type) throws PackageManager.NameNotFoundException {
        return app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).exported;
    }

    /** Starts the activity that the given one asked to start, with the intent it sent. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        return followed(from, type).get();
    }

    /** As follow, handing back the controller that takes the activity through its life cycle. */
    protected <T extends Activity> ActivityController<T> followed(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return start(type, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the gadget answers on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    // ===== stored data =====

    protected static void storeGadget(GadgetData data) {
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealmOrUpdate(data));
    }

    protected static GadgetData storeGadget(String mac, String name, float temp, float humi, long timestamp) {
        GadgetData data = new GadgetData(mac, name);
        data.setTemperature(temp);
        data.setHumidity(humi);
        data.setTimestamp(timestamp);
        storeGadget(data);
        return data;
    }

    protected static void storePoint(String mac, long timestamp, float temp, float humi) {
        MeasurementDataPoint point = new MeasurementDataPoint(timestamp, mac, temp, humi);
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealmOrUpdate(point));
    }

    // ===== the gadget's radio =====

    /** Advertisement bytes: flags, the app's service UUID, manufacturer data 0x1000. */
    protected static byte[] advertisement(float temp, float humi, int battery, boolean connectable) {
        ByteBuffer b = ByteBuffer.allocate(3 + 18 + 16).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{2, 0x01, 0x06});
        UUID service = UUID.fromString(BLEGadget.BLE_SERVICE_UUID);
        b.put((byte) 17).put((byte) 0x07).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        b.put((byte) 15).put((byte) 0xFF).putShort((short) 0x1000);
        b.put((byte) (connectable ? 0x08 : 0x00)).put(new byte[6]).put((byte) battery);
        b.putShort((short) Math.round(temp * 100)).putShort((short) Math.round(humi * 100));
        return b.array();
    }

    protected BluetoothDevice device(String mac) {
        return adapter.getRemoteDevice(mac);
    }

    protected ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /** Hands one advertisement to every scan the app is running, as the radio would. */
    protected void advertise(String mac, byte[] bytes) {
        ScanResult result = new ScanResult(device(mac), ScanRecord.parseFromBytes(bytes), -60,
                SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner().getActiveScans())) {
            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
    }

    /** The gadget's GATT table: the services of BLEGadget (or others), characteristics by uuid. */
    protected static class Gadget {
        final String mac;
        final List<BluetoothGattService> services = new ArrayList<>();
        final Map<String, BluetoothGattCharacteristic> chars = new HashMap<>();
        BluetoothGatt gatt;

        Gadget(String mac) {
            this.mac = mac;
        }

        Gadget service(String uuid, String... characteristics) {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String c : characteristics) {
                BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(c),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                ch.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(ch);
                chars.put(c, ch);
            }
            services.add(service);
            return this;
        }

        /** The weather gadget of BLEGadget's table. */
        static Gadget weather(String mac) {
            return new Gadget(mac)
                    .service(BLEGadget.DEVICE_INFORMATION_SERVICE, BLEGadget.SYSTEM_ID_CHARAC)
                    .service(BLEGadget.BATTERY_SERVICE, BLEGadget.BATTERY_CHARAC)
                    .service(BLEGadget.HUMIDITY_NOTIFICATION_SERVICE, BLEGadget.HUMIDITY_CHARAC)
                    .service(BLEGadget.TEMPERATURE_NOTIFICATION_SERVICE, BLEGadget.TEMPERATURE_CHARAC)
                    .service(BLEGadget.DATA_CONTROL_SERVICE, BLEGadget.SYNC_TIME_CHARAC,
                            BLEGadget.OLDEST_SAMPLE_TIME_CHARAC, BLEGadget.NEWEST_SAMPLE_TIME_CHARAC,
                            BLEGadget.START_DOWNLOAD_CHARAC, BLEGadget.LOGGER_INTERVAL_CHARAC);
        }

        /** The value the gadget answers a read of this characteristic with. */
        Gadget value(String uuid, byte[] bytes) {
            chars.get(uuid).setValue(bytes);
            return this;
        }

        byte[] valueOf(String uuid) {
            return chars.get(uuid).getValue();
        }

        /** Accepts the connection the app opened: services are discovered, then notifications enabled. */
        void accept(BluetoothDevice device) {
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            gatt = gatts.get(gatts.size() - 1);
            for (BluetoothGattService service : services) {
                shadowOf(gatt).addDiscoverableService(service);
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    shadowOf(gatt).allowCharacteristicNotification(ch);
                }
            }
            shadowOf(gatt).notifyConnection(mac);
        }

        void notify(String uuid, byte[] bytes) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chars.get(uuid), bytes);
        }
    }

    protected static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    protected static byte[] le(long value) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
    }

    protected static byte[] le(float value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
    }

    /** A history packet: the sequence number, then the samples, newest first. */
    protected static byte[] history(int sequence, float... samples) {
        ByteBuffer b = ByteBuffer.allocate(4 + 4 * samples.length).order(ByteOrder.LITTLE_ENDIAN).putInt(sequence);
        for (float s : samples) b.putFloat(s);
        return b.array();
    }
}
