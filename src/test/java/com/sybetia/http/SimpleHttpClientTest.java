/*
 * Starts a JDK HttpServer on a free local port and drives SimpleHttpClient against it. The handler
 * keeps the latest request's headers in a static field, which the tests read after a call to see
 * what the client sent. The tests cover GET, POST and PUT in text, stream, file and status forms;
 * file and SOAP uploads; following, turning off and recording redirects; status texts and
 * checkStatus; and which entity the client keeps as its last one.
 */
package com.sybetia.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

class SimpleHttpClientTest {

	private static HttpServer server;
	private static String base;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	private static volatile Headers last;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// "/r" redirects to "/e", "/missing" is 404, "/none" is 204, anything else echoes "METHOD:body".
		server.createContext("/", ex -> {
			last = ex.getRequestHeaders();
			// The request body is read before replying so the echo can include it.
			byte[] in = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			if (path.equals("/r")) {
				ex.getResponseHeaders().add("Location", base + "/e");
				// A length of -1 sends the response with no body.
				ex.sendResponseHeaders(302, -1);
			} else if (path.equals("/missing")) {
				ex.sendResponseHeaders(404, -1);
			} else if (path.equals("/none")) {
				ex.sendResponseHeaders(204, -1);
			} else {
				// ISO-8859-1 maps bytes to chars one to one, so body bytes echo back unchanged: a
				// POST of "x" returns "POST:x".
				byte[] out = (ex.getRequestMethod() + ":" + new String(in, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
			}
			// Ends the exchange for every branch.
			ex.close();
		});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static URL url(String path) throws Exception {
		return new URL(base + path);
	}

	private static String text(InputStream in) throws Exception {
		// Closes the stream the client returned once it has been read.
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void getPostPutToTextStreamFileAndStatus(@TempDir Path dir) throws Exception {
		SimpleHttpClient c = new SimpleHttpClient();
		c.setHeader("X-Caller", "test");
		URL u = url("/a");
		assertEquals("GET:", c.readBody(c.httpGet(u)));
		// A header set once with setHeader goes with the later requests.
		assertEquals("test", last.getFirst("X-Caller"));
		assertEquals("POST:", c.postForText(u));
		assertEquals("POST:x", c.postText(u, "x"));
		assertEquals("PUT:", c.putForText(u));
		assertEquals("PUT:y", c.putText(u, "y"));

		assertEquals("GET:", text(c.httpGetStream(u)));
		assertEquals("POST:", text(c.postForStream(u)));
		assertEquals("PUT:", text(c.putForStream(u)));

		Path out = dir.resolve("out.txt");
		c.httpGetToFile(u, out.toString());
		assertEquals("GET:", Files.readString(out));
		c.postToFile(u, out.toString());
		assertEquals("POST:", Files.readString(out));
		c.putToFile(u, out.toString());
		assertEquals("PUT:", Files.readString(out));

		assertEquals(200, c.httpGetStatus(u));
		assertEquals(200, c.postForStatus(u));
		assertEquals(200, c.putForStatus(u));
		// httpGetStatus returns 404 as a value instead of throwing.
		assertEquals(404, c.httpGetStatus(url("/missing")));

		Path in = Files.writeString(dir.resolve("in.xml"), "<a/>");
		assertEquals("POST:<a/>", c.readBody(c.postFile(u, in.toString(), "text/xml")));
		assertEquals("PUT:<a/>", c.readBody(c.putFile(u, in.toString(), "text/xml")));
		assertEquals("POST:<a/>", c.postSoapFile(u, "urn:act", in.toString()));
		assertEquals("urn:act", last.getFirst("SOAPAction"));
		// postSoapFile sends the SOAPAction header and declares the content as ISO-8859-1 XML.
		assertEquals("text/xml; charset=ISO-8859-1", last.getFirst("Content-Type"));
	}

	@Test
	void redirectsFollowedDisabledAndLastLocation() throws Exception {
		SimpleHttpClient c = new SimpleHttpClient();
		RedirectLocationStrategy strategy = new RedirectLocationStrategy();
		c.setRedirectStrategy(strategy);
		// Redirects are followed by default, and the strategy records where the last one led.
		assertEquals(200, c.httpGetStatus(url("/r")));
		assertEquals(URI.create(base + "/e"), strategy.getLastLocation());

		c.disableRedirects();
		assertEquals(302, c.httpGetStatus(url("/r")));
		// With redirects off the 302 itself is returned, and its Location header can be read from
		// getLastResponse.
		assertTrue(c.isRedirect(c.getLastResponse()));
		assertEquals(base + "/e", c.getHeader(c.getLastResponse(), "Location"));

		c.enableRedirects();
		assertEquals("GET:", c.readBody(c.httpGet(url("/r"))));
	}

	@Test
	void statusTextsAndCheckStatus() throws Exception {
		assertEquals("Not Found", HttpStatusText.getStatusText(404));
		// 306 has no text, so null is expected.
		assertNull(HttpStatusText.getStatusText(306));
		SimpleHttpClient c = new SimpleHttpClient();
		c.checkStatus(200);
		c.checkStatus(302);
		// 200, 302 and 304 all pass checkStatus, while 404 below throws.
		c.checkStatus(304);
		int code = c.httpGetStatus(url("/missing"));
		HttpStatusException e = assertThrows(HttpStatusException.class, () -> c.checkStatus(code));
		assertEquals(404, e.getStatusCode());
		// The message is the code followed by its status text.
		assertEquals("404 Not Found", e.getMessage());
	}

	@Test
	void postAndPutSetLastEntity() throws Exception {
		SimpleHttpClient c = new SimpleHttpClient();
		URL u = url("/a");
		// A GET runs first, so each POST or PUT after it must replace the entity kept from the
		// previous request.
		c.httpGetStatus(u);
		c.postForText(u);
		assertSame(c.getLastResponse().getEntity(), c.getLastEntity());
		c.postText(u, "x");
		assertSame(c.getLastResponse().getEntity(), c.getLastEntity());
		c.putForText(u);
		assertSame(c.getLastResponse().getEntity(), c.getLastEntity());
		c.putText(u, "y");
		assertSame(c.getLastResponse().getEntity(), c.getLastEntity());
	}

	@Test
	void postSoapSendsXml() throws Exception {
		SimpleHttpClient c = new SimpleHttpClient();
		assertEquals("POST:<e/>", c.postSoap(url("/a"), "urn:act", "<e/>"));
		assertTrue(last.getFirst("Content-Type").startsWith("text/xml"), last.getFirst("Content-Type"));
	}

	/** A response without a body gives empty text, or an empty file. */
	@Test
	void noBodyGivesEmptyTextAndFile(@TempDir Path dir) throws Exception {
		SimpleHttpClient c = new SimpleHttpClient();
		// The server answers 204 with no body, and each call must still give empty text or an
		// empty file, not null.
		assertEquals("", c.postText(url("/none"), "x"));
		assertEquals("", c.putForText(url("/none")));
		Path out = dir.resolve("out.txt");
		c.postToFile(url("/none"), out.toString());
		assertEquals("", Files.readString(out));
	}

	/** The text for 300 is spelt right. */
	@Test
	void multipleChoicesText() {
		assertEquals("Multiple Choices", HttpStatusText.getStatusText(300));
	}
}
