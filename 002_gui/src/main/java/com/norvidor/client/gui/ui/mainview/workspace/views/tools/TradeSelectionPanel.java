/*
 * Builds a two-section Swing panel for filtering trades by origin account, segments, instruments,
 * product, type and price, and for choosing a target account, and reports changes through two
 * consumers that the caller sets. Combo selections, Enter in the price or target text field, and
 * focus leaving a text field inside the panel each lead either to pushFilterSelection, which
 * gathers a FilterSelection, or to targetAccountChanged, which sends the current target account.
 * The allocations flag is fixed at construction and decides whether the target account is an
 * editable combo filled by loadTargetAccounts or a plain text field, so most target-account code
 * branches on it. Static helpers and main build a demo frame with sample data.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.gui.preferences.FontUtil;
import com.norvidor.client.gui.ui.banks.GenericValidatingSearchCombo;
import com.norvidor.client.gui.ui.comp.view.StringListCombo;
import com.norvidor.client.gui.util.ColorSuite;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeSelectionPanel extends JPanel {

    private static final Log log = LogFactory.getLog(TradeSelectionPanel.class);

    private final String TITLE_LEFT = "Filtrar operaciones";
    private final String TITLE_RIGHT = "Aplicar a";

    private final String ORIG_ACCOUNT = "Cuenta origen";
    private final String TARGET_ACCOUNT = "Cuenta destino";
    private final String SEGMENT = "Segmento";
    private final String INSTRUMENT = "Instrumento";
    private final String PRODUCT = "Producto";
    private final String TYPE = "Tipo";
    private final String PRICE = "Precio";

    /**
     * True selects the combo form of the target account (targetAccountCombo), false the text field
     * (targetAccountField); createRightPanel builds only the matching one, so the other stays
     * null.
     */
    private final boolean allocations;

    private StringCombo origAccountCombo;
    private StringListCombo segmentsMultiCombo;
    private StringListCombo instrumentsMultiCombo;
    private GenericValidatingSearchCombo<String> productCombo;
    private GenericValidatingSearchCombo<String> typeCombo;
    private JTextField priceField;

    private StringCombo targetAccountCombo;
    private JTextField targetAccountField;

    /**
     * Receivers of change notifications; either may be left null, and then the matching event is
     * dropped.
     */
    private Consumer<FilterSelection> selectionListener;
    private Consumer<String> targetAccountListener;
    /**
     * Kept as a field so the same listener instance can be removed and re-added as the panel joins
     * or leaves a component hierarchy.
     */
    private PropertyChangeListener focusListener;

    /**
     * Lists of choices passed to loadData; each field starts as an empty HashSet, so a field left
     * unset loads an empty list rather than failing.
     */
    public static class FilterData {
        public Set<String> accounts = new HashSet<>();
        public Set<String> segments = new HashSet<>();
        public Set<String> instruments = new HashSet<>();
        public Set<String> products = new HashSet<>();
        public Set<String> types = new HashSet<>();
    }

    /**
     * The 22-character prototype fixes the combo's preferred width, so values up to that length
     * fit without the box resizing to its content.
     */
    private static class StringCombo extends GenericValidatingSearchCombo<String> {
        public StringCombo() {
            setPrototypeDisplayValue("1234567890123456789012");
        }
    }

    /**
     * The order matters: listeners are attached to the components, so initComponents must create
     * them first.
     */
    public TradeSelectionPanel(boolean allocations) {
        this.allocations = allocations;

        initComponents();
        registerFocusListener();
        registerActionListeners();
    }

    public void setSelectionListener(Consumer<FilterSelection> selectionListener) {
        this.selectionListener = selectionListener;
    }
    public void setTargetAccountListener(Consumer<String> targetAccountListener) {
        this.targetAccountListener = targetAccountListener;
    }

    /**
     * Returns the text component holding the target account: in allocations mode the combo's
     * editor, cast to JTextField, otherwise the plain field. The focus listener compares against
     * it by identity.
     */
    private JTextField getTargetAccountTextField() {
        return allocations ?
            (JTextField) targetAccountCombo.getEditor().getEditorComponent() :
            targetAccountField;
    }

    private void registerFocusListener() {

        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

        // The focus manager reports every focus change in the application, so only the moment the
        // focus owner becomes null with a text field as the previous owner is handled.
        focusListener = e -> {
            Object old = e.getOldValue();
            if("focusOwner".equals(e.getPropertyName()) && e.getNewValue() == null && old instanceof JTextField) {
                JTextField textField = (JTextField) old;
                // Only a field inside this panel counts.
                boolean fromTsp = SwingUtilities.isDescendingFrom(textField, this);
                log.info(">>>>> focusOwner changed within TSP : "+fromTsp);

                // The target account field is tested first, so losing focus there sends the
                // account rather than a filter selection; any other text field inside this panel
                // pushes the filters instead.
                if(textField == getTargetAccountTextField())
                    targetAccountChanged();
                else if(fromTsp)
                    pushFilterSelection();
            }
        };
        // Registered once here; addNotify and removeNotify then tie the registration to whether
        // the panel is displayable.
        focusManager.addPropertyChangeListener(focusListener);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Removing before adding keeps a single registration even though the constructor already
        // added the listener, so one focus change does not fire the listener twice.
        focusManager.removePropertyChangeListener(focusListener);
        focusManager.addPropertyChangeListener(focusListener);
    }

    @Override
    public void removeNotify() {
        // Without this the global focus manager would keep the listener, and through it the panel,
        // referenced after the panel is removed.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(focusListener);
        super.removeNotify();
    }

    private void registerActionListeners() {
        // Only SELECTED events count. A selection change also fires DESELECTED for the old item,
        // which would otherwise report the same change twice.
        ItemListener filterItemListener = e ->
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
                pushFilterSelection();
        };

        ItemListener accountItemListener = e ->
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
                targetAccountChanged();
        };

        origAccountCombo.addItemListener(filterItemListener);
        segmentsMultiCombo.addItemListener(filterItemListener);
        instrumentsMultiCombo.addItemListener(filterItemListener);
        productCombo.addItemListener(filterItemListener);
        typeCombo.addItemListener(filterItemListener);
        // Enter in the price field pushes the filters; leaving the field is handled by the focus
        // listener.
        priceField.addActionListener(e -> pushFilterSelection());

        // Only one of the two target-account components exists, chosen by allocations.
        if(allocations)
            targetAccountCombo.addItemListener(accountItemListener);
        else
            targetAccountField.addActionListener(e -> targetAccountChanged());
    }

    /**
     * Replaces the choice lists while keeping the user's selection: the current selection is
     * captured, the lists are reset and the multi-selections cleared, then the captured selection
     * is applied back.
     */
    public void loadData(FilterData data)
    {
        // The price text is kept out of the captured selection, so text that is not a number
        // cannot stop the reload, and is put back as typed.
        String priceText = priceField.getText();
        priceField.setText("");
        FilterSelection selection = collectSelection();
        priceField.setText(priceText);

        origAccountCombo.setValues(data.accounts);
        segmentsMultiCombo.setValues(data.segments.toArray(new String[] {}));
        segmentsMultiCombo.setSelectedValues(new String[] {});
        instrumentsMultiCombo.setValues(data.instruments.toArray(new String[] {}));
        instrumentsMultiCombo.setSelectedValues(new String[] {});
        productCombo.setValues(data.products);
        typeCombo.setValues(data.types);

        setSelection(selection);
        // setSelection wrote the captured price, which is null because the field was blanked
        // before capture, so the typed text has to be restored last.
        priceField.setText(priceText);
    }

    /**
     * Only usable in allocations mode; in the other mode targetAccountCombo is null.
     */
    public void loadTargetAccounts(Set<String> accounts) {
        targetAccountCombo.setValues(accounts);
    }

    public void setTargetAccountValue(String value)
    {
        if(allocations)
            targetAccountCombo.setSelectedItem(value);
        else
            targetAccountField.setText(value);
    }

    /**
     * In allocations mode a missing selection yields an empty string, never null; in text-field
     * mode the field's text is returned as is.
     */
    public String getTargetAccountValue()
    {
        if(allocations) {
            Object selectedItem = targetAccountCombo.getSelectedItem();
            return selectedItem == null ? "" : selectedItem.toString();
        } else
            return targetAccountField.getText();
    }

    /**
     * Failures while collecting, such as price text that BigDecimal cannot parse (e.g. "1,5"), are
     * logged and the listener is not called for that change. Exceptions thrown by the listener
     * itself are logged the same way.
     */
    private void pushFilterSelection() {
        try {
            FilterSelection data = collectSelection();

            if (selectionListener != null)
                selectionListener.accept(data);

        } catch (Exception e) {
            log.error("", e);
        }

    }

    private void targetAccountChanged() {
        String account = getTargetAccountValue();
        if(targetAccountListener != null)
            targetAccountListener.accept(account);
    }

    /**
     * Takes a snapshot of all controls. A combo without a selection gives null, the multi-combos
     * give lists, and the price goes through getPrice, so non-numeric price text throws
     * NumberFormatException here.
     */
    public FilterSelection collectSelection() {
        FilterSelection data = new FilterSelection();
        data.origAccount = str(origAccountCombo.getSelectedItem());
        data.segments = Arrays.asList(segmentsMultiCombo.getValues());
        data.instruments = Arrays.asList(instrumentsMultiCombo.getValues());
        data.product = str(productCombo.getSelectedItem());
        data.type = str(typeCombo.getSelectedItem());
        data.price = getPrice(priceField.getText());
        data.targetAccount = getTargetAccountValue();
        return data;
    }

    /**
     * Reverses collectSelection for everything except the target account, which is not applied;
     * segments and instruments must be non-null lists.
     */
    public void setSelection(FilterSelection data) {
        origAccountCombo.setSelectedItem(data.origAccount);
        segmentsMultiCombo.setSelectedValues(data.segments.toArray(new String[] {}));
        instrumentsMultiCombo.setSelectedValues(data.instruments.toArray(new String[] {}));
        productCombo.setSelectedItem(data.product);
        typeCombo.setSelectedItem(data.type);
        priceField.setText(str(data.price));
    }

    /**
     * Null or empty text means no price filter. Otherwise the text must parse as a BigDecimal:
     * "12.50" becomes a Price of 12.50, while "12,50" throws.
     */
    private Price getPrice(String str) {
        if(str==null || str.isEmpty()) return null;
        return new Price(new BigDecimal(str));
    }

    /**
     * Keeps null as null, so an empty combo maps to null rather than to the text "null".
     */
    private String str(Object val) {
        return val==null ? null : val.toString();
    }

    /**
     * Resets the filter controls but leaves the target account untouched; the combos are given an
     * empty string rather than null.
     */
    public void clearSelection() {
        origAccountCombo.setSelectedItem("");
        segmentsMultiCombo.setSelectedValues(new String[] {});
        instrumentsMultiCombo.setSelectedValues(new String[] {});
        productCombo.setSelectedItem("");
        typeCombo.setSelectedItem("");
        priceField.setText("");
    }

    /**
     * Lays out three grid columns in one row: the filter section, the target section and an empty
     * filler.
     */
    private void initComponents() {

        setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(10, 10, 10, 0);

        JPanel panel = createLeftPanel();
        add(panel, gc);

        gc.gridx++;
        gc.insets = new Insets(10, 10, 10, 10);

        panel = createRightPanel();
        add(panel, gc);

        //filler
        gc.weightx = 1;
        // The filler is the only column with weightx, so it takes all extra width and the two
        // sections stay at their preferred widths on the left.
        gc.gridx++;
        gc.insets = new Insets(10, 0, 10, 0);
        panel = new JPanel();
        panel.setOpaque(false);
        panel.setBackground(Color.PINK);
        add(panel, gc);
    }

    /**
     * Target section: the label goes on row 0, the combo or text field (depending on allocations)
     * on row 1, and a filler on row 2.
     */
    private JPanel createRightPanel() {

        JPanel panel = new JPanel();
        Border border = BorderFactory.createLineBorder(ColorSuite.VERY_LIGHT_GRAY, 1);
        panel.setBorder(BorderFactory.createTitledBorder(border, TITLE_RIGHT,
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontUtil.TITLE_FONT, Color.WHITE));

        panel.setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(10, 10, 0, 0);

        JLabel targetAccountLabel = new JLabel(TARGET_ACCOUNT);
        panel.add(targetAccountLabel, gc);

        gc.insets = new Insets(2, 10, 0, 10);
        gc.gridx = 0;
        gc.gridy++;

        if(allocations) {
            targetAccountCombo = new StringCombo();
            panel.add(targetAccountCombo, gc);
        } else {
            targetAccountField = new JTextField(15);
            panel.add(targetAccountField,gc);
        }

        //filler
        gc.weighty = 1;
        // The filler row's weighty takes the spare height, which keeps the label and the input at
        // the top.
        gc.gridy++;
        gc.insets = new Insets(10, 10, 10, 10);

        JPanel filler = new JPanel();
        filler.setOpaque(false);
        filler.setBackground(Color.GREEN);
        panel.add(filler, gc);

        return panel;
    }

    /**
     * Filter section on a three-column grid: row 0 holds labels and row 1 inputs for origin
     * account, segments and instruments; row 2 holds labels and row 3 inputs for product, type and
     * price. Inputs in the last column get a right inset of 10, and row 3 gets a bottom inset of
     * 10 against the border.
     */
    private JPanel createLeftPanel() {

        JPanel panel = new JPanel();
        Border border = BorderFactory.createLineBorder(ColorSuite.VERY_LIGHT_GRAY, 1);
        panel.setBorder(BorderFactory.createTitledBorder(border, TITLE_LEFT,
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontUtil.TITLE_FONT, Color.WHITE));

        panel.setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(10, 10, 0, 0);

        JLabel origAccountLabel = new JLabel(ORIG_ACCOUNT);
        panel.add(origAccountLabel, gc);

        ++gc.gridx;
        JLabel segmentLabel = new JLabel(SEGMENT);
        panel.add(segmentLabel, gc);

        ++gc.gridx;
        JLabel instrumentLabel = new JLabel(INSTRUMENT);
        panel.add(instrumentLabel, gc);


        gc.insets = new Insets(2, 10, 0, 0);
        gc.gridx = 0;
        gc.gridy++;

        origAccountCombo = new StringCombo();
        panel.add(origAccountCombo, gc);

        segmentsMultiCombo = new StringListCombo();
        gc.gridx++;
        panel.add(segmentsMultiCombo, gc);

        gc.insets = new Insets(2, 10, 0, 10);

        instrumentsMultiCombo = new StringListCombo();
        gc.gridx++;
        panel.add(instrumentsMultiCombo, gc);

        gc.insets = new Insets(10, 10, 0, 0);
        ++gc.gridy;
        gc.gridx = 0;
        JLabel productLabel = new JLabel(PRODUCT);
        panel.add(productLabel, gc);

        ++gc.gridx;
        JLabel typeLabel = new JLabel(TYPE);
        panel.add(typeLabel, gc);

        ++gc.gridx;
        JLabel priceLabel = new JLabel(PRICE);
        panel.add(priceLabel, gc);

        ++gc.gridy;
        gc.gridx = 0;
        gc.insets = new Insets(2, 10, 10, 0);

        productCombo = new GenericValidatingSearchCombo<>();
        panel.add(productCombo, gc);

        typeCombo = new GenericValidatingSearchCombo<>();
        gc.gridx++;
        panel.add(typeCombo, gc);

        priceField = new JTextField();
        gc.insets = new Insets(2, 10, 10, 10);
        ++gc.gridx;
        panel.add(priceField, gc);

        return panel;
    }

    //*********************************************
    //** test code
    //*********************************************

    public static Set<String> createAccounts() {
        // Sample accounts for the demo frame, from 2 to 20 characters long.
        Set<String> result = new HashSet<>();
        result.add("1111111111");
        result.add("11111111112222222222");
        result.add("10");
        result.add("11");
        result.add("2000");
        result.add("20");
        return result;
    }
    public static Set<String> createSegments() {
        // Sample segments for the demo, mixing short names and longer prefixed ones.
        Set<String> result = new HashSet<>();
        result.add("Agro");
        result.add("Monedas");
        result.add("UFEX-Monedas");
        result.add("UFEX-Ganado");
        result.add("LIFFE-1234567890");
        result.add("CBOT-123456789012345");
        return result;
    }
    public static Set<String> createInstruments() {
        Set<String> result = new HashSet<>();
        result.add("DODic18");
        result.add("DODic18A");
        result.add("DONov18");
        result.add("DONov18A");
        return result;
    }
    public static Set<String> createProducts() {
        Set<String> result = new HashSet<>();
        result.add("Dólar USA");
        result.add("Dólar Pases");
        return result;
    }
    public static Set<String> createTypes() {
        Set<String> result = new HashSet<>();
        result.add("Futuro");
        result.add("Combinada Futuro");
        result.add("Opción Put Futuro");
        result.add("Opción Call Futuro");
        return result;
    }

    /**
     * Demo entry point: registry values are set first, then the look and feel, locale and frame
     * are set up on the event thread, and any failure there is only logged.
     */
    public static void main(String[] args) {

        OasisRegistry.instance().set(Integer.class, "ROW_HEIGHT", 19);
        OasisRegistry.instance().setBoolean("useGrouping", true);

        SwingUtilities.invokeLater(() -> {
            try {
                PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
                PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
                UIManager.setLookAndFeel(lookAndFeel);

                System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/demo/app/config");
                Locale locale = new Locale("es");
                Lang.instance().setLocale(locale);

                createFrame(true);

            } catch (Exception e) {
                log.error("", e);
            }
        });
    }

    /**
     * Builds a frame with the panel on top (weighty 0) and a button filling the rest of the
     * height. The listeners only log, and the button logs the frame size and runs
     * collectSelection. loadData runs before pack and setVisible.
     */
    private static void createFrame(boolean allocs) {

        JFrame frame = new JFrame();
        TradeSelectionPanel selectionPanel = new TradeSelectionPanel(allocs);

        selectionPanel.setSelectionListener(selection -> {
            log.info("(client code) filter selection changed : "+selection);
        });

        selectionPanel.setTargetAccountListener(account -> {
            log.info("(client code) targetAccount changed : "+account);
        });

        JButton button = new JButton("Dimensions");

        button.addActionListener(e -> {
            log.info("dimensions : "+frame.getSize());
            selectionPanel.collectSelection();
        });

        frame.getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        gc.gridx = 0;
        gc.gridy = 0;

        frame.getContentPane().add(selectionPanel, gc);
        gc.weighty = 1.0;
        gc.gridy = 1;
        frame.getContentPane().add(button, gc);

        FilterData data = new FilterData();
        data.accounts = createAccounts();
        data.segments = createSegments();
        data.instruments = createInstruments();
        data.products = createProducts();
        data.types = createTypes();
        selectionPanel.loadData(data);

        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
