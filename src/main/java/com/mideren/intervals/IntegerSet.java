package com.mideren.intervals;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/*  IntegerSet stores a set of integers. These are conceptually stored in a list. 
    The implementation keeps a list of ranges in increasing bound order. */
public class IntegerSet implements Iterable<IntegerRange>{
	public final static int NegInfinity = Integer.MIN_VALUE;
	public final static int PosInfinity = Integer.MAX_VALUE;
	public final static int INDEX_NOT_FOUND = -1;
	/**
	 * Ranges are sorted, disjoint and separated by at least one missing integer; lookups stop
	 * early relying on this.
	 */
	private LinkedList<IntegerRange> _rangeList;
	
	
	/*** Constructors ***/
	
	public IntegerSet(){
		_rangeList= new LinkedList<IntegerRange>();
	}

	/**
	 * Returns an itertor over the ranges
	 */
	public Iterator<IntegerRange> iterator() {
		return _rangeList.iterator();
	}
	
	/**
	 * Copy Constructor
	 * @param IS
	 */
	public IntegerSet(IntegerSet IS){
		// Each IntegerRange is copied, so in-place changes from subtract or insertEmptyRange stay in
		// one set.
		_rangeList=new LinkedList<IntegerRange>();
		for(IntegerRange rng:IS._rangeList){
			_rangeList.addLast(new IntegerRange(rng));
		}
	}	

	/**
	 * Constructs an IntegerSet from the function. Every position where the function value
	 * is at least minInsideValue is an element of the created set.
	 * @param SIF
	 * @param minInsideValue
	 */

	public IntegerSet(StepIntegerFunction SIF, int minInsideValue){
		_rangeList=new LinkedList<IntegerRange>();
		boolean hasOpenSeg=SIF.getValue(NegInfinity)>=minInsideValue;
		int segstart=NegInfinity;
		for(Step step:SIF){
			if(hasOpenSeg && step._value<minInsideValue){
				// The segment ends just before the position where the value drops below the
				// threshold.
				int segend=step._position;
				_rangeList.add(new IntegerRange(segstart,segend-1));
				hasOpenSeg=false;
			}
			else if(!hasOpenSeg && step._value>=minInsideValue){
				segstart=step._position;
				hasOpenSeg=true;
			}
		}
		if(hasOpenSeg){
			int segend=PosInfinity;
			_rangeList.add(new IntegerRange(segstart,segend));
		}
	}
	
	public IntegerSet(IntegerRange... ranges){
		int minpos=NegInfinity;
		_rangeList=new LinkedList<IntegerRange>();
		for(IntegerRange range:ranges){
			if(range.getLow()<minpos)
				throw new IllegalArgumentException("Low range bound not bigger than previous high bound");
			// +2 demands a gap integer, so contiguous ranges such as [1,3],[4,5] are rejected.
			minpos=range.getHigh()+2;
			_rangeList.add(range);
		}
	}

	/*** Getters ***/
	
	public boolean isEmpty() {
		return _rangeList.isEmpty();
	}

	public int getLowBound() {
		return _rangeList.getFirst().getLow();
	}

	public int getRangeCount(){
		return _rangeList.size();
	} 
	
	public IntegerRange getRange(int index){
		return _rangeList.get(index);
	}
	
	public boolean equals(Object o){
		if(!(o instanceof IntegerSet)) return false;
		IntegerSet rdr=(IntegerSet) o;
		if(_rangeList.size()!=rdr._rangeList.size()) return false;
		for(int i=0;i<_rangeList.size();i++) {
			if(!_rangeList.get(i).equals(rdr._rangeList.get(i))) return false;
		}
		return true;
	}

	public IntegerRange getFirstRange(){
		if(_rangeList.isEmpty()) return null;
		return _rangeList.getFirst();
	}

	public IntegerRange getLastRange(){
		if(_rangeList.isEmpty()) return null;
		return _rangeList.getLast();
	}
	
	public int getIntegerRangeIndex(int value){
		for(int i=0;i<this.getRangeCount();i++) {
			IntegerRange range=this.getRange(i);
			if(range.contains(value)) return i;
		}
		return INDEX_NOT_FOUND;
	}
	
