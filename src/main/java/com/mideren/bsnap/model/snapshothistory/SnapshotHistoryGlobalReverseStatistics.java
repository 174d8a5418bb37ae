package com.mideren.bsnap.model.snapshothistory;

/**
 * Each id names the snapshot where that extreme was first reached, because later equal values do
 * not replace it. The "last" levels describe the recent phase found walking back from the newest
 * snapshot.
 */
public class SnapshotHistoryGlobalReverseStatistics
{
	public int lowestLevel;
	public int highestLevel;

	public int lastLowestLevel;
	public int lastHighestLevel;

	public int lowestTemperature;
	public int highestTemperature;

	public int lowestVoltage;
	public int highestVoltage;

	public int lowestVoltageId;
	public int highestVoltageId;

	public int lowestTemperatureId;
	public int highestTemperatureId;

	public int lowestLevelId;
	public int highestLevelId;

	public int lastLowestLevelId;
	public int lastHighestLevelId;

	private long _durationWithSameStatus;
	public long lastTime;

	/**
	 * Sets the duration with the same status, measured up to 'lastTime'.
	 *
	 * @param durationWithSameStatus
	 */
	public void setDurationWithSameStatus(final long durationWithSameStatus)
	{
		this._durationWithSameStatus = durationWithSameStatus;
	}

	/**
	 * Retrieve the duration with the same status, extended up to the given time
	 *
	 * @param legacyElapsedRealtime a time in the same time base as 'lastTime'
	 * @return the stored duration plus the time elapsed since 'lastTime'
	 */
	public long getDurationWithSameStatus(final long legacyElapsedRealtime)
	{
		// For example, a stored 5000 with lastTime 20000, asked at 26000, gives 11000.
		return _durationWithSameStatus + legacyElapsedRealtime - this.lastTime;
	}
}
