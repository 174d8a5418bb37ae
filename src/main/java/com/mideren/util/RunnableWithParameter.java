package com.mideren.util;

/**
 * Similar to {@link Runnable}, but with an additional parameter that can be specified.
 */
public interface RunnableWithParameter< T > {
	/**
	 * May receive null: inReadWriteTransaction passes the callable's result, which stays null if
	 * the callable failed.
	 */
	void run( T param );
}
