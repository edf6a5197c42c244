/*
 * Offers a small non-modal dialog of checkboxes for editing boolean JVM system properties that
 * start with oasis.rfq. Only names in editableProperties that are already present in
 * System.getProperties get a checkbox, each set from Boolean.getBoolean. OK writes every checkbox
 * back as "true" or "false" with System.setProperty and hides the dialog, Cancel hides it without
 * writing, and the reset button reloads the boxes from the current properties. instance keeps one
 * shared dialog owned by the main window, while main runs it alone under a Spanish locale and a
 * JGoodies Plastic theme.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.Lang;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuotesConfigDialog extends JDialog {
	private static final Log log = LogFactory
			.getLog(QuotesConfigDialog.class);

	private static final int INSETS = 15;	
	/**
	 * Also used as the minimum size, so the dialog cannot be shrunk below 400 by 200.
	 */
	private static final Dimension PREFERRED_SIZE = new Dimension(400, 200);
	private static final Dimension MIN_SIZE = PREFERRED_SIZE;

	private static final String RFQ_PREFIX = "oasis.rfq.";
	/**
	 * The three property names that may be edited; any other system property never gets a
	 * checkbox.
	 */
	private static Set<String> editableProperties = new HashSet<String>();

	static {
		editableProperties.add(RFQ_PREFIX + "prevalidation");
		editableProperties.add(RFQ_PREFIX + "timerDisablesDialog");
		editableProperties.add(RFQ_PREFIX + "displayTimerInfo");

	}

	/**
	 * Holds the checkbox for one property; its text and selection are set by placeComponents, not
	 * here.
	 */
	private static class Entry {
		JCheckBox field = new JCheckBox();
		public Entry(String name) {
		}
	}

	/**
	 * Keyed by property name in insertion order, which matches row order, so OK and reset visit
	 * the boxes top to bottom.
	 */
	private Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

	private JButton okButton;
	private JButton cancelButton;
	private JButton resetButton;

	private JPanel entryPanel;
	private JPanel buttonPanel;
	
	private static QuotesConfigDialog instance;	

	private Entry addEntry(String name) {
		Entry entry = new Entry(name);
		entries.put(name, entry);
		return entry;
	}

	private QuotesConfigDialog(JDialog parent) {
		super(parent, false);
		init();
	}
	
	private QuotesConfigDialog(JFrame parent) {
		super(parent, false);
		init();
	}	
	
	private void init(){
		createComponents();
		placeComponents();
		setupAction();		
	}
	
	/**
	 * Builds the dialog once with the main window as owner and recenters it on every call. Rows
	 * are built only at construction, so a listed property first set after the first call gets no
	 * checkbox on later calls.
	 */
	public static QuotesConfigDialog instance() {
		if (instance == null) {
			instance = new QuotesConfigDialog(GUIConnectionAdmin.getInstance()
					.getMainWindow());
		}
		
		MainWindow mainWin = GUIConnectionAdmin.getInstance()
				.getMainWindow();
		instance.setLocationRelativeTo(mainWin);		
		return instance;
	}	
	

	/**
	 * Top and left gaps of 15 pixels and none at bottom or right, spacing each row from the one
	 * above and from the left edge.
	 */
	private Insets margin() {
		return new Insets(INSETS, INSETS, 0, 0);
	}

	/**
	 * Places the checkbox at row pos, spanning two columns and stretched horizontally; pos counts
	 * up from 0 in enumeration order.
	 */
	private void placeEntry(Entry entry, int pos) {
		GridBagConstraints c = new GridBagConstraints();
		// Field
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = pos;
		c.gridwidth = 2;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.7;
		entryPanel.add(entry.field, c);
	}

	private void createComponents() {
		setTitle("Customizaci\u00f3n RFQ");

		entryPanel = new JPanel();
		entryPanel.setLayout(new GridBagLayout());

		buttonPanel = new JPanel();

		okButton = new JButton("Aceptar");
		cancelButton = new JButton("Cancelar");
		resetButton = new JButton("Reestablecer valores");
	}

	private void placeComponents() {
		setPreferredSize(PREFERRED_SIZE);
		setMinimumSize(MIN_SIZE);

		this.getContentPane().setLayout(new GridBagLayout());

		entryPanel = new JPanel();
		entryPanel.setLayout(new GridBagLayout());

		/*
		 * Fill panel
		 */

		Properties props = System.getProperties();
		Enumeration<?> names = props.propertyNames();
		int count = 0;

		// Rows follow the enumeration order of System.getProperties, not the order in which the
		// names were added to the set.
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (editableProperties.contains(name)) {
				Entry entry = addEntry(name);
				entry.field.setText(name);
				// Boolean.getBoolean is true only for the value "true" in any case, so a value
				// such as "yes" leaves the box unchecked and pressing OK then stores "false".
				entry.field.setSelected(Boolean.getBoolean(name));
				placeEntry(entry, count++);
			}
		}

		/*
		 * Buttons
		 */
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(resetButton);

		// The entry panel goes in row 0 and the button panel in row 1, reusing the same
		// constraints with only gridy changed.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSETS, INSETS, 0, INSETS);
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.3;
		this.getContentPane().add(entryPanel, c);

		c.gridy = 1;
		this.getContentPane().add(buttonPanel, c);

		// Sizes the window from its components before it is first shown.
		pack();
	}

	private void setupAction() {
		// Writes every listed box, changed or not, so each property ends up exactly "true" or
		// "false".
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				for (String name : entries.keySet()) {
					Entry entry = entries.get(name);
					System.setProperty(name, "" + entry.field.isSelected());
				}
				setVisible(false);
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
			}
		});

		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Discards unsaved checkbox changes by reloading each box from the live property
				// value.
				for (String name : entries.keySet()) {
					Entry entry = entries.get(name);
					entry.field.setSelected(Boolean.getBoolean(name));
				}
			}
		});
	}

	/**
	 * Applies the Plastic XP look with the BrownSugar theme; an unsupported look is logged and the
	 * current look stays.
	 */
	private static void setLookAndFeel() {
		PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
		PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();

		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (UnsupportedLookAndFeelException e) {
			log.error("",e);
		}
	}

	public static void main(String[] args) {

		// Sets the application language to Spanish before any UI is built.
		Locale locale = new Locale("es");
		Lang.instance().setLocale(locale);

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				setLookAndFeel();
				// The cast picks the JFrame constructor, since a bare null would match both
				// private constructors and not compile.
				QuotesConfigDialog dialog = new QuotesConfigDialog((JFrame)null);
				dialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						// Closing the standalone dialog ends the JVM.
						System.exit(0);
					}
				});
				dialog.pack();
				dialog.setLocation(1200, 200);
				dialog.setVisible(true);
			}
		});
	}

}
