/*
 * Builds a modal, always-on-top dialog with a combo box of template names above a yellow panel
 * holding OK and Cancel buttons. The constructor lays out the components through initComponents.
 * That method creates the combo first and then the button panel, and creating the panel also wires
 * the button listeners. loadData fills the combo, so it must run after construction. The main
 * method sets the locale and applies a Plastic look and feel. It then shows a question dialog and
 * opens this dialog with ten generated names, ending the process when the window is closed.
 */
package com.norvidor.client.gui.ui.filters;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateDialog extends JDialog {

	static final Log log = LogFactory.getLog(FilterDialog.class);

	/**
	 * Preferred size in pixels, 400 wide by 200 high; the pack() call in main sizes the dialog
	 * from it.
	 */
	protected static final Dimension PREFERRED_SIZE = new Dimension(400, 200);

	private JComboBox<String> combo;

	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Factory used by main; it does nothing beyond calling the constructor.
	 */
	private static TemplateDialog newLoadDialog() {
		return new TemplateDialog();
	}

	public TemplateDialog() {
		
		setPreferredSize(PREFERRED_SIZE);
		setResizable(true);

		setTitle(Lang.instance().getLocalString(I18N.OrderStoreView_filters));
		setAlwaysOnTop(true);
		// Being modal, setVisible(true) does not return to its caller until the dialog is hidden.
		setModal(true);

		initComponents();
	}

	/**
	 * The buttons are created before wireButtons runs, because wireButtons dereferences both
	 * fields.
	 */
	private JPanel initButtonPanel() {
		JPanel panel = new JPanel();
		okButton = new JButton(Lang.instance().getLocalString(I18N.ok));
		cancelButton = new JButton(Lang.instance().getLocalString(I18N.cancel));

		panel.add(okButton);
		panel.add(cancelButton);
		
		panel.setOpaque(true);
		panel.setBackground(Color.YELLOW);
		
		wireButtons();
		return panel;
	}

	private void initComponents() {
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		// One column: the combo sits in row 0 with no vertical weight, so it keeps its natural
		// height, and the button panel in row 1 takes all extra height through weighty 1.
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(10, 10, 0, 10);

		combo = createCombo();
		add(combo, c);

		c.gridx = 0;
		c.gridy = 1;
		c.weighty = 1;
		c.insets = new Insets(10, 10, 0, 10);
		add(initButtonPanel(), c);
	}

	private JComboBox<String> createCombo() {

		combo = new JComboBox<String>();
		// The prototype fixes the combo's preferred width to that of this 30-character string
		// whatever the item lengths, so adding long names does not widen the layout.
		combo.setPrototypeDisplayValue("123456789_123456789_123456789_");

		return combo;
	}

	private void wireButtons() {

		this.okButton.addActionListener(e ->
		{
		});

		//Cancel
		this.cancelButton.addActionListener(e ->
		{
			// Hides, then disposes to release the window's native resources.
			setVisible(false);
			dispose();
		});
	}
	
	/**
	 * Appends the names in array order; duplicates become separate entries, and a null array
	 * throws NullPointerException at the loop.
	 */
	private void loadData(String[] templates) {
		
		for (String templateName : templates) {
			combo.addItem(templateName);
		}
	}

	public static void main(String[] args) {
		
		System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/jdoe/ETrader-ROFX/config");
		Locale locale = new Locale("en");
		Lang.instance().setLocale(locale);
		
		//Test
		String seconds = Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_seconds);
		log.info("Seconds localized : " + seconds);

		// All Swing work below runs on the event dispatch thread.
		SwingUtilities.invokeLater(() -> 
			{
				// The look and feel is installed before any component is created, so both dialogs
				// use it.
				setLookAndFeel();

				Object[] options = {"Yes, please",
						"No, thanks",
						"No eggs, no ham!"};
				// The option dialog is modal and its answer is ignored; the template dialog opens
				// only after it closes.
				JOptionPane.showOptionDialog(null,
						"Would you like some green eggs to go with that ham?",
						"A Silly Question",
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,     //do not use a custom Icon
						options,  //the titles of buttons
						options[2]); //default button title

				TemplateDialog dialog = newLoadDialog();
				dialog.loadData(generateData());
				dialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						// Closing the window with its title-bar control ends the whole process.
						System.exit(0);
					}
				});
				dialog.pack();
				dialog.setLocation(1300, 200);
				dialog.setVisible(true);
			});

	}
	
	private static String[] generateData() 	{
		// Produces ten names, "template_0" through "template_9".
		String[] strs = new String[10];
        for (int i = 0; i < strs.length; i++)	{
        	strs[i] = "template_" + i;
        }
        return strs;
	}

	private static void setLookAndFeel() {
		// Test		
		PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
		PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (UnsupportedLookAndFeelException e) {
			// On failure the error is only logged and the current look and feel stays in place.
			log.error("", e);
		}
	}

}