	public static IntegerSet union(IntegerSet range1,IntegerSet range2){
		StepIntegerFunction combSif=new StepIntegerFunction(range1);
		combSif.add(new StepIntegerFunction(range2));
		// The sum is 1 where either set holds a value and 2 where both do; e.g. [0,4] and [3,9]
		// give union [0,9] and intersection [3,4].
		return new IntegerSet(combSif,1);
	}

	public void union(IntegerSet range2){
		_rangeList=union(this,range2)._rangeList;
	}

	public static IntegerSet intersection(IntegerSet range1,IntegerSet range2){
		StepIntegerFunction combSif=new StepIntegerFunction(range1);
		combSif.add(new StepIntegerFunction(range2));
		return new IntegerSet(combSif,2);
	}

	public static IntegerSet complement(IntegerSet integerSet) {
		StepIntegerFunction sintf = new StepIntegerFunction(integerSet);
		sintf.negate();
		// Negated values are -1 inside and 0 outside, so threshold 0 keeps the outside.
		return new IntegerSet(sintf, 0);
	}

	public static IntegerSet minus(IntegerSet set1, IntegerSet set2) {
		return intersection(set1, complement(set2));
	}

	public void subtract2(IntegerSet range2){
		_rangeList=minus(this,range2)._rangeList;
	}

	/**
	 * Subtracts range2 from this set in place
	 * @param range2
	 */
	public void subtract(IntegerSet range2){
		// Walks both sorted lists once, trimming, splitting or removing ranges of this set in
		// place; range2 is left as is.
		ListIterator<IntegerRange> ir=this._rangeList.listIterator();
		ListIterator<IntegerRange> iir=range2._rangeList.listIterator();
		boolean done=false;

		while(ir.hasNext() && !done){
			boolean donerng=false;
			IntegerRange rng=ir.next();
			while(!donerng){
				if(iir.hasNext()){
					IntegerRange irng=iir.next();
					if(irng.getHigh()<rng.getLow()){
						continue;
					}
					if(irng.getLow()>rng.getHigh()){
						// Step back so this subtracted range is tested against the next rng too.
						iir.previous();
						donerng=true;
					}
					else if(rng.getLow()<irng.getLow()){
						// The subtracted range starts inside rng: only the part below it stays in
						// rng.
						int os=rng.getHigh();
						rng.setHigh(irng.getLow()-1);
						if(irng.getHigh()<os){
							//need to cut it down
							ir.add(new IntegerRange(irng.getHigh()+1,os));
							// Stepping back over both pieces revisits the trimmed rng, which the
							// next subtracted range lies above, then tests the remainder.
							ir.previous();
							ir.previous();
							donerng=true;
						}
						else if(os<irng.getHigh()){
							// The subtracted range runs past rng and may cut the next one too.
							iir.previous();
						}
					}
					else if(irng.getHigh()<rng.getHigh()){
						// The front of rng is cut off; revisit the rest against later subtracted
						// ranges.
						rng.setLow(irng.getHigh()+1);
						ir.previous();
						donerng=true;
					}
					else if(irng.getHigh()==rng.getHigh()){
						ir.remove();
						donerng=true;
					}
					else{
						//difference > 0
						ir.remove();
						iir.previous();
						donerng=true;
					}
				}
				else{
					done=true;
					donerng=true;
				}
			}
		}
	}
	
	
	public String toString(){
		if(this.isEmpty())
			return "[]";
		if(this.getRangeCount()==1) 
			return this.getFirstRange().toString();
		String result="";
		result+="(";
		for(int i=0;i<this.getRangeCount();i++) {
			IntegerRange range=this.getRange(i);
			result+=range.toString();
		}
		result+=")";
		return result;
	}

	public boolean contains(int val) {
		return getRangeFor(val) != null;
	}
	
	/**
	 * Find the range that contains val.
	 * @param val
	 * @return the index of the found range or INDEX_NOT_FOUND if none is found. 
	 */
	public int getRangeIndexFor(int val) {
		int idx = 0;
		for(IntegerRange rng : _rangeList) {
			if(rng.contains(val)) {
				return idx;
			}
			else if(val <= rng.getHigh()) {
				break;
			}
			idx++;
		}
		return INDEX_NOT_FOUND;
	}

	/**
	 * find the range that contains val.
	 * @param val
	 * @return the range that contains the value or null if none is found.
	 */
	public IntegerRange getRangeFor(int val) {
		for(IntegerRange rng : _rangeList) {
			if(rng.contains(val)) {
				return rng;
			}
			else if(val <= rng.getHigh()) {
				break;
			}
		}
		return null;
	}

