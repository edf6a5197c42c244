/*
 * Per-user account calls against the web services, covering password, expiry, permissions, login
 * rejection and disclaimers; all of them fail with WSException.
 */
package com.norvidor.client.webservices.interfaces;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.webservices.WSException;

public interface OasisUserService {
	/**
	 * Shared by every implementer and caller, because interface fields are implicitly public
	 * static final.
	 */
	String UNKNOWN= "UNKNOWN";
    void changePassword(User user, String newPassword)  throws WSException;
    void checkDayToExpiration(User user) throws WSException;
    void getUserPermissions(User user) throws WSException;
    String getRejectedLoginReason(User user) throws WSException;
    /**
     * Disclaimer calls take the username and password as plain Strings, not a User.
     */
    boolean getDisclaimerStatus(String username, String password) throws WSException;
    void acceptDisclaimer(String username, String password, String version, boolean accepted) throws WSException;
}
