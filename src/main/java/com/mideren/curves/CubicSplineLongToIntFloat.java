/*
 * Float counterpart of the long-to-int wrapper. Input longs are shifted by the centre, divided by
 * the scale and passed as floats to the inner SplineFloat. The result is multiplied back by the Y
 * scale, truncated to int and offset by the Y centre. buildInverse yields a
 * CubicSplineIntToLongFloat with centres and scales swapped between the axes.
 */
package com.mideren.curves;

public class CubicSplineLongToIntFloat extends CubicSplineWrappedFloat implements FuncLongToInt {
    private long _centerX;
    private int _centerY;

    public CubicSplineLongToIntFloat(SplineFloat sf) {
        super(sf);
    }

    public void addControlPoint(final long x, final int y) {
        _cubicSplineFloat.addControlPoint((float) (x - _centerX) / _scaleX, (float) (y - _centerY) / _scaleY);
    }

    protected String getValueAsString(long value) {
        return String.valueOf(value);
    }

    @Override
    public int getValue(long x) {
        final float scaledX = (float) (x - _centerX) / _scaleX;
        float value = _cubicSplineFloat.getValue(scaledX);
        final int scaledValue = (int) (value * _scaleY);
        return _centerY + scaledValue;
    }

    @Override
    public FuncIntToLong buildInverse() {
        final CubicSplineIntToLongFloat csitlf = new CubicSplineIntToLongFloat(this._cubicSplineFloat.buildInverse());
        csitlf.setCenterX(_centerY);
        csitlf.setCenterY(_centerX);
        csitlf.setScaleXRaw(_scaleY);
        csitlf.setScaleYRaw(_scaleX);
        return csitlf;
    }

    @Override
    public void setCenterY(int centerY) {
        this._centerY = centerY;
    }

    @Override
    public void setCenterX(long centerX) {
        this._centerX = centerX;
    }

    /**
     * Sets the scale without touching the inner spline's derivatives. buildInverse relies on this
     * because the inverted spline's slopes are already normalized.
     */
    public void setScaleXRaw(float scale) {
        this._scaleX = scale;
    }

    public void setScaleYRaw(float scale) {
        this._scaleY = scale;
    }

    @Override
    public void setScaleX(long scaleX) {
        super.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(int scaleY) {
        super.setScaleY(scaleY);
    }
}
