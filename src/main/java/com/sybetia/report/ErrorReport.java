package com.sybetia.report;

import com.sybetia.license.ProductConfig;

/**
 * One error report. Callers fill in the software info, description and details.
 * ErrorReportClient.parseResponse fills in resolution and infoUrl from the server's answer.
 */
public class ErrorReport {

	/**
	 * Must be set before ErrorReportClient submits the report, because its GUIDs and version go
	 * into the request URL.
	 */
	private ProductConfig softwareInfo;
	private String description;
	private String details;
	private String resolution;
	private String infoUrl;

	public ErrorReport() {
	}

	/**
	 * Resolution and infoUrl stay null until a successful submission sets them.
	 */
	public ErrorReport(ProductConfig si, String desc, String det) {
		softwareInfo = si;
		description = desc;
		details = det;
	}

	/**
	 * @return the softwareInfo
	 */
	public ProductConfig getSoftwareInfo() {
		return softwareInfo;
	}

	/**
	 * @param softwareInfo
	 *            the softwareInfo to set
	 */
	public void setSoftwareInfo(ProductConfig softwareInfo) {
		this.softwareInfo = softwareInfo;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param d
	 *            the description to set
	 */
	public void setDescription(String d) {
		description = d;
	}

	/**
	 * @return the details
	 */
	public String getDetails() {
		return details;
	}

	/**
	 * @param d
	 *            the details to set
	 */
	public void setDetails(String d) {
		details = d;
	}

	/**
	 * @return the resolution
	 */
	public String getResolution() {
		return resolution;
	}

	/**
	 * @param resolution
	 *            the resolution to set
	 */
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	/**
	 * @return the infoUrl
	 */
	public String getInfoUrl() {
		return infoUrl;
	}

	/**
	 * @param infoUrl
	 *            the infoUrl to set
	 */
	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

}
