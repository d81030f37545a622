package com.sybetia.thumbnail;

import java.util.Comparator;

/**
 * A comparator that returns 0 always.
 */
public class ConstantComparator implements Comparator {
	/**
	 * Treats every pair as equal, so a priority queue using it gives no ordering, not even
	 * first-in first-out.
	 */
	public int compare(Object o1, Object o2) {
		return (0);
	}
}
