package com.norvidor.client.gui.ui.mainview.view;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.common.ConnectionStatus;
import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.BTSidesGroup;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.events.internal.LookAndFeelThemeChangedEvent;
import com.norvidor.client.gui.preferences.GUIToolbarPreferences;
import com.norvidor.client.gui.preferences.GeneralLookPreferencesEditor;
import com.norvidor.client.gui.preferences.GlobalPreferencesEditor;
import com.norvidor.client.gui.preferences.PreferencesEditorInterface;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.comp.view.ActivableComponent;
import com.norvidor.client.gui.ui.comp.view.CustomTabbedPane;
import com.norvidor.client.gui.ui.comp.view.quotes.ViewManager;
import com.norvidor.client.gui.ui.login.Login;
import com.norvidor.client.gui.ui.login.LookAndFeelManager;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.model.handlers.CustomBasePane;
import com.norvidor.client.gui.ui.mainview.workspace.menubar.excelconfig.view.ExcelConfigurationView;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.statusbar.view.StatusBarPanel;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.AddPerspectiveMenu;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.AttachPerspectiveMenu;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.ClosePerspectiveMenu;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.DetachPerspectiveMenu;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.DuplicatePerspectiveMenu;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.ExtendedMenuInterface;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.MenuCommands;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.PerspectivePaneMouseAdapter;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.RemovePerspectiveMenu;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.RenamePerspectiveDialog;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.RenamePerspectiveMenu;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.SetDefaultPerspectiveMenu;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.ToolBarMenu;
import com.norvidor.client.gui.ui.mainview.workspace.views.news.view.NotificationDialog;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.OrderList;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.OrderMap;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.AbstractAllocationDialog;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.AllocationOperationsDialog;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.GiveUpsDialog;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.TradeCancelDialog;
import com.norvidor.client.gui.util.ClipPlayer;
import com.norvidor.client.gui.util.FloatingAlertFrame;
import com.norvidor.client.gui.util.SimpleNotificationButton;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TimeUtils;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.manager.RuleManager;
import com.norvidor.client.services.connection.manager.MarketSegmentStatusData;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.Side;
import com.norvidor.client.util.UserAvailableFunctions;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listens to tab changes (ChangeListener) to select the matching perspective in the model,
 * observes look preferences (Observer) to reapply the theme, and takes enable, disable and
 * disconnect calls as an ActivableComponent.
 */
public class MainWindow extends JFrame implements ChangeListener, ActivableComponent, Observer {

    private static final Log log = LogFactory.getLog(MainWindow.class);
    /**
     * Id of the fallback segment whose icons setMarketSegmentStatusData uses when a segment has no
     * icon of its own.
     */
    private static final String DEFAULT_SEGMENT_ID = "default";

    /**
     * Shared by all instances; filled lazily by getApplicationIcon and never reset.
     */
    private static Image applicationIcon;

    private MainWindowModel mainWindowModel;
    /**
     * False after disableComponent and true after enableComponent, so it reflects whether the
     * window is in its connected state.
     */
    private boolean ready;

    /**
     * Set from stored preferences by loadPreferences and replaced by setSelectedTheme whenever the
     * look preferences change.
     */
    private PlasticTheme theme = null;
    /**
     * Created in getPpalPanel and set to null by doCleanUp, so the tab delegate methods below need
     * it to still be set.
     */
    private CustomTabbedPane perspectivePane = null;
    private JPanel ppalPanel = null;
    private StatusBarPanel statusBar = null;
    private MenuCommands menuCommander;
    private JMenuBar basicMenuBar = null;
    private JMenu preferencesMenu;
    private JMenu perspectivesMenu;
    private JMenu systemMenu;
    private JMenu toolsMenu;
    private JMenu showMenu;
    /**
     * Taken once from the ViewsMenuGeneratorHelper singleton by getViewsMenu.
     */
    private JMenu viewsMenu = null; //default initialized by menu generator helper
    private DetachPerspectiveMenu detachPerspectiveMenu;
    private JMenu attachPerspectiveMenu;
    private JMenuItem exitMenuItem;
    private JMenuItem addPerspectiveMenuItem;
    private JMenuItem removePerspectiveMenuItem;
    private JMenuItem duplicatePerspectiveMenuItem;
    private JMenuItem renamePerspectiveMenuItem;
    private JMenuItem defaultPerspectiveMenuItem;
    private JMenuItem closePerspectiveMenuItem;
    private JMenuItem newPerspectiveMenuItem;
    private JMenuItem savePreferencesMenuItem;
    private JMenuItem revertPreferencesMenuItem;
    private JMenuItem editPreferencesMenuItem;
    private JMenuItem preferencesMenuItem;
    private JMenuItem loginMenuItem;
    private JMenuItem allocationsMenuItem;
    private JSeparator toolsMenuSeparator;
    private JMenuItem giveUpMenuItem;
    private JMenuItem rfqMenuItem;
    private JMenuItem operationsMenuItem;
    private JCheckBoxMenuItem cbConfirmBTMenuItem;
    private JCheckBoxMenuItem cbConfirmCancellationMenuItem;
    private JCheckBoxMenuItem cbTradeAlertMenuItem;
    private JCheckBoxMenuItem cbQuoteRequestsMenuItem;
    private JCheckBoxMenuItem cbQuotesMenuItem;
    private JCheckBoxMenuItem cbConfirmGiveUpMenuItem;
    private JCheckBoxMenuItem showToolbarMenuItem;
    /**
     * Allocation and give-up dialogs are created on the first click and reused on later clicks,
     * refreshing their data before each showing.
     */
    private AbstractAllocationDialog allocDialog = null;
    private AbstractAllocationDialog giveUpDialog = null;
    private JDialog tradeCancelDialog = null;
    /**
     * Confirmation dialogs currently open: block trades and give-ups here, trade cancels in the
     * next list. closeAllDialogConfimation disposes and empties both.
     */
    private List<JDialog> btDialogVisibleList = null;
    private List<JDialog> tradeCancelDialogVisibleList = null;

    private ToolBarMenu toolbar;
    private JLabel userLabel;
    /**
     * One status label per segment id, created the first time a status arrives for that segment
     * and inserted into the menu bar.
     */
    private Map<String, JLabel> segmentLabels = new HashMap<>();
    private JLabel connectedLabel;
    private String title = null;
    /**
     * Only stopThreadForUpdateClock reads it, stopping the label and clearing the field when it is
     * set.
     */
    private ClockLbl clockLbl = null;
    private MyKeyEventDispatcher myKeyEvtDispatcher = null;
    private GlobalPreferencesEditor prefEditor = null;
    /**
     * Directory prefix for icon resources, read from ConfigurationSettingsMgr in the constructor
     * before init so that every menu icon path starts from it.
     */
    private String imgLocation = null;
    private ExcelConfigurationView exceConfigView = null;

    /**
     * Two indexes to the same entries. The name index keeps insertion order, so
     * getDetachedPerspectiveNames lists names in detach order, and the frame index lets a closing
     * frame find its entry. addDetachedPerspectiveToList and removeDetachedPerspectiveFromList
     * update both.
     */
    private Map<String, DetachedPerspectiveEntry> detachedPerspectivesByName = new LinkedHashMap<String, DetachedPerspectiveEntry>();
    private Map<JFrame, DetachedPerspectiveEntry> detachedFrames = new HashMap<JFrame, DetachedPerspectiveEntry>();
    private Lang lang;
    private String oasisName;

    /**
     * Built in the constructor from DEFAULT_SEGMENT_ID and used only as the icon fallback.
     */
    private Segment DEFAULT_SEGMENT;

    /**
     * Static initializer: loadTickIcon runs when the class is first initialised, before any
     * constructor, so the ConfigurationSettingsMgr lookup happens at that moment.
     */
    private static ImageIcon tickIcon = loadTickIcon();
    private NotificationDialog notificationDialog = null;
    /**
     * Created by showAsConnected through createNotificationFloater; doCleanUp removes its
     * listeners and sets it to null.
     */
    private FloatingAlertFrame notificationFloater = null;

    /**
     * Filled by getApplicationTitle as the simple class name, an underscore and the connected
     * user, e.g. "MainWindow_trader1".
     */
    public String getOasisName() {
        return oasisName;
    }

    /**
     * Delegates to the toolbar, which getPpalPanel creates during init.
     */
    public SimpleNotificationButton getNewsButton() {
        return toolbar.getNewsButton();
    }

    /**
     * Pairs a detached perspective with the frame that now hosts it, so that either one can find
     * the other.
     */
    private static class DetachedPerspectiveEntry {

        public final Perspective perspective;
        public final JFrame frame;

        public DetachedPerspectiveEntry(Perspective perspective, JFrame frame) {
            this.perspective = perspective;
            this.frame = frame;
        }
    }

    /**
     * Matches by perspective name only, so any perspective with the same name as a detached one
     * counts as detached.
     */
    public boolean isDetached(Perspective p) {
        return this.detachedPerspectivesByName.containsKey(p.getName());
    }

    /**
     * Returns the live key set of the name index, so it changes as perspectives are detached and
     * attached.
     */
    public Collection<String> getDetachedPerspectiveNames() {
        return this.detachedPerspectivesByName.keySet();
    }

    public MainWindow() {

        //make sure Lang is initialized before anything that depends on it
        Lang.instance();
        // Lang is cached in a field for use by the menu listeners that build dialog texts.
        lang = Lang.instance();
        DEFAULT_SEGMENT = Segment.newSegment(DEFAULT_SEGMENT_ID, null);

        // Must run before init, because createGUI and the menu builders append file names to this
        // prefix; if it were still null the paths would begin with "null".
        this.imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
                .getAppIconsPathName();

        TestTZ.printMachineTZ(); //print system timezones
        init();

        addWindowListener(new MainWindowListener());

        // The frame is sized to the screen minus 60 pixels of height, e.g. 1920x1080 gives
        // 1920x1020, replacing the full-screen size that setFrameSize set during init; the
        // maximised state is then requested on top of that.
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        int max_x = scr.width;
        int max_y = scr.height - 60;

        setSize(max_x, max_y);
        setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);

        setPreferredSize(new Dimension(max_x, max_y));
        // Registers as an observer of the general look editor ("gral_module"), so update() runs
        // and reapplies the theme when that editor notifies.
        PreferencesAdministrator prefAdmin = SingletonRegistry
                .getSingleton(PreferencesAdministrator.class);
        GeneralLookPreferencesEditor gralLookPrefEditor = (GeneralLookPreferencesEditor) prefAdmin
                .getPreferencesEditorModule("gral_module");
        gralLookPrefEditor.addObserver(this);

        // pack lays out the preferred size before the frame is centred on the screen.
        pack();
        setLocationRelativeTo(null);

