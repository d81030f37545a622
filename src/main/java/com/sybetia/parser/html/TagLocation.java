/*
 * Holds the URL of a tag and, when known, its line and column; these are boxed Integers that stay
 * null under the shorter constructors.
 */
package com.sybetia.parser.html;

import java.net.URL;

public class TagLocation {
	private URL url;
	private Integer line;
	private Integer column;
	
	public TagLocation(URL url) {
		this.url = url;
	}
	
	public TagLocation(URL url, Integer line) {
		this.url = url;
		this.line = line;
	}
	
	public TagLocation(URL url, Integer line, Integer column) {
		this.url = url;
		this.line = line;
		this.column = column;
	}
	
	public URL getUrl() {
		return url;
	}

	public Integer getLine() {
		return line;
	}

	public Integer getColumn() {
		return column;
	}
}
