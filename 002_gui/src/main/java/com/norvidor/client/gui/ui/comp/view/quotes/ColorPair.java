/*
 * Fixed foreground and background colour pair that colour providers hand to renderers, with a name
 * used only by toString.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import java.awt.Color;

public class ColorPair {
	public final Color frontColor;
	public final Color backColor;
	private final String name;

	public ColorPair(Color frontColor, Color backColor, String name) {
		this.frontColor = frontColor;
		this.backColor = backColor;
		this.name = name;
	}
	
	/**
	 * Pairs built without a name get an empty one.
	 */
	public ColorPair(Color frontColor, Color backColor) {
		this(frontColor, backColor, "");
	}

	@Override
	public String toString() {
		return "ColorPair [name=" + name + ", frontColor=" + frontColor
				+ ", backColor=" + backColor + "]";
	}
	
	
}
