/*
 * Checks NetworkUtils' IPv4 parsing, the local address and MAC lookups, and AddressParser; a
 * second test sets proxy settings and resets them.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.NetworkInterface;

import org.junit.jupiter.api.Test;

/** Local only: nothing here contacts another host. */
class NetworkUtilsTest {

  @Test
  void ipAndAddresses() throws Exception {
    assertTrue(NetworkUtils.isIpAddress("192.168.0.1"));
    // 256 is outside the 0 to 255 range of one octet.
    assertFalse(NetworkUtils.isIpAddress("256.1.1.1"));
    assertEquals(167772161L, NetworkUtils.ipToLong("10.0.0.1"));
    String local = NetworkUtils.getLocalHostAddress();
    // The address returned must belong to one of this machine's network interfaces.
    assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(local)));
    // The MAC comes back as six uppercase hex pairs joined by colons.
    assertTrue(NetworkUtils.getMacAddress().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    // A dash-separated address is turned into the colon form.
    assertEquals("00:1A:2B:3C:4D:5E", AddressParser.parseAddress("ether 00-1A-2B-3C-4D-5E  txqueuelen 1000"));
    // A 0x-prefixed address is returned as it appears in the text.
    assertEquals("0x001a2b3c4d5e", AddressParser.parseAddress("lladdr 0x001a2b3c4d5e up"));
  }

  @Test
  void proxySettings() {
    try {
      NetworkUtils.setProxy("127.0.0.1", "3128", false, true, "u", "p");
      assertEquals("127.0.0.1", System.getProperty("proxyHost"));
      assertEquals("u", NetworkUtils.getProxyUser());
      assertEquals("p", NetworkUtils.getProxyPassword());
    } finally {
      // Passing nulls clears the proxy again, and proxySet and ftpProxySet are removed by hand, so
      // no proxy setting reaches later tests.
      NetworkUtils.setProxy(null, null, false, false, null, null);
      System.clearProperty("proxySet");
      System.clearProperty("ftpProxySet");
    }
    assertNull(NetworkUtils.getProxyUser());
    assertNull(System.getProperty("proxyHost"));
  }
}
