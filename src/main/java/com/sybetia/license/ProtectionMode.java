/*
 * Lists three protection levels, OFF, SAFE and FULL, as enum constants.
 */
package com.sybetia.license;

public enum ProtectionMode {
	OFF,
	SAFE,
	FULL;
}
