/*
 * Swing action that finds the products view that last had focus in the selected perspective and
 * asks it to expand a row. Runtime failures, including a failed cast, and ServiceException are
 * logged rather than thrown to the event dispatcher.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductExpandAction extends AbstractAction implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	private static final Log log = LogFactory.getLog( ProductExpandAction.class );

	@Override
	public void actionPerformed( ActionEvent e ) {
		try {
			FocusService focusService = ServiceManager.getInstance().getService( PerspectiveManager.class );
			Perspective p = focusService.getSelectedPerspective();
			ProductsViewImpl pvi = (ProductsViewImpl) focusService.getLastProductViewFocusedIn( p );
			// Does nothing when no view had focus or the view's depth mode is off, so a row
			// expands only while depth is active.
			if ( pvi == null || ! pvi.isDepthActive() ) {
				return;
			}
			pvi.expandRow();
			
		}
		catch( RuntimeException e1 ) {
			log.error("", e1 );
		}
		catch ( ServiceException e2 ) {
			log.error("", e2 );
		}
	}

}
