package com.norvidor.client.communications.fix;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MsgType;

/**
 * Tells FIX message types apart from the MsgType(35) header field.
 */
public final class FixMessageTypeResolver {

	private FixMessageTypeResolver() {
	}

	/**
	 * True for a Logon (35=A); false for any other message or one without MsgType.
	 */
	public static boolean isLogonMessage(Message message) {
		try {
			return MsgType.LOGON.equals(message.getHeader().getString(MsgType.FIELD));
		} catch (FieldNotFound e) {
			return false;
		}
	}
}
