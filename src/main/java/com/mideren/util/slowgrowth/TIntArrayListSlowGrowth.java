/*
 * A Trove int list whose backing array grows by one eighth instead of by Trove's own rule, plus
 * insertFreeSpace, which opens a gap of slots in the middle of the list.
 */
package com.mideren.util.slowgrowth;

import gnu.trove.list.array.TIntArrayList;

public class TIntArrayListSlowGrowth extends TIntArrayList
{
	@Override
	public void ensureCapacity( final int capacity )
	{
		final int length = _data.length;
		if ( capacity > length )
		{
			// Length 64 and capacity 65 give max(72, 65) = 72. Below length 8 the increment is 0,
			// so the requested capacity wins.
			final int newCap = Math.max( length + ( length >>> 3 ), capacity );
			final int[] tmp = new int[ newCap ];
			System.arraycopy( _data, 0, tmp, 0, _pos );
			_data = tmp;
		}
	}

	/**
	 * Gap slots keep whatever values the array held there, so the caller must fill them.
	 */
	public void insertFreeSpace( final int offset, final int numberOfFreeSlots )
	{
		ensureCapacity( _pos + numberOfFreeSlots );
		final int lengthToCopy = _pos - offset;
		// When offset equals the size, nothing needs shifting and the gap is simply appended.
		if ( lengthToCopy > 0 )
			System.arraycopy( _data, offset, _data, offset + numberOfFreeSlots, lengthToCopy );
		_pos += numberOfFreeSlots;
	}
}
