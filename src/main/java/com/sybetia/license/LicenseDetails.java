/*
 * Declares a license's owner and holder identity, its offline and trial flags, its license date
 * and its protection status as paired getters and setters; ProductLicense keeps one as its owner
 * details.
 */
package com.sybetia.license;

import java.util.Date;

public interface LicenseDetails
{
  public String getOwnerGuid();
  public void setOwnerGuid(String value);

  public String getOwnerName();
  public void setOwnerName(String value);

  public String getHolderId();
  public void setHolderId(String value);

  public String getHolderName();
  public void setHolderName(String value);

  public boolean isOffline();
  public void setOffline(boolean value);

  public boolean isTrial();
  public void setTrial(boolean value);

  public Date getLicenseDate();
  public void setLicenseDate(Date date);

  public ProtectionMode getStatus();
  public void setStatus(ProtectionMode value);
}
