/*
 * Creates position subscription request ids and tells which origin an id came from, through one
 * lazily created shared instance. Each id is the origin's prefix followed by a number from a
 * single counter shared by both origins, so calls give for example "U0", then "S1", then "U2". The
 * is-methods only test that prefix.
 */
package com.norvidor.client.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Encode a requestId based on the origin of the message :
 *  - Product view (prefix: U)
 *  - Database query (prefix: S)
 */
public class PositionSubscribeRequestIdUtil {

    private static PositionSubscribeRequestIdUtil instance = null;

    private AtomicInteger id;

    private PositionSubscribeRequestIdUtil () {
        id = new AtomicInteger ( 0 );
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PositionSubscribeRequestIdUtil getInstance () {
        if ( instance == null )
            instance = new PositionSubscribeRequestIdUtil ();
        return instance;
    }

    public String getIdForProductView () {
        return PositionRequestOrigin.PRODUCT_VIEW + getGenericEndId();
    }

    public String getIdForQueryDB () {
        return PositionRequestOrigin.QUERY_DB + getGenericEndId();
    }

    public boolean isIdForProductView ( String positionReportId ) {
        return positionReportId.startsWith ( PositionRequestOrigin.PRODUCT_VIEW.toString () );
    }

    public boolean isIdForQueryDB ( String positionReportId ) {
        return positionReportId.startsWith ( PositionRequestOrigin.QUERY_DB.toString () );
    }

    private String getGenericEndId () {
        return "" + id.getAndIncrement ();
    }

}
