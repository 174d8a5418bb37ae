/*
 * Stores points as two parallel Trove int lists, one of times and one of values, that grow at the
 * end or are prepended from another sequence. Beside the points it keeps a last date, last level
 * and first created date, which setLastValues sets together. get pairs the entries at one index
 * into a Point.
 */
package com.mideren.bsnap.model;

import gnu.trove.list.array.TIntArrayList;

public class ValueTimeSequence {
	
	final static int SIZE_INCREMENT =10;
	
	TIntArrayList _times;
	TIntArrayList _values;
	
	private long _lastDate;
	private int _lastLevel;
	private boolean _isFromStartOfTimes;
	private long _firstCreatedDate;
	
	public ValueTimeSequence(){
		// Starts with capacity 20 and Integer.MIN_VALUE as the lists' no-entry value; the last
		// date is the creation time and the last level 50 until setLastValues.
		_times = new TIntArrayList(SIZE_INCREMENT*2, Integer.MIN_VALUE);
		_values = new TIntArrayList(SIZE_INCREMENT*2, Integer.MIN_VALUE);
		_lastDate = System.currentTimeMillis();
		_lastLevel = 50;
	}
	
	public void addValueAtTheEnd(int time,int value){
		_times.add(time);
		_values.add(value);
	}

	public Point get(int index){
		return new Point(_times.get(index), _values.get(index));
	}

	public int size(){
		return _times.size();
	}
	
	public void setLastValues(long lastDate, int lastLevel, long firstDate){
		_lastDate = lastDate; 
		_lastLevel = lastLevel;
		_firstCreatedDate = firstDate;
	}
	
	public long getLastDate() {
		return _lastDate;
	}

	public int getLastLevel() {
		return _lastLevel;
	}

	public boolean isFromStartOfTimes() {
		return _isFromStartOfTimes;
	}

	public void setIsFromStartOfTimes() {
		_isFromStartOfTimes = true;
	}

	/**
	 * Inserts newSeq's points before this sequence's, keeping their order. Its last date and level
	 * are taken only when this sequence is empty, its start-of-times flag always replaces ours,
	 * and the first created date is not copied.
	 */
	public void prepend(ValueTimeSequence newSeq) {
		if (this.size()==0){
			_lastDate = newSeq._lastDate;
			_lastLevel = newSeq._lastLevel;
		}
		if (newSeq.size()!=0){
			_times.insert(0, newSeq._times.toArray());
			_values.insert(0, newSeq._values.toArray());
		}
		_isFromStartOfTimes = newSeq._isFromStartOfTimes;
	}

	public long getFirstCreatedDate() {		
		return _firstCreatedDate;
	}

	@Override
	public String toString()
	{
	    StringBuffer buff = new StringBuffer();
	    for (int i = 0; i < size(); i++)
	    {
	        buff.append("("+_values.get(i)+","+_times.get(i)+")");
	    }
	    return buff.toString();
	}

}
