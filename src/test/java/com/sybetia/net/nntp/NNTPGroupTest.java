package com.sybetia.net.nntp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NNTPGroupTest {

  /** Mend: groups sort by name. */
  @Test
  void groupsSortByName() {
    List<NNTPGroup> groups = new ArrayList<>();
    groups.add(new NNTPGroup("local.test"));
    groups.add(new NNTPGroup("local.misc"));
    groups.sort(null);
    assertEquals("local.misc", groups.get(0).getName());
  }
}
