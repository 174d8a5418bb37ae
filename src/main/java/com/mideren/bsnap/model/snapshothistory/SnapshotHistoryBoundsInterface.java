/*
 * Describes a history's extent: whether it is empty, and its first and last snapshot ids and
 * times.
 */
package com.mideren.bsnap.model.snapshothistory;

public interface SnapshotHistoryBoundsInterface
{
	boolean isEmpty();
	
	public int getLastSnapshotId();

	public int getFirstSnapshotId();

	public long getFirstSnapshotTime();

	public long getLastSnapshotTime();
}
