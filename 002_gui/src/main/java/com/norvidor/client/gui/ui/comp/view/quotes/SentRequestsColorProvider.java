/*
 * Picks the color pair for each row of the sent quote requests table from the request's
 * SentFlowStatus. The row-based lookup fetches the request from the table's SentRequestsTableModel
 * and passes it to the request-based switch. The per-cell background and foreground getters throw,
 * so callers must use getColorPair. The pairs are public constants, so other code can reuse them.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.SentFlowStatus;
import com.norvidor.client.gui.util.ColorSuite;

import java.awt.Color;

import javax.swing.JTable;

public class SentRequestsColorProvider implements QuoteRequestColorProvider {

	private static final Color WHITE = Color.WHITE;
	private static final Color BLUE = ColorSuite.LIGHT_BLUE;
	private static final Color NAVY = new Color(0, 0, 78);
	private static final Color BLACK = Color.BLACK;
	private static final Color RED = ColorSuite.REAL_RED;
	private static final Color GREEN = ColorSuite.DARK_GREEN;
	private static final Color BROWN = ColorSuite.BROWN;
	private static final Color GREY = ColorSuite.DARK_GRAY;
	private static final Color ORANGE = ColorSuite.ORANGE;
	
	public static final ColorPair DEFAULT_COLOR = new ColorPair(BLACK, ORANGE);
	public static final ColorPair GENERATED_COLOR = new ColorPair(BLACK, BLUE);
	/**
	 * The same instance as GENERATED_COLOR, so a generated request and one with quoting open look
	 * identical.
	 */
	public static final ColorPair ACKED_COLOR = GENERATED_COLOR;
	public static final ColorPair REJECTED_REQUEST_COLOR = new ColorPair(BLACK, BROWN);
	public static final ColorPair EXPIRED_NO_QUOTES_COLOR = new ColorPair(WHITE, BLACK);
	public static final ColorPair ACTIVE_QUOTES_COLOR = new ColorPair(WHITE, RED);
	public static final ColorPair DECLINED_QUOTES_COLOR = new ColorPair(WHITE, NAVY);
	public static final ColorPair ACTIONED_QUOTES_COLOR = new ColorPair(WHITE, GREEN);
	public static final ColorPair EXPIRED_QUOTES_COLOR = new ColorPair(WHITE, GREY);

	private JTable table;

	public SentRequestsColorProvider(JTable table) {
		this.table = table;
	}

	@Override
	public ColorPair getColorPair(QuoteRequest request) {
		SentFlowStatus flowStatus = SentFlowStatus.get(request);
		// Used for any flow status the switch does not list.
		ColorPair result = DEFAULT_COLOR;

		switch (flowStatus) {

			case QUOTING_OPEN:
				result = ACKED_COLOR;
				break;

			case QUOTING_CLOSED_NO_RESULT:
				result = EXPIRED_NO_QUOTES_COLOR;
				break;

			case QUOTING_CLOSED_ACTIVE_RESULT:
				result = ACTIVE_QUOTES_COLOR;
				break;

			case QUOTING_CLOSED_DECLINED_RESULT:
				result = DECLINED_QUOTES_COLOR;
				break;

			case QUOTING_CLOSED_ACCEPTED_RESULT:
				result = ACTIONED_QUOTES_COLOR;
				break;

			case QUOTING_CLOSED_EXPIRED_RESULT:
				result = EXPIRED_QUOTES_COLOR;
				break;

			case REQUEST_GENERATED:
				result = GENERATED_COLOR;
				break;

			case REQUEST_REJECTED:
				result = REJECTED_REQUEST_COLOR;
				break;

		}
		return result;
	}

	@Override
	public ColorPair getColorPair(int row, int col) {
		// The column is ignored and the row index goes to the model unchanged; the table's model
		// must be a SentRequestsTableModel or the cast throws ClassCastException.
		SentRequestsTableModel model = (SentRequestsTableModel) table.getModel();
		QuoteRequestRecord requestRecord = model.getQuoteRequestRecord(row);
		QuoteRequest request = requestRecord.getQuoteRequest();
		return getColorPair(request);
	}

	@Override
	public synchronized Color getBackground(int row, int column) {
		// Both per-cell getters always throw UnsupportedOperationException; only whole pairs are
		// supported.
		throw new UnsupportedOperationException("Use getColorPair()");
	}

	@Override
	public synchronized Color getForeground(int row, int column) {
		throw new UnsupportedOperationException("Use getColorPair()");
	}


}
