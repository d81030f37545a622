package com.sybetia.install.http;

import com.sybetia.env.OsType;
import com.sybetia.env.SystemUtils;
import com.sybetia.http.SimpleHttpClient;
import com.sybetia.install.InstallException;
import com.sybetia.install.InstallReporter;
import com.sybetia.license.License;
import com.sybetia.license.ProductConfig;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;

/**
 * Posts install details as query parameters to baseUrl plus "services/install/install.jsp",
 * expecting JSON back.
 */
public class HttpInstallReporter implements InstallReporter {
	static private Logger logger = Logger.getLogger(HttpInstallReporter.class);

	/**
	 * Null after the no-arg constructor until setBaseUrl is called; a report made while null fails
	 * as a "bad URL" InstallException.
	 */
	private String baseUrl;
	
	public HttpInstallReporter() {

	}
	
	public HttpInstallReporter(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Gets the base URL of the install statistics server.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Sets the base URL of the install statistics server.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	@Override
	public void reportInstall(ProductConfig config) throws InstallException {
		HttpResponse httpResponse = null;
		URL requestUrl = null;
		
		// Build Install Statistics Server Request.
		try {
			// Any failure here, including a null base URL, GUID or key, becomes the same "bad URL"
			// exception.
			requestUrl = buildRequestUrl(config);
		} catch (Exception e) {
			throw new InstallException("Could not create install statistics request, bad URL.", e);
		}
		
		// Send Install Statistics Server Request.
		try {
			SimpleHttpClient httpClient = new SimpleHttpClient();
			httpClient.setHeader("Accept", "application/json");
			httpResponse = httpClient.httpPost(requestUrl);
			// This InstallException is rethrown as it is by the pass-through catch, so it is not
			// wrapped a second time.
			if (! httpClient.isSuccessful(httpResponse)) {
				throw new InstallException("Error communicating with install statistics server.");
			}
			// Throw away the returned content.
			httpClient.readBody(httpResponse);

		} catch (InstallException i) {
			// Pass through.
			throw i;
		} catch (Exception e) {
			throw new InstallException("Error communicating with install statistics server.", e);
		}
	}
	
	@Override
	public void reportInstall(License license) throws InstallException {
		HttpResponse httpResponse = null;
		URL requestUrl = null;
		
		// Build Install Statistics Server Request.
		try {
			requestUrl = buildRequestUrl(license);
		} catch (Exception e) {
			throw new InstallException("Could not create install statistics request, bad URL.", e);
		}
		
		// Send Install Statistics Server Request.
		try {
			SimpleHttpClient httpClient = new SimpleHttpClient();
			httpClient.setHeader("Accept", "application/json");
			httpResponse = httpClient.httpPost(requestUrl);
			if (! httpClient.isSuccessful(httpResponse)) {
				throw new InstallException("Error communicating with install statistics server.");
			}
			// Throw away the returned content.
			httpClient.readBody(httpResponse);

		} catch (InstallException i) {
			// Pass through.
			throw i;
		} catch (Exception e) {
			throw new InstallException("Error communicating with install statistics server.", e);
		}
	}
	
	/******************************************************************************************************************
	 * Internal Methods.
	 ******************************************************************************************************************/
	
	//---------------------------------------------------------------------------------------------------------------
	//	Request Builders
	//---------------------------------------------------------------------------------------------------------------
	
	/**
	 * Constructs the full URL for an HTTP install statistics request.
	 * 
	 * @return             Request URL.
	 */
	protected URL buildRequestUrl(ProductConfig config) throws MalformedURLException, UnsupportedEncodingException {
		StringBuffer url = new StringBuffer();
		
		// Build the base URL.
		url.append(baseUrl); 
		if (!baseUrl.endsWith("/")) url.append("/");
		url.append("services/install/install.jsp");
		
		// Build the SoftwareGUID parameter.
		url.append("?softwareGUID=");
		url.append(URLEncoder.encode(config.getGuid(), "UTF-8"));

		// Build the SoftwareVersion parameter.
		url.append("&softwareVersion=");
		url.append(config.getVersion());

		// Build the InstallGUID parameter.
		url.append("&installGUID=");
		url.append(URLEncoder.encode(config.getInstallGuid(), "UTF-8"));

		// Build the OsId and OsName params.
		url.append("&osID=");
		OsType osType 	= SystemUtils.getOsType();
		
		// An unknown OS type is sent as osID -1, with the raw system OS name.
		if (osType == null) {
			url.append("-1");
			url.append("&osName=");
			url.append(URLEncoder.encode(SystemUtils.getOsName(), "UTF-8"));
		} else {
			url.append(OsType.toCode(osType));
			url.append("&osName=");
			String osName = OsType.toDisplayName(osType);
			// Falls back to the system OS name when the type has no display name.
			if (osName == null) osName = SystemUtils.getOsName();
			url.append(URLEncoder.encode(osName, "UTF-8"));
		}

		// Build the Lang parameter.
		url.append("&lang=");
		// The default locale's language code, for example "en", is appended without encoding.
		url.append(Locale.getDefault().getLanguage());

		// The guard skips building the log string when debug logging is off.
		if (logger.isDebugEnabled()) logger.debug("build request URL: " + url.toString());
		
		return new URL(url.toString());
	}
	
	/**
	 * Same as the ProductConfig form, plus a softwareLicense parameter between softwareVersion and
	 * installGUID.
	 */
	protected URL buildRequestUrl(License license) throws MalformedURLException, UnsupportedEncodingException {
		StringBuffer url = new StringBuffer();
		
		// Build the base URL.
		url.append(baseUrl); 
		if (!baseUrl.endsWith("/")) url.append("/");
		url.append("services/install/install.jsp");
		
		// Build the SoftwareGUID parameter.
		url.append("?softwareGUID=");
		url.append(URLEncoder.encode(license.getProductInfo().getGuid(), "UTF-8"));

		// Build the SoftwareVersion parameter.
		url.append("&softwareVersion=");
		url.append(license.getProductInfo().getVersion());

		// Build the SoftwareLicense parameter; its position is kept so the key can be masked in the log.
		url.append("&softwareLicense=");
		// The offsets span the encoded key, e.g. 120 to 140 for a 20-character key, for masking in
		// the log.
		int keyStart = url.length();
		url.append(URLEncoder.encode(license.getKey(), "UTF-8"));
		int keyEnd = url.length();

		// Build the InstallGUID parameter.
		url.append("&installGUID=");
		url.append(URLEncoder.encode(license.getProductInfo().getInstallGuid(), "UTF-8"));

		// Build the OsId and OsName params.
		url.append("&osID=");
		OsType osType 	= SystemUtils.getOsType();
		
		if (osType == null) {
			url.append("-1");
			url.append("&osName=");
			url.append(URLEncoder.encode(SystemUtils.getOsName(), "UTF-8"));
		} else {
			url.append(OsType.toCode(osType));
			url.append("&osName=");
			String osName = OsType.toDisplayName(osType);
			if (osName == null) osName = SystemUtils.getOsName();
			url.append(URLEncoder.encode(osName, "UTF-8"));
		}
		
		// Build the Lang parameter.
		url.append("&lang=");
		url.append(Locale.getDefault().getLanguage());

		// A copy is masked so the URL actually sent still holds the real key.
		if (logger.isDebugEnabled()) logger.debug("build request URL: " + new StringBuffer(url).replace(keyStart, keyEnd, "****"));
		
		return new URL(url.toString());
	}
}
