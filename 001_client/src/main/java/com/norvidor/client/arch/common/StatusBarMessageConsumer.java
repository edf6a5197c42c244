/*
 * Receives progress as a maximum and a current value for a status bar.
 */
package com.norvidor.client.arch.common;

public interface StatusBarMessageConsumer {
	
	public void setMaxValue(int value);
	public void setCurrentValue(int value);
}
