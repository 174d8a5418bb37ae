/*
 * Adds a read-write lock to SnapshotHistory. Only inReadOnlyTransaction, inReadWriteTransaction
 * and merge take it, and every other inherited method runs unlocked. Callers therefore wrap those
 * methods in a transaction, or lock through getReadLock and getWriteLock. Many readers can hold
 * the read lock at once, while the write lock is exclusive.
 */
package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.SnapshotCore;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SynchronizedSnapshotHistory<T extends SnapshotCore> extends SnapshotHistory<T>
{

    public SynchronizedSnapshotHistory(int i_initialCapacity)
    {
        super(i_initialCapacity);
        
        // Both locks come from one ReentrantReadWriteLock, so the write lock excludes readers. A
        // thread holding the write lock may also take the read lock, but a thread holding only the
        // read lock that asks for the write lock blocks forever.
        ReentrantReadWriteLock snapshotHistoryLock = new ReentrantReadWriteLock();
        _readLock = snapshotHistoryLock.readLock();
        _writeLock = snapshotHistoryLock.writeLock();
    }
    
    public ReentrantReadWriteLock.ReadLock getReadLock()
    {
        return _readLock;
    }
    
    public ReentrantReadWriteLock.WriteLock getWriteLock()
    {
        return _writeLock;
    }
    
    /**
     * Executes code on the snapshot history in a safe reading manner.
     *
     * @param snapshotHistoryReadRunnable the code to run
     */
    @Override
    public void inReadOnlyTransaction(Runnable snapshotHistoryReadRunnable)
    {
        ReentrantReadWriteLock.ReadLock rl = _readLock;
        
        rl.lock();
        try
        {
            snapshotHistoryReadRunnable.run();
        }
        finally
        {
            rl.unlock();
        }
    }

    /**
     * Executes code on the snapshot history in a safe writing manner.
     *
     * @param snapshotHistoryWriteRunnable the code to run
     */
    @Override
    public void inReadWriteTransaction(Runnable snapshotHistoryWriteRunnable)
    {
        ReentrantReadWriteLock.WriteLock wl = _writeLock;
        
        wl.lock();
        try
        {
            snapshotHistoryWriteRunnable.run();
        }
        finally
        {
            wl.unlock();
        }
    }

    @Override
    public void merge(final SnapshotHistoryInterface<T> otherHistory)
    {
        // Merge data in a write lock
        ReentrantReadWriteLock.WriteLock writeLock = _writeLock;
        boolean writeLockReleased = false;
        writeLock.lock();
        
        try
        {
            final ArrayList<SnapshotHistoryEventListener.SnapshotRange> rangeInsertedList = mergeImpl(otherHistory);

            // Downgrade write lock to read for an atomic notification
            ReentrantReadWriteLock.ReadLock readLock = _readLock;
            // The read lock is taken before the write lock is released, so no writer can slip in
            // between the merge and its notification. Listeners run under the read lock and must
            // not request the write lock.
            readLock.lock();
            writeLock.unlock();
            // Tells the outer finally not to unlock a second time. If mergeImpl throws, the flag
            // is still false and the write lock is released there.
            writeLockReleased = true;
            try
            {
                notifySnapshotRangesInserted(rangeInsertedList);
            }
            finally
            {
                readLock.unlock();
            }
        }
        finally
        {
            if (!writeLockReleased)
                writeLock.unlock();
        }
    }
    
    private final ReentrantReadWriteLock.ReadLock _readLock;
    private final ReentrantReadWriteLock.WriteLock _writeLock;
}
