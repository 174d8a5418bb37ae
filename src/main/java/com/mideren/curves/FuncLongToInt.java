package com.mideren.curves;

/**
 * The inverse side of FuncIntToLong, with long X and int Y. It declares neither addControlPoint
 * nor buildInverse(int), so points are added through the implementing class.
 */
public interface FuncLongToInt extends FuncBounded {

    /**
     * Gets the value of this function on the Y axis
     * for a given x parameter
     *
     * @param x The parameter of this function
     * @return The y value corresponding to x
     */
    public int getValue(long x);

    /**
     * Push up this function on the Y axis
     *
     * @param centerY The center on Y axis
     */
    public void setCenterY(int centerY);

    /**
     * Push up this function on the X axis
     *
     * @param centerX The center on X axis
     */
    public void setCenterX(long centerX);

    /**
     * @see FuncBounded#setScaleX(double)
     */
    public void setScaleX(long scaleX);

    /**
     * @see FuncBounded#setScaleY(double)
     */
    public void setScaleY(int scaleY);

    /**
     * Builds the inverse of this function D:Y -> X
     *
     * @return The inverse function of this function
     */
    public FuncIntToLong buildInverse();

}
