/*
 * Maps long inputs to int outputs through a double spline held in normalized coordinates, shifting
 * by the centre and dividing by the scale on input and reversing that on output. buildInverse
 * returns a CubicSplineIntToLongDouble with centres and scales exchanged between the axes.
 */
package com.mideren.curves;

public class CubicSplineLongToIntDouble extends CubicSplineWrappedDouble implements FuncLongToInt {
    private long _centerX;
    private int _centerY;

    CubicSplineLongToIntDouble(CubicSplineDouble csd) {
        super(csd);
    }

    public void addControlPoint(long x, int y) {
        // Points are stored already normalized, so changing a centre or scale later reinterprets
        // them instead of moving them.
        _cubicSplineDouble.addControlPoint((x - _centerX) / _scaleX, (y - _centerY) / _scaleY);
    }

    protected String getValueAsString(long value) {
        return String.valueOf(value);
    }

    @Override
    public int getValue(long x) {
        double scaledX = (x - _centerX) / _scaleX;
        double value = _cubicSplineDouble.getValue(scaledX);
        // The int cast truncates toward zero before the centre is added, so a scaled value of 12.9
        // contributes 12.
        final int scaledValue = (int) (value * _scaleY);
        return _centerY + scaledValue;
    }

    @Override
    public FuncIntToLong buildInverse() {
        final CubicSplineIntToLongDouble csitld = new CubicSplineIntToLongDouble(this._cubicSplineDouble.buildInverse());
        csitld.setCenterX(_centerY);
        csitld.setCenterY(_centerX);
        csitld.setScaleXRaw(_scaleY);
        csitld.setScaleYRaw(_scaleX);
        return csitld;
    }

    @Override
    public void setCenterY(int centerY) {
        this._centerY = centerY;
    }

    @Override
    public void setCenterX(long centerX) {
        this._centerX = centerX;
    }

    public void setScaleXRaw(double scale) {
        this._scaleX = scale;
    }

    public void setScaleYRaw(double scale) {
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
