/*
 * Shows a non-modal, always-on-top window that lists, in green, the given product ids that are not
 * already known to the product admin singleton. The public constructor filters and sorts the ids
 * into the list model. showDialogIfHasProducts then opens the window only when some ids remain.
 * The caller hands in a Semaphore, and the dialog releases one permit when it is dismissed, by the
 * accept button or by closing the window, after it has disposed itself.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.services.products.manager.KnownProductsHolder;
import com.norvidor.client.services.products.manager.ProductsForUpdateAdmin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Displays Warning dialog when new products
 */
public class NewProductFromSLDialog extends JDialog
{
    private static final Log      log = LogFactory.getLog(NewProductFromSLDialog.class);
    /**
     * Holds only the ids that passed the unknown-product filter; whether it is empty decides if
     * the dialog is shown.
     */
    private List<String>          products;

    private javax.swing.JButton    acceptBtn;
    private javax.swing.JLabel     tittleLabel;
    private javax.swing.JPanel     tittlePanel;
    private javax.swing.JPanel     buttonPanel;
    private javax.swing.JPanel     jPanel4;
    private javax.swing.JPanel     jPanel5;
    private javax.swing.JPanel     jPanel6;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<ProductEntry> prodList;
    /**
     * Permit holder shared with the caller. It is read only inside the dismiss handlers, so
     * assigning it after loadProducts is enough as long as this happens before the dialog is
     * displayed.
     */
    private Semaphore lock;

    public NewProductFromSLDialog(List<String> products, Semaphore lock)
    {
        // Delegating first runs initComponents, so prodList exists before loadProducts installs
        // its model.
        this((Frame) null, false);
        this.products = new ArrayList<String>();
        loadProducts(products);
        this.lock = lock;
    }

    private void loadProducts(List<String> products)
    {
        DefaultListModel<ProductEntry> listModel = new DefaultListModel<ProductEntry>();
        ProductsForUpdateAdmin prodForAdmin = SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class);
        KnownProductsHolder knownProds = prodForAdmin.getKnownProducts();
        List<String> result = new ArrayList<String>();
        
        // Each id already held by KnownProductsHolder is dropped; for ids A, B and C with B known,
        // the list becomes A and C.
        for (String pid : products) {
            if(!knownProds.contains(pid)) {
                result.add(pid);
            }
        }
        this.products = result;
        // An empty word turns off prefix filtering, so every remaining id is listed.
        addProdsToListModel(result, listModel, "");
        prodList.setModel(listModel);
       
    }
    
    private void addProdsToListModel(List<String> products, DefaultListModel<ProductEntry> listModel, String word)
    {
        boolean checkForWord = false;
        
        if (word != null && !word.isEmpty()) {
            checkForWord = true;
        }
        
        // Sorts the given list in place, so this.products ends up in the same order as the list
        // model.
        Collections.sort(products);
        
        
        for (Iterator<String> it = products.iterator(); it.hasNext();) {
            String symbol = it.next();
            // With word "AB", "ABC" is kept and "XAB" is skipped; with no word, every symbol
            // passes. Every entry gets the same green colour, which the caption text refers to.
            if ((checkForWord && symbol.startsWith(word)) || !checkForWord) {
                Color color = Color.green;
                ProductEntry pe = new ProductEntry(symbol, color);
                listModel.addElement(pe);
            }
        }
    }

    /**
     * Private, so callers go through the list-based constructor. The parent is null and modal is
     * false, so setVisible returns at once instead of blocking.
     */
    private NewProductFromSLDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        addWindowListener();
    }

    private void addWindowListener()
    {
        // Closing the window disposes it and releases one permit, as the accept button does.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                dispose();
                lock.release();
                log.debug("Released display lock.");
            }
        });
    }
    

    public void showDialogIfHasProducts()
    {
        // With no unknown products nothing is displayed and neither dismiss handler can run, so
        // this dialog releases no permit in that case.
        if (!products.isEmpty()) {
            requestFocus();
            // Centring on the screen and forcing always-on-top keep the notice visible even
            // without a parent frame.
            setLocationRelativeTo(null);
            setAlwaysOnTop(true);
            setVisible(true);
        }
    }

    private void initComponents()
    {
        buttonPanel = new javax.swing.JPanel();
        acceptBtn = new javax.swing.JButton();
        tittlePanel = new javax.swing.JPanel();
        tittleLabel = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        prodList = new javax.swing.JList<ProductEntry>();
        jPanel4 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();

        // Disposal on close comes from this setting; the listener from addWindowListener adds the
        // permit release on top of it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Notificación de nuevos instrumentos");
       

        acceptBtn.setText("Aceptar");
        acceptBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                acceptBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(acceptBtn);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

       
        tittlePanel.setLayout(new java.awt.BorderLayout());

        // Style value 2 is Font.ITALIC, which gives an italic 11-point Tahoma caption.
        tittleLabel.setFont(new java.awt.Font("Tahoma", 2, 11));
        tittleLabel.setText("Se mostrarán en VERDE los instrumentos nuevos");
        tittlePanel.add(tittleLabel, java.awt.BorderLayout.NORTH);

        getContentPane().add(tittlePanel, java.awt.BorderLayout.NORTH);

        jPanel4.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setMinimumSize(new java.awt.Dimension(350, 350));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(350, 350));

        prodList.setCellRenderer(new ProductsCellRenderer());
        prodList.setBackground(new Color(64, 64, 64));
        jScrollPane1.setViewportView(prodList);
        jPanel4.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // jPanel5 and jPanel6 are empty fillers, 30 pixels wide, that pad the list on its left and
        // right inside jPanel4.
        jPanel5.setMinimumSize(new java.awt.Dimension(30, 100));
        jPanel5.setPreferredSize(new java.awt.Dimension(30, 348));

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 30, Short.MAX_VALUE));
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 348, Short.MAX_VALUE));

        jPanel4.add(jPanel5, java.awt.BorderLayout.LINE_START);

        jPanel6.setPreferredSize(new java.awt.Dimension(30, 348));

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 30, Short.MAX_VALUE));
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 348, Short.MAX_VALUE));

        jPanel4.add(jPanel6, java.awt.BorderLayout.LINE_END);

        tittlePanel.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(tittlePanel, java.awt.BorderLayout.CENTER);

        // Packing sizes the window from the preferred sizes, chiefly the 350 by 350 scroll pane
        // plus the two 30-pixel side panels.
        pack();
    }

    private void acceptBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Dispose comes before the release, so a thread waiting on the semaphore resumes only
        // after the window is gone.
        dispose();
        lock.release();
        log.debug("Released display lock.");
    }

}
