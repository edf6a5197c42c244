package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.interfaces.SplitPaneInterface;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.arch.model.TabbedPaneModel;
import com.norvidor.client.gui.ui.mainview.view.DnDTabbedPane;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JSplitPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tabbed pane where each tab shows a perspective's base panel, with the perspective's name as the
 * tab title.
 */
public class CustomTabbedPane extends DnDTabbedPane implements PanelOperations {

	private static final Log log = LogFactory.getLog(CustomTabbedPane.class);

	private TabbedPaneModel model = new TabbedPaneModel();

	@Override
	public void addView(ComponentInterface view,
			ComponentInterface panelToReplace) {

		// The tab is found by the perspective name; if no tab has that title, indexOfTab gives -1
		// and removeTabAt throws. The replacement tab is appended at the end, not at the old
		// index.
		Dimension dim = panelToReplace.getSize();
		view.setPreferredSize(dim);
		try {
			Perspective activePerspective = model.getActivePerspective();
			int idx = indexOfTab(activePerspective.getName());
			log.debug("perspective to be removed '"
					+ activePerspective.getName() + "' at " + idx);
			panelToReplace.removalAction();
			removeTabAt(idx);
			addTab(activePerspective.getName(), (Component) view);
			setSelectedComponent((Component) view);
			activePerspective.setBasePanel((View<?, ?>) view);
			activePerspective.addView((View) view);
			log.debug(">>> used to call updateComponentTreeUI()..");
		} catch (ApplicationException e) {
			log.error("", e);
		}

	}

	/**
	 * The replacement tab reuses the perspective name and is appended at the end.
	 */
	@Override
	//Remove the passed view and return the new default panel
	//where the passed view was.
	public View<?, ?> removeView(ComponentInterface panelToRemove){
		View<?, ?> newPanel = null;
		try {
			Perspective activePerspective = model.getActivePerspective();
			activePerspective.removeView((View<?, ?>)panelToRemove);
			newPanel = new DefaultViewImpl();
			newPanel.setPreferredSize(panelToRemove.getSize());
			remove((Component)panelToRemove);
			addTab(activePerspective.getName(), (Component) newPanel);
		} catch (ApplicationException e) {
			log.error("", e);
		}
		return newPanel;
	}

	@Override
	public void divide(ComponentInterface panel, int orientation) {
		// A new split pane will replace one of the components of the base
		// panel(the one which called the option).
		CustomSplitPane newSplitPane = new CustomSplitPane();
		// Halves the panel the same way CustomSplitPane.divide does: an 800x600 panel with
		// VERTICAL_SPLIT gives divLoc 300.
		newSplitPane.setOrientation(orientation);
		newSplitPane.setPreferredSize(panel.getSize());
		// Setting panels from panel
		ComponentInterface travellingPanel = panel;
		double panelSizeWidth = panel.getSize().getWidth();
		double panelSizeHeight = panel.getSize().getHeight();
		int divLoc = 0;
		if (orientation == JSplitPane.VERTICAL_SPLIT) {
			panelSizeHeight = panelSizeHeight / 2;
			divLoc = new Double(panelSizeHeight).intValue();
		} else {
			panelSizeWidth = panelSizeWidth / 2;
			divLoc = new Double(panelSizeWidth).intValue();
		}
		newSplitPane.setDividerLocation(divLoc);

		int idx = indexOfComponent((Component) travellingPanel);

		// Setting the new splitPane in the panel
		View<?,?> basePanel = new DefaultViewImpl();
		// setComponentAt keeps the tab's position and title. If the panel is not a tab, idx is -1
		// and the call throws.
		basePanel.add(newSplitPane, BorderLayout.CENTER);
		setComponentAt(idx, (Component) basePanel);
		// Replacing the panel
		newSplitPane.setTopComponent((Component) travellingPanel);
		// The bottom slot still holds the split pane's own default view, which is registered as
		// the perspective's new view.
		Component bottomComponent = newSplitPane.getBottomComponent();
		try {
			Perspective activePerspective = model.getActivePerspective();
			activePerspective.setBasePanel(basePanel);
			activePerspective.addView((View) bottomComponent);
		} catch (ApplicationException e) {
			log.error("", e);
		}

	}

