package com.norvidor.client.gui.util.collection.grouping;

import java.awt.Color;

/**
 * Wraps a value with the foreground and background colours it is shown with.
 */
public class ColorDecorator<T> {

	private final T value;
	private Color colorFg;
	private Color colorBg;

	public ColorDecorator(T value) {
		this.value = value;
	}

	public T value() {
		return value;
	}

	public Color getColorFg() {
		return colorFg;
	}

	public void setColorFg(Color colorFg) {
		this.colorFg = colorFg;
	}

	public Color getColorBg() {
		return colorBg;
	}

	public void setColorBg(Color colorBg) {
		this.colorBg = colorBg;
	}
}
