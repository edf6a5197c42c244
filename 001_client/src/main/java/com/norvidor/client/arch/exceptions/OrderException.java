/*
 * Base ServiceException for order failures that can carry an order id and a numeric error code
 * alongside the message. The id feeds getMessage, which appends it in parentheses; the error code
 * is only stored and read back.
 */
package com.norvidor.client.arch.exceptions;

public class OrderException extends ServiceException
{
	private static final long serialVersionUID = 8681917638977128203L;
	private String orderId;
	/**
	 * Stays 0 unless the three-argument constructor is used.
	 */
	private int errorCode;
	
	public OrderException(String msg) 
	{
		super(msg);
	}

	public OrderException(String orderId, String msg) 
	{
		super(msg);
		this.orderId = orderId;
	}
	
	public OrderException(String orderId, String msg, int errorCode) 
	{
		super(msg);
		this.errorCode = errorCode;
		this.orderId = orderId;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	public String getOrderId() 
	{
		return orderId;
	}

	/**
	 * With id "A1" and text "x" this returns "x (Orden A1)"; with a null id it returns the parent
	 * text unchanged.
	 */
	@Override
	public String getMessage() {
        String msg = null;      

        if (this.orderId != null)
            msg = super.getMessage() + " (Orden " + this.orderId + ")";
        else
            msg = super.getMessage();
        
        return msg;
    }
}
