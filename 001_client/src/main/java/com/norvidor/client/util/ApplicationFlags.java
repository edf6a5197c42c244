/*
 * Feature toggle. workInProgress returns true for every caller, without condition.
 */
package com.norvidor.client.util;

public class ApplicationFlags {
	public static boolean workInProgress() {return true;}
}
