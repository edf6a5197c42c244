/*
 * Holds one cell of the log table: the value to show plus its foreground and background colors,
 * which can be changed after construction so a row can be recolored in place; toString shows a
 * null value as empty text.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view;

import java.awt.Color;

public class LogCellElement {
	
	private Object value;
	private Color colorFg;
	private Color colorBg;
	
	public LogCellElement(Color colorFg, Color colorBg, Object value ) {
		this.value = value;
		this.colorFg = colorFg;
		this.colorBg = colorBg;
	}
	
	public Color getColorBg() {
		return colorBg;
	}
	public Color getColorFg() {
		return colorFg;
	}
	
	public Object getValue() {
		return value;
	}
	
	
	public String toString() {
		return value!= null ? value.toString() : "";
	}
	
	public void setColorBg(Color colorBg) {
		this.colorBg = colorBg;
	}
	public void setColorFg(Color colorFg) {
		this.colorFg = colorFg;
	}
}
