package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import com.norvidor.client.gui.ui.arch.model.ViewFilterData;
import com.norvidor.client.gui.ui.comp.filter.ViewFilterDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JPanel;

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

	private static JPanel column(Component label, Component list) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, BorderLayout.NORTH);
		panel.add(list, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Any selection is accepted; an empty one is read back as ALL.
	 */
	@Override
	protected boolean validateFields() {
		return true;
	}
}
