/*
 * Swing panel with a title label and icon above a scrollable table backed by StatsTableModel. It
 * creates its own StatsModel and StatsController. Enabling the panel starts periodic sampling, and
 * disabling it stops sampling. Font changes are always derived from the table's original font plus
 * an offset.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.stats;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.comp.view.TableColumnManager;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.ToolBarMenu;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.Lang;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatsViewImpl extends BaseViewImpl<StatsController, StatsModel> implements StatsView {

	private static final long serialVersionUID = 1L;
	
	private static final Log log  = LogFactory.getLog(StatsViewImpl.class);

	
	private JTable table;
	private StatsTableModel tableModel; 
	private TableColumnManager tcm;
	private JLabel titleLabel;
	private Font tableFont = null;
	

	public StatsViewImpl() {
		
		SwingTools.checkEDT(log);
		initialize();
		setViewName("StatsView");
		// Must follow initialize because it reads the font of the table created there. It saves
		// the base font so that repeated font updates do not compound the offset.
		setComponentsFont();
	}

	public JTable getTable() {
		return table;
	}

	private void setComponentsFont() {
		tableFont = table.getFont();
	}



	private void initialize() {

		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1;
		// The title row gets weighty 0 and the table row below it gets 1, so all extra height goes
		// to the table.
		gc.weighty = 0;
		gc.fill = GridBagConstraints.BOTH;

		ImageIcon icon = loadIcon();
		// The fully qualified class name is used as the localization key for the title.
		String title = Lang.instance().getLocalString(this.getClass().getName());
		titleLabel = new JLabel("<html><b>"+title+"</b></html>", icon, JLabel.CENTER);
		
		add(titleLabel, gc);

		gc.gridy++;
		gc.weighty = 1;
		
		createTable();
		
		JScrollPane scroller = new JScrollPane();
		scroller.setViewportView(table);
		add(scroller, gc); // needed for the header to be visible !!

	}

	
	private void createTable() {
		
		table = new JTable();
		tcm = new TableColumnManager(table);
		// The table model holds this view and fetches the StatsModel through getModel() on each
		// query, so the rows depend on createModelAndController having run.
		tableModel = new StatsTableModel(this); 
		table.setModel(tableModel);
		
	}

	public TableColumnManager getTcm() {
		return tcm;
	}

	@Override
	public void dataChanged() {
		// Marks every row as updated; with twelve properties that is rows 0 to 11. The row count
		// never changes, so an update event is enough and no structure change is needed.
		tableModel.fireTableRowsUpdated(0, tableModel.getRowCount() - 1);
	}

	private ImageIcon loadIcon() {

		ImageIcon icon = null;
		String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName();
		String iconName = "perf.png";
		// The icon is resolved relative to ToolBarMenu's class. If it is not found, icon stays
		// null and the label shows only its text.
		URL imageURL = ToolBarMenu.class.getResource(imgLocation + iconName);
		if (imageURL != null) {
			icon = new ImageIcon(imageURL, "perf");
		}
		return icon;
	}

	@Override
	public void createModelAndController() {
		
		SwingTools.checkEDT(log);

		model = new StatsModel(this);
		controller = new StatsController(this, model);
	}

	@Override
	public void updateFontAndRowHeight() throws ApplicationException {
		
		SwingTools.checkEDT(log);

		// Starts from the saved base font each time: a base size of 12 with an offset of 2 gives
		// 14, and calling this again still gives 14.
		int fontSize = tableFont.getSize() + getFontSizeOffset();
		Font derivedFont = tableFont.deriveFont(tableFont.getStyle(), fontSize);
		titleLabel.setFont(derivedFont);
		table.setFont(derivedFont);
		SwingUtilities.updateComponentTreeUI(this);
	}

	@Override
	public void enableComponent() {
		log.info("enableComponent()");
		super.enableComponent();
		// Sampling runs only while the component is enabled; disableComponent stops it.
		model.startMonitoring();
	}
	
	
	@Override
	public void disableComponent() {
		super.disableComponent();
		model.stopMonitoring();
	}


	@Override
	public boolean hasActiveDependentServices() {
		return model.hasDependingServicesActives();
	}
	

	
}
