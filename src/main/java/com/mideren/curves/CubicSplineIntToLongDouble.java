/*
 * Maps int x to long y through a double spline that works in shifted and scaled coordinates. x is
 * moved by the x center and divided by the x scale before the spline, and the spline result is
 * multiplied by the y scale, truncated and moved by the y center.
 */
package com.mideren.curves;

public class CubicSplineIntToLongDouble extends CubicSplineWrappedDouble implements FuncIntToLong
{
	private int _centerX;
	private long _centerY;
	
	public CubicSplineIntToLongDouble()
	{
		super();
	}

	CubicSplineIntToLongDouble(CubicSplineDouble inverse)
	{
		super(inverse);
	}

	@Override
	public void addControlPoint(int x, long y)
	{
		_cubicSplineDouble.addControlPoint((x - _centerX) / _scaleX, (y - _centerY) / _scaleY);
	}

	@Override
	public long getValue(int x)
	{
		// Example: center x 10, scale x 2 and x 14 give 2.0 for the spline; a spline result of 1.5
		// with y scale 3 and center y 100 gives 104.
		final double xScaled = (x - _centerX) / _scaleX;
		final double yNotScaled = _cubicSplineDouble.getValue(xScaled);
		final long y = _centerY + (long) (yNotScaled * _scaleY);
		return y;
	}

	protected String getValueAsString(long localY)
	{
		return String.valueOf(localY);
	}

	@Override
	public FuncLongToInt buildInverse()
	{
		// Centers and scales swap roles through the raw setters, so the inverse applies the
		// reverse shift and scaling.
		final CubicSplineLongToIntDouble inverse = new CubicSplineLongToIntDouble(_cubicSplineDouble.buildInverse());
		inverse.setCenterX(_centerY);
		inverse.setCenterY(_centerX);
		inverse.setScaleXRaw(_scaleY);
		inverse.setScaleYRaw(_scaleX);
		return inverse;
	}

	@Override
	public void setCenterX(int centerX)
	{
		_centerX = centerX;
	}

	@Override
	public void setCenterY(long centerY)
	{
		_centerY = centerY;
	}

	/**
	 * Sets the x scale as is.
	 * 
	 * @param scaleX
	 */
	public void setScaleXRaw(double scaleX)
	{
		this._scaleX = scaleX;
	}

	/**
	 * Sets the y scale as is.
	 * 
	 * @param scaleY
	 */
	public void setScaleYRaw(double scaleY)
	{
		this._scaleY = scaleY;
	}
	
	@Override
	public void setScaleX(int scaleX)
	{
		super.setScaleX(scaleX);
	}
	
	@Override
	public void setScaleY(long scaleY)
	{
		super.setScaleY(scaleY);
	}
	
	@Override
	public FuncLongToInt buildInverse(int arrayCapacity)
	{
		return null;
	}
}
