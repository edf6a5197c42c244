/*
 * Shows one portfolio of instruments as a sortable table with its total value, and lets the user
 * load, save, save under a new name or delete portfolios and add or remove instruments. The
 * constructor builds a top panel with the title and value labels and a bottom panel with the
 * table. Beside the table sits either a column of buttons or, when the useButtons registry flag is
 * false, a right-click menu. The PortfolioModel holds the current portfolio: user actions are
 * passed to it, and the notify methods refresh the labels, fire table events and recompute which
 * actions are enabled. Portfolios are stored in the shared PortfolioLibrary singleton and written
 * out through the main window's model.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.view;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.portfolio.Portfolio;
import com.norvidor.client.arch.portfolio.PortfolioLibrary;
import com.norvidor.client.arch.portfolio.Trend;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.comp.view.AbstractView;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.comp.view.SearchComboDialog;
import com.norvidor.client.gui.ui.comp.view.TableColumnManager;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.controller.PortfolioController;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.interfaces.PortfolioView;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.model.PortfolioModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductSearchDialog;
import com.norvidor.client.gui.util.ColorSuite;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.DevUtils;
import com.norvidor.client.util.OasisFormats;
import com.norvidor.client.util.PriceSizeFormatter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Swing panel bound to a PortfolioController and a PortfolioModel through BaseViewImpl; all its
 * construction and updates check that they run on the event dispatch thread.
 */
public class PortfolioViewImpl extends BaseViewImpl<PortfolioController, PortfolioModel> implements PortfolioView {

    private final static Log log = LogFactory.getLog(PortfolioViewImpl.class);
    private static final long serialVersionUID = 1L;
    /**
     * All six buttons are built even when the menu mode is used, because font saving and font
     * updates read them unconditionally.
     */
    private JButton loadPortfolioButton, savePortfolioButton, savePortfolioAsButton, deletePortfolioButton;
    private JButton addInstrumentButton, removeInstrumentButton;

    /**
     * Created lazily in getTable. The notify methods fire row events on it so the table and its
     * sorter see model changes.
     */
    private PortfolioTableModel tableModel;

    private JLabel titleLabel, valueLabel;
    private JTable table;
    private TableColumnManager tcm;
    private TableRowSorter<PortfolioTableModel> sorter;
    /**
     * Created on first use and then reused, so its choice listener is registered only once.
     */
    private ProductSearchDialog productSearchDialog;

