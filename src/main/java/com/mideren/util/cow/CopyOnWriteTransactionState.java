/*
 * Holds the state of one transaction: the participant states array, the type passed at creation,
 * and a stack of the types of nested transactions. Each nest call pushes and each unnest call
 * pops, so calls must come in matching pairs.
 */
package com.mideren.util.cow;

import gnu.trove.stack.array.TIntArrayStack;

class CopyOnWriteTransactionState
{
	final Object[]			_participantStates;
	int						_readWriteTransactionDepth;
	int						_transactionType;
	private TIntArrayStack	_transactionTypes	= new TIntArrayStack();

	final static int		READ_TRANSACTION	= 1;
	final static int		WRITE_TRANSACTION	= 2;

	public CopyOnWriteTransactionState( final Object[] copyOnWriteDataMappings, final int transactionType )
	{
		_participantStates = copyOnWriteDataMappings;
		_transactionType = transactionType;
	}

	void nestReadOnlyTransaction()
	{
		_transactionTypes.push( READ_TRANSACTION );
	}

	void unnestReadOnlyTransaction()
	{
		_transactionTypes.pop();
	}

	void nestReadWriteTransaction()
	{
		_transactionTypes.push( WRITE_TRANSACTION );
		_readWriteTransactionDepth++;
	}

	void unnestReadWriteTransaction()
	{
		_transactionTypes.pop();
		_readWriteTransactionDepth--;
	}

	/**
	 * Counts only nested levels, since the constructor pushes nothing. For example, one
	 * nestReadWriteTransaction then one nestReadOnlyTransaction give 2 here, while
	 * _readWriteTransactionDepth is 1.
	 */
	int getTransactionDepth()
	{
		return _transactionTypes.size();
	}
}
