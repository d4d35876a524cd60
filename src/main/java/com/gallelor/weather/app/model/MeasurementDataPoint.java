/*
 * Represents one stored temperature and humidity sample taken from a device, identified by its MAC
 * address, at a millisecond timestamp. Realm persists these records, and the timestamp acts as the
 * record key.
 */
package com.gallelor.weather.app.model;

import com.gallelor.weather.app.utils.TimeAndDate;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class MeasurementDataPoint extends RealmObject {
    /**
     * The primary key is the timestamp alone; the MAC address is not part of it.
     */
    @PrimaryKey
    private long timestamp;
    private String MACAddr;
    private float temperature;
    private float humidity;

    public MeasurementDataPoint(){
        super();
    }

    /**
     * Leaves temperature and humidity at 0 until their setters are called.
     */
    public MeasurementDataPoint(long timestamp, String MACaddr) {
        super();
        this.timestamp = timestamp;
        this.MACAddr = MACaddr;
    }

    /**
     * Builds a complete sample in one step with every field set.
     */
    public MeasurementDataPoint(long timestamp, String MACAddr, float temperature, float humidity) {
        super();
        this.timestamp = timestamp;
        this.MACAddr = MACAddr;
        this.temperature = temperature;
        this.humidity = humidity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMACAddr() {
        return MACAddr;
    }

    public void setMACAddr(String MACAddr) {
        this.MACAddr = MACAddr;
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

    @Override
    public String toString() {
        // Shows the timestamp as readable time and date through TimeAndDate rather than as raw
        // milliseconds.
        return "MeasurementDataPoint{" +
                "timestamp=" + TimeAndDate.convertMilisecondToTimeAndDate(timestamp) +
                ", MACAddr='" + MACAddr + '\'' +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                '}';
    }
}
