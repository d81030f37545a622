/*
 * Checks that HexCodec writes fixed-width lowercase hex for bytes, ints and byte arrays, and
 * parses hex text back at each width.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HexCodecTest {

  @Test
  void toHexAndBack() {
    assertEquals("c9", new String(HexCodec.toHex((byte) 201)));
    // An int always takes eight digits, so 0x1234 gets four leading zeros.
    assertEquals("00001234", new String(HexCodec.toHex(0x1234)));
    assertEquals("0aff", new String(HexCodec.toHex(new byte[] {0x0a, (byte) 0xff})));
    assertEquals(31L, HexCodec.parseHexLong("0x1F"));
    // All eight f digits give -1, so parsing accepts the full 32-bit unsigned range.
    assertEquals(-1, HexCodec.parseHexInt("ffffffff"));
    assertEquals((short) 0x7fff, HexCodec.parseHexShort("7FFF"));
    assertEquals((byte) 0xc9, HexCodec.parseHexByte("c9"));
  }
}
