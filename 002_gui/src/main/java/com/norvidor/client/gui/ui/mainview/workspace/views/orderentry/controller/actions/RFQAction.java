/*
 * Opens the request-for-quote mode for the selected product. After OrderEnterAction validation, it
 * returns silently when the quotes manager cannot receive quotes. It publishes a refusal when the
 * product does not allow RFQ or validation failed. Otherwise it runs the in-progress and
 * request-limit checks before switching to RFQ_MODE. getRFQService exposes the quotes manager
 * service under the RFQService interface.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;
import com.norvidor.client.services.quotes.interfaces.RFQService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RFQAction extends OrderEnterAction implements ActionListener {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(RFQAction.class);

    public RFQAction(OrderController controller) {
        super(controller);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                doActions(e);
            }
        });
        
    }
    
    private void doActions(ActionEvent evt) {
        // Runs validate(true), which sets the canContinue flag read below.
        super.actionPerformed(evt);
        try {
    		IProduct prod = controller.getSelectedProduct();
            if (TradingSessionPhase.CPX.equals(prod.getTradingSession().getPhase())) {
            	InternalEventService.getInstance().publish(new StatusMessageEvent(" "));
            }
    		// Unlike the other failure paths here, this one publishes no message of its own.
    		if (!QuotesManager.instance().canReceiveQuotes()) {
    			return;
    		}
    		
    		// Either condition being false gives the same message. So a product that allows RFQ
    		// but failed validation, for example one whose status is not READY_TO_TRADE, is
    		// reported as not enabled for RFQ, after validate's own message.
    		if (prod.isRFQAllowed() && canContinue()) {
                if(requestInProgress(prod)) {
                    InternalEventService intEventSrv = InternalEventService.getInstance();
                    intEventSrv.publish(new StatusMessageEvent("Pedido de cotización en curso para instrumento '"+prod.getId()+"', espere que el mismo finalice (aceptando o declinando su respuesta) para enviar uno nuevo."));
                } else if (reachedMaxRequests()) {
                    InternalEventService intEventSrv = InternalEventService.getInstance();
                    intEventSrv.publish(new StatusMessageEvent("Ha alcanzado la cantidad máxima de pedidos de cotización simultáneos permitidos por el sistema."));
                } else {
                    controller.changeActiveMode(ActionMode.RFQ_MODE);
                }
    		} else {
                sendMessage("Instrumento '"+prod.getId()+"' no habilitado para enviar RFQ.");
    		}
		} catch (ApplicationException e1) {
        	log.error(e1, e1);
		}
    	
    }

    private boolean requestInProgress(IProduct product) {
        return false;
    }

    private boolean reachedMaxRequests() {
        return false;
    }

    /**
     * Looked up from ServiceManager on each call and not cached; a lookup failure reaches the
     * caller as ServiceException.
     */
    public RFQService getRFQService() throws ServiceException {
        return ServiceManager.getInstance().getService(QuotesManager.class);
    }

}
