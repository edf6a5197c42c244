package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.view;

import com.norvidor.client.gui.ui.arch.model.ViewFilterData;
import com.norvidor.client.gui.ui.comp.filter.ViewFilterDialog;

import java.awt.Frame;
import java.awt.GridLayout;

/**
 * Filter dialog of the blotter: the segments, trade types and underlyings whose trades are
 * shown.
 */
class BlotterFilterDialog extends ViewFilterDialog {

	private static final long serialVersionUID = 1L;

	BlotterFilterDialog(Frame parent, boolean modal, ViewFilterData filterData) {
		super(parent, modal, filterData);
		setUseSegments(true);
		setUseTradeTypes(true);
		setUseUnderlyings(true);
		initComponents();
	}

	@Override
	protected void initVisibleComponents() {
		selectionPanel.setLayout(new GridLayout(1, 3, INSETS, INSETS));
		selectionPanel.add(column(segmentsLabel, segmentsScrollPane));
		selectionPanel.add(column(tradeTypesLabel, tradeTypesScrollPane));
		selectionPanel.add(column(productsLabel, productsScrollPane));
	}

	/**
	 * Any selection is accepted; an empty one is read back as ALL.
	 */
	@Override
	protected boolean validateFields() {
		return true;
	}
}
