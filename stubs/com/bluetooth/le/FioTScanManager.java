// Stand-in for the com.bluetooth.le BLE wrapper library (not served by any registry here):
// scans with Android's BluetoothLeScanner, filtered on service UUIDs (and a device name), and
// reports each advertisement on the main thread.
package com.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.bluetooth.le.exception.BluetoothOffException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FioTScanManager {

    private static final String TAG = "FioTScanManager";

    public enum ScanMode {
        CONTINUOUS
    }

    public interface ScanManagerListener {
        void onFoundDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> reported = Collections.synchronizedSet(new HashSet<String>());
    private BluetoothLeScanner scanner;
    private volatile ScanCallback scanCallback;
    private volatile ScanManagerListener listener;
    private volatile boolean once;

    public FioTScanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void start(String name, boolean once, ScanMode mode, UUID[] serviceUuids,
                                   ScanManagerListener listener) throws BluetoothOffException {
        BluetoothAdapter adapter = FiotBluetoothInit.adapter(context);
        BluetoothLeScanner leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (leScanner == null) {
            throw new BluetoothOffException("Bluetooth is off");
        }
        stop();
        // Each scan begins with nothing reported, so a scan started again reports the same device.
        reported.clear();
        this.once = once;
        this.listener = listener;

        List<ScanFilter> filters = new ArrayList<>();
        boolean byName = name != null && !name.isEmpty();
        if (serviceUuids != null) {
            for (UUID uuid : serviceUuids) {
                ScanFilter.Builder builder = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid));
                if (byName) {
                    builder.setDeviceName(name);
                }
                filters.add(builder.build());
            }
        }
        if (filters.isEmpty() && byName) {
            filters.add(new ScanFilter.Builder().setDeviceName(name).build());
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        scanner = leScanner;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (scanCallback == this) {
                    deliver(result);
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.w(TAG, "scan failed: " + errorCode);
            }
        };
        // No filter at all means "every advertisement" for the platform.
        leScanner.startScan(filters.isEmpty() ? null : filters, settings, scanCallback);
    }

    /** Lets this address be reported again by a scan started with once = true. */
    public void removeDevice(String mac) {
        reported.remove(mac);
    }

    public synchronized void stop() {
        if (scanner != null && scanCallback != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                // the adapter is already off, so is the scan
                Log.w(TAG, "stopScan: " + e.getMessage());
            }
        }
        scanCallback = null;
        scanner = null;
    }

    public synchronized void end() {
        stop();
        listener = null;
        reported.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void deliver(ScanResult result) {
        final BluetoothDevice device = result.getDevice();
        if (device == null || (once && !reported.add(device.getAddress()))) {
            return;
        }
        final int rssi = result.getRssi();
        ScanRecord record = result.getScanRecord();
        final byte[] bytes = record != null && record.getBytes() != null ? record.getBytes() : new byte[0];
        Runnable report = new Runnable() {
            @Override
            public void run() {
                ScanManagerListener l = listener;
                if (l != null) {
                    l.onFoundDevice(device, rssi, bytes);
                }
            }
        };
        // Already on the main thread: report at once; else hand it to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            mainHandler.post(report);
        }
    }
}
