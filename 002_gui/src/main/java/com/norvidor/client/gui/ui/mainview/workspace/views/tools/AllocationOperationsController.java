/*
 * Turns button and checkbox actions from an allocation dialog into calls on its model or view.
 * Each action is identified by the source component's name, compared with localized label strings.
 * Buttons must therefore be named with the same localized text, or their actions fall through with
 * no effect. The allocate and give-up actions both lead to the model, which reads the selected
 * orders back from the view.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AllocationOperationsController implements ActionListener {

	/**
	 * These labels are resolved once, when the controller is built, so they match component names
	 * only if both use the same language.
	 */
	private final String ALLOCATE_ACTION = Lang.instance().getLocalString(I18N.AbstractAllocationDialog_allocation_action);
	private final String GIVE_UP_ACTION = Lang.instance().getLocalString(I18N.AbstractAllocationDialog_giveup_action);
	private final String CANCEL = Lang.instance().getLocalString(I18N.cancel);
	private final String UPDATE = Lang.instance().getLocalString(I18N.AbstractAllocationDialog_update);
	private final String CLEAN = Lang.instance().getLocalString(I18N.AbstractAllocationDialog_clean);
	private final String AUTO_UPDATE = Lang.instance().getLocalString(I18N.AbstractAllocationDialog_autoRefresh);

	private AllocationOperationsModel model;
	private AbstractAllocationDialog view;
	private String selectedTopAccountId = null;
	private String selectedBottomAccountId = null;
	private String selectedTopSegment = null;
	private String selectedBottomSegment = null;

	private boolean includeExpired = true;

	AllocationOperationsController(AbstractAllocationDialog view, AllocationOperationsModel model) {
		this.view = view;
		this.model = model;
	}

	public void actionPerformed(ActionEvent e) {
		String source = ((JComponent) e.getSource()).getName();
		if (ALLOCATE_ACTION.equals(source) || GIVE_UP_ACTION.equals(source)) {
			model.allocate();
		} else if (CANCEL.equals(source)) {
			// The dialog is hidden before it is disposed, which also passes through the subclass
			// setVisible override.
			view.setVisible(false);
			view.dispose();

		} else if (UPDATE.equals(source)) {
			view.refreshViewData();
		} else if (CLEAN.equals(source)) {
			view.cleanItems();
		} else if (AUTO_UPDATE.equals(source)) {
			// Only turning auto-refresh on does anything here: acks held back while it was off are
			// applied. Turning it off needs no action.
			if (view.getAutoRefreshCheck().isSelected()) {
				// apply pending allocation acks
				view.processDifferedAllocAcks();
			}
		}

	}

	private boolean getIncludeExpired(ActionEvent e) {
		JCheckBox source = (JCheckBox) e.getSource();
		return source.isSelected();
	}

}
