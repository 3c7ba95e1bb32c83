/*
 * Holds a single compile-time boolean constant, LOG, set false.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

class MyDebug {
	final static boolean LOG = false;
}
