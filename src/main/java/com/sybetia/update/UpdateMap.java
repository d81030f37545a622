package com.sybetia.update;

import java.util.HashMap;
import java.util.Map;

/**
 * Bean to perform JSON data binding for update repository updates data.
 * 
 */
public class UpdateMap {
	
	private Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Construct object with underlying map.
	 * @param values Values from JSON response.
	 */
	public UpdateMap(Map<String, Object> values) {
		this.values = values;
	}
	
	/**
	 * Get values from JSON response.
	 * @return Values from JSON response.
	 */
	public Map<String, Object> getValues() {
		return values;
	}
}
