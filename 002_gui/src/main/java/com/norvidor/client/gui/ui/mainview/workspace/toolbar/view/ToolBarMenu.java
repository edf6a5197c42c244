/*
 * Builds and runs the main window's toolbar: a connections button, one button per view allowed for
 * the current user, and fixed action buttons for news, cancelling all orders, font size, and
 * optionally cancel-on-disconnect and pausing automatic confirmations. Every button sends its
 * action command to actionPerformed, which forwards it to a DoActionDiscriminator together with
 * the focused view, if there is one. The Excel and cancel-on-disconnect buttons are added and
 * removed at run time. That happens from stored preferences, from Observer updates of the Excel
 * preferences editor and from internal events received through inform. The constructor's order
 * matters: the Excel button must exist before loadPreferences can show or hide it.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.CancelOnDisconnectStatusEvent;
import com.norvidor.client.gui.events.internal.ExcelContributionStartedEvent;
import com.norvidor.client.gui.events.internal.ExcelContributionStoppedEvent;
import com.norvidor.client.gui.preferences.ExcelPreferencesEditor;
import com.norvidor.client.gui.preferences.PreferencesEditorInterface;
import com.norvidor.client.gui.services.excel.dde.interfaces.ExcelUserCmdService;
import com.norvidor.client.gui.services.excel.dde.manager.DdeExcelLinkClient;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.ShowInType;
import com.norvidor.client.gui.ui.comp.view.ViewFactory;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.DoActionDiscriminator;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.ToAllocateUtil;
import com.norvidor.client.gui.util.SimpleNotificationButton;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.manager.RuleManager;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.util.UserAvailableFunctions;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Toolbar that is also the shared ActionListener for all its buttons, an event Subscriber and an
 * Observer of the Excel preferences editor.
 */
public class ToolBarMenu extends JToolBar implements ActionListener, Subscriber, Observer {

    private static final Log log = LogFactory.getLog(ToolBarMenu.class);

    private DoActionDiscriminator discriminator;

    /**
     * The localized labels below are both tooltips and action commands, so the strings the
     * discriminator receives are these localized texts.
     */
    private final String INCREASE_FONT = Lang.instance().getLocalString(
            I18N.MainView_Toolbar_increaseFont);

    private final String DECREASE_FONT = Lang.instance().getLocalString(
            I18N.MainView_Toolbar_decreaseFont);

    private final String NEWS = Lang.instance().getLocalString(
            I18N.MainView_Toolbar_news);

    private final String GO_AWAY = Lang.instance().getLocalString(
            I18N.MainView_Toolbar_goAway);

    public final String CONNECTIONS = Lang.instance().getLocalString(
            I18N.MainView_Toolbar_connections);

    private final String LINK_TO_EXCEL = Lang.instance().getLocalString(
            I18N.MainView_Toolbar_linktoExcel);

    private final String CAMBIAR_A = Lang.instance().getLocalString(
            I18N.MainView_Toolbar_changeTo);

    private final String CANCEL_ON_DISCONNECT = Lang.instance().getLocalString(
            I18N.MainView_Toolbar_cancelOnDisconnect);

    /**
     * Tooltips for the auto-confirm toggle in its two states; unlike the labels above they are
     * fixed literals.
     */
    private final String PAUSE_AUTO_CONFIRM = "Pausa las confirmaciones de GU automaticas";
    private final String REINSTATE_AUTO_CONFIRM = "Reanuda las confirmaciones de GU automaticas";

    /**
     * Image names are resolved to "<app icons path><name>.png" on the classpath by setButtonImages
     * and getImageIcon.
     */
    private static final String LINK_TO_EXCEL_IMAGE_NAME = "stop_excel_srv";

    private static final String LINK_TO_EXCEL_PRESSED_IMAGE_NAME = "stop_excel_srv_push";

    private static final String INCREASE_FONT_IMAGE_NAME = "Agrandar_letra";

    private static final String INCREASE_FONT_PRESSED_IMAGE_NAME = "Agrandar_letra_push";

    private static final String DECREASE_FONT_IMAGE_NAME = "Achicar_letra30x30";

    private static final String DECREASE_FONT_PRESSED_IMAGE_NAME = "Achicar_letra30x30_push";

    private static final String GO_AWAY_IMAGE_NAME = "Cancel_All_Orders";

    private static final String CONNECTIONS_IMAGE = "Administracion-de-conexiones";

    private static final String CONNECTIONS_PRESSED_IMAGE = "Administracion-de-conexiones_push";

