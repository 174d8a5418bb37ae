/*
 * Tests that three primitive-array lists grow their backing array slowly and open gaps in place.
 * Small subclasses read the protected _data array so the tests can check allocated length, which
 * can differ from size(). The growth test traces the rule that a request just past capacity grows
 * it by an eighth, while a larger request is taken as given.
 */
package com.mideren.util.slowgrowth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SlowGrowthListTest {

    /** The lists with their capacity in sight. */
    static final class Ints extends TIntArrayListSlowGrowth {
        int capacity() {
            // Reports allocated slots, not stored elements.
            return _data.length;
        }
    }

    static final class Longs extends TLongArrayListSlowGrowth {
        int capacity() {
            return _data.length;
        }
    }

    static final class Shorts extends TShortArrayListSlowGrowth {
        int capacity() {
            return _data.length;
        }
    }

    @Test
    public void growsByAnEighth() {
        Ints ints = new Ints();
        ints.ensureCapacity(80);
        assertEquals(80, ints.capacity());
        ints.ensureCapacity(81);
        // 81 is past capacity 80, so it grows to 80 + 80 / 8 = 90.
        assertEquals(90, ints.capacity());
        ints.ensureCapacity(200);
        // 200 is beyond 90, so the request itself becomes the capacity.
        assertEquals(200, ints.capacity());

        Longs longs = new Longs();
        for (int i = 0; i < 17; i++) {
            longs.add(i);
        }
        // 10, 11, ..., 16, then 16 + 16 / 8.
        assertEquals(18, longs.capacity());
        assertEquals(16L, longs.get(16));

        Shorts shorts = new Shorts();
        shorts.ensureCapacity(800);
        shorts.ensureCapacity(801);
        // 800 + 800 / 8 = 900.
        assertEquals(900, shorts.capacity());
    }

    @Test
    public void insertFreeSpaceShiftsTheTail() {
        TIntArrayListSlowGrowth ints = new TIntArrayListSlowGrowth();
        ints.add(new int[] {1, 2, 3, 4});
        // [1,2,3,4] becomes 1, two free slots, then 2,3,4, so 2 moves from index 1 to 3.
        ints.insertFreeSpace(1, 2);
        assertEquals(6, ints.size());
        assertEquals(1, ints.get(0));
        assertEquals(2, ints.get(3));
        assertEquals(4, ints.get(5));
        // Inserting at index 6, equal to size, appends a slot with nothing to shift.
        ints.insertFreeSpace(6, 1);
        assertEquals(7, ints.size());

        TLongArrayListSlowGrowth longs = new TLongArrayListSlowGrowth();
        longs.add(new long[] {5, 6});
        // Inserting at 0 pushes every element right by 3.
        longs.insertFreeSpace(0, 3);
        assertEquals(5L, longs.get(3));
        assertEquals(6L, longs.get(4));

        TShortArrayListSlowGrowth shorts = new TShortArrayListSlowGrowth();
        shorts.add(new short[] {7, 8});
        shorts.insertFreeSpace(1, 1);
        assertEquals(8, shorts.get(2));
        assertEquals(3, shorts.size());
    }
}
