/*
 * Interpolates y from x with a cubic spline through control points kept sorted by x, with slopes
 * at the two ends set by the caller. addControlPoint inserts or replaces a point, and setDyDxStart
 * and setDyDxEnd change an end slope. Each clears the cached second derivatives, which getValue
 * rebuilds lazily through getDerivatives. buildInverse swaps the x and y arrays to give x from y,
 * and getSign reports whether the points and end slopes all move one way.
 */
package com.mideren.curves;

public class CubicSplineDouble implements SplineDouble
{
	private double[] _xValues;
	private double[] _yValues;
	private double[] _d2ydx2;
	private double _dyDxStart;
	private double _dyDxEnd;
	
	public CubicSplineDouble()
	{
		this(0);
	}
	
	public CubicSplineDouble(int size)
	{
		_xValues = new double[size];
		_yValues = new double[size];
	}
	
	/**
	 * Copies xValues.length entries of each array without sorting; a yValues shorter than xValues
	 * makes arraycopy throw, and getValue's search assumes the copied x values ascend.
	 */
	public CubicSplineDouble(double[] xValues, double[] yValues)
	{
		_xValues = new double[xValues.length];
		_yValues = new double[xValues.length];
		System.arraycopy(xValues, 0, _xValues, 0, xValues.length);
		System.arraycopy(yValues, 0, _yValues, 0, xValues.length);
	}
	
	/**
	 * The inverse's keys are this spline's y values, so its binary search needs them ascending,
	 * the case getSign reports as increasing; an end slope of zero becomes an infinite inverse
	 * slope.
	 */
	@Override
	public CubicSplineDouble buildInverse()
	{
		final int length = _yValues.length;
		final CubicSplineDouble inverse = new CubicSplineDouble(length);
		System.arraycopy(_yValues, 0, inverse._xValues, 0, length);
		System.arraycopy(_xValues, 0, inverse._yValues, 0, length);
		inverse._dyDxStart = 1 / _dyDxStart;
		inverse._dyDxEnd = 1 / _dyDxEnd;
		return inverse;
	}
	
	/**
	 * Only a changed slope clears the cache; setting the same value keeps the computed
	 * derivatives.
	 */
	public void setDyDxStart(double dyDx)
	{
		if (_dyDxStart != dyDx)
		{
			_dyDxStart = dyDx;
			resetDerivatives();
		}
	}
	
	public void setDyDxEnd(double dyDx)
	{
		if (_dyDxEnd != dyDx)
		{
			_dyDxEnd = dyDx;
			resetDerivatives();
		}
	}
	
	private double[] resetDerivatives()
	{
		_d2ydx2 = null;
		return null;
	}
	
	/**
	 * Both end slopes must share a nonzero sign; then any adjacent pair of y values moving the
	 * other way gives SIGN_OTHER, while equal neighbours are let through.
	 */
	public int getSign()
	{
		final double dyDxEnd = Math.signum(_dyDxEnd);
		final double dyDxStart = Math.signum(_dyDxStart);
		if (dyDxEnd == 0 || dyDxEnd != dyDxStart)
			return FuncBounded.SIGN_OTHER;
		if (dyDxEnd == 1)
		{
			for (int i = 0; i < _yValues.length - 1; i++)
			{
				if (!(_yValues[i] > _yValues[i + 1]))
					continue;
				return FuncBounded.SIGN_OTHER;
			}
			
			return FuncBounded.SIGN_INCREASING_STRICTLY;
		}
		for (int i = 0; i < _yValues.length - 1; i++)
			if (!(_yValues[i] < _yValues[i + 1]))
				continue;
			else
				return FuncBounded.SIGN_OTHER;
		
		return FuncBounded.SIGN_DECREASING_STRICTLY;
	}
	
	public void addControlPoint(double x, double y)
	{
		final int length = _xValues.length;
		
		resetDerivatives();
		
		// add it on bottom
		if (length == 0)
		{
			_xValues = new double[1];
			_yValues = new double[1];
			_xValues[0] = x;
			_yValues[0] = y;
			return;
		}
		
		if (x < _xValues[0])
		{
			final double[] xValuesNew = new double[_xValues.length + 1];
			final double[] yValuesNew = new double[_xValues.length + 1];
			xValuesNew[0] = x;
			yValuesNew[0] = y;
			System.arraycopy(_xValues, 0, xValuesNew, 1, length);
			System.arraycopy(_yValues, 0, yValuesNew, 1, length);
			_xValues = xValuesNew;
			_yValues = yValuesNew;
			return;
		}
		
		// add it on top
		if (x > _xValues[length - 1])
		{
			final double[] xValuesNew = new double[_xValues.length + 1];
			final double[] yValuesNew = new double[_xValues.length + 1];
			xValuesNew[length] = x;
			yValuesNew[length] = y;
			System.arraycopy(_xValues, 0, xValuesNew, 0, length);
			System.arraycopy(_yValues, 0, yValuesNew, 0, length);
			_xValues = xValuesNew;
			_yValues = yValuesNew;
			return;
		}
		
		int top = length;
		int bottom = 0;
		
		// dichotomy, find where to insert.
		while (top - bottom > 1)
		{
			// Ends with x[bottom] <= x < x[top] and top == bottom + 1, top == length standing for
			// past the last point. When x matches x[bottom], only y is replaced.
			final int middle = top + bottom >>> 1;
			if (_xValues[middle] > x)
			{
				top = middle;
			} else
			{
				bottom = middle;
			}
		}
		
		// Example: keys 0, 2, 5 and x = 3 end the search at bottom 1, so the new keys are 0, 2, 3,
		// 5, with one old entry copied after the inserted one.
		if (_xValues[bottom] == x)
		{
			_yValues[bottom] = y;
			return;
		}
		
		final double[] xValuesNew = new double[_xValues.length + 1];
		final double[] yValuesNew = new double[_xValues.length + 1];
		
		System.arraycopy(_xValues, 0, xValuesNew, 0, bottom + 1);
		System.arraycopy(_yValues, 0, yValuesNew, 0, bottom + 1);
		
		xValuesNew[bottom + 1] = x;
		yValuesNew[bottom + 1] = y;
		
		System.arraycopy(_xValues, bottom + 1, xValuesNew, bottom + 2, xValuesNew.length - bottom - 2);
		System.arraycopy(_yValues, bottom + 1, yValuesNew, bottom + 2, yValuesNew.length - bottom - 2);
		_xValues = xValuesNew;
		_yValues = yValuesNew;
	}
	
