/*
 * Pairs a new Bluetooth LE gadget, or forwards straight to ShowDeviceActivity when a device is
 * already stored and the screen was not opened by ShowDeviceActivity's request code. Once
 * Bluetooth setup calls completed(), a continuous scan claims the first connectable device not yet
 * in the database and fills in a suggested name. The scan callback and the sticky
 * BLEStateChangeEvent handler share three fields: mFoundMACAddr blocks further claims,
 * mConnectedMACAddr is what OK saves and what onPause releases, and mGadgetAdv seeds the saved
 * readings. The OK button stores the configuration, then either starts the foreground service and
 * opens ShowDeviceActivity or returns RESULT_OK to its caller.
 */
package com.gallelor.weather.app.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bluetooth.le.FioTScanManager;
import com.bluetooth.le.FiotBluetoothInit;
import com.bluetooth.le.exception.BluetoothOffException;
import com.bluetooth.le.exception.NotFromActivity;
import com.bluetooth.le.exception.NotSupportBleException;
import com.gallelor.weather.app.R;
import com.gallelor.weather.app.controller.ConnectGadgetManager;
import com.gallelor.weather.app.controller.MyGadgetManager;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.event.BLEStateChangeEvent;
import com.gallelor.weather.app.model.BLEGadget;
import com.gallelor.weather.app.model.GadgetAdv;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.model.MyGadget;
import com.gallelor.weather.app.service.ForegroundService;
import com.kyleduo.switchbutton.SwitchButton;

import es.dmoral.toasty.Toasty;

