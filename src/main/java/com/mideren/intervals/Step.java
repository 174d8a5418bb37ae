package com.mideren.intervals;

/**
 * The Step class is a pair of a position and a value. It is supposed to be used
 * as an element of StepIntegerFunction
 */

public class Step  implements Cloneable{

	/**
	 * The function takes _value from _position up to the next step's position.
	 */
	int _position;
	int _value;
	
	public Object clone(){
		return new Step(_position,_value);
	}
	
	Step(int position,int value){
		_position=position;
		_value=value;
	}
	
	public String toString(){
		return "("+_position+","+_value+")";
	}
};
