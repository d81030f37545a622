/*
 * Static URL helpers with no shared state for parsing queries, reducing hosts to domains and
 * origins, resolving links against a base URL, escaping text, and deriving local paths and file
 * names. resolveUrl and extractJavascriptUrl call each other to turn a quoted javascript target
 * into a link. isSameDomain compares getDomain results.
 */
package com.sybetia.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.activation.MimetypesFileTypeMap;

public class UrlUtils {

	public static Map<String, List<String>> parseQuery(URL url) throws UnsupportedEncodingException {
		return parseQuery(url.toString());
	}

	/**
	 * Splits on '?', '&' and '=' with the separators kept as tokens, so a plain token is held as a
	 * name and '=' pairs it with the next token; both are URL-decoded as UTF-8. For "x?a=1&a=1&b="
	 * the result is {a=[1], b=[""]}: a repeated identical value is stored once and a missing value
	 * becomes empty.
	 */
	public static Map<String, List<String>> parseQuery(String url) throws UnsupportedEncodingException {
		// HTML-escaped "&amp;" separators are unescaped first so they split like a plain '&'.
		url = url.replaceAll("&amp;", "&");
		StringTokenizer tok = new StringTokenizer(url, "?&=", true);
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		String current = null;
		while (tok.hasMoreTokens()) {
			String t = tok.nextToken();
			if ("?".equals(t) || "&".equals(t)) {
				continue;
			}
			if ("=".equals(t)) {
				String name = URLDecoder.decode(current, "UTF-8");
				String value = "";
				if (tok.hasMoreTokens()) {
					String next = tok.nextToken();
					value = "&".equals(next) ? "" : URLDecoder.decode(next, "UTF-8");
				}
				List<String> values = params.get(name);
				if (values == null) {
					values = new ArrayList<String>();
				}
				if (!values.contains(value)) {
					values.add(value);
				}
				params.put(name, values);
			} else {
				// token is param name
				current = t;
			}
		}
		return params;
	}

	public static String getDomain(URL url) {
		String host = url.getHost();
		int dots = StringUtils.countChar(host, '.');
		if (dots < 2) {
			return host;
		} else if (dots == 2) {
			return host.substring(host.indexOf('.') + 1);
		}
		int topDot = host.lastIndexOf('.');
		int dotBefore = host.lastIndexOf('.', topDot-1);
		if (topDot - 1 - (dotBefore + 1) > 3) {
			return host.substring(dotBefore + 1);
		} else {
			int doubleDotBefore = host.lastIndexOf('.', dotBefore-1);
			return host.substring(doubleDotBefore + 1);
		}
	}

	public static String getOrigin(URL url) {
		String string = url.toString();
		int index = string.indexOf("/", string.indexOf("//") + 2);
		if (index == -1) {
			return string;
		}
		return string.substring(0, index);
	}

	public static boolean isSameHost(URL url1, URL url2) {
		String host1 = url1.getHost();
		String host2 = url2.getHost();
		if ((host1 == null) || (host2 == null)) {
			return false;
		}
		if (host1.compareToIgnoreCase(host2) == 0) {
			return true;
		}
		return false;
	}

