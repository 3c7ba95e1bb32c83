/*
 * Static helper that turns a dip size into whole pixels using the display density from the given
 * context's resources.
 */
package com.lanratra.ibraceletplus.dup.widget;

import android.content.Context;

public class DeviceInfo {
    /**
     * Converts dip to whole pixels for the screen's density, rounded to nearest.
     */
    public static int DipToPixels(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Worked example: 10 dip at density 1.5 gives 15.0 + 0.5 = 15.5, which the cast truncates
        // to 15.
        return (int) (dip * density + 0.5f);
    }
}
