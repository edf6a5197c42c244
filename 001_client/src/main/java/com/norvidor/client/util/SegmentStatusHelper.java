/*
 * Looks up a product's market segment through the ProductManager service and reads that segment's
 * current MarketStatus from SegmentProcessing. It turns the result into yes/no checks, a display
 * message or a segment name. The pid-based methods go from pid to getSegment, then to
 * getSegmentStatus(Segment). Any path that finds no segment or no status data, or hits a
 * ServiceException, yields null rather than throwing, and each caller decides what null means. All
 * state lives in the services; the class holds only constants and a logger.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.connection.manager.MarketSegmentStatusData;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SegmentStatusHelper {
    private static final Log log = LogFactory.getLog(SegmentStatusHelper.class);
    
    /**
     * Status whose display name getSegmentUnavailableMessage shows when no status is known.
     */
    public static final MarketStatus DISCONNECTED_STATUS = MarketStatus.Unknown;
    public static final MarketStatus SUSPENDED_STATUS = MarketStatus.Halted;
    
    /**
     * Returns null for a blank pid, for a segment without status data, or when the lookup throws
     * ServiceException, which is logged here and not rethrown.
     */
    public static MarketStatus getSegmentStatus(String pid) {
        MarketStatus segmentStatus = null;
        try {
            Segment segment = getSegment(pid);
            return getSegmentStatus(segment); 
        }
        catch (ServiceException e) {
            log.error("", e);
        }
        return segmentStatus;
    }

    public static Segment getSegment(String pid) throws ServiceException {
        // A null or whitespace-only pid skips the service lookup and gives a null segment.
        if (null != pid && !pid.trim().isEmpty()) {
            ProductManager productManager = ServiceManager.getInstance().getService(ProductManager.class);
            IProduct product = productManager.getProduct(pid);
            
            return product.getSegment();
        }
        else {
            return null;
        }
    }

    public static IProduct getProduct(String pid) {
        IProduct prod=null;
        try {
            ProductManager productManager = ServiceManager.getInstance().getService(ProductManager.class);
            prod = productManager.getProduct(pid);
        }
        catch (ServiceException e) {
            log.error("", e);
        }
        return prod;
    }

    /**
     * A null segment and a segment with no status data both give null, so callers cannot tell the
     * two apart.
     */
    public static MarketStatus getSegmentStatus(Segment segment) {

        if (segment == null) {
            return null;
        } else {
            MarketSegmentStatusData statusData = SegmentProcessing.instance().getMarketSegmentStatusDataFor(segment);

            if (statusData == null) {
                return null;
            } else {
                return statusData.getStatus();
            }
        }
    }

    /**
     * True only for Halted; a null status from any failed lookup gives false.
     */
    public static boolean isSegmentStatusHalted(String pid) {
        return getSegmentStatus(pid) == SUSPENDED_STATUS;
    }

    /**
     * The product must be non-null; its segment goes straight to the Segment overload.
     */
    public static boolean isSegmentStatusHalted(IProduct product) {
        return getSegmentStatus(product.getSegment()) == SUSPENDED_STATUS;
    }

    public static String getSegmentUnavailableMessage(Segment segment){
        MarketStatus status = getSegmentStatus(segment);
        if( status == MarketStatus.Open){
            return null;
        } else {
            // A null status is reported as the Unknown status's display name.
            return status == null ? DISCONNECTED_STATUS.displayName() : status.displayName();
        }
    }

    /**
     * Any status other than Open counts as unavailable, so a null status from an unknown product,
     * missing data or a failed lookup also returns true.
     */
    public static boolean isSegmentUnavailable(String pid){
        return getSegmentStatus(pid) != MarketStatus.Open;
    }

    public static String getOutSegmentName(String pid) {
        String segmentName = null;
        try {
            Segment segment = getSegment(pid);
            MarketStatus status = getSegmentStatus(segment);
            // A null status also passes this test, so the segment text is returned whenever the
            // segment is not known to be open.
            if( status != MarketStatus.Open){
                segmentName = ""+segment;
            }
        }
        catch (ServiceException e) {
            log.error("", e);
        }
        return segmentName;
    }
}
