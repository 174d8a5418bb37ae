/*
 * Builds a twelve-snapshot battery history and prints its global, longest-unload and reverse
 * statistics. It then fits a level-to-time spline and prints its value and its inverse's value at
 * level 65, and prints an integer-set union. Nothing is asserted, so the output has to be read by
 * hand.
 */
package com.mideren;

import com.mideren.bsnap.model.SnapshotCore;
import com.mideren.bsnap.model.snapshothistory.SnapshotHistoryFactory;
import com.mideren.bsnap.model.snapshothistory.SnapshotHistoryGlobalReverseStatistics;
import com.mideren.bsnap.model.snapshothistory.SnapshotHistoryGlobalStatistics;
import com.mideren.bsnap.model.snapshothistory.SnapshotHistoryInterface;
import com.mideren.curves.CubicSplineIntToLongFloat;
import com.mideren.curves.FuncLongToInt;
import com.mideren.intervals.IntegerRange;
import com.mideren.intervals.IntegerSet;

/**
 * Prints real results of the library's main calls: a snapshot history with its statistics, a
 * spline and its inverse, an integer-set union.
 */
public class LibraryExample {

    public static void main(String[] args) {
        // A day of battery snapshots, one every two hours: unplugged, then on USB from 14:00.
        SnapshotHistoryInterface<SnapshotCore> history = SnapshotHistoryFactory.createSnapshotHistory(16);
        // The level moves before each snapshot is made, so the first snapshot records 89, not 100.
        // Seven steps of -11 bring it down to 23 at 12:00, then five of +9 bring it up to 68 at
        // 22:00.
        int level = 100;
        for (int hour = 0; hour <= 22; hour += 2) {
            boolean charging = hour >= 14;
            level += charging ? 9 : -11;
            // Ids are hour / 2 + 1, so 1 to 12, and times are hour * 3600000 ms counted from zero.
            SnapshotCore snapshot = new SnapshotCore(hour / 2 + 1, hour * 3600000L, 0, 0, true);
            snapshot.put("level", String.valueOf(level));
            snapshot.put("scale", "100");
            snapshot.put("plugged", charging ? "2" : "0");
            snapshot.put("status", charging ? "2" : "3");
            // Voltage tracks the level: level 89 gives 3600 + 534 = 4134, and level 23 gives 3738.
            snapshot.put("voltage", String.valueOf(3600 + 6 * level));
            history.addNewSnapshotAtTheEnd(snapshot);
        }
        SnapshotHistoryGlobalStatistics global = history.getGlobalStatistics();
        System.out.println("history: " + history.size() + " snapshots, ids " + history.getFirstId() + ".." + history.getLastId());
        // The statistics are in ms, and integer division by 3600000 truncates them to whole hours.
        System.out.println("discharging " + global.discharging / 3600000 + " h, recharging " + global.recharging / 3600000
                + " h, fully charged " + global.fullyCharged / 3600000 + " h");
        System.out.println("longest unload: " + history.getLongestUnloadTime() / 3600000 + " h from snapshot "
                + history.getLongestUnloadTimeStartSnapshotId());
        SnapshotHistoryGlobalReverseStatistics reverse = history.getGlobalReverseHistoryStatistics();
        System.out.println("levels " + reverse.lowestLevel + ".." + reverse.highestLevel + ", voltage " + reverse.lowestVoltage
                + ".." + reverse.highestVoltage + " mV, same status for "
                + reverse.getDurationWithSameStatus(reverse.lastTime) / 3600000 + " h");

        // Level to time left, and back.
        CubicSplineIntToLongFloat timeLeft = new CubicSplineIntToLongFloat();
        timeLeft.setCenterX(50);
        timeLeft.setScaleX(10);
        timeLeft.setCenterY(36000000);
        timeLeft.setScaleY(3600000);
        int[] levels = {0, 20, 50, 80, 100};
        // These are 0, 3, 10, 18 and 24 hours in ms, paired index by index with the levels, so
        // both arrays must be the same length.
        long[] times = {0, 10800000, 36000000, 64800000, 86400000};
        for (int i = 0; i < levels.length; i++) {
            timeLeft.addControlPoint(levels[i], times[i]);
        }
        timeLeft.setDyDxStart(500000);
        timeLeft.setDyDxEnd(800000);
        // The inverse is built only after every control point and both DyDx values have been set.
        FuncLongToInt levelFor = timeLeft.buildInverse();
        // Level 65 lies between the control points at 50 (10 h) and 80 (18 h). Passing the
        // spline's value back through the inverse shows how close the round trip comes to 65.
        System.out.println("spline: level 65 -> " + timeLeft.getValue(65) + " ms; inverse: " + timeLeft.getValue(65)
                + " ms -> level " + levelFor.getValue(timeLeft.getValue(65)));

        // The inputs overlap at 3..4, and [20,20] holds the single value 20, so the printed union
        // shows how overlapping and one-value ranges are combined.
        IntegerSet union = IntegerSet.union(new IntegerSet(new IntegerRange(0, 4), new IntegerRange(10, 12)),
                new IntegerSet(new IntegerRange(3, 9), new IntegerRange(20, 20)));
        System.out.println("union of ([0,4][10,12]) and ([3,9][20,20]): " + union);
    }
}
