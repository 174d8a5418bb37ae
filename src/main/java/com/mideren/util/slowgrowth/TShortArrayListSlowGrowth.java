/*
 * A Trove short list whose backing array grows by one eighth instead of by Trove's own rule, and
 * which can open a gap of unfilled slots.
 */
package com.mideren.util.slowgrowth;

import gnu.trove.list.array.TShortArrayList;

public class TShortArrayListSlowGrowth extends TShortArrayList
{
	@Override
	public void ensureCapacity( final int capacity )
	{
		final int length = _data.length;
		if ( capacity > length )
		{
			// Length 16 and capacity 17 give max(18, 17) = 18. Only the first _pos elements are
			// copied.
			final int newCap = Math.max( length + ( length >>> 3 ), capacity );
			final short[] tmp = new short[ newCap ];
			System.arraycopy( _data, 0, tmp, 0, _pos );
			_data = tmp;
		}
	}

	public void insertFreeSpace( final int offset, final int numberOfFreeSlots )
	{
		ensureCapacity( _pos + numberOfFreeSlots );
		// The gap slots keep their old values; offset must not exceed the size.
		System.arraycopy( _data, offset, _data, offset + numberOfFreeSlots, _pos - offset );
		_pos += numberOfFreeSlots;
	}
}
