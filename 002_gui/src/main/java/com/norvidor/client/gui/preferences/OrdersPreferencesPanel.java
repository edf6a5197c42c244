/*
 * Builds the preferences panel for the maximum number of out-of-market orders: a titled box
 * holding an HTML heading, an italic note and one text field. The constructor resolves the three
 * localized texts before it builds the layout, because the contents panel reads them.
 * matchGuiToStoredPreferences fills the field from the editor, and getMaxQtyOfOutOrders returns
 * its raw text to the caller.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Panel de preferencias de la cantidad maxima de ordenes fuera de mercado.
 */
public class OrdersPreferencesPanel extends JPanel implements PreferencesPanelInterface {

	/**
	 * Localized texts, resolved once in the constructor: the border title, the heading and the
	 * note.
	 */
	private final String TITLE;
    private final String MAX_STORE_SIZE;
    private final String TEXT;

	private OrdersPreferencesEditor editor;

	private static final long serialVersionUID = 1L;

	private JTextField maxQtyOfOutOrdersTxtFld = null;

	public OrdersPreferencesPanel(OrdersPreferencesEditor gEditor) {
        // These must be assigned before initialize runs, because buildContentsPanel concatenates
        // them into the labels; before assignment the fields are null and would appear as "null"
        // in the HTML.
        this.TITLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orders_maxStoreSizeTitle);
        this.MAX_STORE_SIZE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orders_maxStoreSize);
        this.TEXT = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orders_maxStoreSize_text);

	    editor = gEditor;

	    initialize();
	}

	private void initialize() {

	    JPanel panel = buildContentsPanel();
	    panel.setBorder(BorderFactory.createTitledBorder(null, TITLE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontUtil.TITLE_FONT, new Color(255, 255, 255)));

	    int gap = 10;
	    GroupLayout layout = new GroupLayout(this);
	    setLayout(layout);
	    // The outer layout keeps a fixed 10-pixel margin on each side and lets the contents panel
	    // grow up to Short.MAX_VALUE so it fills the preferences area; the vertical group mirrors
	    // this.
	    layout.setHorizontalGroup(
	        layout.createParallelGroup(Alignment.LEADING)
	            .addGroup(layout.createSequentialGroup()
	                .addContainerGap(gap, gap)
	                .addComponent(panel, 0,  javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	                .addContainerGap(gap, gap))
	    );
	    layout.setVerticalGroup(
	        layout.createParallelGroup(Alignment.LEADING)
	            .addGroup(layout.createSequentialGroup()
	                .addContainerGap(gap, gap)
	                .addComponent(panel,  0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	                .addContainerGap(gap, gap))
	    );


	}

	private JPanel buildContentsPanel() {
	    JPanel panel = new JPanel();

	    // The html wrapper makes the JLabel render as HTML, so long text wraps to the width the
	    // layout gives it instead of staying on one line.
	    String text = "<html>" + MAX_STORE_SIZE  + "</html>";
	    JLabel textLabel = new JLabel(text);

	    String note = "<html><i>" + TEXT +  "</i></br></html>";
	    JLabel noteLabel = new JLabel(note);

	    JTextField textField = getMaxQtyOfOutOrdersTxtFld();

	    int gap = 10;
	    GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // Horizontally, both labels stretch with the panel, while the text field stays capped at
        // its preferred width of 75 pixels; all three share the left edge after a 10-pixel gap.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap(gap, gap)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(textLabel, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(noteLabel, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(textField, 0, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        // The items stack top-down at their preferred heights: a 10-pixel top gap, the heading, 10
        // pixels, the note, 30 pixels, then the field.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap(gap, gap)
                    .addComponent(textLabel, 0, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(noteLabel, 0, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(30)
                    .addComponent(textField, 0, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
	    return panel;
	}
	/**
     * This method initializes maxQtyOfOutOrdersTxtFld
     *
     * @return javax.swing.JTextField
     */
    private JTextField getMaxQtyOfOutOrdersTxtFld() {
        // The field is created once and reused, so the field in the layout is the same one that
        // getMaxQtyOfOutOrders reads and matchGuiToStoredPreferences writes.
        if (maxQtyOfOutOrdersTxtFld == null) {
            maxQtyOfOutOrdersTxtFld = new JTextField();
            maxQtyOfOutOrdersTxtFld.setBounds(new Rectangle(68, 42, 95, 21));
            maxQtyOfOutOrdersTxtFld.setPreferredSize(new Dimension(75, 21));
        }
        return maxQtyOfOutOrdersTxtFld;
    }

    public String getMaxQtyOfOutOrders() {
        // Returns the text exactly as typed, with no parsing or range check; initialize creates
        // the field during construction, so it is present here.
        return maxQtyOfOutOrdersTxtFld.getText();
    }

    @Override
    public void matchGuiToStoredPreferences() throws ConfigurationException {
        // Refills the field from the editor on each call, which replaces any edit that has not
        // been saved.
        String maxQuantity = "" + editor.getMaxOutOrdersQuantity();
        getMaxQtyOfOutOrdersTxtFld().setText(maxQuantity);
    }

    @Override
    public void matchGuiToDefaultPreferences() {

    }

}
