/*
 * Builds a Swing preferences panel where the user composes confirmation rules, each pairing an
 * origin account with a target account plus instrument, product and type values, and keeps them in
 * a table. The constructor builds the component tree, attaches listeners, then puts the buttons in
 * the ready state. matchGuiToStoredPreferences fills the combos from the account and product
 * services and reloads the table from RuleManager. Button and table-selection listeners move the
 * panel between ready, selected and editing button states, and every add or edit passes
 * validateRow before the table model changes. collectRulesFromTable reads the table back as Rule
 * objects, and main shows the panel alone with mock combo data.
 */
package com.norvidor.client.gui.preferences;

import ar.com.primary.model.enums.ContractType;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.ui.banks.GenericValidatingSearchCombo;
import com.norvidor.client.gui.util.ColorSuite;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.manager.Rule;
import com.norvidor.client.manager.RuleManager;
import com.norvidor.client.util.CoreServiceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfirmationPreferencesPanel extends JPanel implements PreferencesPanelInterface {

    /**
     * Search combo of strings given a ten-character prototype display value, so its width follows
     * that sample text rather than the entries loaded into it.
     */
    private static class FormCombo extends GenericValidatingSearchCombo<String> {

        public FormCombo() {
            setPrototypeDisplayValue("1234567890");
        }
    }

    private static final long serialVersionUID = 1L;

    private final String TAB_TITLE = "Confirmación de Giveups";

    /**
     * User-facing texts are literal Spanish strings; Lang is used only for contract type names.
     */
    private final String FORM_TITLE = "Reglas para envío de confirmación automática";
    private final String FORM_INSTRUCTIONS = "Complete los campos y haga clic en el botón \"Agregar regla\" para agregar una regla a la tabla";
    private final String NOTE = "las reglas solo se ejecutaran mientras ETrader este en ejecución, por lo cual debera estar logueado y conectado al mercado destino de dichas reglas";
    private final String IMPORTANT = "Importante ";
    private final String ORIG_ACCOUNT = "Cta origen";
    private final String TARGET_ACCOUNT = "Cta destino";
    private final String INSTRUMENT = "Instrumento";
    private final String PRODUCT = "Producto";
    private final String TYPE = "Tipo";

    private final String ADD_RULE = "Agregar regla";

    private final String EDIT_RULE = "Editar regla";

    private final String SAVE_EDIT = "Guardar edición";
    private final String DELETE_RULE = "Borrar regla";
    private final String DELETE_ALL = "Borrar todas";
    private final String CLEAR_FORM = "Borrar valores";
    private final String INCORRECT_ACCOUNT_ERROR = "Elija una cuenta origen y una cuenta destino validas.";

    private final String SOURCE_EQUALS_TARGET_ERROR = "Elija una cuenta origen y una cuenta destino distintas.";
    private final String DUPLICATE_CRITERIA_ERROR = "No es posible agregar esta regla debido a que ya existe <br>una regla cargada con el mismo criterio";
    private final String VALIDATION_ERROR_TITLE = "Intentando agregar regla..";

    /**
     * Every container built here gets setOpaque(OPAQUE); with false, the background colours set on
     * those panels are not painted and the parent shows through.
     */
    private static final boolean OPAQUE = false;
    /**
     * May be null, as the standalone frame passes null.
     */
    private ConfirmationPreferencesEditor editor;

    /**
     * Origin account is free text, while the four combos below are filled by loadFormData.
     */
    private JTextField origAccountField;
    private FormCombo targetAccountCombo;
    private FormCombo instrumentCombo;
    private FormCombo productCombo;
    private FormCombo typeCombo;

    private JButton addRuleButton;
    private JButton editRuleButton;
    private JButton saveEditButton;
    private JButton deleteRuleButton;
    private JButton deleteAllButton;
    private JButton clearButton;

    /**
     * Working copy of the rules as RuleRow entries; RuleManager is only read when the table is
     * loaded, and the table's contents leave the panel through collectRulesFromTable.
     */
    private RuleTableModel tableModel;
    private JTable table;

    private static final Log log = LogFactory.getLog(ConfirmationPreferencesPanel.class);

    /* constructor */

    public ConfirmationPreferencesPanel(ConfirmationPreferencesEditor gEditor) {
        this.editor = gEditor;

        // Must run before wireButtons, which attaches listeners to the buttons and the table
        // created here.
        this.initComponents();

        this.wireButtons();
        // Runs last because it reads the row count; with an empty model "delete all" starts
        // disabled.
        this.setReadyState();
    }

    /* GUI */

    private void initComponents() {
        // The main panel fills this panel, keeping a 5-pixel gap on every side.
        this.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        int gap = 12;
        gap = 5;
        gc.insets = new Insets(gap, gap, gap, gap);

        JPanel mainPanel = this.createMainPanel();

        this.add(mainPanel, gc);
    }

    /**
     * The tabbed pane is added without a constraint, so BorderLayout places it in CENTER, where it
     * takes all available space.
     */
    private JPanel createMainPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(Color.RED);
        panel.setOpaque(OPAQUE);
        panel.setLayout(new GridBagLayout());
        panel.setLayout(new BorderLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        int gap = 5;
        gc.insets = new Insets(gap, gap, gap, gap);

        JTabbedPane tabbedPane = this.createTabbedPane();

        panel.add(tabbedPane);

        return panel;
    }

    /**
     * Single tab on a two-row grid: row 0 holds the form (weightx 0.75) beside the button column
     * (0.25), and row 1 holds the table spanning both columns. Only row 1 has weighty 1, so extra
     * height goes to the table.
     */
    private JTabbedPane createTabbedPane() {
        JTabbedPane pane = new JTabbedPane();

        JPanel tab = new JPanel();
        tab.setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0.75;

        // Right inset 0 here and left inset 0 on the button column keep the two parts flush.
        gc.insets = new Insets(5, 5, 5, 0);

        JPanel formPanel = this.createFormPanel();
        tab.add(formPanel, gc);

        gc.gridx++;
        gc.weightx = 0.25;
        gc.insets = new Insets(5, 0, 5, 0);

        JPanel buttonPanel = this.createButtonPanel();
        tab.add(buttonPanel, gc);

        gc.gridy++;
        gc.gridx = 0;
        gc.gridwidth = 2;
        gc.weighty = 1;

        JPanel tablePanel = this.createTablePanel();
        tab.add(tablePanel, gc);

        pane.add(this.TAB_TITLE, tab);

        return pane;
    }

    /**
     * Four-column grid: labels in columns 0 and 2, inputs in columns 1 and 3. Row 1 is origin
     * account and target account, row 2 instrument and product, row 3 type with the clear button
     * in column 3. Row 0 carries the instructions across all four columns.
     */
    private JPanel createFormPanel() {
        JPanel panel = new JPanel();

        Border border = BorderFactory.createLineBorder(ColorSuite.VERY_LIGHT_GRAY, 1);

        // Titled border with a thin line and a white title in FontUtil.TITLE_FONT.
        panel.setBorder(BorderFactory.createTitledBorder(border, this.FORM_TITLE, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, FontUtil.TITLE_FONT, Color.WHITE));

        panel.setLayout(new GridBagLayout());

        panel.setBackground(Color.GREEN);
        panel.setOpaque(OPAQUE);

        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(10, 10, 10, 10);
        gc.weightx = 1;

        // HTML markup lets the instructions render in italics.
        JLabel instructionsLabel = new JLabel(
                "<html><i>" + this.FORM_INSTRUCTIONS + "</i></br></html>");
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 4;
        panel.add(instructionsLabel, gc);

        gc.gridx = 0;
        gc.gridy = 1;
        gc.gridwidth = 1;
        gc.insets = new Insets(0, 10, 10, 0);

        JLabel originAccountLabel = new JLabel(this.ORIG_ACCOUNT);
        panel.add(originAccountLabel, gc);

        gc.gridy++;
        JLabel instrumentLabel = new JLabel(this.INSTRUMENT);
        panel.add(instrumentLabel, gc);

        gc.gridy++;
        JLabel typeLabel = new JLabel(this.TYPE);
        panel.add(typeLabel, gc);

        // Inputs use no left inset, so each sits right after its label.
        gc.gridx = 1;
        gc.gridy = 1;
        gc.insets = new Insets(0, 0, 10, 0);

        this.origAccountField = new JTextField(10);
        panel.add(this.origAccountField, gc);

        gc.gridy++;
        this.instrumentCombo = new FormCombo();
        panel.add(this.instrumentCombo, gc);

        gc.gridy++;
        this.typeCombo = new FormCombo();
        panel.add(this.typeCombo, gc);

        gc.gridx = 2;
        gc.gridy = 1;
        gc.insets = new Insets(0, 25, 10, 0);

        JLabel targetAccountLabel = new JLabel(this.TARGET_ACCOUNT);
        panel.add(targetAccountLabel, gc);

        gc.gridy++;
        JLabel productLabel = new JLabel(this.PRODUCT);
        panel.add(productLabel, gc);

        // gridy is reset to 1 before each column, so rows line up across columns.
        gc.gridx = 3;
        gc.gridy = 1;
        gc.insets = new Insets(0, 5, 10, 10);

        this.targetAccountCombo = new FormCombo();
        panel.add(this.targetAccountCombo, gc);

        gc.gridy++;
        this.productCombo = new FormCombo();
        panel.add(this.productCombo, gc);

        gc.gridy++;
        this.clearButton = new JButton();
        this.clearButton.setText(this.CLEAR_FORM);
        panel.add(this.clearButton, gc);

        return panel;
    }

    /**
     * One column of buttons; a top inset of 10 and a bottom inset of 0 space them 10 pixels apart.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(Color.PINK);
        panel.setOpaque(OPAQUE);
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(10, 10, 0, 10);
        this.addRuleButton = new JButton();
        this.addRuleButton.setText(this.ADD_RULE);
        panel.add(this.addRuleButton, gc);

        gc.gridy++;
        this.editRuleButton = new JButton();
        this.editRuleButton.setText(this.EDIT_RULE);
        panel.add(this.editRuleButton, gc);

        gc.gridy++;
        this.saveEditButton = new JButton();
        this.saveEditButton.setText(this.SAVE_EDIT);
        panel.add(this.saveEditButton, gc);

        gc.gridy++;
        this.deleteRuleButton = new JButton();
        this.deleteRuleButton.setText(this.DELETE_RULE);
        panel.add(this.deleteRuleButton, gc);

        gc.gridy++;
        this.deleteAllButton = new JButton();
        this.deleteAllButton.setText(this.DELETE_ALL);
        panel.add(this.deleteAllButton, gc);

        return panel;
    }

    /**
     * The scroller row has weighty 1 and the note row weighty 0, so the note keeps its height
     * while the table grows.
     */
    private JPanel createTablePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        panel.setOpaque(OPAQUE);

        panel.setBackground(Color.YELLOW);

        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        int gap = 5;
        gc.insets = new Insets(gap, gap, gap, gap);

        // Created here, before wireButtons asks the table for its selection model.
        this.tableModel = new RuleTableModel();
        this.table = new JTable(this.tableModel);
        JScrollPane scroller = new JScrollPane(this.table);
        // 250x80 is only the preferred starting size; GridBag weights hand the scroller any extra
        // space.
        scroller.setPreferredSize(new Dimension(250, 80));

        panel.add(scroller, gc);

        gc.gridy = 1;
        gc.weighty = 0;

        JLabel label = new JLabel(
                "<html><b>" + this.IMPORTANT + "</b><i>" + this.NOTE + "</i></br></html>");

        panel.add(label, gc);

        return panel;
    }

    /* PreferencesPanelInterface */

    @Override
    public void matchGuiToStoredPreferences() throws ConfigurationException {
        // Null when the account or product service throws; the combos then keep their current
        // values while the table is still reloaded.
        FormData data = this.generateFormData();

        if (data != null) {
            this.loadFormData(data);
        }

        // Reloading replaces whatever rows the table held, including edits not yet collected.
        this.loadRuleTable();

        // Called after the reload so "delete all" reflects the new row count.
        this.setReadyState();
    }

    /**
     * Clears the model, wraps each RuleManager rule in a RuleRow in list order, then sends one
     * data-changed event for the whole batch.
     */
    private void loadRuleTable() {
        List<Rule> rules = RuleManager.instance().getRules();

        // clear table and load rules
        this.tableModel.clear();

        for (Rule rule : rules) {
            RuleRow row = new RuleRow(rule);

            this.tableModel.addRow(row);
        }

        this.tableModel.fireTableDataChanged();

    }

    /**
     * Returns each row's Rule in table order in a new list; with no rows the list is empty.
     */
    public List<Rule> collectRulesFromTable() {
        List<Rule> rules = new LinkedList<>();

        for (int i = 0; i < this.tableModel.getRowCount(); i++) {

            RuleRow row = this.tableModel.getRowAt(i);

            Rule rule = row.getRule();
            rules.add(rule);
        }

        return rules;
    }

    @Override
    public void matchGuiToDefaultPreferences() {
        // do nothing
    }

    /**
     * True only when the origin text is non-empty and the target combo has a selection;
     * getSelectedIndex returns -1 when nothing is selected.
     */
    private boolean validForm() {
        return !this.origAccountField.getText().isEmpty()
                && this.targetAccountCombo.getSelectedIndex() > -1;
    }

    /* private */

    private void wireButtons() {
        this.addRuleButton.addActionListener((e) -> this.createRule());

        this.editRuleButton.addActionListener((e) -> {
            this.loadRule();
            this.setEditingState();
        });

        // The form is cleared and the state changed only when validation passes; on failure the
        // values stay in the form and the editing state remains.
        this.saveEditButton.addActionListener((e) -> {
            if (this.saveEdition()) {
                this.clearEditor();
                this.setSelectedState();
            }
        });

        // Deleting removes the selected row, so the buttons return to the ready state.
        this.deleteRuleButton.addActionListener((e) -> {
            this.deleteRule();
            this.setReadyState();
        });

        this.deleteAllButton.addActionListener((e) -> {
            this.deleteAll();
            this.setReadyState();
        });

        this.clearButton.addActionListener((e) -> {
            this.clearEditor();
        });

        ListSelectionModel listSelectionModel = this.table.getSelectionModel();

        // Adjusting events fired while the user drags are skipped. Selecting another row during an
        // edit switches to the selected state, which disables "save edit".
        listSelectionModel.addListSelectionListener((e) -> {
            if (!e.getValueIsAdjusting()) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();

                if (lsm.isSelectionEmpty()) {
                    this.setReadyState();
                } else {
                    this.setSelectedState();
                }
            }

        });
    }

    /**
     * Copies the selected row into the form, turning null cells into empty strings. A row must be
     * selected; "edit" is enabled only in the selected state.
     */
    private void loadRule() {
        int index = this.table.getSelectedRow();

        RuleRow row = this.tableModel.getRowAt(index);

        this.origAccountField.setText(this.str(row.getValue(RuleTableProp.ORIG_ACCOUNT)));
        this.targetAccountCombo.setSelectedItem(this.str(row.getValue(RuleTableProp.TARGET_ACCOUNT)));
        this.instrumentCombo.setSelectedItem(this.str(row.getValue(RuleTableProp.INSTRUMENT)));
        this.productCombo.setSelectedItem(this.str(row.getValue(RuleTableProp.PRODUCT)));
        this.typeCombo.setSelectedItem(this.str(row.getValue(RuleTableProp.TYPE)));
    }

    /**
     * Null-safe toString that returns an empty string for null.
     */
    private String str(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * Resets the text field and each combo to an empty entry; the table selection is left
     * unchanged.
     */
    private void clearEditor() {
        this.origAccountField.setText("");
        this.targetAccountCombo.setSelectedItem("");
        this.instrumentCombo.setSelectedItem("");
        this.productCombo.setSelectedItem("");
        this.typeCombo.setSelectedItem("");
    }

    private void clearSelection() {
        this.table.getSelectionModel().clearSelection();
    }

    /**
     * Selects index rowCount-1, the row just appended; with 3 rows the interval is (2, 2). The
     * selection listener then switches to the selected state.
     */
    private void selectLastRow() {
        this.table.getSelectionModel().setSelectionInterval(this.tableModel.getRowCount() - 1,
                this.tableModel.getRowCount() - 1);
    }

    /**
     * Builds a detached row from the form. Combo items pass through str, so a combo with no
     * selection stores an empty string, and ACCEPT_GIVEUP is always true.
     */
    private RuleRow createRow() {
        RuleRow newRow = new RuleRow();
        newRow.setValue(RuleTableProp.ORIG_ACCOUNT, this.origAccountField.getText());
        newRow.setValue(RuleTableProp.TARGET_ACCOUNT, this.str(this.targetAccountCombo.getSelectedItem()));
        newRow.setValue(RuleTableProp.INSTRUMENT, this.str(this.instrumentCombo.getSelectedItem()));
        newRow.setValue(RuleTableProp.PRODUCT, this.str(this.productCombo.getSelectedItem()));
        newRow.setValue(RuleTableProp.TYPE, this.str(this.typeCombo.getSelectedItem()));
        newRow.setValue(RuleTableProp.ACCEPT_GIVEUP, true);

        return newRow;
    }

    /**
     * -1 excludes no row from the duplicate scan, which suits a brand-new rule.
     */
    private boolean validateRow(RuleRow newRow) {
        return this.validateRow(newRow, -1);
    }

    /**
     * Stops at the first failure, showing a modal error and returning false. Both accounts must be
     * non-null and non-empty, then they must differ, then no other row may match. Example: origin
     * "1000" with target "1000" passes the first check but fails on equality; an empty origin
     * fails at once.
     */
    private boolean validateRow(RuleRow newRow, int index) {
        Object origAccount = newRow.getValue(RuleTableProp.ORIG_ACCOUNT);
        Object targetAccount = newRow.getValue(RuleTableProp.TARGET_ACCOUNT);

        if (origAccount != null && !origAccount.toString().isEmpty() && targetAccount != null
                && !targetAccount.toString().isEmpty()) {

            // Both values come from createRow as Strings, so this is an exact, case-sensitive text
            // comparison.
            if (origAccount.equals(targetAccount)) {
                JOptionPane.showMessageDialog(this, this.SOURCE_EQUALS_TARGET_ERROR, this.VALIDATION_ERROR_TITLE,
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            JOptionPane.showMessageDialog(this, this.INCORRECT_ACCOUNT_ERROR, this.VALIDATION_ERROR_TITLE,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // checks if rule is duplicate and excludes the row being edited (-1 when adding a new rule)
        for (int i = 0; i < this.tableModel.getRowCount(); i++) {
            RuleRow row = this.tableModel.getRowAt(i);

            // When editing row 2 of 4, index is 2: rows 0, 1 and 3 are compared and row 2 is
            // skipped, so saving an unchanged row does not match itself.
            if ((index == -1 || index != i) && newRow.similarTo(row)) {
                // The HTML wrapper makes the embedded <br> render as a line break in the dialog.
                String message = "<html>" + this.DUPLICATE_CRITERIA_ERROR + "</html>";
                JOptionPane.showMessageDialog(this, message, this.VALIDATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }

    /**
     * The model changes only when the row is valid. Selecting the new row comes last, so the
     * selected state set by the listener replaces the ready state set just before.
     */
    private void createRule() {
        RuleRow newRow = this.createRow();

        boolean valid = this.validateRow(newRow);

        if (valid) {
            this.tableModel.addRow(newRow);
            this.tableModel.fireTableRowsInserted(this.tableModel.getRowCount() - 1,
                    this.tableModel.getRowCount() - 1);
            this.setReadyState();
            this.clearEditor();
            this.selectLastRow();
        }
    }

    /**
     * The selected index both excludes that row from the duplicate scan and names the row to
     * overwrite. A temporary row is validated, then the form values are written into the existing
     * RuleRow in place and an update is fired for that single row. "Save edit" is enabled only
     * after "edit" with a row selected.
     */
    private boolean saveEdition() {
        int index = this.table.getSelectedRow();

        RuleRow newRow = this.createRow();

        boolean valid = this.validateRow(newRow, index);

        if (valid) {
            RuleRow row = this.tableModel.getRowAt(index);

            row.setValue(RuleTableProp.ORIG_ACCOUNT, this.origAccountField.getText());
            // Items are stored as the combos return them, so a combo with no selection leaves null
            // here, whereas createRow would store an empty string.
            row.setValue(RuleTableProp.TARGET_ACCOUNT, this.targetAccountCombo.getSelectedItem());
            row.setValue(RuleTableProp.INSTRUMENT, this.instrumentCombo.getSelectedItem());
            row.setValue(RuleTableProp.PRODUCT, this.productCombo.getSelectedItem());
            row.setValue(RuleTableProp.TYPE, this.typeCombo.getSelectedItem());
            row.setValue(RuleTableProp.ACCEPT_GIVEUP, true);

            this.tableModel.fireTableRowsUpdated(index, index);
        }

        return valid;
    }

    /**
     * Requires a selected row; "delete rule" is enabled only in the selected and editing states.
     */
    private void deleteRule() {
        int index = this.table.getSelectedRow();
        this.tableModel.removeRow(index);
    }

    /**
     * Empties the working table only; RuleManager is not touched here.
     */
    private void deleteAll() {
        this.tableModel.clear();
    }

    /**
     * Ready: only "add" is on, plus "delete all" when rows exist.
     */
    private void setReadyState() {
        this.addRuleButton.setEnabled(true);
        this.deleteAllButton.setEnabled(this.tableModel.getRowCount() > 0);
        this.deleteRuleButton.setEnabled(false);
        this.editRuleButton.setEnabled(false);
        this.saveEditButton.setEnabled(false);
    }

    /**
     * Selected: "add", "edit" and "delete" are on; "save" stays off until an edit starts.
     */
    private void setSelectedState() {
        this.addRuleButton.setEnabled(true);
        this.deleteAllButton.setEnabled(this.tableModel.getRowCount() > 0);
        this.deleteRuleButton.setEnabled(true);
        this.editRuleButton.setEnabled(true);
        this.saveEditButton.setEnabled(false);
    }

    /**
     * Editing: "add" and "edit" are off, so a second edit cannot start, while "save" and "delete"
     * are on.
     */
    private void setEditingState() {
        this.addRuleButton.setEnabled(false);
        this.deleteAllButton.setEnabled(this.tableModel.getRowCount() > 0);
        this.deleteRuleButton.setEnabled(true);
        this.editRuleButton.setEnabled(false);
        this.saveEditButton.setEnabled(true);
    }

    /* Form Management */

    private static class FormData {

        /**
         * Sorted string sets for the combos: accounts feed the target combo, pids the instrument
         * combo, unders the product combo, types the type combo.
         */
        public final Set<String> accounts;
        public final Set<String> pids;
        public final Set<String> unders;
        public final Set<String> types;

        public FormData(Set<String> accounts, Set<String> pids, Set<String> unders, Set<String> types) {
            this.accounts = accounts;
            this.pids = pids;
            this.unders = unders;
            this.types = types;
        }
    }

    /**
     * TreeSets remove duplicates and sort in String order, so accounts "20", "1000", "145" become
     * "1000", "145", "20". A product without an underlying adds "", so one empty entry can appear
     * in unders. On ApplicationException the error is logged, any sets already built are
     * discarded, and null is returned.
     */
    private FormData generateFormData() {
        FormData data = null;

        try {
            // The supplier makes a new TreeSet on each collect, so the four sets stay separate.
            Supplier<TreeSet<String>> setGenerator = () -> new TreeSet<>();

            Set<String> accounts = CoreServiceUtils.getAllAccounts().stream().map(acc -> acc.getID())
                    .collect(Collectors.toCollection(setGenerator));

            List<IProduct> products = ProductUtils.getProducts();

            Set<String> pids = products.stream().map(prod -> prod.getId())
                    .collect(Collectors.toCollection(setGenerator));

            Set<String> unders = products.stream()
                    .map(prod -> prod.getUnderlying() != null ? prod.getUnderlying().getSymbol() : "")
                    .collect(Collectors.toCollection(setGenerator));

            // Contract type names are localized through Lang before sorting, so their order
            // depends on the locale's text.
            Set<String> types = ProductUtils.getContractTypes().stream()
                    .map(type -> Lang.instance().getLocalString(ContractType.class, type.name()))
                    .collect(Collectors.toCollection(setGenerator));

            data = new FormData(accounts, pids, unders, types);
        } catch (ApplicationException e) {
            ConfirmationPreferencesPanel.log.error("", e);
        }

        return data;
    }

    /**
     * Requires non-null data. The origin account is a text field and gets no list.
     */
    private void loadFormData(FormData data) {

        this.targetAccountCombo.setValues(data.accounts);
        this.instrumentCombo.setValues(data.pids);
        this.productCombo.setValues(data.unders);
        this.typeCombo.setValues(data.types);
    }

    /* testing */

    private static String display(ContractType type) {
        return Lang.instance().getLocalString(ContractType.class, type.name());
    }

    /**
     * Shows the panel on its own: two registry values are set first, then, on the event thread,
     * the look and feel, the language config directory property and a Spanish locale, before the
     * frame is built. Errors are logged.
     */
    public static void main(String[] args) {

        OasisRegistry.instance().set(Integer.class, "ROW_HEIGHT", 19);
        OasisRegistry.instance().setBoolean("useGrouping", true);

        SwingUtilities.invokeLater(() -> {
            try {
                PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
                PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
                
                UIManager.setLookAndFeel(lookAndFeel);
                System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/devuser/ETrader-ROFX/config");
                Locale locale = new Locale("es");

                Lang.instance().setLocale(locale);

                ConfirmationPreferencesPanel.createFrame();
            } catch (Exception e) {
                ConfirmationPreferencesPanel.log.error("", e);
            }
        });
    }

    /**
     * Passes a null editor and loads mock combo data directly, so the table starts empty. The
     * "Dimensions" button logs the frame size, and the panel takes all extra height while the
     * button row takes none.
     */
    private static void createFrame() {
        JFrame frame = new JFrame();

        ConfirmationPreferencesPanel selectionPanel = new ConfirmationPreferencesPanel(null);
        selectionPanel.loadFormData(ConfirmationPreferencesPanel.generateMockFormData());

        JButton button = new JButton("Dimensions");
        button.addActionListener((e) -> {
            ConfirmationPreferencesPanel.log.info("dimensions : " + frame.getSize());
        });

        frame.getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1;
        gc.weighty = 1;

        gc.gridx = 0;
        gc.gridy = 0;
        frame.getContentPane().add(selectionPanel, gc);

        gc.weighty = 0;

        gc.gridy = 1;
        frame.getContentPane().add(button, gc);

        frame.setSize(660, 800);

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * Fixed sample values. Contract types are collected into a plain set, then copied into a
     * TreeSet so they sort like live data. Accounts sort as text: "1000", "1001", "145", "16",
     * "18", "20" and so on.
     */
    private static FormData generateMockFormData() {
        FormData data = null;

        List<ContractType> ctypes = Arrays.asList(ContractType.FUTURE, ContractType.STOCK, ContractType.OPTION);

        Set<String> contractTypes = ctypes.stream().map(type -> ConfirmationPreferencesPanel.display(type))
                .collect(Collectors.toSet());

        data = new FormData(
                new TreeSet<>(Arrays.asList("1000", "1001", "2020", "145", "16", "18", "20", "21", "30", "31")),
                new TreeSet<>(Arrays.asList("DODic19", "DONov19", "DOAgo19", "DOEne20", "DOMar20")),
                new TreeSet<>(Arrays.asList("Dolar", "Oro", "Soja", "something probably too long")),
                new TreeSet<>(contractTypes));

        return data;
    }
}
