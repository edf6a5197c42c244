/*
 * Holds user-level property sets keyed by PropertyType. The sets come either from a ready map or
 * from one REST GET per enum constant, with each JSON body parsed into a map. loadProperties does
 * nothing once the map is non-empty, so loading from a map first prevents any fetch. Callers read
 * a set through getPropertySet, whose generic return is an unchecked cast.
 */
package com.norvidor.client.properties;

import com.norvidor.client.util.JsonHelper;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.rest.RestService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UserLevelPropertiesHolder extends RestService {

	private static final Logger log = LoggerFactory.getLogger(UserLevelPropertiesHolder.class);

	private Map<PropertyType, Object> properties = new HashMap<PropertyType, Object>();

	@SuppressWarnings ("unchecked")
	public <T> T getPropertySet(PropertyType key) {
		return  (T) properties.get(key);
	}

	public void loadPropertiesFromMap(Map<PropertyType, Object> propertySets) {
		// Keeps the caller's map itself rather than a copy, so a later loadProperties puts into
		// that map, and only if it is empty.
		this.properties = propertySets;
	}

	public void loadProperties() throws WSException {
		if (!properties.isEmpty()) {
			log.info("UserLevelPropertiesHolder already loaded.");
			return;
		}
		Map<String, Object> data;
		// Types are fetched in enum order. If one request fails, the sets already fetched stay in
		// the map, and because the map is then non-empty, a later call returns without fetching
		// the rest.
		for (PropertyType type : PropertyType.values()) {
			String response = sendGetRequest("rest/property/" + type.getRelativeEndpointPath(), null);
			// A null or blank body is treated as an error, so no type is stored without data.
			if (response == null || response.trim().isEmpty()) {
				throw new WSException("Empty response for property" + type);
			}
			data = JsonHelper.fromJsonString(response, Map.class);

			properties.put(type, data);
			log.info("Loaded user-level property set : " + type + " : " + data);
		}
	}

}
