/*
 * Edits a table cell as a right-aligned text field and lets the edit finish only when the text is
 * empty or a whole number within the given bounds. The committed value is an Integer, or null for
 * empty text.
 */
package com.norvidor.client.gui.preferences;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Un editor que valida integers.
 */
public class SimpleIntegerEditor extends DefaultCellEditor {

    /**
     * Both bounds are inclusive.
     */
    private final Integer minimum;
    private final Integer maximum;

    public SimpleIntegerEditor(int min, int max) {
        super(new JTextField());

        JTextField field = getTextField();
        field.setHorizontalAlignment(JTextField.TRAILING);

        minimum = new Integer(min);
        maximum = new Integer(max);
    }

    private JTextField getTextField() {
        return (JTextField) getComponent();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        JTextField ftf = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);

        String text = value != null ? value.toString() : "";
        ftf.setText(text);

        return ftf;
    }

    public Object getCellEditorValue() {
        return getValue();
    }

    /**
     * Returning false keeps the editor open. With bounds 0 and 10, typing "12" or "abc" cannot be
     * committed.
     */
    public boolean stopCellEditing() {
        if (!isValid(getTextField().getText()))
            return false;

        return super.stopCellEditing();
    }

    private Integer getValue() throws NumberFormatException {
        String text = getTextField().getText();
        // Text of only spaces is not empty, so it is trimmed to "" and parseInt throws; isValid
        // then rejects it.
        return text.isEmpty() ? null : Integer.parseInt(text.trim());
    }

    private boolean isValid(String text) {
        boolean result = false;

        try {
            // The field is read again here, not the text argument.
            Integer value = getValue();
            if (value == null)
                result = true; //empty string is valid

            else
                result = minimum <= value && value <= maximum;

        } catch (NumberFormatException e) {
            // not a number: invalid
        }

        return result;
    }
}
