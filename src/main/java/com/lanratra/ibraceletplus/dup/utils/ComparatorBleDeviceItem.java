/*
 * Sorts by rssi descending: the swapped arguments to Integer.compare put -40 before -70.
 */
package com.lanratra.ibraceletplus.dup.utils;

import java.util.Comparator;

/**
 * Orders bands by signal strength, the strongest (highest rssi) first.
 */
public class ComparatorBleDeviceItem implements Comparator<BleDeviceItem> {
    @Override
    public int compare(BleDeviceItem lhs, BleDeviceItem rhs) {
        return Integer.compare(rhs.getRssi(), lhs.getRssi());
    }
}
