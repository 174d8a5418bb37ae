/*
 * Evaluates a float cubic spline through control points sorted by x, with caller-set end slopes
 * used both to solve the curve and to extend it linearly outside the points. addControlPoint and
 * the slope setters drop the cached second derivatives, which getValue rebuilds on demand.
 * buildInverse swaps keys and values, createNew builds a sibling from fresh arrays with the same
 * end slopes, and the key and value arrays can be read back directly.
 */
package com.mideren.curves;

public class CubicSplineFloat implements SplineFloat
{
	private float[] _xValues;
	private float[] _yValues;
	private float[] _d2ydx2;
	private float _dyDxStart;
	private float _dyDxEnd;
	
	static final int TYPE_FLOAT_FLOAT = 0;
	static final int TYPE_INT_LONG = 1;
	static final int TYPE_LONG_INT = 2;
	static final int TYPE_INT_INT = 3;
	
	public CubicSplineFloat()
	{
		this(0);
	}
	
	public CubicSplineFloat(int size)
	{
		_xValues = new float[size];
		_yValues = new float[size];
	}
	
	/**
	 * Takes xValues.length entries from both arrays as given; a shorter yValues makes arraycopy
	 * throw, and lookups expect the keys to ascend.
	 */
	public CubicSplineFloat(float[] xValues, float[] yValues)
	{
		_xValues = new float[xValues.length];
		_yValues = new float[xValues.length];
		System.arraycopy(xValues, 0, _xValues, 0, xValues.length);
		System.arraycopy(yValues, 0, _yValues, 0, xValues.length);
	}
	
	/**
	 * Keys of the inverse are this spline's values, which its binary search needs in ascending
	 * order; a zero end slope turns into an infinite one, and the new spline solves its own
	 * derivatives when first evaluated.
	 */
	@Override
	public CubicSplineFloat buildInverse()
	{
		final int length = _yValues.length;
		final CubicSplineFloat inverse = new CubicSplineFloat(length);
		System.arraycopy(_yValues, 0, inverse._xValues, 0, length);
		System.arraycopy(_xValues, 0, inverse._yValues, 0, length);
		inverse._dyDxStart = 1 / _dyDxStart;
		inverse._dyDxEnd = 1 / _dyDxEnd;
		return inverse;
	}
	
	/**
	 * Setting an equal slope leaves the cached derivatives in place.
	 */
	public void setDyDxStart(float dyDx)
	{
		if (_dyDxStart != dyDx)
		{
			_dyDxStart = dyDx;
			resetDerivatives();
		}
	}
	
	public void setDyDxEnd(float dyDx)
	{
		if (_dyDxEnd != dyDx)
		{
			_dyDxEnd = dyDx;
			resetDerivatives();
		}
	}
	
	@Override
	public float getDyDxStart()
	{
		return _dyDxStart;
	}
	
	@Override
	public float getDyDxEnd()
	{
		return _dyDxEnd;
	}
	
	private float[] resetDerivatives()
	{
		_d2ydx2 = null;
		return null;
	}
	
