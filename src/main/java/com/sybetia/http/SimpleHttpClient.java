/*
 * Wraps Apache HttpClient's DefaultHttpClient with one-call GET, POST and PUT helpers that return
 * the response, its body as text, a stream, a file or just the status code. Every request is built
 * by a base helper that adds the stored default headers through addHeaders, runs the inherited
 * execute and records the request, response and entity in fields, so callers can inspect the last
 * exchange. Those fields and the header map belong to the instance, so each call overwrites the
 * record of the one before. Helpers also classify status codes, and redirects are switched on or
 * off by swapping the redirect strategy.
 */
package com.sybetia.http;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SimpleHttpClient extends DefaultHttpClient {

	public static final int MAX_REDIRECTS = 5;

	public static final String USER_AGENT_IE6 = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)";
	public static final String USER_AGENT_IE7 = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)";
	public static final String USER_AGENT_AOL = "Mozilla/4.0 (compatible; MSIE 4.01; AOL 4.0; Windows 98)";

	/**
	 * Request, response and entity of the most recent call, overwritten by every request helper,
	 * even when the earlier body was never read.
	 */
	private HttpUriRequest lastRequest;
	private HttpResponse lastResponse;
	private HttpEntity lastEntity;
	/**
	 * Default headers added to every request this client builds. Entries persist across calls
	 * until replaced, so a header set for one request, such as SOAPAction, also goes on later
	 * ones.
	 */
	private Map<String, String> headers = new HashMap<String, String>();

	public SimpleHttpClient() {
		super();
	}

	public SimpleHttpClient(HttpParams params) {
		super(params);
	}

	public SimpleHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}

	/**
	 * All GET helpers go through here: build the request, add the stored headers, execute, record
	 * the exchange. The body is left unread, so the caller must consume or close it before the
	 * connection can serve another request.
	 */
	public HttpResponse httpGet(URL url) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastRequest = new HttpGet(url.toString());
		addHeaders(lastRequest);
		lastResponse = execute(lastRequest);
		lastEntity = lastResponse.getEntity();
		return lastResponse;
	}

	public InputStream httpGetStream(URL inUrl) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpGet(inUrl);
		lastEntity = lastResponse.getEntity();
		// The caller owns the returned stream; reading it to the end or closing it releases the
		// connection.
		return lastEntity.getContent();
	}

	public void httpGetToFile(URL inUrl, String fn) throws URISyntaxException, HttpException, IOException,
			InterruptedException {
		lastResponse = httpGet(inUrl);
		lastEntity = lastResponse.getEntity();
		// Writes the body whatever the status, so an error page also lands in the file; an
		// existing file is overwritten. The body is consumed, freeing the connection, even when the
		// file cannot be opened or written, and a response without a body leaves the file empty.
		try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fn))) {
			if (lastEntity != null) {
				lastEntity.writeTo(os);
			}
		} finally {
			EntityUtils.consume(lastEntity);
		}
	}

	/**
	 * Consumes the body so the connection is free for the next call, then returns only the numeric
	 * code, such as 404. When redirects are followed, this is the status of the final response.
	 */
	public int httpGetStatus(URL inUrl) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpGet(inUrl);
		lastEntity = lastResponse.getEntity();
		if (lastEntity != null) {
			EntityUtils.consume(lastEntity); // closes input stream
		}
		return lastResponse.getStatusLine().getStatusCode();
	}

	/**
	 * A POST with no body; the stored headers are still added.
	 */
	public HttpResponse httpPost(URL url) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastRequest = new HttpPost(url.toString());
		addHeaders(lastRequest);
		lastResponse = execute(lastRequest);
		lastEntity = lastResponse.getEntity();
		return lastResponse;
	}

	/**
	 * The entity's own content type and length go with the request. The cast works because
	 * lastRequest has just been assigned an HttpPost.
	 */
	public HttpResponse httpPost(URL url, HttpEntity body) throws URISyntaxException, HttpException, IOException,
			InterruptedException {
		lastRequest = new HttpPost(url.toString());
		((HttpPost) lastRequest).setEntity(body);
		addHeaders(lastRequest);
		lastResponse = execute(lastRequest);
		lastEntity = lastResponse.getEntity();
		return lastResponse;
	}

	/**
	 * The string gets the library's default content type, plain text in ISO-8859-1, so characters
	 * outside that charset do not survive as given.
	 */
	public HttpResponse httpPost(URL url, String body) throws URISyntaxException, HttpException, IOException,
			InterruptedException {
		return httpPost(url, new StringEntity(body));
	}

	/**
	 * Reading the whole body as a string also frees the connection. The status is not checked, so
	 * an error page comes back as ordinary text.
	 */
	public String postForText(URL url) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpPost(url);
		return readBody(lastResponse);
	}

	public String postText(URL url, String body) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpPost(url, body);
		return readBody(lastResponse);
	}

	/**
	 * The file is read only when the request is sent, so a missing file fails during execute, not
	 * here. The returned response body is still unread.
	 */
	public HttpResponse postFile(URL url, String fn, String mimeType) throws URISyntaxException, HttpException, IOException,
			InterruptedException {
		File f = new File(fn);
		lastResponse = httpPost(url, new FileEntity(f, mimeType));
		return lastResponse;
	}

	public InputStream postForStream(URL inUrl) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpPost(inUrl);
		lastEntity = lastResponse.getEntity();
		return lastEntity.getContent();
	}

	/**
	 * Same flow as httpGetToFile, for a POST without a body.
	 */
	public void postToFile(URL inUrl, String fn) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpPost(inUrl);
		lastEntity = lastResponse.getEntity();
		try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fn))) {
			if (lastEntity != null) {
				lastEntity.writeTo(os);
			}
		} finally {
			EntityUtils.consume(lastEntity);
		}
	}

	public int postForStatus(URL inUrl) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpPost(inUrl);
		lastEntity = lastResponse.getEntity();
		if (lastEntity != null) {
			EntityUtils.consume(lastEntity); // closes input stream
		}
		return lastResponse.getStatusLine().getStatusCode();
	}

	/**
	 * The PUT helpers mirror the POST ones, with put taking the body.
	 */
	public HttpResponse httpPut(URL url) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastRequest = new HttpPut(url.toString());
		addHeaders(lastRequest);
		lastResponse = execute(lastRequest);
		lastEntity = lastResponse.getEntity();
		return lastResponse;
	}

	public HttpResponse put(URL url, HttpEntity body) throws URISyntaxException, HttpException, IOException,
			InterruptedException {
		lastRequest = new HttpPut(url.toString());
		((HttpPut) lastRequest).setEntity(body);
		addHeaders(lastRequest);
		lastResponse = execute(lastRequest);
		lastEntity = lastResponse.getEntity();
		return lastResponse;
	}

	public HttpResponse put(URL url, String body) throws URISyntaxException, HttpException, IOException, InterruptedException {
		return put(url, new StringEntity(body));
	}

	public String putForText(URL url) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpPut(url);
		return readBody(lastResponse);
	}

	public String putText(URL url, String body) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = put(url, body);
		return readBody(lastResponse);
	}

	public HttpResponse putFile(URL url, String fn, String mimeType) throws URISyntaxException, HttpException, IOException,
			InterruptedException {
		File f = new File(fn);
		lastResponse = put(url, new FileEntity(f, mimeType));
		return lastResponse;
	}

	public InputStream putForStream(URL inUrl) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpPut(inUrl);
		lastEntity = lastResponse.getEntity();
		return lastEntity.getContent();
	}

	public void putToFile(URL inUrl, String fn) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpPut(inUrl);
		lastEntity = lastResponse.getEntity();
		try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fn))) {
			if (lastEntity != null) {
				lastEntity.writeTo(os);
			}
		} finally {
			EntityUtils.consume(lastEntity);
		}
	}

	public int putForStatus(URL inUrl) throws URISyntaxException, HttpException, IOException, InterruptedException {
		lastResponse = httpPut(inUrl);
		lastEntity = lastResponse.getEntity();
		if (lastEntity != null) {
			EntityUtils.consume(lastEntity); // closes input stream
		}
		return lastResponse.getStatusLine().getStatusCode();
	}

	/**
	 * Sends the XML body as text/xml in ISO-8859-1 and returns the reply as text. The status is
	 * not checked, so a SOAP fault also comes back as a string.
	 */
	public String postSoap(URL url, String action, String body) throws URISyntaxException, HttpException, IOException,
			InterruptedException {
		headers.put("SOAPAction", action);
		lastResponse = httpPost(url, new StringEntity(body, ContentType.create("text/xml", "ISO-8859-1")));
		return readBody(lastResponse);
	}

	/**
	 * Same as postSoap, but the body is the named file, sent with the same content type.
	 */
	public String postSoapFile(URL url, String action, String fn) throws URISyntaxException, HttpException, IOException,
			InterruptedException {
		headers.put("SOAPAction", action);
		lastResponse = postFile(url, fn, "text/xml; charset=ISO-8859-1");
		return readBody(lastResponse);
	}

	public boolean isRedirect(HttpResponse res) {
		return isRedirectStatus(res.getStatusLine().getStatusCode());
	}

	/**
	 * Only 301, 302, 303 and 307 count as redirects; 300, 304 and 305 do not.
	 */
	public boolean isRedirectStatus(int statusCode) {
		if ((statusCode == HttpStatus.SC_MOVED_TEMPORARILY) || (statusCode == HttpStatus.SC_MOVED_PERMANENTLY)
				|| (statusCode == HttpStatus.SC_SEE_OTHER) || (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSuccessful(HttpResponse res) {
		return isSuccessStatus(res.getStatusLine().getStatusCode());
	}

	/**
	 * Accepts exactly 200 through 206; 207 and every other code count as unsuccessful.
	 */
	public boolean isSuccessStatus(int statusCode) {
		if ((statusCode == HttpStatus.SC_OK) || (statusCode == HttpStatus.SC_CREATED) || (statusCode == HttpStatus.SC_ACCEPTED)
				|| (statusCode == HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION) || (statusCode == HttpStatus.SC_NO_CONTENT)
				|| (statusCode == HttpStatus.SC_RESET_CONTENT) || (statusCode == HttpStatus.SC_PARTIAL_CONTENT)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns quietly for success, for redirect and for any other code below 400, such as 100 or
	 * 304. From 400 up it throws; for example, 404 gives the message "404 Not Found".
	 */
	public void checkStatus(int statusCode) throws HttpStatusException {
		if (isSuccessStatus(statusCode))
			return;
		if (isRedirectStatus(statusCode))
			return;
		if (statusCode >= 400) {
			throw new HttpStatusException(statusCode);
		}
	}

	/**
	 * Looks only at the first header with that name and turns both a missing header and an empty
	 * value into null, so callers need a single null check.
	 */
	public String getHeader(HttpResponse res, String name) {
		Header head = res.getFirstHeader(name);
		if (head == null)
			return null;
		String ret = head.getValue();
		if (ret == null)
			return ret;
		if (ret.length() == 0)
			return null;
		return ret;
	}

	public String readBody(HttpResponse res) throws ParseException, IOException {
		// Consumes the entity, freeing the connection. The charset comes from Content-Type, or
		// ISO-8859-1 if none is given. A response without a body, such as a 204, gives "".
		return res.getEntity() == null ? "" : EntityUtils.toString(res.getEntity());
	}

	/**
	 * Uses addHeader, so a name already on the request gets a second value rather than being
	 * replaced.
	 */
	private void addHeaders(HttpUriRequest req) {
		for (String name : headers.keySet()) {
			req.addHeader(name, headers.get(name));
		}
	}

	/**
	 * @return the lastRequest
	 */
	public HttpUriRequest getLastRequest() {
		return lastRequest;
	}

	/**
	 * @return the lastResponse
	 */
	public HttpResponse getLastResponse() {
		return lastResponse;
	}

	/**
	 * @return the lastEntity
	 */
	public HttpEntity getLastEntity() {
		return lastEntity;
	}

	/**
	 * @return the headers
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * @param headers the headers to set
	 */
	public void setHeaders(Map<String, String> headers) {
		// Replaces the whole default set: the existing entries are cleared before the given ones
		// are copied in through setHeader.
		this.headers.clear();
		for (String name : headers.keySet()) {
			setHeader(name, headers.get(name));
		}
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Swaps the strategy on this client, so it affects every later request. A 3xx response then
	 * comes back to the caller, where isRedirect can detect it.
	 */
	public void disableRedirects() {
		setRedirectStrategy(new NoRedirectStrategy());
	}

	/**
	 * Installs a fresh library default, replacing whatever strategy was set before, such as a
	 * RedirectLocationStrategy.
	 */
	public void enableRedirects() {
		setRedirectStrategy(new DefaultRedirectStrategy());
	}

}
