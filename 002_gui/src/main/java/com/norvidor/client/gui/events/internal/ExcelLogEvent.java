/*
 * Carries one log message to listeners, tagged with a numeric kind.
 */
package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;

public class ExcelLogEvent extends GenericEvent {

    /**
     * The constructor does not check that logType is one of these two constants.
     */
    public static final int ERROR_LOG_TYPE = 0;
    public static final int EXECUTION_LOG_TYPE = 1;

    private int logType;

    private String msg;

    public ExcelLogEvent(int logType, String msg) {
        this.logType = logType;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getLogType() {
        return logType;
    }

}