	/**
	 * Reports a strict direction only when both end slopes have the same nonzero sign and no
	 * adjacent y pair moves against it; equal neighbours do not count against it.
	 */
	@Override
	public int getSign()
	{
		final float dyDxEnd = Math.signum(_dyDxEnd);
		final float dyDxStart = Math.signum(_dyDxStart);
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
	
	@Override
	public void addControlPoint(float x, float y)
	{
		final int length = _xValues.length;
		
		resetDerivatives();
		
		// add it on bottom
		if (length == 0)
		{
			_xValues = new float[1];
			_yValues = new float[1];
			_xValues[0] = x;
			_yValues[0] = y;
			return;
		}
		
		// Each insert allocates arrays one longer, so arrays handed out earlier keep the old
		// points.
		if (x < _xValues[0])
		{
			final float[] xValuesNew = new float[_xValues.length + 1];
			final float[] yValuesNew = new float[_xValues.length + 1];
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
			final float[] xValuesNew = new float[_xValues.length + 1];
			final float[] yValuesNew = new float[_xValues.length + 1];
			xValuesNew[length] = x;
			yValuesNew[length] = y;
			System.arraycopy(_xValues, 0, xValuesNew, 0, length);
			System.arraycopy(_yValues, 0, yValuesNew, 0, length);
			_xValues = xValuesNew;
			_yValues = yValuesNew;
			return;
		}
		
		// A single existing point with the same x reaches here with top 1 and bottom 0, skips the
		// loop and has its y replaced.
		int top = length;
		int bottom = 0;
		
		// dichotomy, find where to insert.
		while (top - bottom > 1)
		{
			// Ends with x[bottom] <= x < x[top], one apart, top == length standing for past the
			// last point. When x equals x[bottom], its y is overwritten in place.
			final int middle = top + bottom >>> 1;
			if (_xValues[middle] > x)
			{
				top = middle;
			} else
			{
				bottom = middle;
			}
		}
		
		// Example: keys 1, 4, 9 and x = 6 stop the search at bottom 1, giving 1, 4, 6, 9, with the
		// 9 copied after the new key.
		if (_xValues[bottom] == x)
		{
			_yValues[bottom] = y;
			return;
		}
		
		final float[] xValuesNew = new float[_xValues.length + 1];
		final float[] yValuesNew = new float[_xValues.length + 1];
		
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
	 * Forward elimination of the spline's tridiagonal system, with the end-slope conditions as
	 * first and last rows, followed by back substitution into d2ydx2. It needs two or more points
	 * with distinct x values. Example: (0,0), (1,1), (2,2) with end slopes of 1 leave every u
	 * zero, so all second derivatives are zero and the curve is that line.
	 */
	private float[] computeDerivatives()
	{	
		final float[] xValues = _xValues;
		final float[] yValues = _yValues;
		
		final float[] d2ydx2 = new float[xValues.length];
		final float[] u = new float[xValues.length];
		d2ydx2[0] = -0.5f;
		u[0] = 3
			/ (xValues[1] - xValues[0])
			* ((yValues[1] - yValues[0]) / (xValues[1] - xValues[0]) - _dyDxStart);
		final int count = xValues.length - 1;
		for (int i = 1; i < count; i++)
		{
			final float sig = (xValues[i] - xValues[i - 1]) / (xValues[i + 1] - xValues[i - 1]);
			final float p = sig * d2ydx2[i - 1] + 2;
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
				/ (xValues[count] - xValues[count - 1])) - 0.5f * u[count - 1])
				/ (0.5f * d2ydx2[count - 1] + 1);
		for (int i = count - 1; i >= 0; i--)
			d2ydx2[i] = d2ydx2[i] * d2ydx2[i + 1] + u[i];
		
		return d2ydx2;
	}
	
	@Override
	public float getValue(float x)
	{	
		final int length = _xValues.length;
		
		// Under three points there is no spline: no points give 0, one a constant, two their
		// straight line everywhere.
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
	    
	    // Outside the keys, the value follows the nearer end's slope from its outermost point.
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
		
	    // Linear weights of the bracketing points. Example: at a quarter of the interval, i0 is
	    // 0.75 and i1 is 0.25, so the cubic terms are -0.328125 and -0.234375 times the lower and
	    // upper second derivatives, scaled by the squared width over 6.
	    final float i0 = (_xValues[index_hi] - x) / (_xValues[index_hi] - _xValues[index_lo]);
	    final float i1 = (x - _xValues[index_lo]) / (_xValues[index_hi] - _xValues[index_lo]);
	    
	    final float[] d2ydx2 = getDerivatives();
	    return
	    	i0 * _yValues[index_lo] + i1 * _yValues[index_hi] +
	    	((i0 * i0 * i0 - i0) * d2ydx2[index_lo]
	    	+ (i1 * i1 * i1 - i1) * d2ydx2[index_hi])
	    	* ((_xValues[index_hi] - _xValues[index_lo]) * (_xValues[index_hi] - _xValues[index_lo])) / 6;
	}
	
	/**
	 * Lazily solves for the second derivatives and reuses them until a point or an end slope
	 * changes.
	 */
	private float[] getDerivatives()
	{
		if (_d2ydx2 == null)
			_d2ydx2 = computeDerivatives();
		return _d2ydx2;
	}
	
	/**
	 * Returns the spline's own array, not a copy; a later insert swaps in new arrays, so this one
	 * then misses that point, while a replaced y for an existing key still shows in the values
	 * array.
	 */
	@Override
	public float[] getControlPointsKeys()
	{
		return _xValues;
	}
	
	@Override
	public float[] getControlPointsValues()
	{
		return _yValues;
	}

	/**
	 * The new spline's derivative cache starts empty.
	 */
	@Override
	public SplineFloat createNew(float[] xValues, float[] yValues)
	{
		// Inputs are copied but not sorted; the end slopes are carried over.
		final CubicSplineFloat csf = new CubicSplineFloat(xValues, yValues);
		csf._dyDxStart = _dyDxStart;
		csf._dyDxEnd = _dyDxEnd;
		return csf;
	}
}
