/*
 * Opens the order-cancellation dialog over the main window when the toolbar's go-away action runs.
 * Before that it fetches all orders from the order manager service and scans them under the
 * collection's lock for a status whose canOut is true. The dialog gets the main window as its
 * owner and is centred on it.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.mainview.view.CancelOrdersDialog;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handler que abre el diálogo para cancelar las órdenes.
 */
public class GoAwayHandler implements Feasible {

	private static final Log log = LogFactory.getLog(GoAwayHandler.class);

	/**
	 * Ejecuta la tarea
	 */
	@Override
	public void execute(final String newViewClassName, final Map<String, Object> context) throws ApplicationException {
		try {
			final OrderService orderSrv = ServiceManager.getInstance().getService(OrderManager.class);
			final Collection<TradeOrder> orders = orderSrv.getAllOrders();
			List<String> ordersIDs = new ArrayList<String>();
			// Iteration holds the collection's monitor, so code that also synchronizes on it
			// cannot change it mid-scan.
			synchronized (orders) {
				for (Iterator<TradeOrder> it = orders.iterator(); it.hasNext();) {
					TradeOrder to = it.next();
					if(to.getStatus().canOut()) {
						ordersIDs.add(to.getClientOrderID());
						break;
					}
				}
			}
			CancelOrdersDialog dialog = new CancelOrdersDialog(GUIConnectionAdmin.getInstance().getMainWindow(), true);
			dialog.setLocationRelativeTo(GUIConnectionAdmin.getInstance().getMainWindow());
			dialog.setVisible(true);
		}
		catch (Exception e) {
			// Any exception, from the service lookup to showing the dialog, is logged and reported
			// in an error dialog instead of reaching the dispatcher.
			log.error(e,e);
			JOptionPane.showMessageDialog(null,
					"Intentando cancelar órdenes..",
                    "No se han podido cancelar las órdenes",
                    JOptionPane.ERROR_MESSAGE);
		}

	}

}
