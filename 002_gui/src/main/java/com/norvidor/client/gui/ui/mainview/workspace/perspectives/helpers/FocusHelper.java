package com.norvidor.client.gui.ui.mainview.workspace.perspectives.helpers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.CustomizedObservable;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ProductNotSelectedException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.ReAssignFocusViewEvent;
import com.norvidor.client.gui.events.internal.SelectedAccountChangedEvent;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;
import com.norvidor.client.gui.util.SwingUtils;

import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class that stores and keeps track of gui objects when perspective tabs are selected/deselected. It uses the
 * Observable-Observer pattern: every time the selected product code changes through
 * 'setSelectedProductCode(productCode)', the registered observers are notified.
 * 
 */
public class FocusHelper extends CustomizedObservable implements Subscriber {
  final private static Log log = LogFactory.getLog(FocusHelper.class);
  /** The current product being handled */
  private String selectedProductCode = null;
  
  private ProductsView view;
  private ListSelectionModel lsm;

  private InternalEventService iEventSrv;
  private final Perspective perspective;
  
  private Account selectedAccount;
  
  /**
   * Constructor.
   */
  public FocusHelper (final Perspective perspective) {
    this.perspective = perspective;
    // Each helper subscribes when it is built. A subscription failure is only logged, so
    // construction still succeeds.
    subscribeToEvents();
  }
  
  private void subscribeToEvents () {
    // Event subscriptions.
    this.iEventSrv = InternalEventService.getInstance();
    try {
      this.iEventSrv.subscribe (ReAssignFocusViewEvent.class, this);
    } catch (final InvalidEventTypeException e) {
      log.error(e, e);
    }
  }
  
  public void setSelectedProductCode (final String productCode) {
    log.info ("setSelectedProductCode(" + productCode + ") had " + selectedProductCode + ".");
    // Observers are not notified when the code is unchanged, null to null included. An empty
    // string is stored and notified, yet it counts as no selection in the getters below.
    if ((productCode == null && selectedProductCode == null) ||
        (productCode != null && productCode.equals (this.selectedProductCode))) {
      // Do nothing. 
      return;
    }
    log.info ("selectedProductCode : " + this.selectedProductCode);
    this.selectedProductCode = productCode;

    notifyObservers(this.selectedProductCode);

  }
  
  /**
   * Returns currently selected product code. Depending on what has happened with the perspective there might not be a
   * selected product available at this point of the execution. If product is not available, request will throw an
   * exception.
   * 
   * @see ProductNotSelectedException
   * @return The selected product code.
   * @throws ProductNotSelectedException
   */
  public String getSelectedProductCode () throws ProductNotSelectedException {
    if (this.selectedProductCode != null && !this.selectedProductCode.isEmpty()) {
      return this.selectedProductCode;
    } else {
      throw new ProductNotSelectedException();
    }
  }

  public void setLastProductViewFocused (final ProductsView newView, final ListSelectionModel newLsm) {
    view = newView;
    lsm = newLsm;
  }

  /**
   * Returns the last products view that has been focused.
   */
  public ProductsView getLastProductViewFocused () {  
    return view;
  }

  @Override
  public void inform (final GenericEvent event) {
    if (event instanceof ReAssignFocusViewEvent) {
      try {
        final Perspective selectedPerspective = SwingUtils.getSelectedPerspective();
        // Every perspective's helper receives this event. Only the helper of the selected
        // perspective acts, and only when a product code is stored.
        if (selectedPerspective.equals(this.perspective)) {
          final ProductsView pView = getLastProductViewFocused();
          if (null != pView) {
            if (this.selectedProductCode != null) {
              SwingUtils.setSelectedView(pView);
              pView.setSelectedProduct(this.selectedProductCode);
            }
          }
        }
      } catch (final ApplicationException e) {
        log.error(e, e);
      }
    } // if
  } // inform
  
  public boolean hasSelectedProduct () {
    return (this.selectedProductCode != null && !this.selectedProductCode.isEmpty());
  }

  
  /**
   * Stores the account and publishes the change in the background.
   */
  public synchronized void setSelectedAccount (final Account account) {
    this.selectedAccount = account;    
    // The worker reads selectedAccount when it runs, not when it is queued, so after two quick
    // calls both events can carry the later account. The synchronized lock covers only the
    // assignment, and the publish happens on a background thread.
    SwingWorker worker =  new SwingWorker() {
      @Override
      protected Object doInBackground() throws Exception {
        InternalEventService.getInstance().publish(
            new SelectedAccountChangedEvent(
                    FocusHelper.this.selectedAccount,
                    FocusHelper.this.perspective));
        return null;
      }
    };
    worker.execute();    
    worker = null;
  }

  
  public Account getSelectedAccount () {
    return this.selectedAccount;
  }
  


}
