/*
 * Collects one SportHistoryItem per date string. A second add under the same date replaces the
 * first, and the getter exposes the live map.
 */
package com.lanratra.ibraceletplus.dup.utils;

import java.util.HashMap;

public class SportHistory {
    private HashMap<String,SportHistoryItem> mapHistoryItem = new HashMap<>();
    public HashMap<String,SportHistoryItem> getAlHistoryItem(){
        return this.mapHistoryItem;
    }
    public void addHistoryItem(String adddate,SportHistoryItem item){
        this.mapHistoryItem.put(adddate,item);
    }
}
