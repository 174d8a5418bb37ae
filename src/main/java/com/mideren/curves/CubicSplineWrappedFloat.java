/*
 * Float version of the wrapper base. It holds the SplineFloat and the scales that subclasses use
 * to normalize coordinates, turns caller-unit end slopes into normalized ones, and rescales them
 * when a scale changes.
 */
package com.mideren.curves;

public abstract class CubicSplineWrappedFloat implements FuncBounded {
    protected float _scaleY = 1.0f;
    protected float _scaleX = 1.0f;
    protected final SplineFloat _cubicSplineFloat;

    protected CubicSplineWrappedFloat() {
        super();
        _cubicSplineFloat = new CubicSplineFloat();
    }

    protected CubicSplineWrappedFloat(SplineFloat sf) {
        _cubicSplineFloat = sf;
    }

    @Override
    public void setDyDxStart(double dyDx) {
        // The conversion runs in double and only the final slope is narrowed to float.
        _cubicSplineFloat.setDyDxStart((float)((dyDx * _scaleX)/_scaleY));
    }

    @Override
    public void setDyDxEnd(double dyDx) {
        _cubicSplineFloat.setDyDxEnd((float)((dyDx * _scaleX)/_scaleY));
    }

    @Override
    public int getSign() {
        return _cubicSplineFloat.getSign();
    }

    @Override
    public void setScaleY(double scale) {
        if (_scaleY != scale) {
            // Example: scaleY going from 2 to 4 gives ratio 0.5, so a stored end slope of 6
            // becomes 3 and the slope seen by callers stays 12 with scaleX 1.
            final double ratio = _scaleY / scale;
            _cubicSplineFloat.setDyDxEnd((float)(_cubicSplineFloat.getDyDxEnd() * ratio));
            _cubicSplineFloat.setDyDxStart((float)(_cubicSplineFloat.getDyDxStart()  * ratio));
            this._scaleY = (float) scale;
        }
    }

    @Override
    public void setScaleX(double scale) {
        if (this._scaleX != scale) {
            final double ratio = scale / this._scaleX;
            _cubicSplineFloat.setDyDxEnd((float)(_cubicSplineFloat.getDyDxEnd() * ratio));
            _cubicSplineFloat.setDyDxStart((float)(_cubicSplineFloat.getDyDxStart()  * ratio));
            this._scaleX = (float)scale;
        }
    }
}
