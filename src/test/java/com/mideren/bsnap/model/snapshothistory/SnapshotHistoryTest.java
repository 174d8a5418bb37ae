/*
 * Exercises the snapshot history made by SnapshotHistoryFactory. Snapshots built from key/value
 * pairs are appended, then looked up by id, index and time, removed, merged and completed, while a
 * Recorder listener logs every insert and remove event. Each event is stored as a sign plus the
 * printed list of index ranges, so a test can compare the whole event sequence with one string.
 * The last two tests cast the history to SynchronizedSnapshotHistory and so depend on the factory
 * returning that class.
 */
package com.mideren.bsnap.model.snapshothistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mideren.bsnap.model.LocationCore;
import com.mideren.bsnap.model.SnapshotCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SnapshotHistoryTest {

    /** A snapshot with the plug code that gives its load state (0 discharging, 1 AC, 2 USB). */
    static SnapshotCore snapshot(int id, long time, String... keysAndValues) {
        SnapshotCore snapshot = new SnapshotCore(id, time, 0, 0, true);
        // Strings are read two at a time as key then value; an odd count makes the last key read
        // past the array end and throw.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            snapshot.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return snapshot;
    }

    /**
     * Snapshots are appended in argument order and not sorted here; with no arguments the history
     * is empty.
     */
    static SnapshotHistoryInterface<SnapshotCore> history(SnapshotCore... snapshots) {
        SnapshotHistoryInterface<SnapshotCore> history = SnapshotHistoryFactory.createSnapshotHistory(10);
        for (SnapshotCore snapshot : snapshots) {
            history.addNewSnapshotAtTheEnd(snapshot);
        }
        return history;
    }

    /**
     * Index ranges print as "[first,last]", so one snapshot inserted at index 0 is logged as
     * "+[[0,0]]".
     */
    static final class Recorder implements SnapshotHistoryEventListener<SnapshotCore> {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onSnapshotRangesInserted(SnapshotHistoryInterface<SnapshotCore> history, ArrayList<SnapshotRange> ranges) {
            events.add("+" + ranges);
        }

        @Override
        public void onSnapshotRangesRemoved(SnapshotHistoryInterface<SnapshotCore> history, ArrayList<SnapshotRange> ranges) {
            events.add("-" + ranges);
        }
    }

    @Test
    public void appendsCompletesAndFindsSnapshots() {
        SnapshotHistoryInterface<SnapshotCore> history = history();
        Recorder recorder = new Recorder();
        history.addSnapshotHistoryEventListener(recorder);
        assertEquals(SnapshotHistoryInterface.EMPTY_SNAPSHOT_HISTORY, history.getSnapshotIndexByCurrentTime(0, 0));

        history.addNewSnapshotAtTheEnd(snapshot(1, 1000, "level", "80", "scale", "100", "plugged", "0", "location", "1000 2000 3000"));
        history.addNewSnapshotAtTheEnd(snapshot(2, 2000, "level", "79", "location", "7000 8000 9000"));
        history.addNewSnapshotAtTheEnd(snapshot(3, 3000, "level", "78"));
        // Each append raises its own insert event, whose range is the single new tail index.
        assertEquals("[+[[0,0]], +[[1,1]], +[[2,2]]]", recorder.events.toString());

        // Snapshot 3 never sets scale or location, yet it reports 100 and the location of snapshot
        // 2, so a missing value comes from the nearest earlier snapshot that has one.
        assertEquals(100, history.getSnapshotById(3).getScale());
        assertEquals(new LocationCore(7000, 8000, 9000), history.getSnapshotById(2).getLocationCore());
        assertEquals(new LocationCore(7000, 8000, 9000), history.getSnapshotById(3).getLocationCore());
        assertNull(history.getSnapshotById(5));
        // A missing id gives the complement of its insertion index: id 5 would follow index 2, so
        // the result is ~3, which is -4.
        assertEquals(~3, history.getSnapshotIndexById(5));

        // A time between two snapshots gives the index of the earlier one: 2500 lies between 2000
        // and 3000, so the result is index 1. An exact match gives that snapshot's own index.
        assertEquals(1, history.getSnapshotIndexByCurrentTime(2500, 4000));
        assertEquals(2, history.getSnapshotIndexByCurrentTime(3000, 4000));
        // 5000 lies past the second argument 4000, and 500 lies before the first snapshot at 1000.
        assertEquals(SnapshotHistoryInterface.TIME_IN_FUTURE, history.getSnapshotIndexByCurrentTime(5000, 4000));
        assertEquals(SnapshotHistoryInterface.TIME_BEFORE_START, history.getSnapshotIndexByCurrentTime(500, 4000));
    }

    @Test
    public void removesByIndexIdRangeAndAge() {
        SnapshotHistoryInterface<SnapshotCore> history = history(snapshot(1, 1000), snapshot(2, 2000), snapshot(3, 3000),
                snapshot(4, 4000), snapshot(5, 5000), snapshot(6, 6000));
        Recorder recorder = new Recorder();
        history.addSnapshotHistoryEventListener(recorder);

        // Ids 1 to 6 sit at indices 0 to 5, so removing index 4 drops id 5; index 9 is out of
        // range, so it removes nothing and raises no event.
        history.removeSnapshotOfIndex(4);
        history.removeSnapshotOfIndex(9);
        // Ids 2 and 3 go (event [1,2]) but id 4 stays, leaving ids 1, 4 and 6.
        history.removeSnapshotsInIdRange(2, 4);
        assertEquals(3, history.size());
        assertEquals(4, history.getSnapshotId(1));

        // Only the snapshot at time 1000 goes; the one at 4000 stays.
        history.removeSnapshotsOlderThan(6500, 3000);
        assertEquals(2, history.size());
        assertEquals(4, history.getFirstId());
        assertEquals("[-[[4,4]], -[[1,2]], -[[0,0]]]", recorder.events.toString());
    }

    @Test
    public void mergeInsertsTheMissingSnapshotsAndReportsTheRanges() {
        SnapshotHistoryInterface<SnapshotCore> history = history(snapshot(10, 10), snapshot(20, 20));
        Recorder recorder = new Recorder();
        history.addSnapshotHistoryEventListener(recorder);

        // Ids 5, 15, 25 and 30 are absent from the target and land at indices 0, 2, 4 and 5. Id 20
        // is held by both and is not duplicated, and all the ranges arrive in one event.
        history.merge(history(snapshot(5, 5), snapshot(15, 15), snapshot(20, 20), snapshot(25, 25), snapshot(30, 30)));
        assertEquals("[+[[0,0], [2,2], [4,5]]]", recorder.events.toString());
        int[] ids = new int[history.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = history.getSnapshotId(i);
        }
        assertEquals("[5, 10, 15, 20, 25, 30]", java.util.Arrays.toString(ids));

        SnapshotHistoryInterface<SnapshotCore> empty = history();
        empty.merge(history);
        assertEquals(6, empty.size());
    }

    @Test
    public void completeSnapshotsFillsMissingDetailsFromEarlierOnes() {
        SynchronizedSnapshotHistory<SnapshotCore> history = (SynchronizedSnapshotHistory<SnapshotCore>) history(
                snapshot(1, 0, "level", "80", "voltage", "3900"), snapshot(2, 10, "level", "79"), snapshot(3, 20, "level", "78"));
        // Snapshot 3 gains the voltage 3900 of snapshot 1 but keeps its own level of 78.
        history.completeSnapshots();
        assertEquals("3900", history.getSnapshotAt(2).get("voltage"));
        assertEquals("78", history.getSnapshotAt(2).get("level"));
    }

    @Test
    public void transactionsHoldTheirLock() {
        final SynchronizedSnapshotHistory<SnapshotCore> history = (SynchronizedSnapshotHistory<SnapshotCore>) history();
        // One-element arrays let the anonymous runnables hand back results, since they can only
        // capture final variables.
        final boolean[] held = new boolean[2];
        history.inReadWriteTransaction(new Runnable() {
            @Override
            public void run() {
                history.addNewSnapshotAtTheEnd(snapshot(1, 0));
                held[0] = history.getWriteLock().isHeldByCurrentThread();
            }
        });
        history.inReadOnlyTransaction(new Runnable() {
            @Override
            public void run() {
                // While this thread holds a read, taking the read lock again succeeds but the
                // write lock's tryLock fails. The extra read hold is then released, so only the
                // transaction's own hold remains.
                held[1] = history.getReadLock().tryLock() && !history.getWriteLock().tryLock();
                history.getReadLock().unlock();
            }
        });
        assertTrue(held[0]);
        assertTrue(held[1]);
        assertEquals(1, history.size());
    }
}
