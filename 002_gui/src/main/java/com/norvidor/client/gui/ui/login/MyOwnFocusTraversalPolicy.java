/*
 * Focus traversal over a fixed list, a copy of the constructor's argument, that wraps at both ends
 * and ignores focusCycleRoot. With an empty list every method throws.
 */
package com.norvidor.client.gui.ui.login;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

/**
 * Focus traversal that follows the given component order, wrapping at both ends.
 */
public class MyOwnFocusTraversalPolicy extends FocusTraversalPolicy {

	private final Vector<Component> order;

	public MyOwnFocusTraversalPolicy(Vector<Component> order) {
		this.order = new Vector<Component>(order);
	}

	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
		// A component not in the list has index -1, so the next one is the first: (-1 + 1) % size
		// = 0. With three components, after the last (2) comes (2 + 1) % 3 = 0.
		int idx = (order.indexOf(aComponent) + 1) % order.size();
		return order.get(idx);
	}

	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
		// A component not found gives -2, which also moves to the last component.
		int idx = order.indexOf(aComponent) - 1;
		if (idx < 0) {
			idx = order.size() - 1;
		}
		return order.get(idx);
	}

	@Override
	public Component getDefaultComponent(Container focusCycleRoot) {
		return order.get(0);
	}

	@Override
	public Component getLastComponent(Container focusCycleRoot) {
		return order.lastElement();
	}

	@Override
	public Component getFirstComponent(Container focusCycleRoot) {
		return order.get(0);
	}
}
