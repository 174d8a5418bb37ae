package com.mideren.curves;

/**
 * Maps int X to long Y. In the implementations, a point is stored as ((x - centerX) / scaleX, (y -
 * centerY) / scaleY). The inverse swaps the center and scale of each axis, and buildInverse(int)
 * adds points first.
 */
public interface FuncIntToLong extends FuncBounded {
    /**
     * Adds the control point of a given int as an
     * X value and its linked piecewise values on the
     * Y axis as a long. The method will attempt to
     * insert the control points at an optimal position.
     *
     * @param x The control axis position on the X axis
     * @param y The value of the piecewise function at the indicated X
     */
    public void addControlPoint(int x, long y);

    /**
     * Gets the value of this function on the Y axis
     * for a given x parameter
     *
     * @param x The parameter of this function
     * @return The y value corresponding to x
     */
    public long getValue(int x);

    /**
     * Push up this function on the Y axis
     *
     * @param centerY Center on Y axis
     */
    public void setCenterY(long centerY);

    /**
     * Push up this function on the X axis
     *
     * @param centerX The center on X axis
     */
    public void setCenterX(int centerX);

    /**
     * @see FuncBounded#setScaleX(double)
     */
    public void setScaleX(int scaleX);

    /**
     * @see FuncBounded#setScaleY(double)
     */
    public void setScaleY(long scaleY);

    /**
     * Builds the inverse of this function D:Y -> X
     *
     * @return The inverse function of this function
     */
    public FuncLongToInt buildInverse();

    /**
     * Builds the inverse of this function D:Y -> X
     * ensuring there is a control point at a distance
     * of at most <code>maxSpacing</code>
     *
     * @return The inverse function of this function
     */
    public FuncLongToInt buildInverse(int maxSpacing);
}
