/*
 * Arranges views as nested two-slot split panes that can be divided, merged and closed in place.
 * divide wraps a new CustomSplitPane in a DefaultViewImpl and puts that wrapper in the chosen
 * panel's slot. It then moves the panel into the new pane's top slot and registers the new empty
 * bottom view with the owning perspective. combine and close go to the parent, or past a wrapping
 * view to its parent, whose combinePanels lets one surviving panel take this pane's slot. addView,
 * removeView, divide and combinePanels read the divider location before swapping a slot and
 * restore it afterwards.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.interfaces.Removable;
import com.norvidor.client.gui.ui.arch.interfaces.SplitPaneInterface;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.arch.model.SplitPaneModel;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class CustomSplitPane extends JSplitPane implements PanelOperations,
		Removable, SplitPaneInterface {
	private static final long serialVersionUID = 1L;
	/**
	 * Created only by the no-argument constructor, which is also the only constructor that fills
	 * both slots with default views and sets the divider size.
	 */
	private SplitPaneModel model;

	public CustomSplitPane() {
		initialize();
		this.model = new SplitPaneModel(this);
		setDividerSize(8);
	}

	public CustomSplitPane(int newOrientation) {
		super(newOrientation);
	}

	public CustomSplitPane(int newOrientation, boolean newContinuousLayout) {
		super(newOrientation, newContinuousLayout);
	}

	public CustomSplitPane(int newOrientation, Component newLeftComponent,
			Component newRightComponent) {
		super(newOrientation, newLeftComponent, newRightComponent);
	}

	public CustomSplitPane(int newOrientation, boolean newContinuousLayout,
			Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newContinuousLayout, newLeftComponent,
				newRightComponent);
	}

	/**
	 * JSplitPane treats top and left as one slot and bottom and right as the other, so either
	 * branch fills the same two positions with empty DefaultViewImpl panels; a new pane is
	 * horizontal by default and takes the first branch.
	 */
	private void initialize() {
		setOneTouchExpandable(true);
		ComponentInterface firstPanel = new DefaultViewImpl();
		ComponentInterface secondPanel = new DefaultViewImpl();

		if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
			setTopComponent(firstPanel);
			setBottomComponent(secondPanel);
		} else if (getOrientation() == JSplitPane.VERTICAL_SPLIT) {
			setLeftComponent(firstPanel);
			setRightComponent(secondPanel);
		}

	}
	
	@Override
	public void addView(ComponentInterface view,
			ComponentInterface panelToReplace) {
		int dLocation = getDividerLocation();
		// The outgoing panel gets removalAction before it leaves; when it is a CustomSplitPane
		// this cascades to every nested Removable.
		panelToReplace.removalAction();
		view.setPreferredSize(view.getMinimumSize());
		// Any panel that is not the top child is treated as the bottom one.
		if (getTopComponent().equals(panelToReplace)) {
			setTopComponent((Component)view);
		} else {
			setBottomComponent((Component)view);
		}
		setDividerLocation(dLocation);
	}

	@Override
	public View<?,?> removeView(ComponentInterface panelToRemove) {
		View<?,?> newPanel = null;
		// The placeholder is built before the model call, so if the model throws, the trace is
		// printed and this unplaced view is still returned.
		try {
			newPanel = new DefaultViewImpl();
			model.removeView((View)panelToRemove);
			int dLocation = getDividerLocation();
			newPanel.setSize(panelToRemove.getSize());
			if (getTopComponent().equals(panelToRemove)) {
				setTopComponent((Component)newPanel);
			} else if (getBottomComponent().equals(panelToRemove)) {
				setBottomComponent((Component)newPanel);
			}
			setDividerLocation(dLocation);
		} catch (ApplicationException e) {
			e.printStackTrace();
		}
		return newPanel;
	}

	@Override
	public void divide(ComponentInterface panel, int orientation) {
		// A new split pane will replace one of the components of the base
		// panel(the one which called the option).
        // First create the new SplitPane with the new orientation value 
		int divLocBasePanel= getDividerLocation();
		double panelSizeWidth = panel.getSize().getWidth();
		double panelSizeHeight = panel.getSize().getHeight();
		// The no-argument constructor gives the new pane two default views, so its bottom slot
		// already holds the empty view that becomes the second half.
		CustomSplitPane newSplitPane = new CustomSplitPane();
		newSplitPane.setOrientation(orientation);
		newSplitPane.setPreferredSize(panel.getSize());
		//The panel travelling to the new splitpane
		ComponentInterface travellingPanel = panel;
		//The new base panel that will replace the panel guest(travelling panel)
		//in the base panel
		View<?,?> basePanel = new DefaultViewImpl();
		basePanel.setSize(panel.getSize());
		// Setting the new splitPane in the panel
		basePanel.add(newSplitPane, BorderLayout.CENTER);
		int divLoc = 0;
		// Only the size along the split axis is halved and used as the new divider. Example: a 400
		// by 300 panel split vertically gives divider 150 and child size 400 by 150; split
		// horizontally it gives divider 200 and child size 200 by 300.
		if (orientation == JSplitPane.VERTICAL_SPLIT) {
			panelSizeHeight = panelSizeHeight / 2;
			divLoc=new Double(panelSizeHeight).intValue();
		} else {
			panelSizeWidth = panelSizeWidth / 2;
			divLoc=new Double(panelSizeWidth).intValue();
		} 
		int psW=new Double(panelSizeWidth).intValue();
		int psH=new Double(panelSizeHeight).intValue();
		
		// Replacing the panel
		if (getTopComponent().equals(travellingPanel)) {
			setTopComponent((Component)basePanel);
		} else {
			setBottomComponent((Component)basePanel);
		}
		// Swapping a child can move this pane's divider, so the location read at the start is put
		// back.
		setDividerLocation(divLocBasePanel);
		
		//Add the old panel and guest panel to the new splitPane
		Component defaultReplacedTopComponent = newSplitPane.getTopComponent();
		// The travelling panel displaces the new pane's default top view, which was saved above so
		// it can be dropped from the perspective.
		newSplitPane.setTopComponent((Component)travellingPanel);
		newSplitPane.getTopComponent().setSize(psW, psH);
		newSplitPane.getBottomComponent().setSize(psW, psH);
		newSplitPane.setDividerLocation(divLoc);
		
		// remove the new panel and base panel, so we can add them correctly.
		FocusService focusService;
		try {
			focusService = ServiceManager.getInstance().getService(PerspectiveManager.class);
		
		} catch (ServiceException e) {
			throw new RuntimeException("Excepción no manejada", e);
		}
		// The owner is looked up through the moved panel; then the new bottom view is registered,
		// and the wrapper and the displaced default view are unregistered.
		Perspective perspectiveForView = focusService.getOwner((View)panel);
		perspectiveForView.addView((View)newSplitPane.getBottomComp());
		perspectiveForView.removeView(basePanel);
		perspectiveForView.removeView((View)defaultReplacedTopComponent);
		
		// The new view is the bottom child here, so it is placed just after the travelling panel
		// in the perspective's view list.
		reorderViewInPerspective(newSplitPane,(View)newSplitPane.getBottomComp(),perspectiveForView);
		
	}

	/**
	 * Position the newview in the perspective views right after the
	 * top component or right before the bottom component
	 * 
	 * @param parentPanel
	 * @param newView
	 * @param activeP
	 */
	private void reorderViewInPerspective(PanelOperations parentPanel, View<?,?> newView,Perspective activeP) {
		int order = 0;

		// When the new view is the bottom child, the anchor becomes the top component with order
		// 1; otherwise the anchor stays the bottom component with order -1. Other parent types
		// leave the list as it is.
		if (parentPanel instanceof CustomSplitPane) {
			JComponent component = (JComponent) ((CustomSplitPane) parentPanel).getBottomComponent();
			if (component.equals(newView)) {
				order = 1;
				component = (JComponent) ((CustomSplitPane) parentPanel).getTopComponent();
			} else {
				order = -1;
			}
			Collection<View<?, ?>> views = activeP.getViews();
			// Removing first keeps the view from being listed twice; the cast in the next call
			// needs getViews to return a List.
			views.remove(newView);
			insertViewIn((List) views, component, newView, order);
		}

	}

	/**
	 * inserts the new view into the views
	 * 
	 * @param views
	 * @param component
	 * @param newView
	 * @param order
	 */
	private void insertViewIn(List<View<?,?>> views, JComponent component,
			View<?,?> newView, int order) {
		List<View<?, ?>> newList = new ArrayList<View<?, ?>>();
		int size = views.size();
		int idx = views.indexOf(component);
		int idxToPut = 0;
		// With order -1, an anchor at index 0 or absent (-1) puts the view first; otherwise it
		// goes at anchor index plus order. Example: [A, B, C] with anchor B and order 1 gives
		// index 2 and [A, B, new, C].
		if ((order == -1) && ((idx == 0) || (idx == -1))) {
			idxToPut = 0;
		} else {
			idxToPut = idx + order;
		}
		List<View<?, ?>> temp1 = new ArrayList<View<?, ?>>();
		List<View<?, ?>> temp2 = new ArrayList<View<?, ?>>();
		temp1 = views.subList(0, idxToPut);
		temp2 = views.subList(idxToPut, size);
		newList.addAll(temp1);
		newList.add(newView);
		newList.addAll(temp2);
		// Both sublists are backed by this list, so their contents must be copied into newList
		// before clear empties them.
		views.clear();
		views.addAll(newList);
	}

	@Override
	public void combine(ComponentInterface travellingPanel) {
		// Needs a parent. A PanelOperations parent puts the travelling panel in place of this
		// pane; a View parent is the wrapper divide creates, so its own parent replaces the
		// wrapper instead; any other parent changes nothing.
		if (PanelOperations.class.isAssignableFrom(getParent().getClass())) {
			//The parent is not the invoker so we have to
			//find out which panel is the invoker and
			//the panel of the parent that we want to remove
			PanelOperations basePanel=(PanelOperations)getParent();
			basePanel.combinePanels(travellingPanel, this);
		} else if (View.class.isAssignableFrom(getParent().getClass())) {	
			//The base panel hasn't been joined before
			//This is the final piece in the split panel, only two 
			//views in the split pane
			View<?,?> basePanel=(View<?,?>)getParent();
			if (PanelOperations.class.isAssignableFrom(((Component)basePanel).getParent().getClass())) {
				PanelOperations parentPanel=(PanelOperations)((Component)basePanel).getParent();
				parentPanel.combinePanels(travellingPanel, basePanel);
			}
		}
	}
	
	@Override
	public void close(ComponentInterface closePanel) {
		// Same parent walk as combine, except that the survivor is the closed panel's sibling.
		if (PanelOperations.class.isAssignableFrom(getParent().getClass())) {
			PanelOperations basePanel=(PanelOperations)getParent();
			basePanel.combinePanels(getOppositePanel((View<?,?>)closePanel), this);
		} 
		else if (View.class.isAssignableFrom(getParent().getClass())){
			//This is the final piece in the split panel, only two 
			//views in the split pane
			View<?,?> basePanel=(View<?,?>)getParent();
			if (PanelOperations.class.isAssignableFrom(((Component)basePanel).getParent().getClass())) {
				PanelOperations parentPanel=(PanelOperations)((Component)basePanel).getParent();
				parentPanel.combinePanels(getOppositePanel((View<?,?>)closePanel), basePanel);
			}
		}
	}

	@Override
	public ComponentInterface getOppositePanel(View travellingPanel) {
		if (getTopComponent().equals(travellingPanel)) {
			return (ComponentInterface)getBottomComponent();
		} else if (getBottomComponent().equals(travellingPanel)) {
			return (ComponentInterface)getTopComponent();
		}
		return null;
	}
	
	/**
	 * Only unregisters the view from the model; slots are untouched, and a model failure is
	 * printed, not thrown.
	 */
	public void removeViewWhenCombine(View<?, ?> view) {
		try {
			model.removeView(view);
		} catch (ApplicationException e) {
			e.printStackTrace();
		}
	}

	// watches what place the views occupied in the
	// split pane
	@Override
	public void combinePanels(ComponentInterface travellingPanel,
			ComponentInterface basePanel) {
		// The travelling panel's current parent must be a SplitPaneInterface; the panel's sibling
		// there gets removalAction, then the panel moves here at the size of the slot it fills. If
		// basePanel is in neither slot, only the divider is reset.
		int dLocation = getDividerLocation();
		if (getTopComponent().equals(basePanel)) {
			Dimension size = getTopComponent().getSize();
			travellingPanel.setSize(size);
			((SplitPaneInterface)(((Component)travellingPanel).getParent())).getOppositePanel((View<?,?>)travellingPanel).removalAction();
			setTopComponent((Component)travellingPanel);
		} else if (getBottomComponent().equals(basePanel)) {
			Dimension size = getBottomComponent().getSize();
			travellingPanel.setSize(size);
			((SplitPaneInterface)(((Component)travellingPanel).getParent())).getOppositePanel((View<?,?>)travellingPanel).removalAction();
			setBottomComponent((Component)travellingPanel);
		}
		setDividerLocation(dLocation);
	}

	@Override
	public int getPreferredSizeHeight() {
		return getPreferredSize().height;
	}

	@Override
	public int getPreferredSizeWidtht() {
		return getPreferredSize().width;
	}
	
	@Override
	public void removalAction() {
		Component component = null;
		component = getTopComponent();
		if (component != null &&
				Removable.class.isAssignableFrom(component.getClass())) {
			((Removable) component).removalAction();
		}
		component = getBottomComponent();
		if (component != null &&
				Removable.class.isAssignableFrom(component.getClass())) {
			((Removable) component).removalAction();
		}
		
	}

	/**
	 * These overloads only cast to Component, so an argument that is not a Component throws
	 * ClassCastException.
	 */
	@Override
	public void setTopComponent(ComponentInterface component) {
		setTopComponent((Component)component);
		
	}

	@Override
	public void setBottomComponent(ComponentInterface component) {
		setBottomComponent((Component)component);
		
	}

	@Override
	public void setLeftComponent(ComponentInterface component) {
		setLeftComponent((Component)component);
	}
	
	@Override
	public void setRightComponent(ComponentInterface component) {
		setRightComponent((Component)component);
	}


	@Override
	public void add(ComponentInterface component, Object constraints) {
	}

	@Override
	public void add(ComponentInterface baseComponent) {
		
	}

	@Override
	public ComponentInterface getTopComp() {
		return (ComponentInterface)getTopComponent();
	}

	@Override
	public ComponentInterface getBottomComp() {
		return (ComponentInterface) getBottomComponent();
	}

	@Override
	public Collection<ComponentInterface> getComps() {
		// Children that do not implement ComponentInterface are left out; the rest keep container
		// order.
		Collection <ComponentInterface>components = new ArrayList<ComponentInterface>();
		for( int i = 0; i < getComponentCount(); i++) {
			Component component = getComponent(i);
			if (ComponentInterface.class.isAssignableFrom(component.getClass())) {
				components.add((ComponentInterface)component);
			}	
		}
		return components;
	}

}
