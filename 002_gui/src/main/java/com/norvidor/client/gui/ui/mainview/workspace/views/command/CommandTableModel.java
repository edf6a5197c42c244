/*
 * Adapts the command model's samples to a two-column Swing table: each row is one property, column
 * 0 holds its localized name and column 1 its latest sampled value.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.command;

import com.norvidor.client.i18n.Lang;

import javax.swing.table.AbstractTableModel;

public class CommandTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private CommandViewImpl view;
    private final String NAME = Lang.instance().getLocalString("stats.property.name");
    private final String VALUE = Lang.instance().getLocalString("stats.property.value");

    public CommandTableModel(CommandViewImpl view) {
        this.view = view;
    }

    @Override
    public int getRowCount() {
        // Read through the view on every call, so the row count equals the model's property count,
        // twelve as registered.
        return view.getModel().getPropertyCount();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int mrow, int mcol) {
        if (mcol == 0) {
            String name = view.getModel().getPropertyNameAt(mrow);
            return Lang.instance().getLocalString(name);
        }
        return view.getModel().getPropertyValueAt(mrow);
    }

    @Override
    public String getColumnName(int column) {
        // Any column other than 0 is labelled as the value column.
        return (column == 0) ? NAME : VALUE;
    }
}
