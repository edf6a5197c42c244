/*
 * Holds fixed java.awt.Color constants in a class that cannot be instantiated, so every caller
 * shares the same colour objects; each is created once when the class loads, and since Color is
 * immutable they can be shared freely.
 */
package com.norvidor.client.gui.util;

import java.awt.Color;

/**
 * Palette shared by the views, renderers and colour settings.
 */
public final class ColorSuite {

	/**
	 * These four reuse the AWT constants themselves, so ColorSuite.RED == Color.RED holds by
	 * identity as well as by equals.
	 */
	public static final Color BLACK = Color.BLACK;
	public static final Color WHITE = Color.WHITE;
	public static final Color RED = Color.RED;
	public static final Color GREEN = Color.GREEN;

	/**
	 * Each value is an opaque colour built from red, green and blue parts in 0 to 255; REAL_RED at
	 * 204,0,0 is a darker red than RED at 255,0,0.
	 */
	public static final Color REAL_RED = new Color(204, 0, 0);
	public static final Color DARK_RED = new Color(153, 0, 0);
	public static final Color LIGHT_RED = new Color(255, 204, 204);
	public static final Color SOFT_PINK = new Color(255, 221, 238);
	public static final Color MAUVE = new Color(204, 153, 255);
	public static final Color BROWN = new Color(153, 102, 51);
	public static final Color ORANGE = new Color(255, 153, 0);
	public static final Color NARANJA = new Color(255, 102, 0);

	public static final Color DARK_GREEN = new Color(0, 128, 0);
	public static final Color DARK_APPLE_GREEN = new Color(76, 153, 0);

	public static final Color AZUL = new Color(0, 51, 153);
	public static final Color DEEP_BLUE = new Color(0, 0, 128);
	public static final Color AGATHA_BLUE = new Color(51, 102, 204);
	public static final Color SPECIAL_BLUE = new Color(0, 102, 204);
	public static final Color SOFT_BLUE = new Color(153, 204, 255);
	public static final Color CLEAR_BLUE = new Color(204, 229, 255);
	public static final Color LIGHT_BLUE = new Color(220, 235, 255);
	public static final Color LAVANDE_BLUE = new Color(204, 204, 255);
	public static final Color SMOKE_BLUE = new Color(176, 196, 222);
	public static final Color GRAY_BLUE = new Color(102, 119, 153);

	/**
	 * GREY at 64 is the darkest grey here, darker than DARK_GRAY at 96; from there the list
	 * lightens step by step up to WHITE_GRAY at 245, with equal parts in each.
	 */
	public static final Color GREY = new Color(64, 64, 64);
	public static final Color DARK_GRAY = new Color(96, 96, 96);
	public static final Color SMOKE_GRAY = new Color(128, 128, 128);
	public static final Color SOFT_GRAY = new Color(176, 176, 176);
	public static final Color CLEAR_GRAY = new Color(204, 204, 204);
	public static final Color BACKGROUND_GRAY = new Color(224, 224, 224);
	public static final Color VERY_LIGHT_GRAY = new Color(238, 238, 238);
	public static final Color WHITE_GRAY = new Color(245, 245, 245);

	/**
	 * The private constructor keeps the class a pure holder of constants.
	 */
	private ColorSuite() {
	}
}
