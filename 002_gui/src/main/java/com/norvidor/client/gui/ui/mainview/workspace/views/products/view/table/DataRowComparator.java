/*
 * Orders ProductDataRow objects by the cell at one column index, choosing how to compare from the
 * column's property group, which is looked up through ctTableModel.tpp. Percentage columns are
 * tested first, then dd/MM/yyyy date columns, then numerical columns; any other column is compared
 * as a string. An empty or null cell sorts before a non-empty one, and descending order negates
 * the final result. Parse errors fall back to zero, and other exceptions are logged and end the
 * comparison early. equals depends only on the column and the direction.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.util.PriceSizeFormatter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Comparator que ordena las filas de la tabla de productos según el tipo de dato de la columna.
 */

class DataRowComparator implements Comparator<ProductDataRow> {

    /**
     * Used only to map the sort column index to its table property.
     */
    private final CTTableModel ctTableModel;
    private PriceSizeFormatter formatter = new PriceSizeFormatter();
    private SimpleDateFormat dateFormatterDDMMYYYY = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Index into each row's data list, also passed as the reference index when looking up the
     * column's property.
     */
    private int m_sortCol;
    private boolean m_sortAsc;

    public DataRowComparator(CTTableModel ctTableModel, int sortCol, boolean sortAsc) {
        this.ctTableModel = ctTableModel;
        m_sortCol = sortCol;
        m_sortAsc = sortAsc;
    }

    /**
     * True when the column's property belongs to any of the six numeric groups checked here.
     */
    private boolean isNumerical(int index) {
        TableProductProp name = ctTableModel.tpp.getColumnNameFromReferenceIndex(index);
        return TableProductProperties.getSizeCols().contains(name)
                || TableProductProperties.getCommonPriceCols().contains(name)
                || TableProductProperties.getChangePriceCols().contains(name)
                || TableProductProperties.getNonZeroValueCols().contains(name)
                || TableProductProperties.getPositionsCols().contains(name)
                || TableProductProperties.getOtherNumericValueCols().contains(name);
    }

    private boolean isPercent(int index) {
        TableProductProp name = ctTableModel.tpp.getColumnNameFromReferenceIndex(index);
        return TableProductProperties.getPercentageCols().contains(name);
    }

    private boolean isDDMMYYYY(int index) {
        TableProductProp name = ctTableModel.tpp.getColumnNameFromReferenceIndex(index);
        return TableProductProperties.getDDMMYYYYCols().contains(name);
    }

    /**
     * Null stays null, and any other value is turned into text by its toString.
     */
    private String getNonNullStringContents(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof ProductTableCellChange) {
            ProductTableCellChange cellChange = (ProductTableCellChange) value;
            return cellChange.toString();
        }
        return value.toString();
    }

    /**
     * Checks for empty before trimming, then removes the final character: " 12.5%" becomes "12.5"
     * before parsing. A blank string trims to "", so substring throws, and that error is logged
     * and returns zero. Any failure returns zero, so an unparseable cell ties with "0%".
     */
    private BigDecimal parseToPercentage(String str) {
        BigDecimal result = BigDecimal.ZERO;
        try {
            if (!str.isEmpty()) {
                str = str.trim();
                result = formatter.parse(str.substring(0, str.length() - 1));
            }
        } catch (Exception e) {
            CTTableModel.log.error("", e);
        }
        return result;
    }

    /**
     * A parse failure is logged and returns zero, so an unparseable cell ties with "0".
     */
    private BigDecimal parseToBigDecimal(String str) {
        BigDecimal result = BigDecimal.ZERO;
        try {
            if (!str.isEmpty()) {
                result = formatter.parse(str);
            }
        } catch (Exception e) {
            CTTableModel.log.error("", e);
        }
        return result;
    }

    /**
     * Converts a dd/MM/yyyy string to epoch milliseconds. An unparseable string silently returns
     * 0; a null string throws NullPointerException, which is caught in compare.
     */
    private long parseToDate(String str) {
        long result = 0;
        try {
            if (!str.isEmpty()) {
                result = dateFormatterDDMMYYYY.parse(str).getTime();
            }
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Example: in ascending order, "" against "5" gives -1, so the empty cell comes first, and
     * descending flips it to 1. In a numerical column, "10" against "9" compares as 10 > 9 and
     * gives 1, whereas plain string order would put "10" first.
     */
    @Override
    public int compare(ProductDataRow o1, ProductDataRow o2) {
        int result = 0;
        try {
            Object s1Value = o1.getData().get(m_sortCol);
            Object s2Value = o2.getData().get(m_sortCol);
            String str1 = getNonNullStringContents(s1Value);
            String str2 = getNonNullStringContents(s2Value);

            try {
                result = compareToCheckEmpty(str1, str2);
                // Zero here means both cells are empty or both are non-empty. When both are empty
                // they parse to the same zero, or they hit an exception that leaves the result at
                // 0.
                if (result == 0) {
                    if (isPercent(m_sortCol)) {
                        BigDecimal bd1 = parseToPercentage(str1);
                        BigDecimal bd2 = parseToPercentage(str2);
                        result = bd1.compareTo(bd2);
                    } else if (isDDMMYYYY(m_sortCol)) {
                        Long date1 = parseToDate(str1);
                        Long date2 = parseToDate(str2);
                        result = date1.compareTo(date2);
                    } else if (isNumerical(m_sortCol)) {
                        BigDecimal bd1 = parseToBigDecimal(str1);
                        BigDecimal bd2 = parseToBigDecimal(str2);
                        result = bd1.compareTo(bd2);
                    } else {
                        result = str1.compareTo(str2);
                    }
                }
            } catch (ClassCastException cce) {
                CTTableModel.log.error("", cce);
                result = 0;
            } catch (NumberFormatException cce) {
                CTTableModel.log.info("Not a BD", cce);
                result = str1.compareTo(str2);
            }
        } catch (Exception e) {
            CTTableModel.log.error("", e);
        }

        // Check for sort order
        if (!m_sortAsc) {
            result = -result;
        }

        return result;
    }

    private boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Treats null and "" alike as empty. It returns 0 both when both values are empty and when
     * neither is, so compare has to go on to the typed comparison.
     */
    private int compareToCheckEmpty(String val1, String val2) {
        if (isEmpty(val1) && !isEmpty(val2)) {
            return -1;
        } else if (isEmpty(val2) && !isEmpty(val1)) {
            return 1;
        }
        return 0;
    }

    /**
     * Compares only the sort column and the direction; the model and formatters are not
     * considered, and hashCode is not overridden here.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DataRowComparator) {
            DataRowComparator compObj = (DataRowComparator) obj;
            return (compObj.m_sortCol == m_sortCol) && (compObj.m_sortAsc == m_sortAsc);
        }
        return false;
    }
}
