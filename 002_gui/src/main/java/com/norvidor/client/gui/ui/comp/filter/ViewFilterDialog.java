/*
 * Builds a filter dialog of optional selection lists (segments, contract types, underlyings, trade
 * types, accounts, sides) bound to a ViewFilterData, restores its saved choices and writes the new
 * ones back on apply. The setUse* flags decide which lists initComponents creates, so a subclass
 * must set them first; initComponents then calls the subclass's initVisibleComponents to lay them
 * out. loadLastConfiguration reads those lists, so it must run after initComponents, and it sets
 * configLoading so the selection listeners ignore its changes. In most lists index 0 is treated as
 * an ALL entry, and the listeners collapse any multi-selection that includes it to ALL alone.
 * Apply runs validateFields, saveNewConfiguration, commitChanges and dispose in that order.
 */
package com.norvidor.client.gui.ui.comp.filter;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.contractTypes.ContractTypeHelper;
import com.norvidor.client.arch.common.contractTypes.ContractTypeWrapper;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.arch.model.ViewFilterData;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.Side;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ViewFilterDialog extends JDialog {

	protected static final int INSETS=10;
	private static final Log log = LogFactory.getLog(ViewFilterDialog.class);

	protected JLabel segmentsLabel;
	protected JList<Segment> segmentsList;
	protected JScrollPane segmentsScrollPane;
	protected JLabel contractTypesLabel;
	protected JList<ContractTypeWrapper> contractTypesList;
	protected JScrollPane contractTypesScrollPane;
	protected JLabel productsLabel;
	protected JList<Underlying> productsList;
	protected JScrollPane productsScrollPane;
	protected JLabel accountsLabel;
	protected JList<Account> accountsList;
	protected JScrollPane accountsScrollPane;
	
	protected JLabel sidesLabel;
	protected JList<Side> sidesList;
	protected JScrollPane sidesScrollPane;

	protected JLabel tradeTypesLabel;
	protected JList<TradeType> tradeTypesList;
	protected JScrollPane tradeTypesScrollPane;

	private JPanel buttonsPanel;
	private JButton acceptBtn;
	private JButton cleanBtn;
	private JButton cancelBtn;

	protected JPanel selectionPanel;
	
	/**
	 * Source of every list's choices and target of the saved selections; the segment, trade type
	 * and account models call its getAll* methods on each access, so they show its current data
	 * rather than a snapshot.
	 */
	protected ViewFilterData filterData;

    /**
     * True only while loadLastConfiguration runs; the listeners check it so that restoring a
     * selection does not reload underlyings or collapse the selection to ALL.
     */
    protected boolean configLoading=false;
    
	/**
	 * These flags and the matching widgets must agree: every method that tests a flag dereferences
	 * that list, which exists only if the flag was true when initComponents ran.
	 */
	private boolean useSegments;

	private boolean useContractTypes;

	private boolean useUnderlyings;
	
	private boolean useTradeTypes;

	private boolean useAccounts;
	
	private boolean useSides;
	

	/**
	 * Fixed view over the list it is given; it keeps that list by reference and fires no change
	 * events, so a changed contract type list needs a new model (see resetContractTypeListModel).
	 */
	private static class ContractTypeListModel extends AbstractListModel<ContractTypeWrapper> {
		private final List<ContractTypeWrapper> types;

		public ContractTypeListModel(List<ContractTypeWrapper> types) {
			this.types = types;
		}

		@Override
		public int getSize() {
			return types.size();
		}

		@Override
		public ContractTypeWrapper getElementAt(int i) {
			return types.get(i);
		}
	}
	
	/**
	 * JList.setModel clears the selection, so this is called before the configured contract types
	 * are reselected, and it picks up the current result of getAllContractTypes.
	 */
	private void resetContractTypeListModel() {
		contractTypesList.setModel(new ContractTypeListModel(filterData.getAllContractTypes()));
	}
	
	/**
	 * Shows each entry by the title ContractTypeHelper gives for its type, using the list's
	 * selection colours for selected rows.
	 */
	public class ContractTypeRenderer extends JLabel implements ListCellRenderer<ContractTypeWrapper> {
		public ContractTypeRenderer() {
			// A JLabel is transparent by default; without this the selection background would not
			// be painted.
			setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends ContractTypeWrapper> list, ContractTypeWrapper contractType, int index,
				boolean isSelected, boolean cellHasFocus) {
	        setText(ContractTypeHelper.getTitle(contractType.getType()));
	        if (isSelected) {
	            setBackground(list.getSelectionBackground());
	            setForeground(list.getSelectionForeground());
	        } else {
	            setBackground(list.getBackground());
	            setForeground(list.getForeground());
	        }
	        return this;
		}
	}
	
	/**
	 * Text comes from Lang, keyed by the TradeType class and the constant's name.
	 */
	public class TradeTypeRenderer extends JLabel implements ListCellRenderer<TradeType> {
		public TradeTypeRenderer() {
			setOpaque(true);
		}
		
		public Component getListCellRendererComponent(JList<? extends TradeType> list, TradeType contractType, int index,
                boolean isSelected, boolean cellHasFocus) {
	        if (isSelected) {
	            setBackground(list.getSelectionBackground());
	            setForeground(list.getSelectionForeground());
	        } else {
	            setBackground(list.getBackground());
	            setForeground(list.getForeground());
	        }
	        setText(Lang.instance().getLocalString(TradeType.class, contractType.name()));
	        return this;
		}
	}
	
	/**
	 * Only stores the data; no widgets exist until a subclass sets the use flags and calls
	 * initComponents.
	 */
	public ViewFilterDialog(Frame parent, boolean modal, ViewFilterData filterData) {
		super(parent, modal);
		this.filterData = filterData;
	}
	
	public ViewFilterData getConfigModel() {
		return this.filterData;
	}

	protected boolean isUseSegments() {
		return useSegments;
	}

	protected void setUseSegments(boolean useSegments) {
		this.useSegments = useSegments;
	}

	protected boolean isUseContractTypes() {
		return useContractTypes;
	}

	protected void setUseContractTypes(boolean useContractTypes) {
		this.useContractTypes = useContractTypes;
	}

	public boolean isUseUnderlyings() {
		return useUnderlyings;
	}

	/**
	 * When both underlyings and segments are used, every user change of the segment selection
	 * rebuilds the underlyings list.
	 */
	public void setUseUnderlyings(boolean useUnderlyings) {
	    this.useUnderlyings = useUnderlyings;
	}
	
	protected boolean isUseTradeTypes() {
		return useTradeTypes;
	}

	protected void setUseTradeTypes(boolean useTradeTypes) {
		this.useTradeTypes = useTradeTypes;
	}

	protected boolean isUseAccounts() {
		return useAccounts;
	}
	
	protected void setUseAccounts(boolean useAccounts) {
		this.useAccounts = useAccounts;
	}
	
	protected boolean isUseSides() {
		return useSides;
	}
	
	protected void setUseSides(boolean useSides) {
		this.useSides = useSides;
	}
	
	/**
	 * setSelectedIndices needs a primitive int[], so each Integer is unboxed into a new array of
	 * the same length.
	 */
	private int[] toIntArray(List<Integer> list) {
		int[] ret = new int[list.size()];
		for (int i=0;i<ret.length;i++) {
			ret[i] = list.get(i);
		}
		return ret;
	}
	
	/**
	 * Reselects the saved values in each enabled list by comparing every model element with the
	 * configured list through contains (equals); configured values that are not in the model are
	 * dropped without notice.
	 */
	public void loadLastConfiguration() {
		log.info("loadLastConfiguration()");
		
		configLoading = true;
		// One counter, reset before each section, counts the matches written into that section's
		// index array.
		int idx=0;
		// if the user is observing no segments,select "ALL"
		if (useSegments){
			List<Segment> selectedSegments=filterData.getConfiguredSegments();	
			if (selectedSegments!=null){
				// An empty configuration stands for no filter and is shown as ALL; the entry is
				// added to the list returned by filterData itself.
				if (selectedSegments.isEmpty()){
					selectedSegments.add(Segment.ALL_SEGMENTS);					
				}				
				List<Integer> indexes = new ArrayList<Integer>(16);
				for (int i = 0; i < segmentsList.getModel().getSize(); i++) {
					if (selectedSegments.contains(segmentsList.getModel().getElementAt(i))) {
						indexes.add(i);
					}
				}
				segmentsList.setSelectedIndices(toIntArray(indexes));
			}
		}
		if (useContractTypes) {
			// Rebuilds the model first so the indices found below refer to the current contract
			// types.
			resetContractTypeListModel();
			List<ContractTypeWrapper> selectedContractTypes = filterData.getConfiguredContractTypes();
			if (selectedContractTypes != null) {
				if (selectedContractTypes.isEmpty()) {
					selectedContractTypes.add(ContractTypeWrapper.ALL);
				}				
				// The array is sized to the configured count and trimmed to the matches found;
				// e.g. configured [A, X] against model [ALL, A, B] finds only A, so idx is 1 and
				// the selection is {1}.
				int[] selectedPtypesIdx = new int[selectedContractTypes.size()];
				idx = 0;
				ListModel<ContractTypeWrapper> listModel = contractTypesList.getModel();
				for (int i = 0; i < listModel.getSize(); ++i) {
					if (selectedContractTypes.contains(listModel.getElementAt(i))) {
						selectedPtypesIdx[idx++] = i;
					}
				}
				this.contractTypesList.setSelectedIndices(Arrays.copyOf(selectedPtypesIdx, idx));
			}
		}
		if (useUnderlyings){
		    // Rebuilds the underlyings from the segments just restored above, which is why
		    // segments come first; the rebuild selects ALL, and the lines below replace that with
		    // the saved choice.
		    updateUnderlyingsModel();
			List<Underlying> selectedProducts=filterData.getConfiguredUnderlyings();			
			if(selectedProducts!=null){
				if (selectedProducts.isEmpty()){
					selectedProducts.add(Underlying.ALL_UNDERLYINGS);
				}				
				int[] selectedProductsIdx=new int[selectedProducts.size()];
				idx=0;
				ListModel<Underlying> listModel = productsList.getModel();
				for(int i=0;i<listModel.getSize();++i){
					if (selectedProducts.contains(listModel.getElementAt(i))){
						selectedProductsIdx[idx++]=i;
					}
				}
				this.productsList.setSelectedIndices(Arrays.copyOf(selectedProductsIdx, idx));
			}
		}
		
		if (useTradeTypes){
			List<TradeType> selectedTradeTypes = filterData.getConfiguredTradeTypes();
			if (selectedTradeTypes != null){
				if (selectedTradeTypes.isEmpty()){ // if the user is observing no trade types, select "ALL"
					selectedTradeTypes.add(TradeType.ALL_TYPES);
				}				
				int[] selectedTradeTypesIdx=new int[selectedTradeTypes.size()];
				idx=0;
				ListModel<TradeType> listModel = tradeTypesList.getModel();
				for (int i=0 ; i< listModel.getSize();++i){
					if (selectedTradeTypes.contains(listModel.getElementAt(i))){
						selectedTradeTypesIdx[idx++]=i;
					}
				}
				this.tradeTypesList.setSelectedIndices(Arrays.copyOf(selectedTradeTypesIdx, idx));
			}
		}
		
		// Unlike the sections above, accounts and sides have no ALL fallback: an empty or null
		// configuration leaves the current selection as it is.
		if (useAccounts){
			List<Account> selectedAccounts = filterData.getConfiguredAccounts();
			if (selectedAccounts!=null&& selectedAccounts.size()>0){			
				int[] selectedAccountsIdx=new int[selectedAccounts.size()];
				idx=0;
				ListModel<Account> listModel = accountsList.getModel();
				for(int i=0;i<listModel.getSize();++i){
					if (selectedAccounts.contains(listModel.getElementAt(i))){
						selectedAccountsIdx[idx++]=i;
					}
				}
				this.accountsList.setSelectedIndices(Arrays.copyOf(selectedAccountsIdx, idx));
			}		
		}
		if (useSides){
			List<Side> selectedSides = filterData.getConfiguredSides();
			if (selectedSides!=null&& selectedSides.size()>0){			
				int[] selectedSidesIdx=new int[selectedSides.size()];
				idx=0;
				ListModel<Side> listModel = sidesList.getModel();
				for(int i=0;i<listModel.getSize();++i){
					if (selectedSides.contains(listModel.getElementAt(i))){
						selectedSidesIdx[idx++]=i;
					}
				}
				this.sidesList.setSelectedIndices(Arrays.copyOf(selectedSidesIdx, idx));
			}		
		}
		// From here on, selection changes are treated as user input again.
		configLoading = false;
	}

	/**
	 * Subclasses place the created labels and scroll panes into selectionPanel; it is called from
	 * initComponents after every enabled widget exists and before the buttons panel is added and
	 * the dialog packed.
	 */
	protected abstract void initVisibleComponents();

	/**
	 * For initVisibleComponents: a list under its label.
	 */
	protected static JPanel column(Component label, Component list) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, BorderLayout.NORTH);
		// BorderLayout gives the centre spare space, so the list, not the label, grows when the
		// dialog is resized.
		panel.add(list, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * A ServiceException is logged and null is returned.
	 */
	private ProductsService getProductsService() {
		ProductsService service = null;
		try {
			service = ServiceManager.getInstance().getService(ProductManager.class);
		} catch (ServiceException e) {
			log.error("", e);
		}
		return service;
	}

	/**
	 * Collects the distinct underlyings of the products in the given segments, in the order first
	 * met; products whose underlying is null are skipped.
	 */
	private List<Underlying> getUnderlyings(List<Segment> segments) {
		List<Underlying> result = new ArrayList<Underlying>();
		List<IProduct> products = getProductsService().getProducts(segments);
		for (IProduct product : products) {
			Underlying u = product.getUnderlying();
			if ((u != null) && !result.contains(u)) {
				result.add(u);
			}
		}			
		return result;
	}
	
	/**
	 * Replaces the underlyings model with one built from the segments now selected and selects
	 * ALL, so any earlier underlying choice is lost.
	 */
	private void updateUnderlyingsModel() {			
	    List<Segment> segments = this.segmentsList.getSelectedValuesList();
	    // A selection of ALL alone is expanded to every segment; e.g. selecting [ALL] queries
	    // getAllSegments(), while [S1, S2] queries just those two.
	    if (segments.size() == 1 && segments.get(0).equals(Segment.ALL_SEGMENTS)) {
            segments = filterData.getAllSegments();
        }
        final List<Underlying> underlyingsList = getUnderlyings(segments );
        // ALL is inserted at index 0, which the products listener and cleanView rely on.
        underlyingsList.add(0, Underlying.ALL_UNDERLYINGS); // ALL
		this.productsList.setModel(new AbstractListModel<Underlying>() {
			@Override
			public int getSize() {
				return underlyingsList.size();
			}

			@Override
			public Underlying getElementAt(int i) {
				return underlyingsList.get(i);
			}
		});
		this.productsList.setSelectedIndices(new int[] { 0 });
	}
	
	/**
	 * Creates only the widgets whose use flag is set, wires their listeners, the three buttons and
	 * the layout, then packs the dialog.
	 */
	protected void initComponents() {

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(true);
		
		selectionPanel = new JPanel();
		selectionPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		buttonsPanel = new JPanel();
		acceptBtn = new JButton();
		cancelBtn = new JButton();
		cleanBtn=new JButton();

		if (useSegments){
			segmentsLabel = new JLabel();
			segmentsScrollPane = new JScrollPane();
			segmentsList = new JList<Segment>();
			
			segmentsLabel.setText(Lang.instance().getLocalString(I18N.ViewFilterDialog_segments));

			// Reads filterData on every call instead of copying, so a changed segment list shows
			// up on the next repaint, though no change event is fired.
			segmentsList.setModel(new AbstractListModel<Segment>() {
				public int getSize() { return ViewFilterDialog.this.filterData.getAllSegments().size(); }
				public Segment getElementAt(int i) { return ViewFilterDialog.this.filterData.getAllSegments().get(i); }
			});
			
			segmentsScrollPane.setViewportView(segmentsList);

			segmentsList.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (log.isDebugEnabled()) {
						log.debug("segmentsList.SelectionModel.valueChanged()");
					}

					// Trace for the user selecting indices {0, 2}: underlyings are first rebuilt
					// for [ALL, S2]; then the selection is reset to {0}, which fires this listener
					// again and rebuilds them for all segments.
					if (!configLoading){
						if (useUnderlyings) {
	                        updateUnderlyingsModel();
	                    }
						// if the user is observing all segments, segmentsList=ALL
						// the user cannot observe ALL SEGMENTS + other segments
						int[] selectedIndices = segmentsList.getSelectedIndices();	
						// getSelectedIndices returns ascending indices, so index 0 comes first
						// whenever ALL is part of a selection of two or more, and the whole
						// selection collapses to ALL.
						if(selectedIndices.length>1){
							if (selectedIndices[0]==0){ // if ALL is selected as first item then reset selection
								segmentsList.setSelectedIndices(new int[] {0});
							}	
						}					
					}
				}
			});
		}
		if (useContractTypes){
			contractTypesLabel = new JLabel();
			contractTypesScrollPane = new JScrollPane();
			contractTypesList = new JList<ContractTypeWrapper>();
			
			contractTypesLabel.setText(Lang.instance().getLocalString(I18N.ViewFilterDialog_contractTypes));
			

			// The list needs a model before the renderer and loadLastConfiguration use it.
			resetContractTypeListModel();
			
			contractTypesScrollPane.setViewportView(contractTypesList);

			contractTypesList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (!configLoading){
						// if the user is observing all contractTypes, select ALL
						// in the contractTypesList
						// the user cannot observe ALL + other ptypes
						int[] selectedIndices = contractTypesList.getSelectedIndices();
						// Same rule as for segments: any selection of two or more that includes
						// index 0 becomes ALL alone.
						if(selectedIndices.length>1){
							if (selectedIndices[0] == 0){ // if ALL is selected as first item then reset selection
								contractTypesList.setSelectedIndices(new int[] {0});
							}			
						}					
					}
				}
			});
			contractTypesList.setCellRenderer(new ContractTypeRenderer());
		}
		if (useUnderlyings){			
		    // No model is set here; the list stays empty until updateUnderlyingsModel runs from
		    // loadLastConfiguration or from a segment change.
		    productsLabel = new JLabel(Lang.instance().getLocalString(I18N.ViewFilterDialog_products));
		    productsScrollPane = new JScrollPane();
		    productsList = new JList<Underlying>();
			
			productsScrollPane.setViewportView(productsList);
			productsList.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (log.isDebugEnabled()) {
						log.debug("productsList.SelectionModel.valueChanged()");
					}
					
					if (!configLoading){
						// if the user is observing all products, select ALL
						// in the productsList
						// the user cannot observe ALL PRODUCTS + other products
						int[] selectedIndices = productsList.getSelectedIndices();
						// Same ALL collapse as for segments, relying on ALL being at index 0 as
						// updateUnderlyingsModel puts it.
						if(selectedIndices.length>1){
							if (selectedIndices[0] == 0){ // if ALL is selected as first item then reset selection
								productsList.setSelectedIndices(new int[] {0});
							}
						}					
					}
				}
			});
		}
		
		
		if (useTradeTypes){
			tradeTypesLabel = new JLabel();
			tradeTypesScrollPane = new JScrollPane();
			tradeTypesList = new JList<TradeType>();
			
			tradeTypesLabel.setText(Lang.instance().getLocalString(I18N.ViewFilterDialog_tradeTypes));

			// Like the segment model, this reads filterData's trade types on each access.
			tradeTypesList.setModel(new AbstractListModel<TradeType>() {
				public int getSize() { return ViewFilterDialog.this.filterData.getAllTradeTypes().size(); }
				public TradeType getElementAt(int i) { return ViewFilterDialog.this.filterData.getAllTradeTypes().get(i); }
			});
			
			tradeTypesScrollPane.setViewportView(tradeTypesList);

			tradeTypesList.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (!configLoading){
						// if the user is observing all tradeTypes, select ALL
						// in the tradeTypesList
						// the user cannot observe ALL + other ptypes
						int[] selectedIndices = tradeTypesList.getSelectedIndices();
						// Same ALL collapse; index 0 of the trade types is treated as ALL.
						if(selectedIndices.length>1){
							if (selectedIndices[0] == 0){ // if ALL is selected as first item then reset selection
								tradeTypesList.setSelectedIndices(new int[] {0});
							}
						}					
					}
				}
			});
			
			tradeTypesList.setCellRenderer(new TradeTypeRenderer());
		}
		
		// Accounts get no selection listener, so any combination of accounts can be selected.
		if (useAccounts){
			accountsLabel = new JLabel();
			accountsList = new JList<Account>();
			accountsScrollPane = new JScrollPane();			
			accountsLabel.setText(Lang.instance().getLocalString(I18N.ViewFilterDialog_accounts));

			accountsList.setModel(new AbstractListModel<Account>() {
				public int getSize() { return ViewFilterDialog.this.filterData.getAllAccounts().size(); }
				public Account getElementAt(int i) { return ViewFilterDialog.this.filterData.getAllAccounts().get(i); }
			});			
			accountsScrollPane.setViewportView(accountsList);
		}
		
		if (useSides){
			sidesLabel = new JLabel();
			sidesScrollPane = new JScrollPane();
			sidesList = new JList<Side>();
			
			sidesLabel.setText(Lang.instance().getLocalString(I18N.ViewFilterDialog_sides));

			// The choices are the Side constants in declaration order, not data from filterData.
			sidesList.setModel(new AbstractListModel<Side>() {
				public int getSize() { return Side.values().length; }
				public Side getElementAt(int i) { return Side.values()[i]; }
			});	
			sidesScrollPane.setViewportView(sidesList);
		}
		
		// Selection lists take the centre; the buttons are added to the south only after
		// initVisibleComponents has filled selectionPanel.
		getContentPane().add(selectionPanel, BorderLayout.CENTER);

		// The apply text is looked up with a literal key, unlike the other buttons, which use I18N
		// constants.
		acceptBtn.setText(Lang.instance().getLocalString("FilterDialog.APPLY"));
		acceptBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				acceptBtnActionPerformed(evt);
			}
		});
		buttonsPanel.add(acceptBtn);

		cancelBtn.setText(Lang.instance().getLocalString(I18N.exit));
		cancelBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelBtnActionPerformed(evt);
			}
		});
		buttonsPanel.add(cancelBtn);

		cleanBtn.setText(Lang.instance().getLocalString(I18N.clearSelection));
		cleanBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cleanBtnActionPerformed(evt);
			}
		});
		buttonsPanel.add(cleanBtn);

		// Runs after all enabled widgets and the buttons exist, so the subclass can lay out any of
		// them.
		initVisibleComponents();
		
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		// Sizes the dialog to the preferred sizes of what the subclass laid out.
		pack();
	}

	// Code for dispatching events from components to event handlers.

	private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {
		// Closes without saving anything; filterData's configured values stay as they were.
		this.dispose();
	}

	private void acceptBtnActionPerformed(java.awt.event.ActionEvent evt) {
		// If validation fails the dialog stays open and nothing is saved or committed.
		if (validateFields()){
			saveNewConfiguration();
			// Committed only after all setConfigured* calls, so filterData receives the complete
			// new selection in one commit.
			filterData.commitChanges();
			this.dispose();
		}										
	}

	/**
	 * Copies each enabled list's selected values into filterData; an empty selection is stored as
	 * an empty list, which loadLastConfiguration later shows as ALL for segments, contract types,
	 * underlyings and trade types.
	 */
	private void saveNewConfiguration(){
		log.info("saveNewConfiguration(");
		if (useSegments) {
			List<Segment> segments= segmentsList.getSelectedValuesList();
			filterData.setConfiguredSegments(segments);
		}
		
		if (useContractTypes){
			List<ContractTypeWrapper> contractTypes = contractTypesList.getSelectedValuesList();
			filterData.setConfiguredContractTypes(contractTypes);
		}
		if (useUnderlyings){
		    List<Underlying> underlyings = productsList.getSelectedValuesList();
		    filterData.setConfiguredUnderlyings(underlyings);
		}
		
		if (useTradeTypes){
			List<TradeType> tradeTypes = tradeTypesList.getSelectedValuesList();
			filterData.setConfiguredTradeTypes(tradeTypes);		
		}	
		
		if (useAccounts){
			List<Account> accounts= accountsList.getSelectedValuesList();
			filterData.setConfiguredAccounts(accounts);	
		}
		
		if (useSides){
			List<Side> sides= sidesList.getSelectedValuesList();
			filterData.setConfiguredSides(sides);	
		}
	}
	
	/**
	 * Subclasses return false to keep the dialog open and skip saving.
	 */
	protected abstract boolean validateFields();

	private void cleanBtnActionPerformed(java.awt.event.ActionEvent evt) {
		cleanView();
	}

	/**
	 * Resets segments, underlyings, trade types and contract types to index 0 (ALL); accounts and
	 * sides keep their selection. The segment reset also fires its listener, so underlyings are
	 * rebuilt for all segments.
	 */
	public void cleanView(){
		if (useSegments){
			this.segmentsList.setSelectedIndices(new int[] {0});
		}
		if (useUnderlyings){
		    this.productsList.setSelectedIndices(new int[] {0});
		}
		if (useTradeTypes){
			this.tradeTypesList.setSelectedIndices(new int[] {0});
		}
		if (useContractTypes){
			this.contractTypesList.setSelectedIndices(new int[] {0});
		}
	}

}
