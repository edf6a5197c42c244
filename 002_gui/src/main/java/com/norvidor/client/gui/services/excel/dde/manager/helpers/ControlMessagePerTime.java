package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sliding-window limit: at most `message` accepted calls within any `time` seconds. With time 1
 * and message 5, a sixth call within 1000 ms of the oldest kept call is refused.
 */
public class ControlMessagePerTime {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private ControlMessage controlMessage;

    /**
     *
     * @param time  lapso de tiempo en segundos, para chequeo
     * @param message cantidad de mensajes por lapso permitido
     */
    ControlMessagePerTime (int time, int message) {
        controlMessage = new ControlMessage(time, message);
    }

    /**
     *
     * @param lastRead La última fecha en que se leyó de excel
     * @return true si puede leer o false si supero los mensajes permitidos en el
     * lapso especificado
     */
    boolean newMessage(long lastRead) {
        if(!controlMessage.newMessage(lastRead)) {
            log.warn("Se supero los " + controlMessage.msg + " en el lapso de " + controlMessage.time + " segs.");
            return false;
        }
        log.debug("OK! {}",lastRead);
        return true;

    }


    private class ControlMessage {
        private long time;
        private int msg;
        private CircularQueue<Long> queue;

        public ControlMessage(int time, int msg) {
            queue = new CircularQueue<Long>(msg);
            this.msg = msg;
            this.time = time; 
        }

        public boolean newMessage(Long date) {
            if(queue.isComplete()) {
                Long peek = queue.peek(); 
                long diff = date - peek;
                // time is in seconds and the timestamps are in milliseconds. A gap exactly equal
                // to the window is still refused. Refused calls are not stored, so they never
                // extend the window.
                if (diff <= (time*1000)) {
                    log.debug("No agrego orden: this" + date + " peek" + peek);
                    return false;
                }
            }
            queue.add(date);
            log.debug("Agrego orden: {}",date);
            return true;
        }
    }
}
