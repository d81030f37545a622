/*
 * Tests FormParserFilter, a handler that collects the forms of a page parsed by HtmlParser, and
 * the Form objects it yields. Each test parses HTML, either served by a local JDK HttpServer or
 * given as a string resolved against a fixed page URL. It then looks forms up by name or as the
 * login form, fills fields and checks the submit URL: actions resolve against the page, values are
 * URL-encoded, fields keep document order, inputs outside a form are ignored and an action's own
 * query is replaced.
 */
package com.sybetia.parser.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FormParserFilterTest {

  /**
   * The base page URL is fixed, so expected submit URLs can be written out in full.
   */
  private static FormParserFilter forms(String html) throws Exception {
    HtmlParser parser = new HtmlParser();
    FormParserFilter forms = new FormParserFilter(new URL("http://www.example.com/index.html"));
    parser.addHandler(forms);
    parser.parseReader(new StringReader(html));
    return forms;
  }

  /** Find forms on a served page, fill the login and build the submit URLs. */
  @Test
  void findsFillsAndSubmitsForms() throws Exception {
    byte[] page = ("<html><body><form name=\"login\" action=\"/account/login\" method=\"post\">\n"
        + "<input type=\"hidden\" name=\"token\" value=\"t0k3n\"><input type=\"text\" name=\"user\">\n"
        + "<input type=\"password\" name=\"pass\"><input type=\"submit\" value=\"Sign in\"></form>\n"
        + "<form name=\"search\" action=\"/search\"><input type=\"text\" name=\"q\"></form></body></html>")
        .getBytes(StandardCharsets.UTF_8);
    // Port 0 lets the system pick a free port, read back through getAddress, and a backlog of 0
    // means the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // The exact length is sent so the client reads the whole page, and the exchange is closed
      // after each request.
      ex.sendResponseHeaders(200, page.length);
      ex.getResponseBody().write(page);
      ex.close();
    });
    server.start();
    try {
      URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/index.html");
      HtmlParser parser = new HtmlParser();
      FormParserFilter forms = new FormParserFilter(url);
      parser.addHandler(forms);
      // The page is fetched over HTTP, so relative actions resolve against the server's host and
      // port.
      parser.parseUrl(url);

      String site = "http://127.0.0.1:" + server.getAddress().getPort();
      Form login = forms.getLoginForm();
      // The login form is the same object that the lookup by name returns.
      assertSame(forms.getFormByName("login"), login);
      assertEquals("post", login.getMethod());
      assertTrue(login.fillLogin("ann", "s3cret"));
      // The hidden token keeps its value, fillLogin sets user and pass, fields follow document
      // order and the submit button adds nothing.
      assertEquals(site + "/account/login?token=t0k3n&user=ann&pass=s3cret", login.getSubmitURL().toString());

      Form search = forms.getFormByName("search");
      assertTrue(search.fillTextField("tulips"));
      assertEquals(site + "/search?q=tulips", search.getSubmitURL().toString());
      // An unknown name gives null, not an exception.
      assertNull(forms.getFormByName("cart"));
    } finally {
      server.stop(0);
    }
  }

  /** A form without a name before the named one. */
  @Test
  void getFormByNameSkipsUnnamedForms() throws Exception {
    FormParserFilter forms = forms("<form action=\"/search\"><input type=\"text\" name=\"q\"></form>"
        + "<form name=\"login\" action=\"/login\"><input type=\"password\" name=\"pw\"></form>");
    assertEquals("/login", forms.getFormByName("login").getAction());
    assertNull(forms.getFormByName("cart"));
  }

  /** Submit URL values are encoded. */
  @Test
  void submitUrlEncodesValues() throws Exception {
    // "a b&c=d" becomes "a+b%26c%3Dd": the space turns into '+', and '&' and '=' are
    // percent-encoded so they cannot split the query.
    Form form = forms("<form action=\"/search\"><input type=\"hidden\" name=\"csrf\" value=\"a b&c=d\">"
        + "<input type=\"text\" name=\"q\" value=\"garden hose\"></form>").getForms().get(0);
    assertEquals("http://www.example.com/search?csrf=a+b%26c%3Dd&q=garden+hose", form.getSubmitURL().toString());
  }

  /** Fields after a form's closing tag are not that form's. */
  @Test
  void fieldsAfterFormBelongToNoForm() throws Exception {
    // The email input after the closing form tag must not appear in the login's submit URL.
    FormParserFilter forms = forms("<form action=\"/login\"><input type=\"text\" name=\"user\">"
        + "<input type=\"password\" name=\"pass\"></form><p>Newsletter: <input type=\"text\" name=\"email\"></p>");
    Form login = forms.getLoginForm();
    assertTrue(login.fillLogin("ann", "pw"));
    assertEquals("http://www.example.com/login?user=ann&pass=pw", login.getSubmitURL().toString());
  }

  /** The fields replace the query that the action already holds. */
  @Test
  void submitUrlReplacesActionQuery() throws Exception {
    // The action's "cat=roses" is dropped and only "max=10" remains.
    Form form = forms("<form action=\"list.php?cat=roses\"><input type=\"text\" name=\"max\" value=\"10\"></form>")
        .getForms().get(0);
    assertEquals("http://www.example.com/list.php?max=10", form.getSubmitURL().toString());
  }
}
