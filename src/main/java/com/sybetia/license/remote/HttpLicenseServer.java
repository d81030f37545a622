/*
 * Talks to a license web service over HTTP for the three LicenseServer operations. Each one builds
 * the same query URL from the license, sends it with its own verb (POST to activate, PUT to
 * release, GET for status) and passes the body to parseResponse, which writes dates, counts, owner
 * data and license type back into the license. Every failure, from URL building through transport
 * to parsing, reaches callers as a LicenseErrorException.
 */
package com.sybetia.license.remote;

import com.sybetia.env.OsType;
import com.sybetia.env.SystemUtils;
import com.sybetia.http.SimpleHttpClient;
import com.sybetia.license.ExpiryUnit;
import com.sybetia.license.License;
import com.sybetia.license.LicenseErrorException;
import com.sybetia.license.LicenseServer;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.NullNode;

public class HttpLicenseServer
implements LicenseServer
{
  private static Logger log = Logger.getLogger(HttpLicenseServer.class);



  /**
   * The service root, with or without a trailing slash. The no-arg constructor leaves it null,
   * which makes buildRequestUrl throw and the calling operation raise its bad-URL error.
   */
  private String baseUrl;



  public HttpLicenseServer()
  {
  }

  public HttpLicenseServer(String baseUrl)
  { this.baseUrl = baseUrl; }

  public String getBaseUrl()
  { return baseUrl; }

  public void setBaseUrl(String baseUrl)
  { this.baseUrl = baseUrl; }

  public void activate(License license)
  throws LicenseErrorException
  {
    HttpResponse response = null;
    URL url;
    try {
      // Any exception here, such as a null base URL, product field or key, becomes a bad-URL
      // LicenseErrorException before any network call.
      url = buildRequestUrl(license);
    } catch (Exception e) {
      throw new LicenseErrorException("Could not create license activation request, bad URL.", e);
    }
    String body;
    try {
      SimpleHttpClient client = new SimpleHttpClient();
      client.setHeader("Accept", "application/json");
      response = client.httpPost(url);

      // handle error
      if (!client.isSuccessful(response))
        throw new LicenseErrorException("Error communicating with license server.");

      // read results
      body = client.readBody(response);
    } catch (LicenseErrorException e) {
      // Rethrown as is, so the non-success error keeps its own message instead of being wrapped by
      // the generic handler below.
      throw e;
    } catch (Exception e) {
      throw new LicenseErrorException("Error communicating with license server.", e);
    }
    // Parsing runs outside the try, so its LicenseErrorException is not re-wrapped as a
    // communication error.
    parseResponse(body, license);
  }

  public void release(License license)
  throws LicenseErrorException
  {
    HttpResponse response = null;
    URL url;
    try {
      url = buildRequestUrl(license);
    } catch (Exception e) {
      throw new LicenseErrorException("Could not create license release request, bad URL.", e);
    }
    String body;
    try {
      SimpleHttpClient client = new SimpleHttpClient();
      client.setHeader("Accept", "application/json");
      // Uses PUT for release; the rest of the flow matches activate.
      response = client.httpPut(url);

      // handle error
      if (!client.isSuccessful(response))
        throw new LicenseErrorException("Error communicating with license server.");

      // read results
      body = client.readBody(response);
    } catch (LicenseErrorException e) {
      throw e;
    } catch (Exception e) {
      throw new LicenseErrorException("Error communicating with license server.", e);
    }
    parseResponse(body, license);
  }

  public void checkStatus(License license)
  throws LicenseErrorException
  {
    HttpResponse response = null;
    URL url;
    try {
      url = buildRequestUrl(license);
    } catch (Exception e) {
      throw new LicenseErrorException("Could not create license status request, bad URL.", e);
    }
    String body;
    try {
      SimpleHttpClient client = new SimpleHttpClient();
      client.setHeader("Accept", "application/json");
      // Uses GET for status; the reply updates the license just as after activation.
      response = client.httpGet(url);

      // handle error
      if (!client.isSuccessful(response))
        throw new LicenseErrorException("Error communicating with license server.");

      // read results
      body = client.readBody(response);
    } catch (LicenseErrorException e) {
      throw e;
    } catch (Exception e) {
      throw new LicenseErrorException("Error communicating with license server.", e);
    }
    parseResponse(body, license);
  }

  /**
   * Appends services/license/license.jsp to baseUrl, adding a slash only when missing, so a base
   * with or without a trailing slash gives the same path. The query carries the product GUID,
   * version, key, install GUID, OS code and name, and default language, with the string values
   * URL-encoded as UTF-8.
   */
  protected URL buildRequestUrl(License license)
  throws MalformedURLException, UnsupportedEncodingException
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.baseUrl);
    if (!this.baseUrl.endsWith("/"))
      buffer.append("/");
    buffer.append("services/license/license.jsp");
    buffer.append("?softwareGUID=");
    buffer.append(URLEncoder.encode(license.getProductInfo().getGuid(), "UTF-8"));
    buffer.append("&softwareVersion=");
    buffer.append(license.getProductInfo().getVersion());
    buffer.append("&softwareLicense=");
    buffer.append(URLEncoder.encode(license.getKey(), "UTF-8"));
    buffer.append("&installGUID=");
    buffer.append(URLEncoder.encode(license.getProductInfo().getInstallGuid(), "UTF-8"));
    buffer.append("&osID=");
    OsType osType = SystemUtils.getOsType();
    // An unknown OS type sends osID -1 with the raw OS name; a known type sends its code and its
    // display name, falling back to the raw name when there is no display name.
    if (osType == null) {
      buffer.append("-1");
      buffer.append("&osName=");
      buffer.append(URLEncoder.encode(SystemUtils.getOsName(), "UTF-8"));
    } else {
      buffer.append(OsType.toCode(osType));
      buffer.append("&osName=");
      String osName = OsType.toDisplayName(osType);
      if (osName == null) {
        osName = SystemUtils.getOsName();
      }
      buffer.append(URLEncoder.encode(osName, "UTF-8"));
    }
    buffer.append("&lang=");
    // Only the language code of the default locale is sent, for example en; the country is left
    // out.
    buffer.append(Locale.getDefault().getLanguage());
    if (log.isDebugEnabled()) {
      // the license key is masked in the log
      log.debug("build request URL: " + buffer.toString().replaceAll("softwareLicense=[^&]*", "softwareLicense=***"));
    }
    return (new URL(buffer.toString()));
  }

  /**
   * Reads the SoftwareLicenseResult object of the JSON reply and overwrites the license's
   * server-managed fields with its values, clearing dates the reply leaves at zero.
   */
  protected void parseResponse(String body, License license)
  throws LicenseErrorException
  {
    try {
      JsonNode node, error, item;
      node = (JsonNode)(new ObjectMapper()).readValue(body, JsonNode.class);
      node = node.path("SoftwareLicenseResult");
      error = node.get("error");
      // Any error value other than a JSON null stops parsing; an error object yields a
      // LicenseErrorException with its message and numeric code.
      if (!(error instanceof NullNode)) {
        String message = error.path("message").getTextValue();
        int code = error.path("code").getIntValue();
        throw new LicenseErrorException(message, code);
      }
      // The numbers come from the nested license object, while ownerGuid and ownerName are read
      // one level up, beside error; numbers missing under path read as 0.
      item = node.path("license");
      // Timestamps are epoch milliseconds, and 0 means none, so the matching date is cleared to
      // null.
      long activateDate = item.path("activateDate").getLongValue();
      long startDate = item.path("startDate").getLongValue();
      long endDate = item.path("endDate").getLongValue();
      long releaseDate = item.path("releaseDate").getLongValue();
      int releaseCount = item.path("releaseCount").getIntValue();
      int expireDays = item.path("expireDays").getIntValue();
      int expireUsage = item.path("expireUsage").getIntValue();
      String ownerGuid = node.path("ownerGuid").getTextValue();
      String ownerName = node.path("ownerName").getTextValue();

      // populate license
      if (activateDate != 0)
        license.setRenewalDate(new Date(activateDate));
      else
        license.setRenewalDate(null);
      if (startDate != 0)
        license.setLastCheckDate(new Date(startDate));
      else
        license.setLastCheckDate((Date)null);
      // The end date is stored through setStartDate, which is the value getStartDate reads.
      if (endDate != 0)
        license.setStartDate(new Date(endDate));
      else
        license.setStartDate(null);
      // releaseDate alone decides isInFullMode, as activateDate decides isInTrialMode; when both
      // are zero, a license with a trial unit counts as revoked.
      if (releaseDate != 0)
        license.setGracePeriodEnd(new Date(releaseDate));
      else
        license.setGracePeriodEnd(null);
      // releaseCount is stored through setTrialDays.
      license.setTrialDays(releaseCount);
      // Writes into the license's existing owner object; if getOwner returns null, the resulting
      // exception is wrapped as a parsing failure.
      license.getOwner().setOwnerGuid(ownerGuid);
      license.getOwner().setOwnerName(ownerName);

      // set license
      if (expireDays != 0) {
        // Both amounts go to the same uses count. The usage branch runs second and wins, so
        // expireDays 30 and expireUsage 5 leave a count of 5 with type USES. When both are zero,
        // the license type stays as it was.
        license.setUsesCount(expireDays);
        license.setLicenseType(ExpiryUnit.DAYS);
      }
      if (expireUsage != 0) {
        license.setUsesCount(expireUsage);
        license.setLicenseType(ExpiryUnit.USES);
      }
    } catch (LicenseErrorException e) {
      // Keeps the server's error message and code instead of wrapping them as a parsing failure.
      throw e;
    } catch (Exception e) {
      throw new LicenseErrorException("Error parsing results from license server.", e);
    }
  }
}
