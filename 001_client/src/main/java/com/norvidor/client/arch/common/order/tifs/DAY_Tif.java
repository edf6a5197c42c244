/*
 * Time-in-force holder fixed to TIF.DAY, with no expire time.
 */
package com.norvidor.client.arch.common.order.tifs;

import com.norvidor.client.arch.common.order.TIF;

public class DAY_Tif extends OrderTif{
	
	public DAY_Tif(){
		super(TIF.DAY, null);
	}

}
