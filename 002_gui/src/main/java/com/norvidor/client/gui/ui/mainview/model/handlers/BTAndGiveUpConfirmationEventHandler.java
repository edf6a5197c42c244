/*
 * Closes open confirmation dialogs once a block trade or give-up reaches a final state. For a
 * BTOrderConfirmedResponseEvent the key is the trade match id, and the trigger is a Confirmed or
 * Out order status. For an AllocationAckEvent the key is the allocation id for give-ups or the
 * confirm id otherwise, and the trigger is CONFIRMED, REJECTED or REJECTED_BY_INTERMEDIARY. Any
 * visible dialog with the same match id is then disposed.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.ConfirmationDialog;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.util.SwingTools;

import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BTAndGiveUpConfirmationEventHandler extends GenericEventHandler {
    private static final Log log = LogFactory.getLog(BTAndGiveUpConfirmationEventHandler.class);

    private MainWindow mainWindow;    
    private MainWindowModel model;
    
    public BTAndGiveUpConfirmationEventHandler(MainWindowModel mainModel) {
        super();
        model=mainModel;
        this.mainWindow=model.getView();
    }

    public void processEvent(GenericEvent ev) throws Exception {
        ConfirmationDialog dialogToDispose=null;
        List<JDialog> confirmDialogVisibleList=mainWindow.getConfirmDialogVisibleList();
        String trdMatchID=null;
        boolean isConfirmationOrRejection=false;
        
        if(ev instanceof BTOrderConfirmedResponseEvent){
            BTOrderConfirmedResponseEvent btEvent=(BTOrderConfirmedResponseEvent) ev; 
            trdMatchID=btEvent.getTrdMatchId();
            // Without a match id no dialog can be matched, so the event is ignored.
            if(trdMatchID==null){return;}
            Status status=btEvent.getOrder().getStatus();
            isConfirmationOrRejection=(status.equals(Confirmed.getInstance()) || status.equals(Out.getInstance()));
        }else if(ev instanceof AllocationAckEvent){
            AllocationAckEvent allocEvt=(AllocationAckEvent)ev;
            if(((AllocationAckEvent)ev).getTrdType() == TradeType.GIVEUP){//GiveUp
                trdMatchID=allocEvt.getAllocID();
            }else{//TDCONFIRM
                trdMatchID=allocEvt.getConfirmID();
            }
            
            if(trdMatchID == null){return; }
            
            AllocationStatus status=allocEvt.getAllocStatus();
            isConfirmationOrRejection=(status.equals(AllocationStatus.CONFIRMED) || 
                                       status.equals(AllocationStatus.REJECTED) ||
                                       status.equals(AllocationStatus.REJECTED_BY_INTERMEDIARY));
        }
        
        // Events of any other type leave the flag false and end here without effect.
        if(isConfirmationOrRejection){
            disposeVisibleDialogs(dialogToDispose, confirmDialogVisibleList, trdMatchID);            
        }

    }

    /**
     * Walks the window's visible-dialog list on the calling thread and casts every entry to
     * ConfirmationDialog, so a plain JDialog in the list throws ClassCastException. Each dialog
     * whose match id equals trdMatchID is disposed later through SwingTools.invokeLater, and
     * several dialogs sharing one id are all disposed.
     */
    private void disposeVisibleDialogs(ConfirmationDialog dialogToDispose,
            List<JDialog> confirmDialogsVisibleList, String trdMatchID) {
        for (Iterator<JDialog> it=confirmDialogsVisibleList.iterator();it.hasNext();) {
            // Final so that the Runnable below can capture this dialog.
            final ConfirmationDialog dialog = (ConfirmationDialog)it.next();
            String dialogMatchId=dialog.getTrdMatchId();
            log.info("dialog trdMatchId:"+dialogMatchId);
            // trdMatchID is never null here because processEvent returns early on null, so this
            // call cannot throw; a dialog with a null id simply never matches.
            if(trdMatchID.equals(dialogMatchId)){
                Runnable r= new Runnable(){
                    public void run() {
                        dialog.dispose();            
                    }
                };
                SwingTools.invokeLater(r);
            }
        }
        confirmDialogsVisibleList.remove(dialogToDispose);
    }

}
