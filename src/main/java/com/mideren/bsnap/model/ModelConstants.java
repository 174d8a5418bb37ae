/*
 * Collects time-span constants in milliseconds and seconds, plus the minimum values of short, int
 * and long for use as no-value markers.
 */
package com.mideren.bsnap.model;

public class ModelConstants {
	private static final int MILLISECONDS_IN_HOUR=1000 * 60 * 60;
	public static final int MILLISECONDS_IN_ONE_DAY=1000 * 60 * 60 * 24;
	public static final int MILLISECONDS_IN_ONE_HOUR=1000 * 60 * 60;
	public static final int MILLISECONDS_IN_A_QUATER_OF_SECOND = 1000 / 4;
	public static final int MILLISECONDS_IN_HALF_A_SECOND = 1000 / 2;
	public static final int MILLISECONDS_IN_ONE_SECOND = 1000;
	public static final int MILLISECONDS_IN_TWO_SECONDS = 1000 * 2;
	public static final int MILLISECONDS_IN_THREE_SECONDS = 1000 * 3;
	public static final int MILLISECONDS_IN_FIVE_SECOND=1000*5;
	public static final int MILLISECONDS_IN_TEN_SECOND=1000*10;
	public static final int SECONDS_IN_ONE_WEEK = 60 * 60 * 24 * 7;
	public static final int SECONDS_IN_ONE_MONTH = 60 * 60 * 24 * 30;
	public static final int SECONDS_IN_ONE_DAY = 60 * 60 * 24;
	/**
	 * Thirty days is 2,592,000,000 milliseconds, which is above Integer.MAX_VALUE, so the 1000L
	 * factor forces the product into long arithmetic.
	 */
	public static final long MILLISECONDS_IN_ONE_MONTH = 1000L * 60 * 60 * 24 * 30;
	public static final int MILLISECONDS_IN_ONE_WEEK = 1000 * 60 * 60 * 24 * 7;
	/**
	 * Two weeks is 1,209,600,000 milliseconds, which still fits in an int; every int-typed
	 * constant here stays below Integer.MAX_VALUE.
	 */
	public static final int MILLISECONDS_IN_TWO_WEEK = 1000 * 60 * 60 * 24 * 7 * 2;
	public static final int MILLISECONDS_IN_TWO_MINUTES=1000*60 * 2;
	public static final int MILLISECONDS_IN_FIVE_MINUTES=1000*60*5;
	public static final int MILLISECONDS_IN_TWO_HOURS=1000*60*60 * 2;
	public static final int MILLISECONDS_IN_2_DAYS=1000*60*60*24 * 2;
	public static final int MILLISECONDS_IN_TEN_DAYS=1000*60*60*24 * 10;
	/**
	 * These markers equal the sentinels tested by LocationCore.hasGoodLocation and the empty state
	 * of LowPassFilter.
	 */
	public static final short SHORT_NO_VALUE=Short.MIN_VALUE;	
	public static final int INT_NO_VALUE=Integer.MIN_VALUE;
	public static final long LONG_NO_VALUE=Long.MIN_VALUE;	
}
