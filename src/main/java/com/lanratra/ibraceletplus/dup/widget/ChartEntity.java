/*
 * Plain data holder with only public fields. It bundles the chart's period and activity kind, its
 * offsets and scales in dip, the two axis label lists, and the sport and sleep history maps keyed
 * by string. Unset fields keep Java's zero or null.
 */
package com.lanratra.ibraceletplus.dup.widget;

import com.lanratra.ibraceletplus.dup.utils.SleepHistoryItem;
import com.lanratra.ibraceletplus.dup.utils.SportHistoryItem;

import java.util.HashMap;
import java.util.List;

/**
 * What DupMainFragment.refreshChartData hands to DupChartView. Sizes are in dip.
 */
public class ChartEntity {
    public int chartPeriodType;
    public int chartActivityType;
    public int startX;
    public int startY;
    public String theDay;
    public int scale;
    public int scale2;
    public int row_height;
    public int row_weight;
    public int padding_weight;
    public List<String> hList;
    public List<String> wList;
    public HashMap<String, SportHistoryItem> map;
    public HashMap<String, SleepHistoryItem> mapSleep;
}
