/*
 * Time-in-force holder fixed to TIF.GTC, with no expire time.
 */
package com.norvidor.client.arch.common.order.tifs;

import com.norvidor.client.arch.common.order.TIF;

public class GTC_Tif extends OrderTif{

	public GTC_Tif(){
		super(TIF.GTC, null);
	}

}
