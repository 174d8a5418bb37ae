/*
 * Wraps a Trove short list so it can take part in copy-on-write transactions driven by a manager
 * reached through the superclass. Reads fetch the list through getTransactionalDataForReadOnly and
 * writes through getTransactionalDataForReadWrite; both cast whatever the manager hands back to
 * TShortArrayList. _readArray and _writeArray start as the same list, and createWriteData splits
 * or refreshes the write list from the read data.
 */
package com.mideren.util.cow;

import gnu.trove.list.array.TShortArrayList;

public class CopyOnWriteTShortArrayList extends CopyOnWriteData
{
	public CopyOnWriteTShortArrayList( final CopyOnWriteCompoundData compoundData )
	{
		super( compoundData );
		_readArray = new TShortArrayList();
		_writeArray = _readArray;
	}

	/**
	 * Copies the source's current contents inside a read-only transaction on the source's manager,
	 * so the snapshot is taken under that transaction; the new object starts with one list shared
	 * as read and write data.
	 */
	public CopyOnWriteTShortArrayList( final CopyOnWriteCompoundData compoundData, final CopyOnWriteTShortArrayList copyOnWriteTShortArrayList )
	{
		super( compoundData );
		copyOnWriteTShortArrayList.getCopyOnWriteManager().inReadOnlyTransaction(
		        new Runnable()
		        {
			        @Override
			        public void run()
			        {
				        _readArray = new TShortArrayList( copyOnWriteTShortArrayList.getTransactionalDataForReadOnly() );
			        }
		        } );
		_writeArray = _readArray;
	}

	@Override
	void createWriteData()
	{
		// The first write after construction shares the read list, so it gets its own copy and
		// readers keep the old contents.
		if ( _writeArray == _readArray )
		{
			_writeArray = new TShortArrayList( (TShortArrayList) _readArray );
		}
		else
		{
			( (TShortArrayList) _writeArray ).resetQuick();
			( (TShortArrayList) _writeArray ).ensureCapacity( ( (TShortArrayList) _readArray ).size() );
			( (TShortArrayList) _writeArray ).addAll( (TShortArrayList) _readArray );
		}
	}

	public void clear( final int numEntries )
	{
		getTransactionalDataForReadWrite().clear( numEntries );
	}

	public void add( final short[] id )
	{
		getTransactionalDataForReadWrite().add( id );
	}

	public void add( final short shortValue )
	{
		getTransactionalDataForReadWrite().add( shortValue );
	}

	public short getQuick( final int index )
	{
		return getTransactionalDataForReadOnly().getQuick( index );
	}

	public void insert( final int offset, final short[] values )
	{
		getTransactionalDataForReadWrite().insert( offset, values );
	}

	public void insert( final int offset, final short value )
	{
		getTransactionalDataForReadWrite().insert( offset, value );
	}

	public void remove( final int offset, final int len )
	{
		getTransactionalDataForReadWrite().remove( offset, len );
	}

	public int size()
	{
		return getTransactionalDataForReadOnly().size();
	}

	TShortArrayList getTransactionalDataForReadOnly()
	{
		return (TShortArrayList) _copyOnWriteManager.getTransactionalDataForReadOperation( this );
	}

	private TShortArrayList getTransactionalDataForReadWrite()
	{
		return (TShortArrayList) _copyOnWriteManager.getTransactionalDataForWriteOperation( this );
	}

	/**
	 * The read-only transaction hooks need no work for this type.
	 */
	@Override
	void beginReadOnlyTransaction()
	{
	}

	@Override
	void endReadOnlyTransaction()
	{
	}
}
