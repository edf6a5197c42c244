/*
 * Alert dialog whose message announces a received quote request and whose disable action sets the
 * main window's quote requests option to false, reaching the window through GUIConnectionAdmin.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Frame;

public class RequestReceivedDialog extends QuoteAlertDialog {

	public RequestReceivedDialog(Frame parent) {
		super(parent);
	}

	
	
	@Override
	protected String getMessage() {
		return Lang.instance().getLocalString(I18N.quotes_message_quoteRequestReceived);
	}

	
	@Override
	protected void disableAction() {
		
		MainWindow mainWin = GUIConnectionAdmin.getInstance().getMainWindow();
		mainWin.setEnableQuoteRequestsValue(false);
	}
}
