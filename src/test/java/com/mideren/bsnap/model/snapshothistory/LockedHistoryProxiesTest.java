/*
 * Checks the two locking proxies returned by getSnapshotHistoryInterface. The annotated proxy must
 * make a read wait while another thread holds the write lock inside inReadWriteTransaction. The
 * copy-on-write proxy must give concurrent readers correct results. Both must pass the history's
 * own exceptions and nulls through to the caller.
 */
package com.mideren.bsnap.model.snapshothistory;

import static com.mideren.bsnap.model.snapshothistory.SnapshotHistoryTest.snapshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mideren.bsnap.model.LoadState;
import com.mideren.bsnap.model.SnapshotCore;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class LockedHistoryProxiesTest {

    @Test
    public void annotatedReadsWaitForTheWriteLock() throws Exception {
        final AnnotationSynchronizedSnapshotHistory<SnapshotCore> synchronizedHistory = new AnnotationSynchronizedSnapshotHistory<SnapshotCore>();
        final SnapshotHistoryInterface<SnapshotCore> history = synchronizedHistory.getSnapshotHistoryInterface();
        history.addNewSnapshotAtTheEnd(snapshot(1, 0));

        final CountDownLatch writing = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                // The transaction holds the write lock until its Runnable returns, and the two
                // latches let the test act while the lock is held.
                history.inReadWriteTransaction(new Runnable() {
                    @Override
                    public void run() {
                        writing.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        }
                        // Id 2 is added only after release, so a reader that sees it must have
                        // waited for the transaction to end.
                        synchronizedHistory._snapshotHistory.addNewSnapshotAtTheEnd(snapshot(2, 10));
                    }
                });
            }
        });
        writer.start();
        writing.await();
        // tryLock from the test thread fails while the writer holds the lock.
        assertFalse(synchronizedHistory._writeLock.tryLock());

        final AtomicReference<SnapshotCore> read = new AtomicReference<SnapshotCore>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                // Id 2 does not exist until the writer adds it, so a result with id 2 means the
                // read waited.
                read.set(history.getSnapshotById(2));
            }
        });
        reader.start();
        Thread.sleep(100);
        // If the reader is still alive after 100 ms, its read is blocked on the lock.
        assertTrue(reader.isAlive());
        release.countDown();
        writer.join();
        reader.join();
        assertEquals(2, read.get().getId());
    }

    @Test
    public void copyOnWriteProxyGivesEachReaderItsOwnResult() throws Exception {
        final SnapshotHistoryInterface<SnapshotCore> history = new TransactionalCopyOnWriteSnapshotHistory<SnapshotCore>()
                .getSnapshotHistoryInterface();
        for (int id = 1; id <= 4; id++) {
            // Level 90 - id gives 87 for id 3. Plugged 1 with status 2 gives RELOADING_AC, and id
            // 4's status 5 gives FULL.
            history.addNewSnapshotAtTheEnd(snapshot(id, id * 1000, "level", String.valueOf(90 - id), "plugged", "1",
                    "status", id == 4 ? "5" : "2"));
        }
        assertEquals(4, history.getLastId());
        assertEquals(87, history.getSnapshotById(3).getLevel());
        assertEquals(LoadState.RELOADING_AC, history.getSnapshotById(3).getBatteryState());
        assertEquals(LoadState.FULL, history.getSnapshotById(4).getBatteryState());
        // The snapshots sit at 1000 to 4000 ms. 3500 falls after index 2 (3000) and before index 3
        // (4000), so index 2 is expected.
        assertEquals(2, history.getSnapshotIndexByCurrentTime(3500, 5000));

        final AtomicInteger wrong = new AtomicInteger();
        Thread[] readers = new Thread[4];
        for (int r = 0; r < readers.length; r++) {
            final int id = r + 1;
            readers[r] = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Four threads each read their own id 20000 times, and every mismatch is
                    // counted.
                    for (int i = 0; i < 20000; i++) {
                        if (history.getSnapshotById(id).getId() != id) {
                            wrong.incrementAndGet();
                        }
                    }
                }
            });
            readers[r].start();
        }
        for (Thread reader : readers) {
            reader.join();
        }
        assertEquals(0, wrong.get());
    }

    @Test
    public void whatTheHistoryThrowsReachesTheCallerOfEitherProxy() {
        SnapshotHistoryInterface<SnapshotCore> annotated = new AnnotationSynchronizedSnapshotHistory<SnapshotCore>()
                .getSnapshotHistoryInterface();
        annotated.addNewSnapshotAtTheEnd(snapshot(1, 1000));
        try {
            // With one snapshot, index 3 is past the end, and the ArrayIndexOutOfBoundsException
            // must reach the caller as that type.
            annotated.getSnapshotId(3);
            fail("a read past the end succeeded");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }

        SnapshotHistoryInterface<SnapshotCore> copyOnWrite = new TransactionalCopyOnWriteSnapshotHistory<SnapshotCore>()
                .getSnapshotHistoryInterface();
        // Reads give null where SnapshotHistory does: an empty history, a missing id.
        assertNull(copyOnWrite.lastElement());
        copyOnWrite.addNewSnapshotAtTheEnd(snapshot(1, 1000));
        assertNull(copyOnWrite.getSnapshotById(5));
        try {
            // The failed removal leaves the single snapshot in place, as the size check after it
            // shows.
            copyOnWrite.removeSnapshotOfIndex(3);
            fail("a removal past the end succeeded");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        assertEquals(1, copyOnWrite.size());
    }
}
