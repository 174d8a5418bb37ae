package com.mideren.curves;

/**
 * A function whose shape can be reported by getSign, and whose axes and end derivatives can be
 * scaled.
 */
public interface FuncBounded {
    /**
     * The sign of this function is unknown
     */
    public static final int SIGN_UNKNOWN = Integer.MIN_VALUE;

    /**
     * This function has a positive and strict crescent shape
     */
    public static final int SIGN_INCREASING_STRICTLY = 1;

    /**
     * This function has a negative and strict decreasing shape
     */
    public static final int SIGN_DECREASING_STRICTLY = -1;

    /**
     * This function has some other shape
     */
    public static final int SIGN_OTHER = 0;

    /**
     * The slope is given in world units; implementations convert it to the units of the scaled
     * spline.
     */
    public void setDyDxStart(double dyDx);

    public void setDyDxEnd(double dyDx);

    /**
     * Returns one of the SIGN constants declared above.
     */
    public int getSign();

    /**
     * Set the Y coordinate scale. The function will be
     * scaled vertically (Y axis) by this value.
     * <p>
     * The derivative values should also be adjusted by
     * this scale.
     *
     * @param scale The scale to apply vertically
     */
    public void setScaleY(double scale);

    /**
     * Set the X coordinate scale. The function will be
     * scaled horizontally (X axis) by this value.
     * <p>
     * The derivative values should also be adjusted by
     * this scale.
     *
     * @param scale The scale to apply horizontally
     */
    public void setScaleX(double scale);
}
