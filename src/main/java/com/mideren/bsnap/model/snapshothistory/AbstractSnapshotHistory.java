/*
 * Keeps a history of snapshots assumed to be sorted by ascending snapshot ID, built on accessors
 * that subclasses supply (size, firstElement, lastElement, getSnapshotId, getSnapshotAt, insert).
 * getSnapshotIndexById is a binary search by ID that returns either the found index or the bitwise
 * complement of the insertion point. mergeImpl relies on that result to splice another history's
 * missing snapshots into place in runs, and it returns each run as a SnapshotRange. The notify
 * methods hand those ranges to the registered listeners, read from a copy taken under the object's
 * monitor. A second binary search finds the latest snapshot at or before a given wall-clock time.
 */
package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.SnapshotCore;
import com.mideren.util.WeakHashSet;
import com.mideren.util.WriteOperation;

import java.util.ArrayList;

public abstract class AbstractSnapshotHistory<T extends SnapshotCore> implements SnapshotHistoryInterface<T>
{
    /**
     * Listeners are added under the object's monitor and are read only through
     * createListenersSnapshot, which copies them under that same monitor.
     */
    protected final WeakHashSet<SnapshotHistoryEventListener<T>> snapshotHistoryEventListeners;

    /**
     * mergeImpl sets this to null through resetLazyFields at the end of every merge, including one
     * that inserted nothing.
     */
    protected SnapshotHistoryLazyData snapshotHistoryLazyData;

    protected AbstractSnapshotHistory()
    {
        this.snapshotHistoryEventListeners = new WeakHashSet<SnapshotHistoryEventListener<T>>();
        this.snapshotHistoryLazyData = new SnapshotHistoryLazyData();
    }

    /** Drops the reference to the lazily computed data of this history. */
    protected void resetLazyFields()
    {
        this.snapshotHistoryLazyData = null;
    }

    /**
     * Walks mergedHistory in index order and inserts, in runs, each snapshot whose ID is not
     * already here. Each returned range holds the start index in this history, counted after the
     * earlier runs were inserted, and the number of snapshots in the run. Listeners are not
     * notified here; the caller does that with the returned list.
     */
    @WriteOperation
    protected ArrayList<SnapshotHistoryEventListener.SnapshotRange> mergeImpl(final SnapshotHistoryInterface<T> mergedHistory)
    {
        int mergedSnapshotIndex;
        int localSnapshotIndex;
        int snapshotsToInsertCount;
        final int mergedHistorySize;
        final ArrayList<SnapshotHistoryEventListener.SnapshotRange> newSnapshotsRanges = new ArrayList<SnapshotHistoryEventListener.SnapshotRange>();

        if (!mergedHistory.isEmpty()) {
            if (this.isEmpty()) {
                this.addAll(0, mergedHistory, 0, mergedHistory.size());
                newSnapshotsRanges.add(new SnapshotHistoryEventListener.SnapshotRange(0, mergedHistory.size()));
            } else {
                mergedSnapshotIndex = 0;
                mergedHistorySize = mergedHistory.size();
                // Example: local IDs [1,5], merged IDs [2,3,5,7]. ID 2 is missing and belongs
                // before local ID 5, so run (1,2) inserts 2 and 3. ID 5 is skipped, then ID 7
                // falls past the end and run (4,1) appends it, which gives [1,2,3,5,7].
                while (mergedSnapshotIndex < mergedHistorySize) {
                    localSnapshotIndex = this.getSnapshotIndexById(mergedHistory.getSnapshotId(mergedSnapshotIndex));
                    if (localSnapshotIndex >= 0) {// This snapshot is already present : we can skip it
                        mergedSnapshotIndex++;
                    } else {
                        // Undoes the complement encoding from getSnapshotIndexById, giving the
                        // local index where this ID would go.
                        localSnapshotIndex = ~localSnapshotIndex;

                        // The merged ID is beyond every local ID, and so are all merged IDs after
                        // it, so the whole remainder is appended in one run and the loop ends.
                        if (localSnapshotIndex == this.size()) {// This snapshot should be inserted at the end
                            addAll(localSnapshotIndex, mergedHistory, mergedSnapshotIndex, mergedHistorySize - mergedSnapshotIndex);
                            newSnapshotsRanges.add(new SnapshotHistoryEventListener.SnapshotRange(localSnapshotIndex, mergedHistorySize - mergedSnapshotIndex));
                            mergedSnapshotIndex = mergedHistorySize;
                        } else {
                            final int localSnapshotId = this.getSnapshotId(localSnapshotIndex);

                            // This merged history should be inserted right before the local snapshot whose ID is localSnapshotId
                            final int mergedIndexOfLocalSnapshot = mergedHistory.getSnapshotIndexById(localSnapshotId);
                            // The run covers every merged snapshot from mergedSnapshotIndex up to,
                            // but excluding, the position of localSnapshotId in mergedHistory,
                            // whether that ID is found or only has an insertion point there.
                            if (mergedIndexOfLocalSnapshot >= 0) {
                                snapshotsToInsertCount = mergedIndexOfLocalSnapshot - 1;
                            } else {
                                snapshotsToInsertCount = ~mergedIndexOfLocalSnapshot - 1;
                            }

                            // Net effect: count = (found index or insertion point) -
                            // mergedSnapshotIndex. With merged index of ID 5 at 2 and
                            // mergedSnapshotIndex 0, the count is 2.
                            snapshotsToInsertCount = snapshotsToInsertCount- mergedSnapshotIndex + 1;

                            addAll(localSnapshotIndex, mergedHistory, mergedSnapshotIndex, snapshotsToInsertCount);
                            newSnapshotsRanges.add(new SnapshotHistoryEventListener.SnapshotRange(localSnapshotIndex, snapshotsToInsertCount));

                            mergedSnapshotIndex += snapshotsToInsertCount;
                        }

                    }
                }
            }
        }
        this.resetLazyFields();

        return newSnapshotsRanges;
    }

