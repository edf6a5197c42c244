/*
 * Exposes only perspective creation and adding a perspective to the window from a
 * PerspectiveManager given at construction, forwarding each call unchanged and returning the
 * manager's result.
 */
package com.norvidor.client.gui.services.perspectives.helpers;

import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

public class PerspectiveConfiguratorHelper {

	/**
	 * Not null-checked; a null manager makes both methods throw NullPointerException.
	 */
	private PerspectiveManager perspectiveMgr;

	public PerspectiveConfiguratorHelper(PerspectiveManager perspectiveMgr) {
		this.perspectiveMgr = perspectiveMgr;
	}

	public Perspective createPerspective(String perspName, String mnemonic, int orderNumber) {
		return perspectiveMgr.createPerspective(perspName, mnemonic, orderNumber);
	}

	public void addPerspectiveToWindow(Perspective perspective, String perspectiveName,
			boolean detached) {
		perspectiveMgr.addPerspectiveToWindow(perspective, perspectiveName, detached);
	}
}
