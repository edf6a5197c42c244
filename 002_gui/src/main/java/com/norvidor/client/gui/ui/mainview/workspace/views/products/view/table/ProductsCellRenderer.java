/*
 * Renders each ProductEntry in a JList by reusing this one opaque label: it shows the entry's
 * symbol, uses the list's selection colors when the row is selected, and otherwise uses the list
 * background with the entry's own color as text color.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ProductsCellRenderer extends JLabel implements ListCellRenderer<ProductEntry>
{
    private static final long serialVersionUID = 1L;

    public ProductsCellRenderer()
    {
        // Without opacity a JLabel does not paint its background, so the selection background
        // would not show.
        setOpaque(true);
        setIconTextGap(12);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends ProductEntry> list, ProductEntry entry, int index, boolean isSelected, boolean cellHasFocus)
    {
        setText(entry.getSymbol());

        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else
        {
            setBackground(list.getBackground());
            setForeground(entry.getColor());
        }

        return this;
    }
}
