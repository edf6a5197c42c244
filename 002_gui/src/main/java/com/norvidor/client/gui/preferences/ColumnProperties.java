/*
 * Holds one column's display settings, preferred and maximum width, alignment string, background
 * and foreground colors and an optional decimals count, all changeable in place through setters.
 */
package com.norvidor.client.gui.preferences;

import java.awt.Color;

/**
 * Wrapper for the user's preference settings.
 */

public class ColumnProperties {

    /**
     * Primitive ints, so a caller passing a null Integer into the constructor gets a
     * NullPointerException on unboxing.
     */
    private int preferredWith; private int maxWith;
    
    private String align;

    private Color bgColor;
    
    private Color fgColor;

    /**
     * Kept as Integer so null can stand for no decimals setting, as the loaders and the built-in
     * default produce.
     */
    private Integer decimals;
    
    public ColumnProperties(int preferredWith, int maxWith, Color bgColor, Color fgColor, String align, Integer decimals) {
        
        this.preferredWith = preferredWith;
        this.maxWith = maxWith;
        this.bgColor = bgColor;
        this.fgColor = fgColor;
        this.align = align;
        this.decimals = decimals;
    }
    
    public int getPreferredWith() {
        
        return preferredWith;
    }
    
    public void setPreferredWith(int preferredWith) {
        
        this.preferredWith = preferredWith;
    }
    
    /**
     * The getter is named getMaxWidth while the setter is setMaxWith; callers must use these exact
     * names.
     */
    public int getMaxWidth() {
        
        return maxWith;
    }
    
    public void setMaxWith(int maxWith) {
        
        this.maxWith = maxWith;
    }
    
    public String getAlign() {
        
        return align;
    }
    
    public void setAlign(String align) {
        
        this.align = align;
    }

    public Color getBgColor() {
        
        return bgColor;
    }
    
    public void setBgColor(Color bgColor) {
        
        this.bgColor = bgColor;
    }

    public Color getFgColor() {
        
        return fgColor;
    }
    
    public void setFgColor(Color fgColor) {
        
        this.fgColor = fgColor;
    }

    public Integer getDecimals() {
        
        return decimals;
    }
    
    public void setDecimals(Integer decimals) {
        
        this.decimals = decimals;
    }

    
}
