/*
 * Small string helpers for right-padding to a width and for taking the first n lines of an input
 * stream, a line stream or a string.
 */
package com.norvidor.client.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StringUtils {
	public static final String SPACE_0 = "";
	public static final String SPACE_1 = " ";
	public static final String SPACE_2 = "  ";
	public static final String SPACE_3 = "   ";
	public static final String SPACE_4 = "    ";
	public static final String SPACE_5 = "     ";
	public static final String SPACE_6 = "      ";

    public static String pad(String str, String pad, int size ){
        if ( str == null ) return null;
        if ( size < str.length() ){
            // No padding needed.
            return str;
        }
        StringBuilder sb = new StringBuilder(str);
        // Appends pad once per missing character, so "ab" padded with "*" to 5 gives "ab***"; a
        // multi-character pad makes the result longer than size.
        for (int i = 1; i <= size - str.length(); i++) {
            sb.append(pad);
        }
        return sb.toString();
    }
	
	public static String head(InputStream is, int n) {
		// Decodes the bytes with the platform default charset.
		return head(new BufferedReader(new InputStreamReader(is)).lines(), n);
	}

	public static String head(Stream<String> stream, int n) {
		// Lines are joined with "\n", so the result has no trailing newline; a negative n makes
		// limit throw IllegalArgumentException.
		return stream.limit(n).collect(Collectors.joining("\n"));
	}

	public static String head(String str, int n) {
		// Example: "a\nb\nc" with n=2 gives "a\nb".
		return head(Arrays.asList(str.split("\n")).stream(), n);
	}
}
