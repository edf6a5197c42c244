/*
 * Shows an error dialog telling the user that not all orders could be loaded and that they should
 * log out and back in so the orders are resent.
 */
package com.norvidor.client.services.orders.handlers;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.orders.manager.OrderManager;

import javax.swing.JOptionPane;

public class NotAllOrdersReceivedHandler extends OrderHandler {

	public NotAllOrdersReceivedHandler(OrderManager om) {
		super(om);
	}

	@Override
	public void processEvent(GenericEvent event) {
		// With a null parent, the dialog is not tied to any window, and the call blocks this
		// thread until the user dismisses it.
		JOptionPane.showMessageDialog(null, "Error al iniciar la aplicación, no se han podido cargar todas las ordenes del usuario,\n salga del sistema y vuelva a ingresar, para que se retransmitan sus ordenes", "Cargando ordenes...",JOptionPane.ERROR_MESSAGE);
	}

}
