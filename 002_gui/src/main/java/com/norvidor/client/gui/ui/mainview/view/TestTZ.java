/*
 * Logs the default time zone's display name, ID, current offset in hours and the current local
 * time at info level.
 */
package com.norvidor.client.gui.ui.mainview.view;

import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestTZ {
	
	private final static Log log = LogFactory.getLog(TestTZ.class);

	public static void printMachineTZ() {
		log.info("Local TZ = " + TimeZone.getDefault().getDisplayName());
		log.info("Local TZ ID = " + TimeZone.getDefault().getID());
		// Integer division keeps whole hours: 19800000 ms becomes 5.
		log.info("OFFSET = " + TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 3600);		
		log.info("Local Time = " + new Date());
		
	}
}
