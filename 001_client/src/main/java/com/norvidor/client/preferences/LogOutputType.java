/*
 * Destinations for application log output: console, file, or both.
 */
package com.norvidor.client.preferences;

public enum LogOutputType {
	CONSOLE,
	FILE,
	FILE_PLUS_CONSOLE;
}
