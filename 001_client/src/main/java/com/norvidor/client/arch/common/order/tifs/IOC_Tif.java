/*
 * Time-in-force holder fixed to TIF.IOC, with no expire time.
 */
package com.norvidor.client.arch.common.order.tifs;

import com.norvidor.client.arch.common.order.TIF;

public class IOC_Tif extends OrderTif{

	public IOC_Tif(){
		super(TIF.IOC, null);
	}
	
}
