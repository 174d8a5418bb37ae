/*
 * Checks four copy-on-write primitive lists that share one CopyOnWriteCompoundData. Writes are
 * accepted only inside a read-write transaction on the data's write thread. A reader on another
 * thread keeps seeing the last published state until the outermost write transaction ends, while
 * the writing thread sees its own changes at once. A write transaction that throws passes the
 * exception on and publishes none of its changes.
 */
package com.mideren.util.cow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class CopyOnWriteCompoundDataTest {
    /**
     * JUnit builds a fresh instance per test, so each test starts with empty lists. The write
     * thread is the one that built the instance, which is also the thread the tests write from.
     */
    private final CopyOnWriteCompoundData data = new CopyOnWriteCompoundData(Thread.currentThread());
    private final CopyOnWriteTIntArrayList ints = new CopyOnWriteTIntArrayList(data);
    private final CopyOnWriteTLongArrayList longs = new CopyOnWriteTLongArrayList(data);
    private final CopyOnWriteTShortArrayList shorts = new CopyOnWriteTShortArrayList(data);
    private final CopyOnWriteTByteArrayList bytes = new CopyOnWriteTByteArrayList(data);

    /** What a reader on another thread sees: the sizes of the four lists, in a read transaction. */
    private String readElsewhere() throws InterruptedException {
        final AtomicReference<String> seen = new AtomicReference<String>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                seen.set(data.inReadOnlyTransaction(new Callable<String>() {
                    @Override
                    public String call() {
                        return ints.size() + " " + longs.size() + " " + shorts.size() + " " + bytes.size();
                    }
                }));
            }
        });
        // Joining waits for the read to finish, so the value is set before it is returned.
        reader.start();
        reader.join();
        return seen.get();
    }

    /**
     * The long copy is multiplied past the int range, so 3 is stored as 30000000000.
     */
    private void add(int value) {
        ints.add(value);
        longs.add(value * 10000000000L);
        shorts.add((short) value);
        bytes.add((byte) value);
    }

    private void addOneInAWriteTransaction() {
        data.inReadWriteTransaction(new Runnable() {
            @Override
            public void run() {
                ints.add(1);
            }
        });
    }

    @Test
    public void readersKeepTheOldDataUntilTheOutermostWriteEnds() throws Exception {
        // One-element arrays let the anonymous runnables hand back what they saw.
        final String[] seen = new String[3];
        data.inReadWriteTransaction(new Runnable() {
            @Override
            public void run() {
                add(1);
                // The nested write transaction ends here but publishes nothing, since the outer
                // one is still open.
                data.inReadWriteTransaction(new Runnable() {
                    @Override
                    public void run() {
                        add(2);
                    }
                });
                try {
                    // Another thread still sees four empty lists.
                    seen[0] = readElsewhere();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // A read transaction on the writing thread sees the pending data: two ints, the
                // second of them 2.
                seen[1] = data.inReadOnlyTransaction(new Callable<String>() {
                    @Override
                    public String call() {
                        return ints.size() + " " + ints.getQuick(1);
                    }
                });
            }
        });
        assertEquals("0 0 0 0", seen[0]);
        assertEquals("2 2", seen[1]);
        // Once the outer transaction ends, the other thread sees two entries in each list.
        assertEquals("2 2 2 2", readElsewhere());

        data.inReadWriteTransaction(new Runnable() {
            @Override
            public void run() {
                add(3);
                // ints goes from [1, 2, 3] to [2, 3] and then to [7, 2, 3], so its size stays 3.
                ints.remove(0, 1);
                ints.insert(0, 7);
            }
        });
        assertEquals("3 3 3 3", readElsewhere());
        assertEquals(Integer.valueOf(7), data.inReadOnlyTransaction(new Callable<Integer>() {
            @Override
            public Integer call() {
                return ints.getQuick(0);
            }
        }));
        assertEquals(Long.valueOf(30000000000L), data.inReadOnlyTransaction(new Callable<Long>() {
            @Override
            public Long call() {
                return longs.getQuick(2);
            }
        }));
    }

    @Test
    public void writesNeedAWriteTransactionOnTheWriteThread() throws Exception {
        try {
            // Outside any transaction, even the write thread is refused.
            ints.add(1);
            fail("a write outside a transaction was accepted");
        } catch (IllegalStateException expected) {
        }
        final AtomicReference<Throwable> refused = new AtomicReference<Throwable>();
        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This thread is not the write thread, so the transaction itself is refused.
                    addOneInAWriteTransaction();
                } catch (IllegalStateException e) {
                    refused.set(e);
                }
            }
        });
        other.start();
        other.join();
        assertTrue(refused.get() instanceof IllegalStateException);
        assertEquals("0 0 0 0", readElsewhere());

        // A write refused inside a read leaves no transaction open.
        data.inReadOnlyTransaction(new Runnable() {
            @Override
            public void run() {
                try {
                    addOneInAWriteTransaction();
                    fail("a write nested in a read was accepted");
                } catch (IllegalStateException expected) {
                }
            }
        });
        data.setWriteThread(Thread.currentThread());
    }

    @Test
    public void aFailingTransactionThrowsAndPublishesNothing() throws Exception {
        try {
            data.inReadWriteTransaction(new Runnable() {
                @Override
                public void run() {
                    add(1);
                    // The exception escapes the transaction unchanged, as the catch below expects
                    // it by type.
                    throw new IllegalArgumentException("half way");
                }
            });
            fail("the failed write reported success");
        } catch (IllegalArgumentException expected) {
        }
        // The entries added before the throw never reach another thread.
        assertEquals("0 0 0 0", readElsewhere());
    }
}
