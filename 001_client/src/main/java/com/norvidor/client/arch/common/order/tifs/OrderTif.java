/*
 * Base for time-in-force holders: each one keeps an immutable TIF code and a nullable expire time,
 * and getDescription returns the code's toString.
 */
package com.norvidor.client.arch.common.order.tifs;

import com.norvidor.client.arch.common.order.TIF;

public abstract class OrderTif {

	private final TIF tif;
	private final Long expireTime;
	
	public OrderTif(TIF tif, Long expireTime){
		this.tif = tif;
		this.expireTime = expireTime;
	}
	
	public TIF getTif() {
		return tif;
	}

	public Long getExpireTime() {
		return expireTime;
	}
	
	public String getDescription(){
		return this.tif.toString();
	}
	
	/**
	 * Returns a new subclass instance on each call; null gives null, and any code without a case
	 * falls back to DAY_Tif.
	 */
	public static OrderTif getOrderTif(TIF tif){
		if(tif == null)
			return null;
		
		switch(tif){
			case DAY:
				return new DAY_Tif();
			case FOK:
				return new FOK_Tif();
			case GTC:
				return new GTC_Tif();
			case GTD:
				return new GTD_Tif();
			case IOC:
				return new IOC_Tif();
			default:
				return new DAY_Tif();
		}
	}

}
