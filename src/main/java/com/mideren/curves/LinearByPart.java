/*
 * Maps numeric keys to numeric values by straight-line interpolation between control points held
 * in a TreeMap sorted by key. Subclasses fix the two number types and supply three things: the
 * value of an empty curve, an empty curve of the swapped type used by buildInverse, and the
 * interpolation arithmetic. getValue returns a stored value on an exact key match and otherwise
 * interpolates between the two neighbouring points, or extrapolates from the two outermost points
 * when the key lies outside the range.
 */
package com.mideren.curves;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings({"unchecked"})
public abstract class LinearByPart<KEY_TYPE extends Number, VALUE_TYPE extends Number> {
	// Kept sorted by key. A repeated key replaces its earlier value.
	private TreeMap<KEY_TYPE, VALUE_TYPE> _controlPoints;

	protected LinearByPart() {
		_controlPoints = new TreeMap<KEY_TYPE, VALUE_TYPE>();
	}

	protected abstract VALUE_TYPE getNeutral();

	protected abstract LinearByPart<VALUE_TYPE, KEY_TYPE> getInverseMapping();

	protected abstract VALUE_TYPE getInterpolatedValue(KEY_TYPE key, KEY_TYPE before, KEY_TYPE after, VALUE_TYPE valueBefore, VALUE_TYPE valueAfter);

	public void addControlPoint(KEY_TYPE key, VALUE_TYPE value) {
		_controlPoints.put(key, value);
	}

	public VALUE_TYPE getValue(KEY_TYPE key) {
		if (_controlPoints.isEmpty()) {
			// With no points the curve is the subclass's neutral value. With one point it is
			// constant.
			return getNeutral();
		} else if (_controlPoints.size() == 1) {
			return _controlPoints.entrySet().iterator().next().getValue();
		} else {
			VALUE_TYPE currentMapping = _controlPoints.get(key);
			if (currentMapping != null) {
				return currentMapping;
			} else {
				// headMap holds keys strictly below the key. tailMap holds keys from the key up,
				// which here means strictly above because an exact match already returned.
				SortedMap<KEY_TYPE, VALUE_TYPE> before = _controlPoints.headMap(key);
				SortedMap<KEY_TYPE, VALUE_TYPE> after = _controlPoints.tailMap(key);

				KEY_TYPE a;
				KEY_TYPE b;

				// Below the first key, the first two points give the line to extend. For points
				// (0,0),(10,100) and key -5 that is -50 with linear arithmetic.
				if (before.isEmpty()) {
					a = _controlPoints.firstKey();
					Iterator<Map.Entry<KEY_TYPE, VALUE_TYPE>> it = _controlPoints.entrySet().iterator();
					it.next();
					b = it.next().getKey();
				} else if (after.isEmpty()) {
					b = _controlPoints.lastKey();
					a = _controlPoints.headMap(b).lastKey();
				} else {
					a = before.lastKey();
					b = after.firstKey();
				}

				return getInterpolatedValue(key,  a,  b,  _controlPoints.get(a),  _controlPoints.get(b));
			}
		}
	}

	public LinearByPart<VALUE_TYPE, KEY_TYPE> buildInverse() {
		// The subclass returns an empty curve of the swapped types. Values become keys, and when
		// values repeat the entry with the largest original key wins, since iteration runs in
		// ascending key order and put overwrites.
		LinearByPart<VALUE_TYPE, KEY_TYPE> inverse = getInverseMapping();
		for (Map.Entry<KEY_TYPE, VALUE_TYPE> controlPoint : _controlPoints.entrySet()) {
			inverse.addControlPoint(controlPoint.getValue(), controlPoint.getKey());
		}
		return inverse;
	}

	@Override
	public String toString() {
		String retValue = "{";
		// Gives "{(k1->v1)(k2->v2)}" in key order, with formatting delegated to the two
		// overridable hooks below.
		for (Map.Entry<KEY_TYPE, VALUE_TYPE> controlPoint : _controlPoints.entrySet()) {
			retValue += "(" + getKeyAsString(controlPoint.getKey()) + "->" + getValueAsString(controlPoint.getValue()) + ")";
		}
		return retValue + "}";
	}

	protected String getKeyAsString(KEY_TYPE key){
		return key.toString();
	}

	protected String getValueAsString(VALUE_TYPE value){
		return value.toString();
	}
}
