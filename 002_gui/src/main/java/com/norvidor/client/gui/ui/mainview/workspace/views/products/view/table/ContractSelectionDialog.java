/*
 * Shows a non-modal dialog that lists available product ids not yet in the products view, lets the
 * user multi-select them and adds the chosen ones to the view's model. The private constructor
 * stores the model, builds the widgets, registers the close handler and makes the dialog visible;
 * only after that does the public constructor fill the list. Candidates are all products whose
 * status is not UNAVAILABLE, minus those already in the model, optionally kept only if they start
 * with a prefix, then sorted and coloured from the ProductsForUpdateAdmin holders. Accept adds
 * each selected symbol to the model, reports each failure in an error box, resets the model's
 * default order and closes the dialog.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.manager.IgnoredProductsHolder;
import com.norvidor.client.services.products.manager.KnownProductsHolder;
import com.norvidor.client.services.products.manager.NewProductsHolder;
import com.norvidor.client.services.products.manager.ProductsForUpdateAdmin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * Diálogo para agregar a la vista de productos los contratos que aún no están en ella.
 */

public class ContractSelectionDialog extends javax.swing.JDialog {
    private static final long serialVersionUID = 1L;

    private javax.swing.JButton acceptBtn;
    private javax.swing.JButton cancelBtn;
    private javax.swing.JButton cleanBtn;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<ProductEntry> prodList;
    private javax.swing.JLabel titleLbl;

    /**
     * Model of the products view; it supplies the ids already shown and receives the additions. It
     * is set once in the constructor.
     */
    private ProductsModel pmodel = null;

    /**
     * The word argument is an optional, case-sensitive prefix filter; null or empty lists every
     * candidate. The dialog is non-modal, so this constructor returns while the dialog stays open.
     */
    public ContractSelectionDialog(Frame parent, ProductsModel pmodel, String word) {
        this(parent, false, pmodel);
        // Runs after the private constructor has already called setVisible, so the list receives
        // its model while the dialog is on screen.
        loadProducts(word);
    }

    private ContractSelectionDialog(Frame parent, boolean modal, ProductsModel pmodel) {
        super(parent, modal);
        this.pmodel = pmodel;
        initComponents();
        // Must follow initComponents, because addWindowListener also shows the dialog, which
        // should already be packed.
        addWindowListener();
    }

    /**
     * Builds a new list model on each call and replaces prodList's model with it, so any earlier
     * contents and selection are dropped.
     */
    private void loadProducts(String word) {
        DefaultListModel<ProductEntry> listModel = new DefaultListModel<ProductEntry>();
        List<String> modelProds = pmodel.getProducts();
        List<String> allProds = getAllProducts();
        // getAllProducts returns a list created for this call, so the in-place removal done by
        // compareList changes no list held elsewhere.
        List<String> restProds = compareList(modelProds, allProds);
        addProdsToListModel(restProds, listModel, word);
        prodList.setModel(listModel);
    }

    private void addProdsToListModel(List<String> restProds,
            DefaultListModel<ProductEntry> listModel, String word) {
        // A null or empty word turns filtering off, so every remaining symbol is processed.
        boolean checkForWord = false;
        if (word != null && !word.isEmpty())
            checkForWord = true;
        // Sorts the caller's list in place by natural String order, which is case-sensitive; for
        // example "CLF5", "ESZ4" and "ES" become "CLF5", "ES", "ESZ4", and the word "ES" keeps the
        // last two.
        Collections.sort(restProds);
        for (String symbol : restProds) {
            // Equivalent to !checkForWord || symbol.startsWith(word).
            if ((checkForWord && symbol.startsWith(word)) || !checkForWord) {
                processSymbolData(listModel, symbol);
            }
        }
    }

    /**
     * Adds at most one entry per symbol, and the first matching holder wins: ignored gives red, on
     * screen gives gray, and new or known gives green. A symbol in both the ignored and new
     * holders is shown red. A symbol found in none of them is skipped, so the list can hold fewer
     * entries than restProds.
     */
    private void processSymbolData(DefaultListModel<ProductEntry> listModel,
            String symbol) {
        // The registry and the four holders are looked up again for every symbol, so each entry
        // reflects their state at that moment.
        ProductsForUpdateAdmin prodForAdmin = SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class);
        Collection<String> prodInScreen = prodForAdmin.getProductsInScreen().keySet();
        KnownProductsHolder knownProds = prodForAdmin.getKnownProducts();
        NewProductsHolder newProds = prodForAdmin.getNewProducts();
        IgnoredProductsHolder ignoredProds = prodForAdmin.getIgnoredProducts();

