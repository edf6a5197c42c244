package com.norvidor.client.arch.common.helpers;

import java.util.UUID;

/**
 * Generates unguessable, unique ids for client-side request ids (quote requests, responses,
 * quoted orders).
 */
public class SecureIDGenerator {

	/**
	 * A random (SecureRandom based) UUID without dashes, 32 hex characters.
	 */
	public String getSecureID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
