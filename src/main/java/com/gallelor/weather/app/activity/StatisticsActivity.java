/*
 * Shows live readings and temperature and humidity history charts for the one device whose address
 * sits in the static ShowDeviceActivity.chosenDevice. On creation the screen binds its views and
 * registers on the event bus. It connects to the chosen device, or schedules a rescan for it, and
 * on a timer thread parses the points stored in Realm before posting a chart redraw to the UI
 * thread. BLE state events then drive reconnecting and a single download. DownloadManager
 * callbacks report progress and hand over fresh points, which replace mParseGadgetData and redraw
 * both charts. The scanner field is shared between timer threads and onDestroy under a lock on the
 * activity.
 */
package com.gallelor.weather.app.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluetooth.le.FioTScanManager;
import com.bluetooth.le.exception.BluetoothOffException;
import com.gallelor.weather.app.R;
import com.gallelor.weather.app.controller.ConfigUtils;
import com.gallelor.weather.app.controller.ConnectGadgetManager;
import com.gallelor.weather.app.controller.ConvertUtils;
import com.gallelor.weather.app.controller.DownloadManager;
import com.gallelor.weather.app.controller.MyGadgetManager;
import com.gallelor.weather.app.controller.ParseGadgetDataManager;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.controller.UnitManager;
import com.gallelor.weather.app.event.BLEStateChangeEvent;
import com.gallelor.weather.app.event.SettingChangeEvent;
import com.gallelor.weather.app.event.TempUnitChangeEvent;
import com.gallelor.weather.app.model.BLEGadget;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.model.MeasurementDataPoint;
import com.gallelor.weather.app.model.MinMaxTempValue;
import com.gallelor.weather.app.model.MyGadget;
import com.gallelor.weather.app.utils.DayAxisValueFormatter;
import com.gallelor.weather.app.utils.NormalAxisValueFormatter;
import com.gallelor.weather.app.utils.TimeAxisValueFormatter;
import com.gallelor.weather.app.utils.WeekAxisValueFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to DownloadManager, so progress, completion and no-data callbacks land here and may
 * arrive off the UI thread; each one that touches views posts to the UI thread.
 */
public class StatisticsActivity extends BaseActivity implements DownloadManager.OnDownloadListener {
    private static final String TAG = "StatisticsActivity";
    /**
     * Milliseconds. The CONNECTED handler starts a download only if the last reading is older than
     * this or the gadget's download state is IDLE; a reading 1500 ms old passes, one 400 ms old
     * does not unless the state is IDLE.
     */
    private static int WAITING_TIME_TO_NEXT_TIME_RECEIVE = 1000;
    /**
     * Static, so one dialog slot is shared across instances; it is filled by the 100 ms timer in
     * init or by the first progress callback, and emptied in onDestroy.
     */
    private static LoadingDialog mLoadingDialog;
    /**
     * Set in init and cleared when the first download is started, so later CONNECTED events on
     * this screen start no second download and no longer switch the dialog to the syncing text.
     */
    private boolean initDownload;
    /**
     * Stays true unless the chosen device is not in the found list and its cached reading is 30 s
     * old or more; the delayed dialog in init is shown only while it is true.
     */
    private boolean showDialog;
    public static ConnectGadgetManager connectGadgetManager = ConnectGadgetManager.getInstance();
    LineChart mTempChart;
    LineChart mHumiChart;
    FioTScanManager scanManager;
    LinearLayout viewBack;
    LinearLayout viewDownloadProgress;
    TextView tvDeviceName;
    TextView tvTemp;
    TextView tvHumi;
    TextView tvDewPoint;
    TextView tvHeatIndex;
    TextView tvTempUnit;
    TextView tvTempTimeElapse;
    TextView tvHumiTimeElapse;
    TextView tvTempMinValue;
    TextView tvTempMaxValue;
    ImageView ivBtnSetting;
    TextView tvDownloadProgress;
    /**
     * Five tabs per chart, one for each history range; in sectionChange, section 0 is labelled in
     * minutes, 1 in hours, 2 in six-hour steps, and 3 and 4 by date.
     */
    TextView tvTempSection0, tvTempSection1, tvTempSection2, tvTempSection3, tvTempSection4;
    TextView tvHumiSection0, tvHumiSection1, tvHumiSection2, tvHumiSection3, tvHumiSection4;
    /**
     * Null until the first loadDataToChart publishes a parse, and sectionChange draws nothing
     * while it is null; it is written from timer and download threads and read on the UI thread.
     */
    ParseGadgetDataManager mParseGadgetData;
    /**
     * Filled in tab order by addControls, so a tab's position in its list is the section number
     * that sectionChange switches on.
     */
    ArrayList<TextView> tvTempSectionList = new ArrayList<>();
    ArrayList<TextView> tvHumiSectionList = new ArrayList<>();

    /**
     * Tells sectionChange which of the two charts, and which selected section, to redraw.
     */
    public enum FEATURE_TYPE {
        TEMP,
        HUMI
    }

