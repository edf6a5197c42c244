/*
 * Edits numeric table cells through an RTField. When editing starts, the row's contract is looked
 * up as a product; for model columns 6 and 7, the field's decimal places and ticks are set from
 * the product's price or size settings before the current value is loaded. Values pass through
 * unwrapValue on the way into the field and wrapValue on the way out, so a subclass can keep
 * another type in the table while the field always works on BigDecimal. Editing can only finish
 * while the field reports itself valid, and Demo and main show the editor on a small four-column
 * table.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.DarkStar;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.InstrumentUtils;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.gui.ui.comp.view.RTField;
import com.norvidor.client.util.OasisFormats;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RTEditor extends DefaultCellEditor
{
    private static final long serialVersionUID = 1L;
    private static final Log  log              = LogFactory.getLog(RTEditor.class);
    /**
     * When true, the whole text is selected each time editing starts, so typing replaces the old
     * value; it is false by default.
     */
    private boolean           select;

    public RTEditor(final RTField ftf)
    {
        // The given field becomes the editor component. Every method below casts getComponent back
        // to RTField, so this one field instance is reused for every edit.
        super(ftf);
    }

    public RTEditor()
    {
        super(new RTField());
    }

    /**
     * Unwrap the value into a default numeric type, by default returns the same
     * value with no errors unless is not castable.
     * 
     * @param value
     * @return the unwrapped default value, by default returns the same value
     */

    protected BigDecimal unwrapValue(final Object value)
    {
        // A value that is not a BigDecimal throws ClassCastException here, while null passes
        // through as null.
        return (BigDecimal) value;
    }

    /**
     * Wrap the value into the editor's value type, by default returns the same
     * numeric value.
     * 
     * @param value
     * @return the wrapped value, by default returns the same value
     */
    protected Object wrapValue(final BigDecimal value)
    {
        return value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable
     * , java.lang.Object, boolean, int, int)
     */
    @Override

    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
            final int row, final int column)
    {
        // The base call returns the single shared field, and the text it puts there is replaced by
        // setValue further down.
        RTField field = (RTField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        int contractCol = table.convertColumnIndexToView(0);
        // The contract comes from model column 0, wherever it is shown. toString is called on it,
        // so a null there throws.
        Object contract = table.getValueAt(row, contractCol);
        log.debug("editing contract : " + contract);
        IProduct product = InstrumentUtils.getProduct(contract.toString());
        // When no product is found, the decimals and ticks stay as the previous edit left them,
        // because the field is shared between edits.
        if (product != null)
        {
            // The column is compared as a model index, so moving columns in the view doesn't
            // change which settings apply. Model column 6 takes the price decimals and ticks,
            // model column 7 takes the size ones, and any other column keeps the field's current
            // limits. In the demo table, price and size are model columns 1 and 2, so neither
            // branch runs there.
            if (table.convertColumnIndexToModel(column) == 6)
            {
                field.setMaxDecimals(product.getPriceDecimalPlaces());
                field.setTicks(product.getPriceTicks());
            }
            else if (table.convertColumnIndexToModel(column) == 7)
            {
                field.setMaxDecimals(product.getSizeDecimalPlaces());
                field.setTicks(product.getSizeTicks());
            }
        }
        BigDecimal bd = unwrapValue(value);
        field.setValue(bd);
        if (select)
        {
            // selectAll runs after setValue, so the selection covers the newly loaded text.
            field.selectAll();
        }
        return field;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.DefaultCellEditor#getCellEditorValue()
     */
    @Override
    public Object getCellEditorValue()
    {
        RTField ftf = (RTField) getComponent();
        // The field's BigDecimal is read and turned back into the table's value type by wrapValue,
        // which by default returns it unchanged.
        BigDecimal bd = ftf.getBDValue();
        return wrapValue(bd);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.DefaultCellEditor#stopCellEditing()
     */
    @Override
    public boolean stopCellEditing()
    {
        RTField ftf = (RTField) getComponent();
        // Returning false leaves editing open and writes nothing back to the model, so an entry
        // the field rejects cannot be committed.
        if (!ftf.isValid())
        {
            return false;
        }
        return super.stopCellEditing();
    }

    /**
     * @return <code>select</code> flag
     */
    public boolean isSelect()
    {
        return select;
    }

    /**
     * @param select
     *            the <code>select</code> flag to set
     */
    public void setSelect(final boolean select)
    {
        this.select = select;
    }

    /**
     * A sample panel with a table whose BigDecimal columns use this editor, plus a renderer that
     * shows each number with exactly its own scale.
     */
    public static class Demo extends JPanel
    {

        private static final long serialVersionUID = 1L;

        public Demo()
        {
            super(new GridLayout(1, 0));

            JTable table = new JTable(new MyTableModel());
            table.setPreferredScrollableViewportSize(new Dimension(500, 70));
            table.setFillsViewportHeight(true);
            table.setRowHeight(22);
            JScrollPane scrollPane = new JScrollPane(table);

            RTField field = new RTField();
            field.setScaleFromValue(true);
            RTEditor editor = new RTEditor(field);
            // Select is on, so each edit starts with the old number highlighted.
            editor.setSelect(true);
            // The editor is registered by class, so it serves every column whose getColumnClass is
            // BigDecimal, which here means Price and Size.
            table.setDefaultEditor(BigDecimal.class, editor);
            TableCellRenderer renderer = new DefaultTableCellRenderer()
            {
                private static final long  serialVersionUID = 1L;
                // The renderer owns this formatter because each call resets its fraction digits.
                private final DecimalFormat formatter       = OasisFormats.newFormat();

                /*
                 * (non-Javadoc)
                 * 
                 * @see
                 * javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
                 */
                @Override
                public void setValue(final Object value)
                {
                    if (value instanceof BigDecimal)
                    {
                        // Minimum and maximum fraction digits both equal the value's scale. So
                        // 2000.40 (scale 2) keeps its trailing zero, 3.57897 shows five decimals,
                        // and 52000 (scale 0) shows none; values of other types leave the text
                        // untouched.
                        formatter.setMinimumFractionDigits(((BigDecimal) value).scale());
                        formatter.setMaximumFractionDigits(((BigDecimal) value).scale());
                        setText(formatter.format((BigDecimal) value));
                    }

                }
            };
            table.setDefaultRenderer(BigDecimal.class, renderer);

            add(scrollPane);
        }

        class MyTableModel extends AbstractTableModel
        {

            private static final long serialVersionUID = 1L;
            private String            columnNames[]    = { "contract", "Price", "Size", "Active" };
            private Object            data[][]         = { { "Contract1", new BigDecimal("5.8"), new BigDecimal("52000"), new Boolean(false) },
                    { "Contract2", new BigDecimal("3.57897"), new BigDecimal("2739000"), new Boolean(true) },
                    { "Contract3", new BigDecimal("2.1234"), new BigDecimal("2000.40"), new Boolean(false) } };

            /*
             * (non-Javadoc)
             * 
             * @see javax.swing.table.TableModel#getColumnCount()
             */
            @Override
            public int getColumnCount()
            {
                return columnNames.length;
            }

            /*
             * (non-Javadoc)
             * 
             * @see javax.swing.table.TableModel#getRowCount()
             */
            @Override
            public int getRowCount()
            {
                return data.length;
            }

            /*
             * (non-Javadoc)
             * 
             * @see javax.swing.table.AbstractTableModel#getColumnName(int)
             */
            @Override
            public String getColumnName(int col)
            {
                return columnNames[col];
            }

            /*
             * (non-Javadoc)
             * 
             * @see javax.swing.table.TableModel#getValueAt(int, int)
             */
            @Override
            public Object getValueAt(int row, int col)
            {
                return data[row][col];
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * javax.swing.table.AbstractTableModel#getColumnClass(int)
             */
            @Override
            public Class<?> getColumnClass(int c)
            {
                // The class comes from row 0, giving String, BigDecimal, BigDecimal and Boolean.
                // The Active column therefore gets the table's default Boolean renderer, and the
                // Price and Size columns get the editor and renderer above.
                return getValueAt(0, c).getClass();
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * javax.swing.table.AbstractTableModel#isCellEditable(int, int)
             */
            @Override
            public boolean isCellEditable(int row, int col)
            {
                // Only Price (1) and Size (2) can be edited; the contract and Active columns are
                // read only.
                return col == 1 || col == 2;
            }

            /*
             * (non-Javadoc)
             * 
             * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.
             * Object, int, int)
             */
            @Override
            public void setValueAt(Object value, int row, int col)
            {
                data[row][col] = value;
                // Fires an update for just that cell, so the table repaints it with the stored
                // value.
                fireTableCellUpdated(row, col);
            }
        }

        /**
         * Create the GUI and show it. For thread safety, this method should be
         * invoked from the event-dispatching thread.
         */
        private void createAndShowGUI()
        {
            // Create and set up the window.
            JFrame frame = new JFrame("RTField-base editor demo");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // Create and set up the content pane.
            Demo newContentPane = new Demo();
            newContentPane.setOpaque(true); // content panes must be
                                            // opaque
            frame.setContentPane(newContentPane);

            // Display the window.
            frame.pack();
            frame.setVisible(true);
        }
    }

    public static void main(String args[])
    {
        // The registry flag is set before the UI is built on the event thread.
        OasisRegistry.instance().setBoolean("useGrouping", true);
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {

                PlasticTheme theme = new DarkStar();
                // The theme is set before the look and feel is created and installed through
                // UIManager.
                PlasticXPLookAndFeel.setPlasticTheme(theme);

                PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
                try
                {
                    // If the look and feel is refused, the error is ignored and the demo shows
                    // with whatever look and feel is current.
                    UIManager.setLookAndFeel(lookAndFeel);
                }
                catch (UnsupportedLookAndFeelException e)
                {
                }

                Demo demoPanel = new Demo();
                demoPanel.createAndShowGUI();
            }
        });
    }
}
