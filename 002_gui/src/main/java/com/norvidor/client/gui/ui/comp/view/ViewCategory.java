/*
 * Three view categories; toString returns each one's display label, so PRE_TRADE prints
 * "Pre-Trade".
 */
package com.norvidor.client.gui.ui.comp.view;

public enum ViewCategory {

    PRE_TRADE("Pre-Trade"),
    TRADE("Trade"),
    POST_TRADE("Post-Trade");


    private final String displayValue;


    ViewCategory(String val) {
        this.displayValue = val;
    }



    @Override
    public String toString() {
        return this.displayValue;
    }


}
