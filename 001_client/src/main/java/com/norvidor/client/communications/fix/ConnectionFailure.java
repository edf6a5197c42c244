/*
 * Lists the reasons a connection attempt can fail. getInstance maps a name to a constant and falls
 * back to NO_CONNECTION_FAILURE_REASON_AVAILABLE for unknown names.
 */
package com.norvidor.client.communications.fix;

public enum ConnectionFailure {

	TIMEOUT, 
	CHECK_FOR_EXISTING_CONNECTION, 
	NO_CONNECTION_FAILURE_REASON_AVAILABLE, 
	WRONG_USER_OR_PASSWORD, 
	USER_DISABLED, 
	DISCLAIMER_DECLINED,
	EXPIRED, 
	NO_PERMISSION;
	
	public static void main(String[] args) {
		ConnectionFailure cf = ConnectionFailure.valueOf("WRONG_USER_OR_PASSWORD");
		System.out.println(cf);
		// Prints NO_CONNECTION_FAILURE_REASON_AVAILABLE, because the text matches no constant
		// name.
		cf = ConnectionFailure.getInstance("SOMETHING WENT WRONG");
		System.out.println(cf);
	}
	
    public static ConnectionFailure getInstance(String name) {
        try {
        	// valueOf needs the exact constant name, case included; a null name throws
        	// NullPointerException, which this catch does not handle.
        	return ConnectionFailure.valueOf(name);
        } catch (IllegalArgumentException e) {
        	return NO_CONNECTION_FAILURE_REASON_AVAILABLE;
        }
    }
}
