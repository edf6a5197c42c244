/*
 * Tracks timed flashes for single cells and whole rows of a JTable and answers renderer queries
 * about them through FlashProvider. Each flash is a Flasher stored in a map under a row/column
 * key. Starting a new flash for a key stops and replaces the earlier one, and each flasher's done
 * listener removes its own key. Renderers call isFlashOn and getNumberOfFlashes per cell while
 * painting.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTable;

public class TableFlasher implements FlashProvider {

	private JTable table;

	/**
	 * Cell flashes are keyed by (row, column) and row flashes by (row, -1); an entry leaves the
	 * map when its flasher reports done or when clearAllFlashers runs.
	 */
	private Map<CellFlasher.KeyPair, Flasher> flashers;

	private static final int MAX_FLASHES = 3;
	private static final int STD_FLASH_INTERVAL = 150;

	private int maxFlashes = MAX_FLASHES;
	private int flashInterval = STD_FLASH_INTERVAL;

	public TableFlasher(JTable table) {
		this.table = table;
		flashers = new ConcurrentHashMap<>();
	}

	public TableFlasher(JTable table, int maxFlashes, int flashInterval) {
		this.table = table;
		flashers = new HashMap<>();
		this.maxFlashes = maxFlashes;
		this.flashInterval = flashInterval;
	}

	@Override
	public boolean isFlashOn(int row, int column) {
		// Shortcut so that painting makes no key objects or lookups while nothing is flashing.
		if (flashers.isEmpty()) {
			return false;
		}
		// A cell reads as on if its own flasher or its row's flasher is in the on phase; for
		// example, a flash on row 4 lights every column of row 4.
		return isFlasherOn(getCellFlasher(row, column))
				|| isFlasherOn(getRowFlasher(row));
	}

	@Override
	public int getNumberOfFlashes(int row, int column) {
		if (flashers.isEmpty()) {
			return -1;
		}
		CellFlasher cellFlasher = getCellFlasher(row, column);
		if (cellFlasher == null) {
			// -1 means there is no cell flash for this cell; row flashes are not consulted for the
			// flash count.
			return -1;
		}
		return cellFlasher.getNumberOfFlashes();
	}

	public void flashCell(int row, int col) {
		flashCell(row, col, maxFlashes, flashInterval);
	}

	private void flashCell(final int row, final int col,
			int maxNumberOfFlashes, int flashInterval) {
		final CellFlasher.KeyPair key = constructKey(row, col);
		// The listener captures the key so the finished flasher removes its own map entry.
		Flasher f = new CellFlasher(table, maxNumberOfFlashes, flashInterval,
				new FlashListener() {
					@Override
					public void onFlashDone(Flasher flasher) {
						removeFlasher(key);
					}
				}, row, col);
		addFlasher(key, f);
	}

	private void flashRow(final int row) {
		flashRow(row, maxFlashes, flashInterval);
	}

	private void flashRow(final int row, int maxNumberOfFlashes,
			int flashInterval) {
		final CellFlasher.KeyPair key = constructKey(row);
		Flasher f = new RowFlasher(table, maxNumberOfFlashes, flashInterval,
				new FlashListener() {
					@Override
					public void onFlashDone(Flasher flasher) {
						removeFlasher(key);
					}
				}, row);
		addFlasher(key, f);
	}

	public void clearAllFlashers() {
		// Each flasher is stopped before the map is cleared, so none keeps animating without an
		// entry that renderers can see.
		flashers.values().stream().forEach(flasher -> flasher.stopFlash());
		flashers.clear();
	}

	private void addFlasher(final CellFlasher.KeyPair key, Flasher f) {
		// put returns the flasher previously stored under the same key; stopping it keeps at most
		// one flasher animating per cell or row key.
		Flasher old = flashers.put(key, f);
		if (old != null) {
			old.stopFlash();
		}

		// The flash starts only after the flasher is in the map, so its done callback has an entry
		// to remove.
		f.startFlash();
	}

	private CellFlasher getCellFlasher(int row, int col) {
		Object key = constructKey(row, col);
		return (CellFlasher) flashers.get(key);
	}

	private RowFlasher getRowFlasher(int row) {
		Object key = constructKey(row);
		return (RowFlasher) flashers.get(key);
	}

	private void removeFlasher(Object key) {
		flashers.remove(key);
	}

	private static boolean isFlasherOn(Flasher f) {
		// Null means there is no flash for that key, and a done flasher counts as off even if its
		// last phase was on.
		return f != null && !f.isDoneFlashing() && f.isFlashOn();
	}

	private static CellFlasher.KeyPair constructKey(int row, int col) {
		return new CellFlasher.KeyPair(row, col);
	}

	// Row flashers use -1 as the column part of the key
	private static CellFlasher.KeyPair constructKey(int row) {
		return new CellFlasher.KeyPair(row, -1);
	}
}
