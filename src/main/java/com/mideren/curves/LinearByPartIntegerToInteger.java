/*
 * Integer-to-Integer curve built on LinearByPart, with an int-taking addControlPoint, zero when
 * empty, and an inverse of the same type so buildInverse can narrow its return type safely.
 */
package com.mideren.curves;

public class LinearByPartIntegerToInteger extends LinearByPart<Integer, Integer> {

	public void addControlPoint(int key, int newValue) {
		super.addControlPoint(key, newValue);
	}

	@Override
	protected Integer getNeutral() {
		return 0;
	}

	@Override
	protected LinearByPart<Integer, Integer> getInverseMapping() {
		return new LinearByPartIntegerToInteger();
	}

	@Override
	public LinearByPartIntegerToInteger buildInverse() {
		return (LinearByPartIntegerToInteger) super.buildInverse();
	}

	@Override
	protected Integer getInterpolatedValue(Integer value, Integer before, Integer after, Integer valueBefore, Integer valueAfter) {
		// Unboxed into long arithmetic with truncating division, so large products keep their range.
		return (int) (((long) valueAfter * (value - before) + (long) valueBefore * (after - value)) / (after - before));
	}

}
