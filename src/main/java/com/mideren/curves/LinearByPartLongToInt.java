/*
 * Long-to-int piecewise-linear curve in parallel Trove lists, with long keys ascending and int
 * values at matching indices. Points come from the constructor or addControlPoint. getValue
 * binary-searches the key, returning a stored value or interpolating in long arithmetic, and
 * extrapolates past the ends using the outermost pair. It is the inverse type produced by
 * LinearByPartIntToLong, and its own inverse is a new LinearByPartIntToLong. Centre, scale and
 * slope setters are ignored.
 */
package com.mideren.curves;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.list.array.TLongArrayList;

public final class LinearByPartLongToInt implements FuncBounded, FuncLongToInt {

	private final TLongArrayList _xValues;
	private final TIntArrayList _yValues;


	/**
	 * Expects equal-length lists with keys already ascending. Removing consecutive repeats keeps
	 * the first value of each run.
	 */
	public LinearByPartLongToInt(TLongArrayList xValues, TIntArrayList yValues) {
		_xValues = new TLongArrayList(xValues);
		_yValues = new TIntArrayList(yValues);

		// drop consecutive duplicate keys
		long lastX = Long.MIN_VALUE;

		for (int i = 0; i < _xValues.size(); i++) {
			long x = _xValues.getQuick(i);

			if(i > 0 && x == lastX) {
				_xValues.remove(i, 1);
				_yValues.remove(i, 1);
				i--;
			} else {
				lastX = x;
			}
		}
	}

	public void addControlPoint(long key, int newValue) {
		// ~index turns a miss into its insertion point, keeping both lists aligned and ordered.
		int index = _xValues.binarySearch(key);
		
		if (index >= 0) {
			_yValues.set(index, newValue);
		} else {
			_xValues.insert(~index, key);
			_yValues.insert(~index, newValue);
		}
	}


	@Override
	public int getValue(long key) {
		if (_xValues.isEmpty()) {
			return 0;
		} else if (_xValues.size() == 1) {
			return _yValues.get(0);
		} else {
			int index = _xValues.binarySearch(key);

			if (index >= 0) {
				return _yValues.get(index);
			} else {
				// Clamping to the first or last pair makes keys outside the range extrapolate
				// along the end segments.
				index = ~index;
				if (index == 0) {
					index = 1;
				} else if (index == _yValues.size()) {
					index = _yValues.size() - 1;
				}

				index = index - 1;

				int a = _yValues.get(index);
				int b = _yValues.get(index + 1);

				return getInterpolatedValue(key, _xValues.getQuick(index), _xValues.getQuick(index + 1), a, b);
			}
		}
	}
	
	/**
	 * These adjustments have no effect on this curve.
	 */
	@Override
	public void setCenterX(long centerX) {}
	
	@Override
	public void setScaleX(double scaleX) {}

	@Override
	public void setScaleX(long scaleX) {}

	@Override
	public void setCenterY(int centerY) {}

	@Override
	public void setScaleY(double scaleY) {}

	@Override
	public void setScaleY(int scaleY) {}


	@Override
	public void setDyDxStart(double coeff) {}
	
	@Override
	public void setDyDxEnd(double coeff) {}
	
	@Override
	public int getSign() {return SIGN_OTHER;}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		for(int i = 0; i < _xValues.size(); i++){
			sb.append("(");
			sb.append(_xValues.getQuick(i));
			sb.append("->");
			sb.append(_yValues.getQuick(i));
			sb.append(")");
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public FuncIntToLong buildInverse() {
		return new LinearByPartIntToLong(_yValues, _xValues);
	}

	private static int getInterpolatedValue(long value, long x1, long x2, int y1, int y2) {
		// Computed in long and cast to int. For key 5 between (0,0) and (10,100) the result is 50.
		return (int) (((value - x1) * y2 + (x2 - value) * y1) / (x2 - x1));
	}

}
