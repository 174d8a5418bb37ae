/*
 * Declares read access to a history: lookup by index, id or time, the first and last entries,
 * size, cached statistics, and listener registration. Methods marked ReadOperation only read.
 * inReadOnlyTransaction runs a block of them together, and in SynchronizedSnapshotHistory it holds
 * the read lock while doing so.
 */
package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.SnapshotCore;
import com.mideren.util.ReadOperation;

import java.util.Collection;

public interface SnapshotHistoryReadOnly<T extends SnapshotCore>
{
	@ReadOperation
	public long getCurrentTimeMillis(int index);

	@ReadOperation
	public T lastElement();

	@ReadOperation
	public T firstElement();

	@ReadOperation
	public T getSnapshotAt(int index);

	/**
	 * In SnapshotHistory this is the live backing Vector.
	 */
	@ReadOperation
	public Collection<? extends T> getSnapshotsVector();

	@ReadOperation
	public T getSnapshotById(int id);
	
	public boolean isEmpty();

	@ReadOperation
	public int getLastId();

	@ReadOperation
	public int getFirstId();

	@ReadOperation
	public int getSnapshotId(int index);

	@ReadOperation
	public int getSnapshotIndexByCurrentTime(long searchedTimeMillis, long currentTimeMillis);

	@ReadOperation
	public SnapshotHistoryGlobalReverseStatistics getGlobalReverseHistoryStatistics();

	@ReadOperation
	public long getLongestUnloadTime();

	@ReadOperation
	public int getLongestUnloadTimeStartSnapshotId();

	@ReadOperation
	public void inReadOnlyTransaction(Runnable runnable);

	public void addSnapshotHistoryEventListener(SnapshotHistoryEventListener<T> listener);

	public void removeSnapshotHistoryEventListener(SnapshotHistoryEventListener<T> listener);

	public int size();

	@ReadOperation
	public SnapshotHistoryGlobalStatistics getGlobalStatistics();
}
