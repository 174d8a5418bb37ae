package com.mideren.util.cow;

import com.mideren.util.RunnableWithParameter;
import com.mideren.util.StackTrace;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class used to manage the copy-on-write transaction data.
 * If can be used in read only or read/write transaction.
 * There can be only one read/write transaction active at a time.
 * The read/write transaction must be done in the thread specified at the constructor point.
 * There is no such restriction for read only transactions, they can
 * be done in any thread, at the same time.
 * Transaction types: READ_TRANSACTION is read only, WRITE_TRANSACTION is read/write.
 */
public class CopyOnWriteCompoundData {
	/** The participants of the transaction. */
	private ArrayList< CopyOnWriteData > _transactionParticipants;

	/** The transaction state for each thread. */
	ThreadLocal< CopyOnWriteTransactionState > _transactionStateForThreads;

	/** The total number of transactions, incremented when a transaction is started and decremented when ended. */
	private AtomicInteger _totalNestedTransactionCount;

	/** The thread that is allowed to write in a read/write transaction. */
	private Thread _writeTransactionThread;

	/**
	 * Only the given thread may begin or end read/write transactions; the check is a reference
	 * comparison, so a null thread makes every such call fail.
	 */
	public CopyOnWriteCompoundData( Thread writeTransactionThread ) {
		_transactionParticipants = new ArrayList< CopyOnWriteData >();
		_transactionStateForThreads = new ThreadLocal< CopyOnWriteTransactionState >();
		_totalNestedTransactionCount = new AtomicInteger();

		_writeTransactionThread = writeTransactionThread;
	}

	/**
	 * Begins a read/write transaction.
	 * Only the thread specified at the constructor can call this method.
	 * This method is called at the beginning of a transaction.
	 * If there is already a transaction active in the workspace and the calling thread
	 * is in read only transaction, then an {@link IllegalStateException} is thrown.
	 * If the current thread is already in a read/write transaction,
	 * then this transaction is a nested transaction.
	 * If the transaction is nested, the initial transaction must
	 * finish before any participant state is modified.
	 */
	private void beginReadWriteTransaction() {
		checkInWriteTransactionThread();
		CopyOnWriteTransactionState localData = getCopyOnWriteTransactionStateForCurrentThread();
		if ( localData == null ) {
			// Sized to the participants registered at this moment. Each slot caches the data a
			// participant resolved to during this transaction, null until first accessed.
			Object[] participantStates = new Object[ _transactionParticipants.size() ];
			localData = new CopyOnWriteTransactionState( participantStates, CopyOnWriteTransactionState.WRITE_TRANSACTION );
			_transactionStateForThreads.set( localData );
		} else {
			int transactionType = localData._transactionType;
			switch ( transactionType ) {
			case CopyOnWriteTransactionState.READ_TRANSACTION:
				throw new IllegalStateException( "Cannot nest write transaction into read transaction" );
			case CopyOnWriteTransactionState.WRITE_TRANSACTION:
				break;
			default:
				throw new IllegalArgumentException( "Bad transaction type : " + transactionType );
			}
		}
		// Counted across all threads once the transaction is sure to begin; setWriteThread and the
		// initial-state check in beginReadOnlyTransaction read this total.
		_totalNestedTransactionCount.incrementAndGet();
		// Depth lets inner read/write calls end without publishing; only the outermost end swaps
		// data.
		localData.nestReadWriteTransaction();
	}

