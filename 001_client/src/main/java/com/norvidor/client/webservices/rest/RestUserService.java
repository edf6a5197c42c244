/*
 * Client-side user account service over REST. It loads permissions, warns about password expiry,
 * fetches login rejection reasons, reads and records disclaimer acceptance, and changes passwords,
 * using the GET, POST and PUT helpers inherited from RestService. Request bodies are built from
 * small string maps, and replies are parsed into maps or DTOs through JsonHelper. The
 * oasis.ws.disabled system property turns several calls into offline no-ops or mock data, and
 * ClientMainline.oms() selects a separate password endpoint and skips the expiry and
 * disclaimer-acceptance calls. Server failures arrive as WSException, whose message often holds a
 * JSON body with a reason field that methods extract and rethrow as plain text.
 */
package com.norvidor.client.webservices.rest;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.util.JsonHelper;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.util.UserMessageSink;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.dto.ExcelAccessType;
import com.norvidor.client.webservices.dto.UserPermissionImpl;
import com.norvidor.client.webservices.interfaces.OasisUserService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Declares only static constants, so each call works from its arguments, the system property and
 * registry singletons rather than from per-instance fields of this class.
 */
public class RestUserService extends RestService implements OasisUserService {
    private static final Log log = LogFactory.getLog(RestUserService.class);

    public static final boolean TOGGLE = true;

    /* Keys on JSON representations for user feedback (E.g., Password Requirements, Days To Expiration,...) */
    public static final String PASSWORD_REQUIREMENTS = "passwordRequirements";
    /**
     * Keys inside the passwordRequirements object that generateMessage reads from a failed
     * change-password reply.
     */
    public static final String PASSWORD_MIN_LENGTH = "passwordMinLength";
    public static final String PASSWORD_ONE_LOWERCASE = "passwordOneLowerLetter";
    public static final String PASSWORD_ONE_UPPERCASE = "passwordOneUpperLetter";
    public static final String PASSWORD_ONE_NUMBER = "passwordOneNumber";
    public static final String PASSWORD_ONE_NONALPHANUMERIC = "passwordOneNonAlphaChar";
    public static final String PASSWORD_ONE_NONALPHANUMERIC_REGEXP = "passwordOneNonAlphaCharRegEx";
    public static final String PASSWORD_HISTORY_SIZE = "passwordHistorySize";

    /**
     * Relative endpoint paths, each ending in a slash, handed to the inherited send helpers.
     */
    public static final String URL_USER_PERMISSIONS = "rest/user/userPermissions/";
    public static final String URL_DAYS_TO_EXPIRATION = "rest/user/daysToExpiration/";
    public static final String URL_CHANGE_PASSWORD = "rest/user/changePassword/";
    public static final String URL_REJECTED_LOGIN_REASON = "rest/user/rejectedLoginReason/";
    public static final String URL_DISCLAIMER_STATUS = "rest/user/disclaimerStatus/";
    public static final String URL_ACCEPT_DISCLAIMER = "rest/user/acceptDisclaimer/";

    /**
     * Keys of the days-to-expiration reply and of the request bodies built below.
     */
    public static final String PERIODIC_PASSWORD_EXPIRATION = "periodicPasswordExpiration";
    public static final String DAYS_SINCE_LAST_RESET = "daysSinceLastReset";
    public static final String EXPIRE_AT = "expireAt";
    public static final String NOTICE_THRESHOLD = "noticeThreshold";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String CURRENT_PASSWORD = "currentPassword";
    public static final String NEW_PASSWORD = "newPassword";
    public static final String DISCLAIMER_VERSION = "version";
    public static final String DISCLAIMER_ACCEPTED = "accepted";

    /* Xoms */
    public static final String URL_CHANGE_PASSWORD_OMS = "rest/oms/user/changePassword/";
    /**
     * The OMS change-password body uses these keys in place of USERNAME and NEW_PASSWORD.
     */
    public static final String USERNAME_OMS = "userName";
    public static final String NEW_PASSWORD_OMS = "password";


