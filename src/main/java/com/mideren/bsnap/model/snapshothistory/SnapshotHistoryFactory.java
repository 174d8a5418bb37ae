/*
 * Builds histories. Each one it returns is a SynchronizedSnapshotHistory with the given initial
 * capacity, seen through SnapshotHistoryInterface.
 */
package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.SnapshotCore;

public class SnapshotHistoryFactory<T extends SnapshotCore>
{
	private SnapshotHistoryFactory()
	{
	}
	
	public static <S extends SnapshotCore> SnapshotHistoryInterface<S> createSnapshotHistory(final int i_initialCapacity)
	{
		return new SynchronizedSnapshotHistory<S>(i_initialCapacity);
	}
}