	/**
	 * Ends a read/write transaction and if there is not other nested read/write transaction,
	 * the participants write data becomes their read data, then
	 * readonlyTransactionStarter is executed in a nested read only transaction.
	 * This method is called at the end of a transaction.
	 * For the method to work correctly, a {@link #beginReadWriteTransaction()}
	 * must have been previously called.
	 *
	 * @param readonlyTransactionStarter
	 *            Starter for the transaction, or null if no read data refresh is required
	 * @param readonlyTransactionStarterParameter
	 *            The parameter to give to {@link RunnableWithParameter#run(Object)}
	 * @throws IllegalStateException
	 *             Method is not called in the write transaction thread
	 */
	private < T > void endReadWriteTransaction( RunnableWithParameter< T > readonlyTransactionStarter, T readonlyTransactionStarterParameter ) {
		checkInWriteTransactionThread();

		CopyOnWriteTransactionState localData = getCopyOnWriteTransactionStateForCurrentThread();
		localData.unnestReadWriteTransaction();
		// Zero means the outermost read/write level just ended, so every participant written to
		// now has its write data swapped in as read data.
		if ( localData._readWriteTransactionDepth == 0 ) {
			for ( CopyOnWriteData transactionParticipant : _transactionParticipants ) {
				transactionParticipant.endReadWriteTransaction();
			}

			// Non-zero means read-only levels are still open on this state after the read/write
			// level was removed.
			int readOnlyTransactionNestCount = localData.getTransactionDepth();
			if ( readOnlyTransactionNestCount == 0 ) {
				if ( readonlyTransactionStarter == null ) {
					// With no starter the state is dropped, so the next transaction on this thread
					// starts with empty slots.
					_transactionStateForThreads.remove();
				} else {
					Object[] participantStates = localData._participantStates;
					// Slots may still reference arrays that the swap just exchanged. Clearing them
					// makes the read-only pass below re-resolve each participant to the newly
					// published read data.
					for ( int i = 0, len = participantStates.length; i < len; i++ ) {
						participantStates[ i ] = null;
					}
					// Let the runnable of the transaction in read only to update the data.
					inReadOnlyTransaction( readonlyTransactionStarter, readonlyTransactionStarterParameter );
				}
			} else {
				// We already are in a read only transaction, that will be ended after this new transaction
				localData._transactionType = CopyOnWriteTransactionState.READ_TRANSACTION;
				Object[] participantStates = localData._participantStates;
				for ( int i = 0, len = participantStates.length; i < len; i++ ) {
					participantStates[ i ] = null;
				}
				System.err.println( "This should not happen since a readwrite transaction cannot be nested in a read transaction" );
				new StackTrace().printStackTrace();
			}
		}
		// Decremented only after publishing, so setWriteThread cannot succeed while the swap is in
		// progress.
		_totalNestedTransactionCount.decrementAndGet();
	}

	/**
	 * Ensures that we are in the write transaction thread.
	 * @throws IllegalStateException We are not in the write transaction thread.
	 */
	private void checkInWriteTransactionThread() {
		if ( _writeTransactionThread != Thread.currentThread() ) {
			throw new IllegalStateException( "Not in the write transaction thread." );
		}
	}

	/**
	 * Begins a read only transaction.
	 * This method is called at the beginning of a read-only transaction.
	 * If an initial state is given while a transaction is already active,
	 * then an {@link IllegalStateException} is thrown.
	 * @param initialState
	 *            The initial state of the transaction, or null if none must be set.
	 * @throws IllegalArgumentException
	 *             The transaction type of the current thread state is invalid.
	 */
	private synchronized void beginReadOnlyTransaction( CopyOnWriteTransactionState initialState ) {
		// An initial state replaces this thread's state, so it is refused while any transaction is
		// open on any thread.
		if ( initialState != null && _totalNestedTransactionCount.get() != 0 ) {
			throw new IllegalStateException( "Cannot set initial transaction state while already in a transaction" );
		}

		_totalNestedTransactionCount.incrementAndGet();
		CopyOnWriteTransactionState localData = getCopyOnWriteTransactionStateForCurrentThread();
		if ( localData == null ) {
			if ( initialState == null ) {
				Object[] participantStates = new Object[ _transactionParticipants.size() ];
				localData = new CopyOnWriteTransactionState( participantStates, CopyOnWriteTransactionState.READ_TRANSACTION );
			}
			else {
				// Used as given; its slot array must have one entry per registered participant or
				// lookups go out of bounds.
				localData = initialState;
			}
			_transactionStateForThreads.set( localData );
		} else {
			int transactionType = localData._transactionType;
			switch ( transactionType ) {
			case CopyOnWriteTransactionState.READ_TRANSACTION:
			// Read-only may nest inside read/write. The state keeps WRITE_TRANSACTION, so reads
			// there see write data for participants already copied.
			case CopyOnWriteTransactionState.WRITE_TRANSACTION:
				break;
			default:
				throw new IllegalArgumentException( "Bad transaction type : " + transactionType );
			}
		}
		localData.nestReadOnlyTransaction();
	}

