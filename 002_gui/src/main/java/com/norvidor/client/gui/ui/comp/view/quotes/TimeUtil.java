/*
 * Counts whole seconds from the `ClockLbl` clock to an expiry time.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.gui.ui.mainview.view.ClockLbl;

import java.util.Date;

public class TimeUtil {

	public static long getSecondsLeft(Date expireTime) {
		return getSecondsLeft(expireTime.getTime());
	}

	public static long getSecondsLeft(long expireTime) {
		Date serverTime = ClockLbl.getInstance().getDate();
		long duration = expireTime - serverTime.getTime();
		// Integer division truncates, so 10,900 ms gives 10, and times already past give negative
		// values.
		return  duration / 1000;
	}
	
}
