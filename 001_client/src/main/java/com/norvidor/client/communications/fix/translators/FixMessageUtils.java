/*
 * Static helpers that read single fields from incoming QuickFIX/J messages; when a field is absent
 * they log and return a fallback value instead of throwing.
 */
package com.norvidor.client.communications.fix.translators;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.ExecType;
import quickfix.field.MsgSeqNum;
import quickfix.fix50.ExecutionReport;

public class FixMessageUtils {
    
    private static final Log log = LogFactory.getLog(FixMessageUtils.class);

    private static final boolean parallelMessageProcessing = false;

    /**
     * Returns a space when ExecType is missing, so isOrdStatusExecutionReport then answers false.
     */
    public static char getExecType(final ExecutionReport msg) {
        char execTypeChar = ' ';
        try {
            ExecType execType = new ExecType();
            msg.get(execType);
            execTypeChar = execType.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }
        return execTypeChar;
    }

    /**
     * Only ExecutionReport instances are read; every other message type gives false.
     */
    public static boolean isOrdStatusExecutionReport(final Message message) {
        if (message instanceof ExecutionReport) {
            ExecutionReport er = (ExecutionReport) message;
            char execType = FixMessageUtils.getExecType(er);
            return execType == ExecType.ORDER_STATUS;
        }
        return false;
    }

    /**
     * Reads MsgSeqNum from the header and returns 0 when it is absent.
     */
    public static int getSeqNum(final Message message) {
        int num = 0;

        try {
            num = message.getHeader().getField(new MsgSeqNum()).getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }
        return num;
    }

    /**
     * Scans the party group, whose entries QuickFIX/J numbers from 1, and returns the PartyID of
     * the first entry whose PartyRole equals 11. It returns null when no entry matches or when a
     * needed field is missing, and that case is logged at info level only.
     */
    public static String getOrigUser(final ExecutionReport msg) {
        try {
            int ids = msg.getNoPartyIDs().getObject();

            for (int i = 0; i < ids; i++) {
                ExecutionReport.NoPartyIDs group = new ExecutionReport.NoPartyIDs();
                msg.getGroup(i + 1, group);
                if (group.getPartyRole().getObject().equals(11)) {
                    return group.getPartyID().getValue();
                }
            }

            return null;

        } catch (FieldNotFound e) {
            log.info(e.getMessage());
            return null;
        }
    }

    private static String getLoggedUser() {
        User lu = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).getLoggedUser();
        return lu != null ? lu.getName() : null;
    }

    public static boolean isUrgent(final Message message) {
        return true;
    }


}
