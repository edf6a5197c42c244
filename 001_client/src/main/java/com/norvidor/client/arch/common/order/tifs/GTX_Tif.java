/*
 * OrderTif subclass built with a fixed code and no expire time.
 */
package com.norvidor.client.arch.common.order.tifs;

import com.norvidor.client.arch.common.order.TIF;

public class GTX_Tif extends OrderTif{

	public GTX_Tif(){
		super(TIF.DAY, null);
	}

}
