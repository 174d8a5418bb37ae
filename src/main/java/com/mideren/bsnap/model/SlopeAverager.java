/*
 * Estimates the time per battery-level step, smoothed by a LowPassFilter. The constructor seeds
 * the filter from a ValueTimeSequence, or from a default per charge state when the sequence is
 * empty, and records the sequence's last level and date. insertNewSnaphot then adds a slope
 * whenever the level changes between snapshots that share the same plug state.
 */
package com.mideren.bsnap.model;

public final class SlopeAverager {
    private final LowPassFilter _lowPassFilter = new LowPassFilter();
    private int _lastLevel;
    private long _lastCreatedDate;
    private boolean _inSequence = true;

    public SlopeAverager(ValueTimeSequence valueTimeSequence, short batteryState) {
	int averagerSize = valueTimeSequence.size();
	for (int i = 0; i < averagerSize; i++) {
	    Point point = valueTimeSequence.get(i);
	    insertNewPoint(point._x, point._y);
	}
	// With no history, the slope starts at 36000 for AC, 72000 for USB or wireless, and 864000
	// otherwise; these are 10, 20 or 240 hours counted in seconds.
	if (averagerSize == 0) {
	    switch (batteryState) {
	    case LoadState.RELOADING_AC:
		_lowPassFilter.setValue((10 * ModelConstants.MILLISECONDS_IN_ONE_HOUR) / ModelConstants.MILLISECONDS_IN_ONE_SECOND);
		break;
	    case LoadState.RELOADING_WIRELESS:
	    case LoadState.RELOADING_USB:
		_lowPassFilter.setValue((20 * ModelConstants.MILLISECONDS_IN_ONE_HOUR) / ModelConstants.MILLISECONDS_IN_ONE_SECOND);
		break;
	    default:
		_lowPassFilter.setValue((240 * ModelConstants.MILLISECONDS_IN_ONE_HOUR) / ModelConstants.MILLISECONDS_IN_ONE_SECOND);
		break;
	    }
	}
	_lastLevel = valueTimeSequence.getLastLevel();
	_lastCreatedDate = valueTimeSequence.getLastDate();
    }

    public long getSlope() {
	return _lowPassFilter.getValue();
    }

    public void insertNewSnaphot(SnapshotCore battertySnapshotCore,
	    SnapshotCore lastBattertySnapshotCore) {
	// A missing previous snapshot or a plug change breaks the sequence. The next call then only
	// records its level and time, so no slope spans the change.
	if ((lastBattertySnapshotCore == null)
		|| (lastBattertySnapshotCore.getPlugged() != battertySnapshotCore.getPlugged())) {
	    _inSequence = false;
	} else if (_inSequence) {
	    short currentLevel = battertySnapshotCore.getLevel();
	    short scale = battertySnapshotCore.getScale();

	    boolean reloading = battertySnapshotCore.getPlugged() != 0;
	    // Readings at full scale are skipped, and the last values stay put while the level is
	    // unchanged, so elapsed time keeps accumulating. For example, level 80 at time 0 and then
	    // 79 at 600000 gives 600000 / -1; when unplugged, the sign flips to 600000.
	    if ((currentLevel != scale) && (_lastLevel != scale)) {
		if (currentLevel != _lastLevel) {
		    long newValue = (battertySnapshotCore.getCurrentTimeMillis() - _lastCreatedDate)
			    / (currentLevel - _lastLevel);
		    _lowPassFilter.addValue(reloading ? newValue : -newValue);
		    updateLastValues(battertySnapshotCore);
		}
	    }
	} else {
	    _inSequence = true;
	    updateLastValues(battertySnapshotCore);
	}
    }

    private void updateLastValues(SnapshotCore battertySnapshotCore) {
	_lastLevel = battertySnapshotCore.getLevel();
	_lastCreatedDate = battertySnapshotCore.getCurrentTimeMillis();
    }

    /**
     * Uses integer division, so a level of 0 throws ArithmeticException.
     */
    public void insertNewPoint(int time, int level) {
	_lowPassFilter.addValue(time / level);
    }

    public LowPassFilter getLowPassFilter() {
	return _lowPassFilter;
    }
}
