// Stand-in for the com.bluetooth.le BLE wrapper library (not served by any registry here):
// checked exception of the wrapper.
package com.bluetooth.le.exception;

public class CharacteristicNotFound extends Exception {
    public CharacteristicNotFound(String message) {
        super(message);
    }
}
