/*
 * Mutable holder pairing a login-related status category with optional descriptive text; a new
 * instance starts as OTHER with null text, and callers set both afterwards through the setters.
 */
package com.norvidor.client.arch.common;

public class UserStatus {
	
	private static final long serialVersionUID = 7362947621719229104L;

	public enum UserStatusType{PASSW_INCORRECT, PASSW_CHANGED, LOGGED_IN, NOT_LOGGED_IN, USER_NOT_RECOGNISED, OTHER};
	
	private UserStatusType userStatusType;
	
	private String userStatusText;
	
	public UserStatus(){
		userStatusText = null;
		userStatusType = UserStatusType.OTHER;
	}

	public UserStatusType getUserStatusType() {
		return userStatusType;
	}

	public void setUserStatusType(UserStatusType userStatusType) {
		this.userStatusType = userStatusType;
	}

	public String getUserStatusText() {
		return userStatusText;
	}

	public void setUserStatusText(String userStatusText) {
		this.userStatusText = userStatusText;
	}
}
