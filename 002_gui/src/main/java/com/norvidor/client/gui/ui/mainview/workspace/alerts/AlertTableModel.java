/*
 * Table model for AlertFrame. Columns accumulate through addColumn, and their names are
 * localization keys. Rows are AlertEntry string arrays kept newest first in a linked list. Every
 * change to the rows fires the matching Swing table event so that attached tables refresh.
 */
package com.norvidor.client.gui.ui.mainview.workspace.alerts;

import com.norvidor.client.i18n.Lang;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class AlertTableModel extends AbstractTableModel {

  private static final long serialVersionUID = 1L;

  public static class AlertEntry {

    /**
     * Holds one string per column, indexed by column number. The caller's array is stored as
     * given, without copying.
     */
    private final String[] values;

    public AlertEntry(String[] values) {
      this.values = values;
    }

    public String getValueAt(int col) {
      return values[col];
    }
  }

  public static class ColItem {
    public final String name;
    public final int dimension;

    public ColItem(String name, int dimension) {
      this.name = name;
      this.dimension = dimension;
    }
  }

  private List<AlertEntry> data = new LinkedList<AlertTableModel.AlertEntry>();
  private List<ColItem> colInfo = new ArrayList<AlertTableModel.ColItem>();

  /**
   * Call this method for each column before call build of parent AlertFrame
   * 
   * @param name the name of the column, localized for the column header
   * @param dim the related dimension
   */
  public void addColumn(String name, int dim) {
    colInfo.add(new ColItem(name, dim));
  }

  public List<ColItem> getColInfo() {
    return colInfo;
  }

  @Override
  public int getRowCount() {
    return data.size();
  }

  @Override
  public int getColumnCount() {
    return colInfo.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return data.get(rowIndex).getValueAt(columnIndex);
  }

  public AlertEntry getAlertAt(int index) {
    return data.get(index);
  }

  @Override
  public String getColumnName(int colIndex) {
    return Lang.instance().getLocalString(colInfo.get(colIndex).name);
  }

  public void addAlert(String... values) {
    AlertEntry entry = new AlertEntry(values);
    // New alerts go to index 0, so the newest appears on top, and the event reports row 0 as
    // inserted.
    data.add(0, entry);
    fireTableRowsInserted(0, 0);
  }

  public void removeAlert(AlertEntry entry) {
    // AlertEntry does not override equals, so indexOf finds the entry by identity.
    removeAlert(data.indexOf(entry));
  }

  private void removeAlert(int index) {
    data.remove(index);
    fireTableRowsDeleted(index, index);
  }

  public void clear() {
    data.clear();
    // Since every row goes at once, a whole-data change event is fired rather than per-row
    // deletions.
    fireTableDataChanged();
  }

}
