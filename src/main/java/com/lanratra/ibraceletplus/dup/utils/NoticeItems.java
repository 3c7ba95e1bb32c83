/*
 * Holds NoticeItem entries keyed by id. addHistoryItem replaces any item with the same id, and
 * getAllNoticeItems returns the live map itself.
 */
package com.lanratra.ibraceletplus.dup.utils;

import java.util.HashMap;

public class NoticeItems {
    private HashMap<Integer,NoticeItem> mapNoticeItems = new HashMap<>();
    public HashMap<Integer,NoticeItem> getAllNoticeItems(){
        return this.mapNoticeItems;
    }
    public void addHistoryItem(Integer id,NoticeItem item) {
        this.mapNoticeItems.put(id,item);
    }
}
