/*
 * Pairs a URL with the TagLocation of the tag it came from; both are fixed at construction.
 */
package com.sybetia.parser.html;

import java.net.URL;

public class UrlLocationPair {
	private URL url;
	private TagLocation location;

	public UrlLocationPair(URL url, TagLocation location) {
		this.url = url;
		this.location = location;
	}

	public URL getUrl() {
		return url;
	}

	public TagLocation getLocation() {
		return location;
	}
}
