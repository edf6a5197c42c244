/*
 * Revalues open positions on a symbol whenever a quote for it arrives, then republishes them.
 * inform is the subscriber entry point; it passes the event to processEvent and logs any exception
 * rather than letting it escape. processEvent ignores non-quote and depth events, asks the
 * position manager for every position held on the quote's id, and passes each to updateWith with
 * the price that Utils.NVL picks from the last and settlement prices.
 */
package com.norvidor.client.services.position.handlers;

import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.QuoteEvent;
import com.norvidor.client.services.position.manager.PositionManager;
import com.norvidor.client.util.Utils;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LastPriceChangedQuoteHandler extends GenericEventHandler implements Subscriber
{
    private static final Log log = LogFactory.getLog(LastPriceChangedQuoteHandler.class);
    private PositionManager positionManager = null ;

    public LastPriceChangedQuoteHandler(PositionManager manager)
    {
        positionManager = manager;
    }

    public void processEvent(GenericEvent event) throws Exception
    {
        if(event instanceof QuoteEvent)
        {
            QuoteEvent e = (QuoteEvent)event ;

            if(e.isForDepth())
            {
                return ;
            }

            //Solamente si es de una cuenta seguida se procesara el cambio.
            //Osea donde haya posiciones colgadas... sino no tiene sentido (ni loco/a)

            Quote quote = e.getQuote();
            Price lastPrice = quote.getLastPrice() ;
            String id = quote.getId();
            List<RealtimePositionData> posList = positionManager.getPositionForSymbolList(id);


            // A null list means no position is held on this symbol, so the quote is dropped.
            if(posList != null)
            {
                for(RealtimePositionData pd : posList)
                {
                   // The same chosen price is applied to each position on the symbol, across all
                   // accounts.
                   updateWith(Utils.NVL(lastPrice, quote.getSettlementPrice()), pd);
                }
            }
        }

    }

    private void updateWith(Price referencePrice, RealtimePositionData pd)
    {
       BigDecimal opensize = pd.getOpenPositionSize();
       BigDecimal referencePriceBd = referencePrice.getAmount() ;
       // Positions without an open size or a price amount are skipped, so they are neither updated
       // nor republished.
       if(opensize == null) return;
       if(referencePriceBd == null) return;
       String pid = pd.getSymbol() ;
       String accId = pd.getAccountId() ;

       positionManager.updateOpenPositionWithPrice(referencePrice, pid, accId);
       // Publishes with an empty event id, since this update comes from a quote rather than a
       // report.
       positionManager.publishPositionForAccount(accId, pid, "");

    }



    public void inform(GenericEvent event)
    {
        try
        {
            processEvent(event) ;
        }
        catch(Exception e)
        {
           // Logging here keeps one failing event from propagating back to the publisher.
           log.error(e,e);
        }
    }
}
