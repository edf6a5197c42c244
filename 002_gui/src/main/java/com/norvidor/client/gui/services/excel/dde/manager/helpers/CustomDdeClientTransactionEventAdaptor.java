/*
 * Receives DDE client callbacks from the spreadsheet link. Each advised data buffer is timestamped
 * and handed to the DdeExcelLinkClient for processing. A disconnect or exception stops that client
 * before the base adaptor's own handling runs.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.neva.DdeClientTransactionEvent;
import com.neva.DdeClientTransactionEventAdaptor;
import com.norvidor.client.gui.services.excel.dde.ExcelData;
import com.norvidor.client.gui.services.excel.dde.manager.DdeExcelLinkClient;

import java.sql.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Captura del evento. (Estado del DDE) 
 */
public class CustomDdeClientTransactionEventAdaptor extends DdeClientTransactionEventAdaptor {
    
    private static final Log log = LogFactory.getLog(CustomDdeClientTransactionEventAdaptor.class);
    
    private DdeExcelLinkClient excelOrderService;
    
    public CustomDdeClientTransactionEventAdaptor(DdeExcelLinkClient client) {
        excelOrderService = client;
    }    
    
    /**
     * Synchronized so that concurrent deliveries reach processCommand one at a time.
     */
    public synchronized void onAdviseData(DdeClientTransactionEvent e) {
        // The arrival time is captured once and used both for the log and as the ExcelData
        // timestamp.
        long time = System.currentTimeMillis();
        log.info("New buffer: Item=");
        log.info(e.getItem());
        log.info("Date: ");
        log.info(new Date(time).toLocaleString());
                
        // A null item is only logged; the data is still forwarded.
        if(e.getItem() == null) {
            log.debug("Null Buffer!!");
        }
        
        excelOrderService.processCommand(new ExcelData(e.getDdeData(), time));
    }
    
    @Override
    public void onDisconnect(DdeClientTransactionEvent e) {
        log.fatal("Contribution Interrupted! : Connection lost with Excel");
        this.excelOrderService.stop();
        super.onDisconnect(e);
    }
    
    @Override
    public void onException(DdeClientTransactionEvent e) {
        log.fatal("Contribution Interrupted!");
        log.fatal(e.getLastException());
        this.excelOrderService.stop();
        super.onException(e);
    }    
}
