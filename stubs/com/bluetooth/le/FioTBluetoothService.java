// Stand-in for the com.bluetooth.le BLE wrapper library (not served by any registry here):
// a GATT service the app asks for, with the characteristics it wants from it.
package com.bluetooth.le;

import java.util.ArrayList;

public class FioTBluetoothService {

    private final String uuid;
    private final ArrayList<FioTBluetoothCharacteristic> characteristics;

    public FioTBluetoothService(String uuid, ArrayList<FioTBluetoothCharacteristic> characteristics) {
        this.uuid = uuid;
        this.characteristics = characteristics != null ? characteristics : new ArrayList<FioTBluetoothCharacteristic>();
    }

    String getUuid() {
        return uuid;
    }

    ArrayList<FioTBluetoothCharacteristic> getCharacteristics() {
        return characteristics;
    }
}
