/*
 * An Updater that does nothing; its legend names its own class.
 */
package com.norvidor.client.versioncontrol;

public class VoidUpdater implements Updater {

	@Override
	public void execute() {
		// do nothing
	}

	@Override
	public String getLegend() {
		return "Legend for "+this.getClass().getName();
	}
	
	

}
