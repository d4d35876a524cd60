// Stand-in for the com.bluetooth.le BLE wrapper library (not served by any registry here):
// makes sure Bluetooth is on and the scan/connect permissions are held, asking the user through
// the platform when not, then calls completed().
package com.bluetooth.le;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bluetooth.le.exception.NotFromActivity;
import com.bluetooth.le.exception.NotSupportBleException;

import java.util.ArrayList;
import java.util.List;

public class FiotBluetoothInit {

    private static final String TAG = "FiotBluetoothInit";
    private static final int REQUEST_PERMISSIONS = 0xB1E;

    public interface FiotBluetoothInitListener {
        void completed();
    }

    public static void enable(Context context, final FiotBluetoothInitListener listener)
            throws NotSupportBleException, NotFromActivity {
        if (!(context instanceof Activity)) {
            throw new NotFromActivity("FiotBluetoothInit.enable needs an Activity");
        }
        final Activity activity = (Activity) context;
        final BluetoothAdapter adapter = adapter(activity);
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || adapter == null) {
            throw new NotSupportBleException("Bluetooth LE is not supported on this device");
        }
        if (adapter.isEnabled() && missingPermissions(activity).isEmpty()) {
            listener.completed();
            return;
        }

        // Wait for the adapter to turn on (broadcast) or for the activity to come back from the
        // permission dialog (resume), then complete once.
        final Application app = activity.getApplication();
        final Object[] hooks = new Object[2];
        final Runnable tryComplete = new Runnable() {
            @Override
            public void run() {
                synchronized (hooks) {
                    if (hooks[0] == null || !adapter.isEnabled() || !missingPermissions(activity).isEmpty()) {
                        return;
                    }
                    release(app, hooks);
                }
                listener.completed();
            }
        };
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    tryComplete.run();
                }
            }
        };
        Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity a) { if (a == activity) tryComplete.run(); }
            @Override public void onActivityDestroyed(Activity a) { if (a == activity) synchronized (hooks) { release(app, hooks); } }
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        };
        synchronized (hooks) {
            hooks[0] = receiver;
            hooks[1] = lifecycle;
            app.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            app.registerActivityLifecycleCallbacks(lifecycle);
        }

        List<String> missing = missingPermissions(activity);
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
        if (!adapter.isEnabled()) {
            try {
                activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            } catch (ActivityNotFoundException | SecurityException e) {
                Log.w(TAG, "cannot ask to enable Bluetooth", e);
            }
        }
    }

    static BluetoothAdapter adapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    private static List<String> missingPermissions(Context context) {
        String[] needed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private static void release(Application app, Object[] hooks) {
        if (hooks[0] != null) {
            app.unregisterReceiver((BroadcastReceiver) hooks[0]);
            app.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) hooks[1]);
            hooks[0] = null;
            hooks[1] = null;
        }
    }
}
