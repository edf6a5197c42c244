/*
 * Swing dialog where the user picks contract types, segments, optional underlyings and a view
 * title, then hands that choice to the owning ProductsView. The constructor fills the segments
 * field before initComponents, because the segment list model copies that field when it is
 * created. The contract type model is only installed by loadLastSelection. That method restores
 * the view's saved choices in a fixed order: segments, then contract types, then the underlyings
 * list is rebuilt, then the saved underlyings are reselected. The underlyings list holds only
 * underlyings of products that match the current type and segment selection. Accept checks that
 * the title is non-empty and that at least one type and one segment are selected, then calls the
 * view and disposes the dialog.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.contractTypes.ContractTypeWrapper;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductTypesSelectionDialog extends javax.swing.JDialog 
{
    private static final Log log = LogFactory.getLog(ProductTypesSelectionDialog.class);

    private JLabel SegmentsLbl;
    private JScrollPane UnderlyingsScrollPane;
    private JButton acceptBtn;
    private JButton getUnderlyingsButton;
    private JButton cleanBtn;
    private JPanel buttonsPanel;
    private JButton cancelBtn;
    private JTextField titleFld;
    private JLabel pTypesLbl;
    private JList<ContractTypeWrapper> contractTypesList;
    private JScrollPane pTypesScrollPane;
    private JList<Segment> segmentsList;
    private JScrollPane segmentsScrollPane;
    private JPanel selectionPanel;
    private JLabel titleLbl;
    private JLabel underlyingsLbl;
    private JList<Underlying> underlyingsList;

    private final ProductsView prodView;
    /**
     * Starts as an empty list and is replaced by getAllSegments; the segment list model keeps its
     * own array copy, so changing this field after initComponents does not change what the list
     * shows.
     */
    private List<Segment> segments = new ArrayList<>();

    /** Creates new form ProductTypesSelection */
    public ProductTypesSelectionDialog(java.awt.Frame parent, boolean modal, ProductsView view)
    {
        super(parent, modal);
        this.prodView = view;
        // Must run before initComponents, whose anonymous segment model reads this field once, at
        // construction.
        getAllSegments();
        initComponents();
    }

    /**
     * Unboxes the collected indexes into the int[] form that JList.setSelectedIndices expects.
     */
    private int[] toIntArray(List<Integer> list)
    {
        int[] ret = new int[list.size()];
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = list.get(i);
        }
    
        return ret;
    }

    /**
     * Restores the selections stored in the view; the order matters because loadLists filters
     * products by whatever segments and contract types are selected at that moment, so those must
     * be selected first, and the underlyings can only be reselected after their model has been
     * rebuilt.
     */
    public void loadLastSelection()
    {
        Set<Segment> selectedSegments = this.prodView.getSegmentsSelectedForPtypesSelectionDialog();
        if (selectedSegments != null && selectedSegments.size() > 0)
        {
            // The capacity of 16 is only a starting size; the list grows if more segments match.
            List<Integer> indexes = new ArrayList<>(16);
            for (int i = 0; i < segmentsList.getModel().getSize(); i++)
            {
                if (selectedSegments.contains(segmentsList.getModel().getElementAt(i)))
                {
                    indexes.add(i);
                }
            }
            // Segments saved in the view but no longer in the list are skipped, so only entries
            // still present get selected.
            this.segmentsList.setSelectedIndices(toIntArray(indexes));
        }

        // A new model is built on every call, so the contract types are fetched from the service
        // again; JList.setModel also clears any earlier selection in this list.
        contractTypesList.setModel(new ContractTypeListModel());

        Set<ContractType> selectedPtypes = this.prodView.getPtypesSelectedForPtypesSelectionDialog();
        if (selectedPtypes != null && selectedPtypes.size() > 0)
        {
            // Each list entry has a distinct type, so there are never more matches than saved
            // types. Example: 3 saved types of which 2 are still offered fill [i, j, 0], and
            // copyOf trims this to [i, j].
            int[] selectedPtypesIdx = new int[selectedPtypes.size()];
        	int idx = 0;
            for (int i = 0; i < contractTypesList.getModel().getSize(); i++)
            {
                if (selectedPtypes.contains(this.contractTypesList.getModel().getElementAt(i).getType()))
                {
                    selectedPtypesIdx[idx++] = i;
                }
            }
            this.contractTypesList.setSelectedIndices(Arrays.copyOf(selectedPtypesIdx, idx));
        }

        // Rebuilds the underlyings from the segments and contract types just selected, before the
        // saved underlyings are looked up.
        loadLists();
        
        Set<Underlying> selectedUnderlyings = this.prodView.getUnderlyingSelectedForPtypesSelectionDialog();
        if (selectedUnderlyings != null && selectedUnderlyings.size() > 0)
        {
            // loadUnderlyingList adds each underlying only once, so each saved underlying matches
            // at most one entry and this array is large enough; copyOf drops the unused tail.
            int[] selectedUnderlyingsIdx = new int[selectedUnderlyings.size()];
                    int idx = 0;
            for (int i = 0; i < underlyingsList.getModel().getSize(); i++)
            {
                if (selectedUnderlyings.contains(this.underlyingsList.getModel().getElementAt(i)))
                {
                    selectedUnderlyingsIdx[idx++] = i;
                }
            }
            this.underlyingsList.setSelectedIndices(Arrays.copyOf(selectedUnderlyingsIdx, idx));
        }
        
        String selectedTitle = this.prodView.getTitleSelectedForPtypesSelectionDialog();
        // The text field keeps its current text when the view has no saved title.
        if (selectedTitle != null)
        {
            titleFld.setText(selectedTitle);
        }
    }

    /**
     * Returns an empty set after logging if the products service throws.
     */
    private Set<ContractType> getContractTypes()
    {
        try
        {
            ProductsService pSrv = ServiceManager.getInstance().getService(ProductManager.class);
            return pSrv.getAllContractTypes();
        } catch (ServiceException e)
        {
            log.error("", e);
            // An empty set gives a contract type list with no entries, so accept will always fail
            // the type check until the service responds.
            return new HashSet<>();
        }

    }

    /**
     * Keeps the iteration order of the given collection; nothing is sorted here.
     */
    private ContractTypeWrapper[] buildContractTypeWrapperArray(Collection<ContractType> contractTypes)
    {
        ContractTypeWrapper[] result = new ContractTypeWrapper[contractTypes.size()];

        int i = 0;

        for (ContractType type : contractTypes)
        {
            result[i++] = ContractTypeWrapper.wrap(type);
        }

        return result;
    }

    /**
     * Read-only model whose wrapper array is built once, when the model is created, from the
     * service's current contract types. It fires no change events, so showing newer types means
     * installing a new instance.
     */
    private class ContractTypeListModel extends AbstractListModel<ContractTypeWrapper>
    {
        ContractTypeWrapper[] pTypes = buildContractTypeWrapperArray(getContractTypes());

        @Override
        public int getSize()
        {
            return this.pTypes.length;
        }

        @Override
        public ContractTypeWrapper getElementAt(int i)
        {
            return this.pTypes[i];
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */

    private void initComponents()
    {
        this.selectionPanel = new javax.swing.JPanel();
        this.SegmentsLbl = new javax.swing.JLabel();
        this.segmentsScrollPane = new javax.swing.JScrollPane();
        this.segmentsList = new javax.swing.JList<>();
        this.pTypesLbl = new javax.swing.JLabel();
        this.pTypesScrollPane = new javax.swing.JScrollPane();
        // Until loadLastSelection runs, this list keeps JList's default empty model.
        this.contractTypesList = new javax.swing.JList<>();
        this.UnderlyingsScrollPane = new javax.swing.JScrollPane();
        this.underlyingsList = new javax.swing.JList<>();
        this.underlyingsLbl = new javax.swing.JLabel();
        this.getUnderlyingsButton = new javax.swing.JButton();
        this.titleLbl = new javax.swing.JLabel();
        this.titleFld = new javax.swing.JTextField();
        this.buttonsPanel = new javax.swing.JPanel();
        this.acceptBtn = new javax.swing.JButton();
        this.cancelBtn = new javax.swing.JButton();
        this.cleanBtn = new javax.swing.JButton();

        // Closing the window works like Cancel: the dialog is disposed and nothing is passed to
        // the view.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_title));
        setResizable(false);
        this.selectionPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        this.SegmentsLbl.setText(Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_segment));
        // The anonymous model copies the segments into an array once; getSize and getElementAt
        // serve that array only.
        this.segmentsList.setModel(new javax.swing.AbstractListModel<Segment>()
        {
            Segment[] segmentsArray = segments.toArray(new Segment[0]);

            @Override
            public int getSize()
            {
                return this.segmentsArray.length;
            }

            @Override
            public Segment getElementAt(int i)
            {
                return this.segmentsArray[i];
            }
        });
        this.segmentsScrollPane.setViewportView(this.segmentsList);

        this.pTypesLbl.setText(Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_contractTypes));

        this.pTypesScrollPane.setViewportView(this.contractTypesList);

        this.UnderlyingsScrollPane.setViewportView(this.underlyingsList);

        this.underlyingsLbl.setText(Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_product));

        this.getUnderlyingsButton.setText(Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_getProducts));
        this.getUnderlyingsButton.setToolTipText(Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_getProducts_tooltip));
        // Rebuilds the underlyings from the current type and segment selections; setting the new
        // model drops any underlying selected before.
        this.getUnderlyingsButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                loadLists();
            }
        });

        this.titleLbl.setText(Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_enterViewTitle));

        javax.swing.GroupLayout selectionPanelLayout = new javax.swing.GroupLayout(this.selectionPanel);
        this.selectionPanel.setLayout(selectionPanelLayout);
        // Horizontal layout: a column of labels, the contract type and segment panes at a fixed
        // width of 180, a column holding the underlyings label and button, the underlyings pane at
        // a fixed width of 146, and the title field spanning the row below.
        selectionPanelLayout.setHorizontalGroup(selectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(selectionPanelLayout.createSequentialGroup().addGap(20, 20, 20).addGroup(selectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(selectionPanelLayout.createSequentialGroup().addGroup(selectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING,false).addComponent(this.titleFld,javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.LEADING,selectionPanelLayout.createSequentialGroup().addGroup(selectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(this.pTypesLbl).addComponent(this.SegmentsLbl)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(selectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addComponent(this.pTypesScrollPane,javax.swing.GroupLayout.PREFERRED_SIZE,180,javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(this.segmentsScrollPane,javax.swing.GroupLayout.PREFERRED_SIZE,180,javax.swing.GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18).addGroup(selectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addComponent(this.getUnderlyingsButton).addComponent(this.underlyingsLbl)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.UnderlyingsScrollPane,javax.swing.GroupLayout.PREFERRED_SIZE,146,javax.swing.GroupLayout.PREFERRED_SIZE))).addContainerGap(14, Short.MAX_VALUE)).addGroup(selectionPanelLayout.createSequentialGroup().addComponent(this.titleLbl,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE).addGap(302, 302, 302)))));
        // Vertical layout: the contract type pane is fixed at 144 high with the segment pane (73
        // high) below it, the underlyings pane sits beside them, and the title label and field
        // follow underneath.
        selectionPanelLayout.setVerticalGroup(selectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(selectionPanelLayout.createSequentialGroup().addContainerGap().addGroup(selectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(selectionPanelLayout.createSequentialGroup().addComponent(this.pTypesLbl).addGap(148, 148, 148).addComponent(this.SegmentsLbl)).addGroup(selectionPanelLayout.createSequentialGroup().addComponent(this.pTypesScrollPane,javax.swing.GroupLayout.PREFERRED_SIZE,144,javax.swing.GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(this.segmentsScrollPane,javax.swing.GroupLayout.PREFERRED_SIZE,73,javax.swing.GroupLayout.PREFERRED_SIZE)).addGroup(selectionPanelLayout.createSequentialGroup().addComponent(this.underlyingsLbl).addGap(82, 82, 82).addComponent(this.getUnderlyingsButton)).addComponent(this.UnderlyingsScrollPane,javax.swing.GroupLayout.PREFERRED_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.PREFERRED_SIZE)).addGap(27, 27, 27).addComponent(this.titleLbl).addGap(18, 18, 18).addComponent(this.titleFld,javax.swing.GroupLayout.PREFERRED_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(21, Short.MAX_VALUE)));
        getContentPane().add(this.selectionPanel, java.awt.BorderLayout.CENTER);

        this.acceptBtn.setText(Lang.instance().getLocalString(I18N.accept));
        this.acceptBtn.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                acceptBtnActionPerformed(evt);
            }
        });

        this.buttonsPanel.add(this.acceptBtn);

        this.cancelBtn.setText(Lang.instance().getLocalString(I18N.exit));
        this.cancelBtn.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelBtnActionPerformed(evt);
            }
        });

        this.buttonsPanel.add(this.cancelBtn);

        this.cleanBtn.setText(Lang.instance().getLocalString(I18N.clearSelection));
        this.cleanBtn.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cleanBtnActionPerformed(evt);
            }
        });

        this.buttonsPanel.add(this.cleanBtn);

        getContentPane().add(this.buttonsPanel, java.awt.BorderLayout.SOUTH);

        // Sizes the dialog to the preferred sizes set by the layout; setResizable(false) above
        // keeps that size.
        pack();
    }

    // Action "Cancel"
    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Leaves the view and its stored selections untouched.
        dispose();
    }

    // Accept
    private void acceptBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
        String title = this.titleFld.getText();

        // LinkedHashSet keeps the contract types in list order, since getSelectedValuesList
        // returns them by ascending index.
        Set<ContractType> ptypesSelected = new LinkedHashSet<>();
        for(ContractTypeWrapper wrapper : this.contractTypesList.getSelectedValuesList()) 
        {
        	ptypesSelected.add(wrapper.getType());
        }
        		
        Set<Segment> segmentsSelected = new HashSet<>(this.segmentsList.getSelectedValuesList());
        Set<Underlying> underlyingSelected = new HashSet<>(this.underlyingsList.getSelectedValuesList());

        // The && short-circuits, so an empty title shows only the title error, and at most one
        // error dialog appears per click. No underlying has to be selected; an empty set is passed
        // on as is.
        if (isValidTitle(title) && isNotEmptyInput(ptypesSelected, segmentsSelected))
        {
            // The view is loaded before its section separators are activated, and the dialog is
            // disposed only on success; after a failed check it stays open so the user can correct
            // the input.
            this.prodView.loadWithProducts(title, ptypesSelected, segmentsSelected, underlyingSelected);
            this.prodView.activateSeparators(this.prodView.getSectionSeparators(), true);
            this.dispose();
        }
    }

    private void cleanBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
        cleanView();
    }

    /**
     * Reports an error dialog as a side effect and returns false unless both collections hold at
     * least one element.
     */
    private boolean isNotEmptyInput(Collection<ContractType> ptypesSelected, Collection<Segment> segmentsSelected)
    {
        if (ptypesSelected.size() > 0 && segmentsSelected.size() > 0) return true;

        JOptionPane.showMessageDialog(this,
            Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_error_segmentAndContractTypeRequired),
            Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_error_title), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    private boolean isValidTitle(String title)
    {
        // Only the empty string is rejected; a title of spaces, such as "  ", passes because
        // isEmpty does not trim.
        if (!title.isEmpty()) return true;

        JOptionPane.showMessageDialog(this,
            Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_error_titleRequired),
            Lang.instance().getLocalString(I18N.ProductTypesSelectionDialog_error_title), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    private void getAllSegments()
    {
        // The returned list is assigned directly; no copy is made here.
        this.segments = SegmentProcessing.instance().getSegments();
    }

    /**
     * Fetches every product from the products service and rebuilds the underlyings list; on a
     * ServiceException it only logs, and the list keeps its earlier model.
     */
    private void loadLists()
    {
        try
        {
            ProductsService prodSrv = ServiceManager.getInstance().getService(ProductManager.class);
            List<IProduct> prodList = prodSrv.getAllProducts();
            loadUnderlyingList(prodList);
        } catch (ServiceException e)
        {
            log.error(e, e);
        }
    }

    /**
     * Unwraps the selected contract types and keeps their list order.
     */
    private Set<ContractType> getSelectedContractTypes()
    {
        Set<ContractType> result = new LinkedHashSet<>();
        
        for(ContractTypeWrapper wrapper : this.contractTypesList.getSelectedValuesList())
        {
            result.add(wrapper.getType());
        }
        
        return result;
    }
    
    /**
     * A product adds its underlying only if both its type and its segment are selected; null
     * underlyings are skipped, and duplicates (by equals) are dropped with a linear contains
     * check, so order follows first appearance. Example: products (type X, segment S, underlying
     * U1), (X, S, U1) and (Y, S, U2), with X and S selected, give [U1]. With nothing selected in
     * either list, the result is empty.
     */
    private void loadUnderlyingList(List<IProduct> prodList)
    {
        Collection<ContractType> productTypesSelected = getSelectedContractTypes();

        List<Segment> segmentsSelected = this.segmentsList.getSelectedValuesList();

        DefaultListModel<Underlying> listModel = new DefaultListModel<>();

        for (IProduct product : prodList)
        {
            if (productTypesSelected.contains(product.getType())
                && segmentsSelected.contains(product.getSegment()))
            {
                Underlying underlying = product.getUnderlying();
                if (underlying != null && !listModel.contains(underlying))
                {
                    listModel.addElement(underlying);
                }
            }
        }
        
        // Replacing the model also clears the underlyings selection.
        this.underlyingsList.setModel(listModel);
    }

    /**
     * Empties the underlyings, clears the segment and contract type selections and the title. Both
     * models stay in place, and the selections stored in the view are not changed.
     */
    public void cleanView()
    {
        DefaultListModel<Underlying> listModel = new DefaultListModel<>();
        underlyingsList.setModel(listModel);
        this.segmentsList.clearSelection();
        this.contractTypesList.clearSelection();
        this.titleFld.setText("");
    }
    
}
