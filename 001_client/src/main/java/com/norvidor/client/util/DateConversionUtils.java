/*
 * Date helpers built on Calendar in the default time zone. getDateFrom merges a day with a time of
 * day, or shifts the day's hour by the zone's whole-hour offset when no time is given. main logs a
 * sample run.
 */
package com.norvidor.client.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for cenverting dates.
 *
 */
public class DateConversionUtils {
    private static final Log log = LogFactory.getLog(DateConversionUtils.class);
    
    /**
     * Combines the day of <code>date</code> with the time of day of <code>time</code>.
     *
     * @param date
     * @param time
     * @return
     */
    public static Date getDateFrom(final Date date, final Date time) {
        if (date == null) {
            return null;
        }
        // secondDate starts at the current instant and takes year through second from date. Its
        // milliseconds remain those of the current instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar secondDate = Calendar.getInstance();
        secondDate.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        secondDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        secondDate.set(Calendar.DATE, calendar.get(Calendar.DATE));
        secondDate.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        secondDate.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        secondDate.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

        if (time != null) {
            calendar = Calendar.getInstance();
            calendar.setTime(time);
            int hoursInt = calendar.get(Calendar.HOUR_OF_DAY);
            int minInt = calendar.get(Calendar.MINUTE);
            int secInt = calendar.get(Calendar.SECOND);
            int yearInt = secondDate.get(Calendar.YEAR);
            int monthInt = secondDate.get(Calendar.MONTH);
            int dateInt = secondDate.get(Calendar.DATE);
            calendar = Calendar.getInstance();
            // The time supplies only hour, minute and second. A date at 10:15:30 with a time of
            // 16:20:00 gives that same day at 16:20:00.
            calendar.set(yearInt, monthInt, dateInt, hoursInt, minInt, secInt);
            return calendar.getTime();
        } else {
            // With no time given, the hour is set to date's hour minus the offset. An offset of -3
            // turns hour 10 into 13, and the lenient Calendar rolls any result past 23 into the
            // next day.
            secondDate.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - getTimeZoneOffset());
            return secondDate.getTime();
        }
    }
    
    /**
     * @return the default time zone's current offset from UTC in whole hours
     */
    public static int getTimeZoneOffset(){
        // Milliseconds are divided down to hours with truncation, so a +5:30 zone gives 5 and a
        // -3:00 zone gives -3.
        return TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 3600;
    }
        
    /**
     * Sample run that parses 16:20:00 and logs today's date combined with that time.
     */
    public static void main(String[] args) throws ParseException {
        
        Date date = new Date();
        
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date time = formatter.parse("16:20:00");

        Date dateFrom = getDateFrom(date, time);
        
        Date controller = new Date(1615487400576L);
        
        log.info("date      : " + date);
        log.info("time      : " + time);
        log.info("dateFrom  : " + dateFrom);
        log.info("controller: " + controller);
    }
}
