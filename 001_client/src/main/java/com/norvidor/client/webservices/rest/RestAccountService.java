/*
 * Sends account requests for a user as JSON POST bodies through the inherited sendPostRequest,
 * then parses each JSON response into a map and turns it into a DTO or a boolean. When the server
 * call fails, the WSException message is itself parsed as JSON. Its result string is matched
 * against the Reason enum, and the chosen localized text, filled with any returned values, becomes
 * the message of the method's own checked exception. The static main and its helpers run
 * createAccount against a local server.
 */
package com.norvidor.client.webservices.rest;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.AccountCreationException;
import com.norvidor.client.services.connection.manager.AccountUpdateException;
import com.norvidor.client.util.JsonHelper;
import com.norvidor.client.webservices.AccountOnDemandCreationException.Reason;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.dto.AccountOnDemandDTO;
import com.norvidor.client.webservices.interfaces.OasisAccountService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestAccountService extends RestService implements OasisAccountService {
	private static final Log log = LogFactory.getLog(RestAccountService.class);
	public static final boolean TOGGLE = true;
	/**
	 * Keys shared by the request bodies and by the response maps read in convert.
	 */
	public static final String ACCOUNT_ID = "accountId";
	public static final String MERVAL_ID = "mervalId";
	public static final String CUIT = "cuit";
	public static final String OWNERSHIP = "ownership";

	/**
	 * Casts each field directly, so cuit must arrive as a value JsonHelper yields as Long and
	 * ownership as a Boolean, even though both are sent as strings. Otherwise a ClassCastException
	 * escapes createAccount, whose catch handles only WSException.
	 */
	private AccountOnDemandDTO convert(Map<String, Object> resultMap) {
		return new AccountOnDemandDTO((String)resultMap.get(ACCOUNT_ID), (Long)resultMap.get(CUIT), (String)resultMap.get(MERVAL_ID), (Boolean)resultMap.get(OWNERSHIP));
	}
	
	@Override
	public AccountOnDemandDTO createAccount(User user, String cuit, String mervalAccount, boolean ownership) throws AccountCreationException {
		Map<String,String> map = new HashMap<>();
		map.put(CUIT, cuit);
		map.put(MERVAL_ID, mervalAccount);
		// Ownership is sent as the string "true" or "false", because the body map holds only
		// strings.
		map.put(OWNERSHIP, ""+ownership);
		String body=JsonHelper.toJsonString(map);
		log.debug("Body : " + body);

		try {
			String response = sendPostRequest( "rest/accounts/findOrCreateMervalAccount/", user, body, true);
			log.info("createAccount() successful : " + response);
			@SuppressWarnings("unchecked")
			final Map<String, Object> resultMap = JsonHelper.fromJsonString(response, Map.class);
			return convert(resultMap);
		} catch (WSException e) {
			// Only the translated text is kept; the WSException is not attached as a cause.
			final String localMessage=translateWSException(e);
			throw new AccountCreationException(localMessage);
		}
	}

	@Override
	public Boolean addAccountAlias(User user, String accountId, String mervalId) throws AccountUpdateException {
		Map<String,String> map = new HashMap<>();
		map.put(ACCOUNT_ID, accountId);
		map.put(MERVAL_ID, mervalId);
		String body=JsonHelper.toJsonString(map);
		log.debug("Body : " + body);

		try {
			String result = null;
			String[] values = null;
			String response = sendPostRequest( "rest/accounts/addMervalAliasForAccount/", user, body, true);
			log.info("addAccountAlias() response : " + response);
			@SuppressWarnings("unchecked")
			final Map<String, Object> resultMap = JsonHelper.fromJsonString(response, Map.class);
			// If result is missing, this holds null, and the equals call below then throws
			// NullPointerException, which the WSException catch does not handle.
			result =  (String)resultMap.get("result");
            @SuppressWarnings("unchecked")
            final Collection<String> valueList = (Collection<String>)resultMap.get("values");
            values = valueList == null ? null : valueList.toArray(new String[0]);
			// There are three outcomes. ALIAS_SUCCESSFULLY_ADDED returns true and
			// ALIAS_SUCCESSFULLY_RETRIEVED returns false. Any other result, for example
			// ALIAS_ALREADY_USED with values [X], throws AccountUpdateException carrying that raw
			// result and its values.
			if(result.equals("ALIAS_SUCCESSFULLY_ADDED")) {
                return true;
			}
			if(!result.equals("ALIAS_SUCCESSFULLY_RETRIEVED")) {
                throw new AccountUpdateException(result, values);
            }
            return false;
		} catch (WSException e) {
			final String localMessage=translateWSException(e);
			throw new AccountUpdateException(localMessage);
		}
	}

    /**
     * An empty, null or non-JSON message falls back to the generic system-error text. A JSON object
     * has "result" and, optionally, "values".
     */
    private String translateWSException(WSException e) {
        // The raw server message is logged before translation, because only the localized text
        // survives in the thrown exception.
        log.error(e.getMessage());
        final String errorStr = e.getMessage();
        String localMessage = null;
        @SuppressWarnings("unchecked")
        final Map<String, Object> resultMap = JsonHelper.fromJsonString(errorStr, Map.class);
        if(resultMap==null){
            localMessage=Lang.instance().getLocalString(I18N.OrderPanelInterface_error_server_systemError);
        }else{
            final String result = (String)resultMap.get("result");
            @SuppressWarnings("unchecked")
            final Collection<String> values = (Collection<String>)resultMap.get("values");
            String[] vals = values == null ? null : values.toArray(new String[0]);
            localMessage= translateAccountOnDemandCreationException(result, vals);
        }
        return localMessage;
    }

    /**
     * True for both a null and an empty array, so either one picks the same message variant.
     */
    private boolean noValues(String[] values) {
        return (values == null) || (values.length == 0); 
    }

    private String translateAccountOnDemandCreationException(String result, String[] values) {
        Reason reason = Reason.SYSTEM_ERROR;
        try {
            // A name outside Reason makes valueOf throw IllegalArgumentException and leaves
            // SYSTEM_ERROR in place; a null result throws NullPointerException instead, which this
            // catch does not handle.
            reason = Reason.valueOf(result);
        } catch (IllegalArgumentException ignore) { }
        
        // Every reason without its own branch, SYSTEM_ERROR included, keeps this generic
        // system-error key.
        I18N messageKey = I18N.OrderPanelInterface_error_server_systemError;
        if(reason == Reason.ALIAS_ALREADY_SET){
            messageKey = I18N.OrderPanelInterface_error_server_aliasAlreadySet;
        }else if(reason == Reason.ALIAS_ALREADY_USED){
            // With no values, the thisAliasAlreadyUsed wording is used; with values, the
            // aliasAlreadyUsed key is used and gets them as format arguments.
            messageKey = noValues(values) ? I18N.OrderPanelInterface_error_server_thisAliasAlreadyUsed : I18N.OrderPanelInterface_error_server_aliasAlreadyUsed;
        }else if(reason == Reason.ALIAS_INVALID_VALUE){
            messageKey = I18N.OrderPanelInterface_error_server_aliasInvalidValue;
        }else if(reason == Reason.CUIT_INVALID_VALUE){
            messageKey = I18N.OrderPanelInterface_error_server_cuitInvalidValue;
        }else if(reason == Reason.CUIT_UNSET){
            messageKey = I18N.OrderPanelInterface_error_server_cuitMissing;
        }else if(reason == Reason.OWNERSHIP_UNSET){
            messageKey = I18N.OrderPanelInterface_error_server_ownershipMissing;
        }else if(reason == Reason.MARKET_SEGMENT_NOT_FOUND){
            messageKey = I18N.OrderPanelInterface_error_server_marketSegmentNotFound;
        }
        // The array is spread as the format arguments, so values [A, B] fill the first two
        // specifiers in order. Extra values are ignored, and a specifier with no matching value
        // throws MissingFormatArgumentException.
        return String.format(Lang.instance().getLocalString(messageKey), values);
    }

	/******************************************************
	 * Main and stuff
	 ******************************************************/

	public static void main(String[] args) {
		// Set before any call, so it is already in place if a failed call looks up localized text.
		System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/devuser/ETrader-ROFX/config");
		RestAccountService service = new RestAccountService();
		service.setTestURL("http://localhost:8080/ptp-webservices/");

		User user = new User("broker");
		user.setPassword("<password>");

		// Uses the same cuit twice with different market accounts, to see both outcomes of the
		// findOrCreateMervalAccount endpoint.
		testCreateAccount(service, user, "20000000000", "000000041");
		testCreateAccount(service, user, "20000000000", "000000052");
	}

	/**
	 * Always asks for ownership true, then logs either the returned DTO or the localized failure
	 * message.
	 */
	private static void testCreateAccount(RestAccountService service, User user, String cuit, String mervalAccount) {
		try {
			AccountOnDemandDTO acc = service.createAccount(user, cuit, mervalAccount, true);
			log.info("outcome: " +acc);
		} catch (AccountCreationException e) {
			log.info("outcome: " + e.getMessage());
		}
	}

	private static void testAddAlias(RestAccountService service, User user, String rofexAccount, String mervalAccount) {
		try {
			Boolean acc = service.addAccountAlias(user, rofexAccount, mervalAccount);
			log.info("outcome: " +acc);
		} catch (AccountUpdateException e) {
			log.info("outcome: " + e.getMessage());
		}
	}
}
