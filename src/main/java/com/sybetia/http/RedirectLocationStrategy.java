/*
 * Follows redirects by the HttpClient default rules while remembering the target URI of the latest
 * redirect.
 */
package com.sybetia.http;

import java.net.URI;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;

public class RedirectLocationStrategy extends DefaultRedirectStrategy {

	private URI lastLocation;

	public RedirectLocationStrategy() {
		super();
	}

	@Override
	public URI getLocationURI(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
		// Overwritten on each hop, so after a chain it holds the final target; it stays null until
		// a redirect happens.
		lastLocation = super.getLocationURI(request, response, context);
		return lastLocation;
	}

	public URI getLastLocation() {
		return lastLocation;
	}

}