	/**
	 * Panels that are not Views are ignored. The sibling in the travelling panel's split pane gets
	 * removalAction, then the travelling panel becomes the active perspective's base panel.
	 */
	@Override
	public void combinePanels(ComponentInterface travellingPanel,
			ComponentInterface basePanel) {

		if (!View.class.isAssignableFrom(travellingPanel.getClass())) {
			return;
		}
		try {
			Perspective p = model.getActivePerspective();
			if (SplitPaneInterface.class.isAssignableFrom(((Component) travellingPanel)
					.getParent().getClass())) {
				SplitPaneInterface splitPane = (SplitPaneInterface) ((Component) travellingPanel)
				.getParent();
				ComponentInterface compInt = splitPane
				.getOppositePanel((View<?,?>)travellingPanel);
				compInt.removalAction();
			}
			p.setBasePanel((View<?, ?>) travellingPanel);
		} catch (ApplicationException e) {
			log.error("", e);
		}
	}

	/**
	 * not implemented here 
	 */
	public void combine(ComponentInterface travellingPanel) {
	}

	/**
	 * how to close a view
	 */
	public void close(ComponentInterface closePanel) {
		// Closing a whole tab's content replaces it with a fresh default view and selects that
		// view.
		View<?,?> newView = new DefaultViewImpl();
		addView(newView, closePanel);
		try {
			Perspective activePerspective = model.getActivePerspective();
			activePerspective.setSelectedView(newView);
		} catch (ApplicationException e) {
			log.error("", e);
		}
	}

	/**
	 * creates a new tab
	 * 
	 * @param tabName
	 *            the name that has to be shown for the newTab
	 * @param basePanel
	 *            the view shown in the tab
	 */
	public void addTab(String tabName, View<?,?> basePanel) {
		addTab(tabName, (Component) basePanel);
	}

	/**
	 * inserts a new tab at the given order
	 * 
	 * @param tabName
	 *            the name that has to be shown for the newTab
	 * @param basePanel
	 *            the view shown in the tab
	 * @param order
	 *            the tab order in relation to others
	 */
	public void insertTab(String tabName, View<?,?> basePanel, int order) {
		// The tab name is used as both title and tooltip, with no icon.
		insertTab(tabName, null,(Component) basePanel, tabName, order);
	}

	public void removalAction() {
	}

	
	@Override
	public Collection<ComponentInterface> getComps() {
		Collection <ComponentInterface>components = new ArrayList<ComponentInterface>();
		for( int i = 0; i < getComponentCount(); i++) {
			Component component = getComponent(i);
			if (ComponentInterface.class.isAssignableFrom(component.getClass())) {
				components.add((ComponentInterface)component);
			}	
		}
		return components;
	}

	@Override
	public void add(ComponentInterface component, Object constraints) {
		add((Component)component,constraints);
		
	}

	@Override
	public void add(ComponentInterface baseComponent) {
		add((Component)baseComponent);
		
	}
	
	/**
	 * Uses the first character, upper-cased, as KeyEvent.VK_<char>; "f" gives VK_F. A character
	 * without such a constant, or an empty string, throws, and the exception is swallowed so no
	 * mnemonic is set.
	 */
	public void setMnemonic(int index, String keyEvent){
		if(keyEvent==null){
			return;
		}
		
		try {
			int keyEventInt = getKeyEvent(keyEvent.charAt(0));
			this.setMnemonicAt(index, keyEventInt);
		} catch (Exception e) {
			// if the mnemonic fails, will simply not be set.
		}
		
	}
	
	private static int getKeyEvent(Character c) throws Exception{
		return KeyEvent.class.getField("VK_" + Character.toUpperCase(c.charValue())).getInt(KeyEvent.class);
	}	
}
