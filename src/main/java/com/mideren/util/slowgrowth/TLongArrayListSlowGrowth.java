/*
 * A Trove long list whose backing array grows by one eighth instead of by Trove's own rule, and
 * which can open a gap of unfilled slots.
 */
package com.mideren.util.slowgrowth;

import gnu.trove.list.array.TLongArrayList;

public class TLongArrayListSlowGrowth extends TLongArrayList
{
	@Override
	public void ensureCapacity( final int capacity )
	{
		final int length = _data.length;
		if ( capacity > length )
		{
			// Length 80 and capacity 81 give max(90, 81) = 90. Only the first _pos elements are
			// copied.
			final int newCap = Math.max( length + ( length >>> 3 ), capacity );
			final long[] tmp = new long[ newCap ];
			System.arraycopy( _data, 0, tmp, 0, _pos );
			_data = tmp;
		}
	}

	public void insertFreeSpace( final int offset, final int numberOfFreeSlots )
	{
		ensureCapacity( _pos + numberOfFreeSlots );
		// Offset must not exceed the size; at the size the copy length is zero.
		System.arraycopy( _data, offset, _data, offset + numberOfFreeSlots, _pos - offset );
		_pos += numberOfFreeSlots;
	}
}
