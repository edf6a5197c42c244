/*
 * Shows the prices quoted for a QuoteRequest (best bid, best offer, wap bid and wap offer) as four
 * Slot rows, and lets the user confirm one of them, decline, or reset the form. The constructor
 * builds the theme colours, lays out three stacked panels, loads the request's QuoteResult into
 * the slots and starts a Countdown to the best bid's valid-until time. A slot's checkbox or its
 * quantity field makes it the shared selectedSlot and recolours all four rows. Confirm validates
 * the quantity and segment state, then sends an acceptance through the RFQ service. Decline sends
 * a decline and Reset reloads the data. The quotesExpired flag, set when the timer runs out, stops
 * the Confirm button from being enabled again. A main method builds test data and opens the dialog
 * on its own.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.jgoodies.looks.plastic.theme.DarkStar;
import com.jgoodies.looks.plastic.theme.DesertBlue;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.DataValidationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.PriceType;
import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.QuoteResult;
import com.norvidor.client.arch.quotes.RequestAction;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.quotes.validation.QuoteSizeValidator;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.comp.view.RTField;
import com.norvidor.client.gui.ui.comp.view.RTSizeField;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.quotes.interfaces.RFQService;
import com.norvidor.client.util.SegmentStatusHelper;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.webservices.dto.UserPermissionImpl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dialog para visualizar los Resultados de un QuoteRequest 
 *
 */
public class QuoteResultDialog extends JDialog implements ActionListener {
	private static final Log log = LogFactory.getLog(QuoteResultDialog.class);
	
	protected static final int INSETS = 10;
	
	/**
	 * Applied in initComponents, where the dialog is also made non-resizable, so this is the
	 * dialog's fixed size.
	 */
	protected static final Dimension PREFERRED_SIZE = new Dimension(900, 541);
	
