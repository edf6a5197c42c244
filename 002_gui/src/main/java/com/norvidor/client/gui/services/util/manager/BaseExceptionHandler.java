/*
 * Shows a modal error dialog for a BaseExceptionEvent, titled with a localised error string.
 */
package com.norvidor.client.gui.services.util.manager;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.BaseExceptionEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import javax.swing.JOptionPane;

public class BaseExceptionHandler extends GenericEventHandler {


	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		BaseExceptionEvent event = (BaseExceptionEvent) ev;
		String displayMessage = getMessage(event);
		displayMessage(displayMessage);
	}

	/**
	 * Looks up the exception's simple class name as a localisation key, then appends ":" and the
	 * exception message when the message is non-null. For example, a NullPointerException with
	 * message "x" yields its localised name followed by ":x".
	 */
	private String getMessage(BaseExceptionEvent event){
		String name = event.getException().getClass().getSimpleName();
		String displayName = Lang.instance().getLocalString(name);
		String message = event.getException().getMessage();
		if (message != null)
			displayName += ":" + message;

		return displayName;
	}

	private void displayMessage(String message){

		JOptionPane.showMessageDialog(null, message, Lang.instance().getLocalString(I18N.errorExecutingAction), JOptionPane.ERROR_MESSAGE);

	}
}
