/*
 * Order error raised by Status's default transitions; it passes the order id and message on to
 * OrderException.
 */
package com.norvidor.client.arch.common.order.status;

import com.norvidor.client.arch.exceptions.OrderException;

public class UnConsistentStateException extends OrderException{
	
	private static final long serialVersionUID = 6064886626689177358L;

	public UnConsistentStateException(String orderId, String msg){
		super(orderId,msg);
	}

}
