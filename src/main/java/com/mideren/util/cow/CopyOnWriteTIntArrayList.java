/*
 * Wraps a Trove int list as a participant of a CopyOnWriteCompoundData, so reads and writes on it
 * follow the manager's transactions. Reading accessors route through
 * getTransactionalDataForReadOperation and modifying ones through
 * getTransactionalDataForWriteOperation, which keeps the copy being written apart from the list
 * readers see until the read/write transaction ends.
 */
package com.mideren.util.cow;

import gnu.trove.list.array.TIntArrayList;

public class CopyOnWriteTIntArrayList extends CopyOnWriteData {
	public CopyOnWriteTIntArrayList( CopyOnWriteCompoundData copyOnWriteManager ) {
		super( copyOnWriteManager );
		_readArray = new TIntArrayList();

		// Sharing one list means no memory is spent on a write copy until something is written.
		this._writeArray = _readArray;
	}

	public CopyOnWriteTIntArrayList( CopyOnWriteCompoundData copyOnWriteManager, final CopyOnWriteTIntArrayList copyOnWriteTIntArrayList ) {
		super( copyOnWriteManager );

		copyOnWriteTIntArrayList.getCopyOnWriteManager().inReadOnlyTransaction( new Runnable() {
			public void run() {
				_readArray = new TIntArrayList( copyOnWriteTIntArrayList.getTransactionalDataForReadOnly() );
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
		// Example: with read list [1,2], the first write copies it to a new [1,2] and appends 3;
		// the commit swaps, so read is [1,2,3] and write is the old [1,2]; the next transaction's
		// first write resets that old list and refills it to [1,2,3].
		if ( _writeArray == _readArray ) {
			_writeArray = new TIntArrayList( (TIntArrayList) _readArray );
		} else {
			( (TIntArrayList) _writeArray ).resetQuick();
			( (TIntArrayList) _writeArray ).ensureCapacity( ( (TIntArrayList) _readArray ).size() );
			( (TIntArrayList) _writeArray ).addAll( (TIntArrayList) _readArray );
		}
	}

	public void clear( int size ) {
		getTransactionalDataForReadWrite().clear( size );
	}

	public void add( int[] buffer ) {
		getTransactionalDataForReadWrite().add( buffer );
	}

	public int getQuick( int i ) {
		return getTransactionalDataForReadOnly().getQuick( i );
	}

	public void insert( int index, int[] buffer ) {
		getTransactionalDataForReadWrite().insert( index, buffer );
	}

	public void remove( int index, int len ) {
		getTransactionalDataForReadWrite().remove( index, len );
	}

	public int size() {
		return getTransactionalDataForReadOnly().size();
	}

	public void add( int b ) {
		getTransactionalDataForReadWrite().add( b );
	}

	public void insert( int index, int b ) {
		getTransactionalDataForReadWrite().insert( index, b );
	}

	public void setQuick( int index, int b ) {
		// Like every mutator here, throws IllegalStateException unless called in a read/write
		// transaction on the manager's write thread.
		getTransactionalDataForReadWrite().setQuick( index, b );
	}

	TIntArrayList getTransactionalDataForReadOnly() {
		return (TIntArrayList) this._copyOnWriteManager.getTransactionalDataForReadOperation( this );
	}

	private TIntArrayList getTransactionalDataForReadWrite() {
		return (TIntArrayList) this._copyOnWriteManager.getTransactionalDataForWriteOperation( this );
	}
}
