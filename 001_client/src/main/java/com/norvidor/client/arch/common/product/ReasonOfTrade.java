/*
 * Two reasons of trade, HIT and TAKE, returned by getReasonOfTrade.
 */
package com.norvidor.client.arch.common.product;

public enum ReasonOfTrade {
	
	HIT, TAKE

}
