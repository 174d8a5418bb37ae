/*
 * Integer-to-Long curve on LinearByPart, returning 0L when empty and building its inverse as a
 * LinearByPartLongToInteger.
 */
package com.mideren.curves;

public class LinearByPartIntegerToLong extends LinearByPart<Integer, Long> {

	public LinearByPartIntegerToLong() {
		super();
	}

	public void addControlPoint(int key, long newValue) {
		super.addControlPoint(key, newValue);
	}

	@Override
	protected Long getNeutral() {
		return Long.valueOf(0);
	}

	@Override
	protected LinearByPart<Long, Integer> getInverseMapping() {
		return new LinearByPartLongToInteger();
	}

	@Override
	public LinearByPartLongToInteger buildInverse() {
		return (LinearByPartLongToInteger) super.buildInverse();
	}

	@Override
	protected Long getInterpolatedValue(Integer value, Integer before, Integer after, Long valueBefore, Long valueAfter) {
		// Long times int promotes to long, so the products are long. The division truncates toward
		// zero, so key 1 between (0,0) and (3,10) gives 3.
		return (valueAfter * (value - before) + valueBefore * (after - value)) / (after - before);
	}

}
