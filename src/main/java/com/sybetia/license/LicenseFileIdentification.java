/*
 * Serializable record of a user name, a macDump string, a creation time and named interface
 * values, used to identify a computer or user. The values are plain properties, and interfaces can
 * be filled entry by entry through addInterface.
 */
package com.sybetia.license;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores computer's or user's identification.
 */
public class LicenseFileIdentification
implements Serializable
{
  /**
   * A fixed serialVersionUID keeps earlier serialized instances readable after compatible changes
   * to the class.
   */
  private static final long serialVersionUID = -8883674531909756137L;

  private String userName;
  private String macDump;
  /**
   * Defaults to the moment of construction, not of serialization.
   */
  private Date createDate = new Date();
  /**
   * Starts as an empty HashMap so addInterface works without a prior setInterfaces; after
   * setInterfaces(null), addInterface throws NullPointerException.
   */
  private Map<String,String> interfaces = new HashMap<String,String>();

  public LicenseFileIdentification()
  {
  }

  public String getUserName()
  { return userName; }

  public void setUserName(String userName)
  { this.userName = userName; }

  public String getMacDump()
  { return macDump; }

  public void setMacDump(String macDump)
  { this.macDump = macDump; }

  public Date getCreateDate()
  { return createDate; }

  public void setCreateDate(Date createDate)
  { this.createDate = createDate; }

  /**
   * Returns the live map, so callers' changes alter this object's state.
   */
  public Map<String, String> getInterfaces()
  { return interfaces; }

  public void setInterfaces(Map<String, String> interfaces)
  { this.interfaces = interfaces; }

  public void addInterface(String name, String value)
  {
    // Adding an existing name replaces its value, as HashMap.put does.
    this.interfaces.put(name, value);
  }

  @Override
  public String toString()
  {
    return "LicenseFileIdentification [userName=" + userName
        + ", macDump=" + macDump + ", createDate=" + createDate + ", interfaces="
        + interfaces + "]";
  }
}
