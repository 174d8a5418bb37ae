package com.mideren.intervals;

/**
 * IntegerEnumerator is a special integer iterator. It loops through an integer interval,
 * placing the elements in such an order that all parts of the interval are equally sampled
 * at each step. 
 *
 */
public class IntegerEnumerator {

	// Integer intervals are kept in a circular queue split in 2 arrays: the start elements and the end elements
	final int[] starts;
	final int[] ends;
	final int count;
	int index;
	int endIndex;

	/**
	 * Pops the front interval, returns its middle and queues its non-empty halves; e.g. 0..6
	 * yields 3,1,5,0,2,4,6.
	 */
	public int getNext(){
		int start=starts[index];
		int end=ends[index];
		if(start!=end){
			// The shift rounds down, also for negative bounds.
			int middle = (start+end)>>1;
			// The left half is empty when middle equals start.
			if(middle>start){
				endIndex = (endIndex+1)%starts.length;
				starts[endIndex]=start;
				ends[endIndex]=middle-1;
			}
			endIndex = (endIndex+1)%starts.length;
			starts[endIndex]=middle+1;
			ends[endIndex]=end;
			start = middle;
		}
		index=(index+1)%starts.length;
		return start;
	}
	
	/**
	 * Constructor
	 * @param low The low end of the interval
	 * @param high The high end of the interval
	 */
	public IntegerEnumerator(int low,int high) {
		count = high-low+1;
		// One slot more than the values, so that a full queue never looks empty.
		starts = new int[count+1];
		ends = new int[count+1];
		starts[0]=low;
		ends[0]=high;
		index=0;
		endIndex=0;
	}

	/**
	 * Returns true if the queue of intervals is not empty
	 */
	public boolean hasNext() {
		// The queue holds index..endIndex, so it is empty once endIndex sits just behind index.
		return ((endIndex+1)%starts.length)!=index;
	}

	/**
	 * Puts all the integers of the enumeration in the correct order in an array and returns it.
	 */
	public int[] getReorderedContent() {
		int[] result = new int[count];
		int i=0;
		while(hasNext()){
			result[i]=getNext();
			i++;
		}
		return result;
	}
}
