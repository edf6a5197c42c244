/*
 * Translates a FIX 5.0 UserResponse into one ChangePasswordResponseEvent whose UserStatus comes
 * from the message's status code and status text; the event is added whether or not those fields
 * are present.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.UserStatus;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ChangePasswordResponseEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.UserStatusText;
import quickfix.fix50.UserResponse;

public class ChangePasswordResponse5_0 extends FixTranslatorHandler {
    private static final Log log = LogFactory.getLog(ChangePasswordResponse5_0.class);

    @Override
    public List<GenericEvent> getClientEvents(Message messageFix) {
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        UserResponse msg = (UserResponse) messageFix;
        UserStatus usrStatus = null;
        try {
            quickfix.field.UserStatus userStatus = new quickfix.field.UserStatus();
            // If the status field is absent, FieldNotFound skips the rest of the block, so
            // usrStatus stays null and the event carries a null status.
            int intResult = msg.get(userStatus).getValue();
            usrStatus = new UserStatus();
            // Only 4 and 5 set a type; any other value leaves the type unset, but the text is
            // still copied.
            if (intResult == 4) {
                usrStatus.setUserStatusType(UserStatus.UserStatusType.PASSW_INCORRECT);          
            } else if (intResult == 5) {
                usrStatus.setUserStatusType(UserStatus.UserStatusType.PASSW_CHANGED);          
            }
            UserStatusText userStatusText =  new UserStatusText();
            // A missing text field after a present status leaves a UserStatus with its type set
            // but no text.
            String userStatusTxt = msg.get(userStatusText).getValue();
            usrStatus.setUserStatusText(userStatusTxt);
        } catch (FieldNotFound e) {
            log.error(e);
        }
        ChangePasswordResponseEvent event = new ChangePasswordResponseEvent(usrStatus);
        resp.add(event);
        return resp;
    }


}