	public static boolean isSameDomain(URL url1, URL url2) {
		String domain1 = getDomain(url1);
		String domain2 = getDomain(url2);
		if ((domain1 == null) || (domain2 == null)) {
			return false;
		}
		if (domain1.compareToIgnoreCase(domain2) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * A link beginning with "javascript:" (any case, after trimming) is routed to extraction. An
	 * empty or fragment-only link returns the context unchanged.
	 */
	public static URL resolveUrl(URL context, String url) throws MalformedURLException, URISyntaxException {
		// Javascript links are resolved from their quoted target
		if (url.trim().toLowerCase().startsWith("javascript:")) {
			return extractJavascriptUrl(context, url);
		}
		url = url.trim();
		if (url.length() == 0) {
			return context;
		}
		if (url.startsWith("#")) {
			return context;
		}
		// A lone character is accepted only as "/", meaning the context's site root.
		if (url.length() < 2) {
			if (url.equals("/")) {
				return new URL(getOrigin(context));
			} else {
				throw new MalformedURLException("Bad URL value: " + url);
			}
		}
		// Backslashes become slashes, encoded CR and LF entities are dropped, and spaces, braces,
		// pipes, brackets and parentheses are percent-encoded before parsing.
		url = url.replace('\\', '/');
		url = url.replaceAll("\\&#xD;", "");
		url = url.replaceAll("\\&#xA;", "");
		url = url.replaceAll(" ", "%20");
		url = url.replaceAll("\\{", "%7b");
		url = url.replaceAll("\\|", "%7c");
		url = url.replaceAll("\\}", "%7d");
		url = url.replaceAll("\\[", "%5b");
		url = url.replaceAll("\\]", "%5d");
		url = url.replaceAll("\\(", "%28");
		url = url.replaceAll("\\)", "%29");
		// Check if full URL
		if (url.startsWith("http://")) {
			return new URL(url);
		} else if (url.startsWith("https://")) {
			return new URL(url);
		} else if (url.indexOf("http://") > 0) {
			url = url.substring(url.indexOf("http://"));
			return new URL(url);
		} else if (url.indexOf("https://") > 0) {
			url = url.substring(url.indexOf("https://"));
			return new URL(url);
		}
		if (!context.toString().endsWith("/") && 
				context.toString().indexOf("//") + 1 == context.toString().lastIndexOf('/')) {
			context = new URL(context.toString() + "/");
		}
		if (url.startsWith("//")) {
			return new URL(context.getProtocol() + ":" + url);
		}
		if (!url.startsWith(".") && !url.startsWith("/") && url.indexOf("/") != -1) {
			String pathPart = url.substring(0, url.lastIndexOf('/'));
			if (context.getPath().indexOf("/" + pathPart + "/") != -1) {
				url = "/" + url;
			}
		}
		return new URL(context, url);
	}

	/**
	 * Takes the text between the first and last single quote, or between double quotes if there is
	 * no single quote, so "javascript:openWin('p.html?id=3')" yields "p.html?id=3", which is
	 * resolved like any link. Two distinct quotes are required, and the inner text must contain
	 * ".htm", ".jsp", ".asp" or ".php" and not lowercase "javascript"; otherwise
	 * MalformedURLException is thrown.
	 */
	private static URL extractJavascriptUrl(URL context, String url) throws MalformedURLException, URISyntaxException {
		int start = url.indexOf("'");
		if (start == -1) {
			start = url.indexOf("\"");
		}
		int end = url.lastIndexOf("'");
		if (end == -1) {
			end = url.lastIndexOf("\"");
		}
		if (start == -1 || end == -1) {
			throw new MalformedURLException("Unable to parse Javascript in URL: " + url);
		}
		if (start == end) {
			throw new MalformedURLException("Unable to parse Javascript in URL: " + url);
		}
		if (start + 1 >= url.length()) {
			throw new MalformedURLException("Unable to parse Javascript in URL: " + url);
		}
		String inner = url.substring(start + 1, end);
		if (inner.indexOf(".htm") == -1 && inner.indexOf(".jsp") == -1 && inner.indexOf(".asp") == -1
				&& inner.indexOf(".php") == -1) {
			throw new MalformedURLException("Unable to parse Javascript in URL: " + inner);
		}
		if (inner.indexOf("javascript") != -1) {
			throw new MalformedURLException("Unable to parse Javascript in URL: " + inner);
		}
		return resolveUrl(context, inner);
	}

	public static String getLocalPath(URL url) {
		return getLocalPath(url, File.separatorChar);
	}

	public static String getLocalPath(URL url, char separator) {
		String path = url.getPath();
		int pos = path.indexOf("?");
		if (pos == -1) {
			pos = path.length() - 1;
		}
		int slash = path.lastIndexOf("/", pos);
		if (slash != path.length() - 1) {
			path = path.substring(0, slash + 1);
		}
		String host = url.getHost();
		String localPath = "/" + host + path;
		localPath = localPath.replace('/', separator);
		return localPath;
	}

	public static URL normalizeUrl(URL url) throws UnsupportedEncodingException, MalformedURLException {
		String str = encodeUrl(url.toString());
		return new URL(str);
	}

	/**
	 * '%' is not encoded, so existing escapes survive, and a doubly encoded space "%2520" is first
	 * reduced to "%20"; ':', '=', '&' and '#' are left as they are.
	 */
	public static String encodeUrl(String str) {
		str = str.replaceAll("%2520", "%20");
		str = str.replaceAll("@", "%40");
		str = str.replaceAll("\\+", "%2B");
		str = str.replaceAll(" ", "%20");
		str = str.replaceAll(";", "%3B");
		str = str.replaceAll("\\$", "%24");
		str = str.replaceAll(",", "%2C");
		str = str.replaceAll("<", "%3C");
		str = str.replaceAll(">", "%3E");
		str = str.replaceAll("~", "%7E");
		str = str.replaceAll("\\^", "%5E");
		str = str.replaceAll("`", "%60");
		str = str.replaceAll("\\[", "%5B");
		str = str.replaceAll("]", "%5D");
		str = str.replaceAll("\\{", "%7B");
		str = str.replaceAll("}", "%7D");
		str = str.replaceAll("\\|", "%7C");
		str = str.replaceAll("\"", "%22");
		// '?' and '/' are left unencoded
		return str;
	}

	/**
	 * URLDecoder also turns '+' into a space and throws IllegalArgumentException on a '%' without
	 * two hex digits; HTML-escaped "&amp;" is unescaped afterwards.
	 */
	public static URL decodeUrl(URL url) throws UnsupportedEncodingException, MalformedURLException {
		String str;
		str = URLDecoder.decode(url.toString(), "UTF-8");
		str = str.replaceAll("&amp;", "&");
		return new URL(str);
	}

	public static boolean matchesUrl(URL url, String spec, boolean isCaseSensitive) {
		return StringUtils.matchesRegex(url.toString(), spec, isCaseSensitive);
	}

	/**
	 * A "name=" parameter in the MIME type gives its last path segment, sanitized, as in
	 * "application/pdf; name=docs/r.pdf" giving "r.pdf". Otherwise the last path segment is tried,
	 * then each '='-separated part of the query. As a last resort the MIME subtype is applied as
	 * the extension.
	 */
	public static String getFileNameForMimeType(URL url, String mimeType) throws MalformedURLException {
		String file = url.getFile();
		try {
			// Parameters after ';' are cut before comparing, so "text/html; charset=utf-8" is
			// matched as "text/html".
			if (mimeType.indexOf(";") != -1) {
				int index = mimeType.indexOf(";");
				String nameKey = mimeType.substring(index);
				if (nameKey.indexOf("name=") != -1) {
					String name = nameKey.substring(nameKey.indexOf("name=") + 5);
					// Only the last segment is kept, so folders and ".." in the name are dropped.
					name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
					return FileUtil.sanitizeFileName(name);
				}
				mimeType = mimeType.substring(0, index);
			}
			
			int slash = file.lastIndexOf("/");
			if (slash != -1) {
				file = file.substring(slash + 1);
			}
			
			// Always assume that the filename is fine if the mime type
			// matches
			if (file.indexOf("?") != -1) {
				// getContentType guesses from the extension and gives "application/octet-stream"
				// when it knows none, so unknown names fall through. The query is split on '='
				// only, so "a=1&f=r.pdf" yields "a", "1&f" and "r.pdf". A name ending in '?' fails
				// at split[1] and, like a null MIME type, ends in MalformedURLException.
				String[] split = file.split("\\?");
				MimetypesFileTypeMap mTypeMap = new MimetypesFileTypeMap();
				if (mTypeMap.getContentType(split[0]).equals(mimeType)) {
					return split[0];
				}
				split = split[1].split("=");
				for (String part : split) {
					mTypeMap = new MimetypesFileTypeMap();
					if (mTypeMap.getContentType(part).equals(mimeType)) {
						return part;
					}
				}
			} else {
				MimetypesFileTypeMap mTypeMap = new MimetypesFileTypeMap();
				if (mTypeMap.getContentType(file).equals(mimeType)) {
					return file;
				}
			}
			// If still not determined then use the MIME subtype as the file
			// extension
			String extension = mimeType.substring(mimeType.indexOf('/') + 1);
			if (!file.endsWith(extension)) {
				file = FileUtil.replaceExtension(file, extension);
			}
			return FileUtil.sanitizeFileName(file);
		} catch (Exception ex) {
			throw new MalformedURLException("Error extracting file name from URL: " + url.toString() + " Mime Type: " + mimeType);
		}
	}

	public static URL getNestedUrl(URL url) throws MalformedURLException {
		String str = url.toString();
		int start = str.indexOf("http://", 1);
		if (start == -1) {
			start = str.indexOf("https://", 1);
		}
		if (start == -1) {
			return null;
		}
		String sub = str.substring(start);
		return new URL(sub);
	}

	public static boolean isRootUrl(URL url) {
		String str = url.toString();
		if (str.indexOf('/') == -1) {
			return true;
		}
		int start = str.indexOf("//");
		if (start == -1) {
			return false;
		}
		int slash = str.indexOf('/', start + 2);
		if (slash == -1) {
			return true;
		}
		if (slash == str.length() - 1) {
			return true;
		}
		return false;
	}

	public static boolean isSubPath(URL child, URL parent) {
		String childText = child.toString();
		String parentText = parent.toString();
		int end = parentText.lastIndexOf("/");
		if (end == -1) {
			return false;
		} else if (end < "http://".length()) {
			return false;
		}
		if (end != (parentText.length() - 1) && childText.indexOf(parentText) != -1) {
			return true;
		}
		int start = parentText.lastIndexOf("/", end - 1);
		if (start == -1) {
			start = 0;
		} else if (start < "http://".length()) {
			return false;
		}
		String examine = parentText.substring(start, end);
		int len = childText.length();
		int slash = childText.lastIndexOf("/");
		String value = childText.substring(slash, len);
		if (value.equals(examine)) {
			return true;
		}
		start = childText.lastIndexOf("/", slash - 1);
		value = childText.substring(start, slash);
		if (value.equals(examine)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the URI text, or the bare path if conversion fails, then strips "file:" and drops one
	 * slash from a leading "//": "file:/tmp/a.txt" gives "/tmp/a.txt". Other URLs come back as
	 * their full URI text.
	 */
	public static String getFilePath(URL url) {
		String path = null;
		try {
			path = url.toURI().toString();
		} catch (URISyntaxException ex) {
			path = url.getPath();
		}
		if (path.startsWith("file:/")) {
			path = path.substring("file:".length());
		}
		if (path.startsWith("//")) {
			path = path.substring(1);
		}
		return path;
	}

}
