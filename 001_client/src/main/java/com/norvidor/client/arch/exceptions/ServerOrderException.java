/*
 * ServerException for order failures that stores an order id and an optional error code. Unlike
 * OrderException, getMessage returns the parent text unchanged, so the id is available only
 * through getOrderId.
 */
package com.norvidor.client.arch.exceptions;

public class ServerOrderException extends ServerException
{
	private static final long serialVersionUID = 4358413418220070910L;
	private String orderId;
	/**
	 * Stays 0 unless the three-argument constructor is used.
	 */
	private int errorCode;
	
	public ServerOrderException(String orderId, String msg) 
	{
		super(msg);
		this.orderId = orderId;
	}
	
	public ServerOrderException(String orderId, String msg, int errorCode) 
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

	@Override
	public String getMessage() {
        return super.getMessage();
    }
}
