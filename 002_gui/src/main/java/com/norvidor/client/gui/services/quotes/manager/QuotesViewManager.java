/*
 * Service lifecycle wrapper around the quotes ViewManager singleton: start creates it before
 * reporting ready, and stop resets it before reporting stopped.
 */
package com.norvidor.client.gui.services.quotes.manager;

import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.gui.services.quotes.interfaces.QuotesViewService;

public class QuotesViewManager extends DefaultServiceImpl
	implements QuotesViewService {


	public void start() {
		com.norvidor.client.gui.ui.comp.view.quotes.ViewManager.instance();
		serviceReady();
	}


	public void stop() {
		com.norvidor.client.gui.ui.comp.view.quotes.ViewManager.resetInstance();
		serviceStopped();
	}
}