	/**
	 * Returns the highest range whose low bound is
	 * before or at value. 
	 * If there are no such ranges in the set,
	 * null is returned.
	 * @param value
	 */
	public IntegerRange getBiggerRangeBeforeOrContaining(int value){
		ListIterator<IntegerRange> ri = _rangeList.listIterator(_rangeList.size());
		while(ri.hasPrevious()){
			IntegerRange tr = ri.previous();
			// A range starting exactly at value contains it.
			if(tr.getLow() <= value)return tr;
		}
		return null;
	}

	/**
	 * Returns the highest range that is completely before
	 * value. If there are no ranges in the set
	 * that are before value, then
	 * null is returned.
	 * @param value
	 */
	public IntegerRange getBiggerRangeBefore(int value) {
		ListIterator<IntegerRange> ri = _rangeList.listIterator(_rangeList.size());
		while(ri.hasPrevious()){
			IntegerRange tr = ri.previous();
			if(tr.getHigh() < value)return tr;
		}
		return null;
	}

	public int getBiggerRangeIndexBefore(int value) {
		int idx = _rangeList.size();
		ListIterator<IntegerRange> ri = _rangeList.listIterator(idx);
		while(ri.hasPrevious()){
			idx -= 1;
			IntegerRange tr = ri.previous();
			if(tr.getHigh() < value)return idx;
		}
		return INDEX_NOT_FOUND;
	}

	public int size() {
		int result = 0;
		for(IntegerRange rng : _rangeList) {
			result += rng.size();
		}
		return result;
	}

	public int getExtent() {
		if(_rangeList.isEmpty()) return 0;
		// Gaps count too; e.g. [2,3],[7,9] gives 8.
		return _rangeList.getLast()._high + 1 - _rangeList.getFirst()._low;
	}

	public void insertEmptyRange(int value, int length) {
		// Shifts every integer at or above value up by length; e.g. [0,9] with (5,3) becomes
		// [0,4],[8,12].
		int idx = getRangeIndexContaining(value);
		if(idx >= 0) {
			IntegerRange rng = _rangeList.get(idx);
			if(rng._low == value) {
				for(ListIterator<IntegerRange> it = _rangeList.listIterator(idx); it.hasNext(); ) {
					IntegerRange curRng = it.next();
					curRng._low +=  length;
					curRng._high +=  length;
				}
			}
			else {
				int oldHigh = rng._high;
				rng._high = value-1;
				rng = new IntegerRange(value+length,oldHigh+length);
				_rangeList.add(idx+1,rng);
				for(ListIterator<IntegerRange> it = _rangeList.listIterator(idx+2); it.hasNext(); ) {
					IntegerRange curRng = it.next();
					curRng._low += length;
					curRng._high +=  length;
				}
			}
		}
		else {
			int insIdx = ~idx;
			for(ListIterator<IntegerRange> it = _rangeList.listIterator(insIdx); it.hasNext(); ) {
				IntegerRange curRng = it.next();
				curRng._low +=  length;
				curRng._high +=  length;
			}
		}
	}

	// Returns the index of the range containing value, or the bitwise complement of the insertion index
	private int getRangeIndexContaining(int value) {
		// E.g. for [0,4],[10,12], value 7 gives ~1 = -2 and value -3 gives -1.
		int i = 0;
		for(IntegerRange rng : _rangeList) {
			if(value < rng._low) {
				return ~i;
			}
			else if(rng.contains(value)) {
				return i;
			}
			i++;
		}
		return ~i;
	}

	public void addRangeTriviallyAtTheEnd(int low, int high) {
		if(!_rangeList.isEmpty()) {
			// Only low is checked against the last high; the range is appended without merging.
			if(low <= _rangeList.getLast()._high) {
				throw new IllegalArgumentException("Range ["+low+","+high+"] cannot inserted trivially at the end.");
			}
		}
		_rangeList.add(new IntegerRange(low,high));
	}
	
	public void addRangeTriviallyAtTheBegining(int low, int high) {
		if(!_rangeList.isEmpty()) {
			if(high >= _rangeList.getFirst()._low) {
				throw new IllegalArgumentException("Range ["+low+","+high+"] cannot inserted trivially at the begining.");
			}
		}
		_rangeList.add(0,new IntegerRange(low,high));
	}
}
