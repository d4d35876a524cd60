// Stand-in for the com.bluetooth.le BLE wrapper library (not served by any registry here):
// a characteristic the app asks for, bound to the android BluetoothGattCharacteristic that
// FioTManager finds on service discovery.
package com.bluetooth.le;

import android.bluetooth.BluetoothGattCharacteristic;

public class FioTBluetoothCharacteristic {

    private final String uuid;
    private final boolean notify;
    private volatile BluetoothGattCharacteristic characteristic;

    public FioTBluetoothCharacteristic(String uuid, boolean notify) {
        this.uuid = uuid;
        this.notify = notify;
    }

    /** The very String given to the constructor. */
    public String getUuid() {
        return uuid;
    }

    /** The discovered characteristic (null before discovery); its getValue() holds the last bytes. */
    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    boolean isNotify() {
        return notify;
    }

    void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }
}
