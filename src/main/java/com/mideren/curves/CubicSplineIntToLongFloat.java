/*
 * Maps int inputs to long outputs through a float spline kept in normalized coordinates. Inputs
 * are shifted by the centre and divided by the scale before they reach the inner spline, and
 * results are multiplied back and re-centred on the way out. buildInverse swaps the axes and wraps
 * the inverted inner spline in a CubicSplineLongToIntFloat, optionally adding control points
 * first.
 */
package com.mideren.curves;

import gnu.trove.list.TFloatList;
import gnu.trove.list.array.TFloatArrayList;

public class CubicSplineIntToLongFloat extends CubicSplineWrappedFloat implements FuncIntToLong {
    private int _centerX;
    private long _centerY;

    public CubicSplineIntToLongFloat() {
        super();
    }

    public CubicSplineIntToLongFloat(SplineFloat sf) {
        super(sf);
    }

    @Override
    public void addControlPoint(int x, long y) {
        // Points are stored already normalized, so a centre or scale changed afterwards
        // reinterprets them rather than moving them.
        _cubicSplineFloat.addControlPoint((float) (x - _centerX) / _scaleX, (float) (y - _centerY) / _scaleY);
    }

    @Override
    public long getValue(int x) {
        // Example: centreX 100 and scaleX 10 turn x = 150 into 5.0. If the spline returns 0.25
        // with scaleY 1000 and centreY 2000, the cast truncates 250.0 to 250 and the result is
        // 2250.
        final float scaledX = (float) (x - _centerX) / _scaleX;
        float value = _cubicSplineFloat.getValue(scaledX);
        final long scaledValue = (long) (value * _scaleY);
        return _centerY + scaledValue;
    }

    protected String getValueAsString(long value) {
        return String.valueOf(value);
    }

    @Override
    public FuncLongToInt buildInverse() {
        // Centres and scales cross over to the other axis. The raw setters avoid rescaling
        // derivatives because the inverted spline's slopes are already normalized.
        final CubicSplineLongToIntFloat csltif = new CubicSplineLongToIntFloat(_cubicSplineFloat.buildInverse());
        csltif.setCenterX(_centerY);
        csltif.setCenterY(_centerX);
        csltif.setScaleXRaw(_scaleY);
        csltif.setScaleYRaw(_scaleX);
        return csltif;
    }

    @Override
    public FuncLongToInt buildInverse(int maxSpacing) {
        final float[] controlPointsKeys = _cubicSplineFloat.getControlPointsKeys();
        final float[] controlPointsValues = _cubicSplineFloat.getControlPointsValues();
        final int length = controlPointsKeys.length;
        final TFloatList xList = new TFloatArrayList(length);
        final TFloatList yList = new TFloatArrayList(length);
        for (int i = 0; i < length - 1; i++) {
            final float gap = controlPointsKeys[i + 1] - controlPointsKeys[i];
            xList.add(controlPointsKeys[i]);
            yList.add(controlPointsValues[i]);
            // Gaps are measured in normalized keys. A gap of 10 with maxSpacing 3 gives m = 3 and
            // slice 2.5, adding points 2.5, 5 and 7.5 past the left key, each valued from the
            // current spline.
            if (gap > maxSpacing) {
                int m = (int) (gap / maxSpacing);
                float slice = gap / (m + 1);
                float intermediateX = controlPointsKeys[i];
                for (int j = 0; j < m; j++) {
                    intermediateX += slice;
                    xList.add(intermediateX);
                    yList.add(_cubicSplineFloat.getValue(intermediateX));
                }
            }
        }
        // The loop only emits the left end of each gap, so the last point is added here, which
        // needs at least one control point.
        xList.add(controlPointsKeys[length - 1]);
        yList.add(controlPointsValues[length - 1]);
        if (xList.size() == length) {
            return buildInverse();
        } else {
            final SplineFloat sf = _cubicSplineFloat.createNew(xList.toArray(), yList.toArray());
            final CubicSplineLongToIntFloat csltif = new CubicSplineLongToIntFloat(sf.buildInverse());
            csltif.setCenterX(_centerY);
            csltif.setCenterY(_centerX);
            csltif.setScaleXRaw(_scaleY);
            csltif.setScaleYRaw(_scaleX);
            return csltif;
        }
    }

    @Override
    public void setCenterX(int centerX) {
        this._centerX = centerX;
    }

    @Override
    public void setCenterY(long centerY) {
        this._centerY = centerY;
    }

    void setScaleYRaw(float scale) {
        this._scaleY = scale;
    }

    void setScaleXRaw(float scale) {
        this._scaleX = scale;
    }

    /**
     * Goes through the base setter so end derivatives are rescaled to keep their slope in caller
     * units.
     */
    @Override
    public void setScaleX(int scaleX) {
        super.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(long scaleY) {
        super.setScaleY(scaleY);
    }
}