	/**
	 * Each localized string is read once, when the dialog instance is built, so a later locale
	 * change does not reach a dialog that is already open.
	 */
	private final String SECONDS = 
			Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_seconds);
	private final String PRICE = 
			Lang.instance().getLocalString(I18N.quotes_quoteResultDialog_price);
	private final String QUANTITY = 
			Lang.instance().getLocalString(I18N.quotes_quoteResultDialog_quantity);
	private final String SELECTED_OPTION = 
			Lang.instance().getLocalString(I18N.quotes_quoteResultDialog_selectedOption);
	private final String TIME = 
			Lang.instance().getLocalString(I18N.quotes_quoteResultDialog_remainingTime);
	private final String RESET = 
			Lang.instance().getLocalString(I18N.quotes_quoteResultDialog_resetValues);	
	private final String SEGMENT_DISABLED = 
			Lang.instance().getLocalString(I18N.segmentDisabled);
	
	
	/**
	 * Read when each label is created, so it must be set before any dialog exists. With the
	 * default false, the debugging background colours given to the labels are not painted. main
	 * sets it from the "opaque" system property.
	 */
	private static boolean opaque = false;
    

	/**
	 * Colour of the 5-pixel border around the countdown panel, assigned in initColors before
	 * initComponents uses it.
	 */
	private Color timeColor;
	/**
	 * initColors fills it with an entry for every Mode in both theme branches, so colors.get never
	 * returns null in colorSlot or setReadonly.
	 */
	private Map<Mode, ColorSet> colors;
	
	
	
	private enum Side {
		BUY,
		SELL
	}
	
	/**
	 * MARKED is the selected row, drawn in bold. NORMAL is an unselected row with data. NO_DATA is
	 * a row whose quoted quantity is zero.
	 */
	private enum Mode {
		MARKED,
		NORMAL,
		NO_DATA
	}
	
	
	/**
	 * colorSlot reads only label.fg, textField.fg and textField.bg. label.bg is never assigned.
	 */
	private class ColorPair {
		public Color bg;
		public Color fg;
	}
	private class ColorSet {
		ColorPair label = new ColorPair();
		ColorPair textField = new ColorPair();
	}
	
	
	
	/**
	 * Keeps the plain text apart from the HTML actually shown, so bold can be switched on and off
	 * without wrapping tags twice.
	 */
	private class BoldLabel extends JLabel {
		private String baseText = getText();

		private boolean bold = false;
		
		public BoldLabel(String text, int horizontalAlignment) {
			super(text, horizontalAlignment);
			// JLabel's constructor already calls the overridden setText before this class's field
			// initializers run. The baseText initializer then overwrites it with getText(), which
			// is the HTML-wrapped text. Calling setText again stores the plain text, so a later
			// setBold does not wrap the markup a second time.
			setText(text);
		}
		
		public BoldLabel(String text) {
			setText(text);
		}
		

		/**
		 * Every text change goes through refreshText, so getText returns the wrapped form. For
		 * example, setText("Bid") while bold is true shows "<html><b>Bid</b></html>".
		 */
		@Override
		public void setText(String text) {
			this.baseText = text;
			refreshText();
		}
		
		
		
		public void setBold(boolean bold) {
			this.bold = bold;
			refreshText();
		}
		
		private void refreshText() {
			String text = bold ? bold(baseText) : baseText;

			super.setText(html(text));
		}
	}
	
	
	
	
	
	/**
	 * Supplies the product, the requested size and the QuoteResult. It is read again on every
	 * loadData, including the one triggered by the Reset button.
	 */
	private final QuoteRequest quoteRequest;

	
	
	/**
	 * One row of the price table. It owns the labels, the quantity field and the selector
	 * checkbox, and acts as the listener for the checkbox and the field.
	 */
	private class Slot implements ActionListener {
		
		public final RTSizeField sizeField = new RTSizeField();
		public final JCheckBox selectorButton;
		public final BoldLabel priceTypeLabel = newLabel("", Color.RED);
		public final BoldLabel priceLabel = newPriceLabel(); 
		public final BoldLabel priceValueLabel = newLabel("", Color.ORANGE);
		public final BoldLabel sizeLabel = newSizeLabel();
		
		/**
		 * Null until loadData runs. getValidUntilTime, actionPerformed and validateSize
		 * dereference it, so loadData must come before any of them.
		 */
		public QuoteContribution quoteContribution;
		
		/**
		 * True when the loaded quantity compares equal to zero. Such a row keeps the NO_DATA
		 * colours, because setSelected skips recolouring it.
		 */
		private boolean empty;
		private boolean selected = false;
		
		/**
		 * Adds the checkbox to the dialog's selectorGroup, so that field must already be
		 * initialized. It is declared above the four Slot fields for this reason, and moving it
		 * below them would leave it null here.
		 */
		public Slot(Side side) {
			selectorButton = new JCheckBox();
			selectorButton.addActionListener(this);
			sizeField.addActionListener(this);
			
			selectorGroup.add(selectorButton);
		}
		
		/**
		 * Blanks the price and quantity and disables both controls, so the row can be neither
		 * chosen nor edited.
		 */
		private void setNoData() {
			sizeField.setText(" ");
			priceValueLabel.setText(" ");
		
			selectorButton.setEnabled(false);
			sizeField.setEnabled(false);
		}
		
		/**
		 * Replaces the row's contribution and refreshes its display. Reset calls this again
		 * through the dialog's loadData.
		 */
		public void loadData(QuoteContribution quoteContrib) {
			this.quoteContribution = quoteContrib;
			
			priceTypeLabel.setText(quoteContribution.getContribType().toString());
			sizeField.setTicks(quoteContribution.getProduct().getSizeTicks());
			sizeField.setMaxDecimals(quoteContribution.getProduct().getSizeDecimalPlaces());
			sizeField.setValue(quoteContribution.getSize());
			
			// compareTo ignores scale, so a quantity of 0 or 0.00 marks the slot empty.
			empty = quoteContribution.getSize().getQty().compareTo(BigDecimal.ZERO) == 0;
			
			// A zero-quantity row is greyed out. Otherwise the quantity is shown and the price
			// label shows the amount's toString, for example 5.900.
			if (empty) {
				setNoData();
				colorSlot(Mode.NO_DATA);
			} else {
				sizeField.setValue(quoteContribution.getSize());
				priceValueLabel.setText(quoteContribution.getPrice().getAmount().toString());
			}
		}

		
		/**
		 * Records the flag even for empty rows, because setReadonly reads it to pick a background.
		 */
		public void setSelected(boolean selected) {
			this.selected = selected;
			
			if (!empty) {
				colorSlot(selected ? Mode.MARKED : Mode.NORMAL);
			}
		}
		
		/**
		 * Only MARKED turns bold. The four labels take label.fg, and the size field takes both
		 * textField colours.
		 */
		private void colorSlot(Mode mode) {
			ColorSet set = colors.get(mode);
			boolean bold = mode == Mode.MARKED;
			
			priceTypeLabel.setForeground(set.label.fg);
			priceTypeLabel.setBold(bold);
			
			priceLabel.setForeground(set.label.fg);
			priceLabel.setBold(bold);

			priceValueLabel.setForeground(set.label.fg);
			priceValueLabel.setBold(bold);

			sizeLabel.setForeground(set.label.fg);
			sizeLabel.setBold(bold);

			sizeField.setForeground(set.textField.fg);
			sizeField.setBackground(set.textField.bg);
		}

		/**
		 * Used when the quote expires. Only the quantity field is disabled; the checkbox stays
		 * clickable, but quotesExpired keeps Confirm off.
		 */
		public void disable() {
			sizeField.setEnabled(false);
		}
		
		/**
		 * Makes the field non-editable, then repaints its background with the current mode's
		 * colour, white or gold in the themes built here.
		 */
		public void setReadonly() {
			sizeField.setEditable(false);
			
			ColorSet set = colors.get(selected ? Mode.MARKED : Mode.NORMAL);
			sizeField.setBackground(set.textField.bg);
		}
		
		
		/**
		 * The field fires on Enter. That event is ignored when the value cannot be parsed (null)
		 * or when this row is not the selected one, so typing in another row never moves the
		 * selection. A checkbox click always proceeds and selects this row.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == sizeField) {
				Size size = sizeField.getValue();
				if(size == null){
					return;
				}
				if (selectedSlot != this) {
					return;
				}
			}
			
			// Only a checkbox click enables Confirm, and only while the quote has not expired.
			if (e.getSource() == selectorButton) {
				acceptQuoteButton.setEnabled(!quotesExpired);
			}
			
			
		    // Summary shown in the bottom panel, built as "<contrib type> - <PRICE>: <price text>
		    // <QUANTITY>: <field text>". On Enter it reflects the edited quantity.
		    String text = html(quoteContribution.getContribType().toString() + " - " + 
					PRICE + ": " + priceValueLabel.getText() + " " + 
					QUANTITY + ": " + sizeField.getText());
			
			selectedPriceLabel.setText(text);
			// Stored before markSelectedSlot so the comparison there highlights this row and
			// clears the other three.
			selectedSlot = this;
			
			markSelectedSlot(selectedSlot);
		}
	}
	
	
	
	
	
	/**
	 * Makes the four checkboxes mutually exclusive. clearSelection empties it.
	 */
	private ButtonGroup selectorGroup = new ButtonGroup();
	
	/**
	 * The order of declaration does not fix the screen order. initPriceComponents places the rows
	 * top to bottom as best bid, best offer, wap bid, wap offer.
	 */
	private final Slot bestBid = new Slot(Side.SELL); 
	private final Slot bestOffer = new Slot(Side.BUY);
	private final Slot wapBid = new Slot(Side.SELL);
	private final Slot wapOffer = new Slot(Side.BUY);

	
	/**
	 * Null means nothing chosen. actionPerformed falls back to bestBid and stores it here.
	 */
	private Slot selectedSlot = null;

	private JButton resetFormButton;

	private JButton acceptQuoteButton;
	private JButton declineQuoteButton;
	private JLabel remainingTimeLabel;
	private JLabel timeLabel;
	private JLabel selectedPriceLabel;

	/**
	 * Once set by disableQuoteConfirm it is never cleared, not even by Reset, so Confirm stays
	 * disabled for the rest of the dialog's life.
	 */
	private boolean quotesExpired = false;
	
	/**
	 * Grid position shared by the panel builders. x stays 0, and each builder takes row y and then
	 * increments it, so the call order in initComponents fixes the rows as top 0, form 1 and
	 * bottom 2.
	 */
	private int x;
	private int y;

	/**
	 * A single instance is reused and reconfigured with product and sizes before each validation
	 * in validateSize.
	 */
	private QuoteSizeValidator sizeValidator = new  QuoteSizeValidator();
	
	private Countdown serverClock;

	/**
	 * Maximum height, in pixels, for each price row and for the buttons.
	 */
	private int sizeY = 25;

	/**
	 * Needs the buttons and labels created by initComponents. It unmarks every row, which restores
	 * NORMAL colours to rows with data.
	 */
	public void clearSelection() {
		acceptQuoteButton.setEnabled(false);
		selectedPriceLabel.setText("");
		
		selectorGroup.clearSelection();
		selectedSlot = null;
		markSelectedSlot(null);
	}
	

	/**
	 * Can run more than once, each time from the timer, with the same result. Decline is disabled
	 * along with Confirm.
	 */
	public void disableQuoteConfirm() {
		quotesExpired = true;
		acceptQuoteButton.setEnabled(false);
		declineQuoteButton.setEnabled(false);
		
		bestBid.disable();
		bestOffer.disable();
		wapBid.disable();
		wapOffer.disable();
	}
	
	/**
	 * Sets which rows may be edited and loads all four. For an all-or-none product both best rows
	 * become read-only. Otherwise a best row is read-only when its quoted size is positive but
	 * below the requested size. Example: with 2500 requested, a best bid of 2000 is read-only,
	 * 2600 stays editable, and 0 becomes an empty, disabled row. Wap rows are always read-only.
	 */
	public void loadData() {
		if (quoteRequest.getProduct().isAllOrNone()) {
			bestBid.setReadonly();
			bestOffer.setReadonly();
		}
				
		bestBid.loadData(quoteRequest.getQuoteResult().getBestBid());
		bestOffer.loadData(quoteRequest.getQuoteResult().getBestOffer());
		wapBid.loadData(quoteRequest.getQuoteResult().getWapBid());
		wapOffer.loadData(quoteRequest.getQuoteResult().getWapOffer());
		
		Size bestBidSize = quoteRequest.getQuoteResult().getBestBid().getSize();
		if (bestBidSize.compareTo(Size.ZERO) > 0 && bestBidSize.compareTo(quoteRequest.getSize()) < 0) {
			bestBid.setReadonly();
		}

		Size bestOfferSize = quoteRequest.getQuoteResult().getBestOffer().getSize();
		if (bestOfferSize.compareTo(Size.ZERO) > 0 && bestOfferSize.compareTo(quoteRequest.getSize()) < 0) {
			bestOffer.setReadonly();
		}
		
		wapBid.setReadonly();
		wapOffer.setReadonly();
		
		// Ends with no selection, so after Reset the user has to choose a row again before Confirm
		// is enabled.
		clearSelection();
	}
	
	
	/**
	 * Passing false makes the dialog modeless over its owner. The call order matters. Colours are
	 * needed by the timer border and the slots, components must exist before loadData uses the
	 * buttons, and the timer reads the best bid contribution set by loadData.
	 */
	public QuoteResultDialog(QuotesManagementDialog managementDialog, QuoteRequest quoteRequest) {
		super(managementDialog, false);
		
		this.quoteRequest = quoteRequest;

		initColors();
		initComponents();
		loadData();
		startTimer();
	}
	

	/**
	 * The whole dialog counts down to the best bid's valid-until time. The other three
	 * contributions' times are not consulted.
	 */
	private long getValidUntilTime() {
		return bestBid.quoteContribution.getValidUntilTime();		
	}


	/**
	 * Row 0 holds the request id, the contract id and the requested quantity, laid out side by
	 * side with 30-pixel gaps.
	 */
	private void initTopPanel() {
		JPanel topPanel = new JPanel();
	    topPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
	    getContentPane().add(topPanel, c);
	    
	    JLabel requestIdLabel = new JLabel(html(bold(Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_requestID)) + " " + quoteRequest.getQuoteReqServerID()));
		JLabel contractIdLabel = new JLabel(html(bold(Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_contract)) + " " + quoteRequest.getProduct().getId()));

		// intValue drops any fraction, so a requested 2500.7 is shown as 2500.
		String requiredQuantityTitle = bold(Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_requestedQuantity)) + " " + quoteRequest.getSize().getQty().intValue();
		JLabel requiredQuantityLabel = new JLabel(html(requiredQuantityTitle));
		
	    GroupLayout layout = new GroupLayout(topPanel);
	    topPanel.setLayout(layout);
	    
	    int gap = 30;
	    // These labels use their preferred size.
	    int requestIDTextWidth = GroupLayout.DEFAULT_SIZE;
	    
	    layout.setHorizontalGroup(
	    		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	    		.addGroup(layout.createSequentialGroup()
	    			.addContainerGap(gap, gap)
	    			.addComponent(requestIdLabel, 0, requestIDTextWidth, Short.MAX_VALUE)
	    			.addContainerGap(gap, gap)
	    			.addComponent(contractIdLabel, 0, requestIDTextWidth, Short.MAX_VALUE)
	    			.addContainerGap(gap, gap)
	    			.addComponent(requiredQuantityLabel, 0, requestIDTextWidth, Short.MAX_VALUE)
	    			.addContainerGap(gap, gap)
		    		)
		    	);
	    
	    layout.setVerticalGroup(    		
	    		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	    		.addGroup(layout.createSequentialGroup()
		    		.addContainerGap(gap, gap)
			    	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			    		.addComponent(requestIdLabel, 0, requestIDTextWidth, Short.MAX_VALUE)
			    		.addComponent(contractIdLabel, 0, requestIDTextWidth, Short.MAX_VALUE)
			    		.addComponent(requiredQuantityLabel, 0, requestIDTextWidth, Short.MAX_VALUE)
			    		) 
	    			.addContainerGap(gap, gap)
	    		)
		    	);	    
	}

	
	/**
	 * Builds the three rows in grid order: header, price form, then buttons and timer. The form
	 * takes all spare width (weightx 1) and half the spare height.
	 */
	private void initComponents() {
		setPreferredSize(PREFERRED_SIZE);
		setResizable(false);
		setTitle(Lang.instance().getLocalString(I18N.quotes_quoteResultDialog_title));
		getContentPane().setLayout(new GridBagLayout());
		
		initTopPanel();
	    
		JPanel formPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y++;
		c.weightx = 1;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.BOTH;
	    getContentPane().add(formPanel, c);
	    
	    initPriceComponents(formPanel);

	    wireButtons();
	    
	    initBottomPanel();

		
		// Registered only here, because the buttons are created inside initBottomPanel.
		// Registering them earlier would hit null fields.
		acceptQuoteButton.addActionListener(this);
		declineQuoteButton.addActionListener(this);
		resetFormButton.addActionListener(this);

		pack();
	}


	private void wireButtons() {
	}


	/**
	 * Row 2 places the button panel (400 to 580 pixels wide), a fixed 5-pixel vertical separator
	 * and the timer panel (up to 300 wide) side by side, all exactly 140 pixels high.
	 */
	private void initBottomPanel() {
		////////////
		// Bottom panel
		JPanel bottomPanel = new JPanel();
	    bottomPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridx = x;
		c.gridy = y++;
	    getContentPane().add(bottomPanel, c);
	    bottomPanel.setLayout(new GridBagLayout());
		
		int bottomPanelSizeY = 140;
		GroupLayout layout = new GroupLayout(bottomPanel);
	    // This GroupLayout replaces the GridBagLayout set just above. Only this one is in effect.
	    bottomPanel.setLayout(layout);
	    
	    
	    JPanel buttonPanel = new JPanel();
	    JPanel timerPanel = new JPanel();
	    JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        
        
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(buttonPanel, 400, GroupLayout.DEFAULT_SIZE, 580)
                		.addComponent(separator, 5, GroupLayout.DEFAULT_SIZE, 5)
                		.addComponent(timerPanel, 0, GroupLayout.DEFAULT_SIZE, 300)
                		)
        		);

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(buttonPanel, bottomPanelSizeY, GroupLayout.DEFAULT_SIZE, bottomPanelSizeY)
                		.addComponent(separator, bottomPanelSizeY, GroupLayout.DEFAULT_SIZE, bottomPanelSizeY)
                		.addComponent(timerPanel, bottomPanelSizeY, GroupLayout.DEFAULT_SIZE, bottomPanelSizeY)
        		);
        
        
        initButtonPanel(buttonPanel);
        initOuterTimerPanel(timerPanel);

	}


	/**
	 * Surrounds the bordered countdown box with 20-pixel margins on every side.
	 */
	private void initOuterTimerPanel(JPanel timerPanel) {
		GroupLayout layout = new GroupLayout(timerPanel);
	    timerPanel.setLayout(layout);

	    JPanel innerPanel = new JPanel();
	    
	    initTimerPanel(innerPanel);
	    
        layout.setHorizontalGroup(
        		layout.createSequentialGroup()
        			.addContainerGap(20, 20)
            		.addComponent(innerPanel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            		.addContainerGap(20, 20)
        		);

        int gap = 20;
        
        layout.setVerticalGroup(layout.createSequentialGroup()
        			.addContainerGap(gap, gap)
                		.addComponent(innerPanel, 0, 140, Short.MAX_VALUE)
        			.addContainerGap(gap, gap)
        		);
	}


	/**
	 * Creates the labels that TimerListener updates. The box is outlined with a 5-pixel border in
	 * timeColor.
	 */
	private void initTimerPanel(JPanel innerTimerPanel) {
		GroupLayout layout = new GroupLayout(innerTimerPanel);
	    innerTimerPanel.setLayout(layout);

	    innerTimerPanel.setBorder(BorderFactory.createLineBorder(timeColor, 5));

	    remainingTimeLabel = new JLabel();
	    remainingTimeLabel.setText(html(bold(TIME)));
	    
	    remainingTimeLabel.setOpaque(opaque);
	    remainingTimeLabel.setBackground(Color.GREEN);
	    
	    
		// Shows only the unit text until the countdown's first update supplies the number.
		timeLabel = new JLabel("" + SECONDS);
		timeLabel.setFont(timeLabel.getFont().deriveFont(24.0f));
		
		timeLabel.setOpaque(opaque);
		timeLabel.setBackground(ColorSettings.RFQ_CLOCK);
		
		timeLabel.setHorizontalAlignment(SwingConstants.CENTER);

		
	    int gap = 5;
	    int gapAfterLegend = 5;
	    
	    layout.setHorizontalGroup(
	    		layout.createSequentialGroup()
	    			.addContainerGap(20, 20)
	    			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		    			.addComponent(remainingTimeLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	    				.addComponent(timeLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	    			)
	    			.addContainerGap(20, 20)
	    		);
	    
	    int remainingTimeLabel_maxY = GroupLayout.DEFAULT_SIZE;
	    
	    layout.setVerticalGroup(
        		layout.createSequentialGroup()
	    			.addContainerGap(gap, gap)
		    			.addComponent(remainingTimeLabel, 0, GroupLayout.DEFAULT_SIZE, remainingTimeLabel_maxY)
	    			.addContainerGap(gapAfterLegend, gapAfterLegend)
    				.addComponent(timeLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	    		);
	}


	/**
	 * Passing null unmarks all four rows. Empty rows keep their NO_DATA look, because setSelected
	 * ignores them.
	 */
	private void markSelectedSlot(Slot selectedSlot) {
		bestBid.setSelected(bestBid == selectedSlot);
		bestOffer.setSelected(bestOffer == selectedSlot);
		wapBid.setSelected(wapBid == selectedSlot);
		wapOffer.setSelected(wapOffer == selectedSlot);
	}
	
	
	/**
	 * Reads the theme installed on the Plastic look-and-feel. DesertBlue gets a blue highlight on
	 * white, and any other theme gets gold highlights with white labels. Both branches put all
	 * three modes and use the same timer colour.
	 */
	private void initColors() {
	    PlasticTheme theme = PlasticXPLookAndFeel.getPlasticTheme();
	    
	    ColorSet set;
	    colors = new EnumMap<Mode, ColorSet>(Mode.class);
	    
	    if (theme instanceof DesertBlue) {
	    	timeColor = new Color(74, 112, 139);
	    	Color computerBlue = new Color(102, 0, 255);
	    	
	    	set = new ColorSet();
	    	set.label.fg = computerBlue;
	    	set.textField.fg = computerBlue;
	    	set.textField.bg = Color.WHITE;
			colors.put(Mode.MARKED, set);
	    	
	    	set = new ColorSet();

	    	set.label.fg = Color.BLACK;
	    	set.textField.fg = Color.BLACK;
	    	set.textField.bg = Color.WHITE;
	    	colors.put(Mode.NORMAL, set);

	    	set = new ColorSet();
	    	set.label.fg = Color.GRAY;
			set.textField.fg = Color.BLACK;
	    	set.textField.bg = Color.GRAY;

	    	colors.put(Mode.NO_DATA, set);
	    } else {
	    	timeColor = new Color(74, 112, 139);
	    	
	    	Color gold = new Color(255, 204, 	0);
	    	
	    	set = new ColorSet();
	    	set.label.fg = gold;
	    	set.textField.fg = Color.BLACK;
	    	set.textField.bg = gold;
			colors.put(Mode.MARKED, set);
	    	
	    	set = new ColorSet();

	    	set.label.fg = Color.WHITE;
	    	set.textField.fg = Color.BLACK;
	    	set.textField.bg = Color.WHITE;
	    	colors.put(Mode.NORMAL, set);

	    	set = new ColorSet();
	    	set.label.fg = Color.GRAY;
			set.textField.fg = Color.BLACK;
	    	set.textField.bg = Color.GRAY;
	    	colors.put(Mode.NO_DATA, set);
	    }
	}

	/**
	 * Creates the three buttons and the selection summary label. Confirm starts disabled and is
	 * enabled only by a slot checkbox click.
	 */
	private void initButtonPanel(JPanel buttonPanel) {
	    GroupLayout layout = new GroupLayout(buttonPanel);
	    buttonPanel.setLayout(layout);


	    resetFormButton = new JButton(RESET);	    
	    
		acceptQuoteButton = new JButton(Lang.instance().getLocalString(I18N.confirm)); 
	    acceptQuoteButton.setEnabled(false);
	    
		declineQuoteButton = new JButton(Lang.instance().getLocalString(I18N.decline));
	    
	    selectedPriceLabel = new JLabel("");
	    
	    JLabel selectionTitleLabel = new JLabel(html(bold(SELECTED_OPTION)), SwingConstants.LEFT);
	    selectionTitleLabel.setOpaque(false);
	    selectionTitleLabel.setBackground(Color.RED);


	    int gap = 20;
	    int margin = 30;
	    
	    layout.setHorizontalGroup(layout.createSequentialGroup()
	    	.addContainerGap(margin, margin)
		    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addComponent(selectionTitleLabel, 0, GroupLayout.DEFAULT_SIZE, 150)
					.addContainerGap(5, 5)
				    .addComponent(selectedPriceLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		    	.addGroup(layout.createSequentialGroup()
			        .addComponent(acceptQuoteButton, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			        .addContainerGap(gap, gap)
			        .addComponent(declineQuoteButton, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			        .addContainerGap(gap, gap)
			        .addComponent(resetFormButton, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			        )
			    )
			    .addContainerGap(margin, margin)
		    );
	    
	    layout.setVerticalGroup(layout.createSequentialGroup()
		    	.addContainerGap(gap, gap)
			    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			    		.addComponent(selectionTitleLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			    		.addComponent(selectedPriceLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		    	)
			    .addContainerGap(gap, gap)
			    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        	.addComponent(acceptQuoteButton, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		        	.addComponent(declineQuoteButton, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		        	.addComponent(resetFormButton, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		        	)
		        .addContainerGap(gap, gap)
		    );
	}


    /**
     * These factories run from Slot field initializers, so they depend on opaque and the locale
     * being set before the dialog is built.
     */
    BoldLabel newPriceLabel() {
    	BoldLabel label = new BoldLabel(Lang.instance().getLocalString(I18N.OrderPanelInterface_price), SwingConstants.LEFT);
	    label.setOpaque(opaque);
	    label.setBackground(Color.GREEN);
	    return label;
	}
    
    BoldLabel newSizeLabel() {
    	BoldLabel label = new BoldLabel(Lang.instance().getLocalString(I18N.OrderPanelInterface_quantity), SwingConstants.RIGHT);
	    label.setOpaque(opaque);
	    label.setBackground(Color.BLUE);
	    return label;
	}
    
    BoldLabel newLabel(String text, Color color) {
    	BoldLabel label = new BoldLabel(text);
	    label.setOpaque(opaque);
	    label.setBackground(color);
	    return label;
	}
    
    JLabel newBestPriceLabel(String text, Color color) {
    	JLabel label = new JLabel(text);
	    label.setOpaque(opaque);
	    label.setBackground(color);
	    return label;
	}
    
	/**
	 * Lays out the four rows as columns: type, price caption, price value, quantity caption,
	 * quantity field and checkbox. Each row's components share one vertical parallel group.
	 */
	private void initPriceComponents(JPanel panel) {
	    GroupLayout layout = new GroupLayout(panel);
	    panel.setLayout(layout);
	    
	    String text = Lang.instance().getLocalString(I18N.quotes_quoteResultDialog_bestPrices);
		JLabel titleLabel= new JLabel(html(bold(text)), SwingConstants.RIGHT);
	    titleLabel.setOpaque(opaque);
	    titleLabel.setBackground(Color.BLUE);
	    
	    text = Lang.instance().getLocalString(I18N.quotes_quoteResultDialog_selectDesiredOption);
		
		JLabel noticeLabel= new JLabel(html(ital(text)), SwingConstants.LEFT);
	    noticeLabel.setOpaque(opaque);
	    noticeLabel.setBackground(Color.RED);

	    
		int gap = 25;
		int buttonX = 30;
		int col1 = 120;
		int col2 = 50;
		int col3 = 80;
		int col4 = 80;
		int maxTextField = 100;
		
	    layout.setHorizontalGroup(layout.createSequentialGroup()
		    .addComponent(titleLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	    	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)			
		    	.addComponent(noticeLabel, 0, GroupLayout.DEFAULT_SIZE, col1 + gap + col2)
		    	.addGroup(layout.createSequentialGroup()
					.addComponent(bestBid.priceTypeLabel, 0, GroupLayout.DEFAULT_SIZE, col1)
					.addContainerGap(gap, gap)
					.addComponent(bestBid.priceLabel, 0, GroupLayout.DEFAULT_SIZE, col2)
		    	)
		    	.addGroup(layout.createSequentialGroup()
					.addComponent(bestOffer.priceTypeLabel, 0, GroupLayout.DEFAULT_SIZE, col1)
					.addContainerGap(gap, gap)
		    		.addComponent(bestOffer.priceLabel, 0, GroupLayout.DEFAULT_SIZE, col2)
		    	)
				.addGroup(layout.createSequentialGroup()
					.addComponent(wapBid.priceTypeLabel, 0, GroupLayout.DEFAULT_SIZE, col1)
					.addContainerGap(gap, gap)
					.addComponent(wapBid.priceLabel, 0, GroupLayout.DEFAULT_SIZE, col2)
				)
				.addGroup(layout.createSequentialGroup()
					.addComponent(wapOffer.priceTypeLabel, 0, GroupLayout.DEFAULT_SIZE, col1)
					.addContainerGap(gap, gap)
					.addComponent(wapOffer.priceLabel, 0, GroupLayout.DEFAULT_SIZE, col2)
				)
	    	)
	    	.addContainerGap(gap, gap)
	    	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	    		.addComponent(bestBid.priceValueLabel, 0, GroupLayout.DEFAULT_SIZE, col3)
	    		.addComponent(bestOffer.priceValueLabel, 0, GroupLayout.DEFAULT_SIZE, col3)
	    		.addComponent(wapBid.priceValueLabel, 0, GroupLayout.DEFAULT_SIZE, col3)
	    		.addComponent(wapOffer.priceValueLabel, 0, GroupLayout.DEFAULT_SIZE, col3)
	    	)
	    	.addContainerGap(gap, gap)
	    	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		    	.addComponent(bestBid.sizeLabel, 0, GroupLayout.DEFAULT_SIZE, col4)
		    	.addComponent(bestOffer.sizeLabel, 0, GroupLayout.DEFAULT_SIZE, col4)
		    	.addComponent(wapBid.sizeLabel, 0, GroupLayout.DEFAULT_SIZE, col4)
		    	.addComponent(wapOffer.sizeLabel, 0, GroupLayout.DEFAULT_SIZE, col4)
		    )
	    	.addContainerGap(gap, gap)
	    	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		    	.addComponent(bestBid.sizeField, 0, GroupLayout.DEFAULT_SIZE, maxTextField)
		    	.addComponent(bestOffer.sizeField, 0, GroupLayout.DEFAULT_SIZE, maxTextField)
		    	.addComponent(wapBid.sizeField, 0, GroupLayout.DEFAULT_SIZE, maxTextField)
		    	.addComponent(wapOffer.sizeField, 0, GroupLayout.DEFAULT_SIZE, maxTextField)
		    )
	    	.addContainerGap(gap, gap)
	    	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(bestBid.selectorButton, 0, GroupLayout.DEFAULT_SIZE, buttonX)
				.addComponent(bestOffer.selectorButton, 0, GroupLayout.DEFAULT_SIZE, buttonX)
				.addComponent(wapBid.selectorButton, 0, GroupLayout.DEFAULT_SIZE, buttonX)
				.addComponent(wapOffer.selectorButton, 0, GroupLayout.DEFAULT_SIZE, buttonX)
			)
	    	.addContainerGap(100, 100)
	    );

	    layout.setVerticalGroup(layout.createSequentialGroup()
    		.addComponent(titleLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		    .addComponent(noticeLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	        .addContainerGap(10, 10)
	        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(bestBid.priceTypeLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
	        	.addComponent(bestBid.priceLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
	            .addComponent(bestBid.priceValueLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
	            .addComponent(bestBid.sizeLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
	            .addComponent(bestBid.sizeField, 0, GroupLayout.DEFAULT_SIZE, sizeY)
	            .addComponent(bestBid.selectorButton, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		    )
		    .addContainerGap(gap, gap)
		    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(bestOffer.priceTypeLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		        .addComponent(bestOffer.priceLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		        .addComponent(bestOffer.priceValueLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		        .addComponent(bestOffer.sizeLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		        .addComponent(bestOffer.sizeField, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		        .addComponent(bestOffer.selectorButton, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		    )
		    .addContainerGap(gap, gap)
		    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(wapBid.priceTypeLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
	        	.addComponent(wapBid.priceLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
	            .addComponent(wapBid.priceValueLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
	            .addComponent(wapBid.sizeLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
	            .addComponent(wapBid.sizeField, 0, GroupLayout.DEFAULT_SIZE, sizeY)
	            .addComponent(wapBid.selectorButton, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		    )
		    .addContainerGap(gap, gap)
		    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        	.addComponent(wapOffer.priceTypeLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		        	.addComponent(wapOffer.priceLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		            .addComponent(wapOffer.priceValueLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		            .addComponent(wapOffer.sizeLabel, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		            .addComponent(wapOffer.sizeField, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		            .addComponent(wapOffer.selectorButton, 0, GroupLayout.DEFAULT_SIZE, sizeY)
		    )
			.addContainerGap(gap, gap)
		);

	    

		// Logs the resolved colours of the notice label and the form panel, as a check on what the
		// current theme produced.
		log.info("noticeLabel FG : " + noticeLabel.getForeground());
		log.info("panel BG : " + panel.getBackground());
	}

	////////
	// Countdown listener
	private class TimerListener implements Countdown.Listener {
		/**
		 * Called by the Countdown with the time remaining. Negative values leave the label
		 * unchanged. When QuotesManager enables it, a value at or below zero disables confirming.
		 * Repeated calls are harmless, because disableQuoteConfirm only sets flags.
		 */
		@Override
		public void inform(long remainingTime) {
			if (remainingTime >= 0) {
		    	timeLabel.setText( "" + remainingTime + SECONDS );
			}
			
		    if ( QuotesManager.getTimerDisablesDialog() && remainingTime <= 0 ) {
				disableQuoteConfirm();
			}
		}
	}
	
    /**
     * getValidUntilTime dereferences bestBid.quoteContribution, so this must follow loadData.
     */
    private void startTimer() {
    	serverClock = new Countdown(new TimerListener(), getValidUntilTime());
		serverClock.start();
	}
	
	/**
	 * Reset reloads the form and stops there. For Confirm and Decline, the selected row is first
	 * mapped to its contribution in the QuoteResult, and to BID for the bid rows or OFFER for the
	 * offer rows.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ( e.getSource() == resetFormButton ) {
			loadData();
			return;
		}
		
		QuoteContribution quote = null;
		PriceType side = null;

		// This default is kept in selectedSlot, so a Decline with nothing chosen acts on the best
		// bid row.
		if (selectedSlot == null) {
			selectedSlot = bestBid; // Forzamos valor por defecto
		}
			
		if (selectedSlot == bestBid) {
			quote = quoteRequest.getQuoteResult().getBestBid();
			side = PriceType.BID;
		}
		if (selectedSlot == bestOffer) {
			quote = quoteRequest.getQuoteResult().getBestOffer();
			side = PriceType.OFFER;
		}
		if (selectedSlot == wapBid) {
			quote = quoteRequest.getQuoteResult().getWapBid();
			side = PriceType.BID;
		} 
		if (selectedSlot == wapOffer) {
			quote = quoteRequest.getQuoteResult().getWapOffer();
			side =  PriceType.OFFER;
		}
		
		// Size validation runs first, and the segment check only runs when it passes, so at most
		// one message is shown. On success the dialog hides and disposes. An ApplicationException
		// from the send is only logged, and the dialog stays open.
		if ( e.getSource() == acceptQuoteButton ) {
			try {
				Size size = selectedSlot.sizeField.getValue();
				
				String error = validateSize(size);
				
				if ( error == null ) {
					error = validateSegmentState();
				}
				
				
				if ( error != null ) {
					JOptionPane.showMessageDialog(
							this, 
							error, 
							Lang.instance().getLocalString(I18N.validatingData), 
							JOptionPane.ERROR_MESSAGE);
				} else {
					acceptQuote(quote, side, size);
					
					selectedSlot.quoteContribution.getContribType();
					
					setVisible(false);
					dispose();
				}
			} catch ( ApplicationException e1 ) {
				log.error("", e1);
			}
		}

		// Decline checks only the segment state, not the quantity. A segment error returns early
		// and leaves the dialog open.
		if ( e.getSource() == declineQuoteButton ) {
			String error = validateSegmentState();

			if  ( error != null ) {
				JOptionPane.showMessageDialog(this, error, Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			try {
				// Si no se selecciono ninguna cotizacion, 
				// consideramos la mejor bid como la cotizacion 
				// simple a la cual rechazar por defecto.
				if( quote == null )
				    quote = quoteRequest.getQuoteResult().getBestBid();
				// When the field's quantity is null, the quoted size of the contribution is
				// declined instead.
				Size declineSize = selectedSlot.sizeField.getValue();
				if (declineSize.getQty() == null)
				    declineSize = quote.getSize();
				declineQuote(quote, declineSize);
				
				setVisible(false);
				dispose();
			} catch ( ApplicationException e1 ) {
				log.error("", e1);
			}
		}
	}


	/**
	 * Returns null when prevalidation is switched off or the size passes. Otherwise it returns the
	 * validator's exception message. The validator is given the product, the requested size and
	 * the selected row's quoted size before checking the accept size.
	 */
	private String validateSize(Size size) {
		String error;
		error = null;
		
		if (QuotesManager.getPrevalidationToggle()) {
		    sizeValidator.setProduct( quoteRequest.getProduct() );
		    sizeValidator.setRequestSize(quoteRequest.getSize() );
		    sizeValidator.setQuoteSize( selectedSlot.quoteContribution.getSize() );
		    
		    try {
		        sizeValidator.validateAcceptSize(size);
		    } catch ( DataValidationException e ) {
		        error = e.getMessage();
		    }
		}
		
		return error;
	}

	/**
	 * Returns null when prevalidation is off or the helper finds no segment name for the product.
	 */
	private String validateSegmentState() {
		String errorMessage = null;

		if (QuotesManager.getPrevalidationToggle()) {
		    sizeValidator.setProduct(quoteRequest.getProduct());
		    
			String outSegment = SegmentStatusHelper.getOutSegmentName(quoteRequest.getProduct().getId());
			if (outSegment != null) {
			    // The segment name is passed to String.format with the localized text as the
			    // format, so that text needs a placeholder for the name to appear.
			    errorMessage = String.format(SEGMENT_DISABLED, outSegment);
			}			
		}
		
		return errorMessage;
	}

	
	/**
	 * The service is looked up on each call. A ServiceException becomes an ApplicationException
	 * carrying its message, which actionPerformed logs.
	 */
	private void acceptQuote(QuoteContribution quote, PriceType side, Size size) throws ApplicationException {
		RFQService rfqService;
		try {
			rfqService = ServiceManager.getInstance().getService(QuotesManager.class);
	        rfqService.sendAcceptQuote(quote, side, size);
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage() + "createQuote");
		}
	}

	/**
	 * Follows the same lookup and error wrapping as acceptQuote, but sends a decline for the given
	 * quantity.
	 */
	private void declineQuote(QuoteContribution quote, Size size) throws ApplicationException {
		RFQService rfqService;
		try {
			rfqService = ServiceManager.getInstance().getService(QuotesManager.class);
	        rfqService.sendDeclineQuoteResults(quote, size);
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage() + "createQuote");
		}
	}
	
	
	/**
	 * These helpers nest by concatenation, so html(bold("A")) gives "<html><b>A</b></html>". Swing
	 * renders a label as HTML when its text starts with <html>.
	 */
	private String bold(String message) {
		return "<b>" + message + "</b>";
	}
	
	private String ital(String message) {
		return "<i>" + message + "</i>";
	}

	private String html(String message) {
		return "<html>" + message + "</html>";
	}

	
    ///////////////////////////////////////////////////////////////////////////
    // Test methods
    ///////////////////////////////////////////////////////////////////////////

    private static Date nowPlus(long millis){
    	// Returns the current time shifted by millis. main passes 0, which gives the current
    	// moment.
    	Date now = new Date();
    	long then = now.getTime() + millis;
    	return new Date( then  );
    }
    
    /**
     * Test product with 0-decimal sizes in steps of 5, 1-decimal prices in steps of 0.2, and quote
     * sizes allowed from 10 to 10000.
     */
    private static Product buildTestProduct() {
		Segment segment = Segment.newSegment("DDF", OasisRegistry.instance().exchangeId());

    	Product product = new Product(segment);
    	product.setId("DoMay12_4.40p");
    	product.setAllOrNone(false);
		product.setCantDecimalesSize(0);
		product.setSizeTicks(Ticks.createSingleTick(0 /*dec size*/, new BigDecimal("5") /*tick size*/));

		product.setPriceTicks(Ticks.createSingleTick(1 /*dec price*/, new BigDecimal("0.2") /*tick price*/));
		product.setCantDecimalesPrice(1);

		product.setMinQuoteSize(new Size(new BigDecimal("10")));
		product.setMaxQuoteSize(new Size(new BigDecimal("10000")));

    	return product;
    }
    

    /**
     * All four contributions share one timestamp and expire at stamp + timeout milliseconds. Best
     * bid, wap bid and wap offer get qty, and best offer gets zero.
     */
    private static QuoteResult buildResult(QuoteRequest request, Product product, BigDecimal qty, long timeout) {
    	QuoteResult quoteResult = new QuoteResult(request.getQuoteReqID());
    	
    	Long stamp = new Date().getTime();
    	
    	Size bestBidSize = new Size(qty);
        Price bestBidPrice = new Price(new BigDecimal("5.900"));
        String bestBidQuoteID = "ABC1"; 
        String bestBidQuoteMsgID = "BB";
        QuoteContribution bestBid = new QuoteContribution(stamp, product, bestBidSize, bestBidPrice, request.getQuoteReqID(), bestBidQuoteID, bestBidQuoteMsgID, stamp + timeout);

        // A zero size makes the best offer row appear empty and disabled, so the test shows the
        // NO_DATA look.
        Size bestOfferSize = Size.ZERO;
        Price bestOfferPrice =  new Price(new BigDecimal("6.000"));
        String bestOfferQuoteID = "ABC2"; 
        String bestOfferQuoteMsgID = "BO";
        QuoteContribution bestOffer = new QuoteContribution(stamp, product, bestOfferSize, bestOfferPrice, request.getQuoteReqID(), bestOfferQuoteID, bestOfferQuoteMsgID, stamp + timeout);

        
        Size wapBidSize = new Size(qty);
        Price wapBidPrice =  new Price(new BigDecimal("5.800"));
        String wapBidQuoteID = "ABC3"; 
        String wapBidQuoteMsgID = "WB";
        QuoteContribution wapBid = new QuoteContribution(stamp, product, wapBidSize, wapBidPrice, request.getQuoteReqID(), wapBidQuoteID, wapBidQuoteMsgID, stamp + timeout);

        Size wapOfferSize = new Size(qty);
        Price wapOfferPrice =  new Price(new BigDecimal("6.000"));
        String wapOfferQuoteID = "ABC4"; 
        String wapOfferQuoteMsgID = "WO";
        QuoteContribution wapOffer = new QuoteContribution(stamp, product, wapOfferSize, wapOfferPrice, request.getQuoteReqID(), wapOfferQuoteID, wapOfferQuoteMsgID, stamp + timeout);

		quoteResult.addContribution(bestBid);
		quoteResult.addContribution(bestOffer);
		quoteResult.addContribution(wapBid);
		quoteResult.addContribution(wapOffer);

		return quoteResult;
    }
    
    
	/**
	 * Installs test permissions, with a maximum contract size of 1000, and a user name on the
	 * shared UserAvailableFunctions singleton.
	 */
	private static void buidUAF() {
		UserPermissionImpl userPermission = new UserPermissionImpl();
		userPermission.setMaxContractSize(1000);
		
		UserAvailableFunctions userAvailableFunctions = 
				SingletonRegistry.
					getSingleton(UserAvailableFunctions.class);
		
		userAvailableFunctions.setPermissions(userPermission);
		userAvailableFunctions.setUsername("testuser");
	}
	
	
	/**
	 * Establece el look-and-feel.
	 * Los themes posibles son: BrownSugar, DarkStar y DesertBlue.
	 */
	private static void setLookAndFeel(String name) {
	    Object theme = null;
		
		// A null or unrecognised name falls back to BrownSugar.
		if (name != null)
	    {
	    	if (name.equals("DarkStar")) 
	    		theme = new DarkStar();
	    	else 
	    	if (name.equals("DesertBlue")) 
	    		theme = new DesertBlue();
	    }
	    else
	    	theme = new BrownSugar();
	    
	    if (theme == null)
	    	theme = new BrownSugar();
	    
		// The theme is stored on the look-and-feel class. initColors later reads it back with
		// getPlasticTheme, so DesertBlue selects the blue palette. A failure to install the
		// look-and-feel is only logged.
		PlasticXPLookAndFeel.setPlasticTheme((PlasticTheme) theme);
		PlasticXPLookAndFeel laf = new PlasticXPLookAndFeel();
		
		try {
			UIManager.setLookAndFeel(laf);
		} 
		catch (UnsupportedLookAndFeelException e) {
			log.error("", e);			
		}
	}

	
	/**
	 * Standalone test launcher. It configures the registry and system properties, then builds and
	 * shows the dialog on the event dispatch thread.
	 */
	public static void main(String[] args) {

		OasisRegistry.instance().set(Boolean.class, "useGrouping", true);
		OasisRegistry.instance().setBoolean(RTField.class.getName(), true);

		System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/devuser/ETrader-ROFX/config");
		System.setProperty("ar.com.primary.oasis.images", "/home/devuser/gitdev/etrader/etrader-gui/src/main/resources");
		
		OasisRegistry.instance().set(String.class, "ExchangeId", "ROFX");

		// Boolean.getBoolean reads the "opaque" system property. It is set here, before any label
		// is created, because labels read it at creation.
		opaque = Boolean.getBoolean("opaque");
		
    	final String theme = System.getProperty( "plasticTheme" );

    	
    	Locale locale = new Locale("en");
		Lang.instance().setLocale(locale);

	    // The look-and-feel is installed before the dialog is constructed, so initColors sees the
	    // chosen theme.
	    EventQueue.invokeLater( new Runnable() {
		    public void run(){
		        setLookAndFeel(theme);
		        
		        Product product = buildTestProduct();

		        
		        
				String requestAccount = "10";
		    	QuoteRequest quoteRequest = new QuoteRequest("128fdfc456ebfbce68d691f84d403bac", "R73001", product, 
		    			new Size(new BigDecimal("2500")), requestAccount, nowPlus(0), RequestAction.RECEIVED, new Date());
		    	
		    	// A requested 2500 against a quoted 2600 keeps the best bid row editable. The
		    	// 30000 ms timeout gives a 30-second validity window.
		    	QuoteResult quoteResult = buildResult(quoteRequest, product, new BigDecimal("2600"), 30000);
		    	
		    	quoteRequest.setQuoteResult(quoteResult);
		        
		        

		        // Initialize user available functions
		        buidUAF();

				// A null owner is accepted, and the dialog is created modeless with no parent.
				QuoteResultDialog dialog = new QuoteResultDialog(null, quoteRequest);
				dialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						// Closing the test dialog ends the JVM.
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
