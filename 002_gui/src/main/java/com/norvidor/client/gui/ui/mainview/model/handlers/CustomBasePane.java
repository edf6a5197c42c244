/*
 * A panel that holds a perspective's base view and rebuilds it when views are replaced, closed,
 * merged or split. Each operation swaps Swing children and then tells the stored Perspective which
 * view is now its base panel and which new view it holds. This keeps the component tree and the
 * perspective's record in step. The perspective must be set before any of these operations runs.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.interfaces.SplitPaneInterface;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.CustomSplitPane;
import com.norvidor.client.gui.ui.comp.view.DefaultViewImpl;
import com.norvidor.client.gui.ui.comp.view.PanelOperations;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class CustomBasePane extends JPanel implements PanelOperations {

	private Perspective perspective;

	public Perspective getPerspective() {
		return perspective;
	}

	public void setPerspective(Perspective perspective) {
		this.perspective = perspective;
	}

	public CustomBasePane(Perspective perspective) {
		super();
		setPerspective(perspective);
	}

	public CustomBasePane(boolean isDoubleBuffered, Perspective perspective) {
		super(isDoubleBuffered);
		setPerspective(perspective);

	}

	public CustomBasePane(LayoutManager layout, boolean isDoubleBuffered,
			Perspective perspective) {
		super(layout, isDoubleBuffered);
		setPerspective(perspective);
	}

	public CustomBasePane(LayoutManager layout, Perspective perspective) {
		super(layout);
		setPerspective(perspective);
	}

	/**
	 * The old panel's removalAction runs before it leaves this container. The new view is then
	 * added, made the perspective's base panel and registered, so view must be a View as well as a
	 * Component.
	 */
	public void addView(ComponentInterface view,
			ComponentInterface panelToReplace) {
		panelToReplace.removalAction();
		remove((Component) panelToReplace);
		add((Component) view);
		perspective.setBasePanel((View<?, ?>) view);
		perspective.addView((View<?, ?>) view);
	}

	public void add(ComponentInterface baseComponent) {
		throw new RuntimeException("Not implemented");
	}

	public void add(ComponentInterface component, Object constraints) {
		add((Component) component, constraints);
	}

	public void combine(ComponentInterface travellingPanel) {
		// TODO not yet implemented
	}

	/**
	 * A closed panel is replaced by an empty DefaultViewImpl, which also becomes the selected
	 * view.
	 */
	public void close(ComponentInterface closePanel) {
		View<?, ?> newView = new DefaultViewImpl();
		addView(newView, closePanel);
		perspective.setSelectedView(newView);
	}

	/**
	 * Panels that are not Views are ignored. The travelling panel needs a parent because its
	 * parent's class is read. Either way, the travelling panel ends up as the perspective's base
	 * panel.
	 */
	public void combinePanels(ComponentInterface travellingPanel,
			ComponentInterface basePanel) {
		if (!View.class.isAssignableFrom(travellingPanel.getClass())) {
			return;
		}
		// if the panel sits in a split pane, let the opposite panel clean up
		if (SplitPaneInterface.class
				.isAssignableFrom(((Component) travellingPanel).getParent()
						.getClass())) {
			SplitPaneInterface splitPane = (SplitPaneInterface) ((Component) travellingPanel)
					.getParent();
			ComponentInterface compInt = splitPane
					.getOppositePanel((View<?, ?>) travellingPanel);
			compInt.removalAction();

		}
		perspective.setBasePanel((View<?, ?>) (travellingPanel));
	}

	/**
	 * The divider sits at half the panel's height for VERTICAL_SPLIT or half its width otherwise;
	 * a panel 601 pixels high gives 300.5, truncated to 300. A new DefaultViewImpl holding the
	 * split pane replaces the current base panel. The panel goes on top, and whatever the split
	 * pane holds at the bottom is registered as a view.
	 */
	public void divide(ComponentInterface panel, int orientation) {
		// split
		CustomSplitPane newSplitPane = new CustomSplitPane();
		newSplitPane.setOrientation(orientation);
		newSplitPane.setPreferredSize(panel.getSize());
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

		View<?, ?> basePanel = new DefaultViewImpl();

		basePanel.add(newSplitPane, BorderLayout.CENTER);

		this.remove((Component) this.perspective.getBasePanel());

		this.add(basePanel, BorderLayout.CENTER);

		newSplitPane.setTopComponent((Component) travellingPanel);

		Component bottomComponent = newSplitPane.getBottomComponent();

		Perspective perspective = getPerspective();

		perspective.setBasePanel(basePanel);
		perspective.addView((View<?, ?>) bottomComponent);

		// The parent is revalidated and repainted so the new split shows, which requires this pane
		// to have a parent.
		this.getParent().invalidate();
		this.getParent().validate();
		this.getParent().repaint();
	}

	public View<?, ?> removeView(ComponentInterface view) {
		throw new RuntimeException("Not implemented");
	}

	public void removalAction() {
		throw new RuntimeException("Not implemented");
	}

	public Collection<ComponentInterface> getComps() {
		throw new RuntimeException("Not implemented");
	}

}
