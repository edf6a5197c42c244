/*
 * Lists the rule table's columns in display order, each with a localized header name.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.i18n.Lang;

public enum RuleTableProp {

    ORIG_ACCOUNT,
    TARGET_ACCOUNT,
    INSTRUMENT,
    PRODUCT,
    TYPE,
    ACCEPT_GIVEUP;

    /**
     * Looked up once per constant, keyed by enum class and constant name.
     */
    String displayName = Lang.instance().getLocalString(getClass(), name());;

}
