/*
 * Stores a piecewise-constant integer function as a list of (position, value) steps in increasing
 * position order, where each value holds from its position up to the next step. A set becomes an
 * indicator function, 1 inside its ranges and 0 outside; add sums two functions and negate flips
 * signs.
 */
package com.mideren.intervals;

import java.util.Iterator;
import java.util.LinkedList;

public class StepIntegerFunction implements Iterable<Step>{

	private LinkedList<Step> _stepList = new LinkedList<Step>();
	
	public StepIntegerFunction(IntegerSet l){
		// The leading 0 step makes the value below the first range 0 rather than that range's 1.
		if (!l.contains(IntegerSet.NegInfinity)){
			_stepList.add(new Step(IntegerSet.NegInfinity,0));
		}
		for(IntegerRange range : l) {
			_stepList.add(new Step(range.getLow(), 1));
			// A range ending at PosInfinity gets no closing step, since high+1 would overflow.
			if(range.getHigh() != IntegerSet.PosInfinity) {
				_stepList.add(new Step(range.getHigh()+1, 0));
			}
		}
	}
	
	public int getHighBound(){
		return _stepList.getLast()._value;
	}
	
	public int getLowBound(){
		return _stepList.getFirst()._value;
	}

	public void add(StepIntegerFunction r2) {
		LinkedList<Step> resList = new LinkedList<Step>();
		int i1=0;
		int i2=0;
		// low1 and low2 track each function's current value as the merge advances.
		int low1=this.getLowBound();
		int low2=r2.getLowBound();
		
		while(i1!=_stepList.size() && i2!=r2._stepList.size()){
			Step step1 = _stepList.get(i1);
			Step step2 = r2._stepList.get(i2);
			// A step from one side adds the other side's current value, e.g. (5,1) with low2 at 1
			// gives (5,2).
			if(step1._position<step2._position){
				resList.add(new Step(step1._position,step1._value+low2));
				i1++;
				low1=step1._value;
			}
			else if(step1._position>step2._position){
				resList.add(new Step(step2._position,step2._value+low1));
				i2++;
				low2=step2._value;
			}
			else{
				resList.add(new Step(step1._position,step2._value+step1._value));
				i1++;
				i2++;
				low1=step1._value;
				low2=step2._value;
			}
		}
		for(;i1!=_stepList.size();i1++){
			Step step1 = _stepList.get(i1);
			resList.add(new Step(step1._position,step1._value+low2));
		}
		
		for(;i2!=r2._stepList.size();i2++){
			Step step2 = r2._stepList.get(i2);
			resList.add(new Step(step2._position,step2._value+low1));
		}
		_stepList = resList;
	}

	/**
	 * Returns the value of the last step at or before position, or the first step's value if
	 * position precedes them all.
	 */
	public int getValue(int position){
		int lastVal = this.getLowBound();
		for(Step step:this){
			if(step._position>position){
				break;
			}
			lastVal=step._value;
		}
		return lastVal;
	}
	
	public int getStepCount(){
		return _stepList.size();
	}
	
	public int getStepPosition(int i) {
		return _stepList.get(i)._position;	
	}
	
	public int getStepValue(int i) {
		return _stepList.get(i)._value;	
	}
	
	public String toString(){
		String result="[";
		for(Step step:_stepList){
			result+=step.toString();
		}
		result+="]";
		return result;
	}

	@Override
	public Iterator<Step> iterator() {
		return _stepList.iterator();
	}

	public void negate() {
		for(Step step:_stepList){
			step._value = -step._value;
		}
	}
	
}
