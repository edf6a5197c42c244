/*
 * Loads a realtime position report into the position manager. processEvent casts the event to a
 * position report response, so any other event type throws ClassCastException. For each position
 * it computes the unrealized value, adds the position under the report's account and, if the
 * product is unknown, asks the products service to add it. It then records the step with the
 * profiler and publishes the position tagged with the event id. The unrealized value is computed
 * before the position is added, and only when the product is already known, so a position for a
 * new product is stored and published without one from this pass.
 */
package com.norvidor.client.services.position.handlers;

import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.RealtimePositionReportResponseEvent;
import com.norvidor.client.profiling.ExchangeProfiler;
import com.norvidor.client.services.position.manager.PositionManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Utils;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PositionReportHandler  extends GenericEventHandler
{
    private static final Log log = LogFactory.getLog(PositionReportHandler.class);
    private PositionManager positionManager;

    public PositionReportHandler(PositionManager manager)
    {
        positionManager = manager;
    }

    public void processEvent(GenericEvent event) throws Exception
    {
        RealtimePositionReportResponseEvent evt = (RealtimePositionReportResponseEvent)event ;

        String segmentID         = evt.getSegmentId() ;
        List<RealtimePositionData> positions = evt.getPositions();
        String accId = evt.getAccountId() ;


        // A null positions list throws NullPointerException here; an empty one does nothing.
        for(RealtimePositionData pd : positions) // << pd {Position Data}
        {
            String pid = pd.getSymbol() ;

            // Mutates pd in place before it is handed to addPosition, so the stored copy carries
            // the value.
            computeOpenPosition(pd, pid);

            //AQUI COMENZAMOS LA PARTE DE AGREGAR LE POSICION.
            log.debug("AP: adding brand new position") ;
            positionManager.addPosition(accId, pd);

            //Los mensajes asincronos pueden pedir el producto si no existe.
            if(ProductUtils.getProductOrNull(pid) == null)
            {
                // The report's segment id is passed as the market for the product request.
                requestAdditionalProductInfo(pid, segmentID);
                // Blocks this handler for 150 ms per unknown product, so a report with four new
                // products takes at least 600 ms.
                Thread.sleep(150);
            }

            ExchangeProfiler.getInstance().positionReportProcessed(pid, event.getEventId());

            // The event id links the published position to the report that produced it.
            positionManager.publishPositionForAccount(accId, pid, event.getEventId());


        }
    }

    private int getCantidadDecimalesPrice(String pid)
    {
          return CoreServiceUtils.getCantidadDecimalesPrice(pid);
    }

    private BigDecimal getContractMultiplier(String pid)
    {
          return CoreServiceUtils.getContractMultiplier(pid);
    }

    private Price getReferencePrice(String pid)
    {
        // Reference price is the one Utils.NVL picks from the product's last and settlement
        // prices.
        return Utils.NVL(CoreServiceUtils.getLastPrice(pid), CoreServiceUtils.getSettlementPrice(pid));
    }

    /**
     * The unrealized value is left untouched when the product is unknown or the open size or the
     * reference amount is null.
     */
    private void computeOpenPosition(RealtimePositionData pd, String pid)
    {
         BigDecimal opensize = pd.getOpenPositionSize();
         IProduct product = ProductUtils.getProductOrNull(pid);
         if(product == null)
         {
             return;
         }
         // Read only after the product check, so the price helpers are not called for unknown
         // products.
         BigDecimal referencePrice = getReferencePrice(pid).getAmount();
         if(opensize == null)
         {
             return ;
         }

         if(referencePrice == null)
         {
            return;
         }

         // All inputs besides the two prices come from the product: contract multiplier,
         // conversion factor, multiplier and price decimals.
         BigDecimal openPosition = positionManager.calculateUnrealizedPosition(pd.getOpenPositionAVGPrice(),
                                                                               referencePrice,
                                                                               getContractMultiplier(pid),
                                                                               product.getPriceConversionFactor(),
                                                                               opensize, pid,
                                                                               getCantidadDecimalesPrice(pid),
                                                                               product.getMultiplier());

         pd.setUnrealizedPosition(openPosition);
    }

    private void requestAdditionalProductInfo(String symbol, String market)
    {
        try
        {
            // If the products service is unavailable the failure is logged and the request is
            // dropped, so the product stays unknown.
            ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class) ;
            pService.addProduct(symbol,market) ;
        }
        catch(UnAvailableServiceException e)
        {
            log.error("", e) ;
        }
    }


}
