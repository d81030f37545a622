package com.sybetia.license;

import java.util.List;

/**
 * LicenseManager2 handles the storage of license data.
 *
 */
public class LicenseManager2 implements LicenseManager {

	private LicenseDetails owner;
	private LicenseStore licenseStore;	
	private LicenseServer serviceClient;
	
	public LicenseManager2() {}
	
	public LicenseManager2(LicenseDetails owner, LicenseStore licenseStore, LicenseServer serviceClient) {
		this.owner = owner;
		this.licenseStore = licenseStore;
		this.serviceClient = serviceClient;
	}	
	
	@Override
	public boolean isActivated(ProductConfig config) throws LicenseException {
		// determine whether this product has been activated
		License license = getLicense(config);
		if(license == null) {
			return false;
		}			
		
		return license.isInTrialMode();
	}

	@Override
	public boolean isExpired(ProductConfig config) throws LicenseException {
		// This product has expired
		License license = getLicense(config);
		if(license == null) {
			return false;
		}
		
		return license.isExpired();
	}

	@Override
	public boolean isInTrialMode(ProductConfig config) throws LicenseException {
		// determine whether this product is activated but in trial mode
		License license = getLicense(config);
		if(license == null) {
			return false;
		}
		
		return license.isRevoked();
	}

	@Override
	public boolean isInFullMode(ProductConfig config) throws LicenseException {
		// determine whether this is a full, unrestricted product.
		License license = getLicense(config);
		if(license == null) {
			return false;
		}
		
		return license.isOffline();
	}

	
	@Override
	public synchronized License getLicense(ProductConfig config) throws LicenseException {
		// get the license for this product.
		if(!licenseStore.isLoaded()) {
			licenseStore.load();
		}

		try {
			for(License license : licenseStore.getLicenses()) {	

				ProductInfo2 productInfo = license.getProductInfo();
				LicenseDetails owner = license.getOwner();
				
				if(!productInfo.getGuid().equals(config.getGuid()) || !owner.getHolderId().equals(this.owner.getHolderId()))  { 
					continue;
				}
				
				boolean rewrite = false;
				
				if(!productInfo.getInstallGuid().equals(config.getInstallGuid())) {
					productInfo.setInstallGuid(config.getInstallGuid());
					rewrite = true;
				}
				
				if(!productInfo.getVersion().equals(config.getVersion())) {
					productInfo.setVersion(config.getVersion());
					rewrite = true;					
				}
				
				//update the license file with any changes
				if(rewrite) {
					licenseStore.save();
				}				
				
				return license;
			}
		}
		catch(Exception e) {
			throw new LicenseException("Error obtaining license for product", e);
		}
		
		return null;
	}
	

	@Override
	public synchronized List<License> getLicenses() throws LicenseException {
		// get the license for this product.
		if(!licenseStore.isLoaded()) {
			licenseStore.load();
		}

		return licenseStore.getLicenses();
	}	

	
	@Override
	public synchronized License createLicense(ProductConfig config) throws LicenseException {
		// create an empty license for this product. If it already exists, return that one.
		License license = getLicense(config);
		if(license != null) return license;		
		
		license = new ProductLicense(owner, config);
		licenseStore.addLicense(license);		
		licenseStore.save();
		
		return license;
	}
	
	
	@Override
	public synchronized boolean removeLicense(ProductConfig config) throws LicenseException {
		// remove the license for this product
		License license = getLicense(config);
		if(license == null) return false;
		
		return removeLicense(license);
	}	

	@Override
	public synchronized boolean removeLicense(License license) throws LicenseException {
		// remove the license for this product
		if(!licenseStore.isLoaded()) {
			licenseStore.load();
		}

		if(!licenseStore.removeLicense(license)) return false;
		
		licenseStore.save();
		
		return true;
	}	
	
	@Override
	public void activateLicense(License license) throws LicenseException {
		// activate the license for this product
		
		if(!licenseStore.isLoaded()) {
			licenseStore.load();
		}		
		
		serviceClient.activate(license);
		
		if(!licenseStore.getLicenses().contains(license)) {
			licenseStore.addLicense(license);
		}
		
		licenseStore.save();
	}

	
	@Override
	public void releaseLicense(License license) throws LicenseException {
		// release the license for this product
		
		if(!licenseStore.isLoaded()) {
			licenseStore.load();
		}		
		
		serviceClient.release(license);
		
		if(!licenseStore.getLicenses().contains(license)) {			
			licenseStore.addLicense(license);
		}
		
		licenseStore.save();
	}	
	

	/**
	 * Refresh the license against the server
	 * @param license the license to refresh
	 * @throws LicenseException
	 */
	@Override
	public void refreshLicense(License license) throws LicenseException {
		serviceClient.checkStatus(license);
	}
	
	
	@Override
	public LicenseStore getLicenseStore() {
		return licenseStore;
	}

	@Override
	public void setLicenseStore(LicenseStore licenseStore) {
		this.licenseStore = licenseStore;
	}


	@Override
	public LicenseServer getLicenseServiceClient() {
		return serviceClient;
	}

	@Override
	public void setLicenseServiceClient(LicenseServer serviceClient) {
		this.serviceClient = serviceClient;
	}

	@Override
	public LicenseDetails getCurrentOwner() {
		return owner;
	}
	
	@Override
	public void setCurrentOwner(LicenseDetails owner) {
		this.owner = owner;
	}

	@Override
	public void rebuild() throws LicenseException {
		licenseStore.rebuild();
	}
	
}
