package com.sybetia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs stubs/ProductServices.java (the replacement for the maker's web services) as a child
 * process on a free port of 127.0.0.1; the working directory must be the project root.
 */
public final class StubServer implements AutoCloseable {
  private final Process process;
  /** Base URL of the services, http://127.0.0.1:PORT/ */
  public final String url;

  public StubServer() throws IOException {
    process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ProductServices.java", "0")
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    if (line == null || !line.startsWith("listening on ")) {
      close();
      throw new IOException("stubs/ProductServices.java did not start: " + line);
    }
    url = "http://" + line.substring("listening on ".length()) + "/";
  }

  @Override
  public void close() {
    process.destroy();
  }
}
