package com.mideren.intervals;

/***
 * This class provides functionality to divide a range of values in steps of equal
 * width, while also returning intermediate (reordered) values between the interval bounds
 * as soon as possible.
 *
 */
public class EvenlySpreadEnumeration {

	final private int _startValue;
	final private int _endValue;
	final private int _valueCount;
	final private int _shift;
	
	public EvenlySpreadEnumeration(int startValue, int endValue) {
		_startValue = startValue;
		_endValue = endValue;
		_valueCount = endValue-startValue+1;
		// Bit reversal needs a power-of-two count, e.g. 3..10 gives 8 values.
		if(Integer.bitCount(_valueCount)!=1) throw new IllegalArgumentException("Interval should be a power of 2");
		// For 8 values this is 29, leaving the top 3 reversed bits.
		_shift = Integer.numberOfLeadingZeros(_valueCount-1);
	}

	public int getValueFromIndex(int index) {
		if(index < 0 || index >= _valueCount) throw new IllegalArgumentException("Bad index");
		// index-1 never reverses to all ones, so the end is returned here instead. Order for 8
		// values: end, +0, +4, +2, +6.
		if(index==0) return _endValue;
		// bit-reversal of the index spreads consecutive indices across the interval
		int val = Integer.reverse(index-1);
		val = val >>> _shift;
		return _startValue+val;
	}
	
	public int getEndValue() {
		return _endValue;
	}

	public int getValueCount() {
		return _valueCount;
	}

	
}
