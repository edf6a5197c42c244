/*
 * Supplies the fixed file name for the perspectives configuration.
 */
package com.norvidor.client.gui.configurators;

public class PerspectiveConfigResolver {

	public String getPerspectiveConfigFileName() {
		return "perspectives_config.xml";
	}

}
