/*
 * Builds a panel of toggle buttons, below a title label, that pause, resume or switch modes of the
 * named processing queues. The constructor fills an ordered map of commands, builds the layout
 * from it, then keeps the title font as the base for later resizing. Each button carries its
 * command name, so one shared listener can look the command up and run its pressed or released
 * action according to the button's selection state. Enabling the component starts the model's
 * sampling and disabling it stops the sampling.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.command;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.ToolBarMenu;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.fixmq.ProcessingQueue;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandViewImpl extends BaseViewImpl<CommandController, CommandModel> implements CommandView {
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(CommandViewImpl.class);

    /**
     * These names are both the labels shown beside the buttons and the map keys the listener uses
     * to find each command.
     */
    public static final String MD_COMMAND = "MD Processing";
    public static final String ER_COMMAND = "ER Processing";
    public static final String ER_DRY_COMMAND = "ER Dry Extraction";
    public static final String ER_INSERT_COMMAND = "ER insertion";
    public static final String SL_COMMAND = "SL Processing";

    /**
     * While this is false every panel is transparent, so the background colours set below are not
     * painted.
     */
    private static final boolean testViewMode = false;

    private JLabel titleLabel;

    /**
     * Pairs a command name with the action run when its toggle button becomes selected and the
     * action run when it becomes unselected.
     */
    private static class OasisCommand {
        public final ActionListener buttonPressed;
        public final ActionListener buttonReleased;
        public final String name;

        public OasisCommand(String name, ActionListener buttonPressed, ActionListener buttonReleased) {
            this.name = name;
            this.buttonPressed = buttonPressed;
            this.buttonReleased = buttonReleased;
        }
    }

    private Font tableFont = null;
    /**
     * A LinkedHashMap keeps insertion order, so buttons appear in the order addCommand was called.
     */
    private Map<String, OasisCommand> commands = new LinkedHashMap<>();
    /**
     * Field initializers run before the constructor body, so the icons and buttonListener exist
     * when initialize builds the panels; a missing image leaves its icon null.
     */
    private Icon icon = loadImageIcon("PauseNormal.png");
    private Icon pressedIcon = loadImageIcon("PausePressed.png");
    private Icon stepForwardIcon = loadImageIcon("StepForwardNormal.png");

    /**
     * Constructor
     */
    public CommandViewImpl() {
        // Order matters: commands must be in the map before initialize reads them, and the title
        // label must exist before setComponentsFont reads its font.
        SwingTools.checkEDT(log);
        initCommands();
        initialize();
        setViewName("CommandView");
        setComponentsFont();
    }

    /**
     * Add a command on the view
     * 
     * @param name
     * @param buttonPressed action when the button is pressed
     * @param buttonReleased action when the button is released
     */
    public void addCommand(String name, ActionListener buttonPressed, ActionListener buttonReleased) {
        // A repeated name replaces the earlier command but keeps its position; a command added
        // after construction gets no button, since the panel is built only once.
        commands.put(name, new OasisCommand(name, buttonPressed, buttonReleased));
    }

    /** Keeps the base font used when resizing the title */
    private void setComponentsFont() {
        // Stored once, so each resize starts from the original size instead of adding to earlier
        // offsets.
        tableFont = titleLabel.getFont();
    }

    /** Standard Swing initializer */
    private void initialize() {
        setBackground(Color.GREEN);
        setOpaque(testViewMode);
        setLayout(new GridBagLayout());

        // Title row 0 has weighty 0 and keeps its preferred height; command row 1 has weighty 1
        // and takes any extra vertical space. Both rows stretch horizontally and keep a 10-pixel
        // margin.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.BOTH;
        int m = 10;
        gc.insets = new Insets(m, m, m, m);
        JPanel topPanel = createTitlePanel();
        add(topPanel, gc);

        gc.gridy = 1;
        gc.weighty = 1;
        JPanel bottomPanel = createCommandPanel();
        add(bottomPanel, gc);
    }

    private JPanel createTitlePanel() {
        JPanel panel = new JPanel();
        panel.setBackground(Color.YELLOW);
        panel.setOpaque(testViewMode);
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.VERTICAL;
        // The class's full name serves as the localization key for the title.
        String title = Lang.instance().getLocalString(getClass().getName());
        titleLabel = new JLabel("<html><b>" + title + "</b></html>", stepForwardIcon, SwingConstants.CENTER);
        panel.add(titleLabel, gc);
        return panel;
    }

    /**
     * A toggle button is selected after the click that presses it, so that click runs
     * buttonPressed and the next click runs buttonReleased; the lookup depends on the button's
     * name matching a map key.
     */
    private ActionListener buttonListener = e -> {
        JToggleButton source = (JToggleButton) e.getSource();
        OasisCommand command = commands.get(source.getName());
        if (source.isSelected()) {
            command.buttonPressed.actionPerformed(e);
        } else {
            command.buttonReleased.actionPerformed(e);
        }
    };

    /** @return a JPanel containing a label and a toggle button per command */
    private JPanel createCommandPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(Color.BLUE);
        panel.setOpaque(testViewMode);
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        // Starting at -1 lets the increment put the first command on row 0, so five commands fill
        // rows 0 to 4.
        gc.gridy = -1;
        gc.weightx = 1;
        gc.weighty = 1;
        int m = 10;
        gc.insets = new Insets(m, m, m, m);
        gc.fill = GridBagConstraints.HORIZONTAL;

        commands.values().stream().forEach(command -> {
            JLabel label = new JLabel(command.name, SwingConstants.RIGHT);
            gc.gridx = 0;
            gc.gridy++;
            gc.anchor = GridBagConstraints.EAST;
            // The label column takes no extra width and sits right-aligned against the button,
            // which takes all spare width.
            gc.weightx = 0;
            panel.add(label, gc);

            JToggleButton button = new JToggleButton();
            button.setName(command.name);
            button.setIcon(icon);
            button.setSelectedIcon(pressedIcon);
            button.addActionListener(buttonListener);
            gc.gridx = 1;
            gc.weightx = 1;
            panel.add(button, gc);
        });
        return panel;
    }

    /** @return the icon, or null when it is not found */
    private ImageIcon loadImageIcon(String name) {
        ImageIcon icon = null;
        String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName();
        // The path is resolved through getResource on ToolBarMenu's class, and every icon found
        // gets the description "pause".
        URL imageURL = ToolBarMenu.class.getResource(imgLocation + name);
        if (imageURL != null) { // image found
            icon = new ImageIcon(imageURL, "pause");
        }
        return icon;
    }

    @Override
    public void createModelAndController() {
        SwingTools.checkEDT(log);
        model = new CommandModel(this);
        controller = new CommandController(this, model);
    }

    @Override
    public void updateFontAndRowHeight() throws ApplicationException {
        SwingTools.checkEDT(log);
        // Example: a 12-point base font with an offset of 2 gives 14 points, in the same style.
        int fontSize = tableFont.getSize() + getFontSizeOffset();
        Font derivedFont = tableFont.deriveFont(tableFont.getStyle(), fontSize);
        titleLabel.setFont(derivedFont);
        // Refreshes the whole component subtree so the new font takes effect.
        SwingUtilities.updateComponentTreeUI(this);
    }

    @Override
    public void enableComponent() {
        log.info("enableComponent()");
        super.enableComponent();
        // Each enable starts a fresh sampler in the model, and disableComponent shuts it down.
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

    /**
     * Initialise the commands 
     */
    private void initCommands() {
        // These strings are the keys under which OasisRegistry holds each ProcessingQueue, and
        // they match the prefixes of the sampled property names.
        String parkUrgent = "PARK-URGENT";
        String parkNormal = "PARK-NORMAL";
        String direct = "DIRECT";
        // pause for direct
        addCommand(MD_COMMAND, e -> {
            log.info("MD Paused");
            // The queue is looked up when the button is clicked, not when the command is created.
            OasisRegistry.instance().get(ProcessingQueue.class, direct).pause();
        }, e -> {
            log.info("MD Active");
            OasisRegistry.instance().get(ProcessingQueue.class, direct).resume();
        });

        // pause for parked messages
        addCommand(ER_COMMAND, e -> {
            log.info("ER Paused");
            OasisRegistry.instance().get(ProcessingQueue.class, parkUrgent).pause();
            OasisRegistry.instance().get(ProcessingQueue.class, parkNormal).pause();
        }, e -> {
            log.info("ER Active");
            OasisRegistry.instance().get(ProcessingQueue.class, parkUrgent).resume();
            OasisRegistry.instance().get(ProcessingQueue.class, parkNormal).resume();
        });

        // Dry extraction
        addCommand(ER_DRY_COMMAND, e -> {
            log.info("ER Dry extraction ON");
            // Dry extraction is on for both parked queues while the button is selected and off
            // once it is released.
            OasisRegistry.instance().get(ProcessingQueue.class, parkUrgent).dryOn();
            OasisRegistry.instance().get(ProcessingQueue.class, parkNormal).dryOn();
        }, e -> {
            log.info("ER Dry extraction OFF");
            OasisRegistry.instance().get(ProcessingQueue.class, parkUrgent).dryOff();
            OasisRegistry.instance().get(ProcessingQueue.class, parkNormal).dryOff();
        });

        // Insertion
        addCommand(ER_INSERT_COMMAND, e -> {
            log.info("ER Extraction Disabled");
            // Here the selected state turns insertion off on both parked queues and releasing
            // turns it back on.
            OasisRegistry.instance().get(ProcessingQueue.class, parkUrgent).insertionOff();
            OasisRegistry.instance().get(ProcessingQueue.class, parkNormal).insertionOff();
        }, e -> {
            log.info("ER Dry extraction OFF");
            OasisRegistry.instance().get(ProcessingQueue.class, parkUrgent).insertionOn();
            OasisRegistry.instance().get(ProcessingQueue.class, parkNormal).insertionOn();
        });

        // The SL processing is not at all connected
        addCommand(SL_COMMAND, e -> log.info("SL Paused"), e -> log.info("SL Active"));

    }
}
