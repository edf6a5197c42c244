/*
 * Declares what the user queries controller and model need from the view. The view supplies the
 * user's inputs, which are the query type, account, operation type, filter data and filter kit. It
 * offers one display method per query result, as well as methods for clearing, refreshing, empty
 * results and the configuration dialog.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.interfaces;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.arch.common.position.PositionData;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.arch.model.ViewFilterData;
import com.norvidor.client.gui.ui.filters.FilterKit;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.controller.UserQueriesController;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.UserQueriesModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.QueryType;

import java.util.List;

public interface UserQueriesView extends
    View<UserQueriesController, UserQueriesModel> {

  public void cleanView();

  public void updateView();

  /**
   * The controller combines this with getSelectedAccount to tell entered-but-unresolved account
   * text apart from an empty selection.
   */
  public boolean isEmptyAccount();

  public void showDataForPosition(String accId,
      List<PositionData> positions);

  /**
   * Displays results for selected contract queries
   * 
   * @param contract The contract to which data corresponds
   * @param orderInfo The orders data
   * @param msg The text appended to the query executed message
   */
  public void showContractOperationsData(IProduct contract,
      List<Quote> orderInfo, String msg);

  /**
   * May return null; the controller treats null as no account selected.
   */
  public Account getSelectedAccount();

  public void showProductsDescription();

  public void showDaySummary();

  public void showTradeReport();

  /**
   * Shown when a query for the given account returns nothing, with the cause as text.
   */
  public void showNoDataFound(String accId, String cause);

  /**
   * rqID identifies the request whose results these are.
   */
  public void showAccountDetails(List<Quote> orderInfo, String msg, String rqID);

  public OperationType getOperationTypeSelected();

  public void showConfigDialog();

  public ViewFilterData getFilterData();

  /**
   * The controller chooses which query to run from this value.
   */
  public QueryType getSelectedQuery();

  public FilterKit getFilterKit();
}
