/*
 * Declares the read side of a snapshot: timestamps, id, level, scale, temperature, voltage,
 * currents, status, battery state, and getting or setting its location.
 */
package com.mideren.bsnap.model;

import java.util.Date;

public interface SnapshotInterface {
	
	Date getDate();
	
	long getCurrentTimeMillis();
	
	long getUptimeMillis();
	
	long getElapsedRealTime();
	
	int getId();
	
	short getLevel();
	
	short getTemperature();
	
	short getVoltage();
	
	short getCurrentAvg();
	
	short getCurrentNow();

	short getScale();

	LocationCore getLocationCore();
	
	void setLocationCore(LocationCore locationCore);
	
	byte getStatus();
	
	short getBatteryState();	
}
