/*
 * Connects to a Bluetooth LE sensor found by scanning, shows its live humidity and temperature,
 * and lets the user read and write its logging-control values. onCreate binds the views, builds
 * the service and characteristic list, and asks FiotBluetoothInit to enable Bluetooth. Its
 * completed() callback creates the scan manager and starts a scan filtered by one service UUID.
 * Each found device whose name contains "Humi" goes to connect(), which replaces the FioTManager
 * and installs a listener that posts every view change through runOnUiThread. Read results are
 * stored in shared fields that later reads and notifications depend on, so the order of button
 * presses matters.
 */
package com.gallelor.weather.app.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bluetooth.le.FioTBluetoothCharacteristic;
import com.bluetooth.le.FioTBluetoothService;
import com.bluetooth.le.FioTManager;
import com.bluetooth.le.FioTScanManager;
import com.bluetooth.le.FiotBluetoothInit;
import com.bluetooth.le.exception.BluetoothOffException;
import com.bluetooth.le.exception.CharacteristicNotFound;
import com.bluetooth.le.exception.NotFromActivity;
import com.bluetooth.le.exception.NotSupportBleException;
import com.bluetooth.le.utils.ByteUtils;
import com.gallelor.weather.app.R;
import com.gallelor.weather.app.utils.LittleEndianExtractor;
import com.gallelor.weather.app.utils.TimeAndDate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements the init listener so that FiotBluetoothInit can call completed() on this activity,
 * which is where scanning begins.
 */
public class DashboardActivity extends AppCompatActivity implements FiotBluetoothInit.FiotBluetoothInitListener {
    
    TextView txtHumidity, txtTemperature;
    TextView txtWaiting, txtOldestSampleTime, txtNewestSampleTime;
    /**
     * waitingLayout is shown from init until onConnected hides it and reveals displayLayout.
     */
    LinearLayout waitingLayout, displayLayout;
    
    private static final String TAG = DashboardActivity.class.getSimpleName();
    
    /**
     * Compared with getUuid() through String.equals, which is case-sensitive, so these lowercase
     * strings must match the form the library reports.
     */
    public static final String TEMPERATURE_NOTIFICATION_SERVICE = "00002234-b38d-4985-720e-0f993a68ee41";
    public static final String TEMPERATURE_CHARAC = "00002235-b38d-4985-720e-0f993a68ee41";
    
    /**
     * The humidity and temperature characteristics are registered with true in init, and the
     * data-control ones with false.
     */
    public static final String HUMIDITY_NOTIFICATION_SERVICE = "00001234-b38d-4985-720e-0f993a68ee41";
    public static final String HUMIDITY_CHARAC = "00001235-b38d-4985-720e-0f993a68ee41";
    
    /**
     * One service groups all five data-control characteristics below, so each read or write goes
     * through the same FioTManager by characteristic UUID.
     */
    public static final String DATA_CONTROL_SERVICE = "0000f234-b38d-4985-720e-0f993a68ee41";
    
    public static final String SYNC_TIME_CHARAC = "0000f235-b38d-4985-720e-0f993a68ee41"; // Sync Time
    public static final String OLDEST_SAMPLE_TIME_CHARAC = "0000f236-b38d-4985-720e-0f993a68ee41"; // Read Oldest Sample Time
    public static final String NEWEST_SAMPLE_TIME_CHARAC = "0000f237-b38d-4985-720e-0f993a68ee41"; // Read Newest Sample Time
    public static final String START_DOWNLOAD_CHARAC = "0000f238-b38d-4985-720e-0f993a68ee41"; // Start downloading data
    public static final String LOGGER_INTERVAL_CHARAC = "0000f239-b38d-4985-720e-0f993a68ee41"; // Read/Write Logger Interval
    
    Button btnSyncTime, btnReadOldestSampleTime, btnReadNewestSampleTime;
    Button btnWriteStartDownload, btnWriteLogInterval, btnReadLogInterval;
    
    /**
     * Stays null until completed() runs, and that null check is what keeps onResume from scanning
     * before Bluetooth setup finishes.
     */
    FioTScanManager scanManager;
    private BluetoothDevice device;
    /**
     * Null until the first matching device is found; each later match replaces it in connect().
     */
    private FioTManager manager;
    
    /**
     * Built once in init and handed to every new FioTManager.
     */
    ArrayList<FioTBluetoothService> services;
    
    EditText editTextLogInterval;
    
