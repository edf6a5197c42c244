package com.norvidor.client.gui.ui.mainview.workspace.statusbar.view;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.internal.BusinessReject;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.views.businesserror.model.ErrorAlertFrame;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel que contiene la barra de estado.
 *
 */
public class StatusBarPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel messageLabel;

	private JButton errorAlertButton;

	private JButton tradeAlertButton;

	/**
	 * Creates a new StatusBarPanel object.
	 */
	public StatusBarPanel() {

		// Column 0 holds the message label, column 1 a filler with weightx 1.0 that takes all
		// spare width, and the alert button sits after it at the right edge.
		this.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;

		/*
		 * mensaje de status
		 */
		messageLabel = new JLabel(" ");
		messageLabel.setFont(new Font("Verdana", Font.PLAIN, 10));
		// The 1600-pixel preferred width claims most of the bar for text, and the 15-pixel height
		// sets the strip's height.
		messageLabel.setPreferredSize(new Dimension(1600, 15));
		messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
		add(messageLabel, gc);

		JPanel filler = new JPanel();
		gc.gridx = 1;
		gc.weightx = 1.0;
		add(filler, gc);

		/*
		 * alertas de errores
		 */
		errorAlertButton = SingletonRegistry
				.getSingleton(ErrorAlertFrame.class).getAlertMessageButton();
		gc.gridx = 2;
		gc.weightx = 0;
		gc.gridx = 3;
		gc.weightx = 0;
		// The button belongs to the ErrorAlertFrame singleton and is only laid out here. weightx 0
		// keeps it at its preferred width.
		add(errorAlertButton, gc);
	}

	/**
	 * Muestra un mensaje en el StatusBar Panel
	 * @param message2 messge to be displayed
	 * @param font Font to be used, may be null (current font is kept)
	 * @param colorFont may be null (defaulted to white)
	 */
	public void setMessage(final String message2, final Font font, final Color colorFont) {
		// The update is posted to the Swing event thread, so any thread may call this, and the
		// text changes only after this method returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A null message clears the label. A null font keeps the current one, but a null
				// colour resets to white instead of keeping the previous colour.
				String message = message2 == null ? "" : message2;
				if (font != null) {
					messageLabel.setFont(font);
				}
				if (colorFont != null) {
					messageLabel.setForeground(colorFont);
				} else {
					messageLabel.setForeground(Color.WHITE);
				}
				messageLabel.setText(message);
			}
		});
	}

	/**
	 * Agrega un error a la lista de errores.
	 */
	public void setErrorMessage(final BusinessReject reject) {
		// Runs on the event thread. It records the reject with the current time, republishes its
		// text as a status message, and restores the default cursor. reject must not be null.
		SwingUtilities.invokeLater(() -> {
			SingletonRegistry.getSingleton(ErrorAlertFrame.class).addError(new Date(), reject);
			InternalEventService.getInstance().publish(new StatusMessageEvent(reject.getText()));
			final MainWindow mw = GUIConnectionAdmin.getInstance().getMainWindow();
			mw.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		});
	}
}
