// Stand-in for the com.bluetooth.le BLE wrapper library (not served by any registry here):
// one GATT connection over Android's BluetoothGatt. Connect, discover the wanted services,
// enable their notifications, then read / write / notify through the listener. Like Android's
// Bluetooth stack, which calls back on its own binder thread after the request has returned, every
// GATT result reaches the listener in order on one callback thread ("gatt-callbacks").
package com.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bluetooth.le.exception.CharacteristicNotFound;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps one BLE GATT connection to a single device: connect() registers a Bluetooth on/off
 * receiver and calls connectGatt, and the inner Callback then discovers services, binds each
 * requested FioTBluetoothCharacteristic to the discovered characteristic by UUID, and enables
 * notifications by writing the CCC descriptors one at a time before it marks the link connected
 * and reports onConnected. read() and write() go straight to the current BluetoothGatt and return
 * whether the request was started; the outcome comes later through the listener. Connect results,
 * write results, RSSI, and Android 13+ reads and notifications are queued on one shared daemon
 * thread, so they reach the listener in order. release() marks the current Callback dead and
 * clears the state, so late callbacks from an old connection are dropped. end() closes without any
 * callback, while disConnect() on a connected link lets it report onDisconnected.
 */
public class FioTManager {

    private static final String TAG = "FioTManager";
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "gatt-callbacks");
        t.setDaemon(true);
        return t;
    });

    public enum Status {
        disconnected, connecting, connected
    }

    public interface FioTConnectManagerListener {
        void onConnectFail(int status);

        void onConnected();

        void onDisconnected(FioTManager manager);

        void onNotify(FioTBluetoothCharacteristic characteristic);

        void onRead(FioTBluetoothCharacteristic characteristic);

        void onReadRSSI(int rssi);

        void onBluetoothOff();

        void onBluetoothOn();

        void onWriteDone(FioTBluetoothCharacteristic characteristic, int status);
    }

    private final Context context;
    private final BluetoothDevice device;
    private final ArrayList<FioTBluetoothService> services;
    private volatile FioTConnectManagerListener listener;
    private volatile Status status = Status.disconnected;
    private volatile BluetoothGatt gatt;
    private Callback callback;
    private BroadcastReceiver stateReceiver;

    public FioTManager(Context context, BluetoothDevice device, ArrayList<FioTBluetoothService> services) {
        this.context = context.getApplicationContext();
        this.device = device;
        this.services = services != null ? services : new ArrayList<FioTBluetoothService>();
    }

    public void setFioTConnectManagerListener(FioTConnectManagerListener listener) {
        this.listener = listener;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isConnected() {
        return status == Status.connected;
    }

    /** Starts connecting; the outcome arrives later through onConnected / onConnectFail. */
    public synchronized void connect() {
        if (callback != null) {
            return; // already connecting or connected
        }
        status = Status.connecting;
        callback = new Callback();
        registerStateReceiver();
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            final Callback failed = callback;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    failed.onConnectionStateChange(null, BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_DISCONNECTED);
                }
            });
        }
    }

    /** Disconnects; a connected link reports onDisconnected, a pending one is just dropped. */
    public void disConnect() {
        BluetoothGatt g = gatt;
        if (status != Status.connected || g == null) {
            end();
        } else {
            g.disconnect();
        }
    }

    /** Disconnects and closes without any further callback. */
    public void end() {
        BluetoothGatt g;
        synchronized (this) {
            g = gatt;
            release();
        }
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    /** Starts reading a characteristic; false when not connected or not found on the gadget. */
    public boolean read(String uuid) {
        FioTBluetoothCharacteristic fc = find(uuid);
        if (fc == null) {
            throw new IllegalArgumentException("Unknown characteristic " + uuid);
        }
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic ch = fc.getCharacteristic();
        return g != null && ch != null && g.readCharacteristic(ch);
    }

    /** Starts writing; true when the write was started. The bytes become the characteristic's value. */
    @SuppressWarnings("deprecation")
    public boolean write(String uuid, byte[] bytes) throws CharacteristicNotFound {
        FioTBluetoothCharacteristic fc = find(uuid);
        BluetoothGattCharacteristic ch = fc != null ? fc.getCharacteristic() : null;
        if (ch == null) {
            throw new CharacteristicNotFound("Characteristic " + uuid + " not found");
        }
        BluetoothGatt g = gatt;
        if (g == null) {
            return false;
        }
        ch.setValue(bytes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return g.writeCharacteristic(ch, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                    == BluetoothStatusCodes.SUCCESS;
        }
        ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        return g.writeCharacteristic(ch);
    }

    private FioTBluetoothCharacteristic find(String uuid) {
        for (FioTBluetoothService service : services) {
            for (FioTBluetoothCharacteristic fc : service.getCharacteristics()) {
                if (fc.getUuid().equalsIgnoreCase(uuid)) {
                    return fc;
                }
            }
        }
        return null;
    }

    private FioTBluetoothCharacteristic find(BluetoothGattCharacteristic ch) {
        FioTBluetoothCharacteristic byUuid = null;
        for (FioTBluetoothService service : services) {
            for (FioTBluetoothCharacteristic fc : service.getCharacteristics()) {
                if (fc.getCharacteristic() == ch) {
                    return fc;
                }
                if (byUuid == null && UUID.fromString(fc.getUuid()).equals(ch.getUuid())) {
                    byUuid = fc;
                }
            }
        }
        return byUuid;
    }

    /** Forgets the connection: no callback of it reaches the listener afterwards. */
    private synchronized void release() {
        if (callback != null) {
            callback.dead = true;
        }
        callback = null;
        gatt = null;
        status = Status.disconnected;
        if (stateReceiver != null) {
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException ignored) {
                // not registered any more
            }
            stateReceiver = null;
        }
    }

    private void registerStateReceiver() {
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                FioTConnectManagerListener l = listener;
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (l != null && state == BluetoothAdapter.STATE_OFF) {
                    l.onBluetoothOff();
                } else if (l != null && state == BluetoothAdapter.STATE_ON) {
                    l.onBluetoothOn();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
    }

    private class Callback extends BluetoothGattCallback {
        volatile boolean dead;
        private final ArrayDeque<BluetoothGattDescriptor> pendingCcc = new ArrayDeque<>();

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
            if (dead) {
                return;
            }
            if (gattStatus == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                if (!g.discoverServices()) {
                    fail(g, BluetoothGatt.GATT_FAILURE);
                }
                return;
            }
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                fail(g, gattStatus);
                return;
            }
            boolean wasConnected = status == Status.connected;
            release();
            if (g != null) {
                g.close();
            }
            FioTConnectManagerListener l = listener;
            if (l != null) {
                if (wasConnected) {
                    CALLBACKS.execute(() -> l.onDisconnected(FioTManager.this));
                } else {
                    CALLBACKS.execute(() -> l.onConnectFail(gattStatus));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int gattStatus) {
            if (dead) {
                return;
            }
            if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
                fail(g, gattStatus);
                return;
            }
            for (FioTBluetoothService fs : services) {
                BluetoothGattService service = g.getService(UUID.fromString(fs.getUuid()));
                for (FioTBluetoothCharacteristic fc : fs.getCharacteristics()) {
                    BluetoothGattCharacteristic ch = service != null
                            ? service.getCharacteristic(UUID.fromString(fc.getUuid())) : null;
                    fc.setCharacteristic(ch);
                    if (ch == null) {
                        Log.w(TAG, "characteristic " + fc.getUuid() + " not on " + device.getAddress());
                    } else if (fc.isNotify()) {
                        if (!g.setCharacteristicNotification(ch, true)) {
                            Log.w(TAG, "setCharacteristicNotification refused for " + fc.getUuid());
                        }
                        BluetoothGattDescriptor ccc = ch.getDescriptor(CCC_DESCRIPTOR);
                        if (ccc != null) {
                            pendingCcc.add(ccc);
                        }
                    }
                }
            }
            writeNextCcc(g);
        }

        /** One descriptor write at a time; onConnected once all are done. */
        @SuppressWarnings("deprecation")
        private void writeNextCcc(BluetoothGatt g) {
            BluetoothGattDescriptor ccc;
            while ((ccc = pendingCcc.poll()) != null) {
                byte[] value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                boolean started;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    started = g.writeDescriptor(ccc, value) == BluetoothStatusCodes.SUCCESS;
                } else {
                    ccc.setValue(value);
                    started = g.writeDescriptor(ccc);
                }
                if (started) {
                    return; // continues in onDescriptorWrite
                }
                Log.w(TAG, "could not write CCC of " + ccc.getCharacteristic().getUuid());
            }
            if (dead) {
                return;
            }
            status = Status.connected;
            FioTConnectManagerListener l = listener;
            if (l != null) {
                CALLBACKS.execute(l::onConnected);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int gattStatus) {
            if (dead || status == Status.connected || !CCC_DESCRIPTOR.equals(descriptor.getUuid())) {
                return;
            }
            if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "CCC write of " + descriptor.getCharacteristic().getUuid() + " gave " + gattStatus);
            }
            writeNextCcc(g);
        }

        private void fail(BluetoothGatt g, int gattStatus) {
            release();
            g.disconnect();
            g.close();
            FioTConnectManagerListener l = listener;
            if (l != null) {
                CALLBACKS.execute(() -> l.onConnectFail(gattStatus));
            }
        }

        // Android 13+ hands the value separately: keep it on the characteristic, on the callback
        // thread right before the listener runs, so that getCharacteristic().getValue() holds it.
        // Not calling super avoids a second delivery through the old overloads below.
        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int gattStatus) {
            CALLBACKS.execute(() -> {
                if (gattStatus == BluetoothGatt.GATT_SUCCESS && value != null) {
                    ch.setValue(value);
                }
                onCharacteristicRead(g, ch, gattStatus);
            });
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            CALLBACKS.execute(() -> {
                if (value != null) {
                    ch.setValue(value);
                }
                onCharacteristicChanged(g, ch);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int gattStatus) {
            FioTBluetoothCharacteristic fc = dead ? null : find(ch);
            FioTConnectManagerListener l = listener;
            if (fc == null || l == null) {
                return;
            }
            if (gattStatus == BluetoothGatt.GATT_SUCCESS) {
                l.onRead(fc);
            } else {
                Log.w(TAG, "read of " + fc.getUuid() + " gave " + gattStatus);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            FioTBluetoothCharacteristic fc = dead ? null : find(ch);
            FioTConnectManagerListener l = listener;
            if (fc != null && l != null) {
                l.onNotify(fc);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int gattStatus) {
            FioTBluetoothCharacteristic fc = dead ? null : find(ch);
            FioTConnectManagerListener l = listener;
            if (fc != null && l != null) {
                CALLBACKS.execute(() -> l.onWriteDone(fc, gattStatus));
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int gattStatus) {
            FioTConnectManagerListener l = listener;
            if (!dead && l != null && gattStatus == BluetoothGatt.GATT_SUCCESS) {
                CALLBACKS.execute(() -> l.onReadRSSI(rssi));
            }
        }
    }
}
