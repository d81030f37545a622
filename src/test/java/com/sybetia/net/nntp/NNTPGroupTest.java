package com.sybetia.net.nntp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class NNTPGroupTest {

  /** Groups sort by name. */
  @Test
  void groupsSortByName() {
    List<NNTPGroup> groups = new ArrayList<>();
    groups.add(new NNTPGroup("local.test"));
    groups.add(new NNTPGroup("local.misc"));
    groups.sort(null);
    assertEquals("local.misc", groups.get(0).getName());
  }

  /** Groups equal by name hash alike, so a set keeps one of them. */
  @Test
  void equalGroupsHashAlike() {
    assertEquals(1, new HashSet<>(List.of(new NNTPGroup("local.test"),
        new NNTPGroup("local.test", 3L))).size());
  }
}
