/*
 * A small stand-in, written for this project, for the outside updater library (no registry serves
 * that library). It has only the members this app calls.
 */
package com.github.snowdream.android.app.updater;

/** The format of the update file at the check url. */
public enum UpdateFormat {
    XML
}
