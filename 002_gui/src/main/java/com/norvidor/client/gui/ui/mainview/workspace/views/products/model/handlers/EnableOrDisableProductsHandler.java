/*
 * Reacts to products becoming unavailable or available again by building cell changes for the
 * products table. processEvent first computes, on the calling thread, the status changes for
 * products already on screen: disabled ones are blanked and unsubscribed, and reinstated ones get
 * their current values. It then posts one task to the Swing event thread that adds or refreshes
 * products according to the automatic-update setting and sends the whole changes list to the view.
 * Both stages share the list, and the first stage fills it before the task is posted.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.events.internal.ProductsToEnableOrDisableEvent;
import com.norvidor.client.gui.events.internal.ProductTableChangedEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTableCellChange;
import com.norvidor.client.services.products.helpers.MarketDataSubscriptionHelper;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.IgnoredProductsHolder;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;
import com.norvidor.client.services.products.manager.ProductsForUpdateAdmin;
import com.norvidor.client.util.CoreServiceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handler para el evento ProductsToEnableOrDisableEvent. Este manejador se encarga de
 * decidir que hacer con los cambios de estado de los productos.
 * Hay dos modos de manejo de conjuntos de productos:
 * <ul>
 * <li> Pantalla fija, solo se actualizan los productos que ya estan en pantalla.
 * <li> Pantalla dinamica (actualizacion automatica), se agregan los productos que no estan en pantalla
 * o estan listados, salvo los ignorados, y se actualiza el orden de los productos.
 * </ul>
 *
 * Los productos deshabilitados no se quitan de la grilla: se marcan como no disponibles, se vacian
 * sus columnas y se remueve su suscripcion a marketdata.
 * Los productos rehabilitados se actualizan con sus ultimos valores.
 */
public class EnableOrDisableProductsHandler extends GenericEventHandler {

    private static final Log log = LogFactory.getLog(EnableOrDisableProductsHandler.class);

    private final ProductsModel prodModel;
    /**
     * Taken from the model at construction; cell updates go straight to this view.
     */
    private final ProductsViewImpl view;

    public EnableOrDisableProductsHandler(ProductsModel prodModel) {
        this.view = prodModel.getView();
        this.prodModel = prodModel;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        log.debug("processEvent()");

        // The setting and the product IDs are read before the task is posted, so the task uses the
        // values seen when the event arrived.
        final boolean isEnabledAutomaticProductsUpdate =
        getProductsService().isAutomaticProductsUpdateSelected();

        final List<String> products = getProductsService().getAllProductIDs();
        final List<ProductTableCellChange> changesList = new ArrayList<ProductTableCellChange>();

        ProductsToEnableOrDisableEvent event = (ProductsToEnableOrDisableEvent) ev;

        final Set<String> productsInScreen = event.getProductsInScreen();
        final Set<IProduct> reinstated = event.getReinstated();
        final Set<IProduct> newlyDisabled = event.getNewlyDisabled();

        // actualiza los productos con los cambios de estado.
        updateProductsStatusFor(productsInScreen, reinstated, newlyDisabled, changesList);

        final Runnable processProductsToAddOrEnableRunnable = new Runnable() {
            @Override
            public void run() {
                addNewProductsToViews(products, productsInScreen, changesList,
                isEnabledAutomaticProductsUpdate);
                // The view is called only when at least one cell changed; the true flag forces a
                // refresh so that disabled rows are redrawn.
                if (!changesList.isEmpty()) {
                    view.update(changesList, true /*
                                                   * control para los items deshabilitados, forzar el
                                                   * refresh
                                                   */, "");
                }
            }
        };

        // Model and view changes for new products happen on the event thread.
        SwingUtilities.invokeLater(processProductsToAddOrEnableRunnable);
    }

    private ProductsService getProductsService() {
        try {
            // The product manager is looked up on every call; on a ServiceException the error is
            // logged and null is returned.
            return ServiceManager.getInstance().getService(
            ProductManager.class);
        } catch (ServiceException e) {
            log.error(e, e);
            return null;
        }
    }

