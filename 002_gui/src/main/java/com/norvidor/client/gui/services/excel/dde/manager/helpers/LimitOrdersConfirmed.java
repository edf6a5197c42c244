package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Guarda ordenes que se han confirmado, como para tener las últimas órdenes que
 * puede aceptar para cancelar.
 *
 */
public class LimitOrdersConfirmed {

    private static final Log log = LogFactory.getLog(LimitOrdersConfirmed.class);

    private static LimitOrdersConfirmed singleton = null;

    private Hashtable<String, ArrayBlockingQueue<String>> entries = new Hashtable<String, ArrayBlockingQueue<String>>();
    /**
     * Each entry holds at most 500 ids. Past that, add throws IllegalStateException, which
     * addNewOrderId catches, and the id is dropped.
     */
    private static final int MAX_QUEUE_SIZE = 500;

    static LimitOrdersConfirmed getInstance() {
        if (singleton == null) {
            singleton = new LimitOrdersConfirmed();
        }
        return singleton;
    }

    private LimitOrdersConfirmed() {}

    /**
     * Obtiene y quita de la cola de la entrada la primera orden.
     * @param entry (String )Id,account,orderType
     */
    String getAndRemovePreviousOrderIdToCancel(String entry) {
        ArrayBlockingQueue<String> queue = entries.get(entry);
        log.debug("EntryPrevious " + entry);
        if (queue != null) {
            // Returns null when the entry exists but its queue is empty.
            return queue.poll();
        }
        return null;
    }    
    
    /**
     * Obtiene la primer orden de la cola de la entrada
     * @param entry (String muy custom )Id,account,Bid/Offer
     */
    String getPreviousOrderIdToCancel(String entry) {
        ArrayBlockingQueue<String> queue = entries.get(entry);
        log.debug("EntryPrevious " + entry);
        if (queue != null) {
            return queue.peek();
        }
        return null;
    }

    /**
     * Reset de la orden que interviene sobre la entrada, la quita
     */
    void resetFinishedOrderId(String entry, String orderId) {
        ArrayBlockingQueue<String> queue = entries.get(entry);

        if (queue != null) {
            // Removes by equals. An unknown entry or id leaves everything unchanged.
            queue.remove(orderId);
        }
    }

    /**
     * Agrega nueva orden a la cola de la entrada, se quita en el reset
     */
    void addNewOrderId(String entry, String orderId) {
        try {
            log.debug("EntryAdd: " + entry);
            ArrayBlockingQueue<String> queue = entries.get(entry);

            if (queue == null) {
                // The queue receives its first id before it is published in the map.
                queue = new ArrayBlockingQueue<String>(MAX_QUEUE_SIZE);
                queue.add(orderId);
                entries.put(entry, queue);
            } else {
                queue.add(orderId);
            }
        } 
        catch (IllegalStateException e) {
            System.out.println("--------------");
            System.out.println("cola saturada");
            System.out.println("--------------");
        }
    }

    void reset() {
        // A new map is swapped in instead of clearing the old one, so queues already fetched by a
        // running call are not emptied under it.
        entries = new Hashtable<String, ArrayBlockingQueue<String>>();
    }
}
