/*
 * Declares a double-valued curve: adding control points, evaluating at x, building an inverse,
 * getting and setting start and end slopes, and reporting a sign.
 */
package com.mideren.curves;

public interface SplineDouble {

	public abstract void addControlPoint(double x, double y);

	public abstract double getValue(double x);

	public abstract SplineDouble buildInverse();

	public abstract double getDyDxStart();

	public abstract void setDyDxStart(double coeff);

	public abstract double getDyDxEnd();

	public abstract void setDyDxEnd(double dyDxEnd);

	public int getSign();

}