    private void addNewProductsToViews(List<String> products, Set<String> productsInScreen,
    List<ProductTableCellChange> cellChanges, boolean autoUpdateMode) {

        ProductsForUpdateAdmin prodForAdmin =
        SingletonRegistry
        .getSingleton(ProductsForUpdateAdmin.class);
        IgnoredProductsHolder ignoredProds = prodForAdmin.getIgnoredProducts();
        for (String pid : products) {
            try {
                IProduct prod = CoreServiceUtils.getProductById(pid);
                Status status = prod.getStatus();
                boolean mustUpdate = false;
                // Automatic mode takes a product that is off screen or LISTED, unless it is
                // ignored. Example: an on-screen, not ignored product with status LISTED is
                // updated, while the same product with any other status is not. Fixed mode updates
                // only products already on screen.
                if (autoUpdateMode) {
                    mustUpdate = (!productsInScreen.contains(pid) || status == Status.LISTED)
                    && !ignoredProds.contains(pid);
                } else {
                    mustUpdate = productsInScreen.contains(pid);
                }
                if (mustUpdate) {
                    // Each product taken gets a STATUS cell with its status text and is added to
                    // or replaced in the model.
                    ProductTableCellChange cellChg = new ProductTableCellChange(pid,
                    TableProductProp.STATUS, status.toString());
                    cellChanges.add(cellChg);
                    prodModel.addOrReplaceProduct(prod, true, true);
                }
                // In automatic mode the order is updated for every product, whether or not it was
                // taken above.
                if (autoUpdateMode) {
                    prodModel.updateProductOrder(prod);
                }
            } catch (ApplicationException ex) {
                // A product that fails is logged and skipped; the other products are still
                // processed.
                log.error(ex, ex);
            }
        }
    }

    private void updateProductsStatusFor(Collection<String> products, Set<IProduct> reinstated,
    Set<IProduct> newlyDisabled, List<ProductTableCellChange> changesList) {
        Iterator<String> iterator = products.iterator();
        while (iterator.hasNext()) {
            String pid = iterator.next();
            // Products in the event but not in the model are skipped.
            if (!prodModel.getProducts().contains(pid)) {
                continue;
            }
            try {
                IProduct prod = getProductsService().getProduct(pid);
                // Being in newlyDisabled is not enough: the current status must also be
                // UNAVAILABLE. This branch is checked first, so such a product is blanked even if
                // it is also in reinstated.
                if (prod.getStatus() == Status.UNAVAILABLE && newlyDisabled.contains(prod)) {
                    ProductTableCellChange cellChg = new ProductTableCellChange(pid,
                    TableProductProp.STATUS, Status.UNAVAILABLE.toString());
                    changesList.add(cellChg);
                    // Every active column except STATUS and PRODUCT is set to an empty string, so
                    // the row keeps its name and shows the new status.
                    for (TableProductProp tableProp : TableProductProp.activeValues()) {
                        if (tableProp != TableProductProp.STATUS && tableProp != TableProductProp.PRODUCT) {
                            cellChg = new ProductTableCellChange(pid, tableProp, "");
                            changesList.add(cellChg);
                        }
                    }
                    // Se remueve la suscripción
                    MarketDataSubscriptionHelper.instance().removeSubscription(pid);

                } else if (reinstated.contains(prod)) {
                    // hay que actualizar la tabla con los ultimos valores!
                    ProductPropertiesChangeSet changeSet =
                    ProductManager.instance().getPropertiesAsChanges(prod);
                    // All current properties are presented as changes and run through the
                    // presentation generator, so a reinstated row gets the same formatted cells
                    // that a live update would produce.
                    ProductTableChangedEvent productTableChangedEvent = view
                    .getPresentationGenerator().generateLegacyEvent(
                    new ProductPropertiesChangedEvent(changeSet));
                    changesList.addAll(productTableChangedEvent.getCellChanges().values());
                }
            } catch (NoSuchProductException e) {
                // A product the service cannot find is logged and skipped, and the loop goes on.
                log.error("El producto " + pid
                + " no esta disponible por lo cual no se puede saber el estado", e);
            }
        }
    }
}
