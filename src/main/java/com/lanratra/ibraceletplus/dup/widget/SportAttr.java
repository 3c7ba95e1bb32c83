/*
 * Three int constants that pick step, distance or calorie display; callers compare plain ints.
 */
package com.lanratra.ibraceletplus.dup.widget;

/**
 * Which sport value the main page shows.
 */
public class SportAttr {
    public static final int SPORT_FLAG_STEP = 0;
    public static final int SPORT_FLAG_DISTANCE = 1;
    public static final int SPORT_FLAG_CALORIE = 2;
}
