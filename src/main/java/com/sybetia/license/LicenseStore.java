package com.sybetia.license;

import java.util.List;

/**
 * Keeps License objects. load and save move them between memory and storage.
 */
public interface LicenseStore
{
  public int getVersion();

  public boolean isLoaded();

  /**
   * Loads the license store into memory.
   *
   * @throws LicenseException on any error.
   */
  public void load()
  throws LicenseException;

  /**
   * Saves the license store to storage.
   *
   * @throws LicenseException on any error.
   */
  public void save()
  throws LicenseException;

  /**
   * Rebuilds the license store.
   *
   * @throws LicenseException on any error.
   */
  public void rebuild()
  throws LicenseException;

  public List<License> getLicenses();
  public void addLicense(License license);
  /**
   * Returns whether the license was removed.
   */
  public boolean removeLicense(License license);
}
