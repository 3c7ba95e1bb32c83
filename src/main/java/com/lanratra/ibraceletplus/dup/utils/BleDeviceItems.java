/*
 * Wraps an id-keyed map of BleDeviceItem. Adding under an existing id replaces its item, and
 * getAllItems returns the live map rather than a copy.
 */
package com.lanratra.ibraceletplus.dup.utils;

import java.util.HashMap;

public class BleDeviceItems {
    private HashMap<Integer, BleDeviceItem> mapItems = new HashMap<Integer, BleDeviceItem>();
    public HashMap<Integer, BleDeviceItem> getAllItems(){
        return this.mapItems;
    }
    public void addItem(Integer id,BleDeviceItem item){
        this.mapItems.put(id,item);
    }
}
