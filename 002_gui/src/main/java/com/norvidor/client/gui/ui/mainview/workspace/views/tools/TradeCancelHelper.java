/*
 * Reads the two trade-cancel timeouts from the user-level property set CANCEL_OPERATION_TIMEOUTS,
 * fetched from the singleton registry, with one static method per key so callers need no reference
 * to the properties holder.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.properties.PropertyType;
import com.norvidor.client.properties.UserLevelPropertiesHolder;

import java.util.Map;

public class TradeCancelHelper {	

	public static int getTradeCancelTimeoutRequest() {
		UserLevelPropertiesHolder propertiesHolder = SingletonRegistry.getSingleton(UserLevelPropertiesHolder.class) ;
		Map<String, Object> map = (Map<String, Object>) propertiesHolder.getPropertySet(PropertyType.CANCEL_OPERATION_TIMEOUTS);					
		Integer value = (Integer) map.get("tradeCancelTimeoutRequest") ;
		// Unboxing the Integer into the int return value throws NullPointerException when the key
		// is absent; the same holds for the response timeout below.
		return value ;
	}
	
	public static int getTradeCancelTimeoutResponse() {		
		UserLevelPropertiesHolder propertiesHolder = SingletonRegistry.getSingleton(UserLevelPropertiesHolder.class) ;
		Map<String, Object> map = (Map<String, Object>) propertiesHolder.getPropertySet(PropertyType.CANCEL_OPERATION_TIMEOUTS);					
		Integer value = (Integer) map.get("tradeCancelTimeoutResponse") ;
		return value ;
	}	
}
