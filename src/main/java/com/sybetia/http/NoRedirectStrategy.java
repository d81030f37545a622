/*
 * A RedirectStrategy for Apache HttpClient that turns off automatic redirects, so each 3xx
 * response reaches the caller unchanged.
 */
package com.sybetia.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class NoRedirectStrategy implements RedirectStrategy {

	public NoRedirectStrategy() {
		super();
	}

	@Override
	public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
		return null;
	}

	@Override
	public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
		// Because this always answers false, the client never follows a redirect and never asks
		// getRedirect for a target.
		return false;
	}

}
