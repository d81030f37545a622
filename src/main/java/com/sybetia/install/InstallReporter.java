package com.sybetia.install;

import com.sybetia.license.License;
import com.sybetia.license.ProductConfig;

/**
 * Both overloads send the same report; the License form can also carry a license key.
 */
public interface InstallReporter {
	/**
	 * Sends an install statistics message to a configured server.
	 * 
	 */
	public void reportInstall(ProductConfig product) throws InstallException;
	
	/**
	 * Sends an install statistics message to a configured server.
	 * 
	 */
	public void reportInstall(License license) throws InstallException;
}
