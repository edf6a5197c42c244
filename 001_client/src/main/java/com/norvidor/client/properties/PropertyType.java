/*
 * Lists the user-level property sets to load, each with the path segment appended to
 * "rest/property/" when the set is fetched.
 */
package com.norvidor.client.properties;

public enum PropertyType {
	CANCEL_OPERATION_TIMEOUTS("tradeCancelTimeouts"),
	DISCLAIMER_DUE_DATE("disclaimerDueDate");

	private String relativeEndpointPath;

	PropertyType(String relativeEndpointPath) {
		this.relativeEndpointPath = relativeEndpointPath;
	}

	public String getRelativeEndpointPath() {
		return relativeEndpointPath;
	}
}
