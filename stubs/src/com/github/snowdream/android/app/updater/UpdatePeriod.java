/*
 * A small stand-in, written for this project, for the outside updater library (no registry serves
 * that library). It has only the members this app calls.
 */
package com.github.snowdream.android.app.updater;

/** How often to check; 0 checks every time check() is called (this stand-in always does). */
public class UpdatePeriod {

    private final int mPeriod;

    public UpdatePeriod(int period) {
        mPeriod = period;
    }
}
