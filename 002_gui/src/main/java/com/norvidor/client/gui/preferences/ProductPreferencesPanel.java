package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * Top-level product preferences panel. It hosts the table colors, contract list and sounds tabs,
 * all sharing one editor. Its action handler has an empty body.
 */
public class ProductPreferencesPanel extends JPanel implements PreferencesPanelInterface, ActionListener{

	private final String TITLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_contractView);
	
	private final String CONTRACT_TABLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_table);
	private final String CONTRACT_LIST = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_contractList);
	private final String SOUNDS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_sounds);
	
	/** Pane that contains the preferences related to the list of contracts*/
	private ProductUpdatesPanel prodListPanel;

	/** Pane that contains sounds preferences for the product view*/
	private ProductSoundsPanel soundsPanel;
	
	/** Tabbed pane of the several preferences*/
	private JTabbedPane tabbedPane;
	
	/** Pane that contains the contract table color preferences*/
	private TableColorsPanel tablePanel;
	
	/** The title panel */
	private JPanel titlePanel;

	/** The preferences editor passed to the sub panels */
	private ProductsPreferencesEditor editor;
	
	public ProductPreferencesPanel(ProductsPreferencesEditor pEditor){	
		// The editor must be set before initComponents, because buildTabbedPane hands it to each
		// sub panel. Reversing these lines would pass them null.
		this.editor = pEditor;
		this.initComponents();
	}
	
	/**
	 * Method to init all components of this panel, this includes the 
	 * sub panels for the several preferences tabs
	 */
	private void initComponents(){
		// titlePanel must exist before either position method runs, since both lay it out. The
		// tabbed pane must be built before positionTabbedPane adds it.
		buildTitlePanel();
		positionTitlePanel();
		
		buildTabbedPane();
		positionTabbedPane();
	}
	
	/**
	 * The tabbed pane with all preferences tabs
	 */
	private void buildTabbedPane(){
		//Subpanel for table colors preferences
		tablePanel = new TableColorsPanel(editor);	
		//Subpanel for contract list preferences
		prodListPanel = new ProductUpdatesPanel(editor);
		//Subpanel for sounds preferences
		soundsPanel = new ProductSoundsPanel(editor);	
		
		
		//The tabbed pane
		tabbedPane = new JTabbedPane();
		// The component name is the contract table label, the same as the first tab's title.
		tabbedPane.setName(CONTRACT_TABLE);
		tabbedPane.addTab(CONTRACT_TABLE, tablePanel);
		tabbedPane.addTab(CONTRACT_LIST, prodListPanel);
		tabbedPane.addTab(SOUNDS, soundsPanel);
		
		// The 490x500 preferred size sets the dialog's natural size. The layouts below allow it to
		// shrink to 0 or grow without bound.
		tabbedPane.setPreferredSize(new Dimension(490,500));
		
	}
	
	private void positionTabbedPane(){
		GroupLayout titlePanelLayout = new GroupLayout(titlePanel);
		titlePanel.setLayout(titlePanelLayout);
		titlePanelLayout.setHorizontalGroup(
			titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(titlePanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(tabbedPane, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
				.addContainerGap(20, 20)));
		titlePanelLayout.setVerticalGroup(
			titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(titlePanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(tabbedPane, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap(20, 20)));
	}
	/**
	 * Method to position title panel
	 */
	private void positionTitlePanel(){
		int gap = 10;
		GroupLayout mainPanelLayout = new GroupLayout(this);
		this.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(
			mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainPanelLayout.createSequentialGroup()
						.addContainerGap(gap, gap)
						.addComponent(titlePanel,0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap(gap, gap)));
		mainPanelLayout.setVerticalGroup(
			mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainPanelLayout.createSequentialGroup()
					.addContainerGap(gap, gap)
					.addComponent(titlePanel,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addContainerGap(gap, gap)));
	}
	private void buildTitlePanel(){
		titlePanel = new JPanel();
			titlePanel.setBorder(BorderFactory.createTitledBorder(
					null,TITLE,TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION,FontUtil.TITLE_FONT,
					new Color(255, 255, 255)));
	}
	
	
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Returns a pointer to the panel that is used to select which data are 
	 * displayed in the contracts list
	 * @return The pointer
	 */
	public ProductUpdatesPanel getProdListPanel(){
		return prodListPanel;
	}

	/**
	 * Returns a pointer to the panel that is used to select which alarms are 
	 * displayed sounds for the product view
	 * @return The pointer
	 */
	public ProductSoundsPanel getSoundsPanel(){
		return soundsPanel;
	}

	/**
	 * Returns a pointer to the panel that is used to select the colors for the 
	 * contracts table
	 * @return The pointer
	 */
	public TableColorsPanel getTablePanel(){
		return tablePanel;
	}
	
	/**
	 * No default reset is done here, and the sub panels are not reset either.
	 */
	public void matchGuiToDefaultPreferences() {
		
	}

	/**
	 * Stored values are reloaded tab by tab, in tab order. A ConfigurationException from one sub
	 * panel skips the panels after it.
	 */
	public void matchGuiToStoredPreferences() throws ConfigurationException {
		tablePanel.matchGuiToStoredPreferences();
		prodListPanel.matchGuiToStoredPreferences();
		soundsPanel.matchGuiToStoredPreferences();
		
	}

}
