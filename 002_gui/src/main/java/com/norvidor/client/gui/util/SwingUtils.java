package com.norvidor.client.gui.util;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ConfigurationParamException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.services.context.interfaces.ContextService;
import com.norvidor.client.services.context.manager.ContextManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;

import java.awt.Component;

import javax.swing.ListSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers that fetch FocusService from ServiceManager on every call instead of caching it.
 */
public class SwingUtils {
	
	/**
	 * Entries are logged under MainWindowModel's category, not this class.
	 */
	private static final Log log = LogFactory.getLog(MainWindowModel.class);

    public static Perspective getSelectedPerspective() throws ApplicationException {
    	// No active perspective throws ApplicationException (message only, no cause). An
    	// unavailable service returns null.
    	try {
    		FocusService focusService = ServiceManager.getInstance().getService(PerspectiveManager.class);
    		return focusService.getSelectedPerspective();
    	} catch (PerspectiveNotActiveException nex) {
    		throw new ApplicationException(nex.getMessage());
    	} catch (ServiceException e) {
    		log.info("FocusService no está disponible");
    		return null;
    	}
    	
    }
		
    /**
     * Uses the latest FocusService instance to determine the Perspective which owns the
     * given <em>view</em> argument and sets it as the selected view inside that Perspective.
     * @param view The view whose owner Perspective is to display it as the selected view 
     * @throws ApplicationException  Rethrows a {@link ServiceException} if the latest 
     *       FocusService instance could not be gotten from the {@link ServiceManager}.
     *       Read the javadoc for {@link ServiceManager#getService} for more
     *       details as to when this could be thrown. 
     */
    public static void setSelectedView(View<?,?> view) throws ApplicationException {
        try {
            FocusService focusService = ServiceManager.getInstance()
                .getService(PerspectiveManager.class);
            Perspective perspectiveForView = focusService.getOwner(view);
            if(perspectiveForView == null) {
                return; // fails quietly
            }
            perspectiveForView.setSelectedView(view);
        } catch (ServiceException e) {
            throw new ApplicationException(e.getMessage(), e);
        }
    } // end setSelectedView method

    /**
     * Use the latest FocusService to determine the owner Perspective of the given view argument.
     *  
     * @param view The view to get its owner
     * @return The Perspective that owns the view, may be <em>null</em> if there's none
     * @throws ApplicationException  Rethrows a {@link ServiceException} if the latest 
     *       FocusService instance could not be gotten from the {@link ServiceManager}.
     *       Read the javadoc for {@link ServiceManager#getService} for more
     *       details as to when this could be thrown.     
     */
    public static Perspective getPerspectiveOwnerFor(View<?,?> view) throws ApplicationException {
        try {
            // Gets the latest FocusService instance for PerspectiveManager
            FocusService focusService = ServiceManager.getInstance()
                .getService(PerspectiveManager.class);
            return focusService.getOwner(view);
            
        } catch (ServiceException e) {
            log.info("FocusService unavailable.");
            return null;
        }
    } // end getPerspectiveOwnerFor method
	
    public static void setSelectProduct(String pId, View<?,?> view) throws ApplicationException {
    	try {
    		log.info("setSelectProduct() : " + pId );
    		FocusService focusService = ServiceManager.getInstance()
                     .getService(PerspectiveManager.class);
    		// The owner may be null. It is passed on exactly as getOwner returns it.
    		focusService.setSelectedProduct(pId, focusService.getOwner(view));
    	} catch (ServiceException e) {
    		throw new ApplicationException(e.getMessage());
    	}
    	
    } // end setSelectProduct method
    
	/**
	 * Never logs severe errors. A ServiceException yields null.
	 */
	public static IProduct getFocusedProduct() {
		return getFocusedProduct(false);
	}
    
    /**
     * Gets the current focused product if any, optionally logging if an error
     * categorized as severe occurred.
     * 
     * @param logSevereErrors A flag that indicates whether severe errors should
     *                        be logged or not.
     * 
     * @return The current focused product if any otherwise <em>null</em>.
     */
    private static IProduct getFocusedProduct(boolean logSevereErrors) {
        String selectedProductID = null;
        IProduct prod = null;
        try {
            FocusService fs = ServiceManager.getInstance()
                     .getService(PerspectiveManager.class);
            ProductsService ps = ServiceManager.getInstance()
                    .getService(ProductManager.class);
            // With no owner for the selected view, ProductsService is never queried and null is
            // returned.
            Perspective p = fs.getOwner(fs.getSelectedView());
			if (p != null) {
				selectedProductID = fs.getSelectedProductID(p);
				prod = ps.getProduct(selectedProductID);
			}
        } catch (ServiceException e) {
            // prod is still null after a failure either way. The flag only decides whether the
            // error is logged.
            if (!logSevereErrors) {
                return null;
            }
			log.error("", e); 
        }
        return prod;
    }
	
    /**
     * Get the view with the focus. May be null.
     * @return the view that has the current focus of the application.
     */
    public static View<?,?> getFocusedView() {
        View<?,?> selectedView = null;
        // Unavailable service is logged and null is returned.
        try {
            FocusService fs = ServiceManager.getInstance()
                    .getService(PerspectiveManager.class);
            selectedView = fs.getSelectedView();
        } catch ( UnAvailableServiceException e) {
            log.error(e, e);
        }
        
        return selectedView;
    }

    public static void setLastProductViewFocused(ProductsViewImpl view,
    		ListSelectionModel lsm, Perspective perspective) throws ApplicationException {
    	// Same mapping as getSelectedPerspective, except an unavailable service is logged and
    	// ignored.
    	try {
    		FocusService focusService = ServiceManager.getInstance()
					.getService(PerspectiveManager.class);
    		focusService.setLastProductViewFocused(view, lsm, perspective);
    	} catch (PerspectiveNotActiveException nex) {
    		throw new ApplicationException(nex.getMessage());
    	} catch (ServiceException e) {
    		log.error("", e);
    	}    	
	}

	public static String getExcelValueWordForDefaultLanguage(String path) throws ApplicationException, ConfigurationParamException {
		// A ServiceException is rethrown with its message only. ConfigurationParamException
		// propagates unchanged.
		try {
			ContextService ctxService = ServiceManager.getInstance().getService(ContextManager.class);
			return ctxService.getLanguageRelatedConfigurationValue(path);
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}		
	}

	/**
	 * Look for the View container of source, or 
	 * source itself, if it is a View.
	 * @param source 
	 * @return the View container, or null if there is none.
	 */
	public static Object resolveViewForComponent(Object source) {
		// Walks up the AWT parent chain. A non-null source that is neither a View nor a Component
		// throws ClassCastException. Returns null at the top.
		while(source != null ) {
			if(source instanceof View ) {
				return source;
			}
			source = ((Component) source).getParent();
		}
		return source;
	}


}
