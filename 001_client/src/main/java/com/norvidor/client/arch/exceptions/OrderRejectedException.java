/*
 * ServerOrderException for a rejected order that also records cxlRejReason and which kind of
 * server event reported it, given by one of the two source constants defined here.
 */
package com.norvidor.client.arch.exceptions;

public class OrderRejectedException extends ServerOrderException {

    private static final long serialVersionUID = -7677422363695352506L;

    public static final int EXECUTION_REPORT_SOURCE    = 0;
    public static final int ORDER_CANCEL_REJECT_SOURCE = 1;

    public static final int UNKNOWN_REASON             = -1;

    /**
     * UNKNOWN_REASON is only the field default; the single constructor replaces it with the
     * caller's value.
     */
    private int cxlRejReason = UNKNOWN_REASON;
    private int eventSource;

    public OrderRejectedException(String orderId, String msg, int cxlRejReason, int source) 
    {
    	super(orderId, msg);
        this.cxlRejReason = cxlRejReason;
        this.eventSource = source;
    }

    public int getEventSource() {
        return eventSource;
    }

    /**
     * Unlike cxlRejReason, the event source can still be changed after construction.
     */
    public void setEventSource(int eventSource) {
        this.eventSource = eventSource;
    }

	public int getCxlRejReason() {
		return cxlRejReason;
	}
    
    
}
