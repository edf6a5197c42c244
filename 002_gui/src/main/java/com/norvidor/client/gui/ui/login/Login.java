/*
 * Builds and drives the login frame: username and password fields, an optional config-file and
 * connection-line selector, and a card area that swaps the action buttons for a loading animation.
 * A Connect click (or autoconnect) validates the input on the calling thread, then a new thread
 * builds ConnectionParams from the same fields and submits an OasisConnectProcedure to the
 * ProcedureExecutor. A volatile flag, set when a logon is submitted and cleared only by
 * updateButtonsToDisconnectedState, keeps a second Connect from submitting while one is pending.
 * Other components report progress back through the public state, cursor, progress-card and
 * error-dialog methods. The selected connection line and the cancel-on-disconnect checkbox follow
 * the saved preferences of the typed username, and collectDisclaimerAcceptance lets callers check,
 * show and record the disclaimer answer through the web services.
 */
package com.norvidor.client.gui.ui.login;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.communications.fix.ConnectionFailure;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.connection.ConnectionParams;
import com.norvidor.client.connection.ConnectionPersister;
import com.norvidor.client.connection.ConnectionValidator;
import com.norvidor.client.gui.lifecycle.procedures.OasisCloseDisclaimerAndQuitProcedure;
import com.norvidor.client.gui.lifecycle.procedures.OasisCloseDisclaimerProcedure;
import com.norvidor.client.gui.lifecycle.procedures.OasisConnectProcedure;
import com.norvidor.client.gui.lifecycle.procedures.OasisDisconnectProcedure;
import com.norvidor.client.gui.preferences.ConnectionPreferencesEditor;
import com.norvidor.client.gui.ui.login.disclaimer.DisclaimerView;
import com.norvidor.client.gui.ui.login.troubleshooting.ConnectivityTestView;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.ProcedureExecutor;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.properties.PropertyType;
import com.norvidor.client.properties.UserLevelPropertiesHolder;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.util.OasisFileUtils;
import com.norvidor.client.util.Utils;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.interfaces.OasisWebServices;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Login window.
 * 
 */
public class Login extends JFrame {

	private static final Log log = LogFactory.getLog(Login.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Card names used both when the cards are added in getJContentPane and when showProgressBar
	 * switches between them; the two uses must stay identical.
	 */
	private static final String CARD_BUTTONS_PANEL = "Buttons";
	private static final String CARD_CONNECTING_PANEL = "Connecting";
	public static final String USE_PROXY_BUTTON = "useProxyButton";

	private JPanel jContentPane = null;
	private JPanel connectionButtonsPanel = null;
	private JPanel connectingPanel = null;
	private JPanel cardsPanel = null;
	private JPanel basePanel = null;
	private JPanel configFilePanel = null;
	private JLabel configurationLabel = null;
	private JLabel connectionLabel = null;

	private JComboBox<String> configFileComboBox = null;
	private JCheckBox enableCancelOnDisconnectCheckBox = null;
	private JComboBox<String> connectionCboBox = null;
	/**
	 * Backing list for the config-file combo: index 0 holds the default filename and index 1 the
	 * localized "select other" entry, and chosen files are appended after them.
	 */
	private Vector<String> items = null;
	private JPanel userInputPanel = null;
	private JCheckBox configFileCheckBox = null;
	private JLabel passwordLabel = null;
	private JLabel usernameLabel = null;
	private JTextField usernameTxtFld = null;
	private JPasswordField passwordFld = null;
	private JLabel selectConfigLabel = null;
	private JLabel enableCancelOnDisconnectLabel = null;

	private JButton changePasswButton = null;
	private JButton autodiagButton = null;
	private JButton userConfigButton = null;
	private JButton cancelButton = null;
	private JButton connectButton = null;
	private JButton logoutButton = null;

	private String username;
	private String password;
	private boolean useCancelOnDisconnect;

	/**
	 * Maps each filename shown in the config-file combo to its path; the default file maps to a
	 * classpath-style path and files picked in the chooser map to their absolute path.
	 */
	private Hashtable<String, String> filename2path = null;
	private String defaultFilename = null;
	/**
	 * Username loaded by ConnectionPersister at construction; it pre-fills the username field and
	 * picks the initial connection line.
	 */
	private String usernameFromFile;

	/**
	 * True from the moment a connect procedure is submitted until updateButtonsToDisconnectedState
	 * clears it; volatile because it is written on the worker thread in doProcessRequest and
	 * cleared from the state methods.
	 */
	private volatile boolean isAwaitingLogonResponse = false;

	/**
	 * Read once from the registry when the instance is created (false when absent), so toggling
	 * the setting later does not change this window; it controls the window height, the extra
	 * checkbox row, the focus order and whether the checkbox value is used.
	 */
	private final boolean instanceEnabledCancelOnDisconnectFeature =
			OasisRegistry.instance().getBoolean("enableCancelOnDisconnectFeature", false);

	/**
	 * Used to leave the login without exiting when already connected, and to place the window over
	 * the main window in showInFront.
	 */
	private final GUIConnectionAdmin guiConnectionAdmin;

	private ConnectivityTestView connectivityTestView;

	private Lang lang = Lang.instance();

	/**
	 * The username and default filename must be loaded before initialize, because building the
	 * panels reads both: the combo items use defaultFilename and the username field and connection
	 * combo use usernameFromFile.
	 */
	public Login(GUIConnectionAdmin connectionAdmin) {
		this.guiConnectionAdmin = connectionAdmin;
		this.usernameFromFile = ConnectionPersister.loadUsernameFromFile();
		ConfigurationSettingsMgr csm = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class);
		this.defaultFilename = csm.getDefaultConfigFilename();
		initialize();
	}

