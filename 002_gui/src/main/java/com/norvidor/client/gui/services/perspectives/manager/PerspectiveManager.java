/*
 * Holds the client's perspectives in a name-keyed, insertion-ordered map and keeps a separate list
 * of the opened ones. It tracks the selected perspective by name and acts as the focus service,
 * passing product, account, products-view and observer focus to each perspective's FocusHelper.
 * start loads portfolios, perspectives and filter templates through the XML configurator on the
 * Swing event thread, selects the default perspective and then reports the service ready;
 * reloadPerspectives tears the perspectives down and rebuilds them the same way. Changing the
 * selection clears the old perspective's view selection, restores a view in the new one, records a
 * products view for focus and moves the main window to the matching tab. Creating, removing,
 * closing, detaching and attaching publish events through InternalEventService, and stop clears
 * focus state before emptying every collection and the static fields.
 */
package com.norvidor.client.gui.services.perspectives.manager;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.GenericObserver;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ProductNotSelectedException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.filters.config.TemplateLibrary;
import com.norvidor.client.arch.portfolio.PortfolioLibrary;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.internal.ClosedPerspectiveEvent;
import com.norvidor.client.gui.configurators.XMLGUIClientConfigurator;
import com.norvidor.client.gui.events.internal.ActivePerspectiveEvent;
import com.norvidor.client.gui.events.internal.AddedPerspectiveEvent;
import com.norvidor.client.gui.events.internal.AttachPerspectiveEvent;
import com.norvidor.client.gui.events.internal.DetachPerspectiveEvent;
import com.norvidor.client.gui.events.internal.RemovedPerspectiveEvent;
import com.norvidor.client.gui.events.internal.RenamedPerspectiveEvent;
import com.norvidor.client.gui.services.perspectives.helpers.PerspectiveConfiguratorHelper;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.interfaces.PerspectiveService;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.model.register.ModelRegistry;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.NoSuchSelectedViewException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.helpers.FocusHelper;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.services.products.helpers.MarketDataSubscriptionHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PerspectiveManager extends DefaultServiceImpl implements PerspectiveService, FocusService, ConfigurableInterface {

	private static final Log log = LogFactory.getLog(PerspectiveManager.class);
	/**
	 * Sentinel kept in selectedPerspectiveName while nothing is selected; getSelectedPerspective
	 * returns null for it instead of looking it up.
	 */
	public final static String NO_SELECTED_PERSPECTIVE = 
		"NO_SELECTED_PERSPECTIVE";
	private static int counter = 0;
	
	/**
	 * Static, so each new manager replaces the helper for every caller of
	 * getPerspectiveConfiguratorHelper, and stop sets it to null for all of them.
	 */
	private static PerspectiveConfiguratorHelper perspectiveHelper = null;

	/**
	 * The selection is stored as a name, so renamePerspective has to update it and each read
	 * resolves it through the map again.
	 */
	private String selectedPerspectiveName = NO_SELECTED_PERSPECTIVE;
	/**
	 * Goes up in both createPerspective methods and down in removePerspective; the one-argument
	 * createPerspective uses it as the new order, e.g. after two creations the next perspective
	 * gets order 2.
	 */
	private int perspectivesAdded = 0;

	private ModelRegistry registerModels = null;
	
	/**
	 * Static name that showFirstPerspectiveAsSelected selects; cleanup resets it to null.
	 */
	private static String defaultPerspective;
    /**
     * Opened perspectives in opening order; index 0 takes the selection when a perspective is
     * closed, or when the selected one is removed. After closePerspective a perspective stays in
     * the map but leaves this list.
     */
    private List<Perspective> openedPerspectives = null;

	/**
	 * Every known perspective keyed by its name; LinkedHashMap keeps insertion order, which
	 * getPerspectives, getOwner and clearPerspectives follow.
	 */
	private final Map<String, Perspective> perspectives;

	
	public PerspectiveManager() {
		super();
        openedPerspectives = new ArrayList<Perspective>();
		perspectives = new LinkedHashMap<String, Perspective>();
		perspectiveHelper = new PerspectiveConfiguratorHelper(this);
	}

	public static String getDefaultPerspective() {
		return defaultPerspective;
	}
	public static void setDefaultPerspective(String defaultName) {
		defaultPerspective = defaultName;
	}
	
	/**
	 * 
	 * @return the perspective configurator helper
	 */
	public static PerspectiveConfiguratorHelper getPerspectiveConfiguratorHelper() {
		return perspectiveHelper;
	}

	/**
	 * Hands this manager to the XML configurator as the target to set up; a ConfigurationException
	 * is only logged, so start and reloadPerspectives carry on.
	 */
	private void loadPerspectives() {
		try {
			log.debug("Loading perspectives..");
			final XMLGUIClientConfigurator xmlConfigurator = SingletonRegistry
					.getSingleton(XMLGUIClientConfigurator.class);
			// Setup perspectives
			
			xmlConfigurator.setupConfiguration(this);
		} catch (ConfigurationException e) {
			log.error("",e);
		} 
	}
	
	/**
	 * Same pattern as loadPerspectives, but the target is the singleton TemplateLibrary.
	 */
	private void loadFilterTemplates() {
		try {
			log.debug("Loading filter templates..");
			final XMLGUIClientConfigurator xmlConfigurator = SingletonRegistry
					.getSingleton(XMLGUIClientConfigurator.class);
			final TemplateLibrary templateLibrary = SingletonRegistry
				.getSingleton(TemplateLibrary.class);
			xmlConfigurator.setupConfiguration(templateLibrary);
		} catch (ConfigurationException e) {
			log.error("",e);
		} 
	}
	
	/**
	 * Same pattern again, with the singleton PortfolioLibrary as the target.
	 */
	private void loadPortfolios() {
		try {
			log.debug("Loading portfolios..");
			final XMLGUIClientConfigurator xmlConfigurator = SingletonRegistry
					.getSingleton(XMLGUIClientConfigurator.class);
			final PortfolioLibrary portfolioLibrary = SingletonRegistry
				.getSingleton(PortfolioLibrary.class);
			xmlConfigurator.setupConfiguration(portfolioLibrary);
		} catch (ConfigurationException e) {
			log.error("",e);
		} 
	}
	
	/**
	 * Makes the configurator reread the perspective configuration; reloadPerspectives runs this
	 * before loadPerspectives so the new contents get applied.
	 */
	private void reloadPerspectivesConfigFile(){
		try {
			log.debug("Reloading perspectives config file..");
			final XMLGUIClientConfigurator xmlConfigurator = SingletonRegistry
					.getSingleton(XMLGUIClientConfigurator.class);
			xmlConfigurator.reloadPerspectiveConfig();
		} catch (ConfigurationException e) {
			log.error(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public void disableAllPerspectives() {
		// Disconnects every known perspective, whether it is opened or not.
		for (Perspective perspective : getPerspectives()) {
			perspective.disconnect();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public Perspective getSelectedPerspective()
			throws PerspectiveNotActiveException {
		// Any stored name other than the sentinel that is missing from the map makes
		// getPerspectiveByName throw.
		return NO_SELECTED_PERSPECTIVE.equals(selectedPerspectiveName) ? null
				: getPerspectiveByName(selectedPerspectiveName); 
	}

	@Override
	public void setSelectedPerspective(String perspectiveName) {

		Perspective lastPerspectiveSelected = null;
		Perspective newPerspectiveSelected = null;
		// If the new name is unknown, the exception skips the lookup of the current selection, so
		// lastPerspectiveSelected stays null and no view selection is cleared.
		try{
			newPerspectiveSelected = getPerspectiveByName(perspectiveName);
			lastPerspectiveSelected = getSelectedPerspective();
		}
		catch (PerspectiveNotActiveException e) {
			log.error("",e);
		}
		// Clears the old view selection only when both perspectives exist and differ, so
		// reselecting the current perspective keeps its selected view.
		if( lastPerspectiveSelected != null && newPerspectiveSelected != null && !lastPerspectiveSelected.equals( newPerspectiveSelected ) ){
			clearViewSelectionFrom(lastPerspectiveSelected);	
		}
		// Stored even when the name is unknown; setFocusOnView must run after this because it
		// reads the field.
		selectedPerspectiveName = perspectiveName;
		
		setFocusOnView();

		//move to selected perspective tab
		moveToTab(perspectiveName);

	}
	
	private void moveToTab(String perspectiveName) {
		MainWindow win = GUIConnectionAdmin.getInstance().getMainWindow();
		int index = win.getPerspectiveIndex(perspectiveName);
		log.debug("moveToTab() "+perspectiveName+"@"+index);
		// A negative index means the window has no tab for that name, and the current tab stays
		// shown.
		if(index >= 0) {
			win.moveToTab(index);
		}
	}

	private void clearViewSelectionFrom(Perspective p) {
		// A NoSuchSelectedViewException from the check or the removal is logged and not rethrown.
		try {
			if( p.hasViewSelection() ){
				p.removeViewSelection();
			}
		} catch (NoSuchSelectedViewException e) {
			log.error(e, e);
			
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getSelectedView()
	{
		// Stays null when nothing is selected or either lookup throws; both exceptions are logged,
		// so callers only ever see null.
		View selectedView = null;

		try
		{
			Perspective p = getSelectedPerspective();
			
			if( p != null ){
				selectedView = p.getSelectedView();
			}
		return selectedView;
		} catch (PerspectiveNotActiveException e) {
			log.error("",e);
			return selectedView;
		} catch (NoSuchSelectedViewException e) {
			log.error("",e);
			return selectedView;
		} 
	}

	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public Perspective createPerspective(String name, String mnemonic,
			int order) {
		log.debug("Creating perspective: " + name );
		// The duplicate check runs before any state changes. A new perspective is both registered
		// in the map and opened.
		if (perspectives.containsKey(name))
			throw new IllegalArgumentException("Trying to use an existing perspective name");

		Perspective newPerspective = new Perspective(name, mnemonic,order);
		perspectivesAdded++;
		perspectives.put(name, newPerspective);
        openedPerspectives.add(newPerspective);

		log.debug("Perspective created: " + name );
		return newPerspective;

	}

	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public Perspective createPerspective(String name) {
		if (perspectives.containsKey(name))
			throw new IllegalArgumentException("Trying to use an existing perspective name");


		// Takes the counter's value before the increment, e.g. the first perspective gets order 0
		// and the second gets order 1.
		Perspective newPerspective = new Perspective(name, perspectivesAdded);
		perspectivesAdded++;
		perspectives.put(name, newPerspective);
        openedPerspectives.add(newPerspective);
		return newPerspective;

	}

	/**
	 * 
	 * @param p
	 * @param newName
	 */
	public void renamePerspective(Perspective p, String newName) {

		// If the new name is taken, nothing changes; renaming to the current name also throws,
		// because that name is already a key.
		if (perspectives.containsKey(newName))
			throw new IllegalArgumentException("Trying to use an existing perspective name");

		String oldName = p.getName();

		// The map key is the name, so the old entry must be removed before setName or it would
		// stay under the old key.
		perspectives.remove(oldName);


		p.setName(newName);
		perspectives.put(p.getName(), p);		
		// The renamed perspective becomes the selection whether or not it was selected before.
		selectedPerspectiveName = p.getName();

		InternalEventService.getInstance().publish(
				new RenamedPerspectiveEvent(p, oldName));

	}

	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public void addPerspectiveToWindow(Perspective newPerspective, String name, boolean detached) {

		// Published before the selection so that moveToTab can find the tab if a listener adds one
		// in response.
		InternalEventService.getInstance().publish(
				new AddedPerspectiveEvent(newPerspective, detached));		

		setSelectedPerspective(name);
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public void removePerspective(String name) {
		log.debug("removePerspective()");
		try {
			// An unknown name throws here; the exception is logged and nothing is changed.
			Perspective perspectiveToRemove = getPerspectiveByName(name);
			// Views are deleted first, whichever branch follows.
			perspectiveToRemove.deleteAllViews();
            openedPerspectives.remove(perspectiveToRemove);
			// Only the selected perspective, removed while others stay opened, moves the
			// selection. Example: opened [A,B,C] with B selected; removing B publishes Removed for
			// B, selects A, then publishes Active for A.
			if (name.equals(selectedPerspectiveName) && openedPerspectives.size() != 0) {
                Perspective newActivePerspective = openedPerspectives.get(0);

                RemovedPerspectiveEvent event = new RemovedPerspectiveEvent(perspectiveToRemove);
                InternalEventService.getInstance().publish(event);

                log.info("Moving selection to perspective : " + newActivePerspective.getName());
                // The removed perspective is still in the map at this point, so
                // setSelectedPerspective resolves the old name without throwing and clears its
                // view selection.
                setSelectedPerspective(newActivePerspective.getName());
                ActivePerspectiveEvent activeEvent = new ActivePerspectiveEvent(
                        newActivePerspective.getName());
                InternalEventService.getInstance().publish(activeEvent);
			}
			else {
                // When a non-selected perspective is removed, or none stay opened, only the
                // Removed event goes out. The selection name is reset only if it named the removed one.
                if (name.equals(selectedPerspectiveName)) {
                    selectedPerspectiveName = NO_SELECTED_PERSPECTIVE;
                }
                InternalEventService.getInstance().publish(new RemovedPerspectiveEvent(perspectiveToRemove));
            }
			// The map entry goes last, after the selection change that still needs to look it up.
			perspectives.remove(name);
			changeVisualizationOrder(perspectives, perspectiveToRemove);
			// Keeps the counter equal to the number of perspectives, e.g. three created and one
			// removed leaves 2, the next one-argument order.
			perspectivesAdded--;
		} catch (PerspectiveNotActiveException e) {
			log.error("",e);
		}
	}

	// Shifts back the order of every perspective placed after the removed one
	private void changeVisualizationOrder(
			Map<String, Perspective> persps, Perspective persToRemove) {
	  // The removed perspective is already out of the map, so only the others shift. Example:
	  // orders 0,1,2,3, remove order 1, and 2 becomes 1 and 3 becomes 2.
	  int perspOrder = persToRemove.getVisualizationOrder();
	  for(Perspective p:persps.values()) {
		  int visualizationOrder = p.getVisualizationOrder();
		  if(perspOrder < visualizationOrder) {
			  visualizationOrder--;
			  p.setVisualizationOrder(visualizationOrder);
		  }
	  }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void openPerspective(String name) throws PerspectiveNotActiveException {
		Perspective p = getPerspectiveByName(name);
        // Opening adds the perspective to the list at most once; it publishes nothing and does not
        // change the selection.
        if(!openedPerspectives.contains(p)) {
            openedPerspectives.add(p);
        }
	}

    @Override
	public void closePerspective(String name) throws PerspectiveNotActiveException {
		// Throws for an unknown name and does nothing for a perspective that isn't opened; the
		// closed perspective stays in the map, so openPerspective can bring it back.
		Perspective p = getPerspectiveByName(name);
        int idx = openedPerspectives.indexOf(p);
        if(idx != -1) {
            openedPerspectives.remove(p);

            ClosedPerspectiveEvent event = new ClosedPerspectiveEvent(name);
            InternalEventService.getInstance().publish(event);

            // Selection moves to the first opened perspective even if the closed one was not
            // selected. When the last one closes, selectedPerspectiveName keeps its old value.
            if(openedPerspectives.size() != 0) {
                Perspective newActivePerspective = openedPerspectives.get(0);
                setSelectedPerspective(newActivePerspective.getName());
                ActivePerspectiveEvent activeEvent = new ActivePerspectiveEvent(
                        newActivePerspective.getName());
                InternalEventService.getInstance().publish(activeEvent);
            }
        }
	}

    @Override
	public void detachPerspective(String name) throws PerspectiveNotActiveException {
		Perspective p = getPerspectiveByName(name);
        int idx = openedPerspectives.indexOf(p);
        // Only publishes for an opened perspective; the manager's own collections don't change.
        if(idx != -1) {
            DetachPerspectiveEvent event = new DetachPerspectiveEvent(name);
            InternalEventService.getInstance().publish(event);
        }
	}

    @Override
	public void attachPerspective(String name) throws PerspectiveNotActiveException {
		Perspective p = getPerspectiveByName(name);
        int idx = openedPerspectives.indexOf(p);
        // Same rule as detachPerspective: publish only, and only for an opened perspective.
        if(idx != -1) {
            AttachPerspectiveEvent event = new AttachPerspectiveEvent(name);
            InternalEventService.getInstance().publish(event);
        }
	}

	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public Perspective getPerspectiveByName(String name) throws PerspectiveNotActiveException {
		Perspective p = perspectives.get(name);
		if(p == null) {
			// A null name also ends here, since the map holds no null key, and the message then
			// reads "null".
			throw new PerspectiveNotActiveException(""+name);
		}
		return p;
	}
	
	
	@Override
	public boolean hasPerspective(String name) {
		return perspectives.containsKey(name);
	}
	

	private Collection<Perspective> getOpenedPerspectives() {
		// Returns the live list, not a copy; the focus-observer methods only iterate it.
		return openedPerspectives;
	}
	
	public void start() {

		// A fresh registry on each start; cleanDataStructures calls cleanAll on it, so stop
		// requires start to have run first.
		registerModels = new ModelRegistry();
				
	    try {
			// invokeAndWait blocks until the runnable has finished on the event thread, and throws
			// an Error if called from that thread.
			SwingUtilities.invokeAndWait( new Runnable(){

				@Override
				public void run() {
					loadPortfolios();
					loadPerspectives();
					loadFilterTemplates();
					showFirstPerspectiveAsSelected();
				}
			});
			SwingUtilities.invokeAndWait(() -> showFirstPerspectiveAsSelected());
		} catch (InvocationTargetException e) {
			log.error("Error loading perspectives.", e);
		} catch (InterruptedException e) {
			log.error("Perspectives loading was interrupted.", e);
		}		
					
		// Runs even after a failed or interrupted load, because both exceptions are only logged.
		serviceReady();
	}

	public void reloadPerspectives(){

		try {
			SwingTools.invokeAndWait( new Runnable(){

				@Override
				public void run() {
					// clearPerspectives empties the map and the opened list and publishes Removed
					// events; cleanup then drops the default name before the configuration sets up
					// perspectives again.
					clearPerspectives();
					cleanup();
					reloadPerspectivesConfigFile();
					loadPerspectives();
					loadFilterTemplates();
					loadPortfolios();
					MarketDataSubscriptionHelper.instance().reset();
					showFirstPerspectiveAsSelected();
					// Every reloaded perspective is activated, not just the selected one.
					for( Perspective perspective : getPerspectives() ){
						perspective.activate();
					}
				}
			});
		} catch (InvocationTargetException e) {
			log.error("Error loading perspectives.", e);
		} catch (InterruptedException e) {
			log.error("Perspectives loading was interrupted.", e);
		}		
	}

		
	private void cleanup() {
		defaultPerspective = null;
	}

	private void setFocusOnView() {
		try {
			// The three caught exceptions are swallowed, so an unknown name, a perspective without
			// a selected view or an unavailable service leaves focus unchanged.
			Perspective perspectiveByName = getPerspectiveByName(this.selectedPerspectiveName);
			// Runs before the view is read, so the instanceof check sees the view that this call
			// leaves selected.
			perspectiveByName.setOldORFirstView();
			log.info(perspectiveByName.getSelectedView());
			if (perspectiveByName.getSelectedView() instanceof ProductsViewImpl){
				ProductsViewImpl pView =(ProductsViewImpl)perspectiveByName.getSelectedView();
				JTable productsTable = pView.getProductTable();
				ListSelectionModel lsm = productsTable.getSelectionModel();
				// Focus goes to the instance that ServiceManager has registered under this class
				// rather than directly to this.
				FocusService focusService= ServiceManager.getInstance().getService(PerspectiveManager.class);
				focusService.setLastProductViewFocused(pView, lsm, perspectiveByName);	
			}
		} catch (PerspectiveNotActiveException e) {
		} catch (NoSuchSelectedViewException e) {
		} catch (UnAvailableServiceException e) {
		} 
	}

	private void showFirstPerspectiveAsSelected() {
        // Without a default the selection is left as it is.
        if (defaultPerspective != null) {
            setSelectedPerspective(defaultPerspective);
        }
	}

	public void stop() {
		// Focus helpers are cleared while the perspectives are still in the map;
		// cleanDataStructures empties it afterwards, so reversing the two would leave nothing to
		// clear.
		serviceStopped();
		cleanFocusHelper();
		cleanDataStructures();
		

	}

	private void cleanDataStructures() {
        openedPerspectives.clear();
        perspectives.clear();
		perspectivesAdded = 0;
		// registerModels is null unless start has run, which this line needs.
		registerModels.cleanAll();
		registerModels = null;
		selectedPerspectiveName = NO_SELECTED_PERSPECTIVE;
		// Static, so getPerspectiveConfiguratorHelper returns null for every caller until a new
		// manager is constructed.
		perspectiveHelper = null;
		counter = 0;
		cleanup();
	}

	private void cleanFocusHelper() {
		Collection<Perspective> perspectives = getPerspectives();
		for (Perspective p : perspectives) {
			// Resets the product code to empty and clears the observer collection in place.
			p.getFocusHelper().setSelectedProductCode("");
			p.getFocusHelper().getObservers().clear();
		}	
	}



	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public Collection<Perspective> getPerspectives() {
		// A live view of the map values; clearPerspectives copies it because removePerspective
		// changes the map.
		return perspectives.values();
	}

	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public void passivate() throws PerspectiveNotActiveException {
	}



	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public void activate() throws PerspectiveNotActiveException {
		// Only the selected perspective is activated; with no selection nothing happens, and an
		// unknown stored name throws to the caller.
		Perspective selected = getSelectedPerspective();
		if (selected != null) {
			selected.activate();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public Perspective getOwner(final View aView) {
		 // Returns the first perspective in map order that holds the view, or null, which is also
		 // logged at debug level.
		 Perspective p = (Perspective)CollectionUtils.find(getPerspectives(),
		 new Predicate() {
			 public boolean evaluate(Object perspectiveObj){
				 Perspective perspective = (Perspective)perspectiveObj;
				 return perspective.hasView(aView);
			 } 
		 });
		 
		 if (p == null)
		 	log.debug("The selected view is not correctly associated to " +
		 			"its perspective, or has not yet beed added to it. View:"+ aView+", class:"+aView.getClass().getName());
		 
		 
		 return p;
	}

	public String getConfigurableName() {
		return PerspectiveManager.class.getSimpleName();
	}

	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public void setSelectedProduct(String productCode, Perspective perspective) {
			
		// Expects a non-null perspective, unlike setSelectedAccount.
		FocusHelper focusHelper = perspective.getFocusHelper();
		focusHelper.setSelectedProductCode(productCode);
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public String getSelectedProductID(Perspective perspective)
			throws ProductNotSelectedException, PerspectiveNotActiveException {

		return perspective.getFocusHelper().getSelectedProductCode();
	}

	@Override
	public void setLastProductViewFocused(
			ProductsView newView, ListSelectionModel newLsm, Perspective perspective)
			throws PerspectiveNotActiveException {
		perspective.getFocusHelper().setLastProductViewFocused(newView, newLsm);
	}
	
	@Override
	public ProductsView getLastProductViewFocusedIn(Perspective perspective)
			throws PerspectiveNotActiveException {
		return perspective.getFocusHelper().getLastProductViewFocused();
	}

	@Override
	public boolean hasSelectedProduct(Perspective p)
			throws PerspectiveNotActiveException {

		return p.getFocusHelper().hasSelectedProduct();
	}
	
	
	@Override
	public void addFocusObserver(GenericObserver obs, View view){
	
		Perspective p   = null;
		
		boolean added = false;
		
		// Only opened perspectives are searched, and the observer goes to the first one that holds
		// the view; otherwise it falls back to the selected perspective, and with no selection it
		// is not added.
		Collection<Perspective> perspectives = getOpenedPerspectives();
		
		for (Iterator <Perspective> it = perspectives.iterator(); it.hasNext();){
			
			p = it.next();
			
			if (p.hasView(view)){
			
				addFocusObserver(obs, p);
				added = true;
				
 				break;
			}
		}
		
		if (!added ){
		
			try {
				
				p = getSelectedPerspective();
				
				if (p != null)
					addFocusObserver(obs, p);
				
			} catch (PerspectiveNotActiveException e) {
				
				log.error(e);
			}
 		}
			
	}
	
	@Override
	public void addFocusObserver(GenericObserver obs, 
			Perspective p){
	
		p.getFocusHelper().addObserver(obs);
				
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public void removeFocusObserver(GenericObserver obs, View view){

		boolean removed = false;
		
		Perspective p = null;
		
		// Follows the same search as addFocusObserver, so it reaches the same perspective as long
		// as the view and the selection have not moved in between.
		Collection<Perspective> perspectives = getOpenedPerspectives();
		
		for (Iterator <Perspective> it = perspectives.iterator(); it.hasNext();){
			
			p = it.next();
			
			if (p.hasView(view)){
			
				p.getFocusHelper().removeObserver(obs);

				removed = true;
				
				break;
			}
		}
		
		if (!removed ){
		
			try {
				
				p = getSelectedPerspective();
				
				if (p != null)
					p.getFocusHelper().removeObserver(obs);
								
			} catch (PerspectiveNotActiveException e) {
				
				log.error(e);
			}
		}
	}
	
	@Override
	public void removeFocusObserver(GenericObserver obs, 
			Perspective p){
	
		p.getFocusHelper().removeObserver(obs);
	}
	
	@Override
	public void setSelectedAccount(Account account, Perspective perspective) {
        // A null perspective is ignored.
        if(perspective != null) {
			perspective.getFocusHelper().setSelectedAccount(account);
		}
	}

	@Override
	public Account getSelectedAccount(Perspective perspective) {
		// Expects a non-null perspective.
		return perspective.getFocusHelper().getSelectedAccount();
	}

	@Override
	public void clearPerspectives() {
		// Copies the values first because removePerspective deletes from the map during the loop,
		// and iterating the live view would throw ConcurrentModificationException.
		Collection<Perspective> perspectives = new ArrayList<Perspective>(getPerspectives());
		for (Perspective perspective : perspectives) {
			// Each view is disconnected before its perspective's views are deleted;
			// removePerspective then publishes Removed events and may move the selection.
			for( View<?,?> view : perspective.getViews()){
				log.debug("disconnecting view : "+view.getViewName());
				view.disconnect();	
			}
			perspective.deleteAllViews();
			removePerspective(perspective.getName());
		}
	}
	
}
