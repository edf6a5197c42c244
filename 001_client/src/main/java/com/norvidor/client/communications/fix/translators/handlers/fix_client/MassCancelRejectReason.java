/*
 * Maps an integer mass-cancel reject reason code to a localized description, using Lang and one
 * I18N key per named code. The named constants are the codes that the switch in getDescription
 * distinguishes. Any other value falls back to the OTHER key.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

/**
 * @see quickfix.field.MassCancelRejectReason
 */
public class MassCancelRejectReason {
    
    /**
     * Codes 0 through 6 each select their own message key. OTHER (99) has no case of its own and
     * is handled by the default branch.
     */
    public static final int MASS_CANCEL_NOT_SUPPORTED = 0;
    public static final int INVALID_OR_UNKNOWN_SECURITY = 1;
    public static final int INVALID_OR_UNKNOWN_UNDERLYING = 2;
    public static final int INVALID_OR_UNKNOWN_PRODUCT = 3;
    public static final int INVALID_OR_UNKNOWN_CFICODE = 4;
    public static final int INVALID_OR_UNKNOWN_SECURITY_TYPE = 5;
    public static final int INVALID_OR_UNKNOWN_TRADING_SESSION = 6;
    public static final int OTHER = 99;    
    
    /**
     * The text is fetched from Lang.instance() on every call rather than cached, and a description
     * is returned for every int.
     */
    public static String getDescription(int reasonCode) {
        String description;
        switch (reasonCode) {
            case MASS_CANCEL_NOT_SUPPORTED:
                description = Lang.instance().getLocalString(I18N.MassCancelRejectReason_MASS_CANCEL_NOT_SUPPORTED);
                break;
            case INVALID_OR_UNKNOWN_SECURITY:
                description = Lang.instance().getLocalString(I18N.MassCancelRejectReason_INVALID_OR_UNKNOWN_SECURITY);
                break;
            case INVALID_OR_UNKNOWN_UNDERLYING:
                description = Lang.instance().getLocalString(I18N.MassCancelRejectReason_INVALID_OR_UNKNOWN_UNDERLYING);
                break;
            case INVALID_OR_UNKNOWN_PRODUCT:
                description = Lang.instance().getLocalString(I18N.MassCancelRejectReason_INVALID_OR_UNKNOWN_PRODUCT);
                break;
            case INVALID_OR_UNKNOWN_CFICODE:
                description = Lang.instance().getLocalString(I18N.MassCancelRejectReason_INVALID_OR_UNKNOWN_CFICODE);
                break;
            case INVALID_OR_UNKNOWN_SECURITY_TYPE:
                description = Lang.instance().getLocalString(I18N.MassCancelRejectReason_INVALID_OR_UNKNOWN_SECURITY_TYPE);
                break;
            case INVALID_OR_UNKNOWN_TRADING_SESSION:
                description = Lang.instance().getLocalString(I18N.MassCancelRejectReason_INVALID_OR_UNKNOWN_TRADING_SESSION);
                break;
            default:
                // Covers OTHER and every unlisted value, so getDescription(-1) and
                // getDescription(7) return the same text as getDescription(99).
                description = Lang.instance().getLocalString(I18N.MassCancelRejectReason_OTHER);
        }
        return description;
    }
}
