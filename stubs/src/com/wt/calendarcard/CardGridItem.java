/*
 * A small stand-in, written for this project, for the outside CalendarCard library (no registry
 * serves that library). It has only the members this app calls.
 */
package com.wt.calendarcard;

import java.util.Calendar;

/** One day cell of a CalendarCard. */
public class CardGridItem {

    private final Calendar mDate;

    public CardGridItem(Calendar date) {
        mDate = (Calendar) date.clone();
    }

    /** The cell's day; a copy, so the caller may change it freely. */
    public Calendar getDate() {
        return (Calendar) mDate.clone();
    }
}
