/*
 * Keeps battery snapshots in time order in a growable Vector and derives statistics from them.
 * Methods such as addNewSnapshotAtTheEnd, merge and the removals change the vector and then report
 * the affected index range through notify helpers inherited from AbstractSnapshotHistory.
 * onNewLastSnapshot and recycle call resetLazyFields. Statistics are computed on first request and
 * held in a lazily created SnapshotHistoryLazyData until then. The transaction methods here simply
 * run the given code, and SynchronizedSnapshotHistory overrides them and merge to take a
 * read-write lock.
 */
package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.LoadState;
import com.mideren.bsnap.model.SnapshotCore;
import com.mideren.util.ReadOperation;
import com.mideren.util.WriteOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class SnapshotHistory<T extends SnapshotCore> extends AbstractSnapshotHistory<T>
{
	Logger log = Logger.getLogger(SnapshotHistory.class.getSimpleName());
	
	
	/**
	 * Reserves initialCapacity slots. After that, the Vector grows by a fixed 1000 slots each time
	 * it fills, instead of doubling.
	 */
	public SnapshotHistory(final int initialCapacity)
	{
		_snapshots = new Vector<T>(initialCapacity, 1000);
	}
	
	public SnapshotHistory()
	{
		// Default capacity of 10000 snapshots.
		this(10000);
	}

	
	/**
	 * Creates the cache holder on first use. Its fields start at Long.MIN_VALUE, Integer.MIN_VALUE
	 * or null, which the getters below read as not yet computed.
	 */
	private SnapshotHistoryLazyData getLazyFields()
	{
		if (snapshotHistoryLazyData==null)
			snapshotHistoryLazyData = new SnapshotHistoryLazyData();
		return snapshotHistoryLazyData;
	}
	
	@Override
	public synchronized void removeSnapshotHistoryEventListener(final SnapshotHistoryEventListener<T> listener)
	{
		snapshotHistoryEventListeners.remove(listener);
	}

	@Override
	@WriteOperation
	public void addNewSnapshotAtTheEnd(final T newSnapshot)
	{
		// Completes and appends through onNewLastSnapshot first, so size() - 1 is the new
		// snapshot's index when the one-item insertion is reported.
		onNewLastSnapshot(newSnapshot);
		notifySnapshotRangeInserted(size() -1, 1);
	}
	
	/**
	 * Inserts the snapshot as given. Unlike onNewLastSnapshot, it neither completes it from a
	 * neighbour nor calls resetLazyFields. Vector.add throws for an index below 0 or above size().
	 */
	@WriteOperation
	public void addNewSnapshotRaw(final T newSnapshot, final int index)
	{
		_snapshots.add(index, newSnapshot);
		notifySnapshotRangeInserted(index, 1);
	}
	
	@WriteOperation
	public void addNewSnapshotRaw(final T newSnapshot)
	{
		// Index size() appends at the end.
		addNewSnapshotRaw(newSnapshot, size());
	}
	
	/**
	 * Appends without notifying listeners; addNewSnapshotAtTheEnd adds the notification after
	 * calling this.
	 */
	@Override
	@WriteOperation
	public void onNewLastSnapshot(final T newSnapshot)
	{
		Vector<T> snapshots = _snapshots;
		
		// The first snapshot has no predecessor and is stored as it is. Each later one gets
		// completeFromReference with the current last snapshot before it is appended.
		if (snapshots.size() != 0)
		{
			SnapshotCore lastSnapshot = snapshots.lastElement();
			newSnapshot.completeFromReference(lastSnapshot);
		}
		snapshots.add(newSnapshot);
		resetLazyFields();
	}
	
	@Override
	@WriteOperation
	public void removeSnapshotsOlderThan(final long currentTimeMillis, final long timeRangeMillis)
	{
		// The scan stops at the first snapshot at or after the cutoff, so snapshots are taken to
		// be in ascending time order. For example, current time 1000 and range 300 give a cutoff
		// of 700. With times 500, 650, 700, 900 the loop stops at s = 2 and the first two are
		// removed.
		long currentTimeMillisWithMargin = currentTimeMillis - timeRangeMillis;
		Vector<T> snapshots = _snapshots;
		int s;
		int size = snapshots.size();
		for (s=0; s<size; s++)
		{
			if (snapshots.get(s).getCurrentTimeMillis() >= currentTimeMillisWithMargin)
				break;
		}
		// Clearing the subList view removes the whole prefix from the Vector in one step.
		List<T> toRemove = snapshots.subList(0, s);
		int removedCount = toRemove.size();
		toRemove.clear();
		
		// Reported even when removedCount is 0.
		notifySnapshotsRemoved(0, removedCount);
	}
	
	@Override
	public void recycle()
	{
		// This empties the history without notifying listeners, and drops the cached statistics.
		_snapshots.clear();
		resetLazyFields();
	}

	@Override
	@WriteOperation
	public void removeSnapshotsInIdRange(final int firstId, final int lastId)
	{
		Vector<T> snapshots = _snapshots;
		// A negative index from getSnapshotIndexById is mapped with ~ to the position the id would
		// take, as in the java.util binarySearch encoding -(point) - 1.
		int startInd = getSnapshotIndexById(firstId);
		if (startInd < 0)
			startInd = ~startInd;
		int endInd = getSnapshotIndexById(lastId);
		if (endInd < 0)
			endInd = ~endInd;
		// The range is half-open: the snapshot at startInd is removed and the one at endInd is
		// kept. For example, with ids 10, 11, 12, 13 at indexes 0 to 3, firstId 11 and lastId 13
		// remove ids 11 and 12.
		List<T> subList = snapshots.subList(startInd, endInd);
		SnapshotHistoryInterface<T> available = SnapshotHistoryFactory.createSnapshotHistory(endInd - startInd +1);
		// Read before subList.clear(), which empties the view, and reused as the removed count
		// reported below.
		int subListSize = subList.size();
		for (int s=0; s<subListSize; s++)
		{
			available.addNewSnapshotAtTheEnd(subList.get(s));
		}
		subList.clear();
		notifySnapshotsRemoved(startInd, subListSize);
	}
	
	@Override
	@WriteOperation
	public void removeSnapshotOfIndex(final int itemIndex)
	{
		Vector<T> snapshots = _snapshots;
		int size = snapshots.size();
		// An index out of range is ignored, with no removal and no notification.
		if (itemIndex >= 0 && itemIndex < size)
		{
			List<T> subList = snapshots.subList(itemIndex, itemIndex+1);
			subList.clear();
			notifySnapshotsRemoved(itemIndex, 1);
		}
	}
	
	@Override
	@ReadOperation
	public T lastElement()
	{
		// Returns null when empty, unlike Vector.lastElement, which throws NoSuchElementException.
		if (!_snapshots.isEmpty())
			return _snapshots.lastElement();
		else
			return null;
	}
	
	@ReadOperation
	public int lastIndex()
	{
		Vector<T> snapshots = _snapshots;
		// An empty history gives Integer.MIN_VALUE rather than -1.
		if (snapshots.isEmpty())
			return Integer.MIN_VALUE;
		
		return snapshots.size() - 1;
	}
	
	@Override
	public boolean isEmpty()
	{
		return _snapshots.isEmpty();
	}
	
	/**
	 * Reads the last snapshot, so the history must not be empty. A full battery gives 0. Otherwise
	 * one level fewer than the gap to scale is counted: level 97 of scale 100 gives (100 - 97) - 1
	 * = 2 levels times batteryRechargeTimePerLevel.
	 */
	public long getRemainingRechargeTime(final long batteryRechargeTimePerLevel)
	{
		T lastSnapshot = lastElement();
		short currentLevel = lastSnapshot.getLevel();
		short scale = lastSnapshot.getScale();
		if (currentLevel == scale)
			return 0;
		int numberRemainingLevels = (scale - currentLevel) - 1 ;
		return numberRemainingLevels * batteryRechargeTimePerLevel;
	}
	
	@Override
	public long getLongestUnloadTime()
	{
		SnapshotHistoryLazyData snapshotHistoryLazyData = getLazyFields();
		// Long.MIN_VALUE marks the value as not computed. One computeLongestUnloadTime call fills
		// both this and the start id, so calling either getter caches both.
		if (snapshotHistoryLazyData.longestUnloadTime == Long.MIN_VALUE)
		{
			computeLongestUnloadTime(snapshotHistoryLazyData);
		}
		return snapshotHistoryLazyData.longestUnloadTime;
	}

	@Override
	public int getLongestUnloadTimeStartSnapshotId()
	{
		SnapshotHistoryLazyData snapshotHistoryLazyData = getLazyFields();
		if (snapshotHistoryLazyData.longestUnloadTimeStartSnapshotId == Integer.MIN_VALUE)
		{
			computeLongestUnloadTime(snapshotHistoryLazyData);
		}
		return snapshotHistoryLazyData.longestUnloadTimeStartSnapshotId;
	}
	
	/**
	 * The interval between two consecutive snapshots is charged to the earlier snapshot's battery
	 * state. DISCHARGING extends a discharging run, and the other states close it. With no run
	 * found, the result is 0 and the id is -1.
	 */
	private void computeLongestUnloadTime(final SnapshotHistoryLazyData snapshotHistoryLazyData)
	{
		Vector<T> snapshots = _snapshots;

		// highestLongestGap is the best closed run so far, longestGap the open run, and discharges
		// a 0 or 1 flag for whether a run is open.
		int highestLongestGap = 0;
		int longestGap = 0;
		int longestGapStartId = -1;
		int gapStartId = -1;
		int discharges = 0;
		long prevChargeTime = 0;
		long gap = 0;
		short previousBatteryState = -1;
		boolean first = true;
		for (int s=0, size=snapshots.size(); s<size; s++)
		{
			final T snapshot = snapshots.get(s);
			if (first)
			{
				first = false;
				prevChargeTime = snapshot.getCurrentTimeMillis();
				previousBatteryState = snapshot.getBatteryState();
			}
			else
			{
				final long curTime = snapshot.getCurrentTimeMillis();
				gap = curTime - prevChargeTime;
				// For example, DISCHARGING at t=0 (id 1), DISCHARGING at t=5 and FULL at t=12 open
				// a run of 5 at id 1, extend it to 12, then close it, giving 12 and id 1. States
				// other than the five listed fall to default and neither extend nor close an open
				// run.
				switch (previousBatteryState)
				{
					case LoadState.FULL:
					case LoadState.RELOADING_USB:
					case LoadState.RELOADING_AC:
					case LoadState.RELOADING_WIRELESS:
						if (discharges != 0)
						{
							// The strict comparison keeps the earlier run when two runs are
							// equally long; the end-of-loop check works the same way.
							if (highestLongestGap < longestGap)
							{
								highestLongestGap = longestGap;
								longestGapStartId = gapStartId;
							}
							
							discharges = 0;
						}
						break;
					case LoadState.DISCHARGING:
						if (discharges != 0)
						{
							longestGap += gap;
						}
						else
						{
							// The run starts at the earlier snapshot, with this first interval.
							gapStartId = snapshots.get(s - 1).getId();
							longestGap = (int) gap;
							discharges = 1;
						}
						break;
					default:
				}
				
				previousBatteryState = snapshot.getBatteryState();
				prevChargeTime = curTime;
			}
		}
		
		// A discharging run still open at the end already holds its last interval.
		if (discharges != 0)
		{
			if (longestGap > highestLongestGap)
			{
				highestLongestGap = longestGap;
				longestGapStartId = gapStartId;
			}
		}
		
		snapshotHistoryLazyData.longestUnloadTime = highestLongestGap;
		snapshotHistoryLazyData.longestUnloadTimeStartSnapshotId = longestGapStartId;
	}
	
	/**
	 * Search the snapshot index from the approximate current time
	 * @param searchedTimeMillis the searched time
	 * @param currentTimeMillis the current time
	 * @return the snapshot index or
	 * EMPTY_SNAPSHOT_HISTORY : snapshot vector is null or empty
	 * TIME_IN_FUTURE : searched time is beyond the current time
	 * TIME_BEFORE_START : searched time is before the first snapshot
	 */
	@Override
	@ReadOperation
	public int getSnapshotIndexByCurrentTime(final long searchedTimeMillis, final long currentTimeMillis)
	{
		Vector<T> vector = _snapshots;
		// The checks run in order: empty, then future, then before the first snapshot. So an empty
		// history reports EMPTY_SNAPSHOT_HISTORY even for a future time. Only a time from the
		// first snapshot up to currentTimeMillis reaches the search.
		if (vector == null || vector.isEmpty())
		{
			return EMPTY_SNAPSHOT_HISTORY;
		}
		if (searchedTimeMillis > currentTimeMillis)
			return TIME_IN_FUTURE;
		
		long firstSnapshotElapsedTime = vector.firstElement().getCurrentTimeMillis();
		if (searchedTimeMillis < firstSnapshotElapsedTime)
			return TIME_BEFORE_START;
		
		return getSnapshotIndexByDichotomyOnCurrentTime(searchedTimeMillis, this);
	}
	
	/**
	 * Search the snapshot index from the approximate time, without bound checks.
	 * Returns Integer.MIN_VALUE when the history is empty.
	 */
	@ReadOperation
	public int getSnapshotIndexByCurrentTime(final long searchedTimeMillis)
	{
		Vector<T> vector = _snapshots;
		if (vector == null || vector.isEmpty())
		{
			return Integer.MIN_VALUE;
		}
		
		return getSnapshotIndexByDichotomyOnCurrentTime(searchedTimeMillis, this);
	}
	
	@Override
	public SnapshotHistoryGlobalReverseStatistics getGlobalReverseHistoryStatistics()
	{
		// Null marks the statistics as not computed. The object is built once and the same
		// instance is returned until resetLazyFields runs.
		SnapshotHistoryLazyData snapshotHistoryLazyData = getLazyFields();
		if (snapshotHistoryLazyData.globalReverseHistoryStatistics == null)
		{
			snapshotHistoryLazyData.globalReverseHistoryStatistics = computeGlobalReverseHistoryStatistics();
		}
		return snapshotHistoryLazyData.globalReverseHistoryStatistics;
	}

	/**
	 * Find out the highest and lowest levels of the recent unloading or loading phase and other statistics
	 */
	public SnapshotHistoryGlobalReverseStatistics computeGlobalReverseHistoryStatistics()
	{
		SnapshotHistoryGlobalReverseStatistics statistics = new SnapshotHistoryGlobalReverseStatistics();

		// An empty history gets a statistics object whose fields keep their Java defaults.
		if (isEmpty())
			return statistics;

		// The forward pass finds the overall extremes of level, temperature and voltage. Each one
		// keeps the id of the snapshot where it was first reached, since ties do not replace it.
		int highestLevel = Integer.MIN_VALUE;
		int lowestLevel = Integer.MAX_VALUE;

		int highestLevelId = -1;
		int lowestLevelId = -1;
		int highestVoltage = Integer.MIN_VALUE;
		int highestVoltageId = -1;
		int lowestVoltage = Integer.MAX_VALUE;
		int lowestVoltageId = -1;
		int highestTemperature = Integer.MIN_VALUE;
		int highestTemperatureId = -1;
		int lowestTemperature = Integer.MAX_VALUE;
		int lowestTemperatureId = -1;

		Vector<T> snapshots = _snapshots;
		for (int snapIdx = 0, snapshotSize = snapshots.size(); snapIdx < snapshotSize; snapIdx++)
		{
			T snapshot = snapshots.elementAt(snapIdx);

			short level = snapshot.getLevel();
			if (level < lowestLevel)
			{
				lowestLevel = level;
				lowestLevelId = snapshot.getId();
			}
			if (level > highestLevel)
			{
				highestLevel = level;
				highestLevelId = snapshot.getId();
			}

			short temperature = snapshot.getTemperature();
			if (temperature < lowestTemperature)
			{
				lowestTemperature = temperature;
				lowestTemperatureId = snapshot.getId();
			}
			if (temperature > highestTemperature)
			{
				highestTemperature = temperature;
				highestTemperatureId = snapshot.getId();
			}

			short voltage = snapshot.getVoltage();
			if (voltage > highestVoltage)
			{
				highestVoltage = voltage;
				highestVoltageId = snapshot.getId();
			}
			if (voltage < lowestVoltage)
			{
				lowestVoltage = voltage;
				lowestVoltageId = snapshot.getId();
			}

		}
		statistics.lowestLevel = lowestLevel;
		statistics.lowestLevelId = lowestLevelId;
		statistics.highestLevel = highestLevel;
		statistics.highestLevelId = highestLevelId;
		statistics.lowestTemperature = lowestTemperature;
		statistics.lowestTemperatureId = lowestTemperatureId;
		statistics.highestTemperature = highestTemperature;
		statistics.highestTemperatureId = highestTemperatureId;
		statistics.lowestVoltage = lowestVoltage;
		statistics.lowestVoltageId = lowestVoltageId;
		statistics.highestVoltage = highestVoltage;
		statistics.highestVoltageId = highestVoltageId;

		// The backward pass starts from the last snapshot, which the empty check above guarantees
		// exists.
		T lastSnapshot = lastElement();
		byte state = lastSnapshot.getStatus();
		// Ends as the earliest snapshot of the unbroken trailing run whose status equals the last
		// one's. The first differing status met while walking back ends the run for good. For
		// example, statuses X at 100, Y at 200 and Y at 300 give 300 - 200 = 100 for
		// durationWithSameStatus.
		SnapshotCore lastNotInRunningState = lastSnapshot;

		boolean isCurrentStatusKnown = false;
		short currentLevel = lastSnapshot.getLevel();
		short lastLowestLevel = currentLevel;
		short lastHighestLevel = currentLevel;
		boolean lowestLevelKnown = false;
		boolean highestLevelKnown = false;
		boolean lowerLevelFound = false;
		boolean higherLevelFound = false;

		int maximumLevelId = lastSnapshot.getId();
		int minimumLevelId = lastSnapshot.getId();
		for (int s = snapshots.size() - 2; s >= 0; s--)
		{
			SnapshotCore previousSnapshot = snapshots.get(s);
			if (previousSnapshot.getStatus() == state && !isCurrentStatusKnown)
			{
				lastNotInRunningState = previousSnapshot;
			}
			else
			{
				isCurrentStatusKnown = true;
			}

			// Negative levels are skipped and do not move currentLevel. Walking back, a stretch of
			// lower earlier levels sets lastLowestLevel and a stretch of higher ones sets
			// lastHighestLevel. Each is fixed once the level turns the other way, and equal levels
			// change nothing. For example, levels 80, 70, 60 in time order walk back to 70 and
			// then 80, so lastHighestLevel is 80 and lastLowestLevel stays 60.
			short previousLevel = previousSnapshot.getLevel();
			if (previousLevel >= 0)
			{
				if (previousLevel < currentLevel && !lowestLevelKnown)
				{
					minimumLevelId = previousSnapshot.getId();
					lastLowestLevel = previousLevel;
					lowerLevelFound = true;
				}
				if (previousLevel > currentLevel && !highestLevelKnown)
				{
					maximumLevelId = previousSnapshot.getId();
					lastHighestLevel = previousLevel;
					higherLevelFound = true;
				}

				if (lowerLevelFound && previousLevel > currentLevel)
					lowestLevelKnown = true;
				if (higherLevelFound && previousLevel < currentLevel)
					highestLevelKnown = true;

				currentLevel = previousLevel;
			}

			// The loop stops early only once all three are known; otherwise it walks the whole
			// history.
			if (isCurrentStatusKnown && lowestLevelKnown && highestLevelKnown)
			{
				break;
			}
		}

		long lastTime = lastSnapshot.getCurrentTimeMillis();
		long durationWithSameStatus = lastTime - lastNotInRunningState.getCurrentTimeMillis();
		statistics.setDurationWithSameStatus(durationWithSameStatus);
		statistics.lastTime = lastTime;
		statistics.lastHighestLevel = lastHighestLevel;
		statistics.lastHighestLevelId = maximumLevelId;
		statistics.lastLowestLevel = lastLowestLevel;
		statistics.lastLowestLevelId = minimumLevelId;

		return statistics;
	}
	
	@Override
	@ReadOperation
	public T getSnapshotById(final int id)
	{
		// An id that getSnapshotIndexById does not resolve to an index in range gives null through
		// getSnapshotAt's range check.
		return getSnapshotAt(getSnapshotIndexById(id));
	}
	
	@Override
	public SnapshotHistoryGlobalStatistics getGlobalStatistics()
	{
		// Built on first request and reused until resetLazyFields runs.
		SnapshotHistoryLazyData snapshotHistoryLazyData = getLazyFields();
		if (snapshotHistoryLazyData.globalStatistics == null)
		{
			snapshotHistoryLazyData.globalStatistics = computeGlobalStatistics();
		}
		return snapshotHistoryLazyData.globalStatistics;
	}

	private SnapshotHistoryGlobalStatistics computeGlobalStatistics()
	{
		SnapshotHistoryGlobalStatistics ret = new SnapshotHistoryGlobalStatistics();
		
		// Each interval is charged to the earlier snapshot's state; the three reloading states
		// count as recharging and other states are not counted. For example, DISCHARGING at t=0
		// and RELOADING_USB at t=10 add 10 to discharging.
		long prevTime = 0;
		long totalRecharging = 0;
		long totalDischarging = 0;
		long totalFullyCharged = 0;
		boolean isFirst = true;
		short prevBatteryState = -1;
		Vector<T> snapshots = _snapshots;
		for (int s=0, size=snapshots.size(); s<size; s++)
		{
			final T snapshot = snapshots.get(s);
			final long curTime = snapshot.getCurrentTimeMillis();

			if (isFirst)
			{
				isFirst = false;

				prevBatteryState = snapshot.getBatteryState();
			}
			else
			{
				long timeInterval = curTime - prevTime;
				switch (prevBatteryState)
				{
					case LoadState.FULL:
						totalFullyCharged += timeInterval;
						break;
					case LoadState.DISCHARGING:
						totalDischarging += timeInterval;
						break;
					case LoadState.RELOADING_USB:
					case LoadState.RELOADING_AC:
					case LoadState.RELOADING_WIRELESS:
						totalRecharging += timeInterval;
						break;
				}

				prevBatteryState = snapshot.getBatteryState();
			}

			// Also set for the first snapshot, so the first interval is measured from that
			// snapshot's time.
			prevTime = curTime;
		}
		ret.recharging = totalRecharging;
		ret.fullyCharged = totalFullyCharged;
		ret.discharging = totalDischarging;

		return ret;
	}
	
	@Override
	@ReadOperation
	public T firstElement()
	{
		if (!_snapshots.isEmpty())
			return _snapshots.firstElement();
		else
			return null;
	}
	
	@Override
	@ReadOperation
	public T getSnapshotAt(final int index)
	{
		return getSnapshotInternal(index);
	}
	
	/**
	 * Returns null for any index outside 0 to size() - 1 instead of throwing.
	 */
	private T getSnapshotInternal(final int index)
	{
		Vector<T> snapshots = _snapshots;
		if (index >= snapshots.size() || index < 0)
			return null;
		return snapshots.get(index);
	}

	/**
	 * Goes forward from index 1. For each key of the first snapshot that a later snapshot lacks,
	 * it copies the value from the nearest earlier snapshot that has one. Only the first
	 * snapshot's keys are used, and Vector.firstElement throws on an empty history.
	 */
	public void completeSnapshots()
	{
		Vector<T> snapshots = _snapshots;
		T firstSnapshot = snapshots.firstElement(); 
		int snapshotCount = snapshots.size();
		Set<String> keys = firstSnapshot.keySet();
		if (keys != null)
		{
			for (int s=1; s<snapshotCount;s++)
			{
				T curSnapshot = snapshots.get(s);
				for (String key : keys)
				{
					if (curSnapshot.get(key)==null)
					{
						// Not set should never occur on first snapshot anyway
						String value = null;
						for (int i=s-1; value==null; i--)
						{
							SnapshotCore refSnapshot = snapshots.get(i);
							value = refSnapshot.get(key);
						}
						curSnapshot.put(key, value);
					}
				}
			}
		}
	}
	
	@Override
	@ReadOperation
	public void inReadOnlyTransaction(final Runnable runnable)
	{
		// Runs the code directly, with no lock. SynchronizedSnapshotHistory overrides both
		// transaction methods with its read and write locks.
		runnable.run();
	}

	@Override
	@WriteOperation
	public void inReadWriteTransaction(final Runnable runnable)
	{
		runnable.run();
	}

	@Override
	public int getLastId()
	{
		// Throws NoSuchElementException on an empty history, unlike lastElement().
		return _snapshots.lastElement().getId();
	}

	@Override
	public int getFirstId()
	{
		// Also throws on an empty history, unlike firstElement().
		return _snapshots.firstElement().getId();
	}

	@Override
	public int size()
	{
		return _snapshots.size();
	}

	@Override
	public int getSnapshotId(final int index)
	{
		// Throws ArrayIndexOutOfBoundsException outside 0 to size() - 1, unlike getSnapshotAt.
		return _snapshots.get(index).getId();
	}

	@Override
	public long getCurrentTimeMillis(final int index)
	{
		return _snapshots.get(index).getCurrentTimeMillis();
	}

	@Override
	void addAll(final int index, final SnapshotHistoryReadOnly<T> availableCyclesSnapshotHistory, final int indexSourceStart, final int size)
	{
		// Copy only the requested range, unless the whole source history is taken
		if (size != availableCyclesSnapshotHistory.size())
		{
			// Gathering the range first lets one Vector.addAll shift the later elements only once.
			Vector<T> mergedSnapshots = new Vector<T>(size);
			for (int s=indexSourceStart; s<indexSourceStart + size; s++)
			{
				mergedSnapshots.add(availableCyclesSnapshotHistory.getSnapshotAt(s));
			}
			_snapshots.addAll(index, mergedSnapshots);
		}
		else
		{
			_snapshots.addAll(index, availableCyclesSnapshotHistory.getSnapshotsVector());
		}
	}

	@Override
	protected void insert(final int index, final T item)
	{
		// Positional insert with no notification and no completion of the snapshot.
		_snapshots.add(index, item);
	}

	@Override
	public void merge(final SnapshotHistoryInterface<T> otherHistory)
	{
		// mergeImpl, inherited from the base class, returns the inserted ranges, which are
		// reported only after the whole merge.
		ArrayList<SnapshotHistoryEventListener.SnapshotRange> rangeInsertedList = mergeImpl(otherHistory);
		notifySnapshotRangesInserted(rangeInsertedList);
	}

	@Override
	public Collection<? extends T> getSnapshotsVector()
	{
		// Returns the live backing Vector, not a copy, so changes made through it skip the
		// notifications and resetLazyFields.
		return _snapshots;
	}
	
	/**
	 * Created once in the constructor and never replaced; every snapshot operation here reads or
	 * changes this one Vector.
	 */
	final Vector<T> _snapshots;
}
