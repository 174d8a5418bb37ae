/*
 * Checks the piecewise-linear functions backed by Trove lists and by boxed maps. It covers
 * interpolation between control points, linear extension along the first and last segments, a
 * repeated x, sign and inverses, including values beyond the int range.
 */
package com.mideren.curves;

import static org.junit.Assert.assertEquals;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.list.array.TLongArrayList;

import org.junit.Test;

public class LinearByPartTest {

    @Test
    public void troveFunctionsInterpolateExtrapolateAndInvert() {
        LinearByPartIntToInt intToInt = new LinearByPartIntToInt(new TIntArrayList(new int[] {0, 10, 10, 20, 30}),
                new TIntArrayList(new int[] {0, 100, 999, 100, 200}));
        assertEquals(50, intToInt.getValue(5));
        // The repeated x of 10 reads as 100, and 15 reads as 100, the midpoint of (10,100) and
        // (20,100), so the 999 has no effect.
        assertEquals(100, intToInt.getValue(10));
        assertEquals(100, intToInt.getValue(15));
        // Both ends extend along their segment's slope of 10: 200 + 10 × 10 = 300 at 40, and 0 −
        // 10 × 5 = −50 at −5.
        assertEquals(300, intToInt.getValue(40));
        assertEquals(-50, intToInt.getValue(-5));
        intToInt.addControlPoint(15, 150);
        // 12 lies between (10,100) and (15,150), giving 100 + 2 × 10 = 120.
        assertEquals(120, intToInt.getValue(12));
        assertEquals(10, intToInt.buildInverse().getValue(100));
        LinearByPartIntToInt large = new LinearByPartIntToInt(new TIntArrayList(new int[] {0, 5000}),
                new TIntArrayList(new int[] {0, 5000000}));
        // 2500 × 5000000 is past the int range, so this checks that int-to-int interpolation does
        // not overflow on such products.
        assertEquals(2500000, large.getValue(2500));

        LinearByPartIntToLong intToLong = new LinearByPartIntToLong(new TIntArrayList(new int[] {0, 0, 100}),
                new TLongArrayList(new long[] {0, 7, 10000000000L}));
        // The second y at x = 0 is ignored: the midpoint of (0,0) and (100,10000000000) is
        // 5000000000.
        assertEquals(5000000000L, intToLong.getValue(50));
        assertEquals(15000000000L, intToLong.getValue(150));
        assertEquals(FuncBounded.SIGN_INCREASING_STRICTLY, intToLong.getSign());
        // A peak at x = 50 makes the points rise then fall, so the sign is SIGN_OTHER until that
        // point is removed.
        intToLong.addControlPoint(50, 20000000000L);
        assertEquals(FuncBounded.SIGN_OTHER, intToLong.getSign());
        intToLong.removeControlPoint(50);

        FuncLongToInt longToInt = intToLong.buildInverse();
        assertEquals(50, longToInt.getValue(5000000000L));
        // The inverse extends below 0 with slope 1/100000000, so −1000000000 maps to −10.
        assertEquals(-10, longToInt.getValue(-1000000000L));
        assertEquals(25, longToInt.buildInverse().buildInverse().getValue(2500000000L));
    }

    @Test
    public void mapFunctionsInterpolateExtrapolateAndInvert() {
        LinearByPartIntegerToInteger integers = new LinearByPartIntegerToInteger();
        // With no points the value is 0; with one point it is that point's y everywhere.
        assertEquals(Integer.valueOf(0), integers.getValue(3));
        integers.addControlPoint(10, 100);
        assertEquals(Integer.valueOf(100), integers.getValue(3));
        integers.addControlPoint(0, 0);
        integers.addControlPoint(20, 100);
        integers.addControlPoint(30, 400);
        // 25 is halfway from (20,100) to (30,400), giving 250. 40 extends the last slope of 30 to
        // 700, and −5 extends the first slope of 10 to −50.
        assertEquals(Integer.valueOf(250), integers.getValue(25));
        assertEquals(Integer.valueOf(-50), integers.getValue(-5));
        assertEquals(Integer.valueOf(700), integers.getValue(40));
        LinearByPartIntegerToInteger inverse = integers.buildInverse();
        assertEquals(Integer.valueOf(20), inverse.getValue(100));
        assertEquals(Integer.valueOf(25), inverse.getValue(250));
        integers.addControlPoint(5000, 5000000);
        // 2515 is halfway from (30,400) to (5000,5000000): 400 + 4999600 / 2 = 2500200.
        assertEquals(Integer.valueOf(2500200), integers.getValue(2515));

        LinearByPartIntegerToLong toLong = new LinearByPartIntegerToLong();
        toLong.addControlPoint(0, 0L);
        toLong.addControlPoint(100, 10000000000L);
        assertEquals(Long.valueOf(2500000000L), toLong.getValue(25));
        LinearByPartLongToInteger toInteger = toLong.buildInverse();
        assertEquals(Integer.valueOf(75), toInteger.getValue(7500000000L));
        assertEquals(Integer.valueOf(150), toInteger.getValue(15000000000L));
        assertEquals(Long.valueOf(5000000000L), toInteger.buildInverse().getValue(50));
    }
}
