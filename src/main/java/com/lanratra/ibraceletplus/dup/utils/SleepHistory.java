/*
 * Collects one SleepHistoryItem per date string. Adding under an existing date replaces the old
 * item rather than merging it, and the getter returns the live map.
 */
package com.lanratra.ibraceletplus.dup.utils;

import java.util.HashMap;

public class SleepHistory {
    private HashMap<String,SleepHistoryItem> mapHistoryItem = new HashMap<>();
    public HashMap<String,SleepHistoryItem> getAlHistoryItem(){
        return this.mapHistoryItem;
    }
    public void addHistoryItem(String adddate,SleepHistoryItem item){
        this.mapHistoryItem.put(adddate,item);
    }
}
