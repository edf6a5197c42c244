/*
 * Shows one incoming quote request in a modeless dialog where the user enters buy and sell prices,
 * a quantity and an account, then sends a quote or ignores the request. The constructor binds the
 * request's product to a shared product context, builds the widgets, lays them out, wires the
 * buttons and starts a countdown to the request's expiry. On send, validateData runs blank checks
 * and then the quote validators, and only a clean result reaches RFQService.sendQuote. Countdown
 * callbacks in inform refresh the remaining-time label. A main method builds a sample product and
 * request and opens the dialog on the event thread.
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
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.DataValidationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.RequestAction;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.quotes.validation.QuoteAccountValidator;
import com.norvidor.client.arch.quotes.validation.QuotePriceValidator;
import com.norvidor.client.arch.quotes.validation.QuoteSizeValidator;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.comp.view.RTField;
import com.norvidor.client.gui.ui.comp.view.RTPriceField;
import com.norvidor.client.gui.ui.comp.view.RTSizeField;
import com.norvidor.client.gui.ui.mainview.view.ClockLbl;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.ProductContextInterface;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.quotes.interfaces.RFQService;
import com.norvidor.client.util.SegmentStatusHelper;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.webservices.dto.UserPermissionImpl;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteEntryDialog extends JDialog implements Countdown.Listener {

	private static final Log log = LogFactory.getLog(QuoteEntryDialog.class);

	private static final int INSETS = 15;

	/**
	 * 445 by 450 pixels; MIN_SIZE points at the same object, so the dialog cannot be shrunk below
	 * its preferred size.
	 */
	private static final Dimension PREFERRED_SIZE = new Dimension(445, 450);

	private static final Dimension MIN_SIZE = PREFERRED_SIZE;

	/**
	 * The number of seconds is printed directly before this text with no space added, so "42"
	 * becomes "42" plus this string.
	 */
	private static final String SECONDS = Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_seconds);
	
	/**
	 * Result holder for validateData. When error is non-null the entry is rejected and the price
	 * and size fields may be unset; account is always filled with the trimmed text.
	 */
	private class EntryData {
		public Price buyPrice;
		public Price sellPrice;
		public Size size;
		public String account;
		public String error;
	}

	/**
	 * ProductContextInterface implementation backed by the quote's product, used by the entry fields.
	 */
	private class QuoteProductContext implements ProductContextInterface {

		/**
		 * Set once from the constructor before any field uses the context; the delegating methods
		 * would dereference null if called before setProduct.
		 */
		private IProduct product;

		public void setProduct(IProduct product) {
			this.product = product;
		}

		@Override
		public Ticks getPriceTicks() throws ApplicationException {
			return product.getPriceTicks();
		}

		@Override
		public int getPriceDecimalPlaces() throws ApplicationException {
			return product.getPriceDecimalPlaces();
		}

		@Override
		public int getSizeDecimalPlaces() throws ApplicationException {
			return product.getSizeDecimalPlaces();
		}

		@Override
		public Price getLastPrice() {
			// No last price is tracked for quotes, so fields relying on it get null and
			// setLastPrice discards values.
			return null;
		}

		@Override
		public void setLastPrice(Price lastPrice) {
			// No-op
		}

		@Override
		public Ticks getSizeTicks() throws ApplicationException {
			return product.getSizeTicks();
		}

		@Override
		public BigDecimal getMinSizeBg() throws ApplicationException {
			// No lower bound is supplied here; the upper bound comes from the product's maximum
			// size.
			return null;
		}

		@Override
		public BigDecimal getMaxSizeBg() throws ApplicationException {
			return product.getMaxSize().getQty();
		}

		@Override
		public boolean isBookOptionAvailable() {
			// Quote entry offers no book option and no action mode, so both answers are fixed.
			return false;
		}

		@Override
		public ActionMode getActionMode() {
			return null;
		}

	}

	private static final String TITLE_BASE = Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_title);

	/**
	 * Format pattern with one string placeholder, filled in validateData with the name of the
	 * disabled segment.
	 */
	private final String SEGMENT_DISABLED = Lang.instance().getLocalString(
			I18N.segmentDisabled);

	private JLabel requestIdTitleLabel;

	private JLabel requestIdLabel;

	private JLabel contractTitleLabel;

	private JLabel contractLabel;

	private JLabel requestedQuantityTitleLabel;

	private JLabel requestedQuantityLabel;

	private JLabel buyPriceTitleLabel;

	private RTPriceField buyPriceField;

	private JLabel buyPriceNoteLabel;

	private JLabel sellPriceTitleLabel;

	private RTPriceField sellPriceField;

	private JLabel sellPriceNoteLabel;

	private JLabel quantityTitleLabel;

	private RTSizeField quantityField;

	private JLabel quantityNoteLabel;

	private JLabel accountTitleLabel;

	private JTextField accountTextField;

	private JLabel accountNoteLabel;

	private JLabel mandatoryLabel;

	private JButton sendQuoteButton;

	private JButton ignoreButton;

	JLabel timeTitleLabel;

	private JLabel timeLabel;

	/**
	 * Computed once in init and used only for the label's initial text; later updates use the
	 * value passed to inform.
	 */
	private long secondsLeft;
	
	private JLabel timeInfoLabel;

	/**
	 * Kept after startTimer; it receives this dialog as its listener.
	 */
	private Countdown serverClock;

	private QuoteRequest quoteRequest;

	/**
	 * Shared by the buy, sell and quantity fields, so all three follow the same product's ticks
	 * and decimal places.
	 */
	private QuoteProductContext productContext = new QuoteProductContext();
	
	/**
	 * The three validators are reused on every send attempt, so validateData sets the quote
	 * request on each one again before validating.
	 */
	private QuoteSizeValidator sizeValidator = new QuoteSizeValidator();
	
	private QuotePriceValidator priceValidator = new QuotePriceValidator();
	
	private QuoteAccountValidator accountValidator = new QuoteAccountValidator();

	// /////////////////////////////////////////////////////
	//
	// Constructor
	//
	// /////////////////////////////////////////////////////

	public QuoteEntryDialog(JDialog parent, QuoteRequest quoteRequest) {
		// A modeless dialog, so other windows stay usable while the countdown runs.
		super(parent, false);
		this.quoteRequest = quoteRequest;
		// Must precede init, because createComponents hands this context to the entry fields and
		// pre-fills the quantity.
		productContext.setProduct(quoteRequest.getProduct());
		init(quoteRequest);
	}

	private void init(QuoteRequest quoteRequest) {
		// Taken before createComponents, which prints this value in the time label.
		this.secondsLeft = TimeUtil.getSecondsLeft(quoteRequest.getExpireTime());
		createComponents();
		placeComponents();
		setupAction();
		// Started last so the labels that inform updates already exist when the first callback
		// could arrive.
		startTimer();
	}

	private String bold(String message) {
		return "<b>" + message + "</b>";
	}

	private String red(String message) {
		return "<span style = color:red>" + message + "</span>";
	}

	private String html(String message) {
		return "<html>" + message + "</html>";
	}

	private String br() {
		return "<br/>";
	}

	/**
	 * Returns a fresh Insets on each call, top and left INSETS, bottom and right zero; callers may
	 * mutate it, as the button constraints do, without affecting other components.
	 */
	private Insets margin() {
		return new Insets(INSETS, INSETS, 0, 0);
	}

	private void createComponents() {

		requestIdTitleLabel = new JLabel(
				html(Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_requestID)));
		requestIdLabel = new JLabel(html(
				bold(quoteRequest.getQuoteReqServerID())));

		contractTitleLabel = new JLabel(html(Lang.instance().getLocalString(
				I18N.quotes_quoteEntryDialog_contract)));
		contractLabel = new JLabel(html(bold(quoteRequest.getProduct().getId())));

		requestedQuantityTitleLabel = new JLabel(html(Lang.instance()
				.getLocalString(I18N.quotes_quoteEntryDialog_requestedQuantity)));
		requestedQuantityLabel = new JLabel(html(bold(""
				+ quoteRequest.getSize())));

		final int noColumns = 10;
		buyPriceTitleLabel = new JLabel(Lang.instance().getLocalString(
				I18N.quotes_quoteEntryDialog_buyPrice));
		buyPriceField = new RTPriceField();
		buyPriceField.setColumns(noColumns);
		buyPriceField.setProductContext(productContext);
		buyPriceNoteLabel = new JLabel("*");

		sellPriceTitleLabel = new JLabel(Lang.instance().getLocalString(
				I18N.quotes_quoteEntryDialog_sellPrice));
		sellPriceField = new RTPriceField();
		sellPriceField.setColumns(noColumns);
		sellPriceField.setProductContext(productContext);
		sellPriceNoteLabel = new JLabel("*");

		quantityTitleLabel = new JLabel(Lang.instance().getLocalString(
				I18N.quotes_quoteEntryDialog_quantity));
		quantityField = new RTSizeField();
		quantityField.setColumns(noColumns);
		quantityField.setProductContext(productContext);
		// The quantity starts at the requested size; for an all-or-none product the field is
		// read-only, so that size is what gets quoted.
		quantityField.setValue(quoteRequest.getSize());
		quantityField.setEditable(! quoteRequest.getProduct().isAllOrNone());
		// Quantity and account carry a red asterisk while the price rows carry a plain one; the
		// legend below prefixes the mandatory text with the red asterisk.
		quantityNoteLabel = new JLabel(html(red("*")));

		accountTitleLabel = new JLabel(Lang.instance().getLocalString(
				I18N.quotes_quoteEntryDialog_account));
		accountTextField = new JTextField(noColumns);
		accountNoteLabel = new JLabel(html(red("*")));

		// Two-line legend: red asterisk with the mandatory text, then the optional text after a
		// line break.
		String notes = red("*")
				+ Lang.instance()
						.getLocalString(I18N.quotes_quoteEntryDialog_mandatory)
				+ br()
				+ Lang.instance().getLocalString(
						I18N.quotes_quoteEntryDialog_optional);
		mandatoryLabel = new JLabel(html(notes));

		timeTitleLabel = new JLabel(html(Lang.instance().getLocalString(
				I18N.quotes_quoteEntryDialog_remainingTime)));
		timeLabel = new JLabel("" + secondsLeft + SECONDS);
		// The countdown is drawn at 24 points, centred in its cell.
		timeLabel.setFont(timeLabel.getFont().deriveFont(24f));
		timeLabel.setHorizontalAlignment(JLabel.CENTER);
		timeInfoLabel = new JLabel("");
		timeInfoLabel.setHorizontalAlignment(JLabel.CENTER);

		sendQuoteButton = new JButton(Lang.instance().getLocalString(
				I18N.quotes_quoteEntryDialog_sendquote));
		sendQuoteButton.setBackground(ColorSettings.RFQ_CONFIRM_BUTTON);
		ignoreButton = new JButton(Lang.instance().getLocalString(
				I18N.quotes_quoteEntryDialog_doNoteQuote));

	}

	private void placeComponents() {
		// Column 0 holds titles with weight .3, column 1 values with .7 and column 2 the asterisk
		// notes with rightW; header values span columns 1 and 2.
		setPreferredSize(PREFERRED_SIZE);
		setMinimumSize(MIN_SIZE);
		String title = TITLE_BASE + " (" + ViewManager.getLoggedUser() + ")";
		setTitle(title);
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSETS, INSETS, 0, 0);
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .3;
		getContentPane().add(requestIdTitleLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 2;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .7;
		getContentPane().add(requestIdLabel, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .3;
		getContentPane().add(contractTitleLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 2;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .7;
		getContentPane().add(contractLabel, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		// Row 2 gets insets on all four sides, which sets the requested quantity apart from the
		// entry rows below.
		c.insets = new Insets(INSETS, INSETS, INSETS, INSETS);
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .3;
		getContentPane().add(requestedQuantityTitleLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(INSETS, INSETS, INSETS, INSETS);
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .7;
		c.gridwidth = 2;
		getContentPane().add(requestedQuantityLabel, c);

		double rightW = .4;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .3;
		getContentPane().add(buyPriceTitleLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 3;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .7;
		getContentPane().add(buyPriceField, c);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 3;
		c.insets = new Insets(INSETS, INSETS, 0, INSETS);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = rightW;
		getContentPane().add(buyPriceNoteLabel, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 4;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .3;
		getContentPane().add(sellPriceTitleLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 4;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .7;
		getContentPane().add(sellPriceField, c);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 4;
		c.weightx = rightW;
		c.insets = margin();
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(sellPriceNoteLabel, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 5;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .3;
		getContentPane().add(quantityTitleLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 5;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .7;
		getContentPane().add(quantityField, c);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 5;
		c.insets = margin();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = rightW;
		getContentPane().add(quantityNoteLabel, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 6;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .3;
		getContentPane().add(accountTitleLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 6;
		c.insets = margin();
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .7;
		getContentPane().add(accountTextField, c);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 6;
		c.insets = margin();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = rightW;
		getContentPane().add(accountNoteLabel, c);

		c = new GridBagConstraints();
		// weighty 1 makes the legend row take all spare vertical space, keeping the buttons panel
		// at the bottom.
		c.weighty = 1;
		c.gridx = 0;
		c.gridy = 7;
		c.gridwidth = 4;
		c.insets = margin();
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(mandatoryLabel, c);

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setBorder(BorderFactory.createEtchedBorder());
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 8;
		c.gridwidth = 4;
		getContentPane().add(buttonsPanel, c);
		buttonsPanel.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = margin();
		buttonsPanel.add(timeTitleLabel, c);

		// The info label is added only when timer info is on, which shifts the time label from
		// panel row 1 to row 2.
		if (QuotesManager.getDisplayTimerInfo()) {
			c.gridy++;
			c.insets = new Insets(INSETS, INSETS, INSETS, INSETS);
			buttonsPanel.add(timeInfoLabel, c);
		}
		
		c.gridy++;
		c.insets = new Insets(INSETS, INSETS, INSETS, INSETS);
		buttonsPanel.add(timeLabel, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		c.insets = margin();
		// Safe to change because margin returned a new Insets for this constraint only.
		c.insets.right = 10;
		buttonsPanel.add(sendQuoteButton, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 1;
		c.insets = margin();
		c.insets.bottom = 10;
		c.insets.right = 10;
		buttonsPanel.add(ignoreButton, c);

		pack();
	}

	/**
	 * Send validates and sends, hiding the dialog only on success; ignore hides it without sending
	 * anything. Both merely hide the dialog rather than disposing it.
	 */
	private void setupAction() {
		sendQuoteButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// A validation error keeps the dialog open and returns focus to the buy price.
				// If sending throws, the error is logged and shown, and the dialog stays open.
				try {
					EntryData data = validateData();
					if (data.error != null) {
						// The error dialog is parented to the buy price field's top-level window,
						// that is, this dialog.
						JOptionPane.showMessageDialog(buyPriceField.getTopLevelAncestor(), data.error,
								Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
						buyPriceField.requestFocus();
						return;
					}
					// The service is looked up by the QuotesManager class key and used as an
					// RFQService.
					RFQService rfqService = ServiceManager.getInstance().getService(
							QuotesManager.class);
					rfqService.sendQuote(quoteRequest, data.size, data.buyPrice, data.sellPrice, 
							data.account);
				} catch (ApplicationException e) {
					log.error("", e);
					showSendError(e);
					return;
				} catch (ServiceException e) {
					log.error("", e);
					showSendError(e);
					return;
				}
				setVisible(false);
			}
		});
		ignoreButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
			}
		});
	}
	
	/**
	 * Only the first problem found is reported. Blank checks run in order: disabled segment,
	 * missing quantity, empty account, both prices missing. For example, an account of "  " trims
	 * to "" and yields the missing-account error with no validator run. One price alone passes the
	 * blank checks; the other, null, is still passed to the price validator.
	 */
	private EntryData validateData() {
		EntryData data = new EntryData();

		final Size size = quantityField.getValue();
		final Price buyPrice = buyPriceField.getValue();
		final Price sellPrice = sellPriceField.getValue();
		// Trimmed so an account made only of spaces counts as empty.
		data.account = accountTextField.getText().trim();

		// Verify blank data.
		String outSegment = null;
		outSegment = SegmentStatusHelper.getOutSegmentName(quoteRequest.getProduct().getId());
		// A non-null name means the product's segment is out of service; this check comes before
		// any input checks.
		if (outSegment != null) {
			data.error = String.format(SEGMENT_DISABLED, outSegment);
		}
		else if (size == null) {
			data.error = Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_error_missingQuantity);
		}
		else if (data.account.length() == 0) {
			data.error = Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_error_missingAccount);
		}
		else if (buyPrice == null && sellPrice == null) {
			data.error = Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_error_missingPrice);
		}

		// Verify format & validation of data.
		if (data.error == null) {
			// Validators run account, size, buy price, sell price; the first
			// DataValidationException stops the rest and its message becomes the error, so later
			// fields stay unset.
			try {
				accountValidator.setQuoteRequest(quoteRequest);
				accountValidator.validateEntry(data.account);

				sizeValidator.setQuoteRequest(quoteRequest);
				// The size sent is the validator's returned value, not the raw field value.
				data.size = sizeValidator.validateQuoteSize(size);

				priceValidator.setQuoteRequest(quoteRequest);
				data.buyPrice = priceValidator.validateEntry(buyPrice);
				data.sellPrice = priceValidator.validateEntry(sellPrice);
			}
			catch (DataValidationException ex) {
				data.error = ex.getMessage();
			}
		}
		
		return data;
	}

	private void showSendError(Exception e) {
		// String.valueOf shows a null message as the text "null"; the dialog reuses the window
		// title.
		JOptionPane.showMessageDialog(this, String.valueOf(e.getMessage()), getTitle(),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Disables the send quote button.
	 */
	public void disableQuoteEntry(){
		// Fields and the ignore button stay enabled, so the user can still dismiss the request.
		sendQuoteButton.setEnabled(false);
	}
	
	private void startTimer() {
		// Expiry is passed as epoch milliseconds.
		serverClock = new Countdown(this, quoteRequest.getExpireTime().getTime());
		serverClock.start();
	}
	
	@Override
	public void inform(long secondsLeft) {
		// Callback from the countdown with the seconds left; it always rewrites the time label
		// and, when timer info is on, also the diagnostic label.
		ClockLbl server = ClockLbl.getInstance();
		// Created per call, since SimpleDateFormat is not thread-safe; output looks like
		// 14:03:07.250.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
		
		if (QuotesManager.getDisplayTimerInfo()) {
			// Four HTML lines: local time, server time from the clock label, the request's expiry
			// and the clock's displacement.
			String timeInfo = dateFormat.format(new Date())
				+ " - LOCAL " + br()
				+ dateFormat.format(new Date(server.getServerTimeMillis()))
				+ " - SERVER " + br()
				+ dateFormat.format(quoteRequest.getExpireTime())
				+ " - EXPIRY" + br()
				+ server.getDisplacement()
				+ " -(OFFSET) ";
			timeInfoLabel.setText(html(timeInfo));
		}
		
		timeLabel.setText("" + secondsLeft + SECONDS);
	}

	// /////////////////////////////////////////////////////
	//
	// Test code
	//
	// /////////////////////////////////////////////////////

	private static Product buildTestProduct() {
		// Test product: sizes tick by 0.1 and prices by 0.2, one decimal each, with quote sizes
		// from 10 to 10000.
		Segment segment = Segment.newSegment("DDF", OasisRegistry.instance()
				.exchangeId());
		Product product = new Product(segment);
		product.setId("DoMay12_4.40p");
		product.setAllOrNone(false);
		product.setCantDecimalesSize(1);
		product.setSizeTicks(Ticks.createSingleTick(0, new BigDecimal("0.1")));
		product.setPriceTicks(Ticks.createSingleTick(1, new BigDecimal("0.2")));
		product.setCantDecimalesPrice(1);
		product.setMinQuoteSize(new Size(new BigDecimal("10")));
		product.setMaxQuoteSize(new Size(new BigDecimal("10000")));

		return product;
	}

	private static void buidUAF() {
		// Registers test permissions with a maximum contract size of 1000 and a test user name in
		// the shared UserAvailableFunctions singleton.
		UserPermissionImpl userPermission = new UserPermissionImpl();
		userPermission.setMaxContractSize(1000);
		UserAvailableFunctions userAvailableFunctions = SingletonRegistry
				.getSingleton(UserAvailableFunctions.class);
		userAvailableFunctions.setPermissions(userPermission);
		userAvailableFunctions.setUsername("testuser");
	}

	private static void setLookAndFeel(String name) {
		Object o = null;
		// With no name given or an unrecognised one, BrownSugar is used; only DarkStar and
		// DesertBlue are recognised by name.
		if (name != null) {
			if (name.equals("DarkStar")) {
				o = new DarkStar();
			} else if (name.equals("DesertBlue")) {
				o = new DesertBlue();
			}
		}
		if (o == null) {
			o = new BrownSugar();
		}

		// The theme must be set before the look and feel is created; if installing it fails, the
		// error is logged and the current look and feel stays.
		PlasticXPLookAndFeel.setPlasticTheme((PlasticTheme) o);
		PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (UnsupportedLookAndFeelException e) {
			log.error("", e);
		}

	}

	public static void main(String[] args) {
		// Standalone harness: sets registry flags, configuration system properties, the exchange
		// id and a Spanish locale, then builds and shows the dialog on the event thread.
		OasisRegistry.instance().set(Boolean.class, "useGrouping", true);
		OasisRegistry.instance().setBoolean(RTField.class.getName(), true);
		System.setProperty("ar.com.primary.oasis.langConfigDir",
				"/home/devuser/ETrader-ROFX/config");
		System.setProperty("ar.com.primary.oasis.images",
				"/home/devuser/gitdev/etrader/etrader-gui/src/main/resources");

		OasisRegistry.instance().set(String.class, "ExchangeId", "ROFX");

		// The theme name comes from the plasticTheme system property and may be null, which
		// selects the default theme.
		final String theme = System.getProperty("plasticTheme");
		Locale locale = new Locale("es");
		Lang.instance().setLocale(locale);

		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				setLookAndFeel(theme);
				Product product = buildTestProduct();
				String requestAccount = "10";
				QuoteRequest quoteRequest = new QuoteRequest(
						"128fdfc456ebfbce68d691f84d403bac", "R73001", product,
						new Size(new BigDecimal("2500.0")), requestAccount,
						nowPlus(0), RequestAction.RECEIVED, new Date());
				buidUAF();
				ViewManager.DISPLAY_USER_IN_DIALOGS = false;
				QuoteEntryDialog dialog = new QuoteEntryDialog(null,
						quoteRequest);

				dialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						// Closing the test dialog ends the whole JVM.
						System.exit(0);
					}
				});

				dialog.pack();
				dialog.setLocation(1200, 200);
				dialog.setVisible(true);
			}
		});

	}

	/**
	 * Returns the current time shifted by millis; nowPlus(30000) is thirty seconds ahead and
	 * nowPlus(0) is now.
	 */
	static private Date nowPlus(long millis) {
		Date now = new Date();
		long then = now.getTime() + millis;
		return new Date(then);
	}

}