	/**
	 * Ends a read-only transaction.
	 * This method is called at the end of a transaction.
	 * For the method to work correctly, a {@link #beginReadOnlyTransaction(CopyOnWriteTransactionState)}
	 * must have been previously called.
	 */
	private synchronized void endReadOnlyTransaction() {
		CopyOnWriteTransactionState localData = getCopyOnWriteTransactionStateForCurrentThread();
		localData.unnestReadOnlyTransaction();
		if ( localData.getTransactionDepth() == 0 ) {
			// Removed only when the last level on this thread ends, so nested ends keep the cached
			// slots.
			_transactionStateForThreads.remove();
		}
		_totalNestedTransactionCount.decrementAndGet();
	}

	/**
	 * Ensure that the thread is in a transaction that is allowed to read and write.
	 * @throws IllegalStateException
	 *             There is no currently active transaction, or the currently active one is a readonly transaction.
	 */
	public void ensureInWriteTransaction() {
		CopyOnWriteTransactionState localData = getCopyOnWriteTransactionStateForCurrentThread();
		if ( localData == null ) {
			throw new IllegalStateException( "Attempt to use a write operation outside of a transaction" );
		}
		// Type is checked before the thread. A read-only level nested in a read/write one still
		// has WRITE_TRANSACTION and passes.
		if ( localData._transactionType != CopyOnWriteTransactionState.WRITE_TRANSACTION ) {
			throw new IllegalStateException( "Attempt to use a write operation outside of a write transaction" );
		}
		checkInWriteTransactionThread();
	}

	/**
	 * Returns true if the current thread is not the write transaction thread.
	 * @return True if there is a read operation.
	 */
	boolean isInReadTransaction() {
		// If in the write transaction thread, even a transaction, it is not a read transaction.
		return _writeTransactionThread != Thread.currentThread();
	}

	/**
	 * Runs the specified runnable in a read/write transaction.
	 * The provided runnable will be executed when the read/write
	 * transaction will begin.
	 * This call will not return until all nested transaction have been completed.
	 * Actually, calling this method is basically the same thing as calling:
	 *	<pre>
	 *	{@code
	 *		beginReadWriteTransaction();
	 *		try {
	 * 			runnable.run();
	 * 		} finally {
	 * 			endReadWriteTransaction(null, null);
	 * 		}
	 * 	}
	 *	</pre>
	 * @param writeRunnable
	 *		The runnable to run.
	 */
	public void inReadWriteTransaction( final Runnable writeRunnable ) {
		// Passes a null starter, so the thread state is removed when the outermost level ends.
		inReadWriteTransaction( new Callable< Void >() {
			public Void call() throws Exception {
				writeRunnable.run();
				return null;
			}
		}, null );
	}

	/**
	 * Runs the specified runnable in a read/write transaction.
	 * When the transaction ends, the read only data are enforced of the corresponding participants are refreshed.
	 * The provided runnable will be executed when the read/write
	 * transaction will begin.
	 * This call will not return until all nested transaction have been completed.
	 * Actually, calling this method is basically the same thing as calling:
	 *	<pre>
	 *	{@code
	 *		beginReadWriteTransaction();
	 *		try {
	 * 			runnable.run();
	 * 		} finally {
	 * 			endReadWriteTransaction(readOnlyTransaction, null);
	 * 		}
	 * 	}
	 *	</pre>
	 * @param inTransaction
	 *		The runnable to run.
	 * @param readOnlyTransaction
	 *		The runnable to execute in read only mode.
	 */
	public void inReadWriteTransaction( final Runnable inTransaction, RunnableWithParameter< Void > readOnlyTransaction ) {
		inReadWriteTransaction( new Callable< Void >() {
			public Void call() throws Exception {
				inTransaction.run();
				return null;
			}
		}, readOnlyTransaction );
	}

