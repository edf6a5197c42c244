/*
 * Time-in-force holder fixed to TIF.FOK, with no expire time.
 */
package com.norvidor.client.arch.common.order.tifs;

import com.norvidor.client.arch.common.order.TIF;

public class FOK_Tif extends OrderTif{
	
	public FOK_Tif(){
		super(TIF.FOK, null);
	}

}