    /**
     * Fixed permission set used when web services are disabled: every capability flag is on, with
     * set limits such as a block trade size of 2,000 and a market data depth of 6.
     */
    private UserPermissionImpl buildMockPermission() {
        UserPermissionImpl p = new UserPermissionImpl();
        p.setCanAcceptBlockTrades(true);
        p.setCanMakeBlockTrades(true);
        p.setCanAcceptGiveUps(true);
        p.setCanMakeAssignations(true);
        p.setCanMakeGiveUps(true);
        p.setCanGetAccounts(true);
        p.setCanAskForOrders(true);
        p.setCanSubscribeToMarketData(true);
        p.setCanTrade(true);
        p.setCanPreTradeRisk(true);
        p.setCanRiskContentViewer(true);
        p.setExcelAccessType(ExcelAccessType.SPREADSHEET_TRADING);
        p.setMaxBlockTradeSize(2_000);
        p.setMaxBlockTradeAcceptSize(100);
        p.setMaxContractSize(100);
        p.setMaxMarketDataDepth(6);
        p.setOrdersPerTime(50);
        p.setTimeInterval(1L);
        p.setMaxOrderAmount(new Integer(5));

        /* RFQ permissions */
        p.setCanSubmitRFQ(true);
        p.setCanReceiveRFQ(true);
        p.setCanConfigureRFQViewOptions(true);
        p.setCanConfigureQuotesViewOptions(true);
        p.setMaxRFQAcceptSize(1_000);
        p.setMaxRFQConcurrentRequests(3);

        return p;
    }

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case, so an absent property means the server is used.
     */
    private boolean noWs() {
        return Boolean.getBoolean("oasis.ws.disabled");
    }

    @Override
    public void getUserPermissions(User user) throws WSException {
        UserPermissionImpl userPermission;
        if(noWs()) {
            userPermission = buildMockPermission();
        } else {
            // The reply must be non-blank; an empty reply is reported as a WSException, not
            // parsed.
            String response = sendGetRequest(URL_USER_PERMISSIONS, user);
            if (response == null || response.trim().isEmpty())
                throw new WSException("Empty permissions string retrieved.");
            // Only the permissions object inside the reply is mapped onto the DTO, and
            // processPermissions then runs on the loaded values.
            userPermission = JsonHelper.fromJsonString(response, "/permissions", UserPermissionImpl.class);
            userPermission.processPermissions();
        }
        // Both the mock and the server branch end here, publishing the permissions and the user
        // name to the shared singleton that the rest of the client reads.
        UserAvailableFunctions userAvailableFunctions = SingletonRegistry.getSingleton(UserAvailableFunctions.class);
        userAvailableFunctions.setPermissions(userPermission);
        userAvailableFunctions.setUsername(user.getName());
    }

    @Override
    public void checkDayToExpiration(User user) throws WSException {
        /* Check days to expiration only if Oasis is working with server */
        if (noWs() || ClientMainline.oms())
            return;
        String response = sendGetRequest(URL_DAYS_TO_EXPIRATION, user);
        if (response == null || response.trim().isEmpty())
            throw new WSException("Empty days to expiration string retrieved.");

        Map<String, Object> data = JsonHelper.fromJsonString(response, Map.class);
        Boolean periodicPasswordExpiration = (Boolean) data.get(PERIODIC_PASSWORD_EXPIRATION);
        // When periodic expiration is off, the remaining fields are not read or validated.
        if (!periodicPasswordExpiration) {
            return;
        }
        Integer daysSinceLastReset = (Integer) data.get(DAYS_SINCE_LAST_RESET);
        Integer expireAt = (Integer) data.get(EXPIRE_AT);
        Integer noticeThreshold = (Integer) data.get(NOTICE_THRESHOLD);
        if (daysSinceLastReset == null || expireAt == null || noticeThreshold == null) {
            throw new WSException("Incomplete expiration data retrieved.");
        }
        // Example: expireAt 90 and daysSinceLastReset 85 give 5 days; with noticeThreshold 7, 5 <
        // 7 shows the notice, while 80 days since reset gives 10 and shows nothing.
        int daysToExpiration = expireAt - daysSinceLastReset;
        if (daysToExpiration < noticeThreshold) {
            String title = Lang.instance().getLocalString(I18N.Login_passwordExpiration_title);
            String message = String.format(
                    Lang.instance().getLocalString(I18N.Login_passwordExpiration_message),
                    daysToExpiration
            );

            // The notice is only displayed through the registered message sink; the method returns
            // normally either way.
            OasisRegistry.instance().get(UserMessageSink.class).displayInfoMessage(message, title);
        }
    }

    @Override
    public String getRejectedLoginReason(User user) throws WSException {
        // Credentials go in the JSON body rather than as a login, since the login itself was
        // rejected.
        Map<String, String> map = new HashMap<>();
        map.put(USERNAME, user.getName());
        map.put(PASSWORD, user.getPassword());
        String body = JsonHelper.toJsonString(map);

        try {
            // A reason may come back either in a normal reply or inside the failure message, so
            // both paths try getReason.
            String reasonRequest = sendPostRequest(URL_REJECTED_LOGIN_REASON, user, body, false);
            if (reasonRequest != null) {
                String reason = getReason(reasonRequest);
                if (reason != null)
                    return reason;
            }
        } catch (WSException e) {
            // The error message is parsed as JSON to pull out its reason field.
            String reason = getReason(e.getLocalizedMessage());
            if (reason != null)
                return reason;
        }
        // Reached when neither the reply nor the error carried a reason.
        throw new WSException("Empty rejectedLoginReason string retrieved.");
    }

