package com.lanratra.ibraceletplus.dup.utils;

/**
 * The value type held by NoticeItems.
 */
public class NoticeItem {
}
