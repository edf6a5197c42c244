/*
 * Swing action that opens block-trade entry for the selected product. Deferred through
 * invokeLater, it calls the parent's validate(false) instead of its actionPerformed. It refuses
 * during the CPX phase and for products that do not allow block trades, reporting each refusal as
 * a status message; otherwise the view switches to BT_MODE.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BlockTradeAction extends OrderEnterAction implements ActionListener {
	
    private static final long serialVersionUID = 1L;
    private static final Log  log              = LogFactory.getLog(BlockTradeAction.class);

    public BlockTradeAction(OrderController controller) {
        super(controller);
        
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                doActions(e);
            }
        });
    }
    
    /**
     * When canContinue is false nothing is shown or logged here; the method just returns.
     */
    private void doActions(ActionEvent e){
        super.validate(false);
        if (!canContinue()) {
            return;
        } else {
            try {
                IProduct prod = controller.getSelectedProduct();
                
                // The CPX refusal comes before the block-trade flag is checked, so in that phase
                // the product's flag does not matter.
                if (TradingSessionPhase.CPX.equals(prod.getTradingSession().getPhase())){
    		
                  InternalEventService.getInstance().publish(new StatusMessageEvent("No es posible realizar esta acci\u00f3n durante la fase CPX."));
                  return;               
                }
                // canContinue is read a second time here, so a false result at this point also
                // leads to the not-enabled message.
                if (prod.isBlockTradeAllowed() && canContinue()) {
                    controller.changeActiveMode(ActionMode.BT_MODE);
                } else {
                    sendMessage("Instrumento '" + prod.getId() + "' no habilitado para realizar Block Trade.");
                }
            } catch (ApplicationException ae) {
                log.error("", ae);
            }
        }
    }
}
