/*
 * A small stand-in, written for this project, for the outside CalendarCard library (no registry
 * serves that library). It has only the members this app calls.
 */
package com.wt.calendarcard;

import android.view.View;

/** Hears a tap on a day of a CalendarCard. */
public interface OnCellItemClick {
    void onCellClick(View v, CardGridItem item);
}
