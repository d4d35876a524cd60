/*
 * Holds one value read during a download, tagged with its timestamp and the UUID string of the
 * characteristic it came from. It is a plain mutable holder that is not stored in Realm. MyGadget
 * keeps these objects in separate temperature and humidity lists.
 */
package com.gallelor.weather.app.model;

public class RTHSensorValue {

    private long timestamp;
    private String characterUUID;
    private float downloadedValue;

    /**
     * All three fields are set here, and no check is made on the UUID or the value.
     */
    public RTHSensorValue(long timestamp, String characterUUID, float downloadedValue) {
        this.timestamp = timestamp;
        this.characterUUID = characterUUID;
        this.downloadedValue = downloadedValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCharacterUUID() {
        return characterUUID;
    }

    public void setCharacterUUID(String characterUUID) {
        this.characterUUID = characterUUID;
    }

    public float getDownloadedValue() {
        return downloadedValue;
    }

    public void setDownloadedValue(float value) {
        this.downloadedValue = value;
    }

    @Override
    public String toString() {
        // Prints the timestamp as a raw number, unlike MeasurementDataPoint, which formats it as
        // time and date.
        return "RTHSensorValue{" +
                "timestamp=" + timestamp +
                ", characterUUID='" + characterUUID + '\'' +
                ", downloadedValue=" + downloadedValue +
                '}';
    }

}
