package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

/**
 * Class that contains the logic for easely modifying the javax.swing.JComponent default focus
 * traversal policy for a group of component. It basically adds those keys to traversal policy. 
 *
 */

public class TraversalKeysHelper {

	/**
	 * Set that will hold a copy of the JComponent default forward traversal key set. It allows to add custom
	 *  keys in a non intrusive way.
	 */
	private final Set<AWTKeyStroke> forwardKeySet;
	/**
	 * Set that will hold a copy of the JComponent default backward traversal key set. It allows to add custom
	 *  keys in a non intrusive way.
	 */
	private final Set<AWTKeyStroke> backwardKeySet;

	/**
	 * These keys must stay declared above ARROWS_NO_ENTER and ARROWS_AND_ENTER. Static fields
	 * initialise in source order, so moving the helpers up would build them with null keys.
	 */
	public static KeyStroke FORWARD_KEY = KeyStroke.getKeyStroke("RIGHT");
	public static KeyStroke BACKWARD_KEY = KeyStroke.getKeyStroke("LEFT");
	public static KeyStroke ENTER = KeyStroke.getKeyStroke("ENTER");
	public static KeyStroke TAB = KeyStroke.getKeyStroke("TAB");

	/**
	 * RIGHT is added to forward and LEFT to backward traversal, and ENTER is not added.
	 */
	public static TraversalKeysHelper ARROWS_NO_ENTER = new TraversalKeysHelper(new JLabel());

	public static TraversalKeysHelper ARROWS_AND_ENTER = buildArrowsAndEnter();

	/**
	 * A fresh JLabel supplies the default keys. The returned set is unmodifiable, so it is copied
	 * before the arrow keys are added.
	 */
	private TraversalKeysHelper(JComponent panel) {
		Set<AWTKeyStroke> set = panel.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		forwardKeySet = new HashSet<AWTKeyStroke>(set);
		forwardKeySet.add(FORWARD_KEY);

		set = panel.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		backwardKeySet = new HashSet<AWTKeyStroke>(set);
		backwardKeySet.add(BACKWARD_KEY);
	}

	/**
	 * Enter is added to forward traversal only, with no backward counterpart.
	 */
	private static TraversalKeysHelper buildArrowsAndEnter() {
		TraversalKeysHelper helper = new TraversalKeysHelper(new JLabel());
		helper.addTraversalKey(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, ENTER);
		return helper;
	}

	/**
	 * Applies the help configuration to the input javax.swing.JComponent
	 * @param component
	 */
	public void applyTo(JComponent component) {
		// Each component gets its own copy, so components never share a set with this helper or
		// with each other.
		component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				new HashSet<AWTKeyStroke>(this.forwardKeySet));
		component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				new HashSet<AWTKeyStroke>(this.backwardKeySet));
	}

	/**
	 * Adds the traversalKey to the appropiate set of java.awt.KeyboardFocusManager traversal keys
	 * @param traversalDirection - One of java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS or
	 * 					java.awt.KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS constant
	 * @param keyStroke - the java.awt.AWTKeyStroke that should be added to the policy
	 */
	private void addTraversalKey(int traversalDirection, KeyStroke keyStroke) {
		Set<AWTKeyStroke> set = resolveSet(traversalDirection);
		set.add(keyStroke);
	}

	/**
	 * Returns the proper java.awt.KeyboardFocusManager Set given the traversalDirection
	 * @param traversalDirection - One of java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS or
	 * 					java.awt.KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS constant
	 * @return the corresponding java.util.Set of the java.awt.KeyboardFocusManager constant.
	 */
	private Set<AWTKeyStroke> resolveSet(int traversalDirection) {
		if (traversalDirection == KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS) {
			return forwardKeySet;
		} else if (traversalDirection == KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS) {
			return backwardKeySet;
		}
		// Only the forward and backward directions are held, and any other KeyboardFocusManager
		// direction is rejected.
		throw new IllegalArgumentException("Invalid traversalDirection :" + traversalDirection);
	}

}
