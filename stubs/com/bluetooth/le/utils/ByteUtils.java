// Stand-in for the com.bluetooth.le BLE wrapper library (not served by any registry here):
// byte helpers over java.nio.ByteBuffer.
package com.bluetooth.le.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ByteUtils {

    public static float toFloat(byte[] bytes, ByteOrder order) {
        return ByteBuffer.wrap(bytes).order(order).getFloat();
    }

    public static byte[] integerToByteArray(int value, ByteOrder order) {
        return ByteBuffer.allocate(4).order(order).putInt(value).array();
    }

    public static byte[] longToByteArray(long value, ByteOrder order) {
        return ByteBuffer.allocate(8).order(order).putLong(value).array();
    }

    public static byte[] subByteArray(byte[] bytes, int start, int length) {
        return Arrays.copyOfRange(bytes, start, start + length);
    }

    /** The bytes as upper-case hex without separators, e.g. {0x0A, 0xFF} gives "0AFF". */
    public static String getSystemID(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
