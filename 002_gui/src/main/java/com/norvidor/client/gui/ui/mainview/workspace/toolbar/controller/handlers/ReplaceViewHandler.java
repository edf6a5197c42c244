/*
 * Base class for the toolbar handlers that swap one view for another, holding the steps they share
 * around a view's model and the perspective's view order. Subclasses implement execute and call
 * these helpers in order: unsuscribeEvents before the swap, reorderViewInPerspective once the new
 * view sits in a split pane, and clearHandlers at the end. The reorder keeps the perspective's
 * view list in step with the screen by placing the new view next to its split-pane neighbour.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.CustomSplitPane;
import com.norvidor.client.gui.ui.comp.view.DefaultViewImpl;
import com.norvidor.client.gui.ui.comp.view.PanelOperations;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ReplaceViewHandler implements Feasible {

	private static final Log log = LogFactory.getLog(ReplaceViewHandler.class);
	/**
	 * Records which side of the split the new view took: -1 for top and 1 for bottom. A value of 0
	 * means it was found on neither side.
	 */
	private static final int TOP_COMPONENT = -1;
	private static final int BOTTOM_COMPONENT = 1;
	public ReplaceViewHandler() {
		super();
	}

	@Override
	public abstract void execute(String newViewClassName, Map<String, Object> context) throws ApplicationException;

	/**
	 * Unsubscribes only when the model lists exactly one view, so a model still shown by other
	 * views keeps its events.
	 */
	protected void unsuscribeEvents(View view){
		ManageableModel model = view.getModel();
		if( model.getViews() != null && model.getViews().size() == 1){
			log.info("Unsubscribing events for " + model.getClass().getSimpleName());
			model.unSubscribeEvents();
		}
	}

	/**
	 * Clears only when the model's view list is null or empty, so it has an effect only after the
	 * old view is detached from its model.
	 */
	protected void clearHandlers(View view){
		ManageableModel model = view.getModel();
		if( model.getViews() == null || model.getViews().size() == 0 ){
			log.info("Clearing handlers for " + model.getClass().getSimpleName());
			model.clearHandlers();
		}
	}

	protected void initHandlers(View view)	{
		view.getModel()
		.initHandlers();
	}

	protected void removeViewFromModel(View view) throws ApplicationException	{
		view.getModel()
		.removeView(view);
	}

	protected void reorderViewInPerspective(PanelOperations parentPanel,
			View newView, Perspective activeP) {
		int newViewOrderInSplit = 0;
		JComponent opossiteComp = null;

		// Panel types other than CustomSplitPane leave the perspective's order untouched.
		if (parentPanel instanceof CustomSplitPane) {
			JComponent component = (JComponent) ((CustomSplitPane) parentPanel)
			.getBottomComponent();
			// The new view is compared with equals against the bottom component first, then the
			// top. The component on the other side becomes the neighbour the new view is placed
			// beside.
			if (component.equals(newView)) {
				newViewOrderInSplit = BOTTOM_COMPONENT;
				opossiteComp = (JComponent) ((CustomSplitPane) parentPanel)
				.getTopComponent();
			} else {
				component = (JComponent) ((CustomSplitPane) parentPanel)
				.getTopComponent();
				if (component.equals(newView)) {
					newViewOrderInSplit = TOP_COMPONENT;
					opossiteComp = (JComponent) ((CustomSplitPane) parentPanel)
					.getBottomComponent();
				}
			}
			// A default placeholder view wraps the real neighbour, so its first child is used
			// instead. An empty placeholder throws ArrayIndexOutOfBoundsException and stays the
			// neighbour.
			if (View.class.isAssignableFrom(opossiteComp.getClass()) &&
					((View)opossiteComp).getViewName().equals(DefaultViewImpl.DEFAULT_VIEW_NAME) ){
				try {
					opossiteComp = (JComponent)opossiteComp.getComponent(0);
				}
				catch (ArrayIndexOutOfBoundsException e){
					// Not having inside any other view
				}
			}

			// The new view is taken out and re-inserted. The cast requires getViews to return a
			// List, and the change only reaches the perspective if that list is its own.
			Collection<View<?, ?>> views = activeP.getViews();
			views.remove(newView);
			insertViewIn((List<View<?,?>>) views, opossiteComp, newView, newViewOrderInSplit);
		}
	}

	private void insertViewIn(List<View<?,?>> views, JComponent opossiteComp,
			View<?,?> newView, int newViewOrderInSplit) {
		List<View<?,?>> newViewsList = new ArrayList<View<?,?>>();
		int size = views.size();
		int idxForNewView = 0;
		// Example: for views [A, B, C] with neighbour B at index 1, a bottom new view N gets index
		// 2, giving [A, B, N, C], and a top one gets 1, giving [A, N, B, C]. A neighbour missing
		// from the list gives -1, which ends up as 0 in both cases.
		idxForNewView = views.indexOf(opossiteComp);

		//Si la vista contraria es un split pane (debido a una nueva vista insertada anteriormente)
		if( opossiteComp instanceof CustomSplitPane ) {
			idxForNewView = findIdxForCompAroundNewView( views,  opossiteComp, idxForNewView);
			if( newViewOrderInSplit == BOTTOM_COMPONENT && idxForNewView != -1 )
				idxForNewView = Math.max(idxForNewView, views.indexOf(
						((CustomSplitPane) opossiteComp).getBottomComponent())) + 1;
		}
		else if( newViewOrderInSplit == BOTTOM_COMPONENT)
			idxForNewView++;
		if( idxForNewView < 0 )
			idxForNewView = 0;

		List<View<?,?>> temp1 = new ArrayList<View<?,?>>();
		List<View<?,?>> temp2 = new ArrayList<View<?,?>>();

		// Both sublists are backed by views, so they are copied into newViewsList before
		// views.clear(). Clearing first would invalidate them.
		temp1 = views.subList(0, idxForNewView);
		temp2 = views.subList(idxForNewView, size);

		newViewsList.addAll(temp1);
		newViewsList.add(newView);
		newViewsList.addAll(temp2);
		views.clear();
		views.addAll(newViewsList);
	}

	private int findIdxForCompAroundNewView(List<View<?, ?>> views,
			JComponent opossiteComp, int idxForNewView) {
		JComponent comp;
		int i = 0;

		// Tries the split's top child, then its bottom child, stopping at the first one found in
		// the list. An index already found is returned unchanged, and -1 comes back when neither
		// child is present.
		while( idxForNewView == -1 && i <= 2){
			if( ++i == 1  )
				comp = (JComponent) ((CustomSplitPane) opossiteComp)
				.getTopComponent();
			else
				comp = (JComponent) ((CustomSplitPane) opossiteComp)
				.getBottomComponent();
			idxForNewView = views.indexOf(comp);
		}

		return idxForNewView;
	}

}