    protected void notifySnapshotRangesInserted(final ArrayList<SnapshotHistoryEventListener.SnapshotRange> newSnapshotsRanges)
    {
        // Iterates over a copy, so a listener registered during the callbacks does not disturb
        // this loop; null entries in the copy are skipped.
        for (final SnapshotHistoryEventListener<T> listener : this.createListenersSnapshot()) {
            if (listener != null) {
                listener.onSnapshotRangesInserted(this, newSnapshotsRanges);
            }
        }
    }

    protected void notifySnapshotsRemoved(final ArrayList<SnapshotHistoryEventListener.SnapshotRange> removedRanges)
    {
        for (final SnapshotHistoryEventListener<T> listener : this.createListenersSnapshot()) {
            if (listener != null) {
                listener.onSnapshotRangesRemoved(this, removedRanges);
            }
        }
    }

    /**
     * The second value goes into the same range slot that mergeImpl fills with a count. The
     * callers in CopyOnWriteSnapshotHistory pass a count there.
     */
    protected void notifySnapshotsRemoved(int firstRemovedSnapshotIndex, int latestRemovedSnapshotIndex)
    {
        final ArrayList<SnapshotHistoryEventListener.SnapshotRange> removedRanges = new ArrayList<SnapshotHistoryEventListener.SnapshotRange>(1);

        removedRanges.add(new SnapshotHistoryEventListener.SnapshotRange(firstRemovedSnapshotIndex, latestRemovedSnapshotIndex));
        this.notifySnapshotsRemoved(removedRanges);
    }

    protected void notifySnapshotRangeInserted(int firstInsertedSnapshotIndex, int insertedSnapshotsCount)
    {
        final ArrayList<SnapshotHistoryEventListener.SnapshotRange> insertedRanges = new ArrayList<SnapshotHistoryEventListener.SnapshotRange>(1);

        insertedRanges.add(new SnapshotHistoryEventListener.SnapshotRange(firstInsertedSnapshotIndex, insertedSnapshotsCount));
        this.notifySnapshotRangesInserted(insertedRanges);
    }

