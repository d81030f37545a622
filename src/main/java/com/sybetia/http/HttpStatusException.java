/*
 * An HttpException that carries the numeric HTTP status code alongside its message.
 */
package com.sybetia.http;

import org.apache.http.HttpException;

public class HttpStatusException extends HttpException {

	private static final long serialVersionUID = 2698028973551839865L;

	private int statusCode;

	public HttpStatusException(int statusCode) {
		// A code with no known text still works: 299 gives the message "299 null".
		super(statusCode + " " + HttpStatusText.getStatusText(statusCode));
		this.statusCode = statusCode;
	}

	public HttpStatusException(String s, int statusCode) {
		super(s);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
