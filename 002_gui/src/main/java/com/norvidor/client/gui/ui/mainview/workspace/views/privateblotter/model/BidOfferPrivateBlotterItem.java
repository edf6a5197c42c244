/*
 * Represents a bid or offer order row. Its operation text is the side string given by the caller,
 * and its identifiers split into the server order id and the client order id, which serves as the
 * business id.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.status.Status;

public class BidOfferPrivateBlotterItem extends PrivateBlotterItem {

    private final String serverOrderId;
    private final String orderId;
    private final String extendText;
    private final String side;
    private final String iceberg;

    public BidOfferPrivateBlotterItem(String timestamp, Segment segment, String symbol, String side, String size,
            String price, String stopPrice, String buyers, String sellers, String serverOrderId, String orderId,
            String extendText, ActionType actionType, Status status,
            String orderType, String iceberg) {

        super(timestamp, segment, symbol, size, price, stopPrice, buyers, sellers, actionType, status, orderType);
        this.serverOrderId = serverOrderId;
        this.orderId = orderId;
        this.extendText = extendText;
        this.side=side;
        this.iceberg=iceberg;
    }


    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        // A null extendText is appended as the text null, so the description then reads null
        // rather than empty.
        sb.append(extendText);
        return sb.toString();
    }

    @Override
    public String getOperation() {
        // Returned exactly as passed in, without localization.
        return this.side;
    }

    @Override
    public String getServerOrderId() {
        return serverOrderId;
    }

    @Override
    public String getBusinessId() {
        return orderId;
    }
    
    /**
     * Overrides the base default of an empty string with the value passed to the constructor.
     */
    public String getIceberg(){    
    	   	return this.iceberg;
    }
    
}
