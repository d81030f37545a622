package com.sybetia.update.impl;

import com.sybetia.env.OsType;
import com.sybetia.env.SystemUtils;
import com.sybetia.http.SimpleHttpClient;
import com.sybetia.license.License;
import com.sybetia.license.ProductConfig;
import com.sybetia.update.UpdateAvailability;
import com.sybetia.update.UpdateException;
import com.sybetia.update.UpdateMap;
import com.sybetia.update.UpdateService;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.NullNode;

/**
 * Implmentation of UpdateService that uses external HTTP web service.
 * 
 */
public class HttpUpdateService implements UpdateService {
	
	private static Logger log = Logger.getLogger(HttpUpdateService.class);
	private String baseUrl;

	/**
	 * Empty constructor.
	 */
	public HttpUpdateService() { }
	
	/**
	 * Construct service with proper URL for external service.
	 * @param baseUrl Base url of the external update service.
	 */
	public HttpUpdateService(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	/**
	 * Gets the baseUrl to contact.
	 * @return The baseUrl.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Sets the baseUrl to contact.
	 * @param baseUrl The baseUrl to set.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	@Override
	public UpdateAvailability checkAvailability(ProductConfig productConfig)
			throws UpdateException {
		URL url = null;
		try {
			url = buildAvailabilityUrl(productConfig);
		} catch (Exception e) {
			throw new UpdateException("Could not create update availability request, bad URL.", e);
		}
		
		String body;
		try {
			SimpleHttpClient httpClient = new SimpleHttpClient();
			httpClient.setHeader("Accept", "application/json");
			HttpResponse response = httpClient.httpGet(url);
			if (!httpClient.isSuccessful(response))
				throw new UpdateException("Error communicating with update server.");
			body = httpClient.readBody(response);
		} catch (UpdateException e) {
			throw e;
		} catch (Exception e) {
			throw new UpdateException("Error communicating with update server.", e);
		}
		
		return parseAvailability(body);
	}

	@Override
	public UpdateMap listUpdates(ProductConfig productConfig)
			throws UpdateException {
		URL url = null;
		try {
			url = buildUpdatesUrl(productConfig);
		} catch (Exception e) {
			throw new UpdateException("Could not create updates request, bad URL.", e);
		}
		
		String body;
		try {
			SimpleHttpClient httpClient = new SimpleHttpClient();
			httpClient.setHeader("Accept", "application/json");
			HttpResponse response = httpClient.httpGet(url);
			if (!httpClient.isSuccessful(response))
				throw new UpdateException("Error communicating with update server.");
			body = httpClient.readBody(response);
		} catch (UpdateException e) {
			throw e;
		} catch (Exception e) {
			throw new UpdateException("Error communicating with update server.", e);
		}
		
		return parseUpdates(body);
	}

	@Override
	public UpdateAvailability checkAvailability(License license)
			throws UpdateException {
		URL url = null;
		try {
			url = buildAvailabilityUrl(license);
		} catch (Exception e) {
			throw new UpdateException("Could not create update availability request, bad URL.", e);
		}
		
		String body;
		try {
			SimpleHttpClient httpClient = new SimpleHttpClient();
			httpClient.setHeader("Accept", "application/json");
			HttpResponse response = httpClient.httpGet(url);
			if (!httpClient.isSuccessful(response))
				throw new UpdateException("Error communicating with update server.");
			body = httpClient.readBody(response);
		} catch (UpdateException e) {
			throw e;
		} catch (Exception e) {
			throw new UpdateException("Error communicating with update server.", e);
		}
		
		return parseAvailability(body);
	}

	@Override
	public UpdateMap listUpdates(License license) throws UpdateException {
		URL url = null;
		try {
			url = buildUpdatesUrl(license);
		} catch (Exception e) {
			throw new UpdateException("Could not create updates request, bad URL.", e);
		}
		
		String body;
		try {
			SimpleHttpClient httpClient = new SimpleHttpClient();
			httpClient.setHeader("Accept", "application/json");
			HttpResponse response = httpClient.httpGet(url);
			if (!httpClient.isSuccessful(response))
				throw new UpdateException("Error communicating with update server.");
			body = httpClient.readBody(response);
		} catch (UpdateException e) {
			throw e;
		} catch (Exception e) {
			throw new UpdateException("Error communicating with update server.", e);
		}
		
		return parseUpdates(body);
	}

	/**
	 * Create a properly formed http request URL for a ProductConfig.
	 * @param productConfig The configuration info for this Product.
	 * @return The URL for the http request.
	 * @throws MalformedURLException If the URL created is malformed.
	 * @throws UnsupportedEncodingException If URL encoding fails.
	 */
	protected URL buildAvailabilityUrl(ProductConfig productConfig) throws MalformedURLException, UnsupportedEncodingException {
		StringBuffer uBuf = new StringBuffer();
		uBuf.append(baseUrl);
		if (!baseUrl.endsWith("/"))
			uBuf.append("/");
		uBuf.append("services/update/availability.jsp?");
		uBuf.append("softwareGUID=");
		uBuf.append(URLEncoder.encode(productConfig.getGuid(), "UTF-8"));
		uBuf.append("&");
		uBuf.append("softwareVersion=");
		uBuf.append(productConfig.getVersion());
		uBuf.append("&");
		uBuf.append("installGUID=");
		uBuf.append(URLEncoder.encode(productConfig.getInstallGuid(), "UTF-8"));
		uBuf.append("&");
		uBuf.append("osID=");
		OsType osType = SystemUtils.getOsType();
		if (osType == null) {
			uBuf.append("-1");
			uBuf.append("&");
			uBuf.append("osName=");
			uBuf.append(URLEncoder.encode(SystemUtils.getOsName(), "UTF-8"));
		} else {
			uBuf.append(OsType.toCode(osType));
			uBuf.append("&");
			uBuf.append("osName=");
			String osName = OsType.toDisplayName(osType);
			if (osName == null)
				osName = SystemUtils.getOsName();
			uBuf.append(URLEncoder.encode(osName, "UTF-8"));
		}
		uBuf.append("&");
		uBuf.append("lang=");
		uBuf.append(Locale.getDefault().getLanguage());
		
		if (log.isDebugEnabled())
			log.debug("build request URL: " + uBuf.toString());
		
		return new URL(uBuf.toString());
	}
	
	/**
	 * Create a properly formed http request URL for a License.
	 * @param license The License of the Product to check for updates.
	 * @return The URL for the http request.
	 * @throws MalformedURLException If the URL created is malformed.
	 * @throws UnsupportedEncodingException If URL encoding fails.
	 */
	protected URL buildAvailabilityUrl(License license) throws MalformedURLException, UnsupportedEncodingException {
		StringBuffer uBuf = new StringBuffer();
		uBuf.append(baseUrl);
		if (!baseUrl.endsWith("/"))
			uBuf.append("/");
		uBuf.append("services/update/availability.jsp?");
		uBuf.append("softwareGUID=");
		uBuf.append(URLEncoder.encode(license.getProductInfo().getGuid(), "UTF-8"));
		uBuf.append("&");
		uBuf.append("softwareVersion=");
		uBuf.append(license.getProductInfo().getVersion());
		uBuf.append("&");
		uBuf.append("softwareLicense=");
		uBuf.append(URLEncoder.encode(license.getKey(), "UTF-8"));
		uBuf.append("&");
		uBuf.append("installGUID=");
		uBuf.append(URLEncoder.encode(license.getProductInfo().getInstallGuid(), "UTF-8"));
		uBuf.append("&");
		uBuf.append("osID=");
		OsType osType = SystemUtils.getOsType();
		if (osType == null) {
			uBuf.append("-1");
			uBuf.append("&");
			uBuf.append("osName=");
			uBuf.append(URLEncoder.encode(SystemUtils.getOsName(), "UTF-8"));
		} else {
			uBuf.append(OsType.toCode(osType));
			uBuf.append("&");
			uBuf.append("osName=");
			String osName = OsType.toDisplayName(osType);
			if (osName == null)
				osName = SystemUtils.getOsName();
			uBuf.append(URLEncoder.encode(osName, "UTF-8"));
		}
		uBuf.append("&");
		uBuf.append("lang=");
		uBuf.append(Locale.getDefault().getLanguage());
		
		if (log.isDebugEnabled())
			log.debug("build request URL: " + uBuf.toString());
		
		return new URL(uBuf.toString());
	}
	
	/**
	 * Create a properly formed http request URL for a ProductConfig.
	 * @param productConfig The configuration info for this Product.
	 * @return The URL for the http request.
	 * @throws MalformedURLException If the URL created is malformed.
	 * @throws UnsupportedEncodingException If URL encoding fails.
	 */
	protected URL buildUpdatesUrl(ProductConfig productConfig) throws MalformedURLException, UnsupportedEncodingException {
		StringBuffer uBuf = new StringBuffer();
		uBuf.append(baseUrl);
		if (!baseUrl.endsWith("/"))
			uBuf.append("/");
		uBuf.append("services/update/updates.jsp?");
		uBuf.append("softwareGUID=");
		uBuf.append(URLEncoder.encode(productConfig.getGuid(), "UTF-8"));
		uBuf.append("&");
		uBuf.append("softwareVersion=");
		uBuf.append(productConfig.getVersion());
		uBuf.append("&");
		uBuf.append("osID=");
		OsType osType = SystemUtils.getOsType();
		if (osType == null) {
			uBuf.append("-1");
			uBuf.append("&");
			uBuf.append("osName=");
			uBuf.append(URLEncoder.encode(SystemUtils.getOsName(), "UTF-8"));
		} else {
			uBuf.append(OsType.toCode(osType));
			uBuf.append("&");
			uBuf.append("osName=");
			String osName = OsType.toDisplayName(osType);
			if (osName == null)
				osName = SystemUtils.getOsName();
			uBuf.append(URLEncoder.encode(osName, "UTF-8"));
		}
		uBuf.append("&");
		uBuf.append("lang=");
		uBuf.append(Locale.getDefault().getLanguage());
		
		if (log.isDebugEnabled())
			log.debug("build request URL: " + uBuf.toString());
		
		return new URL(uBuf.toString());
	}
	
	/**
	 * Create a properly formed http request URL for a License.
	 * @param license The License of the Product to check for updates.
	 * @return The URL for the http request.
	 * @throws MalformedURLException If the URL created is malformed.
	 * @throws UnsupportedEncodingException If URL encoding fails.
	 */
	protected URL buildUpdatesUrl(License license) throws MalformedURLException, UnsupportedEncodingException {
		StringBuffer uBuf = new StringBuffer();
		uBuf.append(baseUrl);
		if (!baseUrl.endsWith("/"))
			uBuf.append("/");
		uBuf.append("services/update/updates.jsp?");
		uBuf.append("softwareGUID=");
		uBuf.append(URLEncoder.encode(license.getProductInfo().getGuid(), "UTF-8"));
		uBuf.append("&");
		uBuf.append("softwareVersion=");
		uBuf.append(license.getProductInfo().getVersion());
		uBuf.append("&");
		uBuf.append("osID=");
		OsType osType = SystemUtils.getOsType();
		if (osType == null) {
			uBuf.append("-1");
			uBuf.append("&");
			uBuf.append("osName=");
			uBuf.append(URLEncoder.encode(SystemUtils.getOsName(), "UTF-8"));
		} else {
			uBuf.append(OsType.toCode(osType));
			uBuf.append("&");
			uBuf.append("osName=");
			String osName = OsType.toDisplayName(osType);
			if (osName == null)
				osName = SystemUtils.getOsName();
			uBuf.append(URLEncoder.encode(osName, "UTF-8"));
		}
		uBuf.append("&");
		uBuf.append("lang=");
		uBuf.append(Locale.getDefault().getLanguage());
		
		if (log.isDebugEnabled())
			log.debug("build request URL: " + uBuf.toString());
		
		return new URL(uBuf.toString());
	}
	
	/**
	 * Convert a JSON response to an UpdateAvailability value object.
	 * @param body The body of the response.
	 * @return The parsed results.
	 * @throws UpdateException if an error occurs with the response.
	 */
	protected UpdateAvailability parseAvailability(String body) throws UpdateException {
		UpdateAvailability result = null;
    	try {
    		ObjectMapper mapper = new ObjectMapper();
    		JsonNode root = mapper.readValue(body, JsonNode.class);
    		JsonNode resultNode = root.get("AvalibilityResult");
    		JsonNode error = resultNode.get("error");
    		// A result without an error field, or with a null one, is a success. A reply that
    		// lacks the result itself still fails, as a parse failure.
    		if (error != null && !(error instanceof NullNode)) {
    			String message = error.path("message").getTextValue();
    			int code = error.path("code").getIntValue();
    			throw new UpdateException(message, code);
    		}
        	long updates = resultNode.path("updates").getLongValue();
        	long criticalUpdates = resultNode.path("criticalUpdates").getLongValue();
        	long associations = resultNode.path("associations").getLongValue();
        	result = new UpdateAvailability(updates, criticalUpdates, associations);
    	} catch (UpdateException e) {
    		throw e;
    	} catch (Exception e) {
    		throw new UpdateException("Error parsing results from updates server.", e);
    	}
    	return result;
	}
	
	/**
	 * Convert a JSON response to an UpdateMap value object.
	 * @param body The body of the response.
	 * @return The parsed results.
	 * @throws UpdateException if an error occurs with the response.
	 */
	protected UpdateMap parseUpdates(String body) throws UpdateException {
		UpdateMap result = null;
    	try {
    		ObjectMapper mapper = new ObjectMapper();
    		JsonNode root = mapper.readValue(body, JsonNode.class);
    		JsonNode resultNode = root.get("UpdatesResult");
    		JsonNode error = resultNode.get("error");
    		// A result without an error field, or with a null one, is a success. A reply that
    		// lacks the result itself still fails, as a parse failure.
    		if (error != null && !(error instanceof NullNode)) {
    			String message = error.path("message").getTextValue();
    			int code = error.path("code").getIntValue();
    			throw new UpdateException(message, code);
    		}
    		Map<String, Object> updates = mapper.readValue(body, Map.class);
        	result = new UpdateMap(updates);
    	} catch (UpdateException e) {
    		throw e;
    	} catch (Exception e) {
    		throw new UpdateException("Error parsing results from updates server.", e);
    	}
    	return result;	
	}

}
