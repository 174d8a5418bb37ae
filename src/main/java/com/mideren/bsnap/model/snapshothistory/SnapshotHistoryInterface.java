/*
 * Adds the mutating operations to the read-only view, plus the sentinel results of
 * getSnapshotIndexByCurrentTime. The three constants are negative, so they never collide with a
 * valid index of 0 or more.
 */
package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.SnapshotCore;
import com.mideren.util.WriteOperation;

public interface SnapshotHistoryInterface<T extends SnapshotCore> extends SnapshotHistoryReadOnly<T>
{
	public static final int EMPTY_SNAPSHOT_HISTORY = -1;
	
	public static final int TIME_IN_FUTURE = -2;
	
	public static final int TIME_BEFORE_START = -3;
	
	@WriteOperation
	public void addNewSnapshotAtTheEnd(T snapshot);
	
	public int getSnapshotIndexById(int snapshotId);

	@WriteOperation
	public void removeSnapshotOfIndex(int index);

	@WriteOperation
	public void removeSnapshotsInIdRange(int firstId, int lastId);

	/**
	 * SnapshotHistory reads the first argument as the current time and the second as the span to
	 * keep.
	 */
	@WriteOperation
	public void removeSnapshotsOlderThan(long timeRangeMillis, long migrationPeriodMillis);

	@WriteOperation
	public void recycle();

	@WriteOperation
	public void inReadWriteTransaction(Runnable runnable);

	@WriteOperation
	public void onNewLastSnapshot(T snapshot);

	public void merge(SnapshotHistoryInterface<T> otherHistory);
}
