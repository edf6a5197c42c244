/*
 * Hands out increasing decimal strings from one shared counter, starting at "0".
 */
package com.norvidor.client.util;

/**
 * No-thread-safe.
 *
 */
public class NumberGenerator {

    private static long counter = 0;

    public static String getNextNumber() {
        return Long.toString(counter++);
    }

}
