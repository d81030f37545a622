/*
 * Pairs a link's URL with its text; either may stay null, since the no-argument and URL-only
 * constructors leave fields unset.
 */
package com.sybetia.parser.html;

import java.net.URL;

public class HtmlLink {
	private URL url;
	private String text;

	public HtmlLink() {
	}

	public HtmlLink(URL url, String exText) {
		this.url = url;
		text = exText;
	}

	public HtmlLink(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
