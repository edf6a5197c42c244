/*
 * One update step whose execute may throw; the legend defaults to empty.
 */
package com.norvidor.client.versioncontrol;

public interface Updater {
	
	void execute() throws Exception;
	
	default String getLegend() {
		return "";
	}
	
}
