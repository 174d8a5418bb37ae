/*
 * Int-to-int piecewise-linear curve stored as two parallel Trove int lists, with keys ascending
 * and each value at its key's index. Points come from the constructor lists or from
 * addControlPoint. getValue finds the key by binary search and either returns the stored value or
 * interpolates, extrapolating past either end with the outermost pair. Scale and slope setters are
 * accepted but ignored.
 */
package com.mideren.curves;

import gnu.trove.list.array.TIntArrayList;

public final class LinearByPartIntToInt implements FuncIntToInt {

	/**
	 * Parallel to _yValues and sorted ascending, since both binarySearch calls depend on that
	 * order.
	 */
	private final TIntArrayList _xValues;
	private final TIntArrayList _yValues;


	/**
	 * Copies both lists, which must be the same length with keys already ascending. No sorting is
	 * done here.
	 */
	public LinearByPartIntToInt(TIntArrayList xValues, TIntArrayList yValues) {
		_xValues = new TIntArrayList(xValues);
		_yValues = new TIntArrayList(yValues);
		
		// drop consecutive duplicate keys
		int lastX = Integer.MIN_VALUE;
		int x = Integer.MIN_VALUE;
		int i = 0;
		while(i < _xValues.size()) {
			
			// Deletes each entry whose key equals the last kept key until a new key slides into
			// slot i. For keys [1,1,2] with values [a,b,c] the result is [1,2] with [a,c], so the
			// first value wins.
			while (i < _xValues.size() ){
				x = _xValues.get(i);
				if (i == 0 || x != lastX){
					break;
				}
				_xValues.remove(i, 1);
				_yValues.remove(i, 1);
			}
			
			i++;
			lastX = x;
		}
	}
	
	public LinearByPartIntToInt() {
		_xValues = new TIntArrayList();
		_yValues = new TIntArrayList();
	}

	@Override
	public void addControlPoint(int key, int newValue) {
		// A miss returns -(insertion point)-1, so ~index is the insertion point. Inserting at the
		// same position in both lists keeps them aligned and sorted. A hit overwrites the value.
		int index = _xValues.binarySearch(key);
		
		if (index >= 0) {
			_yValues.set(index, newValue);
		} else {
			_xValues.insert(~index, key);
			_yValues.insert(~index, newValue);
		}
	}


	@Override
	public int getValue(int key) {
		TIntArrayList xValues = this._xValues;
		TIntArrayList yValues = this._yValues;

		if (xValues.isEmpty()) {
			return 0;
		} else if (xValues.size() == 1) {
			return yValues.get(0);
		} else {
			int index = xValues.binarySearch(key);

			if (index >= 0) {
				return yValues.get(index);
			} else {
				// The insertion point is clamped so that index-1 and index form a valid pair. For
				// points (0,0),(10,100) and key 20 the insertion point is 2, which becomes 1, then
				// pair 0 and 1, giving (20*100 + -10*0)/10 = 200.
				index = ~index;
				if (index == 0) {
					index = 1;
				} else if (index == yValues.size()) {
					index = yValues.size() - 1;
				}

				index = index - 1;

				int a = yValues.get(index);
				int b = yValues.get(index + 1);

				return getInterpolatedValue(key, xValues.get(index), xValues.get(index + 1), a, b);
			}
		}
	}
	
	@Override
	public void setScaleX(double scaleX) {}
	
	@Override
	public void setScaleY(double scaleY) {}
	
	@Override
	public void setDyDxStart(double coeff) {}
	
	@Override
	public void setDyDxEnd(double coeff) {}
	
	/**
	 * Always SIGN_OTHER. The points are not inspected.
	 */
	@Override
	public int getSign() {return SIGN_OTHER;}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		for(int i = 0; i < _xValues.size(); i++){
			sb.append("(");
			sb.append(_xValues.get(i));
			sb.append("->");
			sb.append(_yValues.get(i));
			sb.append(")");
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public LinearByPartIntToInt buildInverse() {
		// Values become keys. The constructor drops only consecutive equal values and does not
		// sort, so lookups on the inverse work only when the values were ascending.
		return new LinearByPartIntToInt(_yValues, _xValues);
	}

	/**
	 * Weighted average in long arithmetic, truncated toward zero. Example: key 5 between (0,0) and
	 * (10,100) gives (5*100 + 5*0)/10 = 50.
	 */
	private static int getInterpolatedValue(int value, int x1, int x2, int y1, int y2) {
		return (int) ((((long) value - x1) * y2 + ((long) x2 - value) * y1) / ((long) x2 - x1));
	}

	@Override
	public FuncIntToInt buildInverse(int approxXMax) {
		return buildInverse();
	}
}