    private static final String CANCEL_ON_DISCONNECT_IMAGE_NAME = "cancel_on_disconnect";

    /**
     * Created once by createExcelButton and then added or removed as preferences change, so it can
     * be outside the toolbar while still referenced.
     */
    private JButton excelButton = null;

    private SimpleNotificationButton newsButton = null;

    private JButton cancelAllOrdersButton = null;

    private ToggleButton autoRulesButton = null;

    /**
     * Only created when the cancel-on-disconnect feature flag is on; otherwise it stays null.
     */
    private JButton cancelOnDisconnectButton = null;

    private JPopupMenu popup = null;

    /**
     * Read once from the registry, with false as default, and initialised before the constructor
     * body runs, so addOtherButtons and subscribeEvents can already use it; it gates the
     * cancel-on-disconnect button, its preference and its event subscription.
     */
    private final boolean instanceEnabledCancelOnDisconnectFeature = OasisRegistry
            .instance().getBoolean("enableCancelOnDisconnectFeature", false);

    public ToolBarMenu() {

        // Buttons appear left to right in the order they are added here; the Excel button is
        // appended later, at the end, when shown.
        addConnectionsButton();

        addSeparator(new Dimension(35, 40));

        addViewButtons();

        addSeparator(new Dimension(35, 40));

        addOtherButtons();

        // Created after the buttons exist but before any click can reach actionPerformed.
        discriminator = new DoActionDiscriminator();

        setPreferredSize(new Dimension(30, 40));

        PreferencesAdministrator prefAdmin =

                SingletonRegistry.getSingleton(
                        PreferencesAdministrator.class);

        // Casts without a check, so the "excel_module" entry must be an ExcelPreferencesEditor.
        ExcelPreferencesEditor prefEditor =

                ((ExcelPreferencesEditor) prefAdmin.getPreferencesEditorModule(
                        "excel_module"));

        // Registering as observer makes preference edits reach update(), which shows or hides the
        // Excel button.
        prefEditor.addObserver(ToolBarMenu.this);

        subscribeEvents();
        // Must come before loadPreferences, because showExcelButton adds, removes and enables
        // excelButton directly.
        createExcelButton();
        loadPreferences();
        addPopupMenu();

    }

    public SimpleNotificationButton getNewsButton() {
        return newsButton;
    }

    /**
     * Adds a right-click menu holding a single hide-toolbar item, shown wherever the toolbar is
     * clicked.
     */
    private void addPopupMenu() {
        popup = new JPopupMenu();
        JMenuItem showToolbarMenu = new JMenuItem(new HideToolBarAction(this));
        popup.add(showToolbarMenu);

        add(popup);

        MouseListener popupListener = new PopupListener();
        addMouseListener(popupListener);
    }

    private class PopupListener extends MouseAdapter {
        /**
         * The popup trigger fires on press on some platforms and on release on others, so both
         * handlers check it.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

    }

    /**
     * Applies stored preferences to the optional buttons; called from the constructor and again
     * when the startup service reports ready. A ConfigurationException is logged, and the
     * cancel-on-disconnect preference is then skipped.
     */
    private void loadPreferences() {
        try {
            PreferencesAdministrator prefAdmin =

                    SingletonRegistry.getSingleton(
                            PreferencesAdministrator.class);

            PreferencesEditorInterface prefEditor =

                    prefAdmin.getPreferencesEditorModule(
                            "excel_module");
            loadStoredPref(prefEditor);

            if (instanceEnabledCancelOnDisconnectFeature) {
                loadCancelOnDisconnectPreference();
            }

        } catch (ConfigurationException e) {
            log.error(e, e);
        }
    }

    /**
     * Reads the CancelOnDisconnect / EnableCancelOnDisconnect preference, false when unset, and
     * shows or removes the button to match.
     */
    private void loadCancelOnDisconnectPreference() {
        boolean useCancelOnDisconnect =
                OasisPreferences.instance().getBoolean("CancelOnDisconnect",
                        "EnableCancelOnDisconnect", false);
        showCancelOnDisconnectButton(useCancelOnDisconnect);
    }

    /**
     * Users without spreadsheet trading always get the Excel button removed, and the stored
     * preference is not consulted.
     */
    private void loadStoredPref(PreferencesEditorInterface prefEditor) throws ConfigurationException {

        if (!SingletonRegistry.getSingleton(UserAvailableFunctions.class).
                isEnabledToDoSpreedSheetTrading() ) {
            showExcelButton(false);
            return;
        }

        try {
            String showExcelButton = ((ExcelPreferencesEditor) prefEditor).getShowExcelContStopValue();
            // Boolean.valueOf yields true only for "true", ignoring case; any other value, null
            // included, hides the button.
            showExcelButton(Boolean.valueOf(showExcelButton));
        } catch (ConfigurationException e) {
            log.error(e, e);
        }
    }

