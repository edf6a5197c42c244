package com.norvidor.client.gui.ui.comp.view;

/**
 * Plain constants; declaration order fixes ordinal() and compareTo results.
 */
public enum ShowInType { 
		NO_DMA, DMA, ALL, TEST, PERF
	};
