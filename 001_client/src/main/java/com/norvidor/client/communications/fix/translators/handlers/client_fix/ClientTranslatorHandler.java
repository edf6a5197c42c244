/*
 * Common base for the client FIX translators: each subclass turns one GenericEvent into an array
 * of FIX 5.0 messages through getFixMessages. Subclasses also share a product lookup that reports
 * failures by returning null.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.EventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.MessageException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.CoreServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.fix50.Message;

public abstract class ClientTranslatorHandler extends EventHandler {

    private static final Log log = LogFactory.getLog(ClientTranslatorHandler.class);

    /**
     * Static, so a single map is shared by every subclass and every instance.
     */
    protected static Map<String, String> reqIdMap = new HashMap<String, String>();

    protected ClientTranslatorHandler() { }

    public abstract Message[] getFixMessages(GenericEvent ev) throws MessageException;

    /**
     * An ApplicationException is logged and swallowed, so callers must handle a null product.
     */
    protected IProduct getProductBy(String pcode) {
        IProduct prod = null;
        try {
            prod = CoreServiceUtils.getProductById( pcode);
        } catch (ApplicationException e) {
            log.error("", e);
        }
        return prod;
    }
}
