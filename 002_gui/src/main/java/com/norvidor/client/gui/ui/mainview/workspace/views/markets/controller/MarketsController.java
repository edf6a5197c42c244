/*
 * Turns Swing action events from the markets view into model requests. A market combo selection
 * reloads the market list when the localized update entry is chosen, loads that market's contracts
 * for any other non-blank entry, and is ignored when blank. The trades button reads the selected
 * market and contract from the view, then either requests trades or publishes a status message
 * when one of them is missing.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.markets.controller;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.interfaces.MarketsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.model.MarketsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.view.MarketsViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MarketsController extends DefaultViewController implements
			ActionListener {
		private MarketsModel model;
		private MarketsView view;

		/**
		 * The casts throw ClassCastException unless the arguments are a MarketsViewImpl and a
		 * MarketsModel.
		 */
		public MarketsController(View view, ManageableModel model) {
			super(view, model);
			this.model = (MarketsModel) model;
			this.view = (MarketsViewImpl) view;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof MarketsViewImpl.MarketComboBox) {
				MarketsViewImpl.MarketComboBox mc = (MarketsViewImpl.MarketComboBox) e.getSource();
				String selectedMarket = (String) mc.getSelectedItem();
				// The blank placeholder that setMarkets puts first in the combo is not a market,
				// so choosing it does nothing.
				if ("".equals(selectedMarket))
					return;
				if (mc.ACTUALIZAR.equals(selectedMarket)) {
					model.getMarkets();
				} else {
					model.getContracts(selectedMarket);
				}
			}else if (e.getActionCommand().equals(MarketsViewImpl.GET_TRADES_QUERY)) {
				String market = view.getSelectedMarket();
				String contract = view.getSelectedContract();
				// The view returns null for a blank selection, so the combo placeholder also
				// counts as missing here.
				if(market == null || contract == null){
					InternalEventService.getInstance().publish( new StatusMessageEvent(Lang.instance().getLocalString(I18N.MarketsView_error_marketAndcontractRequired)) );	
					return;
				}					
				model.getTrades(market, contract);
			} 
		}
	}
