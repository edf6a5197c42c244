/*
 * Swing action that moves a row in the products view that last had focus in the selected
 * perspective, taking the direction from the event's action command. Runtime failures, including a
 * failed cast, and ServiceException are logged rather than thrown to the event dispatcher.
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

public class ProductMoveAction  extends AbstractAction implements ActionListener {
    
	private static final long serialVersionUID = 1L;
	
	private static final Log log = LogFactory.getLog( ProductMoveAction.class );
    
    
	
	public void actionPerformed( ActionEvent e ) {
		try {
			FocusService focusService = ServiceManager.getInstance().getService( PerspectiveManager.class );
			Perspective p = focusService.getSelectedPerspective();
			ProductsViewImpl pvi = (ProductsViewImpl) focusService.getLastProductViewFocusedIn( p );
			if ( pvi == null ) {
				return;
			}
			
			// Only the exact, case-sensitive command "UP" gives true; any other command, including
			// null, passes false to moveRow.
			boolean up= "UP".equals(e.getActionCommand());
			
			pvi.moveRow(up);
			
			
			
		}
		catch( RuntimeException e1 ) {
			log.error("", e1 );
		}
		catch ( ServiceException e2 ) {
			log.error("", e2 );
		}
	}
	
}
