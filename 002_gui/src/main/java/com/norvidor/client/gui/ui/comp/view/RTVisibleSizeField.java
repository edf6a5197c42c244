/*
 * A size field whose wheel stepping follows the visible-size preference instead of the general
 * size preference. Decimals, ticks, parsing and validation are all inherited unchanged.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.preferences.GeneralLookPreferencesEditor;

import java.util.Observable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RTVisibleSizeField extends RTSizeField {
	private static final Log log = LogFactory.getLog(RTSizeField.class);

	@Override
	public void update(Observable o, Object arg) {
		GeneralLookPreferencesEditor editor = getPreferencesEditor();
		try {
			setWheeling(editor.getWheelVisibleSize());
			log.info("Wheeling set to " + isWheeling());
		} catch (ConfigurationException e) {
			log.error("", e);
		}
	}
}