    /**
     * Returns the "reason" entry of a JSON object, or null when JsonHelper yields no map.
     */
    public String getReason(String message) {
        Map<String, String> data = JsonHelper.fromJsonString(message, Map.class);
        if (data != null)
            return data.get("reason");
        else
            return null;
    }

    @Override
    public boolean getDisclaimerStatus(String username, String password) throws WSException {

        try {
            // Builds a temporary User from the given credentials only to authenticate this
            // request.
            String response = sendGetRequest(URL_DISCLAIMER_STATUS, new User(username, password));
            if (response == null || response.trim().isEmpty())  {
                throw new WSException("Empty disclaimerStatus string retrieved.");
            }

            // Any WSException in this block, including the empty-reply one above, is handled by
            // the catch below.
            Map<String, Object> data = JsonHelper.fromJsonString(response, Map.class);

            String version = (String) data.get("version");

            // A version of "N/A" means no disclaimer status is recorded, so the result is false
            // without reading the other fields.
            if ("N/A".equals(version)) return false;

            Long date = (Long) data.get("date");
            // Going through toString accepts the accepted flag as either a JSON boolean or a
            // string such as "true".
            Boolean accepted = Boolean.valueOf(data.get(DISCLAIMER_ACCEPTED).toString());

            log.info ("result : " + data);

            String jarVersion = "1a";

            // True only when a date exists, the version equals the version this client expects and
            // the flag is set; a differing version counts as not accepted.
            return date != null && version != null && version.contentEquals(jarVersion) && accepted;
        }
        catch (WSException e) {

            // Rethrows with the JSON reason when the message parses as an object, otherwise with
            // the raw message.
            Map<String, Object> data = JsonHelper.fromJsonString(e.getMessage(), Map.class);

            String errorCode = data != null ? (String) data.get("reason") : e.getMessage();
            throw new WSException(errorCode);
        }
    }

    @Override
    public void changePassword(final User user, String newPassword) throws WSException {
        // Offline mode returns without changing the stored password.
        if (noWs())
            return;

        try {

            // OMS mode sends a PUT with the plain new password, while the other branch sends a
            // POST with both passwords URL-encoded.
            if (ClientMainline.oms()) {

                // Create body to post pass-operation
                Map<String, String> map = new HashMap<>();
                map.put(USERNAME_OMS, user.getName());
                map.put(NEW_PASSWORD_OMS, newPassword);
                String body = JsonHelper.toJsonString(map);

                String response = sendPutRequest(URL_CHANGE_PASSWORD_OMS, user, body);
                log.info("changePassword() for Xoms user " + user + " : " + response);
                // The User keeps the new password only after the request returned without a
                // WSException, so later requests authenticate with it.
                user.setPassword(newPassword);

            } else {
                // Create body to post pass-operation
                Map<String, String> map = new HashMap<>();
                map.put(USERNAME, user.getName());
                /* Passwords are sent URL-encoded as UTF-8 */
                map.put(CURRENT_PASSWORD, URLEncoder.encode(user.getPassword(), "UTF-8"));
                map.put(NEW_PASSWORD, URLEncoder.encode(newPassword, "UTF-8"));
                String body = JsonHelper.toJsonString(map);
                // Passes null instead of the user; the credentials travel only in the body.
                String response = sendPostRequest(URL_CHANGE_PASSWORD, null, body, true);
                log.info("changePassword() for user " + user + " : " + response);
                user.setPassword(newPassword);
            }
        } catch (WSException e) {
            log.info("Status code : " + e.getStatus());
            log.info("Contents : " + e.getMessage());
            // A rejection that lists password requirements becomes a readable explanation; any
            // other failure falls back to the generic localized error.
            String message = generateMessage(e.getMessage());
            if (message == null) {
                message = Lang.instance().getLocalString(I18N.ChangePassword_errorChangingPassword);
            }

            throw new WSException(message);
        } catch (UnsupportedEncodingException e) {
            throw new WSException(Lang.instance().getLocalString(I18N.ChangePassword_errorChangingPassword));
        }
    }