    /**
     * Filled by onRead and used by the oldest-time read and the history timestamp arithmetic in
     * onNotify.
     */
    private long mOldestSampleTimeMs;
    private long mNewestSampleTimeMs;
    protected int mLoggerIntervalMs;
    /**
     * Worked out only when the oldest sample time is read, and so far only logged.
     */
    private int mNrOfElementsToDownload;
    
    /**
     * Taken from the first four bytes of the latest history packet.
     */
    int sequenceNr;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // addControls must run first, because init sets the visibility of layouts it looks up and
        // addEvent attaches listeners to its buttons.
        addControls();
        init();
        addEvent();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume scanManager is still null and completed() starts the scan instead;
        // on later resumes the scan is started again here.
        if(scanManager != null) {
            startBLEScan();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scan that, in continuous mode, would otherwise keep reporting devices after the
        // activity is gone.
        if(scanManager != null) {
            scanManager.stop();
        }
    }
    
    private void addControls() {
        txtHumidity = (TextView) findViewById(R.id.textViewCurrentHumidity);
        txtTemperature = (TextView) findViewById(R.id.textViewCurrentTemperature);
        txtWaiting = (TextView) findViewById(R.id.textViewWaiting);
        txtOldestSampleTime = (TextView) findViewById(R.id.textViewOldestSampleTime);
        txtNewestSampleTime = (TextView) findViewById(R.id.textNewestSampleTime);
        
        waitingLayout = (LinearLayout) findViewById(R.id.waitingLinearLayout);
        displayLayout = (LinearLayout) findViewById(R.id.displayLinerLayout);
        
        btnSyncTime = (Button) findViewById(R.id.btnSyncTime);
        btnReadNewestSampleTime = (Button) findViewById(R.id.btnReadNewestSampleTime);
        btnReadOldestSampleTime = (Button) findViewById(R.id.btnReadOldestSampleTime);
        btnWriteLogInterval = (Button) findViewById(R.id.btnWriteLogInterval);
        btnWriteStartDownload = (Button) findViewById(R.id.btnWriteStartDownload);
        btnReadLogInterval = (Button) findViewById(R.id.btnReadLogInterval);
        
        editTextLogInterval = (EditText) findViewById(R.id.editTextLogInterval);
        
    }
    
    private void init() {
        try {
            // Any exception is only printed; the scan starts later, when completed() is called
            // back.
            FiotBluetoothInit.enable(this, this);
        } catch (NotSupportBleException e) {
            e.printStackTrace();
        } catch (NotFromActivity notFromActivity) {
            notFromActivity.printStackTrace();
        }
        
        // Three services: humidity and temperature, each with one characteristic, and data control
        // with five.
        services = new ArrayList<>();
        
        ArrayList<FioTBluetoothCharacteristic> humidityCharacArrayList = new ArrayList<>();
        humidityCharacArrayList.add(new FioTBluetoothCharacteristic(HUMIDITY_CHARAC, true));
        
        ArrayList<FioTBluetoothCharacteristic> temperatureCharacArrayList = new ArrayList<>();
        temperatureCharacArrayList.add(new FioTBluetoothCharacteristic(TEMPERATURE_CHARAC, true));
        
        ArrayList<FioTBluetoothCharacteristic> dataControlCharacArrayList = new ArrayList<>();
        dataControlCharacArrayList.add(new FioTBluetoothCharacteristic(SYNC_TIME_CHARAC, false));
        dataControlCharacArrayList.add(new FioTBluetoothCharacteristic(OLDEST_SAMPLE_TIME_CHARAC, false));
        dataControlCharacArrayList.add(new FioTBluetoothCharacteristic(NEWEST_SAMPLE_TIME_CHARAC, false));
        dataControlCharacArrayList.add(new FioTBluetoothCharacteristic(START_DOWNLOAD_CHARAC, false));
        dataControlCharacArrayList.add(new FioTBluetoothCharacteristic(LOGGER_INTERVAL_CHARAC, false));
        
        
        services.add(new FioTBluetoothService(HUMIDITY_NOTIFICATION_SERVICE, humidityCharacArrayList));
        services.add(new FioTBluetoothService(TEMPERATURE_NOTIFICATION_SERVICE, temperatureCharacArrayList));
        services.add(new FioTBluetoothService(DATA_CONTROL_SERVICE, dataControlCharacArrayList));
        
        waitingLayout.setVisibility(View.VISIBLE);
        displayLayout.setVisibility(View.INVISIBLE);
    }
    