    private class SearchContractAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            showProductSearchDialog();
        }

    }

    /**
     * Created in a field initializer, so it already exists when initialize and getTable attach it
     * to controls during construction.
     */
    private Action searchContractAction = new SearchContractAction();

    /**
     * These base sizes are read once, right after the components are built. Font updates add the
     * current offset to these values instead of to the live sizes, so repeated updates don't pile
     * up: with a base of 12 and an offset of 2, every call gives 14.
     */
    private int tableRowHeight;
    private int tableFontSize;
    private int tableHeaderFontSize;
    private int titleFontSize;
    private int valueFontSize;
    private int buttonFontSize;

    private static final boolean COLORED = true;
    /**
     * COLORED is true, so opaque equals DevUtils.wipMode(). The background colours set on the
     * panels and labels below are visible only when that mode is on; otherwise the components are
     * transparent.
     */
    boolean opaque = !COLORED || DevUtils.wipMode();
    /**
     * While false, a product chosen in the search dialog is added without a yes/no prompt.
     */
    private boolean confirmAddition = false;

    public TableColumnManager getTcm() {
        return tcm;
    }


    public void setConfirmAddition(boolean confirmAddition) {
        this.confirmAddition = confirmAddition;
    }

    /**
     * Most callers below use the result without a null check; only setTitle allows for a null
     * portfolio.
     */
    private Portfolio getPortfolio() {
        return model.getPortfolio();
    }

    /**
     * The order matters. initialize creates the components, saveInitialComponentsFont then reads
     * their starting sizes, and setInitialComponentsFont needs those saved sizes to enlarge the
     * value label.
     */
    public PortfolioViewImpl() {
        SwingTools.checkEDT(log);
        initialize();
        setViewName("PortfolioView");

        disableComponent();
        saveInitialComponentsFont();
        setInitialComponentsFont();

    }

    private void setInitialComponentsFont() {
        // The value label is always 5 points larger than its base size plus the offset.
        // updateFontAndRowHeight uses the same formula, so the two stay consistent.
        adjustFont(valueLabel, valueFontSize + getFontSizeOffset() + 5);
    }

    private void saveInitialComponentsFont() {
        tableRowHeight = table.getRowHeight();

        tableFontSize = table.getFont().getSize();
        tableHeaderFontSize = table.getTableHeader().getFont().getSize();

        titleFontSize = titleLabel.getFont().getSize();
        valueFontSize = valueLabel.getFont().getSize();

        // The load button's size is taken as the base for all six buttons.
        buttonFontSize = loadPortfolioButton.getFont().getSize();

    }

    @Override
    public void createModelAndController() {
        SwingTools.checkEDT(log);
        model = new PortfolioModel(this);

        model.setView(this);
        controller = new PortfolioController(this, model);
    }

    /**
     * Builds a bold localized title and appends " : " and the portfolio name when there is a
     * portfolio. For example, a portfolio named Main gives the title followed by " : Main". The
     * result is wrapped in html tags so the JLabel renders the markup.
     */
    private void setTitle() {
        String title = bold(Lang.instance().getLocalString(I18N.PortfolioView_title));

        if (getPortfolio() != null) {
            title += " : " + getPortfolio().getName();
        }
        titleLabel.setText(html(title));
    }

    /**
     * Formats the portfolio's total Price with the shared PriceSizeFormatter and shows it in bold.
     * It is called after every instrument, price or data change.
     */
    public void setValueText() {
        Price value = getPortfolio().getValue();
        String str = htmlRight(bold(PriceSizeFormatter.instance().format(value)));

        valueLabel.setText(str);
    }

    private String html(String str) {
        return "<html>" + str + "</html>";
    }

    /**
     * The div centres the text inside its block; the label's RIGHT alignment and the EAST anchor
     * in the top panel place it on the right.
     */
    private String htmlRight(String str) {
        return "<html><div style='text-align: center;'>" + str + "</div></html>";
    }

    private String bold(String str) {
        return "<b>" + str + "</b>";
    }

    /**
     * Starts with an empty titled border. The top panel is added with weighty 0, so it keeps its
     * preferred height; weighty is set to 1 only after that, so all extra vertical space goes to
     * the bottom panel with the table.
     */
    private void initialize() {
        setTitledBorder("", AbstractView.DEFAULT_EMPTY_BORDER);

        JPanel topPanel = createTopPanel();
        JPanel bottomPanel = createBottomPanel();

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        add(topPanel, c);
        c.weighty = 1;
        c.gridy = 1;
        add(bottomPanel, c);

    }

    /**
     * Uses a three-cell row: the title at column 0, an empty filler with weightx 1 at column 1
     * that takes up spare width, and the value at column 2, which is pushed to the right edge.
     */
    private JPanel createTopPanel() {
        JPanel topPanel = new JPanel();
        topPanel.setComponentPopupMenu(popup);
        topPanel.setOpaque(opaque);
        topPanel.setBackground(Color.GREEN);
        topPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        titleLabel = new JLabel();
        titleLabel.setOpaque(opaque);
        // Creates the table and its model here if they don't exist yet. Later calls, such as the
        // one in createBottomPanel, return the same instance.
        getTable();
        setTitle();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 10, 10);
        topPanel.add(titleLabel, c);

        JLabel fillerLabel = new JLabel("");
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        topPanel.add(fillerLabel, c);

        // Shows a bold "0" until setValueText first runs.
        valueLabel = new JLabel(htmlRight(bold("0")));
        valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valueLabel.setOpaque(opaque);
        valueLabel.setBackground(Color.BLUE);

        c = new GridBagConstraints();
        c.weightx = 0;
        c.gridx = 2;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 10, 10, 10);
        topPanel.add(valueLabel, c);
        return topPanel;
    }

    /**
     * In button mode the scroller's weightx of 5 against the button column's 0.1 gives almost all
     * extra width to the table. The preferred and minimum sizes stop the scroller from collapsing,
     * and without buttons it fills the whole panel.
     */
    private JPanel createBottomPanel() {

        JPanel bottomPanel = new JPanel();
        bottomPanel.setBackground(Color.PINK);
        bottomPanel.setOpaque(opaque);
        bottomPanel.setLayout(new GridBagLayout());

        JScrollPane scroller = new JScrollPane(getTable());
        // Create the button panel
        JPanel buttonPanel = createButtonPanel();
        if (useButtons) {
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = 0;
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 5;
            gc.weighty = 1;
            scroller.setPreferredSize(new Dimension(250, 80));
            scroller.setMinimumSize(new Dimension(10, 10));
            bottomPanel.add(scroller, gc);
            gc.gridx = 1;
            gc.weightx = 0.1;
            gc.weighty = 1;
            bottomPanel.add(buttonPanel, gc);
        } else {
            GridBagConstraints gc = new GridBagConstraints();
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1;
            gc.weighty = 1;
            bottomPanel.add(scroller, gc);
        }
        return bottomPanel;
    }

    private JPopupMenu tablePopup;
    /**
     * Read from the OasisRegistry key "useButtons", with true as the default. Field initializers
     * run before the constructor body, so the value is set before initialize checks it.
     */
    private boolean useButtons = OasisRegistry.instance().getBoolean(USE_BUTTONS, true);
    public static final String USE_BUTTONS = "useButtons";

    /**
     * Builds a menu whose six items call the same methods as the six buttons. It is used only when
     * useButtons is false, and its item fields stay null otherwise.
     */
    private void addTablePopup() {
        tablePopup = new JPopupMenu();
        loadMenu = new JMenuItem(LOAD_ACTION);
        loadMenu.addActionListener(e -> {
            openPortfolio();
        });
        tablePopup.add(loadMenu);
        saveMenu = new JMenuItem(SAVE_ACTION);
        saveMenu.addActionListener(e -> {
            save();
        });
        tablePopup.add(saveMenu);
        saveAsMenu = new JMenuItem(SAVE_AS_ACTION);
        saveAsMenu.addActionListener(e -> {
            saveAs();
        });
        tablePopup.add(saveAsMenu);
        deleteMenu = new JMenuItem(DELETE_ACTION);
        deleteMenu.addActionListener(e -> {
            deletePortfolio();
        });
        tablePopup.add(deleteMenu);
        addMenu = new JMenuItem(ADD_ACTION);
        addMenu.addActionListener(searchContractAction);
        tablePopup.add(addMenu);
        removeMenu = new JMenuItem(REMOVE_ACTION);
        removeMenu.addActionListener(e -> {
            removeSelectedInstruments();
        });
        tablePopup.add(removeMenu);
        table.add(tablePopup);
    }

    /**
     * Checks the popup trigger on both press and release, because Swing reports it on press on
     * some platforms and on release on others.
     */
    private class PopupListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            // This listener is attached in both modes, but tablePopup exists only in menu mode, so
            // in button mode a right-click shows nothing.
            if (tablePopup != null && e.isPopupTrigger()) {
                setSelectedLookAndFeel(tablePopup);
                tablePopup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

    }

    /**
     * Stacks the portfolio group at row 0 and the instrument group at row 1. A filler with weighty
     * 1 at row 2 takes the remaining height, so both groups stay at the top.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(Color.ORANGE);
        panel.setOpaque(opaque);

        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);

        // Create and add the buttons
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 0;
        int inset = 5;

        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0, inset, inset, inset);
        gc.weightx = 0;

        JPanel portfolioPanel = createPortfolioButtons();
        panel.add(portfolioPanel, gc);
        gc.gridy++;

        JPanel instrumentsPanel = createInstrumentButtons();
        panel.add(instrumentsPanel, gc);

        JPanel filler = new JPanel();
        filler.setBackground(Color.YELLOW);
        filler.setOpaque(false);
        // add an empty component at the end to eat extra space
        gc.gridy++;
        gc.weighty = 1.0;
        gc.insets = new Insets(0, 0, 0, 0);
        filler.setMinimumSize(new Dimension(1, 1));
        panel.add(filler, gc);
        // Called last because every button it wires has been created by this point.
        wireButtons();
        return panel;
    }

    /**
     * Places four buttons one under another. With HORIZONTAL fill, each button is stretched to the
     * width of the widest one, and the group gets a titled etched border.
     */
    private JPanel createPortfolioButtons() {
        JPanel panel = new JPanel(new GridBagLayout());
        // Create and add the buttons
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        int inset = 5;

        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0, inset, inset, inset);
        gc.weightx = 0;

        loadPortfolioButton = new JButton(Lang.instance().getLocalString(I18N.PortfolioView_button_load));
        panel.add(loadPortfolioButton, gc);
        gc.gridy++;
        savePortfolioButton = new JButton(Lang.instance().getLocalString(I18N.PortfolioView_button_save));
        panel.add(savePortfolioButton, gc);
        gc.gridy++;
        savePortfolioAsButton = new JButton(Lang.instance().getLocalString(I18N.PortfolioView_button_saveAs));
        panel.add(savePortfolioAsButton, gc);
        gc.gridy++;
        deletePortfolioButton = new JButton(Lang.instance().getLocalString(I18N.PortfolioView_button_delete));
        panel.add(deletePortfolioButton, gc);

        Border border = BorderFactory.createEtchedBorder();
        border = BorderFactory.createTitledBorder(border, Lang.instance().getLocalString(I18N.PortfolioView_title));
        panel.setBorder(border);
        return panel;
    }

    /**
     * These stay null in button mode, which is why updateButtons and the selection listener choose
     * between buttons and menu items using useButtons.
     */
    private JMenuItem loadMenu, saveMenu, saveAsMenu, deleteMenu;
    private JMenuItem addMenu, removeMenu;
    /**
     * The menu labels use the same localized strings as the matching buttons.
     */
    private final String LOAD_ACTION = Lang.instance().getLocalString(I18N.PortfolioView_button_load);
    private final String SAVE_ACTION = Lang.instance().getLocalString(I18N.PortfolioView_button_save);
    private final String SAVE_AS_ACTION = Lang.instance().getLocalString(I18N.PortfolioView_button_saveAs);
    private final String DELETE_ACTION = Lang.instance().getLocalString(I18N.PortfolioView_button_delete);
    private final String ADD_ACTION = Lang.instance().getLocalString(I18N.PortfolioView_button_add);
    private final String REMOVE_ACTION = Lang.instance().getLocalString(I18N.PortfolioView_button_remove);

    /**
     * The remove button starts disabled because no row is selected yet; the table's selection
     * listener enables it.
     */
    private JPanel createInstrumentButtons() {
        JPanel panel = new JPanel(new GridBagLayout());
        // Create and add the buttons
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        int inset = 5;

        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0, inset, inset, inset);
        gc.weightx = 1;

        addInstrumentButton = new JButton(Lang.instance().getLocalString(I18N.PortfolioView_button_add));
        panel.add(addInstrumentButton, gc);

        removeInstrumentButton = new JButton(Lang.instance().getLocalString(I18N.PortfolioView_button_remove));
        removeInstrumentButton.setEnabled(false);
        gc.gridy++;
        panel.add(removeInstrumentButton, gc);

        Border border = BorderFactory.createEtchedBorder();
        border = BorderFactory.createTitledBorder(border, Lang.instance().getLocalString("PortfolioTableColumn.Instrument"));
        panel.setBorder(border);
        return panel;
    }

    /**
     * Each button calls the same private method as its menu item, so both modes behave the same
     * way.
     */
    private void wireButtons() {
        addInstrumentButton.addActionListener(searchContractAction);
        removeInstrumentButton.addActionListener(e -> {
            removeSelectedInstruments();
        });

        savePortfolioAsButton.addActionListener(e -> {
            saveAs();
        });
        savePortfolioButton.addActionListener(e -> {
            save();
        });
        loadPortfolioButton.addActionListener(e -> {
            openPortfolio();
        });
        deletePortfolioButton.addActionListener(e -> {
            deletePortfolio();
        });
    }

    /**
     * Offers the library's names plus the new-portfolio placeholder name. A null result means the
     * user cancelled.
     */
    private void openPortfolio() {
        List<String> names = getLibrary().getPortfolioNames();
        names.add(PortfolioModel.getNewPortfolioName());
        String selection = "";
        List<String> blackList = Collections.emptyList();
        String name = SearchComboDialog.showInputDialog(GUIConnectionAdmin.getInstance().getMainWindow(),
                Lang.instance().getLocalString(I18N.PortfolioView_load_title),
                Lang.instance().getLocalString(I18N.PortfolioView_load_msg),
                Lang.instance().getLocalString(I18N.ok), Lang.instance().getLocalString(I18N.cancel), names, selection,
                false, blackList);
        if (name != null) {
            Portfolio pf;
            // The placeholder is never looked up in the library: choosing it always gives a fresh,
            // empty Portfolio with that name.
            if (PortfolioModel.getNewPortfolioName().equals(name)) {
                pf = new Portfolio(name);
            } else {
                pf = getLibrary().get(name);
                // A name that is no longer in the library shows an error and keeps the current
                // portfolio.
                if (pf == null) {
                    displayPortfolioNotFound();
                    return;
                }
            }
            loadPortfolio(pf);
        }
    }

    /**
     * The buttons are refreshed after loading because read-only state, the dirty flag and the name
     * all change the enabled actions.
     */
    private void loadPortfolio(Portfolio pf) {
        model.loadPortfolio(pf);
        updateButtons();
    }

    public void reloadCurrentPortfolio() {
        log.info("Reloading current portfolio");
        String name = getPortfolio().getName();
        Portfolio pf = getLibrary().get(name);
        // The new-portfolio placeholder, or a portfolio deleted in another view, is not in the
        // library and stays as shown.
        if (pf != null) {
            model.loadPortfolio(pf);
        }
    }

    /**
     * Only writable names are offered, and the read-only names are passed as the blacklist. The
     * chosen portfolio is removed and written out; if it was the one shown, the model switches to
     * its default portfolio.
     */
    private void deletePortfolio() {
        List<String> writableNames = getLibrary().getWritablePortfolioNames();
        List<String> blackList = getLibrary().getReadonlyPortfolioNames();
        String selection = "";
        String name = SearchComboDialog.showInputDialog(GUIConnectionAdmin.getInstance().getMainWindow(),
                Lang.instance().getLocalString(I18N.PortfolioView_delete_title),
                Lang.instance().getLocalString(I18N.PortfolioView_delete_msg), Lang.instance().getLocalString(I18N.ok),
                Lang.instance().getLocalString(I18N.cancel), writableNames, selection, false, blackList);
        if (name != null) {
            removeFromLibrary(name);
            if (name.equals(getPortfolio().getName())) {
                model.loadPortfolio(model.getDefaultPortfolio());
            }
        }
    }

    /**
     * The sorter can reorder rows, so each selected view row is converted to its model row before
     * reading column 0, which holds the instrument id. For example, view row 0 may be model row 3.
     */
    List<String> getSelectedPids() {
        int[] selectedRows = getTable().getSelectedRows();
        List<String> toRemove = new ArrayList<>();
        for (int row : selectedRows) {
            int mrow = table.convertRowIndexToModel(row);
            String pid = tableModel.getValueAt(mrow, 0).toString();
            toRemove.add(pid);
        }
        return toRemove;
    }

    /**
     * One confirmation covers the whole selection. The ids are collected before the loop, so
     * removing rows does not shift the rows still to be processed.
     */
    private void removeSelectedInstruments() {
        if (confirmProductDeletion()) {
            for (String pid : getSelectedPids()) {
                log.info("Removing instrument : " + pid);
                model.removeInstrument(pid);
            }
        }
    }

    /**
     * This method initializes table
     *
     * @return javax.swing.JTable
     */
    public JTable getTable() {
        // Lazy initialization: the first call builds and configures the table, and every later
        // call returns the same instance.
        if (table != null) {
            return table;
        }
        tableModel = new PortfolioTableModel(this);
        table = new JTable();
        // The row height comes from the registry key "ROW_HEIGHT", which saveInitialComponentsFont
        // then records as the base row height.
        table.setRowHeight(OasisRegistry.instance().get(Integer.class, "ROW_HEIGHT"));
        table.setModel(tableModel);
        sorter = new TableRowSorter<PortfolioTableModel>(tableModel);
        // With sortsOnUpdates true, the sorter re-sorts when rows are updated, such as on price
        // updates, not only when rows are inserted or deleted.
        sorter.setSortsOnUpdates(true);
        table.setRowSorter(sorter);
        tcm = new TableColumnManager(table);
        // Size cells, whose class is BigDecimal, are edited with SizeEditor.
        table.setDefaultEditor(BigDecimal.class, new SizeEditor());

        // Draws every cell in white on grey, or on the selection colour when selected. The first
        // model column is left-aligned and the others are right-aligned. Model column 2 is
        // coloured by its trend: green text for up and red for down. When the model's light flag
        // is set for that row, a 2-pixel border of the same colour is added.
        class PFRenderer extends DefaultTableCellRenderer {

            private static final long serialVersionUID = 1L;
            private final DecimalFormat formatter = OasisFormats.newFormat();
            private final Color GREY = ColorSuite.GREY;
            private final Color RED = Color.RED;
            private final Color GREEN = Color.GREEN;
            private final Color WHITE = Color.WHITE;
            private final Border NO_BORDER = new EmptyBorder(1, 1, 1, 1);
            private final Border RED_BORDER = BorderFactory.createMatteBorder(2, 2, 2, 2, RED);
            private final Border GREEN_BORDER = BorderFactory.createMatteBorder(2, 2, 2, 2, GREEN);

            public PFRenderer() {
                super();
            }

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Color colorBg = isSelected ? table.getSelectionBackground() : GREY;
                Color colorFg = WHITE;
                setForeground(table.getSelectionForeground());
                // Converting to the model column keeps the alignment and trend colouring on the
                // right data after the user moves columns.
                int col = table.convertColumnIndexToModel(column);
                setHorizontalAlignment(col == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT);
                Border border = NO_BORDER;
                if (col == 2) {
                    int mrow = table.convertRowIndexToModel(row);
                    boolean light = tableModel.getLight(mrow);
                    Trend trend = tableModel.getTrendAt(mrow, col);
                    if (trend == Trend.Up) {
                        colorFg = GREEN;
                        if (light) {
                            border = GREEN_BORDER;
                        }
                    } else if (trend == Trend.Down) {
                        colorFg = RED;
                        if (light) {
                            border = RED_BORDER;
                        }
                    }
                }
                setBackground(colorBg);
                setForeground(colorFg);
                setBorder(border);
                setValue(value);
                return this;
            }

            /**
             * A BigDecimal is shown with exactly as many decimals as its scale, so 12.50 (scale 2)
             * prints two decimals and 3 (scale 0) prints none. Any other value goes through string
             * concatenation, so null shows as "null".
             */
            @Override
            public void setValue(Object value) {
                if (value instanceof BigDecimal) {
                    formatter.setMinimumFractionDigits(((BigDecimal) value).scale());
                    formatter.setMaximumFractionDigits(((BigDecimal) value).scale());
                    setText(formatter.format((BigDecimal) value));
                } else {
                    setText("" + value);
                }
            }

        }

        // Set our renderer for the BigDecimal and String columns
        table.setDefaultRenderer(BigDecimal.class, new PFRenderer());
        // Each column type gets its own renderer instance.
        table.setDefaultRenderer(String.class, new PFRenderer());

        // Multiple-interval selection lets one remove action cover several rows that are not next
        // to each other.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        table.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_MASK, false),
                "searchContract");
        table.getActionMap().put("searchContract", searchContractAction);
        // On every selection change, only the remove control's enabled state is recomputed.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (useButtons) {
                removeInstrumentButton.setEnabled(isRemoveEnabled());
            } else {
                removeMenu.setEnabled(isRemoveEnabled());
            }

        });

        table.addMouseListener(new PopupListener());
        // The mouse listener above is always attached, but the menu it shows is built only in menu
        // mode.
        if (!useButtons) {
            addTablePopup();
        }
        return table;
    }

    /**
     * Save needs a writable, modified portfolio that is not the new-portfolio placeholder. An
     * unsaved new portfolio can therefore only be stored through Save As, under a real name.
     */
    private boolean isSaveEnabled() {
        return !getPortfolio().isReadonly() && getModel().isDirty() && !getPortfolio().getName().equals(PortfolioModel.getNewPortfolioName());
    }

    /**
     * With only one portfolio left in the library, delete is disabled, so the library cannot be
     * emptied through this view.
     */
    private boolean isDeleteEnabled() {
        return getLibrary().size() > 1;
    }

    private boolean isAddEnabled() {
        return !getPortfolio().isReadonly();
    }

    /**
     * Remove needs a writable portfolio and at least one selected row.
     */
    private boolean isRemoveEnabled() {
        return !getPortfolio().isReadonly() && getTable().getSelectedRows().length > 0;
    }

    /**
     * Sets enabled states for save, delete, add and remove only; load and save-as are never
     * disabled here.
     */
    private void updateButtons() {
        if (useButtons) {
            savePortfolioButton.setEnabled(isSaveEnabled());
            deletePortfolioButton.setEnabled(isDeleteEnabled());
            addInstrumentButton.setEnabled(isAddEnabled());
            removeInstrumentButton.setEnabled(isRemoveEnabled());
        } else {
            deleteMenu.setEnabled(isDeleteEnabled());
            addMenu.setEnabled(isAddEnabled());
            saveMenu.setEnabled(isSaveEnabled());
            removeMenu.setEnabled(isRemoveEnabled());
        }
    }

    @Override
    public void disableComponent() {
        SwingTools.checkEDT(log);
        // Lets the base class disable the view, then repaints so the change shows at once.
        super.disableComponent();
        repaint();
    }

    @Override
    public void disconnectComponent() {
        SwingTools.checkEDT(log);
        // Fires a full data change before the base class disconnects, so the table redraws its
        // rows.
        tableModel.fireTableDataChanged();
        super.disconnectComponent();
    }

    /**
     * Keeps the font's style and changes only its size; the int size is widened to float for
     * deriveFont.
     */
    private void adjustFont(JComponent label, int newSize) {
        Font font = label.getFont();
        Font newFont = font.deriveFont(font.getStyle(), newSize);
        label.setFont(newFont);
    }

    /**
     * Each size is the base recorded at construction plus the current offset. Any exception is
     * logged here and not rethrown, despite the throws clause.
     */
    @Override
    public void updateFontAndRowHeight() throws ApplicationException {
        SwingTools.checkEDT(log);
        try {
            adjustFont(loadPortfolioButton, buttonFontSize + getFontSizeOffset());
            adjustFont(savePortfolioButton, buttonFontSize + getFontSizeOffset());
            adjustFont(savePortfolioAsButton, buttonFontSize + getFontSizeOffset());
            adjustFont(deletePortfolioButton, buttonFontSize + getFontSizeOffset());
            adjustFont(addInstrumentButton, buttonFontSize + getFontSizeOffset());
            adjustFont(removeInstrumentButton, buttonFontSize + getFontSizeOffset());

            adjustFont(titleLabel, titleFontSize + getFontSizeOffset());
            adjustFont(valueLabel, valueFontSize + getFontSizeOffset() + 5);

            adjustFont(table, tableFontSize + getFontSizeOffset());
            table.setRowHeight(tableRowHeight + getTableRowHeightOffset());
            Font tableHeaderFont = table.getTableHeader().getFont();
            // The header font is derived in the same way, from its saved base size plus the
            // offset.
            Font derivedFont = tableHeaderFont.deriveFont(tableHeaderFont.getStyle(), tableHeaderFontSize + getFontSizeOffset());
            table.getTableHeader().setFont(derivedFont);

            // Refreshes the look and feel of the whole component tree after the font and row
            // height changes.
            SwingUtilities.updateComponentTreeUI(this);

        } catch (Exception e) {
            log.error("", e);
        }

    }

    @Override
    public boolean hasActiveDependentServices() {
        // Delegates to the model.
        return model.hasDependingServicesActives();
    }

    /**
     * Skips the dialog and returns true when confirmAddition is false. With custom options,
     * showOptionDialog returns the chosen index: Yes is index 0, which equals YES_OPTION. Closing
     * the dialog returns -1 and counts as no.
     */
    private boolean confirmProductAddition() {
        if (confirmAddition) {
            Object[] options = {Lang.instance().getLocalString(I18N.yes), Lang.instance().getLocalString(I18N.no)};
            int n = JOptionPane.showOptionDialog(this, Lang.instance().getLocalString(I18N.ProductSearchDialog_contractNotInTable),
                    Lang.instance().getLocalString(I18N.ProductSearchDialog_AddContract), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                    options[0]);
            return (n == JOptionPane.YES_OPTION);
        } else {
            return true;
        }
    }

    /**
     * Always asks. As with additions, only the first option (Yes, index 0) confirms, and closing
     * the dialog counts as no.
     */
    private boolean confirmProductDeletion() {
        Object[] options = {Lang.instance().getLocalString(I18N.yes), Lang.instance().getLocalString(I18N.no)};
        int n = JOptionPane.showOptionDialog(this, Lang.instance().getLocalString(I18N.PortfolioView_confirm_deletion),
                Lang.instance().getLocalString(I18N.PortfolioView_title_deletion), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                options[0]);
        return (n == JOptionPane.YES_OPTION);
    }

    private void displayPortfolioNotFound() {
        JOptionPane.showMessageDialog(this, Lang.instance().getLocalString(I18N.PortfolioView_error_portfolioNotFound),
                Lang.instance().getLocalString(I18N.PortfolioView_load_title), JOptionPane.ERROR_MESSAGE);

    }

    /**
     * The dialog is built once with a listener. A chosen product is added only if it is not null,
     * not already in the portfolio, and the confirmation passes. Every call reloads the full
     * product list, sorted alphabetically, so newly available products appear.
     */
    public void showProductSearchDialog() {
        MainWindow parent = GUIConnectionAdmin.getInstance().getMainWindow();
        if (productSearchDialog == null) {
            productSearchDialog = new ProductSearchDialog(parent);
            productSearchDialog.setChoiceListener(product -> {
                if (product != null && !model.hasInstrument(product.getId()) && confirmProductAddition()) {
                    model.addInstrument(product.getId());
                }
            });
        }
        productSearchDialog.setLocationRelativeTo(parent);
        List<IProduct> allProducts = ProductUtils.getProducts();
        ProductUtils.alphabeticSort(allProducts);
        productSearchDialog.load(allProducts);
        productSearchDialog.showDialog();

    }

    /**
     * Passes the new quantity for one instrument id straight to the model.
     */
    public void setQuantity(String pid, Size quantity) {
        model.setQuantity(pid, quantity);
    }

    /**
     * Full refresh: the title is included because a portfolio change can change the name, and
     * every row is redrawn.
     */
    public void notifyDataChanged() {
        setValueText();
        setTitle();
        updateButtons();
        tableModel.fireTableDataChanged();
    }

    /**
     * The index is a model row index; firing a single-row insert lets the sorter place the new
     * row.
     */
    public void notifyInstrumentAdded(int index) {
        setValueText();
        tableModel.fireTableRowsInserted(index, index);
        updateButtons();
    }

    public void notifyInstrumentRemoved(int index) {
        setValueText();
        tableModel.fireTableRowsDeleted(index, index);
        updateButtons();
    }

    public void notifyInstrumentUpdated(int index) {
        setValueText();
        tableModel.fireTableRowsUpdated(index, index);
        updateButtons();
    }

    /**
     * No button update is needed here, because none of the enabled rules depends on prices.
     */
    public void notifyPriceUpdated(int index) {
        setValueText();
        tableModel.fireTableRowsUpdated(index, index);
    }

    /**
     * Offers writable names, with the read-only names blacklisted. A null result means cancel.
     */
    private void saveAs() {
        List<String> writableNames = getLibrary().getWritablePortfolioNames();
        List<String> blackList = getLibrary().getReadonlyPortfolioNames();
        String selection = "";
        String portfolioName = SearchComboDialog.showInputDialog(GUIConnectionAdmin.getInstance().getMainWindow(),
                Lang.instance().getLocalString(I18N.PortfolioView_saveAs_title),
                Lang.instance().getLocalString(I18N.PortfolioView_saveAs_msg), Lang.instance().getLocalString(I18N.ok),
                Lang.instance().getLocalString(I18N.cancel), writableNames, selection, true, blackList);
        if (portfolioName == null) {
            return;
        }
        log.info("Saving portfolio as : " + portfolioName);
        // A copy under the chosen name is stored and then loaded, so further edits go to the copy.
        // When it can't be written, the view stays on the portfolio it had.
        Portfolio newPf = getPortfolio().copyTo(portfolioName);
        if (saveInLibrary(newPf)) {
            loadPortfolio(newPf);
        }
    }

    /**
     * Buttons are refreshed whether the write succeeded or failed.
     */
    private void save() {
        // Clearing the dirty flag once the library is written makes isSaveEnabled false, so the
        // following updateButtons disables Save; a failed write leaves Save enabled.
        if (saveInLibrary(getPortfolio())) {
            model.clean();
        }
        updateButtons();
    }

    /**
     * Stores the portfolio in the in-memory library, then writes the library out and returns
     * whether the write succeeded.
     */
    private boolean saveInLibrary(Portfolio pf) {
        PortfolioLibrary lib = SingletonRegistry.getSingleton(PortfolioLibrary.class);
        lib.store(pf);
        return persistPortfolioLibrary();
    }

    /**
     * The result of the write is not checked, so the removal stays in memory even if writing
     * fails.
     */
    private void removeFromLibrary(String pfName) {
        PortfolioLibrary lib = SingletonRegistry.getSingleton(PortfolioLibrary.class);
        lib.remove(pfName);
        persistPortfolioLibrary();
    }

    /**
     * A failed write is logged and not rethrown, and false is returned. The library change made
     * just before this call stays in effect in memory.
     */
    public static boolean persistPortfolioLibrary() {
        // Static, so it can be called without a view instance; it saves through the main window's
        // model.
        MainWindow mainWindow = GUIConnectionAdmin.getInstance().getMainWindow();
        try {
            mainWindow.getModel().savePortfolios();
            return true;
        } catch (ApplicationException e) {
            log.error("", e);
            return false;
        }
    }

    /**
     * Package-private accessor for the same library singleton used by saveInLibrary and
     * removeFromLibrary.
     */
    PortfolioLibrary getLibrary() {
        return SingletonRegistry.getSingleton(PortfolioLibrary.class);
    }

}
