/*
 * Handles the button actions of the trade cancel dialog, telling the buttons apart by component
 * name. "requestCancellationButton" sends a cancel request for each selected trade through the
 * TradeCancelModel, "refreshButton" asks the dialog to update, and any other name is ignored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.Pair;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeCancelController implements ActionListener {
	
	private static final Log log = LogFactory.getLog(TradeCancelController.class);
    
	private TradeCancelDialog view;
    private TradeCancelModel model;

    protected final String CANCEL = Lang.instance().getLocalString(I18N.TradeCancelDialog_cancel);
    protected final String UPDATE = Lang.instance().getLocalString(I18N.TradeCancelDialog_update);

    public TradeCancelController(TradeCancelDialog view, ManageableModel model) {
        this.view = view;
        // The model passed in must be a TradeCancelModel, otherwise the constructor throws
        // ClassCastException.
        this.model = (TradeCancelModel)model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The event source must be a JComponent whose name was set to one of the literals below.
        String source = ((JComponent)e.getSource()).getName();

        if ("requestCancellationButton".equals(source))
        {
            Entry<String, Pair<AvailableTrade>> trade;
            Pair<AvailableTrade> tradeLegs;
            Map<String, Pair<AvailableTrade>> trades = view.getSelectedTrades();
            // Logs each selected trade's key and sends its pair of legs with the flag false; an
            // empty selection sends nothing.
            for(Iterator<Entry<String, Pair<AvailableTrade>>> i = trades.entrySet().iterator(); i.hasNext(); )
            {
                trade = i.next();
                log.info("Processing entry : " + trade.getKey());
                tradeLegs = trade.getValue();
                model.sendCancelRequest(tradeLegs, false);
            }
        }
        else if ("refreshButton".equals(source))
        {
            // Only the dialog is updated here; the model is not touched directly.
            view.doUpdate();
        }
    }
}
