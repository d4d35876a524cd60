/*
 * Holds one decoded advertisement from a gadget: its MAC address, a stored identifier, a
 * connectable flag, battery, temperature and humidity. The MAC constructor looks up the identifier
 * through RealmController, then parseScanResult fills the remaining fields from the raw scan
 * record bytes. byte2HexStr formats byte arrays for the log lines that parseScanResult prints.
 */
package com.gallelor.weather.app.model;

import com.gallelor.weather.app.controller.RealmController;
import com.reelyactive.blesdk.support.ble.ScanRecord;

public class GadgetAdv {

    private static final String TAG = "GadgetAdv";

    private String identifier;
    private String MACAddr;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    private boolean isConnectabled;
    private int     battery;
    private float   temperature;
    private float   humidity;

    public GadgetAdv() {

    }

    public String getMACAddr() {
        return MACAddr;
    }

    public void setMACAddr(String MACAddr) {
        this.MACAddr = MACAddr;
    }

    public boolean isConnectabled() {
        return isConnectabled;
    }

    public void setConnectabled(boolean connectabled) {
        isConnectabled = connectabled;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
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

    /**
     * Unlike the empty constructor, this one fills identifier from RealmController at construction
     * time.
     */
    public GadgetAdv(String MACAddr) {
        this.MACAddr = MACAddr;
        setIdentifier(RealmController.getDeviceIdentifierInDB(MACAddr));
    }

    public boolean parseScanResult(byte[] rawData) {
        System.out.println("rawData: " + byte2HexStr(rawData));
        // Only the manufacturer-specific block registered under ID 0x1000 is read.
        byte[] input = ScanRecord.parseFromBytes(rawData).getManufacturerSpecificData(0x1000);
        // An advertisement without that data is no reading either.
        if (input == null) return false;
        System.out.println("input: " + byte2HexStr(input));
        // Shorter blocks return false and leave every reading field with its earlier value.
        if (input.length >= 12) {
            // Byte 0 equal to 0x08 marks the gadget connectable; any other value clears the flag.
            if ((input[0] & 0xff) == 0x08) {
                isConnectabled = true;
            } else {
                isConnectabled = false;
            }
            // Byte 7 is read unsigned, so battery ranges from 0 to 255.
            battery = input[7] & 0xff;
            // little-endian signed 16-bit values in hundredths
            temperature = (short) ((input[8] & 0xff) + ((input[9] & 0xff) << 8));
            // Example: bytes 8 and 9 of 0x2A 0x09 give 0x092A = 2346, so 23.46; bytes 0x18 0xFC
            // give the short -1000, so -10.0.
            temperature /= 100.0f;
            humidity = (short) ((input[10] & 0xff) + ((input[11] & 0xff) << 8));
            humidity /= 100.0f;

            // Rounds to one decimal: 23.46 becomes Math.round(234.6) = 235, so 23.5.
            temperature = Math.round(temperature * 10) / 10f;
            humidity = Math.round(humidity * 10) / 10f;

            return true;
        }
        return false;
    }

    public static String byte2HexStr(byte[] b)
    {
        String stmp="";
        StringBuilder sb = new StringBuilder("");
        // Each byte becomes two uppercase hex digits followed by a space, and trim drops the last
        // space: {0x0A, (byte) 0xFF} gives "0A FF", and an empty array gives "".
        for (int n=0;n<b.length;n++)
        {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length()==1)? "0"+stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    @Override
    public String toString() {
        return "GadgetAdv{" +
                ", identifier='" + identifier + '\'' +
                ", MACAddr='" + MACAddr + '\'' +
                ", isConnectabled=" + isConnectabled +
                ", battery=" + battery +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                '}';
    }
}
