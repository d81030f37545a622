/*
 * Plain holder of a product's identifier, install identifier, name and version, implementing
 * ProductInfo2 through getters and setters without validation.
 */
package com.sybetia.license;

public class ProductInfo implements ProductInfo2 {
  private String guid;
  private String installGuid;
  private String name;
  /**
   * A Float object, so the version can be null, as it is after the no-argument constructor.
   */
  private Float version;


  public ProductInfo() {
  }

  /**
   * Copies the four values from the ProductConfig once; later changes to that config are not
   * reflected here.
   */
  public ProductInfo(ProductConfig pro) {
    this.guid = pro.getGuid();
    this.name = pro.getName();
    this.installGuid = pro.getInstallGuid();
    this.version = pro.getVersion();
  }

  public ProductInfo(String guid, String name, String installGuid, Float version) {
    this.guid = guid;
    this.name = name;
    this.installGuid = installGuid;
    this.version = version;
  }

  @Override
  public String getGuid() {
    return guid;
  }

  @Override
  public String getInstallGuid() {
    return installGuid;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setInstallGuid(String installGuid) {
    this.installGuid = installGuid;
  }

  @Override
  public void setGuid(String guid) {
    this.guid = guid;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public Float getVersion() {
    return version;
  }

  @Override
  public void setVersion(Float version) {
    this.version = version;
  }

}
