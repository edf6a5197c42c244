/*
 * Lists ACTIVE, CANCELLED and REJECTED; getLabel localizes under key "OperationStatus.<name>".
 */
package com.norvidor.client.arch.common.product;

import com.norvidor.client.i18n.Lang;

/**
 * Here are some operation status
 */
public enum OperationStatus {
	ACTIVE,
	CANCELLED,
	REJECTED,
	
	;
	
	public String toString(){
		return this.name();
	}
	
	public String getLabel(){
		return Lang.instance().getLocalString(getClass().getSimpleName()+"."+name());
	}
}
