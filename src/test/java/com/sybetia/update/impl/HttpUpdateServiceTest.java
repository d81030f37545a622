/*
 * Tests the HTTP update service against one stub server, for a plain product config and for a
 * licensed product. checkAvailability yields counts of updates, critical updates and associations.
 * listUpdates yields a nested map from which the update versions are pulled out for comparison.
 * Error answers surface as UpdateException with a message and a code, and the parse methods are
 * also fed JSON strings directly.
 */
package com.sybetia.update.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sybetia.StubServer;
import com.sybetia.license.ExpiryUnit;
import com.sybetia.license.LicenseDetailsImpl;
import com.sybetia.license.ProductConfig;
import com.sybetia.license.ProductLicense;
import com.sybetia.license.TestProductConfig;
import com.sybetia.update.UpdateAvailability;
import com.sybetia.update.UpdateException;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Against stubs/ProductServices.java, whose stubs/releases.txt offers 1.0, 1.1, 1.2 (critical) and 2.0 (associated). */
class HttpUpdateServiceTest {
  static final String GUID = "8d3f6a2e-41c7-4b9e-a0d5-6c2e9f1b7a34";
  /**
   * Shared by every test; started once before the first and closed after the last.
   */
  static StubServer stub;

  @BeforeAll
  static void start() throws Exception {
    stub = new StubServer();
  }

  @AfterAll
  static void stop() {
    stub.close();
  }

  static ProductConfig product(String guid, float version) {
    return new TestProductConfig(guid, "Demo", version, "install-1", ExpiryUnit.NONE, 0, ExpiryUnit.NONE, 0);
  }

  /**
   * Compares the three counts as one list, so a failure shows all of them side by side.
   */
  static void assertCounts(long updates, long critical, long associations, UpdateAvailability a) {
    assertEquals(List.of(updates, critical, associations), List.of(a.getUpdates(), a.getCriticalUpdates(), a.getAssociations()));
  }

  /**
   * The casts assume the shape UpdatesResult, then updates, then a list of maps with a version
   * key; an answer of another shape fails with an exception here.
   */
  @SuppressWarnings("unchecked")
  static List<Object> versions(Map<String, Object> values) {
    List<Map<String, Object>> updates = (List<Map<String, Object>>) ((Map<String, Object>) values.get("UpdatesResult")).get("updates");
    return updates.stream().map(u -> u.get("version")).toList();
  }

  @Test
  void checksAndListsUpdatesForProductAndLicense() throws Exception {
    HttpUpdateService service = new HttpUpdateService();
    service.setBaseUrl(stub.url);

    ProductConfig config = product(GUID, 1.0f);
    // At 1.0 the three newer releases 1.1, 1.2 and 2.0 are expected as updates, with 1.2 as the
    // one critical update and 2.0 as the one association, per the release list in the class
    // comment.
    assertCounts(3, 1, 1, service.checkAvailability(config));
    assertEquals(List.of("1.1", "1.2", "2.0"), versions(service.listUpdates(config).getValues()));

    ProductLicense license = new ProductLicense(new LicenseDetailsImpl(), product(GUID, 1.1f));
    license.setKey("KEY-1234");
    // At 1.1 only 1.2 and 2.0 are newer, so updates drop to 2 while the critical and association
    // counts stay 1.
    assertCounts(2, 1, 1, service.checkAvailability(license));
    assertEquals(List.of("1.2", "2.0"), versions(service.listUpdates(license).getValues()));
  }

  @Test
  void unknownSoftwareGetsErrorAnswer() {
    // Uses the constructor that takes the base URL instead of setBaseUrl.
    HttpUpdateService service = new HttpUpdateService(stub.url);
    UpdateException e = assertThrows(UpdateException.class, () -> service.checkAvailability(product("no-such-guid", 1.0f)));
    assertEquals("Unknown software GUID: no-such-guid", e.getMessage());
    assertEquals(2, e.getCode());
  }

  /** A result without an error field is a success. */
  @Test
  void resultWithoutErrorFieldIsSuccess() throws Exception {
    HttpUpdateService service = new HttpUpdateService(stub.url);
    // No error field is present in either answer, so both are read as successes and their values
    // returned.
    assertCounts(2, 1, 0, service.parseAvailability("{\"AvalibilityResult\":{\"updates\":2,\"criticalUpdates\":1,\"associations\":0}}"));
    assertEquals(List.of("1.1"), versions(service.parseUpdates("{\"UpdatesResult\":{\"updates\":[{\"version\":\"1.1\"}]}}").getValues()));
  }
}
