/*
 * Builds a LicenseManager2 over a file store in a temporary directory and an HttpLicenseServer
 * aimed at a local StubServer. It creates a license with a 30-day trial, gives it a key, then
 * calls activate, release and refresh in turn. Each call must throw a LicenseErrorException with
 * the server-error code and a fixed message, and the license must stay unactivated afterwards, so
 * a refused call leaves no activated state behind.
 */
package com.sybetia.license.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sybetia.StubServer;
import com.sybetia.license.ExpiryUnit;
import com.sybetia.license.FileLicenseStore;
import com.sybetia.license.License;
import com.sybetia.license.LicenseDetailsImpl;
import com.sybetia.license.LicenseErrorException;
import com.sybetia.license.LicenseManager2;
import com.sybetia.license.LicenseServer;
import com.sybetia.license.TestProductConfig;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class HttpLicenseServerTest {

  /** The license service in stubs/ProductServices.java is a stand-in that refuses everything. */
  @Test
  void activateReleaseAndRefreshAreRefused(@TempDir Path dir) throws Exception {
    // try-with-resources closes the stub server even when an assertion inside fails.
    try (StubServer stub = new StubServer()) {
      LicenseDetailsImpl owner = new LicenseDetailsImpl();
      owner.setHolderId("holder-1");
      LicenseManager2 manager = new LicenseManager2(owner, new FileLicenseStore(dir.resolve("licenses.dat").toString()),
          new HttpLicenseServer(stub.url));
      License license = manager.createLicense(new TestProductConfig("8d3f6a2e-41c7-4b9e-a0d5-6c2e9f1b7a34", "Demo", 1.2f,
          "install-7", ExpiryUnit.DAYS, 30, ExpiryUnit.NONE, 0));
      license.setKey("KEY-1234");

      assertRefused("activate", () -> manager.activateLicense(license), license);
      assertRefused("release", () -> manager.releaseLicense(license), license);
      assertRefused("check the status of", () -> manager.refreshLicense(license), license);
    }
  }

  /**
   * The verb in what is spliced into the expected message text, and the activation flag is checked
   * after every refusal, not just the first.
   */
  static void assertRefused(String what, Executable call, License license) {
    LicenseErrorException e = assertThrows(LicenseErrorException.class, call);
    assertEquals(LicenseServer.RESULT_SERVER_ERROR, e.getErrorCode());
    assertEquals("This license server is a stand-in and cannot " + what + " a license.", e.getMessage());
    assertFalse(license.isActivated());
  }
}
