/*
 * Stores snapshots column by column: the ID, the three clocks, the level and the battery state
 * each live in a copy-on-write primitive list, and index i of the six lists written here belongs
 * to the same snapshot. All lists share one CopyOnWriteCompoundData created with the constructing
 * thread. Reads go through its read-only transactions and changes through its read-write ones, so
 * a reader sees sizes and elements that match. Each read rebuilds a new SnapshotCore from the
 * lists. The inherited ID search, merge and time search reach the data through getSnapshotId,
 * getSnapshotAt and insert.
 */
package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.SnapshotCore;
import com.mideren.util.RunnableWithParameter;
import com.mideren.util.cow.CopyOnWriteCompoundData;
import com.mideren.util.cow.CopyOnWriteTByteArrayList;
import com.mideren.util.cow.CopyOnWriteTIntArrayList;
import com.mideren.util.cow.CopyOnWriteTLongArrayList;
import com.mideren.util.cow.CopyOnWriteTShortArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

/** Implementation of {@link SnapshotHistoryInterface} based on Copy on Write lists, so with no synchronization needed
 *  between a writer and read-only clients, but enough synchronization to get the data integrity with 2-steps randomly
 *  accessed read transactions that take into account the actual contents of the history, in particular its size. */
public class CopyOnWriteSnapshotHistory<T extends SnapshotCore> extends AbstractSnapshotHistory<T>
{
    /** All accesses to one of this object's copy-on-write lists is backed by this compound data object, which
     * governs all synchronization needs. */
    private final CopyOnWriteCompoundData _copyOnWriteCompoundData;

    /** The individual data arrays... */
    final CopyOnWriteTIntArrayList _id;
    final CopyOnWriteTLongArrayList _currentTimeMillis;
    final CopyOnWriteTLongArrayList _elapsedRealTime;
    final CopyOnWriteTLongArrayList _upTimeMillis;
    final CopyOnWriteTShortArrayList _scale;
    final CopyOnWriteTShortArrayList _level;
    final CopyOnWriteTShortArrayList _temperature;
    final CopyOnWriteTShortArrayList _voltage;
    final CopyOnWriteTByteArrayList _plugged;
    final CopyOnWriteTShortArrayList _batteryState;
    final CopyOnWriteTIntArrayList _longitudeE6;
    final CopyOnWriteTIntArrayList _latitudeE6;
    final CopyOnWriteTIntArrayList _accuracyE3;

    /**
     * Builds empty lists bound to a fresh compound data object that records the current thread as
     * the thread of creation. The parent constructor gives the history its own empty listener set.
     */
    public CopyOnWriteSnapshotHistory()
    {
        _copyOnWriteCompoundData = new CopyOnWriteCompoundData(Thread.currentThread());
        _id = new CopyOnWriteTIntArrayList(_copyOnWriteCompoundData);
        _currentTimeMillis = new CopyOnWriteTLongArrayList(_copyOnWriteCompoundData);
        _elapsedRealTime = new CopyOnWriteTLongArrayList(_copyOnWriteCompoundData);
        _upTimeMillis = new CopyOnWriteTLongArrayList(_copyOnWriteCompoundData);
        _scale = new CopyOnWriteTShortArrayList(_copyOnWriteCompoundData);
        _level = new CopyOnWriteTShortArrayList(_copyOnWriteCompoundData);
        _temperature = new CopyOnWriteTShortArrayList(_copyOnWriteCompoundData);
        _voltage = new CopyOnWriteTShortArrayList(_copyOnWriteCompoundData);
        _plugged = new CopyOnWriteTByteArrayList(_copyOnWriteCompoundData);
        _batteryState = new CopyOnWriteTShortArrayList(_copyOnWriteCompoundData);
        _longitudeE6 = new CopyOnWriteTIntArrayList(_copyOnWriteCompoundData);
        _latitudeE6 = new CopyOnWriteTIntArrayList(_copyOnWriteCompoundData);
        _accuracyE3 = new CopyOnWriteTIntArrayList(_copyOnWriteCompoundData);
    }

