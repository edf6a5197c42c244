/*
 * Eight property keys for rows of the allocated-operations table, from contract to detail.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

public enum AllocatedTableProp {
	CONTRACT,
	OPERATION,
	TIME,
	PRICE,
	QUANTITY,
	ACCOUNT,
	STATUS,
	DETAIL;
}
