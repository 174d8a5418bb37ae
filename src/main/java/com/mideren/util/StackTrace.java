package com.mideren.util;

/**
 * Special exception used to generate a stack trace.
 */
public class StackTrace extends Exception {

	/////////////////////
	// Private attributes
	/////////////////////

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -7427397206059538251L;

	////////////
	// Exception
	////////////

	public StackTrace( String message ) {
		super( message );
	}

	/**
	 * Message-less form used to print the current call stack without throwing.
	 */
	public StackTrace() {
	}
}
