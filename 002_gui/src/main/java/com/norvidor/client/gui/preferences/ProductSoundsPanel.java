/*
 * Shows a preferences panel where the user picks which on-screen products play a sound on update,
 * plus two global sound checkboxes. The product table is built from the product ids currently
 * registered on screen, sorted by name. Each row's flag comes from a stored product list, the
 * editor's default, and the set of products shown at the previous load.
 * `matchGuiToStoredPreferences` fills the checkboxes and the table. The public getters then let
 * the caller read back the checkbox states as strings and the list of enabled product ids.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.manager.ProductsForUpdateAdmin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class ProductSoundsPanel extends JPanel implements PreferencesPanelInterface, ActionListener {

    /**
     * Localised texts are resolved once per panel instance, when the panel is constructed.
     */
    private final String SOUNDS_TEXT = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_sounds_text);
    private final String CONTRACT_NAME = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_sounds_contractName);
    private final String ENABLE_SOUND = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_sounds_enableSound);
    private final String SELECT_ALL = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_sounds_selectAll);
    private final String DESELECT_ALL = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_sounds_deselectAll);
    private final String SOUNDS_TITLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_sounds_title);

    private JPanel ppalPanel;
    private JTable productsAlertsTable;
    private JLabel titleLbl;
    private JPanel titleLblPanel;
    private JPanel centralPanel;
    private JPanel rightPanel;
    private JPanel leftPanel;
    private JCheckBox enableProdUpdSoundsChkBx;
    private JScrollPane jScrollPane1;
    private JButton unselectAllBtn;
    private JButton selectAllBtn;
    private JSeparator jSeparator3;

    /**
     * Source of the stored and default sound settings read by `matchGuiToStoredPreferences` and
     * `getDefaultValueForSoundsAlerts`.
     */
    private ProductsPreferencesEditor editor;
    /**
     * Product ids shown at the last successful table load. `getEnableValueForThisSymbol` uses it
     * to tell newly appeared products from ones already seen.
     */
    private List<String> lastProdsInScreenSet = new ArrayList();

    private JPanel tradeSoundPanel;
    private JCheckBox tradeSoundCB;
    
    public ProductSoundsPanel(ProductsPreferencesEditor editor) {
        this.editor = editor;
        initComponents();
    }

    public void initComponents() {
        
        titleLblPanel = new JPanel();
        titleLbl = new JLabel();

        enableProdUpdSoundsChkBx = new JCheckBox();
        ppalPanel = new JPanel();
        jSeparator3 = new JSeparator();
        centralPanel = new JPanel();
        leftPanel = new JPanel();
        selectAllBtn = new JButton();
        unselectAllBtn = new JButton();
        rightPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        productsAlertsTable = new JTable();
        // Starts with an empty model; `updateTableWith` swaps in a new model each time the table
        // is refilled.
        productsAlertsTable.setModel(new EnableSoundsTableModel());

        setPreferredSize(new java.awt.Dimension(569, 618));
        setLayout(new BorderLayout());

        setBorder(javax.swing.BorderFactory.createTitledBorder(null,
                SOUNDS_TITLE, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11), new java.awt.Color(255, 255, 255)));
        titleLblPanel.setMinimumSize(new java.awt.Dimension(0, 65));
        titleLblPanel.setPreferredSize(new java.awt.Dimension(499, 65));

        // The html wrapper lets the Swing label wrap the long localised text over several lines.
        titleLbl.setText("<html>"+ SOUNDS_TEXT +"</html>");

        enableProdUpdSoundsChkBx.setText(ENABLE_SOUND);
        enableProdUpdSoundsChkBx.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableProdUpdSoundsChkBxActionPerformed(evt);
            }
        });

        GroupLayout titleLblPanelLayout = new GroupLayout(titleLblPanel);
        titleLblPanel.setLayout(titleLblPanelLayout);
        titleLblPanelLayout.setHorizontalGroup(
                titleLblPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(titleLblPanelLayout.createSequentialGroup().addContainerGap().addGroup(titleLblPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(titleLbl).addComponent(enableProdUpdSoundsChkBx, GroupLayout.PREFERRED_SIZE, 419, GroupLayout.PREFERRED_SIZE)).addContainerGap(70, Short.MAX_VALUE)));
        titleLblPanelLayout.setVerticalGroup(
                titleLblPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, titleLblPanelLayout.createSequentialGroup().addContainerGap(15, Short.MAX_VALUE).addComponent(enableProdUpdSoundsChkBx).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(titleLbl).addContainerGap()));

        add(titleLblPanel, BorderLayout.NORTH);

        ppalPanel.setLayout(new BorderLayout());

        ppalPanel.add(jSeparator3, BorderLayout.CENTER);

        centralPanel.setPreferredSize(new java.awt.Dimension(378, 1047));
        centralPanel.setLayout(new BorderLayout());

        selectAllBtn.setText(SELECT_ALL);
        // Both buttons get the same command string here. `actionPerformed` tells them apart only
        // by comparing commands, checking select-all first.
        selectAllBtn.setActionCommand(getName());
        selectAllBtn.addActionListener(this);

        unselectAllBtn.setText(DESELECT_ALL);
        unselectAllBtn.setActionCommand(getName());
        unselectAllBtn.addActionListener(this);

        GroupLayout leftPanelLayout = new GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
                leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(leftPanelLayout.createSequentialGroup().addContainerGap(18, Short.MAX_VALUE).addGroup(leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(selectAllBtn, GroupLayout.Alignment.TRAILING).addComponent(unselectAllBtn, GroupLayout.Alignment.TRAILING)).addContainerGap()));

        // Gives both buttons the same width, so they line up in the right-hand column.
        leftPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{selectAllBtn, unselectAllBtn});

        leftPanelLayout.setVerticalGroup(
                leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, leftPanelLayout.createSequentialGroup().addContainerGap(96, Short.MAX_VALUE).addComponent(selectAllBtn).addGap(29, 29, 29).addComponent(unselectAllBtn).addGap(282, 282, 282)));

        centralPanel.add(leftPanel, BorderLayout.EAST);

        // The trade sound checkbox sits under the table, while the button column is on the east
        // side.
        centralPanel.add(createTradeSoundPanel(), BorderLayout.SOUTH);

        rightPanel.setPreferredSize(new java.awt.Dimension(245, 551));
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.LINE_AXIS));

        jScrollPane1.setPreferredSize(new java.awt.Dimension(50, 100));
        jScrollPane1.setViewportView(productsAlertsTable);

        rightPanel.add(jScrollPane1);

        centralPanel.add(rightPanel, BorderLayout.CENTER);

        ppalPanel.add(centralPanel, BorderLayout.CENTER);

        add(ppalPanel, BorderLayout.CENTER);
    }

    /**
     * Builds a one-row grid: the trade checkbox in column 0, and a weighted empty filler in column
     * 1. The filler takes the spare width, so the checkbox stays at the left edge.
     */
    private JPanel createTradeSoundPanel() {

        tradeSoundPanel = new JPanel();
        tradeSoundPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        int margin = 18;

        // The same constraints object is reused for the filler, so it also gets the 18-pixel
        // insets on every side.
        c.insets = new Insets(margin, margin, margin, margin);
        c.gridx = 0;
        c.gridy = 0;

        tradeSoundCB = new JCheckBox();
        tradeSoundCB.setText(Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_sounds_enableSound_trade));
        tradeSoundCB.addActionListener(e -> {

        });

        tradeSoundPanel.add(tradeSoundCB, c);

        c.gridx = 1;
        // A weight of 1 on the filler alone means all extra horizontal space goes to column 1.
        c.weightx = 1;

        JPanel filler = new JPanel();

        tradeSoundPanel.add(filler, c);

        return tradeSoundPanel;
    }

    /**
     * Returns the checkbox state as the text "true" or "false", not as a boolean.
     */
    public String isAllProdUpdWithSoundSelected() {
        return new Boolean( enableProdUpdSoundsChkBx.isSelected() ).toString();
    }

    public String isTradeSoundEnabled() {
        return new Boolean( tradeSoundCB.isSelected() ).toString();
    }

    /**
     * A configuration failure falls back to false, so new products stay silent when the default
     * can't be read.
     */
    private boolean getDefaultValueForSoundsAlerts() {
        try {
            return editor.getDefaultValueForSoundsAlerts();
        } catch (ConfigurationException ex) {
            return false;
        }
    }
    
    /**
     * Returns the ids of rows whose sound column is ticked, in table (sorted) order.
     */
    public List<String> getProductsToEnableAlertsListFromView() {
        EnableSoundsTableModel model = (EnableSoundsTableModel) productsAlertsTable.getModel();
        return model.getEnabledPids();
    }
    
    /**
     * Uses only the keys of the registry map; its Integer values are ignored. The keys are sorted
     * in natural String order, so the table rows come out alphabetical.
     */
    private List<String> getProductsInScreen() {
        ConcurrentHashMap<String, Integer> map = SingletonRegistry
                .getSingleton(ProductsForUpdateAdmin.class).getProductsInScreen();
        Collection<String> keys = map.keySet();
        List<String> prodsInScreenOrdered = new ArrayList(keys);
        Collections.sort(prodsInScreenOrdered);
        return prodsInScreenOrdered;
    }

    private void enableProdUpdSoundsChkBxActionPerformed(java.awt.event.ActionEvent evt) {
        
    }

	@Override
    public void actionPerformed(ActionEvent e) {
        // The select-all branch is tested first, so a command equal to both button commands runs
        // select-all.
        if (e.getActionCommand().equals(selectAllBtn.getActionCommand())) {
            selectAllBtnActionPerformed(e);
        } else if (e.getActionCommand().equals(unselectAllBtn.getActionCommand())) {
            unselectAllBtnActionPerformed(e);
        }
    }

    @Override
    public void matchGuiToDefaultPreferences() {
    }

    @Override
    public void matchGuiToStoredPreferences() throws ConfigurationException {
        // Both checkboxes are set before the table is rebuilt. Any ConfigurationException from the
        // editor propagates, and the table is then left unchanged.
        enableProdUpdSoundsChkBx.setSelected( editor.getEnabledGralSoundsAlertsValue() );
        tradeSoundCB.setSelected( editor.getEnabledTradeSoundAlertValue() );
        // A null list means no stored product list exists, which leads to the all-disabled default
        // table.
        List<String> prodToEnableAlerts = ProductAlertFileManager.getSoundProductsListIfExists();
        if (prodToEnableAlerts != null) {
            updateTableWith(prodToEnableAlerts);
        } else {
            loadProductsTableByDefault();
        }
    }

    private void selectAllBtnActionPerformed(java.awt.event.ActionEvent evt) {
        setEnabledValue(true);
    }

    private void unselectAllBtnActionPerformed(java.awt.event.ActionEvent evt) {
        setEnabledValue(false);
    }

    /**
     * Changes every row's flag, then fires a full data change so the JTable repaints its
     * checkboxes.
     */
    private void setEnabledValue(Boolean enableSound) {
        getTableModel().updateAll(enableSound);
        getTableModel().fireTableDataChanged();
    }

    /**
     * Passing the on-screen list as the "file" list would mark every row enabled, so
     * `updateAll(FALSE)` then clears them all. The result is every product unticked.
     */
    public void loadProductsTableByDefault() {
        updateTableWith(getProductsInScreen());
        getTableModel().updateAll(Boolean.FALSE);
    }

    private EnableSoundsTableModel getTableModel() {
        return (EnableSoundsTableModel) this.productsAlertsTable.getModel();
    }

    /**
     * The table is refilled with one row per product in screen. When no product is in screen, the
     * table and lastProdsInScreenSet are left as they are.
     */
    private void updateTableWith(List<String> enableSoundProductsListFromFile) {

        // Reads the registry again rather than reusing a caller's list, so rows always reflect the
        // current on-screen products.
        List<String> prodsInScreen = getProductsInScreen();
        //If haven't subscribed yet any product...
        if (prodsInScreen.isEmpty()) {
            return;
        }
        // A new model drops all previous rows and any unsaved ticks before the sorted rows are
        // added.
        productsAlertsTable.setModel(new EnableSoundsTableModel());
        for (String pid : prodsInScreen) {
            getTableModel().addRow(pid, getEnableValueForThisSymbol(pid, enableSoundProductsListFromFile));
        }
        // Updated only after the loop, so `getEnableValueForThisSymbol` compared each pid against
        // the previous load. Example: previous load [A, B], now [A, B, C], with the file listing
        // [A]. Then A becomes true, B false, and C gets the default value.
        lastProdsInScreenSet = prodsInScreen;
    }

    /**
     * Symbol listed in the file: enabled.
     * Symbol new since the last load: the default sound alerts value.
     * Otherwise: disabled.
     */
    private boolean getEnableValueForThisSymbol(String symbolInScreen, List<String> prodToSoundInFile) {
        // Read from the editor once per row, before the checks, even when the first branch decides
        // the result.
        Boolean defaultValue = getDefaultValueForSoundsAlerts();
        if (prodToSoundInFile.contains(symbolInScreen)) {
            return new Boolean(true);
        } else if ((lastProdsInScreenSet.size() > 0) && (!lastProdsInScreenSet.contains(symbolInScreen))) {
            return defaultValue;
        } else {
            return new Boolean(false);
        }

    }

    /**
     * Two-column model: column 0 holds the product id (String, read-only), and column 1 holds the
     * sound flag (Boolean). JTable draws the Boolean column as editable checkboxes.
     */
    private class EnableSoundsTableModel extends AbstractTableModel {

        private final Class[] types = new Class[]{
                java.lang.String.class, java.lang.Boolean.class};
        private final boolean[] canEdit = new boolean[]{
                false, true};

        private class Row {

            public String pid;
            public Boolean enabled;

            public Row(String pid, Boolean enabled) {
                this.pid = pid;
                this.enabled = enabled;
            }
        }
        private final List<Row> data = new ArrayList<>();

        /**
         * Fires an insert event for just the new last index, so the table shows each row as it is
         * appended.
         */
        public void addRow(String pid, Boolean enabled) {
            data.add(new Row(pid, enabled));
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return types[columnIndex];
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? CONTRACT_NAME : ENABLE_SOUND;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return canEdit[columnIndex];
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Edits to the id column are ignored; only the Boolean flag can change.
            if (columnIndex != 1) {
                return;
            }

            Row row = data.get(rowIndex);
            row.enabled = (Boolean) aValue;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Row row = data.get(rowIndex);

            return columnIndex == 0 ? row.pid
                    : row.enabled;

        }

        public List<String> getEnabledPids() {
            return data.stream().filter(row -> row.enabled)
                    .map(row -> row.pid)
                    .collect(Collectors.toList());
        }

        /**
         * Fires no table event; callers that need a repaint, such as `setEnabledValue`, fire one
         * themselves.
         */
        public void updateAll(Boolean enabled) {
            data.forEach(row -> row.enabled = enabled);
        }
    }
}
