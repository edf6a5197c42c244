/*
 * Builds the Swing panel for automatic order generation and exposes the user's settings to the
 * controller and model. The panel has a title bar, a command bar of checkboxes, text fields and
 * Load/Fire/Stop buttons, a progress bar, and a read-only message area. The buttons send their
 * events to the controller, which reads the settings back through the getters here. Getters that
 * parse text fall back to fixed defaults on bad input. The buttons move through three states:
 * readyToPrepare enables only Load, readyToSend adds Fire and resets the progress bar, and
 * readyToStop leaves only Stop; each change is queued through SwingTools.invokeLater.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.view;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.ToolBarMenu;
import com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.controller.OrderGenerationController;
import com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.interfaces.OrderGenerationView;
import com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.model.OrderGenerationModel;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.SoftBevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderGenerationViewImpl extends BaseViewImpl<OrderGenerationController, OrderGenerationModel> implements OrderGenerationView{

	private static final long serialVersionUID = 1L;
	private final static Log log = LogFactory.getLog(OrderGenerationViewImpl.class);

	/**
	 * These strings are the button labels. No separate action command is set, so each label is
	 * also the command string the controller receives.
	 */
	public static final String LOAD_ORDERS = "Load"; 
	public static final String FIRE_ORDERS = "Fire"; 
	public static final String STOP_SENDING = "Stop"; 
	public static final String PICK_ACCOUNTS = "Pick Accounts"; 
	public static final String UPDATE_PROPERTY = "Update Property"; 
	
	private JLabel titleLabel;
	
	private JLabel totalOrdersLabel;
	private JLabel delayLabel;
	private JLabel maxQtyLabel;
	
	private JLabel accountsLabel = new JLabel("Cuentas");

	private JButton prepareButton;
	private JButton fireButton;
	private JButton stopButton;
	
	private JTextField delayField;
	private JTextField maxQtyField;
	private JTextField totalPairsField;
	
	private JTextField bidAccountField;
	private JTextField offerAccountField;
	
	private JCheckBox randomProducts;
	private JCheckBox randomAccounts;
	private JCheckBox sendBid;
	private JCheckBox sendOffer;
	
	
	private JTextArea messages;
	private JProgressBar progressBar;
	
	/**
	 * Base font for all resizing, copied from the fire button at the end of construction; it is
	 * null until then.
	 */
	private Font tableFont = null;

	private static final String TITLE = "Generación Automatica de Ordenes - ";
	/**
	 * boldFont and normalFont are built in updateFontAndRowHeight and used by postError and
	 * postMessage respectively.
	 */
	private Font boldFont;
	private Font normalFont;
	/**
	 * Original background of the message area, captured once so postMessage can restore it after
	 * postError has painted it red.
	 */
	private Color normalColor;

	
	public OrderGenerationViewImpl() {
		super();
		SwingTools.checkEDT(log);
		initialize();
		setViewName("OrderGenerationView");
		// Fire stays disabled until a Load has prepared orders and readyToSend enables it.
		fireButton.setEnabled(false);
		setComponentsFont();
	}

	private void setComponentsFont() {
		
		this.tableFont = fireButton.getFont();

	}

	/**
	 * Any text that does not parse as an int, including an empty field, gives 0; for example "250"
	 * gives 250 and "abc" gives 0.
	 */
	@Override
	public int getDelay() {
		try
		{
			return Integer.parseInt(delayField.getText());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	@Override
	public boolean randomProducts() {
		return randomProducts.isSelected();
	}

	@Override
	public boolean randomAccounts() {
		return randomAccounts.isSelected();
	}

	@Override
	public boolean sendBid() {
		return sendBid.isSelected();
	}

	@Override
	public boolean sendOffer() {
		return sendOffer.isSelected();
	}

	/**
	 * An empty or non-numeric field gives 1 pair.
	 */
	@Override
	public int getNoPairs() {
		try
		{
			return Integer.parseInt(totalPairsField.getText());
		} 
		catch (Exception e)
		{
			return 1;
		}
	}
	
	/**
	 * An empty or non-numeric field gives a maximum quantity of 100.
	 */
	@Override
	public int getMaxQty() {
		try
		{
			return Integer.parseInt(maxQtyField.getText());
		} 
		catch (Exception e)
		{
			return 100;
		}
	}
	
	
	@Override
	public void updateTitle()
	{
		titleLabel.setText(getTitle());
	}

	/**
	 * Bold HTML title followed by the selected product's id; with no selected product only the
	 * fixed prefix is shown.
	 */
	private String getTitle()
	{
		IProduct prod = model.getSelectedProduct();
		return "<html><b>"+TITLE +"</b>"+(prod==null?"":prod.getId())+"</html>";
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		
		final JPanel orderGenPanel = new JPanel();
		orderGenPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));		
		orderGenPanel.setLayout(new BorderLayout());
		
		JPanel titleBar = new JPanel();
		titleBar.setLayout(new FlowLayout());
		ImageIcon dangerIcon = null;

		// The icon path comes from configuration and is resolved as a resource relative to
		// ToolBarMenu; if the resource is missing the icon stays null and the label shows text
		// only.
		String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName();


		String iconName= "danger32.png";
		String name = imgLocation + iconName;
		URL imageURL = ToolBarMenu.class.getResource(name);
		if (imageURL != null)
		{
			dangerIcon = new ImageIcon(imageURL, "danger");
		}

		titleLabel = new JLabel("", dangerIcon, SwingConstants.CENTER);		
		titleBar.add(titleLabel);
		
		orderGenPanel.add(titleBar,BorderLayout.NORTH);
		
		JPanel commandBar = new JPanel();
		commandBar.setLayout(new FlowLayout());

		randomProducts = new JCheckBox("Random products");
		randomProducts.setSelected(false);
		commandBar.add(randomProducts);
		
		randomAccounts = new JCheckBox("Random accs");
		randomAccounts.setSelected(false);
		commandBar.add(randomAccounts);
		
		totalOrdersLabel = new JLabel("Total Pares");
		commandBar.add(totalOrdersLabel);

		totalPairsField = new JTextField(6);
		commandBar.add(totalPairsField);
		
		delayLabel = new JLabel("Delay");
		commandBar.add(delayLabel);

		delayField = new JTextField(6);
		commandBar.add(delayField);
		
		maxQtyLabel = new JLabel("Max. Qty");
		commandBar.add(maxQtyLabel);

		maxQtyField = new JTextField(6);
		commandBar.add(maxQtyField);

		accountsLabel = new JLabel("Cuentas");
		commandBar.add(accountsLabel);

		bidAccountField = new JTextField(6);
		commandBar.add(bidAccountField);
		offerAccountField = new JTextField(6);
		commandBar.add(offerAccountField);
				
		sendBid = new JCheckBox("Bid");
		sendBid.setSelected(true);
		commandBar.add(sendBid);
		sendOffer = new JCheckBox("Offer");
		sendOffer.setSelected(true);
		commandBar.add(sendOffer);
		
		// All three buttons share the controller as listener, which tells them apart by the
		// command strings above.
		prepareButton = new JButton(LOAD_ORDERS);
		prepareButton.addActionListener(controller);
		commandBar.add(prepareButton);		
		
		fireButton = new JButton(FIRE_ORDERS);
		fireButton.addActionListener(controller);
		commandBar.add(fireButton);				

		stopButton = new JButton(STOP_SENDING);
		stopButton.addActionListener(controller);
		commandBar.add(stopButton);				

		orderGenPanel.add(commandBar,BorderLayout.CENTER);
		
		progressBar = new JProgressBar();
		orderGenPanel.add(progressBar,BorderLayout.SOUTH);

		// The order panel sits in row 0, fills both directions and takes all the vertical weight.
		gc.gridx = 0;gc.gridy = 0;
		gc.weightx = 1.0;gc.weighty = 1.0;
		gc.fill=GridBagConstraints.BOTH;
		this.add(orderGenPanel,gc);

		
		final JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new BorderLayout());
		messagePanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		// Two visible rows of 80 columns; only postMessage and postError write to it.
		messages = new JTextArea(2,80);
		messages.setEditable(false);
		JScrollPane areaScrollPane = new JScrollPane(messages);
		areaScrollPane.setVerticalScrollBarPolicy(
		                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		messagePanel.add(areaScrollPane, BorderLayout.CENTER);
		
		// gc is reused, so gridx 0 and fill BOTH carry over. Weight y of 0 keeps the message panel
		// at its preferred height and gives extra height to the row above.
		gc.gridy = 1;
		gc.weightx = 1.0;gc.weighty = 0.0;

		
		this.add(messagePanel,gc);

		
		this.setMinimumSize(new Dimension(250,  4));
		
		

	}
	
	@Override
	public String getBidAccount()
	{
		return bidAccountField.getText();
	}

	@Override
	public String getOfferAccount()
	{
		return offerAccountField.getText();
	}

	

	/**
	 * The model is handed this view and the controller gets both, so the controller can call back
	 * into the view and model.
	 */
	@Override
	public void createModelAndController() 
	{
		SwingTools.checkEDT(log);
		model = new OrderGenerationModel(this);
		controller = new OrderGenerationController(this, model);
	}

	/**
	 * The new size is the base font size plus the configured offset, so a base of 12 and an offset
	 * of 2 give 14 for every component and for the bold and plain message fonts.
	 */
	@Override
	public void updateFontAndRowHeight() throws ApplicationException 
	{
		SwingTools.checkEDT(log);
		
		int tradesFntSize = this.tableFont.getSize() + getFontSizeOffset();
		Font theDerivedFont= this.tableFont.deriveFont(this.tableFont.getStyle(), tradesFntSize);

		boldFont = tableFont.deriveFont(Font.BOLD, tradesFntSize);
		normalFont = tableFont.deriveFont(Font.PLAIN, tradesFntSize);
		// The background is captured only on the first call, so a later call made while an error
		// is shown does not save the red as the normal colour.
		if (normalColor == null) {
			normalColor = messages.getBackground();
		}

		
		this.titleLabel.setFont(theDerivedFont);
		this.randomProducts.setFont(theDerivedFont);
		this.randomAccounts.setFont(theDerivedFont);
		this.totalOrdersLabel.setFont(theDerivedFont);
		this.totalPairsField.setFont(theDerivedFont);
		this.delayLabel.setFont(theDerivedFont);
		this.delayField.setFont(theDerivedFont);
		this.maxQtyLabel.setFont(theDerivedFont);
		this.maxQtyField.setFont(theDerivedFont);
		this.accountsLabel.setFont(theDerivedFont);
		this.bidAccountField.setFont(theDerivedFont);
		this.offerAccountField.setFont(theDerivedFont);
		this.sendBid.setFont(theDerivedFont);
		this.sendOffer.setFont(theDerivedFont);
		this.prepareButton.setFont(theDerivedFont);
		this.fireButton.setFont(theDerivedFont);
		this.stopButton.setFont(theDerivedFont);
		this.messages.setFont(theDerivedFont);
		this.progressBar.setFont(theDerivedFont);
		
		// Refreshes the UI of the whole component tree so the changed fonts are laid out again.
		SwingUtilities.updateComponentTreeUI(this);
	}

	@Override
	public void cleanView() 
	{

		
	}

	/**
	 * When the view is enabled, the title is refreshed and the buttons go back to the Load-only
	 * state before the base class enables it.
	 */
	@Override
	public void enableComponent()
	{
		log.info("enableComponent()");
		updateTitle();
		readyToPrepare();
		super.enableComponent();
	}
	
	@Override
	public void readyToSend()
	{
		// Queued on the event thread, so callers on other threads may use it. The progress maximum
		// is the model's total order count, and updateSentStats then moves the value toward it.
		SwingTools.invokeLater(()->
				{
					fireButton.setEnabled(true);
					progressBar.setMaximum(model.getTotalOrders());
					progressBar.setValue(0);
				    });
	}
	
	@Override
	public void readyToStop()
	{
		// While orders are being sent only Stop is active, so a new Load or Fire cannot start.
		SwingTools.invokeLater(()->
				{
					prepareButton.setEnabled(false);
					fireButton.setEnabled(false);
					stopButton.setEnabled(true);
				});
	}

	@Override
	public void readyToPrepare()
	{
		SwingTools.invokeLater(()->
				{
					prepareButton.setEnabled(true);
					fireButton.setEnabled(false);
					stopButton.setEnabled(false);
				});

	}
	

	/**
	 * Restores the normal look after an error: plain font, the look-and-feel text colour and the
	 * saved background. The font and background come from updateFontAndRowHeight.
	 */
	@Override
	public void postMessage(String message) 
	{
		messages.setText(message);
		messages.setFont(normalFont);
		messages.setForeground(UIManager.getColor("TextArea.foreground"));
		messages.setBackground(normalColor);
	}

	/**
	 * Shows the message in bold white on red; this look stays until the next postMessage.
	 */
	@Override
	public void postError(String message) 
	{
		messages.setText(message);
		messages.setFont(boldFont);
		messages.setForeground(Color.WHITE);
		messages.setBackground(Color.RED);
	}

	/**
	 * Stops the model's activity and disables all three buttons directly, because this runs on the
	 * event thread.
	 */
	@Override
	public void disableComponent() {
		SwingTools.checkEDT(log);
		super.disableComponent();
		model.stop();
		prepareButton.setEnabled(false);
		fireButton.setEnabled(false);
		stopButton.setEnabled(false);
	}


	@Override
	public void disconnectComponent() {
		SwingTools.checkEDT(log);
		super.disconnectComponent();
		cleanView();
	}

	@Override
	public boolean hasActiveDependentServices()
	{
		return model.hasDependingServicesActives();
	}

	/**
	 * Queues the progress update on the event thread; the value is counted against the maximum set
	 * in readyToSend.
	 */
	@Override
	public void updateSentStats(int value)
	{
		log.error("Updating sent stats to : "+value );
		SwingTools.invokeLater(()->progressBar.setValue(value));
	}
	


}
