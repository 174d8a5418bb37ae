/*
 * Checks how SnapshotCore turns raw string details into typed values. This covers scaling of
 * voltage, temperature and current, parsing of the location, load state from status and plug,
 * filling of missing keys, and completion from a reference snapshot. Typed values are also read
 * after keepEssential has dropped the raw strings.
 */
package com.mideren.bsnap.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TreeMap;

import org.junit.Test;

public class SnapshotCoreTest {

    /**
     * Takes alternating keys and values, so an odd count throws ArrayIndexOutOfBoundsException at
     * the last key. The TreeMap keeps keys sorted, which fixes the column order of the CSV header
     * below.
     */
    static TreeMap<String, String> details(String... keysAndValues) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void parsesAndNormalisesItsDetails() {
        SnapshotCore snapshot = new SnapshotCore(details("level", "57", "scale", "100", "status", "2", "plugged", "2",
                "voltage", "4200000", "temperature", "35000", "current_now", "-250000", "current_avg", "-1200",
                "location", "48856600 2352200 12500"), 1000, 10, 20);

        assertEquals(57, snapshot.getLevel());
        assertEquals(100, snapshot.getScale());
        // 4200000 is brought down to 4200, 35000 to 350 and -250000 to -2500, while -1200 is kept
        // as given.
        assertEquals(4200, snapshot.getVoltage());
        assertEquals(350, snapshot.getTemperature());
        assertEquals(-2500, snapshot.getCurrentNow());
        assertEquals(-1200, snapshot.getCurrentAvg());
        assertEquals(new LocationCore(48856600, 2352200, 12500), snapshot.getLocationCore());
        // Status 2 with plugged 2 gives RELOADING_USB.
        assertEquals(LoadState.RELOADING_USB, snapshot.getBatteryState());
        assertTrue(snapshot.isVerified());
        // addVoidValues adds "" only for keys not yet present, so health is added while level
        // keeps 57.
        snapshot.addVoidValues(details("health", "x", "level", "x").keySet());
        assertEquals("", snapshot.get("health"));
        assertEquals("57", snapshot.get("level"));
        // The seven fixed columns come first, then the detail keys in the TreeMap's alphabetical
        // order, now including health.
        assertEquals("id,date,formatted date,up time,formatted up time,elapsed time,formatted elapsed time,"
                + "current_avg,current_now,health,level,location,plugged,scale,status,temperature,voltage\n", snapshot.exportCsvHeader());

        snapshot.keepEssential();
        assertNull(snapshot.get("level"));
        // The parsed values outlive keepEssential, which removed the raw level string.
        assertEquals(57, snapshot.getLevel());
        assertEquals(4200, snapshot.getVoltage());

        // Keys filled in empty read as missing.
        SnapshotCore voids = new SnapshotCore(details("voltage", "3900"), 0, 0, 0);
        voids.addVoidValues(details("level", "", "status", "", "plugged", "").keySet());
        assertFalse(voids.isVerified());
        voids.keepEssential();
        // Level, status and plug all read as -2 here.
        assertEquals(-2, voids.getLevel());
        assertEquals(-2, voids.getStatus());
        assertEquals(-2, voids.getPlugged());
    }

    @Test
    public void loadStateFollowsStatusThenPlug() {
        // Status 5 gives FULL even while plugged. Otherwise the plug code decides: 0 is
        // discharging, 1 is AC and 4 is wireless.
        assertEquals(LoadState.FULL, new SnapshotCore(details("status", "5", "plugged", "1"), 0, 0, 0).getBatteryState());
        assertEquals(LoadState.DISCHARGING, new SnapshotCore(details("plugged", "0"), 0, 0, 0).getBatteryState());
        assertEquals(LoadState.RELOADING_AC, new SnapshotCore(details("plugged", "1"), 0, 0, 0).getBatteryState());
        assertEquals(LoadState.RELOADING_WIRELESS, new SnapshotCore(details("plugged", "4"), 0, 0, 0).getBatteryState());
        // With neither key present the state is DISCHARGING.
        assertEquals(LoadState.DISCHARGING, new SnapshotCore(details(), 0, 0, 0).getBatteryState());
    }

    @Test
    public void voltageAndCurrentAreBroughtIntoRange() {
        // A small value such as 4 is scaled up to 4000, 3900 is taken as is, and 0 stays 0.
        assertEquals(4000, SnapshotCore.getVoltageFromString("4"));
        assertEquals(3900, SnapshotCore.getVoltageFromString("3900"));
        assertEquals(0, SnapshotCore.getVoltageFromString("0"));
        assertEquals(-2500, SnapshotCore.getCurrentFromString("-250000"));

        SnapshotCore snapshot = new SnapshotCore(details("voltage", "high", "temperature", "warm"), 0, 0, 0);
        // A non-numeric voltage reads as a negative number and leaves the snapshot unverified.
        assertTrue(snapshot.getVoltage() < 0);
        assertFalse(snapshot.isVerified());
        snapshot.putDirect("voltage", "4");
        snapshot.putDirect("location", "1000 2000 3000");
        // Values set with putDirect are read again, with the same scaling as at construction.
        assertEquals(4000, snapshot.getVoltage());
        assertEquals(new LocationCore(1000, 2000, 3000), snapshot.getLocationCore());
    }

    @Test
    public void completesWhatItLacksFromAReferenceButKeepsItsOwnValues() {
        SnapshotCore reference = new SnapshotCore(details("level", "80", "scale", "100", "status", "3", "plugged", "0",
                "voltage", "3900", "temperature", "-50", "current_now", "-300", "current_avg", "-310",
                "location", "1000 2000 3000"), 0, 0, 0);
        SnapshotCore snapshot = new SnapshotCore(details("level", "79", "location", "7000 8000 9000"), 60000, 0, 0);
        assertFalse(snapshot.isVerified());

        snapshot.completeFromReference(reference);
        // The snapshot's own values win, so level 79 and its own location stay. Scale, voltage,
        // temperature and current come from the reference.
        assertEquals(79, snapshot.getLevel());
        assertEquals(100, snapshot.getScale());
        assertEquals(3900, snapshot.getVoltage());
        assertEquals(-50, snapshot.getTemperature());
        assertEquals(-300, snapshot.getCurrentNow());
        assertEquals(new LocationCore(7000, 8000, 9000), snapshot.getLocationCore());

        SnapshotCore withoutLocation = new SnapshotCore(details(), 0, 0, 0);
        withoutLocation.completeFromReference(reference);
        // A snapshot with no location of its own takes the reference's.
        assertEquals(new LocationCore(1000, 2000, 3000), withoutLocation.getLocationCore());
    }

    @Test
    public void setDetailsRereadsLevelAndLocation() {
        SnapshotCore snapshot = new SnapshotCore(details("level", "50", "location", "1000 2000 3000"), 0, 0, 0);
        assertEquals(50, snapshot.getLevel());
        assertEquals(1000, snapshot.getLocationCore().getLatitudeE6());

        // setDetails parses level and location again from the new map.
        snapshot.setDetails(details("level", "40", "location", "48856600 2352200 12500"));
        assertEquals(40, snapshot.getLevel());
        assertEquals(new LocationCore(48856600, 2352200, 12500), snapshot.getLocationCore());

        SnapshotCore reference = new SnapshotCore(details("location", "7000 8000 9000"), 0, 0, 0);
        snapshot.setDetails(details("level", "30"));
        // The new map has no location, so the 48856600 one is gone and completion takes the
        // reference's 7000 8000 9000.
        snapshot.completeFromReference(reference);
        assertEquals(new LocationCore(7000, 8000, 9000), snapshot.getLocationCore());
    }
}
