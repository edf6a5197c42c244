/*
 * Shows a block trade or give-up message in the main window. Give-ups skip the preference check,
 * while other block trades go on only when the toolbar preference for block trade confirmation
 * parses as true. The order id is taken from the trade's side tables, and the message is shown
 * only when the window exists and is ready.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.common.order.BTSidesGroup;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.BlockTradeEvent;
import com.norvidor.client.gui.preferences.GUIToolbarPreferences;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;

import java.math.BigDecimal;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BlockTradeEventHandler extends GenericEventHandler {
    private static final Log log = LogFactory
            .getLog(BlockTradeEventHandler.class);

    private MainWindow mainWindow;
    private MainWindowModel model;

    public BlockTradeEventHandler(MainWindowModel xmodel) {
        super();
        model=xmodel;
    }

    public void processEvent(GenericEvent ev) throws Exception {
        log.debug("processEvent()");
        BlockTradeEvent event=(BlockTradeEvent)ev;
        String enabledStr=GUIToolbarPreferences.getInstance().getEnableBTConfirmationValue();
        // Boolean.valueOf yields true only for "true", ignoring case; null or any other text turns
        // confirmations off.
        boolean enabled=Boolean.valueOf(enabledStr).booleanValue();
         
        if(!event.isGiveUp()){
            if(!enabled){return;}
        }
        
        BTSidesGroup btGroup = event.getBtGroup();
        BigDecimal size = event.getSize();
        BigDecimal price=event.getPrice();
        String user = event.getUsername();
        String tradeRptId=event.getTradeRptId();
        String pID=event.getPID();
        
        String oID =null;
        Hashtable<String,String> sellHash =btGroup.getSellSideHash();
        Hashtable<String,String> buyHash =btGroup.getBuySideHash();
        
        // When both sides carry entries, the sell side's OrderID overwrites the buy side's. When
        // both are empty, oID stays null.
        if(!buyHash.isEmpty())
        {
         oID   = buyHash.get("OrderID");
        }
        if(!sellHash.isEmpty())
        {
         oID   = sellHash.get("OrderID");
        }
        
        String trdMatchId=event.getTrdMatchId();
        // The view is fetched per event because the constructor does not set it. The message is
        // dropped when the window is missing or not yet ready.
        mainWindow=model.getView();

        if (mainWindow!= null && mainWindow.isReady()){
	        mainWindow.showBlockTradeMessage(btGroup, size,price, user,pID,oID,trdMatchId,tradeRptId,event.isGiveUp(),event.getTradeRptRefId());
        }
    }
}
