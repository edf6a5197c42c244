package com.norvidor.client.gui.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JWindow;

/**
 * Small window floating over the bottom right corner of its owner that tells how many alerts
 * arrived. Pressing it hides it and runs the registered action listeners.
 */
public class FloatingAlertFrame extends JWindow {

	private static final long serialVersionUID = 1L;

	private final JFrame owner;
	private final String title;
	private final JButton button;
	private int count = 0;

	public FloatingAlertFrame(JFrame owner, String title) {
		super(owner);
		this.owner = owner;
		this.title = title;
		button = new JButton(title);
		button.setFont(button.getFont().deriveFont(Font.BOLD));
		button.setForeground(Color.WHITE);
		button.setBackground(Color.RED);
		button.setBorder(BorderFactory.createEmptyBorder(8, 16, 8, 16));
		button.addActionListener(e -> reset());
		getContentPane().add(button, BorderLayout.CENTER);
	}

	public void addActionListener(ActionListener listener) {
		button.addActionListener(listener);
	}

	/**
	 * Drops every listener, the frame's own one included.
	 */
	public void removeActionListeners() {
		for (ActionListener listener : button.getActionListeners()) {
			button.removeActionListener(listener);
		}
	}

	/**
	 * Counts one more alert and shows the frame over its owner.
	 */
	public void increment() {
		count++;
		button.setText(title + " (" + count + ")");
		pack();
		setLocation(owner.getX() + owner.getWidth() - getWidth() - 20,
				owner.getY() + owner.getHeight() - getHeight() - 40);
		setVisible(owner.isShowing());
	}

	/**
	 * Clears the count and hides the frame.
	 */
	public void reset() {
		count = 0;
		button.setText(title);
		setVisible(false);
	}
}
