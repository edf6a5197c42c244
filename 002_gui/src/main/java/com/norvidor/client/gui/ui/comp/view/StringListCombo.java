/*
 * An editable Swing combo box whose text holds several values joined by a separator. Typing
 * filters a suggestion popup of the known values by a case-insensitive substring match on the text
 * after the last separator. Typing the separator, or losing focus, commits the pending value; when
 * new values are not accepted, an unknown or repeated value is dropped and the text reverts to the
 * committed prefix. Picking a popup item merges it into the text through the custom editor instead
 * of replacing the text. Text listeners hear each distinct text later on the event queue, except
 * while the model is being swapped.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Combo box <br>
 * Permite seleccionar multiples valores<br>
 * Permite autocompletado de los valores (los parciales)<br>
 */
public class StringListCombo extends JComboBox<String> implements KeyListener, FocusListener {

    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(StringListCombo.class);

    /**
     * When true, focusLost commits the pending value and refreshes the suggestions before hiding
     * the popup.
     */
    private boolean commitOnFocusLoss = true;

    private boolean search = true;
    /**
     * When false, commit rejects any pending value that is not in the known values set, or that is
     * already among the committed ones.
     */
    private boolean acceptNewValues = true;
    private boolean multiValue = true;

    private String listSeparator = ",";

    /**
     * First character of the separator, compared against typed key characters; setListSeparator
     * keeps it in step, so a multi-character separator is detected on typing by its first
     * character only.
     */
    private char ls = listSeparator.charAt(0);

    /**
     * Known values in insertion order with duplicates dropped; used both as the source of
     * suggestions and for validation in commit.
     */
    private LinkedHashSet<String> values = new LinkedHashSet<>();

    private List<TextListener> textListeners = new ArrayList<>();

    /**
     * Last text sent to listeners, so the same text is not sent twice in a row; it starts null, so
     * the first text always goes out.
     */
    private String textListenerDelta = null;

    /**
     * True while the model is being replaced, so that notifications raised during setModel do not
     * reach the text listeners.
     */
    private boolean settingValues = false;

    public StringListCombo() {
        this(new JTextField());
    }

    /**
     * The given component becomes the editor component. applyDefaults runs before the editor is
     * installed, but its setSearch(true) returns early because search already starts true, so it
     * does not touch the text component yet.
     */
    private StringListCombo(JTextComponent textComponent) {

        applyDefaults();

        setEditable(true);
        setEditor(new MyEditor(textComponent));

        // Hack to propagate the focus of the JComboBox to JTextField
        putClientProperty("JComboBox.isTableCellEditor", true);

        // getTextComponent works here because MyEditor returns the component passed in, which the
        // public constructor makes a JTextField.
        JTextField field = getTextComponent();
        field.addKeyListener(this);
        field.addFocusListener(this);

    }

    public void addTextListener(TextListener listener) {
        textListeners.add(listener);
    }

    /**
     * Nothing is sent while there are no listeners or while settingValues is set, and a text equal
     * to the last one sent is dropped.
     */
    private void notifyTextListeners(String text) {

        if (textListeners.isEmpty() || settingValues) {
            // Ignore if we are setting the values
            // or if there are no listeners
            return;
        }

        // Just call the listeners if the text has changed.
        if (!text.equals(textListenerDelta)) {
            textListenerDelta = text;

            // We send the notifications at the end: invokeLater
            SwingUtilities.invokeLater(() -> textListeners.forEach(listener -> listener.textChanged(text)));
        }
    }

