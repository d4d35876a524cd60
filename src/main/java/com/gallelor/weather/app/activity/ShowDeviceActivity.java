/*
 * Shows the stored weather gadgets as a reorderable list and keeps their readings current from a
 * continuous Bluetooth LE scan. Scan results from gadgets already in the database get managers in
 * the shared ConnectGadgetManager, and each parsed advertisement writes temperature, humidity,
 * battery and a timestamp into that manager's MyGadget. A handler tick every 5 seconds drops a
 * gadget silent for over 30 seconds and saves its last reading. The static row list is loaded from
 * RealmController, overlaid with stored records and live readings in onResume, and written back in
 * onDestroy. Opening another screen stops the scanner, and onResume starts a new scan only when
 * scanManager is null.
 */
package com.gallelor.weather.app.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bluetooth.le.FioTScanManager;
import com.bluetooth.le.FiotBluetoothInit;
import com.bluetooth.le.exception.BluetoothOffException;
import com.bluetooth.le.exception.NotFromActivity;
import com.bluetooth.le.exception.NotSupportBleException;
import com.gallelor.weather.app.R;
import com.gallelor.weather.app.controller.ConfigUtils;
import com.gallelor.weather.app.controller.ConnectGadgetManager;
import com.gallelor.weather.app.controller.MyGadgetManager;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.controller.UnitManager;
import com.gallelor.weather.app.event.BLEStateChangeEvent;
import com.gallelor.weather.app.event.TempUnitChangeEvent;
import com.gallelor.weather.app.helper.ItemTouchHelperAdapter;
import com.gallelor.weather.app.helper.ItemTouchHelperViewHolder;
import com.gallelor.weather.app.helper.OnStartDragListener;
import com.gallelor.weather.app.helper.SimpleItemTouchHelperCallback;
import com.gallelor.weather.app.model.BLEGadget;
import com.gallelor.weather.app.model.GadgetAdv;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.model.MyGadget;
import com.gallelor.weather.app.service.ForegroundService;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both the Bluetooth init listener and the drag-start listener are this activity, so init passes
 * `this` to FiotBluetoothInit and to the adapter.
 */
