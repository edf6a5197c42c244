/*
 * Declares the portfolio screen's view contract, binding it to PortfolioController and
 * PortfolioModel, and holds two color key constants plus the view's display name.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.interfaces;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.controller.PortfolioController;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.model.PortfolioModel;

public interface PortfolioView extends View<PortfolioController, PortfolioModel> {

	public static final String COLOR_FG_COL = "COLOR_FG_COL";
	public static final String COLOR_BG_COL = "COLOR_BG_COL";

	public static final String VIEWNAME = "Portfolio View";

}
