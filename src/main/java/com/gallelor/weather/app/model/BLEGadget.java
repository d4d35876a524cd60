/*
 * Describes one BLE sensor gadget and the service layout the app expects from it, and builds a
 * FioTManager for it on construction. The UUID constants name services and their characteristics.
 * getService groups them into the list of FioTBluetoothService objects handed to the manager. The
 * manager gets the application context rather than the context passed in, and the context field
 * stays null until setContext is called.
 */
package com.gallelor.weather.app.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bluetooth.le.FioTBluetoothCharacteristic;
import com.bluetooth.le.FioTBluetoothService;
import com.bluetooth.le.FioTManager;

import java.util.ArrayList;

public class BLEGadget {

    /**
     * Each UUID string is passed verbatim to FioTBluetoothCharacteristic or FioTBluetoothService
     * in getService, so editing one changes what the manager is given for that service or
     * characteristic.
     */
    public static final String HUMIDITY_NOTIFICATION_SERVICE     = "00001234-4ae7-44c4-b235-b75e375084b8";
    public static final String HUMIDITY_CHARAC                   = "00001235-4ae7-44c4-b235-b75e375084b8";

    public static final String TEMPERATURE_NOTIFICATION_SERVICE  = "00002234-4ae7-44c4-b235-b75e375084b8";
    public static final String TEMPERATURE_CHARAC                = "00002235-4ae7-44c4-b235-b75e375084b8";

    public static final String BATTERY_SERVICE                   = "0000180f-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_CHARAC                    = "00002a19-0000-1000-8000-00805f9b34fb";

    public static final String DATA_CONTROL_SERVICE              = "0000f234-4ae7-44c4-b235-b75e375084b8";
    public static final String SYNC_TIME_CHARAC                  = "0000f235-4ae7-44c4-b235-b75e375084b8";
    public static final String OLDEST_SAMPLE_TIME_CHARAC         = "0000f236-4ae7-44c4-b235-b75e375084b8";
    public static final String NEWEST_SAMPLE_TIME_CHARAC         = "0000f237-4ae7-44c4-b235-b75e375084b8";
    public static final String START_DOWNLOAD_CHARAC             = "0000f238-4ae7-44c4-b235-b75e375084b8";
    public static final String LOGGER_INTERVAL_CHARAC            = "0000f239-4ae7-44c4-b235-b75e375084b8";

    public static final String DEVICE_INFORMATION_SERVICE        = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String SYSTEM_ID_CHARAC                  = "00002a23-0000-1000-8000-00805f9b34fb";

    /**
     * Not among the services getService lists, so the manager built here is not given it.
     */
    public static final String BLE_SERVICE_UUID                  = "3e6adcf0-b36a-4d50-b4bd-819a1dab1068";


    private BluetoothDevice device;
    /**
     * Built once in the constructor. setManager replaces it; setDevice changes only the device
     * field, and the manager keeps the device it was built with.
     */
    private FioTManager manager;
    private Context context;

    public BLEGadget(BluetoothDevice device, Context context) {
        this.device = device;
        // getService runs before the constructor returns; a null context throws
        // NullPointerException here at the getApplicationContext call.
        manager = new FioTManager(context.getApplicationContext(), this.device, getService());
    }

    public FioTManager getManager(){
        return  manager;
    }

    public void setManager(FioTManager m){
        this.manager = m;
    }
    public BluetoothDevice getDevice() {
        return device;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Builds a fresh list on every call, in the order device information, battery, humidity,
     * temperature, data control; the first four services hold one characteristic each and data
     * control holds five.
     */
    public ArrayList<FioTBluetoothService> getService(){
        ArrayList<FioTBluetoothService> services = new ArrayList<>();

        ArrayList<FioTBluetoothCharacteristic> charac_devInfo = new ArrayList<>();
        charac_devInfo.add(new FioTBluetoothCharacteristic(SYSTEM_ID_CHARAC, false));

        ArrayList<FioTBluetoothCharacteristic> charac_battery = new ArrayList<>();
        charac_battery.add(new FioTBluetoothCharacteristic(BATTERY_CHARAC, false));

        ArrayList<FioTBluetoothCharacteristic> charac_humi = new ArrayList<>();
        // The boolean flag is true only for humidity, temperature and start-download; what it
        // switches is decided inside FioTBluetoothCharacteristic.
        charac_humi.add(new FioTBluetoothCharacteristic(HUMIDITY_CHARAC, true));

        ArrayList<FioTBluetoothCharacteristic> charac_temp = new ArrayList<>();
        charac_temp.add(new FioTBluetoothCharacteristic(TEMPERATURE_CHARAC, true));

        ArrayList<FioTBluetoothCharacteristic> charac_control = new ArrayList<>();
        charac_control.add(new FioTBluetoothCharacteristic(SYNC_TIME_CHARAC, false));
        charac_control.add(new FioTBluetoothCharacteristic(OLDEST_SAMPLE_TIME_CHARAC, false));
        charac_control.add(new FioTBluetoothCharacteristic(NEWEST_SAMPLE_TIME_CHARAC, false));
        charac_control.add(new FioTBluetoothCharacteristic(START_DOWNLOAD_CHARAC, true));
        charac_control.add(new FioTBluetoothCharacteristic(LOGGER_INTERVAL_CHARAC, false));

        services.add(new FioTBluetoothService(DEVICE_INFORMATION_SERVICE, charac_devInfo));
        services.add(new FioTBluetoothService(BATTERY_SERVICE, charac_battery));
        services.add(new FioTBluetoothService(HUMIDITY_NOTIFICATION_SERVICE, charac_humi));
        services.add(new FioTBluetoothService(TEMPERATURE_NOTIFICATION_SERVICE, charac_temp));
        services.add(new FioTBluetoothService(DATA_CONTROL_SERVICE, charac_control));


        return  services;
    }

}
