/*
 * Adapts a float spline held by the wrapping superclass to int input and output: x is converted to
 * float, and the float result is truncated toward zero.
 */
package com.mideren.curves;

public class CubicSplineIntToInt extends CubicSplineWrappedFloat implements FuncIntToInt
{
	public CubicSplineIntToInt()
	{
	}
	
	public CubicSplineIntToInt(SplineFloat splineFloat)
	{
		super(splineFloat);
	}

	@Override
	public void addControlPoint(int x, int y)
	{
		_cubicSplineFloat.addControlPoint(x, y);
	}

	@Override
	public int getValue(int x)
	{
		return (int) _cubicSplineFloat.getValue(x);
	}

	protected String getValueAsString(long value)
	{
		return String.valueOf(value);
	}

	@Override
	public FuncIntToInt buildInverse()
	{
		return new CubicSplineIntToInt(_cubicSplineFloat.buildInverse());
	}

	/**
	 * The capacity is ignored; the result is the same as buildInverse().
	 */
	@Override
	public FuncIntToInt buildInverse(int arrayCapacity)
	{
		return buildInverse();
	}
}
