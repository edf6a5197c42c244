/*
 * Formats epoch milliseconds as a 24-hour HH:mm:ss time of day in the JVM default time zone,
 * reusing one Date and one SimpleDateFormat.
 */
package com.norvidor.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    static TimeFormatter singleton;
    Date time = new Date();
    SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss", new Locale("en", "US"));


    public static TimeFormatter getInstance() {
        if (singleton == null) {
            singleton = new TimeFormatter();
        }
        return singleton;
    }

    private TimeFormatter() {
    }

    public String formatDate(Long millis ) {
        // A null value gives an empty string instead of a time.
        if ( millis != null ) {
            // Mutates the shared Date rather than allocating a new one for each call.
            time.setTime(millis);
            return timeFormatter.format(time);
        }
        else {
            return "";
        }
    }

}
