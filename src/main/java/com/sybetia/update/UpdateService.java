package com.sybetia.update;

import com.sybetia.license.License;
import com.sybetia.license.ProductConfig;

/**
 * The basic interface for all external update services.
 * 
 */
public interface UpdateService {
	
	/** The expected protocol version. */
	public static final int PROTOCOL_VERSION = 1;
	
	/**
	 * Check update availability.
	 * @param productConfig The configuration info for this Product.
	 * @return Update availability result for this Product.
	 * @throws UpdateException if an error occurs.
	 */
	public UpdateAvailability checkAvailability(ProductConfig productConfig) throws UpdateException;
	
	/**
	 * Check update availability.
	 * @param license The License of the Product to check for updates.
	 * @return Update availability result for a given License.
	 * @throws UpdateException if an error occurs.
	 */
	public UpdateAvailability checkAvailability(License license) throws UpdateException;
	
	/**
	 * List all available updates for a Product.
	 * @param productConfig The configuration info for this Product.
	 * @return Map of info about each update.
	 * @throws UpdateException if an error occurs.
	 */
	public UpdateMap listUpdates(ProductConfig productConfig) throws UpdateException;
	
	/**
	 * List all available updates for a Product.
	 * @param license The License of the Product to check for updates.
	 * @return Map of info about each update.
	 * @throws UpdateException if an error occurs.
	 */
	public UpdateMap listUpdates(License license) throws UpdateException;
}
