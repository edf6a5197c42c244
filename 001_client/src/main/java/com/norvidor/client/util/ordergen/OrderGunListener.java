/*
 * Callbacks from OrderGun: counts of sent orders, and the end of sending.
 */
package com.norvidor.client.util.ordergen;

public interface OrderGunListener {
	
	void gunEmpty();
	
	void updateStats(int processed );
}