	/**
	 * Runs the specified callable in a read/write transaction.
	 * The provided callable will be executed when the read/write
	 * transaction will begin.
	 * This call will not return until all nested transaction have been completed.
	 * Actually, calling this method is basically the same thing as calling:
	 *	<pre>
	 *	{@code
	 *		P parameter = null;
	 *		beginReadWriteTransaction();
	 *		try {
	 * 			parameter = callable.call();
	 * 		} finally {
	 * 			endReadWriteTransaction(readOnlyTransaction, parameter);
	 * 		}
	 * 	}
	 *	</pre>
	 * @param inTransaction
	 *		The callable to run during the transaction.
	 * @param readOnlyTransaction
	 *		The runnable to execute in read only mode.
	 */
	public <P> void inReadWriteTransaction( final Callable<P > inTransaction, RunnableWithParameter< P > readOnlyTransaction ) {
		P result = null;
		beginReadWriteTransaction();
		try {
			// An Exception from the callable reaches the caller, a checked one wrapped. The
			// outermost level drops the writes made so far; the transaction still ends and the
			// starter still runs, with a null result.
			result = inTransaction.call();
		} catch ( Exception e ) {
			if ( getCopyOnWriteTransactionStateForCurrentThread()._readWriteTransactionDepth == 1 ) {
				for ( CopyOnWriteData transactionParticipant : _transactionParticipants ) {
					transactionParticipant.setWriteDataCopied( false );
				}
			}
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException( e );
		} finally {
			// Runs on every exit path, so nesting depth and the global counter stay balanced even
			// when an Error escapes.
			endReadWriteTransaction( readOnlyTransaction, result );
		}
	}

	/**
	 * Executes the provided runnable in a read only transaction.
	 * @param readerRunnable
	 */
	public void inReadOnlyTransaction( final Runnable readerRunnable ) {
		inReadOnlyTransaction( new Callable< Void >() {
			public Void call() throws Exception {
				readerRunnable.run();
				return null;
			}
		} );
	}
	/**
	 * Executes the provided runnable in a read only transaction.
	 * This can be used if there is a single parameter that is given to the runnable.
	 * @param readerRunnable
	 * @param parameter
	 */
	public < T > void inReadOnlyTransaction( RunnableWithParameter< T > readerRunnable, T parameter ) {
		beginReadOnlyTransaction( null );
		try {
			readerRunnable.run( parameter );
		} finally {
			// In finally so the depth and counter are restored even if the runnable throws.
			endReadOnlyTransaction();
		}
	}
	/**
	 * Executes the given reader callable in a read only transaction.
	 * If a {@link IllegalStateException} is thrown during the reading,
	 * then it is logged and rethrown.
	 * @precondition readerCallable != null
	 * @param readerCallable
	 *            The reader that will do the reading.
	 * @return The value returned by the reader, or null.
	 */
	public < T > T inReadOnlyTransaction( Callable< T > readerCallable ) {
		T result = null;

		beginReadOnlyTransaction( null );
		try {
			result = readerCallable.call();
		} catch ( Exception e ) {
			System.err.println( "Exception thrown in read only transaction : " + e );
			// Only IllegalStateException reaches the caller; other exceptions are printed and null
			// is returned.
			if ( e instanceof IllegalStateException ) {
				throw (IllegalStateException) e;
			}
		} finally {
			endReadOnlyTransaction();
		}

		return result;
	}

	/**
	 * Sets the write thread identity.
	 * This method can only be called if there is no active transaction.
	 * There must be no active transaction when the call is made.
	 * @param writeThreadId
	 *            The new write transaction thread.
	 * @throws IllegalStateException
	 *             If there is an active transaction at the time of the call.
	 */
	public synchronized void setWriteThread( Thread writeThreadId ) {
		// Any open transaction on any thread blocks the change, so a write thread is never swapped
		// mid-transaction.
		if ( _totalNestedTransactionCount.get() > 0 ) {
			throw new IllegalStateException( "Trying to change the write transaction thread while a transaction runs." );
		}

		_writeTransactionThread = writeThreadId;
	}

