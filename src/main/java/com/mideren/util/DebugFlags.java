package com.mideren.util;

import java.util.logging.Logger;

/**
 * Defines debug flags used for the development.
 * Those flags should be set to false when building a release.
 */
public class DebugFlags {
	/**
	 * Compile-time constant, so code guarded by it is dropped from builds when false.
	 */
	public final static boolean DEBUG = false;
	Logger logger;

}
