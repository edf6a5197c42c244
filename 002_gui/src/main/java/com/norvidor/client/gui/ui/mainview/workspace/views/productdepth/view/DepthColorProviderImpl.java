/*
 * Supplies depth-table colors fixed at construction, overridden by two state flags. Each getter
 * checks the connection first and the halted flag second. A disconnected provider returns the
 * disabled table colors, a connected halted one returns the halted colors, and only a connected,
 * non-halted provider returns the configured plain or TOB color. Row and column are ignored, so
 * every cell gets the same color for a given state.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import com.norvidor.client.gui.ui.comp.view.ColorSettings;

import java.awt.Color;

public class DepthColorProviderImpl implements DepthColorProvider {
	private Color foreground;
	private Color background;
	private Color tobForeground;
	private Color tobBackground;
	/**
	 * Starts connected and not halted, so the configured colors apply until a setter changes that.
	 */
	private boolean isConnected = true;
	private boolean isHalted = false;

	@Override
	public Color getForeground(int row, int column) {
		// Example: with connected false and halted true this returns TABLE_DISABLED_FOREGROUND,
		// because the connection check comes first.
		if (!this.isConnected()) {
			return ColorSettings.TABLE_DISABLED_FOREGROUND;
		}
		if (this.isHalted()) {
			return ColorSettings.HALTED_FG;
		}
		return this.foreground;
	}

	@Override
	public Color getBackground(int row, int column) {
		if (!this.isConnected()) {
			return ColorSettings.TABLE_DISABLED_BACKGROUND;
		}
		if (this.isHalted()) {
			return ColorSettings.HALTED_BG;
		}
		return this.background;
	}

	@Override
	public Color getTOBForeground(int row, int column) {
		if (!this.isConnected()) {
			return ColorSettings.TABLE_DISABLED_FOREGROUND;
		}
		if (this.isHalted()) {
			return ColorSettings.HALTED_FG;
		}
		return this.tobForeground;
	}

	@Override
	public Color getTOBBackground(int row, int column) {
		if (!this.isConnected()) {
			return ColorSettings.TABLE_DISABLED_BACKGROUND;
		}
		if (this.isHalted()) {
			return ColorSettings.HALTED_BG;
		}
		return this.tobBackground;
	}

	public DepthColorProviderImpl(Color foreground, Color background, Color tobForeground, Color tobBackground) {
		this.foreground = foreground;
		this.background = background;
		this.tobBackground = tobBackground;
		this.tobForeground = tobForeground;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public boolean isSegmentHalted() {
		return false;
	}

	@Override
	public boolean isHalted() {
		return this.isHalted;
	}

	@Override
	public void setHalted(boolean isHalted) {
		this.isHalted = isHalted;
	}
}
