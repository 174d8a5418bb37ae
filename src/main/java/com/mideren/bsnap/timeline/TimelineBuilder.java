/*
 * Produces an eased path from a start time to an end time over repeated move calls, in fixed point
 * where 8192 units make one screen extent. Each move pulls speed toward a quarter of the remaining
 * distance, limits that change while speed is small, then advances. Once distance and speed are
 * both near zero, it snaps to the end and stays there.
 */
package com.mideren.bsnap.timeline;

public final class TimelineBuilder
{
	final private long _screenExtent;
	final private long _endTime;
	
	private long _timeInternal;
	private long _speedInternal;
	private boolean _stable;
	
	private static final int TIME_SPEED_RATIO_SHIFT = 2;
	private static final int SCALE_FACTOR_SHIFT = 13;
	private static final int SCALE_FACTOR = 1 << SCALE_FACTOR_SHIFT;
	private static final int SCALE_EPSILON = 81;
	private static final int MAX_LOW_SPEED = 1638;
	private static final int MAX_LOW_SPEED_DELTA = MAX_LOW_SPEED >> 2;
	
	public TimelineBuilder(long startTime, long endTime, long screenTime)
	{
		_endTime = endTime;
		_screenExtent = screenTime;
		// screenTime must be nonzero. Example: start 1000, end 0 and screen 1000 give 8192; the
		// first move clamps the speed change to -409, leaving 7783, and returns 950.
		_timeInternal = ((startTime - endTime) << SCALE_FACTOR_SHIFT) / screenTime;
	}
	
	public boolean isStable()
	{
		return _stable;
	}
	
	public long move()
	{
		if (!_stable)
		{
			final long dif = -_timeInternal >> TIME_SPEED_RATIO_SHIFT;
			long delta = dif - _speedInternal;
			if (-MAX_LOW_SPEED <= _speedInternal && _speedInternal <= MAX_LOW_SPEED)
			{
				if (delta > MAX_LOW_SPEED_DELTA)
				{
					delta = MAX_LOW_SPEED_DELTA;
				}
				if (delta < -MAX_LOW_SPEED_DELTA)
				{
					delta = -MAX_LOW_SPEED_DELTA;
				}
			}
			_speedInternal += delta;
			_timeInternal += _speedInternal;
			checkStable();
			return (_timeInternal * _screenExtent >> SCALE_FACTOR_SHIFT) + _endTime;
		}
		
		return _endTime;
	}
	
	private void checkStable()
	{
		final long time = _timeInternal;
		final long speed = _speedInternal;
		
		if (time < SCALE_EPSILON && time > -SCALE_EPSILON)
			if (speed < SCALE_EPSILON && speed > -SCALE_EPSILON)
			{
				_stable = true;
				_timeInternal = 0;
			}
	}
}
