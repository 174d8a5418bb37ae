package com.mideren.intervals;

/**
 * This class implements an integer range. It is not meant to
 * contain holes, it is only an interval
 *
 */
public class IntegerRange {
	int _low;
	int _high;
	
	/**
	 * The default range is empty because low exceeds high.
	 */
	public IntegerRange(){
		_low=1;
		_high=-1;
	}
	
	public IntegerRange(IntegerRange integerRange) {
		this(integerRange._low, integerRange._high);
	}

	/**
	 * Constructor
	 * @param low The low end of the interval
	 * @param high The high end of the interval
	 */
	public IntegerRange(int low,int high){
		_low=low;
		_high=high; 
	}

	public int getLow(){
		return _low;
	}

	public int getHigh(){
		return _high;
	}
	
	public void setLow(int low){
		_low=low;
	}

	public void setHigh(int high){
		_high=high;
	}

	/**
	 * Empty ranges get no special treatment; only the bounds are compared.
	 */
	public boolean includes(IntegerRange rng) {
		return (rng._low>=_low && rng._high<=_high);
	}


	public boolean intersects(IntegerRange rng) {
		return (rng._high>=_low && rng._low<=_high);
	}

	public boolean isEmpty() {
		return _low>_high;
	}
	
	// ----------- Debug Methods  --------------

	@Override
	public String toString(){
		if(!isEmpty()){
			return "["+_low+","+_high+"]";
		}
		else{
			return "[]";
		}
		
	}

	public void print(){
		if(!isEmpty()){
			System.out.print("[");
			System.out.print(_low);
			System.out.print(",");
			System.out.print(_high);
			System.out.print("]");
		}
		else {
			System.out.print("[]");
		}
		
	}

	public boolean contains(int val) {
		return val<=_high && val>=_low;
	}

	public boolean isContiguousTo(IntegerRange range){
		// True only when one range ends right before the other starts, with no gap and no overlap.
		return _low==range._high+1 || _high==range._low-1;
	}

	/**
	 * Returns the union of two contiguous ranges, or null if they are not contiguous.
	 */
	public static IntegerRange union(IntegerRange range1, IntegerRange range2){
		if(range1.isContiguousTo(range2)) {
			// range2 directly follows range1; otherwise range1 follows range2.
			if(range2._low==range1._high+1) {
				return new IntegerRange(range1._low,range2._high);
			}
			return new IntegerRange(range2._low,range1._high);
		}
		return null;
	}

	/**
	 * equals Method between this range and another.
	 */
	public boolean isEquals(IntegerRange range2){
		return _low==range2._low && _high==range2._high;
	}

	public int size() {
		// Count of integers, e.g. [3,7] gives 5; the default empty range gives -1.
		return _high + 1 - _low;
	}

	@Override
	public boolean equals(Object o){
		if (!(o instanceof IntegerRange)) return false;
		IntegerRange or=(IntegerRange)o;
		return _high==or._high && _low==or._low;
	}

};
