package com.mideren.curves;

/**
 * Monotone cubic Hermite spline over control points whose X values strictly increase. Derivatives
 * are computed lazily and cached, so every change to the control points must clear the cache.
 */
public final class CubicSplineMonotonicFloat implements SplineFloat {
    /**
     * The X values of the control points
     */
    private float[] _xValues;

    /**
     * The Y values of the control points
     */
    private float[] _yValues;

    /**
     * The derivative values
     */
    private float[] _dyDxValues;

    /**
     * These slopes are used for linear extrapolation outside the control points.
     * computeDerivatives also uses them as the slopes of the first and last intervals. Both
     * default to 0.
     */
    private float _dyDxStart;
    private float _dyDxEnd;

    /**
     * @return The derivative values. If not already calculated the {@link #_dyDxValues} will be populated.
     */
    private float[] getDerivatives() {
        if (_dyDxValues == null) {
            _dyDxValues = computeDerivatives();
        }
        return _dyDxValues;
    }

    /**
     * Invalidates any cached derivative values
     */
    private void resetDerivatives() {
        _dyDxValues = null;
    }

    /**
     * Builds a spline with the given control points.
     *
     * @param xValues The X values of the control points
     * @param yValues The Y values of the control points
     */
    public CubicSplineMonotonicFloat(float[] xValues, float[] yValues) {
        // The arrays are kept by reference, so later changes by the caller alter this spline
        // without clearing cached derivatives.
        this._xValues = xValues;
        this._yValues = yValues;
    }

    /**
     * Constructor that builds a spline with
     * <code>count</code> control points. Both the <code>xValues</code>
     * and the <code>yValues</code> arrays are initialized with all 0.
     *
     * @param count The number of control points
     */
    public CubicSplineMonotonicFloat(int count) {
        this._xValues = new float[count];
        this._yValues = new float[count];
    }

    /**
     * Default Constructor, shortcut for <code>CubicSplineMonotonicFloat(0)</code>
     */
    public CubicSplineMonotonicFloat() {
        this(0);
    }


    /**
     * Needs at least two control points: with one, slopes[0] is out of range, and with none, the
     * array size is negative. Only the inner intervals are checked for increasing X.
     */
    private float[] computeDerivatives() {
        int length = _xValues.length;

        float[] slopes = new float[length - 1];
        float[] derivs = new float[length];

        // slopes[i] is the slope between points i and i+1. The first and last come from the end
        // derivatives, not from the Y values.
        slopes[0] = _dyDxStart;

        for (int i = 1; i < length - 2; ++i) {
            float h = _xValues[i + 1] - _xValues[i];
            if (h <= 0) {
                throw new IllegalArgumentException("The control points must all have strictly increasing X values.");
            } else {
                slopes[i] = (_yValues[i + 1] - _yValues[i]) / h;
            }
        }

        slopes[length - 2] = _dyDxEnd;

        // Set derivatives to a simple average of the slopes either side
        derivs[0] = slopes[0];
        for (int i = 1; i < length - 1; ++i) {
            derivs[i] = (slopes[i - 1] + slopes[i]) * 0.5f;
        }
        derivs[length - 1] = slopes[length - 2];

        // Limit the derivatives so that the curve stays monotonic
        for (int i = 0; i < length - 1; ++i) {
            if (slopes[i] == 0.0f) {
                // Yi = Y(i+1) means that all the derivates are 0
                derivs[i] = 0;
                derivs[i + 1] = 0;
            } else {
                // alpha and beta compare each end derivative with the interval slope. A negative
                // ratio means the curve would turn back inside the interval.
                float alpha = derivs[i] / slopes[i];
                float beta = derivs[i + 1] / slopes[i];

                if (alpha < 0 || beta < 0) {
                    throw new IllegalArgumentException("The control points must have monotonic Y values.");
                }

                float tau = (float) Math.hypot(alpha, beta);
                // Scaling both ratios by 3/tau keeps their proportion. Example: alpha 9 and beta
                // 12 give tau 15 and t 0.2, so the ratios become 1.8 and 2.4, whose hypot is 3.
                if (tau > 3) {
                    float t = 3 / tau;
                    derivs[i] = t * alpha * slopes[i];
                    derivs[i + 1] = t * beta * slopes[i];
                }
            }
        }
        return derivs;
    }

