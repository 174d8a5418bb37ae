/*
 * Holds SnapshotHistory's cached results. Long.MIN_VALUE, Integer.MIN_VALUE and null mark a value
 * not yet computed, and the getters fill each on first request.
 */
package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.LowPassFilter;

public class SnapshotHistoryLazyData
{
	public long longestUnloadTime = Long.MIN_VALUE;

	public int longestUnloadTimeStartSnapshotId = Integer.MIN_VALUE;

	public SnapshotHistoryGlobalReverseStatistics globalReverseHistoryStatistics;

	public SnapshotHistoryGlobalStatistics globalStatistics;

	long remaingingLife = Long.MIN_VALUE;

	long remainingRechargeTime = Long.MIN_VALUE;

	LowPassFilter lastPureLoadDecreaseDurationFilter;
	LowPassFilter lastPureLoadIncreaseDurationFilter;
}
