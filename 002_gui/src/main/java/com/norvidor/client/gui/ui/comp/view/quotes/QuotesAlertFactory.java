/*
 * Shows one reusable popup for received quote requests and another for received results, each held
 * in a static field and created on the first alert. Every alert recenters its dialog on the given
 * parent, shows it and calls resetButtons, and any exception is logged rather than thrown. reset
 * disposes both so the next alert builds fresh dialogs. main and createAndShowGUI build a demo
 * window whose button raises the request alert.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.gui.util.SwingTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuotesAlertFactory {
	private static final Log log = LogFactory
			.getLog(QuotesAlertFactory.class);

	/**
	 * Owned by the parent passed to the first alertRequestReceived call after creation or reset;
	 * later parents only affect positioning.
	 */
	private static RequestReceivedDialog newRequestDialog;
	private static ResultReceivedDialog newResultDialog;

	public static void alertRequestReceived(JFrame parent) {
		try {
			SwingTools.checkEDT(log);

			log.debug("alertRequestReceived");
			if (newRequestDialog == null) {
				log.debug("Creating new request alert popup..");
				newRequestDialog = new RequestReceivedDialog(parent);
			}
			// Runs on every call, including reuse, so the popup follows the parent's current
			// position.
			newRequestDialog.setLocationRelativeTo(parent);
			newRequestDialog.setVisible(true);
			newRequestDialog.resetButtons();
		} catch (Exception e) {
			log.error("", e);
		}

	}

	public static void alertResultReceived(JFrame parent) {
		try {
			SwingTools.checkEDT(log);

			log.debug("alertResultReceived");
			if (newResultDialog == null) {
				log.debug("Creating new result alert popup..");
				newResultDialog = new ResultReceivedDialog(parent);
			}
			newResultDialog.setLocationRelativeTo(parent);
			newResultDialog.setVisible(true);
			newResultDialog.resetButtons();

		} catch (Exception e) {
			log.error("", e);
		}
	}

	/**
	 * Disposes and clears both dialogs, so a later alert rebuilds each one with the parent
	 * supplied then.
	 */
	public static void reset() {
		if (newRequestDialog != null) {
			newRequestDialog.dispose();
			newRequestDialog = null;
		}
		if (newResultDialog != null) {
			newResultDialog.dispose();
			newResultDialog = null;
		}
	}

	/**
	 * Only for testing
	 */
	private static void createAndShowGUI() {
		final JFrame frame = new JFrame("DialogDemo");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(400, 600);
		JPanel panel = new JPanel();
		frame.getContentPane().add(panel);

		panel.add(new JLabel("This is the main window.."));

		JButton newRequestButton = new JButton("New request");
		JButton newResultButton = new JButton("New result");
		panel.add(newRequestButton);
		panel.add(newResultButton);

		newRequestButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					alertRequestReceived(frame);
				} catch (Exception ee) {
					log.error("", ee);
				}
			}
		});

		frame.setLocationRelativeTo(null);

		frame.setVisible(true);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	public static void main(String[] args) {
		log.info("starting main..");
		// Builds the demo on the event dispatch thread, which the alert methods check for through
		// SwingTools.checkEDT.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}

}
