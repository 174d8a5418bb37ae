/*
 * Defines the callbacks a history uses to report inserted and removed snapshots as lists of index
 * ranges.
 */
package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.SnapshotCore;

import java.util.ArrayList;
import java.util.EventListener;

public interface SnapshotHistoryEventListener<T extends SnapshotCore> extends EventListener
{
	void onSnapshotRangesInserted(SnapshotHistoryInterface<T> snapshotHistory, ArrayList<SnapshotRange> insertedIndexes);
	void onSnapshotRangesRemoved(SnapshotHistoryInterface<T> snapshotHistory, ArrayList<SnapshotRange> ranges);
	
	public static class SnapshotRange
	{
		/**
		 * count is the number of consecutive indexes starting at firstIndex.
		 */
		public SnapshotRange(final int firstIndex, final int count)
		{
			_firstIndex = firstIndex;
			_count = count;
		}
		
		@Override
		public String toString()
		{
			// Prints the inclusive index range: firstIndex 5 with count 3 gives [5,7].
			return "[" + _firstIndex + "," + (_firstIndex + _count - 1) + "]";
		}
		
		public final int _firstIndex;
		public final int _count;
	}
}