    /** Copy constructor. */
    public CopyOnWriteSnapshotHistory(CopyOnWriteSnapshotHistory<T> toCopy)
    {
        // Each new list is built from the matching list of toCopy but bound to this object's own
        // compound data, with the current thread recorded. Listeners of toCopy are not carried
        // over, because the parent constructor starts a new empty set.
        _copyOnWriteCompoundData = new CopyOnWriteCompoundData(Thread.currentThread());
        _id = new CopyOnWriteTIntArrayList(_copyOnWriteCompoundData, toCopy._id);
        _currentTimeMillis = new CopyOnWriteTLongArrayList(_copyOnWriteCompoundData, toCopy._currentTimeMillis);
        _elapsedRealTime = new CopyOnWriteTLongArrayList(_copyOnWriteCompoundData, toCopy._elapsedRealTime);
        _upTimeMillis = new CopyOnWriteTLongArrayList(_copyOnWriteCompoundData, toCopy._upTimeMillis);
        _scale = new CopyOnWriteTShortArrayList(_copyOnWriteCompoundData, toCopy._scale);
        _level = new CopyOnWriteTShortArrayList(_copyOnWriteCompoundData, toCopy._level);
        _temperature = new CopyOnWriteTShortArrayList(_copyOnWriteCompoundData, toCopy._temperature);
        _voltage = new CopyOnWriteTShortArrayList(_copyOnWriteCompoundData, toCopy._voltage);
        _plugged = new CopyOnWriteTByteArrayList(_copyOnWriteCompoundData, toCopy._plugged);
        _batteryState = new CopyOnWriteTShortArrayList(_copyOnWriteCompoundData, toCopy._batteryState);
        _longitudeE6 = new CopyOnWriteTIntArrayList(_copyOnWriteCompoundData, toCopy._longitudeE6);
        _latitudeE6 = new CopyOnWriteTIntArrayList(_copyOnWriteCompoundData, toCopy._latitudeE6);
        _accuracyE3 = new CopyOnWriteTIntArrayList(_copyOnWriteCompoundData, toCopy._accuracyE3);
    }

    @Override
    public void inReadWriteTransaction(final Runnable runnable)
    {
        // No follow-up callback is given for the plain Runnable form.
        _copyOnWriteCompoundData.inReadWriteTransaction(runnable, null);
    }

    public void inReadWriteTransaction(final Runnable runnable, final RunnableWithParameter<Void> onThreadOfCreation)
    {
        _copyOnWriteCompoundData.inReadWriteTransaction(runnable, onThreadOfCreation);
    }

    /**
     * The value that parametrizedRunnable returns inside the transaction is handed to
     * onThreadOfCreation.
     */
    public <P> void inReadWriteTransaction(final Callable<P> parametrizedRunnable,
                                           final RunnableWithParameter<P> onThreadOfCreation)
    {
        _copyOnWriteCompoundData.inReadWriteTransaction(parametrizedRunnable, onThreadOfCreation);
    }

