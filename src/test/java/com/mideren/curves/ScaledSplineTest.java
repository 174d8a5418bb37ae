/*
 * Checks cubic splines from int to long, backed by float or double and given a centre and scale on
 * each axis, plus an int-to-int spline. It covers control-point values, linear extension with the
 * end slopes, and inverses that round-trip within set tolerances.
 */
package com.mideren.curves;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScaledSplineTest {
    private static final int[] XS = {800, 900, 1000, 1100, 1200};
    private static final long[] YS = {3000000, 4000000, 5000000, 6500000, 8000000};

    /**
     * Centre and scales are set before the points and slopes. The generic return type hands back
     * the concrete class, so its own buildInverse can be called.
     */
    private static <F extends FuncIntToLong> F fill(F function, int scaleX) {
        function.setCenterX(1000);
        function.setCenterY(5000000);
        function.setScaleX(scaleX);
        function.setScaleY(1000000);
        for (int i = 0; i < XS.length; i++) {
            function.addControlPoint(XS[i], YS[i]);
        }
        function.setDyDxStart(10000);
        function.setDyDxEnd(15000);
        return function;
    }

    /**
     * The x sweep from 700 to 1300 runs past both ends of the points at 800 and 1200, so extension
     * is checked too. x must come back within 2, and y must come back within 20000 through the
     * inverse of the inverse.
     */
    private static void assertInverts(FuncIntToLong function, FuncLongToInt inverse) {
        for (int x = 700; x <= 1300; x += 25) {
            assertEquals("at " + x, x, inverse.getValue(function.getValue(x)), 2);
        }
        FuncIntToLong back = inverse.buildInverse();
        for (int x = 700; x <= 1300; x += 50) {
            assertEquals("at " + x, function.getValue(x), back.getValue(x), 20000);
        }
    }

    @Test
    public void floatScaledSplineAndItsInverses() {
        CubicSplineIntToLongFloat function = fill(new CubicSplineIntToLongFloat(), 100);
        assertEquals(6500000, function.getValue(1100));
        // 1250 is 50 past the last x: 8000000 + 15000 × 50.
        assertEquals(8000000 + 15000 * 50, function.getValue(1250), 100);
        assertInverts(function, function.buildInverse());

        CubicSplineIntToLongFloat fine = fill(new CubicSplineIntToLongFloat(), 10);
        assertInverts(fine, fine.buildInverse(3));
    }

    @Test
    public void doubleScaledSplineAndItsInverse() {
        CubicSplineIntToLongDouble function = fill(new CubicSplineIntToLongDouble(), 100);
        assertEquals(4000000, function.getValue(900));
        // 750 is 50 before the first x: 3000000 − 10000 × 50.
        assertEquals(3000000 - 10000 * 50, function.getValue(750), 100);
        assertInverts(function, function.buildInverse());
    }

    @Test
    public void intToIntSplineAndItsInverse() {
        CubicSplineIntToInt function = new CubicSplineIntToInt();
        function.addControlPoint(0, 0);
        function.addControlPoint(10, 100);
        function.addControlPoint(20, 250);
        function.setDyDxStart(8);
        function.setDyDxEnd(17);
        assertEquals(100, function.getValue(10));
        // 21 is past the last x, so the end slope gives 250 + 17 × (21 − 20) = 267.
        assertEquals(267, function.getValue(21));
        FuncIntToInt inverse = function.buildInverse();
        assertEquals(10, inverse.getValue(100));
        assertEquals(15, inverse.getValue(function.getValue(15)), 1);
        assertEquals(FuncBounded.SIGN_INCREASING_STRICTLY, function.getSign());
    }
}
