// Stand-in for the reelyactive BLE SDK's ScanRecord (not served by any registry here):
// walks the advertisement's AD structures [length][type][data...] and keeps the
// manufacturer-specific ones (type 0xFF: little-endian 2-byte company id, then its data).
package com.reelyactive.blesdk.support.ble;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class ScanRecord {

    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final Map<Integer, byte[]> manufacturerData;

    private ScanRecord(Map<Integer, byte[]> manufacturerData) {
        this.manufacturerData = manufacturerData;
    }

    /** The data after the company id, or null when the advertisement has none for that id. */
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerData.get(manufacturerId);
    }

    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        Map<Integer, byte[]> manufacturerData = new HashMap<>();
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            // A zero length ends the significant part; a structure running past the end is dropped.
            if (length == 0 || pos + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            int dataStart = pos + 2;
            int dataEnd = pos + 1 + length;
            if (type == TYPE_MANUFACTURER_SPECIFIC_DATA && dataEnd - dataStart >= 2) {
                int id = (scanRecord[dataStart] & 0xFF) | ((scanRecord[dataStart + 1] & 0xFF) << 8);
                manufacturerData.put(id, Arrays.copyOfRange(scanRecord, dataStart + 2, dataEnd));
            }
            pos = dataEnd;
        }
        return new ScanRecord(manufacturerData);
    }
}
