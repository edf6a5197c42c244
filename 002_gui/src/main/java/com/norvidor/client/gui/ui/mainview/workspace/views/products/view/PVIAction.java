/*
 * Base Swing action for the products view. On each event it asks the perspective manager for the
 * selected perspective, takes the products view that last had focus in it and passes that view to
 * execute, which subclasses override; the default only logs. When no view is found nothing runs.
 * Runtime failures, including a failed cast, and ServiceException are logged and never reach the
 * event dispatcher.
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

public class PVIAction extends AbstractAction implements ActionListener {
    
	private static final long serialVersionUID = 1L;
	
	private static final Log log = LogFactory.getLog( PVIAction.class );
    
    
	
	public void actionPerformed( ActionEvent e ) {
		try {
			FocusService focusService = ServiceManager.getInstance().getService( PerspectiveManager.class );
			Perspective p = focusService.getSelectedPerspective();
			ProductsViewImpl pvi = (ProductsViewImpl) focusService.getLastProductViewFocusedIn( p );
			if ( pvi == null ) {
				return;
			}
			execute(pvi);
		}
		catch( RuntimeException e1 ) {
			log.error("", e1 );
		}
		catch ( ServiceException e2 ) {
			log.error("", e2 );
		}
	}
	
	
	protected void execute(ProductsViewImpl pvi){
		log.info("NOOP");
	}
	
}
