/*
 * Keeps a license's key, owner details, product info, trial window and full-license window, and
 * answers expiry and mode questions from them. The config constructor copies the owner and
 * product, records both expiry units, and then sets dates from the current time or use limits.
 * HttpLicenseServer.parseResponse later overwrites the full-license dates, the renewal and grace
 * period dates, the counts and the license type from the server reply. isExpired, isRevoked and
 * isOffline chain through isInTrialMode and isInFullMode, which depend only on whether the renewal
 * and grace period dates are set.
 */
package com.sybetia.license;

import java.util.Date;

import com.sybetia.util.DateUtils;

public class ProductLicense
implements License
{
  /**
   * These defaults let a no-arg instance answer getOwner and getProductInfo with empty objects
   * rather than null.
   */
  private LicenseDetails details = new LicenseDetailsImpl();
  private ProductInfo2 product = new ProductInfo();
  private String licenseKey;
  private Date createdDate = new Date();
  /**
   * Accessor names differ from the fields. Trial start and end use the activation and expiry date
   * accessors. The full start uses the last check date accessors. The full end is read by
   * getStartDate and written by setStartDate. activateDate uses the renewal accessors and
   * releaseDate the grace period accessors.
   */
  private Date startDate, endDate, trialStartDate, trialEndDate, activateDate, releaseDate;
  /**
   * All counters start at zero, which isExpired rejects with a LicenseException when the matching
   * unit is USES.
   */
  private int releaseCount, trialMaxUsage, expireAmount, usageCount;
  /**
   * With both units at NONE, isValid and isActivated return false until a unit is set.
   */
  private ExpiryUnit trialType = ExpiryUnit.NONE, expireType = ExpiryUnit.NONE;

  public ProductLicense()
  {
  }

  public ProductLicense(LicenseDetails details, ProductConfig config)
  {
    // Copies details into a new LicenseDetailsImpl, so setters later called on the caller's object
    // do not change this license.
    this.details = new LicenseDetailsImpl(details);
    this.product = new ProductInfo(config);
    // Both units are recorded even when NONE or USES; configureTrial and configureExpiry then read
    // the units and amounts from config themselves.
    setExpiryUnit(config.getTrialExpireType());
    configureTrial(config);
    setLicenseType(config.getExpireType());
    configureExpiry(config);
  }

  /**
   * For an hour, day, month or year unit, sets the activation date to now and the expiry date to
   * the result of the DateUtils helper for that unit given now and the trial amount. USES with
   * amount 5 sets the uses limit to 5 and leaves both trial dates null. Any other unit changes
   * nothing.
   */
  protected void configureTrial(ProductConfig config)
  {
    if (config.getTrialExpireType() == ExpiryUnit.HOURS) {
      Date date = new Date();
      this.setActivationDate(date);
      this.setExpiryDate(DateUtils.addHours(date, config.getTrialExpireAmount()));
    } else if (config.getTrialExpireType() == ExpiryUnit.DAYS) {
      Date date = new Date();
      this.setActivationDate(date);
      this.setExpiryDate(DateUtils.addDays(date, config.getTrialExpireAmount()));
    } else if (config.getTrialExpireType() == ExpiryUnit.MONTHS) {
      Date date = new Date();
      this.setActivationDate(date);
      this.setExpiryDate(DateUtils.addMonths(date, config.getTrialExpireAmount()));
    } else if (config.getTrialExpireType() == ExpiryUnit.YEARS) {
      Date date = new Date();
      this.setActivationDate(date);
      this.setExpiryDate(DateUtils.addYears(date, config.getTrialExpireAmount()));
    } else if (config.getTrialExpireType() == ExpiryUnit.USES) {
      this.setUsesLimit(config.getTrialExpireAmount());
    }
  }

  /**
   * Applies the same rules to the full license: a time unit stores now as the full start and the
   * DateUtils result as the full end, and USES stores the amount through setUsesCount.
   */
  protected void configureExpiry(ProductConfig config)
  {
    if (config.getExpireType() == ExpiryUnit.HOURS) {
      Date date = new Date();
      this.setLastCheckDate(date);
      this.setStartDate(DateUtils.addHours(date, config.getExpireAmount()));
    } else if (config.getExpireType() == ExpiryUnit.DAYS) {
      Date date = new Date();
      this.setLastCheckDate(date);
      this.setStartDate(DateUtils.addDays(date, config.getExpireAmount()));
    } else if (config.getExpireType() == ExpiryUnit.MONTHS) {
      Date date = new Date();
      this.setLastCheckDate(date);
      this.setStartDate(DateUtils.addMonths(date, config.getExpireAmount()));
    } else if (config.getExpireType() == ExpiryUnit.YEARS) {
      Date date = new Date();
      this.setLastCheckDate(date);
      this.setStartDate(DateUtils.addYears(date, config.getExpireAmount()));
    } else if (config.getExpireType() == ExpiryUnit.USES) {
      this.setUsesCount(config.getExpireAmount());
    }
  }

  public String getKey()
  { return licenseKey; }

  public void setKey(String value)
  { this.licenseKey = value; }

  public Date getIssueDate()
  { return createdDate; }

  public void setIssueDate(Date date)
  { this.createdDate = date; }

  public Date getActivationDate()
  { return trialStartDate; }

  public void setActivationDate(Date date)
  { this.trialStartDate = date; }

  public Date getExpiryDate()
  { return trialEndDate; }

  public void setExpiryDate(Date date)
  { this.trialEndDate = date; }

  public Date getLastCheckDate()
  { return startDate; }

  public void setLastCheckDate(Date date)
  { this.startDate = date; }

  public Date getStartDate()
  { return endDate; }

  public void setStartDate(Date date)
  { this.endDate = date; }

  public Date getRenewalDate()
  { return activateDate; }

  public void setRenewalDate(Date date)
  { this.activateDate = date; }

  public Date getGracePeriodEnd()
  { return releaseDate; }

  public void setGracePeriodEnd(Date date)
  { this.releaseDate = date; }

  public int getTrialDays()
  { return this.releaseCount; }

  public void setTrialDays(int days)
  { this.releaseCount = days; }

  public int getUsesCount()
  { return this.expireAmount; }

  public void setUsesCount(int count)
  { this.expireAmount = count; }

  public int getMaxUsers()
  { return this.usageCount; }

  public void setMaxUsers(int users)
  { this.usageCount = users; }

  public int getUsesLimit()
  { return this.trialMaxUsage; }

  public void setUsesLimit(int limit)
  { this.trialMaxUsage = limit; }

  /**
   * True once any trial unit other than NONE is set, even with no trial dates.
   */
  public boolean isValid()
  {
    return (this.getExpiryUnit() != ExpiryUnit.NONE);
  }

  /**
   * True once a full-license unit other than NONE is set; parseResponse sets DAYS or USES when the
   * server sends a nonzero amount.
   */
  public boolean isActivated()
  {
    return (this.getLicenseType() != ExpiryUnit.NONE);
  }

  /**
   * Checks the trial window first, then the full window, and returns false when neither decides
   * the result.
   */
  public boolean isExpired()
  throws LicenseException
  {
    // if trial has type
    if ((isValid()) && (this.isRevoked())) {
      // This branch runs only with a trial unit set and neither a renewal nor a grace period date,
      // since that is when isRevoked is true. With USES, limit 10 and a getMaxUsers count of 10
      // the license is expired, while a count of 9 is not.
      if (this.getExpiryUnit() == ExpiryUnit.USES) {
        if (this.getUsesLimit() == 0)
          throw new LicenseException("Max usage cannot be zero");
        if (this.getMaxUsers() >= this.getUsesLimit())
          return true;
        else
          return false;
      }
      // Before the activation date the result is false at once, without looking at the full
      // license. After the expiry date the result is true. Inside the window, control falls
      // through to the full-license check.
      Date start = this.getActivationDate();
      Date end = this.getExpiryDate();
      if (start == null)
        throw new LicenseException("Trial start date cannot be null");
      if (end == null)
        throw new LicenseException("Trial end date cannot be null");
      Date now = new Date();
      if (now.before(start))
        return false;
      if (now.after(end))
        return true;
    }
    // Uses the same rules with getUsesCount as the cap and the full start and end dates; a zero
    // cap or a missing date raises LicenseException rather than giving a result.
    if (this.isActivated()) {
      if (this.getLicenseType() == ExpiryUnit.USES) {
        if (this.getUsesCount() == 0)
          throw new LicenseException("Max usage cannot be zero");
        if (this.getMaxUsers() >= this.getUsesCount())
          return true;
        else
          return false;
      }
      Date start = this.getLastCheckDate();
      Date end = this.getStartDate();
      if (start == null)
        throw new LicenseException("Start date cannot be null");
      if (end == null)
        throw new LicenseException("End date cannot be null");
      Date now = new Date();
      if (now.before(start))
        return false;
      if (now.after(end))
        return true;
    }
    // Reached when no unit applies or the current time lies inside every window checked.
    return false;
  }

  /**
   * Looks only at the trial expiry date and ignores units and uses; no date means not expired, and
   * Date.after is strict, so the exact expiry instant is not yet expired.
   */
  public boolean isTrialExpired()
  throws LicenseException
  {
    Date date = this.getExpiryDate();
    if (date == null)
      return false; // no expiry
    Date now = new Date();
    if (now.after(date))
      return true;
    return false;
  }

  public boolean isInTrialMode()
  throws LicenseException
  {
    // Trial mode means only that a renewal date is set, which parseResponse does for a nonzero
    // activateDate.
    if (this.getRenewalDate() != null)
      return true;
    return false;
  }

  public boolean isInFullMode()
  throws LicenseException
  {
    // Full mode means only that a grace period end is set, which comes from the server's nonzero
    // releaseDate.
    if (this.getGracePeriodEnd() != null)
      return true;
    return false;
  }

  public boolean isRevoked()
  throws LicenseException
  {
    // Revoked only when a trial unit is set and neither the renewal date nor the grace period end
    // is set.
    if (this.getExpiryUnit() == ExpiryUnit.NONE)
      return false;
    if (this.isInTrialMode())
      return false;
    if (this.isInFullMode())
      return false;
    return true;
  }

  public boolean isOffline()
  throws LicenseException
  {
    // Offline whenever isRevoked says not revoked, so a license with no trial unit counts as
    // offline.
    if (this.isRevoked())
      return false;
    return true;
  }

  public LicenseDetails getOwner()
  { return details; }

  public void setOwner(LicenseDetails value)
  { this.details = value; }

  public ProductInfo2 getProductInfo()
  { return product; }

  public void setProductInfo(ProductInfo2 value)
  { this.product = value; }

  public ExpiryUnit getExpiryUnit()
  { return this.trialType; }

  public void setExpiryUnit(ExpiryUnit value)
  { this.trialType = value; }

  public ExpiryUnit getLicenseType()
  { return this.expireType; }

  public void setLicenseType(ExpiryUnit value)
  { this.expireType = value; }

  public String toString()
  {
    // A null product info or owner leaves its label with nothing after it, and unset dates print
    // as null.
    StringBuffer buffer = new StringBuffer();
    buffer.append("Start: ");
    buffer.append(this.getLastCheckDate());
    buffer.append(" End: ");
    buffer.append(this.getStartDate());
    buffer.append(" Activate: ");
    buffer.append(this.getRenewalDate());
    buffer.append(" Product: ");
    if (this.getProductInfo() != null) {
      buffer.append(this.getProductInfo().getName());
    }
    buffer.append(" Install GUID: ");
    if (this.getProductInfo() != null) {
      buffer.append(this.getProductInfo().getInstallGuid());
    }
    buffer.append(" Owner: ");
    if (this.getOwner() != null) {
      buffer.append(this.getOwner().getOwnerName());
    }
    return (buffer.toString());
  }
}
