/*
 * Adapts a Trove long list to the copy-on-write scheme of CopyOnWriteCompoundData: getQuick and
 * size read the list cached in the calling thread's transaction state, while add, insert, remove
 * and clear write to the copy made for the current read/write transaction.
 */
package com.mideren.util.cow;

import gnu.trove.list.array.TLongArrayList;

public class CopyOnWriteTLongArrayList extends CopyOnWriteData {
	public CopyOnWriteTLongArrayList( CopyOnWriteCompoundData copyOnWriteManager ) {
		super( copyOnWriteManager );
		_readArray = new TLongArrayList();

		this._writeArray = _readArray;
	}

	public CopyOnWriteTLongArrayList( CopyOnWriteCompoundData copyOnWriteManager, final CopyOnWriteTLongArrayList copyOnWriteTLongArrayList ) {
		super( copyOnWriteManager );

		// The source's manager may differ from this one; opening its read-only transaction gives
		// the source read a transaction state to use.
		copyOnWriteTLongArrayList.getCopyOnWriteManager().inReadOnlyTransaction( new Runnable() {
			public void run() {
				_readArray = new TLongArrayList( copyOnWriteTLongArrayList.getTransactionalDataForReadOnly() );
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
		// An identical reference marks the first write ever; otherwise the spare list left by the
		// last commit is reused, cleared with resetQuick and sized to the read list before addAll.
		if ( _writeArray == _readArray ) {
			_writeArray = new TLongArrayList( (TLongArrayList) _readArray );
		} else {
			( (TLongArrayList) _writeArray ).resetQuick();
			( (TLongArrayList) _writeArray ).ensureCapacity( ( (TLongArrayList) _readArray ).size() );
			( (TLongArrayList) _writeArray ).addAll( (TLongArrayList) _readArray );
		}
	}

	public void clear( int size ) {
		getTransactionalDataForReadWrite().clear( size );
	}

	public void add( long[] buffer ) {
		getTransactionalDataForReadWrite().add( buffer );
	}

	public void add( long b ) {
		getTransactionalDataForReadWrite().add( b );
	}

	public long getQuick( int i ) {
		// Inside a read/write transaction this returns the write copy once a write has copied it,
		// else the read list.
		return getTransactionalDataForReadOnly().getQuick( i );
	}

	public void insert( int index, long[] buffer ) {
		getTransactionalDataForReadWrite().insert( index, buffer );
	}

	public void insert( int index, long b ) {
		getTransactionalDataForReadWrite().insert( index, b );
	}

	public void remove( int index, int len ) {
		getTransactionalDataForReadWrite().remove( index, len );
	}

	public int size() {
		return getTransactionalDataForReadOnly().size();
	}

	TLongArrayList getTransactionalDataForReadOnly() {
		return (TLongArrayList) this._copyOnWriteManager.getTransactionalDataForReadOperation( this );
	}

	private TLongArrayList getTransactionalDataForReadWrite() {
		return (TLongArrayList) this._copyOnWriteManager.getTransactionalDataForWriteOperation( this );
	}
}
