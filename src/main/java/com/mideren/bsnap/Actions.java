/*
 * Defines string constants: a package name and two intent action names for synthetic
 * battery-change and low-memory events.
 */
package com.mideren.bsnap;

public interface Actions {
	public static final String COMMON_PACKAGE_NAME="com.xelacorp.bsnap.common";
	public static final String ACTION_BATTERY_CHANGED_SYNTHETIC = "com.xelacorp.bsnap.common.BATTERY_SNAP_CHANGED_SYNTHETIC";
	public static final String ACTION_LOW_MEMORY_SYNTHETIC = "com.xelacorp.bsnap.common.ACTION_LOW_MEMORY_SYNTHETIC";
}
