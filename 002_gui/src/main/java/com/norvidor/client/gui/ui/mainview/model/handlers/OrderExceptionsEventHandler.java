/*
 * Reports failed order cancellations that arrive as exception events. Only an
 * OrderRejectedException with the cancel-reject source is handled. Its localized message goes to
 * the status bar through the model. An error dialog is also shown on the Swing event thread, but
 * only if the order service knows the rejected order and the order did not come from the Excel
 * automatic source. Every other exception event is ignored.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.common.order.OrderSource;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.OrderRejectedException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ExceptionEvent;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderExceptionsEventHandler extends GenericEventHandler{

	private static final Log log = LogFactory.getLog(OrderExceptionsEventHandler.class);

	private final MainWindowModel oasisModel;

	public OrderExceptionsEventHandler(MainWindowModel oasisModel){
		this.oasisModel = oasisModel;

	}

	public void processEvent(GenericEvent ev) throws Exception {

		ExceptionEvent evt = (ExceptionEvent)ev;
		Exception ex = evt.getException();

		if (ex instanceof OrderRejectedException) {

			OrderRejectedException ordRejExc = (OrderRejectedException)ex;
			// Only cancel rejections (event source 1) are reported. All others pass without any
			// message.
			if(ordRejExc.getEventSource() == OrderRejectedException.ORDER_CANCEL_REJECT_SOURCE) {

				final String message = ordRejExc.getLocalizedMessage();
				
				//log message to status bar
				this.oasisModel.sendMessageToStatusBar(message);
				
				//look up the rejected order
				OrderService singleton = ServiceManager.getInstance().getService(OrderManager.class);
				// The lookup uses the client order id carried in the exception. A null result
				// means the order is unknown and suppresses the dialog, although the status bar
				// message has already been sent.
				final TradeOrder orderByClOrdId = singleton.getOrderByClOrdId(ordRejExc.getOrderId());
				
				//show message dialog if order exists and it is not an excel order 
				if(orderByClOrdId != null && (!orderByClOrdId.getSource().equals(OrderSource.AUTOMATIC_BY_EXCEL))) {
					
					Runnable r = new Runnable() {
						public void run() {
							
							log.debug("processEvent() calling showMessageDialog()");
							// With a null parent, the dialog uses a default frame and is not tied
							// to any open window.
							JOptionPane.showMessageDialog(null, message, "Error al intentar cancelar la orden", JOptionPane.ERROR_MESSAGE);
							
						}

					};
					SwingTools.invokeLater(r);
				}
			}
		}

	}
}
