/*
 * Read-only product identity, version, and the unit and amount for trial and full expiry, which
 * ProductLicense turns into license state.
 */
package com.sybetia.license;

public interface ProductConfig
{
  public String getGuid();

  public String getName();

  public Float getVersion();

  public String getInstallGuid();

  public ExpiryUnit getTrialExpireType();

  public int getTrialExpireAmount();

  public ExpiryUnit getExpireType();

  public int getExpireAmount();
}
