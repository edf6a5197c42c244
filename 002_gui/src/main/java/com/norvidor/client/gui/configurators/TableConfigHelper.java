/*
 * Stores a table's column layout as a `ColumnOrder` element with children `At0`, `At1` and so on,
 * one per column position. Each child holds the column's model index, preferred width and max
 * width, plus a hidden flag when saved from a `TableColumnManager`. `restoreColumnArrangement`
 * walks positions left to right, moving the saved column into place and sizing it, and
 * `hideColumns` then applies the hidden flags. The shared name constants keep the writers and
 * readers in agreement.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.gui.ui.comp.view.TableColumnManager;
import com.norvidor.client.gui.util.SwingTools;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;

public class TableConfigHelper {

    private static final Log log = LogFactory.getLog(TableConfigHelper.class);

    /**
     * These names form the XML vocabulary for both save and restore; renaming one stops previously
     * saved layouts from being read.
     */
    public static final String MODEL_INDEX     = "ModelIndex";
    public static final String AT              = "At";
    public static final String COLUMN_ORDER    = "ColumnOrder";
    public static final String PREFERRED_WIDTH = "preferredWidth";
    public static final String MAX_WIDTH       = "maxWidth";
    public static final String HIDDEN          = "hidden";

    /**
     * Must run on the Swing event thread, which is checked first. For each position the column
     * with the saved model index is moved there. For example, with the view showing model columns
     * [0, 1, 2] and `At0` saying `ModelIndex`=2, `moveColumn(2, 0)` gives [2, 0, 1]; then `At1`
     * with index 0 finds it at view position 1 and leaves it in place.
     */
    public static void restoreColumnArrangement(Element element, JTable table) {
        SwingTools.checkEDT(log);

        // column arrangement
        Element columnOrderElement = (Element) element.selectSingleNode(COLUMN_ORDER);
        if (columnOrderElement != null) {
            for (int pos = 0; pos < table.getColumnCount(); pos++) {
                Element atPosElement = (Element) columnOrderElement.selectSingleNode(AT + pos);
                if (atPosElement != null) {
                    Attribute modelIndexAttribute = atPosElement.attribute(MODEL_INDEX);
                    if (modelIndexAttribute != null) {
                        int modelIndex = Integer.parseInt(modelIndexAttribute.getValue());
                        // A result of -1 means the model column is not in the view, so no move
                        // happens, but the widths below still go to whatever column sits at this
                        // position.
                        int currentIndex = table.convertColumnIndexToView(modelIndex);
                        if (currentIndex > -1) {
                            table.moveColumn(currentIndex, pos);
                        }
                    }
                    // Widths are applied after the move, so they land on the column now at this
                    // position.
                    TableColumn column = table.getColumnModel().getColumn(pos);

                    Attribute maxWidthAttribute = atPosElement.attribute(MAX_WIDTH);
                    if (maxWidthAttribute != null) {
                        int maxWidth = Integer.parseInt(maxWidthAttribute.getValue());
                        column.setMaxWidth(maxWidth);
                    }

                    Attribute preferredWidthAttribute = atPosElement.attribute(PREFERRED_WIDTH);
                    if (preferredWidthAttribute != null) {
                        int preferredWidth = Integer.parseInt(preferredWidthAttribute.getValue());
                        column.setPreferredWidth(preferredWidth);
                    }

                }
            }
        }
    }

    /**
     * Only entries with hidden="true" hide anything, and positions index the manager's full column
     * list, hidden columns included. A missing `ColumnOrder` element leaves all columns visible.
     */
    public static void hideColumns(Element element, TableColumnManager tcm) {
        // column arrangement
        Element columnOrderElement = (Element) element.selectSingleNode(COLUMN_ORDER);
        if (columnOrderElement != null) {
            for (int pos = 0; pos < tcm.getAllColumnsCount(); pos++) {
                Element atPosElement = (Element) columnOrderElement.selectSingleNode(AT + pos);
                if (atPosElement != null) {
                    Attribute hiddenAttribute = atPosElement.attribute(HIDDEN);
                    if (hiddenAttribute != null) {
                        boolean hidden = Boolean.parseBoolean(hiddenAttribute.getValue());
                        if (hidden) {
                            TableColumn column = tcm.getAllColumnsAt(pos);
                            tcm.hideColumn(column);
                        }
                    }
                }
            }
        }
    }


    /**
     * Records only the columns present in the `JTable`, in view order, and writes no hidden flag.
     */
    public static void saveColumnArrangement(Element viewElement, JTable table) {
        // Saving column preferences
        Element columnOrderElement = viewElement.addElement(COLUMN_ORDER);
        for (int pos = 0; pos < table.getColumnCount(); pos++) {
            Element atPosElement = columnOrderElement.addElement(AT + pos);
            TableColumn column = table.getColumnModel().getColumn(pos);
            atPosElement.addAttribute(MODEL_INDEX, String.valueOf(column.getModelIndex()));
            atPosElement.addAttribute(PREFERRED_WIDTH, String.valueOf(column.getPreferredWidth()));
            atPosElement.addAttribute(MAX_WIDTH, String.valueOf(column.getMaxWidth()));
        }
    }

    /**
     * Records every column the manager knows, in its full-list order, and marks each as hidden or
     * not by model index, matching what `hideColumns` reads.
     */
    public static void saveColumnArrangement(Element viewElement, TableColumnManager tcm) {
        // Saving column preferences
        Element columnOrderElement = viewElement.addElement(COLUMN_ORDER);
        for (int pos = 0; pos < tcm.getAllColumnsCount(); pos++) {
            Element atPosElement = columnOrderElement.addElement(AT + pos);
            TableColumn column = tcm.getAllColumnsAt(pos);
            atPosElement.addAttribute(MODEL_INDEX, String.valueOf(column.getModelIndex()));
            atPosElement.addAttribute(PREFERRED_WIDTH, String.valueOf(column.getPreferredWidth()));
            atPosElement.addAttribute(MAX_WIDTH, String.valueOf(column.getMaxWidth()));
            boolean hidden = tcm.isColumnHidden(column.getModelIndex());
            atPosElement.addAttribute(HIDDEN, Boolean.toString(hidden));
        }
    }
}