        if (ignoredProds.contains(symbol)) {
            Color color = java.awt.Color.red;
            ProductEntry pe = new ProductEntry(symbol, color);
            listModel.addElement(pe);
        } else if (prodInScreen.contains(symbol)) {
            Color color = java.awt.Color.gray;
            ProductEntry pe = new ProductEntry(symbol, color);
            listModel.addElement(pe);
        } else if (newProds.contains(symbol)) {
            Color color = java.awt.Color.green;
            ProductEntry pe = new ProductEntry(symbol, color);
            listModel.addElement(pe);
        } else if (knownProds.contains(symbol)) {
            Color color = java.awt.Color.green;
            ProductEntry pe = new ProductEntry(symbol, color);
            listModel.addElement(pe);
        }
    }

    /**
     * Returns a new mutable list of ids for every product whose status is not UNAVAILABLE, in the
     * order ProductUtils.getProducts returns them.
     */
    private List<String> getAllProducts() {
        List<String> allProds = new ArrayList<String>();
        List<IProduct> products = ProductUtils.getProducts();
        for (IProduct prod : products) {
            if (prod.getStatus() != Status.UNAVAILABLE) {
                allProds.add(prod.getId());
            }
        }
        return allProds;
    }

    /**
     * Removes from allProds, in place, every element equal to any id in modelProds, including
     * duplicates, and returns that same list. The argument order matters because only allProds is
     * changed.
     */
    private List<String> compareList(List<String> modelProds, List<String> allProds) {
        allProds.removeAll(modelProds);
        return allProds;
    }

    /**
     * Besides registering a handler that disposes the dialog when it is closed, this makes the
     * dialog visible, so it has to be the last step of construction.
     */
    private void addWindowListener() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ContractSelectionDialog.this.dispose();
            }
        });
        setVisible(true);
    }

    /**
     * Lays out a button bar in the south, a legend panel with a title and three italic labels in
     * the north, and the product list in the centre between two empty 30-pixel spacers. pack() at
     * the end sizes the dialog from these preferred sizes.
     */
    private void initComponents() {
        jPanel2 = new JPanel();
        acceptBtn = new JButton();
        cancelBtn = new JButton();
        cleanBtn = new JButton();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        titleLbl = new JLabel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jPanel4 = new JPanel();
        jScrollPane1 = new JScrollPane();
        prodList = new javax.swing.JList<ProductEntry>();
        jPanel5 = new JPanel();
        jPanel6 = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Lang.instance().getLocalString(
                I18N.contractSelectionDialog_title)); // NOI18N

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER));

        acceptBtn.setText(Lang.instance().getLocalString(I18N.accept)); // NOI18N
        acceptBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptBtnActionPerformed(evt);
            }
        });
        jPanel2.add(acceptBtn);

        cancelBtn.setText(Lang.instance().getLocalString(I18N.cancel)); // NOI18N
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });
        jPanel2.add(cancelBtn);

        cleanBtn.setText(Lang.instance().getLocalString(
                I18N.clearSelection)); // NOI18N
        cleanBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cleanBtnActionPerformed(evt);
            }
        });
        jPanel2.add(cleanBtn);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        jPanel3.setPreferredSize(new Dimension(363, 110));

        titleLbl.setText(Lang.instance().getLocalString(
                I18N.contractSelectionDialog_selectContracts)); // NOI18N

        // Font style 2 is Font.ITALIC, so this label and the next two legend labels are italic at
        // 11 points.
        jLabel1.setFont(new java.awt.Font("Tahoma", 2, 11)); // NOI18N
        jLabel1.setText(Lang.instance().getLocalString(
                I18N.contractSelectionDialog_contractsNotInView)); // NOI18N

        jLabel2.setFont(new java.awt.Font("Tahoma", 2, 11)); // NOI18N
        jLabel2.setText(Lang.instance().getLocalString(
                I18N.contractSelectionDialog_ignoredContracts)); // NOI18N

        jLabel3.setFont(new java.awt.Font("Tahoma", 2, 11)); // NOI18N
        jLabel3.setText(Lang.instance().getLocalString(
                I18N.contractSelectionDialog_newcontracts)); // NOI18N

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The title and jLabel2 share one parallel group, and jLabel1 can stretch from a preferred
        // width of 371. The jLabel3 row keeps a fixed 22-pixel gap at its trailing edge.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(
                Alignment.LEADING).addGroup(
                jPanel3Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                                jPanel3Layout
                                        .createParallelGroup(Alignment.LEADING)
                                        .addGroup(
                                                jPanel3Layout
                                                        .createSequentialGroup()
                                                        .addGroup(
                                                                jPanel3Layout
                                                                        .createParallelGroup(
                                                                                Alignment.LEADING)
                                                                        .addGroup(
                                                                                jPanel3Layout
                                                                                        .createParallelGroup(
                                                                                                Alignment.LEADING,
                                                                                                false)
                                                                                        .addComponent(
                                                                                                titleLbl)
                                                                                        .addComponent(
                                                                                                jLabel2,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                32767))
                                                                        .addComponent(
                                                                                jLabel1,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                371,
                                                                                32767))
                                                        .addContainerGap())
                                        .addGroup(
                                                jPanel3Layout
                                                        .createSequentialGroup()
                                                        .addComponent(
                                                                jLabel3,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                359, 32767)
                                                        .addGap(22, 22, 22)))));
        // Stacks the labels top to bottom: the title, an unrelated gap, jLabel1 fixed at 22 pixels
        // high, a 1-pixel gap, jLabel2, a related gap, jLabel3, and a bottom gap of at least 13
        // pixels.
        jPanel3Layout
                .setVerticalGroup(jPanel3Layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                jPanel3Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(titleLbl)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jLabel1,
                                                GroupLayout.PREFERRED_SIZE, 22,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addGap(1, 1, 1).addComponent(jLabel2)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel3)
                                        .addContainerGap(13, 32767)));

        jPanel1.add(jPanel3, java.awt.BorderLayout.NORTH);

        jPanel4.setLayout(new BorderLayout());

        jScrollPane1.setMinimumSize(new java.awt.Dimension(350, 350));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(350, 350));

        // Entries are drawn by ProductsCellRenderer over a dark grey background of RGB 64,64,64.
        prodList.setCellRenderer(new ProductsCellRenderer());
        prodList.setBackground(new java.awt.Color(64, 64, 64));
        jScrollPane1.setViewportView(prodList);

        jPanel4.add(jScrollPane1, BorderLayout.CENTER);

        // jPanel5 and jPanel6 hold no components; their groups contain only 30-by-348 gaps, which
        // pad the list on both sides.
        jPanel5.setMinimumSize(new java.awt.Dimension(30, 100));
        jPanel5.setPreferredSize(new java.awt.Dimension(30, 348));

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(
                Alignment.LEADING).addGap(0, 30, 32767));
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(
                Alignment.LEADING).addGap(0, 348, 32767));

        jPanel4.add(jPanel5, BorderLayout.LINE_START);

        jPanel6.setPreferredSize(new java.awt.Dimension(30, 348));

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(
                Alignment.LEADING).addGap(0, 30, 32767));
        jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(
                Alignment.LEADING).addGap(0, 348, 32767));

        jPanel4.add(jPanel6, BorderLayout.LINE_END);

        jPanel1.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * With an empty selection nothing is added, but addSelectedProdsToProductsView still resets
     * the default order before the dialog is disposed.
     */
    private void acceptBtnActionPerformed(java.awt.event.ActionEvent evt) {
        List<ProductEntry> prods = getSelectedProductsFromList();
        addSelectedProdsToProductsView(prods);
        dispose();
    }

    private void addSelectedProdsToProductsView(List<ProductEntry> prods) {
        for (ProductEntry pe : prods) {
            // A false result does not stop the loop; each failing symbol gets its own error box,
            // and the remaining symbols are still tried.
            boolean isAdded = pmodel.addProduct(pe.getSymbol(), false);
            if (!isAdded) {
                String msg = String.format(Lang.instance().getLocalString(
                        I18N.contractSelectionDialog_nonexistentContract),
                        pe.getSymbol());
                // The message box has no parent component and is modal, so each failure blocks
                // until the user closes it.
                JOptionPane.showMessageDialog(
                        null,
                        msg,
                        Lang.instance().getLocalString(
                                I18N.contractSelectionDialog_addingContract),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        // Runs once after the loop, whether or not any addition failed.
        pmodel.setProductsDefaultOrder(true);

    }

    /**
     * Returns the selected entries in increasing list index order, so additions follow the sorted
     * display order; the result is empty when nothing is selected.
     */
    private List<ProductEntry> getSelectedProductsFromList() {
        return prodList.getSelectedValuesList();
    }

    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Clears only the selection; the list entries stay as they are.
     */
    private void cleanBtnActionPerformed(java.awt.event.ActionEvent evt) {
        prodList.clearSelection();
    }

}
