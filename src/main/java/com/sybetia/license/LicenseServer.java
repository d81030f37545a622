package com.sybetia.license;

public interface LicenseServer
{
  /**
   * Result codes run from 1 through 9. Zero is not a result code, so an unset int never matches
   * any of them.
   */
  public static final int RESULT_SUCCESS = 1;
  public static final int RESULT_INVALID_KEY = 2;
  public static final int RESULT_EXPIRED = 3;
  public static final int RESULT_LIMIT_REACHED = 4;
  public static final int RESULT_ALREADY_ACTIVATED = 5;
  public static final int RESULT_NOT_FOUND = 6;
  public static final int RESULT_REVOKED = 7;
  public static final int RESULT_SERVER_ERROR = 8;
  public static final int RESULT_UNKNOWN = 9;



  /**
   * Activate the given license with the remote server.
   *
   * @param license the license to be activated.
   * @throws LicenseErrorException on any activation error.
   */
  public void activate(License license)
  throws LicenseErrorException;

  /**
   * Release the given license with the remote server.
   *
   * @param license the license to be released.
   * @throws LicenseErrorException on any release error.
   */
  public void release(License license)
  throws LicenseErrorException;

  /**
   * Request the current status of the given license.
   *
   * @param license the license to check status on.
   * @throws LicenseErrorException on any status error.
   */
  public void checkStatus(License license)
  throws LicenseErrorException;
}
