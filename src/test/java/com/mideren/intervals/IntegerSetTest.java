/*
 * Checks IntegerSet, an ordered list of closed integer ranges that must not touch. It covers
 * static and in-place union, intersection, difference and complement, and look-ups around gaps. It
 * also covers shifting values up by inserting empty space, guarded appends, and
 * StepIntegerFunction, which sums sets into counts.
 */
package com.mideren.intervals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IntegerSetTest {

    /**
     * Bounds are paired into closed ranges. The constructor refuses touching ranges, so expected
     * sets here must already be merged.
     */
    private static IntegerSet set(int... bounds) {
        IntegerRange[] ranges = new IntegerRange[bounds.length / 2];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = new IntegerRange(bounds[2 * i], bounds[2 * i + 1]);
        }
        return new IntegerSet(ranges);
    }

    @Test
    public void setOperations() {
        IntegerSet a = set(0, 4, 10, 12);
        IntegerSet b = set(3, 9, 20, 20);
        // [0,4] and [3,9] overlap, and 9 touches [10,12], so all three join into [0,12].
        assertEquals(set(0, 12, 20, 20), IntegerSet.union(a, b));
        assertEquals(set(3, 4), IntegerSet.intersection(a, b));
        assertEquals(set(0, 2, 10, 12), IntegerSet.minus(a, b));
        // The complement's outer ranges end at the NegInfinity and PosInfinity bounds.
        assertEquals(set(IntegerSet.NegInfinity, -1, 5, 9, 13, IntegerSet.PosInfinity), IntegerSet.complement(a));
        assertEquals(a, IntegerSet.complement(IntegerSet.complement(a)));
        // Ranges that touch with no integer between them merge.
        assertEquals(set(0, 9), IntegerSet.union(set(0, 4), set(5, 9)));

        a.union(b);
        assertEquals(set(0, 12, 20, 20), a);
        // Size counts members: 13 in 0 to 12, plus 20. Extent spans lowest to highest: 20 − 0 + 1.
        assertEquals(14, a.size());
        assertEquals(21, a.getExtent());
    }

    @Test
    public void subtractInPlaceTrimsSplitsAndRemoves() {
        IntegerSet set = set(0, 10, 20, 30, 40, 50, 60, 70);
        // [0,10] loses 0–2 and 5–6, and [20,30] and [40,50] lose their parts inside 25–45. [60,70]
        // goes entirely, and 80–90 meets nothing.
        set.subtract(set(-5, 2, 5, 6, 25, 45, 60, 70, 80, 90));
        assertEquals(set(3, 4, 7, 10, 20, 24, 46, 50), set);

        IntegerSet other = set(0, 10, 20, 30);
        IntegerSet copy = new IntegerSet(other);
        // The copy constructor gives an independent set, so subtracting from the copy leaves the
        // source unchanged.
        copy.subtract2(set(5, 25));
        assertEquals(set(0, 4, 26, 30), copy);
        assertEquals(set(0, 10, 20, 30), other);
        copy = new IntegerSet(other);
        copy.subtract(set(5, 25));
        // Every value from 0 up moves by 2, so [0,4] and [26,30] become [2,6] and [28,32].
        copy.insertEmptyRange(0, 2);
        assertEquals(set(2, 6, 28, 32), copy);
        assertEquals(set(0, 10, 20, 30), other);
    }

    @Test
    public void rangeLookUps() {
        IntegerSet set = set(0, 4, 10, 12);
        assertTrue(set.contains(11));
        assertFalse(set.contains(7));
        // Range ends are inclusive, so 12 is found in range 1, while 5, in the gap, is not found.
        assertEquals(1, set.getRangeIndexFor(12));
        assertEquals(IntegerSet.INDEX_NOT_FOUND, set.getRangeIndexFor(5));
        assertEquals(1, set.getIntegerRangeIndex(10));
        assertEquals(new IntegerRange(10, 12), set.getRangeFor(10));
        assertNull(set.getRangeFor(-1));
        // The "before" look-ups return the last range ending below the value. The range starting
        // at 10 does not count for 10, and nothing lies before 0, giving −1.
        assertEquals(new IntegerRange(0, 4), set.getBiggerRangeBefore(9));
        assertEquals(0, set.getBiggerRangeIndexBefore(10));
        assertEquals(-1, set.getBiggerRangeIndexBefore(0));
        // A containing range wins; otherwise the range before is used, and nothing exists at or
        // before −1.
        assertEquals(new IntegerRange(10, 12), set.getBiggerRangeBeforeOrContaining(11));
        assertEquals(new IntegerRange(10, 12), set.getBiggerRangeBeforeOrContaining(10));
        assertEquals(new IntegerRange(0, 4), set.getBiggerRangeBeforeOrContaining(9));
        assertEquals(new IntegerRange(0, 4), set.getBiggerRangeBeforeOrContaining(0));
        assertNull(set.getBiggerRangeBeforeOrContaining(-1));
    }

    @Test
    public void insertEmptyRangeShiftsEverythingFromTheValue() {
        IntegerSet set = set(0, 9, 20, 25);
        // Values from 5 up move by 3, so [0,9] splits into [0,4] and [8,12].
        set.insertEmptyRange(5, 3);
        assertEquals(set(0, 4, 8, 12, 23, 28), set);
        // 8 is a range's start, so the whole range shifts with no split.
        set.insertEmptyRange(8, 2);
        assertEquals(set(0, 4, 10, 14, 25, 30), set);
        // 20 falls in a gap, so only the later range moves.
        set.insertEmptyRange(20, 1);
        assertEquals(set(0, 4, 10, 14, 26, 31), set);
    }

    @Test
    public void trivialAddsRefuseOverlaps() {
        IntegerSet set = new IntegerSet();
        set.addRangeTriviallyAtTheEnd(10, 12);
        set.addRangeTriviallyAtTheEnd(14, 15);
        set.addRangeTriviallyAtTheBegining(0, 5);
        assertEquals(set(0, 5, 10, 12, 14, 15), set);
        try {
            // 15 is already the last value, so [15,20] overlaps it; likewise [−3,0] overlaps 0.
            set.addRangeTriviallyAtTheEnd(15, 20);
            fail("an overlap at the end was accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            set.addRangeTriviallyAtTheBegining(-3, 0);
            fail("an overlap at the beginning was accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            set(0, 3, 4, 5);
            fail("contiguous ranges were accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void stepFunctionSumsSetsAndNegates() {
        // Each set becomes 1 on its members and 0 elsewhere. Adding sums them, so the overlap 3 to
        // 4 counts 2.
        StepIntegerFunction function = new StepIntegerFunction(set(0, 4));
        function.add(new StepIntegerFunction(set(3, 9)));
        assertEquals(0, function.getValue(-1));
        assertEquals(1, function.getValue(0));
        assertEquals(2, function.getValue(4));
        assertEquals(1, function.getValue(9));
        assertEquals(0, function.getValue(10));
        // Building a set from the function with 2 collects the values where the function reaches
        // 2.
        assertEquals(set(3, 4), new IntegerSet(function, 2));
        function.negate();
        assertEquals(-2, function.getValue(3));
        // Two touching single points join into one range.
        assertEquals(new IntegerRange(3, 4), IntegerRange.union(new IntegerRange(3, 3), new IntegerRange(4, 4)));
    }
}
