package com.norvidor.client.events.external;

/**
 * Indicates the type of allocation information being sent.
 */
public enum AllocationType {

	/**
	 * Carried by AllocationRequestEvent alongside the request it describes.
	 */
	Allocation,
	GiveUp
}
