/*
 * Checks two orderings of an integer range that visit each value once. IntegerEnumerator starts
 * from the middle and then fills the halves; EvenlySpreadEnumeration orders the values by reversed
 * index bits.
 */
package com.mideren.intervals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class EnumerationTest {

    private static String reordered(int low, int high) {
        return Arrays.toString(new IntegerEnumerator(low, high).getReorderedContent());
    }

    @Test
    public void integerEnumeratorSpreadsEachValueOnce() {
        // The middle value 3 comes first, then the midpoints 1 and 5 of each half, then the rest.
        assertEquals("[3, 1, 5, 0, 2, 4, 6]", reordered(0, 6));
        assertEquals("[-3, -2]", reordered(-3, -2));
        assertEquals("[5]", reordered(5, 5));
        int[] values = new IntegerEnumerator(-10, 10).getReorderedContent();
        assertEquals(0, values[0]);
        // Sorting must give −10 to 10 in order, each value exactly once.
        Arrays.sort(values);
        for (int i = 0; i < values.length; i++) {
            assertEquals(i - 10, values[i]);
        }
    }

    @Test
    public void evenlySpreadEnumerationReversesTheIndexBits() {
        EvenlySpreadEnumeration enumeration = new EvenlySpreadEnumeration(3, 10);
        int[] values = new int[enumeration.getValueCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = enumeration.getValueFromIndex(i);
        }
        // Each value is 3 + k, where k is (index − 1) modulo 8 with its three bits reversed. Index
        // 2 gives 001, reversed to 100, so 3 + 4 = 7.
        assertEquals("[10, 3, 7, 5, 9, 4, 8, 6]", Arrays.toString(values));
        try {
            new EvenlySpreadEnumeration(0, 5);
            fail("a count of 6 was accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Only indices 0 to 7 exist for the eight values.
            enumeration.getValueFromIndex(8);
            fail("an index past the end was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
