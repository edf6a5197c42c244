/*
 * Immutable pair of a pid and an expanded flag; toString prints both, so pid A1 expanded gives
 * "PidConfig [A1, true]".
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

public class PidConfig {

	private final String pid;
	private final boolean expanded;

	public PidConfig( final String pid, final boolean expanded ){
		this.pid = pid;
		this.expanded = expanded;
	}

	public String getPid() {
		return pid;
	}

	public boolean isExpanded() {
		return expanded;
	}
	
	
	@Override
	public String toString() {
		return "PidConfig [" + pid + ", " + expanded + "]";
	}
	
	
	
}
