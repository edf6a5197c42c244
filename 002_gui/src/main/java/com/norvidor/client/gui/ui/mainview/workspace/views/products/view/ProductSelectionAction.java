/*
 * When triggered, records which product row is selected in the products view that last had focus
 * in the active perspective. It gets the focus service, takes the selected perspective and that
 * perspective's last focused products view, and reads the selected row's product code from the
 * view's table model. It then hands the code, the view and the view's selection model back to the
 * focus service. Nothing happens when no products view was focused, and runtime or service
 * failures are only logged.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** guarda los productos seleccionados */
public class ProductSelectionAction extends AbstractAction implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(ProductSelectionAction.class);

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			FocusService focusService = ServiceManager.getInstance().getService(PerspectiveManager.class);
			
			Perspective p = focusService.getSelectedPerspective();
		    ProductsViewImpl lastProdViewFocused = (ProductsViewImpl) focusService.getLastProductViewFocusedIn(p);
		    
		    if(lastProdViewFocused == null) {
				log.info("No product view was focused");
				return;
		    }
		    log.info("lastProdViewFocused : " + (lastProdViewFocused == null ? null : lastProdViewFocused.getName()));
		    
			JTable productsTable = lastProdViewFocused.getProductTable();
		    // getSelectedRow yields -1 when no row is selected, and that index is passed to the
		    // model unchanged.
		    int selectedRow = productsTable.getSelectedRow();
		    CTTableModel tableModel = (CTTableModel) productsTable.getModel();
		    String pid = tableModel.getProductCodeAt(selectedRow);
		    
		    // A row without a product code is reported as an empty string, so the focus service is
		    // not handed a null id.
		    if(pid == null) {
		    	log.info("Changing null pid to '' to facilitate logic");
		    	pid = "";
		    }
		    
		    log.info("Selection : " + pid);
		    
		    ListSelectionModel lsm = productsTable.getSelectionModel();
		    notifyProductViewChange(focusService, p, lastProdViewFocused, lsm, pid);
		} catch (RuntimeException e1) {
			log.error("", e1);
		} catch (ServiceException e2) {
			log.error("", e2);
		} 
	}

	/**
	 * Stores the product first and then the focused view with its selection model, both keyed by
	 * perspective p.
	 */
	private void notifyProductViewChange(FocusService focusService, Perspective p, ProductsViewImpl lastProdViewFocused, ListSelectionModel lsm, String pid)
			throws PerspectiveNotActiveException {
		focusService.setSelectedProduct(pid, p);
		focusService.setLastProductViewFocused(lastProdViewFocused, lsm, p);
	}
}
