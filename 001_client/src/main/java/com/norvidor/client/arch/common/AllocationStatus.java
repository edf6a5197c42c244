package com.norvidor.client.arch.common;

import com.norvidor.client.i18n.Lang;

public enum AllocationStatus {
    ACCEPTED,
    CONFIRMED,
    REJECTED,
    PENDING,
    INCOMPLETE,
    REJECTED_BY_INTERMEDIARY,
    RECEIVED,
    MISMATCHED_ACCOUNT,
    /*
     * Indica que la distribución no pudo ser identificada con instrucciones de
     * liquidación.
     */
    MISSING_SETTLEMENT_INSTRUCTIONS;

    /**
     * Text is looked up by constant name, so renaming a constant needs a matching localized entry.
     */
    public String getName() {
        return Lang.instance().getLocalString(getClass(), name());
    }

}
