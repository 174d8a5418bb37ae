/*
 * Checks the double, float and monotone float cubic splines. Each passes through its control
 * points, extends linearly past the ends with the set slopes, reports a sign, builds an inverse
 * and replaces the y of a repeated x.
 */
package com.mideren.curves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CubicSplineTest {

    @Test
    public void doubleSplinePassesThroughItsPointsAndExtrapolatesWithTheEndSlopes() {
        CubicSplineDouble spline = new CubicSplineDouble();
        // Points are added out of x order, and all of them lie on y = x².
        spline.addControlPoint(2, 4);
        spline.addControlPoint(0, 0);
        spline.addControlPoint(3, 9);
        spline.addControlPoint(1, 1);
        spline.setDyDxStart(0);
        spline.setDyDxEnd(6);
        assertEquals(1, spline.getValue(1), 1e-9);
        assertEquals(9, spline.getValue(3), 1e-9);
        // 1.5² is 2.25; the spline only approximates it, hence the 0.05 tolerance.
        assertEquals(2.25, spline.getValue(1.5), 0.05);
        // Past x = 3 the line follows the end slope: 9 + 6 × (5 − 3) = 21. Before x = 0 the start
        // slope of 0 holds the value at 0.
        assertEquals(9 + 6 * 2, spline.getValue(5), 1e-9);
        assertEquals(0, spline.getValue(-3), 1e-9);
        assertEquals(FuncBounded.SIGN_OTHER, spline.getSign());

        spline.setDyDxStart(1);
        // Raising the start slope from 0 to 1 turns SIGN_OTHER into strictly increasing.
        assertEquals(FuncBounded.SIGN_INCREASING_STRICTLY, spline.getSign());
        CubicSplineDouble inverse = spline.buildInverse();
        assertEquals(2, inverse.getValue(4), 1e-9);
        assertEquals(1, inverse.getValue(1), 1e-9);
        // The inverse extends with slope 1/6 past y = 9, so y = 11 maps to 3 + 2/6.
        assertEquals(3 + 2 / 6.0, inverse.getValue(11), 1e-9);

        // The last x again replaces its y.
        spline.addControlPoint(3, 10);
        assertEquals(10, spline.getValue(3), 1e-9);
        assertTrue(spline.getValue(2.5) > 4);
    }

    @Test
    public void floatSplineKeepsPointsSlopesAndSign() {
        // These points lie on y = (3 − x)², which decreases over 0 to 3.
        CubicSplineFloat spline = new CubicSplineFloat(new float[] {0, 1, 2, 3}, new float[] {9, 4, 1, 0});
        spline.setDyDxStart(-6);
        spline.setDyDxEnd(-0.5f);
        assertEquals(4, spline.getValue(1), 1e-6);
        // Past x = 3 the end slope gives 0 + (−0.5) × (5 − 3) = −1.
        assertEquals(-1, spline.getValue(5), 1e-6);
        assertEquals(FuncBounded.SIGN_DECREASING_STRICTLY, spline.getSign());
        spline.addControlPoint(1, 5);
        assertEquals(5, spline.getValue(1), 1e-6);
        spline.addControlPoint(3, 0.5f);
        // Replacing the y at x = 3 leaves the count at four keys.
        assertEquals(4, spline.getControlPointsKeys().length);
        assertEquals(0.5f, spline.getValue(3), 1e-6);

        // The new spline takes other points but keeps this spline's start and end slopes.
        SplineFloat copy = spline.createNew(new float[] {0, 1}, new float[] {0, 2});
        assertEquals(-6, copy.getDyDxStart(), 0);
        assertEquals(-0.5f, copy.getDyDxEnd(), 0);
    }

    @Test
    public void monotoneSplineStaysMonotoneAndInverts() {
        CubicSplineMonotonicFloat spline = new CubicSplineMonotonicFloat(new float[] {0, 1, 2, 3}, new float[] {0, 7, 8, 15});
        spline.setDyDxStart(7);
        spline.setDyDxEnd(7);
        float previous = spline.getValue(0);
        for (float x = 0.05f; x <= 3; x += 0.05f) {
            float value = spline.getValue(x);
            assertTrue("not monotone at " + x, value >= previous);
            previous = value;
        }
        assertEquals(8, spline.getValue(2), 1e-6);
        assertEquals(FuncBounded.SIGN_INCREASING_STRICTLY, spline.getSign());

        SplineFloat inverse = spline.buildInverse();
        assertEquals(1.6f, inverse.getValue(spline.getValue(1.6f)), 0.05f);
        // Past y = 15 the inverse follows slope 1/7, so 16 maps to 3 + 1/7.
        assertEquals(3 + 1 / 7f, inverse.getValue(16), 1e-5);
        spline.addControlPoint(3, 16);
        assertEquals(4, spline.getControlPointsKeys().length);
        assertEquals(16, spline.getValue(3), 1e-6);

        try {
            // The y values fall from 3 to 2 between x = 1 and x = 2. The try spans construction,
            // the slope setters and evaluation, so the refusal may come from any of them.
            CubicSplineMonotonicFloat wavy = new CubicSplineMonotonicFloat(new float[] {0, 1, 2, 3, 4}, new float[] {0, 3, 2, 5, 6});
            wavy.setDyDxStart(1);
            wavy.setDyDxEnd(1);
            wavy.getValue(0.5f);
            // Reaching this line means nothing threw. AssertionError is not an
            // IllegalArgumentException, so it escapes the catch and fails the test.
            throw new AssertionError("non-monotone points were accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
