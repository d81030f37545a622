/*
 * Maps a numeric HTTP status code to a short human-readable reason phrase through one static
 * switch, keeping no state between calls. HttpStatusException uses it to build its default
 * message, so these phrases show up in exception text such as "404 Not Found". Only the codes
 * listed as cases have a phrase.
 */
package com.sybetia.http;

/**
 * This class holds a list of the most commonly used HTTP response codes and
 * their status text.
 */
public class HttpStatusText {

	/**
	 * Get the status text for a response code. If the status code is not
	 * recognized, this function returns null.
	 * 
	 * @param statusCode
	 *            the response status code
	 * @return the status text for that code
	 */
	public static String getStatusText(int statusCode) {
		// Starts as null, so any code not matched below, such as 600 or a negative number, yields
		// null rather than a phrase.
		String ret = null;

		// Each case only sets the text and breaks, so a listed code matches exactly one phrase. A
		// new code needs its own case with its own break, or it would fall through to the next
		// phrase.
		switch (statusCode) {
		case 100:
			ret = "Continue";
			break;
		case 101:
			ret = "Switching protocols";
			break;
		case 102:
			ret = "Processing";
			break;
		case 200:
			ret = "OK";
			break;
		case 201:
			ret = "Created";
			break;
		case 202:
			ret = "Accepted";
			break;
		case 203:
			ret = "Non Authoritative Information";
			break;
		case 204:
			ret = "No Content";
			break;
		case 205:
			ret = "Reset Content";
			break;
		case 206:
			ret = "Partial Content";
			break;
		case 207:
			ret = "Partial Update";
			break;
		case 300:
			ret = "Multiple Choices";
			break;
		case 301:
			ret = "Moved Permanently";
			break;
		case 302:
			ret = "Moved Temporarily";
			break;
		case 303:
			ret = "See Other";
			break;
		case 304:
			ret = "Not Modified";
			break;
		case 305:
			ret = "Use Proxy";
			break;
		// The list goes from 305 to 307, so 306 falls to the default and returns null.
		case 307:
			ret = "Temporary Redirect";
			break;
		case 400:
			ret = "Bad Request";
			break;
		case 401:
			ret = "Unauthorized";
			break;
		case 402:
			ret = "Payment Required";
			break;
		case 403:
			ret = "Forbidden";
			break;
		case 404:
			ret = "Not Found";
			break;
		case 405:
			ret = "Method Not Allowed";
			break;
		case 406:
			ret = "Not Acceptable";
			break;
		case 407:
			ret = "Proxy Authentication Required";
			break;
		case 408:
			ret = "Request Timeout";
			break;
		case 409:
			ret = "Conflict";
			break;
		case 410:
			ret = "Gone";
			break;
		case 411:
			ret = "Length Required";
			break;
		case 412:
			ret = "Precondition Failed";
			break;
		case 413:
			ret = "Request Entity Too Large";
			break;
		case 414:
			ret = "Request-URI Too Long";
			break;
		case 415:
			ret = "Unsupported Media Type";
			break;
		case 416:
			ret = "Requested Range Not Satisfiable";
			break;
		case 417:
			ret = "Expectation Failed";
			break;
		case 418:
			ret = "Reauthentication Required";
			break;
		case 419:
			ret = "Proxy Reauthentication Required";
			break;
		case 420:
			ret = "Method Failure";
			break;
		case 422:
			ret = "Unprocessable Entity";
			break;
		case 423:
			ret = "Locked";
			break;
		case 424:
			ret = "Failed Dependency";
			break;
		case 500:
			ret = "Server Error";
			break;
		case 501:
			ret = "Not Implemented";
			break;
		case 502:
			ret = "Bad Gateway";
			break;
		case 503:
			ret = "Service Unavailable";
			break;
		case 504:
			ret = "Gateway Timeout";
			break;
		case 505:
			ret = "HTTP Version Not Supported";
			break;
		case 507:
			ret = "Insufficient Storage";
			break;
		// The default only restates the null set above, so removing it would not change the
		// result.
		default:
			ret = null;
		}

		return ret;
	}

}
