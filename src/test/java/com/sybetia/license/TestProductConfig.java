/*
 * Holds a product's identity, version, install id and two expiry settings, each a unit plus an
 * amount, one for the trial and one for the full term. It returns each value exactly as it was
 * passed in, so tests control every input a license is built from.
 */
package com.sybetia.license;

/**
 * The ProductConfig that a program using the library hands in; the tests build their products
 * with it.
 */
public class TestProductConfig implements ProductConfig
{
  private final String guid, name, installGuid;
  /**
   * Boxed, so a version can be null.
   */
  private final Float version;
  private final ExpiryUnit trialExpireType, expireType;
  private final int trialExpireAmount, expireAmount;

  /**
   * No argument is checked. Nulls and any amounts, including zero or negative ones, are stored as
   * given.
   */
  public TestProductConfig(String guid, String name, Float version, String installGuid,
      ExpiryUnit trialExpireType, int trialExpireAmount, ExpiryUnit expireType, int expireAmount)
  {
    this.guid = guid;
    this.name = name;
    this.version = version;
    this.installGuid = installGuid;
    this.trialExpireType = trialExpireType;
    this.trialExpireAmount = trialExpireAmount;
    this.expireType = expireType;
    this.expireAmount = expireAmount;
  }

  public String getGuid()
  { return guid; }

  public String getName()
  { return name; }

  public Float getVersion()
  { return version; }

  public String getInstallGuid()
  { return installGuid; }

  public ExpiryUnit getTrialExpireType()
  { return trialExpireType; }

  public int getTrialExpireAmount()
  { return trialExpireAmount; }

  public ExpiryUnit getExpireType()
  { return expireType; }

  public int getExpireAmount()
  { return expireAmount; }
}