    /**
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    @Override
    public void focusGained(FocusEvent e) {
        // Do nothing
    }

    /**
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e) {

        // Commit and hide the popup later in the event queue
        SwingUtilities.invokeLater(() -> {
            // The failure is only logged, so an exception from commit or from the model update
            // does not escape the queued task.
            try {
                if (commitOnFocusLoss) {
                    // commit may revert the text to the committed prefix, for example "10,99" to
                    // "10"; updateSuggestionModel writes the text back into the field only when it
                    // is empty or when suggestions exist.
                    String text = commit(getTextComponent().getText());
                    updateSuggestionModel(text);
                }
                setPopupVisible(false);
            } catch (Exception ee) {
                log.error("", ee);
            }
        });

    }

    private void applyDefaults() {
        setSearch(true);
        setMultiValue(true);
        setPrototypeDisplayValue("123456789012345678901234567890");
        setPrototypeDisplayValue("1234567890");
    }

    // ////////////////////////////
    // Size related methods
    // ////////////////////////////

    @Override
    public Dimension getMinimumSize() {
        // Width is fixed at 200 pixels for the minimum, maximum and preferred sizes, while the
        // heights come from the superclass.
        return new Dimension(200, super.getMinimumSize().height);
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(200, super.getMaximumSize().height);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(200, super.getPreferredSize().height);
    }

    // ////////////////////////////
    // Business methods
    // ////////////////////////////

    public boolean getCommitOnFocusLoss() {
        return commitOnFocusLoss;
    }

    public void setCommitOnFocusLoss(boolean commitOnFocusLoss) {
        this.commitOnFocusLoss = commitOnFocusLoss;
    }

    public String getListSeparator() {
        return listSeparator;
    }

    public void setListSeparator(String listSeparator) {
        this.listSeparator = listSeparator;
        // charAt(0) throws StringIndexOutOfBoundsException for an empty separator.
        ls = listSeparator.charAt(0);
    }

    public void setAcceptNewValue(boolean acceptNewValue) {
        this.acceptNewValues = acceptNewValue;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        // The early return stops the same listener from being added twice; the constructor already
        // registered it once with search on.
        if (this.search == search) {
            return;
        }
        this.search = search;
        JTextComponent field = getTextComponent();
        if (search) {
            field.addKeyListener(this);
        } else {
            field.removeKeyListener(this);
        }
    }

    public boolean isMultiValue() {
        return multiValue;
    }

    public void setMultiValue(boolean multiValue) {
        this.multiValue = multiValue;
    }

    /**
     * Consuming the event stops the typed character from being inserted into the field.
     */
    private void consumeEvent(KeyEvent e) {
        if (log.isDebugEnabled()) {
            log.debug("Consuming event : " + e);
        }
        e.consume();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Methods of the KeyListener interface
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public void keyTyped(KeyEvent e) {

        if (!isSearch()) {
            return;
        }

        // keyTyped fires before the character is inserted, so this is the text without the new
        // character.
        String oldText = ((JTextField) e.getSource()).getText();

        // For example, with text "10," or an empty field, a typed separator is consumed, so "10,,"
        // or a leading "," never appears.
        if ((oldText.endsWith(listSeparator) || oldText.isEmpty()) && e.getKeyChar() == ls) {
            // Avoid empty items in the list
            consumeEvent(e);
            return;
        }

        // Esperar a que JComboBox termine de configurar el JTextField
        // y entonces trabajar con el e.getSource()
        SwingUtilities.invokeLater(() -> {
            // Inside the deferred task the field already holds the typed character.
            String text = ((JTextField) e.getSource()).getText();

            // For example, typing "," after "10" gives "10,"; shave makes it "10", commit keeps
            // "10" if it is valid, and addSeparator gives "10," again.
            if (e.getKeyChar() == ls) {
                // Remove the last separator, if any
                text = commit(shave(text));
                // If commit reverted the text to empty, no separator is added.
                text = addSeparator(text);
            }

            updateSuggestionModel(text);
            notifyTextListeners(text);

        });
    }

    /**
     * Empty text stays empty, so a rejected first value does not leave a lone separator behind.
     */
    private String addSeparator(String text) {
        return text.isEmpty() ? text : text + listSeparator;
    }

    /**
     * 
     * @param text
     * @return If value was valid returns the same text
     *         If value was invalid the last committed value,
     *         as text, before the separator
     */
    private String commit(String text) {

        // Checks run only when new values are not accepted. With known "10" and "11": "10,11" is
        // returned unchanged; "10,99" becomes "10" because "99" is unknown; "10,10" becomes "10"
        // as a duplicate; "abc" becomes "".
        boolean fail = false;

        if (!acceptNewValues) {

            String pending = getUncommittedValue(text);

            if (!values.contains(pending)) {
                if (log.isDebugEnabled()) {
                    log.debug("Nonexistent value : '" + pending + "' extracted from '" + text + "'");
                }
                fail = true;
            } else {
                Set<String> committedValues = parseString(getCommittedText(text));
                if (committedValues.contains(pending)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Duplicate value : " + pending);
                    }
                    fail = true;
                }
            }
        }

        if (fail) {
            text = getCommittedText(text);
            log.info("<== reverting to : '" + text + "'");
        }

        return text;
    }

