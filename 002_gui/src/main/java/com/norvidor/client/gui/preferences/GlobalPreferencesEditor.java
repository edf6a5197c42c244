/*
 * A preferences window that shows a tree of localized category labels on the left and, when a leaf
 * is selected, looks up the matching editor module from the PreferencesAdministrator singleton and
 * puts its UI in the right pane of a split pane. Apply, Accept and Exit act on the last editor
 * shown: save it, save and then close, or close without saving. Which leaves exist depends on user
 * permissions and on a registry flag, and a permission-change listener rebuilds the tree. The
 * theme methods install a Plastic look and feel and refresh this frame and the editor modules.
 */
package com.norvidor.client.gui.preferences;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.UserAvailableFunctions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GlobalPreferencesEditor extends JFrame implements TreeSelectionListener, ActionListener, KeyListener,
		ComponentListener {

	private static final Log log = LogFactory.getLog(GlobalPreferencesEditor.class);
	private static final long serialVersionUID = 1551931149598549347L;


	/**
	 * These localized labels are both the tree node text and the strings that valueChanged
	 * compares against, so each node and its matching branch must use the same field. If two
	 * labels translate to the same text, the first matching branch in valueChanged wins.
	 */
	private String ROOT  = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_preferences);
	private String VIEWS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_views);
	private String OTHERS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_others);
	private String PRODUCTS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts);
	private String PROD_DEPTH = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contractDepth);
	private String GRAL_DISPLAY = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_general);
	private String ORDERS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orders);
	private String ORDER_ENTRY = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry);
	private String LOGGING = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_logs);
	private String LANG = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_lang);
	private String EXCEL = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_excel_contrib);
	private String CANCEL_ON_DISCONNECT = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_cancelOnDisconnect);
	private String ALERTS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_alerts);
	private String NEWS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_news);
	private String RULES = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_rules);
	
	private String GLOBAL_PREFS_EDITOR = Lang.instance().getLocalString(I18N.GlobalPrefsEditor);
	/**
	 * JButton's action command defaults to its text, so actionPerformed can compare the command
	 * with these same strings. This holds as long as no explicit action command is set on the
	 * buttons.
	 */
	private String ACCEPT = Lang.instance().getLocalString(I18N.accept);
	private String APPLY = Lang.instance().getLocalString(I18N.apply);
	private final String EXIT  = Lang.instance().getLocalString(I18N.exit);
	private final String SAVING_PREFS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_savingPreferences);

	
	/**
	 * Root node that the JTree displays. It is filled once in the constructor and refilled in
	 * place by updateWithRolesInfo.
	 */
	private DefaultMutableTreeNode top = null;
	/**
	 * Stays null until the first leaf is selected. While it is null, Apply and Accept save nothing
	 * and Accept keeps the window open.
	 */
	private PreferencesEditorInterface lastViewedPreferencesEditor = null;

	private JButton acceptButton;
	private JButton applyButton;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JSplitPane jSplitPane1;
	private JTree jTree1;
	private JButton outButton;
	/**
	 * Built in the constructor as the simple class name, an underscore and the logged-in user, for
	 * example "GlobalPreferencesEditor_user1".
	 */
	private String oasisName;
	
	public String getOasisName(){
		return oasisName;
	}
	
	/**
	 * Read once per instance from the registry, defaulting to false. It controls both whether the
	 * cancel-on-disconnect node is added and whether updateThemeWith refreshes that module.
	 */
	private final boolean instanceEnabledCancelOnDisconnectFeature 
		= OasisRegistry.instance().getBoolean("enableCancelOnDisconnectFeature", false);
	

	/**
	 * Order matters here. createNodes must fill top before initComponents builds the JTree from
	 * it, setCentered reads the 1000x720 size set in initComponents, and the listeners can only be
	 * attached once the buttons exist.
	 */
	public GlobalPreferencesEditor() {
		top = new DefaultMutableTreeNode(ROOT);
		oasisName = this.getClass().getSimpleName()+"_"+MainWindow.getLoggedUserFromConnectionService();
		
		createNodes(top);
		
		initComponents();
		setCentered();
		applyButton.addActionListener(this);
		acceptButton.addActionListener(this);
		outButton.addActionListener(this);
		outButton.addKeyListener(this);
		addComponentListener(this);
		
		listenForChangesInRole();
	}
	
	/**
	 * Refills the same root node, then replaces the scroll pane and the tree with new ones instead
	 * of reloading the old tree's model. The new tree is 150 pixels wide against 250 in
	 * initComponents. The jTree1 field now points to the new tree, so valueChanged reads
	 * selections from it. lastViewedPreferencesEditor and the right pane are left as they were.
	 */
	public void updateWithRolesInfo(){
		 
		top.removeAllChildren();
		createNodes(top);

		jScrollPane1 = new JScrollPane();
        jTree1 = new JTree(top);
        jTree1.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTree1.addTreeSelectionListener(this);
        jTree1.setPreferredSize(new Dimension(150, 500));
        jScrollPane1.setViewportView(jTree1);
        jSplitPane1.setLeftComponent(jScrollPane1);
        log.debug(">>>>>>>>>> calling validate()");
        
        // The left component of the split pane has been swapped, so the content pane is
        // invalidated and laid out again to show the new tree.
        getContentPane().invalidate();
        getContentPane().validate();
        getContentPane().repaint();
	
	}

	/**
	 * Registers with the UserAvailableFunctions singleton. Each permission change rebuilds the
	 * tree, so optional nodes appear or disappear to match the current rights.
	 */
	private void listenForChangesInRole() {
		SingletonRegistry.getSingleton(UserAvailableFunctions.class)
		.addListener(new UserAvailableFunctions.PermissionChangedListener() {
			@Override
			public void permissionChanged() {
				updateWithRolesInfo();
			}
		});
	}
	

	/**
	 * Create the tree
	 * @param top
	 */
	private void createNodes(DefaultMutableTreeNode top) {
		
		// Builds two branches under top. VIEWS holds products, an optional depth node, order entry
		// and news. OTHERS holds general, logging, language, optional excel, orders, optional
		// cancel-on-disconnect, alerts and optional rules. Each permission is checked at the
		// moment of the call.
		DefaultMutableTreeNode category = null;
		DefaultMutableTreeNode subTop = new DefaultMutableTreeNode(VIEWS);
		category = new DefaultMutableTreeNode(PRODUCTS);
		subTop.add(category);
		
		if (SingletonRegistry.getSingleton(UserAvailableFunctions.class).getCanSubscribeToMarketData())
		{
			category = new DefaultMutableTreeNode(PROD_DEPTH);
			subTop.add(category);
		}
		
		category = new DefaultMutableTreeNode(ORDER_ENTRY);
		subTop.add(category);
		category = new DefaultMutableTreeNode(NEWS);
		subTop.add(category);
		top.add(subTop);
		
		// another branch
		subTop =  new DefaultMutableTreeNode(OTHERS);
		category = new DefaultMutableTreeNode(GRAL_DISPLAY);
		subTop.add(category);
		category = new DefaultMutableTreeNode(LOGGING);
		subTop.add(category);
		category = new DefaultMutableTreeNode(LANG);
		subTop.add(category);
		
		if (SingletonRegistry.getSingleton(UserAvailableFunctions.class).isEnabledToDoSpreedSheetTrading()){
			category = new DefaultMutableTreeNode(EXCEL);
			subTop.add(category);
		}
		
		category = new DefaultMutableTreeNode(ORDERS );
		subTop.add(category);
		
		if (instanceEnabledCancelOnDisconnectFeature) {
			category = new DefaultMutableTreeNode(CANCEL_ON_DISCONNECT);
			subTop.add(category);
		}
		subTop.add(new DefaultMutableTreeNode(ALERTS));
		
		if (SingletonRegistry.getSingleton(UserAvailableFunctions.class).getCanConfigureAutomaticGiveupConfirmation()){
			category = new DefaultMutableTreeNode(RULES);
			subTop.add(category);
		}
		top.add(subTop);
	}

	/**
	 * Builds and lays out every Swing component. The tree is created from top here, so the nodes
	 * must already exist.
	 */
	private void initComponents() {
		setIconImage(MainWindow.getApplicationIcon());
		jPanel1 = new JPanel();
		acceptButton = new JButton();
		applyButton = new JButton();
		outButton = new JButton();
		jSplitPane1 = new JSplitPane();
		jScrollPane1 = new JScrollPane();
		jTree1 = new JTree(top);
		jTree1.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jTree1.addTreeSelectionListener(this);		
		jTree1.setPreferredSize(new Dimension(250, 500));
		jPanel2 = new JPanel();
		// jPanel2 is the empty placeholder for the right pane, shown until a leaf is selected and
		// restored when the window closes.
		jPanel2.setPreferredSize(new Dimension(200, 500));
		jPanel3 = new JPanel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(GLOBAL_PREFS_EDITOR);
		setAlwaysOnTop(false);

		jPanel1.setMinimumSize(new Dimension(100, 50));
		jPanel1.setPreferredSize(new Dimension(100, 50));

		acceptButton.setText(ACCEPT);
		acceptButton.getAccessibleContext().setAccessibleName(ACCEPT);

		applyButton.setText(APPLY);
		applyButton.setMaximumSize(new Dimension(73, 23));
		applyButton.setMinimumSize(new Dimension(73, 23));
		applyButton.setPreferredSize(new Dimension(73, 23));

		outButton.setText(EXIT);
		outButton.setMaximumSize(new Dimension(73, 23));
		outButton.setMinimumSize(new Dimension(73, 23));
		outButton.setPreferredSize(new Dimension(73, 23));

		// Button bar: fixed gaps of 137 pixels on the left and 182 on the right, with the three
		// buttons sharing the width in between. The buttons are aligned on their baseline
		// vertically.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addGap(137, 137, 137)
						.addComponent(acceptButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(applyButton, GroupLayout.PREFERRED_SIZE, 67, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(outButton, GroupLayout.PREFERRED_SIZE, 55, Short.MAX_VALUE)
						.addGap(182, 182, 182))
				);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
						.addContainerGap(16, Short.MAX_VALUE)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(acceptButton)
								.addComponent(applyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(outButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addContainerGap())
				);

		getContentPane().add(jPanel1, BorderLayout.SOUTH);

		jSplitPane1.setOneTouchExpandable(false);
		jSplitPane1.setPreferredSize(new Dimension(650, 500));
		jScrollPane1.setViewportView(jTree1);
		jSplitPane1.setLeftComponent(jScrollPane1);
		jSplitPane1.setRightComponent(jPanel2);
		getContentPane().add(jSplitPane1, BorderLayout.CENTER);
		jPanel3.setMinimumSize(new Dimension(100, 15));
		jPanel3.setPreferredSize(new Dimension(100, 15));

		// jPanel3 is an empty strip 15 pixels high placed on the north side of the frame.
		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 526, Short.MAX_VALUE)
				);
		jPanel3Layout.setVerticalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 15, Short.MAX_VALUE)
				);

		getContentPane().setPreferredSize(new Dimension(850, 650));		
		getContentPane().add(jPanel3, BorderLayout.NORTH);

		setSize(new Dimension(1000, 720));
		jSplitPane1.setDividerLocation(.30d);
	}

	/**
	 * The local size is clamped to the screen only so that the computed position is never
	 * negative; the frame keeps its own size. A 1000x720 frame on a 1280x800 screen goes to (140,
	 * 40), and on an 800x600 screen it goes to (0, 0).
	 */
	private void setCentered(){
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = this.getSize();
		
		if(size.height > screenSize.height){
			size.height = screenSize.height;
		}
		
		if(size.width > screenSize.width){
			size.width = screenSize.width;
		}
		
		this.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
	}

	/**
	 * Opens a standalone editor on the event dispatch thread. It is named main1, so the JVM does
	 * not use it as an entry point.
	 */
	public static void main1(String args[]) {
		EventQueue.invokeLater(new Runnable() {			
			public void run() {
				new GlobalPreferencesEditor().setVisible(true);
			}
		});
	}

	// Sobreescritura del metodo valueChanged para el tree
	public void valueChanged(TreeSelectionEvent e) {

		// The selection is read from jTree1 rather than from the event. It is null when the
		// selection has been cleared, for example while the tree is being reset.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree1.getLastSelectedPathComponent();

		if (node == null)  {
			return;
		}

		Object nodeInfo = node.getUserObject();

		try {
			// Only leaves open an editor, so selecting a branch node such as the root leaves the
			// right pane unchanged.
			if (node.isLeaf()) {
				// Every node's user object is one of the label strings set in createNodes, so this
				// cast holds for the tree built here.
				String viewNode = (String)nodeInfo;
				PreferencesAdministrator prefAdmin = SingletonRegistry.getSingleton(PreferencesAdministrator.class);
				// Each branch maps a label to a module key and casts the result to that module's
				// concrete editor class.
				if (viewNode.equals(PRODUCTS))
					lastViewedPreferencesEditor = (ProductsPreferencesEditor)prefAdmin.getPreferencesEditorModule("products_module");
				else if (viewNode.equals(GRAL_DISPLAY))
					lastViewedPreferencesEditor = (GeneralLookPreferencesEditor)prefAdmin.getPreferencesEditorModule("gral_module");
				else if (viewNode.equals(LOGGING))
					lastViewedPreferencesEditor =(LogsPreferencesEditor)prefAdmin.getPreferencesEditorModule("logs_module");
				else if (viewNode.equals(LANG))
					lastViewedPreferencesEditor =(LangPreferencesEditor)prefAdmin.getPreferencesEditorModule("lang_module");
				
				else if (viewNode.equals(EXCEL))
					lastViewedPreferencesEditor =(ExcelPreferencesEditor)prefAdmin.getPreferencesEditorModule("excel_module");
				else if (viewNode.equals(PROD_DEPTH))
					lastViewedPreferencesEditor =(ProductDepthPreferencesEditor)prefAdmin.getPreferencesEditorModule("prod_depth_module");
				else if (viewNode.equals(ORDERS))
					lastViewedPreferencesEditor =(OrdersPreferencesEditor)prefAdmin.getPreferencesEditorModule("orders_module");
				else if (viewNode.equals(ORDER_ENTRY))
					lastViewedPreferencesEditor =(OrderEntryPreferencesEditor)prefAdmin.getPreferencesEditorModule("order_entry_module");
				else if (viewNode.equals(CANCEL_ON_DISCONNECT))
					lastViewedPreferencesEditor =(CancelOnDisconnectPreferencesEditor)prefAdmin.getPreferencesEditorModule("cancel_on_disconnect_module");
				else if (viewNode.equals(ALERTS))
					lastViewedPreferencesEditor =(AlertPreferencesEditor)prefAdmin.getPreferencesEditorModule("alerts_module");
				else if (viewNode.equals(NEWS))
					lastViewedPreferencesEditor =(NewsPreferencesEditor)prefAdmin.getPreferencesEditorModule("news_module");
				else if (viewNode.equals(RULES))
					lastViewedPreferencesEditor =(ConfirmationPreferencesEditor)prefAdmin.getPreferencesEditorModule("rules_module");

				// getUI may create the module's panel on first use and refresh it with stored
				// values before it replaces the right pane.
				JComponent ui = lastViewedPreferencesEditor.getUI();
				jSplitPane1.setRightComponent(ui);
				jPanel3.revalidate();
				jPanel3.repaint();
			}
		} catch (ConfigurationException ce) {
			// A failed lookup or getUI is only logged, and the right pane keeps whatever it showed
			// before.
			log.error(ce.getMessage());
		}
	}
	
	/**
	 * Selects row 0, the root, which is not a leaf, so valueChanged opens nothing. It then puts
	 * the placeholder back so that the next showing starts with an empty right pane.
	 * lastViewedPreferencesEditor keeps its value, so componentShown will resync that editor when
	 * the frame is shown again.
	 */
	private void cleanViewWhenCloseWindow(){
		jTree1.setSelectionPath(jTree1.getPathForRow(0));
		
		jSplitPane1.setRightComponent(jPanel2);
		jPanel3.revalidate();
		jPanel3.repaint();
		
		this.jSplitPane1.setDividerLocation(.30d);
	}

	//ACCIONES para botones
	public void actionPerformed(ActionEvent e) { 
	 
		try {
			// Apply saves and stays open. Accept closes only when the save returns true. Exit
			// closes without saving.
			if (e.getActionCommand().equals(APPLY) ) {
				trySavePreference();
			} else if (e.getActionCommand().equals(ACCEPT)) {
				if ( trySavePreference() ) {
					closeWindows();
				}
			} else if (e.getActionCommand().equals(EXIT)) {
				closeWindows();
			}
		} catch (ConfigurationException ce){
			// The exception's edition text is shown when present; otherwise a fixed fallback
			// message is shown in the error dialog.
			String message = ce.getEdition()!= null ? ce.getEdition() : "Se produjo un error al intentar guardar las preferencias";
			JOptionPane.showMessageDialog(this, message, SAVING_PREFS , JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns false when no editor has been shown yet, which stops Accept from closing the window.
	 */
	private boolean trySavePreference() throws ConfigurationException{
		
		if (lastViewedPreferencesEditor != null) {
			return lastViewedPreferencesEditor.savePreferences();
		}
		
		return false;
	}

	/**
	 * The frame uses DISPOSE_ON_CLOSE and can be shown again, so the view is reset after dispose
	 * to prepare for the next showing.
	 */
	private void closeWindows(){
		dispose();
		cleanViewWhenCloseWindow();
	}
	
	/**
	 * Installs the given look and feel and refreshes this frame. It then refreshes each module's
	 * UI separately, because modules that are not in the split pane are outside this frame's
	 * component tree. The cancel-on-disconnect module is refreshed only when its flag is on. Any
	 * ConfigurationException stops the remaining refreshes and is logged.
	 */
	public void updateThemeWith(PlasticXPLookAndFeel lookAndFeel){
		try{
			PreferencesAdministrator prefAdmin = SingletonRegistry.getSingleton(PreferencesAdministrator.class);
			UIManager.setLookAndFeel(lookAndFeel);
			// Copies the default auditory cue list into the play list after the new look and feel
			// has installed its defaults.
			UIManager.put("AuditoryCues.playList", UIManager.get("AuditoryCues.defaultCueList"));
			SwingUtilities.updateComponentTreeUI(this);
			
			updateEditor(prefAdmin.getPreferencesEditorModule("products_module"));
			updateEditor(prefAdmin.getPreferencesEditorModule("gral_module"));
			updateEditor(prefAdmin.getPreferencesEditorModule("orders_module"));
			updateEditor(prefAdmin.getPreferencesEditorModule("order_entry_module"));
			updateEditor(prefAdmin.getPreferencesEditorModule("logs_module"));
			updateEditor(prefAdmin.getPreferencesEditorModule("lang_module"));
			updateEditor(prefAdmin.getPreferencesEditorModule("excel_module"));
			updateEditor(prefAdmin.getPreferencesEditorModule("prod_depth_module"));
			updateEditor(prefAdmin.getPreferencesEditorModule("alerts_module"));
			updateEditor(prefAdmin.getPreferencesEditorModule("news_module"));
			if (instanceEnabledCancelOnDisconnectFeature) {
				updateEditor(prefAdmin.getPreferencesEditorModule("cancel_on_disconnect_module"));
			}
			updateEditor(prefAdmin.getPreferencesEditorModule("rules_module"));
		} catch (UnsupportedLookAndFeelException e) {
			log.error(e.getMessage());
		} catch (ConfigurationException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * getUI can create the module's panel if it does not exist yet, so a theme change may build
	 * panels that have never been shown.
	 */
	private void updateEditor(PreferencesEditorInterface editor) throws ConfigurationException{
		SwingUtilities.updateComponentTreeUI(editor.getUI());
	}
	
	/**
	 * The Plastic theme is set before the look and feel is created and installed, so the new
	 * instance uses it. Only this frame is refreshed, not the editor modules.
	 */
	public void setTheme(PlasticTheme aTheme){
		try {
			PlasticXPLookAndFeel.setPlasticTheme(aTheme);
			PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
			UIManager.setLookAndFeel(lookAndFeel);
			UIManager.put("AuditoryCues.playList", UIManager.get("AuditoryCues.defaultCueList"));
					
			SwingUtilities.updateComponentTreeUI(this);
		} catch (UnsupportedLookAndFeelException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * The constructor registers this key listener only on outButton. Enter there disposes the
	 * frame directly, without the view reset that closeWindows performs.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
	    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (((JComponent)e.getSource()).equals(outButton)){
				dispose();
			}else if ( ((JComponent)e.getSource()).equals(applyButton) ){
				savePreferences();
			}
		}		
	}

	/**
	 * Unlike actionPerformed, a failed save here is only logged and no dialog is shown.
	 */
	private void savePreferences() {
		if (lastViewedPreferencesEditor != null) {
			try {
				lastViewedPreferencesEditor.savePreferences();
			} catch (ConfigurationException e1) {
				log.error(e1);
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {}
	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void componentHidden(ComponentEvent arg0) {
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {}

	@Override
	public void componentResized(ComponentEvent arg0) {}
	/**
	 * Each time the frame is shown, the last editor's panel is reloaded from the stored
	 * preferences, which drops any unsaved edits. The cast requires getUI to return a
	 * PreferencesPanelInterface.
	 */
	@Override
	public void componentShown(ComponentEvent arg0) {
		if (lastViewedPreferencesEditor != null) {
			try {
				((PreferencesPanelInterface)lastViewedPreferencesEditor.getUI()).matchGuiToStoredPreferences();
			} catch (ConfigurationException e1) {
				log.error(e1);
			}
		}
	}
}
