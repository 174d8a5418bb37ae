/*
 * Stores one battery reading as a SnapshotInterface: an id, three timestamps given at
 * construction, an optional LocationCore, and short-valued battery fields. Only level, battery
 * state and location have setters, so temperature, voltage and both current fields keep their
 * default of 0.
 */
package com.mideren.bsnap.model;

import java.util.Date;

public class SimpleSnapshot implements SnapshotInterface {
    int _id;
    long _currentTimeMillis;
    long _uptimeMillis;
    long _elapsedRealTime;
    private LocationCore _locationCore;
    private short _level;
    private short _temperature;
    private short _voltage;
    private short _batteryState;
    private short _currentNow;
    private short _currentAvg;

    /**
     * Parameters come in the order id, wall-clock time, uptime, elapsed real time; the body
     * assigns them in a different order, but each goes to its matching field.
     */
    public SimpleSnapshot(int id, long currentTimeMillis, long uptimeMillis, long elapsedRealTime) {
	this._id = id;
	this._currentTimeMillis = currentTimeMillis;
	this._elapsedRealTime = elapsedRealTime;
	this._uptimeMillis = uptimeMillis;
    }

    @Override
    public int getId() {
	return _id;
    }

    @Override
    public LocationCore getLocationCore() {
	return _locationCore;
    }

    @Override
    public short getBatteryState() {
	return _batteryState;
    }

    @Override
    public Date getDate() {
	// Builds a new Date on each call, so changing the returned Date does not alter the snapshot.
	return new Date(_currentTimeMillis);
    }

    @Override
    public long getCurrentTimeMillis() {
	return _currentTimeMillis;
    }

    @Override
    public short getLevel() {
	return _level;
    }

    @Override
    public long getUptimeMillis() {
	return _uptimeMillis;
    }

    @Override
    public long getElapsedRealTime() {
	return _elapsedRealTime;
    }

    @Override
    public void setLocationCore(LocationCore locationCore) {
	_locationCore = locationCore;
    }

    @Override
    public short getTemperature() {
	return _temperature;
    }

    @Override
    public short getVoltage() {
	return _voltage;
    }

    public void setLevel(short level) {
	this._level = level;
    }

    public void setBatteryState(short batteryState) {
	this._batteryState = batteryState;
    }

    /**
     * Status and scale are not stored; both always return 0 here.
     */
    @Override
    public byte getStatus() {
	return 0;
    }

    @Override
    public short getScale() {
	return 0;
    }

    @Override
    public short getCurrentAvg() {
	return _currentAvg;
    }

    @Override
    public short getCurrentNow() {
	return _currentNow;
    }
}
