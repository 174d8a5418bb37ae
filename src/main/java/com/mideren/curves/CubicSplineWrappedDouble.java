/*
 * Base for double-based wrappers that expose a CubicSplineDouble in caller units. Subclasses
 * normalize coordinates with the shared _scaleX and _scaleY fields, and this class keeps the inner
 * spline's end derivatives consistent with those scales.
 */
package com.mideren.curves;

public abstract class CubicSplineWrappedDouble implements FuncBounded {
    protected double _scaleY = 1.0d;
    protected double _scaleX = 1.0d;
    protected final CubicSplineDouble _cubicSplineDouble;

    protected CubicSplineWrappedDouble() {
        super();
        _cubicSplineDouble = new CubicSplineDouble();
    }

    protected CubicSplineWrappedDouble(CubicSplineDouble csd) {
        _cubicSplineDouble = csd;
    }

    @Override
    public void setDyDxStart(double dyDx) {
        // A caller slope becomes a normalized one by multiplying by scaleX over scaleY, so slope 2
        // with scaleX 10 and scaleY 4 stores 5.
        _cubicSplineDouble.setDyDxStart(dyDx * _scaleX / _scaleY);
    }

    @Override
    public void setDyDxEnd(double dyDx) {
        _cubicSplineDouble.setDyDxEnd(dyDx * _scaleX / _scaleY);
    }

    @Override
    public int getSign() {
        return _cubicSplineDouble.getSign();
    }

    @Override
    public void setScaleY(double scale) {
        if (_scaleY != scale) {
            // Multiplying both end slopes by old over new keeps their slope in caller units
            // unchanged; setScaleX uses the inverse ratio for the same reason.
            final double ratio = _scaleY / scale;
            _cubicSplineDouble.setDyDxEnd(_cubicSplineDouble.getDyDxEnd() * ratio);
            _cubicSplineDouble.setDyDxStart(_cubicSplineDouble.getDyDxStart() * ratio);
            this._scaleY = scale;
        }
    }

    @Override
    public void setScaleX(double scale) {
        if (this._scaleX != scale) {
            final double ratio = scale / this._scaleX;
            _cubicSplineDouble.setDyDxEnd(_cubicSplineDouble.getDyDxEnd() * ratio);
            _cubicSplineDouble.setDyDxStart(_cubicSplineDouble.getDyDxStart() * ratio);
            this._scaleX = scale;
        }
    }
}
