package com.sybetia.report.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybetia.StubServer;
import com.sybetia.http.SimpleHttpClient;
import com.sybetia.license.ExpiryUnit;
import com.sybetia.license.ProductConfig;
import com.sybetia.license.TestProductConfig;
import com.sybetia.report.ErrorReport;
import com.sybetia.report.ReportException;
import java.net.URL;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ErrorReportClientTest {
  static StubServer stub;
  static final ProductConfig CONFIG = new TestProductConfig("8d3f6a2e-41c7-4b9e-a0d5-6c2e9f1b7a34", "Demo", 1.2f,
      "install-7", ExpiryUnit.NONE, 0, ExpiryUnit.NONE, 0);

  @BeforeAll
  static void start() throws Exception {
    stub = new StubServer();
  }

  @AfterAll
  static void stop() {
    stub.close();
  }

  @Test
  void submitsReportAndFetchesItBack() throws Exception {
    ErrorReport report = new ErrorReport(CONFIG, "Save failed", "java.io.IOException: disk full\n\tat Demo.save");
    new ErrorReportClient(stub.url).submit(report);

    assertEquals("Error report 1 has been recorded.", report.getResolution());
    assertTrue(report.getInfoUrl().startsWith(stub.url), report.getInfoUrl());
    SimpleHttpClient http = new SimpleHttpClient();
    String stored = http.readBody(http.httpGet(new URL(report.getInfoUrl())));
    assertTrue(stored.contains("\"desc\":\"Save failed\""), stored);
    assertTrue(stored.contains("\"details\":\"java.io.IOException: disk full\\u000a\\u0009at Demo.save\""), stored);
    assertTrue(stored.contains("\"installGUID\":\"install-7\""), stored);
  }

  @Test
  void emptyDescriptionGetsErrorAnswer() {
    ErrorReport report = new ErrorReport(CONFIG, "", "details");
    ReportException e = assertThrows(ReportException.class, () -> new ErrorReportClient(stub.url).submit(report));
    assertEquals("A description (desc) is required.", e.getMessage());
  }

  /** Details sent as ISO-8859-1 come back unchanged from the report's infoUrl. */
  @Test
  void detailsKeepTheirCharacters() throws Exception {
    ErrorReport report = new ErrorReport(CONFIG, "Bad size", "Größe: 12 µm, café");
    new ErrorReportClient(stub.url).submit(report);
    SimpleHttpClient http = new SimpleHttpClient();
    String stored = http.readBody(http.httpGet(new URL(report.getInfoUrl())));
    assertTrue(stored.contains("\"details\":\"Größe: 12 µm, café\""), stored);
  }
}
