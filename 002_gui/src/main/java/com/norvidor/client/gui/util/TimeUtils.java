/*
 * Formats millisecond timestamps in the default time zone and measures the seconds elapsed since a
 * given time, either by comparing HH:mm:ss strings field by field or by subtracting Date values.
 */
package com.norvidor.client.gui.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtils {
	
	public static String getTimeString(long timeStamp) {
		// A new formatter is created per call, so no SimpleDateFormat instance is shared between
		// threads.
		DateFormat df = new SimpleDateFormat("HH:mm:ss");
		return getDateString(timeStamp, df);
	}
	
	public static String getDateTimeString(long timeStamp) {
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return getDateString(timeStamp, df);
	}
	
	private static String getDateString(long timeStamp, DateFormat df) {
		Date d = new Date(timeStamp); 
		return df.format(d);
	}
	
	/**
	 * Diff in seconds between a formatted date and "now"
	 * @param formattedDate HH:mm:ss
	 * @return seconds
	 * TODO: dateformat is assumed, parse a generic date would be better
	 */
	public static long dateDiffFromNowInSeconds(String formattedDate) {
		String nowDate = getTimeString(new Date().getTime());
		// Each field difference is scaled and summed: now 10:15:30 and 10:14:00 give 0*3600 + 1*60
		// + 30 = 90.
		return  (Long.parseLong(nowDate.split(":")[0]) - Long.parseLong(formattedDate.split(":")[0]))*60*60 + // hours
				(Long.parseLong(nowDate.split(":")[1]) - Long.parseLong(formattedDate.split(":")[1]))*60 +    // minutes
				(Long.parseLong(nowDate.split(":")[2]) - Long.parseLong(formattedDate.split(":")[2]));        // seconds		
	}
	
	public static long dateDiffFromNowInSeconds(Date date) {
		long nowDate = new Date().getTime();
		long thatDate = date.getTime();
		// Integer division drops the remainder, so 1999 ms gives 1.
		return  (nowDate - thatDate) / 1000;
	}

	
	public static void main(String[] args) {
		Date now = new Date();
		System.out.println(getDateTimeString(now.getTime()));
	}
}
