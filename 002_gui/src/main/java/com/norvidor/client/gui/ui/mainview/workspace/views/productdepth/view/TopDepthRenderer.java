/*
 * Renders depth cells through a delegate renderer and then sets their colors. An unselected cell
 * uses the provider's TOB colors when its row's raw price equals the bestBid supplier's price and
 * the row counts as mine; otherwise it uses the plain colors. Selected cells use the table's
 * selection colors. The chosen colors are also stored on the PDCell.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import com.norvidor.client.arch.common.price.Price;

import java.awt.Color;
import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TopDepthRenderer implements TableCellRenderer {
    private static final Log log = LogFactory.getLog(TopDepthRenderer.class);
	protected TableCellRenderer delegate;
	protected DepthColorProviderImpl provider;
	protected Supplier<Price> bestBid;
	
	public TopDepthRenderer(TableCellRenderer anotherRenderer, DepthColorProvider provider, Supplier<Price> bestBid) {
		this.delegate = anotherRenderer;
		this.provider = ((DepthColorProviderImpl) provider);
		this.bestBid = bestBid;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column) {
		
		Component c = this.delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		Color bgrd = null;
		Color fgrd = null;
		int mcol = -1;

		if (isSelected) {
			fgrd = table.getSelectionForeground();
			bgrd = table.getSelectionBackground();
		} else {
			try {
				// The table's model must be a ProductDepthTableModel, and the row index is passed
				// to it unchanged.
				ProductDepthTableModel model = (ProductDepthTableModel) table.getModel();
				Row rowObject = model.getRowAt(row);
				Price bestPrice = bestBid.get();
				Price price = rowObject.getRawPrice();
				String mysize = rowObject.getMySize();
				log.debug("price="+price+", bestPrice="+bestPrice+", acc= "+rowObject.getAccount());
				// A non-null account decides on its own: non-empty means mine even when the size
				// is zero. With no account, the own-size text must parse as non-zero, so "0" gets
				// the plain colors.
				boolean mine = rowObject.getAccount()!=null ? !rowObject.getAccount().isEmpty() : RendererUtils.isNonZero(mysize);
                if (price.equals(bestPrice) && mine) {
					fgrd = this.provider.getTOBForeground(row, column);
					bgrd = this.provider.getTOBBackground(row, column);
				} else {
					fgrd = this.provider.getForeground(row, column);
					bgrd = this.provider.getBackground(row, column);
				}
			} catch (Exception e) {
				processException(e);
				// Any failure, such as a bad cast, an index out of range or a null raw price,
				// falls back to the plain colors. DepthColorProviderImpl ignores the -1 column.
				fgrd = this.provider.getForeground(row, mcol);
				bgrd = this.provider.getBackground(row, mcol);
			}
		}
		c.setBackground(bgrd);
		c.setForeground(fgrd);

		// keep the cell's colors in line with the rendered ones (selection included)
		PDCell cell = (PDCell) value;
		if (null != cell) {
			cell.setFg(fgrd);
			cell.setBg(bgrd);
		}
		return c;
	}

	private void processException(Exception e) {
		if (log.isDebugEnabled())
					log.debug("", e);
	}

}
