/*
 * Builds a single FIX 5.0 UserRequest asking for a user's password to be changed, carrying the
 * username, the current password and the new one exactly as the event holds them.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.exceptions.MessageException;
import com.norvidor.client.communications.fix.FixMessageResponseManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ChangePasswordRequestEvent;

import quickfix.field.NewPassword;
import quickfix.field.Password;
import quickfix.field.UserRequestID;
import quickfix.field.UserRequestType;
import quickfix.field.Username;
import quickfix.fix50.Message;
import quickfix.fix50.UserRequest;

public class PasswordChangeRequestHandler5_0 extends ClientTranslatorHandler
{
  /**
   *
   * @see com.norvidor.client.communications.fix.translators.handlers.client_fix.ClientTranslatorHandler#getFixMessages(com.norvidor.client.events.GenericEvent)
   */
  @Override
  public Message[] getFixMessages(GenericEvent event) throws MessageException
  {
    ChangePasswordRequestEvent evt=(ChangePasswordRequestEvent)event;
    String username =evt.getUsername();
    String currentPassword=evt.getCurrentPassword();
    String newPassword= evt.getNewPassword();

    Message[] resp=new Message[1];

    UserRequest userRqt=new UserRequest();
    String id=FixMessageResponseManager.getInstance().getNextMessageId();
    UserRequestID rqtID=new UserRequestID(id);
    userRqt.set(rqtID);
    
    // 3 = change password for user
    UserRequestType reqType=new UserRequestType(3);
    userRqt.set(reqType);
    
    userRqt.set(new Username(username));
    // The current password goes in Password and the replacement in NewPassword; neither is checked
    // or altered here.
    userRqt.set(new Password(currentPassword));
    userRqt.set(new NewPassword(newPassword));
    
    // The result always holds exactly one message.
    resp[0]=userRqt;

    return resp;


  }


}