    private DownloadManager mDownloadManager;
    private EventBus bus = EventBus.getDefault();
    /**
     * Temperature range shown under the chart; sectionChange replaces it from the selected section
     * and treats a null value as 0°.
     */
    private MinMaxTempValue minMaxTempValue = new MinMaxTempValue(0, 0);
    RealmController mRealmController = new RealmController();
    /**
     * Index 0 to 4 into tvTempSectionList; set by the tab listener and reset to 0 in init.
     */
    int selectedTempSection;
    int selectedHumiSection;
    /**
     * The unit last applied to the readings and chart. It starts at Celsius, so a sticky
     * Fahrenheit event delivered on registration triggers exactly one redraw.
     */
    ConfigUtils.TEMP_UNIT mOldUnit = ConfigUtils.TEMP_UNIT.CELSIUS;

    @Override
    protected int getIncludeLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init reads views and section tabs bound by addControls, and addEvents
        // walks the lists that addControls fills.
        super.onCreate(savedInstanceState);
        addControls();
        init();
        addEvents();
        Log.d(TAG, "onCreate: ");
    }

    /**
     * A click on the tab already selected does nothing. Any other click clears every tab, selects
     * the clicked one, recovers its index by scanning the list and redraws the temperature chart;
     * clicking tvTempSection2 sets selectedTempSection to 2.
     */
    private View.OnClickListener changeTempSectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!v.isSelected()) {
                for (int i = 0; i < tvTempSectionList.size(); i++) {
                    tvTempSectionList.get(i).setSelected(false);
                }
                v.setSelected(true);
                // After the clearing loop only the clicked tab is selected, so this scan finds
                // exactly one index.
                for (int i = 0; i < tvTempSectionList.size(); i++) {

                    if (tvTempSectionList.get(i).isSelected()) {
                        selectedTempSection = i;
                    }
                }
                sectionChange(FEATURE_TYPE.TEMP);
            }
        }
    };

    /**
     * Same steps as the temperature listener, applied to the humidity tabs and
     * selectedHumiSection.
     */
    private View.OnClickListener changeHumiSectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected()) {
                for (int i = 0; i < tvHumiSectionList.size(); i++) {
                    tvHumiSectionList.get(i).setSelected(false);
                }
                v.setSelected(true);
                for (int i = 0; i < tvHumiSectionList.size(); i++) {
                    if (tvHumiSectionList.get(i).isSelected()) {
                        selectedHumiSection = i;
                    }
                }
                sectionChange(FEATURE_TYPE.HUMI);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Unregistering first stops sticky and later events from reaching views of a screen that
        // is going away.
        bus.unregister(this);
        if (mLoadingDialog != null) {
            mLoadingDialog.close();
            mLoadingDialog = null;
        }
        // DownloadManager is a shared instance, so the listener is detached to end progress and
        // completion calls into this activity.
        mDownloadManager.setDownloadListener(null);
        // The same lock is taken by every rescan timer task. A task that runs after this point
        // sees the activity destroyed and returns, and a scanner built before it is stopped and
        // dropped here.
        synchronized (this) {
            if (scanManager != null) {
                scanManager.stop();
                scanManager.end();
                scanManager = null;
            }
        }
        // The connection to the chosen address is ended when leaving, if a connected manager for
        // it exists.
        if (ShowDeviceActivity.chosenDevice != null) {
            MyGadgetManager mGadgetManager = connectGadgetManager.getConnectedMyGadgetManagerByMacAddr(ShowDeviceActivity.chosenDevice);
            if (mGadgetManager != null) {
                mGadgetManager.endConnect();
            }
        }
    }

    /**
     * Binds every view from viewChildRoot, the content root provided by BaseActivity, and makes
     * the record button visible.
     */
    private void addControls() {
        viewBack = viewChildRoot.findViewById(R.id.viewBack);
        viewDownloadProgress = viewChildRoot.findViewById(R.id.viewDownload);
        mTempChart = viewChildRoot.findViewById(R.id.mTempChart);
        mHumiChart = viewChildRoot.findViewById(R.id.mHumiChart);
        ivBtnSetting = viewChildRoot.findViewById(R.id.ivBtnSetting);
        tvDeviceName = viewChildRoot.findViewById(R.id.tvDeviceName);
        tvDownloadProgress = viewChildRoot.findViewById(R.id.tvDownloadProgress);
        tvTemp = viewChildRoot.findViewById(R.id.tvTemp);
        tvHumi = viewChildRoot.findViewById(R.id.tvHumi);
        tvDewPoint = viewChildRoot.findViewById(R.id.tvDewPoint);
        tvHeatIndex = viewChildRoot.findViewById(R.id.tvHeatIndex);
        tvTempUnit = viewChildRoot.findViewById(R.id.tvTempUnit);
        tvTempMaxValue = viewChildRoot.findViewById(R.id.tvTempMax);
        tvTempMinValue = viewChildRoot.findViewById(R.id.tvTempMin);
        tvTempTimeElapse = viewChildRoot.findViewById(R.id.tvTempTimeElapse);
        tvHumiTimeElapse = viewChildRoot.findViewById(R.id.tvHumiTimeElapse);
        tvTempSection0 = viewChildRoot.findViewById(R.id.tvTempSection0);
        tvTempSection1 = viewChildRoot.findViewById(R.id.tvTempSection1);
        tvTempSection2 = viewChildRoot.findViewById(R.id.tvTempSection2);
        tvTempSection3 = viewChildRoot.findViewById(R.id.tvTempSection3);
        tvTempSection4 = viewChildRoot.findViewById(R.id.tvTempSection4);
        tvHumiSection0 = viewChildRoot.findViewById(R.id.tvHumiSection0);
        tvHumiSection1 = viewChildRoot.findViewById(R.id.tvHumiSection1);
        tvHumiSection2 = viewChildRoot.findViewById(R.id.tvHumiSection2);
        tvHumiSection3 = viewChildRoot.findViewById(R.id.tvHumiSection3);
        tvHumiSection4 = viewChildRoot.findViewById(R.id.tvHumiSection4);
        // Order matters: tab 0 first, so a list index equals the section number.
        tvTempSectionList.addAll(Arrays.asList(tvTempSection0, tvTempSection1, tvTempSection2, tvTempSection3, tvTempSection4));
        tvHumiSectionList.addAll(Arrays.asList(tvHumiSection0, tvHumiSection1, tvHumiSection2, tvHumiSection3, tvHumiSection4));
        ivRecord.setVisibility(View.VISIBLE);
    }

    private void init() {
        // Both flags are reset for each new screen before any event or timer can read them.
        showDialog = true;
        initDownload = true;
        Log.d(TAG, "init: ");
        // Registering replays sticky events at once on this thread, so the BLE, unit and setting
        // handlers may run before the rest of init; they only need views bound in addControls.
        bus.register(this);
        // check ton tai connectGadgetManager
        if (ShowDeviceActivity.chosenMyGadgetManager != null) {
            // match voi device last connected
            if (connectGadgetManager.isDeviceInFoundList(ShowDeviceActivity.chosenMyGadgetManager)) {
                ShowDeviceActivity.chosenMyGadgetManager.connect();
            }
        }
        // The listener is attached before any download can start from a CONNECTED event.
        mDownloadManager = DownloadManager.getInstance();
        mDownloadManager.setDownloadListener(this);
        // A device already in the found list gives live values; otherwise the cached gadget from
        // the device list is shown instead.
        if (ShowDeviceActivity.chosenMyGadgetManager != null && connectGadgetManager.isDeviceInFoundList(ShowDeviceActivity.chosenMyGadgetManager)) {
            updateLiveData(ShowDeviceActivity.chosenMyGadgetManager.getMyGadget());
        } else {
            updateLiveData(ShowDeviceActivity.chosenGadgetData.getMyGadget());
            // A cached reading newer than 30 000 ms counts as recently seen and triggers a rescan
            // after 500 ms; a reading from 12 s ago gives 12000 < 30000 and schedules it, while an
            // older one suppresses the loading dialog.
            if (System.currentTimeMillis() - ShowDeviceActivity.chosenGadgetData.getMyGadget().getTimestamp() < 30000) {
                Timer autoScanLoop = new Timer();
                autoScanLoop.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG, "rescan and connect again! ");
                        // Taken with onDestroy, so a screen already gone starts no scan and two
                        // timers at once build a single scanner.
                        synchronized (StatisticsActivity.this) {
                            if (isDestroyed()) {
                                return;
                            }
                            if (scanManager == null) {
                                scanManager = new FioTScanManager(StatisticsActivity.this);
                                startBLEScan();
                            } else {
                                // An existing scanner is reused and the chosen address is removed
                                // from it, rather than building a second scanner.
                                scanManager.removeDevice(ShowDeviceActivity.chosenDevice);
                            }
                        }
                    }
                }, 500);
            } else {
                showDialog = false;
            }
        }

        // After 100 ms the dialog is posted to the UI thread, and the stored points are read and
        // parsed on this timer thread, keeping that work off the UI thread.
        Timer mTimeToShowLoadingDialog = new Timer();
        mTimeToShowLoadingDialog.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may already be closing, or showDialog cleared, by the time
                        // this runs.
                        if (!isFinishing() && showDialog) {
                            mLoadingDialog = new LoadingDialog(StatisticsActivity.this);
                            mLoadingDialog.setLoadingText("Connecting...");
                            mLoadingDialog.setInterceptBack(false);
                            mLoadingDialog.show();
                        }
                    }
                });
                // The redraw this posts cannot run before init returns, because init itself runs
                // on the UI thread; so tab selection and chart setup are already in place.
                loadDataToChart(mRealmController.getDataPoint(ShowDeviceActivity.chosenDevice), "loadFromDB");
                Log.d(TAG, "run: Load Data From DB ThreadName: " + Thread.currentThread().getName());
            }
        }, 100);

        // The default view on entry is section 0 for both charts, with download progress at 0%.
        tvDeviceName.setText(RealmController.getDeviceIdentifierInDB(ShowDeviceActivity.chosenDevice));
        tvDownloadProgress.setText("0%");
        selectedTempSection = 0;
        selectedHumiSection = 0;
        tvTempSection0.setSelected(true);
        tvHumiSection0.setSelected(true);

        configHumiChart();
        configTempChart();
    }

    /**
     * Called from the init timer thread with stored points and from the download callback with
     * fresh ones; the tag is passed through to parseData. Both charts are redrawn on the UI thread
     * afterwards.
     */
    private void loadDataToChart(RealmList<MeasurementDataPoint> mDataPointList, String from) {
        // Parsed whole before it is stored, so the UI thread never draws a half-parsed one.
        ParseGadgetDataManager parseGadgetData = new ParseGadgetDataManager(mDataPointList);
        parseGadgetData.parseData(from);
        mParseGadgetData = parseGadgetData;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both charts are redrawn from the newest published parse, whichever caller stored
                // it last.
                if (mParseGadgetData != null) {
                    sectionChange(FEATURE_TYPE.TEMP);
                    sectionChange(FEATURE_TYPE.HUMI);
                }
            }
        });
    }

    /**
     * One loop serves both lists, so it relies on the two lists having the same length, five each.
     */
    private void addEvents() {
        for (int i = 0; i < tvTempSectionList.size(); i++) {
            tvTempSectionList.get(i).setOnClickListener(changeTempSectionListener);
            tvHumiSectionList.get(i).setOnClickListener(changeHumiSectionListener);
        }
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StatisticsActivity.this, SettingActivity.class));
            }
        });

        ivRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StatisticsActivity.this, HistoryActivity.class));
            }
        });
    }

    /**
     * Sticky and delivered on the main thread; events for any address other than the chosen device
     * are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBLEStateChangeEvent(BLEStateChangeEvent mEvent) {
        final BLEStateChangeEvent.STATUS status = mEvent.getState();
        final MyGadget myGadget = mEvent.getMyGadget();
        if (!myGadget.getMACAddr().equals(ShowDeviceActivity.chosenDevice)) {
            return;
        }
        switch (status) {
            case DISCONNECTED:
                Log.d(TAG, "onFeaturesChangeEvent: Disconnect");

                // A lost connection triggers a rescan 500 ms later, which builds a scanner if none
                // exists.
                Timer mTimerToReScanBLE = new Timer();
                mTimerToReScanBLE.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG, "rescan and connect again! ");
                        // Taken with onDestroy, so a screen already gone starts no scan and two
                        // timers at once build a single scanner.
                        synchronized (StatisticsActivity.this) {
                            if (isDestroyed()) {
                                return;
                            }
                            if (scanManager == null) {
                                scanManager = new FioTScanManager(StatisticsActivity.this);
                                startBLEScan();
                            } else {
                                scanManager.removeDevice(myGadget.getMACAddr());
                            }
                        }
                    }
                }, 500);
                break;
            case NOTIFY:
                Log.d(TAG, "onFeaturesChangeEvent: NOTIFY");
                updateLiveData(myGadget);
                break;
            case CONNECTED:
                Log.d(TAG, "onFeaturesChangeEvent: Connect");
                // The dialog text changes only while the first download is still pending.
                if (mLoadingDialog != null && initDownload) {
                    mLoadingDialog.setLoadingText("Syncing...");
                }
                // Runs 600 ms later on a timer thread. It starts the download through the
                // connected manager whose address matches, and clears initDownload first so only
                // one start happens.
                Timer autoDownload = new Timer();
                autoDownload.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if ((System.currentTimeMillis() - myGadget.getLastTimeReceive() > WAITING_TIME_TO_NEXT_TIME_RECEIVE) || myGadget.getmDownloadState() == MyGadget.DownloadState.IDLE) {
                            for (MyGadgetManager mGadgetManager : connectGadgetManager.getConnectedMyGadgetManagerList()) {
                                if (myGadget.getMACAddr().equals(mGadgetManager.getMyGadget().getMACAddr()) && initDownload) {
                                    Log.d(TAG, "run: Start download");
                                    initDownload = false;
                                    mGadgetManager.initializeDownload();
                                }
                            }
                        } else {
                            // initDownload stays true here, so a later CONNECTED event can try
                            // again.
                            Log.d(TAG, "run: Can't download because statement is not true");
                        }
                    }
                }, 600);
                break;
            case CONNECT_FAIL:
                // The failed device is removed from the scanner at once, and a rescan follows 500
                // ms later just as after a disconnect.
                if (scanManager != null) {
                    scanManager.removeDevice(myGadget.getMACAddr());
                }
                Timer mTimerToReConnectBLE = new Timer();
                mTimerToReConnectBLE.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG, "rescan and connect again! ");
                        // Taken with onDestroy, so a screen already gone starts no scan and two
                        // timers at once build a single scanner.
                        synchronized (StatisticsActivity.this) {
                            if (isDestroyed()) {
                                return;
                            }
                            if (scanManager == null) {
                                scanManager = new FioTScanManager(StatisticsActivity.this);
                                startBLEScan();
                            } else {
                                scanManager.removeDevice(myGadget.getMACAddr());
                            }
                        }
                    }
                }, 500);
                break;
            case BLE_OFF:
                // With Bluetooth off, the advertising device list is cleared and no rescan is
                // scheduled.
                connectGadgetManager.clearAdvertisingDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Callers hold the activity lock and have just assigned scanManager, so it is non-null on
     * entry.
     */
    private void startBLEScan() {
        Log.d(TAG, "startBLEScan: ");
        // The scan is narrowed to this single service UUID and runs continuously until onDestroy
        // stops it.
        UUID[] targetUUIDs = {ParcelUuid.fromString("3e6adcf0-b36a-4d50-b4bd-819a1dab1068").getUuid()};
        try {
            scanManager.start("", true, FioTScanManager.ScanMode.CONTINUOUS, targetUUIDs, new FioTScanManager.ScanManagerListener() {
                @Override
                public void onFoundDevice(BluetoothDevice device, int rssi, byte[] advBytes) {
                    // The empty branches drop a device whose address is not the chosen one or
                    // which is absent from the database; an address already in the found list is
                    // also skipped.
                    if (!device.getAddress().equals(ShowDeviceActivity.chosenDevice)) {
                    } else if (!RealmController.deviceIsExistingInDB(device.getAddress())) {
                    } else if (!ConnectGadgetManager.isDeviceInFoundList(device.getAddress())) {
                        Log.d(TAG, "onFoundDevice: Match connected device");
                        // A new gadget wraps the found device and is connected, given its listener
                        // and then added to the found list that the check above reads.
                        BLEGadget mGadget = new BLEGadget(device, StatisticsActivity.this);
                        MyGadget myGadget = new MyGadget(mGadget); // Khoi tao myGadget
                        MyGadgetManager mGadgetManager = new MyGadgetManager(myGadget);
                        mGadgetManager.connect();
                        mGadgetManager.registerListener();
                        connectGadgetManager.addFoundDevice(mGadgetManager);
                    }
                }
            });
        } catch (BluetoothOffException e) {
            // scanManager is reset so a later rescan builds a fresh scanner.
            e.printStackTrace();
            // Nothing scans, so the next rescan builds a scanner and tries again.
            scanManager = null;
        }
    }

    /**
     * The readings come from the given gadget, but the calibration record is looked up by
     * chosenDevice. Calibrated values are used when either stored offset is non-zero.
     */
    private void updateLiveData(MyGadget myGadget) {
        UnitManager mUnitManager = new UnitManager(myGadget);
        GadgetData gadgetData = RealmController.getGadgetDataByAddress(ShowDeviceActivity.chosenDevice);
        boolean calibrate = gadgetData.getHumidityCalibrated() != 0 || gadgetData.getTemperatureCalibrated() != 0;
        float mTemp = mUnitManager.getTemperature(calibrate);
        float mHumi = mUnitManager.getHumidity(calibrate);
        // Locale.US keeps a dot as the decimal separator, and one decimal is shown, so 23.46
        // displays as 23.5°.
        tvTemp.setText(String.format(Locale.US, "%.1f", mTemp) + "°");
        tvHumi.setText(String.format(Locale.US, "%.1f", mHumi) + "%");
        // Heat index and dew point follow the configured unit, fed with the temperature and
        // humidity computed just above.
        if (ConfigUtils.getTempUnit() == ConfigUtils.TEMP_UNIT.CELSIUS) {
            tvHeatIndex.setText(String.format(Locale.US, "%.1f", mUnitManager.getHeatIndexCelsius(mHumi, mTemp)));
            tvDewPoint.setText(String.format(Locale.US, "%.1f", mUnitManager.getDewPointCelsius(mHumi, mTemp)));
        } else {
            tvHeatIndex.setText(String.format(Locale.US, "%.1f", mUnitManager.getHeatIndexFahrenheit(mHumi, mTemp)));
            tvDewPoint.setText(String.format(Locale.US, "%.1f", mUnitManager.getDewPointFahrenheit(mHumi, mTemp)));
        }
    }

    @Override
    public void onDownloadProgress(String deviceAddr, final float mDownloadProgress) {
        Log.d(TAG, "onDownloadProgress: " + deviceAddr + ", per: " + mDownloadProgress);
        // Progress for other devices is only logged.
        if (deviceAddr.equals(ShowDeviceActivity.chosenDevice)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress view is shown only while below 100; a value of 42.7 shows the
                    // view and the dialog text "Loading 42%".
                    if (viewDownloadProgress.getVisibility() == View.INVISIBLE && mDownloadProgress < 100) {
                        viewDownloadProgress.setVisibility(View.VISIBLE);
                    }
                    if (mDownloadProgress >= 100) {
                        if (!isFinishing()) {
                            tvDownloadProgress.setText("100%");
                            viewDownloadProgress.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (!isFinishing()) {
                            // A download can begin after the delayed dialog was skipped or closed,
                            // so a dialog is created here if the slot is empty.
                            if (mLoadingDialog == null) {
                                mLoadingDialog = new LoadingDialog(StatisticsActivity.this);
                                mLoadingDialog.show();
                            }
                            mLoadingDialog.setLoadingText("Loading " + ((int) mDownloadProgress) + "%");
                        }
                    }
                    // The int cast truncates, so 99.9 shows as 99% rather than 100%.
                    tvDownloadProgress.setText(((int) mDownloadProgress) + "%");
                }
            });
        }
    }

    @Override
    public void onDownloadFailed(String deviceAddres) {

    }

    @Override
    public void onDownloadComplete(String deviceAddr, RealmList<MeasurementDataPoint> dataPoints) {
        Log.d(TAG, "onDownloadComplete: " + deviceAddr);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.close();
                }
            }
        });

        if (deviceAddr.equals(ShowDeviceActivity.chosenDevice)) {
            loadDataToChart(dataPoints, "loadFromDownload");
        }
    }

    @Override
    public void onDownloadNoData(MyGadget myGadget) {
        Log.d(TAG, "onDownloadNoData: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.close();
                }
            }
        });
    }

    /**
     * The unit label is always refreshed. Live values and the temperature chart are redrawn only
     * when the unit actually changed; humidity is left alone because only temperature depends on
     * the unit.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTempUnitChangeEvent(TempUnitChangeEvent mEvent) {
        Log.d(TAG, "onTempUnitChangeEvent: ");
        if ((ConfigUtils.getTempUnit() == ConfigUtils.TEMP_UNIT.CELSIUS)) {
            tvTempUnit.setText("(°C)");
        } else {
            tvTempUnit.setText("(°F)");
        }
        if (mOldUnit != ConfigUtils.getTempUnit()) {
            mOldUnit = ConfigUtils.getTempUnit();
            // Live values are used only when the chosen manager exists and is in the found list;
            // otherwise the cached gadget is shown.
            if (ShowDeviceActivity.chosenMyGadgetManager != null) {
                if (connectGadgetManager.isDeviceInFoundList(ShowDeviceActivity.chosenMyGadgetManager)) {
                    updateLiveData(ShowDeviceActivity.chosenMyGadgetManager.getMyGadget());
                } else {
                    updateLiveData(ShowDeviceActivity.chosenGadgetData.getMyGadget());
                }
            } else {
                updateLiveData(ShowDeviceActivity.chosenGadgetData.getMyGadget());
            }
            sectionChange(FEATURE_TYPE.TEMP);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSettingChangeEvent(SettingChangeEvent mEvent) {
        Log.d(TAG, "onSettingChangeEvent: ");
        // The unit handler does not read its argument, so any event instance refreshes the unit.
        // The device name is reloaded in case it was edited in settings.
        onTempUnitChangeEvent(new TempUnitChangeEvent(""));
        tvDeviceName.setText(RealmController.getDeviceIdentifierInDB(ShowDeviceActivity.chosenDevice));
    }

    /**
     * First resets the chosen chart to plain labels with no rotation. Then, for the selected
     * section, it sets the label count, the range label and the temperature min and max, and draws
     * only when there are two or more points. For example, section 1 with 4 points gets 4 labels
     * and a time axis, while a single point leaves the chart cleared with plain labels.
     */
    private void sectionChange(FEATURE_TYPE featureType) {

        if (mParseGadgetData == null) {
            return;
        }
        int selectedSection = 0;
        switch (featureType) {
            case TEMP:
                selectedSection = selectedTempSection;
                // clear() removes the chart's data, so setTempData later builds a fresh data set
                // rather than reusing one.
                mTempChart.clear();
                mTempChart.getXAxis().setValueFormatter(new NormalAxisValueFormatter());
                mTempChart.getXAxis().setLabelRotationAngle(0);
                break;

            case HUMI:
                selectedSection = selectedHumiSection; //selectedHumiSection = HumiUnit
                mHumiChart.clear();
                mHumiChart.getXAxis().setValueFormatter(new NormalAxisValueFormatter());
                mHumiChart.getXAxis().setLabelRotationAngle(0);
                break;
        }
        switch (selectedSection) {
            case 0:
                switch (featureType) {
                    case TEMP:
                        // Labels are capped at 7 in the minute range and at 10 in the other
                        // ranges; 3 points give 3 labels and 20 give 7.
                        mTempChart.getXAxis().setLabelCount(Math.min(mParseGadgetData.getTempCount0(), 7), true);
                        tvTempTimeElapse.setText("(minutes)");
                        minMaxTempValue = mParseGadgetData.getMinMaxTemp0();
                        if (mParseGadgetData.getTempCount0() > 1) {
                            mTempChart.getXAxis().setLabelRotationAngle(-45);
                            mTempChart.getXAxis().setAvoidFirstLastClipping(true);
                            mTempChart.getXAxis().setValueFormatter(new TimeAxisValueFormatter());
                            // Only section 0 also sets avoidFirstLastClipping here, on top of the
                            // setting in configTempChart.
                            setTempData(mParseGadgetData.getTempVal0());
                        }
                        break;
                    case HUMI:
                        mHumiChart.getXAxis().setLabelCount(Math.min(mParseGadgetData.getHumiCount0(), 7), true);
                        tvHumiTimeElapse.setText("(minutes)");
                        if (mParseGadgetData.getHumiCount0() > 1) {
                            mHumiChart.getXAxis().setLabelRotationAngle(-45);
                            mHumiChart.getXAxis().setAvoidFirstLastClipping(true);
                            mHumiChart.getXAxis().setValueFormatter(new TimeAxisValueFormatter());
                            setHumiData(mParseGadgetData.getHumiVal0());
                        }
                        break;
                }
                break;
            case 1:
                switch (featureType) {
                    case TEMP:
                        mTempChart.getXAxis().setLabelCount(Math.min(mParseGadgetData.getTempCount1(), 10), true);
                        tvTempTimeElapse.setText("(hours)");
                        minMaxTempValue = mParseGadgetData.getMinMaxTemp1();
                        if (mParseGadgetData.getTempCount1() > 1) {
                            mTempChart.getXAxis().setLabelRotationAngle(-45);
                            mTempChart.getXAxis().setValueFormatter(new TimeAxisValueFormatter());
                            setTempData(mParseGadgetData.getTempVal1());
                        }
                        break;
                    case HUMI:
                        mHumiChart.getXAxis().setLabelCount(Math.min(mParseGadgetData.getHumiCount1(), 10), true);
                        tvHumiTimeElapse.setText("(hours)");
                        if (mParseGadgetData.getHumiCount1() > 1) {
                            mHumiChart.getXAxis().setLabelRotationAngle(-45);
                            mHumiChart.getXAxis().setValueFormatter(new TimeAxisValueFormatter());
                            setHumiData(mParseGadgetData.getHumiVal1());
                        }
                        break;
                }
                break;
            case 2:
                switch (featureType) {
                    case TEMP:
                        mTempChart.getXAxis().setLabelCount(Math.min(mParseGadgetData.getTempCount2(), 10), true);
                        tvTempTimeElapse.setText("(6 hours)");
                        minMaxTempValue = mParseGadgetData.getMinMaxTemp2();
                        if (mParseGadgetData.getTempCount2() > 1) {
                            mTempChart.getXAxis().setLabelRotationAngle(-45);
                            mTempChart.getXAxis().setValueFormatter(new TimeAxisValueFormatter());
                            setTempData(mParseGadgetData.getTempVal2());
                        }
                        break;
                    case HUMI:
                        mHumiChart.getXAxis().setLabelCount(Math.min(mParseGadgetData.getHumiCount2(), 10), true);
                        tvHumiTimeElapse.setText("(6 hours)");
                        if (mParseGadgetData.getHumiCount2() > 1) {
                            mHumiChart.getXAxis().setLabelRotationAngle(-45);
                            mHumiChart.getXAxis().setValueFormatter(new TimeAxisValueFormatter());
                            setHumiData(mParseGadgetData.getHumiVal2());
                        }
                        break;
                }
                break;
            case 3:
                switch (featureType) {
                    case TEMP:
                        mTempChart.getXAxis().setLabelCount(Math.min(mParseGadgetData.getTempCount3(), 10), true);
                        tvTempTimeElapse.setText("(date)");
                        minMaxTempValue = mParseGadgetData.getMinMaxTemp3();
                        if (mParseGadgetData.getTempCount3() > 1) {
                            mTempChart.getXAxis().setLabelRotationAngle(-45);
                            mTempChart.getXAxis().setValueFormatter(new DayAxisValueFormatter());
                            setTempData(mParseGadgetData.getTempVal3());
                        }
                        break;
                    case HUMI:
                        mHumiChart.getXAxis().setLabelCount(Math.min(mParseGadgetData.getHumiCount3(), 10), true);
                        tvHumiTimeElapse.setText("(date)");
                        if (mParseGadgetData.getHumiCount3() > 1) {
                            mHumiChart.getXAxis().setLabelRotationAngle(-45);
                            mHumiChart.getXAxis().setValueFormatter(new DayAxisValueFormatter());
                            setHumiData(mParseGadgetData.getHumiVal3());
                        }
                        break;
                }
                break;
            case 4:
                switch (featureType) {
                    case TEMP:
                        tvTempTimeElapse.setText("(date)");
                        minMaxTempValue = mParseGadgetData.getMinMaxTemp4();
                        // Section 4 takes its counts from the list size, and sets the label count
                        // only when it will draw.
                        if (mParseGadgetData.getTempVal4().size() > 1) {
                            mTempChart.getXAxis().setLabelCount(Math.min(mParseGadgetData.getTempVal4().size(), 10), true);
                            mTempChart.getXAxis().setLabelRotationAngle(-45);
                            mTempChart.getXAxis().setValueFormatter(new WeekAxisValueFormatter());
                            setTempData(mParseGadgetData.getTempVal4());
                        }
                        break;
                    case HUMI:
                        tvHumiTimeElapse.setText("(date)");
                        if (mParseGadgetData.getHumiVal4().size() > 1) {
                            mHumiChart.getXAxis().setLabelCount(Math.min(mParseGadgetData.getHumiVal4().size(), 10), true);
                            mHumiChart.getXAxis().setLabelRotationAngle(-45);
                            mHumiChart.getXAxis().setValueFormatter(new WeekAxisValueFormatter());
                            setHumiData(mParseGadgetData.getHumiVal4());
                        }
                        break;
                }
                break;
        }

        // Only the temperature chart has a min and max display. In Fahrenheit the converted values
        // are truncated by the int cast, so 69.8 shows as 69.
        if (featureType == FEATURE_TYPE.TEMP) {
            int min = 0;
            int max = 0;
            if (minMaxTempValue != null) {
                if (ConfigUtils.getTempUnit() == ConfigUtils.TEMP_UNIT.FAHRENHEIT) {
                    min = (int) ConvertUtils.converToF(minMaxTempValue.getMinValue());
                    max = (int) ConvertUtils.converToF(minMaxTempValue.getMaxValue());
                } else {
                    min = minMaxTempValue.getMinValue();
                    max = minMaxTempValue.getMaxValue();
                }
            }
            if (minMaxTempValue != null) {
                tvTempMinValue.setText(min + "°");
                tvTempMaxValue.setText(max + "°");
            } else {
                tvTempMinValue.setText("0°");
                tvTempMaxValue.setText("0°");
            }
        }

    }

    /**
     * Shared styling: no description or legend, drag and scale enabled, labels under the x axis,
     * and a right axis line drawn without labels. The 1000 ms x animation is set here once.
     */
    private void configTempChart() {
        mTempChart.getDescription().setEnabled(false);
        mTempChart.setNoDataTextColor(Color.BLACK);
        mTempChart.setTouchEnabled(true);
        mTempChart.setDragDecelerationFrictionCoef(0.9f);
        mTempChart.setDragEnabled(true);
        mTempChart.setScaleEnabled(true);
        mTempChart.setDrawGridBackground(false);
        mTempChart.setHighlightPerDragEnabled(true);
        mTempChart.setPinchZoom(false);
        mTempChart.animateX(1000);
        XAxis xAxis = mTempChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        YAxis leftAxis = mTempChart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawGridLines(true);
        YAxis rightAxis = mTempChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawLabels(false);
        Legend l = mTempChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Same styling as configTempChart, applied to the humidity chart.
     */
    private void configHumiChart() {
        mHumiChart.getDescription().setEnabled(false);
        mHumiChart.setNoDataTextColor(Color.BLACK);
        mHumiChart.setTouchEnabled(true);
        mHumiChart.setDragDecelerationFrictionCoef(0.9f);
        mHumiChart.setDragEnabled(true);
        mHumiChart.setScaleEnabled(true);
        mHumiChart.setDrawGridBackground(false);
        mHumiChart.setHighlightPerDragEnabled(true);
        mHumiChart.setPinchZoom(false);
        mHumiChart.animateX(1000);
        XAxis xAxis = mHumiChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        YAxis leftAxis = mHumiChart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawGridLines(true);
        YAxis rightAxis = mHumiChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawLabels(false);
        Legend l = mHumiChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * With existing data, the first data set's values are swapped in place and the chart notified;
     * otherwise a filled blue line without circles or values is built. Humidity values are charted
     * as given, with no unit conversion.
     */
    private void setHumiData(ArrayList<Entry> humiData) {
        if (mHumiChart.getData() != null && mHumiChart.getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) mHumiChart.getData().getDataSetByIndex(0);
            set.setValues(humiData);
            mHumiChart.getData().notifyDataChanged();
            mHumiChart.notifyDataSetChanged();
            Log.d(TAG, "setHumiData: Case 1");
        } else {
            Log.d(TAG, "setHumiData: Case 2");
            LineDataSet set1 = new LineDataSet(humiData, "DataSet 1");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(Color.argb(255, 74, 144, 226));
            set1.setDrawCircles(false);
            set1.setDrawCircleHole(false);

            set1.setDrawValues(false);
            set1.setDrawIcons(false);
            set1.setLineWidth(1f);
            set1.setDrawFilled(true);
            set1.setFillColor(Color.argb(230, 74, 144, 226));
            set1.setDrawHighlightIndicators(false);
            LineData data = new LineData(set1);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(9f);
            mHumiChart.setData(data);
        }
    }

    private void setTempData(ArrayList<Entry> tempData) {
        // A separate list is built so the parsed Celsius entries are left untouched; switching
        // back to Celsius then redraws from the original values.
        ArrayList<Entry> values = new ArrayList<>();
        if (ConfigUtils.getTempUnit() == ConfigUtils.TEMP_UNIT.FAHRENHEIT) {
            for (int i = 0; i < tempData.size(); i++) {
                // Each point keeps its x position, and only y is converted to Fahrenheit into a
                // new Entry.
                values.add(new Entry(tempData.get(i).getX(), ConvertUtils.converToF(tempData.get(i).getY())));
            }
        } else {
            for (int i = 0; i < tempData.size(); i++) {
                // In Celsius the same Entry objects are reused, since nothing is changed.
                values.add(tempData.get(i));
            }
        }

        // Same reuse-or-build choice as setHumiData, with an orange filled line.
        if (mTempChart.getData() != null && mTempChart.getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) mTempChart.getData().getDataSetByIndex(0);
            set.setValues(values);
            mTempChart.getData().notifyDataChanged();
            mTempChart.notifyDataSetChanged();
        } else {
            LineDataSet set1 = new LineDataSet(values, "DataSet 1");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(Color.argb(255, 245, 166, 35));
            set1.setDrawCircles(false);
            set1.setDrawCircleHole(false);
            set1.setDrawValues(false);
            set1.setDrawIcons(false);
            set1.setLineWidth(1f);
            set1.setDrawFilled(true);
            set1.setFillColor(Color.argb(230, 245, 166, 35));
            set1.setDrawHighlightIndicators(false);
            LineData data = new LineData(set1);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(9f);
            mTempChart.setData(data);
        }
    }
}
