/*
 * Time-in-force holder for TIF.GTD that keeps its own long expireDate apart from the base
 * expireTime, which stays null.
 */
package com.norvidor.client.arch.common.order.tifs;

import com.norvidor.client.arch.common.order.TIF;

public class GTD_Tif extends OrderTif{

	private long expireDate;
	
	public GTD_Tif(){
		super(TIF.GTD, null);
	}

	public GTD_Tif(long expireDate){
		this();
		this.expireDate = expireDate;
	}

	public long getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(long expireDate) {
		this.expireDate = expireDate;
	}

}
