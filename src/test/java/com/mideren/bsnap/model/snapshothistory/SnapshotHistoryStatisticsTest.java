/*
 * Checks statistics computed from a snapshot history: time spent per load state, and the longest
 * discharging run with its start id. It also checks level, temperature and voltage extremes with
 * their ids, the time since the status last changed, and the remaining recharge time. Each
 * interval between consecutive snapshots is the unit that gets summed.
 */
package com.mideren.bsnap.model.snapshothistory;

import static com.mideren.bsnap.model.snapshothistory.SnapshotHistoryTest.history;
import static com.mideren.bsnap.model.snapshothistory.SnapshotHistoryTest.snapshot;
import static org.junit.Assert.assertEquals;

import com.mideren.bsnap.model.SnapshotCore;

import org.junit.Test;

public class SnapshotHistoryStatisticsTest {

    private static final String UNPLUGGED = "0";
    private static final String USB = "2";

    /** Snapshots with ids 1, 2, … and the given plug codes at the given times. */
    private static SnapshotHistoryInterface<SnapshotCore> plugs(long[] times, String... plugged) {
        SnapshotCore[] snapshots = new SnapshotCore[times.length];
        for (int i = 0; i < times.length; i++) {
            snapshots[i] = snapshot(i + 1, times[i], "plugged", plugged[i]);
        }
        return history(snapshots);
    }

    @Test
    public void globalStatisticsChargeEachIntervalToTheEarlierState() {
        SnapshotHistoryInterface<SnapshotCore> history = history(snapshot(1, 0, "plugged", "0"), snapshot(2, 100, "plugged", "0"),
                snapshot(3, 110, "plugged", "2"), snapshot(4, 1000, "status", "5"), snapshot(5, 1500, "plugged", "0", "status", "3"));
        SnapshotHistoryGlobalStatistics statistics = history.getGlobalStatistics();
        // Each interval is charged to the earlier snapshot's state. 0-100 and 100-110 unplugged
        // give 110, 110-1000 on USB gives 890, and 1000-1500 full gives 500. The last snapshot
        // opens no interval.
        assertEquals(110, statistics.discharging);
        assertEquals(890, statistics.recharging);
        assertEquals(500, statistics.fullyCharged);
    }

    @Test
    public void longestUnloadTimeIsTheLongestDischargingRun() {
        SnapshotHistoryInterface<SnapshotCore> history = plugs(new long[] {0, 100, 110, 1000}, UNPLUGGED, UNPLUGGED, USB, USB);
        // The run starts at snapshot 1 (time 0) and ends at the first USB snapshot, at time 110.
        assertEquals(110, history.getLongestUnloadTime());
        assertEquals(1, history.getLongestUnloadTimeStartSnapshotId());

        history = plugs(new long[] {0, 100, 110}, UNPLUGGED, UNPLUGGED, UNPLUGGED);
        // A run still open at the end lasts until the last snapshot, here at 110.
        assertEquals(110, history.getLongestUnloadTime());

        history = plugs(new long[] {0, 10}, UNPLUGGED, USB);
        assertEquals(10, history.getLongestUnloadTime());
        assertEquals(1, history.getLongestUnloadTimeStartSnapshotId());

        history = plugs(new long[] {0, 10, 20, 100, 130, 140}, UNPLUGGED, USB, UNPLUGGED, UNPLUGGED, USB, UNPLUGGED);
        // The runs are 0-10 from id 1 and 20-130 from id 3, and the last snapshot at 140 opens a
        // run of length zero, so id 3 wins with 110.
        assertEquals(110, history.getLongestUnloadTime());
        assertEquals(3, history.getLongestUnloadTimeStartSnapshotId());

        history = plugs(new long[] {0, 10}, USB, USB);
        // With no unplugged snapshot the length is 0 and the start id is -1.
        assertEquals(0, history.getLongestUnloadTime());
        assertEquals(-1, history.getLongestUnloadTimeStartSnapshotId());

        // The cached value is dropped when a snapshot is appended.
        history.addNewSnapshotAtTheEnd(snapshot(3, 50, "plugged", UNPLUGGED));
        history.addNewSnapshotAtTheEnd(snapshot(4, 90, "plugged", USB));
        // The appended snapshots form the run 50-90 from id 3, and the earlier snapshots were both
        // on USB.
        assertEquals(40, history.getLongestUnloadTime());
        assertEquals(3, history.getLongestUnloadTimeStartSnapshotId());
    }

    @Test
    public void reverseStatisticsFindExtremesAndTheRecentPhase() {
        SnapshotHistoryInterface<SnapshotCore> history = history(
                snapshot(1, 0, "level", "80", "status", "3", "temperature", "300", "voltage", "4100"),
                snapshot(2, 100, "level", "70", "status", "3", "temperature", "320", "voltage", "3900"),
                snapshot(3, 200, "level", "60", "status", "3", "temperature", "290", "voltage", "3700"),
                snapshot(4, 300, "level", "65", "status", "2", "temperature", "310", "voltage", "3800"),
                snapshot(5, 400, "level", "70", "status", "2", "temperature", "305", "voltage", "3850"));
        SnapshotHistoryGlobalReverseStatistics statistics = history.getGlobalReverseHistoryStatistics();
        // Levels run 80, 70, 60, 65, 70, so the lowest is 60 at id 3 and the highest is 80 at id
        // 1. Temperature peaks at 320 (id 2) and voltage bottoms at 3700 (id 3).
        assertEquals(60, statistics.lowestLevel);
        assertEquals(3, statistics.lowestLevelId);
        assertEquals(80, statistics.highestLevel);
        assertEquals(1, statistics.highestLevelId);
        assertEquals(320, statistics.highestTemperature);
        assertEquals(2, statistics.highestTemperatureId);
        assertEquals(3700, statistics.lowestVoltage);
        assertEquals(3, statistics.lowestVoltageId);
        assertEquals(60, statistics.lastLowestLevel);
        assertEquals(3, statistics.lastLowestLevelId);
        assertEquals(80, statistics.lastHighestLevel);
        assertEquals(1, statistics.lastHighestLevelId);
        // The status changes from 3 to 2 at snapshot 4 (time 300), so at time 450 it has held for
        // 150.
        assertEquals(150, statistics.getDurationWithSameStatus(450));
    }

    @Test
    public void remainingRechargeTimeLeavesOutTheLevelInProgress() {
        // The cast gives access to getRemainingRechargeTime through the SnapshotHistory type.
        SnapshotHistory<SnapshotCore> history = (SnapshotHistory<SnapshotCore>) history(snapshot(1, 0, "level", "97", "scale", "100"));
        // At 97 of 100 three levels are missing, but the level in progress is left out, so 2 ×
        // 60000 is expected.
        assertEquals(2 * 60000, history.getRemainingRechargeTime(60000));
        history.addNewSnapshotAtTheEnd(snapshot(2, 10, "level", "100"));
        // At level 100 no recharge time is left.
        assertEquals(0, history.getRemainingRechargeTime(60000));
    }
}
