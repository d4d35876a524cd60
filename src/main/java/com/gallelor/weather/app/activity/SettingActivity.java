/*
 * Shows and edits the stored settings of the device chosen in ShowDeviceActivity, reached through
 * the connected manager found by its MAC address. onCreate finds the views, fills them from the
 * live gadget and the stored GadgetData record, then wires the listeners. While the activity is
 * started, EventBus events refresh the live temperature and humidity text. Pressing OK copies the
 * stored record, overwrites it with the form values and saves it, writes a changed logging
 * interval to the device, posts a sticky SettingChangeEvent and closes.
 */
package com.gallelor.weather.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bluetooth.le.FioTManager;
import com.gallelor.weather.app.R;
import com.gallelor.weather.app.controller.ConnectGadgetManager;
import com.gallelor.weather.app.controller.MyGadgetManager;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.controller.UnitManager;
import com.gallelor.weather.app.event.BLEStateChangeEvent;
import com.gallelor.weather.app.event.SettingChangeEvent;
import com.gallelor.weather.app.event.TempUnitChangeEvent;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.model.MyGadget;
import com.suke.widget.SwitchButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";

    LinearLayout viewBack;

    TextView tvDeviceName;
    TextView tvBattery;

    RangeSeekBar rangeSeekBarTemp;
    RangeSeekBar rangeSeekBarHumi;

    TextView tvBtnTempAdd;
    TextView tvBtnTempSub;
    TextView tvBtnHumiAdd;
    TextView tvBtnHumiSub;

    TextView tvCalibTempValue;
    TextView tvCalibHumiValue;
    WheelPicker wheelPickerLogInterval;

    SwitchButton swBtnTempAlarm;
    SwitchButton swBtnHumiAlarm;

    EditText edDeviceName;

    TextView tvTemp;
    TextView tvHumi;

    Button btnOK;

    /**
     * Labels for the five wheel positions; position i must match the same case in
     * bindDateForWheelPicker and getDataInWheelPicker, so the order here fixes the
     * position-to-interval mapping.
     */
    List<String> wheelPickerList =  new ArrayList<String>();

    private EventBus bus = EventBus.getDefault();

    MyGadgetManager mConnectedMyGadgetManager;

    GadgetData gadgetData;

    /**
     * Logging interval read from the device in init; on OK it is compared with the picked interval
     * to decide whether anything is written.
     */
    private int mLoggingIntervalMs = 0;
    /**
     * Position matching the device interval at init; newSelectedPositionWheel follows the user's
     * picks and is what getDataInWheelPicker reads.
     */
    private int oldSelectedPositionWheel = 0;
    private int newSelectedPositionWheel = 0;

    /**
     * Scratch values parsed from the calibration labels on each step click.
     */
    float tempCalibValue;
    float humiCalibValue;

    @Override
    protected int getIncludeLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init uses the views found by addControls, and the OK listener from
        // addEvents uses the manager set in init.
        addControls();
        init();
        addEvents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events are not delivered while stopped;
        // both subscribers are sticky, so the latest event of each type is delivered again on
        // registering.
        bus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        bus.unregister(this);
    }

    private void addControls() {
        viewBack = (LinearLayout) viewChildRoot.findViewById(R.id.viewBack);

        tvDeviceName = viewChildRoot.findViewById(R.id.tvDeviceName);
        tvBattery = viewChildRoot.findViewById(R.id.tvBattery);

        rangeSeekBarTemp = viewChildRoot.findViewById(R.id.rangeSeekBarTemp);
        rangeSeekBarHumi = viewChildRoot.findViewById(R.id.rangeSeekBarHumi);

        tvBtnTempAdd = viewChildRoot.findViewById(R.id.tvBtnTempAdd);
        tvBtnTempSub = viewChildRoot.findViewById(R.id.tvBtnTempSub);
        tvBtnHumiAdd = viewChildRoot.findViewById(R.id.tvBtnHumiAdd);
        tvBtnHumiSub = viewChildRoot.findViewById(R.id.tvBtnHumiSub);

        tvCalibTempValue = viewChildRoot.findViewById(R.id.tvCalibTempValue);
        tvCalibHumiValue = viewChildRoot.findViewById(R.id.tvCalibHumiValue);

        wheelPickerLogInterval = viewChildRoot.findViewById(R.id.wheelPickerLogInterval);

        swBtnTempAlarm = viewChildRoot.findViewById(R.id.swBTemp);
        swBtnHumiAlarm = viewChildRoot.findViewById(R.id.swBHumi);

        edDeviceName = viewChildRoot.findViewById(R.id.etDeviceName);

        tvTemp = viewChildRoot.findViewById(R.id.tvTemp);
        tvHumi = viewChildRoot.findViewById(R.id.tvHumi);

        btnOK = viewChildRoot.findViewById(R.id.btnOK);
    }

    private void init() {
        // The manager is looked up by the MAC address held in ShowDeviceActivity.chosenDevice;
        // null means that device is not connected now.
        mConnectedMyGadgetManager = ConnectGadgetManager.getInstance()
                .getConnectedMyGadgetManagerByMacAddr(ShowDeviceActivity.chosenDevice);
        if (mConnectedMyGadgetManager == null) {
            Toasty.error(getApplicationContext(),
                    "Device disconnected, please check again!", Toast.LENGTH_LONG).show();
            // finish() only schedules closing, so the return keeps the rest of init from using the
            // null manager.
            finish();
            return;
        }

        tvDeviceName.setText(RealmController.getDeviceIdentifierInDB(ShowDeviceActivity.chosenDevice));
        updateLiveData(mConnectedMyGadgetManager.getMyGadget());

        // Positions follow this order, e.g. position 2 is "1 Hour", which getDataInWheelPicker
        // turns into 3600000 ms.
        wheelPickerList.add("1 Minutes");
        wheelPickerList.add("10 Minutes");
        wheelPickerList.add("1 Hour");
        wheelPickerList.add("6 Hours");
        wheelPickerList.add("1 Day");

        wheelPickerLogInterval.setData(wheelPickerList);

        rangeSeekBarTemp.setRangeValues(0, 100);
        rangeSeekBarHumi.setRangeValues(0, 100);

        gadgetData = RealmController.getGadgetDataByAddress(ShowDeviceActivity.chosenDevice);

        // Without a stored record the name, ranges, switches and calibration labels keep their
        // layout defaults.
        if (gadgetData != null) {
            edDeviceName.setText(gadgetData.getIdentifier());

            rangeSeekBarTemp.setSelectedMinValue(gadgetData.getTemperatureRangeLeft());
            rangeSeekBarTemp.setSelectedMaxValue(gadgetData.getTemperatureRangeRight());

            rangeSeekBarHumi.setSelectedMinValue(gadgetData.getHumidityRangeLeft());
            rangeSeekBarHumi.setSelectedMaxValue(gadgetData.getHumidityRangeRight());

            Log.d(TAG, "init: minTemp: " + gadgetData.getTemperatureRangeLeft() +
                    ", maxTemp: " + gadgetData.getTemperatureRangeRight());

            swBtnTempAlarm.setChecked(gadgetData.isEnableTemperatureAlarm());
            swBtnHumiAlarm.setChecked(gadgetData.isEnableHumidityAlarm());

            // Concatenating with an empty string turns the float into its decimal text, e.g. 0.5f
            // shows as "0.5".
            tvCalibTempValue.setText(gadgetData.getTemperatureCalibrated() + "");
            tvCalibHumiValue.setText(gadgetData.getHumidityCalibrated() + "");
        }

        tvBattery.setText(mConnectedMyGadgetManager.getMyGadget().getBattery() + "%");

        // bindDateForWheelPicker turns this into a wheel position, e.g. 600000 selects position 1,
        // "10 Minutes".
        mLoggingIntervalMs = mConnectedMyGadgetManager.getMyGadget().getmLoggerIntervalMs();
        Log.d(TAG, "init: mLoggingIntervalMs: " + mLoggingIntervalMs);
        bindDateForWheelPicker(mLoggingIntervalMs);
    }

    private void addEvents() {
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvBtnTempAdd.setOnClickListener(computeListener);
        tvBtnTempSub.setOnClickListener(computeListener);
        tvBtnHumiAdd.setOnClickListener(computeListener);
        tvBtnHumiSub.setOnClickListener(computeListener);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are saved only while the BLE link reports connected; otherwise nothing
                // is stored and the screen closes.
                if (!(mConnectedMyGadgetManager.getMyGadget().getBLEGadget().getManager().getStatus() == FioTManager.Status.connected)) {
                    Toasty.error(getApplicationContext(), "Save configuration failed! Device disconnected", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // Starts from the stored record, so its last reading and time stay.
                GadgetData saveGadgetData = new GadgetData(RealmController.getGadgetDataByAddress(ShowDeviceActivity.chosenDevice));

                saveGadgetData.setIdentifier(edDeviceName.getText().toString());

                // The casts hold because init gave both bars Integer range values, so their
                // selected values are Integers.
                saveGadgetData.setTemperatureRangeLeft((Integer) rangeSeekBarTemp.getSelectedMinValue());
                saveGadgetData.setTemperatureRangeRight((Integer) rangeSeekBarTemp.getSelectedMaxValue());
                saveGadgetData.setEnableTemperatureAlarm(swBtnTempAlarm.isChecked());

                saveGadgetData.setHumidityRangeLeft((Integer) rangeSeekBarHumi.getSelectedMinValue());
                saveGadgetData.setHumidityRangeRight((Integer) rangeSeekBarHumi.getSelectedMaxValue());
                saveGadgetData.setEnableHumidityAlarm(swBtnHumiAlarm.isChecked());

                // The labels hold one-decimal text written by addOperation or subOperation, or the
                // stored value set in init, parsed back to floats here.
                saveGadgetData.setTemperatureCalibrated(Float.valueOf(tvCalibTempValue.getText().toString()));
                saveGadgetData.setHumidityCalibrated(Float.valueOf(tvCalibHumiValue.getText().toString()));

                RealmController realmController = new RealmController();
                // The record is saved before the interval write, so a failed write still keeps the
                // other settings.
                realmController.saveConfigurationSync(saveGadgetData);

                // Write a changed logging interval to the device and drop the locally saved points
                if (mLoggingIntervalMs != getDataInWheelPicker()
                        && mLoggingIntervalMs != 0) {
                    // Writes the picked interval to the characteristic with this UUID; only when
                    // the write reports success does the in-memory gadget take the new interval
                    // and the saved points for this device get deleted.
                    if (mConnectedMyGadgetManager.writeDate("0000f239-4ae7-44c4-b235-b75e375084b8", getDataInWheelPicker())) {
                        mConnectedMyGadgetManager.getMyGadget().setmLoggerIntervalMs(getDataInWheelPicker());
                        new RealmController().deleteSavedDataOPoint(ShowDeviceActivity.chosenDevice);
                    }
                }

                Toasty.success(getApplicationContext(), "Save configuration successfully", Toast.LENGTH_LONG).show();
                // Posted as sticky, so a subscriber that registers later still receives the latest
                // change.
                bus.postSticky(new SettingChangeEvent(""));

                finish();
            }
        });

        wheelPickerLogInterval.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Only records the pick; nothing reaches the device until OK is pressed.
                newSelectedPositionWheel = position;
                Log.d(TAG, "onItemSelected: old " + oldSelectedPositionWheel +
                        ", new = " + newSelectedPositionWheel);
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBLEStateChangeEvent(BLEStateChangeEvent bleStateChangeEvent) {
        BLEStateChangeEvent.STATUS status = bleStateChangeEvent.getState();
        MyGadget myGadget = bleStateChangeEvent.getMyGadget();

        // Events for other gadgets are ignored, and only NOTIFY events refresh the readings shown
        // here.
        if (!myGadget.getMACAddr().equals(ShowDeviceActivity.chosenDevice)) {
            return;
        }

        if (status == BLEStateChangeEvent.STATUS.NOTIFY) {
            updateLiveData(myGadget);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTempUnitChangeEvent(TempUnitChangeEvent tempUnitChangeEvent) {
        Log.d(TAG, "onTempUnitChangeEvent: ");
        // Re-renders the current reading so the new temperature unit shows at once.
        MyGadget myGadget = mConnectedMyGadgetManager.getMyGadget();
        updateLiveData(myGadget);
    }

    private void updateLiveData(MyGadget g) {
        // Both values use one decimal with Locale.US, so the separator is always a dot, e.g. 23.46
        // shows as "23.5°".
        UnitManager unitManager = new UnitManager(g);
        tvTemp.setText(String.format(Locale.US,"%.1f", unitManager.getTemperature(false))
                + "\u00B0");
        tvHumi.setText(String.format(Locale.US,"%.1f", unitManager.getHumidity(false))
                + "%");
    }

    /**
     * Maps a logging interval in milliseconds to a wheel position; any value not among the five,
     * including 0, falls back to position 0.
     */
    private void bindDateForWheelPicker(int ms) {
        switch (ms) {
            case 60000:
                oldSelectedPositionWheel = 0;
                break;
            case 600000:
                oldSelectedPositionWheel = 1;
                break;
            case 3600000:
                oldSelectedPositionWheel = 2;
                break;
            case 21600000:
                oldSelectedPositionWheel = 3;
                break;
            case 86400000:
                oldSelectedPositionWheel = 4;
                break;
            default:
                oldSelectedPositionWheel = 0;
                break;
        }

        // Resetting the new position makes getDataInWheelPicker return the device's own interval,
        // for any of the five listed intervals, until the user picks another item, so OK writes
        // nothing unless the wheel changed.
        newSelectedPositionWheel = oldSelectedPositionWheel;
        wheelPickerLogInterval.setSelectedItemPosition(newSelectedPositionWheel, false);
    }

    /**
     * Inverse of bindDateForWheelPicker; a position outside 0..4 returns 60000.
     */
    private int getDataInWheelPicker() {
        Log.d(TAG, "getDataInWheelPicker: " + newSelectedPositionWheel);
        switch (newSelectedPositionWheel) {
            case 0:
                return 60000;
            case 1:
                return 600000;
            case 2:
                return 3600000;
            case 3:
                return 21600000;
            case 4:
                return 86400000;
            default:
                return 60000;
        }
    }

    private View.OnClickListener computeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both labels are re-parsed on every click, so the displayed text is the only store of
            // the calibration values between clicks.
            tempCalibValue = Float.valueOf(tvCalibTempValue.getText().toString());
            humiCalibValue = Float.valueOf(tvCalibHumiValue.getText().toString());
            switch (v.getId()) {
                case R.id.tvBtnTempAdd:
                    tvCalibTempValue.setText(addOperation(tempCalibValue));
                    break;
                case R.id.tvBtnTempSub:
                    tvCalibTempValue.setText(subOperation(tempCalibValue));
                    break;
                case R.id.tvBtnHumiAdd:
                    tvCalibHumiValue.setText(addOperation(humiCalibValue));
                    break;
                case R.id.tvBtnHumiSub:
                    tvCalibHumiValue.setText(subOperation(humiCalibValue));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Steps up by 0.1 only while below 2, e.g. 1.9 becomes "2.0" and then stays there; formatting
     * to one decimal also drops the float rounding error of repeated adds.
     */
    private String addOperation(float value) {
        if (value < 2) {
            return String.format(Locale.US,"%.1f", (value + 0.1f));
        }
        return String.format(Locale.US,"%.1f", value);
    }

    /**
     * Mirror of addOperation: steps down by 0.1 only while above -2, e.g. -1.9 becomes "-2.0" and
     * then stays there.
     */
    private String subOperation(float value) {
        if (value > -2) {
            return String.format(Locale.US,"%.1f", (value - 0.1f));
        }
        return String.format(Locale.US,"%.1f", value);
    }

}
