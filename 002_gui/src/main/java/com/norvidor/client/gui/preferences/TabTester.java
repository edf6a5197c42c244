/*
 * Launches a standalone Swing window for checking how a tabbed panel looks under a Plastic XP
 * theme with Spanish text. main stores two registry values, then on the event thread installs the
 * look and feel, sets the locale and calls createFrame, which puts a TabTester panel above a
 * button that logs the frame's size.
 */
package com.norvidor.client.gui.preferences;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.i18n.Lang;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TabTester extends JPanel {

	private static final Log log = LogFactory.getLog(TabTester.class);

	public TabTester() {
		super();
		setLayout(new GridBagLayout());

		setLayout(new BorderLayout());

		final GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.weighty = 1;

		// Added below with no constraint, so under the BorderLayout set above the tabbed pane
		// fills the center.
		final JTabbedPane main = new JTabbedPane();

		final JPanel outer = new JPanel() ;
		outer.setBackground(Color.CYAN);
		outer.setOpaque(true);
		main.add("First", outer);
		add(main);
	}

	public static void main(final String[] args) {

		OasisRegistry.instance().set(Integer.class, "ROW_HEIGHT", 19);
		OasisRegistry.instance().setBoolean("useGrouping", true);

		// The look and feel and locale are set on the event thread before createFrame, so the new
		// components pick them up.
		SwingUtilities.invokeLater(() -> {
			try {

				PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar()) ;
				final PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
				UIManager.setLookAndFeel(lookAndFeel);

				System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/demo/config");
				final Locale locale = new Locale("es") ;
				Lang.instance().setLocale(locale);

				createFrame();
			} catch (final Exception e) {
				// Any failure in setup is only logged, and no frame is shown.
				log.error("", e) ;
			}
		});
	}

	private static void createFrame() {
		final JFrame frame = new JFrame();
		final TabTester testPanel = new TabTester();

		final JButton button = new JButton("Dimensions");
		
		button.addActionListener(e -> log.info("dimensions : " + frame.getSize()));

		frame.getContentPane().setLayout(new GridBagLayout());
		final GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;			
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.gridx = 0;
		gc.gridy = 0;
		
		frame.getContentPane().add(testPanel, gc);
		
		// The same constraints are reused, so the button keeps fill BOTH and stretches across, but
		// with zero weighty all extra height goes to the panel above.
		gc.weighty = 0.0 ;
		gc.gridy += 1 ;
		frame.getContentPane().add(button, gc);
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	
		// Sizes the window to the preferred sizes of its contents before it is shown.
		frame.pack();
		
		frame.setVisible(true);
	}

}
