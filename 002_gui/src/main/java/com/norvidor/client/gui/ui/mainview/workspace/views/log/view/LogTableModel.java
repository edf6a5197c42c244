/*
 * Swing table model behind the log view, holding each row as a list of LogCellElement cells whose
 * positions follow the LogRecordProp enum order, the same order that sets the column count and the
 * localized headers. Rows arrive one at a time through addRow, which builds the cells from a
 * colored log record and inserts them at index 0 so the newest row is on top. Rows can also arrive
 * in bulk through loadData, which copies already built cell lists. removeOldestRow trims from the
 * bottom, removeAll clears, and paintDisabled recolors every stored cell. The row-changing methods
 * fire table events so the attached table and its sorter update, while paintDisabled fires none.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.controller.LogsController;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LogRecordProp;
import com.norvidor.client.services.log.records.AbstractLogRecord;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table Model for the logs view. Model can be loaded with a list of rows of cell elements
 * or with each log record added separately. 
 */
public class LogTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * One entry per row with the newest at index 0; each row holds one cell per LogRecordProp
	 * value, in enum order.
	 */
	private Vector<List<LogCellElement>> rowData = new Vector<List<LogCellElement>>();

    /*
     * Wrapper methods for column names
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column) {
    	// The column index is used as the LogRecordProp ordinal, and the enum constant's name is
    	// the key for the localized header text.
    	return Lang.instance().getLocalString(LogRecordProp.class, LogRecordProp.values()[column].name());
    }

    /**
     * Adds a new row to the top of the model.
     * 
     * @param record
     */
    public void addRow(LogRecordColorWrapper record) {
        // Inserting at index 0 moves every existing row down by one, so the event reports a single
        // inserted row at 0.
        rowData.insertElementAt(createRowDataFor(record), 0);
        fireTableRowsInserted(0, 0);
    }

    /**
     * Removes the row representing the oldest record.
     */
    public void removeOldestRow() {
    	// Newest rows are at the top, so the oldest is at the last index; on an empty model idx is
    	// -1 and Vector.remove throws, so this must only be called while rows exist.
    	int idx = getRowCount() - 1;
		rowData.remove(idx);
        fireTableRowsDeleted(idx, idx);
	}
    
    /**
     * Builds the twelve cells of one row, all with the record's colors; the order must match
     * LogRecordProp, since the column names, the column count and the view's row filter all index
     * columns by that enum.
     */
    private List<LogCellElement> createRowDataFor(LogRecordColorWrapper record) {
		List<LogCellElement> data = new ArrayList<LogCellElement>();
		
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), AbstractLogRecord.getTimeStr(record.value().getTime())));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getSegment()));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getItem()));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getOperation()));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getDetailItem()));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getStopPrice()));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getIceberg()));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getAccounts()));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getServerId()));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getBusinessId()));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getOperationResult()));
		data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getReason()));

    	return data;
    }
    
	/*
     * Removes all rows from table model.
     */
    public void removeAll() {
    	// Fires only when rows were really removed, so clearing an empty model sends no event.
    	boolean notify = false;
    	if ( rowData.size() > 0 ) {
    		notify = true;
    	}
    	rowData.removeAllElements();
    	if ( notify ) {
    		fireTableDataChanged();
    	}
   	}

    /*
     * Wrapper methods for table model
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() { 
    	return rowData.size(); 
    }
    
    /*
     * Requested cell returned as LogCellElement.
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {    
    	// An index of -1 gives empty text instead of a cell; any other index returns the
    	// LogCellElement itself, not its value.
    	if ( ( rowIndex == -1) || ( columnIndex == -1) ) {
    		return "";
    	} else {
    		return rowData.get(rowIndex).get(columnIndex);
    	}
    }

    /**
     * aValue must be a LogCellElement, because it is cast and stored in place of the existing
     * cell.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    	if ( ( rowIndex != -1) && ( columnIndex != -1) ) {
    		(rowData.get(rowIndex)).set(columnIndex, (LogCellElement)aValue);
    	}
    	
        fireTableCellUpdated(rowIndex, columnIndex);
    }
    
    public int getColumnCount() {
        return LogRecordProp.values().length;
    }
    
    /*
     * Paints every cell with the disabled background and foreground colors.
     */
    public void paintDisabled() {
       
    	// Colors are changed on the stored cells without firing an event, so the new colors show
    	// on the table's next repaint.
    	Enumeration<List<LogCellElement>> e = rowData.elements();
    	while ( e.hasMoreElements() ) {
    		
    		List<LogCellElement> elementsList = e.nextElement();
    		Iterator<LogCellElement> elements = elementsList.iterator();
    		while (elements.hasNext()) {
    			LogCellElement ce = elements.next();
    			ce.setColorBg( ColorSettings.LOG_TABLE_DISABLED_BG_COLOR);
    			ce.setColorFg(ColorSettings.LOG_TABLE_DISABLED_FG_COLOR);
    		}
    	}
    }
    
    /**
     * Loads the model with all existing logs. With order 1 the list is added
     * from last to first, otherwise in list order.
     * 
     * @param logRecordsList
     * @param order
     */
    public void loadData(List<List<LogCellElement>> logRecordsList, int order) {
    	// Rows are appended after any existing ones: with DESC and a list [a, b, c] the rows
    	// become c, b, a, otherwise a, b, c. Each row is a new list, but it holds the same
    	// LogCellElement objects, so later color changes such as paintDisabled also reach the
    	// caller's cells.
    	int s = logRecordsList.size();
    	
    	if ( order == LogsController.DESC) {
    		for (int i = s-1; i >= 0; i-- ) {
    			Iterator<LogCellElement> elements = logRecordsList.get(i).iterator();
    			
    			ArrayList<LogCellElement> newData = new ArrayList<LogCellElement>();
    			
    			while ( elements.hasNext() ) {
    				LogCellElement ce =  elements.next();
    				newData.add(ce);
    			}
    			
    			rowData.add(newData);
    			newData = null;
    			
    		}
    	} else {
    		for (int i = 0; i < s; i++ ) {
    			Iterator<LogCellElement> elements = logRecordsList.get(i).iterator();
    			
    			ArrayList<LogCellElement> newData = new ArrayList<LogCellElement>();
    			
    			while ( elements.hasNext() ) {
    				LogCellElement ce =  elements.next();
    				newData.add(ce);
    			}
    			
    			rowData.add(newData);
    			newData = null;
    			
    		}
    	}
    	fireTableDataChanged();
    }

}
