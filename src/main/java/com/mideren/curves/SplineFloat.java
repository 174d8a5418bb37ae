/*
 * Declares the float counterpart of SplineDouble. It also exposes its control point keys and
 * values as arrays and creates a fresh instance from such arrays.
 */
package com.mideren.curves;

public interface SplineFloat {

	public abstract void addControlPoint(float x, float y);

	public abstract float getValue(float x);

	public abstract SplineFloat buildInverse();

	public abstract float getDyDxStart();

	public abstract void setDyDxStart(float coeff);

	public abstract float getDyDxEnd();

	public abstract void setDyDxEnd(float dyDxEnd);

	public int getSign();

	public float[] getControlPointsKeys();

	public float[] getControlPointsValues();

	public SplineFloat createNew(float[] points, float[] values);
}