import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectDeviceActivity extends BaseActivity implements
        FiotBluetoothInit.FiotBluetoothInitListener {

    private static final String TAG = "ConnectDeviceActivity";
    @SuppressWarnings("WeakerAccess")
    private EventBus bus = EventBus.getDefault();

    public final static int REQUEST_CODE = 1003;

    SwitchButton swBTempUnit;
    EditText etDeviceName;
    Button btnOK;
    /**
     * Read from the "requestCode" extra and 0 when absent. Matching
     * ShowDeviceActivity.REQUEST_CODE means this screen returns a result instead of launching
     * ShowDeviceActivity itself.
     */
    int requestCode = 0;

    LinearLayout viewBeforeFind;
    LinearLayout viewAfterFind;

    /**
     * Stays null until completed() runs, so the null checks in onResume, onPause, onDestroy and
     * the event handler skip scanning work before Bluetooth setup finishes.
     */
    FioTScanManager scanManager;

    /**
     * The first connectable unsaved device since the last reset. While it is non-null the scan
     * callback ignores every other result.
     */
    private String mFoundMACAddr = null;
    /**
     * The address the OK button saves and onPause disconnects or drops from the found list.
     */
    private String mConnectedMACAddr = null;
    /**
     * The last parsed advertisement. OK copies its temperature and humidity into the saved
     * GadgetData.
     */
    private GadgetAdv mGadgetAdv = null;

    /**
     * One shared instance across all instances of this screen. onPause and the READ event move
     * devices between its found and connected lists.
     */
    public static ConnectGadgetManager connectGadgetManager = ConnectGadgetManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before addEvents attaches listeners. init runs between the two
        // and may already start ShowDeviceActivity and call finish().
        addControls();
        init();
        addEvents();
    }





    @Override
    protected void onResume() {
        super.onResume();
        // Both addresses reset on every resume. onPause has already released whatever
        // mConnectedMACAddr pointed to and stopped the scan, so the scan starts again (once a
        // scan manager exists) and its callback may claim a new device.
        mConnectedMACAddr = null;
        mFoundMACAddr = null;
        if (scanManager != null)
            startBLEScan();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscriber is sticky, so registering here also delivers the last BLEStateChangeEvent
        // posted before the screen started.
        bus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        bus.unregister(this);
    }

    @Override
    protected int getIncludeLayout() {
        return R.layout.activity_connect_product;
    }

    private void addControls() {
        swBTempUnit = (SwitchButton) findViewById(R.id.swBTempUnit);
        etDeviceName = (EditText) findViewById(R.id.etDeviceName);
        // The button and both panels are looked up under viewChildRoot, not the whole window.
        btnOK = (Button) viewChildRoot.findViewById(R.id.btnOK);

        viewBeforeFind = (LinearLayout) viewChildRoot.findViewById(R.id.viewBeforeFind);
        viewAfterFind = (LinearLayout) viewChildRoot.findViewById(R.id.viewAfterFind);
    }

    private void init() {
        requestCode = 0;

        Bundle b = getIntent().getExtras();
        if (b != null)
            requestCode = b.getInt("requestCode", 0);

        Log.d(TAG, "init: have Connected: " + RealmController.dbHasDevice());
        // Bluetooth is set up only when no device is stored yet or requestCode is 1004. Otherwise
        // the screen starts the service and forwards straight to ShowDeviceActivity. Setup
        // exceptions are only printed, so the screen then stays open without scanning.
        if (RealmController.dbHasDevice() == false || requestCode == ShowDeviceActivity.REQUEST_CODE) {
            try {
                FiotBluetoothInit.enable(this, this);
            } catch (NotSupportBleException e) {
                e.printStackTrace();
            } catch (NotFromActivity notFromActivity) {
                notFromActivity.printStackTrace();
            }
        } else {
            startForegroundService();
            stepToNextActivity();
        }
    }

    private void addEvents() {
        swBTempUnit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state is inverted before use: checked passes false, unchecked passes
                // true.
                boolean newValue = !isChecked;
                onTempUnitChange(newValue);
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes. With no claimed device, it leaves the screen when one is already
                // stored and warns otherwise. With an empty name, it warns. Otherwise it saves the
                // configuration.
                String deviceName = etDeviceName.getText().toString();

                Log.d(TAG, "OnNext: mConnectedMACAddr " + mConnectedMACAddr + ", deviceName " + deviceName);
                if (mConnectedMACAddr == null) {
                    if (RealmController.dbHasDevice()) {
                        if (requestCode != ShowDeviceActivity.REQUEST_CODE)
                            stepToNextActivity();
                        else
                            finish();
                    } else
                        Toasty.warning(ConnectDeviceActivity.this, "Not yet found any device", Toast.LENGTH_SHORT).show();
                } else if (deviceName.equals(""))
                    Toasty.warning(ConnectDeviceActivity.this, "You must input device name", Toast.LENGTH_SHORT).show();
                else {
                    // Readings are copied only when an advertisement was parsed. Otherwise the
                    // data holds just the address and the name.
                    GadgetData data = new GadgetData(mConnectedMACAddr, deviceName);
                    if (mGadgetAdv != null) {
                        data.setTemperature(mGadgetAdv.getTemperature());
                        data.setHumidity(mGadgetAdv.getHumidity());
                    }
                    (new RealmController()).saveConfiguration(data);
                    Log.d(TAG, "OnNext: requestCode " + requestCode);

                    // When opened by ShowDeviceActivity it reports RESULT_OK back. Otherwise it
                    // starts the service and opens ShowDeviceActivity fresh.
                    if (requestCode != ShowDeviceActivity.REQUEST_CODE) {
                        startForegroundService();
                        stepToNextActivity();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    private void finishToNextActivity() {
        Intent intent = new Intent(this, ShowDeviceActivity.class);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void stepToNextActivity() {
        Intent intent = new Intent(this, ShowDeviceActivity.class);
        // finish() removes this screen from the back stack, so Back does not return to pairing.
        startActivity(intent);
        finish();
    }

    private void startForegroundService() {
        Log.d(TAG, "startService: ");
        Intent serviceIntent = new Intent(this, ForegroundService.class);

        // From Android 8.0 (API 26) a service launched in the background must be started with
        // startForegroundService, and the service must then promote itself with startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else
            startService(serviceIntent);
    }

    private void startBLEScan() {
        Log.d(TAG, "startBLEScan: ");
        try {
            // Continuous scan filtered to a single service UUID. Each matching advertisement is
            // handed to onFoundDevice with its raw scan record.
            scanManager.start("", false, FioTScanManager.ScanMode.CONTINUOUS, new UUID[]{ParcelUuid.fromString("3e6adcf0-b36a-4d50-b4bd-819a1dab1068").getUuid()}, new FioTScanManager.ScanManagerListener() {
                @Override
                public void onFoundDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                    // Devices already stored are skipped, and only one device is claimed until
                    // mFoundMACAddr is reset.
                    if (RealmController.deviceIsExistingInDB(bluetoothDevice.getAddress()) == false) {
                        if (mFoundMACAddr == null) {
                            new BLEGadget(bluetoothDevice, ConnectDeviceActivity.this);
                            mGadgetAdv = new GadgetAdv(bluetoothDevice.getAddress());
                            mGadgetAdv.parseScanResult(scanRecord);

                            // A non-connectable advertisement leaves mFoundMACAddr null, so later
                            // results are still considered, though mGadgetAdv has already been
                            // overwritten.
                            if (mGadgetAdv.isConnectabled()) {
                                mFoundMACAddr = bluetoothDevice.getAddress();

                                Log.d(TAG, "onFoundDevice: gadgetAdv " + mGadgetAdv + ", mFoundMACAddr " + mFoundMACAddr);
                                viewBeforeFind.setVisibility(View.GONE);
                                viewAfterFind.setVisibility(View.VISIBLE);
                                // Set right away, so OK can save the device without waiting for a
                                // READ event.
                                mConnectedMACAddr = bluetoothDevice.getAddress();
                                // For example, "AA:BB:CC:DD:EE:FF" splits into six parts, and the
                                // last two give "Thermoblue-EEFF".
                                String[] macParts = mFoundMACAddr.split(":");
                                String name = String.format(Locale.US, "Thermoblue-%s%s", macParts[macParts.length - 2], macParts[macParts.length - 1]);
                                etDeviceName.setText(name);
                            }
                        }
                    }
                }
            });
        } catch (BluetoothOffException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBLEStateChangeEvent(BLEStateChangeEvent event) {
        BLEStateChangeEvent.STATUS status = event.getState();
        Log.d(TAG, "onBLEStateChangeEvent: status " + status);
        final MyGadget myGadget = event.getMyGadget();

        switch (status) {
            // A failed connection drops the device from the scan manager and clears the claim. The
            // scan is then restarted so another device can be claimed.
            case CONNECT_FAIL:
                if (scanManager != null)
                    scanManager.removeDevice(myGadget.getMACAddr());
                mFoundMACAddr = null;

                if (scanManager != null) {
                    // Stopping before starting again keeps a single scan running with the new
                    // listener.
                    scanManager.stop();
                    startBLEScan();
                }
                break;

            case READ:
                // READ events for any gadget other than the claimed one are ignored.
                if (mFoundMACAddr == null || !mFoundMACAddr.equals(myGadget.getMACAddr()))
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewBeforeFind.setVisibility(View.GONE);
                        viewAfterFind.setVisibility(View.VISIBLE);
                        // The gadget's system ID replaces the generated MAC-based name when it has
                        // one.
                        if (myGadget.getmSystemID() != null)
                            etDeviceName.setText(myGadget.getmSystemID());

                        mConnectedMACAddr = myGadget.getMACAddr();
                        // After this move, onPause finds the gadget in the connected list and ends
                        // its connection instead of dropping it from the found list.
                        connectGadgetManager.moveMyGadgetManagerFromFoundToConnectedList(myGadget.getMACAddr());
                    }
                });
                break;
        }
    }

    @Override
    public void completed() {
        Log.d(TAG, "completed: ");
        // Callback from FiotBluetoothInit.enable. The null check creates the scan manager and
        // starts a scan only on the first completion.
        if (scanManager == null) {
            scanManager = new FioTScanManager(this);
            startBLEScan();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: " + mConnectedMACAddr);
        super.onPause();

        // Scanning stops on every pause. onResume restarts it and resets both addresses.
        if (scanManager != null) {
            scanManager.stop();
        }

        // A claimed device is released here. If it reached the connected list it is removed and
        // disconnected; otherwise it is only removed from the found list.
        if (mConnectedMACAddr != null) {
            MyGadgetManager myGadgetManager = connectGadgetManager.getConnectedMyGadgetManagerByMacAddr(mConnectedMACAddr);
            if (myGadgetManager != null) {
                connectGadgetManager.subConnectedDevice(mConnectedMACAddr);
                myGadgetManager.endConnect();
            } else
                connectGadgetManager.subFoundDevice(mConnectedMACAddr);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the scan again in case the manager is still running when the screen is destroyed.
        if (scanManager != null) {
            scanManager.stop();
        }
    }
}
