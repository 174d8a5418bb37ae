/*
 * Smooths a stream of long values by exponential averaging, with Long.MIN_VALUE marking the empty
 * state until the first value arrives.
 */
package com.mideren.bsnap.model;

/**
 * Low pass filter on a single value
 * 
 */
public final class LowPassFilter implements Cloneable {
    private static final float ratio = 0.50f;
    private static final float ratioPlusOneInverse = (1 / (ratio + 1));
    private long _value = Long.MIN_VALUE;

    /**
     * adds a new value to previous sequence
     */
    public void addValue(long value) {
	if (_value != Long.MIN_VALUE) {
	    // Keeps two thirds of the old value and one third of the new one, computed in float and
	    // then truncated. For example, old 300 and new 600 give (300 + 300) / 1.5 = 400.
	    this._value = (long) (ratioPlusOneInverse * (_value + ratio * value));
	} else {
	    this._value = value;
	}
    }

    public void reset() {
	this._value = Long.MIN_VALUE;
    }

    /**
     * averaged value
     */
    public long getValue() {
	return this._value;
    }

    public void setValue(long value) {
	this._value = value;
    }

    @Override
    public LowPassFilter clone() {
	try {
	    return (LowPassFilter)super.clone();
	} catch (CloneNotSupportedException e) {
	    e.printStackTrace();
	}
	return null;
    }

}