    @Override
    public void acceptDisclaimer(String username, String password, String version, boolean accepted) throws WSException {
        // Acceptance is not sent offline or in OMS mode, and the call returns silently there.
        if (noWs() || ClientMainline.oms()) return;
        Map<String, String> map = new HashMap<>();
        map.put(DISCLAIMER_VERSION, version);
        // The flag is sent as the string "true" or "false", matching the string-valued body map.
        map.put(DISCLAIMER_ACCEPTED, "" + accepted);
        String body = JsonHelper.toJsonString(map);

        try {
            String response = sendPostRequest(URL_ACCEPT_DISCLAIMER, new User(username, password), body, true);
            log.info("acceptDisclaimer() for user " + username + " : " + response);
            return;
        } catch (WSException e) {
            log.info("Status code : " + e.getStatus());
            log.info("Contents : " + e.getMessage());

            // Prefers the JSON reason field and falls back to the whole message when parsing fails
            // or no reason is present.
            Map<String, Object> data = JsonHelper.fromJsonString(e.getMessage(), Map.class);
            String reason = data != null ? (String) data.get("reason") : null;
            if (reason == null) {
                reason = e.getMessage();
            }

            throw new WSException(reason);
        }
    }

    /**
     * Generate a message displayed at change password dialog.
     *
     * @param json Response of webservice with password security configuration
     * @return Resource internationalized. Null if something failed
     */
    String generateMessage(String json) {
        // Returns null for a message that is not a JSON object, so the caller can use its generic
        // error.
        Map<String, Object> map = JsonHelper.fromJsonString(json, Map.class);
        if (map == null) {
            return null;
        }

        // Without a passwordRequirements object, the failure is not a policy rejection and null is
        // returned.
        Map data = (Map) map.get(PASSWORD_REQUIREMENTS);
        if (data == null) {
            return null;
        }

        // Builds one line per rule. Example: minLength 8, only the lowercase flag true and history
        // size 5 give the unsecure header, the min-length line with 8, the lowercase line and the
        // history line with 5.
        String message = Lang.instance().getLocalString(I18N.ChangePassword_err_valueUnsecure);
        message += System.lineSeparator();
        // The min-length and history lines are always added, whatever the flags say.
        Integer minLength = (Integer) data.get(PASSWORD_MIN_LENGTH);
        message += String.format(Lang.instance().getLocalString(I18N.passwordMinLength), minLength);

        Boolean oneLowerLetter = (Boolean) data.get(PASSWORD_ONE_LOWERCASE);
        // A flag adds its line only when it is the Boolean.TRUE instance; false or a missing key
        // adds nothing.
        if (oneLowerLetter == Boolean.TRUE) {
            message += System.lineSeparator();
            message += Lang.instance().getLocalString(I18N.passwordOneLowerLetter);
        }

        Boolean oneUpperLetter = (Boolean) data.get(PASSWORD_ONE_UPPERCASE);
        if (oneUpperLetter == Boolean.TRUE) {
            message += System.lineSeparator();
            message += Lang.instance().getLocalString(I18N.passwordOneUpperLetter);
        }

        Boolean oneNumber = (Boolean) data.get(PASSWORD_ONE_NUMBER);
        if (oneNumber == Boolean.TRUE) {
            message += System.lineSeparator();
            message += Lang.instance().getLocalString(I18N.passwordOneNumber);
        }

        Boolean oneNonAlphaChar = (Boolean) data.get(PASSWORD_ONE_NONALPHANUMERIC);
        if (oneNonAlphaChar == Boolean.TRUE) {
            message += System.lineSeparator();
            message += Lang.instance().getLocalString(I18N.passwordOneNonAlphaChar);
            // When given, the server's pattern of accepted special characters is appended after a
            // colon on the same line.
            String oneNonAlphaCharRegEx = (String) data.get(PASSWORD_ONE_NONALPHANUMERIC_REGEXP);
            if (oneNonAlphaCharRegEx != null) {
                message += " : ";
                message += oneNonAlphaCharRegEx;
            }
        }

        Integer historySize = (Integer) data.get(PASSWORD_HISTORY_SIZE);
        message += System.lineSeparator();
        message += String.format(Lang.instance().getLocalString(I18N.passwordHistorySize), historySize);

        return message;
    }

    public static void main(String[] args) {
        // Manual check of the disclaimer-status call against a test URL, logging the result or the
        // error.
        RestUserService service = new RestUserService();
        service.setTestURL("http://ws.example:80/");
        User user = new User("testuser");
        user.setPassword("<PASSWORD>");

        try {
            String reason = null;
            boolean status = false;

            status = service.getDisclaimerStatus(user.getName(), user.getPassword());
            log.info("status=" + status);
        } catch (WSException e) {
            log.error("", e);
        }

    }
}