    private void connect(BluetoothDevice device) {
        // A scan started again reports the device anew; the earlier connection ends first.
        if (manager != null) {
            manager.end();
        }
        // The manager is built from the shared services list, so every connection registers the
        // same characteristics.
        manager = new FioTManager(this, device, services);
        
        manager.connect();
        manager.setFioTConnectManagerListener(new FioTManager.FioTConnectManagerListener() {
            @Override
            public void onConnectFail(int code) {
                Log.i(TAG, "onConnectFail: ");
            }
            
            @Override
            public void onConnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DashboardActivity.this, "Connected!", Toast.LENGTH_SHORT).show();
                        waitingLayout.setVisibility(View.GONE);
                        displayLayout.setVisibility(View.VISIBLE);
                    }
                });
                
            }
            
            @Override
            public void onDisconnected(FioTManager temp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DashboardActivity.this, "Disconnected!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            
            @Override
            public void onWriteDone(FioTBluetoothCharacteristic characteristic, int attempt) {
            
            }
            
            @Override
            public void onRead(FioTBluetoothCharacteristic characteristic) {
                
                Log.d(TAG, "onRead: ");
                
                // With no underlying characteristic there is no value to decode, so the callback
                // ends.
                if (characteristic.getCharacteristic() == null)
                    return;
                byte[] value = characteristic.getCharacteristic().getValue();
                
                // Dispatch is by UUID string; reads of any other characteristic are ignored.
                if (characteristic.getUuid().equals(LOGGER_INTERVAL_CHARAC)) {
                    // The interval arrives as a little-endian int and is kept for the download
                    // count and the history timestamps.
                    mLoggerIntervalMs = LittleEndianExtractor.extractInteger(value);
                    Log.d(TAG, "onRead: mLoggerInterval: " + mLoggerIntervalMs);
                    showMessage("Read Log Interval: " + mLoggerIntervalMs);
                }
                
                else if (characteristic.getUuid().equals(NEWEST_SAMPLE_TIME_CHARAC)) {
                    // The newest sample time arrives as a little-endian long of milliseconds.
                    mNewestSampleTimeMs = LittleEndianExtractor.extractLong(value);
                    Log.d(TAG, "onRead: mNewestSample: " + TimeAndDate.convertMilisecondToTimeAndDate(mNewestSampleTimeMs));
                    showTime(txtNewestSampleTime, mNewestSampleTimeMs);
                }
                
                else if (characteristic.getUuid().equals(OLDEST_SAMPLE_TIME_CHARAC)) {
                    mOldestSampleTimeMs = LittleEndianExtractor.extractLong(value);
                    showTime(txtOldestSampleTime, mOldestSampleTimeMs);
                    // Needs the logger interval and newest sample time already read, so read them
                    // before pressing the oldest-time button; while the interval is still 0 the
                    // count is not worked out. The division is on longs and already truncates:
                    // newest 3,661,000, oldest 0, interval 60,000 gives 61.
                    if (mLoggerIntervalMs != 0)
                        mNrOfElementsToDownload = (int)Math.floor((mNewestSampleTimeMs - mOldestSampleTimeMs) / mLoggerIntervalMs);
                
                    Log.d(TAG, "onRead: mOldestSample: " + TimeAndDate.convertMilisecondToTimeAndDate(mOldestSampleTimeMs));
                    Log.d(TAG, "onRead: mNrOfElement: " + mNrOfElementsToDownload);
                }
                
            }
            
            @Override
            public void onNotify(FioTBluetoothCharacteristic characteristic) {
                // Same guard as onRead: a notification without an underlying characteristic is
                // dropped.
                if(characteristic.getCharacteristic() == null)
                    return;
                
                byte[] value = characteristic.getCharacteristic().getValue();
                
                
                // A history packet is a temperature or humidity notification longer than 8 bytes:
                // a 4-byte little-endian sequence number, then 4-byte values from offset 4.
                if(isDownloadedData(characteristic.getUuid(), value)) {
                    Log.d(TAG, "onRead: History");
                    sequenceNr = extractSequenceNumber(value);
                    Log.d(TAG, "onRead: SequenceNr: " + sequenceNr);
                    
                    ArrayList<Float> tempData = new ArrayList<>();
                    
    
                    for(int i = 4; i  < value.length; i += 4) {
                        long ts = mNewestSampleTimeMs - (mLoggerIntervalMs * (i / 4)) - (sequenceNr * mLoggerIntervalMs);
                        float temperature = LittleEndianExtractor.extractFloat(value, i);
    
                    }
    
                }
                
                
                
                // Only 4-byte values reach the text views, so history packets never overwrite the
                // live readings; the value is read again from the characteristic when the runnable
                // runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(characteristic.getCharacteristic().getValue().length == 4) {
                            if (characteristic.getUuid().equals(HUMIDITY_CHARAC)) {
                                // Decoded as a little-endian 4-byte float, for example bytes 00 00
                                // 48 42 give 50.0.
                                txtHumidity.setText(ByteUtils.toFloat(characteristic.getCharacteristic().getValue(), ByteOrder.LITTLE_ENDIAN) + " R/H");
                            } else if (characteristic.getUuid().equals(TEMPERATURE_CHARAC)) {
                                txtTemperature.setText(ByteUtils.toFloat(characteristic.getCharacteristic().getValue(), ByteOrder.LITTLE_ENDIAN) + " C");
                            }
                        }
                    }
                });
            }
            
            @Override
            public void onReadRSSI(int rssi) {
            
            }
            
            @Override
            public void onBluetoothOff() {
                Log.d(TAG, "onBluetoothOff: ");
            }
            
            @Override
            public void onBluetoothOn() {
                Log.d(TAG, "onBluetoothOn: ");
            }
        });
    }
    
    /**
     * True for a temperature or humidity value of 9 bytes or more: a 4-byte live reading gives
     * false, and a 12-byte packet gives true.
     */
    private boolean isDownloadedData(String uuid, byte[] value) {
        return (uuid.equals(TEMPERATURE_CHARAC) || uuid.equals(HUMIDITY_CHARAC)) && value.length > 8;
    }
    
    /**
     * Decodes the first four bytes as a little-endian int; bytes 02 00 00 00 give 2. Callers first
     * check isDownloadedData, so at least 9 bytes are present.
     */
    private int extractSequenceNumber(byte[] packageData)
    {
        byte[] seqNr = new byte[4];
        System.arraycopy(packageData, 0, seqNr, 0, 4);
        
        int[] intArray = new int[1];
        
        ByteBuffer bb = ByteBuffer.wrap(seqNr);
        // Set before asIntBuffer, because the view takes the buffer's byte order at the moment it
        // is created.
        bb.order(ByteOrder.LITTLE_ENDIAN);  // little endian
        bb.asIntBuffer().get(intArray);
        return intArray[0];
    }
    
    private void startBLEScan() {
        Log.d(TAG, "startBLEScan: ");
        try {
            // Continuous mode can report the same device many times, and each report goes through
            // the name check below.
            scanManager.start("", true, FioTScanManager.ScanMode.CONTINUOUS, new UUID[] {
                    ParcelUuid.fromString("3e6adcf0-b36a-4d50-b4bd-819a1dab1068").getUuid() }, new FioTScanManager.ScanManagerListener() {
                @Override
                public void onFoundDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Devices that advertise no name are skipped before contains is called, so a
                    // null name does not reach it.
                    if(device.getName() != null && device.getName().contains("Humi")) {
                        Log.d(TAG, "onFoundDevice: Found a Humigadget device");
                        connect(device);
                    }
                }
            });
        } catch (BluetoothOffException e) {
            // With Bluetooth off no scan is started; onResume tries again on the next resume.
            e.printStackTrace();
        }
        
        
    }
    
    @Override
    public void completed() {
        Log.d(TAG, "completed: ");
    
        // Creates the scanner only once; a repeated callback does nothing, and later restarts come
        // from onResume.
        if(scanManager == null) {
            scanManager = new FioTScanManager(this);
            startBLEScan();
        }
    
    }
    
    private void addEvent() {
        // Writes the current epoch milliseconds as an 8-byte little-endian long; without a
        // connection the click does nothing.
        btnSyncTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(manager != null) {
                    try {
                        long millis = System.currentTimeMillis();
                        byte[] bytes = ByteUtils.longToByteArray(millis, ByteOrder.LITTLE_ENDIAN);
                        
                        boolean check = manager.write(SYNC_TIME_CHARAC, bytes);
                        Log.d(TAG, "Sync Time Success: " + check);
                        showMessage("Sync Time Success: " + check);
                    } catch (CharacteristicNotFound characteristicNotFound) {
                        characteristicNotFound.printStackTrace();
                    }
                }
            }
        });

        // The read and write buttons share one listener each, which switches on the view id.
        btnReadOldestSampleTime.setOnClickListener(readDataOnClick);
        btnReadNewestSampleTime.setOnClickListener(readDataOnClick);
        
        btnWriteStartDownload.setOnClickListener(writeDataOnClick);
        btnWriteLogInterval.setOnClickListener(writeDataOnClick);
        btnReadLogInterval.setOnClickListener(readDataOnClick);
    }
    
    /**
     * Results come back asynchronously through onRead, not from read() itself.
     */
    private View.OnClickListener readDataOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btnReadOldestSampleTime) {
                manager.read(OLDEST_SAMPLE_TIME_CHARAC);
            }
            else if(v.getId() == R.id.btnReadNewestSampleTime) {
                manager.read(NEWEST_SAMPLE_TIME_CHARAC);
            }
            else if(v.getId() == R.id.btnReadLogInterval) {
                manager.read(LOGGER_INTERVAL_CHARAC);
            }
        }
    };
    
    /**
     * Any view that is not the log-interval button is treated as start download.
     */
    private View.OnClickListener writeDataOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            // Stays false when CharacteristicNotFound is thrown, so the toast then reports false.
            boolean check = false;
            
            if(v.getId() == R.id.btnWriteLogInterval) {
                
                String valueStr = editTextLogInterval.getText().toString();
    
                // An empty box is rejected with a toast; any other text is parsed as a decimal int
                // and sent as 4 little-endian bytes.
                if(!valueStr.equals("")) {
                    int value = Integer.valueOf(valueStr);
    
                    try {
                        check = manager.write(LOGGER_INTERVAL_CHARAC, ByteUtils.integerToByteArray(value, ByteOrder.LITTLE_ENDIAN));
                    } catch (CharacteristicNotFound characteristicNotFound) {
                        characteristicNotFound.printStackTrace();
                    }
    
                    Log.d(TAG, "Write Log Interval Is Success: " + check);
                    showMessage("Write Log Interval Is Success: " + check);
                } else {
                    showMessage("Please input value into text box");
                }
                
            }
            else
            {
    
                try {
                    // Sends a single byte: 1 in little-endian order is 01 00 00 00, and the first
                    // byte 01 is kept.
                    check = manager.write(START_DOWNLOAD_CHARAC, ByteUtils.subByteArray(ByteUtils.integerToByteArray(1, ByteOrder.LITTLE_ENDIAN), 0, 1));
                } catch (CharacteristicNotFound characteristicNotFound) {
                    characteristicNotFound.printStackTrace();
                }
                
                Log.d(TAG, "Write Start Download Is Success: " + check);
                showMessage("Write Start Download Is Success: " + check);
            }
    
    
        }
    };
    
    @Override
    protected void onStop() {
        super.onStop();
        if(manager != null) {
            // Ends the connection when the activity is hidden; after the next resume a new scan
            // finds the device and connects again.
            manager.end();
        }
    }
    
    /**
     * Keeps only the low 16 bits: 0x12345 becomes 0x2345, which is written as 45 23 in
     * little-endian order.
     */
    public static byte[] integerToByteArray2Element(int value, ByteOrder order) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(order);
    
        return buffer.putShort((short) value).array();
    }
    
    /**
     * Keeps only the low 8 bits, so 300 (0x12C) becomes 0x2C, or 44; the byte order makes no
     * difference for one byte.
     */
    public static byte[] integerToByteArray1Element(int value, ByteOrder order) {
        ByteBuffer buffer = ByteBuffer.allocate(1);
        buffer.order(order);
        
        return buffer.put((byte) value).array();
    }
    
    
    /**
     * Posts the toast to the UI thread, so callbacks on any thread can call it.
     */
    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DashboardActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Shows a sample time on the UI thread, formatted as the read log lines are.
     */
    private void showTime(final TextView textView, final long timeMs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(TimeAndDate.convertMilisecondToTimeAndDate(timeMs));
            }
        });
    }
    
    /**
     * Any UUID other than temperature or humidity gives the empty string.
     */
    private String getCharacterName(String uuid) {
        if(uuid.equals(TEMPERATURE_CHARAC)) {
            return "Temperature";
        }
        else if(uuid.equals(HUMIDITY_CHARAC)) {
            return "Humidity";
        }
        else {
            return "";
        }
    }
    
    
}
