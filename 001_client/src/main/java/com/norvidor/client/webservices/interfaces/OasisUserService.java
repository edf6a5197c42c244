package com.norvidor.client.webservices.interfaces;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.webservices.WSException;

public interface OasisUserService {
	/**
	 * UNKNOWN is an interface constant, so implementing classes can use it without qualifying it.
	 */
	String UNKNOWN= "UNKNOWN";
    void changePassword(User user, String newPassword)  throws WSException;
    void checkDayToExpiration(User user) throws WSException;
    void getUserPermissions(User user) throws WSException;
    String getRejectedLoginReason(User user) throws WSException;
    /**
     * Disclaimer calls take the user's name as a plain String, not a User.
     */
    boolean getDisclaimerStatus(String disclaimer, String user) throws WSException;
    void acceptDisclaimer(String user, String disclaimer, String response, boolean show) throws WSException;
}
