/*
 * Makes a Trove byte list a copy-on-write participant of a CopyOnWriteCompoundData. Readers get
 * whichever list the manager picks for the calling thread's transaction. Writers get a copy that
 * the manager creates through createWriteData on the first write of a read/write transaction. The
 * base class swaps that copy into the read slot when the transaction commits.
 */
package com.mideren.util.cow;

import gnu.trove.list.array.TByteArrayList;

public class CopyOnWriteTByteArrayList extends CopyOnWriteData {
	public CopyOnWriteTByteArrayList( CopyOnWriteCompoundData copyOnWriteManager ) {
		super( copyOnWriteManager );
		_readArray = new TByteArrayList();

		this._writeArray = _readArray;
	}

	public CopyOnWriteTByteArrayList( CopyOnWriteCompoundData copyOnWriteManager, final CopyOnWriteTByteArrayList copyOnWriteTByteArrayList ) {
		super( copyOnWriteManager );

		copyOnWriteTByteArrayList.getCopyOnWriteManager().inReadOnlyTransaction( new Runnable() {
			public void run() {
				// Reads the source inside its manager's read-only transaction, because a
				// transactional read with no active transaction throws IllegalStateException; the
				// new list is a separate copy.
				_readArray = new TByteArrayList( copyOnWriteTByteArrayList.getTransactionalDataForReadOnly() );
			}
		} );

		this._writeArray = _readArray;
	}

	@Override
	void beginReadOnlyTransaction() {
		// Not used
	}

	@Override
	void endReadOnlyTransaction() {
		// Not used
	}

	@Override
	void createWriteData() {
		// Both fields name the same list until the first write, which allocates a copy; after a
		// commit swap they differ, so the old read list is emptied and refilled instead of
		// reallocated.
		if ( _writeArray == _readArray ) {
			_writeArray = new TByteArrayList( (TByteArrayList) _readArray );
		} else {
			( (TByteArrayList) _writeArray ).resetQuick();
			( (TByteArrayList) _writeArray ).ensureCapacity( ( (TByteArrayList) _readArray ).size() );
			( (TByteArrayList) _writeArray ).addAll( (TByteArrayList) _readArray );
		}
	}

	public void clear( int size ) {
		getTransactionalDataForReadWrite().clear( size );
	}

	public void add( byte[] buffer ) {
		getTransactionalDataForReadWrite().add( buffer );
	}

	public void add( byte b ) {
		getTransactionalDataForReadWrite().add( b );
	}

	public short getQuick( int i ) {
		return getTransactionalDataForReadOnly().getQuick( i );
	}

	public void insert( int index, byte[] buffer ) {
		getTransactionalDataForReadWrite().insert( index, buffer );
	}

	public void remove( int index, int len ) {
		getTransactionalDataForReadWrite().remove( index, len );
	}

	public int size() {
		return getTransactionalDataForReadOnly().size();
	}

	TByteArrayList getTransactionalDataForReadOnly() {
		return (TByteArrayList) this._copyOnWriteManager.getTransactionalDataForReadOperation( this );
	}

	private TByteArrayList getTransactionalDataForReadWrite() {
		return (TByteArrayList) this._copyOnWriteManager.getTransactionalDataForWriteOperation( this );
	}
}
