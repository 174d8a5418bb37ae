/*
 * Long-to-Integer curve on LinearByPart, returning 0 when empty and building its inverse as a
 * LinearByPartIntegerToLong.
 */
package com.mideren.curves;

public class LinearByPartLongToInteger extends LinearByPart<Long, Integer> {

	public LinearByPartLongToInteger() {
		super();
	}

	public void addControlPoint(long key, int newValue) {
		super.addControlPoint(key, newValue);
	}

	@Override
	protected Integer getNeutral() {
		return 0;
	}

	@Override
	protected LinearByPart<Integer, Long> getInverseMapping() {
		return new LinearByPartIntegerToLong();
	}

	@Override
	public LinearByPartIntegerToLong buildInverse() {
		return (LinearByPartIntegerToLong) super.buildInverse();
	}

	@Override
	protected Integer getInterpolatedValue(Long value, Long before, Long after, Integer valueBefore, Integer valueAfter) {
		long t = (valueAfter * (value - before) + valueBefore * (after - value)) / (after - before);
		// Extrapolation can leave the int range. For points (0,0) and (1,Integer.MAX_VALUE), key 2
		// gives t = 2*MAX_VALUE, so this throws instead of wrapping.
		if (t > Integer.MAX_VALUE || t < Integer.MIN_VALUE) {
			throw new IllegalArgumentException("Overflow");
		}
		return (int) t;
	}

}
