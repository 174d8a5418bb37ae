/*
 * Fixed time spans as plain millisecond and second counts; spans longer than a week use fixed day
 * counts instead of calendar lengths.
 */
package com.mideren.bsnap.model;

public class TimeConstants {
	public static final long MILLISECONDS_IN_A_QUATER_OF_SECOND = 250L;	
	/**
	 * Both half-second names hold the same value, 500.
	 */
	public static final long MILLISECONDS_IN_A_HALF_OF_SECOND = 500L;
	public static final long MILLISECONDS_IN_HALF_A_SECOND = 500L;
	public static final long MILLISECONDS_IN_ONE_SECOND = 1000L;
	public static final long MILLISECONDS_IN_TWO_SECONDS = 2000L;
	public static final long MILLISECONDS_IN_THREE_SECONDS = 3000L;
	public static final long MILLISECONDS_IN_FIVE_SECOND = 5000L;	
	public static final long MILLISECONDS_IN_TEN_SECOND = 10000L;
	public static final long MILLISECONDS_IN_HALF_A_MINUTE = 30000L;
	public static final long MILLISECONDS_IN_ONE_MINUTE = 60000L;
	public static final long MILLISECONDS_IN_TWO_MINUTES = 120000L;
	public static final long MILLISECONDS_IN_FIVE_MINUTES = 300000L;
	public static final long MILLISECONDS_IN_ONE_HOUR = 3600000L;	
	public static final long MILLISECONDS_IN_FOUR_HOURS = 14400000L;
	public static final long MILLISECONDS_IN_ONE_DAY = 86400000L;
	public static final long MILLISECONDS_IN_TWO_DAYS = 172800000L;
	public static final long MILLISECONDS_IN_TEN_DAYS = 864000000L;
	public static final long MILLISECONDS_IN_ONE_WEEK = 604800000L;
	public static final long MILLISECONDS_IN_TWO_WEEKS = 1209600000L;
	public static final long MILLISECONDS_IN_THREE_WEEKS = 1814400000L;
	/**
	 * A month here is 30 days and a year is 360 days (12 such months), e.g. 2592000000 = 30 ×
	 * 86400000. Values past Integer.MAX_VALUE need the long suffix.
	 */
	public static final long MILLISECONDS_IN_ONE_MONTH = 2592000000L;
	public static final long MILLISECONDS_IN_TWO_MONTHS = 5184000000L;
	public static final long MILLISECONDS_IN_SIX_MONTHS = 15552000000L;
	public static final long MILLISECONDS_IN_ONE_YEAR = 31104000000L;
	public static final long MILLISECONDS_IN_TWO_YEARS = 62208000000L;
	
	/**
	 * Second counts use the same 30-day month and 360-day year; two years, 62208000, still fits an
	 * int.
	 */
	public static final int SECONDS_IN_ONE_DAY = 86400;
	public static final int SECONDS_IN_ONE_WEEK = 604800;
	public static final int SECONDS_IN_ONE_MONTH = 2592000;
	public static final int SECONDS_IN_SIX_MONTHS = 15552000;
	public static final int SECONDS_IN_ONE_YEAR = 31104000;
	public static final int SECONDS_IN_TWO_YEARS = 62208000;
}
