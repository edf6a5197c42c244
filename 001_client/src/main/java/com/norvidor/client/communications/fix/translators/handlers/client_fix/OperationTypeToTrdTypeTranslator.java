/*
 * Maps an OperationType to a FIX TrdType, using library constants for regular and block trades and
 * the numbers 1001 to 1004 for the other kinds.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.OperationType;

import quickfix.field.TrdType;

public class OperationTypeToTrdTypeTranslator {

	public OperationTypeToTrdTypeTranslator() {
	}
	
	public TrdType translate(OperationType opType){
		// A null argument throws a NullPointerException at the switch. ALL yields null, and any
		// enum value not listed falls through to a regular trade.
		switch(opType){
		case OPERATION:
			return new TrdType(TrdType.REGULAR_TRADE);
		case ALL:
			return null;
		case ASSIGMENT:
			return new TrdType(1001);
		case GIVE_UP:
			return new TrdType(1002);
		case FLOOR_TRADE:
			return new TrdType(1003);
		case BLOCK_TRADE:
			return new TrdType(TrdType.BLOCK_TRADE );
		case QUOTED_TRADE:
			return new TrdType(1004);
		}
		return new TrdType(TrdType.REGULAR_TRADE);
	}

}