	/**
	 * Builds the Tab order from the already created components, so it must run after the content
	 * pane is built; the cancel-on-disconnect checkbox joins the order only when that feature is
	 * enabled, giving six or seven entries.
	 */
	private void setCustomFocusPolicy() {
		Vector<Component> order = new Vector<Component>(5);

		order.add(this.usernameTxtFld);
		order.add(this.passwordFld);
		order.add(this.connectButton);
		order.add(this.logoutButton);
		order.add(this.cancelButton);
		order.add(this.configFileCheckBox);
		if (instanceEnabledCancelOnDisconnectFeature) {
			order.add(this.enableCancelOnDisconnectCheckBox);
		}
		MyOwnFocusTraversalPolicy newPolicy = new MyOwnFocusTraversalPolicy(order);

		this.setFocusTraversalPolicy(newPolicy);
	}

	/**
	 * Re-reads every visible text from Lang in the current language, then rebuilds the "select
	 * other" combo entry so the combo listener still recognises it.
	 */
	public void refreshLabels() {

		usernameLabel.setText(lang.getLocalString(I18N.Login_username));
		passwordLabel.setText(lang.getLocalString(I18N.Login_password));
		connectButton.setText(lang.getLocalString(I18N.Login_connect));
		logoutButton.setText(lang.getLocalString(I18N.Login_disconnect));
		cancelButton.setText(lang.getLocalString(I18N.cancel));
		changePasswButton.setText(lang.getLocalString(I18N.Login_changePassword));
		selectConfigLabel.setText(lang.getLocalString(I18N.Login_selectConfigFile));
		enableCancelOnDisconnectLabel.setText(lang.getLocalString(I18N.Login_enableCancelOnDisconnect));
		configurationLabel.setText(lang.getLocalString(I18N.Login_config));
		connectionLabel.setText(lang.getLocalString(I18N.Login_connection));

		refreshconfigFileCboBoxItems();
	}

	/**
	 * Runs after a language change so the second entry carries the "select other" text in the
	 * current language. The combo listener compares against that text, so a stale entry would no
	 * longer open the file chooser. Chosen files are added after it, so it stays at index 1.
	 */
	private void refreshconfigFileCboBoxItems() {
		int i = 1;
		configFileComboBox.removeItemAt(i); // "select other" item
		configFileComboBox.insertItemAt(lang.getLocalString(I18N.Login_selectOther), i);
	}

