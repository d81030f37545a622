/*
 * Starts the stub product-services process through StubServer and sends install reports to it,
 * once for a plain product config and once for a license with key "KEY-1234". The test passes when
 * neither reportInstall call throws, and try-with-resources stops the child process afterwards.
 */
package com.sybetia.install.http;

import com.sybetia.StubServer;
import com.sybetia.license.ExpiryUnit;
import com.sybetia.license.LicenseDetailsImpl;
import com.sybetia.license.ProductConfig;
import com.sybetia.license.ProductLicense;
import com.sybetia.license.TestProductConfig;
import org.junit.jupiter.api.Test;

class HttpInstallReporterTest {

  @Test
  void reportsInstallWithAndWithoutLicense() throws Exception {
    try (StubServer stub = new StubServer()) {
      ProductConfig config = new TestProductConfig("8d3f6a2e-41c7-4b9e-a0d5-6c2e9f1b7a34", "Demo", 1.2f, "install-7",
          ExpiryUnit.NONE, 0, ExpiryUnit.NONE, 0);
      ProductLicense license = new ProductLicense(new LicenseDetailsImpl(), config);
      license.setKey("KEY-1234");

      HttpInstallReporter reporter = new HttpInstallReporter(stub.url);
      reporter.reportInstall(config);
      reporter.reportInstall(license);
    }
  }
}
