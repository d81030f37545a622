/*
 * Mutable product identity; ProductLicense holds one, and HttpLicenseServer sends its guid,
 * version and install guid in request URLs.
 */
package com.sybetia.license;

/**
 * Product information interface.
 */
public interface ProductInfo2
{
  public String getGuid();
  public void setInstallGuid(String value);

  public String getName();
  public void setName(String value);

  public Float getVersion();
  public void setVersion(Float value);

  public String getInstallGuid();
  public void setGuid(String value);
}
