/*
 * Declares the contract for one license record: its key, a set of lifecycle dates, trial, use and
 * user limits, owner and product details, and status checks. Five of the seven status checks may
 * throw LicenseException; isValid and isActivated cannot.
 */
package com.sybetia.license;

import java.util.Date;

public interface License {
	public String getKey();

	public void setKey(String key);

	public Date getIssueDate();

	public void setIssueDate(Date date);

	public Date getActivationDate();

	public void setActivationDate(Date date);

	public Date getExpiryDate();

	public void setExpiryDate(Date date);

	public Date getLastCheckDate();

	public void setLastCheckDate(Date date);

	public Date getStartDate();

	public void setStartDate(Date date);

	public Date getRenewalDate();

	public void setRenewalDate(Date date);

	public Date getGracePeriodEnd();

	public void setGracePeriodEnd(Date date);

	/**
	 * Trial length and use limits are plain ints, kept apart from the date fields.
	 */
	public int getTrialDays();

	public void setTrialDays(int value);

	public int getUsesLimit();

	public void setUsesLimit(int value);

	public int getUsesCount();

	public void setUsesCount(int value);

	public int getMaxUsers();

	public void setMaxUsers(int value);

	public boolean isValid();

	public boolean isActivated();

	public boolean isExpired() throws LicenseException;

	public boolean isInTrialMode() throws LicenseException;

	public boolean isInFullMode() throws LicenseException;

	public boolean isRevoked() throws LicenseException;

	public boolean isOffline() throws LicenseException;

	public LicenseDetails getOwner();

	public void setOwner(LicenseDetails value);

	public ProductInfo2 getProductInfo();

	public void setProductInfo(ProductInfo2 product);

	public ExpiryUnit getExpiryUnit();

	public void setExpiryUnit(ExpiryUnit value);

	/**
	 * The license type reuses ExpiryUnit, the same enum as getExpiryUnit, so a type and an expiry
	 * unit share one set of values.
	 */
	public ExpiryUnit getLicenseType();

	public void setLicenseType(ExpiryUnit value);
}
