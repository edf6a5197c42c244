/*
 * Defines what the markets model and controller may ask of the view: read the current market and
 * contract selection, fill the market and contract lists and the trades table, and clear it.
 * MarketsModel calls the three setters from its background threads.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.markets.interfaces;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.controller.MarketsController;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.model.MarketsModel;
import com.norvidor.client.webservices.dto.Trade;

import java.util.List;

public interface MarketsView extends View<MarketsController, MarketsModel> {

	public abstract void cleanView();

	public abstract String getSelectedMarket();

	public abstract String getSelectedContract();

	public abstract void setMarkets(List<String> markets);

	public abstract void setContracts(List<String> products);

	public abstract void setTrades(List<Trade> trades);
	

}