	/**
	 * Solves a tridiagonal system for the second derivative at each point. A forward sweep keeps
	 * elimination factors in d2ydx2 and right-hand terms in u, the first and last rows come from
	 * the end slopes, and the backward loop substitutes. It needs two or more points with distinct
	 * x values. Example: (0,0), (1,1), (2,2) with both end slopes 1 give u all zero and every
	 * second derivative zero, so the curve is the straight line.
	 */
	private double[] computeDerivatives()
	{	
		final double[] xValues = _xValues;
		final double[] yValues = _yValues;
		
		final double[] d2ydx2 = new double[xValues.length];
		final double[] u = new double[xValues.length];
		d2ydx2[0] = -0.5;
		u[0] = 3
			/ (xValues[1] - xValues[0])
			* ((yValues[1] - yValues[0]) / (xValues[1] - xValues[0]) - _dyDxStart);
		final int count = xValues.length - 1;
		for (int i = 1; i < count; i++)
		{
			final double sig = (xValues[i] - xValues[i - 1]) / (xValues[i + 1] - xValues[i - 1]);
			final double p = sig * d2ydx2[i - 1] + 2;
			d2ydx2[i] = (sig - 1) / p;
			u[i] =
				(yValues[i + 1] - yValues[i]) / (xValues[i + 1] - xValues[i])
					- (yValues[i] - yValues[i - 1]) / (xValues[i] - xValues[i - 1]);
			u[i] =
				(6 * u[i] / (xValues[i + 1] - xValues[i - 1]) - sig * u[i - 1])
					/ p;
		}
		
		d2ydx2[count] =
			(3
				/ (xValues[count] - xValues[count - 1]) * (_dyDxEnd - (yValues[count] - yValues[count - 1])
				/ (xValues[count] - xValues[count - 1])) - 0.5 * u[count - 1])
				/ (0.5 * d2ydx2[count - 1] + 1);
		for (int i = count - 1; i >= 0; i--)
			d2ydx2[i] = d2ydx2[i] * d2ydx2[i + 1] + u[i];
		
		return d2ydx2;
	}
	
	public double getValue(double x)
	{	
		final int length = _xValues.length;
		
		// Fewer than three points skip the spline: none gives 0, one gives a constant, and two
		// give the straight line through them, even outside their range.
		if (length == 0)
			return 0;
		if (length == 1)
			return _yValues[0];
		if (length == 2)
		{
			if (_xValues[1] == _xValues[0])
				return (_yValues[0] + _yValues[1]) / 2;
			else
				return ((_xValues[1] - x) * _yValues[0] + (x - _xValues[0]) * _yValues[1])
					/ (_xValues[1] - _xValues[0]);
		}
		
	    int index_hi = length - 1;
	    int index_lo = 0;
	    
	    // With three or more points, the curve continues beyond the outer ones as a straight line
	    // with that end's slope.
	    if (x > _xValues[index_hi])
	    	return _yValues[index_hi] + _dyDxEnd * (x - _xValues[index_hi]);
	    else if (x < _xValues[0])
	    	return _yValues[0] + _dyDxStart * (x - _xValues[0]);
	    
	    int middle;
	    while (index_hi - index_lo > 1)
	    {
	    	middle = (index_hi + index_lo) >>> 1;
	    	if (_xValues[middle] > x)
	    		index_hi = middle;
	    	else
	    		index_lo = middle;
	    }
	    
	    // Wouldn't be enough, but probably because they can't be valid
		if (_xValues[index_hi] - _xValues[index_lo] == 0)
			return (_yValues[index_hi] + _yValues[index_lo]) / 2;
		
	    // i0 and i1 weight the lower and upper point and sum to 1. Example: x at the interval's
	    // midpoint gives 0.5 each, and the result is the mean of the two y values minus (d_lo +
	    // d_hi) times the squared width over 16.
	    final double i0 = (_xValues[index_hi] - x) / (_xValues[index_hi] - _xValues[index_lo]);
	    final double i1 = (x - _xValues[index_lo]) / (_xValues[index_hi] - _xValues[index_lo]);
	    
	    final double[] d2ydx2 = getDerivatives();
	    return
	    	i0 * _yValues[index_lo] + i1 * _yValues[index_hi] +
	    	((i0 * i0 * i0 - i0) * d2ydx2[index_lo]
	    	+ (i1 * i1 * i1 - i1) * d2ydx2[index_hi])
	    	* ((_xValues[index_hi] - _xValues[index_lo]) * (_xValues[index_hi] - _xValues[index_lo])) / 6;
	}
	
	/**
	 * Computes the second derivatives on first use and keeps them until a point or an end slope
	 * changes.
	 */
	private double[] getDerivatives()
	{
		if (_d2ydx2 == null)
			_d2ydx2 = computeDerivatives();
		return _d2ydx2;
	}
	
	public double getDyDxStart()
	{
		return _dyDxStart;
	}
	
	public double getDyDxEnd()
	{
		return _dyDxEnd;
	}
}
