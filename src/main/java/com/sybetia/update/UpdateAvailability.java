package com.sybetia.update;

/**
 * Result bean that indicates update availability status.
 * 
 */
public class UpdateAvailability {
	
	private long updates = 0;
	private long criticalUpdates = 0;
	private long associations = 0;

	/**
	 * Construct object with values.
	 * @param updates The number of available updates.
	 * @param criticalUpdates The number of critical updates available.
	 * @param associations The number of associated updates.
	 */
	public UpdateAvailability(long updates, long criticalUpdates, long associations) {
		this.updates = updates;
		this.criticalUpdates = criticalUpdates;
		this.associations = associations;
	}
	
	/**
	 * Get the number of available updates.
	 * @return The number of available updates.
	 */
	public long getUpdates() {
		return updates;
	}

	/**
	 * Get the number of critical updates available.
	 * @return The number of critical updates available.
	 */
	public long getCriticalUpdates() {
		return criticalUpdates;
	}

	/**
	 * Get the number of associated updates.
	 * @return The number of associated updates.
	 */
	public long getAssociations() {
		return associations;
	}
}
