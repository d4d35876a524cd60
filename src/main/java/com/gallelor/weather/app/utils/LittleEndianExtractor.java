package com.gallelor.weather.app.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads little-endian numbers from the gadget's byte arrays.
 */
public class LittleEndianExtractor {

    // int from bytes 0-3
    public static int extractInteger(byte[] data) {
        return ByteBuffer.wrap(data, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    // long from bytes 0-7
    public static long extractLong(byte[] data) {
        return ByteBuffer.wrap(data, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    // float from the 4 bytes starting at offset
    public static float extractFloat(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }
}
