/*
 * Lazily created process-wide store of client order ids per key, with each key holding a bounded
 * FIFO queue of up to 5000 ids. addNewOrderId appends ids, resetFinishedOrderId removes them one
 * at a time, and getLastOrderIdToCancel reads the most recently added id without removing it.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Guarda ordenes que se han confirmado, como para tener las últimas órdenes que
 * puede aceptar.
 */
public class MarketOrdersConfirmed {
    
    private static MarketOrdersConfirmed singleton = null;

    private Hashtable<String,ArrayBlockingQueue<String> > entries = new Hashtable<String,ArrayBlockingQueue<String> >();
    private static final int MAX_QUEUE_SIZE = 5000;
    
    public static MarketOrdersConfirmed getInstance() {
        if (singleton == null) {
            singleton = new MarketOrdersConfirmed();
        }
        return singleton;
    }
    
    private MarketOrdersConfirmed() {
    }
    
    public String getLastOrderIdToCancel(String entry) {
        ArrayBlockingQueue<String> queue = entries.get(entry);
        if(queue != null && queue.size() > 0) {
            int size = queue.size();
            // toArray lists the queue head first, so the last element is the newest: for a queue
            // [A, B, C] this returns C.
            Object[] orderIds  = queue.toArray();
            Object orderId = orderIds[size-1];
            return  orderId.toString();
        }
        return null;
    }
    
    public void resetFinishedOrderId(String entry, String orderId) {
        ArrayBlockingQueue<String> queue = entries.get(entry);
        if (queue != null) {
            queue.remove(orderId);
        }
    }

    public void addNewOrderId(String entry, String orderId) {
        try{
            ArrayBlockingQueue<String> queue = entries.get(entry);
            if(queue == null) {
                queue = new ArrayBlockingQueue<String>(MAX_QUEUE_SIZE);
                queue.add(orderId);
            } else {
                // On a full queue add throws IllegalStateException, which is caught below, so the
                // id is dropped after a console message.
                queue.add(orderId);
            }
            // Putting back an existing queue is harmless, since it is the same object.
            entries.put(entry, queue); 
        }
        catch (IllegalStateException e) {
            System.out.println("--------------");
            System.out.println("cola saturada");
            System.out.println("--------------");
        }
    }
    
    
}
