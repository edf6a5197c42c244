// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) Coroutine native-memory helper, byte-array writes only.
package com.neva;

/**
 * Little-endian writes into a byte array, as Windows lays out WORDs.
 */
public class Coroutine {

	public static void setWORDAtOffset(byte[] array, int value, int offset) {
		array[offset] = (byte) value;
		array[offset + 1] = (byte) (value >> 8);
	}

	public static void setBYTEAtOffset(byte[] array, int value, int offset) {
		array[offset] = (byte) value;
	}
}
