/*
 * Carries one pending change to a product-table cell: the product id, the column property and the
 * new value, plus display hints such as foreground colour, border colour and a blink value.
 * setValueAsBlinkValue swaps the shown value for the blink value, and restoreValue puts the
 * original back.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.util.DebugTools;

import java.awt.Color;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductTableCellChange 
{
    private static final Log log = LogFactory.getLog(ProductTableCellChange.class);
    private         TableProductProp tableProp;
    private final   String prodId;
    private         Object value;
    private         Object blinkValue;
    private         Color fgColor;
    private         String orderType;
    private         Color borderColor;
    private         boolean flashBorder;
    
    /**
     * Holds the value from before the blink only while a blink is active; it is null otherwise.
     */
    private         Object origValue;

    public ProductTableCellChange(String prodId, TableProductProp tableProp, Object value)
    {
        super();
        this.prodId = prodId;
        this.tableProp = tableProp;
        this.value = value;
        
        // Status values are stored as their text form
        if (value instanceof Status) {
            DebugTools.stackDump(log, "inserting Status value in ProductTableCellChange");
            this.value = value.toString();
        }
    }
    
    public String dumpValue()
    {
        // Prefixes the runtime type, so a Double 1.5 dumps as "Double/1.5"; a null value returns
        // null.
        return value == null  ? null : (value.getClass().getSimpleName() + "/" + value);
    }

    public TableProductProp getTableProp()
    {
        return tableProp;
    }

    public Color getFgColor()
    {
        return fgColor;
    }

    public String getProdId()
    {
        return prodId;
    }

    public Object getValue()
    {
        return value;
    }

    public void setFgColor(Color colorUpdate)
    {
        this.fgColor = colorUpdate;
    }

    public String getOrderType()
    {
        return orderType;
    }

    public Color getBorderColor()
    {
        return borderColor;
    }

    public void setTableProp(TableProductProp tableProp)
    {
        this.tableProp = tableProp;
    }

    public void setBorderColor(Color borderColor)
    {
        this.borderColor = borderColor;
    }
    
    public boolean isHaveToFlash()
    {
        // Flashing depends only on a non-null border colour, not on the flashBorder flag.
        return borderColor != null;
    }

    public Object getBlinkValue()
    {
        return blinkValue;
    }

    public void setBlinkValue(Object blinkValue)
    {
        this.blinkValue = blinkValue;
    }

    public void setValueAsBlinkValue()
    {
        // Saves the original only on the first swap, so a second call does not overwrite it with
        // the blink value. If the value was null, nothing is saved.
        if (origValue == null) {
            origValue = value;
        }
        value = blinkValue;
    }

    public void restoreValue()
    {
        // Restores and clears the saved value, so a second call does nothing; a blink that started
        // from a null value stays in place.
        if (origValue != null) {
            value = origValue;
            origValue = null;
        }
    }
    
    @Override
    public String toString()
    {
        // A null value renders as an empty string, so the cell text never shows "null".
        return value != null ? value.toString() : "";
    }

    @Override
    public boolean equals(Object obj)
    {
        // Delegates to Object.equals, so two changes are equal only when they are the same
        // instance.
        return super.equals(obj);
    }

    public String toFullString()
    {
        return "ProductTableCellChange [tableProp=" + tableProp + ", prodId=" + prodId + ", value=" + value + ", blinkValue=" + blinkValue + ", fgColor=" + fgColor
                + ", orderType=" + orderType + ", borderColor=" + borderColor + ", flashBorder=" + flashBorder + ", origValue=" + origValue + "]";
    }

    public boolean isFlashBorder()
    {
        return flashBorder;
    }

    public void setFlashBorder(boolean flashBorder)
    {
        this.flashBorder = flashBorder;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
    
}