	/**
	 * Manages the specified participant for the life of the manager.
	 * @param participant
	 *            The participant that is managed.
	 * @return The index of the participant.
	 * @precondition participant != null
	 */
	int manageParticipant( CopyOnWriteData participant ) {
		_transactionParticipants.add( participant );
		// The index is the list position and doubles as the slot in every per-thread state array.
		// Participants are never removed, so indices stay stable.
		return _transactionParticipants.size() - 1;
	}

	/**
	 * Gets the transactional read only data.
	 * If there is no active transaction, then an {@link IllegalStateException} is thrown.
	 * If there is an active transaction, but the state does not have yet a entry for the participant,
	 * then an entry is added using the participant's read only data, or its write data
	 * if it was already copied in a read/write transaction.
	 * @param transactionParticipant
	 *            The transaction participant.
	 * @return The active transaction data.
	 * @precondition transactionParticipant != null
	 * @throws IllegalStateException There is no active transaction.
	 */
	Object getTransactionalDataForReadOperation( CopyOnWriteData transactionParticipant ) {
		CopyOnWriteTransactionState localData = getCopyOnWriteTransactionStateForCurrentThread();
		if ( localData == null ) {
			throw new IllegalStateException( "Access of transactional data outside of a transaction" );
		}

		int participantIndex = transactionParticipant.getParticipantIndex();
		Object participantData = localData._participantStates[ participantIndex ];
		// Null means this participant was not yet resolved in this transaction. The first read
		// fixes the slot, so later reads in the same transaction see the same object.
		if ( participantData == null ) {
			switch ( localData._transactionType ) {
			case CopyOnWriteTransactionState.READ_TRANSACTION:
				participantData = transactionParticipant.getReadOnlyData();
				break;
			case CopyOnWriteTransactionState.WRITE_TRANSACTION:
				// If the data was modified, return the write data
				if ( transactionParticipant.isWriteDataCopied() ) {
					// Reads inside the write transaction must see changes already made there, so
					// once a copy exists it is preferred over the published data.
					participantData = transactionParticipant.getReadWriteData();
				} else {
					participantData = transactionParticipant.getReadOnlyData();
				}
				break;
			default:
				// Unknown type leaves the slot null, so null is returned and the next call looks
				// it up again.
				break;
			}
			// A later first write replaces this slot with the fresh copy (see
			// getTransactionalDataForWriteOperation).
			localData._participantStates[ participantIndex ] = participantData;
		}

		return participantData;
	}

	/**
	 * Gets the transactional transient CopyOnWrite data for the calling thread.
	 * There must be an ongoing transaction.
	 * If there is the participant has no entry in the thread state,
	 * then a new entry is created. If the thread state already has an entry,
	 * then it is returned.
	 * @param transactionParticipant
	 *            The transaction participant.
	 * @return The transient CopyOnWrite data for the calling thread.
	 * @precondition transactionParticipant != null
	 * @postcondition result != null
	 * @throws IllegalStateException
	 *             Attempt to access write data in a read only transaction
	 */
	Object getTransactionalDataForWriteOperation( CopyOnWriteData transactionParticipant ) {
		Object newData;

		ensureInWriteTransaction();

		int participantIndex = transactionParticipant.getParticipantIndex();
		Object[] participantStates = getCopyOnWriteTransactionStateForCurrentThread()._participantStates;

		// If, in this nested transaction, the data has not yet been touched,
		// then duplicate it from the readonly data since it may have been
		// changed by the parent transaction
		if ( !transactionParticipant.isWriteDataCopied() ) {
			// Copy before setting the flag, so the flag is true only once the write data holds the
			// read contents.
			transactionParticipant.createWriteData();
			transactionParticipant.setWriteDataCopied( true );
			newData = transactionParticipant.getReadWriteData();
			participantStates[ participantIndex ] = newData;
		} else {
			// Relies on the slot filled at the first write; it is never null here while the flag
			// is set within the same transaction.
			newData = participantStates[ participantIndex ];
		}

		return newData;
	}

	/**
	 * Gets the transaction state for the current thread.
	 * The state can be null if the transaction has not started yet.
	 * @return The current state for the thread, can be null.
	 */
	CopyOnWriteTransactionState getCopyOnWriteTransactionStateForCurrentThread() {
		return _transactionStateForThreads.get();
	}
}
