/*
 * Renders a cell with a plus or minus icon showing whether an instrument row is expanded, but only
 * while depth is active. Both icons load once in the constructor from the configured icons path.
 * Each render asks the table's CTTableModel for the instrument row, picks the icon, lets the
 * delegate render, and sets the icon on the returned label.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.InstrumentRow;

import java.awt.Component;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PIDRenderer implements TableCellRenderer {

	private static final Log log = LogFactory.getLog(PIDRenderer.class);		
	
	private ImageIcon plusIcon;
	private ImageIcon minusIcon;
	
	private TableCellRenderer delegate;
	
	private BooleanSupplier depthActive;
	
	public PIDRenderer(TableCellRenderer delegate, BooleanSupplier depthActive) {		
		this.delegate = delegate;		
		this.depthActive = depthActive;
		loadImages();
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table,
												   Object value, 
												   boolean isSelected, 
												   boolean hasFocus, 
												   final int row,
												   final int column) 
	{
		CTTableModel tableModel = (CTTableModel)table.getModel();
		// The row index is used as given. No icon is chosen when depth is inactive, when no
		// InstrumentRow is found, or when its pid is empty.
		InstrumentRow instRow = tableModel.getDataRowManager().getInstrumentRowAt(row);
		ImageIcon icon = null;
		
		if (depthActive.getAsBoolean() && instRow != null && !instRow.getPid().isEmpty()) {
			icon = instRow.isExpanded() ? minusIcon : plusIcon;
		}
		
		Component c = delegate.getTableCellRendererComponent(table, value, 
												isSelected, hasFocus, row, column);
		
		JLabel label = (JLabel)c;
		// Setting the icon on every call, including null, clears an icon left on the reused label
		// by an earlier cell.
		label.setIcon(icon);
		
		// Forces the label to paint its own background, so background colors set on it are
		// visible.
		label.setOpaque(true);		
		
		return c;
	}

	private void loadImages(){
		// The file names are appended directly to the icons path, so that path must already end
		// with a separator for the resource names to resolve.
		String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName();
		plusIcon = getIcon(imgLocation + "plus_16x16.png");			
		minusIcon = getIcon(imgLocation + "minus_16x16.png");			
	}
	
	private ImageIcon getIcon(String filePath){
		if (filePath != null) {
			// Class.getResource resolves a path without a leading slash relative to MainWindow's
			// package. A null path yields a null icon instead.
			URL imgURL = MainWindow.class.getResource(filePath);		
			return new ImageIcon(imgURL);
		}
		return null;
	}
}
