/*
 * Shared bold fonts for preference panel titles and normal text.
 */
package com.norvidor.client.gui.preferences;

import java.awt.Font;

public class FontUtil {
	public static final Font TITLE_FONT = new Font("Arial", Font.BOLD, 14);
	public static final Font NORMAL_FONT = new Font("Tahoma", Font.BOLD, 11);
}
