/*
 * Measures whole seconds from the server clock's current time until an expiry time.
 */
package com.norvidor.client.arch.quotes;

import com.norvidor.client.util.ServerClock;

import java.util.Date;

public class TimeUtil {

	public static long getSecondsLeft(Date expireTime) {
		return getSecondsLeft(expireTime.getTime());
	} 
	
	public static long getSecondsLeft(long expireTime) {
		Date serverTime = ServerClock.getInstance().getDate();
		long duration = expireTime - serverTime.getTime();
		// Integer division truncates toward zero: 2500 ms left gives 2, and an expiry 1500 ms past
		// gives -1.
		return duration / 1000; //millis
	}
	
}
