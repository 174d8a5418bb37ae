/*
 * Int-to-long piecewise-linear curve kept in parallel Trove lists, with int keys ascending and
 * long values at matching indices. Lookups and inserts use binary search, evaluation interpolates
 * or extrapolates from the outermost pair, and buildInverse produces a LinearByPartLongToInt.
 * Monotonicity is computed lazily by getSign and cached. addControlPoint and removeControlPoint
 * reset the cache so the next getSign call recomputes it. Centre, scale and slope setters do
 * nothing.
 */
package com.mideren.curves;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.list.array.TLongArrayList;

public class LinearByPartIntToLong implements FuncIntToLong {

	/**
	 * Parallel to _yValues and kept ascending, as binarySearch requires.
	 */
	private final TIntArrayList _xValues;
	private final TLongArrayList _yValues;
	/**
	 * Cached monotonicity; SIGN_UNKNOWN means not yet computed.
	 */
	private int _sign;
	

	/**
	 * Both lists must have equal length and keys already ascending. Copies are taken before
	 * duplicates are removed.
	 */
	public LinearByPartIntToLong(TIntArrayList xValues, TLongArrayList yValues) {
		_sign = SIGN_UNKNOWN;
		_xValues = new TIntArrayList(xValues);
		_yValues = new TLongArrayList(yValues);

		// drop consecutive duplicate keys
		int lastX = Integer.MIN_VALUE;

		for (int i = 0; i < _xValues.size(); i++) {
			int x = _xValues.get(i);
			if(i > 0 && x == lastX) {
				_xValues.remove(i, 1);
				_yValues.remove(i, 1);
				// Stepping back re-examines slot i, which now holds the entry after the removed
				// one. This is how runs such as [4,4,4] collapse to a single 4.
				i--;
			} else {
				lastX = x;
			}
		}
	}

	public LinearByPartIntToLong() {
		_sign = SIGN_UNKNOWN;
		_xValues = new TIntArrayList();
		_yValues = new TLongArrayList();
	}

	/**
	 * Centre, scale and slope adjustments have no effect on this curve.
	 */
	@Override
	public void setCenterX(int centerX) {}

	@Override
	public void setCenterY(long centerY) {}

	@Override
	public void setScaleX(double scaleX) {}

	@Override
	public void setScaleX(int scaleX) {}

	@Override
	public void setScaleY(double scaleY) {}

	@Override
	public void setScaleY(long scaleY) {}

	@Override
	public void setDyDxStart(double coeff) {}

	@Override
	public void setDyDxEnd(double coeff) {}


	@Override
	public int getSign() {
		if (_sign == SIGN_UNKNOWN) {
			_sign = computeSign();
		}
		return _sign;
	}

	/**
	 * Strictly increasing or strictly decreasing values give the matching sign. Anything else,
	 * including any equal neighbours or fewer than two points, gives SIGN_OTHER. Values 1,3,5 are
	 * increasing, and 1,3,2 are SIGN_OTHER.
	 */
	private int computeSign()  {
		if (_yValues.size() <= 1){
			return SIGN_OTHER;
		}
		int sign;
		long lastY = _yValues.getQuick(0);
		long y = _yValues.getQuick(1);

		if (y == lastY){
			return SIGN_OTHER;
		} else if (y > lastY) {
			sign = SIGN_INCREASING_STRICTLY;
			for(int i=2; i<_yValues.size(); i++){
				lastY = y;
				y = _yValues.getQuick(i);
				if (y <= lastY) {
					return SIGN_OTHER;
				}
			}
		} else {
			sign = SIGN_DECREASING_STRICTLY;
			for(int i=2; i<_yValues.size(); i++){
				lastY = y;
				y = _yValues.getQuick(i);
				if (y >= lastY) {
					return SIGN_OTHER;
				}
			}
		}
		return sign;
	}

	@Override
	public void addControlPoint(int key, long newValue) {
		int index = _xValues.binarySearch(key);
		// Any added or changed point can alter monotonicity, so the cached sign is discarded.
		_sign = SIGN_UNKNOWN;
		if (index >= 0) {
			_yValues.set(index, newValue);
		} else {
			_xValues.insert(~index, key);
			_yValues.insert(~index, newValue);
		}
	}

	/**
	 * The key must already be a control point, because the binarySearch result is used directly as
	 * the removal index.
	 */
	public void removeControlPoint(int key) {
		int index = _xValues.binarySearch(key);
		_xValues.remove(index, 1);
		_yValues.remove(index, 1);
		_sign = SIGN_UNKNOWN;
	}

	@Override
	public long getValue(int key) {
		TIntArrayList xValues = this._xValues;
		TLongArrayList yValues = this._yValues;

		if (xValues.isEmpty()) {
			return 0;
		} else if (xValues.size() == 1) {
			return _yValues.getQuick(0);
		} else {
			int index = xValues.binarySearch(key);

			if (index >= 0) {
				return yValues.getQuick(index);
			} else {
				// Out-of-range keys are clamped to the first or last pair, so keys outside the
				// points extrapolate along the end segments.
				index = ~index;
				if (index == 0) {
					index = 1;
				} else if (index == yValues.size()) {
					index = yValues.size() - 1;
				}

				index = index - 1;

				long a = yValues.getQuick(index);
				long b = yValues.getQuick(index + 1);

				return getInterpolatedValue(key, xValues.get(index), xValues.get(index + 1), a, b);
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < _xValues.size(); i++) {
			sb.append("(");
			sb.append(_xValues.get(i));
			sb.append("->");
			sb.append(getValueAsString(_yValues.get(i)));
			sb.append(")");
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Overridable hook that formats each value in toString.
	 */
	protected String getValueAsString(long y) {
		return String.valueOf(y);
	}

	@Override
	public LinearByPartLongToInt buildInverse() {
		return new LinearByPartLongToInt(_yValues, _xValues);
	}

	/**
	 * Key differences are taken in int and then multiplied by the long values, with truncating
	 * division. For key 5 between (0,0) and (10,1000) this gives (5*1000 + 5*0)/10 = 500.
	 */
	private static long getInterpolatedValue(int value, int x1, int x2, long y1, long y2) {
		return ((value - x1) * y2 + (x2 - value) * y1) / (x2 - x1);
	}

	@Override
	public FuncLongToInt buildInverse(int approxYMax) {
		return buildInverse();
	}

}
