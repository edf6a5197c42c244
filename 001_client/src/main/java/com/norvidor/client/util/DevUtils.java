/*
 * True when either the wipMode system property or the registry flag is set.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.services.config.register.OasisRegistry;

public class DevUtils {

	public static boolean wipMode () {
		return Boolean.getBoolean("wipMode") || OasisRegistry.instance().getBoolean("wipMode");
	}
}
