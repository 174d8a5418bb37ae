/*
 * Names kinds of measured or derived values as plain constants without data.
 */
package com.mideren.bsnap.model;

public enum ValueConstantType 
{
	LEVEL,
	VOLTAGE, 
	TEMPERATURE,
	LOCATION,
	BURN_RATE,	
	CURRENT_AVG,
	CURRENT_NOW,
	POWER_AVG,
	POWER_NOW,
	AWAKE_RATIO
}
