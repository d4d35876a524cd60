/*
 * Binds one MyGadget to its FioTManager link. registerListener installs a callback that turns BLE
 * events into sticky BLEStateChangeEvent posts on the default EventBus and copies live
 * temperature, humidity, battery and system ID values into the gadget. A history download runs as
 * a state machine in continueDownloadProtocol: a time-sync write, then reads of logger interval,
 * newest sample time and read-back time. While the state is not IDLE, each reply passes through
 * handleDataReceived and advances the state one step. Bulk data then streams to DownloadManager as
 * notifications, while a watchdog timer restarts the sequence when the device goes quiet.
 */
package com.gallelor.weather.app.controller;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.bluetooth.le.FioTBluetoothCharacteristic;
import com.bluetooth.le.FioTManager;
import com.bluetooth.le.utils.ByteUtils;
import com.gallelor.weather.app.event.BLEStateChangeEvent;
import com.gallelor.weather.app.model.MeasurementDataPoint;
import com.gallelor.weather.app.model.MyGadget;
import com.gallelor.weather.app.utils.LittleEndianExtractor;
import com.gallelor.weather.app.utils.TimeAndDate;

import io.realm.RealmList;

import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class MyGadgetManager implements Cloneable{

    private static final String TAG = "MyGadgetManager";
    /**
     * Static and shared by every instance, so list changes made here, such as the clears in
     * onBluetoothOff, affect all gadgets, not just this one.
     */
    public static ConnectGadgetManager connectGadgetManager = ConnectGadgetManager.getInstance();

    /**
     * Length in bytes of a live reading, a little-endian float; isDownloadedData tells history
     * buffers apart by their length of more than 8 bytes.
     */
    private static final byte DATA_POINT_SIZE = 4;

    private static final String UUID_TCHAR_TEMPERATUrE = "00002235-4ae7-44c4-b235-b75e375084b8";
    private static final String UUID_TCHAR_HUMIDITY = "00001235-4ae7-44c4-b235-b75e375084b8";
    private static final String UUID_BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";
    private static final String UUID_TCHAR_SYSTEM_ID = "00002a23-0000-1000-8000-00805f9b34fb";
    private static final String UUID_TCHAR_TIME_SYNC = "0000f235-4ae7-44c4-b235-b75e375084b8";
    private static final String UUID_TCHAR_HISTORY_FETCH_READBACK_TO_TIME = "0000f236-4ae7-44c4-b235-b75e375084b8";
    private static final String UUID_TCHAR_HISTORY_FETCH_NEWEST_SAMPLE_TIME = "0000f237-4ae7-44c4-b235-b75e375084b8";
    private static final String UUID_TCHAR_HISTORY_FETCH_ACCELEROMETER = "0000f238-4ae7-44c4-b235-b75e375084b8";
    private static final String UUID_TCHAR_LOGGER_INTERVAL = "0000f239-4ae7-44c4-b235-b75e375084b8";

    private EventBus bus = EventBus.getDefault();
    private DownloadManager downloadManager = DownloadManager.getInstance();

    /**
     * Silence threshold for the watchdog: when it fires and the last stamped receive is more than
     * 3 s old, the download is restarted.
     */
    private static int WAITING_TIME_TO_NEXT_TIME_RECEIVE = 3000; // 3s
    /**
     * Delay before each watchdog check in beginDownloadTimer; every history packet rearms it for a
     * fresh 10 s.
     */
    private static int WAITING_TIME_TO_COMPLETE_DOWNLOAD = 10000;

    /**
     * Holds the download state, timer, progress and timestamps that the protocol reads and writes,
     * so it is touched both from BLE callbacks and from Timer threads.
     */
    private MyGadget myGadget;
    private boolean hasFullData = false;

    /**
     * Incremented in the constructor and lowered at most once per instance in finalize, so it
     * counts managers created and not yet finalized.
     */
    private static int countInstance = 0;
    // disConnectDevice runs finalize and the collector runs it again; the count drops once.
    private boolean finalized;

    public MyGadgetManager(MyGadget myGadget) {
        this.myGadget = myGadget;

        countInstance++;
        Log.i(TAG, "MyGadgetManager: Construction");
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same MyGadget reference.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The log line runs on every call; only the first call lowers countInstance.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i(TAG, "finalize: MyGadget Name: " + myGadget.getIdentifier());

        if (!finalized) {
            finalized = true;
            countInstance--;
        }
    }

    public static int getCountInstance() {
        return countInstance;
    }

    /**
     * Cleanup after a link ends: stops the download, drops the MAC from both ConnectGadgetManager
     * lists, posts the disconnect, detaches the listener and finalizes the stored manager.
     */
    public void disConnectDevice(FioTManager mManager) {
        // IDLE comes first so onNotify and onRead stop forwarding data into handleDataReceived,
        // and the timer is cancelled so the watchdog cannot call initializeDownload on a closed
        // link.
        myGadget.setmDownloadState(MyGadget.DownloadState.IDLE);
        if (myGadget.getmDownloadTimer() != null) {
            myGadget.getmDownloadTimer().cancel();
            myGadget.setmDownloadTimer(null);
        }
        // Fetched before subConnectedDevice and subFoundDevice run on the same MAC, so the stored
        // instance, which need not be this one, can still be finalized afterwards.
        MyGadgetManager tmpGadgetManager = connectGadgetManager.getConnectedMyGadgetManagerByMacAddr(myGadget.getMACAddr());

        connectGadgetManager.subConnectedDevice(myGadget.getMACAddr());
        connectGadgetManager.subFoundDevice(myGadget.getMACAddr());

        // Only devices already saved in Realm get a DISCONNECTED event.
        if(RealmController.deviceIsExistingInDB(myGadget.getMACAddr())){
            bus.postSticky(new BLEStateChangeEvent(BLEStateChangeEvent.STATUS.DISCONNECTED, myGadget));

        }
        try {
            if (mManager != null) {
                mManager.setFioTConnectManagerListener(null);
            }
            if(tmpGadgetManager != null) {
                // finalize declares Throwable, hence the broad catch; any failure here is only
                // printed.
                tmpGadgetManager.finalize();
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public void registerListener() {
        final FioTManager manager = myGadget.getBLEGadget().getManager();

        Log.d(TAG, "registerReadData！");
        // Replaces any listener the manager held. The callbacks read this.myGadget on each call,
        // so setMyGadget also redirects them, while manager stays the one captured here.
        manager.setFioTConnectManagerListener(new FioTManager.FioTConnectManagerListener() {

            @Override
            public void onConnectFail(int error) {

                Log.d(TAG, "onConnectFail. MACAddr: " + manager.getDevice().getAddress() + "\nError: " + error);
                // The flag is set and the MAC removed from the found list before CONNECT_FAIL is
                // posted, so subscribers see the gadget already updated.
                myGadget.setConnectFail(true);
                connectGadgetManager.subFoundDevice(myGadget.getMACAddr());
                bus.postSticky(new BLEStateChangeEvent(BLEStateChangeEvent.STATUS.CONNECT_FAIL, myGadget));
            }

            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected. MACAddr: " + manager.getDevice().getAddress());

                myGadget.setConnectFail(false);

                // A device not yet stored in Realm gets its system ID read; onRead stores the
                // reply via setmSystemID.
                if(!RealmController.deviceIsExistingInDB(myGadget.getBLEGadget().getDevice().getAddress())){
                    readSystemID();
                }
                // Moved before the CONNECTED post so subscribers already find it in the connected
                // list.
                connectGadgetManager.moveMyGadgetManagerFromFoundToConnectedList(myGadget.getMACAddr());
                bus.postSticky(new BLEStateChangeEvent(BLEStateChangeEvent.STATUS.CONNECTED, myGadget));
            }

            @Override
            public void onDisconnected(FioTManager mManager) {
                Log.d(TAG, "onDisconnected: ");
                disConnectDevice(mManager);
            }

            @Override
            public void onNotify(FioTBluetoothCharacteristic characteristic) {
                // During a download every notification also feeds the protocol; the live-value
                // code below still runs for 4-byte payloads.
                if (myGadget.getmDownloadState() != MyGadget.DownloadState.IDLE) {
                    handleDataReceived(myGadget, characteristic.getUuid(), characteristic.getCharacteristic().getValue());
                }

                if (characteristic.getCharacteristic().getValue().length == DATA_POINT_SIZE) {
                    float value = ByteUtils.toFloat(characteristic.getCharacteristic().getValue(), ByteOrder.LITTLE_ENDIAN);
                    // For example 23.46 becomes round(234.6) = 235, then 23.5.
                    value = Math.round(value * 10) / 10.0f; // round 1 float number
                    boolean needPost = false;
                    if (characteristic.getUuid().equals(UUID_TCHAR_TEMPERATUrE)) {

                        // post only when the value changed noticeably
                        if (Math.abs(myGadget.getTemperature() - value) >= 0.09f) {
                            // Once the stored value is also rounded, a step of one tenth, such as
                            // 23.5 to 23.6, passes the 0.09 test, while float noise of a few
                            // thousandths does not.
                            myGadget.setTemperature(value);
                            needPost = true;
                        }
                    } else if (characteristic.getUuid().equals(UUID_TCHAR_HUMIDITY)) {
                        if (Math.abs(myGadget.getHumidity() - value) >= 0.09f) {
                            myGadget.setHumidity(value);
                            needPost = true;
                        }
                    }
                    if (needPost) {
                        BLEStateChangeEvent event = new BLEStateChangeEvent(BLEStateChangeEvent.STATUS.NOTIFY, myGadget);
                        bus.postSticky(event);

                        // Set only when an event was posted, so it marks the last visible change
                        // rather than the last packet.
                        myGadget.setTimestamp(System.currentTimeMillis());
                    }
                }
            }

            @Override
            public void onRead(FioTBluetoothCharacteristic characteristic) {
                Log.d(TAG, "onRead: " + myGadget.getmDownloadState());

                // Reads during a download feed the protocol; for example a logger-interval reply
                // moves the state from INTERVAL to NEWEST.
                if (myGadget.getmDownloadState() != MyGadget.DownloadState.IDLE) {
                    handleDataReceived(myGadget, characteristic.getUuid(), characteristic.getCharacteristic().getValue());
                }
                switch (characteristic.getUuid()){
                    case UUID_BATTERY_LEVEL:
                        // First byte of the battery level value, passed as a Java byte, which is
                        // signed.
                        myGadget.setBattery(characteristic.getCharacteristic().getValue()[0]);
                        break;
                    case UUID_TCHAR_SYSTEM_ID:
                        myGadget.setmSystemID(ByteUtils.getSystemID(characteristic.getCharacteristic().getValue()));
                        break;
                }
                // READ is posted after every read, including protocol reads that are neither
                // battery nor system ID.
                bus.postSticky(new BLEStateChangeEvent(BLEStateChangeEvent.STATUS.READ, myGadget));
            }

            @Override
            public void onReadRSSI(int rssi) {
                Log.d(TAG, "onReadRSSI: ");
            }

            @Override
            public void onBluetoothOff() {
                connectGadgetManager.clearConnectedDevice();
                connectGadgetManager.clearFoundDevice();
                bus.postSticky(new BLEStateChangeEvent(BLEStateChangeEvent.STATUS.BLE_OFF, myGadget));
            }

            @Override
            public void onBluetoothOn() {
                bus.postSticky(new BLEStateChangeEvent(BLEStateChangeEvent.STATUS.BLE_ON, myGadget));
            }

            @Override
            public void onWriteDone(FioTBluetoothCharacteristic characteristic, int status) {
                Log.d(TAG, "onWriteDone: " + myGadget.getmDownloadState());
                // A successful time-sync write starts the read chain. continueDownloadProtocol
                // acts only in SYNC, INTERVAL, NEWEST or READ_BACK and does nothing in any other
                // state.
                if (characteristic.getUuid().equals(UUID_TCHAR_TIME_SYNC) && status == BluetoothGatt.GATT_SUCCESS) {
                    continueDownloadProtocol();
                }
                // After the stored oldest timestamp is written, the characteristic is read back so
                // handleDataReceived records mOldestSampleTimeMs and finishes the READ_BACK step;
                // the read is skipped if the download was stopped meanwhile.
                if (characteristic.getUuid().equals(UUID_TCHAR_HISTORY_FETCH_READBACK_TO_TIME) && status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "onWriteDone: OLDEST_SAMPLE_TIME "
                            + LittleEndianExtractor.extractInteger(characteristic.getCharacteristic().getValue()));
                    if (myGadget.getmDownloadState() != MyGadget.DownloadState.IDLE) {
                        readReadBackToTime();
                    }
                }

                // Writing the interval only logs; it does not advance the protocol.
                if (characteristic.getUuid().equals(UUID_TCHAR_LOGGER_INTERVAL)) {
                    Log.d(TAG, "onWriteDone: Wrote logger interval into device");
                }

            }
        });
    }

    public void readSystemID() {
        Log.d(TAG, "readSystemID: ");

        Timer timer = new Timer();
        // Delayed 200 ms so the read is not issued while a previous GATT operation may still be in
        // flight. Android GATT runs one operation at a time. The other 200 ms timers below follow
        // the same pattern, each ending its thread once it has run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                readData(UUID_TCHAR_SYSTEM_ID);
                timer.cancel();
            }
        }, 200);

    }

    /**
     * Watchdog. Armed at t=0, it fires at t=10 s. Below 100 % progress, a last receive stamped at
     * t=8 s rearms it until t=20 s, while one at t=5 s restarts the download. At 100 % it stops.
     */
    private void beginDownloadTimer() {
        // Cancelling first keeps only one pending check per gadget, since each history packet
        // calls this again.
        if (myGadget.getmDownloadTimer() != null) {
            myGadget.getmDownloadTimer().cancel();
        }
        myGadget.setmDownloadTimer(new Timer());
        myGadget.getmDownloadTimer().schedule(new TimerTask() {

            @Override
            public void run() {
                // check when download time break
                if (myGadget.getmDownloadProgress() < 100.0f) {
                    if (System.currentTimeMillis() - myGadget.getLastTimeReceive() > WAITING_TIME_TO_NEXT_TIME_RECEIVE) {
                        Log.d(TAG, "run: begin download timer again with device: " + myGadget.getIdentifier());
                        initializeDownload();
                    }
                    else {
                        Log.d(TAG, "run: Extend time waiting download complete " + myGadget.getIdentifier());
                        beginDownloadTimer();
                    }
                }
                else {
                    // Cancels only this task; the Timer stays stored on the gadget until replaced
                    // or cancelled elsewhere.
                    cancel();
                }
            }
        }, WAITING_TIME_TO_COMPLETE_DOWNLOAD);
    }

    /**
     * Resets the gadget's download values via initializeValue, then writes the current time.
     * syncTime sits inside the log string, so it runs on every call, and its onWriteDone continues
     * the chain.
     */
    public void initializeDownload() {
        myGadget.initializeValue();
        Log.d(TAG, "initializeDownload: syncTime is success: " + syncTime());
    }

    // Respond every data changed from device
    protected void handleDataReceived(MyGadget mGadget, String uuid, byte[] data) {
        // History packets stamp the receive time and rearm the watchdog for another 10 s before
        // DownloadManager handles them.
        if (isDownloadedData(uuid, data)) {
            mGadget.setLastTimeReceive(System.currentTimeMillis());
            beginDownloadTimer();
            downloadManager.handleDownloadedData(mGadget, uuid, data);
            return;
        }

        switch (uuid) {
            // The interval arrives as a little-endian int and the two sample times as
            // little-endian longs; each reply stamps the receive time and advances one step.
            case UUID_TCHAR_LOGGER_INTERVAL:
                mGadget.setLastTimeReceive(System.currentTimeMillis());
                mGadget.setmLoggerIntervalMs(LittleEndianExtractor.extractInteger(data));
                continueDownloadProtocol();
                break;
            case UUID_TCHAR_HISTORY_FETCH_NEWEST_SAMPLE_TIME:
                mGadget.setLastTimeReceive(System.currentTimeMillis());
                mGadget.setmNewestSampleTimeMs(LittleEndianExtractor.extractLong(data));
                continueDownloadProtocol();
                break;
            case UUID_TCHAR_HISTORY_FETCH_READBACK_TO_TIME:
                mGadget.setLastTimeReceive(System.currentTimeMillis());
                mGadget.setmOldestSampleTimeMs(LittleEndianExtractor.extractLong(data));
                continueDownloadProtocol();
                break;
        }
    }

    private boolean isDownloadedData(String uuid, byte[] data) {
        // For example a 4-byte temperature payload is a live reading and a 20-byte one is history;
        // 5 to 8 bytes match neither.
        return (uuid.equals(UUID_TCHAR_TEMPERATUrE) || uuid.equals(UUID_TCHAR_HUMIDITY)) && data.length > 8;
    }

    /**
     * Each call advances one step and issues the next request, whose reply calls back here through
     * onRead or onWriteDone: SYNC to INTERVAL to NEWEST to READ_BACK to RUNNING.
     */
    private void continueDownloadProtocol() {
        Log.d(TAG, "continueDownloadProtocol: " + myGadget.toString());

        switch (myGadget.getmDownloadState()) {
            case SYNC:
                myGadget.setmDownloadState(MyGadget.DownloadState.INTERVAL);
                readLoggerInterval();
                break;
            case INTERVAL:
                myGadget.setmDownloadState(MyGadget.DownloadState.NEWEST);
                readNewestSampleTime();
                break;
            case NEWEST:
                RealmController realmController = new RealmController();
                RealmList<MeasurementDataPoint> oldestSample = realmController.getDataPoint(myGadget.getMACAddr());
                myGadget.setmDownloadState(MyGadget.DownloadState.READ_BACK);
                // If Realm holds samples for this MAC and the first has a positive timestamp, that
                // time is written and then read back in onWriteDone; otherwise the characteristic
                // is read as it stands.
                if (oldestSample.size() > 0 && oldestSample.first().getTimestamp() > 0) {
                    Log.d(TAG, "continueDownloadProtocol: getLastTimeReceive first " + oldestSample.first().getTimestamp()
                            + ", time " + TimeAndDate.convertMilisecondToTimeAndDate(oldestSample.first().getTimestamp()));
                    writeOldestSampleTime(oldestSample.first().getTimestamp());
                } else {
                    readReadBackToTime();
                }
                break;
            case READ_BACK:
                myGadget.setmDownloadState(MyGadget.DownloadState.RUNNING);
                // Time span divided by the logging interval, floored. For example newest 1,000,000
                // ms, oldest 400,000 ms and interval 60,000 ms give 10 elements.
                myGadget.setmNrOfElementsToDownload((int) Math.floor((myGadget.getmNewestSampleTimeMs() - myGadget.getmOldestSampleTimeMs()) / myGadget.getmLoggerIntervalMs()));
                Log.d(TAG, "get Protocol Feature: " + TimeAndDate.convertMilisecondToTimeAndDate(myGadget.getmNewestSampleTimeMs()) + "\n"
                        + TimeAndDate.convertMilisecondToTimeAndDate(myGadget.getmOldestSampleTimeMs()) + "\n"
                        + myGadget.getmLoggerIntervalMs() + "\nElements: " + myGadget.getmNrOfElementsToDownload());

                // Fewer than two elements ends the download through onNoDataAvailable instead of
                // requesting history.
                if (myGadget.getmNrOfElementsToDownload() < 2) {
                    onNoDataAvailable();
                }
                else {
                    beginDownload();
                }

            default:
                break;
        }
    }

    private void onNoDataAvailable() {
        // Progress 100 and state IDLE are set before DownloadManager is told, so onNotify and
        // onRead stop feeding the protocol.
        myGadget.setmDownloadProgress(100.0f);
        myGadget.setmDownloadState(MyGadget.DownloadState.IDLE);
        if (myGadget.getmDownloadTimer() != null) {
            myGadget.getmDownloadTimer().cancel();
            myGadget.setmDownloadTimer(null);
        }
        downloadManager.onDownloadNoData(myGadget);
        Log.d(TAG, "onNoDataAvailable: ");
    }

    private void beginDownload() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    FioTManager manager = myGadget.getBLEGadget().getManager();
                    // Writes a single byte, the first of 1 in little-endian order (0x01). The
                    // history then arrives as long temperature and humidity notifications, matched
                    // by isDownloadedData.
                    Log.d(TAG, "Begin downloads is success: " + manager.write(UUID_TCHAR_HISTORY_FETCH_ACCELEROMETER,
                            ByteUtils.subByteArray(ByteUtils.integerToByteArray(1, ByteOrder.LITTLE_ENDIAN), 0, 1)));

                    // Armed only after the write, so the first 10 s wait starts from the fetch
                    // request.
                    beginDownloadTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even when the write throws an Exception, so this timer's thread ends.
                timer.cancel();
            }
        }, 200);
    }

    private void readReadBackToTime () {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "readReadBackToTime: ");
                readData(UUID_TCHAR_HISTORY_FETCH_READBACK_TO_TIME);
                timer.cancel();
            }
        }, 200);
    }

    /**
     * Returns the write result, or false when the write throws; continueDownloadProtocol does not
     * check it.
     */
    private boolean writeOldestSampleTime(long sampleTime) {

        FioTManager manager = myGadget.getBLEGadget().getManager();
        try {
            return manager.write(UUID_TCHAR_HISTORY_FETCH_READBACK_TO_TIME, ByteUtils.longToByteArray(sampleTime, ByteOrder.LITTLE_ENDIAN));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void readNewestSampleTime() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "readNewestSampleTime: ");
                readData(UUID_TCHAR_HISTORY_FETCH_NEWEST_SAMPLE_TIME);
                timer.cancel();
            }
        }, 200);
    }

    private void readLoggerInterval() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "readLoggerInterval: ");
                readData(UUID_TCHAR_LOGGER_INTERVAL);
                timer.cancel();
            }
        }, 200);
    }

    /**
     * The reply lands in onRead, which stores its first byte as the battery level.
     */
    private void readBatteryPercentage() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "readBatteryPercentage: ");
                readData(UUID_BATTERY_LEVEL);
                timer.cancel();
            }
        }, 200);
    }

    public MyGadget getMyGadget() {
        return myGadget;
    }

    public void setMyGadget(MyGadget myGadget) {
        this.myGadget = myGadget;
    }

    /**
     * Writes the current epoch milliseconds in little-endian order. Returns true only when the
     * write call returns true, and false when it throws.
     */
    public boolean syncTime() {
        FioTManager manager = myGadget.getBLEGadget().getManager();
        try {
            Log.d(TAG, "syncTime: " + TimeAndDate.convertMilisecondToTimeAndDate(System.currentTimeMillis()));
            return manager.write(UUID_TCHAR_TIME_SYNC, ByteUtils.longToByteArray(System.currentTimeMillis(), ByteOrder.LITTLE_ENDIAN));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null manager is skipped; a throwing read is printed and not rethrown.
     */
    public void readData(String uuid) {
        FioTManager manager = myGadget.getBLEGadget().getManager();
        if (manager != null) {
            try {
                manager.read(uuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes enable as a little-endian int, so 1 starts with byte 0x01. Returns the write result,
     * or false on an exception.
     */
    public boolean writeDate(String uuid, int enable){
        FioTManager manager = myGadget.getBLEGadget().getManager();
        try{
            return manager.write(uuid, ByteUtils.integerToByteArray(enable,ByteOrder.LITTLE_ENDIAN));
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Throws IllegalStateException when the gadget has no FioTManager. Outcomes arrive through the
     * listener from registerListener.
     */
    public void connect() throws IllegalStateException {
        FioTManager manager = myGadget.getBLEGadget().getManager();
        if(manager == null) {
            throw new  IllegalStateException("Manager isn't initialized");
        }
        manager.connect();
    }

    /**
     * Does nothing unless connected. Otherwise it ends the link and runs the full disConnectDevice
     * cleanup at once, without waiting for onDisconnected.
     */
    public void endConnect() throws IllegalStateException {
        FioTManager manager = myGadget.getBLEGadget().getManager();
        if(manager != null && manager.isConnected()) {
            manager.end();
            disConnectDevice(manager);
        }
    }

    /**
     * Lighter than endConnect: it removes the MAC from the connected list only, posts no event and
     * finalizes nothing, then detaches the listener after disconnecting.
     */
    public void disConnect() throws IllegalStateException{
        FioTManager manager = myGadget.getBLEGadget().getManager();
        if(manager != null && manager.isConnected()){
            manager.disConnect();
            myGadget.setmDownloadState(MyGadget.DownloadState.IDLE);
            if (myGadget.getmDownloadTimer() != null) {
                myGadget.getmDownloadTimer().cancel();
                myGadget.setmDownloadTimer(null);
            }
            connectGadgetManager.subConnectedDevice(myGadget.getMACAddr());

            try {
                manager.setFioTConnectManagerListener(null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


}
