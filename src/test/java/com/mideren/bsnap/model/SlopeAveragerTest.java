/*
 * Checks SlopeAverager's ms-per-level slope: the seed it takes from the load state, its weighted
 * average over a ValueTimeSequence, and how new snapshots update it. Every expected number fits
 * (seed + 0.5 × ms per level) / 1.5, whether charging or discharging.
 */
package com.mideren.bsnap.model;

import static com.mideren.bsnap.model.SnapshotCoreTest.details;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SlopeAveragerTest {

    private static SnapshotCore snapshot(long time, int level, int plugged) {
        return new SnapshotCore(details("level", String.valueOf(level), "scale", "100", "plugged", String.valueOf(plugged)), time, 0, 0);
    }

    @Test
    public void averagesTheSequenceIncludingPrependedPoints() {
        ValueTimeSequence recent = new ValueTimeSequence();
        recent.addValueAtTheEnd(72000, 10);
        ValueTimeSequence older = new ValueTimeSequence();
        older.addValueAtTheEnd(36000, 10);
        older.setLastValues(5000, 42, 0);
        older.setIsFromStartOfTimes();
        // Prepending puts the older sequence's points first and carries over its start-of-times
        // flag.
        recent.prepend(older);
        assertEquals(2, recent.size());
        assertEquals(36000, recent.get(0)._x);
        assertEquals(true, recent.isFromStartOfTimes());

        // 3600 then 7200: (3600 + 0.5 * 7200) / 1.5
        assertEquals(4800, new SlopeAverager(recent, LoadState.DISCHARGING).getSlope());

        ValueTimeSequence empty = new ValueTimeSequence();
        empty.prepend(older);
        // An empty sequence takes the last level and date from the sequence prepended to it.
        assertEquals(42, empty.getLastLevel());
        assertEquals(5000, empty.getLastDate());
    }

    @Test
    public void emptySequenceIsSeededByThePlug() {
        // With no points the slope is a seed chosen by load state: 36000 for AC, 72000 for USB and
        // 864000 for discharging.
        assertEquals(36000, new SlopeAverager(new ValueTimeSequence(), LoadState.RELOADING_AC).getSlope());
        assertEquals(72000, new SlopeAverager(new ValueTimeSequence(), LoadState.RELOADING_USB).getSlope());
        assertEquals(864000, new SlopeAverager(new ValueTimeSequence(), LoadState.DISCHARGING).getSlope());
    }

    @Test
    public void newSnapshotsGiveAPositiveSlopeWhenChargingAndDischarging() {
        ValueTimeSequence sequence = new ValueTimeSequence();
        sequence.setLastValues(0, 60, 0);
        SlopeAverager discharging = new SlopeAverager(sequence, LoadState.DISCHARGING);
        SnapshotCore previous = snapshot(0, 60, 0);
        discharging.insertNewSnaphot(snapshot(120000, 59, 0), previous);
        // One level is lost in 120000 ms: (864000 + 0.5 × 120000) / 1.5 = 616000.
        assertEquals((864000 + 60000) * 2 / 3, discharging.getSlope());

        SlopeAverager charging = new SlopeAverager(sequence, LoadState.RELOADING_AC);
        charging.insertNewSnaphot(snapshot(60000, 62, 1), snapshot(0, 60, 1));
        // Two levels are gained in 60000 ms, which is 30000 per level: (36000 + 0.5 × 30000) / 1.5
        // = 34000.
        assertEquals((36000 + 15000) * 2 / 3, charging.getSlope());

        // A plug change breaks the sequence; the next snapshot only sets a new baseline.
        SlopeAverager broken = new SlopeAverager(sequence, LoadState.DISCHARGING);
        // The plug code goes from 0 to 1 against the previous snapshot, which breaks the sequence.
        broken.insertNewSnaphot(snapshot(60000, 59, 1), previous);
        broken.insertNewSnaphot(snapshot(120000, 58, 1), snapshot(60000, 59, 1));
        assertEquals(864000, broken.getSlope());
        broken.insertNewSnaphot(snapshot(180000, 59, 1), snapshot(120000, 58, 1));
        // From the baseline at 58, one level in 60000 ms gives (864000 + 0.5 × 60000) / 1.5 =
        // 596000.
        assertEquals((864000 + 30000) * 2 / 3, broken.getSlope());
    }
}
