/*
 * Handles the user queries view's actions and runs the query the user has chosen. The
 * configuration command only opens the settings dialog. Every other action clears the view, reads
 * the selected query type and either asks the model for data or asks the view to show a panel,
 * usually after posting an "awaiting results" status message. Problems with the product or account
 * selection are reported through the internal event service, as exception events or as status-bar
 * messages. getSelectedProductID resolves the product through the perspective manager's focus
 * service.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.controller;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.AccountNotSelectedException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ProductNotSelectedException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.external.BaseExceptionEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.UserQueriesModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.QueryType;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.UserQueriesViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.DebugTools;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class UserQueriesController extends DefaultViewController
    implements ActionListener, ItemListener {

  /**
   * Typed references to the model and view handed to the superclass; the constructor casts them,
   * so other implementations fail with ClassCastException.
   */
  private UserQueriesModel model;    // MVC Model
  private UserQueriesViewImpl view;   // MVC View

  /**
   * Action commands are compared with this localized text, so the configuration control must carry
   * exactly this string as its command.
   */
  public final String viewConfiguration =
      Lang.instance().getLocalString(I18N.viewConfiguration);

  public final String SEND_QUERY =
      Lang.instance().getLocalString(I18N.UserQueriesView_sendQuery);

  @SuppressWarnings({"unchecked", "rawtypes"})
  public UserQueriesController(View<?, ?> view, ManageableModel model) {
    super(view, model);
    this.model = (UserQueriesModel) model;
    this.view = (UserQueriesViewImpl) view;
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    if (e.getActionCommand().equals(viewConfiguration)) {
      view.showConfigDialog();
      return;
    }

    // The view is cleared before every query, including those that end in an error message.
    view.cleanView();
    QueryType queryType = view.getSelectedQuery();

    if (queryType == QueryType.QUERY_CONTRACT_DETAILS) {
      try {
        // A contract-details query needs a product from the perspective; the trade history is
        // requested with a fresh id from TradeReportRequestIdUtil, and the method returns without
        // reaching the branches below.
        String selectedProduct = getSelectedProductID();
        model.getTradesHistoryForSelectedProduct(TradeReportRequestIdUtil
            .getInstance()
            .getIdForQuery(), selectedProduct);
        return;
      } catch (ProductNotSelectedException ex) {
        // A missing product selection is shown to the user as an exception event, unlike other
        // resolution failures, which only reach the status bar.
        InternalEventService.getInstance()
            .publish(new BaseExceptionEvent(ex));
        return;
      } catch (ApplicationException ex) {
        // silent exception...
        // couldn't figure out which is the selected contract from the current perspective,
        // report it in the status bar instead
        InternalEventService.getInstance().publish(
            new StatusMessageEvent(Lang.instance()
                .getLocalString(I18N.UserQueriesView_error_contractSelectionUnresolved)));
        return;
      }
    }

    if (queryType == QueryType.QUERY_DAILY_SUMMARY) {
      InternalEventService.getInstance().publish(
          new StatusMessageEvent(Lang.instance()
              .getLocalString(I18N.UserQueriesView_awaitingResults)));
      view.showDaySummary();
    } else if (queryType == QueryType.QUERY_TRADE_REPORT) {
      InternalEventService.getInstance().publish(
          new StatusMessageEvent(Lang.instance()
              .getLocalString(I18N.UserQueriesView_awaitingResults)));
      view.showTradeReport();
    } else if (queryType == QueryType.QUERY_CONTRACTS_DESCRIPTION) {
      InternalEventService.getInstance().publish(
          new StatusMessageEvent(Lang.instance()
              .getLocalString(I18N.UserQueriesView_awaitingResults)));
      view.showProductsDescription();
    } else if (queryType == QueryType.QUERY_ACCOUNT_DETAILS) {
      InternalEventService.getInstance().publish(
          new StatusMessageEvent(Lang.instance()
              .getLocalString(I18N.UserQueriesView_awaitingResults)));
      Account account = view.getSelectedAccount();

      // Three cases follow: text was entered but no account was resolved, which gives an error
      // status and no query; a resolved, non-empty account, which queries its trades; otherwise,
      // with no account or an empty one, the user's own trades are queried.
      if ( (!view.isEmptyAccount()) && (account == null)) {
        InternalEventService.getInstance().publish(
            new StatusMessageEvent(Lang.instance()
                .getLocalString(I18N.UserQueriesView_error_selectedAccountInvalid)));
      } else if ( (account != null) && (!account.isEmptyAccount())) {
        model.getTradesByAccount(view.getOperationTypeSelected());
      } else {
        model.getTradesByUser(view.getOperationTypeSelected());
      }
    } else if (queryType == QueryType.QUERY_POSITIONS_RES) {
      Account account = view.getSelectedAccount();
      // A blank message clears any earlier status before the outcome is posted.
      InternalEventService.getInstance().publish(new StatusMessageEvent(" "));
      // An account whose name is empty is treated the same as no account.
      if ( (account != null) && !account.getName().isEmpty()) {
        InternalEventService.getInstance().publish(
            new StatusMessageEvent(Lang.instance()
                .getLocalString(I18N.UserQueriesView_awaitingResults)));
        model.getPositionForSelectedAccount(account);
      } else if ( (account == null)
          || ( (account != null) && account.getName().isEmpty())) {
        Exception ee =
            new AccountNotSelectedException();
        InternalEventService.getInstance().publish(new BaseExceptionEvent(ee));
      }
    }
  }

  /**
   * Asks the focus service which product is selected in the perspective that owns this view.
   * ProductNotSelectedException is passed on unchanged, and a ServiceException is rethrown as
   * ApplicationException with the same message.
   */
  public String getSelectedProductID() throws ApplicationException,
      ProductNotSelectedException {
    try {
      FocusService focusService =
          ServiceManager.getInstance().getService(
              PerspectiveManager.class);

      return focusService.getSelectedProductID(focusService.getOwner(view));
    } catch (ProductNotSelectedException e) {
      throw e;
    } catch (ServiceException e) {
      throw new ApplicationException(e.getMessage());
    }
  }

  @SuppressWarnings("unused")
  @Override
  public void itemStateChanged(ItemEvent e) {
    DebugTools.stackDumpWarning(DebugTools.log, "This is not supposed to run anymore !!!");

    if (e.getSource() instanceof JComboBox) {
      @SuppressWarnings("unchecked")
      JComboBox<OperationType> combo = (JComboBox<OperationType>) e.getSource();

      if (combo.getName().equals("posiciones")) {
        String itemSelected = (String) e.getItem();
        if (itemSelected.equals("Posiciones")) {
          model.getPositionForSelectedAccount(view.getSelectedAccount());
          return;
        }
      }
    }
  }
}
