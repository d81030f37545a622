/*
 * Submits an ErrorReport to a report server and writes the server's suggested resolution and info
 * link back into the same report. submit builds a query URL from the product config, operating
 * system, default language and description. It then POSTs the report details as the body, asking
 * for JSON, and parses the JSON reply. Each failure along the way surfaces as ReportException,
 * wrapping the underlying cause where there is one.
 */
package com.sybetia.report.client;

import com.sybetia.env.OsType;
import com.sybetia.env.SystemUtils;
import com.sybetia.http.SimpleHttpClient;
import com.sybetia.license.ProductConfig;
import com.sybetia.report.ErrorReport;
import com.sybetia.report.ErrorReporter;
import com.sybetia.report.ReportException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.NullNode;

public class ErrorReportClient implements ErrorReporter {

	private static Logger logger = Logger.getLogger(ErrorReportClient.class);

	/**
	 * Must be set before submit; when it is null, buildRequestUrl fails and submit reports a bad
	 * URL.
	 */
	private String serverUrl;

	public ErrorReportClient() {
	}

	public ErrorReportClient(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * @return the serverUrl
	 */
	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * @param serverUrl the serverUrl to set
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	@Override
	public void submit(ErrorReport report) throws ReportException {
		URL reqUrl = null;
		try {
			// Any exception here, including a null GUID or description, becomes the "bad URL"
			// ReportException.
			reqUrl = buildRequestUrl(report);
		} catch (Exception ex) {
			throw new ReportException("Could not create error report request, bad URL.", ex);
		}

		String body = null;
		try {
			// A fresh client on each submit, so no headers or last-exchange state carry over
			// between reports.
			SimpleHttpClient client = new SimpleHttpClient();
			client.setHeader("Accept", "application/json");
			HttpResponse res = client.httpPost(reqUrl, report.getDetails());
			// Any status outside isSuccessStatus's list, such as 404 or 500, fails before the body
			// is read.
			if (!client.isSuccessful(res)) {
				throw new ReportException("Error communicating with error report server.");
			}
			body = client.readBody(res);
		} catch (ReportException err) {
			throw err;
		} catch (Exception ex) {
			throw new ReportException("Error communicating with error report server.", ex);
		}

		parseResponse(body, report);
	}

	protected URL buildRequestUrl(ErrorReport report) throws MalformedURLException, UnsupportedEncodingException {
		StringBuffer buf = new StringBuffer();

		buf.append(serverUrl);
		// Adds a slash only when missing, so a server URL with or without a trailing slash builds
		// the same path.
		if (!serverUrl.endsWith("/"))
			buf.append("/");
		buf.append("services/error/reportError.jsp?softwareGUID=");
		ProductConfig si = report.getSoftwareInfo();
		buf.append(URLEncoder.encode(si.getGuid(), "UTF-8"));
		buf.append("&softwareVersion=");
		buf.append(si.getVersion());
		buf.append("&installGUID=");
		buf.append(URLEncoder.encode(si.getInstallGuid(), "UTF-8"));

		buf.append("&osID=");
		OsType osType = SystemUtils.getOsType();
		// An unrecognised OS is sent as id -1 with the raw system OS name.
		if (osType == null) {
			buf.append("-1");
			buf.append("&osName=");
			buf.append(URLEncoder.encode(SystemUtils.getOsName(), "UTF-8"));
		} else {
			buf.append(OsType.toCode(osType));
			buf.append("&osName=");
			String osName = OsType.toDisplayName(osType);
			if (osName == null)
				osName = SystemUtils.getOsName();
			buf.append(URLEncoder.encode(osName, "UTF-8"));
		}

		buf.append("&lang=");
		buf.append(Locale.getDefault().getLanguage());
		// This is logged before the description is appended, so the debug line leaves the
		// description out.
		if (logger.isDebugEnabled()) logger.debug("build request URL: " + buf.toString());

		buf.append("&desc=");
		buf.append(URLEncoder.encode(report.getDescription(), "UTF-8"));

		return new URL(buf.toString());
	}

	protected void parseResponse(String jsonStr, ErrorReport report) throws ReportException {
		try {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode json = mapper.readValue(jsonStr, JsonNode.class);
			JsonNode result = json.path("ErrorReportResult");

			// Uses get, not path, so the reply needs an explicit "error": null to count as
			// success. A missing key gives null, which ends in the parse-failure exception.
			JsonNode errJson = result.get("error");
			if (!(errJson instanceof NullNode)) {
				String message = errJson.path("message").getTextValue();
				throw new ReportException(message);
			}

			JsonNode resJson = result.path("resolution");
			// A missing field yields a null text value, so resolution or infoUrl is set to null.
			report.setResolution(resJson.path("resolution").getTextValue());
			report.setInfoUrl(resJson.path("infoUrl").getTextValue());

		} catch (ReportException err) {
			throw err;
		} catch (Exception ex) {
			throw new ReportException("Error parsing results from license server.", ex);
		}
	}

}
