/*
 * Keeps an ordered set of quote requests as the rows of a Swing table, leaving columns, cell
 * values and per-second refresh rules to subclasses. Each request is indexed twice: a map by
 * getQuoteReqID() finds its record, and a list gives its row position, so every add or removal
 * must touch both. A Swing timer started in the constructor calls generateTimeChanges once per
 * second, which asks showTickUpdates about each row and calls fireTickUpdates where it answers
 * true. Single inform calls fire row events, while bulk loading, cleanup and clearing fire one
 * data-changed event instead.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class QuoteRequestsTableModel extends AbstractTableModel {
	private static final Log log = LogFactory
			.getLog(QuoteRequestsTableModel.class);

	/**
	 * Delay in milliseconds between timer ticks, and also the initial delay, since
	 * javax.swing.Timer uses the constructor's delay for both.
	 */
	public static final int TIMER_PERIOD = 1000; // 1 second

	/* needed to use update method */
	private Map<String, QuoteRequestRecord> requestMap = new LinkedHashMap<String, QuoteRequestRecord>();

	/**
	 * A record's index here is its table row, and new records are appended at the end.
	 */
	private List<QuoteRequestRecord> requestList = new LinkedList<QuoteRequestRecord>();

	protected HandlersManagerClient handlersManagers = new HandlersManagerClient();
	
	/**
	 * Created and started by the constructor, so every instance ticks from construction onward;
	 * nothing in this class stops it.
	 */
	protected Timer timer;

	public QuoteRequestsTableModel() {
		super();
		initTimer();
	}

	/**
	 * TableModel Methods
	 */
	public int getRowCount() {
		return requestList.size();
	}

	public abstract int getColumnCount();

	public abstract Class<?> getColumnClass(int columnIndex);

	public abstract Object getValueAt(int rowIndex, int columnIndex);

	/**
	 * Maps -1 to null instead of indexing the list; any other out-of-range row throws
	 * IndexOutOfBoundsException from the list.
	 */
	public QuoteRequestRecord getQuoteRequestRecord(int modelRow) {
		if (modelRow == -1) {
			return null;
		}
		return requestList.get(modelRow);
	}

	public void inform(QuoteRequest request) {
		inform(request, true);
	}

	/**
	 * A new ID adds a record; a known ID keeps the existing record, whose wrapped request stays
	 * the first object seen for that ID. With eventing false no table event is fired, so the
	 * caller must fire one itself, as addQuoteRequests does.
	 */
	private void inform(QuoteRequest request, boolean eventing) {
		SwingTools.checkEDT(log);

		QuoteRequestRecord record = requestMap.get(request
				.getQuoteReqID());

		/*
		 * Check if a record exists for the specified request; if none, add it
		 * and inform the JTable that a new row has been inserted, otherwise
		 * inform it that the existing row has been updated.
		 */
		if (record == null) {
			record = new QuoteRequestRecord(request);
			requestMap.put(request.getQuoteReqID(), record);
			requestList.add(record);

			if (eventing) {
				// The new record is last, so with three rows before the add the count is now four
				// and row 3 is announced.
				this.fireTableRowsInserted(this.getRowCount() - 1,
						this.getRowCount() - 1);
			}

		} else {
			// Linear search by identity, since QuoteRequestRecord does not override equals.
			int row = requestList.indexOf(record);
			if (eventing) {
				this.fireTableRowsUpdated(row, row);
			}
		}

	}

	/**
	 * Removes from map and list together to keep them aligned, but fires no event, so callers must
	 * refresh the table afterwards; unknown IDs are ignored.
	 */
	private void removeQuoteRequest(QuoteRequest request) {

		QuoteRequestRecord record = requestMap.get(request
				.getQuoteReqID());

		if (record != null) {
			int row = requestList.indexOf(record);
			requestMap.remove(request.getQuoteReqID());
			requestList.remove(row);
		}

	}

	public void cleanup() {
		// Expired records are gathered first because removing from requestList while the for-each
		// loop walks it would throw ConcurrentModificationException.
		List<QuoteRequestRecord> toRemove = new ArrayList<QuoteRequestRecord>();
		for (QuoteRequestRecord rec : requestList) {
			if (rec.getQuoteRequest().isExpired()) {
				toRemove.add(rec);
			}
		}

		for (QuoteRequestRecord rec : toRemove) {
			removeQuoteRequest(rec.getQuoteRequest());
		}

		// One event covers all removals, and it is fired even when nothing expired.
		this.fireTableDataChanged();
	}

	/**
	 * Adds or matches every request silently, then fires a single data-changed event instead of
	 * one insert per row.
	 */
	public void addQuoteRequests(Collection<QuoteRequest> requests) {
		for (QuoteRequest request : requests) {
			inform(request, false);
		}
		this.fireTableDataChanged();
	}

	/**
	 * Only fires an update; a request whose ID is not in the map is ignored and gets no row.
	 */
	public void notifyUpdate(QuoteRequest request) {
		QuoteRequestRecord record = requestMap.get(request
				.getQuoteReqID());

		if (record == null) {
			return;
		}

		int row = requestList.indexOf(record);
		// A map hit with no list position means the two collections have diverged.
		if (row == -1) {
			throw new IllegalArgumentException("QuoteRequest not referenced:"
					+ request.getQuoteReqID());
		}
		this.fireTableRowsUpdated(row, row);
	}

	/**
	 * Runs on the event dispatch thread because javax.swing.Timer delivers its actions there;
	 * getRowCount is re-read on every pass of the loop.
	 */
	private void generateTimeChanges() {
		for (int i = 0; i < getRowCount(); i++) {
			QuoteRequestRecord rec = getQuoteRequestRecord(i);
			QuoteRequest request = rec.getQuoteRequest();

			if (showTickUpdates(request)) {
				fireTickUpdates(i);
			}
		}
	}
	
	protected abstract void fireTickUpdates(int row);

	public abstract boolean showTickUpdates(QuoteRequest request);
	
	private class TimerListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			generateTimeChanges();
		}

	}

	private void initTimer() {
		timer = new Timer(TIMER_PERIOD, new TimerListener());
		timer.start();
	}

	/**
	 * Drops every row at once, expired or not, unlike cleanup.
	 */
	public void notifyCleanup() {
		requestMap.clear();
		requestList.clear();
		this.fireTableDataChanged();
	}

}
