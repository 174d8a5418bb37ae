package com.mideren.util.cow;

/**
 * Base class for data managed by a {@link CopyOnWriteCompoundData}.
 * Defines methods required to manage data that are copy-on-write.
 */
public abstract class CopyOnWriteData {
	/**
	 * The read only array.
	 */
	protected Object _readArray;

	/** The write array. */
	protected Object _writeArray;

	/**
	 * Flag telling if write data is the readonly data who was copied.
	 */
	boolean _writeDataCopied;

	/**
	 * The participant index.
	 * Used to remember where in the transaction state the participant data is located.
	 */
	private final int _participantIndex;

	/**
	 * The copy-on-write manager that manages the data.
	 */
	protected final CopyOnWriteCompoundData _copyOnWriteManager;

	/**
	 * Instantiates a new copy on write data.
	 * @param copyOnWriteManager
	 *            The copy-on-write manager that manages the data.
	 * @throws NullPointerException
	 *            The copy-on-write manager is null.
	 */
	protected CopyOnWriteData( CopyOnWriteCompoundData copyOnWriteManager ) {
		// Checked before registering, so a null manager never receives this participant.
		if ( copyOnWriteManager == null ) {
			throw new NullPointerException( "Copy on write manager must not be null" );
		}

		// Registered during construction; subclass constructors set _readArray and _writeArray
		// only after this returns, so both are null until then.
		_participantIndex = copyOnWriteManager.manageParticipant( this );
		_copyOnWriteManager = copyOnWriteManager;
	}

	public CopyOnWriteCompoundData getCopyOnWriteManager() {
		return _copyOnWriteManager;
	}

	/**
	 * Begins a read/write transaction.
	 * Does nothing except clearing a flag.
	 */
	final void beginReadWriteTransaction() {
		setWriteDataCopied( false );
	}

	/**
	 *  Ends a read/write transaction.
	 *  If the write data was modified, then the write data is moved to the read only data.
	 */
	final void endReadWriteTransaction() {
		// Only participants written to in this transaction swap; the others keep their current
		// read data.
		if ( isWriteDataCopied() ) {
			removeWriteData();
			setWriteDataCopied( false );
		}
	}

	/**
	 * Moves the write data into the read only data by swapping the two arrays: <br><br>
	 * <code>
	 * _readArray = _writeArray <br>
	 * _writeArray = old _readArray <br>
	 * </code>
	 * <br><br>
	 * In this case, the write array can reuse <b>its own</b> data structures during the next iteration.
	 */
	final void removeWriteData() {
		// A swap, not a copy: the old read array becomes the next write buffer, which
		// createWriteData refills before it is modified.
		Object temp = _readArray;
		this._readArray = _writeArray;
		_writeArray = temp;
	}

	/**
	 * Starts a read/only transaction.
	 */
	abstract void beginReadOnlyTransaction();

	/**
	 * Ends a read-only transaction.
	 */
	abstract void endReadOnlyTransaction();

	/**
	 * Create the write data.
	 * Basically, a copy of the readonly data is made into the write data.
	 */
	abstract void createWriteData();

	/**
	 * Gets the read only data.
	 * @return The read only data.
	 */
	final Object getReadOnlyData() {
		return _readArray;
	}

	/**
	 * Gets the read/write data.
	 * @return The read/write data.
	 */
	final Object getReadWriteData() {
		return _writeArray;
	}

	/**
	 * Ensures that the thread is in a write transaction.
	 *
	 * @throws IllegalStateException
	 *             The thread is not in a write transaction.
	 * @see {@link CopyOnWriteCompoundData#ensureInWriteTransaction()}
	 */
	protected void ensureInWriteTransaction() {
		_copyOnWriteManager.ensureInWriteTransaction();
	}

	/**
	 * Gets the index of this participant.
	 * @return The index of this participant.
	 */
	protected int getParticipantIndex() {
		return _participantIndex;
	}

	public final boolean isWriteDataCopied() {
		return _writeDataCopied;
	}

	final void setWriteDataCopied( boolean writeDataCopied ) {
		_writeDataCopied = writeDataCopied;
	}
}
