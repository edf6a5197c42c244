/*
 * Adapts the portfolio held by the view's model to a Swing table, with one row per instrument and
 * four columns: pid, quantity, price and value. The portfolio is fetched again on every call, so
 * rows follow whatever the model holds at that moment. Only quantity can be edited; an edit goes
 * back to the view keyed by pid, and then the row is repainted. A separate map keeps a highlight
 * flag per row index, set by callers.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.view;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.portfolio.Instrument;
import com.norvidor.client.arch.portfolio.Portfolio;
import com.norvidor.client.arch.portfolio.Trend;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortfolioTableModel extends AbstractTableModel 
{
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(PortfolioTableModel.class);

	private final PortfolioViewImpl view;
	/**
	 * Maps a row index to its highlight flag; rows never set read as false.
	 */
	private final Map<Integer, Boolean> lights = new HashMap<>();

	
	public PortfolioTableModel(PortfolioViewImpl view) 
	{
		this.view = view;
	}
	
	private Portfolio getPortfolio()
	{
		return view.getModel().getPortfolio();
	}
	
	@Override
	public int getRowCount() 
	{
		// With no portfolio the table is empty, so the other methods, which do not check for null,
		// are not reached for rows.
		return getPortfolio() == null ? 0 : getPortfolio().size();
	}

	@Override
	public int getColumnCount() 
	{
		// Must match the four enum constants, because getColumnName indexes
		// PortfolioTableColumn.values() by column.
		return 4;
	}
	
	public int indexOf(String pid)
	{
		return getPortfolio().indexOfInstrument(pid);
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		Instrument row = getPortfolio().getInstruments().get(rowIndex);
		return getValueAt(row,columnIndex);
	}

	private Object getValueAt(Instrument row, int col) 
	{
		switch (col) 
		{
		case 0:
			return row.getPid();
		case 1: 
			return row.getQuantity().getQty();
		case 2: 
			return row.getPrice().getAmount();
		// Column 3 and any higher index fall through to the instrument's value amount.
		default:
			return row.getValue().getAmount();
		}
	}

	public Trend getTrendAt(int row, int col)
	{
		Instrument inst = getPortfolio().getInstruments().get(row);
		// Only the price column carries a trend; every other column reports Flat.
		if (col==2) {
			return inst.getPriceTrend();
		}
		return Trend.Flat;
	}

	@Override
	public Class<?> getColumnClass(int col) 
	{
		switch (col) 
		{
		case 0:
			return String.class;
		default:
			return BigDecimal.class;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Read-only portfolios block all editing, including the quantity column.
		return !getPortfolio().isReadonly() && (columnIndex == 1);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) 
	{
		if (columnIndex == 1)
		{
			// Anything but a BigDecimal, null included, is only logged, so the edit is dropped and
			// the row is not refreshed.
			if (!(value instanceof BigDecimal)) {
				log.error(""+value+" is of type "+(value == null ? null : value.getClass())+", expected BigDecimal");
				return;
			}
			BigDecimal val = (BigDecimal) value;
			Size quantity = new Size(val);
			// Column 0 supplies the pid that the view uses to find the instrument.
			view.setQuantity(""+getValueAt(rowIndex, 0), quantity);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	@Override
	public String getColumnName(int column) 
	{
		PortfolioTableColumn col = PortfolioTableColumn.values()[column];
		return col.getDisplayValue();
	}

	public boolean getLight(int index) 
	{
		Boolean value = lights.get(index);
		return value != null ? value.booleanValue() : false;
	}
	
	public void setLight(int index, boolean light) 
	{
		lights.put(index, light);
	}

}