public class ShowDeviceActivity extends BaseActivity implements FiotBluetoothInit.FiotBluetoothInitListener, OnStartDragListener {
    /**
     * Request code used when opening ConnectDeviceActivity; onActivityResult reloads rows only
     * when it matches and the result is RESULT_OK.
     */
    public static final int REQUEST_CODE = 1004;
    private static final String TAG = "ShowDeviceActivity";
    /**
     * Set by a row click just before StatisticsActivity starts, along with chosenMyGadgetManager
     * and chosenGadgetData; it holds the row's MAC address.
     */
    public static String chosenDevice;
    /**
     * Null when the clicked gadget was not on the advertising list at bind time.
     */
    public static MyGadgetManager chosenMyGadgetManager;
    public static GadgetData chosenGadgetData;
    /**
     * Shared singleton that holds the found, advertising and connected gadget lists; the scan
     * callback, the timeout tick, onBindViewHolder and the popup menu all read or change it.
     */
    public static ConnectGadgetManager connectGadgetManager = ConnectGadgetManager.getInstance();
    /**
     * Static row list and the adapter's only data source; the adapter ignores the list given to
     * its constructor and reads this field on every call, so reassigning it and calling
     * notifyDataSetChanged is enough to swap the data.
     */
    private static ArrayList<GadgetData> gadgetDataArrayList;
    RecyclerView recyclerView;
    DeviceInfoAdapter deviceInfoAdapter;
    ImageView ivAddProduct;
    FioTScanManager scanManager;
    /**
     * Default EventBus; registered in onResume, unregistered in onDestroy and when a row opens the
     * statistics screen.
     */
    private EventBus bus = EventBus.getDefault();
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set true when Back sends the task to the background and false again in onResume.
     */
    private boolean mIsBackground = false;
    // Advertising timer
    private boolean mTimerTrackingHandlerHasCallbacks = false;
    /**
     * Created in init with the no-argument Handler constructor, so it is bound to the main
     * thread's looper and the runnable runs there.
     */
    private Handler mTimerTrackingHandler;
    /**
     * One timeout check per run; startAdvertisingTimer schedules the first run 15 seconds out and
     * each run reposts itself.
     */
    private Runnable mAdvertisingRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs every 5 seconds
            mTimerTrackingHandler.postDelayed(this, 5000);
            // The repost comes first, so the check keeps repeating even if the loop below throws;
            // only stopAdvertisingTimer ends it.
            long currentTime = System.currentTimeMillis();
            for (MyGadgetManager mgm : connectGadgetManager.getAdvertisingMyGadgetManagerList()) {
                // A timestamp of 0 means no advertisement has been parsed for this gadget yet, so
                // it is never timed out here.
                if (mgm.getMyGadget().getTimestamp() != 0) {
                    // If not advertising over 30s, remove device from scanning list.
                    if (currentTime - mgm.getMyGadget().getTimestamp() > 30000) {
                        Log.i(TAG, "Advertising timeout: subAdvertisingDevice " + mgm);
                        // Removed from both lists, so the next scan sighting of this MAC creates a
                        // fresh MyGadgetManager in startBLEScan.
                        connectGadgetManager.subAdvertisingDevice(mgm);
                        connectGadgetManager.subFoundDevice(mgm);
                        // Keeps the last reading before the gadget leaves the advertising list;
                        // later binds then show the stored MyGadget, whose old timestamp selects
                        // the normal text colour.
                        saveGadgetData(mgm.getMyGadget());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceInfoAdapter.notifyDataSetChanged();
                            }
                        });
                        // At most one gadget is dropped per tick and the loop ends right after the
                        // list it iterates was changed. Example: two gadgets last heard at 100000
                        // and 100500 ms, tick at 131000 ms: the first is dropped now, the second
                        // on the next tick 5 seconds later.
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init needs the views found by addControls, and addEvents needs
        // ivAddProduct.
        addControls();
        init();
        addEvents();

        Log.d(TAG, "onCreate: connected size list = " + connectGadgetManager.getConnectedDeviceNumber());
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        // Cleared here whether the activity returns from Back or from another screen of this app.
        mIsBackground = false; // Back to front

        // Null only if init did not finish; onResume follows onCreate, so the adapter normally
        // exists.
        if (deviceInfoAdapter != null) {
            // The rows stay as the user left them (drag order, swiped rows); each takes its stored
            // record, which the settings screen may have changed, then the live reading of the
            // advertising gadgets.
            for (GadgetData stored : RealmController.getAllGadgetDataList())
                for (int i = 0; i < gadgetDataArrayList.size(); i++)
                    if (gadgetDataArrayList.get(i).getMacAddress().equals(stored.getMacAddress()))
                        gadgetDataArrayList.set(i, stored);
            // Stored records carry the MyGadget saved to the database; this replaces it with the
            // manager's live object for every gadget still advertising.
            for (MyGadgetManager mgm : connectGadgetManager.getAdvertisingMyGadgetManagerList())
                updateGadgetData(mgm.getMyGadget());
            deviceInfoAdapter.notifyDataSetChanged();
        }

        // Start tracking advertising devices
        startAdvertisingTimer();

        // Register event changing
        if (!bus.isRegistered(this)) {
            // The isRegistered check matters because a row click unregisters and Back does not, so
            // onResume can run with or without an existing registration. Both subscribers are
            // sticky, so the last posted event of each type is delivered again on registration.
            bus.register(this);
        }