    /**
     * Only one character is removed, which is exactly the trailing separator when the separator is
     * one character long.
     */
    private String shave(String text) {
        return (text.endsWith(listSeparator)) ? text.substring(0, text.length() - 1) : text;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Do nothing
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Do nothing
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Inner class implementations
    // ////////////////////////////////////////////////////////////////////////////

    private class MyEditor extends BasicComboBoxEditor {

        /**
         * Returned as the editor component in place of the field that BasicComboBoxEditor creates
         * for itself.
         */
        private JTextComponent textComponent;

        private MyEditor(JTextComponent textComponent) {
            this.textComponent = textComponent;
        }

        @Override
        public Component getEditorComponent() {
            return textComponent;
        }

        @Override
        public void setItem(Object val) {

            // JComboBox calls setItem when the selection changes; the item is merged into the
            // current text instead of replacing it.
            String current = textComponent.getText();

            String value = (val != null) ? val.toString() : "";

            // Avoid empty strings
            if (value.isEmpty()) {
                // A null or empty item leaves the text as it is.
                return;
            }

            // Merge the values
            Set<String> currentValues = parseString(getCommittedText(current));
            Set<String> values = parseString(value.trim());

            // If every picked value is already present, the text, including any partial tail, is
            // left untouched and no notification is sent.
            if (!currentValues.containsAll(values)) {

                Set<String> newValues = new LinkedHashSet<>();
                newValues.addAll(currentValues);
                newValues.addAll(values);

                String newValue = format(newValues);
                textComponent.setText(newValue);
                notifyTextListeners(newValue);
            }
        }

        /**
         * Joins the set in iteration order with the separator placed only between items.
         */
        private String format(Set<String> values) {
            StringBuilder buffer = new StringBuilder();
            for (String val : values) {
                if (buffer.length() != 0) {
                    buffer.append(listSeparator);
                }
                buffer.append(val);
            }
            return buffer.toString();
        }
    }

    /**
     * Event listener
     */
    public interface TextListener {
        /**
         * Notifies that the text has changed
         * 
         *
         * @param value
         */
        void textChanged(String value);
    }

    // ////////////////////////////////////////////////////////////////////////////
    // String parser
    // ////////////////////////////////////////////////////////////////////////////

    private Set<String> parseString(String str) {
        // String.split treats the separator as a regular expression and drops trailing empty
        // strings; "10,20" gives {"10","20"}, while "" gives a set holding one empty string.
        Set<String> values = new LinkedHashSet<>();
        String[] parsedValues = str.split(listSeparator);
        values.addAll(Arrays.asList(parsedValues));
        return values;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Helper methods
    // ////////////////////////////////////////////////////////////////////////////

    /*
     * Extracts the current (uncommitted) value to search in the combo box
     */
    private String getUncommittedValue(String str) {
        // A null input gives null and an empty input gives an empty string.
        if (str == null) {
            return null;
        }

        if (str.length() == 0) {
            return "";
        }

        // "10,2" gives "2", "10," gives "" and "10" gives "10" itself.
        int lastComma = str.lastIndexOf(listSeparator);

        if (lastComma == -1) {
            return str;
        }

        return str.substring(lastComma + 1);
    }

    /*
     * Extracts the preceeding (committed) values
     */
    private String getCommittedText(String str) {
        if (str == null) {
            return null;
        }

        if (str.length() == 0) {
            return "";
        }

        // "10,2" gives "10", while text with no separator gives "", meaning nothing is committed
        // yet.
        int lastComma = str.lastIndexOf(listSeparator);

        if (lastComma == -1) {
            return "";
        }

        return str.substring(0, lastComma);
    }

    private void updateSuggestionModel(String text) {

        // Empty text shows the full list of known values, but keeps the popup closed.
        if (text.length() == 0) {
            setSuggestionModel(new DefaultComboBoxModel<>(values.toArray(new String[] {})), "");
            setPopupVisible(false);
        } else {
            String uncommitted = getUncommittedValue(text);
            ComboBoxModel<String> suggestedModel = getSuggestedModel(uncommitted);
            // When nothing matches, the popup is hidden and the text is left as it is.
            if (suggestedModel.getSize() == 0) {
                setPopupVisible(false);
            } else {
                setSuggestionModel(suggestedModel, text);
                setPopupVisible(true);
            }
        }
    }

    /*
     * Like calling setModel(mdl) but with the possibility
     * to specify the next text that will be setted
     * in the ComboBox
     */
    private void setSuggestionModel(ComboBoxModel<String> mdl, String str) {
        // The text is written after the flag is cleared, so whatever setModel put into the editor
        // is replaced by the wanted text.
        settingValues = true;
        setModel(mdl);
        settingValues = false;
        getTextComponent().setText(str);
    }

    private ComboBoxModel<String> getSuggestedModel(String text) {
        // The match is case-insensitive and uses substrings: "1" matches "1111111111", "1000",
        // "10", "11" and "21". An empty search matches every non-empty value, because indexOf("")
        // is 0.
        DefaultComboBoxModel<String> m = new DefaultComboBoxModel<>();
        text = text.toLowerCase();
        for (String value : values) {
            if (value.isEmpty()) {
                continue;
            }
            if (value.toLowerCase().indexOf(text) == -1) {
                continue;
            }
            m.addElement(value);
        }
        return m;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Specific methods
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the values that this Check Combo Component should handle
     * It will discard all found repetitions, keeping the first ones.
     */
    public void setValues(String values[]) {

        // The parameter hides the field, so this.values is the known values set, while values is
        // the array passed in.
        settingValues = true;

        // Fill a Set in order to discard repetitions
        this.values.clear();
        for (String value : values) {
            this.values.add(value);
        }

        // Update the model with the ordered collection of values
        String text = getTextComponent().getText();
        setModel(new DefaultComboBoxModel<>(values));
        getTextComponent().setText(text);

        settingValues = false;

    }

    public void setSelectedValues(String[] values) {

        if (!textListeners.isEmpty()) {

        }

        // Fill the currently selected values
        String value = concat(values);
        // The text is set directly, with no validation and no listener notification.
        getTextComponent().setText(value);
    }

    public JTextField getTextComponent() {
        return (JTextField) getEditor().getEditorComponent();
    }

    public String[] getValues() {
        String text = getTextComponent().getText();
        // Empty text gives an empty array rather than an array holding one empty string.
        return (text.isEmpty()) ? new String[] {} : text.split(listSeparator);
    }

    public boolean contains(String value) {
        String text = getTextComponent().getText();
        String[] values = text.split(listSeparator);
        // Only exact matches count, so "1" is not contained in "10,11".
        return Arrays.asList(values).contains(value);
    }

    private String concat(String[] args) {
        StringBuilder sb = new StringBuilder();
        for (String value : args) {
            if (sb.length() != 0) {
                sb.append(listSeparator);
            }
            sb.append(value);
        }
        return sb.toString();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Main method
    // ////////////////////////////////////////////////////////////////////////////

    public static void main(String args[]) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, UnsupportedLookAndFeelException {

        // Demo: a JGoodies Plastic look and feel, a combo that rejects unknown values, and a plain
        // JComboBox below it for comparison.
        PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
        PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
        UIManager.setLookAndFeel(lookAndFeel);

        StringListCombo listCombo = new StringListCombo();

        TextListener listener = new TextListener() {

            @Override
            public void textChanged(String value) {
                log.info("Received text '" + value + "'");
            }

        };

        listCombo.addTextListener(listener);

        // Set the accepting default
        listCombo.setAcceptNewValue(false);

        String values[] = new String[] { "1111111111", "2222222222", "3333333333", "1000", "10", "11", "2000", "20", "21" };

        String selectedValues[] = new String[] { "10" };

        // The values are set, the text is cleared, and the values are set again.
        listCombo.setValues(values);
        listCombo.setSelectedValues(new String[] {});
        listCombo.setValues(values);

        JFrame frame = new JFrame();

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();

        // Row 0

        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0;

        JPanel left = new JPanel();
        left.setOpaque(true);
        left.setBackground(Color.ORANGE);

        panel.add(left, gc);

        gc.gridx = 1;
        gc.fill = GridBagConstraints.BOTH;

        panel.add(listCombo, gc);

        // The right column gets weightx 1, so it takes the extra width, while the combo stays at
        // its fixed width.
        gc.gridx = 2;
        gc.weightx = 1;

        JPanel right = new JPanel();
        right.setOpaque(true);
        right.setBackground(Color.GREEN);

        panel.add(right, gc);

        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = 0;

        JPanel left2 = new JPanel();
        left2.setOpaque(true);
        left2.setBackground(Color.PINK);

        panel.add(left2, gc);

        gc.gridx = 1;
        gc.fill = GridBagConstraints.BOTH;

        panel.add(newCombo(), gc);

        gc.gridx = 2;
        gc.weightx = 1;

        JPanel right2 = new JPanel();
        right2.setOpaque(true);
        right2.setBackground(Color.BLUE);

        panel.add(right2, gc);

        // The bottom panel spans all three columns.
        gc.gridwidth = 3;
        gc.gridx = 0;
        gc.gridy++;
        JPanel bottom = new JPanel();
        bottom.setOpaque(true);
        bottom.setBackground(Color.YELLOW);
        panel.add(bottom, gc);

        frame.getContentPane().add(panel);
        frame.setSize(400, 200);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

        Options.setPopupDropShadowEnabled(true);

    }

    /**
     * Plain combo with fixed items and a reddish background, shown next to the custom one.
     */
    private static JComboBox<String> newCombo() {
        JComboBox<String> combo = new JComboBox<>();

        String[] values = new String[] { "1000", "10", "11", "2000", "20", "21" };

        for (String value : values) {
            combo.addItem(value);
        }

        combo.setBackground(new Color(255, 128, 128));

        return combo;
    }

}
