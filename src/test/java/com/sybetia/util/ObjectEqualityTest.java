/*
 * Checks that ObjectEquality treats two nulls as equal and a null with a non-null as unequal.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ObjectEqualityTest {

  @Test
  void equalsNullSafe() {
    assertTrue(ObjectEquality.equalsNullSafe(null, null));
    assertFalse(ObjectEquality.equalsNullSafe("a", null));
    assertFalse(ObjectEquality.equalsNullSafe(null, "a"));
    // A new String is a separate instance, so the match comes from equals and not from identity.
    assertTrue(ObjectEquality.equalsNullSafe("a", new String("a")));
  }
}
