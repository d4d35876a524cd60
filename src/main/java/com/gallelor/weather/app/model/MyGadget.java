/*
 * Holds the in-memory, non-Realm state of one connected BLE gadget. That state covers the latest
 * temperature, humidity, dew point and heat point, the battery level, and buffers of downloaded
 * values and measurement points. It also keeps the bookkeeping for a log download, including
 * sample time bounds, logger interval, progress, element counts, a timer and a DownloadState. The
 * constructor takes the MAC address from the BLE device and loads the saved identifier for it
 * through RealmController. Every change to either reading flag recomputes hasFullData, which is
 * therefore true only while both the temperature flag and the humidity flag are set.
 * initializeValue puts the download bookkeeping back to a fresh SYNC start and empties all three
 * buffers.
 */
package com.gallelor.weather.app.model;

import com.gallelor.weather.app.controller.RealmController;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MyGadget {

    /**
     * Phases of a log download; the field starts at IDLE, initializeValue sets SYNC, and any other
     * phase is set only through setmDownloadState.
     */
    public enum DownloadState {
        IDLE,
        SYNC,
        INTERVAL,
        NEWEST,
        READ_BACK,
        RUNNING
    }

    private static final String TAG = "MyGadget";


    private BLEGadget gadget;
    private boolean isConnectFail;
    private String identifier;
    private String MACAddr;
    private String mSystemID;
    private int battery;
    private float temperature;
    private float dewPoint;
    private float humidity;
    private float heatPoint;
    /**
     * Downloaded values, each tagged with time and characteristic UUID, kept separately for
     * temperature and humidity and emptied by initializeValue.
     */
    private List<RTHSensorValue> tempList = new ArrayList<>();
    private List<RTHSensorValue> humiList = new ArrayList<>();
    /**
     * A RealmList built with its no-argument constructor is unmanaged, so points added here live
     * only in memory until they are copied into Realm.
     */
    private RealmList<MeasurementDataPoint> dataPoints = new RealmList<>();

    private long mNewestSampleTimeMs;
    private long mOldestSampleTimeMs;
    private int mLoggerIntervalMs;
    private float mDownloadProgress;
    private long mNrOfElementsDownloaded;
    private long mNrOfElementsToDownload;
    private int mNrOfAppear;
    private DownloadState mDownloadState = DownloadState.IDLE;
    private Timer mDownloadTimer;
    private boolean hasSetTemp;
    private boolean hasSetHumi;
    private boolean hasFullData;
    /**
     * Starts at 0 and changes only through setTimestamp.
     */
    private long timestamp = 0L;
    private long lastTimeReceive;

    public MyGadget() {
        super();
    }

    /**
     * The gadget and its device must be non-null because the MAC address is read from them at
     * once. The identifier is whatever RealmController returns for that address. Clearing both
     * flags leaves hasFullData false, and the final call recomputes it to the same result.
     */
    public MyGadget(BLEGadget gadget) {
        this.gadget = gadget;
        MACAddr = gadget.getDevice().getAddress();
        setIdentifier(RealmController.getDeviceIdentifierInDB(MACAddr));
        isConnectFail = false;
        mLoggerIntervalMs = 0;
        setHasSetTemp(false);
        setHasSetHumi(false);
        setHasFullData();
    }

    /**
     * Resets the download phase, time bounds, progress and counters, marks lastTimeReceive with
     * the current time and clears the lists in place. Battery, readings, reading flags, logger
     * interval and the timer are left unchanged.
     */
    public void initializeValue() {
        mDownloadState = DownloadState.SYNC;
        mNewestSampleTimeMs = 0;
        mOldestSampleTimeMs = 0;
        mDownloadProgress = 0f;
        lastTimeReceive = System.currentTimeMillis();
        mNrOfElementsDownloaded = 0;
        mNrOfElementsToDownload = 0;
        mNrOfAppear = 0;
        tempList.clear();
        humiList.clear();
        dataPoints.clear();
    }

    public BLEGadget getBLEGadget() {
        return gadget;
    }

    public void setBLEGadget(BLEGadget gadget) {
        this.gadget = gadget;
    }

    public float getDewPoint() {
        return dewPoint;
    }

    public void setDewPoint(float dewPoint) {
        this.dewPoint = dewPoint;
    }

    public float getHeatPoint() {
        return heatPoint;
    }

    public void setHeatPoint(float heatPoint) {
        this.heatPoint = heatPoint;
    }

    public float getTemperature() {
        return temperature;
    }

    /**
     * Storing a reading also marks temperature as received, which recomputes hasFullData;
     * setHumidity does the same for humidity.
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
        setHasSetTemp(true);
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
        setHasSetHumi(true);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getMACAddr() {
        return MACAddr;
    }

    public void setMACAddr(String MACAddr) {
        this.MACAddr = MACAddr;
    }

    public String getmSystemID() { return mSystemID; }

    public void setmSystemID(String mSystemID) { this.mSystemID = mSystemID; }

    public boolean isConnectFail() { return isConnectFail; }

    public void setConnectFail(boolean isConnectFail) { this.isConnectFail = isConnectFail; }

    public int getBattery() { return battery; }

    public boolean isHasSetTemp() { return hasSetTemp; }

    /**
     * Each flag change recomputes hasFullData, so the two cannot disagree.
     */
    public void setHasSetTemp(boolean hasSetTemp) {
        this.hasSetTemp = hasSetTemp;
        setHasFullData();
    }

    public boolean isHasSetHumi() { return hasSetHumi; }

    public void setHasSetHumi(boolean hasSetHumi) {
        this.hasSetHumi = hasSetHumi;
        setHasFullData();
    }

    public boolean isHasFullData() { return hasFullData; }

    /**
     * Example: after setTemperature alone the result is false, after a later setHumidity it
     * becomes true, and setting either flag back to false makes it false again.
     */
    public void setHasFullData() {
        if (isHasSetTemp() && isHasSetHumi()) {
            hasFullData = true;
        } else {
            hasFullData = false;
        }
    }

    public long getLastTimeReceive() { return lastTimeReceive; }

    public void setLastTimeReceive(long lastTimeReceive) { this.lastTimeReceive = lastTimeReceive; }

    public void setBattery(int battery) { this.battery = battery; }

    public RealmList<MeasurementDataPoint> getDataPoints() { return dataPoints; }

    /**
     * Replaces the held list reference. A later initializeValue clears whichever list is held at
     * that time, including one the caller still uses, and the same holds for the two list setters
     * below.
     */
    public void setDataPoints(RealmList<MeasurementDataPoint> dataPoints) { this.dataPoints = dataPoints; }

    public List<RTHSensorValue> getTempList() { return tempList; }

    public void setTempList(List<RTHSensorValue> tempList) { this.tempList = tempList; }

    public List<RTHSensorValue> getHumiList() { return humiList; }

    public void setHumiList(List<RTHSensorValue> humiList) { this.humiList = humiList; }

    public long getmNewestSampleTimeMs() { return mNewestSampleTimeMs; }

    public void setmNewestSampleTimeMs(long mNewestSampleTimeMs) { this.mNewestSampleTimeMs = mNewestSampleTimeMs; }

    public long getmOldestSampleTimeMs() { return mOldestSampleTimeMs; }

    public void setmOldestSampleTimeMs(long mOldestSampleTimeMs) { this.mOldestSampleTimeMs = mOldestSampleTimeMs; }

    public int getmLoggerIntervalMs() { return mLoggerIntervalMs; }

    public void setmLoggerIntervalMs(int mLoggerIntervalMs) { this.mLoggerIntervalMs = mLoggerIntervalMs; }

    public float getmDownloadProgress() { return mDownloadProgress; }

    public void setmDownloadProgress(float mDownloadProgress) { this.mDownloadProgress = mDownloadProgress; }

    public long getmNrOfElementsDownloaded() { return mNrOfElementsDownloaded; }

    public void setmNrOfElementsDownloaded(long mNrOfElementsDownloaded) { this.mNrOfElementsDownloaded = mNrOfElementsDownloaded; }

    public long getmNrOfElementsToDownload() { return mNrOfElementsToDownload; }

    public void setmNrOfElementsToDownload(long mNrOfElementsToDownload) { this.mNrOfElementsToDownload = mNrOfElementsToDownload; }

    public int getmNrOfAppear() { return mNrOfAppear; }

    public void setmNrOfAppear(int mNrOfAppear) { this.mNrOfAppear = mNrOfAppear; }

    public Timer getmDownloadTimer() { return mDownloadTimer; }

    public void setmDownloadTimer(Timer mDownloadTimer) { this.mDownloadTimer = mDownloadTimer; }

    public DownloadState getmDownloadState() { return mDownloadState; }

    public void setmDownloadState(DownloadState mDownloadState) {
        this.mDownloadState = mDownloadState;
    }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    @Override
    public String toString() {
        // Prints the download bookkeeping and buffers but not the identifier, MAC address or
        // current readings.
        return "MyGadget{" +
                "battery=" + battery +
                ", tempList=" + tempList +
                ", humiList=" + humiList +
                ", dataPoints=" + dataPoints +
                ", mNewestSampleTimeMs=" + mNewestSampleTimeMs +
                ", mOldestSampleTimeMs=" + mOldestSampleTimeMs +
                ", mLoggerIntervalMs=" + mLoggerIntervalMs +
                ", mDownloadProgress=" + mDownloadProgress +
                ", mNrOfElementsDownloaded=" + mNrOfElementsDownloaded +
                ", mNrOfElementsToDownload=" + mNrOfElementsToDownload +
                ", mNrOfAppear=" + mNrOfAppear +
                ", mDownloadState=" + mDownloadState +
                ", mSystemID=" + mSystemID +
                '}';
    }


}