        // The close button does nothing to the frame by itself; any response comes from the window
        // listeners registered here.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Only reads the stored theme into the field; it does not install the look and feel.
        loadPreferences();
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // The focus listener receives the tab pane and model, both of which init has already
        // created.
        addWindowFocusListener(new MainWindowListener(perspectivePane, this.getModel()));
        initHelp();
    }

    /**
     * Binds Ctrl+Alt+H and F1 to a single action name on the root pane, active whenever focus is
     * anywhere inside the frame; doCleanUp clears this action map.
     */
    private void initHelp() {
        KeyStroke ctrl_alt_h = KeyStroke.getKeyStroke(KeyEvent.VK_H, Event.CTRL_MASK | Event.ALT_MASK);
        KeyStroke f1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        String helpActionName = "open help";
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrl_alt_h, helpActionName);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f1, helpActionName);
        getRootPane().getActionMap().put(helpActionName, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                log.info("Opening HELP (not implemented yet).");
            }
        });
    }

    public PlasticTheme getTheme() {
        return theme;
    }

    /**
     * The horizontal glue pushes everything after it to the right edge in the order user, gap,
     * connection icon, gap, clock. setMarketSegmentStatusData depends on these last three
     * components when it inserts segment labels.
     */
    private void addItemsToMenuBar(JMenuBar basicMenuBar) {
        basicMenuBar.add(Box.createHorizontalGlue());

        basicMenuBar.add(getConnectedUserLbl());
        basicMenuBar.add(Box.createHorizontalStrut(10));


        basicMenuBar.add(getConnectedStateLbl());
        basicMenuBar.add(Box.createHorizontalStrut(10));

        basicMenuBar.add(getClockLBl());
    }

    /**
     * Returns the shared ClockLbl instance; this does not assign the clockLbl field.
     */
    private Component getClockLBl() {
        return ClockLbl.getInstance();
    }

    private void stopThreadForUpdateClock() {
        if (clockLbl != null) {
            clockLbl.stop();
            clockLbl = null;
        }
    }

    /**
     * Created lazily as an opaque bold label; updateIconWithConnectionStatus sets its icon and
     * tooltip.
     */
    private JLabel getConnectedStateLbl() {
        if (connectedLabel == null) {
            connectedLabel = new JLabel("");
            connectedLabel.setOpaque(true);
            Font font = Font.decode("SansSerif");
            connectedLabel.setFont(font.deriveFont(Font.BOLD));
        }
        return connectedLabel;
    }

    private JLabel getConnectedUserLbl() {
        if (userLabel == null) {
            userLabel = new JLabel();
        }
        return userLabel;
    }

    /**
     * Styled like the connection label; setMarketSegmentStatusData replaces its icon and tooltip
     * on every status update.
     */
    private JLabel createSegmentLabel(String id) {
        JLabel label = new JLabel("");
        label.setOpaque(true);
        Font font = Font.decode("SansSerif");
        label.setFont(font.deriveFont(Font.BOLD));
        label.setToolTipText("segmento-fase-estado");
        return label;
    }

    /**
     * Stores the title that getPpalPanel passes to setTitle, so init calls it before createGUI.
     */
    private void setAppTitle(String title) { //FIXME SACAR ESTO DE ACA
        this.title = title;
    }

    /**
     * Returns the live list, so callers see and affect the same dialogs that
     * closeAllDialogConfimation disposes.
     */
    public List<JDialog> getConfirmDialogVisibleList() {
        return this.btDialogVisibleList;
    }

    public List<JDialog> getTradeCancelDialogVisibleList() {
        return this.tradeCancelDialogVisibleList;
    }

    /**
     * The order matters: the model exists before the GUI, which reads it; the dialog lists exist
     * before createGUI, whose disableComponent call iterates them; and the model's handlers start
     * only after every component is built.
     */
    private void init() {
        mainWindowModel = new MainWindowModel();
        mainWindowModel.setView(this);

        this.btDialogVisibleList = new ArrayList<JDialog>();
        this.tradeCancelDialogVisibleList = new ArrayList<JDialog>();

        setFrameIcon();
        setAppTitle(getApplicationTitle());
        createGUI();
        addKeyEvtDispatcherToKeyboardFocusManager();

        mainWindowModel.initHandlers();
    }

    /**
     * Resolves the theme from the "gral_module" editor's stored values through LookAndFeelManager.
     */
    private void loadPreferences() {
        PreferencesAdministrator prefAdmin = SingletonRegistry
                .getSingleton(PreferencesAdministrator.class);
        PreferencesEditorInterface prefEditor = prefAdmin
                .getPreferencesEditorModule("gral_module");
        theme = LookAndFeelManager.instance().getThemeFromStoredPref(prefEditor);
    }

    /**
     * Builds the content panel first, creating the toolbar, status bar and tab pane. The menu bar
     * and its right-side indicators follow, because disableComponent later inserts segment labels
     * relative to them. The perspective items are registered with MenuCommands, the window starts
     * in the disconnected state, and it is sized to the full screen.
     */
    private void createGUI() {
        getContentPane().add(getPpalPanel());
        addItemsToMenuBar(getBasicMenuBar());
        setJMenuBar(getBasicMenuBar());
        loadMenuCommander();
        disableComponent();
        setFrameSize();
    }

    /**
     * Built once. The menus are added left to right in this order, and the height is fixed at 24
     * pixels while the width can grow.
     */
    private JMenuBar getBasicMenuBar() {
        if (basicMenuBar == null) {
            basicMenuBar = new JMenuBar();
            basicMenuBar.add(getSystemMenu());
            basicMenuBar.add(getPerspectiveMenu());
            basicMenuBar.add(getPreferencesMenu());
            basicMenuBar.add(getViewsMenu());
            basicMenuBar.add(getShowMenu());
            basicMenuBar.add(getToolsMenu());

            basicMenuBar.setMinimumSize(new Dimension(30, 24));
            basicMenuBar.setMaximumSize(new Dimension(0, 24));
            basicMenuBar.setPreferredSize(new Dimension(30, 24));
        }
        return basicMenuBar;
    }

    private JMenu getViewsMenu() {
        if (viewsMenu == null) {
            viewsMenu = SingletonRegistry.getSingleton(ViewsMenuGeneratorHelper.class)
                    .getViewsMenu();
        }
        return viewsMenu;
    }

    /**
     * Shows and enables the allocations and give-up items of the tools menu according to the
     * user's permissions. The RFQ and operations items exist only if getToolsMenu created them,
     * hence the null checks. If none of the four is visible, the whole tools menu is hidden. The
     * separator toggled here is the one placed in the show menu.
     */
    private void assignmentAndGiveUpInToolBar() {
        if (SingletonRegistry.getSingleton(UserAvailableFunctions.class).canSendAssignments()) {
            this.allocationsMenuItem.setEnabled(true);
            this.allocationsMenuItem.setVisible(true);
        } else {
            this.allocationsMenuItem.setEnabled(false);
            this.allocationsMenuItem.setVisible(false);
        }
        if (SingletonRegistry.getSingleton(UserAvailableFunctions.class).canSendGiveUps()) {
            this.giveUpMenuItem.setEnabled(true);
            this.giveUpMenuItem.setVisible(true);
        } else {
            this.giveUpMenuItem.setEnabled(false);
            this.giveUpMenuItem.setVisible(false);
        }

        if (allocationsMenuItem.isVisible() || giveUpMenuItem.isVisible() || (rfqMenuItem != null && rfqMenuItem.isVisible())
                || (operationsMenuItem != null && operationsMenuItem.isVisible())) {
            getSeparatorMenu().setEnabled(true);
            getSeparatorMenu().setVisible(true);
            getToolsMenu().setVisible(true);
        } else {
            getSeparatorMenu().setEnabled(false);
            getSeparatorMenu().setVisible(false);
            getToolsMenu().setVisible(false);
        }
    }

    /**
     * Holds the connection and exit items; disableComponent leaves this menu enabled, so those
     * items stay usable while disconnected.
     */
    private JMenu getSystemMenu() {
        if (systemMenu == null) {
            systemMenu = new JMenu();
            systemMenu.add(getLoginMenu());
            systemMenu.add(getExitMenuItem());
            systemMenu.setPreferredSize(new Dimension(63, 10));
            systemMenu.setMinimumSize(new Dimension(63, 10));
            systemMenu.setText(Lang.instance().getLocalString(I18N.MainView_basicMenuBar_systemMenu));
            systemMenu.setMnemonic('S');
        }
        return systemMenu;
    }

    /**
     * Items are gathered in a TreeMap keyed by their localized text, so they appear in
     * alphabetical order of the displayed label; two items with the same label would keep only the
     * last. RFQ needs permission to configure RFQ or quotes, and operations needs a non-OMS client
     * with cancellation rights, so those two fields can stay null.
     */
    private JMenu getToolsMenu() {
        if (toolsMenu == null) {
            final TreeMap<String, JMenuItem> orderedItems = new TreeMap<>();
            JMenuItem item;

            toolsMenu = new JMenu();

            item = getAllocationsMenu();
            orderedItems.put(item.getText(), item);

            item = getGiveUpMenu();
            orderedItems.put(item.getText(), item);

            if (SingletonRegistry.getSingleton(UserAvailableFunctions.class).canConfigureRFQ()
                    || SingletonRegistry.getSingleton(UserAvailableFunctions.class).canConfigureQuotes()) {

                item = getRFQMenu();
                orderedItems.put(item.getText(), item);
            }

            if (!ClientMainline.oms() && SingletonRegistry.getSingleton(UserAvailableFunctions.class)
                    .canMakeCancellations()) {
                item = getOperationsMenu();
                orderedItems.put(item.getText(), item);
            }
            for (String itemName : orderedItems.keySet()) {
                item = orderedItems.get(itemName);
                toolsMenu.add(item);
            }

            toolsMenu.setText(Lang.instance().getLocalString(I18N.MainView_basicMenuBar_toolsMenu));
            toolsMenu.setMnemonic('H');
        }
        return toolsMenu;
    }

    /**
     * Created once; its listener is the operationsActionListener field, passed in through a
     * WeakActionListener together with the item.
     */
    private JMenuItem getOperationsMenu() {
        if (operationsMenuItem == null) {
            operationsMenuItem = new JMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_toolsMenu_cancellations));
            operationsMenuItem.addActionListener(new WeakActionListener(operationsActionListener, operationsMenuItem));
        }
        return operationsMenuItem;
    }

    /**
     * Instance field initializers run before the constructor body, so this and the other listener
     * fields are set before init builds the menus. The first click creates the trade-cancel
     * dialog, owned by the main window that GUIConnectionAdmin holds; later clicks refresh it with
     * doUpdate before showing it.
     */
    private final ActionListener operationsActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (tradeCancelDialog == null) {
                tradeCancelDialog = new TradeCancelDialog(
                        GUIConnectionAdmin.getInstance().getMainWindow());
            } else {
                ((TradeCancelDialog) tradeCancelDialog).doUpdate();
            }
            tradeCancelDialog.setVisible(true);
        }
    };

    /**
     * The dialog comes from the registry once and is then reused; it is refreshed with the latest
     * news before it is shown and raised. disableComponent disposes it but keeps the reference,
     * and setVisible(true) can display a disposed window again.
     */
    public void openNotificationDialog() {
        if (notificationDialog == null) {
            notificationDialog = SingletonRegistry.getSingleton(NotificationDialog.class);
        }
        notificationDialog.newsUpdated();
        notificationDialog.setVisible(true);
        notificationDialog.toFront();
    }

    /**
     * Built once: the toolbar toggle and the shared separator come first, then check items that
     * depend on permissions. Each permission test calls the item's getter in both branches, so the
     * give-up, block-trade and cancellation items always exist afterward, which the value getters
     * and doCleanUp rely on. The quote items are considered only when the RFQ toggle is on.
     */
    private JMenu getShowMenu() {
        if (showMenu == null) {
            showMenu = new JMenu();
            showMenu.add(getShowToolbarMenu());
            // From here lines are dynamic
            showMenu.add(getSeparatorMenu());
            showMenu.setText(Lang.instance().getLocalString(I18N.MainView_basicMenuBar_showMenu));
            showMenu.setMnemonic('V');
            if (SingletonRegistry.getSingleton(UserAvailableFunctions.class).canAcceptGiveUps()) {
                showMenu.add(getConfirmGiveUpMenu());
                SwingUtilities.updateComponentTreeUI(showMenu);
            } else {
                showMenu.remove(getConfirmGiveUpMenu());
            }
            if (SingletonRegistry.getSingleton(UserAvailableFunctions.class).canAcceptBlockTrade()) {
                showMenu.add(getConfirmBTMenu());
                SwingUtilities.updateComponentTreeUI(showMenu);
            } else {
                showMenu.remove(getConfirmBTMenu());
            }
            if (QuotesManager.getRfqToggle()) {
                if (SingletonRegistry.getSingleton(UserAvailableFunctions.class).canConfigureQuotes()) {
                    showMenu.add(getQuotesMenu());
                    SwingUtilities.updateComponentTreeUI(showMenu);
                }
                if (SingletonRegistry.getSingleton(UserAvailableFunctions.class).canConfigureRFQ()) {
                    showMenu.add(getQuoteRequestsMenu());
                    SwingUtilities.updateComponentTreeUI(showMenu);
                }
            }
            if (SingletonRegistry.getSingleton(UserAvailableFunctions.class)
                    .getCanViewTradeCancelConfirmationMessage()) {
                showMenu.add(getConfirmCancellationMenu());
                SwingUtilities.updateComponentTreeUI(showMenu);
            } else {
                showMenu.remove(getConfirmCancellationMenu());
            }
        }
        // Runs on every call, outside the build-once block. Adding a component that is already in
        // the menu first removes it from its parent, so the trade-alert item stays a single entry
        // at the end.
        showMenu.add(getTradeAlertMenu());
        return showMenu;
    }

    /**
     * Only clears the check mark; it neither hides the toolbar nor saves the preference.
     */
    public void unselectToolbarMenuItem() {
        getShowToolbarMenu().setSelected(false);
    }

    /**
     * The check mark and the toolbar's visibility both start from the same show-toolbar
     * preference. The action flips the toolbar from its current visibility rather than from the
     * check state, then saves.
     */
    private JCheckBoxMenuItem getShowToolbarMenu() {
        if (showToolbarMenuItem == null) {
            showToolbarMenuItem = new JCheckBoxMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_showMenu_toobar));
            showToolbarMenuItem.setSelected(getShowToolbarPreferencesValue());
            showToolbarMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    if (getToolBar().isVisible()) {
                        getToolBar().setVisible(false);
                    } else {
                        getToolBar().setVisible(true);
                    }
                    persistIntoPreferences();
                }
            });
        }
        return showToolbarMenuItem;
    }

    /**
     * Calling setSelected in code does not fire action listeners, so this setter saves explicitly
     * what a user click would have saved through the listener.
     */
    public void setEnableQuoteRequestsValue(boolean value) {
        cbQuoteRequestsMenuItem.setSelected(value);
        log.info(">>> Setter : Persisting change to EnableQuoteRequests menu item");
        persistIntoPreferences();
    }

    /**
     * Created on first use, which may be inside getShowMenu, getQuoteRequestsMenuItemValue or
     * doCleanUp; the initial check state comes from the stored preference.
     */
    private JCheckBoxMenuItem getQuoteRequestsMenu() {
        if (cbQuoteRequestsMenuItem == null) {
            cbQuoteRequestsMenuItem = new JCheckBoxMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_showMenu_RfqRequests));
            cbQuoteRequestsMenuItem.setSelected(getEnableQuoteRequestsValue());
            cbQuoteRequestsMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    log.info(">>> Persisting change to EnableQuoteRequests menu item");
                    persistIntoPreferences();
                }
            });
        }
        return cbQuoteRequestsMenuItem;
    }

    /**
     * Reads the stored preference; a ConfigurationException is logged and the result falls back to
     * false.
     */
    private boolean getEnableQuoteRequestsValue() {
        boolean selected = false;
        try {
            selected = Boolean.valueOf(GUIToolbarPreferences.getInstance().getEnableQuoteRequestsValue());
        } catch (ConfigurationException ex) {
            log.error("", ex);
        }
        return selected;
    }

    /**
     * Like setEnableQuoteRequestsValue: it changes the check state in code and then saves, since
     * no action event fires.
     */
    public void setEnableQuotesValue(boolean value) {
        cbQuotesMenuItem.setSelected(value);
        log.info(">>> Setter : Persisting change to EnableQuotes menu item");
        persistIntoPreferences();
    }

    /**
     * Same lazy pattern as the quote-requests item, starting from the stored quotes preference.
     */
    private JCheckBoxMenuItem getQuotesMenu() {
        if (cbQuotesMenuItem == null) {
            cbQuotesMenuItem = new JCheckBoxMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_showMenu_RfqConfirms));
            cbQuotesMenuItem.setSelected(getEnableQuotesValue());
            cbQuotesMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    log.info(">>> Persisting change to EnableQuotes menu item");
                    persistIntoPreferences();
                }
            });
        }
        return cbQuotesMenuItem;
    }

    /**
     * Falls back to false when reading the preference throws ConfigurationException.
     */
    private boolean getEnableQuotesValue() {
        boolean selected = false;
        try {
            selected = Boolean.valueOf(GUIToolbarPreferences.getInstance().getEnableQuotesValue());
        } catch (ConfigurationException ex) {
            log.error("", ex);
        }
        return selected;
    }

    /**
     * Always created by getShowMenu, even when the user cannot accept block trades, so
     * getConfirmBTMenuItemValue can dereference the field.
     */
    private JCheckBoxMenuItem getConfirmBTMenu() {
        if (cbConfirmBTMenuItem == null) {
            cbConfirmBTMenuItem = new JCheckBoxMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_showMenu_blocktradeConfirms));
            cbConfirmBTMenuItem.setSelected(getEnableBTConfirmationValue());
            cbConfirmBTMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    persistIntoPreferences();
                }
            });
        }
        return cbConfirmBTMenuItem;
    }

    /**
     * Always created by getShowMenu, whatever the trade-cancel permission says; each toggle saves
     * the preferences.
     */
    private JCheckBoxMenuItem getConfirmCancellationMenu() {
        if (cbConfirmCancellationMenuItem == null) {
            cbConfirmCancellationMenuItem = new JCheckBoxMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_showMenu_cancellationConfirms));
            cbConfirmCancellationMenuItem.setSelected(getEnableTradeCancelConfirmationValue());
            cbConfirmCancellationMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    persistIntoPreferences();
                }
            });
        }
        return cbConfirmCancellationMenuItem;
    }

    /**
     * Shown for every user; getShowMenu re-adds it on every call.
     */
    private JCheckBoxMenuItem getTradeAlertMenu() {
        if (cbTradeAlertMenuItem == null) {
            cbTradeAlertMenuItem = new JCheckBoxMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_showMenu_tradeConfirms));
            cbTradeAlertMenuItem.setSelected(getEnableTradeAlertValue());
            cbTradeAlertMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    persistIntoPreferences();
                }
            });
        }
        return cbTradeAlertMenuItem;
    }

    /**
     * Each of these preference readers returns false when GUIToolbarPreferences throws
     * ConfigurationException.
     */
    private boolean getEnableBTConfirmationValue() {
        boolean selected = false;
        try {
            selected = Boolean.valueOf(GUIToolbarPreferences.getInstance().getEnableBTConfirmationValue());
        } catch (ConfigurationException ex) {
            log.error("", ex);
        }
        return selected;
    }

    private boolean getEnableTradeCancelConfirmationValue() {
        boolean selected = false;
        try {
            selected = Boolean.valueOf(GUIToolbarPreferences.getInstance().getEnableTradeCancelConfirmationValue());
        } catch (ConfigurationException ex) {
            log.error("", ex);
        }
        return selected;
    }

    private boolean getEnableTradeAlertValue() {
        boolean selected = false;
        try {
            selected = Boolean.valueOf(GUIToolbarPreferences.getInstance().getEnableTradeAlertDialogValue());
        } catch (ConfigurationException ex) {
            log.error("", ex);
        }
        return selected;
    }

    /**
     * Always created by getShowMenu, whatever the give-up permission says.
     */
    private JCheckBoxMenuItem getConfirmGiveUpMenu() {
        if (cbConfirmGiveUpMenuItem == null) {
            cbConfirmGiveUpMenuItem = new JCheckBoxMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_showMenu_giveupConfirms));
            cbConfirmGiveUpMenuItem.setSelected(getEnableGiveUpConfirmationValue());
            cbConfirmGiveUpMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    persistIntoPreferences();
                }
            });
        }
        return cbConfirmGiveUpMenuItem;
    }

    /**
     * These read the current check state; the give-up, block-trade, cancellation and trade-alert
     * items exist once getShowMenu has run during init.
     */
    public boolean getConfirmGiveUpMenuItemValue() {
        return cbConfirmGiveUpMenuItem.isSelected();
    }

    public boolean getConfirmBTMenuItemValue() {
        return cbConfirmBTMenuItem.isSelected();
    }

    public boolean getConfirmCancellationMenuItemValue() {
        return cbConfirmCancellationMenuItem.isSelected();
    }

    public boolean getTradeAlertMenuItemValue() {
        return cbTradeAlertMenuItem.isSelected();
    }

    /**
     * Goes through the lazy getter, so it works even if the item was never added to the show menu.
     */
    public boolean getQuoteRequestsMenuItemValue() {
        return getQuoteRequestsMenu().isSelected();
    }

    public boolean getQuotesMenuItemValue() {
        return getQuotesMenu().isSelected();
    }

    /**
     * The toolbar toggle is created in getShowMenu during init.
     */
    public boolean isSelectedShowToolbar() {
        return showToolbarMenuItem.isSelected();
    }

    /**
     * Logs the exception itself and falls back to false.
     */
    private boolean getEnableGiveUpConfirmationValue() {
        boolean selected = false;
        try {
            selected = Boolean.valueOf(GUIToolbarPreferences.getInstance().getEnableGiveUpConfirmationValue());
        } catch (ConfigurationException ex) {
            log.error(ex, ex);
        }
        return selected;
    }

    private boolean getShowToolbarPreferencesValue() {
        boolean selected = false;
        try {
            selected = Boolean.valueOf(GUIToolbarPreferences.getInstance().getShowToolbarValue());
        } catch (ConfigurationException ex) {
            log.error(ex, ex);
        }
        return selected;
    }

    /**
     * The action creates the allocation dialog once and afterward only refreshes its data. Any
     * exception while opening it is logged, so a failure does not reach the event thread.
     */
    private JMenuItem getAllocationsMenu() {
        if (allocationsMenuItem == null) {
            allocationsMenuItem = new JMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_toolsMenu_allocations));
            allocationsMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        if (allocDialog == null) {
                            log.debug("Instantiating AllocationOperationsDialog..");
                            allocDialog = new AllocationOperationsDialog(
                                    GUIConnectionAdmin.getInstance().getMainWindow());
                        } else {
                            log.debug("Opening existing AllocationOperationsDialog..");
                            ((AllocationOperationsDialog) allocDialog).refreshViewData();
                        }
                        allocDialog.setLocationRelativeTo(GUIConnectionAdmin.getInstance().getMainWindow());
                        allocDialog.setVisible(true);
                    } catch (Exception ex) {
                        log.error("", ex);
                    }

                }
            });
        }
        return allocationsMenuItem;
    }

    /**
     * The Plastic theme is set statically before a new look-and-feel instance is created, so that
     * instance uses it. The default auditory cue list is copied into the play list, the default
     * button follows focus, and this frame's component tree is refreshed. The preferences editor
     * is updated and a LookAndFeelThemeChangedEvent is published. The theme field is assigned
     * before the attempt, so it keeps the new theme even if installing it fails.
     */
    private void setSelectedTheme(PlasticTheme aTheme) {

        try {
            theme = aTheme;
            PlasticXPLookAndFeel.setPlasticTheme(aTheme);
            PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
            UIManager.setLookAndFeel(lookAndFeel);
            UIManager.put("AuditoryCues.playList", UIManager.get("AuditoryCues.defaultCueList"));
            UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
            SwingUtilities.updateComponentTreeUI(this);

            //at this point UIManager has been updated, but in order to make sure that it will show in preferences/editor, we must update it
            prefEditor.updateThemeWith(lookAndFeel);

            // Fire and spread the Event
            InternalEventService.getInstance().publish(new LookAndFeelThemeChangedEvent(lookAndFeel));

        } catch (UnsupportedLookAndFeelException ex) {
            //ignore error
        }
    }

    /**
     * Reacts only when the notification argument is the GeneralLookPreferencesEditor itself; the
     * theme is read again from stored preferences, not from the argument's state.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof GeneralLookPreferencesEditor) {
            GeneralLookPreferencesEditor editor = (GeneralLookPreferencesEditor) arg;

            PlasticTheme newTheme = LookAndFeelManager.instance().getThemeFromStoredPref(editor);
            setSelectedTheme(newTheme);
        }
    }

    /**
     * The tooltip key is "ConnectionStatus_" plus the enum name, e.g.
     * "ConnectionStatus_Connected". If the icon is not found, the label keeps both its old icon
     * and its old tooltip.
     */
    private void updateIconWithConnectionStatus(final ConnectionStatus status) {
        Icon icon = getIconFor(status);
        if (getConnectedStateLbl() != null && icon != null) {
            getConnectedStateLbl().setIcon(icon);
            getConnectedStateLbl().setToolTipText(Lang.instance().getLocalString("ConnectionStatus_" + status.name()));
        }
    }

    /**
     * The path is the icons directory plus status.toString() plus ".png".
     */
    private Icon getIconFor(final ConnectionStatus status) {
        String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
                .getAppIconsPathName() + status.toString() + ".png";

        return createImageIcon(imgLocation, status.toString());
    }

    /**
     * Registers this window as the panel that GUIToolbarPreferences saves from, then saves. A
     * ConfigurationException is logged and not shown, so the check items keep their new state
     * either way.
     */
    public void persistIntoPreferences() {
        GUIToolbarPreferences.getInstance().setPreferencesPanelInterface(this);
        try {
            GUIToolbarPreferences.getInstance().savePreferences();
        } catch (ConfigurationException e) {
            log.error("", e);
        }
    }

    /**
     * Resolves the path relative to this class with getResource, so a leading "/" means the
     * classpath root. It returns null without logging when the resource is missing, and callers
     * treat null as "no icon".
     */
    private ImageIcon createImageIcon(String path, String description) {
        if (path == null) {
            log.error("Path for image not specified");
            return null;
        }

        java.net.URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            return null;
        }
    }

    /**
     * One separator instance; getShowMenu places it in the show menu, and
     * assignmentAndGiveUpInToolBar shows or hides it.
     */
    private JSeparator getSeparatorMenu() {
        if (toolsMenuSeparator == null) {
            toolsMenuSeparator = new JSeparator();
        }
        return toolsMenuSeparator;
    }

    private JMenuItem getGiveUpMenu() {
        if (giveUpMenuItem == null) {
            giveUpMenuItem = new JMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_toolsMenu_giveups));
            giveUpMenuItem.addActionListener(new WeakActionListener(giveUpActionListener, giveUpMenuItem));
        }
        return giveUpMenuItem;
    }

    /**
     * Unlike the allocation and trade-cancel dialogs, the give-up dialog is owned by and centred
     * on this frame directly.
     */
    private final ActionListener giveUpActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (giveUpDialog == null) {
                giveUpDialog = new GiveUpsDialog(MainWindow.this);
            } else {
                ((GiveUpsDialog) giveUpDialog).refreshViewData();
            }
            giveUpDialog.setLocationRelativeTo(MainWindow.this);
            giveUpDialog.setVisible(true);
        }
    };

    /**
     * Created only when getToolsMenu finds RFQ or quote configuration rights.
     */
    private JMenuItem getRFQMenu() {
        if (rfqMenuItem == null) {
            rfqMenuItem = new JMenuItem(Lang.instance().getLocalString(I18N.MainView_basicMenuBar_toolsMenu_rfqDialog));
            rfqMenuItem.addActionListener(new WeakActionListener(quotesActionListener, rfqMenuItem));
        }
        return rfqMenuItem;
    }

    /**
     * Opens the management dialog held by ViewManager.
     */
    private final ActionListener quotesActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            ViewManager.instance().showManagementDialog();
        }
    };

    /**
     * Built once with Ctrl+A; the action brings the login window owned by GUIConnectionAdmin to
     * the front.
     */
    private JMenuItem getLoginMenu() {
        if (loginMenuItem == null) {
            ImageIcon icon = getIcon(imgLocation + "connect_16x16.png");
            String loginMenuItemName = Lang.instance()
                    .getLocalString(I18N.MainView_basicMenuBar_systemMenu_connectionAdmin);
            if (icon != null) {
                loginMenuItem = new JMenuItem(loginMenuItemName, icon);
            } else {
                loginMenuItem = new JMenuItem(loginMenuItemName);
            }
            loginMenuItem = new JMenuItem(loginMenuItemName, icon);
            loginMenuItem.setMnemonic(KeyEvent.VK_A);
            loginMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
            loginMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    GUIConnectionAdmin.getInstance().getLogin().showInFront();
                }
            });
        }
        return loginMenuItem;
    }

    /**
     * The icon is optional, since getIcon returns null when the file is missing. Ctrl+X and the
     * menu item both go through exitApplication, which asks for confirmation first.
     */
    private JMenuItem getExitMenuItem() {
        if (exitMenuItem == null) {
            ImageIcon icon = getIcon(imgLocation + "exit_app_16x16.png");
            String loginMenuItemName = Lang.instance().getLocalString(I18N.MainView_basicMenuBar_systemMenu_exit);
            if (icon != null) {
                exitMenuItem = new JMenuItem(loginMenuItemName, icon);
            } else {
                exitMenuItem = new JMenuItem(loginMenuItemName);
            }
            exitMenuItem.setMnemonic(KeyEvent.VK_R);
            exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK));
            exitMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    exitApplication();
                }
            });
        }
        return exitMenuItem;
    }

    /**
     * The field is assigned before addPreferencesExcelMenuItemIfAreEnabled runs, because that
     * method adds to preferencesMenu directly. Items appear in the order: edit, optional
     * spreadsheet settings, save layout, reset layout.
     */
    private JMenu getPreferencesMenu() {
        if (preferencesMenu == null) {
            preferencesMenu = new JMenu();
            preferencesMenu.add(getEditPreferencesMenuItem());
            //Add Excel Configuration Items
            addPreferencesExcelMenuItemIfAreEnabled();
            preferencesMenu.add(getSavePreferencesMenuItem());
            preferencesMenu.add(getRevertPreferencesMenuItem());
            preferencesMenu.setText(Lang.instance().getLocalString(I18N.MainView_basicMenuBar_preferencesMenu));
            preferencesMenu.setMnemonic('f');
            preferencesMenu.setEnabled(true);

            if (!SingletonRegistry.getSingleton(UserAvailableFunctions.class).canConfigureRFQ()
                    && SingletonRegistry.getSingleton(UserAvailableFunctions.class)
                    .canConfigureQuotes()) {

            }
        }
        return preferencesMenu;
    }

    /**
     * When spreadsheet trading is enabled, the item is added if hasThis does not find it. Both
     * branches call getPreferencesExcelMenuItem, so that item always exists afterward, which
     * doCleanUp relies on.
     */
    private void addPreferencesExcelMenuItemIfAreEnabled() {
        if (SingletonRegistry.getSingleton(UserAvailableFunctions.class)
                .isEnabledToDoSpreedSheetTrading()) {
            if (!hasThis(preferencesMenu, getPreferencesExcelMenuItem())) {
                preferencesMenu.add(getPreferencesExcelMenuItem());
                SwingUtilities.updateComponentTreeUI(preferencesMenu);
            }
        } else {
            if (!hasThis(preferencesMenu, getPreferencesExcelMenuItem())) {
                preferencesMenu.remove(getPreferencesExcelMenuItem());
            }
        }

    }

    /**
     * Looks only at the container's direct children from getComponents and compares by equals.
     */
    private boolean hasThis(Container container, Component compToCheck) {
        Component[] comps = container.getComponents();
        List<Component> compList = Arrays.asList(comps);
        return compList.contains(compToCheck);
    }

    /**
     * A separator divides the perspective actions from the detach and attach submenus.
     */
    private JMenu getPerspectiveMenu() {
        if (perspectivesMenu == null) {
            perspectivesMenu = new JMenu();

            perspectivesMenu.add(getAddPerspectiveMenuItem());
            perspectivesMenu.add(getDuplicatePerspectiveMenuItem());
            perspectivesMenu.add(getRemovePerspectiveMenuItem());
            perspectivesMenu.add(getClosePerspectiveMenuItem());
            perspectivesMenu.add(getDefaultPerspectiveMenuItem());
            perspectivesMenu.add(getRenamePerspectiveMenuItem());
            perspectivesMenu.addSeparator();
            perspectivesMenu.add(getDetachPerspectiveMenu());
            perspectivesMenu.add(getAttachPerspectiveMenu());

            perspectivesMenu.setText(Lang.instance().getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu));
            perspectivesMenu.setMnemonic('P');
        }
        return perspectivesMenu;
    }

    /**
     * Not lazy: each call builds a new item and overwrites the field. getPreferencesMenu calls it
     * once, and doCleanUp clears the listeners of the item stored last.
     */
    private JMenuItem getEditPreferencesMenuItem() {
        editPreferencesMenuItem = new JMenuItem(
                Lang.instance().getLocalString(I18N.MainView_basicMenuBar_preferencesMenu_editUserPreferences));
        editPreferencesMenuItem.setMnemonic(KeyEvent.VK_U);
        editPreferencesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, Event.CTRL_MASK));
        editPreferencesMenuItem.addActionListener(new WeakActionListener(editPrefActionListener, editPreferencesMenuItem));
        return editPreferencesMenuItem;
    }

    /**
     * The global preferences editor is created on the first click and reused afterward, centred on
     * this frame each time.
     */
    private final ActionListener editPrefActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            log.info("Opening preferences editor..");
            if (prefEditor == null) {
                prefEditor = new GlobalPreferencesEditor();
            }
            prefEditor.setLocationRelativeTo(MainWindow.this);
            prefEditor.setVisible(true);
        }
    };

    /**
     * Also builds a new item on each call; it is bound to Ctrl+W.
     */
    private JMenuItem getSavePreferencesMenuItem() {
        savePreferencesMenuItem = new JMenuItem(
                Lang.instance().getLocalString(I18N.MainView_basicMenuBar_preferencesMenu_saveViewLayout));
        savePreferencesMenuItem.setMnemonic(KeyEvent.VK_W);
        savePreferencesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK));
        savePreferencesMenuItem.addActionListener(new WeakActionListener(savePrefActionListener, savePreferencesMenuItem));
        return savePreferencesMenuItem;
    }

    /**
     * Saves the layout through the model, then confirms with a tick icon; an ApplicationException
     * from saving shows an error message box instead.
     */
    private final ActionListener savePrefActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                mainWindowModel.saveConfig();
                String imgLocation = SingletonRegistry
                        .getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName();
                Icon tickIcon = getIcon(imgLocation + "tick32.png");
                NamedDialog.showMessageDialog(mainWindowModel.getView(),
                        lang.getLocalString(
                                I18N.MainView_basicMenuBar_preferencesMenu_savingUserPreferences),
                        lang.getLocalString(
                                I18N.MainView_basicMenuBar_preferencesMenu_savedUserPreferences),
                        tickIcon, "savedUserPreferences");
            } catch (ApplicationException e1) {
                log.error("Error saving user preferences", e1);
                JOptionPane.showMessageDialog(mainWindowModel.getView(),
                        lang.getLocalString(
                                I18N.MainView_basicMenuBar_preferencesMenu_errorSavingUserPreferences),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    };

    /**
     * Builds a new item on each call; it is bound to Ctrl+D.
     */
    private JMenuItem getRevertPreferencesMenuItem() {
        revertPreferencesMenuItem = new JMenuItem(
                Lang.instance().getLocalString(I18N.MainView_basicMenuBar_preferencesMenu_resetViewLayout));
        revertPreferencesMenuItem.setMnemonic(KeyEvent.VK_D);
        revertPreferencesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, Event.CTRL_MASK));
        revertPreferencesMenuItem
                .addActionListener(new WeakActionListener(revertPrefActionListener, revertPreferencesMenuItem));
        return revertPreferencesMenuItem;
    }

    /**
     * Uses an OK/Cancel confirm. JOptionPane.OK_OPTION and YES_OPTION are both 0, so only OK
     * continues, while Cancel or closing the dialog returns. A failing revert is logged and no
     * dialog is shown.
     */
    private final ActionListener revertPrefActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                int confirmValue = JOptionPane.showConfirmDialog(mainWindowModel.getView(),
                        lang.getLocalString(
                                I18N.MainView_basicMenuBar_preferencesMenu_resetViewLayout_pleaseConfirm),
                        lang.getLocalString(
                                I18N.MainView_basicMenuBar_preferencesMenu_resetViewLayout_confirmation),
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                if (confirmValue != JOptionPane.YES_OPTION) {
                    return;
                }
                mainWindowModel.revertConfig();
                Icon tickIcon = getIcon(imgLocation + "tick32.png");
                JOptionPane.showMessageDialog(mainWindowModel.getView(),
                        lang.getLocalString(
                                I18N.MainView_basicMenuBar_preferencesMenu_resetViewLayout_success),
                        lang.getLocalString(
                                I18N.MainView_basicMenuBar_preferencesMenu_resetViewLayout_resetting),
                        JOptionPane.INFORMATION_MESSAGE, tickIcon);
            } catch (ApplicationException e1) {
                String message = lang
                        .getLocalString(
                                I18N.MainView_basicMenuBar_preferencesMenu_resetViewLayout_failure);
                log.error(message, e1);
            }
        }
    };

    //Excel configuration menu
    private JMenuItem getPreferencesExcelMenuItem() {
        // The icon is looked up on every call, even when the item already exists and the icon is
        // not used.
        ImageIcon icon = getIcon(imgLocation + "set_excel_pref_16x16.png");
        if (preferencesMenuItem == null) {
            String setExcelPrefs = Lang.instance().getLocalString(I18N.MainView_basicMenuBar_preferencesMenu_setExcelPreferences);
            if (icon != null) {
                preferencesMenuItem = new JMenuItem(setExcelPrefs, icon);
            } else {
                preferencesMenuItem = new JMenuItem(setExcelPrefs);
            }
            preferencesMenuItem.setMnemonic(KeyEvent.VK_E);
            preferencesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Event.CTRL_MASK));
            preferencesMenuItem
                    .addActionListener(new WeakActionListener(excelPrefActionListener, preferencesMenuItem));
        }
        return preferencesMenuItem;
    }

    /**
     * The view is packed and shown before its size is clamped to the screen, e.g. 1400x1200 on a
     * 1920x1080 screen becomes 1400x1080; it is then centred on this frame.
     */
    private final ActionListener excelPrefActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            exceConfigView = SingletonRegistry.getSingleton(ExcelConfigurationView.class);
            exceConfigView.pack();
            exceConfigView.setVisible(true);

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension dim = exceConfigView.getSize();
            if (dim.height > screenSize.height) {
                dim.height = screenSize.height;
            }
            if (dim.width > screenSize.width) {
                dim.width = screenSize.width;
            }
            exceConfigView.setSize(dim);
            exceConfigView.setLocationRelativeTo(MainWindow.this);
        }
    };

    /**
     * Because the getters are lazy, MenuCommands receives the same instances already placed in the
     * perspectives menu. The casts require each of them to implement ExtendedMenuInterface.
     */
    private void loadMenuCommander() {
        menuCommander = SingletonRegistry.getSingleton(MenuCommands.class);
        menuCommander.addMenu((ExtendedMenuInterface) getAddPerspectiveMenuItem());
        menuCommander.addMenu((ExtendedMenuInterface) getDuplicatePerspectiveMenuItem());
        menuCommander.addMenu((ExtendedMenuInterface) getRenamePerspectiveMenuItem());
        menuCommander.addMenu((ExtendedMenuInterface) getRemovePerspectiveMenuItem());
        menuCommander.addMenu((ExtendedMenuInterface) getDefaultPerspectiveMenuItem());
        menuCommander.addMenu((ExtendedMenuInterface) getClosePerspectiveMenuItem());
        menuCommander.addMenu(getDetachPerspectiveMenu());
        menuCommander.addMenu((ExtendedMenuInterface) getAttachPerspectiveMenu());
    }

    /**
     * A submenu whose fixed first child is the "new perspective" item.
     */
    public JMenuItem getAddPerspectiveMenuItem() {
        if (addPerspectiveMenuItem == null) {
            addPerspectiveMenuItem = new AddPerspectiveMenu(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_addPerspective));
            addPerspectiveMenuItem.setMnemonic(KeyEvent.VK_A);
            addPerspectiveMenuItem.add(getNewPerspectiveMenuItem());
        }
        return addPerspectiveMenuItem;
    }

    private JMenuItem getNewPerspectiveMenuItem() {
        if (newPerspectiveMenuItem == null) {
            newPerspectiveMenuItem = new JMenuItem(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_addPerspective_newPerspective));
            newPerspectiveMenuItem.setMnemonic(KeyEvent.VK_N);
            newPerspectiveMenuItem.addActionListener(new WeakActionListener(newPerspectiveActionListener, newPerspectiveMenuItem));
        }
        return newPerspectiveMenuItem;
    }

    /**
     * A null answer means the user cancelled and the method returns quietly. An empty string gets
     * a warning, but no trim is done, so a name of only spaces such as "  " is passed to the
     * model. Errors from the model are logged.
     */
    private final ActionListener newPerspectiveActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            String name = JOptionPane.showInputDialog(MainWindow.this,
                    lang.getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_addPerspective_enterName),
                    lang.getLocalString(
                            I18N.MainView_basicMenuBar_perspectiveMenu_addPerspective_addingPerspective),
                    JOptionPane.INFORMATION_MESSAGE);
            if (name == null) {
                return;
            }
            if (name.length() == 0) {
                JOptionPane.showMessageDialog(MainWindow.this, lang.getLocalString(
                        I18N.MainView_basicMenuBar_perspectiveMenu_addPerspective_mustEnterName));
                return;
            }
            try {
                mainWindowModel.addPerspective(name);
            } catch (ApplicationException e1) {
                log.error("", e1);
            }
        }
    };

    /**
     * The remove, duplicate, rename, default, close, detach and attach entries are built once as
     * their own menu subclasses and registered with MenuCommands by loadMenuCommander.
     */
    public JMenuItem getRemovePerspectiveMenuItem() {
        if (removePerspectiveMenuItem == null) {
            removePerspectiveMenuItem = new RemovePerspectiveMenu(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_deletePerspective));
            removePerspectiveMenuItem.setMnemonic(KeyEvent.VK_E);
        }
        return removePerspectiveMenuItem;
    }

    public JMenuItem getDuplicatePerspectiveMenuItem() {
        if (duplicatePerspectiveMenuItem == null) {
            duplicatePerspectiveMenuItem = new DuplicatePerspectiveMenu(Lang.instance()
                    .getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_duplicatePerspective));
            duplicatePerspectiveMenuItem.setMnemonic(KeyEvent.VK_E);

        }
        return duplicatePerspectiveMenuItem;
    }

    public JMenuItem getRenamePerspectiveMenuItem() {
        if (renamePerspectiveMenuItem == null) {
            renamePerspectiveMenuItem = new RenamePerspectiveMenu(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_renamePerspective));
            renamePerspectiveMenuItem.setMnemonic(KeyEvent.VK_E);
        }
        return renamePerspectiveMenuItem;
    }

    public JMenuItem getDefaultPerspectiveMenuItem() {
        if (defaultPerspectiveMenuItem == null) {
            defaultPerspectiveMenuItem = new SetDefaultPerspectiveMenu(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_setDefaultPerspective));
            defaultPerspectiveMenuItem.setMnemonic(KeyEvent.VK_D);
        }
        return defaultPerspectiveMenuItem;
    }

    public JMenuItem getClosePerspectiveMenuItem() {
        if (closePerspectiveMenuItem == null) {
            closePerspectiveMenuItem = new ClosePerspectiveMenu(Lang.instance()
                    .getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_hidePerspective));
            closePerspectiveMenuItem.setMnemonic(KeyEvent.VK_C);
        }
        return closePerspectiveMenuItem;
    }

    public DetachPerspectiveMenu getDetachPerspectiveMenu() {
        if (detachPerspectiveMenu == null) {
            detachPerspectiveMenu = new DetachPerspectiveMenu(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_detachPerspective));
            detachPerspectiveMenu.setMnemonic(KeyEvent.VK_D);
        }
        return detachPerspectiveMenu;
    }

    /**
     * Scans the detach submenu for the first item whose text equals the name exactly, and returns
     * null when there is none.
     */
    public JMenuItem getDetachPerspectiveMenuItem(String perspectiveName) {
        JMenu menu = getDetachPerspectiveMenu();
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item.getText().equals(perspectiveName)) {
                return item;
            }
        }
        return null;
    }

    public JMenu getAttachPerspectiveMenu() {
        if (attachPerspectiveMenu == null) {
            attachPerspectiveMenu = new AttachPerspectiveMenu(
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_attachPerspective));
            attachPerspectiveMenu.setMnemonic(KeyEvent.VK_R);
        }
        return attachPerspectiveMenu;
    }

    public CustomTabbedPane getPerspectivePane() {
        return perspectivePane;
    }

    /**
     * Removing this listener stops stateChanged from passing tab selections to the model until it
     * is added again here.
     */
    public void addChangeListenerToTabs() {
        perspectivePane.addChangeListener(this);
    }

    public void removeChangeListenerToTabs() {
        perspectivePane.removeChangeListener(this);
    }

    public void removeTabAt(int idx) {
        perspectivePane.removeTabAt(idx);
    }

    public int getTabCount() {
        return perspectivePane.getTabCount();
    }

    public void moveToTab(int index) {
        perspectivePane.setSelectedIndex(index);
    }

    /**
     * Matches tab titles, which are perspective names; it returns -1 when no tab has that title.
     */
    public int getPerspectiveIndex(String perspectiveName) {
        return perspectivePane.indexOfTab(perspectiveName);
    }

    /**
     * Created lazily with a fixed height of 25 pixels and a lowered bevel.
     */
    public StatusBarPanel getStatusBar() {
        if (statusBar == null) {
            statusBar = new StatusBarPanel();
            statusBar.setPreferredSize(new Dimension(10, 25));
            statusBar.setMinimumSize(new Dimension(10, 25));
            statusBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        }
        return statusBar;
    }

    /**
     * Not lazy: it creates a new tab pane every time and registers this window and the mouse
     * adapter on it. createGUI calls it once. The toolbar goes north, the status bar south and the
     * perspectives in the centre, and the title stored by setAppTitle is applied here.
     */
    private JPanel getPpalPanel() {
        perspectivePane = new CustomTabbedPane();
        perspectivePane.addChangeListener(this);
        registerMouseListenerOnTabbedPane();

        ppalPanel = new JPanel();
        ppalPanel.setOpaque(true);
        BorderLayout borderLayout = new BorderLayout();
        ppalPanel.setLayout(borderLayout);

        JPanel corporativePanel = new JPanel();
        corporativePanel.setBackground(Color.WHITE);
        corporativePanel.setLayout(new BorderLayout());

        String img = imgLocation + "corporate.jpg";
        java.net.URL imgURL = MainWindow.class.getResource(img);
        JLabel lbl = new JLabel(new ImageIcon(imgURL), SwingConstants.RIGHT);
        corporativePanel.add(lbl, BorderLayout.EAST);

        if (getToolBar() != null) {
            ppalPanel.add(getToolBar(), BorderLayout.NORTH);
        }
        ppalPanel.add(getStatusBar(), BorderLayout.SOUTH);
        ppalPanel.add(getPerspectivePane(), BorderLayout.CENTER);
        setTitle(title);
        return ppalPanel;
    }

    private void registerMouseListenerOnTabbedPane() {
        perspectivePane.addMouseListener(new PerspectivePaneMouseAdapter(perspectivePane));
    }

    /**
     * Pops-up the rename perspective dialog and renames the specified perspective with the new name entered on the dialog.
     *
     * @param oldName the name of the perspective to be renamed
     */
    public void renamePerspective(String oldName) {
        log.info("About to rename perspective : " + oldName);

        // A null result means the dialog was cancelled and nothing is renamed; model errors are
        // logged, not rethrown.
        String name = RenamePerspectiveDialog.open(this, oldName);
        if (name == null) {
            return;
        }

        try {
            mainWindowModel.renamePerspective(oldName, name);
        } catch (ApplicationException e1) {
            log.error("", e1);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Events are ignored while the frame is not showing, e.g. tab changes made during
        // construction, and index -1 means no tab is selected. Otherwise the selected tab's title,
        // e.g. "Futures" at index 2, is passed to the model as a perspective name, but only once
        // the PerspectiveManager service reports ready.
        if (e.getSource() instanceof CustomTabbedPane && isShowing()) {
            CustomTabbedPane tabbedPanel = (CustomTabbedPane) e.getSource();
            int idx = tabbedPanel.getSelectedIndex();
            if (idx == -1) {
                return;
            }
            String perspectiveName = tabbedPanel.getTitleAt(idx);
            log.info("stateChanged(): CustomTabbedPane now selected " + perspectiveName + "@" + idx);
            try {
                if (ServiceManager.getInstance().isReady(PerspectiveManager.class)) {
                    mainWindowModel.setSelectedPerspective(perspectiveName);
                }
            } catch (ApplicationException ex) {
                log.error("", ex);
            }
        }
    }

    /**
     * A disconnect is handled exactly like a disable.
     */
    @Override
    public void disconnectComponent() {
        disableComponent();
    }

    /**
     * Moves every part into the disconnected state and also runs during createGUI. Only the system
     * menu stays enabled. The allocation and give-up dialogs are disposed whenever they exist, the
     * spreadsheet and preferences editors only while visible. Detached frames are handled next,
     * then the toolbar buttons, the status indicators, the open confirmation dialogs and the
     * notification dialog.
     */
    @Override
    public void disableComponent() {
        getPerspectiveMenu().setEnabled(false);
        getPerspectivePane().setEnabled(false);
        getPreferencesMenu().setEnabled(false);
        getSystemMenu().setEnabled(true);

        getViewsMenu().setEnabled(false);
        getShowMenu().setEnabled(false);
        getToolsMenu().setEnabled(false);
        setReady(false);

        if (allocDialog != null) {
            allocDialog.dispose();
        }

        if (giveUpDialog != null) {
            giveUpDialog.dispose();
        }

        if (exceConfigView != null && exceConfigView.isVisible()) {
            exceConfigView.dispose();
        }
        if (prefEditor != null && prefEditor.isVisible()) {
            prefEditor.dispose();
        }
        log.debug("Disposing of detached perspective frames..");
        // Detached frames are disposed and both detached maps are emptied.
        for (JFrame frame : detachedFrames.keySet()) {
            frame.dispose();
        }
        detachedFrames.clear();
        detachedPerspectivesByName.clear();
        setEnabledToolBar(false);
        updateStatusIndicatorsToDisconnected();
        closeAllDialogConfimation();
        if (notificationDialog != null) {
            notificationDialog.setVisible(false);
            notificationDialog.dispose();
        }
    }

    private void closeAllDialogConfimation() {

        DelayTimerForTradeBlockHandler.getInstance().clean(); //antes de limpiar las listas

        // Each tracked dialog is disposed first and the lists are cleared afterward, so the loops
        // never change the lists they iterate.
        for (JDialog dialog : btDialogVisibleList) {
            dialog.dispose();
        }
        for (JDialog dialog : tradeCancelDialogVisibleList) {
            dialog.dispose();
        }
        btDialogVisibleList.clear();
        tradeCancelDialogVisibleList.clear();

    }

    /**
     * Only JButton children are switched; the button whose action command equals the toolbar's
     * CONNECTIONS constant keeps its current state.
     */
    private void setEnabledToolBar(boolean enabled) {
        Component[] comps = getToolBar().getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JButton) {
                JButton button = (JButton) comps[i];
                if (!toolbar.CONNECTIONS.equals(button.getActionCommand())) {
                    button.setEnabled(enabled);
                }
            }
        }
        getToolBar().setEnabled(enabled);
    }

    /**
     * Permissions are applied to the tools items first, so the menus are enabled with the right
     * items visible. The status indicators are then refreshed and the toolbar buttons enabled.
     */
    @Override
    public void enableComponent() {
        assignmentAndGiveUpInToolBar();
        getPerspectiveMenu().setEnabled(true);
        if (perspectivePane != null) {
            getPerspectivePane().setEnabled(true);
        }
        getPreferencesMenu().setEnabled(true);
        getSystemMenu().setEnabled(true);

        getViewsMenu().setEnabled(true);
        getShowMenu().setEnabled(true);
        getToolsMenu().setEnabled(true);
        setReady(true);
        updateStatusIndicatorsToConnected();

        setEnabledToolBar(true);
    }

    /**
     * The user label comes from OrderRoutingConnectionManager. Each known segment's status is
     * re-applied, and segments with no status data are skipped; a segment's label is created the
     * first time it gets a status.
     */
    private void updateStatusIndicatorsToConnected() {
        log.info("updateStatusIndicatorsToConnected()");
        setLoggedUser(getLoggedUserFromConnectionService());
        updateIconWithConnectionStatus(ConnectionStatus.Connected);
        final List<Segment> segmentList = SegmentProcessing.instance().getSegments();
        for (Segment segment : segmentList) {
            MarketSegmentStatusData mSegmStatusData = getMarketSegmentStatusData(segment);
            if (mSegmStatusData != null) {
                setMarketSegmentStatusData(mSegmStatusData.getSegment(), mSegmStatusData.getStatus());
            }
        }

    }

    /**
     * The user label is blanked, but segment statuses are re-read from SegmentProcessing rather
     * than forced to any fixed state.
     */
    private void updateStatusIndicatorsToDisconnected() {
        log.info("updateStatusIndicatorsToDisconnected()");
        setLoggedUser("");
        updateIconWithConnectionStatus(ConnectionStatus.Disconnected);
        List<Segment> segments = SegmentProcessing.instance().getSegments();
        for (Segment segment : segments) {
            MarketSegmentStatusData mSegmStatusData = getMarketSegmentStatusData(segment);
            if (mSegmStatusData != null) {
                setMarketSegmentStatusData(mSegmStatusData.getSegment(), mSegmStatusData.getStatus());
            }
        }
    }

    public static String getLoggedUserFromConnectionService() {
        return SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class)
                .getUser();
    }

    /**
     * Boolean.getBoolean reads the system property "oasis.testviews" and is true only when it
     * equals "true" ignoring case, e.g. -Doasis.testviews=true.
     */
    public static boolean testViewsEnabled() {
        return java.lang.Boolean.getBoolean("oasis.testviews");
    }

    private MarketSegmentStatusData getMarketSegmentStatusData(Segment segment) {
        return SegmentProcessing.instance().getMarketSegmentStatusDataFor(segment);
    }

    /**
     * Sets the full screen size during createGUI; the constructor replaces it afterward.
     */
    private void setFrameSize() {
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        int max_x = scr.width;
        int max_y = scr.height;

        setSize(max_x, max_y);
    }

    /**
     * The dispatcher is registered with the application-wide KeyboardFocusManager, so it sees key
     * events for every window before they reach their targets. doCleanUp removes it again.
     */
    private void addKeyEvtDispatcherToKeyboardFocusManager() {
        myKeyEvtDispatcher = new MyKeyEventDispatcher(this);
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.addKeyEventDispatcher(myKeyEvtDispatcher);
    }

    /**
     * The shared order map and list are emptied, the global key dispatcher and clock are stopped,
     * and listeners are detached from the tab pane, the frame and each menu item. Null checks
     * guard only the items that may never have been created. notificationFloater is dereferenced,
     * so showAsConnected must have run. Finally the root pane is removed and set to null and the
     * model is cleaned up, so perspectivePane, rootPane and mainWindowModel are null afterward.
     */
    private void doCleanUp() {
        SingletonRegistry.getSingleton(OrderMap.class).clear();
        SingletonRegistry.getSingleton(OrderList.class).getList().clear();
        removeKeyEvtDispatcherToKeyboardFocusManager();
        stopThreadForUpdateClock();
        removeChangeListenerToTabs();
        Arrays.stream(getWindowFocusListeners())
                .forEach(this::removeWindowFocusListener);
        Arrays.stream(perspectivePane.getMouseListeners())
                .forEach(l -> perspectivePane.removeMouseListener(l));
        Arrays.stream(perspectivePane.getChangeListeners())
                .forEach(l -> perspectivePane.removeChangeListener(l));
        if (operationsMenuItem != null) {
            Arrays.stream(operationsMenuItem.getActionListeners())
                    .forEach(a -> operationsMenuItem.removeActionListener(a));
        }
        Arrays.stream(showToolbarMenuItem.getActionListeners())
                .forEach(a -> showToolbarMenuItem.removeActionListener(a));
        // Going through getQuoteRequestsMenu creates that item here if it was never built.
        Arrays.stream(getQuoteRequestsMenu().getActionListeners())
                .forEach(a -> getQuoteRequestsMenu().removeActionListener(a));
        if (cbQuotesMenuItem != null) {
            Arrays.stream(cbQuotesMenuItem.getActionListeners())
                    .forEach(a -> cbQuotesMenuItem.removeActionListener(a));
        }
        Arrays.stream(cbConfirmBTMenuItem.getActionListeners())
                .forEach(a -> cbConfirmBTMenuItem.removeActionListener(a));
        Arrays.stream(cbConfirmCancellationMenuItem.getActionListeners())
                .forEach(a -> cbConfirmCancellationMenuItem.removeActionListener(a));
        Arrays.stream(cbTradeAlertMenuItem.getActionListeners())
                .forEach(a -> cbTradeAlertMenuItem.removeActionListener(a));
        Arrays.stream(cbConfirmGiveUpMenuItem.getActionListeners())
                .forEach(a -> cbConfirmGiveUpMenuItem.removeActionListener(a));
        Arrays.stream(allocationsMenuItem.getActionListeners())
                .forEach(a -> allocationsMenuItem.removeActionListener(a));
        Arrays.stream(giveUpMenuItem.getActionListeners())
                .forEach(a -> giveUpMenuItem.removeActionListener(a));
        if (rfqMenuItem != null) {
            Arrays.stream(rfqMenuItem.getActionListeners())
                    .forEach(a -> rfqMenuItem.removeActionListener(a));
        }
        Arrays.stream(loginMenuItem.getActionListeners())
                .forEach(a -> loginMenuItem.removeActionListener(a));
        Arrays.stream(exitMenuItem.getActionListeners())
                .forEach(a -> exitMenuItem.removeActionListener(a));
        Arrays.stream(editPreferencesMenuItem.getActionListeners())
                .forEach(a -> editPreferencesMenuItem.removeActionListener(a));
        Arrays.stream(savePreferencesMenuItem.getActionListeners())
                .forEach(a -> savePreferencesMenuItem.removeActionListener(a));
        Arrays.stream(revertPreferencesMenuItem.getActionListeners())
                .forEach(a -> revertPreferencesMenuItem.removeActionListener(a));
        Arrays.stream(preferencesMenuItem.getActionListeners())
                .forEach(a -> preferencesMenuItem.removeActionListener(a));
        Arrays.stream(newPerspectiveMenuItem.getActionListeners())
                .forEach(a -> newPerspectiveMenuItem.removeActionListener(a));
        notificationFloater.removeActionListeners();
        attachPerspectiveMenu = null;
        detachPerspectiveMenu = null;
        closePerspectiveMenuItem = null;
        addPerspectiveMenuItem = null;
        removePerspectiveMenuItem = null;
        newPerspectiveMenuItem = null;
        perspectivePane = null;
        ppalPanel = null;
        notificationFloater = null;
        giveUpDialog = null;
        getRootPane().getActionMap().clear();
        this.remove(getRootPane());
        rootPane = null;
        mainWindowModel.cleanup();
        mainWindowModel = null;
    }

    /**
     * Unregisters the same dispatcher instance that was added, then drops the reference.
     */
    private void removeKeyEvtDispatcherToKeyboardFocusManager() {
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.removeKeyEventDispatcher(myKeyEvtDispatcher);
        myKeyEvtDispatcher = null;
    }

    /**
     * The icon is resolved relative to MainWindow.class; when it is missing the error is logged
     * and the platform's default frame icon stays.
     */
    private void setFrameIcon() {
        String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
                .getAppIconsPathName() + "icon.png";

        if (imgLocation != null) {
            java.net.URL imgURL = MainWindow.class.getResource(imgLocation);
            if (imgURL != null) {
                setIconImage(new ImageIcon(imgURL).getImage());
            } else {
                log.error("Couldn't find file: " + imgLocation);
            }
        }
    }

    /**
     * Returns the icon loaded once during class initialisation; it may be null if the file was
     * missing.
     */
    public static ImageIcon getTickIcon() {
        return MainWindow.tickIcon;
    }

    public static ImageIcon loadTickIcon() {

        String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
                .getAppIconsPathName();
        return getIcon(imgLocation + "tick32.png");

    }

    /**
     * Resolves relative to MainWindow.class and returns null for a null location or a missing
     * resource, so callers such as the login and exit item builders check for null.
     */
    public static ImageIcon getIcon(String imgLocation) {
        if (imgLocation != null) {
            java.net.URL imgURL = MainWindow.class.getResource(imgLocation);
            if (imgURL != null) {
                return new ImageIcon(imgURL);
            }
            MainWindow.log.error("Couldn't find file: " + imgLocation);
        }
        MainWindow.log.error("Icon location not specified.");
        return null;
    }

    /**
     * Only a YES answer starts the model's disconnect, and the process exits with status 0 once it
     * succeeds. If disconnect throws ApplicationException, the application stays open and a status
     * message is published through InternalEventService.
     */
    void exitApplication() {
        try {
            int result = JOptionPane.showConfirmDialog(this,
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_systemMenu_exit_pleaseConfirm),
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_systemMenu_exit_confirmation),
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                log.info("Starts disconnection process");
                mainWindowModel.disconnect();
                log.info("Disconnection successful");
                System.exit(0);
            }
        } catch (ApplicationException e) {
            log.info("Disconnection successful");
            String message = Lang.instance().getLocalString(I18N.MainView_basicMenuBar_systemMenu_exit_confirmation);
            InternalEventService.getInstance().publish(new StatusMessageEvent(message));
        }
    }

    public void setMessageToStatusBar(String message, Font font, Color colorFont) {
        getStatusBar().setMessage(message, font, colorFont);
    }

    /**
     * Created once; its visibility starts from the same show-toolbar preference as the check item.
     */
    private JToolBar getToolBar() {
        if (toolbar == null) {
            toolbar = new ToolBarMenu();
            toolbar.setVisible(getShowToolbarPreferencesValue());
        }
        return toolbar;
    }

    /**
     * Sets oasisName as a side effect and returns the application name and version separated by a
     * space.
     */
    private String getApplicationTitle() {
        oasisName = this.getClass().getSimpleName() + "_" + getLoggedUserFromConnectionService();
        ConfigurationSettingsMgr csm = SingletonRegistry
                .getSingleton(ConfigurationSettingsMgr.class);
        return csm.getAppName() + " " + csm.getAppVersion();
    }

    public boolean isReady() {
        return this.ready;
    }

    public MainWindowModel getModel() {
        return this.mainWindowModel;
    }

    private void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Unlike stateChanged, this passes model errors on to the caller.
     */
    public void selectPerspective(String perspectiveName) throws ApplicationException {
        mainWindowModel.setSelectedPerspective(perspectiveName);
    }

    /**
     * Reads the stored give-up preference, not the check item, so it reflects the last saved
     * value.
     */
    private boolean isGiveupEnabled() {
        boolean result = false;
        try {
            result = Boolean.valueOf(GUIToolbarPreferences.getInstance().getEnableGiveUpConfirmationValue());
        } catch (ConfigurationException e) {
            log.error("", e);
        }
        return result;
    }


    /**
     * This method creates and shows the Block Trades confirmations messages..
     *
     * @param btGroup BTSidesGroup instance which has buySide and sellSide information
     * @param size
     * @param price
     * @param user
     * @param pID
     * @param oID
     * @param trdMatchId
     * @param tradeRptId
     * @param isGiveup   if true then this is shown as Type GiveUp instead of BlockTrade
     */
    public void showBlockTradeMessage(final BTSidesGroup btGroup, final BigDecimal size, final BigDecimal price,
                                      final String user, final String pID, final String oID, final String trdMatchId, final String tradeRptId,
                                      final boolean isGiveup, final String clientId) {
        // Runs later on the event thread. Each side with a non-empty hash gets its own dialog, so
        // a trade with both sides filled yields two dialogs. A give-up that matches an auto rule
        // is confirmed at once without being shown. A block trade, or a give-up while the give-up
        // preference is on, is shown and tracked for disposal. In the remaining case the dialog is
        // built but neither shown nor confirmed.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                log.debug("showBlockTradeMessage()");
                SwingTools.checkEDT(log);

                Hashtable<String, String> buyHash = btGroup.getBuySideHash();
                Hashtable<String, String> sellHash = btGroup.getSellSideHash();

                String accId = null;
                String origAccountId = null;

                if (!buyHash.isEmpty()) {
                    accId = buyHash.get("AccountID");
                    origAccountId = buyHash.get("OrigAccountID");
                    String msg = getMessageForBTLbl(Lang.instance().getLocalString(I18N.buyOperation), size,
                            price, user, pID, accId, getOperationType(isGiveup));
                    ConfirmationDialog buyDialog = isGiveup
                            ? new GiveupConfirmationDialog(GUIConnectionAdmin.getInstance().getMainWindow(), false,
                            msg, trdMatchId, pID, oID, tradeRptId, user, price)
                            : new BlockTradeConfirmationDialog(GUIConnectionAdmin.getInstance().getMainWindow(),
                            false, msg, trdMatchId, pID, oID, accId, Side.BUY, size, tradeRptId, user, price,
                            clientId);
                    if (isGiveup && MainWindow.this.matchesAutoRule(pID, origAccountId, accId)) {
                        buyDialog.doTheConfirmation(true);
                    } else if (!isGiveup || isGiveupEnabled()) {
                        buyDialog.setLocationRelativeTo(GUIConnectionAdmin.getInstance().getMainWindow());
                        buyDialog.setVisible(true);
                        btDialogVisibleList.add(buyDialog);
                    }
                }

                if (!sellHash.isEmpty()) {
                    accId = sellHash.get("AccountID");
                    origAccountId = sellHash.get("OrigAccountID");
                    String msg = getMessageForBTLbl(Lang.instance().getLocalString(I18N.sellOperation), size,
                            price, user, pID, accId, getOperationType(isGiveup));
                    ConfirmationDialog sellDialog = isGiveup
                            ? new GiveupConfirmationDialog(GUIConnectionAdmin.getInstance().getMainWindow(), false,
                            msg, trdMatchId, pID, oID, tradeRptId, user, price)
                            : new BlockTradeConfirmationDialog(GUIConnectionAdmin.getInstance().getMainWindow(),
                            false, msg, trdMatchId, pID, oID, accId, Side.SELL, size, tradeRptId, user, price,
                            clientId);
                    if (isGiveup && MainWindow.this.matchesAutoRule(pID, origAccountId, accId)) {
                        sellDialog.doTheConfirmation(true);
                    } else if (!isGiveup || isGiveupEnabled()) {
                        sellDialog.setLocationRelativeTo(GUIConnectionAdmin.getInstance().getMainWindow());
                        sellDialog.setVisible(true);
                        btDialogVisibleList.add(sellDialog);
                    }
                }
            }
        };
        SwingTools.invokeLater(r);
    }

    /**
     * Returns false while the rule manager is paused; otherwise it looks up the product, which may
     * be null, and asks RuleManager whether the original and target accounts match a rule.
     */
    private boolean matchesAutoRule(String pid, String origAccount, String targetAccount) {
        boolean result = false;
        final RuleManager rm = RuleManager.instance();
        if (!rm.isPaused()) {
            IProduct prod = ProductUtils.getProductOrNull(pid);
            result = rm.matches(prod, origAccount, targetAccount);
        }
        return result;
    }

    /**
     * Builds HTML for a label: a question line with the localized "confirm" text, the operation
     * type and the user, then the product, side, account, size and price in yellow. Size and price
     * are formatted with Formatter, e.g. product P, side text, "(ACC1) 10 <at> 101.5".
     */
    private String getMessageForBTLbl(String action, BigDecimal size, BigDecimal price, String user, String pID,
                                      String accId, String operationType) {

        StringBuilder sb = new StringBuilder();
        sb.append("<html>\n");
        sb.append(Lang.instance().getLocalString(I18N.confirm)).append(" ").append(operationType);
        sb.append(" ").append(Lang.instance().getLocalString(I18N.fromUser)).append(" ");
        sb.append(user);
        sb.append(" ? <br/>");
        sb.append("<font color=yellow>");
        sb.append(pID);
        sb.append(" ");
        sb.append(action);
        sb.append(" (");
        sb.append(accId);
        sb.append(") ");
        sb.append(Formatter.format(size));
        sb.append(" ").append(Lang.instance().getLocalString(I18N.atSign)).append(" ");
        sb.append(Formatter.format(price));
        sb.append("</font>\n");

        return sb.toString();
    }

    /**
     * This method creates and shows a cancellation request confirmation dialog
     *
     * @param size
     * @param price
     * @param user
     * @param tradeId
     * @param account
     * @param contract
     * @param side
     * @param tradeType
     * @param orderId
     * @param time
     * @param marketMember
     * @param comment
     */
    public void showTradeCancelConfirmationMessage(final BigDecimal size, final BigDecimal price, final String user,
                                                   final String tradeId, final String account, final String contract, final Side side, final Integer tradeType,
                                                   final String orderId, final Date time, final String marketMember, final String comment) {
        // Runs later on the event thread. Unlike block trades, every cancellation request is
        // shown, focused, tracked in the cancel list and followed by an audible alert.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                log.debug("showTradeCancelConfirmationMessage()");
                SwingTools.checkEDT(log);

                JDialog dialog;
                String msg = getMessageForLbl(
                        Lang.instance().getLocalString(side == Side.BUY ? I18N.buyOperation : I18N.sellOperation),
                        size, price, tradeId, contract, account, Lang.instance().getLocalString(I18N.tradeCancel),
                        marketMember, user, time, comment);
                dialog = new TradeCancelConfirmationDialog(GUIConnectionAdmin.getInstance().getMainWindow(), false,
                        msg, tradeId, contract, account, side, size, user, tradeType, price, orderId, marketMember,
                        comment);
                dialog.setLocationRelativeTo(GUIConnectionAdmin.getInstance().getMainWindow());
                dialog.setVisible(true);
                dialog.requestFocus();
                tradeCancelDialogVisibleList.add(dialog);

                playTradeCancelAlert();
            }
        };
        SwingTools.invokeLater(r);
    }

    /**
     * Plays the "beep-09.wav" clip through ClipPlayer.
     */
    void playTradeCancelAlert() {
        ClipPlayer.playSound("beep-09.wav");
    }

    /**
     * The comment is split on "|": the first part is used as a localization key and any trimmed
     * text after the first "|" is appended after a comma. For example "KEY|wrong price" gives the
     * localized KEY followed by ", wrong price", while "KEY|" gives only the key, because split
     * drops the trailing empty part. Size and price use toString, not Formatter.
     */
    private String getMessageForLbl(String action, BigDecimal size, BigDecimal price, String tradeId, String pID,
                                    String accId, String operationType, String marketMember, String user, Date time, String comment) {

        StringBuilder sb = new StringBuilder();

        sb.append("<html>\n");

        sb.append(Lang.instance().getLocalString(I18N.confirm)).append(" ").append(operationType).append(" ")
                .append(user).append(" (").append(marketMember).append(") ?<br/><br/>");
        sb.append("<font color=yellow>").append(TimeUtils.getTimeString(time.getTime()))
                .append(" ").append((pID)).append(" ").append(action).append(" (").append(accId).append(") ");

        sb.append(size.toString()).append(" ").append(Lang.instance().getLocalString(I18N.atSign)).append(" ")
                .append(price.toString()).append("</font><br/><br/>");
        sb.append(Lang.instance().getLocalString(I18N.requestReason)).append(": <font color=yellow>")
                .append(Lang.instance().getLocalString(comment.split("\\|")[0]));

        if (comment.split("\\|").length > 1
                && !comment.substring(comment.indexOf("|") + 1, comment.length()).trim().isEmpty()) {
            sb.append(", ").append(comment.substring(comment.indexOf("|") + 1, comment.length()).trim());
        }
        sb.append("</font><br/>");
        return sb.toString();
    }

    /**
     * Returns fixed English labels that are not localized.
     */
    private String getOperationType(boolean isGiveup) {
        String oper;
        if (isGiveup) {
            oper = "Give Up";
        } else {
            oper = "Block Trade";
        }
        return oper;
    }

    /**
     * Two trailing spaces keep the user text apart from the next menu bar component.
     */
    public void setLoggedUser(final String loggedUser) {
        getConnectedUserLbl().setText(loggedUser + "  ");
    }

    /**
     * Synchronized, so two status updates cannot insert the same segment's label twice. A new
     * label and its gap are inserted at component count minus 3, just before the connection label.
     * With 6 menus the bar has 12 components, so the label goes to index 9, and the gap then goes
     * to index 10, between the label and the connection icon. A missing icon falls back to the
     * "default" segment's icon for the same status.
     */
    public synchronized void setMarketSegmentStatusData(final Segment segment, final MarketStatus status) {
        JLabel label = segmentLabels.get(segment.getId());
        if (label == null) {
            label = createSegmentLabel(segment.getId());
            segmentLabels.put(segment.getId(), label);
            // add label before the connection state label:
            basicMenuBar.add(label, basicMenuBar.getComponentCount() - 3);
            basicMenuBar.add(Box.createHorizontalStrut(10), basicMenuBar.getComponentCount() - 3);
        }

        Icon icon = getIconFor(segment, status);
        if (icon == null) {
            MainWindow.log.warn("No icon found for " + segment.getId() + " in status " + status);
            icon = getIconFor(DEFAULT_SEGMENT, status);
        }

        if (icon != null) {
            label.setIcon(icon);
            label.setToolTipText(segment.toString() + " - " + status.displayName());
            label.repaint();
        } else {
            MainWindow.log.error(segment.getId() + " segment icon cannot be set");
        }
    }

    /**
     * Disabled segments are drawn with the Closed icon.
     */
    private MarketStatus getIconStatus(MarketStatus status) {
        if (status == MarketStatus.Disabled) {
            return MarketStatus.Closed;
        }
        return status;
    }

    /**
     * The path is the icons directory plus "<segmentId>-<iconStatus>.png", e.g.
     * "default-Closed.png" for the fallback segment. The description keeps the original status, so
     * Disabled still shows as Disabled there.
     */
    private Icon getIconFor(final Segment segment, final MarketStatus status) {
        MarketStatus iconStatus = getIconStatus(status);

        String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
                .getAppIconsPathName() + segment.getId() + "-" + iconStatus.toString() + ".png";

        return createImageIcon(imgLocation, segment.toString() + "-" + status);
    }

    /**
     * Disables and hides the frame; on a forced disconnect it then shows a message with no parent,
     * which centres it on the screen.
     */
    public void hideOnPendingDisconnect(boolean forced) {
        log.debug("hideOnPendingDisconnect()");
        disableComponent();
        setVisible(false);
        if (forced) {
            javax.swing.JOptionPane.showMessageDialog(null,
                    Lang.instance().getLocalString(I18N.MainView_forcedDisconnection));
        }
    }

    /**
     * The window's own cleanup runs before GUIConnectionAdmin drops its reference to it.
     */
    public void cleanupOnDisconnect() {
        log.debug("cleanupOnDisconnect()");
        doCleanUp();
        GUIConnectionAdmin.getInstance().resetMainWindowReference();
    }

    /**
     * Enables the components, sets the wait cursor on the root pane, shows and raises the frame,
     * and builds a new notification floater on each call.
     */
    void showAsConnected() {
        log.debug("showAsConnected");
        enableComponent();
        setWaitCursor();
        setVisible(true);
        toFront();
        this.createNotificationFloater();
    }

    /**
     * Clicking the floater opens the notification dialog of the main window that
     * GUIConnectionAdmin holds and resets the news button's counter.
     */
    private void createNotificationFloater() {
        final String title = Lang.instance().getLocalString(I18N.NewsView_title);
        this.notificationFloater = new FloatingAlertFrame(this, title);
        this.notificationFloater.addActionListener(e -> {
            MainWindow.log.info("Floater pressed");
            GUIConnectionAdmin.getInstance().getMainWindow().openNotificationDialog();
            this.getNewsButton().resetCount();
        });
    }

    public FloatingAlertFrame getNotificationFloater() {
        return this.notificationFloater;
    }

    private void setWaitCursor() {
        getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * The same entry object goes into both indexes, keyed by frame and by perspective name.
     */
    public void addDetachedPerspectiveToList(JFrame detachedFrame, Perspective perspective) {
        DetachedPerspectiveEntry entry = new DetachedPerspectiveEntry(perspective, detachedFrame);
        detachedFrames.put(detachedFrame, entry);
        detachedPerspectivesByName.put(perspective.getName(), entry);
    }

    /**
     * The frame must have been added through addDetachedPerspectiveToList, because its entry is
     * used to remove the name index.
     */
    public void removeDetachedPerspectiveFromList(JFrame detachedFrame) {
        DetachedPerspectiveEntry entry = detachedFrames.remove(detachedFrame);
        detachedPerspectivesByName.remove(entry.perspective.getName());
    }

    /**
     * For a detached perspective this returns the first component of its frame's content pane,
     * which must be a CustomBasePane; for a perspective that is not detached it returns null.
     */
    public CustomBasePane getBasePane(Perspective p) {
        DetachedPerspectiveEntry entry = detachedPerspectivesByName.get(p.getName());
        if (entry != null) {
            return (CustomBasePane) entry.frame.getContentPane().getComponent(0);
        }
        return null;
    }

    /**
     * Intentionally empty: closing is handled by hideOnPendingDisconnect and cleanupOnDisconnect.
     */
    @Override
    public void closeComponent() {
    }

    /**
     * Resolved relative to Login.class the first time it is requested and cached in the static
     * field after that.
     */
    public static Image getApplicationIcon() {
        if (applicationIcon == null) {
            String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
                    .getAppIconsPathName() + "icon.png";
            URL imgURL = Login.class.getResource(imgLocation);
            applicationIcon = new ImageIcon(imgURL).getImage();
        }
        return applicationIcon;
    }
}
