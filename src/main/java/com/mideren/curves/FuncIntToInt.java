package com.mideren.curves;

/**
 * The int-to-int counterpart of FuncIntToLong. Unlike it, this interface declares no center or
 * integer-scale setters, so only the double scales from FuncBounded apply.
 */
public interface FuncIntToInt extends FuncBounded {
    /**
     * Adds the control point of a given int as an
     * X value and its linked piecewise values on the
     * Y axis as an int. The method will attempt to
     * insert the control points at an optimal position.
     *
     * @param x The control axis position on the X axis
     * @param y The value of the piecewise function at the indicated X
     */
    public void addControlPoint(int x, int y);

    /**
     * Gets the value of this function on the Y axis
     * for a given x parameter
     *
     * @param x The parameter of this function
     * @return The y value corresponding to x
     */
    public int getValue(int x);

    /**
     * Builds the inverse of this function D:Y -> X
     *
     * @return The inverse function of this function
     */
    public FuncIntToInt buildInverse();

    /**
     * Builds the inverse of this function D:Y -> X
     * ensuring there is a control point at a distance
     * of at most <code>maxSpacing</code>
     *
     * @return The inverse function of this function
     */
    public FuncIntToInt buildInverse(int maxSpacing);


}
