/*
 * Declares how licenses are managed per product: lookup, creation, removal, activation, release
 * and refresh, state queries by ProductConfig, and rebuild. A manager is wired to a LicenseStore
 * and a LicenseServer client through setters and keeps a current owner.
 */
package com.sybetia.license;

import java.util.List;

public interface LicenseManager {

	public LicenseDetails getCurrentOwner();
	
	public void setCurrentOwner(LicenseDetails value);
	
	public void setLicenseStore(LicenseStore value);
	
	public LicenseStore getLicenseStore();
	
	public void setLicenseServiceClient(LicenseServer value);
	
	public LicenseServer getLicenseServiceClient();

	public License getLicense(ProductConfig pro) throws LicenseException;

	public boolean isActivated(ProductConfig pro) throws LicenseException;

	public boolean isExpired(ProductConfig pro) throws LicenseException;

	public boolean isInTrialMode(ProductConfig pro) throws LicenseException;

	public boolean isInFullMode(ProductConfig pro) throws LicenseException;

	public List<License> getLicenses() throws LicenseException;

	public License createLicense(ProductConfig pro) throws LicenseException;

	/**
	 * Removal can be requested by product configuration or by license object; both overloads
	 * report the outcome as a boolean.
	 */
	public boolean removeLicense(ProductConfig pro) throws LicenseException;

	public boolean removeLicense(License l) throws LicenseException;

	public void activateLicense(License l) throws LicenseException;

	public void releaseLicense(License l) throws LicenseException;

	public void refreshLicense(License l) throws LicenseException;

	public void rebuild() throws LicenseException;
	
}
