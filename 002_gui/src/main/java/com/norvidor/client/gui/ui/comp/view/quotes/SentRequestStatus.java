package com.norvidor.client.gui.ui.comp.view.quotes;

/**
 * Displayable status for QuoteRequest in the context of a SentRequest.
 */
public enum SentRequestStatus{
    /**
     * The constants are listed in declaration order, so reordering them changes their ordinal()
     * values.
     */
    GENERATED,
    REJECTED,
    SENT,
    QUOTED,
    EXPIRED,
    DECLINED,
    TRADED
}
