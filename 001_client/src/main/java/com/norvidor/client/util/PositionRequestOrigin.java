package com.norvidor.client.util;

/**
 * Represent the origin of a position request.
 */

public enum PositionRequestOrigin {

    PRODUCT_VIEW("U"),
    QUERY_DB("S");

    private String value;

    PositionRequestOrigin ( String positionRequest ) {
        value = positionRequest;
    }

    /**
     * Returns the one-letter prefix used both to build request ids and to match them.
     */
    public String toString(){
        return this.value;
    }
}