    /**
     * Copies count snapshots one by one into consecutive indexes starting at
     * insertRangeStartIndex; a count of zero or less inserts nothing.
     */
    void addAll(int insertRangeStartIndex, SnapshotHistoryReadOnly<T> history, int sourceHistorySnapshotStartIndex, int count)
    {
        for (int index = 0; index < count; index++) {
            this.insert(insertRangeStartIndex + index, history.getSnapshotAt(sourceHistorySnapshotStartIndex + index));
        }

    }

    protected SnapshotHistoryEventListener<T>[] createListenersSnapshot()
    {
        synchronized (this) {
            return this.snapshotHistoryEventListeners.toArray(new SnapshotHistoryEventListener[this.snapshotHistoryEventListeners.size()]);
        }
    }

    @Override
    public synchronized void addSnapshotHistoryEventListener(final SnapshotHistoryEventListener<T> listener)
    {
        this.snapshotHistoryEventListeners.add(listener);
    }

    @Override
    public int getSnapshotIndexById(final int snapshotId)
    {
        int low, high;

        /* first of all, determine if the index is within the bounds of the history, which also determines easily if
         * the history is empty : */
        final T firstSnapshot = this.firstElement();
        // An empty history, or an ID below the first one, both give -1, which is ~0: insertion at
        // index 0.
        if (firstSnapshot == null || snapshotId < firstSnapshot.getId()) {
            return -1;
        }
        if (snapshotId > this.lastElement().getId()) {
            // Insertion point past the last element; mergeImpl compares ~result with size() to
            // detect this append case.
            return ~this.size();
        }

        low = 0;
        high = this.size() - 1;

        while (high >= low) {
            // The unsigned shift keeps mid non-negative even if low + high overflows.
            final int mid = (low + high) >>> 1;
            final int midSnapshotId = this.getSnapshotId(mid);

            if (snapshotId < midSnapshotId) {
                high = mid - 1;
            } else if (snapshotId > midSnapshotId) {
                low = mid + 1;
            } else {
                return mid; // key found
            }
        }

        // low is where the missing ID would be inserted, for example ID 4 in [3,5,8] gives ~1.
        return ~low;
    }

    /**
     * Must put the snapshot at insertIndex and shift the later ones up, because addAll relies on
     * consecutive indexes.
     */
    protected abstract void insert(int insertIndex, T snapshot);


    /** @return The index of the latest snapshot whose currentTimeMillis is lower than or equal to currentTimeMillis.
     * <p>Or Integer.MIN_VALUE if currentTimeMillis is lower than the currentTime of the oldest snapshot of the
     * history. */
    protected static <SNAPSHOT_TYPE extends SnapshotCore> int getSnapshotIndexByDichotomyOnCurrentTime(
            final long currentTimeMillis, final SnapshotHistoryReadOnly<SNAPSHOT_TYPE> referenceHistory)
    {
        int left, right;

        // Calls firstElement without a null check, so the history must not be empty.
        if (currentTimeMillis < referenceHistory.firstElement().getCurrentTimeMillis()) {
            return Integer.MIN_VALUE;
        }

        left = 0;
        right = referenceHistory.size() - 1;

        // At or past the last timestamp, the last index is the answer without searching.
        if (referenceHistory.getCurrentTimeMillis(right) <= currentTimeMillis) {
            return right;
        }

        // Keeps time[left] <= currentTimeMillis < time[right] until the two are adjacent.
        while (right - left > 1) {
            final int center = (right + left) >> 1;
            final long snapshotCurrentTime = referenceHistory.getSnapshotAt(center).getCurrentTimeMillis();

            if (currentTimeMillis < snapshotCurrentTime) {
                right = center;
            } else {
                left = center;
            }
        }

        // Example: times [10,20,30,40], t = 25: center 1 (20) moves left to 1, center 2 (30) moves
        // right to 2, and the loop stops returning 1.
        return left;
    }
}
