/*
 * Callback that a Flasher invokes from stopFlash, after its timer has stopped and its flag is
 * cleared.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

interface FlashListener {
	
	void onFlashDone(Flasher flasher);	
}
