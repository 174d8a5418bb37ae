/*
 * Steps a TimelineBuilder from 0 toward 100000 and checks three things: each move returns a time
 * no earlier than the last, more than one move is needed, and once stable it stays at 100000.
 */
package com.mideren.bsnap.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimelineBuilderTest {

    @Test
    public void movesTowardTheEndTimeUntilStable() {
        TimelineBuilder builder = new TimelineBuilder(0, 100000, 10000);
        long time = 0;
        int steps = 0;
        // The cap of 1000 steps ends the loop if the builder never reports stable.
        while (!builder.isStable() && steps < 1000) {
            long next = builder.move();
            assertTrue(next >= time);
            time = next;
            steps++;
        }
        assertTrue(builder.isStable());
        assertTrue(steps > 1);
        assertEquals(100000, time);
        assertEquals(100000, builder.move());
    }
}
