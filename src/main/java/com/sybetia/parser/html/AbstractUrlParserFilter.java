package com.sybetia.parser.html;

import com.sybetia.parser.OrderedHandler;
import com.sybetia.parser.ParseException2;
import com.sybetia.util.UrlUtils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Abstract filter that tracks the document's root URL and the base URL given
 * by a BASE element, and resolves links against them.
 */
abstract public class AbstractUrlParserFilter extends OrderedHandler implements RootUrlAware {
	private URL rootUrl = null;
	private URL baseUrl = null;

	@Override
	public void setRootURL(URL rootUrl) {
		this.rootUrl = rootUrl;
	}

	@Override
	public URL getRootURL() {
		return rootUrl;
	}

	@Override
	public URL getBaseURL() {
		return baseUrl;
	}

	/**
	 * Returns the base url if present, otherwise returns the root url
	 */
	protected URL getDocumentUrl() {
		if (baseUrl != null) {
			return baseUrl;
		}
		return rootUrl;
	}

	protected URL resolveUrl(String exHref) throws MalformedURLException, URISyntaxException {
		if (baseUrl != null) {
			if (exHref.length() == 0) {
				return rootUrl;
			}

			if (exHref.startsWith("#")) {
				return rootUrl;
			}

			if (exHref.startsWith("http://")) {
				return new URL(exHref);
			}

			if (exHref.startsWith("https://")) {
				return new URL(exHref);
			}

			// Resolved as a link of a page at the base URL: "/x" goes to the host root, and "x"
			// beside a file-named base.
			return UrlUtils.resolveUrl(baseUrl, exHref);
		}

		return UrlUtils.resolveUrl(rootUrl, exHref);
	}

	@Override
	public void beforeParse() throws ParseException2 {
	}

	@Override
	public void afterParse() throws ParseException2 {
	}

	/**
	 * Subclasses call this first so that a BASE element is recorded before they resolve links. A
	 * later BASE replaces an earlier one.
	 */
	@Override
	public void filter(Object o) throws ParseException2 {
		if (!(o instanceof HtmlTag)) {
			return;
		}

		HtmlTag exTag = (HtmlTag) o;
		if (exTag.isBase()) {
			String href = exTag.getAttribute("href");
			if (href != null) {
				try {
					// A malformed href leaves the base URL as it was and is logged only at debug
					// level.
					baseUrl = new URL(href);
				} catch (MalformedURLException mue) {
					if (logger.isDebugEnabled()) {
						logger.debug("Failure parsing URL: ", mue);
					}

				} catch (Exception e) {
					throw new ParseException2("Failure parsing URL: " + href, e);
				}
			}
		}
	}
}
