/*
 * Edits a product-table cell as free text and, when editing is committed, checks the typed symbol
 * and adds it to the ProductsModel. Validation runs inside stopCellEditing. A rejected value keeps
 * the editor open, while an accepted one is added and selected on a later pass of the event queue.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductCellEditor extends DefaultCellEditor
{
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(ProductCellEditor.class);
    private ProductsModel pmodel;

    public ProductCellEditor(ProductsModel pmodel)
    {
        super(new JTextField());
        this.pmodel = pmodel;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    
    @Override
    public boolean stopCellEditing()
    {
        // The JTextField editor yields a String, so the cast holds for values typed into it.
        final String s = (String) getCellEditorValue();
        // Returning false tells the table that editing cannot stop, so the text stays in the cell
        // for correction.
        if (!isValid(s))
            return false;
        // Deferred with invokeLater so the product is added and selected after the editor has
        // finished stopping, not while the table is still editing.
        SwingUtilities.invokeLater(() -> {
            pmodel.addProduct(s, true, true);
            pmodel.getView().setSelectedProduct(s);
        });
        
        return super.stopCellEditing();
    }

    private boolean isValid(String s)
    {
        // Null or empty text is rejected without a message. A symbol already in the model shows a
        // duplicate error, and one that ProductUtils cannot resolve shows the nonexistent-contract
        // error with the symbol formatted into it.
        if (s == null || s.isEmpty())
            return false;
        
        if (hasProductInView(s)) {
            JOptionPane.showMessageDialog(null, Lang.instance().getLocalString(I18N.ProductsView_error_contractAlreadyInTable), Lang.instance().getLocalString(I18N.ProductsView_addingContract),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (ProductUtils.getProductOrNull(s) == null) {
            JOptionPane.showMessageDialog(null, String.format(Lang.instance().getLocalString(I18N.ProductsView_error_nonexistentContract), s),
                    Lang.instance().getLocalString(I18N.ProductsView_addingContract),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    private boolean hasProductInView(String symbol)
    {
        if(pmodel.getProducts().contains(symbol))
            return true;
        return false;
    }
   
    
    
}
