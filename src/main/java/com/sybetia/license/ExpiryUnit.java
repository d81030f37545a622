/*
 * Lists six units a license expiry can be measured in, including counted uses.
 */
package com.sybetia.license;

public enum ExpiryUnit {
	NONE,
	HOURS,
	DAYS,
	MONTHS,
	YEARS,
	USES;
}
