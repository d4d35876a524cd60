/*
 * Holds one Realm-stored record per gadget, keyed by MAC address, with its display identifier,
 * temperature and humidity alarm ranges and switches, calibration values, last temperature and
 * humidity reading and a millisecond timestamp. The two-argument constructor fills in the defaults
 * for a new device, while the copy constructor builds a detached copy of a record through its
 * getters. The linked MyGadget object exists only in memory, so it is dropped whenever a record is
 * written to and read back from Realm.
 */
package com.gallelor.weather.app.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class GadgetData extends RealmObject {

    /**
     * Primary key, so Realm keeps at most one record per MAC address.
     */
    @PrimaryKey
    private String macAddress;
    private String identifier;
    /**
     * Left and right ends of the temperature range; the two-argument constructor starts them at 0
     * and 100, and the humidity pair below gets the same defaults.
     */
    private int temperatureRangeLeft;
    private int temperatureRangeRight;
    private int humidityRangeLeft;
    private int humidityRangeRight;
    private boolean enableTemperatureAlarm;
    private boolean enableHumidityAlarm;
    private float temperatureCalibrated;
    private float humidityCalibrated;
    private float temperature;
    private float humidity;
    private long timestamp;
    @Ignore
    private MyGadget myGadget;

    /**
     * Realm needs a public no-argument constructor to create instances when it reads records.
     */
    public GadgetData() {
        super();
    }

    /**
     * Sets only the key, so every number stays at its Java default of 0, which gives ranges of 0
     * to 0 and a timestamp of 0, unlike the two-argument constructor.
     */
    public GadgetData(String macAddress) {
        super();
        this.macAddress = macAddress;
    }

    /**
     * Starting values for a newly seen device: both ranges span 0 to 100, both alarms are off and
     * both calibration values are 0; temperature and humidity stay 0.
     */
    public GadgetData(String macAddress, String identifier) {
        super();
        this.macAddress = macAddress;
        this.identifier = identifier;
        this.temperatureRangeLeft = 0;
        this.temperatureRangeRight = 100;
        this.humidityRangeLeft = 0;
        this.humidityRangeRight = 100;
        this.enableTemperatureAlarm = false;
        this.enableHumidityAlarm = false;
        this.temperatureCalibrated = 0;
        this.humidityCalibrated = 0;
        // Creation time in milliseconds since the epoch.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Copies every stored field through the getters rather than the fields, because on a
     * Realm-managed source the generated proxy supplies the stored values through the accessors;
     * the result is unmanaged and its myGadget stays null.
     */
    public GadgetData(GadgetData d) {
        super();
        this.macAddress = d.getMacAddress();
        this.identifier = d.getIdentifier();
        this.temperatureRangeLeft = d.getTemperatureRangeLeft();
        this.temperatureRangeRight = d.getTemperatureRangeRight();
        this.humidityRangeLeft = d.getHumidityRangeLeft();
        this.humidityRangeRight = d.getHumidityRangeRight();
        this.enableTemperatureAlarm = d.isEnableTemperatureAlarm();
        this.enableHumidityAlarm = d.isEnableHumidityAlarm();
        this.temperatureCalibrated = d.getTemperatureCalibrated();
        this.humidityCalibrated = d.getHumidityCalibrated();
        this.temperature = d.getTemperature();
        this.humidity = d.getHumidity();
        this.timestamp = d.getTimestamp();
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getTemperatureRangeLeft() {
        return temperatureRangeLeft;
    }

    public void setTemperatureRangeLeft(int temperatureRangeLeft) {
        this.temperatureRangeLeft = temperatureRangeLeft;
    }

    public int getTemperatureRangeRight() {
        return temperatureRangeRight;
    }

    public void setTemperatureRangeRight(int temperatureRangeRight) {
        this.temperatureRangeRight = temperatureRangeRight;
    }

    public int getHumidityRangeLeft() {
        return humidityRangeLeft;
    }

    public void setHumidityRangeLeft(int humidityRangeLeft) {
        this.humidityRangeLeft = humidityRangeLeft;
    }

    public int getHumidityRangeRight() {
        return humidityRangeRight;
    }

    public void setHumidityRangeRight(int humidityRangeRight) {
        this.humidityRangeRight = humidityRangeRight;
    }

    public boolean isEnableTemperatureAlarm() {
        return enableTemperatureAlarm;
    }

    public void setEnableTemperatureAlarm(boolean enableTemperatureAlarm) {
        this.enableTemperatureAlarm = enableTemperatureAlarm;
    }

    public boolean isEnableHumidityAlarm() {
        return enableHumidityAlarm;
    }

    public void setEnableHumidityAlarm(boolean enableHumidityAlarm) {
        this.enableHumidityAlarm = enableHumidityAlarm;
    }

    public float getTemperatureCalibrated() {
        return temperatureCalibrated;
    }

    public void setTemperatureCalibrated(float temperatureCalibrated) {
        this.temperatureCalibrated = temperatureCalibrated;
    }

    public float getHumidityCalibrated() {
        return humidityCalibrated;
    }

    public void setHumidityCalibrated(float humidityCalibrated) {
        this.humidityCalibrated = humidityCalibrated;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public MyGadget getMyGadget() {
        return myGadget;
    }

    public void setMyGadget(MyGadget myGadget) {
        this.myGadget = myGadget;
    }

    @Override
    public String toString() {
        // Leaves out temperature, humidity, timestamp and myGadget, so log lines show only
        // identity, ranges, alarm switches and calibration.
        return "GadgetData{" +
                "macAddress='" + macAddress + '\'' +
                ", identifier='" + identifier + '\'' +
                ", temperatureRangeLeft=" + temperatureRangeLeft +
                ", temperatureRangeRight=" + temperatureRangeRight +
                ", humidityRangeLeft=" + humidityRangeLeft +
                ", humidityRangeRight=" + humidityRangeRight +
                ", enableTemperatureAlarm=" + enableTemperatureAlarm +
                ", enableHumidityAlarm=" + enableHumidityAlarm +
                ", temperatureCalibrated=" + temperatureCalibrated +
                ", humidityCalibrated=" + humidityCalibrated +
                '}';
    }
}
