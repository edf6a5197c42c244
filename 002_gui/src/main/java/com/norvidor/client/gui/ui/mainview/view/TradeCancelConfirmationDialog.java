/*
 * Confirmation dialog for a trade cancel request identified by trdMatchId. Both buttons first ask
 * DelayTimerForTradeCancelHandler whether this trade was already answered; if so, they only show
 * an already-executed message and close. Otherwise the answer goes into a
 * TradeCancelConfirmationEvent, which is sent through EventDispatcher and then published
 * internally. Confirm is refused when SegmentStatusHelper reports an out segment for the contract.
 * When the send throws a ConnectionException, the user sees the error, a one-shot task on the
 * shared timer later wakes the handler, and the dialog is queued with it.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.external.TradeCancelConfirmationEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.SegmentStatusHelper;
import com.norvidor.client.util.Side;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeCancelConfirmationDialog extends ConfirmationDialog {
    
    private final static Log log = LogFactory.getLog(TradeCancelConfirmationDialog.class);
    
    private Integer tradeType;
    private String orderId;
    private String comment;
    private Timer timer;
    
    /**
     * Both messages are resolved once, when the dialog is built, in the language active at that
     * moment. SEGMENT_OUT takes the segment name through String.format.
     */
    private final String SEGMENT_OUT = Lang.instance().getLocalString(I18N.ConfirmationDialog_error_segmentOut);
    private final String OP_CANCELLED = Lang.instance().getLocalString(I18N.ConfirmationDialog_error_operationAlreadyExecuted);
    
    public TradeCancelConfirmationDialog(Frame parent, boolean modal, String msg, String tradeId, String contract,
        String account, Side side, BigDecimal size, String user, Integer tradeType, BigDecimal price, String orderId, String marketMember,
        String comment) {
        
        // The trade id reaches the superclass in the slot read back later as trdMatchId.
        super(parent, modal, msg, tradeId, contract, null, account, side, size, null, user, price);
        this.tradeType = tradeType;
        this.orderId = orderId;
        this.comment = comment;
    }
    
    @Override
    protected String getConfirmationTitle() {
        
        // The title ends with the match id: for id 77 it reads as the localized title followed by
        // " #77".
        return Lang.instance().getLocalString(I18N.TradeCancelConfirmationDialog_title) + " #" + trdMatchId;
    }
    
    @Override
    protected boolean isGiveup() {
        
        return false;
    }
    
    @Override
    public void doTheConfirmation(boolean isConfirmed) {

        try {
            // The same event is both sent out and published internally. If the send throws a
            // ConnectionException, the internal publish is skipped, the user is told and the
            // cancel is queued again, so it can be answered later.
            TradeCancelConfirmationEvent event = new TradeCancelConfirmationEvent(tradeType, price, size, pID, side, accId, trdMatchId, orderId, isConfirmed, comment);

            SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(event);
            InternalEventService.getInstance().publish(event);
        }
        catch(ConnectionException e) {
            log.error(e,e);
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    "OP: " + this.trdMatchId, JOptionPane.ERROR_MESSAGE);
            posponeConfirmationResponse();
        }
    }
    
    @Override
    protected void confirmBtnActionPerformed(ActionEvent evt) {
        
        if(!SingletonRegistry.getSingleton(DelayTimerForTradeCancelHandler.class).isAnsweredCancelledTrade(trdMatchId)) {
            
            String segmentName = SegmentStatusHelper.getOutSegmentName(pID);
            
            // A non-null segment name means the contract's segment is out: the user is told, no
            // event is sent and the dialog still closes.
            if(segmentName != null) {                
                log.info("Segment not available for contract " + pID);       
                
                JOptionPane.showMessageDialog(null,
                        (String.format(SEGMENT_OUT, segmentName)),
                        "OP: " + this.trdMatchId, 
                        JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                doTheConfirmation(true);
            }
            // The dialog is disposed on both paths. A dialog queued after a failed send stays held
            // by the handler.
            dispose();            
        } else{
            JOptionPane.showMessageDialog(null,
                    (OP_CANCELLED),
                    "OP: " + this.trdMatchId, 
                    JOptionPane.INFORMATION_MESSAGE);            
            dispose();
        }
    }
    
    @Override
    protected void deniedBtnActionPerformed(ActionEvent evt) {
        
        // Denial skips the segment check, so a refusal is sent even when the segment is out.
        if(!SingletonRegistry.getSingleton(DelayTimerForTradeCancelHandler.class).isAnsweredCancelledTrade(trdMatchId)) {
            doTheConfirmation(false);
            dispose();
        } else{
            JOptionPane.showMessageDialog(null,
                    (Lang.instance().getLocalString(I18N.ConfirmationDialog_error_operationAlreadyExecuted)),
                    "OP: " + this.trdMatchId, 
                    JOptionPane.INFORMATION_MESSAGE);            
            dispose();
        }
    }
    
    @Override
    protected void posponeConfirmationResponse() {
        
        // The task goes on the shared timer registered as "guiTimer", not on a timer of this
        // dialog.
        Timer timer = OasisRegistry.instance().get(Timer.class, "guiTimer");
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                SingletonRegistry.getSingleton(DelayTimerForTradeCancelHandler.class).wakeUp();
            }
        };
        // Timer.schedule with a delay runs the task once, TIEMPO_POSPONER milliseconds from now.
        timer.schedule(tt, TIEMPO_POSPONER);

        // Registers this dialog under trdMatchId with the same handler that the timer task wakes.
        SingletonRegistry.getSingleton(DelayTimerForTradeCancelHandler.class)
            .enqueuePendingConfirmation(this, trdMatchId);
    }
    
}
