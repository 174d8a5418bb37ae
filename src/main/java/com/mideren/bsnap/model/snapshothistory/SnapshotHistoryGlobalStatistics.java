/*
 * Totals in milliseconds spent full, discharging and recharging, filled by SnapshotHistory.
 */
package com.mideren.bsnap.model.snapshothistory;

public class SnapshotHistoryGlobalStatistics
{
	public long fullyCharged;

	public long discharging;

	public long recharging;
}