    /**
     * All subscriptions share one try block, so if one throws InvalidEventTypeException, the later
     * ones are not made.
     */
    private void subscribeEvents() {
        try {
            InternalEventService.getInstance().subscribe(
                    ExcelContributionStoppedEvent.class, this);

            InternalEventService.getInstance().subscribe(
                    ExcelContributionStartedEvent.class, this);

            // ServiceReadyEvent is received for every service; inform reacts only to the startup
            // service.
            InternalEventService.getInstance().subscribe(ServiceReadyEvent.class, this);

            if (instanceEnabledCancelOnDisconnectFeature) {
                InternalEventService.getInstance().subscribe(
                        CancelOnDisconnectStatusEvent.class, this);
            }

        } catch (InvalidEventTypeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null guard keeps a single Excel button; it starts disabled until the DDE service or an
     * event enables it.
     */
    private void createExcelButton() {
        if (excelButton == null) {
            excelButton =

                    (JButton) makeActionForOtherButton(LINK_TO_EXCEL_IMAGE_NAME,
                            LINK_TO_EXCEL_PRESSED_IMAGE_NAME, LINK_TO_EXCEL,
                            LINK_TO_EXCEL, null, 45, 45);
            setExcelButtonState(false);
        }
    }

    /**
     * Uses the same image for normal and pressed state, so the button looks the same while
     * pressed.
     */
    private void createCancelOnDisconnectButton() {
        if (cancelOnDisconnectButton == null) {
            cancelOnDisconnectButton =

                    (JButton) makeActionForOtherButton(CANCEL_ON_DISCONNECT_IMAGE_NAME,
                            CANCEL_ON_DISCONNECT_IMAGE_NAME, CANCEL_ON_DISCONNECT,
                            CANCEL_ON_DISCONNECT, null, 45, 45);
            cancelOnDisconnectButton.setRolloverEnabled(false);
            cancelOnDisconnectButton.setFocusPainted(false);
            cancelOnDisconnectButton.setRolloverEnabled(false);
        }
    }

    /**
     * Adds one button per view name, in the factory's order, when the view's ShowInType fits this
     * session. ALL always does; TEST when test views are enabled; DMA only for users who can view
     * risk content and NO_DMA only for users who cannot; PERF when give-up allocation timeout is
     * disabled. A view whose data throws UnavailableViewException is skipped after printing the
     * stack trace.
     */
    private void addViewButtons() {
        ImageIcon normalImg = null;
        ImageIcon pressedImg = null;

        ViewFactory vFactory = SingletonRegistry.getSingleton(ViewFactory.class);

        Iterator<String> it = vFactory.getAllViewNamesOrdered().iterator();
        while(it.hasNext()) {
            String className = it.next();
            try {
                ShowInType showIn = vFactory.getShowIn(className);
                if ( ( ShowInType.ALL.equals(showIn) ) ||
                     (( ShowInType.TEST.equals(showIn) ) && (MainWindow.testViewsEnabled())) ||
                     (( SingletonRegistry.getSingleton(UserAvailableFunctions.class).getCanRiskContentViewer() ) && ( ShowInType.DMA.equals(showIn) )) ||
                     (( !SingletonRegistry.getSingleton(UserAvailableFunctions.class).getCanRiskContentViewer() ) && ( ShowInType.NO_DMA.equals(showIn) )) ||
                     (( ShowInType.PERF.equals(showIn) ) && ( ToAllocateUtil.instance().isGiveupAllocTimeoutDisabled() ) ))
                {
                    normalImg = vFactory.getNormalImageIcon(className);
                    pressedImg = vFactory.getPressedImageIcon(className);
                    String viewName = vFactory.getViewName(className);
                    viewName = Lang.instance().getLocalString(className);

                    // The view's class name becomes the action command, which lets the
                    // discriminator tell view buttons apart.
                    addButton(normalImg, pressedImg, className, viewName);
                }

            } catch (UnavailableViewException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * The cancel-on-disconnect button is placed by showCancelOnDisconnectButton right after the
     * cancel-all button, so cancelAllOrdersButton must already be added before its preference is
     * loaded here.
     */
    private void addOtherButtons() {
        addNewsButton();
        addCancelAllOrdersButton();
        if(instanceEnabledCancelOnDisconnectFeature){
            createCancelOnDisconnectButton();
            loadCancelOnDisconnectPreference();
        }
        addIncreaseFontButton();
        addDecreaseFontButton();

        // The auto-confirm toggle is only built for users allowed to configure automatic give-up
        // confirmation.
        if (canAutomateConfirms()) {
            addAutoRulesButton();
        }
    }

    private boolean canAutomateConfirms() {
        return SingletonRegistry.getSingleton(
                UserAvailableFunctions.class)
        .getCanConfigureAutomaticGiveupConfirmation();
    }

    /**
     * View buttons get a tooltip made of the change-to prefix plus the view label.
     */
    private void addButton(ImageIcon normalImg, ImageIcon pressedImg,
            String className, String viewName) {
        JButton button = null;

        button = makeActionButton(normalImg,
                pressedImg, className, CAMBIAR_A + viewName, viewName);
        add(button);

    }

    /**
     * Showing appends the button at the end only if it is not yet in the toolbar, then sets its
     * enabled state from the DDE service. Hiding removes it; if it is absent, nothing changes.
     */
    private void showExcelButton(boolean value) {

        if (value) {
            if (!hasThis(excelButton)) {
                add(excelButton);
                SwingUtilities.updateComponentTreeUI(excelButton.getParent());
            }
            setExcelBtnStateDependingOfServiceState();
            repaint();
        } else {
            remove(excelButton);
            repaint();
        }
    }

    /**
     * Inserts the button at the index after cancelAllOrdersButton: if that button is at index 5,
     * this one goes to 6. The hasThis check keeps repeated calls from adding it twice.
     */
    private void showCancelOnDisconnectButton(boolean value) {

        if (value) {
            if (!hasThis(cancelOnDisconnectButton)) {
                add(cancelOnDisconnectButton, getComponentIndex(cancelAllOrdersButton) + 1);
                SwingUtilities.updateComponentTreeUI(cancelOnDisconnectButton.getParent());
            }
            repaint();
        } else {
            remove(cancelOnDisconnectButton);
            repaint();
        }
    }

    /**
     * Enabled only when the DDE Excel link service reports an active advise; any ServiceException
     * while looking it up leaves the button disabled.
     */
    private void setExcelBtnStateDependingOfServiceState() {
        try {
            ExcelUserCmdService excelSrv = ServiceManager.getInstance()
            .getService(DdeExcelLinkClient.class);
            if (excelSrv.isAdviseStarted()) {
                setExcelButtonState(true);
            } else {
                setExcelButtonState(false);
            }
        } catch (ServiceException e) {
            setExcelButtonState(false);
        }
    }

    /**
     * Identity check against the toolbar's current children, used to avoid adding a button twice.
     */
    private boolean hasThis(Component comp) {
        Component[] comps = getComponents();
        List<Component> compList = Arrays.asList(comps);
        return compList.contains(comp);
    }

    private void setExcelButtonState(boolean enabled) {
        excelButton.setEnabled(enabled);
    }

    /**
     * Connections button, 15 by 55 pixels, always the first component.
     */
    private void addConnectionsButton() {
        JButton button =
                (JButton) makeActionForOtherButton(CONNECTIONS_IMAGE,
                        CONNECTIONS_PRESSED_IMAGE, CONNECTIONS,
                        CONNECTIONS, null, 15, 55);
        add(button);
    }

    private void addIncreaseFontButton() {
        JButton button =
                (JButton) makeActionForOtherButton(INCREASE_FONT_IMAGE_NAME,
                        INCREASE_FONT_PRESSED_IMAGE_NAME, INCREASE_FONT,
                        INCREASE_FONT, null, 5, 35);
        add(button);
    }

    private void addDecreaseFontButton() {
        JButton button =
                (JButton) makeActionForOtherButton(DECREASE_FONT_IMAGE_NAME,
                        DECREASE_FONT_PRESSED_IMAGE_NAME, DECREASE_FONT,
                        DECREASE_FONT, null, 5, 35);
        add(button);
    }

    /**
     * The news button has no image set here; its look comes from SimpleNotificationButton, and
     * getNewsButton exposes it to other code.
     */
    private void addNewsButton() {
        newsButton = new SimpleNotificationButton();

        newsButton.setToolTipText(NEWS);

        newsButton.addActionListener(this);

        newsButton.setActionCommand(NEWS);

        newsButton.setBorderPainted(false);

        add(newsButton);
    }

    /**
     * Kept in a field because the cancel-on-disconnect button is positioned relative to it.
     */
    private void addCancelAllOrdersButton() {
        cancelAllOrdersButton =
                (JButton) makeActionForOtherButton(GO_AWAY_IMAGE_NAME,
                        GO_AWAY_IMAGE_NAME, GO_AWAY, GO_AWAY, null,
                        15, 55);
        add(cancelAllOrdersButton);
    }

    /**
     * The button is added even without rules but is hidden then; RuleManager's listener later
     * shows or hides it as the rule list changes.
     */
    private void addAutoRulesButton() {
        autoRulesButton = new ToggleButton("pause",
                "pause_push",
                "play",
                "play_push",
                PAUSE_AUTO_CONFIRM,
                REINSTATE_AUTO_CONFIRM,
                15,
                55);
        // Every click flips RuleManager between paused and active and then flips the icons. Both
        // start unpaused, so the icon follows the RuleManager state.
        autoRulesButton.addActionListener(e -> {RuleManager.instance().setPaused(); autoRulesButton.toggleState();});
        RuleManager rm = RuleManager.instance();
        boolean visible = !rm.getRules().isEmpty();
        add(autoRulesButton);
        autoRulesButton.setVisible(visible);
        rm.setListener(value -> autoRulesButton.setVisible(value));
    }

    /**
     * View buttons are fixed at 35 by 45 pixels; if either icon is missing, the button shows the
     * alternative text instead of images.
     */
    private JButton makeActionButton(ImageIcon normalImage,
            ImageIcon pressedImage, String actionCommand, String toolTipText,
            String altText) {
        //Create and initialize the button.
        JButton button = new JButton();
        button.setActionCommand(actionCommand);
        button.setToolTipText(toolTipText);
        button.addActionListener(this);
        button.setMinimumSize(new Dimension(35, 45));
        button.setPreferredSize(new Dimension(35, 45));
        button.setBorderPainted(false);

        if (normalImage == null || pressedImage == null) {
            button.setText(altText);
        } else {
            //use the image found
            if (normalImage != null) {
                button.setIcon(normalImage);
            }

            if (pressedImage != null) {
                button.setPressedIcon(pressedImage);
            }
        }

        return button;
    }

    /**
     * Builds an image button of the given size and attaches the action command and this toolbar as
     * its listener.
     */
    private AbstractButton makeActionForOtherButton(String normalImageName,
            String pressedImageName, String actionCommand, String toolTipText,
            String altText, int dimW, int dimH) {

        //Create and initialize the button.
        JButton button =
                makeOtherButton(normalImageName, pressedImageName, toolTipText,
                        altText, dimW, dimH);
        button.setActionCommand(actionCommand);
        button.addActionListener(this);
        return button;
    }
    
    /**
     * Button with two icon sets and two tooltips; state2 false shows the first set, true the
     * second, and toggleState switches between them.
     */
    private class ToggleButton extends JButton {
        
        private Icon icon;
        private Icon pressedIcon;
        private Icon icon2;
        private Icon pressedIcon2;
        private boolean state2 = false;
        private String toolTip;
        private String toolTip2;
        
        public ToggleButton(String image1, String pressedImage1,
                            String image2, String pressedImage2,
                            String toolTipText, String toolTipText2, int dimW, int dimH) {
            this.icon = getImageIcon(image1);
            this.pressedIcon = getImageIcon(pressedImage1);
            this.toolTip = toolTipText;
            this.icon2 = getImageIcon(image2);
            this.pressedIcon2 = getImageIcon(pressedImage2);
            this.toolTip2 = toolTipText2;
            updateIcons();
            setBorderPainted(false);
            setToolTipText(toolTipText);
            setMinimumSize(new Dimension(dimW, dimH));
            setPreferredSize(new Dimension(dimW, dimH));
        }
        
        public void toggleState() {
            state2 = !state2;
            updateIcons();
        }
        
        /**
         * Icon, pressed icon and tooltip are always switched together, so they never mix states.
         */
        private void updateIcons() {
            Icon normal = state2 ? icon2 : icon;
            Icon pressed = state2 ? pressedIcon2 : pressedIcon;
            String text = state2 ? toolTip2 : toolTip;
            
            setIcon(normal);
            setPressedIcon(pressed);
            setToolTipText(text);
        }
    
    }
    
    /**
     * Resolves "<app icons path>" + name + ".png" as a classpath resource relative to ToolBarMenu.
     */
    private Icon getImageIcon(String imageName) {
        String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName()
        + imageName + ".png";
        URL imageURL = ToolBarMenu.class.getResource(imgLocation);
        return new ImageIcon(imageURL);
    }
    
    /**
     * Falls back to a text-only button when either image name is null; otherwise images are loaded
     * from the icons path. Border, tooltip and a fixed minimum and preferred size are applied in
     * both cases.
     */
    private JButton makeOtherButton(String normalImageName, String pressedImageName,
            String toolTipText, String altText,
            int dimW, int dimH) {
        
        JButton button = null;
        
        if(normalImageName == null || pressedImageName == null ) {
            button = new JButton(altText);
        }else {
            button = setButtonImages(normalImageName, pressedImageName, altText);
        }
        
        button.setBorderPainted(false);
        
        button.setToolTipText(toolTipText);
        
        button.setMinimumSize(new Dimension(dimW, dimH));
        
        button.setPreferredSize(new Dimension(dimW, dimH));
        return button;
    }

    /**
     * Loads the normal and pressed icons separately. A missing normal image gives a text button; a
     * missing pressed image sets the button text to altText. Each missing resource is reported on
     * standard error with its path.
     */
    private JButton setButtonImages(String imageName, String pressedImage,
            String altText) {
        JButton button;
        URL imageURL;
        String imgLocation = SingletonRegistry.
                getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName()
                + imageName + ".png";
        imageURL = ToolBarMenu.class.getResource(imgLocation);
        if (imageURL != null) {
            //image found
            if (altText == null) {
                button = new JButton(new ImageIcon(imageURL));
            } else {
                button = new JButton(altText, new ImageIcon(imageURL));
            }
        } else {
            button = new JButton(altText);
            System.err.println("Resource not found: " + imgLocation);
        }
        String pressedImgLocation = SingletonRegistry.
                getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName()
                + pressedImage + ".png";
        URL pressedImageURL = ToolBarMenu.class.getResource(pressedImgLocation);
        if (pressedImageURL != null) {
            button.setPressedIcon(new ImageIcon(pressedImageURL, altText));
        } else {
            button.setText(altText);
            System.err.println("Resource not found: " + pressedImgLocation);
        }
        return button;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // With a focused view, the command goes to the discriminator along with that view; without
        // one, only the command is sent.
        String actionCmd = e.getActionCommand();
        View<?,?> selectedView = getSelectedView();
        if (selectedView != null) {
            discriminator.doAction(actionCmd, selectedView);
        } else {
            discriminator.doAction(actionCmd);
        }
    }

    /**
     * Asks the PerspectiveManager service for the focused view and returns null when the service
     * is unavailable, logging a warning.
     */
    private View<?,?> getSelectedView() {
        try {
            FocusService fs = ServiceManager.getInstance()
            .getService(PerspectiveManager.class);
            return fs.getSelectedView();
        } catch (UnAvailableServiceException e1) {
            log.warn(e1);
            return null;
        }
    }

    /**
     * Observer callback from the Excel preferences editor; the argument must be the editor itself,
     * and other arguments are ignored.
     */
    public void update(Observable o, Object arg) {
        if (arg instanceof ExcelPreferencesEditor) {

            ExcelPreferencesEditor exEditor = null;

            try {

                exEditor = (ExcelPreferencesEditor) arg;

                showExcelButton(Boolean.valueOf(exEditor.
                        getShowExcelContStopValue()));

            } catch (ConfigurationException e) {
                log.error(e, e);
            }
        }
    }

    /**
     * Excel start and stop events enable or disable the Excel button without changing whether it
     * is shown. A ServiceReadyEvent reloads preferences only when its service class is
     * "AppStartupService". CancelOnDisconnectStatusEvent shows or hides that button; it only
     * arrives when the feature flag made the subscription.
     */
    public void inform(GenericEvent event) {
        if (event instanceof ExcelContributionStoppedEvent) {
            setExcelButtonState(false);
        } else if (event instanceof ExcelContributionStartedEvent) {
            setExcelButtonState(true);
        } else if ((Object) event instanceof ServiceReadyEvent
                && ((ServiceReadyEvent) (Object) event).getServiceClass().equals("AppStartupService")) {
            loadPreferences();
        } else if ((Object) event instanceof CancelOnDisconnectStatusEvent) {
            boolean useCancelOnDisconnect = ((CancelOnDisconnectStatusEvent) (Object) event).
                    useCancelOnDisconnect();
            showCancelOnDisconnectButton(useCancelOnDisconnect);
        }
    }

}
