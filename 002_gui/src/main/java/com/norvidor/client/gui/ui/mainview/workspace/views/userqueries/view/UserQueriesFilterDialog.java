package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import com.norvidor.client.gui.ui.arch.model.ViewFilterData;
import com.norvidor.client.gui.ui.comp.filter.ViewFilterDialog;

import java.awt.Frame;
import java.awt.GridLayout;

/**
 * Configuration dialog of the user queries view: the segments and contract types whose products
 * the queries cover.
 */
class UserQueriesFilterDialog extends ViewFilterDialog {

	private static final long serialVersionUID = 1L;

	UserQueriesFilterDialog(Frame parent, boolean modal, ViewFilterData filterData) {
		super(parent, modal, filterData);
		setUseSegments(true);
		setUseContractTypes(true);
		initComponents();
	}

	@Override
	protected void initVisibleComponents() {
		selectionPanel.setLayout(new GridLayout(1, 2, INSETS, INSETS));
		selectionPanel.add(column(segmentsLabel, segmentsScrollPane));
		selectionPanel.add(column(contractTypesLabel, contractTypesScrollPane));
	}

	/**
	 * Any selection is accepted; an empty one is read back as ALL.
	 */
	@Override
	protected boolean validateFields() {
		return true;
	}
}