        // Null on the first resume, after ivAddProduct or a row click stopped the scan, and after
        // a BluetoothOffException; in each case a new scanner and scan are created here.
        if (scanManager == null) {
            scanManager = new FioTScanManager(this);
            // Startup scanning
            startBLEScan();
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the timer so no tick runs against a finished activity, save rows
        // while the advertising list still holds live timestamps, then stop scanning.
        super.onDestroy();
        // Stop tracking advertising device
        stopAdvertisingTimer();

        // Save all history to database
        saveAllGadgetData();

        // Stop scanning
        if (scanManager != null) {
            scanManager.stop();
            scanManager.end();
            scanManager = null;
        }

        // Unregister bus
        bus.unregister(this);

        // Managers whose connection failed are cleared from the shared manager, which outlives
        // this activity.
        connectGadgetManager.removeMyGadgetManagerConnectFail();

        Log.i(TAG, "onDestroy");
        // Stops the foreground service only when this activity is destroyed; Back merely moves the
        // task to the background.
        stopService(new Intent(getApplicationContext(), ForegroundService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The activity is kept alive in the background instead of finishing, so scanning and
            // the timeout timer keep running.
            moveTaskToBack(true);
            mIsBackground = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getIncludeLayout() {
        return R.layout.activity_show_device;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // Called by a row that starts a drag; ItemTouchHelper then reports moves through
        // onItemMove.
        mItemTouchHelper.startDrag(holder);
    }

    private void addControls() {
        recyclerView = (RecyclerView) viewChildRoot.findViewById(R.id.recyclerView);
        ivAddProduct = (ImageView) viewChildRoot.findViewById(R.id.ivAddProduct);
    }

    private void init() {
        try {
            // A NotSupportBleException or NotFromActivity is only printed; the list is still
            // loaded and shown, and completed() is the listener callback this class implements.
            FiotBluetoothInit.enable(this, this);
        } catch (NotSupportBleException e) {
            e.printStackTrace();
        } catch (NotFromActivity notFromActivity) {
            notFromActivity.printStackTrace();
        }

        // Rows come straight from the database in its order; drag and swipe only reorder or shrink
        // this in-memory copy.
        gadgetDataArrayList = RealmController.getAllGadgetDataList();

        // The list argument is not kept by the adapter; it reads the static field instead.
        deviceInfoAdapter = new DeviceInfoAdapter(gadgetDataArrayList, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(deviceInfoAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        mItemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(deviceInfoAdapter));
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Created last, but before onResume calls startAdvertisingTimer, which posts to it.
        mTimerTrackingHandler = new Handler();
    }

    private void addEvents() {
        ivAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan is ended before the add screen opens; with scanManager null, onResume
                // starts a new one on return.
                if (scanManager != null) {
                    scanManager.stop();
                    scanManager.end();
                    scanManager = null;
                }
                Intent intent = new Intent(ShowDeviceActivity.this, ConnectDeviceActivity.class);
                intent.putExtra("requestCode", REQUEST_CODE);
                // The same code is passed as an extra so ConnectDeviceActivity can see how it was
                // started.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode " + requestCode + ", resultCode " + resultCode);
        // Any other result leaves the list untouched; onResume then overlays stored records and
        // live readings either way.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult: Right request and result code");
            try {
                FiotBluetoothInit.enable(this, this);
            } catch (NotSupportBleException e) {
                e.printStackTrace();
            } catch (NotFromActivity notFromActivity) {
                notFromActivity.printStackTrace();
            }

            // Reloading reflects gadgets added on the connect screen, and also discards drag order
            // and swiped-away rows.
            gadgetDataArrayList = RealmController.getAllGadgetDataList();
            deviceInfoAdapter.notifyDataSetChanged();
        }
    }

    private void startAdvertisingTimer() {
        Log.i(TAG, "Start Advertising timer");

        if (!mTimerTrackingHandlerHasCallbacks) {
            // If handler hasn't already started, start it.
            mTimerTrackingHandler.postDelayed(mAdvertisingRunnable, 15000);
            mTimerTrackingHandlerHasCallbacks = true;
        }
    }

    private void stopAdvertisingTimer() {
        Log.i(TAG, "Stop Advertising timer");
        // Removes the pending run and clears the flag so the next onResume schedules a fresh
        // chain.
        mTimerTrackingHandler.removeCallbacks(mAdvertisingRunnable);
        mTimerTrackingHandlerHasCallbacks = false;
    }

    private void saveAllGadgetData() {
        Log.i(TAG, "Save All GadgetData to DB.");

        // Swiped-away rows are no longer in this list, so their readings are not written here.
        for (GadgetData gData : gadgetDataArrayList) {
            // The stored record is copied, so only the reading and its time change and the
            // settings stored since the list was loaded stay.
            GadgetData gadgetData = new GadgetData(RealmController.getGadgetDataByAddress(gData.getMacAddress()));

            // Store device history
            gadgetData.setTemperature(gData.getMyGadget().getTemperature());
            gadgetData.setHumidity(gData.getMyGadget().getHumidity());

            // If device is on advertising list, get timestamp
            MyGadgetManager mgm = connectGadgetManager.getAdvertisingDeviceByMacAdder(gData.getMacAddress());
            // Only gadgets still on the advertising list get a fresh timestamp. The others keep
            // the stored one.
            if (mgm != null) {
                gadgetData.setTimestamp(mgm.getMyGadget().getTimestamp());
            }

            // Save gadgetData
            RealmController realmController = new RealmController();
            // Synchronous save, so the writes finish before onDestroy goes on to stop the scanner.
            realmController.saveConfigurationSync(gadgetData);
        }
    }

    private void saveGadgetData(MyGadget myGadget) {
        // Only the first row with this MAC is saved; a gadget with no row, for example one swiped
        // away, is not saved.
        for (GadgetData gData : gadgetDataArrayList) {
            if (gData.getMacAddress().equals(myGadget.getMACAddr())) {
                // Starts from the stored record so calibration and identifier are kept and only
                // the reading, its gadget and its time change.
                GadgetData gadgetData = new GadgetData(RealmController.getGadgetDataByAddress(gData.getMacAddress()));
                // Store device history
                gadgetData.setTemperature(myGadget.getTemperature());
                gadgetData.setHumidity(myGadget.getHumidity());
                gadgetData.setMyGadget(myGadget);
                // The timestamp is the gadget's last parsed advertisement, so a reload sees a
                // reading over 30 seconds old and shows it in the normal colour.
                gadgetData.setTimestamp(myGadget.getTimestamp());

                // Save gadgetData
                RealmController realmController = new RealmController();
                // Non-synchronous save, unlike saveAllGadgetData; it runs from the timer tick,
                // which is on the main thread.
                realmController.saveConfiguration(gadgetData);
                break;
            }
        }
    }

    private void updateGadgetData(MyGadget myGadget) {
        // Only the first matching row takes the live MyGadget; a MAC with no row changes nothing.
        for (GadgetData gData : gadgetDataArrayList) {
            if (gData.getMacAddress().equals(myGadget.getMACAddr())) {
                gData.setMyGadget(myGadget);
                break;
            }
        }
    }

    private void onAdvertisingEvent(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // Only gadgets on the advertising list are updated; one just dropped by the timer is
        // ignored until the scan callback adds it again.
        MyGadgetManager mgm = connectGadgetManager.getAdvertisingDeviceByMacAdder(device.getAddress());
        if (mgm != null) {
            MyGadget myGadget = mgm.getMyGadget();

            GadgetAdv gadgetAdvRound = new GadgetAdv(mgm.getMyGadget().getMACAddr());
            // When parsing fails nothing changes, including the timestamp, so a gadget whose
            // advertisements never parse times out after 30 seconds.
            if (gadgetAdvRound.parseScanResult(scanRecord)) {
                Log.d(TAG, "onAdvertisingEvent: " + gadgetAdvRound);
                // Update new value
                myGadget.setTemperature(gadgetAdvRound.getTemperature());
                myGadget.setHumidity(gadgetAdvRound.getHumidity());
                myGadget.setBattery(gadgetAdvRound.getBattery());
                // This wall-clock time is what the timeout tick and the stale colour check compare
                // against.
                myGadget.setTimestamp(System.currentTimeMillis());
                // Update gadgetDataArray
                updateGadgetData(myGadget);

                // Posted to the UI thread whichever thread the scan callback runs on, since
                // adapter notifications must come from the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update UI
                        deviceInfoAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private void startBLEScan() {
        Log.d(TAG, "startBLEScan: ");
        try {
            // Continuous scan with one UUID filter; the other arguments are passed as shown.
            scanManager.start("", false, FioTScanManager.ScanMode.CONTINUOUS,
                                new UUID[]{ParcelUuid.fromString("3e6adcf0-b36a-4d50-b4bd-819a1dab1068").getUuid()}, new FioTScanManager.ScanManagerListener() {
                        @Override
                        public void onFoundDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
                            // Devices not already stored in the database are ignored, so new
                            // gadgets enter only through the connect screen.
                            if (RealmController.deviceIsExistingInDB(device.getAddress())) {
                                // Check: Match connected device with database
                                if (!ConnectGadgetManager.isDeviceInFoundList(device.getAddress())) {
                                    // Add devices into lists
                                    Log.d(TAG, "onFoundDevice: Match connected device");
                                    // First sighting: builds BLEGadget, MyGadget and
                                    // MyGadgetManager, registers the manager's listener, then adds
                                    // it to the found and advertising lists.
                                    BLEGadget bleGadget = new BLEGadget(device, ShowDeviceActivity.this);
                                    MyGadget myGadget = new MyGadget(bleGadget);
                                    MyGadgetManager mgm = new MyGadgetManager(myGadget);
                                    mgm.registerListener();
                                    connectGadgetManager.addFoundDevice(mgm);
                                    // Start advertising
                                    connectGadgetManager.addAdvertisingDevice(mgm);
                                }
                                // Runs for every sighting, including the first, so a new manager
                                // gets its first reading and timestamp at once.
                                onAdvertisingEvent(device, rssi, scanRecord);
                            }
                        }
                    }
            );
        } catch (BluetoothOffException e) {
            e.printStackTrace();
            // Nothing scans, so the next onResume (Bluetooth turned on) starts a scan again.
            scanManager = null;
        }
    }


    @Override
    public void completed() {
        Log.d(TAG, "completed: ");
    }

    // ======FioT Event=======
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBLEStateChangeEvent(BLEStateChangeEvent event) {
        // Sticky and delivered on the main thread, so the adapter can be notified here without
        // posting.
        MyGadget myGadget = event.getMyGadget();
        BLEStateChangeEvent.STATUS status = event.getState();
        // Statuses without a case here are ignored.
        switch (status) {
            case CONNECT_FAIL:
                // Remove failed connect devices
                if (scanManager != null)
                    scanManager.removeDevice(myGadget.getMACAddr());
                break;
            case CONNECTED:
                Log.d(TAG, "onFeaturesChangeEvent: Connect");
                MyGadgetManager mgm = connectGadgetManager.getConnectedMyGadgetManagerByMacAddr(myGadget.getMACAddr());
                if (mgm != null)
                    mgm.endConnect();
                break;
            case DISCONNECTED:
                Log.d(TAG, "onFeaturesChangeEvent: Disconnect");
                // Remove disconnected devices
                if (scanManager != null)
                    scanManager.removeDevice(myGadget.getMACAddr());
                break;
            case NOTIFY:
                Log.d(TAG, "onFeaturesChangeEvent: NOTIFY");
                break;

            // ==Bluetooth Status Prefix==
            case BLE_OFF:
                // All managers leave the advertising list, so every row falls back to its stored
                // reading, which is drawn in the normal colour once it is more than 30 seconds
                // old.
                connectGadgetManager.clearAdvertisingDevice();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.warning(ShowDeviceActivity.this, "Bluetooth was off!").show();
                        deviceInfoAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }
    // ========EventBus========
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTempUnitChangeEvent(TempUnitChangeEvent event) {
        Log.d(TAG, "onTempUnitChangeEvent: ");
        // Rebinding every row makes onBindViewHolder read the temperature unit again for values,
        // heat index and dew point.
        deviceInfoAdapter.notifyDataSetChanged();
    }

    public void renameDeviceItem(int position) {
        // The position comes from the row's current adapter position at long-click time.
        final GadgetData gData = gadgetDataArrayList.get(position);

        // The input field is prefilled with the current identifier; the input callback does
        // nothing and the text is read in the positive-button handler.
        new MaterialDialog.Builder(this)
                .title("Rename")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText("Submit")
                .negativeText("Cancel")
                .input("", gData.getIdentifier(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only Submit saves; Cancel closes without changes.
                        Log.i(TAG, "MaterialDialog: onPositive " + dialog.getInputEditText().getText());

                        // A copy of the row's record with only the identifier changed is saved
                        // synchronously, so the reload below already sees the new name.
                        GadgetData newGadgetData = new GadgetData(gData);
                        newGadgetData.setIdentifier(dialog.getInputEditText().getText().toString());

                        RealmController realmController = new RealmController();
                        realmController.saveConfigurationSync(newGadgetData);
                        // Update gadgetDataArrayList
                        gadgetDataArrayList = RealmController.getAllGadgetDataList();

                        // Update UI
                        deviceInfoAdapter.notifyDataSetChanged();

                        dialog.getInputEditText().clearFocus();
                    }
                })
                .show();
    }

    public void showPopMenu(View view, final int position) {
        PopupMenu popup = new PopupMenu(this, view, Gravity.RIGHT);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.menu_device_item, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.removeItem:
                        // The position was captured when the menu was shown; nothing else changes
                        // the list while the menu is open.
                        GadgetData gData = gadgetDataArrayList.get(position);
                        // Stop tracking it, so no later check looks up the deleted record
                        connectGadgetManager.subAdvertisingDevice(gData.getMacAddress());
                        connectGadgetManager.subFoundDevice(gData.getMacAddress());
                        // Delete saved data
                        new RealmController().deleteSavedDataOPoint(gData.getMacAddress());
                        // Delete gadget
                        new RealmController().deleteConfigurationSync(gData);

                        // Update gadgetDataArrayList
                        gadgetDataArrayList = RealmController.getAllGadgetDataList();

                        // Update UI
                        deviceInfoAdapter.notifyDataSetChanged();
                        break;
                    case R.id.renameItem:
                        renameDeviceItem(position);
                        break;
                }
                // Returns false whichever item was chosen.
                return false;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        popup.show();
    }

    /**
     * Each call reads the static gadgetDataArrayList, so getItemCount, binding and drag or swipe
     * all work on whatever list the activity holds at that moment.
     */
    public class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.MyViewHolder>
            implements ItemTouchHelperAdapter {

        private final OnStartDragListener mDragStartListener;

        /**
         * Keeps only the drag listener; the list argument is not stored.
         */
        public DeviceInfoAdapter(ArrayList<GadgetData> gadgetDataList, OnStartDragListener dragListener) {
            mDragStartListener = dragListener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's own root layout parameters are not applied
            // against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_info_list_row, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final GadgetData gadgetData = gadgetDataArrayList.get(position);
            // A gadget on the advertising list supplies the live MyGadget; otherwise the row's own
            // record is used.
            final MyGadgetManager mgm = connectGadgetManager.getAdvertisingDeviceByMacAdder(gadgetData.getMacAddress());
            // Take device from recently gadgetDataArrayList or saved database.
            MyGadget myGadget = gadgetData.getMyGadget();
            if (mgm != null) {
                myGadget = mgm.getMyGadget();
            }

            // The first row has no divider above it.
            if (position == 0) {
                holder.breakLine.setVisibility(View.GONE);
            } else {
                holder.breakLine.setVisibility(View.VISIBLE);
            }

            holder.breakLine.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                                                                         R.color.colorBlue,
                                                                         null));

            final UnitManager unitManager = new UnitManager(myGadget);

            final String MACAddr = myGadget.getMACAddr();
            holder.txtDeviceName.setText(RealmController.getDeviceIdentifierInDB(MACAddr));

            // A row counts as calibrated when either its humidity or its temperature calibration
            // value is non-zero, and that flag selects calibrated values from UnitManager.
            boolean calibrated = gadgetData.getHumidityCalibrated() != 0 || gadgetData.getTemperatureCalibrated() != 0;
            if (calibrated) {
                holder.tvIsCalibrated.setVisibility(View.VISIBLE);
            } else {
                holder.tvIsCalibrated.setVisibility(View.GONE);
            }

            float temperature = unitManager.getTemperature(calibrated);
            // Java integer division and remainder truncate toward zero: -34 tenths give -3 and -4,
            // so the fraction needs its absolute value.
            int tenths = Math.round(10f * temperature);
            int tempIntegral = tenths / 10;
            // Rounded to tenths first, so 33.98 gives "34" and "0"; the fraction uses its absolute
            // value. For -3.46 this gives "-3" and "5", and -0.5 keeps its sign as "-0" and "5".
            int tempFractional = Math.abs(tenths % 10);

            float humidity = unitManager.getHumidity(calibrated);
            int humiTenths = Math.round(10f * humidity);
            int humiIntegral = humiTenths / 10;
            // Rounded to tenths first as well; humidity is taken as non-negative, so no absolute
            // value is applied. 45.72 gives "45" and "7", 31.99 gives "32" and "0".
            int humiFractional = humiTenths % 10;

            // The minus is added only when rounding leaves a negative value whose integral part is
            // 0, which integer division alone drops; for -5 tenths this shows "-0".
            holder.txtTempeIntegral.setText((tenths < 0 && tempIntegral == 0 ? "-" : "") + tempIntegral);
            holder.txtTempeFractional.setText(tempFractional + "");
            holder.txtHumiIntegral.setText(humiIntegral + "");
            holder.txtHumiFractional.setText(humiFractional + "");

            if (ConfigUtils.getTempUnit() == ConfigUtils.TEMP_UNIT.CELSIUS) {
                // Heat index and dew point use the unrounded values, formatted with Locale.US so
                // the decimal separator is always a dot.
                holder.tvHeatIndex.setText(String.format(Locale.US,
                                                         "%.1f",
                                                         unitManager.getHeatIndexCelsius(humidity, temperature)));
                holder.tvDewPoint.setText(String.format(Locale.US,
                                                        "%.1f",
                                                        unitManager.getDewPointCelsius(humidity, temperature)));
            } else {
                holder.tvHeatIndex.setText(String.format(Locale.US,
                                                         "%.1f",
                                                         unitManager.getHeatIndexFahrenheit(humidity, temperature)));
                holder.tvDewPoint.setText(String.format(Locale.US,
                                                        "%.1f",
                                                        unitManager.getDewPointFahrenheit(humidity, temperature)));
            }

            // Stale readings (not advertising for over 30s) use the normal colour
            if (mgm == null && (System.currentTimeMillis() - myGadget.getTimestamp() > 30000)) {
                // Normal colour only when the gadget is not advertising and its reading is over 30
                // seconds old; a timestamp of 0 always counts as old. Example: last reading at
                // 100000 ms, bound at 131000 ms with no manager gives a difference of 31000, so
                // the normal colour is used.
                holder.txtTempeIntegral.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                              R.color.colorTextViewNormal,
                                                                              null));
                holder.txtTempeFractional.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                                R.color.colorTextViewNormal,
                                                                                null));
                holder.txtHumiIntegral.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                             R.color.colorTextViewNormal,
                                                                             null));
                holder.txtHumiFractional.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                               R.color.colorTextViewNormal,
                                                                               null));
                holder.txtTempeDot.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                         R.color.colorTextViewNormal,
                                                                         null));
                holder.txtHumiDot.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                        R.color.colorTextViewNormal,
                                                                        null));

                holder.txtDeviceName.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                        R.color.colorTextViewNormal,
                                                                        null));
            } else {
                holder.txtTempeIntegral.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                              R.color.colorTextViewHighlight,
                                                                              null));
                holder.txtTempeFractional.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                                R.color.colorTextViewHighlight,
                                                                                null));
                holder.txtHumiIntegral.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                             R.color.colorTextViewHighlight,
                                                                             null));
                holder.txtHumiFractional.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                               R.color.colorTextViewHighlight,
                                                                               null));
                holder.txtTempeDot.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                         R.color.colorTextViewHighlight,
                                                                         null));
                holder.txtHumiDot.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                        R.color.colorTextViewHighlight,
                                                                        null));

                holder.txtDeviceName.setTextColor(ResourcesCompat.getColor(getResources(),
                                                                           R.color.colorBlue,
                                                                           null));
            }

            holder.viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the scan, event subscription and timeout timer before leaving;
                    // onResume restarts all three on return.
                    if (scanManager != null) {
                        scanManager.stop();
                        scanManager.end();
                        scanManager = null;
                    }
                    // After this, events posted while the statistics screen is open reach this
                    // activity only as sticky events on the next registration.
                    bus.unregister(ShowDeviceActivity.this);
                    stopAdvertisingTimer(); // Stop tracking advertising device
                    // The three statics are read by the statistics screen; mgm can be null for a
                    // gadget that is not advertising.
                    chosenDevice = MACAddr;
                    chosenMyGadgetManager = mgm;
                    chosenGadgetData = gadgetData;
                    Intent intent = new Intent(ShowDeviceActivity.this, StatisticsActivity.class);
                    startActivity(intent);
                }
            });

            holder.viewItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The holder's current position: a drag or swipe moves rows without rebinding.
                    showPopMenu(view, holder.getAdapterPosition());
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Uses the static list, so it matches whatever list notifyDataSetChanged was called
            // for.
            return gadgetDataArrayList.size();
        }

        public void removeItem(int position) {
            // Changes only the in-memory list; the database still holds the gadget, so a reload
            // brings it back.
            gadgetDataArrayList.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public void onItemDismiss(int position) {
            // Called after a swipe: the row leaves only the in-memory list, the database keeps it,
            // and saveAllGadgetData no longer writes it.
            gadgetDataArrayList.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // ItemTouchHelper reports each step of a drag, so swapping neighbours step by step
            // moves the row to its final place; returning true accepts every move.
            Collections.swap(gadgetDataArrayList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }


        /**
         * Holds the row's views, found once per view, and gives drag or swipe feedback through its
         * background colour.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

            LinearLayout viewItem;
            View breakLine;
            TextView txtDeviceName, txtHumiDot, txtTempeDot;
            TextView txtTempeIntegral, txtTempeFractional, txtHumiIntegral, txtHumiFractional;
            TextView tvIsCalibrated;
            TextView tvHeatIndex, tvDewPoint;

            public MyViewHolder(View itemView) {
                super(itemView);

                txtDeviceName = (TextView) itemView.findViewById(R.id.txtDeviceName);
                tvIsCalibrated = (TextView) itemView.findViewById(R.id.tvIsCalibrated);
                txtTempeIntegral = (TextView) itemView.findViewById(R.id.txtTempeIntegral);
                txtTempeFractional = (TextView) itemView.findViewById(R.id.txtTempeFractional);
                txtHumiIntegral = (TextView) itemView.findViewById(R.id.txtHumiIntegral);
                txtHumiFractional = (TextView) itemView.findViewById(R.id.txtHumiFractional);
                txtTempeDot = (TextView) itemView.findViewById(R.id.txtTempDot);
                txtHumiDot = (TextView) itemView.findViewById(R.id.txtHumiDot);
                breakLine = itemView.findViewById(R.id.breakLine);
                viewItem = (LinearLayout) itemView.findViewById(R.id.viewItem);
                tvDewPoint = (TextView) itemView.findViewById(R.id.txtDewPoint);
                tvHeatIndex = (TextView) itemView.findViewById(R.id.txtHeatIndex);
            }

            @Override
            public void onItemSelected() {
                // Light grey while the row is being dragged or swiped; onItemClear makes it
                // transparent again.
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            @Override
            public void onItemClear() {
                // Clears the drag highlight.
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