    /**
     * Gets the Y value of the spline at the given X value.
     *
     * @param x The X value
     * @return The Y value at <code>x</code>
     * @throws IllegalArgumentException if appropriate Y values for the X values cannot be found.
     */
    @Override
    public float getValue(float x) {
        final int yPointsLength = _xValues.length;

        // The value is undefined if x is NaN
        if (Float.isNaN(x)) {
            // NaN passes through unchanged.
            return x;
        }
        // At and below the left most control point value is extrapolated
        if (x <= _xValues[0]) {
            // Needs at least one control point, otherwise _xValues[0] throws.
            return _yValues[0] + _dyDxStart * (x - _xValues[0]);
        } else if (x >= _xValues[yPointsLength - 1]) {
            // At and above the right most control point value is extrapolated
            return _yValues[(yPointsLength - 1)] + _dyDxEnd * (x - _xValues[(yPointsLength - 1)]);
        } else {
            // Find i where _xValues is bounded
            int i = 0;
            // Here x lies strictly inside the outer points, so the scan stops before the last
            // index. The scan is linear, so its cost grows with the number of points.
            while ((x >= _xValues[i + 1])) {
                if (x == _xValues[i + 1]) {
                    return _yValues[i + 1];
                }
                i++;
            }
            final float h = _xValues[i + 1] - _xValues[i];
            final float t = (x - _xValues[i]) / h;

            float[] yDerivatives = getDerivatives();
            // Cubic Hermite form with t in (0,1). At t = 0 it yields _yValues[i], at t = 1 it
            // yields _yValues[i+1], and the slopes at those ends are the cached derivatives.
            float val = (_yValues[i] * (1 + 2 * t) + yDerivatives[i] * h * t) * (1 - t) * (1 - t);
            val += (_yValues[i + 1] * (3 - 2 * t) + h * yDerivatives[i + 1] * (t - 1)) * t * t;
            return val;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        final int length = _xValues.length;
        // Computing the derivatives here means toString can throw IllegalArgumentException on
        // invalid control points.
        final float[] derivatives = getDerivatives();
        sb.append("[");
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append("(").append(_xValues[i]).append(", ").append(_yValues[i]).append(": ").append(derivatives[i]).append(")");
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public SplineFloat buildInverse() {
        final int yLength = _yValues.length;
        final CubicSplineMonotonicFloat csmf = new CubicSplineMonotonicFloat(yLength);
        System.arraycopy(_yValues, 0, csmf._xValues, 0, yLength);
        System.arraycopy(_xValues, 0, csmf._yValues, 0, yLength);
        // Swapping X and Y inverts the slopes: an end slope of 2 becomes 0.5, and a slope of 0
        // becomes infinite.
        csmf._dyDxStart = 1.0f / this._dyDxStart;
        csmf._dyDxEnd = 1.0f / this._dyDxEnd;
        // Y values that do not strictly increase would break the X ordering of the inverse.
        csmf.removeEvenXValues();
        return csmf;
    }

    private void removeEvenXValues() {
        int length = _xValues.length;
        int i = 0;
        while (i < length - 1) {
            // Removes the earlier point of a non-increasing pair, then rechecks the same index.
            // Example: X values 0, 1, 1, 2 become 0, 1, 2, keeping the Y of the later 1.
            if (_xValues[i] >= _xValues[i + 1]) {
                System.arraycopy(_xValues, i + 1, _xValues, i, length - i - 1);
                System.arraycopy(_yValues, i + 1, _yValues, i, length - i - 1);
                length -= 1;
                continue;
            }
            i++;
        }
        if (length != _xValues.length) {
            final float[] tmpX = new float[length];
            System.arraycopy(_xValues, 0, tmpX, 0, length);
            _xValues = tmpX;
            final float[] tmpY = new float[length];
            System.arraycopy(_yValues, 0, tmpY, 0, length);
            _yValues = tmpY;
        }
    }

    @Override
    public void setDyDxStart(float dyDx) {
        this._dyDxStart = dyDx;
    }

    @Override
    public void setDyDxEnd(float dyDx) {
        this._dyDxEnd = dyDx;
    }

    @Override
    public float getDyDxStart() {
        return _dyDxStart;
    }

    @Override
    public float getDyDxEnd() {
        return _dyDxEnd;
    }

    @Override
    public int getSign() {
        // A strict sign requires both end slopes to share a non-zero sign and the Y values to be
        // ordered that way. Equal neighbouring Y values still pass.
        final float dyNSign = Math.signum(_dyDxEnd);
        final float dy0Sign = Math.signum(_dyDxStart);
        if ((dyNSign != 0 && dyNSign == dy0Sign)) {
            if (dyNSign == 1) {
                for (int i = 0; i < _yValues.length - 1; ++i) {
                    if (_yValues[i] > _yValues[i + 1]) {
                        return FuncBounded.SIGN_OTHER;
                    }
                }
                return FuncBounded.SIGN_INCREASING_STRICTLY;
            } else {
                for (int i = 0; i < _yValues.length - 1; ++i) {
                    if (_yValues[i] < _yValues[i + 1]) {
                        return FuncBounded.SIGN_OTHER;
                    }
                }
                return FuncBounded.SIGN_DECREASING_STRICTLY;
            }
        }
        return FuncBounded.SIGN_OTHER;
    }

    @Override
    public void addControlPoint(float x, float y) {
        int length = _xValues.length;
        // Cleared first because every branch below changes the control points.
        resetDerivatives();
        if (length == 0) {
            _xValues = new float[1];
            _yValues = new float[1];
            _xValues[0] = x;
            _yValues[0] = y;
        } else if (x < _xValues[0]) {
            // Nothing to optimize here as all value
            // must be moved if we insert a control point
            // at index 0.
            final float[] tmpX = new float[_xValues.length + 1];
            final float[] tmpY = new float[_xValues.length + 1];
            tmpX[0] = x;
            tmpY[0] = y;
            System.arraycopy(this._xValues, 0, tmpX, 1, length);
            System.arraycopy(this._yValues, 0, tmpY, 1, length);
            this._xValues = tmpX;
            this._yValues = tmpY;
        } else if (x > _xValues[length - 1]) {
            // Append the control point at the end
            final float[] tmpX = new float[_xValues.length + 1];
            final float[] tmpY = new float[_xValues.length + 1];
            tmpX[length] = x;
            tmpY[length] = y;
            System.arraycopy(this._xValues, 0, tmpX, 0, length);
            System.arraycopy(this._yValues, 0, tmpY, 0, length);
            this._xValues = tmpX;
            this._yValues = tmpY;
        } else {
            // Need to search for the index where to
            // insert the new values.
            int lower = 0;
            // length stands for past the last point, so that the last X can be found too.
            int upper = length;
            int pivot;
            // binary search for the index of the lower value
            // (or where it should insert if missing)
            while (upper - lower > 1) {
                // The unsigned shift avoids int overflow in the midpoint sum. The loop keeps
                // _xValues[lower] <= x.
                pivot = (lower + upper) >>> 1;
                if (_xValues[pivot] > x) {
                    upper = pivot;
                } else {
                    lower = pivot;
                }
            }
            if (_xValues[lower] == x) {
                // Same X: only the Y value is replaced
                _yValues[lower] = y;
            } else {
                // Need to recreate arrays to fit the dimensions
                final float[] tmp = new float[_xValues.length + 1];
                final float[] tmpY = new float[_xValues.length + 1];
                // Computes the length of range of both the startX and the endX areas
                final int startLength = lower + 1;
                final int endLength = length - startLength;
                System.arraycopy(this._xValues, 0, tmp, 0, startLength);
                System.arraycopy(this._yValues, 0, tmpY, 0, startLength);
                tmp[lower + 1] = x;
                tmpY[lower + 1] = y;
                System.arraycopy(this._xValues, lower + 1, tmp, lower + 2, endLength);
                System.arraycopy(this._yValues, lower + 1, tmpY, lower + 2, endLength);

                this._xValues = tmp;
                this._yValues = tmpY;
            }
        }
    }

    @Override
    public float[] getControlPointsKeys() {
        // Returns the internal array, not a copy. Writing to it changes the spline without
        // clearing the cached derivatives.
        return _xValues;
    }

    @Override
    public float[] getControlPointsValues() {
        return _yValues;
    }

    @Override
    public SplineFloat createNew(float[] x, float[] y) {
        // The given arrays are used by reference; only the end slopes are copied over.
        final CubicSplineMonotonicFloat csmf = new CubicSplineMonotonicFloat(x, y);
        csmf._dyDxEnd = this._dyDxEnd;
        csmf._dyDxStart = this._dyDxStart;
        return csmf;
    }
}
