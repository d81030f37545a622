/*
 * Two nulls are equal, exactly one null is unequal, otherwise o1.equals(o2) decides.
 */
package com.sybetia.util;

public class ObjectEquality {

	public static boolean equalsNullSafe(Object o1, Object o2) {
		if (o1 == null) {
			if (o2 == null) {
				return true;
			}
			else {
				return false;
			}
		}
		if (o2 == null) {
			return false;
		}
		return o1.equals(o2);
	}
	
}
