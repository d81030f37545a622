/*
 * Holds license owner and holder data in plain fields behind the LicenseDetails accessors, with no
 * checks on what is set. The copy constructor lets ProductLicense take its own instance from any
 * LicenseDetails.
 */
package com.sybetia.license;

import java.util.Date;

public class LicenseDetailsImpl
implements LicenseDetails
{
  private boolean trial, offline;
  /**
   * Status starts as SAFE, so a default-constructed instance has a non-null status until a caller
   * sets null.
   */
  private ProtectionMode status = ProtectionMode.SAFE;
  private Date licenseDate;
  private String holderName, ownerName;
  private String holderId, ownerGuid;

  public LicenseDetailsImpl()
  {
  }

  /**
   * Utility constructor for copying another implementation.
   *
   * @param details the other implementation of details.
   */
  public LicenseDetailsImpl(LicenseDetails details)
  {
    // Copies field by field through the interface getters, storing the Date and Strings the source
    // returns without cloning them; a null details argument fails with a NullPointerException
    // here.
    this.trial = details.isTrial();
    this.offline = details.isOffline();
    this.licenseDate = details.getLicenseDate();
    this.status = details.getStatus();
    this.holderName = details.getHolderName();
    this.ownerName = details.getOwnerName();
    this.holderId = details.getHolderId();
    this.ownerGuid = details.getOwnerGuid();
  }

  public boolean isTrial()
  { return trial; }

  public boolean isOffline()
  { return offline; }

  public Date getLicenseDate()
  { return licenseDate; }

  public ProtectionMode getStatus()
  { return status; }

  public String getHolderName()
  { return holderName; }

  public String getOwnerGuid()
  { return ownerGuid; }

  public String getOwnerName()
  { return ownerName; }

  public void setTrial(boolean value)
  { this.trial = value; }

  public void setOffline(boolean value)
  { this.offline = value; }

  public void setLicenseDate(Date date)
  { this.licenseDate = date; }

  public void setHolderName(String value)
  { this.holderName = value; }

  public void setOwnerGuid(String guid)
  { this.ownerGuid = guid; }

  public void setStatus(ProtectionMode value)
  { this.status = value; }

  public void setOwnerName(String value)
  { this.ownerName = value; }

  public String getHolderId()
  { return holderId; }

  public void setHolderId(String value)
  { this.holderId = value; }
}
