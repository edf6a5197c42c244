/*
 * Shared 12-point Tahoma fonts, plain and bold, plus one table alias that points at the plain
 * font.
 */
package com.norvidor.client.gui.ui.comp.view;

import java.awt.Font;

public class FontSettings {
    
    public static final Font PLAIN_FONT = new Font("Tahoma", Font.PLAIN, 12);
    public static final Font BOLD_FONT = new Font("Tahoma", Font.BOLD, 12);
    
    public static final Font ORDER_STORE_TABLE_OUT_PARTIALLY_FILLED_FOREGROUND = PLAIN_FONT;

}