	private void initialize() {

		// The extra 20 pixels of height make room for the cancel-on-disconnect row that
		// getUserInputPanel adds only when the feature is enabled.
		int height = instanceEnabledCancelOnDisconnectFeature ? 229 : 209;
		setSize(520, height);
		setContentPane(getJContentPane());
		setTitle();
		setLocationRelativeTo(null);

		// The map is created after the content pane, which is fine because the combo listener
		// reads it only on a user action; the default file's path is its name under the
		// configuration package.
		this.filename2path = new Hashtable<String, String>();
		this.filename2path.put(this.defaultFilename, "/com/norvidor/client/configuration/" + this.defaultFilename);

		this.setIcon();
		this.setResizable(false);

		// Focus order and the default button both refer to components that getJContentPane has
		// just created, so they must follow it.
		setCustomFocusPolicy();
		// Makes Enter anywhere in the window trigger Connect.
		getRootPane().setDefaultButton(connectButton);

		// Needs the config-file combo to exist, since every state method enables or disables it
		// directly.
		updateButtonsForConnectionStatus();

		// Closing the window goes through the same path as Cancel, so the process only exits when
		// no connection is open.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doExitTask();
			}
		});

		this.wireUserEventListener();
	}

	/**
	 * Logs in without user input when both oasisUser and oasisPassword system properties are set;
	 * if either is missing nothing happens, and when set the values still pass through the normal
	 * validation in processConnectionRequest.
	 */
	public void autoconnect() {
		String oasisUser = System.getProperty("oasisUser");
		String oasisPassword = System.getProperty("oasisPassword");
		if (oasisUser != null && oasisPassword != null) {
			passwordFld.setText(oasisPassword);
			usernameTxtFld.setText(oasisUser);
			processConnectionRequest();
		}
	}

	private void wireUserEventListener() {

		// username field
		FocusListener userFocusListener = new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// Only a username that passes Utils.validateUserString looks up that user's last
				// connection line, so tabbing away from a partial or invalid name leaves the
				// current selection alone.
				boolean valid = isValidUser();
				// pressing TAB in next field must select the last selected connection line
				if (valid) {
					setSelectedConnection(usernameTxtFld.getText());
				}
			}
		};
		usernameTxtFld.addFocusListener(userFocusListener);

		// Every insert or delete re-checks the username so the change-password button is enabled
		// only while the typed name is valid.
		DocumentListener kbListener = new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateConnectButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateConnectButton();
			}

			// Plain text fields do not report text edits here, so there is nothing to do.
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		};
		usernameTxtFld.getDocument().addDocumentListener(kbListener);
	}

	private boolean isValidUser() {
		return Utils.validateUserString(usernameTxtFld.getText());
	}

	private void setTitle() {
		String name = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppName();
		String version = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppVersion();
		String title = name + " " + version;
		this.setTitle(title);
	}

	/**
	 * Asks OrderRoutingConnectionManager for the live connection state and applies the matching
	 * button set; called at start-up and usable whenever the state may have changed.
	 */
	public void updateButtonsForConnectionStatus() {
		boolean isConnected =
				SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class)
						.isConnected();

		if (isConnected) {
			updateButtonsToConnectedState();
		}
		else {
			updateButtonsToDisconnectedState();
		}
	}

	protected void setIcon() {
		String imgLocation =
				SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
						.getAppIconsPathName() + "icon.png";
		// The icon path comes from the configured icons directory plus icon.png, resolved against
		// this class's resources.
		URL imgURL = Login.class.getResource(imgLocation);
		this.setIconImage(new ImageIcon(imgURL).getImage());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {

		jContentPane = new JPanel(new BorderLayout());
		jContentPane.add(getBasePanel(), BorderLayout.CENTER);

		cardsPanel = new JPanel(new CardLayout());
		cardsPanel.add(getConnectionButtonsPanel(), CARD_BUTTONS_PANEL);
		cardsPanel.add(getConnectingPanel(), CARD_CONNECTING_PANEL);

		jContentPane.add(cardsPanel, BorderLayout.SOUTH);

		return jContentPane;
	}

	/**
	 * This method initializes connectionButtonsPanel.
	 * 
	 * @return the connection buttons panel
	 */
	private JPanel getConnectionButtonsPanel() {
		if (connectionButtonsPanel == null) {
			connectionButtonsPanel = new JPanel();
			connectionButtonsPanel.setLayout(new FlowLayout());
			// Both cards are given a 40-pixel preferred height so swapping buttons for the loading
			// animation does not change the window layout.
			connectionButtonsPanel.setPreferredSize(new Dimension(0, 40));
			connectionButtonsPanel.setBorder(BorderFactory
					.createBevelBorder(BevelBorder.LOWERED));
			connectionButtonsPanel.add(getConnectButton(), null);
			connectionButtonsPanel.add(getLogoutButton(), null);
			connectionButtonsPanel.add(getCancelButton(), null);
			connectionButtonsPanel.add(getChangePasswordButton(), null);
			connectionButtonsPanel.add(getAutodiagButton(), null);
			connectionButtonsPanel.add(getUserConfigButton(), null);
		}
		return connectionButtonsPanel;
	}

	/**
	 * This method initializes connectingPanel.
	 * 
	 * @return the connecting panel
	 */
	private JPanel getConnectingPanel() {
		if (connectingPanel == null) {
			String imgLocation =
					SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
							.getAppIconsPathName() + "loading.gif";
			URL imageURL = Login.class.getResource(imgLocation);
			ImageIcon image = new ImageIcon(imageURL);

			connectingPanel = new JPanel();
			connectingPanel.setLayout(new FlowLayout());
			connectingPanel.setPreferredSize(new Dimension(0, 40));
			connectingPanel.setBorder(BorderFactory
					.createBevelBorder(BevelBorder.LOWERED));
			connectingPanel.add(new JLabel(image));
		}
		return connectingPanel;
	}

	private JButton getChangePasswordButton() {
		if (changePasswButton == null) {
			changePasswButton = new JButton();
			changePasswButton.setText(lang.getLocalString(I18N.Login_changePassword));
			changePasswButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog is given whatever is currently in the username field, even if
					// empty or invalid.
					PasswordChangeDialog dialog =
							new PasswordChangeDialog(null, true, usernameTxtFld.getText());
					dialog.setLocationRelativeTo(Login.this);
					dialog.setVisible(true);
				}
			});
		}
		return changePasswButton;
	}

	private JButton getAutodiagButton() {
		if (autodiagButton == null) {
			String path =
					SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
							.getAppIconsPathName() + "settings16.png";
			URL imgURL = getClass().getResource(path);
			// When the icon resource cannot be found the button is created without an icon instead
			// of failing.
			if (imgURL != null) {
				Icon icon = new ImageIcon(imgURL, "Settings");
				autodiagButton = new JButton(icon);
			}
			else {
				autodiagButton = new JButton();
			}

			// The connectivity test view is created once, on first click, and the same instance is
			// reused on later clicks.
			autodiagButton.addActionListener(e -> {
				getConnectivityTestView().setLocationRelativeTo(this);
				getConnectivityTestView().setVisible(true);
			});
		}
		return autodiagButton;
	}

	/**
	 * Lazily creates the view with this frame as its owner; package-private so other classes in
	 * this package can reach the same instance.
	 */
	ConnectivityTestView getConnectivityTestView() {
		if (connectivityTestView == null) {
			connectivityTestView = new ConnectivityTestView(this);
		}
		return connectivityTestView;
	}

	private JButton getUserConfigButton() {
		if (userConfigButton == null) {
			String image = "copy_16.gif";
			String path =
					SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
							.getAppIconsPathName() + image;
			URL imgURL = getClass().getResource(path);
			if (imgURL != null) {
				Icon icon = new ImageIcon(imgURL, "Config");
				userConfigButton = new JButton(icon);
			}
			else {
				userConfigButton = new JButton();
			}

			userConfigButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ConfigManagementDialog configManagement = new ConfigManagementDialog(Login.this);
					configManagement.setLocationRelativeTo(Login.this);
					configManagement.setVisible(true);
				}
			});
		}
		return userConfigButton;
	}

	/**
	 * This method initializes basePanel.
	 * 
	 * @return the base panel
	 */
	private JPanel getBasePanel() {
		if (basePanel == null) {
			basePanel = new JPanel();
			basePanel.setLayout(new BorderLayout());
			basePanel.add(getConfigFilePanel(), BorderLayout.SOUTH);
			basePanel.add(getUserInputPanel(), BorderLayout.CENTER);
		}
		return basePanel;
	}

	/**
	 * This method initializes configFilePanel.
	 * 
	 * @return the config file panel
	 */
	private JPanel getConfigFilePanel() {
		if (configFilePanel == null) {
			// Built once and kept; the config-file checkbox toggles its visibility.
			configFilePanel = createConfigFilePanel();
		}
		return configFilePanel;
	}

	private JPanel createConfigFilePanel() {
		JPanel configFilePanel = new JPanel();

		configFilePanel.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new java.awt.Insets(5, 5, 5, 0);

		configurationLabel = new javax.swing.JLabel();
		configurationLabel.setText(lang.getLocalString(I18N.Login_config));
		configFilePanel.add(configurationLabel, gc);

		gc.gridx = 1;
		configFilePanel.add(getConfigFileCboBox(), gc);

		gc.gridx = 2;

		connectionLabel = new javax.swing.JLabel();
		connectionLabel.setText(lang.getLocalString(I18N.Login_connection));
		configFilePanel.add(connectionLabel, gc);

		gc.gridx = 3;
		configFilePanel.add(getConnectionCboBox(), gc);
		// Hidden at start; only ticking the config-file checkbox reveals the file and connection
		// selectors.
		configFilePanel.setVisible(false);
		return configFilePanel;
	}

	/**
	 * The order of the two initial entries matters: refreshconfigFileCboBoxItems replaces the
	 * entry at index 1.
	 */
	private Vector<String> getItems() {
		if (items == null) {
			items = new Vector<String>();
			items.addElement(defaultFilename);
			items.addElement(lang.getLocalString(I18N.Login_selectOther));
		}
		return items;
	}

	/**
	 * This method initializes configFileCboBox.
	 * 
	 * @return the config file combo box
	 */
	private JComboBox<String> getConfigFileCboBox() {
		if (configFileComboBox == null) {
			configFileComboBox = new JComboBox<String>(getItems());
			configFileComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Opens the chooser only when the selected text equals the current localized
					// "select other" string; choosing any filename does nothing here.
					String itemSelected = (String) ((JComboBox<String>) e.getSource()).getSelectedItem();
					if (itemSelected
							.equals(lang.getLocalString(I18N.Login_selectOther))) {
						JFileChooser fc = new JFileChooser();
						fc.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
						// Disable the "All files" option.
						fc.setAcceptAllFileFilterUsed(false);
						fc.addChoosableFileFilter(new ConfigFileFilter());
						// Cancelling the chooser leaves the combo on the "select other" entry and
						// adds nothing.
						int returnVal = fc.showOpenDialog(Login.this);
						if (returnVal == JFileChooser.APPROVE_OPTION) {
							File file = fc.getSelectedFile();
							String filenamePath = file.getAbsolutePath();
							String filename = file.getName();
							// The chosen file is recorded under its bare name, so picking a second
							// file with the same name replaces the stored path while the combo
							// gains another entry with that name.
							filename2path.put(filename, filenamePath);
							configFileComboBox.addItem(filename);
							// Selecting the new filename fires this listener again, but a filename
							// is not the "select other" text, so the chooser does not reopen.
							configFileComboBox.setSelectedItem(filename);
						}
					}
				}
			});
		}
		return configFileComboBox;
	}

	/**
	 * Instance field initializers run before the constructor body, so this editor is already
	 * available when initialize builds the connection combo and calls setSelectedConnection.
	 */
	private ConnectionPreferencesEditor connectionPreferencesEditor =
			SingletonRegistry.getSingleton(ConnectionPreferencesEditor.class);

	/**
	 * Switches the active connection line to the one last used by this username, then syncs the
	 * combo and the cancel-on-disconnect checkbox with it.
	 */
	private void setSelectedConnection(String username) {
		try {
			String lastConnection = connectionPreferencesEditor.getLastConnection(username);
			log.debug("setSelectedConnection(" + username + ") : " + lastConnection);
			ConnectionLineManager.instance().changeConnectionLine(
					connectionPreferencesEditor.getLastConnection(username));
		}
		catch (ConfigurationException ex) {
			log.debug(ex.getMessage());
		}
		catch (IllegalStateException ex) {
			log.info(ex.getMessage());
		}
		// connectionCboBox must already be assigned, which getConnectionCboBox ensures by
		// assigning it before calling this method.
		connectionCboBox.setSelectedItem(
				ConnectionLineManager.instance().getConnectionLineName());
		matchUIToUserSettings(username);
	}

	/**
	 * Does nothing unless the feature is enabled; a null username resets the checkbox to unticked,
	 * otherwise the user's stored EnableCancelOnDisconnect preference is used, defaulting to
	 * false.
	 */
	private void matchUIToUserSettings(String username) {
		if (instanceEnabledCancelOnDisconnectFeature) {
			useCancelOnDisconnect = false;
			if (username != null) {
				OasisPreferences prefs = OasisPreferences.instance(OasisFileUtils.getOasisApp(), username);
				useCancelOnDisconnect = prefs.getBoolean(
						"CancelOnDisconnect", "EnableCancelOnDisconnect", false);
			}
			// Creates the checkbox lazily if needed, so this may run before getUserInputPanel has
			// built that row.
			getEnableCancelOnDisconnectCheckBox().setSelected(useCancelOnDisconnect);
		}
	}

	private JComboBox<String> getConnectionCboBox() {
		if (connectionCboBox == null) {
			// The combo is assigned before setSelectedConnection runs, because that method selects
			// an item on it.
			connectionCboBox = new JComboBox<String>(
					ConnectionLineManager.instance().getConnectionLineNames());
			log.debug("initialising connection selection for last connected user : "
					+ usernameFromFile);
			// select connection by last usage
			if (usernameFromFile != null && !usernameFromFile.isEmpty()) {
				setSelectedConnection(usernameFromFile);
			}
			connectionCboBox.setSelectedItem(
					ConnectionLineManager.instance().getConnectionLineName());

			// The listener is added after the initial selection, so setting the start-up item does
			// not call changeConnectionLine a second time.
			connectionCboBox.addActionListener(e -> {
				String itemSelected = (String) ((JComboBox<String>) e.getSource()).getSelectedItem();
				ConnectionLineManager.instance().changeConnectionLine(itemSelected);
			});
		}
		return connectionCboBox;
	}

	/**
	 * This method initializes userInputPanel.
	 * 
	 * @return the user input panel
	 */
	private JPanel getUserInputPanel() {
		if (userInputPanel == null) {
			selectConfigLabel = new JLabel();
			selectConfigLabel.setText(lang.getLocalString(I18N.Login_selectConfigFile));
			enableCancelOnDisconnectLabel = new JLabel();
			enableCancelOnDisconnectLabel.setText(lang.getLocalString(I18N.Login_enableCancelOnDisconnect));
			usernameLabel = new JLabel();
			usernameLabel.setText(lang.getLocalString(I18N.Login_username));
			passwordLabel = new JLabel();
			passwordLabel.setText(lang.getLocalString(I18N.Login_password));
			// Pre-fills the saved username; the window focus listener then moves focus to the
			// password field when it is not empty.
			getUsernameTxtFld().setText(usernameFromFile);

			userInputPanel = new JPanel();
			userInputPanel.setLayout(new GridBagLayout());
			userInputPanel.setBorder(BorderFactory
					.createBevelBorder(BevelBorder.LOWERED));

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(10, 10, 10, 10);
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 1;
			userInputPanel.add(usernameLabel, c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 10, 10);
			c.weightx = 1;
			// Fixing the minimum size to the preferred size stops GridBagLayout from collapsing
			// the field when space is short.
			getUsernameTxtFld().setMinimumSize(getUsernameTxtFld().getPreferredSize());
			userInputPanel.add(getUsernameTxtFld(), c);

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(10, 10, 10, 10);
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 1;
			userInputPanel.add(passwordLabel, c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 10, 10);
			c.weightx = 1;
			userInputPanel.add(getPasswordFld(), c);
			getPasswordFld().setMinimumSize(getPasswordFld().getPreferredSize());

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 2;
			c.insets = new Insets(0, 10, 10, 10);
			c.anchor = GridBagConstraints.EAST;
			userInputPanel.add(getConfigFileCheckBox(), c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 2;
			c.insets = new Insets(0, 10, 10, 10);
			c.anchor = GridBagConstraints.WEST;
			userInputPanel.add(selectConfigLabel, c);

			// The fourth row exists only with the feature enabled, matching the taller window set
			// in initialize.
			if (instanceEnabledCancelOnDisconnectFeature) {
				c = new GridBagConstraints();
				c.gridx = 0;
				c.gridy = 3;
				c.insets = new Insets(0, 10, 10, 10);
				c.anchor = GridBagConstraints.EAST;
				userInputPanel.add(getEnableCancelOnDisconnectCheckBox(), c);

				c = new GridBagConstraints();
				c.gridx = 1;
				c.gridy = 3;
				c.insets = new Insets(0, 10, 10, 10);
				c.anchor = GridBagConstraints.WEST;
				userInputPanel.add(enableCancelOnDisconnectLabel, c);
			}
		}
		return userInputPanel;
	}

	/**
	 * This method initializes jCheckBox.
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getConfigFileCheckBox() {
		if (configFileCheckBox == null) {
			configFileCheckBox = new JCheckBox();
			configFileCheckBox
					.addActionListener(e -> configFilePanel.setVisible(!configFilePanel.isVisible()));
			configFileCheckBox.setText("");
		}
		return configFileCheckBox;
	}

	/**
	 * This method initializes enableCancelOnDisconnectCheckBox.
	 * 
	 * @return the enable cancel on disconnect checkbox
	 */
	public JCheckBox getEnableCancelOnDisconnectCheckBox() {
		if (enableCancelOnDisconnectCheckBox == null) {
			enableCancelOnDisconnectCheckBox = new JCheckBox();
			enableCancelOnDisconnectCheckBox.setText("");
			// Reflects whatever useCancelOnDisconnect holds when the checkbox is first built;
			// matchUIToUserSettings updates it later.
			enableCancelOnDisconnectCheckBox.setSelected(useCancelOnDisconnect);
		}
		return enableCancelOnDisconnectCheckBox;
	}

	/**
	 * This method initializes jTextField :Username.
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getUsernameTxtFld() {
		if (usernameTxtFld == null) {
			usernameTxtFld = new JTextField("", 15);
			// Whenever the window gains focus, focus goes to the password field if a username is
			// present, otherwise to the username field; the password field exists by then because
			// the listener only fires once the built window is shown.
			this.addWindowFocusListener(new WindowAdapter() {
				@Override
				public void windowGainedFocus(WindowEvent e) {
					if (!usernameTxtFld.getText().isEmpty()) {
						passwordFld.requestFocusInWindow();
					}
					else {
						usernameTxtFld.requestFocusInWindow();
					}
				}
			});
		}
		return usernameTxtFld;
	}

	/**
	 * This method initializes jPasswordField.
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getPasswordFld() {
		if (passwordFld == null) {
			passwordFld = new JPasswordField("", 15);
		}
		return passwordFld;
	}

	/**
	 * This method initializes cancelButton.
	 * 
	 * @return the cancel button
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(lang.getLocalString(I18N.cancel));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doExitTask();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * With a live connection this only leaves the login through guiConnectionAdmin and the
	 * application keeps running; without one the whole process exits.
	 */
	private void doExitTask() {
		if (SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class)
				.isConnected()) {
			guiConnectionAdmin.clearLogin();
		}
		else {
			System.exit(0);
		}
	}

	/**
	 * This method initializes disconnectButton .
	 * 
	 * @return the disconnect button
	 */
	private JButton getLogoutButton() {
		if (logoutButton == null) {
			logoutButton = new JButton();
			logoutButton.setText(lang.getLocalString(I18N.Login_disconnect));
			// Disabled at creation; updateButtonsToConnectedState is what enables it.
			logoutButton.setEnabled(false);
			logoutButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processDisconnectionRequest();
				}
			});
		}
		return logoutButton;
	}

	/**
	 * Only submits an OasisDisconnectProcedure to the executor; the button states are updated
	 * later through the public state methods.
	 */
	private void processDisconnectionRequest() {
		log.debug("processDisonnectionRequest()");

		Procedure disconnectProc = new OasisDisconnectProcedure();
		ProcedureExecutor.instance().submit(disconnectProc);
	}

	/**
	 * This method initializes loginButton.
	 * 
	 * @return the connect button
	 */
	private JButton getConnectButton() {
		if (connectButton == null) {
			connectButton = new JButton();
			connectButton.setText(lang.getLocalString(I18N.Login_connect));
			connectButton.setDefaultCapable(true);
			connectButton.addActionListener((e) -> processConnectionRequest());
		}
		return connectButton;
	}

	/**
	 * Returns true when the user may proceed: already accepted on the server, accepted now, or
	 * rejected while the due date has not yet passed. Returns false after a date parse error,
	 * after a rejection past the due date (which also submits the close-and-quit procedure), or
	 * when the view closes without an answer (which submits the close procedure). Web service
	 * failures are rethrown as ConnectionException.
	 */
	public boolean collectDisclaimerAcceptance(String username, String password) throws ConnectionException {
		try {
			String dueDate = ((Map<String, String>) SingletonRegistry
					.getSingleton(UserLevelPropertiesHolder.class).getPropertySet(PropertyType.DISCLAIMER_DUE_DATE))
					.get("disclaimerDueDate");
			Date dueDateFormatted;
			try {
				// The property holds only a day in dd/MM/yyyy form, so the end of that day is
				// appended before parsing; a missing key yields the text "null 23:59:59", which
				// fails to parse and takes the error path below.
				dueDateFormatted = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(dueDate + " 23:59:59");
			}
			catch (ParseException e) {
				JOptionPane.showMessageDialog(this
						, String.format(Lang.instance().getLocalString(I18N.DisclaimerView_ws_error), "WS-00006")
						, Lang.instance().getLocalString(I18N.DisclaimerView_ws_error_title)
						, JOptionPane.ERROR_MESSAGE
				);
				return false;
			}

			OasisWebServices webServices = OasisRegistry.instance().get(OasisWebServices.class);
			// A user already marked as accepted on the server skips the disclaimer view entirely.
			boolean hasAccepted = webServices.getDisclaimerStatus(username, password);
			if (hasAccepted) {
				return true;
			}
			DisclaimerView disclaimerView = new DisclaimerView(null);
			disclaimerView.loadFile("es");
			disclaimerView.setVisible(true);
			// Both accepted and rejected answers are sent to the server through
			// saveDisclaimerAcceptance with the same version string; a server failure there aborts
			// with ConnectionException before returning.
			if (disclaimerView.getDisclaimerAcceptance() == DisclaimerView.DisclaimerAcceptance.ACCEPTED) {
				log.info("saving disclaimer accepted to PTP");
				saveDisclaimerAcceptance(username, password, "1a", true);
				return true;
			}
			else if (disclaimerView.getDisclaimerAcceptance() == DisclaimerView.DisclaimerAcceptance.REJECTED) {
				log.info("saving disclaimer rejected to PTP");
				saveDisclaimerAcceptance(username, password, "1a", false);
				// A rejection before the due date only informs the user, via a single-choice
				// dialog, that acceptance will be required later, and still allows the logon.
				if (dueDateFormatted.after(new Date())) {
					Object[] choices = {Lang.instance().getLocalString(I18N.DisclaimerView_msg_continue)};
					Object defaultChoice = choices[0];
					JOptionPane.showOptionDialog(this
							, String.format(Lang.instance().getLocalString(I18N.DisclaimerView_msg_dueDate), dueDate)
							, Lang.instance().getLocalString(I18N.DisclaimerView_title)
							, JOptionPane.YES_NO_OPTION
							, JOptionPane.INFORMATION_MESSAGE
							, null
							, choices
							, defaultChoice
					);
					return true;
				}
				else {
					ProcedureExecutor.instance().submit(new OasisCloseDisclaimerAndQuitProcedure());
					return false;
				}
			}
			else {
				// Neither accepted nor rejected, for example when the view is closed without
				// choosing, ends the logon attempt without recording anything.
				ProcedureExecutor.instance().submit(new OasisCloseDisclaimerProcedure());
				return false;
			}
		}
		catch (WSException e1) {
			log.error("Failed to get the disclaimer status", e1);
			throw new ConnectionException(ConnectionFailure.getInstance(e1.getMessage()));
		}
	}

	/**
	 * Thin wrapper that records the answer through OasisWebServices and turns a WSException into
	 * the same ConnectionException type that collectDisclaimerAcceptance throws.
	 */
	private void saveDisclaimerAcceptance(String username, String password, String version, boolean accepted) throws ConnectionException {
		try {
			OasisWebServices webServices = OasisRegistry.instance().get(OasisWebServices.class);
			webServices.acceptDisclaimer(username, password, version, accepted);
		}
		catch (WSException e1) {
			log.error("", e1);
			throw new ConnectionException(ConnectionFailure.getInstance(e1.getMessage()));
		}
	}

	/**
	 * Validation shows its own dialogs, so it runs on the calling thread; any unexpected exception
	 * from it is logged and reported with the generic no-reason message, and the connection is
	 * then not attempted.
	 */
	private void processConnectionRequest() {
		log.info("processConnectionRequest()");

		boolean isInputValid = false;
		try {
			isInputValid = validateUserInput();
		}
		catch (Exception e) {
			log.error("", e);
			String localMessage =
					Lang.instance().getLocalString(ConnectionFailure.class,
							"NO_CONNECTION_FAILURE_REASON_AVAILABLE");
			showConnectionError(localMessage, true);
		}
		if (isInputValid) {
			log.info("Connection user input is valid, proceeding to connection cycle..");
			// The connection work runs on a fresh thread so the caller, normally the Swing event
			// thread from a button click, is not blocked.
			new Thread(() -> {
				doProcessRequest();
			}).start();
		}
	}

	/**
	 * Synchronized together with the flag check so two quick Connect clicks, each on its own
	 * thread, cannot both submit a connect procedure; the second one returns while the first is
	 * pending.
	 */
	private synchronized void doProcessRequest() {
		log.info("doProcessRequest()");

		if (isAwaitingLogonResponse) {
			return; // continue waiting
		}
		isAwaitingLogonResponse = true;

		// Parameters are read from the fields at this point on the worker thread, not at
		// validation time.
		ConnectionParams connParams = newConnectionParams();
		OasisConnectProcedure connectProc = new OasisConnectProcedure(connParams);
		ProcedureExecutor.instance().submit(connectProc);
	}

	/**
	 * Locks all input and both connect and disconnect while a disconnection is in progress; it
	 * touches the same controls as disableWindowFields.
	 */
	public void updateButtonsToDisconnectingState() {
		configFileComboBox.setEnabled(false);
		getConnectButton().setEnabled(false);
		getLogoutButton().setEnabled(false);
		getPasswordFld().setEnabled(false);
		getUsernameTxtFld().setEnabled(false);
		getChangePasswordButton().setEnabled(false);
	}

	private void enablePasswordChangeButton(boolean active) {
		getChangePasswordButton().setEnabled(active);
	}

	/**
	 * Besides resetting the controls for a new login, this is the only place in this class that
	 * clears the pending-logon flag, so a new Connect is ignored until it runs.
	 */
	public void updateButtonsToDisconnectedState() {
		// The logon ended (failed, declined or logged out), so a new Connect is taken again.
		isAwaitingLogonResponse = false;
		configFileComboBox.setEnabled(true);
		getConnectButton().setEnabled(true);
		getLogoutButton().setEnabled(false);
		getUserConfigButton().setEnabled(false);
		getPasswordFld().setEnabled(true);
		getUsernameTxtFld().setEnabled(true);
		enablePasswordChangeButton(true);

		// with a known username, move focus straight to the password
		if (!getUsernameTxtFld().getText().isEmpty()) {
			getPasswordFld().requestFocusInWindow();
		}
	}

	/**
	 * The user-config button is enabled only in this state; the change-password button stays
	 * enabled whether connected or not.
	 */
	public void updateButtonsToConnectedState() {
		configFileComboBox.setEnabled(false);
		getConnectButton().setEnabled(false);
		getLogoutButton().setEnabled(true);
		getUserConfigButton().setEnabled(true);
		getPasswordFld().setEnabled(false);
		getUsernameTxtFld().setEnabled(false);
		enablePasswordChangeButton(true);
	}

	/**
	 * Despite its name, this toggles the change-password button, enabling it only when the
	 * username passes validation.
	 */
	private void updateConnectButton() {
		boolean validUser = isValidUser();
		enablePasswordChangeButton(validUser);
	}

	/**
	 * true shows the loading animation in place of the buttons; false brings the buttons back.
	 */
	public void showProgressBar(boolean value) {
		CardLayout cl = (java.awt.CardLayout) cardsPanel.getLayout();
		cl.show(cardsPanel, value ? CARD_CONNECTING_PANEL : CARD_BUTTONS_PANEL);
	}

	public void disableWindowFields() {
		this.configFileComboBox.setEnabled(false);
		this.getConnectButton().setEnabled(false);
		this.getLogoutButton().setEnabled(false);
		this.getPasswordFld().setEnabled(false);
		this.getUsernameTxtFld().setEnabled(false);
		this.getChangePasswordButton().setEnabled(false);
	}

	/**
	 * Hides the glass pane again so clicks reach the window's controls, and restores the normal
	 * cursor.
	 */
	public void showDefaultCursor() {
		RootPaneContainer root =
				(RootPaneContainer) this.connectButton.getTopLevelAncestor();
		// An empty mouse listener makes the glass pane take mouse events while visible; adding it
		// only when none exist keeps repeated calls from stacking listeners.
		if (root.getGlassPane().getMouseListeners().length == 0) {
			root.getGlassPane().addMouseListener(new MouseAdapter() {
			});
		}
		root.getGlassPane().setCursor(
				Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		root.getGlassPane().setVisible(false);
	}

	/**
	 * Showing the glass pane with its mouse listener blocks clicks on the whole window while the
	 * wait cursor is shown; undo it with showDefaultCursor.
	 */
	public void showWaitCursor() {
		RootPaneContainer root =
				(RootPaneContainer) this.connectButton.getTopLevelAncestor();
		if (root.getGlassPane().getMouseListeners().length == 0) {
			root.getGlassPane().addMouseListener(new MouseAdapter() {
			});
		}
		root.getGlassPane().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		root.getGlassPane().setVisible(true);
	}

	/**
	 * std true shows a simple error box with the message prefixed by the localized failure text;
	 * false shows ErrorDialog, which gets the title, the failure text and the message as separate
	 * arguments.
	 */
	public void showConnectionError(String msg, boolean std) {
		if (std) {
			JOptionPane.showMessageDialog(
					this,
					Lang.instance().getLocalString(I18N.Login_connectionFailed) + ": " + msg,
					Lang.instance().getLocalString(I18N.Login_connecting),
					JOptionPane.ERROR_MESSAGE);
		}
		else {
			ErrorDialog dialog = new ErrorDialog(
					Lang.instance().getLocalString(I18N.Login_connecting),
					Lang.instance().getLocalString(I18N.Login_connectionFailed),
					msg);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
	}

	public void showPermissionError(String msg) {
		JOptionPane.showMessageDialog(
				this,
				msg,
				Lang.instance().getLocalString(I18N.Login_connecting),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * The emptiness check trims internally, so a username of only spaces is rejected; the stored
	 * username is the trimmed text.
	 */
	private boolean validateUsername() {
		username = usernameTxtFld.getText();
		if (!validateFieldIsNotEmpty(username)) {
			showErrorInputFieldsEmpty();
			return false;
		}
		username = username.trim();
		return true;
	}

	/**
	 * The stored password is trimmed, so leading or trailing spaces typed by the user are dropped,
	 * matching what newConnectionParams sends.
	 */
	private boolean validatePassword() {
		password = new String(passwordFld.getPassword()).trim();
		if (!validateFieldIsNotEmpty(password)) {
			showErrorInputFieldsEmpty();
			return false;
		}
		password = password.trim();
		return true;
	}

	/**
	 * Checks run in order and stop at the first failure, so at most one error dialog appears per
	 * attempt.
	 */
	private boolean validateUserInput() {
		if (!validateUsername()) {
			return false;
		}
		if (!validatePassword()) {
			return false;
		}

		// The checkbox exists whenever the feature is enabled, because getUserInputPanel creates
		// it in that case; with the feature off the flag is always false.
		this.useCancelOnDisconnect = false;
		if (this.instanceEnabledCancelOnDisconnectFeature) {
			this.useCancelOnDisconnect = this.enableCancelOnDisconnectCheckBox.isSelected();
		}
		return validateSettingsConfigFileSelected();
	}

	public void cleanPasswField() {
		passwordFld.setText("");
	}

	/**
	 * With the checkbox unticked the default filename is validated with a null path; ticked, the
	 * selected combo text is used with its mapped path, or a null path when the text has no
	 * mapping, as with the "select other" entry.
	 */
	private boolean validateSettingsConfigFileSelected() {
		String localConfigPath = null;
		String configFilename = null;

		if (configFileCheckBox.isSelected()) {
			configFilename = (String) configFileComboBox.getSelectedItem();
			if (filename2path.containsKey(configFilename)) {
				localConfigPath = filename2path.get(configFilename);
			}
		}
		else {
			configFilename = this.defaultFilename;
		}
		log.info("selected configFile= " + configFilename + ", path=" + localConfigPath);
		ConnectionValidator cv = ConnectionValidator.instance();
		boolean configFileValidationResult = cv.validateConfigFile(localConfigPath, configFilename);
		if (!configFileValidationResult) {
			showConfigFileError();
		}
		return configFileValidationResult;
	}

	/**
	 * Looks up the selected combo entry whether or not the config-file checkbox is ticked; the
	 * null check matters because Hashtable rejects a null key, and the "select other" entry
	 * returns null as it has no mapping.
	 */
	public String getCfgFilepath() {
		String configFilename = (String) configFileComboBox.getSelectedItem();
		return configFilename == null ? null : filename2path.get(configFilename);
	}

	/**
	 * Mirrors the filename choice in validateSettingsConfigFileSelected and newConnectionParams:
	 * the combo selection only when the checkbox is ticked, otherwise the default file.
	 */
	public String getCfgFilename() {
		String configFilename = null;

		if (configFileCheckBox.isSelected()) {
			configFilename = (String) configFileComboBox.getSelectedItem();
		}
		else {
			configFilename = this.defaultFilename;
		}
		return configFilename;
	}

	private void showConfigFileError() {
		String message = Lang.instance().getLocalString(I18N.Login_cannotReadConfigFile);
		JOptionPane.showMessageDialog(
				this,
				message,
				Lang.instance().getLocalString(I18N.Login_configFileValidation),
				JOptionPane.ERROR_MESSAGE);
	}

	private void showErrorInputFieldsEmpty() {
		JOptionPane.showMessageDialog(
				this,
				Lang.instance().getLocalString(I18N.Login_userAndPasswordMandatory),
				Lang.instance().getLocalString(I18N.Login_userPasswordValidation),
				JOptionPane.ERROR_MESSAGE);
	}

	private boolean validateFieldIsNotEmpty(String fieldValue) {

		// Null, empty and whitespace-only values all count as empty.
		if (fieldValue == null || (fieldValue.trim()).length() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Chooser filter used by the config-file combo; the "All files" option is switched off there,
	 * so this is the only filter offered.
	 */
	public class ConfigFileFilter extends FileFilter {

		// accept directories and files with the .cfg extension only
		public boolean accept(File f) {
			// Directories are accepted so the user can browse into folders.
			if (f.isDirectory()) {
				return true;
			}
			String extension = ImageUtils.getExtension(f);
			if (extension != null) {
				if (extension.equals("cfg")) {
					return true;
				}
				else
					return false;
			}
			return false;

		}

		public String getDescription() {

			return Lang.instance().getLocalString(I18N.Login_configFilesOnly);
		}

	}

	/**
	 * Centres on the main window before showing, then raises the frame and asks for focus.
	 */
	public void showInFront() {
		setLocationRelativeTo(this.guiConnectionAdmin.getMainWindow());
		setVisible(true);
		toFront();
		requestFocusInWindow();
	}

	/**
	 * separateMarketData comes from the fourth command-line argument when more than three are
	 * given, and Boolean.parseBoolean makes anything other than "true" in any case count as false.
	 * useCancelOnDisconnect is the value last set by validateUserInput or matchUIToUserSettings.
	 */
	ConnectionParams newConnectionParams() {
		boolean separateMarketData = false;
		if (ClientMainline.instance().getCliArgs().size() > 3) {
			separateMarketData = Boolean.parseBoolean(ClientMainline.instance().getCliArgs().get(3));
		}
		// Username and password are trimmed here exactly as validation trims them, so the values
		// sent match those that were checked.
		return new ConnectionParams(
				usernameTxtFld.getText().trim(),
				new String(passwordFld.getPassword()).trim(),
				configFileCheckBox.isSelected() ? (String) configFileComboBox.getSelectedItem() : defaultFilename,
				separateMarketData,
				useCancelOnDisconnect);
	}
}