    @Override
    public boolean isEmpty()
    {
        return _copyOnWriteCompoundData.inReadOnlyTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception
            {
                return _id.size() == 0;
            }
        });
    }

    @Override
    public void merge(final SnapshotHistoryInterface<T> snapshotHistory)
    {
        // mergeImpl, and through it insert, runs inside one read-write transaction. Its returned
        // ranges then reach notifySnapshotRangesInserted through the onThreadOfCreation callback.
        inReadWriteTransaction(new Callable<ArrayList<SnapshotHistoryEventListener.SnapshotRange>>() {
            @Override
            public ArrayList<SnapshotHistoryEventListener.SnapshotRange> call()
            {
                return mergeImpl(snapshotHistory);
            }
        }, new RunnableWithParameter<ArrayList<SnapshotHistoryEventListener.SnapshotRange>>() {
            @Override
            public void run(final ArrayList<SnapshotHistoryEventListener.SnapshotRange> newSnapshotsRanges)
            {
                notifySnapshotRangesInserted(newSnapshotsRanges);
            }
        });
    }

    @Override
    public T firstElement()
    {
        return _copyOnWriteCompoundData.inReadOnlyTransaction(new Callable<T>() {
            @Override
            public T call() throws Exception
            {
                return getSnapshotAt(0);
            }
        });
    }

    @Override
    public void addNewSnapshotAtTheEnd(final T snapshot)
    {
        _copyOnWriteCompoundData.inReadWriteTransaction(new Runnable() {
            @Override
            public void run()
            {
                // Inserting at the current size appends. Neither this method nor onNewLastSnapshot
                // notifies listeners.
                insert(_id.size(), snapshot);
            }
        });
    }

    @Override
    public void removeSnapshotsInIdRange(final int snapshotIdFrom, final int snapshotIdTo)
    {
        _copyOnWriteCompoundData.inReadWriteTransaction(new Runnable() {
            @Override
            public void run()
            {
                // A missing ID is turned into its insertion point. Example: IDs [3,5,8,9], range 4
                // to 8: from becomes 1 and to becomes 2, so only ID 5 is removed and ID 8 stays.
                // The snapshot at snapshotIdTo is never removed.
                int snapshotIndexFrom = getSnapshotIndexById(snapshotIdFrom);

                if (snapshotIndexFrom < 0) {
                    snapshotIndexFrom = ~snapshotIndexFrom;
                }

                int snapshotIndexTo = getSnapshotIndexById(snapshotIdTo);

                if (snapshotIndexTo < 0) {
                    snapshotIndexTo = ~snapshotIndexTo;
                }

                // TODO do this remove in one step !
                for (int index = snapshotIndexFrom; index < snapshotIndexTo; index++) {
                    // Each removal shifts later snapshots down, so the same index is removed
                    // repeatedly.
                    removeSnapshotOfIndex(snapshotIndexFrom);
                }

                // Reports one range: start index and number removed, (1,1) in the example above.
                notifySnapshotsRemoved(snapshotIndexFrom, snapshotIndexTo - snapshotIndexFrom);
            }
        });
    }

    @Override
    public T lastElement()
    {
        return _copyOnWriteCompoundData.inReadOnlyTransaction(new Callable<T>() {
            @Override
            public T call() throws Exception
            {
                // The size and the element are read in the same transaction, so the index cannot
                // go stale between the two.
                return getSnapshotAt(size() - 1);
            }
        });
    }

    @Override
    public void inReadOnlyTransaction(final Runnable runnable)
    {
        _copyOnWriteCompoundData.inReadOnlyTransaction(runnable);
    }

    @Override
    public T getSnapshotAt(final int index)
    {
        return _copyOnWriteCompoundData.inReadOnlyTransaction(new Callable<T>() {
            @Override
            public T call() throws Exception
            {
                // Only the ID, the three clocks, the level and the battery state are filled in on
                // the rebuilt object.
                T t = (T) new SnapshotCore(_id.getQuick(index), _currentTimeMillis.getQuick(index),
                                           _upTimeMillis.getQuick(index), _elapsedRealTime.getQuick(index));
                t.setLevel(_level.getQuick(index));
                t.setBatteryState(_batteryState.getQuick(index));
                return t;
            }
        });
    }

    @Override
    public int size()
    {
        return _copyOnWriteCompoundData.inReadOnlyTransaction(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception
            {
                return _id.size();
            }
        });
    }

    @Override
    public int getLastId()
    {
        // One read transaction for the size and the element.
        return lastElement().getId();
    }

    @Override
    public int getFirstId()
    {
        return firstElement().getId();
    }

    @Override
    public int getSnapshotIndexByCurrentTime(final long currentTimeMillis, final long realTimeMillis)
    {
        // One read transaction, so that the history cannot empty between the checks and the search.
        return _copyOnWriteCompoundData.inReadOnlyTransaction(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception
            {
                // Example with times [1000,2000,3000] and realTimeMillis 5000: 2500 gives index 1,
                // while 6000 (later than realTimeMillis) or 500 (before the first snapshot) gives
                // Integer.MIN_VALUE.
                if (isEmpty() || currentTimeMillis > realTimeMillis || currentTimeMillis < getCurrentTimeMillis(0))
                    return Integer.MIN_VALUE;

                // Passing this makes each probe of the search go through getCurrentTimeMillis or
                // getSnapshotAt, nested in the transaction opened here.
                return getSnapshotIndexByDichotomyOnCurrentTime(currentTimeMillis, CopyOnWriteSnapshotHistory.this);
            }
        });
    }

    @Override
    public void onNewLastSnapshot(final T lastSnapshot)
    {
        _copyOnWriteCompoundData.inReadWriteTransaction(new Runnable() {
            @Override
            public void run()
            {
                // Writes the same six lists as insert, at their end, so the lists keep equal
                // lengths.
                _id.add(lastSnapshot.getId());
                _currentTimeMillis.add(lastSnapshot.getCurrentTimeMillis());
                _elapsedRealTime.add(lastSnapshot.getElapsedRealTime());
                _upTimeMillis.add(lastSnapshot.getUptimeMillis());
                _batteryState.add(lastSnapshot.getBatteryState());
                _level.add(lastSnapshot.getLevel());
            }
        });
    }

    @Override
    public T getSnapshotById(final int snapshotId)
    {
        // The search result is used directly as an index, so a missing ID turns into a negative
        // index here.
        return getSnapshotAt(getSnapshotIndexById(snapshotId));
    }

    @Override
    public void removeSnapshotOfIndex(final int index)
    {
        _copyOnWriteCompoundData.inReadWriteTransaction(new Runnable() {
            @Override
            public void run()
            {
                // The six removals happen in one read-write transaction, keeping the lists
                // aligned.
                _id.remove(index, 1);
                _currentTimeMillis.remove(index, 1);
                _batteryState.remove(index, 1);
                _elapsedRealTime.remove(index, 1);
                _upTimeMillis.remove(index, 1);
                _level.remove(index, 1);
            }
        });
    }

    @Override
    public void removeSnapshotsOlderThan(final long referenceTime, final long oldestAllowedTimeInMillis)
    {
        _copyOnWriteCompoundData.inReadWriteTransaction(new Runnable() {
            @Override
            public void run()
            {
                // Example: referenceTime 100000 and oldestAllowedTimeInMillis 60000 give a minimum
                // of 40000. Times [10000,30000,50000] stop the scan at index 2, so two snapshots
                // are removed and (0,2) is reported.
                final long minimumTimestamp = referenceTime - oldestAllowedTimeInMillis;
                int thresholdIndex = 0;
                int sizeBeforeRemoval = size();

                // A linear scan from the oldest snapshot that stops at the first one not older
                // than the minimum. If every snapshot is older, thresholdIndex ends at the size.
                for (; thresholdIndex < sizeBeforeRemoval; thresholdIndex++) {
                    if (getSnapshotAt(thresholdIndex).getCurrentTimeMillis() >= minimumTimestamp) {
                        break;
                    }
                }

                // Each removal shifts the remaining snapshots, so the oldest one is always at index 0
                for (int index = 0; index < thresholdIndex; index++) {
                    removeSnapshotOfIndex(0);
                }

                // Listeners are notified even when nothing was removed, with a count of 0.
                notifySnapshotsRemoved(0, thresholdIndex);
            }
        });
    }

    @Override
    public void recycle()
    {
        // Calling recycle on this implementation always fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSnapshotId(int index)
    {
        // Each call rebuilds a whole snapshot, so a binary search by ID builds one object per
        // probe.
        return getSnapshotAt(index).getId();
    }

    /**
     * Opens no transaction of its own; the callers shown here call it inside a read-write
     * transaction (addNewSnapshotAtTheEnd, and merge through mergeImpl).
     */
    @Override
    protected void insert(int insertIndex, final T snapshot)
    {
        if (snapshot == null) {
            // A null snapshot only produces a message on standard error, and the lists stay
            // unchanged.
            System.err.println("Inserted snapshot is null");
        } else {
            _id.insert(insertIndex, snapshot.getId());
            _currentTimeMillis.insert(insertIndex, snapshot.getCurrentTimeMillis());
            _elapsedRealTime.insert(insertIndex, snapshot.getElapsedRealTime());
            _upTimeMillis.insert(insertIndex, snapshot.getUptimeMillis());
            _level.insert(insertIndex, snapshot.getLevel());
            _batteryState.insert(insertIndex, snapshot.getBatteryState());
        }
    }

    @Override
    public long getCurrentTimeMillis(int snapshotIndex)
    {
        // Like getSnapshotId, this builds a full snapshot just to read one field.
        return getSnapshotAt(snapshotIndex).getCurrentTimeMillis();
    }

    @Override
    public SnapshotHistoryGlobalReverseStatistics getGlobalReverseHistoryStatistics()
    {
        return null;
    }

    @Override
    public SnapshotHistoryGlobalStatistics getGlobalStatistics()
    {
        return null;
    }

    @Override
    public Collection<? extends T> getSnapshotsVector()
    {
        return null;
    }

    @Override
    public void removeSnapshotHistoryEventListener(SnapshotHistoryEventListener<T> listener)
    {

    }

    @Override
    public long getLongestUnloadTime()
    {
        return 0;
    }

    @Override
    public int getLongestUnloadTimeStartSnapshotId()
    {
        return 0;
    }
}
